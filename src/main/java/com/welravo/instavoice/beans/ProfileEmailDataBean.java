package com.welravo.instavoice.beans;

/**
 * @name : ProfileEmailData Bean
 * @desc : This class Store Email Id's  of Blogger , consumer contact 
 * 
 **/ 

public class ProfileEmailDataBean extends BaseBean {

	public ProfileEmailDataBean() {
	}
	
	/**
	 * The email starts as "" rather than null, and contactId starts at 0 until set.
	 */
	private String contactEmail = "";
	private long contactId;
	
	public String getContactEmail() {
		return contactEmail;
	}

	public long getContactId() {
		return contactId;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}
	
}
