/*
 * Turns push payloads and queued push actions into engine events. handlePushPayload reads the JSON
 * "cmd" field. "pe" goes to subscribeTopics, which adds the queued long and short event values and
 * passes them to NotificationHandler. "ivnew", "ivupd" and "ivtrans" become engine events carrying
 * the raw message. dispatchAction maps an action type to an engine code and posts it with
 * addEngineEvent(1, …), and syncPending replays the two stored queue values through
 * dispatchAction.
 */
package com.welravo.instavoice.utility;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.fcm.FCMMessageParser;
import com.welravo.instavoice.mqtt.NotificationHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class PushHandler {
	/**
	 * Action types taken by dispatchAction; the types 8, 9 and 11 are also handled there, as bare
	 * numbers.
	 */
	public  static final int  ACTION_PUSH_SHORT = 2;
    public  static final int  ACTION_SYNC_WIFI = 3;
    public  static final int  ACTION_CONTACT_SYNC = 4;
    public  static final int  ACTION_PUSH_LONG = 5;
    public  static final int  ACTION_SUBSCRIBE = 6;
    public  static final int  ACTION_MULTILINE = 7;

    // Maps engine event codes to the push action types handled in dispatchAction
    public static HashMap<Integer, Integer> codeMap = new HashMap<Integer, Integer>();
    static {
        // Each key is exactly the code that dispatchAction posts for the value's type; for
        // example, ACTION_PUSH_LONG (5) posts 69, so 69 maps to 5. If either side changes, the
        // other must change with it.
        codeMap.put(5,2);
        codeMap.put(141,3);
        codeMap.put(12,4);
        codeMap.put(69,5);
        codeMap.put(23,6);
        codeMap.put(131,7);
    }


    /**
     * Replays the long queue value before the short one, each parsed as an action type with no
     * message or network id. A value that is not a bare integer throws, and the catch then skips
     * whatever has not run, including the short queue if the long one failed.
     */
    public static void syncPending() {
        try {
            String longQueue = Engine.getInstance().getFrontEnd().getEventLongQueue();
            if (longQueue != null) {
                dispatchAction(Integer.parseInt(longQueue), null, null, false);
            }

            String shortQueue = Engine.getInstance().getFrontEnd().getEventShortQueue();
            if (shortQueue != null) {
                dispatchAction(Integer.parseInt(shortQueue), null,  null, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a push-flagged event and posts it with the engine code for push_type, while unknown
     * types post nothing. Only the short push carries mid, and only the long push carries
     * networkID.
     */
    public static void dispatchAction(int push_type, Long mid, Long networkID, boolean isLongPush) {
        int code = -1;
        UiEvent event = new UiEvent();
        event.isPush = true ;
        event.isLongPush = isLongPush;
        switch (push_type) {

            case PushHandler.ACTION_PUSH_SHORT:
                code = 5;
                event.msgId = mid;
                Engine.getInstance().addEngineEvent(1, code, event);
                break;

            case PushHandler.ACTION_SYNC_WIFI:
                code = 141;
                Engine.getInstance().addEngineEvent(1, code, event);
                break;

            case PushHandler.ACTION_CONTACT_SYNC:
                code = 12;
                Engine.getInstance().addEngineEvent(1, code, event);
                break;

            case PushHandler.ACTION_PUSH_LONG:
                code = 69;
                event.networkId = networkID;
                Engine.getInstance().addEngineEvent(1, code, event);
                break;

            case PushHandler.ACTION_SUBSCRIBE:
                code = 23;
                event.resubscribe = true;
                Engine.getInstance().addEngineEvent(1, code, event);
                break;

            case PushHandler.ACTION_MULTILINE:
                code = 131;
                Engine.getInstance().addEngineEvent(1, code, event);
                break;

            // Deletes the Firebase instance id, stores the token read afterwards, then sends the
            // token from getFcmToken to the server. The send runs even when the delete fails, and
            // deleteInstanceId blocks, so this case must not run on the main thread.
            case 8: {
                AppConfig fe = Engine.getInstance().getFrontEnd();
                try {
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().setTag("PushNotificationHandler");

                        WelravoApp.getAppHelper().debug(" FCM token before delete : " + FirebaseInstanceId.getInstance().getToken());
                    }
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().debug(" FCM token after delete : " + FirebaseInstanceId.getInstance().getToken());
                    }
                    fe.setFcmRegistrationId(FirebaseInstanceId.getInstance().getToken());
                } catch (IOException e) {
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().error("Error in deleting FirebaseInstanceId " + FirebaseInstanceId.getInstance().getToken());
                    }
                }
                FCMMessageParser.sendRegistrationToServer(Engine.getInstance().getFrontEnd().getFcmToken());
                break;
            }
            case 9:
                // Posts a null event, so none of the push flags set above reach the engine.
                code = 17;
                Engine.getInstance().addEngineEvent(1, code, null);
                break;
            case 11:
                // Uses a fresh event instead of the one built above, so only forceRetry is set and
                // the push flags are not.
                UiEvent uiEvent = new UiEvent();
                uiEvent.forceRetry = true;
                code = 59;
                Engine.getInstance().addEngineEvent(1, code, uiEvent);
                break;
        }
    }



    /**
     * Hands the whole raw payload to the engine as event 148, tagged with the action
     * "update_msgid".
     */
    public static void sendMsgIdUpdate(String payload) {
        UiEvent uiEvent = new UiEvent();
        uiEvent.payload = payload;
        uiEvent.action = "update_msgid";
        int code = 148;
        Engine.getInstance().addEngineEvent(1, code, uiEvent);
    }

    /**
     * Adds the queued long and short values to the events from the push, so that anything still
     * queued is handled along with them. All exceptions, including one from an empty or null
     * events string, are logged and swallowed.
     */
    public static void subscribeTopics(String events, Long mid, Long networkID, Long timestamp, boolean realPush) {
        try {

            String longPush = Engine.getInstance().getFrontEnd().getEventLongQueue();
            String shortPush =  Engine.getInstance().getFrontEnd().getEventShortQueue();
            HashSet<String> topics = Engine.getInstance().getFrontEnd().parseCommaSet(events);

            if (!TextUtils.isEmpty(longPush)) {
                topics.add(longPush);
            }

            if (!TextUtils.isEmpty(shortPush)) {
                topics.add(shortPush);
            }

            // An empty set falls back to the original events string, which may be null. The join
            // otherwise follows HashSet order, so the incoming event order is not kept.
            NotificationHandler.getInstance().handleEvents(topics.isEmpty() ? events : TextUtils.join(",", topics), null, timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A null message, a missing "cmd" or an unknown command does nothing, while malformed JSON is
     * logged. The pe_or_fcm flag is passed on as realPush.
     */
    public static void handlePushPayload(String message, boolean pe_or_fcm) {
        if (message != null) {
            try {
                JSONObject node = new JSONObject(message);
                if (node.has("cmd")) {
                    String command = node.getString("cmd");
                    if (command.equals("pe")) {
                        String events = null;
                        if (node.has("events")) {
                            events = node.getString("events");
                        }

                        // The payload's "mid" field is read as the timestamp, and it stays 0 when
                        // the field is absent.
                        Long timestamp = 0L;
                        if (node.has("mid")) {
                            timestamp = node.getLong("mid");
                        }
                        subscribeTopics(events, null, null, timestamp, pe_or_fcm);
                    } else if (command.equals("ivnew")) {
                        sendMsgIdUpdate(message);
                    }else if (command.equals("ivupd")) {
                        handleMessageUpdate(message);
                    }else if (command.equals("ivtrans")) {
                        handleTransUpdate(message);
                    }

                }
            } catch (Exception e) {

                if(Engine.debugLog) {
                    Engine.getInstance().getLogger().debug("handlePN :: exception "+e.toString());
                }
                e.printStackTrace();
            }


         }
    }

    /**
     * Posts the raw message as event 149 for the engine to parse.
     */
    private static void handleMessageUpdate(String message) {
        UiEvent uiEvent = new UiEvent();
        uiEvent.payload = message;
        Engine.getInstance().addEngineEvent(1, 149, uiEvent);
    }

    /**
     * Posts the raw message as event 167, logging it first when debug logging is on.
     */
    private static void handleTransUpdate(String message) {
        if(Engine.debugLog){
            WelravoApp.getAppHelper().info(" handleTransMessageUpdate() : " + message);
        }

        UiEvent uiEvent = new UiEvent();
        uiEvent.payload = message;
        Engine.getInstance().addEngineEvent(1,  167, uiEvent);
    }
}
