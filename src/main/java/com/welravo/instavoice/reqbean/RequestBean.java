/*
 * Base request object holding the fields every request type shares: command name, app and user
 * keys, user id, client OS and versions, API version and app type. Subclasses add their own
 * fields; populateCommonFields, or its aliases setRequestType and setEventType, fills the shared
 * ones from RequestCodes and the Engine front end.
 */
package com.welravo.instavoice.reqbean;

import android.os.Build;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.network.RequestCodes;

public class RequestBean {
	/**
	 * These start as empty strings and 0, so a bean used before populateCommonFields has a blank
	 * command and keys, not nulls.
	 */
	private String cmd = "";
	private String appSecureKey = "";
	private String userSecureKey = "";
	private long ivUserId = 0;

	private String clientOs = "a";

	private String clientOsVer = Build.VERSION.RELEASE;

	private String clientAppVer = "";

	/**
	 * Stays null until populateCommonFields sets it to "2".
	 */
	private String apiVer = null;

	private String appType = "no_billing_app";

	public String getApi_ver() {
		return apiVer;
	}

	public String getApp_secure_key() {
		return appSecureKey;
	}

	public String getApp_type() {
		return appType;
	}

	public String getClient_app_ver() {
		return clientAppVer;
	}

	public String getClient_os() {
		return clientOs;
	}

	public String getClient_os_ver() {
		return clientOsVer;
	}

	public String getCmd() {
		return cmd;
	}

	public long getIv_user_id() {
		return ivUserId;
	}

	public String getUser_secure_key() {
		return userSecureKey;
	}

	// Fills the fields shared by every request for the given command code.
	public void populateCommonFields(int api) {
		// Maps the numeric code to its command name through RequestCodes; this overwrites any cmd
		// set earlier with setCmd.
		setCmd(RequestCodes.nameForCode(api));
		// Each value below is read fresh from Engine.getInstance().getFrontEnd() at call time, so
		// the Engine must already have a front end before a request is populated.
		setApp_secure_key(Engine.getInstance().getFrontEnd().getNetworkState());
		ivUserId = Engine.getInstance().getFrontEnd()
				.getDirectoryManager();
		// Reset here so that earlier setClient_os or setClient_os_ver calls are overwritten.
		clientOs = "a";
		clientOsVer = Build.VERSION.RELEASE;
		clientAppVer = Engine.getInstance().getFrontEnd().getClientAppVersion();
		setUser_secure_key(Engine.getInstance().getFrontEnd().getCallEngine());
		apiVer = "2";

	}

	/**
	 * Same as populateCommonFields: the command code names the request.
	 */
	public void setRequestType(int api) {
		populateCommonFields(api);
	}

	/**
	 * Another alias that just runs populateCommonFields.
	 */
	public void setEventType(int api) {
		populateCommonFields(api);
	}

	public void setApp_secure_key(String app_secure_key) {
		this.appSecureKey = app_secure_key;
	}

	public void setApp_type(String app_type) {
		this.appType = app_type;
	}

	public void setClient_app_ver(String clientAppVer) {
		this.clientAppVer = clientAppVer;
	}

	public void setClient_os(String clientOs) {
		this.clientOs = clientOs;
	}

	public void setClient_os_ver(String clientOsVer) {
		this.clientOsVer = clientOsVer;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public void setIv_user_id(long ivUserId) {
		this.ivUserId = ivUserId;
	}

	public void setUser_secure_key(String userSecureKey) {
		this.userSecureKey = userSecureKey;
	}

}
