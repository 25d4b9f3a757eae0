/*
 * Request bean for managing a user's contacts: an operation name, the contact and its type, a
 * country code, a validation code and the PIN delivery choice, plus SIM and network operator
 * details. A set_as_primary flag and a sim_info_set flag are carried with them. All fields are set
 * independently with no checks, so keeping them consistent falls to the caller.
 */
package com.welravo.instavoice.reqbean;

public class ManageUserContactsReq extends RequestBean {

	/**
	 * This primitive flag stays false unless setSet_as_primary(true) is called.
	 */
	private boolean set_as_primary;

	private String operation;
	/**
	 * This primitive flag defaults to false. The SIM fields below are stored whether or not it is
	 * set, because no setter looks at it.
	 */
	private boolean sim_info_set;
	private String contact;
	private String contact_type;
	private String country_code;
	private String sim_operator_nm;
	private String send_pin_by;
	private String sim_network_operator_nm;
	private String sim_country_iso;
	/**
	 * sim_operator and sim_network_operator are separate from their _nm name fields. Each of the
	 * four has its own setter, and none of them fills another.
	 */
	private String sim_operator;
	private String sim_network_operator;
	/**
	 * Stored exactly as passed, with no format or length check.
	 */
	private String validation_code;

	public String getContact() {
		return contact;
	}

	public String getContact_type() {
		return contact_type;
	}

	public String getCountry_code() {
		return country_code;
	}

	public String getOperation() {
		return operation;
	}

	public String getSend_pin_by() {
		return send_pin_by;
	}

	public String getSim_country_iso() {
		return sim_country_iso;
	}

	public String getSim_network_operator() {
		return sim_network_operator;
	}

	public String getSim_network_operator_nm() {
		return sim_network_operator_nm;
	}

	public String getSim_operator() {
		return sim_operator;
	}

	public String getSim_operator_nm() {
		return sim_operator_nm;
	}

	public String getValidation_code() {
		return validation_code;
	}

	public boolean isSet_as_primary() {
		return set_as_primary;
	}

	public boolean isSim_info_set() {
		return sim_info_set;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setContact_type(String contact_type) {
		this.contact_type = contact_type;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setSend_pin_by(String send_pin_by) {
		this.send_pin_by = send_pin_by;
	}

	public void setSet_as_primary(boolean set_as_primary) {
		this.set_as_primary = set_as_primary;
	}

	public void setSim_country_iso(String sim_country_iso) {
		this.sim_country_iso = sim_country_iso;
	}

	public void setSim_info_set(boolean sim_info_set) {
		this.sim_info_set = sim_info_set;
	}

	public void setSim_network_operator(String sim_network_operator) {
		this.sim_network_operator = sim_network_operator;
	}

	public void setSim_network_operator_nm(String sim_network_operator_nm) {
		this.sim_network_operator_nm = sim_network_operator_nm;
	}

	public void setSim_operator(String sim_operator) {
		this.sim_operator = sim_operator;
	}

	public void setSim_operator_nm(String sim_operator_nm) {
		this.sim_operator_nm = sim_operator_nm;
	}

	public void setValidation_code(String validation_code) {
		this.validation_code = validation_code;
	}

}
