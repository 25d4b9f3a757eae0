package com.welravo.instavoice;

/**
 * Emoticon tab 5 of the conversation screen (emoticon pack 5).
 */
public class EmoteIconTab5Activity extends EmoteIconTabActivity {

    @Override
    protected int getPack() {
        return 5;
    }
}
