package com.welravo.reachme.voip;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.reachme.core.CallUtils;
import com.welravo.reachme.service.VoipService;

import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;

/**
 * Owns the single Linphone core of the app. VoipService creates it with init and drops it with
 * destroy; between the two the core is driven by a 20 ms iterate timer. The core writes its log
 * to linphone1.log in the files directory, which LogUploadTask uploads after a call.
 */
public class VoipManager {

    private static final String logTag = VoipManager.class.getSimpleName();

    /**
     * True while the default proxy config is registered with the SIP server.
     */
    public static boolean registered = false;

    private static VoipManager instance;

    private final Context context;
    private LinphoneCore core;
    private Timer iterateTimer;
    private boolean dozeMode = false;
    private final CallController callController = new CallController();

    private final LinphoneCoreListenerBase registrationListener = new LinphoneCoreListenerBase() {
        @Override
        public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg,
                                      LinphoneCore.RegistrationState state, String message) {
            registered = (state == LinphoneCore.RegistrationState.RegistrationOk);
            if (Engine.debugLog)
                Log.e(logTag, "registrationState : " + state + "  " + message);
        }
    };

    private VoipManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the core once; later calls keep the existing one.
     */
    public static synchronized void init(Context context) {
        if (instance != null)
            return;
        instance = new VoipManager(context.getApplicationContext());
        instance.startCore();
        if (instance.core == null)
            instance = null;
    }

    private void startCore() {
        LinphoneCoreFactory factory = LinphoneCoreFactory.instance();
        factory.setLogCollectionPath(context.getFilesDir().getAbsolutePath());
        factory.enableLogCollection(true);
        try {
            core = factory.createLinphoneCore(registrationListener, context);
        } catch (LinphoneCoreException e) {
            Log.e(logTag, "Could not create the Linphone core");
            e.printStackTrace();
            return;
        }
        iterateTimer = new Timer("Linphone scheduler");
        iterateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                LinphoneCore lc = core;
                if (lc != null) {
                    synchronized (lc) {
                        if (core == lc)
                            lc.iterate();
                    }
                }
            }
        }, 0, 20);
        applyDozeMode();
    }

    public static synchronized void destroy() {
        if (instance == null)
            return;
        if (instance.iterateTimer != null)
            instance.iterateTimer.cancel();
        LinphoneCore lc = instance.core;
        instance.core = null;
        if (lc != null) {
            synchronized (lc) {
                lc.destroy();
            }
        }
        registered = false;
        instance = null;
    }

    public static boolean isInitialized() {
        return instance != null && instance.core != null;
    }

    public static VoipManager getInstance() {
        return instance;
    }

    /**
     * Throws when the core has not been created by init.
     */
    public static LinphoneCore getCore() {
        LinphoneCore lc = getCoreOrNull();
        if (lc == null)
            throw new IllegalStateException("VoipManager is not initialised");
        return lc;
    }

    public static LinphoneCore getCurrentCore() {
        return getCore();
    }

    public static LinphoneCore getCoreOrNull() {
        VoipManager manager = instance;
        return manager == null ? null : manager.core;
    }

    public static LinphoneCore getCoreIfAvailable() {
        return getCoreOrNull();
    }

    public static CallController getCallController() {
        return instance.callController;
    }

    public void setDozeMode(boolean dozeMode) {
        this.dozeMode = dozeMode;
    }

    /**
     * Re-applies the reachability for the current network, so a doze change takes effect at once.
     */
    public void applyDozeMode() {
        onNetworkChanged((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE), false);
    }

    /**
     * The network counts as reachable only when it is connected and the device is not dozing.
     */
    public void onNetworkChanged(ConnectivityManager connectivityManager, Boolean noConnection) {
        LinphoneCore lc = core;
        if (lc == null)
            return;
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        boolean connected = !Boolean.TRUE.equals(noConnection) && info != null && info.isConnected();
        if (Engine.debugLog)
            Log.e(logTag, "onNetworkChanged connected : " + connected + "  doze : " + dozeMode);
        lc.setNetworkReachable(connected && !dozeMode);
    }

    /**
     * Answers calls and keeps VoipService in the foreground while one rings.
     */
    public static class CallController {

        public boolean acceptCall(LinphoneCall call, LinphoneCallParams params) {
            if (call == null)
                return false;
            try {
                getCore().acceptCallWithParams(call, params);
                return true;
            } catch (LinphoneCoreException e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * true shows the incoming-call notification and makes the service a foreground service;
         * false leaves the foreground state.
         */
        public void setForeground(boolean foreground) {
            VoipService service = VoipService.getInstance();
            if (service == null)
                return;
            if (foreground)
                CallUtils.showIncomingCallNotification(VoipService.callFrom, VoipService.callTo, 0, service, service);
            else
                service.stopForeground(true);
        }
    }
}
