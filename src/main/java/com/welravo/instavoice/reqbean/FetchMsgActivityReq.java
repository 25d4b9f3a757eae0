/*
 * Request bean holding fetch_after_msg_activity_id and skip_activity_id; both are Long fields that
 * stay null until set.
 */
package com.welravo.instavoice.reqbean;

public class FetchMsgActivityReq extends RequestBean {

	private Long fetch_after_msg_activity_id = null;
	private Long skip_activity_id;

	public Long getFetch_after_msg_activity_id() {
		return fetch_after_msg_activity_id;
	}

	public Long getSkip_activity_id() {
		return skip_activity_id;
	}

	public void setFetch_after_msg_activity_id(
			Long fetch_after_msg_activity_id) {
		this.fetch_after_msg_activity_id = fetch_after_msg_activity_id;
	}

	public void setSkip_activity_id(Long skip_activity_id) {
		this.skip_activity_id = skip_activity_id;
	}

}
