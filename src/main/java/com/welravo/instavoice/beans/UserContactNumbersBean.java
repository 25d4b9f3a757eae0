package com.welravo.instavoice.beans;

/**
 * The Class UserContactNumbersBean to set details of user's contacts in the class.
 */
public class UserContactNumbersBean extends BaseBean {
	
	/** The contact number. */
	public String contactNumber;
	
	/** The contact_type. */
	public String contact_type;
	
	/** The displayFormattedNumber. */
	public String displayFormattedNumber;
	
	/** The is_primary. */
	public boolean is_primary;
	
	/** The verified. */
	public boolean verified;
	
	/** The selected. */
	public boolean selected = false;
	
	/** The rawNumber. */
	public String rawNumber;
	
	/** The hidden. */
	public boolean hidden = false;

	/** The country code of the number. */
	public String countryCode;

	/** Country support of the number: enabled, and voicemail supported. */
	public boolean numberFlag;
	public boolean numberSubFlag;
	
	/**
	 * Instantiates a new user contact numbers bean.
	 */
	public UserContactNumbersBean(){
		// selected and hidden start false and have no accessors here, so code reaches them only
		// through the public fields. is_primary and verified start false by Java default.
		super();
	}
	
	/**
	 * Gets the contact number.
	 *
	 * @return the contact number
	 */
	public String getContactNumber() {
		// Fields are public, so this getter and a direct field read return the same reference. No
		// copy or check is made.
		return contactNumber;
	}
	
	/**
	 * Gets the contact_type.
	 *
	 * @return the contact_type
	 */
	public String getContact_type() {
		return contact_type;
	}
	
	/**
	 * Gets the display formatted number.
	 *
	 * @return the display formatted number
	 */
	public String getDisplayFormattedNumber() {
		return displayFormattedNumber;
	}
	
	/**
	 * Checks if is is_primary.
	 *
	 * @return true, if is is_primary
	 */
	public boolean isIs_primary() {
		// The getter is named isIs_primary because the field name already starts with is_.
		return is_primary;
	}
	
	/**
	 * Checks if is verified.
	 *
	 * @return true, if is verified
	 */
	public boolean isVerified() {
		return verified;
	}
	
	/**
	 * Sets the contact number.
	 *
	 * @param contactNumber the new contact number
	 */
	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}
	
	/**
	 * Sets the contact_type.
	 *
	 * @param contactType the new contact_type
	 */
	public void setContact_type(String contactType) {
		contact_type = contactType;
	}
	
	/**
	 * Sets the display formatted number.
	 *
	 * @param displayFormattedNumber the new display formatted number
	 */
	public void setDisplayFormattedNumber(String displayFormattedNumber) {
		this.displayFormattedNumber = displayFormattedNumber;
	}
	
	/**
	 * Sets the is_primary.
	 *
	 * @param isPrimary the new is_primary
	 */
	public void setIs_primary(boolean isPrimary) {
		is_primary = isPrimary;
	}
	
	/**
	 * Sets the verified.
	 *
	 * @param verified the new verified
	 */
	public void setVerified(boolean verified) {
		this.verified = verified;
	}
	
	
	
	
}
