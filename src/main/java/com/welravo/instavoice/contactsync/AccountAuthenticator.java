/*
 * Handles account manager requests for the "com.welravo.sync" account type. Adding an account does
 * not create one here: the reply carries an intent that opens SplashScreenActivity and passes
 * along the caller's response object. Token requests are checked against the sync token type, then
 * answered from the password stored for the account. confirmCredentials, getAuthTokenLabel and
 * updateCredentials return null, and editProperties throws.
 */
package com.welravo.instavoice.contactsync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welravo.instavoice.SplashScreenActivity;

/**
 * Authenticator for the "com.welravo.sync" account type; only addAccount, getAuthToken and
 * hasFeatures return a real reply.
 */
class AccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Kept for two uses: building the SplashScreenActivity intent and fetching the AccountManager
     * in getAuthToken.
     */
    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse accountAuthenticatorResponse,
                             String s, String s2, String[] strings, Bundle bundle) {
        Log.v("Authenticator", "addAccount()");
        // A reply holding KEY_INTENT makes the account manager launch that activity. The response
        // object travels as the "accountAuthenticatorResponse" extra so the activity can report
        // the outcome later.
        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.putExtra("accountAuthenticatorResponse",
                accountAuthenticatorResponse);

        Bundle reply = new Bundle();
        reply.putParcelable(AccountManager.KEY_INTENT, intent);
        return reply;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse,
                                     Account account, Bundle bundle) {
        Log.v("Authenticator", "confirmCredentials()");
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse accountAuthenticatorResponse, String s) {
        Log.v("Authenticator", "editProperties()");
        // Callers get an UnsupportedOperationException instead of a bundle.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse accountAuthenticatorResponse,
                               Account account, String s, Bundle bundle) {
        Bundle result;
        Log.v("Authenticator", "getAuthToken()");
        // Only the "com.welravo.sync" token type is served; any other type gets an error bundle,
        // not a token.
        if (!s.equals("com.welravo.sync")) {
            result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
            return result;
        }
        // A stored password is the only test here. When one exists, the reply names the account
        // and type but holds no KEY_AUTHTOKEN entry.
        AccountManager am = AccountManager.get(context);
        String password = am.getPassword(account);
        if (password != null) {
            result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.welravo.sync");
            return result;
        }
        // With no password stored, the caller's options bundle comes back unchanged.
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String s) {
        Log.v("Authenticator", "getAuthTokenLabel()");
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account,
                              String[] strings) {
        Log.v("Authenticator", "hasFeatures()");
        Bundle result = new Bundle();
        // Every account is reported as lacking the requested features, whatever the strings array
        // holds.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse,
                                    Account account, String s, Bundle bundle) {
        Log.v("Authenticator", "updateCredentials()");
        return null;
    }
}
