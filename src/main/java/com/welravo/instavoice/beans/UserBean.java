package com.welravo.instavoice.beans;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Class UserBean to set and get details of user.
 */
public class UserBean extends BaseBean {
	
	/** The email address. */
	private String emailAddress = "";
	
	/** The additional mail. */
	private ArrayList<HashMap<String, String>> additionalMail = null;
	
	/** The additional phone. */
	private ArrayList<HashMap<String, String>> additionalPhone = null;
	
	/** The pwd. */
	private String pwd = "";
	
	/** The phone number. */
	private String phoneNumber= "";
	
	/** The date_of_birth. */
	private long date_of_birth = 0;
	
	/** The dob_format. */
	private String dob_format = "";

	/** The gender. */
	private String gender= "";
	
	/** The state. */
	private String state= "";
	
	/** The city. */
	private String city= "";
	
	/** The login id. */
	private String loginID= "";
	
	
	/** The user id. */
	private long userID= 0;
	
	/** The primary contact. */
	private String primary_contact = "";
	
	/** The screen_name. */
	private String screen_name = "";
	
	/** The country_code. */
	private String country_code = "";
	
	/** The country_name. */
	private String country_name = "";
	
	/** The file name. */
	private String fileName = "";
	
	/** The file path. */
	private String filePath = "";      
	
	/** The file local path. */
	private String fileLocalPath = ""; 
	
	/** The crop file local path. */
	private String cropFileLocalPath = ""; 
	
	
	/** The sync flag. */
	private int syncFlag = 0;
	
	/** The state id. */
	private int stateID=0;
	
	/** The email. */
	private String email = "";
	
	/** The street_address. */
	private String street_address = "";
	
	/** The zip_code. */
	private String zip_code = "";
	
	/** The delete_pic. */
	private boolean delete_pic = false;
	
	/** The voicemail_auto. auto voicemail status */
	private boolean voicemail_auto = false;
	
	/** The audio_greeting_name. */
	private String audio_greeting_name;
	
	/** The audio_greeting_welcome. */
	private String audio_greeting_welcome;	
	
	/** The voicemail. */
	private String voicemail = "";
	
	/** The obd. */
	private boolean obd = false;
	
	

	/**
	 * Gets the additional mail.
	 *
	 * @return the additional mail
	 */
	public ArrayList<HashMap<String, String>> getAdditionalMail() {
		// Starts null, unlike most String fields here, which start as "". Check for null before
		// iterating. The stored list itself is returned, so changes a caller makes to it or its
		// maps show up in this bean.
		return additionalMail;
	}

	/**
	 * Gets the additional phone.
	 *
	 * @return the additional phone
	 */
	public ArrayList<HashMap<String, String>> getAdditionalPhone() {
		// Starts null and returns the stored list itself, the same as getAdditionalMail.
		return additionalPhone;
	}

	/**
	 * Gets the audio greeting name.
	 *
	 * @return the audio greeting name
	 */
	public String getAudio_greeting_name() {
		// audio_greeting_name and audio_greeting_welcome have no initialiser, so they return null,
		// not "", until set.
		return audio_greeting_name;
	}

	/**
	 * Gets the audio greeting welcome.
	 *
	 * @return the audio greeting welcome
	 */
	public String getAudio_greeting_welcome() {
		return audio_greeting_welcome;
	}

	/**
	 * Gets the city.
	 *
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * Gets the country code.
	 *
	 * @return the country code
	 */
	public String getCountry_code() {
		return country_code;
	}

	/**
	 * Gets the country name.
	 *
	 * @return the country name
	 */
	public String getCountry_name() {
		return country_name;
	}

	/**
	 * Gets the crop file local path.
	 *
	 * @return the crop file local path
	 */
	public String getCropFileLocalPath() {
		return cropFileLocalPath;
	}

	/**
	 * Gets the date_of_birth.
	 *
	 * @return the date_of_birth
	 */
	public long getDate_of_birth() {
		// Starts at 0, so 0 cannot be told apart from a date never set. The format is kept
		// separately in dob_format.
		return date_of_birth;
	}		


	/**
	 * Gets the dob format.
	 *
	 * @return the dob format
	 */
	public String getDob_format() {
		return dob_format;
	}

