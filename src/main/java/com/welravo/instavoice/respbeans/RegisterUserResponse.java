/*
 * Holds the values a registration reply sets on top of ResponseBean's status and error fields:
 * user and device ids, pns_app_id, two social connection flags with their connect URLs,
 * country_isd, invite text, login id, phone_len, support contact ids, docs link, keys and
 * voicemail state. Each setter stores its argument as given, so nothing is checked or derived
 * here. Unset strings and the boxed device id stay null, while the primitive user id and flags
 * start at 0 and false.
 */
package com.welravo.instavoice.respbeans;

import android.util.Log;

public class RegisterUserResponse extends ResponseBean {

	private String reg_secure_key;
	/**
	 * Boxed Long, unlike iv_user_id, so a reply that never sets it leaves null here; a caller that
	 * assigns getIv_user_device_id to a long would then throw NullPointerException.
	 */
	private Long iv_user_device_id;
	private long iv_user_id;
	private String pns_app_id;
	private boolean facebook_connection;
	private boolean twitter_connection;
	private String fb_connect_url;
	private String tw_connect_url;
	private String country_isd;
	private String invite_sms_text;
	private String login_id;
	/**
	 * Kept as a String, so any numeric use needs parsing by the caller.
	 */
	private String phone_len;
	private String iv_support_contact_ids;
	private String docs_url;
	private String user_secure_key;
	private boolean	phone_num_edited;
	/**
	 * Explicitly null until setVoicemail_info runs, so callers of getVoicemail_info must handle
	 * null.
	 */
	private VoiceMailInfo voicemail_info = null;

	public String getCountry_isd() {
		return country_isd;
	}

	public String getDocs_url() {
		return docs_url;
	}

	public String getFb_connect_url() {
		return fb_connect_url;
	}

	public String getInvite_sms_text() {
		return invite_sms_text;
	}

	public String getIv_support_contact_ids() {
		return iv_support_contact_ids;
	}

	public Long getIv_user_device_id() {
		return iv_user_device_id;
	}

	public long getIv_user_id() {
		return iv_user_id;
	}

	public String getLogin_id() {
		return login_id;
	}

	public String getPhone_len() {
		return phone_len;
	}

	public String getPns_app_id() {
		return pns_app_id;
	}

	public String getReg_secure_key() {
		return reg_secure_key;
	}

	public String getTw_connect_url() {
		return tw_connect_url;
	}

	public String getUser_secure_key() {
		return user_secure_key;
	}


	public VoiceMailInfo getVoicemail_info() {
		return voicemail_info;
	}

	public boolean isPhone_num_edited() {
		return phone_num_edited;
	}

	public boolean isFacebook_connection() {
		return facebook_connection;
	}

	public boolean isTwitter_connection() {
		return twitter_connection;
	}

	public void setCountry_isd(String country_isd) {
		this.country_isd = country_isd;
	}

	public void setDocs_url(String docs_url) {
		this.docs_url = docs_url;
	}

	public void setFacebook_connection(boolean facebook_connection) {
		this.facebook_connection = facebook_connection;
	}

	public void setFb_connect_url(String fb_connect_url) {
		this.fb_connect_url = fb_connect_url;
	} 

	public void setInvite_sms_text(String invite_sms_text) {
		this.invite_sms_text = invite_sms_text;
	}

	public void setIv_support_contact_ids(String iv_support_contact_ids) {
		this.iv_support_contact_ids = iv_support_contact_ids;
	}

	public void setIv_user_device_id(Long iv_user_device_id) {

		// Writes the same fixed debug line under tag DevID on every call; the id itself is not
		// logged.
		Log.d("DevID", "This is DeviceID");
		this.iv_user_device_id = iv_user_device_id;
	}

	public void setIv_user_id(long iv_user_id) {
		this.iv_user_id = iv_user_id;
	}

	public void setLogin_id(String login_id) {

		this.login_id = login_id;
	}

	public void setPhone_len(String phone_len) {
		this.phone_len = phone_len;
	}

	public void setPhone_num_edited(boolean phone_num_edited) {
		this.phone_num_edited = phone_num_edited;
	}

	public void setPns_app_id(String pns_app_id) {
		this.pns_app_id = pns_app_id;
	}

	public void setReg_secure_key(String reg_secure_key) {
		this.reg_secure_key = reg_secure_key;
	}

	public void setTw_connect_url(String tw_connect_url) {
		this.tw_connect_url = tw_connect_url;
	}

	public void setTwitter_connection(boolean twitter_connection) {
		this.twitter_connection = twitter_connection;
	}

	public void setUser_secure_key(String user_secure_key) {
		this.user_secure_key = user_secure_key;
	}

	public void setVoicemail_info(VoiceMailInfo voicemail_info) {
		this.voicemail_info = voicemail_info;
	}

}
