/*
 * Holds user settings as boxed fields that all start null: voice and record modes, storage
 * location, recording time, carrier, MAX_RECORD_TIME, and the flags show_fb_frnd, show_tw_frnd,
 * share_location, vb_enable, VB_ENABLE, usr_manual_trans and country_manual_trans.
 */
package com.welravo.instavoice.reqbean;

public class CustomSettings {

    private String default_voice_mode = null;
    private String default_record_mode = null;
    private String storage_location = null;
    private String recording_time = null;
    /**
     * Boolean fields are boxed, so each has three states: true, false, or null when never set;
     * code testing one in a plain if must check for null first, since unboxing null throws
     * NullPointerException.
     */
    private Boolean show_fb_frnd = null;
    private Boolean show_tw_frnd = null;
    private Boolean vb_enable = null;
    private Boolean share_location = null;
    private String carrier = null;
    /**
     * MAX_RECORD_TIME and recording_time are separate fields, both held as strings, so any numeric
     * use needs parsing by the caller.
     */
    private String MAX_RECORD_TIME = null;
    /**
     * VB_ENABLE and vb_enable are two distinct fields that differ only in case, each with its own
     * getter and setter; setting one leaves the other unchanged.
     */
    private Boolean VB_ENABLE = null;
    private Boolean usr_manual_trans = null;
    private Boolean country_manual_trans = null;

    public String getCarrier() {
        return carrier;
    }

    public String getDefault_record_mode() {
        return default_record_mode;
    }

    public String getDefault_voice_mode() {
        return default_voice_mode;
    }

    public String getMAX_RECORD_TIME() {
        return MAX_RECORD_TIME;
    }

    public String getRecording_time() {
        return recording_time;
    }

    public Boolean getShare_location() {
        return share_location;
    }

    public Boolean getShow_fb_frnd() {
        return show_fb_frnd;
    }

    public Boolean getShow_tw_frnd() {
        return show_tw_frnd;
    }

    public String getStorage_location() {
        return storage_location;
    }

    public Boolean getVB_ENABLE() {
        return VB_ENABLE;
    }

    public Boolean getVb_enable() {
        return vb_enable;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setCountry_manual_trans(Boolean country_manual_trans) {
        this.country_manual_trans = country_manual_trans;
    }

    public void setDefault_record_mode(String default_record_mode) {
        this.default_record_mode = default_record_mode;
    }

    public void setDefault_voice_mode(String default_voice_mode) {
        this.default_voice_mode = default_voice_mode;
    }

    /**
     * The parameter name differs from the field only in case, so the assignment needs no this
     * prefix.
     */
    public void setMAX_RECORD_TIME(String mAX_RECORD_TIME) {
        MAX_RECORD_TIME = mAX_RECORD_TIME;
    }

    public void setRecording_time(String recording_time) {
        this.recording_time = recording_time;
    }

    public void setShare_location(Boolean share_location) {
        this.share_location = share_location;
    }

    public void setShow_fb_frnd(Boolean show_fb_frnd) {
        this.show_fb_frnd = show_fb_frnd;
    }

    public void setShow_tw_frnd(Boolean show_tw_frnd) {
        this.show_tw_frnd = show_tw_frnd;
    }

    public void setStorage_location(String storage_location) {
        this.storage_location = storage_location;
    }

    public void setUsr_manual_trans(Boolean usr_manual_trans) {
        this.usr_manual_trans = usr_manual_trans;
    }

    public void setVB_ENABLE(Boolean vB_ENABLE) {
        VB_ENABLE = vB_ENABLE;
    }

    public void setVb_enable(Boolean vb_enable) {
        this.vb_enable = vb_enable;
    }

}
