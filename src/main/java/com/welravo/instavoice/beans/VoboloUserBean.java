package com.welravo.instavoice.beans;

/**
 * 
 * To Store VoboloUser details in the class.
 *
 */
public class VoboloUserBean extends BaseBean {

	/** The blogger_id. */
	private long 	blogger_id;
	
	/** The blogger_type. */
	private String 	blogger_type;
	
	/** The display_name. */
	private String 	display_name;
	
	/** The follow_status. */
	private String 	follow_status;
	
	/** The current_time. */
	private long 	current_time;
	
	/**
	 * Instantiates a new vobolo user bean.
	 */
	public VoboloUserBean(){
		// All fields start at null or 0, and nothing here fills them, so each must be set before
		// it is read.
		super();
	}

	/**
	 * Gets the blogger_id.
	 *
	 * @return the blogger_id
	 */
	public long getBlogger_id() {
		return blogger_id;
	}

	/**
	 * Gets the blogger_type.
	 *
	 * @return the blogger_type
	 */
	public String getBlogger_type() {
		return blogger_type;
	}

	/**
	 * Gets the current_time.
	 *
	 * @return the current_time
	 */
	public long getCurrent_time() {
		// current_time starts at 0, and no unit is fixed by this class.
		return current_time;
	}

	/**
	 * Gets the display_name.
	 *
	 * @return the display_name
	 */
	public String getDisplay_name() {
		return display_name;
	}

	/**
	 * Gets the follow_status.
	 *
	 * @return the follow_status
	 */
	public String getFollow_status() {
		// follow_status is a free String, and no allowed values are checked on set.
		return follow_status;
	}

	/**
	 * Sets the blogger_id.
	 *
	 * @param blogger_id the new blogger_id
	 */
	public void setBlogger_id(long blogger_id) {
		this.blogger_id = blogger_id;
	}

	/**
	 * Sets the blogger_type.
	 *
	 * @param blogger_type the new blogger_type
	 */
	public void setBlogger_type(String blogger_type) {
		this.blogger_type = blogger_type;
	}

	/**
	 * Sets the current_time.
	 *
	 * @param current_time the new current_time
	 */
	public void setCurrent_time(long current_time) {
		this.current_time = current_time;
	}

	/**
	 * Sets the display_name.
	 *
	 * @param display_name the new display_name
	 */
	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	/**
	 * Sets the follow_status.
	 *
	 * @param follow_status the new follow_status
	 */
	public void setFollow_status(String follow_status) {
		this.follow_status = follow_status;
	}
	
	

}
