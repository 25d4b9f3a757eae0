package com.welravo.instavoice;

/**
 * Emoticon tab 1 of the conversation screen (emoticon pack 1).
 */
public class EmoteIconTab1Activity extends EmoteIconTabActivity {

    @Override
    protected int getPack() {
        return 1;
    }
}
