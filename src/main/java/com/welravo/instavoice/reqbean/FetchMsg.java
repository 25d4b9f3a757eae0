/*
 * Request bean for fetching messages, with paging controls (skip id, row limit, after-ids for
 * messages and activities, a related message id), a target contact or user id, an ignore list of
 * ContactIdList entries and thumbnail size limits. Static fields hold shared defaults and fetch
 * sizes that every instance sees and that any code may reassign.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.utility.AppUtils;

import java.util.ArrayList;

public class FetchMsg extends RequestBean {

	/**
	 * Field initializers run before this body, so fetch_opponent_contactids is first false and
	 * then replaced by AppUtils.isSyncDisabled(); the nullable paging fields end up null.
	 */
	public FetchMsg() {

		fetch_opponent_contactids = AppUtils.isSyncDisabled();
		skip_msg_id = null;
		fetch_max_rows = null;
		fetch_after_msgs_id = null;
		fetch_msg_id_related = null;
		fetch_msg_activities = null;
		fetch_after_msg_activity_id = null;
		// The thumbnail sizes are copied from the static defaults when the object is built, so
		// changing default_thumb_height later affects only instances built after the change; with
		// the defaults a new request has height 70, width 70 and max 50.
		thumb_height = default_thumb_height;
		thumb_width = default_thumb_width;
		thumb_max = default_thumb_max;
	}

	private Boolean fetch_opponent_contactids = false;
	private Long skip_msg_id = null;
	private Integer fetch_max_rows = null;
	private Long fetch_after_msgs_id = null;
	private Long fetch_msg_id_related = null;
	private Boolean fetch_msg_activities = null;
	private Long fetch_after_msg_activity_id = null;
	private ArrayList<ContactIdList> ignore_list;
	private String for_contact_id;
	private Long for_iv_user_id;
	private int thumb_height;
	private int thumb_width;
	private int thumb_max;

	/**
	 * These defaults are public, static and not final, so a change made anywhere applies to every
	 * FetchMsg built afterwards.
	 */
	public static int default_thumb_height = 70;

	public static int default_thumb_width = 70;

	public static int default_thumb_max = 50;

	/**
	 * Fetch sizes, lowered by Engine on devices with little memory.
	 */
	public static int batchSize;
	/**
	 * Like batchSize, these are static ints that start at 0 until assigned and are shared by all
	 * instances.
	 */
	public static int fetchLimit;
	public static int prefetchLimit;

	public Long getFetch_after_msg_activity_id() {
		return fetch_after_msg_activity_id;
	}

	public Long getFetch_after_msgs_id() {
		return fetch_after_msgs_id;
	}

	public Integer getFetch_max_rows() {
		return fetch_max_rows;
	}

	public Boolean getFetch_msg_activities() {
		return fetch_msg_activities;
	}

	public Long getFetch_msg_id_related() {
		return fetch_msg_id_related;
	}

	public Boolean getFetch_opponent_contactids() {
		return fetch_opponent_contactids;
	}

	public String getFor_contact_id() {
		return for_contact_id;
	}

	public Long getFor_iv_user_id() {
		return for_iv_user_id;
	}

	public ArrayList<ContactIdList> getIgnore_list() {
		return ignore_list;
	}

	public Long getSkip_msg_id() {
		return skip_msg_id;
	}

	public int getThumb_height() {
		return thumb_height;
	}

	public int getThumb_max() {
		return thumb_max;
	}

	public int getThumb_width() {
		return thumb_width;
	}

	public void setFetch_after_msg_activity_id(
			Long fetch_after_msg_activity_id) {
		this.fetch_after_msg_activity_id = fetch_after_msg_activity_id;
	}

	public void setFetch_after_msgs_id(Long fetch_after_msgs_id) {
		this.fetch_after_msgs_id = fetch_after_msgs_id;
	}

	public void setFetch_max_rows(Integer fetch_max_rows) {
		this.fetch_max_rows = fetch_max_rows;
	}

	public void setFetch_msg_activities(Boolean fetch_msg_activities) {
		this.fetch_msg_activities = fetch_msg_activities;
	}

	public void setFetch_msg_id_related(Long fetch_msg_id_related) {
		this.fetch_msg_id_related = fetch_msg_id_related;
	}

	public void setFetch_opponent_contactids(Boolean fetch_opponent_contactids) {
		this.fetch_opponent_contactids = fetch_opponent_contactids;
	}

	public void setFor_contact_id(String for_contact_id) {
		this.for_contact_id = for_contact_id;
	}

	public void setFor_iv_user_id(Long for_iv_user_id) {
		this.for_iv_user_id = for_iv_user_id;
	}

	public void setIgnore_list(ArrayList<ContactIdList> ignore_list) {
		this.ignore_list = ignore_list;
	}

	public void setSkip_msg_id(Long skip_msg_id) {
		this.skip_msg_id = skip_msg_id;
	}

	public void setThumb_height(int thumb_height) {
		this.thumb_height = thumb_height;
	}

	public void setThumb_max(int thumb_max) {
		this.thumb_max = thumb_max;
	}

	public void setThumb_width(int thumb_width) {
		this.thumb_width = thumb_width;
	}

}
