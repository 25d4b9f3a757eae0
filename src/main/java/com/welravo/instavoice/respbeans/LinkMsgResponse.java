package com.welravo.instavoice.respbeans;

/**
 * Contains the response for linked messages
 *
 */
public class LinkMsgResponse {

    public boolean success = false;
    public String message = null;
    
    /**
     * Arguments come message first, then success. Both fields are public and can change
     * afterwards.
     */
    public LinkMsgResponse(String message, boolean success){
	this.message = message;
	this.success = success;
    }
}
