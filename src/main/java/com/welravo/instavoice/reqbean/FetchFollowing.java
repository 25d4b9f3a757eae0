/*
 * Request type with no members of its own; any content comes from RequestBean.
 */
package com.welravo.instavoice.reqbean;

public class FetchFollowing extends RequestBean {
}
