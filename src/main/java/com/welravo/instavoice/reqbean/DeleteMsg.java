/*
 * Request bean naming one message by msg_id and msg_type, with an is_revoke flag.
 */
package com.welravo.instavoice.reqbean;

public class DeleteMsg extends RequestBean {

	/**
	 * Field initializers run before this body, so msg_type ends up "iv" despite its "= null"
	 * declaration below; is_revoke and msg_id stay null.
	 */
	public DeleteMsg() {

		msg_type = "iv";
		is_revoke = null;
		msg_id = null;
	}

	private String msg_type = null;
	private Boolean is_revoke = null;
	private Long msg_id = null;

	public Boolean getIs_revoke() {
		return is_revoke;
	}

	public Long getMsg_id() {
		return msg_id;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public void setIs_revoke(Boolean is_revoke) {
		this.is_revoke = is_revoke;
	}

	public void setMsg_id(Long msg_id) {
		this.msg_id = msg_id;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

}
