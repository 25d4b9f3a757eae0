/*
 * Keeps a local record of celebrity bloggers and their posts. dispatchRequest builds the fetch
 * request for code 141 from the stored last blog id, and onNetworkResponse handles the reply. It
 * writes each post as a received message inside one database transaction, creates or updates a
 * profile and contact per blogger, queues image and profile picture downloads, raises a
 * notification, then stores the new last blog id for the next request. The celebrityData map is
 * filled from the profile table when the instance is built and caches each blogger's name and
 * picture URL, so later posts only rewrite fields that changed. getInstance creates the single
 * instance lazily and reset drops it.
 */
package com.welravo.instavoice.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.CelebDataBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.NotificationDisplayBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.database.TableName;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.reqbean.FetchVobolosReq;
import com.welravo.instavoice.respbeans.BlogMessagesResponse;
import com.welravo.instavoice.respbeans.FetchVobolosResponse;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.service.UrlMapDownloadTask;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.ContactTableHelper;
import com.welravo.instavoice.utility.MessageUtils;
import com.welravo.instavoice.utility.BlogTickerTextBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

public class CelebrityManager extends NetworkModel
{
    /**
     * Keyed by blogger id; each value holds the display name and remote picture URL last written
     * to the profile table. loadCelebrities fills it from rows with a positive blogger id, and
     * saveCelebrityVoboloLocally2 adds an entry when a new blogger's first post is stored.
     */
    public HashMap<Long, CelebDataBean> celebrityData = new HashMap<Long, CelebDataBean>();
    
    /**
     * Set by getInstance on its first call and cleared by reset.
     */
    private static CelebrityManager instance = null;
    
    private CelebrityManager()
    {
        super();
        this.modelName = "Celebrity Model";
        // initialize runs loadCelebrities, so celebrityData is already filled from the database
        // before getInstance returns the new instance.
        initialize(WelravoApp.getAppContext());
    }
    
