/*
 * Holds one entry of a block or unblock list: an operation string plus the contact's id and type,
 * all plain strings that stay null until a setter fills them.
 */
package com.welravo.instavoice.reqbean;

public class BlockUnblockContactsList {
	
	
	private String operation = null, contact_id = null, contact_type = null;
	
	/**
	 * Resets all three fields to null, the same values their initializers already give, so a new
	 * entry carries no operation.
	 */
	public BlockUnblockContactsList() {
		operation = null;
		contact_id = null;
		contact_type = null;
	}
	
	
	public String getContact_id() {
        return contact_id;
    }

	public String getContact_type() {
        return contact_type;
    }

    public String getOperation() {
        return operation;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }
	
	public void setContact_type(String contact_type) {
        this.contact_type = contact_type;
    }

	public void setOperation(String operation) {
        this.operation = operation;
    }

}
