package com.welravo.instavoice.beans;

import com.welravo.instavoice.utility.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class UserSettingsBean to set required settings for the user in the class.
 */
public class UserSettingsBean extends BaseBean {
	
    /** The voip_setting. */
    private boolean voip_setting;

    
	/** The country_isd. */
	private String country_isd = "";
	
	/** The phone_len. */
	private int phone_len;
	
	/** The pns_app_id. */
	private String pns_app_id = "";
	
	/** The last_fetched_contact_trno. */
	private long last_fetched_contact_trno;
	
	/** The iv_user_id. */
	private long iv_user_id;
	
	/** The last_fetched_msg_id. */
	private long last_fetched_msg_id;
	
	/** The last_fetched_msg_activity_id. */
	private long last_fetched_msg_activity_id;
	
	
	/** The last_fetched_profile_trno. */
	private long last_fetched_profile_trno;
	
	/** The docs_url. */
	private String docs_url = "";
	
	/** The facebook_connection. */
	private boolean facebook_connection = false;
	
	/** The twitter_connection. */
	private boolean twitter_connection = false;
	
	/** The fb_connected. */
	private boolean fb_connected = false;
	
	/** The tw_connected. */
	private boolean tw_connected  = false;
	
	/** The fb_post_enabled. */
	private boolean fb_post_enabled = true;
	
	/** The tw_post_enabled. */
	private boolean tw_post_enabled  = true;
	
	/** The fb_connect_url. */
	private String fb_connect_url = "";
	
	/** The tw_connect_url. */
	private String tw_connect_url = "";
	
	/** The vsms_allowed. */
	private boolean vsms_allowed = false;
	
	/** The send_email_for_iv. */
	private boolean send_email_for_iv = false;
	
	/** The send_sms_for_iv. */
	private boolean send_sms_for_iv = false;
	
	/** The send_email_for_vb. */
	private boolean send_email_for_vb = false;
	
	/** The send_sms_for_vb. */
	private boolean send_sms_for_vb= false;
	
	/** The send_email_for_vsms. */
	private boolean send_email_for_vsms = false;
	
	/** The send_sms_for_vsms. */
	private boolean send_sms_for_vsms = false;
	
	/** The vb_enable. */
	private boolean vb_enable = false;
	
	
	/** The supportContact. */
	private ArrayList<SupportContactBean> supportContact;
	
	/** The voiceMailInfoBeans. */
	private List<VoiceMailInfoBean> voiceMailInfoBeans;
	
	/** The contactSupport. */
	private String contactSupport;
	
	/** The share_location. */
	private boolean share_location = true;
	
	/** The carrier. */
	private String carrier = null;
	
	/** The message. */
	private String message = "";
	
	/** The carrier_changed. */
	private boolean carrier_changed = AppUtils.FALSE_VALUE;
	
	/** The defaultVoiceMode. */
	private String defaultVoiceMode = "";
		
	
	/** The defaultRecordMode. */
	private String defaultRecordMode = "";
		
	/** The storeLocation. */
	private String storeLocation = "";
	
	/** The recordTime. */
	private String recordTime = "";
	
	/** The showFBFriend. */
	private boolean showFBFriend = true;
	
	/** The showTWFriend. */
	private boolean showTWFriend = true;
	
	/** The language. */
	private String language = "";
	
	/** The usr_manual_trans. */
	private boolean usr_manual_trans = false;
	
	/** The country_manual_trans. */
	private boolean country_manual_trans = false;
	
	/** The voiceMailsInfoString. */
	private String voiceMailsInfoString = null;
	
	
	/**
	 * Gets the carrier.
	 *
	 * @return the carrier
	 */
	public String getCarrier() {
		// carrier starts null while most String settings start as "", so check for null before
		// comparing.
		return carrier;
	}

	/**
	 * Gets the contact support.
	 *
	 * @return the contact support
	 */
	public String getContactSupport() {
		// contactSupport has no initialiser and stays null until set.
		return contactSupport;
	}

	/**
	 * Gets the country_isd.
	 *
	 * @return the country_isd
	 */
	public String getCountry_isd() {
		return country_isd;
	}

	/**
	 * Gets the default record mode.
	 *
	 * @return the defaultRecordMode
	 */
	public String getDefaultRecordMode() {
		return defaultRecordMode;
	}

	/**
	 * Gets the default voice mode.
	 *
	 * @return the defaultVoiceMode
	 */
	public String getDefaultVoiceMode() {
		return defaultVoiceMode;
	}

	/**
	 * Gets the docs_url.
	 *
	 * @return the docs_url
	 */
	public String getDocs_url() {
		return docs_url;
	}

