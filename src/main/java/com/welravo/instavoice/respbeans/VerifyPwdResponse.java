/*
 * Holds a password-check reply beyond ResponseBean's status and error fields: user id,
 * country_isd, connect links and flags, phone_len, pns app id and key, docs link, user_secure_key
 * and vsms_allowed. Setters store values unchanged and nothing is derived.
 */
package com.welravo.instavoice.respbeans;

public class VerifyPwdResponse extends ResponseBean {

	private String country_isd;
	/**
	 * Primitive long, so a missing user id reads as 0 rather than null.
	 */
	private long iv_user_id;
	private String fb_connect_url;
	private String tw_connect_url;
	private String phone_len;
	private String pns_app_id;
	private String pns_app_key;
	private String docs_url;
	
	private boolean facebook_connection;
	private boolean twitter_connection;
	private boolean vsms_allowed;

	public String getCountry_isd() {
		return country_isd;
	}

	public String getDocs_url() {
		return docs_url;
	}

	/**
	 * Returns the same fb_connect_url field as getFb_connect_url, so both names always give the
	 * same value.
	 */
	public String getFacebook_connect_url() {
		return fb_connect_url;
	}

	public String getFb_connect_url() {
		return fb_connect_url;
	}

	public long getIv_user_id() {
		return iv_user_id;
	}

	public String getPhone_len() {
		return phone_len;
	}

	public String getPns_app_id() {
		return pns_app_id;
	}

	public String getPns_app_key() {
		return pns_app_key;
	}

	public String getTw_connect_url() {
		return tw_connect_url;
	}

	/**
	 * Declared between methods, yet it is an ordinary field like the ones above; null until
	 * setUser_secure_key runs.
	 */
	private String user_secure_key;

	public String getUser_secure_key() {
		return user_secure_key;
	}

	public boolean isFacebook_connection() {
		return facebook_connection;
	}

	public boolean isTwitter_connection() {
		return twitter_connection;
	}

	public boolean isVsms_allowed() {
		return vsms_allowed;
	}

	public void setCountry_isd(String country_isd) {
		this.country_isd = country_isd;
	}

	public void setDocs_url(String docs_url) {
		this.docs_url = docs_url;
	}

	/**
	 * Writes fb_connect_url, the field setFb_connect_url also writes, so whichever of the two
	 * setters runs last decides the value; for example setFacebook_connect_url(a) then
	 * setFb_connect_url(b) leaves b.
	 */
	public void setFacebook_connect_url(String fb_connect_url) {
		this.fb_connect_url = fb_connect_url;
	}

	public void setFacebook_connection(boolean facebook_connection) {
		this.facebook_connection = facebook_connection;
	}

	public void setFb_connect_url(String fb_connect_url) {
		this.fb_connect_url = fb_connect_url;
	}

	public void setIv_user_id(long iv_user_id) {
		this.iv_user_id = iv_user_id;
	}

	public void setPhone_len(String phone_len) {
		this.phone_len = phone_len;
	}

	public void setPns_app_id(String pns_app_id) {
		this.pns_app_id = pns_app_id;
	}

	public void setPns_app_key(String pns_app_key) {
		this.pns_app_key = pns_app_key;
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

	public void setVsms_allowed(boolean vsms_allowed) {
		this.vsms_allowed = vsms_allowed;
	}

	
	
}
