/*
 * Handles FCM tokens and data messages. sendRegistrationToServer queues engine request 18 only
 * when a registration token is already held and the new FCM token is not empty. parseMessages
 * sends each data map down one path: a VoIP call goes to PushCallHandler when VoIP is enabled.
 * Otherwise an mqtt_data payload goes to PushHandler.handlePushPayload, or else the events list
 * with its mid goes to PushHandler.subscribeTopics.
 */
package com.welravo.instavoice.fcm;

import android.text.TextUtils;
import android.util.Log;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.utility.PushHandler;
import com.welravo.reachme.core.PushCallHandler;

import java.util.Map;

public class FCMMessageParser{

	private static String mqttDataKey = "mqtt_data";
    private static String eventsKey = "events",  midKey = "mid", cmdKey = "cmd";
	public static void sendRegistrationToServer(String token) {
		
		try{
			Engine engine = Engine.getInstance();
			if ((engine == null) || (!engine.isInitialized())) {
				if(Engine.debugLog)Engine.getInstance().getLogger().info("Initialising engine");
				engine = Engine.getInstance();
			}
			// Nothing is queued before a registration token exists, nor for a null or empty FCM
			// token; in those cases the method just returns.
			boolean invalidRegToken = engine.getFrontEnd().getRegistrationToken() == null;
			if (!invalidRegToken && !TextUtils.isEmpty(token)) {
				if(Engine.debugLog)Engine.getInstance().getLogger().debug("sendRegistrationToServer : FCM registration id : " +token);
				engine.addEngineEvent(1, 18, null);
			} 
		}catch(Exception e){
			// Any exception is logged and swallowed, so the caller carries on.
			Engine.getInstance().getLogger().error("FCMIntentService sendRegistrationToServer : Exception is : " + e);
		}
		
	}
	
	public static void parseMessages(Map<String, String> data){
		FileLogger logger = new FileLogger("InstaVoice");
		int voipEnabled;
		voipEnabled = Engine.getInstance().getFrontEnd().getVoipEnabled();
		if(Engine.debugLog) logger.info("parseFCMMessages : data : "+ data);
		String events = null;
		String mqttCmd = null;
		Long mid = null;
		try {
			if(Engine.debugLog) logger.info("FCMMgr : parseFCMMessages : voip_call : " + data.containsValue("voip_call"));
			Log.e("FCMMgr", "VoipENable Value : " + voipEnabled);
			// containsValue matches "voip_call" under any key. When VoIP is not enabled (any value
			// other than 1), such a map falls through to the mqtt_data and events checks.
			if (data.containsValue("voip_call") && voipEnabled == 1) {
				if(Engine.debugLog) logger.info("FCMMgr : parseFCMMessages : voip_call : " + data);
				PushCallHandler.onMessageReceived(data);
			}
			else if (data.containsKey(mqttDataKey)){
				mqttCmd = data.get(mqttDataKey);
			}
			else {
				events = data.get(eventsKey);
				if(Engine.debugLog) logger.info("FCMMgr : parseFCMMessages : eventList : "+ events);
				try {
					// mid stays null when the key is absent. A value Long.valueOf cannot parse,
					// such as "abc", falls back to the current time in milliseconds.
					if (data.containsKey(midKey)){
						mid = Long.valueOf(data.get(midKey));
					}
					if(Engine.debugLog) logger.info("FCMMgr : parseFCMMessages : mid : "+ mid);
				}
				catch (Exception e) {
					mid = System.currentTimeMillis();
					e.printStackTrace();
				}
				
			}	
			
			// A map with neither mqtt_data nor events reaches no handler here, and neither does a
			// VoIP call already handled above.
			if((events != null) || (mqttCmd != null)) {
				if (mqttCmd != null) {
					if (Engine.debugLog) logger.info("parseFCMMessages :: mqttCmd :: " + mqttCmd);
					PushHandler.handlePushPayload(mqttCmd,true);
				} else if (events != null) {
					// cmd is read only for the log lines.
					String cmd = data.get(cmdKey);
					if (Engine.debugLog) logger.info("parseFCMMessages :: cmd :: " + cmd);
					if (Engine.debugLog) logger.info("parseFCMMessages :: eventList :: " + events);
					PushHandler.subscribeTopics(events, null, null, mid,true);
				}
            }
		} catch (Exception pe) {
			// Any failure while parsing or dispatching is logged and the message is dropped.
			logger.error("FCMMgr : parseFCMMessages() : Exception is : " + pe);
		} 
	
	}
}
