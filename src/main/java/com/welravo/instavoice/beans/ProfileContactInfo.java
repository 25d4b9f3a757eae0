package com.welravo.instavoice.beans;

/**
 * @desc : This class used to store Consumer or Blogger contact
 * information like Email Id, Facebook, Twitter etc
 * **/


public class ProfileContactInfo extends BaseBean {
	/**
	 * @name : contactId :  Blogger or consumer Contact Id
	 *         type : Type of different profile, like Email etc
	 *         subType: Subtype of different profile like Fb, Twiter,IV
	 *         ownIdkey: IV User's Id 
	 *         blocked : Check contact is blocked or not
	 *         ivUserId : Users IV ID
	 * */ 
public boolean pending;
public String contactId;
public String type;
public String subType;
public long ivUserId;
public String formattedNumber;
/** The address-book name of this entry, when it was built from a contact row. */
public String displayName;
/**
 * Static, so one value serves all instances. compareWith calls equals on it, so it must be set
 * before any sort, or a NullPointerException follows.
 */
public static String ownIdKey;
public boolean blocked = false;




/** @desc : Constructor of Profile contact bean class
 * @ param : Bean
 * **/ 

public ProfileContactInfo(ContactBean bean){
	this.contactId = bean.getContactDataValue();
	this.subType = bean.getContactDataSubType();
	this.ivUserId = bean.getIvUserId();
	this.type = bean.getContactDataType();
	this.formattedNumber = bean.getFormattedNumber();
	this.displayName = bean.getContactDataName();
}



public ProfileContactInfo() {
}

@Override
public int compareTo(Object o) {
	return compareWith((BaseBean) o);
}



/**
 * After sortOrder, the entry matching ownIdKey comes first. Entries with an IV id above 0 then
 * come before those without one. Within the same group, entries sort by contactId ignoring case,
 * so contactId must be non-null there.
 */
@Override
public int compareWith(BaseBean o) {
	ProfileContactInfo other = (ProfileContactInfo) o;
	int order = 0;
	if (this.sortOrder == other.sortOrder) {
		order = 0;
	} else if (this.sortOrder < other.sortOrder) {
		order = -1;
	} else {
		order = 1;
	}

	if (order == 0) {
		// Ids become decimal strings so they can be matched against the string ownIdKey; for
		// example, 1234 becomes "1234".
		String v1 = this.ivUserId + "";
		String v2 = other.ivUserId + "";
		String contactId = this.contactId;
		String otherContactId = other.contactId;
		// the own entry is matched by IV id when there is one, else by contact id
		boolean isOwn = this.ivUserId > 0 ? ownIdKey.equalsIgnoreCase(v1) : ownIdKey.equalsIgnoreCase(contactId);
		if (isOwn) {
			order = -1;
		} else if(this.ivUserId <= 0 && other.ivUserId <= 0){
			if (ownIdKey.equalsIgnoreCase(otherContactId))
				order = 1;
			else 
				order = contactId.compareToIgnoreCase(otherContactId);
		} else if(this.ivUserId > 0 && other.ivUserId > 0){
			if (ownIdKey.equalsIgnoreCase(v2))
				order = 1;
			else 
				order = contactId.compareToIgnoreCase(otherContactId);
		} else if(this.ivUserId <= 0 && other.ivUserId > 0){
			// The other entry has an IV id and this one has none, so this entry goes after it
			// whatever ownIdKey is.
			order = 1;
		} else if(this.ivUserId > 0 && other.ivUserId <= 0){
			if (ownIdKey.equalsIgnoreCase(otherContactId))
				order = 1;
			else 
				order = -1;
		}else{
			order = 0;
		}
	}

	return order;
}


/** Getter and setter Method to  get and set contactId , 
 * type, subtype, ivuserID, blocked, formattedNumber
 * */


public String getContactId() {
	return contactId;
}

public String getFormattedNumber() {
	return formattedNumber;
}

public long getIvUserId() {
	return ivUserId;
}

public String getSubType() {
	return subType;
}
public String getType() {
	return type;
}

public boolean isBlocked() {
	return blocked;
}

public void setBlocked(boolean blocked) {
	this.blocked = blocked;
}

public void setContactId(String contactId) {
	this.contactId = contactId;
}

public void setFormattedNumber(String formattedNumber) {
	this.formattedNumber = formattedNumber;
}
public void setIvUserId(long ivUserId) {
	this.ivUserId = ivUserId;
}
public void setSubType(String subType) {
	this.subType = subType;
}
public void setType(String type) {
	this.type = type;
}



}
