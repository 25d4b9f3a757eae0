/*
 * Phone enquiry variant that adds a command version and a list of ContactInfoBean objects to the
 * MinPhoneEnquire fields.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.beans.ContactInfoBean;

import java.util.ArrayList;

public class MinPhoneEnquireContacts extends MinPhoneEnquire {
    private String cmd_ver;
    /**
     * Starts null, and the setter keeps the list reference it is passed without copying it.
     */
    private ArrayList<ContactInfoBean> contact_ids;

    public String getCmd_ver() {
        return cmd_ver;
    }

    public ArrayList<ContactInfoBean> getContact_ids() {
        return contact_ids;
    }

    public void setCmd_ver(String cmd_ver) {
        this.cmd_ver = cmd_ver;
    }

    public void setContact_ids(ArrayList<ContactInfoBean> contact_ids) {
        this.contact_ids = contact_ids;
    }

}
