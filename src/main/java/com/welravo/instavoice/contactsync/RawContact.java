/*
 * An immutable contact record parsed from one entry of the pending-contacts JSON. fromJson reads
 * the keys uploadContacts writes, plus optional single-letter keys. On bad input it returns null
 * rather than throwing, and the sync adapter drops null results.
 */
package com.welravo.instavoice.contactsync;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is final and set only by the constructor.
 */
public final class RawContact {
    private final String userName;
    private final String secondaryName;
    private final String displayName;
    private final String label;
    private final String phoneNumber;
    private final String altPhoneNumber;
    private final String altPhoneNumber2;
    private final String email;
    private final String status;

    private final String altInfo;
    private final boolean favorite;
    private final long userId;
    private final long contactType;
    private final long timestamp;
    private final boolean local;


    public RawContact(String userName, String secondaryName,
                      String displayName, String label, String phone,
                      String altPhone, String altPhone2, String email,
                      String status, String altInfo, boolean favorite,
                      long userId, long contactType, long timestamp, boolean local) {
        this.userName = userName;
        this.secondaryName = secondaryName;
        this.displayName = displayName;
        this.label = label;
        this.phoneNumber = phone;
        this.altPhoneNumber = altPhone;
        this.altPhoneNumber2 = altPhone2;
        this.email = email;
        this.altInfo = altInfo;
        this.status = status;
        this.favorite = favorite;
        this.userId = userId;
        this.contactType = contactType;
        this.timestamp = timestamp;
        this.local = local;
    }


    /**
     * Both userName and displayName come from "display_name", and all three phone fields come from
     * "contact_id". Missing optional keys become null, with contactType -1, favorite false and
     * timestamp 0. Any exception is logged and produces null.
     */
    public static RawContact fromJson(JSONObject json) {
        RawContact contact = null;
        try {
            String userName = json.isNull("display_name") ? null
                    : json.getString("display_name");
            // An entry is rejected only when it has neither a display name nor a positive user id.
            // A non-numeric iv_user_id throws here and also ends in null.
            int userId = json.isNull("iv_user_id") ? -1 : json
                    .getInt("iv_user_id");

            if ((userName == null) && (userId <= 0)) {
                throw new JSONException(
                        "JSON contact missing required 'u' or 'i' fields");
            }

            // The default of -1 is not positive, so addContacts falls back to looking up the raw
            // contact by display name.
            int contactType = json.isNull("c") ? -1 : json.getInt("c");
            String displayName = json.isNull("display_name") ? null : json
                    .getString("display_name");
            String label = json.isNull("l") ? null : json.getString("l");
            String phone = json.isNull("contact_id") ? null : json.getString("contact_id");
            String altPhone = json.isNull("contact_id") ? null : json.getString("contact_id");

            String altPhone2 = json.isNull("contact_id") ? null : json.getString("contact_id");

            String email = json.isNull("e") ? null : json.getString("e");
            String status = json.isNull("s") ? null : json.getString("s");
            String altInfo = json.isNull("a") ? null : json.getString("a");
            boolean favorite = json.isNull("d") ? false : json
                    .getBoolean("d");
            // A missing "x" gives 0. That never raises a non-negative sync marker in addContacts.
            long timestamp = json.isNull("x") ? 0 : json.getLong("x");
            // A "+" is prefixed when present: "12345" becomes "+12345", and a missing contact_id
            // stays null.
            phone = phone == null ? null : "+" + phone;
            altPhone = altPhone == null ? null : "+" + altPhone;
            altPhone2 = altPhone2 == null ? null : "+" + altPhone2;

            // secondaryName is always null and local is always false for parsed contacts.
            contact = new RawContact(userName, null, displayName, label,
                    phone, altPhone, altPhone2, email, status, altInfo, favorite, userId,
                    contactType, timestamp, false);
        } catch (Exception e) {
            Log.i("RawContact", "Error parsing JSON contact object" + e.toString());
        }
        return contact;
    }

    public long getUserId() {
        return userId;
    }

    public long getContactType() {
        return contactType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
