/*
 * Holds a user's settings reply on top of ResponseBean as flat data: chat and mqtt connection
 * details, ussd strings, voicemail info, fb and tw link flags and URLs, send switches, limits, and
 * the last fetched message, activity, contact and profile markers. Every accessor is a plain get,
 * is or set on one field, with no validation or link between fields, so setting one value never
 * changes another. Most fields are private and many are declared after the accessors.
 * obd_timegap_sec and ring_expiry_min are public and start at 30 and 15; every boolean starts
 * false, the other numbers start at 0 and the objects start null.
 */
package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.beans.VoiceMailInfoBean;

import java.util.List;

public class FetchUserSettingResponse extends ResponseBean {
	/**
	 * custom_settings and the three ussd strings are stored exactly as received; nothing here
	 * parses or validates them.
	 */
	private String custom_settings;
	private String ussd_sim;
	private String ussd_ph;
	private String ussd_err;

	private String chat_topic;

	/**
	 * Host, ssl port, user and password for the chat link; the port is a primitive int, so an
	 * unset one reads 0 rather than null.
	 */
	private String chat_hostname;
	private int chat_port_ssl;
	private String chat_user;
	private String chat_password;
	/**
	 * Same four-part shape for the mqtt link, kept separate from the chat values; nothing copies
	 * one set into the other.
	 */
	private String mqtt_hostname;
	private int mqtt_port_ssl;
	private String mqtt_user;
	private String mqtt_password;
	/**
	 * Declared as List, so any List implementation may be set; it starts null, and the getter
	 * returns the stored list itself.
	 */
	private List<VoiceMailInfoBean> voicemails_info;

	/** fb **/
	private boolean facebook_connection = false;
	/**
	 * facebook_connection and twitter_connection sit beside the fb_connected and tw_connected
	 * flags below; each is its own field and none is derived from another.
	 */
	private boolean twitter_connection = false;

	private String pns_app_id;
	private String docs_url;

	/**
	 * URLs and flags for the fb and tw links; the two connect URLs start null and all four flags
	 * start false.
	 */
	private String fb_connect_url;
	private String tw_connect_url;
	private boolean fb_connected = false;
	private boolean tw_connected = false;
	private boolean fb_post_enabled = false;
	private boolean tw_post_enabled = false;

	public String getChat_hostname() {
		return chat_hostname;
	}

	public String getChat_password() {
		return chat_password;
	}

	public int getChat_port_ssl() {
		return chat_port_ssl;
	}

	public String getChat_topic() {
		return chat_topic;
	}

	public String getChat_user() {
		return chat_user;
	}

	/**
	 * Reads country_isd, which is declared near the end of the class; Java resolves fields
	 * regardless of where they appear.
	 */
	public String getCountry_isd() {
		return country_isd;
	}

	public String getCustom_settings() {
		return custom_settings;
	}

	public String getDocs_url() {
		return docs_url;
	}

	public String getFb_connect_url() {
		return fb_connect_url;
	}

	public String getIv_support_contact_ids() {
		return iv_support_contact_ids;
	}

	public long getIv_user_id() {
		return iv_user_id;
	}

	public long getLast_fetched_contact_trno() {
		return last_fetched_contact_trno;
	}

	public long getLast_fetched_msg_activity_id() {
		return last_fetched_msg_activity_id;
	}

	public long getLast_fetched_msg_id() {
		return last_fetched_msg_id;
	}

	public long getLast_fetched_profile_trno() {
		return last_fetched_profile_trno;
	}

	public String getMqtt_hostname() {
		return mqtt_hostname;
	}

	public String getMqtt_password() {
		return mqtt_password;
	}

	public int getMqtt_port_ssl() {
		return mqtt_port_ssl;
	}

	public String getMqtt_user() {
		return mqtt_user;
	}

	/**
	 * The field is also readable and writable directly because it is public, bypassing this getter
	 * and its setter.
	 */
	public long getObd_timegap_sec() {
		return obd_timegap_sec;
	}

	public int getPhone_len() {
		return phone_len;
	}

	public String getPns_app_id() {
		return pns_app_id;
	}

	public int getRing_expiry_min() {
		return ring_expiry_min;
	}

