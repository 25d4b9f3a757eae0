/*
 * Request carrying a subscription service id and a subscribe/unsubscribe flag string, plus the
 * common RequestBean fields.
 */
package com.welravo.instavoice.reqbean;

public class Subscribe extends RequestBean {

	/**
	 * Boxed Integer, so the service id can stay null when unset rather than reading 0.
	 */
	private Integer subscriptionServiceId = null;
	private String subscribeUnsubscribeFlag = null;
	
	
	public String getSubscribe_unsubscribe_flag() {
		return subscribeUnsubscribeFlag;
	}
	public Integer getSubscription_service_id() {
		return subscriptionServiceId;
	}
	
	public void setSubscribe_unsubscribe_flag(String subscribeUnsubscribeFlag) {
		this.subscribeUnsubscribeFlag = subscribeUnsubscribeFlag;
	}
	public void setSubscription_service_id(Integer subscriptionServiceId) {
		this.subscriptionServiceId = subscriptionServiceId;
	}
	
	
	

}
