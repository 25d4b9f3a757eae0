/*
 * Describes one member change: a contact id, a type and an operation.
 */
package com.welravo.instavoice.reqbean;

import org.codehaus.jackson.annotate.JsonProperty;

public class MemberUpdate {

	private String contactId;
	private String type;
	private String operation;

	@JsonProperty("contact")
	public String getContactId() {
		return contactId;
	}

	@JsonProperty("operation")
	public String getOperation() {
		return operation;
	}

	public String getType() {
		return type;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setType(String type) {
		this.type = type;
	}

}
