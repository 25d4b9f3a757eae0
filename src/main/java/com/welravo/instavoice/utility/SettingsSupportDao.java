/*
 * Stores and reads per-user settings as key/value rows in the settings table, and keeps a separate
 * support-contact table; every database read and write goes through
 * Engine.getInstance().getDatabase(). A UserSettingsBean is flattened into one row per key, each
 * row carrying the user id in loggedInId and a syncFlag, with flags written as "1"/"0" and numbers
 * as decimal text; cursorToUserSettings turns such rows back into a bean. saveUserSettings writes
 * key by key with an update that falls back to an insert, while insertUserSettings bulk-inserts a
 * whole row set built by userSettingsToContentValues. markUserSettingsSynced and
 * getPendingUserSettings track which rows are still unsynced. Support contacts are replaced as a
 * whole and then copied into the profile and contact tables under negative ids, and static helpers
 * read a JSON field and check for or add a Google account.
 */
package com.welravo.instavoice.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.SupportContactBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.database.TableName;
import com.welravo.instavoice.contacts.Engine;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsSupportDao {

	/**
	 * Lazily created single instance. The class keeps no other state, so every setting lives in
	 * the database and resetInstance only makes the next getInstance build a new object.
	 */
	private static SettingsSupportDao instance = null;

	/**
	 * Private so that instances come only from getInstance; the isInitialized call changes no
	 * state and its result is discarded.
	 */
	private SettingsSupportDao() {
		isInitialized();
	}

	/**
	 * Creates the instance on the first call and hands back that same object on later calls, until
	 * resetInstance clears the field.
	 */
	public static SettingsSupportDao getInstance() {
		if (instance == null)
			instance = new SettingsSupportDao();
		return instance;
	}



	/**
	 * Writes each field of the bean as its own row identified by loggedInId and key: it first
	 * tries updateSetting and, when that changed no row, calls insertSetting, so a key is created
	 * on the first save and overwritten on later ones. The same syncFlag is stamped on every row
	 * written. Returns the row count of the last update made, taken from the country_manual_trans
	 * key or, when voicemail info is present and already stored, from voicemails_info; rows
	 * created by insert are not counted.
	 */
	public int saveUserSettings (long userId, UserSettingsBean bean, boolean syncFlag) {
		// A null bean writes nothing and returns 0.
		if (bean == null) {
			return 0;
		}
		int updated = 0;
		// Text settings are written only when non-empty, so a null or "" field leaves the stored
		// value as it was instead of clearing it.
		if (!TextUtils.isEmpty(bean.getDefaultRecordMode())) {
			// Each row carries key, value, loggedInId and syncFlag. The same ContentValues serves
			// both the update and the fallback insert, so the update also rewrites key and
			// loggedInId to the values they already hold.
			ContentValues recorrdMode = new ContentValues();
			recorrdMode.put("key", "default_record_mode");
			recorrdMode.put("value", bean.getDefaultRecordMode());
			recorrdMode.put("loggedInId", userId);
			recorrdMode.put("syncFlag", syncFlag);
			// updateSetting returns 0 both when no row matched and when it rejected userId 0 or
			// failed. insertSetting applies the same userId 0 guard, so with a zero id this key is
			// not written at all.
			int rows = updateSetting(userId,"default_record_mode", recorrdMode);
			if (rows <= 0) {
				insertSetting(userId,"default_record_mode", recorrdMode);
			}
		}
		
		if (!TextUtils.isEmpty(bean.getDefaultVoiceMode())) {
			ContentValues voiceMode = new ContentValues();
			voiceMode.put("key", "default_voice_mode");
			voiceMode.put("value", bean.getDefaultVoiceMode());
			voiceMode.put("loggedInId", userId);
			voiceMode.put("syncFlag", syncFlag);
			int rows = updateSetting(userId, "default_voice_mode", voiceMode);
			if (rows <=0) {
				insertSetting(userId, "default_voice_mode", voiceMode);
			}
		}
		
		if (!TextUtils.isEmpty(bean.getRecordTime())) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "recording_time");
			recordTime.put("value", bean.getRecordTime());
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId, "recording_time", recordTime);
			if (rows <=0) {
				insertSetting(userId, "recording_time", recordTime);
			}
		}
		
		if (!TextUtils.isEmpty(bean.getCarrier())) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "carrier");
			recordTime.put("value", bean.getCarrier());
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId, "carrier", recordTime);
			if (rows <=0) {
				insertSetting(userId, "carrier", recordTime);
			}
		}
		
		if (!TextUtils.isEmpty(bean.getStoreLocation())) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "storage_location");
			recordTime.put("value", bean.getStoreLocation());
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId, "storage_location", recordTime);
			if (rows <=0) {
				insertSetting(userId, "storage_location", recordTime);
			}
		}
		
		// Flags are always written, "1" for true and "0" for false, so saving a bean whose flag is
		// cleared overwrites a stored "1" with "0".
		if (bean.isShowFBFriend()) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "show_fb_frnd");
			recordTime.put("value", "1");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId, "show_fb_frnd", recordTime);
			if (rows <=0) {
				insertSetting(userId, "show_fb_frnd", recordTime);
			}
		} else {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "show_fb_frnd");
			recordTime.put("value", "0");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId, "show_fb_frnd", recordTime);
			if (rows <=0) {
				insertSetting(userId, "show_fb_frnd", recordTime);
			}
		}
		
		if (bean.isShowTWFriend()) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "show_tw_frnd");
			recordTime.put("value", "1");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId, "show_tw_frnd", recordTime);
			if (rows <=0) {
				insertSetting(userId, "show_tw_frnd", recordTime);
			}
		} else {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "show_tw_frnd");
			recordTime.put("value", "0");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId, "show_tw_frnd", recordTime);
			if (rows <=0) {
				insertSetting(userId, "show_tw_frnd", recordTime);
			}
		}
		
		if (!TextUtils.isEmpty(bean.getCountry_isd())) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "country_isd");
			recordTime.put("value", bean.getCountry_isd());
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId, "country_isd", recordTime);
			if (rows <=0) {
				insertSetting(userId, "country_isd", recordTime);
			}
		}
		
		// Like the other text settings, the connect URL is written only when non-empty; an empty
		// URL in the bean never removes a stored one.
		if (!TextUtils.isEmpty(bean.getFb_connect_url())) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "fb_connect_url");
			recordTime.put("value", bean.getFb_connect_url());
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId, "fb_connect_url", recordTime);
			if (rows <=0) {
				insertSetting(userId, "fb_connect_url", recordTime);
			}
		}
		
		if (bean.isFacebook_connection()) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "facebook_connection");
			recordTime.put("value", "1");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId, "facebook_connection", recordTime);
			if (rows <=0) {
				insertSetting(userId, "facebook_connection", recordTime);
			}
		} else {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "facebook_connection");
			recordTime.put("value", "0");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId, "facebook_connection", recordTime);
			if (rows <=0) {
				insertSetting(userId, "facebook_connection", recordTime);
			}
		}
		
		if (bean.isFb_connected()) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "fb_connected");
			recordTime.put("value", "1");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "fb_connected", recordTime);
			if (rows <=0) {
				insertSetting(userId, "fb_connected", recordTime);
			}
		} else {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "fb_connected");
			recordTime.put("value", "0");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "fb_connected", recordTime);
			if (rows <=0) {
				insertSetting(userId, "fb_connected", recordTime);
			}
		}
		
		if (bean.isFb_post_enabled()) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "fb_post_enabled");
			recordTime.put("value", "1");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "fb_post_enabled", recordTime);
			if (rows <=0) {
				insertSetting(userId, "fb_post_enabled", recordTime);
			}
		} else {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "fb_post_enabled");
			recordTime.put("value", "0");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "fb_post_enabled", recordTime);
			if (rows <=0) {
				insertSetting(userId, "fb_post_enabled", recordTime);
			}
		}
		
		if (!TextUtils.isEmpty(bean.getTw_connect_url())) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "tw_connect_url");
			recordTime.put("value", bean.getTw_connect_url());
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId, "tw_connect_url", recordTime);
			if (rows <=0) {
				insertSetting(userId, "tw_connect_url", recordTime);
			}
		}
		
		if (bean.isTw_connected()) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "tw_connected");
			recordTime.put("value", "1");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "tw_connected", recordTime);
			if (rows <=0) {
				insertSetting(userId, "tw_connected", recordTime);
			}
		} else {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "tw_connected");
			recordTime.put("value", "0");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "tw_connected", recordTime);
			if (rows <=0) {
				insertSetting(userId, "tw_connected", recordTime);
			}
		}
		
		if (bean.isTw_post_enabled()) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "tw_post_enabled");
			recordTime.put("value", "1");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "tw_post_enabled", recordTime);
			if (rows <=0) {
				insertSetting(userId, "tw_post_enabled", recordTime);
			}
		} else {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "tw_post_enabled");
			recordTime.put("value", "0");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "tw_post_enabled", recordTime);
			if (rows <=0) {
				insertSetting(userId, "tw_post_enabled", recordTime);
			}
		}
		
		if (bean.isTwitter_connection()) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "twitter_connection");
			recordTime.put("value", "1");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "twitter_connection", recordTime);
			if (rows <=0) {
				insertSetting(userId, "twitter_connection", recordTime);
			}
		} else {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "twitter_connection");
			recordTime.put("value", "0");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "twitter_connection", recordTime);
			if (rows <=0) {
				insertSetting(userId, "twitter_connection", recordTime);
			}
		}
		
		if (bean.isVsms_allowed()) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "vsms_allowed");
			recordTime.put("value", "1");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "vsms_allowed", recordTime);
			if (rows <=0) {
				insertSetting(userId, "vsms_allowed", recordTime);
			}
		} else {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "vsms_allowed");
			recordTime.put("value", "0");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "vsms_allowed", recordTime);
			if (rows <=0) {
				insertSetting(userId, "vsms_allowed", recordTime);
			}
		}
		
		// Numbers are written as decimal text only when zero or positive: a phone length of 10 is
		// stored as "10", while -1 skips the key and leaves any stored value in place.
		if (bean.getPhone_len() >= 0) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "phone_len");
			recordTime.put("value", String.valueOf(bean.getPhone_len()));
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId, "phone_len", recordTime);
			if (rows <=0) {
				insertSetting(userId, "phone_len", recordTime);
			}
		}
		
		if (bean.isSend_email_for_iv()) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "send_email_for_iv");
			recordTime.put("value", "1");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "send_email_for_iv", recordTime);
			if (rows <=0) {
				insertSetting(userId, "send_email_for_iv", recordTime);
			}
		} else {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "send_email_for_iv");
			recordTime.put("value", "0");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "send_email_for_iv", recordTime);
			if (rows <=0) {
				insertSetting(userId, "send_email_for_iv", recordTime);
			}
		}
		
		if (bean.isSend_email_for_vb()) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "send_email_for_vb");
			recordTime.put("value", "1");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "send_email_for_vb", recordTime);
			if (rows <=0) {
				insertSetting(userId, "send_email_for_vb", recordTime);
			}
		} else {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "send_email_for_vb");
			recordTime.put("value", "0");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "send_email_for_vb", recordTime);
			if (rows <=0) {
				insertSetting(userId, "send_email_for_vb", recordTime);
			}
		}
		
		if (bean.isSend_email_for_vsms()) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "send_email_for_vsms");
			recordTime.put("value", "1");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "send_email_for_vsms", recordTime);
			if (rows <=0) {
				insertSetting(userId, "send_email_for_vsms", recordTime);
			}
		} else {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "send_email_for_vsms");
			recordTime.put("value", "0");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "send_email_for_vsms", recordTime);
			if (rows <=0) {
				insertSetting(userId, "send_email_for_vsms", recordTime);
			}
		}
		
		if (bean.isSend_sms_for_iv()) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "send_sms_for_iv");
			recordTime.put("value", "1");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "send_sms_for_iv", recordTime);
			if (rows <=0) {
				insertSetting(userId, "send_sms_for_iv", recordTime);
			}
		} else {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "send_sms_for_iv");
			recordTime.put("value", "0");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "send_sms_for_iv", recordTime);
			if (rows <=0) {
				insertSetting(userId, "send_sms_for_iv", recordTime);
			}
		}
		
		if (bean.isSend_sms_for_vb()) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "send_sms_for_vb");
			recordTime.put("value", "1");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "send_sms_for_vb", recordTime);
			if (rows <=0) {
				insertSetting(userId, "send_sms_for_vb", recordTime);
			}
		} else {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "send_sms_for_vb");
			recordTime.put("value", "0");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "send_sms_for_vb", recordTime);
			if (rows <=0) {
				insertSetting(userId, "send_sms_for_vb", recordTime);
			}
		}
		
		if (bean.isSend_sms_for_vsms()) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "send_sms_for_vsms");
			recordTime.put("value", "1");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "send_sms_for_vsms", recordTime);
			if (rows <=0) {
				insertSetting(userId, "send_sms_for_vsms", recordTime);
			}
		} else {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "send_sms_for_vsms");
			recordTime.put("value", "0");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "send_sms_for_vsms", recordTime);
			if (rows <=0) {
				insertSetting(userId, "send_sms_for_vsms", recordTime);
			}
		}

		
		// The fetch counters follow the same rule as phone_len with long values; 1520 is stored as
		// "1520" and a negative counter is not written.
		if (bean.getLast_fetched_contact_trno() >= 0) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "last_fetched_contact_trno");
			recordTime.put("value", String.valueOf(bean.getLast_fetched_contact_trno()));
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "last_fetched_contact_trno", recordTime);
			if (rows <=0) {
				insertSetting(userId, "last_fetched_contact_trno", recordTime);
			}
		}
		
		if (bean.getLast_fetched_msg_activity_id() >= 0) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "last_fetched_msg_activity_id");
			recordTime.put("value", String.valueOf(bean.getLast_fetched_msg_activity_id()));
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "last_fetched_msg_activity_id", recordTime);
			if (rows <=0) {
				insertSetting(userId, "last_fetched_msg_activity_id", recordTime);
			}
		}
		
		if (bean.getLast_fetched_msg_id() >= 0) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "last_fetched_msg_id");
			recordTime.put("value", String.valueOf(bean.getLast_fetched_msg_id()));
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "last_fetched_msg_id", recordTime);
			if (rows <=0) {
				insertSetting(userId, "last_fetched_msg_id", recordTime);
			}
		}
		
		if (bean.getLast_fetched_profile_trno() >= 0) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "last_fetched_profile_trno");
			recordTime.put("value", String.valueOf(bean.getLast_fetched_profile_trno()));
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "last_fetched_profile_trno", recordTime);
			if (rows <=0) {
				insertSetting(userId, "last_fetched_profile_trno", recordTime);
			}
		}
		
		if (bean.isVb_enable()) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "vb_enable");
			recordTime.put("value", "1");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "vb_enable", recordTime);
			if (rows <=0) {
				insertSetting(userId, "vb_enable", recordTime);
			}
		} else {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "vb_enable");
			recordTime.put("value", "0");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "vb_enable", recordTime);
			if (rows <=0) {
				insertSetting(userId, "vb_enable", recordTime);
			}
		}
		
		if (bean.isShare_location()) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "share_location");
			recordTime.put("value", "1");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "share_location", recordTime);
			if (rows <=0) {
				insertSetting(userId, "share_location", recordTime);
			}
		} else {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "share_location");
			recordTime.put("value", "0");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId,  "share_location", recordTime);
			if (rows <=0) {
				insertSetting(userId, "share_location", recordTime);
			}
		}
		
		if (bean.isUsr_manual_trans()) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "usr_manual_trans");
			recordTime.put("value", "1");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId, "usr_manual_trans", recordTime);
			if (rows <=0) {
				insertSetting(userId, "usr_manual_trans", recordTime);
			}
		} else {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "usr_manual_trans");
			recordTime.put("value", "0");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			int rows = updateSetting(userId, "usr_manual_trans", recordTime);
			if (rows <=0) {
				insertSetting(userId, "usr_manual_trans", recordTime);
			}
		}
		
		// Unlike the earlier keys, this update count is kept in updated, which becomes the
		// method's result unless the voicemail step below performs another update.
		if (bean.isCountry_manual_trans()) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "country_manual_trans");
			recordTime.put("value", "1");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			updated = updateSetting(userId, "country_manual_trans", recordTime);
			if (updated <=0) {
				insertSetting(userId, "country_manual_trans", recordTime);
			}
		} else {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "country_manual_trans");
			recordTime.put("value", "0");
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			updated = updateSetting(userId, "country_manual_trans", recordTime);
			if (updated <=0) {
				insertSetting(userId, "country_manual_trans", recordTime);
			}
		}
		
		// Voicemail info is written only when the bean holds at least one voicemail entry; the
		// stored text comes from getVoiceMailsInfoString, not from the list itself.
		if ((bean.getVoiceMailInfoBeans() != null) && (bean.getVoiceMailInfoBeans().size() > 0)) {
			ContentValues recordTime = new ContentValues();
			recordTime.put("key", "voicemails_info");
			recordTime.put("value", bean.getVoiceMailsInfoString());
			recordTime.put("loggedInId", userId);
			recordTime.put("syncFlag", syncFlag);
			// This key looks for an existing row through hasSetting instead of trying an update
			// first; only the update branch changes the returned count.
			boolean has = hasSetting(userId, "voicemails_info");
			if (has) {
				updated = updateSetting(userId, "voicemails_info", recordTime);
			} else {
				// The insert path goes straight to bulkInsert with a one-element array rather than
				// through insertSetting, so it does not pass through that method's key and userId
				// checks.
				ContentValues[] values = new ContentValues[1];
				values[0] = recordTime;
				Engine.getInstance().getDatabase().bulkInsert(TableName.SettingsTable, values);
			}
		}
		return updated;
	}
	
	/**
	 * Updates every row of the user whose key column equals key, replacing the columns present in
	 * values. Returns the number of changed rows; 0 for an empty key, for userId 0, or when the
	 * database call throws. saveUserSettings reads any 0 as a missing row and answers it with an
	 * insert.
	 */
	public int updateSetting( long userId, String key, ContentValues values) {
		int rowsAffected = 0;
		if (TextUtils.isEmpty(key) || userId == 0 ) {
			return rowsAffected;
		}

		try {
			String[] args = { String.valueOf(userId), key};
			rowsAffected = Engine
					.getInstance()
					.getDatabase()
					.update(TableName.SettingsTable,
							values,
							"loggedInId = ? AND key = ? ",
							args);

		} catch (Exception e) {
			// The exception is swallowed; with debugLog off nothing is logged and only the 0
			// result shows that the update failed.
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError(
						"updateTextMessageReadCountById() : exception caught "
								+ e);
		}
		return rowsAffected;

	}
	/**
	 * Turns a cursor over settings rows into one bean by comparing each row's key, ignoring case,
	 * with the known keys and passing the value to the matching setter; keys it does not know are
	 * skipped. It takes ownership of the cursor and closes it after the loop. Returns null for a
	 * null or closed cursor and for a cursor with no rows.
	 */
	private  UserSettingsBean cursorToUserSettings(Cursor cursor) {
		UserSettingsBean userSettings = null;
		
		if (cursor == null  || cursor.isClosed() ) {
			userSettings = null;
		} else {
			// The bean is created only when the cursor has rows. On an empty cursor isAfterLast is
			// already true after moveToFirst, the loop body never runs, and null is returned.
			if (cursor != null && cursor.getCount() > 0){
				userSettings = new UserSettingsBean ();
			}
			
			cursor.moveToFirst();
			
			// Every key test runs for every row, so a later row with the same key overwrites what
			// an earlier row set.
			while (!cursor.isAfterLast()) {
				
				// support_contact keeps both the raw text and the list parsed by
				// AppUtils.parseSupportContacts. The list is set only when parsing yields at least
				// one entry, so a value that parses to nothing still leaves the raw string on the
				// bean.
				if ("support_contact".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					String value = cursor.getString(cursor.getColumnIndex("value"));
					if (!TextUtils.isEmpty(value)) {
						userSettings.setContactSupport(value);
						ArrayList<SupportContactBean> beans = AppUtils.parseSupportContacts(value);
						if ( beans != null && beans.size() > 0) {
							userSettings.setSupportContact(beans);
						}
					}
				}
				
				// Text settings with an empty value are skipped, leaving the bean's default in
				// place rather than setting "".
				if ("default_record_mode".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value"))))
						userSettings.setDefaultRecordMode(cursor.getString(cursor.getColumnIndex("value")));
				}
				
				if ("default_voice_mode".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value"))))
					userSettings.setDefaultVoiceMode(cursor.getString(cursor.getColumnIndex("value")));
				}
				
				if ("recording_time".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value"))))
					userSettings.setRecordTime(cursor.getString(cursor.getColumnIndex("value")));
				}
				
				// A flag is true only for the text "1"; "0", "" or any other text gives false.
				// This matches the "1"/"0" written by saveUserSettings and
				// userSettingsToContentValues.
				if ("vb_enable".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					
					if (cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1")) {
						userSettings.setVb_enable(true);
					} else {
					userSettings.setVb_enable(false);
					}
				}
				
				if ("carrier".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value"))))
					userSettings.setCarrier(cursor.getString(cursor.getColumnIndex("value")));
				}
				
				if ("share_location".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					
					if (cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1")) {
						userSettings.setShare_location(true);
					} else {
					userSettings.setShare_location(false);
					}
				}
				
				if ("storage_location".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value"))))
					userSettings.setStoreLocation(cursor.getString(cursor.getColumnIndex("value")));
				}
				
				if ("show_fb_frnd".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					
					if (cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1")) {
						userSettings.setShowFBFriend(true);
					} else {
					userSettings.setShowFBFriend(false);
					}
				}
				
				if ("show_tw_frnd".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					
					if (cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1")) {
						userSettings.setShowTWFriend(true);
					} else {
					userSettings.setShowTWFriend(false);
					}
				}
				
				if ("country_isd".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value"))))
					userSettings.setCountry_isd(cursor.getString(cursor.getColumnIndex("value")));
				}		
				
				if ("send_email_for_iv".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					
					if (cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1")) {
						userSettings.setSend_email_for_iv(true);
					} else {
						userSettings.setSend_email_for_iv(false);
					}
				}
				
				if ("send_email_for_vsms".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					
					if (cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1")) {
						userSettings.setSend_email_for_vsms(true);
					} else {
						userSettings.setSend_email_for_vsms(false);
					}
				}
				
				if ("send_email_for_vb".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					
					if (cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1")) {
						userSettings.setSend_email_for_vb(true);
					} else {
						userSettings.setSend_email_for_vb(false);
					}
				}
				
				if ("send_sms_for_iv".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					
					if (cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1")) {
						userSettings.setSend_sms_for_iv(true);
					} else {
						userSettings.setSend_sms_for_iv(false);
					}
				}
				
				if ("send_sms_for_vb".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					
					if (cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1")) {
						userSettings.setSend_sms_for_vb(true);
					} else {
						userSettings.setSend_sms_for_vb(false);
					}
				}
				
				if ("send_sms_for_vsms".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					
					if (cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1")) {
						userSettings.setSend_sms_for_vsms(true);
					} else {
						userSettings.setSend_sms_for_vsms(false);
					}
				}
				
				if ("facebook_connection".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					
					if (cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1")) {
						userSettings.setFacebook_connection(true);
					} else {
						userSettings.setFacebook_connection(false);
					}
				}
				
				if ("fb_connect_url".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value"))))
					userSettings.setFb_connect_url(cursor.getString(cursor.getColumnIndex("value")));
				}		
				
				if ("fb_connected".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					
					if (cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1")) {
						userSettings.setFb_connected(true);
					} else {
						userSettings.setFb_connected(false);
					}
				}
				
				if ("fb_post_enabled".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					
					if (cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1")) {
						userSettings.setFb_post_enabled(true);
					} else {
						userSettings.setFb_post_enabled(false);
					}
				}
				
				// Counters are parsed with Long.valueOf. Text that is not a whole number, such as
				// "12a", throws; the exception is logged when debugLog is on and the field keeps
				// its previous value.
				if ("last_fetched_contact_trno".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					String longStr = cursor.getString(cursor.getColumnIndex("value"));
					if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value")))) {
						try {
							userSettings.setLast_fetched_contact_trno(Long.valueOf(longStr));
						} catch (Exception e) {
							if (Engine.debugLog)
								WelravoApp.getAppHelper().logError("Exception in conversion : "+e);
						}
					}
				}
				
				if ("last_fetched_msg_activity_id".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					String longStr = cursor.getString(cursor.getColumnIndex("value"));
					if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value")))) {
						try {
							userSettings.setLast_fetched_msg_activity_id(Long.valueOf(longStr));
						} catch (Exception e) {
							if (Engine.debugLog)
								WelravoApp.getAppHelper().logError("Exception in conversion : "+e);
						}
					}
				}
				
				if ("last_fetched_msg_id".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					String longStr = cursor.getString(cursor.getColumnIndex("value"));
					if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value")))) {
						try {
							userSettings.setLast_fetched_msg_id(Long.valueOf(longStr));
						} catch (Exception e) {
							if (Engine.debugLog)
								WelravoApp.getAppHelper().logError("Exception in conversion : "+e);
						}
					}
				}
				
				if ("last_fetched_profile_trno".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					String longStr = cursor.getString(cursor.getColumnIndex("value"));
					if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value")))) {
						try {
							userSettings.setLast_fetched_profile_trno(Long.valueOf(longStr));
						} catch (Exception e) {
							if (Engine.debugLog)
								WelravoApp.getAppHelper().logError("Exception in conversion : "+e);
						}
					}
				}
				
				// phone_len is parsed as an Integer, so text beyond the int range, such as
				// "3000000000", fails conversion and is skipped like any other bad number.
				if ("phone_len".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					String longStr = cursor.getString(cursor.getColumnIndex("value"));
					if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value")))) {
						try {
							userSettings.setPhone_len(Integer.valueOf(longStr));
						} catch (Exception e) {
							if (Engine.debugLog)
								WelravoApp.getAppHelper().logError("Exception in conversion : "+e);
						}
					}
				}
				
				if ("tw_connect_url".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value"))))
					userSettings.setTw_connect_url(cursor.getString(cursor.getColumnIndex("value")));
				}		
				
				if ("tw_connected".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					
					if (cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1")) {
						userSettings.setTw_connected(true);
					} else {
						userSettings.setTw_connected(false);
					}
				}
				
				if ("tw_post_enabled".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					
					if (cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1")) {
						userSettings.setTw_post_enabled(true);
					} else {
						userSettings.setTw_post_enabled(false);
					}
				}
				
				if ("twitter_connection".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					
					if (cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1")) {
						userSettings.setTwitter_connection(true);
					} else {
						userSettings.setTwitter_connection(false);
					}
				}
				
				if ("vsms_allowed".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					
					if (cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1")) {
						userSettings.setVsms_allowed(true);
					} else {
						userSettings.setVsms_allowed(false);
					}
				}
				
				if ("vsms_allowed".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					
					if (cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1")) {
						userSettings.setVsms_allowed(true);
					} else {
						userSettings.setVsms_allowed(false);
					}
				}
				
				if ("usr_manual_trans".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					
					if (cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1")) {
						userSettings.setUsr_manual_trans(true);
					} else {
						userSettings.setUsr_manual_trans(false);
					}
				}
				
				if ("country_manual_trans".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					
					if (cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1")) {
						userSettings.setCountry_manual_trans(true);
					} else {
						userSettings.setCountry_manual_trans(false);
					}
				}
				
				// An empty voicemail value is set on the bean as null rather than "".
				if ("voicemails_info".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("key")))) {
					String value = cursor.getString(cursor.getColumnIndex("value"));
					if (!TextUtils.isEmpty(value)) {
						userSettings.setVoiceMailsInfoString(value);
					} else {
						userSettings.setVoiceMailsInfoString(null);
					}
				}
				cursor.moveToNext();
			}
			
			// The cursor is closed here because every caller hands it over and never closes it
			// afterwards.
			if (cursor != null){
				cursor.close();
			}
			
		}
		return userSettings;
	}
	
	/**
	 * Returns true and reads or changes nothing.
	 */
	private boolean isInitialized(){
		return true;
	}
	
	/**
	 * Parses jsonString as a JSON object and returns the string stored under key. Returns null
	 * when either argument is empty, when the key is absent, or when the text does not parse as a
	 * JSON object.
	 */
	public static String getJsonValue (String key, String jsonString) {
		String value = null;
		if (TextUtils.isEmpty(key)|| TextUtils.isEmpty(jsonString) ) {
			return value;
		}
		JSONObject obj;
		try {
			// Text such as a JSON array or plain words makes the JSONObject constructor throw
			// JSONException, which is caught below; only the stack trace is printed and null is
			// returned.
			obj = new JSONObject(jsonString);
			
			if (obj.has(key)) {
				return obj.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Replaces the stored support contacts: a non-empty list first empties the support-contact
	 * table, then bulk-inserts one row per bean and copies the beans into the profile and contact
	 * tables. Returns the count reported by bulkInsert. A null or empty list changes nothing and
	 * returns 0.
	 */
	public int saveSupportContacts (ArrayList<SupportContactBean> beans) {
		if (Engine.debugLog)
			WelravoApp.getAppHelper().logDebug("supportContactBulkInsert() : Entry");
		int inserted = 0;

		if (beans != null && beans.size() != 0) {
			// Deleting before the insert makes the new list replace the old one instead of being
			// added beside it.
			deleteAllSupportContacts();
			ContentValues[] cValues = supportContactsToContentValues(beans);
			try {
				inserted = Engine
						.getInstance()
						.getDatabase()
						.bulkInsert(TableName.SupportContactTable,
								cValues);
				// Runs only after the bulk insert returns. If the insert throws, the copy is
				// skipped and the result stays 0; if the copy throws, the count already taken from
				// the insert is still returned.
				insertSupportContactsIntoContactTable(beans);
			} catch (Exception e) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().logError(
							"supportContactBulkInsert() : Exception is : "
									+ e);
			}
		}
		return inserted;
	}
	
	/**
	 * Maps each bean to one row of the five support-contact columns. A null bean still gets an
	 * empty ContentValues at its index, so the array is always as long as the list. Returns null
	 * for a null or empty list.
	 */
	private ContentValues[] supportContactsToContentValues(ArrayList<SupportContactBean> beans) {
		ContentValues[] cValues = null;
		if (beans == null || beans.size() == 0) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logInfo(
						"convertSupportContactBeanToContentValues() : Nothing to convert.");
		} else {
			cValues = new ContentValues[beans.size()];
			for (int i = 0; i < beans.size(); i++) {
				ContentValues cValue = new ContentValues();
				SupportContactBean bean = beans.get(i);
				if (bean != null) {
					cValue.put("SUPPORT_CATEGORY", bean.getSupportCategory());
					cValue.put("CONTACT_TYPE", bean.getContactType());
					cValue.put("CONTACT_ID", bean.getContactId());
					cValue.put("SUPPORT_CAT_ID", bean.getSupportCatID());
					cValue.put("PROFILE_PIC_URL", bean.getPhoto_url());
				}
				cValues[i] = cValue;
			}
		}
		return cValues;
	}
	
	/**
	 * True when AccountManager, obtained for the given context, reports at least one account of
	 * type "com.google"; false when there are none.
	 */
	public static boolean hasGoogleAccount(Context ctx) {
	    final AccountManager accMgr = AccountManager.get(ctx);
	    final Account[] accounts = accMgr.getAccountsByType("com.google");
	    return accounts.length >= 1 ? true : false;
	}
	
	/**
	 * Both intents carry FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is
	 * started from a context that is not an activity. On the newer path EXTRA_ACCOUNT_TYPES limits
	 * the add-account screen to Google accounts.
	 */
	public static Intent createAddAccountIntent(int androidSdkVersion) {
	    Intent intent = null;
	    // From API 15 open the add-account settings screen, otherwise the Google login activity
	    if (androidSdkVersion >=  Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
	        intent = new Intent(Settings.ACTION_ADD_ACCOUNT)
	            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { "com.google" });
	    } else {
	        intent = new Intent();
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        // The target is named by package and class, so starting this intent throws
	        // ActivityNotFoundException on a device that lacks that package.
	        intent.setClassName("com.google.android.gsf", "com.google.android.gsf.login.AccountIntroActivity");
	    }
	    return intent;
	}
	
	/**
	 * Loads every settings row of the user and converts them with cursorToUserSettings, which also
	 * closes the cursor. Returns null when the query throws, leaving the cursor null, or when the
	 * user has no rows.
	 */
	public UserSettingsBean getUserSettings (long loggedInId) {
		if (Engine.debugLog)
			WelravoApp.getAppHelper().logInfo("getUserSettingsOfUser() : Entry");
		Cursor cursor = null;
		// All columns are fetched, although cursorToUserSettings reads only key and value.
		String[] projection = { "*" };
		try {
			String[] selectionArgs = { String.valueOf(loggedInId)};
			cursor = Engine
					.getInstance()
					.getDatabase()
					.query(TableName.SettingsTable,
							projection,
							"loggedInId = ? ",
							selectionArgs, null, null, null);
		} catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError(
						"getUserSettingsOfUser() : Exception is : " + e);
		}

		UserSettingsBean settings = cursorToUserSettings(cursor);
		if (Engine.debugLog)
			WelravoApp.getAppHelper().logInfo("getUserSettingsOfUser() : Exit");
		return settings;
	}
	
	/**
	 * Reads the user's rows whose syncFlag column is false (stored as 0), using the same
	 * conversion as getUserSettings. Returns null when the query fails or nothing matches.
	 */
	public UserSettingsBean getPendingUserSettings(Long loggedInId, boolean syncFlag) {
		Cursor cursor = null;
		String[] projection = { "*"};
		try {
			// always selects unsynced rows; the syncFlag argument is not used
			String[] selectionArgs = { String.valueOf(loggedInId), "0" };
			cursor = Engine
					.getInstance()
					.getDatabase()
					.query(TableName.SettingsTable,
							projection,
							"loggedInId = ? AND syncFlag = ?",
							selectionArgs, null, null, null);
		} catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError(
						"getUserSettingsOfUser() : Exception is : " + e);
		}
		// Rows already marked synced are not in the cursor, so the returned bean holds only the
		// pending keys and keeps its defaults for the rest.
		UserSettingsBean settings = cursorToUserSettings(cursor);
		return settings;
	}
	
	/**
	 * Returns true when the user has a row whose key matches the given key, ignoring case. It
	 * fetches every row of the user and compares keys in Java. A failed query, or a null key,
	 * gives false.
	 */
	public boolean hasSetting(long loggedInId, String key) {
		if (Engine.debugLog)
			WelravoApp.getAppHelper().logInfo("getUserSettingsOfUser() : Entry");
		Cursor cursor = null;
		boolean hasSetting = false;
		String[] projection = { "*" };
		try {
			String[] selectionArgs = { String.valueOf(loggedInId)};
			cursor = Engine
					.getInstance()
					.getDatabase()
					.query(TableName.SettingsTable,
							projection,
							"loggedInId = ? ",
							selectionArgs, null, null, null);
			// moveToFirst returning false covers an empty result and leaves hasSetting false; the
			// loop stops at the first matching row.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					if (cursor.getString(cursor.getColumnIndex("key")).equalsIgnoreCase(key)) {
						hasSetting = true;
						break;
					}
				} while (cursor.moveToNext());
			}
			
		} catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError(
						"getUserSettingsOfUser() : Exception is : " + e);
		} finally {
			// The finally block closes the cursor on every path, including the early break on a
			// match and a thrown exception.
			if (cursor != null) {
				cursor.close();
			}
		}

		return hasSetting;
	}
	
	/**
	 * Builds the full row set for a bean without writing anything; insertUserSettings bulk-inserts
	 * the result. Several keys always get a row, using "" or "0" for an unset value, while
	 * support_contact, country_isd, the two connect URLs, phone_len and the fetch counters get one
	 * only when non-empty or non-negative. Returns null only for a null bean.
	 */
	public ContentValues[] userSettingsToContentValues(UserSettingsBean settings, boolean syncFlag) {
		ContentValues values[] = null;
		if (settings != null) {
			ArrayList<ContentValues> cValuesList = new ArrayList<ContentValues>();
			ContentValues engineVar = null;
			// The user id is read once from the front end's logged-in user rather than passed in,
			// and is put as text on every row.
			String loggedInId = Engine.getInstance().getFrontEnd().getLoggedInUserId();
			
			if (!TextUtils.isEmpty(settings.getDefaultRecordMode())) {
				engineVar = new ContentValues();
				engineVar.put("key", "default_record_mode");
				engineVar.put("value", settings.getDefaultRecordMode());
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				// An empty record mode still yields a row with value "", which
				// cursorToUserSettings later skips, so the bean keeps its default.
				engineVar = new ContentValues();
				engineVar.put("key", "default_record_mode");
				engineVar.put("value","");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
				}
			
			// No else branch here: an empty support contact adds no row at all.
			if (!TextUtils.isEmpty(settings.getContactSupport())) {
				engineVar = new ContentValues();
				engineVar.put("key", "support_contact");
				engineVar.put("value", settings.getContactSupport());
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			if (!TextUtils.isEmpty(settings.getDefaultVoiceMode())) {
				engineVar = new ContentValues();
				engineVar.put("key", "default_voice_mode");
				engineVar.put("value", settings.getDefaultVoiceMode());
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "default_voice_mode");
				engineVar.put("value","");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (!TextUtils.isEmpty(settings.getRecordTime())) {
				engineVar = new ContentValues();
				engineVar.put("key", "recording_time");
				engineVar.put("value", settings.getRecordTime());
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "recording_time");
				engineVar.put("value","");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (!TextUtils.isEmpty(settings.getCarrier())) {
				engineVar = new ContentValues();
				engineVar.put("key", "carrier");
				engineVar.put("value", settings.getCarrier());
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "carrier");
				engineVar.put("value","");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (!TextUtils.isEmpty(settings.getStoreLocation())) {
				engineVar = new ContentValues();
				engineVar.put("key", "storage_location");
				engineVar.put("value", settings.getStoreLocation());
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "storage_location");
				engineVar.put("value","");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (settings.isShowFBFriend()) {
				engineVar = new ContentValues();
				engineVar.put("key", "show_fb_frnd");
				engineVar.put("value", "1");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "show_fb_frnd");
				engineVar.put("value","0");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (settings.isShowTWFriend()) {
				engineVar = new ContentValues();
				engineVar.put("key", "show_tw_frnd");
				engineVar.put("value", "1");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "show_tw_frnd");
				engineVar.put("value","0");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (!TextUtils.isEmpty(settings.getCountry_isd())) {
				engineVar = new ContentValues();
				engineVar.put("key", "country_isd");
				engineVar.put("value", settings.getCountry_isd());
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (!TextUtils.isEmpty(settings.getFb_connect_url())) {
				engineVar = new ContentValues();
				engineVar.put("key", "fb_connect_url");
				engineVar.put("value", settings.getFb_connect_url());
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (settings.isFacebook_connection()) {
				engineVar = new ContentValues();
				engineVar.put("key", "facebook_connection");
				engineVar.put("value", "1");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "facebook_connection");
				engineVar.put("value", "0");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if(settings.isFb_connected()) {
				engineVar = new ContentValues();
				engineVar.put("key", "fb_connected");
				engineVar.put("value", "1");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "fb_connected");
				engineVar.put("value", "0");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (settings.isFb_post_enabled()) {
				engineVar = new ContentValues();
				engineVar.put("key", "fb_post_enabled");
				engineVar.put("value", "1");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "fb_post_enabled");
				engineVar.put("value", "0");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (!TextUtils.isEmpty(settings.getTw_connect_url())) {
				engineVar = new ContentValues();
				engineVar.put("key", "tw_connect_url");
				engineVar.put("value", settings.getTw_connect_url());
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (settings.isTw_connected()) {
				engineVar = new ContentValues();
				engineVar.put("key", "tw_connected");
				engineVar.put("value", "1");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "tw_connected");
				engineVar.put("value", "0");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (settings.isTw_post_enabled()) {
				engineVar = new ContentValues();
				engineVar.put("key", "tw_post_enabled");
				engineVar.put("value", "1");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "tw_post_enabled");
				engineVar.put("value", "0");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (settings.isTwitter_connection()) {
				engineVar = new ContentValues();
				engineVar.put("key", "twitter_connection");
				engineVar.put("value", "1");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "twitter_connection");
				engineVar.put("value", "0");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (settings.isVsms_allowed()) {
				engineVar = new ContentValues();
				engineVar.put("key", "vsms_allowed");
				engineVar.put("value", "1");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "vsms_allowed");
				engineVar.put("value", "0");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			// phone_len is added only when zero or positive; -1 adds no row, 8 adds "8".
			if (settings.getPhone_len() >= 0) {
				engineVar = new ContentValues();
				engineVar.put("key", "phone_len");
				engineVar.put("value", String.valueOf(settings.getPhone_len()));
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (settings.isSend_email_for_iv()) {
				engineVar = new ContentValues();
				engineVar.put("key", "send_email_for_iv");
				engineVar.put("value", "1");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "send_email_for_iv");
				engineVar.put("value", "0");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (settings.isSend_email_for_vb()) {
				engineVar = new ContentValues();
				engineVar.put("key", "send_email_for_vb");
				engineVar.put("value", "1");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "send_email_for_vb");
				engineVar.put("value", "0");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			
			if (settings.isSend_email_for_vsms()) {
				engineVar = new ContentValues();
				engineVar.put("key", "send_email_for_vsms");
				engineVar.put("value", "1");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "send_email_for_vsms");
				engineVar.put("value", "0");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			
			if (settings.isSend_sms_for_iv()) {
				engineVar = new ContentValues();
				engineVar.put("key", "send_sms_for_iv");
				engineVar.put("value", "1");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "send_sms_for_iv");
				engineVar.put("value", "0");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (settings.isSend_sms_for_vb()) {
				engineVar = new ContentValues();
				engineVar.put("key", "send_sms_for_vb");
				engineVar.put("value", "1");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "send_sms_for_vb");
				engineVar.put("value", "0");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			
			if (settings.isSend_sms_for_vsms()) {
				engineVar = new ContentValues();
				engineVar.put("key", "send_sms_for_vsms");
				engineVar.put("value", "1");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "send_sms_for_vsms");
				engineVar.put("value", "0");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (settings.getLast_fetched_contact_trno() >= 0) {
				engineVar = new ContentValues();
				engineVar.put("key", "last_fetched_contact_trno");
				engineVar.put("value", String.valueOf(settings.getLast_fetched_contact_trno()));
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (settings.getLast_fetched_msg_activity_id() >= 0) {
				engineVar = new ContentValues();
				engineVar.put("key", "last_fetched_msg_activity_id");
				engineVar.put("value", String.valueOf(settings.getLast_fetched_msg_activity_id()));
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (settings.getLast_fetched_msg_id() >= 0) {
				engineVar = new ContentValues();
				engineVar.put("key", "last_fetched_msg_id");
				engineVar.put("value", String.valueOf(settings.getLast_fetched_msg_id()));
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (settings.getLast_fetched_profile_trno() >= 0) {
				engineVar = new ContentValues();
				engineVar.put("key", "last_fetched_profile_trno");
				engineVar.put("value", String.valueOf(settings.getLast_fetched_profile_trno()));
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (settings.isShare_location()) {
				engineVar = new ContentValues();
				engineVar.put("key", "share_location");
				engineVar.put("value", "1");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "share_location");
				engineVar.put("value", "0");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (settings.isVb_enable()) {
				engineVar = new ContentValues();
				engineVar.put("key", "vb_enable");
				engineVar.put("value", "1");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "vb_enable");
				engineVar.put("value", "0");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			// Without voicemail entries a row is still added with value "", which
			// cursorToUserSettings reads back as null.
			if ((settings.getVoiceMailInfoBeans() != null) && (settings.getVoiceMailInfoBeans().size() > 0)) {
				engineVar = new ContentValues();
				engineVar.put("key", "voicemails_info");
				engineVar.put("value", settings.getVoiceMailsInfoString());
				engineVar.put("loggedInId", loggedInId);
				engineVar.put("syncFlag", syncFlag);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "voicemails_info");
				engineVar.put("value","");
				engineVar.put("loggedInId", loggedInId);
				engineVar.put("syncFlag", syncFlag);
				cValuesList.add(engineVar);
			}
			
			if (settings.isVb_enable()) {
				engineVar = new ContentValues();
				engineVar.put("key", "vb_enable");
				engineVar.put("value", "1");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "vb_enable");
				engineVar.put("value", "0");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (settings.isUsr_manual_trans()) {
				engineVar = new ContentValues();
				engineVar.put("key", "usr_manual_trans");
				engineVar.put("value", "1");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "usr_manual_trans");
				engineVar.put("value", "0");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			if (settings.isCountry_manual_trans()) {
				engineVar = new ContentValues();
				engineVar.put("key", "country_manual_trans");
				engineVar.put("value", "1");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			} else {
				engineVar = new ContentValues();
				engineVar.put("key", "country_manual_trans");
				engineVar.put("value", "0");
				engineVar.put("syncFlag", syncFlag);
				engineVar.put("loggedInId", loggedInId);
				cValuesList.add(engineVar);
			}
			
			// For a non-null bean the list is never empty, since several keys are added
			// unconditionally; the iterator copies the rows into the array in the order they were
			// added.
			if (cValuesList.size() > 0) {
				values = new ContentValues[cValuesList.size()];
				Iterator<ContentValues> iterator = cValuesList.iterator();
				int i = 0;
				while (iterator.hasNext()) {
					ContentValues rowValues = iterator
							.next();
					values[i] = rowValues;
					i = i + 1;
				}
			}
			
		}
		return values;
	}
	
	/**
	 * Deletes every row of the support-contact table, since no selection is given, and returns the
	 * number deleted; 0 when the call throws.
	 */
	public int deleteAllSupportContacts () {
		Engine engine = Engine.getInstance();
		int value = 0;
		try {
			value = engine.getDatabase().delete(
					TableName.SupportContactTable, null, null);
		} catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError(
						"deleteAllSupportContact() : Exception is : " + e);
		}
		return value;
	}
	
	/**
	 * Sets syncFlag to true on every settings row of the user, so getPendingUserSettings no longer
	 * returns them, and returns the number of rows changed. There is no try here, so a database
	 * exception reaches the caller.
	 */
	public int markUserSettingsSynced(long loggedInId) {
		ContentValues values = new ContentValues();
		values.put("syncFlag", true);
		
		String[] selectionArgs = { String.valueOf(loggedInId) };
		int rows = Engine
				.getInstance()
				.getDatabase()
				.update(TableName.SettingsTable,
						values,
						"loggedInId = ? ",
						selectionArgs);
		return rows;
		
	}
	
	/**
	 * Converts the bean with userSettingsToContentValues and bulk-inserts the rows without looking
	 * for existing ones; saveUserSettings is the path that updates keys in place. Returns the
	 * count from bulkInsert, and 0 for a null bean or when the insert throws.
	 */
	public int insertUserSettings(UserSettingsBean settings, boolean syncFlag) {
		int inserted = 0;
		ContentValues[] cValues = userSettingsToContentValues(settings, syncFlag);
		if (cValues != null && cValues.length != 0) {
			try {
				inserted = Engine
						.getInstance()
						.getDatabase()
						.bulkInsert(
								TableName.SettingsTable,
								cValues);
			} catch (Exception e) {
				if (Engine.debugLog)
					WelravoApp
							.getAppHelper()
							.logError("insertUserSettingsDetailsInDB() : exception caught"
									+ e);
			}
		}
		return inserted;
	}
	
	/**
	 * Inserts values as a new settings row and returns what the database insert returns; 0 for an
	 * empty key, for userId 0, or when the insert throws. key and userId serve only as this check:
	 * the row's columns come from values, which must carry key and loggedInId themselves.
	 */
	public long insertSetting( long userId, String key, ContentValues values) {
		if (TextUtils.isEmpty(key) || userId == 0) {
			return 0;
		}
		long success = 0 ;
		try {
				success = Engine
					.getInstance()
					.getDatabase()
					.insert(TableName.SettingsTable,
							values);
		} catch (Exception e) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().logError("insertMissingUserSettingsDetails() : exception caught "+e);
			}
		}
		
		return success;
	}

	/**
	 * Reads every row and column of the support-contact table. A failed query leaves the cursor
	 * null and the result null; an empty table gives an empty list.
	 */
	public ArrayList<SupportContactBean> getSupportContacts() {
		Cursor cursor = null;
		try {
			cursor = Engine
					.getInstance()
					.getDatabase()
					.query(TableName.SupportContactTable,
							null, null, null,
							null, null, null);
		} catch (Exception e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError(
						"getSupportContacts() : Exception is : " + e);
		}

		return cursorToSupportContacts(cursor);
	}
	
	/**
	 * Builds one bean per row from the five support-contact columns, in cursor order, and closes
	 * the cursor afterwards. Returns null only for a null or closed cursor.
	 */
	private ArrayList<SupportContactBean> cursorToSupportContacts(Cursor cursor) {
		ArrayList<SupportContactBean> msgList = null;
		if (cursor == null || cursor.isClosed()) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logInfo(
						"convertSupportContactCursorToBean() : Noting to convert");
		} else {
			msgList = new ArrayList<SupportContactBean>();

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				SupportContactBean supportContactBean = new SupportContactBean();
				supportContactBean.setSupportCategory(cursor.getString(cursor
						.getColumnIndex("SUPPORT_CATEGORY")));
				supportContactBean.setContactType(cursor.getString(cursor
						.getColumnIndex("CONTACT_TYPE")));
				supportContactBean.setContactId(cursor.getString(cursor
						.getColumnIndex("CONTACT_ID")));
				supportContactBean.setSupportCatID(cursor.getString(cursor
						.getColumnIndex("SUPPORT_CAT_ID")));
				supportContactBean.setPhoto_url(cursor.getString(cursor
						.getColumnIndex("PROFILE_PIC_URL")));
				msgList.add(supportContactBean);
				cursor.moveToNext();
			}
			// Make sure to close the cursor
			if (cursor != null) {
				cursor.close();
			}
		}
		return msgList;
	}
	
	/**
	 * Copies support contacts into the profile and contact tables; with null beans it reloads them
	 * from the support-contact table first. Each bean yields one profile row and one contact row
	 * that share an id from the countdown, so three beans use -1, -2 and -3. Both tables are
	 * written with bulkInsert and nothing is caught here, so exceptions reach the caller;
	 * saveSupportContacts catches them.
	 */
	public void insertSupportContactsIntoContactTable(
			ArrayList<SupportContactBean> beans) {
		if (beans == null) {
			beans = getSupportContacts();
		}
		if (Engine.debugLog)
			WelravoApp.getAppHelper().logDebug("insertSupportToContactTable() : Entry");

		// When the reload also gives null nothing is written; an empty list passes two empty
		// arrays to bulkInsert.
		if (beans != null) {
			ContentValues[] profileCValues = new ContentValues[beans.size()];
			ContentValues[] contactCvalues = new ContentValues[beans.size()];
			int index = 0;
			// support contacts get negative local ids, counting down from -1
			long id = -1;
			Context context = WelravoApp.getAppContext();
			
			Iterator<SupportContactBean> iterator = beans.iterator();
			while (iterator.hasNext()) {
				SupportContactBean bean = (SupportContactBean) iterator.next();

				ContentValues profileCValue = new ContentValues();
				// The profile row takes IV_USER_ID from the bean's contact id and DISPLAY_NAME
				// from its support category, with IS_IV set to 1.
				profileCValue.put("CONTACT_ID", id);
				profileCValue.put("IS_IV", 1);
				profileCValue.put("IV_USER_ID",
						bean.getContactId());
				profileCValue.put("DISPLAY_NAME",
						bean.getSupportCategory());
				profileCValues[index] = profileCValue;

				ContactTableHelper.addToPreferenceSet(bean.getContactId());

				ContentValues contactCValue = new ContentValues();
				contactCValue.put("CONTACT_ID", id);
				// CONTACT_DATA_ID reuses the same negative id as CONTACT_ID. The phone fills both
				// the raw and the normalized number columns, and FORMATTED_NUMBER comes from
				// AppUtils.formatPhoneNumberAs, which is given the phone in both arguments.
				contactCValue.put("CONTACT_DATA_ID", id);
				contactCValue.put("CONTACT_DATA_VALUE",
						bean.getPhone());
				contactCValue.put(
						"CONTACT_DATANUM_NORMALIZED",
						bean.getPhone());
				contactCValue.put("CONTACT_TYPE",
						1);
				contactCValue.put("IV_USER_ID",
						bean.getContactId());
				contactCValue.put("CONTACT_DATA_TYPE", "p");
				contactCValue.put("FORMATTED_NUMBER", AppUtils.formatPhoneNumberAs(context, bean.getPhone(), bean.getPhone()));
				contactCvalues[index] = contactCValue;
				// index and id move together, so the two arrays stay aligned and the row at index
				// i always has id -(i+1).
				index++;
				id--;

			}
			// Profile rows are inserted before contact rows, and both arrays are passed whole.
			Engine.getInstance().getDatabase()
					.bulkInsert(TableName.ProfileTable, profileCValues);
			Engine.getInstance().getDatabase()
					.bulkInsert(TableName.ContactTable, contactCvalues);

		}
	}
	
	/**
	 * Delegates unchanged to saveUserSettings, so every field of the bean is written, not only
	 * those about contacts, and the result is saveUserSettings's last update count.
	 */
	public int saveContactPermissions(long userId, UserSettingsBean bean, boolean syncFlag) {
		return saveUserSettings(userId, bean, syncFlag);
	}

	/**
	 * Same delegation as saveContactPermissions; the bean is written key by key with update
	 * falling back to insert.
	 */
	public int updateUserSettings(long userId, UserSettingsBean bean, boolean syncFlag) {
		return saveUserSettings(userId, bean, syncFlag);
	}

	/**
	 * Updates the setting row of the key when the user has one, otherwise inserts it.
	 */
	public void saveSetting(long userId, String key, ContentValues values) {
		// Checks first and then writes, making two separate database calls, whereas
		// saveUserSettings tries the update directly and inserts only when it changed no rows.
		if (hasSetting(userId, key))
			updateSetting(userId, key, values);
		else
			insertSetting(userId, key, values);
	}

	/**
	 * Clears the singleton field so the next getInstance creates a new object; stored settings and
	 * support contacts stay in the database.
	 */
	public static void resetInstance() {
		instance = null;
	}
}