	public String getTw_connect_url() {
		return tw_connect_url;
	}

	public String getUssd_err() {
		return ussd_err;
	}

	public String getUssd_ph() {
		return ussd_ph;
	}

	public String getUssd_sim() {
		return ussd_sim;
	}

	/**
	 * Returns the stored list, not a copy, so changes made through it alter this response.
	 */
	public List<VoiceMailInfoBean> getVoicemails_info() {
		return voicemails_info;
	}

	public boolean isCountry_manual_trans() {
		return country_manual_trans;
	}

	public boolean isFacebook_connection() {
		return facebook_connection;
	}

	public boolean isFb_connected() {
		return fb_connected;
	}

	public boolean isFb_post_enabled() {
		return fb_post_enabled;
	}

	public boolean isSend_email_for_iv() {
		return send_email_for_iv;
	}

	public boolean isSend_email_for_vb() {
		return send_email_for_vb;
	}

	public boolean isSend_email_for_vsms() {
		return send_email_for_vsms;
	}

	public boolean isSend_sms_for_iv() {
		return send_sms_for_iv;
	}

	public boolean isSend_sms_for_vb() {
		return send_sms_for_vb;
	}

	public boolean isSend_sms_for_vsms() {
		return send_sms_for_vsms;
	}

	public boolean isTw_connected() {
		return tw_connected;
	}

	public boolean isTw_post_enabled() {
		return tw_post_enabled;
	}

	public boolean isTwitter_connection() {
		return twitter_connection;
	}

	public boolean isUsr_manual_trans() {
		return usr_manual_trans;
	}

	public boolean isVsms_allowed() {
		return vsms_allowed;
	}

	public void setChat_hostname(String chat_hostname) {
		this.chat_hostname = chat_hostname;
	}

	public void setChat_password(String chat_password) {
		this.chat_password = chat_password;
	}

	public void setChat_port_ssl(int chat_port_ssl) {
		this.chat_port_ssl = chat_port_ssl;
	}

	public void setChat_topic(String chat_topic) {
		this.chat_topic = chat_topic;
	}

	public void setChat_user(String chat_user) {
		this.chat_user = chat_user;
	}

	public void setCountry_isd(String country_isd) {
		this.country_isd = country_isd;
	}

	public void setCountry_manual_trans(boolean country_manual_trans) {
		this.country_manual_trans = country_manual_trans;
	}