	/**
	 * Gets the fb_connect_url.
	 *
	 * @return the fb_connect_url
	 */
	public String getFb_connect_url() {
		return fb_connect_url;
	}

	/**
	 * Gets the iv_user_id.
	 *
	 * @return the iv_user_id
	 */
	public long getIv_user_id() {
		return iv_user_id;
	}

	/**
	 * Gets the language.
	 *
	 * @return the language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * Gets the last_fetched_contact_trno.
	 *
	 * @return the last_fetched_contact_trno
	 */
	public long getLast_fetched_contact_trno() {
		// The last_fetched_* markers start at 0, and no setter checks that a new value is larger,
		// so they can move backwards.
		return last_fetched_contact_trno;
	}

	/**
	 * Gets the last_fetched_msg_activity_id.
	 *
	 * @return the last_fetched_msg_activity_id
	 */
	public long getLast_fetched_msg_activity_id() {
		return last_fetched_msg_activity_id;
	}

	/**
	 * Gets the last_fetched_msg_id.
	 *
	 * @return the last_fetched_msg_id
	 */
	public long getLast_fetched_msg_id() {
		return last_fetched_msg_id;
	}

	/**
	 * Gets the last_fetched_profile_trno.
	 *
	 * @return the last_fetched_profile_trno
	 */
	public long getLast_fetched_profile_trno() {
		return last_fetched_profile_trno;
	}

	/**
	 * Gets the message.
	 *
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Gets the phone_len.
	 *
	 * @return the phone_len
	 */
	public int getPhone_len() {
		// phone_len starts at 0, and no range is checked on set.
		return phone_len;
	}

	/**
	 * Gets the pns_app_id.
	 *
	 * @return the pns_app_id
	 */
	public String getPns_app_id() {
		return pns_app_id;
	}

	/**
	 * Gets the record time.
	 *
	 * @return the recordTime
	 */
	public String getRecordTime() {
		// recordTime is held as a String, so any numeric parsing and its failure happen in the
		// caller.
		return recordTime;
	}

	/**
	 * Gets the store location setting.
	 *
	 * @return the storeLocation
	 */
	public String getStoreLocation() {
		return storeLocation;
	}

	/**
	 * Gets the support contact.
	 *
	 * @return the supportContact
	 */
	public ArrayList<SupportContactBean> getSupportContact() {
		// Null until setSupportContact is called. The stored list itself is returned, so edits
		// through it change this bean.
		return supportContact;
	}

	/**
	 * Gets the tw_connect_url.
	 *
	 * @return the tw_connect_url
	 */
	public String getTw_connect_url() {
		return tw_connect_url;
	}

	/**
	 * Gets the voice mail info beans.
	 *
	 * @return the voiceMailInfoBeans
	 */
	public List<VoiceMailInfoBean> getVoiceMailInfoBeans() {
		// Null until set. It is kept apart from voiceMailsInfoString, and setting one does not
		// update the other, so callers keep both in step.
		return voiceMailInfoBeans;
	}

	/**
	 * Gets the voice mails info string.
	 *
	 * @return the voiceMailsInfoString
	 */
	public String getVoiceMailsInfoString() {
		// Starts null, unlike the other String settings, which start as "".
		return voiceMailsInfoString;
	}

	/**
	 * Checks if is carrier_changed.
	 *
	 * @return the carrier_changed
	 */
	public boolean isCarrier_changed() {
		// Starts from the constant AppUtils.FALSE_VALUE rather than a literal.
		return carrier_changed;
	}

	/**
	 * Checks if is country_manual_trans.
	 *
	 * @return the country_manual_trans
	 */
	public boolean isCountry_manual_trans() {
		return country_manual_trans;
	}

	/**
	 * Checks if is facebook_connection.
	 *
	 * @return true, if is facebook_connection
	 */
	public boolean isFacebook_connection() {
		// facebook_connection and fb_connected are separate flags, and neither setter touches the
		// other.
		return facebook_connection;
	}

	/**
	 * Checks if is fb_connected.
	 *
	 * @return true, if is fb_connected
	 */
	public boolean isFb_connected() {
		return fb_connected;
	}

	/**
	 * Checks if is fb_post_enabled.
	 *
	 * @return true, if is fb_post_enabled
	 */
	public boolean isFb_post_enabled() {
		// fb_post_enabled starts true while fb_connected starts false, so a fresh bean reports
		// posting enabled with no connection.
		return fb_post_enabled;
	}

