/*
 * Holds one contact number with its canonical number, an int contact id, a user id and an int
 * vsms_user flag; the accessors only store and return.
 */
package com.welravo.instavoice.respbeans;

public class ContactsRes {

	private String contact_number;
	private int contact_id;
	private long iv_user_id;
	/**
	 * An int rather than a boolean, so callers compare it to a number; it reads 0 until set.
	 */
	private int vsms_user;

	private String canonical_number;

	public String getCanonical_number() {
		return canonical_number;
	}

	public int getContact_id() {
		return contact_id;
	}

	public String getContact_number() {
		return contact_number;
	}

	public long getIv_user_id() {
		return iv_user_id;
	}

	public int getVsms_user() {
		return vsms_user;
	}

	public void setCanonical_number(String canonical_number) {
		this.canonical_number = canonical_number;
	}

	public void setContact_id(int contact_id) {
		this.contact_id = contact_id;
	}

	public void setContact_number(String contact_number) {
		this.contact_number = contact_number;
	}

	public void setIv_user_id(long iv_user_id) {
		this.iv_user_id = iv_user_id;
	}

	public void setVsms_user(int vsms_user) {
		this.vsms_user = vsms_user;
	}
}
