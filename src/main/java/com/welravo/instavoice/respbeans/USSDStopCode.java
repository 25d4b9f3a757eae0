package com.welravo.instavoice.respbeans;

/**
 * One USSD stop entry: a type and its code text, both null until set.
 */
public class USSDStopCode {

	private String type;
	private String code;
	
	
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}
	
	
}
