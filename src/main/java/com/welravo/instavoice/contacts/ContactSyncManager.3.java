package com.welravo.instavoice.contacts;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.database.TableName;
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
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.ContactTableHelper;
import com.welravo.instavoice.utility.DateTimeUtils;
import com.welravo.instavoice.utility.GroupDataStore;
import com.welravo.instavoice.utility.PermissionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

/**
 * Holds an in-memory list of ProfileBean entries (beans) and an index of the same objects by
 * contact id (profilesById). In this class, beans is changed only between acquireLock and
 * releaseLock, and every entry is cast to ProfileBean.
 */
public class ContactSyncManager extends NetworkModel
{
    /**
     * A single static array shared by all instances. Each update overwrites it with the current
     * contact id, so its value only holds until the next assignment.
     */
    private static final String[] selectionArgs = new String[1];
    public static final String LOCK_FILE_NAME = File.separator + ".ivlock";

    int enquireDelay;

    /**
     * Contact ids whose photos savePhotosFromCursor skips.
     */
    private HashSet<Long> existingContactIds;
    /**
     * Contact ids whose photo has already been written and queued for download. A contact with
     * several phone rows is therefore handled only once.
     */
    private HashSet<Long> pendingPhotoIds;

    private boolean hasMoreContacts;

    /**
     * Reused for each update and cleared before each batch of puts, so values from the previous
     * table never leak into the next.
     */
    private ContentValues contentValues2;
    /**
     * Column indices are read only when a window starts at row 0. Later windows depend on an
     * earlier call with lower == 0 on a cursor with the same projection.
     */
    private int contactIdColumn2;
    private int idColumn2;
    private int photoIdColumn2;

    HashMap<Long, ProfileBean> profilesById;
    private ArrayList<BaseBean> beans = null;


    /**
     * Walks at most count rows starting at position lower, so a large cursor can be handled in
     * windows. For each contact with a photo, it writes the local picture key to both the profile
     * and contact tables, then starts the image download.
     */
    private void savePhotosFromCursor(Cursor cc, int lower, int count,
                                      boolean sync, boolean addNodeToPendingMap) {
        cc.moveToPosition(lower);
        int index = 0;
        if (lower == 0) {
            contactIdColumn2 = cc
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            photoIdColumn2 = cc
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID);
            idColumn2 = cc
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
        }

        hasMoreContacts = false;
        Context context = WelravoApp.getAppContext();
        ContentResolver resolver = context.getContentResolver();
        Engine e = Engine.getInstance();
        while (index < count && !cc.isAfterLast()) {
            long contactId = cc.getLong(contactIdColumn2);
            long id = cc.getLong(idColumn2);
            String pid = cc.getString(photoIdColumn2);
            // The cursor moves forward before the skip checks, so a continue never stalls on the
            // same row.
            cc.moveToNext();
            index++;
            if (pendingPhotoIds.contains(contactId)
                    || TextUtils.isEmpty(pid) || existingContactIds.contains(contactId)) {
                continue;
            }
            // pid is non-empty here. The same Data row id is used as the _ID filter in the query
            // below.
            long pici = Long.parseLong(pid);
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
                    // Marked before the writes, so later rows of this contact in the same or a
                    // later window are skipped.
                    pendingPhotoIds.add(contactId);
                    // The key is the contact id plus ".jpg", e.g. contact 42 gives "42.jpg".
                    String ivPhotoKey = String.valueOf(contactId) + ".jpg";

                    selectionArgs[0] = String.valueOf(contactId);
                    contentValues2.clear();
                    contentValues2.put("PIC_LOCAL_PATH",
                            ivPhotoKey);
                    // The crop path is reset together with the new picture path.
                    contentValues2.put(
                            "CROP_PIC_LOCAL_PATH", "");
                    e.getDatabase().update(
                            TableName.ProfileTable,
                            contentValues2,
                            "CONTACT_ID=?",
                            selectionArgs);
                    // The contact table also stores the photo id and DATA_VERSION, for comparison
                    // with the latest data version.
                    contentValues2.clear();
                    contentValues2.put(
                            "PROFILE_PIC_ID", pici);
                    contentValues2.put(
                            "PROFILE_PIC_VERSION",
                            dataVersion);
                    contentValues2.put(
                            "PIC_LOCAL_PATH", ivPhotoKey);

                    int fnrcts = e
                            .getDatabase()
                            .update(TableName.ContactTable,
                                    contentValues2,
                                    "CONTACT_ID=?",
                                    selectionArgs);
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().logInfo(
                                "AddUpdateLocalPhoto 1 : Image Name : " + fnrcts
                                        + " : - " + contactId + " : " + id
                                        + " == " + pid + " : " + dataVersion);
                    }

