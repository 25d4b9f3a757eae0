/*
 * Extends ResponseBean with a list of CountryListRes entries.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class ListCountriesResponse extends ResponseBean
{

/**
 * Starts empty, so the getter returns null only after setCountry_list(null).
 */
private ArrayList<CountryListRes> country_list = new ArrayList<CountryListRes>();

public ArrayList<CountryListRes> getCountry_list() {
	return country_list;
}

public void setCountry_list(ArrayList<CountryListRes> country_list) {
	this.country_list = country_list;
}

	
}
