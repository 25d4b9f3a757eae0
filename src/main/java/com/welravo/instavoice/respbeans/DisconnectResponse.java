/*
 * Adds nothing to ResponseBean; the subclass only gives this response its own type.
 */
package com.welravo.instavoice.respbeans;

public class DisconnectResponse extends ResponseBean {
}
