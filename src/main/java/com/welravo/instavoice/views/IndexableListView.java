package com.welravo.instavoice.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView with a section index bar drawn over it.
 */
public class IndexableListView extends ListView {
    /**
     * Created once in setupIndexer. Every delegation below checks for null first.
     */
    private FastScroller sectionIndexer = null;
    /**
     * Reference to the last event passed to onTouchEvent.
     */
    private MotionEvent touchPosition = null;

    /**
     * Constructor
     *
     * @param context The context.
     */
    public IndexableListView(Context context) {
        super(context);
        setupIndexer();
    }

    /**
     * Constructor
     *
     * @param context The context.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupIndexer();
    }

    /**
     * Constructor
     *
     * @param context  The context.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a
     *                 reference to a style resource that supplies default values for
     *                 the view. Can be 0 to not look for defaults.
     */
    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupIndexer();
    }

    /**
     * Creates the index bar if needed and shows it.
     */
    private void setupIndexer() {
        if (sectionIndexer == null) {
            sectionIndexer = new FastScroller(getContext(), this);
        }

        // The index bar is shown as soon as the view is constructed.
        sectionIndexer.show();
    }

    /**
     * Hides the index bar.
     */
    public void hideIndexer() {
        if (sectionIndexer != null) {
            sectionIndexer.hide();
        }

    }

    /**
     * Shows the index bar.
     */
    public void showIndexer() {
        if (sectionIndexer != null) {
            sectionIndexer.show();
        }
    }

    /* (non-Javadoc)
     * @see android.widget.ListView#setFastScrollEnabled(boolean)
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // Disable Android's default fast scroller

    }

    /* (non-Javadoc)
     * @see android.widget.ListView#draw(android.graphics.Canvas)
     */
    @Override
    public void draw(Canvas canvas) {
        // The index bar is drawn after the list so it sits on top of the rows.
        super.draw(canvas);

        if (sectionIndexer != null) {
            sectionIndexer.drawIndexer(canvas);
        }
    }

    /**
     * Gets the last touch event received by this view.
     *
     * @return MotionEvent representing the position.
     */
    public MotionEvent getTouchPosition() {
        return touchPosition;
    }

    /* (non-Javadoc)
     * @see android.widget.ListView#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercept so touches go to this view's onTouchEvent
        return true;
    }

    /* (non-Javadoc)
     * @see android.widget.ListView#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        if (sectionIndexer != null) {
            sectionIndexer.onSizeChanged(width, height, oldWidth, oldHeight);
        }
    }

    /* (non-Javadoc)
     * @see android.widget.ListView#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Recorded for every event, including those the index bar consumes.
        touchPosition = ev;

        // The index bar gets first refusal. Events it consumes never reach the list's own
        // scrolling.
        if (sectionIndexer != null && sectionIndexer.onTouchEvent(ev)) {
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    /* (non-Javadoc)
     * @see android.widget.ListView#setAdapter(android.widget.ListAdapter)
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // The index bar receives the same adapter after the list has taken it.
        super.setAdapter(adapter);

        if (sectionIndexer != null) {
            sectionIndexer.setAdapter(adapter);
        }
    }
}
