/*
 * Stores Facebook friends in FacebookTable through a lazily created singleton that compiles one
 * reusable insert statement at construction. insertAll writes ProfileBean rows inside a single
 * transaction. getFriends and getAllProfileFriends read the whole table ordered by name and turn
 * each row into a FacebookBean or a ProfileBean, and deleteAllFacebookFriends empties it.
 * resetInstance closes the compiled statement and drops the singleton, so the next getInstance
 * compiles a fresh one against whatever database Engine holds at that point.
 */
package com.welravo.instavoice.utility;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.FacebookBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.database.TableName;

import java.util.ArrayList;

public class FacebookFriendDao {

	private SQLiteStatement insertStatement;
	private static FacebookFriendDao instance = null;

	/**
	 * Creates the instance, and with it the compiled insert statement, on the first call. Later
	 * calls return that same object until resetInstance clears it.
	 */
	public static FacebookFriendDao getInstance() {

		if (instance == null) {
			instance = new FacebookFriendDao();
		}
		return instance;
	}

	private ContentValues values = null;
	private String facebookIdSelection = "FACEBOOK_ID = ? ";
	private String[] selectionArgs = new String[1];
	private String[] columns = new String[] { " count(*) " };

	/**
	 * private constructor
	 */
	private FacebookFriendDao() {
		init();
	}

	/**
	 * convert the cursor to Facebook beans
	 * 
	 * @param cursor
	 */
	private ArrayList<BaseBean> convertFbCursor(Cursor cursor) {
		if (Engine.debugLog)
			WelravoApp.getAppHelper().logInfo("convertFBContactCursorToBean() : Inside convertFBContactCursorToBean method");

		ArrayList<BaseBean> arrayList = null;
		// A null or closed cursor yields null rather than an empty list. An open cursor with no
		// rows yields an empty list, because isAfterLast is already true after moveToFirst.
		if (cursor != null && !cursor.isClosed()) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logInfo("convertFBContactCursorToBean() : converting cursor to Carrier bean");

			arrayList = new ArrayList<BaseBean>(cursor.getCount());
			cursor.moveToFirst();
			// Column positions are looked up once and reused for every row; getColumnIndex gives
			// -1 for a column the query did not return.
			int facebookID = cursor.getColumnIndex("FACEBOOK_ID");
			int nameIndex = cursor.getColumnIndex("FACEBOOK_NAME");
			int picURLIndex = cursor.getColumnIndex("FACEBOOK_PIC_URL");
			int picLocalPathIndex = cursor.getColumnIndex("FACEBOOK_LOCAL_PIC_PATH");
			int timeIndex = cursor.getColumnIndex("CURRENT_TIME");
			int visibleIndex = cursor.getColumnIndex("IV_USER_ID");
			int invitedIndex = cursor.getColumnIndex("IS_INVITED");
			int contactTypeIndex = cursor.getColumnIndex("CONTACT_TYPE");

			while (!cursor.isAfterLast()) {
				FacebookBean bean = new FacebookBean();

				bean.facebookId = cursor.getLong(facebookID);
				bean.displayName = cursor.getString(nameIndex);
				bean.fbPictureURL = cursor.getString(picURLIndex);
				bean.fbPictureLocalPath = cursor.getString(picLocalPathIndex);
				bean.date = cursor.getLong(timeIndex);
				bean.ivUserId = cursor.getLong(visibleIndex);
				bean.invited = cursor.getInt(invitedIndex);
				bean.contactType = cursor.getString(contactTypeIndex);

				arrayList.add(bean);
				cursor.moveToNext();
			}
			// Closes the cursor the caller passed in, so it must not be used again after
			// conversion.
			if (cursor != null) {
				cursor.close();
			}
		} else {
			arrayList = null;
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logInfo("convertFBContactCursorToBean() : Noting to convert");
		}

