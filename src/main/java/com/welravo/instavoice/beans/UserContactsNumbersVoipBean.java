package com.welravo.instavoice.beans;

/**
 * The Class UserContactsNumbersVoipBean to set user's contacts VOIP details in the class.
 */
public class UserContactsNumbersVoipBean {
	
	/** The is_voip_enabled. */
	public boolean is_voip_enabled;
	
	/** The contact number. */
	public String contactNumber;
	
	/** The vm enabled. */
	public boolean vmEnabled;
	
	/** The primary. */
	public boolean primary;
	
	/** The voip status. */
	public boolean voipStatus;
	
	/** The country vmSport. */
	public boolean countryVMSport;
	
	/** The carrier. */
	public String carrier;
	
	/** The country_code. */
	private String country_code;
	
	/** The network_id. */
	private String network_id;
	
	/** The network_name. */
	private String network_name;
	
	/** The vsms_node_id. */
	private int vsms_node_id;
	
	/**
	 * Gets the carrier.
	 *
	 * @return the carrier
	 */
	public String getCarrier() {
		// The first seven fields are public and the last four private. Only country_code,
		// network_id, network_name and vsms_node_id are reached solely through accessors. All
		// String fields start null.
		return carrier;
	}
	
	/**
	 * Gets the contact number.
	 *
	 * @return the contact number
	 */
	public String getContactNumber() {
		return contactNumber;
	}
	
	/**
	 * Gets the country_code.
	 *
	 * @return the country_code
	 */
	public String getCountry_code() {
		return country_code;
	}
	
	/**
	 * Gets the network_id.
	 *
	 * @return the network_id
	 */
	public String getNetwork_id() {
		return network_id;
	}
	
	/**
	 * Gets the network_name.
	 *
	 * @return the network_name
	 */
	public String getNetwork_name() {
		return network_name;
	}
	
	/**
	 * Gets the vsms_node_id.
	 *
	 * @return the vsms_node_id
	 */
	public int getVsms_node_id() {
		// vsms_node_id starts at 0, so 0 cannot be told apart from a node id never set.
		return vsms_node_id;
	}
	
	/**
	 * Checks if is country vmSport.
	 *
	 * @return true, if is country vmSport
	 */
	public boolean isCountryVMSport() {
		// countryVMSport, vmEnabled, voipStatus and is_voip_enabled are independent flags, and
		// setting one never changes another.
		return countryVMSport;
	}
	
	/**
	 * Checks if is primary.
	 *
	 * @return true, if is primary
	 */
	public boolean isPrimary() {
		return primary;
	}
	
	/**
	 * Checks if is vm enabled.
	 *
	 * @return true, if is vm enabled
	 */
	public boolean isVmEnabled() {
		return vmEnabled;
	}
	
	/**
	 * Checks if is voip status.
	 *
	 * @return true, if is voip status
	 */
	public boolean isVoipStatus() {
		return voipStatus;
	}
	
	/**
	 * Checks if is is_voip_enabled.
	 *
	 * @return true, if is is_voip_enabled
	 */
	public boolean is_voip_enabled() {
		// Bean introspection reads this accessor as property _voip_enabled, while
		// setIs_voip_enabled maps to is_voip_enabled. Tools that pair getters with setters
		// therefore treat them as two properties.
		return is_voip_enabled;
	}
	
	/**
	 * Sets the carrier.
	 *
	 * @param carrier the new carrier
	 */
	public void setCarrier(String carrier) {
		this.carrier = carrier;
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
	 * Sets the country vmSport.
	 *
	 * @param countryVMSport the new country vmSport
	 */
	public void setCountryVMSport(boolean countryVMSport) {
		this.countryVMSport = countryVMSport;
	}
	
	/**
	 * Sets the country_code.
	 *
	 * @param countryCode the new country_code
	 */
	public void setCountry_code(String countryCode) {
		country_code = countryCode;
	}
	
	/**
	 * Sets the is_voip_enabled.
	 *
	 * @param isVoipEnabled the new is_voip_enabled
	 */
	public void setIs_voip_enabled(boolean isVoipEnabled) {
		is_voip_enabled = isVoipEnabled;
	}
	
	/**
	 * Sets the network_id.
	 *
	 * @param networkId the new network_id
	 */
	public void setNetwork_id(String networkId) {
		network_id = networkId;
	}
	
	/**
	 * Sets the network_name.
	 *
	 * @param networkName the new network_name
	 */
	public void setNetwork_name(String networkName) {
		network_name = networkName;
	}
	
	/**
	 * Sets the primary.
	 *
	 * @param primary the new primary
	 */
	public void setPrimary(boolean primary) {
		this.primary = primary;
	}
	
	/**
	 * Sets the vm enabled.
	 *
	 * @param vmEnabled the new vm enabled
	 */
	public void setVmEnabled(boolean vmEnabled) {
		this.vmEnabled = vmEnabled;
	}
	
	/**
	 * Sets the voip status.
	 *
	 * @param voipStatus the new voip status
	 */
	public void setVoipStatus(boolean voipStatus) {
		this.voipStatus = voipStatus;
	}
	
	/**
	 * Sets the vsms_node_id.
	 *
	 * @param vsmsNodeId the new vsms_node_id
	 */
	public void setVsms_node_id(int vsmsNodeId) {
		vsms_node_id = vsmsNodeId;
	}
	
	

}
