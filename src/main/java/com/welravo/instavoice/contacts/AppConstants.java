/*
 * String constants for preferences; the preferences name comes from AppConfig.
 */
package com.welravo.instavoice.contacts;

public class AppConstants {

    public static final String WELRAVO_PREF = AppConfig.SHARED_PREFS_NAME;
    public static final String SYNC_DATA_ON_SIGN_IN = "sync_data_on_sign_in";
}
