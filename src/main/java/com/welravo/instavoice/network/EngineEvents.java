package com.welravo.instavoice.network;

import com.welravo.instavoice.WelravoApp;

/**
 * The network controller the models send their requests through. Being an AppInitializer, it
 * keeps the marker of the pushed event that is being fetched in the app settings.
 */
public class EngineEvents extends AppInitializer {

    private static EngineEvents instance = null;

    /**
     * Created and initialised on the first call.
     */
    public static synchronized EngineEvents getInstance() {
        if (instance == null) {
            instance = new EngineEvents();
            instance.init(WelravoApp.getAppContext());
        }
        return instance;
    }

    /**
     * Stops the controller and drops the reference; the next getInstance builds a new one.
     */
    public static synchronized void clearPending() {
        if (instance != null)
            instance.destroy();
        instance = null;
    }

    /**
     * Drops the queued requests but keeps the controller.
     */
    public static void clearAll() {
        if (instance != null)
            instance.clearEvents();
    }

    /**
     * Marks the pushed event of the given type as being fetched (true) or done (false).
     */
    public void setEventFlag(int eventType, boolean fetching) {
        notifyCachedEvent(eventType, fetching);
    }
}
