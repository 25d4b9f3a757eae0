/*
 * Represents one contact data row: contact ids, name, lookup key, social ids, picture fields, data
 * type, value and normalized number, sync flags and joined time. The Cursor constructor copies a
 * row by fixed column index, while the no-arg constructor keeps the field defaults for later
 * setters. Most fields are public, so callers may bypass the accessors. serverDisplayName is the
 * one private field and is reachable only through its getter and setter.
 */
package com.welravo.instavoice.beans;

import android.database.Cursor;
import android.text.TextUtils;

public class ContactBean extends BaseBean {
    public int contactIdPk;
    public long contactId;
    /**
     * Name and lookup key start as empty strings, but the Cursor constructor overwrites them with
     * whatever the row holds, including null.
     */
    public String contactDataName = "";
    public String contactLookUpKey = "";
    public String contactFBId;
    public String contactTwitterId;
    public long profilePicId;
    public int profilePicVersion;
    public int contactType;
    public long contactDataId;
    public String contactDataType, contactDataValue;
    public String contactDataNumNormalized;
    public int contactDataVersion;
    /**
     * Never read from a cursor; it stays null until setServerDisplayName is called.
     */
    private String serverDisplayName;
    public long ivUserId;
    /**
     * The empty-string defaults here and on picRemotePath apply only to the no-arg constructor,
     * because the Cursor constructor replaces both path values.
     */
    public String picLocalPath = "";
    public String picRemotePath = "";
    public boolean localSync;
    public boolean serverSync;
    public boolean deleteSyncFlag;
    public long vsmsUserId;
    public String formattedNumber;
    /**
     * Neither constructor sets this, so it stays "" until setPicPhotoType is called.
     */
    public String picPhotoType = "";
    public String contactDataSubType;
    /**
     * Defaults to 0; the Cursor constructor replaces it with column 22.
     */
    public long joinedTime = 0;

    /**
     * Expects the cursor to be on a row with columns up to index 23. Column 0 is not read, so
     * contactIdPk stays 0, and serverDisplayName and picPhotoType keep their defaults.
     */
    public ContactBean(Cursor cursor, int position) {

        // Column 1 is read with getInt and widened into the long field.
        contactId = cursor.getInt(1);
        contactDataName = cursor.getString(2);
        contactLookUpKey = cursor.getString(3);
        contactFBId = cursor.getString(4);
        contactTwitterId = cursor.getString(5);
        profilePicId = cursor.getLong(6);
        profilePicVersion = cursor.getInt(7);
        picLocalPath = cursor.getString(8);
        picRemotePath = cursor.getString(9);
        contactType = cursor.getInt(10);
        contactDataId = cursor.getLong(11);
        contactDataType = cursor.getString(12);
        contactDataVersion = cursor.getInt(13);
        // The normalized number is copied only when column 14 is non-empty; a null or "" value
        // leaves contactDataNumNormalized null.
        if (!TextUtils.isEmpty(cursor.getString(14)))
            contactDataNumNormalized = cursor.getString(14);
        contactDataValue = cursor.getString(15);
        contactDataSubType = cursor.getString(16);
        // Column 23 is read before column 17, but each read is independent, so the order of these
        // assignments has no effect.
        formattedNumber = cursor.getString(23);
        ivUserId = cursor.getLong(17);
        vsmsUserId = cursor.getLong(20);
        // Integer flags become booleans, with any non-zero value meaning true: 1 or -1 in column
        // 18 gives localSync true, and 0 gives false. Columns 19 and 21 work the same way for
        // serverSync and deleteSyncFlag.
        localSync = cursor.getInt(18) != 0 ? true : false;
        serverSync = cursor.getInt(19) != 0 ? true : false;
        deleteSyncFlag = (cursor.getInt(21) == 0) ? false : true;
        joinedTime = cursor.getLong(22);
    }

    /**
     * Keeps every field at its declared default: empty strings for the name, lookup key, picture
     * paths and photo type, 0 for numbers, false for flags and null for the rest.
     */
    public ContactBean() {
    }

    public long getContactDataId() {
        return contactDataId;
    }

    public String getContactDataName() {
        return contactDataName;
    }

