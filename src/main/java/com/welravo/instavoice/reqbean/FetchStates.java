/*
 * Request bean carrying a country_code and a locale that both start null; the constructor clears
 * them again, country_code through its setter.
 */
package com.welravo.instavoice.reqbean;

public class FetchStates extends RequestBean {

	private String country_code = null, locale = null;


	public FetchStates() {
		setCountry_code(null);
		locale = null;
	}
	
	public String getCountry_code() {
        return country_code;
    }

	public String getLocale() {
        return locale;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

	public void setLocale(String locale) {
        this.locale = locale;
    }

}
