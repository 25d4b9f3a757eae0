/*
 * Adds a state_list of States entries to ResponseBean; it starts null until setState_list is
 * called.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class FetchStatesResp extends ResponseBean{
	private ArrayList<States> state_list;

	public ArrayList<States> getState_list() {
		return state_list;
	}

	public void setState_list(ArrayList<States> state_list) {
		this.state_list = state_list;
	}
}
