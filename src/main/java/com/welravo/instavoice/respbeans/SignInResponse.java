/*
 * Holds a sign-in reply's values beyond ResponseBean's status and error fields: vsms_allowed, user
 * and device ids, pns_app_id, social connection flags and links, call_fwd_ussd, invite text,
 * support contact ids, docs link, a list of UserContacts, a key, phone_len and voicemail data in
 * two shapes. Setters store references as given and getters hand back the same objects, so changes
 * made through a returned list are seen by every later reader. Reference fields stay null until
 * set.
 */
package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.beans.VoiceMailInfoBean;

import java.util.ArrayList;
import java.util.List;

public class SignInResponse extends ResponseBean{

	/**
	 * Declared apart from the other fields but read and written the same way; false until set.
	 */
	private boolean vsms_allowed;
    
	public boolean isVsms_allowed() {
		return vsms_allowed;
	}
	public void setVsms_allowed(boolean vsms_allowed) {
		this.vsms_allowed = vsms_allowed;
	}

	
	private String country_isd;
	/**
	 * Boxed so an absent device id reads as null, while iv_user_id below is a primitive that reads
	 * as 0.
	 */
	private Long iv_user_device_id;
	private long iv_user_id;
	private String pns_app_id;
	private boolean facebook_connection;
	private boolean twitter_connection;
	private String fb_connect_url;
	private String tw_connect_url;
	private String call_fwd_ussd;
	private String invite_sms_text;
	private String iv_support_contact_ids;
	private String docs_url;
	/**
	 * Null, not an empty list, until setUser_contacts runs; iterate only after a null check.
	 */
	private ArrayList<UserContacts> user_contacts = null; 
	private String user_secure_key;
	/**
	 * A String, not a number; callers parse it themselves.
	 */
	private String phone_len;
	/**
	 * Single VoiceMailInfo object held alongside the voicemails_info list; each is set
	 * independently and either may be null.
	 */
	private VoiceMailInfo voicemail_info = null;
	private List<VoiceMailInfoBean> voicemails_info;


	public String getCall_fwd_ussd() {
		return call_fwd_ussd;
	}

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
	
	public String getPhone_len() {
		return phone_len;
	}
	
	public String getPns_app_id() {
		return pns_app_id;
	}
	
	public String getTw_connect_url() {
		return tw_connect_url;
	}
	
	public ArrayList<UserContacts> getUser_contacts() {
		return user_contacts;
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
	
	public void setCall_fwd_ussd(String call_fwd_ussd) {
		this.call_fwd_ussd = call_fwd_ussd;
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
		this.iv_user_device_id = iv_user_device_id;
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

	public void setTw_connect_url(String tw_connect_url) {
		this.tw_connect_url = tw_connect_url;
	}
	public void setTwitter_connection(boolean twitter_connection) {
		this.twitter_connection = twitter_connection;
	}
	/**
	 * Keeps the caller's list reference, so later edits to that list show through
	 * getUser_contacts.
	 */
	public void setUser_contacts(ArrayList<UserContacts> user_contacts) {
		this.user_contacts = user_contacts;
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
