/*
 * Request carrying a cloud secure key and a separate error string for it, besides the common
 * RequestBean fields.
 */
package com.welravo.instavoice.reqbean;

public class SetDeviceInfo extends RequestBean {

	private String cloudSecureKey = null;
	/**
	 * Has no initializer, yet starts null like cloudSecureKey.
	 */
	private String cloudSecureKeyError;
	
	
	public String getCloud_secure_key() {
		return cloudSecureKey;
	}
	
	public String getCloud_secure_key_error() {
		return cloudSecureKeyError;
	}
		
	public void setCloud_secure_key(String cloudSecureKey) {
		this.cloudSecureKey = cloudSecureKey;
	}
	
	public void setCloud_secure_key_error(String cloudSecureKeyError) {
		this.cloudSecureKeyError = cloudSecureKeyError;
	}

}
