/*
 * Mirrors the device address book into the app's ContactTable and ProfileTable, keeps an in-memory
 * list of profiles read back from those tables, and applies server replies about contacts, IV
 * users, groups, follows, blocks, invites and Facebook friends. Work is driven by numbered engine
 * events: dispatchRequest routes each number to a request builder or to a batch step. Long jobs
 * process one window of a cursor per call and queue their own event again until the cursor's index
 * passes its count. These jobs are inserting device rows, loading profiles, uploading pending
 * contacts and copying photos. Each cursor lives in a field with its index and count, and column
 * positions are cached on the first window, so a batch job must start at position zero.
 * onNetworkResponse writes server answers to the tables, merges changed contacts into cached
 * profiles and notifies the UI.
 */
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
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.reqbean.ContactDetailUpdateDelInfo;
import com.welravo.instavoice.reqbean.ContactUpdateDelList;
import com.welravo.instavoice.reqbean.MinContactList;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.reqbean.UpdateOrDeleteContact;
import com.welravo.instavoice.respbeans.CalendarBean;
import com.welravo.instavoice.respbeans.FetchContactsResponse;
import com.welravo.instavoice.respbeans.GroupDataResponse;
import com.welravo.instavoice.respbeans.MinEnquireRes;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.respbeans.UpdateContactRespBean;
import com.welravo.instavoice.service.UrlMapDownloadTask;
import com.welravo.instavoice.utility.GroupDataStore;
import java.io.IOException;
import java.util.Calendar;
import java.util.UUID;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.TrackContactBean;
import com.welravo.instavoice.reqbean.BlockUnblockContactsList;
import com.welravo.instavoice.reqbean.BlockUnblockReqBean;
import com.welravo.instavoice.respbeans.ContactIVBean;
import com.welravo.instavoice.respbeans.EnquirePhonesResponse;
import com.welravo.instavoice.utility.JsonUtil;
import java.util.Iterator;
import java.util.List;
import com.welravo.instavoice.beans.FacebookPicInfo;
import com.welravo.instavoice.reqbean.CelebrityList;
import com.welravo.instavoice.reqbean.EnquirePhonesEx;
import com.welravo.instavoice.reqbean.FetchBlockedUser;
import com.welravo.instavoice.reqbean.FetchContacts;
import com.welravo.instavoice.reqbean.FetchFollowing;
import com.welravo.instavoice.reqbean.FollowUnfollow;
import com.welravo.instavoice.reqbean.FromLocationReq;
import com.welravo.instavoice.reqbean.ImportContact;
import com.welravo.instavoice.reqbean.MinPhoneEnquireContacts;
import com.welravo.instavoice.reqbean.MinPhoneEnquireIVUserIds;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Email;
import com.welravo.instavoice.beans.SupportContactBean;
import java.util.Map;
import java.util.Collections;
import android.content.SharedPreferences;
import com.welravo.instavoice.beans.BlockedUserBean;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.respbeans.BlockedUserList;
import com.welravo.instavoice.respbeans.FetchBlockedUserRespBean;
import com.welravo.instavoice.respbeans.FetchFollowingResponse;
import com.welravo.instavoice.respbeans.FollowingListResp;
import com.welravo.instavoice.respbeans.FriendList;
import com.welravo.instavoice.respbeans.ImportContactResponse;
import com.welravo.instavoice.utility.FacebookFriendDao;
import com.welravo.instavoice.database.DatabaseManager;
import com.welravo.instavoice.reqbean.NotificatonResp;
import com.welravo.instavoice.utility.ProfileUtil;

/**
 * Copies the device's phone-number contact rows into ContactTable and ProfileTable and reports
 * newly added numbers to the engine as event 163.
 *
 * Holds an in-memory list of ProfileBean entries (beans) and an index of the same objects by
 * contact id (profilesById). In this class, beans is changed only between acquireLock and
 * releaseLock, and every entry is cast to ProfileBean.
 *
 * This class applies server responses for contact, follow, block and Facebook import events to the
 * local profile cache and tables, then notifies the UI.
 */
public class ContactSyncManager extends NetworkModel {
    /**
     * Single shared instance. getInstance builds it on first use; releaseInstance calls release on
     * it and drops the reference, so the next getInstance starts again with fresh state.
     */
    private static ContactSyncManager instance = null;

    /**
     * One-slot bind array shared by all calls. updateContactsFromCursor and savePhotosFromCursor
     * overwrite slot 0 right before each use, so its value only means something for the statement
     * that follows that write.
     */
    private static final String[] selectionArgs = new String[1];

    /**
     * Matches every row of a contact that has at least one row whose CONTACT_DATA_VALUE equals the
     * single bound argument, so looking up one number returns all of that contact's numbers and
     * emails.
     *
     * Matches profile rows whose CONTACT_ID owns a contact row with the given CONTACT_DATA_VALUE.
     * It takes exactly one argument.
     */
    public static final String contactIdByDataValueQuery = "CONTACT_ID in (select CONTACT_ID from " + TableName.ContactTable
            + " where CONTACT_DATA_VALUE=?)";

    /**
     * Starts with the path separator so it can be appended straight to a directory path, giving
     * for example dir + "/.ivlock".
     *
	 * Starts with the path separator so it can be appended straight to a directory path.
     *
     * The name starts with the file separator so it can be appended directly to a directory path
     * string.
     *
     * Begins with the separator so it can be appended straight to a directory path, for example
     * "/files" + "/.ivlock".
     */
    public static final String LOCK_FILE_NAME = File.separator + ".ivlock";

    /**
     * Last profile built by fillProfileContactById. The null-cursor early return leaves it
     * unchanged, while a cursor with no rows sets it to null.
     */
    private ProfileBean currentProfile;

    /**
     * Column positions cached from the device contacts cursor. The batch readers fill them only
     * when a window starts at position 0 and reuse them for later windows, so every new cursor has
     * to be read from its first row before any other window.
     */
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

    /**
     * Reusable value sets created in initialize. Each user clears the set before filling it,
     * because keys left over from the previous row would otherwise be written into the next
     * update.
     */
    private ContentValues profileValues;
    private ContentValues addressValues;
    private ContentValues contactValues;
    private ContentValues contentValues;
    private ContentValues photoValues;
    private ContentValues nameValues;

    /**
     * One-slot where-argument array created in initialize. Every single-argument update writes
     * slot 0 just before the call, and that order has to be kept because the same array serves all
     * of them.
     */
    private String[] whereArgs;

    /**
     * Cached profiles shown to the UI. It stays null until fillProfileContactList first allocates
     * it with the cursor's row count as capacity, and reset sets it back to null.
     */
    private ArrayList<BaseBean> beans = null;
    /**
     * Maps a local picture file name to the remote URL it is downloaded from. updateDBWithIVUser,
     * updateSupportContactPhotos and createRecordsForDiscoveredIvUsers2 add entries;
     * readFromContactDB and createRecordsForDiscoveredIvUsers2 hand a clone to UrlMapDownloadTask
     * and then clear it.
     */
    private HashMap<String, String> contactIdByNumber = new HashMap<String, String>();
    /**
     * Facebook picture map from local file name to remote URL. The import reply fills it for
     * pictures whose file is not on disk yet, passes a clone to UrlMapDownloadTask and clears it.
     */
    private HashMap<String, String> idCache = new HashMap<String, String>();
    /**
     * Device contact ids gathered during the current batch. The batch code turns the list into
     * text with toString, for example "[12, 40]", puts that text into the outgoing event and then
     * clears the list.
     */
    private ArrayList<Integer> contactIds = null;

    /**
     * IV contacts loaded from the network state by event 34. synchronizeContacts passes them to
     * cacheContacts before the first insert batch.
     */
    private ArrayList<BaseBean> pendingBeans = null;
    /**
     * Facebook friends held as profiles. The import reply fills it, checkFBContactImport and
     * loadFacebookFriends reload it from storage, and a null or empty list makes
     * needsFacebookImport and getFacebookContact ask for a new import.
     */
    ArrayList<BaseBean> cachedBeans = null;
    /**
     * Set by onNoMoreContacts once the profile cursor is used up, and cleared at the start of
     * fillProfileContactList. getContacts pairs it with ivDirDeleted to decide when pictures can
     * be fetched again.
     */
    private boolean contactLoadingDone = false;
    /**
     * Below API 18, maps each stored CONTACT_DATA_ID to the name and data version last written for
     * it. updateContactsFromCursor compares each device row against it to skip rows that did not
     * change.
     */
    private HashMap<Long, UpdateContactBean> updateContactsById = null;
    /**
     * Maps a device photo id to the PROFILE_PIC_VERSION stored for it. Only versions above -1 are
     * kept, so rows written with -1 count as never copied and getPhotoPathIfChanged copies their
     * photo again.
     */
    HashMap<Long, Integer> contactVersions = null;

    /**
     * Profiles with IS_VOBOLO = 1. The follow-list reply refreshes it only when it already exists;
     * reset clears and drops it.
     */
    private ArrayList<BaseBean> voboloBeans = null;
    // Contact data values already written to the contact table in the current pass
    private HashSet<String> blockedIds = new HashSet<String>();

    /**
     * Profiles flagged as newly joined, rebuilt on every getContacts call while the lock is held.
     */
    ArrayList<BaseBean> newBeans = new ArrayList<BaseBean>();

    /**
     * Cached profiles keyed by their IV user id as text. fillProfileContactList adds each profile
     * whose IV user id is above zero.
     */
    public HashMap<String, ProfileBean> profilesByContactId = new HashMap<String, ProfileBean>();

    /**
     * Holds the stored contact count read by event 106.
     */
    private int counter = 0;

    /**
     * Raised by identifyIvUsers before its request is sent. The event 116 reply consumes it and
     * then calls createRecordsForDiscoveredIvUsers when the reply is not marked as IV user ids.
     */
    private Boolean awaitingIvIds = false;

    /**
     * Limits fixed once in the constructor.
     */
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

    /**
     * True from event 53 until event 34. synchronizeContacts uses it to pick the next step: event
     * 54 (update existing rows) while it is set, event 35 (insert batches) otherwise.
     */
    private boolean fetching;
    int syncState;
    private boolean contactsChanged;
    long lastSyncTime;

    private ArrayList<ContactInfoBean> contactInfoBeans;
    private ArrayList<String> contactNumbers;
    private HashSet<String> processedNumbers;
    /**
     * Contact ids whose profile already has a remote picture (non-empty PIC_REMOTE_PATH), loaded
     * by loadProfileContactIds. Device photos are not copied for these contacts, and their local
     * picture path is left alone.
     */
    private HashSet<Long> updatedContactIds;
    private HashSet<Long> existingContactIds;

    /**
     * Index of beans by contact id. It must hold the same objects as beans, because copyFrom
     * updates an entry in place and the change has to show in both; code that adds or removes a
     * profile updates both structures together.
     */
    HashMap<Long, ProfileBean> profilesById;

    private boolean fbContactsLoading;
    private boolean addressBookLoading;
    private boolean profileSyncPending;

    /**
     * Private, so getInstance is the only way to obtain the object. It sets every counter and
     * cursor field to its starting value and then calls initialize, which builds the reusable
     * ContentValues and whereArgs that the sync methods write into without null checks.
     */
    private ContactSyncManager() {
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
        initialize(WelravoApp.getAppContext());
    }

