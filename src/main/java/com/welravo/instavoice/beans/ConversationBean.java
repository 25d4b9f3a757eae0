/*
 * Holds one conversation's state for display and sorting: the receiver's id and type, a date used
 * for ordering, the message list, the latest message beans, a preview text and the receiver's
 * profile. Fields are public, so callers may read and write them directly or through the
 * accessors. Of the accessors, only setReceiverId does more than copy a value: it also clears
 * receiverTimestamp. Sorting goes through compareTo, which delegates to compareWith and orders by
 * date.
 */
package com.welravo.instavoice.beans;

import java.util.ArrayList;

public class ConversationBean extends BaseBean {

    public String              receiverId;

    public String              receiverType;

    public boolean             active     = true;

    public long                date;

    public int                 conversationType;

    /**
     * Null until a caller assigns a list, so code that adds messages must create the list first.
     */
    public ArrayList<BaseBean>  messages   = null;

    public MessageBean          lastMsgBean = null;

    public MessageBean          lastVbMsgBean = null;

    public int                 clickEvent = -1;

    public String              formattedNumber;

    public String               facebookId;

    /**
     * Starts at -1 and returns to -1 whenever setReceiverId runs; writing the public receiverId
     * field directly leaves it unchanged.
     */
    public  long               receiverTimestamp   = -1;

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
        // a new receiver invalidates the stored timestamp
        receiverTimestamp =-1;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(String receiverType) {
        this.receiverType = receiverType;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Turns both dates into their decimal text and compares that text character by character, e.g.
     * 1700 vs 1800 compares '7' with '8' and gives -1. The argument must be a ConversationBean, or
     * the cast throws ClassCastException.
     */
    @Override
    public int compareWith(BaseBean arg) {
        String lhs = String.valueOf(date);
        String rhs = String.valueOf(((ConversationBean) arg).date);
        return lhs.compareToIgnoreCase(rhs);
    }

    @Override
    public int compareTo(Object arg0) {
        return this.compareWith((BaseBean) arg0);
    }

    public CharSequence  preview       = null;

    public ProfileBean          profileBean;                    // User profile

    public void setClickEvent(int clickEvent) {
        this.clickEvent = clickEvent;
    }

    public int getClickEvent() {
        return clickEvent;
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public void setFormattedNumber(String fnum) {
        this.formattedNumber = fnum;
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public void setLastMsgBean(MessageBean bean) {
        lastMsgBean =bean;
    }

    public MessageBean getLastMsgBean() {
        return lastMsgBean;
    }

    public void setLastVbMsgBean(MessageBean bean) {
        lastVbMsgBean =bean;
    }

    public MessageBean getLastVbMsgBean() {
        return lastVbMsgBean;
    }
}
