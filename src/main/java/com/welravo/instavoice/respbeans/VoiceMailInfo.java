/*
 * Wraps a single enabled flag that reads false until setEnabled runs.
 */
package com.welravo.instavoice.respbeans;

public class VoiceMailInfo {
	
	private boolean enabled;
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	

}
