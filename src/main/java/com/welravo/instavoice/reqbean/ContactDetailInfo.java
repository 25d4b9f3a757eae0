/*
 * Describes one contact detail (id, type, sub-type, user id, a vsms flag, a CalendarBean date and
 * a picture URI) as nullable fields filled one by one through setters.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.respbeans.CalendarBean;

public class ContactDetailInfo {
	private String contact_id = null, contact_type = null;
	private Long contact_sub_type = null, iv_user_id = null;
	private Boolean vsms_user = null;
	private CalendarBean tr_date = null;
	private String pic_uri;

	public ContactDetailInfo() {
		contact_id = null;
		contact_type = null;
		contact_sub_type = null;
		iv_user_id = null;
		vsms_user = null;
		tr_date = null;
	}

	public String getContact_id() {
		return contact_id;
	}

	public Long getContact_sub_type() {
		return contact_sub_type;
	}

	public String getContact_type() {
		return contact_type;
	}

	/**
	 * Unboxes the Long field, so calling this before setIv_user_id throws NullPointerException;
	 * the setter takes a primitive, so once set the field cannot go back to null through it.
	 */
	public long getIv_user_id() {
		return iv_user_id;
	}

	public String getPic_uri() {
		return pic_uri;
	}

	public CalendarBean getTr_date() {
		return tr_date;
	}

	/**
	 * Same rule as getIv_user_id: reading the flag before setVsms_user throws NullPointerException
	 * on unboxing.
	 */
	public boolean isVsms_user() {
		return vsms_user;
	}

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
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

	public void setPic_uri(String pic_uri) {
		this.pic_uri = pic_uri;
	}

	public void setTr_date(CalendarBean tr_date) {
		this.tr_date = tr_date;
	}

	public void setVsms_user(boolean vsms_user) {
		this.vsms_user = vsms_user;
	}

}
