/*
 * Holds a contact for a group listing: type, contact, display name, local picture path and a phone
 * or email value, all public fields that start null.
 */
package com.welravo.instavoice.reqbean;

public class ContactIdListGroup {

    public String type = null;
    public String contact = null;
    public String display_name = null;
    public String pic_local_path  = null;

    public String phone_email_number  = null;


    /**
     * The accessors use camel-case names such as getDisplayName while the public fields keep
     * underscores such as display_name; both read and write the same fields.
     */
    public String getContact() {
        return contact;
    }
    
    public String getDisplayName() {
        return display_name;
    }
    public String getPhoneEmailNumber() {
        return phone_email_number;
    }
    public String getPicLocalPath() {
        return pic_local_path;
    }

    public String getType() {
        return type;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }
    public void setDisplayName(String display_name) {
        this.display_name = display_name;
    }
    
    public void setPhoneEmailNumber(String phone_email_number) {
        this.phone_email_number = phone_email_number;
    }
    
    public void setPicLocalPath(String pic_local_path) {
        this.pic_local_path = pic_local_path;
    }

    public void setType(String type) {
        this.type = type;
    }

}
