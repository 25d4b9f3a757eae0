/*
 * Adds a message id to ResponseBean as a primitive long, so it reads 0 until set.
 */
package com.welravo.instavoice.respbeans;

public class DownloadVoiceResp extends ResponseBean {
    private long msgId;

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }
}
