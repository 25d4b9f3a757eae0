package com.welravo.instavoice.respbeans;

/**
 * One activity on a message. The numeric ids are primitive longs and read 0 when never set.
 */
public class MsgActivtiesList {
	private long msg_activity_id;
	private long msg_id;
	private long by_iv_user_id;
	private String activity_type;
	/**
	 * Null until set.
	 */
	private CalendarBean creation_date;
	private String reason;
	/**
	 * Held as a long here, while GroupDataResponse keeps its from_user_device_id as a String.
	 */
	private long from_user_device_id;
	/**
	 * Unlike GroupDataResponse, this field name already matches the source_app_type accessors.
	 */
	private String source_app_type;
	
	/**
	 * @return the msg_activity_id
	 */
	public long getMsg_activity_id() {
		return msg_activity_id;
	}
	/**
	 * @param msgActivityId the msg_activity_id to set
	 */
	public void setMsg_activity_id(long msgActivityId) {
		msg_activity_id = msgActivityId;
	}
	/**
	 * @return the msg_id
	 */
	public long getMsg_id() {
		return msg_id;
	}
	/**
	 * @param msgId the msg_id to set
	 */
	public void setMsg_id(long msgId) {
		msg_id = msgId;
	}
	/**
	 * @return the by_iv_user_id
	 */
	public long getBy_iv_user_id() {
		return by_iv_user_id;
	}
	/**
	 * @param byIvUserId the by_iv_user_id to set
	 */
	public void setBy_iv_user_id(long byIvUserId) {
		by_iv_user_id = byIvUserId;
	}
	/**
	 * @return the activity_type
	 */
	public String getActivity_type() {
		return activity_type;
	}
	/**
	 * @param activityType the activity_type to set
	 */
	public void setActivity_type(String activityType) {
		activity_type = activityType;
	}
	/**
	 * @return the creation_date
	 */
	public CalendarBean getCreation_date() {
		return creation_date;
	}
	/**
	 * @param creationDate the creation_date to set
	 */
	public void setCreation_date(CalendarBean creationDate) {
		creation_date = creationDate;
	}
	/**
	 * @return the reason
	 */
	public String getReason() {
		return reason;
	}
	/**
	 * @param reason the reason to set
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}
	public long getFrom_user_device_id() {
		return from_user_device_id;
	}
	public void setFrom_user_device_id(long fromUserDeviceId) {
		from_user_device_id = fromUserDeviceId;
	}
	public String getSource_app_type() {
		return source_app_type;
	}
	public void setSource_app_type(String sourceAppType) {
		source_app_type = sourceAppType;
	}

}
