package com.welravo.instavoice.beans;

/**
 * The Class VoiceMailInfoBean to get and set the voice mail information for particular contact in the class.
 */
public class VoiceMailInfoBean extends BaseBean {
    
    /** The enabled. */
    private boolean enabled = false;
    
    /** The status. */
    private String status;
    
    /** The phone. */
    private String phone;
    
    /** The mca_cnt. */
    private int mca_cnt;
    
    /** The mca_timestamp. */
    private long mca_timestamp;
    
    /** The avs_cnt. */
    private int avs_cnt;
    
    /** The avs_timestamp. */
    private long avs_timestamp;
    
    /** The new_msg_cnt. */
    private int new_msg_cnt;
    
    /** The old_msg_cnt. */
    private int old_msg_cnt;
    
    /** The carrier_country_code. */
    private String carrier_country_code;
    
    /** The network_id. */
    private String network_id;
    
    /** The carrier_info. */
    private String carrier_info;
    
    /** The country_voicemail_support. */
    private boolean country_voicemail_support = false;
    
    /** The vsms_node_id. */
    private int vsms_node_id;
    
    /** The ussd_string. */
    private String ussd_string;
    
    /** The real_mca_cnt. */
    private int real_mca_cnt;
    
    /** The real_avs_cnt. */
    private int real_avs_cnt;

	/**
	 * Instantiates a new voice mail info bean.
	 */
	public VoiceMailInfoBean() {
		// String fields have no initialiser and start null, while counts and timestamps start at
		// 0.
		super();
	}

	/**
	 * Gets the avs_cnt.
	 *
	 * @return the avs_cnt
	 */
	public int getAvs_cnt() {
		// avs_cnt and real_avs_cnt are separate fields, and no setter keeps them related.
		return avs_cnt;
	}

	/**
	 * Gets the avs_timestamp.
	 *
	 * @return the avs_timestamp
	 */
	public long getAvs_timestamp() {
		return avs_timestamp;
	}

	/**
	 * Gets the carrier_country_code.
	 *
	 * @return the carrier_country_code
	 */
	public String getCarrier_country_code() {
		return carrier_country_code;
	}

	/**
	 * Gets the carrier_info.
	 *
	 * @return the carrier_info
	 */
	public String getCarrier_info() {
		return carrier_info;
	}

	/**
	 * Gets the enabled.
	 *
	 * @return the enabled
	 */
	public boolean getEnabled() {
		// getEnabled and isEnabled read the same field, so they always return the same value.
		return enabled;
	}

	/**
	 * Gets the mca_cnt.
	 *
	 * @return the mca_cnt
	 */
	public int getMca_cnt() {
		// mca_cnt and real_mca_cnt are separate fields, and no setter keeps them related.
		return mca_cnt;
	}

	/**
	 * Gets the mca_timestamp.
	 *
	 * @return the mca_timestamp
	 */
	public long getMca_timestamp() {
		// The timestamps start at 0 and no unit is fixed here, so 0 cannot be told apart from a
		// time never set.
		return mca_timestamp;
	}

	/**
	 * Gets the network_id.
	 *
	 * @return the network_id
	 */
	public String getNetwork_id() {
		return network_id;
	}

	/**
	 * Gets the new_msg_cnt.
	 *
	 * @return the new_msg_cnt
	 */
	public int getNew_msg_cnt() {
		// new_msg_cnt and old_msg_cnt are set independently, and no total is kept or checked.
		return new_msg_cnt;
	}

	/**
	 * Gets the old_msg_cnt.
	 *
	 * @return the old_msg_cnt
	 */
	public int getOld_msg_cnt() {
		return old_msg_cnt;
	}

	/**
	 * Gets the phone.
	 *
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * Gets the real_avs_cnt.
	 *
	 * @return the real_avs_cnt
	 */
	public int getReal_avs_cnt() {
		return real_avs_cnt;
	}

	/**
	 * Gets the real_mca_cnt.
	 *
	 * @return the real_mca_cnt
	 */
	public int getReal_mca_cnt() {
		return real_mca_cnt;
	}

