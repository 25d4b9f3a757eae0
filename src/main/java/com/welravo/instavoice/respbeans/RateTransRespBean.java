/*
 * Adds no fields; success is read through the inherited isStatusOkay check.
 */
package com.welravo.instavoice.respbeans;

public class RateTransRespBean extends ResponseBean {

}
