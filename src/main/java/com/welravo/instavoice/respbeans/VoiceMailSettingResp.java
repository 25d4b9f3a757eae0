/*
 * Adds to ResponseBean's status fields an enabled flag, a phone_num and a call_forward_status,
 * each stored as given.
 */
package com.welravo.instavoice.respbeans;

public class VoiceMailSettingResp extends ResponseBean {
  
	/**
	 * Primitive, so a reply that never sets it reads as false.
	 */
	private boolean enabled;
	private String phone_num;
	private String call_forward_status;
    
	
	public String getCall_forward_status() {
		return call_forward_status;
	}
	public String getPhone_num() {
		return phone_num;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setCall_forward_status(String call_forward_status) {
		this.call_forward_status = call_forward_status;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}
	
	
 	  
	/*
	{"enabled": true, "status": "ok"}
	*/

}
