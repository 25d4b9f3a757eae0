/*
 * Wraps a list of BlockedUserList entries on top of ResponseBean; the field starts null, and the
 * setter stores the passed list itself without copying.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class FetchBlockedUserRespBean extends ResponseBean{
    private ArrayList<BlockedUserList> blocked_user_list;

    public ArrayList<BlockedUserList> getBlocked_user_list() {
        return blocked_user_list;
    }

    public void setBlocked_user_list(ArrayList<BlockedUserList> blogger_list) {
        this.blocked_user_list = blogger_list;
    }
}
