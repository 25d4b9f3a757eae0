/*
 * Holds one network request's type, payload and outcome; result fields start as failure (-1, null,
 * false) until a response fills them.
 */
package com.welravo.instavoice.network;

public class NetEvent {
    int resultCode = -1;
    Object resultData = null;
    boolean isSuccessful = false;
    int eventType;
    Object payload;
    // true once posted to the message loop
    boolean addedToMsgQueue;
    boolean valid = true;

    public NetEvent() {
        resultCode = -1;
        resultData = null;
        isSuccessful = false;
    }
}
