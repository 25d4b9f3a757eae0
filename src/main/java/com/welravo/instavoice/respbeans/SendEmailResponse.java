/*
 * Subclasses ResponseBean unchanged, so only status and error fields apply here.
 */
package com.welravo.instavoice.respbeans;

public class SendEmailResponse extends ResponseBean {

}
