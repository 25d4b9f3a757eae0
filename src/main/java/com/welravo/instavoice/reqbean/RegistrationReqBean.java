/*
 * Holds registration input as plain fields: login name, phone, email, password and country code,
 * plus SIM and device details, on top of RequestBean's common fields. Every accessor only reads or
 * writes one field, so nothing is checked or derived here; callers fill what they have and the
 * rest stays null. Accessor names use snake_case after get/set, so JavaBeans introspection sees
 * properties such as phone_num and sim_opr_mcc_mnc rather than the camelCase field names.
 */
package com.welravo.instavoice.reqbean;

public class RegistrationReqBean extends RequestBean {

	/**
	 * The text fields all start null and stay null until their setter is called.
	 */
	private String phoneNum = null;
	private String emailId = null;
	/**
	 * Stored and returned exactly as passed in; no hashing or trimming happens in this class.
	 */
	private String pwd = null;
	private String loginName = null;
	/**
	 * Unlike the other fields this primitive starts true, so a request that never calls
	 * setPhone_num_edited still reports the phone number as edited.
	 */
	private boolean phoneNumEdited= true;
	private String countryCode = null;
	/**
	 * Boxed Boolean starting null, so it can hold an unset state besides true and false;
	 * getOpr_info_edited returns that null as is.
	 */
	private Boolean oprInfoEdited = null;
	private String simOprMccMnc = null;
	private String simCountryIso = null;
	private String simSerialNum = null;
	private String simOprNm = null;
	private String simNetworkOprMccMnc = null;
	private String simNetworkOprNm = null;
	private String deviceMacAddr = null;
	private String deviceId = null;
	private String imeiMeidEsn = null;
	private String deviceModel = null;
	private String deviceDensity = null;
	private String deviceResolution = null;
	
	
	public String getCountry_code() {
		return countryCode;
	}
	
	
	public String getDevice_density() {
		return deviceDensity;
	}
	public String getDevice_id() {
		return deviceId;
	}
	public String getDevice_mac_addr() {
		return deviceMacAddr;
	}
	public String getDevice_model() {
		return deviceModel;
	}
	public String getDevice_resolution() {
		return deviceResolution;
	}
	public String getEmail_id() {
		return emailId;
	}
	public String getImei_meid_esn() {
		return imeiMeidEsn;
	}
	public String getLogin_name() {
		return loginName;
	}
	public Boolean getOpr_info_edited() {
		return oprInfoEdited;
	}
	public String getPhone_num() {
		return phoneNum;
	}
	/**
	 * Returns the primitive flag, so it can never be null, unlike getOpr_info_edited.
	 */
	public boolean getPhone_num_edited() {
		return phoneNumEdited;
	}
	public String getPwd() {
		return pwd;
	}
	
    
	public String getSim_country_iso() {
		return simCountryIso;
	}
	public String getSim_network_opr_mcc_mnc() {
		return simNetworkOprMccMnc;
	}
	public String getSim_network_opr_nm() {
		return simNetworkOprNm;
	}
	public String getSim_opr_mcc_mnc() {
		return simOprMccMnc;
	}
	public String getSim_opr_nm() {
		return simOprNm;
	}
	
	public String getSim_serial_num() {
		return simSerialNum;
	}
	
	
	public void setCountry_code(String countryCode) {
		this.countryCode = countryCode;
	}
	
	public void setDevice_density(String deviceDensity) {
		this.deviceDensity = deviceDensity;
	}
	public void setDevice_id(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public void setDevice_mac_addr(String deviceMacAddr) {
		this.deviceMacAddr = deviceMacAddr;
	}
	public void setDevice_model(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	public void setDevice_resolution(String deviceResolution) {
		this.deviceResolution = deviceResolution;
	}
	
	public void setEmail_id(String emailId) {
		this.emailId = emailId;
	}
	
	public void setImei_meid_esn(String imeiMeidEsn) {
		this.imeiMeidEsn = imeiMeidEsn;
	}
	public void setLogin_name(String loginName) {
		this.loginName = loginName;
	}
	public void setOpr_info_edited(Boolean oprInfoEdited) {
		this.oprInfoEdited = oprInfoEdited;
	}
	public void setPhone_num(String phoneNum) {
		this.phoneNum = phoneNum;
	}
		
	public void setPhone_num_edited(boolean phoneNumEdited) {
		this.phoneNumEdited = phoneNumEdited;
	}
	
	
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	
	public void setSim_country_iso(String simCountryIso) {
		this.simCountryIso = simCountryIso;
	}
	public void setSim_network_opr_mcc_mnc(String simNetworkOprMccMnc) {
		this.simNetworkOprMccMnc = simNetworkOprMccMnc;
	}
	public void setSim_network_opr_nm(String simNetworkOprNm) {
		this.simNetworkOprNm = simNetworkOprNm;
	}
	public void setSim_opr_mcc_mnc(String simOprMccMnc) {
		this.simOprMccMnc = simOprMccMnc;
	}
	public void setSim_opr_nm(String simOprNm) {
		this.simOprNm = simOprNm;
	}
	
	public void setSim_serial_num(String simSerialNum) {
		this.simSerialNum = simSerialNum;
	}

}
