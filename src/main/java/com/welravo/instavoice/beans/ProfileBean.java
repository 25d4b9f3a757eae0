/*
 * Builds a contact profile either from a database cursor row or from a contact id, a display name
 * and a photo id, and orders profiles for sorted lists. The cursor constructor looks up the column
 * positions once and caches them in static fields shared by every instance, so all later cursors
 * must have the same column layout. compareWith orders by the inherited sortOrder first, then by
 * name or IV flag as AppUtils.contactSortMode selects. copyFrom overwrites this profile with
 * another's fields, and reparseNumber treats the display name as a phone number to reset
 * phoneNumber, searchKey and numberType.
 */
package com.welravo.instavoice.beans;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.welravo.instavoice.utility.AppUtils;

import java.util.ArrayList;

/**
 * @Name :ProfileBean
 * @Desc :Profile contact data, built from a database cursor row.
 * 
 * **/

public class ProfileBean extends BaseBean {
/** Database index*/	
	private static boolean columnsResolved = false;
    /**
     * These static indices are filled once by initColumnIndices; a cursor from a query with other
     * column positions would read the wrong columns. getColumnIndex gives -1 for a column the
     * cursor lacks.
     */
    private static int contactIdIndex;
	private static int contactTypeIndex;
	private static int displayNameIndex;
	private static int isIvIndex;
	private static int isVoboloIndex;
	private static int isFbIndex;
	private static int isTwIndex;
	private static int ivUserIdIndex;
	private static int invitedIndex;
	private static int picLocalPathIndex;
	private static int picRemotePathIndex;
	private static int cropPicLocalPathIndex;
	private static int isNewJoinedIndex;
	private static int groupIdIndex;
	private static int dateIndex;
	private static int contactDataValueIndex;
	public String nameSuffix;
	public boolean valid = true;
	public String contactType = "";
	public String phoneNumber;
	public String selectedNumber;
	public String searchKey;
	public String canonicalPhoneNumber;
	public String displayFormattedNumber;
	/**
	 * Set by parseNumber from AppUtils.getAvatarColor, so it holds an avatar colour value rather
	 * than a kind of phone number.
	 */
	public int numberType;
	  public String dispName;
	public long contactId = 0;
	public long date;
	public long ivUserId = 0;
	public long profilePicId = 0;
	
	public String phoneKey = "";

	
	/**
	 * Null until set; copyFrom shares the other profile's list instead of copying it.
	 */
	public ArrayList<ProfileContactInfo> contactInfo = null;
	
	public int ivFlag = 0;
	public int vobolo = 0;
	public int fbFlag = 0;
	public int twFlag = 0;
	public int invited = 0;
	public int inviteStatus = 0;
	public int pendingCount = 0;
	public boolean selected = false;
	public String extraInfo = "";
	public String extraLabel = "";
	public String picLocalPath = "";
	public String picRemotePath = "";
	public int isHidden = 0;
	/**
	 * Track count and last track time are kept as strings, both starting as "0".
	 */
	public String trackCount = "0";
	public String lastTrackTime = "0";
	public String followStatus;
	public long bloggerId;
	public String bloggerType;
	public int blocked = 0;
	public int isNewJoined = 0;
	public long joinedTime = 0;
	public int isFromAB = 0;
	public String groupId;
	
