package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.reqbean.ContactIdList;

import java.util.ArrayList;

/**
 * One message as returned by the server. Most fields are public and also have accessors, so direct
 * writes and setters reach the same state. Primitive fields read 0 or false when never set.
 */
public class MsgsRes {

    public long            msg_id;
    public String          type;
    public long            msg_dt;
    /**
     * msg_read_cnt and msg_download_cnt are ints that read 0 when never set.
     */
    public int             msg_read_cnt;
    public int             msg_download_cnt;
    public String          msg_content_type;
    public String          msg_content;

    /**
     * The accessor isIs_msg_base64 gives the property is_msg_base64.
     */
    public boolean            is_msg_base64;

    public String          media_format;
    public int score;
    
    public String          annotation;
    
    public String          trans_text;
    public String          sender_id;
    /**
     * Exposed under two property names: header through getHeader and setHeader, and msg_header
     * through getMsg_header and setMsg_header. Setting either one replaces the value both getters
     * return.
     */
    public String          header;
    /**
     * Only getGuid and setGuid touch this field; setMsg_header does not.
     */
    public String          guid;
    /**
     * Reads 0 when never set.
     */
    public int             duration;
    public String          source_app_type;
    
    /**
     * Null until set.
     */
    public FromLocationResp from_location;

    public  String          msg_subtype;
    /**
     * Reads 0 when never set.
     */
    public long linked_msg_id;
    public String                  linked_msg_type;
    public String                  linked_opr;
    public String                  msg_flow;
    public String                  invite_url;
    
    public String from_phone_num;
    public long from_iv_user_id;
    /**
     * All three contact id lists start null and are filled independently. Each setter stores the
     * given list itself, not a copy.
     */
    public ArrayList<ContactIdList> contact_ids  = null;
    public ArrayList<ContactIdList> recipient_contact_ids = null;
    public ArrayList<ContactIdList> sender_contact_ids = null;
   
    /**
     * Starts false, and none of the contact id setters change it, so it must be set separately.
     */
    public boolean contact_ids_changed = false;
   

    

    /**
	 * @return the recipient_contact_ids
	 */
	public ArrayList<ContactIdList> getRecipient_contact_ids() {
		return recipient_contact_ids;
	}

	/**
	 * @param recipientContactIds the recipient_contact_ids to set
	 */
	public void setRecipient_contact_ids(
			ArrayList<ContactIdList> recipientContactIds) {
		recipient_contact_ids = recipientContactIds;
	}

	/**
	 * @return the sender_contact_ids
	 */
	public ArrayList<ContactIdList> getSender_contact_ids() {
		return sender_contact_ids;
	}

	/**
	 * @param senderContactIds the sender_contact_ids to set
	 */
	public void setSender_contact_ids(ArrayList<ContactIdList> senderContactIds) {
		sender_contact_ids = senderContactIds;
	}
	/**
	 * Declared among the methods. It is a plain String that is null until set.
	 */
	public String friend_fb_user_ids;
  

	/**
     * @return the contact_ids_changed
     */
    public boolean isContact_ids_changed() {
        return contact_ids_changed;
    }

    /**
     * @param argContactIdsChanged the contact_ids_changed to set
     */
    public void setContact_ids_changed(boolean argContactIdsChanged) {
        this.contact_ids_changed = argContactIdsChanged;
    }
   
	/**
	 * @return the from_iv_user_id
	 */
	public long getFrom_iv_user_id() {
		return from_iv_user_id;
	}

	/**
	 * @param fromIvUserId the from_iv_user_id to set
	 */
	public void setFrom_iv_user_id(long fromIvUserId) {
		from_iv_user_id = fromIvUserId;
	}

	/**
	 * Explicit no-arg constructor. Adding another constructor would drop the implicit one, so this
	 * keeps no-argument creation working.
	 */
	public MsgsRes(){
		
	}
    /**
     * @return the contact_ids
     */
    public ArrayList<ContactIdList> getContact_ids() {
        return contact_ids;
    }

    /**
     * @param argContactIds the contact_ids to set
     */
    public void setContact_ids(ArrayList<ContactIdList> argContactIds) {
        this.contact_ids = argContactIds;
    }

    /**
     * @return the from_phone_num
     */
    public String getFrom_phone_num() {
        return from_phone_num;
    }

    /**
     * @param argFromPhoneNum
     *            the from_phone_num to set
     */
    public void setFrom_phone_num(String argFromPhoneNum) {
        from_phone_num = argFromPhoneNum;
    }

    /**
     * @return the msg_id
     */
    public long getMsg_id() {
        return msg_id;
    }

    /**
     * @param msg_id
     *            the msg_id to set
     */
    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    /**
     * @return the msg_read_cnt
     */
    public int getMsg_read_cnt() {
        return msg_read_cnt;
    }

    /**
     * @param msg_read_cnt
     *            the msg_read_cnt to set
     */
    public void setMsg_read_cnt(int msg_read_cnt) {
        this.msg_read_cnt = msg_read_cnt;
    }

    /**
     *
     * @return the msg_dt
     */
    public long getMsg_dt() {
        return msg_dt;
    }

    /**
     * set the msg_dt
     *
     * @param msg_dt
     */
    public void setMsg_dt(long msg_dt) {
        this.msg_dt = msg_dt;
    }

    /**
     * @return the msg_content
     */
    public String getMsg_content() {
        return msg_content;
    }

