/*
 * Holds profile values kept before sign-up: a date as a long, a gender, a picture path, a sync
 * flag and a logged-in id, each with a getter and setter. The strings start empty and the numbers
 * start at 0, so a getter returns null only after a setter was given null.
 */
package com.welravo.instavoice.beans;

public class PreSignUpProfileBean extends BaseBean {
	
	private long date =0;
	private String gender = "";
	private String picPath = "";
	
	 
	private int syncFlag = 0;
	private String loggedInID = "";
	
	public PreSignUpProfileBean() {
	}

	public long getDate() {
		return date;
	}

	public String getGender() {
		return gender;
	}

	public String getLoggedInID() {
		return loggedInID;
	}

	public String getPicPath() {
		return picPath;
	}

	public int getSyncFlag() {
		return syncFlag;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setLoggedInID(String loggedInID) {
		this.loggedInID = loggedInID;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public void setSyncFlag(int syncFlag) {
		this.syncFlag = syncFlag;
	}

}
