/*
 * Holds one settings key and value as strings together with the long id of the logged-in user. The
 * key and value start empty and the id starts at 0.
 */
package com.welravo.instavoice.beans;

public class SettingsBean extends BaseBean {
	
	private String key = "";
	private String value = "";
	private long loggedInId;
		
public SettingsBean() {
	}
	
	public String getKey() {
		return key;
	}
	public long getLoggedInId() {
		return this.loggedInId;
	}
	public String getValue() {
		return value;
	}

	public void setKey(String key) {
		this.key = key;
	}
	public void setLoggedInId(long loggedInId) {
		this.loggedInId = loggedInId;
	}
	public void setValue(String value) {
		this.value = value;
	}

}
