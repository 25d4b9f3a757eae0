/*
 * Adds a UserContacts list to ResponseBean.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class FetchUserContactsResponse extends ResponseBean {
    /**
     * Public as well as exposed through the getter and setter, so code can replace it directly; it
     * starts null.
     */
    public ArrayList<UserContacts> user_contacts = null;
    
    /**
     * @return the user_contacts
     */
    public ArrayList<UserContacts> getUser_contacts() {
        return user_contacts;
    }

    /**
     * @param user_contacts the user_contacts to set
     */
    public void setUser_contacts(ArrayList<UserContacts> user_contacts) {
        this.user_contacts = user_contacts;
    }
    
    
}
