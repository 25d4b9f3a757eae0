/*
 * Request bean naming a message by id and type, plus a separate type string for the post.
 */
package com.welravo.instavoice.reqbean;

public class PostOnWall extends RequestBean {

	/**
	 * This boxed Long starts null, so an unset id stays absent instead of reading 0.
	 */
	private Long msg_id = null;
	private String msg_type;
	private String type = null;

	public Long getMsg_id() {
		return msg_id;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public String getType() {
		return type;
	}

	public void setMsg_id(Long msg_id) {
		this.msg_id = msg_id;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
