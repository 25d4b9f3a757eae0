/*
 * Turns one incoming push intent into a NotificationRespData and queues it on the Engine.
 * IntentService runs onHandleIntent on its worker thread, one intent at a time, so parsing stays
 * off the main thread.
 */
package com.welravo.instavoice.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.welravo.instavoice.beans.NotificationRespData;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.reqbean.NotificatonResp;

import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Started by GCMReceiver (R.string.gcm_service_class names this class) with each legacy GCM
 * message, and hands it to the Engine as event 93 for handleNotificationResp. A message carries
 * "notification_id", "msg_details", "extra" and the notification fields as JSON in "data".
 */
public class GCMIntentService extends IntentService {

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, or any action other than the GCM receive action, is ignored.
        if (intent == null || !"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
            return;
        NotificationRespData respData = new NotificationRespData();
        try {
            // Integer.parseInt throws NumberFormatException on a missing extra as well as on
            // non-numeric text, so a message without a usable id is dropped, and it is logged only
            // when debug logging is on.
            respData.setNotificationId(Integer.parseInt(intent.getStringExtra("notification_id")));
        } catch (NumberFormatException e) {
            if (Engine.debugLog)
                Engine.getInstance().getLogger().logError("GCMIntentService : onMessage() : no notification id");
            return;
        }
        respData.setMsgDetails(intent.getStringExtra("msg_details"));
        respData.setExtra(intent.getStringExtra("extra"));
        String data = intent.getStringExtra("data");
        // The data field is optional; when it is absent, empty or fails to parse, the event is
        // still posted with the notification response left unset.
        if (!TextUtils.isEmpty(data)) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON properties are skipped, so extra fields in the pushed data do not
                // fail the parse.
                mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                respData.setNotificationResp(mapper.readValue(data, NotificatonResp.class));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        UiEvent uiEvent = new UiEvent();
        uiEvent.payload = respData;
        Engine.getInstance().addEngineEvent(1, 93, uiEvent);
    }
}
