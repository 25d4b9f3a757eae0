package com.welravo.instavoice.contacts;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.reqbean.FetchMsg;
import com.welravo.instavoice.reqbean.FromLocationReq;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.reqbean.SendVoice;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.respbeans.SendMessageResponse;
import com.welravo.instavoice.utility.AppUtils;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the open conversation's state, the queue of unsent messages and the profile built for the
 * current chat. Only the private constructor creates it; the static instance field holds the
 * shared copy.
 */
public class MessageHandler extends NetworkModel {

    private static MessageHandler instance = null;
    private static ObjectMapper mapper2 = new ObjectMapper();
    private ProfileBean profile;
    private ConversationBean conversation = null;
    private ArrayList<BaseBean> baseBeans = null;
    private ArrayList<BaseBean> baseBeans2 = null;
    private ConversationBean altConversation = null;
    public int uiEventType = -1;
    private boolean isFetchingMore = false;
    private boolean busy = false;
    private GroupInfoBean groupInfo = null;
    /**
     * LinkedHashMap keeps insertion order, so iterating the pending queue visits messages in the
     * order they were added.
     */
    private LinkedHashMap<String, MessageBean> pendingMessages = new LinkedHashMap<String, MessageBean>();
    private int fetchedCount = 0;
    private int msgListCount = 0;
    private int chunkSize = 500;
    private ArrayList<MsgsRes> fetchedMessages = null;
    private ArrayList<BaseBean> baseBeanBuffer = null;
    private String orderByDateAsc = " order by MESSAGE_DT ASC ";

    private String notesWhere = "FROM_IV_ID =? AND RECEIVER_ID =? AND MESSAGE_ID !=0 AND MSG_TYPE IN (\"notes\")";

    String fbFriendWhere = "FRIEND_FB_USERIDS =?  AND MESSAGE_ID != 0  AND MSG_TYPE = \"fb\"";

    String fbReceiverWhere = "RECEIVER_ID =?  AND MESSAGE_ID != 0  AND MSG_TYPE IN ( \"fb\", \"iv\")";

    String groupByClause = " GROUP BY MESSAGE_ID";
    String facebookChatQuery = "select * from MessageTable WHERE " + fbFriendWhere + groupByClause;

    String fbReceiverQuery = "select * from MessageTable WHERE " + fbReceiverWhere + groupByClause;
    String[] fbFriendArgs = new String[1];

    private String orderByMessageIdAsc = " order by MESSAGE_ID ASC ";
    private String[] guidArgs = new String[2];

    private String sentVoiceWhere = "LOGGEDIN_USER_ID =? AND FROM_IV_ID =? AND MESSAGE_ID != 0  AND MSG_TYPE IN (\"vb\") AND MSG_FLOW IN (\"s\")";

    private String sentVoiceQuery = "SELECT * from MessageTable WHERE " + sentVoiceWhere + orderByMessageIdAsc;

    private String pendingVoiceWhere = "LOGGEDIN_USER_ID =? AND FROM_IV_ID = ? AND MESSAGE_ID = 0  AND MSG_TYPE IN (\"vb\")";

    private String pendingVoiceQuery = "SELECT * from MessageTable WHERE " + pendingVoiceWhere
            + orderByDateAsc;

    String[] pendingVoiceArgs = new String[2];

    String receiverFlowWhere = "RECEIVER_ID =? AND MSG_FLOW =? ";
    String orderByClause = " ORDER by _id DESC ";
    String messageQuery = "select * from MessageTable where " + receiverFlowWhere + orderByClause;

    private ContentValues isIvValues = new ContentValues();
    private ContentValues contactValues = new ContentValues();
    private String[] contactArgs = new String[1];

    private String contactDataWhere = "CONTACT_DATA_VALUE=?";

    private MessageHandler() {
        modelName = "ConversationModel";
        // The mapper is static but this runs on each construction. Ignoring unknown properties
        // lets responses carry fields the beans lack without failing deserialization.
        mapper2.configure(
                DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                false);
        initialize(WelravoApp.getAppContext());
    }

