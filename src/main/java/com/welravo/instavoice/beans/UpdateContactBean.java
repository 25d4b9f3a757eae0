package com.welravo.instavoice.beans;

/**
 * The Class UpdateContactBean to update contact numbers.
 */
public class UpdateContactBean {

	/** The update value. */
	public String updateValue;
	
	/** The update status. */
	public int updateStatus;
	
}
