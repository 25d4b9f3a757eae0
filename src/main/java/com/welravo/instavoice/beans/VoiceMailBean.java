package com.welravo.instavoice.beans;

/**
 * The Class VoiceMailBean to set and get details of voice mail in the class.
 */
public class VoiceMailBean {
	
	/** The mc_enabled. */
    private boolean mc_enabled = false;
	
	/** The vsms_enabled. */
	private boolean vsms_enabled = false;
	
	/** The email. */
	public String email = "";
	
	/**
	 * Gets the email.
	 *
	 * @return the email
	 */
	public String getEmail() {
		// email is public and starts as "", so direct writes bypass setEmail. setEmail(null)
		// replaces the "" default with null.
		return email;
	}
	
	/**
	 * Checks if is mc_enabled.
	 *
	 * @return the mc_enabled
	 */
	public boolean isMc_enabled() {
		// Both flags start false.
		return mc_enabled;
	}
	
	/**
	 * Checks if is vsms_enabled.
	 *
	 * @return the vsms_enabled
	 */
	public boolean isVsms_enabled() {
		return vsms_enabled;
	}
	
	/**
	 * Sets the email.
	 *
	 * @param email the new email
	 */
	public void setEmail(String email) {
		this.email = email;
	}
	
	/**
	 * Sets the mc_enabled.
	 *
	 * @param mc_enabled the new mc_enabled
	 */
	public void setMc_enabled(boolean mc_enabled) {
		this.mc_enabled = mc_enabled;
	}
	
	/**
	 * Sets the vsms_enabled.
	 *
	 * @param vsms_enabled the new vsms_enabled
	 */
	public void setVsms_enabled(boolean vsms_enabled) {
		this.vsms_enabled = vsms_enabled;
	}
	
	
}
