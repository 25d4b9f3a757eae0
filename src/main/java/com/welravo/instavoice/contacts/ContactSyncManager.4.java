package com.welravo.instavoice.contacts;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.TrackContactBean;
import com.welravo.instavoice.database.TableName;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.reqbean.BlockUnblockContactsList;
import com.welravo.instavoice.reqbean.BlockUnblockReqBean;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.respbeans.ContactIVBean;
import com.welravo.instavoice.respbeans.EnquirePhonesResponse;
import com.welravo.instavoice.respbeans.UpdateContactRespBean;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.ContactTableHelper;
import com.welravo.instavoice.utility.JsonUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContactSyncManager extends NetworkModel {

    /**
     * Matches profile rows whose CONTACT_ID owns a contact row with the given CONTACT_DATA_VALUE.
     * It takes exactly one argument.
     */
    public static final String contactIdByDataValueQuery = "CONTACT_ID in (select CONTACT_ID from "
            + TableName.ContactTable + " where CONTACT_DATA_VALUE=?)";
    private String[] whereArgs;
    HashMap<Long, ProfileBean> profilesById;
    private ArrayList<BaseBean> beans = null;
    int syncState;
    private HashMap<String, String> contactIdByNumber = new HashMap<>();
    private ProfileBean currentProfile;
    private ArrayList<Integer> contactIds = null;
    private ContentValues nameValues;
    private ContentValues contactValues;
    private ContentValues profileValues;

    private int insertTrackData2(TrackContactBean trackcontact) {
        int ivUserId = -1;
        long currentTime = System.currentTimeMillis();
        FileLogger mLogger = WelravoApp.getAppHelper();
        Engine engine = Engine.getInstance();

        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("insertTrackData() : current time is : " + currentTime);
        // The timestamp is set before the lookup, so both the insert and the update paths store
        // it.
        trackcontact.setLastTrackTime(currentTime);
        trackcontact.setIvuserid(engine.getFrontEnd().getIvUserId());
        TrackContactBean mbo = (TrackContactBean) engine.getNetworkState().getTrackContactForUser(engine.getFrontEnd().getIvUserId(), trackcontact.getContactId());
        if (mbo == null) {
            if (Engine.debugLog)
                mLogger.logDebug("insertTrackData() : track bean is null.inserting new row");
            // A new row starts at count 1, and an existing row gets its stored count plus one.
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
                // Only this path assigns ivUserId. The insert path returns -1.
                ivUserId = engine.getNetworkState().updateTrackDataForUser(engine.getFrontEnd().getIvUserId(), trackcontact.getContactId(), trackcontact);
            } catch (Exception ex) {
                ex.printStackTrace();
                if (Engine.debugLog)
                    mLogger.logError("insertTrackData() : exception caught" + ex);
                // On failure the in-memory beans are left untouched and -1 is returned.
                return ivUserId;
            }
        }
        long t1 = System.currentTimeMillis();
        // beans is shared, so the counts are copied under the lock. Every element is cast to
        // ProfileBean, and every profile with this contact id is updated, not only the first.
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
        if (ContactBlockHelper.isBlocked(cb.receiverId)) {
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

    private void handleResponse(int requestCode, NetworkResponse response) {

        switch (requestCode) {
            case 7:
                // For request codes 7 and 13, only status 100 with an "ok" body counts as success.
                // Every other result passes its payload to handleResultCode. Other codes are
                // ignored.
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
                    uievent.payload = response.payload;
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
                    uievent.payload = response.payload;
                    handleResultCode(13, uievent);
                }
                break;
        }

    }

    private void fillProfileContactById2(Cursor dbCursor) {

        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logDebug("fillProfileContactById() :  entry " + dbCursor);
            if (dbCursor != null)
                WelravoApp.getAppHelper().logInfo("fillProfileContactById() :  db cursor count : " + dbCursor.getCount());
        }

        if (null == dbCursor) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError("fillProfileContactById() : db cursor null");
            return;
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
                // Id, type, name and picture paths come from the first row. Every row, including
                // the first, adds one ProfileContactInfo.
                pbean = new ProfileBean(dbCursor.getInt(CONTACT_ID));
                pbean.contactType = dbCursor.getString(CONTACT_TYPE);
                pbean.dispName = dbCursor.getString(DISPLAY_NAME);
                pbean.setPicLoaclPath(dbCursor.getString(PIC_LOCAL_PATH));
                pbean.setPicRemotePath(dbCursor.getString(PIC_REMOTE_PATH));
                ArrayList<ProfileContactInfo> contactInfo = new ArrayList<ProfileContactInfo>();
                do {
                    // Only the first row with IS_IV set supplies the IV user id. Later rows cannot
                    // overwrite it once it is non-zero.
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
                    pbean.setContactInfo(contactInfo);
                } while (dbCursor.moveToNext());
            }
        } catch (Exception e) {
            WelravoApp.getAppHelper().logMessage(("fillProfileContactById() : db exception: " + e));
            e.printStackTrace();
        }
        // The cursor is closed here, before the device lookup, whether or not the read succeeded.
        if (dbCursor != null && !dbCursor.isClosed())
            dbCursor.close();
        // The device-contacts lookup runs only for profiles with a negative contact id. Positive
        // ids already get every entry marked pending in the loop above.
        if (pbean != null && pbean.getContactId() < 0) {
            try {
                String where = "";
                List<String> items = new ArrayList<String>();
                List<String> selectionArgs = new ArrayList<String>();
                String code = Engine.getInstance().getFrontEnd().getCountryCode();
                if (pbean != null && pbean.contactInfo != null) {
                    for (int i = 0; i < pbean.contactInfo.size(); i++) {
                            String id = pbean.contactInfo.get(i).contactId;

                            // The number is normalised before matching device contacts. With
                            // country code "91", "+919876543210" becomes "9876543210". replace
                            // removes every '+', and replaceFirst drops only a leading code.
                            if (id.startsWith("+")){
                                id = id.replace("+", "");
                            }

                            if (id.startsWith(code)) {
                                id = id.replaceFirst(code, "");
                            }
                            items.add(id);
                            // Each entry matches as a substring, so a local number also matches
                            // device entries stored with a prefix or in full international form.
                            selectionArgs.add("%" + id + "%");
                            where += ContactsContract.CommonDataKinds.Phone.NUMBER + " like ? or ";

                    }

                    // Entries are joined as "x like ? or ". The trailing "or" is cut and the rest
                    // is wrapped in parentheses, so it binds as a single condition after "and".
                    if (where.length() > 0 && where.lastIndexOf("or") > 0) {
                        where = where.substring(0, where.lastIndexOf("or"));
                        where = "(" + where + ")";
                    }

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

                            // Only the last DATA1 value read is kept, and it is used for logging.
                            existContactIds = deviceContactCursor.getString(deviceContactCursor.getColumnIndex(ContactsContract.Data.DATA1));
                            // Mark the first profile number found in the device contacts as pending
                            for (int i =0;i<items.size();i++){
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
        // An empty cursor leaves pbean null, which clears currentProfile. A null cursor returns
        // early and leaves it unchanged.
        currentProfile = pbean;
    }

    private void setUserType2(ContactBean cbean, ProfileBean pbean) {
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
                    // The first entry with an IV user id ends the loop. tel, e, FB and Twitter
                    // flags from later entries are then not collected.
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
        // The precedence is iv, then tel, then e. When none applies, the profile's type and IV
        // fields stay as they were.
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
        // FB and TW flags are only ever set here, never cleared.
        if (isFb) pbean.setFB(1);
        if (isTw) pbean.setTW(1);
    }
    private void fillContactInfo(ProfileBean pBean) {
        if (null == pBean) {
            return;
        }
        long contactId = pBean.getContactId();
        Engine engine = Engine.getInstance();
        ArrayList<ContactBean> allContactsList = engine.getUserPrefs().getContactsByContactId(contactId);
        // An empty or missing list leaves the profile's existing contact info untouched.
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
                            // An entry is skipped when an earlier info already holds its data
                            // value, compared case-insensitively.
                            if (!TextUtils.isEmpty(contactID) && contactID.equalsIgnoreCase(cbean.getContactDataValue())) {
                                isContactHasContactID = true;
                                break;
                            }
                        }
                    }
                    if (!isContactHasContactID) {
                        ProfileContactInfo pInfo = new ProfileContactInfo();
                        // For tel entries the normalized number is stored, and other entries keep
                        // the raw data value.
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

    private void updateDBWithIVUser2(ArrayList<ContactIVBean> iv_contacts, String pending_contacts) {
        Engine engine = Engine.getInstance();
        try {
            if (!TextUtils.isEmpty(pending_contacts)) {
                List<String> pendingIds = new ArrayList<String>();
                // pending_contacts is one comma-separated string. Quotes are stripped, entries are
                // trimmed and blank entries are dropped, so ",a, ,b" yields ids a and b.
                for (String id : JsonUtil.stripQuotes(pending_contacts).split(",")) {
                    String trimmed = id.trim();
                    if (trimmed.length() > 0)
                        pendingIds.add(trimmed);
                }
                // nameValues is a shared field, so it is cleared first to drop values left over
                // from earlier use.
                nameValues.clear();
                nameValues.put("SERVER_SYNC", true);
                // Ids are bound in groups of at most 500 to stay under SQLite's limit on bound
                // parameters per statement. For example, 1200 ids run as three updates of 500, 500
                // and 200 placeholders.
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
            if (iv_contacts == null) return;
            // The SERVER_SYNC updates above run before this transaction begins, so they are not
            // part of it.
            engine.getDatabase().sqlDb.beginTransaction();
            //Process received ivcontacts
            Iterator<ContactIVBean> itrCn = iv_contacts.iterator();
            while (itrCn.hasNext()) {
                ContactIVBean node = itrCn.next();
                long ivUserId = 0;
                profileValues.clear();
                contactValues.clear();
                String pending_id = node.getContact_id();
                ivUserId = node.getIv_user_id();
                String remotePicUri = node.getPic_uri();
                if (Engine.debugLog)
                    engine.getLogger().logDebug("updateDBWithIVUser : remotePicUri :: " + remotePicUri);
                if (!TextUtils.isEmpty(remotePicUri) && !ContactTableHelper.isDefaultProfilePic(remotePicUri)) {
                    String cacheFileName = AppUtils.toIvKey(remotePicUri);

                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logDebug("updateDBWithIVUser(): file name " + cacheFileName + " uri " + remotePicUri);

                    contactValues.put("PIC_REMOTE_PATH", remotePicUri);
                    contactValues.put("PIC_LOCAL_PATH", cacheFileName);

                    profileValues.put("PIC_REMOTE_PATH", remotePicUri);
                    profileValues.put("PIC_LOCAL_PATH", cacheFileName);
                    // A new remote picture makes any earlier cropped copy stale, so the crop path
                    // is emptied.
                    profileValues.put("CROP_PIC_LOCAL_PATH", "");
                    if (Engine.debugLog)
                        engine.getLogger().logDebug("updateDBWithIVUser : adding remotePicUri :: " + remotePicUri + " :: ivUserId " + ivUserId);
                    // Keyed by the cache file name, not by number, and the value is the remote
                    // picture URI.
                    contactIdByNumber.put(cacheFileName, remotePicUri);
                }
                int rowsUpdated = 0;
                if (ivUserId > 0) {
                    profileValues.put("IS_IV", 1);
                    profileValues.put("IV_USER_ID", ivUserId);
                    profileValues.put("REMOTE_NAME", node.getDisplay_name());
                }
                // IV_USER_ID is written even when it is 0, so a contact that is no longer IV gets
                // its user id reset.
                contactValues.put("IV_USER_ID", ivUserId);
                // whereArgs is a shared field. Only index 0 is set here, so it must hold at least
                // one slot before this method runs.
                whereArgs[0] = pending_id;
                rowsUpdated = engine.getDatabase().updateRows(TableName.ContactTable,
                        contactValues, "CONTACT_DATA_VALUE=?",
                        whereArgs);
                //Reset base contact
                contactValues.clear();
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logDebug("updateDBWithIVUser:: contactData " + pending_id + " ivUserId " + ivUserId + " updated rowCount " + rowsUpdated);
                // Profile rows are touched only when some contact row carries this data value. The
                // subquery reuses the same single whereArgs entry.
                if (rowsUpdated != 0) {
                    rowsUpdated = engine.getDatabase().updateRows(TableName.ProfileTable, profileValues,
                            contactIdByDataValueQuery, whereArgs);
                    profileValues.clear();
                    // Runs for every matched node, including ivUserId 0.
                    ContactTableHelper.addToPreferenceSet(ivUserId + "");
                }
            }

        } finally {
            // This runs even when an exception leaves the loop, so rows updated before the
            // exception are committed.
            engine.getDatabase().sqlDb.setTransactionSuccessful();
            engine.getDatabase().sqlDb.endTransaction();
        }
    }

}
