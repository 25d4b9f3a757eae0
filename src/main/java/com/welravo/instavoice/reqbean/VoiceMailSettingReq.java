/*
 * Carries a phone number and an action string for a voicemail setting request; both start null and
 * the accessors only store and return them.
 */
package com.welravo.instavoice.reqbean;

public class VoiceMailSettingReq extends RequestBean {

	private String phone_num = null;
	private String action = null;

	public String getAction() {
		return action;
	}

	public String getPhone_num() {
		return phone_num;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}
}
