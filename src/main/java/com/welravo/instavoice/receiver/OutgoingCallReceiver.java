/*
 * Ends an outgoing call after a country-dependent timeout unless the call ends on its own first,
 * and reports the outcome through CallEndListener. The constructor records a start time, registers
 * a call-state listener and picks the timeout; onReceive then schedules endCall on a single-thread
 * scheduler. The listener and endCall share callEnded and the scheduler. Whichever sees the end
 * first shuts the scheduler down, and the other then does nothing further.
 */
package com.welravo.instavoice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welravo.instavoice.utility.AppUtils;

import java.lang.reflect.Method;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class OutgoingCallReceiver extends BroadcastReceiver {

	class CallStateListener extends PhoneStateListener {

		private int lastState = -1;

		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			// This flag is reset on every state change, so callEnded stays true only after the
			// OFFHOOK-to-IDLE branch below.
			callEnded = false;
			switch (state) {

			case TelephonyManager.CALL_STATE_OFFHOOK:
				lastState = TelephonyManager.CALL_STATE_OFFHOOK;
				break;

			case TelephonyManager.CALL_STATE_IDLE:
				// Elapsed time is measured from construction, not from when onReceive scheduled
				// the task.
				long elapsed = System.currentTimeMillis() - startTime;

				// Example: with the 36000 ms timeout, an OFFHOOK call going idle 20000 ms after
				// construction passes 20000 < 35000, so it cancels the pending task and reports
				// false.
				if (TelephonyManager.CALL_STATE_OFFHOOK == lastState
						&& elapsed < timeoutMillis - 1000) {
					callEnded = true;
					scheduler.shutdownNow();
					OutgoingCallReceiver.this.callback.onCallEnded(false);
				}
				lastState = TelephonyManager.CALL_STATE_IDLE;

				break;

			case TelephonyManager.CALL_STATE_RINGING:
				lastState = TelephonyManager.CALL_STATE_RINGING;
				break;

			}
		}
	}

	private boolean callEnded = false;

	private CallStateListener stateListener = null;

	private TelephonyManager telephonyManager = null;

	/**
	 * Package-visible start time read by the listener; it is set once in the constructor.
	 */
	long startTime = 0;

	private ScheduledExecutorService scheduler;

	private Runnable endCallTask;

	private CallEndListener callback;

	private long timeoutMillis;

	private void endCall() {
		// shutdown does not interrupt a task that is already running, which is this method, so the
		// rest of endCall still executes.
		scheduler.shutdown();
		try {
			telephonyManager.listen(this.stateListener,
					PhoneStateListener.LISTEN_NONE);
			// Skipped when the listener already saw the call end; otherwise the hidden telephony
			// interface is reached by reflection, its endCall is invoked, and the callback gets
			// true.
			if (false == callEnded) {
				Class<?> telephonyClass = Class
						.forName("com.android.internal.telephony.ITelephony");
				Class<?> telephonyStubClass = telephonyClass.getClasses()[0];
				Class<?> serviceManagerClass = Class
						.forName("android.os.ServiceManager");
				Class<?> serviceManagerNativeClass = Class
						.forName("android.os.ServiceManagerNative");
				Method getService = serviceManagerClass.getMethod("getService",
						String.class);
				Method tempInterfaceMethod = serviceManagerNativeClass
						.getMethod("asInterface", IBinder.class);

				Binder tmpBinder = new Binder();
				tmpBinder.attachInterface(null, "fake");
				IBinder retbinder = (IBinder) getService.invoke(
						tempInterfaceMethod.invoke(null, tmpBinder),
						Context.TELEPHONY_SERVICE);
				Method serviceMethod = telephonyStubClass.getMethod(
						"asInterface", IBinder.class);
				Object telephonyObject = serviceMethod.invoke(null, retbinder);
				Method endCallMethod = telephonyClass.getMethod("endCall");
				endCallMethod.invoke(telephonyObject);
				callback.onCallEnded(true);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("EndCall Error",
					"FATAL ERROR: could not connect to telephony subsystem");
			Log.d("EndCall Error", "Exception object: " + e);
			// The listeners show their failure toast directly, so it must run on the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.onCallEnded(false);
				}
			});
		}
	}

	@Override
	public void onReceive(Context context, Intent arg1) {
		scheduler.schedule(endCallTask, timeoutMillis, TimeUnit.MILLISECONDS);
	}

	public OutgoingCallReceiver(Context context, String pPhNo,
			CallEndListener callback) {
		super();
		startTime = System.currentTimeMillis();
		scheduler = Executors.newSingleThreadScheduledExecutor();
		stateListener = new CallStateListener();
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(this.stateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		endCallTask = new Runnable() {

			@Override
			public void run() {
				endCall();
			}
		};
		this.callback = callback;
		// Country code 91 selects 36000 ms; every other country code selects 7000 ms.
		int countryCode = AppUtils.getCountryCode(pPhNo);
		if (countryCode == 91)
			timeoutMillis = 36000;
		else
			timeoutMillis = 7000;
	}

}
