/*
 * Holds one contact with its number, type, sub type and user id. Here contact_id is a String and
 * vsms_user a boolean, while in ContactsRes both are ints.
 */
package com.welravo.instavoice.respbeans;

public class ContactsExRes {

	private String contact_id;
	private String contact_number;
	private String contact_type;
	/**
	 * Primitive long, so it reads 0 when no user id was set.
	 */
	private long iv_user_id;
	private String contact_sub_type;
	/**
	 * Primitive boolean, so the getter is isVsms_user and an unset value reads false.
	 */
	private boolean vsms_user;

	public String getContact_id() {
		return contact_id;
	}

	public String getContact_number() {
		return contact_number;
	}

	public String getContact_sub_type() {
		return contact_sub_type;
	}

	public String getContact_type() {
		return contact_type;
	}

	public long getIv_user_id() {
		return iv_user_id;
	}

	public boolean isVsms_user() {
		return vsms_user;
	}

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}

	public void setContact_number(String contact_number) {
		this.contact_number = contact_number;
	}

	public void setContact_sub_type(String contact_sub_type) {
		this.contact_sub_type = contact_sub_type;
	}

	public void setContact_type(String contact_type) {
		this.contact_type = contact_type;
	}

	public void setIv_user_id(long iv_user_id) {
		this.iv_user_id = iv_user_id;
	}

	public void setVsms_user(boolean vsms_user) {
		this.vsms_user = vsms_user;
	}

}
