package com.welravo.instavoice.reqbean;

/**
 * Request bean with a single country code. The code stays null until it is set.
 */
public class CelebrityList extends RequestBean {
    /**
     * request bean to fetch celebrity list based on country
     */
    private String country_code = null;

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }
}
