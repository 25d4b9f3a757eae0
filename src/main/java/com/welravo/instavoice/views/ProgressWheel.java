package com.welravo.instavoice.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.welravo.instavoice.nbv2.R;

/**
 * A circular progress view drawing a rim, contours, a progress or spinning
 * bar and centred text.
 */
public class ProgressWheel extends View {

	// Sizes (with defaults)
	private int height = 0;
	private int width = 0;

	private int outerRadius = 100;
	private int circleRadius = 80;
	private int barLength = 200;
	private int barWidth = 10;
	private int rimWidth = 0;
	private int textSize = (int) getResources().getDimension(
			R.dimen.chatdn_size);
	private float contourWidth = 0.0f;

	// Padding (with defaults)
	private int paddingTop = 5;
	private int paddingBottom = 5;
	private int paddingLeft = 5;
	private int paddingRight = 5;

	// Colors (with defaults)
	private int barColor = 0xAAFF0000;
	private int contourColor = 0xAAFFFFFF;
	private int circleColor = 0x00FFFFFF;
	private int rimColor = 0xAADDDDDD;
	private int textColor = 0xFF000000;

	// Paints
	private Paint barPaint = new Paint();
	private Paint circlePaint = new Paint();
	private Paint rimPaint = new Paint();
	private Paint textPaint = new Paint();
	private Paint contourPaint = new Paint();

	// Rectangles
	private RectF outerBounds = new RectF();
	private RectF circleBounds = new RectF();
	private RectF outerContourBounds = new RectF();
	private RectF innerContourBounds = new RectF();

	// Animation
	private int spinSpeed = 2;
	private int delayMillis = 0;
	/**
	 * Created on the thread that builds the view, so its messages run on the UI thread. Each
	 * message redraws and, while spinning, reposts itself after delayMillis; this single chain
	 * drives the animation until stopSpinning removes it.
	 */
	private Handler spinHandler = new Handler() {
		/**
		 * This is the code that will increment the progress variable and so
		 * spin the wheel
		 */
		@Override
		public void handleMessage(Message msg) {
			// Redraw comes before the spinning check, so a message from setProgress repaints
			// without advancing or reposting.
			invalidate();
			if (spinning) {
				progress += spinSpeed;

				// Wraps once past 360. With spinSpeed 2 the values run 358, 360, then 362 resets
				// to 0.
				if (progress > 360) {
					progress = 0;
				}
				spinHandler.sendEmptyMessageDelayed(0, delayMillis);
			}
		}
	};

	int progress = 0;
	public boolean spinning = false;

	private String text = "";
	private String[] textLines = new String[0];

