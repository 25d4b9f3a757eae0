/*
 * Describes one entry of a following list as plain data rather than a ResponseBean: a long blogger
 * id plus a type, display name, picture URI and follow status, all held as strings.
 */
package com.welravo.instavoice.respbeans;

public class FollowingListResp {

    /**
     * Primitive long, so an unset id reads 0, while the four String fields read null instead.
     */
    private long blogger_id;
    private String blogger_type;
    private String display_name;
    private String profile_picture_URI;
    /**
     * follow_status is free text here; nothing restricts it to a fixed set of values.
     */
    private String follow_status;

    public long getBlogger_id() {
        return blogger_id;
    }

    public void setBlogger_id(long blogger_id) {
        this.blogger_id = blogger_id;
    }

    public String getBlogger_type() {
        return blogger_type;
    }

    public void setBlogger_type(String blogger_type) {
        this.blogger_type = blogger_type;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getProfile_picture_URI() {
        return profile_picture_URI;
    }

    public void setProfile_picture_URI(String profile_picture_URI) {
        this.profile_picture_URI = profile_picture_URI;
    }

    public String getFollow_status() {
        return follow_status;
    }

    public void setFollow_status(String follow_status) {
        this.follow_status = follow_status;
    }
}