		return arrayList;
	}

	/**
	 * convert the cursor to profile bean
	 * 
	 * @param cursor
	 */
	private ArrayList<BaseBean> convertProfileCursor(Cursor cursor) {
		if (Engine.debugLog)
			WelravoApp.getAppHelper().logInfo("convertFBContactCursorToBean() : Inside convertFBContactCursorToBean method");

		ArrayList<BaseBean> arrayList = null;
		if (cursor != null && !cursor.isClosed()) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logInfo("convertFBContactCursorToBean() : converting cursor to Carrier bean");

			arrayList = new ArrayList<BaseBean>(cursor.getCount());
			cursor.moveToFirst();
			int facebookID = cursor.getColumnIndex("FACEBOOK_ID");
			int nameIndex = cursor.getColumnIndex("FACEBOOK_NAME");
			int picURLIndex = cursor.getColumnIndex("FACEBOOK_PIC_URL");
			int picLocalPathIndex = cursor.getColumnIndex("FACEBOOK_LOCAL_PIC_PATH");
			int timeIndex = cursor.getColumnIndex("CURRENT_TIME");
			int visibleIndex = cursor.getColumnIndex("IV_USER_ID");
			int invitedIndex = cursor.getColumnIndex("IS_INVITED");

			while (!cursor.isAfterLast()) {
				ProfileBean bean = new ProfileBean();

				// Reads the same rows as convertFbCursor but maps them to ProfileBean: FACEBOOK_ID
				// becomes contactId, and contactType is fixed to "fb" instead of being read from
				// CONTACT_TYPE.
				bean.contactId = cursor.getLong(facebookID);
				bean.dispName = cursor.getString(nameIndex);
				bean.picRemotePath = cursor.getString(picURLIndex);
				bean.picLocalPath = cursor.getString(picLocalPathIndex);
				bean.date = cursor.getLong(timeIndex);
				bean.ivUserId = cursor.getLong(visibleIndex);
				bean.invited = cursor.getInt(invitedIndex);
				bean.contactType = "fb";
				arrayList.add(bean);
				cursor.moveToNext();
			}
			if (cursor != null) {
				cursor.close();
			}
		} else {
			arrayList = null;
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logInfo("convertFBContactCursorToBean() : Noting to convert");
		}

		return arrayList;
	}

	public static void resetInstance() {
		if (instance != null && instance.insertStatement != null) {
			// Closing the statement before dropping the instance releases its compiled SQL; a
			// later getInstance builds a new DAO and compiles it again.
			instance.insertStatement.close();
		}
		instance = null;

	}

	/**
	 * Compiles the sqlite statements for this db
	 * 
	 * @return boolean
	 */
	private boolean init() {

		compileInsertStatement();
		values = new ContentValues();
		return true;
	}

	/**
	 * Insert Facebook Profiles in the database
	 * 
	 * @param profileList
	 */
	public void insertAll(ArrayList<BaseBean> profileList) {
		try {

			// All rows go into one transaction. If any bind or insert throws, the finally block
			// runs endTransaction without setTransactionSuccessful, so every row of this call is
			// rolled back and the exception propagates.
			Engine.getInstance().getDatabase().database.beginTransaction();
			SQLiteStatement statement = insertStatement;
			for (BaseBean base : profileList) {
				// Every element must be a ProfileBean; any other BaseBean throws
				// ClassCastException and rolls back the batch.
				ProfileBean bean = (ProfileBean) base;

				statement.bindLong(1, bean.contactId);
				
				// Null or empty strings are bound as SQL NULL. The same statement is reused for
				// each row, so every index is rebound each time to avoid carrying over the
				// previous row's value.
				if(!TextUtils.isEmpty(bean.dispName))
					statement.bindString(2, bean.dispName);
				else
					statement.bindNull(2);
				
				if(!TextUtils.isEmpty(bean.picRemotePath))
					statement.bindString(3, bean.picRemotePath);
				else
					statement.bindNull(3);
				
				if(!TextUtils.isEmpty(bean.picLocalPath))
					statement.bindString(4, bean.picLocalPath);
				else
					statement.bindNull(4);
				
				statement.bindLong(5, bean.getDate());
				statement.bindLong(6, bean.ivUserId);
				// IS_INVITED is always written as the string "0", so newly inserted friends start
				// out as not invited.
				statement.bindString(7, String.valueOf(0));
				statement.executeInsert();
			}
			Engine.getInstance().getDatabase().database.setTransactionSuccessful();
		} finally {
			Engine.getInstance().getDatabase().database.endTransaction();
		}
	}

	public ArrayList<BaseBean> getFriends() {
		long startTime = 0;

		if (Engine.debugLog)
			startTime = System.currentTimeMillis();

		ArrayList<BaseBean> facebookFriendArray = null;

		try {
			// Null columns and selection return every column of every row, sorted by
			// FACEBOOK_NAME.
			Cursor cursor = Engine
					.getInstance()
					.getDatabase()
					.query(TableName.FacebookTable, null, null, null, null, null,
							"FACEBOOK_NAME");

			facebookFriendArray = convertFbCursor(cursor);

		} catch (Exception e) {
			// Any exception from the query or the conversion is only logged, and only when
			// debugLog is on; the method then returns null.
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("getAllFacebookFriendData() : caught exception :" + e);
		}

		if (Engine.debugLog)
			WelravoApp.getAppHelper().logInfo(
					"getAllFacebookFriendData() time taken [" + (System.currentTimeMillis() - startTime) + "] ms");

		return facebookFriendArray;
	}

	public ArrayList<BaseBean> getAllProfileFriends() {
		long startTime = 0;

		if (Engine.debugLog)
			startTime = System.currentTimeMillis();

		ArrayList<BaseBean> profileArray = null;

		try {
			Cursor cursor = Engine
					.getInstance()
					.getDatabase()
					.query(TableName.FacebookTable, null, null, null, null, null,
							"FACEBOOK_NAME");

			profileArray = convertProfileCursor(cursor);

		} catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("getAllFacebookFriendData() : caught exception :" + e);
		}

		if (Engine.debugLog)
			WelravoApp.getAppHelper().logInfo(
					"getAllFacebookFriendData() time taken [" + (System.currentTimeMillis() - startTime) + "] ms");

		return profileArray;
	}

	/**
	 * deletes all the facebook friends from the database
	 */
	public ArrayList<BaseBean> getFacebookFriends() {
		// Returns the result of getFriends unchanged: FacebookBean rows ordered by name, or null
		// on failure.
		return getFriends();
	}

	public int deleteAll() {
		return deleteAllFacebookFriends();
	}

	public int deleteAllFacebookFriends() {
		// -1 means delete threw. Otherwise the result is whatever delete returned for removing all
		// rows, since both where arguments are null.
		int result = -1;
		try {
			result = Engine.getInstance().getDatabase().delete(TableName.FacebookTable, null, null);

		} catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("deleteAllFacebookFriendList() : exception caught " + e);
		}

		return result;
	}

	public SQLiteStatement compileInsertStatement() {
		try {
			// The seven placeholders line up in column order with bindings 1 to 7 in insertAll;
			// CONTACT_TYPE is not among the columns written. A compile failure is discarded
			// without logging, and the current field value is returned.
			insertStatement = Engine
					.getInstance()
					.getDatabase()
					.database.compileStatement(
							"insert into FacebookTable(FACEBOOK_ID,FACEBOOK_NAME,FACEBOOK_PIC_URL,FACEBOOK_LOCAL_PIC_PATH,CURRENT_TIME,IV_USER_ID,IS_INVITED) values (?,?,?,?,?,?,?)");
		} catch (Exception ex) {

		}
		return insertStatement;
	}

}
