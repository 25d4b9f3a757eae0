/*
 * Base request for a phone enquiry, extended by the contacts and user-id variants. It carries a
 * picture-URI type and two flags.
 */
package com.welravo.instavoice.reqbean;

public class MinPhoneEnquire extends RequestBean {

    /**
     * Starts at 1 rather than 0, so subclasses report type 1 unless a caller overrides it.
     */
    private int fetch_pic_uri_type = 1;
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean clear_address_book = false;
    private boolean is_iv_user_ids = false;

    public int getFetch_pic_uri_type() {
        return fetch_pic_uri_type;
    }

    public boolean isClear_address_book() {
        return clear_address_book;
    }

    public boolean isIs_iv_user_ids() {
        return is_iv_user_ids;
    }

    public void setClear_address_book(boolean clear_address_book) {
        this.clear_address_book = clear_address_book;
    }

    public void setFetch_pic_uri_type(int fetch_pic_uri_type) {
        this.fetch_pic_uri_type = fetch_pic_uri_type;
    }

    public void setIs_iv_user_ids(boolean is_iv_user_ids) {
        this.is_iv_user_ids = is_iv_user_ids;
    }

}
