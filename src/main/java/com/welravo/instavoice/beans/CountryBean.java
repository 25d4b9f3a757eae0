/*
 * Carries one country's dialing data: name, code, SIM ISO, ISD code, phone-number length limits,
 * status, SMS delivery policy and timestamps. A bean is filled in one of three ways: empty and
 * then through setters, from a string array plus a creation date, or from the current row of an
 * Android Cursor with named columns. The getters and setters only copy fields and do no
 * validation, so the length limits stay whatever the source supplied.
 */
package com.welravo.instavoice.beans;

import android.database.Cursor;

import java.util.Date;

public class CountryBean extends BaseBean {

    private int    countryId;
    private String countryCode, countrySimISO, countryISDCode, countryName,
            countryStatus, smsDeliveryPolicy;
    private int    countryPhoneNumLength, countryMaxPhoneNumLength,
            countryMinPhoneNumLength;
    private long   countryCreationDate, countryLastUpdated;

    public CountryBean() {

    }

    /**
     * Expects at least six elements in fixed order: name, code, SIM ISO, ISD code, minimum length,
     * maximum length. Elements 4 and 5 go through Integer.parseInt, so non-numeric text throws
     * NumberFormatException, and a shorter array throws ArrayIndexOutOfBoundsException. countryId,
     * status, SMS policy and last-updated keep their defaults (0 or null).
     */
    public CountryBean(String[] countryObj, Date date) {

        this.countryName = countryObj[0];
        this.countryCode = countryObj[1];
        this.countrySimISO = countryObj[2];
        this.countryISDCode = countryObj[3];
        this.countryMinPhoneNumLength = Integer.parseInt(countryObj[4]);
        this.countryMaxPhoneNumLength = Integer.parseInt(countryObj[5]);
        // Reads element 5, the same element as the maximum, so after this constructor
        // getCountryPhoneNumLength equals getCountryMaxPhoneNumLength.
        this.countryPhoneNumLength = Integer.parseInt(countryObj[5]);
        this.countryCreationDate = (date.getTime());

    }

    /**
     * Reads the row the cursor currently points at, so the caller must move it onto a row first.
     * Each field is looked up by column name with getColumnIndex, so the query must select these
     * exact column names.
     */
    public CountryBean(Cursor cur) {
        this.countryId = cur.getInt(cur.getColumnIndex("_id"));
        this.countryCode = cur.getString(cur.getColumnIndex("country_code"));
        this.countryISDCode = cur.getString(cur.getColumnIndex("isd_code"));
        this.countryCreationDate = cur.getLong(cur
                .getColumnIndex("creation_date"));
        this.countryName = cur.getString(cur.getColumnIndex("country_name"));
        this.countrySimISO = cur
                .getString(cur.getColumnIndex("sim_country_iso"));
        this.countryLastUpdated = cur.getLong(cur
                .getColumnIndex("last_updated"));
        this.countryMaxPhoneNumLength = cur.getInt(cur
                .getColumnIndex("max_phone_num_len"));
        // Also reads max_phone_num_len, so here too the phone length equals the maximum length.
        this.countryPhoneNumLength = cur.getInt(cur
                .getColumnIndex("max_phone_num_len"));
        this.countryMinPhoneNumLength = cur.getInt(cur
                .getColumnIndex("min_phone_num_len"));
        this.countryStatus = cur.getString(cur.getColumnIndex("status"));
        this.smsDeliveryPolicy = cur.getString(cur
                .getColumnIndex("sms_delivery_policy"));

    }

    public String getCountryCode() {
        return countryCode;
    }

    public long getCountryCreationDate() {
        return countryCreationDate;
    }

    public String getCountryISDCode() {
        return countryISDCode;
    }

    public int getCountryId() {
        return countryId;
    }

    public long getCountryLastUpdated() {
        return countryLastUpdated;
    }

    public int getCountryMaxPhoneNumLength() {
        return countryMaxPhoneNumLength;
    }

    public int getCountryMinPhoneNumLength() {
        return countryMinPhoneNumLength;
    }

    public String getCountryName() {
        return countryName;
    }

    public int getCountryPhoneNumLength() {
        return countryPhoneNumLength;
    }

    public String getCountrySimISO() {
        return countrySimISO;
    }

    public String getCountryStatus() {
        return countryStatus;
    }

    /**
     * Exposes smsDeliveryPolicy under the underscore name getSms_delivery_policy, paired with
     * setSms_delivery_policy.
     */
    public String getSms_delivery_policy() {
        return smsDeliveryPolicy;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryCreationDate(long countryCreationDate) {
        this.countryCreationDate = countryCreationDate;
    }

    public void setCountryISDCode(String countryISDCode) {
        this.countryISDCode = countryISDCode;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setCountryLastUpdated(long countryLastUpdated) {
        this.countryLastUpdated = countryLastUpdated;
    }

    public void setCountryMaxPhoneNumLength(int countryMaxPhoneNumLength) {
        this.countryMaxPhoneNumLength = countryMaxPhoneNumLength;
    }

    public void setCountryMinPhoneNumLength(int countryMinPhoneNumLength) {
        this.countryMinPhoneNumLength = countryMinPhoneNumLength;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCountryPhoneNumLength(int countryPhoneNumLength) {
        this.countryPhoneNumLength = countryPhoneNumLength;
    }

    public void setCountrySimISO(String countrySimISO) {
        this.countrySimISO = countrySimISO;
    }

    public void setCountryStatus(String countryStatus) {
        this.countryStatus = countryStatus;
    }

    public void setSms_delivery_policy(String sms_delivery_policy) {
        this.smsDeliveryPolicy = sms_delivery_policy;
    }

}
