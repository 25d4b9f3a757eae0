package com.welravo.instavoice.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.TrackContactBean;
import com.welravo.instavoice.beans.UpdateContactBean;
import com.welravo.instavoice.database.DatabaseManager;
import com.welravo.instavoice.database.TableName;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.reqbean.MinPhoneEnquireIVUserIds;
import com.welravo.instavoice.reqbean.NotificatonResp;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.respbeans.ContactIVBean;
import com.welravo.instavoice.service.UrlMapDownloadTask;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.ContactTableHelper;
import com.welravo.instavoice.utility.FacebookFriendDao;
import com.welravo.instavoice.utility.JsonUtil;
import com.welravo.instavoice.utility.ProfileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContactSyncManager extends NetworkModel {

    /**
     * Returns null for null or empty input, and whenever any contact has no stored profile. Every
     * entry must be a ContactBean, or the cast fails.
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

                    // Only profiles whose user type is "iv" are marked as newly joined. All merged
                    // profiles are written back.
                    if ("iv".equals(p.userType)) {
                        markNewlyJoined(p);
                    }

                    updateProfileDataBeans(p);

                } else {
                    // A contact without a stored profile aborts the whole merge with null,
                    // discarding profiles already merged. Null input entries are skipped instead.
                    return null;
                }
            }
            if (p != null) {
                // The list holds at most one profile per contact ID, because each earlier
                // duplicate is removed before the add. So at most one removal happens per pass,
                // and the later input entry wins.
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

    public void readProfileByContactId(String contactIds) {

        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logDebug("findDbProfileByContactId() :  readContactById::contactIds::  " + contactIds);
        }

        // Nothing is queried while a DB cursor is already open, or when the ID string is null or
        // empty. Any exception is logged and swallowed.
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

                fillProfileContactById2(c);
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

    /**
     * Always returns false, whatever the event type or outcome.
     */
    @Override
    public boolean dispatchRequest(int eventType, UiEvent event) {
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logInfo("handleUIEvent() : handing event for type : " + eventType);
        }
        switch (eventType) {
            case 7:
            case 12:
            case 13:
            case 27:
            case 28:
            case 30:
            case 52:
            case 56:
            case 63: {
                RequestBean reqBean = buildRequestBean(eventType, event);
                if (reqBean == null) {
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().logError("handleUIEvent(): reqBean is null for event Type : " + eventType);
                    }
                    break;
                }
                // A missing event is replaced here so the built request bean has somewhere to
                // live. Events whose bean cannot be built are dropped before this point.
                if (event == null) {
                    event = new UiEvent();
                }
                if (reqBean != null) {
                    event.requestBean = reqBean;
                    handleResultCode(eventType, event, sendRequest(eventType, event));
                }
            }
            break;
            case 34: {
                syncStartTime = System.currentTimeMillis();
                this.fetching = false;
                pendingBeans = Engine.getInstance().getNetworkState().getIVContacts(WelravoApp.getAppContext());
                updateContactList2(pendingBeans);
                // Elapsed time is reported in whole seconds, truncated: 2,500 ms logs as 2.
                long totalTime = (System.currentTimeMillis() - syncStartTime) / 1000L;
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().logInfo("TimeTaken SyncContact : Total Time In syncing contacts is : " + totalTime);
                }
                Engine.getInstance().getMediaHelper().setSyncing(true);

                ChatResult cResult = new ChatResult();
                cResult.resultCode = 100;
                Engine.getInstance().sendNotificationToUi2(34, cResult);
            }
            break;
            case 35: {
                try {
                    insertContacts();

                } catch (Exception ex) {
                    WelravoApp.getAppHelper().logInfo("addContactsToDB() : " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
            break;
            case 36: {
                if (event != null && !TextUtils.isEmpty(event.contactIds)) {
                    readFromContactDB2(JsonUtil.stripQuotes(event.contactIds), event.reload, event.notifyUi);
                } else {
                    // With no contact IDs, the read is unfiltered and never forces a reload. UI
                    // notification still follows the event when one was given.
                    readFromContactDB2(null, false, event != null && event.notifyUi);
                }
            }
            break;
            case 46: {
                if (event != null) {
                    synchronizeContacts2(event);
                } else if (Engine.debugLog) {
                    WelravoApp.getAppHelper().logError("handleUIEvent() : CURSORTOLIST : null event object");
                }
            }
            break;
            case 47: {
                if (event != null && event.filter != null) {
                    // The event's limit is used only when a filter is set; otherwise 0 is passed.
                    fillProfileContactList2(event.limit);
                } else {
                    fillProfileContactList2(0);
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
                syncStartTime = System.currentTimeMillis();
                this.fetching = true;
                loadProfileContactIds();
                loadDataIdVersions();
                Engine.getInstance().getMediaHelper().setSyncing(false);
            }
            break;
            case 54: {
                // The contact DB is read first only when the in-memory list is null or empty.
                if (beans == null || beans.size() == 0) {
                    readFromContactDB2(null, false, false);
                }
                processTelephonyContacts();
                ChatTilesDataMgr.getInstance().setDirty(true);
            }
            break;
            case 55: {
                if (event != null) {
                    insertTrackData2((TrackContactBean) event.data);
                }
            }
            break;
            case 57:
                if (needsFacebookImport()) {
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().logInfo("checkFBContactImport true");
                    }
                    // The cached list is dropped before a fresh import. importInProgress is raised
                    // before sending, which makes getFacebookContact2 answer 101 meanwhile.
                    this.cachedBeans = null;
                    if (AppUtils.isNetworkAvailable2(WelravoApp.getAppContext())) {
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
                        Engine.getInstance().sendNotificationToUi2(57, chatResultFb);
                    }
                } else {
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().logInfo("checkFBContactImport false");
                    }
                    ChatResult chatResultFb = new ChatResult();
                    // When no import is needed, the result is 100 if cached friends exist,
                    // otherwise -10005. With no network it is -10006.
                    if (this.cachedBeans != null && this.cachedBeans.size() > 0) {
                        chatResultFb.resultCode = 100;
                    } else {
                        chatResultFb.resultCode = -10005;
                    }
                    Engine.getInstance().sendNotificationToUi2(57, chatResultFb);
                }

                break;
            case 72: {
                if (event != null) {
                    Engine.getInstance().addEngineEvent2(1, 95, null);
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
                // The event is dereferenced directly here, so callers must pass a non-null one.
                // The same holds for events 108 and 163.
                event.requestBean = buildRequestBean(98, event);
                sendRequest(98, event);
            }
            break;
            case 104:
                uploadPendingContact2();
                break;
            case 105:
                loadProfileContactIds();
                readPendingContacts();
                break;
            case 106: {
                counter = Engine.getInstance().getUserPrefs().getContactCount();
                ChatResult cResult = new ChatResult();
                cResult.resultCode = 100;
                Engine.getInstance().sendNotificationToUi2(106, cResult);
            }
            break;
            case 107: {
                if (event != null) {
                    NotificatonResp notif = (NotificatonResp) event.data;
                    // The local key is derived from the full remote path, so the same picture URI
                    // always maps to the same local name.
                    String remotepath = "http://channels.example" + notif.getProfile_pic_uri();
                    ArrayList<String> contact_ids = notif.getContact_ids();
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().logInfo("EventType.DOWNLOAD_USER_PROFILE_PIC:  " + notif.getProfile_pic_uri() + " contact ids " + notif.getContact_ids());
                    }

                    String localpath = AppUtils.toIvKey(remotepath);

                    // These fields are shared scratch values reused across events. They are
                    // cleared first so columns from an earlier use do not leak into this update.
                    contactValues.clear();
                    contactValues.put("PIC_REMOTE_PATH", remotepath);
                    contactValues.put("PIC_LOCAL_PATH", localpath);

                    profileValues.clear();
                    profileValues.put("PIC_REMOTE_PATH", remotepath);
                    profileValues.put("PIC_LOCAL_PATH", localpath);
                    // The cropped path is blanked so no cropped image from the old picture stays
                    // attached to the profile.
                    profileValues.put("CROP_PIC_LOCAL_PATH", "");

                    if (contact_ids.size() > 0) {
                        for (String data_value : contact_ids) {
                            // whereArgs must have at least one slot. Slot 0 is overwritten before
                            // every update, first with the data value and then with each contact
                            // ID.
                            whereArgs[0] = data_value;
                            // This lookup runs before the contact row is rewritten. The file
                            // deleted below is the one named by each bean's own local picture
                            // path.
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
                    // The map always holds exactly one entry here, so the download task always
                    // starts.
                    if (mapTask.size() > 0) {
                        UrlMapDownloadTask task = new UrlMapDownloadTask(1, WelravoApp.getAppContext());
                        task.execute(mapTask);
                    }
                    Engine.getInstance().profilesChanged = true;
                }
            }
            break;
            case 108: {
                // Nothing is updated or reported when the profile list is null or empty.
                if (event.profiles != null && event.profiles.size() > 0) {
                    updateContactList2(event.profiles);
                    ChatResult cResult = new ChatResult();

                    cResult.resultCode = 100;
                    Engine.getInstance().sendNotificationToUi2(eventType, cResult);
                }
            }
            break;
            case 116: {

                if (event != null) {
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
                    updateContactList2(event.profiles);
                    updateProfileDataForNewlyJoined(profile);
                }
                // The 117 notification is sent even when the event is null and no update took
                // place.
                ChatResult cResult = new ChatResult();

                cResult.resultCode = 100;
                Engine.getInstance().sendNotificationToUi2(117, cResult);
            }
            break;
            case 120: {
                if (event != null) {
                    List idList = event.ids;
                    if (idList != null && idList.size() > 0) {
                        // Only the first entry of the ID list is read. It is passed as a single
                        // string.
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
     * ivBeans must be non-null. Each bean either updates the existing contact with that data value
     * or creates a fresh contact and profile pair.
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

            // If this IV user ID is a key in the secure key map, the bean is used only when the
            // mapped value equals its contact ID. IDs absent from the map, or a null map, are
            // always processed.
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
                // When several contact rows share the data value, only the first row's contact ID
                // is used for the profile update.
                cursor.moveToFirst();
                String contactIdLocal = cursor.getString(cursor
                        .getColumnIndex("CONTACT_ID"));

                cv.put("IV_USER_ID", ivUserId);

                String whereColumn[] = {dataValue};
                String whereValue[] = {contactIdLocal};

                database.update(TableName.ContactTable, cv, "CONTACT_DATA_VALUE", whereColumn);

                // IS_IV is added to the same values after the contact update, so the contact table
                // gets only IV_USER_ID while the profile table gets both columns. Moving this line
                // above the first update would write IS_IV into the contact table too.
                cv.put("IS_IV", 1);

                database.update(TableName.ProfileTable, cv, "CONTACT_ID", whereValue);

            } else {
                contactId = System.currentTimeMillis();

                contentValuesArray[0] = cv;

                // New rows get negated IDs: IV user 5021 becomes CONTACT_ID -5021, and
                // CONTACT_DATA_ID is the negated current time in milliseconds. The profile row
                // below reuses -ivUserId, which is what links the two rows.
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

                // contentValuesArray[0] is the same object as cv, so this clear already empties
                // the array slot and the profile row starts with no leftover contact columns.
                cv.clear();
                contentValuesArray[0].clear();
                cv.put("CONTACT_ID", (0L - ivUserId));
                cv.put("IS_IV", 1);
                cv.put("IV_USER_ID", ivUserId);
                // The display name falls back to the number when the server sent none. REMOTE_NAME
                // keeps the server value as given, even if it is empty.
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

        }


    }

    /**
     * Scratch values shared by every update in this class. Each user clears them before filling
     * them.
     */
    private ContentValues contactValues;
    private ContentValues profileValues;
    private String[] whereArgs;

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

        // The flag is raised before the request is sent, so it is already set while the request is
        // in flight.
        awaitingIvIds = true;

        sendRequest(116, event);
    }

    /**
     * Marks the sync finished, stamps the finish time, and queues the follow-up events in a fixed
     * order.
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

        engine.addEngineEvent2(1, 12, event);
        engine.addEngineEvent2(1, 72, new UiEvent());
        engine.addEngineEvent2(1, 5, null);
        engine.addEngineEvent2(1, 141, null);

        engine.addEngineEvent2(1, 144, null);

        // Event 119 is queued once per raised flag. The flag is cleared right away so later syncs
        // do not repeat it.
        if (engine.getFrontEnd().needsSync()) {
            engine.addEngineEvent2(1, 119, null);
            engine.getFrontEnd().setNeedsSync(false);
        }

        ProfileUtil.registerPullAlarms(WelravoApp.getAppContext());

        AppUtils.sendSignInEvent(WelravoApp.getAppContext());
    }

    public ChatResult checkFacebookImport() {
        ChatResult result = new ChatResult();

        // The result code is whatever queuing event 57 returns. The import itself runs later.
        result.resultCode = Engine.getInstance().addEngineEvent2(1, 57, null);
        return result;
    }

    public ChatResult getFacebookContact2() {
        ChatResult result = new ChatResult();

        // While an import is running, this answers 101 with no items and does not queue another
        // import.
        if (importInProgress) {
            result.resultCode = 101;
            result.items = null;
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("getFacebookContact() loading in progress");

            return result;
        }
        if (cachedBeans == null || cachedBeans.size() == 0) {
            result.resultCode = Engine.getInstance().addEngineEvent2(1, 57, null);
            result.items = null;
            return result;
        }
        // The cache file is present, so the cached friends are served.
        File cacheFile = Engine.getInstance().getFrontEnd().getCacheFile();
        boolean isFileExisting = ContactTableHelper.isImageFileExisting(cacheFile);
        if (!isFileExisting) {
            Engine.getInstance().getSettingsHelper().deleteAllFacebookFriends();
            result.resultCode = Engine.getInstance().addEngineEvent2(1, 57, null);
            // The stored friends were just deleted, so the cache is emptied under the lock before
            // reloading from the file. The returned code comes from the second queue call.
            acquireLock();
            if (cachedBeans != null) {
                cachedBeans.clear();
            }
            releaseLock();
            loadFacebookFriends(cacheFile);
            result.resultCode = Engine.getInstance().addEngineEvent2(1, 57, null);
            return result;
        } else {
            result.resultCode = 100;
            ArrayList<BaseBean> list = null;

            // The cache is copied under the lock and sorted outside it. This keeps the lock short
            // and leaves the order of the cache itself unchanged.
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
     * Always returns false. Event 53 is queued only on the first sync.
     */
    public boolean syncPendingContactOnSignIn2() {
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logDebug("syncPendingContactOnSignIn()" + " : " + "entry");
        }

        if (Engine.getInstance().getFrontEnd().isFirstSync()) {

            Engine.getInstance().addEngineEvent2(1, 53, null);

        }
        return false;
    }

    private int counter = 0;

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Lists are cleared under the lock. Cursors are closed and nulled so nothing reuses a closed
     * cursor. dbCursorOpen drops so readProfileByContactId can query again. Always returns true.
     */
    public boolean reset() {
        acquireLock();

        if (beans != null) {
            beans.clear();
            beans = null;
        }

        if (pendingBeans2 != null) {
            pendingBeans2.clear();
            pendingBeans2 = null;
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
     * A null friend helper is tolerated. The cache is cleared and then nulled, so callers must
     * treat null as empty.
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

    private static ContactSyncManager instance = null;
    /**
     * Begins with the separator so it can be appended straight to a directory path, for example
     * "/files" + "/.ivlock".
     */
    public static final String LOCK_FILE_NAME = File.separator + ".ivlock";
    private int savedCount;

    private ArrayList<BaseBean> beans = null;
    private HashMap<String, String> contactIdByNumber = new HashMap<String, String>();
    private HashMap<String, String> idCache = new HashMap<String, String>();

    private ArrayList<BaseBean> pendingBeans = null;
    ArrayList<BaseBean> cachedBeans = null;

    private boolean fetching = false;
    private HashMap<Long, UpdateContactBean> updateContactsById = null;

    private ArrayList<BaseBean> pendingBeans2 = null;

    private Boolean awaitingIvIds = false;
    private final int batchLimit;
    private final int pageSize;
    private final int chunkSize;
    private int cursorCount;
    private int cursorCountA;
    private Cursor contactCursor;
    private int pendingCursorCount;
    private int pendingCursorIndex;
    private Cursor pendingCursor;
    private int dbCursorCount;
    private int dbCursorIndex;
    private Cursor dbCursor;
    private boolean dbCursorOpen;
    int syncState;
    long syncStartTime;
    HashMap<Long, ProfileBean> profilesById;
    private boolean importInProgress;
}