	/**
	 * Checks if is send_email_for_iv.
	 *
	 * @return true, if is send_email_for_iv
	 */
	public boolean isSend_email_for_iv() {
		// The six send_*_for_* flags all start false and are independent of each other.
		return send_email_for_iv;
	}

	/**
	 * Checks if is send_email_for_vb.
	 *
	 * @return the send_email_for_vb
	 */
	public boolean isSend_email_for_vb() {
		return send_email_for_vb;
	}

	/**
	 * Checks if is send_email_for_vsms.
	 *
	 * @return true, if is send_email_for_vsms
	 */
	public boolean isSend_email_for_vsms() {
		return send_email_for_vsms;
	}

	/**
	 * Checks if is send_sms_for_iv.
	 *
	 * @return the send_sms_for_iv
	 */
	public boolean isSend_sms_for_iv() {
		return send_sms_for_iv;
	}

	/**
	 * Checks if is send_sms_for_vb.
	 *
	 * @return the send_sms_for_vb
	 */
	public boolean isSend_sms_for_vb() {
		return send_sms_for_vb;
	}

	/**
	 * Checks if is send_sms_for_vsms.
	 *
	 * @return the send_sms_for_vsms
	 */
	public boolean isSend_sms_for_vsms() {
		return send_sms_for_vsms;
	}

	/**
	 * Checks if is share_location.
	 *
	 * @return true, if is share_location
	 */
	public boolean isShare_location() {
		// share_location starts true, so a bean never filled from stored settings reports location
		// sharing on.
		return share_location;
	}

	/**
	 * Checks if is show fb friend.
	 *
	 * @return the showFBFriend
	 */
	public boolean isShowFBFriend() {
		// showFBFriend and showTWFriend also start true, unlike the connection flags.
		return showFBFriend;
	}

	/**
	 * Checks if is show tw friend.
	 *
	 * @return the showTWFriend
	 */
	public boolean isShowTWFriend() {
		return showTWFriend;
	}

	/**
	 * Checks if is tw_connected.
	 *
	 * @return true, if is tw_connected
	 */
	public boolean isTw_connected() {
		return tw_connected;
	}

	/**
	 * Checks if is tw_post_enabled.
	 *
	 * @return true, if is tw_post_enabled
	 */
	public boolean isTw_post_enabled() {
		// tw_post_enabled starts true while tw_connected starts false, the same split as the
		// Facebook pair.
		return tw_post_enabled;
	}

	/**
	 * Checks if is twitter_connection.
	 *
	 * @return true, if is twitter_connection
	 */
	public boolean isTwitter_connection() {
		// twitter_connection and tw_connected are separate flags, like the Facebook pair.
		return twitter_connection;
	}

	/**
	 * Checks if is usr_manual_trans.
	 *
	 * @return the usr_manual_trans
	 */
	public boolean isUsr_manual_trans() {
		return usr_manual_trans;
	}

	/**
	 * Checks if is vb_enable.
	 *
	 * @return the vb_enable
	 */
	public boolean isVb_enable() {
		// vb_enable starts false and is separate from send_email_for_vb and send_sms_for_vb.
		return vb_enable;
	}


	/**
	 * Checks if is voip setting.
	 *
	 * @return true, if is voip setting
	 */
	public boolean isVoip_setting() {
		return voip_setting;
	}

	/**
	 * Checks if is vsms_allowed.
	 *
	 * @return true, if is vsms_allowed
	 */
	public boolean isVsms_allowed() {
		// vsms_allowed starts false and is not tied to voip_setting.
		return vsms_allowed;
	}

	/**
	 * Sets the carrier.
	 *
	 * @param carrier the carrier to set
	 */
	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	/**
	 * Sets the carrier_changed.
	 *
	 * @param carrier_changed the carrier_changed to set
	 */
	public void setCarrier_changed(boolean carrier_changed) {
		this.carrier_changed = carrier_changed;
	}

	/**
	 * Sets the contact support.
	 *
	 * @param contactSupport the contactSupport to set
	 */
	public void setContactSupport(String contactSupport) {
		this.contactSupport = contactSupport;
	}

	/**
	 * Sets the country_isd.
	 *
	 * @param country_isd the new country_isd
	 */
	public void setCountry_isd(String country_isd) {
		// Setters accept null, so the "" defaults hold only until a caller passes null.
		this.country_isd = country_isd;
	}

	/**
	 * Sets the country_manual_trans.
	 *
	 * @param country_manual_trans the country_manual_trans to set
	 */
	public void setCountry_manual_trans(boolean country_manual_trans) {
		this.country_manual_trans = country_manual_trans;
	}

