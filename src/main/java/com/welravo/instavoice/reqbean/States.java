/*
 * Request carrying a country ISO code and a locale string, both null until set, plus the common
 * fields.
 */
package com.welravo.instavoice.reqbean;

public class States extends RequestBean {

	private String countryIso = null;
	private String locale = null;

	
	public String getCountry_iso() {
		return countryIso;
	}

	public String getLocale() {
		return locale;
	}
	public void setCountry_iso(String countryIso) {
		this.countryIso = countryIso;
	}
	
	public void setLocale(String locale) {
		this.locale = locale;
	}

}
