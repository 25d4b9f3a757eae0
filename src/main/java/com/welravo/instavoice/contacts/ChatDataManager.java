/*
 * Loads and holds the messages shown for one open chat, built from SQL queries on MessageTable run
 * through the engine's db store. loadConversation fetches the newest synced messages plus unsent
 * local ones (MESSAGE_ID 0) and folds runs of missed calls into one entry. It then inserts date
 * separator rows and replaces activeMessages; loadConversationPage later prepends older pages.
 * Paging is keyed on the ConversationBean's receiverTimestamp, which holds the smallest MESSAGE_ID
 * loaded so far. Notes, a chat whose receiver is the user, go into the separate chatList through
 * refreshChatList and loadOlderMessages, and each list is guarded by synchronizing on the list
 * itself.
 */
package com.welravo.instavoice.contacts;

import android.content.Context;
import android.text.TextUtils;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.utility.DateTimeUtils;
import com.welravo.instavoice.utility.GroupEventTextFormatter;
import com.welravo.instavoice.utility.MessageUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class ChatDataManager {
    /**
     * Messages of the open chat, in ascending time order, with date separator rows mixed in; also
     * the lock for every method that reads or changes it.
     */
    private ArrayList<MessageBean> activeMessages;
    /**
     * Notes of the chat with oneself, with date separators; locked on itself like activeMessages.
     */
    private ArrayList<BaseBean> chatList;
    /**
     * Created eagerly in the static block, so getInstance normally finds it already set.
     */
    private static ChatDataManager instance;
    private FileLogger logger = new FileLogger("ConversationTileDataMgr");
    /**
     * Both slots hold the user id, as sender and receiver of the notes queries.
     */
    String[] noteArgs;
    /**
     * True while loadConversation runs; getActiveMessageResult then answers 101 instead of a list.
     */
    private boolean loading;
    private static String noteFilter;
    private static String orderByDate;
    private static String noteHistoryQuery;
    private static String noteNewerQuery;
    private static String noteLocalFilter;
    private static String noteLocalQuery;
    private static String oneToOneFilter;
    private static String localMessageFilter;
    private static String orderByDateAndId;
    /**
     * User id, receiver id and the row limit for oneToOneRecentQuery.
     */
    private String[] recentArgs;
    /**
     * User id, receiver id and the MESSAGE_ID boundary for the paging queries; refilled before
     * each query.
     */
    private String[] pagingArgs;
    private static String orderDescLimit25;
    private static String orderDescLimitParam;
    private static String oneToOneRecentQuery;
    private static String groupMembersQuery;
    private static String localMessagesQuery;
    private static String oneToOneOlderQuery;
    private static String olderNotesQuery;
    private static String oneToOneNewerQuery;
    private static String newerPageQuery;
    /**
     * User id and receiver id for localMessagesQuery.
     */
    private String[] conversationArgs;
    /**
     * Day-only pattern, so two times compare equal exactly when they fall on the same calendar
     * day.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Pages older notes into chatList: with the boundary 500 it fetches up to 10 notes with ids
     * below 500, moves the boundary to their smallest id and returns 100; it returns -10005 when
     * the boundary is not positive or nothing older exists.
     */
    private int loadOlderMessages(ConversationBean currConvo, Context context, Engine engine) {
        int resultCode = -10005;
        pagingArgs[0] = engine.getUserConfig().getUserIdString();
        pagingArgs[1] = currConvo.getReceiverId();
        pagingArgs[2] = currConvo.receiverTimestamp + "";

        if (currConvo.receiverTimestamp > 0) {
            ArrayList<MessageBean> messages = engine.getDbStore().queryMessages(olderNotesQuery, pagingArgs);
            if (messages != null && messages.size() > 0) {
                currConvo.receiverTimestamp = findMinMessageId(messages);
                updateChatList(messages, true);
                resultCode = 100;
            }
        }
        return resultCode;
    }

    static {
        instance = new ChatDataManager();
        // Synced notes: sent by the user to the user, with a nonzero MESSAGE_ID.
        noteFilter = "FROM_IV_ID =? AND RECEIVER_ID =? AND MESSAGE_ID !=0 AND  MSG_TYPE IN (\"notes\")";
        orderByDate = " order by MESSAGE_DT ASC ";
        noteHistoryQuery = "Select * from MessageTable WHERE " + noteFilter + orderByDate;
        noteNewerQuery = " select * from MessageTable WHERE " + noteFilter + " AND MESSAGE_ID >= ? " + orderByDate;
        // Same as noteFilter but MESSAGE_ID 0, the notes not yet given a server id.
        noteLocalFilter = "FROM_IV_ID =? AND RECEIVER_ID =? AND MESSAGE_ID =0  AND MSG_TYPE IN (\"notes\")";
        noteLocalQuery = "select * from MessageTable WHERE " + noteLocalFilter + orderByDate;
        // Synced chat messages of the listed types, leaving out call records with the sip_error,
        // missed, rejected or abort subtypes.
        oneToOneFilter = "LOGGEDIN_USER_ID =? AND MESSAGE_ID !=0 AND RECEIVER_ID=? AND MSG_TYPE IN (\"iv\",\"vsms\",\"mc\",\"voip\",\"celebrity\")  and (MSG_SUBTYPE is null or MSG_SUBTYPE not in ('sip_error','missed','rejected','abort')) ";
        localMessageFilter = "LOGGEDIN_USER_ID =? AND MESSAGE_ID = 0 AND RECEIVER_ID=? AND MSG_TYPE IN (\"iv\",\"vsms\",\"voip\",\"mc\")  and (MSG_SUBTYPE is null or MSG_SUBTYPE not in ('sip_error','missed','rejected','abort')) ";
        orderByDateAndId = " order by MESSAGE_DT ASC,  MESSAGE_ID ASC ";
        orderDescLimit25 = " ORDER BY MESSAGE_DT DESC limit 25 ";
        orderDescLimitParam = " ORDER BY MESSAGE_DT DESC limit ? ";
        // The inner select takes the newest N rows by date, and the outer one re-sorts them
        // ascending, so the chat shows its last N messages in time order.
        oneToOneRecentQuery = "select * from MessageTable where _id in (select _id from MessageTable WHERE " + oneToOneFilter + orderDescLimitParam + ")" + orderByDateAndId;
        groupMembersQuery = "select MEMBER_IV_USER_ID,DISPLAY_NAME,PIC_LOCAL_PATH from GroupMemberTable where GROUP_ID = ?";
        // Unsent messages, capped at the newest 25 and shown oldest first.
        localMessagesQuery = "select * from MessageTable where _id in (select _id from MessageTable WHERE " + localMessageFilter + orderDescLimit25 + ")" + orderByDate;
        // Up to 10 messages below the id boundary, chosen newest first and returned in ascending
        // id order.
        oneToOneOlderQuery = "select * from MessageTable where MESSAGE_ID in (select MESSAGE_ID from MessageTable WHERE " + oneToOneFilter + " AND MESSAGE_ID <?  ORDER BY  MESSAGE_DT DESC limit 10) ORDER BY MESSAGE_ID asc";
        olderNotesQuery = "select * from MessageTable where MESSAGE_ID in (select MESSAGE_ID from MessageTable WHERE " + noteFilter + " AND MESSAGE_ID <?  ORDER BY  MESSAGE_DT DESC limit 10) ORDER BY MESSAGE_ID asc";
        oneToOneNewerQuery = " select * from MessageTable WHERE " + oneToOneFilter + "AND MESSAGE_ID >= ?  ORDER BY MESSAGE_DT";
        // Next 10 messages above the id boundary, oldest first.
        newerPageQuery = " select * from MessageTable WHERE " + oneToOneFilter + " AND MESSAGE_ID > ?ORDER BY MESSAGE_DT limit 10";
    }

    /**
     * A row with content type "d" marks a day header; markGroupMessagesRead skips it, and its
     * messageDate lets the paging code compare its day with a page's last message.
     */
    private MessageBean createDateSeparator(long msgTime) {
        MessageBean dateSepar = new MessageBean();
        dateSepar.setMessageContent(DateTimeUtils.formatRelativeDay(msgTime));
        dateSepar.messageContentType = "d";
        dateSepar.messageDate = msgTime;
        return dateSepar;
    }

    /**
     * Only for group chats: it stores each sender's display name in the bean's thumbnailUrl, taken
     * from the group engine's profile or else from the group member table, and it leaves null when
     * neither has one.
     */
    private void setGroupSenderNames(ConversationBean currConvo, ArrayList<MessageBean> messages, Engine engine) {
        if ("g".equals(currConvo.getReceiverType())) {
            HashMap loadedGroupMembers = this.loadGroupMembers(currConvo.receiverId);
            for (Iterator iterator = messages.iterator(); iterator.hasNext(); ) {
                MessageBean bean = (MessageBean) iterator.next();
                String fromId = String.valueOf(bean.fromIVId);
                ProfileBean profile = Engine.getInstance().getGroupEngine().profilesById.get(bean.fromIVId);
                String name = null;
                if (profile != null) {
                    name = profile.dispName;
                }

                // Fall back to the group member table when the profile has no name
                if (TextUtils.isEmpty(name)) {
                    profile = (ProfileBean) loadedGroupMembers.get(fromId);
                    if (profile != null) {
                        name = profile.dispName;
                    }
                }

                bean.thumbnailUrl = name;
            }
        }

    }

    /**
     * Copies messages into listNotIncludedMessages in order, merging each run of missed calls from
     * the same caller to the same number into the run's first bean. Any other message ends the
     * run. Example: missed calls at 10:00, 10:30 and 11:50 give one bean with count 3, date 11:50
     * and three time lines; a fourth at 12:10 is (12:10−10:00)/1h = 2 hours after the run began,
     * so it starts a new run.
     */
    private void groupMissedCalls(ArrayList<MessageBean> messages, ArrayList<MessageBean> listNotIncludedMessages, Context context) {
        if (messages != null) {
            String currentContinousNumber = "";
            String currentContinousCallTo = "";
            int missedCallsCount = 0;
            MessageBean mbPrev = null;
            long prevMsgTime = 0L;
            ArrayList messageDateList = null;
            Iterator iterator = messages.iterator();

            while (true) {
                while (iterator.hasNext()) {
                    MessageBean mb = (MessageBean) iterator.next();
                    String fromPhoneNumber;
                    String callToPhoneNumber;
                    if (!this.isMissedCall(mb)) {
                        missedCallsCount = 0;
                        listNotIncludedMessages.add(mb);
                        currentContinousNumber = "";
                        currentContinousCallTo = "";
                        prevMsgTime = 0L;
                        mbPrev = null;
                    } else {
                        fromPhoneNumber = mb.getFromPhoneNumberNew();
                        callToPhoneNumber = mb.callToNum;
                        // A gap of two hours or more since the group started, or another number, starts a new group
                        if (prevMsgTime != 0L && ((int) ((mb.getMessageDate() - prevMsgTime) / 3600000L) >= 2 || !fromPhoneNumber.equals(currentContinousNumber) || !callToPhoneNumber.equals(currentContinousCallTo))) {
                            missedCallsCount = 0;
                            currentContinousNumber = "";
                            currentContinousCallTo = "";
                            prevMsgTime = 0L;
                            mbPrev = null;
                            messageDateList = null;
                        }
                        ++missedCallsCount;

                        String labelText;
                        // The label depends on whether the call was received ("r") or placed.
                        if (mb.getMessageFlow().equals("r")) {
                            labelText = context.getResources().getString(R.string.received_at);
                        } else {
                            labelText = context.getResources().getString(R.string.send_at);
                        }

                        // Only the first call of a run goes to the output; prevMsgTime is set only
                        // here, so the two-hour gap is measured from the run's start.
                        if (missedCallsCount == 1) {
                            mb.addMissedCallMsgId(mb.messageId);
                            messageDateList = new ArrayList();
                            currentContinousNumber = fromPhoneNumber;
                            currentContinousCallTo = callToPhoneNumber;
                            mbPrev = mb;
                            messageDateList.add(labelText + DateTimeUtils.getTimeStringWith2DaysTransition2(context, mb.messageDate).toString());
                            listNotIncludedMessages.add(mb);
                            prevMsgTime = mb.messageDate;
                        } else if (mbPrev != null) {
                            mbPrev.setContinuosMissedCallCount(missedCallsCount);
                            mbPrev.setMessageDate(mb.getMessageDate());
                            mbPrev.setMessageReadCount(mb.getMessageReadCount());
                            mbPrev.addMissedCallMsgId(mb.messageId);
                            messageDateList.add("\n" + labelText + DateTimeUtils.getTimeStringWith2DaysTransition2(context, mb.messageDate).toString());
                            mbPrev.setMessageDateList(messageDateList);
                        }
                    }
                }

                return;
            }
        }
    }

    /**
     * Compares the dd/MM/yyyy strings in the default time zone, so 23:59 and 00:01 of the next day
     * differ; either time being -1 counts as the same day.
     */
    private boolean isDifferentDay(long time1, long time2) {
        boolean different = false;
        if (time1 != -1L && time2 != -1L) {
            Date d1 = new Date(time1);
            Date d2 = new Date(time2);
            if (!this.dateFormat.format(d1).equals(this.dateFormat.format(d2))) {
                different = true;
            }
        }

        return different;
    }

    /**
     * A "mc" message counts as missed unless its subtype is "ring".
     */
    private boolean isMissedCall(MessageBean msg) {
        return "mc".equals(msg.getMessageType()) && !"ring".equals(msg.messageSubType);
    }

    /**
     * Smallest MESSAGE_ID in the list, or 0 for a null or empty list; for ids 120, 98 and 130 it
     * returns 98.
     */
    private long findMinMessageId(ArrayList<MessageBean> messages) {
        long timestamp = 0L;
        if (messages != null && messages.size() != 0) {
            timestamp = messages.get(0).getMessageId();
            Iterator iterator = messages.iterator();

            while (iterator.hasNext()) {
                MessageBean messageBean = (MessageBean) iterator.next();
                timestamp = messageBean.getMessageId() < timestamp ? messageBean.getMessageId() : timestamp;
            }
        }

        return timestamp;
    }

    /**
     * Adds separators to the caller's list in place, then either replaces chatList or, when
     * paging, puts the older page in front.
     */
    private void updateChatList(ArrayList<MessageBean> messages, boolean isPaging) {
        if (messages != null) {
            synchronized (this.chatList) {
                this.insertDateSeparators(messages);
                if (!isPaging) {
                    this.chatList.clear();
                }

                if (messages != null) {
                    if (isPaging) {
                        // Drop the leading date separator when the older page ends on the same day
                        if (chatList.size() > 0 && messages.size() > 0 && !this.isDifferentDay(((MessageBean) chatList.get(0)).messageDate, messages.get(messages.size() - 1).messageDate)) {
                            chatList.remove(0);
                        }
                        chatList.addAll(0, messages);
                    } else {
                        chatList.addAll(messages);
                    }
                }
            }
        }

    }

    /**
     * Same as updateChatList but on activeMessages; it returns 100 when the list is non-empty
     * afterwards and -10005 otherwise.
     */
    public ChatResult setActiveMessages(ArrayList<MessageBean> messages, boolean isPaging) {
        ChatResult result = new ChatResult();
        synchronized (activeMessages) {
            this.insertDateSeparators(messages);

            if (activeMessages == null) {
                activeMessages = new ArrayList<MessageBean>();
            } else if (!isPaging) {
                activeMessages.clear();
            }

            if (messages != null) {
                if (isPaging) {
                    // The list's first row is its day header; if the older page's last message is
                    // on that day, the page already ends on that day under its own header, so the
                    // second header is dropped.
                    if (activeMessages.size() > 0 && messages.size() > 0 && !this.isDifferentDay(activeMessages.get(0).messageDate, messages.get(messages.size() - 1).messageDate)) {
                        activeMessages.remove(0);
                    }
                    activeMessages.addAll(0, messages);
                } else {
                    activeMessages.addAll(messages);
                }
            }

            if (activeMessages.size() > 0) {
                result.resultCode = 100;
            } else {
                result.resultCode = -10005;
            }
        }

        return result;
    }

    public HashMap loadGroupMembers(String groupId) {
        return Engine.getInstance().getDbStore().queryGroupMembers(groupMembersQuery, groupId);
    }

    /**
     * Empties the current list before queueing the engine event that carries the conversation, so
     * stale rows aren't shown while it loads.
     */
    public void setCurrentChat(ConversationBean conversationBean) {
        if (Engine.debugLog) {
            this.logger.logDebug("setCurrentChat() : setCurrentChat ");
        }
        synchronized (activeMessages) {
            activeMessages.clear();
            UiEvent uiEvent = new UiEvent();
            uiEvent.conversation = conversationBean;
            Engine.getInstance().addEngineEvent(1, 39, uiEvent);
        }
    }

    /**
     * Does nothing while the engine's initFlagN is set, and hands group chats to
     * markGroupMessagesRead.
     */
    public void sendReadReceipts(ConversationBean conversationBean, int selctedTabIndex) {

        boolean initFlag = Engine.getInstance().initFlagN;
        if (initFlag) {
            return;
        }
        int count = 0;
        if (conversationBean == null || !"g".equals(conversationBean.receiverType)) {
            MessageBean lastMessage = null;
            synchronized (activeMessages) {
                UiEvent uiEvent = new UiEvent();
                ArrayList messageIdList = new ArrayList();
                ArrayList celebrityMsgIds = new ArrayList();
                ArrayList<Long> messageIdVsList = new ArrayList<Long>();
                Iterator iterator = activeMessages.iterator();

                // Only received ("r") messages count; separator rows go through the same cast to
                // MessageBean.
                while (iterator.hasNext()) {
                    BaseBean bean = (BaseBean) iterator.next();
                    lastMessage = (MessageBean) bean;
                    if ("r".equalsIgnoreCase(lastMessage.getMessageFlow())) {
                        ArrayList mcIds;
                        // readCount feeds idString: each received message not yet counted, plus
                        // every merged call id of a missed call bean, is added once and flagged so
                        // later calls skip it.
                        if (lastMessage.readCount == 0) {
                            messageIdVsList.add(lastMessage.messageId);
                            lastMessage.readCount = 1;
                            if ("mc".equalsIgnoreCase(lastMessage.getMessageType()) && !"ring".equalsIgnoreCase(lastMessage.messageSubType)) {
                                mcIds = lastMessage.getContMsgIdForMissedCall();
                                messageIdVsList.addAll(mcIds);
                            }
                        }

                        // messageReadCount tracks the other receipt, for text ("t") and image
                        // ("i") content only; missed calls report all merged ids, and celebrity
                        // messages go into a list of their own.
                        if (lastMessage.getMessageReadCount() == 0 && ("t".equalsIgnoreCase(lastMessage.getMessageContentType()) || "i".equalsIgnoreCase(lastMessage.getMessageContentType()))) {
                            if ("mc".equalsIgnoreCase(lastMessage.getMessageType()) && !"ring".equalsIgnoreCase(lastMessage.messageSubType)) {
                                mcIds = lastMessage.getContMsgIdForMissedCall();
                                messageIdList.addAll(mcIds);
                                lastMessage.setMessageReadCount(1);
                            } else if ("celebrity".equals(lastMessage.getMessageType())) {
                                lastMessage.setMessageReadCount(1);
                                celebrityMsgIds.add(lastMessage.messageId);
                            } else if (lastMessage.getMessageReadCount() == 0) {
                                lastMessage.setMessageReadCount(lastMessage.getMessageReadCount() + 1);
                                messageIdList.add(lastMessage.getMessageId());
                            }
                        }

                        ++count;
                    }
                }
                // Set even when empty; the event is queued only if either id list has entries, and
                // it names the last bean iterated as its conversation.
                uiEvent.idString = MessageUtils.joinIds(messageIdVsList);
                if (messageIdList.size() > 0 || messageIdVsList.size() > 0) {
                    uiEvent.conversation = lastMessage;
                    uiEvent.messageIds = messageIdList;
                    uiEvent.groupFlag = false;
                    if (Engine.debugLog) {
                        this.logger.logInfo("sendReadRecietFromInsideConversation() : read msg " + messageIdList);
                    }
                    Engine.getInstance().addEngineEvent(1, 16, uiEvent);
                }

                // Celebrity receipts go in a second event tagged with their category.
                if (celebrityMsgIds.size() > 0) {
                    UiEvent celebrityEvent = new UiEvent();
                    celebrityEvent.messageIds = celebrityMsgIds;
                    celebrityEvent.groupFlag = false;
                    celebrityEvent.category = "celebrity";
                    celebrityEvent.idString = MessageUtils.joinIds(celebrityMsgIds);
                    Engine.getInstance().addEngineEvent(1, 16, celebrityEvent);
                }
            }
        } else {
            this.markGroupMessagesRead();
        }
    }

    /**
     * Rebuilds activeMessages for the chat: newest synced messages, merged missed calls, then
     * unsent local messages after them. The loading flag is cleared in finally, also on the early
     * return for a null conversation.
     */
    public void loadConversation(ConversationBean currConvo, Context context) {
        try {
            loading = true;
            Engine engine = Engine.getInstance();
            ArrayList<MessageBean> newMessages = new ArrayList<MessageBean>();
            if (currConvo == null) {
                return;
            }
            recentArgs[0] = engine.getUserConfig().getUserIdString();
            recentArgs[1] = currConvo.getReceiverId();
            // The row limit comes from ConversationActivity and fills the limit placeholder of
            // oneToOneRecentQuery.
            recentArgs[2] = ConversationActivity.messageLimit;

            conversationArgs[0] = engine.getUserConfig().getUserIdString();
            conversationArgs[1] = currConvo.getReceiverId();

            String chatType = currConvo.getReceiverType();

            ArrayList<MessageBean> messages = engine.getDbStore().queryMessages(oneToOneRecentQuery, recentArgs);
            if (messages != null && messages.size() > 0) {
                // The smallest id loaded becomes the boundary for loadConversationPage.
                currConvo.receiverTimestamp = findMinMessageId(messages);
                setGroupSenderNames(currConvo, messages, engine);
            }

            ArrayList<MessageBean> localMessages = engine.getDbStore().queryMessages(localMessagesQuery, conversationArgs);

            groupMissedCalls(messages, newMessages, context);

            if (localMessages != null && localMessages.size() > 0) {
                GroupEventTextFormatter groupFormatter = null;
                // Group event texts are formatted only for local messages of group chats.
                if ("g".equals(chatType)) {
                    groupFormatter = new GroupEventTextFormatter();
                }

                for (MessageBean msg : localMessages) {
                    if (groupFormatter != null && "group_event".equals(msg.messageSubType)) {
                        msg.messageContent = groupFormatter.getMessageText(msg.messageContent, context, Engine.getInstance().getUserConfig().getUserIdString());
                    }

                    newMessages.add(msg);
                }
            }
            setActiveMessages(newMessages, false);

        } finally {
            loading = false;
        }
    }


    /**
     * Walks the list and inserts a separator before the first message and before each message on a
     * new day; [A 1 Mar, B 1 Mar, C 2 Mar] becomes [sep, A, B, sep, C]. A null list is left alone.
     */
    public void insertDateSeparators(ArrayList<MessageBean> messages) {
        int size = messages != null ? messages.size() : 0;

        long prevDate = -1;

        for (int i = 0; i < size; i++) {

            long curDate = messages.get(i).messageDate;

            if (prevDate == -1) {
                MessageBean dateSepar = createDateSeparator(curDate);
                // Inserting shifts the message to i+1, and size grows to match; the next pass
                // meets the same message again with prevDate equal to its date, so no second
                // header is added.
                messages.add(i, dateSepar);
                size++;
            } else if (isDifferentDay(prevDate, curDate)) {
                MessageBean dateSepar = createDateSeparator(curDate);
                messages.add(i, dateSepar);
                size++;

            }
            prevDate = curDate;
        }
    }

    /**
     * Loads one more page into activeMessages and returns 100, or -10005 when nothing is found.
     */
    public int loadConversationPage(ConversationBean conv, Context context) {
        Engine engine = Engine.getInstance();
        pagingArgs[0] = engine.getUserConfig().getUserIdString();
        pagingArgs[1] = conv.getReceiverId();

        // A chat with oneself holds notes
        if (pagingArgs[0].equals(pagingArgs[1])) {
            return loadOlderMessages(conv, context, engine);
        } else {
            pagingArgs[2] = conv.receiverTimestamp + "";
            ArrayList<MessageBean> messages;
            // With a positive boundary it fetches the 10 messages below it; otherwise it takes the
            // first 10 above it, with the boundary 0 giving the oldest 10.
            if (conv.receiverTimestamp > 0)
                messages = engine.getDbStore().queryMessages(oneToOneOlderQuery, pagingArgs);
            else {
                messages = engine.getDbStore().queryMessages(newerPageQuery, pagingArgs);
            }

            if (messages != null && messages.size() > 0) {
                conv.receiverTimestamp = findMinMessageId(messages);
                setGroupSenderNames(conv, messages, engine);
            }

            if (messages != null && messages.size() > 0) {
                conv.receiverTimestamp = findMinMessageId(messages);
                ArrayList<MessageBean> newMessages = new ArrayList<MessageBean>();
                groupMissedCalls(messages, newMessages, context);
                this.setActiveMessages(newMessages, true);
                return 100;
            } else {
                return -10005;
            }
        }
    }

    public ArrayList<MessageBean> getMessages() {
        return getActiveChatMessages();
    }

    /**
     * Returns the live list, not a copy, so callers see every later change.
     */
    public ArrayList<MessageBean> getActiveChatMessages() {
        synchronized (activeMessages) {
            return activeMessages;
        }
    }

    public void clearChatList() {
        synchronized (chatList) {
            chatList.clear();
        }
    }

    /**
     * Reloads chatList with the user's notes: all synced notes when receiverTimestamp is negative,
     * otherwise those with ids at or above it, and then unsent notes after them. The conversation
     * must not be null.
     */
    public void refreshChatList(ConversationBean currConvo, Context context) {
        Engine engine = Engine.getInstance();
        ArrayList<MessageBean> newMesages = new ArrayList<MessageBean>();
        String currentUser = engine.getUserConfig().getUserIdString();
        noteArgs[0] = currentUser;
        noteArgs[1] = currentUser;

        ArrayList<MessageBean> messages;
        if (currConvo.receiverTimestamp < 0) {
            messages = engine.getDbStore().queryMessages(noteHistoryQuery, noteArgs);
        } else {
            pagingArgs[0] = currentUser;
            pagingArgs[1] = currentUser;
            pagingArgs[2] = currConvo.receiverTimestamp + "";
            messages = engine.getDbStore().queryMessages(noteNewerQuery, pagingArgs);
        }

        if (messages != null && messages.size() > 0) {
            newMesages.addAll(messages);
            currConvo.receiverTimestamp = findMinMessageId(messages);
        }

        // Local notes use noteArgs, which needs no boundary.
        ArrayList<MessageBean> localMessages = engine.getDbStore().queryMessages(noteLocalQuery, noteArgs);

        if (localMessages != null && localMessages.size() > 0) {
            for (MessageBean msg : localMessages) {
                newMesages.add(msg);
            }
        }
        updateChatList(newMesages, false);
    }

    public int getChatListSize() {
        synchronized (this.chatList) {
            return this.chatList.size();
        }
    }

    /**
     * Returns a copy taken under the lock; items stays null when the list is empty.
     */
    public ChatResult getChatList() {
        ChatResult result = new ChatResult();
        ArrayList<BaseBean> messages = new ArrayList<BaseBean>();

        synchronized (this.chatList) {
            messages.addAll(this.chatList);

            if (this.chatList.size() > 0) {
                result.resultCode = 100;
                result.items = messages;
            } else {
                result.resultCode = -10005;
            }
        }
        return result;
    }

    /**
     * Answers 101 while loading, otherwise a copy of activeMessages with 100, or -10005 and null
     * items when it is empty.
     */
    public ChatResult getActiveMessageResult() {
        if (Engine.debugLog) {
            this.logger.logDebug("getActiveChatMsgList:: getActiveChatMsgList");
        }

        synchronized (this.activeMessages) {
            ChatResult result = new ChatResult();
            ArrayList<BaseBean> messages = new ArrayList<BaseBean>();
            if (this.loading) {
                result.resultCode = 101;
            } else {
                messages.addAll(this.activeMessages);
                if (this.activeMessages.size() > 0) {
                    result.resultCode = 100;
                    result.items = messages;
                } else {
                    result.resultCode = -10005;
                }

            }
            return result;
        }
    }

    /**
     * For group chats: it flags every unread row except separators and queues one receipt event
     * with groupFlag set. Audio ("a") content is left out of messageReadCount, but every row gets
     * its readCount id reported.
     */
    public void markGroupMessagesRead() {
        synchronized (activeMessages) {
            MessageBean lastMgs = null;

            ArrayList<Long> unreadMgs = new ArrayList<Long>();
            ArrayList<Long> vsUnreadList = new ArrayList<Long>();
            Iterator iterator = activeMessages.iterator();

            while (iterator.hasNext()) {
                BaseBean bean = (BaseBean) iterator.next();
                lastMgs = (MessageBean) bean;
                if ("d".equals(lastMgs.messageContentType)) {
                    continue;
                }

                if (!"a".equals(lastMgs.messageContentType) && lastMgs.messageReadCount == 0) {
                    lastMgs.setMessageReadCount(lastMgs.getMessageReadCount() + 1);
                    unreadMgs.add(lastMgs.messageId);
                }

                if (lastMgs.readCount == 0) {
                    vsUnreadList.add(lastMgs.messageId);
                    lastMgs.readCount = 1;
                }
            }

            if (unreadMgs.size() > 0 || vsUnreadList.size() > 0) {
                UiEvent readReq = new UiEvent();
                readReq.conversation = lastMgs;
                readReq.messageIds = unreadMgs;
                readReq.idString = MessageUtils.joinIds(vsUnreadList);
                readReq.groupFlag = true;
                if (Engine.debugLog) {
                    this.logger.logInfo("markReadReceiptForGroup() : read msg " + unreadMgs);
                }

                Engine.getInstance().addEngineEvent(1, 16, readReq);
            }
        }
    }

    public void clearMessages() {
        clearActiveMessages();
    }

    /**
     * The conversation tile with this receiver id, or null.
     */
    public ConversationBean getConversation(String receiverId) {
        // Matches receiver ids ignoring case and returns the first tile that matches.
        ArrayList<BaseBean> tiles = ChatTilesDataMgr.getInstance().getAllTiles(false);
        if (tiles != null && receiverId != null) {
            for (BaseBean tile : tiles) {
                if (tile instanceof ConversationBean && receiverId.equalsIgnoreCase(((ConversationBean) tile).getReceiverId()))
                    return (ConversationBean) tile;
            }
        }
        return null;
    }

    public ConversationBean getCurrentConversation() {
        return Engine.getInstance().getNotificationManager().getCurrentConversation();
    }

    public void setCurrentConversation(ConversationBean conversation) {
        Engine.getInstance().getNotificationManager().setConversation(conversation);
    }

    /**
     * 1 while the chat is being loaded.
     */
    public void setLoadState(int state) {
        // Any state other than 1 clears the flag.
        loading = state == 1;
    }

    public void loadCurrentChat() {
        if (getCurrentConversation() != null)
            setCurrentChat(getCurrentConversation());
    }

    /**
     * Drops the new-message notifications once the chat is open.
     */
    public void markNotificationRead() {
        Engine.getInstance().clearNotifications();
    }

    public ChatResult getNotesChatList() {
        return getChatList();
    }

    public ChatResult getVoboloChatList() {
        return getChatList();
    }

    public ChatResult getChannelChatList() {
        return getChatList();
    }

    public ChatResult getConversationChatList() {
        return getActiveMessageResult();
    }

    public void clearActiveMessages() {
        synchronized (activeMessages) {
            activeMessages.clear();
        }
    }

    /**
     * Each args array is sized to the placeholders of the queries it fills.
     */
    public ChatDataManager() {
        activeMessages = new ArrayList<MessageBean>();
        chatList = new ArrayList<BaseBean>();
        noteArgs = new String[2];
        loading = false;
        conversationArgs = new String[2];
        dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        recentArgs = new String[3];
        pagingArgs = new String[3];
    }

    /**
     * Creates an instance only if the static one is missing.
     */
    public static synchronized ChatDataManager getInstance() {
        if (instance == null)
            instance = new ChatDataManager();
        return instance;
    }


}
