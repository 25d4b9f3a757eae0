package com.welravo.instavoice.respbeans;

/**
 * Holder for three text values, all null until set. It does not extend ResponseBean, so it has no
 * status or error fields.
 */
public class SMSDeliveryPolicy {

	private String iv_invitation;
	private String validation_code;
	private String iv_msg;
	/**
	 * @return the iv_invitation
	 */
	public String getIv_invitation() {
		return iv_invitation;
	}
	/**
	 * @return the validation_code
	 */
	public String getValidation_code() {
		return validation_code;
	}
	/**
	 * @return the iv_msg
	 */
	public String getIv_msg() {
		return iv_msg;
	}
	/**
	 * @param iv_invitation the iv_invitation to set
	 */
	public void setIv_invitation(String iv_invitation) {
		this.iv_invitation = iv_invitation;
	}
	/**
	 * @param validation_code the validation_code to set
	 */
	public void setValidation_code(String validation_code) {
		this.validation_code = validation_code;
	}
	/**
	 * @param iv_msg the iv_msg to set
	 */
	public void setIv_msg(String iv_msg) {
		this.iv_msg = iv_msg;
	}
	
	
}
