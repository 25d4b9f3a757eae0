/*
 * Describes one member row of a group: role flags, the member's user id, display name and address,
 * formatted number, picture path, member id and type, phone key, status, note and subtitle. It
 * implements Serializable, and GroupInfoBean keeps a list of these beans. Fields are public, and
 * setters exist for only some of them.
 */
package com.welravo.instavoice.beans;

import java.io.Serializable;

public class GroupBean extends BaseBean implements Serializable {

    /**
     * member, owner and admin are int flags defaulting to 0; they have setters but no getters, so
     * readers use the public fields.
     */
    public int      member            = 0;
    public int      owner             = 0;
    public int      admin             = 0;
    public long     memberIvUserId    = 0;
    public String   picLocalPath;
    /**
     * displayName and displayAddress start as null, so display code must handle a missing name or
     * address.
     */
    public String   displayName       = null;
    public String   displayAddress    = null;

    public String   formattedNumber;
    /** MEMBER_ID and MEMBER_TYPE of the member row, and the member's phone key. */
    public String   memberId;
    public String   memberType;
    public String   phoneKey;
    public String   status;
    public String   note;
    public String   subtitle;

    public String getDisplayAddress() {
        return displayAddress;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    public long getMemberIvUserId() {
        return memberIvUserId;
    }

    public String getPicLocalPath() {
        return picLocalPath;
    }

    public String getStatus() {
        return status;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public void setDisplayAddress(String displayAddress) {
        this.displayAddress = displayAddress;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFormattedNumber(String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }

    public void setMember(int member) {
        this.member = member;
    }

    public void setMemberIvUserId(long memberIvUserId) {
        this.memberIvUserId = memberIvUserId;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public void setPicLocalPath(String picLocalPath) {
        this.picLocalPath = picLocalPath;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
