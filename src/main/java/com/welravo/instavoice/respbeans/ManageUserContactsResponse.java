package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

/**
 * All four fields are public and also have accessors. Direct writes and setters change the same
 * state.
 */
public class ManageUserContactsResponse extends ResponseBean {

	public String contact = null;
	public String type = null;
	/**
	 * Null until set, like contact and type.
	 */
	public String user_secure_key = null;
	/**
	 * Null until set. The setter stores the given list itself, not a copy.
	 */
	public ArrayList<UserContacts> user_contacts = null;

	/**
	 * @return the contact
	 */
	public String getContact() {
		return contact;
	}

	/**
	 * @param contact
	 *            the contact to set
	 */
	public void setContact(String contact) {
		this.contact = contact;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the user_secure_key
	 */
	public String getUser_secure_key() {
		return user_secure_key;
	}

	/**
	 * @param user_secure_key
	 *            the user_secure_key to set
	 */
	public void setUser_secure_key(String user_secure_key) {
		this.user_secure_key = user_secure_key;
	}

	/**
	 * @return the user_contacts
	 */
	public ArrayList<UserContacts> getUser_contacts() {
		return user_contacts;
	}

	/**
	 * @param user_contacts
	 *            the user_contacts to set
	 */
	public void setUser_contacts(ArrayList<UserContacts> user_contacts) {
		this.user_contacts = user_contacts;
	}

}
