package com.welravo.instavoice;

/**
 * Emoticon tab 2 of the conversation screen (emoticon pack 2).
 */
public class EmoteIconTab2Activity extends EmoteIconTabActivity {

    @Override
    protected int getPack() {
        return 2;
    }
}
