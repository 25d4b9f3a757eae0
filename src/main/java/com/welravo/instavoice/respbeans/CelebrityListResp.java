/*
 * Holds one celebrity entry of a listing. Ids and counts are primitives, while names, status, type
 * and picture links are Strings that stay null until set. The accessors only store or return their
 * fields.
 */
package com.welravo.instavoice.respbeans;

public class CelebrityListResp {

	private String follower_status;
	/**
	 * Primitive long, so an unset id reads 0 rather than null.
	 */
	private long blogger_id;
	/**
	 * Primitive int, so a missing count reads 0.
	 */
	private int followers_cnt;
	/**
	 * The accessor names keep the uppercase URI suffix, so the bean properties are
	 * profile_picture_URI and profile_picture_thumbnail_URI.
	 */
	private String profile_picture_URI;
	private String display_name;
	private String country_code;
	private String blogger_type;
	private String profile_picture_thumbnail_URI;

	public long getBlogger_id() {
		return blogger_id;
	}

	public String getBlogger_type() {
		return blogger_type;
	}

	public String getCountry_code() {
		return country_code;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public String getFollower_status() {
		return follower_status;
	}

	public int getFollowers_cnt() {
		return followers_cnt;
	}

	public String getProfile_picture_URI() {
		return profile_picture_URI;
	}

	public String getProfile_picture_thumbnail_URI() {
		return profile_picture_thumbnail_URI;
	}

	public void setBlogger_id(long blogger_id) {
		this.blogger_id = blogger_id;
	}

	public void setBlogger_type(String blogger_type) {
		this.blogger_type = blogger_type;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public void setFollower_status(String follower_status) {
		this.follower_status = follower_status;
	}

	public void setFollowers_cnt(int followers_cnt) {
		this.followers_cnt = followers_cnt;
	}

	public void setProfile_picture_URI(String profile_picture_URI) {
		this.profile_picture_URI = profile_picture_URI;
	}

	public void setProfile_picture_thumbnail_URI(
			String profile_picture_thumbnail_URI) {
		this.profile_picture_thumbnail_URI = profile_picture_thumbnail_URI;
	}

}
