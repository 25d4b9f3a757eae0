/*
 * Request carrying a message id and an integer rating, on top of the common RequestBean fields.
 */
package com.welravo.instavoice.reqbean;

public class RateTransReqBean extends RequestBean {

	private long msgId;
	private int rating;
	
	
	public long getMsg_id() {
		return msgId;
	}
	public int getRating() {
		return rating;
	}
	public void setMsg_id(long msgId) {
		this.msgId = msgId;
	}
	public void setRating(int rating) {
		this.rating = rating;
	}

}
