/*
 * Describes one phone contact held in an EnquirePhones list: a numeric contact id, the number as
 * given and in canonical form, a display name, a user id and a vsms_user value.
 */
package com.welravo.instavoice.reqbean;

public class ContactsReq {
    /**
     * vsms_user is an Integer rather than a Boolean, and like every other field here it stays null
     * until its setter runs.
     */
    private Integer vsms_user = null;
    
    /**
	 * @return the vsms_user
	 */
	public Integer getVsms_user() {
		return vsms_user;
	}

	/**
	 * @param vsms_user the vsms_user to set
	 */
	public void setVsms_user(Integer vsms_user) {
		this.vsms_user = vsms_user;
	}

	/**
	 * Declaring these fields after the accessors changes nothing; each is initialized to null
	 * before any constructor or setter code runs.
	 */
	private Integer contact_id = null;
    private String contact_number = null;
    private String canonical_number = null;
    private String display_name = null;
    private Long iv_user_id = null;

    public Integer getContact_id() {
        return contact_id;
    }

    public String getContact_number() {
        return contact_number;
    }


    public String getCanonical_number() {
        return canonical_number;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public Long getIv_user_id() {
        return iv_user_id;
    }

    public void setContact_id(Integer contact_id) {
        this.contact_id = contact_id;
    }
    public void setContact_number(String contact_number) {
        this.contact_number = contact_number;
    }

    public void setCanonical_number(String canonical_number) {
        this.canonical_number = canonical_number;
    }
    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setIv_user_id(Long iv_user_id) {
        this.iv_user_id = iv_user_id;
    }

}
