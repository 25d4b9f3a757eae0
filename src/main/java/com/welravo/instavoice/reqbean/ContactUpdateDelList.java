/*
 * Groups one device contact for an update or delete: its device_contact_id, display name,
 * operation, status fields and a list of ContactDetailUpdateDelInfo entries.
 */
package com.welravo.instavoice.reqbean;

import java.util.ArrayList;

public class ContactUpdateDelList {

	private Long device_contact_id = null;
	private String display_name = null;
	/**
	 * Unlike ContactDetailUpdateDelInfo, where status starts as "", status here starts null, so
	 * getStatus can return null on a fresh instance.
	 */
	private String operation = null, status_msg = null, status = null;
	private ArrayList<ContactDetailUpdateDelInfo> contact_list = null;

	public ContactUpdateDelList() {
		device_contact_id = null;
		operation = null;
		display_name = null;
		status_msg = null;
		status = null;
		contact_list = null;
	}

	public ArrayList<ContactDetailUpdateDelInfo> getContact_list() {
		return contact_list;
	}

	public Long getDevice_contact_id() {
		return device_contact_id;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public String getOperation() {
		return operation;
	}

	public String getStatus() {
		return status;
	}

	public String getStatus_msg() {
		return status_msg;
	}

	/**
	 * Stores the passed list reference itself, so later changes the caller makes to that list show
	 * up in this object.
	 */
	public void setContact_list(
			ArrayList<ContactDetailUpdateDelInfo> contact_list) {
		this.contact_list = contact_list;
	}

	public void setDevice_contact_id(Long device_contact_id) {
		this.device_contact_id = device_contact_id;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatus_msg(String status_msg) {
		this.status_msg = status_msg;
	}
}
