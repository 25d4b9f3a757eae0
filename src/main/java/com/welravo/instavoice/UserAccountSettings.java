/*
 * Runs the account-settings screen: it shows the signed-in number, the credit limit and the linked
 * secondary numbers, and lets the user set a password, sign out, link and verify numbers, delete
 * them and pick a new primary number. Each contact action builds a UiEvent with an operation
 * letter, posts it with Engine.addEngineEvent(1, 143, ...) and stores the letter in requestType.
 * The reply comes back through handleEvent, which uses requestType to choose between showing the
 * code-entry screen, returning to the settings view and showing an error. The fields requestType,
 * pendingNumber, newNumber and secondaryNumbers are shared between the dialogs, the click listener
 * and handleEvent. Two orders matter: initializeCountries must run after the link dialog has its
 * content view, and the SMS receiver is registered only once the permission request from
 * onSecondaryNumberRequested is granted, then unregistered in onPause.
 */
package com.welravo.instavoice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welravo.instavoice.adapter.GroupMembersAdapter;
import com.welravo.instavoice.adapter.GroupMembersListAdapter;
import com.welravo.instavoice.adapter.CountryListAdapter;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.SmsBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.beans.UserContactNumbersBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.constants.StateFlags;
import com.welravo.instavoice.contacts.AppConstants;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.respbeans.ManageUserContactsResponse;
import com.welravo.instavoice.respbeans.UpdateProfileResponse;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.MixpanelHelper;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.utility.PhoneNumberWatcher;
import com.welravo.instavoice.views.IndexableListView;
import com.welravo.instavoice.views.SingleLineTextView;
import com.welravo.reachme.core.PreferenceStore;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for displaying the account settings of the user.
 */
public class UserAccountSettings extends BaseActivity implements View.OnKeyListener{
	/**
	 * Upper limit on verified secondary numbers; isMaxLinkedNumbersReached counts only entries
	 * whose verified flag is set, so unverified numbers never count toward it.
	 */
	private static int maxLinkedNumbers = 10;
	private Button sendButton;
	private Button cancelButton;
	private LinearLayout uploadLayout = null;
	private Button changeButton = null;
	private Button cancelPasswordButton = null;
	private TextView uploadTitle = null;
	private TextView passwordTitle = null;
	private EditText oldPasswordInput = null;
	private EditText newPasswordInput = null;
	private EditText confirmPasswordInput = null;
	private View.OnClickListener clickListener = null; 
	private String newPassword = null;
	private TextView disconnectText = null;
	private TextView blockedContactsText= null;
	private ImageView creditsInfoIcon = null;
	private LinearLayout leftButtonLayout = null;
	private TextView phoneNumberText = null;
	private TextView settingsPhoneNumberText = null;
	private TextView titleText = null;
	private TextView creditsText = null;
	private ImageView newNumberButton = null;
	private LinearLayout newNumberLayout = null;
	private ArrayList<BaseBean> countries = null;
	/**
	 * Static, so the dialling code picked here stays in place across instances of this activity;
	 * initializeCountries and the country picker set it, and the send button puts it in front of
	 * the typed digits.
	 */
	private static String countryIsdCode = "";
	private String countryName = "";
	private int maxPhoneLength = 0;
	private int minPhoneLength = 0;
	private String countryCode = null;
	private ImageView flagImage = null;
	private ImageView dropDownImage = null;
	private TextView countryNameText = null;
	private TextView countryCodeText = null;
	private CountryListAdapter countryAdapter = null;
	private Dialog linkNumberDialog = null;
	private Dialog changePrimaryDialog = null;
	private ListView contactListView = null;
	private Dialog countryDialog = null;
	private IndexableListView countryListView = null;
	private AdapterView.OnItemClickListener countryItemClickListener = null;
	private EditText phoneInput = null;
	private ListView secondaryNumbersList = null;
	private String userContactsJson = null;
	private LinearLayout settingsContainer = null;
	private LinearLayout validationContainer = null;
	private Button enterCodeButton = null;
	private TextView resendCodeText = null;
	private TextView resendSmsText = null;
	private CountDownTimer resendTimer = null;
	private Chronometer resendChronometer = null;
	private EditText codeInput1 = null;
	private EditText codeInput2 = null;
	private EditText codeInput3 = null;
	private EditText codeInput4 = null;
	/**
	 * Operation letter of the last contact request ("a", "r", "d", "v", "u" or "obd"); handleEvent
	 * case 143 reads it to decide how to treat the reply.
	 */
	private String requestType = null;
	/**
	 * Rebuilt by parseSecondaryNumbers; positions match the rows of secondaryNumbersList, so the
	 * index stored in a row button's tag selects the right entry here.
	 */
	private ArrayList<UserContactNumbersBean> secondaryNumbers = null;

	/**
	 * Replaced in onCreateContent by the configured OTP call delay plus one second.
	 */
	private long resendDelayMillis = 30000; // 30 seconds by default

	private LinearLayout resendLayout = null;
	private boolean isFlagSet = false;
	Dialog changePasswordDialog = null;
	private TextView passwordHeading = null;
	/**
	 * These look up the same ids as codeInput1 to codeInput4, so both sets of names refer to the
	 * same four views.
	 */
	private EditText codeField1 = null;
	private EditText codeField2 = null;
	private EditText codeField3 = null;
	private EditText codeField4 = null;
	private TextView changeNumberText = null;
	private AdapterView.OnItemClickListener primaryItemClickListener = null;
	private String selectedPrimaryNumber = "";
	private String newPrimaryNumber = "";
	/**
	 * Number that is waiting for a code; the "v" and "obd" requests and the sign-up analytics
	 * event send this value.
	 */
	private String pendingNumber = null;
	/**
	 * E.164 form of the number typed in the link dialog; case 143 resets it to "" after an "a" or
	 * "r" reply.
	 */
	private String newNumber = null;
	private TextView codeErrorText = null;
	private TextView enterCodePhoneText = null;
	String previousCountryName = null;
	private boolean hasPassword=false;
	private boolean receiverRegistered = false;
	int callType = 0;
	/**
	 * Time the "a" request was sent; the SMS receiver subtracts it to get smsReceivedDelay.
	 */
	private long codeRequestTime = 0;
	/**
	 * Stays -1 until an SMS code arrives, and is then passed with smsCodeReceived to the analytics
	 * event after a "v" reply.
	 */
	private long smsReceivedDelay = -1;
	private boolean smsCodeReceived = false;
	/**
	 * Set to false after a call-back resend, which makes onSecondaryNumberRequested cancel the
	 * running timer before it starts a new one.
	 */
	private boolean resendTimerRequired = true;
	private PhoneNumberWatcher phoneNumberWatcher = null;
	private LinearLayout totalCreditsLayout = null;
	private SingleLineTextView helpButton = null;
	AlertDialog alertDialog = null;
    /**
     * Raw digits last sent from the link dialog; showLinkNumberDialog puts them back when the
     * dialog is opened again, and confirming the number clears them.
     */
    String pendingPhoneInput = null;
	/**
	 * Filled as a side effect by isNumberAlreadyLinked and rebuilt in case 143 before a new entry
	 * is appended.
	 */
	JSONArray secondaryJsonArray = null;

