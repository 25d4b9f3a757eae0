/*
 * Wraps a group's member list, held as GroupBean entries, with an editable flag; the list stays
 * null until setGroupMembersList or a direct field write supplies one.
 */
package com.welravo.instavoice.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupInfoBean extends BaseBean implements Serializable {
    public boolean editable;

    public ArrayList<GroupBean> groupMembersList;

    public ArrayList<GroupBean> getGroupMembersList() {
        return groupMembersList;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setGroupMembersList(ArrayList<GroupBean> groupMembersList) {
        this.groupMembersList = groupMembersList;
    }

}