	/**
	 * Only the contact id is set; every other field keeps its declared default.
	 */
	public ProfileBean(long contactID) {
		this.contactId = contactID;
		    }
	/**
	 * @name ProfileBean
	 * @desc :Constructor of Profile bean class
	 * 
	 */
	public ProfileBean() {
		
	}
	/**
	 * Reads the cursor's current row, so the cursor must already be positioned on a row before
	 * this constructor runs.
	 */
	public ProfileBean(Cursor cursor)
	{
		// columnsResolved is static and never reset, so the lookup happens only for the first
		// cursor seen.
		if (!columnsResolved)
		{
			initColumnIndices(cursor);
		}

		contactId = cursor.getInt(contactIdIndex);
		contactType = cursor.getString(contactTypeIndex);
		dispName = cursor.getString(displayNameIndex);
		ivFlag = cursor.getInt(isIvIndex);
		vobolo = cursor.getInt(isVoboloIndex);
		fbFlag = cursor.getInt(isFbIndex);
		twFlag = cursor.getInt(isTwIndex);
		ivUserId = cursor.getInt(ivUserIdIndex);
		invited = cursor.getInt(invitedIndex);
		picLocalPath = cursor.getString(picLocalPathIndex);
		picRemotePath = cursor.getString(picRemotePathIndex);
		isNewJoined= cursor.getInt(isNewJoinedIndex);
		groupId = cursor.getString(groupIdIndex);
		// DATE is read only when its index is above 0; otherwise date keeps its default of 0.
		if(dateIndex > 0){
			date = cursor.getLong(dateIndex);
		}
		// An empty or null name falls back to the CONTACT_DATA_VALUE column when its index is
		// above 0, else to the literal "Name"; for example, a row with no DISPLAY_NAME but a phone
		// number in CONTACT_DATA_VALUE shows that number as the name.
		if (TextUtils.isEmpty(dispName)) {
			if (contactDataValueIndex > 0) {
				dispName = cursor.getString(contactDataValueIndex);
			} else {
				dispName = "Name";
			}
		}
		
	}
	
	private void initColumnIndices(Cursor cursor)
	{
		columnsResolved = true;

		contactIdIndex = cursor.getColumnIndex("CONTACT_ID");
		contactTypeIndex = cursor.getColumnIndex("CONTACT_TYPE");
		displayNameIndex = cursor.getColumnIndex("DISPLAY_NAME");
		isIvIndex = cursor.getColumnIndex("IS_IV");
		isVoboloIndex = cursor.getColumnIndex("IS_VOBOLO");
		isFbIndex = cursor.getColumnIndex("IS_FB");
		isTwIndex = cursor.getColumnIndex("IS_TW");
		ivUserIdIndex = cursor.getColumnIndex("IV_USER_ID");
		invitedIndex = cursor.getColumnIndex("INVITED");
		picLocalPathIndex = cursor.getColumnIndex("_PIC_LOCAL_PATH");
		picRemotePathIndex = cursor.getColumnIndex("_PIC_REMOTE_PATH");
		cropPicLocalPathIndex = cursor.getColumnIndex("CROP_PIC_LOCAL_PATH");
		isNewJoinedIndex = cursor.getColumnIndex("IS_NEW_JOINED");
		groupIdIndex = cursor.getColumnIndex("GROUP_ID");
		dateIndex = cursor.getColumnIndex("DATE");
		contactDataValueIndex = cursor.getColumnIndex("CONTACT_DATA_VALUE");
	}



	/**
	 * Builds from a contacts-provider data row: only contactId, dispName, an empty contactType and
	 * the PHOTO_ID column are set, so the cursor must be positioned on a row that has
	 * ContactsContract.Data.PHOTO_ID.
	 */
	public ProfileBean(Cursor cursor, long contactID,String displayName) {
		
		this.contactId = contactID;
		this.dispName = displayName;
		this.contactType = "";
		profilePicId = cursor.getLong(cursor
				.getColumnIndex(ContactsContract.Data.PHOTO_ID));
	}
	
	/**
	 * Trims a non-empty number and prefixes "+" when only digits remain; for example, "  12345 "
	 * becomes "+12345", while "12-345" keeps its dash and gets no plus. numberType takes its
	 * avatar colour from the number when there is one, else from the display name.
	 */
	private void parseNumber(String phoneNumber, String displayName) {
		if (!TextUtils.isEmpty(phoneNumber)) {
			this.phoneNumber = phoneNumber.trim();
			if (TextUtils.isDigitsOnly(this.phoneNumber)) {
				this.phoneNumber = "+" + this.phoneNumber;
			}
			// Built from the untrimmed parameter, not from this.phoneNumber.
			searchKey = AppUtils.getInitialLetter(phoneNumber);
			// the avatar colour follows the number when there is one
			displayName = phoneNumber;
		} else {
			// A null or empty number leaves phoneNumber empty and takes the search key from the
			// name.
			this.phoneNumber = "";
			searchKey = AppUtils.getInitialLetter(displayName);
		}
		this.numberType = AppUtils.getAvatarColor(displayName);
	}
	
