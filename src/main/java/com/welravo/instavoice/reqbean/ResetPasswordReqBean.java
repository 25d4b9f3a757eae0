/*
 * Request carrying a login id and a password, both null until set, plus the common RequestBean
 * fields.
 */
package com.welravo.instavoice.reqbean;

public class ResetPasswordReqBean  extends RequestBean{
	private String loginId = null;
	private String pwd = null;
	
	
	public String getLogin_id() {
		return loginId;
	}
	
	
	public String getPwd() {
		return pwd;
	}
	
	
	public void setLogin_id(String loginId) {
		this.loginId = loginId;
	}
	
	
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

}
