/*
 * Bound service that builds its AccountAuthenticator once in onCreate and returns that
 * authenticator's binder on every bind.
 */
package com.welravo.instavoice.contactsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands AccountAuthenticator (account type com.welravo.sync) to the system's AccountManager.
 */
public class AuthenticatorService extends Service {
    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system runs onCreate before onBind, so authenticator is set by now.
        return authenticator.getIBinder();
    }
}
