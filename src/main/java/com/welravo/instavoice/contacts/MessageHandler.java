/*
 * Coordinates one chat screen's message traffic between the UI, the Engine event queue, the
 * network layer and the local SQLite message table. Public calls wrap beans in UiEvents and post
 * them to the Engine. dispatchRequest later runs those events, builds request beans through
 * getRequestBean and passes them to sendRequest. Outgoing messages are first stored by saveNewMsg
 * with server id 0, then copied into pendingMessages and sent one at a time; the reply handled by
 * processMessageResponse starts the next send. Fetch replies collect in fetchedMessages and
 * saveMessageLocally inserts them in chunks, posting event 90 for each remaining chunk. The open
 * conversation, uiEventType and the cached bean lists are shared state that most of these paths
 * read or replace.
 */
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
import com.welravo.instavoice.beans.NotificationDisplayBean;
import com.welravo.instavoice.database.DatabaseManager;
import com.welravo.instavoice.database.TableName;
import com.welravo.instavoice.mqtt.NotificationHandler;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.reqbean.ReadMsgs;
import com.welravo.instavoice.respbeans.ReadMsgsResponse;
import com.welravo.instavoice.utility.MessageIdStore;
import com.welravo.instavoice.utility.MessageUtils;
import com.welravo.instavoice.utility.PushHandler;
import com.welravo.instavoice.utility.TickerTextBuilder;
import android.database.sqlite.SQLiteStatement;
import com.welravo.instavoice.respbeans.FromLocationResp;
import com.welravo.instavoice.utility.GroupEventTextFormatter;
import com.welravo.instavoice.beans.TransBean;
import com.welravo.instavoice.reqbean.DeleteMsg;
import com.welravo.instavoice.reqbean.FavouriteReqBean;
import com.welravo.instavoice.reqbean.FetchIvUserVobolos;
import com.welravo.instavoice.reqbean.FetchMsgActivityReq;
import com.welravo.instavoice.reqbean.FollowUnfollow;
import com.welravo.instavoice.reqbean.ForwardMsg;
import com.welravo.instavoice.reqbean.PostOnWall;
import com.welravo.instavoice.reqbean.RateTransReqBean;
import com.welravo.instavoice.reqbean.SendEmail;
import com.welravo.instavoice.reqbean.SendImage;
import com.welravo.instavoice.reqbean.SendMsg;
import com.welravo.instavoice.reqbean.TranscribeMsgReqBean;
import com.welravo.instavoice.reqbean.UploadPic;
import com.welravo.instavoice.utility.ContactTableHelper;
import java.io.File;
import java.util.HashMap;
import android.content.Context;
import com.welravo.instavoice.reqbean.NotificatonResp;
import com.welravo.instavoice.respbeans.BlogListResp;
import com.welravo.instavoice.respbeans.DeleteMsgResponse;
import com.welravo.instavoice.respbeans.MsgActivtiesList;
import com.welravo.instavoice.utility.AudioFileUtils;
import java.util.Iterator;
import java.util.Map;
import com.welravo.instavoice.network.EngineEvents;
import com.welravo.instavoice.respbeans.FetchMsgsResponse;
import java.util.Calendar;
import java.util.Date;
import com.welravo.instavoice.mqtt.MqttMessageQueue;
import com.welravo.instavoice.respbeans.TranscribeMsgRespBean;
import java.io.IOException;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;

/**
 * Holds the open conversation's state, the queue of unsent messages and the profile built for the
 * current chat. Only the private constructor creates it; the static instance field holds the
 * shared copy.
 *
 * Handles server replies for sent messages, builds message notifications and applies read and
 * contact updates to local storage.
 *
 * Writes messages fetched from the server into the local messages table in chunks. The position in
 * fetchedMessages is kept across calls, so one large fetch is saved over several calls.
 *
 * Handles UI events, incoming message lists, the pending message queue and the chat lists
 * read from the message store.
 *
 * Handles chat messaging for one conversation. Outgoing actions are wrapped in UiEvents and queued
 * on the Engine, new outgoing messages are written to the local message table, and fetch-message
 * responses are merged into local state.
 */
public class MessageHandler extends NetworkModel {

    /**
     * Created lazily by getInstance and cleared by releaseInstance; every caller of getInstance
     * shares this one object, including its pending queue and the fetched-message cursor.
     */
    private static MessageHandler instance = null;
    /**
     * Static, so one mapper serves every instance; the constructor disables
     * FAIL_ON_UNKNOWN_PROPERTIES on it, and dispatchRequest uses it to parse the JSON of events
     * 148 and 167 even when the server adds fields.
     */
    private static ObjectMapper responseMapper = new ObjectMapper();
    /**
     * Written by fillProfileContactById, loadProfileByContactId, processContactCursor and
     * setCurrentProfile; getProfile and getSelectedProfile both return this same field, and it may
     * be null.
     */
    private ProfileBean profile;
    /**
     * The chat on screen. Events 39, 48, 49 and 87 and loadConversation replace it, and reset
     * clears it. isMessageForOpenConversation and processReceivedList compare incoming receiver
     * ids with its receiver id.
     */
    private ConversationBean conversation = null;
    /**
     * Filled by updateMessageList and emptied by loadConversation and clearAll; getMyVobolos hands
     * out a copy taken under the model lock.
     */
    private ArrayList<BaseBean> baseBeans = null;
    /**
     * Filled through replaceBeans by loadFacebookChat and loadMyMessages; getMessageItems copies
     * it under the lock, and event 87 reports 100 or -10005 from its size.
     */
    private ArrayList<BaseBean> messageItems = null;
    /**
     * Used instead of conversation as the save target of event 64 when uiEventType is 28.
     */
    private ConversationBean altConversation = null;
	// Variables
    public int uiEventType = -1;
    /**
     * Reset to false at the start of every processMessageResponse and by reloadState; while it is
     * true, event 64 stores a new message but does not start a send.
     */
    private boolean isFetchingMore = false;
    /**
     * While true, addPendingMsgToQueue returns at once without reading unsent messages from the
     * database.
     */
    private boolean busy = false;
    /**
     * Set by event 129 from the media helper and by addContacts; getGroupInfo returns it.
     */
    private GroupInfoBean groupInfo = null;
    /**
     * LinkedHashMap keeps insertion order, so iterating the pending queue visits messages in the
     * order they were added.
     *
	 * Keyed by message GUID. Insertion order decides which message sendAllUnSentMessages sends
	 * next.
     *
	 * LinkedHashMap keeps pending messages in the order they were inserted.
     */
    private LinkedHashMap<String, MessageBean> pendingMessages = new LinkedHashMap<String, MessageBean>();
    private int fetchedCount = 0;
    /**
     * Size of fetchedMessages after handleFetchMsgsResponse last appended to it.
     * saveMessageLocally stops once msgListIndex reaches it, then sets both to 0 and drops the
     * list.
     */
    private int msgListCount = 0;
    /**
     * Most rows one saveMessageLocally call inserts. With 1200 fetched messages the calls insert
     * 500, 500 and 200 rows; after each of the first two, msgListIndex (500, then 1000) is still
     * below 1200, so event 90 is posted for the next chunk.
     */
    private int chunkSize = 500;
    //List of fetched messages from server
    private ArrayList<MsgsRes> fetchedMessages = null;
    /**
     * Read only by event 38, where a non-empty buffer also yields result code 100 even when no
     * tiles exist.
     */
    private ArrayList<BaseBean> baseBeanBuffer = null;
    /**
     * Appended to the pending voice queries so unsent rows come back oldest first by MESSAGE_DT.
     */
    private String orderByDateAsc = " order by MESSAGE_DT ASC ";

    /**
     * Selection for notes rows from one sender to one receiver that already carry a server id; the
     * two placeholders take the sender id and then the receiver id.
     */
    private String notesWhere = "FROM_IV_ID =? AND RECEIVER_ID =? AND MESSAGE_ID !=0 AND MSG_TYPE IN (\"notes\")";

    /**
     * Matches fb rows for one Facebook friend id. MESSAGE_ID != 0 leaves out rows still waiting
     * for a server id, which saveNewMsg stores as 0.
     */
    String fbFriendWhere = "FRIEND_FB_USERIDS =?  AND MESSAGE_ID != 0  AND MSG_TYPE = \"fb\"";

    /**
     * Same filter keyed on the receiver id instead, and it accepts both fb and iv rows.
     */
    String fbReceiverWhere = "RECEIVER_ID =?  AND MESSAGE_ID != 0  AND MSG_TYPE IN ( \"fb\", \"iv\")";

    /**
     * Collapses rows that share a MESSAGE_ID, so a message stored twice appears once in the
     * Facebook lists.
     */
    String groupByClause = " GROUP BY MESSAGE_ID";
    /**
     * Run by loadFacebookChat only when the conversation's receiver id is empty or "0" and a
     * Facebook id is present.
     */
    String facebookChatQuery = "select * from MessageTable WHERE " + fbFriendWhere + groupByClause;

    /**
     * Run by loadFacebookChat when the conversation has a receiver id other than "0".
     */
    String fbReceiverQuery = "select * from MessageTable WHERE " + fbReceiverWhere + groupByClause;
    String[] fbFriendArgs = new String[1];

    /**
     * Orders the sent voice rows by server id, which keeps them in the order the server accepted
     * them.
     */
    private String orderByMessageIdAsc = " order by MESSAGE_ID ASC ";
    private String[] guidArgs = new String[2];

    /**
     * Sent vb rows of the logged-in user that already have a server id; loadMyMessages binds the
     * user's own id to both placeholders.
     */
    private String sentVoiceWhere = "LOGGEDIN_USER_ID =? AND FROM_IV_ID =? AND MESSAGE_ID != 0  AND MSG_TYPE IN (\"vb\") AND MSG_FLOW IN (\"s\")";

    /**
     * Same text as myvoboChatQuery, which is the copy loadMyMessages actually runs.
     */
    private String sentVoiceQuery = "SELECT * from MessageTable WHERE " + sentVoiceWhere + orderByMessageIdAsc;

    /**
     * The same user's vb rows whose MESSAGE_ID is still 0, that is, rows saveNewMsg stored but the
     * server has not yet acknowledged.
     */
    private String pendingVoiceWhere = "LOGGEDIN_USER_ID =? AND FROM_IV_ID = ? AND MESSAGE_ID = 0  AND MSG_TYPE IN (\"vb\")";

    /**
     * Same text as orderByPendingMessage; the date ordering makes the oldest unsent row come
     * first.
     */
    private String pendingVoiceQuery = "SELECT * from MessageTable WHERE " + pendingVoiceWhere
            + orderByDateAsc;

    String[] pendingVoiceArgs = new String[2];

    /**
     * Two placeholders, bound in order to a receiver id and a flow value such as r or s.
     */
    String receiverFlowWhere = "RECEIVER_ID =? AND MSG_FLOW =? ";
    /**
     * Descending _id puts the most recently inserted rows first, since _id grows with each insert.
     */
    String orderByClause = " ORDER by _id DESC ";
	/**
	 * This relies on the inherited receiverFlowWhere and orderByClause, which are set up before
	 * this initializer runs.
	 *
     * Built once per instance from receiverFlowWhere, with the newest rows first.
	 */
    String messageQuery = "select * from MessageTable where " + receiverFlowWhere + orderByClause;

    /**
     * Reused by markContactsAsIv for the profile-table update; it is cleared at the start of each
     * contact so values from an earlier number never carry over.
     */
    private ContentValues isIvValues = new ContentValues();
    /**
     * Reused by markContactsAsIv for the contact-table update; cleared per contact like
     * isIvValues.
     */
    private ContentValues contactValues = new ContentValues();
    /**
     * Single argument slot shared by both updates in markContactsAsIv, so the contact rows and the
     * profile rows are matched on the same phone number.
     */
    private String[] contactArgs = new String[1];

    /**
     * Exact match on the stored contact data value, bound through contactArgs.
     */
    private String contactDataWhere = "CONTACT_DATA_VALUE=?";

    /**
     * Private, so getInstance is the only way to obtain the handler. It names the model and calls
     * initialize with the application context; the static mapper is configured again each time a
     * new instance is built after releaseInstance.
     */
    private MessageHandler() {
        modelName = "ConversationModel";
        responseMapper.configure(
                DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                false);
        initialize(WelravoApp.getAppContext());
    }

    /**
     * Handles an error status in a send reply for the message with this GUID. The message leaves
     * the pending queue first. Codes 70, 71, 69, 84 and 10 delete the stored row; any other code
     * marks it with state 3 and keeps it. Code 71 also tells the UI under event 155 with result
     * 100. With network access the queue is refilled from the database when empty and the next
     * message is sent, so one failure does not stop the rest.
     */
    private int handleSendMessageError(int error_code, String guid) {

        // Default return value for codes other than 70 and 71; processMessageResponse does not
        // read the value this method returns.
        int errorRetCd = -10000;
        if (Engine.debugLog)
            WelravoApp.getAppHelper().debug("handleSendMessageErrorCase  :: error_code " + error_code + " :: guid " + guid);

        // Removed before the branches so the refill below cannot pick this entry from memory;
        // whether it comes back from the database depends on what getPendingMessages returns for
        // the row.
        removeFromPendingMsgQueue(guid);

        if (error_code == 70
                || error_code == 71
                || error_code == 69
                || error_code == 84
                || error_code == 10) {
            Engine.getInstance().getAppState().deleteMessageByGuid(guid);
            if (error_code == 71) {
                ChatResult result = new ChatResult();
                result.resultCode = 100;
                Engine.getInstance().sendNotificationToUi(155, result);
            }
        } else {
            Engine.getInstance().getAppState().updateMessageState(guid, 3, true);
        }

        // For example, code 70 returns -10010, code 71 returns -10011, and code 84 deletes the row
        // yet still returns -10000.
        if (error_code == 70)
            errorRetCd = -10010;
        else if (error_code == 71)
            errorRetCd = -10011;

        if(AppUtils.isNetworkAvailable(WelravoApp.getAppContext())) {
            // The database is read only when the queue is empty, so messages already queued are
            // not looked up again.
            if (pendingMessages.size() == 0)
                addPendingMsgToQueue();

            if (pendingMessages.size() != 0)
                sendAllUnSentMessages();
        }

        return errorRetCd;
    }

    /**
     * Reads the integer field limit from a JSON object string. A null or malformed string, or a
     * missing limit key, is caught and gives 0; {"limit":20} gives 20. processMessageResponse
     * treats 0 as no earlier limit.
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
     * Builds the fetch request that event 5 sends, starting after the stored maximum message id.
     * When that id is 0, nothing has been stored yet, so activities are requested from activity id
     * 0 and rows are capped at AppConfig.FETCH_MAX_ROWS. Otherwise activities are not requested
     * and the last fetched activity id is sent instead. A null event leaves skip_msg_id null.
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
     * Builds the SendVoice request for a queued audio message under request 42. Location fields
     * are filled only when the message has a location name; otherwise an empty FromLocationReq is
     * still attached. The request also asks the server for messages after the stored max id and
     * activities after the stored activity id, which processMessageResponse then stores. The
     * message's local path is written into event.filePath.
     */
    private RequestBean buildSendRequest(UiEvent event, MessageBean currentPendingMsg) {
        SendVoice sendVoice = new SendVoice();
        AppConfig appConfig = Engine.getInstance().getFrontEnd();
        FromLocationReq fromLocationReq = new FromLocationReq();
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
        // The duration is derived from the audio file's size through getDuration, not taken from
        // the bean.
        sendVoice.duration = getDuration(event.filePath);
        return sendVoice;
    }

    /**
     * Refreshes the on-screen list for the current uiEventType before reporting, so the UI reads
     * updated data when it handles the notice. The result code and the reply, possibly null, are
     * sent to the UI under eventid.
     */
    private void notifySendResult(int result, int eventid,
                                  SendMessageResponse sendMessageResponse) {
        refreshChatMessagesForUi(uiEventType);
        {
            ChatResult chatResult = new ChatResult();
            chatResult.resultCode = result;
            chatResult.response = sendMessageResponse;
            Engine.getInstance().sendNotificationToUi(eventid, chatResult);
        }
    }

