/*
 * Stores and reads contact profiles, the signed-in user's own profile, per-contact track counters,
 * blocked-user rows and Facebook invite flags in the app's SQLite database, which it reaches
 * through the engine's DatabaseManager. Most reads join ProfileTable to ContactTable on CONTACT_ID
 * and either turn rows into beans or hand the Cursor back, in which case the caller must close it.
 * Writes turn beans into ContentValues first and then insert or update by contact id or by the
 * logged-in id. One lazily created instance holds reusable argument arrays and ContentValues that
 * each call overwrites, plus a compiled insert statement, built by the constructor, that
 * cacheContacts binds in batches. It also schedules two daily DataPullService alarms and parses a
 * JSON list of a user's contact numbers.
 */
package com.welravo.instavoice.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.BlockedUserBean;
import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.TrackContactBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.beans.UserContactNumbersBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.database.DatabaseManager;
import com.welravo.instavoice.database.TableName;
import com.welravo.instavoice.service.DataPullService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Built only through getInstance; the private constructor compiles the shared insert statement, so
 * the database must be open before the first getInstance call.
 */
public class ProfileUtil {
	private String logTag = "ProfileUtil";
	private String[] allColumns = { "*" };

	/**
	 * Used with loggedInContactArgs by getBlockedUser: first placeholder is the logged-in id,
	 * second the contact id.
	 */
	private String loggedInContactWhere = "LOGGEDIN_ID = ? AND CONTACT_ID = ?";

	/**
	 * Reused by every getBlockedUser call, which overwrites both slots before it queries.
	 */
	private String[] loggedInContactArgs = new String[2];

	private static ProfileUtil instance = null;

	String ivUserWhere = "IV_USER_ID = ?";
	String contactIdWhere = "CONTACT_ID = ?";
	/**
	 * Reused by getProfilesByContactId, which writes slot 0 on each call.
	 */
	String[] contactIdArgs = new String[1];
	private String contactIdClause = "CONTACT_ID = ?";

	private String[] singleArgBuffer = new String[1];

	/**
	 * Compiled once per instance by getInsertStatement and bound by cacheContacts; its four
	 * placeholders are CONTACT_ID, CONTACT_TYPE, DISPLAY_NAME and LOCAL_NAME, in that order.
	 */
	private SQLiteStatement insertStatement;
	private ContentValues pendingValues = new ContentValues();

	private String dataValueWhere = "CONTACT_DATA_VALUE = ?";

	private String[] contactDataArgs = new String[1];

	/**
	 * Appended to baseProfileQuery to add one more bound argument; the leading " and" relies on
	 * the base query already ending in a WHERE clause.
	 */
	public static String ivUserFilter = " and contactTab.IV_USER_ID = ?";
	public static String contactIdFilter = " and contactTab.CONTACT_ID = ?";

	/**
	 * Joins each profile to every ContactTable row with its CONTACT_ID, so a contact with two
	 * numbers gives two rows. The picture paths are aliased with a leading underscore, so readers
	 * of this cursor must ask for _PIC_REMOTE_PATH and _PIC_LOCAL_PATH; IV_USER_ID is selected
	 * from both tables.
	 */
	public static String baseProfileQuery = "select profileTab.CONTACT_ID as CONTACT_ID, "
			+ "profileTab.CONTACT_TYPE as CONTACT_TYPE,profileTab.DISPLAY_NAME as DISPLAY_NAME,  "
			+ "profileTab.IS_IV as IS_IV, profileTab.IS_VOBOLO as IS_VOBOLO, profileTab.IS_FB as IS_FB, "
			+ "profileTab.IS_TW as IS_TW, profileTab.IV_USER_ID as IV_USER_ID, profileTab.INVITED as INVITED, "
			+ "profileTab.CROP_PIC_LOCAL_PATH as CROP_PIC_LOCAL_PATH, profileTab.IS_NEW_JOINED as IS_NEW_JOINED, "
			+ "profileTab.PIC_REMOTE_PATH as _PIC_REMOTE_PATH, profileTab.PIC_LOCAL_PATH as _PIC_LOCAL_PATH , "
			+ "profileTab.GROUP_ID as GROUP_ID, profileTab.IS_HIDDEN, profileTab.IS_BLOCKED, "
			+ "contactTab.CONTACT_DATA_TYPE as CONTACT_DATA_TYPE, contactTab.CONTACT_DATA_VALUE as CONTACT_DATA_VALUE, "
			+ "contactTab.IV_USER_ID , contactTab.CONTACT_DATASUBTYPE as CONTACT_DATASUBTYPE, "
			+ "contactTab.JOINED_TIME as  JOINED_TIME,profileTab.DATE as DATE,  "
			+ "contactTab.FORMATTED_NUMBER as FORMATTED_NUMBER "
			+ "from ProfileTable profileTab, ContactTable contactTab "
			+ "where profileTab.CONTACT_ID = contactTab.CONTACT_ID ";

	/**
	 * Each of these two prebuilt queries takes exactly one argument: an IV user id or a contact
	 * id.
	 */
	private static String profileByIvUserQuery = baseProfileQuery + ivUserFilter;
	private static String profileByContactIdQuery = baseProfileQuery
			+ contactIdFilter;

	/**
	 * Same join as baseProfileQuery but without the social flags, INVITED, IS_NEW_JOINED or
	 * JOINED_TIME; getProfileSummaryByContactId and queryContactByNumber append one more condition
	 * to it.
	 */
	public static String profileSummaryQuery = "select profileTab.CONTACT_ID as CONTACT_ID, "
			+ "profileTab.CONTACT_TYPE as CONTACT_TYPE,profileTab.DISPLAY_NAME as DISPLAY_NAME,  "
			+ "profileTab.IS_IV as IS_IV, profileTab.IV_USER_ID as IV_USER_ID, profileTab.GROUP_ID as GROUP_ID, "
			+ "profileTab.IS_HIDDEN, profileTab.IS_BLOCKED,"
			+ "contactTab.CONTACT_DATA_VALUE as CONTACT_DATA_VALUE,contactTab.IV_USER_ID, "
			+ "contactTab.CONTACT_DATASUBTYPE as CONTACT_DATASUBTYPE,"
			+ "contactTab.CONTACT_DATA_TYPE as CONTACT_DATA_TYPE,"
			+ "profileTab.CROP_PIC_LOCAL_PATH as CROP_PIC_LOCAL_PATH,"
			+ "profileTab.PIC_LOCAL_PATH as _PIC_LOCAL_PATH,"
			+ "profileTab.PIC_REMOTE_PATH as _PIC_REMOTE_PATH,"
			+ "profileTab.DATE as DATE,"
			+ "contactTab.FORMATTED_NUMBER as FORMATTED_NUMBER "
			+ "from ProfileTable profileTab, ContactTable contactTab "
			+ "where profileTab.CONTACT_ID = contactTab.CONTACT_ID ";

	/**
	 * Takes two arguments, contact id then IV user id, as queryContact passes them. Blocked
	 * profiles are always left out. The second branch matches only when the IV user id is above 0,
	 * so an IV user id of 0 finds rows by contact id alone.
	 */
	public static String contactLookupQuery = "select profileTab.CONTACT_ID as CONTACT_ID, "
			+ "profileTab.CONTACT_TYPE as CONTACT_TYPE, profileTab.DISPLAY_NAME as DISPLAY_NAME, "
			+ "profileTab.IS_IV as IS_IV, profileTab.IV_USER_ID as IV_USER_ID, profileTab.GROUP_ID as GROUP_ID, "
			+ "profileTab.IS_HIDDEN, profileTab.IS_BLOCKED,"
			+ "contactTab.CONTACT_DATA_VALUE as CONTACT_DATA_VALUE,contactTab.IV_USER_ID,"
			+ "contactTab.CONTACT_DATASUBTYPE as CONTACT_DATASUBTYPE,"
			+ "contactTab.CONTACT_DATA_TYPE as CONTACT_DATA_TYPE, "
			+ "profileTab.CROP_PIC_LOCAL_PATH as CROP_PIC_LOCAL_PATH,"
			+ "profileTab.PIC_LOCAL_PATH as _PIC_LOCAL_PATH,"
			+ "profileTab.PIC_REMOTE_PATH as _PIC_REMOTE_PATH,"
			+ "profileTab.DATE as DATE, "
			+ "contactTab.FORMATTED_NUMBER as FORMATTED_NUMBER "
			+ "from ContactTable contactTab, ProfileTable profileTab "
			+ "where (profileTab.is_blocked is null or profileTab.is_blocked =0) and "
			+ "((contactTab.contact_id=profileTab.contact_id and contactTab.CONTACT_ID = ?) or "
			+ "(contactTab.iv_user_id=profileTab.iv_user_id and contactTab.iv_user_id > 0 and contactTab.iv_user_id=?))";

	/**
	 * Ends with an open "IN(", so getProfilesByIvUserIds appends the id list and the closing
	 * bracket. Column positions are read by index: 0 name, 1 picture, 2 cropped picture, 3 IV user
	 * id, 4 contact id, 5 data value, 6 date, 7 hidden, 8 blocked, 9 formatted number.
	 */
	private static String profileByIvUsersQuery = "select profTable.DISPLAY_NAME, "
			+ "profTable.PIC_LOCAL_PATH,profTable.CROP_PIC_LOCAL_PATH, cTable.IV_USER_ID, "
			+ "profTable.CONTACT_ID, cTable.CONTACT_DATA_VALUE, profTable.DATE , "
			+ "profTable.IS_HIDDEN , profTable.IS_BLOCKED, cTable.FORMATTED_NUMBER "
			+ "from ProfileTable profTable, ContactTable cTable "
			+ "where profTable.CONTACT_ID = cTable.CONTACT_ID and  cTable.IV_USER_ID IN(";

