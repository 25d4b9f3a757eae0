package com.welravo.instavoice.utility.billing;

/**
 * Outcome of an in-app billing operation: the billing response code and a message for it.
 */
public class IabResult {
    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() { return message; }
}
