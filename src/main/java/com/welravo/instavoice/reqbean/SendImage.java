/*
 * Request describing an image message: recipients by one contact id or an id list, message type
 * and format, an annotation, location, guid and service ids, plus optional flags and ids asking
 * for messages or message activities after a given id. Boxed fields start null so callers can
 * leave them unset, while the primitive flag always has a value. The constructor takes the
 * opponent-contact-id flag from the app's sync setting; everything else is plain get/set.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.utility.AppUtils;

import java.util.ArrayList;

public class SendImage extends RequestBean {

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
	private String msgFormat = null;
	/**
	 * The setter keeps the caller's list reference, so later changes to that list show through
	 * getContact_ids.
	 */
	private ArrayList<ContactIdList> contactIds = null;
	private Boolean fetchMsgs = null;
	private Long fetchAfterMsgsId = null;
	private Integer fetchMaxRows = null;
	private String friendFbUserIds = null;
	private String annotation = null;
	private FromLocationReq fromLocation = null;
	private String guid = null;
	private Integer subSerId = null;
	private Integer defSerId = null;
	private Boolean fetchMsgActivities = null;
	private Long fetchAfterMsgActivityId = null;
	/**
	 * Public as well as exposed through getDuration and setDuration, so it can be written without
	 * the setter; being boxed it may be null.
	 */
	public Integer duration;
	private String contactId = null;

	public SendImage() {
		// Runs the RequestBean field initializers before the flag below is computed.
		super();
		fetchOpponentContactids = AppUtils.isSyncDisabled();
	}

	public String getAnnotation() {
		return annotation;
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

	public Integer getDuration() {
		return duration;
	}

	public Long getFetch_after_msg_activity_id() {
		return fetchAfterMsgActivityId;
	}

	public Long getFetch_after_msgs_id() {
		return fetchAfterMsgsId;
	}

	public Integer getFetch_max_rows() {
		return fetchMaxRows;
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

	public String getGuid() {
		return guid;
	}

	public String getMsg_format() {
		return msgFormat;
	}

	public String getMsg_type() {
		return msgType;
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

	public void setAnnotation(String annotation) {
		this.annotation = annotation;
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

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public void setFetch_after_msg_activity_id(Long fetchAfterMsgActivityId) {
		this.fetchAfterMsgActivityId = fetchAfterMsgActivityId;
	}

	public void setFetch_after_msgs_id(Long fetchAfterMsgsId) {
		this.fetchAfterMsgsId = fetchAfterMsgsId;
	}

	public void setFetch_max_rows(Integer fetchMaxRows) {
		this.fetchMaxRows = fetchMaxRows;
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

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setMsg_format(String msgFormat) {
		this.msgFormat = msgFormat;
	}

	public void setMsg_type(String msgType) {
		this.msgType = msgType;
	}

	public void setNoniv_enabled(boolean nonivEnabled) {
		this.nonivEnabled = nonivEnabled;
	}

	public void setSub_ser_id(Integer subSerId) {
		this.subSerId = subSerId;
	}

	public void setType(String type) {
		this.type = type;
	}
}
