/*
 * Extends ResponseBean with a following_list of FollowingListResp items that stays null until
 * setFollowing_list runs.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class SubscribeResponse extends ResponseBean {

	private ArrayList<FollowingListResp> following_list;

	/**
	 * @return the following_list
	 */
	public ArrayList<FollowingListResp> getFollowing_list() {
		return following_list;
	}

	/**
	 * @param following_list
	 *            the following_list to set
	 */
	public void setFollowing_list(ArrayList<FollowingListResp> following_list) {
		// Stores the given reference, not a copy.
		this.following_list = following_list;
	}

}
