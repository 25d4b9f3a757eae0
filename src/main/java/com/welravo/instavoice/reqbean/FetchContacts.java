/*
 * Request bean holding fetch_after_trno and fetch_after_group_trno limits, a picture URI type, a
 * group_updates flag and a fetch_blocked_user_list flag.
 */
package com.welravo.instavoice.reqbean;

public class FetchContacts extends RequestBean {

	/**
	 * Both long fields default to 0, fetch_pic_uri_type to 1 and group_updates to false.
	 */
	private long fetch_after_trno, fetch_after_group_trno;
	private int fetch_pic_uri_type = 1;
	private boolean group_updates = false;

	/**
	 * @return the fetch_blocked_user_list
	 */
	public boolean isFetch_blocked_user_list() {
		return fetch_blocked_user_list;
	}

	/**
	 * @param fetch_blocked_user_list
	 *            the fetch_blocked_user_list to set
	 */
	public void setFetch_blocked_user_list(boolean fetch_blocked_user_list) {
		this.fetch_blocked_user_list = fetch_blocked_user_list;
	}

	private boolean fetch_blocked_user_list;

	public FetchContacts() {
		setFetch_blocked_user_list(false);
	}

	/**
	 * The field is a primitive long, so this getter boxes it and never returns null, while
	 * setFetch_after_group_trno(null) throws NullPointerException when unboxing.
	 */
	public Long getFetch_after_group_trno() {
		return fetch_after_group_trno;
	}

	public long getFetch_after_trno() {
		return fetch_after_trno;
	}

	public int getFetch_pic_uri_type() {
		return fetch_pic_uri_type;
	}

	public boolean isGroup_updates() {
		return group_updates;
	}

	public void setFetch_after_group_trno(Long fetch_after_group_trno) {
		this.fetch_after_group_trno = fetch_after_group_trno;
	}

	public void setFetch_after_trno(long fetch_after_trno) {
		this.fetch_after_trno = fetch_after_trno;
	}

	public void setFetch_pic_uri_type(int fetch_pic_uri_type) {
		this.fetch_pic_uri_type = fetch_pic_uri_type;
	}

	public void setGroup_updates(boolean group_updates) {
		this.group_updates = group_updates;
	}

}
