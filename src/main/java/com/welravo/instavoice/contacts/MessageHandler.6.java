package com.welravo.instavoice.contacts;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.database.TableName;
import com.welravo.instavoice.network.EngineEvents;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.reqbean.SendEmail;
import com.welravo.instavoice.respbeans.FetchMsgsResponse;
import com.welravo.instavoice.respbeans.MsgActivtiesList;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioFileUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Handles chat messaging for one conversation. Outgoing actions are wrapped in UiEvents and queued
 * on the Engine, new outgoing messages are written to the local message table, and fetch-message
 * responses are merged into local state.
 */
public class MessageHandler extends NetworkModel {

    private ConversationBean conversation = null;

    public int uiEventType = -1;

    private int msgListCount = 0;

    //List of fetched messages from server
    private ArrayList<MsgsRes> fetchedMessages = null;

    /**
     * Queues bean and u as one engine event. The returned ChatResult carries the value of
     * addEngineEvent2 in d, and nothing else is set.
     */
    public ChatResult postOnWall2(BaseBean bean, String u) {

        if (Engine.debugLog) {
            WelravoApp.getAppHelper().d("postOnWall() :conversation Enter");
        }

        ChatResult chatResult = new ChatResult();
        Engine engine = Engine.getInstance();

        UiEvent postOnWallEvent = new UiEvent();
        postOnWallEvent.l = bean;
        postOnWallEvent.u = u;

        chatResult.d = engine.addEngineEvent2(1, 22, postOnWallEvent);
        return chatResult;
    }

    /**
     * Queues one engine event per recipient. With a null or empty list, nothing is queued and d
     * stays at its default. Otherwise d holds the result of the last queued event only. Every
     * recipient must be a ProfileBean, or the cast throws.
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
                // A fresh list per recipient, always starting with the caller's own "iv" entry, so
                // that each event carries exactly self plus one recipient.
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
                    // Runs after the branch above, so the id removed is the group id for "g"
                    // contacts and the IV user id otherwise.
                    tileDataMgr.removeFromHiddenUserIds(testList.getContact());

                    contactIdList.add(testList);
                } else {
                    // For profiles without the IV flag, only the first contact info entry is used.
                    // A non-null list must hold at least one entry, because get(0) is called on
                    // it. If the info is null, or its type is neither "tel" nor "e", the entry is
                    // still added with no contact or type set.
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
                    contactIdList.add(testList);
                }

                UiEvent inviteFriendsEvent = new UiEvent();
                inviteFriendsEvent.l = bean;
                inviteFriendsEvent.m = contactIdList;

                chatResult.d = engine.addEngineEvent2(1, 58,
                        inviteFriendsEvent);
            }
        }
        return chatResult;
    }

    /**
     * A null message queues nothing. The event is built before the check but is used only when a
     * message is present.
     */
    public ChatResult sendMsg2(MessageBean newMessage) {

        ChatResult cr = new ChatResult();

        UiEvent sendVoiceMsgEvent = new UiEvent();
        sendVoiceMsgEvent.l = newMessage;

        if (newMessage != null) {

            if (Engine.debugLog) {
                WelravoApp.getAppHelper().c("SendVoiceMsg : Added event in Engine for Send Voice at : " + System.currentTimeMillis());
            }
            Engine engine = Engine.getInstance();
            cr.d = engine.addEngineEvent2(1, 64,
                    sendVoiceMsgEvent);

        } else {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper()
                        .f("Inside sendMsg() : New Message bean is found null");
            }
        }

