package com.welravo.instavoice.reqbean;

/**
 * Request bean that carries one status string. It starts as an empty string, not null, so the
 * getter returns "" until a value is set.
 */
public class AppStatusReq extends RequestBean {
	private String status="";
	

	/**
	 * @return the status
	 */
	public String getStatus() {
		// Returns the empty string if setStatus was never called.
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}


}
