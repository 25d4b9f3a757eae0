/*
 * Describes a message-forwarding request: which message (id, type, guid) goes to which contacts,
 * with an optional location, service ids and a fetch cursor. Every field starts null, so only the
 * ones a caller sets carry values.
 */
package com.welravo.instavoice.reqbean;

import java.util.ArrayList;

public class ForwardMsg extends RequestBean {

	private Long msg_id = null;
	private String msg_type = null;
	/**
	 * fetch_msgs has a setter but no getter, so it can be written but not read back through this
	 * class.
	 */
	private Boolean fetch_msgs = null;
	/**
	 * The setter stores the caller's list reference as given, so later changes to that list show
	 * through this bean.
	 */
	private ArrayList<ContactIdList> contact_ids = null;
	/**
	 * This field is an Integer while msg_id is a Long, so cursor values are limited to the int
	 * range.
	 */
	private Integer fetch_after_msgs_id = null;
	private FromLocationReq from_location = null;
	private String guid = null;
	private Integer sub_ser_id = null;
	private Integer def_ser_id = null;
	/**
	 * This single contact id string is separate from the contact_ids list, and both can be set at
	 * the same time.
	 */
	private String contact_id = null;

	public String getContact_id() {
		return contact_id;
	}

	public ArrayList<ContactIdList> getContact_ids() {
		return contact_ids;
	}

	public Integer getDef_ser_id() {
		return def_ser_id;
	}

	public Integer getFetch_after_msgs_id() {
		return fetch_after_msgs_id;
	}

	public FromLocationReq getFrom_location() {
		return from_location;
	}

	public String getGuid() {
		return guid;
	}

	public Long getMsg_id() {
		return msg_id;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public Integer getSub_ser_id() {
		return sub_ser_id;
	}

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}

	public void setContact_ids(ArrayList<ContactIdList> contact_ids) {
		this.contact_ids = contact_ids;
	}

	public void setDef_ser_id(Integer def_ser_id) {
		this.def_ser_id = def_ser_id;
	}

	public void setFetch_after_msgs_id(Integer fetch_after_msgs_id) {
		this.fetch_after_msgs_id = fetch_after_msgs_id;
	}

	public void setFetch_msgs(Boolean fetch_msgs) {
		this.fetch_msgs = fetch_msgs;
	}

	public void setFrom_location(FromLocationReq from_location) {
		this.from_location = from_location;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setMsg_id(Long msg_id) {
		this.msg_id = msg_id;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public void setSub_ser_id(Integer sub_ser_id) {
		this.sub_ser_id = sub_ser_id;
	}

}
