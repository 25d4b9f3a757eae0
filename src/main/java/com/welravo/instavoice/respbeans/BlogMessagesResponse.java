/*
 * Holds one blog message with public camelCase fields and snake_case getters and setters over
 * them. Code can use either the fields directly or the accessors, whose names give bean properties
 * such as msg_id and from_blogger_id. All numeric and flag fields are primitives that read 0 or
 * false until set.
 */
package com.welravo.instavoice.respbeans;

public class BlogMessagesResponse {
	public String msgContentType;
	public String msgSubtype;
	public String mediaFormat;
	/**
	 * Its getter is isIs_msg_base64, so the bean property derived from it is is_msg_base64.
	 */
	public boolean isMsgBase64;
	public long fromBloggerId;
	public String msgFlow;
	/**
	 * A long with no unit or conversion applied in this class; it is stored and returned
	 * unchanged.
	 */
	public long msgDt;
	public long msgId;
	/**
	 * Separate from msgContentType and msgSubtype; each of the three strings is set independently.
	 */
	public String type;
	public String msgContent;
	/**
	 * Primitive int, so a missing duration reads 0.
	 */
	public int duration;
	public String annotation;
	public String bloggerDisplayName;
	public String picUri;

	public String getAnnotation() {
		return annotation;
	}

	public String getBlogger_display_name() {
		return bloggerDisplayName;
	}

	public int getDuration() {
		return duration;
	}

	public long getFrom_blogger_id() {
		return fromBloggerId;
	}

	public String getMedia_format() {
		return mediaFormat;
	}

	public String getMsg_content() {
		return msgContent;
	}

	public String getMsg_content_type() {
		return msgContentType;
	}

	public long getMsg_dt() {
		return msgDt;
	}

	public String getMsg_flow() {
		return msgFlow;
	}

	public long getMsg_id() {
		return msgId;
	}

	public String getMsg_subtype() {
		return msgSubtype;
	}

	public String getPic_uri() {
		return picUri;
	}

	public String getType() {
		return type;
	}

	public boolean isIs_msg_base64() {
		return isMsgBase64;
	}

	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}

	public void setBlogger_display_name(String bloggerDisplayName) {
		this.bloggerDisplayName = bloggerDisplayName;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setFrom_blogger_id(long fromBloggerId) {
		this.fromBloggerId = fromBloggerId;
	}
	

	public void setIs_msg_base64(boolean isMsgBase64) {
		this.isMsgBase64 = isMsgBase64;
	}

	public void setMedia_format(String mediaFormat) {
		this.mediaFormat = mediaFormat;
	}

	public void setMsg_content(String msgContent) {
		this.msgContent = msgContent;
	}

	public void setMsg_content_type(String msgContentType) {
		this.msgContentType = msgContentType;
	}

	public void setMsg_dt(long msgDt) {
		this.msgDt = msgDt;
	}

	public void setMsg_flow(String msgFlow) {
		this.msgFlow = msgFlow;
	}

	public void setMsg_id(long msgId) {
		this.msgId = msgId;
	}

	public void setMsg_subtype(String msgSubtype) {
		this.msgSubtype = msgSubtype;
	}

	public void setPic_uri(String picUri) {
		this.picUri = picUri;
	}

	public void setType(String type) {
		this.type = type;
	}

}
