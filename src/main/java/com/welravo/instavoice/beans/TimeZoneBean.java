package com.welravo.instavoice.beans;

/**
 * The Class TimeZoneBean to set time zone values in the class.
 */
public class TimeZoneBean {

	/** The gmt time. */
	String gmtTime = null;
	
	/** The country name. */
	String countryName = null;
	
	/** The time zone name. */
	String timeZoneName = null;
	
	/**
	 * Instantiates a new time zone bean.
	 */
	public TimeZoneBean() {
		// All three fields start null and are package-private, so same-package code can set them
		// without these setters. Callers must handle null for any field that was never set.
		super();
	}

	/**
	 * Gets the country name.
	 *
	 * @return the country name
	 */
	public String getCountryName() {
		// Returns null until setCountryName is called, because no default value is supplied.
		return countryName;
	}

	/**
	 * Gets the gmt time.
	 *
	 * @return the gmt time
	 */
	public String getGmtTime() {
		return gmtTime;
	}

	/**
	 * Gets the time zone name.
	 *
	 * @return the time zone name
	 */
	public String getTimeZoneName() {
		return timeZoneName;
	}

	/**
	 * Sets the country name.
	 *
	 * @param countryName the new country name
	 */
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	/**
	 * Sets the gmt time.
	 *
	 * @param gmtTime the new gmt time
	 */
	public void setGmtTime(String gmtTime) {
		this.gmtTime = gmtTime;
	}

	/**
	 * Sets the time zone name.
	 *
	 * @param timeZoneName the new time zone name
	 */
	public void setTimeZoneName(String timeZoneName) {
		this.timeZoneName = timeZoneName;
	}

}
