/*
 * Adds an isRevoke flag to ResponseBean, false by default, though the boxed setter also accepts
 * null.
 */
package com.welravo.instavoice.respbeans;

public class DeleteMsgResponse extends ResponseBean {
	private Boolean isRevoke = false;

	public Boolean getIsRevoke() {
		return isRevoke;
	}

	public void setIsRevoke(Boolean isRevoke) {
		this.isRevoke = isRevoke;
	}
}
