package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.reqbean.ContactUpdateDelList;

import java.util.ArrayList;

/**
 * Contact update reply. contacts stays null until set, while status_msg starts as an empty string.
 */
public class UpdateContactRespBean extends ResponseBean {


	private ArrayList<ContactUpdateDelList> contacts;
	private String status_msg ="";
	/**
	 * @return the contacts
	 */
	public ArrayList<ContactUpdateDelList> getContacts() {
		return contacts;
	}
	/**
	 * @return the status_msg
	 */
	public String getStatus_msg() {
		return status_msg;
	}
	/**
	 * @param contacts the contacts to set
	 */
	public void setContacts(ArrayList<ContactUpdateDelList> contacts) {
		this.contacts = contacts;
	}
	/**
	 * @param status_msg the status_msg to set
	 */
	public void setStatus_msg(String status_msg) {
		this.status_msg = status_msg;
	}
	
	
}