	public  int  getBlocked(){
		return blocked;
	}

   
	/**
	 * Casts to BaseBean, then compareWith casts to ProfileBean, so comparing with any other type
	 * throws ClassCastException.
	 */
	@Override
	public int compareTo(Object o) {
		return compareWith((BaseBean) o);
	}

	/**
	 * Orders by sortOrder first. On a tie, AppUtils.contactSortMode picks the mode. Mode 0 sorts by name
	 * ignoring case, and a null name leaves the result at 0. Mode 1 puts ivFlag 1 first and sorts
	 * by name within equal flags, so both names must be non-null there. Any other mode, or two
	 * different flags neither of which is 1, gives 0.
	 */
	@Override
	public int compareWith(BaseBean o) {
		ProfileBean other = (ProfileBean) o;
		int order = 0;
		// For example, sortOrder 2 against 5 gives -1, and names and flags are never compared.
		if (sortOrder == other.sortOrder) {
			order = 0;
		} else if (sortOrder < other.sortOrder) {
			order = -1;
		} else {
			order = 1;
		}

		if (order == 0) {
			if ((this.dispName != null) && (other.dispName != null) && (AppUtils.contactSortMode==0)) {
				// For Name
				order = this.dispName.compareToIgnoreCase(other.dispName);
			}else if(AppUtils.contactSortMode==1){
				// For IV Users
				if((this.ivFlag) == (other.ivFlag)){
					order = this.dispName.compareToIgnoreCase(other.dispName);
				}
				else if((this.ivFlag) == 1){
					// In mode 1, ivFlag 1 against ivFlag 0 gives -1 whatever the names are.
					order =-1;
				}
				else if((other.ivFlag) == 1){
					order = 1;
				}
			}
			
		}

		return order;
	}

	/**
	 * Copies field by field and forces valid to true; selectedNumber, canonicalPhoneNumber,
	 * displayFormattedNumber, pendingCount, isHidden and sortOrder keep this object's own values.
	 * contactInfo ends up as the same list object in both profiles.
	 */
	public void copyFrom(ProfileBean other) {
		valid = true;
		contactType = other.contactType;
		contactId = other.contactId;
		ivUserId = other.ivUserId;
		profilePicId = other.profilePicId;
		phoneKey = other.phoneKey;
		dispName = other.dispName;
		searchKey = other.searchKey;
		contactInfo = other.contactInfo;
		ivFlag = other.ivFlag;
		vobolo = other.vobolo;
		fbFlag = other.fbFlag;
		twFlag = other.twFlag;
		invited = other.invited;
		inviteStatus = other.inviteStatus;
		selected = other.selected;
		picLocalPath = other.picLocalPath;
		picRemotePath = other.picRemotePath;
		trackCount = other.trackCount;
		lastTrackTime = other.lastTrackTime;
		this.blocked = other.blocked;
		this.isNewJoined = other.isNewJoined;
		this.joinedTime = other.joinedTime;
		this.followStatus = other.followStatus;
		this.bloggerId = other.bloggerId;
		this.bloggerType = other.bloggerType;
		this.isFromAB = other.isFromAB;
		this.date = other.date;
		nameSuffix = other.nameSuffix;
		phoneNumber = other.phoneNumber;
		numberType = other.numberType;
		extraInfo = other.extraInfo;
		extraLabel = other.extraLabel;
		groupId = other.groupId;
	}

	/**
	 * Passes dispName as both the number and the name, so "  12345" gives phoneNumber "+12345",
	 * while a name such as "Ann" is stored as phoneNumber "Ann" with no plus. A null or empty
	 * dispName gives an empty phoneNumber.
	 */
	public void reparseNumber() {
		parseNumber(dispName, dispName);
	}

	public String getBloggerType() {
		return bloggerType;
	}

