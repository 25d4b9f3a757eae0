/*
 * Connects the settings screens to the server for user settings, social network links, voicemail
 * state, greetings, USSD details and carrier lists. Public helpers queue numbered transactions on
 * the Engine. dispatchRequest then either answers from cached or stored settings, or builds a
 * request with createRequest and passes it to sendRequest. onNetworkResponse turns each reply into
 * stored state and a ChatResult sent to the UI under the same transaction number. The single
 * instance holds the last known UserSettingsBean, the carrier list of the last queried country and
 * a MissedCallSettingsBean that updateMissedCallInfo fills in place. Fetched settings also drive
 * the carrier logos, theme colour and launcher icon.
 */
package com.welravo.instavoice.contacts;

import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.CarrierInfoBean;
import com.welravo.instavoice.beans.MissedCallSettingsBean;
import com.welravo.instavoice.beans.SupportContactBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.beans.VoiceMailInfoBean;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.reqbean.Disconnect;
import com.welravo.instavoice.reqbean.FetchUserSettings;
import com.welravo.instavoice.reqbean.ListCarriers;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.reqbean.SetGreetingsReq;
import com.welravo.instavoice.reqbean.UpdateUserSettings;
import com.welravo.instavoice.reqbean.UpdateUserSettingsEmulate;
import com.welravo.instavoice.reqbean.VoiceMailSettingReq;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.respbeans.DisconnectResponse;
import com.welravo.instavoice.respbeans.FetchUserSettingResponse;
import com.welravo.instavoice.respbeans.ListCarrierResp;
import com.welravo.instavoice.respbeans.UpdateUserSettingsResp;
import com.welravo.instavoice.respbeans.VoiceMailSettingResp;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.LauncherIconSwitcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the user settings, voicemail and carrier requests and their responses.
 */
public class SettingsModel extends NetworkModel {

    /**
     * Created lazily by getInstance and dropped by clearInstance, so after a clear the next
     * getInstance call builds and initializes a fresh model with empty caches.
     */
    private static SettingsModel instance = null;
    /**
     * Millisecond unit sizes that updateMissedCallInfo uses to split an elapsed time. For example,
     * 90,061,000 ms gives 1 day, then (90,061,000 / 3,600,000) % 24 = 1 hour, 1501 % 60 = 1 minute
     * and 90,061 % 60 = 1 second.
     */
    private static int DAY_MILLIS = 86400000;
    private static int HOUR_MILLIS = 3600000;
    private static int MINUTE_MILLIS = 60000;
    private static int SECOND_MILLIS = 1000;

    // Keep a copy
    private UserSettingsBean userSettings = null;
    /**
     * Filled by the transaction 138 reply. It becomes the filtered server list when the server
     * sends changes, or the rows loaded from the directory manager when the request fails. It is
     * public so screens can read it once the 138 notification arrives.
     */
    public ArrayList<CarrierResp> countryCarriers = null;

    /**
     * A single object that updateMissedCallInfo mutates in place. getMissedCallSettings hands out
     * this same instance, so holders of it see every later update.
     */
    MissedCallSettingsBean missedCallSettings = new MissedCallSettingsBean();

    /**
     * Private, so getInstance is the only way to build the model. The model name is set before
     * initialize runs with the application context.
     */
    private SettingsModel() {
        modelName = "SettingsModel";

        initialize(WelravoApp.getAppContext());
    }

    /**
     * Helper method to generate request bean that is needed to be sent to the server
     *
     * @param tranType the request type
     * @param uiEvent  the event from which the data needed to be populated in request bean
     * @return requestBean used in the server transaction
     */
    private RequestBean createRequest(int tranType, UiEvent uiEvent) {

        // Stays null for any transaction number the switch does not build, and callers pass that
        // null request on to sendRequest unchanged.
        RequestBean reqBean = null;

        // Only transaction numbers 0 through 168 are accepted; for example, 169 or -1 returns null
        // at once, before the front-end config is read.
        if ((tranType < 0) || (tranType >= 169)) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError("incorrect input param");
            return null;
        }

        AppConfig fEnd = Engine.getInstance().getFrontEnd();

        switch (tranType) {
            // Transactions 59 and 77 build the same fetch request, and both fill the common fields
            // as 59, so the server sees no difference between them.
            case 59:
            case 77:

                FetchUserSettings fetchUserSettings = new FetchUserSettings();
                reqBean = fetchUserSettings;
                reqBean.populateCommonFields(59);
                long ivUserId = fetchUserSettings.getIv_user_id();
                // The user id is read back after populateCommonFields has filled the common
                // fields. A value of zero or less drops the request and returns null, which is how
                // a fetch without a known user is suppressed.
                if (ivUserId > 0) {
                    fetchUserSettings.setUser_secure_key(fEnd.getUserSecureKey());
                    fetchUserSettings.setFetch_voicemails_info(true);
                    // The ussd_only flag is only added when the event explicitly asks for it; a
                    // null event gives a plain settings fetch that still includes voicemail info.
                    if (uiEvent != null && uiEvent.action.equals("ussd_only")) {
                        fetchUserSettings.setUssd_only(true);
                    }
                } else {
                    reqBean = null;
                }
                break;
            // Transactions 71 and 61 build identical update requests from a UserSettingsBean
            // carried in uiEvent.bean, and both fill the common fields as 61. For 71,
            // dispatchRequest supplies the pending settings as that bean.
            case 71:
                UpdateUserSettings updateUserSettingsReq = new UpdateUserSettings();
                UserSettingsBean userSettingsBean = (UserSettingsBean) uiEvent.bean;

                reqBean = updateUserSettingsReq;
                reqBean.populateCommonFields(61);
                updateUserSettingsReq.setUser_secure_key(fEnd.getUserSecureKey());
                // The voip flag is only ever set to true here; a false setting leaves the request
                // at its own default value.
                if (userSettingsBean.isVoip_setting()) {
                    ((UpdateUserSettings) reqBean).setVoip_setting(true);
                }
                updateUserSettingsReq.setFb_post_enabled(userSettingsBean.isFb_post_enabled());
                updateUserSettingsReq.setTw_post_enabled(userSettingsBean.isTw_post_enabled());
                updateUserSettingsReq.setSend_email_for_iv(userSettingsBean.isSend_email_for_iv());
                updateUserSettingsReq.setSend_email_for_vb(userSettingsBean.isSend_email_for_vb());
                updateUserSettingsReq.setSend_email_for_vsms(userSettingsBean.isSend_email_for_vsms());
                updateUserSettingsReq.setSend_sms_for_vb(userSettingsBean.isSend_sms_for_vb());
                updateUserSettingsReq.setSend_sms_for_vsms(userSettingsBean.isSend_sms_for_vsms());
                updateUserSettingsReq.setSend_sms_for_iv(userSettingsBean.isSend_sms_for_iv());
                updateUserSettingsReq.setCarrier_changed(userSettingsBean.isCarrier_changed());
                updateUserSettingsReq.setCountry_manual_trans(userSettingsBean.isCountry_manual_trans());
                updateUserSettingsReq.setUsr_manual_trans(userSettingsBean.isUsr_manual_trans());

                // The custom settings JSON is attached only when buildCustomSettingsJson returns
                // something, so a null result sends the update without that field.
                String customSettings = AppUtils.buildCustomSettingsJson(userSettingsBean);
                if (customSettings != null) {
                    updateUserSettingsReq.setCustom_settings(customSettings);
                }
                break;
            case 61:
                UpdateUserSettings updateUserSettings = new UpdateUserSettings();
                UserSettingsBean currentUserBean = (UserSettingsBean) uiEvent.bean;

                reqBean = updateUserSettings;
                reqBean.populateCommonFields(61);
                updateUserSettings.setUser_secure_key(fEnd.getUserSecureKey());
                if (currentUserBean.isVoip_setting()) {
                    ((UpdateUserSettings) reqBean).setVoip_setting(true);
                }
                updateUserSettings.setFb_post_enabled(currentUserBean.isFb_post_enabled());
                updateUserSettings.setTw_post_enabled(currentUserBean.isTw_post_enabled());
                updateUserSettings.setSend_email_for_iv(currentUserBean.isSend_email_for_iv());
                updateUserSettings.setSend_email_for_vb(currentUserBean.isSend_email_for_vb());
                updateUserSettings.setSend_email_for_vsms(currentUserBean.isSend_email_for_vsms());
                updateUserSettings.setSend_sms_for_vb(currentUserBean.isSend_sms_for_vb());
                updateUserSettings.setSend_sms_for_vsms(currentUserBean.isSend_sms_for_vsms());
                updateUserSettings.setSend_sms_for_iv(currentUserBean.isSend_sms_for_iv());
                updateUserSettings.setCarrier_changed(currentUserBean.isCarrier_changed());
                updateUserSettings.setCountry_manual_trans(currentUserBean.isCountry_manual_trans());
                updateUserSettings.setUsr_manual_trans(currentUserBean.isUsr_manual_trans());

                String customSettingsStr = AppUtils.buildCustomSettingsJson(currentUserBean);
                if (customSettingsStr != null) {
                    updateUserSettings.setCustom_settings(customSettingsStr);
                }
                break;

            // The SIM operator, SIM country and login phone are added only for a ussd_only event,
            // and only when the telephony service reports a non-empty SIM operator. A device with
            // no SIM sends the request without them, and the 122 reply handler then reads a null
            // login phone from the request.
            case 122:

                FetchUserSettings ussdSettings = new FetchUserSettings();
                reqBean = ussdSettings;
                reqBean.populateCommonFields(122);
                ussdSettings.setUser_secure_key(fEnd.getUserSecureKey());
                if (uiEvent != null && uiEvent.action.equals("ussd_only")) {
                    ussdSettings.setUssd_only(true);
                    TelephonyManager telephonyManager = (TelephonyManager) WelravoApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null && !TextUtils.isEmpty(telephonyManager.getSimOperator())) {
                        ussdSettings.setMccmnc(telephonyManager.getSimOperator());
                        ussdSettings.setSim_country_iso(telephonyManager.getSimCountryIso());
                        ussdSettings.setLogin_phone(uiEvent.phoneNumber);
                    }
                }
                break;

