package com.welravo.instavoice.respbeans;

/**
 * One contact's error entry. Here err_code is an int and the reason is err_reason, while
 * InvalidContactList uses a String code and error_reason.
 */
public class InvalidContactIdsRes {
	private String contact;
	private String type;
	/**
	 * Reads 0 when never set.
	 */
	private int err_code;
	private String err_reason;
	/**
	 * @return the contact
	 */
	public String getContact() {
		return contact;
	}
	/**
	 * @param contact the contact to set
	 */
	public void setContact(String contact) {
		this.contact = contact;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @return the err_code
	 */
	public int getErr_code() {
		return err_code;
	}
	/**
	 * @param err_code the err_code to set
	 */
	public void setErr_code(int err_code) {
		this.err_code = err_code;
	}
	/**
	 * @return the err_reason
	 */
	public String getErr_reason() {
		return err_reason;
	}
	/**
	 * @param err_reason the err_reason to set
	 */
	public void setErr_reason(String err_reason) {
		this.err_reason = err_reason;
	}
	
	
}
