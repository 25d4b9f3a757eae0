/*
 * Holds one contact detail as strings, namely a type, a sub-type, a content value and an IV user
 * id, plus a blocked flag, each with a getter and setter. The strings start null and blocked
 * starts false, so callers must check for null before using a field that was never set.
 */
package com.welravo.instavoice.beans;

public class ProfileDataBean extends BaseBean {
		
	private String contactSubType = null;
	private String contactContent = null;
	private String contactType = null;
	/**
	 * Kept here as a String, unlike the long ivUserId in ProfileBean.
	 */
	private String ivUserId = null;
	private boolean blocked = false;

	public ProfileDataBean() {
	}
	
	public String getContactContent() {
		return contactContent;
	}
	public String getContactSubType() {
		return contactSubType;
	}
	public String getContactType() {
		return contactType;
	}
	public String getIvUserId() {
		return ivUserId;
	}

	public void setContactContent(String contactContent) {
		this.contactContent = contactContent;
	}

	public void setContactSubType(String contactSubType) {
		this.contactSubType = contactSubType;
	}

	public void setContactType(String contactType) {
		this.contactType = contactType;
	}

	public void setIvUserId(String ivUserId) {
		this.ivUserId = ivUserId;
	}
	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

}