            // The carrier list uses the login secure key rather than the user secure key. It sends
            // the stored update number for the country so the server can report whether anything
            // changed; the 138 reply treats an update number of -1 as a forced reload.
            case 138:

                ListCarriers listCarriers = new ListCarriers();
                reqBean = listCarriers;
                reqBean.populateCommonFields(tranType);
                listCarriers.setUser_secure_key(fEnd.getLoginSecureKey());
                listCarriers.setCountry_code(uiEvent.countryCode);
                listCarriers.setUpdate_trno(fEnd.getCarrierTrnFor(uiEvent.countryCode));
                listCarriers.setFetch_voicemails_info(true);
                break;

            // Unlike transaction 122, the SIM values here come from the event rather than the
            // telephony service, so the caller supplies the mccmnc, phone and SIM country ISO.
            case 139:

                UpdateUserSettingsEmulate fetchUserSettingsEmulate = new UpdateUserSettingsEmulate();
                reqBean = fetchUserSettingsEmulate;
                reqBean.populateCommonFields(139);
                fetchUserSettingsEmulate.setUser_secure_key(fEnd.getUserSecureKey());

                if (uiEvent != null && uiEvent.action.equals("ussd_only")) {
                    fetchUserSettingsEmulate.setUssd_only(true);
                }
                fetchUserSettingsEmulate.setMccmnc(uiEvent.mccmnc);
                fetchUserSettingsEmulate.setLogin_phone(uiEvent.phoneNumber);
                fetchUserSettingsEmulate.setSim_country_iso(uiEvent.simCountryIso);
                break;

            // A disconnect is built only when an event names the app; a null event leaves the
            // request null.
            case 21:
                if (uiEvent != null) {
                    Disconnect disconnect = new Disconnect();
                    reqBean = disconnect;
                    reqBean.populateCommonFields(tranType);
                    disconnect.setUser_secure_key(fEnd.getUserSecureKey());
                    disconnect.setApp(uiEvent.app);
                }
                break;

            // The action and phone number sent here are read back from the request by the 165
            // reply handler when the server does not answer ok.
            case 165:

                VoiceMailSettingReq voicemailSettingReq = new VoiceMailSettingReq();
                reqBean = voicemailSettingReq;

                reqBean.populateCommonFields(tranType);
                voicemailSettingReq.setAction(uiEvent.action);
                voicemailSettingReq.setPhone_num(uiEvent.phoneNumber);
                break;

