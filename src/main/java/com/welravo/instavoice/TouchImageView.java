/*
 * Displays a drawable that the user can pan with one finger, pinch-zoom between minZoom and
 * maxZoom, and toggle between a fitted view and maxZoom with a double tap. All of this is done by
 * changing one Matrix that is applied as the image matrix. Each touch event goes first to the
 * double-tap and scale detectors, and then to the drag switch. After every move, scale or double
 * tap, fixTranslation clamps the offset. onMeasure fits and centres the image once a view size is
 * known, and records the fitted size as contentWidth and contentHeight. currentZoom multiplies
 * that fitted size to give the size on screen.
 */
package com.welravo.instavoice;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

	/**
	 * Single transform holding scale and translation, pushed to the view with setImageMatrix after
	 * changes.
	 */
	Matrix matrix;

	// We can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * DRAG is set on ACTION_DOWN, ZOOM by onScaleBegin, and NONE when a pointer lifts; only DRAG
	 * lets ACTION_MOVE pan.
	 */
	int touchMode = NONE;
	/**
	 * True after a pinch stays above minZoom or a double tap zooms in; it decides whether double
	 * tap zooms in or resets, and whether the parent may intercept drags.
	 */
	boolean isZoomed = false;
	boolean pendingReset = false;

	// Remember some things for zooming
	PointF lastTouch = new PointF();
	/**
	 * startTouch keeps the ACTION_DOWN point to tell a tap from a drag, while lastTouch moves with
	 * each ACTION_MOVE so deltas are incremental.
	 */
	PointF startTouch = new PointF();
	float minZoom = 1, maxZoom = 5;
	/**
	 * Zoom relative to the fitted size, so 1 means fitted; the displayed content width is
	 * contentWidth * currentZoom.
	 */
	float currentZoom = 1;

	private GestureDetector gestureDetector;
	Context context;

	// protected so subclass can use it
	protected float contentHeight, contentWidth;

	int viewWidth, viewHeight;

	// size of view at last measure
	int lastMeasuredWidth, lastMeasuredHeight;

	/**
	 * Reused buffer for Matrix.getValues, so fixTranslation allocates nothing per event.
	 */
	float[] matrixValues;

	Matrix initialMatrix = null;

	private DoubleTapListener doubleTapListener;

	ScaleGestureDetector scaleDetector = null;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		super.setClickable(true);
		this.context = context;

		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

		matrix = new Matrix();
		matrixValues = new float[9];
		setImageMatrix(matrix);
		// MATRIX scale type makes ImageView draw with the image matrix instead of its own scaling.
		setScaleType(ScaleType.MATRIX);

		if (initialMatrix == null) {
			initialMatrix = matrix;
		}

		doubleTapListener = new DoubleTapListener();
		gestureDetector = new GestureDetector(context, doubleTapListener, null,
				true);

		setOnTouchListener(new View.OnTouchListener() {

			@SuppressWarnings("deprecation")
			public boolean onTouch(View v, MotionEvent event) {

				// Both detectors see every event before the switch, including ones the switch
				// ignores, so taps and pinches are tracked alongside dragging.
				gestureDetector.onTouchEvent(event);
				scaleDetector.onTouchEvent(event);

				PointF curr = new PointF(event.getX(), event.getY());

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					lastTouch.set(curr);
					startTouch.set(lastTouch);
					touchMode = DRAG;
					break;

				case MotionEvent.ACTION_MOVE:
					if (touchMode == DRAG) {
						float dx = curr.x - lastTouch.x;
						float dy = curr.y - lastTouch.y;

						// getFixedDelta zeroes movement on any axis where the zoomed content is no
						// larger than the view, so fitted content cannot be dragged along that
						// axis.
						float fixTransX = getFixedDelta(dx, viewWidth,
								contentWidth * currentZoom);
						float fixTransY = getFixedDelta(dy, viewHeight,
								contentHeight * currentZoom);
						// While zoomed, the parent is told not to intercept, so drags pan the
						// image; when not zoomed the parent may take the gesture.
						if (isZoomed)
							disallowParentIntercept();
						else
							allowParentIntercept();

						matrix.postTranslate(fixTransX, fixTransY);
						fixTranslation();

						lastTouch.set(curr.x, curr.y);
					}
					break;

				/*
				 * Stop dragging by disabling the DRAG mode on button up.
				 */
				case MotionEvent.ACTION_UP:

					touchMode = NONE;
					// Under 3 px of movement on both axes between down and up counts as a click.
					int xDiff = (int) Math.abs(curr.x - startTouch.x);
					int yDiff = (int) Math.abs(curr.y - startTouch.y);
					if (xDiff < 3 && yDiff < 3)
						performClick();
					break;

				/*
				 * disable dragging when the zoom operation is on.
				 */
				case MotionEvent.ACTION_POINTER_UP:
					touchMode = NONE;
					break;
				}

				setImageMatrix(matrix);
				invalidate();
				return true;
			}
		});
	}

	private void disallowParentIntercept() {
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	private void allowParentIntercept() {
		getParent().requestDisallowInterceptTouchEvent(false);
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Clamps the cumulative zoom and recomputes the factor so the matrix lands exactly on
			// the limit. Example: at 4.5 with factor 1.2 the zoom would be 5.4, so it becomes 5
			// and the factor becomes 5 / 4.5 ≈ 1.11.
			float mScaleFactor = detector.getScaleFactor();
			float previousZoom = currentZoom;
			currentZoom *= mScaleFactor;

			if (currentZoom > maxZoom) {
				currentZoom = maxZoom;
				mScaleFactor = maxZoom / previousZoom;
			} else if (currentZoom < minZoom) {
				currentZoom = minZoom;
				mScaleFactor = minZoom / previousZoom;
				isZoomed = false;
			} else {
				isZoomed = true;
			}

			// While the scaled content still fits along either axis, scaling pivots on the view
			// centre; otherwise it pivots on the pinch focus.
			if (contentWidth * currentZoom <= viewWidth
					|| contentHeight * currentZoom <= viewHeight) {
				matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2,
						viewHeight / 2);
			} else
				matrix.postScale(mScaleFactor, mScaleFactor,
						detector.getFocusX(), detector.getFocusY());

			fixTranslation();
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			touchMode = ZOOM;
			return true;
		}
	}

	/**
	 * Returns the correction that brings trans into the allowed range, or 0 if it is already
	 * inside. Example: view 1000, content 1500 gives a range of -500 to 0, so trans -600 returns
	 * 100 and trans 50 returns -50. Smaller content must stay fully inside the view.
	 */
	float getFixedTranslation(float trans, float viewSize, float contentSize) {
		float minTrans, maxTrans;

		if (contentSize <= viewSize) {
			minTrans = 0;
			maxTrans = viewSize - contentSize;

		} else {
			minTrans = viewSize - contentSize;
			maxTrans = 0;
		}

		if (trans < minTrans)
			return -trans + minTrans;
		if (trans > maxTrans)
			return -trans + maxTrans;
		return 0;
	}

	/**
	 * Must run after every translate or scale, because both can push the content past the bounds
	 * that getFixedTranslation allows.
	 */
	void fixTranslation() {
		matrix.getValues(matrixValues);
		float transX = matrixValues[Matrix.MTRANS_X];
		float transY = matrixValues[Matrix.MTRANS_Y];

		float fixTransX = getFixedTranslation(transX, viewWidth, contentWidth
				* currentZoom);
		float fixTransY = getFixedTranslation(transY, viewHeight, contentHeight
				* currentZoom);

		if (fixTransX != 0 || fixTransY != 0)
			matrix.postTranslate(fixTransX, fixTransY);
	}

	float getFixedDelta(float delta, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return 0;
		}
		return delta;
	}

	/**
	 * Fits the drawable inside the view at the largest uniform scale and centres it. Example: view
	 * 1080x1920, drawable 500x1000, scale min(2.16, 1.92) = 1.92, content 960x1920, x offset 60, y
	 * offset 0.
	 */
	void fitImageToView() {
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicHeight() == 0
				|| drawable.getIntrinsicWidth() == 0)
			return;

		int drawableWidth = drawable.getIntrinsicWidth();
		int drawableHeight = drawable.getIntrinsicHeight();

		float scale = Math.min((float) viewWidth / drawableWidth,
				(float) viewHeight / drawableHeight);
		matrix.setScale(scale, scale);

		float redundantYSpace = (float) viewHeight - (scale * drawableHeight);
		float redundantXSpace = (float) viewWidth - (scale * drawableWidth);
		redundantYSpace /= (float) 2;
		redundantXSpace /= (float) 2;

		matrix.postTranslate(redundantXSpace, redundantYSpace);

		contentWidth = viewWidth - 2 * redundantXSpace;
		contentHeight = viewHeight - 2 * redundantYSpace;
		setImageMatrix(matrix);
	}

	@Override
	protected void onMeasure(int wms, int hms) {
		super.onMeasure(wms, hms);

		viewWidth = MeasureSpec.getSize(wms);
		viewHeight = MeasureSpec.getSize(hms);

		/*
		 * Rescales image on rotation
		 */
		if (((lastMeasuredWidth == viewWidth && lastMeasuredHeight == viewHeight)
				|| viewWidth == 0 || viewHeight == 0))
			return;
		lastMeasuredHeight = viewHeight;
		lastMeasuredWidth = viewWidth;
		// Refits only at zoom 1; when zoomed, the matrix is kept and only its translation is
		// clamped to the new view size.
		if (currentZoom == 1) {
			// Great now we have a viewsize for this ImageView, let's fit the
			// image to it, shall we?
			Drawable drawable = getDrawable();
			if (drawable == null || drawable.getIntrinsicHeight() == 0
					|| drawable.getIntrinsicWidth() == 0)
				return;

			int drawableWidth = drawable.getIntrinsicWidth();
			int drawableHeight = drawable.getIntrinsicHeight();

			float scale = Math.min((float) viewWidth / drawableWidth,
					(float) viewHeight / drawableHeight);
			matrix.setScale(scale, scale);

			float redundantYSpace = (float) viewHeight
					- (scale * drawableHeight);
			float redundantXSpace = (float) viewWidth
					- (scale * drawableWidth);
			redundantYSpace /= (float) 2;
			redundantXSpace /= (float) 2;

			matrix.postTranslate(redundantXSpace, redundantYSpace);

			contentWidth = viewWidth - 2 * redundantXSpace;
			contentHeight = viewHeight - 2 * redundantYSpace;
			setImageMatrix(matrix);
		}
		fixTranslation();
	}

	public class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Zooms straight to maxZoom with factor maxZoom / currentZoom, so from 1 to 5 the
			// factor is 5.
			if (!isZoomed) {
				float previousZoom = currentZoom;
				currentZoom = maxZoom;
				float mScaleFactor = maxZoom / previousZoom;
				isZoomed = true;

				if (contentWidth * currentZoom <= viewWidth
						|| contentHeight * currentZoom <= viewHeight)
					matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2,
							viewHeight / 2);
				else
					matrix.postScale(mScaleFactor, mScaleFactor,
							e.getX(), e.getY());
				fixTranslation();
			} else {
				// Zooming out resets to the fitted matrix rather than scaling back, which also
				// recentres the image.
				currentZoom = 1;
				fitImageToView();

				isZoomed = false;
			}
			invalidate();
			return true;
		}
	}

	/**
	 * Affects only later clamps and double taps; the current zoom is not rescaled.
	 */
	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

}
