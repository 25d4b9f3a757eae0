package com.welravo.instavoice.contacts;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.database.DatabaseManager;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.respbeans.FromLocationResp;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.GroupEventTextFormatter;
import java.util.ArrayList;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Writes messages fetched from the server into the local messages table in chunks. The position in
 * fetchedMessages is kept across calls, so one large fetch is saved over several calls.
 */
public class MessageHandler extends NetworkModel {
    private ProfileBean profile;
    /**
     * Index of the next message to save. It only moves forward and is reset to 0, together with
     * msgListCount, once the whole list has been saved.
     */
    private int msgListIndex = 0;
    private int msgListCount = 0;
    /**
     * Upper bound on messages inserted per call. For example, 1200 messages are saved as 0-499,
     * 500-999 and then 1000-1199 over three calls.
     */
    private int chunkSize = 500;
    private ArrayList<MsgsRes> fetchedMessages = null;

    /**
     * Saves the next chunk of the fetched messages to local storage.
     * @param notifyUi        Whether the UI is told about the new messages
     * @param isGroup         Whether messages of a group are marked as read
     * @param fromSync        Whether the messages come from a sync
     */
    private boolean saveMessageLocally(boolean notifyUi, boolean isGroup, boolean fromSync) {
        // Checked throwables are rethrown through sneakyThrow, so this method never declares them.
        try {
            if(Engine.debugLog) {
                WelravoApp.getLogger().debug("saveMessageLocally() : ENTER");
                WelravoApp.getLogger().debug("saveMessageLocally() : msgListCount : " + msgListCount);
                WelravoApp.getLogger().debug("saveMessageLocally() : msgListIndex : " + msgListIndex);
                WelravoApp.getLogger().debug("saveMessageLocally() : chunk size : " + chunkSize);
            }


            // Images to Download
            ArrayList<String> alImages = new ArrayList<>();

            Engine engine = Engine.getInstance();
            DatabaseManager dbManager = engine.getDatabase();

            try {

                // All inserts of one chunk share a single transaction. The finally block below
                // always ends it.
                dbManager.db.beginTransaction();

                ObjectMapper mapper = new ObjectMapper();

                GroupEventTextFormatter evtFormatter = new GroupEventTextFormatter();
                SQLiteStatement insertStmt = engine.getMessagesTable().getInsertMessageStatement();
                String myProfileId = engine.getFrontEnd().getLoginId();

                // Each pass handles at most one message. The loop stops early only when the list
                // is used up.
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

                        if (message == null) {
                            continue;
                        }

                        String msgType = message.getType();
                        String msgFlow = message.getMsg_flow();
                        // The prepared statement is reused for every row. Each column is either
                        // bound here or left unbound, and clearBindings after the insert turns
                        // unbound columns into NULL.
                        insertStmt.bindString(1, myProfileId);
                        insertStmt.bindLong(2, message.msgId);
                        insertStmt.bindLong(3, message.msgDt);
                        insertStmt.bindString(4, "ivc");
                        insertStmt.bindString(5, msgFlow);
                        insertStmt.bindLong(6, message.fromIvUserId);

                        // Column 7 holds 0 when the message has a sender phone number, otherwise
                        // NULL.
                        if(!TextUtils.isEmpty(message.fromPhoneNum)){
                            insertStmt.bindDouble(7, 0);
                        }else{
                            insertStmt.bindNull(7);
                        }

                        String senderContact = null;
                        String senderType = null;

                        // For notes and fb messages the last contact in the list becomes the
                        // sender. For other types the user's own id is skipped, and the last
                        // remaining contact with a non-empty id wins.
                        if(message.getContact_ids() != null) {
                            for (ContactIdList contact : message.getContact_ids()) {
                                if (msgType.equals("notes")||msgType.equals("fb")) {
                                    senderContact = contact.contactId;
                                    senderType = contact.contactType;
                                } else {
                                    String tempSenderContact = contact.contactId;
                                    if (!TextUtils.isEmpty(tempSenderContact)) {
                                        if (tempSenderContact.equalsIgnoreCase(String.valueOf(Engine.getInstance().getFrontEnd().getUserId())))
                                            continue;
                                        senderContact = contact.getContact();
                                        senderType = contact.getType();
                                    }
                                }
                            }
                            ChatTilesDataMgr.getInstance().removeFromHiddenUserIds(senderContact);
                        }

                        if (message.getContact_ids() == null){
                            insertStmt.bindNull(8);
                        }else {
                            try {
                                // Contact ids are stored as JSON. If serialization fails the
                                // column is NULL instead of dropping the message.
                                insertStmt.bindString(8, mapper.writeValueAsString(message.getContact_ids()));
                            } catch (Exception io) {
                                insertStmt.bindNull(8);
                            }
                        }

                        if (!TextUtils.isEmpty(senderType)) {
                            insertStmt.bindString(9, senderType);
                        } else {
                            // A vsms without a resolved sender is stored as a "tel" contact of its
                            // sender phone number.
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

                        // Column 13 is 0 for text content ("t") and 1 for any other content type.
                        // Column 16 gets the media format, or an empty string for text or a
                        // missing format.
                        if("t".equalsIgnoreCase(message.getMsg_content_type())){
                            insertStmt.bindLong(13, 0);
                            insertStmt.bindString(16, "");
                        }else{
                            if(message.mediaFormat == null){
                                insertStmt.bindString(16, "");
                            }else{
                                insertStmt.bindString(16, message.mediaFormat);
                            }
                            insertStmt.bindLong(13, 1);

                        }

                        if(!TextUtils.isEmpty(message.getMsg_content())){
                            String msgText = null;
                            if(Engine.debugLog){
                                WelravoApp.getLogger().debug("Image details in Conversation reached before checking msg type");
                            }
                            // Image messages store the local image path as their text. The path is
                            // also queued for download after the transaction.
                            if (message.getMsg_content_type().equals("i")) {
                                msgText = AppUtils.getMessageImage(message.getLinked_msg_id(), message.getMsg_id(), message.getMsg_content(), true, WelravoApp.getAppContext()).imagePath;
                                if (msgText != null) {
                                    alImages.add(msgText);
                                }
                            } else if ("group_event".equals(message.getMsg_subtype())) {
                                msgText = evtFormatter.formatGroupEvent(message.getMsg_content(), WelravoApp.getAppContext(), Engine.getInstance().getFrontEnd().getLoginId());
                            } else {
                                if(Engine.debugLog){
                                    WelravoApp.getLogger().debug("Image details in Conversation - not image");
                                }
                                msgText = message.getMsg_content();
                                if ("ring".equals(message.msgSubtype)){
                                    if("s".equals(msgFlow)){
                                        // A sent ring message stores a localized one-call string
                                        // instead of the server text.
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
                            // Message text is never NULL: empty or missing content is stored as
                            // "".
                            insertStmt.bindString(14, "");
                        }

                        if(!TextUtils.isEmpty(message.getAnnotation())){
                            insertStmt.bindString(15, message.getAnnotation());
                        }else{
                            insertStmt.bindNull(15);
                        }

                        insertStmt.bindLong(17, message.getDuration());

                        // Group messages in a group, and voip messages, are always stored with
                        // read count 1. Otherwise the server read count is used for both columns.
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

                        // Every row gets a GUID, generated locally when the server sends none.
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

                        // Sender id falls back to the sender phone number. It is NULL only when
                        // both are empty.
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

                        // Column 33 is 7 only for a sent ring message, otherwise 0.
                        if("ring".equals(message.msgSubtype) && "s".equals(msgFlow)){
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

                        // A non-zero linked message id is mapped to its local id. 0 stays 0.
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

                        // An empty sender list is stored as NULL, just like a missing one. A
                        // failed serialization also ends as NULL, because sendersIds stays null.
                        if(message.getSender_contact_ids() != null && message.getSender_contact_ids().size() > 0){
                            String sendersIds = null;
                            try {
                                sendersIds = mapper.writeValueAsString(message.getSender_contact_ids());
                            } catch (Exception e) {
                                e.printStackTrace();
                                WelravoApp.getLogger().warn("Message() : IOException : " + e);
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
                                WelravoApp.getLogger().warn("Message() : Receiver ids IOException : " + e);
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
                        if(!TextUtils.isEmpty(message.fromPhoneNum)){
                            insertStmt.bindString(47, message.fromPhoneNum);
                        }else{
                            insertStmt.bindNull(47);
                        }


                        // Column 48 records when the row was stored on this device, not when the
                        // message was sent.
                        insertStmt.bindLong(48, System.currentTimeMillis());

                        if(!TextUtils.isEmpty(message.header)){
                            insertStmt.bindString(49, message.header);
                        }else{
                            insertStmt.bindNull(49);
                        }


                        // Transcription columns are filled only for vsms with transcript text.
                        // Otherwise column 51 stays unbound, so it is stored as NULL after
                        // clearBindings.
                        if("vsms".equals(message.getType()) && !TextUtils.isEmpty(message.transText)){
                            insertStmt.bindString(51, message.transText);
                            insertStmt.bindLong(52, message.score);
                            insertStmt.bindString(53, "c");
                        }else{
                            insertStmt.bindNull(52);
                            insertStmt.bindString(53, "n");
                        }


                        insertStmt.executeInsert();
                        insertStmt.clearBindings();

                        // The index advances only after a successful insert.
                        msgListIndex++;
                        // During a sync, last-message times are not updated per message. The tile
                        // reload flags are set once for the whole chunk in the finally block
                        // instead.
                        if (!fromSync) {
                            AppUtils.updateLastMsgTime(message.type, message.msgDt);
                            if ("vsms".equals(message.type)) {
                                ChatTilesDataMgr.getInstance().needsHiddenReload  = true;
                            }else if ("mc".equals(message.type) || "voip".equals(message.type)) {
                                ChatTilesDataMgr.getInstance().needsOtherReload = true;
                            }
                        }
                        String messageHeader = null;
                        // The conversation header prefers msg_header and falls back to header.
                        if(message.getMsg_header() != null){
                            messageHeader = message.getMsg_header();
                        }else{
                            if(message.getHeader() != null){
                                messageHeader = message.getHeader();
                            }
                        }
                        engine.getMessagesTable().updateConversation(WelravoApp.getAppContext(), message.msgFlow, messageHeader, message.msgDt, message.msgReadCnt, message.fromIvUserId, message.type, message.msgId);
                    }catch (Exception ex){
                        ex.printStackTrace();
                        // A failing message is skipped by advancing past it, so it is not retried
                        // on the next chunk.
                        msgListIndex++;
                        WelravoApp.getLogger().error("saveMessageLocally() : Error inserting message   :: "+ex);
                    }
                }

            }catch (Exception ex){
                ex.printStackTrace();
                WelravoApp.getLogger().error("saveMessageLocally() : Error in outer try");
            }finally{
                // The transaction is always marked successful, so rows inserted before an error
                // are still committed.
                dbManager.db.setTransactionSuccessful();
                dbManager.db.endTransaction();

                if(fromSync){
                    ChatTilesDataMgr.getInstance().needsHiddenReload = true;
                    ChatTilesDataMgr.getInstance().needsOtherReload = true;
                }

                if(notifyUi){
                    engine.postEvent(1, 38, null);
                }

                // More messages are left: load the next chunk
                if(msgListIndex < msgListCount) {
                    engine.postEvent(1, 90, null);
                }
            }

            // Images are downloaded only after the transaction has ended, once per chunk.
            if(alImages.size() > 0)
                AppUtils.downloadImages(alImages, WelravoApp.getAppContext(), false);

            return true;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
}
