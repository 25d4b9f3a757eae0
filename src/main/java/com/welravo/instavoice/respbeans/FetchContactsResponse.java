/*
 * Carries a contacts batch on top of ResponseBean: a MinContactList list, two GroupDataResponse
 * lists (groups and deleted_from_groups) and three long markers, last_trno, last_group_trno and
 * last_grno. The lists start null and the longs start at 0, so a reader must check the lists
 * before iterating; setters store references without copying.
 */
package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.reqbean.MinContactList;

import java.util.ArrayList;

public class FetchContactsResponse extends ResponseBean {
	private ArrayList<MinContactList> contacts;
	/**
	 * These three markers are independent longs with no ordering or range check here; 0 is also
	 * what an unset one reads.
	 */
	private long last_trno;
	private long last_group_trno;
	private long last_grno;
	private ArrayList<GroupDataResponse> groups;
	private ArrayList<GroupDataResponse> deleted_from_groups;

	public ArrayList<MinContactList> getContacts() {
		return contacts;
	}

	public ArrayList<GroupDataResponse> getDeleted_from_groups() {
		return deleted_from_groups;
	}

	public ArrayList<GroupDataResponse> getGroups() {
		return groups;
	}

	public long getLast_grno() {
		return last_grno;
	}

	public long getLast_group_trno() {
		return last_group_trno;
	}

	public long getLast_trno() {
		return last_trno;
	}

	public void setContacts(ArrayList<MinContactList> contacts) {
		this.contacts = contacts;
	}

	public void setDeleted_from_groups(ArrayList<GroupDataResponse> deleted_from_groups) {
		this.deleted_from_groups = deleted_from_groups;
	}

	public void setGroups(ArrayList<GroupDataResponse> groups) {
		this.groups = groups;
	}

	public void setLast_grno(long last_grno) {
		this.last_grno = last_grno;
	}

	public void setLast_group_trno(long last_group_trno) {
		this.last_group_trno = last_group_trno;
	}

	public void setLast_trno(long last_trno) {
		this.last_trno = last_trno;
	}

}
