/*
 * Holds one carrier entry: names, codes and the USSD string as Strings, a nested CarrierInfoBean,
 * and three ints that read 0 until set. Each accessor only stores or returns its field.
 */
package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.beans.CarrierInfoBean;

public class CarrierResp {
	private String carrier_name;
	private String country_code;
	private String network_name;
	/**
	 * Kept as one String; any splitting into separate MCC-MNC values happens outside this class.
	 */
	private String mccmnc_list;
	private String network_id;
	private String ussd_string;
	/**
	 * The getter returns the stored CarrierInfoBean itself, so changes made through it affect this
	 * object.
	 */
	private CarrierInfoBean carrier_info;
	/**
	 * Primitive int, stored as given; it reads 0 when unset.
	 */
	private int test_val;
	/**
	 * An int with no checks, so all entries left unset share order 0.
	 */
	private int display_order;
	private int vsms_node_id;

	public CarrierInfoBean getCarrier_info() {
		return carrier_info;
	}

	public String getCarrier_name() {
		return carrier_name;
	}

	public String getCountry_code() {
		return country_code;
	}

	public int getDisplay_order() {
		return display_order;
	}

	public String getMccmnc_list() {
		return mccmnc_list;
	}

	public String getNetwork_id() {
		return network_id;
	}

	public String getNetwork_name() {
		return network_name;
	}

	public int getTest_val() {
		return test_val;
	}

	public String getUssd_string() {
		return ussd_string;
	}

	public int getVsms_node_id() {
		return vsms_node_id;
	}

	public void setCarrier_info(CarrierInfoBean carrier_info) {
		this.carrier_info = carrier_info;
	}

	public void setCarrier_name(String carrier_name) {
		this.carrier_name = carrier_name;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	public void setDisplay_order(int display_order) {
		this.display_order = display_order;
	}

	public void setMccmnc_list(String mccmnc_list) {
		this.mccmnc_list = mccmnc_list;
	}

	public void setNetwork_id(String network_id) {
		this.network_id = network_id;
	}

	public void setNetwork_name(String network_name) {
		this.network_name = network_name;
	}

	public void setTest_val(int test_val) {
		this.test_val = test_val;
	}

	public void setUssd_string(String ussd_string) {
		this.ussd_string = ussd_string;
	}

	public void setVsms_node_id(int vsms_node_id) {
		this.vsms_node_id = vsms_node_id;
	}

}
