/*
 * Shows two centred lines of text, and keeps a Timer whose life follows the view's attachment:
 * created in the constructor, cancelled on detach and recreated on the next attach. Amplitudes
 * passed to setNewAmplitude are stored in a BoundedIntList, and each one triggers a redraw.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welravo.instavoice.utility.BoundedIntList;
import com.welravo.instavoice.utility.ExtAudioRecorder;

import java.util.Timer;

public class RecordingView extends View {

    private String primaryText = "";

    private String secondaryText = "";

    private float primaryTextSize;
    private float secondaryTextSize;

    private Paint paint = new Paint();
    private Paint textPaint = new Paint();

    private BoundedIntList amplitudeSampler = null;
    private ExtAudioRecorder recordingCallback = null;
    private Timer timer = null;

    public RecordingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        amplitudeSampler = new BoundedIntList();
        timer = new Timer();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void drawLabels(Canvas canvas) {
        // Integer division happens before widening to float, so an odd width such as 301 gives x =
        // 150.0.
        float x = getWidth() / 2;
        float y = getHeight() / 2;

        textPaint.setTextSize(primaryTextSize);

        // One textPaint is resized between the two draws, so each line gets its own size; the
        // second baseline is a fixed 50 pixels lower whatever the sizes are.
        canvas.drawText(primaryText, x, y, textPaint);
        textPaint.setTextSize(secondaryTextSize);

        canvas.drawText(secondaryText, x, y + 50, textPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLabels(canvas);
    }

    public void setNewAmplitude(int amplitude) {
        amplitudeSampler.add(amplitude);
        // postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A cancelled Timer cannot schedule new tasks, so a view attached again after a detach
        // needs a new one.
        if (timer == null) {
            timer = new Timer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

}
