/*
 * Holds one rejected contact: the contact, its type, an error code and a reason, all kept as
 * strings, with setters that do no checks.
 */
package com.welravo.instavoice.respbeans;

public class InvalidContactList {
	
	private String contact;
	private String type;
	/**
	 * Unlike InvalidContactIdsRes, which keeps err_code as an int, this stores it as text.
	 */
	private String err_code;
	private String error_reason;
	
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getErr_code() {
		return err_code;
	}
	public void setErr_code(String err_code) {
		this.err_code = err_code;
	}
	public String getError_reason() {
		return error_reason;
	}
	public void setError_reason(String error_reason) {
		this.error_reason = error_reason;
	}

}
