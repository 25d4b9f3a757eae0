/*
 * Plain location holder that ForwardMsg nests as from_location. It does not extend RequestBean.
 */
package com.welravo.instavoice.reqbean;

public class FromLocationReq {

	/**
	 * Coordinates are kept as strings, so no numeric parsing or range check happens here. All four
	 * fields start null.
	 */
	private String longitude = null;
	private String latitude = null;
	private String location_nm = null;
	private String locale = null;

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
