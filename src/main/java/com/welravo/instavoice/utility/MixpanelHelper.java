/*
 * Lazily creates one shared MixpanelAPI for the application context and caches its People object,
 * so every caller gets the same instances.
 */
package com.welravo.instavoice.utility;

import android.content.Context;

import com.welravo.instavoice.WelravoApp;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class MixpanelHelper {

    private static MixpanelAPI mixpanel = null;
    private static MixpanelAPI.People people = null;

    public static MixpanelAPI getMixpanel() {
        final Context context = WelravoApp.getAppContext();
        if (MixpanelHelper.mixpanel == null) {
            MixpanelHelper.mixpanel = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN");
        }
        return MixpanelHelper.mixpanel;
    }


    public static MixpanelAPI.People getPeople() {
        if (MixpanelHelper.people == null) {
            // getPeople makes sure the MixpanelAPI exists first, so it works even if getMixpanel
            // was never called.
            if (MixpanelHelper.mixpanel == null)
                MixpanelHelper.mixpanel = MixpanelHelper.getMixpanel();

            MixpanelHelper.people = MixpanelHelper.mixpanel.getPeople();
        }
        return MixpanelHelper.people;
    }
}
