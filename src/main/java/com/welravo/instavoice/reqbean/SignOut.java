/*
 * Request with no fields beyond RequestBean's common ones.
 */
package com.welravo.instavoice.reqbean;

public class SignOut extends RequestBean {

	public SignOut() {
		super();
	}

}
