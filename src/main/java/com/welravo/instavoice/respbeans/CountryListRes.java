/*
 * Holds one country's record as plain data: names and codes as strings, three int phone-number
 * lengths and a CalendarBean creation date. Every getter returns its field and every setter
 * overwrites it with no check, so an unset String or CalendarBean reads back as null and an unset
 * int reads back as 0.
 */
package com.welravo.instavoice.respbeans;

public class CountryListRes {
	private String country_name;
	private String country_code;
	private String isd_code;
	private String natl_prefix;
	private String sim_country_iso;
	private String kvsms_node_id;
	private String kvsms_network_id;
	private String idd;
	/**
	 * Kept apart from min_phone_num_len and max_phone_num_len; no code here ties the three
	 * together, so a min above max, or a length outside that range, is stored as given.
	 */
	private int phone_num_len;
	private CalendarBean creation_date;
	public String getCountry_code() {
		return country_code;
	}
	public String getCountry_name() {
		return country_name;
	}
	public CalendarBean getCreation_date() {
		return creation_date;
	}
	public String getIdd() {
		return idd;
	}
	public String getIsd_code() {
		return isd_code;
	}
	public String getKvsms_network_id() {
		return kvsms_network_id;
	}
	public String getKvsms_node_id() {
		return kvsms_node_id;
	}
	/**
	 * Reads a field declared further down; field order does not matter to Java, and an unset value
	 * reads as 0.
	 */
	public int getMax_phone_num_len() {
		return max_phone_num_len;
	}
	public int getMin_phone_num_len() {
		return min_phone_num_len;
	}
	public String getNatl_prefix() {
		return natl_prefix;
	}
	public int getPhone_num_len() {
		return phone_num_len;
	}
	public String getSim_country_iso() {
		return sim_country_iso;
	}
	private int min_phone_num_len;
	private int max_phone_num_len;
	public String getSms_delivery_policy() {
		return sms_delivery_policy;
	}
	private String sms_delivery_policy;
	
	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}
	public void setCountry_name(String country_name) {
		this.country_name = country_name;
	}
	/**
	 * Stores the reference as passed, so later changes to that CalendarBean show through
	 * getCreation_date.
	 */
	public void setCreation_date(CalendarBean creation_date) {
		this.creation_date = creation_date;
	}
	public void setIdd(String idd) {
		this.idd = idd;
	}
	public void setIsd_code(String isd_code) {
		this.isd_code = isd_code;
	}
	public void setKvsms_network_id(String kvsms_network_id) {
		this.kvsms_network_id = kvsms_network_id;
	}
	public void setKvsms_node_id(String kvsms_node_id) {
		this.kvsms_node_id = kvsms_node_id;
	}
	public void setMax_phone_num_len(int max_phone_num_len) {
		this.max_phone_num_len = max_phone_num_len;
	}
	public void setMin_phone_num_len(int min_phone_num_len) {
		this.min_phone_num_len = min_phone_num_len;
	}
	public void setNatl_prefix(String natl_prefix) {
		this.natl_prefix = natl_prefix;
	}
	public void setPhone_num_len(int phone_num_len) {
		this.phone_num_len = phone_num_len;
	}
	public void setSim_country_iso(String sim_country_iso) {
		this.sim_country_iso = sim_country_iso;
	}
	public void setSms_delivery_policy(String sms_delivery_policy) {
		this.sms_delivery_policy = sms_delivery_policy;
	}
}
