/*
 * Holds details looked up for a dialed number: a user id, two display names and a local profile
 * picture path, exposed through plain getters and setters.
 */
package com.welravo.instavoice.beans;

public class DialedNumberDetailsBean {

    /**
     * Defaults of 0 and empty strings mean an untouched bean returns no nulls; the setters accept
     * null and pass it through unchanged.
     */
    private long   mobileIvUserId          = 0;
    private String mobileDisplayNameFromIvId = "";

    private String mobileDisplayName       = "";

    private String profilePicLocal         = "";

    public String getMobileDisplayName() {
        return mobileDisplayName;
    }
    public String getMobileDisplayNameFromIvId() {
        return mobileDisplayNameFromIvId;
    }

    public long getMobileIvUserId() {
        return mobileIvUserId;
    }

    public String getProfilePicLocal() {
        return profilePicLocal;
    }

    public void setMobileDisplayName(String mobileDisplayName) {
        this.mobileDisplayName = mobileDisplayName;
    }

    public void setMobileDisplayNameFromIvId(String mobileDisplayNameFromIvId) {
        this.mobileDisplayNameFromIvId = mobileDisplayNameFromIvId;
    }

    public void setMobileIvUserId(long mobileIvUserId) {
        this.mobileIvUserId = mobileIvUserId;
    }

    public void setProfilePicLocal(String profilePicLocal) {
        this.profilePicLocal = profilePicLocal;
    }

}
