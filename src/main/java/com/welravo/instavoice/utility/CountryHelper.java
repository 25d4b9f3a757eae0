/*
 * Keeps one shared helper that reads and writes the country table through Engine's database. Most
 * lookups map between country code, SIM ISO and ISD code, or give a phone-number length: each runs
 * one query, reads the first matching row and closes the cursor, and falls back to an empty string
 * or 10 when nothing matches or the query throws. getCountries builds the cached list in two
 * steps: prependFavCountries adds the user's own code and a fixed set of codes, then every table
 * row is appended after them. The list stays in the countries field until resetInstance drops the
 * whole instance. insertCountries goes the other way, turning beans into ContentValues rows for
 * one bulk insert, while buildLocationBean and joinWithComma turn address components into a street
 * line and a place name without touching the table.
 */
package com.welravo.instavoice.utility;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.LocationBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.database.TableName;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class CountryHelper {

	/**
	 * Created on the first getInstance call; resetInstance sets it back to null so the next call
	 * builds a fresh helper with no cached list.
	 */
	private static CountryHelper instance = null;

	/**
	 * Cached country list, null until getCountries runs; prependFavCountries and
	 * convertCursorToBeans both add to this same list, in that order.
	 */
	private ArrayList<CountryBean> countries = null;

	/**
	 * Private so instances come only from getInstance.
	 */
	private CountryHelper() {

	}

	public static CountryHelper getInstance() {
		if (instance == null) {
			instance = new CountryHelper();
		}
		return instance;
	}

	public static String joinWithComma(String first, String second) {
		// Return a String only if either first or second has a valid value.
		if (!TextUtils.isEmpty(first) && !TextUtils.isEmpty(second)) {
			// Example: ("12", "Main St") gives "12, Main St", ("", "Main St") gives "Main St", and
			// two empty or null values give null.
			return String.format("%s, %s", first, second);
		}
		else if (!TextUtils.isEmpty(first)) {
			return String.format("%s", first);
		}
		else if (!TextUtils.isEmpty(second)) {
			return String.format("%s", second);
		}
		else {
			return null;
		}
	}

	/**
	 * Appends to the shared countries field, not a new list, so rows already placed there by
	 * prependFavCountries stay ahead of these. A null, closed or empty cursor returns null and
	 * leaves the field untouched.
	 */
	private ArrayList<CountryBean> convertCursorToBeans(Cursor data) {

		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug(
					"convertCountryCursorToBean() : Inside convertCountryCursorToBean method");
		}
		if (data == null || data.isClosed() || data.getCount() == 0) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().debug(
						"convertCountryCursorToBean() : Noting to convert");
			}
			return null;
		}
		// The cursor starts before its first row, so moveToNext visits each row once, and one
		// CountryBean is built from the row the cursor is on at each step.
		while (data.moveToNext()) {
			CountryBean countryBean = new CountryBean(data);

			this.countries.add(countryBean);

		}
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug(
					"convertCountryCursorToBean() : converting cursor to country bean size is "
							+ this.countries.size());
		}
		// The returned list is the countries field itself, so a caller that changes it changes the
		// cache.
		return this.countries;
	}

	private ContentValues[] convertBeansToContentValues(
			ArrayList<CountryBean> countriesToInsert) {

		if (Engine.debugLog) {
			WelravoApp
					.getAppHelper()
					.debug("convertCountryBeanToContentValues() : Inside convertCountryBeanToContentValues method");
		}
		// Null or empty input gives null rather than an empty array; insertCountries passes that
		// null on to bulkInsert.
		if (countriesToInsert == null || countriesToInsert.size() == 0) {
			if (Engine.debugLog) {
				WelravoApp
						.getAppHelper()
						.debug("convertCountryBeanToContentValues() : Nothing to convert.");
			}
			return null;
		}
		// convert only if the list is not null and has at least one instance.

		if (Engine.debugLog) {
			WelravoApp
					.getAppHelper()
					.debug("convertCountryBeanToContentValues(): Converting Carrier object to ContentValues");
		}

		// One ContentValues per bean, at the same index as in the list, with keys that are the
		// country table's column names.
		ContentValues aCountryRowToInsert[] = new ContentValues[countriesToInsert
				.size()];

		for (int iter = 0; iter < countriesToInsert.size(); iter++) {

			ContentValues aCountry = new ContentValues();
			aCountry.put("_id", countriesToInsert.get(iter)
					.getCountryId());
			aCountry.put("country_code", countriesToInsert.get(iter)
					.getCountryCode());
			aCountry.put("creation_date", countriesToInsert
					.get(iter).getCountryCreationDate());
			aCountry.put("country_name", countriesToInsert.get(iter)
					.getCountryName());
			aCountry.put("isd_code", countriesToInsert.get(iter)
					.getCountryISDCode());
			aCountry.put("last_updated", countriesToInsert
					.get(iter).getCountryLastUpdated());
			aCountry.put("sim_country_iso", countriesToInsert.get(iter)
					.getCountrySimISO());
			aCountry.put("phone_num_len", countriesToInsert
					.get(iter).getCountryPhoneNumLength());
			aCountry.put("min_phone_num_len", countriesToInsert
					.get(iter).getCountryMinPhoneNumLength());
			aCountry.put("max_phone_num_len", countriesToInsert
					.get(iter).getCountryPhoneNumLength());
			aCountry.put("status", countriesToInsert.get(iter)
					.getCountryStatus());
			aCountry.put("sms_delivery_policy", countriesToInsert
					.get(iter).getSms_delivery_policy());

			aCountryRowToInsert[iter] = aCountry;

		}
		return aCountryRowToInsert;

	}

	public ArrayList<CountryBean> getCountryList() {
		return getCountries();
	}

	/**
	 * Drops the shared instance, and with it the cached country list, so the next getInstance
	 * starts over and getCountries queries the table again.
	 */
	public static void resetInstance() {

		instance = null;

	}

	/**
	 * Returns the count reported by the database's bulkInsert, or -1 when that call throws; the
	 * exception is only logged.
	 */
	public int bulkInsert(ContentValues[] values) {

		int aRowsInserted = -1;

		try {
			aRowsInserted = Engine.getInstance()
					.getDatabase()
					.bulkInsert(TableName.CountryTable,
							values);

		}
		catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error(
						"bulkInsert() : exception caught" + e);
		}

		return aRowsInserted;
	}

	/* Build Location bean from the address components. */
	public LocationBean buildLocationBean(Map<String, String> componentForm) {

		LocationBean aCurrentLocation = new LocationBean();
		String aLocationFirstTwoDistingicPlace = "";
		String aFirstString = "";
		String aSecondString = "";

		if (!TextUtils.isEmpty("street_number"))
			aFirstString = componentForm.get("street_number");
		if (!TextUtils.isEmpty("route"))
			aSecondString = componentForm.get("route");

		// Street line: street_number and route joined, e.g. "12" and "Main St" give "12, Main St".
		aLocationFirstTwoDistingicPlace = joinWithComma(aFirstString, aSecondString);

		aCurrentLocation.setLocationStreet(aLocationFirstTwoDistingicPlace);

		// Place name pair, tried in order: sublocality with locality, then sublocality_level_1
		// with locality; e.g. "Old Town" and "Springfield" give "Old Town, Springfield".
		if (!TextUtils.isEmpty(componentForm.get("locality"))
				&& !TextUtils.isEmpty(componentForm.get("sublocality"))) {
			aFirstString = componentForm.get("sublocality");
			aSecondString = componentForm.get("locality");
		}
		else if (!TextUtils.isEmpty(componentForm.get("sublocality_level_1"))
				&& !TextUtils.isEmpty(componentForm.get("locality"))) {
			aFirstString = componentForm.get("sublocality_level_1");
			aSecondString = componentForm.get("locality");
		}
		else if (!TextUtils.isEmpty(componentForm.get("locality"))
				&& TextUtils.isEmpty(componentForm.get("sublocality"))) {
			aSecondString = componentForm.get("locality");
		}
		else if (TextUtils.isEmpty(componentForm.get("locality"))
				&& TextUtils.isEmpty(componentForm.get("sublocality"))) {
			// With neither locality nor sublocality, administrative areas are used: level 2 with
			// level 1 when country is also set, or level 1 with country when level 2 is empty.
			if (!TextUtils.isEmpty(componentForm.get("administrative_area_level_2"))
					&& !TextUtils.isEmpty(componentForm.get("administrative_area_level_1"))
					&& !TextUtils.isEmpty(componentForm.get("country"))) {
				aFirstString = componentForm.get("administrative_area_level_2");
				aSecondString = componentForm.get("administrative_area_level_1");
			}
			else if (TextUtils.isEmpty(componentForm.get("administrative_area_level_2"))
					&& !TextUtils.isEmpty(componentForm.get("administrative_area_level_1"))
					&& !TextUtils.isEmpty(componentForm.get("country"))) {
				aFirstString = componentForm.get("administrative_area_level_1");
				aSecondString = componentForm.get("country");
			}
			else if (TextUtils.isEmpty(componentForm.get("administrative_area_level_2"))
					&& TextUtils.isEmpty(componentForm.get("administrative_area_level_1"))
					&& !TextUtils.isEmpty(componentForm.get("country"))) {
				aFirstString = componentForm.get("country");
			}
		}
		aLocationFirstTwoDistingicPlace = joinWithComma(aFirstString, aSecondString);
		aCurrentLocation.setLocationName(aLocationFirstTwoDistingicPlace);

		return aCurrentLocation;
	}

	public String getIsdCodeForIso(String countryIso) {

		Cursor countryCursor = null;
		String country_isd_code = "";
		// Upper-cased with Locale.ROOT so the match on sim_country_iso does not depend on the
		// device language, e.g. "in" becomes "IN"; a null countryIso throws here, outside the try.
		String modifiedCountryIso = countryIso.toUpperCase(Locale.ROOT);

		String selection = "sim_country_iso = ?";
		String[] selectionArgs = { modifiedCountryIso };

		try {
			countryCursor = Engine
					.getInstance()
					.getDatabase()
					.query(TableName.CountryTable, null,
							selection, selectionArgs, null, null, null);

		}
		catch (Exception e) {
			e.printStackTrace();
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error(
						"convertISOtoISD() : caught exception" + e);
		}

		// Only the first matching row is read; with no row, or when the query threw and left the
		// cursor null, the result stays the empty string.
		if (countryCursor != null) {

			if (countryCursor.moveToFirst())
				country_isd_code = countryCursor.getString(countryCursor
						.getColumnIndex("isd_code"));
			countryCursor.close();
		}

		return country_isd_code;
	}

	public void prependFavCountries(ArrayList<CountryBean> theCountries) {

		Cursor countryCursor = null;

		// The user's own country code, compared below against each returned row; null becomes an
		// empty string so it can still be bound as the first IN value.
		String favCountryIso = Engine
				.getInstance()
				.getFrontEnd()
				.getCountryCode();

		if (favCountryIso == null) {
			favCountryIso = "";
		}

		// Selects the user's code, bound to the single placeholder, plus five codes written into
		// the SQL itself.
		String selection = "country_code"
				+ " IN (?,\"091\",\"233\",\"001\",\"chn\",\"nga\")";
		String[] selectionArgs = { favCountryIso };

		try {
			countryCursor = Engine
					.getInstance()
					.getDatabase()
					.query(TableName.CountryTable, null,
							selection, selectionArgs, null, null, null);
		}
		catch (Exception e) {

			if (Engine.debugLog)
				WelravoApp.getAppHelper().error(
						"prependFavCountries() : caught exception " + e);
		}

		if (countryCursor != null) {

			while (countryCursor.moveToNext()) {

				CountryBean hbean = new CountryBean(countryCursor);

				// The stored code may differ in case from the user's, e.g. "abc" against "ABC", so
				// the stored spelling is adopted and the exact match below then puts that row at
				// index 0; every other row is appended in cursor order.
				if (hbean.getCountryCode().equalsIgnoreCase(favCountryIso)) {
					favCountryIso = hbean.getCountryCode();
				}
				if (hbean.getCountryCode().equals(favCountryIso)) {
					// Inserting at 0 shifts what is already in the list, so the user's country
					// ends up first even when it is not the first row returned.
					theCountries.add(0, hbean);

				}
				else
					theCountries.add(hbean);
			}

			countryCursor.close();
		}

	}

	/**
	 * Null or empty input reaches bulkInsert as a null array; if the database call throws on it,
	 * the result is -1.
	 */
	public int insertCountries(ArrayList<CountryBean> theCountries) {
		if (Engine.debugLog)
			WelravoApp.getAppHelper().debug(
					"Inside insertCountries()");

		return (bulkInsert(convertBeansToContentValues(theCountries)));
	}

	public String getIsoForIsdCode(String countryIsdCode) {

		Cursor countryCursor = null;
		String country_Iso = "";
		String selection = "isd_code = ?";
		String[] selectionArgs = { countryIsdCode };

		try {
			countryCursor = Engine
					.getInstance()
					.getDatabase()
					.query(TableName.CountryTable, null,
							selection, selectionArgs, null, null, null);

		}
		catch (Exception e) {
			e.printStackTrace();
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error(
						"convertISOtoISD() : caught exception" + e);
		}

		// The ISD code is matched as given, with no case change; the first matching row's
		// sim_country_iso is returned, or the empty string if none.
		if (countryCursor != null) {

			if (countryCursor.moveToFirst())
				country_Iso = countryCursor.getString(countryCursor
						.getColumnIndex("sim_country_iso"));
			countryCursor.close();
		}

		return country_Iso;
	}

	public ArrayList<CountryBean> getCountries() {
		// A non-empty cached list is returned as is; an empty one is rebuilt, so a table that gave
		// no rows is queried again on the next call.
		if (countries != null && countries.size() > 0)
			return countries;
		countries = new ArrayList<CountryBean>(250);

		// Favourite rows go in first, and the full table query then appends every row, so those
		// countries appear both at the top and again in table order.
		prependFavCountries(countries);

		Cursor data = getAllCountriesCursor();

		// convertCursorToBeans adds to countries and returns that same list, or null when the
		// table query gave no rows; the cursor is closed here rather than there.
		ArrayList<CountryBean> countriesToReturn = convertCursorToBeans(data);

		if (data != null)
			data.close();

		return countriesToReturn;
	}

	public int getPhoneNumberLength(String countryCode) {

		Cursor countryCursor = null;
		// Default of 10 when no row matches country_code or the query throws.
		int phone_numberlenght = 10;
		String selection = "country_code = ?";
		String[] selectionArgs = { countryCode };

		try {
			countryCursor = Engine
					.getInstance()
					.getDatabase()
					.query(TableName.CountryTable, null,
							selection, selectionArgs, null, null, null);
		}
		catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error(
						"getPhoneNumberLength() : exception caught" + e);
		}

		if (countryCursor != null) {

			if (countryCursor.moveToFirst())
				phone_numberlenght = countryCursor.getInt(countryCursor
						.getColumnIndex("phone_num_len"));

			countryCursor.close();
		}

		return phone_numberlenght;
	}

	/**
	 * Returns an open cursor over all rows, or null if the query throws; the caller must close it,
	 * as getCountries does.
	 */
	public Cursor getAllCountriesCursor() {

		Cursor countryCursor = null;
		try {
			countryCursor = Engine
					.getInstance()
					.getDatabase()
					.query(TableName.CountryTable, null,
							null, null, null, null, null);
		}
		catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper()
						.error("getAllCarriersData() : caught exception " + e);
		}

		return countryCursor;
	}

	public int getMinPhoneNumberLength(String countryIso) {

		Cursor countryCursor = null;
		// Same default of 10, but keyed by the upper-cased SIM ISO rather than by country code.
		int phone_number_min_lenght = 10;
		String modifiedCountryIso = countryIso.toUpperCase(Locale.ROOT);

		String selection = "sim_country_iso = ?";
		String[] selectionArgs = { modifiedCountryIso };

		try {
			countryCursor = Engine
					.getInstance()
					.getDatabase()
					.query(TableName.CountryTable, null,
							selection, selectionArgs, null, null, null);
		}
		catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error(
						"getPhoneNumberLength() : exception caught" + e);
		}

		if (countryCursor != null) {

			if (countryCursor.moveToFirst())
				phone_number_min_lenght = countryCursor
						.getInt(countryCursor
								.getColumnIndex("min_phone_num_len"));

			countryCursor.close();
		}

		return phone_number_min_lenght;
	}

	public String getIsdCode(String countryCode) {

		Cursor countryCursor = null;
		String country_isd_code = "";
		String selection = "country_code = ?";
		String[] selectionArgs = { countryCode };
		try {

			countryCursor = Engine
					.getInstance()
					.getDatabase()
					.query(TableName.CountryTable, null,
							selection, selectionArgs, null, null, null);

			// Unlike the other lookups, reading the row happens inside the try, so a failure there
			// is also caught, and the finally closes the cursor on every path.
			if (countryCursor != null) {

				if (countryCursor.moveToFirst())
					country_isd_code = countryCursor
							.getString(countryCursor
									.getColumnIndex("isd_code"));
			}
		}
		catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error(
						"convertCountryCodetoISD() : caught exception" + e);
		}
		finally {
			if (countryCursor != null)
				countryCursor.close();
		}
		return country_isd_code;
	}

	public String getCountryCodeForIso(String countryIso) {

		Cursor countryCursor = null;
		String country_code = "";
		// Same pattern as getIsdCodeForIso, returning the country_code column for the upper-cased
		// ISO, or the empty string.
		String modifiedCountryIso = countryIso.toUpperCase(Locale.ROOT);

		String selection = "sim_country_iso = ?";
		String[] selectionArgs = { modifiedCountryIso };

		try {
			countryCursor = Engine
					.getInstance()
					.getDatabase()
					.query(TableName.CountryTable, null,
							selection, selectionArgs, null, null, null);

		}
		catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error(
						"getCountryCodeForIso() : caught exception" + e);
		}

		if (countryCursor != null) {

			if (countryCursor.moveToFirst())
				country_code = countryCursor.getString(countryCursor
						.getColumnIndex("country_code"));
			countryCursor.close();
		}

		return country_code;
	}

	/**
	 * The countries whose ISD code is the given one, in table order; null when none matches.
	 */
	public ArrayList<CountryBean> getCountriesByIsd(String countryIso) {
		Cursor data = null;
		try {
			data = Engine.getInstance().getDatabase().query(TableName.CountryTable, null,
					"isd_code = ?", new String[] { countryIso }, null, null, null);
		}
		catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error("getCountriesByIsd() : caught exception" + e);
		}
		ArrayList<CountryBean> found = null;
		if (data != null) {
			while (data.moveToNext()) {
				if (found == null)
					found = new ArrayList<CountryBean>();
				found.add(new CountryBean(data));
			}
			data.close();
		}
		return found;
	}
}
