/*
 * Holds one notification's contents: message ids and type, sender and user ids, a contact id list,
 * status, contact type, picture URI, blog details, a group id and an extra string. It extends
 * BaseBean rather than RequestBean. Every id is kept as a string except blog_id, which is a
 * primitive long.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.beans.BaseBean;

import java.util.ArrayList;

public class NotificatonResp extends BaseBean {
	/**
	 * All the string fields and the list start null, so any field that is not set yields null from
	 * its getter.
	 */
	private String msg_id = null;
	private String msg_type = null;
	private String from_iv_user_id = null;
	private String iv_msg_id = null;
	private String type = null;
	private String sender_id = null;
	private String iv_user_id = null;
	/**
	 * The setter stores the list reference as passed, so changes to the caller's list show through
	 * getContact_ids.
	 */
	private ArrayList<String> contact_ids = null;
	private String status = null;
	private String contact_type = null;
	private String profile_pic_uri = null;
	private String blogger_id = null;
	/**
	 * This is a primitive, so an absent blog id reads 0 and cannot be told apart from a real 0.
	 */
	private long blog_id;
	/**
	 * Unlike the fields above, extra has no explicit initializer, but as an object field it still
	 * starts null.
	 */
	private String extra;
	private String group_id = null;

	public long getBlog_id() {
		return blog_id;
	}

	public String getBlogger_id() {
		return blogger_id;
	}

	public ArrayList<String> getContact_ids() {
		return contact_ids;
	}

	public String getContact_type() {
		return contact_type;
	}

	public String getExtra() {
		return extra;
	}

	public String getFrom_iv_user_id() {
		return from_iv_user_id;
	}

	public String getGroup_id() {
		return group_id;
	}

	public String getIv_msg_id() {
		return iv_msg_id;
	}

	public String getIv_user_id() {
		return iv_user_id;
	}

	public String getMsg_id() {
		return msg_id;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public String getProfile_pic_uri() {
		return profile_pic_uri;
	}

	public String getSender_id() {
		return sender_id;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public void setBlog_id(long blog_id) {
		this.blog_id = blog_id;
	}

	public void setBlogger_id(String blogger_id) {
		this.blogger_id = blogger_id;
	}

	public void setContact_ids(ArrayList<String> contact_ids) {
		this.contact_ids = contact_ids;
	}

	public void setContact_type(String contact_type) {
		this.contact_type = contact_type;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setFrom_iv_user_id(String from_iv_user_id) {
		this.from_iv_user_id = from_iv_user_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public void setIv_msg_id(String iv_msg_id) {
		this.iv_msg_id = iv_msg_id;
	}

	public void setIv_user_id(String iv_user_id) {
		this.iv_user_id = iv_user_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public void setProfile_pic_uri(String profile_pic_uri) {
		this.profile_pic_uri = profile_pic_uri;
	}

	public void setSender_id(String sender_id) {
		this.sender_id = sender_id;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}

}
