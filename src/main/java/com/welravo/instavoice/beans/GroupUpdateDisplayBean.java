/*
 * Carries the display data for a group update: id, name, description, type and local picture path.
 * These are public fields with accessors, and the class implements Serializable.
 */
package com.welravo.instavoice.beans;

import java.io.Serializable;

public class GroupUpdateDisplayBean extends BaseBean implements Serializable {
    public String   groupId        = null;
    public String   displayName    = null;
    public String   groupDesc      = null;
    /**
     * Starts at -1 while the string fields start null, so a caller can tell an unset type from 0
     * by checking for -1.
     */
    public int      groupType      = -1;
    public String   picLocalPath;

    public String getDisplayName() {
        return displayName;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getGroupType() {
        return groupType;
    }

    public String getPicLocalPath() {
        return picLocalPath;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setPicLocalPath(String picLocalPath) {
        this.picLocalPath = picLocalPath;
    }

}
