/*
 * Extends ResponseBean with sign-in results: login and user ids, new-user and verification flags,
 * social connection flags and URLs, two key strings, timing settings and voicemail data. Each
 * field has a plain getter and setter with no checks or conversion, so unset fields read as null,
 * false or zero, except obd_timegap_sec and ring_expiry_min, which start at 30 and 15.
 */
package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.beans.VoiceMailInfoBean;

import java.util.List;

public class NewSignInResponse extends ResponseBean {
	private String login_id;
	/**
	 * Primitive booleans here read false when no value was set, so a false result can't be told
	 * apart from a missing one.
	 */
	private boolean new_user;
	private boolean user_verified;
	private boolean facebook_connection;
	private String country_isd;
	/**
	 * A primitive long, so an unset id reads as 0 rather than null.
	 */
	private long iv_user_id;
	private boolean twitter_connection;
	/**
	 * Stored separately from user_secure_key; neither setter touches the other field.
	 */
	private String reg_secure_key;
	private boolean phone_num_edited;
	private String user_secure_key;
	/**
	 * Boxed Long, unlike iv_user_id, so it can be null; assigning getIv_user_device_id() to a long
	 * when unset throws NullPointerException.
	 */
	private Long iv_user_device_id;
	/**
	 * Public and preset to 30, so it keeps 30 unless the setter or a direct write replaces it.
	 */
	public long obd_timegap_sec = 30;
	/**
	 * Preset to 15 in the same way; both timing fields are also reachable without their accessors.
	 */
	public int ring_expiry_min  = 15;
	private String fb_connect_url;
	private String tw_connect_url;
	private String pns_app_id;
	private String docs_url;
	/**
	 * Held apart from voicemail_info_bean; setting one leaves the other unchanged, and both start
	 * null.
	 */
	private VoiceMailInfo voicemail_info = null;
	private List<VoiceMailInfoBean> voicemail_info_bean = null;
	/**
	 * Kept as text, so a caller needing a number must parse it, for example "10" to 10, and handle
	 * null.
	 */
	private String phone_len;
	private String action;
	private String invite_sms_text;
	private String iv_support_contact_ids;
	
	
	

	/**
	 * @return the iv_support_contact_ids
	 */
	public String getIv_support_contact_ids() {
		return iv_support_contact_ids;
	}

	/**
	 * @param ivSupportUserIds the iv_support_contact_ids to set
	 */
	public void setIv_support_contact_ids(String ivSupportUserIds) {
		// The parameter name differs, but the value lands in iv_support_contact_ids as given.
		iv_support_contact_ids = ivSupportUserIds;
	}

	public String getInvite_sms_text() {
		return invite_sms_text;
	}

	public void setInvite_sms_text(String invite_sms_text) {
		this.invite_sms_text = invite_sms_text;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getPhone_len() {
		return phone_len;
	}

	public void setPhone_len(String phone_len) {
		this.phone_len = phone_len;
	}

	public List<VoiceMailInfoBean> getVoicemail_info_bean() {
		return voicemail_info_bean;
	}

	public void setVoicemail_info_bean(List<VoiceMailInfoBean> voicemail_info_bean) {
		this.voicemail_info_bean = voicemail_info_bean;
	}

	/**
	 * @return the voicemail_info
	 */
	public VoiceMailInfo getVoicemail_info() {
		return voicemail_info;
	}

	/**
	 * @param voicemail_info the voicemail_info to set
	 */
	public void setVoicemail_info(VoiceMailInfo voicemail_info) {
		this.voicemail_info = voicemail_info;
	}

	/**
	 * @return the docs_url
	 */
	public String getDocs_url() {
		return docs_url;
	}

	/**
	 * @param docs_url the docs_url to set
	 */
	public void setDocs_url(String docs_url) {
		this.docs_url = docs_url;
	}

	/**
	 * @return the pns_app_id
	 */
	public String getPns_app_id() {
		return pns_app_id;
	}

	/**
	 * @param pns_app_id the pns_app_id to set
	 */
	public void setPns_app_id(String pns_app_id) {
		this.pns_app_id = pns_app_id;
	}

	public String getFb_connect_url() {
		return fb_connect_url;
	}

	public void setFb_connect_url(String fb_connect_url) {
		this.fb_connect_url = fb_connect_url;
	}

	public String getTw_connect_url() {
		return tw_connect_url;
	}

	public void setTw_connect_url(String tw_connect_url) {
		this.tw_connect_url = tw_connect_url;
	}

	public int getRing_expiry_min() {
		return ring_expiry_min;
	}

	public void setRing_expiry_min(int ring_expiry_min) {
		this.ring_expiry_min = ring_expiry_min;
	}

	public long getObd_timegap_sec() {
		return obd_timegap_sec;
	}

	public void setObd_timegap_sec(long obd_timegap_sec) {
		this.obd_timegap_sec = obd_timegap_sec;
	}

	public String getUser_secure_key() {
		return user_secure_key;
	}

	public void setUser_secure_key(String user_secure_key) {
		this.user_secure_key = user_secure_key;
	}

	public String getLogin_id() {
		return login_id;
	}

	public void setLogin_id(String loginId) {
		login_id = loginId;
	}

	public boolean isNew_user() {
		return new_user;
	}

	public void setNew_user(boolean newUser) {
		new_user = newUser;
	}

	public boolean isUser_verified() {
		return user_verified;
	}

	public void setUser_verified(boolean userVerified) {
		user_verified = userVerified;
	}

	public boolean isFacebook_connection() {
		return facebook_connection;
	}

	public void setFacebook_connection(boolean facebookConnection) {
		facebook_connection = facebookConnection;
	}

	public String getCountry_isd() {
		return country_isd;
	}

	public void setCountry_isd(String countryIsd) {
		country_isd = countryIsd;
	}

	public long getIv_user_id() {
		return iv_user_id;
	}

	public void setIv_user_id(long ivUserId) {
		iv_user_id = ivUserId;
	}

	public boolean isTwitter_connection() {
		return twitter_connection;
	}

	public void setTwitter_connection(boolean twitterConnection) {
		twitter_connection = twitterConnection;
	}

	public String getReg_secure_key() {
		return reg_secure_key;
	}

	public void setReg_secure_key(String reg_secure_key) {
		this.reg_secure_key = reg_secure_key;
	}

	public boolean isPhone_num_edited() {
		return phone_num_edited;
	}

	public void setPhone_num_edited(boolean phoneNumEdited) {
		phone_num_edited = phoneNumEdited;
	}

	/**
	 * @return the iv_user_device_id
	 */
	public Long getIv_user_device_id() {
		// Returns null rather than 0 when no device id was set.
		return iv_user_device_id;
	}

	/**
	 * @param ivUserDeviceId
	 *            the iv_user_device_id to set
	 */
	public void setIv_user_device_id(Long ivUserDeviceId) {
		iv_user_device_id = ivUserDeviceId;
	}
}
