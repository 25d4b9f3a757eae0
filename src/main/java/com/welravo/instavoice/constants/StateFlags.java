package com.welravo.instavoice.constants;

public class StateFlags {
	/**
	 * These are not final, so they cannot be used as switch case labels.
	 */
	public static int STATE_NONE = 0;
	public static int STATE_FIRST = 1;
	public static int STATE_SECOND = 2;
	/** Sign-up, the mode a screen opens in when no other mode is given. */
	public static int STATE_SIGN_UP = 0;
}
