/*
 * Adds message activities to ResponseBean: a MsgActivtiesList list and the long
 * last_fetched_msg_activity_id returned alongside it.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class FetchMsgActivityResp extends ResponseBean {
	/**
	 * Primitive long, so an unset value reads 0; the list field next to it starts null instead.
	 */
	private long last_fetched_msg_activity_id;
	private ArrayList<MsgActivtiesList> msg_activities;

	public long getLast_fetched_msg_activity_id() {
		return last_fetched_msg_activity_id;
	}

	public ArrayList<MsgActivtiesList> getMsg_activities() {
		return msg_activities;
	}

	public void setLast_fetched_msg_activity_id(long last_fetched_msg_activity_id) {
		this.last_fetched_msg_activity_id = last_fetched_msg_activity_id;
	}

	public void setMsg_activities(ArrayList<MsgActivtiesList> msg_activities) {
		this.msg_activities = msg_activities;
	}

}