	/**
	 * Gets the email.
	 *
	 * @return the email
	 */
	public String getEmail() {
		// email and emailAddress are two separate fields, and setting one leaves the other
		// unchanged.
		return email;
	}

	/**
	 * Gets the email address.
	 *
	 * @return the email address
	 */
	public String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * Gets the file local path.
	 *
	 * @return the file local path
	 */
	public String getFileLocalPath() {
		return fileLocalPath;
	}

	/**
	 * Gets the file name.
	 *
	 * @return the file name
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Gets the file path.
	 *
	 * @return the file path
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * Gets the gender.
	 *
	 * @return the gender
	 */
	public String getGender() {
		return gender;
	}

	/**
	 * Gets the login id.
	 *
	 * @return the login id
	 */
	public String getLoginID() {
		return loginID;
	}

	/**
	 * Gets the phone number.
	 *
	 * @return the phone number
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * Gets the primary_contact.
	 *
	 * @return the primary_contact
	 */
	public String getPrimary_contact() {
		// primary_contact is held apart from phoneNumber, and neither setter updates the other.
		return primary_contact;
	}

	/**
	 * Gets the pwd.
	 *
	 * @return the pwd
	 */
	public String getPwd() {
		// The password is held as a plain String for the life of this object.
		return pwd;
	}

	/**
	 * Gets the screen_name.
	 *
	 * @return the screen_name
	 */
	public String getScreen_name() {
		return screen_name;
	}

	/**
	 * Gets the state.
	 *
	 * @return the state
	 */
	public String getState() {
		return state;
	}

	/**
	 * Gets the state id.
	 *
	 * @return the state id
	 */
	public int getStateID() {
		return stateID;
	}

	/**
	 * Gets the street_address.
	 *
	 * @return the street_address
	 */
	public String getStreet_address() {
		return street_address;
	}

	/**
	 * Gets the sync flag.
	 *
	 * @return the sync flag
	 */
	public int getSyncFlag() {
		return syncFlag;
	}

	/**
	 * Gets the user id.
	 *
	 * @return the user id
	 */
	public long getUserID() {
		return userID;
	}

	/**
	 * Gets the voicemail.
	 *
	 * @return the voicemail
	 */
	public String getVoicemail() {
		return voicemail;
	}	

	/**
	 * Gets the zip_code.
	 *
	 * @return the zip_code
	 */
	public String getZip_code() {
		return zip_code;
	}

	/**
	 * Checks if is delete_pic.
	 *
	 * @return true, if is delete_pic
	 */
	public boolean isDelete_pic() {
		return delete_pic;
	}

	/**
	 * Checks if is voicemail_auto.
	 *
	 * @return true, if is voicemail_auto
	 */
	public boolean isVoicemail_auto() {
		return voicemail_auto;
	}	

	/**
	 * Checks if is obd.
	 *
	 * @return true, if is obd
	 */
	public boolean isOBD() {
		// Bean introspection reads this accessor as property OBD rather than obd, because the name
		// keeps both capitals.
		return obd;
	}

	/**
	 * Sets the additional mail.
	 *
	 * @param additionalMail the additional mail
	 */
	public void setAdditionalMail(ArrayList<HashMap<String, String>> additionalMail) {
		// Stores the caller's list without copying, so later edits by the caller change this bean.
		this.additionalMail = additionalMail;
	}

	/**
	 * Sets the additional phone.
	 *
	 * @param additionalPhone the new additional phone
	 */
	public void setAdditionalPhone(ArrayList<HashMap<String, String>> additionalPhone) {
		this.additionalPhone = additionalPhone;
	}

	/**
	 * Sets the audio_greeting_name.
	 *
	 * @param audioGreetingName the new audio_greeting_name
	 */
	public void setAudio_greeting_name(String audioGreetingName) {
		audio_greeting_name = audioGreetingName;
	}

	/**
	 * Sets the audio_greeting_welcome.
	 *
	 * @param audioGreetingWelcome the new audio_greeting_welcome
	 */
	public void setAudio_greeting_welcome(String audioGreetingWelcome) {
		audio_greeting_welcome = audioGreetingWelcome;
	}

	/**
	 * Sets the city.
	 *
	 * @param city the new city
	 */
	public void setCity(String city) {
		// Setters accept null, so the "" defaults hold only until a caller passes null.
		this.city = city;
	}

