/*
 * Routes network responses to the engine front end's long event queue and keeps the last instance
 * whose init ran, so the static shutdown() and pause() can reach it.
 */
package com.welravo.instavoice.network;

import android.content.Context;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.contacts.Engine;

public class AppInitializer extends NetworkController {
    private static AppInitializer instance = null;

    @Override
    public void onResponse(String response) {
        Engine.getInstance().getFrontEnd().setEventLongQueue(response);
    }

    @Override
    public boolean init(Context mComponent) {
        // Set before the check, so a repeated init still makes this object the one that shutdown()
        // and pause() act on.
        instance = this;
        boolean isOk = true;
        if (initialized == isOk) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug("init() : already initialized");
            return initialized;
        } else
            return initialized = super.init(mComponent);
    }

    public static void shutdown() {
        if (null != instance)
            instance.release();
        instance = null;
    }

    public static void pause() {
        if (null != instance)
            instance.onPause();
    }
}
