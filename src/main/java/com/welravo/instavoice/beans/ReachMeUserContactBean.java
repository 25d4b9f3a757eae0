package com.welravo.instavoice.beans;

/**
 * One contact number of a user, with its carrier and flags. The fields are public, so code may set
 * them directly or through the setters, and both write the same fields. isPrimary, vmEnabled and
 * voipEnabled start false.
 */
public class ReachMeUserContactBean extends BaseBean {
	public boolean isPrimary;
	public String contactNumber;
	public String carrier;
	public boolean vmEnabled = false;
	public boolean voipEnabled = false;

	/**
	 * @return the carrier
	 */
	public String getCarrier() {
		return carrier;
	}

	/**
	 * @return the contactNumber
	 */
	public String getContactNumber() {
		return contactNumber;
	}

	/**
	 * @return the is_primary
	 */
	public boolean isIs_primary() {
		return isPrimary;
	}

	/**
	 * @return the vmEnabled
	 */
	public boolean isVmEnabled() {
		return vmEnabled;
	}

	/**
	 * @return the voipEnabled
	 */
	public boolean isVoipEnabled() {
		return voipEnabled;
	}

	/**
	 * @param carrier
	 *            the carrier to set
	 */
	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	/**
	 * @param contactNumber
	 *            the contactNumber to set
	 */
	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	/**
	 * @param is_primary
	 *            the is_primary to set
	 */
	public void setIs_primary(boolean is_primary) {
		this.isPrimary = is_primary;
	}

	/**
	 * @param vmEnabled
	 *            the vmEnabled to set
	 */
	public void setVmEnabled(boolean vmEnabled) {
		this.vmEnabled = vmEnabled;
	}

	/**
	 * @param voipEnabled
	 *            the voipEnabled to set
	 */
	public void setVoipEnabled(boolean voipEnabled) {
		this.voipEnabled = voipEnabled;
	}

}
