/*
 * Runs the account lifecycle as one shared network model: registration, sign-in, new sign-in, user
 * and password verification, PIN generation, device info, sign-out and state lists. Public methods
 * wrap their input in a UiEvent and queue an engine event. dispatchRequest handles those event
 * numbers by building a request bean with buildRequestBean, adding device and SIM fields through
 * setDeviceSpecificData, and calling sendRequest. onNetworkResponse routes results back, and
 * handleServerResponse copies successful sign-in, verify, new sign-in and states data into the
 * shared AppConfig before notifying the UI. statesList is shared between the response path and the
 * readers, and lastUserId links each request to its response.
 */
package com.welravo.instavoice.contacts;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.StatesBean;
import com.welravo.instavoice.beans.SupportContactBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.constants.StateFlags;
import com.welravo.instavoice.mqtt.MqttServiceController;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.reqbean.FetchStates;
import com.welravo.instavoice.reqbean.FetchSystemInfo;
import com.welravo.instavoice.reqbean.GeneratePwd;
import com.welravo.instavoice.reqbean.GenerateVeriCode;
import com.welravo.instavoice.reqbean.IVInstallUpdateReq;
import com.welravo.instavoice.reqbean.ListCountries;
import com.welravo.instavoice.reqbean.NewSignIn;
import com.welravo.instavoice.reqbean.RegistrationReqBean;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.reqbean.SetDeviceInfo;
import com.welravo.instavoice.reqbean.SignIn;
import com.welravo.instavoice.reqbean.SignOut;
import com.welravo.instavoice.reqbean.VerifyPwd;
import com.welravo.instavoice.reqbean.VerifyUser;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.respbeans.FetchStatesResp;
import com.welravo.instavoice.respbeans.FetchSystemInfoResponse;
import com.welravo.instavoice.respbeans.NewSignInResponse;
import com.welravo.instavoice.respbeans.SignInResponse;
import com.welravo.instavoice.respbeans.States;
import com.welravo.instavoice.respbeans.VerifyPwdResponse;
import com.welravo.instavoice.respbeans.VerifyUserResponse;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.MixpanelHelper;
import com.welravo.instavoice.utility.ProfileUtil;

import java.util.ArrayList;

/**
 * Single instance, created lazily by getInstance and discarded by destroy; the private constructor
 * keeps callers from making more.
 */
public class RegistrationModel extends NetworkModel {
	/**
	 * Cleared when an event 11 callback arrives without a response bean or with bad parameters.
	 */
	private boolean countriesPending = false;

	/**
	 * Cached states of one country, filled from an event 68 response or copied from the states
	 * manager in dispatchRequest. It stays null until the first fill. Readers compare only the
	 * first element's country code, so the list is treated as holding a single country at a time.
	 */
	private ArrayList<BaseBean> statesList = null;

	/**
	 * Raw support contact id string kept from the last successful event 150 response. It is parsed
	 * and saved again when event 1 or event 150 succeeds, because the event 1 response does not
	 * carry these ids itself.
	 */
	private String supportContactIds = null;

	private static RegistrationModel instance = null;

	/**
	 * IV user id as it was when the last sign-in (2) or verify (1) request was built. The response
	 * handlers compare it with the server's user id and wipe local user data when they differ. It
	 * starts at 0, so a first response carrying any non-zero id triggers a wipe.
	 */
	private long lastUserId = 0;

	/**
	 * Sets the model name before initialize runs, and initialize uses the application context, so
	 * the instance is ready for network use as soon as getInstance returns.
	 */
	private RegistrationModel() {
		modelName = "RegistrationModel";
		this.lock = null;
        initialize(WelravoApp.getAppContext());
	}