    /**
     * Builds the chat's profile from a contact-table cursor, falls back to the open conversation's
     * profile when the cursor yields nothing, then marks entries found in the device address book,
     * and stores the result in profile. The cursor is closed here. If the cursor is empty or
     * reading fails, the fallback copies the conversation profile and builds one placeholder entry
     * from its nameSuffix or, failing that, its display name; with neither, profile becomes null.
     */
    private void fillProfileContactById(Cursor c) {

        if (Engine.debugLog)
            WelravoApp.getAppHelper().debug("fillProfileContactById() : Inside : ");
        ProfileBean profileBeanForConversationCall = null;
        // Tracks formatted numbers already added, so rows with formatted numbers A, A and B give
        // two contact entries, not three.
        Set<String> existFormatedNumber = new HashSet<String>();
        if (c != null && c.getCount() > 0) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().debug("fillProfileContactById() : count > 0 ");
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

                // moveToNext from the start position lands on the first row, and the do-while
                // below begins on that same row, so the first row is not skipped.
                if (c.moveToNext()) {
                    int c_id = c.getInt(contact_id_column);

                    // Contact id, type, display name and pictures come from the first row only;
                    // later rows only add contact entries.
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

                        if (!existFormatedNumber.contains(displayFormattedNumber)) {
                            existFormatedNumber.add(displayFormattedNumber);
                            // The first row flagged IS_IV = 1 sets the IV user id; once a non-zero
                            // id is set, later flagged rows do not replace it.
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

                            // Every entry is marked pending when the profile has a positive
                            // contact id; the address-book pass further down runs only when it
                            // does not.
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
                    WelravoApp.getAppHelper().error(
                            "fillProfileContactById() :profileBeanForConversationCall:: "
                                    + profileBeanForConversationCall
                                    + " , db exception: " + e);
                // A failure part way through discards the partial profile, so the fallback below
                // rebuilds it from the conversation.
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
                        .getAppHelper()
                        .info("fillProfileContactById() :view profile info not found in db.so try from to find from current chat profileBean");
            // get conversation bean profile and set the data to
            // viewProfileProfileBean
            profileBeanForConversationCall = new ProfileBean();
            // The fallback reads the open conversation's profile, so this path expects
            // conversation to be set.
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
            // A name suffix takes priority: it becomes the placeholder's contact id, and the
            // display number is copied with it.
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
                // A display name becomes the contact id only when it passes the phone number
                // check; otherwise the placeholder carries only type and IV flag.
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
                            .getAppHelper()
                            .info("fillProfileContactById() :currentChatProfileBean.formattedNumber is null,profileBeanForConversationCall set to null");
                // With neither a suffix nor a name there is nothing to show, so profile ends up
                // null and the address-book pass is skipped.
                profileBeanForConversationCall = null;
            }
        }

        // mark contact infos that already exist in the device address book
        if (profileBeanForConversationCall != null
                && profileBeanForConversationCall.getContactId() <= 0) {
            // Only profiles without a positive contact id reach this pass. It searches the device
            // contacts for each entry's id and marks matching entries pending.
            Cursor phoneCursor = null;
            try {
                String where = "";
                List<String> existContactIds = new ArrayList<String>();
                List<String> whereArgs = new ArrayList<String>();
                // The stored country code is used as a prefix to strip from each id before
                // searching.
                String regex = Engine.getInstance().getFrontEnd().getCountryCode();
                // create where on the basis of contactIdToDisplay
                if (profileBeanForConversationCall != null
                        && profileBeanForConversationCall.contactInfo != null) {
                    for (ProfileContactInfo contactInfo : profileBeanForConversationCall.contactInfo) {
                        String contactId = contactInfo.contactId;
                        // replace removes every plus sign, not only a leading one; then
                        // replaceFirst cuts a leading country code once, reading the code as a
                        // regular expression. With country code 44, the id +44123 becomes 123.
                        if (contactId.startsWith("+")) {
                            contactId = contactId.replace("+", "");
                        }
                        if (contactId.startsWith(regex)) {
                            contactId = contactId.replaceFirst(regex, "");
                        }
                        existContactIds.add(contactId);
                        where += Data.DATA1 + " like ?"
                                + " or ";
                        // Each id becomes a LIKE argument wrapped in percent signs, so any stored
                        // number containing the trimmed id anywhere matches.
                        whereArgs.add("%" + contactId + "%");
                    }

                    where = "(" + Data.MIMETYPE + "="
                            + "'" + Phone.CONTENT_ITEM_TYPE + "'" + " or "
                            + Data.MIMETYPE + "=" + "'" + Email.CONTENT_ITEM_TYPE
                            + "'" + ") and " + ((where.length() > 0
                            && where.lastIndexOf("or") > 0) ? "("
                            + where.substring(0, where.lastIndexOf("or")) + ")"
                            : where);

                    // The clause built above keeps only phone and email MIME types and ORs the
                    // LIKE terms after cutting the trailing " or ". For ids 123 and 456 it reads
                    // (mimetype = phone or mimetype = email) and (data1 like ? or data1 like ?).
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper()
                                .info("fillProfileContactById() : where:: : " + where);
                    ContentResolver cr = WelravoApp.getAppContext()
                            .getContentResolver();
                    phoneCursor = cr.query(Data.CONTENT_URI, new String[]{Phone.NUMBER},
                            where, whereArgs.toArray(new String[0]), null);
                    // Each address-book number is checked against the ids in list order, and the
                    // first id it contains marks the entry at the same index. This relies on
                    // existContactIds and contactInfo being built in the same order.
                    while (phoneCursor.moveToNext()) {
                        String dbNumber = phoneCursor.getString(phoneCursor
                                .getColumnIndex(Data.DATA1));
                        for (int i = 0; i < existContactIds.size(); i++) {
                            String existNumber = existContactIds.get(i);
                            if (dbNumber.contains(existNumber)
                                    && profileBeanForConversationCall.contactInfo.size() > i) {
                                ProfileContactInfo contactInfo = profileBeanForConversationCall.contactInfo
                                        .get(i);
                                if (Engine.debugLog)
                                    WelravoApp.getAppHelper()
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
                            .getAppHelper()
                            .debug("fillProfileContactById():profileBeanForConversationCall:: "
                                    + profileBeanForConversationCall
                                    + " Exception:: : " + e);
            } finally {
                if (phoneCursor != null && !phoneCursor.isClosed())
                    phoneCursor.close();
            }

        }
        // The field is replaced even when the result is null, so an earlier profile does not
        // linger.
        profile = profileBeanForConversationCall;
    }

	/**
	 * Handles the reply to a sent message, from the network or replayed by event 148. A null reply
	 * or a non-ok status marks or removes the message, reports errorCode to the UI under
	 * uiEventType and moves the queue on. An ok reply stores the messages it carries, updates the
	 * vsms limit, notifies the UI, sends the next pending message, then runs the received-message,
	 * contact and notification steps. Each stage has its own catch; only a failure in the first
	 * ends the method.
	 */
	public void processMessageResponse(SendMessageResponse response, int uiEventType, String msgId,
                                        int errorCode, boolean resendRequired) {
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug("processMessageResponse: Entry");
		}
		Engine appController;
		int oldLimit;
		int newLimit;
		ArrayList<MessageBean> addedMessageList;
		ArrayList<MsgsRes> msgsReses;
		try {
			// Cleared on entry whatever the outcome, so event 64 may start sending again.
			isFetchingMore = false;

			appController = Engine.getInstance();

			// With no reply, error -10009 discards the message, and any other code goes to
			// handleSendFailure. The message leaves the queue, but no next send is started on this
			// path.
			if (response == null) {
				handleSendError(msgId, errorCode);
				if (!TextUtils.isEmpty(msgId)) {
					removeFromPendingMsgQueue(msgId);
				}
				notifySendResult(errorCode, uiEventType, response);
				return;
			} else if (!"ok".equals(response.getStatus())) {
				// An error status goes through handleSendMessageError, which also moves the queue
				// on; any other non-ok status marks the row with state 3 and moves the queue on
				// through resendPending.
				if (response != null && "error".equals(response.getStatus())) {
					handleSendMessageError(response.getError_code(), msgId);
				} else {
					appController.getAppState().updateMessageState(msgId,
							3, false);
					resendPending(msgId);
				}
				notifySendResult(errorCode, uiEventType, response);
				return;
			}

			// The limit is read before and after saving the reply's vsms_limits so that a drop can
			// be reported further down.
			oldLimit = MessageHandler.getLimitFromJson(appController.getFrontEnd()
					.getVsmsLimits());

			// An empty vsms_limits keeps the stored value, so newLimit then equals oldLimit and
			// nothing is reported.
			String limitsJson = response.getVsms_limits();
			if (!TextUtils.isEmpty(limitsJson)) {
				appController.getFrontEnd().setVsmsLimits(limitsJson);
			}

			newLimit = getLimitFromJson(appController.getFrontEnd().getVsmsLimits());

			addedMessageList = new ArrayList<MessageBean>();

			msgsReses = response.getMsgs();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// A failure while storing or reporting the messages is only logged; the steps after it still run.
		try {
			boolean hasVsms = false, hidden = false;
			// vsms sets hasVsms, and mc or voip sets hidden. Both flags persist for the rest of
			// the loop, and while either is set each message is checked for a self chat. A self
			// chat may trigger a read receipt and is left out of the stored list. A ring subtype
			// does not mark the messages as changed.
			for (MsgsRes msgRes : msgsReses) {

				String msgType = msgRes.type;
				boolean isVSMS = "vsms".equals(msgType);
				if (isVSMS) {
					hasVsms = true;
				} else if ("mc".equals(msgType) || "voip".equals(msgType)) {
					hidden = true;
				}
				boolean msgSelf = false;
				if (hasVsms || hidden) {
					msgSelf = isSelfChatMessage(msgRes);
					if ((Engine.getInstance().getFrontEnd().isReadReceiptEnabled())
							&& msgSelf) {
						sendReadReceipt(msgRes);
					}
					if (!"ring".equals(msgRes.msg_subtype))
						Engine.getInstance().getFrontEnd().setMessagesChanged(true);
				}
				// Self-chat messages are handled by sendReadReceipt alone and never stored as chat
				// rows.
				if (msgSelf) {
					continue;
				}

                addedMessageList.add(new MessageBean(msgRes));
			}
			// With nothing to store, the method returns here: no UI notice, no next send, and none
			// of the later stages run.
			if (addedMessageList.size() == 0) {
				return;
			}

			appController.getAppState().insertMessages(addedMessageList, WelravoApp.getAppContext());

			// The tiles manager reloads its hidden and other lists only for the kinds of message
			// seen in this reply.
			ChatTilesDataMgr.getInstance().needsHiddenReload = hasVsms;
			ChatTilesDataMgr.getInstance().needsOtherReload = hidden;
			clearCache();

			// On a replayed reply (resendRequired), the UI is told under uiEventType only if the
			// first stored message is vb, the reply reports changed contact ids, or it belongs to
			// the open conversation; otherwise the UI is told under event 38. A failure in this
			// check falls back to uiEventType.
			boolean sendUINotify = false;
			try {
				String initialContactId = null;
				if (conversation != null) {
					initialContactId = conversation.receiverId;
				}
				if (resendRequired && addedMessageList.size() > 0) {

					MessageBean messageBean = addedMessageList.get(0);
					MsgsRes msgsRes = msgsReses.get(0);

					if ("vb".equals(messageBean.messageType)) {
						sendUINotify = true;
					} else if (msgsRes.isContact_ids_changed() || messageBean.getReceiverId().equals(initialContactId)) {
						sendUINotify = true;
					}
				} else {
					sendUINotify = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendUINotify = true;
			}

			// Only a real drop from a positive earlier limit is reported: 10 before and 8 after
			// puts "8" into unused_text, while a rise or a first limit leaves it untouched.
			if (oldLimit > 0 && newLimit < oldLimit) {
				response.unused_text = String.valueOf(newLimit);
			}

			if (sendUINotify) {
				notifySendResult(errorCode, uiEventType, response);
			} else {
				notifySendResult(errorCode, 38, response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// For a replayed reply the queue moves on only when the reply says this device sent
			// the message; a direct reply always moves it on.
			if (resendRequired && response.isMsg_by_this_device()) {
				resendPending(msgId);
			} else if (!resendRequired) {
				resendPending(msgId);
			}

			AppUtils.autoDownloadIvMsgs(msgsReses, WelravoApp.getAppContext());

			// Received messages other than voip go to processReceivedList, which decides whether
			// the notification is shown.
			ArrayList<MsgsRes> receivedMsgs = new ArrayList<MsgsRes>();
			for (MsgsRes msgRes : msgsReses) {
				if ("r".equals(msgRes.msg_flow) && !"voip".equals(msgRes.type)) {
					receivedMsgs.add(msgRes);
				}
			}
			if (receivedMsgs.size() > 0) {
				processReceivedList(receivedMsgs);
			}

			processIncomingMessages(msgsReses);

			// addedMessageList is non-empty here because of the earlier return, so its first
			// message id is always available.
			PushHandler.dispatchAction(2,
					addedMessageList.get(0).getMessageId(), null, false);
			if (!TextUtils.isEmpty(response.getEvents())) {
				NotificationHandler.getInstance().handleEvents(
						response.getEvents(), "2", response.getMid());

			}

			AppUtils.countMessageTypes(msgsReses);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Turns a call activity into the row's MSG_STATE and a one-item plural text. mc_ok gives state
	 * 0 with ring_call_success, mc_err gives 8 with ring_call_request_failed, and any other state
	 * changes nothing. When the stored row's second state value is 1, mc_err uses ring_call_failed
	 * instead. A stored state of 1000 or more keeps that offset, so mc_err on a row at 1003 is
	 * written as 1008.
	 */
	private void putCallStateValues(Long messageId, String state,
			ContentValues values) {
		int messageStateDelivered = -1;
		String messageContent = "";
		if ("mc_ok".equals(state)) {
			messageStateDelivered = 0;
			messageContent = WelravoApp
					.getAppContext()
					.getResources()
					.getQuantityString(R.plurals.ring_call_success, 1,
							Integer.valueOf(1));
		} else if ("mc_err".equals(state)) {
			messageStateDelivered = 8;
			messageContent = WelravoApp
					.getAppContext()
					.getResources()
					.getQuantityString(R.plurals.ring_call_request_failed, 1,
							Integer.valueOf(1));
		}

		if (messageStateDelivered != -1) {
			int[] msgStateSeen = Engine.getInstance().getAppState()
					.getMessageStateInfo(messageId);
			if (msgStateSeen[1] == 1
					&& messageStateDelivered == 8) {
				messageContent = WelravoApp.getAppContext().getResources()
						.getQuantityString(R.plurals.ring_call_failed, 1,
								Integer.valueOf(1));
			}

			if (msgStateSeen[0] >= 1000) {

				messageStateDelivered += 1000;
			}

			values.put("MSG_STATE", messageStateDelivered);
			if (!TextUtils.isEmpty(messageContent)) {
				values.put("MSG_CONTENT", messageContent);
			}
		}
	}

	/**
	 * Error -10009 removes the message from the queue and discards its stored row; any other code
	 * is left to handleSendFailure, which receives no message id.
	 */
	private void handleSendError(String messageid, int errorCode) {
		if (errorCode == -10009) {
			removeFromPendingMsgQueue(messageid);
			Engine.getInstance().getAppState()
					.discardMessage(messageid);
		} else {
			Engine.getInstance().getAppState().handleSendFailure();
		}
	}

	/**
	 * Swaps the contents of messageItems under the model lock, so getMessageItems never copies a
	 * half-filled list. The list object is reused once created, and a null argument leaves it
	 * empty.
	 */
	private void replaceBeans(ArrayList<? extends BaseBean> baseBeans) {
		acquireLock();
		if (messageItems == null) {
			messageItems = new ArrayList<BaseBean>();
		} else {
			messageItems.clear();
		}
		if (baseBeans != null) {
			messageItems.addAll(baseBeans);
		}
		releaseLock();

	}

	/**
	 * Rebuilds the single message notification from every message the store returns for notifying,
	 * not only the new ones passed in. The text depends on how many senders and types those
	 * messages span: one sender with one message uses that message's text, one sender with one
	 * type a type summary, one sender with several types a count, and several senders a multi-user
	 * summary. With forceRemove the notification is rebuilt hidden.
	 */
	private void showNotification(ArrayList<MsgsRes> addedMessages,
                                  boolean forceRemove) {

		// Without forceRemove, a null or empty list of new messages leaves the notification as it
		// is.
		if (forceRemove || (addedMessages != null && !addedMessages.isEmpty())) {

			Engine appController = Engine.getInstance();

			ArrayList<MessageBean> mlist = appController
					.getAppState().getNotificationMessages(
							Engine.getInstance().getFrontEnd()
									.getUserIdString());
			if (mlist != null && mlist.size() != 0) {
				// The sets count distinct type keys and distinct receiver ids; three texts from
				// one sender give one user and one type, so the single-type branch runs with a
				// count of 3.
				HashSet<String> msgTypesList = new HashSet<String>();
				HashSet<String> msgNoList = new HashSet<String>();

				for (MessageBean msgBean : mlist) {
					msgTypesList.add(MessageUtils.getTypeKey(msgBean.getMessageType(),
							msgBean.getMessageContentType()));
					msgNoList.add(msgBean.receiverId);
				}
				int noOfUsers = msgNoList.size();
				int noOfMessageTypes = msgTypesList.size();
				int noOfMsgs = mlist.size();

				String displayName = null;

				NotificationDisplayBean ndb;

				String name = null;
				String picLoaclPath = null;

				// Conversation type, sender, numbers and the last message type all come from the
				// first message the store returned.
				MessageBean firstMessageBean = mlist.get(0);

				String conversationType = firstMessageBean.getReceiverType();
				String senderId = firstMessageBean.getReceiverId();
				String phoneNumber = firstMessageBean.getFromPhoneNumberNew();
				String lastMessageType = firstMessageBean.getMessageType();
				String senderPhoneNumber = firstMessageBean.getMessageSenderId();


				ProfileBean userProfile = Engine
						.getInstance().getNetworkState()
						.getProfile(conversationType, senderId);
				if (userProfile != null) {
					name = userProfile.getDispName();
					picLoaclPath = userProfile.getPicLoaclPath();
				}

				displayName = AppUtils.resolveContactName(name, senderPhoneNumber,
						phoneNumber, firstMessageBean.senderIdList);

				String contentText = null;
				String summaryText = null;

                String profilePicPath = picLoaclPath;

				ArrayList<android.text.SpannableString> notificationList = null;
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().debug(
							"Conversation.Notification. noOfUsers "
									+ noOfUsers + " noOfMsgs " + noOfMsgs);
				}

				if (noOfUsers == 1) {
					if (Engine.debugLog) {
						WelravoApp.getAppHelper().debug(
								"Conversation.Notification. users 1");
					}
					if (noOfMsgs == 1) {
						if (Engine.debugLog) {
							WelravoApp.getAppHelper().debug(
									"Conversation.Notification. users 1 msgs 1");
						}

						ndb = appController.getAppState().buildNotification(
								mlist.get(0), displayName);
						// For group messages the group prefix is added to the title after the
						// content text was built with the plain name.
						if ("g".equals(mlist.get(0).conversationType)) {

							displayName = MessageUtils.getGroupPrefix(mlist.get(0))
									+ displayName;

						}
						contentText = ndb.getContentText();

					}

					if (noOfMsgs > 1) {
						if (Engine.debugLog) {
							WelravoApp.getAppHelper().debug(
									"Conversation.Notification. users 1 msgs > 1");
						}
						if (noOfMessageTypes == 1) {

							if (Engine.debugLog) {
								WelravoApp.getAppHelper()
										.debug("Conversation.Notification. users 1 msgs > 1 msgtype 1");
							}

							String type = msgTypesList.iterator().next();

							ndb = appController.getAppState().buildTypeNotification(
									type, displayName, noOfMsgs);

							contentText = ndb.getContentText();

							summaryText = ndb.getSummaryText();


							// Text-only bundles also get a per-message list for the expanded view;
							// other single types show only the summary.
							if ("t".equals(type)) {
								notificationList = appController
										.getAppState()
										.buildNotificationList(mlist, false);
							}


						} else if (noOfMessageTypes > 1) {
							if (Engine.debugLog) {
								WelravoApp.getAppHelper()
										.debug("Conversation.Notification. users 1 msgs > 1 msgtype > 1");
							}
							notificationList = appController
									.getAppState()
									.buildNotificationList(mlist, false);

							contentText = WelravoApp
									.getAppContext()
									.getResources()
									.getString(
											R.string.notification_single_user_multi_type_multi_msg_content,
											String.valueOf(noOfMsgs));
							summaryText = WelravoApp
									.getAppContext()
									.getResources()
									.getString(
											R.string.notification_single_user_multi_type_multi_msg_summary,
											String.valueOf(noOfMsgs));
						}

					}

				} else if (noOfUsers > 1) {
					if (Engine.debugLog) {
						WelravoApp.getAppHelper().debug(
								"Conversation.Notification. users > 1");
					}

					// Several senders always get the per-message list, with sender names included.
					notificationList = appController
							.getAppState().buildNotificationList(mlist, true);
					MessageBean msgBean = mlist.get(0);

					if (noOfMessageTypes == 1) {
						if (Engine.debugLog) {
							WelravoApp.getAppHelper()
									.debug("Conversation.Notification. users > 1 msgs 1");
						}

						NotificationDisplayBean ndbBean = appController
								.getAppState().buildMultiUserNotification(noOfMsgs, noOfUsers,
										msgBean);

						contentText = ndbBean.getContentText();
						summaryText = ndbBean.getSummaryText();
						displayName = ndbBean.getDisplayName();

					} else if (noOfMessageTypes > 1) {
						if (Engine.debugLog) {
							WelravoApp.getAppHelper().debug(
									"Conversation.Notification. users > 1 msgs > 1");
						}

						contentText = WelravoApp
								.getAppContext()
								.getResources()
								.getString(
										R.string.notification_multi_user_multi_type_multi_msg_content,
										displayName);
						displayName = WelravoApp
								.getAppContext()
								.getResources()
								.getString(
										R.string.notification_multi_user_multi_type_multi_msg_display_name,
										String.valueOf(noOfMsgs));

					}

					// A notification for several users is not tied to one user id.
					senderId = null;

				}

				if (Engine.debugLog) {
					WelravoApp.getAppHelper().debug(
							"Conversation.Notification. completed");
				}

				String tickerContent = null;

				// Ticker text is built from the new messages only, and only when the notification
				// is shown rather than hidden.
				if (!forceRemove) {
					TickerTextBuilder tickerTextBuilder = new TickerTextBuilder(
							addedMessages, WelravoApp.getAppContext());
					tickerContent = tickerTextBuilder.getTickerText();

				}

				String ivImage = null;

				if (Engine.debugLog) {
					WelravoApp.getAppHelper().debug(
							"Conversation.Notification. thumb file name "
									+ ivImage);
				}

				NotificationDisplayBean nDisplayBean = new NotificationDisplayBean();
				nDisplayBean.setIvUserId(senderId);
				nDisplayBean.setDisplayName(displayName);
				nDisplayBean.setProfilePicPath(profilePicPath);

				nDisplayBean.setNotificationList(notificationList);

				nDisplayBean.setContentText(contentText);
				nDisplayBean.setSummaryText(summaryText);

				nDisplayBean.setTickerContent(tickerContent);
				nDisplayBean.setNumberOfUsers(noOfUsers);
				nDisplayBean.setIvImage(ivImage);
				nDisplayBean.setPhoneNumber(phoneNumber);
				nDisplayBean.setLastMessageType(lastMessageType);

				// Receives the first message's receiver id even when senderId was cleared for
				// several senders.
				nDisplayBean.setUserIdMCVSMS(firstMessageBean.getReceiverId());

				nDisplayBean.setArrMsg(mlist);

				if (forceRemove) {
					nDisplayBean.visible = false;
				}

				AppUtils.showMessageNotification(
						WelravoApp.getAppContext(), nDisplayBean);

			} else {
				// Nothing left to show: a forced refresh cancels notification 555, otherwise
				// nothing happens.
				if (forceRemove) {
					AppUtils.cancelNotification(WelravoApp.getAppContext(),
							555);
				}
			}
		}
	}

	/**
	 * fromDB false, or Engine.alwaysNotify set, shows the notification; fromDB true rebuilds it
	 * hidden. processReceivedList passes true when every received message belongs to the open
	 * chat.
	 */
	private void notifyMessages(boolean fromDB,
                                ArrayList<MsgsRes> addedMessages) {
		if (Engine.getInstance().alwaysNotify
				|| !fromDB) {
			showNotification(addedMessages, false);
		} else {
			showNotification(addedMessages, true);
		}
	}

	/**
	 * Applies a reply to local state by event type, and only event 73 is handled. An ok read reply
	 * marks the request's message ids read in MessageIdStore. The return value is false in every
	 * case, including a null result.
	 */
	public boolean updateMessagesLocally(ChatResult result, int uiEventType) {

		boolean updateNecessary = false;
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().info(
					"updateMessagesL ocally() : Entry");
		}
		if (result == null) {
			if (Engine.debugLog) {
				WelravoApp
						.getAppHelper()
						.warn("updateMessageLocally() : engine response is null.");
			}
			return updateNecessary;
		}

		switch (uiEventType) {

			case 73: {
				ReadMsgsResponse readResponse = (ReadMsgsResponse) result.response;
				if (readResponse != null) {
					if (readResponse.getStatus() != null
							&& readResponse.getStatus().equalsIgnoreCase("ok")) {
						ReadMsgs readMsgs = (ReadMsgs) result.request;
						MessageIdStore.getInstance().markRead(readMsgs.getMsg_ids());
						break;
					}
					if (Engine.debugLog) {
						WelravoApp.getAppHelper()
								.info("updateMessagesLocally() : ReadMsg Resp not updated Messages successfully");
					}
				}
				break;
			}
			default:
				break;
		}

		return updateNecessary;
	}

	/**
	 * True only when the screen tracker's current screen id is 5 and the message's conversation
	 * has the open conversation's receiver id, compared ignoring case. Any failure, such as no
	 * conversation found or none open, yields false.
	 */
	private boolean isMessageForOpenConversation(MsgsRes msgRes) {

		try {
			Engine ac = Engine.getInstance();

			String receiverId = ac.getAppState()
					.findConversation(msgRes.getContact_ids(),
							msgRes.getType()).getReceiverId();

			int state = ac.getScreenTracker()
					.current.screenId;

			if (state == 5
					&& receiverId.equalsIgnoreCase(
							conversation.getReceiverId())) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;

	}

	/**
	 * For each non-null number, writes the IV user id into the contact rows whose
	 * CONTACT_DATA_VALUE equals it; when at least one row changed, marks the matching profile rows
	 * IS_IV = 1 with that id. Returns true if any contact row was updated. An empty id or a null
	 * list does nothing and returns false.
	 */
	private boolean markContactsAsIv(String iv_user_id,
                                     ArrayList<ContactIdList> addedProfileMsisdns) {

		boolean contactUpdated = false;
		if (!TextUtils.isEmpty(iv_user_id) && addedProfileMsisdns != null) {

			DatabaseManager db = Engine.getInstance().getDatabase();


			for (ContactIdList contactIdList : addedProfileMsisdns) {
				if (contactIdList == null) {
					continue;
				}
				contactValues.clear();
				isIvValues.clear();
				String phoneNumber = contactIdList.getContact();

				contactValues.put("IV_USER_ID", iv_user_id);
				contactArgs[0] = phoneNumber;

				int updatedCount = db.update(TableName.ContactTable,
						contactValues, contactDataWhere, contactArgs);


				if (updatedCount > 0) {
					isIvValues.put("IS_IV", "1");
					isIvValues.put("IV_USER_ID", iv_user_id);

					db.update(TableName.ProfileTable,
							isIvValues, ContactSyncManager.profileByContactWhere, contactArgs);

					contactUpdated = true;
				}
			}

		}

		return contactUpdated;
	}
    /**
     * Position in fetchedMessages of the next row saveMessageLocally inserts. It survives between
     * calls so each chunk continues where the last stopped, and it returns to 0 when the list is
     * drained.
     */
    private int msgListIndex = 0;

    /**
     * Saves the next chunk of the fetched messages to local storage.
     * @param notifyUi        Whether the UI is told about the new messages
     * @param isGroup         Whether messages of a group are marked as read
     * @param fromSync        Whether the messages come from a sync
     */
    public boolean saveMessageLocally(boolean notifyUi, boolean isGroup, boolean fromSync) {
        // Each call inserts up to chunkSize rows in one transaction with one prepared statement,
        // binding every value by column position.
        try {
            if(Engine.debugLog) {
                WelravoApp.getAppHelper().debug("saveMessageLocally() : ENTER");
                WelravoApp.getAppHelper().debug("saveMessageLocally() : msgListCount : " + msgListCount);
                WelravoApp.getAppHelper().debug("saveMessageLocally() : msgListIndex : " + msgListIndex);
                WelravoApp.getAppHelper().debug("saveMessageLocally() : chunk size : " + chunkSize);
            }


            // Images to Download
            ArrayList<String> alImages = new ArrayList<>();

            Engine engine = Engine.getInstance();
            DatabaseManager dbManager = engine.getDatabase();

            try {

                // One transaction per chunk. The finally block always marks it successful, so rows
                // inserted before an error in the same chunk are kept.
                dbManager.db.beginTransaction();

                ObjectMapper mapper = new ObjectMapper();

                GroupEventTextFormatter evtFormatter = new GroupEventTextFormatter();
                // The statement is bound, executed and cleared once per message, so no statement
                // is compiled per row.
                SQLiteStatement insertStmt = engine.getMessagesTable().getInsertMessageStatement();
                String myProfileId = engine.getFrontEnd().getIvUserIdStr();

                // The loop ends after chunkSize rows or earlier when the fetched list is
                // exhausted.
                for (int i = 0;i<chunkSize;i++) {

                    try {
                        // Stop if there are no more messages and reset values
                        if( msgListIndex >= msgListCount){
                            msgListIndex = 0;
                            msgListCount = 0;

                            if(fetchedMessages != null){
                                fetchedMessages.clear();
                                fetchedMessages = null;
                            }
                            break;
                        }

                        MsgsRes message = fetchedMessages.get(msgListIndex);

                        // A null entry is skipped but still advances the index, so it is not
                        // visited again.
                        if (message == null) {
                            msgListIndex++;
                            continue;
                        }

                        String msgType = message.getType();
                        String msgFlow = message.getMsg_flow();
                        // Positions follow the insert statement's column order: 1 is the logged-in
                        // user id, 2 the server id, 3 the message date, 4 the source app type, 5
                        // the flow, 6 the sender's IV id.
                        insertStmt.bindString(1, myProfileId);
                        insertStmt.bindLong(2, message.msg_id);
                        insertStmt.bindLong(3, message.msg_dt);
                        insertStmt.bindString(4, "ivc");
                        insertStmt.bindString(5, msgFlow);
                        insertStmt.bindLong(6, message.from_iv_user_id);

                        // Column 7 holds 0 when a sender phone number is present and null
                        // otherwise.
                        if(!TextUtils.isEmpty(message.from_phone_num)){
                            insertStmt.bindDouble(7, 0);
                        }else{
                            insertStmt.bindNull(7);
                        }

                        String senderContact = null;
                        String senderType = null;

                        // Picks the other party. notes and fb take the last contact entry as it
                        // is; other types take the last entry whose contact_id is not the user's
                        // own id. For [self, friend] the friend is kept.
                        if(message.getContact_ids() != null) {
                            for (ContactIdList contact : message.getContact_ids()) {
                                if (msgType.equals("notes")||msgType.equals("fb")) {
                                    senderContact = contact.contact_id;
                                    senderType = contact.type;
                                } else {
                                    String tempSenderContact = contact.contact_id;
                                    if (!TextUtils.isEmpty(tempSenderContact)) {
                                        if (tempSenderContact.equalsIgnoreCase(String.valueOf(Engine.getInstance().getFrontEnd().getUserId())))
                                            continue;
                                        senderContact = contact.getContact();
                                        senderType = contact.getType();
                                    }
                                }
                            }
                            // The chosen party is taken out of the hidden tiles, so a chat that
                            // receives a message shows again.
                            ChatTilesDataMgr.getInstance().removeFromHiddenUserIds(senderContact);
                        }

                        if (message.getContact_ids() == null){
                            insertStmt.bindNull(8);
                        }else {
                            try {
                                // The whole contact list is stored as JSON; a serialisation
                                // failure stores null rather than dropping the message.
                                insertStmt.bindString(8, mapper.writeValueAsString(message.getContact_ids()));
                            } catch (Exception io) {
                                insertStmt.bindNull(8);
                            }
                        }

                        if (!TextUtils.isEmpty(senderType)) {
                            insertStmt.bindString(9, senderType);
                        } else {
                            // A vsms with no chosen contact falls back to type tel here and to the
                            // sender's phone number in column 10.
                            if(message.getType().equalsIgnoreCase("vsms")){
                                insertStmt.bindString(9, "tel");
                            }else{
                                insertStmt.bindNull(9);
                            }

                        }

                        if (!TextUtils.isEmpty(senderContact)) {
                            insertStmt.bindString(10, senderContact);
                        } else {
                            if(message.getType().equalsIgnoreCase("vsms")){
                                insertStmt.bindString(10, message.getFrom_phone_num());
                            }else{
                                insertStmt.bindNull(10);
                            }

                        }
                        if(!TextUtils.isEmpty(message.getFriend_fb_user_ids())){
                            insertStmt.bindString(11, message.getFriend_fb_user_ids());
                        }else{
                            insertStmt.bindNull(11);
                        }


                        insertStmt.bindString(12, message.getMsg_content_type());

                        // Text rows store 0 in column 13 with an empty format; other content
                        // stores 1 with the media format, or empty when none is given.
                        if("t".equalsIgnoreCase(message.getMsg_content_type())){
                            insertStmt.bindLong(13, 0);
                            insertStmt.bindString(16, "");
                        }else{
                            if(message.media_format == null){
                                insertStmt.bindString(16, "");
                            }else{
                                insertStmt.bindString(16, message.media_format);
                            }
                            insertStmt.bindLong(13, 1);

                        }

                        if(!TextUtils.isEmpty(message.getMsg_content())){
                            String msgText = null;
                            if(Engine.debugLog){
                                WelravoApp.getAppHelper().debug("Image details in Conversation reached before checking msg type");
                            }
                            // Image content becomes a local image source that is also queued for
                            // download after the chunk; group events are rendered into text; a
                            // sent ring message stores ring_call_placed instead of its content.
                            if (message.getMsg_content_type().equals("i")) {
                                msgText = AppUtils.createImageFromMessage(message.getLinked_msg_id(), message.getMsg_id(), message.getMsg_content(), true, WelravoApp.getAppContext()).imageSource;
                                if (msgText != null) {
                                    alImages.add(msgText);
                                }
                            } else if ("group_event".equals(message.getMsg_subtype())) {
                                msgText = evtFormatter.formatGroupEvent(message.getMsg_content(), WelravoApp.getAppContext(), Engine.getInstance().getFrontEnd().getLoginId());
                            } else {
                                if(Engine.debugLog){
                                    WelravoApp.getAppHelper().debug("Image details in Conversation - not image");
                                }
                                msgText = message.getMsg_content();
                                if ("ring".equals(message.msg_subtype)){
                                    if("s".equals(msgFlow)){
                                        msgText = WelravoApp.getAppContext().getResources().getQuantityString(R.plurals.ring_call_placed,
                                                1, 1);
                                    }
                                }
                            }

                            if(msgText!= null){
                                insertStmt.bindString(14, msgText);
                            }else{
                                insertStmt.bindString(14, "");
                            }

                        }else{
                            insertStmt.bindString(14, "");
                        }

                        if(!TextUtils.isEmpty(message.getAnnotation())){
                            insertStmt.bindString(15, message.getAnnotation());
                        }else{
                            insertStmt.bindNull(15);
                        }

                        insertStmt.bindLong(17, message.getDuration());

                        // Columns 18 and 50 take the read count, except that group messages with
                        // isGroup set and every voip message are stored as read (1).
                        // handleFetchMsgsResponse passes isFirstFetchEver as isGroup.
                        if(isGroup && senderType!= null && senderType.equals("g")){
                            insertStmt.bindLong(18, 1);
                            insertStmt.bindLong(50, 1);
                        }else if("voip".equals(message.type)){
                            insertStmt.bindLong(18, 1);
                            insertStmt.bindLong(50, 1);
                        }else {
                            insertStmt.bindLong(18, message.getMsg_read_cnt());
                            insertStmt.bindLong(50, message.getMsg_read_cnt());
                        }

                        insertStmt.bindLong(19, message.getMsg_download_cnt());

                        insertStmt.bindLong(20, 0);

                        insertStmt.bindNull(21);

                        FromLocationResp fromLoc = message.getFrom_location();

                        if(fromLoc != null){
                            if(!TextUtils.isEmpty(fromLoc.getLatitude())){
                                insertStmt.bindString(22, fromLoc.getLatitude());
                            }else{
                                insertStmt.bindNull(22);
                            }

                            if(!TextUtils.isEmpty(fromLoc.getLongitude())){
                                insertStmt.bindString(23, fromLoc.getLongitude());
                            }else{
                                insertStmt.bindNull(23);
                            }

                            if(!TextUtils.isEmpty(fromLoc.getLocation_nm())){
                                insertStmt.bindString(24, fromLoc.getLocation_nm());
                            }else{
                                insertStmt.bindNull(24);
                            }

                            if(!TextUtils.isEmpty(fromLoc.getLocale())){
                                insertStmt.bindString(25, fromLoc.getLocale());
                            }else{
                                insertStmt.bindNull(25);
                            }
                        }else{
                            insertStmt.bindNull(22);
                            insertStmt.bindNull(23);
                            insertStmt.bindNull(24);
                            insertStmt.bindNull(25);
                        }
                        if(!TextUtils.isEmpty(message.getType())){
                            insertStmt.bindString(26, message.getType());
                        }else{
                            insertStmt.bindNull(26);
                        }

                        if(!TextUtils.isEmpty(message.getMsg_subtype())){
                            insertStmt.bindString(27, message.getMsg_subtype());
                        }else{
                            insertStmt.bindNull(27);
                        }

                        // A message without a GUID gets a generated one, so every row has a GUID.
                        if(!TextUtils.isEmpty(message.getGuid())){
                            insertStmt.bindString(28, message.getGuid());
                        }else{
                            insertStmt.bindString(28, AppUtils.generateGuid());
                        }

                        if(!TextUtils.isEmpty(message.getInvite_url())){
                            insertStmt.bindString(29, message.getInvite_url());
                        }else{
                            insertStmt.bindNull(29);
                        }

                        // The sender id falls back to the sender's phone number, then to null.
                        if(!TextUtils.isEmpty(message.getSender_id())){
                            insertStmt.bindString(30, message.getSender_id());
                        }else{
                            if(!TextUtils.isEmpty(message.getFrom_phone_num())){
                                insertStmt.bindString(30, message.getFrom_phone_num());
                            }else{
                                insertStmt.bindNull(30);
                            }
                        }

                        insertStmt.bindLong(31, 0);

                        insertStmt.bindLong(32, 0);

                        // A sent ring message is stored with state 7; every other fetched row
                        // starts at 0.
                        if("ring".equals(message.msg_subtype) && "s".equals(msgFlow)){
                            insertStmt.bindLong(33, 7);
                        }else {
                            insertStmt.bindLong(33, 0);
                        }

                        insertStmt.bindLong(34, 0);

                        insertStmt.bindLong(43, 0);

                        if(!TextUtils.isEmpty(message.getLinked_opr())){
                            insertStmt.bindString(35, message.getLinked_opr());
                        }else{
                            insertStmt.bindNull(35);
                        }

                        if(!TextUtils.isEmpty(message.getLinked_msg_type())){
                            insertStmt.bindString(36, message.getLinked_msg_type());
                        }else{
                            insertStmt.bindNull(36);
                        }

                        // A linked server id is mapped to the local id through
                        // AppUtils.getLocalMsgId; 0 stays 0.
                        long linkedMsgId = message.getLinked_msg_id();

                        if(linkedMsgId != 0){
                            linkedMsgId = AppUtils.getLocalMsgId(linkedMsgId);
                        }

                        insertStmt.bindLong(37, linkedMsgId);

                        insertStmt.bindLong(38, 0);

                        insertStmt.bindLong(39, 0);

                        insertStmt.bindLong(40, 0);

                        insertStmt.bindLong(41, 0);

                        insertStmt.bindLong(42, 0);

                        insertStmt.bindNull(44);

                        // Sender and recipient contact lists are stored as JSON, and as null when
                        // empty or when serialisation fails.
                        if(message.getSender_contact_ids() != null && message.getSender_contact_ids().size() > 0){
                            String sendersIds = null;
                            try {
                                sendersIds = mapper.writeValueAsString(message.getSender_contact_ids());
                            } catch (Exception e) {
                                e.printStackTrace();
                                WelravoApp.getAppHelper().warn("Message() : IOException : " + e);
                                insertStmt.bindNull(45);
                            }
                            if(!TextUtils.isEmpty(sendersIds)){
                                insertStmt.bindString(45, sendersIds);
                            }else{
                                insertStmt.bindNull(45);
                            }
                        }else{
                            insertStmt.bindNull(45);
                        }

                        if(message.getRecipient_contact_ids() != null && message.getRecipient_contact_ids().size() > 0){
                            String recipientContact_ids = null;
                            try {
                                recipientContact_ids = mapper.writeValueAsString(message.getRecipient_contact_ids());
                            } catch (Exception e) {
                                WelravoApp.getAppHelper().warn("Message() : Receiver ids IOException : " + e);
                                insertStmt.bindNull(46);
                            }
                            if(!TextUtils.isEmpty(recipientContact_ids)){
                                insertStmt.bindString(46, recipientContact_ids);
                            }else{
                                insertStmt.bindNull(46);
                            }
                        }else{
                            insertStmt.bindNull(46);
                        }
                        if(!TextUtils.isEmpty(message.from_phone_num)){
                            insertStmt.bindString(47, message.from_phone_num);
                        }else{
                            insertStmt.bindNull(47);
                        }


                        // Column 48 records the insert time on this device, not the message time.
                        insertStmt.bindLong(48, System.currentTimeMillis());

                        if(!TextUtils.isEmpty(message.header)){
                            insertStmt.bindString(49, message.header);
                        }else{
                            insertStmt.bindNull(49);
                        }


                        // A vsms with transcript text stores the text, its score and status c;
                        // everything else stores status n with a null score, and column 51 keeps
                        // the null left by the previous clearBindings.
                        if("vsms".equals(message.getType()) && !TextUtils.isEmpty(message.trans_text)){
                            insertStmt.bindString(51, message.trans_text);
                            insertStmt.bindLong(52, message.score);
                            insertStmt.bindString(53, "c");
                        }else{
                            insertStmt.bindNull(52);
                            insertStmt.bindString(53, "n");
                        }


                        // clearBindings after each insert keeps one row's values from reaching the
                        // next, which matters for columns bound only on some branches.
                        insertStmt.executeInsert();
                        insertStmt.clearBindings();

                        // The index advances only after a successful insert; on failure the catch
                        // advances it instead, so a bad message is skipped rather than retried
                        // every chunk.
                        msgListIndex++;
                        // Outside a sync, usage is recorded per message and the tile reload flags
                        // follow its type; a sync sets both reload flags once in the finally block
                        // instead.
                        if (!fromSync) {
                            AppUtils.recordUsage(message.type, message.msg_dt);
                            if ("vsms".equals(message.type)) {
                                ChatTilesDataMgr.getInstance().needsHiddenReload  = true;
                            }else if ("mc".equals(message.type) || "voip".equals(message.type)) {
                                ChatTilesDataMgr.getInstance().needsOtherReload = true;
                            }
                        }
                        String messageHeader = null;
                        if(message.getMsg_header() != null){
                            messageHeader = message.getMsg_header();
                        }else{
                            if(message.getHeader() != null){
                                messageHeader = message.getHeader();
                            }
                        }
                        // Prefers msg_header and falls back to header when looking for a location
                        // request in the message.
                        engine.getMessagesTable().handleLocationRequest(WelravoApp.getAppContext(), message.msg_flow, messageHeader, message.msg_dt, message.msg_read_cnt, message.from_iv_user_id, message.type, message.msg_id);
                    }catch (Exception ex){
                        ex.printStackTrace();
                        msgListIndex++;
                        WelravoApp.getAppHelper().error("saveMessageLocally() : Error inserting message   :: "+ex);
                    }
                }

            }catch (Exception ex){
                ex.printStackTrace();
                WelravoApp.getAppHelper().error("saveMessageLocally() : Error in outer try");
            }finally{
                // Runs even when the outer try failed, committing whatever the chunk managed to
                // insert.
                dbManager.db.setTransactionSuccessful();
                dbManager.db.endTransaction();

                if(fromSync){
                    ChatTilesDataMgr.getInstance().needsHiddenReload = true;
                    ChatTilesDataMgr.getInstance().needsOtherReload = true;
                }

                // notifyUi posts event 38, which reloads the tiles and reports them to the UI.
                if(notifyUi){
                    engine.postEvent(1, 38, null);
                }

                // More messages are left: load the next chunk
                if(msgListIndex < msgListCount) {
                    // Event 90 calls this method again through dispatchRequest, so the rest is
                    // saved in later passes of the engine queue instead of one long transaction.
                    engine.postEvent(1, 90, null);
                }
            }

            // Images collected in this chunk are downloaded after the transaction has ended.
            if(alImages.size() > 0)
                AppUtils.downloadImages(alImages, WelravoApp.getAppContext(), false);

            return true;
        } catch (Throwable thrown) {
            // sneakyThrow passes runtime exceptions through, rethrows errors, and wraps any other
            // throwable in a RuntimeException.
            throw sneakyThrow(thrown);
        }
    }

	/**
	 * Null input is logged and returns null; otherwise the bean is built by MessageBean's MsgsRes
	 * constructor.
	 */
	private MessageBean convertToMessageBean(MsgsRes msgRes) {
		MessageBean messageBean = null;
		if (msgRes == null) {
			WelravoApp.getAppHelper()
					.logError("convertMessageRespBeanToMessageBean() : Message Response is null");
			return messageBean;
		}

		messageBean = new MessageBean(msgRes);

		return messageBean;
	}

	/**
	 * Same shape as buildSendRequest but for image messages: it sets request type 126 and the
	 * annotation, takes the duration from the bean rather than a file, and writes the local path
	 * into event.localPath.
	 */
	private RequestBean buildSendImageRequest(UiEvent event, MessageBean messageBean) {

		SendImage sendImage = new SendImage();
		AppConfig frontEnd = Engine.getInstance().getFrontEnd();
		FromLocationReq fromLocationReq = new FromLocationReq();

		if (null != messageBean
				&& null != messageBean.getLocationName()) {
			fromLocationReq.setLatitude(messageBean.getLatitude());
			fromLocationReq.setLongitude(messageBean.getLongitude());
			fromLocationReq.setLocale(messageBean.getLocaleStr());
			fromLocationReq.setLocation_nm(messageBean.getLocationName());
		}

		sendImage.setAnnotation(messageBean.getAnnotation());
		sendImage.setType(messageBean.getMessageType());
		sendImage.setMsg_type(messageBean.getMessageContentType());
		sendImage.setGuid(messageBean.getMessageGuid());
		sendImage.setRequestType(126);
		sendImage.setUser_secure_key(frontEnd.getUserSecureKey());
		sendImage.setMsg_format(messageBean.getMediaFormat());

		ArrayList<ContactIdList> contactIdList = AppUtils.getContactIdList(messageBean, false);
		if (messageBean.getFriendFBUserId() != null)
			sendImage.setFriend_fb_user_ids(messageBean.getFriendFBUserId());

		sendImage.setContact_ids(contactIdList);
		sendImage.setFetch_msgs(true);
		sendImage.setFetch_after_msgs_id(frontEnd.getMaxMsgId());
		sendImage.setFrom_location(fromLocationReq);
		sendImage.setSub_ser_id(0);
		sendImage.setDef_ser_id(0);
		sendImage.setFetch_msg_activities(true);
		sendImage.setFetch_after_msg_activity_id(Engine.getInstance()
				.getFrontEnd().getLastFetchedActivityId());
		sendImage.setContact_id(frontEnd.getLoginId());
		event.localPath = messageBean.getMessageLocalPath();
		sendImage.setDuration(messageBean.getDuration());

		return sendImage;
	}

	/**
	 * Replaces baseBeans under the lock after MessageListProcessor has processed the list; a null
	 * list leaves baseBeans empty.
	 */
	private void updateMessageList(ArrayList<MessageBean> messageList) {
		lock();
		if (baseBeans == null) {
			baseBeans = new ArrayList<BaseBean>();
		} else {
			baseBeans.clear();
		}
		if (messageList != null) {
			MessageListProcessor.getInstance().process(messageList);
			baseBeans.addAll(messageList);
		}
		unlock();
	}

	/**
	 * Maps an event type to the request bean the network layer sends, or returns null. Types below
	 * 0 or at 169 and above return null at once, as do types without a case and cases whose event
	 * data is missing. Case 60 also applies the like flag locally and notifies the UI before the
	 * request is sent.
	 */
	private RequestBean getRequestBean(int eventType, UiEvent event) {

		RequestBean requestBean = null;

		Engine engine = Engine.getInstance();

		if ((eventType < 0) || (eventType >= 169)) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError(
						"getRequestBean() : invalid event type");
			return requestBean;
		}

		switch (eventType) {
		// Without a user secure key no fetch is built, so dispatchRequest logs and drops event 5.
		case 5:
			if (TextUtils.isEmpty(engine.getFrontEnd().getUserSecureKey())) {
				WelravoApp
						.getAppHelper()
						.logError("handleUIEvent() : getRequestBean() : User secure key is null");
				break;
			}
			requestBean = buildFetchMsg(event);
			break;

		case 9: {
			UploadPic uploadPic = new UploadPic();
			uploadPic.setRequestType(eventType);
			uploadPic.setUser_secure_key(Engine.getInstance().getFrontEnd()
					.getUserSecureKey());

			requestBean = uploadPic;
		}
			break;

		case 109: {
			// The caller-built SendEmail travels in event.a; only the request type, key and
			// command are added here.
			SendEmail sendEmail = event.a;
			sendEmail.setRequestType(eventType);
			sendEmail.setUser_secure_key(Engine.getInstance().getFrontEnd()
					.getUserSecureKey());
			sendEmail.setCmd("send_email");
			requestBean = sendEmail;
		}
			break;

		case 60: {
			FavouriteReqBean req = new FavouriteReqBean();
			req.setRequestType(eventType);
			MessageBean msgBean = (MessageBean) event.data;
			if (msgBean != null) {
				// like or unlike is written to the stored message and reported with code 100
				// before the server answers.
				if (msgBean.getActionType().equalsIgnoreCase("like")) {
					engine.getAppState().updateMessageFlag(
							msgBean.getMessageId(), 1, "MSG_LIKED");
					refreshChatMessagesForUi(uiEventType);
					ChatResult result = new ChatResult();
					result.resultCode = 100;
					engine.sendNotificationToUi(eventType, result);
				} else if (msgBean.getActionType().equalsIgnoreCase("unlike")) {
					engine.getAppState().updateMessageFlag(
							msgBean.getMessageId(), 0, "MSG_LIKED");
					refreshChatMessagesForUi(uiEventType);
					ChatResult result = new ChatResult();
					result.resultCode = 100;
					engine.sendNotificationToUi(eventType, result);
				}
				req.setMsg_id(msgBean.getMessageId());
				req.setActivity(msgBean.getActionType());
				// celebrity messages are sent with type vb and everything else as iv.
				if (msgBean.messageType.equalsIgnoreCase("celebrity")) {
					req.setMsg_type("vb");
				} else {
					req.setMsg_type("iv");
				}
				req.setUser_secure_key(Engine.getInstance().getFrontEnd()
						.getUserSecureKey());
			}
			requestBean = req;
		}
			break;

		case 22: {
			PostOnWall publishPost = new PostOnWall();
			publishPost.setRequestType(eventType);
			publishPost.setUser_secure_key(Engine.getInstance().getFrontEnd()
					.getUserSecureKey());

			if (event != null) {
				MessageBean message = (MessageBean) event.data;
				if (message != null) {
					publishPost.setMsg_id(message.getMessageId());
					publishPost.setType(event.postType);
					if (message.messageType.equals("celebrity")) {
						publishPost.setMsg_type("vb");
					}
				}
			} else {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().logError(
							"getRequestBean() : null event object");
			}
			requestBean = publishPost;
		}
			break;

		case 43:
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logInfo("Inside SENDPENDING_TEXTMEGS : ");
			if (event != null && event.data != null) {
				MessageBean message = (MessageBean) event.data;
				requestBean = buildSendTextRequest(message);

			}
			break;
        case 152:
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("Inside SENDPENDING_TEXTMEGS : ");
            if (event != null && event.data != null) {
                MessageBean message = (MessageBean) event.data;
                // Same as case 43 except that the message type is forced to mc on the bean itself,
                // which makes buildSendTextRequest use request type 153.
                message.setMessageType("mc");
                requestBean = buildSendTextRequest(message);

            }
            break;

		case 42:
			if (event != null && event.data != null) {
				MessageBean message = (MessageBean) event.data;
				requestBean = buildSendRequest(event, message);
			}

			break;

		case 27: {
			FollowUnfollow followUnfollow = new FollowUnfollow();
			followUnfollow.setRequestType(eventType);
			followUnfollow.setUser_secure_key(Engine.getInstance()
					.getFrontEnd().getUserSecureKey());
			requestBean = followUnfollow;
		}
			break;
		case 30:
			if (event != null) {

				FetchIvUserVobolos fetchVobolosReq = new FetchIvUserVobolos();
				fetchVobolosReq.setUser_secure_key(Engine.getInstance()
						.getFrontEnd().getUserSecureKey());
				MessageBean message = (MessageBean) event.data;
				if (message != null) {
					// Asks for blogs after the newest stored received blog of that user, or from 0
					// when none is stored, 50 at most.
					fetchVobolosReq.setUser_id(Long.parseLong(message
							.getReceiverId()));
					MessageBean tmpBean = null;
					tmpBean = engine
							.getAppState()
							.getLatestMessage(message.getReceiverId(),
									"r",
									"blog");
					if (tmpBean == null) {
						fetchVobolosReq.setAfter_blog_id(0L);
					} else {
						fetchVobolosReq.setAfter_blog_id(tmpBean.getMessageId());
					}
				}
				fetchVobolosReq.setCount_limit(50);
				fetchVobolosReq.setRequestType(eventType);
				requestBean = fetchVobolosReq;
			}
			break;
		case 127: {
			if (null != event && null != event.data) {
				MessageBean message = (MessageBean) event.data;
				requestBean = buildSendImageRequest(event, message);
			}
		}
			break;

		case 24:
			DeleteMsg deleteMsg = new DeleteMsg();
			deleteMsg.setRequestType(eventType);
			deleteMsg.setUser_secure_key(engine.getFrontEnd()
					.getUserSecureKey());

			if (event != null) {
				MessageBean message = (MessageBean) event.data;
				if (message != null) {
					long msgId = message.getMessageId();
					if (Engine.debugLog)
						WelravoApp.getAppHelper().logDebug(
								"getRequestBean() : msgId :" + msgId);
					deleteMsg.setMsg_id(msgId);
					if  (event.revoke!=null) deleteMsg.setIs_revoke(event.revoke);
				}
			} else {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().logError(
							"getRequestBean() : null event object");
			}
			requestBean = deleteMsg;
			break;

		case 115:
			if (null != conversation) {
				FetchMsg fetchMsg = new FetchMsg();
				fetchMsg.setRequestType(eventType);
				fetchMsg.setUser_secure_key(engine.getFrontEnd()
						.getUserSecureKey());

				// Older messages are requested with the negated receiver timestamp as the
				// after-id, so a timestamp of 1000 is sent as -1000; without a timestamp
				// Long.MIN_VALUE is sent.
				if (conversation.receiverTimestamp > 0)
					fetchMsg.setFetch_after_msgs_id(0L - conversation.receiverTimestamp);
				else
					fetchMsg.setFetch_after_msgs_id(Long.MIN_VALUE);

				// iv users are fetched by user id, everyone else by contact id
				if (conversation.receiverType.equalsIgnoreCase("iv")) {
					fetchMsg.setFor_iv_user_id(Long
							.parseLong(conversation.receiverId));
				} else {
					fetchMsg.setFor_contact_id(conversation.receiverId);
				}
				// Low memory halves the page from 10 rows to 5.
				if (engine.lowMemory) {
					fetchMsg.setFetch_max_rows(5);
				} else {
					fetchMsg.setFetch_max_rows(10);
				}
				requestBean = fetchMsg;
			}
			break;

		case 69:
			FetchMsgActivityReq req = new FetchMsgActivityReq();
			req.setFetch_after_msg_activity_id(engine.getFrontEnd()
					.getLastFetchedActivityId());
			req.setRequestType(eventType);
			req.setUser_secure_key(engine.getFrontEnd().getUserSecureKey());
			if (event != null) {
				req.setSkip_activity_id(event.activityId);
			}

			requestBean = req;
			break;
		case 168: {
			if (event != null && event.data != null) {
				TransBean transMsg = (TransBean) event.data;
				RateTransReqBean rateTrans = new RateTransReqBean();
				rateTrans.setMsg_id(transMsg.getMessageId());
				rateTrans.setRating(transMsg.getTransRate());
				rateTrans.setRequestType(eventType);
				requestBean = rateTrans;
			}
		}
			break;
		case 166: {
			if (event != null && event.data != null) {
				TransBean transMsg = (TransBean) event.data;
				TranscribeMsgReqBean transcribeReqBean = new TranscribeMsgReqBean();
				transcribeReqBean.setMsg_id(transMsg.getMessageId());
				transcribeReqBean.setGuid(transMsg.getTransGuid());
				if (transMsg.getCheckStatus() != null
						&& transMsg.getCheckStatus())
					transcribeReqBean.setChk_status(true);

				transcribeReqBean.setRequestType(eventType);
				requestBean = transcribeReqBean;
			}
		}
			break;
		case 58: {
			ForwardMsg forwardMsg = new ForwardMsg();
			MessageBean msgBean= (MessageBean) event.data;
			ArrayList<ContactIdList> contactIdList = event.m;
			FromLocationReq fromLocationReq = null;
			if(msgBean!= null){
				// celebrity is forwarded as vb; vb and every other type are forwarded as iv.
				if (msgBean.messageType.equalsIgnoreCase("celebrity")) {
					forwardMsg.setMsg_type("vb");
				}else if(msgBean.getMessageType().equalsIgnoreCase("vb")){
					forwardMsg.setMsg_type("iv");
				}else{
					forwardMsg.setMsg_type("iv");
				}
				forwardMsg.setGuid(msgBean.getMessageGuid());
				forwardMsg.setMsg_id(msgBean.getMessageId());
				fromLocationReq = new FromLocationReq();
				fromLocationReq.setLatitude(msgBean.getLatitude());
				fromLocationReq.setLocation_nm(msgBean.getLocationName());
				fromLocationReq.setLongitude(msgBean.getLongitude());
				fromLocationReq.setLocale(msgBean.getLocaleStr());

			}
			forwardMsg.setRequestType(eventType);
			forwardMsg.setUser_secure_key(Engine.getInstance()
					.getFrontEnd().getUserSecureKey());
			forwardMsg.setFetch_msgs(true);
			forwardMsg.setSub_ser_id(0);
			forwardMsg.setDef_ser_id(0);
			forwardMsg.setContact_ids(contactIdList);
			forwardMsg.setContact_id(engine.getFrontEnd().getLoginId());
			// The max message id is narrowed to int here, while the other send requests pass it as
			// a long.
			forwardMsg
					.setFetch_after_msgs_id((int) engine.getFrontEnd().getMaxMsgId().longValue());
			forwardMsg.setFrom_location(fromLocationReq);
			requestBean = forwardMsg;

		}
		break;
		default:
			break;
		}

		return requestBean;
	}

	/**
	 * Builds the text send request for a queued message. Contact ids come from the bean when it
	 * has a list; otherwise they are derived, with the ring subtype passing true to
	 * getContactIdList. The request type follows the message type: mc gives 153, voip gives 164
	 * with the call details attached, and anything else gives 4.
	 */
	private RequestBean buildSendTextRequest(MessageBean messageBean) {

		AppConfig frontEnd = Engine.getInstance().getFrontEnd();
		FromLocationReq fromLocationReq = new FromLocationReq();
		SendMsg msg = new SendMsg();

		if (null != messageBean
				&& null != messageBean.getLocationName()) {
			fromLocationReq.setLatitude(messageBean.getLatitude());
			fromLocationReq.setLongitude(messageBean.getLongitude());
			fromLocationReq.setLocale(messageBean.getLocaleStr());
			fromLocationReq.setLocation_nm(messageBean.getLocationName());
		}

		msg.setGuid(messageBean.getMessageGuid());

		msg.setMsg_text(messageBean.getMessageContent());
		msg.setType(messageBean.getMessageType());
		msg.setMsg_type("t");

		msg.setMsg_subtype(messageBean.getMessageSubType());

		if (messageBean.getFriendFBUserId() != null)
			msg.setFriend_fb_user_ids(messageBean.getFriendFBUserId());

		msg.setGuid(messageBean.getMessageGuid());

		msg.setUser_secure_key(frontEnd.getUserSecureKey());

		if (null == messageBean.getConatctIdsList()) {
			if(!TextUtils.isEmpty(messageBean.messageSubType) && messageBean.messageSubType.equals("ring")){
				msg.setContact_ids(AppUtils.getContactIdList(messageBean, true));
			}else{
				msg.setContact_ids(AppUtils.getContactIdList(messageBean, false));}
		} else {
			msg.setContact_ids(messageBean.getConatctIdsList());
		}

		msg.setFetch_msgs(true);
		msg.setFetch_after_msgs_id(frontEnd.getMaxMsgId());
		if (Engine.debugLog)
			WelravoApp.getAppHelper().logInfo(
					"SendTextPending : Max message Id is : " + frontEnd.getMaxMsgId());
		msg.setFrom_location(fromLocationReq);
		msg.setSub_ser_id(0);
		msg.setDef_ser_id(0);
		msg.setContact_id(frontEnd.getLoginId());
		if (!TextUtils.isEmpty(messageBean.messageType) &&
				messageBean.messageType.equals("mc")) {
			msg.setRequestType(153);
		} else if (!TextUtils.isEmpty(messageBean.messageType) &&
				messageBean.messageType.equals("voip")) {
			msg.setRequestType(164);
			msg.setCall_at( messageBean.getMessageDate());
			msg.setStatus(messageBean.getStatus());
			msg.setQuality(messageBean.getQuality());
			msg.setDuration(messageBean.getDuration());
			msg.setPn_delay(messageBean.getPn_delay());
			msg.setSip_delay(messageBean.getSip_delay());
			msg.setFrom_phone(messageBean.getFrom_phone());
		} else {
			msg.setRequestType(4);
		}
		msg.setFetch_msg_activities(true);
		msg.setFetch_after_msg_activity_id(Engine.getInstance()
				.getFrontEnd().getLastFetchedActivityId());
		msg.setMsg_header(messageBean.getMessageHeader());

		return msg;
	}

	/**
	 * Handles a self-chat message: stores its phone number, posts engine event 59, shows and
	 * tracks the self-call notification, clears the self-call flag, then sends a read request of
	 * type 16 for that one message id as iv.
	 */
	private void sendReadReceipt(MsgsRes msg) {
		ChatResult cr = new ChatResult();
		cr.resultCode = 100;
		AppUtils.setAndPersist(msg.from_phone_num);
		Engine.getInstance().addEngineEvent(1, 59, null);
		AppUtils.showSelfCallNotification(WelravoApp.getAppContext(),AppUtils.formatPhoneNumberAs(WelravoApp.getAppContext(), msg.from_phone_num, msg.from_phone_num));
		AppUtils.trackSelfMissedCall(WelravoApp.getAppContext(), msg.from_phone_num, AppConfig.getInstance().getSelfCallScreen());
		Engine.getInstance().getFrontEnd().setSelfCallInitiated(false, "");
		ArrayList<Long> list = new ArrayList<Long>();
		list.add(msg.msg_id);
		ReadMsgs readMsgs = new ReadMsgs();
		readMsgs.setMsg_ids(list);
		readMsgs.setMsg_ids_type("iv");
		readMsgs.setRequestType(16);
		readMsgs.setUser_secure_key(Engine.getInstance().getFrontEnd()
				.getUserSecureKey());
		UiEvent uiEvent = new UiEvent();
		uiEvent.request = readMsgs;
		sendRequest(16, uiEvent);

	}

	/**
	 * Scans new messages for other parties not yet known. iv contacts outside the preference set
	 * are gathered and requested under event 116, with their contact ids kept as a carrier map.
	 * Group ids outside the preference list trigger event 131. notes and fb messages are skipped.
	 */
	private void processIncomingMessages(ArrayList<MsgsRes> tempMsgList) {

		if (tempMsgList == null || tempMsgList.isEmpty()) {
			return;
		}

		Engine engine = Engine.getInstance();
		HashSet<String> newIvUsers = new HashSet<String>();
		HashSet<String> groupIds = new HashSet<String>();
		HashMap<String, String> carrierMap = new HashMap<String, String>();
		String lastCotactId;
		String lastType;
		String lastContact;
		boolean flag = false;

		// When the load flag is set, every stored IV user is requested as well, and the flag is
		// cleared so this happens once.
		if (engine.getFrontEnd().isLoadIvUserList()) {
			engine.getUserPrefs().loadIvUsers();
			engine.getFrontEnd().setLoadIvUserList(false);
			HashSet<String> set = engine.getUserPrefs().getIvUsers();

			if (set != null && !set.isEmpty())
				newIvUsers.addAll(set);
		}

		String msgType;
		for (MsgsRes msgRes : tempMsgList) {
			msgType = msgRes.getType();


			if ("notes".equals(msgType)
					|| "fb".equals(msgType)) {
				continue;
			}

			// search_in holds the other side's numbers: recipients for sent messages, senders for
			// received ones.
			ArrayList<ContactIdList> search_in = null;
			if (msgRes.getMsg_flow().equals("s"))
				search_in = msgRes.getRecipient_contact_ids();
			else if (msgRes.getMsg_flow().equals(
					"r"))
				search_in = msgRes.getSender_contact_ids();

			ArrayList<ContactIdList> contactIds = msgRes.getContact_ids();
			if (contactIds != null) {
				lastContact = null;
				lastType = null;
				lastCotactId = null;

				// keep the last contact that is not the current user
				for (ContactIdList contactIdList : contactIds) {
					// The last entry that is not the user's own id wins, so for [friend, self] the
					// friend is kept.
					String lastActivity = contactIdList.getContact();
					if (!TextUtils.isEmpty(lastActivity)
							&& !lastActivity.equalsIgnoreCase(Engine
							.getInstance().getFrontEnd().getIvUserIdStr())) {
						lastContact = contactIdList.getContact();
						lastType = contactIdList.getType();
						lastCotactId = contactIdList.getContact_id();
					}
				}
				if ("iv".equals(lastType)) {
					boolean isNewIvUser = false;
					// A new iv contact's numbers are written to the contact table first; if any
					// row matched, the contact joins the preference set and is not requested
					// below.
					if (!ContactTableHelper.isInPreferenceSet(lastContact)
							&& null != search_in && !search_in.isEmpty()) {
						isNewIvUser = markContactsAsIv(lastContact, search_in);
					}

					if (isNewIvUser) {
						flag = true;
						ContactTableHelper.addToPreferenceSet(lastContact);
					}
					if (!ContactTableHelper.isInPreferenceSet(lastContact)) {
						newIvUsers.add(lastContact);
						if (lastCotactId != null) {
							carrierMap.put(lastContact, lastCotactId);
						}

					}
				}
				if ("g".equals(lastType)) {
					if (!ContactTableHelper
							.isInPreferenceList(lastContact)) {
						groupIds.add(lastContact);
					}

				}
			}
		}

		// The carrier map is set to null when empty, so an earlier map is not reused by the
		// request.
		if (!newIvUsers.isEmpty()) {
			UiEvent e = new UiEvent();
			e.contactIds = new ArrayList<String>(newIvUsers);
			if (carrierMap.size() > 0) {
				engine.getFrontEnd().setCarrierMap(
						(HashMap<String, String>) carrierMap);
			} else {
				engine.getFrontEnd().setCarrierMap(
						(HashMap<String, String>) null);
			}

			engine.addEngineEvent(1,
					116, e);
		} else {
			if (flag)
				engine.sharedFlagD = true;
		}

		if (!groupIds.isEmpty()) {
			engine.addEngineEvent(1,
					131, null);
		}

	}

	/**
	 * Divides the file's byte length by 16000, so a 48000-byte file gives 3. A missing file has
	 * length 0 and gives 0; a null path throws, is logged, and also gives 0.
	 */
	private int getDuration(String localPathOfImage) {
		int duration = 0;
		// duration estimated from the file size
		try {
			File file = new File(localPathOfImage);
			duration = (int) (file.length() / 16000);
		} catch (Exception e) {
			WelravoApp.getAppHelper().logError("getDuration() "+e.getMessage() );
			e.printStackTrace();
		}
		return duration;
	}

	/**
	 * Synchronized, so two threads cannot each create an instance.
	 */
	public static synchronized MessageHandler getInstance() {
		if (instance == null) {
			instance = new MessageHandler();
		}
		return instance;
	}
	/**
	 * One-element argument array reused by both Facebook queries in loadFacebookChat.
	 */
	String facebookChatArgs[] = new String[1];

	/**
	 * Both placeholders of the my-messages queries get the user's own id in loadMyMessages.
	 */
	private String myMessagesArgs[] = new String[2];
	private String myvoboChatQuery = "SELECT * from MessageTable WHERE "+sentVoiceWhere+orderByMessageIdAsc;
	/**
	 * Unsent vb rows ordered by date; loadMyMessages appends them after the sent rows.
	 */
	private String orderByPendingMessage = "SELECT * from MessageTable WHERE "+pendingVoiceWhere+orderByDateAsc;

	/**
	 * Releases the current instance and clears the field, so the next getInstance builds a fresh
	 * one with an empty pending queue.
	 */
	public static void releaseInstance() {
		if (MessageHandler.instance != null)
			MessageHandler.instance.release();
		MessageHandler.instance = null;
	}

	/**
	 * Updates the message table for a UI event and notifies the UI.
	 * @param uiEventType event type reported back to the UI
	 * @param uiEvent event carrying the notification payload
	 */
	private void handleUiEvent(int uiEventType,
			UiEvent uiEvent) {
		// The payload is read as a NotificatonResp and its msg_id parsed into a Long. like,
		// unlike, listen, forward, fbp and twp set the matching column; download only relabels the
		// payload. The list is refreshed for the field uiEventType, while the UI is told under the
		// parameter.
		MessageUtils msgUtils = Engine.getInstance().getAppState();
		if (uiEvent != null) {
			ChatResult result = new ChatResult();
			NotificatonResp payload = (NotificatonResp)uiEvent.payload;
			Long messageId = Long.valueOf(payload.getMsg_id());
			if ("like".equalsIgnoreCase(uiEvent.action)) {
				int count = msgUtils.updateMessageColumn(messageId,1,"MSG_LIKED");
				if (count < 1) {
					if (Engine.debugLog) {
						WelravoApp.getAppHelper()
								.error("handleUIEvent() : Message Table could not be updated.");
					}
				}
			} else if ("unlike".equalsIgnoreCase(uiEvent.action)) {
				int count = msgUtils.updateMessageColumn(messageId,0,"MSG_LIKED");
				if (count < 1) {
					if (Engine.debugLog) {
						WelravoApp.getAppHelper()
								.error("handleUIEvent() : Message Table could not be updated.");
					}
				}
			}
			else if ("download".equalsIgnoreCase(uiEvent.action)) {

				payload.setType("download");

			}
			else if ("listen".equalsIgnoreCase(uiEvent.action)) {
				// listen sets MSG_READ_CNT to 1 without checking the stored count.
				msgUtils.updateMessageColumn(messageId, 1, "MSG_READ_CNT");
				payload.setType("listen");
			}
			else if ("forward".equalsIgnoreCase(uiEvent.action)) {
				int count = msgUtils.updateMessageColumn(messageId, 1, "MSG_FORWARD");

				if (count < 1) {
					if (Engine.debugLog) {
						WelravoApp.getAppHelper()
								.error("handleUIEvent() : Message Table could not be updated.");
					}
				}
			}
			else if ("fbp".equalsIgnoreCase(uiEvent.action)) {
				int count = msgUtils.updateMessageColumn(messageId, 1, "MSG_FB_POST");
				if (count < 1) {
					if (Engine.debugLog) {
						WelravoApp.getAppHelper()
								.error("handleUIEvent() : Message Table could not be updated.");
					}
				}

			}
			else if ("twp".equalsIgnoreCase(uiEvent.action)) {
				int count = msgUtils.updateMessageColumn(messageId, 1, "MSG_TW_POST");
				if (count < 1) {
					if (Engine.debugLog) {
						WelravoApp.getAppHelper()
								.error("handleUIEvent() : Message Table could not be updated.");
					}
				}

			}

			refreshChatMessagesForUi(this.uiEventType);
			result.status = 100;

			Engine.getInstance().sendNotificationToUi(uiEventType, result);
		}
	}
	
	/**
	 * Process Received List of Each message
	 * @param list: List of Received Message from server
	 */
	private void processReceivedList(ArrayList<MsgsRes> list) {
		Engine engine = Engine.getInstance();
		// Only in session state 5 can the flag become true; it is then true when a chat is open
		// and every received message in the list belongs to it.
		boolean showNotification = false;
		try {
			// Notify while logged in, unless a received message belongs to a chat other than the open one.
			if (engine.getSessionState().current.stateCode == 5) {
				// Stays false when no chat is open, so every received message then notifies.
				boolean isContain = conversation != null;
				if (conversation != null) {
					Iterator<MsgsRes> listIterator = list.iterator();
					while (listIterator.hasNext()) {
						MsgsRes msgRes = listIterator.next();
						if (msgRes.getMsg_flow().equalsIgnoreCase("r")) {
							ConversationBean currentBean = engine.getAppState()
									.findContactConversation(msgRes.getContact_ids(), msgRes.getType());
							// A null conversation from findContactConversation throws and is
							// caught below, so no notification step runs for this list.
							String contactID= currentBean.getReceiverId();
							String conversationID = conversation.getReceiverId();
							if (!contactID.equals(conversationID)) {
								isContain = false;
								break;
							}
						}

					}
				}
				if (isContain) {
					showNotification = true;
				} else {
					showNotification = false;
				}
			}
			// The flag arrives in notifyMessages as fromDB, where true rebuilds the notification
			// hidden unless alwaysNotify is set.
			notifyMessages(showNotification,list);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * True when the logged-in user sent the message and its first two contact entries share a
	 * contact_id; fewer than two entries never count.
	 */
	private boolean isSelfChatMessage(MsgsRes msgRes) {
		if(Engine.getInstance().getFrontEnd().getIvUserId() == msgRes.from_iv_user_id) {
			if(msgRes.contact_ids != null && msgRes.contact_ids.size() > 1){
				if(msgRes.contact_ids.get(0).contact_id.equals(msgRes.contact_ids.get(1).contact_id)){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Drops the message from the queue; then, with network access, refills from the database when
	 * the queue is empty and sends the next message. Without network the queue only shrinks.
	 */
	private void resendPending(String msgId) {
		removeFromPendingMsgQueue(msgId);
		boolean networkStatus = AppUtils.isNetworkAvailable(WelravoApp.getAppContext());
		if (networkStatus) {
			if (pendingMessages.size() == 0) {
				this.addPendingMsgToQueue();
			}
			if (pendingMessages.size() != 0) {
				this.sendAllUnSentMessages();
			}
		}
	}
	
	/**
	 * Converts blog entries from the server into received vb rows of type iv from each blogger and
	 * inserts them. Text blogs store their data as content; others store the web URI and the
	 * current codec name. Each row gets a new UUID as GUID, and null entries are skipped.
	 */
	public void saveVoboloBlogs(ArrayList<BlogListResp> blogList) {

		if (blogList != null && blogList.size() != 0) {

			int blogListSize = blogList.size();
			if (Engine.debugLog) {
				WelravoApp
						.getAppHelper()
						.info("saveVoboloBlog() : vobolo blog list size from server : "
								+ blogListSize);
			}
			ArrayList<MessageBean> blogBeanList = new ArrayList<MessageBean>();
			AppConfig config = Engine.getInstance().getFrontEnd();
			for (int i = 0; i < blogListSize; i++) {

				BlogListResp blogListResp = blogList.get(i);

				if (blogListResp != null) {

					MessageBean blogBean = new MessageBean();
					blogBean.setFromIVId(config.getIvUserId());
					blogBean.setReceiverId(Long.toString(blogListResp.getBlogger_id()));
					blogBean.setMessageId(blogListResp.getBlog_id());

					final String blogType = String
							.valueOf(blogListResp.getBlog_type());
					blogBean.setMessageContentType(blogType);
					blogBean.setDuration(blogListResp.getBlog_duration());
					blogBean.setMessageDate(blogListResp
							.getBlog_date_long());
					blogBean.setMessageReadCount(blogListResp
							.getIv_blog_heard_cnt());
					blogBean.setAnnotation(blogListResp.getAnnotation());
					blogBean.setReceiverType("iv");
					blogBean.setMessageType("vb");
					blogBean.setMessageFlow("r");
					blogBean.setMessageGuid(AppUtils.generateUuid());
					blogBean.setLoggedInUserId(Long.toString(config
							.getIvUserId()));
					if (blogType.equalsIgnoreCase("t")) {
						blogBean.setMessageContent(blogListResp
								.getBlog_data());
					} else {
						blogBean.setMessageContent(blogListResp
								.getBlog_web_data_URI());
						blogBean.setMediaFormat(AudioFileUtils.getCodecName());
					}

					blogBean.setConversationType("blog");

					blogBeanList.add(blogBean);
				}
			}

			if (blogBeanList != null && blogBeanList.size() > 0) {
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().debug(
							"saveVoboloBlog() : blogBeanList size is :"
									+ blogBeanList.size());
				}
				int result = Engine.getInstance().getAppState()
						.insertMessages(blogBeanList);
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().debug(
							"saveVoboloBlog() : insert result is :" + result);
				}
			} else {
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().debug(
							"saveVoboloBlog() : blogBeanList is null:");
				}
			}
		} else {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().info(
						"networkCallback() : FETCHIVUSERVOBOLO BlogList is null");
			}
		}

	}

	/**
	 * Applies server activities to stored messages. Deletes act at once, by id for revokes and
	 * through deleteMessage otherwise. Sharing activities count only when done by the user, and a
	 * trans activity with stored transcription GUIDs queues event 166 instead. Everything else is
	 * grouped by message id and written in one transaction, one row update per message.
	 */
	public void applyActivities(ArrayList<MsgActivtiesList> activities) {
		if (activities == null) {
			;
		} else {
			HashMap<Long, ArrayList<String>> msgTypeMap =
					new HashMap<Long, ArrayList<String>>();

			Engine engine = Engine.getInstance();
			Long ivUserId = engine.getFrontEnd().getIvUserId();
			MessageUtils msgUtils = engine.getAppState();

			for (MsgActivtiesList activity : activities) {
				long msgId = activity.getMsg_id();
				ArrayList<String> activityList;

				String activityType = activity.getActivity_type();
				if (activityType.equalsIgnoreCase("delete")) {
					String reason = activity.getReason();
					if (reason != null
							&& reason.toLowerCase().contains("revoke")) {
						msgUtils.deleteById(msgId);
					} else {
						msgUtils.deleteMessage(msgId, WelravoApp.getAppContext());
					}
				} else if (activityType.equals("fbp")
						|| activityType.equals("vbp")
						|| activityType.equals("twp")
						|| activityType.equals("forward")) {
					// Sharing activities are only recorded when done by the logged-in user.
					if(ivUserId.equals(activity.getBy_iv_user_id())) {
						activityList = msgTypeMap.get(msgId);
						if (activityList == null) {
							activityList = new ArrayList<String>();
							msgTypeMap.put(msgId, activityList);
						}
						activityList.add(activity.getActivity_type());
					}
				} else {
					if (activityType.equals("trans")) {
						// Queue a transcription status fetch for this message.
						String[] transGuidArray = 
								MessageUtils.getTransGuidsForMsg(activity.getMsg_id());
						if (transGuidArray != null) {
							final UiEvent transEvent = new UiEvent();

							TransBean transBean = new TransBean();
							transBean.setMessageId(activity.getMsg_id());

							// Only the first stored transcription GUID is used for the status
							// check.
							transBean.setTransGuid(transGuidArray[0]);
							transBean.setCheckStatus(true);
							transBean.setTransReqStatus("q");
							transEvent.payload = transBean;
							Engine.getInstance().addEngineEvent(
									1,
									166,
									transEvent);
							continue;
						}
					}
					activityList = msgTypeMap.get(msgId);
					if (activityList == null) {
						activityList = new ArrayList<String>();
						msgTypeMap.put(msgId, activityList);
					}
					activityList.add(activity.getActivity_type());
				}
			}

			DatabaseManager db = engine.getDatabase();
			try {
				db.database.beginTransaction();
				// A return inside the loop still runs the finally block, so updates already made
				// are committed.
				for (Long msgId : msgTypeMap.keySet()) {
					ArrayList<String> activityList = msgTypeMap.get(msgId);
					if (activityList == null) {
						return;
					}

					ContentValues values = buildActivityValues(activityList);
					// mc_ok and mc_err also set the state and text; when both appear, the later
					// one in the list overwrites the earlier.
					if (activityList.contains("mc_ok")
							|| activityList.contains("mc_err")) {
						for (int i = 0; i < activityList.size(); i++) {
							final String state = activityList.get(i);
							putCallStateValues(msgId, state, values);
						}
					}

					msgUtils.updateMessageRow(values, msgId);
				}
			} finally {
				db.database.setTransactionSuccessful();
				db.database.endTransaction();
			}
		}
	}

	
	/**
	 * An empty queue returns false without a lookup; otherwise membership is decided by GUID key.
	 */
	private boolean isPendingMsg(String messageGuid) {
		boolean pendingFlag = true;
		if (pendingMessages.size() == 0) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().info(
						"checkMsgExist() : Pending message queue is found null");
			}
			pendingFlag = false;
		} else {
			pendingFlag = pendingMessages.containsKey(messageGuid);
			if (Engine.debugLog) {
				WelravoApp
						.getAppHelper()
						.info("checkMsgExist() : Message flag exist in pendingMsgQueue : "
								+ pendingFlag);
			}
		}
		return pendingFlag;

	}
	
	/**
	 * Builds the message table column values for the given activities.
	 */
	private ContentValues buildActivityValues(ArrayList<String> activityList) {
		// Each activity sets its column to "1"; when both like and unlike are present, unlike wins
		// because it is put last.
		ContentValues values = new ContentValues();

		if (activityList.contains("like")) {
			values.put("MSG_LIKED", "1");
		}

		if (activityList.contains("unlike")) {
			values.put("MSG_LIKED", "0");
		}

		// A "listen" activity marks the message both read and seen.
		if (activityList.contains("listen")) {
			values.put("MSG_READ_CNT", "1");
			values.put("MSG_SEEN_CNT", "1");
		}

		if (activityList.contains("fbp")) {
			values.put("MSG_FB_POST", "1");
		}
		if (activityList.contains("twp")) {
			values.put("MSG_TW_POST", "1");
		}

		if (activityList.contains("forward")) {
			values.put("MSG_FORWARD", "1");
		}

		if (activityList.contains("vbp")) {
			values.put("MSG_VB_POST", "1");
		}
		if (activityList.contains("download")) {
			values.put("MSG_DOWNLOAD_CNT", "1");
		}

		return values;
	}

	/**
	 * Returns true only when an entry was present and removed; an empty key or an empty queue
	 * returns false.
	 */
	private boolean removeFromPendingMsgQueue(String key) {
		boolean stat = false;
		MessageBean messageBean = null;
		if (TextUtils.isEmpty(key) || pendingMessages.size() == 0) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().debug("removeFromPendingMsgQueue() : Message bean is found null ");
			}
		} else {
			if (pendingMessages.containsKey(key)) {
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().debug(
							"removeFromPendingMsgQueue() : Size before removing : "
									+ pendingMessages.size());
				}
				messageBean = pendingMessages.remove(key);
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().debug("removeFromPendingMsgQueue() : Size After removing : "+ pendingMessages.size());
				}
				if (messageBean != null) {
					stat = true;
				}
			}
		}
		return stat;
	}

	/**
	 * Returns null for a null or empty list rather than an empty one, and null entries become null
	 * elements.
	 */
	private ArrayList<MessageBean> convertToMessageBeans(ArrayList<MsgsRes> list) {
		ArrayList<MessageBean> messageList = null;
		if (list != null) {
			if (list.size() != 0) {
				messageList = new ArrayList<MessageBean>();
				Iterator<MsgsRes> listIterator = list.iterator();
				while (listIterator.hasNext()) {
					MsgsRes msgRes = (MsgsRes) listIterator.next();
					MessageBean bean = convertToMessageBean(msgRes);
					messageList.add(bean);

				}
			}
		}
		return messageList;
	}

	/**
	 * Chooses the query by what the open conversation holds: a receiver id other than empty or "0"
	 * uses the receiver query, otherwise a Facebook id uses the friend query. The result replaces
	 * messageItems; with no conversation the list is emptied.
	 */
	public void loadFacebookChat() {
		MessageUtils msgUtils = null;
		ArrayList<MessageBean> fbChatList = null, chatlist = new ArrayList<MessageBean>();
		if(conversation != null) {
			String receiverId = conversation.getReceiverId();
			msgUtils = Engine.getInstance().getAppState();

			if (!TextUtils.isEmpty(receiverId) && !receiverId.equalsIgnoreCase("0")) {
				facebookChatArgs[0] = conversation.getReceiverId();
				fbChatList = msgUtils.queryMessages(fbReceiverQuery, facebookChatArgs);

			} else {
				if (!TextUtils.isEmpty(conversation.getFacebookId())) {
					facebookChatArgs[0] = conversation.getFacebookId();
					fbChatList = msgUtils.queryMessages(facebookChatQuery, facebookChatArgs);
				}
			}

			if (fbChatList != null && fbChatList.size() > 0) {
				chatlist.addAll(fbChatList);
			}
		} else {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().info("setMyFacebookChatList : Message list is 0");
			}
		}
		if (Engine.debugLog) {
			WelravoApp.getAppHelper()
					.info("setMyFacebookChatList : Message list is : " + chatlist.size());
		}
		this.replaceBeans(chatlist);
	}

	/**
	 * Returns whatever ChatDataManager's page load returns; event 113 treats -10005 as an empty
	 * page and fetches older messages.
	 */
	private int countChatMessages() {
		Context context = WelravoApp.getAppContext();
		int msgCount = ChatDataManager.getInstance().loadConversationPage(conversation, context);
		return msgCount;
	}

	/**
	 * Fills messageItems with the user's sent vb messages in server-id order, followed by the
	 * unsent ones in date order, so unsent items always appear after the sent ones.
	 */
	public void loadMyMessages() {
		ArrayList<MessageBean> myMessages = null, pendingMessageList = null, chatMessageList = new ArrayList<MessageBean>();
		Engine engine = Engine.getInstance();
		String ivUserId = engine.getFrontEnd().getIvUserIdStr();

		myMessagesArgs[0] = ivUserId;
		myMessagesArgs[1] = ivUserId;

		myMessages = engine.getAppState().queryMessages(myvoboChatQuery, myMessagesArgs);

		if (myMessages != null && myMessages.size() > 0) {
			chatMessageList.addAll(myMessages);
		}

		pendingMessageList = engine.getAppState().queryMessages(orderByPendingMessage, myMessagesArgs);

		if (pendingMessageList != null && pendingMessageList.size() > 0) {
			for (MessageBean pendingMessageBean : pendingMessageList) {
				chatMessageList.add(pendingMessageBean);
			}
		}

		this.replaceBeans(chatMessageList);
	}

	/**
	 * Clear the chat history
	 */
	public void clearChatHistory() {
		// Hands the open conversation to ChatDataManager.refreshChatList; event 48 then reports
		// whether the chat list has entries.
		Context context = WelravoApp.getAppContext();
		ChatDataManager.getInstance().refreshChatList(conversation, context);
	}
	
	/**
	 * Adding message to pending message queue which are all need to send server
	 */
	private void addPendingMsgToQueue() {
		// Copies unsent messages from storage into the queue in the order getPendingMessages
		// returns them, skipping GUIDs already queued, so repeated calls add no duplicates.
		if(busy) {
			return;
		}
		// add stored pending messages to the in-memory pending message queue
		MessageUtils notifQueryManager = Engine.getInstance().getAppState();
		ArrayList<MessageBean> list = notifQueryManager.getPendingMessages();
		boolean existInList = false;
		int listSize = 0;
		if (list != null) {
			listSize = list.size();
			if (listSize != 0) {
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().info(
							"addPendingMsgToQueue() : list size  : " + listSize);
				}

				Iterator<MessageBean> listIterator = list.iterator();
				while (listIterator.hasNext()) {
					MessageBean messageBean = listIterator.next();
					existInList = this.isPendingMsg(messageBean.getMessageGuid());
					if (existInList != true) {
						if (Engine.debugLog) {
							WelravoApp
									.getAppHelper()
									.info("addPendingMsgToQueue() : Message Guid is added in pendingMsgQueue : "
											+ messageBean.getMessageGuid());
						}
						pendingMessages.put(messageBean.getMessageGuid(), messageBean);
					}
				}
			}
		}
	}

	/**
	 * Sends only the first queued message; the next goes out when its reply arrives through
	 * processMessageResponse or handleSendMessageError. The content type picks the request: t
	 * gives 43, or 152 for the ring subtype; a gives 42; i gives 127. Any other type builds
	 * nothing, but the entry still leaves the queue.
	 */
	private void sendAllUnSentMessages() {
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().info("Inside sendAllUnSentMessages ");
		}
		MessageBean messageBean = null;
		if (pendingMessages.size() == 0) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().error(
						"sendAllUnSentMessages() : Pending Message Queue is null");
			}
		} else {
			Set<Map.Entry<String, MessageBean>> setHM = pendingMessages.entrySet();
			Iterator<Map.Entry<String, MessageBean>> it  = null;
          if (setHM != null)
              it = setHM.iterator();
            // Take the first entry of the queue.
            if (it != null) {
                Map.Entry<String, MessageBean> Pair = it.next();
                String messageGuId = Pair.getKey();
                messageBean = pendingMessages.get(messageGuId);
            }
			if (messageBean == null) {
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().error(
							"sendAllUnSentMessages() : Pending Message Queue is null");
				}
			} else {
				final UiEvent event = new UiEvent();
				event.payload = messageBean;
				// the request builders (43, 152, 42, 127) read the message from data
				event.data = messageBean;
				String messageContentType = messageBean.getMessageContentType();
				// The content type must be non-null here, since equals is called on it.
				if (messageContentType.equals("t")) {
					int requestType = 43;
					if(!TextUtils.isEmpty(messageBean.messageSubType)){
						if(messageBean.messageSubType.equals("ring"))
							requestType = 152;
					}
					event.request = this.getRequestBean(requestType, event);
					event.unread = messageBean.unreadCount;
					if (Engine.debugLog) {
						WelravoApp
								.getAppHelper()
								.info("SendTextMsg : Adding Event for Sending text To Network  : "
										+ System.currentTimeMillis());
					}
					this.sendRequest(requestType, event);
				} else if (messageContentType.equals("a")) {
					event.localPath = messageBean.getMessageLocalPath();
					if (Engine.debugLog) {
						WelravoApp
								.getAppHelper()
								.info("SendVoiceMsg : Adding Event for Sending Voice Msg To Network  : "
										+ System.currentTimeMillis());
					}
					int requestType = 42;
					event.request = this.getRequestBean(requestType, event);

					if (Engine.debugLog) {
						WelravoApp
								.getAppHelper()
								.info("SendVoiceMsg : Adding Sending Voice Msg To Network Queue  : "
										+ System.currentTimeMillis());
					}
					this.sendRequest(requestType, event);
				}
				else if (messageContentType.equals("i")) {
					event.localPath = messageBean.getMessageLocalPath();
					if (Engine.debugLog) {
						WelravoApp
								.getAppHelper()
								.info("SendImageMsg : Adding Event for Sending Image Msg To Network  : "
										+ System.currentTimeMillis());
					}
					int requestType = 127;
					event.request = this.getRequestBean(requestType, event);

					if (Engine.debugLog) {
						WelravoApp
								.getAppHelper()
								.info("SendImageMsg : Adding Sending Image Msg To Network Queue  : "
										+ System.currentTimeMillis());
					}
					this.sendRequest(requestType, event);
				}
				// The entry leaves the queue right after sendRequest returns, whatever the content
				// type and whatever sendRequest reports. addPendingMsgToQueue puts it back only
				// if getPendingMessages still returns it.
				if (!TextUtils.isEmpty(messageBean.getMessageGuid())) {
					removeFromPendingMsgQueue(messageBean.getMessageGuid());
				}
			}

		}
	}

	@Override
	public int sendRequest(int req, UiEvent payload) {
		return super.sendRequest(req, payload);
	}

	/**
	 * Posts the bean as the payload of engine event 60, which dispatchRequest sends only when the
	 * message has a server id.
	 */
	public ChatResult queueBean(BaseBean bean) {
		ChatResult result = new ChatResult();
		UiEvent event = new UiEvent();
		event.payload = bean;
		// The status is whatever addEngineEvent returns for event 60.
		result.status = Engine.getInstance().addEngineEvent(1, 60, event);
		return result;
	}

	/**
	 * Deletes a message, choosing the path by what it is. A non-ring mc message with grouped
	 * missed-call ids posts one event 24 per id and returns the last result. A message without a
	 * server id is deleted locally by GUID and reported as ok at once. Anything else posts event
	 * 24, which deletes locally and asks the server.
	 */
	public ChatResult deleteMessage(BaseBean bean,Boolean forcefulDelete) {
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug("deleteMessage() : ENTER");
		}
		ChatResult result = null;
		Engine engine = Engine.getInstance();
		MessageBean messageBean = (MessageBean)bean;

		if("mc".equalsIgnoreCase(messageBean.getMessageType()) && !("ring".equalsIgnoreCase(((MessageBean) bean).messageSubType))) {
			ArrayList<Long> missedCallList = messageBean.getContMsgIdForMissedCall();
			if(missedCallList != null && missedCallList.size() > 0) {
				for(int l = 0; l < missedCallList.size(); l++) {
					result = new ChatResult();
					MessageBean msgBean = new MessageBean();
					msgBean.setMessageId(missedCallList.get(l));
					UiEvent event = new UiEvent();
					event.payload = msgBean;
					if (forcefulDelete != null) {
						event.forceDelete = forcefulDelete;
					}
					result.status = engine.addEngineEvent(1, 24, event);
				}
				return result;
			}
		}
		if (messageBean.getMessageId() == 0){
			// A message without a server id exists only locally, so it is deleted by its GUID.
			engine.getAppState().deleteByGuid( messageBean.getMessageGuid());
			refreshChatMessagesForUi(uiEventType);
			DeleteMsgResponse deleteMsgResponse = new DeleteMsgResponse();
			deleteMsgResponse.setStatus("ok");
			result = new ChatResult();
			result.status = 100;
			result.response = deleteMsgResponse;
			engine.sendNotificationToUi(24, result);

		}else {
			result = new ChatResult();
			UiEvent event = new UiEvent();
			event.payload = bean;
			if (forcefulDelete != null) {
				event.forceDelete = forcefulDelete;
			}
			result.status = engine.addEngineEvent(1, 24, event);
		}
		return result;
	}

    /**
     * Queues bean and u as one engine event. The returned ChatResult carries the value of
     * addEngineEvent in d, and nothing else is set.
     */
    public ChatResult postOnWall(BaseBean bean, String u) {

        if (Engine.debugLog) {
            WelravoApp.getAppHelper().d("postOnWall() :conversation Enter");
        }

        ChatResult chatResult = new ChatResult();
        Engine engine = Engine.getInstance();

        UiEvent postOnWallEvent = new UiEvent();
        postOnWallEvent.l = bean;
        postOnWallEvent.postType = u;

        chatResult.d = engine.addEngineEvent(1, 22, postOnWallEvent);
        return chatResult;
    }

    /**
     * Posts one event 58 per recipient, each with a contact list of the user (iv) plus that
     * recipient. IV profiles are addressed by group id for group contacts and by IV user id
     * otherwise, and are taken out of the hidden tiles; other profiles use their first contact
     * entry when it is tel or e. The result holds only the last post's value.
     */
    public ChatResult inviteContacts(BaseBean bean, ArrayList<BaseBean> recipientsBeans) {

        ChatResult chatResult = new ChatResult();
        Engine engine = Engine.getInstance();
        AppConfig cfg = engine.getFrontEnd();

        String selfId = cfg.getIvUserIdStr();
        if (recipientsBeans != null && recipientsBeans.size() > 0) {
            for (int x = 0; x < recipientsBeans.size(); x++) {
                ArrayList<ContactIdList> contactIdList = null;

                ProfileBean profileBean = (ProfileBean) recipientsBeans.get(x);
                ContactIdList testList = new ContactIdList();

                ContactIdList selfList = new ContactIdList();
                selfList.setContact(selfId);
                selfList.setType("iv");
                contactIdList = new ArrayList<ContactIdList>();
                contactIdList.add(selfList);

                if (profileBean.ivFlag == 1) {

                    /* if ivFlag is true than check for contactType to check if it's a friend request
                     * for a "self" group or for a friend request. If contactType is "g" than pass
                     * iv group_id in "contact" tag and in "type" tag pass "g" else pass iv_user_id
                     * of friend in "contact" tag and pass "iv" in "type" tag.
                     */
                    if (!TextUtils.isEmpty(profileBean.contactType) &&
                            "g".equalsIgnoreCase(profileBean.contactType)) {
                        testList.setContact(String.valueOf(profileBean.groupId));
                        testList.setType("g");
                    } else {
                        testList.setContact(String.valueOf(profileBean.getIvUserId()));
                        testList.setType("iv");
                    }

                    // If this profile is in the hidden list, remove it.
                    ChatTilesDataMgr tileDataMgr = ChatTilesDataMgr.getInstance();
                    tileDataMgr.removeFromHiddenUserIds(testList.getContact());

                    contactIdList.add(testList);
                } else {
                    ArrayList<ProfileContactInfo> contactInfoList = profileBean
                            .getContactInfo();

                    if (contactInfoList != null) {
                        ProfileContactInfo contactInfo = contactInfoList.get(0);
                        if (contactInfo != null) {
                            String contactData = contactInfo.getContactId();
                            if ("tel".equalsIgnoreCase(contactInfo.getType())) {
                                testList.setContact(contactData);
                                testList.setType("tel");
                            } else if ("e".equalsIgnoreCase(contactInfo
                                    .getType())) {
                                testList.setContact(contactData);
                                testList.setType("e");
                            }
                        }
                    }
                    // When the first entry is of another type, testList is added with no contact
                    // or type set.
                    contactIdList.add(testList);
                }

                UiEvent inviteFriendsEvent = new UiEvent();
                inviteFriendsEvent.l = bean;
                inviteFriendsEvent.m = contactIdList;

                chatResult.d = engine.addEngineEvent(1, 58,
                        inviteFriendsEvent);
            }
        }
        return chatResult;
    }

    /**
     * Posts the message under event 64, where saveNewMsg stores it and the queue is sent. A null
     * message is only logged and returns an empty result.
     */
    public ChatResult sendMsg(MessageBean newMessage) {

        ChatResult cr = new ChatResult();

        UiEvent sendVoiceMsgEvent = new UiEvent();
        sendVoiceMsgEvent.l = newMessage;

        if (newMessage != null) {

            if (Engine.debugLog) {
                WelravoApp.getAppHelper().c("SendVoiceMsg : Added event in Engine for Send Voice at : " + System.currentTimeMillis());
            }
            Engine engine = Engine.getInstance();
            cr.d = engine.addEngineEvent(1, 64,
                    sendVoiceMsgEvent);

        } else {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper()
                        .f("Inside sendMsg() : New Message bean is found null");
            }
        }

        return cr;

    }

    /**
     * Posts the request in event.a under event 109; getRequestBean then adds the secure key and
     * the send_email command.
     */
    public ChatResult sendEmail(SendEmail req) {
        ChatResult cr = new ChatResult();

        UiEvent sendFeedbackEvent = new UiEvent();
        sendFeedbackEvent.a = req;

        Engine engine = Engine.getInstance();
        cr.d = engine.addEngineEvent(1, 109, sendFeedbackEvent);
        return cr;
    }

    /**
     * Writes a new outgoing message to the message table with server id 0 and returns the same
     * bean filled in, or null. It stamps the UTC date, a fresh UUID as GUID (voip keeps its own,
     * and a voip message without one is refused), the user as sender, the media format by content
     * type and the cached location. Without network it starts in state 3. A failure rolls the
     * transaction back and returns null.
     */
    public MessageBean saveNewMsg(BaseBean bean, ConversationBean conversation) {

        MessageBean newMessage = null;

        if (Engine.debugLog) {
            WelravoApp.getAppHelper().d("saveNewMsg() : entry");
        }

        if (bean == null) {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().f("saveNewMsg() : new msg is null");
            }
            return null;
        }

        newMessage = (MessageBean) bean;

        if ("voip".equals(newMessage.getMessageType())) {
            if (TextUtils.isEmpty(newMessage.getMessageGuid())) {
                return null;
            }
        }
        Engine engine = Engine.getInstance();
        try {
            AppConfig cfg = engine.getFrontEnd();

            engine.getDatabase().sqLiteDatabase.beginTransaction();

            SQLiteStatement stmt = engine.getAppState().getInsertMessageStatement();
            Calendar c = AppUtils.getUtcCalendar();

            newMessage.setMessageDate(c.getTimeInMillis());
            if (!"voip".equals(newMessage.getMessageType())) {
                newMessage.setMessageGuid(AppUtils.generateUuid());
            }
            newMessage.setFromIVId(cfg.getIvUserId());

            newMessage.setSourceAppType("ivc");
            if ("t".equalsIgnoreCase(newMessage.getMessageContentType())) {
                newMessage.setMediaFormat("");
                newMessage.setMessageLocalPath("");
            } else if ("i".equalsIgnoreCase(newMessage.getMessageContentType())) {

                // Image content containing aud is given format pcm; other image content keeps its
                // format.
                if (newMessage.messageContent
                        .contains("aud")) {
                    newMessage.setMediaFormat("pcm");
                }
            } else {
                newMessage.setMediaFormat(AudioFileUtils.getCodecName());
            }
            newMessage.setDownloadStatus(false);
            newMessage.setMessageInviteURL("");

            if (cfg.isLocationAllowed()) {
                newMessage.setLocationName(cfg
                        .getLocationName());
            }

            if (cfg.getCachedLocation() != null) {
                newMessage.setLatitude(String.valueOf(cfg
                        .getCachedLocation().getLatitude()));
                newMessage.setLongitude(String.valueOf(cfg
                        .getCachedLocation().getLongitude()));
                newMessage.setLocaleStr(cfg.getLocaleString());
            } else {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().f("saveNewMsg() : Location is null");
                }
            }

            if (!AppUtils.isNetworkAvailable(WelravoApp.getAppContext())) {
                newMessage.setMessageState(3);
            }

            stmt.bindString(1, String.valueOf(cfg.getIvUserId()));
            // Server id 0 marks the row unsent; the pending voice queries here select rows with
            // MESSAGE_ID 0.
            stmt.bindLong(2, 0);
            stmt.bindLong(3, c.getTimeInMillis());
            stmt.bindString(4, "ivc");
            stmt.bindString(5, newMessage.getMessageFlow());
            stmt.bindLong(6, newMessage.getFromIVId());

            stmt.bindDouble(7, 0);
            if (!TextUtils.isEmpty(newMessage.getConatcts())) {
                stmt.bindString(8, newMessage.getConatcts());
            } else {
                stmt.bindNull(8);
            }
            if (!TextUtils.isEmpty(newMessage.getReceiverType())) {
                stmt.bindString(9, newMessage.getReceiverType());
            } else {
                stmt.bindNull(9);
            }
            if (!TextUtils.isEmpty(newMessage.getReceiverId())) {
                stmt.bindString(10, newMessage.getReceiverId());
            } else {
                stmt.bindNull(10);
            }
            if (!TextUtils.isEmpty(newMessage.getFriendFBUserId())) {
                stmt.bindString(11, newMessage.getFriendFBUserId());
            } else {
                stmt.bindNull(11);
            }

            stmt.bindString(12, newMessage.getMessageContentType());

            // Text stores 0 in column 13 with no format, image stores 0 with pcm, and audio stores
            // 1 with the codec set above.
            if ("t".equalsIgnoreCase(newMessage.getMessageContentType())) {
                stmt.bindLong(13, 0);
                stmt.bindString(16, "");
            } else if ("i".equals(newMessage.getMessageContentType())) {
                stmt.bindLong(13, 0);
                stmt.bindString(16, "pcm");
            } else {
                stmt.bindString(16, newMessage.mediaFormat);
                stmt.bindLong(13, 1);
            }

            if (!TextUtils.isEmpty(newMessage.getMessageContent())) {
                stmt.bindString(14, newMessage.getMessageContent());
            } else {
                stmt.bindNull(14);
            }

            if (!TextUtils.isEmpty(newMessage.getAnnotation())) {
                stmt.bindString(15, newMessage.getAnnotation());
            } else {
                stmt.bindNull(15);
            }

            stmt.bindLong(17, newMessage.getDuration());

            if ("voip".equals(newMessage.messageType)) {
                stmt.bindLong(18, 0);
            } else {
                stmt.bindLong(18, 0);
            }
            stmt.bindLong(19, 0);

            stmt.bindLong(20, newMessage.getMessageSizeLong());
            if (!TextUtils.isEmpty(newMessage.getMessageLocalPath())) {
                stmt.bindString(21, newMessage.getMessageLocalPath());
            } else {
                stmt.bindNull(21);
            }
            if (!TextUtils.isEmpty(newMessage.getLatitude())) {
                stmt.bindString(22, newMessage.getLatitude());
            } else {
                stmt.bindNull(22);
            }
            if (!TextUtils.isEmpty(newMessage.getLongitude())) {
                stmt.bindString(23, newMessage.getLongitude());
            } else {
                stmt.bindNull(23);
            }
            if (!TextUtils.isEmpty(newMessage.getLocationName())) {
                stmt.bindString(24, newMessage.getLocationName());
            } else {
                stmt.bindNull(24);
            }
            if (!TextUtils.isEmpty(newMessage.getLocaleStr())) {
                stmt.bindString(25, newMessage.getLocaleStr());
            } else {
                stmt.bindNull(25);
            }
            if (!TextUtils.isEmpty(newMessage.getMessageType())) {
                stmt.bindString(26, newMessage.getMessageType());
            } else {
                stmt.bindNull(26);
            }

            if (!TextUtils.isEmpty(newMessage.getMessageSubType())) {
                stmt.bindString(27, newMessage.getMessageSubType());
            } else {
                stmt.bindNull(27);
            }

            if (!TextUtils.isEmpty(newMessage.getMessageGuid())) {
                stmt.bindString(28, newMessage.getMessageGuid());
            } else {
                stmt.bindNull(28);
            }

            if (!TextUtils.isEmpty(newMessage.getMessageInviteURL())) {
                stmt.bindString(29, newMessage.getMessageInviteURL());
            } else {
                stmt.bindNull(29);
            }
            if (!TextUtils.isEmpty(newMessage.getMessageSenderId())) {
                stmt.bindString(30, newMessage.getMessageSenderId());
            } else {
                stmt.bindNull(30);
            }

            stmt.bindLong(31, 0);
            stmt.bindLong(32, 0);
            stmt.bindLong(33, newMessage.getMessageState());
            stmt.bindLong(34, 0);

            if (!TextUtils.isEmpty(newMessage.getLinkedOpr())) {
                stmt.bindString(35, newMessage.getLinkedOpr());
            } else {
                stmt.bindNull(35);
            }

            if (!TextUtils.isEmpty(newMessage.getLinkedMsgType())) {
                stmt.bindString(36, newMessage.getLinkedMsgType());
            } else {
                stmt.bindNull(36);
            }

            stmt.bindLong(37, newMessage.getLinkedMsgId());
            stmt.bindLong(38, 0);
            stmt.bindLong(39, 0);
            stmt.bindLong(40, 0);
            stmt.bindLong(41, 0);
            stmt.bindLong(42, 0);
            stmt.bindLong(43, 0);

            if (!TextUtils.isEmpty(newMessage.getConversationType())) {
                stmt.bindString(44, newMessage.getConversationType());
            } else {
                stmt.bindNull(44);
            }
            if (!TextUtils.isEmpty(newMessage.getSenderIdList())) {
                stmt.bindString(45, newMessage.getSenderIdList());
            } else {
                stmt.bindNull(45);
            }
            if (!TextUtils.isEmpty(newMessage.getRecipientIdList())) {
                stmt.bindString(46, newMessage.getRecipientIdList());
            } else {
                stmt.bindNull(46);
            }
            if (!TextUtils.isEmpty(newMessage.getFromPhoneNumberNew())) {
                stmt.bindString(47, newMessage.getFromPhoneNumberNew());
            } else {
                stmt.bindNull(47);
            }
            stmt.bindLong(48, System.currentTimeMillis());

            if (!TextUtils.isEmpty(newMessage.getMessageHeader())) {
                stmt.bindString(49, newMessage.getMessageHeader());
            } else {
                stmt.bindNull(49);
            }
            if ("voip".equals(newMessage.messageType)) {
                stmt.bindLong(50, 1);
            } else {
                stmt.bindLong(50, 0);
            }
            if ("vsms".equals(newMessage.messageType) && !TextUtils.isEmpty(newMessage.sharedTitle)) {
                stmt.bindString(51, newMessage.sharedTitle);
                stmt.bindLong(52, newMessage.transScore);
                stmt.bindString(53, "c");
            } else {
                stmt.bindNull(52);
                stmt.bindString(53, "n");
            }
            stmt.executeInsert();

        } catch (Exception e) {
            e.printStackTrace();
            newMessage = null;
        } finally {
            // The transaction is committed only when the insert got through; otherwise
            // endTransaction rolls it back.
            if (newMessage != null)
                engine.getDatabase().sqLiteDatabase.setTransactionSuccessful();
            engine.getDatabase().sqLiteDatabase.endTransaction();
        }

        if (Engine.debugLog) {
            WelravoApp.getAppHelper().d("saveNewMsg() : exit");
        }
        return newMessage;
    }

    /**
     * Finds CONTACT_IDs with this IV user id and data value. Afterwards the profile is refreshed
     * from a contact cursor: the one for the last found contact id, or a lookup by phone number
     * when none matched. Returns the list, or null when nothing matched.
     */
    public ArrayList<String> getContactIds(String ivUserId, String dataValue, String phoneNo) {
        ArrayList<String> contactList = null;
        Cursor c = null;
        try {

            String query = "Select CONTACT_ID from " + TableName.ContactTable
                    + " where IV_USER_ID=? and CONTACT_DATA_VALUE=?";

            Engine engine = Engine.getInstance();

            c = engine.getDatabase().rawQuery(query, new String[]{ivUserId, dataValue});

            if (c != null && c.getCount() > 0) {
                contactList = new ArrayList<String>(c.getCount());

                while (c.moveToNext()) {
                    String contactId = c.getString(c
                            .getColumnIndex("CONTACT_ID"));
                    contactList.add(contactId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (c != null) {
                c.close();
                c = null;
            }

            if (contactList != null && contactList.size() > 0) {
                Engine engine = Engine.getInstance();

                for (int i = 0; i < contactList.size(); i++) {
                    if (c != null)
                        c.close();
                    c = engine.getNetworkState().queryContact(contactList.get(i), ivUserId);
                }
            } else {
                Engine engine = Engine.getInstance();
                c = engine.getNetworkState().queryContactByNumber(phoneNo);
            }

            processContactCursor(c);

            if (c != null)
                c.close();
        }

        return contactList;
    }

    /**
     * Passes the open conversation and t to ChatDataManager to send its read receipts.
     */
    public void updateConversation(int t) {
        ChatDataManager.getInstance().sendReadReceipts(conversation, t);
    }

    /**
     * Merges a fetch reply. On an ok status it stores quota and device id, picks the new messages,
     * queues them in fetchedMessages and saves the first chunk, advances the stored max message
     * and activity ids, applies activities, and notifies the UI under event 5. The request time is
     * recorded before the reply is checked.
     */
    public void handleFetchMsgsResponse(ChatResult cr, boolean iskillStatus) {

        Engine engine = Engine.getInstance();
        AppConfig cfg = engine.getFrontEnd();

        boolean isFirstFetchEver = false;
        // A stored request time of 0 means no fetch was answered before; the flag is passed to
        // saveMessageLocally as isGroup.
        if (cfg.getLastFetchMsgReqTime() == 0) {
            isFirstFetchEver = true;
        } else {
            isFirstFetchEver = false;
        }

        cfg.setLastFetchMsgReqTime(new Date().getTime());

        if (cr.e != null) {
            FetchMsgsResponse fetchMessageRes = (FetchMsgsResponse) cr.e;
            if (fetchMessageRes != null) {
                if (fetchMessageRes.getStatus().equalsIgnoreCase("ok")) {

                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().d(
                                "networkCallback() : FETCHMSG : status ok");
                    }

                    String quotaJSON = fetchMessageRes.getVsms_limits();
                    if (!TextUtils.isEmpty(quotaJSON)) {
                        cfg.setJsonQuotaStr(quotaJSON);
                    }
                    try {
                        // The device id from the server is stored only while the local one is
                        // still -1.
                        if (fetchMessageRes.getIv_user_device_id() != null && cfg.getIvUserDeviceId().longValue() == -1l) {
                            cfg.setIvUserDeviceId(fetchMessageRes
                                    .getIv_user_device_id());
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    boolean isPrevMsgFetched = false;
                    long lastMsgId = cfg.getLastFetchedMsgId();

                    // With no last fetched id, every message is taken as it is and saved as a
                    // sync; otherwise known ids are dropped, and self-chat mc and vsms messages
                    // get a read receipt and are left out.
                    if (lastMsgId > 0) {
                        isPrevMsgFetched = false;
                    } else {
                        isPrevMsgFetched = true;
                    }

                    ArrayList<MsgsRes> msgList = null;
                    if (isPrevMsgFetched) {
                        msgList = fetchMessageRes.getMsgs();
                    } else {
                        msgList = new ArrayList<MsgsRes>();
                        ArrayList<MsgsRes> temFetchedRes = fetchMessageRes
                                .getMsgs();
                        for (MsgsRes msgsRes : temFetchedRes) {

                            if (!engine.getAppState().messageIdExists(
                                    String.valueOf(msgsRes.msg_id))) {
                                if ("mc".equals(msgsRes.type)
                                        || "vsms".equals(msgsRes.type)) {
                                    boolean selfChat = isSelfChatMessage(msgsRes);
                                    if(cfg.isSendReadReceiptEnabled() &&  selfChat) {
                                        sendReadReceipt(msgsRes);
                                    }
                                    if(selfChat) continue;
                                }
                                msgList.add(msgsRes);
                            }
                        }
                    }

                    if (msgList.size() > 0) {
                        if (fetchedMessages == null) {
                            fetchedMessages = new ArrayList<MsgsRes>();
                        }
                        // Messages are appended, so a reply arriving while an earlier list is
                        // still being saved extends that list.
                        fetchedMessages.addAll(msgList);

                        msgListCount = fetchedMessages.size();
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().c(
                                    "networkCallback() : FETCHMSG : msgListCount"
                                            + msgListCount);
                        }

                        // Only the first chunk is saved here; saveMessageLocally posts event 90
                        // for the rest.
                        saveMessageLocally(true, isFirstFetchEver, isPrevMsgFetched);

                        if (!isPrevMsgFetched) {
                            AppUtils.autoDownloadIvMsgs(msgList, WelravoApp.getAppContext());
                        }
                    }

                    if (Engine.debugLog) {
                        Long maxMsgRef = engine.getAppState().getMaxMsgRefId(Long.valueOf(cfg.getIvUserId()));

                        WelravoApp.getAppHelper().c(
                                "networkCallback() : lastMsgId from server : "
                                        + fetchMessageRes
                                        .getLast_fetched_msg_id()
                                        + " maxMsgId from db : " + maxMsgRef);
                    }
                    // A last id of 0 keeps the stored max id, so the next fetch starts from the
                    // same point.
                    if (fetchMessageRes.getLast_fetched_msg_id() > 0) {

                        cfg.setMaxMsgId(Long.valueOf(fetchMessageRes.getLast_fetched_msg_id()));
                    }

                    ArrayList<MsgActivtiesList> activityList = fetchMessageRes
                            .getMsg_activities();

                    if (activityList != null && activityList.size() > 0) {
                        applyActivities(activityList);
                    }

                    if (fetchMessageRes.getLast_fetched_msg_activity_id() > 0) {
                        cfg.setLastFetchedActivityId(
                                Long.valueOf(fetchMessageRes.getLast_fetched_msg_activity_id()));
                    }

                    // iskillStatus clears the event 5 flag and passes the received non-voip
                    // messages to processReceivedList; with none, the method returns before the
                    // refresh and UI notice below.
                    if (iskillStatus) {
                        EngineEvents.getInstance().setEventFlag(5, false);
                        ArrayList<MsgsRes> CountReceiptList = new ArrayList<MsgsRes>();

                        for (MsgsRes msgsRes : msgList) {
                            if ("r".equals(msgsRes.msg_flow) && !"voip".equals(msgsRes.type)) {
                                //Sending read notification for non-voip messages.
                                CountReceiptList.add(msgsRes);
                            }
                        }

                        // t is the index of the last received message, used as the read marker; -1
                        // means the list is empty.
                        int t = CountReceiptList.size() - 1;
                        if (t < 0) {
                            return;
                        }

                        markMessagesAsRead(getReadMarker(CountReceiptList.get(t)), CountReceiptList);
                    }
                    refreshChatMessagesForUi(uiEventType);

                    engine.sendNotificationToUi(5,
                            cr);

                    processIncomingMessages(msgList);
                }

                // The analytics data is sent once, guarded by a stored flag.
                if (!cfg.getContactSyncPermissionFlag()) {
                    AppUtils.sendDataToMixPanel(WelravoApp
                            .getAppContext());
                    cfg.setContactSyncPermissionFlag(true);
                }
            }
        }

    }

	/**
	 * Runs an engine event for this model and returns false on every path. Types other than 0 and
	 * at most 169 enter the switch; others are only logged. Most cases build a request through
	 * getRequestBean and pass it to sendRequest. Events 16 and 136 leave the switch and continue
	 * in the read handling after it.
	 */
	@Override
	public boolean dispatchRequest(int eventType, UiEvent event) {
		if (eventType != 0 && eventType <= 169) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logInfo("handleUIEvent() : Handling UI event Type : " + eventType);

			Engine app = Engine.getInstance();
			RequestBean request;
			switch (eventType) {
			case 5:
				request = getRequestBean(eventType, event);
				if (request == null) {
					WelravoApp.getAppHelper().logError("handleUIEvent() : FETCHMSG : Request bean is found null");
					return false;
				}
				// A null event is replaced so the request has an event to travel in; the fetch
				// bean needs no event data.
				if (null == event) {
					event = new UiEvent();
				}

				event.request = request;
				sendRequest(eventType, event);
				return false;
			case 6:
				if (event != null) {
					MessageBean bean = (MessageBean) event.payload;
					if (bean != null) {
						String path = null;
						// Downloads start only with network access; a file named record followed
						// by the time and .wav goes in the received or sent directory according to
						// the message's flow.
						if (AppUtils.isNetworkAvailable(WelravoApp.getAppContext())) {
							String filename = "record" + System.currentTimeMillis() + ".wav";
							event.fileName = filename;
							if (bean.getMessageFlow().equalsIgnoreCase("r")) {
								path = app.getFrontEnd().getReceivedDir() + File.separator + filename;
								bean.setMessageLocalPath(path);
							} else if (bean.getMessageFlow().equalsIgnoreCase("s")) {
								path = app.getFrontEnd().getSentDir() + File.separator + filename;
								bean.setMessageLocalPath(path);
							}
							event.payload = bean;
							sendRequest(eventType, event);

						} else {
							if (Engine.debugLog)
								WelravoApp.getAppHelper()
										.logInfo("Inside handleUIEvent : DOWNLOADVOICE : Network not available");
						}
					}
				}
				return false;
			case 16:
				break;
			case 22:
			case 58:

				// Only messages with a server id are posted or forwarded; a send result other than
				// 101 updates the pending status.
				if ((event != null) && (((MessageBean) event.payload).getMessageId() != 0L)) {
					request = getRequestBean(eventType, event);
					event.request = request;
					int retvalue = sendRequest(eventType, event);
					if (101 != retvalue) {
						app.getAppState().updatePendingStatus();
					}
				}
				return false;
			case 24:
				if (event != null) {
					MessageBean msgBean = (MessageBean) event.payload;
					ChatResult result = new ChatResult();

					// An unsent message is deleted locally and reported at once; nothing goes to
					// the server.
					if (msgBean.getMessageId() == 0L) {
						app.getAppState().deleteMessageByGuid(msgBean.getMessageGuid());
						refreshChatMessagesForUi(uiEventType);
						DeleteMsgResponse response = new DeleteMsgResponse();
						response.setStatus("ok");
						result.resultCode = 100;
						result.payload = response;
						result.hasMore = event.revoke;
						app.sendNotificationToUi(24, result);
						return false;
					}

					request = getRequestBean(eventType, event);
					event.request = request;
					// A revoke marks the message revoked and records it for revoke when
					// revokeMessage returns true; a plain delete removes it and records it as not
					// revoked. The UI is told before the server request goes out.
					if ((event.revoke != null) && (event.revoke)) {
						boolean alreadyRevoked = app.getAppState().revokeMessage(Long.valueOf(msgBean.getMessageId()));

						if (alreadyRevoked) {
							AppUtils.storeMessageRevoke(msgBean.getMessageId(), true);
						}
					} else {

						app.getAppState().deleteMessage(msgBean.getMessageId(), WelravoApp.getAppContext());

						AppUtils.storeMessageRevoke(msgBean.getMessageId(), false);
					}

					refreshChatMessagesForUi(uiEventType);
					result.resultCode = 100;
					result.extra = null;
					result.hasMore = event.revoke;
					app.sendNotificationToUi(24, result);
					sendRequest(eventType, event);
				}
				return false;
			case 30:
				request = getRequestBean(eventType, event);
				if (null == event) {
					event = new UiEvent();
				}
				event.request = request;
				sendRequest(eventType, event);
				return false;
			// Reloads the tiles and reports 100 when any tile or buffered bean exists; otherwise
			// the result keeps its default code.
			case 38:
				clearCache();
				ChatResult tilesResult = new ChatResult();
				ArrayList<BaseBean> allbaseBeans = ChatTilesDataMgr.getInstance().getAllTiles(false);

				if (((allbaseBeans != null) && (allbaseBeans.size() > 0)) || ((baseBeanBuffer != null) && (baseBeanBuffer.size() > 0))) {
					tilesResult.resultCode = 100;
				}

				app.sendNotificationToUi(38, tilesResult);
				return false;
			case 39:
				if (event != null) {
					conversation = (ConversationBean) event.conversation;
				} else {
					return false;
				}
				// Loads the chat through ChatDataManager and reports 100 when it has messages,
				// -10005 otherwise.
				updateConversation();

				ArrayList<MessageBean> messages = ChatDataManager.getInstance().getMessages();
				ChatResult result = new ChatResult();
				if (messages.size() > 0) {
					result.resultCode = 100;
				} else {
					result.resultCode = -10005;
				}

				app.sendNotificationToUi(eventType, result);
				return false;
			case 42:
			case 43:
			case 127:
				request = getRequestBean(eventType, event);
				if (null == event) {
					event = new UiEvent();
				}
				event.request = request;
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().logInfo("SendVoiceMsg : Adding Sending Voice Msg To Network Queue  : "
							+ System.currentTimeMillis());
				}
				sendRequest(eventType, event);
				return false;
			case 48:
				if (event != null) {
					conversation = (ConversationBean) event.payload;
				} else {
					return false;
				}
				clearChatHistory();
				ChatResult clearHistoryResult = new ChatResult();
				if (ChatDataManager.getInstance().getChatListSize() > 0) {
					clearHistoryResult.resultCode = 100;
				} else {
					clearHistoryResult.resultCode = -10005;
				}
				app.sendNotificationToUi(eventType, clearHistoryResult);
				return false;
			case 49:
				if (event != null) {
					conversation = (ConversationBean) event.conversation;
				} else {
					return false;
				}
				loadMyMessages();

				ChatResult myMessagesResult = new ChatResult();
				if ((baseBeans != null) && (baseBeans.size() > 0)) {
					myMessagesResult.resultCode = 100;
				} else {
					myMessagesResult.resultCode = -10005;
				}

				app.sendNotificationToUi(eventType, myMessagesResult);
				return false;
			case 60:
				if ((event == null) || (((MessageBean) event.payload).getMessageId() == 0L))
					return false;
				request = getRequestBean(eventType, event);
				event.request = request;

				sendRequest(eventType, event);
				return false;
			case 62:
			case 69:
				request = getRequestBean(eventType, event);
				if (null == event) {
					event = new UiEvent();
				}
				event.request = request;
				sendRequest(eventType, event);
				return false;
			case 64:
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().logDebug("Inside SENDALLMESSAGE");
				}
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().logInfo(
							"SendVoiceMsg : Inside Handle Event of Send Voice at : " + System.currentTimeMillis());
				}

				ConversationBean tmpConv = null;
				// uiEventType 28 saves against altConversation; any other value saves against
				// conversation.
				if (28 == uiEventType) {
					tmpConv = altConversation;
				} else {
					tmpConv = conversation;
				}

				// With a payload the new message is stored first; then, offline, the pending
				// status is updated, or, online and not fetching, the queue is refilled if empty
				// and the next message sent. Without a payload only the send step runs.
				if ((event != null) && (event.payload != null)) {
					saveNewMsg((BaseBean) event.payload, tmpConv);
					if (!AppUtils.isNetworkAvailable(WelravoApp.getAppContext())) {
						if (Engine.debugLog) {
							WelravoApp.getAppHelper().logDebug("Inside SENDALLMESSAGE : Net Not Available");
						}
						app.getAppState().updatePendingStatus();
					} else if (!isFetchingMore) {
						if (pendingMessages.size() == 0) {
							addPendingMsgToQueue();
						}
						sendAllUnSentMessages();
					}

					refreshChatMessagesForUi(uiEventType);
					clearCache();
					ChatResult cResult = new ChatResult();
					app.sendNotificationToUi(64, cResult);
					return false;
				}
				if (!AppUtils.isNetworkAvailable(WelravoApp.getAppContext()))
					return false;
				if (isFetchingMore) {
					return false;
				}
				if (pendingMessages.size() == 0) {
					addPendingMsgToQueue();
				}
				if (pendingMessages.size() == 0) {
					return false;
				}
				sendAllUnSentMessages();

				return false;
			case 66:
				if (event != null) {
					if (Engine.debugLog)
						WelravoApp.getAppHelper().logDebug("EventType : DELETEMSGONNOTIFY");
					ChatResult deleteResult = new ChatResult();
					NotificatonResp resp = (NotificatonResp) event.payload;
					app.getAppState().deleteMessage(Long.parseLong(resp.getMsg_id()), WelravoApp.getAppContext());
					deleteResult.resultCode = 100;

					refreshChatMessagesForUi(uiEventType);
					app.sendNotificationToUi(eventType, deleteResult);
				}
				return false;
			case 67:
				handleUiEvent(eventType, event);
				return false;
			case 73:
				if (event != null) {
					request = new RequestBean();
					MessageBean messageBean = (MessageBean) event.payload;

					if (messageBean != null) {
						if (messageBean.getMessageId() == 0L) {
							return false;
						}
						// Marks one message read locally and reports event 16. Group chats and vb
						// reads stop there; others join MessageIdStore and all stored ids are sent
						// together, so reads stored while offline go out with this one.
						ArrayList<MessageBean> readList = new ArrayList();
						readList.add(messageBean);

						ReadMsgs req = new ReadMsgs();
						ArrayList<Long> msgIds = new ArrayList();

						// celebrity messages, and non-iv messages with no type, are read as vb.
						String messageType = "iv";
						if (("celebrity".equals(messageBean.messageType))
								|| ((!messageBean.isIvMessage) && (messageBean.messageType == null))) {
							messageType = "vb";
						}

						req.setMsg_ids_type(messageType);
						messageBean.setMessageReadCount(messageBean.getMessageReadCount() + 1);
						msgIds.add(Long.valueOf(messageBean.getMessageId()));
						String id = String.valueOf(messageBean.getMessageId());

						req.setMsg_ids(msgIds);
						req.populateCommonFields(eventType);
						req.setUser_secure_key(app.getFrontEnd().getUserSecureKey());
						app.getAppState().markMessagesRead(id);

						ChatTilesDataMgr.getInstance().setNewTilesState(true);
						ChatTilesDataMgr.getInstance().needsHiddenReload = true;
						clearCache();
						ChatResult cResult = new ChatResult();
						app.sendNotificationToUi(16, cResult);

						if (("g".equals(messageBean.conversationType))
								|| ("vb".equals(messageType)))
							return false;
						if (!TextUtils.isEmpty(id)) {
							MessageIdStore.getInstance().addStoredIds(id);
							ArrayList<Long> offlineReads = MessageIdStore.getInstance().getIds();
							if ((offlineReads != null) && (!offlineReads.isEmpty())) {
								req.setMsg_ids(offlineReads);
								event.request = req;
								event.payload = messageBean;
								sendRequest(eventType, event);
							}
						}
						if (("vsms".equals(messageBean.messageType))) {
							Engine.getInstance().contactSyncHelper.vsmsReadCount += 1;
						}
					} else {
						if (Engine.debugLog) {
							WelravoApp.getAppHelper().logError("handleUIEvent() : Message bean is null");
						}
					}
				}
				return false;
			case 86:
				if (event != null) {
					if ((((event.msgIds == null) || (event.msgIds.size() <= 0))))
						return false;
					ArrayList<MessageBean> beans = new ArrayList();
					int len = event.msgIds.size();
					for (int i = 0; i < len; i++) {
						beans.add((MessageBean) event.msgIds.get(i));
					}

					app.getAppState().updateMessages(beans);
				}
				return false;
			case 87:
				if (event != null) {
					conversation = (ConversationBean) event.payload;
				} else {
					return false;
				}
				loadFacebookChat();
				ChatResult facebookChatResult = new ChatResult();
				if ((messageItems != null) && (messageItems.size() > 0)) {
					facebookChatResult.resultCode = 100;
				} else {
					facebookChatResult.resultCode = -10005;
				}
				app.sendNotificationToUi(eventType, facebookChatResult);

				return false;
			case 88:
				if ((event == null) || (event.payload == null)) {
					if (Engine.debugLog) {
						WelravoApp.getAppHelper().logError("handleUIEvent() : SENDFBPOSTMESSAGES Event object is null");
					}
				}
				return false;
			case 90:
				saveMessageLocally(true, false, true);
				return false;
			case 109:
				request = getRequestBean(eventType, event);
				if (event != null) {
					event.request = request;
					sendRequest(eventType, event);
				}
				return false;
			case 113:
				if (null != event) {
					ChatResult crRslt = new ChatResult();
					// An empty page (-10005) starts event 115 to fetch older messages; only if
					// that post fails with -10006 is the UI told now. Any other page result is
					// reported directly.
					crRslt.resultCode = countChatMessages();
					if (-10005 == crRslt.resultCode) {
						int resCode = app.addEngineEvent(1,
								115, null);
						if (resCode == -10006) {
							crRslt.resultCode = resCode;
							app.sendNotificationToUi(eventType,
									crRslt);
						}
					} else {
						app.sendNotificationToUi(eventType,
								crRslt);
					}
				}
				return false;
			case 115:
				UiEvent uEvent = new UiEvent();
				// Built with a null event, so the request comes only from the open conversation; a
				// send result of -10006 is reported under 113.
				uEvent.request = getRequestBean(eventType, null);
				if (uEvent.request != null
						&& -10006 == sendRequest(eventType,
								uEvent)) {
					ChatResult crRslt = new ChatResult();
					crRslt.resultCode = -10006;
					app.sendNotificationToUi(113,
							crRslt);
				}
				return false;
			case 120:
				if (event != null) {
					List lst = event.args;
					if (lst != null && lst.size() > 0) {
						String kindcnctid = (String) lst.get(0);
						loadProfileByContactId(kindcnctid);
					}
				}

				ChatResult crRslt = new ChatResult();
				crRslt.resultCode = 100;
				app.sendNotificationToUi(
						eventType, crRslt);
				return false;
			case 129:
				if (event != null) {
					// The cached group info is reported first, then a fresh fetch of it is
					// started.
					groupInfo = app.getMediaHelper().getGroupInfo(event.profileId);

					ChatResult cResult = new ChatResult();
					cResult.resultCode = 100;
					app.sendNotificationToUi(129, cResult);

					app.getCallEngine().fetchGroupInfo(event.profileId);
				}
				return false;
			case 136:
				// Stored offline read ids are sent as one iv read request; the case then leaves
				// the switch and the read handling below also runs.
				ArrayList<Long> offlineReads = MessageIdStore.getInstance().getIds();
				if (Engine.debugLog)
					WelravoApp.getAppHelper().logDebug("handleUIEvent OFFLINE_READ_MSG :: offlineReads ");
				if ((offlineReads == null) || (offlineReads.isEmpty()))
					return false;
				ReadMsgs readMsgs = new ReadMsgs();
				readMsgs.setMsg_ids(offlineReads);
				readMsgs.setMsg_ids_type("iv");
				readMsgs.populateCommonFields(16);
				readMsgs.setUser_secure_key(app.getFrontEnd().getUserSecureKey());
				UiEvent eve = new UiEvent();
				eve.request = readMsgs;
				sendRequest(16, eve);
				// goes on with the read-message handling below
				break;
			case 145:
				if (event != null) {
					request = new RequestBean();
					MessageBean messageBean = (MessageBean) event.payload;

					if (messageBean != null) {
						if (messageBean.getMessageId() == 0L)
							return false;
						app.getAppState().updateTranscription(messageBean.getMessageId(), messageBean.sharedTitle);

						refreshChatMessagesForUi(uiEventType);
						ChatResult cResult = new ChatResult();
						app.sendNotificationToUi(145, cResult);
					} else {

						if (Engine.debugLog)
							WelravoApp.getAppHelper().logError("handleUIEvent() : Message bean is null");
						return false;
					}
				}
				return false;
			// Without a payload the UI gets -10003. Otherwise the row is set to request status q
			// with a GUID, generated when missing, before the request is sent.
			case 166:
				if ((event == null) || (event.payload == null)) {
					ChatResult chatResult = new ChatResult();
					chatResult.resultCode = -10003;
					app.sendNotificationToUi(eventType, chatResult);
				} else {
					TransBean transBean = (TransBean) event.payload;

					transBean.setTransReqStatus("q");

					if (TextUtils.isEmpty(transBean.getTransGuid())) {
						transBean.setTransGuid(AppUtils.generateUuid());
					}

					int retCount = app.getAppState().updateTranscription(transBean.getMessageId(),
							transBean.getTransReqStatus(), transBean.getTransGuid(), null, -1, -1);

					if (Engine.debugLog)
						WelravoApp.getAppHelper().logInfo("TRANSCRIBE MSG : Row update count " + retCount);

					event.request = getRequestBean(eventType, event);
					sendRequest(eventType, event);
				}
				return false;
			case 167:

				if(event != null && event.data !=null) {

					// Parses the transcription reply. On ok the row gets status, text and score; a
					// completed status that changed a row also records the message id and counts
					// it. On error the row goes back to n when the server allows a retry, else to
					// e. Activity id, limits and the UI refresh follow in both cases.
					String responseString = (String) event.data;

					try {
						TranscribeMsgRespBean transcribeMsgRespBean = responseMapper.readValue(responseString,
								TranscribeMsgRespBean.class);

						if (transcribeMsgRespBean.isStatusOkay()) {

							int retCount = app.getAppState().updateTranscription(transcribeMsgRespBean.getMsg_id(),
									transcribeMsgRespBean.getTrans_status(),
									transcribeMsgRespBean.getGuid(),
									transcribeMsgRespBean.getTrans_text(), transcribeMsgRespBean.getScore(), -1);
							if (Engine.debugLog)
								WelravoApp.getAppHelper().logInfo("TRANSCRIBE MSG : Row update count " + retCount);

							if ("c".equals(transcribeMsgRespBean.getTrans_status())) {
								if (retCount > 0) {
									app.getFrontEnd().setLastTranscribedMsgId(transcribeMsgRespBean.getMsg_id());
									Engine.getInstance().contactSyncHelper.transcriptionCount += 1;
									AppUtils.incrementMixpanelCount("Voice-to-text received");
								}
							}
						} else if ("error".equals(transcribeMsgRespBean.getStatus())) {
							int retCount = -1;

							if (transcribeMsgRespBean.isRetry_on_error()) {
								retCount = app.getAppState().updateTranscription(transcribeMsgRespBean.getMsg_id(),
										"n",
										transcribeMsgRespBean.getGuid(), null, -1, -1);
							} else {
								retCount = app.getAppState().updateTranscription(transcribeMsgRespBean.getMsg_id(),
										"e",
										transcribeMsgRespBean.getGuid(), null, -1, -1);
							}

							if (Engine.debugLog) {
								WelravoApp.getAppHelper().logInfo("TRANSCRIBE MSG : Error " +
										"err_code " + transcribeMsgRespBean.getErr_code() + "Msg update count " + retCount);
							}
						}

						if (transcribeMsgRespBean.msg_activity_id > 0) {
							if (Engine.debugLog)
								WelravoApp.getAppHelper().logInfo("TRANSCRIBE MSG : msg_activity_id " + transcribeMsgRespBean.msg_activity_id);
							PushHandler.dispatchAction(5, null, Long.valueOf(transcribeMsgRespBean.msg_activity_id), false);
						}

						String vsms_limits = transcribeMsgRespBean.getVsms_limits();
						if (!TextUtils.isEmpty(vsms_limits)) {
							app.getFrontEnd().setVsmsLimits(vsms_limits);
						}

						ChatTilesDataMgr.getInstance().needsHiddenReload = true;
						clearCache();
						refreshChatMessagesForUi(uiEventType);
						ChatResult cResult = new ChatResult();
						cResult.payload = transcribeMsgRespBean;
						app.sendNotificationToUi(eventType, cResult);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				return false;
			case 168:
				if ((event == null) || (event.payload == null)) {
					ChatResult chatResult = new ChatResult();
					chatResult.resultCode = -10003;
					app.sendNotificationToUi(eventType, chatResult);
				} else {
					TransBean transBean = (TransBean) event.payload;
					int retCount = app.getAppState().updateTransRate(transBean.getMessageId(),
							transBean.getTransRate());

					if (Engine.debugLog)
						WelravoApp.getAppHelper().logInfo("RATE TRANSCRIBED MSG : Row update count " + retCount);

					if (retCount > 0) {
						event.request = getRequestBean(eventType, event);
						sendRequest(eventType, event);
					}
				}
				return false;
			case 159:
				AppConfig appConfig = app.getFrontEnd();
				// Under the config lock, every stored withdraw or delete entry is posted again as
				// event 24 with its id and revoke flag.
				synchronized (appConfig.getLockObject()) {
					String msgs = appConfig.getWithdrawDeleteMsgs();

					if (!TextUtils.isEmpty(msgs)) {
						try {
							JSONObject jSonObj = new JSONObject(msgs);
							Iterator<String> iterator = jSonObj.keys();

							while (iterator.hasNext()) {
								String key = iterator.next();
								JSONObject clearBean = jSonObj.getJSONObject(key);
								MessageBean messageBean = new MessageBean();
								messageBean.setMessageId(clearBean.getLong("MESSAGE_ID"));
								UiEvent uiEvent = new UiEvent();
								uiEvent.payload = messageBean;
								uiEvent.revoke = clearBean.getBoolean("isRevoke");
								app.addEngineEvent(1, 24, uiEvent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				return false;
			case 148:
				// update_msgid cancels the queued publish and replays the send reply through
				// processMessageResponse with code 100 and resend on; update_status records a
				// retry; update_err_status marks the message with state 3 and moves the queue on.
				String publishData = (String) event.data;
				try {
					if ("update_msgid".equals(event.action)) {
						SendMessageResponse sendMessageResponse = this.responseMapper.readValue(publishData,
								SendMessageResponse.class);
						// The status is forced to ok so processMessageResponse takes its success
						// path.
						sendMessageResponse.setStatus("ok");
						MsgsRes msgsRes = (MsgsRes) sendMessageResponse.getMsgs().get(0);
						MqttMessageQueue.getInstance().cancel(msgsRes.getGuid());

						processMessageResponse(sendMessageResponse, eventType, msgsRes.getGuid(), 100, true);
					} else if ("update_status".equals(event.action)) {
						String guid = publishData;
						app.getAppState().updateMqttRetryStatus(guid);
						if (Engine.debugLog)
							WelravoApp.getAppHelper().logDebug("publishData :: mqtt retry updated");
					} else if ("update_err_status".equals(event.action)) {
						String guid = publishData;
						app.getAppState().updateMessageState(3, guid);
						System.out.println("MqttMonitorThread :: updating message to failed :: " + guid);
						resendPending(guid);

						refreshChatMessagesForUi(uiEventType);
						ChatResult errResult = new ChatResult();
						errResult.resultCode = 100;
						app.sendNotificationToUi(eventType,
								errResult);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			case 149:
				// A delete activity revokes or deletes the message and clears the status
				// notification; any other activity becomes column values applied by GUID when
				// given, else by id. The UI is told only when something changed.
				String msgDelete = (String) event.data;
				boolean isListChanged = false;

				try {
					JSONObject jsonObject = new JSONObject(msgDelete);
					String activity = jsonObject.getString("activity");
					String l_unq_id = null;
					Long lMsgId = null;

					if (jsonObject.has("msg_guid")) {
						l_unq_id = jsonObject.getString("msg_guid");
					}

					if (jsonObject.has("msg_id")) {
						lMsgId = Long.parseLong(jsonObject.getString("msg_id"));
					}

					if ("delete".equals(activity)) {
						isListChanged = true;
						String reason = jsonObject.getString("reason");
						if (reason != null && reason.toLowerCase().contains("revoke")) {
							app.getAppState().revokeMessage(lMsgId);
						} else {
							app.getAppState().deleteMessage(lMsgId.longValue(), WelravoApp.getAppContext());
						}
						clearStatusNotification();
						refreshChatMessagesForUi(uiEventType);
					} else {

						ArrayList<String> activityIds = new ArrayList();
						activityIds.add(activity);

						ContentValues contentValues = buildActivityValues(activityIds);
						putCallStateValues(lMsgId, activity, contentValues);

						int nRows = 0;

						if (l_unq_id != null) {
							nRows = Engine.getInstance().getAppState().updateByGuid(contentValues, l_unq_id);
						} else {
							nRows = Engine.getInstance().getAppState().updateById(contentValues, lMsgId.longValue());
						}

						if (nRows > 0) {
							isListChanged = true;
						}
					}

					if (isListChanged) {
						ChatTilesDataMgr.getInstance().markForReload();
						refreshChatMessagesForUi(uiEventType);
						ChatResult changeResult = new ChatResult();
						changeResult.resultCode = 100;
						app.sendNotificationToUi(eventType, changeResult);
					}

					PushHandler.dispatchAction(5, null,
							jsonObject.has("msg_activity_id") ? Long.valueOf(jsonObject.getLong("msg_activity_id")) : null, false);

					Long timeStamp = null;

					if (jsonObject.has("mid")) {
						timeStamp = jsonObject.getLong("mid");
					}

					if (jsonObject.has("events")) {
						String eventsToBeDelivered = jsonObject.getString("events");
						NotificationHandler.getInstance().handleEvents(eventsToBeDelivered, "5", timeStamp);
					}

					if (Engine.debugLog)
						WelravoApp.getAppHelper().logDebug("handleUIevent EventType.UPD_MSG_MQTT : ");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			default:
				return false;
			}

			// Read/seen updates: event 16, and event 136 once the offline reads were sent
			if (event != null) {
				// Only events 16 and 136 reach this point.
				boolean updateFlag = false;

				// With isDelete set, messageIds are marked read and idString is marked seen locally,
				// with no server request, and the UI is told under event 149 instead of 16.
				if (event.isDelete) {
					String str = MessageUtils.toCommaSeparated(event.messageIds);
					if (!TextUtils.isEmpty(str)) {

						app.getAppState().markMessagesRead(str);
						updateFlag = true;
					}

					if (!TextUtils.isEmpty(event.idString)) {
						app.getAppState().markMessagesSeen(event.idString);
						updateFlag = true;
					}

					if (updateFlag) {
						ChatResult cResult = new ChatResult();
						app.sendNotificationToUi(149, cResult);
						clearCache();
					}
				} else {
					try {
						ArrayList seenlist = event.messageIds;

						if (Engine.debugLog)
							WelravoApp.getAppHelper().logInfo(
									"Read msg request bean  : msgIdList " + seenlist + " seenIdList : "
											+ event.idString);
						if (!TextUtils.isEmpty(event.idString)) {
							app.getAppState().markMessagesSeen(event.idString);
							updateFlag = true;
						}

						String commaSeparatedList = MessageUtils.toCommaSeparated(seenlist);
						if (Engine.debugLog)
							WelravoApp.getAppHelper().logInfo(
									"Read msg request bean  : commaSeparatedList " + commaSeparatedList);

						if (!TextUtils.isEmpty(commaSeparatedList)) {
							// celebrity reads are stored locally and reported; no request is sent
							// for them.
							if ("celebrity".equals(event.category)) {
								app.getAppState().markMessagesRead(commaSeparatedList);
								ChatResult cResult = new ChatResult();
								app.sendNotificationToUi(16, cResult);
								ChatTilesDataMgr.getInstance().setNewTilesState(true);
								ChatTilesDataMgr.getInstance().needsOtherReload = true;
								ChatTilesDataMgr.getInstance().needsHiddenReload = true;
								clearCache();
								return false;
							}
							// New ids join the stored ones and all are sent; they are marked read
							// locally only once a request has been sent.
							MessageIdStore.getInstance().addStoredIds(commaSeparatedList);
							ArrayList<Long> storedReads = MessageIdStore.getInstance().getIds();
							if (storedReads != null && !storedReads.isEmpty()) {
								ReadMsgs readRequest = new ReadMsgs();
								readRequest.setMsg_ids_type("iv");
								readRequest.populateCommonFields(eventType);
								readRequest.setUser_secure_key(app.getFrontEnd().getUserSecureKey());
								readRequest.setMsg_ids(storedReads);
								event.request = readRequest;
								sendRequest(eventType, event);
								app.getAppState().markMessagesRead(commaSeparatedList);
								updateFlag = true;
							}
						}

						if (updateFlag) {
							ChatTilesDataMgr.getInstance().setNewTilesState(true);
							ChatTilesDataMgr.getInstance().needsOtherReload = true;
							ChatTilesDataMgr.getInstance().needsHiddenReload = true;
							clearCache();
							ChatResult cResult = new ChatResult();
							app.sendNotificationToUi(16, cResult);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		} else {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().logError("handleUIEvent() : invalid event type");
			}
		}

		return false;
	}

    /**
     * Posts the key under event 120 and returns the post status.
     */
    public ChatResult requestMessage(String key) {
        ChatResult cr = new ChatResult();
        UiEvent ui = new UiEvent();
        ArrayList<String> inputValues = new ArrayList<String>();
        inputValues.add(key);
        ui.stringValues = inputValues;
        int status = Engine.getInstance().addEngineEvent(
                1, 120, ui);

        cr.status = status;

        return cr;
    }

    public void setUiEventType(int uiEventType) {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug(
                    "setUIEventTypeInfo() : " + uiEventType);
        this.uiEventType = uiEventType;
    }

    /**
     * Drops the cached list under the lock, sets the conversation, and posts event 49, which
     * reloads the user's messages.
     */
    public void loadConversation(ConversationBean conversation) {
        acquireLock();
        if (baseBeans != null) {
            baseBeans.clear();
            baseBeans = null;
        }
        releaseLock();
        UiEvent event = new UiEvent();
        event.conversation = conversation;
        this.conversation = conversation;
        Engine.getInstance().addEngineEvent(1, 49,
                event);

    }

    /**
     * Returns the cached tiles with 100; when there are none or new tiles are pending, posts event
     * 38 and clears the pending state instead.
     */
    public ChatResult loadMessages() {
        ArrayList<BaseBean> baseBeans = ChatTilesDataMgr.getInstance().getAllTiles(false);
        ChatResult chatResult = new ChatResult();
        if (baseBeans == null || baseBeans.size() == 0 || ChatTilesDataMgr.getInstance().isGlobalNewTiles()) {
            // No cached tiles, or new tiles are pending: request them from the server.
            int status = Engine.getInstance().addEngineEvent(1, 38, null);
            chatResult.status = status;
            ChatTilesDataMgr.getInstance().setNewTilesState(false);
        } else {
            chatResult.status = 100;
            chatResult.dataList = baseBeans;
        }
        return chatResult;
    }

    public ChatResult loadConversations() {
        return ChatDataManager.getInstance().getChatList();
    }

    /**
     * Gives 101 when no list was ever loaded, -10005 when it is empty, else 100 with a copy taken
     * under the lock so later changes do not reach the caller.
     */
    public ChatResult getMyVobolos() {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug(
                    "getMyVobolo() : entry");
        ChatResult chatResult = new ChatResult();
        if (null == baseBeans) {
            chatResult.status = 101;
        } else {
            ArrayList<BaseBean> listValues = new ArrayList<BaseBean>();

            acquireLock();
            if (baseBeans != null && baseBeans.size() > 0) {
                int listSize = baseBeans.size();

                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logDebug(
                            "getMyVobolo() : listSize : " + listSize);

                for (int i = 0; i < baseBeans.size(); i++) {
                    listValues.add(baseBeans.get(i));
                }
                chatResult.status = 100;
                chatResult.dataList = listValues;

            } else {
                chatResult.status = -10005;
            }
            releaseLock();

            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug(
                        "getMyVobolo() : exit");

        }

        return chatResult;
    }

    public ChatResult loadGroupInfo() {
        ChatResult result = ChatDataManager.getInstance().getActiveMessageResult();
        return result;
    }

    /**
     * Only from API 23, where active notifications can be listed: if notification 555 is showing,
     * it is rebuilt hidden through showNotification.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void clearStatusNotification() {
        if(Build.VERSION.SDK_INT>=23) {
            StatusBarNotification[] barNotifications = ((NotificationManager)
                    WelravoApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
            if (barNotifications != null) {
                for (StatusBarNotification statusBarNotification : barNotifications) {
                    if (statusBarNotification.getId() == 555) {
                        showNotification((ArrayList<MsgsRes>) null, true);
                        break;
                    }
                }
            }
        }
    }


    /**
     * Same codes as getMyVobolos, with a copy of messageItems taken under the lock.
     */
    public ChatResult getMessageItems() {
        ChatResult result = new ChatResult();
        if (messageItems == null) {
            result.status = 101;
        } else {
            acquireLock();
            if (messageItems != null) {
                int s = messageItems.size();
                for (int i = 0; i < s; i++) {
                    BaseBean baseBean = messageItems.get(i);
                    if (result.dataList == null) {
                        result.dataList = new ArrayList<BaseBean>();
                    }
                    result.dataList.add(baseBean);
                }
                result.status = 100;
            } else {
                result.status = -10005;
            }
            releaseLock();
        }
        return result;
    }

    public void updateConversation() {

        ChatDataManager.getInstance().loadConversation(this.conversation, WelravoApp.getAppContext());
    }

    /**
     * Reloads every tile, not only those of the open chat.
     */
    public void clearCache() {
        ChatTilesDataMgr.getInstance().reloadAllTiles();
    }

    /**
     * Clears the conversation and the pending queue, then the message store's session and state.
     */
    public boolean reset() {
        conversation = null;
        clearPendingMessages();
        MessageUtils utils = Engine.getInstance().getAppState();
        utils.clearSession();
        utils.resetState();
        return true;
    }

    public boolean clearPendingMessages() {
        try {
            pendingMessages.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError(
                        "clearPendingMsgQueue() : exception caught " + ex);
        }
        return true;
    }

    /**
     * Returns the chat list size from ChatDataManager.
     */
    public int getUnreadCount() {
        return ChatDataManager.getInstance().getChatListSize();
    }

    public void clearAll() {
        ChatDataManager.getInstance().clearActiveMessages();
        ChatDataManager.getInstance().clearChatList();

        if (baseBeans != null) {
            baseBeans.clear();
        }

        if (messageItems != null) {
            messageItems.clear();
        }
    }

    public ProfileBean getProfile() {
        return profile;
    }

    public GroupInfoBean getGroupInfo() {
        return groupInfo;
    }

    public ConversationBean getConversation() {
        return conversation;
    }

    public void setConversation(ConversationBean conversation) {
        this.conversation = conversation;
    }

    public ChatResult sendMessage(MessageBean messageBean) {
        return sendMsg(messageBean);
    }

    /**
     * Stores a message that did not come from the send path, e.g. a call log entry or a group
     * event, and refreshes the chat on screen.
     */
    public void addMessage(BaseBean bean, ConversationBean conversation) {
        if (saveNewMsg(bean, conversation) != null)
            refreshChatMessagesForUi(uiEventType);
    }

    /**
     * Stores the message and then posts event 64 with no payload, which sends the next unsent
     * message.
     */
    public void addMessage(MessageBean messageBean) {
        addMessage(messageBean, null);
        // the stored entry is unsent; event 64 without a payload sends the unsent messages
        Engine.getInstance().addEngineEvent(1, 64, null);
    }

    /**
     * Created on the first network response and reused afterwards.
     */
    private com.welravo.instavoice.engine.ChatMessageManager responseHandler;

    /**
     * The responses of the message commands (sends, fetches, reads) are resolved by
     * ChatMessageManager.
     */
    @Override
    public boolean onNetworkResponse(int eventType, NetworkResponse networkResponse) {
        if (responseHandler == null)
            responseHandler = new com.welravo.instavoice.engine.ChatMessageManager();
        responseHandler.uiEventType = uiEventType; // the screen now showing, for its refreshes
        return responseHandler.onNetworkResponse(eventType, networkResponse);
    }

    public void addContacts(GroupInfoBean groupInfo) {
        this.groupInfo = groupInfo;
    }

    /**
     * Posts the download of the message's media (event 6).
     */
    public void requestMessageDownload(MessageBean messageBean) {
        UiEvent event = new UiEvent();
        event.payload = messageBean;
        Engine.getInstance().addEngineEvent(1, 6, event);
    }

    /**
     * Blocks or unblocks the conversation's contact (event 63).
     */
    public void blockOrUnblockContact(ConversationBean conversation) {
        UiEvent event = new UiEvent();
        event.conversation = conversation;
        Engine.getInstance().addEngineEvent(1, 63, event);
    }

    /**
     * After a connection loss: nothing is being fetched and the unsent messages are queued again
     * from the database.
     */
    public void reloadState() {
        // Empties the in-memory queue so the next send refills it from the database.
        isFetchingMore = false;
        pendingMessages.clear();
    }

    public void refresh() {
        refreshChatMessagesForUi(uiEventType);
    }

    public ProfileBean getSelectedProfile() {
        return profile;
    }

    public void setCurrentProfile(ProfileBean profile) {
        this.profile = profile;
    }

    /**
     * Loads the contact's profile in the background (event 120).
     */
    public void requestContactDetails(String contactId) {
        UiEvent event = new UiEvent();
        event.args = new ArrayList<String>();
        event.args.add(contactId);
        Engine.getInstance().addEngineEvent(1, 120, event);
    }

    /**
     * The group engine builds the profile from the contact cursor for this id.
     */
    private void loadProfileByContactId(String contactId) {
        profile = Engine.getInstance().getGroupEngine().fillProfileContactById(Engine.getInstance().getNetworkState().getContactCursor(contactId));
    }

    /**
     * The first row of the cursor becomes the selected profile.
     */
    private void processContactCursor(Cursor c) {
        // Only the first row is read; an empty or null cursor leaves profile unchanged.
        if (c != null && c.moveToFirst())
            profile = new ProfileBean(c);
    }

    /**
     * Reloads the list the screen shows for the UI event type: 1 and 16 the conversation, 3 the
     * notes, 4 the user's own voice blogs, 31 the Facebook posts.
     */
    private void refreshChatMessagesForUi(int uiEventType) {
        if (1 == uiEventType || 16 == uiEventType)
            updateConversation();
        else if (3 == uiEventType)
            clearChatHistory();
        else if (4 == uiEventType)
            loadMyMessages();
        else if (31 == uiEventType)
            loadFacebookChat();
    }

    /**
     * Builds the marker bean from the last received message.
     */
    private MessageBean getReadMarker(MsgsRes msgsRes) {
        return new MessageBean(msgsRes);
    }

    /**
     * The fetched messages up to the marker were received: they are notified as the pushed ones
     * are; they stay unread until their chat is opened.
     */
    private void markMessagesAsRead(MessageBean marker, ArrayList<MsgsRes> messages) {
        processReceivedList(messages);
    }

    private void lock() {
        acquireLock();
    }

    private void unlock() {
        releaseLock();
    }

    /**
     * Returns the exception for a throw statement, so callers write throw sneakyThrow(t); Errors
     * are thrown from inside instead.
     */
    private static RuntimeException sneakyThrow(Throwable thrown) {
        if (thrown instanceof RuntimeException)
            return (RuntimeException) thrown;
        if (thrown instanceof Error)
            throw (Error) thrown;
        return new RuntimeException(thrown);
    }
}
