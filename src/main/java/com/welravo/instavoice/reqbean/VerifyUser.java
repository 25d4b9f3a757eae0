/*
 * Holds user verification input, pairing camelCase fields with snake_case accessors. App tracker
 * data arrives as a query-style String and is turned into a HashMap through
 * AppUtils.parseQueryString.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.utility.AppUtils;

import java.util.HashMap;

public class VerifyUser extends RequestBean {
	private String pin;
	private String cloudSecureKey;
	private String regSecureKey;
	private Boolean fetchVoicemailsInfo;
	private HashMap<String, String> appTrackerData;
	private Boolean selfVerified;
	/**
	 * A static Boolean holding true that every instance shares; it is public and not final.
	 */
	static public Boolean trueValue = new Boolean(true);

	public VerifyUser() {
		super();
		// Starts false instead of null, so getFetch_voicemails_info returns false when never set,
		// unlike selfVerified.
		fetchVoicemailsInfo = false;
		this.pin = null;
		this.cloudSecureKey = null;
		this.regSecureKey = null;
		// Sets selfVerified to null through its setter, leaving it unset until a caller supplies a
		// value.
		setSelf_verified(null);

	}
	public HashMap<String, String> getApp_tracker_data() {
		return appTrackerData;
	}

	public String getCloud_secure_key() {
		return cloudSecureKey;
	}

	public Boolean getFetch_voicemails_info() {
		return fetchVoicemailsInfo;
	}

	public String getPin() {
		return pin;
	}

	public String getReg_secure_key() {
		return regSecureKey;
	}

	public Boolean getSelf_verified() {
		return selfVerified;
	}

	public void setApp_tracker_data(String app_tracker_data) {
		this.appTrackerData = AppUtils.parseQueryString(app_tracker_data);
	}

	public void setCloud_secure_key(String cloud_secure_key) {
		this.cloudSecureKey = cloud_secure_key;
	}

	public void setFetch_voicemails_info(Boolean fetch_voicemails_info) {
		this.fetchVoicemailsInfo = fetch_voicemails_info;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public void setReg_secure_key(String reg_secure_key) {
		this.regSecureKey = reg_secure_key;
	}

	public void setSelf_verified(Boolean selfVerified) {
		this.selfVerified=selfVerified;
	}

}
