/*
 * Turns incoming call push messages into a stored call record and a started VoIP service, and
 * fetches VoIP settings for a logged-in user. A push goes from onMessageReceived to
 * onIncomingCall, then to handleCallPush. handleCallPush writes the call fields to
 * PreferenceStore, and sendFcmCallLog reads them back to build a VoipCallLog for the delayed
 * rating submission. Settings requests go through one shared VoipInfoFetcher, and results come
 * back to update tagged with request code 21 or 22. The single eager instance carries the fetcher
 * and the last context passed to fetchVoipSettings.
 */
package com.welravo.reachme.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.calllog.VoipCallLog;
import com.welravo.instavoice.calllog.VoipCallLogMgr;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.helper.FileLogger;
import com.welravo.reachme.activity.RateDialogActivity;
import com.welravo.reachme.net.NumberStatus;
import com.welravo.reachme.observer.VoipInfoFetcher;
import com.welravo.reachme.service.VoipService;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class PushCallHandler implements Observer {

    private static final String logTag = PushCallHandler.class.getSimpleName();

    /**
     * Tags a fetch started by fetchVoipSettings; it is a constant, so update can use it as a
     * switch case label, and that case may start the service.
     */
    private final int requestSettingsCode = 21;
    /**
     * Tags a fetch started by the static registerCode method, which shares this field's name;
     * update's case for it only reads a flag.
     */
    public final int registerCode = 22;

    private static PushCallHandler instance = new PushCallHandler();
    private Context context;
    private FileLogger logger;
    /**
     * Created lazily by whichever fetch path runs first; the observer is added only at creation,
     * so each result reaches update once.
     */
    private VoipInfoFetcher settingsFetcher;

    private PushCallHandler() {
        logger = WelravoApp.getAppHelper();
    }

    /**
     * A getVoipEnabled value of -1 or an empty stored user id skips the start; otherwise
     * startService is issued again on every call.
     */
    public static void startVoipService() {
        int enabledVoip = Engine.getInstance().getFrontEnd().getVoipEnabled();
        if (Engine.debugLog)
            Log.e("HomeActivity", "   " + enabledVoip);


    if (enabledVoip != -1 && !TextUtils.isEmpty(PreferenceStore.getUserId())) {
            Intent i=new Intent(WelravoApp.getAppContext(),VoipService.class);
      WelravoApp.getAppContext().startService(i);}
    }

    public static void initialize(Context ctx) {
        // PreferenceStore has to be initialized before anything that reads it runs.
        PreferenceStore.init(ctx);
        if (Engine.getInstance().isLoggedIn()) {
            instance.fetchVoipSettings(ctx);
        }
    }

    /**
     * Called with a refreshed FCM token, which the app server already has from
     * sendRegistrationToServer. Re-fetches the VoIP settings for a logged-in user; the result
     * arrives in update with code 22.
     */
    public static void registerCode(String token) {
        if (Engine.debugLog)
            Log.e(logTag, "registerCode : token refreshed " + !TextUtils.isEmpty(token));
        Context ctx = WelravoApp.getAppContext();
        PreferenceStore.init(ctx);
        if (Engine.getInstance().isLoggedIn()) {
            if (instance.settingsFetcher == null) {
                instance.settingsFetcher = new VoipInfoFetcher();
                instance.settingsFetcher.addObserver(instance);
            }
            instance.settingsFetcher.fetchVoipInfo(instance.registerCode, ctx);
        }
    }

    /**
     * Each call starts a new thread that sleeps 5000 ms and then submits a rating with "false"
     * only if VoipService.incomingCallPending is still false; if the sleep is interrupted, the
     * check runs at once.
     */
    public static void showRateDialogAfterCall(final VoipCallLog vcl) {

        Runnable r = new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                if (Engine.debugLog) {
                    Log.e(logTag, "Thread: " + Thread.currentThread().getName());
                    Log.e(logTag, "Call Is Completed " + (!VoipService.incomingCallPending) + "   " + (TextUtils.isEmpty(vcl.getFromPhone())));
                }
                if (!VoipService.incomingCallPending) {
                    RateDialogActivity.submitRating(vcl, null, "false");
                }
            }
        };

        Thread t = new Thread(r);
        try {
            t.start();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    public static void refreshLogFile(String path) {
        PreferenceStore.init(WelravoApp.getAppContext());
    }

    /**
     * Builds the log from the call fields that handleCallPush just stored. call_at falls back to
     * the current time when none is stored, and a non-numeric stored value makes parseLong throw.
     * Duration is 0, status "sip_error", and displayName carries callState.
     */
    public static void sendFcmCallLog(String callState, String msg) {
        VoipCallLog vcl = new VoipCallLog();

        vcl.setFromPhone(PreferenceStore.getFromPhone());
        vcl.setContactId(PreferenceStore.getToPhone());

        vcl.setMessageGuid(PreferenceStore.getCallId());
        if (PreferenceStore.getCallAt() != null) {
            vcl.setCallAt(Long.parseLong(PreferenceStore.getCallAt()));
        } else {
            vcl.setCallAt(System.currentTimeMillis());
        }
        int duration = 0;

        vcl.setDuration(duration);
        vcl.setPnDelay(PreferenceStore.getPnDelayMillis());


        String status = "sip_error";

        vcl.setStatus(status);
        vcl.setQuality("NotSet-FCM");


        vcl.displayName = callState;

        if (Engine.debugLog)
            Log.e(logTag, "Sending Call Logs for Fcm ");

        showRateDialogAfterCall(vcl);
    }

    public static void onMessageReceived(Map<String, String> data) {

        if (Engine.debugLog) {
            Log.e(logTag, "onMessageReceived : " + data);
        }
        instance.onIncomingCall(data);
    }

    /**
     * call_at must be numeric milliseconds, or parseLong throws before anything is stored. The
     * delay is current time minus call_at; a raw delay of 12345 ms is stored as 1234 after
     * parseDelay.
     */
    private void handleCallPush(Map<String, String> data, long currTime) {
        String callAt = data.get("call_at");
        long callAtTimeLong = Long.parseLong(callAt);
        long pnDelays = currTime - callAtTimeLong;
        if (Engine.debugLog) {
            Log.e(logTag, "PN Delays ------------------------------------------------------>  : " + pnDelays + "  curr:" + currTime + "  " + callAtTimeLong);
        }
        String from_phone = data.get("from_phone");
        String toPhone = data.get("to_phone");
        String userId = data.get("user_id");
        String callId = data.get("call_id");
        String reason = data.get("reason");

        // These must be stored before sendFcmCallLog runs, because it reads them back from
        // PreferenceStore.
        PreferenceStore.setCallAt(callAt);
        PreferenceStore.setFromPhone(from_phone);
        PreferenceStore.setToPhone(toPhone);
        PreferenceStore.setCallId(callId);

        try {
            // If parseDelay throws, pnDelays keeps the raw difference.
            pnDelays = parseDelay(String.valueOf(pnDelays));
        } catch (Exception e) {
            e.printStackTrace();
        }


        PreferenceStore.setPnDelayMillis(pnDelays);
        PreferenceStore.setReason(reason);

        sendFcmCallLog("fcm_state", "abort");
        for (Map.Entry<String, String> entry : data.entrySet()) {

            if (Engine.debugLog)
                Log.e(logTag, "Key : " + entry.getKey() + "  Value : " + entry.getValue());
        }
    }


    /**
     * Keeps only the first four characters of strings five or more long, so "12345" gives 1234 and
     * "987654" gives 9876. Shorter strings such as "9999" give 0, "-12345" gives -123, and a
     * non-digit prefix throws NumberFormatException.
     */
    public static long parseDelay(String pnDelays) {
        long pnDelay = 0L;
        String pnDelayStr = "";
        if (pnDelays.length() >= 5) {
            pnDelayStr = pnDelayStr + pnDelays.charAt(0);
            pnDelayStr = pnDelayStr + pnDelays.charAt(1);
            pnDelayStr = pnDelayStr + pnDelays.charAt(2);
            pnDelayStr = pnDelayStr + pnDelays.charAt(3);
            if (Engine.debugLog)
                Log.e(logTag, "PnDelays------------------------------------------------> " + pnDelayStr);
            pnDelay = Long.parseLong(pnDelayStr);
        }

        return pnDelay;

    }


    public static void stopVoipService() {
        if (Engine.debugLog)
            Log.e(logTag, "  stopVoipService  ");
           Intent i=new Intent(WelravoApp.getAppContext(),VoipService.class);
        WelravoApp.getAppContext().stopService(i);
    }

    /**
     * While VoipService.callAccepted is set, the push is dropped completely. A blocked from_phone
     * returns before any field is stored or the service is started.
     */
    private void onIncomingCall(Map<String, String> data) {

        long currTime = System.currentTimeMillis();


        if (!VoipService.callAccepted) {
            String uuid = data.get("from_phone");
            boolean isBlocked = VoipCallLogMgr.isCallBlocked(uuid);

            if (isBlocked) {

                if (Engine.debugLog)
                    Log.e(logTag, "-------------> Blocked User returning <--------------");
                return;
            }
            // The reach time is recorded before the push is handled and the service is started.
            VoipService.fcmReachTime = currTime;
                     handleCallPush(data, currTime);

            startVoipService();
        }
    }

    public void fetchVoipSettings(Context ctx) {
        logger.setTag(logTag);
        if (Engine.debugLog)
            logger.logInfo("called fetchVoipSettings()");

        // Keeps the latest context on the singleton; the fetcher gets the same ctx directly.
        context = ctx;
        if (settingsFetcher == null) {
            settingsFetcher = new VoipInfoFetcher();
            settingsFetcher.addObserver(this);
        }
        settingsFetcher.fetchVoipInfo(requestSettingsCode, ctx);
    }

    /**
     * Only NumberStatus results are handled, and values other than 21 and 22 fall through with no
     * effect. Both cases do nothing unless the user is still logged in when the result arrives.
     */
    @Override
    public void update(Observable observable, Object data) {

        if (data instanceof NumberStatus) {
            NumberStatus status = (NumberStatus) data;
            switch (status.getValue()) {

                case requestSettingsCode:

                    if (Engine.getInstance().isLoggedIn()) {


                        AppConfig config = Engine.getInstance().getFrontEnd();
                        // Records that VoIP settings were fetched before the service start below.
                        config.setFetchVoipInfo(true);

                        if (Engine.debugLog)
                            Log.e(logTag, "Token : " + FirebaseInstanceId.getInstance().getToken());

                        String fcmToken = config.getFcmToken();

                        if (Engine.debugLog) {
                            Log.e(logTag, "Token by sp : " + fcmToken);
                        }

                        boolean fcmTokenSentToVoip = Engine.getInstance().getFrontEnd().isFcmTokenSentToVoip();

                        // Still subject to the enabled flag and user id checks in
                        // startVoipService.
                        startVoipService();

                    }
                    break;

                case registerCode:
                    if (Engine.getInstance().isLoggedIn()) {
                        boolean fcmTokenSentToVoip = Engine.getInstance().getFrontEnd().isFcmTokenSentToVoip();
                        if (Engine.debugLog) {
                            Log.e(logTag, "REGISTER_VOIP_SERVER : " +
                                    fcmTokenSentToVoip);
                        }
                    }
                    break;
            }
        }

    }
}
