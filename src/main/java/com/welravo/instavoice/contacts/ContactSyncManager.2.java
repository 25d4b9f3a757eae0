package com.welravo.instavoice.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.ContactInfoBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.UpdateContactBean;
import com.welravo.instavoice.database.TableName;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.utility.AppUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Copies the device's phone-number contact rows into ContactTable and ProfileTable and reports
 * newly added numbers to the engine as event 163.
 */
public class ContactSyncManager extends NetworkModel {
    HashMap<Long, ProfileBean> profilesById;
    private HashSet<Long> existingContactIds;
    private HashSet<String> dataValues;
    private ContentValues contentValues;
    private ContentValues addressValues;

    private Cursor contactCursor;
    private int photoIdColumn;
    private int dataVersionColumn;
    private int contactIdColumn;
    private int displayNameColumn;
    private int lookupColumn;
    private int idColumn;
    private int mimetypeColumn;
    private int data1Column;
    private int matchedCount;
    private int data2Column;
    private int dataLabelColumn;
    int syncState;
    private String[] whereArgs;
    private static final String[] selectionArgs = new String[1];

    private ArrayList<Integer> contactIds = null;
    private HashMap<Long, UpdateContactBean> updateContactsById = null;

    /**
     * Walks every row of a contacts data cursor. For each phone row with a usable number it first
     * updates ContactTable by number, and if no row matched it inserts into both tables. All
     * writes happen in one transaction.
     */
    private void syncContactsFromCursor(Cursor cursor) {

        if (Engine.debugLog)
            WelravoApp.getAppHelper().d("modifyInstavoiceContactsForSDK18 :: Entry");

        // Returning here skips the finally block, so no transaction is opened, clearingData is
        // left as it is and event 53 is not posted.
        if (cursor.getCount() == 0) {
            cursor.close();
            contactCursor = null;
            return;
        }

        Engine engine = Engine.getInstance();

        SQLiteStatement contactStatement = engine.getUserPrefs().getContactInsertStatement();
        SQLiteStatement profileStatement = engine.getNetworkState().getProfileInsertStatement();

        try {

            engine.getDatabase().db.beginTransaction();
            // Indices are stored in fields so updateContactsFromCursor can reuse them for later
            // batches of the same cursor.
            photoIdColumn = cursor.getColumnIndex(Contacts.PHOTO_ID);
            dataVersionColumn = cursor
                    .getColumnIndex(Data.DATA_VERSION);
            contactIdColumn = cursor
                    .getColumnIndex(Data.CONTACT_ID);
            displayNameColumn = cursor
                    .getColumnIndex(Contacts.DISPLAY_NAME);
            lookupColumn = cursor.getColumnIndex(Contacts.LOOKUP_KEY);
            idColumn = cursor.getColumnIndex(Data._ID);
            mimetypeColumn = cursor.getColumnIndex(Data.MIMETYPE);
            data1Column = cursor.getColumnIndex(Data.DATA1);
            matchedCount = cursor.getColumnIndex(Data._ID);
            data2Column = cursor.getColumnIndex(Phone.TYPE);
            dataLabelColumn = cursor.getColumnIndex(Phone.TYPE);

            String photoPath;
            ArrayList<ContactInfoBean> contacts = new ArrayList<ContactInfoBean>();
            if (null == contactIds) {
                contactIds = new ArrayList<Integer>();
            } else {
                contactIds.clear();
            }
            Context mContext = WelravoApp.getAppContext();

            while (cursor.moveToNext()) {

                // Rows without a mimetype carry no usable data and are skipped.
                String mimetype = cursor.getString(mimetypeColumn);
                if (TextUtils.isEmpty(mimetype))
                    continue;

                long contact_id = cursor.getLong(contactIdColumn);
                String displayName = cursor.getString(displayNameColumn);
                int dataversion = cursor.getInt(dataVersionColumn);
                long contactDataId = cursor.getLong(idColumn);
                long photoId = cursor.getLong(photoIdColumn);
                String lookupKey = cursor.getString(lookupColumn);

                String contactDataValue = cursor.getString(data1Column);

                if (!TextUtils.isEmpty(contactDataValue)) {
                    if (mimetype.equals(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {

                        // The number is normalised before matching. If the result is empty the row
                        // is ignored, and the formatted value is the key stored in
                        // CONTACT_DATA_VALUE.
                        contactDataValue = AppUtils.formatPhoneNumber2(mContext, contactDataValue);

                        if (!TextUtils.isEmpty(contactDataValue)) {
                            String contactDataType = "tel";
                            String displayDataNumber = contactDataValue;
                            String normalizedDataValue = contactDataValue;
                            String contactDataSubtype = cursor.getString(data2Column);
                            // A missing phone type is stored as TYPE_OTHER in string form.
                            if (contactDataSubtype == null)
                                contactDataSubtype = String.valueOf(Phone.TYPE_OTHER);

                            // For contacts already known, the photo is not saved again and
                            // PIC_LOCAL_PATH is left as stored in both tables.
                            boolean updateProfileTable = existingContactIds.contains(contact_id);
                            photoPath = null;
                            // addressValues is a shared buffer. Clearing it per row keeps one
                            // row's PIC_LOCAL_PATH from carrying over to the next.
                            addressValues.clear();
                            if (!updateProfileTable) {

                                photoPath = savePhotoToFile(contact_id, photoId);
                                addressValues.put("PIC_LOCAL_PATH", photoPath);
                            }
                            addressValues.put("CONTACT_DATA_NAME", displayName);
                            addressValues.put("PROFILE_PIC_ID", photoId);
                            addressValues.put("PROFILE_PIC_VERSION", -1);
                            addressValues.put("CONTACTLOOKUPKEY", lookupKey);
                            addressValues.put("CONTACT_TYPE", 3);
                            addressValues.put("CDATA_VERSION", dataversion);
                            addressValues.put("CONTACT_DATASUBTYPE", contactDataSubtype);
                            addressValues.put("CONTACT_DATA_VALUE", normalizedDataValue);
                            addressValues.put("CONTACT_DATANUM_NORMALIZED", normalizedDataValue);


                            // whereArgs is one shared one-element array, so it is set right before
                            // each query that uses it.
                            whereArgs[0] = contactDataValue;
                            int contactUpdateCount = engine.getDatabase().update(TableName.ContactTable,
                                    addressValues,
                                    "CONTACT_DATA_VALUE=?",
                                    whereArgs);
                            if (Engine.debugLog)
                                WelravoApp.getAppHelper().d("modifyInstavoiceContactsForSDK18 :: contactUpdateCount " + contactUpdateCount);

                            // The number is already stored, so only the profile is refreshed by
                            // contact id. If no profile row has that id, the match falls back to
                            // the phone number.
                            if (contactUpdateCount > 0) {
                                contentValues.clear();
                                if (!updateProfileTable) {
                                    contentValues.put("PIC_LOCAL_PATH", photoPath);
                                }
                                contentValues.put("DISPLAY_NAME", displayName);
                                contentValues.put("LOCAL_NAME", displayName);
                                whereArgs[0] = String.valueOf(contact_id);
                                int profileUpdateCount = engine.getDatabase().update(TableName.ProfileTable, contentValues,
                                        "CONTACT_ID=?", whereArgs);
                                if (Engine.debugLog)
                                    WelravoApp.getAppHelper().d("modifyInstavoiceContactsForSDK18 :: profileUpdateCount " + profileUpdateCount);

                                if (profileUpdateCount == 0) {
                                    updateContactIdByPhone(normalizedDataValue, displayName, photoPath);
                                }
                            }
                            // Parameters are positional and follow the insert statement's column
                            // order. The same 23 values are bound in updateContactsFromCursor,
                            // except 18 and 21, which are -1 and 0 here and 1 and 1 there.
                            if (contactUpdateCount == 0) {
                                contactStatement.bindLong(1, contact_id);
                                contactStatement.bindString(2, displayName);
                                contactStatement.bindString(3, lookupKey);
                                contactStatement.bindNull(4);
                                contactStatement.bindNull(5);
                                contactStatement.bindDouble(6, photoId);
                                contactStatement.bindLong(7, -1);
                                contactStatement.bindNull(8);
                                contactStatement.bindString(9, "");
                                contactStatement.bindLong(10, 3);
                                contactStatement.bindLong(11, contactDataId);
                                if (contactDataType == null)
                                    contactStatement.bindNull(12);
                                else
                                    contactStatement.bindString(12, contactDataType);
                                contactStatement.bindLong(13, dataversion);
                                if (displayDataNumber == null)
                                    contactStatement.bindNull(14);
                                else
                                    contactStatement.bindString(14, displayDataNumber);
                                if (normalizedDataValue == null)
                                    contactStatement.bindNull(15);
                                else
                                    contactStatement.bindString(15,
                                            normalizedDataValue);
                                if (contactDataSubtype == null)
                                    contactStatement.bindNull(16);
                                else
                                    contactStatement.bindString(16,
                                            contactDataSubtype);
                                contactStatement.bindLong(17, 0);
                                contactStatement.bindLong(18, -1);
                                contactStatement.bindLong(19, 1);
                                contactStatement.bindLong(20,
                                        0);
                                contactStatement.bindLong(21, 0);
                                contactStatement.bindLong(22, 0);
                                contactStatement.bindString(23,
                                        AppUtils.formatPhoneNumber(mContext,
                                                displayDataNumber, displayDataNumber, false));

                                // An SQLException on insert falls back to updating the existing
                                // row by CONTACT_DATA_ID with the same values. Any other exception
                                // is only logged, and the profile insert below still runs.
                                try {
                                    contactStatement.executeInsert();
                                } catch (SQLException  exception) {
                                    whereArgs[0] = String.valueOf(contactDataId);
                                    contactUpdateCount = engine.getDatabase().update(TableName.ContactTable,
                                            addressValues, "CONTACT_DATA_ID=?", whereArgs);
                                    if (Engine.debugLog)
                                        WelravoApp.getAppHelper().d("modifyInstavoiceContactsForSDK18 insert in contact failed trying to update :: " +
                                                contactUpdateCount);
                                    exception.printStackTrace();
                                } catch (Exception exception) {
                                    WelravoApp.getAppHelper().e("modifyInstavoiceContactsForSDK18 :" +
                                            " Insert Contact in ContactTable Exception : "
                                            + exception);
                                    exception.printStackTrace();
                                }

                                // A failed profile insert is only logged, and the contact is still
                                // reported in the event below.
                                profileStatement.bindLong(1, contact_id);
                                profileStatement.bindString(2, contactDataType);
                                profileStatement.bindString(3, displayName);
                                profileStatement.bindString(4, displayName);
                                try {
                                    profileStatement.executeInsert();
                                } catch (Exception exception) {
                                    WelravoApp.getAppHelper().e("modifyInstavoiceContactsForSDK18 :" +
                                            " Insert Contact in ProfileTable Exception : "
                                            + exception);
                                    exception.printStackTrace();
                                }

                                // The contact id is narrowed to int, so ids above
                                // Integer.MAX_VALUE would wrap.
                                contactIds.add((int) contact_id);
                                final ContactInfoBean contactInfo = loadContactInfo(String.valueOf(contact_id), contactDataValue);
                                String nametag = AppUtils.getPhoneTypeLabel(contactDataSubtype);
                                contactInfo.setName_tag(nametag);

                                contacts.add(contactInfo);
                            }
                        }
                    }

                }

            }

            // The sync time is recorded even when no row changed.
            long updateTime = System.currentTimeMillis();
            engine.getFrontEnd().setLastContactSyncTime(updateTime);

            // Event 163 is posted only when something was inserted. deviceContactIds is the list's
            // toString form, for example "[12, 40]", and the list is cleared once that string is
            // built.
            if (contacts.size() > 0) {
                UiEvent uiEvent = new UiEvent();
                uiEvent.deviceContactIds = contactIds.toString();
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().d("modifyInstavoiceContactsForSDK18 : Device Contact Is : " + uiEvent.deviceContactIds);
                uiEvent.contactList = contacts;
                uiEvent.contactsReady = true;

                contactIds.clear();
                engine.addEngineEvent2(1, 163, uiEvent);
            }

        } catch (Exception exception) {
            WelravoApp.getAppHelper().e("modifyInstavoiceContactsForSDK18 : Exception is ; " + exception);
            exception.printStackTrace();
        } finally {
            // The transaction is marked successful whatever happens, so rows written before an
            // exception are kept, not rolled back.
            engine.getDatabase().db.setTransactionSuccessful();
            engine.getDatabase().db.endTransaction();
            engine.clearingData = false;

            // This closes the contactCursor field, not the cursor passed in, unless both are the
            // same object.
            if (contactCursor != null) {
                contactCursor.close();
                contactCursor = null;
            }
            // Event 53 is posted only while engine.initContactsPending is set.
            if (engine.initContactsPending)
                engine.addEngineEvent2(1, 53, null);
        }
    }

    /**
     * Reads at most untilIndex rows of the cursor, starting at startCursorIndex, and brings the
     * contact and profile tables in line with them: new phone numbers are inserted, known ones
     * whose name, version or photo changed are updated.
     */
    private void updateContactsFromCursor(Cursor cursor, int startCursorIndex, int untilIndex) {

        Engine engine = Engine.getInstance();
        Context mContext = WelravoApp.getAppContext();

        SQLiteStatement statement = engine.getUserPrefs().getContactInsertStatement();
        SQLiteStatement profileStatement = engine.getNetworkState().getProfileInsertStatement();

        try {
            engine.getDatabase().db.beginTransaction();

            cursor.moveToPosition(startCursorIndex);
            // Column indices are resolved only for the batch that starts at row 0. Later batches
            // reuse the fields set by that first call (or by syncContactsFromCursor), so the first
            // call on a cursor must start at 0.
            if (startCursorIndex == 0) {
                photoIdColumn = cursor.getColumnIndex(Contacts.PHOTO_ID);
                dataVersionColumn = cursor.getColumnIndex(Data.DATA_VERSION);
                contactIdColumn = cursor.getColumnIndex(Data.CONTACT_ID);
                displayNameColumn = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
                lookupColumn = cursor.getColumnIndex(Contacts.LOOKUP_KEY);
                idColumn = cursor.getColumnIndex(Data._ID);
                mimetypeColumn = cursor.getColumnIndex(Data.MIMETYPE);
                data1Column = cursor.getColumnIndex(Data.DATA1);
                matchedCount = cursor.getColumnIndex(Data._ID);
                data2Column = cursor.getColumnIndex(Phone.TYPE);
                dataLabelColumn = cursor.getColumnIndex(Phone.TYPE);
            }

            ArrayList<ContactInfoBean> contacts = new ArrayList<ContactInfoBean>();
            String photoPath;
            if (null == contactIds) {
                contactIds = new ArrayList<Integer>();
            } else {
                contactIds.clear();
            }
            int count = 0;
            // count counts every row consumed, including skipped ones. For example,
            // startCursorIndex 200 with untilIndex 100 reads rows 200 to 299, or fewer if the
            // cursor ends first.
            while (count < untilIndex && !cursor.isAfterLast()) {
                String mimetype = cursor.getString(mimetypeColumn);
                long contact_id = cursor.getLong(contactIdColumn);
                String displayName = cursor.getString(displayNameColumn);
                long matchedContactId = cursor.getLong(matchedCount);
                int dataversion = cursor.getInt(dataVersionColumn);
                long contactDataId = cursor.getLong(idColumn);
                long photoId = cursor.getLong(photoIdColumn);
                String lookupKey = cursor.getString(lookupColumn);

                photoPath = null;

                String contactDataValue = cursor.getString(data1Column);

                if (!TextUtils.isEmpty(mimetype)) {
                    if (mimetype.equals(Phone.CONTENT_ITEM_TYPE)) {
                        contactDataValue = AppUtils.formatPhoneNumber2(mContext, contactDataValue);
                    }
                }
                // exists: update the stored row; insert: add a new row;
                // updated: the row is matched by its data id rather than by its number
                boolean exists, insert, updated;
                // A non-empty number missing from dataValues is new and is inserted. Every other
                // row is matched through updateContactsById by the id read from matchedCount. If
                // that map is null or empty, the row is neither updated nor inserted and is only
                // stepped over.
                if (!TextUtils.isEmpty(contactDataValue) && !dataValues.contains(contactDataValue)) {
                    exists = false;
                    insert = true;
                    updated = true;
                    photoPath = null;
                } else {
                    selectionArgs[0] = String.valueOf(contactDataId);
                    if (updateContactsById != null && updateContactsById.size() > 0) {

                        if (updateContactsById.containsKey(matchedContactId)) {
                            UpdateContactBean contactDataBean = updateContactsById.get(matchedContactId);

                            // With the same data version, only a changed name or a new photo
                            // causes work. A different version updates the row but never carries a
                            // photo path.
                            if (contactDataBean.dataVersion == dataversion) {

                                selectionArgs[0] = String.valueOf(matchedContactId);
                                photoPath = getPhotoPathIfChanged(contact_id, photoId, dataversion);

                                // name and photo unchanged: nothing to do for this row
                                if (!TextUtils.isEmpty(contactDataBean.displayName) && contactDataBean.displayName.equals(displayName) && TextUtils.isEmpty(photoPath)) {
                                    if (!cursor.isAfterLast()) {
                                        cursor.moveToNext();
                                        count++;
                                        continue;
                                    }
                                    break;
                                }
                            } else {
                                photoPath = null;
                            }
                            exists = true;
                            insert = false;
                            updated = true;
                        } else {
                            exists = true;
                            insert = false;
                            photoPath = null;
                            updated = false;
                        }
                    } else {
                        exists = false;
                        insert = false;
                        updated = true;
                        photoPath = null;
                    }
                }

                String contactDataType = null;
                String displayDataNumber = null;
                String normalizedDataValue = null;
                String contactDataSubtype = null;

                // Rows that are not phone rows leave the number fields null and only advance the
                // cursor, because both write branches require a phone mimetype.
                if (mimetype.equals(Phone.CONTENT_ITEM_TYPE)) {

                    contactDataValue = cursor.getString(data1Column);
                    contactDataValue = AppUtils.formatPhoneNumber2(mContext, contactDataValue);
                    contactDataSubtype = cursor.getString(data2Column);

                    if (contactDataSubtype == null)
                        contactDataSubtype = String.valueOf(Phone.TYPE_OTHER);

                    // A phone row whose number formats to empty is skipped but still counts toward
                    // untilIndex.
                    if (!TextUtils.isEmpty(contactDataValue)) {
                        contactDataType = "tel";
                        displayDataNumber = contactDataValue;
                        normalizedDataValue = contactDataValue;
                    } else {
                        if (cursor.isAfterLast())
                            break;
                        cursor.moveToNext();
                        count++;
                        continue;
                    }
                }


                if (exists) {
                    if (mimetype.equals(Phone.CONTENT_ITEM_TYPE)) {

                        addressValues.clear();
                        if (!TextUtils.isEmpty(photoPath)) {
                            addressValues.put("PIC_LOCAL_PATH", photoPath);
                        }
                        addressValues.put("CONTACT_DATA_NAME", displayName);
                        addressValues.put("PROFILE_PIC_ID", photoId);
                        addressValues.put("PROFILE_PIC_VERSION", -1);
                        addressValues.put("CONTACTLOOKUPKEY", lookupKey);
                        addressValues.put("CONTACT_TYPE", 3);
                        addressValues.put("CDATA_VERSION", dataversion);
                        addressValues.put("CONTACT_DATA_VALUE", displayDataNumber);
                        addressValues.put("CONTACT_DATANUM_NORMALIZED", normalizedDataValue);
                        addressValues.put("CONTACT_DATASUBTYPE", contactDataSubtype);
                        // Rows refreshed here are flagged through DELETE_SYNC_FLAG.
                        addressValues.put("DELETE_SYNC_FLAG", true);

                        if (updated) {
                            // A data id of 0 skips the ContactTable update, but the profile row is
                            // still refreshed below.
                            if (contactDataId != 0) {
                                whereArgs[0] = String.valueOf(contactDataId);
                                engine.getDatabase().update(TableName.ContactTable, addressValues, "CONTACT_DATA_ID=?",
                                        whereArgs);
                            }

                            contactIds.add((int) contact_id);

                            // Only numbers not yet in dataValues are reported as new contacts in
                            // the event.
                            if (!dataValues.contains(contactDataValue)) {
                                final ContactInfoBean contactInfo = loadContactInfo(String.valueOf(contact_id),
                                        contactDataValue);
                                String nametag = AppUtils.getPhoneTypeLabel(contactDataSubtype);
                                contactInfo.setName_tag(nametag);

                                contacts.add(contactInfo);
                            }

                            contentValues.clear();
                            if (!TextUtils.isEmpty(photoPath)) {
                                contentValues.put("PIC_LOCAL_PATH", photoPath);
                                // A new photo blanks the cropped path so the old crop is not shown
                                // with it.
                                contentValues.put("CROP_PIC_LOCAL_PATH", "");
                            }
                            contentValues.put("DISPLAY_NAME", displayName);
                            contentValues.put("LOCAL_NAME", displayName);
                            whereArgs[0] = String.valueOf(contact_id);
                            engine.getDatabase().update(TableName.ProfileTable, contentValues, "CONTACT_ID=?",
                                    whereArgs);

                        } else {
                            updateContactIdByPhone(normalizedDataValue, displayName, photoPath);
                        }
                    }

                } else if (insert) {
                    if (mimetype.equals(Phone.CONTENT_ITEM_TYPE)) {

                        statement.bindLong(1, contact_id);
                        statement.bindString(2, displayName);
                        statement.bindString(3, lookupKey);
                        statement.bindNull(4);
                        statement.bindNull(5);

                        statement.bindDouble(6, photoId);
                        statement.bindLong(7, -1);
                        statement.bindNull(8);
                        statement.bindString(9, "");
                        statement.bindLong(10,
                                3);
                        statement.bindLong(11, contactDataId);
                        if (contactDataType == null)
                            statement.bindNull(12);
                        else
                            statement.bindString(12, contactDataType);
                        statement.bindLong(13, dataversion);
                        if (displayDataNumber == null)
                            statement.bindNull(14);
                        else
                            statement.bindString(14, displayDataNumber);
                        if (normalizedDataValue == null)
                            statement.bindNull(15);
                        else
                            statement.bindString(15, normalizedDataValue);

                        if (contactDataSubtype == null)
                            statement.bindNull(16);
                        else
                            statement.bindString(16,
                                    contactDataSubtype);

                        statement.bindLong(17, 0);
                        statement.bindLong(18, 1);
                        statement.bindLong(19, 1);
                        statement.bindLong(20,
                                0);
                        statement.bindLong(21, 1);
                        statement.bindLong(22, 0);
                        statement.bindString(23,
                                AppUtils.formatPhoneNumber(mContext, displayDataNumber,
                                        displayDataNumber, false));
                        // A failing insert here is not caught locally. It ends the whole batch
                        // through the outer catch, and the finally block still commits the rows
                        // written so far.
                        statement.executeInsert();

                        profileStatement.bindLong(1, contact_id);
                        profileStatement.bindString(2,
                                contactDataType);
                        profileStatement.bindString(3,
                                displayName);
                        try {
                            profileStatement.executeInsert();
                            // The number joins dataValues only after the profile insert succeeds.
                            // After a failed profile insert, a later row with the same number is
                            // treated as new again.
                            dataValues.add(contactDataValue);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            WelravoApp.getAppHelper().e("#UpdatedContactCursorToList() : "
                                    + "Insert Contact in ProfileTable Exception : " + exception);
                        }

                        contactIds.add((int) contact_id);
                        final ContactInfoBean contactInfo = loadContactInfo(String.valueOf(contact_id),
                                contactDataValue);
                        String nametag = AppUtils.getPhoneTypeLabel(contactDataSubtype);
                        contactInfo.setName_tag(nametag);

                        contacts.add(contactInfo);
                    }
                }

                // Stepping past the last row ends the loop on the next check. A cursor already
                // after its last row breaks out here.
                if (!cursor.isAfterLast()) {
                    cursor.moveToNext();
                    count++;
                } else {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().d("updatedContactCursorToList() : cur is after last true ");
                    break;
                }
            }

            if (contacts.size() > 0) {
                UiEvent uiEvent = new UiEvent();
                uiEvent.deviceContactIds = contactIds.toString();
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().d("addContactsToDB : Device Contact Is : " + uiEvent.deviceContactIds);
                uiEvent.contactList = contacts;
                uiEvent.contactsReady = true;

                contactIds.clear();
                engine.addEngineEvent2(1, 163, uiEvent);
            }

        } catch (Exception exception) {
            WelravoApp.getAppHelper().e("updatedContactCursorToList() : Exception is ; " + exception);
            exception.printStackTrace();
        } finally {
            // The batch is committed even after an exception, keeping whatever rows were written
            // before it.
            engine.getDatabase().db.setTransactionSuccessful();
            engine.getDatabase().db.endTransaction();
        }
    }

}