	/**
	 * Sets the default record mode.
	 *
	 * @param defaultRecordMode the defaultRecordMode to set
	 */
	public void setDefaultRecordMode(String defaultRecordMode) {
		this.defaultRecordMode = defaultRecordMode;
	}

	/**
	 * Sets the default voice mode.
	 *
	 * @param defaultVoiceMode the defaultVoiceMode to set
	 */
	public void setDefaultVoiceMode(String defaultVoiceMode) {
		this.defaultVoiceMode = defaultVoiceMode;
	}

	/**
	 * Sets the docs_url.
	 *
	 * @param docs_url the new docs_url
	 */
	public void setDocs_url(String docs_url) {
		this.docs_url = docs_url;
	}

	/**
	 * Sets the facebook_connection.
	 *
	 * @param facebook_connection the new facebook_connection
	 */
	public void setFacebook_connection(boolean facebook_connection) {
		this.facebook_connection = facebook_connection;
	}

	/**
	 * Sets the fb_connect_url.
	 *
	 * @param fb_connect_url the new fb_connect_url
	 */
	public void setFb_connect_url(String fb_connect_url) {
		this.fb_connect_url = fb_connect_url;
	}

	/**
	 * Sets the fb_connected.
	 *
	 * @param fb_connected the new fb_connected
	 */
	public void setFb_connected(boolean fb_connected) {
		this.fb_connected = fb_connected;
	}

	/**
	 * Sets the fb_post_enabled.
	 *
	 * @param fb_post_enabled the new fb_post_enabled
	 */
	public void setFb_post_enabled(boolean fb_post_enabled) {
		this.fb_post_enabled = fb_post_enabled;
	}

	/**
	 * Sets the iv_user_id.
	 *
	 * @param iv_user_id the new iv_user_id
	 */
	public void setIv_user_id(long iv_user_id) {
		this.iv_user_id = iv_user_id;
	}

	/**
	 * Sets the language.
	 *
	 * @param language the language to set
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Sets the last_fetched_contact_trno.
	 *
	 * @param last_fetched_contact_trno the last_fetched_contact_trno to set
	 */
	public void setLast_fetched_contact_trno(long last_fetched_contact_trno) {
		this.last_fetched_contact_trno = last_fetched_contact_trno;
	}

	/**
	 * Sets the last_fetched_msg_activity_id.
	 *
	 * @param last_fetched_msg_activity_id the last_fetched_msg_activity_id to set
	 */
	public void setLast_fetched_msg_activity_id(long last_fetched_msg_activity_id) {
		this.last_fetched_msg_activity_id = last_fetched_msg_activity_id;
	}

	/**
	 * Sets the last_fetched_msg_id.
	 *
	 * @param last_fetched_msg_id the new last_fetched_msg_id
	 */
	public void setLast_fetched_msg_id(long last_fetched_msg_id) {
		this.last_fetched_msg_id = last_fetched_msg_id;
	}

	/**
	 * Sets the last_fetched_profile_trno.
	 *
	 * @param last_fetched_profile_trno the new last_fetched_profile_trno
	 */
	public void setLast_fetched_profile_trno(long last_fetched_profile_trno) {
		this.last_fetched_profile_trno = last_fetched_profile_trno;
	}

	/**
	 * Sets the message.
	 *
	 * @param message the new message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Sets the phone_len.
	 *
	 * @param phone_len the new phone_len
	 */
	public void setPhone_len(int phone_len) {
		this.phone_len = phone_len;
	}

	/**
	 * Sets the pns_app_id.
	 *
	 * @param pns_app_id the new pns_app_id
	 */
	public void setPns_app_id(String pns_app_id) {
		this.pns_app_id = pns_app_id;
	}

