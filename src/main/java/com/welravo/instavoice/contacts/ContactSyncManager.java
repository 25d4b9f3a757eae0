package com.welravo.instavoice.contacts;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.beans.ContactInfoBean;
import com.welravo.instavoice.beans.FacebookBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.UpdateContactBean;
import com.welravo.instavoice.database.TableName;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.reqbean.SendMsg;
import com.welravo.instavoice.respbeans.SendMessageResponse;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.ContactTableHelper;
import com.welravo.instavoice.utility.DateTimeUtils;
import com.welravo.instavoice.utility.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public class ContactSyncManager extends NetworkModel {
    private static ContactSyncManager instance = null;

    private static final String[] selectionArgs = new String[1];

    /**
     * Matches every row of a contact that has at least one row whose CONTACT_DATA_VALUE equals the
     * single bound argument, so looking up one number returns all of that contact's numbers and
     * emails.
     */
    public static final String contactIdByDataValueQuery = "CONTACT_ID in (select CONTACT_ID from " + TableName.ContactTable
            + " where CONTACT_DATA_VALUE=?)";

    /**
     * Starts with the path separator so it can be appended straight to a directory path, giving
     * for example dir + "/.ivlock".
     */
    public static final String LOCK_FILE_NAME = File.separator + ".ivlock";

    private ProfileBean currentProfile;

    private int idColumn;
    private int mimetypeColumn;
    private int data1Column;
    private int data2Column;
    private int dataVersionColumn;
    private int dataLabelColumn;
    private int contactIdColumn;
    private int rawContactIdColumn;
    private int displayNameColumn;
    private int photoIdColumn;
    private int data3Column;
    private int data4Column;
    private int data5Column;
    private int data6Column;
    private int dataTypeColumn;
    private int photoVersionColumn;
    private int starredColumn;

    private ContentValues profileValues;
    private ContentValues addressValues;
    private ContentValues contactValues;
    private ContentValues contentValues;
    private ContentValues contentValues2;
    private ContentValues nameValues;

    private String[] whereArgs;

    private ArrayList<BaseBean> beans = null;
    private HashMap<String, String> contactIdByNumber = new HashMap<String, String>();
    private HashMap<String, String> idCache = new HashMap<String, String>();
    private ArrayList<Integer> contactIds = null;

    private ArrayList<BaseBean> pendingBeans = null;
    ArrayList<BaseBean> cachedBeans = null;
    private boolean contactLoadingDone = false;
    private HashMap<Long, UpdateContactBean> updateContactsById = null;
    HashMap<Long, Integer> contactVersions = null;

    private ArrayList<BaseBean> pendingBeans2 = null;
    private HashSet<String> blockedIds = new HashSet<String>();

    ArrayList<BaseBean> newBeans = new ArrayList<BaseBean>();

    public HashMap<String, ProfileBean> profilesByContactId = new HashMap<String, ProfileBean>();

    private int counter = 0;

    private Boolean awaitingIvIds = false;

    private final int loadTimeoutMs;
    private final int profileBatchSize;
    private final int contactBatchSize;
    private final int insertBatchSize;
    private final int updateBatchSize;
    private final int queryBatchSize;

    private int processedCount;
    private int totalCount;

    private Cursor contactsCursor;
    private int contactsCursorPosition;
    private int contactsCursorCount;

    private Cursor dataCursor;
    private int dataCursorPosition;
    private int dataCursorCount;

    private Cursor rawContactsCursor;
    private boolean rawContactsLoaded;

    private Cursor profileCursor;
    private int profileCursorPosition;
    private int profileCursorCount;

    private boolean fetching;
    int syncState;
    private boolean contactsChanged;
    long lastSyncTime;

    private ArrayList<ContactInfoBean> contactInfoBeans;
    private ArrayList<String> contactNumbers;
    private HashSet<String> processedNumbers;
    private HashSet<Long> updatedContactIds;
    private HashSet<Long> existingContactIds;

    HashMap<Long, ProfileBean> profilesById;

    private boolean fbContactsLoading;
    private boolean addressBookLoading;
    private boolean profileSyncPending;

    /**
     * Private so the only instance is the static one; the singleton accessor that creates it is
     * not part of this class body.
     */
    private ContactSyncManager() {
        // 30000 ms is 30 seconds.
        loadTimeoutMs = 30000;
        profileBatchSize = 500;
        contactBatchSize = 1000;
        insertBatchSize = 500;
        updateBatchSize = 500;
        queryBatchSize = 1000;
        processedCount = 0;
        totalCount = 0;
        contactsCursor = null;
        contactsCursorPosition = 0;
        contactsCursorCount = 0;
        dataCursor = null;
        dataCursorPosition = 0;
        dataCursorCount = 0;
        rawContactsCursor = null;
        rawContactsLoaded = false;
        profileCursor = null;
        profileCursorPosition = 0;
        profileCursorCount = 0;
        fetching = false;
        syncState = 0;
        contactsChanged = false;
        lastSyncTime = 0L;
        contactInfoBeans = null;
        contactNumbers = null;
        processedNumbers = new HashSet<String>();
        updatedContactIds = new HashSet<Long>();
        existingContactIds = new HashSet<Long>();
        profilesById = null;
        fbContactsLoading = false;
        addressBookLoading = false;
        profileSyncPending = false;
        this.tag = "ContactModel";
        beans = null;
        observer = null;
        // Runs last so that init() sees every field above already set.
        init(WelravoApp.getAppContext());
    }

    /**
     * Decides whether Facebook friends must be fetched again. It never asks for a fetch while a
     * load is running, and it always asks when no friend is stored, even without a network.
     */
    private boolean checkFBContactImport() {
        FileLogger fileLogger = WelravoApp.getAppHelper();
        boolean doImport;
        if (fbContactsLoading) {
            if (Engine.debugLog)
                fileLogger.logInfo("checkFBContactImport() loading in progress");
            doImport = false;
        } else {
            if (Engine.debugLog)
                fileLogger.logInfo("checkFBContactImport() : Entry");
            if (Engine.getInstance().getSettings().isFbConnected()) {
                if (Engine.debugLog)
                    fileLogger.logInfo("checkFBContactImport() : FB Connected is true");
                cachedBeans = Engine.getInstance().getFacebookFriendDao().getFacebookFriends();
                if (cachedBeans != null && cachedBeans.size() > 0) {
                    // The date of the first stored friend stands for the whole list.
                    FacebookBean facebookBean = (FacebookBean) cachedBeans.get(0);
                    if (facebookBean != null) {
                        long date = facebookBean.getDate();
                        Date fetchDate = new Date(date);
                        long dayStart = DateTimeUtils.getStartOfDay(fetchDate).getTime();
                        long dayEnd = DateTimeUtils.getEndOfDay(fetchDate).getTime();
                        long currentTimeMillis = System.currentTimeMillis();
                        // The stored list is only refetched when it was not fetched today
                        if (currentTimeMillis > dayStart && currentTimeMillis < dayEnd) {
                            if (Engine.debugLog)
                                fileLogger.logInfo("checkFBContactImport() : Facebook contact has updated list of today only");
                            doImport = false;
                        } else {
                            if (Engine.debugLog)
                                fileLogger.logInfo("checkFBContactImport() : Facebook contact has not the updated list so fetch again from server");
                            // A stale list is only refetched when a network is available.
                            doImport = AppUtils.isNetworkAvailable(WelravoApp.getAppContext());
                        }
                    } else {
                        if (Engine.debugLog)
                            fileLogger.logInfo("checkFBContactImport() : No Facebook contact Found fetch again from server");
                        doImport = true;
                    }
                } else {
                    if (Engine.debugLog)
                        fileLogger.logInfo("checkFBContactImport() : No Facebook contact Found fetch again from server");
                    doImport = true;
                }
            } else {
                if (Engine.debugLog)
                    fileLogger.logInfo("checkFBContactImport() : Exit");
                doImport = false;
            }
        }
        return doImport;
    }

    /**
     * Keeps only the last row the cursor returns, in GIVEN_NAME order. With no matching row every
     * name part stays "", and a row with a missing column gives null for that part.
     */
    public static ContactInfoBean loadContactInfo(String rawId, String contactId) {
        ContactInfoBean contactInfoBean = new ContactInfoBean();
        String contactSelection = ContactsContract.Data.MIMETYPE + " = ?" + " AND " + Phone.CONTACT_ID + " = ?";
        String[] contactArgs = new String[2];
        contactArgs[0] = StructuredName.CONTENT_ITEM_TYPE;
        // The raw id is bound to the CONTACT_ID placeholder; contactId is used only as the id
        // stored on the bean.
        contactArgs[1] = String.valueOf(rawId);
        Cursor contactInfoSelection = WelravoApp.getAppContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, contactSelection, contactArgs, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
        FileLogger fileLogger = WelravoApp.getAppHelper();
        String givenName = "";
        String familyName = "";
        String middleName = "";
        String prefixName = "";
        String surfixName = "" ;
        while (contactInfoSelection.moveToNext()) {
             givenName = contactInfoSelection.getString(contactInfoSelection.getColumnIndex(StructuredName.GIVEN_NAME));
             familyName = contactInfoSelection.getString(contactInfoSelection.getColumnIndex(StructuredName.FAMILY_NAME));
             middleName = contactInfoSelection.getString(contactInfoSelection.getColumnIndex(StructuredName.MIDDLE_NAME));
             prefixName = contactInfoSelection.getString(contactInfoSelection.getColumnIndex(StructuredName.PREFIX));
             surfixName = contactInfoSelection.getString(contactInfoSelection.getColumnIndex(StructuredName.SUFFIX));

            if (Engine.debugLog)
                fileLogger.logInfo("Contacts : Printing all the new Fields GIVEN_NAME : " + givenName + " : FAMILY_NAME : " + familyName + " : MIDDLE_NAME : " + middleName + " : PREFIX :" + prefixName  +" : SUFFIX : "+ surfixName);
        }
        contactInfoSelection.close();
        contactInfoBean.setContact_id(contactId);
        contactInfoBean.setName_prefix(prefixName);
        contactInfoBean.setFirst_name(givenName);
        contactInfoBean.setMiddle_name(middleName);
        contactInfoBean.setLast_name(familyName);
        contactInfoBean.setName_suffix(surfixName);
        return contactInfoBean;
    }

    /**
     * Returns the first match, or null when no profile has this id.
     */
    private ProfileBean findProfileById(long profileId) {
      ArrayList<ProfileBean> profileBeans =    Engine.getInstance().getNetworkState().getProfilesById(profileId);
        if(profileBeans != null && profileBeans.size() > 0)  {
            return profileBeans.get(0);
        }
        return null;
    }

    /**
     * Copies the contact's photo path, display name and contact entries onto pb and returns the
     * same pb object.
     */
    private ProfileBean mergeContactIntoProfile(ContactBean cb, ProfileBean pb) {
        setUserType2(cb, pb);
        /*Set the local path of the photo in the profile if it is available
          in the contact
        */
        if (!TextUtils.isEmpty(cb.getPicLocalPath()))
            pb.setPicLoaclPath(cb.getPicLocalPath());

        // Display name precedence: the contact's name, then the server name, then the raw value
        // such as the number. If all three are empty, pb keeps its old name.
        if (!TextUtils.isEmpty(cb.getContactDataName())) {
            pb.setDispName(cb.getContactDataName());
        } else if (!TextUtils.isEmpty(cb.getServerDisplayName())) {
            pb.setDispName(cb.getServerDisplayName());
        } else if (!TextUtils.isEmpty(cb.getContactDataValue())) {
            pb.setDispName(cb.getContactDataValue());
        }
        // set All the contact ids for the contact localprofile

        long rawContactId = cb.getContactId();
        ArrayList<ProfileContactInfo> contactInfoBeans = pb.getContactInfo();
        if (contactInfoBeans != null && contactInfoBeans.size() > 0) {
            int contactsOfProfileCount = contactInfoBeans.size();
            int blockedContactCount = 0;
            for (int j = 0; j < contactsOfProfileCount; j++) {
                ProfileContactInfo profileContactInfo = contactInfoBeans.get(j);
                if (profileContactInfo != null) {
                    // An entry without a contact id counts toward the blocked total.
                    if (TextUtils.isEmpty(profileContactInfo.getContactId())) {
                        blockedContactCount++;
                    }

                    // Users with an InstaVoice id are looked up by that id; all others are looked
                    // up by contact id.
                    if (profileContactInfo.getIvUserId() > 0) {
                        if (isBlockedUser(String.valueOf(profileContactInfo.getIvUserId()))) {
                            profileContactInfo.setBlocked(true);
                            blockedContactCount++;
                        }
                    } else {
                        if (isBlockedUser(profileContactInfo.getContactId())) {
                            profileContactInfo.setBlocked(true);
                            blockedContactCount++;
                        }
                    }

                }
            }
            // The profile is blocked only when every entry is counted as blocked. A null entry
            // still counts toward the size, so any null entry leaves the profile unblocked.
            if (contactsOfProfileCount == blockedContactCount) {
                pb.setBlocked(1);
            } else {
                pb.setBlocked(0);
            }
        }

        // This rebuild replaces the list checked above, so the profile's blocked value reflects
        // the entries as they were before replacement.
        if (!TextUtils.isEmpty(cb.getContactDataValue())) {
            ArrayList<ContactBean> contactBeans = Engine.getInstance().getUserPrefs().getContacts(rawContactId);
            // With no stored rows for this contact, pb keeps its current contact list.
            if (contactBeans != null && contactBeans.size() > 0) {
                ArrayList<ProfileContactInfo> contactInfoBeans1 = new ArrayList<ProfileContactInfo>();
                int count = contactBeans.size();
                for (int i = 0; i < count; i++) {
                    ContactBean contactBean = contactBeans.get(i);
                    if (contactBean != null) {
                        boolean isContains = false;
                        if (contactInfoBeans1.size() > 0) {
                            for (ProfileContactInfo profileContactInfo : contactInfoBeans1) {
                                String key = profileContactInfo.getContactId();
                                if (TextUtils.isEmpty(key)) {
                                    continue;
                                }
                                // Duplicates are detected by a case-insensitive compare against
                                // the row's data value.
                                if (key.equalsIgnoreCase(contactBean.getContactDataValue())) {
                                    isContains = true;
                                    break;
                                }
                            }
                        }
                        if (!isContains) {
                            ProfileContactInfo profileContactInfo = new ProfileContactInfo();
                            // Phone entries are keyed by the normalized number; all other types
                            // are keyed by the raw value.
                            if ("tel".equalsIgnoreCase(contactBean.getContactDataType())) {
                                profileContactInfo.setContactId(contactBean.getContactDataNumNormalized());
                            } else {
                                profileContactInfo.setContactId(contactBean.getContactDataValue());
                            }
                            profileContactInfo.setIvUserId(contactBean.getIvUserId());
                            profileContactInfo.setSubType(contactBean.getContactDataSubType());
                            profileContactInfo.setType(contactBean.getContactDataType());
                            contactInfoBeans1.add(profileContactInfo);
                        }
                    }
                }
                pb.setContactInfo(contactInfoBeans1);
            } else {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logInfo("addContactInfoToProfile() : there is not any email or phone number hence removing this contact from list : " + cb.getContactDataName());
            }
        }
        return pb;
    }

    /**
     * Without READ_CONTACTS this only logs and returns null. Otherwise it returns null when the
     * photo row or its blob is missing.
     */
    private String savePhotoToFile(long rawContactId, long photoId) {
        String fiileName = null;
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_CONTACTS})) {
            AppUtils.logRequiredPermissions(new String[]{Manifest.permission.READ_CONTACTS});
        } else {
            ContentResolver cr = WelravoApp.getAppContext().getContentResolver();
            Cursor photoCursor = cr.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO},
                    ContactsContract.Data._ID + "=?", new String[]{String.valueOf(photoId)}, null);


            if (photoCursor != null) {
                if (photoCursor.moveToFirst()) {
                    byte[] avatar = photoCursor.getBlob(photoCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));

                    if (avatar != null) {
                        // The file is named after the raw contact, for example 42 gives "42.jpg".
                        fiileName = rawContactId + ".jpg";
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logDebug("updatePhoto :: contactId " + rawContactId + " fileName :: " + fiileName);
                        ContactTableHelper.startImageDownload(rawContactId, fiileName, WelravoApp.getAppContext());
                    }
                }
                photoCursor.close();
            }

        }
        return fiileName;
    }

    /**
     * Returns null when there is no photo, when the raw contact is already in existingContactIds,
     * or when the photo version is not newer.
     */
    private String getPhotoPathIfChanged(long rawContactId, long photoId, int dataVersion) {
        if (photoId != 0 && !existingContactIds.contains(rawContactId)) {
            boolean downloadPhoto = true;
            if (contactVersions != null && contactVersions.containsKey(photoId)) {
                int oldVersion = contactVersions.get(photoId);
                // Versions are keyed by photo id. For example, a stored 3 skips a current version
                // of 3 and downloads a current version of 4.
                if (dataVersion <= oldVersion) {
                    downloadPhoto = false;
                }
            }
            String photoPath = null;
            if (downloadPhoto) {
                photoPath = savePhotoToFile(rawContactId, photoId);
            }
            return photoPath;
        }
        return null;
    }

    /**
     * Returns the profiles matched by the invited phone numbers. Any exception is logged, and
     * whatever was collected by then is returned.
     */
    private ArrayList<BaseBean> handleInviteResponse(ChatResult chatResult) {
        ArrayList<BaseBean> inviteRespBeans = new ArrayList<BaseBean>();
        final Engine engine = Engine.getInstance();
        try {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug("handleInviteResp() :Enter");
            SendMessageResponse sMsgResponse = (SendMessageResponse) chatResult.response;
            SendMsg sMsg = (SendMsg) chatResult.request;
            if (sMsgResponse != null && sMsg != null) {
                // The status compare ignores case; a null status throws and ends up in the catch
                // below.
                if (sMsgResponse.getStatus().equalsIgnoreCase("ok")) {
                    String sms_vouchers = sMsgResponse.getVsms_limits();
                    // An empty voucher value leaves the stored limits unchanged.
                    if (!TextUtils.isEmpty(sms_vouchers)) {
                        engine.getSettings().setVsmsLimits(sms_vouchers);
                    }
                    ArrayList<ContactIdList> ids = sMsg.getContact_ids();
                    String faceBookIds = sMsg.getFriend_fb_user_ids();
                    String[] fbIds = null;
                    if (!TextUtils.isEmpty(faceBookIds))
                        fbIds = faceBookIds.split(",");
                    if (ids != null) {
                        for (int i = 0; i < ids.size(); i++) {
                            ContactIdList cids = ids.get(i);
                            String contactInfo = cids.getContact();
                            String type = cids.getType();
                            // The lock is taken and released once per requested id while beans is
                            // scanned. Every element of beans is cast to ProfileBean.
                            acquireLock();
                            for (int k = 0; k < beans.size(); k++) {
                                ProfileBean profile = (ProfileBean) beans.get(k);
                                ArrayList<ProfileContactInfo> contactInfoBeans = profile.getContactInfo();
                                if (contactInfoBeans != null && contactInfoBeans.size() > 0) {
                                    for (int p = 0; p < contactInfoBeans.size(); p++) {
                                        ProfileContactInfo profileContactInfo = contactInfoBeans.get(p);
                                        if (profileContactInfo != null && !TextUtils.isEmpty(type)) {
                                            // Only phone-type ids are matched; other types add
                                            // nothing here.
                                            if (type.equalsIgnoreCase("tel") && profileContactInfo.getContactId() != null) {

                                                if (profileContactInfo.getContactId().equalsIgnoreCase(contactInfo)) {
                                                    inviteRespBeans.add(profile);
                                                    // The break leaves only the entry loop, so a profile
                                                    // can be added once for each requested id it
                                                    // matches.
                                                    break;
                                                }
                                            }

                                        }

                                    }
                                }
                            }
                            releaseLock();
                        }
                        // The returned beans are the same objects held in beans, so these flags
                        // are visible there too. Setting them twice on a duplicate has no further
                        // effect.
                        for (int i = 0; i < inviteRespBeans.size(); i++) {
                            ProfileBean profile = (ProfileBean) inviteRespBeans.get(i);

                            // Mark invited
                            profile.setInviteStatus(2);
                            profile.setIsInvited(1);
                        }
                    }

                    if (fbIds != null && fbIds.length > 0) {
                        // Empty pieces from the comma split, for example the middle one in "a,,b",
                        // are skipped.
                        for (String itemId : fbIds) {
                            if (!TextUtils.isEmpty(itemId)) {
                                engine.getNetworkState().markFacebookFriendInvited(itemId);
                            }
                        }
                    }
                } else {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logInfo("handleInviteResp() : Server status is not successfull");
                }
            } else {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logInfo("handleInviteResp() : Server status is not successfull");
            }
        } catch (Exception e) {
            e.printStackTrace();
            WelravoApp.getAppHelper().logMessage("handleInviteResp() : Exception is : " + e);
        }
        return inviteRespBeans;
    }

    /**
     * Only result code 13 is handled; no event is raised for it when total is 101.
     */
    private void handleResultCode(int resultCode, UiEvent uiEvent, int total) {
        switch (resultCode) {
            case 13:
                if (101 != total) {
                    Engine.getInstance().addEngineEvent2(1, 13, null);
                }
                break;

            default:
                break;
        }
    }

}
