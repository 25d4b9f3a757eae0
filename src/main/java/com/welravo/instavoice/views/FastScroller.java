/*
 * Draws a section index strip along the right edge of a ListView and, while the user drags on it,
 * a centered bubble with the current section, jumping the list to that section's first position.
 * The host view must call onSizeChanged before drawing or forwarding touches, since that creates
 * the strip bounds. drawIndexer paints from the shared fields, and onTouchEvent updates
 * selectedIndex and the list selection. Sections come only from an adapter that implements
 * SectionIndexer, and hide and show set the alpha that both fades the labels and turns touch
 * handling off.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class FastScroller {
	
	private ListView listView = null;
	private SectionIndexer indexer = null;
	private String[] sections = null;
	private float alpha;
	private float padding;
	private float indexWidth;
	private int viewWidth;
	private int viewHeight;
	private RectF bounds;
	private float scaledDensity;
	private float bubblePadding;
	private float density;
	/**
	 * -1 means no section is being dragged, which suppresses the bubble.
	 */
	private int selectedIndex = -1;
	private boolean dragging = false;
	private Context context = null;
	
	public FastScroller(Context context, ListView list) {
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		listView = list;
		// Runs before the sizes below are set, which is fine because it only fills indexer and
		// sections.
		setAdapter(listView.getAdapter());
		// Sizes are dp scaled to pixels: a 20 dp strip, 5 dp margins and 2 dp bubble padding.
		indexWidth = 20 * density;
		padding = 5 * density;
		bubblePadding = 2 * density;
	}
	
	/**
	 * Splits the padded strip height into equal slots, e.g. a 500 px strip with 5 px padding and
	 * 20 sections gives 24.5 px slots, so y = top + 5 + 100 gives section 4. Above the top padding
	 * it returns 0, inside the bottom padding the last section, and 0 when there are no sections.
	 */
	private int sectionAt(float y) {
		if (sections == null || sections.length == 0 || y < bounds.top + padding) {
			return 0;
		}
		if (y >= bounds.top + bounds.height() - padding) {
			return sections.length - 1;
		}
		return (int) ((y - bounds.top - padding)/((bounds.height() - 2 * padding)/sections.length));
	}
	
	private boolean isInside(float x, float y) {
		// Any x at or right of the strip's left edge counts, together with a y inside the strip's
		// vertical range.
		return x >= bounds.left && y >= bounds.top && y <= bounds.top + bounds.height();
	}
	
	public void show() {
		alpha = 1.0f;
	}
	
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;
		viewHeight = h;
		// The strip hugs the right edge, inset by padding on every side.
		bounds = new RectF(w - padding - indexWidth, padding, w - padding, h - padding);
	}
	
	public void drawIndexer(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAlpha((int)(0 * alpha));
		paint.setAntiAlias(true);
		canvas.drawRoundRect(bounds, 5 * density, 5 * density, paint);
		if (sections != null && sections.length > 0) {
			if (selectedIndex >= 0) {
				Paint indexPaint = new Paint();
				indexPaint.setColor(Color.BLACK);
				indexPaint.setAlpha(64);
				indexPaint.setAntiAlias(true);
				indexPaint.setShadowLayer(3.0f, 0, 0, Color.argb(64, 0, 0, 0));
				Paint paintUpper = new Paint();
				paintUpper.setColor(Color.BLACK);
				paintUpper.setAntiAlias(true);
				paintUpper.setTextSize(45 * scaledDensity);
				float bubbleTextWidth = paintUpper.measureText(sections[selectedIndex]);
				// The bubble is a square whose side is one line of 45 sp text plus bubble padding
				// above and below, centered in the view.
				float bubbleSize = 2 * bubblePadding + (paintUpper.descent() - paintUpper.ascent());
				RectF bubble = new RectF((viewWidth - bubbleSize) / 2, (viewHeight - bubbleSize) / 2, 
						(viewWidth - bubbleSize) / 2 + bubbleSize, (viewHeight - bubbleSize) / 2 + bubbleSize);
				canvas.drawRoundRect(bubble, 5 * density, 5 * density, indexPaint);
				canvas.drawText(sections[selectedIndex], bubble.left + (bubbleSize - bubbleTextWidth)/2 - 1, 
						bubble.top + bubblePadding - paintUpper.ascent() + 1, paintUpper);
			}
			Paint textPaint = new Paint();
			textPaint.setColor(Color.GRAY);
			textPaint.setAlpha((int)(255 * alpha));
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(12 * scaledDensity);
			// Each label is centered in an equal slot, the same slots sectionAt uses; subtracting
			// ascent turns the top of the text box into a baseline.
			float sectionHeight = (bounds.height() - 2 * padding)/sections.length;
			float paddingTop = (sectionHeight - (textPaint.descent() - textPaint.ascent()))/2;
			for (int i = 0; i < sections.length; i++) {
				float paddingLeft = (indexWidth - textPaint.measureText(sections[i]))/2;
				canvas.drawText(sections[i], paddingLeft + bounds.left, 
					bounds.top + padding + i * sectionHeight + paddingTop - textPaint.ascent(), textPaint);
			}
		}
	}
	
	public void setAdapter(Adapter adapter) {
		if (adapter instanceof SectionIndexer) {
			indexer = (SectionIndexer) adapter;
			// The cast assumes getSections returns a String array; an adapter that is not an
			// indexer leaves any earlier indexer and sections in place.
			sections = (String[]) indexer.getSections();
		}
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		// All touches are ignored while hidden or without an indexer.
		if (indexer == null || alpha == 0.0f) {
			return false;
		}
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isInside(event.getX(), event.getY())) {
					dragging = true;
					selectedIndex = sectionAt(event.getY());
					listView.setSelection(indexer.getPositionForSection(selectedIndex));
					return true;
				}
				break;
			// Release or cancel ends the drag and removes the bubble, but the event is not
			// consumed.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					selectedIndex = -1;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// While dragging, every move is consumed; outside the strip the last selected
				// section stays.
				if (dragging) {
					if (isInside(event.getX(), event.getY())) {
						selectedIndex = sectionAt(event.getY());
						listView.setSelection(indexer.getPositionForSection(selectedIndex));
					} 
					
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}
	public void hide() {
		alpha = 0.0f;
	}

}
