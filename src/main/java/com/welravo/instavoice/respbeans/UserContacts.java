package com.welravo.instavoice.respbeans;

/**
 * Contact entry. Fields are public as well as having accessors, so direct writes skip the setters.
 * Text fields start null and is_primary starts false.
 */
public class UserContacts {

	public String contact_id;
	public boolean is_primary;
	public String carrier;
	public String contact_type;
	public String country_code;
	public String status;
	public String blogger_id;
	
	/**
	 * @return the contact_id
	 */
	public String getContact_id() {
		return contact_id;
	}
	/**
	 * @return the is_primary
	 */
	public boolean isIs_primary() {
		return is_primary;
	}
	/**
	 * @return the carrier
	 */
	public String getCarrier() {
		return carrier;
	}
	/**
	 * @return the contact_type
	 */
	public String getContact_type() {
		return contact_type;
	}
	/**
	 * @return the country_code
	 */
	public String getCountry_code() {
		return country_code;
	}
	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}
	/**
	 * @return the blogger_id
	 */
	public String getBlogger_id() {
		return blogger_id;
	}
	/**
	 * @param contact_id the contact_id to set
	 */
	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}
	/**
	 * @param is_primary the is_primary to set
	 */
	public void setIs_primary(boolean is_primary) {
		this.is_primary = is_primary;
	}
	/**
	 * @param carrier the carrier to set
	 */
	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}
	/**
	 * @param contact_type the contact_type to set
	 */
	public void setContact_type(String contact_type) {
		this.contact_type = contact_type;
	}
	/**
	 * @param country_code the country_code to set
	 */
	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * @param blogger_id the blogger_id to set
	 */
	public void setBlogger_id(String blogger_id) {
		this.blogger_id = blogger_id;
	}
	
	
}
