/*
 * Adds a MsgsRes list to ResponseBean; it starts empty, so reading it before any set gives no
 * null.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class ForwardMsgResponse extends ResponseBean {
	private ArrayList<MsgsRes> msgs = new ArrayList<MsgsRes>();

	public ArrayList<MsgsRes> getMsgs() {
		return msgs;
	}

	public void setMsgs(ArrayList<MsgsRes> msgs) {
		this.msgs = msgs;
	}

}
