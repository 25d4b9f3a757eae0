/*
 * Holds one contact offered for invitation: name, id and type as strings, plus invited and
 * selected flags, all private with plain accessors. The strings start null and both flags start
 * false, so a new bean reads as an unknown, uninvited, unselected contact until its setters run.
 */
package com.welravo.instavoice.beans;

public class InviteContactDataBean extends BaseBean {
    private String  contactName = null;
    private String  contactId   = null;
    private String  contactType = null;

    private boolean invited     = false;
    private boolean selected    = false;

    public String getContactId() {
        return contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactType() {
        return contactType;
    }

    public boolean isInvited() {
        return invited;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
