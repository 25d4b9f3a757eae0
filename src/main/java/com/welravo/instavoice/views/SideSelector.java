/*
 * Draws a vertical index strip whose labels come from the attached ListView's SectionIndexer,
 * spaced evenly down the view. Touching down or dragging maps the finger's y to a section and
 * scrolls the list to that section's position. setListView must run first: until then no labels
 * are drawn, and touches are consumed without scrolling anything.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.welravo.instavoice.nbv2.R;

public class SideSelector extends View {
	private String[] sectionLabels;
	private ListView listView;
	private SectionIndexer indexer = null;
	private Paint paint;
	private Context context = null;
	public static char[] LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
			'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
			'V', 'W', 'X', 'Y', 'Z' };

	public SideSelector(Context context, AttributeSet as) {
		super(context, as);
		this.context = context;
		initPaint();
	}

	public SideSelector(Context context, AttributeSet as, int i) {
		super(context, as, i);
		this.context = context;
		initPaint();
	}

	private void initPaint() {
		// translucent white
		setBackgroundColor(0x44FFFFFF);

		paint = new Paint();
		paint.setColor(0xFFA6A9AA);

		paint.setTextSize((int) getResources().getDimension(R.dimen.m10sp));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Height less a fixed 5 pixels; onDraw spaces labels over it and onTouchEvent divides the
	 * touch y by it, so both use the same scale.
	 */
	private int getPaddedHeight() {
		return getHeight() - 5;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Despite its name, this holds the padded height.
		int width = getPaddedHeight();
		if (sectionLabels != null) {
			// Integer division happens before conversion: 495 pixels over 26 labels gives 19.0,
			// leaving 1 pixel unused at the bottom.
			float spaceBetweenSection = width / sectionLabels.length;
			float currentSpaceBetweenSection = 0;
			float letterLocationX = getMeasuredWidth()/2;

			for (int i = 0; i < sectionLabels.length; i++) {
				// Each baseline lies at the end of its slot, so label i is drawn at y = (i + 1) *
				// spaceBetweenSection: 19, 38, 57 and so on.
				canvas.drawText(String.valueOf(sectionLabels[i]),
						letterLocationX, spaceBetweenSection
								+ currentSpaceBetweenSection, paint);
				currentSpaceBetweenSection += spaceBetweenSection;
			}
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);
		// Maps the touch to one of the sectionLabels slots, or to 26 LETTERS slots when no labels
		// are set. For example, y 250 of 500 with 26 slots gives slot 13. Touches outside the
		// view give slots below 0 or past the last slot.
		float letterPointerY = ev.getY() / (float) getPaddedHeight();
		int selection = (int) (letterPointerY * (sectionLabels != null ? sectionLabels.length : LETTERS.length));

		if ((ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE)
				&& listView != null) {
			// If setListView stored no indexer, the adapter is read again here; it must implement
			// SectionIndexer or the cast throws.
			if (indexer == null)
				indexer = (SectionIndexer) listView.getAdapter();

			int position = indexer.getPositionForSection(selection);

			// A result of -1 is taken as no position for that section, so the list stays where it
			// is.
			if (position != -1) {
				listView.setSelection(position);
			}

		}
		// Returning true on ACTION_DOWN is what keeps the following ACTION_MOVE events arriving.
		return true;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
		// The labels are copied from each section's toString at this point, so later changes to
		// the sections are not shown until this is called again.
		indexer = (SectionIndexer) listView.getAdapter();
		if (indexer != null) {
			Object[] sections = indexer.getSections();
			if (sections != null) {
				sectionLabels = new String[sections.length];
				for (int i = 0; i < sections.length; i++)
					sectionLabels[i] = sections[i].toString();
			}

		}
	}

}
