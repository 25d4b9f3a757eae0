/*
 * Holds a user-verification reply beyond ResponseBean's status and error fields: device and user
 * ids, pns_app_id, social connection flags and links, country_isd, invite text, login id,
 * phone_len, docs link, user_secure_key, and voicemail data both as one object and as a list.
 * Setters keep references as given and getters return them, so nothing here copies or checks
 * values.
 */
package com.welravo.instavoice.respbeans;

import android.util.Log;

import com.welravo.instavoice.beans.VoiceMailInfoBean;

import java.util.List;

public class VerifyUserResponse extends ResponseBean {

	/**
	 * Boxed Long, so an unset device id reads as null; assigning the getter's result to a long
	 * would then throw NullPointerException.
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
	 * Stored as text; numeric use needs parsing by the caller.
	 */
	private String phone_len;
	private String docs_url;
	private String user_secure_key;
	/**
	 * Null until set; it and voicemails_info are filled independently, so either may be present
	 * alone.
	 */
	private VoiceMailInfo voicemail_info = null;
	/**
	 * Null until setVoicemails_info runs, not an empty list.
	 */
	private List<VoiceMailInfoBean> voicemails_info;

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

	public String getTw_connect_url() {
		return tw_connect_url;
	}

	public String getUser_secure_key() {
		return user_secure_key;
	}


	public VoiceMailInfo getVoicemail_info() {
		return voicemail_info;
	}
	
	public List<VoiceMailInfoBean> getVoicemails_info() {
		return voicemails_info;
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

	public void setIv_user_device_id(Long iv_user_device_id) {
		this.iv_user_device_id = iv_user_device_id;
	}

	public void setIv_user_id(long iv_user_id) {
		this.iv_user_id = iv_user_id;
	}

	public void setLogin_id(String login_id) {
		// Logs the same fixed debug line under tag LoginIDID on each call; the login id itself is
		// not written to the log.
		Log.d("LoginIDID", "This is LID");
		this.login_id = login_id;
	}

	public void setPhone_len(String phone_len) {
		this.phone_len = phone_len;
	}
	
	public void setPns_app_id(String pns_app_id) {
		this.pns_app_id = pns_app_id;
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
	
	public void setVoicemails_info(List<VoiceMailInfoBean> voicemails_info) {
		this.voicemails_info = voicemails_info;
	}
}
