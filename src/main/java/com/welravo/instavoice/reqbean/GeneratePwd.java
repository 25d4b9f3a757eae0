/*
 * Request bean naming a login id and how the PIN should be sent. Both are plain strings that start
 * null.
 */
package com.welravo.instavoice.reqbean;

public class GeneratePwd extends RequestBean {

	private String login_id = null;
	private String send_pin_by = null;

	public String getLogin_id() {
		return login_id;
	}

	public String getSend_pin_by() {
		return send_pin_by;
	}

	public void setLogin_id(String login_id) {
		this.login_id = login_id;
	}

	public void setSend_pin_by(String send_pin_by) {
		this.send_pin_by = send_pin_by;
	}

}
