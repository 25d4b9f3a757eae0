/*
 * Runs contact syncs for the "com.welravo.sync" account. onPerformSync first reads the stored
 * marker, and a marker of 0 triggers creation of the account's settings row. It then requests an
 * auth token through the authenticator. Finally it loads the pending JSON from the "welravo.db"
 * prefs and passes the parsed contacts to ContactManager.addContacts, which writes them and clears
 * the JSON. Account manager and IO failures are logged and counted in SyncResult.
 */
package com.welravo.instavoice.contactsync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.welravo.instavoice.contacts.AppConfig;

/**
 * Runs contact syncs for the "com.welravo.sync" account. It reads the pending JSON from shared
 * prefs and hands the parsed contacts to ContactManager.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private final AccountManager accountManager;
    private final Context context;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
        accountManager = AccountManager.get(context);
    }

    /**
     * The marker lives in the account's user data. A missing or empty value gives 0, while a
     * non-numeric value throws NumberFormatException, which none of onPerformSync's catch blocks
     * handle.
     */
    private long readSyncMarker(Account account) {
        String markerString = accountManager.getUserData(account,
                "com.example.com.test.sync.marker");
        return !TextUtils.isEmpty(markerString) ? Long.parseLong(markerString)
                : 0;
    }

    /**
     * Returns null when the prefs key is absent. An empty stored string yields an empty list.
     */
    private List<RawContact> loadPendingContacts() {
        List<RawContact> pendingContacts = null;

        SharedPreferences sp = this.context.getSharedPreferences("welravo.db", Context.MODE_PRIVATE);
        String jsonResponse = null;
        if (sp.contains(AppConfig.contactsJsonKey)) {
            jsonResponse = sp.getString(AppConfig.contactsJsonKey, null);
        }
        if (jsonResponse != null) {
            pendingContacts = parseContacts(jsonResponse);
        }
        return pendingContacts;
    }

    /**
     * Returns an empty list for an empty string or JSON without "iv_contact_ids". Entries that
     * fromJson rejects are skipped. On malformed JSON the stack trace is printed and the contacts
     * parsed so far are returned.
     */
    ArrayList<RawContact> parseContacts(String jsonStr) {
        ArrayList<RawContact> rawContactList = new ArrayList<RawContact>();
        JSONArray ivList = new JSONArray();
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);

                if (json.has("iv_contact_ids")) {
                    ivList = json.getJSONArray("iv_contact_ids");
                }

                for (int i = 0; i < ivList.length(); i++) {
                    JSONObject item = ivList.getJSONObject(i);
                    RawContact contact = RawContact.fromJson(item);
                    if (contact != null) {
                        rawContactList.add(contact);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rawContactList;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        Log.i("SyncAdapter", "PERFORMSYNC");
        long maxServerSyncId = 0;
        try {
            long marker = readSyncMarker(account);
            // A marker of 0 is taken as a first sync, so ungrouped contacts are made visible for
            // this account.
            if (marker == 0) {
                ContactManager.createAccountSettings(getContext(), account, true);
            }

            JSONArray serverContactsToDelete = new JSONArray();

            // This runs the authenticator's getAuthToken. Its exceptions jump to the catch blocks
            // below, so no contacts are loaded in that case.
            accountManager.blockingGetAuthToken(account,
                    "com.welravo.sync", true);

            List<RawContact> rawContactList = loadPendingContacts();
            if ((rawContactList != null) && (rawContactList.size() > 0)) {
                // maxServerSyncId (always 0) is passed as lastSyncMarker, and the stored marker is
                // the starting value that addContacts may raise.
                ContactManager.addContacts(context, account.name,
                        rawContactList, maxServerSyncId, marker);
            }
        } catch (final AuthenticatorException e) {
            Log.e("SyncAdapter", "AuthenticatorException", e);
            // Authenticator failures are counted under numParseExceptions.
            syncResult.stats.numParseExceptions++;
        } catch (final OperationCanceledException e) {
            // A cancelled token request is logged but not counted in the stats.
            Log.e("SyncAdapter", "OperationCanceledExcetpion", e);
        } catch (final IOException e) {
            Log.e("SyncAdapter", "IOException", e);
            syncResult.stats.numIoExceptions++;
        } catch (final ParseException e) {
            Log.e("SyncAdapter", "ParseException", e);
            syncResult.stats.numParseExceptions++;
        }
    }


}
