package com.welravo.instavoice.utility;

/*
     * this class takes prefixString and textString and check weather prefix string matched the text or not
     * 
     */
public class PrefixMatcher {


    /**
     * Matches when the prefix follows on, in sequence, from the first text character equal to its
     * first character. No later start is tried. "xab" with "AB" gives true, while "aac" with "AC"
     * gives false. The prefix must be non-empty because the loop reads its first character
     * unconditionally.
     */
    public static boolean isPrefixMatch(String textString, String prefixString) {
        int prefixLength = 0, textLength = 0;
        boolean isMatched = false;
        int txtIndex = 0;
        int preIndex = 0;
        if (textString != null && prefixString != null) {
            prefixLength = prefixString.length();
            textLength = textString.length();
            // only the text is upper-cased, the prefix is compared as given
            String textStringInUpperCase = textString.toUpperCase();
            if (prefixLength > textLength) {
                isMatched = false;
            } else {

                do {
                    // The text side is upper case, so prefix letters must be upper case to match.
                    if (prefixString.charAt(preIndex) != textStringInUpperCase
                            .charAt(txtIndex)) {
                        if (preIndex > 0) {
                            break;
                        }
                        txtIndex++;
                    } else {
                        txtIndex++;
                        preIndex++;
                    }
                } while (txtIndex < textLength && preIndex < prefixLength);
            }
            if (preIndex == prefixLength) {
                isMatched = true;
            }

        }
        return isMatched;

    }
}
