/*
 * Holds an int value and an enabled flag plus either a scheduled flag or an address, depending on
 * the constructor used; only the value can be read back.
 */
package com.welravo.reachme.net;

public class NumberStatus {

	private int value;
	private boolean enabled;
	/**
	 * Boxed, so it stays null when the address constructor is used.
	 */
	private Boolean scheduled;
	private String address;

	public NumberStatus(int value, boolean enabled, Boolean scheduled) {
		super();
		this.value = value;
		this.enabled = enabled;
		this.scheduled = scheduled;
	}

	public NumberStatus(int value, boolean enabled, String address) {
		this.value = value;
		this.enabled = enabled;
		this.address = address;
	}

	public int getValue() {
		return value;
	}
}
