/*
 * Declares no fields of its own; it carries only RequestBean's common fields.
 */
package com.welravo.instavoice.reqbean;

public class UpdateContacts extends RequestBean {

}
