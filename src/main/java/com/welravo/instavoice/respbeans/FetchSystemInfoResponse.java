/*
 * Adds two strings, pns_app_id and docs_url, to ResponseBean; both start null and are set and read
 * back with no checking.
 */
package com.welravo.instavoice.respbeans;

public class FetchSystemInfoResponse extends ResponseBean {
	private String pns_app_id;
	private String docs_url;

	public String getDocs_url() {
		return docs_url;
	}

	public String getPns_app_id() {
		return pns_app_id;
	}

	public void setDocs_url(String docs_url) {
		this.docs_url = docs_url;
	}

	public void setPns_app_id(String pns_app_id) {
		this.pns_app_id = pns_app_id;
	}


}
