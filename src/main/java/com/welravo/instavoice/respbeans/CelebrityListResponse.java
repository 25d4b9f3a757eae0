/*
 * Extends ResponseBean with a list of CelebrityListResp entries; the list stays null until set and
 * is returned as the same reference.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class CelebrityListResponse extends ResponseBean {

	private ArrayList<CelebrityListResp> celebrity_list;

	public ArrayList<CelebrityListResp> getCelebrity_list() {
		return celebrity_list;
	}

	public void setCelebrity_list(ArrayList<CelebrityListResp> celebrity_list) {
		this.celebrity_list = celebrity_list;
	}
}
