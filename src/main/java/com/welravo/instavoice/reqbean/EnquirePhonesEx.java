/*
 * Request bean holding a list of ContactList entries, each a device contact with its details,
 * together with three boolean flags.
 */
package com.welravo.instavoice.reqbean;

import java.util.ArrayList;

public class EnquirePhonesEx extends RequestBean {

    /**
     * upload_only defaults to true while clear_address_book and new_contact default to false, so a
     * fresh instance reports upload_only as true until setUpload_only(false) is called.
     */
    private boolean upload_only = true;
    private boolean clear_address_book = false;
    private boolean new_contact = false;
    private ArrayList<ContactList> contacts = null;

    public ArrayList<ContactList> getContacts() {
        return contacts;
    }

    public boolean isClear_address_book() {
        return clear_address_book;
    }

    public boolean isNew_contact() {
        return new_contact;
    }

    public boolean isUpload_only() {
        return upload_only;
    }

    public void setClear_address_book(boolean clear_address_book) {
        this.clear_address_book = clear_address_book;
    }

    public void setContacts(ArrayList<ContactList> contacts) {
        this.contacts = contacts;
    }

    public void setNew_contact(boolean new_contact) {
        this.new_contact = new_contact;
    }

    public void setUpload_only(boolean upload_only) {
        this.upload_only = upload_only;
    }

}
