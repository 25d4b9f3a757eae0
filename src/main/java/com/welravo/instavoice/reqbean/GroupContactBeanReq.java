/*
 * Describes one contact in a group with its role flags (member, owner, admin, agent) and its
 * display data, and it does not extend RequestBean. Some fields are public and also have
 * accessors, so they can be changed either directly or through the setters.
 */
package com.welravo.instavoice.reqbean;

public class GroupContactBeanReq {

	/**
	 * The role flags are primitives, so each reads false until its setter is called.
	 */
	private boolean ismember;
	private boolean isowner;
	private boolean isadmin;
	/**
	 * The public fields type, contact, displayName, phoneEmailNumber and picLocalPath can be
	 * written without the setters. Any code that reads them also sees those direct writes.
	 */
	public String type;
	public String contact;
	public String displayName;
	/**
	 * status and profilePicPath are private and can be reached only through their accessors,
	 * unlike the public fields around them.
	 */
	private String status;
	private String profilePicPath;
	public String phoneEmailNumber;
	public String picLocalPath;
	private boolean isagent;

	public String getContact() {
		return contact;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPhoneEmailNumber() {
		return phoneEmailNumber;
	}

	public String getPicLocalPath() {
		return picLocalPath;
	}

	public String getProfilePicPath() {
		return profilePicPath;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public boolean isIsadmin() {
		return isadmin;
	}

	public boolean isIsagent() {
		return isagent;
	}

	public boolean isIsmember() {
		return ismember;
	}

	public boolean isIsowner() {
		return isowner;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setIsadmin(boolean isadmin) {
		this.isadmin = isadmin;
	}

	public void setIsagent(boolean isagent) {
		this.isagent = isagent;
	}

	public void setIsmember(boolean ismember) {
		this.ismember = ismember;
	}

	public void setIsowner(boolean isowner) {
		this.isowner = isowner;
	}

	public void setPhoneEmailNumber(String phoneEmailNumber) {
		this.phoneEmailNumber = phoneEmailNumber;
	}

	public void setPicLocalPath(String picLocalPath) {
		this.picLocalPath = picLocalPath;
	}

	public void setProfilePicPath(String profilePicPath) {
		this.profilePicPath = profilePicPath;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}

}
