/*
 * Plain holder for missed-call settings with no logic: each getter and setter reads or writes one
 * field without checks, and enabled starts false.
 */
package com.welravo.instavoice.beans;

public class MissedCallSettingsBean extends BaseBean {
    private String messageDate;
    private boolean enabled = false;
    private int type;
    private int countOfMCInLastThirtyDays;
    
    public int getCountOfMCInLastThirtyDays() {
        return countOfMCInLastThirtyDays;
    }
    
    public String getMessageDate() {
        return messageDate;
    }
    
    public int getType() {
        return type;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public void setCountOfMCInLastThirtyDays(int countOfMCInLastThirtyDays) {
        this.countOfMCInLastThirtyDays = countOfMCInLastThirtyDays;
    }
    
    /**
     * The one setter whose name differs from its field; it sets the flag that isEnabled returns.
     */
    public void setIsEnabled(boolean typsetIsEnabled) {
        this.enabled = typsetIsEnabled;
    }
    
    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }
    
    public void setType(int type) {
        this.type = type;
    }
}
