/*
 * Requests VoIP settings from the server and reports the outcome to observers as a NumberStatus
 * tagged with the caller's id. fetchVoipInfo builds the request with VoipSettingsRequests and
 * sends it through CallUtils; the listeners then store the returned server and user fields in
 * PreferenceStore or report an error. Notifications go through ChangeSource, which marks the
 * object changed first, so each one reaches the registered observers.
 */
package com.welravo.reachme.observer;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.reachme.core.CallUtils;
import com.welravo.reachme.core.PreferenceStore;
import com.welravo.reachme.core.ResponseKeys;
import com.welravo.reachme.net.NumberStatus;
import com.welravo.reachme.request.JsonRequest;
import com.welravo.reachme.request.VoipSettingsRequests;

import org.json.JSONObject;

public class VoipInfoFetcher extends ChangeSource {
    private static final String TAG = VoipInfoFetcher.class.getSimpleName();

    /**
     * aId is never sent; it is only echoed back in each NumberStatus. The result arrives later on
     * the listeners, not as a return value.
     */
    public void fetchVoipInfo(final int aId, final Context context){
        final JsonRequest jsonRequest = VoipSettingsRequests.fetchVoipSettings();
        // The request carries secure keys, so its body is not logged.
        if (Engine.debugLog)
            Log.e(TAG, "FetchVoipInfo  Request sent");
        // 1 is the POST request method
        CallUtils.sendRequest(context, 1, AppConfig.getIVServerUrl(), jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response carries the user's password, so its body is not logged.
                if (Engine.debugLog)
                    Log.e(TAG, "Voip info Response received");
                // If the user is no longer logged in, the response is dropped: nothing is stored
                // and no observer is notified.
                if (Engine.getInstance().isLoggedIn()){
                    if (response.has(ResponseKeys.statusKey) && CallUtils.isResponseOk(response)) {
                        // An exception while reading or storing fields is only printed and the
                        // success notification still goes out, so fields stored before the
                        // exception stay stored.
                        try {
                            JSONObject voipInfoResp = CallUtils.getJSONObjectOrNull(response, "voip_info");
                            PreferenceStore.setIp(CallUtils.optString(voipInfoResp, "ip"));
                            PreferenceStore.setIp2(CallUtils.optString(voipInfoResp, "ip2"));
                            PreferenceStore.setPort(CallUtils.optString(voipInfoResp, "port"));

                            JSONObject userInfoResp = CallUtils.getJSONObjectOrNull(response, "user_info");
                            PreferenceStore.setUserId(CallUtils.optString(userInfoResp, "user_id"));
                            PreferenceStore.setUserToken(CallUtils.optString(userInfoResp, "pwd"));
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }
                        // Here the second argument is false and the third a Boolean true; both
                        // error paths pass true and a message.
                        notifyObservers(new NumberStatus(aId, false, Boolean.valueOf(true)));
                    } else {
                        notifyObservers(new NumberStatus(aId, true, CallUtils.getResponseError(response, context)));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (Engine.debugLog)
                    Log.e(TAG, "error fetching voip info : " + error);
                // Only this network-error path clears the front end's fetch flag.
                Engine.getInstance().getFrontEnd().setFetchVoipInfo(false);
                notifyObservers(new NumberStatus(aId, true, CallUtils.getErrorMessage(context, error)));
            }
        });
    }
}
