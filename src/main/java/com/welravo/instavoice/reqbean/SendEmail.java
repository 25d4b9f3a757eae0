/*
 * Request carrying a sender address, a receiver type, a recipient type and a body, on top of the
 * common RequestBean fields.
 */
package com.welravo.instavoice.reqbean;

public class SendEmail extends RequestBean {

	private String fromEmail = null;
	private String receiverType = null;
	/**
	 * Unlike the other three this has no explicit initializer, though Java still starts it as
	 * null.
	 */
	private String recipientType;
	private String body = null;
	
	
	
	public String getBody() {
		return body;
	}
	public String getFrom_email() {
		return fromEmail;
	}
	public String getReceiver_type() {
		return receiverType;
	}
	public String getRecipient_type() {
		return recipientType;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public void setFrom_email(String fromEmail) {
		this.fromEmail = fromEmail;
	}
	public void setReceiver_type(String receiverType) {
		this.receiverType = receiverType;
	}
	public void setRecipient_type(String recipientType) {
		this.recipientType = recipientType;
	}
}