    /**
     * Handles a failed send for one guid. Codes 70, 71, 69, 84 and 10 delete the message locally.
     * Any other code keeps it and sets its state to 3. Returns -10010 for 70, -10011 for 71 and
     * -10000 otherwise.
     */
    private int handleSendMessageError(int error_code, String guid) {

        int errorRetCd = -10000;
        if (Engine.debugLog)
            WelravoApp.getLogger().debug("handleSendMessageErrorCase  :: error_code " + error_code + " :: guid " + guid);

        // Removed before anything else, so the resend at the end does not pick this guid from the
        // in-memory queue.
        removeFromPendingMsgQueue2(guid);

        if (error_code == 70
                || error_code == 71
                || error_code == 69
                || error_code == 84
                || error_code == 10) {
            Engine.getInstance().getAppState().deleteMessageByGuid(guid);
            // Only code 71 also posts event 155 with result code 100, after the message is
            // deleted.
            if (error_code == 71) {
                ChatResult result = new ChatResult();
                result.resultCode = 100;
                Engine.getInstance().sendNotificationToUi2(155, result);
            }
        } else {
            Engine.getInstance().getAppState().updateMessageState(guid, 3, true);
        }

        if (error_code == 70)
            errorRetCd = -10010;
        else if (error_code == 71)
            errorRetCd = -10011;

        // Resending happens only with a network. The queue is refilled only when empty, so queued
        // entries are not added twice. Size is checked again because the refill may add nothing.
        if(AppUtils.isNetworkAvailable2(WelravoApp.getAppContext())) {
            if (pendingMessages.size() == 0)
                addPendingMsgToQueue2();

            if (pendingMessages.size() != 0)
                sendAllUnSentMessages2();
        }

        return errorRetCd;
    }

