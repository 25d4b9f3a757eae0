/*
 * Collects int values into a list that stops accepting additions once it holds 1000 entries.
 */
package com.welravo.instavoice.utility;

import java.util.ArrayList;

public class BoundedIntList {

    private ArrayList<Integer> values;

    public BoundedIntList(){
        values = new ArrayList<>();
    }

    public void add(int val){
        // Additions past the 1000th are dropped silently, with no error or return value to show
        // it.
        if(values!=null && values.size()<1000){
            values.add(val);
        }
    }

}
