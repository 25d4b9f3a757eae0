package com.welravo.instavoice.respbeans;

/**
 * state_id is an int here, unlike States, and reads 0 when unset; state_num stays null until set.
 */
public class StatesResp {
	
	
	private int state_id;
	private String state_num;
	
	/**
	 * @return the state_id
	 */
	public int getState_id() {
		return state_id;
	}
	/**
	 * @return the state_num
	 */
	public String getState_num() {
		return state_num;
	}
	/**
	 * @param state_id the state_id to set
	 */
	public void setState_id(int state_id) {
		this.state_id = state_id;
	}
	/**
	 * @param state_num the state_num to set
	 */
	public void setState_num(String state_num) {
		this.state_num = state_num;
	}
	
	

}