                    ContactTableHelper.startImageDownload(contactId,
                            ivPhotoKey, context);

                }
            }
            // Runs whether or not moveToFirst succeeded, so every query cursor is closed.
            if (cur != null)
                cur.close();
        }

    }

    /**
     * Reacts to a deleted contact data row. If no ContactBean rows remain for the contact id, its
     * profile is removed from beans and from storage. Otherwise the profile is rebuilt from the
     * remaining rows and saved. A null bean is only logged.
     */
    private void deleteFromContactList2(ContactBean cb) {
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
        // If several profiles share the id, the last match wins.
        if (beans != null && beans.size() > 0) {
            for (int i = 0; i < beans.size(); i++) {
                ProfileBean profileBean = (ProfileBean) beans.get(i);
                if (profileBean.getContactId() == csid) {
                    pb = profileBean;
                }
            }
        }
        releaseLock();

        // Read after the lock is released. The remaining rows decide between removing the profile
        // and refreshing it.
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
                releaseLock();
                Engine.getInstance().getNetworkState().deleteProfile(csid);
            }

            else {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().logInfo(
                            "deleteFromContactList() : Contact list found null : ");
                }
                setUserType2(cb, pb);
                fillContactInfo(pb);
                // This local list shadows the beans field. It carries only pb to saveBeans.
                ArrayList<BaseBean> beans = new ArrayList<BaseBean>();
                beans.add(pb);
                Engine.getInstance().getNetworkState()
                        .saveBeans("ProfileTable", beans);
            }

        }

    }


    /**
     * Sets the new-joined flag from the joined times of all contact rows of this contact. Each row
     * overwrites the flag, so the last row decides.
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

                        // 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, i.e. 48 hours before now. The
                        // l suffix keeps the product in long.
                        long startDateMillis = today.getTime()
                                - (2 * 24 * 60 * 60 * 1000l);

                        Engine.getInstance().getFrontEnd();
                        long endOfDayMillis = DateTimeUtils.endOfDay(today)
                                .getTime();
                        // Both bounds are exclusive. Example: at 15:00 on day 10, a join between
                        // 15:00 on day 8 and the end of day 10 counts as new.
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
     * Profiles without contact info are ignored. A new contact id is added to both beans and
     * profilesById. A known one is updated in place through copyFrom, so the object already held
     * in beans stays the same instance.
     */
    private void addToContactsList2(ProfileBean bean, int contactType) {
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
     * Only the first contact in the response is considered. A notification is shown only for a
     * non-zero user id that is not yet in the preference set, and only if a local contact matches
     * its phone number.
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
                // Stays empty when the contact has no local picture.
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
     * Without WRITE_EXTERNAL_STORAGE this only logs the missing permission. An existing file is
     * left as is, and a failed create is only logged.
     */
    private void createLockFile(File cacheDir) {
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            AppUtils.logRequiredPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
            // With the File(File, String) constructor, the leading separator in LOCK_FILE_NAME
            // still resolves to a file inside cacheDir.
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
     * match is compared, ignoring case, with the user id when it is positive, and otherwise with
     * the contact id string. Every matching entry in every profile is changed. The whole scan runs
     * under the lock.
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
     * Applies a fetch-contacts response to local contacts and groups. A null response returns
     * false. For any serviceType other than 12, contacts stays null and the method returns true
     * without touching contacts, groups or app state.
     */
    private boolean updateTelephonyContacts2(RequestBean contactEnquire, ResponseBean response, int serviceType) {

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
                // If the getter throws, userId stays 0 and the contact is handled as not
                // registered.
                userId = minContactList.getIvUserId();

            } catch (Exception e1) {
                e1.printStackTrace();
            }

            CalendarBean calendarBean = minContactList.getTrDate();

            // Without a date from the server, the current time is kept. The milliseconds always
            // come from the current time, because set does not touch them.
            Calendar calendar = Calendar.getInstance();
            if (calendarBean != null) {
                // java.util.Calendar months are 0-based, so the bean's month is used as that
                // index.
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
                long oldUserId =  contact.getIvUserId();
                contact.setIvUserId(userId);
                contact.setContactType(1);
                contact.setServerSync(true);
                contact.setServerDisplayName(minContactList.getDisplay_name());

                // Checked before addToPreferenceSet below, so joinedTime is stamped only the first
                // time a user id is seen.
                if(userId > 0 && !ContactTableHelper.isInPreferenceSet(String.valueOf(userId))) {
                    contact.setJoinedTime(calendar.getTimeInMillis());

                }
                // Each row is written back by its own data id, so other rows sharing the phone
                // number keep their own ids.
                String selection = "CONTACT_DATA_ID = ?";
                String[] selArgs = new String[]{String
                        .valueOf(contact.getContactDataId())};

                ArrayList<ContactBean> cbbeans = new ArrayList<ContactBean>();
                cbbeans.add(contact);

                e.getUserPrefs().updateContacts(
                        cbbeans, selection, selArgs);

                // A download is queued only when the URL differs from the stored remote path.
                // Keying the map by ivKey makes rows with the same URL download once.
                if (!TextUtils.isEmpty(profilePicUri)
                        && !profilePicUri.equals(contact
                        .getPicRemotePath())) {
                    String ivKey = AppUtils
                            .toIvKey(profilePicUri);
                    urlsForDownload.put(ivKey, profilePicUri);

                    contact.downloadKey = ivKey;
                    contact.downloadUrl = profilePicUri;

                }
                changed.add(contact);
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
            // Profiles are merged and refreshed once per server contact, after all its rows have
            // changed.
            ArrayList<BaseBean> changedProfileBeans = mergeProfiles(changed);
            if(changedProfileBeans != null){
                updateContactList2(changedProfileBeans);
            }
        }

        if(groups != null){
            for(GroupDataResponse gdData : groups) {
                String groupIDStr = gdData.getGroup_id_str();
                long creationDateLong = gdData
                        .getCreation_date_long();
                String groupName = gdData.getSubject();

                // An empty subject gets the name "Group".
                if (TextUtils.isEmpty(groupName))
                    groupName = "Group";

                // negative random row id for the group entry
                long tempRowID = 0 - UUID.randomUUID().getMostSignificantBits();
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

                // A group id is stored only once. Appending it to the preference list afterwards
                // also skips repeats later in the same response.
                if(!TextUtils.isEmpty(groupIDStr) && !ContactTableHelper.isInPreferenceList(groupIDStr)) {
                    GroupDataStore helper = e.getPhoneHelper();
                    helper.addGroup(groupIDStr, creationDateLong, groupName,
                            tempRowID, profilePicUrl, localIVfileName);
                    helper.addGroupContact(groupIDStr, creationDateLong, groupName,
                            tempRowID, profilePicUrl, localIVfileName);
                    helper.addGroupMembers(groupIDStr, creationDateLong, gdData.getGroup_user_list());
                    ContactTableHelper.appendToPreferenceList(groupIDStr);
                    //DownLoad Profile Pic
                    if (!TextUtils.isEmpty(profilePicUrl)) {
                        e.getFrontEnd();
                        String matrixUrl = "http://groups.example"
                                + profilePicUrl;
                        urlsForDownload.put(localIVfileName, matrixUrl);
                    }
                }
            }

            // Raised whenever a group list was received, even if every group was already known.
            e.groupsChanged = true;
        }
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
        // Runs whenever the contact list was non-null, even if nothing matched.
        e.getAppState().refresh();
        return true;
    }

    /**
     * Returns false only for a null response. The sync flag of every sub type in the request is
     * cleared first. Each response entry is then applied: a delete status removes the data row and
     * the profile entry, any other status updates the user ids and sync state.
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

                        // Cleared for every request entry before the response is read, whatever
                        // status the server returns.
                        for (ContactDetailUpdateDelInfo cdudi : contactBeansList) {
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

                            if (contactBeanInfo != null) {
                                // get contact bean for that contact bean info
                                contactBean = listContactBeans.get(0);
                                if (contactBean != null) {
                                    // The status applies to the whole entry, so all its contacts
                                    // are deleted or all are updated. A delete means status "ok"
                                    // with a message containing "Deleted" or equal to "No contact
                                    // found".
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

                                        e.getUserPrefs().deleteContactData(
                                                (int) contactBean.getContactDataId());

                                        deleteFromContactList2(contactBean);

                                        // Skips the update below, since the row no longer exists.
                                        continue;
                                    }
                                    contactBean.setIvUserId(contactBeanInfo
                                            .getIv_user_id());
                                    // The VSMS flag is stored as 1 or 0.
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
                                    e.getUserPrefs().updateContacts(
                                            listContactBeans, selection, selArgs);

                                    // Every row of the contact id is collected, so the merged
                                    // profile reflects all numbers and not just the updated one.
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
                    // Called once per response entry, even if changed is empty.
                    updateContactList2(mergeProfiles(changed));
                }
            }
        }
        return true;
    }


}