	/**
	 * The constructor for the ProgressWheel
	 */
	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttributes(context.obtainStyledAttributes(attrs,
				R.styleable.ProgressWheel));
	}

	private void parseAttributes(TypedArray array) {
		// The indices are positions in R.styleable.ProgressWheel, so reordering that array
		// changes which attribute each line reads.
		barWidth = (int) array.getDimension(10, barWidth);

		rimWidth = (int) array.getDimension(5, rimWidth);

		// Read as a dimension and truncated, so the unit given in the attribute affects the
		// degrees advanced per frame.
		spinSpeed = (int) array.getDimension(6, spinSpeed);

		delayMillis = array.getInteger(7, delayMillis);
		// Negative delays from attributes are clamped to 0. setDelayMillis does not clamp.
		if (delayMillis < 0) {
			delayMillis = 0;
		}

		barColor = array.getColor(3, barColor);

		barLength = (int) array.getDimension(11, barLength);

		textSize = (int) array.getDimension(2, textSize);

		textColor = array.getColor(1, textColor);

		if (array.hasValue(0)) {
			setText(array.getString(0));
		}

		rimColor = array.getColor(4, rimColor);

		circleColor = array.getColor(8, circleColor);

		contourColor = array.getColor(12, contourColor);
		contourWidth = array.getDimension(13, contourWidth);

		// Must come last, because the array may not be read after recycle.
		array.recycle();
	}

	/**
	 * Set the properties of the paints we're using to draw the progress wheel
	 */
	private void initPaints() {
		barPaint.setColor(barColor);
		barPaint.setAntiAlias(true);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(barWidth);

		rimPaint.setColor(rimColor);
		rimPaint.setAntiAlias(true);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(rimWidth);

		circlePaint.setColor(circleColor);
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.FILL);

		textPaint.setColor(textColor);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);

		contourPaint.setColor(contourColor);
		contourPaint.setAntiAlias(true);
		contourPaint.setStyle(Paint.Style.STROKE);
		contourPaint.setStrokeWidth(contourWidth);
	}

	/**
	 * Set the bounds of the component
	 */
	private void calculateBounds() {
		// Width should equal to Height, find the min value to steup the circle
		int minValue = Math.min(width, height);

		// Calc the Offset if needed
		int xOffset = width - minValue;
		int yOffset = height - minValue;

		// Add the offset
		paddingTop = super.getPaddingTop() + (yOffset / 2);
		paddingBottom = super.getPaddingBottom() + (yOffset / 2);
		paddingLeft = super.getPaddingLeft() + (xOffset / 2);
		paddingRight = super.getPaddingRight() + (xOffset / 2);

		// These locals shadow the fields and read the current view size.
		int width = getWidth();
		int height = getHeight();

		outerBounds = new RectF(paddingLeft, paddingTop, width - paddingRight,
				height - paddingBottom);

		// Inset by barWidth so that a barWidth stroke centred on this oval stays inside
		// outerBounds.
		circleBounds = new RectF(paddingLeft + barWidth, paddingTop + barWidth,
				width - paddingRight - barWidth, height - paddingBottom
						- barWidth);

		// The contours sit on each edge of the rim stroke. With rimWidth 10 and contourWidth 2,
		// they are offset by 6 from circleBounds.
		innerContourBounds = new RectF(circleBounds.left + (rimWidth / 2.0f)
				+ (contourWidth / 2.0f), circleBounds.top + (rimWidth / 2.0f)
				+ (contourWidth / 2.0f), circleBounds.right - (rimWidth / 2.0f)
				- (contourWidth / 2.0f), circleBounds.bottom - (rimWidth / 2.0f)
				- (contourWidth / 2.0f));

		outerContourBounds = new RectF(circleBounds.left - (rimWidth / 2.0f)
				- (contourWidth / 2.0f), circleBounds.top - (rimWidth / 2.0f)
				- (contourWidth / 2.0f), circleBounds.right + (rimWidth / 2.0f)
				+ (contourWidth / 2.0f), circleBounds.bottom + (rimWidth / 2.0f)
				+ (contourWidth / 2.0f));

		// onDraw does not use these radii; it draws from the bounds.
		outerRadius = (width - paddingRight - barWidth) / 2;
		circleRadius = outerRadius - barWidth + 1;
	}

	/**
	 * Reset the count
	 */
	public void reset() {
		progress = 0;
		setText("0%");
		invalidate();
	}

	/**
	 * Turn off spin mode
	 */
	public void stopSpinning() {
		// Removing message 0 ends the repost chain. progress is reset without a redraw.
		spinning = false;
		progress = 0;
		spinHandler.removeMessages(0);
	}

	/**
	 * Puts the view on spin mode
	 */
	public void startSpinning() {
		spinning = true;
		spinHandler.removeMessages(0);
		spinHandler.sendEmptyMessage(0);
	}

	/**
	 * Set the progress to a specific value
	 */
	public void setProgress(int i) {
		// progress is the sweep in degrees from the top, 0 to 360, not a percentage. The message
		// only causes a redraw because spinning is now false.
		spinning = false;
		progress = i;
		spinHandler.sendEmptyMessage(0);
	}

	// ----------------------------------
	// Getters + setters
	// ----------------------------------

	/**
	 * Set the text in the progress bar Doesn't invalidate the view
	 * 
	 * @param text
	 *            the text to show ('\n' constitutes a new line)
	 */
	public void setText(String text) {
		this.text = text;
		// text must not be null. Each line produced by the split is drawn at the same centre
		// point.
		textLines = this.text.split("\n");
	}

	/**
	 * @return the color of the progress bar
	 */
	public int getBarColor() {
		return barColor;
	}

	/**
	 * @return the length of the bar
	 */
	public int getBarLength() {
		return barLength;
	}

	/**
	 * @return the width of the progress bar
	 */
	public int getBarWidth() {
		return barWidth;
	}

	/**
	 * @return the color of the circle
	 */
	public int getCircleColor() {
		return circleColor;
	}

	/**
	 * @return the radius of the circle
	 */
	public int getCircleRadius() {
		return circleRadius;
	}

	/**
	 * @return the time between frames
	 */
	public int getDelayMillis() {
		return delayMillis;
	}

	/**
	 * @return the bottom padding
	 */
	@Override
	public int getPaddingBottom() {
		// The padding getters return the computed fields, which include the centring offset.
		// Before the first size change each field is 5.
		return paddingBottom;
	}

	/**
	 * @return the left padding
	 */
	@Override
	public int getPaddingLeft() {
		return paddingLeft;
	}

	/**
	 * @return the right padding
	 */
	@Override
	public int getPaddingRight() {
		return paddingRight;
	}

	/**
	 * @return the top padding
	 */
	@Override
	public int getPaddingTop() {
		return paddingTop;
	}

	/**
	 * @return the color of the rim that circles the circle
	 */
	public int getRimColor() {
		return rimColor;
	}

	/**
	 * @return the shader for the paint
	 */
	public Shader getRimShader() {
		return rimPaint.getShader();
	}

	/**
	 * @return the width of the rim that circles the circle
	 */
	public int getRimWidth() {
		return rimWidth;
	}

	/**
	 * @return the speed of the spinning
	 */
	public int getSpinSpeed() {
		return spinSpeed;
	}

	/**
	 * @return the color of the text in the ProgressWheel
	 */
	public int getTextColor() {
		return textColor;
	}

	/**
	 * @return the size of the text in the ProgressWheel
	 */
	public int getTextSize() {
		return textSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw the inner circle
		canvas.drawArc(circleBounds, 360, 360, false, circlePaint);
		// Draw the rim
		canvas.drawArc(circleBounds, 360, 360, false, rimPaint);
		canvas.drawArc(outerContourBounds, 360, 360, false, contourPaint);

		canvas.drawArc(innerContourBounds, 360, 360, false, contourPaint);
		// Draw the bar
		if (spinning) {
			// Angle 0 points right, so subtracting 90 starts at the top. When spinning, a
			// barLength-degree arc moves around the wheel; otherwise the arc grows from the top.
			canvas.drawArc(circleBounds, progress - 90, barLength, false,
					barPaint);
		} else {
			canvas.drawArc(circleBounds, -90, progress, false, barPaint);
		}
		// Draw the text (attempts to center it horizontally and vertically)

		float verticalOffset = textPaint.descent() - textPaint.ascent();
		// Half the text height minus the descent places the baseline so that the glyphs straddle
		// the centre. With ascent -30 and descent 10 the offset is 20 - 10 = 10.
		verticalOffset = (verticalOffset / 2) - textPaint.descent();

		for (String line : textLines) {
			canvas.drawText(line, getWidth() / 2 - textPaint.measureText(line)
					/ 2, getHeight() / 2 + verticalOffset, textPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();

		// These calls use the overridden getters, so measurement subtracts the padding fields.
		int viewWidth = measuredWidth - getPaddingLeft() - getPaddingRight();
		int viewHeight = measuredHeight - getPaddingTop() - getPaddingBottom();
		// Takes the smaller inner side so that the measured view is square.
		int size = (viewWidth < viewHeight) ? viewWidth : viewHeight;

		setMeasuredDimension(getPaddingLeft() + size + getPaddingRight(),
				getPaddingTop() + size + getPaddingBottom());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.height = h;

		// Bounds and paints are rebuilt only here.
		calculateBounds();
		initPaints();
		invalidate();
	}

	/**
	 * Set the color of the progress bar
	 * 
	 * @param barColor
	 *            the color of the progress bar
	 */
	public void setBarColor(int barColor) {
		this.barColor = barColor;
	}

	/**
	 * Set the length of the progress bar
	 * 
	 * @param barLength
	 *            the length of the progress bar
	 */
	public void setBarLength(int barLength) {
		this.barLength = barLength;
	}

	/**
	 * Set the width of the progress bar
	 * 
	 * @param barWidth
	 *            the width of the progress bar
	 */
	public void setBarWidth(int barWidth) {
		this.barWidth = barWidth;
	}

	/**
	 * Set the color of the center circle
	 * 
	 * @param circleColor
	 *            the color of the center circle
	 */
	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}

	/**
	 * Set the radius of the center circle
	 * 
	 * @param circleRadius
	 *            the radius of the center circle
	 */
	public void setCircleRadius(int circleRadius) {
		this.circleRadius = circleRadius;
	}

	/**
	 * Set the time between frames
	 * 
	 * @param delayMillis
	 *            the time between frames
	 */
	public void setDelayMillis(int delayMillis) {
		this.delayMillis = delayMillis;
	}

	/**
	 * Set the bottom padding
	 * 
	 * @param paddingBottom
	 *            the bottom padding
	 */
	public void setPaddingBottom(int paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

	/**
	 * Set the left padding
	 * 
	 * @param paddingLeft
	 *            the left padding
	 */
	public void setPaddingLeft(int paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	/**
	 * Set the right padding
	 * 
	 * @param paddingRight
	 *            the right padding
	 */
	public void setPaddingRight(int paddingRight) {
		this.paddingRight = paddingRight;
	}

	/**
	 * Set the top padding
	 * 
	 * @param paddingTop
	 *            the top padding
	 */
	public void setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
	}

	/**
	 * Set the color of the bar that circles the center circle
	 * 
	 * @param rimColor
	 *            the color of the bar that circles the center circle
	 */
	public void setRimColor(int rimColor) {
		this.rimColor = rimColor;
	}

	/**
	 * Set the Shader of the bar that circles the center circle
	 * 
	 * @param shader
	 *            the Shader of the bar that circles the center circle
	 */
	public void setRimShader(Shader shader) {
		this.rimPaint.setShader(shader);
	}

	/**
	 * Set the width of the bar that circles the center circle
	 * 
	 * @param rimWidth
	 *            the width of the bar that circles the center circle
	 */
	public void setRimWidth(int rimWidth) {
		this.rimWidth = rimWidth;
	}

	/**
	 * Set the speed of the spinning (degrees per frame)
	 * 
	 * @param spinSpeed
	 *            the speed of the spinning (degrees per frame)
	 */
	public void setSpinSpeed(int spinSpeed) {
		this.spinSpeed = spinSpeed;
	}

	/**
	 * Set the text color Doesn't invalidate the view
	 * 
	 * @param textColor
	 *            the text color
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * Set the text size Doesn't invalidate the view
	 * 
	 * @param textSize
	 *            the text size
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

}
