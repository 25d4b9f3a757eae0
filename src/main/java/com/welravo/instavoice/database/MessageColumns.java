/*
 * Holds, as static fields shared by the whole process, the column positions used to read message
 * rows. The values start unmapped and are filled once from a cursor, after which every row reader
 * uses the same positions.
 */
package com.welravo.instavoice.database;

/**
 * Positions of the message table's columns in a message cursor. MessageUtils.mapColumnIndexes
 * sets them from the first cursor it maps and then sets initialized; MessageBean reads each row
 * by them.
 */
public class MessageColumns {
	/**
	 * Once true, the mapping is not redone, so every later cursor must carry the same columns in
	 * the same order as the first, or its values are read into the wrong fields.
	 */
	public static boolean initialized = false;
	/**
	 * -1 marks an index that has not been mapped yet; every field below starts from the same
	 * value.
	 */
	public static int LOGGED_IN_USER_ID = -1;
	public static int MSG_ID = -1;
	public static int MSG_DATE = -1;
	public static int SOURCE_APP_TYPE = -1;
	public static int MSG_FLOW = -1;
	public static int FROM_IV_USER_ID = -1;
	public static int FROM_PHONE_NUM = -1;
	public static int CONTACT_IDS = -1;
	public static int RECEIVER_ID = -1;
	public static int RECEIVER_TYPE = -1;
	public static int FRIEND_FB_USER_IDS = -1;
	public static int MSG_CONTENT_TYPE = -1;
	public static int IS_MSG_BASE64 = -1;
	public static int MSG_CONTENT = -1;
	public static int ANNOTATION = -1;
	public static int SHARED_TITLE = -1;
	public static int MEDIA_FORMAT = -1;
	public static int DURATION = -1;
	public static int MSG_READ_CNT = -1;
	public static int MSG_DOWNLOAD_CNT = -1;
	public static int MSG_SIZE = -1;
	public static int LOCAL_PATH = -1;
	public static int LATITUDE = -1;
	public static int LONGITUDE = -1;
	public static int LOCATION_NAME = -1;
	public static int LOCALE = -1;
	public static int MSG_TYPE = -1;
	public static int MSG_SUBTYPE = -1;
	public static int MSG_GUID = -1;
	public static int INVITE_URL = -1;
	public static int SENDER_ID = -1;
	public static int VOICE_PLAY_DURATION = -1;
	public static int DOWNLOAD_STATUS = -1;
	public static int MSG_STATE = -1;
	public static int VOICE_READ_COUNT = -1;
	public static int LINKED_OPR = -1;
	public static int LINKED_MSG_TYPE = -1;
	public static int LINKED_MSG_ID = -1;
	public static int LIKED_STATUS = -1;
	public static int LISTENED_STATUS = -1;
	public static int FB_POST_STATUS = -1;
	public static int TW_POST_STATUS = -1;
	public static int VB_POST_STATUS = -1;
	public static int FORWARD_MSG_STATUS = -1;
	public static int CONVERSATION_TYPE = -1;
	public static int RECIPIENT_ID_LIST = -1;
	public static int SENDER_ID_LIST = -1;
	public static int FROM_PHONENUMBER_NEW = -1;
	public static int MSG_HEADER = -1;
	public static int CALL_STATE = -1;
	public static int UNREAD_COUNT = -1;
	public static int READ_COUNT = -1;
	public static int TRANS_STATE = -1;
	public static int TRANS_GUID = -1;
	public static int TRANS_SCORE = -1;
	public static int TRANS_RATING = -1;
}
