/*
 * Request bean holding a registration secure key, two SIM operator MCC/MNC strings and the PIN
 * delivery choice, all stored as given.
 */
package com.welravo.instavoice.reqbean;

public class GenerateVeriCode extends RequestBean {

	private String reg_secure_key = null;
	/**
	 * The network and SIM operator codes are separate fields, and neither setter copies into the
	 * other, so a caller must fill each one.
	 */
	private String sim_network_opr_mcc_mnc = null;
	private String sim_opr_mcc_mnc = null;
	private String send_pin_by = null;

	public String getReg_secure_key() {
		return reg_secure_key;
	}

	public String getSend_pin_by() {
		return send_pin_by;
	}

	public String getSim_network_opr_mcc_mnc() {
		return sim_network_opr_mcc_mnc;
	}

	public String getSim_opr_mcc_mnc() {
		return sim_opr_mcc_mnc;
	}

	public void setReg_secure_key(String reg_secure_key) {
		this.reg_secure_key = reg_secure_key;
	}

	public void setSend_pin_by(String send_pin_by) {
		this.send_pin_by = send_pin_by;
	}

	public void setSim_network_opr_mcc_mnc(String sim_network_opr_mcc_mnc) {
		this.sim_network_opr_mcc_mnc = sim_network_opr_mcc_mnc;
	}

	public void setSim_opr_mcc_mnc(String sim_opr_mcc_mnc) {
		this.sim_opr_mcc_mnc = sim_opr_mcc_mnc;
	}

}
