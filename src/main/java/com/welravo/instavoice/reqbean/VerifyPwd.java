/*
 * Holds password verification input whose fields are camelCase but whose accessors use snake_case
 * names such as login_id, so bean property names follow the accessors.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.utility.AppUtils;

import java.util.HashMap;

public class VerifyPwd extends RequestBean {

	private String loginId;
	private String pwd;
	private HashMap<String, String> appTrackerData;
	private String deviceId;

	public VerifyPwd(){
		super();
		this.loginId = null;
		this.pwd = null;
		this.deviceId = null;
		
	}
	public HashMap<String, String> getApp_tracker_data() {
		return appTrackerData;
	}

	public String getDevice_id() {
		return deviceId;
	}

	public String getLogin_id() {
		return loginId;
	}

	public String getPwd() {
		return pwd;
	}

	/**
	 * Takes a query-style String and stores the map that AppUtils.parseQueryString builds from it,
	 * so the getter returns a HashMap and not the String passed in.
	 */
	public void setApp_tracker_data(String app_tracker_data) {
		this.appTrackerData= AppUtils.parseQueryString(app_tracker_data);
	}

	public void setDevice_id(String device_id) {
		this.deviceId = device_id;
	}

	public void setLogin_id(String login_id) {
		this.loginId = login_id;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

}
