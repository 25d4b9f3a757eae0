/*
 * Holds display data for one blocked chat: picture path, display name, receiver id and type, and
 * formatted number. All five start null, and the underscore-style accessors read and write the
 * camel-case fields, so each field and its accessor pair differ in spelling.
 */
package com.welravo.instavoice.beans;

public class BlockedChatsBean {

	String picLocalPath = null;
	String displayName = null;
	String receiverId = null;
	String receiverType = null;
	String formattedNumber = null;

	public String getDisplay_name() {
		return displayName;
	}

	public String getFormatted_number() {
		return formattedNumber;
	}

	public String getPic_local_path() {
		return picLocalPath;
	}

	public String getReceiver_id() {
		return receiverId;
	}
	
	public String getReceiver_type(){
		return receiverType;
	}

	public void setDisplay_name(String displayName) {
		this.displayName = displayName;
	}

	public void setFormatted_number(String formattedNumber) {
		this.formattedNumber = formattedNumber;
	}

	public void setPic_local_path(String picLocalPath) {
		this.picLocalPath = picLocalPath;
	}

	public void setReceiver_id(String receiverId) {
		this.receiverId = receiverId;
	}
	
	public void setReceiver_type(String receiverType){
		this.receiverType = receiverType;
	}
}