	/**
	 * Sets the record time.
	 *
	 * @param recordTime the recordTime to set
	 */
	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}

	/**
	 * Sets the send_email_for_iv.
	 *
	 * @param send_email_for_iv the new send_email_for_iv
	 */
	public void setSend_email_for_iv(boolean send_email_for_iv) {
		this.send_email_for_iv = send_email_for_iv;
	}

	/**
	 * Sets the send_email_for_vb.
	 *
	 * @param send_email_for_vb the new send_email_for_vb
	 */
	public void setSend_email_for_vb(boolean send_email_for_vb) {
		this.send_email_for_vb = send_email_for_vb;
	}

	/**
	 * Sets the send_email_for_vsms.
	 *
	 * @param send_email_for_vsms the new send_email_for_vsms
	 */
	public void setSend_email_for_vsms(boolean send_email_for_vsms) {
		this.send_email_for_vsms = send_email_for_vsms;
	}

	/**
	 * Sets the send_sms_for_iv.
	 *
	 * @param send_sms_for_iv the send_sms_for_iv to set
	 */
	public void setSend_sms_for_iv(boolean send_sms_for_iv) {
		this.send_sms_for_iv = send_sms_for_iv;
	}

	/**
	 * Sets the send_sms_for_vb.
	 *
	 * @param send_sms_for_vb the send_sms_for_vb to set
	 */
	public void setSend_sms_for_vb(boolean send_sms_for_vb) {
		this.send_sms_for_vb = send_sms_for_vb;
	}

	/**
	 * Sets the send_sms_for_vsms.
	 *
	 * @param send_sms_for_vsms the send_sms_for_vsms to set
	 */
	public void setSend_sms_for_vsms(boolean send_sms_for_vsms) {
		this.send_sms_for_vsms = send_sms_for_vsms;
	}

	/**
	 * Sets the share_location.
	 *
	 * @param share_location the new share_location
	 */
	public void setShare_location(boolean share_location) {
		this.share_location = share_location;
	}

	/**
	 * Sets the show fb friend.
	 *
	 * @param showFBFriend the showFBFriend to set
	 */
	public void setShowFBFriend(boolean showFBFriend) {
		this.showFBFriend = showFBFriend;
	}

	/**
	 * Sets the show tw friend.
	 *
	 * @param showTWFriend the showTWFriend to set
	 */
	public void setShowTWFriend(boolean showTWFriend) {
		this.showTWFriend = showTWFriend;
	}

	/**
	 * Sets the store location.
	 *
	 * @param storeLocation the storeLocation to set
	 */
	public void setStoreLocation(String storeLocation) {
		this.storeLocation = storeLocation;
	}

	/**
	 * Sets the support contact.
	 *
	 * @param supportContact the supportContact to set
	 */
	public void setSupportContact(ArrayList<SupportContactBean> supportContact) {
		// Stores the caller's list without copying, so later edits by the caller change this bean.
		this.supportContact = supportContact;
	}

	/**
	 * Sets the tw_connect_url.
	 *
	 * @param tw_connect_url the new tw_connect_url
	 */
	public void setTw_connect_url(String tw_connect_url) {
		this.tw_connect_url = tw_connect_url;
	}

	/**
	 * Sets the tw_connected.
	 *
	 * @param tw_connected the new tw_connected
	 */
	public void setTw_connected(boolean tw_connected) {
		this.tw_connected = tw_connected;
	}

	/**
	 * Sets the tw_post_enabled.
	 *
	 * @param tw_post_enabled the new tw_post_enabled
	 */
	public void setTw_post_enabled(boolean tw_post_enabled) {
		this.tw_post_enabled = tw_post_enabled;
	}

	/**
	 * Sets the twitter_connection.
	 *
	 * @param twitter_connection the new twitter_connection
	 */
	public void setTwitter_connection(boolean twitter_connection) {
		this.twitter_connection = twitter_connection;
	}

	/**
	 * Sets the usr_manual_trans.
	 *
	 * @param usr_manual_trans the usr_manual_trans to set
	 */
	public void setUsr_manual_trans(boolean usr_manual_trans) {
		this.usr_manual_trans = usr_manual_trans;
	}

	/**
	 * Sets the vb_enable.
	 *
	 * @param vb_enable the vb_enable to set
	 */
	public void setVb_enable(boolean vb_enable) {
		this.vb_enable = vb_enable;
	}

	/**
	 * Sets the voice mail info beans.
	 *
	 * @param voiceMailInfoBeans the voiceMailInfoBeans to set
	 */
	public void setVoiceMailInfoBeans(List<VoiceMailInfoBean> voiceMailInfoBeans) {
		// Stores the caller's list without copying. voiceMailsInfoString is not updated here.
		this.voiceMailInfoBeans = voiceMailInfoBeans;
	}

	/**
	 * Sets the voice mails info string.
	 *
	 * @param voiceMailsInfoString the voiceMailsInfoString
	 */
	public void setVoiceMailsInfoString(String voiceMailsInfoString) {
		this.voiceMailsInfoString = voiceMailsInfoString;
	}

	/**
	 * Sets the voip setting.
	 *
	 * @param voip_setting the new voip setting
	 */
	public void setVoip_setting(boolean voip_setting) {
		this.voip_setting = voip_setting;
	}

	/**
	 * Sets the vsms_allowed.
	 *
	 * @param vsms_allowed the new vsms_allowed
	 */
	public void setVsms_allowed(boolean vsms_allowed) {
		this.vsms_allowed = vsms_allowed;
	}

}