    /**
     * @param msg_content
     *            the msg_content to set
     */
    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    /**
     * @return the is_msg_base64
     */
    public boolean isIs_msg_base64() {
        return is_msg_base64;
    }

    /**
     * @param argIsMsgBase64
     *            the is_msg_base64 to set
     */
    public void setIs_msg_base64(boolean argIsMsgBase64) {
        this.is_msg_base64 = argIsMsgBase64;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the msg_content_type
     */
    public String getMsg_content_type() {
        return msg_content_type;
    }

    /**
     * @param msg_content_type
     *            the msg_content_type to set
     */
    public void setMsg_content_type(String msg_content_type) {
        this.msg_content_type = msg_content_type;
    }

    /**
     * @return the msg_download_cnt
     */
    public int getMsg_download_cnt() {
        return msg_download_cnt;
    }

    /**
     * @param msg_download_cnt
     *            the msg_download_cnt to set
     */
    public void setMsg_download_cnt(int msg_download_cnt) {
        this.msg_download_cnt = msg_download_cnt;
    }

    /**
     * @return the media_format
     */
    public String getMedia_format() {
        return media_format;
    }

    /**
     * @param media_format
     *            the media_format to set
     */
    public void setMedia_format(String media_format) {
        this.media_format = media_format;
    }

    /**
     * @return the score
     */
    public int getScore() {
        return score;
    }

    /**
     * @param score
     *            the score to set
     */
    public void setScore(int score) {
        this.score = score;
    }

    /**
     * @return the annotation
     */
    public String getAnnotation() {
        return annotation;
    }

    /**
     * @param annotation
     *            the annotation to set
     */
    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    /**
     * @return the trans_text
     */
    public String getTrans_text() {
        return trans_text;
    }

    /**
     * @param trans_text
     *            the trans_text to set
     */
    public void setTrans_text(String trans_text) {
        this.trans_text = trans_text;
    }

    /**
     * @return the header
     */
    public String getHeader() {
        return header;
    }

    /**
     * @param header
     *            the header to set
     */
    public void setHeader(String header) {
        this.header = header;
    }

    /**
     * @return the guid
     */
    public String getGuid() {
        return guid;
    }

    /**
     * @param guid
     *            the guid to set
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * @return the duration
     */
    public int getDuration() {
        return duration;
    }

    /**
     * @param duration
     *            the duration to set
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * @return the sender_id
     */
    public String getSender_id() {
        return sender_id;
    }

    /**
     * @param sender_id
     *            the sender_id to set
     */
    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    /**
     * @return the header
     */
    public String getMsg_header() {
        return header;
    }

    /**
     * @param argGuid
     *            the header to set
     */
    public void setMsg_header(String argGuid) {
        // Writes header, not guid, despite the parameter name argGuid. This is the same field
        // setHeader writes.
        this.header = argGuid;
    }

    /**
     * @return the from_location
     */
    public FromLocationResp getFrom_location() {
        return from_location;
    }

    /**
     * @param from_location
     *            the from_location to set
     */
    public void setFrom_location(FromLocationResp from_location) {
        this.from_location = from_location;
    }

    /**
     * @return the msg_subtype
     */
    public String getMsg_subtype() {
        return msg_subtype;
    }

    /**
     * @param msg_subtype
     *            the msg_subtype to set
     */
    public void setMsg_subtype(String msg_subtype) {
        this.msg_subtype = msg_subtype;
    }

    /**
     * @return the linked_msg_type
     */
    public String getLinked_msg_type() {
        return linked_msg_type;
    }

    /**
     * @param argLinkedMsgType
     *            the linked_msg_type to set
     */
    public void setLinked_msg_type(String argLinkedMsgType) {
        this.linked_msg_type = argLinkedMsgType;
    }

    /**
     * @return the linked_msg_id
     */
    public long getLinked_msg_id() {
        return linked_msg_id;
    }

    /**
     * @param argLinkedMsgId
     *            the linked_msg_id to set
     */
    public void setLinked_msg_id(long argLinkedMsgId) {
        this.linked_msg_id = argLinkedMsgId;
    }

    /**
     * @return the linked_opr
     */
    public String getLinked_opr() {
        return linked_opr;
    }

    /**
     * @param argLinkedOpr
     *            the linked_opr to set
     */
    public void setLinked_opr(String argLinkedOpr) {
        this.linked_opr = argLinkedOpr;
    }

    /**
     * @return msg_flow
     */
    public String getMsg_flow() {
        return msg_flow;
    }

    /**
     * @param argMsgFlow
     *            msg_flow to set
     */
    public void setMsg_flow(String argMsgFlow) {
        this.msg_flow = argMsgFlow;
    }

    /**
     * @return the invite_url
     */
    public String getInvite_url() {
        return invite_url;
    }

    /**
     * @param argInvitesss
     *            the invite_url to set
     */
    public void setInvite_url(String argInvitesss) {
        // Stores into invite_url whatever the parameter is called.
        this.invite_url = argInvitesss;
    }
    /**
	 * @return the source_app_type
	 */
	public String getSource_app_type() {
		return source_app_type;
	}

	/**
	 * @param sourceAppType the source_app_type to set
	 */
	public void setSource_app_type(String sourceAppType) {
		source_app_type = sourceAppType;
	}

	public String getFriend_fb_user_ids() {
		return friend_fb_user_ids;
	}

	public void setFriend_fb_user_ids(String friendFbUserIds) {
		friend_fb_user_ids = friendFbUserIds;
	}
	
	
}