    /**
     * Decides whether Facebook friends must be fetched. It returns false while a load runs or when
     * Facebook is not connected; otherwise it reloads cachedBeans from storage as a side effect.
     * With nothing stored it returns true. With a stored list, if now lies inside the calendar day
     * of the first entry's date the list counts as fresh; otherwise a fetch is wanted when the
     * network is up. Example: fetched yesterday 23:00, now 09:00 today, so now is past that day's
     * end and the result follows network availability.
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
                    // Only the first entry is read; its date stands for the whole list.
                    FacebookBean facebookBean = (FacebookBean) cachedBeans.get(0);
                    if (facebookBean != null) {
                        long date = facebookBean.getDate();
                        Date fetchDate = new Date(date);
                        // The window is built around the fetch date, so a current time between
                        // that day's start and end means the list was fetched today.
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
     * Reads the structured-name row of one device contact and returns its name parts in a
     * ContactInfoBean. The first argument selects the contact (bound to CONTACT_ID). The second is
     * stored as the bean's contact id, and callers pass the phone number or e-mail there, so the
     * bean is keyed by the data value, not by the device id. With no name row all parts stay empty
     * strings.
     */
    public static ContactInfoBean loadContactInfo(String rawId, String contactId) {
        ContactInfoBean contactInfoBean = new ContactInfoBean();
        String contactSelection = ContactsContract.Data.MIMETYPE + " = ?" + " AND " + Phone.CONTACT_ID + " = ?";
        String[] contactArgs = new String[2];
        contactArgs[0] = StructuredName.CONTENT_ITEM_TYPE;
        contactArgs[1] = String.valueOf(rawId);
        Cursor contactInfoSelection = WelravoApp.getAppContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, contactSelection, contactArgs, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
        FileLogger fileLogger = WelravoApp.getAppHelper();
        String givenName = "";
        String familyName = "";
        String middleName = "";
        String prefixName = "";
        String surfixName = "" ;
        // When several name rows match, each row overwrites the previous values, so the last row
        // in GIVEN_NAME order wins. A null column on that row sets the part to null instead of the
        // empty default.
        while (contactInfoSelection.moveToNext()) {
             givenName = contactInfoSelection.getString(contactInfoSelection.getColumnIndex(StructuredName.GIVEN_NAME));
             familyName = contactInfoSelection.getString(contactInfoSelection.getColumnIndex(StructuredName.FAMILY_NAME));
             middleName = contactInfoSelection.getString(contactInfoSelection.getColumnIndex(StructuredName.MIDDLE_NAME));
             prefixName = contactInfoSelection.getString(contactInfoSelection.getColumnIndex(StructuredName.PREFIX));
             surfixName = contactInfoSelection.getString(contactInfoSelection.getColumnIndex(StructuredName.SUFFIX));

            if (Engine.debugLog)
                fileLogger.logInfo("Contacts : Printing all the new Fields GIVEN_NAME : " + givenName + " : FAMILY_NAME : " + familyName + " : MIDDLE_NAME : " + middleName + " : PREFIX :" + prefixName  +" : SUFFIX : "+ surfixName);
        }
        // The cursor is closed before the bean is filled, so the bean holds only the copied
        // strings.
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
     * Returns the first stored profile for the contact id, or null when the network state has
     * none.
     */
    private ProfileBean findProfileById(long profileId) {
      ArrayList<ProfileBean> profileBeans =    Engine.getInstance().getNetworkState().getProfilesById(profileId);
        if(profileBeans != null && profileBeans.size() > 0)  {
            return profileBeans.get(0);
        }
        return null;
    }

    /**
     * Brings a stored profile in line with one contact row and the other rows of the same contact.
     * The display name is the device name, then the server name, then the raw value: with an empty
     * device name and server name "Ann" the profile shows "Ann". The blocked flag is computed from
     * the contact info list held on entry. Only afterwards is that list rebuilt from the stored
     * rows, so the rebuilt entries carry no per-entry blocked marks.
     */
    private ProfileBean mergeContactIntoProfile(ContactBean cb, ProfileBean pb) {
        // Type, IV flag and IV user id come from all rows of the contact, not just this one; see
        // setUserType.
        setUserType(cb, pb);
        /*Set the local path of the photo in the profile if it is available
          in the contact
        */
        if (!TextUtils.isEmpty(cb.getPicLocalPath()))
            pb.setPicLoaclPath(cb.getPicLocalPath());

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
        // Entries with an IV user id are checked against the block list by that id, the others by
        // their contact id, matching how setContactBlocked marks them. An entry with an empty
        // contact id also adds to the blocked total. When the total equals the entry count the
        // profile is marked blocked: three entries all blocked give 1, two of three give 0.
        if (contactInfoBeans != null && contactInfoBeans.size() > 0) {
            int contactsOfProfileCount = contactInfoBeans.size();
            int blockedContactCount = 0;
            for (int j = 0; j < contactsOfProfileCount; j++) {
                ProfileContactInfo profileContactInfo = contactInfoBeans.get(j);
                if (profileContactInfo != null) {
                    if (TextUtils.isEmpty(profileContactInfo.getContactId())) {
                        blockedContactCount++;
                    }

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
            if (contactsOfProfileCount == blockedContactCount) {
                pb.setBlocked(1);
            } else {
                pb.setBlocked(0);
            }
        }

        // The list is rebuilt only when the row has a data value. Phone entries take the
        // normalized number as their id and other entries the raw value; a row whose value equals
        // an id already added is skipped, so repeated rows of one value give a single entry.
        if (!TextUtils.isEmpty(cb.getContactDataValue())) {
            ArrayList<ContactBean> contactBeans = Engine.getInstance().getUserPrefs().getContacts(rawContactId);
            if (contactBeans != null && contactBeans.size() > 0) {
                ArrayList<ProfileContactInfo> rebuiltContactInfos = new ArrayList<ProfileContactInfo>();
                int count = contactBeans.size();
                for (int i = 0; i < count; i++) {
                    ContactBean contactBean = contactBeans.get(i);
                    if (contactBean != null) {
                        boolean isContains = false;
                        if (rebuiltContactInfos.size() > 0) {
                            for (ProfileContactInfo profileContactInfo : rebuiltContactInfos) {
                                String key = profileContactInfo.getContactId();
                                if (TextUtils.isEmpty(key)) {
                                    continue;
                                }
                                if (key.equalsIgnoreCase(contactBean.getContactDataValue())) {
                                    isContains = true;
                                    break;
                                }
                            }
                        }
                        if (!isContains) {
                            ProfileContactInfo profileContactInfo = new ProfileContactInfo();
                            if ("tel".equalsIgnoreCase(contactBean.getContactDataType())) {
                                profileContactInfo.setContactId(contactBean.getContactDataNumNormalized());
                            } else {
                                profileContactInfo.setContactId(contactBean.getContactDataValue());
                            }
                            profileContactInfo.setIvUserId(contactBean.getIvUserId());
                            profileContactInfo.setSubType(contactBean.getContactDataSubType());
                            profileContactInfo.setType(contactBean.getContactDataType());
                            rebuiltContactInfos.add(profileContactInfo);
                        }
                    }
                }
                pb.setContactInfo(rebuiltContactInfos);
            } else {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logInfo("addContactInfoToProfile() : there is not any email or phone number hence removing this contact from list : " + cb.getContactDataName());
            }
        }
        return pb;
    }

    /**
     * Looks up the device photo blob for the given photo data row. When one exists it names the
     * local file "<contact id>.jpg" (contact 57 gives "57.jpg") and hands the contact id and name
     * to ContactTableHelper.startImageDownload; the blob itself is not written here. Returns that
     * name, or null when READ_CONTACTS is missing, the row is absent or the blob is null.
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
     * Returns a new local photo name only when the contact has a photo (id not 0), its profile has
     * no server picture, and the device data version is newer than the stored one. Example: stored
     * version 3 with device version 3 gives null, while device version 4 calls savePhotoToFile. A
     * photo id missing from contactVersions always counts as newer.
     */
    private String getPhotoPathIfChanged(long rawContactId, long photoId, int dataVersion) {
        if (photoId != 0 && !existingContactIds.contains(rawContactId)) {
            boolean downloadPhoto = true;
            if (contactVersions != null && contactVersions.containsKey(photoId)) {
                int oldVersion = contactVersions.get(photoId);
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
     * Applies a successful invite reply. It stores the returned SMS limits, finds cached profiles
     * holding each invited phone number and marks them invited, and marks invited Facebook friends
     * in the network state. It returns the matched profiles so the caller can save them. Any
     * exception is logged and the list gathered so far is returned.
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
                if (sMsgResponse.getStatus().equalsIgnoreCase("ok")) {
                    String sms_vouchers = sMsgResponse.getVsms_limits();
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
                            // The lock is taken once per invited number and held while the whole
                            // cache is scanned. The finally releases it even if a cast or a null
                            // entry throws.
                            acquireLock();
                            try {
                            for (int k = 0; k < beans.size(); k++) {
                                ProfileBean profile = (ProfileBean) beans.get(k);
                                ArrayList<ProfileContactInfo> contactInfoBeans = profile.getContactInfo();
                                if (contactInfoBeans != null && contactInfoBeans.size() > 0) {
                                    for (int p = 0; p < contactInfoBeans.size(); p++) {
                                        ProfileContactInfo profileContactInfo = contactInfoBeans.get(p);
                                        // Only phone entries are compared, ignoring case. The
                                        // inner break stops at the first matching entry, so a
                                        // profile is added once per invited number but can appear
                                        // again for another number.
                                        if (profileContactInfo != null && !TextUtils.isEmpty(type)) {
                                            if (type.equalsIgnoreCase("tel") && profileContactInfo.getContactId() != null) {

                                                if (profileContactInfo.getContactId().equalsIgnoreCase(contactInfo)) {
                                                    inviteRespBeans.add(profile);
                                                    break;
                                                }
                                            }

                                        }

                                    }
                                }
                            }
                            } finally {
                                releaseLock();
                            }
                        }
                        // Marking happens after the lock is released. The profiles are the same
                        // objects held in beans, so the change shows in the cache.
                        for (int i = 0; i < inviteRespBeans.size(); i++) {
                            ProfileBean profile = (ProfileBean) inviteRespBeans.get(i);

                            // Mark invited
                            profile.setInviteStatus(2);
                            profile.setIsInvited(1);
                        }
                    }

                    if (fbIds != null && fbIds.length > 0) {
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
     * Only code 13 acts: it queues event 13 again unless total is 101. From dispatchRequest, total
     * is sendRequest's return value. The two-argument overload passes 0, so every failed event 13
     * reply seen by handleResponse queues a retry. All other codes are ignored.
     */
    private void handleResultCode(int resultCode, UiEvent uiEvent, int total) {
        switch (resultCode) {
            case 13:
                if (101 != total) {
                    Engine.getInstance().addEngineEvent(1, 13, null);
                }
                break;

            default:
                break;
        }
    }
    /**
     * Stored CONTACT_DATA_VALUE strings. loadDataIdVersions fills it below API 18 and
     * updateContactsFromCursor adds each number it inserts; a number missing from it is treated as
     * new.
     */
    private HashSet<String> dataValues;
    private android.database.ContentObserver observer;
    /**
     * Contact ids of the open conversation, set by updateContactIds.
     */
    private ArrayList<String> conversationContactIds;
    // the profiles whose contact has the given number
    public static final String profileByContactWhere = "CONTACT_ID IN (SELECT CONTACT_ID FROM " + TableName.ContactTable + " WHERE CONTACT_DATA_VALUE=?)";

    /**
     * Device contacts cursor taken over by synchronizeContacts; cursorCount is its size and
     * cursorCountA the start of the next batch. Whoever finishes with it closes it and sets it to
     * null, which also lets synchronizeContacts accept a new cursor.
     */
    private Cursor contactCursor;
    private int lookupColumn;
    /**
     * Holds the column index of Data._ID; updateContactsFromCursor reads that column as the key
     * into updateContactsById.
     */
    private int matchedCount;

    /**
     * Single pass over a whole device cursor of phone rows. For each number that formats to E.164,
     * it first updates every ContactTable row holding that number. When some row changed, it
     * renames the profile with this contact id, falling back to updateContactIdByPhone when no
     * profile row has that id. When no contact row changed, it inserts a contact row and a profile
     * row and queues the number for the server. All writes share one transaction. The finally
     * commits it, clears clearingData, closes contactCursor and queues event 53 when
     * initContactsPending is set.
     */
    private void syncContactsFromCursor(Cursor cursor) {

        if (Engine.debugLog)
            WelravoApp.getAppHelper().d("modifyInstavoiceContactsForSDK18 :: Entry");

        // A cursor with no rows is closed and contactCursor dropped before any transaction starts,
        // so this path neither clears clearingData nor queues event 53.
        if (cursor.getCount() == 0) {
            cursor.close();
            contactCursor = null;
            return;
        }

        Engine engine = Engine.getInstance();

        // Prepared statements owned by other helpers. The bind positions 1 to 23 below must match
        // the column order of the statement returned by getContactInsertStatement.
        SQLiteStatement contactStatement = engine.getUserPrefs().getContactInsertStatement();
        SQLiteStatement profileStatement = engine.getNetworkState().getProfileInsertStatement();

        try {

            engine.getDatabase().db.beginTransaction();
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
            // data2Column and dataLabelColumn both point at Phone.TYPE, the numeric phone type
            // code.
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

                // Rows without a mimetype are skipped. Rows of other mimetypes pass this check,
                // but only phone rows are written below.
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

                        // The number is rewritten to E.164, and that form is what gets stored,
                        // matched and sent. When the result is empty the row is skipped.
                        contactDataValue = AppUtils.formatPhoneNumberE164(mContext, contactDataValue);

                        if (!TextUtils.isEmpty(contactDataValue)) {
                            String contactDataType = "tel";
                            String displayDataNumber = contactDataValue;
                            String normalizedDataValue = contactDataValue;
                            String contactDataSubtype = cursor.getString(data2Column);
                            // A missing type is stored as the text of Phone.TYPE_OTHER, so every
                            // written row has a subtype.
                            if (contactDataSubtype == null)
                                contactDataSubtype = String.valueOf(Phone.TYPE_OTHER);

                            // Contacts whose profile has a server picture keep that picture: no
                            // device photo is copied and PIC_LOCAL_PATH is left out of both
                            // updates.
                            boolean updateProfileTable = existingContactIds.contains(contact_id);
                            photoPath = null;
                            addressValues.clear();
                            if (!updateProfileTable) {

                                photoPath = savePhotoToFile(contact_id, photoId);
                                addressValues.put("PIC_LOCAL_PATH", photoPath);
                            }
                            addressValues.put("CONTACT_DATA_NAME", displayName);
                            addressValues.put("PROFILE_PIC_ID", photoId);
                            // Version -1 marks the photo as not yet copied. loadDataIdVersions
                            // keeps only versions above -1, so such photos are treated as new
                            // later.
                            addressValues.put("PROFILE_PIC_VERSION", -1);
                            addressValues.put("CONTACTLOOKUPKEY", lookupKey);
                            addressValues.put("CONTACT_TYPE", 3);
                            addressValues.put("CDATA_VERSION", dataversion);
                            addressValues.put("CONTACT_DATASUBTYPE", contactDataSubtype);
                            addressValues.put("CONTACT_DATA_VALUE", normalizedDataValue);
                            addressValues.put("CONTACT_DATANUM_NORMALIZED", normalizedDataValue);


                            // Rows are matched by number, not by contact id. If two device
                            // contacts share a number, every stored row of it takes the name of
                            // whichever contact comes later in the cursor.
                            whereArgs[0] = contactDataValue;
                            int contactUpdateCount = engine.getDatabase().update(TableName.ContactTable,
                                    addressValues,
                                    "CONTACT_DATA_VALUE=?",
                                    whereArgs);
                            if (Engine.debugLog)
                                WelravoApp.getAppHelper().d("modifyInstavoiceContactsForSDK18 :: contactUpdateCount " + contactUpdateCount);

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

                                // No profile row carries this contact id, so the profiles of all
                                // contacts whose normalized number matches are renamed instead.
                                if (profileUpdateCount == 0) {
                                    updateContactIdByPhone(normalizedDataValue, displayName, photoPath);
                                }
                            }
                            // Nothing matched the number, so it is new: a contact row is inserted,
                            // then a profile row.
                            if (contactUpdateCount == 0) {
                                contactStatement.bindLong(1, contact_id);
                                contactStatement.bindString(2, displayName);
                                contactStatement.bindString(3, lookupKey);
                                contactStatement.bindNull(4);
                                contactStatement.bindNull(5);
                                // The photo id is bound as a double into its column.
                                contactStatement.bindDouble(6, photoId);
                                // Version -1 again marks the photo as not yet copied.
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
                                // Position 23 holds the display-formatted number.
                                contactStatement.bindString(23,
                                        AppUtils.formatPhoneNumber(mContext,
                                                displayDataNumber, displayDataNumber, false));

                                // If the insert fails with an SQLException, such as a constraint
                                // conflict on an existing data id, the same values are written to
                                // the row with this CONTACT_DATA_ID instead. Other exceptions are
                                // logged and the loop goes on.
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

                                // A failed profile insert is logged; the number is still reported
                                // to the server below.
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

                                // Only inserted numbers reach contactIds and the contacts list, so
                                // event 163 carries new numbers only.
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

            // The sync time is recorded even when no row was inserted.
            long updateTime = System.currentTimeMillis();
            engine.getFrontEnd().setLastContactSyncTime(updateTime);

            // Event 163 is posted only when something was inserted. The ids text is the list's
            // toString form, for example "[12, 40]", and the list is cleared once that string is
            // built.
            if (contacts.size() > 0) {
                UiEvent uiEvent = new UiEvent();
                uiEvent.extraData = contactIds.toString();
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().d("modifyInstavoiceContactsForSDK18 : Device Contact Is : " + uiEvent.extraData);
                uiEvent.contacts = contacts;
                uiEvent.contactsReady = true;

                contactIds.clear();
                engine.addEngineEvent(1, 163, uiEvent);
            }

        } catch (Exception exception) {
            WelravoApp.getAppHelper().e("modifyInstavoiceContactsForSDK18 : Exception is ; " + exception);
            exception.printStackTrace();
        } finally {
            // The commit sits in finally, so rows written before an exception are kept, not rolled
            // back.
            engine.getDatabase().db.setTransactionSuccessful();
            engine.getDatabase().db.endTransaction();
            engine.clearingData = false;

            if (contactCursor != null) {
                contactCursor.close();
                contactCursor = null;
            }
            // When initialization left contacts pending, event 53 is queued to start the next sync
            // round.
            if (engine.initContactsPending)
                engine.addEngineEvent(1, 53, null);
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

        // Shared prepared insert statements; the binds below follow the same 23-position order as
        // in syncContactsFromCursor.
        SQLiteStatement statement = engine.getUserPrefs().getContactInsertStatement();
        SQLiteStatement profileStatement = engine.getNetworkState().getProfileInsertStatement();

        try {
            engine.getDatabase().db.beginTransaction();

            // The window starts at startCursorIndex; untilIndex is the number of rows read from
            // there, tracked by count.
            cursor.moveToPosition(startCursorIndex);
            // Column positions are taken only when the first window starts, and later windows
            // reuse them.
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
            // count grows by one for each row moved past, skipped rows included, so a window
            // covers exactly untilIndex rows unless the cursor ends first.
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
                        contactDataValue = AppUtils.formatPhoneNumberE164(mContext, contactDataValue);
                    }
                }
                // exists: update the stored row; insert: add a new row;
                // updated: the row is matched by its data id rather than by its number
                boolean exists, insert, updated;
                // Picks the row's path. A number not in dataValues is new and is inserted.
                // Otherwise the stored row is looked up by data id in updateContactsById. Example:
                // the number is known, data id 88 is stored with version 4 and name "Ann", and the
                // device row has version 4, name "Ann" and no newer photo, so the row is skipped.
                // With version 5 it is updated without a photo check. With an unknown data id the
                // profile is refreshed by number.
                if (!TextUtils.isEmpty(contactDataValue) && !dataValues.contains(contactDataValue)) {
                    exists = false;
                    insert = true;
                    updated = true;
                    photoPath = null;
                } else {
                    selectionArgs[0] = String.valueOf(contactDataId);
                    // Without the stored map (API 18 and above, or an empty table), a known number
                    // gets neither exists nor insert, so nothing is written for the row.
                    if (updateContactsById != null && updateContactsById.size() > 0) {

                        if (updateContactsById.containsKey(matchedContactId)) {
                            UpdateContactBean contactDataBean = updateContactsById.get(matchedContactId);

                            // Only when the stored version equals the device version is the photo
                            // examined. A different version is treated as a changed row and
                            // updated without a new photo.
                            if (contactDataBean.updateStatus == dataversion) {

                                selectionArgs[0] = String.valueOf(matchedContactId);
                                photoPath = getPhotoPathIfChanged(contact_id, photoId, dataversion);

                                // name and photo unchanged: nothing to do for this row
                                if (!TextUtils.isEmpty(contactDataBean.updateValue) && contactDataBean.updateValue.equals(displayName) && TextUtils.isEmpty(photoPath)) {
                                    // Skipping still moves the cursor and counts the row, so the
                                    // window size stays exact.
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
                            // Known number but unknown data id: updated stays false, which sends
                            // the row to updateContactIdByPhone below instead of a row update.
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

                // Non-phone rows keep null type fields and are not written by the branches below.
                if (mimetype.equals(Phone.CONTENT_ITEM_TYPE)) {

                    // The number is read and formatted again; an empty result skips the row,
                    // moving past and counting it like any other.
                    contactDataValue = cursor.getString(data1Column);
                    contactDataValue = AppUtils.formatPhoneNumberE164(mContext, contactDataValue);
                    contactDataSubtype = cursor.getString(data2Column);

                    if (contactDataSubtype == null)
                        contactDataSubtype = String.valueOf(Phone.TYPE_OTHER);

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
                        // DELETE_SYNC_FLAG is set true on each updated row.
                        addressValues.put("DELETE_SYNC_FLAG", true);

                        if (updated) {
                            // A data id of 0 cannot address a row, so only the profile is
                            // refreshed.
                            if (contactDataId != 0) {
                                whereArgs[0] = String.valueOf(contactDataId);
                                engine.getDatabase().update(TableName.ContactTable, addressValues, "CONTACT_DATA_ID=?",
                                        whereArgs);
                            }

                            contactIds.add((int) contact_id);

                            // Only numbers missing from dataValues are reported to the server; a
                            // known number only adds its contact id to contactIds.
                            if (!dataValues.contains(contactDataValue)) {
                                final ContactInfoBean contactInfo = loadContactInfo(String.valueOf(contact_id),
                                        contactDataValue);
                                String nametag = AppUtils.getPhoneTypeLabel(contactDataSubtype);
                                contactInfo.setName_tag(nametag);

                                contacts.add(contactInfo);
                            }

                            contentValues.clear();
                            // A new local photo also resets CROP_PIC_LOCAL_PATH to empty.
                            if (!TextUtils.isEmpty(photoPath)) {
                                contentValues.put("PIC_LOCAL_PATH", photoPath);
                                contentValues.put("CROP_PIC_LOCAL_PATH", "");
                            }
                            contentValues.put("DISPLAY_NAME", displayName);
                            contentValues.put("LOCAL_NAME", displayName);
                            whereArgs[0] = String.valueOf(contact_id);
                            engine.getDatabase().update(TableName.ProfileTable, contentValues, "CONTACT_ID=?",
                                    whereArgs);

                        } else {
                            // The row is not addressable by data id, so the profiles of contacts
                            // with this normalized number are renamed.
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
                        // Unlike syncContactsFromCursor, position 18 is bound to 1 here instead of
                        // -1, and position 21 to 1 instead of 0.
                        statement.bindLong(18, 1);
                        statement.bindLong(19, 1);
                        statement.bindLong(20,
                                0);
                        statement.bindLong(21, 1);
                        statement.bindLong(22, 0);
                        statement.bindString(23,
                                AppUtils.formatPhoneNumber(mContext, displayDataNumber,
                                        displayDataNumber, false));
                        // This insert has no try around it. An exception ends the window through
                        // the outer catch, and the finally still commits what was written.
                        statement.executeInsert();

                        profileStatement.bindLong(1, contact_id);
                        profileStatement.bindString(2,
                                contactDataType);
                        profileStatement.bindString(3,
                                displayName);
                        try {
                            profileStatement.executeInsert();
                            // The number enters dataValues only after its profile row is inserted,
                            // so a failed profile insert leaves it to be treated as new in a later
                            // window.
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

                // Advance one row; at the end of the cursor the window stops.
                if (!cursor.isAfterLast()) {
                    cursor.moveToNext();
                    count++;
                } else {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().d("updatedContactCursorToList() : cur is after last true ");
                    break;
                }
            }

            // New numbers found in this window are queued as event 163, with the contactIds text
            // built the same way as in syncContactsFromCursor.
            if (contacts.size() > 0) {
                UiEvent uiEvent = new UiEvent();
                uiEvent.extraData = contactIds.toString();
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().d("addContactsToDB : Device Contact Is : " + uiEvent.extraData);
                uiEvent.contacts = contacts;
                uiEvent.contactsReady = true;

                contactIds.clear();
                engine.addEngineEvent(1, 163, uiEvent);
            }

        } catch (Exception exception) {
            WelravoApp.getAppHelper().e("updatedContactCursorToList() : Exception is ; " + exception);
            exception.printStackTrace();
        } finally {
            // Committed in finally, so partial windows are kept.
            engine.getDatabase().db.setTransactionSuccessful();
            engine.getDatabase().db.endTransaction();
        }
    }

    int enquireDelay;
    /**
     * Contact ids whose device photo has been queued during the current photo pass.
     * savePhotosFromCursor skips ids already here, and setPhotosAndEnquireNumbers clears the set
     * when the pass ends.
     */
    private HashSet<Long> pendingPhotoIds = new HashSet<Long>();

    private boolean hasMoreContacts;
    private int phoneContactIdColumn;
    private int phoneIdColumn;
    private int phonePhotoIdColumn;


    /**
     * Copies device photos for one window of a phone cursor, starting at lower and reading count
     * rows. A contact is skipped when its photo is already queued in this pass, it has no photo
     * id, or its profile has a server picture. For the rest the photo blob and data version are
     * read. With a blob, the profile row gets "<contact id>.jpg" and an empty crop path, the
     * contact rows get photo id, version and file name, and the download is started.
     */
    private void savePhotosFromCursor(Cursor cc, int lower, int count,
                                      boolean sync, boolean addNodeToPendingMap) {
        cc.moveToPosition(lower);
        int index = 0;
        if (lower == 0) {
            phoneContactIdColumn = cc
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            phonePhotoIdColumn = cc
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID);
            phoneIdColumn = cc
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
        }

        hasMoreContacts = false;
        Context context = WelravoApp.getAppContext();
        ContentResolver resolver = context.getContentResolver();
        Engine e = Engine.getInstance();
        while (index < count && !cc.isAfterLast()) {
            long contactId = cc.getLong(phoneContactIdColumn);
            long id = cc.getLong(phoneIdColumn);
            String pid = cc.getString(phonePhotoIdColumn);
            // The cursor moves before the skip checks, so each continue still advances one row and
            // counts toward the window.
            cc.moveToNext();
            index++;
            if (pendingPhotoIds.contains(contactId)
                    || TextUtils.isEmpty(pid) || existingContactIds.contains(contactId)) {
                continue;
            }
            long photoId = Long.parseLong(pid);
            // for comparing with latest data version
            Cursor cur = resolver
                    .query(ContactsContract.Data.CONTENT_URI,
                            new String[]{
                                    ContactsContract.CommonDataKinds.Photo.PHOTO,
                                    ContactsContract.Data.DATA_VERSION},
                            ContactsContract.Data._ID + "=?",
                            new String[]{pid}, null);
            if (null != cur && cur.moveToFirst()) {
                int dataVersion = cur.getInt(cur
                        .getColumnIndex(ContactsContract.Data.DATA_VERSION));
                byte[] data = cur.getBlob(cur
                        .getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                if (data != null) {
                    pendingPhotoIds.add(contactId);
                    String ivPhotoKey = String.valueOf(contactId) + ".jpg";

                    // The shared bind array is filled with the contact id and serves both updates
                    // below.
                    selectionArgs[0] = String.valueOf(contactId);
                    photoValues.clear();
                    photoValues.put("PIC_LOCAL_PATH",
                            ivPhotoKey);
                    photoValues.put(
                            "CROP_PIC_LOCAL_PATH", "");
                    e.getDatabase().update(
                            TableName.ProfileTable,
                            photoValues,
                            "CONTACT_ID=?",
                            selectionArgs);
                    // Storing the copied version lets loadDataIdVersions put it into
                    // contactVersions, so getPhotoPathIfChanged will not copy the same photo
                    // version again.
                    photoValues.clear();
                    photoValues.put(
                            "PROFILE_PIC_ID", photoId);
                    photoValues.put(
                            "PROFILE_PIC_VERSION",
                            dataVersion);
                    photoValues.put(
                            "PIC_LOCAL_PATH", ivPhotoKey);

                    int contactRowsUpdated = e
                            .getDatabase()
                            .update(TableName.ContactTable,
                                    photoValues,
                                    "CONTACT_ID=?",
                                    selectionArgs);
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().logInfo(
                                "AddUpdateLocalPhoto 1 : Image Name : " + contactRowsUpdated
                                        + " : - " + contactId + " : " + id
                                        + " == " + pid + " : " + dataVersion);
                    }

                    ContactTableHelper.startImageDownload(contactId,
                            ivPhotoKey, context);

                }
            }
            if (cur != null)
                cur.close();
        }

    }

    /**
     * Handles a contact row the server reported deleted. It finds the cached profile with the
     * row's contact id (the last match wins), then looks for stored rows still left for that
     * contact. With none left, the profile is removed from beans and profilesById and deleted from
     * the table. Otherwise its type and contact info are rebuilt from the remaining rows and
     * saved. Without a cached profile nothing changes.
     */
    private void deleteFromContactList(ContactBean cb) {
        if (cb == null) {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().logError(
                        "deleteFromContactList() : contact bean is null");
            }
            return;
        }
        long csid = cb.getContactId();

        ProfileBean pb = null;
        acquireLock();
        if (beans != null && beans.size() > 0) {
            for (int i = 0; i < beans.size(); i++) {
                ProfileBean profileBean = (ProfileBean) beans.get(i);
                if (profileBean.getContactId() == csid) {
                    pb = profileBean;
                }
            }
        }
        // The lookup and the later removal take the lock separately.
        releaseLock();

        ArrayList<ContactBean> contactBeanList = Engine.getInstance()
                .getUserPrefs().getContactsByContactId(csid);

        if (pb != null) {
            if (contactBeanList == null || contactBeanList.size() == 0) {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper()
                            .logInfo(
                                    "deleteFromContactList() : removing contact from contact list : "
                                            + pb.getDispName());
                }
                acquireLock();
                beans.remove(pb);
                if (profilesById != null)
                    profilesById.remove(csid);
                releaseLock();
                Engine.getInstance().getNetworkState().deleteProfile(csid);
            }

            else {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().logInfo(
                            "deleteFromContactList() : Contact list found null : ");
                }
                setUserType(cb, pb);
                fillContactInfo(pb);
                // A local list named beans hides the field here; only this one profile is saved.
                ArrayList<BaseBean> beans = new ArrayList<BaseBean>();
                beans.add(pb);
                Engine.getInstance().getNetworkState()
                        .saveBeans("ProfileTable", beans);
            }

        }

    }


    /**
     * Sets the newly-joined flag from the contact's stored rows: for each row, a joined time after
     * two days before now (2*24*60*60*1000 = 172,800,000 ms) and before the end of today gives 1,
     * anything else 0. Each row overwrites the flag, so the last row decides. Example: joined
     * yesterday at 09:00 gives 1; joined three days ago gives 0.
     */
    private void markNewlyJoined(ProfileBean profileBean) {
        if (profileBean != null) {
            long contactId = profileBean.getContactId();

            ArrayList<ContactBean> listContactBeans = Engine.getInstance()
                    .getUserPrefs().getContactsByContactId(contactId);

            if (listContactBeans != null) {
                int size = listContactBeans.size();
                for (int i = 0; i < size; i++) {
                    ContactBean contactBean = listContactBeans.get(i);
                    if (contactBean != null) {
                        long joinedTime = contactBean.getJoinedTime();

                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().logInfo(
                                    "fillProfileContactListNew() : Joined Time  "
                                            + "1: " + " setNewJoinedUser "
                                            + joinedTime);
                        }
                        Date today = new Date();

                        long startDateMillis = today.getTime()
                                - (2 * 24 * 60 * 60 * 1000l);

                        Engine.getInstance().getFrontEnd();
                        long endOfDayMillis = DateTimeUtils.endOfDay(today)
                                .getTime();
                        if (joinedTime > startDateMillis
                                && joinedTime < endOfDayMillis) {

                            profileBean.setJoinedTime(joinedTime);
                            profileBean.setIsNewJoined(1);
                        } else {
                            profileBean.setIsNewJoined(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a profile with contact info to the cache, or copies it into the cached profile with the
     * same contact id so existing references see the new data. Profiles without contact info are
     * ignored. The lookup in profilesById happens before the lock is taken.
     */
    private void addToContactsList(ProfileBean bean, int contactType) {
        final ArrayList<ProfileContactInfo> list = bean.getContactInfo();
        if (list != null && list.size() > 0) {


            final ProfileBean replacement = profilesById
                    .get(bean.contactId);

            if (replacement == null) {

                if (Engine.debugLog) {
                    WelravoApp.getAppHelper()
                            .logInfo("###addToContactsList() : Adding data in contact list for contact id :  "
                                    + bean.getContactId()
                                    + " :  "
                                    + bean.getDispName());
                }
                acquireLock();
                beans.add(bean);
                profilesById
                        .put(bean.contactId, bean);
                releaseLock();
            } else {
                replacement.copyFrom(bean);
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper()
                            .logInfo("###addToContactsList() : Replacing to add data in contact list for contact id :  "
                                    + bean.getContactId()
                                    + " :  "
                                    + bean.getDispName());
                }
            }

        }
    }

    /**
     * Shows a new-friend notification for the first contact of a fetch reply when it has an IV
     * user id not yet in the preference set. It runs before updateTelephonyContacts adds that id
     * to the set, so the check still sees the user as new. Name and picture come from the first
     * stored row for the number; with no stored row nothing is shown.
     */
    private void displayNotification(FetchContactsResponse resp) {
        if (Engine.debugLog) {
            Engine.getInstance().getLogger().logDebug(
                    "displayNotification :: Entry");
        }
        ArrayList<MinContactList> minContactsList = resp.getContacts();
        if (minContactsList != null && minContactsList.size() > 0) {
            MinContactList minContactList = minContactsList.get(0);

            if (minContactList.getIvUserId() != 0
                    && !ContactTableHelper.isInPreferenceSet(String
                            .valueOf(minContactList.getIvUserId()))) {

                String phoneNumber = minContactList.getContactId();
                String picPath = "";
                if (Engine.debugLog) {
                    Engine.getInstance().getLogger()
                            .logDebug(
                                    "displayNotification :: phoneNumber :"
                                            + phoneNumber);
                }
                ArrayList<ContactBean> listContactBeans = Engine.getInstance()
                        .getUserPrefs().getContactsByPhoneNumber(phoneNumber);
                if (listContactBeans != null && listContactBeans.size() > 0) {
                    ContactBean contactBean = (ContactBean) listContactBeans
                            .get(0);

                    String displayName = AppUtils
                            .normalizePhoneNumber(contactBean
                                    .getContactDataName());
                    if (!TextUtils.isEmpty(contactBean.getPicLocalPath())) {
                        picPath = contactBean.getPicLocalPath();
                    }
                    if (Engine.debugLog) {
                        Engine.getInstance()
                                .getLogger()
                                .logDebug(
                                        "displayNotification :: displayNme  :"
                                                + displayName);
                    }
                    Context context = WelravoApp.getAppContext();
                    String content = context.getResources().getString(
                            R.string.notification_new_friend_content);
                    Engine.getInstance().getFrontEnd();
                    AppUtils.showNewFriendNotification(
                            context,
                            content,
                            displayName, picPath,
                            666,
                            false, null);

                }
            }
        }

    }

    private void onEnquireResponse(MinEnquireRes resp){

    }

    /**
     * Creates the hidden lock file inside the given directory when it is missing. Without
     * WRITE_EXTERNAL_STORAGE it only logs the missing permission; an IOException is logged and
     * ignored.
     */
    private void createLockFile(File cacheDir) {
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            AppUtils.logRequiredPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
            // LOCK_FILE_NAME starts with a separator, but File(parent, child) still places it
            // inside cacheDir.
            File f = new File(cacheDir, LOCK_FILE_NAME);
            if (f.exists() == false) {
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().logError("createLockFile :  " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Sets the blocked mark on every cached contact entry that matches, ignoring case: by IV user
     * id text when the entry has one, by contact id otherwise. The lock is taken only when beans
     * exists.
     */
    private void setContactBlocked(String match, String installedCC,
                                   boolean block) {

        if (beans != null) {
            acquireLock();
            int beansSize = beans.size();
            for (int i = 0; i < beansSize; i++) {
                ProfileBean pbi = (ProfileBean) beans.get(i);
                if (pbi != null) {
                    ArrayList<ProfileContactInfo> pciInfos = pbi.getContactInfo();
                    if (pciInfos != null) {
                        for (int j = 0; j < pciInfos.size(); j++) {
                            ProfileContactInfo pci = pciInfos.get(j);
                            if(pci != null){
                                if (pci.getIvUserId() > 0) {
                                    if (match.equalsIgnoreCase(String.valueOf(pci
                                            .getIvUserId())))
                                        pci.setBlocked(block);
                                } else {
                                    if (match.equalsIgnoreCase(pci.getContactId())) {
                                        pci.setBlocked(block);
                                    }
                                }
                            }

                        }
                    }
                }
            }
            releaseLock();
        }
    }

    /**
     * Applies a contact fetch reply. Only service type 12 is read; for other types contacts stays
     * null and the method returns true at once. For each server contact, every stored row with the
     * number gets the IV user id, contact type 1, a server-sync mark and the server name. Picture
     * changes are queued, and the rows are merged into cached profiles. New groups are then added,
     * all pictures are downloaded by one task, and the app state is refreshed.
     */
    private boolean updateTelephonyContacts(RequestBean contactEnquire, ResponseBean response, int serviceType) {

        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logInfo(
                    "updateTelephonyContacts() : entry");
        }
        if(response == null){
            return false;
        }

        Engine e = Engine.getInstance();

        ArrayList<GroupDataResponse> groups = null;
        ArrayList<MinContactList> contacts = null;
        switch (serviceType) {
            case 12:
                FetchContactsResponse fcr = (FetchContactsResponse) response;

                contacts = fcr.getContacts();
                groups = fcr.getGroups();
                break;
            default:
                break;
        }
        if(contacts == null){
            return true;
        }

        HashMap<String, String> urlsForDownload = new HashMap<String, String>();

        for(int j = 0; j < contacts.size(); j++) {
            MinContactList minContactList = contacts.get(j);

            if(minContactList == null){
                continue;
            }
            ArrayList<BaseBean> changed = new ArrayList<BaseBean>();
            String phoneNumber = minContactList.getContactId();
            String profilePicUri = minContactList.getPic_uri();
            long userId = 0;
            try {
                // An exception while reading the id is logged and the id stays 0.
                userId = minContactList.getIvUserId();

            } catch (Exception e1) {
                e1.printStackTrace();
            }

            CalendarBean calendarBean = minContactList.getTrDate();

            // The joined time starts as the current time and is replaced by the server's
            // transaction date when one is sent.
            Calendar calendar = Calendar.getInstance();
            if (calendarBean != null) {
                calendar.set(calendarBean.getYear(),
                        calendarBean.getMonth(),
                        calendarBean.getDayOfMonth(),
                        calendarBean.getHourOfDay(),
                        calendarBean.getMinute(),
                        calendarBean.getSecond());
            }

            if (Engine.debugLog) {
                WelravoApp.getAppHelper().logInfo(
                        "updateTelephonyContacts() :"
                                + "Phone number: " + phoneNumber
                                + " : profilePicUrl : "
                                + profilePicUri + " ivUserId ::  "
                                + userId);
            }
            ArrayList<ContactBean> contactBeans = e
                    .getUserPrefs().getContactsByPhoneNumber(phoneNumber);

            if (contactBeans == null || contactBeans.size() == 0)
                continue;

            for(ContactBean contact : contactBeans) {

                if(contact == null) {
                    continue;
                }
                // The old id is kept so a user who is no longer on IV can be removed from the
                // preference set and from conversations.
                long oldUserId =  contact.getIvUserId();
                contact.setIvUserId(userId);
                contact.setContactType(1);
                contact.setServerSync(true);
                contact.setServerDisplayName(minContactList.getDisplay_name());

                // The joined time is set only the first time this IV user id is seen, before it
                // enters the preference set below.
                if(userId > 0 && !ContactTableHelper.isInPreferenceSet(String.valueOf(userId))) {
                    contact.setJoinedTime(calendar.getTimeInMillis());

                }
                String selection = "CONTACT_DATA_ID = ?";
                String[] selArgs = new String[]{String
                        .valueOf(contact.getContactDataId())};

                ArrayList<ContactBean> cbbeans = new ArrayList<ContactBean>();
                cbbeans.add(contact);

                // A changed remote picture is queued under its IV key, and the row's paths are
                // updated before the row is written.
                if (!TextUtils.isEmpty(profilePicUri)
                        && !profilePicUri.equals(contact
                        .getPicRemotePath())) {
                    String ivKey = AppUtils
                            .toIvKey(profilePicUri);
                    urlsForDownload.put(ivKey, profilePicUri);

                    contact.picLocalPath = ivKey;
                    contact.picRemotePath = profilePicUri;

                }
                // Each row is written by its own data id.
                e.getUserPrefs().updateContacts(
                        cbbeans, selection, selArgs);
                changed.add(contact);
                // A positive IV user id joins the preference set. A zero id removes the old one
                // and rewrites the conversations that used it, raising conversationsChanged when
                // any changed.
                if (userId > 0) {
                    ContactTableHelper
                            .addToPreferenceSet(String.valueOf(userId));
                }
                else {
                    ContactTableHelper
                            .removeFromPreferenceSet(String.valueOf(oldUserId));

                    if (e.getAppState().updateConversations(phoneNumber,
                                    oldUserId) > 0)
                        e.conversationsChanged = true;
                }
            }
            // mergeProfiles returns null when one of the contacts has no stored profile, and then
            // the cache is not touched for this server contact.
            ArrayList<BaseBean> changedProfileBeans = mergeProfiles(changed);
            if(changedProfileBeans != null){
                updateContactList(changedProfileBeans);
            }
        }

        if(groups != null){
            for(GroupDataResponse gdData : groups) {
                String groupIDStr = gdData.getGroup_id_str();
                long creationDateLong = gdData
                        .getCreation_date_long();
                String groupName = gdData.getSubject();

                if (TextUtils.isEmpty(groupName))
                    groupName = "Group";

                // negative random row id for the group entry
                long tempRowID = UUID.randomUUID().getMostSignificantBits() | Long.MIN_VALUE;
                String profilePicUrl = gdData.getProfile_pic_path();
                String localIVfileName = AppUtils.toGrKey(profilePicUrl);

                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().logInfo(
                            "updateTelephonyContacts() : "
                                    + "groupId: " + groupIDStr
                                    + " : profilePicUrl : "
                                    + profilePicUrl + " localFilePath ::  "
                                    + localIVfileName);
                }

                // A group is added once: its id is appended to the preference list after its
                // group, contact and member records are written, and later replies skip it.
                if(!TextUtils.isEmpty(groupIDStr) && !ContactTableHelper.isInPreferenceList(groupIDStr)) {
                    GroupDataStore helper = e.getMediaHelper();
                    helper.addGroup(groupIDStr, creationDateLong, groupName,
                            tempRowID, profilePicUrl, localIVfileName);
                    helper.addGroupContact(groupIDStr, creationDateLong, groupName,
                            tempRowID, profilePicUrl, localIVfileName);
                    helper.addGroupMembers(groupIDStr, creationDateLong, gdData.getGroup_user_list());
                    ContactTableHelper.appendToPreferenceList(groupIDStr);
                    //DownLoad Profile Pic
                    if (!TextUtils.isEmpty(profilePicUrl)) {
                        e.getFrontEnd();
                        String matrixUrl = AppConfig.getHostUrl("groups")
                                + profilePicUrl;
                        urlsForDownload.put(localIVfileName, matrixUrl);
                    }
                }
            }

            // groupsChanged is raised whenever the reply carried a group list, even an empty one.
            e.groupsChanged = true;
        }
        // Contact and group pictures collected above are fetched by a single download task.
        if (!urlsForDownload.isEmpty()) {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().logInfo(
                        "updateTelephonyContacts() : groupMap size : "
                                + urlsForDownload.size());
            }
            UrlMapDownloadTask task = new UrlMapDownloadTask(
                    1, WelravoApp.getAppContext());
            task.execute(urlsForDownload);
        }
        e.getAppState().refresh();
        return true;
    }

    /**
     * Applies an update-or-delete contacts reply. First every row named in the request has its
     * sync flag cleared by sub type. Then each detail of each reply list finds its stored row by
     * sub type. An ok status whose message contains "Deleted" or equals "No contact found" deletes
     * that row and updates the cache. Any other status stores the IV user id, vsms flag, type and
     * sync mark, and all rows of that contact are merged into cached profiles. Returns false only
     * for a null reply.
     */
    private boolean updateOrDeleteTelephonyContacts(UpdateOrDeleteContact requestAddUpdateTelephoneContact,
                                                UpdateContactRespBean addUpdateTelephonyRespBean) {
        ContactBean contactBean = null;
        ContactUpdateDelList contactUpdateDelList = null;

        final FileLogger logger = WelravoApp
                .getAppHelper();
        Engine e = Engine.getInstance();
        if (Engine.debugLog) {
            logger.logInfo("updateorDeleteTelephonyContacts() : entry");
        }

        if (addUpdateTelephonyRespBean == null) {
            return false;
        }

        if (requestAddUpdateTelephoneContact != null) {
            ArrayList<ContactUpdateDelList> requestContactBeanList = requestAddUpdateTelephoneContact
                    .getContacts();
            if (requestContactBeanList != null) {

                if (Engine.debugLog) {
                    logger.logInfo("updateorDeleteTelephonyContacts() : Enquire phone request bean Size is "
                            + requestContactBeanList.size());
                }

                for (int i = 0; i < requestContactBeanList.size(); i++) {
                    contactUpdateDelList = (ContactUpdateDelList) requestContactBeanList
                            .get(i);
                    ArrayList<ContactDetailUpdateDelInfo> contactBeansList = contactUpdateDelList
                            .getContact_list();

                    if (contactBeansList != null) {

                        for (ContactDetailUpdateDelInfo cdudi : contactBeansList) {
                            // Rows are addressed by the request's sub type value, the same key
                            // getContactsBySubType uses below.
                            e.getUserPrefs()
                                    .clearSyncFlag(
                                            cdudi.getContact_sub_type().longValue());
                        }
                    }

                }
            }
        } else {
            if (Engine.debugLog) {
                logger.logInfo("updateorDeleteTelephonyContacts() : Enquire phone request bean is null");
            }
        }

        ArrayList<ContactUpdateDelList> responseContactBeanList = addUpdateTelephonyRespBean
                .getContacts();
        if (responseContactBeanList != null) {
            for (int j = 0; j < responseContactBeanList.size(); j++) {
                contactUpdateDelList = (ContactUpdateDelList) responseContactBeanList
                        .get(j);
                if (contactUpdateDelList != null) {
                    if (Engine.debugLog) {
                        logger.logInfo("updateorDeleteTelephonyContacts() : Updating contact bean ");
                    }

                    ArrayList<ContactDetailUpdateDelInfo> contactBeansList = contactUpdateDelList
                            .getContact_list();
                    ArrayList<BaseBean> changed = new ArrayList<BaseBean>();
                    if (contactBeansList != null && contactBeansList.size() > 0) {
                        for (ContactDetailUpdateDelInfo contactBeanInfo : contactBeansList) {
                            contactBean = null;

                            ArrayList<ContactBean> listContactBeans = e
                                    .getUserPrefs().getContactsBySubType(
                                    contactBeanInfo.getContact_sub_type());

                            // Only the first stored row for the sub type is used.
                            if (contactBeanInfo != null && listContactBeans != null && listContactBeans.size() > 0) {
                                // get contact bean for that contact bean info
                                contactBean = listContactBeans.get(0);
                                if (contactBean != null) {
                                    if (contactUpdateDelList.getStatus()
                                            .equalsIgnoreCase("ok")
                                            && (contactUpdateDelList
                                            .getStatus_msg()
                                            .contains("Deleted") || contactUpdateDelList
                                            .getStatus_msg()
                                            .equalsIgnoreCase("No contact found"))) {

                                        if (Engine.debugLog) {
                                            logger.logInfo("updateorDeleteTelephonyContacts() : deleting contact for name : "
                                                    + contactBean
                                                    .getContactDataName()
                                                    + " : Id ="
                                                    + contactBean
                                                    .getContactId());
                                        }

                                        // The data row is deleted first, so deleteFromContactList
                                        // can see whether other rows of the contact remain.
                                        e.getUserPrefs().deleteContactData(
                                                (int) contactBean.getContactDataId());

                                        deleteFromContactList(contactBean);

                                        continue;
                                    }
                                    contactBean.setIvUserId(contactBeanInfo
                                            .getIv_user_id());
                                    if (contactBeanInfo.isVsms_user())
                                        contactBean.setVsmsUserId(1L);
                                    else
                                        contactBean.setVsmsUserId(0L);

                                    contactBean
                                            .setContactType(1);
                                    contactBean
                                            .setServerSync(true);
                                    String selection = "CONTACT_DATA_ID = ?";
                                    String[] selArgs = new String[]{String
                                            .valueOf(contactBean
                                                    .getContactDataId())};
                                    // The whole list is passed, but the selection limits the write
                                    // to the row with the first bean's data id.
                                    e.getUserPrefs().updateContacts(
                                            listContactBeans, selection, selArgs);

                                    ArrayList<ContactBean> contactBeans = e
                                            .getUserPrefs().getContactsByContactId(
                                                    contactBean.getContactId());

                                    if (contactBeans != null) {
                                        for (int k = 0; k < contactBeans.size(); k++) {
                                            contactBean = (ContactBean) contactBeans.get(k);
                                            changed.add(contactBean);
                                        }
                                    }
                                }
                            }
                        }

                    }
                    // A null merge result is ignored by updateContactList.
                    updateContactList(mergeProfiles(changed));
                }
            }
        }
        return true;
    }

    /**
     * Records one tracking event for a contact. A first event inserts a row with count 1; later
     * ones raise the stored count by one and update the row. The new count and time are then
     * copied into every cached profile with that contact id. Returns the value of
     * updateTrackDataForUser, or -1 for a new row or a failed update; a failed update returns
     * before the cache is touched.
     */
    private int insertTrackData(TrackContactBean trackcontact) {
        int ivUserId = -1;
        long currentTime = System.currentTimeMillis();
        FileLogger mLogger = WelravoApp.getAppHelper();
        Engine engine = Engine.getInstance();

        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("insertTrackData() : current time is : " + currentTime);
        trackcontact.setLastTrackTime(currentTime);
        trackcontact.setIvuserid(engine.getFrontEnd().getIvUserId());
        // The tracking row of the logged-in user for this contact decides between insert and
        // update.
        TrackContactBean mbo = (TrackContactBean) engine.getNetworkState().getTrackContactForUser(engine.getFrontEnd().getIvUserId(), trackcontact.getContactId());
        if (mbo == null) {
            if (Engine.debugLog)
                mLogger.logDebug("insertTrackData() : track bean is null.inserting new row");
            trackcontact.setTrackCount(1);
            engine.getNetworkState().insertTrackData(trackcontact);
        } else {
            if (Engine.debugLog)
                mLogger.logDebug("insertTrackData() : data is need to be updated instead of insert.");
            trackcontact.setTrackCount(mbo.getTrackCount() + 1);

            if (Engine.debugLog)
                mLogger.logDebug("insertTrackData() : teckcount= " + mbo.getTrackCount());
            try {
                if (Engine.debugLog)
                    mLogger.logDebug("insertTrackData() : teckcount= " + trackcontact.getTrackCount());
                ivUserId = engine.getNetworkState().updateTrackDataForUser(engine.getFrontEnd().getIvUserId(), trackcontact.getContactId(), trackcontact);
            } catch (Exception ex) {
                ex.printStackTrace();
                if (Engine.debugLog)
                    mLogger.logError("insertTrackData() : exception caught" + ex);
                return ivUserId;
            }
        }
        long t1 = System.currentTimeMillis();
        // Every cached profile with the contact id gets the new count and time while the lock is
        // held.
        acquireLock();
        if (beans != null && beans.size() > 0) {
            for (int i = 0; i < beans.size(); i++) {
                ProfileBean pbean = (ProfileBean) beans.get(i);

                if (pbean.getContactId() == trackcontact.getContactId()) {
                    pbean.setTrackCount(Integer.toString(trackcontact.getTrackCount()));
                    pbean.setLastTrackTime("" + trackcontact.getLastTrackTime());
                    if (Engine.debugLog)
                        mLogger.logDebug("setTrackData() : trackCount " + pbean.getTrackCount());
                }
            }
        }
        releaseLock();
        long t2 = System.currentTimeMillis();
        if (Engine.debugLog)
            mLogger.logInfo("insertTrackData() : time taken in list iteration: " + (t2 - t1));

        return ivUserId;
    }

    /**
     * Builds a block-or-unblock request for the conversation's receiver. iv, tel and g receivers
     * keep their type, celebrity receivers are sent as iv, and any other type leaves the target's
     * type and id unset.
     */
    private RequestBean buildBlockRequest(UiEvent event) {
        BlockUnblockReqBean requestBean = new BlockUnblockReqBean();
        ConversationBean cb = (ConversationBean) event.conversation;
        ArrayList<BlockUnblockContactsList> block_unblockcontactList = new ArrayList<BlockUnblockContactsList>();
        BlockUnblockContactsList contactList = new BlockUnblockContactsList();

        if (null != cb && "iv".equalsIgnoreCase(cb.receiverType)) {
            contactList.setContact_type("iv");
            contactList.setContact_id(cb.receiverId);
        } else if (null != cb && "tel".equalsIgnoreCase(cb.receiverType)) {

            contactList.setContact_type("tel");
            contactList.setContact_id(cb.receiverId);
        } else if (null != cb && "g".equalsIgnoreCase(cb.receiverType)) {

            contactList.setContact_type("g");
            contactList.setContact_id(cb.receiverId);
        } else if (null != cb && "celebrity".equalsIgnoreCase(cb.receiverType)) {
            contactList.setContact_type("iv");
            contactList.setContact_id(cb.receiverId);
        }

        // A contact that is already blocked gets unblocked, any other one gets blocked
        if (cb != null && ContactBlockHelper.isBlocked(cb.receiverId)) {
            contactList.setOperation("u");
        } else {
            contactList.setOperation("b");
        }
        block_unblockcontactList.add(contactList);
        requestBean.populateCommonFields(63);
        requestBean.setContacts(block_unblockcontactList);
        requestBean.setUser_secure_key(Engine.getInstance().getFrontEnd().getSecureKey());
        return requestBean;
    }

    /**
     * Handles a failed reply for events 7 and 13. A status code of 100 with an ok body needs
     * nothing. Any other outcome goes to handleResultCode, where only code 13 acts and queues
     * event 13 again; for example an event 13 reply with status code 500 queues a new event 13.
     */
    private void handleResponse(int requestCode, NetworkResponse response) {

        switch (requestCode) {
            case 7:
                if (null != response && response.statusCode == 100) {
                    EnquirePhonesResponse ivPhonesResp = (EnquirePhonesResponse) response.body;
                    if (null != ivPhonesResp && ivPhonesResp.getStatus().equalsIgnoreCase("ok"))
                        break;
                    else {
                        UiEvent uievent = new UiEvent();
                        uievent.payload = response.payload;
                        handleResultCode(7, uievent);
                    }
                } else {
                    UiEvent uievent = new UiEvent();
                    // The reply may be null here, so its payload is copied only when present.
                    uievent.payload = response != null ? response.payload : null;
                    handleResultCode(7, uievent);
                }
                break;
            case 13:
                if (null != response && response.statusCode == 100) {
                    UpdateContactRespBean updtContactsRespBean = (UpdateContactRespBean) response.body;
                    if (null != updtContactsRespBean && updtContactsRespBean.getStatus().equalsIgnoreCase("ok")) {
                        break;
                    } else {
                        UiEvent uievent = new UiEvent();
                        uievent.payload = response.payload;
                        handleResultCode(13, uievent);
                    }
                } else {
                    UiEvent uievent = new UiEvent();
                    uievent.payload = response != null ? response.payload : null;
                    handleResultCode(13, uievent);
                }
                break;
        }

    }

    /**
     * Builds one profile from the rows of a single contact. The first row gives id, type, name and
     * pictures, each row adds a contact entry, and the first row with IS_IV set gives the IV flag
     * and id. Entries of contacts with positive ids are marked pending. For negative ids the
     * device address book is searched for each number, and entries whose number is found are
     * marked pending. The cursor is closed here and the result stored in currentProfile.
     */
    ProfileBean fillProfileContactById(Cursor dbCursor) {

        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logDebug("fillProfileContactById() :  entry " + dbCursor);
            if (dbCursor != null)
                WelravoApp.getAppHelper().logInfo("fillProfileContactById() :  db cursor count : " + dbCursor.getCount());
        }

        if (null == dbCursor) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError("fillProfileContactById() : db cursor null");
            return null;
        }


        int dataTyeCol = dbCursor.getColumnIndex("CONTACT_DATA_TYPE");
        int dataVlCol = dbCursor.getColumnIndex("CONTACT_DATA_VALUE");
        int formattedNum = dbCursor.getColumnIndex("FORMATTED_NUMBER");
        int colSubTyp = dbCursor.getColumnIndex("CONTACT_DATASUBTYPE");
        int CONTACT_ID = dbCursor.getColumnIndex("CONTACT_ID");
        int IV_USER_ID = dbCursor.getColumnIndex("IV_USER_ID");
        int IS_IV = dbCursor.getColumnIndex("IS_IV");
        int CONTACT_TYPE = dbCursor.getColumnIndex("CONTACT_TYPE");
        int DISPLAY_NAME = dbCursor.getColumnIndex("DISPLAY_NAME");
        dbCursor.getColumnIndex("LOCAL_NAME");
        dbCursor.getColumnIndex("REMOTE_NAME");
        int PIC_LOCAL_PATH = dbCursor.getColumnIndex("_PIC_LOCAL_PATH");
        int PIC_REMOTE_PATH = dbCursor.getColumnIndex("_PIC_REMOTE_PATH");
        ProfileBean pbean = null;
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("fillProfileContactById() : Inside : ");
        try {
            if (dbCursor.moveToNext()) {
                pbean = new ProfileBean(dbCursor.getInt(CONTACT_ID));
                pbean.contactType = dbCursor.getString(CONTACT_TYPE);
                pbean.dispName = dbCursor.getString(DISPLAY_NAME);
                pbean.setPicLoaclPath(dbCursor.getString(PIC_LOCAL_PATH));
                pbean.setPicRemotePath(dbCursor.getString(PIC_REMOTE_PATH));
                ArrayList<ProfileContactInfo> contactInfo = new ArrayList<ProfileContactInfo>();
                do {
                    if ((pbean.getIvUserId() == 0) && (dbCursor.getInt(IS_IV) == 1)) {
                        pbean.setIV(1);
                        pbean.setIvUserId(dbCursor.getInt(IV_USER_ID));
                    }
                    ProfileContactInfo pInfo = new ProfileContactInfo();
                    pInfo.setContactId(AppUtils.trimString(dbCursor.getString(dataVlCol)));
                    pInfo.setFormattedNumber(AppUtils.trimString(dbCursor.getString(formattedNum)));
                    pInfo.setSubType(dbCursor.getString(colSubTyp));
                    pInfo.setIvUserId(dbCursor.getInt(IV_USER_ID));
                    pInfo.setType((dbCursor.getString(dataTyeCol)));
                    if (pbean.getContactId() > 0)
                        pInfo.pending = true;
                    contactInfo.add(pInfo);
                    // The same list object is set again on every row, so the last call leaves it
                    // complete.
                    pbean.setContactInfo(contactInfo);
                } while (dbCursor.moveToNext());
            }
        } catch (Exception e) {
            WelravoApp.getAppHelper().logMessage(("fillProfileContactById() : db exception: " + e));
            e.printStackTrace();
        }
        if (dbCursor != null && !dbCursor.isClosed())
            dbCursor.close();
        // Negative contact ids are not device ids (createRecordsForDiscoveredIvUsers and the
        // support entries use them), so the profile's numbers are looked up in the device address
        // book instead.
        if (pbean != null && pbean.getContactId() < 0) {
            try {
                String where = "";
                List<String> items = new ArrayList<String>();
                List<String> selectionArgs = new ArrayList<String>();
                String code = Engine.getInstance().getFrontEnd().getCountryCode();
                if (pbean != null && pbean.contactInfo != null) {
                    for (int i = 0; i < pbean.contactInfo.size(); i++) {
                            String id = pbean.contactInfo.get(i).contactId;

                            // Each number is cut to its local part before the LIKE search: every
                            // "+" is removed, then a leading country code. Example with code "1":
                            // "+15551234567" becomes "5551234567" and the argument "%5551234567%".
                            // replaceFirst treats the code as a pattern, which holds for plain
                            // digits.
                            if (id.startsWith("+")){
                                id = id.replace("+", "");
                            }

                            if (id.startsWith(code)) {
                                id = id.replaceFirst(code, "");
                            }
                            items.add(id);
                            selectionArgs.add("%" + id + "%");
                            where += ContactsContract.CommonDataKinds.Phone.NUMBER + " like ? or ";

                    }

                    // Drops the trailing "or " and wraps the terms, so two numbers give "(data1
                    // like ? or data1 like ? )".
                    if (where.length() > 0 && where.lastIndexOf("or") > 0) {
                        where = where.substring(0, where.lastIndexOf("or"));
                        where = "(" + where + ")";
                    }

                    // Only phone and e-mail data rows are searched.
                    String SelectionQuery = "(mimetype='vnd.android.cursor.item/phone_v2' or mimetype='vnd.android.cursor.item/email_v2') and " + where;
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logInfo("fillProfileContactById() : where:: : " + SelectionQuery);
                    String[] projection = new String[]{ContactsContract.Data.DATA1};
                    Cursor deviceContactCursor = WelravoApp.getAppContext().
                            getContentResolver()
                            .query(ContactsContract.Data.CONTENT_URI, projection, SelectionQuery,
                                    selectionArgs.toArray(new String[0]), null);

                    String existContactIds = "";
                    while (deviceContactCursor.moveToNext()) {

                            existContactIds = deviceContactCursor.getString(deviceContactCursor.getColumnIndex(ContactsContract.Data.DATA1));
                            // Mark the first profile number found in the device contacts as pending
                            for (int i =0;i<items.size();i++){
                                // For each device row only the first profile number it contains is
                                // marked; the size check guards the index.
                                if (existContactIds.contains(items.get(i)) && pbean.contactInfo.size() > i) {
                                    pbean.contactInfo.get(i).pending = true;
                                    break;
                                }
                            }
                        }

                    if (deviceContactCursor != null && !deviceContactCursor.isClosed())
                        deviceContactCursor.close();
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logInfo("fillProfileContactById() : existContactIds:: : " + existContactIds);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logDebug("fillProfileContactById() : Exception:: : " + e);
            }
        }
        currentProfile = pbean;
        return pbean;
    }

    /**
     * Derives a profile's type from all stored rows of the contact. The first row with an IV user
     * id wins and ends the scan: rows [tel, e-mail, IV user 77] give type iv with id 77. Without
     * one, a phone row wins over e-mail: [e-mail, tel] gives tel. With neither, the type is left
     * as it was. This method only sets the Facebook and Twitter flags and never clears them, using
     * only rows scanned before the break.
     */
    private void setUserType(ContactBean cbean, ProfileBean pbean) {
        if (cbean == null || pbean == null) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError("setUserType() : cbean or pbean is null");
            return;
        }
        long ivUserId = 0;
        boolean isIV = false;
        boolean isTel = false;
        boolean isEmail = false;
        boolean isFb=false;
        boolean isTw=false;
        Engine engine = Engine.getInstance();
        ArrayList<ContactBean> allContactsList = engine.getUserPrefs().getContactsByContactId(cbean.getContactId());
        if (allContactsList != null) {
            for (int i = 0; i < allContactsList.size(); i++) {
                ContactBean contactBean = allContactsList.get(i);
                if (contactBean != null) {
                    contactBean.getContactId();
                    if (contactBean.getIvUserId() > 0) {
                        isIV = true;
                        ivUserId = contactBean.getIvUserId();
                        break;
                    }
                    if ("tel".equalsIgnoreCase(contactBean.getContactDataType()))
                        isTel = true;
                    else if ("e".equalsIgnoreCase(contactBean.getContactDataType()))
                        isEmail = true;
                    if(!TextUtils.isEmpty(contactBean.getContactFBId()))
                        isFb=true;
                    if(!TextUtils.isEmpty(contactBean.getContactTwitterId()))
                        isTw=true;
                }
            }
        }
        if (isIV) {
            pbean.setIV(1);
            pbean.setContactType("iv");
            pbean.setIvUserId(ivUserId);
        } else if (isTel) {
            pbean.setIV(0);
            pbean.setContactType("tel");
            pbean.setIvUserId(0);
        } else if (isEmail) {
            pbean.setIV(0);
            pbean.setContactType("e");
            pbean.setIvUserId(0);
        }
        if (isFb) pbean.setFB(1);
        if (isTw) pbean.setTW(1);
    }
    /**
     * Rebuilds the profile's contact entries from its stored rows, one per distinct value; phone
     * entries use the normalized number as id. With no rows the old list stays.
     */
    private void fillContactInfo(ProfileBean pBean) {
        if (null == pBean) {
            return;
        }
        long contactId = pBean.getContactId();
        Engine engine = Engine.getInstance();
        ArrayList<ContactBean> allContactsList = engine.getUserPrefs().getContactsByContactId(contactId);
        if (allContactsList != null && allContactsList.size() > 0) {
            ArrayList<ProfileContactInfo> contactInfo = new ArrayList<ProfileContactInfo>();
            int siz = allContactsList.size();
            for (int i = 0; i < siz; i++) {
                ContactBean cbean = allContactsList.get(i);
                if (cbean != null) {
                    boolean isContactHasContactID = false;
                    if (contactInfo.size() > 0) {
                        for (ProfileContactInfo info : contactInfo) {
                            String contactID = info.getContactId();
                            if (!TextUtils.isEmpty(contactID) && contactID.equalsIgnoreCase(cbean.getContactDataValue())) {
                                isContactHasContactID = true;
                                break;
                            }
                        }
                    }
                    if (!isContactHasContactID) {
                        ProfileContactInfo pInfo = new ProfileContactInfo();
                        if (cbean.getContactDataType().equalsIgnoreCase("tel")) {
                            pInfo.setContactId(cbean.getContactDataNumNormalized());
                        } else {
                            pInfo.setContactId(cbean.getContactDataValue());
                        }
                        pInfo.setIvUserId(cbean.getIvUserId());
                        pInfo.setSubType(cbean.getContactDataSubType());
                        pInfo.setType((cbean.getContactDataType()));
                        contactInfo.add(pInfo);
                    }
                }
                pBean.setContactInfo(contactInfo);
            }
        }
    }

    /**
     * Applies an IV-user enquiry reply. The request's pending contact ids are first marked
     * server-synced. Then, inside one transaction, each returned value writes its IV user id to
     * the contact rows holding it. When any row matched, the owning profiles receive IV flag, id,
     * remote name and picture, and the id joins the preference set. Pictures are only queued in
     * contactIdByNumber here and are fetched by a later download run.
     */
    private void updateDBWithIVUser(ArrayList<ContactIVBean> iv_contacts, String pending_contacts) {
        Engine engine = Engine.getInstance();
        try {
            if (!TextUtils.isEmpty(pending_contacts)) {
                List<String> pendingIds = new ArrayList<String>();
                // The id text has its quotes stripped and is split on commas; blank pieces are
                // dropped.
                for (String id : JsonUtil.stripQuotes(pending_contacts).split(",")) {
                    String trimmed = id.trim();
                    if (trimmed.length() > 0)
                        pendingIds.add(trimmed);
                }
                nameValues.clear();
                nameValues.put("SERVER_SYNC", true);
                // The ids go out in chunks of at most 500 placeholders per statement; for example
                // 1,234 ids give chunks of 500, 500 and 234.
                for (int start = 0; start < pendingIds.size(); start += 500) {
                    List<String> chunk = pendingIds.subList(start, Math.min(pendingIds.size(), start + 500));
                    StringBuilder placeholders = new StringBuilder();
                    for (int i = 0; i < chunk.size(); i++) {
                        if (i > 0)
                            placeholders.append(',');
                        placeholders.append('?');
                    }
                    engine.getUserPrefs().updateContact(nameValues, "CONTACT_ID IN (" + placeholders + ")",
                            chunk.toArray(new String[0]));
                }
            }
            // Only the per-value updates below run inside this transaction; the sync marks above
            // are already written. A null list returns at once, and the finally still commits.
            engine.getDatabase().sqlDb.beginTransaction();
            if (iv_contacts == null) return;
            //Process received ivcontacts
            Iterator<ContactIVBean> itrCn = iv_contacts.iterator();
            while (itrCn.hasNext()) {
                ContactIVBean node = itrCn.next();
                long ivUserId = 0;
                // Both value sets start empty for each returned contact.
                profileValues.clear();
                contactValues.clear();
                String pending_id = node.getContact_id();
                ivUserId = node.getIv_user_id();
                String remotePicUri = node.getPic_uri();
                if (Engine.debugLog)
                    engine.getLogger().logDebug("updateDBWithIVUser : remotePicUri :: " + remotePicUri);
                // Default server pictures are neither stored nor downloaded.
                if (!TextUtils.isEmpty(remotePicUri) && !ContactTableHelper.isDefaultProfilePic(remotePicUri)) {
                    String cacheFileName = AppUtils.toIvKey(remotePicUri);

                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logDebug("updateDBWithIVUser(): file name " + cacheFileName + " uri " + remotePicUri);

                    contactValues.put("PIC_REMOTE_PATH", remotePicUri);
                    contactValues.put("PIC_LOCAL_PATH", cacheFileName);

                    profileValues.put("PIC_REMOTE_PATH", remotePicUri);
                    profileValues.put("PIC_LOCAL_PATH", cacheFileName);
                    profileValues.put("CROP_PIC_LOCAL_PATH", "");
                    if (Engine.debugLog)
                        engine.getLogger().logDebug("updateDBWithIVUser : adding remotePicUri :: " + remotePicUri + " :: ivUserId " + ivUserId);
                    contactIdByNumber.put(cacheFileName, remotePicUri);
                }
                int rowsUpdated = 0;
                // IV fields are written to the profile only for a positive IV user id; an id of 0
                // still overwrites IV_USER_ID on the contact rows.
                if (ivUserId > 0) {
                    profileValues.put("IS_IV", 1);
                    profileValues.put("IV_USER_ID", ivUserId);
                    profileValues.put("REMOTE_NAME", node.getDisplay_name());
                }
                contactValues.put("IV_USER_ID", ivUserId);
                // Slot 0 holds the value for both updates below.
                whereArgs[0] = pending_id;
                rowsUpdated = engine.getDatabase().updateRows(TableName.ContactTable,
                        contactValues, "CONTACT_DATA_VALUE=?",
                        whereArgs);
                //Reset base contact
                contactValues.clear();
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logDebug("updateDBWithIVUser:: contactData " + pending_id + " ivUserId " + ivUserId + " updated rowCount " + rowsUpdated);
                // Profiles are updated through contactIdByDataValueQuery, so every profile whose
                // contact owns the value changes, using the same whereArgs slot set above.
                if (rowsUpdated != 0) {
                    rowsUpdated = engine.getDatabase().updateRows(TableName.ProfileTable, profileValues,
                            contactIdByDataValueQuery, whereArgs);
                    profileValues.clear();
                    ContactTableHelper.addToPreferenceSet(ivUserId + "");
                }
            }

        } finally {
            engine.getDatabase().sqlDb.setTransactionSuccessful();
            engine.getDatabase().sqlDb.endTransaction();
        }
    }

	
	/**
	 * Turns the Facebook picture JSON into a FacebookPicInfo with Jackson, ignoring unknown
	 * fields. Empty input and any parse, mapping or I/O error give null.
	 */
	private FacebookPicInfo parseFbPicInfo(String fbPicInfoJson) {
        FileLogger logger = WelravoApp.getAppHelper();
        FacebookPicInfo fbPicInfo = null;
        if (TextUtils.isEmpty(fbPicInfoJson)){
            if (Engine.debugLog){
                logger.logError("getFbPicURLPath() : Facebook profile pic URL in empty or null");
            }
        }
        else {

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            try {
                fbPicInfo = mapper.readValue(fbPicInfoJson, FacebookPicInfo.class);
            } catch ( JsonParseException jpe ) {
                if (Engine.debugLog){
                    logger.logError("getFbPicURLPath() : JsonParseException : "+jpe);
                }
            } catch ( JsonMappingException jme ) {
                if (Engine.debugLog){
                    logger.logError("getFbPicURLPath() : JsonMappingException : "+jme);
                }
            } catch ( IOException ioe ) {
                if (Engine.debugLog){
                    logger.logError("getFbPicURLPath() : IOException : "+ioe);
                }
                ioe.printStackTrace();
            }
            
        }
        
        return fbPicInfo;
        
    }


	/**
	 * Builds the server request for an event type. Types outside 0 to 168, types without a case,
	 * and cases whose required data is missing give null, and each null is logged at the end. Most
	 * requests carry the user's secure key.
	 */
	private RequestBean buildRequestBean(int eventType, UiEvent event) {
		RequestBean reqBean = null;
		Engine engineObj = Engine.getInstance();
		FileLogger logger = WelravoApp.getAppHelper();

		if ((eventType < 0 || eventType >= 169)){
			if (engineObj.debugLog)
				logger.logError("getRequestBean() : incorrect input param");
			return reqBean;
		}

        if (engineObj.debugLog){
            logger.logInfo("getRequestBean() : creating request bean of event type : "+eventType);
        }
        
		switch(eventType){

		case 7:{
			if (event != null){
				EnquirePhonesEx enquirePhones = new EnquirePhonesEx();
				enquirePhones.setNew_contact(event.newContact);
				enquirePhones.setEventType(7);
				enquirePhones.setUser_secure_key(engineObj.getFrontEnd()
                        .getUserSecureKey());
				// upload_only and clear_address_book are set only once the contact sync flag is
				// on.
				if (engineObj.getContactSyncFlag()){					
	            	enquirePhones.setUpload_only(false);
	            	enquirePhones.setClear_address_book(event.clearAddressBook);	
				}				
				// No request is built without contacts.
				ArrayList contacts = event.dataList;
				if (contacts != null  && contacts.size() > 0){
					enquirePhones.setContacts(contacts);
					reqBean = enquirePhones;
				}
				else {
					if (engineObj.debugLog)
						logger.logError("getRequestBean() : contact list is null for ENQUIREPHONE");
				}
			}
			else{
				if (engineObj.debugLog)
					logger.logError("getRequestBean() : event object is null for ENQUIREPHONE");
			}
		}
		break;
		case 98: 
			MinPhoneEnquireIVUserIds minPhoneEnquireIVUserIds= new MinPhoneEnquireIVUserIds();
			reqBean = minPhoneEnquireIVUserIds;
			minPhoneEnquireIVUserIds.setEventType(98);
		
			// Types 98, 116 and 163 read the event without a null check, so callers must pass one.
			minPhoneEnquireIVUserIds.setContact_ids(event.ivContactIds);
			minPhoneEnquireIVUserIds.setClear_address_book(event.clearAddressBook);
			
			minPhoneEnquireIVUserIds.setUser_secure_key(engineObj.getFrontEnd()
	                .getUserSecureKey());
			
		
		break;
		case 116: 
			minPhoneEnquireIVUserIds= new MinPhoneEnquireIVUserIds();
			reqBean = minPhoneEnquireIVUserIds;
			minPhoneEnquireIVUserIds.setEventType(116);
		
			minPhoneEnquireIVUserIds.setContact_ids(event.ivContactIds);
			// 116 marks the ids as IV user ids; the 116 reply handler branches on
			// isIs_iv_user_ids.
			minPhoneEnquireIVUserIds.setIs_iv_user_ids(true);
			
			minPhoneEnquireIVUserIds.setUser_secure_key(engineObj.getFrontEnd()
	                .getUserSecureKey());
			break;
		
		case 163: 
			MinPhoneEnquireContacts minPhoneEnquireContacts = new MinPhoneEnquireContacts();
			reqBean = minPhoneEnquireContacts;
			minPhoneEnquireContacts.setEventType(163);
			// 163 requests use command version v3 and carry the ContactInfoBean list.
			minPhoneEnquireContacts.setCmd_ver("v3");
		
			minPhoneEnquireContacts.setContact_ids(event.contacts);
			minPhoneEnquireContacts.setClear_address_book(event.clearAddressBook);
			
			minPhoneEnquireContacts.setUser_secure_key(engineObj.getFrontEnd()
	                .getUserSecureKey());
			break;
		case 26: {
			if (engineObj.debugLog){
            	logger.logDebug("getRequestBean() : EventType.CELEBRITYLIST: ENTER");
            }
			CelebrityList celebrityList = new CelebrityList();
			reqBean = celebrityList;
			celebrityList.setEventType(26);
			// An empty country code is sent.
			celebrityList.setCountry_code("");
			
			celebrityList.setUser_secure_key(engineObj.getFrontEnd().getUserSecureKey());
			break;
		}
		case 27: {
			if (event != null ) {
				FollowUnfollow followUnfollow = new FollowUnfollow();
				reqBean = followUnfollow;
				followUnfollow.setEventType(27);
				followUnfollow.setUser_secure_key(engineObj.getFrontEnd()
		                .getUserSecureKey());
				ProfileBean profileBean = (ProfileBean) event.dataObject;
				// "G" marks a blogger that is already followed, so the request unfollows
				if("G".equalsIgnoreCase(profileBean.getFollow_status())) {
					followUnfollow.setFollow_unfollow_flag("U");
				} else {
					followUnfollow.setFollow_unfollow_flag("F");
				}
			
				followUnfollow.setFollowing_user_id(profileBean.getBlogger_id());
			} else {
				if (engineObj.debugLog)
					logger.logError("getRequestBean() : event object is null for FOLLOWUNFOLLOW ");
			}
			break;
		}
		case 81: {
			// Friends are fetched with the same request type as the following list
			FetchFollowing fetchFollowing = new FetchFollowing();
			reqBean = fetchFollowing;
			fetchFollowing.setEventType(29);
			fetchFollowing.setUser_secure_key(engineObj.getFrontEnd()
	                .getUserSecureKey());
			break;
		}
		case 29: {
			FetchFollowing fetchFollowing = new FetchFollowing();
			reqBean = fetchFollowing;
			fetchFollowing.setEventType(29);
			fetchFollowing.setUser_secure_key(engineObj.getFrontEnd()
	                .getUserSecureKey());
			break;
		}
		case 52:
			
			if (event != null ){
				
				reqBean = buildSendInviteRequest(event); 
				
			}
			else{
				if (engineObj.debugLog)
					logger.logError("getRequestBean() : event object is null or isPhone is true for SEND_INVITATION");
			}
			

			break;

		case 56:
			if (event != null){
				reqBean = buildUpdateContactRequest(event);
			}
			else{
				if (engineObj.debugLog)
					logger.logError("getRequestBean() : event object is null.");
			}
			break;

		case 63:{	
			
			if (event != null){
				
				reqBean = buildBlockRequest(event);
   
			}
			else{
				if (engineObj.debugLog)
					logger.logError("getRequestBean() : event object is null for BLOCKUNBLOCKFRIEND");
			}
		}
		

		break;


		case 57:
			ImportContact importContact= new ImportContact();
			reqBean = importContact;
			importContact.setUser_secure_key(engineObj.getFrontEnd()
	                .getUserSecureKey());
			importContact.setEventType(57);
			break;
		case 95: {
			FetchBlockedUser fetchBlockedUser = new FetchBlockedUser();
			reqBean = fetchBlockedUser;
			fetchBlockedUser.setUser_secure_key(engineObj.getFrontEnd()
	                .getUserSecureKey());
			fetchBlockedUser.setEventType(95);
		}

		break;
		case 13:
			if (event != null){
				UpdateOrDeleteContact updateOrDeleteContact = new UpdateOrDeleteContact();
				reqBean = updateOrDeleteContact;
				updateOrDeleteContact.setEventType(13);
				ArrayList contacts = event.dataList;
				// An empty list drops the whole request.
				if ((contacts != null) && (contacts.size() >0)){
					updateOrDeleteContact.setContacts(contacts);
					updateOrDeleteContact.setUser_secure_key(engineObj.getFrontEnd()
			                .getUserSecureKey());
				}
				else
					reqBean = null;
			}
			else{
				if (engineObj.debugLog){
					logger.logError("getRequestBean() : event object is null for UPDATECONTACTS");
				}
			}
			break;
		case 12:
		{
			FetchContacts fetchContacts = new FetchContacts();
			reqBean = fetchContacts;
			fetchContacts.setEventType(12);
			fetchContacts.setFetch_after_trno(engineObj.getFrontEnd().getContactsFetchAfterTrno());
			
			// Without a secure key no request is built. Group updates, with their own transaction
			// number, are added only for the group_contacts sync type.
			if (engineObj.getFrontEnd().getUserSecureKey() != null){
				fetchContacts.setUser_secure_key(engineObj
						.getFrontEnd().getUserSecureKey());
				
				if((event != null) && ("group_contacts".equals(event.syncType))){
					fetchContacts.setGroup_updates(true);
					fetchContacts.setFetch_after_group_trno(engineObj
							.getFrontEnd().getGroupFetchAfterTrno());
				}
			
			}
			else{
				reqBean = null;
			}
			break;
		}

		default:
			break;
		}
		if (reqBean == null){
			if (engineObj.debugLog)
				logger.logError("getReqstBean() : reqBean is null for eventType : " + eventType);
		}
		
		return reqBean;
	}


	/**
	 * Builds the invite message for a list of profiles. Phone entries become tel targets with the
	 * configured SMS text or the bundled default, e-mail entries become e targets with text
	 * "invite", and Facebook profiles are gathered into an id list. Returns null when the list is
	 * empty.
	 */
	private RequestBean buildSendInviteRequest(UiEvent event) {
		
		if (Engine.debugLog)
			WelravoApp.getAppHelper().logDebug("sendInviteRest() : Enter ");
		
		SendMsg sendMsg = null;
		
		Context context = WelravoApp.getAppContext();		
		ArrayList<?> contactList =  event.dataList;
		String textMsg = "";
		String fb_id = "";
		
		if (contactList != null && contactList.size() > 0){
		
			ArrayList<ContactIdList> contact_ids = new ArrayList<ContactIdList>();
			
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logDebug("sendInviteRest() : contact list is not null ");

			
			for(int i=0; i<contactList.size(); i++){
				ProfileBean profileBean = (ProfileBean)contactList.get(i);
				
				// Facebook ids are put in front of the list with a trailing comma: profiles 11
				// then 22 give "22,11,".
				if (profileBean != null){
					
					// Facebook contacts are collected as a comma separated id list
					fb_id = "fb".equals(profileBean.contactType)? profileBean.contactId+","+fb_id : fb_id;
					
					
					ArrayList<ProfileContactInfo> profileInfoList = profileBean.getContactInfo();
					
					if ((profileInfoList != null) && (profileInfoList.size() > 0)) {
						for (int j = 0; j < profileInfoList.size(); j++) {
							ContactIdList contactIdList = new ContactIdList();
							
							ProfileContactInfo profileContactInfo = profileInfoList
									.get(j);
							
							// Each entry sets the text in turn, so the last phone or e-mail entry
							// decides it: a phone entry followed by an e-mail entry leaves
							// "invite".
							if(profileContactInfo != null && "tel".equalsIgnoreCase(profileContactInfo.getType())) {
							
							
								textMsg = Engine.getInstance().getFrontEnd().getInviteSmsText();
								
								if (TextUtils.isEmpty(textMsg)){
									textMsg = context.getResources().getString(R.string.sms_message_phone);
									
								}
								
								contactIdList.setType("tel");
								
								contactIdList.setContact(profileContactInfo.getContactId());
								
								contact_ids.add(contactIdList);
								
							}
							else if(profileContactInfo != null && "e".equalsIgnoreCase(profileContactInfo.getType())) {
								
								textMsg = "invite";
								
								contactIdList.setType("e");
								
								contactIdList.setContact(profileContactInfo.getContactId());
								
								contact_ids.add(contactIdList);
							}
						
						}
					}
				}
			}
			
			FromLocationReq fromLocationReq = new FromLocationReq();
			sendMsg = new SendMsg();
			
			
			// With Facebook targets and no text set yet, the text becomes "invite", the user's own
			// IV id is added as an iv target, and the Facebook id list is attached.
			if(!TextUtils.isEmpty(fb_id)&& TextUtils.isEmpty(textMsg)){
				
				textMsg = "invite";
				
				ContactIdList ownIvContact = new ContactIdList();
				ownIvContact.setContact(Engine.getInstance().getFrontEnd().getIvUserIdStr());
				
				ownIvContact.setType("iv");
				contact_ids.add(ownIvContact);
				
				
				sendMsg.setFriend_fb_user_ids(fb_id);
				
			}
			sendMsg.setType("inv");
			sendMsg.setMsg_type("t");
			sendMsg.setMsg_subtype(event.msgSubtype);
			// WhatsApp and Viber invites always carry the text "invite".
			if(event.msgSubtype != null && (event.msgSubtype.equals("whatsapp") || event.msgSubtype.equals("viber"))){
				textMsg = "invite";
			}
			sendMsg.setGuid(AppUtils.generateUuid());
	    	FromLocationReq fromLocationRequest = new FromLocationReq();
	    	
	    	if(Engine.getInstance().getFrontEnd().getLocation() != null){
	    		fromLocationRequest.setLatitude(String.valueOf(Engine.getInstance().getFrontEnd().getLocation().getLatitude()));
	    		fromLocationRequest.setLongitude(String.valueOf(Engine.getInstance().getFrontEnd().getLocation().getLongitude()));
	    	}
	    	fromLocationRequest.setLocale(Engine.getInstance().getFrontEnd().getLocale());

	    	fromLocationRequest.setLocation_nm(Engine.getInstance().getFrontEnd().getLocationName());
	    
			
			sendMsg.setMsg_text(textMsg);
			
			sendMsg.setUser_secure_key(
					Engine.getInstance().getFrontEnd().getUserSecureKey());
			sendMsg.setContact_ids(contact_ids);
			sendMsg.setFetch_msgs(true);
			sendMsg.setFetch_after_msgs_id(Engine.getInstance().getFrontEnd().getLastMessageId());
			sendMsg.setFrom_location(fromLocationRequest);
			sendMsg.setContact_id(Engine.getInstance().getFrontEnd().getUserContactId());

			// The request is tagged with event type 4 rather than 52.
			sendMsg.setEventType(4);
			
			
		
		}
		else{
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("sendInviteRest() :contactlist is null");
		}
		
		return sendMsg;
	}


	/**
	 * Writes the given profile bean to the profile table.
	 * @param profileDataBean
	 * @return Successful completion - true, else false 
	 */
	private boolean updateProfileDataBeans(ProfileBean profileDataBean) {
		boolean success = false;
		if(profileDataBean == null){
			success = false;
			if (Engine.debugLog)
			    WelravoApp.getAppHelper().logInfo("updateProfileDataBeans : updated null bean to update :");
	         return success;
		}
		ArrayList<BaseBean> dataToSet = new ArrayList<BaseBean>();
     
        dataToSet.add(profileDataBean);
        // updateBeans takes a list, so the single bean is wrapped.
        Engine.getInstance().getNetworkState().updateBeans("ProfileTable",dataToSet);
		
	    success = true;
		
		return success;
	}
	
	
	/**
	 * Created lazily on first call; releaseInstance drops it so the next call builds a new instance.
	 */
	public static ContactSyncManager getInstance(){
		if (instance == null)
			instance = new ContactSyncManager();
		
		return instance;
	}

	/**
	 * Builds the update-or-delete request for event 56 with event type 13. Unlike the case 13
	 * builder it keeps an empty list.
	 */
	private RequestBean buildUpdateContactRequest(UiEvent event) {
		ArrayList contacts = event.dataList;
		UpdateOrDeleteContact updateOrDeleteContact = new UpdateOrDeleteContact();
		updateOrDeleteContact.setEventType(13);
		updateOrDeleteContact.setContacts(contacts);
		updateOrDeleteContact.setUser_secure_key(Engine.getInstance().getFrontEnd().getUserSecureKey());
		return updateOrDeleteContact;
	}

	private String passThrough(String value) {
		return value;
	}

	/**
	 * Writes one profile through updateBean; the result is false only for null.
	 */
	private boolean updateProfileDataForNewlyJoined(ProfileBean profileDataBean) {
		boolean success;
		if(profileDataBean == null){
			if (Engine.debugLog)
			    WelravoApp.getAppHelper().logInfo("updateProfileDataForNewlyJoined : updated null bean to update :");
			success = false;
		}
		else {
			Engine.getInstance().getNetworkState().updateBean("ProfileTable", profileDataBean);
			success = true;
		}
		return success;
	}
	
	/**
	 * Creates local records for IV users returned by a 116 reply that are not known yet. A user is
	 * skipped when its id is 0, when the id is already in the preference set, when its number is
	 * already stored, or when the IV user map ties it to another number. Each remaining user gets
	 * one profile row and one contact row with negative ids. Picture downloads queued here, plus
	 * any left from earlier calls, start together at the end.
	 */
	private void createRecordsForDiscoveredIvUsers2(ArrayList<ContactIVBean> contactsAvailableOnServer) {
		
		ContentValues[] profileTableValuesToInsert = new ContentValues[1];
		ContentValues[] contactTableValuesToInsert= new ContentValues[1];
		String displayName = "";
		String contactDataNum="";
		String fileName;
		Engine engine = Engine.getInstance();
		ContentValues engagePropValues = new ContentValues();
		ContentValues contactValues = new ContentValues();
		String remotePicPath;
		Context context = WelravoApp.getAppContext();
		long ivUserId = 0L;
		FileLogger logger = WelravoApp.getAppHelper();
		
		if (Engine.debugLog)
			logger.logDebug("identifyIVUsers :: createRecordsForDiscoveredIvUser :: Entry");
		
		
		HashMap<String, String> ivbeans=null;
		
		ivbeans=engine.getFrontEnd().getIvUserContactMap();
		
		for(ContactIVBean contactIVBean: contactsAvailableOnServer){
			
			 ivUserId = contactIVBean.getIv_user_id();
			
			 // Id 0 is not an IV user.
			 if(ivUserId == 0L) {
        			continue;
    		 }
			
			 String iv = Long.toString(ivUserId);

			if(ContactTableHelper.isInPreferenceSet(""+ivUserId) ||
				engine.getUserPrefs().containsContactId(contactIVBean.getContact_id()))
				continue;
			
			// Skip users already known under another contact id
			if(ivbeans!=null && ivbeans.containsKey(iv) && !ivbeans.get(iv).equals(contactIVBean.getContact_id())){
				continue;
			}
			
			
			// The shared value sets are cleared per user, because bulkInsert receives the same
			// objects each time.
			engagePropValues.clear();
			 contactValues.clear();
			
			remotePicPath=contactIVBean.getPic_uri();
		 	fileName = AppUtils.toIvKey(remotePicPath);
	    	if (Engine.debugLog)
	    		logger.logDebug("createRecordsForDiscoveredIvUser(): file name " + fileName + " uri " + remotePicPath);
	    	
	  
			ivUserId=contactIVBean.getIv_user_id();
	    	displayName = contactIVBean.getDisplay_name();
	    	contactDataNum= contactIVBean.getContact_id();
	    	 
	    	 // Without a display name the number is shown.
	    	 if(TextUtils.isEmpty(displayName)){
				displayName=contactIVBean.getContact_id();
			}
	    	 
	    	 
	         engagePropValues.put("IS_IV", 1);
	         
	         // Discovered users get a negative contact id derived from their IV user id
	         engagePropValues.put("CONTACT_ID",0L - ivUserId);
	         engagePropValues.put("IV_USER_ID", ivUserId);
	         engagePropValues.put("DISPLAY_NAME", displayName);
	         engagePropValues.put("REMOTE_NAME", displayName);
	         engagePropValues.put("PIC_REMOTE_PATH", remotePicPath);
	         engagePropValues.put("PIC_LOCAL_PATH", fileName);
	         
	         
	         profileTableValuesToInsert[0] = engagePropValues;
	        
			
	        	
	            // Example: IV user 9001 gets CONTACT_ID and CONTACT_DATA_ID -9001.
	            contactValues.put("CONTACT_ID",0L-ivUserId);
	    		contactValues.put("CONTACT_DATA_ID", 0L-ivUserId);
                contactValues.put("CONTACT_DATA_VALUE", contactDataNum);
                contactValues.put("CONTACT_DATANUM_NORMALIZED", contactDataNum);
                contactValues.put("CONTACT_TYPE", 1);
            	contactValues.put("IV_USER_ID", ivUserId);
            	contactValues.put("SERVER_SYNC", true);
            	contactValues.put("LOCAL_SYNC", true);
            	contactValues.put("PIC_LOCAL_PATH", fileName);
            	contactValues.put("PIC_REMOTE_PATH", remotePicPath);
            	contactValues.put("FORMATTED_NUMBER",  AppUtils.formatNumber(context,contactDataNum, contactDataNum, false));

                // Values containing "@" are stored as e-mail ("e"), others as "p".
                if (contactDataNum.contains("@")) {
                    contactValues.put("CONTACT_DATA_TYPE", "e");
                } else {
                    contactValues.put("CONTACT_DATA_TYPE", "p");
                }

                contactTableValuesToInsert[0] = contactValues;
	    	
		         int profileRowCount =  engine.getDatabase().bulkInsert(TableName.ProfileTable, profileTableValuesToInsert);
		         int contactRowCount =  engine.getDatabase().bulkInsert(TableName.ContactTable, contactTableValuesToInsert);
		         // The user joins the preference set only when the profile insert succeeded, so a
		         // failed insert is tried again with the next reply; contactDataChanged is raised
		         // either way.
		         if(profileRowCount>0){
		        	 ContactTableHelper.addToPreferenceSet(""+ivUserId);
		        	 if(remotePicPath!=null){
		        		 contactIdByNumber.put(fileName, remotePicPath);  
		        	 }

		         }
		         engine.contactDataChanged = true;
                if (Engine.debugLog)
		             logger.logDebug("identifyIVUsers :: createRecordsForDiscoveredIvUser :: profileRowCount " + profileRowCount + " contactRowCount "+ contactRowCount + " displayName :: "+ displayName + " ivUserId :: " + ivUserId);
    	
	     	  
		}
		// Download the pictures of the newly inserted users
		if(contactIdByNumber != null && contactIdByNumber.size() > 0) {
			// A clone is handed over, so clearing the map right after does not empty the task's
			// input.
			new UrlMapDownloadTask(3, context).execute((HashMap<String,String>)contactIdByNumber.clone());
			contactIdByNumber.clear();
		}

	}
	/**
	 * Calls release on the current instance, if any, and drops it so getInstance builds a fresh
	 * one.
	 */
	public static void releaseInstance() {
		   if (instance != null)
		       instance.release();

		   instance = null;
		  
   }
	/**
	 * Window position and size of photoCursor, plus whether readPhotoContacts has opened it.
	 */
	private int emailPosition;
	private int emailCount;
	private boolean emailLoaded;

    /**
     * Opens the photo contacts cursor, resets its window and queues event 105. A null cursor
     * notifies the UI (36) with -10005. emailLoaded stays set after a successful open, so later
     * calls do nothing.
     */
    private void readPhotoContacts() {
        Engine engine = Engine.getInstance();
	     if (Engine.debugLog){
	    	 WelravoApp.getAppHelper().logDebug("readPhotoContactData() :  photoContactRead ");
	     }
	        if(!emailLoaded) {
	        	engine.getDatabase().ensureOpen();
	            photoCursor = engine.getUserPrefs().getPhotoContactsCursor(WelravoApp.getAppContext(),true);

	            if (photoCursor != null) {
	    		     if (Engine.debugLog){
	    		    	 WelravoApp.getAppHelper().logInfo("readPhotoContactData() :  photoContactRead DB Cursor Size : "+photoCursor.getCount());
	    		     }

                    emailPosition = 0;
                    emailCount = photoCursor.getCount();
	                emailLoaded = true;
	                Engine.getInstance().addEngineEvent(1, 105, null);
	            }
	            else
	            {
	            	if (Engine.debugLog){
	                	WelravoApp.getAppHelper().logInfo("readPhotoContactData() :  photoContactRead DB Cursor is null");
	                }
	            	 ChatResult chatResult = new ChatResult();
	            	 chatResult.resultCode = -10005;
                     engine.sendNotificationToUi(36,chatResult);
	            }

	            if (Engine.debugLog){
		        	WelravoApp.getAppHelper().logDebug("readPhotoContactData() :  exit ");
		        }
	        }

    }



	/**
	 * Rebuilds existingContactIds from profiles with a non-empty PIC_REMOTE_PATH. The set is
	 * cleared before the query result is checked, so a null cursor leaves it empty.
	 */
	private void loadProfileContactIds() {
		Engine engine= Engine.getInstance();
    	Cursor c = engine.getDatabase().db.rawQuery("select CONTACT_ID from ProfileTable where PIC_REMOTE_PATH !=\"\" ", null);
    	existingContactIds.clear();
        if (c == null) {
            return;
        }
        if( c.getCount() > 0) {
        	c.moveToFirst();
        	int contactIdIndex = c.getColumnIndex("CONTACT_ID");
        	while(!c.isAfterLast()){

        		long contactId = c.getLong(contactIdIndex);
        		existingContactIds.add(contactId);

                    c.moveToNext();
        	}
        }
        c.close();
	}

    private int batchLimit;

    private int fetchLimit;

    private int pendingCursorCount;
    private int pendingCursorIndex;

    /**
     * Start time of the current sync, used for duration logs.
     */
    long syncStartTime;

    private int dbCursorCount;
    private int dbCursorIndex;
    private boolean dbCursorOpen;

    private Cursor dbCursor;
    /**
     * cursorCount is contactCursor's size and cursorCountA the start of its next batch; the other
     * three cache pendingCursor's column positions.
     */
    private int cursorCount,cursorCountA,contactIdIndex,dataValueIndex,dataSubtypeIndex;
    private Cursor photoCursor;

    private Cursor pendingCursor;

    /**
     * Below API 18 only, reloads the stored contact rows into three lookups used by
     * updateContactsFromCursor. These are data id to name and version, the set of stored values,
     * and photo id to stored photo version. On newer releases the maps are left as they are.
     */
    private void loadDataIdVersions() {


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

                    updateContactBean.updateValue = cursor.getString(dataAddressLoc);
                    updateContactBean.updateStatus = cursor.getInt(dataVersionLoc);

                    updateContactsById.put(cursor.getLong(dataIdLoc), updateContactBean);
                    dataValues.add(cursor.getString(dataValueLoc));

                    int profilePicVersion = cursor.getInt(profileVersionLoc);
                    // -1 means the photo was never copied, so it stays out of contactVersions.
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

                cursor.close();
            }
        }
    }

    /**
     * Inserts one batch of device phone and e-mail rows into ContactTable for the first import.
     * From cursorCountA it reads up to 1000 rows (500 when the cache holds at most two profiles)
     * and writes each distinct value once per pass. The batch is queued for the server as event
     * 163 when sync is allowed, or as a reload (36) when not. It then either finishes the pass or
     * queues event 35 for the next batch.
     */
    private void insertContacts() {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("addContactsToDB : Entry");
        boolean firstEvent = false;
        Engine engine = Engine.getInstance();

        if ((contactCursor != null) && (cursorCount != 0)) {

            // An index already past the end means the pass finished earlier, so the cursor is
            // closed and the state reset without writing.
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

                // The first batch is flagged allContacts on its event.
                firstEvent = cursorCountA == 0;

                if (contactIds == null) {
                    contactIds = new ArrayList<Integer>();
                } else {
                    contactIds.clear();
                }

                Integer contactId;

                final String MIMETYPE_EMAIL = "vnd.android.cursor.item/email_v2";
                final String MIMETYPE_PHONE = "vnd.android.cursor.item/phone_v2";
                // Read once per batch; decides whether numbers go to the server.
                boolean contactsNeedSync = engine.getFrontEnd().shouldSyncContacts();
                contactInfoBeans = createContactInfoList();


                SQLiteStatement fastWriter;

                fastWriter = engine.getUserPrefs().getContactInsertStatement();

                try {

                    contactCursor.moveToPosition(cursorCountA);

                    String contactPhone = "";

                    hasMoreContacts = false;

                    // Columns are looked up by their raw ContactsContract names, and only on the
                    // first batch.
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

                    // All inserts of the batch share one transaction.
                    engine.getDatabase().sqLiteDatabase.beginTransaction();
                    int counter = 0;

                    int max = 1000;
                    if (isSmallBatch())
                        max = 500;

                    while (counter < max && !contactCursor.isAfterLast()) {
                        String photoId = contactCursor.getString(photoIdColumn);
                        int dataVersion = contactCursor.getInt(dataVersionColumn);

                        long photo_id = 0;
                        if (!TextUtils.isEmpty(photoId)) {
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

                        // E-mail rows keep contactData null. Invalid addresses are skipped, and a
                        // missing label falls back to Email.TYPE_OTHER.
                        if (mimetype.equals(MIMETYPE_EMAIL)) {


                            type = "e";
                            contactValue = contactCursor.getString(data1Column);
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
                            // Phone rows are stored in E.164; an empty result skips the row.
                            contactPhone = AppUtils.formatPhoneNumberE164(WelravoApp.getAppContext(), phone);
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

                            if (name_tag == null) {
                                name_tag = String.valueOf(Phone.TYPE_OTHER);
                            }
                            contactValue = contactPhone;
                        }


                        // The server bean is made before the duplicate check, so a value seen
                        // twice in the pass is reported twice but stored once.
                        if (!TextUtils.isEmpty(contactValue)) {
                            contactIds.add(contactId);
                            ContactInfoBean contactbean = loadContactInfo(String.valueOf(contactId), contactValue);
                            String name_tagDescription = AppUtils.getPhoneTypeLabel(name_tag);
                            contactbean.setName_tag(name_tagDescription);
                            contactInfoBeans.add(contactbean);
                        }

                        // Example: two contacts share "+15551234567"; the first writes the row and
                        // adds the value to blockedIds, the second skips the insert.
                        if (!blockedIds.contains(contactValue)) {
                            fastWriter.bindLong(1, contactId);
                            fastWriter.bindString(2, displayName);
                            fastWriter.bindString(3, lookup);
                            fastWriter.bindNull(4);
                            fastWriter.bindNull(5);

                            fastWriter.bindDouble(6, (double) photo_id);

                            // The photo version is bound as 0 here, not -1 as in the update paths.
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

                            fastWriter.bindString(23, AppUtils.formatPhoneNumber(
                                    WelravoApp.getAppContext(), contactData, contactData, false));
                            fastWriter.executeInsert();
                            // Recording the value makes later rows with it skip the insert for the
                            // rest of this pass.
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

                    // Example: 2,300 rows with max 1000 give windows at 0, 1000 and 2000. After
                    // the third window cursorCountA is 3000 > 2300, so that event is flagged
                    // lastUpdate and the pass finishes. With exactly 2000 rows the index reaches
                    // 2000, which is not greater, so one more empty window runs and the last
                    // reported batch carries no lastUpdate.
                    if (contactInfoBeans.size() > 0) {
                        UiEvent contactEvent = new UiEvent();
                        contactEvent.extraData = contactIds.toString();
                        contactEvent.allContacts = firstEvent;
                        contactEvent.accessToken = true;
                        contactIds.clear();
                        // Without sync permission the numbers are not sent and only a reload is
                        // queued.
                        if (contactsNeedSync) {
                            contactEvent.contacts = contactInfoBeans;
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
                            Engine.getInstance().addEngineEvent(1, 163, contactEvent);
                        } else {
                            if (Engine.debugLog)
                                WelravoApp.getAppHelper()
                                        .logDebug("addContactsToDB : Add MinEnquire Phone Request");
                            Engine.getInstance().addEngineEvent(1, 36, contactEvent);
                        }


                    }
                } finally {

                    // The commit sits in finally, so the rows of a failing batch are kept and the
                    // next step is still queued.
                    engine.getDatabase().sqLiteDatabase.setTransactionSuccessful();
                    engine.getDatabase().sqLiteDatabase.endTransaction();

                    // Past the end, the post-sync events are queued, the sync status is set to 1
                    // and the duplicate set is cleared for the next pass. Event 104 follows when
                    // the numbers were not sent, and then the cursor is closed.
                    if (cursorCountA > cursorCount) {
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper()
                                    .logDebug("addContactsToDB : Cursor Index is greater, now closing the cur and adding post process sync events");
                        }
                        postProcessAfterSync();
                        engine.getFrontEnd().setContactSyncStatus(1);
                        blockedIds.clear();

                        if (!contactsNeedSync) {
                            Engine.getInstance().addEngineEvent(1, 104, null);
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

                        Engine.getInstance().addEngineEvent(1, 35, null);
                    }
                }
            }
        } else {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug("addContactsToDB : Cursor is null or Cursor count is zero");
        }
    }

    /**
     * With no cache or at most two cached profiles, batches shrink to 500 rows.
     */
    private boolean isSmallBatch() {
        return beans == null || beans.size() <= 2;
    }

    /**
     * A fresh list per batch, so lists already handed to queued events are not cleared under them.
     */
    private ArrayList<ContactInfoBean> createContactInfoList() {
        contactInfoBeans = new ArrayList<ContactInfoBean>(1000);
        return contactInfoBeans;
    }


    /**
     * Refreshes the picture paths of the support contacts. The IVSupport category is stored under
     * contact id -1 and every other category under -2, so with several non-IVSupport entries the
     * last one's picture stays. Profiles are updated only when a contact row matched. Pictures are
     * queued in contactIdByNumber, and an empty or default URL blanks both paths.
     */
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

                if ("IVSupport".equalsIgnoreCase(data.getSupportCatID())) {
                    j = -1;
                }

                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logDebug(
                            "fetchSupportPhotos : download for url " + data.getPhoto_url());

                String contact_id = String.valueOf(j);
                url = data.getPhoto_url();
                if (!TextUtils.isEmpty(url) && !ContactTableHelper.isDefaultProfilePic(url)) {
                    uploadfileName = AppUtils.toIvKey(url);
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logDebug(
                                "fetchSupportPhotos(): file name " + uploadfileName + " uri " + url);

                    values.put("PIC_REMOTE_PATH", url);
                    values.put("PIC_LOCAL_PATH", uploadfileName);

                    profileValues.put("PIC_REMOTE_PATH", url);
                    profileValues.put("PIC_LOCAL_PATH", uploadfileName);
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

                if (n != 0)
                    Engine.getInstance()
                            .getDatabase()
                            .update(TableName.ProfileTable, profileValues,
                                    "CONTACT_ID=?",
                                    new String[]{contact_id});

            }
        }
    }

    /**
     * Processes one 500-row window of photoCursor as e-mail rows. Past the end it queues events 36
     * and 38 (and 53 if initFlagL is set), clears that flag, closes the cursor and clears
     * pendingPhotoIds; otherwise it queues event 105. Example: 1,200 rows give windows at 0, 500
     * and 1000; after the third the position is 1500 > 1200 and the pass ends.
     */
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
                // The true flag selects the e-mail branch of the batched overload.
                syncContactsFromCursor(photoCursor, emailPosition, MAX, true, firstBatch);


                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logInfo("setPhotosAndEnquirePhone() : cursor index : " + emailPosition + "cursor count : " + emailCount);
                emailPosition += MAX;
                if (emailPosition > emailCount) {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logDebug("setPhotosAndEnquirePhone : Cursor Index is greater, now closing the cur and adding post process sync events");
                    Engine.getInstance().addEngineEvent(1, 36, null);
                    Engine.getInstance().addEngineEvent(1, 38, null);

                    if (Engine.getInstance().initFlagL) {
                        Engine.getInstance().addEngineEvent(1, 53, null);
                    }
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
                    Engine.getInstance().addEngineEvent(1, 105, null);

                }
            }
        } else {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug("setPhotosAndEnquirePhone : Cursor is null or Cursor count is zero");
        }

    }


    /**
     * Applies changes from the device contacts cursor. From API 18 on, the whole cursor goes
     * through syncContactsFromCursor in one call. Below it, the cursor is stepped in windows of
     * 1,000, and the batched overload reads the whole cursor on the window at position 0 only.
     * When the index reaches the count, state is reset, event 53 is queued if initFlagL is set and
     * the sync time is stored; otherwise event 54 asks for the next window.
     */
    private void processTelephonyContacts() {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("updateTelephonyContactData() : Entry");

        if (contactCursor != null) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("updateTelephonyContactData() : cursor count : " + cursorCount
                        + " and cursor index : " + cursorCountA);

            if (Build.VERSION.SDK_INT >= 18) {
                syncContactsFromCursor(contactCursor);
                Engine.getInstance().clearingData = false;
            } else {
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
                        Engine.getInstance().addEngineEvent(1, 53, null);
                    }

                    long syncEndTime = System.currentTimeMillis();
                    Engine.getInstance().getFrontEnd().setLastSyncTime(syncEndTime);

                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logInfo("updateTelephonyContactData() : total SyncTime in native change: "
                                + (syncEndTime - syncStartTime) / 1000 + "sec");

                } else {
                    Engine.getInstance().addEngineEvent(1, 54, null);
                }
            }
        } else {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("updateTelephonyContactData() : cursor is null ");
        }
    }

    /**
     * Replaces the index with an empty map sized for 1000 entries; callers refill it from beans or
     * from new rows.
     */
    private void initProfileMap() {
        profilesById = new HashMap<Long, ProfileBean>(1000);
    }

    /**
     * Starts picture recovery for every cached profile. A profile with both a local name and a
     * remote URL is queued for download, and one with only a local name and a positive contact id
     * has its device photo copied again. All downloads go into one task.
     */
    private void removeIvDirectoryImages() {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("handleIVDirRemoval() : called");
        Map<String, String> urlMap = new HashMap<String, String>(512);

        ProfileBean bean;

        String imageName;
        String url;
        Context context = WelravoApp.getAppContext();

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
            new UrlMapDownloadTask(3, context)
                    .execute((HashMap<String, String>) ((HashMap) urlMap).clone());
            urlMap.clear();
        }

    }

    /**
     * Called when the profile cursor is used up: closes it, resets its window and marks loading
     * done. If the lock file is gone, it is created again and pictures are fetched again for the
     * cached profiles.
     */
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
        contactLoadingDone = true;
        File lockFile = Engine.getInstance().getFrontEnd().getLockFile();
        // A missing lock file means the pictures have to be fetched again.
        if (!ContactTableHelper.isImageFileExisting(lockFile)) {
            createLockFile(lockFile);
            removeIvDirectoryImages();
        }
    }

    /**
     * Opens the cursor of contacts still waiting for server sync, unless such a run is already
     * going. A cursor with rows resets the window, raises the running flag and queues event 51; an
     * empty one is closed and the flag cleared. A null cursor changes nothing.
     */
    private void readPendingContacts() {
        Engine engine = Engine.getInstance();
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("readSyncPendingContact() :  entry ");
        if (!engine.getFrontEnd().isPendingSyncRunning()) {
            pendingCursor = engine.getUserPrefs().getSyncPendingContactsCursor();
            if (pendingCursor != null && pendingCursor.getCount() > 0) {
                pendingCursorCount = pendingCursor.getCount();
                pendingCursorIndex = 0;
                engine.getFrontEnd().setPendingSyncRunning(true);
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logInfo("readSyncPendingContact() :  cur is not null , pending cursor count : " + pendingCursorCount + " pending cusor index : " + pendingCursorIndex);
                engine.addEngineEvent(1, 51, null);
            } else {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().logInfo("readSyncPendingContact() :  curson null no pending contact to sync ");
                }
                if (pendingCursor != null) {
                    pendingCursor.close();
                    pendingCursor = null;
                    engine.getFrontEnd().setPendingSyncRunning(false);
                }
            }
        }
    }
    private int maxCount;
    int state;
    /**
     * Contact ids whose profile picture modifyInstavoiceContactsForSDK18 leaves alone.
     */
    private HashSet<Long> contactIdsWithPhoto = new HashSet<Long>();
    /**
     * Set when the IV images directory is found missing. getContacts answers 101 while it is set
     * and the cache is empty, and clears it once loading has finished and pictures were requested
     * again.
     */
    private boolean ivDirDeleted;

    /**
     * Returns cached profiles for the UI. getter 1 keeps IV profiles and 5 keeps all; other values
     * give no list and -10005. Celebrity profiles are never returned, and listed profiles get
     * sortOrder 0 when newly joined and 1 otherwise before sorting. When the IV images directory
     * is missing, the cache is cleared, a reload (36) is queued, and the result code is that
     * event's code instead of a list. Call-log entries come back as pendingItems.
     */
    public ChatResult getContacts(int getter, boolean getLogs){
        ArrayList<BaseBean> profileList = null;ChatResult cResult = new ChatResult();
        int nsource = getter;
        FileLogger fl = WelravoApp.getAppHelper();
        if(ivDirDeleted && (beans == null || beans.size() == 0)) {
            cResult.resultCode = 101;
            if (Engine.debugLog) fl.logDebug("getContacts() : iv folder delete recovery in progress.");
            return cResult;
        }else
            if (Engine.debugLog) fl.logInfo("getContacts : source type : " + nsource);

        if(!ivDirDeleted){
            File ivDir = Engine.getInstance().getFrontEnd().getIvDirectory();
            // A missing directory means pictures are gone: the lock file is recreated, the cache
            // emptied under the lock and a reload queued.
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
                    if (!"celebrity".equalsIgnoreCase(pb.contactType)) {
                       profileList.add(pb);
                    }
                    // Only listed profiles get a sortOrder; unlisted ones keep their previous
                    // value.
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
            profileList = new ArrayList<>();
        } finally {
            releaseLock();
        }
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
        // Once the reload after a missing directory has finished, pictures are requested again and
        // both flags reset.
        if(ivDirDeleted && contactLoadingDone) {
            removeIvDirectoryImages();
            ivDirDeleted = false; contactLoadingDone = false;
        }
        return cResult;
    }

    /**
     * Queues event 63 with the conversation; the result code is what addEngineEvent returns.
     */
    public ChatResult requestConversation(ConversationBean convB) {
        UiEvent emetEvent = new UiEvent();ChatResult cResult = new ChatResult();
        emetEvent.bean = convB;
        int event = Engine.getInstance().addEngineEvent(1, 63, emetEvent);
        cResult.resultCode = event;
        return cResult;
    }

    /**
     * Queues event 55 for a tracking record; a null bean leaves the result with its default code.
     */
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

    /**
     * Queues event 52 with the invite list and message; a null or empty list queues nothing.
     */
    public ChatResult sendInvitation(ArrayList<BaseBean> inviteList, String msg) {
        if (Engine.debugLog) WelravoApp.getAppHelper().logDebug("sendInvitation() : enter");
        ChatResult cResult = new ChatResult();
        if (inviteList != null && inviteList.size() > 0) {
            UiEvent emetEvent = new UiEvent();
            emetEvent.dataList = inviteList;emetEvent.inviteMessage = msg;
            int event = Engine.getInstance().addEngineEvent(1, 52, emetEvent);
            cResult.resultCode = event;
        }
        else
            if (Engine.debugLog) WelravoApp.getAppHelper().logError("sendInvitation() : inviteList null");
        return cResult;
    }

    /**
     * Loads one window of the profile cursor into the cache. Consecutive rows with the same
     * CONTACT_ID form one profile, and each row becomes a contact entry. The window is 500 rows
     * while the cache holds at most two profiles, otherwise the whole cursor capped at 30,000.
     * Afterwards the UI is notified (36) and event 47 is queued for the next window, or
     * onNoMoreContacts runs at the end.
     */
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
            if(isSmallBatch()){
                rowLimit = 500;
            }else if(totalCursorCount > 30000){
                rowLimit = 30000;
            }else{
                rowLimit = totalCursorCount;
            }

            // Each window starts at dbCursorIndex, so that index must match where the previous
            // window stopped.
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

            // If the index is missing while beans exist, it is rebuilt from beans so both hold the
            // same objects.
            if(profilesById == null) {
                if (Engine.debugLog) fl.logInfo("###fillProfileContactList1() : contactIdsSet found null but contactlist not null");
                initProfileMap();
                int size = beans.size();
                for(int i=0; i<size; i++) {
                    ProfileBean profileB = (ProfileBean) beans.get(i);
                    profilesById.put(profileB.contactId, profileB);
                }
            }

            // count rises with every row consumed; a contact's rows are read to their end even
            // past rowLimit.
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
                        while (!dbCursor.isAfterLast()) {
                            String phoneNumberData = dbCursor.getString(_DATA_VALUE_Index);
                            String displayFormattedNumber = dbCursor.getString(_FORMATTED_NUMBER_Index);
                            String phoneNumberType = dbCursor.getString(_CONTACT_DATA_TYPE_Index);
                            // phone numbers shorter than 8 digits skip the whole contact
                            if("tel".equals(phoneNumberType) && !TextUtils.isEmpty(phoneNumberData) &&
                                    phoneNumberData.length() < 8) {
                                // Example: "+123456" has 7 characters (the "+" counts), so the
                                // profile being built is dropped and its row consumed.
                                enterNext = true;
                                if (!dbCursor.isAfterLast()){
                                    dbCursor.moveToNext();
                                    count++;
                                }
                                break;
                            }else {
                                // A row with another contact id ends this profile without being
                                // consumed; the next outer pass starts a profile with it.
                                if(tempContactId == dbCursor.getInt(_CONTACT_ID_Index)) {
                                    // ivUserId and ivFlag come from the first row of the contact
                                    // with IS_IV set. Later rows do not overwrite them. displayFormattedNumber, by
                                    // contrast, ends up holding the last row's number.
                                    if(newProfile.getIvUserId() == 0L && dbCursor.getInt(_IS_IV_Index) == 1) {
                                        newProfile.ivFlag = 1;
                                        newProfile.ivUserId = dbCursor.getInt(_IV_USER_ID_Index);
                                    }

                                    newProfile.displayFormattedNumber = displayFormattedNumber;
                                    ProfileContactInfo info = new ProfileContactInfo();
                                    info.contactId = dbCursor.getString(_DATA_VALUE_Index);
                                    info.formattedNumber = displayFormattedNumber;
                                    info.subType = dbCursor.getString(_CONTACT_DATA_SUB_TYPE_Index);
                                    info.ivUserId = dbCursor.getInt(_IV_USER_ID_Index);
                                    phoneNumberType = dbCursor.getString(_CONTACT_DATA_TYPE_Index);
                                    info.type = phoneNumberType;
                                    contactInfo.add(info);

                                    // mark contacts that joined recently
                                    if(newProfile.getIsNewJoined() == 0 && newProfile.ivFlag == 1){
                                        // Groups are excluded. The joined time must be later than
                                        // 172,800,000 ms (two days) before now and earlier than
                                        // the value yesterdayEndDate returns for today.
                                        if(newProfile.groupId == null &&
                                                !"g".equals(newProfile.contactType)){
                                            long joinDate = dbCursor.getLong(_JOINED_TIME_Index);
                                            Date toDay = new Date();long toDayDate = toDay.getTime();
                                            long endDate = engine.getFrontEnd().yesterdayEndDate(toDay).getTime();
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
                                // Profiles with an IV user id are also indexed by that id as text.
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

            // Example: rowLimit 500 and a last contact running three rows past it give count 503,
            // so the index moves by 503 and the next window starts on the next contact.
            this.dbCursorIndex += Math.max(rowLimit, count);

            ChatResult result = new ChatResult();
            result.resultCode = 100;
            if (Engine.debugLog)
                fl.logDebug("fillProfileContactList() : getlocal contact");
            engine.sendNotificationToUi(36, result);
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

    /**
     * Takes over a device contacts cursor and starts processing it. A null cursor is ignored, and
     * so is any cursor while another is still being processed; the incoming one is not closed
     * here. While fetching is set the update path (54) runs; otherwise pendingBeans are cached and
     * the insert batches (35) start.
     */
    public void synchronizeContacts(UiEvent emetEvent) {
        if (Engine.debugLog) WelravoApp.getAppHelper().logInfo("synchronizeContacts : entry ");
        if (emetEvent.cursor == null )    {
            if (Engine.debugLog) WelravoApp.getAppHelper().logError("null cursor ");
            return ;
        } else if(contactCursor != null){
            if (Engine.debugLog) WelravoApp.getAppHelper().logError("Cursor processing in Progress");
            return ;
        }
        this.contactCursor = emetEvent.cursor;
        // The window restarts at 0, so the first batch refreshes the column cache.
        this.cursorCountA = 0;this.cursorCount = this.contactCursor.getCount();
        if(Engine.debugLog) WelravoApp.getAppHelper().logInfo("synchronizeContacts() : total cursor count : " + cursorCount);
        Engine engine = Engine.getInstance();
        if(fetching){
            engine.addEngineEvent(1, 54, null);
        }else{
            int size = 0; if (pendingBeans != null)  size = pendingBeans.size();
            engine.getNetworkState().cacheContacts(pendingBeans, 0, size);
            engine.addEngineEvent(1, 35, null);
        }

        if (Engine.debugLog) WelravoApp.getAppHelper().logInfo("synchronizeContacts : exit ");
    }

    /**
     * Looks up the contact id stored for this exact number; an unknown number gives 0 and nothing
     * changes. For ids that pass the check below, the profile gets display and local name, plus
     * the picture unless the id is in contactIdsWithPhoto, and both change flags are raised.
     */
    void modifyInstavoiceContactsForSDK18(String phoneNumber, String displayName, String picLocalPath) {
        Engine engine = Engine.getInstance();
        if (Engine.debugLog) WelravoApp.getAppHelper().logDebug("modifyInstavoiceContactsForSDK18 :: Contact Id has been artificially created update using phonenumber ");
        String[] selectionArgs = {phoneNumber};
        Cursor cursor = null;
        long contactId;
        try {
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
            whereArgs[0] = String.valueOf(contactId);
            contentValues.clear();
            contentValues.put("DISPLAY_NAME", displayName);
            contentValues.put("LOCAL_NAME", displayName);
            if (!contactIdsWithPhoto.contains(contactId)) {
                contentValues.put("PIC_LOCAL_PATH", picLocalPath);
            }
            engine.getDatabase().update(TableName.ProfileTable, contentValues, "CONTACT_ID=?", whereArgs);
            engine.profileTableChanged = true;
            engine.contactsChanged = true;
        }
    }

    /**
     * Opens the profile cursor (all contacts, or those matching a number) and loads the first
     * window at once; later windows follow through event 47. Calls are ignored while a cursor is
     * open. With allContacts, queued picture downloads start. A swipe refresh first refreshes
     * support pictures, recreates the IV directory lock file and uses call state -1 instead of 1.
     * A null cursor notifies the UI (36) with -10005.
     */
    public void readFromContactDB(String phoneNo, boolean allContacts,
            boolean onSwipeRefresh) {
        Engine engine = Engine.getInstance();

        if (Engine.debugLog) WelravoApp.getAppHelper().logDebug("readFromContactDB() :  readContact ");
        if (this.dbCursorOpen) {
            return;
        }
        if (phoneNo != null && phoneNo.length() > 0) {
            // The number is used as given.
            String formattedNumber = identity(phoneNo);
            this.dbCursor = engine.getNetworkState().queryContacts(formattedNumber);
        } else {
            this.dbCursor = engine.getNetworkState().queryContacts((String) null,
                    (String[]) null);
        }
        if (this.dbCursor != null) {
            this.dbCursorCount = this.dbCursor.getCount();
            this.dbCursorIndex = 0; this.dbCursorOpen = true;
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("readFromContactDB() :  readContact DB Cursor Size : "+ this.dbCursorCount);
            fillProfileContactList(0);
            if (allContacts) {
                File ivDir = null; int callState = 1;
                if(onSwipeRefresh){
                    updateSupportContactPhotos();
                    callState = -1;
                    ivDir = engine.getFrontEnd().getIvDirectory();
                    createLockFile(ivDir);
                }

                if (contactIdByNumber != null && contactIdByNumber.size() > 0) {
                    UrlMapDownloadTask task = new UrlMapDownloadTask(callState, WelravoApp.getAppContext());
                    // The map is cloned for the task and cleared, so new entries start a fresh
                    // batch.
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


    /**
     * Runs one upload window of the pending cursor, then either closes it and clears the
     * in-progress flag, or queues event 51 for the next window. Without a cursor only the flag is
     * cleared.
     */
    private void uploadPendingContact() {
        if (Engine.debugLog) WelravoApp.getAppHelper().logInfo("uploadPendingContact() : Entry");
        if (this.pendingCursor != null) {
            if (this.pendingCursorIndex < this.pendingCursorCount) {
                uploadPendingContactsToServer();
            }

            if (this.pendingCursorIndex >= this.pendingCursorCount) {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logInfo("uploadPendingContact() : pending Cursor Index is greater then pending cursor count.");
                if (this.pendingCursor != null)
                    this.pendingCursor.close();
                this.pendingCursor = null;
                Engine.getInstance().getFrontEnd().setSyncInProgress(false);
                this.pendingCursorCount = 0; this.pendingCursorIndex = 0;
            } else{
                Engine.getInstance().addEngineEvent(1, 51, null);
            }

        } else {
            Engine.getInstance().getFrontEnd().setSyncInProgress(false);
        }
    }

    /**
     * Sends up to 1,000 pending contacts as one event 163 batch. Each non-empty value becomes a
     * ContactInfoBean keyed by that value, with its sub type's label. The index moves by 1,000 per
     * call; the batch that passes the end is flagged lastBatch, and then the cursor is closed and
     * the sync marked complete. Without sync permission nothing is sent, but the index still
     * moves.
     */
    private void uploadPendingContactsToServer() {
        Engine engine = Engine.getInstance(); int contactId;
        if(Engine.debugLog) WelravoApp.getAppHelper().logDebug("uploadPendingContactsToServer : Entry");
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
        // Read once per call.
        boolean syncPermission = engine.getFrontEnd().isContactSyncAllowed();
        contactInfoBeans = createContactInfoList();

        try {
            pendingCursor.moveToPosition(pendingCursorIndex);

            // Column positions are cached on the first window.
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
            // Example: 2,500 rows give windows at 0, 1000 and 2000; after the third the index is
            // 3000 > 2500. With exactly 1,000 rows the index lands on the count, which this method
            // treats as unfinished; uploadPendingContact's >= test then closes the cursor without
            // setSyncComplete.
            this.pendingCursorIndex += 1000; //reading batch of 1000 contacts at a time
            if (contactInfoBeans.size() > 0) {
                // The ids text, for example "[12, 40]", goes into contactIdsText and the list is
                // cleared.
                UiEvent emetEvent = new UiEvent(); emetEvent.contactIdsText = contactIds.toString(); this.contactIds.clear();
                if (syncPermission) {
                    emetEvent.contacts = contactInfoBeans;emetEvent.batchSync = true;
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
    
    /**
     * Raised when the Facebook import request is sent and cleared by its reply.
     */
    private boolean importInProgress;
    
    
    /**
     * Adds the given profile beans to the cached contact list, or merges them into
     * the existing entries with the same contact id.
     * 
     * @param updatedProfiles
     */
    public void updateContactList(ArrayList updatedProfiles) { 
       
        // A null or empty updatedProfiles is ignored, and the lock is not taken.
        if (updatedProfiles != null && updatedProfiles.size() > 0) {
            acquireLock();     
            if (this.beans != null && this.beans.size() > 0) {
                
                // The lock is dropped after the check and taken again per profile, so each add or
                // replace happens under the lock, but other threads can act between profiles.
                releaseLock();
                for (Object object : updatedProfiles) {
                    
                    // Every element of updatedProfiles must be a ProfileBean, or the cast throws
                    // ClassCastException.
                    ProfileBean bean = (ProfileBean) object;
                    
                    ArrayList<ProfileContactInfo> infos = bean.getContactInfo();
                    
                    if(infos == null || infos.size() <= 0) continue;
                    
                    acquireLock();
                    // profilesById is created together with beans in fillProfileContactList.
                    ProfileBean existing = profilesById.get(bean.contactId);
                    
                    if (existing == null) {
                        
                        if (Engine.debugLog) {
                            WelravoApp
                                    .getAppHelper()
                                    .info("###updateContactList() : Adding data in contact list for contact id :  " + bean.contactId + " :  " + bean.dispName);
                        }
                        this.beans.add(bean);
                        profilesById.put(bean.contactId, bean);
                    } else {
                        existing.copyFrom(bean);
                        if (Engine.debugLog) {
                            WelravoApp
                                    .getAppHelper()
                                    .info("###updateContactList() : Replacing to add data in contact list for contact id :  "
                                            + bean.contactId + " :  " + bean.dispName);
                        }
                    }                    
                    releaseLock();                    
                }
            } else {

                // When the cache is empty, updatedProfiles is not merged. The profile map is rebuilt
                // through initProfileMap and event 36 is queued instead, all while the lock is
                // still held.
                initProfileMap();

                Engine.getInstance().addEngineEvent(1, 36, null);
                releaseLock();
            }
        }
       
    }
    
 
    /**
     * Handles the server response for the given event type.
     */
    @Override
    public boolean onNetworkResponse(int eventType,
            NetworkResponse appResponse) {
        boolean returnValue = true;
        
        ChatResult res = new ChatResult();
        Engine engine = Engine.getInstance();
        Context context = WelravoApp.getAppContext();

        // Event types 0 to 169 with a reply are handled; anything else is reported to the UI as
        // -10000 and passed to handleResponse.
        if (eventType >= 0 && eventType <= 169 && appResponse != null) {
            
            if (Engine.debugLog) {
                WelravoApp
                        .getAppHelper()
                        .info("networkCallback() : server response is for event type : "
                                + eventType + " : and Response code is" + appResponse.status);
            }
            res.status = appResponse.status;
            res.response = appResponse.response;
            res.request = appResponse.request;
            
            switch (eventType)
            {
                // A phone enquiry reply goes through updateTelephonyContacts with type 7, and the
                // reload notice (36) is sent whatever the status.
                case 7: {
                    EnquirePhonesResponse response = (EnquirePhonesResponse) res.response;
                    EnquirePhonesEx request = (EnquirePhonesEx) res.request;
                    if (response!= null && response.getStatus()
                            .equalsIgnoreCase("ok")) {
                        
                        updateTelephonyContacts(request, response, eventType);
                    }
                    
                    engine.sendNotificationToUi(36, res);
                    break;
                }
                case 12:
                {
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().debug(
                                "networkcallback() : EventType.FETCHCONTACTS");
                    }
                    
                    FetchContactsResponse response = (FetchContactsResponse) res.response;
                    if (response!= null && response.getStatus()
                            .equalsIgnoreCase("ok")) {
                        
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().debug(
                                    "networkController() : Last transaction num is : "
                                    + response.getLast_trno());
                        }
                        // The transaction numbers are saved first, so the next fetch starts after
                        // this reply.
                        engine.getFrontEnd().setLastTrno(response.getLast_trno());
                        engine.getFrontEnd().setLastGrno(response.getLast_grno());
                        
                        // The notification check runs before the reply is applied, while the user
                        // id is still outside the preference set.
                        if (appResponse.showNotification) {
                            displayNotification(response);
                        }
                                             
                        updateTelephonyContacts(res.request, response, 12);
                        engine.sendNotificationToUi(eventType, res);
                        
                    } else {
                        if (Engine.debugLog) {
                            WelravoApp
                                    .getAppHelper()
                                    .error("networkcallback() : EventType.FETCHCONTACTS : Fetch Response is not successful");
                        }
                    }
                    break;
                }
                case 13:
                case 34:    
                case 35:
                case 56:
                {
                    // These four types share the update-or-delete reply; a failure goes to
                    // handleResponse, which re-queues only event 13.
                    UpdateContactRespBean response = (UpdateContactRespBean) res.response;   
                    if (response!= null && response.getStatus().equalsIgnoreCase("ok")) {
                        
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().info(
                                    "networkCallback() : UPDATECONTACTS Event type ");
                        }
                        
                        updateOrDeleteTelephonyContacts(
                                (UpdateOrDeleteContact)res.request, response);
                        
                        if (Engine.debugLog) {
                            WelravoApp
                                    .getAppHelper()
                                    .debug("networkcallback() : update contact response "
                                            + " sending notificcation to ui : ");
                        }
                        engine.sendNotificationToUi(36, res);
                    } else { 
                    	
                    	handleResponse(eventType, appResponse);
                    }
                }
                    break;
                case 28:{
                	engine.sendNotificationToUi(28, res);
                }
                	break;
                
                case 29:
                case 81:
                {
                	
                	// Each followed blogger either updates the stored profile with that blogger id
                	// or creates one whose contact id is the blogger id. isFromAB is 1 when the
                	// blogger id equals the profile's IV user id. Each profile is saved on its
                	// own.
                	FetchFollowingResponse response = (FetchFollowingResponse) res.response;
            		if (response!= null && response.getStatus().equalsIgnoreCase("ok")) {
            			 
            			 System.currentTimeMillis();
            			 ArrayList<ProfileBean> followingList = new ArrayList<ProfileBean>();
            			 ArrayList<BaseBean> profileBeans = new ArrayList<BaseBean>();
            			 
            			 ArrayList<FollowingListResp> respList = response.getFollowing_list();
            			 if(respList != null && respList.size() > 0){
            				 for (int i=0; i<respList.size(); i++) {             					 
            					 FollowingListResp r = respList.get(i);
            					 if(r != null){
            						 ArrayList<ProfileBean> beans = engine.getNetworkState().getProfilesByBloggerId(r.getBlogger_id());
            						 if (beans != null && beans.size() > 0) {
            							 ProfileBean existing = beans.get(0);
            							 existing.setBlogger_id(r.getBlogger_id());
            							 existing.setFollow_status(r.getFollow_status());
            							 existing.setBloggerType(r.getBlogger_type());
            							 existing.setVobolo(1);
                      					 if(existing.getIvUserId() == r.getBlogger_id()){
                      						existing.setIsFromAB(1);
                      					 }else{
                      						existing.setIsFromAB(0);
                      					 }
                            			 existing.setPicRemotePath(r.getProfile_picture_URI());
                            			 existing.setDate(new Date().getTime());
                            			 followingList.add(existing);
                            			 
                            			 if(profileBeans != null){
                            				 profileBeans.clear();
                            			 }
                            			 profileBeans.add(existing);
                            			 engine.getNetworkState().saveBeans(TableName.ProfileTable.getTableName(), profileBeans);
                      					} else {
                      					 ProfileBean existing = new ProfileBean();
                      					 existing.setBlogger_id(r.getBlogger_id());
                      					 existing.setContactId(r.getBlogger_id());
                      					 existing.setBloggerType(r.getBlogger_type());
                      					 existing.setFollow_status(r.getFollow_status());
                      					 existing.setDispName(r.getDisplay_name());
                      					 existing.setVobolo(1);
                      					 existing.setIsFromAB(0);
                      					 existing.setPicRemotePath(r.getProfile_picture_URI());
                      					 existing.setIvUserId(r.getBlogger_id());
                      					 existing.setDate(new Date().getTime());
                      					 followingList.add(existing);
                      					 
                         			     if(profileBeans != null){
                        				      profileBeans.clear();
                        				   }
                         			     profileBeans.add(existing);
                      					 engine.getNetworkState().saveBeansToTable(TableName.ProfileTable, profileBeans);
                            		  }
                            	   
                            }
            			 }
            			}else if(Engine.debugLog){
            		       WelravoApp.getAppHelper()
          	              .error("networkCallBack() : fetchFollowingList is null");
                       }
            			
            	            	
         			// Refreshing the list of pending list beans after receiving server 
                	// response.
          			String[] selectionArg = { String.valueOf(1) };
          			// voboloBeans is refreshed with IS_VOBOLO = 1 profiles, but only if it was
          			// already created. The swap happens under the lock so readers never see the
          			// cleared list.
          			acquireLock();
          			if(voboloBeans != null){
          				voboloBeans.clear();
          				voboloBeans = engine.getNetworkState().queryProfiles("IS_VOBOLO = ?", selectionArg);
                 	}
          			releaseLock();
            }
            		
                    // Event 38 and the UI notice are sent even when the reply failed.
                    engine.addEngineEvent(1, 38, null);
                	
                engine.sendNotificationToUi(29, res);
                
                }
                	break;
                	
                case 52:
                {
                	SendMsg msg = (SendMsg)res.request;
                	ArrayList<ContactIdList> list = msg.getContact_ids();
                	if(list != null && list.size() > 0)
                	{
                		// The first target's type decides for the whole reply: e-mail invites go
                		// to processContactIds, others mark the matching profiles invited and save
                		// them. The status is set to 100 before the UI is notified.
                		if ("e".equals(list.get(0).getType())) {
                			engine.getTimeHelper().processContactIds(list);
                		}
                    	else {
	                     ArrayList<BaseBean> beans = handleInviteResponse(res);
	                	 if( beans!= null && beans.size() > 0){
	                		 engine.getNetworkState().saveBeans("ProfileTable", beans);
	                	 }
                    	}
                	}
                	res.status = 100;
                	engine.sendNotificationToUi(eventType, res); 
                }
                	break;
                	
                case 57:
                {
                    if (res.response != null) {
                        ImportContactResponse response = (ImportContactResponse) res.response;
                        if (response!= null) {
                            if (response.getStatus()
                                    .equalsIgnoreCase("ok")) {
                                
                                ArrayList<FriendList> list = response.getFriend_list();
                                
                                if (list != null && list.size() > 0) {
                                    int size = list.size();
                                    
                                    if (cachedBeans == null) {
                                        cachedBeans = new ArrayList<BaseBean>(size);
                                    } else {
                                        cachedBeans.clear();
                                        idCache.clear();
                                    }
                                    
                                    if (Engine.debugLog) {
                                        WelravoApp.getAppHelper().info("FB contact size is : "
                                                + size);
                                    }
                                    
                                    HashSet<String> existingFiles = new HashSet<String>();
                                    File imagePath = engine.getFrontEnd().getImageDir();

                                    for (FriendList friend : list) {
                                        
                                        if (friend != null) {
                                            FacebookBean fb_bean = new FacebookBean();
                                            
                                            // setting contact beans for all the
                                            // facebook friends.
                                            
                                            ProfileBean bean = new ProfileBean();
                                        
                                            bean.contactId = friend.getUser_id();
                                            bean.dispName = friend.getName();                                   
                                            bean.ivUserId = friend.getIv_user_id();
                                            
                                            // setting facebook contact type.
                                            
                                            bean.contactType = "fb";
                                            FacebookPicInfo fbPicInfo = parseFbPicInfo(friend.getPic_info());
                                            String fbTPUrl = fbPicInfo != null ? fbPicInfo.getUrl() : null;
                                            if (!TextUtils.isEmpty(fbTPUrl)) {
                                                
                                                String filename = com.welravo.instavoice.utility.AppUtils
                                                        .toJpgFileName(fbTPUrl);
                                                if (null == filename) {
                                                    filename = String.valueOf((Long.valueOf(engine
                                                            .getFrontEnd().getLoggedInUserId()) + "_" + bean.contactId))
                                                            + ".jpg";
                                                }

                                                String prefix = "fb" + bean.contactId + "_";
                                                bean.picLocalPath = prefix + filename;
                                                bean.picRemotePath = fbTPUrl;
                                                File file = new File(imagePath, bean.picRemotePath);
                                            
                                                if (!file.exists())
                                                {
                                                    if (Engine.debugLog)
                                                         WelravoApp.getAppHelper().info(
                                                             "networkCallback(): new FB file path " +
                                                              file.getAbsolutePath());
                                                    existingFiles.add(prefix);
                                                    idCache.put(bean.picLocalPath, bean.picRemotePath);
                                                }
                                                else
                                                {
                                                    if (Engine.debugLog)
                                                        WelravoApp.getAppHelper().info(
                                                            "networkCallback(): existing FB file path " +
                                                            file.getAbsolutePath());
                                                }
                                            }
                                            
                                            fb_bean.setDate(new Date().getTime());
                                            
                                            // adding all the bean of all the
                                            // friends to cachedBeans.
                                            cachedBeans.add(bean);
                                        }
                                    }
                                    
                                    if (Engine.debugLog) {
                                        WelravoApp
                                                .getAppHelper()
                                                .info("FB list of facebook friends : "
                                                        + cachedBeans.size());
                                    }
                                    
                                    FacebookFriendDao dao = engine.getSettingsHelper();
                                    
                                    // if cachedBeans is empty then no need to
                                    // updated the
                                    // database. If user has no friends logged
                                    // in,
                                    // Friendlist will be empty.
                                    if (cachedBeans.size() > 0) {
                                        // Stored friends are deleted only when new ones arrived;
                                        // insertAll then writes the list.
                                        dao.deleteAll();
                                    }
                                    
                                    dao.insertAll(cachedBeans);
                                    
                                    if (idCache != null && idCache.size() > 0) {
                                    	new UrlMapDownloadTask(2, existingFiles, context)
                                                .execute(((HashMap<String, String>)idCache
                                                        .clone()));
                                       
                                        idCache.clear();
                                    }
                                }
                            } else {
                            		// Error code 74 is reported as -10012, any other failure as
                            		// -10005.
                            		if(response.getError_code() == 74){
                            		res.status = -10012;
                            		}else{
                            		res.status = -10005;
                            		}                         	
                            }
                        }
                    } 
                    // The flag drops whatever the outcome, so getFacebookContact stops answering
                    // 101.
                    importInProgress = false;
                    
                    engine.sendNotificationToUi(57, res);
                    break;
                }
                
                case 63: {
                    ResponseBean response = res.response;
                    if (response != null) {
                        if ("ok".equalsIgnoreCase(response.getStatus())) {
                            BlockUnblockReqBean request = (BlockUnblockReqBean) res.request;
                            if (request != null) {
                                ArrayList<BlockUnblockContactsList> contacts = request.getContacts();
                                if (contacts != null && contacts.size() > 0) {
                                    for (int i = 0; i < contacts.size(); i++) {
                                        BlockUnblockContactsList contact = request.getContacts().get(i);
                                        if (contact != null) {
                                            String contactId = contact.getContact_id();
                                            String contactType = contact.getContact_type();
                                            engine.getFrontEnd().getLoggedInUserId();
                                            // A target is applied when either its id or its type
                                            // is present. "u" clears IS_BLOCKED and removes it
                                            // from BlockedContacts; "b" sets it and adds it.
                                            if (!TextUtils.isEmpty(contactId) || !TextUtils.isEmpty(contactType)) {
                                                if (contact.getOperation().equalsIgnoreCase("u")) {
                                                    updateBlockStatus(contactId, contactType, false);
                                                    BlockedContacts.getInstance().removeBlocked(contactId);
                                                } else if (contact.getOperation().equalsIgnoreCase("b")) {
                                                    updateBlockStatus(contactId, contactType, true);
                                                    BlockedUserBean blockedBean = new BlockedUserBean();
                                                    blockedBean.setDate_of_blocked(System.currentTimeMillis());
                                                    blockedBean.setLogged_in_id(engine.getFrontEnd().getIvUserId());
                                                    blockedBean.setContact_id(contactId);
                                                    blockedBean.setType(contactType);
                                                    BlockedContacts.getInstance().addBlocked(contactId);
                                                }
                                            }
                                        }
                                    }
                                } else if (Engine.debugLog) {
                                    WelravoApp.getAppHelper().info("BLOCKUNBLOCK : BlockedUser bean is null");
                                }
                            } else if (Engine.debugLog) {
                                WelravoApp.getAppHelper().info("BLOCKUNBLOCK : Requested bean is found null");
                            }
                        } else if (Engine.debugLog) {
                            WelravoApp.getAppHelper().info("BLOCKUNBLOCK : Response status is error ");
                        }
                    } else if (Engine.debugLog) {
                        WelravoApp.getAppHelper().info("BLOCKUNBLOCK : Response bean is null");
                    }
                    engine.addEngineEvent(1, 38, null);
                    engine.sendNotificationToUi(eventType, res);
                    break;
                }
                
                // The blocked set is replaced only by a non-empty list, but it is marked synced
                // even when the reply failed or was empty.
                case 95: {
                    if (res.response != null) {
                        FetchBlockedUserRespBean response = (FetchBlockedUserRespBean) res.response;
                        if (response.getStatus().equalsIgnoreCase("ok")) {
                            ArrayList<BlockedUserList> blockedUsers = response.getBlocked_user_list();
                            if (blockedUsers != null && blockedUsers.size() > 0) {
                                BlockedContacts.getInstance().clear();
                                for (int i = 0; i < blockedUsers.size(); i++) {
                                    BlockedUserList blockedUser = blockedUsers.get(i);
                                    if (blockedUser != null && !TextUtils.isEmpty(blockedUser.getBlocked_contact_id())) {
                                        BlockedContacts.getInstance().addBlocked(blockedUser.getBlocked_contact_id());
                                    }
                                }
                            }
                        }
                    }
                    BlockedContacts.getInstance().setSynced(true);
                    break;
                }

                case 98:
                case 163: {
                    
                    // extraData carries the request id text, which updateDBWithIVUser also reads
                    // as the pending contact ids to mark synced.
                    MinEnquireRes response = (MinEnquireRes) res.response;
                    String request_id = (String) appResponse.extraData;
                    
                    if (response!= null && response.getStatus()
                            .equalsIgnoreCase("ok")) {
                        updateDBWithIVUser(response.getIv_contact_ids(), request_id);
                    
                        if (Engine.debugLog) {
                            WelravoApp
                                    .getAppHelper()
                                    .info("ContactSync response from server :: time "
                                            + System.currentTimeMillis());
                        }
                        
                        System.out.println("ContactSync response from server :: time "
                                + System.currentTimeMillis());
                        
                        if (Engine.debugLog) {
                            WelravoApp
                            .getAppHelper()
                            .debug("networkcallback() : MINENQUIREPHONE : IV Contact Size : " 
                                + response.getIv_contact_ids().size());
                        }
                        
                        UiEvent uiEvent = new UiEvent();
                        uiEvent.requestId = request_id;
                        uiEvent.uploadPrompt = appResponse.uploadPrompt;
                        
                        SharedPreferences sharedPref = context
                                .getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
                        
                        // On the first upload prompt the shown flag is stored. Later prompts, and
                        // replies without a prompt, go to onEnquireResponse.
                        if (uiEvent.uploadPrompt) {
                            
                            boolean showDialog = 
                                    sharedPref.getBoolean(AppConfig.UPLOAD_PROMPT_SHOWN, false);
                            if (!showDialog) {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putBoolean(AppConfig.UPLOAD_PROMPT_SHOWN, true);
                                editor.commit();
                            } else {
                                onEnquireResponse(response);
                            }
                        } else {
                            onEnquireResponse(response);
                        }
                        
                        uiEvent.syncFlag = appResponse.syncFlag;
                        
                        // A reload (36) carries the request id and sync flag, so the UI picks up
                        // the new IV users.
                        engine.addEngineEvent(1, 36, uiEvent);
                                      
                        ChatResult chatRes = new ChatResult();
                        chatRes.status = 100;
                        
                        engine.sendNotificationToUi(163, chatRes);
                    } else {
                        ChatResult chatRes = new ChatResult();
                        chatRes.status = -10000;
                        engine.sendNotificationToUi(163, chatRes);
                    }
                    break;
                }
                
                case 116:{
                	
                	MinEnquireRes response = (MinEnquireRes) res.response;
                    if (response!= null && response.getStatus().equalsIgnoreCase("ok")) {
                        if(Engine.debugLog) {
                            WelravoApp
                                    .getAppHelper()
                                    .debug("identifyIVUsers() : ENQUIRE_PHONE_NEW_MESSAGE : response ok : ");
                        }
                       
                        // Replies flagged as IV user ids create records directly. Otherwise
                        // records are created only while identifyIvUsers is waiting, and its flag
                        // is dropped first.
                        if(response.isIs_iv_user_ids()){
                           createRecordsForDiscoveredIvUsers2(response.getIv_contact_ids());
                        }else if(awaitingIvIds){
                           	awaitingIvIds = false;
                           	createRecordsForDiscoveredIvUsers(response.getIv_contact_ids());
                           	
                        }
                        	
                        engine.getAppState().refresh();
                                              
                        engine.ivContactsUpdated = true;
                        engine.ivUsersIdentified = true;
                        
                    }
                }
                	break;
               
                default:
                    break;
            }
        } else {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().error("callback() : incorret input param");
            }
            // Bad input: the UI gets -10000, false is returned, and handleResponse may queue a
            // retry for event 13.
            res.status = -10000;
            engine.sendNotificationToUi(eventType, res);
            returnValue = false;
            handleResponse(eventType, appResponse);
        }
        
        return returnValue;
    }

    @Override
    protected boolean initialize(Context context) {
        // Builds the reusable value sets and the one-slot where array. nameValues starts with
        // SERVER_SYNC = 1, and updateDBWithIVUser rewrites it before use.
        super.initialize(context);
        nameValues = new ContentValues();
        nameValues.put("SERVER_SYNC", Integer.valueOf(1));
        
        profileValues = new ContentValues();
        contactValues = new ContentValues();
        addressValues = new ContentValues();
        contentValues = new ContentValues();
        photoValues = new ContentValues();
        whereArgs = new String[1];
        return true;
    }
    
    /**
     * Looks up the logged-in user's block record for this id and confirms the stored contact id
     * matches it, ignoring case.
     */
    public boolean isBlockedUser(String id) {
        Engine engine = Engine.getInstance();
        boolean isBlockUser = false;
       
        BlockedUserBean bean = engine.getNetworkState().getBlockedUser(engine.getFrontEnd()
                .getIvUserId(), id);

        if (bean != null && id.equalsIgnoreCase(bean.getContact_id())) {
        	 isBlockUser = true;
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().info("addBlockedUserProfileBean() : blocked id is :" + id);
            }
        }
        
        
        return isBlockUser;
    }

    /**
     * Merges changed contact rows into their stored profiles and writes each back; every element
     * must be a ContactBean. A contact without a stored profile ends the call with null, and
     * profiles written before that stay written. The result holds one profile per contact id,
     * placed where it was last merged: rows of contacts 5, 7, 5 give [7, 5].
     */
    public ArrayList<BaseBean> mergeProfiles(ArrayList<BaseBean> profiles) {
        if (profiles == null || profiles.size() <= 0) {
            return null;
        }
        ArrayList<BaseBean> list = new ArrayList<BaseBean>();
        int size = profiles.size();

        for (int i = 0; i < size; i++) {
            ProfileBean p = null;
            ContactBean cnt = (ContactBean) profiles.get(i);

            if (cnt != null) {
                p = findProfileById(cnt.getContactId());
                if (p != null) {
                    p = mergeContactIntoProfile(cnt, p);

                    // Only profiles whose contact type is "iv" are marked as newly joined. All merged
                    // profiles are written back.
                    if ("iv".equals(p.contactType)) {
                        markNewlyJoined(p);
                    }

                    updateProfileDataBeans(p);

                } else {
                    return null;
                }
            }
            if (p != null) {
                for (int j = 0; j < list.size(); j++) {
                    if (p.getContactId() == ((ProfileBean) list.get(j)).getContactId()) {
                        list.remove(list.get(j));
                    }
                }
                list.add(p);
            }
        }
        return list;
    }

    /**
     * Loads one profile by contact ids into currentProfile through fillProfileContactById. Ignored
     * while the profile cursor is open or when the ids are null or empty; exceptions are logged.
     */
    public void readProfileByContactId(String contactIds) {

        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logDebug("findDbProfileByContactId() :  readContactById::contactIds::  " + contactIds);
        }

        if (dbCursorOpen || contactIds == null) {
            return;
        }

        try {
            if (contactIds.length() <= 0) {
                return;
            }

            Cursor c = Engine.getInstance().getNetworkState().getContactCursor(contactIds);

            if (c != null) {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().logInfo("findDbProfileByContactId() :  findDbProfileByContactId DB Cursor Size : " + c.getCount());
                }

                fillProfileContactById(c);
            } else {

                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().logInfo("findDbProfileByContactId() :  readContact DB Cursor is null");
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().logDebug("findDbProfileByContactId() : Exception:   " + e);
            }
        }

        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logDebug("findDbProfileByContactId() :  exit ");
        }


    }

    @Override
    public boolean dispatchRequest(int eventType, UiEvent event) {
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logInfo("handleUIEvent() : handing event for type : " + eventType);
        }
        // Routes each event number to its handler; the method returns false in every case.
        switch (eventType) {
            case 7:
            case 12:
            case 13:
            case 27:
            case 28:
            case 30:
            case 52:
            case 56:
            // Request events: the request is built, attached to the event and sent, and
            // sendRequest's result is passed to handleResultCode, which re-queues event 13 unless
            // that result is 101. A missing request drops the event.
            case 63: {
                RequestBean reqBean = buildRequestBean(eventType, event);
                if (reqBean == null) {
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().logError("handleUIEvent(): reqBean is null for event Type : " + eventType);
                    }
                    break;
                }
                if (event == null) {
                    event = new UiEvent();
                }
                if (reqBean != null) {
                    event.requestBean = reqBean;
                    handleResultCode(eventType, event, sendRequest(eventType, event));
                }
            }
            break;
            // Event 34 ends the update path: fetching is cleared, IV contacts from the network
            // state are merged into the cache, and both helpers are switched to syncing.
            case 34: {
                syncStartTime = System.currentTimeMillis();
                this.fetching = false;
                pendingBeans = Engine.getInstance().getNetworkState().getIVContacts(WelravoApp.getAppContext());
                updateContactList(pendingBeans);
                long totalTime = (System.currentTimeMillis() - syncStartTime) / 1000L;
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().logInfo("TimeTaken SyncContact : Total Time In syncing contacts is : " + totalTime);
                }
                Engine.getInstance().getMediaHelper().setSyncing(true);
                Engine.getInstance().getFileHelper().startContactSync(true);

                ChatResult cResult = new ChatResult();
                cResult.resultCode = 100;
                Engine.getInstance().sendNotificationToUi(34, cResult);
            }
            break;
            case 35: {
                try {
                    // An exception escaping insertContacts is logged; its finally has already
                    // queued the next step or finished the pass.
                    insertContacts();

                } catch (Exception ex) {
                    WelravoApp.getAppHelper().logInfo("addContactsToDB() : " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
            break;
            case 36: {
                // With contact ids only those profiles reload; the ids are joined with commas and
                // stripped of quotes. Without ids every profile reloads.
                if (event != null && event.contactIds != null && !event.contactIds.isEmpty()) {
                    readFromContactDB(JsonUtil.stripQuotes(TextUtils.join(",", event.contactIds)), event.reload, event.notifyUi);
                } else {
                    readFromContactDB(null, false, event != null && event.notifyUi);
                }
            }
            break;
            case 46: {
                if (event != null) {
                    synchronizeContacts(event);
                } else if (Engine.debugLog) {
                    WelravoApp.getAppHelper().logError("handleUIEvent() : CURSORTOLIST : null event object");
                }
            }
            break;
            case 47: {
                // fillProfileContactList receives the limit only when a filter is set.
                if (event != null && event.filter != null) {
                    fillProfileContactList(event.limit);
                } else {
                    fillProfileContactList(0);
                }
            }
            break;
            case 50:
                setPhotosAndEnquireNumbers();
                break;
            case 51:
                readPhotoContacts();
                break;
            case 53: {
                // Event 53 starts the update path: fetching is set and the server-picture ids and
                // stored versions are loaded before the helpers leave syncing.
                syncStartTime = System.currentTimeMillis();
                this.fetching = true;
                loadProfileContactIds();
                loadDataIdVersions();
                Engine.getInstance().getMediaHelper().setSyncing(false);
                Engine.getInstance().getFileHelper().startContactSync(false);
            }
            break;
            case 54: {
                // An empty cache is filled first, so profile updates have something to act on.
                if (beans == null || beans.size() == 0) {
                    readFromContactDB(null, false, false);
                }
                processTelephonyContacts();
                ChatTilesDataMgr.getInstance().setDirty(true);
            }
            break;
            case 55: {
                if (event != null) {
                    insertTrackData((TrackContactBean) event.data);
                }
            }
            break;
            case 57:
                if (needsFacebookImport()) {
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().logInfo("checkFBContactImport true");
                    }
                    // The cached list is dropped before a fresh import. importInProgress is raised
                    // before sending, which makes getFacebookContact answer 101 meanwhile.
                    this.cachedBeans = null;
                    if (AppUtils.isNetworkAvailable(WelravoApp.getAppContext())) {
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().logInfo("checkFBContactImport true and internet available");
                        }
                        RequestBean reqBean = buildRequestBean(eventType, event);
                        if (reqBean != null) {
                            if (event == null) {
                                event = new UiEvent();
                            }
                            event.requestBean = reqBean;
                            importInProgress = true;
                            sendRequest(eventType, event);
                        }
                    } else {
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().logInfo("checkFBContactImport true and no internet");
                        }
                        ChatResult chatResultFb = new ChatResult();
                        chatResultFb.resultCode = -10006;
                        Engine.getInstance().sendNotificationToUi(57, chatResultFb);
                    }
                } else {
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().logInfo("checkFBContactImport false");
                    }
                    ChatResult chatResultFb = new ChatResult();
                    if (this.cachedBeans != null && this.cachedBeans.size() > 0) {
                        chatResultFb.resultCode = 100;
                    } else {
                        chatResultFb.resultCode = -10005;
                    }
                    Engine.getInstance().sendNotificationToUi(57, chatResultFb);
                }

                break;
            case 72: {
                if (event != null) {
                    Engine.getInstance().addEngineEvent(1, 95, null);
                }
            }
            break;
            case 95: {
                RequestBean reqBean = buildRequestBean(eventType, event);
                if (reqBean == null) {
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().logError("handleUIEvent(): reqBean is null for event Type : " + eventType);
                    }

                    break;
                }
                if (event == null) {
                    event = new UiEvent();
                }
                event.requestBean = reqBean;
                sendRequest(eventType, event);
            }
            break;
            case 98: {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().logInfo("ContactSync request to server :: time " + System.currentTimeMillis());
                }
                System.out.println("ContactSync request to server :: time " + System.currentTimeMillis());
                event.requestBean = buildRequestBean(98, event);
                sendRequest(98, event);
            }
            break;
            case 104:
                uploadPendingContact();
                break;
            case 105:
                loadProfileContactIds();
                readPendingContacts();
                break;
            case 106: {
                counter = Engine.getInstance().getUserPrefs().getContactCount();
                ChatResult cResult = new ChatResult();
                cResult.resultCode = 100;
                Engine.getInstance().sendNotificationToUi(106, cResult);
            }
            break;
            case 107: {
                if (event != null) {
                    NotificatonResp notif = (NotificatonResp) event.data;
                    // Profile picture notice: the remote URL is the channels host plus the given
                    // path. Each listed value has its contact rows and their profiles pointed at
                    // the new picture, and the old local file of each contact is deleted before
                    // the single download starts.
                    String remotepath = AppConfig.getHostUrl("channels") + notif.getProfile_pic_uri();
                    ArrayList<String> contact_ids = notif.getContact_ids();
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().logInfo("EventType.DOWNLOAD_USER_PROFILE_PIC:  " + notif.getProfile_pic_uri() + " contact ids " + notif.getContact_ids());
                    }

                    String localpath = AppUtils.toIvKey(remotepath);

                    contactValues.clear();
                    contactValues.put("PIC_REMOTE_PATH", remotepath);
                    contactValues.put("PIC_LOCAL_PATH", localpath);

                    profileValues.clear();
                    profileValues.put("PIC_REMOTE_PATH", remotepath);
                    profileValues.put("PIC_LOCAL_PATH", localpath);
                    profileValues.put("CROP_PIC_LOCAL_PATH", "");

                    if (contact_ids.size() > 0) {
                        for (String data_value : contact_ids) {
                            whereArgs[0] = data_value;
                            ArrayList<ContactBean> list = Engine.getInstance().getUserPrefs().getContactsByDataValue(data_value);
                            Engine.getInstance().getDatabase().update(TableName.ContactTable, contactValues, "CONTACT_DATA_VALUE=?", whereArgs);
                            if (list != null && list.size() > 0) {
                                for (ContactBean c : list) {
                                    whereArgs[0] = String.valueOf(c.getContactId());
                                    Engine.getInstance().getDatabase().update(TableName.ProfileTable, profileValues, "CONTACT_ID=?", whereArgs);
                                    try {
                                        File imageFile = new File(Engine.getInstance().getFrontEnd().getStorageDir() + File.separator + c.getPicLocalPath());
                                        if (imageFile != null && imageFile.exists()) {
                                            imageFile.delete();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }


                                }
                            }
                        }
                    }

                    HashMap<String, String> mapTask = new HashMap<>();
                    mapTask.put(localpath, remotepath);
                    if (mapTask.size() > 0) {
                        UrlMapDownloadTask task = new UrlMapDownloadTask(1, WelravoApp.getAppContext());
                        task.execute(mapTask);
                    }
                    Engine.getInstance().profilesChanged = true;
                }
            }
            break;
            case 108: {
                if (event.profiles != null && event.profiles.size() > 0) {
                    updateContactList(event.profiles);
                    ChatResult cResult = new ChatResult();

                    cResult.resultCode = 100;
                    Engine.getInstance().sendNotificationToUi(eventType, cResult);
                }
            }
            break;
            case 116: {

                if (event != null) {
                    // The request is built and stored on the event in one step.
                    RequestBean reqBean = event.requestBean = buildRequestBean(116, event);
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().logDebug("identifyIVUsers : minPhoneEnquireForIv :: contactIds " + ((MinPhoneEnquireIVUserIds) reqBean).getContact_ids().size());
                    }

                    sendRequest(116, event);
                }

            }
            break;
            case 117: {
                if (event != null) {
                    ProfileBean profile = (ProfileBean) event.data;
                    // Event 117 merges the given profiles and writes the newly joined one; the UI
                    // gets 100 even with a null event.
                    updateContactList(event.profiles);
                    updateProfileDataForNewlyJoined(profile);
                }
                ChatResult cResult = new ChatResult();

                cResult.resultCode = 100;
                Engine.getInstance().sendNotificationToUi(117, cResult);
            }
            break;
            case 120: {
                if (event != null) {
                    List idList = event.ids;
                    if (idList != null && idList.size() > 0) {
                        readProfileByContactId((String) idList.get(0));
                    }
                }
            }
            break;
            case 163: {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().logInfo("ContactSync request to server :: time " + System.currentTimeMillis());
                }
                System.out.println("ContactSync request to server :: time " + System.currentTimeMillis());
                event.requestBean = buildRequestBean(163, event);
                sendRequest(163, event);
            }
            break;

