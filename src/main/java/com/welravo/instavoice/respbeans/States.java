package com.welravo.instavoice.respbeans;

/**
 * State entry with all three values held as text. Getters use camelCase names while the fields
 * keep snake_case.
 */
public class States   {

	
	private String country_code;
	/**
	 * A String here, but an int in StatesResp.
	 */
	private String state_id;
	private String state_name;
	
	

	/**
	 * @return the country_code
	 */
	public String getCountryCode() {
		return country_code;
	}

	/**
	 * @return the state_id
	 */
	public String getStateId() {
		return state_id;
	}

	/**
	 * @return the state_name
	 */
	public String getStateName() {
		return state_name;
	}

	/**
	 * @param country_code the country_code to set
	 */
	public void setCountryCode(String country_code) {
		this.country_code = country_code;
	}

	/**
	 * @param state_id the state_id to set
	 */
	public void setStateId(String state_id) {
		this.state_id = state_id;
	}

	/**
	 * @param state_name the state_name to set
	 */
	public void setStateName(String state_name) {
		this.state_name = state_name;
	}
	
	

}
