package com.welravo.instavoice.reqbean;

/**
 * request-bean for fetch system information.
 * 
 */
public class FetchSystemInfo extends RequestBean {
}
