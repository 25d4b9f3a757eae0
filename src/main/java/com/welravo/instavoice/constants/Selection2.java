package com.welravo.instavoice.constants;

public class Selection2 {
    /**
     * Index -1 with a null label is the unset state. The constructor repeats these same defaults.
     */
    public int index = -1;
    public String label = null;
    public Selection2() {
        index = -1;
        label = null;
    }    
}
