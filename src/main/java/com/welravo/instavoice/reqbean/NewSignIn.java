/*
 * Sign-in request carrying login credentials, phone and email, SIM and network operator details,
 * device identifiers and install-tracking data. Most fields are plain strings stored as given.
 * app_tracker_data is built by parsing a string, and opr_info_edited is a nullable Boolean that is
 * read back as a plain boolean. phone_num_edited starts true, so a caller must clear it
 * explicitly.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.utility.AppUtils;

import java.util.HashMap;

public class NewSignIn extends RequestBean {

	private String login_name;
	private String phone_num;
	private String sim_country_iso;
	private String country_code;
	private String sim_opr_mcc_mnc;
	private String email_id;
	private String sim_network_opr_nm;
	private String pwd;
	/**
	 * This field is boxed so it can be null; isOpr_info_edited treats null as false.
	 */
	private Boolean opr_info_edited;
	private String imei_meid_esn;
	private String sim_network_opr_mcc_mnc;
	private String sim_opr_nm;
	/**
	 * The device fields are free-form strings, and none of them is checked or normalised here.
	 */
	private String device_id;
	private String device_mac_addr;
	private String device_model;
	private String device_density;
	private String device_resolution;
	private String sim_serial_num;
	/**
	 * Filled only by setApp_tracker_data, which parses its string argument into this map.
	 */
	private HashMap<String, String> app_tracker_data;

	/**
	 * Starts true, unlike the other flags, so a new request reports the phone number as edited
	 * until setPhone_num_edited(false) is called.
	 */
	private boolean phone_num_edited = true;

	public HashMap<String, String> getApp_tracker_data() {
		return app_tracker_data;
	}

	public String getCountry_code() {
		return country_code;
	}

	public String getDevice_density() {
		return device_density;
	}

	public String getDevice_id() {
		return device_id;
	}

	public String getDevice_mac_addr() {
		return device_mac_addr;
	}

	public String getDevice_model() {
		return device_model;
	}

	public String getDevice_resolution() {
		return device_resolution;
	}

	public String getEmail_id() {
		return email_id;
	}

	public String getImei_meid_esn() {
		return imei_meid_esn;
	}

	public String getLogin_name() {
		return login_name;
	}

	public String getPhone_num() {
		return phone_num;
	}

	public String getPwd() {
		return pwd;
	}

	public String getSim_country_iso() {
		return sim_country_iso;
	}

	public String getSim_network_opr_mcc_mnc() {
		return sim_network_opr_mcc_mnc;
	}

	public String getSim_network_opr_nm() {
		return sim_network_opr_nm;
	}

	public String getSim_opr_mcc_mnc() {
		return sim_opr_mcc_mnc;
	}

	public String getSim_opr_nm() {
		return sim_opr_nm;
	}

	public String getSim_serial_num() {
		return sim_serial_num;
	}

	public boolean isOpr_info_edited() {
		// Boolean.TRUE.equals avoids unboxing null. Both null and FALSE give false, and only TRUE
		// gives true.
		return Boolean.TRUE.equals(opr_info_edited);
	}

	public boolean isPhone_num_edited() {
		return phone_num_edited;
	}

	public void setApp_tracker_data(String app_tracker_data) {
		// The stored map comes from AppUtils.parseQueryString, so getApp_tracker_data returns that
		// parsed result rather than the input string.
		this.app_tracker_data = AppUtils.parseQueryString(app_tracker_data);
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	public void setDevice_density(String device_density) {
		this.device_density = device_density;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public void setDevice_mac_addr(String device_mac_addr) {
		this.device_mac_addr = device_mac_addr;
	}

	public void setDevice_model(String device_model) {
		this.device_model = device_model;
	}

	public void setDevice_resolution(String device_resolution) {
		this.device_resolution = device_resolution;
	}

	public void setEmail_id(String email_id) {
		this.email_id = email_id;
	}

	public void setImei_meid_esn(String imei_meid_esn) {
		this.imei_meid_esn = imei_meid_esn;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	/**
	 * There are two overloads, one boxed and one primitive. The boxed one lets a caller store
	 * null, which the getter then reads as false.
	 */
	public void setOpr_info_edited(Boolean opr_info_edited) {
		this.opr_info_edited = opr_info_edited;
	}

	/**
	 * The primitive argument is autoboxed, so the field is never null after this overload runs.
	 */
	public void setOpr_info_edited(boolean opr_info_edited) {
		this.opr_info_edited = opr_info_edited;
	}

	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}

	public void setPhone_num_edited(boolean phone_num_edited) {
		this.phone_num_edited = phone_num_edited;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setSim_country_iso(String sim_country_iso) {
		this.sim_country_iso = sim_country_iso;
	}

	public void setSim_network_opr_mcc_mnc(String sim_network_opr_mcc_mnc) {
		this.sim_network_opr_mcc_mnc = sim_network_opr_mcc_mnc;
	}

	public void setSim_network_opr_nm(String sim_network_opr_nm) {
		this.sim_network_opr_nm = sim_network_opr_nm;
	}

	public void setSim_opr_mcc_mnc(String sim_opr_mcc_mnc) {
		this.sim_opr_mcc_mnc = sim_opr_mcc_mnc;
	}

	public void setSim_opr_nm(String sim_opr_nm) {
		this.sim_opr_nm = sim_opr_nm;
	}

	public void setSim_serial_num(String sim_serial_num) {
		this.sim_serial_num = sim_serial_num;
	}

}
