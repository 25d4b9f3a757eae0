package com.welravo.instavoice.respbeans;

/**
 * One contact's entry in a group. The member, owner, admin and agent flags are independent
 * booleans that all start false. Nothing here makes one imply another.
 */
public class GroupContactBean
{
    private String  contact_type;
    private String  contact_id;
    private boolean is_member;
    private boolean is_owner;
    private boolean is_admin;
    private String  action;
    /**
     * Public with no accessors, so it is reached only by direct field access. It is left out of
     * any property set built from getters and setters.
     */
    public String   extraText;
    /**
     * Public, yet also exposed through getDisplay_name and setDisplay_name. Both paths read and
     * write the same field.
     */
    public String  display_name;
    private String  phone_number;
    private String  status;
    private String  profile_pic_path;
    /**
     * group_id_str and group_id are separate fields with separate setters, so setting one leaves
     * the other unchanged.
     */
    private String group_id_str;
    private String group_id;
    private boolean is_agent;

    /**
     * @return the contact_type
     */
    public String getContact_type()
    {
	return contact_type;
    }

    /**
     * @param contactType
     *            the contact_type to set
     */
    public void setContact_type(String contactType)
    {
	contact_type = contactType;
    }

    /**
     * @return the contact_id
     */
    public String getContact_id()
    {
	return contact_id;
    }

    /**
     * @param contactId
     *            the contact_id to set
     */
    public void setContact_id(String contactId)
    {
	contact_id = contactId;
    }

    /**
     * @return the is_member
     */
    public boolean isIs_member()
    {
	return is_member;
    }

    /**
     * @param isMember
     *            the is_member to set
     */
    public void setIs_member(boolean isMember)
    {
	is_member = isMember;
    }

    /**
     * @return the is_owner
     */
    public boolean isIs_owner()
    {
	return is_owner;
    }

    /**
     * @param isOwner
     *            the is_owner to set
     */
    public void setIs_owner(boolean isOwner)
    {
	is_owner = isOwner;
    }

    /**
     * @return the is_admin
     */
    public boolean isIs_admin()
    {
	return is_admin;
    }

    /**
     * @param isAdmin
     *            the is_admin to set
     */
    public void setIs_admin(boolean isAdmin)
    {
	is_admin = isAdmin;
    }

    /**
     * @return the display_name
     */
    public String getDisplay_name() {
		return display_name;
	}

	/**
     * @param displayName
     *            the display_name to set
     */
    public void setDisplay_name(String displayName) {
		display_name = displayName;
	}

    /**
     * @return the phone_number
     */
    public String getPhone_number()
    {
        return phone_number;
    }

    /**
     * @param phone_number
     *            the phone_number to set
     */
    public void setPhone_number(String phone_number)
    {
        this.phone_number = phone_number;
    }

    public String getProfile_pic_path()
    {
	return profile_pic_path;
    }

    public void setProfile_pic_path(String profilePicPath)
    {
	profile_pic_path = profilePicPath;
    }

    public String getStatus()
    {
	return status;
    }

    public void setStatus(String status)
    {
	this.status = status;
    }

	/**
	 * @return the group_id_str
	 */
	public String getGroup_id_str() {
		return group_id_str;
	}

	/**
	 * @param argGroupIdStr the group_id_str to set
	 */
	public void setGroup_id_str(String argGroupIdStr) {
		this.group_id_str = argGroupIdStr;
	}

	/**
	 * @return the group_id
	 */
	public String getGroup_id() {
		return group_id;
	}

	/**
	 * @param groupId the group_id to set
	 */
	public void setGroup_id(String groupId) {
		group_id = groupId;
	}

	/**
	 * @return the is_agent
	 */
	public boolean isIs_agent() {
		return is_agent;
	}

	/**
	 * @param isAgent the is_agent to set
	 */
	public void setIs_agent(boolean isAgent) {
		is_agent = isAgent;
	}

	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @param action the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}
}
