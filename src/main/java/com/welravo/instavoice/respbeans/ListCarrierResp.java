package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

/**
 * Carrier list response. country_list holds CarrierResp entries and is null until set.
 */
public class ListCarrierResp extends ResponseBean {
	private ArrayList<CarrierResp> country_list;
	/**
	 * update_trno reads 0 and changed reads false when neither was ever set.
	 */
	private long update_trno;
	private boolean changed;
	/**
	 * @return the country_list
	 */
	public ArrayList<CarrierResp> getCountry_list() {
		return country_list;
	}

	/**
	 * @param countryList the country_list to set
	 */
	public void setCountry_list(ArrayList<CarrierResp> countryList) {
		country_list = countryList;
	}

	/**
	 * @return the update_trno
	 */
	public long getUpdate_trno() {
		return update_trno;
	}

	/**
	 * @param argUpdateTrno the update_trno to set
	 */
	public void setUpdate_trno(long argUpdateTrno) {
		update_trno = argUpdateTrno;
	}

	/**
	 * @param changed the changed to set
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	/**
	 * @return the changed
	 */
	public boolean isChanged() {
		return changed;
	}

}
