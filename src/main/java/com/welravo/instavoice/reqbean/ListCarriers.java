/*
 * Request bean for listing carriers by country code, with an update counter and a voicemail-info
 * flag.
 */
package com.welravo.instavoice.reqbean;

public class ListCarriers extends RequestBean {

	private String country_code;
	/**
	 * This is a primitive long, so it reads 0 when it is never set.
	 */
	private long update_trno;
    /**
     * This boxed flag starts false, but passing null to the setter makes the getter return null.
     */
    private Boolean fetch_voicemails_info = false;

    public String getCountry_code() {
        return country_code;
    }

    public Boolean getFetch_voicemails_info() {
        return fetch_voicemails_info;
    }

    public long getUpdate_trno() {
        return update_trno;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setFetch_voicemails_info(Boolean fetch_voicemails_info) {
        this.fetch_voicemails_info = fetch_voicemails_info;
    }

    public void setUpdate_trno(long update_trno) {
        this.update_trno = update_trno;
    }
	
	
}
