package com.welravo.instavoice.utility;

/**
 * Compares the index letters of names, ignoring case and a leading "+".
 */
public class AlphabetUtils {
	public static boolean isSameLetter(String text, String letter) {
		return AppUtils.getInitialLetter(text).equalsIgnoreCase(AppUtils.getInitialLetter(letter));
	}
}
