package com.welravo.instavoice.reqbean;

/**
 * Request for the profile information of the logged in user.
 */
public class GetProfileInfo extends RequestBean {

}
