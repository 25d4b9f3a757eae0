package com.welravo.instavoice.network;

/**
 * Queued network controller held as a singleton, cleared together with the other controllers.
 */
public class RequestQueue extends NetworkController {

    private static RequestQueue instance = null;

    /**
     * Stops the controller and drops the reference.
     */
    public static synchronized void clearQueue() {
        if (instance != null)
            instance.destroy();
        instance = null;
    }

    /**
     * Drops the queued requests but keeps the controller.
     */
    public static void clearAllQueues() {
        if (instance != null)
            instance.clearEvents();
    }
}
