/*
 * Moves InstaVoice contacts from shared prefs into the contacts provider for the
 * "com.welravo.sync" account. uploadContacts turns the contact table into JSON, and
 * storeAndRequestSync saves it under AppConfig.contactsJsonKey before asking for an expedited
 * sync. The sync adapter later parses that JSON and calls addContacts. addContacts skips contacts
 * already present and matches each remaining one to a device contact by phone number. For each
 * match it queues a new raw contact tied to that contact through ContactRowBuilder, flushing the
 * batch between contacts and clearing the stored JSON at the end.
 */
package com.welravo.instavoice.contactsync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.utility.ContactTableHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes pending InstaVoice contacts into the contacts provider under the "com.welravo.sync"
 * account and queues syncs for that account.
 */
public class ContactManager {

    /**
     * Static and synchronized, so two callers never interleave their batches or their prefs
     * writes. The return value is updatedSyncMarker raised to the largest contact timestamp. For
     * example, a starting marker of 100 and timestamps 90 and 150 give 150.
     */
    public static synchronized long addContacts(Context context,
                                                String accountName, List<RawContact> contacts, long lastSyncMarker, long updatedSyncMarker) {
        ContentResolver resolver = context.getContentResolver();

        BatchOperation batchOperation = new BatchOperation(context, resolver);

        Iterator<RawContact> iterator = contacts.iterator();
        while (iterator.hasNext()) {

            RawContact rawContact = iterator.next();
            if (rawContact.getTimestamp() > updatedSyncMarker) {
                updatedSyncMarker = rawContact.getTimestamp();
            }

            long rawContactId = 0;
            // A positive contact type is taken as an existing raw contact id. Otherwise the
            // display name is looked up among this account's raw contacts. Either way, any
            // non-zero id means the contact is skipped.
            if (rawContact.getContactType() > 0) {
                rawContactId = rawContact.getContactType();
            } else {
                rawContact.getUserId();
                rawContactId = findRawContactIdByName(resolver, rawContact.getDisplayName());
            }

            if (rawContactId != 0) {
                Log.i("ContactManager", "The contact alreday exists");
            } else {
                // Favorites are never added. Neither is a contact whose phone number matches no
                // device contact, because findContactByPhone then returns null.
                Log.d("ContactManager", "In addContact");
                // Add new contact
                if (!rawContact.getFavorite()) {

                    String[] resolvedPhoneNumAndContactId = ContactManager
                            .findContactByPhone(resolver, rawContact.getPhoneNumber());

                    if (resolvedPhoneNumAndContactId != null) {
                        Cursor cursor = null;
                        String profileIdWithSystemPhbEntry = "" + rawContact.getUserId();
                        String profileNumberSelector = resolvedPhoneNumAndContactId[0];

                        // This looks for a profile data row whose DATA1 is the user id and whose
                        // DATA3 is the matched number. Those are the columns withProfileId writes,
                        // so a user already linked to this device number is not added twice.
                        String whereClause = ContactsContract.Data.DATA1 + "=? AND " + ContactsContract.Data.DATA3 + "=?";
                        String srgumnets[] = new String[]{profileIdWithSystemPhbEntry, profileNumberSelector};
                        try {
                            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, whereClause, srgumnets, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                Log.i("ContactManager", "ENTRY ALREADY EXISTS : "
                                        + resolvedPhoneNumAndContactId[0] + "   " + resolvedPhoneNumAndContactId[1]);
                            } else {
                                // The matched contact's display name ([1]) becomes the new raw
                                // contact's name. The number as stored on the device ([0]) becomes
                                // its phone. The found raw contact id ([2]) is the one it is kept
                                // together with.
                                addContact(context, accountName, rawContact,
                                        lastSyncMarker, true, batchOperation, resolvedPhoneNumAndContactId[1], resolvedPhoneNumAndContactId[0], resolvedPhoneNumAndContactId[2]);
                            }

                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            }

            // The flush only happens between contacts. That keeps each contact's operations (the
            // raw contact insert plus up to five more rows) inside one batch, so their back
            // references stay valid.
            if (batchOperation.size() >= 50) {
                batchOperation.applyOperations();
            }
        }
        // Sends whatever remains below the threshold.
        batchOperation.applyOperations();
        Log.i("ContactManager", "Contacts SYNC DONE: " + System.currentTimeMillis());
        // Clear the pending contacts JSON
        SharedPreferences sp = context.getSharedPreferences("welravo.db",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // The stored JSON is emptied even if a batch failed. parseContacts treats an empty string
        // as no contacts.
        ed.putString(AppConfig.contactsJsonKey, "");
        ed.commit();
        return updatedSyncMarker;
    }

    /**
     * Inserts the provider settings row for this account. Passing sync as true sets
     * UNGROUPED_VISIBLE to 1, so contacts outside any group are shown.
     */
    public static void createAccountSettings(Context context, Account account, boolean sync) {
        ContentValues cv = new ContentValues();
        cv.put(ContactsContract.Settings.ACCOUNT_NAME, account.name);
        cv.put(ContactsContract.Settings.ACCOUNT_TYPE,
                "com.welravo.sync");
        cv.put(ContactsContract.Settings.UNGROUPED_VISIBLE, sync ? 1 : 0);
        context.getContentResolver().insert(
                ContactsContract.Settings.CONTENT_URI, cv);
    }

    /**
     * ContactRowBuilder.create queues the raw contact insert first, with the user id as SOURCE_ID.
     * The name, email, phone, aggregation exception and profile rows then follow in that order,
     * and each back-references the raw contact's index in the batch.
     */
    public static void addContact(Context context, String accountName,
                                  RawContact rawContact, long serverSyncMarker, boolean inSync, BatchOperation batchOperation, String canonicalNumber, String phoneNumber, String rawContactValue) {
        // Put the data in the contacts provider
        ContactRowBuilder.create(
                context, rawContact.getUserId(), accountName, inSync,
                batchOperation).withName(canonicalNumber, "", "").withEmail(rawContact.getEmail()).withPhone(phoneNumber,
                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .withAggregationException(rawContactValue)
                .withProfileId(rawContact.getUserId(), phoneNumber);
    }


    /**
     * Returns [number as stored, display name, raw contact id] for the first phone lookup match.
     * It returns null when number is null or nothing matches. The raw contact id is the first raw
     * contact in any account with the same display name, and it stays null when none is found.
     */
    public static String[] findContactByPhone(ContentResolver resolver, String number)    // find existing contact
    {
        String contactNumber = null;
        String displayName = null;
        String rawContectId = null;
        String[] arr = null;
        if (number != null) {
            Cursor phones = resolver.query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(number)),
                    new String[]{
                            ContactsContract.PhoneLookup._ID,
                            ContactsContract.PhoneLookup.NUMBER,
                            ContactsContract.PhoneLookup.DISPLAY_NAME},
                    null,
                    null,
                    null);
            Cursor rawCursor = null;
            try {
                // Only the first lookup row is used when several contacts share the number.
                if (phones.moveToFirst()) {
                    contactNumber = phones.getString(phones.getColumnIndex(ContactsContract.PhoneLookup.NUMBER));
                    displayName = phones.getString(phones.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

                    rawCursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                            new String[]{ContactsContract.Contacts._ID},
                            ContactsContract.Contacts.DISPLAY_NAME + "=?",
                            new String[]{displayName}, null);

                    if (rawCursor != null) {
                        if (rawCursor.moveToFirst()) {
                            rawContectId = rawCursor.getString(rawCursor.getColumnIndex(ContactsContract.Contacts._ID));
                        }
                    }

                    arr = new String[3];
                    arr[0] = contactNumber;
                    arr[1] = displayName;
                    arr[2] = rawContectId;
                }
            } finally {
                if (rawCursor != null) {
                    rawCursor.close();
                }
                if (phones != null) {
                    phones.close();
                }
            }
        }
        return arr;
    }

    /**
     * Returns the _ID of the first "com.welravo.sync" raw contact with this display name. It
     * returns 0 when name is null or no row matches.
     */
    private static long findRawContactIdByName(final ContentResolver resolver, String name) {
        long rawContact = 0;
        if (name != null) {
            final Cursor contactLookup = resolver.query(
                    ContactsQuery.contentUri,
                    ContactsQuery.projection,
                    "account_type='com.welravo.sync' AND display_name=?",
                    new String[]{name}, null
            );

            try {
                if (contactLookup != null && contactLookup.moveToFirst()) {
                    // Column 0 is the _ID entry of ContactsQuery.projection.
                    rawContact = contactLookup.getLong(0);
                }
            } finally {
                if (contactLookup != null) {
                    contactLookup.close();
                }
            }
        }
        return rawContact;
    }

    /**
     * Builds {"iv_contact_ids":[{contact_id, display_name, iv_user_id}, ...]}, the keys
     * RawContact.fromJson reads. Nothing is stored or synced when the helper returns null or a
     * JSONException occurs.
     */
    public void uploadContacts(Context context) {
        String iv_contact_id_str = null;
        ArrayList<ContactBean> ivContactsList = ContactTableHelper.getInstance().getIVContacts(context);
        if (ivContactsList != null) {
            JSONArray jArray = new JSONArray();
            JSONObject ivContactsObjFull = new JSONObject();
            try {
                for (int i = 0; i < ivContactsList.size(); i++) {
                    JSONObject objName = new JSONObject();
                    ContactBean ivContact = ivContactsList.get(i);
                    String strContactId = ivContact.contactDataNumNormalized;
                    String strDisplayName = ivContact.contactDataName;
                    long strId = ivContact.contactDataId;
                    // The user id is stored as a string. fromJson reads it with getInt, which
                    // accepts numeric strings such as "42".
                    String iv_user_id = Long.toString(ivContact.ivUserId);
                    objName.put("contact_id", strContactId);
                    objName.put("display_name", strDisplayName);
                    objName.put("iv_user_id", iv_user_id);

                    jArray.put(objName);
                }
                ivContactsObjFull.put("iv_contact_ids", jArray);
                iv_contact_id_str = ivContactsObjFull.toString();
                storeAndRequestSync(iv_contact_id_str, context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The JSON is saved with the synchronous commit before any sync request, so the adapter reads
     * the new data. A pending or running sync is cancelled first, and then a manual, expedited
     * sync is requested.
     */
    public void storeAndRequestSync(String jsonLookupRes, Context context) {
        Engine.getInstance().getNotificationManager();

        // Mark sync as pending in the shared prefs
        SharedPreferences sp = context.getSharedPreferences("welravo.db",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(AppConfig.contactsJsonKey, jsonLookupRes);
        ed.commit();

        // Invoke Accounts sync
        Account account = new Account("InstaVoice",
                "com.welravo.sync");
        // The account is built from the fixed name "InstaVoice" and the sync type. It only matches
        // an account created under that exact name.
        if (ContentResolver.isSyncPending(account,
                ContactsContract.AUTHORITY)
                || ContentResolver.isSyncActive(account,
                ContactsContract.AUTHORITY)) {
            Log.i("ContentResolver", "SyncPending, canceling");
            ContentResolver
                    .cancelSync(account, ContactsContract.AUTHORITY);
        }
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account,
                ContactsContract.AUTHORITY, extras);
    }

    /**
     * Query constants used by findRawContactIdByName to read raw contacts by display name.
     */
    private static final class ContactsQuery {

        public final static Uri contentUri = ContactsContract.RawContacts.CONTENT_URI;
        public final static String[] projection = {
                ContactsContract.Contacts._ID,
                ContactsContract.RawContacts.CONTACT_ID,
                ContactsContract.Contacts.DISPLAY_NAME
        };

    }
}
