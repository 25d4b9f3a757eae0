/*
 * Request bean carrying only a country_code, which stays null until set.
 */
package com.welravo.instavoice.reqbean;

public class FetchPurchaseProductsReqBean extends RequestBean {

	private String country_code;

	public String getCountry_code() {
		return country_code;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

}
