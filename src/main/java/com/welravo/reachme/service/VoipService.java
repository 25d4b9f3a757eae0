/*
 * Runs the VoIP call lifecycle as an Android service around a Linphone core. onCreate wires a core
 * listener plus local and system broadcast receivers, and onStartCommand refreshes SIP credentials
 * or proxy headers before re-registering. The callState listener screens each incoming call,
 * stores it in pendingCall and the static caller and diverted numbers, then opens
 * InComingCallActivity. answerCall, declineCall and hangUp act on that call; they are called by
 * bound UI clients, or by notification actions that NotificationHandler relays through
 * actionReceiver. After an answer, a one-second countdown timer pushes elapsed time to registered
 * CallUiListener clients and a 100 ms stats timer watches bandwidth; on CallEnd the call becomes a
 * VoipCallLog that is either rated or submitted, and the public static flags are reset.
 */
package com.welravo.reachme.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.calllog.VoipCallLog;
import com.welravo.instavoice.calllog.VoipCallLogMgr;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.receiver.ConnectivityReceiver;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.reachme.activity.InComingCallActivity;
import com.welravo.reachme.activity.RateDialogActivity;
import com.welravo.reachme.core.CallUtils;
import com.welravo.reachme.core.PreferenceStore;
import com.welravo.reachme.core.PushCallHandler;
import com.welravo.reachme.receiver.DozeReceiver;
import com.welravo.reachme.voip.CallListHelper;
import com.welravo.reachme.voip.PowerButtonReceiver;
import com.welravo.reachme.voip.SipRegistrar;
import com.welravo.reachme.voip.VoipManager;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCallStats;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.PayloadType;
import org.linphone.core.Reason;

public class VoipService extends Service {

	/**
	 * Handed to bound clients by onBind; getService returns the running service so clients can
	 * call answerCall or hangUp and register themselves as CallUiListener.
	 */
	public class LocalBinder extends Binder
	{
		public VoipService getService() {
		      return VoipService.this;
		}
	}

	/**
	 * Set in onCreate and returned by getInstance; updateCredentials reads it, so it needs the
	 * service to have been created first.
	 */
	private static VoipService instance;

	public static final String TAG = VoipService.class.getSimpleName();

	private Context appContext;
	private final IBinder binder = new LocalBinder();
	private LinphoneCoreListenerBase coreListener;


	/**
	 * Caller user part taken from the SIP From address and the value of the "div" header; both are
	 * overwritten on every IncomingReceived event, before any rejection check, and feed
	 * setCallNumbers and saveCallLog when pendingCall ends.
	 */
	public static String callerNumber;
	public static String divNumber;
	/**
	 * First ringing call found in the core's call list; answerCall, declineCall and the bandwidth
	 * renegotiation all act on it, so answerCall needs callState to have set it.
	 */
	private LinphoneCall pendingCall;
	/**
	 * Set through setConnected; while false, the call timer shows the reconnecting text and counts
	 * ticks toward abortReconnectingCall.
	 */
	private boolean connected = true;
	/**
	 * Ticks spent disconnected; reset to zero whenever a tick finds the call connected and not on
	 * hold.
	 */
	int reconnectCount = 0;

	/**
	 * activeUiClient is set through setActiveUiClient and cleared on unbind, incomingUiClient
	 * through registerIncomingClient; both receive timer status text, and cleanUpAfterCall
	 * dismisses each only when it is of the expected activity type.
	 */
	private CallUiListener activeUiClient;
	CallUiListener incomingUiClient;
	public BroadcastReceiver actionReceiver;
	/**
	 * Public static call-state flags: onHold follows pause and resume events, callFinished stops
	 * the timer on its next tick, and the others mirror answer, ringing-screen and audio-route
	 * state reset by cleanUpAfterCall.
	 */
	public static boolean onHold = false;
	public static boolean callFinished = false;
	public static boolean callAccepted = false;
	public static boolean incomingShown = false;
	public static boolean speakerOn = false;
	public static boolean micMuted = false;
	/**
	 * elapsedMillis is rewritten on every timer tick and becomes the logged duration of
	 * pendingCall; fcmReachTime is read by saveCallLog, where zero means no push time is known and
	 * both delays are recorded as zero.
	 */
	public static long elapsedMillis = 0;
	public static long fcmReachTime = 0;
	/**
	 * Wall-clock time of the latest IncomingReceived event; saveCallLog subtracts fcmReachTime
	 * from it.
	 */
	private static long incomingCallTime = 0;
	private PowerButtonReceiver powerButtonReceiver;
	private BroadcastReceiver logResetReceiver;

    /**
     * Counts samples taken by the 100 ms quality timer; startCallQualityMonitor resets it to zero
     * each time it runs.
     */
    private int statsCounter = 0;
	private TimerTask statsTask;
	private Timer statsTimer;

	/**
	 * Set true on IncomingReceived and false on CallEnd.
	 */
	public static boolean incomingCallPending = true;

	ConnectivityReceiver connectivityReceiver;

	/**
	 * Called from onDestroy only on Android N and later, matching the registration in onCreate; an
	 * exception from unregistering is printed and swallowed.
	 */
	private void unregisterConnectivityReceiver() {
		try {
			unregisterReceiver(connectivityReceiver);
		} catch (Exception e) {
			if (Engine.debugLog)
				Log.e(TAG, "UnregisterConnectivityChangeReceiver Exception");
			e.printStackTrace();
		}
	}
	IntentFilter dozeFilter;
	BroadcastReceiver dozeReceiver;

