/*
 * Request bean for a new group: group type, description, about text and picture file type, member
 * contacts, file name and path, plus message fields such as msg_id, msg_type, a fetch-after id, a
 * guid and a FromLocationReq. Every field starts null; the constructor only clears the member
 * list, and each other value comes from its setter.
 */
package com.welravo.instavoice.reqbean;

import java.util.ArrayList;

public class CreateGroup extends RequestBean {

	/**
	 * member_contacts is declared at the bottom without an initializer, so the null set here is
	 * what a new instance holds; Java lets the constructor use a field declared later in the
	 * source.
	 */
	public CreateGroup() {
		setMember_contacts(null);
	}

	private Long msg_id = null;

	private String msg_type = null;

	private Boolean fetch_msgs = null;
	private Integer fetch_after_msgs_id = null;
	private FromLocationReq from_location = null;

	private String guid = null;
	private Integer sub_ser_id = null;

	/**
	 * def_ser_id and group_type are Integers and the group strings stay null until set, so any
	 * code reading them must allow for null.
	 */
	private Integer def_ser_id = null, group_type = null;
	private String group_desc = null, group_about = null,
			group_pic_file_type = null, contact_id = null;

	private String file_name = null, file_path = null;

	public String getContact_id() {
		return contact_id;
	}

	public Integer getDef_ser_id() {
		return def_ser_id;
	}

	public Integer getFetch_after_msgs_id() {
		return fetch_after_msgs_id;
	}

	public String getFile_name() {
		return file_name;
	}

	public String getFile_path() {
		return file_path;
	}

	public FromLocationReq getFrom_location() {
		return from_location;
	}

	public String getGroup_about() {
		return group_about;
	}

	public String getGroup_desc() {
		return group_desc;
	}

	public String getGroup_pic_file_type() {
		return group_pic_file_type;
	}

	public Integer getGroup_type() {
		return group_type;
	}

	public String getGuid() {
		return guid;
	}

	public ArrayList<GroupContactBeanReq> getMember_contacts() {
		return member_contacts;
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

	public void setDef_ser_id(Integer def_ser_id) {
		this.def_ser_id = def_ser_id;
	}

	public void setFetch_after_msgs_id(Integer fetch_after_msgs_id) {
		this.fetch_after_msgs_id = fetch_after_msgs_id;
	}

	public void setFetch_msgs(Boolean fetch_msgs) {
		this.fetch_msgs = fetch_msgs;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}

	public void setFrom_location(FromLocationReq from_location) {
		this.from_location = from_location;
	}

	public void setGroup_about(String group_about) {
		this.group_about = group_about;
	}

	public void setGroup_desc(String group_desc) {
		this.group_desc = group_desc;
	}

	public void setGroup_pic_file_type(String group_pic_file_type) {
		this.group_pic_file_type = group_pic_file_type;
	}

	public void setGroup_type(Integer group_type) {
		this.group_type = group_type;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * Keeps the given list reference, so members the caller adds to that list afterwards also
	 * appear in this request.
	 */
	public void setMember_contacts(
			ArrayList<GroupContactBeanReq> member_contacts) {
		this.member_contacts = member_contacts;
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

	/**
	 * Declared last, yet set to null by the constructor call at the top; each member is a
	 * GroupContactBeanReq entry.
	 */
	private ArrayList<GroupContactBeanReq> member_contacts;

}