	/**
	 * Also ends with an open "IN(" that getProfilesByDataValue completes. Column 2 is an empty
	 * literal and columns 4 and 5 come in the opposite order from profileByIvUsersQuery (4 data
	 * value, 5 contact id), which the reader matches.
	 */
	String profileByDataValuesQuery = "select profileTab.DISPLAY_NAME, "
			+ "profileTab.PIC_LOCAL_PATH,'',profileTab.IV_USER_ID, "
			+ "contactTable.CONTACT_DATA_VALUE, profileTab.CONTACT_ID, profileTab.DATE, "
			+ "profileTab.IS_HIDDEN, profileTab.IS_BLOCKED, contactTable.FORMATTED_NUMBER "
			+ "from ProfileTable profileTab, ContactTable contactTable "
			+ "where profileTab.CONTACT_ID = contactTable.CONTACT_ID and "
			+ "contactTable.CONTACT_DATA_VALUE IN(";

	/**
	 * getProfileByIvUserId reads these columns by position, so the order name, IV user id, picture
	 * path must stay as it is.
	 */
	private String[] displayColumns = { "DISPLAY_NAME",
			"IV_USER_ID", "PIC_LOCAL_PATH" };

	/**
	 * Shared by getProfileByDataValue and getProfileByIvUserId; each overwrites slot 0 just before
	 * it queries.
	 */
	private String[] dataValueArgs = new String[1];

	/**
	 * One argument, the exact CONTACT_DATA_VALUE; getProfileByDataValue reads its four columns by
	 * position.
	 */
	private String profileByDataValueQuery = " select profTab.DISPLAY_NAME, "
			+ "profTab.IV_USER_ID, profTab.PIC_LOCAL_PATH, contactTab.FORMATTED_NUMBER "
			+ "from ProfileTable profTab , ContactTable contactTab "
			+ "where profTab.CONTACT_ID = contactTab.CONTACT_ID and "
			+ "contactTab.CONTACT_DATA_VALUE = ?";

	/**
	 * Reused by markFacebookFriendInvited, which puts IS_INVITED into it on every call.
	 */
	private ContentValues facebookValues = new ContentValues();

	private String facebookIdWhere = "FACEBOOK_ID = ?";
	private String[] facebookIdArgs = new String[1];

	private ContentValues spareValues = new ContentValues();
	private String[] spareArgs = new String[1];
	private String spareText = null;

	private ContentValues spareValues2 = new ContentValues();
	private String[] spareArgs2 = new String[1];
	private String spareText2 = null;

	private ProfileUtil() {
		init();
	}

