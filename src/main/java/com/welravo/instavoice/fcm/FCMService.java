/*
 * Receives Firebase data messages and passes their key-value map to
 * FCMMessageParser.parseMessages, which decides how each one is handled.
 */
package com.welravo.instavoice.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.contacts.Engine;

import java.util.Map;

public class FCMService extends FirebaseMessagingService {
	@Override
	public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        if(Engine.debugLog)WelravoApp.getAppHelper().debug("FCMService : onMessageReceived : data : " + data);
        FCMMessageParser.parseMessages(data);
    }
}
