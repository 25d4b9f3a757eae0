/*
 * Holds a transcription reply on top of ResponseBean's status fields: status and text, credit
 * charge, score, retry flags, guid, message ids and vsms_limits.
 */
package com.welravo.instavoice.respbeans;

public class TranscribeMsgRespBean extends ResponseBean {

	/**
	 * Public with no accessors, so it is read and written directly; starts false.
	 */
	public boolean retry_pending = false;
	private String trans_status;
	private String trans_text;
    private int credit_charge;
    /**
     * Public yet also exposed through accessors; starts at -1 rather than 0, while msg_id below
     * starts at 0.
     */
    public long msg_activity_id = -1;
    private int score;
    /**
     * Separate from retry_pending; this one has a getter and setter and defaults to false.
     */
    private boolean retry_on_error;
    private String guid;
    private long msg_id;
 	private String vsms_limits;
 	
	public int getCredit_charge() {
		return credit_charge;
	}
	public String getGuid() {
		return guid;
	}
	public long getMsg_activity_id() {
		return msg_activity_id;
	}
	public long getMsg_id() {
		return msg_id;
	}
	public int getScore() {
		return score;
	}
	public String getTrans_status() {
		return trans_status;
	}
	public String getTrans_text() {
		return trans_text;
	}
	public String getVsms_limits() {
		return vsms_limits;
	}
	public boolean isRetry_on_error() {
		return retry_on_error;
	}
	public void setCredit_charge(int credit_charge) {
		this.credit_charge = credit_charge;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public void setMsg_activity_id(long msg_activity_id) {
		this.msg_activity_id = msg_activity_id;
	}
	public void setMsg_id(long msg_id) {
		this.msg_id = msg_id;
	}
	public void setRetry_on_error(boolean retry_on_error) {
		this.retry_on_error = retry_on_error;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public void setTrans_status(String trans_status) {
		this.trans_status = trans_status;
	}
	public void setTrans_text(String trans_text) {
		this.trans_text = trans_text;
	}
	public void setVsms_limits(String vsms_limits) {
		this.vsms_limits = vsms_limits;
	}
	
	
}
