/*
 * Holds a contact linked to a user id. Display name, contact id and picture link are Strings, and
 * iv_user_id is a primitive long that reads 0 until set; the accessors only store and return.
 */
package com.welravo.instavoice.respbeans;

public class ContactIVBean {

	private String display_name;
	private long iv_user_id;
	private String contact_id;
	private String pic_uri;

	public String getContact_id() {
		return contact_id;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public long getIv_user_id() {
		return iv_user_id;
	}

	public String getPic_uri() {
		return pic_uri;
	}

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public void setIv_user_id(long iv_user_id) {
		this.iv_user_id = iv_user_id;
	}

	public void setPic_uri(String pic_uri) {
		this.pic_uri = pic_uri;
	}
}
