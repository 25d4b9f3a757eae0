/*
 * Hosts one SyncAdapter shared by every instance of the service. It is created under a lock in
 * onCreate, and its binder is handed to the system in onBind. When SyncFlags.syncDisabled is true,
 * both creation and binding are blocked.
 */
package com.welravo.instavoice.contactsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {
    /**
     * The lock keeps concurrent onCreate calls from building two adapters.
     */
    private static final Object syncLock = new Object();
    private static SyncAdapter syncAdapter = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a null binder when sync is disabled.
        return !SyncFlags.syncDisabled ? syncAdapter.getSyncAdapterBinder() : null;
    }

    @Override
    public void onCreate() {
        synchronized (syncLock) {
            if (syncAdapter == null && !SyncFlags.syncDisabled) {
                // The application context is passed so the static adapter does not hold a
                // reference to this service instance.
                syncAdapter = new SyncAdapter(getApplicationContext(),
                        true);
            }
        }
    }
}
