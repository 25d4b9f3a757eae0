/*
 * Holds a location's name and street as two private strings, both null until their setters run,
 * read back through plain getters.
 */
package com.welravo.instavoice.beans;

public class LocationBean {
    private String locationName, locationStreet;

    public String getLocationName() {
        return locationName;
    }

    public String getLocationStreet() {
        return locationStreet;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setLocationStreet(String locationStreet) {
        this.locationStreet = locationStreet;
    }

}