            default:
                break;

        }

        return false;
    }

    /**
     * Applies IV users found by identifyIvUsers; a user the secure-key map ties to another number
     * is skipped. When the number is stored, its contact rows get the IV user id and the profile
     * of the first row's contact gets IV flag and id. Otherwise a contact row is inserted with
     * CONTACT_ID = minus the IV user id and CONTACT_DATA_ID = minus the current time in ms, plus a
     * profile row named by display name or number, and the change flags are raised.
     */
    public void createRecordsForDiscoveredIvUsers(ArrayList<ContactIVBean> ivBeans) {
        Engine engine = Engine.getInstance();
        Context context = WelravoApp.getAppContext();
        DatabaseManager database = engine.getDatabase();

        Iterator<ContactIVBean> iterator = ivBeans.iterator();

        ContentValues[] contentValuesArray = new ContentValues[1];

        Long ivUserId;
        Long contactId;
        String dataValue;
        String pic_remote_path;
        String pic_local_path;
        FileLogger logger = WelravoApp.getAppHelper();

        HashMap<String, String> vipMap = engine.getFrontEnd().getUserSecureKeyMap();

        while (iterator.hasNext()) {

            ContactIVBean contactIVBean = iterator.next();

            String dataValueIv = String.valueOf(contactIVBean.getIv_user_id());

            // A user mapped to a different number is skipped.
            if (vipMap != null && vipMap.containsKey(dataValueIv)) {
                if (!vipMap.get(dataValueIv).equals(contactIVBean.getContact_id())) {
                    continue;
                }
            }

            pic_remote_path = contactIVBean.getPic_uri();
            dataValue = contactIVBean.getContact_id();
            ivUserId = contactIVBean.getIv_user_id();

            pic_local_path = AppUtils.toIvKey(pic_remote_path);

            if (Engine.debugLog)
                logger.logDebug("createRecordsForDiscoveredIvUser(): file name " + pic_local_path + " uri " + pic_remote_path);

            String query = "Select * from " + TableName.ContactTable + " where CONTACT_DATA_VALUE = ?";

            Cursor cursor = database.rawQuery2(query, new String[]{dataValue});

            ContentValues cv = new ContentValues();

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String contactIdLocal = cursor.getString(cursor
                        .getColumnIndex("CONTACT_ID"));

                cv.put("IV_USER_ID", ivUserId);

                String whereColumn[] = {dataValue};
                String whereValue[] = {contactIdLocal};

                database.update(TableName.ContactTable, cv, "CONTACT_DATA_VALUE=?", whereColumn);

                // The same values, now with IS_IV added, go to the profile, so it also receives
                // IV_USER_ID.
                cv.put("IS_IV", 1);

                database.update(TableName.ProfileTable, cv, "CONTACT_ID=?", whereValue);

            } else {
                contactId = System.currentTimeMillis();

                contentValuesArray[0] = cv;

                cv.put("CONTACT_ID", (0L - ivUserId));
                cv.put("CONTACT_DATA_ID", (0L - contactId));
                cv.put("CONTACT_DATA_VALUE", dataValue);
                cv.put("CONTACT_DATANUM_NORMALIZED", dataValue);
                cv.put("CONTACT_TYPE", 1);
                cv.put("IV_USER_ID", ivUserId);
                cv.put("SERVER_SYNC", true);
                cv.put("LOCAL_SYNC", true);
                cv.put("PIC_LOCAL_PATH", pic_local_path);
                cv.put("PIC_REMOTE_PATH", pic_remote_path);
                String formattedPhoneNumber = AppUtils.formatPhoneNumber(context, dataValue, dataValue, false);
                cv.put("FORMATTED_NUMBER", formattedPhoneNumber);
                cv.put("CONTACT_DATA_TYPE", "p");
                database.bulkInsert(TableName.ContactTable, contentValuesArray);

                // cv and the array's slot are the same object; clearing it readies it for the
                // profile values.
                cv.clear();
                contentValuesArray[0].clear();
                cv.put("CONTACT_ID", (0L - ivUserId));
                cv.put("IS_IV", 1);
                cv.put("IV_USER_ID", ivUserId);
                if (!TextUtils.isEmpty(contactIVBean.getDisplay_name())) {
                    cv.put("DISPLAY_NAME", contactIVBean.getDisplay_name());
                } else {
                    cv.put("DISPLAY_NAME", dataValue);
                }
                cv.put("REMOTE_NAME", contactIVBean.getDisplay_name());
                cv.put("PIC_REMOTE_PATH", pic_remote_path);
                cv.put("PIC_LOCAL_PATH", pic_local_path);

                contentValuesArray[0] = cv;

                database.bulkInsert(TableName.ProfileTable, contentValuesArray);

                engine.profilesChanged = true;
                engine.contactsChanged = true;
            }
            if (cursor != null)
                cursor.close();

        }


    }

    /**
     * Sends a 116 enquiry for the given values directly, not through dispatchRequest, and raises
     * awaitingIvIds so the reply creates records through createRecordsForDiscoveredIvUsers.
     */
    public void identifyIvUsers(ArrayList<String> addList) {
        MinPhoneEnquireIVUserIds minPhoneEnquireForIv = new MinPhoneEnquireIVUserIds();
        minPhoneEnquireForIv.populateCommonFields(116);
        minPhoneEnquireForIv.setContact_ids(addList);
        minPhoneEnquireForIv.setIs_iv_user_ids(false);
        minPhoneEnquireForIv.setUser_secure_key(Engine.getInstance().getFrontEnd().getUserSecureKey());
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logInfo("PROFILE : reqBean = " + minPhoneEnquireForIv);
        }

        UiEvent event = new UiEvent();
        event.requestBean = minPhoneEnquireForIv;

        awaitingIvIds = true;

        sendRequest(116, event);
    }

    /**
     * Finishes a full contact import: marks the sync done with the current time and queues the
     * follow-up events. These are a group contacts fetch as 12, blocked users through 72, then 5,
     * 141 and 144, and 119 when a sync is flagged as needed. Finally it registers pull alarms and
     * sends the sign-in event.
     */
    public void postProcessAfterSync() {
        Engine engine = Engine.getInstance();

        engine.clearingData = false;

        engine.getFrontEnd().setContactSyncFlag(true);
        engine.getFrontEnd().setLastSyncTime(System.currentTimeMillis());

        if(Engine.debugLog) {
            WelravoApp.getAppHelper().logDebug("postProcessAfterSync" + " :: syncStartTime " + syncStartTime + " lastSyncTime " + System.currentTimeMillis());
        }

        UiEvent event;

        event = new UiEvent();
        event.tag = "group_contacts";

        engine.addEngineEvent(1, 12, event);
        engine.addEngineEvent(1, 72, new UiEvent());
        engine.addEngineEvent(1, 5, null);
        engine.addEngineEvent(1, 141, null);

        engine.addEngineEvent(1, 144, null);

        if (engine.getFrontEnd().needsSync()) {
            engine.addEngineEvent(1, 119, null);
            engine.getFrontEnd().setNeedsSync(false);
        }

        ProfileUtil.registerPullAlarms(WelravoApp.getAppContext());

        AppUtils.sendSignInEvent(WelravoApp.getAppContext());
    }

    /**
     * Queues a Facebook import check (57) and returns the queue's result code.
     */
    public ChatResult checkFacebookImport() {
        ChatResult result = new ChatResult();

        result.resultCode = Engine.getInstance().addEngineEvent(1, 57, null);
        return result;
    }

    /**
     * Returns cached Facebook friends sorted, or a result code that makes the UI wait: 101 while
     * an import runs, and the code of a queued import (57) when nothing is cached. If the pictures
     * folder lock is missing, stored friends are deleted and the cache cleared. The cache is then
     * reloaded from storage when the file exists, and the second queued import's code is returned.
     */
    public ChatResult getFacebookContact() {
        ChatResult result = new ChatResult();

        if (importInProgress) {
            result.resultCode = 101;
            result.items = null;
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("getFacebookContact() loading in progress");

            return result;
        }
        if (cachedBeans == null || cachedBeans.size() == 0) {
            result.resultCode = Engine.getInstance().addEngineEvent(1, 57, null);
            result.items = null;
            return result;
        }
        // While the Facebook pictures folder keeps its lock file, the cached friends are served.
        File cacheFile = Engine.getInstance().getFrontEnd().getContactImagesFbDir();
        boolean isFileExisting = ContactTableHelper.isImageFileExisting(cacheFile);
        if (!isFileExisting) {
            createLockFile(cacheFile);
            Engine.getInstance().getSettingsHelper().deleteAllFacebookFriends();
            result.resultCode = Engine.getInstance().addEngineEvent(1, 57, null);
            acquireLock();
            if (cachedBeans != null) {
                cachedBeans.clear();
            }
            releaseLock();
            loadFacebookFriends(cacheFile);
            result.resultCode = Engine.getInstance().addEngineEvent(1, 57, null);
            return result;
        } else {
            result.resultCode = 100;
            // The cache is copied under the lock and the copy is sorted outside it, so sorting
            // never reorders cachedBeans.
            ArrayList<BaseBean> list = null;

            acquireLock();
            if (cachedBeans != null) {
                int size = cachedBeans.size();
                list = new ArrayList<BaseBean>(size);
                list.addAll(cachedBeans);
            }
            releaseLock();

            if (list != null) {
                Collections.sort(list);
                result.items = list;
            }
        }
        return result;
    }

    /**
     * Queues event 53 on the first sync after sign-in; returns false either way.
     */
    public boolean syncPendingContactOnSignIn() {
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logDebug("syncPendingContactOnSignIn()" + " : " + "entry");
        }

        if (Engine.getInstance().getFrontEnd().isFirstSync()) {

            Engine.getInstance().addEngineEvent(1, 53, null);

        }
        return false;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Drops cached profiles and the follow list under the lock, closes every batch cursor and
     * resets its window, and clears Facebook data.
     */
    public boolean reset() {
        acquireLock();

        if (beans != null) {
            beans.clear();
            beans = null;
        }

        if (voboloBeans != null) {
            voboloBeans.clear();
            voboloBeans = null;
        }

        releaseLock();

        cursorCount = 0;
        cursorCountA = 0;
        if (contactCursor != null) {
            contactCursor.close();
            contactCursor = null;
        }

        pendingCursorCount = 0;
        pendingCursorIndex = 0;

        if (pendingCursor != null) {
            pendingCursor.close();
            pendingCursor = null;
        }

        dbCursorCount = 0;
        dbCursorIndex = 0;

        if (dbCursor != null) {
            dbCursor.close();
            dbCursor = null;
        }

        dbCursorOpen = false;

        clearFacebookData();
        return true;
    }

    /**
     * Deletes stored Facebook friends and drops the cached list, so the next getFacebookContact
     * queues a new import.
     */
    public boolean clearFacebookData() {
        FacebookFriendDao db = Engine.getInstance().getSettingsHelper();
        if (db != null) {
            db.deleteAllFacebookFriends();
        }

        if (cachedBeans != null) {
            cachedBeans.clear();
            cachedBeans = null;
        }

        return true;
    }
    private int savedCount;
    private int pageSize;
    private int chunkSize;


    /**
     * Shorthand with total 0, so code 13 always re-queues.
     */
    private void handleResultCode(int resultCode, UiEvent uiEvent) {
        handleResultCode(resultCode, uiEvent, 0);
    }

    /**
     * Rows are read in batches from a position; the whole cursor is read with the first batch.
     * With the first flag the rows are e-mails (getPhotoContactsCursor): each valid address is
     * kept as an "e" entry of its contact, shown as the address itself.
     */
    private void syncContactsFromCursor(Cursor cursor, int position, int max, boolean... flags) {
        if (flags.length > 0 && flags[0]) {
            // Starting one before position makes the first moveToNext land on it; max counts every
            // row read, valid or not. Example: position 500 with max 500 reads rows 500 to 999.
            for (cursor.moveToPosition(position - 1); max-- > 0 && cursor.moveToNext(); ) {
                String email = cursor.getString(cursor.getColumnIndex(Data.DATA1));
                if (!AppUtils.isValidEmail(email))
                    continue;
                ContentValues values = new ContentValues();
                values.put("CONTACT_ID", cursor.getLong(cursor.getColumnIndex(Data.CONTACT_ID)));
                values.put("CONTACT_DATA_NAME", cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)));
                values.put("CONTACT_DATA_ID", cursor.getLong(cursor.getColumnIndex(Data._ID)));
                values.put("CONTACT_TYPE", 3);
                values.put("CONTACT_DATA_TYPE", "e");
                values.put("CONTACT_DATA_VALUE", email);
                // Email.TYPE is stored as the sub type, and the address doubles as the formatted
                // number.
                values.put("CONTACT_DATASUBTYPE", cursor.getString(cursor.getColumnIndex(Email.TYPE)));
                values.put("FORMATTED_NUMBER", email);
                Engine.getInstance().getDatabase().insert(TableName.ContactTable, values);
            }
        } else if (position == 0)
            syncContactsFromCursor(cursor);
    }

    /**
     * Numbers are looked up as they are given.
     */
    private String identity(String phoneNo) {
        return phoneNo;
    }

    /**
     * Refreshes name and picture of the profiles whose contact has this number.
     */
    private void updateContactIdByPhone(String normalizedNumber, String displayName, String photoPath) {
        ContentValues values = new ContentValues();
        values.put("DISPLAY_NAME", displayName);
        values.put("LOCAL_NAME", displayName);
        if (photoPath != null)
            values.put("PIC_LOCAL_PATH", photoPath);
        // The subquery finds every contact owning the normalized number, so all their profiles are
        // renamed; the picture is set only when a path is given.
        Engine.getInstance().getDatabase().update(TableName.ProfileTable, values,
                "CONTACT_ID IN (SELECT CONTACT_ID FROM " + TableName.ContactTable + " WHERE CONTACT_DATANUM_NORMALIZED=?)",
                new String[] { normalizedNumber });
    }

    private void updateBlockStatus(String contactId, String contactType, boolean blocked) {
        ContentValues values = new ContentValues();
        // Sets IS_BLOCKED to 1 or 0 on profiles whose CONTACT_ID or IV_USER_ID equals the id.
        values.put("IS_BLOCKED", blocked ? 1 : 0);
        Engine.getInstance().getDatabase().update(TableName.ProfileTable, values,
                "CONTACT_ID=? OR IV_USER_ID=?", new String[] { contactId, contactId });
    }

    /**
     * Facebook friends are imported while connected to Facebook and none are held.
     */
    private boolean needsFacebookImport() {
        return Engine.getInstance().getFrontEnd().isFacebookConnected() && (cachedBeans == null || cachedBeans.size() == 0);
    }

    /**
     * Reloads the stored friends once their cache file is there.
     */
    private void loadFacebookFriends(File cacheFile) {
        if (cacheFile != null && cacheFile.exists()) {
            // The reload replaces cachedBeans while the lock is held.
            acquireLock();
            cachedBeans = Engine.getInstance().getFacebookFriendDao().getFacebookFriends();
            releaseLock();
        }
    }

    public ChatResult fetchContacts(int getter, boolean getLogs) {
        // Same as getContacts.
        return getContacts(getter, getLogs);
    }

    public void loadGroupMembers(String groupId) {
        // Asks the call engine to fetch the members of the group.
        Engine.getInstance().getCallEngine().fetchGroupMembers(groupId);
    }

    /**
     * The contact ids of the open conversation's participants.
     */
    public void updateContactIds(ArrayList<String> contactIds) {
        conversationContactIds = contactIds;
    }
}
