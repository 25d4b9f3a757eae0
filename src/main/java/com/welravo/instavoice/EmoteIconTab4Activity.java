package com.welravo.instavoice;

/**
 * Emoticon tab 4 of the conversation screen (emoticon pack 4).
 */
public class EmoteIconTab4Activity extends EmoteIconTabActivity {

    @Override
    protected int getPack() {
        return 4;
    }
}
