/*
 * Queues the inserts that create one raw contact and its data rows in a shared BatchOperation. The
 * account-name constructor inserts the raw contact and records the index it takes in the batch.
 * Each later with* call adds a data row that back-references that index, so the whole chain must
 * be applied in the same batch. One ContentValues object is reused, and every with* call clears it
 * first.
 */
package com.welravo.instavoice.contactsync;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

public class ContactRowBuilder {

    private final BatchOperation batch;
    private final Context context;
    /**
     * Scratch values shared by all with* calls. The values from a previous row never carry over
     * because each call clears them.
     */
    private final ContentValues values = new ContentValues();
    /**
     * When useBackReference is true, data rows get RAW_CONTACT_ID from the batch result at
     * rawContactBackRef. Otherwise they use rawContactId directly.
     */
    private boolean useBackReference;
    private long rawContactId;
    private int rawContactBackRef;
    /**
     * Only the first data row queued is marked yield-allowed. After that, addDataRow switches this
     * off.
     */
    private boolean yieldAllowed = true;
    private boolean isSyncAdapter = false;
    /**
     * Holds the builder of the most recent operation, either the raw contact insert or the
     * aggregation exception.
     */
    ContentProviderOperation.Builder builder;

    public ContactRowBuilder(Context context, boolean isSyncAdapter, BatchOperation batchOperation) {
        this.isSyncAdapter = isSyncAdapter;
        this.context = context;
        this.batch = batchOperation;
    }

    /**
     * When callerIsSyncAdapter is true, the insert goes to the URI with caller_is_syncadapter=true
     * appended. Otherwise it goes to the plain URI.
     */
    public static ContentProviderOperation.Builder newInsertOperation(Uri uri,
                                                                      boolean callerIsSyncAdapter, boolean allowYield){
        return ContentProviderOperation.newInsert(addSyncAdapterParam(uri,
                callerIsSyncAdapter)).withYieldAllowed(allowYield);
    }

    private static Uri addSyncAdapterParam(Uri uri, boolean callerIsSyncAdapter) {
        if (!callerIsSyncAdapter)
            return uri;
        return uri.buildUpon().appendQueryParameter(
                ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .build();
    }

    public static ContactRowBuilder create(Context context, long userId,
                                           String accountName, boolean syncMode , BatchOperation batchOperation ) {
        return new ContactRowBuilder(context, userId, accountName, syncMode ,
                batchOperation) ;
    }

    public ContactRowBuilder(Context context, long rawContactId,
                             String accountName, boolean syncMode , BatchOperation batchOperation ) {
        this(context, syncMode, batchOperation) ;
        // This records batch.size() before the raw contact insert is added, which is the index
        // that insert will take. For example, if 12 operations are queued, the raw contact is at
        // 12 and every data row references 12.
        this.rawContactBackRef = batch.size();
        this.useBackReference = true;
        // The user id becomes SOURCE_ID on the new raw contact.
        values.put(ContactsContract.RawContacts.SOURCE_ID, rawContactId);
        values.put(ContactsContract.RawContacts.ACCOUNT_TYPE,
                "com.welravo.sync");
        values.put(ContactsContract.RawContacts.ACCOUNT_NAME, accountName);
        builder = newInsertOperation(ContactsContract.RawContacts.CONTENT_URI, syncMode,
                true).withValues(values);
        batch.add(builder.build());
    }

    /**
     * Adds the current values as one Data insert, linked to the raw contact either by id or by
     * back reference.
     */
    private void addDataRow() {
        if (!useBackReference) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        }
        ContentProviderOperation.Builder builder = newInsertOperation(ContactsContract.Data.CONTENT_URI,
                isSyncAdapter, yieldAllowed);
        builder.withValues(values);
        if (useBackReference)
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                    rawContactBackRef);
        yieldAllowed = false;
        batch.add(builder.build());
    }

    /**
     * Writes the custom profile row, with the user id in DATA1 and the number in DATA3.
     * addContacts queries these columns to spot duplicates. No row is written when profileId is 0.
     */
    public ContactRowBuilder withProfileId(long profileId, String localNumber) {
        values.clear();
        if (profileId != 0) {
            values.put(ContactsContract.Data.DATA1,
                    profileId);
            values.put(ContactsContract.Data.DATA3,
                    localNumber);
            values.put(ContactsContract.Data.MIMETYPE,
                    "vnd.android.cursor.item/vnd.welravo.profile");
            addDataRow();
        }
        return this;
    }

    public ContactRowBuilder withEmail(String email) {
        values.clear();
        if (!TextUtils.isEmpty(email)) {

            values.put(ContactsContract.CommonDataKinds.Email.DATA, email);
            values.put(ContactsContract.CommonDataKinds.Email.TYPE,
                    ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
            values.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            addDataRow();
        }

        return this;
    }

    public ContactRowBuilder withPhone(String number, int type) {
        values.clear();
        if (!TextUtils.isEmpty(number)) {
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                    type);
            values.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            addDataRow();
        }
        return this;
    }

    /**
     * A full display name takes priority. The given and family names are used only when it is
     * empty, and no row is queued when all three are empty.
     */
    public ContactRowBuilder withName(String name, String givenName, String familyName) {
        values.clear();
        if (!TextUtils.isEmpty(name)) {
            values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
            values.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        } else {
            if (!TextUtils.isEmpty(givenName)) {
                values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, givenName);
                values.put(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            }
            if (!TextUtils.isEmpty(familyName)) {
                values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, familyName);
                values.put(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            }
        }
        if (values.size() > 0) {
            addDataRow();
        }
        return this;
    }


    /**
     * Queues a KEEP_TOGETHER exception between the new raw contact (by back reference) and the
     * given raw contact id. The contacts provider writes this table through update operations.
     */
    public ContactRowBuilder withAggregationException(String rawContactValue) {
        builder = ContentProviderOperation.newUpdate(ContactsContract.AggregationExceptions.CONTENT_URI);
        builder.withValue(ContactsContract.AggregationExceptions.TYPE, ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER);
        builder.withValueBackReference(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, rawContactBackRef);
        builder.withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, rawContactValue);
        batch.add(builder.build());
        return this;
    }

}
