/*
 * Records one group event: its type, the owner and target of the event (name, contact, user id),
 * and the group's name and creation time. It does not extend RequestBean and has no logic beyond
 * its accessors.
 */
package com.welravo.instavoice.reqbean;

public class GroupEventMessage {

	/**
	 * targetName alone has a non-null initial value; every other string field starts null.
	 */
	private String targetName = "";
	private String eventType;
	private String ownerName;
	private String targetContact;
	private String ownerContact;
	private String groupName;
	/**
	 * This is a primitive long, so an unset creation time reads 0. This class does not fix its
	 * unit.
	 */
	private long groupCreatedTime;
	private String targetUserId;
	private String ownerUserId;

	public String getEventType() {
		return eventType;
	}

	public long getGroupCreatedTime() {
		return groupCreatedTime;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getOwnerContact() {
		return ownerContact;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getOwnerUserId() {
		return ownerUserId;
	}

	public String getTargetContact() {
		return targetContact;
	}

	public String getTargetName() {
		return targetName;
	}

	public String getTargetUserId() {
		return targetUserId;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public void setGroupCreatedTime(long groupCreatedTime) {
		this.groupCreatedTime = groupCreatedTime;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setOwnerContact(String ownerContact) {
		this.ownerContact = ownerContact;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public void setOwnerUserId(String ownerUserId) {
		this.ownerUserId = ownerUserId;
	}

	public void setTargetContact(String targetContact) {
		this.targetContact = targetContact;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public void setTargetUserId(String targetUserId) {
		this.targetUserId = targetUserId;
	}

}
