/*
 * Handles a scheduled location-share alarm for one recipient, and only while the network is
 * available. It records the recipient as a pending receiver on the front end. If a location was
 * fetched within the last minute, that cached location is resent at once; otherwise a fresh
 * location update for sharing is started.
 */
package com.welravo.instavoice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.utility.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationAlarm extends IntentService {

    Context context = null;
    public LocationAlarm() {
        super(null);

    }

    private void handleLocationAlarm(Intent intent) {


        // A last fetch time of zero gives a very large difference, so the cached path is not
        // taken.
        long lastLocationFetchTime = Engine.getInstance().getFrontEnd().getLastLocationFetchTime();
        long currentTime = System.currentTimeMillis();
        long diffTimeForLocationFetch = currentTime - lastLocationFetchTime;

        Bundle data = intent.getExtras();
        String receipientStr = data.getString("rec_id");
        String recipType = data.getString("rec_type");
        String locMsgType = data.getString("loc_msg_type");

        if (Engine.debugLog) {
            Engine.getInstance().getLogger().logInfo("Reached Location Alarm for user " + receipientStr + " @ " + AppConfig.getCurrentTimeText());
        }
        int userId = data.getInt("userId");

        long stopTime = data.getLong("stopTime");

        boolean locationShareOnce = data.getBoolean("loc_more_than_once");

        AppConfig.getInstance().getLocationEnabledUserIds();

        // The object is added even if a put throws, and then carries only the keys set before the
        // exception.
        JSONObject pendingReceiverIdObj=new JSONObject();
        try {
            pendingReceiverIdObj.put("recId",receipientStr);
            pendingReceiverIdObj.put("recType",recipType);
            pendingReceiverIdObj.put("locMsgType",locMsgType);
        }catch (JSONException e){

        }

        if(pendingReceiverIdObj!=null) {
            Engine.getInstance().getFrontEnd().addPendingReceiverId(pendingReceiverIdObj);
        }
        // Reuse the cached location if it was fetched within the last minute
        if (diffTimeForLocationFetch > 0 && diffTimeForLocationFetch <= 60 * 1000
                && Engine.getInstance().getFrontEnd().getCachedLocation() != null) {
            if (Engine.debugLog) {
                Engine.getInstance().getLogger().logInfo("sending existing location sent a min before " + AppConfig.getCurrentTimeText());
            }

            // Example: a fetch 45 s ago gives 45000, which is within (0, 60000], so the cache is
            // reused. At 90 s, or with a negative difference after a clock change, a new update
            // starts instead. The new Location is named by the front end's location name and
            // copies only latitude and longitude from the cache.
            Location l = new Location(Engine.getInstance().getFrontEnd().getLocationName());
            l.setLatitude(Engine.getInstance().getFrontEnd().getCachedLocation().getLatitude());
            l.setLongitude(Engine.getInstance().getFrontEnd().getCachedLocation().getLongitude());
            Engine.getInstance().getAppState().sendLocation(l,receipientStr,recipType,locMsgType, null);
            return;
        }

        if (Engine.debugLog) {
            Engine.getInstance().getLogger().logInfo("starting location update " + AppConfig.getCurrentTimeText());
        }
        // Nothing is sent on this path itself; it only starts the location update.
        Engine.getInstance().getFrontEnd().startUpdateForLocationShare();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        context = WelravoApp.getAppContext();
        if (AppUtils.isNetworkAvailable(context)) {
            handleLocationAlarm(intent);
        }
    }
}
