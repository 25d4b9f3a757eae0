/*
 * Stores one phone number of a contact together with its type and the long id of the contact it
 * belongs to. The number and type start as empty strings rather than null, and the id stays 0
 * until setContactId is called.
 */
package com.welravo.instavoice.beans;

/**
 * @name : ProfilePhoneDataBean
 * @desc : This class Store phone numbers of Blogger , consumer contact 
 * 
 **/ 

public class ProfilePhoneDataBean extends BaseBean {

	public ProfilePhoneDataBean() {
	}
	
	private String contactPhoneType = "";
	private String contactPhoneNum = "";
	private long contactId;
	
	public long getContactId() {
		return contactId;
	}
	public String getContactPhoneNum() {
		return this.contactPhoneNum;
	}
	public String getContactPhoneType() {
		return this.contactPhoneType;
	}
	
	public void setContactId(long contactId) {
		this.contactId = contactId;
	}
	public void setContactPhoneNum(String phoneNum) {
		this.contactPhoneNum = phoneNum;
	}
	public void setContactPhoneType(String phoneType) {
		this.contactPhoneType = phoneType;
	}
}
