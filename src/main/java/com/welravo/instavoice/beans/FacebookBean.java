/*
 * Describes one Facebook contact and sorts contacts by display name. It holds numeric ids, the
 * display name, a date, the contact type, the picture URL and local path, an invited flag and a
 * linked user id. Its public fields and its accessor pairs touch the same storage, so either route
 * may be used.
 */
package com.welravo.instavoice.beans;

public class FacebookBean extends BaseBean implements Comparable {

    public long   facebookId;
    public String displayName;
    public long   date;

    public String contactType;
    public String fbPictureURL;
    public String fbPictureLocalPath;

    /**
     * Stored as an int rather than a boolean; its accessors are getIs_invited and setIs_invited.
     */
    public int    invited;
    public long   ivUserId;

    /**
     * Compares display names ignoring case, e.g. "anna" vs "Bob" gives a negative value, so Anna
     * sorts first. displayName must be non-null on this bean and the argument must be a
     * FacebookBean, otherwise the call throws.
     */
    @Override
    public int compareWith(BaseBean arg) {
        return displayName.compareToIgnoreCase(((FacebookBean) arg).displayName);
    }

    @Override
    public int compareTo(Object arg0) {
        return compareWith((BaseBean) arg0);
    }

    public String getContact_type() {
        return contactType;
    }

    public long getDate() {
        return date;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getFacebookId() {
        return facebookId;
    }

    public String getFbPictureLocalPath() {
        return fbPictureLocalPath;
    }

    public String getFbPictureURL() {
        return fbPictureURL;
    }

    public int getIs_invited() {
        return invited;
    }

    public long getIv_user_id() {
        return ivUserId;
    }

    public void setContact_type(String contact_type) {
        this.contactType = contact_type;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDisplayName(String display_name) {
        this.displayName = display_name;
    }

    public void setFacebookId(long facebook_id) {
        this.facebookId = facebook_id;
    }

    public void setFbPictureLocalPath(String fbPictureLocalPath) {
        this.fbPictureLocalPath = fbPictureLocalPath;
    }

    public void setFbPictureURL(String fbPictureURL) {
        this.fbPictureURL = fbPictureURL;
    }

    public void setIs_invited(int is_invited) {
        this.invited = is_invited;
    }

    public void setIv_user_id(long iv_user_id) {
        this.ivUserId = iv_user_id;
    }

}
