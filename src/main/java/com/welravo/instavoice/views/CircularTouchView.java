/*
 * Draws a touch indicator of three rings: a filled inner disc plus stroked middle and outer rings,
 * each placed at resource-defined offsets from an x/y origin. The caller sets the context and
 * coordinates first; on attach the view builds the three rectangles and the paints once, and
 * onDraw then only paints them.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welravo.instavoice.nbv2.R;

public class CircularTouchView extends View {
	private Paint darkPaint = new Paint();
	private Paint lightPaint = new Paint();
	private Paint lighterPaint = new Paint();
	private RectF innerBounds = new RectF();
	private RectF midBounds = new RectF();
	private RectF outerBounds = new RectF();
    /**
     * Origin added to every bound offset; it is read only when the bounds are built on attach.
     */
    private int xCodinate = 0;
    /**
     * Must be set before the view is attached, since initBounds reads resources through it without
     * a null check.
     */
    private Context appContext = null;
    private int yCodinate = 0;
	

    public  CircularTouchView (Context context, AttributeSet attrs){

    	 super(context,attrs);
    	
    }
   
    private void initPaints(){
    	
   	 darkPaint.setColor(getResources().getColor(R.color.touchDarkBlue));
   	 lightPaint.setColor(getResources().getColor(R.color.touchLightBlue));
   	 lighterPaint.setColor(getResources().getColor(R.color.touchLighterBlue));
   	
   	darkPaint.setAntiAlias(true);
   	darkPaint.setStyle(Paint.Style.FILL);
   	
   	lightPaint.setAntiAlias(true);
   	lightPaint.setStyle(Paint.Style.STROKE);
   	
   	lighterPaint.setAntiAlias(true);
   	lighterPaint.setStyle(Paint.Style.STROKE);
   	
   	// These widths make the mid and outer rings bands of calc7dp and calc12dp thickness.
   	lightPaint.setStrokeWidth((int) getResources().getDimension(R.dimen.calc7dp));
   	lighterPaint.setStrokeWidth((int) getResources().getDimension(R.dimen.calc12dp));
    }
    

    /**
     * Each rectangle is the origin plus four dimension resources for left, top, right and bottom;
     * changing the coordinates afterwards has no effect until this runs again on a later attach.
     */
    private void initBounds(){
    	
		 innerBounds = new RectF(xCodinate + appContext.getResources().getDimension(R.dimen.ge_touch_inner_left), yCodinate + appContext.getResources().getDimension(R.dimen.ge_touch_inner_top), xCodinate + appContext.getResources().getDimension(R.dimen.ge_touch_inner_right), yCodinate + appContext.getResources().getDimension(R.dimen.ge_touch_inner_bottom));
		 midBounds  = new RectF(xCodinate + appContext.getResources().getDimension(R.dimen.ge_touch_mid_left), yCodinate + appContext.getResources().getDimension(R.dimen.ge_touch_mid_top), xCodinate + appContext.getResources().getDimension(R.dimen.ge_touch_mid_right), yCodinate + appContext.getResources().getDimension(R.dimen.ge_touch_mid_bottom));
		 outerBounds  = new RectF(xCodinate + appContext.getResources().getDimension(R.dimen.ge_touch_outer_left), yCodinate + appContext.getResources().getDimension(R.dimen.ge_touch_outer_top), xCodinate + appContext.getResources().getDimension(R.dimen.ge_touch_outer_right), yCodinate + appContext.getResources().getDimension(R.dimen.ge_touch_outer_bottom));
}
    
  

	public Context getAppContext() {
		return appContext;
	}

	public int getxCodinate() {
		return xCodinate;
	}

	public int getyCodinate() {
		return yCodinate;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		initBounds();
		initPaints();
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A 360-degree sweep draws the whole oval, so the start angle of 10 does not change the
		// shape; the mid ring is painted after the outer one and so lies over it where they
		// overlap.
		canvas.drawArc(innerBounds, 10, 360, true, darkPaint);
		canvas.drawArc(outerBounds, 10, 360, true, lighterPaint);
		canvas.drawArc(midBounds, 10, 360, true, lightPaint);
	}

	
	
	public void setAppContext(Context appContext) {
		this.appContext = appContext;
	}
	public void setxCodinate(int xCodinate) {
		this.xCodinate = xCodinate;
	}
	public void setyCodinate(int yCodinate) {
		this.yCodinate = yCodinate;
	}
	
	
}
