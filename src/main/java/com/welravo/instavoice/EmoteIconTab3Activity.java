package com.welravo.instavoice;

/**
 * Emoticon tab 3 of the conversation screen (emoticon pack 3).
 */
public class EmoteIconTab3Activity extends EmoteIconTabActivity {

    @Override
    protected int getPack() {
        return 3;
    }
}
