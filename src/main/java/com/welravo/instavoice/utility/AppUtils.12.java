package com.welravo.instavoice.utility;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.beans.UserContactsNumbersVoipBean;
import com.welravo.instavoice.constants.MessageStats;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.respbeans.CarrierResp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    /**
     * 27 entries with "#" at index 0, followed by A to Z.
     */
    public static final String[] ALPHABET_LABELS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J"
            , "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    public static boolean isEnabled = true;
    public static String currentText = "";
    public static Uri pendingUri = null;
    public static ArrayList<String> pendingItems = new ArrayList<>();
    public static String appTrackerDataKey = "app_tracker_data";
    public static String mixpanelVsmsCountSentKey = "IS_MIXPANEL_VSMS_COUNT_SENT";
    public static String appDirName = "welravo" + File.separator + "instavoice";
    public static boolean isInitialized = false;
    public static Boolean primaryFlag;
    public static Boolean secondaryFlag;
    public static String savedText;
    public static boolean isActive;

    public static void trackOtherMessageEvents(Context context) {
        AppUtils.trackMessageEvents(context);
        JSONObject eventProperties = new JSONObject();
        try {
            MessageStats messageStats = Engine.getInstance().contactSyncHelper;
            eventProperties.put("Hands Free Mode", messageStats.handsFreeMode);
            eventProperties.put("Voice Mail Listened", messageStats.voiceMailListenedCount);
            eventProperties.put("Voice Message Sent Count", messageStats.voiceMessageSentCount);
            eventProperties.put("Text Message Sent Count", messageStats.textMessageSentCount);
            eventProperties.put("Image Message Sent Count", messageStats.imageMessageSentCount);
            eventProperties.put("Notes Sent Count", messageStats.notesSentCount);
            eventProperties.put("Vobolo Sent Count", messageStats.voboloSentCount);
            eventProperties.put("Speaker Toggle Count", messageStats.speakerToggleCount);
            eventProperties.put("Search Count", messageStats.searchCount);
            eventProperties.put("User Profile Click", messageStats.userProfileClickCount);
            eventProperties.put("Screen Visited Sequence", messageStats.screenVisitedSequence);
            eventProperties.put("VoiceMail Received Count", messageStats.voiceMailReceivedCount);
            eventProperties.put("VoiceMail Received Count", messageStats.voiceMailReceivedCount);
            eventProperties.put("Missed Calls Received Count", messageStats.missedCallsReceivedCount);

            eventProperties.put("Voicemail Transcription requested", messageStats.transcriptionRequestedCount);
            eventProperties.put("Voicemail Transcription received", messageStats.transcriptionReceivedCount);

            if (messageStats.sessionStartTime > 0) {
                // Elapsed milliseconds are cut to whole seconds, so 90500 ms becomes 90.
                eventProperties.put("Session Time", formatDuration((System.currentTimeMillis() - messageStats.sessionStartTime) / (1000)));
            }


            if (eventProperties != null && eventProperties.length() > 0) {
                sendMixpanelUserProperties("Message", eventProperties, context);
            }
            // The counters are cleared only after a send without exceptions; if anything above
            // throws, reset is skipped and the counts carry into the next call.
            messageStats.reset();

        } catch (Exception e) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug("Exception in setOtherMixPanelEventsForMessage Event Props " + e.toString());
            e.printStackTrace();
        }
    }


    public static void createNoMediaFile(String filePath) {
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext()
                , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            logRequiredPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
            // The .nomedia file makes the media scanner skip this directory. Without storage
            // permission, only the missing permission is logged and nothing is created.
            File file = new File(filePath, ".nomedia");
            try {
                if (!file.exists())
                    file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the stored Samsung-device flag, computing and storing it
     * from the device manufacturer when it is not stored yet.
     *
     * @return True if samsung otherwise false
     */
    public static boolean isSamsungDevice() {
        boolean isSamsung = false;

        try {
            String samsungSessionValue = Engine.getInstance().getFrontEnd().getIsSamsung();
            // The flag is stored as the text "true" or "false". Boolean.valueOf turns any other
            // stored text into false.
            if (samsungSessionValue == null) {
                isSamsung = Build.MANUFACTURER.toLowerCase().equals("samsung");
                Engine.getInstance().getFrontEnd().setIsSamsung(String.valueOf(isSamsung));
            } else {
                isSamsung = Boolean.valueOf(samsungSessionValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSamsung = false;
        }

        return isSamsung;
    }

    public static CarrierResp getPrimaryCarrier() {
        ArrayList<String> simMccmncList = Engine.getInstance().getFrontEnd().getSimMccMncList();
        String mcc_mnc = null;
        CarrierResp carrierResp = null;
        if (simMccmncList != null && simMccmncList.size() > 0)
            mcc_mnc = simMccmncList.get(0);
        if (mcc_mnc != null)
            carrierResp = Engine.getInstance().getDirectoryManager().getCarrierForMccMnc(mcc_mnc);
        return carrierResp;
    }


    public static CarrierResp createUnlistedCarrier(final Context context) {
        // Each call returns a new object. Network name comes from resources, id fields are -1, and
        // the USSD string and lists are null.
        CarrierResp carrierResp = new CarrierResp();
        carrierResp.setNetwork_name(context.getResources().getString(R.string.carrier_not_listed));
        carrierResp.setCountry_code("-1");
        carrierResp.setVsms_node_id(-1);
        carrierResp.setNetwork_id("-1");
        carrierResp.setUssd_string(null);
        carrierResp.setMccmnc_list(null);
        carrierResp.setCarrier_info(null);
        return carrierResp;

    }


    public static String getPhoneTypeLabel(String phoneType) {
        String l = "";
        // A null or empty type gives "", and any unrecognised code gives "Other".
        if (!TextUtils.isEmpty(phoneType)) {
            if (phoneType.equalsIgnoreCase("1"))
                l = "Home";
            else if (phoneType.equalsIgnoreCase("3"))
                l = "Work";
            else if (phoneType.equalsIgnoreCase("2"))
                l = "Mobile";
            else if (phoneType.equalsIgnoreCase("17"))
                l = "Work Mobile";
            else if (phoneType.equalsIgnoreCase("12"))
                l = "Main";
            else
                l = "Other";
        }
        return l;
    }


    public static int countNonPrimaryContacts() {
        int contactCount = 0;
        try {
            JSONArray userContacts = new JSONArray(
                    Engine.getInstance().getFrontEnd().getUserContacts());
            for (int i = 0; i < userContacts.length(); i++) {
                JSONObject contact = userContacts.getJSONObject(i);
                // Contacts without "is_primary" are not counted. A parse error returns the count
                // reached so far.
                if (contact.has("is_primary")) {
                    Boolean contactPrimary = contact.getBoolean("is_primary");
                    if (!contactPrimary)
                        contactCount++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contactCount;
    }


    public static void trackRateAppSelection(String ratingSelection) {
        MixpanelHelper.getPeople().a("Rate App Selection", ratingSelection);
    }

    /**
     * The callback has four hooks: dismiss, button click, cancel and list item selection. The
     * which argument carries the button or item index.
     */
    public static interface DialogCallback {
        void onDismiss2(DialogInterface dialog);

        void onButtonClick(DialogInterface dialog, int which);

        void onCancel(DialogInterface dialog);

        void onItemSelect(DialogInterface dialog, int which);
    }


    /**
     * Settings.Global is only touched on API 17 and above, as guarded in the expression below.
     */
    @SuppressLint("NewApi")
    public static boolean isAirplaneModeOn(Context context) {

        // Below API 17 the airplane setting is read from Settings.System, and from 17 on from
        // Settings.Global. A missing setting defaults to 0, which means off.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0 : Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }


    public static ArrayList<UserContactsNumbersVoipBean> parseVoipContacts() {

        ArrayList<UserContactsNumbersVoipBean> userContactsNumberVoipBeanList = new ArrayList<UserContactsNumbersVoipBean>();
        try {
            String strVoipEnableNumberJsonMap = Engine.getInstance().getFrontEnd().getVoipEnableNumberList();
            JSONObject selectionObject = new JSONObject(strVoipEnableNumberJsonMap);
            Iterator<String> iter1 = selectionObject.keys();

            // A required key (is_voip_enabled, isVmEnabled, contactNumber, isCountryVMSport)
            // missing from any entry throws JSONException. That ends the loop, and the beans
            // parsed before it are returned.
            while (iter1.hasNext()) {
                UserContactsNumbersVoipBean userContactsNumbersVoipBean = new UserContactsNumbersVoipBean();
                String key = iter1.next();
                JSONObject impContactObj = selectionObject.getJSONObject(key);
                userContactsNumbersVoipBean.setIs_voip_enabled(impContactObj.getBoolean("is_voip_enabled"));
                userContactsNumbersVoipBean.setVmEnabled(impContactObj.getBoolean("isVmEnabled"));
                userContactsNumbersVoipBean.setContactNumber(impContactObj.getString("contactNumber"));
                userContactsNumbersVoipBean.setCountryVMSport(impContactObj.getBoolean("isCountryVMSport"));

                if (impContactObj.has("voip_status"))
                    userContactsNumbersVoipBean.setVoipStatus(impContactObj.getBoolean("voip_status"));

                // Optional keys fall back to false for primary and "" for carrier; the other
                // optional fields are left unset.
                if (impContactObj.has("isPrimary"))
                    userContactsNumbersVoipBean.setPrimary(impContactObj.getBoolean("isPrimary"));
                else
                    userContactsNumbersVoipBean.setPrimary(false);

                if (impContactObj.has("carrier"))
                    userContactsNumbersVoipBean.setCarrier(impContactObj.getString("carrier"));
                else
                    userContactsNumbersVoipBean.setCarrier("");

                if (impContactObj.has("vsms_node_id"))
                    userContactsNumbersVoipBean.setVsms_node_id(impContactObj.getInt("vsms_node_id"));

                if (impContactObj.has("country_code")) {
                    if (Engine.debugLog)
                        Log.e("COMMON", "Setting Country Code : " + impContactObj.getString("country_code"));
                    userContactsNumbersVoipBean.setCountry_code(impContactObj.getString("country_code"));
                }

                if (impContactObj.has("network_id"))
                    userContactsNumbersVoipBean.setNetwork_id(impContactObj.getString("network_id"));

                if (impContactObj.has("network_name"))
                    userContactsNumbersVoipBean.setNetwork_name(impContactObj.getString("network_name"));


                userContactsNumberVoipBeanList.add(userContactsNumbersVoipBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userContactsNumberVoipBeanList;
    }


    public static void trackAppInstalled(Context context) {
        // The event is sent with an empty property object.
        JSONObject eventProperties = new JSONObject();
        sendMixpanelUserProperties("App Installed", eventProperties, context);
        enableFlagIfRelease();
    }


    public static void incrementMixpanelCount(String key) {
        String key2 = key;

        com.mixpanel.android.mpmetrics.j.c people = MixpanelHelper.getPeople();
        // The map holds the given key with the value 1.
        HashMap prop2 = new HashMap();
        prop2.put(key2, 1);
        people.a(prop2);
        enableFlagIfRelease();
    }


    public static void trackLoggedOut(Context context) {
        JSONObject eventProperties = new JSONObject();

        sendMixpanelUserProperties("Logged Out", eventProperties, context);
        enableFlagIfRelease();

    }

    public static boolean containsContactId(String contactId) {
        String strUserContacts = Engine.getInstance().getFrontEnd().getUserContacts();
        if (!TextUtils.isEmpty(strUserContacts)) {
            JSONArray contactsArray;
            try {
                contactsArray = new JSONArray(Engine.getInstance().getFrontEnd().getUserContacts());
                JSONObject contactObject = new JSONObject();
                for (int i = 0; i < contactsArray.length(); i++) {
                    // Each array element must be a JSON object. A ClassCastException from this
                    // cast is not caught here.
                    contactObject = (JSONObject) contactsArray.get(i);
                    String contactIdInApp = contactObject.getString("contact_id");
                    // contactId must not be null once the stored list has entries.
                    if (contactId.equals(contactIdInApp))
                        return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean[] getVoicemailSupportFlags() {

        String strVmInfo = Engine.getInstance().getFrontEnd().getVoiceMailsInfo();
        boolean[] flags = {false, false};
        if (!TextUtils.isEmpty(strVmInfo)) {
            try {
                JSONObject vmInfoJson = new JSONObject(strVmInfo);
                Iterator<?> keys = vmInfoJson.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    JSONObject jsonObject = vmInfoJson.getJSONObject(key);
                    // Once a flag is true, its key is no longer read, so later entries may lack it
                    // without throwing. flags[0] means some entry is enabled; flags[1] means some
                    // entry has country voicemail support.
                    if (!flags[0]) {
                        if (jsonObject.getBoolean("enabled"))
                            flags[0] = true;
                    }
                    if (!flags[1]) {
                        if (jsonObject.getBoolean("country_voicemail_support"))
                            flags[1] = true;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return flags;
    }


    public static void sendAutoFetchedEmail() {

        try {
            String sendEmail = null;
            String emailToSend = getGoogleAccountEmail();
            boolean isProcessApiCall = false;

            if (!TextUtils.isEmpty(emailToSend)) {
                ChatResult object_chat = null;

                object_chat = Engine.getInstance().getNotificationManager().getUserResult();

                UserBean user = null;

                if (object_chat != null) {
                    user = (UserBean) object_chat.payload;
                    if (user == null)
                        return;

                    sendEmail = user.getEmail();

                    // The email is sent when the stored voicemail settings are missing or have an empty email.
                    String newStrVoicemail = Engine.getInstance().getFrontEnd().getVoicemail();
                    if (TextUtils.isEmpty(newStrVoicemail)) {
                        isProcessApiCall = true;
                    } else {
                        JSONObject json = new JSONObject(newStrVoicemail);
                        // A stored voicemail JSON that has no "email" key at all does not trigger
                        // the update; only a present but empty value does.
                        if (json.has("email") && TextUtils.isEmpty(json.getString("email"))) {
                            isProcessApiCall = true;
                        }
                    }
                }


                if (isProcessApiCall) {
                    JSONObject json = new JSONObject();
                    json.put("email", emailToSend);
                    json.put("mc_enabled", false);
                    json.put("vsms_enabled", false);

                    try {
                        // When there is no cached location or reading it throws, lat and lng are
                        // simply left out and the rest of the JSON is still built.
                        Location location = Engine.getInstance().getFrontEnd().getCachedLocation();
                        json.put("lat", location.getLatitude());
                        json.put("lng", location.getLongitude());

                    } catch (Exception e) {
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logMessage("Exception while fetching location " + e.toString());
                    }

                    json.put("time_zone", Engine.getInstance().getFrontEnd().getSelectedTimeZoneCountry());

                    user.setVoicemail(json.toString());
                    user.setVoicemail_auto(true);

                    Engine.getInstance().getFrontEnd().setVoicemail(json.toString());
                    Engine.getInstance().getFrontEnd().setVoiceVerif(true);
                }

                // The Google email fills in the user's email only when that field is empty; an
                // existing email is kept.
                if (user != null && TextUtils.isEmpty(sendEmail)) {
                    user.setEmail(emailToSend);
                    isProcessApiCall = true;
                }

                // This is reached only with a non-null user, because isProcessApiCall is set only
                // inside the object_chat branch or with the user != null check at 430. The user is
                // saved before it is synced.
                if (isProcessApiCall) {
                    Engine.getInstance().getNotificationManager()
                            .saveUser(user, true);
                    Engine.getInstance().getNotificationManager()
                            .syncUser(user);
                }


            }
        } catch (JSONException e) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logMessage("Exception in sendAutoFetchedEmailToServer ----> " + e.toString());
        }


    }


    public static void sendDataToMixPanel(Context context) {

        Cursor reCur = null;
        String lastVsmsTimeStr = "NEVER";
        String lastMcTimeStr = "NEVER";
        String lastSentVsmsMcTimeStr = "NEVER";

        try {
            //total number of voice messages received
            String qStr = "select count(*) from MessageTable where msg_type='vsms' and msg_flow='r'";
            reCur = Engine.getInstance().getDatabase().rawQuery(qStr, null);
            if (reCur != null) {
                if (reCur.moveToFirst()) {
                    Engine.getInstance().contactSyncHelper.voiceMailReceivedCount = reCur.getInt(0);
                }
                reCur.close();
            }

            //total number of missed calls received
            qStr = "select count(*) from MessageTable where msg_type='mc' and msg_flow='r'";
            reCur = Engine.getInstance().getDatabase().rawQuery(qStr, null);
            if (reCur != null) {
                if (reCur.moveToFirst()) {
                    Engine.getInstance().contactSyncHelper.missedCallsReceivedCount = reCur.getInt(0);
                }
                reCur.close();
            }

            //last received vms
            if (Engine.getInstance().contactSyncHelper.voiceMailReceivedCount > 0) {
                qStr = "select max(message_dt) from MessageTable where msg_type='vsms' and msg_flow='r' ";
                reCur = Engine.getInstance().getDatabase().rawQuery(qStr, null);
                if (reCur != null) {
                    if (reCur.moveToFirst()) {
                        lastVsmsTimeStr = formatDateUtc(reCur.getLong(0));
                    }
                    reCur.close();
                }
            }

            Engine.getInstance().contactSyncHelper.lastVoiceMailReceivedTime = lastVsmsTimeStr;

            //last received mc
            if (Engine.getInstance().contactSyncHelper.missedCallsReceivedCount > 0) {
                qStr = "select max(message_dt) from MessageTable where msg_type='mc' and msg_flow='r' ";
                reCur = Engine.getInstance().getDatabase().rawQuery(qStr, null);
                if (reCur != null) {
                    if (reCur.moveToFirst()) {
                        lastMcTimeStr = formatDateUtc(reCur.getLong(0));
                    }
                    reCur.close();
                }
            }

            Engine.getInstance().contactSyncHelper.lastMissedCallReceivedTime = lastMcTimeStr;

            //last sent vsms/mc
            qStr = "select max(message_dt) from MessageTable where msg_flow='s'";
            reCur = Engine.getInstance().getDatabase().rawQuery(qStr, null);
            if (reCur != null) {
                if (reCur.moveToFirst()) {
                    lastSentVsmsMcTimeStr = formatDateUtc(reCur.getLong(0));
                }
                reCur.close();
            }

            Engine.getInstance().contactSyncHelper.lastMessageSentTime = lastSentVsmsMcTimeStr;

            trackMessageEvents(context);
            enableFlagIfRelease();
        } catch (Exception e) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logMessage("Exception in sendDataToMixPanel : " + e.toString());
        }


    }

    public static boolean isImageFileName(String fileName) {

        boolean result = false;
        if (fileName != null) {
            String file = fileName.toLowerCase();
            // The check ignores case, so ".JPG" counts; other extensions such as ".gif" and a null
            // name give false.
            if (file.endsWith(".jpg") || file.endsWith(".jpeg") || file.endsWith(".png"))
                result = true;
        }
        return result;

    }


    /**
     * The email is taken from accounts of type "com.google" whose names match
     * Patterns.EMAIL_ADDRESS.
     */
    public static String getGoogleAccountEmail() {
        String emailToSend = null;
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext()
                , new String[]{Manifest.permission.GET_ACCOUNTS})) {
            logRequiredPermissions(new String[]{Manifest.permission.GET_ACCOUNTS});
        } else {

            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(WelravoApp.getAppContext()).getAccountsByType("com.google");
            // When several Google accounts look like email addresses, the last one wins. The
            // result is null when permission is missing or none match.
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    emailToSend = account.name;
                }
            }
        }
        return emailToSend;


    }

    public static String getNetworkStrengthMessage(Context context) {
        int networkStrenght = AppConfig.getInstance().getNetworkToastMsg();
        String networkStrengthMessage = context.getString(R.string.no_network_access);

        // Only the value 1 selects the low-strength text; every other value shows the no-network
        // text.
        if (networkStrenght == 1)
            networkStrengthMessage = context.getString(R.string.network_strength_low);

        return networkStrengthMessage;
    }

    // phone number validation function
    public static boolean isValidPhoneNumber2(String mobile) {

        boolean flag = false;
        // The "+" is added because the parse below passes an empty default region, and
        // libphonenumber can only read the country code from a leading plus. A null argument
        // throws here.
        if (!mobile.startsWith("+"))
            mobile = "+" + mobile;

        int countryCode = AppUtils.getCountryCode3(mobile);

        if (countryCode != -1) {

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            try {
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(mobile, "");
                // getRegionCodeForCountryCode returns one main region for a shared calling code
                // (code 1 gives "US"), so a number valid only in another region with that code is
                // rejected here.
                String regionCode = phoneUtil.getRegionCodeForCountryCode(countryCode);
                flag = phoneUtil.isValidNumberForRegion(phoneNumber, regionCode);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }

        return flag;
    }


    public static void clearCookies(Context context) {

        // From API 22 the cookies are removed through CookieManager with no callback, then
        // flushed. Older releases wrap the removal in a CookieSyncManager start/stop/sync cycle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }

    }

    public static boolean isPossibleNumber(String mobile) {
        boolean flag = false;
        if (!mobile.startsWith("+"))
            mobile = "+" + mobile;
        int CountryCode = AppUtils.getCountryCode3(mobile);
        // -1 from getCountryCode3 is treated as an unknown country code and gives false without
        // parsing.
        if (CountryCode != -1) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            try {

                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(mobile, "");
                // This is only a length check for the parsed country code, which is weaker than
                // isValidPhoneNumber2.
                flag = phoneUtil.isPossibleNumber(phoneNumber);

            } catch (NumberParseException e) {
                e.printStackTrace();
            }

        } else
            flag = false;
        return flag;
    }

    private static class PermissionAdapter extends RecyclerView.Adapter {

        List<String> items;

        public PermissionAdapter(List<String> items) {
            this.items = items;
        }

        public AppUtils.PermissionAdapter.PermissionRowHolder inflateViewHolder(ViewGroup parent, int viewType) {
            return new AppUtils.PermissionAdapter.PermissionRowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.runtime_permission_dialog_row, parent, false));
        }

        public void bindRow(AppUtils.PermissionAdapter.PermissionRowHolder h, int position) {
            h.label.setText(items.get(position));
            h.icon.setImageResource(iconForPermission(items.get(position)));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow((AppUtils.PermissionAdapter.PermissionRowHolder) holder, position);
        }


        public class PermissionRowHolder extends RecyclerView.ViewHolder {

            public AppCompatImageView icon;
            public TextView label;

            /**
             * The row layout must contain R.id.image as an AppCompatImageView and R.id.permiso as
             * a TextView, or these casts fail.
             */
            public PermissionRowHolder(View view) {
                super(view);
                icon = (AppCompatImageView) view.findViewById(R.id.image);
                label = (TextView) view.findViewById(R.id.permiso);
            }
        }

        private int iconForPermission(String permission) {
            // Labels are matched against PermissionUtils labels, ignoring case. An unmatched label
            // returns 0, which is no resource id, so the row shows no icon.
            if (permission.equalsIgnoreCase(PermissionUtils.storageLabel)) {
                return R.drawable.ic_folder_black_24dp;
            } else if (permission.equalsIgnoreCase(PermissionUtils.contactsLabel)) {
                return R.drawable.ic_contacts_black_24dp;
            } else if (permission.equalsIgnoreCase(PermissionUtils.phoneLabel)) {
                return R.drawable.ic_call_black_24dp;
            } else if (permission.equalsIgnoreCase(PermissionUtils.locationLabel)) {
                return R.drawable.ic_location_on_black_24dp;
            } else if (permission.equalsIgnoreCase(PermissionUtils.smsLabel)) {
                return R.drawable.ic_sms_black_24dp;
            } else if (permission.equalsIgnoreCase(PermissionUtils.microphoneLabel)) {
                return R.drawable.ic_mic_black_24dp;
            } else if (permission.equalsIgnoreCase(PermissionUtils.cameraLabel)) {
                return R.drawable.ic_camera_black_24dp;

            } else
                return 0;
        }
    }
}
