package com.welravo.instavoice.beans;

/**
 * The Class TransBean to send or receive transcription details.
 */
public class TransBean extends BaseBean {
	
	/** The trans guid. */
	private String transGuid;
	
	/** The message id. */
	private long messageId;
	
	/** The trans rate. */
	private int transRate;
	
	/** The check status. */
	private Boolean checkStatus = null;
	
	/** The trans req status. */
	private String transReqStatus;

	/**
	 * Gets the check status.
	 *
	 * @return the check status
	 */
	public Boolean getCheckStatus() {
		// checkStatus is a boxed Boolean that starts null, which gives callers three states.
		// Unboxing the result into a boolean throws NullPointerException while it is still unset.
		return checkStatus;
	}

	/**
	 * Gets the message id.
	 *
	 * @return the message id
	 */
	public long getMessageId() {
		// messageId and transRate start at 0 because no constructor sets them.
		return messageId;
	}

	/**
	 * Gets the trans guid.
	 *
	 * @return the trans guid
	 */
	public String getTransGuid() {
		return transGuid;
	}

	/**
	 * Gets the trans rate.
	 *
	 * @return the trans rate
	 */
	public int getTransRate() {
		return transRate;
	}

	/**
	 * Gets the trans req status.
	 *
	 * @return the trans req status
	 */
	public String getTransReqStatus() {
		return transReqStatus;
	}

	/**
	 * Sets the check status.
	 *
	 * @param checkStatus the new check status
	 */
	public void setCheckStatus(Boolean checkStatus) {
		// Passing null puts the field back into its unset state.
		this.checkStatus = checkStatus;
	}

	/**
	 * Sets the message id.
	 *
	 * @param messageId the new message id
	 */
	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	/**
	 * Sets the trans guid.
	 *
	 * @param transGuid the new trans guid
	 */
	public void setTransGuid(String transGuid) {
		this.transGuid = transGuid;
	}

	/**
	 * Sets the trans rate.
	 *
	 * @param transRate the new trans rate
	 */
	public void setTransRate(int transRate) {
		this.transRate = transRate;
	}

	/**
	 * Sets the trans req status.
	 *
	 * @param transReqStatus the new trans req status
	 */
	public void setTransReqStatus(String transReqStatus) {
		this.transReqStatus = transReqStatus;
	}

}