	/**
	 * Applies successful responses for events 2, 68, 1 and 150 to AppConfig and notifies the UI.
	 * onNetworkResponse calls it only with a non-null response bean. Event 11 is also routed here
	 * but reaches the default branch, so no UI notification is sent for it from this method.
	 */
	private void handleServerResponse(int event_type, ChatResult chatResult)
	{
		AppConfig config = Engine.getInstance().getFrontEnd();
		switch (event_type) {
		case 2:
			SignInResponse signInResp = (SignInResponse) chatResult.responseBean;
			// A null bean, or any status other than "ok" (case-insensitive), goes to the else
			// branch. That branch resets currentLoginId and still forwards the raw result to the
			// UI.
			if (signInResp != null
					&& signInResp.getStatus().equalsIgnoreCase("ok")) {
				boolean isAnotherUser = false;
				// The account differs from the one whose id was captured when the request was
				// built, so the previous user's data is wiped before new fields are stored.
				// Example: lastUserId 42 and a response id of 57 call clearUserData and set
				// isAnotherUser, which later skips the contact refresh and group update fetch.
				if (lastUserId != signInResp.getIv_user_id()) {
					if (Engine.debugLog)
						WelravoApp.getAppHelper().info("Registration : SIGN Resp : Last loggedIn user is same");
					clearUserData();
					isAnotherUser = true;
				}
				config.setContactSyncPermissionFlag(false);
				config.setSenderId(signInResp.getPns_app_id());
				config.setDocsUrl(signInResp.getDocs_url());
				config.setIvUserId(String.valueOf(signInResp.getIv_user_id()));
				config.setIvUserDeviceId(signInResp.getIv_user_device_id());
				config.setInviteUrlSms(signInResp.getInvite_sms_text());
				config.setSimCountryIso(signInResp.getCountry_isd());
                // The ISD value is stored as the SIM country ISO, then mapped to a country code
                // through the country manager. When no country matches, the previously stored
                // country code is kept.
                String code = getCountryCode2(signInResp.getCountry_isd());
                if (!TextUtils.isEmpty(code))
                    config.setCountryCode(code);
				config.setPhoneLen(signInResp.getPhone_len());
				String userSecureKey = signInResp.getUser_secure_key();
				// An empty key from the server keeps the stored secure key instead of blanking it.
				if (!TextUtils.isEmpty(userSecureKey)) {
					config.setUserSecureKey(userSecureKey);
				}
				config.setFacebookConnection(signInResp
						.isFacebook_connection());
				config.setTwitterConnection(signInResp
						.isTwitter_connection());
				config.setFbConnectUrl(signInResp.getFb_connect_url());
				config.setTwConnectUrl(signInResp.getTw_connect_url());
				// currentLoginId was set by buildRequestBean when the sign-in request was built,
				// so the id the user typed is persisted only once the server accepts it.
				config.setLoginId(config.currentLoginId);
				config.setLoggedIn(true);
				config.setSenderId(signInResp.getPns_app_id());
				
				AppUtils.parseVoiceMailInfoBeans(signInResp.getVoicemails_info());
				
				String iv_support_ids = signInResp
						.getIv_support_contact_ids();
				// Support contacts are parsed and saved only when the id string is non-empty and
				// parses to at least one contact.
				if (!TextUtils.isEmpty(iv_support_ids)) {
					ArrayList<SupportContactBean> supportContacts = AppUtils.parseSupportContacts(iv_support_ids);
					if (supportContacts != null && supportContacts.size() > 0)
						Engine.getInstance().getPermissionHelper().saveSupportContacts(supportContacts);
				}
				
				// Engine event 138 carries the country code just resolved. notifyUserReady queues
				// the same event for the verify and new sign-in paths.
				UiEvent uiEvent = new UiEvent();
	            uiEvent.countryCode = config.getCountryCode();
	            Engine.getInstance().addEngineEvent(1, 138, uiEvent);
				// Contacts returned with the sign-in are stored only when the server sent them.
				if (signInResp.getUser_contacts() != null) {
					Engine.getInstance().getProfileEngine().storeUserContacts(signInResp.getUser_contacts());
				}
				// The UI gets the full sign-in result before engine event 59 is queued to load
				// contacts.
				Engine.getInstance().sendNotificationToUi(event_type,
						chatResult);
				
				uiEvent = new UiEvent();
				uiEvent.loadContacts = true;
				Engine.getInstance().addEngineEvent(1, 59, uiEvent);
				// The contact refresh and group update fetch run only when the user id matched
				// lastUserId.
				if (!isAnotherUser) {
					Engine.getInstance().refreshContacts();
					Engine.getInstance().getCallEngine().fetchGroupUpdates();
				} 
			} else
			{
				config.currentLoginId = "";
				Engine.getInstance().sendNotificationToUi(event_type,
						chatResult);
			}

			// This runs after both branches, so the accounts permission check happens after a
			// failed sign-in as well.
			AppUtils.checkAccountsPermission(Engine.getInstance()
					.getNotificationManager().getPermissionState(), config
					.getAccountInfo(), WelravoApp.getAppContext());
			break;
		case 68:

			if (Engine.debugLog)
				WelravoApp.getAppHelper().info(
						"networkCallback() : FetchStates");

			// For a non-null bean, the cache is emptied under the lock before the status is
			// checked. Any failure below therefore leaves statesList empty, and later reads find
			// nothing cached.
			FetchStatesResp res_bean = (FetchStatesResp) chatResult.responseBean;

            if (res_bean != null) {
                acquireLock();
                if (statesList == null)
                    statesList = new ArrayList<BaseBean>();
                else
                    statesList.clear();
                releaseLock();

                if ("ok".equalsIgnoreCase(res_bean.getStatus())) {

                    ArrayList<StatesBean> statesLists = new ArrayList<StatesBean>();

                    ArrayList<States> statesMap = res_bean
                            .getState_list();

                    if (statesMap != null && statesMap.size() >= 0) {

                        if (Engine.debugLog)
                            WelravoApp.getAppHelper()
                                    .info("networkCallback() : FetchStates : State List size is : "
                                            + statesMap.size());

                        // Each server entry becomes one StatesBean with id, name and country code,
                        // and index order is preserved. Example: three entries with the second
                        // null give a three-element list with null at index 1.
                        for (int i = 0, L = statesMap.size(); i < L; i++) {

                            StatesBean statesB = null;
                            States mp = statesMap.get(i);

                            if (mp != null) {
                                statesB = new StatesBean();
                                statesB.setStateId(mp.getStateId());
                                statesB.setStateName(mp.getStateName());
                                statesB.setCountryCode(mp.getCountryCode());
                            }

                            // A null server entry is added as a null element. getCachedStates and
                            // getStateList report -10005 when the first element is null.
                            statesLists.add(statesB);
                        }

                        // For a non-empty list, the states are copied into statesList under the
                        // lock, persisted through the states manager, and result code 100 is
                        // reported. An empty server list reports -10005 instead.
                        if (statesLists != null && statesLists.size() > 0) {
                            acquireLock();
                            for (int i = 0, L = statesLists.size(); i < L; i++)
                                statesList.add(statesLists.get(i));
                            releaseLock();


                            Engine.getInstance()
                                    .getStatesManager().insertStates(statesLists);

                            if (Engine.debugLog)
                                WelravoApp.getAppHelper()
                                        .info("networkCallback() : FetchStates : All rows inserted successfully ");

                            // The UI receives only the result code, not the bean. The states
                            // themselves are then available from statesList through
                            // getCachedStates or getStateList.
                            ChatResult resultsucess = new ChatResult();
                            resultsucess.resultCode = 100;
                            Engine.getInstance().sendNotificationToUi(event_type,
                                    resultsucess);
                        } else {
                            ChatResult errorResult = new ChatResult();
                            errorResult.resultCode = -10005;
                            Engine.getInstance().sendNotificationToUi(event_type,
                                    errorResult);
                        }

                    } else {
                        ChatResult errorResult = new ChatResult();
                        errorResult.resultCode = -10005;
                        Engine.getInstance().sendNotificationToUi(event_type,
                                errorResult);
                    }

                } else {
                    // A status other than "ok" reports -10000, and the cache is left empty from
                    // the clearing step above.
                    ChatResult errorResult = new ChatResult();
                    errorResult.resultCode = -10000;
                    Engine.getInstance().sendNotificationToUi(event_type,
                            errorResult);
                }
            } else {
                ChatResult errorResult = new ChatResult();
                errorResult.resultCode = -10000;
                Engine.getInstance().sendNotificationToUi(event_type,
                        errorResult);
            }
			break;

		// Unlike the sign-in branch, the bean is not null-checked here, which relies on
		// onNetworkResponse passing only non-null beans.
		case 1:
			VerifyUserResponse verify_resp = (VerifyUserResponse) chatResult.responseBean;
			if (verify_resp.getStatus().equalsIgnoreCase("ok")) {
				// lastUserId was captured by buildRequestBean for event 1, so a different account
				// id wipes the previous user's data first.
				if (lastUserId != verify_resp.getIv_user_id()) {
					clearUserData();
				}
				config.setSenderId(verify_resp.getPns_app_id());
				config.setDocsUrl(verify_resp.getDocs_url());
				config.setIvUserId(String.valueOf(verify_resp.getIv_user_id()));
				config.setIvUserDeviceId(verify_resp.getIv_user_device_id());
				config.setSimCountryIso(verify_resp.getCountry_isd());
                String code = getCountryCode2(verify_resp.getCountry_isd());
                if (!TextUtils.isEmpty(code))
                    config.setCountryCode(code);
				config.setPhoneLen(verify_resp.getPhone_len());
				String userSecureKey = verify_resp.getUser_secure_key();
				if (!TextUtils.isEmpty(userSecureKey)) {
					config.setUserSecureKey(userSecureKey);
				}
				config.setFacebookConnection(verify_resp
						.isFacebook_connection());
				config.setTwitterConnection(verify_resp
						.isTwitter_connection());
				config
						.setFbConnectUrl(verify_resp.getFb_connect_url());
				config
						.setTwConnectUrl(verify_resp.getTw_connect_url());
				// The login id comes from the server response here, whereas the sign-in branch
				// persists the locally held currentLoginId.
				config.setLoginId(verify_resp.getLogin_id());
				config
						.setInviteUrlSms(verify_resp.getInvite_sms_text());
				
				AppUtils.parseVoiceMailInfoBeans(verify_resp.getVoicemails_info());
				
				// Marks the user logged in and queues event 138 with the stored country code.
				notifyUserReady(verify_resp.getIv_user_id());

				// The support ids come from the value cached by the earlier event 150 response,
				// not from this response.
				String iv_support_ids = supportContactIds;
				if (!TextUtils.isEmpty(iv_support_ids)) {
					ArrayList<SupportContactBean> supportContacts = AppUtils.parseSupportContacts(iv_support_ids);
					if (supportContacts != null && supportContacts.size() > 0)
						Engine.getInstance().getPermissionHelper().saveSupportContacts(supportContacts);
				}
				
				UiEvent uiEvent = new UiEvent();
				uiEvent.loadContacts = true;
				Engine.getInstance().addEngineEvent(1, 59, uiEvent);
				
				Engine.getInstance().sendNotificationToUi(event_type,
						chatResult);
			} else {
				Engine.getInstance().sendNotificationToUi(event_type,
						chatResult);
			}

			break;

		case 150:

				// New sign-in response. The registration fields are stored first, and the account
				// fields only when the phone number was not edited.
				NewSignInResponse newSignInResponse = (NewSignInResponse) chatResult.responseBean;
				if (newSignInResponse != null
						&& newSignInResponse.getStatus().equalsIgnoreCase("ok")) {
					// Cached even when the phone number was edited, so a later event 1 response
					// can still save the support contacts.
					supportContactIds = newSignInResponse.getIv_support_contact_ids();
					config.setRegSecureKey(newSignInResponse.getReg_secure_key());
					// setNewUserFlag is only ever set to true here, while setNewUser below stores
					// the raw flag in either case.
					if (newSignInResponse.isNew_user())
						config.setNewUserFlag(true);
					// The server gap is in seconds and is stored as milliseconds, for example 30
					// becomes 30000. The long literal keeps the multiplication in long arithmetic.
					config.setOtpCallTimeDelay(newSignInResponse.getObd_timegap_sec() * 1000L);
					config.setRingExpiryMin(newSignInResponse.getRing_expiry_min());
					config.setNewUser(newSignInResponse.isNew_user());

					// When the server reports the phone number as edited, only the fields above
					// are stored. The account fields, user-ready step, contact loading and support
					// contacts below are all skipped.
					if(!newSignInResponse.isPhone_num_edited()) {
						config.setDocsUrl(newSignInResponse.getDocs_url());
						config.setSenderId(newSignInResponse.getPns_app_id());
						config.setIvUserId(String.valueOf(newSignInResponse.getIv_user_id()));
						// A missing device id keeps the stored one.
						if(newSignInResponse.getIv_user_device_id() != null){
							config.setIvUserDeviceId(newSignInResponse.getIv_user_device_id());
						}
						config.setSimCountryIso(newSignInResponse.getCountry_isd());
						String userSecureKey = newSignInResponse.getUser_secure_key();
						if (!TextUtils.isEmpty(userSecureKey)) {
							config.setUserSecureKey(userSecureKey);
						}
						String code = getCountryCode2(newSignInResponse.getCountry_isd());
						if (!TextUtils.isEmpty(code))
							config.setCountryCode(code);
						config.setFacebookConnection(newSignInResponse.isFacebook_connection());
						config.setTwitterConnection(newSignInResponse.isTwitter_connection());
						config.setFbConnectUrl(newSignInResponse.getFb_connect_url());
						config.setTwConnectUrl(newSignInResponse.getTw_connect_url());
						config.setLoginId(newSignInResponse.getLogin_id());
						config.setInviteUrlSms(newSignInResponse.getInvite_sms_text());
						// Only an empty action marks the user ready and queues event 138; a
						// non-empty action leaves the login state as it was.
						if(TextUtils.isEmpty(newSignInResponse.getAction())){
							notifyUserReady(newSignInResponse.getIv_user_id());
						}

						UiEvent uiEvent = new UiEvent();
						uiEvent.loadContacts = true;
						Engine.getInstance().addEngineEvent(1, 59, uiEvent);
						String iv_support_ids = supportContactIds;
						if (!TextUtils.isEmpty(iv_support_ids)) {
							ArrayList<SupportContactBean> supportContacts = AppUtils.parseSupportContacts(iv_support_ids);
							if (supportContacts != null && supportContacts.size() > 0)
								Engine.getInstance().getPermissionHelper().saveSupportContacts(supportContacts);
						}
					}
					// Every "ok" response is forwarded to the UI, whether or not the phone number
					// was edited.
					Engine.getInstance().sendNotificationToUi(event_type,
							chatResult);
				} else
				{
					// A failed new sign-in forgets the login id that buildRequestBean recorded for
					// this attempt.
					config.currentLoginId = "";
					Engine.getInstance().sendNotificationToUi(event_type,
							chatResult);
				}
					
			break;
		default:
			break;
		}
	}