    /**
     * Returns the value from bulkInsert for the single row, or 0 if the insert throws;
     * addCelebrityProfile writes the contact row only when this is positive.
     */
    private int insertProfile(long contactId, String dispName, Long bloggerId, String picRemotePath, String picLocalPath)
    {
        ContentValues[] cvs = new ContentValues[1];
        int i = 0;
        ContentValues cv = new ContentValues();
        cv.put("CONTACT_ID", contactId);
        cv.put("CONTACT_TYPE", "celebrity");
        cv.put("DISPLAY_NAME", dispName);
        // REMOTE_NAME starts out equal to the display name; later updates in
        // saveCelebrityVoboloLocally2 change only DISPLAY_NAME.
        cv.put("REMOTE_NAME", dispName);
        cv.put("IS_VOBOLO", 1);
        cv.put("PIC_LOCAL_PATH", picLocalPath);
        cv.put("IS_NEW_JOINED", Integer.valueOf(0));
        cv.put("BLOGGER_ID", bloggerId);
        cv.put("IS_FROM_AB", 0);
        cv.put("INVITED", 0);
        cv.put("PIC_REMOTE_PATH", picRemotePath);
        cvs[0] = cv;
        try
        {
            // Exceptions are printed and swallowed here, so a failed insert shows up to the caller
            // only as the 0 return value.
            i = Engine.getInstance().getDatabase().bulkInsert(TableName.ProfileTable, cvs);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Applies whatever columns the caller put in the values (picture paths, DISPLAY_NAME or both)
     * to every profile row with this blogger id. It has no try block, so a database error reaches
     * the per-post catch in saveCelebrityVoboloLocally2.
     */
    private void updateProfilePic( ContentValues ivProfileUpdate, long bloggerId)
    {
        String[] whereVal = { String.valueOf(bloggerId) };
        Engine.getInstance().getDatabase().update(TableName.ProfileTable, ivProfileUpdate, "BLOGGER_ID = ?", whereVal);
    }

    private void handleBlogMessages(FetchVobolosResponse mdRes, NetworkResponse respDat)
    {
        // Only a non-empty post list leads to a notification; the network response argument is not
        // read.
        ArrayList<BlogMessagesResponse> blogMsgs = mdRes.getBlog_msgs();
        if ((blogMsgs != null) && (blogMsgs.size() > 0))
        {
            showNotification( blogMsgs);
        }
    }
    
    /**
     * Create a local contact entry for the celebrity.
     */
    private void insertContactData(Long contactId, String bloggerName, Long bloggerId, String pictureUrl, String picturePath)
    {
        ContentValues[] cvs = new ContentValues[1];
        ContentValues cv = new ContentValues();
        // CONTACT_DATA_ID repeats the contact id and CONTACT_DATA_VALUE holds the blogger id,
        // which links this contact to the profile row that has the same CONTACT_ID and BLOGGER_ID.
        cv.put("CONTACT_ID", contactId);
        cv.put("CONTACT_DATA_NAME", bloggerName);
        cv.put("CONTACT_TYPE", 5);
        cv.put("CONTACT_DATA_ID", contactId);
        cv.put("CONTACT_DATA_TYPE", "celebrity");
        cv.put("CONTACT_DATA_VALUE", bloggerId);
        cv.put("IV_USER_ID", 0);
        cv.put("LOCAL_SYNC", true);
        cv.put("SERVER_SYNC",true);
        cv.put("VSMS_USER", 0);
        cv.put("DELETE_SYNC_FLAG", false);
        cv.put("JOINED_TIME", 0);
        cv.put("PIC_REMOTE_PATH", pictureUrl);
        cv.put("PIC_LOCAL_PATH", picturePath);
        cvs[0] = cv;
        try
        {
            // A failure here is printed and swallowed, so the profile row written just before
            // stays in place without a matching contact row.
            Engine.getInstance().getDatabase().bulkInsert(TableName.ContactTable, cvs);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Create a local profile and a local contact for the celebrity.
     */
    private void addCelebrityProfile(String bloggerName, long bloggerId, String pictureUrl, String picturePath)
    {
        //Generate a negative long value for contact id
        long contactId = UUID.randomUUID().getMostSignificantBits() | Long.MIN_VALUE;
        //Create profile
        long profileId = insertProfile(contactId, bloggerName, bloggerId, pictureUrl, picturePath);
        // Both rows share contactId, whose top bit is forced on: for example, high bits
        // 0x1F00000000000000 become 0x9F00000000000000, a negative value that stays apart from
        // non-negative ids. The contact row is written only when the profile insert reported a
        // positive count.
        if (profileId >0)
        {
            //Create a local contact for the celebrity
            insertContactData(contactId, bloggerName, bloggerId, pictureUrl, picturePath);
        }
    }

    /**
     * The notification text is built from the app state's pending download messages for the
     * current user, not from pairMsgs. pairMsgs only gates the call and supplies the ticker text.
     * The method returns without a notification when either list is null or empty.
     */
    private void showNotification(ArrayList<BlogMessagesResponse> pairMsgs)
    {
        if (pairMsgs == null)
        {
            return;
        }
        if (pairMsgs.isEmpty())
        {
            return;
        }
        ArrayList<MessageBean> pendingDownloadMsgList = Engine.getInstance().getAppState().getPendingDownloadMessages(Engine.getInstance().getFrontEnd().getUserId());
        if (pendingDownloadMsgList == null)
        {
            return;
        }
        if (pendingDownloadMsgList.size() == 0)
        {
            return;
        }
        // Distinct message type keys and distinct receiver ids, collected over every pending
        // message. Together with the message count, they choose the branch below. Example: three
        // pending messages for one receiver, two of key "t" and one of another key, give numUser
        // 1, numMsgs 3 and numMsgType 2, which is the single-user, multi-type branch.
        HashSet pendingMsgTypes = new HashSet();
        HashSet uniqueNotifUser = new HashSet();
        MessageBean msgDisplayBeanLocal;
        for ( MessageBean msgDisplayBean : pendingDownloadMsgList)
        {
            String key = MessageUtils.getMessageTypeKey(msgDisplayBean.getMessageType(), msgDisplayBean.getMessageContentType());
            pendingMsgTypes.add(key);
            uniqueNotifUser.add(msgDisplayBean.receiverId);
        }
        int numUser = uniqueNotifUser.size();
        int numMsgType = pendingMsgTypes.size();
        int numMsgs = pendingDownloadMsgList.size();
        
        // The first pending message supplies the receiver id whose network profile gives the name
        // and picture shown for the single-user case.
        MessageBean msg = pendingDownloadMsgList.get(0);

        String ivUserId = null;
        String dispName = null;
        String dispPic = null;
        ProfileBean networkBean = null;

        ArrayList<android.text.SpannableString> notifDispList = null;
        msgDisplayBeanLocal = msg;
        String contentText = null;
        String summaryStr = null;

        msgDisplayBeanLocal.getReceiverType();
        ivUserId = msgDisplayBeanLocal.getReceiverId();
        msgDisplayBeanLocal.getMessageSenderId();

        networkBean = Engine.getInstance().getNetworkState().getProfile(ivUserId);
        if (networkBean != null)
        {
            dispName = networkBean.getDispName();
            dispPic = networkBean.getPicLoaclPath();
        }
        // Without a profile name, the sender id of that first message is shown as the name.
        if (TextUtils.isEmpty(dispName))
        {
            dispName = msgDisplayBeanLocal.messageSenderId;
        }
        if (Engine.debugLog)
        {
            WelravoApp.getAppHelper().debug("Conversation.Notification. noOfUsers " + numUser + " noOfMsgs " + numMsgs);
        }
        if (numUser == 1)
        {
            if (Engine.debugLog)
            {
                WelravoApp.getAppHelper().debug("Conversation.Notification. users 1");
            }
            // One message from one user: the content text comes from the app state's per-message
            // notification, and no summary or line list is set.
            if (numMsgs == 1)
            {
                if (Engine.debugLog)
                {
                    WelravoApp.getAppHelper().debug("Conversation.Notification. users 1 msgs 1");
                }
                NotificationDisplayBean notifDispBean = Engine.getInstance().getAppState().getNotificationForMessage(pendingDownloadMsgList.get(0), dispName);
                contentText = notifDispBean.getContentText();
            }
            if (numMsgs > 1)
            {
                if (Engine.debugLog)
                {
                    WelravoApp.getAppHelper().debug("Conversation.Notification. users 1 msgs > 1");
                }
                // All messages share one type key, so the app state builds the text from that key,
                // the name and the count.
                if (numMsgType == 1)
                {
                    if (Engine.debugLog)
                    {
                        WelravoApp.getAppHelper().debug("Conversation.Notification. users 1 msgs > 1 msgtype 1");
                    }
                    String msgKey = (String) pendingMsgTypes.iterator().next();
                    
                    NotificationDisplayBean notifDispBean = Engine.getInstance().getAppState().getNotificationForType(msgKey, dispName, numMsgs);
                    contentText = notifDispBean.getContentText();
                    summaryStr = notifDispBean.getSummaryText();
                    // Only the "t" key gets an expanded list of message lines; any other single
                    // key leaves the list null.
                    if ("t".equals(msgKey))
                    {
                        notifDispList = Engine.getInstance().getAppState().getNotificationList(pendingDownloadMsgList, false);
                    }
                    else
                    {
                        notifDispList = null;
                    }
                }
                else if (numMsgType > 1)
                {
                    if (Engine.debugLog)
                    {
                        WelravoApp.getAppHelper().debug("Conversation.Notification. users 1 msgs > 1 msgtype > 1");
                    }
                    // Mixed types from one user: lines come from the app state and the texts are
                    // string resources filled with the message count, e.g. 4 for four pending
                    // messages.
                    notifDispList = Engine.getInstance().getAppState().getNotificationList(pendingDownloadMsgList, false);
                    contentText = WelravoApp.getAppContext()
                            .getResources().getString(R.string.notification_single_user_multi_type_multi_msg_content, new Object[] { Integer.valueOf(numMsgs) });
                    summaryStr = WelravoApp.getAppContext()
                            .getResources().getString(R.string.notification_single_user_multi_type_multi_msg_summary, new Object[] { Integer.valueOf(numMsgs) });
                }
            }
        }
        else if (numUser > 1)
        {
            if (Engine.debugLog)
            {
                WelravoApp.getAppHelper().debug("Conversation.Notification. users > 1");
            }
            // Several receivers: the line list is built with the flag set to true, and every
            // sub-case below clears ivUserId so the notification is not tied to one user.
            notifDispList = Engine.getInstance().getAppState().getNotificationList(pendingDownloadMsgList, true);
            MessageBean msgDispBean = pendingDownloadMsgList.get(0);
            if (numMsgType == 1)
            {
                if (Engine.debugLog)
                {
                    WelravoApp.getAppHelper().debug("Conversation.Notification. users > 1 msgs 1");
                }
                NotificationDisplayBean notifDispBean = Engine.getInstance().getAppState().getNotificationForUsers(numMsgs, numUser, msgDispBean);
                contentText = notifDispBean.getContentText();
                summaryStr = notifDispBean.getSummaryText();
                // The app state supplies a display name for the group that replaces the single
                // profile name.
                dispName = notifDispBean.getDisplayName();
                ivUserId = null;
            }
            else if (numMsgType > 1)
            {
                if (Engine.debugLog)
                {
                    WelravoApp.getAppHelper().debug("Conversation.Notification. users > 1 msgs > 1");
                }
                // The content string uses dispName, still the first message's name, before
                // dispName is overwritten with the count string on the next statement; swapping
                // these two would put the count text into the content.
                contentText = WelravoApp.getAppContext()
                        .getResources().getString(R.string.notification_multi_user_multi_type_multi_msg_content, new Object[] { dispName });
                dispName = WelravoApp.getAppContext()
                        .getResources().getString(R.string.notification_multi_user_multi_type_multi_msg_display_name, new Object[] { Integer.valueOf(numMsgs) });
                ivUserId = null;
            }
            else
            {
                ivUserId = null;
            }
        }
        if (Engine.debugLog)
        {
            WelravoApp.getAppHelper().debug("Conversation.Notification. completed");
        }
        // The ticker is the only part built from the incoming blog posts themselves.
        String tickerText = new BlogTickerTextBuilder(pairMsgs, WelravoApp.getAppContext()).buildTickerText();
        if (Engine.debugLog)
        {
            WelravoApp.getAppHelper().debug("Conversation.Notification. thumb file name " + null);
        }
        // All fields, including any left null by the branches above, go into a new bean that
        // AppUtils turns into the message notification; numUser is passed through unchanged.
        NotificationDisplayBean notifBean = new NotificationDisplayBean();
        notifBean.setIvUserId(ivUserId);
        notifBean.setDisplayName(dispName);
        notifBean.setProfilePicPath(dispPic);
        notifBean.setNotificationList(notifDispList);
        notifBean.setContentText(contentText);
        notifBean.setSummaryText(summaryStr);
        notifBean.setTickerContent(tickerText);
        notifBean.setNumberOfUsers(numUser);
        notifBean.setIvImage(null);
        AppUtils.showMessageNotification(WelravoApp.getAppContext(), notifBean);
    }
    
    public static CelebrityManager getInstance()
    {
        // There is no locking, so the first call is expected to come from a single thread.
        if (instance == null)
        {
            instance = new CelebrityManager();
        }
        return instance;
    }
    
    public static void reset() {
        if (instance != null){
            // release runs on the old instance; the next getInstance builds a new one and reloads
            // celebrityData from the database.
            instance.release();
        }
        instance = null;
    }
    
    /**
     * Load previously added celebrity details to celebrityData map.
     */
    private void loadCelebrities()
    {
        // The column order here fixes the cursor indices read below: 0 is the name, 1 the picture
        // URL and 2 the blogger id.
        String[] projection = {"DISPLAY_NAME","PIC_REMOTE_PATH","BLOGGER_ID"};
        String whereStr = "CONTACT_TYPE =?";
        String[] whereArgs = new String[] {"celebrity"};
        Cursor cur = Engine.getInstance().getDatabase().query(TableName.ProfileTable, projection,
                whereStr, whereArgs, null, null, null);
        if (cur != null)
        {
            while (cur.moveToNext())
            {
                long bloggerId = cur.getLong(2);
                // Rows whose blogger id is zero or negative are skipped and never enter the cache.
                if (bloggerId > 0)
                {
                    CelebDataBean celebData = new CelebDataBean();
                    celebData.displayName = cur.getString(0);
                    celebData.pictureUrl = cur.getString(1);
                    celebrityData.put(bloggerId, celebData);
                }
            }
            // The cursor is closed only after every row has been read; a null cursor leaves the
            // map unchanged.
            cur.close();
        }
    }

    /**
     * Saves celebrity posts to db and creates or updates the celebrity profiles.
     */
    public void saveCelebrityVoboloLocally2(FetchVobolosResponse mdRes)
    {
        ArrayList<MsgsRes> msgRes = new ArrayList<MsgsRes>();
        if (mdRes == null)
        {
            return;
        }
        ArrayList<BlogMessagesResponse> resp = mdRes.getBlog_msgs();
        // Maps a local jpg path to its remote URL. Because the path is the key, a picture queued
        // twice in one batch is downloaded once.
        HashMap<String,String> fileUrlMapList = new HashMap<String, String>();
        // Collects the image JSON for every image post in this batch; the download starts after
        // the transaction ends.
        ArrayList<String> imageDetailList = new ArrayList<String>();
        if ((resp != null) && (resp.size() > 0))
        {
            try
            {
                // One transaction covers every post. Each post has its own try block, so a bad
                // post is logged and skipped while the others are still written. The finally block
                // marks the transaction successful in every case, so everything inserted before a
                // failure is committed.
                Engine.getInstance().getDatabase().db.beginTransaction();
                for (int i = 0; i < resp.size(); i++)
                {
                    SQLiteStatement sqliteStatement = null;
                    try
                    {
                        // The statement comes from the app state for each post. The placeholder
                        // indices bound below must match its column order, and bind positions not
                        // reset for a post keep the values they had for the previous one.
                        sqliteStatement = Engine.getInstance().getAppState().getInsertMessageStatement();
                        BlogMessagesResponse msgRespBean = (BlogMessagesResponse)resp.get(i);
                        
                        //Remove any chat session stored under the blogger id
                        ChatTilesDataMgr.getInstance().removeChatSession(Long.toString(msgRespBean.fromBloggerId));
                        
                        if (msgRespBean != null)
                        {
                            // Index 1 is the current user's id, followed by the server message id
                            // and date at indices 2 and 3.
                            sqliteStatement.bindString(1, Engine.getInstance().getFrontEnd().getUserIdString());
                            
                            sqliteStatement.bindLong(2, msgRespBean.msgId);
                            sqliteStatement.bindLong(3, msgRespBean.msgDt);
                            sqliteStatement.bindString(4, "celebrity_vobolo");
                            // Stored with flow "r", the same flow value used for the auto-download
                            // list in onNetworkResponse.
                            sqliteStatement.bindString(5, "r");
                            
                            sqliteStatement.bindLong(6, 0);
                            sqliteStatement.bindLong(7, 0);
                            
                            sqliteStatement.bindNull(8);
                            
                            sqliteStatement.bindString(9, "celebrity");
                            sqliteStatement.bindString(10, String.valueOf(msgRespBean.getFrom_blogger_id()));
                            
                            sqliteStatement.bindNull(11);
                            // The content type is stored in lower case, but the checks below
                            // compare without regard to case, so "T" and "t" both count as text.
                            sqliteStatement.bindString(12, msgRespBean.getMsg_content_type().toLowerCase());
                            // Text posts store 0 at index 13 and an empty media format; every
                            // other type stores 1 and the media format, or an empty string when
                            // there is none.
                            if ("t".equalsIgnoreCase(msgRespBean.getMsg_content_type()))
                            {
                                // TEXT TYPE MESSAGE
                                sqliteStatement.bindLong(13, 0);
                                sqliteStatement.bindString(16, "");
                            }
                            else
                            {
                                // ATTACHMENT TYPE MESSAGE
                                if (msgRespBean.mediaFormat == null)
                                {
                                    sqliteStatement.bindString(16, "");
                                }
                                else
                                {
                                    sqliteStatement.bindString(16, msgRespBean.mediaFormat);
                                }
                                sqliteStatement.bindLong(13, 1);
                            }
                            if (!TextUtils.isEmpty(msgRespBean.getMsg_content()))
                            {
                                String jsonString = msgRespBean.getMsg_content();
                                // For image posts, the raw content is replaced by JSON from
                                // AppUtils.buildImageJson. That JSON is stored and also queued in
                                // imageDetailList for download.
                                if (msgRespBean.getMsg_content_type().equalsIgnoreCase("i"))
                                {
                                    jsonString = AppUtils.buildImageJson(msgRespBean.getMsg_content(),
                                            msgRespBean.getMsg_id(), true, WelravoApp.getAppContext());
                                    if (jsonString != null)
                                    {
                                        imageDetailList.add(jsonString);
                                    }

                                }
                                else
                                {
                                    if (Engine.debugLog)
                                    {
                                        WelravoApp.getAppHelper().debug(
                                                "Image details in Conversation - not image");
                                    }
                                    jsonString = msgRespBean.getMsg_content();
                                }
                                
                                sqliteStatement.bindString(14, jsonString);
                            }
                            else
                            {
                                // Empty or missing content is stored as SQL NULL rather than an
                                // empty string; the annotation, subtype and blogger name fields
                                // below follow the same rule.
                                sqliteStatement.bindNull(14);
                            }
                            if (!TextUtils.isEmpty(msgRespBean.getAnnotation()))
                            {
                                sqliteStatement.bindString(15, msgRespBean.getAnnotation());
                            }
                            else
                            {
                                sqliteStatement.bindNull(15);
                            }
                            
                            sqliteStatement.bindLong(17, msgRespBean.getDuration());
                            sqliteStatement.bindLong(18, 0L);
                            
                            sqliteStatement.bindLong(19, 0L);
                            sqliteStatement.bindLong(20, 0L);
                            
                            sqliteStatement.bindNull(21);
                            sqliteStatement.bindNull(22);
                            sqliteStatement.bindNull(23);
                            sqliteStatement.bindNull(24);
                            sqliteStatement.bindNull(25);
                            
                            sqliteStatement.bindString(26, "celebrity");
                            
                            if (!TextUtils.isEmpty(msgRespBean.getMsg_subtype()))
                            {
                                sqliteStatement.bindString(27, msgRespBean.getMsg_subtype());
                            }
                            else
                            {
                                sqliteStatement.bindNull(27);
                            }
                            
                            // The key is "vobolo" plus the message id, e.g. msgId 42 gives
                            // "vobolo42".
                            sqliteStatement.bindString(28, "vobolo" + String.valueOf(msgRespBean.msgId));
                            
                            sqliteStatement.bindNull(29);
                            
                            if (!TextUtils.isEmpty(msgRespBean.getBlogger_display_name()))
                            {
                                sqliteStatement.bindString(30, msgRespBean.getBlogger_display_name());
                            }
                            else
                            {
                                sqliteStatement.bindNull(30);
                            }
                            sqliteStatement.bindLong(31, 0);
                            sqliteStatement.bindLong(32, 0);
                            sqliteStatement.bindLong(33, 0);
                            sqliteStatement.bindLong(34, 0);
                            
                            sqliteStatement.bindLong(43, 0);
                            sqliteStatement.bindNull(35);
                            sqliteStatement.bindNull(36);

                            sqliteStatement.bindLong(37, 0);
                            sqliteStatement.bindLong(38, 0);
                            sqliteStatement.bindLong(39, 0);
                            sqliteStatement.bindLong(40, 0);
                            sqliteStatement.bindLong(41, 0);
                            sqliteStatement.bindLong(42, 0);
                            sqliteStatement.bindNull(44);
                            sqliteStatement.bindNull(45);
                            sqliteStatement.bindNull(46);
                            sqliteStatement.bindNull(47);

                            // The local insert time in milliseconds.
                            sqliteStatement.bindLong(48,System.currentTimeMillis());
                            sqliteStatement.bindLong(50, 0);
                            
                            //Insert the message as a vobolo
                            sqliteStatement.executeInsert();
                            
                            //Create or update the celebrity profile if required
                            CelebDataBean celebData = celebrityData.get(msgRespBean.fromBloggerId);
                            // The post's picture URL and blogger name are compared below with the
                            // cached values to decide what to write.
                            final String pictureUrl = msgRespBean.getPic_uri();
                            final String bloggerName = msgRespBean.bloggerDisplayName;
                            
                            // Profile rows are created or updated only for bloggers not in the
                            // ContactTableHelper preference set; their messages are still inserted
                            // above.
                            if (!ContactTableHelper.isInPreferenceSet(String.valueOf(msgRespBean.fromBloggerId)))
                            {
                                ContentValues ivProfileUpdate;
                                //If it is the first time post is received, this will be null. Need to add celebrity profile
                                if (celebData == null)
                                {
                                    if (Engine.debugLog)
                                    {
                                        WelravoApp.getAppHelper().info( "Vobolo profile pic. No local data available");
                                    }
                                    // First post from this blogger: the local path is derived from
                                    // the URL, and both the profile and the contact are written.
                                    // The cache entry is added right away, so a second post from
                                    // the same blogger in this batch takes the update branch
                                    // instead of inserting another profile.
                                    final String picturePath = AppUtils.toJpgFileName(pictureUrl);
                                    this.addCelebrityProfile(msgRespBean.bloggerDisplayName, msgRespBean.fromBloggerId, pictureUrl, picturePath);
                                    celebData = new CelebDataBean();
                                    celebData.displayName = msgRespBean.bloggerDisplayName;
                                    celebData.pictureUrl = pictureUrl;
                                    celebrityData.put(msgRespBean.fromBloggerId, celebData);
                                    // With an empty URL nothing is queued for download, although
                                    // the profile row still stores the derived path.
                                    if (!TextUtils.isEmpty(pictureUrl))
                                    {
                                        fileUrlMapList.put(picturePath, pictureUrl);
                                    }
                                }
                                else
                                {
                                    ivProfileUpdate = new ContentValues();
                                    // The picture columns are rewritten only when the server sends
                                    // a non-empty URL that differs from the cached one; e.g.
                                    // cached "a.jpg" and server "b.jpg" rewrite both paths and
                                    // queue a download of "b.jpg". The cached entry is left as it
                                    // was, so later posts in the batch compare against the old URL
                                    // again.
                                    if (!TextUtils.isEmpty(pictureUrl) && !pictureUrl.equals(celebData.pictureUrl))
                                    {
                                        if (Engine.debugLog)
                                        {
                                            WelravoApp.getAppHelper().info( "Vobolo profile pic. Server uri and local uri are different");
                                            WelravoApp.getAppHelper().info( "Server uri " +pictureUrl );
                                            WelravoApp.getAppHelper().info("Local uri " + celebData.pictureUrl);
                                        }
                                        final String picturePath = AppUtils.toJpgFileName(pictureUrl);
                                        ivProfileUpdate.put("PIC_REMOTE_PATH", pictureUrl);
                                        ivProfileUpdate.put("PIC_LOCAL_PATH", picturePath);
                                        fileUrlMapList.put(picturePath, msgRespBean.getPic_uri());
                                    }
                                    else
                                    {
                                        //Current profile pic and the one we have in local are same. No need to update the pic
                                        if (Engine.debugLog)
                                        {
                                            WelravoApp.getAppHelper().info( "Vobolo profile pic. Server uri and local uri are same");
                                            WelravoApp.getAppHelper().info( "Server uri " +pictureUrl );
                                            WelravoApp.getAppHelper().info("Local uri " + celebData.pictureUrl);
                                        }
                                    }
                                    // The name is written only when the post carries one and it
                                    // differs from the cached name; an empty name never clears the
                                    // stored one.
                                    if (!TextUtils.isEmpty(bloggerName))
                                    {
                                        //Display name is available as part of the post
                                        if (!bloggerName.equals(celebData.displayName))
                                        {
                                            //Display name differs from the one available locally
                                            ivProfileUpdate.put("DISPLAY_NAME", bloggerName);
                                        }
                                    }
                                    
                                    // Nothing is written when neither the picture nor the name
                                    // changed.
                                    if (ivProfileUpdate.size() > 0)
                                    {
                                        updateProfilePic(ivProfileUpdate, msgRespBean.fromBloggerId);
                                    }
                                }
                                
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // The failure of one post is logged here and the loop goes on to the next
                        // index.
                        WelravoApp.getAppHelper().error("saveCelebrityVoboloLocally() : Error inserting message   :: " + e);
                    }
                }
            }
            finally
            {
                // This runs even after an exception, so the partial batch is committed rather than
                // rolled back.
                Engine.getInstance().getDatabase().db.setTransactionSuccessful();
                Engine.getInstance().getDatabase().db.endTransaction();
            }
            
            //Download images contained in the celebrity post
            if (imageDetailList.size() > 0)
            {
                // Image downloads are started only after the transaction has ended.
                AppUtils.startImageDownload(imageDetailList, WelravoApp.getAppContext(), false);
            }
            //Download celebrity profile pcis
            if (fileUrlMapList.size() > 0)
            {
                // The task receives the path-to-URL map built during the loop, so each queued
                // profile picture is fetched to its local jpg path.
                UrlMapDownloadTask downloadTask = new UrlMapDownloadTask( 3, WelravoApp.getAppContext());
                downloadTask.execute(fileUrlMapList);
            }

            //Send event to engine
            Engine.getInstance().addEngineEvent(1, 38, null);
        }
    }


    @Override
    public boolean onNetworkResponse(int msgCode, NetworkResponse respDat) {
        // The request, response and extra data are copied into the result that is passed to the UI
        // below.
        ChatResult resData = new ChatResult();
        resData.requestData = respDat.requestData;
        resData.responseData = respDat.responseData;
        resData.extraData = respDat.extraData;
        switch (msgCode)
        {
            case 141:
                 if(resData != null) {
                     FetchVobolosResponse mdRes = (FetchVobolosResponse) resData.responseData;
                     if (mdRes != null) {
                         // Only a reply with status "ok" and a non-empty post list is processed;
                         // anything else reaches neither the database nor the UI.
                         if (("ok".equalsIgnoreCase(mdRes.getStatus()))
                         && (mdRes.getBlog_msgs() != null) && (mdRes.getBlog_msgs().size() > 0)) {
                             try {
                                 // Order: store the posts, notify, refresh the message engine,
                                 // auto-download, then save the last blog id. An exception in any
                                 // step skips the steps after it, including saving the id, but the
                                 // UI notification below is still sent.
                                 saveCelebrityVoboloLocally2(mdRes);
                                 handleBlogMessages( mdRes, respDat);
                                 Engine.getInstance().getMessageEngine().refresh();
                                 // Auto-download runs only when a positive last blog id was stored
                                 // before this reply is applied; each post is copied into a
                                 // MsgsRes with flow "r" and type "celebrity".
                                 if (Engine.getInstance().getFrontEnd().getLastBlogId() > 0) {
                                     ArrayList<MsgsRes> ivSixMsgList = new ArrayList<MsgsRes>();
                                     for (BlogMessagesResponse bean : mdRes.getBlog_msgs()) {
                                         MsgsRes msgbean = new MsgsRes();
                                         msgbean.msg_id = bean.msgId;
                                         msgbean.msg_content = bean.msgContent;
                                         msgbean.msg_content_type = bean.msgContentType;
                                         msgbean.msg_flow = "r";
                                         msgbean.media_format = bean.mediaFormat;
                                         msgbean.type = "celebrity";
                                         ivSixMsgList.add(msgbean);
                                     }
                                     AppUtils.autoDownloadIvMsgs(ivSixMsgList, WelravoApp.getAppContext());
                                 }
                                 // dispatchRequest sends this stored id with the next fetch.
                                 Engine.getInstance().getFrontEnd().setLastBlogId(Long.valueOf(mdRes.getLast_blog_id()));
                             } catch (Exception e) {
                                 e.printStackTrace();
                             }
                             Engine.getInstance().sendNotificationToUi(msgCode, resData);
                         }
                     }
                 }
                 break;
            default:
                 break; 
        }
        // Returns true for every message code, handled or not.
        return true;
    }

    @Override
    public boolean initialize(Context context)
    {
        super.initialize(context);
        // Runs after the base initialization, and is the only place where celebrityData is loaded
        // from the database.
        loadCelebrities();
        return true;
    }

    @Override
    public boolean dispatchRequest(int msgCode, UiEvent eventBean)
    {
        switch (msgCode)
        {
        // Builds the fetch request from the stored last blog id and the user secure key. A null
        // event is replaced with a new UiEvent so the request can be attached before it is sent.
        case 141:
            FetchVobolosReq mdReq = new FetchVobolosReq();
            mdReq.setFetch_pic_uri_type(1);
            mdReq.setLast_blog_id(Engine.getInstance().getFrontEnd().getLastBlogId());
            mdReq.populateCommonFields(msgCode);
            mdReq.setUser_secure_key(Engine.getInstance().getFrontEnd().getUserSecureKey());
            if (eventBean == null){
                eventBean = new UiEvent();
            }
            eventBean.request = mdReq;
            sendRequest(msgCode, eventBean);
            break;

        default:
            break;
        }
        // Returns true for every code; only 141 sends a request.
        return true;
    }

}
