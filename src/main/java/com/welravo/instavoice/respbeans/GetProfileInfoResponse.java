package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

/**
 * Profile data read back from the server, on top of ResponseBean. Accessor names keep the
 * snake_case of the fields, so each bean property carries that name. Renaming an accessor changes
 * the property it exposes.
 */
public class GetProfileInfoResponse extends ResponseBean {

	private long user_id;
	private String gender;
	private String login_id;
	private String city;
	private String country_code;
	private String email;
	private String primary_contact;
	private String screen_name;
	private String profile_pic_uri;
	private String profile_pic_path;
	private boolean is_profile_pic_set;
	private String thumbnail_profile_pic_uri;
	private String address;
	private String state;
	private String greeting_welcome;
	private String greeting_name;
	/**
	 * voicemail and voicemail_verified are public and also have accessors. A direct write and the
	 * setter change the same field.
	 */
	public String voicemail;
	public boolean voicemail_verified;
	private int state_id;
	/**
	 * Null until set; nothing here supplies a default date.
	 */
	private CalendarBean date_of_birth;
	private String custom_settings;
	/**
	 * Public and starts as null, so callers must check for null before iterating. The setter
	 * stores the given list itself, not a copy, so later changes to that list show here.
	 */
	public ArrayList<UserContacts> user_contacts = null;
	private String invite_sms_text;
	private String vsms_limits;
	/**
	 * The accessors for this field and fbPostEnabled are named tw_post_enabled and
	 * fb_post_enabled, so the bean property name differs from the field name.
	 */
	private boolean twPostEnabled;
	private boolean fbPostEnabled;
	
	
	
	
	/**
	 * @param twPostEnabled the twPostEnabled to set
	 */
	public void setTw_post_enabled(boolean twPostEnabled) {
		this.twPostEnabled = twPostEnabled;
	}

	/**
	 * @return the twPostEnabled
	 */
	public boolean isTw_post_enabled() {
		return twPostEnabled;
	}

	/**
	 * @param fbPostEnabled the fbPostEnabled to set
	 */
	public void setFb_post_enabled(boolean fbPostEnabled) {
		this.fbPostEnabled = fbPostEnabled;
	}

	/**
	 * @return the fbPostEnabled
	 */
	public boolean isFb_post_enabled() {
		return fbPostEnabled;
	}
	/**
	 * @return the vsms_limits
	 */
	public String getVsms_limits() {
		return vsms_limits;
	}

	/**
	 * @param vsmsLimits the vsms_limits to set
	 */
	public void setVsms_limits(String vsmsLimits) {
		vsms_limits = vsmsLimits;
	}

	/**
	 * @return the user_id
	 */
	public long getUser_id() {
		// Reads 0 when never set, since a primitive long cannot hold null.
		return user_id;
	}

	/**
	 * @param user_id the user_id to set
	 */
	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	/**
	 * @return the gender
	 */
	public String getGender() {
		return gender;
	}

	/**
	 * @param gender the gender to set
	 */
	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * @return the loginId
	 */
	public String getLogin_id() {
		return login_id;
	}

	/**
	 * @param loginId the loginId to set
	 */
	public void setLogin_id(String loginId) {
		this.login_id = loginId;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @param city the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @return the country_code
	 */
	public String getCountry_code() {
		return country_code;
	}

	/**
	 * @param countryId the country_code to set
	 */
	public void setCountry_code(String countryId) {
		// Stores into country_code even though the parameter is named countryId.
		this.country_code = countryId;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return the primaryContact
	 */
	public String getPrimary_contact() {
		return primary_contact;
	}

	/**
	 * @param primaryContact the primaryContact to set
	 */
	public void setPrimary_contact(String primaryContact) {
		this.primary_contact = primaryContact;
	}

	/**
	 * @return the screenName
	 */
	public String getScreen_name() {
		return screen_name;
	}

	/**
	 * @param screenName the screenName to set
	 */
	public void setScreen_name(String screenName) {
		this.screen_name = screenName;
	}

	/**
	 * @return the profilePicUri
	 */
	public String getProfile_pic_uri() {
		return profile_pic_uri;
	}

	/**
	 * @param profilePicUri the profilePicUri to set
	 */
	public void setProfile_pic_uri(String profilePicUri) {
		this.profile_pic_uri = profilePicUri;
	}

	/**
	 * @return the profilePicPath
	 */
	public String getProfile_pic_path() {
		return profile_pic_path;
	}

	/**
	 * @param profilePicPath the profilePicPath to set
	 */
	public void setProfile_pic_path(String profilePicPath) {
		this.profile_pic_path = profilePicPath;
	}

	/**
	 * @return the isProfilePicSet
	 */
	public boolean isIs_profile_pic_set() {
		// The is prefix of the accessor followed by the field name gives the property
		// is_profile_pic_set.
		return is_profile_pic_set;
	}

	/**
	 * @param isProfilePicSet the isProfilePicSet to set
	 */
	public void setIs_profile_pic_set(boolean isProfilePicSet) {
		this.is_profile_pic_set = isProfilePicSet;
	}

	/**
	 * @return the thumbnailProfilePicUri
	 */
	public String getThumbnail_profile_pic_uri() {
		return thumbnail_profile_pic_uri;
	}

	/**
	 * @param thumbnailProfilePicUri the thumbnailProfilePicUri to set
	 */
	public void setThumbnail_profile_pic_uri(String thumbnailProfilePicUri) {
		this.thumbnail_profile_pic_uri = thumbnailProfilePicUri;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getGreeting_welcome() {
		return greeting_welcome;
	}

	public void setGreeting_welcome(String greeting_welcome) {
		this.greeting_welcome = greeting_welcome;
	}

	public String getGreeting_name() {
		return greeting_name;
	}

	public void setGreeting_name(String greeting_name) {
		this.greeting_name = greeting_name;
	}

	public int getState_id() {
		// Reads 0 when never set, since state_id is a primitive int.
		return state_id;
	}

	public void setState_id(int state_id) {
		this.state_id = state_id;
	}

	public CalendarBean getDate_of_birth() {
		return date_of_birth;
	}

	public void setDate_of_birth(CalendarBean date_of_birth) {
		this.date_of_birth = date_of_birth;
	}

	public String getCustom_settings() {
		return custom_settings;
	}

	public void setCustom_settings(String custom_settings) {
		this.custom_settings = custom_settings;
	}

	/**
	 * @return the user_contacts
	 */
	public ArrayList<UserContacts> getUser_contacts() {
		return user_contacts;
	}

	/**
	 * @param user_contacts
	 *            the user_contacts to set
	 */
	public void setUser_contacts(ArrayList<UserContacts> user_contacts) {
		this.user_contacts = user_contacts;
	}

	public String getInvite_sms_text() {
		return invite_sms_text;
	}

	public void setInvite_sms_text(String invite_sms_text) {
		this.invite_sms_text = invite_sms_text;
	}

	public boolean isVoicemail_verified() {
		return voicemail_verified;
	}

	public void setVoicemail_verified(boolean voicemail_verified) {
		this.voicemail_verified = voicemail_verified;
	}

	public String getVoicemail() {
		return voicemail;
	}

	public void setVoicemail(String voicemail) {
		this.voicemail = voicemail;
	}
}
