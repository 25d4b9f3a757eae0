/*
 * Records one activity on a message: its own id, creation date, the message id, the acting user
 * id, an activity type string, the sending device id and a source app type. Private camelCase
 * fields are exposed through underscore-named accessors such as getMsg_id and setMsg_id, so code
 * that works from accessor names sees the underscore forms.
 */
package com.welravo.instavoice.beans;

public class MessageActivityBean extends BaseBean {

    /**
     * All long ids and the date start at 0, so an unset id cannot be told apart from a real id of
     * 0 by value alone.
     */
    private long   msgActivityId;

    private long   creationDate;

    private long   msgId;

    private long   byIvUserId;

    private String activityType;

    private long   fromUserDeviceId;

    private String sourceAppType;

    public String getActivity_type() {
        return activityType;
    }

    public long getBy_iv_user_id() {
        return byIvUserId;
    }

    public long getCreation_date() {
        return creationDate;
    }

    public long getFrom_user_device_id() {
        return fromUserDeviceId;
    }

    public long getMsg_activity_id() {
        return msgActivityId;
    }

    public long getMsg_id() {
        return msgId;
    }

    public String getSource_app_type() {
        return sourceAppType;
    }

    public void setActivity_type(String activity_type) {
        this.activityType = activity_type;
    }

    public void setBy_iv_user_id(long by_iv_user_id) {
        this.byIvUserId = by_iv_user_id;
    }

    public void setCreation_date(long creation_date) {
        this.creationDate = creation_date;
    }

    public void setFrom_user_device_id(long from_user_device_id) {
        this.fromUserDeviceId = from_user_device_id;
    }

    public void setMsg_activity_id(long msg_activity_id) {
        this.msgActivityId = msg_activity_id;
    }

    public void setMsg_id(long msg_id) {
        this.msgId = msg_id;
    }

    public void setSource_app_type(String source_app_type) {
        this.sourceAppType = source_app_type;
    }

}
