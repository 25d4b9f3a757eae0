package com.welravo.instavoice.reqbean;

/**
 * Request bean holding a group_id plus all_groups and fetch_members flags; the flags default to
 * false while group_id starts null.
 */
public class FetchGroupInfoReq extends RequestBean {

	private String group_id = null;
	private boolean all_groups, fetch_members;

	public String getGroup_id() {
		return group_id;
	}

	public boolean isAll_groups() {
		return all_groups;
	}

	public boolean isFetch_members() {
		return fetch_members;
	}

	public void setAll_groups(boolean all_groups) {
		this.all_groups = all_groups;
	}
	 
	public void setFetch_members(boolean fetch_members) {
		this.fetch_members = fetch_members;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

}
