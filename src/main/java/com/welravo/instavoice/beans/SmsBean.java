/*
 * Holds an SMS address and body as public fields, both null until set.
 */
package com.welravo.instavoice.beans;

public class SmsBean {
	
	public String address = null;
	public String body = null;	
}
