/*
 * Reformats a phone number field as the user types by running the whole text through a
 * libphonenumber as-you-type formatter with a calling code in front, then stripping that prefix
 * off again. Each change reaches afterTextChanged, which calls formatText and writes the result
 * back under the updating flag so its own edit is ignored. When an edit adds or removes a
 * character that PhoneNumberUtils does not count as a non-separator, the other two callbacks
 * switch formatting off until the field is emptied.
 */
package com.welravo.instavoice.utility;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class PhoneNumberWatcher implements TextWatcher {

	/**
	 * Cleared and refilled from scratch on each formatText call, so no digits carry over between
	 * edits.
	 */
	private AsYouTypeFormatter formatter;

	/**
	 * Used to suppress edit events while we are making edits.
	 */
	private boolean updating = false;

	/**
	 * Set by resetFormatter(); formatting stays off until the text has been cleared.
	 */
	private boolean suppressed;

	private String regionCode;

	/**
	 * The first argument picks the formatter's region; the second is the calling code written in
	 * front of the text before formatting. If either is null, IllegalArgumentException is thrown.
	 */
	public PhoneNumberWatcher(String countryCode,String tempCountryCode) {
		if (countryCode == null || tempCountryCode == null )
			throw new IllegalArgumentException();

		formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryCode);
		regionCode = countryCode;
		this.countryCode = tempCountryCode;
	}
	
	private String countryCode;

	/**
	 * When remember is true, the formatter tracks this digit's position in its output.
	 */
	private String formatDigit(char c, boolean remember) {
		return remember ? formatter.inputDigitAndRememberPosition(c) : formatter.inputDigit(c);
	}

	/**
	 * Characters are fed one step behind the scan: a non-separator reaches the formatter only when
	 * the next one is found, or after the loop. Its remember flag therefore shows whether the scan
	 * passed rememberedPos between it and the next one. Example: calling code "1" and text "415"
	 * give "+1415"; if the formatter returns "+1 415", index 2 holds a space and "415" is
	 * returned.
	 */
	private String formatText(CharSequence s, int selectionEnd) {

		int rememberedPos = selectionEnd - 1;
		String nationalNumber = null;
		formatter.clear();
		String countryCodeWithPlus = "+" + countryCode;
		s = countryCodeWithPlus + s;
		
		final int len = s.length();
			char lastNonSeparator = 0;
			boolean rememberedPosDone = false;

			for (int i = 0; i < len; i++) {
				char c = s.charAt(i);
				if (PhoneNumberUtils.isNonSeparator(c)) {
					if (lastNonSeparator != 0) {
						nationalNumber = formatDigit(lastNonSeparator, rememberedPosDone);
						rememberedPosDone = false;
					}
					lastNonSeparator = c;
				}
				if (i == rememberedPos) rememberedPosDone = true;
			}

			if (lastNonSeparator != 0) {
				Log.v("lastNonSeparator",lastNonSeparator+"");
					nationalNumber = formatDigit(lastNonSeparator, rememberedPosDone);
			}
			// strip the country code prefix from the formatted number
			if(nationalNumber.length() > countryCodeWithPlus.length()){
				// A space directly after the prefix is removed with it; output no longer than the
				// prefix yields an empty string.
				if(nationalNumber.charAt(countryCodeWithPlus.length())== ' ')
					nationalNumber = nationalNumber.substring(countryCodeWithPlus.length()+1);
				else
					nationalNumber = nationalNumber.substring(countryCodeWithPlus.length());
			}
			else
				nationalNumber = nationalNumber.substring(nationalNumber.length());
			return nationalNumber;
	}

	/**
	 * Called when a separator-type character is typed or deleted; afterTextChanged then leaves the
	 * text alone until its length is zero.
	 */
	private void resetFormatter() {
		suppressed = true;
		formatter.clear();
	}

	/**
	 * Returns true if there are any separator characters in the range {@code start-start+count-1} (inclusive).
	 */
	private boolean hasDigitInRange(CharSequence s, int start, int count) {
		for (int i = start; i < start + count; i++) {
			if (!PhoneNumberUtils.isNonSeparator(s.charAt(i))) return true;
		}
		return false;
	}

@Override
	public synchronized void afterTextChanged(Editable s) {
		// Once the text is empty the flag clears, so the next typed character is formatted again.
		if(suppressed)
		{
			// special-case for deleting all digits
			suppressed= s.length() != 0;
		}
		else if(!updating)
		{
			String nationalNumber = formatText(s, Selection.getSelectionEnd(s));

			if (nationalNumber != null)
			{
				// The cursor goes to the end of the formatted text, not to the remembered
				// position.
				int rememberedPos = nationalNumber.length();
				Log.v("rememberedPos", rememberedPos+"");
				// replace() fires this watcher again; the flag makes those nested callbacks skip
				// formatting.
				updating = true;
				s.replace(0, s.length(), nationalNumber, 0, nationalNumber.length());
				// The cursor is set only if the text still matches after replace, since another
				// filter or watcher may have altered it.
				if (nationalNumber.equals(s.toString())) Selection.setSelection(s, rememberedPos);
				updating = false;
			}
		}
	}

	@Override public void beforeTextChanged(CharSequence s, int start, int before, int count) {
		// Checks the characters about to be removed.
		if (!updating && !suppressed && before > 0 && hasDigitInRange(s, start, before)) resetFormatter();
	}

	@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Checks the newly inserted characters.
		if (!updating && !suppressed && count > 0 && hasDigitInRange(s, start, count)) resetFormatter();
	}
}
