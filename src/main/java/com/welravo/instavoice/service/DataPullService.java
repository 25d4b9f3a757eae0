/*
 * Turns a pull request into engine events according to the commandMode extra. Mode 0 acts only
 * after a fetch request has been recorded. It queues a message fetch when the last request is over
 * ten minutes old, always queues event 141, and queues 142 once the stored event timestamp is over
 * seven days old. Mode 1 queues event 12 and mode 3 queues whatever pending sync data is missing.
 * Any other mode, including the default 100, does nothing.
 */
package com.welravo.instavoice.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.mqtt.MqttConfig;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.utility.AppUtils;

import java.util.Calendar;

public class DataPullService extends IntentService {
    public DataPullService() {
        super("DataPullService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent and a missing extra both give mode 100.
        int mode = 100;
        if (intent != null)
            mode = intent.getIntExtra("commandMode", 100);
        Engine engine = Engine.getInstance();
        if (engine == null || !engine.isInitialized()) {
            engine = Engine.getInstance();
            new FileLogger().setTag("DataPullService");
        }
        long lastFetchMsgReqTime = engine.getFrontEnd().getLastFetchMsgReqTime();
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logDebug("DataPullService ::command mode is  " + mode + " lastFetchMsgReqTime " + lastFetchMsgReqTime);
        }
        if (mode == 0) {
            // A zero time means no fetch request has been recorded, so mode 0 queues nothing at
            // all.
            if (lastFetchMsgReqTime != 0) {
                // fetch messages only if the last request is older than ten minutes
                if (System.currentTimeMillis() - lastFetchMsgReqTime > 600000L) {
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().logDebug("DataPullService ::Invoke fetchmsg ");
                    }
                    UiEvent eventData = new UiEvent();
                    eventData.fetchMessages = true;
                    engine.addEngineEvent(1, 5, eventData);
                }
                engine.addEngineEvent(1, 141, null);
                long timestamp = engine.getFrontEnd().getEventTimestamp();
                // Example: an event timestamp set eight days ago plus seven days lies one day in
                // the past, so event 142 is queued. A timestamp from three days ago does not queue
                // it.
                if (addSevenDays(timestamp) < System.currentTimeMillis()) {
                    engine.addEngineEvent(1, 142, null);
                }
            }
        } else if (mode == 1) {
            engine.addEngineEvent(1, 12, null);
        } else if (mode == 3) {
            fetchPendingSyncData();
        }
    }

    /**
     * Adding calendar days keeps the local wall-clock time, so across a daylight-saving change the
     * result differs from timestamp plus 604800000 ms by that shift. With timestamp 0 in a zone
     * without DST the result is 604800000.
     */
    private long addSevenDays(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        cal.add(Calendar.DAY_OF_MONTH, 7);
        return cal.getTimeInMillis();
    }

    /**
     * Each check queues its own event. Group contacts are requested when flagged, and the flag is
     * cleared so this happens once. The invite URL is requested when no SMS invite URL is stored,
     * and MQTT config when none is stored or its host is empty. The upgrade event is always sent.
     */
    private void fetchPendingSyncData() {
        if (Engine.getInstance().getFrontEnd().isFetchGroupData()) {
            UiEvent eventData = new UiEvent();
            eventData.dataType = "group_contacts";
            Engine.getInstance().addEngineEvent(1, 12, eventData);
            Engine.getInstance().getFrontEnd().setFetchGroupData(false);
        }

        if (TextUtils.isEmpty(Engine.getInstance().getFrontEnd().getInviteUrlSms())) {
            UiEvent eventData = new UiEvent();
            eventData.fetchInviteUrl = true;
            Engine.getInstance().addEngineEvent(1, 23, eventData);
        }

        MqttConfig mqttConfig = Engine.getInstance().getFrontEnd().getMqttConfig();
        if (mqttConfig == null || TextUtils.isEmpty(mqttConfig.host)) {
            UiEvent eventData = new UiEvent();
            eventData.fetchMqttConfig = true;
            Engine.getInstance().addEngineEvent(1, 59, eventData);
        }

        AppUtils.sendUpgradeEvent(this);
    }
}
