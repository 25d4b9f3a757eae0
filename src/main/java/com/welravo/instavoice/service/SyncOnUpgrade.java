/*
 * Started service that either passes a contact-sync flag from the intent to ContactManager or,
 * when the stored contact-sync preference is true, uploads contacts. The upload needs an engine
 * with a notification manager plus a stored exchange id and password. It first sets up an
 * InstaVoice account when none exists. Exceptions during a start command are printed, and the
 * default start result is returned.
 */
package com.welravo.instavoice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.contactsync.ContactManager;
import com.welravo.instavoice.utility.AppUtils;

public class SyncOnUpgrade extends Service {
    private FileLogger logger;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // returns false when the engine could not be obtained
    private boolean performSync(){
        // The engine is fetched a second time, and only a failed second fetch counts as failure. A
        // new logger is created to report it.
        Engine engine=Engine.getInstance();
        if(engine ==null ||engine.getNotificationManager()==null){
            logger = new FileLogger();
            engine = Engine.getInstance();
            if (engine == null || engine.getNotificationManager() == null) {
                if (Engine.debugLog) {
                    logger.logError("init() : engine initialization fail initialization response code is : -100");
                }
                return false;
            } else {
                if (Engine.debugLog) {
                    logger
                            .logInfo("init() : engine initialized successfully");
                }
            }
        }
        String exchangeId = engine.getNotificationManager().getExchangeId();
        String password = engine.getFrontEnd().getPassword();
        // Missing credentials return true. There is nothing to sync, and the caller treats this as
        // done without asking for a restart.
        if (TextUtils.isEmpty(exchangeId) || TextUtils.isEmpty(password)) {
            return true;
        }
        // checkAccountsPermission is called only when no InstaVoice account exists yet.
        if (!AppUtils.hasInstaVoiceAccount("InstaVoice", getApplicationContext())) {
            AppUtils.checkAccountsPermission("InstaVoice", password, getApplicationContext());
        }
        final ContactManager contactManager = new ContactManager();
        contactManager.uploadContacts(getApplicationContext());
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // An explicit contact_sync extra takes priority over the stored preference.
            if (intent != null && intent.hasExtra("contact_sync")) {
                String receivedFlag = intent.getStringExtra("contact_sync");
                new ContactManager().storeAndRequestSync(receivedFlag, getApplicationContext());
            } else {
                SharedPreferences sp = getSharedPreferences(
                        AppConfig.SHARED_PREFS_NAME,
                        Context.MODE_PRIVATE);
                if (sp != null) {
                    boolean contsync = false;
                    // The contains check and the false default both leave contsync false when the
                    // key is missing.
                    if(sp.contains(AppConfig.CONTACT_SYNC_KEY)){
                        contsync = sp.getBoolean(AppConfig.CONTACT_SYNC_KEY, false);
                    }
                    if (contsync) {
                        if (!performSync()) {
                            // START_STICKY_COMPATIBILITY asks the system to recreate the service
                            // after it is killed. It is returned only when the engine was
                            // unavailable.
                            return START_STICKY_COMPATIBILITY;
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
