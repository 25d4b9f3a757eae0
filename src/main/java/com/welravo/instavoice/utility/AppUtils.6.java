package com.welravo.instavoice.utility;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.welravo.helper.FileLogger;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.UserContactsNumbersVoipBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.beans.VoiceMailInfoBean;
import com.welravo.instavoice.constants.CountryFlagMap;
import com.welravo.instavoice.contacts.CarrierHelper;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.reqbean.CustomSettings;
import com.welravo.instavoice.views.ProgressWheel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers. The public static fields are mutable and shared by all callers without
 * synchronization.
 */
public class AppUtils {
    /**
     * "#" comes first, followed by A to Z, 27 labels in all.
     */
    public static final String[] ALPHABET_LABELS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
    public static boolean enabled = true;
    public static String lastValue = "";
    private static FileLogger logger = new FileLogger();
    public static String vsmsCountSentKey = "IS_MIXPANEL_VSMS_COUNT_SENT";
    /**
     * While false, the carrier branch of parseCustomSettings does not save the settings.
     */
    public static boolean isInitialized = false;
    public static Boolean TRUE_VALUE;

    /**
     * Shows one wearable notification per message, and only when at least one wearable node is
     * connected. All the work happens on a new thread, so this returns at once.
     */
    private static void sendWearableNotifications(final Context paramContext, final ArrayList<MessageBean> messageBeans,
            final Bitmap bmp, final NotificationManagerCompat notificationMgr) {
        final GoogleApiClient client = new GoogleApiClient.Builder(paramContext).addApi(Wearable.API).build();
        new Thread(new Runnable() {
            public void run() {
                // blockingConnect and await both block, which is why this runs on its own thread
                // rather than the caller's.
                client.blockingConnect(100, TimeUnit.MILLISECONDS);
                NodeApi.GetConnectedNodesResult result = (NodeApi.GetConnectedNodesResult) Wearable.NodeApi
                        .getConnectedNodes(client).await();
                int size = result.getNodes().size();

                if (size > 0) {
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().logDebug("Wearable is connected. Count : " + size);
                    }
                    HashMap olderReceivedMsgs = new HashMap();
                    StringBuffer idsStr = new StringBuffer();

                    // The caller's list is reversed in place and stays reversed after this runs;
                    // notifications are shown in that reversed order.
                    Collections.reverse(messageBeans);
                    Iterator iterator = messageBeans.iterator();
                    while (iterator.hasNext()) {
                        MessageBean localMessageBean = (MessageBean) iterator.next();
                        if (!TextUtils.isEmpty(idsStr)) {
                            idsStr.append(",");
                        }
                        // Builds a comma-separated list of quoted ids, so ids a and b give
                        // "a","b".
                        idsStr.append("\"" + localMessageBean.receiverId + "\"");
                    }
                    olderReceivedMsgs = fetchOlderMessages(idsStr, paramContext);
                    iterator = messageBeans.iterator();
                    while (iterator.hasNext()) {
                        MessageBean localMessageBean = (MessageBean) iterator.next();
                        String str = "";
                        // A receiver with no older messages gets an empty string.
                        if (olderReceivedMsgs.containsKey(localMessageBean.receiverId)) {
                            str = (String) olderReceivedMsgs.get(localMessageBean.receiverId);
                        }
                        showWearableNotification(localMessageBean, paramContext, bmp, notificationMgr, str);
                    }
                } else {
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().logDebug("Wearable is not connected");
                    }
                }
            }
        }).start();
    }

    public static void trackVoicemailActivation(Context context, boolean isPrimaryNumber, boolean isSimPresent, String screenName,
            boolean isReenable, String phoneNumber, boolean hlrSupported) {
        JSONObject localJSONObject = new JSONObject();
        // A JSONException drops the whole event without any log.
        try {
            localJSONObject.put("Screen Initiated", screenName);
            localJSONObject.put("Primary Number", isPrimaryNumber);
            localJSONObject.put("SIM Present", isSimPresent);
            localJSONObject.put("Reenable", isReenable);
            localJSONObject.put("Phone number", phoneNumber);
            localJSONObject.put("HLR Supported", hlrSupported);
            sendMixpanelUserProperties("Voicemail activation", localJSONObject, context);
            // HLR support is recorded on the user profile only for the primary number.
            if (isPrimaryNumber) {
                MixpanelHelper.getPeople().a("HLR Supported", Boolean.valueOf(hlrSupported));
            }
        } catch (JSONException jsonException) {
        }
    }

    public static void applyPhoneInputFilter(EditText editText) {
        InputFilter inputFilter = new InputFilter() {
            public CharSequence filter(CharSequence paramCharSequence, int paramInt1, int paramInt2, Spanned paramSpanned,
                    int paramInt3, int paramInt4) {
                // Both patterns match exactly one character, so only a single typed character is
                // tested. A letter, space or listed symbol is dropped, while digits, other
                // characters and multi-character pastes pass unchanged.
                if ((!paramCharSequence.equals("")) && (!paramCharSequence.toString().matches("[0-9]"))
                        && (paramCharSequence.toString().matches("[ abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ+()!@#$%^&*<>?;,./|~-]"))) {
                    paramCharSequence = "";
                }
                return paramCharSequence;
            }
        };

        // This replaces any filters already on the field, including a length limit.
        editText.setFilters(new InputFilter[] { inputFilter });
    }

    public static void releaseImage(ImageView imageView) {
        if ((imageView != null) && (imageView.getDrawable() != null)) {
            imageView.getDrawable().setCallback(null);
        }
    }

    @SuppressLint({ "NewApi" })
    public static void clearBackground(TextView textView) {
        if (textView != null) {
            try {
                textView.setBackgroundDrawable(null);
                textView.setBackgroundResource(0);
                // setBackground exists only from API 16, so older devices rely on the two calls
                // above.
                if (Build.VERSION.SDK_INT >= 16) {
                    textView.setBackground(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setProgressVisible(ProgressWheel progressWheel, boolean visible) {
        setProgressVisible(progressWheel, visible, true);
    }

    public static void setProgressVisible(ProgressWheel progressWheel, boolean visible, boolean progressText) {
        // Showing a wheel that is already spinning changes nothing. The text is reset only when
        // the wheel was not spinning and progressText is true.
        if (progressWheel != null) {
            if (visible) {
                progressWheel.setVisibility(View.VISIBLE);
                if (!progressWheel.spinning) {
                    if (progressText) {
                        progressWheel.setText("Loading...");
                        progressWheel.reset();
                    }
                    progressWheel.startSpinning();
                }
            } else {
                if (progressWheel.spinning) {
                    progressWheel.stopSpinning();
                }
                progressWheel.setVisibility(View.GONE);
            }
        }
    }

    public static void ensureFilesExist(File paramFile1, File paramFile2, Context context) {
        // Only the missing case is reported; when both files exist, nothing is tracked.
        if ((paramFile1 == null) || (!paramFile1.exists()) || (paramFile2 == null) || (!paramFile2.exists())) {
            trackCustomGreetingSet(false, context);
        }
    }

    /**
     * Copies until end of stream in 1024-byte chunks. Neither stream is closed or flushed here.
     */
    public static void copyStream(InputStream paramInputStream, OutputStream paramOutputStream) throws IOException {
        byte[] arrayOfByte = new byte[1024];
        while (true) {
            int i = paramInputStream.read(arrayOfByte);
            if (i == -1) {
                return;
            }
            paramOutputStream.write(arrayOfByte, 0, i);
        }
    }

    public static void trackMessageLongPress(Boolean paramBoolean, MessageBean service, String screenName, Context context) {
        try {
            JSONObject localJSONObject = new JSONObject();
            String actionName;
            // A null flag counts as false and is reported as Delete.
            if ((paramBoolean != null) && (paramBoolean.booleanValue())) {
                actionName = "WithDraw";
            } else {
                actionName = "Delete";
            }
            localJSONObject.put("Screen", screenName);
            localJSONObject.put("Action", actionName);
            localJSONObject.put("Message type", AppUtils.getMessageTypeName(service));
            AppUtils.sendMixpanelUserProperties("Message Long Press Event", localJSONObject, context);
        } catch (Exception paramException) {
            paramException.printStackTrace();
        }
    }

    public static void sendMessageRequest(Boolean blockBackApiCall, Boolean test, String phoneNumber, Context paramContext) {
        UiEvent localService = new UiEvent();
        localService.phoneNumber = phoneNumber;
        localService.blockBackApiCall = blockBackApiCall;
        localService.testService = test;
        Engine.getInstance().addEngineEvent2(1, 140, localService);
        // Both flags are unboxed here, so a null value throws a NullPointerException after the
        // event has already been queued.
        if ((!test) && (!blockBackApiCall)) {
            trackCustomGreetingSet(true, paramContext);
        }
    }

    /**
     * Without SEND_SMS permission this only logs the missing permission. No sent or delivery
     * intents are passed, so the outcome is not reported back.
     */
    public static void sendSms(String phoneNumber, int paramInt) {
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[] { "android.permission.SEND_SMS" })) {
            logRequiredPermissions(new String[] { "android.permission.SEND_SMS" });
        } else {
            SmsManager manager = SmsManager.getDefault();
            // An empty or null number sends nothing. Spaces are removed first, so "98 76 54" is
            // sent as "987654".
            if (!TextUtils.isEmpty(phoneNumber)) {
                if (phoneNumber.contains(" ")) {
                    phoneNumber = phoneNumber.replace(" ", "");
                }
                manager.sendTextMessage(phoneNumber, null, getValidationSmsText(paramInt), null, null);
            }
        }
    }

    /**
     * Only "vsms" and "mc" are counted; other types are ignored and a null type throws. The
     * counters are plain increments with no locking.
     */
    public static void recordUsage(String type, long timeStamp) {

        if (type.equals("vsms")) {
            Engine.getInstance().contactSyncHelper.vsmsCount++;
            Engine.getInstance().contactSyncHelper.lastVsmsTime = formatDateUtc(timeStamp);
        } else if (type.equals("mc")) {
            Engine.getInstance().contactSyncHelper.missedCallCount++;
            Engine.getInstance().contactSyncHelper.lastMissedCallTime = formatDateUtc(timeStamp);
        }

    }

    public static void setImageForName(String countryCode, ImageView imageView) {
        int resId;
        if (countryCode == null) {
            imageView.setImageResource(0);
        }
        // An unknown code clears the image by setting resource 0.
        Integer id = (Integer) CountryFlagMap.flagsByCode.get(countryCode);
        if (id != null) {
            resId = id.intValue();
            imageView.setImageResource(resId);
        } else {
            imageView.setImageResource(0);
        }

    }

    public static void parseCustomSettings(String paramString, UserSettingsBean userSettingsBean) {
        if (Engine.debugLog) {
            Log.e("Common", ":-- " + paramString);
        }
        boolean flag = false;
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logInfo("parseCustomSettings : Entry : " + paramString);
        }

        // Entries are applied in order and later ones override earlier ones. Any exception stops
        // the loop, but the defaults block below still runs if an empty entry was seen before the
        // failure.
        if ((!TextUtils.isEmpty(paramString)) && (userSettingsBean != null)) {
            try {
                JSONArray localJSONArray = new JSONArray(paramString);
                // The raw string is stored before any entry is parsed, so it is kept even when a
                // later entry throws.
                Engine.getInstance().getFrontEnd().setCustomSettings(paramString);
                if (Engine.debugLog) {
                    Log.e("parseCustomSettings", "------------------------" + paramString);
                }
                for (int i = 0;; i++) {
                    if (i >= localJSONArray.length()) {
                        break;
                    }
                    JSONObject localJSONObject = localJSONArray.getJSONObject(i);
                    if ((localJSONObject == null) || (localJSONObject.length() == 0)) {
                        // an empty entry makes the defaults below apply
                        flag = true;
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().logError("parseCustomSettings : JSON object is null ");
                        }
                        continue;
                    }

                    // Unknown properties are ignored so entries carrying extra fields still map
                    // onto CustomSettings.
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    CustomSettings customSettings = mapper.readValue(localJSONObject.toString(), CustomSettings.class);

                    if (!TextUtils.isEmpty(customSettings.getDefault_record_mode())) {
                        userSettingsBean.setDefaultRecordMode(customSettings.getDefault_record_mode());
                    }
                    if (!TextUtils.isEmpty(customSettings.getDefault_voice_mode())) {
                        userSettingsBean.setDefaultVoiceMode(customSettings.getDefault_voice_mode());
                    }
                    // recording_time wins over MAX_RECORD_TIME. A MAX_RECORD_TIME of "30" gives
                    // "30 sec", "60" gives "1 Min", and any other non-empty value, such as "90",
                    // gives "2 Min".
                    if ((!TextUtils.isEmpty(customSettings.getRecording_time()))
                            || (!TextUtils.isEmpty(customSettings.getMAX_RECORD_TIME()))) {
                        if (!TextUtils.isEmpty(customSettings.getRecording_time())) {
                            userSettingsBean.setRecordTime(customSettings.getRecording_time());
                        } else {
                            if (!TextUtils.isEmpty(customSettings.getMAX_RECORD_TIME())) {
                                if (customSettings.getMAX_RECORD_TIME().equalsIgnoreCase("30")) {
                                    userSettingsBean.setRecordTime("30 sec");
                                } else if (customSettings.getMAX_RECORD_TIME().equalsIgnoreCase("60")) {
                                    userSettingsBean.setRecordTime("1 Min");
                                } else {
                                    userSettingsBean.setRecordTime("2 Min");
                                }
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(customSettings.getStorage_location())) {
                        userSettingsBean.setStoreLocation(customSettings.getStorage_location());
                    }
                    if (customSettings.getShow_fb_frnd() != null) {
                        if (customSettings.getShow_fb_frnd()) {
                            userSettingsBean.setShowFBFriend(true);
                        } else {
                            userSettingsBean.setShowFBFriend(false);
                        }
                    }
                    if (customSettings.getShow_tw_frnd() != null) {
                        if (customSettings.getShow_tw_frnd()) {
                            userSettingsBean.setShowTWFriend(true);
                        } else {
                            userSettingsBean.setShowTWFriend(false);
                        }
                    }
                    // Either flag being true enables it. If at least one is present and none is
                    // true, it is set to false; when both are absent, the bean and the front end
                    // are left alone.
                    if (customSettings.getVb_enable() != null || customSettings.getVB_ENABLE() != null) {
                        if (customSettings.getVb_enable() != null && customSettings.getVb_enable()) {
                            userSettingsBean.setVb_enable(true);
                        } else if (customSettings.getVB_ENABLE() != null && customSettings.getVB_ENABLE()) {
                            userSettingsBean.setVb_enable(true);
                        } else {
                            userSettingsBean.setVb_enable(false);
                        }
                        Engine.getInstance().getFrontEnd().setVbEnabled(Boolean.valueOf(userSettingsBean.isVb_enable()));
                    }

                    if (customSettings.getShare_location() != null) {

                        if (customSettings.getShare_location()) {
                            userSettingsBean.setShare_location(true);
                        } else {
                            userSettingsBean.setShare_location(false);
                        }
                        Engine.getInstance().getFrontEnd().setShareLocation(userSettingsBean.isShare_location());
                    }

                    if (!TextUtils.isEmpty(customSettings.getCarrier())) {
                        List<VoiceMailInfoBean> voiceMailInfoBeans = userSettingsBean.getVoiceMailInfoBeans();
                        // With no voicemail info, the carrier string is stored as received,
                        // without filtering.
                        if (voiceMailInfoBeans == null || voiceMailInfoBeans.size() <= 0) {
                            userSettingsBean.setCarrier(customSettings.getCarrier());
                            Engine.getInstance().getFrontEnd().setCarrier(customSettings.getCarrier());
                        } else {

                            String carrier = customSettings.getCarrier();
                            JSONObject filterObj;

                            if (carrier == null) {
                                filterObj = new JSONObject();
                            } else {
                                filterObj = filterPhoneEntries(voiceMailInfoBeans, carrier);
                            }

                            JSONObject jsonVoiceMailObj = new JSONObject();
                            Iterator<VoiceMailInfoBean> iterator = voiceMailInfoBeans.iterator();
                            while (iterator.hasNext()) {
                                VoiceMailInfoBean voiceMailBean = iterator.next();

                                JSONObject newObj = new JSONObject();
                                String previousCarrierValue = Engine.getInstance().getFrontEnd().getCarrierForNumber(voiceMailBean.getPhone());

                                if (previousCarrierValue != null) {
                                    // throws if the stored value is not valid JSON
                                    new JSONObject(previousCarrierValue);
                                }

                                JSONObject currentObj = null;
                                if (carrier != null && filterObj.has(voiceMailBean.getPhone())) {
                                    currentObj = new JSONObject(filterObj.getString(voiceMailBean.getPhone()));
                                }

                                String countryCode = "-1";
                                String networkId = "-1";
                                int vsmsNodeId = -1;

                                // A matching filtered entry wins over the bean. country_cd is
                                // preferred to country_code, and any field the entry lacks stays
                                // at -1 rather than falling back to the bean.
                                if (currentObj != null) {
                                    if (currentObj.has("country_cd")) {
                                        countryCode = currentObj.getString("country_cd");
                                    } else if (currentObj.has("country_code")) {
                                        countryCode = currentObj.getString("country_code");
                                    }

                                    if (currentObj.has("network_id")) {
                                        networkId = currentObj.getString("network_id");
                                    }

                                    if (currentObj.has("vsms_id")) {
                                        vsmsNodeId = currentObj.getInt("vsms_id");
                                    }

                                } else {
                                    countryCode = voiceMailBean.getCarrier_country_code();
                                    networkId = voiceMailBean.getNetwork_id();
                                    vsmsNodeId = voiceMailBean.getVsms_node_id();
                                }


                                Iterator<String> currentObjIter = null;

                                if (currentObj != null) {
                                    currentObjIter = currentObj.keys();
                                }

                                // Every key of the filtered entry is copied, and only country_cd,
                                // vsms_id and network_id are replaced by the resolved values. A
                                // "country_code" key is carried over unchanged, and network_id
                                // appears only if the entry already had it.
                                if (currentObjIter != null) {
                                    while (currentObjIter.hasNext()) {
                                        String key = currentObjIter.next();

                                        if (key.equals("country_cd")) {
                                            newObj.put("country_cd", countryCode);
                                        } else if (key.equals("vsms_id")) {
                                            newObj.put("vsms_id", vsmsNodeId);
                                        } else if (key.equals("network_id")) {
                                            newObj.put("network_id", networkId);
                                        } else {
                                            newObj.put(key, currentObj.get(key));
                                        }
                                    }
                                }

                                // When the filtered carrier data has no entry for this phone,
                                // newObj stays empty. The carrier JSON saved below then holds {}
                                // for that phone, and the bean's own values reach only the
                                // voicemail JSON.
                                filterObj.put(voiceMailBean.getPhone(), newObj);

                                JSONObject voiceMailObj = new JSONObject();

                                voiceMailObj.put("phone", voiceMailBean.getPhone());
                                voiceMailObj.put("status", voiceMailBean.getStatus());
                                voiceMailObj.put("avs_cnt", voiceMailBean.getAvs_cnt());
                                voiceMailObj.put("mca_cnt", voiceMailBean.getMca_cnt());
                                voiceMailObj.put("real_avs_cnt", voiceMailBean.getReal_avs_cnt());
                                voiceMailObj.put("real_mca_cnt", voiceMailBean.getReal_mca_cnt());
                                voiceMailObj.put("mca_timestamp", voiceMailBean.getMca_timestamp());
                                voiceMailObj.put("avs_timestamp", voiceMailBean.getAvs_timestamp());
                                voiceMailObj.put("new_msg_cnt", voiceMailBean.getNew_msg_cnt());
                                voiceMailObj.put("old_msg_cnt", voiceMailBean.getOld_msg_cnt());
                                voiceMailObj.put("enabled", voiceMailBean.getEnabled());
                                voiceMailObj.put("carrier_country_code", countryCode);
                                voiceMailObj.put("network_id", networkId);
                                voiceMailObj.put("vsms_node_id", vsmsNodeId);
                                voiceMailObj.put("ussd_string", voiceMailBean.getUssd_string());
                                if (voiceMailBean.getCarrier_info() != null) {
                                    voiceMailObj.put("carrier_info", voiceMailBean.getCarrier_info());
                                }

                                voiceMailObj.put("country_voicemail_support", voiceMailBean.isCountry_voicemail_support());

                                // Entries are keyed by phone, so two beans with the same phone
                                // leave only the last one.
                                jsonVoiceMailObj.put(voiceMailBean.getPhone(), voiceMailObj);
                            }

                            userSettingsBean.setCarrier(filterObj.toString());
                            userSettingsBean.setVoiceMailsInfoString(jsonVoiceMailObj.toString());
                            Engine.getInstance().getFrontEnd().setCarrier(filterObj.toString());
                            Engine.getInstance().getFrontEnd().setVoiceMailInfo(jsonVoiceMailObj.toString());

                            // Saving here depends on isInitialized; until then the values live
                            // only in the bean and the front end.
                            if (isInitialized) {
                                Engine.getInstance().getNotificationManager().saveUserSettings(userSettingsBean);
                            }

                        }

                        // This parses the raw carrier setting, not the filtered copy. If it is not
                        // a JSON object, the exception ends processing of all remaining array
                        // entries.
                        JSONObject carrierObj = new JSONObject(customSettings.getCarrier());

                        ArrayList<UserContactsNumbersVoipBean> list = parseVoipContacts();

                        // The whole list is saved below, including contacts left unchanged because
                        // their number is not a key in the carrier object.
                        for (UserContactsNumbersVoipBean obj : list) {

                            String phone_number = obj.getContactNumber();
                            if (Engine.debugLog) {
                                Log.e("Common", "-------:-> " + phone_number);
                            }
                            if (carrierObj.has(phone_number)) {
                                JSONObject voip_enabled_Obj = carrierObj.getJSONObject(phone_number);
                                if (voip_enabled_Obj.has("vp_enbld")) {
                                    if (Engine.debugLog) {
                                        Log.e("Common", "Has voip_enabled Value-------:-> " + voip_enabled_Obj.getBoolean("vp_enbld"));
                                    }
                                    obj.setIs_voip_enabled(voip_enabled_Obj.getBoolean("vp_enbld"));
                                }
                                if (voip_enabled_Obj.has("voip_status")) {
                                    if (Engine.debugLog) {
                                        Log.e("Common", "Has voip_status Value-------:-> " + voip_enabled_Obj.getBoolean("voip_status"));
                                    }
                                    obj.setVoipStatus(voip_enabled_Obj.getBoolean("voip_status"));
                                }
                            }
                        }

                        saveVoipEnabledContacts(list);
                    }
                }
            } catch (Exception paramAnonymousJSONObject) {
                WelravoApp.getAppHelper().logException("parseCustomSettings : Response Exception is : " + paramAnonymousJSONObject);
                paramAnonymousJSONObject.printStackTrace();
            }

            // Defaults are filled and the settings saved only when an empty entry appeared.
            // Otherwise the carrier branch is the only place in this method that saves.
            if (flag) {
                if (TextUtils.isEmpty(userSettingsBean.getDefaultRecordMode())) {
                    userSettingsBean.setDefaultRecordMode("Release to send");
                }
                if (TextUtils.isEmpty(userSettingsBean.getDefaultVoiceMode())) {
                    userSettingsBean.setDefaultVoiceMode("Speaker");
                }
                if (TextUtils.isEmpty(userSettingsBean.getRecordTime())) {
                    userSettingsBean.setRecordTime("2 Min");
                }
                if (TextUtils.isEmpty(userSettingsBean.getStoreLocation())) {
                    userSettingsBean.setStoreLocation("Device Cache");
                }

                Engine.getInstance().getFrontEnd().setVbEnabled(Engine.getInstance().getFrontEnd().isVbEnabled());
                Engine.getInstance().getFrontEnd().setShareLocation(userSettingsBean.isShare_location());

                if (TextUtils.isEmpty(userSettingsBean.getCarrier()) && Engine.getInstance().getFrontEnd().getCarrier() != null) {
                    userSettingsBean.setCarrier(Engine.getInstance().getFrontEnd().getCarrier());
                }
                Engine.getInstance().getNotificationManager().saveUserSettings(userSettingsBean);
            }
        }
    }

    public static void checkAccountsPermission(String numberKey, String numberValue, Context context) {
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[] { "android.permission.GET_ACCOUNTS" })) {
            logRequiredPermissions(new String[] { "android.permission.GET_ACCOUNTS" });
        }
    }

    public static void trackVoicemailSetup(String screenName, String enableStr, Boolean customNtfChecked, boolean secondryNtfChecked, boolean userTemporarlyUnavailable,
            boolean emailNotificationEnabled, String phoneNumber, Boolean isVoipEnabled, Boolean enableCheckBox, Context context, Boolean testService) {

        String networkId = new CarrierHelper().getNetworkName(context, phoneNumber);

        boolean isSIMPresent;
        int simStatus = TelephonyManager.SIM_STATE_UNKNOWN;
        // Without READ_PHONE_STATE the state stays unknown and the SIM is reported absent. States
        // such as PIN required or network locked count as present.
        if (PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[] { "android.permission.READ_PHONE_STATE" })) {
            simStatus = ((TelephonyManager) context.getSystemService("phone")).getSimState();
        }
        if (simStatus == TelephonyManager.SIM_STATE_UNKNOWN || simStatus == TelephonyManager.SIM_STATE_ABSENT) {
            isSIMPresent = false;
        } else {
            isSIMPresent = true;
        }

        enableStr.equals("Enable");

        try {
            JSONObject object = new JSONObject();
            String carrierSupportedString = "NOT SELECTED";

            // Carrier Supported is "true" or "false", or "NOT SELECTED" when the box state is
            // null.
            if (customNtfChecked != null) {
                carrierSupportedString = customNtfChecked.toString();
            }

            if (TextUtils.isEmpty(networkId)) {
                if (Engine.getInstance().getFrontEnd().isCarrierNotListed()) {
                    networkId = "Carrier Not in List";
                } else {
                    networkId = "NOT SELECTED";
                }
            }

            object.put("IV Identified Carrier", networkId);
            object.put("Carrier Supported", carrierSupportedString);
            object.put("Email Notification Enabled", emailNotificationEnabled);
            object.put("Custom Greeting Set", userTemporarlyUnavailable);

            registerMixPanelSuperProperties("VoiceMail Setup", object, context);

            com.mixpanel.android.mpmetrics.j.c people = MixpanelHelper.getPeople();
            people.a("IV Identified Carrier", networkId);
            people.a("Carrier Supported", carrierSupportedString);
        } catch (Exception e) {

            if (Engine.debugLog) {
                logger.logError("Exception while setting super properties " + e.toString());
            }
            e.printStackTrace();
        }
        // This block runs even if the one above failed. A null phoneNumber throws here and the
        // event is not sent. A null testService leaves out the "Test the Service" key, since put
        // with a null value removes the mapping.
        try {
            JSONObject object = new JSONObject();
            object.put("Screen Initiated", screenName);
            object.put("VoiceMail Setup Option", enableStr);
            object.put("SIM Present", isSIMPresent);

            // Without a value, the Enable key is left out.
            if (enableCheckBox != null) {
                object.put("Enable", enableCheckBox.booleanValue());
            }

            object.put("Primary Number", phoneNumber.equals(Engine.getInstance().getFrontEnd().getPrimaryNumber()));
            object.put("Test the Service", testService);
            sendMixpanelUserProperties("VoiceMail Setup", object, context);

        } catch (Exception e) {

            if (Engine.debugLog) {
                logger.logError("Exception while setting super properties " + e.toString());
            }
            e.printStackTrace();
        }
        // Runs after both tracking blocks, whatever they threw.
        enableFlagIfRelease();

    }

}