        return cr;

    }

    public ChatResult sendEmail(SendEmail req) {
        ChatResult cr = new ChatResult();

        UiEvent sendFeedbackEvent = new UiEvent();
        // The request goes in field a of the event, not in l as the other senders do.
        sendFeedbackEvent.a = req;

        Engine engine = Engine.getInstance();
        cr.d = engine.addEngineEvent2(1, 109, sendFeedbackEvent);
        return cr;
    }

    /**
     * Fills in the outgoing message and inserts it as one row. The same object is changed in place
     * and returned. It returns null without touching the database when bean is null, or for a
     * "voip" message that has no GUID yet. A voip message keeps the GUID it arrived with, and
     * every other type is given a fresh UUID. bean must be a MessageBean.
     */
    public MessageBean saveNewMsg2(BaseBean bean, ConversationBean conversation) {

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
            // A single UTC reading feeds both the message date and column 3, so the object and the
            // stored row agree.
            Calendar c = AppUtils.getUtcCalendar();

            newMessage.setMessageDate(c.getTimeInMillis());
            if (!"voip".equals(newMessage.getMessageType())) {
                newMessage.setMessageGuid(AppUtils.generateUuid());
            }
            newMessage.setFromIVId(cfg.getIvUserId());

            newMessage.setSourceAppType("ivc");
            // "t" means no media. For "i", the format is set only when the content contains "aud",
            // so messageContent must be non-null there. Any other type takes the current codec
            // name.
            if ("t".equalsIgnoreCase(newMessage.getMessageContentType())) {
                newMessage.setMediaFormat("");
                newMessage.setMessageLocalPath("");
            } else if ("i".equalsIgnoreCase(newMessage.getMessageContentType())) {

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

            // Set before column 33 is bound, so an offline send is stored with state 3.
            if (!AppUtils.isNetworkAvailable2(WelravoApp.getAppContext())) {
                newMessage.setMessageState(3);
            }

            // The bind indexes must match the column order of the shared insert statement from
            // getInsertMessageStatement. Empty strings are stored as NULL, not as "".
            stmt.bindString(1, String.valueOf(cfg.getIvUserId()));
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

            // Column 13 is 1 only for content types other than "t" and "i". For "i", column 16 is
            // always "pcm", whatever the content holds.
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
            // Column 48 uses the device clock in milliseconds, while column 3 uses the UTC
            // calendar above.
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
            // Only a "vsms" message with a shared title fills 51 and 52 and marks 53 as "c". Every
            // other message gets NULL in 52 and "n" in 53.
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
        } finally {
            engine.getDatabase().sqLiteDatabase.setTransactionSuccessful();
            engine.getDatabase().sqLiteDatabase.endTransaction();
        }

        if (Engine.debugLog) {
            WelravoApp.getAppHelper().d("saveNewMsg() : exit");
        }
        return newMessage;
    }

    /**
     * Returns the CONTACT_ID values stored for this user and data value. It returns null when
     * there are none or the query throws. The finally block always hands a second cursor to
     * processContactCursor: a lookup by the found ids, or by phoneNo when none were found. This
     * fallback also runs after an exception.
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

    public void updateConversation(int t) {
        ChatDataManager.getInstance().sendReadReceipts(conversation, t);
    }

    /**
     * The request time is recorded before the response is looked at. A response that is null, or
     * not ok, still ends the "first fetch ever" state, which holds only while the stored time is
     * 0.
     */
    public void handleFetchMsgsResponse(ChatResult cr, boolean iskillStatus) {

        Engine engine = Engine.getInstance();
        AppConfig cfg = engine.getFrontEnd();

        boolean isFirstFetchEver = false;
        if (cfg.getLastFetchMsgReqTime() == 0) {
            isFirstFetchEver = true;
        } else {
            isFirstFetchEver = false;
        }

        cfg.setLastFetchMsgReqTime(new Date().getTime());

        // cr.e must be a FetchMsgsResponse with a non-null status, or the cast or equalsIgnoreCase
        // throws.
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
                        // The server's device id is adopted only while the local one is still -1.
                        // Any exception here, such as a null local id, is printed and the fetch
                        // carries on.
                        if (fetchMessageRes.getIv_user_device_id() != null && cfg.getIvUserDeviceId().longValue() == -1l) {
                            cfg.setIvUserDeviceId(fetchMessageRes
                                    .getIv_user_device_id());
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    boolean isPrevMsgFetched = false;
                    long lastMsgId = cfg.getLastFetchedMsgId();

                    // A stored last message id of 0 or less puts the whole server list in
                    // unfiltered. A positive id makes the list filtered: already saved messages
                    // are dropped, and "mc" or "vsms" self-chat messages are dropped too. getMsgs
                    // must be non-null in the filtered branch.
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

                            if (!engine.getAppState().isMessageSaved(
                                    String.valueOf(msgsRes.a))) {
                                if ("mc".equals(msgsRes.c)
                                        || "vsms".equals(msgsRes.c)) {
                                    boolean selfChat = isSelfChatMessage(msgsRes);
                                    if(cfg.isSendReadReceiptEnabled() &&  selfChat) {
                                        sendReadReceipt(msgsRes);
                                    }
                                    // A self-chat message gets a read receipt only when receipts
                                    // are enabled, but it is skipped from msgList either way.
                                    if(selfChat) continue;
                                }
                                msgList.add(msgsRes);
                            }
                        }
                    }

                    // fetchedMessages keeps growing across calls, so msgListCount is the running
                    // total, not the size of this response. For example, 4 earlier messages plus 3
                    // new ones gives 7.
                    if (msgList.size() > 0) {
                        if (fetchedMessages == null) {
                            fetchedMessages = new ArrayList<MsgsRes>();
                        }
                        fetchedMessages.addAll(msgList);

                        msgListCount = fetchedMessages.size();
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().c(
                                    "networkCallback() : FETCHMSG : msgListCount"
                                            + msgListCount);
                        }

                        saveMessageLocally2(true, isFirstFetchEver, isPrevMsgFetched);

                        // Auto-download runs only in the filtered case, never for an unfiltered
                        // list.
                        if (!isPrevMsgFetched) {
                            AppUtils.autoDownloadIvMsgs2(msgList, WelravoApp.getAppContext());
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
                    // Only positive ids are stored, so a response reporting 0 leaves the saved
                    // markers unchanged. The same holds for the activity id below.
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

                    // The read marker is taken from the last message in msgList whose flow is "r"
                    // and whose type is not "voip". For example, 3 such messages give t = 2, the
                    // third one. With none, the method returns here. That return skips the UI
                    // refresh, the notification, processIncomingMessages and the contact-sync flag
                    // below.
                    if (iskillStatus) {
                        EngineEvents.getInstance().setEventFlag(5, false);
                        ArrayList<MsgsRes> CountReceiptList = new ArrayList<MsgsRes>();

                        for (MsgsRes msgsRes : msgList) {
                            if ("r".equals(msgsRes.f) && !"voip".equals(msgsRes.c)) {
                                //Sending read notification for non-voip messages.
                                CountReceiptList.add(msgsRes);
                            }
                        }

                        int t = CountReceiptList.size() - 1;
                        if (t < 0) {
                            return;
                        }

                        markMessagesAsRead(getReadMarker(CountReceiptList.get(t)), CountReceiptList);
                    }
                    refreshChatMessagesForUi(uiEventType);

                    engine.sendNotificationToUi2(5,
                            cr);

                    processIncomingMessages(msgList);
                }

                // Runs for any non-null response, ok or not. Setting the flag afterwards makes the
                // data go out only once.
                if (!cfg.getContactSyncPermissionFlag()) {
                    AppUtils.sendDataToMixPanel(WelravoApp
                            .getAppContext());
                    cfg.setContactSyncPermissionFlag(true);
                }
            }
        }

    }

}
