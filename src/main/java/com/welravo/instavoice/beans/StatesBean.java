/*
 * Holds one state's id, name and country code as strings, each starting empty and each read or
 * written through its own getter and setter.
 */
package com.welravo.instavoice.beans;

public class StatesBean extends BaseBean {
	private String stateId = "";
	private String stateName = "";
	private String countryCode = "";
	
	public String getCountryCode() {
		return countryCode;
	}


	public String getStateId() {
		return stateId;
	}

	public String getStateName() {
		return stateName;
	}

	
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	
	public void setStateId(String stateId) {
		this.stateId = stateId;
	}
	
	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
	
}