	/**
	 * Initialize the variables and UI elements of this activity.
	 *
	 */
	private void initViews(){

		// The stored password decides whether the password dialog asks for the old password and
		// whether submitPasswordChange calls resetPassword or updateProfile2.
		if(TextUtils.isEmpty(Engine.getInstance().getFrontEnd().getPassword())){
			hasPassword = false;
		}else{
			hasPassword = true;
		}

		titleText = (TextView)findViewById(R.id.setting_tv_settings_title);
		titleText.setText(getResources().getString(R.string.settings_account_heading));

		helpButton = (SingleLineTextView)findViewById(R.id.setting_help_btn);
		helpButton.setVisibility(View.VISIBLE);
		helpButton.setTextSize(13);

		passwordTitle = (TextView)findViewById(R.id.setting_account_view_password_title);
		uploadLayout =(LinearLayout)findViewById(R.id.setting_account_view_upload);
		uploadTitle = (TextView)findViewById(R.id.setting_account_view_upload_title);
		creditsText = (TextView)findViewById(R.id.setting_account_view_credits);

		codeErrorText = (TextView)findViewById(R.id.user_account_setting_entrcode_err);
		
		// Once contact sync has been allowed, the upload option is hidden.
		if(Engine.getInstance().getFrontEnd().getContactSyncPermissionFlag()){
			
			uploadLayout.setVisibility(View.GONE);
			
			
		}
		disconnectText = (TextView)findViewById(R.id.setting_main_view_account_disconnect);
		creditsInfoIcon = (ImageView)findViewById(R.id.setting_credits_info);
		leftButtonLayout = (LinearLayout)findViewById(R.id.setting_ll_left_btn);
		phoneNumberText = (TextView)findViewById(R.id.setting_account_phone_number);
		settingsPhoneNumberText = (TextView)findViewById(R.id.setting_account_settings_phone_number);
		// The top label shows the formatted login id, and the line below shows the network name
		// that AppUtils derives from the raw login id.
		phoneNumberText.setText(Engine.getInstance().getFrontEnd().getLoginIdFormatted());
		settingsPhoneNumberText.setText(AppUtils.getNetworkName(Engine.getInstance().getFrontEnd().getLoginId()));
		newNumberButton = (ImageView)findViewById(R.id.setting_link_new_number_btn);
		newNumberLayout = (LinearLayout)findViewById(R.id.setting_link_new_mobile_number_ll);
		secondaryNumbersList = (ListView)findViewById(R.id.setting_account_link_view_listview_new);
		settingsContainer = (LinearLayout)findViewById(R.id.user_account_setting_user_account_settings_view);
		validationContainer = (LinearLayout)findViewById(R.id.user_account_setting_user_validation);
		enterCodeButton = (Button)findViewById(R.id.user_account_setting_btn_entercode);
		resendCodeText = (TextView)findViewById(R.id.user_account_setting_resend_code_text);
		resendSmsText = (TextView)findViewById(R.id.forgot_pass_resend_text_sms);
		resendChronometer = (Chronometer)findViewById(R.id.user_account_setting_resend_code_timer);
		resendLayout = (LinearLayout)findViewById(R.id.user_account_setting_resend_code_wraper);
		changeNumberText  = (TextView)findViewById(R.id.setting_account_changenumber);
		changeNumberText.setVisibility(View.VISIBLE);
		enterCodePhoneText = (TextView)findViewById(R.id.user_account_setting_enter_code_phone);
		blockedContactsText =  (TextView)findViewById(R.id.setting_account_tv_showblockedcontcts);
		totalCreditsLayout = (LinearLayout)findViewById(R.id.total_credits_lyt);

		codeInput1 = (EditText)findViewById(R.id.user_account_setting_enter_code1);
		codeInput2 = (EditText)findViewById(R.id.user_account_setting_enter_code2);
		codeInput3 = (EditText)findViewById(R.id.user_account_setting_enter_code3);
		codeInput4 = (EditText)findViewById(R.id.user_account_setting_enter_code4);

		codeField1=(EditText)findViewById(R.id.user_account_setting_enter_code1);
		codeField2=(EditText)findViewById(R.id.user_account_setting_enter_code2);
		codeField3=(EditText)findViewById(R.id.user_account_setting_enter_code3);
		codeField4=(EditText)findViewById(R.id.user_account_setting_enter_code4);

		// Each code field reports key presses to onKey, which moves focus back on delete.
		codeField1.setOnKeyListener(this);
		codeField2.setOnKeyListener(this);
		codeField3.setOnKeyListener(this);
		codeField4.setOnKeyListener(this);

		linkCodeFields(R.id.user_account_setting_enter_code1,R.id.user_account_setting_enter_code2);
		linkCodeFields(R.id.user_account_setting_enter_code2,R.id.user_account_setting_enter_code3);
		linkCodeFields(R.id.user_account_setting_enter_code3,R.id.user_account_setting_enter_code4);
		linkCodeFields(R.id.user_account_setting_enter_code4,R.id.user_account_setting_enter_code4);
	}

