/*
 * Notifies a listener that a call ended, passing a boolean status.
 */
package com.welravo.instavoice.receiver;

public interface CallEndListener {
	public void onCallEnded(boolean status);
}
