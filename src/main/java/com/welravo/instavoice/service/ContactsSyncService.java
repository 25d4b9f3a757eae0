/*
 * Watches the device contacts provider and asks the engine for a contact sync when contacts
 * change. onStartCommand checks contacts-read permission and registers one ContentObserver on the
 * contacts URI, including descendant URIs, and onDestroy unregisters it. Change callbacks are
 * throttled through timestamps kept in AppUtils. A sync event is queued only when the engine is
 * initialized, sync is enabled, the user is logged in and data is not being cleared; otherwise a
 * flag is set on the engine instead.
 */
package com.welravo.instavoice.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.PermissionUtils;

@SuppressLint("NewApi")
public class ContactsSyncService extends Service {


    final Context context = this;
    private final String tag = "ContactsSyncService";
    /**
     * Fetched from Engine.getInstance() in onCreate and again on each change that passes the
     * throttling.
     */
    private Engine engine = null;
    /**
     * Created once and kept, so repeated start commands never register a second observer.
     */
    private ContentObserver contentObserver;

    private void setUpContentObserver() {
        FileLogger logger = WelravoApp.getAppHelper();
        logger.setTag(tag);
        try {
            if (Engine.debugLog)
                logger.logInfo("setUpContentObserver() : Entry");
            if (contentObserver == null) {
                // The Handler binds to the looper of the calling thread. Called from
                // onStartCommand, that is the main thread, so onChange runs there.
                contentObserver = new ContentObserver(new Handler()) {

                    @Override
                    public boolean deliverSelfNotifications() {
                        // Also receives changes that this app makes to contacts itself.
                        return true;
                    }

                    @Override
                    public void onChange(boolean selfChange) {
                        // Some platform versions call only the one-argument form, so it forwards
                        // to the two-argument form, where the logic lives.
                        this.onChange(selfChange, null);
                    }

                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        FileLogger logger = WelravoApp.getAppHelper();
                        logger.setTag(tag);
                        if (Engine.debugLog)
                            logger.logInfo("ContentObserver : onChange(selfChange, uri) method called");
                        long currentTime = System.currentTimeMillis();
                        long timeDiff = currentTime - AppUtils.lastTimestamp;
                        // lastTimestamp is updated before the check, so each change is measured
                        // from the previous change, not from the last accepted one. Example: with
                        // changes at 0 s, 6 s, 14 s and 30 s, the 6 s one is 6000 ms after the
                        // previous one and is skipped. The 14 s one is 8000 ms after the 6 s one
                        // and is also skipped. The 30 s one is 16000 ms later and goes on to the
                        // next check.
                        AppUtils.lastTimestamp = currentTime;
                        if (timeDiff < 10000) {
                            if (Engine.debugLog)
                                logger.logInfo("setUpContentObserver() : contact sync return from 10 sec loop.");
                            return;
                        }
                        // A second window: no sync is queued within 30 seconds of
                        // AppUtils.lastDuration, which is set outside this class. A value of zero
                        // turns this check off.
                        if (AppUtils.lastDuration != 0) {
                            if (Long.valueOf(System.currentTimeMillis()) - (AppUtils.lastDuration) < 30000) {
                                if (Engine.debugLog)
                                    logger.logInfo("setUpContentObserver() : contact sync return from 30 sec loop.");
                                return;
                            }
                        }

                        engine = Engine.getInstance();
                        if (Engine.debugLog)
                            logger.logInfo("setUpContentObserver() : contact sync required.");

                        if (engine == null) {
                            if (Engine.debugLog)
                                logger.logError("setUpContentObserver() : engine is null");
                            return;
                        }

                        if (!engine.isInitialized()) {
                            if (Engine.debugLog)
                                logger.logError("setUpContentObserver() : engine not initalized");
                            return;
                        }

                        if (Engine.debugLog) {
                            logger.logInfo("setUpContentObserver() : isSyncPermitted : " + Engine.getInstance().getFrontEnd().getContactSyncPermissionFlag());
                            logger.logInfo("setUpContentObserver() : contactSyncFlag : " + Engine.getInstance().getFrontEnd().getContactSyncFlag());
                        }
                        // All three conditions must hold to queue event (1, 53). Otherwise
                        // initFlagL is set on the engine.
                        if (Engine.getInstance().getFrontEnd().getContactSyncFlag() && Engine.getInstance().getFrontEnd().isLoggedIn() && !engine.clearingData) {
                            if (Engine.debugLog)
                                logger.logDebug("setUpContentObserver() : UPDATETELEPHONEYCONTACT event addded to engine");
                            engine.addEngineEvent(1, 53, null);
                        } else
                            engine.initFlagL = true;

                    }
                };
                // notifyForDescendants is true, so changes to any contact row under CONTENT_URI
                // are reported.
                getContentResolver().registerContentObserver(
                        ContactsContract.Contacts.CONTENT_URI, true, contentObserver);
            }
        } catch (Exception e) {
            e.printStackTrace();
            WelravoApp.getAppHelper().logException(tag + " : setUpContentObserver() : "
                    + "Exception is : " + e);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        engine = Engine.getInstance();
    }

    @Override
    public void onDestroy() {
        if (Engine.debugLog) {
            FileLogger logger = WelravoApp.getAppHelper();
            logger.setTag(tag);
            logger.logError("ContactsSyncService : onDestroy()");
        }
        // The observer is only non-null if registration was reached, so this unregisters exactly
        // what was registered.
        if (contentObserver != null)
            getContentResolver().unregisterContentObserver(contentObserver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without contacts-read permission the service logs it, stops itself and returns
        // START_NOT_STICKY, so the system does not restart it.
        if (PermissionUtils.hasPermissions(WelravoApp.getAppContext(),
                new String[]{Manifest.permission.READ_CONTACTS})) {
            setUpContentObserver();
            return super.onStartCommand(intent, flags, startId);
        }
        AppUtils.logRequiredPermissions(new String[]{Manifest.permission.READ_CONTACTS});
        stopSelf();
        return START_NOT_STICKY;
    }
}
