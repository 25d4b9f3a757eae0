package com.welravo.instavoice.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ContactInfoBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.SupportContactBean;
import com.welravo.instavoice.beans.UpdateContactBean;
import com.welravo.instavoice.database.TableName;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.service.UrlMapDownloadTask;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.ContactTableHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ContactSyncManager extends NetworkModel {

    private final int batchLimit;

    private final int fetchLimit;

    private int counter = 0;

    private ArrayList<BaseBean> beans = null;

    private HashMap<String, String> contactIdByNumber = new HashMap<>();

    private HashMap<String, String> idCache = new HashMap<>();

    private ArrayList<ContactInfoBean> contactInfoBeans;
    private ArrayList<Integer> contactIds = null;

    private ArrayList<BaseBean> pendingBeans = null;
    private boolean contactLoadingDone;

    private boolean fetching = false;

    private int pendingCursorCount;
    private int pendingCursorIndex;

    private HashMap<Long, UpdateContactBean> updateContactsById = null;

    long syncStartTime;

    private int dbCursorCount;
    int syncState;
    private int dbCursorIndex;
    private boolean dbCursorOpen;

    private Cursor dbCursor;
    private int cursorCount, cursorCountA;
    private Cursor contactCursor;
    HashMap<Long, ProfileBean> profilesById;
    private ArrayList<BaseBean> pendingBeans2 = null;
    // Contact data values already written to the contact table in the current pass
    private HashSet<String> blockedIds = new HashSet<String>();
    private int emailCount;
    private Cursor photoCursor;
    private int emailPosition;

    HashMap<Long, Integer> contactVersions = null;

    private boolean hasMoreContacts;

    private Cursor pendingCursor;

    private int photoIdColumn;

    private int dataVersionColumn;

    private int contactIdColumn;

    private int displayNameColumn;

    private int lookupColumn;

    private int idColumn;

    private int mimetypeColumn;

    private int data1Column;

    private int data2Column;

    private int dataLabelColumn;

    private HashSet<String> dataValues;

    private Boolean awaitingIvIds = false;

    private HashSet<Long> pendingPhotoIds;

    private void loadDataIdVersions() {


        // The version maps are filled only below API 18. On newer releases they keep their
        // previous contents.
        if (Build.VERSION.SDK_INT < 18) { // JELLY_BEAN_MR2
            if (contactVersions == null) {
                contactVersions = new HashMap<Long, Integer>();
            } else {
                contactVersions.clear();
            }

            if (updateContactsById == null)
                updateContactsById = new HashMap<Long, UpdateContactBean>();
            else {
                updateContactsById.clear();
            }

            dataValues.clear();

            Cursor cursor = Engine.getInstance().getUserPrefs().getContactDataCursor();

            if (cursor != null) {
                int dataIdLoc = cursor.getColumnIndex("CONTACT_DATA_ID");
                int dataVersionLoc = cursor.getColumnIndex("CDATA_VERSION");
                int dataAddressLoc = cursor.getColumnIndex("CONTACT_DATA_NAME");
                int dataValueLoc = cursor.getColumnIndex("CONTACT_DATA_VALUE");

                int profileIdLoc = cursor.getColumnIndex("PROFILE_PIC_ID");
                int profileVersionLoc = cursor.getColumnIndex("PROFILE_PIC_VERSION");

                while (cursor.moveToNext()) {
                    UpdateContactBean updateContactBean = new UpdateContactBean();

                    updateContactBean.dataValue = cursor.getString(dataAddressLoc);
                    updateContactBean.dataVersion = cursor.getInt(dataVersionLoc);

                    // Entries are keyed by CONTACT_DATA_ID. dataValues collects CONTACT_DATA_VALUE
                    // separately from the name stored in the bean.
                    updateContactsById.put(cursor.getLong(dataIdLoc), updateContactBean);
                    dataValues.add(cursor.getString(dataValueLoc));

                    int profilePicVersion = cursor.getInt(profileVersionLoc);
                    // Only non-negative profile picture versions are recorded in contactVersions.
                    if (profilePicVersion > -1) {
                        Long profileId = cursor.getLong(profileIdLoc);
                        if (profileId != null) {
                            contactVersions.put(profileId, profilePicVersion);
                        }
                    }
                }
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().logInfo("updateDataIdsVersionHashMap() : size of dataIdsVersion : " + updateContactsById.size());
                }

                // The cursor is closed only when one was returned.
                cursor.close();
            }
        }
    }

    private void insertContacts() {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("addContactsToDB : Entry");
        boolean firstEvent = false;
        Engine engine = Engine.getInstance();

        // Nothing runs without an open contact cursor with rows; otherwise the call only logs.
        if ((contactCursor != null) && (cursorCount != 0)) {

            // Once the index has passed the count, the cursor is closed and all state reset
            // without reading.
            if (cursorCountA > cursorCount) {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logDebug("addContactsToDB : Cursor Index is greater then cursor count");
                if (contactCursor != null)
                    contactCursor.close();
                contactCursor = null;
                cursorCount = 0;
                engine.clearingData = false;
                cursorCountA = 0;
            } else {

                // allContacts is true only for the batch that starts at position 0.
                firstEvent = cursorCountA == 0;

                if (contactIds == null) {
                    contactIds = new ArrayList<Integer>();
                } else {
                    contactIds.clear();
                }

                Integer contactId;

                final String MIMETYPE_EMAIL = "vnd.android.cursor.item/email_v2";
                final String MIMETYPE_PHONE = "vnd.android.cursor.item/phone_v2";
                boolean contactsNeedSync = engine.getFrontEnd().shouldSyncContacts();
                contactInfoBeans = createContactInfoList();


                SQLiteStatement fastWriter;

                fastWriter = engine.getUserPrefs().getContactInsertStatement();

                try {

                    // Each call resumes at cursorCountA, the position after the previous batch.
                    contactCursor.moveToPosition(cursorCountA);

                    String contactPhone = "";

                    hasMoreContacts = false;

                    // Column indexes are looked up only for the batch at position 0 and reused by
                    // later calls. contactCursor must keep the same projection for the whole pass.
                    if (cursorCountA == 0) {
                        photoIdColumn = contactCursor.getColumnIndex("photo_id");
                        dataVersionColumn = contactCursor.getColumnIndex("data_version");
                        contactIdColumn = contactCursor.getColumnIndex("contact_id");
                        displayNameColumn = contactCursor.getColumnIndex("display_name");
                        lookupColumn = contactCursor.getColumnIndex("lookup");
                        idColumn = contactCursor.getColumnIndex("_id");
                        mimetypeColumn = contactCursor.getColumnIndex("mimetype");
                        data1Column = contactCursor.getColumnIndex("data1");
                        data2Column = contactCursor.getColumnIndex("data2");
                        dataLabelColumn = contactCursor.getColumnIndex("data2");
                    }

                    // All inserts of one batch share a single transaction, committed in the
                    // finally block below.
                    engine.getDatabase().sqLiteDatabase.beginTransaction();
                    int counter = 0;

                    // The batch is 1000 rows, or 500 when isSmallBatch() holds, meaning beans is
                    // null or has at most two entries.
                    int max = 1000;
                    if (isSmallBatch())
                        max = 500;

                    // counter counts every row consumed, including skipped invalid emails and
                    // empty phones. A batch is therefore bounded by rows read, not rows inserted.
                    // This local counter hides the field of the same name, and the field is left
                    // untouched.
                    while (counter < max && !contactCursor.isAfterLast()) {
                        String photoId = contactCursor.getString(photoIdColumn);
                        int dataVersion = contactCursor.getInt(dataVersionColumn);

                        long photo_id = 0;
                        if (!TextUtils.isEmpty(photoId)) {
                            // An empty photo id becomes 0. A non-numeric id would make
                            // Long.valueOf throw.
                            photo_id = Long.valueOf(photoId);
                        }

                        contactId = contactCursor.getInt(contactIdColumn);
                        String displayName = contactCursor.getString(displayNameColumn);
                        String lookup = contactCursor.getString(lookupColumn);

                        long dataId = (long) contactCursor.getLong(idColumn);


                        String mimetype = contactCursor.getString(mimetypeColumn);
                        String contactData = null;
                        String contactValue = null;
                        String name_tag = null;
                        String type = null;

                        if (mimetype.equals(MIMETYPE_EMAIL)) {


                            type = "e";
                            contactValue = contactCursor.getString(data1Column);
                            // Invalid emails are skipped but still advance the cursor and the
                            // counter.
                            if (AppUtils.isValidEmail(contactValue)) {
                                name_tag = contactCursor.getString(dataLabelColumn);
                                if (TextUtils.isEmpty(name_tag)) {
                                    name_tag = String.valueOf(Email.TYPE_OTHER);
                                }
                            } else {
                                if (contactCursor.isAfterLast())
                                    break;

                                contactCursor.moveToNext();
                                counter++;
                                continue;


                            }
                        } else if (mimetype.equals(MIMETYPE_PHONE)) {
                            type = "tel";
                            // Get phone number
                            String phone = contactCursor.getString(data1Column);
                            // The number is normalized first. If it formats to empty, the row is
                            // skipped but still counted.
                            contactPhone = AppUtils.formatPhoneNumber2(WelravoApp.getAppContext(), phone);
                            contactData = contactPhone;
                            if (TextUtils.isEmpty(contactPhone)) {
                                if (!contactCursor.isAfterLast()) {
                                    contactCursor.moveToNext();
                                    counter++;
                                    continue;
                                } else
                                    break;
                            }
                            name_tag = contactCursor.getString(data2Column);

                            // A phone label defaults only when null, while an email label defaults
                            // when empty as well.
                            if (name_tag == null) {
                                name_tag = String.valueOf(Phone.TYPE_OTHER);
                            }
                            contactValue = contactPhone;
                        }


                        // Only rows with a value reach contactInfoBeans and contactIds. The table
                        // insert below is governed separately by blockedIds.
                        if (!TextUtils.isEmpty(contactValue)) {
                            contactIds.add(contactId);
                            ContactInfoBean contactbean = loadContactInfo(String.valueOf(contactId), contactValue);
                            String name_tagDescription = AppUtils.getPhoneTypeLabel(name_tag);
                            contactbean.setName_tag(name_tagDescription);
                            contactInfoBeans.add(contactbean);
                        }

                        // Deduplication is by contact value, not by contact: a number or email
                        // shared by two contacts is inserted only once per pass. blockedIds is
                        // cleared only after the last batch, so this holds across batches too.
                        // Rows of other mimetypes keep a null value. The first of them is inserted
                        // and adds null to the set, so later ones in the same pass are skipped.
                        if (!blockedIds.contains(contactValue)) {
                            // Bind positions 1 to 23 must match the column order of the statement
                            // from getContactInsertStatement(). Positions 4, 5 and 8 are always
                            // null, and 7, 9, 10 and 17 to 22 are fixed.
                            fastWriter.bindLong(1, contactId);
                            fastWriter.bindString(2, displayName);
                            fastWriter.bindString(3, lookup);
                            fastWriter.bindNull(4);
                            fastWriter.bindNull(5);

                            fastWriter.bindDouble(6, (double) photo_id);

                            fastWriter.bindLong(7, 0);

                            fastWriter.bindNull(8);

                            fastWriter.bindString(9, "");

                            fastWriter.bindLong(10, 3);

                            fastWriter.bindLong(11, dataId);

                            if (type == null)
                                fastWriter.bindNull(12);
                            else
                                fastWriter.bindString(12, type);

                            fastWriter.bindLong(13, (long) dataVersion);

                            if (contactData == null) {
                                fastWriter.bindNull(14);
                            } else {
                                fastWriter.bindString(14, contactData);
                            }
                            if (contactValue == null) {
                                fastWriter.bindNull(15);
                            } else {

                                fastWriter.bindString(15, contactValue);
                            }

                            if (name_tag == null) {
                                fastWriter.bindNull(16);
                            } else {
                                fastWriter.bindString(16, name_tag);
                            }
                            fastWriter.bindLong(17, 0);
                            fastWriter.bindLong(18, 1);
                            fastWriter.bindLong(19, 1);
                            fastWriter.bindLong(20, 0);
                            fastWriter.bindLong(21, 0);
                            fastWriter.bindLong(22, 0);

                            // For email rows contactData stays null, so the formatter receives
                            // null here.
                            fastWriter.bindString(23, AppUtils.formatPhoneNumber(
                                    WelravoApp.getAppContext(), contactData, contactData, false));
                            fastWriter.executeInsert();
                            // The value is recorded only after the insert, so a later row with the
                            // same value is skipped even in another batch.
                            blockedIds.add(contactValue);

                            if (Engine.debugLog)
                                WelravoApp.getAppHelper().logDebug(
                                        "ConvertCursorToList : adding to  hashContactDataValue :: "
                                                + contactValue);
                        }
                        if (!contactCursor.isAfterLast()) {
                            contactCursor.moveToNext();
                            counter++;
                        } else {
                            break;
                        }

                    } // end while

                    // The index always advances by the full batch size
                    cursorCountA += max;

                    // No event is sent for a batch that produced no beans.
                    if (contactInfoBeans.size() > 0) {
                        UiEvent contactEvent = new UiEvent();
                        contactEvent.extraData = contactIds.toString();
                        contactEvent.allContacts = firstEvent;
                        contactEvent.accessToken = true;
                        // contactIds is rendered into extraData before clearing, so the event
                        // keeps this batch's ids as a string.
                        contactIds.clear();
                        if (contactsNeedSync) {
                            contactEvent.contactInfoBeanList = contactInfoBeans;
                            // lastUpdate is set only on the batch that carries the index past the
                            // row count. With cursorCount 2300 and max 1000, the index goes 1000,
                            // 2000, 3000, so the third batch is last. With cursorCount exactly
                            // 2000, the index reaches 2000, which is not greater. A third call
                            // then starts at position 2000, reads nothing and only then finishes.
                            if (cursorCountA > cursorCount) {
                                contactEvent.lastUpdate = true;
                                if (Engine.debugLog)
                                    WelravoApp.getAppHelper()
                                            .logInfo("ContactSync endTime all the db record added: time : "
                                                    + System.currentTimeMillis());
                                System.out
                                        .println("ContactSync endTime all the db record added: time : "
                                                + System.currentTimeMillis());
                            }

                            if (Engine.debugLog)
                                WelravoApp.getAppHelper()
                                        .logDebug("addContactsToDB : Add MinEnquire Phone Request");
                            // Event 163 carries the bean list when contacts need syncing.
                            // Otherwise event 36 is sent without it.
                            Engine.getInstance().addEngineEvent2(1, 163, contactEvent);
                        } else {
                            if (Engine.debugLog)
                                WelravoApp.getAppHelper()
                                        .logDebug("addContactsToDB : Add MinEnquire Phone Request");
                            Engine.getInstance().addEngineEvent2(1, 36, contactEvent);
                        }


                    }
                } finally {

                    // The finally block always marks the transaction successful and ends it. It
                    // then either finishes the pass or queues event 35 so the next batch runs as a
                    // separate engine event.
                    engine.getDatabase().sqLiteDatabase.setTransactionSuccessful();
                    engine.getDatabase().sqLiteDatabase.endTransaction();

                    if (cursorCountA > cursorCount) {
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper()
                                    .logDebug("addContactsToDB : Cursor Index is greater, now closing the cur and adding post process sync events");
                        }
                        postProcessAfterSync();
                        engine.getFrontEnd().setContactSyncStatus(1);
                        blockedIds.clear();

                        // Event 104 follows the final batch only when no contact sync is needed.
                        if (!contactsNeedSync) {
                            Engine.getInstance().addEngineEvent2(1, 104, null);
                        }


                        if (contactCursor != null)
                            contactCursor.close();
                        contactCursor = null;
                        engine.clearingData = false;
                        cursorCountA = 0;
                        cursorCount = 0;
                    } else {
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper()
                                    .logDebug("addContactsToDB : Cursor Index is Less then cursor count. Again adding ADDLOCALCONTACT Event");
                            WelravoApp.getAppHelper().logDebug(
                                    "addContactsToDB : CursorIndex  : " + cursorCountA
                                            + "CursorCount   : " + cursorCount);
                        }

                        Engine.getInstance().addEngineEvent2(1, 35, null);
                    }
                }
            }
        } else {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug("addContactsToDB : Cursor is null or Cursor count is zero");
        }
    }

    private boolean isSmallBatch() {
        // True when beans is null or holds at most two entries.
        return beans == null || beans.size() <= 2;
    }

    private ArrayList<ContactInfoBean> createContactInfoList() {
        // A new list is made for each batch rather than clearing the old one. The previous list
        // may already be held by a queued UiEvent.
        contactInfoBeans = new ArrayList<ContactInfoBean>(1000);
        return contactInfoBeans;
    }


    private void updateSupportContactPhotos() {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("fetchSupportPhotos : Entry");

        ArrayList<SupportContactBean> supportData = Engine.getInstance().getPermissionHelper().getSupportContacts();

        if (supportData != null) {
            ContentValues values = new ContentValues();
            ContentValues profileValues = new ContentValues();
            String url, uploadfileName;

            for (SupportContactBean data : supportData) {
                values.clear();
                profileValues.clear();

                int j = -2;

                // The "IVSupport" category, matched ignoring case, maps to contact id -1; every
                // other category maps to -2.
                if ("IVSupport".equalsIgnoreCase(data.getSupportCatID())) {
                    j = -1;
                }

                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logDebug(
                            "fetchSupportPhotos : download for url " + data.getPhoto_url());

                String contact_id = String.valueOf(j);
                url = data.getPhoto_url();
                // Missing or default picture URLs write empty paths instead of leaving the old
                // ones.
                if (!TextUtils.isEmpty(url) && !ContactTableHelper.isDefaultProfilePic(url)) {
                    uploadfileName = AppUtils.toIvKey(url);
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logDebug(
                                "fetchSupportPhotos(): file name " + uploadfileName + " uri " + url);

                    values.put("PIC_REMOTE_PATH", url);
                    values.put("PIC_LOCAL_PATH", uploadfileName);

                    profileValues.put("PIC_REMOTE_PATH", url);
                    profileValues.put("PIC_LOCAL_PATH", uploadfileName);
                    // contactIdByNumber is keyed by the local file name here, with the remote URL
                    // as value.
                    contactIdByNumber.put(uploadfileName, url);
                } else {
                    values.put("PIC_REMOTE_PATH", "");
                    values.put("PIC_LOCAL_PATH", "");

                    profileValues.put("PIC_REMOTE_PATH", "");
                    profileValues.put("PIC_LOCAL_PATH", "");
                }
                int n = Engine.getInstance().getDatabase()
                        .update(TableName.ContactTable, values,
                                "CONTACT_ID=?",
                                new String[]{contact_id});

                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logDebug(
                            "updateDBWithIVUser:: contactData " + contact_id + " updated rowCount "
                                    + n);

                // The profile table is updated only when the contact table update changed at least
                // one row.
                if (n != 0)
                    Engine.getInstance()
                            .getDatabase()
                            .update(TableName.ProfileTable, profileValues,
                                    "CONTACT_ID=?",
                                    new String[]{contact_id});

            }
        }
    }

    private void setPhotosAndEnquireNumbers() {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("setPhotosAndEnquirePhone : Entry");

        if ((photoCursor != null) && (emailCount != 0)) {

            if (emailPosition > emailCount) {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logDebug("setPhotosAndEnquirePhone : Cursor Index is greater then cursor count");
                if (photoCursor != null)
                    photoCursor.close();
                photoCursor = null;
                emailCount = 0;
                emailPosition = 0;
            } else {

                boolean firstBatch = emailPosition == 0;
                final int MAX = 500;
                // Photos are processed 500 rows per call from emailPosition. firstBatch is true
                // only at position 0.
                syncContactsFromCursor(photoCursor, emailPosition, MAX, true, firstBatch);


                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logInfo("setPhotosAndEnquirePhone() : cursor index : " + emailPosition + "cursor count : " + emailCount);
                emailPosition += MAX;
                // With emailCount 1200, calls start at 0, 500 and 1000, and the third finishes at
                // 1500. With exactly 1000, a third call at position 1000 is needed before 1500
                // exceeds the count.
                if (emailPosition > emailCount) {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logDebug("setPhotosAndEnquirePhone : Cursor Index is greater, now closing the cur and adding post process sync events");
                    Engine.getInstance().addEngineEvent2(1, 36, null);
                    Engine.getInstance().addEngineEvent2(1, 38, null);

                    if (Engine.getInstance().initFlagL) {
                        Engine.getInstance().addEngineEvent2(1, 53, null);
                    }
                    // initFlagL is cleared after event 53 is queued, so that event fires at most
                    // once per pass.
                    Engine.getInstance().initFlagL = false; // finally clear the
                    // flag
                    if (photoCursor != null)
                        photoCursor.close();
                    photoCursor = null;
                    emailPosition = 0;
                    emailCount = 0;
                    pendingPhotoIds.clear();
                } else {

                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().logDebug("setPhotosAndEnquirePhone : Cursor Index is Less then cursor count. Again adding UPDATECONTACTPROFILEPIC Event");
                        WelravoApp.getAppHelper().logDebug("setPhotosAndEnquirePhone : CursorIndex  : " + emailPosition + "CursorCount   : " + emailCount);
                    }
                    // Event 105 schedules the next photo batch.
                    Engine.getInstance().addEngineEvent2(1, 105, null);

                }
            }
        } else {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug("setPhotosAndEnquirePhone : Cursor is null or Cursor count is zero");
        }

    }


    private void processTelephonyContacts() {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("updateTelephonyContactData() : Entry");

        if (contactCursor != null) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("updateTelephonyContactData() : cursor count : " + cursorCount
                        + " and cursor index : " + cursorCountA);

            // From API 18 the whole cursor is handled in one call, and the index and count are not
            // used.
            if (Build.VERSION.SDK_INT >= 18) {
                syncContactsFromCursor(contactCursor);
                Engine.getInstance().clearingData = false;
            } else {
                // Below API 18 rows go 1000 per call. The end test here is >=, so a count of 2000
                // finishes after exactly two calls.
                if (cursorCountA < cursorCount) {
                    syncContactsFromCursor(contactCursor, cursorCountA, 1000);
                    cursorCountA += 1000;
                }

                if (cursorCountA >= cursorCount) {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logInfo("updateTelephonyContactData() : Cursor Index is greater then cursor count.");
                    contactCursor.close();
                    contactCursor = null;
                    cursorCountA = 0;
                    cursorCount = 0;
                    Engine.getInstance().clearingData = false;

                    if (Engine.getInstance().initFlagL) {
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logDebug("updateTelephonyContactData() : sync pending flag is :" + Engine.getInstance().initFlagL);
                        Engine.getInstance().addEngineEvent2(1, 53, null);
                    }

                    long syncEndTime = System.currentTimeMillis();
                    // The last sync time is recorded only on the batched path below API 18.
                    Engine.getInstance().getFrontEnd().setLastSyncTime(syncEndTime);

                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logInfo("updateTelephonyContactData() : total SyncTime in native change: "
                                + (syncEndTime - syncStartTime) / 1000 + "sec");

                } else {
                    // Event 54 schedules the next batch of 1000.
                    Engine.getInstance().addEngineEvent2(1, 54, null);
                }
            }
        } else {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("updateTelephonyContactData() : cursor is null ");
        }
    }

    private void initProfileMap() {
        // This replaces any previous map rather than clearing it.
        profilesById = new HashMap<Long, ProfileBean>(1000);
    }

    private void removeIvDirectoryImages() {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("handleIVDirRemoval() : called");
        Map<String, String> urlMap = new HashMap<String, String>(512);

        ProfileBean bean;

        String imageName;
        String url;
        Context context = WelravoApp.getAppContext();

        // Every element of beans must be a ProfileBean, and beans must not be null.
        for (BaseBean base : beans) {
            bean = (ProfileBean) base;
            imageName = bean.picLocalPath;
            url = bean.picRemotePath;
            if (imageName != null && url != null) {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logDebug(
                            "handleIVDirRemoval() : imageName " + imageName + " url " + url);
                urlMap.put(imageName, url);
            } else {
                imageName = bean.picLocalPath;
                if (!TextUtils.isEmpty(imageName) && TextUtils.isEmpty(bean.picRemotePath)
                        && bean.contactId > 0) {
                    ContactTableHelper.startImageDownload(bean.contactId, imageName, context);
                }
            }
        }

        if (!urlMap.isEmpty()) {
            // A clone is handed to the task so that clearing urlMap right after does not empty the
            // task's map.
            new UrlMapDownloadTask(3, context)
                    .execute((HashMap<String, String>) ((HashMap) urlMap).clone());
            urlMap.clear();
        }

    }

    private void onNoMoreContacts() {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug(
                    "noMoreContacts() : dbcursorIndex is greater then dbCursorCount : "
                            + dbCursorIndex + " : " + dbCursorCount);
        if (dbCursor != null)
            dbCursor.close();
        dbCursor = null;
        dbCursorOpen = false;
        dbCursorIndex = 0;
        dbCursorCount = 0;
        // contactLoadingDone is set after the database cursor state is reset.
        contactLoadingDone = true;
        File lockFile = Engine.getInstance().getFrontEnd().getLockFile();
        // Images are processed only when the lock file is absent. It is created first, so this
        // runs once per lock file.
        if (!ContactTableHelper.isImageFileExisting(lockFile)) {
            createLockFile(lockFile);
            removeIvDirectoryImages();
        }
    }

    private void readPendingContacts() {
        Engine engine = Engine.getInstance();
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("readSyncPendingContact() :  entry ");
        // Nothing is read while a pending sync is already marked running.
        if (!engine.getFrontEnd().isPendingSyncRunning()) {
            pendingCursor = engine.getUserPrefs().getSyncPendingContactsCursor();
            if (pendingCursor != null && pendingCursor.getCount() > 0) {
                pendingCursorCount = pendingCursor.getCount();
                pendingCursorIndex = 0;
                // The running flag is set before event 51 is queued, so a repeated call is ignored
                // until it is cleared.
                engine.getFrontEnd().setPendingSyncRunning(true);
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logInfo("readSyncPendingContact() :  cur is not null , pending cursor count : " + pendingCursorCount + " pending cusor index : " + pendingCursorIndex);
                engine.addEngineEvent2(1, 51, null);
            } else {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().logInfo("readSyncPendingContact() :  curson null no pending contact to sync ");
                }
                // An empty cursor is closed and the flag cleared. A null cursor leaves the flag as
                // it was.
                if (pendingCursor != null) {
                    pendingCursor.close();
                    pendingCursor = null;
                    engine.getFrontEnd().setPendingSyncRunning(false);
                }
            }
        }
    }


}
