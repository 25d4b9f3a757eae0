/*
 * Holds a settings update request in which every flag is a Boolean wrapper, so each can be true,
 * false or null. A null lets a request leave a setting unset instead of forcing it to false. The
 * constructor chains to the parent and then resets several fields to null, and the accessors only
 * store and return values.
 */
package com.welravo.instavoice.reqbean;

public class UpdateUserSettings extends RequestBean {

	/**
	 * Null here and after the constructor means the setting was not given, so a caller must check
	 * for null before unboxing.
	 */
	private Boolean fb_post_enabled = null;
	private Boolean tw_post_enabled = null;
	private Boolean send_email_for_iv = null;
	private Boolean send_sms_for_iv = null;
	private Boolean send_sms_for_vsms = null;
	private Boolean send_sms_for_vb = null;
	private Boolean send_email_for_vb = null;
	private Boolean send_email_for_vsms;

	/**
	 * Typed as Object, so any value, such as a map or a list, can be stored without conversion.
	 */
	private Object custom_settings;

	private Boolean usr_manual_trans;
	private Boolean country_manual_trans;
	private Boolean carrier_changed;
	/**
	 * Written only through setVoip_setting; no getter in this class reads it back.
	 */
	private Boolean voipSetting;

	/**
	 * super() runs the parent constructor first; the null assignments after it repeat the Java
	 * default for these fields.
	 */
	public UpdateUserSettings() {
		super();
		// Goes through the setter instead of a direct assignment, with the same result: a null
		// value.
		setSend_email_for_vsms(null);
		this.custom_settings = null;
		this.carrier_changed = null;
		this.usr_manual_trans = null;
		this.country_manual_trans = null;
	}

	public Boolean getCarrier_changed() {
		return carrier_changed;
	}

	public Boolean getCountry_manual_trans() {
		return country_manual_trans;
	}

	public Object getCustom_settings() {
		return custom_settings;
	}

	public Boolean getFb_post_enabled() {
		return fb_post_enabled;
	}

	public Boolean getSend_email_for_iv() {
		return send_email_for_iv;
	}

	public Boolean getSend_email_for_vb() {
		return send_email_for_vb;
	}

	public Boolean getSend_email_for_vsms() {
		return send_email_for_vsms;
	}

	public Boolean getSend_sms_for_iv() {
		return send_sms_for_iv;
	}

	public Boolean getSend_sms_for_vb() {
		return send_sms_for_vb;
	}

	public Boolean getSend_sms_for_vsms() {
		return send_sms_for_vsms;
	}

	public Boolean getTw_post_enabled() {
		return tw_post_enabled;
	}

	public Boolean getUsr_manual_trans() {
		return usr_manual_trans;
	}

	public void setCarrier_changed(Boolean carrier_changed) {
		this.carrier_changed = carrier_changed;
	}

	public void setCountry_manual_trans(Boolean country_manual_trans) {
		this.country_manual_trans = country_manual_trans;
	}

	public void setCustom_settings(Object custom_settings) {
		this.custom_settings = custom_settings;
	}

	public void setFb_post_enabled(Boolean fb_post_enabled) {
		this.fb_post_enabled = fb_post_enabled;
	}

	public void setSend_email_for_iv(Boolean send_email_for_iv) {
		this.send_email_for_iv = send_email_for_iv;
	}

	public void setSend_email_for_vb(Boolean send_email_for_vb) {
		this.send_email_for_vb = send_email_for_vb;
	}

	public void setSend_email_for_vsms(Boolean send_email_for_vsms) {
		this.send_email_for_vsms = send_email_for_vsms;
	}

	public void setSend_sms_for_iv(Boolean send_sms_for_iv) {
		this.send_sms_for_iv = send_sms_for_iv;
	}

	public void setSend_sms_for_vb(Boolean send_sms_for_vb) {
		this.send_sms_for_vb = send_sms_for_vb;
	}

	public void setSend_sms_for_vsms(Boolean send_sms_for_vsms) {
		this.send_sms_for_vsms = send_sms_for_vsms;
	}

	public void setTw_post_enabled(Boolean tw_post_enabled) {
		this.tw_post_enabled = tw_post_enabled;
	}

	public void setUsr_manual_trans(Boolean usr_manual_trans) {
		this.usr_manual_trans = usr_manual_trans;
	}

	public void setVoip_setting(Boolean voip_setting) {
		this.voipSetting = voip_setting;
	}

}
