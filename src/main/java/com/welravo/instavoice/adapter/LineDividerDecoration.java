/*
 * Draws a line divider under each visible row of a RecyclerView, spanning the list's width inside
 * its left and right padding. The drawing happens in onDraw, which runs before the rows are drawn,
 * so the line sits beneath their content.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welravo.instavoice.nbv2.R;

public class LineDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public LineDividerDecoration(Context context) {

        divider = context.getResources().getDrawable(R.drawable.line_divider);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {

            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Worked case: a child ending at 200 with a bottom margin of 0 and a divider 2 high
            // gets a line from 200 to 202.
            final int top = child.getBottom() + params.bottomMargin;

            final int bottom = top + divider.getIntrinsicHeight();

            // One drawable serves every row, so its bounds are reset before each draw.
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
