/*
 * Request carrying a media format, two boxed delete flags and a phone number, beside the common
 * RequestBean fields.
 */
package com.welravo.instavoice.reqbean;

public class SetGreetingsReq extends RequestBean {

	private String mediaFormat = null;
	/**
	 * Boxed Booleans start null, so each delete flag can be left unset as well as set true or
	 * false.
	 */
	private Boolean deleteNm = null;
	private Boolean deleteGr = null;
	private String phoneNum;
	
	
	public Boolean getDelete_gr() {
		return deleteGr;
	}
	public Boolean getDelete_nm() {
		return deleteNm;
	}
	public String getMedia_format() {
		return mediaFormat;
	}
	public String getPhone_num() {
		return phoneNum;
	}

	public void setDelete_gr(Boolean deleteGr) {
		this.deleteGr = deleteGr;
	}
	public void setDelete_nm(Boolean deleteNm) {
		this.deleteNm = deleteNm;
	}
	public void setMedia_format(String mediaFormat) {
		this.mediaFormat = mediaFormat;
	}
	public void setPhone_num(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	
	
}
