/*
 * Draws a recording-progress ring with a centred elapsed-time label. The caller sets the maximum
 * recording time in seconds and the start timestamp, then calls updateProgress repeatedly; each
 * call turns elapsed milliseconds into an arc sweep in degrees and an mm:ss label, then requests a
 * redraw. Geometry and paints are built from resource dimensions and colours on attach and again
 * by applyTheme, and resetTimer returns arc and label to zero.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CircularRecorderView extends View {
	private Paint arcPaint = new Paint();
	private Paint spare1Paint = new Paint();
	private Paint spare2Paint = new Paint();
	private Paint textPaint = new Paint();
	private RectF arcBounds = new RectF();
	private RectF innerBounds = new RectF();
	private RectF outerBounds = new RectF();
	
	private int circleColor = 0x00000000;
	private int rimColor = 0xAADDDDDD;
	private int textColor = 0xFF000000;
	private int circleRadius,centerX,barWidth,barLength,rimWidth,textSize,timerCount;
	/**
	 * Returned by the getPadding overrides below, so those getters report these fields (zero until
	 * set) rather than the View's own padding.
	 */
	private int paddingTop, paddingBottom, paddingLeft, paddingRight;
	/**
	 * In seconds, since updateProgress multiplies it by 1000 to compare with milliseconds; zero
	 * makes updateProgress return without changing anything.
	 */
	private int maxRecordingTime=0;
	private  long startRecordingTime=0;
	private  boolean  micPosition;
   
	
	
	 public CircularRecorderView(Context context, AttributeSet attrs){
		 super(context,attrs);
		 micPosition= false;
		 timerCount  = 0;
	    }
	  /**
	   * Insets all three rectangles by the difference of two dimension resources and derives
	   * centre and radius from the layout width, so it needs layout params with a concrete pixel
	   * width and height.
	   */
	  private void updateBounds() {
			int diff = (int) getResources().getDimension(R.dimen.mypsptdp);
			int diff3  =  (int) getResources().getDimension(R.dimen.myp3dp);
			diff = diff - diff3;
			arcBounds = new RectF(0 + diff, 0 + diff, getLayoutParams().width - diff, getLayoutParams().height - diff);
			 innerBounds = new RectF(0 + diff, 0 + diff, getLayoutParams().width - diff, getLayoutParams().height - diff);
			 outerBounds = new RectF(0 +diff, 0 + diff, getLayoutParams().width - diff, getLayoutParams().height - diff);
			centerX = getLayoutParams().width / 2;
			circleRadius = centerX - (int) getResources().getDimension(R.dimen.mypsptdp);
	 }
	 /**
	  * Formatting in UTC makes the millisecond count read as a duration rather than a local clock
	  * time, e.g. 75000 becomes 01:15.
	  */
	 public  String  formatTime(long time) {
		 
		 Date date = new Date(time);
         DateFormat formatter = new SimpleDateFormat("mm:ss");
         formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
         String dateFormatted = formatter.format(date);
       
         return  dateFormatted;
	 }
	 
	 
	 /**
	  * The text colour is applied after setupPaints because setupPaints resets the text paint to
	  * white; reversing the order would lose the gray.
	  */
	 public  void applyTheme(){
		 
		 textColor = getResources().getColor(R.color.gray);
		 rimColor = getResources().getColor(R.color.green);
		 updateBounds();
		 setupPaints(0);
		 textPaint.setColor(textColor);
		 invalidate();
	 }
	 /**
	  * Zeroing progress makes onDraw sweep no arc, so the ring clears along with the label.
	  */
	 public  void  resetTimer(){
		 
		 timerCount = 0;
		 progress  = 0;
		 setText("00:00");
		 invalidate();
	 }
	 
	 public  void updateProgress(){
       
		if (maxRecordingTime==0)
		return;
		 
	// Example: with a 60 s maximum and 15000 ms elapsed, progress = 360 * 15000 / 60000 = 90, a
	// quarter ring; past the maximum the sweep exceeds 360 and the ring draws as a full circle.
	long currentprogress = System.currentTimeMillis() - startRecordingTime;
	// elapsed share of the maximum recording time, in degrees of the arc
	progress= (360 *  currentprogress) /  ( maxRecordingTime  * 1000)  ;
		
		// timerCount only counts calls since the last reset; the label comes from wall-clock time,
		// so a missed tick does not slow the display.
		timerCount++;
		setText(formatTime(currentprogress));
		 if(Engine.debugLog)
	        Engine.getInstance().getLogger().debug("CircularRecorderView timerCount  : "+timerCount + " : progress : "  + progress);
		invalidate();
		 
	 }
	 
	 
	 
	 
	public int getBarLength() {
		return barLength;
	}

	public int getBarWidth() {
		return barWidth;
	}

	public int getCircleColor() {
		return circleColor;
	}

	public int getCircleRadius() {
		return circleRadius;
	}

	@Override
	public int getPaddingBottom() {
		return paddingBottom;
	}

	@Override
	public int getPaddingLeft() {
		return paddingLeft;
	}

	@Override
	public int getPaddingRight() {
		return paddingRight;
	}

	@Override
	public int getPaddingTop() {
		return paddingTop;
	}

	public int getRimColor() {
		return rimColor;
	}

	public int getRimWidth() {
		return rimWidth;
	}

	public long getStartRecordingTime() {
		return startRecordingTime;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	
	public  int  getTimerCount(){
		
		
		return  timerCount;
	}
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		updateBounds();
		setupPaints(0);
		invalidate();
	}

	private String text = "";
	private String[] lines = {};
	long  progress = 0;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Starts at -90 degrees, the top of the circle, and sweeps clockwise by progress degrees.
		canvas.drawArc(arcBounds, -90, progress, false, arcPaint);
	   
		int y;
		// The baseline sits below the vertical centre, lower by calc20dp when micPosition is set
		// and by 5 pixels otherwise; the textSize term adds nothing.
		if(micPosition){
		y = getHeight() / 2 + (int) getResources().getDimension(R.dimen.calc20dp) + (int) (textSize * 0) + (int) getResources().getDimension(R.dimen.myp2dp);
		}else{
		  y = getHeight() / 2 + 5 + (int) (textSize * 0) + (int) getResources().getDimension(R.dimen.myp2dp);
		}
		int i = 0;
		// Each line is centred by subtracting half its measured width from the horizontal centre,
		// and all lines share the same baseline.
		for (String s : lines) {
			float x = textPaint.measureText(s) / 2;
			canvas.drawText(s, getWidth() / 2 - x, y , textPaint);
			i++;
		}
	}

	public void setBarLength(int barLength) {
		this.barLength = barLength;
	}

	public void setBarWidth(int barWidth) {
		this.barWidth = barWidth;
	}

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}

	public void setCircleRadius(int circleRadius) {
		this.circleRadius = circleRadius;
	}

	public void setMaxRecordingTime(int maxRecordingTime) {
		this.maxRecordingTime = maxRecordingTime;
	}

	public void setPaddingBottom(int paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

	public void setPaddingLeft(int paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public void setPaddingRight(int paddingRight) {
		this.paddingRight = paddingRight;
	}

	public void setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
	}

	public void setRimColor(int rimColor) {
		this.rimColor = rimColor;
	}

	public void setRimWidth(int rimWidth) {
		this.rimWidth = rimWidth;
	}

	public void setStartRecordingTime(long startRecordingTime) {
		this.startRecordingTime = startRecordingTime;
	}

	public void setText(String text) {
		this.text = text;
		this.lines = this.text.split("\n");
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public  void setmicPosition(Boolean micPosition){
		
		this.micPosition  =  micPosition;
	}
	

	

	
	/**
	 * Theme 0 gives the arc white, any other value background_bar; the stroke style draws only the
	 * ring outline, and the text paint goes back to white on every call.
	 */
	public  void setupPaints(int theme ){
		if (theme == 0)
			 arcPaint.setColor( getResources().getColor(R.color.white));
		 else
			 arcPaint.setColor(getResources().getColor(R.color.background_bar));
		 arcPaint.setAntiAlias(true);
		 arcPaint.setStyle(Paint.Style.STROKE);
		 arcPaint.setStrokeWidth( (int)getResources().getDimension(R.dimen.calc6dp));
		 textPaint.setColor( getResources().getColor(R.color.white));
		 textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		 textPaint.setAntiAlias(true);
		 textPaint.setTextSize((int)getResources().getDimension(R.dimen.myp16dp));
		 textPaint.setTypeface(Typeface.DEFAULT);

	}

	
	
}
