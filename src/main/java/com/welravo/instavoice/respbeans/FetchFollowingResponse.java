/*
 * Adds a following_list of FollowingListResp entries to ResponseBean; the list starts null and is
 * stored and returned by reference.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class FetchFollowingResponse extends ResponseBean {

    private ArrayList<FollowingListResp> following_list;

    public ArrayList<FollowingListResp> getFollowing_list() {
        return following_list;
    }

    public void setFollowing_list(ArrayList<FollowingListResp> following_list) {
        this.following_list = following_list;
    }
}
