/*
 * Adds to ResponseBean the events text, a per-message list, a message id, a credit flag,
 * vsms_limits and the msg_by_this_device flag.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class SendMessageResponse extends ResponseBean {

	/*
	 * {u'status': u'ok', u'events': u'SMS\nSC'}
	 */
	private String events;
	
	public String getEvents() {
		return events;
	}

	public void setEvents(String events) {
		this.events = events;
	}

	/**
	 * Starts as an empty list, so getMsgs returns non-null unless setMsgs is given null.
	 */
	private ArrayList<MsgsRes> msgs = new ArrayList<MsgsRes>();
	private Long mid;
	/**
	 * Boxed Boolean, so null means no value was set, which is distinct from false.
	 */
	private Boolean insufficient_credits;
	public String unused_text;
	public ArrayList<MsgsRes> getMsgs() {
		return msgs;
	}

	public void setMsgs(ArrayList<MsgsRes> msgs) {
		this.msgs = msgs;
	}

	public Long getMid() {
		return mid;
	}

	public void setMid(Long mid) {
		this.mid = mid;
	}

	public Boolean getInsufficient_credits() {
		return insufficient_credits;
	}

	public void setInsufficient_credits(Boolean insufficient_credits) {
		this.insufficient_credits = insufficient_credits;
	}
	
	private String vsms_limits = null;

	public String getVsms_limits() {
		return vsms_limits;
	}

	public void setVsms_limits(String vsms_limits) {
		this.vsms_limits = vsms_limits;
	}
	
	/**
	 * Defaults to true, so an object whose setter never runs still reads as true.
	 */
	private boolean msg_by_this_device = true;

	public boolean isMsg_by_this_device() {
		return msg_by_this_device;
	}

	public void setMsg_by_this_device(boolean msg_by_this_device) {
		this.msg_by_this_device = msg_by_this_device;
	}
}
