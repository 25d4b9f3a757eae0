/*
 * Adds nothing to ResponseBean; callers read only its status and error fields.
 */
package com.welravo.instavoice.respbeans;

public class ReadMsgsResponse extends ResponseBean {

}
