/*
 * Holds one blocked-contact record, with ids as Long wrappers that may be null and a creation date
 * held as a CalendarBean of separate date and time parts. Each accessor only stores or returns its
 * field.
 */
package com.welravo.instavoice.respbeans;

public class BlockedUserList {
	/**
	 * Long rather than long, so a missing id reads as null instead of 0.
	 */
	private Long block_id;
	private Long from_user_device_id;
	private Long by_iv_user_id;
	private String blocked_contact_type;
	private String blocked_contact_id;
	/**
	 * Holds the CalendarBean reference given to the setter, and the getter returns that same
	 * object, so changes made to it affect this record.
	 */
	private CalendarBean creation_date;
	private String source_app_type;

	public Long getBlock_id() {
		return block_id;
	}

	public String getBlocked_contact_id() {
		return blocked_contact_id;
	}

	public String getBlocked_contact_type() {
		return blocked_contact_type;
	}

	public Long getBy_iv_user_id() {
		return by_iv_user_id;
	}

	public CalendarBean getCreation_date() {
		return creation_date;
	}

	public Long getFrom_user_device_id() {
		return from_user_device_id;
	}

	public String getSource_app_type() {
		return source_app_type;
	}

	public void setBlock_id(Long block_id) {
		this.block_id = block_id;
	}

	public void setBlocked_contact_id(String blocked_contact_id) {
		this.blocked_contact_id = blocked_contact_id;
	}

	public void setBlocked_contact_type(String blocked_contact_type) {
		this.blocked_contact_type = blocked_contact_type;
	}

	public void setBy_iv_user_id(Long by_iv_user_id) {
		this.by_iv_user_id = by_iv_user_id;
	}

	public void setCreation_date(CalendarBean creation_date) {
		this.creation_date = creation_date;
	}

	public void setFrom_user_device_id(Long from_user_device_id) {
		this.from_user_device_id = from_user_device_id;
	}

	public void setSource_app_type(String source_app_type) {
		this.source_app_type = source_app_type;
	}

}
