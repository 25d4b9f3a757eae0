package com.welravo.instavoice.utility;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.adapter.ConversationAdapter2;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.reqbean.CustomSettings;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * "#" sits at index 0, so letter labels occupy 1-26, e.g. "A" is 1 and "Z" is 26.
     */
    public static final String[] ALPHABET_LABELS = {
            "#",
            "A",
            "B",
            "C",
            "D",
            "E",
            "F",
            "G",
            "H",
            "I",
            "J",
            "K",
            "L",
            "M",
            "N",
            "O",
            "P",
            "Q",
            "R",
            "S",
            "T",
            "U",
            "V",
            "W",
            "X",
            "Y",
            "Z"
    };

    public static String lastValue = "";
    private static ArrayList<BaseBean> baseBeans = new ArrayList<BaseBean>();

    public static String formatPhoneNumber(final Context context, final String number, final String countryCode, boolean internationalNeedForSim) {
        String formatedNumber = "";
        // An empty or null number returns just the prefixed country code.
        if (TextUtils.isEmpty(number)) {
            formatedNumber = addPlusPrefix(countryCode);
        } else {
            String internationalNumber = addPlusPrefix(number);
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("getInternationalFormatNumberIfPossible : " + internationalNumber);
            try {
                PhoneNumberUtil util = PhoneNumberUtil.getInstance();
                // The number is parsed with an empty default region, so libphonenumber only
                // accepts a string that carries its own country calling code. Anything else throws
                // and falls to the catch path below.
                Phonenumber.PhoneNumber numProto = util.parse(internationalNumber, "");
                int countryCodeNum = numProto.getCountryCode();
                // For calling codes shared by several regions, this yields the code's main region.
                // A valid number belonging to another region under the same code fails the check
                // and takes the fallback path instead.
                String regionCodeFromGoogleLib = util.getRegionCodeForCountryCode(countryCodeNum);
                boolean isValidFormat = util.isValidNumberForRegion(numProto, regionCodeFromGoogleLib);
                if (isValidFormat) {
                    // The number is re-parsed against the detected region before formatting in
                    // INTERNATIONAL style.
                    numProto = util.parse(internationalNumber, regionCodeFromGoogleLib);
                    formatedNumber = util.format(numProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    if (formatedNumber != null) {
                        return formatedNumber;
                    } else {
                        formatedNumber = formatPhoneNumberInternal(context, number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL, false, internationalNeedForSim);
                        if (formatedNumber != null) {
                            return addPlusPrefix(formatedNumber);
                        }
                    }

                } else {
                    formatedNumber = formatPhoneNumberInternal(context, number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL, false, internationalNeedForSim);
                    if (formatedNumber != null) {
                        return addPlusPrefix(formatedNumber);
                    }

                }
                // Reached only when every formatter gave null. The prefixed but unformatted input
                // is returned as is.
                formatedNumber = internationalNumber;
            } catch (NumberParseException e) {
                e.printStackTrace();
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logError("NumberParseException : " + internationalNumber + " " + e.toString());

                // The fallback formatter is given the raw number, not the prefixed one.
                formatedNumber = formatPhoneNumberInternal(context, number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL, false, internationalNeedForSim);
                if (formatedNumber != null) {
                    return addPlusPrefix(formatedNumber);
                }
                formatedNumber = internationalNumber;
            }
        }
        return formatedNumber;
    }

    public static String formatDateTime(Context context, Date date) {
        String dateTimeString = null;
        try {
            if (context != null && date != null) {
                dateTimeString = "";
                String dateFormat, timeFormat;
                String dateInString = "";
                String timeInString = "";
                SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                formatterDate.setTimeZone(TimeZone.getTimeZone("UTC"));

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                // The user's system date pattern is used when set. Otherwise the locale's medium
                // date format is used.
                final String dateFormatStr = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
                java.text.DateFormat formatterLocal = TextUtils.isEmpty(dateFormatStr) ? android.text.format.DateFormat.getMediumDateFormat(context) : new SimpleDateFormat(dateFormatStr);
                formatterLocal.setTimeZone(TimeZone.getDefault());
                java.text.DateFormat formatterTime1 = new SimpleDateFormat("HH:mm:ss");
                // Both branches render in the device's default time zone. The 24-hour branch gives
                // for example "14:05:09"; the other passes hour 0-23, minute and second to
                // formatTime.
                if (android.text.format.DateFormat.is24HourFormat(context)) {
                    timeInString = formatterTime1.format(date);
                    dateInString = formatterLocal.format(date);
                    dateTimeString = dateInString + " " + timeInString;
                } else {
                    dateInString = formatterLocal.format(date);
                    timeInString = formatTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                    dateFormat = dateInString;
                    timeFormat = timeInString;
                    dateTimeString = dateFormat + " " + timeFormat;
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            // Returning from finally swallows any exception. The result is null when context or
            // date is null, and "" if formatting fails part-way.
            return dateTimeString;
        }
    }

    public static String getDeviceMacAddress2(WifiManager wifiManager) {
        String itemAddress = null;
        // Returns null when there is no connection info or no address.
        String itemAddress1 = wifiManager.getConnectionInfo() != null ? wifiManager.getConnectionInfo().getMacAddress() : null;
        if (itemAddress1 == null) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("getDeviceMacAddress() : Mac address is null");
        } else {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("getDeviceMacAddress() : Mac Address is : " + itemAddress1);
            itemAddress = itemAddress1;
        }
        return itemAddress;
    }

    /**
     * Codes come from ConversationAdapter2.getMessageType. Any code outside 1-5 keeps the
     * message's own content type.
     */
    public static String getMessageTypeName(MessageBean msg) {
        int msgType = ConversationAdapter2.getMessageType(msg);
        String msgTypeName = msg.messageContentType;
        switch (msgType) {
            case 1:
                if (msg.isIvUser) {
                    msgTypeName = "location";
                } else {
                    msgTypeName = "text";
                }
                break;
            case 2:
                msgTypeName = "image";
                break;
            case 3:
                msgTypeName = "audio";
                break;
            case 4:
                msgTypeName = "missed call";
                break;
            case 5:
                msgTypeName = "voicemail";
                break;
        }

        return msgTypeName;
    }

    /**
     * A positive IV user id always wins. Otherwise only the first contact info entry is checked,
     * and any type other than e, tel or g gives "". A null profile also gives "".
     */
    public static String getProfileType(ProfileBean profileBean) {
        String type = "";
        if (profileBean != null) {
            long ivId = profileBean.getIvUserId();
            if (ivId > 0) {
                type = "iv";
            } else if (profileBean.getContactInfo() != null && profileBean.getContactInfo().size() > 0) {
                ProfileContactInfo contactInfo = (ProfileContactInfo) profileBean.getContactInfo().get(0);
                if (contactInfo != null) {
                    if ("e".equalsIgnoreCase(contactInfo.getType())) {
                        type = "e";
                    } else if ("tel".equalsIgnoreCase(contactInfo.getType())) {
                        type = "tel";
                    } else if ("g".equalsIgnoreCase(contactInfo.getType())) {
                        type = "g";
                    }
                }
            }
        }
        return type;
    }

    /**
     * This is meant to be paired with getProfileType's result. For "iv" it returns the id as a
     * decimal string even when it is 0. e, tel and g all read the first contact entry's id, and
     * anything else gives "".
     */
    public static String getProfileContactId(ProfileBean profileBean, String contactType) {
        String contactId = "";
        if (profileBean != null) {
            if ("iv".equalsIgnoreCase(contactType)) {
                contactId = String.valueOf(profileBean.getIvUserId());
            } else if (profileBean.getContactInfo() != null && profileBean.getContactInfo().size() > 0) {
                ProfileContactInfo contactInfo = (ProfileContactInfo) profileBean.getContactInfo().get(0);
                if (contactInfo != null) {
                    if ("e".equalsIgnoreCase(contactType)) {
                        contactId = contactInfo.getContactId();
                    } else if ("tel".equalsIgnoreCase(contactType)) {
                        contactId = contactInfo.getContactId();
                    } else if ("g".equalsIgnoreCase(contactType)) {
                        contactId = contactInfo.getContactId();
                    }
                }
            }
        }
        return contactId;
    }

    public static String buildCustomSettingsJson(UserSettingsBean userSettingsBean) {
        String customSettings = null;
        String prevSetting = Engine.getInstance().getFrontEnd().getCustomSettings();


        ArrayList CustomSettingsList = new ArrayList();


        try {

            // The previously stored settings are merged, not replaced. A null store starts from an
            // empty array, and a stored value that is not a JSON array throws JSONException, so
            // the method returns null and nothing is written back.
            JSONArray jsonArray = new JSONArray(prevSetting != null ? prevSetting : "[]");

            Log.e(AppUtils.class.getSimpleName(), "--------------------------- " + jsonArray);

            int index = -1;
            boolean isPresent = false;

            Log.e(AppUtils.class.getSimpleName(), "--------------------------- " + jsonArray);

            //set recording time

            if (!TextUtils.isEmpty(userSettingsBean.getRecordTime())) {
                CustomSettings settings = new CustomSettings();
                settings.setRecording_time(userSettingsBean.getRecordTime());
                CustomSettingsList.add(settings);

                // Each setting lives in its own single-key object, for example
                // [{"recording_time":"30"},{"vb_enable":true}]. Only the first object holding the
                // key is replaced, in place, so array order is kept. Any later duplicates stay
                // untouched. getJSONObject throws if an element is not an object.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("recording_time")) {
                        index = i;
                        isPresent = true;
                        break;
                    }
                }

                if (isPresent) {
                    jsonArray.put(index, new JSONObject().put("recording_time", userSettingsBean.getRecordTime()));
                } else {
                    jsonArray.put(new JSONObject().put("recording_time", userSettingsBean.getRecordTime()));
                }
            }

            // Reset before every key. A stale index from the previous key would overwrite that
            // key's slot instead of appending.
            isPresent = false;
            index = -1;

            if (!TextUtils.isEmpty(userSettingsBean.getDefaultRecordMode())) {

                CustomSettings settings = new CustomSettings();
                settings.setDefault_record_mode(userSettingsBean.getDefaultRecordMode());
                CustomSettingsList.add(settings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("default_record_mode")) {
                        isPresent = true;
                        index = i;
                        break;
                    }
                }

                if (isPresent) {
                    jsonArray.put(index, new JSONObject().put("default_record_mode", userSettingsBean.getDefaultRecordMode()));
                } else {
                    jsonArray.put(new JSONObject().put("default_record_mode", userSettingsBean.getDefaultRecordMode()));
                }
            }


            isPresent = false;
            index = -1;
            if (!TextUtils.isEmpty(userSettingsBean.getDefaultVoiceMode())) {

                CustomSettings settings = new CustomSettings();
                settings.setDefault_voice_mode(userSettingsBean.getDefaultVoiceMode());
                CustomSettingsList.add(settings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("default_voice_mode")) {
                        isPresent = true;
                        index = i;
                        break;
                    }
                }

                if (isPresent) {
                    jsonArray.put(index, new JSONObject().put("default_voice_mode", userSettingsBean.getDefaultVoiceMode()));
                } else {
                    jsonArray.put(new JSONObject().put("default_voice_mode", userSettingsBean.getDefaultVoiceMode()));
                }
            }


            isPresent = false;
            index = -1;
            if (!TextUtils.isEmpty(userSettingsBean.getStoreLocation())) {

                CustomSettings settings = new CustomSettings();
                settings.setStorage_location(userSettingsBean.getStoreLocation());
                CustomSettingsList.add(settings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("storage_location")) {
                        isPresent = true;
                        index = i;
                        break;
                    }
                }
                if (isPresent) {
                    jsonArray.put(index, new JSONObject().put("storage_location", userSettingsBean.getStoreLocation()));
                } else {
                    jsonArray.put(new JSONObject().put("storage_location", userSettingsBean.getStoreLocation()));
                }
            }

            isPresent = false;
            index = -1;
            if (userSettingsBean.isShowFBFriend()) {
                CustomSettings settings = new CustomSettings();
                settings.setShow_fb_frnd(true);
                CustomSettingsList.add(settings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("show_fb_frnd")) {
                        isPresent = true;
                        index = i;
                        break;
                    }
                }
                if (isPresent) {
                    jsonArray.put(index, new JSONObject().put("show_fb_frnd", true));
                } else {
                    jsonArray.put(new JSONObject().put("show_fb_frnd", true));
                }
            } else {
                CustomSettings settings = new CustomSettings();
                settings.setShow_fb_frnd(false);
                CustomSettingsList.add(settings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("show_fb_frnd")) {
                        isPresent = true;
                        index = i;
                        break;
                    }
                }
                if (isPresent) {
                    jsonArray.put(index, new JSONObject().put("show_fb_frnd", false));
                } else {
                    jsonArray.put(new JSONObject().put("show_fb_frnd", false));
                }
            }

            isPresent = false;
            index = -1;
            if (userSettingsBean.isShowTWFriend()) {

                CustomSettings settings = new CustomSettings();
                settings.setShow_tw_frnd(true);
                CustomSettingsList.add(settings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("show_tw_frnd")) {
                        isPresent = true;
                        index = i;
                        break;
                    }
                }
                if (isPresent) {
                    jsonArray.put(index, new JSONObject().put("show_tw_frnd", true));
                } else {
                    jsonArray.put(new JSONObject().put("show_tw_frnd", true));
                }
            } else {
                CustomSettings settings = new CustomSettings();
                settings.setShow_tw_frnd(false);
                CustomSettingsList.add(settings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("show_tw_frnd")) {
                        isPresent = true;
                        index = i;
                        break;
                    }
                }
                if (isPresent) {
                    jsonArray.put(index, new JSONObject().put("show_tw_frnd", false));
                } else {
                    jsonArray.put(new JSONObject().put("show_tw_frnd", false));
                }
            }

            isPresent = false;
            index = -1;
            if (userSettingsBean.isVb_enable()) {

                CustomSettings settings = new CustomSettings();
                settings.setVb_enable(true);
                CustomSettingsList.add(settings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("vb_enable")) {
                        isPresent = true;
                        index = i;
                        break;
                    }
                }
                if (isPresent) {
                    jsonArray.put(index, new JSONObject().put("vb_enable", true));
                } else {
                    jsonArray.put(new JSONObject().put("vb_enable", true));
                }
            } else {

                CustomSettings settings = new CustomSettings();
                settings.setVb_enable(false);
                CustomSettingsList.add(settings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("vb_enable")) {
                        isPresent = true;
                        index = i;
                        break;
                    }
                }
                if (isPresent) {
                    jsonArray.put(index, new JSONObject().put("vb_enable", false));
                } else {
                    jsonArray.put(new JSONObject().put("vb_enable", false));
                }
            }

            isPresent = false;
            index = -1;
            if (userSettingsBean.isShare_location()) {

                CustomSettings settings = new CustomSettings();
                settings.setShare_location(true);
                CustomSettingsList.add(settings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("share_location")) {
                        isPresent = true;
                        index = i;
                        break;
                    }
                }
                if (isPresent) {
                    jsonArray.put(index, new JSONObject().put("share_location", true));
                } else {
                    jsonArray.put(new JSONObject().put("share_location", true));
                }
            } else {

                CustomSettings settings = new CustomSettings();
                settings.setShare_location(false);
                CustomSettingsList.add(settings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("share_location")) {
                        isPresent = true;
                        index = i;
                        break;
                    }
                }
                if (isPresent) {
                    jsonArray.put(index, new JSONObject().put("share_location", false));
                } else {
                    jsonArray.put(new JSONObject().put("share_location", false));
                }
            }

            isPresent = false;
            index = -1;
            if (!TextUtils.isEmpty(userSettingsBean.getCarrier())) {
                CustomSettings settings = new CustomSettings();
                settings.setCarrier(userSettingsBean.getCarrier());
                CustomSettingsList.add(settings);
                for (int i = 0; i < jsonArray.length(); i++) { // check if carrier already set earlier
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("carrier")) {
                        isPresent = true;
                        index = i;
                        break;
                    }
                }

                if (isPresent) { // update carrier if already set
                    jsonArray.put(index, new JSONObject().put("carrier", userSettingsBean.getCarrier()));
                } else { // add carrier if not already set
                    jsonArray.put(new JSONObject().put("carrier", userSettingsBean.getCarrier()));
                }
            }

            // store previous custom settings
            Engine.getInstance().getFrontEnd().setCustomSettings(jsonArray.toString());
            customSettings = jsonArray.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return customSettings;
    }
}