	/**
	 * Sets the country code.
	 *
	 * @param countryCode the new country code
	 */
	public void setCountry_code(String countryCode) {
		country_code = countryCode;
	}

	/**
	 * Sets the country name.
	 *
	 * @param countryName the new country name
	 */
	public void setCountry_name(String countryName) {
		country_name = countryName;
	}

	/**
	 * Sets the crop file local path.
	 *
	 * @param cropFileLocalPath the new crop file local path
	 */
	public void setCropFileLocalPath(String cropFileLocalPath) {
		this.cropFileLocalPath = cropFileLocalPath;
	}

	/**
	 * Sets the date_of_birth.
	 *
	 * @param dateOfBirth the new date_of_birth
	 */
	public void setDate_of_birth(long dateOfBirth) {
		date_of_birth = dateOfBirth;
	}

	/**
	 * Sets the delete_pic.
	 *
	 * @param deletePic the new delete_pic
	 */
	public void setDelete_pic(boolean deletePic) {
		delete_pic = deletePic;
	}

	/**
	 * Sets the dob_format.
	 *
	 * @param dobFormat the new dob_format
	 */
	public void setDob_format(String dobFormat) {
		dob_format = dobFormat;
	}

	/**
	 * Sets the email.
	 *
	 * @param email the new email
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Sets the email address.
	 *
	 * @param emailAddress the new email address
	 */
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/**
	 * Sets the file local path.
	 *
	 * @param fileLocalPath the new file local path
	 */
	public void setFileLocalPath(String fileLocalPath) {
		this.fileLocalPath = fileLocalPath;
	}

	/**
	 * Sets the file name.
	 *
	 * @param fileName the new file name
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Sets the file path.
	 *
	 * @param filePath the new file path
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Sets the gender.
	 *
	 * @param gender the new gender
	 */
	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * Sets the login id.
	 *
	 * @param loginID the new login id
	 */
	public void setLoginID(String loginID) {
		this.loginID = loginID;
	}

	/**
	 * Sets the obd.
	 *
	 * @param obd the new obd
	 */
	public void setOBD(boolean obd) {
		this.obd = obd;
	}

	/**
	 * Sets the phone number.
	 *
	 * @param phoneNumber the new phone number
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * Sets the primary_contact.
	 *
	 * @param primaryContact the new primary_contact
	 */
	public void setPrimary_contact(String primaryContact) {
		primary_contact = primaryContact;
	}

	/**
	 * Sets the pwd.
	 *
	 * @param pwd the new pwd
	 */
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	/**
	 * Sets the screen_name.
	 *
	 * @param screenName the new screen_name
	 */
	public void setScreen_name(String screenName) {
		screen_name = screenName;
	}

	/**
	 * Sets the state.
	 *
	 * @param state the new state
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Sets the state id.
	 *
	 * @param stateID the new state id
	 */
	public void setStateID(int stateID) {
		this.stateID = stateID;
	}

	/**
	 * Sets the street_address.
	 *
	 * @param streetAddress the new street_address
	 */
	public void setStreet_address(String streetAddress) {
		street_address = streetAddress;
	}

	/**
	 * Sets the sync flag.
	 *
	 * @param syncFlag the new sync flag
	 */
	public void setSyncFlag(int syncFlag) {
		// syncFlag starts at 0, and no allowed values are checked on set.
		this.syncFlag = syncFlag;
	}

	/**
	 * Sets the user id.
	 *
	 * @param userID the new user id
	 */
	public void setUserID(long userID) {
		this.userID = userID;
	}

	/**
	 * Sets the voicemail.
	 *
	 * @param voicemail the new voicemail
	 */
	public void setVoicemail(String voicemail) {
		this.voicemail = voicemail;
	}

	/**
	 * Sets the voicemail_auto.
	 *
	 * @param voicemailAuto the new voicemail_auto
	 */
	public void setVoicemail_auto(boolean voicemailAuto) {
		voicemail_auto = voicemailAuto;
	}




	/**
	 * Sets the zip_code.
	 *
	 * @param zipCode the new zip_code
	 */
	public void setZip_code(String zipCode) {
		zip_code = zipCode;
	}

	

	

}
