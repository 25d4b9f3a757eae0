/*
 * Groups one device contact: its device_contact_id, display name and the list of ContactDetailInfo
 * entries under it, all null until set.
 */
package com.welravo.instavoice.reqbean;

import java.util.ArrayList;

public class ContactList {

	private Long device_contact_id = null;
	private String display_name = null;
	private ArrayList<ContactDetailInfo> contact_list = null;

	/**
	 * Sets the three fields to null, matching their initializers, so a new instance carries no
	 * list until setContact_list supplies one.
	 */
	public ContactList() {
		device_contact_id = null;
		display_name = null;
		contact_list = null;
	}

	public ArrayList<ContactDetailInfo> getContact_list() {
		return contact_list;
	}

	public Long getDevice_contact_id() {
		return device_contact_id;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setContact_list(ArrayList<ContactDetailInfo> contact_list) {
		this.contact_list = contact_list;
	}

	public void setDevice_contact_id(Long device_contact_id) {
		this.device_contact_id = device_contact_id;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

}
