/*
 * A mutable pair of an int index and a string label, starting at -1 and null.
 */
package com.welravo.instavoice.constants;

public class HttpResult {
    public int index = -1;
    public String label = null;
    public HttpResult() {
        index = -1;
        label = null;
    }    
}
