/*
 * Reacts to a new Firebase instance token. It stores the token on the front end, then passes it to
 * FCMMessageParser.sendRegistrationToServer and to PushCallHandler.registerCode, in that order.
 */
package com.welravo.instavoice.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.reachme.core.PushCallHandler;

public class FCMInstanceIDService extends FirebaseInstanceIdService {
	@Override
	public void onTokenRefresh() {
		// Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Engine.getInstance().getFrontEnd().setFcmToken(refreshedToken);
		if(Engine.debugLog)
			Engine.getInstance().getLogger().debug("FCMInstanceIDService : onTokenRefresh : " + refreshedToken);
		FCMMessageParser.sendRegistrationToServer(refreshedToken);
		PushCallHandler.registerCode(refreshedToken);
	}
}
