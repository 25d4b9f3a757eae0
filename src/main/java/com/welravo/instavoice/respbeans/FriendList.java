/*
 * Holds one friend entry as plain data rather than a ResponseBean: two long ids, user_id and
 * iv_user_id, plus name and pic_info strings.
 */
package com.welravo.instavoice.respbeans;

public class FriendList {
	/**
	 * The two ids are separate primitives; each reads 0 until set, and nothing here relates one to
	 * the other.
	 */
	private long user_id;
	private String name;
	private String pic_info;
	private long iv_user_id;

	public long getIv_user_id() {
		return iv_user_id;
	}

	public String getName() {
		return name;
	}

	public String getPic_info() {
		return pic_info;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setIv_user_id(long iv_user_id) {
		this.iv_user_id = iv_user_id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPic_info(String pic_info) {
		this.pic_info = pic_info;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

}