	public long getBlogger_id() {
		return bloggerId;
	}

	public String getCanonicalPhoneNumber() {
		return canonicalPhoneNumber;
	}

	public long getContactId() {
		return contactId;
	}

	public ArrayList<ProfileContactInfo> getContactInfo() {
		return contactInfo;
	}

	public String getContactType() {
		return contactType;
	}

	public long getDate() {
		return date;
	}


	public String getDispName() {
		return dispName;
	}
	public String getDisplayFormattedNumber() {
		return displayFormattedNumber;
	}

	
	public String getFollow_status() {
		return followStatus;
	}
	public String getGroupId() {
		return groupId;
	}
	public int getInviteStatus() {
		return inviteStatus;
	}

	public int getIsFromAB() {
		return isFromAB;
	}

	public int getIsHidden() {
		return isHidden;
	}

	public int getIsNewJoined() {
		return isNewJoined;
	}
	public long getIvUserId() {
		return ivUserId;
	}
	
	public long getJoinedTime() {
		return joinedTime;
	}
	
	public String getLastTrackTime() {
		return lastTrackTime;
	}
	
	public String getPicLoaclPath() {
		return picLocalPath;
	}

	public String getPicRemotePath() {
		return picRemotePath;
	}

	public long getProfilePicId() {
		return profilePicId;
	}
	
	public boolean getSelected() {
		return selected;
	}

	public String getTrackCount() {
		return trackCount;
	}

	public void setBlocked(int blocked) {
		this.blocked = blocked;
	}

	public void setBloggerType(String type) {
		this.bloggerType = type;
	}

	public void setBlogger_id(long blogger_id) {
		this.bloggerId = blogger_id;
	}

	public void setCanonicalPhoneNumber(String canonicalNumber) {
		this.canonicalPhoneNumber = canonicalNumber;
	}
	public void setContactId(long contactId) {
		this.contactId = contactId;
	}
	public void setContactInfo(ArrayList<ProfileContactInfo> arrayList) {
		this.contactInfo = arrayList;
	}

	public void setContactType(String contactType) {
		this.contactType = contactType;
	}

	public void setDate(long date) {
		this.date = date;
	}
		public void setDispName(String dispName) {
		this.dispName = dispName;
	}

	public void setDisplayFormattedNumber(String displayFormattedNumber) {
		this.displayFormattedNumber = displayFormattedNumber;
	}

	
	public void setFB(int fbFlag1) {
		this.fbFlag = fbFlag1;
	}

	
	public void setFollow_status(String followStatus) {
		this.followStatus = followStatus;
	}

	
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setIV(int ivFlag1) {
		this.ivFlag = ivFlag1;
	}

	
	
	public void setInviteStatus(int inviteStatus) {
		this.inviteStatus = inviteStatus;
	}
	public void setIsFromAB(int isFromAB) {
		this.isFromAB = isFromAB;
	}

	public void setIsHidden(int isHidden) {
		this.isHidden = isHidden;
	}
	public void setIsInvited(int invited) {
		this.invited = invited;
	}
	
	public void setIsNewJoined(int isNewJoined) {
		this.isNewJoined = isNewJoined;
	}
	public void setIvUserId(long ivUserId) {
		this.ivUserId = ivUserId;
	}
	
	public void setJoinedTime(long joinedTime) {
		this.joinedTime = joinedTime;
	}
	
	public void setLastTrackTime(String lastTrackTime) {
		this.lastTrackTime = lastTrackTime;
	}

	
	public void setPicLoaclPath(String picLocalPath) {
		this.picLocalPath = picLocalPath;
	}
	
	public void setPicRemotePath(String picRemotePath) {
		this.picRemotePath = picRemotePath;
	}

	public void setProfilePicId(long profilePicId) {
		this.profilePicId = profilePicId;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setTW(int twFlag1) {
		this.twFlag = twFlag1;
	}
	
	public void setTrackCount(String trackCount) {
		this.trackCount = trackCount;
	}
	
	public void setVobolo(int vobolo) {
		this.vobolo = vobolo;
	}



}
