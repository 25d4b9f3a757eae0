/*
 * Extends ResponseBean with a list of ContactIVBean entries and a flag that is false by default,
 * both reached only through plain accessors.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class MinEnquireRes extends ResponseBean {
	/**
	 * No initializer, so getIv_contact_ids returns null until the setter runs.
	 */
	private ArrayList<ContactIVBean> iv_contact_ids;
	
	private boolean is_iv_user_ids = false;

	/**
	 * @return the is_iv_user_ids
	 */
	public boolean isIs_iv_user_ids() {
		return is_iv_user_ids;
	}

	/**
	 * @param isIvUserIds
	 *            the is_iv_user_ids to set
	 */
	public void setIs_iv_user_ids(boolean isIvUserIds) {
		is_iv_user_ids = isIvUserIds;
	}
	public ArrayList<ContactIVBean> getIv_contact_ids() {
		return iv_contact_ids;
	}
	public void setIv_contact_ids(ArrayList<ContactIVBean> iv_contact_ids) {
		this.iv_contact_ids = iv_contact_ids;
	}

}
