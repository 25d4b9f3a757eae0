/*
 * Builds the fetch_voip_settings command, reading the user id, client version and both secure keys
 * from the Engine front end at call time, so each call carries the current values alongside fixed
 * OS and API fields.
 */
package com.welravo.reachme.request;

import android.os.Build;

import com.welravo.instavoice.contacts.Engine;

public class VoipSettingsRequests {

    public static JsonRequest fetchVoipSettings(){
        long userid = Engine.getInstance().getFrontEnd().getIvUserId();
        JsonRequest req = new CommandRequest("fetch_voip_settings");
        // Boxed to Long so JSONObject stores the id as a number.
        req.putParam("iv_user_id", Long.valueOf(userid));
        req.putParam("client_os", "a");
        req.putParam("client_os_ver", Build.VERSION.RELEASE);
        req.putParam("client_app_ver", Engine.getInstance().getFrontEnd().getClientIvVersion());
        req.putParam("user_secure_key", Engine.getInstance().getFrontEnd().getUserSecureKey());
        req.putParam("app_secure_key", Engine.getInstance().getFrontEnd().getAppSecureKey());
        req.putParam("api_ver", "2");
        return req;
    }
}
