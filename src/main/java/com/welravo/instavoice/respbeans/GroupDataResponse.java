package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

/**
 * Group details as returned by the server. Unlike most classes here, it does not extend
 * ResponseBean and has no inherited fields.
 */
public class GroupDataResponse
{
    private String                  group_id_str;
    private String                  subject;
    private String                  status;
    /**
     * Both times are primitive longs, so they read 0 when never set and are never null.
     */
    private long                    creation_date_long;
    private long                    last_updated_long;
    private long                    group_creator_userid;
    /**
     * Null until set. The setter keeps the caller's list itself, so later edits to that list show
     * here.
     */
    private ArrayList<GroupContactBean> group_user_list;
    /**
     * Held as a String here, while MsgActivtiesList holds its from_user_device_id as a long.
     */
    private String                  from_user_device_id;
    /**
     * Reads 0 when never set.
     */
    private int                     group_type;

    /**
     * The three picture fields are independent Strings, each null until its own setter runs.
     */
    private String                  group_pic_name;
    private String                  profile_pic_path;
    private String                  pic_folder_name;
    /**
     * The accessors are named source_app_type, so the bean property name differs from this
     * camel-case field name.
     */
    private String sourceAppType;

    /**
     * @return the group_id_str
     */
    public String getGroup_id_str()
    {
	return group_id_str;
    }

    /**
     * @param groupIdStr
     *            the group_id_str to set
     */
    public void setGroup_id_str(String groupIdStr)
    {
	group_id_str = groupIdStr;
    }

    /**
     * @return the status
     */
    public String getStatus()
    {
	return status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(String status)
    {
	this.status = status;
    }

    /**
     * @return the subject
     */
    public String getSubject()
    {
	return subject;
    }

    /**
     * @param subject
     *            the subject to set
     */
    public void setSubject(String subject)
    {
	this.subject = subject;
    }

    /**
     * @return the creation_date_long
     */
    public long getCreation_date_long()
    {
	return creation_date_long;
    }

    /**
     * @param creation_date_long
     *            the creation_date_long to set
     */
    public void setCreation_date_long(long creation_date_long)
    {
	this.creation_date_long = creation_date_long;
    }

    /**
     * @return the last_updated_long
     */
    public long getLast_updated_long()
    {
	return last_updated_long;
    }

    /**
     * @param last_updated_long
     *            the last_updated_long to set
     */
    public void setLast_updated_long(long last_updated_long)
    {
	this.last_updated_long = last_updated_long;
    }

    /**
     * @return the group_creator_userid
     */
    public long getGroup_creator_userid()
    {
	return group_creator_userid;
    }

    /**
     * @param group_creator_userid
     *            the group_creator_userid to set
     */
    public void setGroup_creator_userid(long group_creator_userid)
    {
	this.group_creator_userid = group_creator_userid;
    }

    /**
     * @return the group_user_list
     */
    public ArrayList<GroupContactBean> getGroup_user_list()
    {
	return group_user_list;
    }

    /**
     * @param group_user_list
     *            the group_user_list to set
     */
    public void setGroup_user_list(ArrayList<GroupContactBean> group_user_list)
    {
	this.group_user_list = group_user_list;
    }

    public String getFrom_user_device_id()
    {
	return from_user_device_id;
    }

    public void setFrom_user_device_id(String ivUserDeviceId)
    {
	// Stores into from_user_device_id even though the parameter is named ivUserDeviceId.
	from_user_device_id = ivUserDeviceId;
    }

    /**
     * @return the group_type
     */
    public int getGroup_type()
    {
	return group_type;
    }

    /**
     * @param groupType
     *            the group_type to set
     */
    public void setGroup_type(int groupType)
    {
	group_type = groupType;
    }

    /**
     * @return the group_pic_name
     */
    public String getGroup_pic_name()
    {
	return group_pic_name;
    }

    /**
     * @param groupPicName
     *            the group_pic_name to set
     */
    public void setGroup_pic_name(String groupPicName)
    {
	group_pic_name = groupPicName;
    }

    /**
     * @return the profile_pic_path
     */
    public String getProfile_pic_path()
    {
	return profile_pic_path;
    }

    /**
     * @param profilePicPath
     *            the profile_pic_path to set
     */
    public void setProfile_pic_path(String profilePicPath)
    {
	profile_pic_path = profilePicPath;
    }

    /**
     * @return the pic_folder_name
     */
    public String getPic_folder_name()
    {
	return pic_folder_name;
    }

    /**
     * @param picFolderName
     *            the pic_folder_name to set
     */
    public void setPic_folder_name(String picFolderName)
    {
	pic_folder_name = picFolderName;
    }

	/**
	 * @return the sourceAppType
	 */
	public String getSource_app_type() {
		return sourceAppType;
	}

	/**
	 * @param sourceAppType the sourceAppType to set
	 */
	public void setSource_app_type(String sourceAppType) {
		this.sourceAppType = sourceAppType;
	}
}
