package com.welravo.instavoice.beans;

/**
 * Holds a celebrity blogger profile: id, type, country, display name, about text, follower count,
 * group, priority, and several profile-picture names and URIs. Accessors use underscore names that
 * differ from the fields. For example, getFollowers_cnt returns followersCount and
 * getProfile_picture_URI returns profilePictureUri.
 */
public class CelebrityBean extends BaseBean {

    private String aboutMe;
    private long bloggerId;
    private String bloggerType;
    private String countryCode;
    private String displayName;
    /**
     * The only field with a non-null default: a fresh instance reports "F" from
     * getFollow_unfollow_flag until a setter replaces it.
     */
    private String followUnfollowFlag = "F";
    /**
     * followersCount, groupId and priority are primitives that read 0 until set.
     */
    private int followersCount;
    private int groupId;
    private String profileFolderName;
    private String profilePictureName;
    /**
     * The thumbnail and full-size picture URIs are separate fields with separate setters, so
     * setting one leaves the other unchanged.
     */
    private String profilePictureThumbnailUri;
    private String profilePictureUri;
    /**
     * Stored as given. compareWith is not overridden, so priority plays no part in compareTo,
     * which still returns 0 for any pair.
     */
    private int priority;

    public String getAbout_me() {
        return aboutMe;
    }

    public long getBlogger_id() {
        return bloggerId;
    }

    public String getBlogger_type() {
        return bloggerType;
    }

    public String getCountry_code() {
        return countryCode;
    }

    public String getDisplay_name() {
        return displayName;
    }

    public String getFollow_unfollow_flag() {
        return followUnfollowFlag;
    }

    public int getFollowers_cnt() {
        return followersCount;
    }

    public int getGroup_id() {
        return groupId;
    }

    public int getPriority() {
        return priority;
    }

    public String getProfile_folder_name() {
        return profileFolderName;
    }

    public String getProfile_picture_URI() {
        return profilePictureUri;
    }

    public String getProfile_picture_name() {
        return profilePictureName;
    }

    public String getProfile_picture_thumbnail_URI() {
        return profilePictureThumbnailUri;
    }

    public void setAbout_me(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public void setBlogger_id(long bloggerId) {
        this.bloggerId = bloggerId;
    }

    public void setBlogger_type(String bloggerType) {
        this.bloggerType = bloggerType;
    }

    public void setCountry_code(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDisplay_name(String displayName) {
        this.displayName = displayName;
    }

    public void setFollow_unfollow_flag(String followUnfollowFlag) {
        this.followUnfollowFlag = followUnfollowFlag;
    }

    public void setFollowers_cnt(int followersCount) {
        this.followersCount = followersCount;
    }

    public void setGroup_id(int groupId) {
        this.groupId = groupId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setProfile_folder_name(String profileFolderName) {
        this.profileFolderName = profileFolderName;
    }

    public void setProfile_picture_URI(String profilePictureUri) {
        this.profilePictureUri = profilePictureUri;
    }

    public void setProfile_picture_name(String profilePictureName) {
        this.profilePictureName = profilePictureName;
    }

    public void setProfile_picture_thumbnail_URI(String profilePictureThumbnailUri) {
        this.profilePictureThumbnailUri = profilePictureThumbnailUri;
    }
}
