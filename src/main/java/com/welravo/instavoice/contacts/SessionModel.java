package com.welravo.instavoice.contacts;

/**
 * The signed-in user's session, held as a singleton until the engine shuts down.
 */
public class SessionModel {

    private static SessionModel instance = null;

    public static class Profile {
        public int accountType;
    }

    public Profile profile = new Profile();

    public static synchronized SessionModel getInstance() {
        if (instance == null)
            instance = new SessionModel();
        return instance;
    }

    public static synchronized void releaseInstance() {
        instance = null;
    }
}
