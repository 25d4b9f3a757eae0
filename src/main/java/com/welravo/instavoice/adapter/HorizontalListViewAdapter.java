/*
 * Shows every item of a ListAdapter side by side in a scrollable row. setAdapter moves the data
 * observer to the new adapter and fills the row, and the observer refills it on each data change
 * or clears it on invalidation.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row that shows one view per item of its adapter. The row is rebuilt
 * whenever the adapter's data changes; a null adapter empties it.
 */
public class HorizontalListViewAdapter extends HorizontalScrollView {

    private final LinearLayout row;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            row.removeAllViews();
        }
    };

    public HorizontalListViewAdapter(Context context) {
        this(context, null);
    }

    public HorizontalListViewAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // A HorizontalScrollView takes one direct child, so all item views go into this row; its
        // WRAP_CONTENT width lets it grow past the screen and scroll.
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops a replaced adapter from still refilling this row.
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        fillRow();
    }

    private void fillRow() {
        row.removeAllViews();
        if (adapter == null)
            return;
        for (int i = 0; i < adapter.getCount(); i++)
            row.addView(adapter.getView(i, null, row));
    }
}
