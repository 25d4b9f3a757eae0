/*
 * Stands in for the groups model with no group behaviour: it sends no requests and stores nothing.
 * dispatchRequest returns false for every event. onNetworkResponse returns true for every reply
 * and only logs codes outside 0 to 169 or a null response.
 */
package com.welravo.instavoice.contacts;

import android.content.Context;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.network.UiEvent;

public class NoOpGroupsModel extends NetworkModel {

    private static NoOpGroupsModel instance = null;

    /**
     * Releases the current instance if one is set and clears the field.
     */
    public static void releaseInstance() {
        if(null != instance)
            instance.release();
        instance = null;
    }

    @Override
    public boolean onNetworkResponse(int eventId,  NetworkResponse response) {
        if(!((eventId >= 0 && eventId <= 169) && response != null)){
            if(Engine.debugLog) {
                WelravoApp.getAppHelper().logError("callback() : incorret input param");
            }
        }
        return true;
    }

    @Override
    public boolean initialize(Context pContext) {
        return super.initialize(pContext);
    }

    @Override
    public boolean dispatchRequest(int eventId, UiEvent uiEvent) {
        return false;
    }
}
