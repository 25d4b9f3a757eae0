package com.welravo.instavoice.network;

/**
 * Defaults describe a failed, empty result until the fields are filled in.
 */
public class NetEvent {
    int resultCode = -1;
    Object resultData = null;
    boolean isSuccessful = false;

    public NetEvent() {
        resultCode = -1;
        resultData = null;
        isSuccessful = false;
    }
}
