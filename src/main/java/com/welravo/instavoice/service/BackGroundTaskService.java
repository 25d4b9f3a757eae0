/*
 * Runs a background job chosen by the intent's mode extra, and only for a user marked logged in in
 * the shared preferences. Mode 1 registers the pull alarms; every other mode, including the -1
 * default, does nothing.
 */
package com.welravo.instavoice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.utility.ProfileUtil;

public class BackGroundTaskService extends IntentService {
    public BackGroundTaskService() {
        super("BackGroundTaskService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int mode = -1;
        SharedPreferences settings = getSharedPreferences(AppConfig.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        boolean isLoggedIn = settings.getBoolean("LOGGED_IN", false);
        // A missing flag defaults to false, so nothing runs before login.
        if (isLoggedIn) {
            mode = intent.getIntExtra("mode", -1);
            switch (mode) {
                case 1:
                    ProfileUtil.registerPullAlarms(getApplicationContext());
                    break;
                default:
                    break;
            }
        }
    }
}
