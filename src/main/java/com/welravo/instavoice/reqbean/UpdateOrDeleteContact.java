/*
 * Wraps a list of contact update or delete entries in a request bean; the list is stored and
 * returned as the same reference and stays null until set.
 */
package com.welravo.instavoice.reqbean;

import java.util.ArrayList;

public class UpdateOrDeleteContact extends RequestBean {
	
	private ArrayList<ContactUpdateDelList> contacts = null;

	public ArrayList<ContactUpdateDelList> getContacts() {
		return contacts;
	}

	public void setContacts(ArrayList<ContactUpdateDelList> contacts) {
		this.contacts = contacts;
	}

}
