package com.welravo.instavoice.beans;

/**
 * The Class TrackContactBean to get track count of contacts.
 */
public class TrackContactBean extends BaseBean {
	
    /** The contact id. */
    public long contactId;
	
	/** The track count. */
	public int trackCount;
	
	/** The ivuserid. */
	public long ivuserid;
	
	/** The last track time. */
	public long lastTrackTime;
	
	/**
	 * Instantiates a new track contact bean.
	 */
	public TrackContactBean() {
		// These assignments repeat the Java defaults for long and int fields, so a new instance
		// already holds zero in every field.
		contactId = 0;
		// trackCount is an int while the id and time fields are long, so a value beyond
		// Integer.MAX_VALUE cannot be stored here.
		trackCount = 0;
		ivuserid = 0;
		lastTrackTime = 0;
	}

	/**
	 * Gets the contact id.
	 *
	 * @return the contact id
	 */
	public long getContactId() {
		return contactId;
	}

	/**
	 * Gets the ivuserid.
	 *
	 * @return the ivuserid
	 */
	public long getIvuserid() {
		return ivuserid;
	}

	/**
	 * Gets the last track time.
	 *
	 * @return the last track time
	 */
	public long getLastTrackTime() {
		return lastTrackTime;
	}

	/**
	 * Gets the track count.
	 *
	 * @return the track count
	 */
	public int getTrackCount() {
		return trackCount;
	}

	/**
	 * Sets the contact id.
	 *
	 * @param contactId the new contact id
	 */
	public void setContactId(long contactId) {
		// The fields are public, so this setter is not the only way a value changes. Neither path
		// checks the value.
		this.contactId = contactId;
	}

	/**
	 * Sets the ivuserid.
	 *
	 * @param ivuserid the new ivuserid
	 */
	public void setIvuserid(long ivuserid) {
		this.ivuserid = ivuserid;
	}

	/**
	 * Sets the last track time.
	 *
	 * @param lastTrackTime the new last track time
	 */
	public void setLastTrackTime(long lastTrackTime) {
		this.lastTrackTime = lastTrackTime;
	}

	/**
	 * Sets the track count.
	 *
	 * @param trackCount the new track count
	 */
	public void setTrackCount(int trackCount) {
		this.trackCount = trackCount;
	}
	
}
