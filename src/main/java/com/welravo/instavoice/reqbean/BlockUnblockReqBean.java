/*
 * Request bean carrying a list of BlockUnblockContactsList entries; the list is null until
 * setContacts stores the caller's list reference.
 */
package com.welravo.instavoice.reqbean;

import java.util.ArrayList;

public class BlockUnblockReqBean extends RequestBean {
	
	private ArrayList<BlockUnblockContactsList> contacts = null;

	public BlockUnblockReqBean() {
		contacts = null;
	}
	
	public ArrayList<BlockUnblockContactsList> getContacts() {
		return contacts;
	}

	public void setContacts(ArrayList<BlockUnblockContactsList> contacts) {
		this.contacts = contacts;
	}

}
