/*
 * Sign-in request holding a login id and password, a cloud secure key, SIM operator and device
 * details, OS build and kernel strings, app tracker data and a voicemail-info flag, on top of
 * RequestBean's common fields. String fields start null and are plain get/set; the one conversion
 * happens in setApp_tracker_data, which turns a string into a map. Accessor names use snake_case
 * after get/set, so JavaBeans introspection sees properties like login_id and sim_opr_mcc_mnc.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.utility.AppUtils;

import java.util.HashMap;

public class SignIn extends RequestBean {
	private String loginId = null;
	/**
	 * Stored and returned exactly as passed in; no hashing or trimming happens in this class.
	 */
	private String pwd = null;

	private String deviceId = null;
	private String cloudSecureKey = null;
	private String simOprMccMnc = null;
	private String simCountryIso = null;
	private String simSerialNum = null;
	private String simOprNm = null;
	private String simNetworkOprMccMnc = null;
	private String simNetworkOprNm = null;
	private String deviceMacAddr = null;
	private String imeiMeidEsn = null;
	private String deviceModel = null;
	private String deviceDensity = null;
	private String deviceResolution = null;
	/**
	 * Like the other strings these are null until set; nothing here fills OS values on its own,
	 * unlike clientOsVer in RequestBean.
	 */
	private String osBuildNum = null;
	private String osKernelVersion = null;
	/**
	 * Has no initializer and stays null until setApp_tracker_data runs; getApp_tracker_data then
	 * returns the map produced there, not the original string.
	 */
	private HashMap<String, String> appTrackerData;
	/**
	 * Boxed but starts false rather than null, so getFetch_voicemails_info returns false if never
	 * set; a later setter call could still store null.
	 */
	private Boolean fetchVoicemailsInfo = false;

	public HashMap<String, String> getApp_tracker_data() {
		return appTrackerData;
	}

	public String getCloud_secure_key() {
		return cloudSecureKey;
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

	public Boolean getFetch_voicemails_info() {
		return fetchVoicemailsInfo;
	}

	public String getImei_meid_esn() {
		return imeiMeidEsn;
	}

	public String getLogin_id() {
		return loginId;
	}

	public String getOs_build_num() {
		return osBuildNum;
	}

	public String getOs_kernel_version() {
		return osKernelVersion;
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

	/**
	 * Accepts a String while the field and getter use HashMap, so the text is handed to
	 * AppUtils.parseQueryString and only the returned map is kept; the raw string is not stored.
	 */
	public void setApp_tracker_data(String appTrackerData) {
		this.appTrackerData = AppUtils.parseQueryString(appTrackerData);
	}

	public void setCloud_secure_key(String cloudSecureKey) {
		this.cloudSecureKey = cloudSecureKey;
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

	public void setFetch_voicemails_info(Boolean fetchVoicemailsInfo) {
		this.fetchVoicemailsInfo = fetchVoicemailsInfo;
	}

	public void setImei_meid_esn(String imeiMeidEsn) {
		this.imeiMeidEsn = imeiMeidEsn;
	}

	public void setLogin_id(String loginId) {
		this.loginId = loginId;
	}

	public void setOs_build_num(String osBuildNum) {
		this.osBuildNum = osBuildNum;
	}

	public void setOs_kernel_version(String osKernelVersion) {
		this.osKernelVersion = osKernelVersion;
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