	/**
	 * Loads every ContactTable row for the profile's contact id through the user prefs and
	 * attaches those with a non-empty data value as ProfileContactInfo entries. If none qualify,
	 * the profile's existing contact info is left as it was, not cleared.
	 */
	public void attachContactInfo(ProfileBean profile) {

		if (Engine.debugLog)
			WelravoApp.getAppHelper().logDebug("setProfileEmailPhoneNumber() : entry");
		if (profile == null) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError(
						"setProfileEmailPhoneNumber() : profile bean is null ");
			return;
		}
		ArrayList<ContactBean> contactInfos = Engine.getInstance()
				.getUserPrefs()
				.getContactsByContactId(profile.getContactId());
		if ((contactInfos != null) && (contactInfos.size() > 0)) {
			ArrayList<ProfileContactInfo> info = new ArrayList<ProfileContactInfo>();
			for (ContactBean profileContactBean : contactInfos) {
				if (profileContactBean != null) {
					if (!TextUtils.isEmpty(profileContactBean
							.getContactDataValue())) {

						info.add(new ProfileContactInfo(profileContactBean));
					}
				}
			}
			// Only sets the list when at least one entry survived, so a contact whose values are
			// all empty keeps its old contact info.
			if (info.size() > 0)
				profile.setContactInfo(info);
		}
	}

	/**
	 * Writes the bean's contact id, last track time, track count and IV user id over the
	 * TrackContactTable row that matches the given IV user id and contact id. It returns the count
	 * from the last update, or -1 for a null bean or when that update threw.
	 */
	public int updateTrackDataForUser(long iv_userId,long contactId, TrackContactBean tBean){
		if(tBean == null){
			return -1;
		}
		int rows = -1;
		ContentValues[] values = trackBeanToValues(tBean);
		DatabaseManager db = Engine.getInstance().getDatabase();
		// trackBeanToValues always returns one entry for a non-null bean, so this loop runs once.
		for (int i = 0; i < values.length; i++) {
			String[] whereArgs = { String.valueOf(iv_userId), String.valueOf(contactId) };
			try {
				rows = db.update(TableName.TrackContactTable, values[i],
						"IV_USER_ID = ? AND CONTACT_ID = ?", whereArgs);
			} catch (Exception e) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().logError(
							"getBlockedUserDetail() : "
									+ "Exception is : " + e);
			}
		}

		return rows;
	}

	/**
	 * Creates the instance on first call; after resetInstance the next call builds a fresh one and
	 * compiles a new insert statement.
	 */
	public static ProfileUtil getInstance() {
		if (instance == null)
			instance = new ProfileUtil();

		return instance;
	}

	/**
	 * The command mode serves as both the intent extra and the PendingIntent request code, so each
	 * mode gets its own PendingIntent; FLAG_UPDATE_CURRENT replaces the extras of one that already
	 * exists.
	 */
	public static PendingIntent createPullServiceIntent(Context context, int commandMode) {
		Intent intent = new Intent(context, DataPullService.class);
		intent.putExtra("commandMode", commandMode);
		return PendingIntent.getService(context, commandMode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Registers two repeating alarms, one for command mode 0 and one for mode 1.
	 */
	public static void registerPullAlarms(Context context) {
		PendingIntent firstPullIntent = createPullServiceIntent(context, 0);
		PendingIntent secondPullIntent = createPullServiceIntent(context, 1);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Cancelling first means that repeated calls replace the schedule instead of adding to it;
		// the cancel matches the same service and request codes that are registered below.
		alarmManager.cancel(firstPullIntent);
		alarmManager.cancel(secondPullIntent);
		Calendar calendar = Calendar.getInstance();
		if (Engine.debugLog)
			System.out.println("registerAlarmForPullData :: Registering for alarms");
		// both pulls repeat once a day, starting one day from now
		alarmManager.setInexactRepeating(AlarmManager.RTC,
				calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, firstPullIntent);
		alarmManager.setInexactRepeating(AlarmManager.RTC,
				calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, secondPullIntent);
	}

	/**
	 * Parses a JSON array of contact numbers and returns the non-primary ones.
	 */
	public static ArrayList<UserContactNumbersBean> parseContactNumbers(Context context,
			String numbersJson) {
		// A null input returns null, while any parsed input returns a list that may be empty.
		if (numbersJson == null)
			return null;

		ArrayList<UserContactNumbersBean> numberList = new ArrayList<UserContactNumbersBean>();
		try {
			// Each element must be a JSON object with is_primary and contact_id; a missing
			// required field throws, and the outer catch then returns only the numbers collected
			// before that element.
			JSONArray array = new JSONArray(numbersJson);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject object = (JSONObject) array.get(i);
				UserContactNumbersBean numberBean = new UserContactNumbersBean();
				// For example,
				// [{"is_primary":true,"contact_id":"A"},{"is_primary":false,"contact_id":"B"}]
				// yields one bean, for B.
				numberBean.is_primary = object.getBoolean("is_primary");
				numberBean.contactNumber = object.getString("contact_id");
				numberBean.displayFormattedNumber = AppUtils.formatPhoneNumberAs(context,
						numberBean.contactNumber, numberBean.contactNumber);
				// AppUtils returns two flags for the number; index 0 becomes numberFlag and index
				// 1 numberSubFlag.
				boolean[] flags = AppUtils.getCountrySupportFlags(numberBean.contactNumber);
				numberBean.numberFlag = flags[0];
				numberBean.numberSubFlag = flags[1];
				try {
					numberBean.countryCode = object.getString("country_code");
				} catch (Exception e) {
					// country code is optional
				}
				// Primary numbers are parsed but dropped, so the list holds only secondary
				// numbers.
				if (!numberBean.is_primary)
					numberList.add(numberBean);
			}
		} catch (Exception e) {
			// Parse errors are printed, not rethrown; the caller gets a partial list.
			e.printStackTrace();
		}
		return numberList;
	}

	/**
	 * Drops the singleton so the next getInstance rebuilds it, including its shared buffers and
	 * compiled statement.
	 */
	public static void resetInstance() {
		instance = null;
	}

	/**
	 * Compiles the insert statement up front so that cacheContacts finds it ready.
	 */
	private boolean init() {
		getInsertStatement();
		return true;
	}

	/**
	 * Builds the single MyProfileTable row for a user. A null bean returns null, which makes
	 * bulkInsert or the update loop in the callers fail or do nothing.
	 */
	private ContentValues[] userBeanToValues(UserBean userBean) {
		if (userBean == null) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logInfo(
						"convertCarrierBeanToContentValues()" + " : "
								+ "Nothing to convert.");
			return null;
		}

		ContentValues maps[] = new ContentValues[1];

		ContentValues values = new ContentValues();

		values.put("CITY_NAME", userBean.getCity());

		values.put("COUNTRY_NAME", userBean.getCountry_name());

		values.put("COUNTRY_CODE", userBean.getCountry_code());

		values.put("STATE_NAME", userBean.getState());

		values.put("LOCAL_PIC_PATH", userBean.getFileLocalPath());

		values.put("PROFILE_PIC_PATH", userBean.getFilePath());

		values.put("CROP_PROFILE_PIC_PATH", userBean.getCropFileLocalPath());

		values.put("PRIMARY_CONTACT", userBean.getPrimary_contact());

		values.put("GENDER", userBean.getGender());

		values.put("DOB", Long.valueOf(userBean.getDate_of_birth()));

		// LOGGEDIN_ID comes from the front end's current login, not from the bean, so a row is
		// always stored under whoever is signed in at that moment.
		values.put("LOGGEDIN_ID", Long.valueOf(Engine.getInstance().getFrontEnd()
				.getLoggedInUserId()));

		values.put("USER_ID", Long.valueOf(userBean.getUserID()));

		values.put("LOGIN_ID", userBean.getLoginID());

		values.put("SCREEN_NAME", userBean.getScreen_name());

		values.put("SYNC_FLAG", Integer.valueOf(userBean.getSyncFlag()));

		values.put("EMAIL", userBean.getEmail());

		values.put("street_address", userBean.getStreet_address());
		values.put("zip_code", userBean.getZip_code());
		values.put("audio_greeting_name", userBean.getAudio_greeting_name());
		values.put("audio_greeting_welcome",
				userBean.getAudio_greeting_welcome());

		maps[0] = values;

		return maps;
	}

	/**
	 * Returns a one-element array with CONTACT_ID, LAST_TRACK_TIME, TRACK_COUNT and IV_USER_ID, or
	 * null for a null bean; the list-to-array copy keeps the same shape that insertTrackData and
	 * updateTrackDataForUser pass to the database.
	 */
	private ContentValues[] trackBeanToValues(
			TrackContactBean trackBean) {
		if (trackBean == null) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError(
						"trackBeanToContentValues() : null trackData list");
			return null;
		}
		ArrayList<ContentValues> contentList = new ArrayList<ContentValues>();
		TrackContactBean feedBean = trackBean;
		ContentValues values = new ContentValues();
		values.put(
				"CONTACT_ID",
				Long.valueOf(feedBean.getContactId()));

		values.put(
				"LAST_TRACK_TIME",
				Long.valueOf(feedBean.getLastTrackTime()));

		values.put(
				"TRACK_COUNT",
				Integer.valueOf(feedBean.getTrackCount()));

		values.put(
				"IV_USER_ID",
				Long.valueOf(feedBean.getIvuserid()));

		contentList.add(values);

		// The array is sized from the list, which always holds one entry here.
		ContentValues contentValues[] = new ContentValues[contentList.size()];

		for (int i = 0; i < contentList.size(); i++) {
			if (Engine.debugLog)

				WelravoApp.getAppHelper().logDebug("trackBeanToContentValues() : content Values");

			contentValues[i] = contentList.get(i);
		}

		return contentValues;
	}
	/**
	 * Returns one ContentValues per list slot, or null for a null or empty list. Indices match the
	 * input, which updateBeans relies on when it pairs rowValues[i] with profileList.get(i).
	 */
	private ContentValues[] profileBeansToValues(ArrayList<ProfileBean> list) {
		if ((list == null) || (list.size() == 0)) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logInfo(
						"convertCarrierBeanToContentValues()" + " : "
								+ "Nothing to convert.");
			return null;
		}

		ContentValues profileValues[] = new ContentValues[list.size()];

		for (int i = 0; i < list.size(); i++) {
			ProfileBean profileBean = (ProfileBean) list.get(i);
			// A null bean leaves its slot null instead of shifting later entries down.
			if (profileBean == null)
				continue;
			ContentValues profileValue = profileToValues(profileBean);
			profileValues[i] = profileValue;
		}

		return profileValues;
	}

	/**
	 * Maps a profile to ProfileTable columns; DATE is filled from the joined time.
	 */
	private ContentValues profileToValues(ProfileBean profileBean) {

		ContentValues values = new ContentValues();

		values.put("CONTACT_ID",
				Long.valueOf(profileBean.getContactId()));

		values.put("CONTACT_TYPE", profileBean.getContactType());

		values.put("DISPLAY_NAME", profileBean.getDispName());

		values.put("IS_FB", Integer.valueOf(profileBean.fbFlag));

		values.put("IS_IV", Integer.valueOf(profileBean.ivFlag));

		values.put("IS_VOBOLO", Integer.valueOf(profileBean.vobolo));

		values.put("IS_TW", Integer.valueOf(profileBean.twFlag));

		values.put("IV_USER_ID",
				Long.valueOf(profileBean.getIvUserId()));

		values.put("INVITED", Integer.valueOf(profileBean.invited));

		values.put("PIC_LOCAL_PATH", profileBean.getPicLoaclPath());
		// CROP_PIC_LOCAL_PATH receives the same value as PIC_LOCAL_PATH.
		values.put("CROP_PIC_LOCAL_PATH",
				profileBean.getPicLoaclPath());

		values.put("PIC_REMOTE_PATH", profileBean.getPicRemotePath());

		values.put("PROFILE_PIC_ID",
				Long.valueOf(profileBean.getProfilePicId()));
		values.put("IS_HIDDEN",
				Integer.valueOf(profileBean.getIsHidden()));

        values.put("IS_BLOCKED", Integer.valueOf(profileBean.getBlocked()));

        values.put("DATE",
				Long.valueOf(profileBean.getJoinedTime()));

		return values;

	}

	/**
	 * Turns every row into a ProfileBean and closes the cursor before returning. It reads
	 * ProfileTable's own columns (PROFILE_PIC_ID, BLOGGER_ID, FOLLOW_STATUS and so on), so the
	 * cursor must come from a full ProfileTable query, not from the joined queries above. A null
	 * or closed cursor gives null; an empty one gives an empty list.
	 */
	private ArrayList<ProfileBean> cursorToProfiles(Cursor cursor) {

		if ((cursor == null) || cursor.isClosed()) {

			if (Engine.debugLog)

				WelravoApp.getAppHelper().logError(
						"convertCarrierCursorToBean()" + " : "
								+ "cursor null");
			return null;
		}
		ArrayList<ProfileBean> profileList = new ArrayList<ProfileBean>();
		// moveToFirst on an empty cursor leaves it after the last row, so the loop body never
		// runs.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ProfileBean profileBean = new ProfileBean();

			profileBean.setContactId(cursor.getInt(cursor
					.getColumnIndex("CONTACT_ID")));
			profileBean.setContactType(cursor.getString(cursor
					.getColumnIndex("CONTACT_TYPE")));
			profileBean.setDispName(cursor.getString(cursor
					.getColumnIndex("DISPLAY_NAME")));
			profileBean.setIV(cursor.getInt(cursor
					.getColumnIndex("IS_IV")));
			profileBean.setVobolo(cursor.getInt(cursor
					.getColumnIndex("IS_VOBOLO")));
			profileBean.setFB(cursor.getInt(cursor
					.getColumnIndex("IS_FB")));
			profileBean.setTW(cursor.getInt(cursor
					.getColumnIndex("IS_TW")));
			profileBean.setIvUserId(cursor.getInt(cursor
					.getColumnIndex("IV_USER_ID")));
			profileBean.setIsInvited(cursor.getInt(cursor
					.getColumnIndex("INVITED")));
			profileBean.setPicLoaclPath(cursor.getString(cursor
					.getColumnIndex("PIC_LOCAL_PATH")));
			profileBean.setPicRemotePath(cursor.getString(cursor
					.getColumnIndex("PIC_REMOTE_PATH")));
			profileBean.setProfilePicId(cursor.getLong(cursor
					.getColumnIndex("PROFILE_PIC_ID")));
			profileBean.setIsNewJoined(cursor.getInt(cursor
					.getColumnIndex("IS_NEW_JOINED")));
			profileBean.setBlogger_id(cursor.getLong(cursor
					.getColumnIndex("BLOGGER_ID")));
			profileBean.setFollow_status(cursor.getString(cursor
					.getColumnIndex("FOLLOW_STATUS")));
			profileBean.setIsFromAB(cursor.getInt(cursor
					.getColumnIndex("IS_FROM_AB")));
			profileBean.setDate(cursor.getLong(cursor
					.getColumnIndex("DATE")));
			profileBean.setBloggerType(cursor.getString(cursor
					.getColumnIndex("BLOGGER_TYPE")));
			profileBean.setGroupId(cursor.getString(cursor.getColumnIndex("GROUP_ID")));
			profileBean.setIsHidden(cursor.getInt(cursor
					.getColumnIndex("IS_HIDDEN")));
            profileBean.setBlocked(cursor.getInt(cursor
                    .getColumnIndex("IS_BLOCKED")));

            profileList.add(profileBean);
			cursor.moveToNext();
		}
		// The cursor is closed here, so callers that close it again only repeat a close.
		if (cursor != null)
			cursor.close();

		return profileList;
	}

	/**
	 * Builds one UserBean from a MyProfileTable cursor and closes the cursor. A null, closed or
	 * empty cursor gives null.
	 */
	public BaseBean cursorToUser(Cursor cursor) {

		if ((cursor == null) || cursor.isClosed()) {

			if (Engine.debugLog)
				WelravoApp.getAppHelper().logInfo("convertProfileCursorToUserBean() : cursor null");

			return null;
		}
		// An empty cursor is closed here, since the method returns before reaching the close at
		// the end.
		if (cursor.getCount() == 0) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("convertProfileCursorToUserBean() :cursor count 0 ");
			cursor.close();
			return null;

		}
		UserBean userBean = new UserBean();
		cursor.moveToFirst();
		// Every row writes into the same bean, so with several rows the last one wins.
		while (!cursor.isAfterLast()) {

			userBean.setCity(cursor.getString(cursor
					.getColumnIndex("CITY_NAME")));
			userBean.setCountry_name(cursor.getString(cursor
					.getColumnIndex("COUNTRY_NAME")));

			userBean.setCountry_code(cursor.getString(cursor
					.getColumnIndex("COUNTRY_CODE")));

			userBean.setDate_of_birth(cursor.getLong(cursor
					.getColumnIndex("DOB")));
			userBean.setFilePath(cursor.getString(cursor
					.getColumnIndex("PROFILE_PIC_PATH")));

			userBean.setFileLocalPath(cursor.getString(cursor
					.getColumnIndex("LOCAL_PIC_PATH")));
			userBean.setCropFileLocalPath(cursor.getString(cursor
					.getColumnIndex("CROP_PROFILE_PIC_PATH")));
			userBean.setGender(cursor.getString(cursor.getColumnIndex("GENDER")));
			userBean.setPrimary_contact(cursor.getString(cursor
					.getColumnIndex("PRIMARY_CONTACT")));
			userBean.setScreen_name(cursor.getString(cursor
					.getColumnIndex("SCREEN_NAME")));
			userBean.setState(cursor.getString(cursor
					.getColumnIndex("STATE_NAME")));

			userBean.setUserID(cursor.getLong(cursor
					.getColumnIndex("USER_ID")));

			userBean.setLoginID(cursor.getString(cursor
					.getColumnIndex("LOGIN_ID")));

			userBean.setSyncFlag(cursor.getInt(cursor
					.getColumnIndex("SYNC_FLAG")));

			userBean.setEmail(cursor.getString(cursor.getColumnIndex("EMAIL")));

			userBean.setStreet_address(cursor.getString(cursor
					.getColumnIndex("street_address")));
			userBean.setZip_code(cursor.getString(cursor
					.getColumnIndex("zip_code")));
			userBean.setAudio_greeting_name(cursor.getString(cursor
					.getColumnIndex("audio_greeting_name")));
			userBean.setAudio_greeting_welcome(cursor.getString(cursor
					.getColumnIndex("audio_greeting_welcome")));
			cursor.moveToNext();
		}
		if (cursor != null)
			cursor.close();

		return userBean;
	}

	/**
	 * Only ProfileTable is handled: each bean is cast to ProfileBean and the whole list is
	 * inserted in one bulk call. Any other table, or an empty or null list, returns 0.
	 */
	public int saveBeansToTable(TableName tableName, ArrayList<BaseBean> beanList) {

		int values = 0;
		if ((beanList == null) || (beanList.size() == 0)) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("insertProfileData() : null parameter");

			return values;

		}
		// A null tableName throws a NullPointerException at this switch, before anything is
		// written.
		switch (tableName) {

		case ProfileTable:
			ArrayList<ProfileBean> profileList = new ArrayList<ProfileBean>();
			for (int i = 0; i < beanList.size(); i++) {
				ProfileBean bean = (ProfileBean) beanList.get(i);

				profileList.add(bean);

			}
			ContentValues cValues[] = profileBeansToValues(profileList);

			values = bulkInsert(cValues, tableName);
			break;

		// Tables other than ProfileTable are accepted but nothing is written, and 0 is returned.
		default:
			break;
		}

		return values;
	}

	/**
	 * Returns the number of rows that DatabaseManager reports inserted, or 0 for empty input, a
	 * null table, or an exception that was logged.
	 */
	private int bulkInsert(ContentValues[] values, TableName tableName) {

		int rows = 0;
		if ((values == null) || (values.length == 0) || (tableName == null)) {
			return rows;
		}

		try {

			DatabaseManager d = Engine.getInstance().getDatabase();
			rows = d.bulkInsert(tableName, values);

		} catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("bulkInsert() : exception caught" + e);
		}

		return rows;
	}

	/**
	 * loggedInId is only checked for emptiness; the stored LOGGEDIN_ID comes from the front end
	 * inside userBeanToValues.
	 */
	public int insertProfile(String loggedInId, UserBean userBean) {

		if (TextUtils.isEmpty(loggedInId) || (userBean == null)) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("insertProfileData() : null parameter");

			return 0;
		}

		// Unlike bulkInsert in this class, this call does not catch exceptions, so a database
		// error reaches the caller.
		ContentValues cValues[] = userBeanToValues(userBean);
		return Engine.getInstance().getDatabase()
				.bulkInsert(TableName.MyProfileTable, cValues);
	}

	/**
	 * Points the contact's PIC_REMOTE_PATH at a file named after its contact id in the app's
	 * picture directory and clears its cropped picture path; the row count is only logged.
	 */
	public void refreshContactPic(long contactId) {

		int rowUpdat = 0;
		String contactChatImagePath = Engine.getInstance().getFrontEnd()
				.getPicDirectory().getAbsolutePath();

		// For example, contact id 42 gives "<pictureDir>/42.jpg".
		String filePath = contactChatImagePath + File.separator + contactId + ".jpg";
		ContentValues cv = new ContentValues();
		String[] whereArgs = { contactId + "" };

		cv.put("PIC_REMOTE_PATH", filePath);
		// An explicit SQL NULL, so an older cropped picture is not kept.
		cv.putNull("CROP_PIC_LOCAL_PATH");

		rowUpdat = Engine.getInstance()
				.getDatabase()
				.update(TableName.ProfileTable, cv,
						"CONTACT_ID=?", whereArgs);

		if (Engine.debugLog) {
			WelravoApp.getAppHelper().logInfo(
					"updateServerPicPath : deviceContactId " + contactId
							+ " : File Path :" + filePath);
			WelravoApp.getAppHelper().logInfo(
					"updateServerPicPath : deviceContactId " + contactId
							+ " :rowUpdate :" + rowUpdat);
		}

	}

	/**
	 * Updates the MyProfileTable row for the current login with every field of the bean, which
	 * must be a UserBean or the cast throws. It returns the update count, or 0 for null input or a
	 * caught exception.
	 */
	public int updateMyProfile(String loggedInID, BaseBean userBean) {
        if ((loggedInID == null) || (userBean == null)) {

            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError("ProfileUtil : updateProfileData() : Null parameters");

            return 0;
        }
        int rows = 0;

		// The loggedInID parameter is only null-checked; the WHERE clause below uses the front
		// end's logged-in id string.
		ContentValues rowValues[] = userBeanToValues((UserBean) userBean);
        String frontEndLoggedInId = Engine.getInstance().getFrontEnd()
                .getLoggedInUserIdString();

		if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("updateUserProfileData() :Enter");

            for (int i = 0; i < rowValues.length; i++) {

                // rowValues has one entry, so exactly one update runs.
                String[] whereArgs = { frontEndLoggedInId };

                try {
                    rows = Engine.getInstance()
                            .getDatabase()
                            .update(TableName.MyProfileTable, rowValues[i],
                                    "LOGGEDIN_ID = ? ",
                                    whereArgs);

                } catch (Exception e) {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logError("updateProfileData() : Profile.TABLE_NAME: "
                                + "exception caught" + e);
                }

            }

            return rows;

	}

	/**
	 * Inserts up to {@code distance} profiles starting at {@code index} in one transaction.
	 */
	public void cacheContacts(ArrayList<BaseBean> mContactList, int index,
                               int distance) {

		// Counts items tried, not items inserted: an item whose insert fails still uses up one
		// unit of distance. For example, with 10 profiles, index 8 and distance 5, only items 8
		// and 9 are processed.
		int processed = 0;
		long startTime = System.currentTimeMillis();
		// One transaction around the whole chunk means that the inserts are committed together at
		// the end.
		Engine.getInstance().getDatabase().database.beginTransaction();

		int listSize = (mContactList != null) ? mContactList.size() : 0;
		// A null list is treated as size 0, so nothing is inserted, but the transaction is still
		// opened and committed.
		while ((index < listSize) && (processed < distance)) {
			processed++;
			// Each item is cast to ProfileBean; a wrong type or a failed insert is caught, logged
			// and skipped, and the loop goes on.
			try {
				ProfileBean cb = ((ProfileBean) mContactList.get(index));
				insertStatement.bindLong(1, cb.contactId);

				if (cb.contactType == null)
					insertStatement.bindNull(2);
				else
					insertStatement.bindString(2, cb.contactType);

				if (cb.dispName == null)
					insertStatement.bindNull(3);
				else
					insertStatement.bindString(3, cb.dispName);

				// Placeholder 4 (LOCAL_NAME) is bound to the display name as well, so both columns
				// get the same text.
				if (cb.dispName == null)
					insertStatement.bindNull(4);
				else
					insertStatement.bindString(4, cb.dispName);

				insertStatement.executeInsert();
			} catch (Exception e) {
				// Logged whatever the debug flag says, unlike the other errors in this class.
				WelravoApp.getAppHelper().logError("insertInDB() : Exception is : " + e);
			}
			index++;
		}
		// Marked successful no matter how many single inserts failed, so the rows that did insert
		// are committed.
		Engine.getInstance().getDatabase().database.setTransactionSuccessful();
		Engine.getInstance().getDatabase().database.endTransaction();
		if (Engine.debugLog)
			WelravoApp.getAppHelper().logDebug("addProfileDataInChunks :: "
					+ " time is :: " + (System.currentTimeMillis() - startTime));
	}
	/**
	 * Updates the picture paths of the MyProfileTable row whose LOGGEDIN_ID is id, returning the
	 * rows changed or 0 on error.
	 */
	public static int saveProfileImage(String croppedPath,String normalPath,long id) {
		int rows = 0;
		String[] args = new String[1];
		ContentValues cv = new ContentValues();
		cv.put("CROP_PROFILE_PIC_PATH", croppedPath);
		// The cropped path is written to both the cropped and the local picture columns; only
		// PROFILE_PIC_PATH takes normalPath.
		cv.put("LOCAL_PIC_PATH", croppedPath);
		cv.put("PROFILE_PIC_PATH", normalPath);
		args[0] = String.valueOf(id);
			try {
				rows = Engine.getInstance().getDatabase().update(
						TableName.MyProfileTable, cv, "LOGGEDIN_ID = ?", args);
			} catch (Exception e) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().logError("updateProfileCropPicPathById() : "
							+ "exception caught " + e);
				rows = 0;
			}

		return rows;
	}

	/**
	 * Writes the newly-joined flag and joined time to ProfileTable, and the same joined time to
	 * ContactTable, for the bean's contact id. The returned count is the sum for both tables.
	 * oldContactId is only null-checked and never used in the WHERE clause.
	 */
	public int updateBean(String oldContactId, ProfileBean profileBean) {

		if ((oldContactId == null) || (profileBean== null)) {

			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("ProfileUtil : "
						+ "updateProfileDataForNewlyJoined() : Null parameters");

			return 0;
		}
		int rows = 0;

		ContentValues cvProfile = new ContentValues();
		ContentValues cvContact = new ContentValues();
		// The same single argument is shared by both updates.
		String[] whereArgs = { String.valueOf(profileBean.getContactId()) };

		cvProfile.put("IS_NEW_JOINED", Integer.valueOf(profileBean.getIsNewJoined()));
		cvProfile.put("DATE", Long.valueOf(profileBean.getJoinedTime()));

		cvContact.put("JOINED_TIME", Long.valueOf(profileBean.getJoinedTime()));

		try {

			rows = Engine.getInstance()
					.getDatabase()
					.update(TableName.ProfileTable, cvProfile,
							"CONTACT_ID = ? ",
							whereArgs);
			// Runs only if the ProfileTable update did not throw; after an exception the method
			// returns the count it had so far.
			rows += Engine.getInstance()
					.getDatabase()
					.update(TableName.ContactTable, cvContact,
							"CONTACT_ID = ? ",
							whereArgs);

		} catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("updateProfileDataForNewlyJoined() : "
						+ "Profile.TABLE_NAME: " + "exception caught" + e);
		}

		return rows;

	}
	/**
	 * Updates ProfileTable rows by each bean's contact id and returns the total rows changed.
	 * Table names other than "ProfileTable" (case ignored) return 0 without writing.
	 */
	public int updateBeans(String tableName, ArrayList<BaseBean> beanList) {

		if ((tableName == null) || (beanList == null) || (beanList.size() == 0)) {

			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("ProfileUtil : updateProfileData() : Null parameters");

			return 0;
		}
		int rows = 0;

		// equalsIgnoreCase means "profiletable" also matches.
		if (tableName.equalsIgnoreCase("ProfileTable")) {

			ArrayList<ProfileBean> profileList = new ArrayList<ProfileBean>();
			for (int i = 0; i < beanList.size(); i++) {
				ProfileBean bean = (ProfileBean) beanList.get(i);

				profileList.add(bean);
			}
			// Every entry is cast to ProfileBean, so any other bean type throws
			// ClassCastException.
			ContentValues rowValues[] = profileBeansToValues(profileList);

			DatabaseManager d = Engine.getInstance().getDatabase();

			for (int i = 0; i < rowValues.length; i++) {

				// The contact id for rowValues[i] comes from profileList.get(i), which works
				// because profileBeansToValues keeps one slot per list index.
				String[] whereArgs = { String.valueOf(profileList.get(i)
						.getContactId()) };

				try {

					rows += d.update(TableName.ProfileTable, rowValues[i],
									"CONTACT_ID = ? ",
									whereArgs);

				} catch (Exception e) {
					if (Engine.debugLog)
						WelravoApp.getAppHelper().logError("updateProfileData() : "
								+ "Profile.TABLE_NAME: " + "exception caught" + e);
				}

			}
		}

		return rows;

	}

	/**
	 * contactIds is pasted into the IN list as it stands, so it must already be a comma-separated
	 * list such as "3,7,12". Values of seven characters or fewer are left out. Newly joined
	 * contacts come first, then the rest by contact id. The caller must close the cursor.
	 */
	public Cursor getContactCursor(String contactIds) {

		String sql = baseProfileQuery
				+ " AND  length(contactTab.CONTACT_DATA_VALUE) >7 AND contactTab.CONTACT_ID  IN ("
				+ contactIds + ") order by profileTab.IS_NEW_JOINED DESC, profileTab.CONTACT_ID";
		return Engine.getInstance().getDatabase().rawQuery(sql, null);
	}

	/**
	 * Adds the caller's selection in brackets to the joined query. Rows pass when the data value
	 * is longer than seven characters or CONTACT_TYPE is 4. Null is returned if the query throws;
	 * otherwise the caller owns the cursor.
	 */
	public Cursor queryContacts(String selection, String[] selectionArgs) {

		Cursor cursor = null;
		try {
			DatabaseManager d = Engine.getInstance().getDatabase();
			// When selection is empty, selectionArgs are dropped so that no arguments are bound to
			// a query without placeholders.
			cursor = d.rawQuery(baseProfileQuery
					+ " AND (length(contactTab.CONTACT_DATA_VALUE)>7 or contactTab.CONTACT_TYPE = 4)"
					+ (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")")
					+ " order by profileTab.IS_NEW_JOINED DESC, profileTab.CONTACT_ID",
					TextUtils.isEmpty(selection) ? null : selectionArgs);

		} catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("queryContacts() : exception caught " + e);
		}

		return cursor;
	}

	/**
	 * Returns every contact row joined to its profile for one contact id, ordered by contact id;
	 * the caller closes the cursor.
	 */
	public Cursor getProfileSummaryByContactId(String contactId) {

		String sql = profileSummaryQuery + " AND contactTab.CONTACT_ID=?"
				+ " order by profileTab.CONTACT_ID";
		return Engine.getInstance().getDatabase().rawQuery(sql, new String[] { contactId });
	}

	/**
	 * Deletes every ProfileTable row and returns how many went, or 0 if the delete threw.
	 */
	public int deleteAllProfiles() {

		int rows = 0;

		try {

			rows = Engine.getInstance()
					.getDatabase()
					.delete(TableName.ProfileTable, null, null);

		} catch (Exception e) {
			if (Engine.debugLog)

				WelravoApp.getAppHelper().logError("deleteAllProfileData() : exception caught " + e);
		}

		return rows;
	}

	/**
	 * Deletes the ProfileTable rows for one contact; failures are only logged, and ContactTable
	 * rows are not touched.
	 */
	public void deleteProfile(long contactId) {

		String[] whereArgs = { String.valueOf(contactId) };
		try {

			Engine.getInstance()
					.getDatabase()
					.delete(TableName.ProfileTable,
							"CONTACT_ID = ?",
							whereArgs);

		} catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("deleteProfile() : exception caught "
						+ e);
		}

	}

	/**
	 * Clears BlockUserTable and returns the number of rows removed, or 0 on a caught exception.
	 */
	public int deleteAllBlockedUsers() {

		int rows = 0;

		try {

			rows = Engine.getInstance()
					.getDatabase()
					.delete(TableName.BlockUserTable, null,
							null);

		} catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("deleteAllBlockUserData() : exception caught " + e);
		}

		return rows;
	}

	public int deleteTrackData() {

		// Starts at -1, so a caught exception returns -1, unlike the other delete methods here,
		// which return 0.
		int rows = -1;
		try {

			rows = Engine.getInstance()
					.getDatabase()
					.delete(TableName.TrackContactTable, null,
							null);

		} catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("deleteTrackData() : Exception is : " + e);
		}

		return rows;
	}

	/**
	 * Inserts one TrackContactTable row for the bean. False is returned only for a null bean or
	 * empty values; a failed insert is logged and still returns true.
	 */
	public boolean insertTrackData(TrackContactBean tBean) {

		if (tBean == null) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("insertTrackData() : track data list is null.");
			return false;
		}
		ContentValues[] valuesToInsert = trackBeanToValues(tBean);
        if(valuesToInsert == null || valuesToInsert.length==0)
            return false;

		DatabaseManager d = Engine.getInstance().getDatabase();
		try {
			d.bulkInsert(TableName.TrackContactTable, valuesToInsert);

		} catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("insertBlockedUserDetailsInDB() : exception caught" +
						e);
		}

		// Reached even when bulkInsert threw, so true means the insert was attempted, not that it
		// succeeded.
		return true;

	}

	/**
	 * Returns the first TrackContactTable row for the IV user id and contact id pair, or null if
	 * none exists or the query failed.
	 */
	public BaseBean getTrackContactForUser(long ivUserId, long conatctId) {

		Cursor cursor = null;
		try {
			DatabaseManager d = Engine.getInstance().getDatabase();

			String[] args = { String.valueOf(ivUserId), String.valueOf(conatctId) };
			cursor = d.rawQuery(trackContactQuery, args);

		} catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("getBlockedUserDetail() : Exception is : " + e);
		}

		// A null cursor means that the query threw above.
		if ((cursor == null) || cursor.isClosed())
			return null;

		TrackContactBean tBean = null;

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			tBean = new TrackContactBean();

			tBean.contactId = cursor.getInt(cursor
					.getColumnIndex("CONTACT_ID"));
			tBean.lastTrackTime = cursor.getLong(cursor
					.getColumnIndex("LAST_TRACK_TIME"));

			tBean.trackCount = cursor.getInt(cursor
					.getColumnIndex("TRACK_COUNT"));
			tBean.ivuserid = cursor.getLong(cursor
					.getColumnIndex("IV_USER_ID"));
			// Only the first matching row is read.
			break;
		}
		if (cursor != null)
			cursor.close();

		return tBean;

	}
	/**
	 * Two arguments in this order: IV user id, then contact id.
	 */
	private static final String trackContactQuery = "SELECT * from "
            + TableName.TrackContactTable
            + " where IV_USER_ID = ? AND CONTACT_ID = ? ";

	/**
	 * Returns null for a null, closed or empty cursor; with several rows, each overwrites the same
	 * bean and the last one wins. The cursor is closed before returning.
	 */
	private BlockedUserBean cursorToBlockedUser(Cursor cursor) {

		if ((cursor == null) || cursor.isClosed()) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logInfo("convertCursorToBlockedUserBean() : cursor is null.");

			return null;
		}
		BlockedUserBean blockedUserBean = null;
		// The bean exists only when there is at least one row; an empty cursor skips the loop, so
		// the null bean is never touched.
		if (cursor != null && cursor.getCount() > 0) {
			blockedUserBean = new BlockedUserBean();
		}
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			blockedUserBean.setContact_id(cursor.getString(cursor
					.getColumnIndex("CONTACT_ID")));
			blockedUserBean.setType(cursor.getString(cursor
					.getColumnIndex("TYPE")));

			blockedUserBean.setDate_of_blocked(cursor.getLong(cursor
					.getColumnIndex("DATE_OF_BLOCKED")));

			blockedUserBean.setLogged_in_id(cursor.getLong(cursor
					.getColumnIndex("LOGGEDIN_ID")));

			cursor.moveToNext();
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();

		return blockedUserBean;
	}

	/**
	 * Finds the contact that owns data_value, then returns one ProfileBean carrying all of that
	 * contact's contact rows as ProfileContactInfo. It returns null when nothing matches, and the
	 * cursor is closed in the finally block.
	 */
	public ProfileBean getProfileWithContactInfo(String data_value,
			Long ivId) {

		// The subquery picks the CONTACT_ID of a row with this data value; if several contacts
		// share the value, SQLite uses the first row the subquery returns. The outer query then
		// lists every ContactTable row of that contact.
		String qry = "select p.DISPLAY_NAME,p.CONTACT_ID AS CONTACT_ID,"
				+ "p.PIC_LOCAL_PATH AS PIC_LOCAL_PATH,"
				+ "c.CONTACT_DATA_TYPE AS CONTACT_DATA_TYPE,"
				+ "c.FORMATTED_NUMBER AS FORMATTED_NUMBER,"
				+ "c.IV_USER_ID AS IV_USER_ID,"
				+ "c.CONTACT_DATA_VALUE AS CONTACT_DATA_VALUE"
				+ " from ProfileTable p, ContactTable c ON "
				+ "p.CONTACT_ID = c.CONTACT_ID"
				+ " WHERE  c.CONTACT_ID  = "
				+ "(select CONTACT_ID from ContactTable where CONTACT_DATA_VALUE = ?"
				+ ")";

		ProfileBean pBean = null;
		Cursor cursor = null;
		try {

			cursor = Engine.getInstance()
					.getDatabase()
					.rawQuery(qry, new String[] { data_value });

			// The loop starts before the first row, so moveToNext visits each row exactly once.
			if ((cursor != null) && (cursor.getCount() > 0)) {

				pBean = new ProfileBean();
				ArrayList<ProfileContactInfo> dc = new ArrayList<ProfileContactInfo>();
				while (cursor.moveToNext()) {
					ProfileContactInfo cc = new ProfileContactInfo();

					Long contactId = Long.valueOf(cursor.getLong(cursor
							.getColumnIndex("CONTACT_ID")));

					String dataValue = cursor.getString(cursor
							.getColumnIndex("CONTACT_DATA_VALUE"));

					String e164_number = cursor.getString(cursor
							.getColumnIndex("FORMATTED_NUMBER"));

					cursor.getString(cursor
							.getColumnIndex("CONTACT_DATA_TYPE"));

					long iv_id = cursor.getLong(cursor
							.getColumnIndex("IV_USER_ID"));

					String pic_local_path = cursor.getString(cursor
							.getColumnIndex("PIC_LOCAL_PATH"));

					// Set on every row, so the bean keeps the picture path of the last row.
					pBean.setPicLoaclPath(pic_local_path);

					// The name, contact id and numbers come only from the row whose value equals
					// data_value, not from the contact's other numbers.
					if (data_value.equals(dataValue)) {
						pBean.dispName = cursor.getString(cursor
								.getColumnIndex("DISPLAY_NAME"));
						pBean.contactId = (contactId);
						pBean.phoneNumber = (dataValue);
						pBean.displayFormattedNumber = (e164_number);
						pBean.selectedNumber = (dataValue);
						if (iv_id > 0) {
							pBean.ivFlag = 1;
							pBean.contactType = "iv";
							pBean.ivUserId = iv_id;
						} else {
							pBean.ivFlag = 0;
							pBean.contactType = "tel";
							// The ivId argument is used only when the matched row has no IV user
							// id (0 or below).
							pBean.ivUserId = ivId;
						}
					}

					// Each contact row is typed "iv" when its IV user id is positive and "tel"
					// otherwise; for example, rows with ids 0 and 57 give "tel" and "iv".
					if(iv_id > 0 ) {
						cc.setType("iv");
					} else {
						cc.setType("tel");
					}
					cc.contactId = (contactId + "");
					cc.formattedNumber = e164_number;
					cc.ivUserId = iv_id;

					dc.add(cc);

				}

				pBean.contactInfo = dc;
			}
		} finally {

			if (cursor != null)
				cursor.close();
		}
		return pBean;
	}
	/**
	 * Only the exact string "iv" looks the value up as an IV user id; any other type, null
	 * included, looks it up as a contact data value.
	 */
	public ProfileBean getProfileByType(String type, String dataValue) {

		if ("iv".equals(type)) {

			return getProfileByIvUserId(dataValue);
		}

		return getProfileByDataValue(dataValue);
	}

	/**
	 * Queries every column of the BlockUserTable rows for the login and contact and converts them
	 * with cursorToBlockedUser, which closes the cursor.
	 */
	public BlockedUserBean getBlockedUser(long logedInId, String contactId) {

		Cursor cursor = null;
		try {
			DatabaseManager d = Engine.getInstance().getDatabase();

			// Overwrites the shared argument array, so a concurrent call would change it between
			// here and the query.
			loggedInContactArgs[0] = String.valueOf(logedInId);
			loggedInContactArgs[1] = contactId;
			cursor = d.query(TableName.BlockUserTable, allColumns,
					loggedInContactWhere, loggedInContactArgs, null, null, null);

		} catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("getBlockedUserDetail() : Exception is : " + e);
		}

		return cursorToBlockedUser(cursor);

	}

	/**
	 * Reads the full ProfileTable rows for one contact id and attaches contact info to the first
	 * profile only. It returns null if the query threw and an empty list if nothing matched.
	 */
	public ArrayList<ProfileBean> getProfilesByContactId(long contactId) {

		Cursor cursor = null;
		try {
			DatabaseManager d = Engine.getInstance().getDatabase();
			contactIdArgs[0] = String.valueOf(contactId);
			cursor = d.query(TableName.ProfileTable, null, contactIdWhere,
					contactIdArgs, null, null, null);

		} catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("getProfileByContactId() : exception caught "
						+ e);
		}

		// cursorToProfiles closes the cursor, so the close below has nothing left to do.
		ArrayList<ProfileBean> profileList = cursorToProfiles(cursor);

		if (cursor != null)
			cursor.close();

		if (profileList == null || profileList.size() <= 0)
			return profileList;

		// Only index 0 gets its numbers and e-mails filled in.
		attachContactInfo(profileList.get(0));

		return profileList;

	}

	/**
	 * Always returns a three-element array (display name, local picture path, formatted number)
	 * from the first match; when nothing matches, all three entries are null.
	 */
	public String[] getNamePicAndNumber(String data_value) {

		String[] strArr = new String[3];

		String sql = "select DISPLAY_NAME, p.PIC_LOCAL_PATH, c.FORMATTED_NUMBER "
				+ "from ProfileTable p, ContactTable c where c.CONTACT_DATA_VALUE = ?"
				+ " and p.CONTACT_ID = c.CONTACT_ID";

		Cursor cursor = Engine.getInstance().getDatabase()
				.rawQuery(sql, new String[] { data_value });

		if ((cursor != null) && (cursor.getCount() > 0)) {
			cursor.moveToFirst();
			strArr[0] = cursor.getString(0);
			strArr[1] = cursor.getString(1);
			strArr[2] = cursor.getString(2);
		}

		if (cursor != null)
			cursor.close();

		return strArr;
	}
	/**
	 * Returns column 1 of the first match, which is the FORMATTED_NUMBER; an empty string is
	 * returned when nothing matches.
	 */
	public String getDisplayNameAndNumber(String data_value) {

		String displayName = "";

		String sql = "select DISPLAY_NAME, c.FORMATTED_NUMBER "
				+ "from ProfileTable p, ContactTable c where c.CONTACT_DATA_VALUE = ?"
				+ " and p.CONTACT_ID = c.CONTACT_ID";

		Cursor cursor = Engine.getInstance().getDatabase()
				.rawQuery(sql, new String[] { data_value });

		if ((cursor != null) && (cursor.getCount() > 0)) {
			cursor.moveToFirst();
			displayName = cursor.getString(1);
		}

		if (cursor != null)
			cursor.close();

		return displayName;
	}
	/**
	 * Returns display name and local picture path of the first profile with this IV user id, or
	 * null if there is none; the id is written into the SQL as a number, not bound.
	 */
	public String[] getProfileNameAndPic(long rgstnId) {

		String sql = "select DISPLAY_NAME, PIC_LOCAL_PATH from ProfileTable where IV_USER_ID = "
				+ rgstnId;
		String[] strArr = null;
		Cursor cursor = Engine.getInstance().getDatabase()
				.rawQuery(sql, null);

		if ((cursor != null) && (cursor.getCount() > 0)) {
			cursor.moveToFirst();
			strArr = new String[2];
			strArr[0] = cursor.getString(0);
			strArr[1] = cursor.getString(1);
		}

		if (cursor != null)
			cursor.close();

		return strArr;
	}

	/**
	 * Argument order must follow contactLookupQuery: contact id first, IV user id second. The
	 * caller closes the cursor.
	 */
	public Cursor queryContact(String contactId, String ivUserId) {

		return Engine.getInstance().getDatabase().rawQuery(contactLookupQuery, new String[] {contactId,ivUserId});
	}

	/**
	 * Builds beans from profiles with a negative CONTACT_ID. Each joined contact row becomes its
	 * own ProfileBean with a single contact info entry, so a profile with two numbers appears
	 * twice.
	 */
	public ArrayList<BaseBean> getPlaceholderProfiles() {

		ArrayList<BaseBean> profileList = new ArrayList<BaseBean>();
		String sql = baseProfileQuery + " and profileTab.CONTACT_ID<0";

		Cursor cursor = Engine.getInstance().getDatabase().rawQuery(sql,null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				ProfileBean profileBean = new ProfileBean(cursor);

				ArrayList<ProfileContactInfo> contactsInfo = new ArrayList<ProfileContactInfo>();
				ProfileContactInfo profileContactInfo = new ProfileContactInfo();
				// The contact info's contact id is set from the row's data value (the number or
				// address), not from the CONTACT_ID column.
				profileContactInfo.setContactId(cursor.getString(cursor.getColumnIndex("CONTACT_DATA_VALUE")));
				profileContactInfo.setIvUserId(cursor.getInt(cursor.getColumnIndex("IV_USER_ID")));
				profileContactInfo.setType(cursor.getString(cursor.getColumnIndex("CONTACT_DATA_TYPE")));
				contactsInfo.add(profileContactInfo);
				profileBean.setContactInfo(contactsInfo);

				profileList.add(profileBean);
			}

			if (cursor != null) {
				cursor.close();
			}
		}

		return profileList;
	}

	/**
	 * Runs an arbitrary selection against ProfileTable and returns the matches as BaseBeans. It
	 * returns null when the query throws or gives no cursor; cursorToProfiles closes the cursor.
	 */
	public ArrayList<BaseBean> queryProfiles(String selection,String[] selectionArgs) {

		Cursor cursor = null;
		try {

			DatabaseManager d = Engine.getInstance().getDatabase();
			cursor = d.query(TableName.ProfileTable, null,
					selection, selectionArgs, null, null, null);

		} catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("queryTrackData() : exception caught." + e);
		}

		// A failed query leaves the cursor null, which becomes a null result instead of an empty
		// list.
		if (cursor != null) {
			ArrayList<ProfileBean> list = cursorToProfiles(cursor);

			if (list == null)
				return null;
			ArrayList<BaseBean> profileList = null;
			if (profileList == null)
				profileList = new ArrayList<BaseBean>();
			for (int i = 0; i < list.size(); i++) {
				profileList.add(list.get(i));
			}

			return profileList;
		}
		return null;

	}

	/**
	 * Sets IS_INVITED to 1 on the FacebookTable rows with this id and returns how many changed, or
	 * 0 after a caught exception.
	 */
	public int markFacebookFriendInvited(String fbId) {
		int[] rows = {0};
		// The shared ContentValues only ever holds this one key, so writing it again each call
		// keeps it the same.
		facebookValues.put("IS_INVITED", Integer.valueOf(1));
		facebookIdArgs[0] = String.valueOf(fbId);
		try {
			rows[0] = Engine
					.getInstance()
					.getDatabase()
					.update(TableName.FacebookTable, facebookValues,
							facebookIdWhere, facebookIdArgs);

		} catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("updateProfileCropPicPathById() : "
						+ "exception caught " + e);
		}

		return rows[0];
	}

	/**
	 * Lists visible device contacts from the platform contacts provider, sorted by display name,
	 * after the placeholder profiles from this database. If the provider returns no cursor, an
	 * empty list is returned and the placeholders are left out.
	 */
	public ArrayList<BaseBean> getIVContacts(Context context) {

		ArrayList<BaseBean> cList = null;
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null,
				"in_visible_group=1", null, "display_name ASC");

		if (cursor == null) {
			cList = new ArrayList<BaseBean>();
			return cList;
		}

		int count = cursor.getCount();

		// Placeholders come first in the list, ahead of the device contacts.
		ArrayList<BaseBean> placeHolderList = getPlaceholderProfiles();
		cList = new ArrayList<BaseBean>(count + placeHolderList.size());
		cList.addAll(placeHolderList);

		int idIndexId = cursor.getColumnIndex("_id");
		int nameIndexId = cursor.getColumnIndex("display_name");

		while (cursor.moveToNext()) {

			long contactId = cursor.getLong(idIndexId);
			String contactDisplayName = cursor.getString(nameIndexId);
			// Rows with a negative id or no display name are skipped.
			if (contactId < 0 || contactDisplayName == null)
				continue;

			ProfileBean profileBean = new ProfileBean(cursor, contactId,
					contactDisplayName);
			cList.add(profileBean);
		}

		if ((cursor != null)) {
			cursor.close();
		}

		return cList;
	}

	/**
	 * Loads the MyProfileTable row for one login into a UserBean; a failed query or no row gives
	 * null.
	 */
	public BaseBean getMyProfile(long loggedInId) {
		Cursor cursor = null;
		try {
			DatabaseManager d = Engine.getInstance().getDatabase();

			String[] whereArgs = { Long.toString(loggedInId) };
			cursor = d.query(TableName.MyProfileTable, null,
					"LOGGEDIN_ID = ? ", whereArgs, null, null, null);

		} catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("getProfileByContactId() : exception caught "
						+ e);
		}

		return cursorToUser(cursor);

	}

	/**
	 * Matches both the login id and the sync flag, so with isSync true only a row whose SYNC_FLAG
	 * is 1 is returned; otherwise only a row whose SYNC_FLAG is 0.
	 */
	public BaseBean getProfileByLoginId(String logged_in_id, boolean isSync) {

		Cursor cursor = null;
		try {
			DatabaseManager d = Engine.getInstance().getDatabase();
			// The boolean is passed as the text "1" or "0" for the comparison with SYNC_FLAG.
			String[] whereArgs = { logged_in_id, isSync ? "1" : "0" };

			cursor = d.query(TableName.MyProfileTable, null,
					"LOGGEDIN_ID = ? AND SYNC_FLAG =?", whereArgs, null, null,null);
		} catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("getProfileByLoginId() : exception caught " + e);
		}
		return cursorToUser(cursor);

	}

	/**
	 * Returns name, IV user id, picture path and formatted number of the first profile whose
	 * contact row has exactly this data value, or null if none does.
	 */
	public ProfileBean getProfileByDataValue(String dataValue){

		// Shares the argument buffer with getProfileByIvUserId.
		dataValueArgs[0] = dataValue;
		ProfileBean bean = null;
		Cursor cursor = Engine.getInstance()
				.getDatabase().rawQuery(profileByDataValueQuery, dataValueArgs);

		if(cursor!=null){
			while(cursor.moveToNext()){
				bean = new ProfileBean();
				bean.setDispName(cursor.getString(0));
				bean.setIvUserId(cursor.getLong(1));
				bean.setPicLoaclPath(cursor.getString(2));
				bean.setDisplayFormattedNumber(cursor.getString(3));
				// Only the first row is used.
				break;
			}
			if(cursor!=null)
				cursor.close();
		}
		return bean;
	}
	/**
	 * Returns name, IV user id and local picture path of the first ProfileTable row with this IV
	 * user id, or null when there is none.
	 */
	public ProfileBean getProfileByIvUserId(String ivUserId) {

		ProfileBean pBean = null;
		// The IV user id is bound as text to the IV_USER_ID placeholder through the shared buffer.
		dataValueArgs[0] = ivUserId;
		Cursor cursor = Engine.getInstance()
				.getDatabase()
				.query(TableName.ProfileTable, displayColumns,
						ivUserWhere, dataValueArgs, null, null,
						null);

		if (cursor != null) {

			while (cursor.moveToNext()) {
				pBean = new ProfileBean();
				pBean.setDispName(cursor.getString(0));
				pBean.setIvUserId(cursor.getLong(1));
				pBean.setPicLoaclPath(cursor.getString(2));
				break;
			}
			if (cursor != null)
				cursor.close();
		}
		return pBean;

	}

	/**
	 * Returns the IV user id of the first ContactTable row with this data value, or 0 when there
	 * is none; a stored NULL also reads as 0.
	 */
	public long getIvUserIdByDataValue(String datavalue){
		long iv_userid = 0;
		String sql = "select IV_USER_ID from ContactTable where CONTACT_DATA_VALUE = ?";

		Cursor cursor = null;

		cursor = Engine.getInstance().getDatabase().rawQuery(sql, new String[] { datavalue });

		if(cursor!=null && cursor.getCount()>0){
			cursor.moveToFirst();
			iv_userid = cursor.getLong(0);
		}
		if(cursor!=null)
			cursor.close();

		return iv_userid;
	}

	/**
	 * ivUserIdStr is pasted into the IN list, so it must be comma-separated ids such as "101,205".
	 * It returns a map keyed by the IV user id as text; an empty input gives an empty map without
	 * a query.
	 */
	public HashMap<String,ProfileBean> getProfilesByIvUserIds(String ivUserIdStr){

		HashMap<String,ProfileBean> profileMap = new HashMap<String,ProfileBean>();

		if(TextUtils.isEmpty(ivUserIdStr))
			return profileMap;
		// The bracket closes the "IN(" left open in profileByIvUsersQuery.
		String sql =  profileByIvUsersQuery+ivUserIdStr+")";

		String dataValue;
		ProfileBean bean;

		Cursor cursor = null;
		try
		{
			cursor = Engine.getInstance().getDatabase().database.rawQuery(sql, null);
			if(cursor!=null){
				while(cursor.moveToNext()){
					bean = new ProfileBean();
					bean.dispName = (cursor.getString(0));
					bean.picLocalPath = (cursor.getString(1));
					bean.ivUserId = (cursor.getLong(3));
					dataValue = cursor.getString(5);
					bean.contactId = (cursor.getLong(4));
					bean.date = (cursor.getLong(6));
					bean.isHidden = (cursor.getInt(7));
                    bean.blocked = (cursor.getInt(8));
                    bean.phoneNumber = (dataValue);
					bean.displayFormattedNumber = (cursor.getString(9));
                    bean.selectedNumber = (bean.phoneNumber);
					// A contact with several rows for the same IV user id keeps only the last row
					// read, since later puts replace earlier ones.
					profileMap.put(bean.getIvUserId() + "",bean);
				}
			}
		}
		finally
		{

			if (cursor != null)
				cursor.close();
		}

		return profileMap;
	}

    /**
     * dataValues is pasted into the IN list as written, so each value must already be an SQL
     * literal, quoted where the column holds text. The map is keyed by data value, and a duplicate
     * value keeps the last row.
     */
    public HashMap<String,ProfileBean> getProfilesByDataValue(String dataValues){

		HashMap<String, ProfileBean> profileMap = new HashMap<String, ProfileBean>();
		if(TextUtils.isEmpty(dataValues))
			return profileMap;

		// The bracket closes the "IN(" left open in profileByDataValuesQuery.
		String sql = profileByDataValuesQuery + dataValues+")";
		String data_value;
		ProfileBean bean;

		Cursor cursor = null;
		try {
			cursor = Engine.getInstance().getDatabase().database.rawQuery(sql, null);
			if(cursor!=null){
				while(cursor.moveToNext()){
					bean = new ProfileBean();
					bean.dispName=(cursor.getString(0));
					bean.picLocalPath=(cursor.getString(1));
					bean.ivUserId=(cursor.getLong(3));
					data_value=cursor.getString(4);
					bean.contactId=(cursor.getLong(5));
					bean.date=(cursor.getLong(6));
					bean.isHidden=(cursor.getInt(7));
                    bean.blocked = (cursor.getInt(8));
                    bean.phoneNumber=(data_value);
					bean.displayFormattedNumber=(cursor.getString(9));
                    bean.selectedNumber=(bean.phoneNumber);
					// Keyed by the contact data value, unlike getProfilesByIvUserIds, which keys
					// by IV user id.
					profileMap.put(data_value,bean);
				}
			}
		}
		finally
		{

			if (cursor != null)
				cursor.close();
		}

		return profileMap;

    }

	// Names the models use for the calls of this class.
	public String[] getDisplayNameAndPicPath(String dataValue) { return getNamePicAndNumber(dataValue); }
	public String[] getNameAndPic(String dataValue) { return getNamePicAndNumber(dataValue); }
	public long getIvUserIdForNumber(String number) { return getIvUserIdByDataValue(number); }
	public ProfileBean getProfile(String dataValue) { return getProfileByDataValue(dataValue); }
	public ProfileBean getProfile(String type, String dataValue) { return getProfileByType(type, dataValue); }
	public SQLiteStatement getProfileInsertStatement() { return getInsertStatement(); }
	public ArrayList<ProfileBean> getProfilesById(long contactId) { return getProfilesByContactId(contactId); }
	public int updateProfile(String loggedInID, BaseBean userBean) { return updateMyProfile(loggedInID, userBean); }
	/**
	 * TableName.valueOf needs the exact enum constant name and throws IllegalArgumentException for
	 * any other string, before saveBeansToTable runs.
	 */
	public int saveBeans(String tableName, ArrayList<BaseBean> beanList) { return saveBeansToTable(TableName.valueOf(tableName), beanList); }

	/** The profile rows of the contact that has this number (or e-mail). */
	public Cursor queryContactByNumber(String number) {
		// The value must match CONTACT_DATA_VALUE exactly, and the caller closes the returned
		// cursor.
		return Engine.getInstance().getDatabase().rawQuery(
				profileSummaryQuery + " AND contactTab.CONTACT_DATA_VALUE=?", new String[] { number });
	}

	/**
	 * This one-argument overload matches a number, while the two-argument queryContacts takes a
	 * free selection.
	 */
	public Cursor queryContacts(String number) { return queryContactByNumber(number); }

	/** The stored profiles with this value in the column, e.g. "IV_USER_ID" or "BLOGGER_ID". */
	private ArrayList<ProfileBean> getProfilesWhere(String column, long value) {
		// The column name is placed straight into the selection and the value is bound as text;
		// cursorToProfiles closes the cursor, and a null cursor gives a null list.
		Cursor cursor = Engine.getInstance().getDatabase().query(TableName.ProfileTable, null,
				column + " = ?", new String[] { String.valueOf(value) }, null, null, null);
		ArrayList<ProfileBean> profileList = cursorToProfiles(cursor);
		if (cursor != null)
			cursor.close();
		return profileList;
	}

	/**
	 * Both wrappers pass fixed column names, so only IV_USER_ID and BLOGGER_ID reach the selection
	 * string.
	 */
	public ArrayList<ProfileBean> getProfiles(long ivUserId) { return getProfilesWhere("IV_USER_ID", ivUserId); }
	public ArrayList<ProfileBean> getProfilesByBloggerId(long bloggerId) { return getProfilesWhere("BLOGGER_ID", bloggerId); }

    /**
     * Compiles the ProfileTable insert once and returns the same statement on later calls. If
     * compiling throws, the error is printed and null is returned, and the next call tries again.
     */
    public SQLiteStatement getInsertStatement(){
    	try {
    		// Checking for null first means that the statement is compiled only once per instance.
    		if(insertStatement==null){
    			insertStatement = Engine.getInstance()
    					.getDatabase()
    					.database
    					.
    					compileStatement("insert into ProfileTable"
    							+ "(CONTACT_ID,CONTACT_TYPE,DISPLAY_NAME,LOCAL_NAME)"
    							+ " values (?,?,?,?)");
    		}
    	} catch (Exception e) {
    		// The exception is swallowed, so callers must expect a null statement.
    		e.printStackTrace();
    	}
    	return insertStatement;
    }

}
