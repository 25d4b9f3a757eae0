/*
 * Phone enquiry variant whose contact_ids are plain strings rather than ContactInfoBean objects.
 * The inherited is_iv_user_ids flag is not set by this class.
 */
package com.welravo.instavoice.reqbean;

import java.util.ArrayList;

public class MinPhoneEnquireIVUserIds extends MinPhoneEnquire {

    private ArrayList<String> contact_ids;

    public ArrayList<String> getContact_ids() {
        return contact_ids;
    }

    public void setContact_ids(ArrayList<String> contact_ids) {
        this.contact_ids = contact_ids;
    }

}
