/*
 * Adds a ContactList list to ResponseBean; it starts null, and the getter hands back the stored
 * list itself, so edits made through it change this response.
 */
package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.reqbean.ContactList;

import java.util.ArrayList;

public class EnquirePhonesResponse extends ResponseBean {
	private ArrayList<ContactList> contacts;

	public ArrayList<ContactList> getContacts() {
		return contacts;
	}

	public void setContacts(ArrayList<ContactList> contacts) {
		this.contacts = contacts;
	}
}
