/*
 * Carries one audio message's id, URL, flow, source, type and two flags, plus a File slot. The
 * fields are public, so callers may read and write them directly as well as through the accessors.
 */
package com.welravo.instavoice.beans;

import java.io.File;

public class AudioBean {
    public String getMsgFlow() {
        return msgFlow;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getMsgUrl() {
        return msgUrl;
    }

    public boolean isAnnotation() {
        return annotation;
    }

    public boolean isAutoDownLoad() {
        return autoDownLoad;
    }


    public void setAnnotation(boolean annotation) {
        this.annotation = annotation;
    }

    public void setAutoDownLoad(boolean autoDownLoad) {
        this.autoDownLoad = autoDownLoad;
    }

    public void setMsgFlow(String msgFlow) {
        this.msgFlow = msgFlow;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setMsgUrl(String msgUrl) {
        this.msgUrl = msgUrl;
    }

    public long msgId;
    public String msgUrl;
    public String msgFlow;
    public String msgSource;
    public boolean autoDownLoad;
    public boolean annotation;
    public String msgType;
    /**
     * The constructor does not set this and it has no accessor, so it stays null until a caller
     * assigns it directly.
     */
    public File file;

    /**
     * Sets every field except file; msgSource is reachable only as a public field, since it has no
     * getter or setter.
     */
    public AudioBean(long msgId, String msgUrl, String msgFlow,
                     boolean autoDownLoad, String msgSource, boolean annotation, String msgType) {
        super();
        this.msgId = msgId;
        this.msgUrl = msgUrl;
        this.msgFlow = msgFlow;
        this.autoDownLoad = autoDownLoad;
        this.msgSource = msgSource;
        this.annotation = annotation;
        this.msgType = msgType;
    }

}
