/*
 * Holds a location as four strings (locale, location name, longitude and latitude), all null until
 * set.
 */
package com.welravo.instavoice.respbeans;

public class FromLocationResp {

	private String locale;
	private String location_nm;
	/**
	 * Coordinates are kept as strings, so nothing here parses them or checks that they fall within
	 * a valid range.
	 */
	private String longitude;
	private String latitude;

	public String getLatitude() {
		return latitude;
	}

	public String getLocale() {
		return locale;
	}

	public String getLocation_nm() {
		return location_nm;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setLocation_nm(String location_nm) {
		this.location_nm = location_nm;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
