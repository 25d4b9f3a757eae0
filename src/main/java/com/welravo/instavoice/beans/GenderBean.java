/*
 * Holds one gender option as a string with a selected flag, defaulting to an empty string and
 * unselected, with public fields and matching accessors.
 */
package com.welravo.instavoice.beans;

public class GenderBean extends BaseBean {
    public String  gender   = "";

    public boolean selected = false;

    public String getGender() {
        return gender;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
