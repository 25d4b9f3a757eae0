/*
 * Holds a contact's structured name parts, keyed by a String contact id: prefix, first, middle,
 * last, suffix and a tag. Underscore-style accessors wrap the camel-case fields.
 */
package com.welravo.instavoice.beans;

public class ContactInfoBean extends BaseBean {
    private String contactId;
    private String firstName;
    private String lastName;
    private String middleName;
    private String namePrefix;
    private String nameSuffix;
    private String nameTag;

    public String getContact_id() {
        return contactId;
    }

    public String getFirst_name() {
        return firstName;
    }

    public String getLast_name() {
        return lastName;
    }

    public String getMiddle_name() {
        return middleName;
    }

    public String getName_prefix() {
        return namePrefix;
    }

    public String getName_suffix() {
        return nameSuffix;
    }

    public String getName_tag() {
        return nameTag;
    }

    public void setContact_id(String contactId) {
        this.contactId = contactId;
    }

    public void setFirst_name(String firstName) {
        this.firstName = firstName;
    }

    public void setLast_name(String lastName) {
        this.lastName = lastName;
    }

    public void setMiddle_name(String middleName) {
        this.middleName = middleName;
    }

    public void setName_prefix(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    public void setName_suffix(String nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    public void setName_tag(String nameTag) {
        this.nameTag = nameTag;
    }

    /**
     * Sets all seven fields to empty strings, so a fresh bean returns "" rather than null from
     * every getter. A setter given null still stores null, and the getter then returns it.
     */
    public ContactInfoBean() {
        contactId = "";
        namePrefix = "";
        firstName = "";
        lastName = "";
        middleName = "";
        nameSuffix = "";
        nameTag = "";
    }

}
