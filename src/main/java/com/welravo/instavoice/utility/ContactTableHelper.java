/*
 * Reads and writes the app's ContactTable (plus counts and id lists drawn from ProfileTable and
 * MessageTable) through the Engine's database, and reads phone and e-mail rows from the Android
 * contacts provider. It also maintains the comma-separated preference user-id set and preference
 * list that the Engine front end stores. Instance methods run on a lazily created singleton that
 * holds one compiled insert statement and reusable argument arrays. closeInstance releases that
 * statement and drops the singleton, so the next getInstance compiles it again. Methods that
 * return bean lists hand their cursor to convertCursorToBeans, which closes it, while methods that
 * return a Cursor leave closing to the caller.
 */
package com.welravo.instavoice.utility;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.contacts.ContactSyncManager;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.database.DatabaseManager;
import com.welravo.instavoice.database.TableName;
import com.welravo.instavoice.service.LocalImageDownloadService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;

public class ContactTableHelper {

    /**
     * Projection for every query that builds ContactBean objects, with _id first. Its order
     * differs from the insert statement's (VSMS_USER sits after SERVER_SYNC here but before
     * LOCAL_SYNC there), so binding code must follow the insert's order, not this array.
     */
    private static final String[] CONTACT_COLUMNS = new String[]{"_id",
            "CONTACT_ID", "CONTACT_DATA_NAME", "CONTACTLOOKUPKEY",
            "CONTACTFBID", "CONTACTTWITTERID",  "PROFILE_PIC_ID",
            "PROFILE_PIC_VERSION", "PIC_LOCAL_PATH", "PIC_REMOTE_PATH",
            "CONTACT_TYPE", "CONTACT_DATA_ID",
            "CONTACT_DATA_TYPE", "CDATA_VERSION",
            "CONTACT_DATANUM_NORMALIZED", "CONTACT_DATA_VALUE",
            "CONTACT_DATASUBTYPE", "IV_USER_ID",
            "LOCAL_SYNC", "SERVER_SYNC","VSMS_USER", "DELETE_SYNC_FLAG",
            "JOINED_TIME", "FORMATTED_NUMBER"};

    private static final String COUNT_LENGTH_QUERY = "select count(distinct(ContactTable.CONTACT_ID)) from  ContactTable "
            + " where ContactTable.CONTACT_ID > 0 and length(ContactTable.CONTACT_DATA_VALUE) > "
            + 7;
    /**
     * Static and shared by every instance; getSyncPendingContactsCursor sets element 0 before each
     * query.
     */
    private static final String[] serverSyncArgs = new String[1];
    /**
     * Set by getInstance and cleared by closeInstance.
     */
    private static ContactTableHelper instance = null;
    private ContentValues contentValues = new ContentValues();
    /**
     * Compiled once by compileInsertStatement and reused until closeInstance closes it.
     */
    private SQLiteStatement insertStatement;
    /**
     * Reused selection-argument arrays: each lookup overwrites element 0 just before its query, so
     * a value from a previous call never leaks into the next.
     */
    private String[] contactIdArgs = new String[1];
    private String numberOrEmailWhere = "CONTACT_DATA_VALUE = ?";
    private String numberOrEmailArgs[] = new String[1];
    String valueArgs[] = new String[1];
    private String contactDataValueWhere = "CONTACT_DATA_VALUE = ?";
    private String singleValueArgs[] = new String[1];
    /**
     * Construction compiles the insert statement at once, so the Engine's database must already be
     * available when getInstance first runs.
     */
    private ContactTableHelper() {
        initStatement();
    }

    /**
     * Creates the singleton on the first call, or on the first call after closeInstance, and
     * returns the same object afterwards.
     */
    public static ContactTableHelper getInstance() {
        if (instance == null)
            instance = new ContactTableHelper();

        return instance;
    }

