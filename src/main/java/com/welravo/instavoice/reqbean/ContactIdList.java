/*
 * Represents a contact reference made of a type, a contact value and an id, built either empty or
 * from a JSONObject; for "tel" entries both the JSON constructor and getContact_id fall back from
 * an empty or null id to the contact value.
 */
package com.welravo.instavoice.reqbean;

import android.text.TextUtils;

import org.json.JSONObject;

public class ContactIdList {

    public String type ;
    public String contact ;
    public String contact_id;

    public ContactIdList() {
        type = null;
        contact = null;
        contact_id = null;
    }

    /**
     * Example: {"type":"tel","contact":"12345"} has no contact_id key, so readJsonString returns
     * null and contact_id becomes "12345".
     */
    public ContactIdList(JSONObject contact) {
        type = readJsonString(contact, "type");
        this.contact = readJsonString(contact, "contact");
        this.contact_id = readJsonString(contact, "contact_id");
        if ("tel".equals(type)) {
            if (TextUtils.isEmpty(this.contact_id)) {
                this.contact_id = this.contact;
            }
        }

    }

    /**
     * Any exception from getString, such as a missing key, is printed and swallowed, and the
     * method returns null for that key instead of failing the whole object.
     */
    private String readJsonString(JSONObject obj, String key) {
        String val = null;
        try {
            val = obj.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    public String getContact() {
        return contact;
    }

    /**
     * Repeats the "tel" fallback for objects filled through setters and writes the result into the
     * field, so later reads see the contact value too.
     */
    public String getContact_id() {
        
        if ("tel".equals(type)) {
            if (TextUtils.isEmpty(contact_id)) {
                contact_id = contact;
            }
        }
        return contact_id;
    }

    public String getType() {
        return type;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public void setType(String type) {
        this.type = type;
    }

}
