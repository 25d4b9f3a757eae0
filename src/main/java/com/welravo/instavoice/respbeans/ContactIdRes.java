/*
 * Pairs a contact value with its type string; both start null and the accessors only store and
 * return them.
 */
package com.welravo.instavoice.respbeans;

public class ContactIdRes {
	private String contact;
	private String type;

	public String getContact() {
		return contact;
	}

	public String getType() {
		return type;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setType(String type) {
		this.type = type;
	}

}
