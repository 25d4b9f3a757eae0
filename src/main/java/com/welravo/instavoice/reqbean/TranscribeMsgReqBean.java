/*
 * Request carrying a message id, a guid and a check-status flag, besides the common fields.
 */
package com.welravo.instavoice.reqbean;

public class TranscribeMsgReqBean extends RequestBean {

	private Boolean chkStatus = null;
	/**
	 * Primitive long, so it reads 0 until setMsg_id is called.
	 */
	private long msgId;
	private String guid;
	
	
	public Boolean getChk_status() {
		return chkStatus;
	}
	public String getGuid() {
		return guid;
	}
	public long getMsg_id() {
		return msgId;
	}
	public void setChk_status(Boolean chkStatus) {
		this.chkStatus = chkStatus;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public void setMsg_id(long msgId) {
		this.msgId = msgId;
	}	
}
