/*
 * Records one block entry: the contact id, a long blocked-date value, the logged-in user's id and
 * a type string. It inherits BaseBean's compareWith unchanged, so compareTo reports every pair as
 * equal.
 */
package com.welravo.instavoice.beans;

public class BlockedUserBean extends BaseBean {
	private String contactId;
	private long dateOfBlocked;
	private long loggedInId;
	private String type;

	public String getContact_id() {
		return contactId;
	}

	public long getDate_of_blocked() {
		return dateOfBlocked;
	}

	public long getLogged_in_id() {
		return loggedInId;
	}

	public String getType() {
		return type;
	}

	public void setContact_id(String contactId) {
		this.contactId = contactId;
	}

	public void setDate_of_blocked(long dateOfBlocked) {
		this.dateOfBlocked = dateOfBlocked;
	}

	public void setLogged_in_id(long loggedInId) {
		this.loggedInId = loggedInId;
	}

	public void setType(String type) {
		this.type = type;
	}

}