    /**
     * Any failure, including null input, bad JSON or a missing "limit" key, yields 0. Callers
     * cannot tell that from a real limit of 0.
     */
    public static int getLimitFromJson(String jsonString) {
        int result = 0;

        try {
            JSONObject rootObj = new JSONObject(jsonString);
            result = rootObj.getInt("limit");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * With no stored max message id (0), asks for activities from id 0 and caps rows at
     * FETCH_MAX_ROWS. Otherwise it skips activities and resumes after the last fetched activity
     * id. A null event sends a null skip id.
     */
    public static FetchMsg buildFetchMsg(UiEvent event) {
        FetchMsg fetchMsg = new FetchMsg();
        fetchMsg.populateCommonFields(5);

        Engine engine = Engine.getInstance();
        fetchMsg.setUser_secure_key(engine.getFrontEnd().getUserSecureKey());
        long appStateMaxMsgId = engine.getFrontEnd().getMaxMsgId();
        fetchMsg.setFetch_after_msgs_id(appStateMaxMsgId);

        if (event != null)
            fetchMsg.setSkip_msg_id(event.skipMsgId);
        else
            fetchMsg.setSkip_msg_id(null);

        if (appStateMaxMsgId == 0) {
            fetchMsg.setFetch_after_msg_activity_id(0L);
            fetchMsg.setFetch_msg_activities(true);
            fetchMsg.setFetch_max_rows(AppConfig.FETCH_MAX_ROWS);
        } else {
            fetchMsg.setFetch_msg_activities(false);
            long lastFetcheActivityId = engine.getFrontEnd().getLastFetchedActivityId();
            fetchMsg.setFetch_after_msg_activity_id(lastFetcheActivityId);
        }
        return fetchMsg;
    }

    /**
     * Both arguments must be non-null: currentPendingMsg is read directly and event.filePath is
     * overwritten with the message's local path. The request also asks for messages and activities
     * after the stored max ids, so the send response doubles as a fetch.
     */
    private RequestBean buildSendRequest(UiEvent event, MessageBean currentPendingMsg) {
        SendVoice sendVoice = new SendVoice();
        AppConfig appConfig = Engine.getInstance().getFrontEnd();
        FromLocationReq fromLocationReq = new FromLocationReq();
        // Location fields are copied only when a location name exists. Otherwise an empty
        // FromLocationReq is still attached.
        if (currentPendingMsg != null
                && currentPendingMsg.getLocationName() != null) {

            fromLocationReq.setLatitude(currentPendingMsg.getLatitude());
            fromLocationReq.setLongitude(currentPendingMsg.getLongitude());
            fromLocationReq.setLocale(currentPendingMsg.getLocaleStr());
            fromLocationReq.setLocation_nm(currentPendingMsg.getLocationName());
        }

        sendVoice.setType(currentPendingMsg.getMessageType());
        sendVoice.setMsg_type(currentPendingMsg.getMessageContentType());
        sendVoice.setGuid(currentPendingMsg.getMessageGuid());
        sendVoice.populateCommonFields(3);
        sendVoice.setUser_secure_key(appConfig.getUserSecureKey());
        sendVoice.setMsg_format(currentPendingMsg.getMediaFormat());

        ArrayList<ContactIdList> contactIdLIsts = AppUtils.getContactIdList(
                currentPendingMsg, false);

        if (currentPendingMsg.getFriendFBUserId() != null) {
            sendVoice.setFriend_fb_user_ids(currentPendingMsg.getFriendFBUserId());
        }

        sendVoice.setContact_ids(contactIdLIsts);

        sendVoice.setFetch_msgs(true);

        long messageMaxId = appConfig.getMaxMsgId();
        sendVoice.setFetch_after_msgs_id(messageMaxId);

        sendVoice.setFrom_location(fromLocationReq);
        sendVoice.setSub_ser_id(0);
        sendVoice.setDef_ser_id(0);
        sendVoice.setFetch_msg_activities(true);
        sendVoice.setFetch_after_msg_activity_id(Engine.getInstance().getFrontEnd().getLastFetchedActivityId());

        sendVoice.setContact_id(appConfig.getLoginId());
        event.filePath = currentPendingMsg.getMessageLocalPath();
        // Duration is read from the path set on the line above, so these two lines must stay in
        // this order.
        sendVoice.duration = getDuration2(event.filePath);
        return sendVoice;
    }

    private void notifySendResult(int result, int eventid,
                                  SendMessageResponse sendMessageResponse) {
        // The chat list is refreshed before the result is posted, so the UI sees the updated list
        // when notified.
        refreshChatMessagesForUi(uiEventType);
        {
            ChatResult chatResult = new ChatResult();
            chatResult.resultCode = result;
            chatResult.response = sendMessageResponse;
            Engine.getInstance().sendNotificationToUi2(eventid, chatResult);
        }
    }

    /**
     * Builds the chat profile from the cursor and always closes it. Falls back to the current
     * conversation's profile when the cursor gives nothing. For profiles without a positive
     * contact id, it then flags infos already found in the device address book. The result goes to
     * profile and may be null.
     */
    private void fillProfileContactById3(Cursor c) {

        if (Engine.debugLog)
            WelravoApp.getLogger().debug("fillProfileContactById() : Inside : ");
        ProfileBean profileBeanForConversationCall = null;
        Set<String> existFormatedNumber = new HashSet<String>();
        if (c != null && c.getCount() > 0) {
            if (Engine.debugLog)
                WelravoApp.getLogger().debug("fillProfileContactById() : count > 0 ");
            try {
                int type_column = c.getColumnIndex("CONTACT_DATA_TYPE");
                int data_column = c.getColumnIndex("CONTACT_DATA_VALUE");
                int data_subtype = c.getColumnIndex("CONTACT_DATASUBTYPE");
                int contact_id_column = c.getColumnIndex("CONTACT_ID");
                int iv_user_id_column = c.getColumnIndex("IV_USER_ID");
                int iv_flag_column = c.getColumnIndex("IS_IV");
                int contact_type_column = c
                        .getColumnIndex("CONTACT_TYPE");
                int display_name_column = c.getColumnIndex("DISPLAY_NAME");
                int local_name_column = c.getColumnIndex("LOCAL_NAME");
                int remote_name_column = c.getColumnIndex("REMOTE_NAME");
                int local_pic_path_column = c.getColumnIndex("_PIC_LOCAL_PATH");
                int remote_pic_path_column = c.getColumnIndex("_PIC_REMOTE_PATH");

                // The first row alone supplies id, type, name and picture paths. The do-while also
                // turns that row into a contact info.
                if (c.moveToNext()) {
                    int c_id = c.getInt(contact_id_column);

                    profileBeanForConversationCall = new ProfileBean(c_id);

                    profileBeanForConversationCall.contactType = c
                            .getString(contact_type_column);
                    profileBeanForConversationCall.dispName = c
                            .getString(display_name_column);
                    profileBeanForConversationCall.setPicLoaclPath(c.getString(local_pic_path_column));
                    profileBeanForConversationCall.setPicRemotePath(c.getString(remote_pic_path_column));

                    profileBeanForConversationCall
                            .setDisplayFormattedNumber(c.getString(c.getColumnIndex("FORMATTED_NUMBER")));
                    ArrayList<ProfileContactInfo> listToDisplay = new ArrayList<ProfileContactInfo>();
                    do {
                        String displayFormattedNumber = c.getString(c.getColumnIndex("FORMATTED_NUMBER"));

                        // Rows repeating a FORMATTED_NUMBER are skipped, so each number yields one
                        // info. A null number is kept once too, since HashSet accepts null.
                        if (!existFormatedNumber.contains(displayFormattedNumber)) {
                            existFormatedNumber.add(displayFormattedNumber);
                            // The IV user id comes from the first IS_IV=1 row seen while the id is
                            // still 0. Later flagged rows do not replace it.
                            if (profileBeanForConversationCall.getIvUserId() == 0
                                    && c.getInt(iv_flag_column) == 1) {
                                profileBeanForConversationCall.setIV(1);
                                profileBeanForConversationCall
                                        .setIvUserId(c
                                                .getInt(iv_user_id_column));
                            }

                            String dataValue = c.getString(data_column);


                            ProfileContactInfo pCInfo = new ProfileContactInfo();
                            pCInfo.setContactId(AppUtils
                                    .trimString(dataValue));
                            pCInfo.setSubType(c.getString(data_subtype));
                            pCInfo.setIvUserId(c
                                    .getInt(iv_user_id_column));
                            pCInfo.setType(c.getString(type_column));

                            pCInfo.formattedNumber = displayFormattedNumber;

                            // A positive contact id marks every info pending here. The
                            // address-book pass below runs only for ids <= 0.
                            if (profileBeanForConversationCall.getContactId() > 0)
                                pCInfo.pending = true;

                            listToDisplay.add(pCInfo);
                            profileBeanForConversationCall
                                    .setContactInfo(listToDisplay);
                        }
                    } while (c.moveToNext());
                }

            } catch (Exception e) {
                if (Engine.debugLog)
                    WelravoApp.getLogger().error(
                            "fillProfileContactById() :profileBeanForConversationCall:: "
                                    + profileBeanForConversationCall
                                    + " , db exception: " + e);
                // Any read error discards the partly filled bean, which sends control to the
                // fallback below.
                profileBeanForConversationCall = null;
            } finally {
                if (c != null && !c.isClosed())
                    c.close();
            }
        }


        // view profile section does not contain profile info.So we need to set
        // data from current profilebean
        if (profileBeanForConversationCall == null) {
            if (Engine.debugLog)
                WelravoApp
                        .getLogger()
                        .info("fillProfileContactById() :view profile info not found in db.so try from to find from current chat profileBean");
            // get conversation bean profile and set the data to
            // viewProfileProfileBean
            profileBeanForConversationCall = new ProfileBean();
            // Reached when the cursor was null, empty or failed. conversation and its profileBean
            // must be non-null here.
            ProfileBean currentChatProfileBean = conversation.profileBean;

            profileBeanForConversationCall.contactId = currentChatProfileBean.contactId;

            profileBeanForConversationCall.contactType = AppUtils
                    .trimString(currentChatProfileBean.contactType);
            profileBeanForConversationCall.dispName = AppUtils
                    .trimString(currentChatProfileBean.dispName);
            profileBeanForConversationCall
                    .setDisplayFormattedNumber(currentChatProfileBean
                            .getDisplayFormattedNumber());
            profileBeanForConversationCall.nameSuffix = currentChatProfileBean.nameSuffix;
            profileBeanForConversationCall
                    .setPicLoaclPath(currentChatProfileBean.getPicLoaclPath());
            profileBeanForConversationCall
                    .setPicRemotePath(currentChatProfileBean.getPicRemotePath());

            // create dummy contactinfo
            ArrayList<ProfileContactInfo> dummyContacts = new ArrayList<ProfileContactInfo>();
            ProfileContactInfo dummyContact = new ProfileContactInfo();
            // nameSuffix is preferred as the info's contact id. dispName is used only if it is a
            // valid phone number; otherwise the info has no contact id. If both are empty, profile
            // ends up null.
            if (!TextUtils.isEmpty(currentChatProfileBean.nameSuffix)) {
                dummyContact
                        .setContactId(AppUtils
                                .trimString(currentChatProfileBean.nameSuffix));
                dummyContact
                        .setFormattedNumber(currentChatProfileBean
                                .getDisplayFormattedNumber());
                dummyContact
                        .setSubType(AppUtils
                                .trimString(currentChatProfileBean.contactType));
                dummyContact.setType(AppUtils
                        .trimString(currentChatProfileBean.contactType));
                dummyContact
                        .setIvUserId(currentChatProfileBean.ivFlag);
                dummyContacts.add(dummyContact);
                profileBeanForConversationCall.setContactInfo(dummyContacts);
            } else if (!TextUtils.isEmpty(currentChatProfileBean.dispName)) {
                if (AppUtils.isValidPhoneNumber(currentChatProfileBean.dispName))
                    dummyContact
                            .setContactId(AppUtils
                                    .trimString(currentChatProfileBean.dispName));

                dummyContact
                        .setSubType(AppUtils
                                .trimString(currentChatProfileBean.contactType));
                dummyContact.setType(AppUtils
                        .trimString(currentChatProfileBean.contactType));
                dummyContact
                        .setIvUserId(currentChatProfileBean.ivFlag);
                dummyContacts.add(dummyContact);
                profileBeanForConversationCall.setContactInfo(dummyContacts);
            } else {
                if (Engine.debugLog)
                    WelravoApp
                            .getLogger()
                            .info("fillProfileContactById() :currentChatProfileBean.formattedNumber is null,profileBeanForConversationCall set to null");
                profileBeanForConversationCall = null;
            }
        }

        // mark contact infos that already exist in the device address book
        if (profileBeanForConversationCall != null
                && profileBeanForConversationCall.getContactId() <= 0) {
            Cursor c1 = null;
            try {
                String where = "";
                List<String> existContactIds = new ArrayList<String>();
                List<String> whereArgs = new ArrayList<String>();
                String regex = Engine.getInstance().getFrontEnd().getCountryCode();
                // create where on the basis of contactIdToDisplay
                if (profileBeanForConversationCall != null
                        && profileBeanForConversationCall.contactInfo != null) {
                    for (ProfileContactInfo contactInfo : profileBeanForConversationCall.contactInfo) {
                        String contactId = contactInfo.contactId;
                        // replace drops every '+', not just the leading one. Then the country code
                        // is removed once from the front. replaceFirst treats that code as a
                        // regex. Example: "+919876543210" with code "91" becomes "9876543210" and
                        // is searched as "%9876543210%".
                        if (contactId.startsWith("+")) {
                            contactId = contactId.replace("+", "");
                        }
                        if (contactId.startsWith(regex)) {
                            contactId = contactId.replaceFirst(regex, "");
                        }
                        // existContactIds and contactInfo are filled in the same loop, so index i
                        // refers to the same entry in both lists.
                        existContactIds.add(contactId);
                        where += Data.DATA1 + " like ?"
                                + " or ";
                        whereArgs.add("%" + contactId + "%");
                    }

                    where = "(" + Data.MIMETYPE + "="
                            + "'" + Phone.CONTENT_ITEM_TYPE + "'" + " or "
                            + Data.MIMETYPE + "=" + "'" + Email.CONTENT_ITEM_TYPE
                            + "'" + ") and " + ((where.length() > 0
                            && where.lastIndexOf("or") > 0) ? "("
                            + where.substring(0, where.lastIndexOf("or")) + ")"
                            : where);

                    if (Engine.debugLog)
                        WelravoApp.getLogger()
                                .info("fillProfileContactById() : where:: : " + where);
                    ContentResolver cr = WelravoApp.getAppContext()
                            .getContentResolver();
                    c1 = cr.query(Data.CONTENT_URI, new String[]{Phone.NUMBER},
                            where, whereArgs.toArray(new String[0]), null);
                    while (c1.moveToNext()) {
                        // Phone.NUMBER and Data.DATA1 name the same column, so the projected
                        // column is found under DATA1.
                        String dbNumber = c1.getString(c1
                                .getColumnIndex(Data.DATA1));
                        for (int i = 0; i < existContactIds.size(); i++) {
                            String existNumber = existContactIds.get(i);
                            // Each address-book number marks at most one info: the first stripped
                            // id it contains. The size check keeps i within contactInfo.
                            if (dbNumber.contains(existNumber)
                                    && profileBeanForConversationCall.contactInfo.size() > i) {
                                ProfileContactInfo contactInfo = profileBeanForConversationCall.contactInfo
                                        .get(i);
                                if (Engine.debugLog)
                                    WelravoApp.getLogger()
                                            .info("fillProfileContactById() : existContactIds:: : "
                                                    + dbNumber);
                                contactInfo.pending = true;
                                break;
                            }// if
                        }// for

                    }// while
                }

            } catch (Exception e) {
                if (Engine.debugLog)
                    WelravoApp
                            .getLogger()
                            .debug("fillProfileContactById():profileBeanForConversationCall:: "
                                    + profileBeanForConversationCall
                                    + " Exception:: : " + e);
            } finally {
                if (c1 != null && !c1.isClosed())
                    c1.close();
            }

        }
        // Replaces the stored profile on every call, with null when nothing could be built.
        profile = profileBeanForConversationCall;
    }
}
