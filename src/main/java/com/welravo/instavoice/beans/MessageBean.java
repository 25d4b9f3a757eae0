/*
 * Holds one message's data for the app, built either from a stored database row (the Cursor
 * constructor) or from a server response (the MsgsRes constructor). Both constructors finish the
 * same way: for call-like message types they derive fromPhone in E.164 form, then findContactId
 * picks the other party's contact_id out of the contacts JSON and callToNum is resolved through
 * ResourceCache. The response constructor first turns its contactIds list into that same JSON text
 * with getContactIdsJson, so both kinds of bean carry contacts in one shape; getConatctIdsList
 * parses it back and caches the result. isLocal checks for the media file on disk and may rewrite
 * messageLocalPath as it goes, while most other members are plain fields and accessors used by the
 * rest of the app.
 */
package com.welravo.instavoice.beans;

import android.database.Cursor;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.database.MessageColumns;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.respbeans.FromLocationResp;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioFileUtils;
import com.welravo.instavoice.utility.MessageUtils;
import com.welravo.instavoice.utility.ResourceCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBean extends BaseBean {

    public String loggedInUserId;
    public long messageId;
    public long messageDate;
    public String sourceAppType;
    /**
     * Compared with "s" in findContactId: "s" selects the first contact entry that is not the
     * logged-in user, and any other value selects the entry that is the logged-in user.
     */
    public String messageFlow;
    public long fromIVId;
    public String fromPhoneNumberNew;
    /**
     * Both constructors reset this to 0; only setFromPhoneNum stores another value.
     */
    public float fromPhoneNumWeight;
    public String messageHeader;
    /**
     * JSON array text of contact entries in the shape getContactIdsJson writes, with a "contact",
     * a "type" and an optional "contact_id" key in each object; findContactId and
     * getConatctIdsList parse it.
     */
    public String contacts;
    public String receiverId;
    public String receiverType;
    public String friendFBUserId;
    public String messageContentType;
    /**
     * From a cursor row this is true only when the stored column holds exactly 1; any other number
     * gives false.
     */
    public boolean messagebase64;
    public String messageContent;
    public String annotation;
    public String mediaFormat;
    public int duration;
    public int messageReadCount;
    public int messageDownloadCount;
    public int messageSizeLong;
    public String messageLocalPath;
    public String latitude;
    public String longitude;
    public String locationName;
    public String localeStr;
    public String messageType;
    public String messageSubType;
    public String messageInviteURL;
    // used for knowing who send this message
    public String messageSenderId;
    public boolean enabled = true;
    /**
     * Starts at 1, so a bean counts as one missed call until setContinuosMissedCallCount changes
     * it.
     */
    public int continuousMissedCallCount = 1;
    public CharSequence displayName;
    public CharSequence displaySubtitle;
    /** For a group message, the sender's display name, or the sender id when no name is known. */
    public String thumbnailUrl;
    public ArrayList<String> messageDateList;
    /**
     * Set by the cursor constructor from the stored path alone; isLocal checks the file system
     * instead and neither reads nor updates this flag.
     */
    public boolean local = false;
    public int voicePlayDuration = 0;
    public int playedWidth = 0;
    /**
     * The cursor constructor sets this for content types "t", "a" and "i" when the read count is
     * 0; the response constructor leaves it false.
     */
    public boolean newMsg = false;
    public boolean downloadStatus = false;
    public int messageState;
    public int voiceReadCount;
    public String linkedOpr;
    public String linkedMsgType;
    public long linkedMsgId;
    public String messageGuid;
    public int likedStatus;
    public int listenedStatus;
    public int fbPostStatus;
    public int twPostStatus;
    public int vbPostStatus;
    public int forwardmsgStatus;
    public String annoVoiceFilePath;
    public String conversationType;
    public String senderIdList;
    public String recipientIdList;
    public String actionType = "";
    public int callState = 0;
    public boolean isInIvContacts = false;
    public boolean isIvUser = false;
    /** Set for a message exchanged between two app users; such a message is never read as a "vb" post. */
    public boolean isIvMessage = false;
    /**
     * Entries taken straight from the server response; beans built from a cursor leave this null
     * and keep the JSON text in contacts instead.
     */
    public ArrayList<ContactIdList> contactIds = null;
    public int unreadCount = 0;
    public int count = 0;
    public int readCount = 0;
    public String sharedTitle;
    /** Message text with emoticons drawn, kept for the chat and grid rows; stale until drawn. */
    public CharSequence emoticonText;
    public CharSequence gridEmoticonText;
    public boolean emoticonTextStale = true;
    public String transState;
    public String transGuid = null;
    /**
     * Starts at -1, which a bean built from a server response keeps, because only the cursor
     * constructor and setTransScore write it.
     */
    public int transScore = -1;
    public int transRating;
    /**
     * Created on the first addMissedCallMsgId call, so getContMsgIdForMissedCall returns null
     * until then.
     */
    private ArrayList<Long> missedCallMsgIds;
    public boolean hasAttachment;
    public boolean isSynced = false;
    public String quality;
    public long sipDelay;
    /**
     * For "voip" rows this is the message date read again from the cursor.
     */
    public long callAt;
    /**
     * Filled from the "pn_delay" key of a "voip" message header; stays 0 when that key is absent.
     */
    private long pnDelay;
    /**
     * For "voip" rows this holds the text of the subtype column.
     */
    public String status;
    public boolean isPinned;
    public String callToNum;
    /**
     * E.164 form of the sender number, filled only for "mc", "vsms" and "voip" messages.
     */
    public String fromPhone;
    /**
     * contact_id of the contact entry the response constructor chose as receiver.
     */
    public String receiverContactId;
    /**
     * Cache filled once by getConatctIdsList; later changes to contacts do not refresh it.
     */
    public ArrayList<ContactIdList> contactIdsList = null;

    /**
     * Appends without checking, so the same id added twice appears twice in the list.
     */
    public void addMissedCallMsgId(long msgId) {
        if (missedCallMsgIds == null) {
            missedCallMsgIds = new ArrayList<Long>();
        }
        missedCallMsgIds.add(msgId);
    }

    public MessageBean() {
    }

    /**
     * Reads every column by a fixed index from MessageColumns, so the cursor must already sit on a
     * row and its projection must follow those indices. Beyond copying columns it derives local
     * and newMsg from the content type, call details from the header for "voip" rows, and
     * callToNum from the contacts JSON.
     */
    public MessageBean(Cursor cursor) {
        this.callState = cursor.getInt(MessageColumns.CALL_STATE);
        this.unreadCount = cursor.getInt(MessageColumns.UNREAD_COUNT);
        this.readCount = cursor.getInt(MessageColumns.READ_COUNT);
        this.loggedInUserId = cursor.getString(MessageColumns.LOGGED_IN_USER_ID);
        this.messageId = cursor.getLong(MessageColumns.MSG_ID);
        this.messageDate = cursor.getLong(MessageColumns.MSG_DATE);
        this.sourceAppType = cursor.getString(MessageColumns.SOURCE_APP_TYPE);
        this.messageFlow = cursor.getString(MessageColumns.MSG_FLOW);
        this.fromIVId = cursor.getLong(MessageColumns.FROM_IV_USER_ID);
        this.sharedTitle = cursor.getString(MessageColumns.SHARED_TITLE);
        this.transState = cursor.getString(MessageColumns.TRANS_STATE);
        this.transGuid = cursor.getString(MessageColumns.TRANS_GUID);
        this.transScore = cursor.getInt(MessageColumns.TRANS_SCORE);
        this.transRating = cursor.getInt(MessageColumns.TRANS_RATING);

        // The "cnt" column appears only in some queries; getColumnIndex returns -1 when it is
        // missing, which leaves count at 0.
        try {
            int cnt = cursor.getColumnIndex("cnt");
            if (cnt > 0) {
                count = cursor.getInt(cnt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null stored number leaves fromPhoneNumberNew null, because the setter ignores null
        // input.
        this.fromPhoneNumWeight = 0;
        setFromPhoneNumberNew(cursor.getString(MessageColumns.FROM_PHONENUMBER_NEW));
        this.messageHeader = cursor.getString(MessageColumns.MSG_HEADER);
        this.contacts = cursor.getString(MessageColumns.CONTACT_IDS);
        this.receiverId = cursor.getString(MessageColumns.RECEIVER_ID);
        this.receiverType = cursor.getString(MessageColumns.RECEIVER_TYPE);
        this.friendFBUserId = cursor.getString(MessageColumns.FRIEND_FB_USER_IDS);
        this.messageContentType = cursor.getString(MessageColumns.MSG_CONTENT_TYPE);
        this.messagebase64 = (cursor.getInt(MessageColumns.IS_MSG_BASE64) == 1) ? true : false;
        this.messageContent = cursor.getString(MessageColumns.MSG_CONTENT);
        this.annotation = cursor.getString(MessageColumns.ANNOTATION);
        this.mediaFormat = cursor.getString(MessageColumns.MEDIA_FORMAT);
        this.duration = cursor.getInt(MessageColumns.DURATION);
        this.messageReadCount = cursor.getInt(MessageColumns.MSG_READ_CNT);
        this.messageDownloadCount = cursor.getInt(MessageColumns.MSG_DOWNLOAD_CNT);
        this.messageSizeLong = cursor.getInt(MessageColumns.MSG_SIZE);
        this.messageLocalPath = cursor.getString(MessageColumns.LOCAL_PATH);
        this.latitude = cursor.getString(MessageColumns.LATITUDE);
        this.longitude = cursor.getString(MessageColumns.LONGITUDE);
        this.locationName = cursor.getString(MessageColumns.LOCATION_NAME);
        this.localeStr = cursor.getString(MessageColumns.LOCALE);
        this.messageType = cursor.getString(MessageColumns.MSG_TYPE);
        this.messageSubType = cursor.getString(MessageColumns.MSG_SUBTYPE);
        this.messageGuid = cursor.getString(MessageColumns.MSG_GUID);
        this.messageInviteURL = cursor.getString(MessageColumns.INVITE_URL);
        this.messageSenderId = cursor.getString(MessageColumns.SENDER_ID);
        this.voicePlayDuration = cursor.getInt(MessageColumns.VOICE_PLAY_DURATION);
        this.messageState = cursor.getInt(MessageColumns.MSG_STATE);
        this.voiceReadCount = cursor.getInt(MessageColumns.VOICE_READ_COUNT);
        this.linkedOpr = cursor.getString(MessageColumns.LINKED_OPR);
        this.linkedMsgType = cursor.getString(MessageColumns.LINKED_MSG_TYPE);
        this.linkedMsgId = cursor.getLong(MessageColumns.LINKED_MSG_ID);
        this.likedStatus = cursor.getInt(MessageColumns.LIKED_STATUS);
        this.listenedStatus = cursor.getInt(MessageColumns.LISTENED_STATUS);
        this.fbPostStatus = cursor.getInt(MessageColumns.FB_POST_STATUS);
        this.twPostStatus = cursor.getInt(MessageColumns.TW_POST_STATUS);
        this.vbPostStatus = cursor.getInt(MessageColumns.VB_POST_STATUS);
        this.forwardmsgStatus = cursor.getInt(MessageColumns.FORWARD_MSG_STATUS);
        this.conversationType = cursor.getString(MessageColumns.CONVERSATION_TYPE);
        this.senderIdList = cursor.getString(MessageColumns.SENDER_ID_LIST);
        this.recipientIdList = cursor.getString(MessageColumns.RECIPIENT_ID_LIST);
        this.readCount = cursor.getInt(MessageColumns.READ_COUNT);
        MessageUtils _msgUtils = Engine.getInstance().getMessageUtils();
        isInIvContacts = _msgUtils.isLocationType(messageSubType);
        isIvUser = _msgUtils.isLocationSubtype(messageSubType);

        // As with the base64 flag, only a stored 1 counts as downloaded.
        this.downloadStatus = (cursor.getInt(MessageColumns.DOWNLOAD_STATUS) == 1) ? true : false;
        // For "a" and "i", local needs a non-empty stored path; "t" is never local. Any other
        // content type leaves both local and newMsg at false. Example: type "a", path "" and read
        // count 0 gives local false and newMsg true.
        if ("t".equalsIgnoreCase(this.messageContentType)) {
            local = false;
            if (messageReadCount == 0) {
                newMsg = true;
            }
        } else if ("a".equalsIgnoreCase(this.messageContentType)) {
            local = messageLocalPath != null && !TextUtils.isEmpty(messageLocalPath);
            if (messageReadCount == 0) {
                newMsg = true;
            }
        } else if ("i".equalsIgnoreCase(this.messageContentType)) {
            local = messageLocalPath != null && !TextUtils.isEmpty(messageLocalPath);
            if (messageReadCount == 0) {
                newMsg = true;
            }
        }
        // The stored sender number is normalised to E.164 through AppUtils, using the application
        // context.
        if ("mc".equals(messageType) || "vsms".equals(messageType))
            this.fromPhone = AppUtils.toE164Number(WelravoApp.getAppContext(),
                    cursor.getString(MessageColumns.FROM_PHONENUMBER_NEW));
        // "voip" rows also take callAt from the message date and read call details from the JSON
        // header.
        if ("voip".equals(messageType)) {
            this.fromPhone = AppUtils.toE164Number(WelravoApp.getAppContext(),
                    cursor.getString(MessageColumns.FROM_PHONENUMBER_NEW));
            callAt = cursor.getLong(MessageColumns.MSG_DATE);
            String msgHeader = cursor.getString(MessageColumns.MSG_HEADER);
            if (!TextUtils.isEmpty(msgHeader)) {
                try {
                    // Each key is read only if present, so a missing key keeps the field's
                    // default; a header that is not valid JSON keeps all three defaults.
                    JSONObject json = new JSONObject(msgHeader);
                    if (json.has("quality"))
                        this.quality = json.getString("quality");
                    if (json.has("pn_delay"))
                        this.pnDelay = json.getLong("pn_delay");
                    if (json.has("sip_delay"))
                        this.sipDelay = json.getLong("sip_delay");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            this.status = cursor.getString(MessageColumns.MSG_SUBTYPE);
        }
        // The contact id found is passed to ResourceCache as both key and fallback value to
        // produce callToNum.
        String contactId = MessageBean.findContactId(contacts, messageFlow, fromPhone);
        if (contactId != null) {
            callToNum = ResourceCache.getCachedString(WelravoApp.getAppContext(), contactId, contactId);
        }
    }

    /**
     * Maps a server response into the same fields the cursor constructor fills, choosing the
     * receiver from contact_ids, filling in a GUID when the server sent none, and serialising the
     * sender and recipient id lists to JSON text.
     */
    public MessageBean(MsgsRes msgsRes) {
        this.messageId = msgsRes.getMsg_id();
        this.messageDate = msgsRes.getMsg_dt();
        this.sourceAppType = msgsRes.getSource_app_type();
        this.messageFlow = msgsRes.getMsg_flow();

        // Optional text fields are copied only when non-empty, so an empty server value leaves the
        // field null.
        if (!TextUtils.isEmpty(msgsRes.getFriend_fb_user_ids())) {
            this.friendFBUserId = msgsRes.getFriend_fb_user_ids();
        }

        if (!TextUtils.isEmpty(msgsRes.getFrom_phone_num())) {
            this.fromPhoneNumWeight = 0;
            setFromPhoneNumberNew(msgsRes.getFrom_phone_num());
        }

        // msg_header is preferred; header is used only when msg_header is empty.
        if (!TextUtils.isEmpty(msgsRes.getMsg_header())) {
            this.messageHeader = msgsRes.getMsg_header();
        } else if (!TextUtils.isEmpty(msgsRes.getHeader())) {
            this.messageHeader = msgsRes.getHeader();
        }
        contactIds = msgsRes.getContact_ids();

        String messageType = msgsRes.getType();

        // Each pass overwrites the receiver, so the last qualifying entry wins. Example: for type
        // "iv" with entries [self, B, C], the receiver becomes C.
        if (contactIds != null) {
            Iterator<ContactIdList> iter = contactIds.iterator();

            while (iter.hasNext()) {
                ContactIdList mContactIdBean = iter.next();

                // For "notes", "fb" and "vb" every entry qualifies, including the logged-in user's
                // own entry.
                if (messageType.equals("notes") || messageType.equals("fb") ||
                        messageType.equals("vb")) {
                    this.receiverId = mContactIdBean.getContact();
                    this.receiverType = mContactIdBean.getType();
                    receiverContactId = mContactIdBean.getContact_id();
                } else {
                    // For other types an entry qualifies only when its contact is non-empty and
                    // differs from the logged-in user id.
                    String templID = mContactIdBean.getContact();
                    mContactIdBean.getType();
                    if (!TextUtils.isEmpty(templID)) {
                        if (!templID.
                                equals(Engine.
                                        getInstance().
                                        getFrontEnd().
                                        getLoggedInUserId())) {
                            this.receiverId =
                                    mContactIdBean.getContact();
                            this.receiverType =
                                    mContactIdBean.getType();
                            receiverContactId = mContactIdBean.getContact_id();
                        }
                    }
                }
            }
            // When no entry qualified, the message is taken as addressed to the logged-in user
            // with receiver type "iv". For any type other than "voip", "vsms" and "mc", both the
            // receiver type and the local messageType become "notes", and messageType is stored
            // below.
            if (receiverId == null) {
                receiverId = Engine.
                        getInstance().
                        getFrontEnd().
                        getLoggedInUserId();
                receiverType = "iv";
                if ("voip".equals(messageType) || "vsms".equals(messageType) || "mc".equals(messageType)) {

                } else {
                    receiverType = "notes";
                    messageType = "notes";
                }
                System.out.println("Receiver Type : " + receiverType + " Message Type : " + messageType);
            }
        }

        // For "vsms" and "mc" sent to an "iv" receiver, fromIVId is parsed from receiverId, and
        // Long.parseLong throws NumberFormatException when that id is not a decimal number. All
        // other types take from_iv_user_id as sent.
        if ("vsms".equalsIgnoreCase(messageType)
                || "mc".equalsIgnoreCase(messageType)) {
            if ("iv".equalsIgnoreCase(receiverType)) {
                if (receiverId != null) {
                    this.fromIVId = Long.parseLong(receiverId);
                }
            }
            // A response without a guid gets a freshly generated UUID, so each bean ends up with a
            // GUID whatever its type.
            if (msgsRes.getGuid() == null) {
                this.messageGuid = AppUtils.generateUuid();
            } else {
                this.messageGuid = msgsRes.getGuid();
            }

        } else {
            this.fromIVId = msgsRes.getFrom_iv_user_id();
            if (msgsRes.getGuid() == null) {
                this.messageGuid = AppUtils.generateUuid();
            } else {
                this.messageGuid = msgsRes.getGuid();
            }
        }

        this.messageContentType = msgsRes.getMsg_content_type();
        this.messagebase64 = msgsRes.isIs_msg_base64();
        this.messageContent = msgsRes.getMsg_content();
        this.annotation = msgsRes.getAnnotation();
        this.mediaFormat = msgsRes.getMedia_format();
        this.duration = msgsRes.getDuration();
        // "voip" messages always count as read once, whatever count the server sent; readCount
        // mirrors the result.
        if("voip".equals(msgsRes.type)){
            this.messageReadCount=1;
        } else {
            this.messageReadCount = msgsRes.getMsg_read_cnt();
        }
        readCount = messageReadCount;
        this.messageDownloadCount = msgsRes.getMsg_download_cnt();
        FromLocationResp fromLocation = msgsRes.getFrom_location();

        // Latitude and longitude are kept only when non-empty, while the location name and locale
        // are copied even when null.
        if (fromLocation != null) {
            if (!TextUtils.isEmpty(fromLocation.getLatitude())) {
                this.latitude = fromLocation.getLatitude();
            }
            if (!TextUtils.isEmpty(fromLocation.getLongitude())) {
                this.longitude = fromLocation.getLongitude();
            }
            this.locationName = fromLocation.getLocation_nm();
            this.localeStr = fromLocation.getLocale();
        }
        // This may be "notes" in place of the server type, after the receiver fallback above.
        this.messageType = messageType;
        this.messageSubType = msgsRes.getMsg_subtype();
        this.messageInviteURL = msgsRes.getInvite_url();
        this.messageSenderId = msgsRes.getSender_id();
        // A bean freshly built from the server has not been downloaded and starts in state 0.
        this.downloadStatus = false;
        this.messageState = 0;
        if (!TextUtils.isEmpty(msgsRes.getLinked_opr())) {
            this.linkedOpr = msgsRes.getLinked_opr();
        }
        if (!TextUtils.isEmpty(msgsRes.getLinked_msg_type())) {
            this.linkedMsgType = msgsRes.getLinked_msg_type();
        }
        this.linkedMsgId = msgsRes.getLinked_msg_id();
        // The sender contact id list is written as JSON text by Jackson. On a serialisation error
        // the error is logged and senderIdList stays null, as it does for an empty list.
        if (msgsRes.getSender_contact_ids() != null && msgsRes.getSender_contact_ids().size() > 0) {
            ObjectMapper objMapper = new ObjectMapper();
            String senderIds = null;
            try {
                senderIds = objMapper.writeValueAsString(msgsRes.getSender_contact_ids());
            } catch (Exception e) {
                Engine.getInstance().getLogger().logError("Message() : IOException : " + e);
            }

            if (!TextUtils.isEmpty(senderIds)) {
                this.senderIdList = senderIds;
            }
        }
        // Same handling as the sender ids, for the recipient contact id list.
        if (msgsRes.getRecipient_contact_ids() != null && msgsRes.getRecipient_contact_ids().size() > 0) {
            ObjectMapper objMapper = new ObjectMapper();
            String receiverIds = null;
            try {
                receiverIds = objMapper.writeValueAsString(msgsRes.getRecipient_contact_ids());
            } catch (Exception e) {
                Engine.getInstance().getLogger().logError("Message() : Receiver ids IOException : " + e);
            }
            if (!TextUtils.isEmpty(receiverIds)) {
                this.recipientIdList = receiverIds;
            }
        }
        MessageUtils _msgUtils = Engine.getInstance().getMessageUtils();
        isInIvContacts = _msgUtils.isLocationType(msgsRes.msg_subtype);
        isIvUser = _msgUtils.isLocationSubtype(msgsRes.msg_subtype);

        // contacts and fromPhone are set as the cursor constructor reads them from a stored row.
        // When findContactId finds no contact id, callToNum falls back to the server's
        // from_phone_num.
        this.contacts = getContactIdsJson();
        if ("mc".equals(messageType) || "vsms".equals(messageType) || "voip".equals(messageType))
            this.fromPhone = AppUtils.toE164Number(WelravoApp.getAppContext(), getFromPhoneNumberNew());
        String contactId = MessageBean.findContactId(contacts, messageFlow, fromPhone);
        if (!TextUtils.isEmpty(contactId)) {
            callToNum = ResourceCache.getCachedString(WelravoApp.getAppContext(), contactId, contactId);
        } else if (!TextUtils.isEmpty(msgsRes.
                from_phone_num)) {
            callToNum = ResourceCache.getCachedString(WelravoApp.getAppContext(), msgsRes.
                    from_phone_num, msgsRes.
                    from_phone_num);
        }

    }

    public String getActionType() {
        return actionType;
    }

    public String getAnnotation() {
        return annotation;
    }

    public String getCallToNum() {
        return callToNum;
    }

    public long getCall_at() {
        return callAt;
    }

    /**
     * Parses contacts once and caches the entries in contactIdsList. If an entry fails to parse,
     * the entries already added stay in the list and the rest are dropped.
     */
    public ArrayList<ContactIdList> getConatctIdsList() {
        if (contactIdsList == null) {
            contactIdsList = new ArrayList<ContactIdList>();
            try {
                if (contacts == null) return null;
                JSONArray arr = new JSONArray(contacts);
                for (int i = 0; i < arr.length(); i++) {
                    contactIdsList.add(new ContactIdList(arr.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contactIdsList;
    }

    public String getConatcts() {
        return contacts;
    }

    // Orders by message date, compared as decimal strings.
    @Override
    public int compareWith(BaseBean base) {
        return String.valueOf(this.messageDate)
                .compareTo(String.valueOf(((MessageBean) base).messageDate));
    }

    /**
     * Delegates to compareWith, so the argument must be a MessageBean or the cast throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareWith((BaseBean) o);
    }

    public ArrayList<Long> getContMsgIdForMissedCall() {
        return missedCallMsgIds;
    }

    /**
     * Builds one JSON object per entry in iteration order and returns the array as text, or null
     * when contactIds is null or building fails.
     */
    public String getContactIdsJson() {
        if (contactIds == null) {
            return null;
        }
        try {
            JSONArray arr = new JSONArray();
            Iterator<ContactIdList> iter = contactIds.iterator();
            while (iter.hasNext()) {
                ContactIdList entry = iter.next();
                JSONObject json = new JSONObject();
                json.put("contact", entry.contact);
                json.put("type", entry.type);
                // contact_id is written only when non-empty, and findContactId then reads it with
                // getString for the chosen entry.
                if (!TextUtils.isEmpty(entry.contact_id)) {
                    json.put("contact_id", entry.contact_id);
                }
                arr.put(json);
            }
            return arr.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getContinuosMissedCallCount() {
        return this.continuousMissedCallCount;
    }

    public String getConversationType() {
        return conversationType;
    }


    public int getDuration() {
        return duration;
    }

    public int getFbPostStatus() {
        return fbPostStatus;
    }

    public int getForwardmsgStatus() {
        return forwardmsgStatus;
    }

    public String getFriendFBUserId() {
        return friendFBUserId;
    }

    public long getFromIVId() {
        return fromIVId;
    }

    public String getFromPhoneNumberNew() {
        return fromPhoneNumberNew;
    }

    public String getFrom_phone() {
        return fromPhone;
    }

    public String getLatitude() {
        return latitude;
    }

    public int getLikedStatus() {
        return likedStatus;
    }

    public long getLinkedMsgId() {
        return linkedMsgId;
    }

    public String getLinkedMsgType() {
        return linkedMsgType;
    }

    public String getLinkedOpr() {
        return linkedOpr;
    }

    public int getListenedStatus() {
        return listenedStatus;
    }

    public String getLocaleStr() {
        return localeStr;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLoggedInUserId() {
        return loggedInUserId;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMediaFormat() {
        return mediaFormat;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getMessageContentType() {
        return messageContentType;
    }

    public long getMessageDate() {
        return messageDate;
    }

    public ArrayList<String> getMessageDateList() {
        return messageDateList;
    }

    public int getMessageDownloadCount() {
        return messageDownloadCount;
    }


    public String getMessageFlow() {
        return messageFlow;
    }

    public String getMessageGuid() {
        return messageGuid;
    }

    public String getMessageHeader() {
        return messageHeader;
    }


    public long getMessageId() {
        return messageId;
    }

    public String getMessageInviteURL() {
        return messageInviteURL;
    }

    public String getMessageLocalPath() {
        return messageLocalPath;
    }

    public int getMessageReadCount() {
        return messageReadCount;
    }

    public String getMessageSenderId() {
        return messageSenderId;
    }

    public int getMessageSizeLong() {
        return messageSizeLong;
    }

    public int getMessageState() {
        return messageState;
    }

    public String getMessageSubType() {
        return messageSubType;
    }

    public String getMessageType() {
        return messageType;
    }

    public int getPlayedWidth() {
        return playedWidth;
    }

    public long getPn_delay() {
        return pnDelay;
    }

    public String getQuality() {
        return quality;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getReceiverType() {
        return receiverType;
    }

    public String getRecipientIdList() {
        return recipientIdList;
    }

    public String getSenderIdList() {
        return senderIdList;
    }

    public long getSip_delay() {
        return sipDelay;
    }

    public String getSourceAppType() {
        return sourceAppType;
    }

    public String getStatus() {
        return status;
    }

    public String getTransGuid() {
        return transGuid;
    }

    public int getTransRating() {
        return transRating;
    }

    public int getTransScore() {
        return transScore;
    }

    public String getTransState() {
        return transState;
    }

    public int getTwPostStatus() {
        return twPostStatus;
    }

    public int getVbPostStatus() {
        return vbPostStatus;
    }

    public int getVoicePlayDuration() {
        return voicePlayDuration;
    }

    public int getVoiceReadCount() {
        return voiceReadCount;
    }

    public boolean isDownloadStatus() {
        return downloadStatus;
    }

    /**
     * Returns whether the media file can be found and may rewrite messageLocalPath along the way.
     * Any exception gives false.
     */
    public boolean isLocal() {
        try {

            if (messageLocalPath != null) {
                File f = new File(messageLocalPath);
                if (f.exists()) {
                    return true;
                } else {
                    // An ".opus" path whose file is missing is replaced by the path ivOrOpusToWav
                    // returns. That path is kept even when its file does not exist, and the method
                    // then falls through to the lookup below.
                    if (messageLocalPath.endsWith(".opus")) {
                        messageLocalPath = AudioFileUtils.ivOrOpusToWav(messageLocalPath);
                        File f2 = new File(messageLocalPath);
                        if (f2.exists()) {
                            return true;
                        }
                    }
                }
            }
            // The last attempt asks MessageUtils for a path built from the id, flow and media
            // format; a non-null result is stored and counts as found.
            String localFilePath = MessageUtils.findMediaFilePath(messageId, messageFlow, mediaFormat);
            if (localFilePath == null) {
                return false;
            }
            messageLocalPath = localFilePath;
            return !(messageLocalPath == null);
        } catch (Exception ignored) {
        }
        return false;
    }

    public boolean isMessagebase64() {
        return messagebase64;
    }

    public boolean isNewMsg() {
        return newMsg;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public void setCallToNum(String toNum) {

        this.callToNum = toNum;
    }

    public void setCall_at(long call_at) {
        this.callAt = call_at;
    }

    public void setConatcts(String contact) {
        this.contacts = contact;
    }

    public void setContinuosMissedCallCount(int continuousMissedCallCount) {
        this.continuousMissedCallCount = continuousMissedCallCount;
    }

    public void setConversationType(String conversationType) {
        this.conversationType = conversationType;
    }

    public void setDownloadStatus(boolean downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFbPostStatus(int fbPostStatus) {
        this.fbPostStatus = fbPostStatus;
    }

    public void setForwardmsgStatus(int forWardMsgStatus) {
        this.forwardmsgStatus = forWardMsgStatus;
    }

    public void setFriendFBUserId(String friendFBUserId) {
        this.friendFBUserId = friendFBUserId;
    }

    public void setFromIVId(long fromIVId) {
        this.fromIVId = fromIVId;
    }

    public void setFromPhoneNum(float fromPhoneNum) {
        this.fromPhoneNumWeight = fromPhoneNum;
    }

    /**
     * Null input is ignored, so the previous value stays. Otherwise the number goes through
     * ResourceCache with itself as both key and fallback.
     */
    public void setFromPhoneNumberNew(String fromPhoneNumberNew) {
        if (fromPhoneNumberNew != null) {
            this.fromPhoneNumberNew = ResourceCache.getCachedString(WelravoApp.getAppContext(), fromPhoneNumberNew, fromPhoneNumberNew);
        }
    }

    public void setFrom_phone(String fromPhone) {
        this.fromPhone = fromPhone;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLikedStatus(int likedStatus) {
        this.likedStatus = likedStatus;
    }

    public void setLinkedMsgId(long linkedMsgId) {
        this.linkedMsgId = linkedMsgId;
    }

    public void setLinkedMsgType(String linkedMsgType) {
        this.linkedMsgType = linkedMsgType;
    }

    public void setLinkedOpr(String linkedOpr) {
        this.linkedOpr = linkedOpr;
    }

    public void setListenedStatus(int listenedStatus) {
        this.listenedStatus = listenedStatus;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setLocaleStr(String localeStr) {
        this.localeStr = localeStr;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }


    public void setLoggedInUserId(String loggedInUserId) {
        this.loggedInUserId = loggedInUserId;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMediaFormat(String mediaFormat) {
        this.mediaFormat = mediaFormat;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public void setMessageContentType(String messageContentType) {
        this.messageContentType = messageContentType;
    }

    public void setMessageDate(long messageDate) {
        this.messageDate = messageDate;
    }

    public void setMessageDateList(ArrayList<String> messageDateList) {
        this.messageDateList = messageDateList;
    }

    public void setMessageDownloadCount(int messageDownloadCount) {
        this.messageDownloadCount = messageDownloadCount;
    }

    public void setMessageFlow(String messageFlow) {
        this.messageFlow = messageFlow;
    }

    public void setMessageGuid(String messageGuid) {
        this.messageGuid = messageGuid;
    }

    public void setMessageHeader(String messageHeader) {
        this.messageHeader = messageHeader;
    }


    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setMessageInviteURL(String messageInviteURL) {
        this.messageInviteURL = messageInviteURL;
    }

    public void setMessageLocalPath(String messageLocalPath) {
        this.messageLocalPath = messageLocalPath;
    }

    public void setMessageReadCount(int messageReadCount) {
        this.messageReadCount = messageReadCount;
    }

    public void setMessageSenderId(String messageSenderId) {
        this.messageSenderId = messageSenderId;
    }

    public void setMessageSizeLong(int messageSizeLong) {
        this.messageSizeLong = messageSizeLong;
    }

    public void setMessageState(int messageState) {
        this.messageState = messageState;
    }

    public void setMessageSubType(String messageSubType) {
        this.messageSubType = messageSubType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setMessagebase64(boolean messageBase64) {
        this.messagebase64 = messageBase64;
    }

    public void setNewMsg(boolean newMsg) {
        this.newMsg = newMsg;
    }

    public void setPlayedWidth(int playedWidth) {
        this.playedWidth = playedWidth;
    }

    public void setPn_delay(long pn_delay) {
        this.pnDelay = pn_delay;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }


    public void setReceiverType(String receiverType) {
        this.receiverType = receiverType;
    }

    public void setRecipientIdList(String recipientIdList) {
        this.recipientIdList = recipientIdList;
    }

    public void setSenderIdList(String senderIdList) {
        this.senderIdList = senderIdList;
    }

    public void setSip_delay(long sip_delay) {
        this.sipDelay = sip_delay;
    }

    public void setSourceAppType(String sourceAppType) {
        this.sourceAppType = sourceAppType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTransGuid(String transGuid) {
        this.transGuid = transGuid;
    }

    public void setTransRating(int transRating) {
        this.transRating = transRating;
    }

    public void setTransScore(int transScore) {
        this.transScore = transScore;
    }

    public void setTransState(String transState) {
        this.transState = transState;
    }

    public void setTwPostStatus(int twPostStatus) {
        this.twPostStatus = twPostStatus;
    }

    public void setVbPostStatus(int vbPostStatus) {
        this.vbPostStatus = vbPostStatus;
    }

    public void setVoicePlayDuration(int voicePlayDuration) {
        this.voicePlayDuration = voicePlayDuration;
    }

    public void setVoiceReadCount(int voiceReadCount) {
        this.voiceReadCount = voiceReadCount;
    }

    // Picks the contact_id of the other party from the contacts JSON, depending on the message flow.
    private static String findContactId(String contacts, String from, String fromPhoneNum){
        try {

            // A null or malformed contacts string, a null flow or an entry missing a key throws
            // here or in the loop, and the catch below turns that into "".
            JSONArray receiverId = new JSONArray(contacts);
            String fromContact = "";
            int len = receiverId.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObj = receiverId.getJSONObject(i);
                    // Sent messages ("s") take the first entry whose contact is not the logged-in
                    // user.
                    if(from.equals("s")){
                        if(!jsonObj.getString("contact").equals(Engine.getInstance().getFrontEnd().getLoggedInUserId())){
                            fromContact = jsonObj.getString("contact_id");
                            break;
                        }
                    }else{
                        // Other flows take the entry whose contact is the logged-in user. The scan
                        // continues past a match only when its contact_id equals a non-empty
                        // fromPhoneNum. Example: entries [{U, "P"}, {U, "c2"}] with fromPhoneNum
                        // "P" return "c2".
                        if ((jsonObj.getString("contact").equals(Engine.getInstance().getFrontEnd().getLoggedInUserId()))) {
                            fromContact = jsonObj.getString("contact_id");
                            if(TextUtils.isEmpty(fromPhoneNum) || !fromPhoneNum.equals(fromContact))
                                break;
                        }
                    }
                }
            }
            // Returns "" when nothing matched, so callers get an empty string and never null.
            return fromContact;
        } catch (Exception e){
            return "";
        }
    }

}
