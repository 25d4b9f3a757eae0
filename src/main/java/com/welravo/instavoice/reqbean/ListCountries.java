/*
 * Request bean with one flag, get_carriers, which is written through setGetCarriers and otherwise
 * stays null.
 */
package com.welravo.instavoice.reqbean;

public class ListCountries extends RequestBean {

	private Boolean get_carriers = null;

	public void setGetCarriers(Boolean get_carriers) {
		this.get_carriers = get_carriers;
	}

}
