/*
 * Adds a group id to ResponseBean; it starts as an empty String rather than null.
 */
package com.welravo.instavoice.respbeans;

public class CreateGroupResponse extends ResponseBean {
	private String group_id = new String();

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
}