	/**
	 * Initialize the click listeners of the UI.
	 *
	 */
	private void initClickListeners(){

		// One listener serves every button on the screen and in the dialogs and dispatches on view
		// id; parseSecondaryNumbers also passes it to the row adapter, so delete and verify taps
		// on a row arrive here with the row index in the view's tag.
		clickListener =  new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.setting_account_view_password_title:
					showChangePasswordDialog();
					showKeyboard();
					break;
				case R.id.setting_account_tv_showblockedcontcts:
					Intent blockedContactsintent = new Intent(UserAccountSettings.this,BlockedContactsActivity.class);
					startActivity(blockedContactsintent);
					break;
				case R.id.setting_main_view_account_disconnect:

					// The button added with setNegativeButton, labelled with
					// dialog_positive_button, is the one that signs out; the other button only
					// closes the dialog.
					AlertDialog.Builder builder = getAlertDialogBuilder();
					builder.setTitle(R.string.sign_out_confirmation);
					builder.setMessage(R.string.settings_signout_des).setCancelable(false)
					.setPositiveButton(R.string.dialog_negative_button, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).setNegativeButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The order is: remove the account, reset the sync flag, clear
							// notifications and the secure key, then signOutUser. The progress
							// dialog shown below is dismissed in handleEvent case 17, which also
							// clears local data and returns to the login screen.
							AppUtils.removeInstaVoiceAccount(Engine.getInstance().getNotificationManager().getAccountName(), getApplicationContext());

							SharedPreferences prefs = getApplicationContext().getSharedPreferences(
									AppConstants.WELRAVO_PREF, 0);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean(AppConstants.SYNC_DATA_ON_SIGN_IN, false);
							PreferenceStore.setLastProxyConfig(true);
							editor.commit();

							Engine.getInstance().getNotificationManager().cancelAllNotifications();
							Engine.getInstance().getNotificationManager().setUnreadCount(-1);
							Engine.getInstance().getFrontEnd().setAppSecureKeyRaw(null);

							Engine.getInstance().signOutUser();
							showProgressDialog(getResources()
									.getString(R.string.settings_dialog_signout));
						}
					});

					AlertDialog alert = builder.create();
					alert.show();
					break;

				case R.id.setting_account_phone_number_dropdown:
				case R.id.setting_account_et_country_name:
				case R.id.country_name_rl:
					if (Engine.debugLog) {
						WelravoApp.getAppHelper().logDebug("onClick() :" + "country clicked");
					}
					// A new IndexableListView is created on each tap, and initCountryListener is
					// called after it so that its item listener is attached to this list;
					// initCountryListener attaches only when countryListView is not null.
					countryDialog = new Dialog(UserAccountSettings.this);

					AlertDialog.Builder countryBuilder = getAlertDialogBuilder();

					countryListView = new IndexableListView(UserAccountSettings.this);

					countryBuilder.setTitle(getResources().getString(R.string.login_select_country_tv));
					countryListView.setFastScrollEnabled(true);
					// The adapter is built by initializeCountries, which runs when the link dialog
					// opens, so the list is filled only once the country data has been loaded
					// there.
					countryListView.setAdapter(countryAdapter);
					countryBuilder.setView(countryListView);
					countryDialog = countryBuilder.create();
					if (countryDialog != null) {
						countryDialog.show();
					}
					initCountryListener();
					break;
				case R.id.setting_ll_left_btn:
					onBackPressed();
					break;
				case R.id.setting_credits_info:
					AlertDialog.Builder creditsDialogBuilder = getAlertDialogBuilder();
					creditsDialogBuilder.setMessage(R.string.credits_message_body)
							.setCancelable(false)
							.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});

					AlertDialog creditsDialog = creditsDialogBuilder.create();
					creditsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					creditsDialog.show();
					break;

				case R.id.setting_link_new_mobile_number_ll:
				case R.id.setting_link_new_number_btn:
					// isMaxLinkedNumbersReached shows its own toast when the limit is hit, so
					// nothing else is needed here.
					if (!isMaxLinkedNumbersReached()) {
						showLinkNumberDialog();
					}
					break;

				case R.id.setting_account_changenumber:
					showChangePrimaryDialog();
					break;
				case R.id.setting_help_btn:
					showHelp();
					break;
				case R.id.delete_secondary_number:
					AlertDialog.Builder deleteNumberDialogBuilder = getAlertDialogBuilder();
					deleteNumberDialogBuilder.setMessage(R.string.settings_accounts_delete_confirmation).setCancelable(false)
					.setNegativeButton(R.string.dialog_negative_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).setPositiveButton(R.string.settings_accounts_proceed, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UiEvent uiEvent = new UiEvent();
							// The row's tag holds its position in secondaryNumbers; for example, a
							// tag of 2 deletes the third listed number.
							int index = (Integer)v.getTag();
							uiEvent.contact = secondaryNumbers.get(index).contactNumber;
							// A "d" reply falls into the last branch of case 143, which returns to
							// the settings view and re-parses the stored contacts so the deleted
							// row disappears.
							uiEvent.contactType = "p";
							uiEvent.operation = "d";
							uiEvent.setAsPrimary = false;

							Engine.getInstance().addEngineEvent(1, 143, uiEvent);
							showProgressDialog(getResources().getString(R.string.settings_accounts_delete));
							requestType = "d";
						}
					});
					deleteNumberDialogBuilder.create().show();
					break;
				// No request is sent here; the code screen opens for an existing unverified row,
				// with pendingNumber taken from that row so that the later "v" request and the
				// resend go to it.
				case R.id.verify_secondary_number:
					if (!isMaxLinkedNumbersReached()) {
						settingsContainer.setVisibility(View.GONE);
						codeInput1.setText("");
						codeInput2.setText("");
						codeInput3.setText("");
						codeInput4.setText("");
						validationContainer.setVisibility(View.VISIBLE);
						startResendTimer();
						int index = (Integer)v.getTag();
						pendingNumber = secondaryNumbers.get(index).contactNumber;
						enterCodePhoneText.setText(AppUtils.formatPhoneNumberAs(UserAccountSettings.this, pendingNumber, pendingNumber));
						requestType = "r";
					}
					break;
				case R.id.user_account_setting_resend_code_wraper:
				case R.id.user_account_setting_resend_code_text:
					// A resend is allowed only once the delay has passed since the PIN time stamp;
					// with the stamp at t and resendDelayMillis of 31000, taps before t + 31 s do
					// nothing.
					if (Engine.getInstance().getFrontEnd().getPinReceivedTime() + resendDelayMillis < System.currentTimeMillis()) {
						resendLayout.setClickable(false);
						if (resendTimer != null) {
							resendTimer.start();
						}
						UiEvent uiEvent = new UiEvent();
						uiEvent.contact = pendingNumber;
						uiEvent.contactType = "p";
						uiEvent.operation = "r";
						// This resend asks for the PIN by call rather than SMS; requestType "obd"
						// makes case 143 show call_success or call_failed.
						uiEvent.sendPinByObd = true;
						Engine.getInstance().addEngineEvent(1, 143, uiEvent);
						requestType = "obd";
						resendTimerRequired = false;
						showToast(getResources().getString(R.string.request_call), 49, false, 0);
					}
					break;
				case R.id.user_account_setting_btn_entercode:
					// The keyboard is hidden before submitting, because submitVerificationCode
					// shows a progress dialog.
					hideKeyboardFor(codeInput1);
					submitVerificationCode();
					break;
				}
			}
		};
		// Row buttons for delete and verify are wired through the adapter, and the country views
		// through initializeCountries; the views below get the listener directly.
		passwordTitle.setOnClickListener(clickListener);
		blockedContactsText.setOnClickListener(clickListener);
		disconnectText.setOnClickListener(clickListener);
		creditsInfoIcon.setOnClickListener(clickListener);
		leftButtonLayout.setOnClickListener(clickListener);
		uploadTitle.setOnClickListener(clickListener);
		newNumberButton.setOnClickListener(clickListener);
		newNumberLayout.setOnClickListener(clickListener);
		enterCodeButton.setOnClickListener(clickListener);
		resendCodeText.setOnClickListener(clickListener);
		resendLayout.setOnClickListener(clickListener);
		helpButton.setOnClickListener(clickListener);
		changeNumberText.setOnClickListener(clickListener);
	}

	@Override
	public void onPreCreate(Bundle savedInstanceState) {
	}

	/**
	 * Initialize all the setting options available for a user to select.
	 *
	 */
	@Override
	public void onCreateContent(Bundle savedInstanceState) {
		// The order matters: the layout must exist before initViews looks up views, and initViews
		// must run before initClickListeners attaches listeners to them.
		setContentView(R.layout.user_account_settings);
		// For example, a configured delay of 30000 ms gives 31000 ms for both the resend gate and
		// the countdown.
		resendDelayMillis = Engine.getInstance().getFrontEnd().getOtpCallTimeDelay() + 1000;
		initViews();
		initClickListeners();
		initPrimaryListener();
		// The quota JSON must hold an integer "limit"; when the string is empty, or parsing fails
		// and the method returns, the credits text, the notification cancel and the credits layout
		// are all skipped.
		String quotaStr=Engine.getInstance().getFrontEnd().getJsonQuotaStr();
		int creditLimit=0;
		if(!TextUtils.isEmpty(quotaStr)){			
			try {
				JSONObject jQuotaObj=new JSONObject(quotaStr);
				creditLimit=jQuotaObj.getInt("limit");
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			creditsText.setText(getString(R.string.settings_account_usercredits,String.valueOf(creditLimit)));
			setupExtras();
			// Notification id 38 is cancelled here and again in refreshUi.
			Engine.getInstance().getNotificationManager().cancelNotification(38);
			totalCreditsLayout.setVisibility(View.VISIBLE);
		}

	}


	private void setupExtras() {
		
	}

	/**
	 * Opens the support conversation; closing it returns to this screen.
	 */
	public void showHelp() {
		// Nothing happens when no user settings are available; otherwise the support conversation
		// is set up before it is opened.
		UserSettingsBean userSettings = getUserSettings();
		if (userSettings != null) {
			setupSupportConversation("IVSupport", userSettings);
			Intent intent = new Intent(this, ConversationActivity.class);
			intent.putExtra("FINISH_AND_CLOSE", true);
			startActivity(intent);
		}
	}
	/**
	 * Set the state of the various UI elements when the activity is resumed.
	 *
	 */
	@Override
	public void refreshUi() {
		// Runs on each resume, so contacts added or verified elsewhere show up when the user
		// returns.
		Engine.getInstance().getNotificationManager().cancelNotification(38);
		if(Engine.debugLog)WelravoApp.getAppHelper().logDebug("UserAccountSettings::handleEvent(): onResume");
		// Re-reading the stored contacts rebuilds secondaryNumbers and the list, and with them the
		// visibility of the change-number link.
		userContactsJson = Engine.getInstance().getFrontEnd().getUserContacts();
		parseSecondaryNumbers(userContactsJson);
		Engine.getInstance().contactSyncHelper.trackScreen("User Account Settings");
	}
	/**
	 * Initialize the countries in the dialog boxes.
	 *
	 */
	private void initializeCountries(){
		// Engine response 0 supplies the country list as CountryBean items; without it nothing is
		// set up and only an error is logged.
		ChatResult chatResult = Engine.getInstance().getNotificationManager().getEngineResponse(0);
		if (chatResult != null) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().logDebug("initializeCountries() : ");
			}
			if (chatResult.items != null && chatResult.items.size()>0) {
				countries = chatResult.items;
				if (!TextUtils.isEmpty(Engine.getInstance().getFrontEnd().getCountryCode())){
					countryCode = Engine.getInstance().getFrontEnd().getCountryCode();
				}
				if(!TextUtils.isEmpty(countryCode)){
					// The loop looks for the country whose code matches the stored one and copies
					// its name, dialling code and phone-length limits; if no country matches,
					// those fields keep their earlier values.
					int counter = countries.size();
					for (int i = 0; i < counter; i++) {
						CountryBean currentObject = (CountryBean)countries.get(i);
						if (currentObject != null) {
							if (countryCode.equalsIgnoreCase(currentObject.getCountryCode())) {

								countryName = currentObject.getCountryName();
								previousCountryName = countryName;
								countryIsdCode = currentObject.getCountryISDCode();
								if (countryIsdCode.equalsIgnoreCase(currentObject.getCountryISDCode())) {
									countryCode = currentObject.getCountryCode();
								}

								maxPhoneLength = currentObject.getCountryMaxPhoneNumLength();
								minPhoneLength = currentObject.getCountryMinPhoneNumLength();

								break;
							}
						}
					}
				}
				// Precondition: linkNumberDialog already has its content view set, since the
				// fields are looked up in it. showLinkNumberDialog calls this method after setting
				// up the dialog for that reason.
				if(!TextUtils.isEmpty(countryIsdCode)){
					// These views exist only inside the link dialog, so they are looked up there
					// and wired to the shared click listener for the country picker.
					countryNameText = (TextView) linkNumberDialog.findViewById(R.id.setting_account_et_country_name);
					countryCodeText = (TextView) linkNumberDialog.findViewById(R.id.setting_account_tv_countrycode);
					flagImage = (ImageView)linkNumberDialog
							.findViewById(R.id.setting_account_iv_flag);
					dropDownImage = (ImageView) linkNumberDialog.findViewById(R.id.setting_account_phone_number_dropdown);
					phoneInput = (EditText)linkNumberDialog.findViewById(R.id.setting_account_et_phone_number);
					RelativeLayout countryNameLayout = (RelativeLayout)linkNumberDialog.findViewById(R.id.country_name_rl);
					countryNameLayout.setOnClickListener(clickListener);
					AppUtils.applyPhoneInputFilter(phoneInput);
					countryNameText.setOnClickListener(clickListener);
					dropDownImage.setOnClickListener(clickListener);
					countryNameText.setText(countryName);
					countryCodeText.setText(getResources().getString(R.string.sign_up_plus_symbol) + countryIsdCode);
					// A fresh watcher is created with the current dialling code, and
					// initCountryListener replaces it when the country changes.
					phoneNumberWatcher = new PhoneNumberWatcher(countryIsdCode,countryIsdCode);
					phoneInput.addTextChangedListener(phoneNumberWatcher);
					AppUtils.setImageForName(Engine.getInstance().getFrontEnd().getCountryCode(),flagImage);
				}
				// The adapter is created whenever a country list exists, even if no dialling code
				// was found.
				countryAdapter = new CountryListAdapter(this, countries, 0);

			}
			// Runs even without items; it attaches the listener only when a country list view
			// already exists.
			initCountryListener();
		} else {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().logError("onCreate() : engineResponse is null.");
			}
		}
	}
	/**
	 * Start the timer for resending the code.
	 *
	 */
	private void startResendTimer() {
		// Each call creates and starts a new countdown that ticks once per second for
		// resendDelayMillis.
		resendTimer = new CountDownTimer(
				resendDelayMillis , 1000){
			@SuppressLint("NewApi")
			@Override
			public void onTick(long millisUntilFinished) {
				// For example, 75000 ms left gives 75 % 60 = 15 seconds and 1 minute, shown as
				// "01:15".
				long sec = (millisUntilFinished / 1000) % 60;
				long min = (millisUntilFinished / (60 * 1000) ) % 60;
				String timerText = String.format("%02d:%02d", min,sec);
				resendCodeText.setTextColor(
						ContextCompat.getColor(getApplicationContext(), R.color.timerGray));
				resendChronometer.setText(timerText);
			}
			@Override
			public void onFinish() {
				// When the countdown ends the resend text turns blue, becomes clickable again and
				// the SMS hint appears.
				resendChronometer.setText("0:00");
				resendCodeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.blue2));
				resendSmsText.setVisibility(View.VISIBLE);
				resendCodeText.setClickable(true);

			}
		}.start();
	}

	/**
	 * Initialize country list click listeners.
	 *
	 */
	private void initCountryListener(){
		// The listener reads the tapped position in countries, so it expects the list view to use
		// the adapter built over that same list.
		countryItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().logInfo("onItemClick() : Inside ");
				}
				CountryBean country = (CountryBean) countries.get(position);
				countryDialog.dismiss();
				if (country != null) {
					if(phoneNumberWatcher!= null) {
						// The old watcher is removed before the new one is added, so the phone
						// input never runs two formatters with different dialling codes.
						phoneInput.removeTextChangedListener(phoneNumberWatcher);
						phoneNumberWatcher = null;
					}
					countryCode = country.getCountryCode();
					countryIsdCode = country.getCountryISDCode();

					maxPhoneLength = country.getCountryMaxPhoneNumLength();
					minPhoneLength = country.getCountryMinPhoneNumLength();
					// The shown name is saved first so that the typed digits are cleared only when
					// a different country is picked; picking the same country keeps them.
					previousCountryName = countryNameText.getText().toString();
					countryName = country.getCountryName();
					if (!TextUtils.isEmpty(countryIsdCode)) {
						try {
							AppUtils.setImageForName(countryCode, flagImage);
							if (!previousCountryName.equals(countryName)) {
								phoneInput.setText("");
							}
							countryNameText.setText(countryName);
							countryCodeText.setText(getResources().getString(R.string.sign_up_plus_symbol) + countryIsdCode);
							phoneNumberWatcher = new PhoneNumberWatcher(countryIsdCode, countryIsdCode);
							phoneInput.addTextChangedListener(phoneNumberWatcher);

						} catch (NumberFormatException e) {
							if (Engine.debugLog) {
								WelravoApp.getAppHelper().logError("onItemClick() : caught NumberFormatException");
							}
						}
					}
				}
			}
		};
		if(countryListView != null){
			countryListView.setOnItemClickListener(countryItemClickListener);
		}
	}
	/**
	 * Shows a dialog asking for confirmation, if the user wants to add the current number.
	 *
	 */
	private void showSelfNumberConfirm(){
		// Shown when the typed number is valid for its country; it displays newNumber in formatted
		// form and asks for confirmation before anything is sent.
		AlertDialog.Builder builder = getAlertDialogBuilder();
		builder.setTitle(R.string.signup_new_user_alert_title);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.service_enable_confirmation,null);
		TextView number_textView =(TextView) layout.findViewById(R.id.service_alert_phone_number);
		TextView content_textView = (TextView) layout.findViewById(R.id.service_alert_content);
		number_textView.setText(getResources().getString(R.string.settings_aler_phone_number,AppUtils.formatPhoneNumberAs(getApplicationContext(),newNumber,newNumber)));
		content_textView.setText(getResources().getString(R.string.confirm_number));

		builder.setView(layout);
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.settings_missedcall_alert_confirm),
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(!TextUtils.isEmpty(newNumber)){
					dialog.dismiss();
					if(linkNumberDialog != null && linkNumberDialog.isShowing()){
						linkNumberDialog.dismiss();
					}
					boolean isAlreadyLinked = isNumberAlreadyLinked();
					// Numbers that are blocked, or already in the unverified contacts, are not
					// requested, and a toast says which of the two cases applied.
					if(!Engine.getInstance().getFrontEnd().getBlockedUserIds().contains(newNumber) && !isAlreadyLinked){
						requestSecondaryNumber(newNumber);
					}else{
						String text = ( isAlreadyLinked ) ? getString(R.string.secondary_number_exists) : getString(R.string.unblock_secondary_no);
						showToast(text, 48, false, 2);
					}
				}
				// Cleared here so that the next link dialog opens empty; the other button keeps it
				// and returns focus to the phone input.
				pendingPhoneInput = null;
			}
		});
		builder.setNegativeButton(R.string.settings_account_password_description, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				phoneInput.requestFocus();
			}
		});
		builder.create().show();
	}

	/**
	 * Initialize change primary number list click listener
	 */

	private void initPrimaryListener(){
		// Each row's tick image must carry a "grey" or "green" tag; a tap flips the tag and the
		// image and records or clears selectedPrimaryNumber.
		primaryItemClickListener = new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				ImageView tick =(ImageView) view.findViewById(R.id.change_primary_list_tick);
				TextView number = (TextView) view.findViewById(R.id.change_primary_list_mobilenumber);
				if(((String)tick.getTag()).equalsIgnoreCase("grey")){
					tick.setTag("green");
					tick.setImageResource(R.drawable.tick_green_invite);
					selectedPrimaryNumber = number.getText().toString();
				} else if(((String)tick.getTag()).equalsIgnoreCase("green")){
					tick.setTag("grey");
					tick.setImageResource(0);
					selectedPrimaryNumber = "";
				}
			}
		};
	}

	/**
	 * Performs the action when the button for submitting the password is pressed.
	 *
	 */
	private void submitPasswordChange() {
		// The checks run in order and the first one that fails shows its toast and stops; for
		// example, a password of spaces only passes the length checks but is stopped by the
		// all-spaces check.
		String oldPassword = oldPasswordInput.getText().toString();
		newPassword = newPasswordInput.getText().toString();
		String confirmPassword = confirmPasswordInput.getText().toString();
		if((hasPassword && TextUtils.isEmpty(oldPassword)) || (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword))){
			showToast(getString(R.string.field_is_empty), 49, false,
					0);
		}else if(hasPassword && !oldPassword.equalsIgnoreCase(Engine.getInstance().getFrontEnd().getPassword())){
			showToast(getString(R.string.old_pwd_not_matched), 49, false,
					0);
		}else if(newPassword.length() < WelravoActivity.minPasswordLength){
			showToast(getResources().getString(R.string.pwd_min_limit),
					49, false,
					0);
		}else if(newPassword.length() > WelravoActivity.maxPasswordLength){
			showToast(getResources().getString(R.string.pwd_max_limit),
					49, false,
					0);
		}else if(!newPassword.equals(confirmPassword)){
			showToast(getString(R.string.pwd_not_match), 49, false,
					0);
		}else if(newPassword.trim().length()==0 || confirmPassword.trim().length()==0){
			showToast(getResources().getString(R.string.pwd_cannot_be_all_spaces),
					49, false,
					0);
		}else if((newPassword.trim().length()<WelravoActivity.minPasswordLength) || (confirmPassword.trim().length()<WelravoActivity.minPasswordLength)){
			showToast(getResources().getString(R.string.pwd_leading_spaces),
					49, false,
					0);
		}else if((" ").equals(newPassword.substring(0,1)) || (" ").equals(newPassword.substring(newPassword.length()-1,newPassword.length()))){
			showToast(getResources().getString(R.string.pwd_leading_spaces),
					49, false,
					0);
		}else{

			UserBean user = new UserBean();
			user.setPwd(newPassword);

			// The login id and the user id are copied into these front-end fields before the
			// request is made.
			Engine.getInstance().getFrontEnd().profileLoginId = Engine.getInstance().getFrontEnd().getLoginId();
			Engine.getInstance().getFrontEnd().fetchTime = Engine.getInstance().getFrontEnd().getIvUserId();


			// With an existing password the bean goes to resetPassword, otherwise to updateProfile2.
			// Either way the reply is handled in handleEvent case 8.
			if(hasPassword){
				Engine.getInstance().resetPassword(user);
			}
			else{
				Engine.getInstance().updateProfile2(user,true);
			}

			ChatResult engRspUpdatUsr= null;
			if(engRspUpdatUsr != null){
				handleResultCode(engRspUpdatUsr.resultCode);
			}

			// The inputs are cleared and the dialog closed as soon as the request is sent;
			// newPassword stays set, so case 8 can store it when the reply says "ok".
			oldPasswordInput.setText("");
			newPasswordInput.setText("");
			confirmPasswordInput.setText("");
			hideKeyboardFor(oldPasswordInput);
			changePasswordDialog.dismiss();
		}
	}
	/**
	 * Hides the keyboard.
	 *
	 */
	private void hideKeyboard(){
		// Any view in the window gives a usable token, so the first code field is used even while
		// a dialog is open.
		InputMethodManager inputMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(codeField1.getWindowToken(), 0);
	}
	/**
	 * Displays the keyboard.
	 *
	 */
	private void showKeyboard(){
		InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard instead of tying it to one field, so it also opens for the
		// password dialog's inputs.
		inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Displays the dialog box when change password is clicked.
	 *
	 */
	private void showChangePasswordDialog(){
		// A new dialog is built on each tap, so the input fields always refer to the dialog that
		// is showing.
		changePasswordDialog = new Dialog(this);
		changePasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		changePasswordDialog.setContentView(R.layout.useraccounts_change_password);
		changePasswordDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		changePasswordDialog.setCancelable(false);
		changePasswordDialog.show();

		LinearLayout oldPasswordView = (LinearLayout)changePasswordDialog.findViewById(R.id.useraccounts_dialog_change_password_oldpass_ll);
		passwordHeading = (TextView)changePasswordDialog.findViewById(R.id.useraccounts_dialog_change_password_heading);
		changeButton = (Button)changePasswordDialog.findViewById(R.id.useraccounts_dialog_change_password_change);
		cancelPasswordButton = (Button)changePasswordDialog.findViewById(R.id.useraccounts_dialog_change_password_cancel);
		oldPasswordInput = (EditText)changePasswordDialog.findViewById(R.id.useraccounts_dialog_change_password_oldpass);
		newPasswordInput = (EditText)changePasswordDialog.findViewById(R.id.useraccounts_dialog_change_password_newpass);
		confirmPasswordInput = (EditText)changePasswordDialog.findViewById(R.id.useraccounts_dialog_change_password_confirmpass);

		// Without a stored password the old-password row is hidden and the dialog is worded as
		// setting a password rather than changing one.
		if(hasPassword){
			oldPasswordView.setVisibility(View.VISIBLE);
			oldPasswordInput.requestFocus();
			passwordHeading.setText(getString(R.string.change_passs_title));
			changeButton.setText(getString(R.string.settings_account_password_description));
		}else{
			oldPasswordView.setVisibility(View.GONE);
			passwordHeading.setText(getString(R.string.set_pswd_tittle));
			newPasswordInput.requestFocus();
			changeButton.setText(getString(R.string.set_pswd));
		}

		cancelPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oldPasswordInput.setText("");
				newPasswordInput.setText("");
				confirmPasswordInput.setText("");
				hideKeyboardFor(oldPasswordInput);
				changePasswordDialog.dismiss();
			}
		});

		changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitPasswordChange();
			}
		});
	}

	/**
	 * Submits the verification code.
	 *
	 */
	private void submitVerificationCode() {
		// buildVerificationCode returns null when any field is empty, and both that and a code
		// shorter than four characters show the enter_pin error.
		String code = buildVerificationCode();
		if (TextUtils.isEmpty(code) || code.length() < 4) {
			codeErrorText.setVisibility(View.VISIBLE);
			codeErrorText.setText(R.string.enter_pin);
		} else {
			codeErrorText.setVisibility(View.GONE);
			UiEvent uiEvent = new UiEvent();
			uiEvent.contact = pendingNumber;
			uiEvent.contactType = "p";
			// The "v" request sends the pending number together with the currently selected
			// country code and the four-digit code.
			uiEvent.countryCode = countryCode;
			uiEvent.operation = "v";
			uiEvent.validationCode = code;
			uiEvent.setAsPrimary = false;
			Engine.getInstance().addEngineEvent(1, 143, uiEvent);
			showProgressDialog(getResources().getString(R.string.selfsms_validate));
			requestType = "v";
		}
	}
	/**
	 * Checks if the maximum number of secondary numbers is reached.
	 * 
	 * @return true if the maximum number of secondary numbers is reached, false otherwise.
	 */
	private boolean isMaxLinkedNumbersReached() {
		// For example, 10 verified numbers trigger the toast and return true, while 9 verified
		// plus 3 unverified return false.
		boolean result = false;
		int countOfVerified = 0;
		if (secondaryNumbers != null && secondaryNumbers.size() > 0) {
			for (UserContactNumbersBean user : secondaryNumbers) {
				if (user.verified) {
					countOfVerified++;
				}
			}
		}
		if (countOfVerified >= maxLinkedNumbers) {
			showToast(getResources().getString(
					R.string.settings_account_max_link_numbers),
					49, false,
					0);
			result = true;
		}
		return result;
	}
	/**
	 * Set the height of the listview by determining the height of every item(cell) inside it..
	 * 
	 * @param listView contains the item of all the secondary numbers.
	 */
	public static void setListViewHeight(ListView listView) {
		// Without an adapter the height is left unchanged.
		ListAdapter items = listView.getAdapter();
		if (items != null) {
			int totHeight = 0;
			// Rows are measured with the list's width as the upper bound and an unconstrained
			// height, so each reports its full height.
			int hMSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
					View.MeasureSpec.AT_MOST);
			for (int item = 0; item < items.getCount(); item++) {
				View itemObj = items.getView(item, null, listView);
				itemObj.measure(hMSpec, 0);
				totHeight += itemObj.getMeasuredHeight();
			}
			LayoutParams params = listView.getLayoutParams();
			// For example, three rows of 60 px with a 1 px divider give 3 × 60 + 1 × 3 = 183 px,
			// so the whole list fits in the scrolling page.
			params.height = totHeight
					+ (listView.getDividerHeight() * (items.getCount()));
			listView.setLayoutParams(params);
			listView.requestLayout();
		}
	}

	/**
	 * Checks if the EditText field is empty.
	 * @param fieldId  ID of the EditText field.
	 * 
	 * @return true if the field is empty or invalid, else false.
	 */
	private boolean isFieldEmpty(int fieldId) {
		boolean result = false;
		// The lookup is in the activity's own layout, so it finds the code fields but not the
		// views inside dialogs.
		EditText editField = (EditText) findViewById(fieldId);
		if (editField == null || editField.getText() == null
				|| editField.getText().toString().equals("")) {
			result = true;
		}
		return result;
	}

	/**
	 * Get the text from the specified EditText field.
	 * @param fieldId  ID of the EditText field.
	 * 
	 * @return String value of the given field( could be null).
	 */
	private String getFieldText(int fieldId) {
		String result = null;
		EditText editField = (EditText) findViewById(fieldId);
		if (editField != null && editField.getText() != null) {
			result = editField.getText().toString();
		}
		return result;
	}

	/**
	 * Shows the dialog informing the user about the invalid input in phone number.
	 *
	 */
	private void showPhoneValidationError(final String newNumber){
		// Shown when the number is possible but not valid for the chosen country; the user can
		// still go ahead with it or return to editing.
		AlertDialog.Builder builder = getAlertDialogBuilder();
		builder.setTitle(getResources().getString(R.string.signup_new_user_alert_title));
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.service_enable_confirmation,null);
		TextView phoneNumberText =(TextView) layout.findViewById(R.id.service_alert_phone_number);
		TextView alertContentText = (TextView) layout.findViewById(R.id.service_alert_content);
		alertContentText.setText(getResources().getString(R.string.signin_error_with_libphonenumer));
		phoneNumberText.setText(getResources().getString(R.string.settings_aler_phone_number,AppUtils.normalizePhoneNumber(newNumber)));
		builder.setView(layout).setCancelable(false).setNegativeButton(getResources().getString(R.string.settings_account_password_save), new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// These listeners use the alertDialog field, which is assigned from
				// builder.create() below before the dialog can be shown.
				alertDialog.cancel();
				alertDialog.dismiss();
				phoneInput.requestFocus();
			}
		}
				).setPositiveButton(R.string.settings_missedcall_alert_confirm, new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.cancel();
						alertDialog.dismiss();
						if(linkNumberDialog != null && linkNumberDialog.isShowing()){
							linkNumberDialog.dismiss();
						}
							// Confirming here applies the same blocked and already-linked checks
							// as showSelfNumberConfirm before requesting the number.
							boolean isAlreadyLinked = isNumberAlreadyLinked();
							if(!Engine.getInstance().getFrontEnd().getBlockedUserIds().contains(newNumber) && !isAlreadyLinked){
								requestSecondaryNumber(newNumber);
							}else{
								String text = ( isAlreadyLinked ) ? getString(R.string.secondary_number_exists) : getString(R.string.unblock_secondary_no);
										showToast(text, 48, false,
												2);
							}
						
					}
				}
				);
		alertDialog = builder.create();
		if(!alertDialog.isShowing()){
			alertDialog.show();
		}
	}
	/**
	 * Sends mixpanel events when the primary number is changed.
	 * 
	 *@param newPrimaryNumber The number which is selected as primary.
	 */
	private void sendNumberChangeEvent(String newPrimaryNumber){
		JSONObject properties = new JSONObject();
		
		try {
			// The super property is updated only when one already exists and differs from the
			// given number; any error, including a missing Mixpanel instance, is only logged.
			JSONObject currentProperties = MixpanelHelper.getMixpanel().getSuperProperties();
			if(Engine.debugLog)WelravoApp.getAppHelper().logDebug("Existing super properties " + currentProperties.toString());
			if(currentProperties.has("Primary phone number") && !newPrimaryNumber.equals(currentProperties.get("Primary phone number"))){
				if(Engine.debugLog)WelravoApp.getAppHelper().logDebug("Existing and new Primary numbers are different");
				// The stored value is the current login id, which case 143 has already updated and
				// which is also what it passes in.
				properties.put("Primary phone number",Engine.getInstance().getFrontEnd().getLoginId());
				AppUtils.registerMixPanelSuperProperties("Change Primary Number", properties,this);
				AppUtils.enableFlagIfRelease();
			}
		} catch (Exception e) {
			if(Engine.debugLog)WelravoApp.getAppHelper().logError("Exception in sendEventToMixPanel " + e.toString());
		}
	}

	/**
	 * Initialize various objects required for initializing the call to a particular number.
	 *
	 */
	private void onSecondaryNumberRequested(String message) {
		// The SMS permission request uses code 121; when it is granted, permissionCallback
		// registers smsReceiver so an incoming code can be filled in automatically.
		PermissionManager.requestPermissions(121, UserAccountSettings.this,
				permissionCallback, PermissionUtils.smsPermissions);

		settingsContainer.setVisibility(View.GONE);
		codeInput1.setText("");
		codeInput2.setText("");
		codeInput3.setText("");
		codeInput4.setText("");
		validationContainer.setVisibility(View.VISIBLE);
		// Stamping the time here starts the wait that the resend tap checks against
		// resendDelayMillis.
		Engine.getInstance().getFrontEnd()
				.setPinReceivedTime(System.currentTimeMillis());
		if (!resendTimerRequired && resendTimer != null) {
			resendTimer.cancel();
			resendTimer = null;
		}
		startResendTimer();

		// Focus goes to the first code field so that typing and the SMS auto-fill start from field
		// 1.
		codeField1.requestFocus();
		showKeyboard();

		showToast(message, 49, false,
				0);
	}

	/**
	 * Parse the secondary numbers obtained from server and display them in UI.
	 * 
	 * @param jsonString Contains the json for all secondary numbers.
	 */
	private void parseSecondaryNumbers(String jsonString) {
		try {
			JSONArray secondaryNumberJson = null;
			// Stored contacts and unverified contacts are merged into one array; for example,
			// [login, B] plus [C] gives [login, B, C], and the login entry is dropped below,
			// leaving [B, C].
			if (!TextUtils.isEmpty(jsonString)) {
				secondaryNumberJson = new JSONArray(jsonString);
			}
			String unverifiedUserContacts = Engine.getInstance().getFrontEnd()
					.getUnverifiedUserContacts();
			if (!TextUtils.isEmpty(unverifiedUserContacts)) {
				JSONArray currentNumberJson = new JSONArray(
						unverifiedUserContacts);
				if (currentNumberJson.length() > 0) {
					if (secondaryNumberJson == null) {
						secondaryNumberJson = new JSONArray(
								unverifiedUserContacts);
					} else {
						for (int index = 0; index < currentNumberJson.length(); index++) {
							secondaryNumberJson.put(currentNumberJson
									.get(index));
						}
					}
				}
			}

			secondaryNumbers = new ArrayList<UserContactNumbersBean>();
			if (secondaryNumberJson != null && secondaryNumberJson.length() > 0) {

				for (int count = 0; count < secondaryNumberJson.length(); count++) {
					// Each object needs is_primary, contact_id, isVerified and contact_type; if
					// any is missing, a JSONException ends parsing with the list incomplete and
					// the view not updated.
					JSONObject currentObject = (JSONObject) secondaryNumberJson
							.get(count);
					UserContactNumbersBean contactBean;
					if (currentObject != null) {
						contactBean = new UserContactNumbersBean();
						contactBean.setIs_primary(currentObject
								.getBoolean("is_primary"));
						contactBean.setContactNumber(currentObject
								.getString("contact_id"));
						contactBean.setVerified(currentObject
								.getBoolean("isVerified"));
						contactBean.setContact_type(currentObject
								.getString("contact_type"));
						contactBean.displayFormattedNumber = AppUtils
								.formatPhoneNumberAs(this,
										contactBean.contactNumber,
										contactBean.contactNumber);
						if (!Engine
								.getInstance()
								.getFrontEnd()
								.getLoginId()
								.equals(currentObject.getString("contact_id"))) {
							secondaryNumbers.add(contactBean); // The primary number is not listed among the secondary numbers.
						}
					}
				}
			}

			// The shared clickListener goes to the adapter so the rows' delete and verify buttons
			// reach the switch in initClickListeners.
			if (secondaryNumbers.size() > 0) {
				GroupMembersListAdapter secondaryNumbersAdapter = new GroupMembersListAdapter(
						this, secondaryNumbers, clickListener);
				secondaryNumbersList.setAdapter(secondaryNumbersAdapter);
				secondaryNumbersList.setVisibility(View.VISIBLE);
				setListViewHeight(secondaryNumbersList);
			} else {
				secondaryNumbersList.setVisibility(View.GONE); // To not display secondary numbers if list is empty.
				changeNumberText.setVisibility(View.INVISIBLE);
			}
			ArrayList<UserContactNumbersBean> verifiedNumbersList = new ArrayList<UserContactNumbersBean>();
			if (secondaryNumbers != null && secondaryNumbers.size() > 0) {
				for (UserContactNumbersBean user : secondaryNumbers) {
					if (user.verified) {
						verifiedNumbersList.add(user);
					}
				}
			}
			// Changing the primary number needs at least one verified secondary number, so the
			// link shows only then.
			if (verifiedNumbersList.size() == 0) {
				changeNumberText.setVisibility(View.INVISIBLE);
			} else {
				changeNumberText.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    /**
     * Checks whether the new number is already among the unverified user contacts.
     */
    public boolean isNumberAlreadyLinked(){
        // Only the unverified contacts are searched; an empty store or a JSON error gives false,
        // and newNumber must be non-null when this is called.
        JSONObject currentNumber = null;
        secondaryJsonArray = null;
        try {
            if (!TextUtils.isEmpty(Engine.getInstance().getFrontEnd()
                    .getUnverifiedUserContacts())) {
                secondaryJsonArray = new JSONArray(Engine.getInstance()
                        .getFrontEnd().getUnverifiedUserContacts());
                currentNumber = new JSONObject();
                for (int index = 0; index < secondaryJsonArray.length(); index++) {
                    String jsonNumber = (((JSONObject) secondaryJsonArray.get(index))
                            .getString("contact_id"));
                    // Numbers compare as exact strings, so the E.164 form of newNumber must match
                    // the stored contact_id.
                    if (newNumber.equals(jsonNumber)) {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
        }
        return false;
    }
    /**
	 * Handle the various UI events from activity.
	 *
	 */
	@Override
	public void handleEvent(Message message) {
		if(Engine.debugLog)WelravoApp.getAppHelper().logDebug("UserAccountSettings::handleEvent() :");
		if(message != null){
			if(Engine.debugLog)WelravoApp.getAppHelper().logDebug("UserAccountSettings::handleEvent() :" + "event: " + message.what);
			// The base class sees every message first, and the cases below add this screen's
			// handling.
			super.handleEvent(message);
			switch(message.what){
			case 79:
				if(Engine.debugLog)WelravoApp.getAppHelper().logDebug("UserAccountSettings::handleEvent(): RESETPASSWARD");

				break;
			case 8:
				// A password reply counts only if the result code passes handleResultCode and the
				// status is "ok"; only then is the new password stored and hasPassword set, so the
				// dialog asks for the old one next time.
				if(handleResultCode(message.arg1)){
					UpdateProfileResponse updateResponse = (UpdateProfileResponse) message.obj;
					if("ok".equalsIgnoreCase(updateResponse.getStatus())){
						if(!TextUtils.isEmpty(newPassword)){
							Toast.makeText(getApplicationContext(),getResources().getString(R.string.password_set_successfully), Toast.LENGTH_LONG).show();
							Engine.getInstance().getFrontEnd().setPassword(newPassword);
							hasPassword = true;
						}
					}
				}
				break;
			case 17:
				// Ends the sign-out started from the confirmation dialog: the front-end state is
				// reset, then the downloaded image files are deleted before their paths are
				// cleared.
				dismissProgressDialog();
				Engine.getInstance().getFrontEnd().setSignedIn(false);
				Engine.getInstance().getFrontEnd().setUserStatus(-1);
				Engine.getInstance().getFrontEnd().setSyncState(0);
				Engine.getInstance().getFrontEnd().setSignupComplete(false);
				Engine.getInstance().getFrontEnd().clearUserData();
				Engine.getInstance().getFrontEnd().setProfileLoaded(false);
				// Remove the downloaded image files of the signed-out user.
				if(!TextUtils.isEmpty(Engine.getInstance().getFrontEnd().getIvPromoImage())){
					File promoFile = new File(Engine.getInstance().getFrontEnd().getIvPromoImage());
					if(promoFile != null && promoFile.exists()){
						promoFile.delete();
					}
				}
				if(!TextUtils.isEmpty(Engine.getInstance().getFrontEnd().getIvHomeLogo())){
					File homeLogoFile = new File(Engine.getInstance().getFrontEnd().getIvHomeLogo());
					if(homeLogoFile != null && homeLogoFile.exists()){
						homeLogoFile.delete();
					}
				}
				if(!TextUtils.isEmpty(Engine.getInstance().getFrontEnd().getCarrierLogoFilePath())){
					File carrierLogoFile = new File(Engine.getInstance().getFrontEnd().getCarrierLogoFilePath());
					if(carrierLogoFile != null && carrierLogoFile.exists()){
						carrierLogoFile.delete();
					}
				}
				Engine.getInstance().getFrontEnd().setIvPromoImage(null);
				Engine.getInstance().getFrontEnd().setIvHomeLogo(null);
				Engine.getInstance().getFrontEnd().setCarrierLogoFilePath(null);
				Intent signOutIntent = new Intent(getApplicationContext(), WelravoActivity.class);
				signOutIntent.putExtra("MODE_OF_USE", StateFlags.STATE_SECOND);
				// The new-task and clear-task flags drop every activity in the back stack, so Back
				// cannot return to the signed-in screens.
				signOutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(signOutIntent);
				finish();
				break;
			case 143:
				if(Engine.debugLog)WelravoApp.getAppHelper().logDebug("UserAccountSettings::handleEvent(): MANAGE_USER_CONTACTS");
				dismissProgressDialog();
				ManageUserContactsResponse response = (ManageUserContactsResponse) message.obj;
				// Only an "ok" status reaches the branches below, and each of them ends by
				// re-parsing the stored contacts.
				if(response != null && "ok".equals((response.getStatus()))){
					codeErrorText.setVisibility(View.GONE);
					// For "a" or "r" with a new number that is not already an unverified contact,
					// the code screen opens and an unverified entry for the number is appended to
					// the stored contacts, so the list shows it at once.
					if(requestType.equals("a") || requestType.equals("r")){
						if(!TextUtils.isEmpty(newNumber)){
							try {
								// isNumberAlreadyLinked also rebuilds secondaryJsonArray from the
								// unverified contacts. The array is then rebuilt from the stored
								// user contacts, so the new entry is appended to those.
								boolean isAlreadyLinked = isNumberAlreadyLinked();
								if( !isAlreadyLinked ){
									String storedContacts = Engine.getInstance().getFrontEnd().getUserContacts();
									secondaryJsonArray = TextUtils.isEmpty(storedContacts) ? new JSONArray() : new JSONArray(storedContacts);
									onSecondaryNumberRequested(getResources().getString(R.string.request_new_code_done));
									JSONObject currentNumber = new JSONObject();
									currentNumber.put("contact_id", newNumber);
									currentNumber.put("is_primary",false);
									currentNumber.put("isVerified",false);
									currentNumber.put("contact_type","p");
									secondaryJsonArray.put(currentNumber);
									Engine.getInstance().getFrontEnd().setUserContacts(secondaryJsonArray.toString());
									// callType records how the code was sent (1 here, 3 after a
									// call-back resend) and goes into the analytics event after
									// verification.
									callType = 1;
								}else{
									showToast(getResources().getString(R.string.settings_account_number_already_exist),
											49, false,
											0);
								}
								// Cleared even when the number already existed, so a later reply
								// does not re-add it.
								newNumber = "";
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else if("obd".equals(requestType)){
						callType = 3; 
						onSecondaryNumberRequested(getResources().getString(R.string.call_success));
					}else{
						if (resendTimer != null) {
							resendTimer.cancel();
						}
						settingsContainer.setVisibility(View.VISIBLE);
						validationContainer.setVisibility(View.GONE);
						if(requestType.equals("v")){
							AppUtils.sendSignUpEvent(callType, smsCodeReceived, this, countryIsdCode, smsReceivedDelay, "Secondary Number Added", pendingNumber, false);
						}
					    // After a primary change the labels are refreshed from the new login id,
					    // the logo and promo paths are cleared, and event 59 asks the engine to
					    // reload the configuration.
					    if(requestType.equals("u")){
					    	phoneNumberText.setText(Engine.getInstance().getFrontEnd().getLoginIdFormatted());
					    	settingsPhoneNumberText.setText(AppUtils.getNetworkName(Engine.getInstance().getFrontEnd().getLoginId()));
					    	sendNumberChangeEvent(Engine.getInstance().getFrontEnd().getLoginId());
							Engine.getInstance().getFrontEnd().setCarrierLogoFilePath(null);
							Engine.getInstance().getFrontEnd().setIvPromoImage(null);
							Engine.getInstance().getFrontEnd().setIvHomeLogo(null);
							UiEvent uiEvent = new UiEvent();
						    uiEvent.reloadConfig = true;
						    Engine.getInstance().addEngineEvent(
						      1, 59,
						      uiEvent);
						}
					}
					userContactsJson = Engine.getInstance().getFrontEnd().getUserContacts();
					parseSecondaryNumbers(userContactsJson);
				}else if(response != null && "error".equals(response.getStatus())){
					// For "a" and "u" the error is shown as a toast because the settings view is
					// visible; for code-screen requests ("v", "r", "d") it is shown inline below
					// the code fields.
					String errorMessage = getErrorMessage(response.getError_code());
					if( requestType.equals("a") || requestType.equals("u")){
						showToast(errorMessage, 49, false,
								0);
					}else if(requestType.equals("obd")){
						showToast(getResources().getString(R.string.call_failed), 49, false,
								0);
					}else{
						codeErrorText.setVisibility(View.VISIBLE);
						codeErrorText.setText(errorMessage);
					}	
				}else{
					// Reached for a null reply or any status other than "ok" or "error".
					showToast(getResources().getString(R.string.server_not_rechable),
							49, false,
							0);
				}
				break;
			}
		}
	}

	/**
	 * Hides the keyboard by getting the window token of a particular editText field.
	 *
	 * @param editField Field from where we get the window token.
	 */
	protected void hideKeyboardFor(EditText editField) {
		// Hiding uses the token of the given field's window, so the field must be attached to a
		// window that is showing.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editField.getWindowToken(), 0);

	}

	/**
	 * Requests linking of the given number as a secondary number.
	 *
	 * @param number The number to be linked.
	 */
	protected void requestSecondaryNumber(String number) {
		// Sets pendingNumber and the code-screen label before sending, so that the "a" reply and
		// the later verify use this number.
		UiEvent uiEvent = new UiEvent();
		uiEvent.contact = number;
		pendingNumber = number;
		enterCodePhoneText.setText(AppUtils.formatPhoneNumberAs(getApplicationContext(), number, number));
		uiEvent.countryCode = countryCode;
		uiEvent.operation = "a";
		uiEvent.setAsPrimary = false;
		uiEvent.contactType = "p";
		Engine.getInstance().addEngineEvent(1, 143, uiEvent);
		// Taken just after posting the request, so smsReceivedDelay measures from here to the SMS
		// arrival.
		codeRequestTime = System.currentTimeMillis();
		showProgressDialog(getResources().getString(R.string.settings_account_add_contact));
		requestType = "a";
	}

	@Override
	public void onBackPressed() {
		// While the code screen shows, Back only returns to the settings view and stops the
		// countdown; otherwise it opens the main settings screen and closes this one.
		if (validationContainer.getVisibility() != View.VISIBLE) {
			startActivity(new Intent(this, UserSettingsActivity.class));
			finish();
		} else {
			hideKeyboardFor(codeInput1);
			validationContainer.setVisibility(View.GONE);
			settingsContainer.setVisibility(View.VISIBLE);
			codeErrorText.setVisibility(View.GONE);
			resendSmsText.setVisibility(View.GONE);
			if (resendTimer != null) {
				resendTimer.cancel();
			}
		}
	}

	/**
	 * Broadcast receiver for SMS messages sent to this device.
	 * 
	 * The digits of a received SMS are extracted and, if they form a four-digit code, typed
	 * into the respective text fields for verification.
	 */

	private BroadcastReceiver smsReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String smsCode;
			SmsBean smsContents = AppUtils.parseSmsBundle(intent.getExtras());

			if (null != smsContents) {
				smsCode = AppUtils.extractDigits(smsContents.body);

				// Only a value of exactly four digits is accepted. The digits come from
				// smsContents.body, and they fill the four code fields in order before the code
				// is submitted automatically.
				if (!TextUtils.isEmpty(smsCode) && smsCode.length() == 4) {
					// For example, a request sent at t and an SMS at t + 4200 ms give a delay of
					// 4200.
					smsReceivedDelay = System.currentTimeMillis() - codeRequestTime;
					smsCodeReceived = true;
					codeField1.setText(smsCode.substring(0, 1));
					codeField2.setText(smsCode.substring(1, 2));
					codeField3.setText(smsCode.substring(2, 3));
					codeField4.setText(smsCode.substring(3, 4));

					hideKeyboardFor(codeField1);
					// Submitting straight away sends a "v" request for pendingNumber without the
					// user tapping the button.
					submitVerificationCode();
				}
			}
	}
	};

	@Override
	protected void onDestroy() {
		// The progress dialog and the countdown are stopped so neither outlives the activity.
		super.onDestroy();
		dismissProgressDialog();
		if(resendTimer != null){
			resendTimer.cancel();
		}
		if(Engine.debugLog)WelravoApp.getAppHelper().logDebug("UserAccountSettings::handleEvent(): on destroy");
	}

	private PermissionManager.PermissionCallback permissionCallback = new PermissionManager.PermissionCallback() {
		@Override
		public void onPermissionsGranted(int requestCode, String[] permissions) {
			switch (requestCode) {
			// receiverRegistered lets onPause unregister the receiver only when this registration
			// happened.
			case 121:
				IntentFilter inputFilter = new IntentFilter();
				inputFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
				registerReceiver(smsReceiver, inputFilter);
				receiverRegistered = true;
				break;
			}

		}

		@Override
		public void onPermissionsDenied(int requestCode, String[] permissions, int[] grantResults) {
			// No implementation required.

		}

		@Override
		public void onRequestResult(PermissionManager.PermissionRequester requester, Activity activity, int requestCode,
									String[] permissions, int[] grantResults, PermissionManager.RequestOrigin origin) {
			// No implementation required.

		}

		@Override
		public void onRationaleNeeded(PermissionManager.PermissionRequester requester, Activity activity, int requestCode,
									  String[] permissions) {
			// When a rationale would be needed, the permissions are requested again directly with
			// the same code 121.
			requester.requestDirect(UserAccountSettings.this, 121, permissions);
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Any progress dialog is closed when the screen stops, even if its request is still
		// pending.
		dismissProgressDialog();
		if(Engine.debugLog)WelravoApp.getAppHelper().logDebug("UserAccountSettings::handleEvent(): onStop");
	}

	/**
	 * Builds the phone verification code from the four code fields.
	 *
	 * @return the verification code, or null if any of the fields is empty.
	 */
	protected String buildVerificationCode() {
		// For example, fields "1", "2", "3" and "4" give "1234"; one empty field gives null.
		StringBuffer codeString = new StringBuffer();
		if (!isFieldEmpty(R.id.user_account_setting_enter_code1)
				&& !isFieldEmpty(R.id.user_account_setting_enter_code2)
				&& !isFieldEmpty(R.id.user_account_setting_enter_code3)
				&& !isFieldEmpty(R.id.user_account_setting_enter_code4)) {
			codeString.append(getFieldText(R.id.user_account_setting_enter_code1))
					.append(getFieldText(R.id.user_account_setting_enter_code2))
					.append(getFieldText(R.id.user_account_setting_enter_code3))
					.append(getFieldText(R.id.user_account_setting_enter_code4));

		} else {
			return null;
		}
		return codeString.toString();
	}
	/**
	 * Shows a dialog when the link phone number text is clicked.
	 *
	 */
	protected void showLinkNumberDialog(){
		// A new dialog is built on every open. initializeCountries runs after the dialog is set up
		// because it looks up its views in this dialog.
		linkNumberDialog = new Dialog(this);
		// The dialog can only be cancelled with its own button, and pendingPhoneInput is restored
		// below once the views exist.
		linkNumberDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		linkNumberDialog.setContentView(R.layout.link_number_dialog_screen);
		linkNumberDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		linkNumberDialog.setCancelable(false);
		linkNumberDialog.show();
		sendButton = (Button)linkNumberDialog.findViewById(R.id.send);
		cancelButton = (Button)linkNumberDialog.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				linkNumberDialog.dismiss();
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // The typed digits are kept so that reopening the dialog after a rejected number
			    // shows them again.
			    pendingPhoneInput = phoneInput.getText().toString();
				if(TextUtils.isEmpty(pendingPhoneInput)){
					showToast(getResources()
							.getString(R.string.enter_a_valid_number),
							49, false,
							0);
				}else{
					// The dialing code is put in front of the digits, e.g. "44" and "7700900123"
					// give "447700900123", which toE164Number then converts; a valid number gets
					// the confirmation dialog, a merely possible one the warning dialog, and
					// anything else a toast.
					String number = countryIsdCode + pendingPhoneInput;
					newNumber = AppUtils.toE164Number(getApplicationContext(), number);
					if (AppUtils.isValidNumberForCountry(number)) {
						showSelfNumberConfirm();
					}else if(AppUtils.isPossiblePhoneNumber(getApplicationContext(), AppUtils.normalizePhoneNumber(number))){
						showPhoneValidationError(newNumber);
					}else{
						showToast(getResources()
								.getString(R.string.enter_a_valid_number),
								49, false,
								0);
					}
				}
			}
		});	
		// Must follow setContentView, because initializeCountries looks up the phone and country
		// views in this dialog.
		initializeCountries();
		// Runs after initializeCountries so that the restored digits pass through the watcher for
		// the current dialling code.
		if(!TextUtils.isEmpty(pendingPhoneInput)){
			countryCodeText.setText(getResources().getString(R.string.sign_up_plus_symbol) + countryIsdCode);
			phoneInput.setText(pendingPhoneInput);
		}
	}

	/**
	 * Shows a dialog when the Change primary number text is clicked.
	 *
	 */
	protected void showChangePrimaryDialog(){
		// Without secondary numbers nothing happens, although the link is normally hidden then
		// anyway.
		if(secondaryNumbers != null && secondaryNumbers.size() != 0){
			changePrimaryDialog = new Dialog(this);
			changePrimaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			changePrimaryDialog.setContentView(R.layout.change_primary_number);
			Button ok = (Button) changePrimaryDialog.findViewById(R.id.settings_account_primary_daolog_ok);
			Button cancel = (Button) changePrimaryDialog.findViewById(R.id.settings_account_primary_daolog_cancel);
			ListView primaryNumberList = (ListView) changePrimaryDialog.findViewById(R.id.settings_account_primary_daolog_listview);
			final ArrayList<UserContactNumbersBean> verifiedNumbersList = new ArrayList<UserContactNumbersBean>();
			
			if (secondaryNumbers != null && secondaryNumbers.size() > 0) {
				for (UserContactNumbersBean user : secondaryNumbers) {
					if (user.verified) {
						verifiedNumbersList.add(user);
					}
				}
			}
		// Only verified numbers can become primary; when there are none, a toast says so and the
		// dialog is not shown.
		if(verifiedNumbersList.size() == 0){
			showToast(getResources().getString(R.string.settings_account_link_number_to_change), 49, false,
				0);
		}
			else{
				final GroupMembersAdapter groupAdapter = new GroupMembersAdapter(this, verifiedNumbersList);
				primaryNumberList.setAdapter(null);
				primaryNumberList.setAdapter(groupAdapter);
				// cancel() also fires this listener, so the stored choice and the adapter's
				// selection are reset after every close, including after a request has been sent.
				changePrimaryDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						newPrimaryNumber = "";
						groupAdapter.setSelectedPosition(-1);
					}
				});
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The adapter tracks the selected row; -1 means nothing was picked and the
						// dialog just closes.
						int pos = groupAdapter.getSelectedPosition();
						if (pos == -1) {
							changePrimaryDialog.cancel();
						} else {
							newPrimaryNumber = verifiedNumbersList.get(pos).contactNumber;
							if(!TextUtils.isEmpty(newPrimaryNumber)){
								UiEvent uiEvent = new UiEvent();
								uiEvent.contact = newPrimaryNumber;
								uiEvent.contactType = "p";
								// The "u" request marks the chosen number as primary; case 143
								// then refreshes the labels and reloads the configuration.
								uiEvent.operation = "u";
								uiEvent.setAsPrimary = true;
								Engine.getInstance().addEngineEvent(1, 143, uiEvent);
								showProgressDialog(getResources().getString(R.string.settings_accounts_updating));
								requestType = "u";
							}
							changePrimaryDialog.cancel();
						}
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changePrimaryDialog.cancel();
						newPrimaryNumber = "";
					}
				});
				changePrimaryDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				changePrimaryDialog.setCancelable(false);
				if(!changePrimaryDialog.isShowing()){
					changePrimaryDialog.show();
				}
			}
		}
	}
	/**
	 * Handles backspace in the verification code fields: the focus moves to
	 * the field before the first empty one among fields 2 to 4.
	 */

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// For example, with fields "1", "", "", "", delete moves focus to field 1; returning false
		// lets the field still handle the key itself.
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			if (TextUtils.isEmpty(codeField2.getText().toString())) {
				codeField1.requestFocus();
			} else if (TextUtils.isEmpty(codeField3.getText().toString())) {
				codeField2.requestFocus();
			} else if (TextUtils.isEmpty(codeField4.getText().toString())) {
				codeField3.requestFocus();
			}
		}
		return false;
	}

	@Override
	
	public void onPause(){
		// Dialogs and the keyboard are cleared before the activity leaves the foreground.
		dismissProgressDialog();
		hideKeyboard();
		// The flag stops a second unregister, and is reset so that the receiver registered after
		// the next permission grant is removed again.
		if (smsReceiver != null && receiverRegistered) {
			unregisterReceiver(smsReceiver);
			receiverRegistered = false;
		}

		super.onPause();
	}

}