	/**
	 * Gets the status.
	 *
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Gets the ussd_string.
	 *
	 * @return the ussd_string
	 */
	public String getUssd_string() {
		// ussd_string stays null until set.
		return ussd_string;
	}

	/**
	 * Gets the vsms_node_id.
	 *
	 * @return the vsms_node_id
	 */
	public int getVsms_node_id() {
		// vsms_node_id starts at 0, so 0 cannot be told apart from a node id never set.
		return vsms_node_id;
	}

	/**
	 * Checks if is country_voicemail_support.
	 *
	 * @return the country_voicemail_support
	 */
	public boolean isCountry_voicemail_support() {
		// country_voicemail_support starts false, like enabled.
		return country_voicemail_support;
	}

	/**
	 * Checks if is enabled.
	 *
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Sets the avs_cnt.
	 *
	 * @param avs_cnt the avs_cnt to set
	 */
	public void setAvs_cnt(int avs_cnt) {
		this.avs_cnt = avs_cnt;
	}

	/**
	 * Sets the avs_timestamp.
	 *
	 * @param avs_timestamp the avs_timestamp to set
	 */
	public void setAvs_timestamp(long avs_timestamp) {
		this.avs_timestamp = avs_timestamp;
	}

	/**
	 * Sets the carrier_country_code.
	 *
	 * @param carrier_country_code the carrier_country_code to set
	 */
	public void setCarrier_country_code(String carrier_country_code) {
		this.carrier_country_code = carrier_country_code;
	}

	/**
	 * Sets the carrier_info.
	 *
	 * @param carrier_info the carrier_info to set
	 */
	public void setCarrier_info(String carrier_info) {
		this.carrier_info = carrier_info;
	}

	/**
	 * Sets the country_voicemail_support.
	 *
	 * @param country_voicemail_support the country_voicemail_support to set
	 */
	public void setCountry_voicemail_support(boolean country_voicemail_support) {
		this.country_voicemail_support = country_voicemail_support;
	}

	/**
	 * Sets the enabled.
	 *
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Sets the mca_cnt.
	 *
	 * @param mca_cnt the mca_cnt to set
	 */
	public void setMca_cnt(int mca_cnt) {
		this.mca_cnt = mca_cnt;
	}

	/**
	 * Sets the mca_timestamp.
	 *
	 * @param mca_timestamp the mca_timestamp to set
	 */
	public void setMca_timestamp(long mca_timestamp) {
		this.mca_timestamp = mca_timestamp;
	}

	/**
	 * Sets the network_id.
	 *
	 * @param network_id the network_id to set
	 */
	public void setNetwork_id(String network_id) {
		this.network_id = network_id;
	}

	/**
	 * Sets the new_msg_cnt.
	 *
	 * @param new_msg_cnt the new_msg_cnt to set
	 */
	public void setNew_msg_cnt(int new_msg_cnt) {
		this.new_msg_cnt = new_msg_cnt;
	}

	/**
	 * Sets the old_msg_cnt.
	 *
	 * @param old_msg_cnt the old_msg_cnt to set
	 */
	public void setOld_msg_cnt(int old_msg_cnt) {
		this.old_msg_cnt = old_msg_cnt;
	}

	/**
	 * Sets the phone.
	 *
	 * @param phone the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Sets the real_avs_cnt.
	 *
	 * @param real_avs_cnt the real_avs_cnt to set
	 */
	public void setReal_avs_cnt(int real_avs_cnt) {
		this.real_avs_cnt = real_avs_cnt;
	}

	/**
	 * Sets the real_mca_cnt.
	 *
	 * @param real_mca_cnt the real_mca_cnt to set
	 */
	public void setReal_mca_cnt(int real_mca_cnt) {
		this.real_mca_cnt = real_mca_cnt;
	}

	/**
	 * Sets the status.
	 *
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Sets the ussd_string.
	 *
	 * @param ussd_string the ussd_string to set
	 */
	public void setUssd_string(String ussd_string) {
		this.ussd_string = ussd_string;
	}

	/**
	 * Sets the vsms_node_id.
	 *
	 * @param vsms_node_id the vsms_node_id to set
	 */
	public void setVsms_node_id(int vsms_node_id) {
		this.vsms_node_id = vsms_node_id;
	}
    
    
}
