/*
 * Holds the parameters of a user-settings fetch request on top of the shared RequestBean fields.
 * Each value is exposed as a plain getter/setter pair, and nothing is validated.
 */
package com.welravo.instavoice.reqbean;

public class FetchUserSettings extends RequestBean {

    /**
     * This is a primitive, so it reads false until set and can never be null.
     */
    private boolean ussd_only = false;
    /**
     * mccmnc, sim_country_iso and login_phone stay null until their setters are called.
     */
    private String mccmnc = null;
    private String sim_country_iso = null;
    private String login_phone = null;
    /**
     * This boxed Boolean starts as false rather than null. setFetch_voicemails_info can still
     * store null, and the getter then returns null.
     */
    private Boolean fetch_voicemails_info = false;

    public Boolean getFetch_voicemails_info() {
        return fetch_voicemails_info;
    }

    public String getLogin_phone() {
        return login_phone;
    }

    public String getMccmnc() {
        return mccmnc;
    }

    public String getSim_country_iso() {
        return sim_country_iso;
    }

    public boolean isUssd_only() {
        return ussd_only;
    }

    public void setFetch_voicemails_info(Boolean fetch_voicemails_info) {
        this.fetch_voicemails_info = fetch_voicemails_info;
    }

    public void setLogin_phone(String login_phone) {
        this.login_phone = login_phone;
    }

    public void setMccmnc(String mccmnc) {
        this.mccmnc = mccmnc;
    }

    public void setSim_country_iso(String sim_country_iso) {
        this.sim_country_iso = sim_country_iso;
    }

    public void setUssd_only(boolean ussd_only) {
        this.ussd_only = ussd_only;
    }
    
    
}
