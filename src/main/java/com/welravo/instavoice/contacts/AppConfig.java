/*
 * Keeps the app's settings in one private SharedPreferences file behind a lazily created
 * singleton. Getters read a key with a built-in default, and most setters write it back at once
 * with apply(); many differently named methods share one key. putString and putLong also rerun
 * loadFields, so the public fields loginId, profileLoginId, ivUserId, phoneNumber and fetchTime
 * follow those writes, while boolean and int writes leave the fields alone. Server addresses and
 * ports come from system properties on every call. Values kept per number use a key prefix plus
 * the number, and small sets and maps are stored as comma-joined or JSON strings. Directory
 * getters create folders under the app's files directory when asked, and the location methods
 * cache the newest known fix and turn coordinates into a LocationBean through the platform
 * geocoder.
 */
package com.welravo.instavoice.contacts;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.LocationBean;
import com.welravo.instavoice.mqtt.MqttConfig;
import com.welravo.instavoice.utility.CountryHelper;
import com.welravo.instavoice.respbeans.CarrierResp;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's settings, kept in SharedPreferences: login and session, carrier, voicemail, sync
 * state and flags. Setters store at once; getters read the stored value or a default. Also gives
 * the file directories (under the app's files directory) and the addresses of the servers.
 */
public class AppConfig {

    // Addresses of the servers the app talks to. They point at this machine unless the system
    // properties below say otherwise; they are read on every call.

    public static String getIVServerUrl() {
        // The system property is read again on every call, so a property set while the app runs
        // changes the address returned to every later caller. When the property is absent, the
        // built-in default is returned.
        return System.getProperty("iv.server.url", "http://127.0.0.1:8090/iv");
    }

    /**
     * Base URL of a media host (files, channels, groups, ...), served under iv.media.url.
     */
    public static String getHostUrl(String host) {
        // The base and the host are joined with a single slash, so host "files" gives the media
        // base followed by "/files". A null host is appended as the text "null", because string
        // concatenation turns null into that word.
        return System.getProperty("iv.media.url", "http://127.0.0.1:8090/media") + "/" + host;
    }

    public static String getMqttHost() {
        return System.getProperty("iv.mqtt.host", "127.0.0.1");
    }

    public static int getMqttPort() {
        // Integer.parseInt throws NumberFormatException when the property holds anything other
        // than a whole number. A bad value therefore fails every caller instead of falling back to
        // the default port.
        return Integer.parseInt(System.getProperty("iv.mqtt.port", "8883"));
    }

    public static String getStunHost() {
        return System.getProperty("iv.stun.host", "127.0.0.1");
    }

    public static int getStunPort() {
        // The parse rule is the same as in getMqttPort: a non-numeric iv.stun.port property throws
        // instead of using the default.
        return Integer.parseInt(System.getProperty("iv.stun.port", "3478"));
    }

    /**
     * PREFS_NAME and loginPrefsName are aliases of this same name, so all three open the one
     * preferences file that the constructor uses.
     */
    public static final String SHARED_PREFS_NAME = "welravo_prefs";
    public static final String PREFS_NAME = SHARED_PREFS_NAME;
    public static final String loginPrefsName = SHARED_PREFS_NAME;
    /**
     * The string is the same as K_CONTACT_SYNC_FLAG below, so code that reads the preferences with
     * this constant sees the flag written by setContactSyncFlag.
     */
    public static final String CONTACT_SYNC_KEY = "contact_sync_flag";
    public static final String UPLOAD_PROMPT_SHOWN = "upload_prompt_shown";
    public static final String contactsJsonKey = "contacts_json";
    public static final String currentCarrierPrefKey = "current_carrier_code";
    public static final String mtnCarrierCode = "62001";
    public static final String econetCarrierCode = "64804";
    public static final String LOCK_FILE_PREFIX = "iv_";
    public static final String THUMB_DIR_NAME = "thumb";
    public static final String profilePicFolder = "profile";
    public static final String APP_SECURE_KEY = "welravo_android";
    public static final Integer FETCH_MAX_ROWS = 100;
    public static int maxFieldLength = 50;
    public static int maxScreenNameLength = 25;
    public static int maxQueueSize = 200;
    public static boolean debugFlag = false;
    private static boolean forceFlag = false;

    /**
     * The single instance is created by getInstance and dropped by resetInstance. Both methods are
     * static synchronized, so they hold the class lock while they touch this field.
     */
    private static AppConfig instance = null;

    private final Context context;
    private final SharedPreferences prefs;

    /**
     * Only the constructor sets this, copying it from loginId. loadFields never assigns it, so
     * later login writes, clearSessionData and clearUserData all leave it unchanged.
     */
    public String currentLoginId;
    public String loginId;
    public long ivUserId;
    public String phoneNumber;
    public String profileLoginId;
    /**
     * deviceDensity, screenWidth and screenHeight are taken once in the constructor, so a later
     * change of the display metrics, such as a rotation, only shows up in an instance built after
     * resetInstance.
     */
    public String deviceDensity;
    public int screenWidth;
    public int screenHeight;
    /**
     * loadFields loads this from the "fetch_time" key, with 0 when the key has never been stored.
     */
    public long fetchTime;
    public String emptyText = "";
    public CharSequence numberMarker = "+";
    public String messageFlowSent = "s";
    public String senderFlow = "s";

    /**
     * lockObject and withdrawnLock are plain monitors handed out by getLockObject and
     * getWithdrawnLock. They hold no state, so they only order the code that synchronizes on them.
     */
    private final Object lockObject = new Object();
    private final Object withdrawnLock = new Object();
    /**
     * setWithdrawnMessageIds stores the set by reference. The field stays null until that call.
     */
    private HashSet<String> withdrawnMessageIds = null;

    private AppConfig(Context context) {
        this.context = context;
        // prefs must be assigned before loadFields runs, because every getter that loadFields
        // calls reads through it.
        this.prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        loadFields();
        // This runs after loadFields, so it copies the login id that is already stored, or "" when
        // there is none.
        currentLoginId = loginId;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // The density is kept as the decimal text of densityDpi and not as a density bucket name.
        deviceDensity = String.valueOf(metrics.densityDpi);
    }

    /**
     * synchronized stops two threads from building two instances at the same time. The instance is
     * built with the context that WelravoApp.getAppContext returns.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null)
            instance = new AppConfig(WelravoApp.getAppContext());
        return instance;
    }

    public static synchronized void resetInstance() {
        // The next getInstance builds a fresh object that rereads every value from the
        // preferences. Anything still holding the old instance uses the same file, but its public
        // fields only refresh on writes made through that old object.
        instance = null;
    }

    /**
     * The fields read directly by callers follow the stored login values. currentLoginId is the
     * login id of the request in progress, so it starts from the stored one and then is left to
     * the requests.
     */
    private void loadFields() {
        // Each getter reads the in-memory preference map. A value written with apply() is
        // therefore visible here at once, even before it reaches disk.
        loginId = getLoginId();
        profileLoginId = loginId;
        ivUserId = getIvUserId();
        phoneNumber = getPhoneNumber();
        fetchTime = getLong("fetch_time", 0L);
    }

    // storage

    private String getString(String key, String def) {
        // The default is returned when the key is missing. If the key holds a value of another
        // type, SharedPreferences throws ClassCastException instead of returning the default.
        return prefs.getString(key, def);
    }

    private void putString(String key, String value) {
        // apply() updates the in-memory map at once and writes to disk later, so loadFields on the
        // next line already sees the new value.
        prefs.edit().putString(key, value).apply();
        // Only putString and putLong reload the mirrored fields. Those fields hold only string and
        // long values, so a boolean or int write cannot change them.
        loadFields();
    }

    private boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    private void putBoolean(String key, boolean value) {
        // There is no loadFields call here, because none of the mirrored public fields comes from
        // a boolean key.
        prefs.edit().putBoolean(key, value).apply();
    }

    private int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    private void putInt(String key, int value) {
        // There is no reload here either, for the same reason as putBoolean: no mirrored field is
        // an int.
        prefs.edit().putInt(key, value).apply();
    }

    private long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    private void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
        // The reload is what keeps ivUserId current, because that field comes from a long key
        // written through here.
        loadFields();
    }

    private static long parseLong(String value) {
        try {
            // Surrounding spaces are trimmed before parsing, so " 42 " gives 42. Null, "" and
            // non-numeric text such as "12a" all give 0, and no exception reaches the caller.
            return TextUtils.isEmpty(value) ? 0L : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public SharedPreferences getPreferences() {
        // Writes made directly through the returned object skip loadFields, so the public fields
        // keep their old values until the next putString or putLong.
        return prefs;
    }

    public void removeKey(String key) {
        // loadFields is not called, so removeKey("login_id") leaves loginId holding the old value
        // until some later string or long write.
        prefs.edit().remove(key).apply();
    }

    // stored values

    private static final String K_LOGIN_ID = "login_id";
    /**
     * All eight getters read the same key and return "" when it is missing.
     */
    public String getLoginId() { return getString(K_LOGIN_ID, ""); }
    public String getLoggedInNumber() { return getString(K_LOGIN_ID, ""); }
    public String getPrimaryNumber() { return getString(K_LOGIN_ID, ""); }
    public String getPrimaryPhoneNumber() { return getString(K_LOGIN_ID, ""); }
    public String getMobileNumber() { return getString(K_LOGIN_ID, ""); }
    public String getUserContact() { return getString(K_LOGIN_ID, ""); }
    public String getLoggedInUserContact() { return getString(K_LOGIN_ID, ""); }
    public String getLoginNumber() { return getString(K_LOGIN_ID, ""); }
    /**
     * Both setters write the same key. loadFields then refreshes loginId and profileLoginId, but
     * not currentLoginId.
     */
    public void setLoginId(String value) { putString(K_LOGIN_ID, value); }
    public void setRegisteredNumber(String value) { putString(K_LOGIN_ID, value); }

    private static final String K_LOGIN_TYPE = "login_type";
    /** the login number as the screens show it (an e-mail login as it is) */
    public String getLoginIdFormatted() {
        // When the stored login type is "e", the raw login id is returned. For any other type,
        // including an unset one, the login id is passed as both the second and third argument to
        // AppUtils.formatPhoneNumberAs.
        return "e".equals(getString(K_LOGIN_TYPE, "")) ? getLoginId() : com.welravo.instavoice.utility.AppUtils.formatPhoneNumberAs(context, getLoginId(), getLoginId());
    }
    /** the login type the sign-up or sign-in used: "e" e-mail, "p" phone */
    public void setLoginIdFormatted(String value) { putString(K_LOGIN_TYPE, value); }

    private static final String K_PHONE_NUMBER = "phone_number";
    public String getPhoneNumber() { return getString(K_PHONE_NUMBER, ""); }
    public String getSavedPhoneNumber() { return getString(K_PHONE_NUMBER, ""); }
    public String getUserPhoneNumber() { return getString(K_PHONE_NUMBER, ""); }
    public void setPhoneNumber(String value) { putString(K_PHONE_NUMBER, value); }
    public void setLocalPhoneNumber(String value) { putString(K_PHONE_NUMBER, value); }

    private static final String K_IV_USER_ID = "iv_user_id";
    /**
     * getUserId and getDirectoryManager read this same key, and all three return 0 when no user id
     * is stored.
     */
    public long getIvUserId() { return getLong(K_IV_USER_ID, 0L); }
    public long getUserId() { return getLong(K_IV_USER_ID, 0L); }
    public long getDirectoryManager() { return getLong(K_IV_USER_ID, 0L); }
    /**
     * The text is converted with parseLong, so "123" stores 123 while "" or "abc" stores 0.
     * putLong then refreshes ivUserId.
     */
    public void setIvUserId(String value) { putLong(K_IV_USER_ID, parseLong(value)); }

    private static final String K_USER_SECURE_KEY = "user_secure_key";
    /**
     * All four getters read the same key, and setSessionToken writes the same key that
     * setUserSecureKey writes.
     */
    public String getUserSecureKey() { return getString(K_USER_SECURE_KEY, ""); }
    public String getCallEngine() { return getString(K_USER_SECURE_KEY, ""); }
    public String getSecureKey() { return getString(K_USER_SECURE_KEY, ""); }
    public String getLoginSecureKey() { return getString(K_USER_SECURE_KEY, ""); }
    public void setUserSecureKey(String value) { putString(K_USER_SECURE_KEY, value); }
    public void setSessionToken(String value) { putString(K_USER_SECURE_KEY, value); }

    private static final String K_APP_SECURE_KEY = "app_secure_key";
    /**
     * Both getters return the APP_SECURE_KEY constant until a value is stored under
     * "app_secure_key". getAppSecureKey returns the same string typed as Object.
     */
    public String getNetworkState() { return getString(K_APP_SECURE_KEY, APP_SECURE_KEY); }
    public Object getAppSecureKey() { return getString(K_APP_SECURE_KEY, APP_SECURE_KEY); }
    /** the install referrer, sent as app_tracker_data (getAppTrackerData); null drops it */
    public void setAppSecureKeyRaw(String value) { putString("app_tracker_data", value); }

    private static final String K_REG_SECURE_KEY = "reg_secure_key";
    public String getRegSecureKey() { return getString(K_REG_SECURE_KEY, ""); }
    public void setRegSecureKey(String value) { putString(K_REG_SECURE_KEY, value); }

    /**
     * This delegates to the FCM token key. There is no separate storage for a cloud key.
     */
    public String getCloudSecureKey() { return getFcmToken(); }

    private static final String K_COUNTRY_CODE = "country_code";
    public String getCountryCode() { return getString(K_COUNTRY_CODE, ""); }
    public String getUserCountryCode() { return getString(K_COUNTRY_CODE, ""); }
    public void setCountryCode(String value) { putString(K_COUNTRY_CODE, value); }

    private static final String K_COUNTRY_ISD = "country_isd";
    public String getCountryIsd() { return getString(K_COUNTRY_ISD, ""); }
    public String getCountryIsdCode() { return getString(K_COUNTRY_ISD, ""); }
    public String getIsdCode() { return getString(K_COUNTRY_ISD, ""); }
    public void setCountryIsd(String value) { putString(K_COUNTRY_ISD, value); }
    public void setCountryIsdCode(String value) { putString(K_COUNTRY_ISD, value); }
    public void setIsdCode(String value) { putString(K_COUNTRY_ISD, value); }

    private static final String K_COUNTRY_ISO = "country_iso";
    public String getCountryIso() { return getString(K_COUNTRY_ISO, ""); }
    public void setCountryIso(String value) { putString(K_COUNTRY_ISO, value); }

    private static final String K_SEL_COUNTRY_ISO = "sel_country_iso";
    public String getSelCountryIso() { return getString(K_SEL_COUNTRY_ISO, ""); }
    public void setSelCountryIso(String value) { putString(K_SEL_COUNTRY_ISO, value); }

    private static final String K_COUNTRY_SIM_ISO = "country_sim_iso";
    public String getCountrySimIso() { return getString(K_COUNTRY_SIM_ISO, ""); }
    public void setCountrySimIso(String value) { putString(K_COUNTRY_SIM_ISO, value); }
    public void setSimCountryIso(String value) { putString(K_COUNTRY_SIM_ISO, value); }

    private static final String K_MAX_PHONE_LEN = "max_phone_len";
    /**
     * The lengths are stored as strings, with "15" as the default, so callers have to parse them
     * before comparing.
     */
    public String getPhoneLen() { return getString(K_MAX_PHONE_LEN, "15"); }
    public String getPhoneNumLength() { return getString(K_MAX_PHONE_LEN, "15"); }
    public String getMaxPhoneNumberLength() { return getString(K_MAX_PHONE_LEN, "15"); }
    public void setPhoneLen(String value) { putString(K_MAX_PHONE_LEN, value); }
    public void setPhoneNumLength(String value) { putString(K_MAX_PHONE_LEN, value); }

    private static final String K_MIN_PHONE_LEN = "min_phone_len";
    /**
     * The minimum length also comes back as text, with "6" when unset.
     */
    public String getMinPhoneNumberLength() { return getString(K_MIN_PHONE_LEN, "6"); }
    public void setMinPhoneLen(String value) { putString(K_MIN_PHONE_LEN, value); }
    public void setMinPhoneNumLength(String value) { putString(K_MIN_PHONE_LEN, value); }

    private static final String K_PASSWORD = "password";
    public String getPassword() { return getString(K_PASSWORD, ""); }
    public void setPassword(String value) { putString(K_PASSWORD, value); }

    private static final String K_LOGGED_IN = "LOGGED_IN";
    /**
     * hasLoggedInNumber reads this same boolean flag. It does not check the stored login id.
     */
    public boolean isLoggedIn() { return getBoolean(K_LOGGED_IN, false); }
    public boolean hasLoggedInNumber() { return getBoolean(K_LOGGED_IN, false); }
    public void setLoggedIn(boolean value) { putBoolean(K_LOGGED_IN, value); }
    public void setSignedIn(boolean value) { putBoolean(K_LOGGED_IN, value); }

    private static final String K_NEW_USER = "new_user";
    public boolean isNewUser() { return getBoolean(K_NEW_USER, false); }
    public void setNewUser(boolean value) { putBoolean(K_NEW_USER, value); }
    public void setNewUserFlag(boolean value) { putBoolean(K_NEW_USER, value); }

    private static final String K_CODE_REQUEST_TIME = "code_request_time";
    public void setCodeRequestTime(long value) { putLong(K_CODE_REQUEST_TIME, value); }

    private static final String K_CARRIER_BRANDING = "carrier_branding";
    public String getCarrierBranding() { return getString(K_CARRIER_BRANDING, ""); }
    public void setCarrierBranding(String value) { putString(K_CARRIER_BRANDING, value); }

    private static final String K_CARRIER_JSON = "carrier_json";
    /** the carrier chosen per number, {"<number>": {"country_cd", "network_id", "vsms_id", ...}}, as in the settings */
    public String getCarrierJson() { return getCarrier(); }

    private static final String K_CARRIER_LOGO_FILE_PATH = "carrier_logo_file_path";
    public String getCarrierLogoFilePath() { return getString(K_CARRIER_LOGO_FILE_PATH, ""); }
    public void setCarrierLogoFilePath(String value) { putString(K_CARRIER_LOGO_FILE_PATH, value); }

    private static final String K_CARRIER_LOGO_HOME_PATH = "carrier_logo_home_path";
    public String getCarrierLogoHomePath() { return getString(K_CARRIER_LOGO_HOME_PATH, ""); }
    public void setCarrierLogoHomePath(String value) { putString(K_CARRIER_LOGO_HOME_PATH, value); }

    private static final String K_CARRIER_LOGO_PATH = "carrier_logo_path";
    public String getCarrierLogoPath() { return getString(K_CARRIER_LOGO_PATH, ""); }
    public void setCarrierLogoPath(String value) { putString(K_CARRIER_LOGO_PATH, value); }

    private static final String K_OTHER_CARRIER_LOGO_PATH = "other_carrier_logo_path";
    public void setOtherCarrierLogoPath(String value) { putString(K_OTHER_CARRIER_LOGO_PATH, value); }

    private static final String K_CARRIER_NOT_LISTED = "carrier_not_listed";
    public boolean isCarrierNotListed() { return getBoolean(K_CARRIER_NOT_LISTED, false); }
    public void setCarrierNotListed(boolean value) { putBoolean(K_CARRIER_NOT_LISTED, value); }
    public void setCarrierNotInList(boolean value) { putBoolean(K_CARRIER_NOT_LISTED, value); }

    private static final String K_CARRIER_NUMBER = "carrier_number";
    public void setCarrierNumber(String value) { putString(K_CARRIER_NUMBER, value); }

    private static final String K_CONTACT_SYNC_FLAG = "contact_sync_flag";
    public boolean getContactSyncFlag() { return getBoolean(K_CONTACT_SYNC_FLAG, false); }
    public boolean isContactsSynced() { return getBoolean(K_CONTACT_SYNC_FLAG, false); }
    /**
     * A null Boolean stores false, so the wrapper argument never causes an unboxing failure.
     */
    public void setContactSyncFlag(Boolean value) { putBoolean(K_CONTACT_SYNC_FLAG, value != null && value); }

    private static final String K_CONTACT_SYNC_PERMISSION = "contact_sync_permission";
    public boolean getContactSyncPermissionFlag() { return getBoolean(K_CONTACT_SYNC_PERMISSION, false); }
    public boolean isContactSyncAllowed() { return getBoolean(K_CONTACT_SYNC_PERMISSION, false); }
    public void setContactSyncPermissionFlag(boolean value) { putBoolean(K_CONTACT_SYNC_PERMISSION, value); }
    /**
     * setContactSyncPermission and setSelContactSyncPerm map null to false, while
     * setContactSyncPermissionFlag takes a primitive.
     */
    public void setContactSyncPermission(Boolean value) { putBoolean(K_CONTACT_SYNC_PERMISSION, value != null && value); }
    public void setSelContactSyncPerm(Boolean value) { putBoolean(K_CONTACT_SYNC_PERMISSION, value != null && value); }

    private static final String K_CONTACT_SYNC_STATUS = "contact_sync_status";
    public void setContactSyncStatus(int value) { putInt(K_CONTACT_SYNC_STATUS, value); }

    private static final String K_FIRST_TIME_CONTACT_SYNC_STATUS = "first_time_contact_sync_status";
    public int getFirstTimeContactSyncStatus() { return getInt(K_FIRST_TIME_CONTACT_SYNC_STATUS, 0); }
    public void setFirstTimeContactSyncStatus(int value) { putInt(K_FIRST_TIME_CONTACT_SYNC_STATUS, value); }

    private static final String K_CONTACT_UPLOAD_COUNT = "contact_upload_count";
    public void setContactUploadCount(int value) { putInt(K_CONTACT_UPLOAD_COUNT, value); }

    private static final String K_CONTACT_UPLOAD_REQUIRED = "contact_upload_required";
    public void setContactUploadRequired(boolean value) { putBoolean(K_CONTACT_UPLOAD_REQUIRED, value); }

    private static final String K_CONTACT_UPLOAD_STARTED = "contact_upload_started";
    public void setContactUploadStarted(boolean value) { putBoolean(K_CONTACT_UPLOAD_STARTED, value); }

    private static final String K_CONTACTS_FETCH_AFTER_TRNO = "contacts_fetch_after_trno";
    public long getContactsFetchAfterTrno() { return getLong(K_CONTACTS_FETCH_AFTER_TRNO, 0L); }
    /**
     * A null Long stores 0. The other setter writes the same key from a primitive.
     */
    public void setLastTrNo(Long value) { putLong(K_CONTACTS_FETCH_AFTER_TRNO, value == null ? 0L : value); }
    public void setLastTrno(long value) { putLong(K_CONTACTS_FETCH_AFTER_TRNO, value); }

    private static final String K_GROUP_FETCH_AFTER_TRNO = "group_fetch_after_trno";
    /**
     * The value is boxed from a primitive read with default 0, so it is never null.
     */
    public Long getGroupFetchAfterTrno() { return Long.valueOf(getLong(K_GROUP_FETCH_AFTER_TRNO, 0L)); }
    public void setLastGrno(long value) { putLong(K_GROUP_FETCH_AFTER_TRNO, value); }
    public void setLastGrpTrNo(long value) { putLong(K_GROUP_FETCH_AFTER_TRNO, value); }

    private static final String K_CUSTOM_SETTINGS = "custom_settings";
    /**
     * The null default lets callers tell "never stored" apart from an empty string.
     */
    public String getCustomSettings() { return getString(K_CUSTOM_SETTINGS, null); }
    public void setCustomSettings(String value) { putString(K_CUSTOM_SETTINGS, value); }

    private static final String K_DEVICE_ID = "device_id";
    public long getDeviceId() { return getLong(K_DEVICE_ID, 0L); }
    /**
     * The device id text is converted like setIvUserId: empty or non-numeric text stores 0.
     */
    public void setDeviceId(String value) { putLong(K_DEVICE_ID, parseLong(value)); }

    private static final String K_DOWNLOAD_IMG_DATA = "download_img_data";
    public String getDownloadImgData() { return getString(K_DOWNLOAD_IMG_DATA, ""); }
    public void setDownloadImgData(String value) { putString(K_DOWNLOAD_IMG_DATA, value); }

    private static final String K_EMAIL_VERIFIED = "email_verified";
    public boolean isEmailVerified() { return getBoolean(K_EMAIL_VERIFIED, false); }
    public void setEmailVerified(boolean value) { putBoolean(K_EMAIL_VERIFIED, value); }

    private static final String K_EVENT_LONG_QUEUE = "event_long_queue";
    /**
     * Both event queue getters return null when nothing is stored. Only the long queue has a
     * setter here.
     */
    public String getEventLongQueue() { return getString(K_EVENT_LONG_QUEUE, null); }
    public void setEventLongQueue(String value) { putString(K_EVENT_LONG_QUEUE, value); }

    private static final String K_EVENT_SHORT_QUEUE = "event_short_queue";
    public String getEventShortQueue() { return getString(K_EVENT_SHORT_QUEUE, null); }

    private static final String K_EVENT_TIMESTAMP = "event_timestamp";
    public long getEventTimestamp() { return getLong(K_EVENT_TIMESTAMP, 0L); }
    public void setEventTimestamp(long value) { putLong(K_EVENT_TIMESTAMP, value); }

    private static final String K_FCM_TOKEN = "fcm_token";
    public String getFcmToken() { return getString(K_FCM_TOKEN, ""); }
    /**
     * getRegistrationToken returns the same FCM token typed as Object. The two setters write the
     * same key.
     */
    public Object getRegistrationToken() { return getString(K_FCM_TOKEN, ""); }
    public void setFcmToken(String value) { putString(K_FCM_TOKEN, value); }
    public void setFcmRegistrationId(String value) { putString(K_FCM_TOKEN, value); }

    private static final String K_FCM_REGISTRATION_SENT = "fcm_registration_sent";
    public boolean isFcmRegistrationSent() { return getBoolean(K_FCM_REGISTRATION_SENT, false); }
    public void setFcmRegistrationSent(boolean value) { putBoolean(K_FCM_REGISTRATION_SENT, value); }

    private static final String K_FCM_TOKEN_SENT_TO_VOIP = "fcm_token_sent_to_voip";
    public boolean isFcmTokenSentToVoip() { return getBoolean(K_FCM_TOKEN_SENT_TO_VOIP, false); }
    public void setFcmTokenSentToVoip(boolean value) { putBoolean(K_FCM_TOKEN_SENT_TO_VOIP, value); }

    private static final String K_FETCH_GROUP_DATA = "fetch_group_data";
    public boolean isFetchGroupData() { return getBoolean(K_FETCH_GROUP_DATA, false); }
    public void setFetchGroupData(boolean value) { putBoolean(K_FETCH_GROUP_DATA, value); }

    private static final String K_FETCH_VOIP_INFO = "fetch_voip_info";
    public void setFetchVoipInfo(boolean value) { putBoolean(K_FETCH_VOIP_INFO, value); }

    private static final String K_HIDDEN_USER_IDS = "hidden_user_ids";
    /**
     * Each call builds a new set from the stored text, so changes to the returned set are kept
     * only after setHiddenUserIds is called with it.
     */
    public HashSet<String> getHiddenUserIds() { return parseCommaSet(getString(K_HIDDEN_USER_IDS, "")); }
    /**
     * A null set stores "". The order of the joined ids follows HashSet iteration and so is not
     * fixed.
     */
    public void setHiddenUserIds(HashSet<String> value) { putString(K_HIDDEN_USER_IDS, joinUserIds(value)); }

    private static final String K_BLOCKED_USER_IDS = "blocked_user_ids";
    public HashSet<String> getBlockedUserIds() { return parseCommaSet(getString(K_BLOCKED_USER_IDS, "")); }
    public HashSet<String> getBlockedIds() { return parseCommaSet(getString(K_BLOCKED_USER_IDS, "")); }
    public void setBlockedUserIds(HashSet<String> value) { putString(K_BLOCKED_USER_IDS, joinUserIds(value)); }

    private static final String K_IDENTIFIED_IV_USERS = "identified_iv_users";
    public String getIdentifiedIvUsers() { return getString(K_IDENTIFIED_IV_USERS, ""); }
    public void setIdentifiedIvUsers(String value) { putString(K_IDENTIFIED_IV_USERS, value); }

    private static final String K_IDENTIFIED_GROUP_ID = "identified_group_id";
    public void setIdentifiedGroupId(String value) { putString(K_IDENTIFIED_GROUP_ID, value); }

    private static final String K_INVITE_URL_SMS = "invite_url_sms";
    public String getInviteUrlSms() { return getString(K_INVITE_URL_SMS, ""); }
    public void setInviteUrlSms(String value) { putString(K_INVITE_URL_SMS, value); }

    private static final String K_IS_SAMSUNG = "is_samsung";
    public String getIsSamsung() { return getString(K_IS_SAMSUNG, ""); }
    public void setIsSamsung(String value) { putString(K_IS_SAMSUNG, value); }

    private static final String K_IV_HOME_LOGO = "iv_home_logo";
    public String getIvHomeLogo() { return getString(K_IV_HOME_LOGO, ""); }
    public void setIvHomeLogo(String value) { putString(K_IV_HOME_LOGO, value); }

    private static final String K_IV_PROMO_IMAGE = "iv_promo_image";
    public String getIvPromoImage() { return getString(K_IV_PROMO_IMAGE, ""); }
    public void setIvPromoImage(String value) { putString(K_IV_PROMO_IMAGE, value); }

    private static final String K_IV_SUPPORTED_IMAGE = "iv_supported_image";
    public void setIvSupportedImage(String value) { putString(K_IV_SUPPORTED_IMAGE, value); }

    private static final String K_IV_USER_DEVICE_ID = "iv_user_device_id";
    /**
     * With nothing stored the two getters differ: getIvUserDeviceId returns -1 and getPnDeviceId
     * returns 0. The setter stores 0 for a null argument.
     */
    public Long getIvUserDeviceId() { return Long.valueOf(getLong(K_IV_USER_DEVICE_ID, -1L)); }
    public Long getPnDeviceId() { return Long.valueOf(getLong(K_IV_USER_DEVICE_ID, 0L)); }
    public void setIvUserDeviceId(Long value) { putLong(K_IV_USER_DEVICE_ID, value == null ? 0L : value); }

    private static final String K_JSON_QUOTA_STR = "json_quota_str";
    public String getJsonQuotaStr() { return getString(K_JSON_QUOTA_STR, ""); }
    public void setJsonQuotaStr(String value) { putString(K_JSON_QUOTA_STR, value); }

    private static final String K_KEYBOARD_HEIGHT = "keyboard_height";
    public int getKeyboardHeight() { return getInt(K_KEYBOARD_HEIGHT, 0); }
    public void setKeyboardHeight(int value) { putInt(K_KEYBOARD_HEIGHT, value); }

    private static final String K_LAST_CONTACT_SYNC_TIME = "last_contact_sync_time";
    public long getLastContactSyncTime() { return getLong(K_LAST_CONTACT_SYNC_TIME, 0L); }
    public void setLastContactSyncTime(long value) { putLong(K_LAST_CONTACT_SYNC_TIME, value); }

    private static final String K_LAST_FETCH_MSG_REQ_TIME = "last_fetch_msg_req_time";
    public long getLastFetchMsgReqTime() { return getLong(K_LAST_FETCH_MSG_REQ_TIME, 0L); }
    public void setLastFetchMsgReqTime(long value) { putLong(K_LAST_FETCH_MSG_REQ_TIME, value); }

    private static final String K_LAST_FETCHED_ACTIVITY_ID = "last_fetched_activity_id";
    public Long getLastFetchedActivityId() { return Long.valueOf(getLong(K_LAST_FETCHED_ACTIVITY_ID, 0L)); }
    public void setLastFetchedActivityId(Long value) { putLong(K_LAST_FETCHED_ACTIVITY_ID, value == null ? 0L : value); }

    private static final String K_MAX_MSG_ID = "max_msg_id";
    public Long getMaxMsgId() { return Long.valueOf(getLong(K_MAX_MSG_ID, 0L)); }
    /**
     * This reads the same key as getMaxMsgId, but as a primitive long.
     */
    public long getLastFetchedMsgId() { return getLong(K_MAX_MSG_ID, 0L); }
    public void setMaxMsgId(Long value) { putLong(K_MAX_MSG_ID, value == null ? 0L : value); }

    private static final String K_LAST_MESSAGE_ID = "last_message_id";
    public Long getLastMessageId() { return Long.valueOf(getLong(K_LAST_MESSAGE_ID, 0L)); }
    public void setLastMessageId(long value) { putLong(K_LAST_MESSAGE_ID, value); }

    private static final String K_LAST_SYNC_TIME = "last_sync_time";
    public long getLastSyncTime() { return getLong(K_LAST_SYNC_TIME, 0L); }
    public void setLastSyncTime(long value) { putLong(K_LAST_SYNC_TIME, value); }

    private static final String K_LAST_LOCATION_TIME = "last_location_time";
    public long getLastLocationFetchTime() { return getLong(K_LAST_LOCATION_TIME, 0L); }
    public void setLastLocationTime(long value) { putLong(K_LAST_LOCATION_TIME, value); }

    private static final String K_LOCATION_NAME = "location_name";
    public String getLocationName() { return getString(K_LOCATION_NAME, ""); }
    public String getCurrentAddress() { return getString(K_LOCATION_NAME, ""); }
    public void saveLocationName(String value) { putString(K_LOCATION_NAME, value); }

    private static final String K_LOAD_IV_USER_LIST = "load_iv_user_list";
    public boolean isLoadIvUserList() { return getBoolean(K_LOAD_IV_USER_LIST, false); }
    public void setLoadIvUserList(boolean value) { putBoolean(K_LOAD_IV_USER_LIST, value); }

    private static final String K_LOAD_GROUP_LIST = "load_group_list";
    public void setLoadGroupList(boolean value) { putBoolean(K_LOAD_GROUP_LIST, value); }

    private static final String K_NEEDS_SYNC = "needs_sync";
    public boolean needsSync() { return getBoolean(K_NEEDS_SYNC, false); }
    /**
     * This reads the flag that setUploadContactsPending writes, not the needs_sync key used by the
     * getter and setter next to it.
     */
    public boolean shouldSyncContacts() { return getBoolean(K_UPLOAD_CONTACTS_PENDING, false); }
    public void setNeedsSync(boolean value) { putBoolean(K_NEEDS_SYNC, value); }

    private static final String K_OFFLINE_READ_MSG = "offline_read_msg";
    public String getOfflineReadMsg() { return getString(K_OFFLINE_READ_MSG, ""); }
    public void setOfflineReadMsg(String value) { putString(K_OFFLINE_READ_MSG, value); }

    private static final String K_OTP_CALL_TIME_DELAY = "otp_call_time_delay";
    public void setOtpCallTimeDelay(long value) { putLong(K_OTP_CALL_TIME_DELAY, value); }

    private static final String K_PENDING_SYNC_RUNNING = "pending_sync_running";
    public boolean isPendingSyncRunning() { return getBoolean(K_PENDING_SYNC_RUNNING, false); }
    public void setPendingSyncRunning(boolean value) { putBoolean(K_PENDING_SYNC_RUNNING, value); }

    private static final String K_PREFERENCE_LIST = "preference_list";
    public String getPreferenceList() { return getString(K_PREFERENCE_LIST, ""); }
    public void setPreferenceList(String value) { putString(K_PREFERENCE_LIST, value); }

    private static final String K_PREFERENCE_LIST_REFRESH = "preference_list_refresh";
    public boolean isPreferenceListRefreshNeeded() { return getBoolean(K_PREFERENCE_LIST_REFRESH, false); }
    public void setPreferenceListRefreshNeeded(boolean value) { putBoolean(K_PREFERENCE_LIST_REFRESH, value); }

    private static final String K_PREFERENCE_USER_IDS = "preference_user_ids";
    public String getPreferenceUserIds() { return getString(K_PREFERENCE_USER_IDS, ""); }
    public void setPreferenceUserIds(String value) { putString(K_PREFERENCE_USER_IDS, value); }

    private static final String K_PIN_RECEIVED_TIME = "pin_received_time";
    public void setPinReceivedTime(long value) { putLong(K_PIN_RECEIVED_TIME, value); }

    private static final String K_PROFILE_PIC_PATH = "profile_pic_path";
    public String getProfilePicPath() { return getString(K_PROFILE_PIC_PATH, ""); }
    public void setProfilePicPath(String value) { putString(K_PROFILE_PIC_PATH, value); }
    public void setProfilePicLocalPath(String value) { putString(K_PROFILE_PIC_PATH, value); }
    public void setPicPath(String value) { putString(K_PROFILE_PIC_PATH, value); }

    private static final String K_REACH_ME_INTRO = "reach_me_intro";
    public boolean isReachMeIntroShown() { return getBoolean(K_REACH_ME_INTRO, false); }
    public void setReachMeIntro(boolean value) { putBoolean(K_REACH_ME_INTRO, value); }

    private static final String K_RING_EXPIRY_MIN = "ring_expiry_min";
    public void setRingExpiryMin(int value) { putInt(K_RING_EXPIRY_MIN, value); }

    private static final String K_SCREEN_STATUS = "screen_status";
    public int getScreenStatus() { return getInt(K_SCREEN_STATUS, 0); }
    public void setScreenStatus(int value) { putInt(K_SCREEN_STATUS, value); }

    /**
     * This key has the same text, "time_zone", as K_TIME_ZONE below. setSelectedTimeZoneCountry
     * and setTimeZone therefore overwrite each other, and getTimeZone, getTimeZoneCountryName and
     * getSelectedTimeZoneCountry all return whichever was written last.
     */
    private static final String K_SELECTED_TIME_ZONE_COUNTRY = "time_zone";
    public String getTimeZoneCountryName() { return getString(K_SELECTED_TIME_ZONE_COUNTRY, ""); }
    public void setSelectedTimeZoneCountry(String value) { putString(K_SELECTED_TIME_ZONE_COUNTRY, value); }

    /**
     * "time_zone_name" is also K_TIME_ZONE_NAME, so setSelectedTimeZoneName and setTimeZoneName
     * share one value that getTimeZoneName reads.
     */
    private static final String K_SELECTED_TIME_ZONE_NAME = "time_zone_name";
    public void setSelectedTimeZoneName(String value) { putString(K_SELECTED_TIME_ZONE_NAME, value); }

    private static final String K_TIME_ZONE = "time_zone";
    public void setTimeZone(String value) { putString(K_TIME_ZONE, value); }

    private static final String K_TIME_ZONE_NAME = "time_zone_name";
    public String getTimeZoneName() { return getString(K_TIME_ZONE_NAME, ""); }
    public void setTimeZoneName(String value) { putString(K_TIME_ZONE_NAME, value); }

    private static final String K_SHARE_LOCATION = "share_location";
    public boolean isShareLocation() { return getBoolean(K_SHARE_LOCATION, false); }
    public boolean isShareLocationEnabled() { return getBoolean(K_SHARE_LOCATION, false); }
    public boolean isLocationSharingEnabled() { return getBoolean(K_SHARE_LOCATION, false); }
    public boolean isLocationAllowed() { return getBoolean(K_SHARE_LOCATION, false); }
    public void setShareLocation(boolean value) { putBoolean(K_SHARE_LOCATION, value); }
    public void setShareLocationEnabled(boolean value) { putBoolean(K_SHARE_LOCATION, value); }

    private static final String K_SYNC_COMPLETE = "sync_complete";
    public boolean isSyncComplete() { return getBoolean(K_SYNC_COMPLETE, false); }
    /**
     * This is the inverse of the same flag: it reports true until setSyncComplete(true) has been
     * called.
     */
    public boolean isFirstSync() { return !getBoolean(K_SYNC_COMPLETE, false); }
    public void setSyncComplete(boolean value) { putBoolean(K_SYNC_COMPLETE, value); }

    private static final String K_TEST_CARRIER = "test_carrier";
    public boolean isTestCarrierEnabled() { return getBoolean(K_TEST_CARRIER, false); }
    public void setTestCarrierEnabled(boolean value) { putBoolean(K_TEST_CARRIER, value); }

    private static final String K_TRANSCRIPTION_MSG_ID = "transcription_msg_id";
    public long getTransMsgId() { return getLong(K_TRANSCRIPTION_MSG_ID, 0L); }
    /**
     * The int is widened to long. setLastTranscribedMsgId and onTranscriptReceived write the same
     * key.
     */
    public void setTransMsgId(int value) { putLong(K_TRANSCRIPTION_MSG_ID, value); }

    private static final String K_UNVERIFIED_USER_CONTACTS = "unverified_user_contacts";
    public String getUnverifiedUserContacts() { return getString(K_UNVERIFIED_USER_CONTACTS, ""); }
    public void setUnverifiedUserContacts(String value) { putString(K_UNVERIFIED_USER_CONTACTS, value); }

    private static final String K_USER_CONTACTS = "user_contacts";
    public String getUserContacts() { return getString(K_USER_CONTACTS, ""); }
    public String getUserContactsJson() { return getString(K_USER_CONTACTS, ""); }
    public void setUserContacts(String value) { putString(K_USER_CONTACTS, value); }

    private static final String K_VB_ENABLED = "vb_enabled";
    public boolean isVbEnabled() { return getBoolean(K_VB_ENABLED, false); }
    public boolean isVoboloEnabled() { return getBoolean(K_VB_ENABLED, false); }
    public boolean isBlogShareEnabled() { return getBoolean(K_VB_ENABLED, false); }
    /**
     * A null Boolean stores false. The primitive setter below writes the same key.
     */
    public void setVbEnabled(Boolean value) { putBoolean(K_VB_ENABLED, value != null && value); }
    public void setVoboloEnabled(boolean value) { putBoolean(K_VB_ENABLED, value); }

    private static final String K_VOICE_MAILS_INFO = "voice_mails_info";
    public String getVoiceMailsInfo() { return getString(K_VOICE_MAILS_INFO, ""); }
    public void setVoiceMailsInfo(String value) { putString(K_VOICE_MAILS_INFO, value); }
    public void setVoiceMailInfo(String value) { putString(K_VOICE_MAILS_INFO, value); }

    private static final String K_VOICEMAIL = "voicemail";
    public String getVoicemail() { return getString(K_VOICEMAIL, ""); }
    public void setVoicemail(String value) { putString(K_VOICEMAIL, value); }

    private static final String K_VOICEMAIL_ENABLED = "voicemail_enabled";
    public boolean isVoicemailEnabled() { return getBoolean(K_VOICEMAIL_ENABLED, false); }
    public void setVoicemailEnabled(boolean value) { putBoolean(K_VOICEMAIL_ENABLED, value); }

    private static final String K_VOICEMAIL_ON_BOARD = "voicemail_on_board";
    public boolean isVoicemailOnBoard() { return getBoolean(K_VOICEMAIL_ON_BOARD, false); }
    public void setVoicemailOnBoardFlag(boolean value) { putBoolean(K_VOICEMAIL_ON_BOARD, value); }

    private static final String K_VOICEMAIL_PERSONALIZATION = "voicemail_personalization";
    public boolean isVoicemailPersonalization() { return getBoolean(K_VOICEMAIL_PERSONALIZATION, false); }
    public void setVoicemailPersonalization(boolean value) { putBoolean(K_VOICEMAIL_PERSONALIZATION, value); }

    private static final String K_VOICEMAIL_SCREEN_STATUS = "voicemail_screen_status";
    public int getVoicemailScreenStatus() { return getInt(K_VOICEMAIL_SCREEN_STATUS, 0); }
    public void setVoicemailScreenStatus(int value) { putInt(K_VOICEMAIL_SCREEN_STATUS, value); }

    private static final String K_VOICEMAIL_SETTINGS = "voicemail_settings";
    public String getVoicemailSettings() { return getString(K_VOICEMAIL_SETTINGS, ""); }
    public void setVoicemailSettings(String value) { putString(K_VOICEMAIL_SETTINGS, value); }

    private static final String K_VOICEMAIL_STATUS = "voicemail_status";
    public int getVoicemailStatus() { return getInt(K_VOICEMAIL_STATUS, 0); }
    public void setVoicemailStatus(int value) { putInt(K_VOICEMAIL_STATUS, value); }

    private static final String K_VOICEMAIL_SETUP_STATE = "voicemail_setup_state";
    public void setVoicemailSetupState(int value) { putInt(K_VOICEMAIL_SETUP_STATE, value); }

    private static final String K_VOICEMAIL_SETUP_SKIPPED = "voicemail_setup_skipped";
    public void setVoicemailSetupSkipped(boolean value) { putBoolean(K_VOICEMAIL_SETUP_SKIPPED, value); }

    private static final String K_VOICEMAIL_PROMPT_SHOWN = "voicemail_prompt_shown";
    /**
     * This is the inverse of the prompt-shown flag, so setup counts as pending until
     * setVoicemailPromptShown(true) is called.
     */
    public boolean isVoicemailSetupPending() { return !getBoolean(K_VOICEMAIL_PROMPT_SHOWN, false); }
    public void setVoicemailPromptShown(boolean value) { putBoolean(K_VOICEMAIL_PROMPT_SHOWN, value); }

    private static final String K_VOICEMAIL_SCREEN_SHOWN = "voicemail_screen_shown";
    public boolean isVoiceMailActivationShown() { return getBoolean(K_VOICEMAIL_SCREEN_SHOWN, false); }
    public void setVoicemailScreenShown(boolean value) { putBoolean(K_VOICEMAIL_SCREEN_SHOWN, value); }

    private static final String K_VOIP_ENABLE_NUMBER_LIST = "voip_enable_number_list";
    public String getVoipEnableNumberList() { return getString(K_VOIP_ENABLE_NUMBER_LIST, ""); }
    public String getNumberList() { return getString(K_VOIP_ENABLE_NUMBER_LIST, ""); }
    public void setVoipEnableNumberList(String value) { putString(K_VOIP_ENABLE_NUMBER_LIST, value); }

    private static final String K_VOIP_ENABLED = "voip_enabled";
    public int getVoipEnabled() { return getInt(K_VOIP_ENABLED, 0); }
    public int getVoipStatus() { return getInt(K_VOIP_ENABLED, 0); }
    public void setVoipEnabled(int value) { putInt(K_VOIP_ENABLED, value); }
    public void setVoipEnabledFlag(int value) { putInt(K_VOIP_ENABLED, value); }

    private static final String K_WITHDRAW_DELETE_MSGS = "withdraw_delete_msgs";
    public String getWithdrawDeleteMsgs() { return getString(K_WITHDRAW_DELETE_MSGS, ""); }
    public void setWithdrawDeleteMsgs(String value) { putString(K_WITHDRAW_DELETE_MSGS, value); }

    private static final String K_ANALYTICS_DEMOGRAPHIC = "analytics_demographic";
    /**
     * Unlike most flags this one defaults to true, so it reads as enabled until false is stored.
     */
    public boolean isAnalyticsDemographic() { return getBoolean(K_ANALYTICS_DEMOGRAPHIC, true); }
    public void setAnalyticsDemographic(boolean value) { putBoolean(K_ANALYTICS_DEMOGRAPHIC, value); }

    private static final String K_APPS_FIRST_LAUNCH = "apps_first_launch";
    /**
     * The default is true, so before any write the app reports a first launch. Passing null to the
     * setter stores false.
     */
    public boolean isAppsFirstLaunch() { return getBoolean(K_APPS_FIRST_LAUNCH, true); }
    public void setAppsFirstLaunch(Boolean value) { putBoolean(K_APPS_FIRST_LAUNCH, value != null && value); }

    private static final String K_FACEBOOK_CONNECTED = "facebook_connected";
    public boolean isFacebookConnected() { return getBoolean(K_FACEBOOK_CONNECTED, false); }
    public boolean isConnected() { return getBoolean(K_FACEBOOK_CONNECTED, false); }
    public boolean isFbConnected() { return getBoolean(K_FACEBOOK_CONNECTED, false); }
    public void setFacebookConnection(boolean value) { putBoolean(K_FACEBOOK_CONNECTED, value); }

    private static final String K_TWITTER_CONNECTED = "twitter_connected";
    public boolean isTwitterConnected() { return getBoolean(K_TWITTER_CONNECTED, false); }
    public void setTwitterConnection(boolean value) { putBoolean(K_TWITTER_CONNECTED, value); }

    private static final String K_FB_POST_ENABLED = "fb_post_enabled";
    public void setFbPostEnabled(boolean value) { putBoolean(K_FB_POST_ENABLED, value); }

    private static final String K_TW_POST_ENABLED = "tw_post_enabled";
    public void setTwPostEnabled(boolean value) { putBoolean(K_TW_POST_ENABLED, value); }

    private static final String K_FB_CONNECT_URL = "fb_connect_url";
    public void setFbConnectUrl(String value) { putString(K_FB_CONNECT_URL, value); }

    private static final String K_TW_CONNECT_URL = "tw_connect_url";
    public void setTwConnectUrl(String value) { putString(K_TW_CONNECT_URL, value); }

    private static final String K_DOCS_URL = "docs_url";
    public void setDocsUrl(String value) { putString(K_DOCS_URL, value); }

    private static final String K_FB_PWD_CHANGE_ERROR = "fb_pwd_change_error";
    public void setFbPwdChangeError(boolean value) { putBoolean(K_FB_PWD_CHANGE_ERROR, value); }

    private static final String K_VOICE_TO_TEXT_ENABLED = "voice_to_text_enabled";
    public boolean isVoiceToTextEnabled() { return getBoolean(K_VOICE_TO_TEXT_ENABLED, false); }
    public void setVoiceToTextEnabled(boolean value) { putBoolean(K_VOICE_TO_TEXT_ENABLED, value); }

    private static final String K_VOICE_TO_TEXT_AVAILABLE = "voice_to_text_available";
    public void setVoiceToTextAvailable(boolean value) { putBoolean(K_VOICE_TO_TEXT_AVAILABLE, value); }

    private static final String K_VOICE_VERIF = "voice_verif";
    public void setVoiceVerif(boolean value) { putBoolean(K_VOICE_VERIF, value); }

    private static final String K_HLR_SCREEN_MODE = "hlr_screen_mode";
    public void setHlrScreenMode(int value) { putInt(K_HLR_SCREEN_MODE, value); }

    private static final String K_CHANNELS_BANNER_SHOWN = "channels_banner_shown";
    public void setChennelsBannerShown(boolean value) { putBoolean(K_CHANNELS_BANNER_SHOWN, value); }

    private static final String K_RING_INFORMATIVE_SHOWN = "ring_informative_shown";
    public void setRingInformativeShown(boolean value) { putBoolean(K_RING_INFORMATIVE_SHOWN, value); }

    private static final String K_GOOGLE_INAPP_BILLING = "google_inapp_billing";
    public void setGoogleInappBillingAllowed(boolean value) { putBoolean(K_GOOGLE_INAPP_BILLING, value); }

    private static final String K_PURCHASE_FLAG = "purchase_flag";
    public void setPurchaseFlag(boolean value) { putBoolean(K_PURCHASE_FLAG, value); }

    private static final String K_SESSION_FLAG = "session_flag";
    public void setSessionFlag(boolean value) { putBoolean(K_SESSION_FLAG, value); }

    private static final String K_FROM_ACTIVITY = "from_activity";
    public void setFromActivity(int value) { putInt(K_FROM_ACTIVITY, value); }

    private static final String K_GENDER = "gender";
    public void setGender(String value) { putString(K_GENDER, value); }

    private static final String K_DATE_OF_BIRTH = "date_of_birth";
    public void setDateOfBirth(long value) { putLong(K_DATE_OF_BIRTH, value); }

    private static final String K_PHONE_NUMBER_EDITED = "phone_number_edited";
    public void setPhoneNumberEdited(boolean value) { putBoolean(K_PHONE_NUMBER_EDITED, value); }

    private static final String K_PHONE_UPDATED = "phone_updated";
    public void setPhoneUpdated(Boolean value) { putBoolean(K_PHONE_UPDATED, value != null && value); }

    private static final String K_PROFILE_LOADED = "profile_loaded";
    public void setProfileLoaded(boolean value) { putBoolean(K_PROFILE_LOADED, value); }

    // the profile typed during sign-up waits for the first contact sync (needsSync, event 119)
    private static final String K_PROFILE_UPDATED = K_NEEDS_SYNC;
    public void setProfileUpdated(boolean value) { putBoolean(K_PROFILE_UPDATED, value); }

    private static final String K_SIGN_UP_STEP = "sign_up_step";
    public void setSignUpStep(int value) { putInt(K_SIGN_UP_STEP, value); }

    private static final String K_SIGNUP_COMPLETE = "signup_complete";
    public void setSignupComplete(boolean value) { putBoolean(K_SIGNUP_COMPLETE, value); }

    private static final String K_SYNC_CONTACTS_PENDING = "sync_contacts_pending";
    public void setSyncContactsPending(boolean value) { putBoolean(K_SYNC_CONTACTS_PENDING, value); }

    private static final String K_UPLOAD_CONTACTS_PENDING = "upload_contacts_pending";
    public void setUploadContactsPending(boolean value) { putBoolean(K_UPLOAD_CONTACTS_PENDING, value); }

    private static final String K_SYNC_IN_PROGRESS = "sync_in_progress";
    public void setSyncInProgress(boolean value) { putBoolean(K_SYNC_IN_PROGRESS, value); }

    private static final String K_SYNC_STATE = "sync_state";
    public void setSyncState(int value) { putInt(K_SYNC_STATE, value); }

    private static final String K_USER_STATUS = "user_status";
    public void setUserStatus(int value) { putInt(K_USER_STATUS, value); }

    private static final String K_SENDER_ID = "sender_id";
    public void setSenderId(String value) { putString(K_SENDER_ID, value); }

    private static final String K_CI_FIELD = "ci_field";
    public void setCiField(String value) { putString(K_CI_FIELD, value); }

    private static final String K_APP_SETTINGS_VALUE = "app_settings_value";
    public void setAppSettingsValue(String value) { putString(K_APP_SETTINGS_VALUE, value); }

    private static final String K_DEBUG_LOG_ENABLED = "debug_log_enabled";
    public void setDebugLogEnabled(boolean value) { putBoolean(K_DEBUG_LOG_ENABLED, value); }

    private static final String K_CURRENT_CONVERSATION_ID = "current_conversation_id";
    public void setCurrentConversationId(int value) { putInt(K_CURRENT_CONVERSATION_ID, value); }

    private static final String K_PENDING_TEXT_MESSAGE = "pending_text_message";
    /**
     * The null default tells callers that nothing was saved. setPendingTextMessage and
     * saveTextMessageJson write this key, and storing null removes it.
     */
    public String getInterruptedTextMessage() { return getString(K_PENDING_TEXT_MESSAGE, null); }
    public void setPendingTextMessage(String value) { putString(K_PENDING_TEXT_MESSAGE, value); }
    public void saveTextMessageJson(String value) { putString(K_PENDING_TEXT_MESSAGE, value); }

    private static final String K_PENDING_VOICE_MESSAGE = "pending_voice_message";
    /**
     * This works like the text message: null means none is saved, and both setters write the same
     * key.
     */
    public String getInterruptedAudioMessage() { return getString(K_PENDING_VOICE_MESSAGE, null); }
    public void setPendingVoiceMessage(String value) { putString(K_PENDING_VOICE_MESSAGE, value); }
    public void saveMediaMessageJson(String value) { putString(K_PENDING_VOICE_MESSAGE, value); }

    // ids and sets

    public String getIvUserIdStr() { return String.valueOf(getIvUserId()); }
    /**
     * Each of these returns the numeric user id as decimal text, which is "0" when no id is
     * stored.
     */
    public String getLoggedInUserId() { return getIvUserIdStr(); }
    public String getLoggedInUserIdString() { return getIvUserIdStr(); }
    public String getUserIdString() { return getIvUserIdStr(); }
    public String getLoginUserId() { return getIvUserIdStr(); }
    public String getCurrentUser() { return getIvUserIdStr(); }
    public String getSenderIvId() { return getIvUserIdStr(); }
    public String getUserContactId() { return getLoginId(); }
    public CharSequence getDisplayPhoneNumber() { return getLoginIdFormatted(); }
    /**
     * This is true only when the phone number key holds a non-empty string.
     */
    public boolean isUserPhoneNumberSet() { return !TextUtils.isEmpty(getPhoneNumber()); }

    /**
     * The receiver of the incoming VoIP call being logged: this user (the caller is its tel contact).
     */
    public String getReceiverIvId() { return getIvUserIdStr(); }

    public String getClientAppVersion() {
        try {
            // The version name of the installed package is looked up. Any exception, such as
            // NameNotFoundException, makes the method return "".
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public Object getClientIvVersion() { return getClientAppVersion(); }

    /**
     * The code-request, OTP delay and PIN times are read back with 0 when their setters have never
     * run. getResendInterval and getResendTimeout both return the OTP delay.
     */
    public long getCodeRequestTime() { return getLong(K_CODE_REQUEST_TIME, 0L); }
    public long getOtpCallTimeDelay() { return getLong(K_OTP_CALL_TIME_DELAY, 0L); }
    public long getResendInterval() { return getOtpCallTimeDelay(); }
    public long getResendTimeout() { return getOtpCallTimeDelay(); }
    public long getPinReceivedTime() { return getLong(K_PIN_RECEIVED_TIME, 0L); }

    public String getTimeZone() { return getString(K_TIME_ZONE, ""); }
    public String getSelectedTimeZoneCountry() { return getString(K_SELECTED_TIME_ZONE_COUNTRY, ""); }

    public String hashSetToString(HashSet<String> set) { return joinUserIds(set); }

    public String joinUserIds(HashSet<String> set) {
        // The ids are joined with plain commas, so {a, b} becomes "a,b" or "b,a". A null set gives
        // "".
        return set == null ? "" : TextUtils.join(",", set);
    }

    public HashSet<String> parseCommaSet(String value) {
        HashSet<String> set = new HashSet<String>();
        // Null and "" give an empty set. Each entry is trimmed and blank entries are dropped, so "
        // 5, ,7 " gives {5, 7}, and a repeated id appears once.
        if (!TextUtils.isEmpty(value)) {
            for (String id : value.split(",")) {
                if (id.trim().length() > 0)
                    set.add(id.trim());
            }
        }
        return set;
    }

    public HashSet<String> parseUserIdSet(String value) { return parseCommaSet(value); }

    public CharSequence getBlockedUsersRaw() { return getString(K_BLOCKED_USER_IDS, ""); }

    /**
     * Blocked and hidden users as one quoted, comma separated list for an SQL IN clause.
     */
    public String getExcludedUsersSqlList() {
        // getBlockedUserIds returns a fresh set, so addAll merges the hidden ids without changing
        // the stored blocked list.
        HashSet<String> ids = getBlockedUserIds();
        ids.addAll(getHiddenUserIds());
        // The list starts with '' so that an IN clause stays valid when no ids are stored. Each id
        // is quoted with its inner quotes doubled, so {7, o'k} gives '','7','o''k', in no fixed
        // order.
        StringBuilder list = new StringBuilder("''");
        for (String id : ids)
            list.append(",'").append(id.replace("'", "''")).append("'");
        return list.toString();
    }

    public void setBlockedLong(Long count) { putLong("blocked_count", count == null ? 0L : count); }

    public HashMap<String, String> getIvUserContactMap() { return readMap("iv_user_contact_map"); }
    public HashMap<String, String> getUserSecureKeyMap() { return readMap("user_secure_key_map"); }

    /**
     * A null map stores null, which removes the key. Any other map is stored as a JSON object of
     * its entries.
     */
    public void setCarrierMap(HashMap<String, String> map) { putString("carrier_map", map == null ? null : new JSONObject(map).toString()); }

    private HashMap<String, String> readMap(String key) {
        HashMap<String, String> map = new HashMap<String, String>();
        // A parse failure is swallowed. The method then returns the entries read before the
        // failure, which is none when the stored text is not a JSON object.
        try {
            // A missing key parses as "{}", which gives an empty map.
            JSONObject json = new JSONObject(getString(key, "{}"));
            JSONArray names = json.names();
            // names() returns null for an empty object, so the null check guards the loop.
            for (int i = 0; names != null && i < names.length(); i++)
                map.put(names.getString(i), json.getString(names.getString(i)));
        } catch (Exception e) {
        }
        return map;
    }

    /**
     * The stored count is read and then written back, so stored 5 plus count 3 stores 8, and a
     * negative count subtracts. putInt does not reload the fields.
     */
    public void addMsgCount(int count) { putInt("msg_count", getInt("msg_count", 0) + count); }

    public void addDialedActivationNumber(String number) {
        // A fresh set is read, so adding a number that is already there leaves it unchanged but
        // still rewrites the key.
        HashSet<String> numbers = getDialedActivationNumbers();
        numbers.add(number);
        putString("dialed_activation_numbers", joinUserIds(numbers));
    }

    public HashSet<String> getDialedActivationNumbers() { return parseCommaSet(getString("dialed_activation_numbers", "")); }

    public void setActivationDialed(String number) { addDialedActivationNumber(number); }

    public HashSet<String> getVoicemailActivatedNumbers() {
        HashSet<String> numbers = new HashSet<String>();
        // Every stored entry is scanned. Only keys with the vm_phone_status_ prefix whose value is
        // an Integer equal to 1 count: vm_phone_status_X holding 1 yields X, while a status of 2
        // or a non-int value is skipped.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith("vm_phone_status_") && Integer.valueOf(1).equals(entry.getValue()))
                numbers.add(entry.getKey().substring("vm_phone_status_".length()));
        }
        return numbers;
    }

    /**
     * The key prefix has to match the one getVoicemailActivatedNumbers scans, or the number is
     * never reported as activated.
     */
    public void setVoicemailPhoneStatus(String number, int status) { putInt("vm_phone_status_" + number, status); }
    public void updateVoicemailStatus(String number, int status) { setVoicemailPhoneStatus(number, status); }

    /**
     * HLR status is stored as a per-number int under "hlr_status_" plus the number, with 0 when
     * unset. setHlrForNumber writes the same key.
     */
    public int getHlrRequestStatus(String number) { return getInt("hlr_status_" + number, 0); }
    public void setHlrRequestStatus(String number, int status) { putInt("hlr_status_" + number, status); }
    public void setHlrForNumber(String number, int status) { setHlrRequestStatus(number, status); }

    /**
     * The flag is a per-number boolean under "self_call_" plus the number. The two names below
     * write the same key.
     */
    public void setSelfCallInitiated(boolean started, String number) { putBoolean("self_call_" + number, started); }
    public void setSelfCallMade(boolean made, String number) { setSelfCallInitiated(made, number); }
    public void setSelfCallStarted(boolean started, String number) { setSelfCallInitiated(started, number); }

    public void setUssdError(String number, String text) { putString("ussd_error_" + number, text); }
    public void setUssdPhone(String number, String text) { putString("ussd_phone_" + number, text); }
    public void setUssdSim(String number, String text) { putString("ussd_sim_" + number, text); }

    /**
     * The carrier transaction number is a per-number long, with 0 when unset. putLong reloads the
     * public fields after each write.
     */
    public long getCarrierTrnFor(String number) { return getLong("carrier_trn_" + number, 0L); }
    public void setCarrierTrnFor(String number, long trn) { putLong("carrier_trn_" + number, trn); }

    // carrier

    /**
     * Stores the carrier chosen for a number; it also becomes the current carrier.
     */
    public void setCarrier(CarrierResp carrier, String number) {
        String json = null;
        try {
            // Jackson turns the carrier into JSON. A null carrier or a serialization failure
            // leaves json null, and storing null removes both keys on the next line.
            json = carrier == null ? null : new ObjectMapper().writeValueAsString(carrier);
        } catch (Exception e) {
        }
        // One editor writes both keys, so the per-number entry and the current carrier JSON that
        // carrierField reads change together.
        prefs.edit().putString("carrier_" + number, json).putString(K_CARRIER_JSON, json).apply();
        try {
            // The "carrier" map returned by getCarrier is parsed. An empty value starts a new
            // object.
            JSONObject map = new JSONObject(TextUtils.isEmpty(getCarrier()) ? "{}" : getCarrier());
            // An existing entry for the number is reused, so any other fields under that number
            // are kept and only the three named fields are overwritten. A null field of the
            // carrier is left out by JSONObject.put.
            JSONObject entry = map.optJSONObject(number) != null ? map.optJSONObject(number) : new JSONObject();
            if (carrier == null)
                map.remove(number);
            else
                map.put(number, entry.put("country_cd", carrier.getCountry_code()).put("network_id", carrier.getNetwork_id())
                        .put("vsms_id", carrier.getVsms_node_id()));
            // The map is written through setCarrier(String), which reloads the fields. If the
            // stored map is not a JSON object, the exception is swallowed and the map stays as it
            // was, while the two keys above are already written.
            setCarrier(map.toString());
        } catch (Exception e) {
        }
    }

    public void setCarrierForNumber(CarrierResp carrier, String number) { setCarrier(carrier, number); }
    public void saveCarrierSelection(CarrierResp carrier, String number) { setCarrier(carrier, number); }

    /**
     * This returns null when nothing was saved for the number or when it was saved as null.
     */
    public String getCarrierForNumber(String number) { return getString("carrier_" + number, null); }
    public String getCarrierJsonFor(String number) { return getCarrierForNumber(number); }
    /**
     * The carrier named in the user's settings.
     */
    public String getCarrier() { return getString("carrier", ""); }
    public void setCarrier(String carrier) { putString("carrier", carrier); }
    public String getSelectedCarrier() { return getCarrierJson(); }
    /**
     * This is true whenever the "carrier" map string is non-empty, so after the last number is
     * removed, the stored "{}" still counts as selected.
     */
    public boolean isCarrierSelected() { return !TextUtils.isEmpty(getCarrierJson()); }

    private String carrierField(String name) {
        try {
            // The fields are read from the carrier last stored by setCarrier. A missing key, text
            // that is not JSON, or a missing field all give "".
            return new JSONObject(getString(K_CARRIER_JSON, "")).optString(name, "");
        } catch (Exception e) {
            return "";
        }
    }

    public String getCarrierName() { return carrierField("carrier_name"); }
    public String getCarrierLogoUrl() { return carrierField("logo_home_url"); }
    public String getCarrierSupportUrl() { return carrierField("support_url"); }

    public void setSupportCarrierEnabled(String value) { putString("support_carrier_enabled", value); }

    public void setCountrySupportedBilling() { putBoolean("country_supported_billing", true); }
    /**
     * This is false until setCountrySupportedBilling has run. In this class only clearUserData
     * removes the flag again.
     */
    public boolean isCreditsEnabled() { return getBoolean("country_supported_billing", false); }

    public ArrayList<String> getSimMccMncList() {
        // The list goes through parseCommaSet, so duplicates are dropped, entries are trimmed and
        // the stored order is not kept.
        return new ArrayList<String>(parseCommaSet(getString("sim_mcc_mnc_list", "")));
    }

    /**
     * A null list stores "". The order written here does not survive the read above.
     */
    public void setSimMccMncList(ArrayList<String> list) { putString("sim_mcc_mnc_list", list == null ? "" : TextUtils.join(",", list)); }

    public String getSimCountryIso(TelephonyManager telephonyManager) {
        String iso = telephonyManager == null ? null : telephonyManager.getSimCountryIso();
        // The stored SIM ISO is used when there is no manager or when the SIM reports an empty
        // ISO.
        return TextUtils.isEmpty(iso) ? getCountrySimIso() : iso;
    }

    public String getSimCountryIso() { return getCountrySimIso(); }

    public String getSimPhoneNumber(TelephonyManager telephonyManager) {
        try {
            // Any exception makes this return null, including a missing permission
            // (SecurityException) or a null manager.
            return telephonyManager.getLine1Number();
        } catch (Exception e) {
            return null;
        }
    }

    // messaging and chat servers

    public MqttConfig getMqttConfig() {
        MqttConfig config = new MqttConfig();
        // Host and port always come from the system properties. The preferences only supply the
        // credentials.
        config.host = getMqttHost();
        config.port = getMqttPort();
        config.clientId = getString("mqtt_user", null);
        config.username = getString("mqtt_password", "");
        return config;
    }

    public void setMqttConfig(String host, int port, String user, String password) {
        // One apply stores both values. Only these two strings are written to the preferences.
        prefs.edit().putString("mqtt_user", user).putString("mqtt_password", password).apply();
    }

    /**
     * Broker used to publish; password holds the topic.
     */
    public MqttConfig getChatConfig() {
        // clientId comes from chat_user, username from chat_password and password from chat_topic.
        // password is null when no topic was stored.
        MqttConfig config = new MqttConfig();
        config.host = getMqttHost();
        config.port = getMqttPort();
        config.clientId = getString("chat_user", null);
        config.username = getString("chat_password", "");
        config.password = getString("chat_topic", null);
        return config;
    }

    public void setChatConfig(String topic, String host, int port, String user, String password) {
        // The topic, user and password are written in one apply, under the keys that getChatConfig
        // reads.
        prefs.edit().putString("chat_topic", topic).putString("chat_user", user).putString("chat_password", password).apply();
    }

    // directories under the app's files directory

    private File dir(String path) {
        // Paths are relative to the app's private files directory, so they need no
        // external-storage permission.
        File dir = new File(context.getFilesDir(), path);
        // mkdirs also creates missing parents, so asking for a deep folder first builds the
        // instavoice chain above it.
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    /**
     * Every getter here calls dir(), so each call checks the file system and creates folders that
     * are missing. getRecordingDir returns the sent audio folder.
     */
    public File getIvDirectory() { return dir("instavoice"); }
    public String getStorageDir() { return getIvDirectory().getAbsolutePath(); }
    public File getAudioDir() { return dir("instavoice/audio"); }
    public File getSentDir() { return dir("instavoice/audio/sent"); }
    public File getReceivedDir() { return dir("instavoice/audio/received"); }
    public File getRecordingDir() { return getSentDir(); }
    public File getImagesRootDir() { return dir("instavoice/images"); }
    public File getImageDir() { return getImagesRootDir(); }
    public File getPicDirectory() { return getImagesRootDir(); }
    public File getImagesDir() { return getImagesRootDir(); }
    public File getSentImagesDir() { return dir("instavoice/images/sent"); }
    public File getThumbDir() { return dir("instavoice/images/" + THUMB_DIR_NAME); }
    public File getContactImagesIvDir() { return dir("instavoice/images/contacts_iv"); }
    public File getContactImagesFbDir() { return dir("instavoice/images/contacts_fb"); }
    public String getProfilePicDir() { return getFolderPath(profilePicFolder); }
    public String getProfilePicsDir() { return getProfilePicDir(); }
    public String getCarrierLogoDir() { return getFolderPath("carrier"); }
    /**
     * The name is placed under instavoice/images, so "carrier" gives the carrier folder used by
     * getCarrierLogoDir, created if needed.
     */
    public String getFolderPath(String name) { return dir("instavoice/images/" + name).getAbsolutePath(); }
    /**
     * Asking for the lock file creates the audio folder but not the file itself.
     */
    public File getLockFile() { return new File(getAudioDir(), LOCK_FILE_PREFIX + "sync.lock"); }
    /**
     * The prefix is "IMG_" followed by the decimal user id, or "IMG_0" when no user id is stored.
     */
    public String getFileNamePrefix() { return "IMG_" + getIvUserIdStr(); }

    public Object getLockObject() { return lockObject; }
    public Object getWithdrawnLock() { return withdrawnLock; }

    public void setWithdrawnMessageIds(HashSet<String> ids) { withdrawnMessageIds = ids; }

    // location

    public void setLastLocation(Location location) {
        // A null location is ignored, so the earlier fix stays. The coordinates are stored as
        // text, and the fix time goes under the key that getLastLocationFetchTime reads.
        if (location != null)
            prefs.edit().putString("last_latitude", String.valueOf(location.getLatitude()))
                    .putString("last_longitude", String.valueOf(location.getLongitude()))
                    .putLong(K_LAST_LOCATION_TIME, location.getTime()).apply();
    }

    public Location getLastLocation() {
        String latitude = getString("last_latitude", null);
        String longitude = getString("last_longitude", null);
        // Both coordinates have to be present, otherwise no location is returned.
        if (latitude == null || longitude == null)
            return null;
        Location location = new Location(LocationManager.PASSIVE_PROVIDER);
        // The text written by setLastLocation is parsed back. Any other text under these keys
        // throws NumberFormatException.
        location.setLatitude(Double.parseDouble(latitude));
        location.setLongitude(Double.parseDouble(longitude));
        // The time is 0 when no fix time is stored.
        location.setTime(getLastLocationFetchTime());
        return location;
    }

    public Location getCachedLocation() { return getLastLocation(); }
    public Location getLocation() { return getLastLocation(); }

    /**
     * Stores the newest location the system knows of.
     */
    @SuppressWarnings("MissingPermission")
    public void findMyLocation() {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // Only enabled providers are asked, and the fix with the latest time wins.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime()))
                    best = location;
            }
            // When no provider had a fix, best stays null and the stored fix is kept. Any
            // exception, such as a missing location permission, is swallowed with the same result.
            setLastLocation(best);
        } catch (Exception e) {
        }
    }

    public void startUpdateForLocationShare() {
        findMyLocation();
        // The refresh runs first so that the newest fix is passed on. The location can be null
        // when none has ever been stored.
        Engine.getInstance().getAppState().fetchLocation(getLastLocation());
    }

    /**
     * The place at the coordinates, as the platform's reverse geocoder names it; null when it
     * knows none or cannot be reached.
     */
    public LocationBean fetchLocationBean(double latitude, double longitude) {
        List<Address> found;
        try {
            // At most one result is asked for. IOException, for example with no network or no
            // geocoding backend, gives null. Other exceptions, such as IllegalArgumentException
            // for a latitude outside -90 to 90, are not caught.
            found = new Geocoder(context).getFromLocation(latitude, longitude, 1);
        } catch (java.io.IOException e) {
            return null;
        }
        if (found == null || found.isEmpty())
            return null;
        Address place = found.get(0);
        // The map keys are named after address component types, and any of the values can be null
        // when the address lacks that part.
        Map<String, String> parts = new HashMap<String, String>();
        parts.put("street_number", place.getSubThoroughfare());
        parts.put("route", place.getThoroughfare());
        parts.put("sublocality", place.getSubLocality());
        parts.put("locality", place.getLocality());
        parts.put("administrative_area_level_2", place.getSubAdminArea());
        parts.put("administrative_area_level_1", place.getAdminArea());
        parts.put("country", place.getCountryName());
        return CountryHelper.getInstance().buildLocationBean(parts);
    }

    public LocationBean getLocationFromCoords(double latitude, double longitude) { return fetchLocationBean(latitude, longitude); }

    public void clearLocationData() {
        // The fix, its time and the location name are removed in one apply, without reloading the
        // fields.
        prefs.edit().remove("last_latitude").remove("last_longitude").remove(K_LAST_LOCATION_TIME).remove(K_LOCATION_NAME).apply();
    }

    public String getPendingLocationInfo() { return getString("pending_location_info", ""); }
    /** the install referrer (getAppTrackerData) */
    public CharSequence getOfflineLocationKey() { return getString("app_tracker_data", ""); }

    public JSONArray getPendingReceiverIds() {
        try {
            // A missing key gives "[]", and unparseable text gives an empty array.
            return new JSONArray(getString("pending_receiver_ids", "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public void addPendingReceiverId(JSONObject receiver) {
        JSONArray ids = getPendingReceiverIds();
        // The receiver is appended even when the same one is already in the list, so entries can
        // repeat.
        ids.put(receiver);
        putString("pending_receiver_ids", ids.toString());
    }

    public void removePendingReceiverId(String id) {
        JSONArray ids = getPendingReceiverIds();
        JSONArray kept = new JSONArray();
        // Entries are either objects matched on "recId" or plain strings matched directly. With id
        // "5", [{"recId":"5"},"5","6"] becomes ["6"]. The id must not be null.
        for (int i = 0; i < ids.length(); i++) {
            JSONObject receiver = ids.optJSONObject(i);
            if (!id.equals(receiver == null ? ids.optString(i) : receiver.optString("recId")))
                kept.put(ids.opt(i));
        }
        putString("pending_receiver_ids", kept.toString());
    }

    public static String getCurrentTimeText() {
        // Locale.US keeps ASCII digits whatever the device language, and the device time zone
        // applies. A new formatter is made on every call because SimpleDateFormat is not
        // thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static CharSequence getLocationDisabledText(Context context) {
        return " (location disabled)";
    }

    // locale and time

    public String getLocale() { return Locale.getDefault().toString(); }
    public String getLocaleString() { return Locale.getDefault().getLanguage(); }

    public Date yesterdayEndDate(Date today) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        // Calendar.add rolls the month and the year, so the first day of a month gives the last
        // day of the month before.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        // The time is set to 23:59:59.999, the last millisecond of the day before, in the default
        // time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    // screen

    public boolean isLdpi() { return context.getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_LOW; }
    /**
     * The checks split densityDpi into bands: low or less, above low up to medium, and above
     * medium up to high. Anything above high makes all three false.
     */
    public boolean isMdpi() { return context.getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM && !isLdpi(); }
    public boolean isHdpi() { return context.getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_HIGH && !isMdpi() && !isLdpi(); }

    // other settings

    public static void setForceFlag(boolean flag) { forceFlag = flag; }

    public String getAccountInfo() { return getLoginId(); }
    public String getAppTrackerData() { return getString("app_tracker_data", null); }
    /**
     * This returns null when the logged-in flag is false, even when a secure key is still stored.
     */
    public Object getActiveSession() { return isLoggedIn() ? getUserSecureKey() : null; }
    public int getAppMode() { return getInt("app_mode", 0); }
    public int getAudioOutput() { return getSpeakerMode(); }
    public int getSpeakerMode() { return getInt("speaker_mode", 0); }
    public int getPlaybackMode() { return getSpeakerMode(); }
    public int getAutoPlaySetting() { return getInt("auto_play", 0); }
    public String getContactNumbers() { return getUserContacts(); }
    public int getPasswordMode() { return getInt("password_mode", 0); }
    public int getRmAlertValue() { return getVoipEnabled(); }
    public int getSmsFeatureInfo() { return getInt("sms_feature_info", 0); }
    public String getInviteMessage() { return getString("invite_message", ""); }
    public String getInviteSmsText() {
        String message = getInviteMessage();
        String url = getInviteUrlSms();
        // The link is appended only when the message does not already end with it: "Join" with url
        // "u" gives "Join u", while "Join u" stays as it is. An empty url gives the message plus a
        // trailing space.
        return TextUtils.isEmpty(url) || !message.endsWith(url) ? message + " " + url : message;
    }

    /**
     * Trimming removes that trailing space. After this the message ends with the url, so later
     * calls return it unchanged.
     */
    public void prepareInviteMessage() { putString("invite_message", getInviteSmsText().trim()); }

    public boolean isWifiEnabled() {
        // The wifi service is taken from the application context. A null manager gives false.
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi != null && wifi.isWifiEnabled();
    }

    public boolean isAdvertisingIdEnabled() { return getBoolean("advertising_id_enabled", false); }
    /** set by the iv_install_update reply (setSessionFlag) */
    public boolean isAppInstallUpdateData() { return getBoolean(K_SESSION_FLAG, false); }
    public boolean isFeatureEnabled() { return getBoolean("feature_enabled", true); }
    public boolean isInternalRelease() { return debugFlag; }
    public boolean isPresenceSet() { return getBoolean("presence_set", false); }
    public boolean isSendReadReceiptEnabled() { return getBoolean("send_read_receipt", true); }
    /**
     * The boolean flag is returned as a long, 1 or 0.
     */
    public long isVoiceVerif() { return getBoolean(K_VOICE_VERIF, false) ? 1L : 0L; }

    public boolean hasRateAppSelection() { return getBoolean("rate_app_selected", false); }
    public void setRateAppSelected() { putBoolean("rate_app_selected", true); }

    /**
     * A version newer than the installed one, compared part by part.
     */
    public boolean isUpdateAvailable(String version) {
        if (TextUtils.isEmpty(version))
            return false;
        // Both versions are split on dots, and the installed version comes from
        // getClientAppVersion.
        String[] latest = version.trim().split("\\.");
        String[] current = getClientAppVersion().split("\\.");
        for (int i = 0; i < Math.max(latest.length, current.length); i++) {
            // Non-digits are removed from each part, so "3b" counts as 3, "rc" counts as 0, and a
            // missing part also counts as 0.
            long l = i < latest.length ? parseLong(latest[i].replaceAll("\\D", "")) : 0L;
            long c = i < current.length ? parseLong(current[i].replaceAll("\\D", "")) : 0L;
            // The first part that differs decides. For 2.10.1 against an installed 2.9, the second
            // part gives 10 > 9, so the result is true, while 2.9.0 against 2.9 gives false.
            if (l != c)
                return l > c;
        }
        return false;
    }

    /**
     * When no "latest_version" is stored, the null text makes the result false.
     */
    public Boolean isAppUpdateAvailable(Context context) { return isUpdateAvailable(getString("latest_version", null)); }

    public void resetRegSecureKey(String key) { setRegSecureKey(key); }

    public void clearVoicemailMissedCallSettings() {
        // The four voicemail keys are removed in one apply, without reloading the fields.
        prefs.edit().remove(K_VOICE_MAILS_INFO).remove(K_VOICEMAIL).remove(K_VOICEMAIL_SETTINGS).remove(K_VOICEMAIL_STATUS).apply();
    }

    /**
     * Storing 0 marks that no conversation is current. onConversationClosed does the same whatever
     * object it is given.
     */
    public void clearCurrentConversation() { putInt(K_CURRENT_CONVERSATION_ID, 0); }
    public void onConversationClosed(Object conversation) { clearCurrentConversation(); }
    public void onUserAction() { putLong("last_user_action", System.currentTimeMillis()); }
    public void onDbUpgraded() { putBoolean("db_upgraded", true); }
    /**
     * These two calls only make sure the sent audio and sent image folders exist before they are
     * used.
     */
    public void prepareForRecording() { getSentDir(); }
    public void prepareImageCapture() { getSentImagesDir(); }

    /**
     * Drops the session: keys, login state and sync markers.
     */
    public void clearSessionData() {
        // Only the secure key, the logged-in flag and the message, activity, contact and group
        // markers go. Login id, phone number and user id stay, so loadFields leaves those fields
        // as they were.
        prefs.edit().remove(K_USER_SECURE_KEY).remove(K_LOGGED_IN).remove(K_MAX_MSG_ID).remove(K_LAST_FETCHED_ACTIVITY_ID)
                .remove(K_CONTACTS_FETCH_AFTER_TRNO).remove(K_GROUP_FETCH_AFTER_TRNO).apply();
        loadFields();
    }

    /**
     * Drops everything stored for the user.
     */
    public void clearUserData() {
        // Every key is removed, and loadFields then resets the mirrored fields to "" and 0.
        // currentLoginId keeps its value.
        prefs.edit().clear().apply();
        loadFields();
    }


    public File getAudioDirectory() { return getAudioDir(); }
    public File getImageDirectory() { return getImagesRootDir(); }
    public int getAudioOutputMode() { return getSpeakerMode(); }
    public int getVoiceMode() { return getSpeakerMode(); }
    /** The user's own profile as this config holds it: id and stored picture path. */
    public com.welravo.instavoice.beans.ProfileBean getUserProfile() {
        // A new bean is built on every call from the stored user id and picture path.
        com.welravo.instavoice.beans.ProfileBean p = new com.welravo.instavoice.beans.ProfileBean();
        p.setIvUserId(getIvUserId());
        p.setPicLoaclPath(getProfilePicPath());
        return p;
    }
    public String getUserPrefs() { return getIvUserIdStr(); }
    public String getUserGender() { return getString(K_GENDER, ""); }
    public long getUserDob() { return getLong(K_DATE_OF_BIRTH, 0L); }
    public String getUserPicPath() { return getProfilePicPath(); }

    /**
     * Because this is static it calls getInstance, which builds the instance on first use. The
     * private getBoolean can be reached here because the call stays inside the class.
     */
    public static boolean isDebugEnabled() { return getInstance().getBoolean(K_DEBUG_LOG_ENABLED, false); }

    public boolean isUserAcceptedPrivacy() { return getBoolean("user_accepted_privacy", false); }
    /**
     * A null Boolean stores false.
     */
    public void setUserAcceptedPrivacy(Boolean accepted) { putBoolean("user_accepted_privacy", accepted != null && accepted); }

    public String getVsmsLimits() { return getString("vsms_limits", ""); }
    public void setVsmsLimits(String limits) { putString("vsms_limits", limits); }

    public void setLastMsgActivityId(long id) { putLong(K_LAST_FETCHED_ACTIVITY_ID, id); }
    /**
     * This reads the group marker written by setLastGrno and setLastGrpTrNo, and clearSessionData
     * removes it.
     */
    public long getLastGrpTrNo() { return getLong(K_GROUP_FETCH_AFTER_TRNO, 0L); }
    public long getLastBlogId() { return getLong("last_blog_id", 0L); }
    public void setLastBlogId(Long id) { putLong("last_blog_id", id == null ? 0L : id); }

    public void setLastTranscribedMsgId(long msgId) { putLong(K_TRANSCRIPTION_MSG_ID, msgId); }
    public void onTranscriptReceived(long msgId) { setLastTranscribedMsgId(msgId); }

    public boolean isReadReceiptEnabled() { return isSendReadReceiptEnabled(); }
    public void setMessagesChanged(boolean changed) { putBoolean("messages_changed", changed); }

    public String getSelfCallScreen() { return getString("self_call_screen", ""); }
    public HashSet<String> getLocationEnabledUserIds() { return parseCommaSet(getString("location_enabled_user_ids", "")); }
    public void setPendingLocationInfo(String info) { putString("pending_location_info", info); }

    public boolean isChannelsBannerShown() { return getBoolean(K_CHANNELS_BANNER_SHOWN, false); }
    /**
     * The write goes through setChennelsBannerShown, to the same key that isChannelsBannerShown
     * reads.
     */
    public void setChannelsBannerShown(boolean shown) { setChennelsBannerShown(shown); }

    public String getCountrySupportInfo() { return getVoiceMailsInfo(); }
    /**
     * Any key can be read, and null is returned when it is missing. A non-string value under the
     * key throws ClassCastException.
     */
    public String getPreference(String name) { return getString(name, null); }
    public int getNetworkToastMsg() { return getInt("network_toast_msg", 0); }
    public void setNetworkToastMsg(int value) { putInt("network_toast_msg", value); }
    public int getRingTimeoutMinutes() { return getInt(K_RING_EXPIRY_MIN, 0); }
    public void setSpeakerMode(int mode) { putInt("speaker_mode", mode); }
    public void setConversationType(int type) { putInt("conversation_type", type); }
    /**
     * The conversation type is 2 when unset, unlike the other int settings here, which default to
     * 0.
     */
    public int getConversationType() { return getInt("conversation_type", 2); }
}
