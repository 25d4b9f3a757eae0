package com.welravo.instavoice.reqbean;

/**
 * Request for the import contact API.
 */
public class ImportContact extends RequestBean {

}
