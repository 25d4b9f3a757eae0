/*
 * Request holding a list of message ids and a type string for them, alongside the common
 * RequestBean fields.
 */
package com.welravo.instavoice.reqbean;

import java.util.ArrayList;

public class ReadMsgs extends RequestBean {

	/**
	 * Stays null until setMsg_ids is called.
	 */
	private ArrayList<Long> msgIds = null;
	private String msgIdsType; 
	
	public ArrayList<Long> getMsg_ids() {
		return msgIds;
	}
	public String getMsg_ids_type() {
		return msgIdsType;
	}
	public void setMsg_ids(ArrayList<Long> msgIds) {
		this.msgIds = msgIds;
	}
	public void setMsg_ids_type(String msgIdsType) {
		this.msgIdsType = msgIdsType;
	}
	
	
}
