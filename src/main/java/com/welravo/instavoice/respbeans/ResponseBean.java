package com.welravo.instavoice.respbeans;

/**
 * Base of every reply bean here. status starts empty, so isStatusOkay is false until a status is
 * set, and both error codes start at -1.
 */
public class ResponseBean  {

	private String status = "";
	private int err_code = -1;
	/**
	 * Kept apart from err_code; setting one leaves the other at -1.
	 */
	private int error_code = -1;
	private String error_reason = "";
	private String primary_phone_mask = "";

	
	/**
	 * @return the err_code
	 */
	public int getErr_code() {
		return err_code;
	}
	/**
	 * @return the error_code
	 */
	public int getError_code() {
		return error_code;
	}
	
	public String getError_reason() {
		return error_reason;
	}
	public String getPrimary_phone_mask() {
		return primary_phone_mask;
	}
	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}
	public boolean isStatusOkay()
	{
		// Case-insensitive, and a null status fails without throwing because the literal is the
		// receiver: "OK" passes, null fails.
		if("ok".equalsIgnoreCase(status))
			return true;
		return false;
	}

	/**
	 * @param err_code the err_code to set
	 */
	public void setErr_code(int err_code) {
		this.err_code = err_code;
	}
	/**
	 * @param error_code
	 *            the error_code to set
	 */
	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	public void setError_reason(String error_reason) {
		this.error_reason = error_reason;
	}

	public void setPrimary_phone_mask(String primary_phone_mask) {
		this.primary_phone_mask = primary_phone_mask;
	}



	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	
}
