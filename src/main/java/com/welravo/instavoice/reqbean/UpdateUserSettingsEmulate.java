/*
 * Holds emulated device details for a settings request. Its String fields start as empty strings,
 * not null, so the getters return "" when unset, and ussd_only starts false.
 */
package com.welravo.instavoice.reqbean;

public class UpdateUserSettingsEmulate extends RequestBean {

	private boolean ussd_only = false;
	private String mccmnc = "";
	private String sim_country_iso = "";
	private String login_phone = "";

	public String getLogin_phone() {
		return login_phone;
	}

	public String getMccmnc() {
		return mccmnc;
	}

	public String getSim_country_iso() {
		return sim_country_iso;
	}

	public boolean isUssd_only() {
		return ussd_only;
	}

	/**
	 * Stores the given value as is, including null, which replaces the empty default.
	 */
	public void setLogin_phone(String string) {
		this.login_phone = string;
	}

	public void setMccmnc(String string) {
		this.mccmnc = string;
	}

	public void setSim_country_iso(String string) {
		this.sim_country_iso = string;
	}

	public void setUssd_only(boolean ussd_only) {
		this.ussd_only = ussd_only;
	}

}
