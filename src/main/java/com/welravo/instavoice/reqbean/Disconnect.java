/*
 * Request bean carrying a single app string, null until setApp sets it.
 */
package com.welravo.instavoice.reqbean;

public class Disconnect extends RequestBean {

	private String app = null;

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

}
