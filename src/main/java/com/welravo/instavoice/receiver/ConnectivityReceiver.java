/*
 * Reacts to connectivity broadcasts by first telling the VoIP layer about the network change and
 * re-detecting NAT type, then updating shared AppUtils state and queuing Engine events. When the
 * network is gone it clears the enabled flag and queues one event. When the network is back and
 * the user is logged in, it queues a batch of sync events, may request an immediate message fetch,
 * flushes pending push work and starts a URL map download. The logger is created lazily on the
 * first broadcast and kept for later ones.
 */
package com.welravo.instavoice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.service.UrlMapDownloadTask;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.PushHandler;
import com.welravo.reachme.core.CallUtils;
import com.welravo.reachme.voip.VoipManager;

import java.util.Date;
import java.util.HashMap;

public class ConnectivityReceiver extends BroadcastReceiver {

	private final String tag = "ConnectivityReceiver";
	private FileLogger logger = null;

	private Engine engine = null;

	private void handleConnectivityChange(Context context, Intent pIntent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing extra defaults to false, so noConnection is true only when the broadcast
		// explicitly says there is no connectivity.
		Boolean noConnection = pIntent.getBooleanExtra(
				ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		try {
			// VoipManager is notified only once it has been initialized; any exception it throws
			// is printed and does not stop the NAT check below.
			if (VoipManager.isInitialized()) {
				VoipManager.getInstance().onNetworkChanged(connectivityManager,
						noConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		CallUtils.detectNatType(WelravoApp.getAppContext()
				.getApplicationContext());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		handleConnectivityChange(context, intent);
		try {
			if (null == logger) {
				logger = new FileLogger();
				logger.setTag(tag);
			}

			// The timestamp is refreshed on every broadcast and reset to 0 below when no network
			// is available.
			AppUtils.lastDuration = System.currentTimeMillis();

			engine = Engine.getInstance();
			if (engine == null) {
				if (Engine.debugLog) {
					logger.logError("onReceive() : engine object is null");
				}
				return;
			}
			// An uninitialized engine is only logged; processing still continues with it.
			if (!engine.isInitialized()) {
				if (Engine.debugLog) {
					logger.logError("onReceive() : engine not initialized");
				}
			}

			String action = intent.getAction();

			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
					|| action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

				if (!AppUtils.isNetworkAvailable(context)) {

					AppUtils.lastDuration = 0;

					AppUtils.enabled = false;
					engine.addEngineEvent(3, 89, null);
					return;
				} else {
					AppUtils.enabled = true;
				}

				if (engine.getFrontEnd().isLoggedIn()) {
					String date = new Date(System.currentTimeMillis())
							.toString();
					if (Engine.debugLog) {
						logger.logInfo("onReceive() :" + " sync pending contact "
								+ date);
					}
					engine.addEngineEvent(1, 64, null);
					engine.addEngineEvent(1, 51, null);
					engine.addEngineEvent(1, 50, null);
					engine.addEngineEvent(1, 65, null);
					engine.addEngineEvent(1, 136, null);

					// This extra event is queued only when getWithdrawDeleteMsgs returns a
					// non-empty string.
					if (!TextUtils.isEmpty(engine.getFrontEnd().getWithdrawDeleteMsgs())) {
						engine.addEngineEvent(1, 159, null);
					}

					long lastFetchTime = engine.getFrontEnd()
							.getLastFetchMsgReqTime();
					long currentTime = System.currentTimeMillis();

					// fetch again when the last request is older than three hours
					if (lastFetchTime > 0
							&& (currentTime - lastFetchTime > 10800000L)) {
						// A fetch is requested here only when no FCM token is stored, and a
						// lastFetchTime of 0 skips this block entirely.
						if (TextUtils
								.isEmpty(engine.getFrontEnd().getFcmToken())) {
							UiEvent mEvent = new UiEvent();
							mEvent.fetchRequired = true;
							mEvent.fetchImmediate = true;
							engine.addEngineEvent(1, 5, mEvent);
						}
					}

					PushHandler.syncPending();
					UrlMapDownloadTask mUrlTask = new UrlMapDownloadTask(1,
							context);
					mUrlTask.execute(new HashMap<String, String>());
				} else
					// user is not logged in.
					if (Engine.debugLog) {
						logger.logInfo("onReceive() :" + " user is not logged in ");
					}

			}
		} catch (Exception e) {
			if (Engine.debugLog) {
				logger.logError("Exception in onReceive() : " + e.toString());
			}
			e.printStackTrace();
			return;
		}
	}
}
