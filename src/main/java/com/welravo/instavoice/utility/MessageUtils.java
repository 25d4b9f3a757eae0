/*
 * Reads and writes the message table and derives notification text, location replies and media
 * cleanup from its rows. One lazily created instance holds reusable ContentValues and argument
 * arrays that methods clear and refill on each call; reset() drops it, along with the static
 * column map that cursorToMessages fills from the first cursor it sees. Server messages pass
 * through insertMessages, which either updates the unacknowledged row with the same guid or
 * inserts a new row via fillMessageValues; that step also answers location requests. Location
 * replies go from handleLocationRequest through shareLocation to an alarm service, and come back
 * via fetchLocation and createLocationBean. Deletions remove media before rows.
 */
package com.welravo.instavoice.utility;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BlockedChatsBean;
import com.welravo.instavoice.beans.ImageDetailBean;
import com.welravo.instavoice.beans.ImageJsonBean;
import com.welravo.instavoice.beans.ImageSenderBean;
import com.welravo.instavoice.beans.ImageSenderJsonBean;
import com.welravo.instavoice.beans.LocationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.NotificationDisplayBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ReceiverBean;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.database.MessageColumns;
import com.welravo.instavoice.database.TableName;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.respbeans.LinkMsgResponse;
import com.welravo.instavoice.service.AudioDownloadService;
import com.welravo.instavoice.service.GreetingDownloadService;
import com.welravo.instavoice.service.LocationAlarm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils {
	/**
	 * Exclusive upper bound on RETRY_COUNT in unsentWhere. A row whose count reaches five no
	 * longer comes back from getPendingMessages. The direct-SQL branch of updateMessageState is
	 * what raises RETRY_COUNT.
	 */
	private static int maxRetryCount = 5;
	/**
	 * Shared instance built by getInstance on first use and cleared by reset().
	 */
	private static MessageUtils instance = null;

	/**
	 * Compiled on the first getInsertStatement call and reused for the life of this instance.
	 */
	private SQLiteStatement insertStatement;

	/**
	 * Together with the arguments below, selects local rows that have no server id yet (MESSAGE_ID
	 * 0) and are in state 1. updatePendingStatus moves exactly those rows to state 3.
	 */
	private String msgIdAndStateWhere = "MESSAGE_ID = ? AND MSG_STATE = ? ";
	private String[] msgIdAndStateArgs = { String.valueOf(0), String.valueOf(1) };

	/**
	 * Reused for every status update. Each user clears it first, because an earlier call may have
	 * left other keys such as MQTT_RETRY_COUNT in it, and a stale key would be written again.
	 */
	private ContentValues statusValues;

	/**
	 * Single-slot argument arrays shared by every method. Each call writes its value into slot 0
	 * just before its query, so the slot must not be relied on after another method has run.
	 */
	private static String[] messageIdArgs = new String[1];
	private static String[] guidArgs = new String[1];

	/**
	 * Column order matters: insertMessages reads index 0 as the server id and index 1 as the read
	 * count.
	 */
	private static String[] idReadCountColumns = new String[] { "MESSAGE_ID", "MSG_READ_CNT" };

	private String orderByIdAsc = "_id ASC";
	/**
	 * Rows the server never acknowledged (MESSAGE_ID still 0), not in state 0, and retried fewer
	 * than maxRetryCount times.
	 */
	private String unsentWhere = "MESSAGE_ID = 0 AND MSG_STATE != 0 AND RETRY_COUNT < " + maxRetryCount;

	private String guidWhere = "MSG_GUID =? ";
	private String messageIdWhere = "MESSAGE_ID =? ";

	/**
	 * Filled by fillMessageValues and consumed by the insert or update in insertMessages straight
	 * after. It is cleared at the start of each fill, so values from the previous message never
	 * carry over to the next.
	 */
	private ContentValues messageValues = null;
	private static final String[] singleArg = new String[1];
	private static final String[] receiverTypeArgs = new String[3];
	/**
	 * Types kept out of chat lists and counts. The same three values also appear inline in several
	 * queries below.
	 */
	private String notSystemTypeClause = "MSG_TYPE NOT IN ('vb','notes','fb')";
	private String[] allColumns = { "*" };
	/**
	 * For each receiver, picks the rows whose MESSAGE_DT equals that receiver's newest date. It
	 * does this by matching a concatenated receiver-and-date key against the grouped maximum.
	 */
	private String latestPerReceiverWhere = "LOGGEDIN_USER_ID=? AND MSG_TYPE NOT IN ('vb','notes','fb') and RECEIVER_ID||'-'||MESSAGE_DT IN (select RECEIVER_ID||'-'|| max(MESSAGE_DT) from MessageTable where MSG_TYPE NOT IN ('vb','notes','fb') group by RECEIVER_ID)";
	private String recentOrder = "MESSAGE_DT DESC  limit 10 ";
	/**
	 * Same newest-per-receiver match, narrowed to received rows with a read count of 0.
	 * getNotificationMessages fills the %s slot with the excluded-user list and the single
	 * placeholder with the logged-in user id.
	 */
	private String notifyWhere = "LOGGEDIN_USER_ID=? AND " + notSystemTypeClause
			+ " and MSG_FLOW= 'r' and MSG_READ_CNT = 0 and RECEIVER_ID||'-'||MESSAGE_DT IN (select RECEIVER_ID||'-'|| max(MESSAGE_DT) from MessageTable where "
			+ notSystemTypeClause + "and receiver_id not in(%s) group by RECEIVER_ID)";

	/**
	 * Argument sets for callers' queries: the message type or types first, then flow r, then a
	 * read count of 0.
	 */
	public static final String[] vsmsFlowArgs = new String[] { "vsms", "r", "0" };
	public static final String[] mcAvsArgs = new String[] { "mc", "avs", "r", "0" };
	public static final String[] ivFlowArgs = new String[] { "iv", "r", "0" };
	private static final String[] countColumns = { "count(*)" };
	private String dateDescOrder = "MESSAGE_DT DESC ";

	private String[] receiverArgs = new String[1];
	/**
	 * Returns the newest row per receiver, excluding note-like types and failed or missed call
	 * subtypes. Each row is left-joined with that receiver's count of unseen received rows, in
	 * column cnt (0 when there are none). The %s slot takes the excluded-user SQL list. Several
	 * rows of one receiver can share its newest date, so the result can hold duplicates;
	 * getActiveChatMessages removes them.
	 */
	private String chatContactsQuery = "select m.*,ifnull(c.cnt,0) cnt from MessageTable m left join (SELECT receiver_id, count(*) cnt FROM MessageTable where msg_seen_cnt =0 and msg_flow='r'  group by receiver_id) as c on m.receiver_id = c.receiver_id where MSG_TYPE NOT IN ('notes','fb','vb')  and (MSG_SUBTYPE is null or MSG_SUBTYPE not in ('sip_error','missed','rejected','abort'))  and  (m.receiver_id || '-' || message_dt) in (select receiver_id || '-' || max(message_dt) from MessageTable m2 where MSG_TYPE NOT IN ('notes','fb','vb') and receiver_id not in(%s)  and (MSG_SUBTYPE is null or MSG_SUBTYPE not in ('sip_error','missed','rejected','abort')) group by receiver_id) order by MESSAGE_DT DESC, _id DESC";

	/**
	 * Last chat-list SQL built by getActiveChatMessages, kept after the call.
	 */
	String lastQuery = null;

	/**
	 * Reused by markSeen; it only ever holds MSG_SEEN_CNT = 1.
	 */
	ContentValues seenValues = new ContentValues();
	private String[] messageIdColumns = { "MESSAGE_ID" };
	private String unreadPendingWhere = "LOGGEDIN_USER_ID = ? AND RECEIVER_ID = ? AND MSG_CONTENT_TYPE =? AND MSG_READ_CNT=0 AND MSG_FLOW =? ";

	private String[] unreadPendingArgs = new String[4];
	String[] pendingArgs = new String[3];
	private final String[] distinctReceiverColumns = { "count( distinct RECEIVER_ID )" };
	private final String loggedInWhere = "LOGGEDIN_USER_ID = ? AND MSG_TYPE NOT IN ('vb','notes','fb')";

	private String[] rowArgs = new String[1];
	private final String[] countColumn = new String[] { "count(*)" };
	private String[] recipientArgs = new String[3];

	private String receiverIdWhere = "RECEIVER_ID=?";
	String[] receiverIdArgs = new String[1];

	/**
	 * Row counts that a receiver type must exceed before purgeOldMessages deletes that type's old
	 * rows. Only rows older than the type's cutoff are counted. Tel rows share the iv limit.
	 */
	public static int celebrityRowLimit = 300;
	public static int groupRowLimit = 500;
	public static int ivRowLimit = 200;

	/**
	 * Private, so all access goes through getInstance.
	 */
	private MessageUtils() {
		initValues();
	}

	/**
	 * Passed to monthsAgoMillis, which subtracts calendar months, so each value is a count of
	 * months before now. ivTelRetentionDays serves both iv and tel rows.
	 */
	public static int celebrityRetentionDays = 6;
	public static int groupRetentionDays = 2;
	public static int ivTelRetentionDays = 2;

	/**
	 * Cutoff in epoch milliseconds for the given number of months back from now. Calendar.add
	 * keeps the day of month where it can and clamps it to the last day of a shorter target month.
	 */
	private long monthsAgoMillis(int months) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.add(Calendar.MONTH, -months);
		return cal.getTimeInMillis();
	}

	/**
	 * Creates the shared instance on the first call and returns that same instance until reset()
	 * clears it.
	 */
	public static MessageUtils getInstance() {
		if (instance == null) {
			instance = new MessageUtils();
		}
		return instance;
	}

	/**
	 * Prepares the reusable ContentValues, with statusValues starting at MSG_STATE 3. Always
	 * returns true.
	 */
	private boolean initValues() {
		statusValues = new ContentValues();
		statusValues.put("MSG_STATE", 3);
		messageValues = new ContentValues();
		return true;
	}

	/**
	 * Nulls the reusable ContentValues of the old instance and makes the next cursorToMessages
	 * call remap column positions. It also drops the instance, so the next getInstance builds a
	 * new one with a fresh insert statement.
	 */
	public static void reset() {
		if (instance != null) {
			instance.statusValues = null;
			instance.messageValues = null;
		}
		MessageColumns.initialized = false;
		instance = null;
	}

	/**
	 * Returns a two-element array. Slot 0 is MSG_STATE of the row with this server id; slot 1 is 1
	 * when RECEIVER_TYPE is tel, else 0. A missing row or a query error leaves both slots at 0, so
	 * callers cannot tell state 0 from no row.
	 */
	public int[] getMessageStateInfo(long messageId) {
		String[] columns = new String[] { "MSG_STATE", "RECEIVER_TYPE" };
		int[] returnable = new int[2];
		Cursor cursor = null;
		try {
			cursor = Engine.getInstance().getDatabase().query(TableName.MessageTable, columns, "MESSAGE_ID= ?",
					new String[] { String.valueOf(messageId) }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					returnable[0] = cursor.getInt(cursor.getColumnIndex("MSG_STATE"));
					if ("tel".equals(cursor.getString(cursor.getColumnIndex("RECEIVER_TYPE")))) {
						returnable[1] = 1;
					}
				}
			}
		} catch (Exception e) {
			WelravoApp.getAppHelper().error("getMsgStateForMsgId() : exception caught " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return returnable;
	}

	/**
	 * Fills the shared messageValues with every column of one message and returns the content
	 * string it stored. Image content is rebuilt by AppUtils.buildLinkMsgResponse, group events
	 * are rendered into text, and other types store their raw content; null content becomes an
	 * empty string. The call also passes the message to handleLocationRequest, so filling the
	 * values of a received location request triggers the location reply.
	 */
	private String fillMessageValues(MessageBean messageBean, Context appContext) {
		messageValues.clear();
		messageValues.put("LOGGEDIN_USER_ID", Engine.getInstance().getFrontEnd().getIvUserIdStr());
		messageValues.put("MESSAGE_ID", messageBean.getMessageId());
		messageValues.put("MESSAGE_DT", messageBean.getMessageDate());
		messageValues.put("SOURCE_APP_TYPE", messageBean.getSourceAppType());
		messageValues.put("MSG_FLOW", messageBean.getMessageFlow());
		messageValues.put("FROM_IV_ID", messageBean.getFromIVId());
		messageValues.put("MSG_CREATION_DT", System.currentTimeMillis());
		messageValues.put("MSG_READ_CNT", messageBean.messageReadCount);
		messageValues.put("VOICE_READ_CNT", messageBean.voiceReadCount);
		messageValues.put("FROM_PHONE_NUM", 0);

		// The plain contacts text is used when present; the contact id JSON is the fallback when
		// it is empty.
		if (!TextUtils.isEmpty(messageBean.getConatcts())) {
			messageValues.put("CONTACTS", messageBean.getConatcts());
		} else {
			messageValues.put("CONTACTS", messageBean.getContactIdsJson());
		}
		messageValues.put("RECEIVER_ID", messageBean.getReceiverId());
		messageValues.put("RECEIVER_TYPE", messageBean.getReceiverType());
		messageValues.put("FRIEND_FB_USERIDS", messageBean.getFriendFBUserId());
		messageValues.put("MSG_CONTENT_TYPE", messageBean.getMessageContentType());
		messageValues.put("MSG_BASE64", messageBean.isMessagebase64());
		String messageContent;
		// For image messages, direction true means received and false means sent.
		if (messageBean.getMessageContentType().equals("i")) {
			boolean direction = true;
			if (messageBean.getMessageFlow().equals("s")) { // Direction Outgoing
				direction = false;
			}
			LinkMsgResponse linkMsgResponse = AppUtils.buildLinkMsgResponse(messageBean.linkedMsgId,
					messageBean.messageId, messageBean.messageContent, direction, WelravoApp.getAppContext());
			boolean transferStatus = linkMsgResponse.success;
			messageContent = linkMsgResponse.message;
			// Only an outgoing image whose link response reports failure takes this path. Its
			// local files are renamed to names based on the server id, and MSG_LOCAL_PATH is
			// rebuilt from the stored row.
			if (!direction && !transferStatus) { // direction=true means Incoming and false Outgoing
				Cursor cursor = null;
				try {
					guidArgs[0] = messageBean.getMessageGuid();
					cursor = Engine.getInstance().getDatabase().query(TableName.MessageTable, null, guidWhere,
							guidArgs, null, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						// This is a position-based read, so a change to the table's column order
						// changes what is read here.
						String messageLocalPath = cursor.getString(21); // MSG_LOCAL_PATH column
						if (Engine.debugLog) {
							WelravoApp.getAppHelper().debug("setMessageDataInCV() : before update MessageLocalPath " + messageLocalPath);
						}

						ImageSenderJsonBean imageSenderJsonBean = parseImageBean(messageLocalPath);
						ArrayList<ImageSenderBean> imageSenderBeanList = imageSenderJsonBean.getImageSenderBean();
						int size = imageSenderBeanList.size();
						JSONArray jsonArray = new JSONArray();
						File newAudioFile = null;
						for (int i = 0; i < size; i++) {
							ImageSenderBean imageSenderBean = imageSenderBeanList.get(i);

							String origFileName = imageSenderBean.imageName;
							if (Engine.debugLog) {
								WelravoApp.getAppHelper().debug("setMessageDataInCV() : before update MessageLocalPath origFilename " + origFileName);
							}

							String sentFileName = AppUtils.getPhotoDir() + "/" + imageSenderBean.imageUrl;
							if (Engine.debugLog) {
								WelravoApp.getAppHelper().debug("setMessageDataInCV() : before update MessageLocalPath sentFilePath " + sentFileName);
							}
							String thumbnailFileName = AppUtils.getTempFileDir() + "/" + imageSenderBean.caption;
							if (Engine.debugLog) {
								WelravoApp.getAppHelper().debug("setMessageDataInCV() : before update MessageLocalPath thumbFileName " + thumbnailFileName);
							}

							String audioFileName = imageSenderJsonBean.getAudioPath();
							if (audioFileName != null) {
								if (Engine.debugLog) {
									WelravoApp.getAppHelper().debug("setMessageDataInCV() : before update MessageLocalPath audioFile " + audioFileName);
								}
								File audioFile = new File(audioFileName);
								if (audioFile.exists()) {
									// With message id 42, the recorded audio becomes aud_42.wav in
									// the recording directory.
									String newName = "aud_" + messageBean.getMessageId() + ".wav";
									newAudioFile = new File(AppUtils.getRecordingDir(), newName);
									audioFile.renameTo(newAudioFile);
									if (Engine.debugLog) {
										WelravoApp.getAppHelper().debug("setMessageDataInCV() : renamed audioFileName");
									}
								}
							}
							String newSentName = null;
							File sentFile = new File(sentFileName);
							if (sentFile.exists()) {
								// The i-th image of message 42 becomes img_42_i.jpg, e.g.
								// img_42_1.jpg for the second image. When the sent file is
								// missing, newSentName stays null, and org.json's put with a null
								// value leaves sent_filename out of the entry.
								newSentName = "img_" + messageBean.getMessageId() + "_" + i + ".jpg";
								sentFile.renameTo(new File(AppUtils.getPhotoDir(), newSentName));
								if (Engine.debugLog) {
									WelravoApp.getAppHelper().debug("setMessageDataInCV() : renamed sentFileName");
								}
							}
							File thumbnailFile = new File(thumbnailFileName);
							if (thumbnailFile.exists()) {
								// Thumbnails are named like img_42_th_1.jpg. An entry is added to
								// the image array only when the thumbnail file existed.
								String newThumbName = "img_" + messageBean.getMessageId() + "_th_" + i + ".jpg";
								thumbnailFile.renameTo(new File(AppUtils.getTempFileDir(), newThumbName));
								if (Engine.debugLog) {
									WelravoApp.getAppHelper().debug("setMessageDataInCV() : renamed thumbFileName");
								}
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("orig_filepath", origFileName);
									jsonObject.put("sent_filename", newSentName);
									jsonObject.put("thumb_filename", newThumbName);
									jsonArray.put(jsonObject);
								} catch (Exception e) {
									if (Engine.debugLog) {
										WelravoApp.getAppHelper().warn("setMessageDataInCV() : exception caught " + e);
									}
								}
							}
							// The whole local-path JSON is rebuilt and stored on every pass. After
							// the loop, MSG_LOCAL_PATH holds all entries added so far plus the
							// renamed audio path, if any. Example:
							// {"img":[{"orig_filepath":…,"sent_filename":"img_42_0.jpg","thumb_filename":"img_42_th_0.jpg"}],"aud":[{"audioPath":…}]}.
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("img", jsonArray);
							if (newAudioFile != null) {
								JSONObject audioObject = new JSONObject();
								audioObject.put("audioPath", newAudioFile.getPath());
								jsonObject.put("aud", new JSONArray().put(audioObject));
							}
							String messageLocalPathJson = jsonObject.toString();

							if (messageLocalPathJson != null) {
								messageValues.put("MSG_LOCAL_PATH", messageLocalPathJson);
							}
							if (Engine.debugLog) {
								WelravoApp.getAppHelper().debug("setMessageDataInCV() : after update MessageLocalPath " + messageLocalPathJson);
							}
						}
					}
				} catch (Exception ex) {
					if (Engine.debugLog) {
						WelravoApp.getAppHelper().warn("setMessageDataInCV() : exception while update Message Local Path  :" + ex.toString());
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		} else if ("group_event".equals(messageBean.getMessageSubType())) {
			// Group events are stored as display text rendered for the logged-in user.
			GroupEventTextFormatter eventTextFormatter = new GroupEventTextFormatter();
			messageContent = eventTextFormatter.getMessageText(messageBean.getMessageContent(), appContext,
					Engine.getInstance().getFrontEnd().getIvUserIdStr());
		} else {
			messageContent = messageBean.getMessageContent();
		}
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug("setMessageDataInCV() : Message Content  :" + messageContent);
		}
		if (messageContent == null)
			messageContent = "";
		messageValues.put("MSG_CONTENT", messageContent);
		messageValues.put("ANNOTATION", messageBean.getAnnotation());
		messageValues.put("MSG_TRANSCRIPTION", messageBean.sharedTitle);
		messageValues.put("MEDIA_FORMAT", messageBean.getMediaFormat());
		messageValues.put("DURATION", messageBean.getDuration());
		// Repeats the MSG_READ_CNT key put earlier. ContentValues keeps the last value put for a
		// key, so this getter's value is the one stored. MSG_SEEN_CNT is given the same read
		// count.
		messageValues.put("MSG_READ_CNT", messageBean.getMessageReadCount());
		messageValues.put("MSG_SEEN_CNT", messageBean.getMessageReadCount());
		messageValues.put("MSG_DOWNLOAD_CNT", messageBean.getMessageDownloadCount());
		messageValues.put("MSG_SIZE", messageBean.getMessageSizeLong());
		messageValues.put("LATITUDE", messageBean.getLatitude());
		messageValues.put("LONGITUTE", messageBean.getLongitude());
		messageValues.put("LOCATION_NAME", messageBean.getLocationName());
		messageValues.put("LOCALE", messageBean.getLocaleStr());
		messageValues.put("MSG_TYPE", messageBean.getMessageType());
		messageValues.put("MSG_SUBTYPE", messageBean.getMessageSubType());
		messageValues.put("MSG_GUID", messageBean.getMessageGuid());
		messageValues.put("MSG_INVITE_URL", messageBean.getMessageInviteURL());
		messageValues.put("MSG_SENDER_ID", messageBean.getMessageSenderId());
		messageValues.put("MSG_PLAY_DURATION", messageBean.getVoicePlayDuration());
		if (messageBean.isDownloadStatus()) {
			messageValues.put("DOWNLOAD_STAT", true);
		} else {
			messageValues.put("DOWNLOAD_STAT", false);
		}
		messageValues.put("MSG_STATE", messageBean.getMessageState());
		messageValues.put("VOICE_READ_CNT", messageBean.getVoiceReadCount());
		messageValues.put("LINKED_OPR", messageBean.getLinkedOpr());
		messageValues.put("LINKED_MSG_TYPE", messageBean.getLinkedMsgType());
		// A non-zero linked id is passed through AppUtils.getLinkedMsgId before it is stored. An
		// id of 0 means no link and is stored as is.
		long linkedMsgId = messageBean.getLinkedMsgId();
		if (linkedMsgId != 0) {
			linkedMsgId = AppUtils.getLinkedMsgId(linkedMsgId);
		}
		messageValues.put("LINKED_MSG_ID", linkedMsgId);
		messageValues.put("MSG_LIKED", messageBean.getLikedStatus());
		messageValues.put("MSG_LISTENED", messageBean.getListenedStatus());
		messageValues.put("MSG_FB_POST", messageBean.getFbPostStatus());
		messageValues.put("MSG_TW_POST", messageBean.getTwPostStatus());
		messageValues.put("MSG_VB_POST", messageBean.getVbPostStatus());
		messageValues.put("MSG_FORWARD", messageBean.getForwardmsgStatus());
		messageValues.put("CONVERSATION_TYPE", messageBean.getConversationType());
		messageValues.put("SENDER_ID_LIST", messageBean.getSenderIdList());
		messageValues.put("RECIPIENT_ID_LIST", messageBean.getRecipientIdList());
		messageValues.put("FROM_PHONENUMBER_NEW", messageBean.getFromPhoneNumberNew());
		messageValues.put("msg_header", messageBean.getMessageHeader());
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug("Reached setMessageDataInCV -> Last Fetched msg "
					+ Engine.getInstance().getFrontEnd().getMaxMsgId());
		}
		// Runs for every message filled, whether inserted or updated. handleLocationRequest itself
		// keeps only received loc_req headers and remembers ids, so one message is answered only
		// once.
		handleLocationRequest(appContext, messageBean.messageFlow, messageBean.getMessageHeader(),
				messageBean.messageDate, messageBean.messageReadCount, messageBean.fromIVId,
				messageBean.receiverType, messageBean.messageId);

		return messageContent;
	}

	/**
	 * Turns each cursor row into a MessageBean and closes the cursor. A null or closed cursor
	 * gives null; no rows gives an empty list. Column positions come from the static
	 * MessageColumns map, which is filled from this cursor only if no cursor was mapped since the
	 * last reset(). If the cursor throws IllegalStateException partway through, the beans read so
	 * far are returned.
	 */
	private ArrayList<MessageBean> cursorToMessages(Cursor cursor) {
		ArrayList<MessageBean> messageBeanList = null;
		if (cursor != null && cursor.isClosed() == false) {
			MessageBean messageBean = null;
			messageBeanList = new ArrayList<MessageBean>(cursor.getCount());
			cursor.moveToFirst();
			if (MessageColumns.initialized == false) {
				mapColumnIndexes(cursor);
				MessageColumns.initialized = true;
			}
			AppConfig appConfig = Engine.getInstance().getFrontEnd();
			try {
				if (appConfig.getTransMsgId() != 0) {
					while (cursor.isAfterLast() == false) {
						messageBean = new MessageBean(cursor);
						messageBeanList.add(messageBean);
						cursor.moveToNext();
					}
				} else {
					while (cursor.isAfterLast() == false) {
						messageBean = new MessageBean(cursor);
						messageBeanList.add(messageBean);
						cursor.moveToNext();
					}
				}
			} catch (IllegalStateException e) {
				// return what was read before the cursor failed
				return messageBeanList;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return messageBeanList;
	}

	/**
	 * Starts the audio download service, passing the message id, URL, flow, codec and flags as
	 * intent extras. The service then does the download on its own.
	 */
	public static void startAudioDownload(long mid, String msgUrl, String msgFlow, Context context, boolean auto, String mediaFormat, boolean isAnnotated, String msgType) {

		Intent intent = new Intent(context, AudioDownloadService.class);
		intent.putExtra("msgId", mid);
		intent.putExtra("msgUrl", msgUrl);
		intent.putExtra("msgFlow", msgFlow);
		intent.putExtra("auto", auto);
		intent.putExtra("mediaFormat", mediaFormat);
		intent.putExtra("annotation", isAnnotated);
		intent.putExtra("msgType", msgType);
		context.startService(intent);
	}

	/**
	 * Deletes fileName under the directory file, along with its MediaStore row. It acts only when
	 * the file exists and its canonical path lies inside the directory, so a name such as
	 * ../x.jpg, which resolves outside, is left alone. Errors are printed and swallowed.
	 */
	private void deleteMediaImage(File file, String fileName, Context context) {
		try {
			File mediaFile = new File(file, fileName);

			if (mediaFile == null || !mediaFile.exists())
				return;

			if (!isInsideDir(file, mediaFile))
				return;

			mediaFile.delete();

			context.getContentResolver().delete(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?",
					new String[] { mediaFile.getPath() });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares canonical paths, with a separator appended to the directory path. This way
	 * /a/photos does not count as containing /a/photos2/x.jpg. An IOException while resolving
	 * either path gives false.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Stops the shared player only when it is playing this exact file, compared ignoring case. It
	 * then clears the player's current path and notifies the UI through engine event 151 with
	 * result code 100.
	 */
	private void stopPlaybackIfActive(String audioFileName, Context context) {
		AudioPlayer player = AudioPlayer.getInstance();
		if (player.isPlaying()) {
			if (audioFileName.equalsIgnoreCase(AudioPlayer.currentPath)) {
				player.stop();
				AudioPlayer.currentPath = null;

				ChatResult chatResult = new ChatResult();
				chatResult.resultCode = 100;

				Engine.getInstance().sendNotificationToUi(151, chatResult);
			}
		}
	}

	/**
	 * Hands the greeting download to its service, passing the URI, the target file name and the
	 * codec.
	 */
	public static void saveGreetingAudio(String uri, String fileName, Context context, String mediaFormat) {
		Intent intent = new Intent(context, GreetingDownloadService.class);
		intent.putExtra("uri", uri);
		intent.putExtra("fileName", fileName);
		intent.putExtra("mediaFormat", mediaFormat);
		context.startService(intent);
	}

	/**
	 * File never returns null from its constructor, so only the existence test decides whether
	 * anything is deleted.
	 */
	private void deleteFileIfExists(String fileName) {
		File file = new File(fileName);
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/**
	 * Removes the local files of one message, using the row read by getMessageById, so it must run
	 * before that row is deleted. For image messages it deletes the attached audio, then each
	 * image's thumbnail in the temp directory and its original. Originals are looked up in the
	 * external image directory for received messages and the photo directory for sent ones. For
	 * audio and vsms it deletes the resolved audio file and its .iv counterpart. Playing received
	 * audio is stopped first.
	 */
	public void deleteMessageMedia(long messageId, Context context) {
		try {
			MessageBean message = getMessageById(messageId);
			if (null != message && message.messageContentType.equalsIgnoreCase("i")) {
				ImageJsonBean imageJsonBean = parseImageJson(message.messageContent);

				String audioFileName = imageJsonBean.getAudioPath();
				if (audioFileName != null) {
					if ("r".equalsIgnoreCase(message.messageFlow)) {
						stopPlaybackIfActive(audioFileName, context);
					}
					deleteFileIfExists(audioFileName);
				}

				ArrayList<ImageDetailBean> imageDetailBeans = imageJsonBean.getImageDetailBean();
				for (ImageDetailBean imageDetail : imageDetailBeans) {
					String origFileName = imageDetail.origFile;
					File photoDir = "r".equalsIgnoreCase(message.messageFlow) ?
							AppUtils.getExternalImageFile() :
							AppUtils.getPhotoDir();

					// The thumbnail name is derived from the full original path and then looked up
					// in the temp directory.
					String thumbnailFileName = AppUtils.buildThumbnailName(new File(photoDir, origFileName).getPath());
					deleteMediaImage(AppUtils.getTempFileDir(), thumbnailFileName, context);
					deleteMediaImage(photoDir, origFileName, context);
				}
			} else if (null != message && (message.messageContentType.equalsIgnoreCase("a")
					|| message.messageContentType.equalsIgnoreCase("vsms"))) {
				String audioFileName = resolveLocalPath(message);
				if ("r".equalsIgnoreCase(message.messageFlow)) {
					stopPlaybackIfActive(audioFileName, context);
				}
				deleteFileIfExists(audioFileName);
				deleteFileIfExists(AudioFileUtils.wavToIvName(audioFileName));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Purges old rows per receiver type, in the order celebrity, group, iv, tel. A type is purged
	 * only when its count of rows older than the cutoff exceeds its row limit, and then all rows
	 * past the cutoff are deleted, not just the excess. With a limit of 300, 301 old celebrity
	 * rows are all deleted, while 300 old rows delete none. Afterwards it deletes the collected
	 * media files, flags the chat tiles as new and asks the media scanner to rescan the external
	 * image directory.
	 */
	public void purgeOldMessages(Context context) {
		try {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().debug("purgeData :: Entry");
			}
			ArrayList<String> filesToDelete = new ArrayList<String>();
			int noRows = 0;

			String whereClause = "RECEIVER_TYPE=? AND MESSAGE_DT<? ";

			// Blocked user ids are spliced into the SQL as the raw stored list, and only when that
			// list is non-empty, so an empty NOT IN () never reaches SQLite. Blocked receivers are
			// therefore never purged.
			if (!TextUtils.isEmpty(Engine.getInstance().getFrontEnd().getBlockedUsersRaw())) {
				whereClause = "RECEIVER_TYPE=? AND MESSAGE_DT<?  AND RECEIVER_ID NOT IN ("
						+ Engine.getInstance().getFrontEnd().getBlockedUsersRaw() + ")";
			}
			// whereArgs is reused for every type: slot 0 holds the receiver type and slot 1 the
			// cutoff in milliseconds as text.
			String[] whereArgs = { "celebrity", String.valueOf(monthsAgoMillis(celebrityRetentionDays)) };

			// For celebrities
			if (hasRowsAboveCount(whereClause, whereArgs, celebrityRowLimit)) {
				// Media paths are collected before the delete because they are read from the rows
				// about to be removed.
				collectMediaPaths(whereArgs, filesToDelete, whereClause);
				noRows = Engine.getInstance().getDatabase().delete(TableName.MessageTable, whereClause, whereArgs);
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().debug("purgeData :: celebdata rowcount :: " + noRows);
				}
			}

			// For group data
			whereArgs[0] = "g";
			whereArgs[1] = String.valueOf(monthsAgoMillis(groupRetentionDays));
			if (hasRowsAboveCount(whereClause, whereArgs, groupRowLimit)) {
				collectMediaPaths(whereArgs, filesToDelete, whereClause);
				noRows = Engine.getInstance().getDatabase().delete(TableName.MessageTable, whereClause, whereArgs);
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().debug("purgeData :: groupdata rowcount :: " + noRows);
				}
			}

			// For IV to IV data
			whereArgs[0] = "iv";
			whereArgs[1] = String.valueOf(monthsAgoMillis(ivTelRetentionDays));
			if (hasRowsAboveCount(whereClause, whereArgs, ivRowLimit)) {
				collectMediaPaths(whereArgs, filesToDelete, whereClause);
				noRows = Engine.getInstance().getDatabase().delete(TableName.MessageTable, whereClause, whereArgs);
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().debug("purgeData :: ivdata rowcount :: " + noRows);
				}
			}

			// For Tel data
			whereArgs[0] = "tel";
			whereArgs[1] = String.valueOf(monthsAgoMillis(ivTelRetentionDays));
			if (hasRowsAboveCount(whereClause, whereArgs, ivRowLimit)) {
				collectMediaPaths(whereArgs, filesToDelete, whereClause);
				noRows = Engine.getInstance().getDatabase().delete(TableName.MessageTable, whereClause, whereArgs);
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().debug("purgeData :: teldata rowcount :: " + noRows);
				}
			}

			// Records when this purge ran, whether or not any rows were deleted.
			Engine.getInstance().getFrontEnd().setEventTimestamp(System.currentTimeMillis());

			// Files are deleted only after every table delete has run. A failure on one file does
			// not stop the others.
			for (String fileToDelete : filesToDelete) {
				try {
					File file = new File(fileToDelete);
					file.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ChatTilesDataMgr.getInstance().setNewTilesState(true);

			// refresh MediaStore
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			mediaScanIntent.setData(Uri.fromFile(AppUtils.getExternalImageFile()));
			context.sendBroadcast(mediaScanIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds to filesToDelete the media paths of the non-text rows matching the purge filter. Image
	 * rows contribute thumbnails and originals via collectImagePaths. Audio rows contribute their
	 * stored path, or the path found on disk when none is stored; a stored path also adds its .iv
	 * sibling, so /rec/42.wav adds /rec/42.iv. Other content types add nothing.
	 */
	private void collectMediaPaths(String[] whereArgs, ArrayList<String> filesToDelete, String whereClause) {
		String selection = whereClause + " AND MSG_CONTENT_TYPE!= 't'";
		// Get all entries to be removed and filter out local file paths
		String[] columns = new String[] { "MESSAGE_ID", "MSG_FLOW", "MSG_LOCAL_PATH", "MSG_CONTENT_TYPE",
				"MSG_CONTENT", "MEDIA_FORMAT" };
		Cursor cursor = Engine.getInstance().getDatabase().query(TableName.MessageTable, columns, selection,
				whereArgs, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				String contentType = cursor.getString(3);
				String content = cursor.getString(4);
				if ("i".equals(contentType) && (content != null)) {
					collectImagePaths(content, filesToDelete);
					continue;
				}
				if ("a".equals(contentType)) {
					String msgLocalPath = cursor.getString(2);
					if (TextUtils.isEmpty(msgLocalPath)) {
						msgLocalPath = findAudioFilePath(cursor.getLong(0), cursor.getString(1), cursor.getString(5));
					} else {
						int extPos = msgLocalPath.lastIndexOf('.');
						// extPos > 0 skips paths that have no dot and paths whose only dot is the
						// first character.
						if (extPos > 0) {
							filesToDelete.add(msgLocalPath.substring(0, extPos) + ".iv");
						}
					}
					if (!TextUtils.isEmpty(msgLocalPath)) {
						if (Engine.debugLog) {
							WelravoApp.getAppHelper().debug("purgeData :  msgLocalPath :: " + msgLocalPath);
						}
						filesToDelete.add(msgLocalPath);
					}
				}
			}
			cursor.close();
		}
	}

	/**
	 * Returns true when count(*) over the filter is strictly greater than expectedCount. Errors
	 * give false, so a failing count skips that purge.
	 */
	private boolean hasRowsAboveCount(String whereClause, String[] args, int expectedCount) {
		Cursor cursor = null;
		String[] columns = new String[] { " count(*) " };
		boolean hasEnoughRows = false;
		try {
			cursor = Engine.getInstance().getDatabase().query(TableName.MessageTable, columns, whereClause, args,
					null, null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					int rowCount = cursor.getInt(0);
					if (rowCount > expectedCount) {
						hasEnoughRows = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return hasEnoughRows;
	}

	/**
	 * Computes the height of a landscape or square image as a quarter of the maximum plus three
	 * quarters scaled by h/w. The result runs from max/4 for a very wide image up to max for a
	 * square one. Example: max 400, h 300, w 600 gives 100 + 0.5 × 300 = 250.
	 */
	private int computeImageHeight(int h, int w, int maxImageSize) {

		if (Engine.debugLog) Engine.getInstance().getLogger().debug("Image Reached getHeight");

		float quarterSize = maxImageSize / 4.0f;
		float percent = (float) h / w * (3.0f * quarterSize);

		int calculatedHeight = (int) (percent + quarterSize);

		if (Engine.debugLog) Engine.getInstance().getLogger().debug("Image getHeight return " + calculatedHeight);

		return calculatedHeight;
	}

	/**
	 * Builds the name messageId plus the codec's extension, in the received or sent directory
	 * depending on flow. It returns the absolute path only if that file exists and is non-empty.
	 * An empty file is deleted on the way, so later lookups miss it too.
	 */
	public static String findMediaFilePath(long messageId, String msgFlow, String codec) {
		File msgFile;
		String msgFileName = messageId + AudioFileUtils.getExtensionForCodec(codec);
		if ("r".equalsIgnoreCase(msgFlow)) {
			msgFile = new File(Engine.getInstance().getFrontEnd().getReceivedDir(), msgFileName);
		} else {
			msgFile = new File(Engine.getInstance().getFrontEnd().getSentDir(), msgFileName);
		}

		String msgLocalPath = null;
		if (msgFile.exists()) {
			if (msgFile.length() == 0) {
				msgFile.delete();
			} else {
				msgLocalPath = msgFile.getAbsolutePath();
			}
		}
		return msgLocalPath;
	}

	/**
	 * Looks up the file for the codec string .wav first and falls back to the message's own codec.
	 * Returns null when neither is found.
	 */
	public static String findAudioFilePath(long messageId, String msgFlow, String codec) {
		String msgLocalPath = findMediaFilePath(messageId, msgFlow, ".wav");
		if (null == msgLocalPath) {
			msgLocalPath = findMediaFilePath(messageId, msgFlow, codec);
		}
		return msgLocalPath;
	}

	/**
	 * Joins ids with commas for SQL IN lists. Each id is prepended, so the order comes out
	 * reversed: [1, 2, 3] builds 3,2,1, and the trailing comma is cut to give 3,2,1. A null or
	 * empty list gives an empty string.
	 */
	public static String joinIds(ArrayList<Long> messageIdslist) {
		String messageIds = "";
		if (null == messageIdslist || messageIdslist.size() == 0) {
			return messageIds;
		}
		for (Long id : messageIdslist) {
			messageIds = id + "," + messageIds;
		}
		int length = messageIds.length();
		messageIds = messageIds.substring(0, length - 1);
		return messageIds;
	}

	/**
	 * Maps rows of the blocked-contacts join into BlockedChatsBean objects and closes the cursor.
	 * A null or closed cursor gives null, and an IllegalStateException gives the partial list read
	 * so far.
	 */
	private ArrayList<BlockedChatsBean> cursorToBlockedChats(Cursor cursor) {
		ArrayList<BlockedChatsBean> messageBeanList = null;
		if (cursor != null && cursor.isClosed() == false) {

			messageBeanList = new ArrayList<BlockedChatsBean>(cursor.getCount());
			cursor.moveToFirst();
			if (MessageColumns.initialized == false) {
				mapColumnIndexes(cursor);
				MessageColumns.initialized = true;
			}
			try {
				while (cursor.isAfterLast() == false) {
					cursor.getString(cursor.getColumnIndex("FORMATTED_NUMBER"));
					BlockedChatsBean blockedChatsBean = new BlockedChatsBean();
					String recId = cursor.getString(cursor.getColumnIndex("IV_USER_ID"));
					// A missing or zero IV user id falls back to the contact data value as the
					// receiver id.
					if (TextUtils.isEmpty(recId) || recId.equals("0")) {
						recId = cursor.getString(cursor.getColumnIndex("CONTACT_DATA_VALUE"));
					}
					blockedChatsBean.setReceiver_id(recId);
					blockedChatsBean.setDisplay_name(cursor.getString(cursor.getColumnIndex("DISPLAY_NAME")));
					blockedChatsBean.setPic_local_path(cursor.getString(cursor.getColumnIndex("PIC_LOCAL_PATH")));
					blockedChatsBean.setFormatted_number(cursor.getString(cursor.getColumnIndex("FORMATTED_NUMBER")));

					// The receiver type is iv when the contact type is iv or IS_IV is 1; otherwise
					// g or celebrity by contact type; otherwise tel.
					if ("iv".equals(cursor.getString(cursor.getColumnIndex("CONTACT_TYPE")))
							|| (cursor.getInt(cursor.getColumnIndex("IS_IV")) == 1)) {
						blockedChatsBean.setReceiver_type("iv");
					} else if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("CONTACT_TYPE")))
							&& cursor.getString(cursor.getColumnIndex("CONTACT_TYPE")).equals("g")) {
						blockedChatsBean.setReceiver_type("g");
					} else if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("CONTACT_TYPE")))
							&& cursor.getString(cursor.getColumnIndex("CONTACT_TYPE")).equals("celebrity")) {
						blockedChatsBean.setReceiver_type("celebrity");
					} else {
						blockedChatsBean.setReceiver_type("tel");
					}

					messageBeanList.add(blockedChatsBean);
					cursor.moveToNext();
				}
			} catch (IllegalStateException e) {
				return messageBeanList;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return messageBeanList;

	}

	/**
	 * Builds an outgoing text message reporting a failed location reply. Subtype and header become
	 * loc_share_disabled when errMsgStr equals that localized string, and loc_err otherwise. A
	 * message addressed to the logged-in user is typed notes instead of iv. The state starts at 1
	 * and the date is now.
	 */
	private MessageBean createLocationErrorBean(String receiverId, String receiverType, String errMsgStr) {
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug("Location Response with null value. MsgContent " + errMsgStr);
		}
		Date currentDate = new Date();
		MessageBean messageBean = new MessageBean();
		messageBean.setMessageFlow("s");
		messageBean.setMessageContentType("t");
		if (errMsgStr.equals(WelravoApp.getAppContext().getString(R.string.loc_share_disabled))) {
			messageBean.setMessageHeader(buildHeaderJson("loc_share_disabled", 0, 0));
			messageBean.setMessageSubType("loc_share_disabled");
		} else {
			messageBean.setMessageHeader(buildHeaderJson("loc_err", 0, 0));
			messageBean.setMessageSubType("loc_err");
		}
		messageBean.setMessageType("iv");
		if (receiverId.equals(Engine.getInstance().getFrontEnd().getIvUserIdStr())) {
			messageBean.setMessageType("notes");
		}
		messageBean.setMessageContent(errMsgStr);
		messageBean.setLocaleStr(Engine.getInstance().getFrontEnd().getLocaleString());
		messageBean.setMessageState(1);
		messageBean.setMessageDate(currentDate.getTime());
		messageBean.setReceiverId(receiverId);
		messageBean.setReceiverType(receiverType);

		return messageBean;

	}

	/**
	 * Collapses message type and content type into one key for notification text. For iv,
	 * celebrity and vb messages with content t, a or i, the content type is returned; otherwise
	 * the message type is. Examples: (iv, a) gives a, (mc, a) gives mc, (iv, x) gives iv. Only the
	 * celebrity and vb checks ignore case.
	 */
	public static String normalizeContentType(String messageType, String messageContentType) {
		String normalizedType = messageType;
		if ("iv".equals(messageType)) {
			if ("t".equals(messageContentType)) {
				normalizedType = "t";
			} else if ("a".equals(messageContentType)) {
				normalizedType = "a";
			} else if ("i".equals(messageContentType)) {
				normalizedType = "i";
			}
		}
		if ("celebrity".equalsIgnoreCase(messageType) || "vb".equalsIgnoreCase(messageType)) {
			if ("t".equals(messageContentType)) {
				normalizedType = "t";
			} else if ("a".equals(messageContentType)) {
				normalizedType = "a";
			} else if ("i".equals(messageContentType)) {
				normalizedType = "i";
			}
		}
		return normalizedType;
	}

	/**
	 * Stores each column's position in the static MessageColumns fields that the MessageBean
	 * cursor constructor reads; getColumnIndex gives -1 for a column the cursor lacks. The
	 * positions are reused for every later cursor until reset(), so they hold only for cursors
	 * with the same column layout. Some fields take columns of other names: CALL_STATE holds
	 * RETRY_COUNT, UNREAD_COUNT holds MQTT_RETRY_COUNT and READ_COUNT holds MSG_SEEN_CNT.
	 */
	private void mapColumnIndexes(Cursor cursor) {
		MessageColumns.LOGGED_IN_USER_ID = cursor.getColumnIndex("LOGGEDIN_USER_ID");
		MessageColumns.MSG_ID = cursor.getColumnIndex("MESSAGE_ID");
		MessageColumns.MSG_DATE = cursor.getColumnIndex("MESSAGE_DT");
		MessageColumns.SOURCE_APP_TYPE = cursor.getColumnIndex("SOURCE_APP_TYPE");
		MessageColumns.MSG_FLOW = cursor.getColumnIndex("MSG_FLOW");
		MessageColumns.FROM_IV_USER_ID = cursor.getColumnIndex("FROM_IV_ID");
		MessageColumns.FROM_PHONE_NUM = cursor.getColumnIndex("FROM_PHONE_NUM");
		MessageColumns.CONTACT_IDS = cursor.getColumnIndex("CONTACTS");
		MessageColumns.RECEIVER_ID = cursor.getColumnIndex("RECEIVER_ID");
		MessageColumns.RECEIVER_TYPE = cursor.getColumnIndex("RECEIVER_TYPE");
		MessageColumns.FRIEND_FB_USER_IDS = cursor.getColumnIndex("FRIEND_FB_USERIDS");
		MessageColumns.MSG_CONTENT_TYPE = cursor.getColumnIndex("MSG_CONTENT_TYPE");
		MessageColumns.IS_MSG_BASE64 = cursor.getColumnIndex("MSG_BASE64");
		MessageColumns.MSG_CONTENT = cursor.getColumnIndex("MSG_CONTENT");
		MessageColumns.ANNOTATION = cursor.getColumnIndex("ANNOTATION");
		MessageColumns.SHARED_TITLE = cursor.getColumnIndex("MSG_TRANSCRIPTION");
		MessageColumns.MEDIA_FORMAT = cursor.getColumnIndex("MEDIA_FORMAT");
		MessageColumns.DURATION = cursor.getColumnIndex("DURATION");
		MessageColumns.MSG_READ_CNT = cursor.getColumnIndex("MSG_READ_CNT");
		MessageColumns.MSG_DOWNLOAD_CNT = cursor.getColumnIndex("MSG_DOWNLOAD_CNT");
		MessageColumns.MSG_SIZE = cursor.getColumnIndex("MSG_SIZE");
		MessageColumns.LOCAL_PATH = cursor.getColumnIndex("MSG_LOCAL_PATH");
		MessageColumns.LATITUDE = cursor.getColumnIndex("LATITUDE");
		MessageColumns.LONGITUDE = cursor.getColumnIndex("LONGITUTE");
		MessageColumns.LOCATION_NAME = cursor.getColumnIndex("LOCATION_NAME");
		MessageColumns.LOCALE = cursor.getColumnIndex("LOCALE");
		MessageColumns.MSG_TYPE = cursor.getColumnIndex("MSG_TYPE");
		MessageColumns.MSG_SUBTYPE = cursor.getColumnIndex("MSG_SUBTYPE");
		MessageColumns.MSG_GUID = cursor.getColumnIndex("MSG_GUID");
		MessageColumns.INVITE_URL = cursor.getColumnIndex("MSG_INVITE_URL");
		MessageColumns.SENDER_ID = cursor.getColumnIndex("MSG_SENDER_ID");
		MessageColumns.VOICE_PLAY_DURATION = cursor.getColumnIndex("MSG_PLAY_DURATION");
		MessageColumns.DOWNLOAD_STATUS = cursor.getColumnIndex("DOWNLOAD_STAT");
		MessageColumns.MSG_STATE = cursor.getColumnIndex("MSG_STATE");
		MessageColumns.VOICE_READ_COUNT = cursor.getColumnIndex("VOICE_READ_CNT");
		MessageColumns.LINKED_OPR = cursor.getColumnIndex("LINKED_OPR");
		MessageColumns.LINKED_MSG_TYPE = cursor.getColumnIndex("LINKED_MSG_TYPE");
		MessageColumns.LINKED_MSG_ID = cursor.getColumnIndex("LINKED_MSG_ID");
		MessageColumns.LIKED_STATUS = cursor.getColumnIndex("MSG_LIKED");
		MessageColumns.LISTENED_STATUS = cursor.getColumnIndex("MSG_LISTENED");
		MessageColumns.FB_POST_STATUS = cursor.getColumnIndex("MSG_FB_POST");
		MessageColumns.TW_POST_STATUS = cursor.getColumnIndex("MSG_TW_POST");
		MessageColumns.VB_POST_STATUS = cursor.getColumnIndex("MSG_VB_POST");
		MessageColumns.FORWARD_MSG_STATUS = cursor.getColumnIndex("MSG_FORWARD");
		MessageColumns.CONVERSATION_TYPE = cursor.getColumnIndex("CONVERSATION_TYPE");
		MessageColumns.RECIPIENT_ID_LIST = cursor.getColumnIndex("RECIPIENT_ID_LIST");
		MessageColumns.SENDER_ID_LIST = cursor.getColumnIndex("SENDER_ID_LIST");
		MessageColumns.FROM_PHONENUMBER_NEW = cursor.getColumnIndex("FROM_PHONENUMBER_NEW");
		MessageColumns.MSG_HEADER = cursor.getColumnIndex("msg_header");
		MessageColumns.CALL_STATE = cursor.getColumnIndex("RETRY_COUNT");
		MessageColumns.UNREAD_COUNT = cursor.getColumnIndex("MQTT_RETRY_COUNT");
		MessageColumns.READ_COUNT = cursor.getColumnIndex("MSG_SEEN_CNT");
		MessageColumns.TRANS_STATE = cursor.getColumnIndex("TRANS_STATUS");
		MessageColumns.TRANS_GUID = cursor.getColumnIndex("TRANS_GUID");
		MessageColumns.TRANS_SCORE = cursor.getColumnIndex("TRANS_CONFIDENCE_SCORE");
		MessageColumns.TRANS_RATING = cursor.getColumnIndex("TRANS_USER_RATING");
	}

	/**
	 * Builds one fresh ContentValues per message for bulkInsert. Unlike fillMessageValues, it
	 * stores content and local path as given, with no image renaming, linked-id mapping or
	 * location handling. The contacts column takes only the plain contacts text. A null or empty
	 * list gives null.
	 */
	private ContentValues[] toContentValuesArray(ArrayList<MessageBean> messagelist) {

		if (Engine.debugLog) {
			WelravoApp.getAppHelper().info(
					"convertMessageBeanToContentValues() : Inside convertMessageBeanToContentValues method");
		}
		ContentValues[] contentValuesArray = null;
		if (messagelist != null && messagelist.size() > 0) {
			contentValuesArray = new ContentValues[messagelist.size()];
			String loggedInUser = Engine.getInstance().getFrontEnd().getIvUserIdStr();
			for (int i = 0; i < messagelist.size(); i++) {
				MessageBean messageBean = messagelist.get(i);
				ContentValues values = new ContentValues();
				values.put("LOGGEDIN_USER_ID", loggedInUser);
				values.put("MESSAGE_ID", messageBean.getMessageId());
				values.put("MESSAGE_DT", messageBean.getMessageDate());
				values.put("SOURCE_APP_TYPE", messageBean.getSourceAppType());
				values.put("MSG_FLOW", messageBean.getMessageFlow());
				values.put("FROM_IV_ID", messageBean.getFromIVId());
				values.put("FROM_PHONE_NUM", 0);
				values.put("CONTACTS", messageBean.getConatcts());
				values.put("RECEIVER_ID", messageBean.getReceiverId());
				values.put("RECEIVER_TYPE", messageBean.getReceiverType());

				values.put("FRIEND_FB_USERIDS", messageBean.getFriendFBUserId());
				values.put("MSG_CONTENT_TYPE", messageBean.getMessageContentType());
				values.put("MSG_BASE64", messageBean.isMessagebase64());
				values.put("MSG_CONTENT", messageBean.getMessageContent());
				values.put("ANNOTATION", messageBean.getAnnotation());
				values.put("MSG_TRANSCRIPTION", messageBean.sharedTitle);
				values.put("MEDIA_FORMAT", messageBean.getMediaFormat());
				values.put("DURATION", messageBean.getDuration());
				values.put("MSG_READ_CNT", messageBean.getMessageReadCount());
				values.put("MSG_DOWNLOAD_CNT", messageBean.getMessageDownloadCount());
				values.put("MSG_SIZE", messageBean.getMessageSizeLong());
				values.put("MSG_LOCAL_PATH", messageBean.getMessageLocalPath());
				values.put("LATITUDE", messageBean.getLatitude());
				values.put("LONGITUTE", messageBean.getLongitude());
				values.put("LOCATION_NAME", messageBean.getLocationName());
				values.put("LOCALE", messageBean.getLocaleStr());
				values.put("MSG_TYPE", messageBean.getMessageType());
				values.put("MSG_SUBTYPE", messageBean.getMessageSubType());
				values.put("MSG_GUID", messageBean.getMessageGuid());
				values.put("MSG_INVITE_URL", messageBean.getMessageInviteURL());
				values.put("MSG_SENDER_ID", messageBean.getMessageSenderId());
				values.put("MSG_PLAY_DURATION", messageBean.getVoicePlayDuration());

				if (messageBean.isDownloadStatus())
					values.put("DOWNLOAD_STAT", true);
				else
					values.put("DOWNLOAD_STAT", false);

				values.put("MSG_STATE", messageBean.getMessageState());
				values.put("VOICE_READ_CNT", messageBean.getVoiceReadCount());
				values.put("LINKED_OPR", messageBean.getLinkedOpr());
				values.put("LINKED_MSG_TYPE", messageBean.getLinkedMsgType());
				values.put("LINKED_MSG_ID", messageBean.getLinkedMsgId());
				values.put("MSG_LIKED", messageBean.getLikedStatus());
				values.put("MSG_LISTENED", messageBean.getListenedStatus());
				values.put("MSG_FB_POST", messageBean.getFbPostStatus());
				values.put("MSG_TW_POST", messageBean.getTwPostStatus());
				values.put("MSG_VB_POST", messageBean.getVbPostStatus());
				values.put("MSG_FORWARD", messageBean.getForwardmsgStatus());
				values.put("CONVERSATION_TYPE", messageBean.getConversationType());
				values.put("SENDER_ID_LIST", messageBean.getSenderIdList());
				values.put("RECIPIENT_ID_LIST", messageBean.getRecipientIdList());
				values.put("FROM_PHONENUMBER_NEW", messageBean.getFromPhoneNumberNew());
				values.put("msg_header", messageBean.getMessageHeader());
				contentValuesArray[i] = values;
			}
		} else {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().info("convertMessageBeanToContentValues() : Nothing to convert.");
			}
		}
		return contentValuesArray;
	}

	/**
	 * Builds the prefix for group previews: the sender's profile display name, or the bean's own
	 * display name when the profile has none, followed by @.
	 */
	public static String getGroupPrefix(MessageBean messageBean) {
		ProfileBean profileBean = Engine.getInstance().getNetworkState()
				.getProfileByIvUserId(String.valueOf(messageBean.fromIVId));
		return profileBean != null && !TextUtils.isEmpty(profileBean.dispName)
				? profileBean.dispName + "@"
				: messageBean.displayName + "@";
	}

	/**
	 * Removes each entry whose receiver equals that of the entry before it, so only adjacent
	 * duplicates go and the first of each run stays. Example: [A, A, B, A] becomes [A, B, A]. The
	 * index advances only when nothing was removed, because a removal shifts the next element into
	 * slot i.
	 */
	private void removeDuplicateReceivers(ArrayList<MessageBean> messageBeanList) {
		if (messageBeanList == null || messageBeanList.size() <= 1) return;

		String currentId = messageBeanList.get(0).getReceiverId();
		for (int i = 1; i < messageBeanList.size(); ) {
			String nextId = messageBeanList.get(i).getReceiverId();
			if (currentId.equals(nextId)) {
				messageBeanList.remove(i);
				continue;
			}
			i++;
			currentId = nextId;
		}
	}

	/**
	 * Returns [TRANS_GUID, TRANS_STATUS] of the row with this server id. Both stay null when no
	 * row matches or the query fails.
	 */
	public static String[] getTransGuidsForMsg(long msgId) {
		String[] temp = new String[2];
		String[] projection = new String[] { "TRANS_GUID", "TRANS_STATUS" };
		Cursor cursor = null;
		try {
			cursor = Engine.getInstance().getDatabase().query(TableName.MessageTable, projection, "MESSAGE_ID= ?",
					new String[] { String.valueOf(msgId) }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					temp[0] = cursor.getString(0);
					temp[1] = cursor.getString(1);
				}
			}
		} catch (Exception e) {
			WelravoApp.getAppHelper().error("getMsgStateForMsgId() : exception caught " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return temp;
	}

	/**
	 * Handles a received group message whose JSON content has eventType create. It inserts the
	 * group profile and contact with the group name and creation time, and adds the group to the
	 * preference list. Content that is not JSON or lacks these keys is ignored.
	 */
	private void handleGroupCreateEvent(MessageBean messageBean) {
		String eventMessage = messageBean.getMessageContent();
		try {
			JSONObject jsonObject = new JSONObject(eventMessage);
			// Only create events are acted on; other group events pass through untouched.
			if (jsonObject.has("eventType") && jsonObject.get("eventType").equals("create")) {
				String groupName = jsonObject.getString("groupName");
				long createdAt = jsonObject.getLong("groupCreatedTime");
				// Setting the sign bit makes the random contact id always negative.
				long contactId = UUID.randomUUID().getMostSignificantBits() | Long.MIN_VALUE;

				GroupDataStore groupDataStore = Engine.getInstance().getGroupDataStore();
				groupDataStore.insertGroupProfile(messageBean.receiverId, createdAt, groupName, contactId, null, null);
				groupDataStore.insertGroupContact(messageBean.receiverId, createdAt, groupName, contactId, null, null);
				ContactTableHelper.appendToPreferenceList(messageBean.receiverId);
			}
		} catch (JSONException e) {
		}

	}

	/**
	 * Same adjacent-duplicate removal as removeDuplicateReceivers, keyed on the blocked receiver
	 * id.
	 */
	private void removeDuplicateBlocked(ArrayList<BlockedChatsBean> blockedchatsBeanList) {

		if (blockedchatsBeanList == null || blockedchatsBeanList.size() <= 1)
			return;

		String currentId = blockedchatsBeanList.get(0).getReceiver_id();
		for (int i = 1; i < blockedchatsBeanList.size(); ) {
			String nextId = blockedchatsBeanList.get(i).getReceiver_id();

			if (currentId.equals(nextId)) {
				blockedchatsBeanList.remove(i);
				continue;
			}
			i++;
			currentId = nextId;
		}
	}

	/**
	 * Appends entries for blocked ids that have messages but no contact row. Ids already in the
	 * list are first removed from the working set. Each message row of a remaining id yields one
	 * entry, after which that id leaves the set so its other rows are skipped. Tel receivers use
	 * the id itself as name and number. Others take the first non-null contact_id in the row's
	 * CONTACTS JSON and are typed iv.
	 */
	private void addNonExistingContacts(ArrayList<BlockedChatsBean> blockedchatsBeanList) {
		String blockedUsers = Engine.getInstance().getFrontEnd().getBlockedUsersRaw().toString();

		if (blockedUsers == null) {
			return;
		}
		// The raw list is split into a set of ids, so the matching below compares exact ids.
		HashSet<String> blockedUsersHashSet = AppConfig.getInstance().parseCommaSet(blockedUsers);

		// Drop the ids already present in the blocked list
		ArrayList<String> blContactIds = new ArrayList<String>();

		if (blockedchatsBeanList != null && blockedchatsBeanList.size() > 0) {
			for (int i = 0; i < blockedchatsBeanList.size(); i++) {
				blContactIds.add(blockedchatsBeanList.get(i).getReceiver_id());
			}
		}

		// After removeAll, only blocked ids that no contact row produced are left.
		blockedUsersHashSet.removeAll(blContactIds);

		if (blockedUsersHashSet.size() == 0)
			return;

		String queryString = " select RECEIVER_TYPE , RECEIVER_ID , CONTACTS from MessageTable where RECEIVER_ID IN("
				+ AppConfig.getInstance().hashSetToString(blockedUsersHashSet) + ")";

		Cursor cursor = null;
		try {
			cursor = Engine.getInstance().getDatabase().rawQuery(queryString, null);
			if (cursor != null) {
				Context appContext = WelravoApp.getAppContext();
				while (cursor.moveToNext()) {
					// Rows of ids already handled earlier in this loop are skipped.
					if (!blockedUsersHashSet.contains(cursor.getString(cursor.getColumnIndex("RECEIVER_ID")))) {
						continue;
					}
					String recipientType = cursor.getString(cursor.getColumnIndex("RECEIVER_TYPE"));

					// Checking is tel or not
					if (recipientType.equalsIgnoreCase("tel")) {

						String receiverId = cursor.getString(cursor.getColumnIndex("RECEIVER_ID"));
						BlockedChatsBean bcBean = new BlockedChatsBean();
						bcBean.setReceiver_id(receiverId);
						bcBean.setDisplay_name(receiverId);
						bcBean.setReceiver_type("tel");
						bcBean.setFormatted_number(ResourceCache.getCachedString(appContext, receiverId, receiverId));

						blockedchatsBeanList.add(bcBean);
						blockedUsersHashSet.remove(receiverId);
						continue;
					}
					// Other receivers are resolved from the stored contacts json
					String contactJson = cursor.getString(cursor.getColumnIndex("CONTACTS"));
					if (contactJson != null) {
						try {
							JSONArray contactsJsonArray = new JSONArray(contactJson);
							for (int index = 0; index < contactsJsonArray.length(); index++) {
								JSONObject contact = contactsJsonArray.getJSONObject(index);
								if (contact.has("contact_id")) {
									String value = contact.getString("contact_id");
									// The literal text null counts as having no contact id.
									if (value != null && !value.equalsIgnoreCase("null")) {
										String receiverId = cursor.getString(cursor.getColumnIndex("RECEIVER_ID"));
										BlockedChatsBean bcBean = new BlockedChatsBean();
										bcBean.setReceiver_id(receiverId);
										bcBean.setDisplay_name(value);
										bcBean.setReceiver_type("iv");
										bcBean.setFormatted_number(ResourceCache.getCachedString(appContext, value, value));

										blockedchatsBeanList.add(bcBean);
										blockedUsersHashSet.remove(receiverId);
										break;
									}
								}
							}
						} catch (JSONException e) {
							WelravoApp.getAppHelper().error("updateBlockedListForNonExistingContacts() :JSONException " + e);
						}
					}
				}
			}
		} catch (Exception e) {
			WelravoApp.getAppHelper().error("updateBlockedListForNonExistingContacts() : exception caught " + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		if (blockedUsersHashSet.size() == 0)
			return;
	}

	/**
	 * Vibrates for 500 ms in vibrate mode, plays the app's bundled tone resource in normal mode,
	 * and does nothing when silent.
	 */
	public static void playAlertSound() {
		switch (((AudioManager) WelravoApp.getAppContext().getSystemService(Context.AUDIO_SERVICE)).getRingerMode()) {
			case AudioManager.RINGER_MODE_VIBRATE:
				((Vibrator) WelravoApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500L);
				break;
			case AudioManager.RINGER_MODE_NORMAL: {
				Uri uri = Uri.parse("android.resource://" + WelravoApp.getAppContext().getPackageName() + "/2131165185");
				RingtoneManager.getRingtone(WelravoApp.getAppContext(), uri).play();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Maps JSON to a MessageBean with Jackson, ignoring unknown properties. Any failure, including
	 * Errors, gives null.
	 */
	public static MessageBean parseMessageJson(String json) {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		MessageBean messageBean;
		try {
			messageBean = mapper.readValue(json, MessageBean.class);
		} catch (Exception e) {
			e.printStackTrace();
			messageBean = null;
		} catch (Throwable e) {
			e.printStackTrace();
			messageBean = null;
		}
		return messageBean;
	}

	/**
	 * Returns maxImageSize unless a real height is given (not -1), the image is no taller than it
	 * is wide, and the width is positive; only then does computeImageHeight scale it. A portrait
	 * image therefore always gets the full size.
	 */
	public int getScaledHeight(int height, int width, int maxImageSize) {
		int imageHeight = maxImageSize;
		if (height != -1) {
			if (Engine.debugLog) Engine.getInstance().getLogger().debug("Image Sender Height is not -1");
			if (height > width) {
				if (Engine.debugLog) Engine.getInstance().getLogger().debug("Image Sender Height > Width");
			} else {
				if (Engine.debugLog) Engine.getInstance().getLogger().debug("Image Sender Height <= Width");
				if (width > 0) {
					if (Engine.debugLog) Engine.getInstance().getLogger().debug("Image Sender Width > 0 ");
					imageHeight = computeImageHeight(height, width, maxImageSize);
				} else if (Engine.debugLog) {
					Engine.getInstance().getLogger().debug("Image Sender Width = 0 ");
				}
			}
		} else if (Engine.debugLog) {
			Engine.getInstance().getLogger().debug("Image Sender Height and Width is -1 ");
		}
		return imageHeight;
	}

	/**
	 * Sets TRANS_USER_RATING on the row with this server id and returns the updated row count.
	 */
	public int updateTransRate(long messageId, int rating) {
		ContentValues values = new ContentValues();
		values.put("TRANS_USER_RATING", rating);
		String[] args = { String.valueOf(messageId) };
		return Engine.getInstance().getDatabase().update(TableName.MessageTable, values, messageIdWhere, args);

	}

	public int updateTranscription(long messageId, String transcription) {
		ContentValues values = new ContentValues();
		values.put("MSG_TRANSCRIPTION", transcription);
		String[] args = { String.valueOf(messageId) };
		return Engine.getInstance().getDatabase().update(TableName.MessageTable, values, messageIdWhere, args);
	}

	/**
	 * Updates only the transcription fields supplied, leaving out empty strings and -1 numbers. A
	 * call can therefore change the status alone without clearing the other fields.
	 */
	public int updateTranscript(long messageId, String status, String transGuid, String transcription, int confidenceScore, int rating) {
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(status)) {
			values.put("TRANS_STATUS", status);
		}
		if (!TextUtils.isEmpty(transGuid)) {
			values.put("TRANS_GUID", transGuid);
		}
		if (!TextUtils.isEmpty(transcription)) {
			values.put("MSG_TRANSCRIPTION", transcription);
		}
		if (confidenceScore != -1) {
			values.put("TRANS_CONFIDENCE_SCORE", confidenceScore);
		}
		if (rating != -1) {
			values.put("TRANS_USER_RATING", rating);
		}
		String[] args = { String.valueOf(messageId) };
		return Engine.getInstance().getDatabase().update(TableName.MessageTable, values, messageIdWhere, args);
	}

	/**
	 * Applies values to the row with this server id. Empty values or an id below 1 return 0
	 * without touching the table, and a failing update is logged and also returns 0.
	 */
	public int updateById(ContentValues values, long messageId) {
		int rowCount = 0;
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug("MessageUtil : updateMessageActivitiesById() : ENTRY ");
		}
		if ((values.size()) < 1 || messageId < 1) {
			return rowCount;
		}
		try {
			messageIdArgs[0] = String.valueOf(messageId);
			rowCount = Engine.getInstance().getDatabase().update(TableName.MessageTable, values, messageIdWhere, messageIdArgs);
		} catch (Exception e) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().warn("MessageUtil : updateMessageActivitiesById() : Exception is : " + e);
			}
		}
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug("MessageUtil : updateMessageActivitiesById() : EXIT ");
		}
		return rowCount;

	}

	/**
	 * Applies values to the rows with this guid. Empty values return 0, and errors are logged and
	 * also give 0.
	 */
	public int updateByGuid(ContentValues values, String msgGuid) {
		int rowCount = 0;

		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug("MessageUtil : updateMessageActivitiesByGuid() thread name "
					+ Thread.currentThread().getName());
		}
		if ((values.size()) < 1) {
			return rowCount;
		}
		try {
			guidArgs[0] = msgGuid;

			rowCount = Engine.getInstance().getDatabase().update(TableName.MessageTable, values, guidWhere, guidArgs);

			if (Engine.debugLog) {
				WelravoApp.getAppHelper().debug("MessageUtil : updateMessageActivitiesByGuid() sucess : guid is : "
						+ msgGuid + " rowcount :: " + rowCount + " read count " + values.getAsString("MSG_READ_CNT"));
			}
		} catch (Exception e) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().warn("MessageUtil : updateMessageActivitiesByGuid() : Exception is : " + e);
			}
		}
		return rowCount;
	}

	/**
	 * type is used as the column name, so any column of the row with this server id can be set to
	 * count.
	 */
	public int updateMessageColumn(Long messageId, int count, String type) {
		int rowCount = 0;
		String[] args = { String.valueOf(messageId) };
		ContentValues values = new ContentValues();
		values.put(type, count);

		try {
			rowCount = Engine.getInstance().getDatabase().update(TableName.MessageTable, values, "MESSAGE_ID = ? ", args);
		} catch (Exception e) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().warn("updateTextMessageReadCountById() : exception caught " + e);
			}
		}

		return rowCount;
	}

	/**
	 * Marks the message with this guid as state 3 with MQTT_RETRY_COUNT 2. With useDirectSql, the
	 * SQL also adds one to RETRY_COUNT, which eventually drops the row out of getPendingMessages
	 * after five tries. The ContentValues branch leaves RETRY_COUNT unchanged.
	 */
	public int updateMessageState(String msgGuid, int retryCount, boolean useDirectSql) {
		statusValues.clear();
		statusValues.put("MSG_STATE", 3);
		statusValues.put("MQTT_RETRY_COUNT", 2);
		guidArgs[0] = msgGuid;
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug("updateMessageStateToFailed() : update msg guid  " + msgGuid);
		}

		try {
			if (useDirectSql) {
				// RETRY_COUNT is raised in SQL so that the increment starts from the stored value.
				Engine.getInstance().getDatabase().db.execSQL("UPDATE " + TableName.MessageTable
						+ " SET RETRY_COUNT=RETRY_COUNT+1 ,MSG_STATE=3, MQTT_RETRY_COUNT= 2  WHERE MSG_GUID=?",
						new Object[] { msgGuid });
			} else {
				Engine.getInstance().getDatabase().update(TableName.MessageTable, statusValues, guidWhere, guidArgs);
			}
		} catch (Exception e) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().warn("updateMessageStateToFailed() : exception caught " + e);
			}
		}
		return 0;
	}

	/**
	 * For rows whose RECEIVER_ID equals the decimal text of messageId, sets the receiver to
	 * destPhNumber with type tel. A messageId of 0 or below returns 0 without any change.
	 */
	public int updateConversations(String destPhNumber, long messageId) {
		int rowCount = 0;
		if (messageId <= 0) {
			return rowCount;
		}
		receiverIdArgs[0] = String.valueOf(messageId);
		ContentValues values = new ContentValues();
		values.put("RECEIVER_ID", destPhNumber);
		values.put("RECEIVER_TYPE", "tel");
		rowCount = Engine.getInstance().getDatabase().db.update("MessageTable", values, receiverIdWhere, receiverIdArgs);
		return rowCount;
	}

	/**
	 * Inserts all messages in one call through the database wrapper, using toContentValuesArray.
	 * Null or empty input and insert errors return 0.
	 */
	public int bulkInsert(ArrayList<MessageBean> messageList) {

		int retValue = 0;

		if (null == messageList || messageList.size() == 0) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().warn("bulkInsert() : messageList is null.");
			}
			return retValue;
		}

		ContentValues[] valuesArray = toContentValuesArray(messageList);

		try {
			retValue = Engine.getInstance().getDatabase().bulkInsert(TableName.MessageTable, valuesArray);
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().debug("bulkInsert() : inserted row count is :" + retValue);
			}
		} catch (Exception e) {
			WelravoApp.getAppHelper().error("bulkInsert() : exception caught" + e);
		}

		return retValue;
	}

	/**
	 * Stores messages from the server, skipping any without a guid. A received message unhides its
	 * tile. A sent ring gets state 7 and a one-ring text; other sent messages get state 0. Sent
	 * messages are then matched by guid: a row with MESSAGE_ID 0 or less is updated and keeps its
	 * read count; a row with a server id means the message is skipped; no row means insert.
	 * Returns the count from the last update only.
	 */
	public int insertMessages(ArrayList<MessageBean> mIncomingChatList, Context context) {

		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug("updateMessageById() : ENTER");
		}
		int rowCount = 0;

		try {
			ArrayList<String> originalImageList = new ArrayList<String>();
			for (MessageBean messageBean : mIncomingChatList) {
				if (messageBean == null || messageBean.getMessageGuid() == null) {
					continue;
				}
				// An unsent outgoing row with the same guid is updated, everything else is inserted
				boolean updateExisting = false;

				if (messageBean.messageFlow.equals("r")) {
					ChatTilesDataMgr.getInstance().removeFromHiddenUserIds(messageBean.receiverId);
				} else if (messageBean.getMessageFlow().equals("s")) {

					if (!TextUtils.isEmpty(messageBean.messageSubType) && messageBean.messageSubType.equalsIgnoreCase("ring")) {
						messageBean.setMessageState(7);
						Resources res = WelravoApp.getAppContext().getResources();
						// Plural resource for a count of 1, used as the content of a sent ring.
						String rings = res.getQuantityString(R.plurals.ring_call_placed, 1, 1);
						messageBean.setMessageContent(rings);
					} else {
						messageBean.setMessageState(0);
					}

					boolean alreadySent = false;
					Cursor query = null;
					try {
						guidArgs[0] = messageBean.getMessageGuid();
						query = Engine.getInstance().getDatabase().query(TableName.MessageTable, idReadCountColumns,
								guidWhere, guidArgs, null, null, null);
						// When no row matches, updateExisting stays false and the message is
						// inserted as new.
						if (query != null && query.moveToNext()) {
							updateExisting = true;
							// A server id of 0 or less means the local row was never acknowledged.
							if (query.getLong(0) <= 0) {
								messageBean.messageReadCount = query.getInt(1);
							} else {
								alreadySent = true;
							}
						}
					} catch (Exception e) {
					} finally {
						if (query != null)
							query.close();
					}
					if (alreadySent) {
						continue;
					}
				}
				// Sent group messages store read and voice read counts one higher than given.
				if ("g".equals(messageBean.receiverType) && messageBean.getMessageFlow().equals("s")) {
					messageBean.setMessageReadCount(messageBean.getMessageReadCount() + 1);
					messageBean.setVoiceReadCount(messageBean.getVoiceReadCount() + 1);
				}
				if (updateExisting) {
					fillMessageValues(messageBean, context);
					if (Engine.debugLog) {
						WelravoApp.getAppHelper().debug("updateMessageById() : Message Id  :" + messageBean.getMessageId());
					}
					// fillMessageValues may have used the shared guidArgs for its own lookup, so
					// the guid is set again right before the update.
					guidArgs[0] = messageBean.getMessageGuid();
					rowCount = Engine.getInstance().getDatabase().update(TableName.MessageTable, messageValues, guidWhere, guidArgs);
				} else {
					if (Engine.debugLog) {
						WelravoApp.getAppHelper().debug("updateMessageById() : new Message Id  :" + messageBean.getMessageId());
					}
					// Group create events are handled only on first insert, not when an existing
					// row is updated.
					if ("g".equals(messageBean.receiverType) && messageBean.getMessageFlow().equals("r")) {
						/* handle the group create event for received group create message */
						handleGroupCreateEvent(messageBean);
					}
					String pathString = fillMessageValues(messageBean, context);
					Engine.getInstance().getDatabase().db.insert(TableName.MessageTable.toString(), null, messageValues);
					// A returned content that mentions img is queued for image download. The flag
					// passed says whether Wi-Fi is connected.
					if (pathString != null && pathString.contains("img")) {
						originalImageList.add(pathString);
					}
				}
			}
			if (originalImageList.size() > 0) {
				if (AppUtils.isWifiNetworkConnected(context)) {
					if (Engine.debugLog) {
						WelravoApp.getAppHelper().debug("updateMessageById() : downloading original image in response bean. WiFi is available.");
					}
					AppUtils.startImageDownload(originalImageList, context, true);
				} else {
					if (Engine.debugLog) {
						WelravoApp.getAppHelper().debug("updateMessageById() : not downloading original image in response bean. WiFi is not available.");
					}
					AppUtils.startImageDownload(originalImageList, context, false);
				}
			}
		} catch (Exception e) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().warn("MessageUtil : updateMessageById() : Exception is : " + e);
			}
		}
		return rowCount;

	}

	/**
	 * Reads only the id, flow, content type, media format, local path, content and annotation of
	 * one row; other bean fields keep their defaults. Returns null when no row matches or the
	 * query fails.
	 */
	public MessageBean getMessageById(long messageId) {
		Cursor cursor = null;
		MessageBean messageBean = null;
		String[] columns = { "MESSAGE_ID", "MSG_FLOW", "MSG_CONTENT_TYPE", "MEDIA_FORMAT", "MSG_LOCAL_PATH",
				"MSG_CONTENT", "ANNOTATION" };
		String[] whereArgs = new String[] { Long.toString(messageId) };
		try {
			cursor = Engine.getInstance().getDatabase().query(TableName.MessageTable, columns, "MESSAGE_ID= ?",
					whereArgs, null, null, null);
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				messageBean = new MessageBean();
				messageBean.messageId = cursor.getLong(cursor.getColumnIndex("MESSAGE_ID"));
				messageBean.messageFlow = cursor.getString(cursor.getColumnIndex("MSG_FLOW"));
				messageBean.mediaFormat = cursor.getString(cursor.getColumnIndex("MEDIA_FORMAT"));
				messageBean.messageContentType = cursor.getString(cursor.getColumnIndex("MSG_CONTENT_TYPE"));
				messageBean.messageLocalPath = cursor.getString(cursor.getColumnIndex("MSG_LOCAL_PATH"));
				messageBean.messageContent = cursor.getString(cursor.getColumnIndex("MSG_CONTENT"));
				messageBean.annotation = cursor.getString(cursor.getColumnIndex("ANNOTATION"));
			}
		} catch (Exception e) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().warn("getMessageDataById() : exception caught " + e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messageBean;
	}

	/**
	 * Builds an outgoing text message carrying a location. The header comes from
	 * buildHeaderJson(msgType). The content is JSON: msgContent holds a localized share or
	 * response label, and mapContent holds buildLocationJson's output. Returns null when the
	 * header or map JSON cannot be built, or on any exception. Messages to the logged-in user are
	 * typed notes.
	 */
	public MessageBean createLocationMessage(Location loc, String receiverId, String receiverType, String msgType, LocationBean locationBean) {
		MessageBean messageBean = null;
		try {
			double latitude = loc.getLatitude();
			double longitude = loc.getLongitude();

			String latStr = Double.toString(latitude);
			String longStr = Double.toString(longitude);

			String header = buildHeaderJson(msgType, 0, 0);

			// Without a supplied bean, the name and street come from a lookup by coordinates. A
			// null lookup result leaves both empty.
			if (locationBean == null) {
				locationBean = Engine.getInstance().getFrontEnd().getLocationFromCoords(latitude, longitude);
			}

			String locationName = "";
			String locationStreet = "";

			if (locationBean != null) {
				locationName = locationBean.getLocationName();
				locationStreet = locationBean.getLocationStreet();
			}

			if (header != null) {

				Date currentDate = new Date();
				MessageBean locationMessage = new MessageBean();
				locationMessage.setMessageFlow("s");
				locationMessage.setMessageContentType("t");
				locationMessage.setMessageHeader(header);
				locationMessage.setMessageType("iv");
				String locShare;
				if (receiverId.equals(Engine.getInstance().getFrontEnd().getIvUserIdStr())) {
					locationMessage.setMessageType("notes");
				}

				// loc_share uses the shared label; every other type, such as loc_res, uses the
				// response label.
				if (msgType.equals("loc_share")) {
					locShare = WelravoApp.getAppContext().getString(R.string.loc_shared);
				} else {
					locShare = WelravoApp.getAppContext().getString(R.string.loc_response);
				}

				JSONObject json = new JSONObject();
				json.put("msgContent", locShare);

				String messagecontent = buildLocationJson(loc, locationStreet, locationName);

				if (messagecontent != null) {
					json.put("mapContent", messagecontent);

					locationMessage.setMessageContent(json.toString());
					locationMessage.setMessageSubType(msgType);
					locationMessage.setLatitude(latStr);
					locationMessage.setLongitude(longStr);
					locationMessage.setLocationName(locationName);
					locationMessage.setLocaleStr(Engine.getInstance().getFrontEnd().getLocaleString());
					locationMessage.setMessageState(1);
					locationMessage.setMessageDate(currentDate.getTime());
					locationMessage.setReceiverId(receiverId);
					locationMessage.setReceiverType(receiverType);
					messageBean = locationMessage;
				}
			}
		} catch (Exception e) {
			if (Engine.debugLog) {
				Engine.getInstance().getLogger().warn("Exception while creating bean for location " + e.toString());
			}
		}
		return messageBean;
	}

	/**
	 * Returns the newest received message (highest _id) of this receiver in conversation type
	 * rcptType, or null. receiverType is only checked for emptiness. An empty receiver id or type
	 * returns null before any query runs.
	 */
	public MessageBean getLatestMessage(String receiverId, String receiverType, String rcptType) {

		ArrayList<MessageBean> messageBeanList = null;
		MessageBean messageBean = null;
		if (TextUtils.isEmpty(receiverId) || TextUtils.isEmpty(receiverType)) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().debug("getLastMsgByReceiverId() : receiverId is null.");
			}
			return messageBean;

		}

		// Shared arguments, in placeholder order: receiver id, flow r and conversation type.
		receiverTypeArgs[0] = receiverId;
		receiverTypeArgs[1] = "r";
		receiverTypeArgs[2] = rcptType;

		Cursor cursor = null;
		try {
			cursor = Engine.getInstance().getDatabase().rawQuery(
					"Select * from MessageTable where RECEIVER_ID = ? AND MSG_FLOW = ? AND CONVERSATION_TYPE = ? ORDER BY _id DESC limit 1",
					receiverTypeArgs);
		} catch (Exception e) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().warn("getWelravoCareChatByRecieverType() : caught exception" + e);
			}
		}
		if (cursor != null)
			messageBeanList = cursorToMessages(cursor);

		if (messageBeanList != null && messageBeanList.size() > 0) {
			messageBean = messageBeanList.get(0);
			if (messageBean != null) {
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().info("getLastMsgByReceiverId() : Last Message : " + messageBean.getMessageContent() + "of receiver id : " + receiverId);
				}
			}
		}

		return messageBean;
	}

	/**
	 * Builds notification texts for messageCount messages of one type from senderCount senders;
	 * normalizeContentType chooses the type. The sender name comes from the receiver's profile or
	 * the message's sender fields. Only text messages get a summary line, and an unknown type
	 * leaves every text null. Example: 3 text messages from 2 senders put 3 and 2 in the ticker,
	 * and 3 in the summary and title.
	 */
	public NotificationDisplayBean buildMultiUserNotification(int messageCount, int senderCount, MessageBean messageBean) {
		String displayName = null;
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug("Notification : getContentForMultiUserSingleType");
		}
		NotificationDisplayBean displayBean = new NotificationDisplayBean();
		String type = normalizeContentType(messageBean.getMessageType(), messageBean.getMessageContentType());
		ProfileBean profileBean = Engine.getInstance().getNetworkState().getProfileByType(messageBean.getReceiverType(), messageBean.getReceiverId());
		String senderName = AppUtils.resolveContactName(profileBean != null ? profileBean.getDispName() : null,
				messageBean.getMessageSenderId(), messageBean.getFromPhoneNumberNew(), messageBean.senderIdList);
		Resources res = WelravoApp.getAppContext().getResources();
		String tickerContent;
		String displayContent;
		String summaryText;
		if ("t".equals(type)) {
			tickerContent = res.getString(R.string.notification_multi_user_single_type_txt_msg_ticker,
					String.valueOf(messageCount), String.valueOf(senderCount));
			displayContent = res.getString(R.string.notification_multi_user_single_type_txt_msg_content, senderName);
			summaryText = res.getString(R.string.notification_multi_user_single_type_txt_msg_summary,
					String.valueOf(messageCount));
			displayName = res.getString(R.string.notification_multi_user_single_type_txt_msg_display_name,
					String.valueOf(messageCount));
		} else if ("a".equals(type)) {
			tickerContent = res.getString(R.string.notification_multi_user_single_type_audio_msg_ticker,
					String.valueOf(messageCount), String.valueOf(senderCount));
			displayContent = res.getString(R.string.notification_multi_user_single_type_audio_msg_content, senderName);
			displayName = res.getString(R.string.notification_multi_user_single_type_audio_msg_display_name,
					String.valueOf(messageCount));
			summaryText = null;
		} else if ("vsms".equals(type)) {
			tickerContent = res.getString(R.string.notification_multi_user_single_type_vsms_msg_ticker,
					String.valueOf(messageCount), String.valueOf(senderCount));
			displayContent = res.getString(R.string.notification_multi_user_single_type_vsms_msg_content, senderName);
			displayName = res.getString(R.string.notification_multi_user_single_type_vsms_msg_display_name,
					String.valueOf(messageCount));
			summaryText = null;
		} else if ("mc".equals(type)) {
			tickerContent = res.getString(R.string.notification_multi_user_single_type_mc_msg_ticker,
					String.valueOf(messageCount), String.valueOf(senderCount));
			displayContent = res.getString(R.string.notification_multi_user_single_type_mc_msg_content, senderName);
			displayName = res.getString(R.string.notification_multi_user_single_type_mc_msg_display_name,
					String.valueOf(messageCount));
			summaryText = null;
		} else if ("i".equals(type)) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().debug("Notification : image ");
			}
			tickerContent = res.getString(R.string.notification_multi_user_single_type_image_msg_ticker,
					String.valueOf(messageCount), String.valueOf(senderCount));
			displayContent = res.getString(R.string.notification_multi_user_single_type_image_msg_content, senderName);
			displayName = res.getString(R.string.notification_multi_user_single_type_image_msg_display_name,
					String.valueOf(messageCount));
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().debug("Notification : image details tickerContent " + tickerContent
						+ ", displayContent " + displayContent + ", displayName " + displayName);
			}
			summaryText = null;
		} else {
			summaryText = null;
			displayContent = null;
			tickerContent = null;
		}
		displayBean.setContentText(displayContent);
		displayBean.setTickerContent(tickerContent);
		displayBean.setSummaryText(summaryText);
		displayBean.setDisplayName(displayName);
		return displayBean;
	}

	/**
	 * Builds texts for one message from one sender. Text messages show their own content, and mc
	 * ring calls use their own strings. An unknown type leaves both ticker and content null.
	 */
	@SuppressLint("StringFormatInvaliwd")
	public NotificationDisplayBean buildNotification(MessageBean messageBean, String senderName) {
		String displayContent = null;
		NotificationDisplayBean displayBean = new NotificationDisplayBean();
		String type = normalizeContentType(messageBean.getMessageType(), messageBean.getMessageContentType());
		Resources res = WelravoApp.getAppContext().getResources();
		String tickerContent;
		if ("t".equals(type)) {
			tickerContent = res.getString(R.string.notification_single_user_single_type_single_txt_msg_ticker,
					senderName, messageBean.getMessageContent());
			displayContent = messageBean.getMessageContent();
		} else if ("a".equals(type)) {
			tickerContent = res.getString(R.string.notification_single_user_single_type_single_audio_msg_ticker, senderName);
			displayContent = res.getString(R.string.notification_single_user_single_type_single_audio_msg_content);
		} else if ("vsms".equals(type)) {
			tickerContent = res.getString(R.string.notification_single_user_single_type_single_vsms_msg_ticker, senderName);
			displayContent = res.getString(R.string.notification_single_user_single_type_single_vsms_msg_content, senderName);
		} else if ("mc".equals(type)) {
			if ("ring".equals(messageBean.messageSubType)) {
				tickerContent = res.getString(R.string.notification_single_user_single_type_single_ring_mc_msg_ticker, senderName);
				displayContent = res.getString(R.string.notification_single_user_single_type_single_ring_mc_msg_content, senderName);
			} else {
				tickerContent = res.getString(R.string.notification_single_user_single_type_single_mc_msg_ticker, senderName);
				displayContent = res.getString(R.string.notification_single_user_single_type_single_mc_msg_content, senderName);
			}
		} else if ("i".equals(type)) {
			tickerContent = res.getString(R.string.notification_single_user_single_type_single_image_msg_ticker, senderName);
			displayContent = res.getString(R.string.notification_single_user_single_type_single_image_msg_content);
		} else {
			tickerContent = null;
		}
		displayBean.setContentText(displayContent);
		displayBean.setTickerContent(tickerContent);
		return displayBean;
	}

	/**
	 * Builds texts for several messages of one type from one sender. Only text gets a summary. The
	 * vsms and mc tickers take the count before the sender name; the others take the name first.
	 */
	public NotificationDisplayBean buildTypeNotification(String type, String senderName, int messageCount) {
		String summaryText = null;
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug("Notification : getContentForSingleUserSingleTypeMultipleMessageContent");
		}
		NotificationDisplayBean displayBean = new NotificationDisplayBean();
		Resources res = WelravoApp.getAppContext().getResources();
		String tickerContent;
		String displayContent;
		if ("t".equals(type)) {
			tickerContent = res.getString(R.string.notification_single_user_single_type_txt_msg_ticker,
					senderName, String.valueOf(messageCount));
			displayContent = res.getString(R.string.notification_single_user_single_type_txt_msg_content,
					String.valueOf(messageCount));
			summaryText = res.getString(R.string.notification_single_user_single_type_txt_msg_summary,
					String.valueOf(messageCount));
		} else if ("a".equals(type)) {
			tickerContent = res.getString(R.string.notification_single_user_single_type_audio_msg_ticker,
					senderName, String.valueOf(messageCount));
			displayContent = res.getString(R.string.notification_single_user_single_type_audio_msg_content,
					String.valueOf(messageCount));
		} else if ("vsms".equals(type)) {
			tickerContent = res.getString(R.string.notification_single_user_single_type_vsms_msg_ticker,
					String.valueOf(messageCount), senderName);
			displayContent = res.getString(R.string.notification_single_user_single_type_vsms_msg_content,
					String.valueOf(messageCount));
		} else if ("mc".equals(type)) {
			tickerContent = res.getString(R.string.notification_single_user_single_type_mc_msg_ticker,
					String.valueOf(messageCount), senderName);
			displayContent = res.getString(R.string.notification_single_user_single_type_mc_msg_content,
					String.valueOf(messageCount));
		} else if ("i".equals(type)) {
			tickerContent = res.getString(R.string.notification_single_user_single_type_image_msg_ticker,
					senderName, String.valueOf(messageCount));
			displayContent = res.getString(R.string.notification_single_user_single_type_image_msg_content,
					String.valueOf(messageCount));
		} else {
			displayContent = null;
			tickerContent = null;
		}
		displayBean.setContentText(displayContent);
		displayBean.setTickerContent(tickerContent);
		displayBean.setSummaryText(summaryText);
		return displayBean;
	}

	/**
	 * Picks the receiver from the contact list. For notes and fb, every contact overwrites the
	 * previous one, so the last wins. For other types, only contacts that are non-empty and not
	 * the logged-in user are taken, again with the last one winning. A null list gives null; a
	 * list with no qualifying contact gives a bean with no receiver set.
	 */
	public ReceiverBean buildReceiverBean(ArrayList<ContactIdList> contactList, String messageType) {
		ReceiverBean receiverBean = null;
		if (contactList != null) {
			receiverBean = new ReceiverBean();
			for (ContactIdList contactItem : contactList) {
				if (!messageType.equalsIgnoreCase("notes") && !messageType.equalsIgnoreCase("fb")) {
					String contact = contactItem.getContact();
					if (!TextUtils.isEmpty(contact)
							&& !contact.equalsIgnoreCase(Engine.getInstance().getFrontEnd().getIvUserIdStr())) {
						receiverBean.setReceiverId(contactItem.getContact());
						receiverBean.setReceiverType(contactItem.getType());
						receiverBean.setReceiverNumber(contactItem.getContact_id());
					}
					continue;
				}
				receiverBean.setReceiverId(contactItem.getContact());
				receiverBean.setReceiverType(contactItem.getType());
				receiverBean.setReceiverNumber(contactItem.getContact_id());
			}
		}
		return receiverBean;
	}

	/**
	 * Returns {"loc0": {latitude, longitude, time, …}} with time set to now; locationStreet and
	 * locationName are added only when non-empty. Returns null if building the JSON fails.
	 */
	public String buildLocationJson(Location location, String locationStreet, String locationName) {
		JSONObject json = new JSONObject();
		JSONObject temp = new JSONObject();
		String jsonStr = null;
		try {
			temp.put("latitude", location.getLatitude());
			temp.put("longitude", location.getLongitude());
			temp.put("time", System.currentTimeMillis());

			if (!TextUtils.isEmpty(locationStreet)) {
				temp.put("locationStreet", locationStreet);
			}
			if (!TextUtils.isEmpty(locationName)) {
				temp.put("locationName", locationName);
			}
			json.put("loc0", temp);
		} catch (JSONException ex) {
			return jsonStr;
		}
		jsonStr = json.toString();
		return jsonStr;
	}

	/**
	 * Returns the stored local path when it is non-empty. Otherwise it searches the media
	 * directories and returns the found path if it exists, else the stored value, which is null or
	 * empty. A null bean gives null.
	 */
	public String resolveLocalPath(MessageBean messageBean) {
		String localPath = null;
		if (messageBean != null) {
			localPath = messageBean.getMessageLocalPath();
			if (localPath == null || TextUtils.isEmpty(localPath)) {
				String foundPath = findAudioFilePath(messageBean.messageId, messageBean.messageFlow, messageBean.mediaFormat);
				if (foundPath != null) {
					if (new File(foundPath).exists()) {
						return foundPath;
					}
					return localPath;
				}
			}
		}
		return localPath;
	}

	/**
	 * Builds header JSON for location messages: the location key, plus time_req and time_delay for
	 * a loc_req, the device id from the Wi-Fi manager when available, and the device model. Any
	 * exception gives null, which createLocationMessage treats as failure.
	 */
	public String buildHeaderJson(String locType, int timeReq, int timeDelay) {
		JSONObject json = new JSONObject();
		try {
			json.put("msg_header_loc_key", locType);
			if (locType.equals("loc_req")) {
				json.put("time_req", timeReq);
				json.put("time_delay", timeDelay);
			}
			String deviceId = AppUtils.getDeviceMacAddress((WifiManager) WelravoApp.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE));
			if (deviceId != null) {
				json.put("deviceId", deviceId);
			}
			json.put("deviceModel", Build.MODEL);
		} catch (Exception e) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().warn("Exception while creating json for header " + e.toString());
			}
			return null;
		}
		return json.toString();
	}

	/**
	 * Builds the chat list: the newest row per receiver, leaving out excluded users, with adjacent
	 * duplicate receivers removed. Returns null when the query fails.
	 */
	public ArrayList<MessageBean> getActiveChatMessages(String hiddenUserIdString) {
		Cursor cursor = null;

		lastQuery = null;
		receiverArgs[0] = hiddenUserIdString;
		// The excluded users are spliced into the %s slot as SQL text.
		lastQuery = String.format(chatContactsQuery, Engine.getInstance().getFrontEnd().getExcludedUsersSqlList());
		try {
			cursor = Engine.getInstance().getDatabase().rawQuery(lastQuery, null);
		} catch (Exception e) {
			WelravoApp.getAppHelper().error("getAllChatContacts() : exception caught " + e);
		}

		ArrayList<MessageBean> messageBeanList = cursorToMessages(cursor);

		// Method to delete duplicate entries
		removeDuplicateReceivers(messageBeanList);

		return messageBeanList;
	}

	/**
	 * Runs any raw query whose rows follow the mapped message-column layout. Returns null when the
	 * query fails.
	 */
	public ArrayList<MessageBean> queryMessages(String query, String[] args) {
		Cursor cursor = null;
		try {
			cursor = Engine.getInstance().getDatabase().rawQuery(query, args);
		} catch (Exception e) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().warn("queryMessages() : exception caught " + e);
			}
		}
		if (Engine.debugLog) {
			Engine.getInstance().getLogger().debug("getMessageDataByContact read db");
		}
		return cursorToMessages(cursor);
	}

	/**
	 * Builds one preview line per message. With groupChatPreview, a resolvable sender name is
	 * normalized as a phone number and placed after the content for vsms and mc, after the group
	 * prefix for group messages, and before the content otherwise. Without a name, the line is the
	 * content alone.
	 */
	public ArrayList<SpannableString> buildNotificationList(ArrayList<MessageBean> messageList, boolean groupChatPreview) {

		ArrayList<SpannableString> spannableList = new ArrayList<SpannableString>();

		for (MessageBean messageBean : messageList) {

			String messageContent = getNotificationContent(messageBean);

			String cellName = null;
			if (groupChatPreview) {
				ProfileBean profileData = Engine.getInstance().getNetworkState()
						.getProfileByType(messageBean.getReceiverType(), messageBean.getReceiverId());
				String profileName = (profileData != null) ? profileData.getDispName() : null;
				cellName = AppUtils.resolveContactName(profileName, messageBean.getMessageSenderId(),
						messageBean.getFromPhoneNumberNew(), messageBean.getSenderIdList());
			}

			if (!TextUtils.isEmpty(cellName)) {
				String cellNumber = AppUtils.normalizePhoneNumber(cellName);
				cellNumber.length();

				if (messageContent == null) {
					messageContent = "";
				}
				String messageType = normalizeContentType(messageBean.getMessageType(), messageBean.getMessageContentType());
				if ("vsms".equals(messageType) || "mc".equals(messageType)) {
					spannableList.add(new SpannableString(messageContent + " " + cellNumber));
				} else if ("g".equals(messageBean.receiverType)) {
					spannableList.add(new SpannableString(getGroupPrefix(messageBean) + cellNumber + " " + messageContent));
				} else {
					spannableList.add(new SpannableString(cellNumber + " " + messageContent));
				}
				continue;
			}
			spannableList.add(new SpannableString(messageContent));
		}

		return spannableList;
	}

	/**
	 * Maps the first column, the IV user id, to a profile holding the display name and picture
	 * path from columns 1 and 2; a repeated id keeps the last row. The query must take exactly one
	 * placeholder. Returns null when the cursor is null or the query fails.
	 */
	public HashMap<String, ProfileBean> queryGroupMembers(String query, String selectionArg) {
		Cursor cursor = null;
		String[] args = new String[1];
		HashMap<String, ProfileBean> profiles = null;
		try {
			args[0] = selectionArg;
			cursor = Engine.getInstance().getDatabase().rawQuery(query, args);
			if (cursor != null) {
				profiles = new HashMap<String, ProfileBean>();
				while (cursor.moveToNext()) {
					ProfileBean profileBean = new ProfileBean();
					String ivUserId = cursor.getString(0);
					profileBean.setDispName(cursor.getString(1));
					profileBean.setPicLoaclPath(cursor.getString(2));
					if (Engine.debugLog) {
						WelravoApp.getAppHelper().info("queryGroupMembers() : ivUserId " + ivUserId
								+ " name display " + cursor.getString(1));
					}
					profiles.put(ivUserId, profileBean);
				}
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().info("queryGroupMembers() : hashProfBean size " + profiles.size());
				}
			}
		} catch (Exception e) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().warn("queryGroupMembers() : exception caught " + e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return profiles;
	}

	/**
	 * Sets the state only while the message has no server id yet (MESSAGE_ID 0), so acknowledged
	 * rows keep their state.
	 */
	public void updateMessageState(int status, String msgGuid) {
		statusValues.clear();
		statusValues.put("MSG_STATE", status);
		guidArgs[0] = msgGuid;
		try {
			Engine.getInstance().getDatabase().update(TableName.MessageTable, statusValues,
					"MSG_GUID =?  AND MESSAGE_ID=0", guidArgs);
		} catch (Exception e) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().warn("updateMessageStatus() : exception caught " + e);
			}
		}

	}

	/**
	 * Answers a location request received from a contact, once per message id.
	 */
	public void handleLocationRequest(Context context, String msgFlow, String msgHeader, long msgTime, int msgReadCnt, long ivUserId, String receiverType, long msgId) {
		if (isLocationRequest(msgFlow, msgHeader)) {

			if (Engine.debugLog) {
				WelravoApp.getAppHelper().debug("Location Request received from ivUserId : " + ivUserId + ". MsgId : " + msgId);
			}

			if (AppUtils.callIds.contains(msgId)) {
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().debug("Location Request Message Id already used");
				}
			} else {
				// Only the last five request ids are remembered; the oldest is dropped before a
				// sixth is added.
				if (AppUtils.callIds.size() == 5)
					AppUtils.callIds.remove(0);
				AppUtils.callIds.add(Long.valueOf(msgId));

				long msgHoldTime = System.currentTimeMillis() - msgTime;

				// Replies only to unread requests younger than five hours (5 × 60000 × 60 =
				// 18,000,000 ms) from a known sender. The request header goes in the errMsgStr
				// slot, and shareLocation forwards it to the alarm as the header.
				if (msgReadCnt == 0 && msgHoldTime < 5 * 60000 * 60 && ivUserId != 0L) {
					shareLocation(Long.toString(ivUserId), receiverType, context, "loc_res", msgHeader);
				}
			}
		}
	}

	/**
	 * Sends the current location to each receiver that was waiting for it. Each receiver is
	 * removed from the pending list before its message is built, and an exception stops the
	 * remaining receivers.
	 */
	public synchronized void fetchLocation(Location loc) {
		JSONArray pendingReceiverIds = Engine.getInstance().getFrontEnd().getPendingReceiverIds();
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().info("Reached messagesutil -> fetchLocation " + AppConfig.getCurrentTimeText());
		}
		if (pendingReceiverIds != null) {
			try {
				if (Engine.debugLog) {
					Engine.getInstance().getLogger().debug("Pending Receiver Ids for location " + pendingReceiverIds);
				}
				for (int i = 0, slen = pendingReceiverIds.length(); i < slen; i++) {
					JSONObject pendingReceiverId = pendingReceiverIds.getJSONObject(i);
					String recId = pendingReceiverId.getString("recId");
					Engine.getInstance().getFrontEnd().removePendingReceiverId(recId);
					String recType = pendingReceiverId.getString("recType");
					String locMsgType = pendingReceiverId.getString("locMsgType");
					this.createLocationBean(loc, recId, recType, locMsgType, null);
				}
			} catch (Exception e) {
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().warn("Exception in fetchLocation " + e.toString());
				}

			}
		}
	}

	/**
	 * With a location, builds and sends the location message. Without one, only a loc_res gets an
	 * error message, built from errMsgStr. A null bean sends nothing.
	 */
	public synchronized void createLocationBean(Location loc, String receiverId, String receiverType, String msgType, String errMsgStr) {
		MessageBean messageBean = null;

		if (loc != null) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().info("Reached messagesutil -> createLocationBean create bean " + AppConfig.getCurrentTimeText());
			}
			messageBean = this.createLocationMessage(loc, receiverId, receiverType, msgType, null);
		} else {
			if (msgType.equals("loc_res")) {
				messageBean = this.createLocationErrorBean(receiverId, receiverType, errMsgStr);
			}
		}

		if (messageBean != null) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().info("Reached messagesutil -> createLocationBean sendMessage " + AppConfig.getCurrentTimeText());
			}
			Engine.getInstance().sendMessage(messageBean);
		}
	}

	/**
	 * Replies are allowed for loc_share, or for loc_res when the receiver has location sharing
	 * enabled. If allowed and a provider is on, the location alarm is scheduled. If allowed but
	 * all providers are off, a loc_res gets a location-off error and a loc_share gets nothing. If
	 * not allowed, a share-disabled error is sent, and its text makes createLocationErrorBean pick
	 * the loc_share_disabled subtype.
	 */
	public void shareLocation(String receiverId, String receiverType, Context context, String msgType, String errMsgStr) {
		HashSet<String> locationEnabledContacts = AppConfig.getInstance().getLocationEnabledUserIds();

		if ((msgType.equals("loc_res") && locationEnabledContacts.contains(receiverId)) || msgType.equals("loc_share")) {
			if (this.isLocationEnabled()) {
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().info("Reached messagesUtil -> shareLocation " + AppConfig.getCurrentTimeText());
				}
				this.scheduleLocationAlarm(receiverId, receiverType, context, msgType, errMsgStr, null);
			} else {
				if (msgType.equals("loc_res")) {
					this.createLocationBean(null, receiverId, receiverType, "loc_res", WelravoApp.getAppContext().getString(R.string.loc_off));
				}
			}
		} else {
			this.createLocationBean(null, receiverId, receiverType, "loc_res", WelravoApp.getAppContext().getString(R.string.loc_share_disabled));
		}
	}

	/**
	 * Withdraws a message. Its media files are deleted first. The row is then rewritten as a read
	 * text message of subtype withdraw with the localized withdrawn text, and the tiles reload. A
	 * state of 2 becomes 1002, which canShare and removeStaticWithdrawnMessages test for. Returns
	 * false when the update throws.
	 */
	public boolean withdrawMessage(final Long messageId) {
		boolean isSuccess = true;
		deleteMessageMedia(messageId.longValue(), WelravoApp.getAppContext());
		try {
			// withdrawn messages keep their state shifted by 1000
			String query = "update " + TableName.MessageTable
					+ " set MSG_STATE = MSG_STATE + 1000 , MSG_CONTENT_TYPE= 't' , MSG_TYPE= 'iv' , MSG_SUBTYPE = 'withdraw' , MSG_READ_CNT = 1 , MSG_SEEN_CNT = 1 , MSG_CONTENT = "
					+ DatabaseUtils.sqlEscapeString(WelravoApp.getAppContext().getResources().getString(R.string.msg_with_drawn))
					+ " where MESSAGE_ID=" + messageId;
			// The content string is escaped with sqlEscapeString because it is spliced into the
			// SQL text.
			Engine.getInstance().getDatabase().execSql(query);
			ChatTilesDataMgr.getInstance().markForReload();
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Writes back the local path, read and voice read counts, download count and status, and state
	 * for the row with this server id.
	 */
	public int updateMessage(MessageBean messageBean) {
		ContentValues values = new ContentValues();
		values.put("MSG_LOCAL_PATH", messageBean.getMessageLocalPath());
		values.put("MSG_READ_CNT", messageBean.getMessageReadCount());
		values.put("VOICE_READ_CNT", messageBean.getVoiceReadCount());
		values.put("MSG_DOWNLOAD_CNT", messageBean.getMessageDownloadCount());
		values.put("DOWNLOAD_STAT", messageBean.isDownloadStatus());
		values.put("MSG_STATE", messageBean.getMessageState());
		String[] args = { "" + messageBean.getMessageId() };
		return Engine.getInstance().getDatabase().update(TableName.MessageTable, values, messageIdWhere, args);

	}

	/**
	 * Deletes the row with this server id and flags the chat tiles for reload. Errors give 0.
	 */
	public int deleteById(Long messageId) {
		String[] args = { Long.toString(messageId.longValue()) };
		int rowCount = 0;
		try {
			rowCount = Engine.getInstance().getDatabase().delete(TableName.MessageTable, "MESSAGE_ID=?", args);
			ChatTilesDataMgr.getInstance().markForReload();
		} catch (Exception e) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().warn("deleteMsgByMsgId() : exception caught " + e);
			}
		}

		return rowCount;
	}

	/**
	 * Builds an outgoing group-event text message in state 1, dated now, from eventCreatorId to
	 * group receiverId.
	 */
	public MessageBean createGroupEventBean(String eventMsg, String receiverId, String eventCreatorId) {

		Date currentDate = new Date();
		MessageBean messageBean = new MessageBean();
		messageBean.setMessageFlow("s");
		messageBean.setMessageContentType("t");
		messageBean.setMessageType("iv");
		messageBean.setMessageSubType("group_event");
		messageBean.setMessageContent(eventMsg);
		messageBean.setMessageState(1);
		messageBean.setMessageDate(currentDate.getTime());
		messageBean.setReceiverId(receiverId);
		messageBean.setReceiverType("g");
		messageBean.setMessageSenderId(eventCreatorId);
		return messageBean;

	}

	/**
	 * Returns all vsms rows outside the excluded users, newest first, or null on failure.
	 */
	public ArrayList<MessageBean> getHiddenChatMessages() {

		String whereClause = "MSG_TYPE='vsms' and receiver_id not in("
				+ Engine.getInstance().getFrontEnd().getExcludedUsersSqlList() + ")";

		Cursor cursor = null;
		ArrayList<MessageBean> messageBeanList = null;
		try {
			cursor = Engine.getInstance().getDatabase().query(TableName.MessageTable, allColumns, whereClause, null,
					null, null, dateDescOrder);
			messageBeanList = cursorToMessages(cursor);
		} catch (Exception e) {
			WelravoApp.getAppHelper().error("getAllChatContacts() : exception caught " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return messageBeanList;
	}

	/**
	 * Builds the blocked list in three steps. First come contacts and profiles whose IV user id or
	 * contact value is in the raw blocked list, sorted by display name. Next come blocked ids
	 * known only from messages. Finally, adjacent duplicates are removed.
	 */
	public ArrayList<BlockedChatsBean> getBlockedChatsForUser(String receiverId) {

		Cursor cursor = null;

		String queryString = "select cTable.IV_USER_ID, cTable.CONTACT_DATA_VALUE, cTable.CONTACT_DATA_NAME, cTable.FORMATTED_NUMBER, profTable.DISPLAY_NAME, profTable.PIC_LOCAL_PATH, profTable.IS_IV , profTable.CONTACT_TYPE from ContactTable cTable left outer join ProfileTable profTable on cTable.CONTACT_ID=profTable.CONTACT_ID where cTable.IV_USER_ID IN("
				+ Engine.getInstance().getFrontEnd().getBlockedUsersRaw()
				+ ") or cTable.CONTACT_DATA_VALUE IN(" + Engine.getInstance().getFrontEnd().getBlockedUsersRaw()
				+ ") order by profTable.DISPLAY_NAME ASC ";

		receiverArgs[0] = receiverId;

		try {
			cursor = Engine.getInstance().getDatabase().rawQuery(queryString, null);
		} catch (Exception e) {
			WelravoApp.getAppHelper().error("getAllChatContacts() : exception caught " + e);
		}
		ArrayList<BlockedChatsBean> blockedchatsBeanList = cursorToBlockedChats(cursor);

		// Method to include non contact users for blocked items
		addNonExistingContacts(blockedchatsBeanList);

		// Method to delete duplicate entries
		removeDuplicateBlocked(blockedchatsBeanList);

		return blockedchatsBeanList;
	}

	/**
	 * Media goes first because deleteMessageMedia reads the row that deleteById then removes.
	 */
	public void deleteMessage(long messageId, Context context) {
		deleteMessageMedia(messageId, context);
		deleteById(Long.valueOf(messageId));
	}

	/**
	 * True only for a received message whose header JSON has msg_header_loc_key set to loc_req. A
	 * null or malformed header gives false.
	 */
	public boolean isLocationRequest(String msgFlow, String msgHeader) {
		if (msgHeader != null) {
			String locType;
			try {
				JSONObject jobj = new JSONObject(msgHeader);
				locType = jobj.getString("msg_header_loc_key");
			} catch (JSONException e) {
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().warn("Exception while retriving data from json " + e.toString());
				}
				locType = null;
			}
			if (locType != null && "loc_req".equals(locType) && msgFlow.equals("r")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Highest server id stored for the user, ignoring celebrity-type rows; 0 when there are none.
	 */
	public long getMaxMsgRefId(Long loginUserId) {
		String[] columns = new String[] { "MAX (MESSAGE_ID)" };
		String[] whereArgs = { String.valueOf(loginUserId) };
		Cursor cursor = Engine.getInstance().getDatabase().query(TableName.MessageTable, columns,
				"LOGGEDIN_USER_ID=? AND MSG_TYPE!= 'celebrity'", whereArgs, null, null, null);
		long maxMessageId = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				maxMessageId = cursor.getLong(0);
			}
			cursor.close();
		}
		return maxMessageId;
	}

	/**
	 * Short preview text by type. iv and celebrity messages show their text content or a localized
	 * audio or image label, mc shows a ring or call label, and vsms has its own label. Other types
	 * give null.
	 */
	public String getNotificationContent(MessageBean messageBean) {
		String displayContent = null;
		Resources res = WelravoApp.getAppContext().getResources();
		if ("iv".equals(messageBean.getMessageType()) || "celebrity".equals(messageBean.getMessageType())) {
			if ("t".equals(messageBean.getMessageContentType())) {
				displayContent = messageBean.getMessageContent();
			} else if ("a".equals(messageBean.getMessageContentType())) {
				displayContent = res.getString(R.string.notification_expanded_audio_msg_content);
			} else if ("i".equals(messageBean.getMessageContentType())) {
				displayContent = res.getString(R.string.notification_single_user_single_type_single_image_msg_content);
			}
		} else if ("mc".equals(messageBean.getMessageType())) {
			if ("ring".equals(messageBean.getMessageSubType())) {
				displayContent = res.getString(R.string.notification_expanded_ring_mc_msg_content);
			} else {
				displayContent = res.getString(R.string.notification_expanded_mc_msg_content);
			}
		} else if ("vsms".equals(messageBean.getMessageType())) {
			displayContent = res.getString(R.string.notification_expanded_vsms_msg_content);
		}
		return displayContent;
	}

	/**
	 * Call rows of type mc or voip, leaving out failed, missed, rejected and aborted subtypes and
	 * excluded users, newest first. Returns null on failure.
	 */
	public ArrayList<MessageBean> getOtherChatMessages() {

		String whereClause = "MSG_TYPE in ('mc','voip')  and (MSG_SUBTYPE is null or MSG_SUBTYPE not in ('sip_error','missed','rejected','abort'))  and  receiver_id not in ("
				+ Engine.getInstance().getFrontEnd().getExcludedUsersSqlList() + ")";

		Cursor cursor = null;
		ArrayList<MessageBean> messageBeanList = null;
		try {
			cursor = Engine.getInstance().getDatabase().query(TableName.MessageTable, allColumns, whereClause, null,
					null, null, dateDescOrder);
			messageBeanList = cursorToMessages(cursor);
		} catch (Exception e) {
			WelravoApp.getAppHelper().error("getAllChatContacts() : exception caught " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return messageBeanList;
	}

	/**
	 * Returns unread received messages that are the newest of their receiver, for notifications.
	 * The argument fills the LOGGEDIN_USER_ID placeholder, and an empty one returns null. Beans
	 * are read by column position in the order of the columns listed below. Location replies and
	 * shares get a localized label in place of their JSON content.
	 */
	public ArrayList<MessageBean> getNotificationMessages(String hiddenUserIdString) {
		ArrayList<MessageBean> messageList = null;

		if (!TextUtils.isEmpty(hiddenUserIdString)) {
			receiverArgs[0] = hiddenUserIdString;
			// The excluded-user list fills the %s slot of notifyWhere.
			String notifyWhereClause = String.format(notifyWhere, Engine.getInstance().getFrontEnd().getExcludedUsersSqlList());

			String[] columns = new String[] { "RECEIVER_TYPE", "RECEIVER_ID", "MSG_CONTENT_TYPE", "MSG_CONTENT",
					"MSG_TYPE", "FROM_PHONE_NUM", "SENDER_ID_LIST", "MSG_SENDER_ID", "FROM_PHONENUMBER_NEW",
					"msg_header", "MSG_SUBTYPE", "ANNOTATION", "MESSAGE_ID", "FROM_IV_ID" };
			Cursor cursor = null;
			try {
				cursor = Engine.getInstance().getDatabase().query(TableName.MessageTable, columns, notifyWhereClause,
						receiverArgs, null, null, dateDescOrder);
			} catch (Exception e) {
				WelravoApp.getAppHelper().error("getNotificationData : exception caught " + e);
			}
			if (cursor != null) {
				messageList = new ArrayList<MessageBean>();
				while (cursor.moveToNext()) {
					MessageBean bean = new MessageBean();
					bean.setReceiverType(cursor.getString(0));
					bean.setReceiverId(cursor.getString(1));
					bean.setMessageContentType(cursor.getString(2));
					String headerJson = cursor.getString(9);
					String subType = cursor.getString(10);
					String content = null;
					if (isLocationType(subType)) {
						try {
							if (subType.equals("loc_res")) {
								content = WelravoApp.getAppContext().getString(R.string.loc_response);
							} else if (subType.equals("loc_share")) {
								content = WelravoApp.getAppContext().getString(R.string.loc_shared);
							}
						} catch (Exception e) {
							if (Engine.debugLog) {
								WelravoApp.getAppHelper().warn("Exception in map notification " + e.toString());
							}
						}
					} else {
						content = cursor.getString(3);
					}
					bean.setMessageContent(content);
					bean.setMessageType(cursor.getString(4));
					bean.setFromPhoneNum(0.0F);
					bean.setSenderIdList(cursor.getString(6));
					bean.setMessageSenderId(cursor.getString(7));
					bean.setFromPhoneNumberNew(cursor.getString(8));
					bean.setMessageHeader(headerJson);
					bean.setMessageSubType(subType);
					bean.setAnnotation(cursor.getString(11));
					bean.setMessageId(cursor.getLong(12));
					bean.setFromIVId(cursor.getLong(13));
					messageList.add(bean);
				}
				cursor.close();
			}
		}
		return messageList;
	}

	/**
	 * False when the row is missing, is a withdrawn message, has a state of 1000 or more, or the
	 * query fails.
	 */
	public boolean canShare(long messageId) {
		Cursor cursor = null;
		String[] columns = { "MESSAGE_ID", "MSG_STATE", "MSG_SUBTYPE" };
		String[] args = { String.valueOf(messageId) };
		try {
			cursor = Engine.getInstance().getDatabase().query(TableName.MessageTable, columns, "MESSAGE_ID= ?",
					args, null, null, null);
			if (cursor == null || cursor.getCount() <= 0) {
				return false;
			}
			cursor.moveToFirst();
			if ("withdraw".equals(cursor.getString(cursor.getColumnIndex("MSG_SUBTYPE")))) {
				return false;
			}
			int state = cursor.getInt(cursor.getColumnIndex("MSG_STATE"));
			// states of withdrawn messages are shifted by 1000
			return state < 1000;
		} catch (SQLiteException e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Sets MSG_SEEN_CNT to 1 for the ids in messageIds, a comma-separated list like the one
	 * joinIds builds, spliced into the SQL. The finally block marks the transaction successful and
	 * ends it, whatever the update did.
	 */
	public void markSeen(String messageIds) {

		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug("MessageUtil : markMessagesAsSeen() : ENTRY ");
		}

		Engine.getInstance().getDatabase().db.beginTransaction();

		seenValues.put("MSG_SEEN_CNT", 1);

		String whereClause = "MESSAGE_ID in ( " + messageIds + ")";

		try {
			int count = Engine.getInstance().getDatabase().update(TableName.MessageTable, seenValues, whereClause, null);
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().debug("MessageUtil : markMessagesAsRead() : count " + count);
			}
		} finally {
			Engine.getInstance().getDatabase().db.setTransactionSuccessful();
			Engine.getInstance().getDatabase().db.endTransaction();
		}
	}

	/**
	 * True when either the network provider or the GPS provider is enabled.
	 */
	public boolean isLocationEnabled() {
		LocationManager locationManager = (LocationManager) WelravoApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return networkEnabled || gpsEnabled;
	}

	/**
	 * Moves every unacknowledged row in state 1 to state 3. Errors give 0.
	 */
	public int updatePendingStatus() {
		int rowCount = 0;
		try {
			statusValues.clear();
			statusValues.put("MSG_STATE", 3);
			rowCount = Engine.getInstance().getDatabase().update(TableName.MessageTable, statusValues, msgIdAndStateWhere, msgIdAndStateArgs);
		} catch (Exception e) {
			e.printStackTrace();
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().warn("updateTextMessageReadCountById() : exception caught " + e);
			}
		}
		return rowCount;
	}

	/**
	 * Like markSeen, but sets both the read and the seen counts to 1.
	 */
	public void markRead(String messageIds) {
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug("MessageUtil : markMessagesAsRead() : ENTRY ");
		}

		Engine.getInstance().getDatabase().db.beginTransaction();

		ContentValues values = new ContentValues();

		values.put("MSG_READ_CNT", 1);
		values.put("MSG_SEEN_CNT", 1);

		String whereClause = "MESSAGE_ID in ( " + messageIds + ")";

		try {
			int count = Engine.getInstance().getDatabase().update(TableName.MessageTable, values, whereClause, null);
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().debug("MessageUtil : markMessagesAsRead() : count " + count);
			}
		} finally {
			Engine.getInstance().getDatabase().db.setTransactionSuccessful();
			Engine.getInstance().getDatabase().db.endTransaction();
		}
	}

	/**
	 * Returns unsent rows still under the retry limit, oldest first, as full beans.
	 */
	public ArrayList<MessageBean> getPendingMessages() {

		Cursor cursor = null;
		try {
			cursor = Engine.getInstance().getDatabase().query(TableName.MessageTable, null, unsentWhere, null, null, null, orderByIdAsc);
		} catch (Exception e) {
			WelravoApp.getAppHelper().warn("getAllUnsendMessages() : exception caught" + e);
		}

		ArrayList<MessageBean> messages = cursorToMessages(cursor);
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug("getAllUnsendMessages() msg size " + messages.size());
			for (MessageBean message : messages) {
				WelravoApp.getAppHelper().debug("getAllUnsendMessages() Guid :: " + message.getMessageGuid() + " Retry count :: " + message.callState + "  msg_state :: " + message.getMessageState());
			}
		}
		return messages;
	}

	/**
	 * Subtypes that carry a location: loc_res and loc_share.
	 */
	public boolean isLocationType(String msgSubType) {
		return msgSubType != null && (msgSubType.equals("loc_res") || msgSubType.equals("loc_share"));
	}

	/**
	 * Empties the message table and returns the deleted row count, or 0 on error.
	 */
	public int deleteAllMessages() {
		int rowCount = 0;
		try {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().debug("deleteAllMessage() : invoked");
			}
			rowCount = Engine.getInstance().getDatabase().delete(TableName.MessageTable, null, null);
		} catch (Exception e) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().warn("deleteAllMessage() : exception caught " + e);
			}
		}
		return rowCount;
	}

	/**
	 * A wider set than isLocationType: it adds loc_req and the two error subtypes.
	 */
	public boolean isLocationSubtype(String messageSubType) {
		return messageSubType != null && (messageSubType.equals("loc_res")
				|| messageSubType.equals("loc_share") || messageSubType.equals("loc_req")
				|| messageSubType.equals("loc_share_disabled") || messageSubType.equals("loc_err"));
	}

	// Names the models and screens use for the calls of this class.
	public NotificationDisplayBean getNotificationForUsers(int messageCount, int senderCount, MessageBean messageBean) { return buildMultiUserNotification(messageCount, senderCount, messageBean); }
	public NotificationDisplayBean getNotificationForMessage(MessageBean messageBean, String senderName) { return buildNotification(messageBean, senderName); }
	public NotificationDisplayBean getNotificationForType(String type, String senderName, int messageCount) { return buildTypeNotification(type, senderName, messageCount); }
	public ArrayList<SpannableString> getNotificationList(ArrayList<MessageBean> messageList, boolean groupChatPreview) { return buildNotificationList(messageList, groupChatPreview); }
	public int deleteMessageByGuid(String msgGuid) { return deleteByGuid(msgGuid); }
	public static String findLocalAudioPath(long messageId, String msgFlow, String codec) { return findAudioFilePath(messageId, msgFlow, codec); }
	public int updateMessageRow(ContentValues values, Long messageId) { return updateById(values, messageId); }
	public int updateMessageFlag(long messageId, int count, String type) { return updateMessageColumn(messageId, count, type); }
	public int updateTranscriptRating(long messageId, int rating) { return updateTransRate(messageId, rating); }
	public int updateTranscription(long messageId, String status, String transGuid, String transcription, int confidenceScore, int rating) { return updateTranscript(messageId, status, transGuid, transcription, confidenceScore, rating); }
	/**
	 * This overload inserts directly, without the guid matching of the two-argument
	 * insertMessages.
	 */
	public int insertMessages(ArrayList<MessageBean> messageList) { return bulkInsert(messageList); }
	public SQLiteStatement getInsertMessageStatement() { return getInsertStatement(); }
	public static String getTypeKey(String messageType, String messageContentType) { return normalizeContentType(messageType, messageContentType); }
	public static String getMessageTypeKey(String messageType, String messageContentType) { return normalizeContentType(messageType, messageContentType); }
	public String buildRequestHeader(String locType, int timeReq, int timeDelay) { return buildHeaderJson(locType, timeReq, timeDelay); }
	public void sendLocation(Location loc, String receiverId, String receiverType, String msgType, String errMsgStr) { createLocationBean(loc, receiverId, receiverType, msgType, errMsgStr); }
	public static String toCommaSeparated(ArrayList<Long> ids) { return joinIds(ids); }
	public boolean revokeMessage(Long messageId) { return withdrawMessage(messageId); }
	public void markMessagesRead(String messageIds) { markRead(messageIds); }
	/**
	 * The argument must be a String list of ids; any other type fails the cast.
	 */
	public void markMessagesSeen(Object messageIds) { markSeen((String) messageIds); }
	/**
	 * All three of these call the static reset(), which drops this instance too.
	 */
	public void clearSession() { reset(); }
	public void resetState() { reset(); }
	public void clearState() { reset(); }
	/** A message the server refused for good is deleted here too. */
	public void discardMessage(String msgGuid) { deleteByGuid(msgGuid); }
	/**
	 * Moves unacknowledged state-1 rows to state 3.
	 */
	public void handleSendFailure() { updatePendingStatus(); }
	/** The received messages still to be notified for the user. */
	public ArrayList<MessageBean> getPendingDownloadMessages(long userId) { return getNotificationMessages(String.valueOf(userId)); }
	/** Asks for the user's settings (fetch_settings). */
	public void fetchSettings(Context context) { Engine.getInstance().addEngineEvent(1, 59, null); }

	/**
	 * Writes back each bean's local state through updateMessage, one update per message.
	 */
	public void updateMessages(ArrayList<MessageBean> messages) {
		for (MessageBean messageBean : messages) {
			updateMessage(messageBean);
		}
	}

	/** The conversation of a message's contacts and type. */
	public ConversationBean findConversation(ArrayList<ContactIdList> contactList, String messageType) {
		// Copies the receiver id and type that buildReceiverBean chose.
		ReceiverBean receiver = buildReceiverBean(contactList, messageType);
		ConversationBean conversation = new ConversationBean();
		conversation.setReceiverId(receiver.getReceiverId());
		conversation.setReceiverType(receiver.getReceiverType());
		return conversation;
	}
	public ConversationBean findContactConversation(ArrayList<ContactIdList> contactList, String messageType) { return findConversation(contactList, messageType); }
	public ConversationBean getConversation(ArrayList<ContactIdList> contactList, String messageType) { return findConversation(contactList, messageType); }

	// An image message's content, under the names the conversation screen uses.
	public ImageJsonBean getImageBusinessObject(String jsonStr) { return parseImageJson(jsonStr); }
	/**
	 * These overloads only parse image message content.
	 */
	public ImageJsonBean getImageEvent(String jsonStr) { return parseImageJson(jsonStr); }
	public ImageJsonBean parseImageContent(String jsonStr) { return parseImageJson(jsonStr); }
	public ImageJsonBean getConversation(String jsonStr) { return parseImageJson(jsonStr); }

	/**
	 * Parses image message content. Each entry of the img array becomes an ImageDetailBean.
	 * Thumbnail and sent-file paths are resolved in the temp and photo directories and flagged
	 * when the file exists, and several aliased fields receive the same value. An entry is pending
	 * upload when its sent file exists but it has no url. The first aud entry supplies the audio
	 * path and URL. Content that is not JSON or lacks img gives a bean with no image list.
	 */
	public ImageJsonBean parseImageJson(String jsonStr) {

		ArrayList<ImageDetailBean> imageDetailBeans = new ArrayList<ImageDetailBean>();
		ImageDetailBean imageDetailBean;
		ImageJsonBean imageJsonBean = new ImageJsonBean();

		try {
			JSONObject jObj = new JSONObject(jsonStr);
			JSONArray jsonArray = jObj.getJSONArray("img");
			if (jsonArray != null) {
				int len = jsonArray.length();

				for (int i = 0; i < len; i++) {
					imageDetailBean = new ImageDetailBean();
					JSONObject jObject = jsonArray.getJSONObject(i);
					if (jObject.has("url")) {
						imageDetailBean.url = imageDetailBean.originalUrl = jObject.getString("url");
					}
					if (jObject.has("thumb_url")) {
						imageDetailBean.thumbUrl = jObject.getString("thumb_url");
					}
					if (jObject.has("thumb_file")) {
						imageDetailBean.thumbPath = imageDetailBean.thumbnailPath = AppUtils.getTempFileDir() + "/" + (imageDetailBean.thumbName = jObject.getString("thumb_file"));
						File thumbnailFile = new File(imageDetailBean.thumbPath);
						if (thumbnailFile.exists()) {
							imageDetailBean.thumbFileExists = imageDetailBean.hasThumbnail = imageDetailBean.thumbDownloaded = true;
						}
					}
					if (jObject.has("orig_file")) {
						imageDetailBean.origFile = imageDetailBean.fileName = imageDetailBean.imageName = imageDetailBean.originalName = jObject.getString("orig_file");
					}
					if (jObject.has("url_size")) {
						imageDetailBean.urlSize = imageDetailBean.originalSize = imageDetailBean.fileSize = jObject.getString("url_size");
					}
					if (jObject.has("thumb_url_size")) {
						imageDetailBean.thumbUrlSize = jObject.getString("thumb_url_size");
					}
					if (jObject.has("sent_filename")) {
						imageDetailBean.sentPath = imageDetailBean.originalPath = imageDetailBean.localPath = imageDetailBean.sentFilePath = AppUtils.getPhotoDir() + "/" + jObject.getString("sent_filename");
						File sentFile = new File(imageDetailBean.sentPath);
						if (sentFile.exists()) {
							imageDetailBean.sentFileExists = imageDetailBean.isLocalCopy = imageDetailBean.isLocal = imageDetailBean.isSentFile = true;
						}
					}
					// This key is processed after thumb_file, so when both are present the
					// thumb_filename path wins.
					if (jObject.has("thumb_filename")) {
						imageDetailBean.thumbPath = imageDetailBean.thumbnailPath = AppUtils.getTempFileDir() + "/" + jObject.getString("thumb_filename");
						File thumbnailFile = new File(imageDetailBean.thumbPath);
						if (thumbnailFile.exists()) {
							imageDetailBean.thumbnailFileExists = imageDetailBean.hasThumbnail = true;
						}
					}
					if (jObject.has("img_height")) {
						imageDetailBean.height = jObject.getInt("img_height");
					}
					if (jObject.has("img_width")) {
						imageDetailBean.width = jObject.getInt("img_width");
					}
					imageDetailBean.isPendingUpload = imageDetailBean.sentFileExists && imageDetailBean.url == null;
					imageDetailBeans.add(imageDetailBean);
				}
			}
			if (imageDetailBeans.size() > 0) {
				imageJsonBean.setImageDetailBean(imageDetailBeans);
			}
			try {
				if (jObj.has("aud")) {
					JSONArray audioArray = jObj.getJSONArray("aud");
					if (audioArray != null && audioArray.length() > 0) {
						JSONObject audioObject = audioArray.getJSONObject(0);
						if (audioObject.has("audioPath")) {
							imageJsonBean.setAudioPath(audioObject.getString("audioPath"));
						}
						if (audioObject.has("audioUrl")) {
							imageJsonBean.setAudioUrl(audioObject.getString("audioUrl"));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().warn("getImageDetailsFromJson() : exception1 caught strJson [" +
							jsonStr + "] error " + e);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

			if (Engine.debugLog) {
				WelravoApp.getAppHelper().warn("getImageDetailsFromJson() : exception2 caught strJson [" + jsonStr + "] error " + e);
			}
		}
		return imageJsonBean;
	}

	/**
	 * Parses the local-path JSON that fillMessageValues writes for sent images. An entry missing
	 * any of orig_filepath, sent_filename or thumb_filename is skipped. sent is set when the sent
	 * file exists in the photo directory; failed is set when the thumbnail exists in the temp
	 * directory. The first aud entry gives the audio path. Parse failures give an empty bean.
	 */
	public ImageSenderJsonBean parseImageBean(String jsonStr) {

		ArrayList<ImageSenderBean> imageSenderBeans = new ArrayList<ImageSenderBean>();
		ImageSenderBean imageSenderBean;
		ImageSenderJsonBean imageSenderJsonBean = new ImageSenderJsonBean();
		try {
			JSONObject jObj = new JSONObject(jsonStr);
			JSONArray jsonArray = jObj.getJSONArray("img");
			JSONObject jObject;
			if (jsonArray != null) {
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					try {
						imageSenderBean = new ImageSenderBean();
						jObject = jsonArray.getJSONObject(i);
						imageSenderBean.imageName = jObject.getString("orig_filepath");
						imageSenderBean.imageUrl = jObject.getString("sent_filename");
						imageSenderBean.caption = jObject.getString("thumb_filename");
						File sentFile = new File(AppUtils.getPhotoDir(), imageSenderBean.imageUrl);
						if (sentFile.exists()) {
							imageSenderBean.sent = true;
						}
						File thumbnailFile = new File(AppUtils.getTempFileDir(), imageSenderBean.caption);
						if (thumbnailFile.exists()) {
							imageSenderBean.failed = true;
						}
						imageSenderBeans.add(imageSenderBean);
					} catch (JSONException e) {
						if (Engine.debugLog) {
							WelravoApp.getAppHelper().warn("imageSenderBean() : exception caught " + e);
						}
					}
				}
				if (imageSenderBeans.size() > 0) {
					imageSenderJsonBean.setImageSenderBean(imageSenderBeans);
				}
				if (jObj.has("aud")) {
					JSONArray audioArray = jObj.getJSONArray("aud");
					if (audioArray != null && audioArray.length() > 0) {
						JSONObject audioObject = audioArray.getJSONObject(0);
						if (audioObject.has("audioPath")) {
							imageSenderJsonBean.setAudioPath(audioObject.getString("audioPath"));
						}
					}
				}
			}
		} catch (Exception e) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().warn("getView() : exception caught " + e);
			}
		}
		return imageSenderJsonBean;
	}

	/**
	 * Moves rows addressed to a phone number or other non-iv receiver over to the contact's IV
	 * user id, once that contact has one. RECEIVER_ID becomes the user id and RECEIVER_TYPE
	 * becomes iv, all inside one transaction. Afterwards the engine is flagged as merged.
	 */
	public void refresh() {
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug("refresh() : Entered");
		}
		Cursor cursor = null;
		ArrayList<MessageBean> beans = null;

		try {
			cursor = Engine.getInstance().getDatabase().rawQuery(
					"select messages._id, messages.RECEIVER_ID, contacts.IV_USER_ID  from MessageTable  messages, ContactTable contacts where messages.RECEIVER_TYPE !='iv' AND  contacts.CONTACT_DATA_VALUE = messages.RECEIVER_ID  AND  contacts.IV_USER_ID >0 ",
					null);
			if (cursor == null || cursor.isClosed()) {
				return;
			}
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().debug("refresh() : cursor count :: " + cursor.getCount());
			}

			beans = new ArrayList<MessageBean>();
			while (cursor.moveToNext()) {
				long messageId = cursor.getLong(0);
				String receiverId = cursor.getString(1);
				long ivUserId = cursor.getLong(2);
				MessageBean tmpBean = new MessageBean();
				// The row's _id is carried in the message id field, and the update below matches
				// on _id.
				tmpBean.setMessageId(messageId);
				tmpBean.setReceiverId(receiverId);
				tmpBean.setFromIVId(ivUserId);
				beans.add(tmpBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// When no row matched, beans stays empty and nothing is written.
		if (!beans.isEmpty()) {
			ContentValues values = new ContentValues();
			String[] whereArgs = new String[1];
			try {
				Engine.getInstance().getDatabase().db.beginTransaction();

				for (MessageBean bean : beans) {
					values.clear();
					// RECEIVER_ID is stored as the numeric user id.
					values.put("RECEIVER_ID", Long.valueOf(bean.getFromIVId()));
					values.put("RECEIVER_TYPE", "iv");
					whereArgs[0] = "" + bean.getMessageId();

					Engine.getInstance().getDatabase().db.update("MessageTable", values, "_id=?", whereArgs);
				}
			} finally {
				Engine.getInstance().getDatabase().db.setTransactionSuccessful();
				Engine.getInstance().getDatabase().db.endTransaction();
				Engine.getInstance().messagesMerged = true;
			}
		}
	}

	/**
	 * Counts distinct receivers that have unseen received chat messages, excluding note-like types
	 * and excluded users.
	 */
	public int getChatCount() {

		String query = "SELECT count(distinct receiver_id) FROM MessageTable where msg_seen_cnt =0 and msg_flow='r' and MSG_TYPE NOT IN ('vb','notes','fb') and receiver_id not in("
				+ Engine.getInstance().getFrontEnd().getExcludedUsersSqlList() + ")";
		Cursor cursor = null;
		int unreadCount = 0;
		try {
			cursor = Engine.getInstance().getDatabase().rawQuery(query, null);
			if (cursor != null && cursor.moveToNext()) {
				unreadCount = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return unreadCount;
	}

	/**
	 * True when at least one row has this server id. Errors give false.
	 */
	public boolean messageIdExists(String messageId) {

		Cursor cursor = null;
		boolean isMsgExists = false;

		try {
			messageIdArgs[0] = messageId;
			cursor = Engine.getInstance().getDatabase().query(TableName.MessageTable, countColumns, messageIdWhere,
					messageIdArgs, null, null, null);

			if (cursor != null) {
				cursor.moveToNext();
				isMsgExists = cursor.getInt(0) > 0;
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().debug("checkIfMessageIdExists() :isMsgExists " + isMsgExists);
				}
			}
		} catch (Exception e) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().warn("checkIfMessageIdExists() : exception caught" + e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isMsgExists;

	}

	/**
	 * Sets MQTT_RETRY_COUNT to 1 for the guid. statusValues is cleared first so that a leftover
	 * MSG_STATE is not written too.
	 */
	public void updateMqttRetryStatus(String msgGuid) {
		statusValues.clear();
		statusValues.put("MQTT_RETRY_COUNT", 1);
		guidArgs[0] = msgGuid;
		try {
			Engine.getInstance().getDatabase().update(TableName.MessageTable, statusValues, guidWhere, guidArgs);
		} catch (Exception e) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().warn("updateMessageStatus() : exception caught " + e);
			}
		}
	}

	/**
	 * Reads counts per type from one grouped query. A type with no unread rows keeps 0.
	 */
	public int[] getChatCounts() {
		String queryString = "SELECT msg_type, count(*) FROM MessageTable where msg_read_cnt =0 and msg_flow='r' and msg_type in ('vsms','mc') and receiver_id not in("
				+ Engine.getInstance().getFrontEnd().getExcludedUsersSqlList() + ") group by msg_type";
		Cursor cursor = null;
		int[] counts = new int[2];// [0] - mc unread, [1] - vsms unread
		try {
			cursor = Engine.getInstance().getDatabase().rawQuery(queryString, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String msgType = cursor.getString(0);
					if ("mc".equals(msgType)) {
						counts[0] = cursor.getInt(1);
					} else if ("vsms".equals(msgType)) {
						counts[1] = cursor.getInt(1);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return counts;
	}

	/**
	 * Deletes every row with this guid and flags the tiles for reload. Errors give 0.
	 */
	public int deleteByGuid(String msgGuid) {
		String[] args = { msgGuid };
		int rowCount = 0;
		try {
			rowCount = Engine.getInstance().getDatabase().delete(TableName.MessageTable, "MSG_GUID=?", args);
			ChatTilesDataMgr.getInstance().markForReload();
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().debug("deleteMsgByMsgGuid  :: guid " + msgGuid + " :: rowcount " + rowCount);
			}
		} catch (Exception e) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().warn("deleteMsgByMsgId() : exception caught " + e);
			}
		}
		return rowCount;
	}

	/**
	 * Server ids of unread received mc rows outside the excluded users, in no set order.
	 */
	public ArrayList<Long> getUnreadMcIds() {
		ArrayList<Long> unreadIds = new ArrayList<Long>();
		String[] columns = { "MESSAGE_ID" };
		String whereClause = "MSG_TYPE='mc' and MSG_READ_CNT = 0 and MSG_FLOW='r' and  receiver_id not in("
				+ Engine.getInstance().getFrontEnd().getExcludedUsersSqlList() + ")";

		Cursor cr = null;
		try {
			cr = Engine.getInstance().getDatabase().query(TableName.MessageTable, columns, whereClause, null, null, null, null);
			if (cr != null) {
				while (cr.moveToNext()) {
					unreadIds.add(Long.valueOf(cr.getLong(0)));
				}
			}
		} catch (Exception e) {
			WelravoApp.getAppHelper().error("getAllChatContacts() : exception caught " + e);
		} finally {
			if (cr != null) {
				cr.close();
			}
		}

		return unreadIds;
	}

	/**
	 * Deletes withdrawn rows (subtype withdraw with a state of 1000 or more), then clears the
	 * cached withdrawn ids under the lock from getWithdrawnLock. Returns the deleted count, or 0
	 * on error.
	 */
	public int removeStaticWithdrawnMessages() {
		int rowCount = 0;
		String[] args = { String.valueOf(1000), "withdraw" };
		try {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().debug("removeStaticWithdrawnMessages() : invoked");
			}
			rowCount = Engine.getInstance().getDatabase().delete(TableName.MessageTable, "MSG_STATE >= ? AND MSG_SUBTYPE=?", args);
		} catch (Exception e) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().warn("removeStaticWithdrawnMessages() : exception caught " + e);
			}
		}
		AppConfig appConfig = AppConfig.getInstance();
		synchronized (appConfig.getWithdrawnLock()) {
			appConfig.setWithdrawnMessageIds(null);
			return rowCount;
		}
	}

	/**
	 * True when a ring sent to this receiver is still in state 1 or 7 and its MESSAGE_DT, in
	 * milliseconds, is later than now minus the configured ring timeout in minutes.
	 */
	public boolean isRingRequested(String receiverId) {
		boolean isPending = false;
		Cursor cursor = null;
		String query = "SELECT MSG_STATE FROM MessageTable WHERE RECEIVER_ID=? AND ((MSG_STATE = 1 OR MSG_STATE = 7) AND ( (strftime(MESSAGE_DT) - ( (strftime('%s', 'now', '-"
				+ AppConfig.getInstance().getRingTimeoutMinutes()
				+ " minutes'))*1000 ) ) > 0) ) AND MSG_FLOW = 's' AND MSG_SUBTYPE = 'ring'";
		try {
			cursor = Engine.getInstance().getDatabase().rawQuery(query, new String[] { receiverId });
			if (cursor != null && cursor.getCount() > 0) {
				isPending = true;
			}
		} catch (Exception e) {
			WelravoApp.getAppHelper().error("isRingRequested() : exception caught " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isPending;
	}

	/**
	 * Compiles the insert statement on first use and caches it. Placeholders pair with the listed
	 * columns in order, so callers must bind values in that column order. A compile failure gives
	 * null, and the compile is tried again on the next call.
	 */
	public SQLiteStatement getInsertStatement() {
		try {
			if (this.insertStatement == null) {
				this.insertStatement = Engine.getInstance().getDatabase().db.compileStatement(
						"INSERT INTO MessageTable(LOGGEDIN_USER_ID,MESSAGE_ID,MESSAGE_DT,SOURCE_APP_TYPE,MSG_FLOW,FROM_IV_ID,FROM_PHONE_NUM,CONTACTS,RECEIVER_TYPE,RECEIVER_ID,FRIEND_FB_USERIDS,MSG_CONTENT_TYPE,MSG_BASE64,MSG_CONTENT,ANNOTATION,MEDIA_FORMAT,DURATION,MSG_READ_CNT,MSG_DOWNLOAD_CNT,MSG_SIZE,MSG_LOCAL_PATH,LATITUDE,LONGITUTE,LOCATION_NAME,LOCALE,MSG_TYPE,MSG_SUBTYPE,MSG_GUID,MSG_INVITE_URL,MSG_SENDER_ID,MSG_PLAY_DURATION,DOWNLOAD_STAT,MSG_STATE,VOICE_READ_CNT,LINKED_OPR,LINKED_MSG_TYPE,LINKED_MSG_ID,MSG_LIKED,MSG_LISTENED,MSG_FB_POST,MSG_TW_POST,MSG_VB_POST,MSG_FORWARD,CONVERSATION_TYPE,SENDER_ID_LIST,RECIPIENT_ID_LIST,FROM_PHONENUMBER_NEW,MSG_CREATION_DT,msg_header,MSG_SEEN_CNT,MSG_TRANSCRIPTION,TRANS_CONFIDENCE_SCORE,TRANS_STATUS) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			}
			return this.insertStatement;
		} catch (Exception e) {
			e.printStackTrace();
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().warn("MessageUtil : getInsertMessageSqlStatement() : Exception while compileStatement " + e);
			}
		}
		return null;
	}

	/**
	 * Schedules LocationAlarm to run with the receiver, the message type and a stop time. For a
	 * loc_req header with non-zero time_req and time_delay, the stop time is now plus time_req
	 * minutes and loc_more_than_once is true; time_req 30 gives now + 1,800,000 ms. Any other
	 * header, a null header or bad JSON gives a stop time of now.
	 */
	private void scheduleLocationAlarm(String recId, String recType, Context context, String locationMsgType, String msgHeader, HashSet<String> locMoreThanOnceContacts) {
		long stopTime = System.currentTimeMillis();
		boolean locMoreThanOnce = false;
		if (msgHeader != null) {
			try {
				JSONObject jobj = new JSONObject(msgHeader);
				if (jobj.get("msg_header_loc_key").equals("loc_req")) {
					int timeReq = jobj.getInt("time_req");
					int timeDelay = jobj.getInt("time_delay");
					if (timeDelay != 0 && timeReq != 0) {
						stopTime = System.currentTimeMillis() + timeReq * 60000;
						int timeInMil = timeDelay * 60000;
						locMoreThanOnce = true;
					} else {
						stopTime = System.currentTimeMillis();
						locMoreThanOnce = false;
					}
				}
			} catch (JSONException e) {
			}
		}
		Intent intent = new Intent(context, LocationAlarm.class);
		intent.putExtra("rec_id", recId);
		intent.putExtra("rec_type", recType);
		intent.putExtra("loc_msg_type", locationMsgType);
		intent.putExtra("stopTime", stopTime);
		intent.putExtra("userId", 0);
		intent.putExtra("loc_more_than_once", locMoreThanOnce);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 with FLAG_UPDATE_CURRENT means a later call updates the extras of a
		// pending intent instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().info("starting LocationAlarm service " + AppConfig.getCurrentTimeText());
		}
		// The trigger time is now, so the service starts as soon as the alarm manager delivers it.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent);
	}

	/**
	 * Adds the existing image files of one image message that lie inside their directories: the
	 * thumbnail in the temp directory, and the original in both the external image and photo
	 * directories. A failure on one image, such as a missing thumbnail path making new File throw,
	 * skips the rest of that image's checks and moves on to the next.
	 */
	private void collectImagePaths(String messageContent, ArrayList<String> filesToDelete) {
		ImageJsonBean imageJsonBean = parseImageJson(messageContent);

		ArrayList<ImageDetailBean> imageDetailBeans = imageJsonBean.getImageDetailBean();
		if (imageDetailBeans != null) {
			for (ImageDetailBean imageDetail : imageDetailBeans) {
				File file = null;
				try {
					file = new File(imageDetail.thumbPath);
					if (file.exists() && isInsideDir(AppUtils.getTempFileDir(), file)) {
						filesToDelete.add(file.getAbsolutePath());
					}
					file = new File(AppUtils.getExternalImageFile(), imageDetail.origFile);
					if (file.exists() && isInsideDir(AppUtils.getExternalImageFile(), file)) {
						filesToDelete.add(file.getAbsolutePath());
					}
					file = new File(AppUtils.getPhotoDir(), imageDetail.origFile);
					if (file.exists() && isInsideDir(AppUtils.getPhotoDir(), file)) {
						filesToDelete.add(file.getAbsolutePath());
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
