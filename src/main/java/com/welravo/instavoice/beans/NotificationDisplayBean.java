/*
 * Holds the data for one displayed notification: the sender's ids, name and picture, a list of
 * styled text lines, content, ticker and summary strings, a count of users and a list of
 * MessageBean messages. Each field is read and written through a plain getter and setter, except
 * the public visible flag, which starts true. Nothing here derives one value from another, so
 * callers must keep the fields consistent themselves.
 */
package com.welravo.instavoice.beans;

import android.text.SpannableString;

import java.util.ArrayList;
import java.util.List;

public class NotificationDisplayBean {

    private String ivUserId;
    private String displayName;
    private String profilePicPath;
    /**
     * The setter stores the caller's list itself, so later changes the caller makes to that list
     * also show through getNotificationList.
     */
    private List<SpannableString> notificationList;
    private String contentText;
    private String ivImage;
    /**
     * Stays null until setLastMessageType is called, so readers must allow for null.
     */
    private String lastMessageType = null;
    private String tickerContent;
    private String summaryText;

    /**
     * Public and mutable with no accessor; it starts true on every new instance.
     */
    public boolean visible = true;
    public String getLastMessageType() {
        return lastMessageType;
    }
    public void setLastMessageType(String lastMessageType) {
        this.lastMessageType = lastMessageType;
    }

    private String userIdMCVSMS;

    public String getUserIdMCVSMS() {
        return userIdMCVSMS;
    }

    /**
     * The parameter is named phoneNumber, but the value goes into userIdMCVSMS, not into the
     * phoneNumber field that setPhoneNumber writes.
     */
    public void setUserIdMCVSMS(String phoneNumber) {
        this.userIdMCVSMS = phoneNumber;
    }


    public String getIvUserId() {
        return ivUserId;
    }
    public void setIvUserId(String ivUserId) {
        this.ivUserId = ivUserId;
    }

    public String getDisplayName() {
        return displayName;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getProfilePicPath() {
        return profilePicPath;
    }
    public void setProfilePicPath(String profilePicPath) {
        this.profilePicPath = profilePicPath;
    }

    public List<SpannableString> getNotificationList() {
        return notificationList;
    }

    public void setNotificationList(List<SpannableString> notificationList) {
        this.notificationList = notificationList;
    }
    /**
     * An int field, so it reads 0 until setNumberOfUsers is called.
     */
    private int numberOfUsers;

    public int getNumberOfUsers() {
        return numberOfUsers;
    }

    public void setNumberOfUsers(int numberOfUsers) {
        this.numberOfUsers = numberOfUsers;
    }

    private String phoneNumber;

    public String getSummaryText() {
        return summaryText;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
    public String getContentText() {
        return contentText;
    }
    public String getIvImage() {
        return ivImage;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public void setIvImage(String ivImage) {
        this.ivImage = ivImage;
    }

    /**
     * Held by reference like notificationList; setArrMsg does not copy the list.
     */
    private ArrayList<MessageBean> arrMsg;

    public ArrayList<MessageBean> getArrMsg() {
        return arrMsg;
    }

    public void setArrMsg(ArrayList<MessageBean> arrMsg) {
        this.arrMsg = arrMsg;
    }

    public String getTickerContent() {
        return tickerContent;
    }

    public void setTickerContent(String tickerContent) {
        this.tickerContent = tickerContent;
    }

}
