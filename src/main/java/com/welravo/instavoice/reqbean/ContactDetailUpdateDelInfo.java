/*
 * Carries one contact detail for an update or delete, with an operation string and status fields
 * alongside the contact's id, type, sub-type, number, user id and vsms flag.
 */
package com.welravo.instavoice.reqbean;

public class ContactDetailUpdateDelInfo {

	/**
	 * status starts as an empty string, not null, so getStatus returns "" rather than null until a
	 * status is set; every other field starts null.
	 */
	private String status = "", status_msg = null;
	private String contact_id = null, contact_type = null, operation = null;
	private Long contact_sub_type = null, iv_user_id = null;
	private Boolean vsms_user = null;
	private String contact_number = null;

	public ContactDetailUpdateDelInfo() {
		status = "";
		status_msg = null;
		contact_id = null;
		contact_type = null;
		contact_sub_type = null;
		iv_user_id = null;
		vsms_user = null;
		operation = null;

	}

	public String getContact_id() {
		return contact_id;
	}

	public String getContact_number() {
		return contact_number;
	}

	public Long getContact_sub_type() {
		return contact_sub_type;
	}

	public String getContact_type() {
		return contact_type;
	}

	/**
	 * Unboxes iv_user_id, so calling this before setIv_user_id throws NullPointerException,
	 * because the constructor leaves the field null.
	 */
	public long getIv_user_id() {
		return iv_user_id;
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
	 * Likewise unboxes vsms_user, which stays null until setVsms_user is called, so an early call
	 * throws NullPointerException.
	 */
	public boolean isVsms_user() {
		return vsms_user;
	}

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}

	public void setContact_number(String contact_number) {
		this.contact_number = contact_number;
	}

	public void setContact_sub_type(Long contact_sub_type) {
		this.contact_sub_type = contact_sub_type;
	}

	public void setContact_type(String contact_type) {
		this.contact_type = contact_type;
	}

	public void setIv_user_id(long iv_user_id) {
		this.iv_user_id = iv_user_id;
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

	public void setVsms_user(boolean vsms_user) {
		this.vsms_user = vsms_user;
	}

}
