/*
 * Holds a profile update request as private fields, with one getter and one setter each that only
 * store or return the field. Most fields are Strings that start null, so an unset value can be
 * told apart from an empty one. The fields state_id, delete_pic and voicemail_auto are primitives,
 * so they always carry a value.
 */
package com.welravo.instavoice.reqbean;

public class UpdateProfile extends RequestBean{
	
	private String login_id = null;
	/**
	 * Stored exactly as given; this bean does no hashing or checking of the value.
	 */
	private String pwd = null;
	/**
	 * Kept as a plain String with no parsing here; dob_format is a separate field, set
	 * independently.
	 */
	private String date_of_birth = null;
	private String dob_format = null;
	private String gender = null;
	private String state = null;
	private String city = null;
	private String primary_contact = null;
	private String screen_name = null;
	private String country_code = null;
	/**
	 * Primitive int, so an unset state id cannot be told apart from an explicit 0.
	 */
	private int state_id = 0;
	private String email = null;
	private String street_address = null;
	private String zip_code = null;
	/**
	 * Starts false, and as a primitive the getter returns false whenever it was never set.
	 */
	private boolean delete_pic = false;
	private String voicemail = null;
	/**
	 * Has no initialiser, so it takes Java's default of false.
	 */
	private boolean voicemail_auto;
	/**
	 * Unlike the other String fields it has no explicit initialiser, though it still starts null
	 * by Java's defaults.
	 */
	private String address;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLogin_id() {
		return login_id;
	}

	public void setLogin_id(String login_id) {
		this.login_id = login_id;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getDate_of_birth() {
		return date_of_birth;
	}

	public void setDate_of_birth(String date_of_birth) {
		this.date_of_birth = date_of_birth;
	}

	public String getDob_format() {
		return dob_format;
	}

	public void setDob_format(String dob_format) {
		this.dob_format = dob_format;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPrimary_contact() {
		return primary_contact;
	}

	public void setPrimary_contact(String primary_contact) {
		this.primary_contact = primary_contact;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getCountry_code() {
		return country_code;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	public int getState_id() {
		return state_id;
	}

	public void setState_id(int state_id) {
		this.state_id = state_id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getStreet_address() {
		return street_address;
	}

	public void setStreet_address(String street_address) {
		this.street_address = street_address;
	}

	public String getZip_code() {
		return zip_code;
	}

	public void setZip_code(String zip_code) {
		this.zip_code = zip_code;
	}

	public boolean isDelete_pic() {
		return delete_pic;
	}

	public void setDelete_pic(boolean delete_pic) {
		this.delete_pic = delete_pic;
	}

	public String getVoicemail() {
		return voicemail;
	}

	public void setVoicemail(String voicemail) {
		this.voicemail = voicemail;
	}

	public boolean isVoicemail_auto() {
		return voicemail_auto;
	}

	public void setVoicemail_auto(boolean voicemail_auto) {
		this.voicemail_auto = voicemail_auto;
	}
	
	

}
