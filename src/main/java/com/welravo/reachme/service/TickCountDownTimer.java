/*
 * Counts down on a Handler. start fixes a stop time on the elapsedRealtime clock and posts message
 * 1. Each message calls onTick with the milliseconds left and reschedules one interval later, less
 * the time onTick took. A final partial interval waits out the remainder and then calls onFinish.
 * cancel and the handler share the instance lock, so a cancel is seen before the next tick. The
 * Handler binds to the constructing thread's Looper.
 */
package com.welravo.reachme.service;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class TickCountDownTimer {

    private final long totalMillis;

    private final long intervalMillis;

    private long stopTimeMillis;

    private boolean cancelled = false;


    public TickCountDownTimer(long millisInFuture, long countDownInterval) {
        this.totalMillis = millisInFuture;
        this.intervalMillis = countDownInterval;
    }

    public synchronized final void cancel() {
        handler.removeMessages(1);
        cancelled = true;
    }

    public synchronized final TickCountDownTimer start() {
        // A total of zero or less calls onFinish at once, with no onTick.
        if (totalMillis <= 0) {
            onFinish();
        } else {
            stopTimeMillis = SystemClock.elapsedRealtime() + totalMillis;
            handler.sendMessage(handler.obtainMessage(1));
            // Resetting the flag after posting is safe, because the handler takes the same lock
            // before reading it.
            cancelled = false;
        }
        return this;
    }

    public abstract void onTick(long currTime);

    public abstract void onFinish();

    // Handles messages.

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (TickCountDownTimer.this) {
                if (cancelled) {
                    return;
                }
                final long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < intervalMillis) {
                    sendMessageDelayed(obtainMessage(1), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // Missed ticks are skipped. For example, with a 1000 ms interval and an onTick
                    // that took 2500 ms, the delay goes -1500, -500, then 500.
                    long delay = lastTickStart + intervalMillis
                            - SystemClock.elapsedRealtime();

                    while (delay < 0) delay += intervalMillis;


                    if (!cancelled) {
                        sendMessageDelayed(obtainMessage(1), delay);
                    }
                }
            }
        }
    };
}
