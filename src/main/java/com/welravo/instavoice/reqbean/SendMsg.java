/*
 * Request describing a message: recipients by one contact id or a list, message type, subtype,
 * header and text, location and guid, service ids, fetch flags and starting ids, plus call time,
 * duration, delays, status, quality, device details and sender phone. Boxed fields start null,
 * while primitive ones start at 0 or their initializer, so their getters always return a value
 * even when never set. The constructor takes the opponent-contact-id flag from the app's sync
 * setting; the rest is plain get/set.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.utility.AppUtils;

import java.util.ArrayList;

public class SendMsg extends RequestBean {
	/**
	 * The false initializer runs first, but the constructor always replaces it with
	 * AppUtils.isSyncDisabled(), so this holds that result unless setFetch_opponent_contactids
	 * changes it later.
	 */
	private Boolean fetchOpponentContactids = false;
	/**
	 * Primitive that starts true, so it reads as enabled unless setNoniv_enabled(false) is called.
	 */
	private boolean nonivEnabled = true;
	private String type = null;
	private String msgType = null;
	private String msgText = null;
	/**
	 * The setter keeps the caller's list reference, so later changes to that list show through
	 * getContact_ids.
	 */
	private ArrayList<ContactIdList> contactIds = null;
	private String friendFbUserIds = null;
	private Boolean fetchMsgs = null;
	private Long fetchAfterMsgsId = null;
	private Integer subSerId = null;
	private Integer defSerId = null;
	private String contactId = null;
	private FromLocationReq fromLocation = null;
	private String guid = null;
	/**
	 * Public primitive int, so it starts at 0 and can be written directly; unlike the boxed
	 * duration in SendImage and SendVoice it can never be null.
	 */
	public int duration;
	private String msgHeader;
	/**
	 * These have no initializer but, as object references, still start null.
	 */
	private Boolean fetchMsgActivities;
	private Long fetchAfterMsgActivityId;
	/**
	 * Primitive longs start at 0, so getSip_delay and getPn_delay return 0 rather than null when
	 * never set.
	 */
	private long sipDelay;
	private long pnDelay;
	private String status;
	private String quality;
	private String msgSubtype;
	/**
	 * Public field, also reachable through getCall_at and setCall_at; as a long it starts at 0.
	 */
	public long callAt;
	private String msgDeviceModel;
	private String msgDeviceId;
	private String fromPhone;

	public SendMsg() {
		super();
		// AppUtils.isSyncDisabled() is called on each construction, so every new SendMsg reflects
		// the setting at that moment.
		fetchOpponentContactids = AppUtils.isSyncDisabled();
	}

	public long getCall_at() {
		return callAt;
	}

	public String getContact_id() {
		return contactId;
	}

	public ArrayList<ContactIdList> getContact_ids() {
		return contactIds;
	}

	public Integer getDef_ser_id() {
		return defSerId;
	}

	public int getDuration() {
		return duration;
	}

	public Long getFetch_after_msg_activity_id() {
		return fetchAfterMsgActivityId;
	}

	public Long getFetch_after_msgs_id() {
		return fetchAfterMsgsId;
	}

	public Boolean getFetch_msg_activities() {
		return fetchMsgActivities;
	}

	public Boolean getFetch_msgs() {
		return fetchMsgs;
	}

	public Boolean getFetch_opponent_contactids() {
		return fetchOpponentContactids;
	}

	public String getFriend_fb_user_ids() {
		return friendFbUserIds;
	}

	public FromLocationReq getFrom_location() {
		return fromLocation;
	}

	public String getFrom_phone() {
		return fromPhone;
	}

	public String getGuid() {
		return guid;
	}

	public String getMsg_device_id() {
		return msgDeviceId;
	}

	public String getMsg_device_model() {
		return msgDeviceModel;
	}

	public String getMsg_header() {
		return msgHeader;
	}

	public String getMsg_subtype() {
		return msgSubtype;
	}

	public String getMsg_text() {
		return msgText;
	}

	public String getMsg_type() {
		return msgType;
	}

	public long getPn_delay() {
		return pnDelay;
	}

	public String getQuality() {
		return quality;
	}

	public long getSip_delay() {
		return sipDelay;
	}

	public String getStatus() {
		return status;
	}

	public Integer getSub_ser_id() {
		return subSerId;
	}

	public String getType() {
		return type;
	}

	/**
	 * Named with is rather than get, which JavaBeans permits only for a primitive boolean like
	 * this one.
	 */
	public boolean isNoniv_enabled() {
		return nonivEnabled;
	}

	public void setCall_at(long call_at) {
		this.callAt = call_at;
	}

	public void setContact_id(String contactId) {
		this.contactId = contactId;
	}

	public void setContact_ids(ArrayList<ContactIdList> contactIds) {
		this.contactIds = contactIds;
	}

	public void setDef_ser_id(Integer defSerId) {
		this.defSerId = defSerId;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setFetch_after_msg_activity_id(Long fetchAfterMsgActivityId) {
		this.fetchAfterMsgActivityId = fetchAfterMsgActivityId;
	}

	public void setFetch_after_msgs_id(Long fetchAfterMsgsId) {
		this.fetchAfterMsgsId = fetchAfterMsgsId;
	}

	public void setFetch_msg_activities(Boolean fetchMsgActivities) {
		this.fetchMsgActivities = fetchMsgActivities;
	}

	public void setFetch_msgs(Boolean fetchMsgs) {
		this.fetchMsgs = fetchMsgs;
	}

	public void setFetch_opponent_contactids(Boolean fetchOpponentContactids) {
		this.fetchOpponentContactids = fetchOpponentContactids;
	}

	public void setFriend_fb_user_ids(String friendFbUserIds) {
		this.friendFbUserIds = friendFbUserIds;
	}

	public void setFrom_location(FromLocationReq fromLocation) {
		this.fromLocation = fromLocation;
	}

	public void setFrom_phone(String from_phone) {
		this.fromPhone = from_phone;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setMsg_device_id(String msgDeviceId) {
		this.msgDeviceId = msgDeviceId;
	}

	public void setMsg_device_model(String msgDeviceModel) {
		this.msgDeviceModel = msgDeviceModel;
	}

	public void setMsg_header(String msgHeader) {
		this.msgHeader = msgHeader;
	}

	public void setMsg_subtype(String msgSubtype) {
		this.msgSubtype = msgSubtype;
	}

	public void setMsg_text(String msgText) {
		this.msgText = msgText;
	}

	public void setMsg_type(String msgType) {
		this.msgType = msgType;
	}

	public void setNoniv_enabled(boolean nonivEnabled) {
		this.nonivEnabled = nonivEnabled;
	}

	public void setPn_delay(long pnDelay) {
		this.pnDelay = pnDelay;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public void setSip_delay(long sipDelay) {
		this.sipDelay = sipDelay;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSub_ser_id(Integer subSerId) {
		this.subSerId = subSerId;
	}

	public void setType(String type) {
		this.type = type;
	}
}
