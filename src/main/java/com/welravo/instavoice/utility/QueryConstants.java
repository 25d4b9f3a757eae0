package com.welravo.instavoice.utility;

/**
 * Selection arguments for counting unread received messages: by MSG_TYPE (and MSG_SUBTYPE for
 * missed calls), MSG_FLOW and MSG_READ_CNT, in that order.
 */
public class QueryConstants {
	public static final String[] UNREAD_VOICEMAIL_ARGS = { "vsms", "r", "0" };
	public static final String[] UNREAD_MISSED_CALL_ARGS = { "mc", "ring", "r", "0" };
	public static final String[] UNREAD_IV_DATA_ARGS = { "iv", "r", "0" };
}