    public String getContactDataNumNormalized() {
        return contactDataNumNormalized;
    }

    public String getContactDataSubType() {
        return contactDataSubType;
    }

    public String getContactDataType() {
        return contactDataType;
    }

    public String getContactDataValue() {
        return contactDataValue;
    }

    public int getContactDataVersion() {
        return contactDataVersion;
    }

    public String getContactFBId() {
        return contactFBId;
    }

    public long getContactId() {
        return contactId;
    }

    public int getContactIdPk() {
        return contactIdPk;
    }

    public String getContactLookUpKey() {
        return contactLookUpKey;
    }

    public String getContactTwitterId() {
        return contactTwitterId;
    }

    public int getContactType() {
        return contactType;
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    public long getIvUserId() {
        return ivUserId;
    }

    public long getJoinedTime() {
        return joinedTime;
    }

    public String getPicLocalPath() {
        return picLocalPath;
    }

    public String getPicPhotoType() {
        return picPhotoType;
    }

    public String getPicRemotePath() {
        return picRemotePath;
    }

    public long getProfilePicId() {
        return profilePicId;
    }

    public int getProfilePicVersion() {
        return profilePicVersion;
    }

    public String getServerDisplayName() {
        return serverDisplayName;
    }

    public long getVsmsUserId() {
        return vsmsUserId;
    }

    public boolean isDeleteSyncFlag() {
        return deleteSyncFlag;
    }

    public boolean isLocalSync() {
        return localSync;
    }

    public boolean isServerSync() {
        return serverSync;
    }

    public void setContactDataId(long contactDataId) {
        this.contactDataId = contactDataId;
    }

    public void setContactDataName(String contactDataName) {
        this.contactDataName = contactDataName;
    }

    /**
     * Unlike the Cursor constructor, this setter stores an empty string or null exactly as given.
     */
    public void setContactDataNumNormalized(String contactDataNumNormalized) {
        this.contactDataNumNormalized = contactDataNumNormalized;
    }

    public void setContactDataSubType(String contactDataSubType) {
        this.contactDataSubType = contactDataSubType;
    }

    public void setContactDataType(String contactDataType) {
        this.contactDataType = contactDataType;
    }

    public void setContactDataValue(String contactDataValue) {
        this.contactDataValue = contactDataValue;
    }

    public void setContactDataVersion(int contactDataVersion) {
        this.contactDataVersion = contactDataVersion;
    }

    public void setContactFBId(String contactFBId) {
        this.contactFBId = contactFBId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setContactIdPk(int contactIdPk) {
        this.contactIdPk = contactIdPk;
    }

    public void setContactLookUpKey(String contactLookUpKey) {
        this.contactLookUpKey = contactLookUpKey;
    }

    public void setContactTwitterId(String contactTwitterId) {
        this.contactTwitterId = contactTwitterId;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public void setDeleteSyncFlag(boolean deleteSyncFlag) {
        this.deleteSyncFlag = deleteSyncFlag;
    }

    public void setFormattedNumber(String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }

    public void setIvUserId(long ivUserId) {
        this.ivUserId = ivUserId;
    }

    public void setJoinedTime(long joinedTime) {
        this.joinedTime = joinedTime;
    }

    public void setLocalSync(boolean localSync) {
        this.localSync = localSync;
    }

    public void setPicLocalPath(String picLocalPath) {
        this.picLocalPath = picLocalPath;
    }

    public void setPicPhotoType(String picPhotoType) {
        this.picPhotoType = picPhotoType;
    }

    public void setPicRemotePath(String picRemotePath) {
        this.picRemotePath = picRemotePath;
    }

    public void setProfilePicId(long profilePicId) {
        this.profilePicId = profilePicId;
    }

    public void setProfilePicVersion(int profilePicVersion) {
        this.profilePicVersion = profilePicVersion;
    }

    public void setServerDisplayName(String serverDisplayName) {
        this.serverDisplayName = serverDisplayName;
    }

    public void setServerSync(boolean serverSync) {
        this.serverSync = serverSync;
    }

    public void setVsmsUserId(long vsmsUserId) {
        this.vsmsUserId = vsmsUserId;
    }

}
