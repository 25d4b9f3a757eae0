/*
 * Request bean whose single field is filled by parsing a string into key/value pairs.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.utility.AppUtils;

import java.util.HashMap;

public class IVInstallUpdateReq extends RequestBean{

	private HashMap<String, String> app_tracker_data;

	public HashMap<String, String> getApp_tracker_data() {
		return app_tracker_data;
	}

	/**
	 * Takes a raw query string and stores the map that AppUtils.parseQueryString builds from it,
	 * so the getter returns a HashMap rather than the string passed in.
	 */
	public void setApp_tracker_data(String app_tracker_data) {
		this.app_tracker_data = AppUtils.parseQueryString(app_tracker_data);
	}
	
	

}
