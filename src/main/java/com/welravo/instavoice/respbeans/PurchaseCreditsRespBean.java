package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.beans.PurchaseRespPojo;

/**
 * Purchase response. rc and puchase_id are primitive ints that read 0 when never set.
 */
public class PurchaseCreditsRespBean extends ResponseBean {
	private int rc;
	private String purchase_token;
	/**
	 * The accessors use this exact spelling, so the property is puchase_id.
	 */
	private int puchase_id;
	/**
	 * Null until set.
	 */
	private PurchaseRespPojo purchase_response;
	/**
	 * Explicitly null until set. It is a String, as vsms_limits is in GetProfileInfoResponse.
	 */
	private String vsms_limits = null;

	/**
	 * @return the rc
	 */
	public int getRc() {
		return rc;
	}

	/**
	 * @param rc
	 *            the rc to set
	 */
	public void setRc(int rc) {
		this.rc = rc;
	}

	/**
	 * @return the purchase_token
	 */
	public String getPurchase_token() {
		return purchase_token;
	}

	/**
	 * @param purchase_token
	 *            the purchase_token to set
	 */
	public void setPurchase_token(String purchase_token) {
		this.purchase_token = purchase_token;
	}

	/**
	 * @return the puchase_id
	 */
	public int getPuchase_id() {
		return puchase_id;
	}

	/**
	 * @param puchase_id
	 *            the puchase_id to set
	 */
	public void setPuchase_id(int puchase_id) {
		this.puchase_id = puchase_id;
	}

	/**
	 * @return the purchase_response
	 */
	public PurchaseRespPojo getPurchase_response() {
		return purchase_response;
	}

	/**
	 * @param purchase_response
	 *            the purchase_response to set
	 */
	public void setPurchase_response(PurchaseRespPojo purchase_response) {
		this.purchase_response = purchase_response;
	}

	/**
	 * @return the vsms_limits
	 */
	public String getVsms_limits() {
		return vsms_limits;
	}

	/**
	 * @param vsmsLimits
	 *            the vsms_limits to set
	 */
	public void setVsms_limits(String vsmsLimits) {
		vsms_limits = vsmsLimits;
	}

}
