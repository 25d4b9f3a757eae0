/*
 * Carries a notification response as message details, an integer notification id, a
 * NotificatonResp object and an extra string. Each value has its own getter and setter, and none
 * depends on another.
 */
package com.welravo.instavoice.beans;

import com.welravo.instavoice.reqbean.NotificatonResp;

public class NotificationRespData extends BaseBean{
	private String msgDetails;
	/**
	 * Reads 0 until setNotificationId is called.
	 */
	private int notificationId;
	private NotificatonResp notificationResp;
	private String extra;
	
	public String getExtra() {
		return extra;
	}

	public String getMsgDetails() {
		return msgDetails;
	}
	public int getNotificationId() {
		return notificationId;
	}
	public NotificatonResp getNotificationResp() {
		return notificationResp;
	}

    public void setExtra(String extra) {
	    this.extra = extra;
    }
	public void setMsgDetails(String msgDetails) {
		this.msgDetails = msgDetails;
	}
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public void setNotificationResp(NotificatonResp notificationResp) {
		this.notificationResp = notificationResp;
	}


}