    /**
     * Returns null when the cursor is null or already closed, which is what callers get when their
     * query threw. A query with no matches gives an empty list instead.
     */
    private ArrayList<ContactBean> convertCursorToBeans(Cursor cursor) {


        ArrayList<ContactBean> list = null;
        if (cursor != null && !cursor.isClosed()) {
            list = new ArrayList<ContactBean>(cursor.getCount());

            // Walks every row from the first; each row becomes one bean built from the
            // CONTACT_COLUMNS projection.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                    .moveToNext()) {
                ContactBean bean = new ContactBean(cursor, 1);
                list.add(bean);
            }

            if (cursor != null) {

                // The cursor is closed here, so callers must not use it after this method returns.
                cursor.close();

            }

        } else {

            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo(
                        "convertContactCursorToBean() : Noting to convert");
        }

        return list;
    }

    /**
     * The download service is started only when AppUtils.fileExistsAt returns false for fileName.
     */
    public static void startImageDownload(long contact_profile_number, String fileName, Context mContext) {

        // No download starts when the target file is already present, so repeated calls for the
        // same file cost only the existence check.
        if (!AppUtils.fileExistsAt(fileName)) {
            Intent intent = new Intent(mContext, LocalImageDownloadService.class);
            // The service reads the contact number and target path back from these two extras.
            intent.putExtra("contactId", contact_profile_number);
            intent.putExtra("fileName", fileName);
            mContext.startService(intent);
        }
    }


    /**
     * Copies the stream into filePath only when write-storage permission is held, and returns true
     * only after the copy, flush and close all finish. Any exception yields false, and a file
     * opened before the failure keeps whatever bytes were already written. The input stream is
     * never closed here, so the caller must close it.
     */
    public static boolean saveImageToFile(BufferedInputStream inputStream, String filePath) {

        boolean bResult = false;

        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        if (PermissionUtils.hasPermissions(WelravoApp.getAppContext(), permissions)) {

            if (Engine.debugLog)
                Engine.getInstance().getLogger()
                        .d("saveImageToFile::  Entry");
            if (Engine.debugLog)
                Engine.getInstance().getLogger()
                        .d("saveImageToFile::  Bitmap not null");

            try {

                FileOutputStream fos = new FileOutputStream(filePath);
                try {
                    byte[] buf = new byte[16 * 1024];
                    int len;

                    // Reads up to 16 KB at a time. read returns -1 at end of stream, which ends
                    // the loop, so a 40 KB stream takes three writes of 16, 16 and 8 KB.
                    while ((len = inputStream.read(buf)) > 0)
                        fos.write(buf, 0, len);


                    fos.flush();
                } finally {
                    // Closing in finally releases the file handle even when a read or write
                    // throws; the exception then reaches the outer catch.
                    fos.close();
                }

                if (Engine.debugLog)
                    Engine.getInstance().getLogger()
                            .d("saveImageToFile::  closing the outputstream");

                bResult = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppUtils.logRequiredPermissions(permissions);
        }

        return bResult;
    }

    /**
     * Checks for ContactSyncManager.LOCK_FILE_NAME inside dir, not for any image. It returns false
     * without read-storage permission, even if the file exists.
     */
    public static boolean isImageFileExisting(File dir) {
        boolean bExist = false;

        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE"};
        if (PermissionUtils.hasPermissions(WelravoApp.getAppContext(), permissions)) {
            File file = new File(dir, ContactSyncManager.LOCK_FILE_NAME);
            bExist = file.exists();
        } else {
            AppUtils.logRequiredPermissions(permissions);
        }

        return bExist;
    }

    /**
     * Parses the stored preference user ids on every call. A null parse result counts as not
     * found.
     */
    public static boolean isInPreferenceSet(String iv) {

        HashSet<String> prefUserSet = Engine.getInstance().getFrontEnd()
                .parseUserIdSet(Engine.getInstance().getFrontEnd().getPreferenceUserIds());

        if (prefUserSet == null)
            return false;

        return prefUserSet.contains(iv);

    }

    /**
     * A null path counts as the default picture, as does any path containing the default file name
     * anywhere in it.
     */
    public static boolean isDefaultProfilePic(String promPic) {
        return (promPic == null || promPic.contains("default_profile_pic.jpg"));
    }

    /**
     * When the front end flags a refresh, group ids from ProfileTable are appended to the list
     * first and the flag is cleared, so that append happens once per flagged refresh. The match is
     * on whole comma-separated tokens: with list "12,345", "345" matches but "34" does not.
     */
    public static boolean isInPreferenceList(String userId) {
        boolean result = false;
        Engine engine = Engine.getInstance();
        if (engine.getFrontEnd().isPreferenceListRefreshNeeded()) {
            getInstance().savePrefGroupIds();
            engine.getFrontEnd().setPreferenceListRefreshNeeded(false);
        }
        String preflist = engine.getFrontEnd().getPreferenceList();
        if (!TextUtils.isEmpty(preflist)) {
            StringTokenizer st = new StringTokenizer(preflist, ",");
            while (st.hasMoreTokens()) {
                if (userId.equals(st.nextToken())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The stored string is rewritten only when userId was actually in the set, so removing an
     * absent id writes nothing.
     */
    public static void removeFromPreferenceSet(String userId) {
        Engine engine = Engine.getInstance();
        HashSet<String> prefUserSet = engine.getFrontEnd()
                .parseUserIdSet(Engine.getInstance().getFrontEnd().getPreferenceUserIds());
        if (prefUserSet.remove(userId)) {
            String str = engine.getFrontEnd().joinUserIds(prefUserSet);
            engine.getFrontEnd().setPreferenceUserIds(str);
        }
    }

    /**
     * Whatever userIds holds is added as one element, commas included, then the whole set is
     * joined and stored. A null or empty argument changes nothing.
     */
    public static void addToPreferenceSet(String userIds) {

        if (!TextUtils.isEmpty(userIds)) {
            HashSet<String> prefUserSet = Engine.getInstance().getFrontEnd().parseUserIdSet(Engine.getInstance().getFrontEnd().getPreferenceUserIds());

            prefUserSet.add(userIds);
            String str = Engine.getInstance().getFrontEnd().joinUserIds(prefUserSet);
            Engine.getInstance().getFrontEnd().setPreferenceUserIds(str);
        }
    }

    /**
     * The statement must be closed before the singleton is dropped. After this, getInstance builds
     * a fresh instance and compiles a new statement.
     */
    public static void closeInstance() {

        if (instance != null) {
            if (instance.insertStatement != null)
                instance.insertStatement.close();
            instance.insertStatement = null;
        }

        instance = null;
    }

    /**
     * Appends to the stored list without removing duplicates. For example, stored "7,9" plus ids
     * "11" becomes "7,9,11"; with nothing stored it becomes just "11".
     */
    public static void appendToPreferenceList(String ids) {
        if (!TextUtils.isEmpty(ids)) {
            Engine engine = Engine.getInstance();
            String preflist = engine.getFrontEnd().getPreferenceList();
            if (!TextUtils.isEmpty(preflist)) {
                ids = preflist + "," + ids;
            }
            engine.getFrontEnd().setPreferenceList(ids);
        }
    }

    /**
     * Always returns true; a failed compile is reported only by compileInsertStatement returning
     * null.
     */
    private boolean initStatement() {
        compileInsertStatement();
        return true;
    }

    /**
     * Deletes every ContactTable row with this CONTACT_DATA_ID and returns how many went. It
     * returns 0 when the delete throws.
     */
    public int deleteContactData(int contactDataId) {
        String whereClause = "CONTACT_DATA_ID=?";
        String[] whereArgs = {String.valueOf(contactDataId)};
        int i = 0;
        try {
            i = Engine.getInstance()
                    .getDatabase()
                    .delete(TableName.ContactTable, whereClause,
                            whereArgs);

            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("deleteContactByContactId() : Contact Id "
                        + contactDataId + "  is deleted  : " + i);

        } catch (Exception e) {
            e.printStackTrace();

            if (Engine.debugLog)
                WelravoApp
                        .getAppHelper()
                        .logWarning("deleteContactByContactId() : exception caught in deletion "
                                + e);
        }
        return i;
    }

    /**
     * Returns the updated row count, or -1 when the update threw, so callers can tell a failure
     * from a where clause that matched nothing.
     */
    public int updateContact(ContentValues values,
                             String whereClause, String[] whereArgs) {
        int i = -1;

        try {
            i = Engine.getInstance()
                    .getDatabase()
                    .update(TableName.ContactTable, values,
                            whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            WelravoApp.getAppHelper().logError(
                    "updateContactsData() : exception caught " + e);
        }

        return i;
    }

    /**
     * Every bean is written with the same whereClause and whereArgs, so matching rows end up
     * holding the last bean's values. The result is the count from the last update that did not
     * throw, or -1 for a null or empty list.
     */
    public int updateContacts(ArrayList<ContactBean> list,
                              String whereClause, String[] whereArgs) {

        int i = 0;
        int updated;

        if (list != null && list.size() > 0) {

            // Built with toContentValues, which leaves FORMATTED_NUMBER out, so these updates
            // never change that column.
            ContentValues[] values = toContentValues(list);

            DatabaseManager db = Engine.getInstance().getDatabase();

            updated = 0;
            for (i = 0; i < values.length; i++) {

                try {
                    updated = db.update(TableName.ContactTable, values[i],
                            whereClause, whereArgs);
                } catch (Exception e) {
                    e.printStackTrace();
                    WelravoApp.getAppHelper().logError(
                            "updateContactsData() : exception caught " + e);
                }
            }

        } else {

            if (Engine.debugLog)
                WelravoApp.getAppHelper().logWarning(
                        "updateContactsData() : contact bean list is null");

            updated = -1;
        }

        return updated;

    }

    /**
     * Queries the provider's phone rows of visible contacts, sorted by display name. It returns
     * null without READ_CONTACTS or when the query throws, and the caller must close a returned
     * cursor.
     */
    public Cursor getContactsCursor(Context context, boolean FullSyncReq) {
        Cursor cursor = null;
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug(
                    "getAllContactsDataFromDeviceDataURI : query start time : "
                            + System.currentTimeMillis());

        String[] permissions = {"android.permission.READ_CONTACTS"};
        if (PermissionUtils.hasPermissions(WelravoApp.getAppContext(), permissions)) {
            long time = System.currentTimeMillis();
            try {
                String whereClause = ContactsContract.Data.IN_VISIBLE_GROUP + "=1 AND ("
                        + "mimetype" + "=? " + ")";

                long timestamp = Engine.getInstance()
                        .getFrontEnd().getLastContactSyncTime();
                // Incremental read: from API 18 on, unless a full sync is requested, only contacts
                // updated after the stored last sync time are returned. The time is written into
                // the SQL as a literal, so a stored 5000 adds
                // "contact_last_updated_timestamp>5000". Older devices always get every row.
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !FullSyncReq) {
                    whereClause = ContactsContract.Data.IN_VISIBLE_GROUP + "=1 AND ("
                            + "mimetype" + "=? " + ") AND " +
                            ContactsContract.Data.CONTACT_LAST_UPDATED_TIMESTAMP + ">" + timestamp + "";
                }


                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logInfo(
                            "getAllContactsDataFromDeviceDataURI : whereClause :: "
                                    + whereClause);

                cursor = context
                        .getContentResolver()
                        .query(ContactsContract.Data.CONTENT_URI,
                                null,
                                whereClause,
                                new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                                ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logInfo(
                            "getAllContactsDataFromDeviceDataURI : cursor size :: "
                                    + cursor.getCount());

            } catch (Exception e) {
                e.printStackTrace();
                WelravoApp.getAppHelper().logError(
                        "getAllContactsDataFromDeviceDataURI() : caught exception "
                                + e);
            }

            // Whole seconds by integer division, so 2500 ms logs as 2.
            long timeTaken = (System.currentTimeMillis() - time) / 1000;

            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo(
                        "getAllContactsDataFromDeviceDataURI : time taken to get all the native contact from device : in sec : "
                                + timeTaken);
        } else {
            AppUtils.logRequiredPermissions(permissions);
        }

        return cursor;
    }


    /**
     * The device's e-mail rows of visible contacts, with the same columns as getContactsCursor.
     * Always a full read; null without READ_CONTACTS.
     */
    public Cursor getPhotoContactsCursor(Context context, boolean fullSyncReq) {
        String[] permissions = {"android.permission.READ_CONTACTS"};
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), permissions)) {
            AppUtils.logRequiredPermissions(permissions);
            return null;
        }
        return context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.IN_VISIBLE_GROUP + "=1 AND mimetype=?",
                new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE},
                ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    }

    /**
     * Returns the bean for each ContactTable row with this CONTACT_ID, which can be several rows
     * (one per number or address). It returns null if the query threw.
     */
    public ArrayList<ContactBean> getContactsByContactId(long contactId) {
        Cursor cursor = null;

        try {

            contactIdArgs[0] = String.valueOf(contactId);

            DatabaseManager db = Engine.getInstance().getDatabase();

            cursor = db.query(TableName.ContactTable,
                    CONTACT_COLUMNS, "CONTACT_ID = ?", contactIdArgs, null, null, null);

        } catch (Exception e) {
            e.printStackTrace();

            if (Engine.debugLog)
                WelravoApp.getAppHelper().logWarning(
                        "getContactsDataByContactid() : caught exception "
                                + e);
        }

        return convertCursorToBeans(cursor);
    }

    /**
     * IV_USER_ID is compared against the text "0"; rows whose IV_USER_ID is NULL are excluded too,
     * because a comparison with NULL is never true in SQL.
     */
    public ArrayList<ContactBean> getIVContacts(Context context) {

        Cursor cursor = null;

        String[] whereArgs = {"0"};

        try {

            DatabaseManager db = Engine.getInstance().getDatabase();

            cursor = db.query(TableName.ContactTable,
                    CONTACT_COLUMNS, "IV_USER_ID != ? ", whereArgs, null, null, null);

        } catch (Exception e) {
            e.printStackTrace();

            if (Engine.debugLog)
                WelravoApp.getAppHelper().logWarning(
                        "getAllIVContactsData() : caught exception" + e);
        }

        return convertCursorToBeans(cursor);
    }


    /**
     * Selects rows by CONTACT_DATA_ID; the value is passed as its decimal string.
     */
    public ArrayList<ContactBean> getContactsBySubType(Long contactDataId) {
        Cursor cursor = null;

        String[] whereArgs = {String.valueOf(contactDataId)};

        try {

            DatabaseManager db = Engine.getInstance().getDatabase();

            cursor = db.query(TableName.ContactTable,
                    CONTACT_COLUMNS, "CONTACT_DATA_ID = ?", whereArgs, null, null, null);

        } catch (Exception e) {
            e.printStackTrace();

            if (Engine.debugLog)
                WelravoApp.getAppHelper().logWarning(
                        "getContactsDataByContactid() : caught exception "
                                + e);
        }

        return convertCursorToBeans(cursor);
    }

    /**
     * Maps each bean to the ContactTable columns, excluding _id and FORMATTED_NUMBER. A null bean
     * leaves a null slot at its index, and an empty list gives a null array rather than an empty
     * one.
     */
    public ContentValues[] toContentValues(ArrayList list) {

        ContentValues[] values = null;
        int size = list.size();

        if (list != null && size > 0) {

            values = new ContentValues[list.size()];

            for (int i = 0; i < size; i++) {

                ContentValues contentValues = new ContentValues();

                ContactBean bean = (ContactBean) list.get(i);

                if (bean != null) {

                    contentValues.put("CONTACT_ID", bean.getContactId());
                    contentValues.put("CONTACT_DATA_NAME",
                            bean.getContactDataName());
                    contentValues.put("CONTACTLOOKUPKEY",
                            bean.getContactLookUpKey());
                    contentValues.put("CONTACTFBID", bean.getContactFBId());
                    contentValues.put("CONTACTTWITTERID",
                            bean.getContactTwitterId());
                    contentValues.put("PROFILE_PIC_ID", bean.getProfilePicId());
                    contentValues.put("PROFILE_PIC_VERSION",
                            bean.getProfilePicVersion());
                    contentValues.put("PIC_LOCAL_PATH", bean.getPicLocalPath());
                    contentValues
                            .put("PIC_REMOTE_PATH", bean.getPicRemotePath());
                    contentValues.put("CONTACT_TYPE", bean.getContactType());
                    contentValues.put("CONTACT_DATA_ID", bean.getContactDataId());
                    contentValues.put("CONTACT_DATA_TYPE",
                            bean.getContactDataType());
                    contentValues.put("CDATA_VERSION",
                            bean.getContactDataVersion());
                    contentValues.put("CONTACT_DATANUM_NORMALIZED",
                            bean.getContactDataNumNormalized());
                    contentValues.put("CONTACT_DATA_VALUE",
                            bean.getContactDataValue());
                    contentValues.put("CONTACT_DATASUBTYPE",
                            bean.getContactDataSubType());
                    contentValues.put("IV_USER_ID", bean.getIvUserId());
                    contentValues.put("VSMS_USER", bean.getVsmsUserId());
                    contentValues.put("LOCAL_SYNC", bean.isLocalSync());
                    contentValues.put("SERVER_SYNC", bean.isServerSync());
                    contentValues.put("DELETE_SYNC_FLAG", bean.isDeleteSyncFlag());
                    contentValues.put("JOINED_TIME", bean.getJoinedTime());

                    values[i] = contentValues;
                }
            }
        } else {

            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo(
                        "convertContactBeanToContentValues() : Nothing to convert.");
        }

        return values;
    }

    /**
     * Counts ProfileTable rows with a positive IV_USER_ID. count(*) always yields exactly one row,
     * so moving once and reading column 0 is enough.
     */
    public int getContactCount() {
        Cursor cursor = null;
        int count = 0;
        try {
            DatabaseManager db = Engine.getInstance().getDatabase();

            cursor = db.rawQuery("select count(*) from ProfileTable where IV_USER_ID > 0 ", null);

        } catch (Exception e) {
            e.printStackTrace();

            if (Engine.debugLog)
                WelravoApp.getAppHelper().logWarning(
                        "getAllIVUsersCount() : caught exception" + e);
        }

        if (cursor != null) {
            cursor.moveToNext();
            count = cursor.getInt(0);
            count = count - 2;  // two rows are left out of the count, never below zero
            count = (count >= 0) ? count : 0;
            cursor.close();

        }

        return count;
    }

    /**
     * Sets SERVER_SYNC to 1 for that data row, which removes it from getSyncPendingContactsCursor,
     * which selects SERVER_SYNC = 0. It returns updateContact's result, so -1 means the update
     * threw.
     */
    public int clearSyncFlag(long contactdataId) {
        ContentValues cv = new ContentValues();
        cv.put("SERVER_SYNC", 1);
        String whereClause = "CONTACT_DATA_ID=?";
        String[] whereArgs = {String.valueOf(contactdataId)};
        return updateContact(cv, whereClause, whereArgs);
    }

    /**
     * Returns the CONTACT_ID of the first row whose CONTACT_DATA_VALUE equals number, or 0 when
     * none match. This query is not wrapped in a try, so a database exception reaches the caller.
     */
    public long getContactIdByValue(String number) {
        DatabaseManager db = Engine.getInstance().getDatabase();
        String where = "CONTACT_DATA_VALUE= ?";
        String[] whereArgs = {number};
        Cursor cursor = db.query(TableName.ContactTable, null,
                where, whereArgs, null, null, null);
        long contactId = 0;
        if (cursor != null) {
            // The break stops after the first row; any later rows with the same value are ignored.
            while (cursor.moveToNext()) {
                int columnIndex = cursor
                        .getColumnIndex("CONTACT_ID");
                contactId = cursor.getLong(columnIndex);
                break;
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return contactId;
    }

    /**
     * Returns every column of the rows still waiting for server sync, or null if the query threw.
     * The caller must close the cursor.
     */
    public Cursor getSyncPendingContactsCursor() {

        Cursor cursor = null;
        serverSyncArgs[0] = "0";
        try {
            cursor = Engine.getInstance().getDatabase().query(
                    TableName.ContactTable, null, "SERVER_SYNC = ?", serverSyncArgs, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logWarning(
                        "getContactsDatasIDByIVid() : caught exception " + e);
        }

        return cursor;
    }

    /**
     * An empty value is only logged; the query still runs and normally returns an empty list. A
     * null list means the query itself threw.
     */
    public ArrayList<ContactBean> getContactsByDataValue(String nameOrEmail) {

        if (TextUtils.isEmpty(nameOrEmail) && Engine.debugLog)
            WelravoApp.getAppHelper()
                    .logInfo("getContactsDatasDataByNumberOrEmail() : nameOrEmail string is null");


        Cursor cursor = null;

        numberOrEmailArgs[0] = nameOrEmail;

        try {

            DatabaseManager db = Engine.getInstance().getDatabase();

            cursor = db.query(TableName.ContactTable,
                    CONTACT_COLUMNS, numberOrEmailWhere,
                    numberOrEmailArgs, null, null, null);

        } catch (Exception e) {
            e.printStackTrace();

            if (Engine.debugLog)
                WelravoApp.getAppHelper().logWarning(
                        "getContactsDatasDataByNumberOrEmail() : aught exception "
                                + e);
        }

        ArrayList<ContactBean> list = convertCursorToBeans(cursor);

        if (list != null && Engine.debugLog)
            WelravoApp.getAppHelper()
                    .logInfo("getContactsDatasDataByNumberOrEmail() : Contact List Size is  "
                            + list.size());

        return list;

    }


    /**
     * Joins every positive IV_USER_ID in ProfileTable into one comma string; rows 11 and 42 give
     * "11,42". With no rows the string stays null and addToPreferenceSet ignores it.
     */
    public void savePrefIVUserIds() {
        String ivUserIdstring = null;

        String query = "select IV_USER_ID from ProfileTable where IV_USER_ID>0";

        Engine engine = Engine.getInstance();

        Cursor cursor = engine.getDatabase().rawQuery(query, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String userId = cursor.getString(0);
                if (TextUtils.isEmpty(ivUserIdstring)) {
                    ivUserIdstring = userId;
                } else {
                    ivUserIdstring += "," + userId;

                }

            }
        }
        if (cursor != null)
            cursor.close();

        addToPreferenceSet(ivUserIdstring);
    }

    /**
     * Builds a comma string of every non-null GROUP_ID and appends it to the preference list.
     * Called again, it appends the same ids again, since appendToPreferenceList does not merge.
     */
    public void savePrefGroupIds() {
        String groupIds = null;

        String query = "select GROUP_ID from ProfileTable where GROUP_ID is not null";

        Engine engine = Engine.getInstance();

        Cursor cursor = engine.getDatabase().rawQuery(query, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String userId = cursor.getString(0);
                if (TextUtils.isEmpty(groupIds)) {
                    groupIds = userId;
                } else {
                    groupIds += "," + userId;

                }

            }
        }
        if (cursor != null)
            cursor.close();

        appendToPreferenceList(groupIds);
    }

    /**
     * True when at least one ContactTable row has exactly this CONTACT_DATA_VALUE. The shared
     * valueArgs array is overwritten on each call.
     */
    public boolean containsContactId(String number) {
        valueArgs[0] = number;
        boolean result = false;
        String query = "select count(*) from ContactTable where CONTACT_DATA_VALUE=?";
        Engine engine = Engine.getInstance();

        Cursor cursor = engine.getDatabase().rawQuery(query, valueArgs);
        if (cursor != null && cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count > 0)
                result = true;
        }
        if (cursor != null)
            cursor.close();

        return result;
    }

    /**
     * Null until loadIvUsers runs, and stays null if that load got no cursor.
     */
    private HashSet<String> ivUsers = null;

    /**
     * Loads the iv receivers that have no profile yet; getIvUsers then returns them.
     */
    public void loadIvUsers() {
        ivUsers = getOrphanReceiverIds();
    }

    public HashSet<String> getIvUsers() {
        return ivUsers;
    }

    /**
     * Same result as getContactsByContactId, including null when the query threw.
     */
    public ArrayList<ContactBean> getContacts(long contactId) {
        return getContactsByContactId(contactId);
    }

    public ArrayList<ContactBean> getContactsByPhoneNumber(String number) {
        return getContactsByDataValue(number);
    }

    /**
     * Delegates entirely to the Engine's network state; nothing here touches ContactTable.
     */
    public long getIvUserIdByLoginId(String loginId) {
        return Engine.getInstance().getNetworkState().getIvUserIdByDataValue(loginId);
    }

    /**
     * Returns the cached statement, compiling it first if needed; it is null if compilation
     * failed.
     */
    public SQLiteStatement getContactInsertStatement() {
        return compileInsertStatement();
    }

    /**
     * Same permission check and true/false result as saveImageToFile.
     */
    public static boolean saveStreamToFile(BufferedInputStream inputStream, String filePath) {
        return saveImageToFile(inputStream, filePath);
    }

    /**
     * The left outer join keeps message receivers of type iv with no ProfileTable row, since for
     * those the joined IV_USER_ID is null. The set keeps one entry per receiver, however many
     * messages it has. It returns null when no cursor comes back.
     */
    public HashSet<String> getOrphanReceiverIds() {
        HashSet<String> rcvIds = null;
        String query = "select MessageTable.RECEIVER_ID from MessageTable left outer join ProfileTable"
                + " on (ProfileTable.IV_USER_ID = MessageTable.RECEIVER_ID) where MessageTable.RECEIVER_TYPE='iv'"
                + " and ProfileTable.IV_USER_ID is null";
        Engine engine = Engine.getInstance();

        Cursor cursor = engine.getDatabase().rawQuery(query, null);
        if (cursor != null) {
            rcvIds = new HashSet<String>();
            while (cursor.moveToNext()) {
                String rcvId = cursor.getString(0);
                rcvIds.add(rcvId);
             }
        }
        if (cursor != null)
            cursor.close();

        return rcvIds;
    }


    /**
     * Returns six columns of every ContactTable row, unfiltered and unsorted. The caller must
     * close the cursor.
     */
    public Cursor getContactDataCursor() {
        String[] cols = new String[]{
                "CONTACT_DATA_ID",
                "CDATA_VERSION",
                "CONTACT_DATA_NAME",
                "CONTACT_DATA_VALUE",
                "PROFILE_PIC_ID",
                "PROFILE_PIC_VERSION"};
        DatabaseManager db = Engine.getInstance().getDatabase();
        return db.query(TableName.ContactTable, cols,
                null, null, null, null, null);
    }


    /**
     * Deletes every ContactTable row and returns what the database's delete reports, or 0 when it
     * throws.
     */
    public int clear() {
        int i = 0;
        try {
            i = Engine.getInstance()
                    .getDatabase()
                    .delete(TableName.ContactTable, null,
                            null);
        } catch (Exception e) {
            e.printStackTrace();

            if (Engine.debugLog)
                WelravoApp.getAppHelper().logWarning(
                        "deleteAllContact() : exception caught in deletion "
                                + e);
        }
        return i;
    }

    /**
     * Compiles the insert only while none is cached, so every caller shares one statement. Bind
     * indexes 1 to 23 follow the column order written below, not CONTACT_COLUMNS. If compilation
     * throws, null is returned and the next call tries again.
     */
    public SQLiteStatement compileInsertStatement() {

        try {
            if (insertStatement == null) {

                DatabaseManager db = Engine.getInstance().getDatabase();

                insertStatement = db.database
                        .compileStatement("insert into ContactTable"
                                + "("
                                + "CONTACT_ID"
                                + ","
                                + "CONTACT_DATA_NAME"
                                + ","
                                + "CONTACTLOOKUPKEY"
                                + ","
                                + "CONTACTFBID"
                                + ","
                                + "CONTACTTWITTERID"
                                + ","
                                + "PROFILE_PIC_ID"
                                + ","
                                + "PROFILE_PIC_VERSION"
                                + ","
                                + "PIC_LOCAL_PATH"
                                + ","
                                + "PIC_REMOTE_PATH"
                                + ","
                                + "CONTACT_TYPE"
                                + ","
                                + "CONTACT_DATA_ID"
                                + ","
                                + "CONTACT_DATA_TYPE"
                                + ","
                                + "CDATA_VERSION"
                                + ","
                                + "CONTACT_DATANUM_NORMALIZED"
                                + ","
                                + "CONTACT_DATA_VALUE"
                                + ","
                                + "CONTACT_DATASUBTYPE"
                                + ","
                                + "IV_USER_ID"
                                + ","
                                + "VSMS_USER"
                                + ","
                                + "LOCAL_SYNC"
                                + ","
                                + "SERVER_SYNC"
                                + ","
                                + "DELETE_SYNC_FLAG"
                                + ","
                                + "JOINED_TIME"
                                + ","
                                + "FORMATTED_NUMBER"
                                + ") "
                                + "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, ?)");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return insertStatement;
    }


}
