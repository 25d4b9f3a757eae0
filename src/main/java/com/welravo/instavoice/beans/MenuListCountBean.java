/*
 * Holds seven int counters: unread messages, ivUsers, notes, chats, phone-book contacts, vobolos
 * and newly joined users. All start at 0, and each has its own getter and setter with no checks,
 * so a negative or stale value passes through as given.
 */
package com.welravo.instavoice.beans;

public class MenuListCountBean {
    /**
     * All seven counters are declared in one statement. A new counter added here also needs its
     * own getter and setter, since the fields are private and read only through those accessors.
     */
    private int unReadMsgCount = 0, ivUsersCountInt = 0, notesCountInt = 0, chatsCount = 0,
            phoneBookContactsCount = 0, vobolosCountInt = 0, newJoinedIVUserCount = 0;

    public int getChatsCount() {
        return chatsCount;
    }

    public int getIvUsersCountInt() {
        return ivUsersCountInt;
    }

    public int getNewJoinedIVUserCount() {
        return newJoinedIVUserCount;
    }

    public int getNotesCountInt() {
        return notesCountInt;
    }

    public int getPhoneBookContactsCount() {
        return phoneBookContactsCount;
    }

    public int getUnReadMsgCount() {
        return unReadMsgCount;
    }

    public int getVobolosCountInt() {
        return vobolosCountInt;
    }

    public void setChatsCount(int chatsCount) {
        this.chatsCount = chatsCount;
    }

    public void setIvUsersCountInt(int ivUsersCountInt) {
        this.ivUsersCountInt = ivUsersCountInt;
    }

    public void setNewJoinedIVUserCount(int newJoinedIVUserCount) {
        this.newJoinedIVUserCount = newJoinedIVUserCount;
    }

    public void setNotesCountInt(int notesCountInt) {
        this.notesCountInt = notesCountInt;
    }

    public void setPhoneBookContactsCount(int phoneBookContactsCount) {
        this.phoneBookContactsCount = phoneBookContactsCount;
    }

    public void setUnReadMsgCount(int unReadMsgCount) {
        this.unReadMsgCount = unReadMsgCount;
    }

    public void setVobolosCountInt(int vobolosCountInt) {
        this.vobolosCountInt = vobolosCountInt;
    }

}
