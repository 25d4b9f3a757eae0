package com.welravo.instavoice.respbeans;

public class UpdateGroupResponse extends ResponseBean{

	private String group_id;

	/**
	 * @return the group_id
	 */
	public String getGroup_id() {
		return group_id;
	}

	/**
	 * @param group_id the group_id to set
	 */
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	/**
	 * Starts group_id empty, not null, so getGroup_id returns non-null by default.
	 */
	public UpdateGroupResponse() {
		 this.group_id = new String();
	}


}
