/*
 * Holds one support contact: a category id and name, a contact id and type, a photo URL and a
 * phone, all strings that stay null until set. Each value has a getter and setter; the photo
 * accessors are named getPhoto_url and setPhoto_url while the field is photoUrl, so callers must
 * use those names.
 */
package com.welravo.instavoice.beans;

public class SupportContactBean extends BaseBean {
	private String supportCatID;
	private String supportCategory;
	private String contactId;
	private String photoUrl;
	private String contactType;
	private String phone;
	
	public String getContactId() {
		return contactId;
	}
	
	public String getContactType() {
		return contactType;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public String getPhoto_url() {
		return photoUrl;
	}
	
	public String getSupportCatID() {
		return supportCatID;
	}
	
	public String getSupportCategory() {
		return supportCategory;
	}
	
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	
	public void setContactType(String contactType) {
		this.contactType = contactType;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public void setPhoto_url(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	
	public void setSupportCatID(String supportCatID) {
		this.supportCatID = supportCatID;
	}
	
	public void setSupportCategory(String supportCategory) {
		this.supportCategory = supportCategory;
	}
	
}
