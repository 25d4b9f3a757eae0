/*
 * Compact contact record holding the contact and user ids, type and subtype, display name, picture
 * URI, and a transaction date with the last fetched transaction number. It does not extend
 * RequestBean, and it mixes camelCase and snake_case property names.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.respbeans.CalendarBean;

public class MinContactList {

	private String contactId;
	/**
	 * This field is boxed, so it can hold null, and the class never fills it itself.
	 */
	private Long ivUserId;
	private String user_type;
	private String display_name;
	private String pic_uri;
	private String contactType;
	/**
	 * The setter keeps the CalendarBean reference it is given and makes no copy.
	 */
	private CalendarBean trDate;
	/**
	 * This boxed Long starts null, so callers comparing it must handle the unset case.
	 */
	private Long lastFetchedTrNo;
	private String contactSubType;

	public String getContactId() {
		return contactId;
	}

	public String getContactSubType() {
		return contactSubType;
	}

	public String getContactType() {
		return contactType;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public Long getIvUserId() {
		return ivUserId;
	}

	/**
	 * transaction number
	 */
	public Long getLastFetchedTrNo() {
		return lastFetchedTrNo;
	}

	public String getPic_uri() {
		return pic_uri;
	}

	public CalendarBean getTrDate() {
		return trDate;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public void setContactSubType(String contactSubType) {
		this.contactSubType = contactSubType;
	}

	public void setContactType(String contactType) {
		this.contactType = contactType;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public void setIvUserId(Long ivUserId) {
		this.ivUserId = ivUserId;
	}

	/**
	 * transaction number
	 * 
	 * @param lastFetchedTrNo
	 */
	public void setLastFetchedTrNo(Long lastFetchedTrNo) {
		this.lastFetchedTrNo = lastFetchedTrNo;
	}

	public void setPic_uri(String pic_uri) {
		this.pic_uri = pic_uri;
	}

	public void setTrDate(CalendarBean trDate) {
		this.trDate = trDate;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

}