	public void setCustom_settings(String custom_settings) {
		this.custom_settings = custom_settings;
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

	public void setFb_connected(boolean fb_connected) {
		this.fb_connected = fb_connected;
	}

	public void setFb_post_enabled(boolean fb_post_enabled) {
		this.fb_post_enabled = fb_post_enabled;
	}

	public void setIv_support_contact_ids(String iv_support_contact_ids) {
		this.iv_support_contact_ids = iv_support_contact_ids;
	}

	public void setIv_user_id(long iv_user_id) {
		this.iv_user_id = iv_user_id;
	}

	public void setLast_fetched_contact_trno(long last_fetched_contact_trno) {
		this.last_fetched_contact_trno = last_fetched_contact_trno;
	}

	public void setLast_fetched_msg_activity_id(long last_fetched_msg_activity_id) {
		this.last_fetched_msg_activity_id = last_fetched_msg_activity_id;
	}

	public void setLast_fetched_msg_id(long last_fetched_msg_id) {
		this.last_fetched_msg_id = last_fetched_msg_id;
	}

	public void setLast_fetched_profile_trno(long last_fetched_profile_trno) {
		this.last_fetched_profile_trno = last_fetched_profile_trno;
	}

	public void setMqtt_hostname(String mqtt_hostname) {
		this.mqtt_hostname = mqtt_hostname;
	}

	/**
	 * Stores the password string as passed; no encoding or masking happens here.
	 */
	public void setMqtt_password(String mqtt_password) {
		this.mqtt_password = mqtt_password;
	}

	public void setMqtt_port_ssl(int mqtt_port_ssl) {
		this.mqtt_port_ssl = mqtt_port_ssl;
	}

	public void setMqtt_user(String mqtt_user) {
		this.mqtt_user = mqtt_user;
	}

	public void setObd_timegap_sec(long obd_timegap_sec) {
		this.obd_timegap_sec = obd_timegap_sec;
	}

	public void setPhone_len(int phone_len) {
		this.phone_len = phone_len;
	}

	public void setPns_app_id(String pns_app_id) {
		this.pns_app_id = pns_app_id;
	}

	public void setRing_expiry_min(int ring_expiry_min) {
		this.ring_expiry_min = ring_expiry_min;
	}

	public void setSend_email_for_iv(boolean send_email_for_iv) {
		this.send_email_for_iv = send_email_for_iv;
	}

	public void setSend_email_for_vb(boolean send_email_for_vb) {
		this.send_email_for_vb = send_email_for_vb;
	}

	public void setSend_email_for_vsms(boolean send_email_for_vsms) {
		this.send_email_for_vsms = send_email_for_vsms;
	}

	public void setSend_sms_for_iv(boolean send_sms_for_iv) {
		this.send_sms_for_iv = send_sms_for_iv;
	}

	public void setSend_sms_for_vb(boolean send_sms_for_vb) {
		this.send_sms_for_vb = send_sms_for_vb;
	}

	public void setSend_sms_for_vsms(boolean send_sms_for_vsms) {
		this.send_sms_for_vsms = send_sms_for_vsms;
	}

	public void setTw_connect_url(String tw_connect_url) {
		this.tw_connect_url = tw_connect_url;
	}

	public void setTw_connected(boolean tw_connected) {
		this.tw_connected = tw_connected;
	}

	public void setTw_post_enabled(boolean tw_post_enabled) {
		this.tw_post_enabled = tw_post_enabled;
	}

	public void setTwitter_connection(boolean twitter_connection) {
		this.twitter_connection = twitter_connection;
	}

	public void setUsr_manual_trans(boolean usr_manual_trans) {
		this.usr_manual_trans = usr_manual_trans;
	}

	public void setUssd_err(String ussd_err) {
		this.ussd_err = ussd_err;
	}

	public void setUssd_ph(String ussd_ph) {
		this.ussd_ph = ussd_ph;
	}

	public void setUssd_sim(String ussd_sim) {
		this.ussd_sim = ussd_sim;
	}

	public void setVoicemails_info( List<VoiceMailInfoBean> voicemails_info) {
		this.voicemails_info = voicemails_info;
	}

	public void setVsms_allowed(boolean vsms_allowed) {
		this.vsms_allowed = vsms_allowed;
	}

	/**
	 * Fields declared after the accessors that use them; without initializers, vsms_allowed reads
	 * false, phone_len and iv_user_id read 0, and the two strings read null.
	 */
	private String iv_support_contact_ids;
	private boolean vsms_allowed;
	private String country_isd;
	private int phone_len;
	private long iv_user_id;

	/**
	 * Six send flags, one each for email and sms across iv, vsms and vb; each reads false unless
	 * its setter is called.
	 */
	private boolean send_email_for_iv = false;
	private boolean send_sms_for_vsms = false;
	private boolean send_email_for_vsms = false;
	private boolean send_sms_for_vb = false;
	private boolean send_email_for_vb = false;
	private boolean send_sms_for_iv = false;
	/**
	 * Four last-fetched markers; each is a primitive long that reads 0 until set, with no check
	 * that a new value is larger than the old one.
	 */
	private long last_fetched_msg_id;
	private long last_fetched_contact_trno;
	private long last_fetched_msg_activity_id;
	private long last_fetched_profile_trno;
	/**
	 * Public with a default of 30, so a response that never sets it still reports 30 from
	 * getObd_timegap_sec.
	 */
	public long obd_timegap_sec = 30;
	/**
	 * Public with a default of 15, so getRing_expiry_min returns 15 unless setRing_expiry_min or a
	 * direct field write changes it.
	 */
	public int ring_expiry_min = 15;
	/**
	 * Both manual_trans flags start false and are read through isUsr_manual_trans and
	 * isCountry_manual_trans.
	 */
	private boolean usr_manual_trans = false;
	private boolean country_manual_trans = false;

}
