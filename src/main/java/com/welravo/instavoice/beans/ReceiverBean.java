/*
 * Holds a message receiver's id, type and number as strings, each with a getter and setter. All
 * three are null until set, and nothing checks that they agree with one another.
 */
package com.welravo.instavoice.beans;

public class ReceiverBean {
	private String receiverId;
	private String receiverType;
	private String receiverNumber;
	
	public String getReceiverId() {
		return receiverId;
	}
	public String getReceiverNumber() {
		return receiverNumber;
	}
	public String getReceiverType() {
		return receiverType;
	}
	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}
	public void setReceiverNumber(String receiverNumber) {
		this.receiverNumber = receiverNumber;
	}
	public void setReceiverType(String receiverType) {
		this.receiverType = receiverType;
	}

	
	
	
}