            // The media format is declared as opus only when a media path is present, so a request
            // that only deletes the greeting or name goes out without it.
            case 140:
                SetGreetingsReq greetingReq = new SetGreetingsReq();
                reqBean = greetingReq;
                reqBean.populateCommonFields(tranType);
                greetingReq.setDelete_gr(uiEvent.deleteGreeting);
                greetingReq.setDelete_nm(uiEvent.deleteName);
                if (!TextUtils.isEmpty(uiEvent.mediaPath)) {
                    greetingReq.setMedia_format("opus");
                }
                greetingReq.setPhone_num(fEnd.getLoginId());
                greetingReq.setUser_secure_key(fEnd.getUserSecureKey());
                break;
        }
        return reqBean;
    }

    /**
     * Lazily creates the single model on first use and returns the same instance afterwards.
     */
    public static SettingsModel getInstance() {
        if (instance == null) {
            instance = new SettingsModel();
        }

        return instance;
    }

    /**
     * Releases the current instance before dropping it, so the cached settings, carrier list and
     * missed-call bean are discarded with it.
     */
    public static void clearInstance() {
        if (null != instance)
            instance.release();
        instance = null;
    }

    /**
     * Adds nothing to NetworkModel's initialization; it only returns the parent's result.
     */
    @Override
    protected boolean initialize(Context callingContext) {
        return super.initialize(callingContext);
    }

    /**
     * Checks whether the voicemail of any of the user's contacts is enabled.
     * Returns true for the first contact whose voicemail entry is enabled.
     */
    public static boolean isAnyVoicemailEnabled() {
        // Returns true on the first contact of the front-end contact list whose entry in the
        // voicemail info JSON has enabled set to true. For example, contacts [{"contact_id":"A"}]
        // with voicemails {"A":"{\"enabled\":true}"} give true. A missing enabled key or any other
        // JSON error ends the scan and returns false.
        boolean isVoicemailEnabled = false;
        String voicemailInfo = Engine.getInstance().getFrontEnd().getVoiceMailsInfo();

        if (voicemailInfo != null) {
            try {
                JSONObject voicemails = new JSONObject(voicemailInfo);
                final String contactList = Engine.getInstance().getFrontEnd().getUserContacts();
                JSONArray contacts = new JSONArray(contactList);
                // Contacts without an entry in the voicemail info are skipped, and the scan stops
                // at the first enabled one, so later contacts are never parsed.
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject innerObj = contacts.getJSONObject(i);
                    String contact = innerObj.getString("contact_id");
                    if (contact != null) {
                        if (voicemails.has(contact)) {
                            String value = voicemails.getString(contact);
                            if (value != null) {
                                JSONObject voicemailObj = new JSONObject(value);
                                boolean enabled = voicemailObj.getBoolean("enabled");
                                if (enabled) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isVoicemailEnabled;
    }

    /**
     * @param settingsBean the needed to be update at server end
     * @return the ChatResult contains the status of action initiated
     */
    public ChatResult updateUserSettings(BaseBean settingsBean) {
        // A null bean queues transaction 61 with a null event, which dispatchRequest ignores.
        // Otherwise the bean is saved locally and sent to the server. The returned status is
        // whatever addEngineEvent reports for queuing, not the server result.
        UiEvent uiEvent = null;
        int status;
        if (settingsBean != null) {
            uiEvent = new UiEvent();
            uiEvent.bean = settingsBean;
        }
        status = Engine.getInstance().addEngineEvent(1, 61, uiEvent);
        ChatResult chatResult = new ChatResult();
        chatResult.status = status;
        return chatResult;
    }

    /**
     * @param provider the one off facebook or twitter for which disconnect request would be made
     * @return the ChatResult contains the status of action initiated
     */
    public ChatResult disconnect(String provider) {
        // The provider string travels as the event's app. The 21 reply handler compares it with
        // "fb" and treats every other value as tw.
        UiEvent eventObject = new UiEvent();
        eventObject.app = provider;

        int status;

        status = Engine.getInstance().addEngineEvent(1, 21, eventObject);
        ChatResult chatResult = new ChatResult();
        chatResult.status = status;
        return chatResult;
    }


    /**
     * Update the missed call information into the missedCallSettings object.
     *
     * @param tranNumber the transaction number used for the UI notification
     * @param uiEvent    the event holding the phone number
     * @param optional   whether the UI is notified
     */
    public void updateMissedCallInfo(int tranNumber, UiEvent uiEvent, boolean optional) {

        // The event must not be null, because its contact number is read at once. That number is
        // used both to check whether voicemail is enabled and as the key into the voicemail info
        // JSON.
        String phoneNumber = uiEvent.contactNumber;

        Engine engine = Engine.getInstance();

        boolean isVoicemailEnabled = isVoicemailEnabled(engine.getFrontEnd().getIvUserIdStr(), phoneNumber);
        if (isVoicemailEnabled) {
            // Calculate the day before 30 days...
            Date now = new Date(System.currentTimeMillis());
            Calendar cal = Calendar.getInstance();
            cal.setTime(now);
            cal.add(Calendar.DATE, -30);
            now.setTime(cal.getTime().getTime());

            // Check for phone number in voicemails info...
            String voicemails = engine.getFrontEnd().getVoiceMailsInfo();

            // The entry for the number must hold mca_cnt and mca_timestamp. If either is missing,
            // the JSONException is caught and missedCallSettings keeps whatever values it held
            // before.
            if (voicemails != null) {

                JSONObject innerObj = null;

                try {

                    innerObj = new JSONObject(voicemails);

                    if (innerObj.has(phoneNumber)) {
                        String value = innerObj.getString(phoneNumber);

                        if (value != null) {

                            JSONObject phoneNumberObject = new JSONObject(value);

                            int mc_cnt = phoneNumberObject.getInt("mca_cnt");
                            long mc_timestamp = phoneNumberObject.getLong("mca_timestamp");

                            missedCallSettings.setCountOfMCInLastThirtyDays(mc_cnt);
                            missedCallSettings.setIsEnabled(isVoicemailEnabled);  // True/False for the enabled flag...

                            // Calculate the time difference for the last activity.
                            long timeDifferenceMillis = System.currentTimeMillis() - mc_timestamp;

                            long diffInDays = timeDifferenceMillis / DAY_MILLIS;
                            long diffInMins = (timeDifferenceMillis / MINUTE_MILLIS) % 60;
                            long diffInSecs = (timeDifferenceMillis / SECOND_MILLIS) % 60;
                            long diffInHours = (timeDifferenceMillis / HOUR_MILLIS) % 24;

                            // This zero-seconds text is the fallback when every unit comes out
                            // zero, which happens when less than one second has passed.
                            String activitiMessage = WelravoApp.getAppContext().getResources().getQuantityString(R.plurals.missed_call_seconds, 0, 0);

                            // Under 7 days, only the largest non-zero unit is shown, with type 2.
                            // From 7 to 29 days the text is in days with type 3, and from 30 days
                            // on it is in days with type 4.
                            if (diffInDays < 7) {
                                // Only the largest non-zero unit is used. For example, 12,000,000
                                // ms gives 0 days, 3 hours, 200 % 60 = 20 minutes and 0 seconds,
                                // so the hours text is shown with a count of 3.
                                if (diffInDays != 0) {
                                    activitiMessage = WelravoApp.getAppContext().getResources().getQuantityString(R.plurals.missed_call_days, (int) diffInDays, diffInDays);
                                } else {
                                    if (diffInHours != 0) {
                                        activitiMessage = WelravoApp.getAppContext().getResources().getQuantityString(R.plurals.missed_call_hours, (int) diffInHours, diffInHours);
                                    } else {
                                        if (diffInMins != 0) {
                                            activitiMessage = WelravoApp.getAppContext().getResources().getQuantityString(R.plurals.missed_call_minutes, (int) diffInMins, diffInMins);
                                        } else {
                                            if (diffInSecs != 0) {
                                                activitiMessage = WelravoApp.getAppContext().getResources().getQuantityString(R.plurals.missed_call_seconds, (int) diffInSecs, diffInSecs);
                                            }
                                        }
                                    }
                                }

                                missedCallSettings.setType(2);
                                missedCallSettings.setMessageDate(activitiMessage);

                            } else if (diffInDays < 30) {

                                activitiMessage = WelravoApp.getAppContext().getResources().getQuantityString(R.plurals.missed_call_days, (int) diffInDays, diffInDays);

                                missedCallSettings.setType(3);
                                missedCallSettings.setMessageDate(activitiMessage);

                            } else if (diffInDays >= 30) {

                                activitiMessage = WelravoApp.getAppContext().getResources().getQuantityString(R.plurals.missed_call_days, (int) diffInDays, diffInDays);

                                missedCallSettings.setType(4);
                                missedCallSettings.setMessageDate(activitiMessage);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {

            // Reset to the default values...
            if (missedCallSettings != null) {

                // A number without enabled voicemail gets fixed defaults: zero missed calls, type
                // 1 and the literal message "0:0".
                missedCallSettings.setCountOfMCInLastThirtyDays(0);
                missedCallSettings.setType(1);
                missedCallSettings.setMessageDate("0:0");
                missedCallSettings.setIsEnabled(isVoicemailEnabled);  // True/False for the enabled flag...

            }
        }

        // The status is always 100 whatever happened above. The UI is notified only when optional
        // is true, as when dispatchRequest handles transaction 121; the other callers can read the
        // bean through getMissedCallSettings.
        int status = 100;
        ChatResult chatResult = new ChatResult();
        chatResult.status = status;
        if (optional) {

            Engine.getInstance().sendNotificationToUi(tranNumber, chatResult);
        }

    }

    /**
     * Set defaults value for user settings
     *
     * @param userSettings the bean that receives the default values
     */
    public void applyDefaults(UserSettingsBean userSettings) {
        // saveUserSettings calls this when a fetched reply carries no custom settings. The vb flag
        // is copied from the front-end config rather than fixed.
        userSettings.setDefaultVoiceMode("Speaker");
        userSettings.setRecordTime("2 Min");
        userSettings.setVb_enable(Engine.getInstance().getFrontEnd().isVbEnabled());
        userSettings.setShowFBFriend(true);
        userSettings.setShowTWFriend(true);
        userSettings.setStoreLocation("Device Cache");
        userSettings.setDefaultRecordMode("Release to send");
        userSettings.setShare_location(true);

        // Also, apply the notifications defaults
        Engine.getInstance().getNotificationManager().applyNotificationDefaults(userSettings);
    }

    @Override
    public boolean onNetworkResponse(int tranNumber, NetworkResponse networkResponse) {
        if ((tranNumber < 0) || (tranNumber > 169) || (null == networkResponse)) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError("callback() : incorret input param");
        }

        Engine engine = Engine.getInstance();
        AppConfig appConfig = Engine.getInstance().getFrontEnd();
        ChatResult userEvent;

        // Each handled transaction builds a fresh ChatResult. The method returns false whichever
        // branch runs.
        switch (tranNumber) {
            // Whether or not the server answers ok, the network named in the request is marked
            // disconnected in the cached settings and config. The cached settings are then queued
            // as a transaction 61 update. With no cached settings, that update carries a null
            // event and dispatchRequest skips it.
            case 21:
                userEvent = new ChatResult();
                userEvent.response = networkResponse.response;
                userEvent.status = networkResponse.status;
                userEvent.request = networkResponse.request;
                DisconnectResponse dis_response = (DisconnectResponse) userEvent.response;

                if (dis_response != null) {
                    if ("ok".equalsIgnoreCase(dis_response.getStatus())) {
                        if (((Disconnect) userEvent.request).getApp().equalsIgnoreCase("fb")) {
                            if (userSettings != null) {
                                userSettings.setFb_connected(false);
                                appConfig.setFacebookConnection(false);
                            }
                        } else {
                            if (userSettings != null) {
                                userSettings.setTw_connected(false);
                                appConfig.setTwitterConnection(false);
                            }
                        }

                    } else {
                        if (((Disconnect) userEvent.request).getApp().equalsIgnoreCase("fb")) {
                            if (userSettings != null) {
                                userSettings.setFb_connected(false);
                                appConfig.setFacebookConnection(false);
                            }
                        } else {
                            if (userSettings != null) {
                                userSettings.setTw_connected(false);
                                appConfig.setTwitterConnection(false);
                            }
                        }
                    }
                    updateUserSettings((BaseBean) userSettings);
                }
                engine.sendNotificationToUi(tranNumber, userEvent);
                break;

            // A missing response or a transport status other than 100 reaches the UI as -10005. A
            // server status other than ok is only logged, and the UI still receives 100 without
            // the settings being saved.
            case 59:
            case 77:
                userEvent = new ChatResult();
                if (null == networkResponse.response || networkResponse.status != 100) {
                    // Send Error Notification...
                    userEvent.status = -10005;
                } else {
                    userEvent.status = networkResponse.status;
                    FetchUserSettingResponse fetchusersettingRecvBean = (FetchUserSettingResponse) networkResponse.response;
                    if ((null != fetchusersettingRecvBean) && (fetchusersettingRecvBean.getStatus().equalsIgnoreCase("ok"))) {
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logInfo("networkCallBack() : FetchUserSettings " + fetchusersettingRecvBean.getUssd_sim());
                        saveUserSettings(fetchusersettingRecvBean);
                    } else {
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logInfo("networkCallBack() : FetchUserSettings response is null");
                    }
                }
                engine.sendNotificationToUi(tranNumber, userEvent);
                break;
            // The USSD error, SIM and phone values are stored against the login phone taken from
            // the request. Empty values are stored as empty strings, which clears anything kept
            // from an earlier reply.
            case 122:
                userEvent = new ChatResult();
                if (null == networkResponse.response || networkResponse.status != 100) {
                    // Send Error Notification...
                    userEvent.status = -10005;
                } else {
                    userEvent.status = networkResponse.status;
                    FetchUserSettingResponse ussdSettingsResp = (FetchUserSettingResponse) networkResponse.response;
                    if ((null != ussdSettingsResp) && (ussdSettingsResp.getStatus().equalsIgnoreCase("ok"))) {
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logInfo("networkCallBack() : FetchUserSettings ussd " + ussdSettingsResp.getUssd_sim());
                        String loginPhone = ((FetchUserSettings) networkResponse.request).getLogin_phone();
                        if (!TextUtils.isEmpty(ussdSettingsResp.getUssd_err())) {
                            appConfig.setUssdError(ussdSettingsResp.getUssd_err(), loginPhone);
                        } else {
                            appConfig.setUssdError("", loginPhone);
                        }
                        if (!TextUtils.isEmpty(ussdSettingsResp.getUssd_sim())) {
                            appConfig.setUssdSim(ussdSettingsResp.getUssd_sim(), loginPhone);
                        } else {
                            appConfig.setUssdSim("", loginPhone);
                        }
                        if (!TextUtils.isEmpty(ussdSettingsResp.getUssd_ph())) {
                            appConfig.setUssdPhone(ussdSettingsResp.getUssd_ph(), loginPhone);
                        } else {
                            appConfig.setUssdPhone("", loginPhone);
                        }
                    } else {
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logInfo("networkCallBack() : FetchUserSettings ussd response is null");
                    }
                }
                engine.sendNotificationToUi(tranNumber, userEvent);
                break;
            // On failure, the UI receives a ChatResult left at its defaults. On success, the raw
            // response and request are attached so the screen can read the emulated settings
            // itself.
            case 139:
                userEvent = new ChatResult();
                if (null == networkResponse.response || networkResponse.status != 100) {
                    // Send the empty result...
                } else {
                    userEvent.status = networkResponse.status;
                    userEvent.response = networkResponse.response;
                    userEvent.request = networkResponse.request;
                    FetchUserSettingResponse fetchusersettingRecvBean = (FetchUserSettingResponse) networkResponse.response;
                    if ((null != fetchusersettingRecvBean) && (fetchusersettingRecvBean.getStatus().equalsIgnoreCase("ok"))) {
                        userEvent.status = 100;
                    }
                }
                engine.sendNotificationToUi(tranNumber, userEvent);
                break;

            // An ok reply marks this user's stored settings as synced through the permission
            // helper. The UI receives an empty ChatResult either way, including when the response
            // is null.
            case 61:
            case 71:
                userEvent = new ChatResult();
                UpdateUserSettingsResp recvBean = (UpdateUserSettingsResp) networkResponse.response;
                if (null != recvBean) {
                    if (recvBean.getStatus().equalsIgnoreCase("ok")) {
                        engine.getPermissionHelper().markUserSettingsSynced(appConfig.getIvUserId());
                    }
                }
                engine.sendNotificationToUi(tranNumber, userEvent);
                break;


            // The stored carriers for the country are replaced only when the server flags a change
            // or the request asked for a full load with update number -1. When there is no change,
            // the UI is notified only on an error status. When the transport fails,
            // countryCarriers is reloaded from the directory manager and the UI is notified.
            case 138:
                userEvent = new ChatResult();
                userEvent.status = 100;
                ListCarrierResp listCarriersResp = null;
                ListCarriers listCarriersReq = (ListCarriers) networkResponse.request;
                if (null != networkResponse.response && networkResponse.status == 100) {
                    listCarriersResp = (ListCarrierResp) networkResponse.response;
                    ArrayList<CarrierResp> carrierRespArrayList = listCarriersResp.getCountry_list();
                    if (listCarriersResp.isChanged() == true || listCarriersReq.getUpdate_trno() == -1) {
                        // Remove the stored carriers of this country
                        engine.getDirectoryManager().deleteCarriers(listCarriersReq.getCountry_code());
                        // An empty or missing list deletes the stored rows but leaves
                        // countryCarriers as it was and sends no notification, while the country's
                        // update number is still saved below.
                        if (null != carrierRespArrayList && carrierRespArrayList.size() > 0) {
                            //update into database
                            countryCarriers = new ArrayList<>();
                            for (CarrierResp carrierResp : carrierRespArrayList) {
                                boolean isIgnore = false;
                                String ussdString = carrierResp.getUssd_string();
                                if (null != ussdString) {
                                    // The test marker is checked first, so an entry marked both
                                    // test and skip is kept with test_val 1. For example, USSD
                                    // strings {"test":"y"}, {"skip":"y"} and null produce two
                                    // carriers, with test_val 1 and 0.
                                    if (ussdString.contains("\"test\":\"y\"")) {
                                        carrierResp.setTest_val(1);
                                        countryCarriers.add(carrierResp);
                                        isIgnore = true;
                                    } else if (ussdString.contains("\"skip\":\"y\"")) {
                                        isIgnore = true;
                                    }

                                    if (!isIgnore) {
                                        carrierResp.setTest_val(0);
                                        countryCarriers.add(carrierResp);
                                    }

                                } else {
                                    carrierResp.setTest_val(0);
                                    countryCarriers.add(carrierResp);
                                }
                            }
                            engine.getDirectoryManager().saveCarriers(countryCarriers, listCarriersReq.getCountry_code());
                            engine.sendNotificationToUi(tranNumber, userEvent);
                        }
                        appConfig.setCarrierTrnFor(listCarriersReq.getCountry_code(), listCarriersResp.getUpdate_trno());
                    } else {
                        if (null != listCarriersResp) {
                            if ("error".equals(listCarriersResp.getStatus()))
                                engine.sendNotificationToUi(tranNumber, userEvent);
                        }
                    }
                } else {

                    countryCarriers = engine.getDirectoryManager().loadCarriers(listCarriersReq.getCountry_code());
                    engine.sendNotificationToUi(tranNumber, userEvent);

                }


                break;
            // On an ok reply, the HLR state for the number is set to 2 and the notification is
            // told the activation succeeded, whatever enabled value the reply carries.
            case 165:
                userEvent = new ChatResult();
                userEvent.response = networkResponse.response;
                userEvent.status = networkResponse.status;
                userEvent.request = networkResponse.request;
                VoiceMailSettingResp vmSettingResBean = (VoiceMailSettingResp) userEvent.response;
                String vmPhoneNumber;
                boolean enabled = false;

                if (vmSettingResBean != null && "ok".equalsIgnoreCase(vmSettingResBean.getStatus())) {
                    AppUtils.setVoicemailEnabled(vmSettingResBean.getPhone_num(), vmSettingResBean.isEnabled());
                    vmPhoneNumber = vmSettingResBean.getPhone_num();
                    appConfig.setHlrForNumber(vmPhoneNumber, 2);
                    enabled = true;
                } else {

                    // Reset the HLR for the phone number if needed...
                    VoiceMailSettingReq vmSettingfailed = (VoiceMailSettingReq) userEvent.request;
                    vmPhoneNumber = vmSettingfailed.getPhone_num();
                    // On any other reply, the HLR state becomes 3 only when the failed request's
                    // action was enable; other actions leave it untouched.
                    if (vmSettingfailed.getAction().equals("enable"))
                        appConfig.setHlrForNumber(vmPhoneNumber, 3);
                }

                // Show the activation result notification...
                if (Engine.getInstance().initFlagN || 26 != engine.getUserSession().profile.accountType && 24 != engine.getUserSession().profile.accountType) {
                    AppUtils.showActivationNotification(WelravoApp.getAppContext(),
                            AppUtils.formatPhoneNumberAs(WelravoApp.getAppContext(), vmPhoneNumber, vmPhoneNumber), enabled);
                }

                engine.sendNotificationToUi(tranNumber, userEvent);
                break;
        }
        return false;
    }

    // Stores the fetched user settings and applies the carrier branding
    private void saveUserSettings(FetchUserSettingResponse response) {
        // Creating the bean first keeps the field non-null even when the response is null and
        // nothing else happens below.
        if (userSettings == null) {
            userSettings = new UserSettingsBean();
        }
        if (response != null) {
            Engine engine = Engine.getInstance();
            AppConfig appConfig = engine.getFrontEnd();
            // Everything is built into a separate bean, and the cached field is swapped only near
            // the end, so readers never see a half-filled settings object.
            UserSettingsBean temp = new UserSettingsBean();
            temp.setCountry_isd(response.getCountry_isd());
            temp.setFacebook_connection(response.isFacebook_connection());
            // The connect URLs are copied only when non-empty, so an empty URL leaves the bean's
            // default in place.
            if (!TextUtils.isEmpty(response.getFb_connect_url())) {
                temp.setFb_connect_url(response.getFb_connect_url());
            }
            temp.setFb_connected(response.isFb_connected());
            temp.setFb_post_enabled(response.isFb_post_enabled());
            temp.setTwitter_connection(response.isTwitter_connection());
            if (!TextUtils.isEmpty(response.getTw_connect_url())) {
                temp.setTw_connect_url(response.getTw_connect_url());
            }
            temp.setTw_connected(response.isTw_connected());
            temp.setTw_post_enabled(response.isTw_post_enabled());
            temp.setIv_user_id(response.getIv_user_id());
            temp.setLast_fetched_contact_trno(response.getLast_fetched_contact_trno());
            temp.setLast_fetched_msg_activity_id(response.getLast_fetched_msg_activity_id());
            temp.setLast_fetched_msg_id(response.getLast_fetched_msg_id());
            temp.setLast_fetched_profile_trno(response.getLast_fetched_profile_trno());
            temp.setSend_email_for_iv(response.isSend_email_for_iv());
            temp.setSend_email_for_vb(response.isSend_email_for_vb());
            temp.setSend_email_for_vsms(response.isSend_email_for_vsms());
            temp.setSend_sms_for_iv(response.isSend_sms_for_iv());
            temp.setSend_sms_for_vb(response.isSend_sms_for_vb());
            temp.setSend_sms_for_vsms(response.isSend_sms_for_vsms());
            temp.setPhone_len(response.getPhone_len());
            temp.setVsms_allowed(response.isVsms_allowed());
            temp.setContactSupport(response.getIv_support_contact_ids());
            temp.setUsr_manual_trans(response.isUsr_manual_trans());
            temp.setCountry_manual_trans(response.isCountry_manual_trans());
            // ussd_ph is read as a JSON object for its google_inapp_billing_allowed flag. An empty
            // value, a missing key or malformed JSON all store false; for example,
            // {"google_inapp_billing_allowed":true} stores true.
            if (response.getUssd_ph() != null && !TextUtils.isEmpty(response.getUssd_ph())) {
                try {
                    JSONObject phoneInfo = new JSONObject(response.getUssd_ph());
                    if (phoneInfo.has("google_inapp_billing_allowed")) {
                        appConfig.setGoogleInappBillingAllowed(phoneInfo.getBoolean("google_inapp_billing_allowed"));
                    } else {
                        appConfig.setGoogleInappBillingAllowed(false);
                    }
                } catch (JSONException e) {
                    appConfig.setGoogleInappBillingAllowed(false);
                }
            } else {
                appConfig.setGoogleInappBillingAllowed(false);
            }

            appConfig.setChatConfig(response.getChat_topic(), response.getChat_hostname(), response.getChat_port_ssl(), response.getChat_user(), response.getChat_password());
            appConfig.setMqttConfig(response.getMqtt_hostname(), response.getMqtt_port_ssl(), response.getMqtt_user(), response.getMqtt_password());

            // The server gives the gap in seconds. The 1000L factor makes the product a long, so
            // for example 30 becomes 30000 ms without int overflow.
            appConfig.setOtpCallTimeDelay(response.getObd_timegap_sec() * 1000L);
            appConfig.setRingExpiryMin(response.getRing_expiry_min());
            // Voice-to-text availability follows the country flag, and whether it is turned on
            // follows the user flag.
            appConfig.setVoiceToTextAvailable(response.isCountry_manual_trans());
            appConfig.setVoiceToTextEnabled(response.isUsr_manual_trans());

            //Parse and save the support contacts
            final String supportIds = response.getIv_support_contact_ids();
            ArrayList<SupportContactBean> supportContactBeanArrayList = AppUtils.parseSupportContacts(supportIds);
            // Support contacts are attached only when parsing yields at least one entry, so an
            // empty or unparsable id string leaves the bean's default.
            if (supportContactBeanArrayList != null && supportContactBeanArrayList.size() > 0) {
                temp.setSupportContact(supportContactBeanArrayList);
            }

            final List<VoiceMailInfoBean> voiceMailInfoBeanList = response.getVoicemails_info();
            // Carrier branding is handled only when the reply lists voicemails. The carrier info
            // currently on record for the login number is looked up first, so its old logo URLs
            // can be compared with the new ones.
            if (voiceMailInfoBeanList != null && voiceMailInfoBeanList.size() > 0) {
                AppUtils.parseVoiceMailInfoBeans(voiceMailInfoBeanList);
                temp.setVoiceMailInfoBeans(voiceMailInfoBeanList);
                final String currentContactId = appConfig.getLoginId();
                final String carrierId = engine.getDirectoryManager().getCarrierIdForNumber(currentContactId);

                CarrierInfoBean currentCarrierInfoBean = engine.getDirectoryManager().getCarrierInfo(carrierId);
                boolean vmJsonEnable = false;
                // Any enabled entry reached here sets voicemail as enabled, and nothing in this
                // loop ever sets it back to false. The loop stops at the login number's entry, so
                // entries after it are not examined. vmJsonEnable ends as that entry's enabled
                // flag, or false when no entry matches.
                for (VoiceMailInfoBean voiceMailInfoBean : voiceMailInfoBeanList) {
                    //At least one voicemail is enabled...
                    if (voiceMailInfoBean.getEnabled()) {
                        appConfig.setVoicemailEnabled(true);
                    }

                    // The login id is the receiver of equals, so the comparison relies on a
                    // non-null login id from the config.
                    if (currentContactId.equals(voiceMailInfoBean.getPhone())) {
                        vmJsonEnable = voiceMailInfoBean.getEnabled();
                        CarrierInfoBean carrierInfoBean = engine.getDirectoryManager().getCarrierInfo(voiceMailInfoBean.getCarrier_info());

                        // Carrier info found for the entry means the carrier branding is applied;
                        // none found means all branding, logos and support images are removed.
                        if (carrierInfoBean != null) {
                            String fpCarrierLogo = carrierInfoBean.getLogo();

                            HashMap carrierLogos = new HashMap<>();

                            // The placeholder holds empty strings rather than nulls, so the logo
                            // checks compare the new URLs against "" when nothing was on record.
                            if (currentCarrierInfoBean == null) {
                                currentCarrierInfoBean = new CarrierInfoBean();
                                currentCarrierInfoBean.setLogo("");
                                currentCarrierInfoBean.setImage_url("");
                                currentCarrierInfoBean.setLogo_home_url("");
                                currentCarrierInfoBean.setLogo_support_url("");
                                currentCarrierInfoBean.setLogo_theme_color("");
                            }

                            // The carrier image file is checked only for new users. Every logo
                            // file name starts with the login id, which keeps each number's logos
                            // in separate files.
                            if (appConfig.isNewUser()) {
                                AppUtils.checkCarrierLogoFile((currentContactId + carrierInfoBean.getImage_id() + ".jpg"), carrierInfoBean.getImage_url(), currentCarrierInfoBean.getImage_url(), carrierLogos);
                            }

                            AppUtils.checkCarrierLogoFile((currentContactId + "carrier_logo.jpg"), fpCarrierLogo, currentCarrierInfoBean.getLogo(), carrierLogos);
                            AppUtils.checkCarrierLogoFile((currentContactId + "carrier_logo_home.jpg"), carrierInfoBean.getLogo_home_url(), currentCarrierInfoBean.getLogo_home_url(), carrierLogos);
                            appConfig.setIvSupportedImage(carrierInfoBean.getLogo_support_url());

                            // A download starts only when one of the checks above added an entry
                            // to carrierLogos.
                            if (carrierLogos.size() > 0) {
                                engine.getNotificationManager().downloadCarrierLogos(carrierLogos, WelravoApp.getAppContext());
                            }
                            final String cid = voiceMailInfoBean.getCarrier_country_code();
                            final String nid = voiceMailInfoBean.getNetwork_id();
                            final int vid = voiceMailInfoBean.getVsms_node_id();

                            // The carrier is looked up by country code, network id and vsms node
                            // id. Its network name enables support for that carrier, or null
                            // clears it when no match exists.
                            CarrierResp carrierResp = CarrierDataManager.getInstance().findCarrier(cid, nid, vid);

                            if (carrierResp != null) {
                                String networkName =  carrierResp.getNetwork_name();
                                appConfig.setSupportCarrierEnabled(networkName);
                            }else{
                                appConfig.setSupportCarrierEnabled(null);
                            }

                            // The branding key is the network id, node id, country code and theme
                            // colour joined as text. For example, "01", 50, "zwe" and "#123456"
                            // give "0150zwe#123456". Only a new or changed key reapplies the
                            // launcher icon and theme, so repeated fetches for the same carrier
                            // skip that work.
                            if((TextUtils.isEmpty(appConfig.getCarrierBranding())) || !((voiceMailInfoBean.getNetwork_id()
                                    + voiceMailInfoBean.getVsms_node_id()
                                    + voiceMailInfoBean.getCarrier_country_code() + carrierInfoBean.getLogo_theme_color())
                                    .equals(appConfig.getCarrierBranding())) ){

                                appConfig.setCarrierBranding(voiceMailInfoBean.getNetwork_id()
                                        + voiceMailInfoBean.getVsms_node_id()
                                        + voiceMailInfoBean.getCarrier_country_code() + carrierInfoBean.getLogo_theme_color());

                                LauncherIconSwitcher launcherIconSwitcher = new LauncherIconSwitcher(WelravoApp.getAppContext());
                                // Only the combination network "01", node 50 and country "zwe"
                                // gives the launcher icon the carrier's own colour; every other
                                // carrier gets the fixed colour #DA4336. The theme preference
                                // below still stores the carrier colour in both cases.
                                if ("01".equals(voiceMailInfoBean.getNetwork_id()) && 50 == voiceMailInfoBean.getVsms_node_id()
                                        && "zwe".equals(voiceMailInfoBean.getCarrier_country_code())) {
                                    launcherIconSwitcher.applyThemeColor(carrierInfoBean.getLogo_theme_color());
                                } else {
                                    launcherIconSwitcher.applyThemeColor("#DA4336");
                                }
                                CarrierThemePrefs.setThemeColor(carrierInfoBean.getLogo_theme_color(), WelravoApp.getAppContext());

                            }

                            // Evaluated on every fetch that reaches a matched carrier: only
                            // network "01", node 71 and country "lso" turn the carrier features
                            // on, and any other carrier turns them off.
                            if ("01".equals(voiceMailInfoBean.getNetwork_id()) && 71 == voiceMailInfoBean.getVsms_node_id()
                                    && "lso".equals(voiceMailInfoBean.getCarrier_country_code())){
                                CarrierDataManager.enableCarrierFeatures();
                            }else{
                                CarrierDataManager.disableCarrierFeatures();
                            }

                        } else {
                            // Remove the carrier branding from the app
                            appConfig.setCarrierBranding("");
                            // The fixed colour is stored first and then read back for the launcher
                            // icon, so the icon and the theme preference always agree.
                            CarrierThemePrefs.setThemeColor("#DA4336", WelravoApp.getAppContext());
                            LauncherIconSwitcher launcherIconSwitcher = new LauncherIconSwitcher(WelravoApp.getAppContext());
                            launcherIconSwitcher.applyThemeColor(CarrierThemePrefs.getThemeColor(WelravoApp.getAppContext()));

                            // Generic carrierLogoPath
                            final String carrierLogoPath = appConfig.getCarrierLogoFilePath();
                            // Each stored path is cleared in the config before its file is
                            // deleted, and only if the file exists; an empty path skips both
                            // steps.
                            if (!TextUtils.isEmpty(carrierLogoPath)) {
                                appConfig.setCarrierLogoFilePath(null);
                                File fpFile = new File(carrierLogoPath);
                                if (fpFile != null && fpFile.exists()) {
                                    fpFile.delete();
                                }
                            }

                            // Support carrier path
                            appConfig.setSupportCarrierEnabled(null);

                            // Delete carrier logo support
                            appConfig.setIvSupportedImage(null);
                            final String carrierSupportedLogo = appConfig.getIvPromoImage();
                            if (!TextUtils.isEmpty(carrierSupportedLogo)) {
                                appConfig.setIvPromoImage(null);
                                File fpFile = new File(carrierSupportedLogo);
                                if (fpFile != null && fpFile.exists()) {
                                    fpFile.delete();
                                }
                            }

                            final String carrierHomeLogoPath = appConfig.getIvHomeLogo();
                            if (!TextUtils.isEmpty(carrierHomeLogoPath)) {
                                appConfig.setIvHomeLogo(null);
                                File fpFile = new File(carrierHomeLogoPath);
                                if (fpFile != null && fpFile.exists()) {
                                    fpFile.delete();
                                }
                            }

                            final String carrierPromoImage = appConfig.getIvPromoImage();
                            if (!TextUtils.isEmpty(carrierPromoImage)) {
                                appConfig.setIvPromoImage(null);
                                File fpFile = new File(carrierPromoImage);
                                if (fpFile != null && fpFile.exists()) {
                                    fpFile.delete();
                                }
                            }
                        }
                        // Only the entry of the logged in number is applied
                        break;
                    } else {
                        vmJsonEnable = false;
                    }
                }
                // Reported only when the reply listed voicemails, using the login number's enabled
                // flag as worked out in the loop.
                AppUtils.trackVoiceMailActivated(vmJsonEnable);
            }

            // Custom settings from the server fill the bean. When there are none, the local
            // defaults are applied instead, including the notification defaults.
            String customSettings = response.getCustom_settings();
            if (!TextUtils.isEmpty(customSettings)) {
                AppUtils.parseCustomSettings(customSettings, temp);
            } else applyDefaults(temp);

            // The contact status of the login number overrides the voicemail flag set in the loop.
            // Status 0 sets it true, 1 sets it false, and any other value leaves it as it stands.
            int contactStatus = AppUtils.getContactStatus(WelravoApp.getAppContext(), appConfig.getLoginId());

            if (contactStatus == 0) {
                appConfig.setVoicemailEnabled(true);
            } else if (1 == contactStatus) {
                appConfig.setVoicemailEnabled(false);
            }

            // The config connection flags follow the fetched values. Then the new bean becomes the
            // cached copy and is inserted or updated in stored settings, depending on whether a
            // row already exists for the user id.
            appConfig.setFacebookConnection(temp.isFacebook_connection());
            appConfig.setTwitterConnection(temp.isTwitter_connection());
            userSettings = temp;
            if (engine.getPermissionHelper().getUserSettings(response.getIv_user_id()) == null) {
                engine.getPermissionHelper().insertUserSettings(temp, true);
            } else {
                engine.getPermissionHelper().updateUserSettings(response.getIv_user_id(), temp, true);
            }
        } else {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError("saveUserSettingsDetails() : settings response is found null");
        }
    }

    /**
     * Returns the enabled flag from contactNumber's entry in the voicemail info. That info comes
     * from the SettingsTable row for the logged-in user, or from the front-end config when the row
     * is missing or empty. A missing entry or a JSON error gives false, and the cursor is closed
     * in every case.
     */
    public boolean isVoicemailEnabled(String contactId, String contactNumber) {

        Cursor cursor = null;

        String voicemailData = null;

        final String query = "SELECT * FROM SettingsTable WHERE loggedInId = '"
                + Engine.getInstance().getFrontEnd().getIvUserIdStr() + "' AND key = 'voicemails_info'";

        try {
            cursor = Engine.getInstance().getDatabase().rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                voicemailData = cursor.getString(cursor.getColumnIndex("value"));
            }
            if (TextUtils.isEmpty(voicemailData)) {
                voicemailData = Engine.getInstance().getFrontEnd().getVoiceMailsInfo();
            }

            if (!TextUtils.isEmpty(voicemailData)) {
                JSONObject json = new JSONObject(voicemailData);
                if (json.has(contactNumber)) {
                    String phoneNumber = json.getString(contactNumber);
                    if (phoneNumber != null) {
                        JSONObject phoneNumberObject = new JSONObject(phoneNumber);
                        boolean enabled = phoneNumberObject.getBoolean("enabled");
                        return enabled;
                    }
                }
            }
        } catch (JSONException e) {
            // NOP
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Parses the carrier JSON stored in the config for the key into a CarrierResp. An empty value,
     * or any exception while reading it, returns null.
     */
    public CarrierResp loadCarrierResp (String cid){
        CarrierResp carrierResp;
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);
        String json = Engine.getInstance().getFrontEnd().getCarrierJsonFor(cid);
        if(!TextUtils.isEmpty(json)){
            try {
                carrierResp =  mapper.readValue(json,CarrierResp.class);
                return carrierResp;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Always returns true. The sendRequest statuses are used only where a value other than 101 has
     * to be reported to the UI as -10000.
     */
    @Override
    public boolean dispatchRequest(int tranNumber, UiEvent uiEvent) {
        Engine engine = Engine.getInstance();
        AppConfig appConfig = Engine.getInstance().getFrontEnd();
        int status;
        ChatResult userEvent;
        ChatResult userFailure;
        UiEvent requestEvent;
        UserSettingsBean cachedSettings;

        switch (tranNumber) {
            case 21:
                if (uiEvent != null) {
                    uiEvent.request = createRequest(tranNumber, uiEvent);
                    status = sendRequest(tranNumber, uiEvent);
                }
                break;
            // The settings are cached and stored locally before anything is sent, and the UI gets
            // 100 at once, so that success reflects the local save rather than the server. The
            // request is built from the caller's event but sent in a new event that carries only
            // the request.
            case 61:
                if (uiEvent == null || uiEvent.bean == null) {
                    break;
                }
                if (uiEvent.bean != null) {
                    userSettings = (UserSettingsBean) uiEvent.bean;
                    if (engine.getPermissionHelper().getUserSettings(appConfig.getIvUserId()) != null)
                        engine.getPermissionHelper().updateUserSettings(appConfig.getIvUserId(), userSettings, false);
                    else
                        engine.getPermissionHelper().insertUserSettings(userSettings, false);
                }
                userEvent = new ChatResult();
                userEvent.status = 100;
                engine.sendNotificationToUi(tranNumber, userEvent);
                requestEvent = new UiEvent();
                requestEvent.request = createRequest(tranNumber, uiEvent);
                status = sendRequest(tranNumber, requestEvent);
                break;

            // After the greeting request is sent, control falls into case 71, so any pending user
            // settings are sent along with every greeting change.
            case 140:
                uiEvent.request = createRequest(tranNumber, uiEvent);
                status = sendRequest(tranNumber, uiEvent);
                // falls through
            case 71:
                // Pending settings are fetched once for the check and again as the bean for the
                // request built under transaction 71.
                if (null != engine.getPermissionHelper().getPendingUserSettings(Long.valueOf(appConfig.getIvUserId()), false)) {
                    requestEvent = new UiEvent();
                    requestEvent.bean = engine.getPermissionHelper().getPendingUserSettings(Long.valueOf(appConfig.getIvUserId()), false);
                    requestEvent.request = createRequest(71, requestEvent);
                    status = sendRequest(71, requestEvent);
                } else {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logWarning("handleUIEvent() : No pending user settings details found");
                }
                break;


            // Cached settings answer the UI directly unless the event asks for ussd_only; a null
            // event also accepts the cached copy. Otherwise the emulate request goes out, and a
            // send status other than 101 is reported as -10000.
            case 139:
                cachedSettings = engine.getPermissionHelper().getUserSettings(appConfig.getIvUserId());
                if (cachedSettings != null && (uiEvent == null || !uiEvent.action.equals("ussd_only"))) {
                    userEvent = new ChatResult();
                    // We have a cached copy of user settings
                    userSettings = cachedSettings;
                    // Send the cached copy of user settings to UI
                    userEvent.data = userSettings;
                    userEvent.status = 100;
                    engine.sendNotificationToUi(tranNumber, userEvent);
                } else {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logInfo("handleUIEvent() : Requesting for FetchUserSettings details");
                    requestEvent = new UiEvent();
                    requestEvent.request = createRequest(tranNumber, uiEvent);
                    status = sendRequest(tranNumber, requestEvent);

                    if (status != 101) {
                        userFailure = new ChatResult();
                        userFailure.status = -10000;
                        engine.sendNotificationToUi(tranNumber, userFailure);
                    }
                }
                break;

            case 138:
                requestEvent = new UiEvent();
                requestEvent.request = createRequest(tranNumber, uiEvent);
                status = sendRequest(tranNumber, requestEvent);

                if (status != 101) {
                    userEvent = new ChatResult();
                    userEvent.status = -10000;
                    engine.sendNotificationToUi(tranNumber, userEvent);
                }
                break;

            // Same cache rule as 139, with a second escape: an event with forceRefresh set always
            // goes to the server. No failure notification is sent when the send fails.
            case 59:
                cachedSettings = engine.getPermissionHelper().getUserSettings(appConfig.getIvUserId());
                if (cachedSettings != null && (uiEvent == null || !uiEvent.forceRefresh)
                        && (uiEvent == null || !uiEvent.action.equals("ussd_only"))) {
                    userEvent = new ChatResult();
                    // We have a cached copy of user settings
                    userSettings = cachedSettings;
                    // Send the cached copy of user settings to UI
                    userEvent.data = userSettings;
                    userEvent.status = 100;
                    engine.sendNotificationToUi(tranNumber, userEvent);
                } else {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logInfo("handleUIEvent() : Requesting for FetchUserSettings details");

                    requestEvent = new UiEvent();
                    requestEvent.request = createRequest(tranNumber, uiEvent);
                    status = sendRequest(tranNumber, requestEvent);
                }
                break;

            // Serves the cache unless ussd_only is requested; the network path builds the USSD
            // fetch that reads SIM details from the telephony service.
            case 122:
                cachedSettings = engine.getPermissionHelper().getUserSettings(appConfig.getIvUserId());
                if (cachedSettings != null && (uiEvent == null || !uiEvent.action.equals("ussd_only"))) {
                    userEvent = new ChatResult();
                    // We have a cached copy of user settings
                    userSettings = cachedSettings;
                    // Send the cached copy of user settings to UI
                    userEvent.data = userSettings;
                    userEvent.status = 100;
                    engine.sendNotificationToUi(tranNumber, userEvent);
                } else {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logInfo("handleUIEvent() : Requesting for FetchUserSettings details");

                    requestEvent = new UiEvent();
                    requestEvent.request = createRequest(tranNumber, uiEvent);
                    status = sendRequest(tranNumber, requestEvent);

                    if (status != 101) {
                        userFailure = new ChatResult();
                        userFailure.status = -10000;
                        engine.sendNotificationToUi(tranNumber, userFailure);
                    }
                }
                break;

            // Always goes to the network, with no cache check and no failure notification.
            case 77:
                requestEvent = new UiEvent();
                requestEvent.request = createRequest(tranNumber, uiEvent);
                status = sendRequest(tranNumber, requestEvent);
                break;

            case 165:
                if (null != uiEvent) {
                    uiEvent.request = createRequest(tranNumber, uiEvent);
                    status = sendRequest(tranNumber, uiEvent);
                }
                break;

            // Transactions 32, 33, 74 and 75 set the fb or tw connected flag locally, store it and
            // notify the UI. With no cached settings, they only queue a transaction 59 fetch, and
            // no notification is sent for the original transaction.
            case 32:
                if (userSettings != null) {
                    userSettings.setFb_connected(true);
                    engine.getPermissionHelper().updateUserSettings(appConfig.getIvUserId(), userSettings, true);
                    appConfig.setFacebookConnection(true);
                    userEvent = new ChatResult();
                    userEvent.status = 100;
                    engine.sendNotificationToUi(tranNumber, userEvent);
                } else {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logWarning("handleUIEvent() : settings bean is null.");
                    engine.addEngineEvent(1, 59, null);
                }
                break;
            case 33:
                if (userSettings != null) {
                    userSettings.setTw_connected(true);
                    engine.getPermissionHelper().updateUserSettings(appConfig.getIvUserId(), userSettings, true);
                    appConfig.setTwitterConnection(true);
                    userEvent = new ChatResult();
                    userEvent.status = 100;
                    engine.sendNotificationToUi(tranNumber, userEvent);
                } else {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logWarning("handleUIEvent() : settings bean is null.");
                    //Request for fetch settings
                    engine.addEngineEvent(1, 59, null);
                }
                break;
            // Besides marking fb disconnected, this clears the fb list; a failed clear is only
            // logged and the UI is still told 100.
            case 74:
                if (userSettings != null) {
                    userSettings.setFb_connected(false);
                    engine.getPermissionHelper().updateUserSettings(appConfig.getIvUserId(), userSettings, true);
                    appConfig.setFacebookConnection(false);
                    if (!engine.clearFbList()) {
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logError("handleUIEvent() : fblist could not clear.");
                    }
                    userEvent = new ChatResult();
                    userEvent.status = 100;
                    engine.sendNotificationToUi(tranNumber, userEvent);
                } else {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logWarning("handleUIEvent() : settings bean is null.");
                    engine.addEngineEvent(1, 59, null);
                }
                break;
            case 75:
                if (userSettings != null) {
                    userSettings.setTw_connected(false);
                    engine.getPermissionHelper().updateUserSettings(appConfig.getIvUserId(), userSettings, true);
                    appConfig.setTwitterConnection(false);
                    userEvent = new ChatResult();
                    userEvent.status = 100;
                    engine.sendNotificationToUi(tranNumber, userEvent);
                } else {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logWarning("handleUIEvent() : settings bean is null.");
                    //Request for fetch settings
                    engine.addEngineEvent(1, 59, null);
                }
                break;
            // 99 enables and 100 disables fb posting. Both notify the UI under transaction 99, so
            // screens listen on 99 for either.
            case 99:
            case 100:
                boolean post = true;
                if (tranNumber == 100) {
                    post = false;
                }
                if (userSettings != null) {
                    userSettings.setFb_post_enabled(post);
                    engine.getPermissionHelper().updateUserSettings(appConfig.getIvUserId(), userSettings, true);
                    appConfig.setFbPostEnabled(post);
                    if (!engine.clearFbList()) {
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logError("handleUIEvent() : fblist could not clear.");
                    }
                    userEvent = new ChatResult();
                    userEvent.status = 100;
                    engine.sendNotificationToUi(99, userEvent);
                } else {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logWarning("handleUIEvent() : settings bean is null.");
                    engine.addEngineEvent(1, 59, null);
                }
                break;
            // 101 enables and 102 disables tw posting. Like the fb case, this clears the fb list
            // and notifies under transaction 99.
            case 101:
            case 102:
                boolean twpost = true;
                if (tranNumber == 102) {
                    twpost = false;
                }
                if (userSettings != null) {
                    userSettings.setTw_post_enabled(twpost);
                    engine.getPermissionHelper().updateUserSettings(appConfig.getIvUserId(), userSettings, true);
                    appConfig.setTwPostEnabled(twpost);
                    if (!engine.clearFbList()) {
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logError("handleUIEvent() : fblist could not clear.");
                    }
                    userEvent = new ChatResult();
                    userEvent.status = 100;
                    engine.sendNotificationToUi(99, userEvent);
                } else {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logWarning("handleUIEvent() : settings bean is null.");
                    engine.addEngineEvent(1, 59, null);
                }
                break;

            // Missed-call info is recomputed for the event's contact number and always pushed to
            // the UI.
            case 121:
                this.updateMissedCallInfo(tranNumber, uiEvent, true);
                break;

        }
        return true;
    }

    /**
     * Returns the live cached bean, which may be null before any fetch or after clearUserSettings.
     */
    public UserSettingsBean getUserSettings() {
        return userSettings;
    }

    /**
     * Copies a subset of the cached fields into a new bean and returns it with status 100. With no
     * cached settings, it instead queues a transaction 59 fetch and returns the queuing status
     * with no data.
     */
    public ChatResult copyUserSettings() {
        ChatResult chatResult = new ChatResult();
        if (userSettings != null) {
            chatResult.status = 100;
            UserSettingsBean uSettings = new UserSettingsBean();
            uSettings.setVsms_allowed(userSettings.isVsms_allowed());
            uSettings.setFb_connected(userSettings.isFb_connected());
            uSettings.setTw_connected(userSettings.isTw_connected());
            uSettings.setFb_post_enabled(userSettings.isFb_post_enabled());
            uSettings.setTw_post_enabled(userSettings.isTw_post_enabled());
            uSettings.setDefaultVoiceMode(userSettings.getDefaultVoiceMode());
            uSettings.setRecordTime(userSettings.getRecordTime());
            uSettings.setVb_enable(userSettings.isVb_enable());
            uSettings.setCarrier(userSettings.getCarrier());
            uSettings.setShare_location(userSettings.isShare_location());
            uSettings.setShowFBFriend(userSettings.isShowFBFriend());
            uSettings.setShowTWFriend(userSettings.isShowTWFriend());
            uSettings.setStoreLocation(userSettings.getStoreLocation());
            uSettings.setVoiceMailInfoBeans(userSettings.getVoiceMailInfoBeans());
            uSettings.setVoiceMailsInfoString(userSettings.getVoiceMailsInfoString());
            uSettings.setUsr_manual_trans(userSettings.isUsr_manual_trans());
            uSettings.setCountry_manual_trans(userSettings.isCountry_manual_trans());
            if (userSettings.getSupportContact() != null && userSettings.getSupportContact().size() > 0) {
                uSettings.setSupportContact(userSettings.getSupportContact());
            }
            chatResult.data = uSettings;
        } else {
            chatResult.status = Engine.getInstance().addEngineEvent(1, 59, null);
        }
        return chatResult;
    }

    /**
     * Drops the cached bean, so the connect and post transactions queue a fresh fetch until new
     * settings arrive. Always returns true.
     */
    public boolean clearUserSettings() {
        if (userSettings != null) {
            userSettings = null;
        }
        return true;
    }

    /**
     * Queues transaction 32, which dispatchRequest handles by marking fb connected in the cached
     * and stored settings.
     */
    public void requestFacebookConnect() {
        Engine.getInstance().addEngineEvent(1, 32, null);
    }

    public MissedCallSettingsBean getMissedCallSettings() {
        return this.missedCallSettings;
    }

    /**
     * When voicemail info exists, this returns true for the first contact that has an entry and is
     * listed among the activated numbers; if none matches, it returns false without checking the
     * fallbacks below. Otherwise it starts from whether the login number is activated, and falls
     * back to the config's voicemail and personalization flags.
     */
    public boolean isSupportContactEnabled() {
        boolean isAnyEnabled = false;
        boolean result = true;
        String voicemailInfo = Engine.getInstance().getFrontEnd().getVoiceMailsInfo();
        if (voicemailInfo != null) {
            try {
                JSONObject voicemails = new JSONObject(voicemailInfo);
                JSONArray contacts = new JSONArray(Engine.getInstance().getFrontEnd().getUserContacts());
                for (int i = 0; i < contacts.length(); i++) {
                    String contact = contacts.getJSONObject(i).getString("contact_id");
                    if (contact != null && voicemails.has(contact)) {
                        voicemails.getString(contact);
                        if (Engine.getInstance().getFrontEnd().getVoicemailActivatedNumbers() != null
                                && Engine.getInstance().getFrontEnd().getVoicemailActivatedNumbers().contains(contact)) {
                            return result;
                        }
                    }
                }
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (Engine.getInstance().getFrontEnd().getVoicemailActivatedNumbers() != null
                && Engine.getInstance().getFrontEnd().getVoicemailActivatedNumbers().contains(Engine.getInstance().getFrontEnd().getLoginId())) {
            isAnyEnabled = true;
        }
        // A verified contact (status 0) counts as enabled
        if (isAnyEnabled || AppUtils.getContactStatus(WelravoApp.getAppContext(), Engine.getInstance().getFrontEnd().getLoginId()) != 0) {
            result = isAnyEnabled;
        }
        if (!result) {
            result = Engine.getInstance().getFrontEnd().isVoicemailEnabled();
        }
        if (!result) {
            result = Engine.getInstance().getFrontEnd().isVoicemailPersonalization();
        }
        return result;
    }

    /**
     * Returns the stored carrier parsed for the key, or null when none is stored or it cannot be
     * read.
     */
    public CarrierResp getCarrier(String number) {
        return loadCarrierResp(number);
    }

    /**
     * Same lookup as getCarrier, parsing the stored carrier JSON for the number on each call.
     */
    public CarrierResp getCarrierForNumber(String number) {
        return loadCarrierResp(number);
    }

    /**
     * The number itself when a carrier is stored for it, otherwise the primary number.
     */
    public String getSupportedFlagNumber(String number) {
        return loadCarrierResp(number) != null ? number : Engine.getInstance().getFrontEnd().getLoginId();
    }

    /**
     * Instance form of the static contact scan, so callers holding the model need not call the
     * static method.
     */
    public boolean isVoicemailEnabled() {
        return isAnyVoicemailEnabled();
    }

    /**
     * Recomputes missed-call info for the event's number; the UI is notified only when optional is
     * true.
     */
    public void processRequest(int tranNumber, UiEvent uiEvent, boolean optional) {
        updateMissedCallInfo(tranNumber, uiEvent, optional);
    }

    /**
     * Same path as processRequest: the missed-call bean is refreshed in place and the UI is
     * notified only when optional is true.
     */
    public void requestMissedCallSettings(int tranNumber, UiEvent uiEvent, boolean optional) {
        updateMissedCallInfo(tranNumber, uiEvent, optional);
    }

    /**
     * With no custom settings, every one of the user's numbers is a supported contact.
     */
    public void addAllContacts(UserSettingsBean settings) {
        // Overwrites the bean's contact support with the raw contact list string from the config.
        settings.setContactSupport(Engine.getInstance().getFrontEnd().getUserContacts());
    }

    /**
     * Returns the same cached bean as getUserSettings, not a separate contact list.
     */
    public UserSettingsBean getContactList() {
        return userSettings;
    }

    /**
     * Disconnects the given network ("fb" or "tw").
     */
    public ChatResult getChatResult(String provider) {
        // Returns the queuing status from disconnect; the disconnect result arrives later through
        // the transaction 21 notification.
        return disconnect(provider);
    }

    /**
     * The sign-in screen of the network (21 Facebook, 22 Twitter) is being opened; the network
     * counts as connected once that sign-in reports back.
     */
    public void startAuthorization(int provider) {
        authorizationProvider = provider;
    }

    /**
     * Writes the same field as startAuthorization, so whichever of the two runs last decides the
     * stored provider.
     */
    public void setNetworkType(int provider) {
        authorizationProvider = provider;
    }

    /**
     * Sign-out is done entirely by the Engine; this model's cached state is left as it is.
     */
    public void logout() {
        Engine.getInstance().signOutUser();
    }

    /**
     * Starts at -1 until startAuthorization or setNetworkType stores a provider.
     */
    private int authorizationProvider = -1;
}
