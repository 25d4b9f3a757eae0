/*
 * Carries a message batch on top of ResponseBean: a MsgsRes list, the last fetched message and
 * activity ids, an optional activity list, a device id, and two string fields, vsms_limits and
 * actions_required. Only msgs starts as an empty list; the other object fields start null and the
 * two primitive ids start at 0.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class FetchMsgsResponse extends ResponseBean {
	/**
	 * Starts empty, so a reader can iterate without a null check, but setMsgs can still replace it
	 * with null.
	 */
	private ArrayList<MsgsRes> msgs = new ArrayList<MsgsRes>();
	private long last_fetched_msg_id;
	private long last_fetched_msg_activity_id;
	private ArrayList<MsgActivtiesList> msg_activities = null;
	/**
	 * Boxed Long, so unlike the two primitive ids it can be null when no device id was set.
	 */
	private Long iv_user_device_id;
	private String vsms_limits = null;
	private String actions_required = null;

	public String getActions_required() {
		return actions_required;
	}

	public Long getIv_user_device_id() {
		return iv_user_device_id;
	}

	public long getLast_fetched_msg_activity_id() {
		return last_fetched_msg_activity_id;
	}

	public long getLast_fetched_msg_id() {
		return last_fetched_msg_id;
	}

	public ArrayList<MsgActivtiesList> getMsg_activities() {
		return msg_activities;
	}

	public ArrayList<MsgsRes> getMsgs() {
		return msgs;
	}

	public String getVsms_limits() {
		return vsms_limits;
	}

	public void setActions_required(String actions_required) {
		this.actions_required = actions_required;
	}

	public void setIv_user_device_id(Long iv_user_device_id) {
		this.iv_user_device_id = iv_user_device_id;
	}

	public void setLast_fetched_msg_activity_id(long last_fetched_msg_activity_id) {
		this.last_fetched_msg_activity_id = last_fetched_msg_activity_id;
	}

	public void setLast_fetched_msg_id(long last_fetched_msg_id) {
		this.last_fetched_msg_id = last_fetched_msg_id;
	}

	public void setMsg_activities(ArrayList<MsgActivtiesList> msg_activities) {
		this.msg_activities = msg_activities;
	}

	public void setMsgs(ArrayList<MsgsRes> msgs) {
		this.msgs = msgs;
	}

	public void setVsms_limits(String vsms_limits) {
		this.vsms_limits = vsms_limits;
	}


}