	/**
	 * Listens for device idle mode changes on Android M and later; unregisterDozeReceiver checks
	 * the same level and nulls the field, so a second call does nothing.
	 */
	private void registerDozeReceiver() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			dozeFilter = new IntentFilter();
			dozeFilter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");
			dozeReceiver = new DozeReceiver();
			registerReceiver(dozeReceiver, dozeFilter);
		}
	}

	private void unregisterDozeReceiver() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && dozeReceiver != null) {
			unregisterReceiver(dozeReceiver);
			dozeReceiver = null;
		}
	}

	/**
	 * Registered in onCreate only on Android N and later, for connectivity and Wi-Fi state
	 * broadcasts.
	 */
	private void registerConnectivityReceiver() {
		connectivityReceiver = new ConnectivityReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		registerReceiver(connectivityReceiver, filter);
	}



	private void registerCoreListener(final Context context) {

		// VoipManager.init must run before getCore is used at the end of this method to attach the
		// listener.
		VoipManager.init(context);

		coreListener = new LinphoneCoreListenerBase(){

			// Every call state change passes through here; when the user is not logged in, the
			// call is terminated at once whatever its state.
			@Override
			public void callState(LinphoneCore lc, LinphoneCall call,
								  LinphoneCall.State cstate, String message) {
				if (Engine.debugLog)
					Log.e(TAG," callState : "+cstate.toString()+"  "+message+"  "+(call==pendingCall)+"   "+call.getCallLog().getTo());

				if(!Engine.getInstance().isLoggedIn()){
					lc.terminateCall(call);
					return;
				}

				// An incoming call is screened in order: current call, registration, block list,
				// missed-call match, then voip status of the diverted number, and the first
				// failing check terminates it.
				if(cstate == LinphoneCall.State.IncomingReceived){

					incomingCallPending = true;

					if(VoipManager.getCoreOrNull() != null) {
						List<LinphoneCall> calls = CallListHelper.getLinphoneCalls(VoipManager.getCore());

						// Rejects the ring when the core's current call is a different call.
						if (!lc.getCurrentCall().equals(call)) {
							lc.terminateCall(call);
							return;
						}

						// Remember the first call that is still ringing
						for (LinphoneCall listedCall : calls) {
							if (LinphoneCall.State.IncomingReceived == listedCall.getState()) {
								pendingCall = listedCall;
								break;
							}
						}
					}

					// Time, numbers and headers are captured before the checks below, so even a
					// rejected call replaces callerNumber and divNumber. The caller is the user
					// part of the From address, e.g. "sip:15550100@host" splits to "15550100".
					incomingCallTime = System.currentTimeMillis();
					LinphoneCallParams params = call.getRemoteParams();
					String headersString = params.getCustomHeader("div");
					String rdivHeader = params.getCustomHeader("divr");
					divNumber = headersString;
					callerNumber = call.getCallLog().getFrom().toString().split("@")[0].split(":")[1];

					if (Engine.debugLog)
						Log.e(TAG," callState1q111qsq--------------------------------- : "+divNumber+"   "+rdivHeader);

					if(!VoipManager.registered){

						lc.terminateCall(call);
						return;
					}

					if(VoipCallLogMgr.isCallBlocked(callerNumber)){
						lc.terminateCall(call);
						return;
					}

					// A "divr" header equal to Unknown, ignoring case, triggers a comparison of
					// the caller against CallUtils.missedCallNumbers after both sides are reduced
					// to national numbers by toNationalNumber.
					if(rdivHeader != null && rdivHeader.equalsIgnoreCase("Unknown")){
						CallUtils.loadMissedCalls(appContext);

						String fromNumber = toNationalNumber(callerNumber);

						// Drop the call when the caller is one of the missed-call numbers
						for (String missedCallNumber: CallUtils.missedCallNumbers) {
							String to = toNationalNumber(missedCallNumber);

							if(Engine.debugLog)
								Log.e(TAG,"----------------------------> "+to+"   fromNumber "+fromNumber+"     "
										+to.equalsIgnoreCase(fromNumber)+"   "+PhoneNumberUtils.compare(to,fromNumber)+"   "+(call.getReason() == Reason.Unknown));

							// A match terminates the call; a number that fails to parse becomes an
							// empty string, so two unparsable numbers also count as a match.
							if(to.equalsIgnoreCase(fromNumber)){
								lc.terminateCall(call);
								return;
							}

						}
					}

					// The diverted number must be a key in the front end's number list whose
					// voip_status is true.
					boolean isNumberChecked = isVoipEnabledForNumber(divNumber);
					if(Engine.debugLog) Log.e(TAG, "Checking Phn Nunber : "+divNumber+"   "+isNumberChecked);

					if(!isNumberChecked){
						lc.terminateCall(call);
						return;
					}


					// Returns without terminating the call when no pendingCall is set.
					if (pendingCall == null) {
						if(Engine.debugLog) Log.e(TAG, "Couldn't find incoming call");
						return;
					}

					// Resets the end and hold flags for the new call, formats callFrom and callTo,
					// then opens the ringing screen.
					callFinished = false;
					onHold=false;
					if(Engine.debugLog) Log.e(TAG, "Going for incoming");

					VoipService.this.setCallNumbers();


					showIncomingCallScreen();

					if(Engine.debugLog) Log.e(TAG, "Going for incoming 2");
				}

				// Remote re-INVITEs are accepted with the current parameters plus the deviceId
				// header.
				if(cstate == LinphoneCall.State.CallUpdatedByRemote){
					if(Engine.debugLog) Log.e(TAG, "----------------------------------------------------LinphoneCall.State.CallUpdatedByRemote");
					acceptCallUpdate();
				}

				// Any pause state marks the call held; it is resumed at once when the cellular
				// line is idle, otherwise the update is accepted and the call stays paused.
				if(cstate == LinphoneCall.State.Paused ||cstate == LinphoneCall.State.PausedByRemote ||cstate == LinphoneCall.State.Pausing) {
					if(Engine.debugLog) Log.e(TAG, "----------------------------------------------------LinphoneCall.State.Paused");

					onHold = true;

					TelephonyManager tm = (TelephonyManager) VoipService.this.getSystemService(Context.TELEPHONY_SERVICE);

					if(tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
						// Phone is idle
						VoipManager.getCore().resumeCall(call);

					} else {
						// Phone is in use, so stay paused
						acceptCallUpdate();
					}
				}

				if(cstate == LinphoneCall.State.Resuming ) {
					if(Engine.debugLog) Log.e(TAG, "----------------------------------------------------LinphoneCall.State.Resuming");

					onHold = false;
					acceptCallUpdate();
				}

				// When pendingCall ends, it gets the full cleanup and the timer duration; any
				// other call is logged from its own From address, div header and duration without
				// cleanup.
				if(cstate == LinphoneCall.State.CallEnd) {

					incomingCallPending = false;

					if(Engine.debugLog) Log.e(TAG, "----------------------------------------------------LinphoneCall.State.End");

					if(pendingCall == null || !pendingCall.equals(call)){
						onCallEnded(call,false);
					} else {
						onCallEnded(call,true);
					}
				}
			}

		};
		VoipManager.getCore().addListener(coreListener);
	}


	/**
	 * Runs on the stats timer thread every 100 ms. Each non-null sample raises statsCounter by
	 * one, and the timer is cancelled once the counter reaches 20, about two seconds after start.
	 * If the download bandwidth at that sample is below 6 or above 380 kbit/s, pendingCall is
	 * first updated with fresh call params. Null stats leave the counter unchanged, so sampling
	 * continues.
	 */
	private void checkCallQuality(LinphoneCallStats stats, PayloadType pt) {

		if(stats != null){

			if (pt != null) {
				String codecName = pt.getMime();
				if(Engine.debugLog) Log.e(TAG, "-----------------Codec : " + codecName + " / " + pt.getRate()/1000 +"kHz");
			}

			if(Engine.debugLog) {
				Log.e(TAG, "-----------------" + " Counter  " + statsCounter);
				Log.e(TAG, "-----------------" + " Download Bandwidth : " + String.valueOf((int) stats.getDownloadBandwidth()) + " kbits/s");
				Log.e(TAG, "-----------------" + " Upload Bandwidth : " + String.valueOf((int) stats.getUploadBandwidth()) + " kbits/s");
				Log.e(TAG, "-----------------" + " Mechanism : " + (stats.getDownloadBandwidth() == 0) +"   "+(statsCounter == 8)+"   "+statsCounter);
			}

			// Renegotiate the call once if the bandwidth is out of range on the 20th sample
			if( (stats.getDownloadBandwidth()<6.0f || stats.getDownloadBandwidth()>380.0f) && statsCounter ==20 ) {


				LinphoneCallParams params = VoipManager.getCore().createCallParams(pendingCall);
				VoipManager.getCore().updateCall(pendingCall, params);
				if(Engine.debugLog) Log.e(TAG, "-----------------" + " Cancel Timer" + " " + statsCounter);
				statsTimer.cancel();
				statsCounter++;

			}else{
				if (statsCounter >= 20) {
					statsTimer.cancel();
				}
				statsCounter++;
			}

			if(Engine.debugLog)
				Log.e(TAG, "-----------------"+" Jitter buffer : "+ new DecimalFormat("##.##").format(stats.getJitterBufferSize()) +" ms");

		}else{
			if(Engine.debugLog) Log.e(TAG, "Statistics are null not able to get");
		}

	}



	/**
	 * Returns true only when isReachMeEnabled holds and the JSON number list has an object keyed
	 * by phnNum whose voip_status is true; a missing key or any exception while reading the list
	 * gives false.
	 */
	private boolean isVoipEnabledForNumber(String phnNum){
		JSONObject object = null;
		String numbers=null;
		JSONObject obj = null;

		if(isReachMeEnabled()){

			try {
				numbers = Engine.getInstance().getFrontEnd().getNumberList();
				if (Engine.debugLog) Log.e(TAG, "Phone number in numberList --> "+phnNum);
				if (Engine.debugLog) Log.e(TAG, "numberList --> "+numbers);

				object = new JSONObject(numbers);
				if(object.has(phnNum)){

					obj = object.getJSONObject(phnNum);

					if(obj != null){

						return obj.getBoolean("voip_status");


					}else{
						return false;

					}
				}else{
					return false;

				}
			}catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		}

		return false;

	}

	/**
	 * Prefixes "+" to the result of AppUtils.stripLeadingZeros and parses it with an empty default
	 * region, so the digits must start with a country code. For example, "+15550100" parses to
	 * country code 1 and returns "5550100"; a parse failure returns the empty string.
	 */
	private String toNationalNumber(String mutNumber){

		String fullnumber = "";

		try {
			String plusNumber = "+" + AppUtils.stripLeadingZeros(mutNumber);
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			Phonenumber.PhoneNumber num = phoneUtil.parse(plusNumber, "");
			int code = num.getCountryCode();
			long nationalNumber = num.getNationalNumber();
			fullnumber = String.valueOf(nationalNumber);

			if(Engine.debugLog) {
				Log.e(TAG, "code " + code);
				Log.e(TAG, "national number " + nationalNumber +"   "+fullnumber);
			}

		} catch (NumberParseException e) {
			System.err.println("NumberParseException was thrown: " + e.toString());
		}

		return fullnumber;
	}

	/**
	 * atEnd is true when the ended call is pendingCall; only then are UI and timers torn down,
	 * flags reset and notification id 1 cancelled.
	 */
	private void onCallEnded(LinphoneCall call,boolean atEnd) {

		if(atEnd) {

			cleanUpAfterCall();

			callFinished = true;
			callAccepted = false;
			incomingShown = false;
			onHold = false;

			NotificationManager mNotificationManager = (NotificationManager) VoipService.this.appContext.getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.cancel(1);
		}

		// For pendingCall the duration is the timer's elapsedMillis, which is then reset to zero;
		// otherwise it is call.getDuration(). saveCallLog divides either value by 1000.
		LinphoneCallLog linphoneCallLog = call.getCallLog();
		int duration;
		if (atEnd) {
			duration = (int)elapsedMillis;
			elapsedMillis = 0;
		} else {
			duration = call.getDuration();
			if(Engine.debugLog) Log.e(TAG, "Duration : "+duration+"   "+call.getDuration());
		}

		// The four statuses are distinct, so exactly one assignment applies or none does; any
		// other status leaves an empty string, which also goes into the message guid.
		String cidStatus = "";
		cidStatus = linphoneCallLog.getStatus() == LinphoneCallLog.CallStatus.Aborted ? "abort" : cidStatus;
		cidStatus = linphoneCallLog.getStatus() == LinphoneCallLog.CallStatus.Declined ? "rejected" : cidStatus;
		cidStatus = linphoneCallLog.getStatus() == LinphoneCallLog.CallStatus.Missed ? "missed" : cidStatus;
		cidStatus = linphoneCallLog.getStatus() == LinphoneCallLog.CallStatus.Success ? "accepted" : cidStatus;

		saveCallLog(call, duration, cidStatus, atEnd);

	}

	/**
	 * Opens RateDialogActivity in a new task, with the log as the "log" extra.
	 */
	private void startRateDialog(VoipCallLog callLog) {

		Intent in = new Intent(WelravoApp.getAppContext(), RateDialogActivity.class);
		in.putExtra("log", callLog);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(in);

	}

	/**
	 * For pendingCall the numbers come from the static fields captured at ring time; for other
	 * calls they are re-read from the call's From address and div header.
	 */
	private void saveCallLog(LinphoneCall linPhCall, int duration, String cidStatus, boolean atEnd){

		VoipCallLog callLog = new VoipCallLog();
		if (atEnd) {
			callLog.setFromPhone(callerNumber);
			callLog.setContactId(divNumber);
		} else {
			if(Engine.debugLog) Log.e(TAG, "Missed Call Logssss "+getFromNumber(linPhCall)+"  "+getDivHeader(linPhCall));

			callLog.setFromPhone(getFromNumber(linPhCall));
			callLog.setContactId(getDivHeader(linPhCall));
		}

		if(Engine.debugLog) Log.e(TAG, "Setting VoipCallId --> "+linPhCall.getCallLog().getCallId());
		callLog.setMessageGuid(buildVoipCallId(linPhCall.getCallLog().getCallId(),cidStatus));

		// Stored in whole seconds, e.g. 75400 becomes 75.
		callLog.setDuration(duration / 1000);
		callLog.setCallAt(linPhCall.getCallLog().getTimestamp());
		callLog.setStatus(cidStatus);

		// The push delay from PreferenceStore is recorded only for pendingCall, and only when it
		// is positive and fcmReachTime was set.
		long pnDelay = 0;

		if(atEnd) {

			if(PreferenceStore.getPnDelayMillis() > 0 && fcmReachTime != 0){
				pnDelay = PreferenceStore.getPnDelayMillis();
			}

		}

		callLog.setPnDelay(pnDelay);

		// SIP delay is ring time minus push arrival, e.g. 12500 minus 11700 gives 800, passed
		// through PushCallHandler.parseDelay. A parse exception keeps the raw difference; a
		// non-positive value, an unset push time or a call other than pendingCall records zero.
		long sipDelaysInMillis = incomingCallTime - fcmReachTime;

		if(atEnd) {

			if(sipDelaysInMillis > 0 && fcmReachTime != 0) {

				try {
					sipDelaysInMillis = PushCallHandler.parseDelay(sipDelaysInMillis + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				callLog.setSipDelay(sipDelaysInMillis);

			} else {
				callLog.setSipDelay(0L);
			}

		}else {
			callLog.setSipDelay(0L);
		}


		if(Engine.debugLog) {
			Log.e(TAG, "inComingCallbackTime : " + incomingCallTime + "  fcmReachTime : " + fcmReachTime + "  sipDelaysInMillis : " + sipDelaysInMillis + "   PnDelays : " + PreferenceStore.getPnDelayMillis());
		}


		// The rating choice below compares whole seconds: 11 s or more opens the dialog, while 10
		// s or less is submitted at once with a null rating and "true".
		int durationSeconds = callLog.getDuration();

		if(Engine.debugLog) Log.e(TAG,"savingCallLog Call Log 2-----> "+callLog.getMessageGuid()+"  "+callLog.getFromPhone()+"   "
				+callLog.getContactId()+"  "+callLog.getDuration()+"   "+cidStatus+"   " +durationSeconds+"  Pn_Delay : "+
				callLog.getPnDelay()+"   Sip Delay : "+callLog.getSipDelay());


		// Longer calls ask the user for a rating, short ones are submitted directly
		if(durationSeconds > 10) {
			startRateDialog(callLog);
		}else {
			RateDialogActivity.submitRating(callLog, null, "true");
		}

	}

	/**
	 * Builds the Voip CallId from the CallId given by linphone, the call status and the device id.
	 */
	private String buildVoipCallId(String linphoneCallId,String callStatus) {
		// For example, call id "abc", status "missed" and device id 42 give "abc_missed_42".
		String cid = linphoneCallId+"_"+callStatus+"_"+Engine.getInstance().getFrontEnd().getDeviceId();
		if(Engine.debugLog) Log.e(TAG,"Voip Call ID : "+cid);
		return cid;
	}

	private String getFromNumber(LinphoneCall linPhCall){

		// Same user-part extraction as in callState; an address with no ":" before "@" makes the
		// index 1 lookup throw ArrayIndexOutOfBoundsException.
		return linPhCall.getCallLog().getFrom().toString().split("@")[0].split(":")[1];

	}

	private String getDivHeader(LinphoneCall linPhCall){
		LinphoneCallParams params = linPhCall.getRemoteParams();
		return params.getCustomHeader("div");
	}

	public static VoipService getInstance() {
		return instance;
	}

	public static String getVoipDeviceId() {
		// The front end's device id as a decimal string, sent as the deviceId header on answers,
		// call updates and the proxy config.
		long deviceId = Engine.getInstance().getFrontEnd().getDeviceId();
		return String.valueOf(deviceId);
	}

	/**
	 * Marks PausedByRemote calls through CallListHelper and refreshes the activity's audio icons.
	 * Only the core's current call, when it is not in conference, updates the activity timer and
	 * posts startCallTimer; other calls do not start it.
	 */
	private void updateCallsAfterAnswer(){

		int otherCallsCount = 0;

		CallListHelper.markCallsByState(VoipManager.getCore(),
				Collections.singletonList(LinphoneCall.State.PausedByRemote));

		if (activeUiClient != null && activeUiClient instanceof InComingCallActivity)
			((InComingCallActivity)activeUiClient).updateAudioIcons(speakerOn, micMuted);

		for (LinphoneCall call : VoipManager.getCore().getCalls()) {
			if (call.isInConference()) {
				otherCallsCount++;
			} else if (call != VoipManager.getCore().getCurrentCall()){
				otherCallsCount++;
			} else {
				if (activeUiClient != null && activeUiClient instanceof InComingCallActivity)
					((InComingCallActivity)activeUiClient).updateCallTimer(call);
				postStartCallTimer();
			}
		}


	}

	private void registerActionReceiver(){

		// Maps the four local actions, compared ignoring case, to service methods. When the active
		// client is InComingCallActivity, the matching button click is replayed on it so the
		// activity runs its own handling. Otherwise declineCall, answerCall or hangUp runs
		// directly, and a non-activity client is dismissed after a decline or hang-up.
		actionReceiver = new BroadcastReceiver() {
			@Override public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equalsIgnoreCase("com.welravo.instavoice.nbv2.voip.exit")) {
					exitVoip();
				}else if (intent.getAction().equalsIgnoreCase("com.welravo.instavoice.nbv2.voip.incancel")) {
					if(activeUiClient!=null) {
						if (activeUiClient instanceof InComingCallActivity) {
							((InComingCallActivity)activeUiClient).onClick(((InComingCallActivity)activeUiClient).declineButton);
						}else {
							declineCall();
							if (activeUiClient != null)
								activeUiClient.dismiss();
						}
					}else   declineCall();
				}else if (intent.getAction().equalsIgnoreCase("com.welravo.instavoice.nbv2.voip.inanswer")) {
					if(activeUiClient!=null) {
						if (activeUiClient instanceof InComingCallActivity) {
							((InComingCallActivity)activeUiClient).onClick(((InComingCallActivity)activeUiClient).acceptButton);
						}else {
							answerCall();
						}
					}else answerCall();
				}else if (intent.getAction().equalsIgnoreCase("com.welravo.instavoice.nbv2.voip.hangup")) {
					if(activeUiClient!=null) {
						if (activeUiClient instanceof InComingCallActivity) {
							((InComingCallActivity)activeUiClient).onClick(((InComingCallActivity)activeUiClient).hangUpButton);
						}else {
							hangUp();
							if (activeUiClient != null)
								activeUiClient.dismiss();
						}
					}else   hangUp();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welravo.instavoice.nbv2.voip.exit");
		filter.addAction("com.welravo.instavoice.nbv2.voip.hangup");
		filter.addAction("com.welravo.instavoice.nbv2.voip.incancel");
		filter.addAction("com.welravo.instavoice.nbv2.voip.inanswer");

		// Registered with LocalBroadcastManager, so only in-process broadcasts, such as those
		// NotificationHandler relays, reach it.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				actionReceiver, filter);

	}

	/**
	 * Runs only when pendingCall ends; the is_connection_longer resource decides whether the
	 * service stops outright or only leaves the foreground and keeps running.
	 */
	private void cleanUpAfterCall(){

		stopCallTimer();
		if (statsTimer != null) {
			statsTimer.cancel();
		}
		callAccepted = false;
		incomingShown = false;
		speakerOn = false;
		micMuted = false;

		if (incomingUiClient != null && incomingUiClient instanceof InComingCallActivity) {
            incomingUiClient.dismiss();
            incomingUiClient = null;
        }
		if (activeUiClient != null && activeUiClient instanceof HomeActivity) {
			activeUiClient.dismiss();
			activeUiClient = null;
        }

		if(!appContext.getResources().getBoolean(R.bool.is_connection_longer)) {
			Intent stopIntent = new Intent(appContext, VoipService.class);
			appContext.stopService(stopIntent);
		}else{
			stopForeground(true);
		}

	}

	/**
	 * Triggered by the exit action: stops the timer, closes the UI and always stops the service.
	 * An active InComingCallActivity is finished and incomingUiClient cleared; any other active
	 * client is dismissed.
	 */
	private void exitVoip(){

		stopCallTimer();
		callAccepted = false;
		incomingShown = false;

		if (activeUiClient != null && activeUiClient instanceof InComingCallActivity) {
            ((InComingCallActivity)activeUiClient).finish();
            incomingUiClient = null;
        }else  if (activeUiClient != null) {
            activeUiClient.dismiss();
			activeUiClient = null;
        }

		stopForeground(true);

		Intent stopIntent = new Intent(appContext, VoipService.class);
		appContext.stopService(stopIntent);

		if(incomingUiClient != null){
			((InComingCallActivity)incomingUiClient).finish();
		}

	}

	private void unregisterActionReceiver(){
		LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
	}

	private void postStartCallTimer(){
		// Posts to the Handler created with the service, whose creating thread is the main thread,
		// so the countdown timer is built there even when this runs from a callback thread.
		handler.post(new Runnable() {

			@Override
			public void run() {

				startCallTimer();

			}
		});
	}

    /*
     * Start Timer
     */
	private void startCallTimer(){
        
        // The countdown lasts TICK_MILLIS_IN_FUTURE, 48 hours, ticking every second; onTick
        // derives elapsed time as that total minus millisUntilFinished.
        countdownTimer = new TickCountDownTimer(TICK_MILLIS_IN_FUTURE, CD_INTERVAL) {

            @Override
            public void onTick(long millisUntilFinished) {

            	elapsedMillis = (TICK_MILLIS_IN_FUTURE - millisUntilFinished);

            	long millis = TICK_MILLIS_IN_FUTURE - millisUntilFinished;

            	// Formats hours, minutes and seconds: 3725000 ms gives "01:02:05", and 125000 ms
            	// gives "00:02:05", which the next step shortens to "02:05" because the hour is
            	// zero.
            	callDurationText = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
						TimeUnit.MILLISECONDS.toMinutes(millis) -
								TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
						TimeUnit.MILLISECONDS.toSeconds(millis) -
						TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
						);
            	
            	String[] vals = callDurationText.split(":");
            	
            	try {
					if (Integer.parseInt(vals[0]) == 0) callDurationText = (vals[1] + ":" + vals[2]);
					if(Engine.debugLog) Log.e(TAG,"Timer ---------------- : "+callDurationText);
				} catch (Exception e) {
					e.printStackTrace();
				}


				// Each client shows elapsed time when connected and not held, the reconnecting
				// text when disconnected, and the hold text otherwise. Thirty disconnected ticks,
				// about 30 seconds, abort the call; with both clients registered, the count rises
				// twice per tick.
				if(activeUiClient != null){
					if(connected && !onHold){
						reconnectCount = 0;
						activeUiClient.setStatusText(callDurationText) ;
					}else if(!connected) {
						activeUiClient.setStatusText(appContext.getString(R.string.re_connecting));
						reconnectCount++;
						if(reconnectCount == 30) abortReconnectingCall();
					}else if(onHold){
						activeUiClient.setStatusText(appContext.getString(R.string.on_hold));
					}

				}

				if(incomingUiClient != null){
					if(connected && !onHold){
						reconnectCount = 0;
						incomingUiClient.setStatusText(callDurationText) ;
					}else if(!connected) {
						incomingUiClient.setStatusText(appContext.getString(R.string.re_connecting));
						reconnectCount++;
						if(reconnectCount == 30) abortReconnectingCall();
					}else if(onHold){
						incomingUiClient.setStatusText(appContext.getString(R.string.on_hold));
					}
				}

            	// callFinished is set by onCallEnded, so the timer stops on the first tick after
            	// the call ends.
            	if(callFinished){
					if(countdownTimer != null){
						countdownTimer.cancel();
						countdownTimer = null;
					}
				}

            }
            
            @Override
			public void onFinish() {
            	if(Engine.debugLog) Log.e(TAG, "Timer Finished");
            }
        };
        countdownTimer.start();
    }

	/*
     * Sets Call From and Call To
     */
	private void setCallNumbers(){
		// CallUtils-formatted caller and diverted numbers, later shown by the ongoing call
		// notification in answerCall.
		callFrom = CallUtils.formatNumber(callerNumber);
		callTo = CallUtils.formatNumber(divNumber);
		if(Engine.debugLog) Log.e(TAG,"mCallFrom -----------------> "+ callFrom);
		if(Engine.debugLog) Log.e(TAG,"mCallTo -----------------> "+ callTo);
	}

	private void cancelAllNotifications(){
		// cancelAll removes every notification this app has posted, not only the call's.
		NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}


	private boolean isReachMeEnabled() {
		// A value of 1 gives true; -1, 0 and every other value give false.
		int rmAlertValue = Engine.getInstance().getFrontEnd().getRmAlertValue();
		return (rmAlertValue == -1) || (rmAlertValue == 0) ? false : (rmAlertValue == 1) ? true : false;
	}

	private void registerPowerButtonReceiver(){
		// PowerButtonReceiver is registered for screen-off broadcasts only.
		IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		powerButtonReceiver = new PowerButtonReceiver();
		registerReceiver(powerButtonReceiver, screenOffFilter);

		IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
				screenOnFilter.addAction(Intent.ACTION_SCREEN_OFF);
	}
	
	private void registerLogResetReceiver() {
		// A local broadcast with the log reset action clears the Linphone log collection; any
		// exception is logged and ignored.
		logResetReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				try {
					if(Engine.debugLog) Log.e(TAG,"Inside Resetting Log Collection");
					LinphoneCore lc = VoipManager.getCore();
					lc.resetLogCollection();
					if(Engine.debugLog) Log.e(TAG,"Inside Resetting Log Collection Log Reseted");
				}catch (Exception e){
					Log.e(TAG,"Resetting Log Collection");
					e.printStackTrace();
				}

			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welravo.instavoice.nbv2.voip.log.reset.receiver");

		LocalBroadcastManager.getInstance(this).registerReceiver(
				logResetReceiver, filter);

	}

	/**
	 * Called after 30 disconnected timer ticks: dismisses and clears both clients, then terminates
	 * pendingCall through declineCall.
	 */
	private void abortReconnectingCall() {
		if (activeUiClient != null) {
			activeUiClient.dismiss();
			activeUiClient = null;
		}
		if (incomingUiClient != null) {
			incomingUiClient.dismiss();
			incomingUiClient = null;
		}
		declineCall();
	}

	public void updateProxyConfig()
	{
        // The header changes go between edit and done so they are applied together. rtpStatus
        // "true" maps to the nonsymmetric string, "false" to symmetric, the unknown string to
        // itself, and null to unknown; any other value leaves the rtpStatus header untouched.
        // deviceId is set in every case.
        LinphoneProxyConfig lpc = VoipManager.getCore().getDefaultProxyConfig();
        lpc.edit();

		if(PreferenceStore.getRtpStatus(appContext) != null) {


						if (PreferenceStore.getRtpStatus(appContext).equalsIgnoreCase("true")) {

							if (Engine.debugLog)
								Log.e(TAG, "<--------------------------updateCreds Going to non symmetric------------------------->");
							lpc.setCustomHeader("rtpStatus", appContext.getResources().getString(R.string.nonsymmetric));

						} else if (PreferenceStore.getRtpStatus(appContext).equalsIgnoreCase("false")) {

							if (Engine.debugLog)
								Log.e(TAG, "<--------------------------updateCreds Going to symmetric------------------------->");
							lpc.setCustomHeader("rtpStatus", appContext.getResources().getString(R.string.symmetric));
						} else if (PreferenceStore.getRtpStatus(appContext).equalsIgnoreCase(appContext.getResources().getString(R.string.unknown))) {

							if (Engine.debugLog)
								Log.e(TAG, "<--------------------------updateCreds Going to unknown------------------------->");
							lpc.setCustomHeader("rtpStatus", appContext.getResources().getString(R.string.unknown));
						}

		}else{

					if (Engine.debugLog)
						Log.e(TAG, "<--------------------------updateCreds Going to unknown in else------------------------->");

					lpc.setCustomHeader("rtpStatus", appContext.getResources().getString(R.string.unknown));

				}
        lpc.setCustomHeader("deviceId", getVoipDeviceId());

        lpc.done();
	}

	
	public void updateCredentials() {
		// Copies phone, user id, host and token from PreferenceStore into SipRegistrar's static
		// fields, then updates registration with them; any exception is printed and ignored.
		if(Engine.debugLog) Log.e(TAG, "<------------------updateCreds Getting Creds in service----------------->");
		try{
			SipRegistrar.phone = PreferenceStore.getPhoneNo();
			SipRegistrar.username = PreferenceStore.getUserId();
			SipRegistrar.hostname = PreferenceStore.getIp();
			SipRegistrar.password = PreferenceStore.getUserToken();
			SipRegistrar register = SipRegistrar.create(VoipService.getInstance().getApplication());
			register.updateCreds(SipRegistrar.username, SipRegistrar.password, SipRegistrar.hostname,
					null, SipRegistrar.phone);
		}catch(Exception e){
			e.printStackTrace();
		}

	}
    
    private TickCountDownTimer countdownTimer;
    private static final long CD_INTERVAL = 1000;
    /**
     * 48 hours in milliseconds: 60*60*48*1000 = 172800000.
     */
    private static final long TICK_MILLIS_IN_FUTURE = 60*60*48*1000;
    String callDurationText;
	private final Handler handler = new Handler();
	
	public static String callFrom;
	public static String callTo;

	@Override
	public void onCreate() {
		super.onCreate();
		// instance and appContext are set, and PreferenceStore is initialised, before the core
		// listener is registered, because its callbacks use appContext.
		instance = this;
		appContext = this;
		PreferenceStore.init(appContext);
		registerCoreListener(appContext);
		registerActionReceiver();
		registerPowerButtonReceiver();
		registerLogResetReceiver();

		registerDozeReceiver();

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			registerConnectivityReceiver();

	}

	public void registerIncomingClient(CallUiListener client){
		// Stores the ringing-screen client that receives timer status text; cleanUpAfterCall
		// dismisses it when it is an InComingCallActivity.
		this.incomingUiClient = client;
		if(Engine.debugLog) Log.e(TAG,"registerClient-----> "+(client instanceof InComingCallActivity)+"    "+(client != null));

	}

	public void setActiveUiClient(CallUiListener client){
		// The client that receives status text and, when it is InComingCallActivity, the replayed
		// notification button clicks.
		this.activeUiClient = client;
		if(Engine.debugLog) Log.e(TAG,"registerClient-----> "+(client instanceof InComingCallActivity)+"    "+(client != null));

	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	/**
	 * Start incoming call Activity.
	 */
	protected void showIncomingCallScreen() {
		
		// Speaker and mute state are read from the core before the screen opens; if the read
		// fails, the previous values stay.
		incomingShown = true;
		
		try {
			speakerOn = VoipManager.getCore().isSpeakerEnabled();
			micMuted = VoipManager.getCore().isMicMuted();
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		Intent intent = new Intent(this, InComingCallActivity.class);
		intent.putExtra("VideoEnabled", false);
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.appContext.startActivity(intent);
		Log.e(TAG,"mApp.startActivity");
		VoipManager.getCallController().setForeground(true);
	}

	/**
	 * Accepts the pending incoming call and starts the call timer and quality monitor.
	 */
	public void answerCall() {
		incomingShown = false;

		// Reads the caller's stunstatus header before answering; pendingCall must already be set
		// by callState.
		LinphoneCallParams remoteParams = pendingCall.getRemoteParams();
		String stunStatus = remoteParams.getCustomHeader("stunstatus");
		// Fresh params carry the deviceId header and low-bandwidth mode, which is enabled when
		// CallListHelper reports no headset; if creation fails, acceptCall receives null params.
		LinphoneCallParams params = VoipManager.getCore().createCallParams(null);
		if(params != null) {
			params.addCustomHeader("deviceId", getVoipDeviceId());
		}
		if(Engine.debugLog) Log.e(TAG,"answer RtpStatus : "+PreferenceStore.getRtpStatus(appContext));
		pendingCall.enableEchoCancellation(true);
		boolean lowBandwidth = !CallListHelper.isHeadsetConnected(appContext);
		if (params != null) {
			params.enableLowBandwidth(lowBandwidth);
		} else if(Engine.debugLog) {
			Log.e(TAG,"Could not create call params for call");
		}

		boolean isAnswer = VoipManager.getCallController().acceptCall(pendingCall, params);
		if(Engine.debugLog) Log.e(TAG,"Call Received : "+isAnswer+"  "+pendingCall.getRemoteContact());

		speakerOn = VoipManager.getCore().isSpeakerEnabled();
		micMuted = VoipManager.getCore().isMicMuted();

		callAccepted = true;
			
		updateCallsAfterAnswer();

		CallUtils.showOngoingCallNotification(callFrom,callTo,this,this.appContext);

		if(Engine.debugLog) Log.e(TAG,"Staum Status  stunstatus "+stunStatus);
		// A stunstatus of exactly "false" triggers an immediate re-INVITE of pendingCall carrying
		// that header.
		if(!TextUtils.isEmpty(stunStatus) && stunStatus.equals("false")){
			Log.e(TAG,"Stun fail, reconnecting....");
			LinphoneCallParams mParams = VoipManager.getCore().createCallParams(pendingCall);
			mParams.addCustomHeader("stunstatus","false");
			VoipManager.getCore().updateCall(pendingCall, mParams);
		}

		startCallQualityMonitor(pendingCall);
	}

	public void startCallQualityMonitor(final LinphoneCall call) {

		// Any earlier stats timer is stopped first so only one monitor runs; sampling starts
		// immediately and repeats every 100 ms.
		if (statsTimer != null) {
			statsTimer.cancel();
			statsTimer.purge();
			statsTimer = null;
		}

		statsCounter = 0;
		statsTimer = new Timer();
		statsTask = new TimerTask() {
			@Override
			public void run() {
				if (call == null) {
					statsTimer.cancel();
				} else if (VoipManager.getCoreOrNull() != null) {

					// Stats are read while holding the core object's monitor, so other code that
					// locks the core cannot interleave.
					synchronized (VoipManager.getCore()) {

						if (Engine.debugLog) Log.e(TAG, "From LC " + VoipManager.getCore().getDownloadBandwidth() + "    " + VoipManager.getCore().getUploadBandwidth());

						LinphoneCallParams remoteParams = call.getCurrentParamsCopy();

						if (remoteParams != null) {

							LinphoneCallStats stats = call.getAudioStats();

							PayloadType pt = remoteParams.getUsedAudioCodec();

							checkCallQuality(stats, pt);

						}
					}
				}


			}
		};
		statsTimer.scheduleAtFixedRate(statsTask, 0, 100);
	}


	
	public void declineCall() {
		// Terminates pendingCall whatever its state; a failure is printed, and notifications are
		// cleared either way.
		incomingShown = false;
		callAccepted = false;
		try {
			VoipManager.getCore().terminateCall(pendingCall);
		} catch (Exception e1) {
			e1.printStackTrace(); 
		}
		cancelAllNotifications();
	}

	public void hangUp() {
		// Ends the current call, or every call when none is current, then stops the timer and
		// clears notifications; the resulting CallEnd event does the remaining cleanup.
		incomingShown = false;
		callAccepted = false;

		try {
			LinphoneCore lc = VoipManager.getCore();
			LinphoneCall currentCall = lc.getCurrentCall();
			if (currentCall != null) {
				lc.terminateCall(currentCall);
			} else {
				lc.terminateAllCalls();
			}
		} catch (Exception e1) {
			if(Engine.debugLog) Log.e(TAG," Hangup exception");
			e1.printStackTrace();
		}
		
		stopCallTimer();
		cancelAllNotifications();
	}

	public void acceptCallUpdate(){

		// Used for remote updates, pauses and resumes: answers the current call's update with its
		// own params plus deviceId, and does nothing when no call is current.
		LinphoneCall currentCall = VoipManager.getCore().getCurrentCall();

		if (currentCall != null) {
			LinphoneCallParams paramsCopy = currentCall.getCurrentParamsCopy();
			paramsCopy.addCustomHeader("deviceId", getVoipDeviceId());

			try {
				VoipManager.getCore().acceptCallUpdate(currentCall, paramsCopy);
			} catch (LinphoneCoreException e) {
				e.printStackTrace();
			}
		}
	}

	public void stopCallTimer(){
		
		// Cancels and nulls the countdown timer; a second call finds null and does nothing.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		
	}

	public void unregisterPowerButtonReceiver() {
		if (powerButtonReceiver != null)
			unregisterReceiver(powerButtonReceiver);
	}
	
	public void unregisterLogResetReceiver() {
		if(logResetReceiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(logResetReceiver);
	}





	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	/**
	 * Returning true makes Android call onRebind when a client binds again later.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		activeUiClient = null;
		return true;
	}

	/**
	 * Implemented by call screens: dismiss closes them, and setStatusText receives elapsed time,
	 * reconnecting or hold text once per second.
	 */
	public interface CallUiListener {
		public void dismiss();
		public void setStatusText(String text);
	}

	@Override
	public synchronized void onDestroy() {
		// Disables SIP registration, detaches the listener, waits 100 ms, removes all auth infos
		// and proxy configs, destroys the core, then unregisters the receivers under the same
		// version checks used to register them.
		try {
			SipRegistrar.create(appContext).disableRegistration();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		LinphoneCore lc = VoipManager.getCoreOrNull();

		if(lc != null) lc.removeListener(coreListener);

		try {
			Thread.sleep(100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (lc != null) {
			for( LinphoneAuthInfo info : lc.getAuthInfosList() ){
				lc.removeAuthInfo( info );
			}
			for( LinphoneProxyConfig cfg : lc.getProxyConfigList() ){
				lc.removeProxyConfig( cfg );
			}
		}
		if (statsTimer != null) {
			statsTimer.cancel();
		}
		VoipManager.destroy();
		unregisterActionReceiver();
		unregisterPowerButtonReceiver();
		unregisterLogResetReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		unregisterConnectivityReceiver();
		unregisterDozeReceiver();
		super.onDestroy();
		if(Engine.debugLog) Log.e(TAG," Destroying.........................................................................LinPhone");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A core with no default proxy gets credentials loaded and registered; otherwise only the
		// proxy headers are refreshed. START_NOT_STICKY means the system does not recreate the
		// service after killing it unless start intents are pending.
		if(VoipManager.getCore() != null && VoipManager.getCore().getDefaultProxyConfig() == null){
			updateCredentials();
		}else{
			updateProxyConfig();
		}

		VoipManager.getCore().refreshRegisters();

		return Service.START_NOT_STICKY;
	}

	/**
	 * Receives notification action broadcasts and relays each as a local broadcast for
	 * actionReceiver; cancel and hang-up clear all notifications first, while answer leaves them.
	 */
	public static class NotificationHandler extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Context appContext = WelravoApp.getAppContext();
			NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(NOTIFICATION_SERVICE);
			if (intent.getAction().equalsIgnoreCase("com.welravo.instavoice.nbv2.voip.incancel")) {
				mNotificationManager.cancelAll();
				Intent localIntent=new Intent();
				localIntent.setAction("com.welravo.instavoice.nbv2.voip.incancel");
				LocalBroadcastManager.getInstance(appContext).sendBroadcast(localIntent);
			}else if (intent.getAction().equalsIgnoreCase("com.welravo.instavoice.nbv2.voip.inanswer")) {
				Intent localIntent=new Intent();
				localIntent.setAction("com.welravo.instavoice.nbv2.voip.inanswer");
				LocalBroadcastManager.getInstance(appContext).sendBroadcast(localIntent);
			}else if (intent.getAction().equalsIgnoreCase("com.welravo.instavoice.nbv2.voip.hangup")) {
			    mNotificationManager.cancelAll();
			    Intent localIntent=new Intent();
			    localIntent.setAction("com.welravo.instavoice.nbv2.voip.hangup");
			    LocalBroadcastManager.getInstance(appContext).sendBroadcast(localIntent);
			}

		}
	}

}
