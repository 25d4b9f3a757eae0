package com.welravo.instavoice.beans;

/**
 * Describes one mobile carrier: country code, carrier id, network id and name, a numeric VSMS node
 * id and a USSD string. Only plain accessors are present, and compareTo from BaseBean treats any
 * two carriers as equal.
 */
public class CarrierBean extends BaseBean{
	private String carrierCountryCode;
	private String carrierId;
	private String carrierNetworkId;
	private String carrierNetworkName;
	/**
	 * A primitive int, so it reads 0 until set, unlike the String fields, which start null.
	 */
	private int carrierVSMSNodeId;
	private String ussdString;

	public String getCarrierCountryCode() {
		return carrierCountryCode;
	}

	public String getCarrierId() {
		return carrierId;
	}

	public String getCarrierNetworkId() {
		return carrierNetworkId;
	}

	public String getCarrierNetworkName() {
		return carrierNetworkName;
	}

	public int getCarrierVSMSNodeId() {
		return carrierVSMSNodeId;
	}

	/**
	 * This accessor pair is spelled getUssd_string and setUssd_string, unlike the camel-case
	 * accessors on the other fields of this class.
	 */
	public String getUssd_string() {
		return ussdString;
	}

	public void setCarrierCountryCode(String carrierCountryCode) {
		this.carrierCountryCode = carrierCountryCode;
	}

	public void setCarrierId(String carrierId) {
		this.carrierId = carrierId;
	}

	public void setCarrierNetworkId(String carrierNetworkId) {
		this.carrierNetworkId = carrierNetworkId;
	}

	public void setCarrierNetworkName(String carrierNetworkName) {
		this.carrierNetworkName = carrierNetworkName;
	}

	public void setCarrierVSMSNodeId(int carrierVSMSNodeId) {
		this.carrierVSMSNodeId = carrierVSMSNodeId;
	}

	public void setUssd_string(String ussdString) {
		this.ussdString = ussdString;
	}
}
