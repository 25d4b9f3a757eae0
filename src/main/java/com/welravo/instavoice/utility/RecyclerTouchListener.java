/*
 * Reports single taps on RecyclerView rows to a click listener by passing each touch event through
 * a GestureDetector while only observing the touches, never consuming them.
 */
package com.welravo.instavoice.utility;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener listener;
    GestureDetector gestureDetector;

    public RecyclerTouchListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        // Returning true makes the detector's onTouchEvent return true on the up event that
        // completes a single tap, so one click fires per tap instead of one per motion event.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // do nothing
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // A touch that falls between or outside rows finds no child, so no click is reported.
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)){
            // The position comes from the adapter and can be RecyclerView.NO_POSITION (-1) for a
            // view no longer bound to it.
            listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
        }

        // Returning false leaves every event to the RecyclerView and its children, so scrolling
        // and row views still receive the touches.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);


    }
}