	/**
	 * Marks the user logged in and queues engine event 138 with the stored country code, the same
	 * event the sign-in path queues. The userId argument is not read.
	 */
	private void notifyUserReady(long userId) {
		Engine engine = Engine.getInstance();
		engine.getFrontEnd().setLoggedIn(true);
		UiEvent uiEvent = new UiEvent();
		uiEvent.countryCode = engine.getFrontEnd().getCountryCode();
		engine.addEngineEvent(1, 138, uiEvent);
	}

	/**
	 * Fills device and SIM fields on a request bean that is already built, based on its event
	 * type. Each case casts to the bean class that buildRequestBean creates for that event. A null
	 * bean or an event outside 0..169 returns with nothing changed.
	 */
	private void setDeviceSpecificData(RequestBean requestBean, int event_type) {

		if (requestBean == null
				|| event_type < 0
				|| event_type > 169) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().error(
						"setDeviceSpecificData() : incorrect input param");
			}
			return;
		}

		Engine engine = Engine.getInstance();

		// The telephony and wifi services are looked up on every call. The device id is stored in
		// AppConfig for every event type, including event 14, which uses none of these values.
		TelephonyManager mTelephonyManager = (TelephonyManager) WelravoApp
				.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifiManager = (WifiManager) WelravoApp.getAppContext().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);

		String deviceId = AppUtils.getAndroidId(WelravoApp.getAppContext());

		engine.getFrontEnd().setDeviceId(deviceId);

		if (Engine.debugLog)
			WelravoApp.getAppHelper().info(
					"setDeviceSpecificData() : DEVICE ID : " + deviceId);

		String SIM_OPR_NM = mTelephonyManager.getSimOperator();

		String SIM_COUNTRY_ISO = engine.getFrontEnd().getSimCountryIso(mTelephonyManager);

		String SIM_OPR_NAME = mTelephonyManager.getSimOperatorName();
		String SIM_SERIAL_NUM = mTelephonyManager.getSimSerialNumber();

		if (Engine.debugLog)
			WelravoApp.getAppHelper().info(
					"setDeviceSpecificData() : SIM_SERIAL_NUM : "
							+ SIM_SERIAL_NUM);

		final String SIM_NETWORK_OPR_NM = mTelephonyManager.getNetworkOperator();
		final String SIM_NETWORK_OPR_NAME = mTelephonyManager
				.getNetworkOperatorName();
		// The MAC address is written to AppConfig through setAppSettingsValue each time this
		// method runs.
		String DEVICE_MAC_ADDR = AppUtils.getDeviceMacAddress(wifiManager);
		engine.getFrontEnd().setAppSettingsValue(DEVICE_MAC_ADDR);

		if (Engine.debugLog)
			WelravoApp.getAppHelper().info(
					"setDeviceSpecificData() : DEVICE_MAC_ADDRESS : "
							+ DEVICE_MAC_ADDR);

		final String DEVICE_IMEI_MEID_ESN = mTelephonyManager.getDeviceId();
		final String DEVICE_MODEL = Build.MODEL;
		final String DEVICE_DENSITY = engine.getFrontEnd().deviceDensity;
		// Screen size joined as width "x" height; for example 1080 and 1920 give "1080x1920".
		final String DEVICE_RESOLUTION = engine.getFrontEnd().screenWidth + "x"
				+ engine.getFrontEnd().screenHeight;

		switch (event_type) {
		case 150:

			NewSignIn newSignIn = (NewSignIn) requestBean;
			newSignIn.setDevice_id(deviceId);

			// For new sign-in and registration, an empty SIM operator is sent as null and an empty
			// serial as an empty string. Other empty values are simply left unset on the bean.
			if (!TextUtils.isEmpty(SIM_OPR_NM)) {

				newSignIn.setSim_opr_mcc_mnc(SIM_OPR_NM);
			} else {
				newSignIn.setSim_opr_mcc_mnc(null);
			}

			if (!TextUtils.isEmpty(SIM_SERIAL_NUM)) {
				newSignIn.setSim_serial_num(SIM_SERIAL_NUM);
			} else {
				newSignIn.setSim_serial_num("");
			}
			if (!TextUtils.isEmpty(SIM_OPR_NAME)) {
				newSignIn.setSim_opr_nm(SIM_OPR_NAME);
			}

			if (!TextUtils.isEmpty(SIM_NETWORK_OPR_NM)) {
				newSignIn.setSim_network_opr_mcc_mnc(SIM_NETWORK_OPR_NM);
			}
			if (!TextUtils.isEmpty(SIM_NETWORK_OPR_NAME)) {
				newSignIn.setSim_network_opr_nm(SIM_NETWORK_OPR_NAME);
			}

			if (!TextUtils.isEmpty(DEVICE_MAC_ADDR)) {
				newSignIn.setDevice_mac_addr(DEVICE_MAC_ADDR);
			}
			newSignIn.setImei_meid_esn(DEVICE_IMEI_MEID_ESN);

			newSignIn.setDevice_model(DEVICE_MODEL);
			newSignIn.setDevice_density(DEVICE_DENSITY);

			newSignIn.setDevice_resolution(DEVICE_RESOLUTION);
			// These three request types are sent with an empty user secure key.
			newSignIn.setUser_secure_key("");

			break;
		case 0:
			RegistrationReqBean regBean = (RegistrationReqBean) requestBean;
			regBean.setDevice_id(deviceId);

			if (!TextUtils.isEmpty(SIM_OPR_NM)) {

				regBean.setSim_opr_mcc_mnc(SIM_OPR_NM);
			} else {
				regBean.setSim_opr_mcc_mnc(null);
			}

			if (!TextUtils.isEmpty(SIM_SERIAL_NUM)) {
				regBean.setSim_serial_num(SIM_SERIAL_NUM);
			} else {
				regBean.setSim_serial_num("");
			}
			if (!TextUtils.isEmpty(SIM_OPR_NAME)) {
				regBean.setSim_opr_nm(SIM_OPR_NAME);
			}

			if (!TextUtils.isEmpty(SIM_NETWORK_OPR_NM)) {
				regBean.setSim_network_opr_mcc_mnc(SIM_NETWORK_OPR_NM);
			}
			if (!TextUtils.isEmpty(SIM_NETWORK_OPR_NAME)) {
				regBean.setSim_network_opr_nm(SIM_NETWORK_OPR_NAME);
			}

			if (!TextUtils.isEmpty(DEVICE_MAC_ADDR)) {
				regBean.setDevice_mac_addr(DEVICE_MAC_ADDR);
			}
			regBean.setImei_meid_esn(DEVICE_IMEI_MEID_ESN);

			regBean.setDevice_model(DEVICE_MODEL);
			regBean.setDevice_density(DEVICE_DENSITY);

			regBean.setDevice_resolution(DEVICE_RESOLUTION);
			regBean.setUser_secure_key("");

			break;
		case 2:

			SignIn sign_reqBean = (SignIn) requestBean;

			sign_reqBean.setDevice_id(deviceId);

			if (!TextUtils.isEmpty(SIM_OPR_NM)) {
				sign_reqBean.setSim_opr_mcc_mnc(SIM_OPR_NM);
			} else {
				sign_reqBean.setSim_opr_mcc_mnc(null);
			}
			// Sign-in differs from the two cases above: an empty serial is left unset, and the SIM
			// country ISO is added.
			if (!TextUtils.isEmpty(SIM_SERIAL_NUM)) {
				sign_reqBean.setSim_serial_num(SIM_SERIAL_NUM);
			}

			sign_reqBean.setSim_country_iso(SIM_COUNTRY_ISO);

			if (!TextUtils.isEmpty(SIM_OPR_NAME)) {
				sign_reqBean.setSim_opr_nm(SIM_OPR_NAME);
			}

			if (!TextUtils.isEmpty(SIM_NETWORK_OPR_NM)) {
				sign_reqBean.setSim_network_opr_mcc_mnc(SIM_NETWORK_OPR_NM);
			}
			if (!TextUtils.isEmpty(SIM_NETWORK_OPR_NAME)) {
				sign_reqBean.setSim_network_opr_nm(SIM_NETWORK_OPR_NAME);
			}
			if (!TextUtils.isEmpty(DEVICE_MAC_ADDR)) {
				sign_reqBean.setDevice_mac_addr(DEVICE_MAC_ADDR);
			}

			sign_reqBean.setImei_meid_esn(DEVICE_IMEI_MEID_ESN);
			sign_reqBean.setDevice_model(DEVICE_MODEL);
			sign_reqBean.setDevice_density(DEVICE_DENSITY);

			sign_reqBean.setDevice_resolution(DEVICE_RESOLUTION);
			sign_reqBean.setUser_secure_key("");
			if (Engine.debugLog)
				WelravoApp.getAppHelper().info(
						"sign in request deviceId : " + deviceId);
			break;
		case 14:

			GeneratePwd generate_pwd = (GeneratePwd) requestBean;
			// The stored login id is prefixed with "+" and normalized to E.164. For example,
			// digits 15551234567 become "+15551234567" before normalization, and the result
			// replaces the login id on the bean.
			String phone = "+" + generate_pwd.getLogin_id();
			phone = AppUtils.toE164Number(WelravoApp.getAppContext(), phone);
			generate_pwd.setLogin_id(phone);

			break;
		// The verification code request takes only the SIM and network operator codes, and either
		// may be empty.
		case 15:
			GenerateVeriCode generateVeriCode = (GenerateVeriCode) requestBean;
			generateVeriCode.setSim_network_opr_mcc_mnc(SIM_NETWORK_OPR_NM);
			generateVeriCode.setSim_opr_mcc_mnc(SIM_OPR_NM);
			break;
		case 20:

			// Password verification gets only the device id.
			VerifyPwd verifyPwd = (VerifyPwd) requestBean;

			verifyPwd.setDevice_id(deviceId);

			if (Engine.debugLog)
				WelravoApp.getAppHelper().info(
						"handleUIEvent() : VerifyPWD Device-Id is : "
								+ verifyPwd.getDevice_id());
			break;
		default:
			break;
		}
	}

	/**
	 * For event 18, marks push registration as sent only when a response bean exists and reports
	 * an OK status. A null response or any other event does nothing, which makes the call from the
	 * failure branch of onNetworkResponse harmless.
	 */
	private void handleSetDeviceInfoResponse(int eventType, NetworkResponse networkResponse) {
		switch (eventType) {
		case 18:
			if (networkResponse != null && networkResponse.responseBean != null
					&& networkResponse.responseBean.isStatusOkay()) {
				Engine.getInstance().getFrontEnd().setFcmRegistrationSent(true);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the request bean for an event. It returns null when the event has no case, when a
	 * needed UiEvent or bean is missing, or when event 18 has nothing to send. Several cases also
	 * record currentLoginId, the login id format and lastUserId in shared state, which the
	 * response handlers read later.
	 */
	private RequestBean buildRequestBean(int event_type, UiEvent uiEvent) {
		RequestBean requestBean = null;

		// Event 169 is rejected here, although setDeviceSpecificData, onNetworkResponse and
		// dispatchRequest all accept it. A null return means no request is sent.
		if (event_type < 0
				|| event_type >= 169) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error(
						"getRequestBean() : incorrect input param");
			return null;
		}

		Engine engine = Engine.getInstance();
		switch (event_type) {

		case 0:
			if (uiEvent != null) {

				// uiEvent.bean is assumed to be a UserBean; any other type throws a
				// ClassCastException.
				UserBean userbean = (UserBean) uiEvent.bean;
				RegistrationReqBean registrationReqBean = new RegistrationReqBean();
				
				registrationReqBean
						.populateCommonFields(0);

				String email_addr = userbean.getEmailAddress();

				TelephonyManager mTelephonyManager = (TelephonyManager) WelravoApp
						.getAppContext().getSystemService(
								Context.TELEPHONY_SERVICE);

				String SIM_COUNTRY_ISO = engine.getFrontEnd().getSimCountryIso(
						mTelephonyManager);

				// A non-empty email selects login format "e" and sends the email; otherwise format
				// "p" is used and the phone number is sent.
				if (!TextUtils.isEmpty(email_addr)) {
					engine.getFrontEnd().setLoginIdFormatted("e");
					registrationReqBean.setEmail_id(email_addr);
					engine.getFrontEnd().currentLoginId = userbean
							.getEmailAddress();
					if (!TextUtils.isEmpty(userbean.getCountry_code()))
						registrationReqBean
								.setCountry_code(userbean.getCountry_code());
					if (!TextUtils.isEmpty(SIM_COUNTRY_ISO))
						registrationReqBean.setSim_country_iso(SIM_COUNTRY_ISO);
				} else {

					engine.getFrontEnd().setLoginIdFormatted("p");
					String ph = userbean.getPhoneNumber();
					engine.getFrontEnd().currentLoginId = userbean
							.getPhoneNumber();
					registrationReqBean.setPhone_num(ph);
					registrationReqBean.setOpr_info_edited(true);

					// The SIM's own number is normalized to E.164 and compared with the typed
					// number. phone_num_edited is set to false only on an exact match; otherwise
					// it keeps the bean's default.
					String number_to_add = engine.getFrontEnd().getSimPhoneNumber(mTelephonyManager);
					number_to_add = AppUtils.toE164Number(WelravoApp.getAppContext(),number_to_add);

					if(!TextUtils.isEmpty(number_to_add) && number_to_add.equals(ph)){
						registrationReqBean.setPhone_num_edited(false);
					}

					if (!TextUtils.isEmpty(SIM_COUNTRY_ISO))
						registrationReqBean.setSim_country_iso(SIM_COUNTRY_ISO);
					if (!TextUtils.isEmpty(userbean.getCountry_code()))
						registrationReqBean
								.setCountry_code(userbean.getCountry_code());

				}				
				
				// Device data is added after the login fields and before the password and screen
				// name.
				setDeviceSpecificData(registrationReqBean,
						0);

				registrationReqBean.setPwd(userbean.getPwd());

				registrationReqBean.setLogin_name(userbean.getScreen_name());

				requestBean = registrationReqBean;

			} else {
				if (Engine.debugLog)
					WelravoApp
							.getAppHelper()
							.error("getRequestBean  : null bean for Event Type : register user");
			}

			break;

		case 1:

			// A verify request is built even when uiEvent is null, so signOut-style null events
			// still produce a bean for event 1.
			VerifyUser verifyUserBean = new VerifyUser();
			requestBean = verifyUserBean;
			verifyUserBean.populateCommonFields(event_type);
			if(uiEvent != null) {
				// The credential is sent as the PIN. A null UiEvent, which verifyUser never
				// passes, requests self-verification instead.
				verifyUserBean.setPin(uiEvent.credential);
			}else {
				verifyUserBean.setSelf_verified(VerifyUser.trueValue);
			}
			verifyUserBean.setCloud_secure_key(engine.getFrontEnd().getCloudSecureKey());
			verifyUserBean.setReg_secure_key(engine.getFrontEnd().getRegSecureKey());
			verifyUserBean.setFetch_voicemails_info(true);
            String tracker_data = engine.getFrontEnd().getAppTrackerData();
            if(tracker_data != null){
            	verifyUserBean.setApp_tracker_data(tracker_data);
            }
			// The current user id is captured here for the comparison in handleServerResponse case
			// 1.
			lastUserId = engine.getFrontEnd().getIvUserId();

			break;

		// Built only when app tracker data exists. Otherwise requestBean stays null and
		// dispatchRequest sends nothing.
		case 154:
            tracker_data = engine.getFrontEnd().getAppTrackerData();
            if(tracker_data != null){
                IVInstallUpdateReq iv_req = new IVInstallUpdateReq();
                requestBean = iv_req;
                iv_req.setApp_tracker_data(tracker_data);
                iv_req.populateCommonFields(event_type);
            }
			break;

		case 2:
			if (uiEvent != null) {
				UserBean userbean = (UserBean) uiEvent.bean;
				SignIn signInReqBean = new SignIn();
				requestBean = signInReqBean;
				if (!TextUtils.isEmpty(userbean.getEmailAddress())) {
					if (Engine.debugLog)
						WelravoApp
								.getAppHelper()
								.debug("getRequestBean : login mode is email and login id is : "
										+ userbean.getEmailAddress());
					engine.getFrontEnd().setLoginIdFormatted("e");
					signInReqBean.setLogin_id(userbean.getEmailAddress());
					engine.getFrontEnd().currentLoginId = userbean
							.getEmailAddress();
				} else {
					engine.getFrontEnd().setLoginIdFormatted("p");
					signInReqBean.setLogin_id(userbean.getPhoneNumber());
					engine.getFrontEnd().currentLoginId = userbean
							.getPhoneNumber();
				}
				signInReqBean.setPwd(userbean.getPwd());
				signInReqBean.setFetch_voicemails_info(true);

				setDeviceSpecificData(requestBean,
						2);
				// The current user id is captured here for the comparison in handleServerResponse
				// case 2.
				lastUserId = engine.getFrontEnd().getIvUserId();
				tracker_data = engine.getFrontEnd().getAppTrackerData();
                if(tracker_data != null){
                    signInReqBean.setApp_tracker_data(tracker_data);
                }
				signInReqBean.populateCommonFields(event_type);
			} else {
				if (Engine.debugLog)
					WelravoApp
							.getAppHelper()
							.error("getRequestBean  : null bean for Event Type : Sign in");
			}

			break;

		// Both events build the same GeneratePwd bean; forgetPassword chooses 146 when isObd is
		// true. setDeviceSpecificData has no case for 146, so for that event a phone login id is
		// sent as typed.
		case 146:
		case 14:

			if (uiEvent != null) {
				UserBean userbean = (UserBean) uiEvent.bean;
				if (userbean != null) {
					GeneratePwd generatePwd = new GeneratePwd();
					requestBean = generatePwd;

					// An email login id gets no device data. A phone login id is normalized by
					// setDeviceSpecificData for event 14 before being recorded as currentLoginId
					// below.
					if (!TextUtils.isEmpty(userbean.getEmailAddress())) {
						generatePwd.setLogin_id(userbean.getEmailAddress());
					} else {
						generatePwd.setLogin_id(userbean.getPhoneNumber());
						setDeviceSpecificData(requestBean, event_type);
					}

					generatePwd.populateCommonFields(event_type);
					generatePwd.setUser_secure_key(engine.getFrontEnd().getUserSecureKey());

					// A bean flagged for OBD asks for the PIN by "obd"; otherwise send_pin_by
					// keeps the bean's default.
					if (userbean.isOBD()) {
						generatePwd.setSend_pin_by("obd");
					}
					// The login id is recorded after normalization, so a later event 20 request
					// sends the normalized id.
					engine.getFrontEnd().currentLoginId = generatePwd
							.getLogin_id();
				}
			}
			break;

		// A verification code request always asks for delivery by "obd" and does not read uiEvent.
		case 15:

			GenerateVeriCode gen_veri_code = new GenerateVeriCode();
			requestBean = gen_veri_code;
			gen_veri_code.populateCommonFields(event_type);
			gen_veri_code.setReg_secure_key(engine.getFrontEnd().getRegSecureKey());
			gen_veri_code.setUser_secure_key(engine.getFrontEnd()
					.getUserSecureKey());
			gen_veri_code.setSend_pin_by("obd");
			setDeviceSpecificData(requestBean, event_type);

			break;

		// Sign-out carries only the common fields and the stored user secure key.
		case 17:

			SignOut signOut = new SignOut();
			requestBean = signOut;
			signOut.populateCommonFields(event_type);
			signOut.setUser_secure_key(engine.getFrontEnd().getUserSecureKey());

			break;

		case 20:

			if (uiEvent != null) {

				VerifyPwd verifyPwd = new VerifyPwd();
				requestBean = verifyPwd;
				verifyPwd.populateCommonFields(event_type);
				verifyPwd.setPwd(uiEvent.credential);
				// The login id comes from currentLoginId, which events 0, 2, 14, 146 and 150 set
				// when their requests are built. The password comes from uiEvent.credential.
				verifyPwd.setLogin_id(engine.getFrontEnd().currentLoginId);
				verifyPwd.setUser_secure_key(engine.getFrontEnd()
						.getUserSecureKey());
                tracker_data = engine.getFrontEnd().getAppTrackerData();
                if(tracker_data != null){
                    verifyPwd.setApp_tracker_data(tracker_data);
                }
				setDeviceSpecificData(requestBean, event_type);
			}
			break;

		case 19:
			FetchSystemInfo fetchSystemInfo = new FetchSystemInfo();
			requestBean = fetchSystemInfo;
			fetchSystemInfo.populateCommonFields(event_type);
			fetchSystemInfo.setUser_secure_key(engine.getFrontEnd().getUserSecureKey());

			break;
		case 11:

			ListCountries listCountries = new ListCountries();
			requestBean = listCountries;
			listCountries.populateCommonFields(event_type);
			listCountries.setGetCarriers(false);

			break;
		case 68:

			FetchStates fetchStates = new FetchStates();
			requestBean = fetchStates;
			fetchStates.setUser_secure_key(engine.getFrontEnd().getUserSecureKey());
			fetchStates.populateCommonFields(68);

			// A country code in the event takes precedence over the stored one.
			if (uiEvent != null && !TextUtils.isEmpty(uiEvent.countryCode)) {
				fetchStates.setCountry_code(uiEvent.countryCode);
			} else {
				fetchStates.setCountry_code(engine.getFrontEnd().getCountryCode());
			}


			break;

		case 18:

			SetDeviceInfo setDeviceinfo = new SetDeviceInfo();
			requestBean = setDeviceinfo;

			setDeviceinfo.populateCommonFields(event_type);
			setDeviceinfo.setUser_secure_key(engine.getFrontEnd().getUserSecureKey());

			// Example: with a non-blank key error, the error is sent and the key is null. With no
			// error but a non-blank stored cloud key, the key is sent and the error is null. When
			// both are present, the error wins.
			boolean isCloudError = (uiEvent != null && uiEvent.cloudSecureKeyError != null && uiEvent.cloudSecureKeyError.trim().length() != 0);
			boolean isCloudErrorCleared = (engine.getFrontEnd().getCloudSecureKey() != null && engine.getFrontEnd().getCloudSecureKey().trim().length() != 0);

			// nothing to send when there is neither a key error nor a key
			if (isCloudError || isCloudErrorCleared) {
				if (isCloudError) {
					setDeviceinfo.setCloud_secure_key_error(uiEvent.cloudSecureKeyError);
					setDeviceinfo.setCloud_secure_key(null);
				} else if (isCloudErrorCleared) {
					setDeviceinfo.setCloud_secure_key_error(null);
					setDeviceinfo.setCloud_secure_key(engine.getFrontEnd().getCloudSecureKey());
				}
			} else {
				return null;
			}

			break;

		// New sign-in takes the phone number and country code from the UserBean and records the
		// phone as currentLoginId before any server reply.
		case 150:

			if (uiEvent != null) {
				UserBean userbean = (UserBean) uiEvent.bean;

                String phone_to_add = userbean.getPhoneNumber();

				engine.getFrontEnd().currentLoginId = userbean.getPhoneNumber();

				NewSignIn newSignIn = new NewSignIn();
				requestBean = newSignIn;
				newSignIn.setPhone_num(userbean.getPhoneNumber());
				newSignIn.setCountry_code(userbean.getCountry_code());

				TelephonyManager telephonymanager = (TelephonyManager) WelravoApp
						.getAppContext().getSystemService(
								Context.TELEPHONY_SERVICE);
				String SIM_COUNTRY_ISO = engine.getFrontEnd().getSimCountryIso(
						telephonymanager);
				if (!TextUtils.isEmpty(SIM_COUNTRY_ISO))
					newSignIn.setSim_country_iso(SIM_COUNTRY_ISO);
				if (!TextUtils.isEmpty(userbean.getCountry_code()))
					newSignIn.setCountry_code(userbean.getCountry_code());
				newSignIn.setOpr_info_edited(false);
				// This placeholder never reaches the server. setDeviceSpecificData further down
				// overwrites it with the SIM operator, or with null when that is empty.
				newSignIn.setSim_opr_mcc_mnc("na");

				// Same SIM number check as registration: phone_num_edited is false only when the
				// normalized SIM number equals the typed one.
				String number_to_add = engine.getFrontEnd().getSimPhoneNumber(telephonymanager);
				number_to_add = AppUtils.toE164Number(WelravoApp.getAppContext(),number_to_add);
				if(!TextUtils.isEmpty(number_to_add) && number_to_add.equals(phone_to_add)){
					newSignIn.setPhone_num_edited(false);
				}

                tracker_data = engine.getFrontEnd().getAppTrackerData();
                if(tracker_data != null){
                	newSignIn.setApp_tracker_data(tracker_data);
                }
				// Device data is filled before populateCommonFields, which runs last for this
				// request.
				setDeviceSpecificData(requestBean, event_type);
				newSignIn.populateCommonFields(event_type);

			} else {
				if (Engine.debugLog)
					WelravoApp
							.getAppHelper()
							.error("getRequestBean  : null bean for Event Type : Join User");
			}

			break;

		default:
			break;

		}
		return requestBean;
	}

	/**
	 * Lazy creation with no locking, so callers are expected to reach it from one thread at a
	 * time.
	 */
	public static RegistrationModel getInstance() {
		if (instance == null) {
			instance = new RegistrationModel();
		}

		return instance;
	}

	/**
	 * Releases the model and drops the instance, so the next getInstance builds and initializes a
	 * fresh one.
	 */
	public static void destroy() {
		if (null != instance) {
			instance.release();
		}

		instance = null;
	}

	/**
	 * A null bean returns -10003 without queuing anything. Otherwise the returned code is whatever
	 * addEngineEvent reports.
	 */
	public ChatResult signInUser(BaseBean userbean, int state) {

		ChatResult chatResult = new ChatResult();

		if (userbean == null) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error(
						"signInUser() : null bean in param");
			chatResult.resultCode = -10003;

		} else {
			UiEvent uievent = new UiEvent();
			uievent.bean = userbean;
			uievent.state = state;
			// STATE_SECOND routes to new sign-in (event 150); any other state uses plain sign-in
			// (event 2).
			if(state == StateFlags.STATE_SECOND){
				chatResult.resultCode = Engine.getInstance()
						.addEngineEvent(1,
								150, uievent);
			} else {
				chatResult.resultCode = Engine.getInstance()
						.addEngineEvent(1,
								2, uievent);
			}
		}

		return chatResult;
	}

	/**
	 * Queues password generation: event 146 when isObd is true, otherwise 14. A null bean returns
	 * -10003. The native heap size is read only for the debug log.
	 */
	public ChatResult forgetPassword(BaseBean login_id, boolean isObd) {
		int passwd_generation_event_id = 14;

		ChatResult chatresult = new ChatResult();

		if (login_id == null) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error(
						"forgetPwd() : loginid is null");
			chatresult.resultCode = -10003;

		} else {
			UserBean user_bean = (UserBean) login_id;
			UiEvent uievent = new UiEvent();
			uievent.bean = user_bean;
			if (isObd)
				passwd_generation_event_id = 146;

			chatresult.resultCode = Engine.getInstance()
					.addEngineEvent(1,
							passwd_generation_event_id, uievent);

			long heapAllocatedSize = Debug.getNativeHeapAllocatedSize();

			if (Engine.debugLog)
				WelravoApp.getAppHelper().info(
						"forgetPwd() : allocated heap after event added : "
								+ heapAllocatedSize);

		}

		return chatresult;
	}

	/**
	 * The given string travels as uiEvent.credential, which buildRequestBean case 1 sends as the
	 * PIN. There is no null check, so a null string sends a null PIN rather than
	 * self-verification.
	 */
	public ChatResult verifyUser(String login_id) {
		if (Engine.debugLog)
			WelravoApp.getAppHelper().debug(
					"verifyUser() : Entry");
		ChatResult chatResult = new ChatResult();

		UiEvent uievent = new UiEvent();
		uievent.credential = login_id;

		chatResult.resultCode = Engine.getInstance().addEngineEvent(
				1, 1,
				uievent);
		if (Engine.debugLog)
			WelravoApp.getAppHelper().debug(
					"verifyUser() : Exit");
		return chatResult;
	}

	/**
	 * Returns true only when a response bean is present for an event in 0..169. An out-of-range
	 * event or a null response reports -10000 to the UI and returns false.
	 */
	@Override
	public boolean onNetworkResponse(
			int event_type, NetworkResponse networkResponse) {
		
		ChatResult chatResult = new ChatResult();
		boolean check = false;
		
		Engine engine = Engine.getInstance();
		if (event_type >= 0
				&& event_type <= 169 && networkResponse != null) {

					chatResult.resultCode = networkResponse.statusCode;
					if (Engine.debugLog)
						WelravoApp
								.getAppHelper()
								.info("networkCallback() : server response is for event type : "
										+ event_type
										+ " : and Response code is"
										+ networkResponse.statusCode);

					// With no bean, the HTTP status code is forwarded as the result code. Sign-out
					// (17) is still completed locally and reported as 100, and event 11 clears the
					// pending flag.
					if (networkResponse.responseBean == null) {
						if (Engine.debugLog)
							WelravoApp.getAppHelper().info(
									"networkCallback() : server responsebean is null");
						chatResult.resultCode = networkResponse.statusCode;

						switch (event_type) {
						case 11:
							countriesPending = false;
							break;
						case 17 :
							engine.processEventFlag = false;
							engine.getFrontEnd().setLoggedIn(false);
							engine.getFrontEnd().setUserSecureKey("");
							engine.clearAllData();
							chatResult.resultCode = 100;
							break;
						}

						engine.sendNotificationToUi(event_type,
								chatResult);
					} else {
						// The bean is non-null in this branch, so events 2, 68, 1, 11 and 150
						// always go to handleServerResponse.
						chatResult.responseBean = networkResponse.responseBean;
						switch (event_type) {
						case 2:
						case 68:
						case 1:
						case 11:
						case 150:
							if (null != chatResult.responseBean) {
								handleServerResponse(event_type, chatResult);
							} else {
								if (Engine.debugLog)
									WelravoApp.getAppHelper().error(
											"networkCallback() : response bean null");

								engine.sendNotificationToUi(event_type,
										chatResult);

								countriesPending = false;
							}

							break;
						// PIN and verification code results are forwarded with the server status
						// code and bean, and no local state changes.
						case 14:
						case 146:
						case 15:

							if (Engine.debugLog)
								WelravoApp.getAppHelper().info(
										"networkCallback() : response code :"
												+ chatResult.resultCode);
							engine.sendNotificationToUi(
									event_type, chatResult);
							break;
						// A sign-out response clears everything the null-bean path clears, plus
						// the session data, and reports 100 regardless of the server status.
						case 17:
								WelravoApp.getAppHelper().info("networkCallback() : In Signout response");

								engine.processEventFlag = false;
								engine.getFrontEnd().setLoggedIn(false);
								engine.getFrontEnd().setUserSecureKey("");
								engine.getFrontEnd().clearSessionData();
								engine.clearAllData();
								WelravoApp.getAppHelper().info(
										"networkCallback() : Signout Response All data cleared now sending notification to UI");
								chatResult.resultCode = 100;
							engine.sendNotificationToUi(event_type, chatResult);

							break;
						// Device info results update the push registration flag only; the UI is
						// not notified.
						case 18:
							handleSetDeviceInfoResponse(event_type, networkResponse);
							if (Engine.debugLog)
							WelravoApp.getAppHelper().debug("registerAlarmForPullData : from setdevice info) of gcm : ");
							break;
						case 20:

							VerifyPwdResponse verifyPwdResponse = (VerifyPwdResponse) chatResult.responseBean;
							// An empty key in the response keeps the stored user secure key.
							String verifiedKey = verifyPwdResponse.getUser_secure_key();
							if (!TextUtils.isEmpty(verifiedKey)) {
								engine.getFrontEnd().setUserSecureKey(verifiedKey);
							}
							engine.getFrontEnd().fetchTime = verifyPwdResponse
									.getIv_user_id();
							engine.sendNotificationToUi(event_type, chatResult);
							break;

						// System info updates the docs URL and sender id without notifying the UI.
						case 19:
							FetchSystemInfoResponse fsi_response = (FetchSystemInfoResponse) chatResult.responseBean;
							engine.getFrontEnd().setDocsUrl(
									fsi_response.getDocs_url());
							engine.getFrontEnd().setSenderId(
									fsi_response.getPns_app_id());
							break;
						default:
							break;
						}
						check = true;
					}

		} else {
					
					if (Engine.debugLog)
						WelravoApp.getAppHelper().error(
						"callback() : incorret input param");
					
					
					// Failure path: the UI gets -10000, the pending countries flag is cleared for
					// event 11, and the device info handler runs with the possibly null response,
					// which it ignores.
					chatResult.resultCode = -10000;
                    engine.sendNotificationToUi(event_type,
                            chatResult);
                    if (event_type == 11)
                        countriesPending = false;

                    handleSetDeviceInfoResponse(event_type, networkResponse);
		}
		return check;
	}

	@Override
	protected boolean initialize(Context ctx) {		
		return super.initialize(ctx);
	}

	
	/**
	 * The string travels as uiEvent.credential, which buildRequestBean case 20 sends as the
	 * password. A null string returns -10003 without queuing anything.
	 */
	public ChatResult verifyPassword(String login_id) {

		int passwd_verification_event_id = 20;
		ChatResult chatresult = new ChatResult();

		if (login_id == null) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error(
						"verifyPassword() : loginid is null");
			chatresult.resultCode = -10003;

		} else {
			
			UiEvent uievent = new UiEvent();
			uievent.credential = login_id;

			chatresult.resultCode = Engine.getInstance()
					.addEngineEvent(1,
							passwd_verification_event_id, uievent);

			long heapAllocatedSize = Debug.getNativeHeapAllocatedSize();

			if (Engine.debugLog)
				WelravoApp.getAppHelper().info(
						"verifyPassword() : allocated heap after event added : "
								+ heapAllocatedSize);

		}

		return chatresult;
	}

	
	/**
	 * Handles queued events in 0..169 and always returns false, including when a request is sent.
	 * Events with no case here, and out-of-range events, do nothing beyond a debug log.
	 */
	@Override
	public boolean dispatchRequest(int event_type, UiEvent ui_event) {

		if (event_type >= 0
				&& event_type <= 169) {

			if (Engine.debugLog)
				WelravoApp.getAppHelper().info(
						"handleUIEvent() : Handling Ui EVent of event type :"
								+ event_type);

			Engine engine = Engine.getInstance();
			// These events all go straight to buildRequestBean. Event 21 is listed but has no case
			// there, so it builds null and nothing is sent.
			switch (event_type) {
			case 0:
			case 2:
			case 1:
            case 18:
			case 15:
			case 20:
			case 19:
			case 21:
			case 146:
			case 14:
			case 150:
			{
				if (Engine.debugLog)
					WelravoApp
							.getAppHelper()
							.debug("handleUIEvent() : reuqest to network for EVENNTYPE : "
									+ event_type);

				RequestBean requestBean = buildRequestBean(event_type,
						ui_event);

				// A null bean sends nothing and sends no UI notification, so the caller gets no
				// result for that event.
				if (requestBean != null) {
					if (ui_event == null)
						ui_event = new UiEvent();
					ui_event.requestBean = requestBean;
					sendRequest(event_type, ui_event);

				}
			}
				break;
			// Sign-out: while offline, local data is cleared at once and 100 is reported. While
			// online, the request is sent and onNetworkResponse clears the data. In both cases the
			// device id is reset to -1 and the MQTT service is stopped.
			case 17:
				if(!AppUtils.isNetworkAvailable(WelravoApp.getAppContext()))
                {
					engine.processEventFlag = false;
					engine.getFrontEnd().setUserSecureKey("");
					engine.getFrontEnd().setLoggedIn(false);
					engine.clearAllData();
					ChatResult chatResult = new ChatResult();
					chatResult.resultCode = 100;
					engine.sendNotificationToUi(event_type, chatResult);
                }
                else
                {
					RequestBean requestBean = buildRequestBean(event_type,
							ui_event);
                    if (ui_event == null)
                        ui_event = new UiEvent();
                    ui_event.requestBean = requestBean;
                    sendRequest(event_type, ui_event);
                }
                engine.getFrontEnd().setIvUserDeviceId(Long.valueOf(-1L));
				MqttServiceController.stopMqttService(WelravoApp.getAppContext());

				break;
			// States: the country code is read from the event, so a null event throws here. An
			// empty code returns false without notifying the UI.
			case 68:
            {
                String country_code = ui_event.countryCode;
                if (!TextUtils.isEmpty(country_code)) {

                    ArrayList<BaseBean> fetch_states = engine
                            .getStatesManager().getStates(country_code);

                    // When the states manager has nothing stored for the country, the list is
                    // fetched from the server. A sendRequest result other than 101 reports -10006.
                    if (null == fetch_states
                            || !(fetch_states.size() > 0)) {

                        RequestBean requestBean = buildRequestBean(
                                event_type, ui_event);
                        ui_event.requestBean = requestBean;
                        int fetch_states_status_code = sendRequest(event_type,
                                ui_event);

                        if (fetch_states_status_code != 101) {
                            ChatResult chatResult = new ChatResult();
                            chatResult.resultCode = -10006;
                            engine.sendNotificationToUi(
                                    event_type, chatResult);
                            return false;
                        }
                    } else {
                        // When states are already stored, they are copied into statesList and 100
                        // is reported with no network call.
                        if (statesList == null)
                            statesList = new ArrayList<BaseBean>();
                        else
                            statesList.clear();

                        int fetch_states_size = fetch_states.size();

                        acquireLock();
                        for (int i = 0; i < fetch_states_size; i++) {
                            statesList.add(fetch_states.get(i));
                        }
                        releaseLock();


                        ChatResult chatResult = new ChatResult();
                        chatResult.resultCode = 100;
                        engine.sendNotificationToUi(event_type,
                                chatResult);
                    }

                } else {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().info(
                                "handleUIEvent() : Country code is found null or empty");
                    return false;
                }
            }
				break;
			// The install/update tracker request is sent only while the network is available.
			case 154: {
				if (AppUtils.isNetworkAvailable(WelravoApp.getAppContext())) {
					RequestBean requestBean = buildRequestBean(event_type,
							ui_event);
					if (ui_event == null)
						ui_event = new UiEvent();
					ui_event.requestBean = requestBean;
					sendRequest(event_type, ui_event);
				}
			}
				break;
			default:
				break;
			}
		} else {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error(
						"handleUIEvent() : invalid event type");
		}
		return false;
	}
	
	/**
	 * Returns the country code of the first country whose ISD matches. It returns null for empty
	 * input, for no match, or when the first match is null.
	 */
	public String getCountryCode2(String simCountryName)
	{
		if (!TextUtils.isEmpty(simCountryName))
		{
			String country_code = null;
			ArrayList<CountryBean> countrybeans = Engine.getInstance().getCountryManager()
					.getCountriesByIsd(simCountryName);
			if (countrybeans != null && countrybeans.size() > 0) {
				CountryBean countryBean = countrybeans.get(0);
				if (countryBean != null) {
					country_code = countryBean.getCountryCode();
				} else {
					if (Engine.debugLog)
						WelravoApp.getAppHelper().info(
								"getCountryCode() : CountryBean object is found null");
				}
			} else {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().info(
							"getCountryCode() : CountryBean is found for given country name");
			}
			return country_code;
		}
		return null;
	}
	
	/**
	 * Serves states for a country from the cache, or queues event 68 to fetch them. The lock is
	 * held while the cache is read. If the first cached element is null, -10005 is returned.
	 */
	public ChatResult getStateList(String country_code) {
		
		ChatResult chatResult = new ChatResult();
		if(statesList != null && statesList.size() > 0)
		{
			acquireLock();
			
			StatesBean added_state = (StatesBean) statesList.get(0);
			if(added_state != null)
			{
				
				try {
					String fetchedCountryCode = added_state.getCountryCode();
					
					// The cache is taken to match the request when its first element's country
					// code equals the requested code, ignoring case. For example, a cache filled
					// for "IN" answers a request for "in". A null country_code throws here, and
					// the catch leaves the result code unset.
					if(country_code.equalsIgnoreCase(fetchedCountryCode)){
						for (int i = 0, L = statesList.size(); i < L; i++) {
							if (null == chatResult.items)
								chatResult.items = new ArrayList<>();
							chatResult.items.add(statesList.get(i));
							chatResult.resultCode = 100;
						}
					}else{

						UiEvent uiEvent = new UiEvent();
						uiEvent.countryCode = country_code;
						chatResult.resultCode = Engine
								.getInstance()
								.addEngineEvent(
										1,
										68,
										uiEvent);
						// Reports 101, the same code dispatchRequest accepts as a successful send,
						// whatever addEngineEvent returned.
						chatResult.resultCode = 101;
					}					
				} catch (Exception e) {
					if (Engine.debugLog)
						WelravoApp.getAppHelper().error("getStateList() : Exception is : " + e);
				}
				
			}else{
				chatResult.resultCode = -10005;
			}
			releaseLock();
		
		
		}else{

			// An empty or null cache always queues a fetch and reports 101.
			UiEvent uiEvent = new UiEvent();
			uiEvent.countryCode = country_code;
			chatResult.resultCode = Engine.getInstance().addEngineEvent(
					1,
					68, uiEvent);
			chatResult.resultCode = 101;
		}
	
		
		return chatResult;
	}
	
	/**
	 * Marks the user logged out and removes the saved password before queuing sign-out. commit
	 * writes the preferences synchronously. The null event is replaced with a new UiEvent in
	 * dispatchRequest.
	 */
	public ChatResult signOut() {
		Engine engine = Engine.getInstance();
		engine.getFrontEnd().setLoggedIn(false);
		SharedPreferences.Editor editor = engine.getFrontEnd().getPreferences().edit();
		editor.remove("password");
		editor.commit();
		ChatResult result = new ChatResult();
		result.resultCode = engine.addEngineEvent(
				1,
				17, null);
		return result;
	}

	/**
	 * Same as clearUserData; kept as a separate public entry point.
	 */
	public void resetAccount() {
		clearUserData();
	}

	/**
	 * Wipes per-user state: AppConfig counters, ids and flags, cached tiles and celebrity data,
	 * app state, user preferences, profiles, tracking data, blocked users and the analytics
	 * identity. The stored IV user id becomes "-1", so the next response compared against
	 * lastUserId sees a different account.
	 */
	public void clearUserData(){
		AppConfig config = Engine.getInstance().getFrontEnd();
		config.setLastTrNo(Long.valueOf(0));
		config.setIvUserId("-1");
		config.addMsgCount(0);
		config.setLastGrpTrNo(0L);
		config.setIdentifiedGroupId((String)null);
		config.setLoadGroupList(true);
		config.setLoadIvUserList(true);
		config.setIdentifiedIvUsers((String) null);
		config.saveCarrierSelection((CarrierResp)null, (String)null);
		config.setUserContacts(null);
		config.setJsonQuotaStr((String)null);
		
		// Besides AppConfig, in-memory caches held by other engine components are cleared, so
		// stale data from the previous account is not shown after a switch.
		Engine.getInstance().getCelebrityManager().celebrityData.clear();
		ChatTilesDataMgr.getInstance().clearAllTiles();
		Engine.getInstance().getAppState().reset();
		Engine.getInstance().getUserPrefs().clear();
		config.setCarrierLogoFilePath(null);
		ProfileUtil profileUtil = Engine.getInstance().getNetworkState();
		profileUtil.deleteAllProfiles();
		profileUtil.deleteTrackData();
		profileUtil.deleteAllBlockedUsers();
		
		// Contact sync flags and the last sync time are reset, so sync permission has to be
		// granted again for the new account.
		config.setContactSyncFlag(Boolean.valueOf(false));
		config.setContactSyncPermission(Boolean.valueOf(false));
		config.setSelContactSyncPerm(Boolean.valueOf(false));
		config.resetRegSecureKey("");
		config.setLastContactSyncTime(0L);
		config.setSelectedTimeZoneCountry(null);
		config.setSelectedTimeZoneName(null);
		config.setHlrScreenMode(0);
		config.setBlockedLong(Long.valueOf(0));
		config.setLoginId("");
		config.setUserSecureKey("");
		config.setCarrierNotInList(false);
		config.setReachMeIntro(false);
		
		// Resets the analytics identity so later events are not tied to the previous user.
		MixpanelHelper.getMixpanel().reset();
		
	}
	
	/**
	 * Queues a verification code request (event 15) with no event data; buildRequestBean does not
	 * need any for this event.
	 */
	public ChatResult generateVeriCode() {
		ChatResult chatResult = new ChatResult();
		chatResult.resultCode = Engine.getInstance().addEngineEvent(
				1,
				15, null);
		return chatResult;
	}

	/**
	 * Returns the cached states without any fetch. For an empty or null cache, items stays null
	 * and the result code keeps the ChatResult default. A null first element gives -10005.
	 */
	public ChatResult getCachedStates() {
		ChatResult chatResult = new ChatResult();
		if (statesList != null && statesList.size() > 0) {
			acquireLock();

			StatesBean added_state = (StatesBean) statesList.get(0);
			if (added_state != null) {
				for (int i = 0, L = statesList.size(); i < L; i++) {
					if (null == chatResult.items)
						chatResult.items = new ArrayList<>();

					chatResult.items.add(statesList.get(i));
					chatResult.resultCode = 100;
				}
			} else {
				chatResult.resultCode = -10005;
			}
			releaseLock();

		}


		return chatResult;
	}

}
