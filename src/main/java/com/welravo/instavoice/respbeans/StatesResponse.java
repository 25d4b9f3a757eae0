package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class StatesResponse extends ResponseBean {

	/**
	 * Starts as an empty list, so getStates returns null only after setStates(null).
	 */
	private ArrayList<StatesResp> states = new ArrayList<StatesResp>();

	/**
	 * @return the states
	 */
	public ArrayList<StatesResp> getStates() {
		return states;
	}

	/**
	 * @param states
	 *            the states to set
	 */
	public void setStates(ArrayList<StatesResp> states) {
		this.states = states;
	}

}
