/*
 * Holds one VoIP call's record: caller phone, status, start time, duration, quality, two delay
 * values, message guid and contact id. VoipCallLogMgr.sendVoipCallLog queues it inside a UiEvent,
 * and VoipCallMessageHandler.buildMessage reads it back through the getters to build a "voip"
 * message. The setters do no checks, so any value, null included, is stored as given.
 */
package com.welravo.instavoice.calllog;

import com.welravo.instavoice.beans.BaseBean;

import java.io.Serializable;

public class VoipCallLog extends BaseBean implements Serializable{
	/**
	 * VoipCallMessageHandler uses this twice: as both contact and contact_id of the tel entry,
	 * and, after formatting, as the message's phone number.
	 */
	private String fromPhone;
	private String status;
	private long callAt;
	private int duration;
	private String quality;
	private long pnDelay;
	private long sipDelay;
	private String messageGuid;
	/**
	 * Becomes the contact_id of the iv entry in buildContacts. That entry's contact comes from the
	 * front end's receiver id instead.
	 */
	private String contactId;
	public String displayName;

	
	public long getSipDelay() {
		return sipDelay;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public void setSipDelay(long sipDelay) {
		this.sipDelay = sipDelay;
	}
	public void setFromPhone(String fromPhone) {
		this.fromPhone = fromPhone;
	}
	public String getFromPhone() {
		return fromPhone;
	}
	public void setCallAt(long callAt) {
		this.callAt = callAt;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public String getContactId() {
		return contactId;
	}
	public void setPnDelay(long pnDelay) {
		this.pnDelay = pnDelay;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public long getCallAt() {
		return callAt;
	}
	public void setMessageGuid(String messageGuid) {
		this.messageGuid = messageGuid;
	}
	public int getDuration() {
		return duration;
	}
	public void setQuality(String quality) {
		this.quality = quality;
	}
	public String getStatus() {
		return status;
	}
	public String getMessageGuid() {
		return messageGuid;
	}
	public String getQuality() {
		return quality;
	}
	public long getPnDelay() {
		return pnDelay;
	}
}
