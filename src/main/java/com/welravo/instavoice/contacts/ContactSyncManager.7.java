package com.welravo.instavoice.contacts;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ContactInfoBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.TrackContactBean;
import com.welravo.instavoice.database.TableName;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.service.UrlMapDownloadTask;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.ContactTableHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public class ContactSyncManager extends NetworkModel {
    private final int maxCount;
    private final int batchLimit;
    private boolean dbCursorOpen;
    private Cursor dbCursor;
    private int dbCursorIndex;
    private int dbCursorCount;
    private Cursor pendingCursor;
    private int pendingCursorIndex;
    private int pendingCursorCount;
    private ArrayList<BaseBean> beans = null,pendingBeans = null;
    ArrayList<BaseBean> newBeans = new ArrayList<BaseBean>();
    private Cursor contactCursor;
    private int cursorCount,cursorCountA,contactIdIndex,dataValueIndex,dataSubtypeIndex;
    private boolean fetching = false; private int counter = 0;
    private HashMap<String,String> contactIdByNumber = new HashMap<String,String>();
    private ContentValues contentValues;
    private String whereArgs[]; private ArrayList<Integer> contactIds = null;
    public HashMap<String, ProfileBean> profilesByContactId = new HashMap<String, ProfileBean>();
    private Boolean awaitingIvIds = false;
    public static final String LOCK_FILE_NAME = File.separator + ".ivlock" ;
    int state;
    private ArrayList<ContactInfoBean> contactInfoBeans;
    private HashSet<Long> contactIdsWithPhoto;
    HashMap<Long, ProfileBean> profilesById;
    private boolean ivDirDeleted;
    private boolean contactLoadingDone;

    public ChatResult getContacts(int getter, boolean getLogs){
        ArrayList<BaseBean> profileList = null;ChatResult cResult = new ChatResult();
        int nsource = getter;
        FileLogger fl = WelravoApp.getAppHelper();
        // While image recovery is running and no contacts are loaded, the call returns 101 without
        // queueing another reload.
        if(ivDirDeleted && (beans == null || beans.size() == 0)) {
            cResult.resultCode = 101;
            if (Engine.debugLog) fl.logDebug("getContacts() : iv folder delete recovery in progress.");
            return cResult;
        }else
            if (Engine.debugLog) fl.logInfo("getContacts : source type : " + nsource);

        if(!ivDirDeleted){
            File ivDir = Engine.getInstance().getFrontEnd().getIvDirectory();
            // A missing images directory starts recovery. The lock file is written, the in-memory
            // lists are emptied under the lock, and a reload (event 36) is queued. The result code
            // is the queued event's id.
            if(!ContactTableHelper.isImageFileExisting(ivDir) ){
                createLockFile(ivDir);
                ivDirDeleted = true;
                if (Engine.debugLog) fl.logDebug("getContacts() : iv images dir deleted. Need to download images");
                acquireLock();
                if(beans != null) beans.clear();
                if(profilesById != null) profilesById.clear();
                releaseLock();
                int event = Engine.getInstance().addEngineEvent(1, 36, null);
                cResult.resultCode = event;
                return cResult;
            }
            acquireLock();
            // The lock is released by hand here because this block is outside the try/finally
            // below.
            if(beans == null || beans.size() == 0){
                if (Engine.debugLog) fl.logDebug("getContacts() : contact list null add event to get contact list");
                int event = Engine.getInstance().addEngineEvent(1, 36, null);
                cResult.resultCode = event;
                releaseLock();
                return cResult;
            }
            releaseLock();
        }

        try {
            acquireLock();
            if (Engine.debugLog) fl.logInfo("getContacts : source type : " + nsource);
            if (Engine.debugLog) fl.logInfo("getContacts() : contact list size : " + beans.size());
            if (newBeans == null) {
                newBeans = new ArrayList<BaseBean>();
            } else {
                newBeans.clear();
            }

            for (BaseBean bb : beans) {
                ProfileBean pb = (ProfileBean) bb;
                boolean listed = false;
                // Source 1 lists only profiles with ivFlag 1, and source 5 lists every profile.
                // Any other source lists nothing, which leads to -10005.
                switch (nsource) {
                    case 1:
                        if (profileList == null)
                            profileList = new ArrayList<BaseBean>(500);
                        if (pb.ivFlag == 1) {
                            if (Engine.debugLog) fl.logInfo("ProfileName 1: Diaplay Name :" +pb.getDispName() + " : " + pb.getIvUserId());
                            listed = true;
                        }
                        break;
                    case 5:
                        if (profileList == null)
                            profileList = new ArrayList<BaseBean>(beans.size());
                        listed = true;
                        break;
                }
                if (listed) {
                    // Celebrity profiles are kept out of the returned list but still get a
                    // sortOrder and can still land in newBeans.
                    if (!"celebrity".equalsIgnoreCase(pb.contactType)) {
                       profileList.add(pb);
                    }
                    // Newly joined profiles get sortOrder 0 and all others get 1.
                    if (pb.getIsNewJoined() == 1) {
                        newBeans.add(pb); pb.sortOrder = 0;
                    }else{
                        pb.sortOrder = 1;
                        continue;
                    }
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();fl.logError("getContacts : " + ee.getMessage());
            // After a failure the list is emptied, so the caller gets -10005 instead of a partial
            // list.
            profileList = new ArrayList<>();
        } finally {
            releaseLock();
        }
        // Call logs are read after the lock is released.
        ArrayList<BaseBean> logList = AppUtils.getCallLogBeans(WelravoApp.getAppContext(), getLogs);
        if (logList != null && logList.size() > 0) {
            cResult.pendingItems = logList;
        }
        if (profileList != null && profileList.size() > 0) {
            cResult.items = profileList;
            Collections.sort(cResult.items);
            cResult.resultCode = 100;
            if (Engine.debugLog) fl.logInfo("getContacts : data list size : " + cResult.items.size() );
        } else {
            if (Engine.debugLog) fl.logInfo("getContacts : data list size : null data ");
            cResult.resultCode = -10005;
        }
        if (Engine.debugLog) fl.logInfo("getContacts :: isIVDirDeleted " + ivDirDeleted + " isContactLoadingDone :: "
                + contactLoadingDone);
        // Images are removed only once recovery was started and contact loading has finished. Both
        // flags are then reset so this happens once.
        if(ivDirDeleted && contactLoadingDone) {
            removeIvDirectoryImages();
            ivDirDeleted = false; contactLoadingDone = false;
        }
        return cResult;
    }

    public ChatResult requestConversation(ConversationBean convB) {
        UiEvent emetEvent = new UiEvent();ChatResult cResult = new ChatResult();
        emetEvent.bean = convB;
        int event = Engine.getInstance().addEngineEvent(1, 63, emetEvent);
        cResult.resultCode = event;
        return cResult;
    }

    public ChatResult requestTrackContact(TrackContactBean trackB){
        ChatResult cResult = new ChatResult();
        if(trackB != null){
            UiEvent emetEvent = new UiEvent();
            emetEvent.bean = trackB;
            int event = Engine.getInstance().addEngineEvent(1, 55, emetEvent);
            cResult.resultCode = event;
        }
        return cResult;
    }

    public ChatResult sendInvitation(ArrayList<BaseBean> inviteList, String msg) {
        if (Engine.debugLog) WelravoApp.getAppHelper().logDebug("sendInvitation() : enter");
        ChatResult cResult = new ChatResult();
        if (inviteList != null && inviteList.size() > 0) {
            UiEvent emetEvent = new UiEvent();
            emetEvent.inviteList = inviteList;emetEvent.inviteMessage = msg;
            int event = Engine.getInstance().addEngineEvent(1, 52, emetEvent);
            cResult.resultCode = event;
        }
        else
            if (Engine.debugLog) WelravoApp.getAppHelper().logError("sendInvitation() : inviteList null");
        return cResult;
    }

    public void fillProfileContactList(int callstate) {
        this.contactLoadingDone = false;
        int rowLimit = 0;int count = 0;
        FileLogger fl = WelravoApp.getAppHelper();
        Engine engine = Engine.getInstance();

        if (Engine.debugLog){
            fl.logDebug("fillProfileContactList() :  entry ");
            fl.logInfo("fillProfileContactList() :  db cursor count : " + this.dbCursorCount);
            fl.logInfo("fillProfileContactList() :  db cursor index : " + this.dbCursorIndex);
        }
        if (this.dbCursor == null) {
            if (Engine.debugLog) fl.logError("fillProfileContactList() : db cursor null");
            return;
        } else if (this.dbCursorIndex <= this.dbCursorCount) {
            int totalCursorCount = this.dbCursor.getCount();
            // Small batches take 500 rows. Otherwise at most 30000 rows are read per pass.
            if(isSmallBatch()){
                rowLimit = 500;
            }else if(totalCursorCount > 30000){
                rowLimit = 30000;
            }else{
                rowLimit = totalCursorCount;
            }

            this.dbCursor.moveToPosition(this.dbCursorIndex);
            int _PIC_LOCAL_PATH_Index = dbCursor
                    .getColumnIndex("_PIC_LOCAL_PATH");
            int _PIC_REMOTE_PATH_Index = dbCursor
                    .getColumnIndex("_PIC_REMOTE_PATH");
            int _DATA_VALUE_Index = dbCursor
                    .getColumnIndex("CONTACT_DATA_VALUE");
            int _FORMATTED_NUMBER_Index = dbCursor
                    .getColumnIndex("FORMATTED_NUMBER");
            int _CONTACT_DATA_TYPE_Index = dbCursor
                    .getColumnIndex("CONTACT_DATA_TYPE");
            int _CONTACT_DATA_SUB_TYPE_Index = dbCursor
                    .getColumnIndex("CONTACT_DATASUBTYPE");
            int _CONTACT_ID_Index = dbCursor
                    .getColumnIndex("CONTACT_ID");
            int _IV_USER_ID_Index = dbCursor
                    .getColumnIndex("IV_USER_ID");
            int _IS_IV_Index = dbCursor
                    .getColumnIndex("IS_IV");
            int _JOINED_TIME_Index = dbCursor
                    .getColumnIndex("JOINED_TIME");

            if (this.beans == null) {
                this.beans = new ArrayList<>(totalCursorCount);
                initProfileMap();
            }

            // If profilesById is missing while beans exist, the map is rebuilt from beans, keyed
            // by contactId.
            if(profilesById == null) {
                if (Engine.debugLog) fl.logInfo("###fillProfileContactList1() : contactIdsSet found null but contactlist not null");
                initProfileMap();
                int size = beans.size();
                for(int i=0; i<size; i++) {
                    ProfileBean profileB = (ProfileBean) beans.get(i);
                    profilesById.put(profileB.contactId, profileB);
                }
            }

            while (count < rowLimit) {
                if(dbCursor.isAfterLast()){
                    onNoMoreContacts();break;
                }else {
                    try {
                        int tempContactId = dbCursor.getInt(_CONTACT_ID_Index);
                        ProfileBean newProfile = new ProfileBean(dbCursor);
                        String picLocalPath = dbCursor.getString(_PIC_LOCAL_PATH_Index);
                        newProfile.setPicLoaclPath(picLocalPath);

                        String picRemotePath = dbCursor.getString(_PIC_REMOTE_PATH_Index);
                        newProfile.setPicRemotePath(picRemotePath);
                        ArrayList<ProfileContactInfo> contactInfo = new ArrayList<ProfileContactInfo>();

                        boolean enterNext = false;
                        // Rows are grouped by CONTACT_ID, so all rows of one contact must sit next
                        // to each other in the cursor. The loop stops at the first row with a
                        // different id and leaves the cursor on it for the next profile. A
                        // contact's rows are read to the end even when that pushes count past
                        // rowLimit.
                        while (!dbCursor.isAfterLast()) {
                            String phoneNumberData = dbCursor.getString(_DATA_VALUE_Index);
                            String displayFormattedNumber = dbCursor.getString(_FORMATTED_NUMBER_Index);
                            String phoneNumberType = dbCursor.getString(_CONTACT_DATA_TYPE_Index);
                            // phone numbers shorter than 8 digits skip the whole contact
                            if("tel".equals(phoneNumberType) && !TextUtils.isEmpty(phoneNumberData) &&
                                    phoneNumberData.length() < 8) {
                                // Only the profile built so far is dropped, and the cursor moves
                                // one row past the short number. If later rows share the same
                                // CONTACT_ID, the next outer pass starts a new profile from them.
                                enterNext = true;
                                if (!dbCursor.isAfterLast()){
                                    dbCursor.moveToNext();
                                    count++;
                                }
                                break;
                            }else {
                                if(tempContactId == dbCursor.getInt(_CONTACT_ID_Index)) {
                                    // ivUserId and ivFlag come from the first row of the contact
                                    // with IS_IV set. Later rows do not overwrite them. fmtNo, by
                                    // contrast, ends up holding the last row's number.
                                    if(newProfile.getIvUserId() == 0L && dbCursor.getInt(_IS_IV_Index) == 1) {
                                        newProfile.ivFlag = 1;
                                        newProfile.ivUserId = dbCursor.getInt(_IV_USER_ID_Index);
                                    }

                                    newProfile.fmtNo = displayFormattedNumber;
                                    ProfileContactInfo info = new ProfileContactInfo();
                                    info.contactId = dbCursor.getString(_DATA_VALUE_Index);
                                    info.fmtNo = displayFormattedNumber;
                                    info.subType = dbCursor.getString(_CONTACT_DATA_SUB_TYPE_Index);
                                    info.ivUserId = dbCursor.getInt(_IV_USER_ID_Index);
                                    phoneNumberType = dbCursor.getString(_CONTACT_DATA_TYPE_Index);
                                    info.type = phoneNumberType;
                                    contactInfo.add(info);

                                    // mark contacts that joined recently
                                    if(newProfile.getIsNewJoined() == 0 && newProfile.ivFlag == 1){
                                        if(newProfile.groupId == null &&
                                                !"g".equals(newProfile.contactType)){
                                            long joinDate = dbCursor.getLong(_JOINED_TIME_Index);
                                            Date toDay = new Date();long toDayDate = toDay.getTime();
                                            long endDate = engine.getFrontEnd().yesterdayEndDate(toDay).getTime();
                                            // 172800000 ms is 2 × 24 × 3600 × 1000, or 48 hours. A
                                            // contact counts as newly joined only if it joined
                                            // within the last 48 hours and before the time
                                            // yesterdayEndDate returns for today.
                                            long maxDateRange = toDayDate - 172800000L;
                                            if(joinDate > maxDateRange && joinDate < endDate) {
                                                newProfile.joinedTime = joinDate;
                                                newProfile.isNewJoined = 1;
                                                Date joinedDate = new Date(joinDate);
                                                if (Engine.debugLog) {
                                                    fl.logInfo("fillProfileContactListNew() : Joined Date  : " + joinedDate.toString());
                                                }
                                            }
                                        }
                                    }

                                    if (!dbCursor.isAfterLast()){
                                        dbCursor.moveToNext();
                                        count++;
                                    }
                                    newProfile.setContactInfo(contactInfo);
                                    continue;
                                }
                                break;
                            }
                        }

                        if(!enterNext) {
                            addToContactsList(newProfile, totalCursorCount);
                            if(newProfile.ivUserId > 0L) {
                                // Only profiles with a server user id are indexed here, keyed by
                                // that id as a string.
                                this.profilesByContactId.put(String.valueOf(newProfile.ivUserId), newProfile);
                            }
                        }
                    } catch (Exception e) {
                        fl.logMessage("fillProfileContactListNew() : db exception: " + e);
                        e.printStackTrace();
                    }
                }
            }

            if (Engine.debugLog)
                fl.logDebug("fillProfileContactList() : db cur index: " + this.dbCursorIndex);

            this.dbCursorIndex += rowLimit;

            ChatResult result = new ChatResult();
            result.resultCode = 100;
            if (Engine.debugLog)
                fl.logDebug("fillProfileContactList() : getlocal contact");
            // The UI is notified after every batch, so it can refresh while later batches are
            // still loading.
            engine.sendNotificationToUi(36, result);
            // When rows remain, event 47 schedules the next batch instead of reading everything in
            // one call.
            if (this.dbCursorIndex >= this.dbCursorCount){
                onNoMoreContacts();
            }else{
                UiEvent emetEvent = new UiEvent();
                emetEvent.offset = 0;
                engine.addEngineEvent(1, 47, emetEvent);
            }

        } else {
            if (Engine.debugLog)fl.logDebug("fillProfileContactList() : dbcursorIndex is greater then dbCursorCount : "
                    + this.dbCursorIndex + " : " + this.dbCursorCount);
            onNoMoreContacts();
        }
    }

    public void synchronizeContacts(UiEvent emetEvent) {
        if (Engine.debugLog) WelravoApp.getAppHelper().logInfo("synchronizeContacts : entry ");
        // Only one contacts cursor is processed at a time. A new one that arrives while
        // contactCursor is set is ignored.
        if (emetEvent.contactsCursor == null )    {
            if (Engine.debugLog) WelravoApp.getAppHelper().logError("null cursor ");
            return ;
        } else if(contactCursor != null){
            if (Engine.debugLog) WelravoApp.getAppHelper().logError("Cursor processing in Progress");
            return ;
        }
        this.contactCursor = emetEvent.contactsCursor;
        this.cursorCountA = 0;this.cursorCount = this.contactCursor.getCount();
        if(Engine.debugLog) WelravoApp.getAppHelper().logInfo("synchronizeContacts() : total cursor count : " + cursorCount);
        Engine engine = Engine.getInstance();
        // While fetching, event 54 is queued. Otherwise pending beans are cached first (size 0
        // when there are none), and then event 35 is queued.
        if(fetching){
            engine.addEngineEvent(1, 54, null);
        }else{
            int size = 0; if (pendingBeans != null)  size = pendingBeans.size();
            engine.getNetworkState().cacheContacts(pendingBeans, 0, size);
            engine.addEngineEvent(1, 35, null);
        }

        if (Engine.debugLog) WelravoApp.getAppHelper().logInfo("synchronizeContacts : exit ");
    }

    void modifyInstavoiceContactsForSDK18(String phoneNumber, String displayName, String picLocalPath) {
        Engine engine = Engine.getInstance();
        if (Engine.debugLog) WelravoApp.getAppHelper().logDebug("modifyInstavoiceContactsForSDK18 :: Contact Id has been artificially created update using phonenumber ");
        String[] selectionArgs = {phoneNumber};
        Cursor cursor = null;
        long contactId;
        try {
            // Only the first matching row's CONTACT_ID is used, and 0 means the number was not
            // found.
            cursor = engine.getDatabase().db.rawQuery("Select CONTACT_ID from ContactTable where CONTACT_DATA_VALUE=?", selectionArgs);
            if (cursor != null && cursor.moveToNext()) {
                contactId = cursor.getLong(0);
            } else {
                contactId = 0L;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // only artificially created contacts carry a negative id
        if (contactId < 0L) {
            // whereArgs and contentValues are shared fields. They must already exist, with
            // whereArgs holding at least one slot.
            whereArgs[0] = String.valueOf(contactId);
            contentValues.clear();
            contentValues.put("DISPLAY_NAME", displayName);
            contentValues.put("LOCAL_NAME", displayName);
            // A stored picture path is written only for contacts not listed in
            // contactIdsWithPhoto.
            if (!contactIdsWithPhoto.contains(contactId)) {
                contentValues.put("PIC_LOCAL_PATH", picLocalPath);
            }
            engine.getDatabase().update(TableName.ProfileTable, contentValues, "CONTACT_ID=?", whereArgs);
            engine.profileTableChanged = true;
            engine.contactsChanged = true;
        }
    }

    public void readFromContactDB(String phoneNo, boolean allContacts,
            boolean onSwipeRefresh) {
        Engine engine = Engine.getInstance();

        if (Engine.debugLog) WelravoApp.getAppHelper().logDebug("readFromContactDB() :  readContact ");
        // While a cursor is open, a second read is ignored.
        if (this.dbCursorOpen) {
            return;
        }
        if (phoneNo != null && phoneNo.length() > 0) {
            String formattedNumber = identity(phoneNo);
            this.dbCursor = engine.getNetworkState().queryContacts(formattedNumber);
        } else {
            this.dbCursor = engine.getNetworkState().queryContacts((String) null,
                    (String[]) null);
        }
        // The database is closed after the query while dbCursor is still read by
        // fillProfileContactList.
        engine.getDatabase().closeDatabase();

        if (this.dbCursor != null) {
            this.dbCursorCount = this.dbCursor.getCount();
            this.dbCursorIndex = 0; this.dbCursorOpen = true;
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("readFromContactDB() :  readContact DB Cursor Size : "+ this.dbCursorCount);
            fillProfileContactList(0);
            if (allContacts) {
                File ivDir = null; int callState = 1;
                // A swipe refresh passes callState -1 to the download task and writes a lock file
                // in the images directory.
                if(onSwipeRefresh){
                    updateSupportContactPhotos();
                    callState = -1;
                    ivDir = engine.getFrontEnd().getIvDirectory();
                    createLockFile(ivDir);
                }

                if (contactIdByNumber != null && contactIdByNumber.size() > 0) {
                    UrlMapDownloadTask task = new UrlMapDownloadTask(callState, WelravoApp.getAppContext());
                    // The map is cloned because the task runs later and the original is cleared on
                    // the next line.
                    task.execute(new HashMap[]{(HashMap) contactIdByNumber.clone()});
                    contactIdByNumber.clear();
                }
            }
        } else {
            if (Engine.debugLog) WelravoApp.getAppHelper().logInfo("readFromContactDB() :  readContact DB Cursor is null");
            ChatResult result = new ChatResult();
            result.resultCode = -10005;
            engine.sendNotificationToUi(36, result);
        }
        if (Engine.debugLog) WelravoApp.getAppHelper().logDebug("readFromContactDB() :  exit ");
    }


    private void uploadPendingContact2() {
        if (Engine.debugLog) WelravoApp.getAppHelper().logInfo("uploadPendingContact() : Entry");
        if (this.pendingCursor != null) {
            if (this.pendingCursorIndex < this.pendingCursorCount) {
                uploadPendingContactsToServer();
            }

            if (this.pendingCursorIndex >= this.pendingCursorCount) {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logInfo("uploadPendingContact() : pending Cursor Index is greater then pending cursor count.");
                // uploadPendingContactsToServer may already have closed and nulled the cursor and
                // reset index and count to 0. In that case this branch runs again and needs the
                // null check.
                if (this.pendingCursor != null)
                    this.pendingCursor.close();
                this.pendingCursor = null;
                Engine.getInstance().getFrontEnd().setSyncInProgress(false);
                this.pendingCursorCount = 0; this.pendingCursorIndex = 0;
            } else{
                // More rows remain, so the next batch is queued as event 51 instead of looping
                // here.
                Engine.getInstance().addEngineEvent(1, 51, null);
            }

        } else {
            Engine.getInstance().getFrontEnd().setSyncInProgress(false);
        }
    }

    private void uploadPendingContactsToServer() {
        Engine engine = Engine.getInstance(); int contactId;
        if(Engine.debugLog) WelravoApp.getAppHelper().logDebug("uploadPendingContactsToServer : Entry");
        // A null or empty cursor returns without clearing the sync flag. The caller handles that
        // case.
        if(pendingCursor == null || pendingCursorCount == 0){
            if(Engine.debugLog) WelravoApp.getAppHelper().logDebug("uploadPendingContactsToServer : Cursor is null or Cursor count is zero");
            return;
        }

        if (this.pendingCursorIndex > this.pendingCursorCount) {
            if(Engine.debugLog) WelravoApp.getAppHelper().logDebug("uploadPendingContactsToServer : Cursor Index is greater then cursor count");
            if (pendingCursor != null) pendingCursor.close();
            pendingCursor = null;pendingCursorCount = 0;engine.getFrontEnd().setSyncInProgress(false);
            pendingCursorIndex = 0; return;
        }

        if (this.contactIds == null) {
            this.contactIds = new ArrayList<Integer>(1000);
        } else {
            this.contactIds.clear();
        }
        String contactData;String dataSubType;
        boolean syncPermission = engine.getFrontEnd().isContactSyncAllowed();
        contactInfoBeans = createContactInfoList();

        try {
            pendingCursor.moveToPosition(pendingCursorIndex);

            // Column indices are stored in fields on the first batch only. Later batches rely on
            // those fields keeping their values between calls.
            if (pendingCursorIndex == 0) {
                this.contactIdIndex = pendingCursor.getColumnIndex("CONTACT_ID");
                this.dataValueIndex = pendingCursor.getColumnIndex("CONTACT_DATA_VALUE");
                this.dataSubtypeIndex = pendingCursor.getColumnIndex("CONTACT_DATASUBTYPE");
            }
            int counter = 0;

            while (counter < 1000 && !pendingCursor.isAfterLast()) {
                contactId = pendingCursor.getInt(contactIdIndex);
                contactData = pendingCursor.getString(dataValueIndex);
                dataSubType = pendingCursor.getString(dataSubtypeIndex);
                // Rows with an empty value are skipped but still count toward the 1000.
                if (!TextUtils.isEmpty(contactData)) {
                    ContactInfoBean contactBean = loadContactInfo(String.valueOf(contactId), contactData);
                    contactBean.setName_tag(AppUtils.getPhoneTypeLabel(dataSubType));
                    contactInfoBeans.add(contactBean);
                    contactIds.add(contactId);
                }

                if (!pendingCursor.isAfterLast()) {
                    counter++;
                    pendingCursor.moveToNext();
                } else {
                    if (Engine.debugLog) WelravoApp.getAppHelper().logDebug("uploadPendingContactsToServer : cur is after last true ");
                    break;
                }
            }
            // The index advances by a full 1000 whatever was read. Example: with 2500 rows, passes
            // start at 0, 1000 and 2000, and the third leaves the index at 3000, which is above
            // 2500, so it is the last batch. With exactly 2000 rows, a third pass reads nothing
            // and then closes the cursor.
            this.pendingCursorIndex += 1000; //reading batch of 1000 contacts at a time
            if (contactInfoBeans.size() > 0) {
                // contactIds is reused for the next batch, so its text form (for example "[12,
                // 15]") is captured before the list is cleared.
                UiEvent emetEvent = new UiEvent(); emetEvent.contactIdsText = contactIds.toString(); this.contactIds.clear();
                // Without sync permission the batch is built but not sent, and the cursor still
                // moves on.
                if (syncPermission) {
                    emetEvent.contactInfos = contactInfoBeans;emetEvent.batchSync = true;
                    if (pendingCursorIndex > this.pendingCursorCount) {
                        emetEvent.lastBatch = true;
                    }
                    if(Engine.debugLog) WelravoApp.getAppHelper().logDebug("uploadPendingContactsToServer : Add MinEnquire Phone Request");
                    engine.addEngineEvent(1, 163, emetEvent);
                } else {
                    if(Engine.debugLog) WelravoApp.getAppHelper().logDebug("uploadPendingContactsToServer : Contact Sync permission is false ");
                }
            }

       }catch(Exception ex) {
            WelravoApp.getAppHelper().logMessage("uploadPendingContactsToServer : Exception is : " + ex);
            ex.printStackTrace();
       }

        // This also runs after an exception, so a failed batch can still end the sync once the
        // index is past the count.
        if(pendingCursorIndex > this.pendingCursorCount) {
            if (pendingCursor != null)
                pendingCursor.close();
            engine.getFrontEnd().setSyncComplete(true);pendingCursor = null;
            engine.getFrontEnd().setSyncInProgress(false);
            pendingCursorIndex = 0;pendingCursorCount = 0;
        }else{
            if (Engine.debugLog){
                WelravoApp.getAppHelper().logDebug("uploadPendingContactsToServer : Cursor Index is Less then cursor count. Again adding ADDLOCALCONTACT Event");
                WelravoApp.getAppHelper().logDebug("uploadPendingContactsToServer : pendingCurIndex  : " + pendingCursorIndex + "pendingCurCount   : " + pendingCursorCount);
            }
        }
    }
}
