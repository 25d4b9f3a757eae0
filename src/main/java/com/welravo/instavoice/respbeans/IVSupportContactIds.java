package com.welravo.instavoice.respbeans;

public class IVSupportContactIds {
	/**
	 * All ids sit in this one String, and nothing here splits them.
	 */
	private String iv_user_ids = null;
	
	/**
	 * @return the iv_user_ids
	 */
	public String getIv_user_ids() {
		return iv_user_ids;
	}

	/**
	 * @param ivUserIds the iv_user_ids to set
	 */
	public void setIv_user_ids(String ivUserIds) {
		iv_user_ids = ivUserIds;
	}
	
	

}
