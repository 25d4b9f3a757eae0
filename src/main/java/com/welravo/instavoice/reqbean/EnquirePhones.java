/*
 * Request bean carrying a list of ContactsReq entries, one per phone contact; the list is null
 * until setContacts stores one.
 */
package com.welravo.instavoice.reqbean;

import java.util.ArrayList;

public class EnquirePhones extends RequestBean {

	public EnquirePhones() {
		contacts = null;
	}

	private ArrayList<ContactsReq> contacts = null;

	public ArrayList<ContactsReq> getContacts() {
		return contacts;
	}

	public void setContacts(ArrayList<ContactsReq> contacts) {
		this.contacts = contacts;
	}

}
