/*
 * Shows the voicemail and missed-call email notification settings and lets the user add, change or
 * clear the notification address. loadVoicemailSettings parses the JSON kept by the front end into
 * a fresh voiceMail bean, and updateEmailView copies it into the switches and labels. Toggling a
 * switch either saves at once or, when no address is stored, opens the email dialog. That dialog
 * runs as state 2 (typing an address) and state 1 (confirming one), and only state 1 writes the
 * address. saveVoicemailSettings writes voiceMail, location and time zone back to the front end
 * and to the profile. emailAddress, emailCleared, pendingAction and dialog carry state between
 * these steps.
 */
package com.welravo.instavoice;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.contacts.SettingsModel;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.beans.UserContactNumbersBean;
import com.welravo.instavoice.beans.VoiceMailBean;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.utility.ProfileUtil;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for displaying Voice mail and Missed calls settings to user.
 * Allow user to enter/edit email-id.
 */

public class EmailNotificationActivity extends BaseActivity  {

	private LinearLayout emailLayout = null;
	private LinearLayout leftBackLayout = null;
	
	private SwitchCompat voicemailSwitch = null;
	private SwitchCompat missedCallSwitch = null;
	
	private LinearLayout editEmailLayout = null;
	private TextView emailIdView = null;
	private TextView emailStatusView = null;
	private LinearLayout missedCallEmailLayout = null;

	private LinearLayout addEmailLayout = null;
	private TextView addEmailView = null;
	private TextView titleView = null;

	private TextView voicemailEnableView = null;
	private TextView missedCallEnableView = null;
	private TextView timezoneEnableView = null;
	private TextView timezoneView = null;
	private AlertDialog dialog = null;
	/**
	 * Working address shown in the dialogs. It can differ from voiceMail.email until a state-1
	 * dialog is confirmed, and Cancel restores it from voiceMail.email.
	 */
	private String emailAddress = null;
	/**
	 * Set when the user empties the state-2 field while an address is stored. The next state-1
	 * dialog then shows a blank placeholder, and its confirm button treats the address as empty,
	 * which clears the stored settings.
	 */
	private boolean emailCleared = false;
	
	private VoiceMailBean voiceMail = null;
	/**
	 * Recomputed only in updateEmailView when the email is verified, so with an unverified address
	 * it keeps its previous value. It is sent as an analytics super property on every save.
	 */
	private boolean notificationEnabled = false;
	static final int ALL_DISABLED = 0;
	static final int VOICEMAIL_DISABLED = 1;
	static final int MISSEDCALL_DISABLED = 2;
	/**
	 * Records which switch opened the email dialog, so the dialog's Cancel button can switch that
	 * one back off. It is reset to ALL_DISABLED by every save and by Cancel.
	 */
	private int pendingAction = ALL_DISABLED;
	private LinearLayout infoIconLayout= null;
	private RelativeLayout timezoneLayout = null;
	private TextView secondaryLabel = null;
	private TextView tertiaryLabel = null;
	/**
	 * GET_ACCOUNTS serves two purposes: suggesting a device account address in the dialog, and
	 * deciding the profile's voicemail_auto flag on save.
	 */
	private String[] requiredPermissions = { Manifest.permission.GET_ACCOUNTS };
	/**
	 * Rebound each time an email dialog is built, so the permission callback fills the field of
	 * the most recent dialog.
	 */
	EditText emailInput = null;

	private View.OnClickListener clickListener = null;
	private CompoundButton.OnCheckedChangeListener checkChangeListener = null;


	/**
	 * Dereferences the views fetched by findViews, so it must run after it, as onCreateContent
	 * does.
	 */
	private void initListeners(){
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.add_email_view:
					case R.id.wrapper_add_email_view:
					case R.id.btn_edit_email:
						// Seeds the working address from the stored one so the state-2 field opens
						// pre-filled. ALL_DISABLED means cancelling this dialog leaves both
						// switches alone.
						if (TextUtils.isEmpty(emailAddress))
							emailAddress = voiceMail.email;
						showEmailEntryDialog(2, EmailNotificationActivity.ALL_DISABLED);
						break;
					case R.id.email_misd_call_email_change:
				        // This id is the change link inside the state-1 dialog. The open dialog is
				        // dismissed before a state-2 one replaces it. pendingAction is passed on
				        // so a later Cancel still turns off the switch that started the flow.
				        if (dialog != null && dialog.isShowing()) dialog.dismiss();
				        emailCleared = false;
						showEmailEntryDialog(2,pendingAction);
				        break;
					case R.id.email_info_icon_lyt:
						showMessageDialog(getResources().getString(R.string.missed_call_email_description),null);
						break;
					case R.id.setting_ll_left_btn:
						onBackPressed();
						break;
					case R.id.timezone_enable:
						Intent i = new Intent(getApplicationContext(),TimeZoneActivity.class);
						// onActivityResult saves on any RESULT_OK, whatever the request code. That
						// save reads the time zone from the front end again.
						startActivityForResult(i, 1);
						break;
				}
				
			}
		};
		
		checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				switch (compoundButton.getId()) {
					case R.id.voicemail_notif_on_off:
					// Offline: the switch is put back to the stored flag. setChecked fires this
					// handler again only if the state changes, and the nested call sets the value
					// it already has, so it stops there.
					if (!AppUtils.isNetworkAvailable(getApplicationContext())) {

						showToast(AppUtils.getNetworkStrengthMessage(getApplicationContext()), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, false, 0);
						voicemailSwitch.setChecked(voiceMail.isVsms_enabled());

					}else{
						Engine.getInstance().getContactEngine();
						if (!SettingsModel.isAnyVoicemailEnabled()){
							// Both listeners are detached so the setChecked calls below do not
							// re-enter this handler. They are reattached by the buttons of the
							// dialog from showMessageDialog, or at once when the carrier is supported.
							voicemailSwitch.setOnCheckedChangeListener(null);
							missedCallSwitch.setOnCheckedChangeListener(null);
							// With no contact numbers and a status of 9 or 0, an information
							// dialog is shown. Any other status except -1, with the carrier flag
							// set, only restores the listeners. Everything else offers the
							// activate dialog.
							if(hasNoContactNumbers() && (AppUtils.getContactStatus(getApplicationContext(),
									Engine.getInstance().getFrontEnd().getSelectedCarrier()) == 9
									|| AppUtils.getContactStatus(getApplicationContext(),
									Engine.getInstance().getFrontEnd().getSelectedCarrier()) == 0)) {
								showMessageDialog(getString(R.string.country_carrier_not_supported_to_enable), null);
								voicemailSwitch.setChecked(voiceMail.isVsms_enabled());
							}else if(AppUtils.getContactStatus(getApplicationContext(),
									Engine.getInstance().getFrontEnd().getSelectedCarrier()) != -1 && isCarrierSupported()){
								// Carrier is supported: only the listeners are reattached
								voicemailSwitch.setOnCheckedChangeListener(checkChangeListener);
								missedCallSwitch.setOnCheckedChangeListener(checkChangeListener);
							}else {
								showMessageDialog(getString(R.string.select_carrier_to_enable), getString(R.string.settings_missedcall_enable_dialog_title));
								voicemailSwitch.setChecked(voiceMail.isVsms_enabled());
							}

						}else {
							// No stored address: the switch is remembered as pending. Turning it
							// on opens state 1 when the profile has an address to confirm,
							// otherwise state 2. Turning it off changes and saves nothing.
							if (voiceMail != null && TextUtils.isEmpty(voiceMail.email)){
								pendingAction = VOICEMAIL_DISABLED;
								if (b){
									if (loadUserEmail()){
										showEmailEntryDialog(1,pendingAction);
									}else{
										showEmailEntryDialog(2,pendingAction);
									}
								}
							}else{
								// With an address stored, switching off is always applied.
								// Switching on is applied only while the address is non-empty. The
								// save that follows also refreshes the view.
								if (!b) voiceMail.setVsms_enabled(b);
								else{
									if (!TextUtils.isEmpty(voiceMail.email)){
										voiceMail.setVsms_enabled(b);
									}
								}
								saveVoicemailSettings();
							}
						}
					}

						break;
					case R.id.miscal_notif_on_off:

					if (!AppUtils.isNetworkAvailable(getApplicationContext())) {

						showToast(AppUtils.getNetworkStrengthMessage(getApplicationContext()), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, false, 0);
						missedCallSwitch.setChecked(voiceMail.isMc_enabled());

					}else {
						Engine.getInstance().getContactEngine();

						if (!SettingsModel.isAnyVoicemailEnabled()){
							voicemailSwitch.setOnCheckedChangeListener(null);
							missedCallSwitch.setOnCheckedChangeListener(null);
							if (hasNoContactNumbers() && (AppUtils.getContactStatus(getApplicationContext(),
									Engine.getInstance().getFrontEnd().getSelectedCarrier()) == 9 || AppUtils.getContactStatus(getApplicationContext(),
									Engine.getInstance().getFrontEnd().getSelectedCarrier()) == 0 )) {
								showMessageDialog(getString(R.string.country_carrier_not_supported_to_enable),null);
								missedCallSwitch.setChecked(voiceMail.isMc_enabled());
							}else if (AppUtils.getContactStatus(getApplicationContext(),
									Engine.getInstance().getFrontEnd().getSelectedCarrier()) != -1 && isCarrierSupported()){
								// Carrier is supported: only the listeners are reattached
								voicemailSwitch.setOnCheckedChangeListener(checkChangeListener);
								missedCallSwitch.setOnCheckedChangeListener(checkChangeListener);
							}else {
								showMessageDialog(getString(R.string.select_carrier_to_enable),getString(R.string.settings_missedcall_enable_dialog_title));
								missedCallSwitch.setChecked(voiceMail.isMc_enabled());
							}
						}else {

							if (voiceMail != null && TextUtils.isEmpty(voiceMail.email)){
								pendingAction = MISSEDCALL_DISABLED;
								if (b){
									if (loadUserEmail()){
										showEmailEntryDialog(1, pendingAction);
									}else{
										showEmailEntryDialog(2, pendingAction);
									}
								}
							}else{
								if (!b) voiceMail.setMc_enabled(b);
								else{
									if (!TextUtils.isEmpty(voiceMail.email)){
										voiceMail.setMc_enabled(b);
									}
								}
								saveVoicemailSettings();
							}
						}
					}//Network is connected else

						break;
				}
			}
		};

		// Attached only after both listeners exist, because the handler detaches and reattaches
		// checkChangeListener by reference.
		voicemailSwitch.setOnCheckedChangeListener(checkChangeListener);
		missedCallSwitch.setOnCheckedChangeListener(checkChangeListener);
		editEmailLayout.setOnClickListener(clickListener);
		infoIconLayout.setOnClickListener(clickListener);
		timezoneLayout.setOnClickListener(clickListener);

		addEmailView.setOnClickListener(clickListener);
		addEmailLayout.setOnClickListener(clickListener);
		leftBackLayout.setOnClickListener(clickListener);
		
	}

	/***
	 * Requests the permissions needed to read the accounts saved on the
	 * device, so that an account e-mail can be suggested in the email
	 * edit box.
	 */
	private PermissionManager.PermissionCallback permissionCallback;
	/**
	 * Request code 1 is the only code the grant handler acts on. When permission is granted, the
	 * first device account whose name matches the email pattern is put into emailInput, with the
	 * cursor at the end.
	 */
	private void requestEmailPermission() {
		permissionCallback=  new PermissionManager.PermissionCallback() {
			@Override
			public void onPermissionsGranted(int requestCode, String[] permissions) {
				switch (requestCode){
					case 1:
						{
							Pattern emailPattern = Patterns.EMAIL_ADDRESS;
							Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
							for (Account account : accounts) {
								if (emailPattern.matcher(account.name).matches()) {
									emailInput.setText(account.name);
									emailInput.setSelection(account.name.length());
									break;
								}
							}
						}
						break;
				}
			}

			@Override
			public void onPermissionsDenied(int requestCode, String[] permissions, int[] grantResults) {
				// A denial offers a dialog whose button opens the app's system settings page.
				new android.support.v7.app.AlertDialog.Builder(EmailNotificationActivity.this)
						.setMessage("Please allow permissions manually!!")
						.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AppUtils.openAppSettings(EmailNotificationActivity.this);
							}
						}).setCancelable(true).show();
			}

			@Override
			public void onRationaleNeeded(final PermissionManager.PermissionRequester requester, final Activity activity, final int requestCode, final String[] permissions) {
				// Allow asks again directly. Deny hands back to the requester's showRationale.
				new android.support.v7.app.AlertDialog.Builder(EmailNotificationActivity.this)
						.setMessage(getString(R.string.splash_rationale))
						.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								requester.requestDirect(activity, requestCode, permissions);
							}
						})
						.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								requester.showRationale(activity, requestCode, permissions);
							}
						}).show();
			}

			@Override
			public void onRequestResult(PermissionManager.PermissionRequester requester, Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionManager.RequestOrigin origin) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().logInfo("Denied Permission By "+origin);
				// The toast is shown only when the result came from the user. Other origins are
				// only logged when debug logging is on.
				if (origin == PermissionManager.RequestOrigin.USER)
					Toast.makeText(EmailNotificationActivity.this, "Unable to update your details",Toast.LENGTH_SHORT).show();
			}
		};
		PermissionManager.requestPermissions(1,this, permissionCallback, requiredPermissions);
	}

	@Override
	protected void onPreCreate(Bundle b) {
	}

	/**
	 * True when parsing the front end's contact numbers gives null or an empty list.
	 */
	public boolean hasNoContactNumbers(){

		ArrayList<UserContactNumbersBean> bean = ProfileUtil.parseContactNumbers(this, Engine.getInstance().getFrontEnd().getContactNumbers());

		if (bean == null || bean.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Loads userData to display email while email selection dialog is shown
	 * @return true when the user profile has an email
	 */
	private boolean loadUserEmail() {
		boolean hasEmailInProfile = false;
		ChatResult r = Engine.getInstance().getNotificationManager().getProfile();
		if (r != null){
			UserBean u = (UserBean) r.data;
			if (u != null){
				// emailAddress is overwritten even when the profile value is null or empty. A
				// false result then leads to a state-2 dialog that requests the accounts
				// permission to suggest an address.
				emailAddress = u.getEmail();
				if (!TextUtils.isEmpty(emailAddress)) hasEmailInProfile = true;
			}
		}
		return hasEmailInProfile;
	}

	/**
	 * Updates main activity view depending on whether email-id is available or not
	 */
	private void updateEmailView() {
		// An address is shown only when voiceMail exists and its email is non-empty. Otherwise
		// both switches are forced off and the add-email row is shown.
		if (voiceMail != null && !TextUtils.isEmpty(voiceMail.email)) {
			addEmailLayout.setVisibility(View.GONE);
			missedCallEmailLayout.setVisibility(View.VISIBLE);
			emailIdView.setVisibility(View.VISIBLE);

			emailIdView.setText(voiceMail.email);
			if (Engine.getInstance().getFrontEnd().isEmailVerified()){
				// For example, with mc_enabled false and vsms_enabled true this gives true.
				notificationEnabled = voiceMail.isMc_enabled() || voiceMail.isVsms_enabled()? true: false;
				emailStatusView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.iv_sender_seek_prog_color));
				emailStatusView.setText(R.string.missed_call_email_verified);
			} else {
				emailStatusView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.default_color));
				emailStatusView.setText(R.string.missed_call_email_unverified);
			}

			// The listeners stay attached here, so a switch whose state changes runs
			// onCheckedChanged. When the network is up and an address is stored, that handler
			// saves the settings again.
			voicemailSwitch.setChecked(voiceMail.isVsms_enabled());
			missedCallSwitch.setChecked(voiceMail.isMc_enabled());
		} else {
			missedCallEmailLayout.setVisibility(View.GONE);
			addEmailLayout.setVisibility(View.VISIBLE);

			voicemailSwitch.setChecked(false);
			missedCallSwitch.setChecked(false);
		}
		// The name comes from the front end and is set by updateTimeZoneName after a stored time
		// zone is loaded.
		timezoneView.setText(Engine.getInstance().getFrontEnd().getTimeZoneName());
	}

	/**
	 * Loads Voicemail settings (downloaded user-data) to the view.
	 */
	private void loadVoicemailSettings() {
		try {
			// A fresh bean on every load, so a key missing from the JSON leaves that field at the
			// bean's initial value.
			voiceMail = new VoiceMailBean();
			boolean needToSave = false;
			String voicemailStr = Engine.getInstance().getFrontEnd().getVoicemailSettings();
			// An empty or missing string skips parsing. The view then shows the fresh bean with no
			// address.
			if (!TextUtils.isEmpty(voicemailStr)) {
				JSONObject json = new JSONObject(voicemailStr);
				if (json.has("email")) {
					emailAddress =  json.getString("email");
					voiceMail.setEmail(emailAddress);
				}
				/*
				 * When voicemail is not available, stored enabled flags are
				 * switched off and the settings are saved again.
				 */
				if (json.has("mc_enabled")){
					Engine.getInstance().getContactEngine();
					if (SettingsModel.isAnyVoicemailEnabled()) {
						voiceMail.setMc_enabled(json.getBoolean("mc_enabled"));
					} else {
						// A stored false is not copied, so the flag keeps the fresh bean's initial
						// value.
						if (json.getBoolean("mc_enabled")){
							voiceMail.setMc_enabled(false);
							needToSave = true;
						}
					}
				}
				if (json.has("vsms_enabled")){
					Engine.getInstance().getContactEngine();
					if (SettingsModel.isAnyVoicemailEnabled()) {
						voiceMail.setVsms_enabled(json.getBoolean("vsms_enabled"));
					} else {
						if (json.getBoolean("vsms_enabled")){
							voiceMail.setVsms_enabled(false);
							needToSave = true;
						}
					}
				}
				if (json.has("time_zone")){
						if (!TextUtils.isEmpty(json.getString("time_zone"))){
							Engine.getInstance().getFrontEnd().setTimeZone(json.getString("time_zone"));
							updateTimeZoneName();
						}
				}

			}
			// saveVoicemailSettings refreshes the view itself, and the view is refreshed again
			// below for the case where nothing was saved.
			if (needToSave) saveVoicemailSettings();

			updateEmailView();
		} catch (JSONException e) {
			if (Engine.debugLog) WelravoApp.getAppHelper().logError("Exception in json parsing " + e.toString());
			missedCallEmailLayout.setVisibility(View.GONE);
			addEmailLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * saves Voicemail/MissedCall settings.
	 */
	private void saveVoicemailSettings() {
		try {
			// Refreshing first updates notificationEnabled from the current flags, when the email
			// is verified, before it goes into the analytics property.
			updateEmailView();
			JSONObject properties = new JSONObject();
			properties.put("Email Notification Enabled", notificationEnabled);
			AppUtils.registerMixPanelSuperProperties("VoiceMail Setup", properties, getApplicationContext());
			AppUtils.enableFlagIfRelease();
			pendingAction = ALL_DISABLED;
			JSONObject json = new JSONObject();
			json.put("email", voiceMail.getEmail());
			json.put("mc_enabled", voiceMail.isMc_enabled());
			json.put("vsms_enabled", voiceMail.isVsms_enabled());
			
			// A null location throws here and is caught, so lat and lng are left out of the JSON
			// while the rest is still saved.
			try {
				Location myLocation = Engine.getInstance().getFrontEnd().getLocation();
				json.put("lat", myLocation.getLatitude());
				json.put("lng", myLocation.getLongitude());
			} catch (Exception e) {
				if(Engine.debugLog)
					WelravoApp.getAppHelper().logError("Exception while fetching location "+e.toString());
			}
			
			json.put("time_zone", Engine.getInstance().getFrontEnd().getTimeZone());

			
			// Stored on the front end so the next loadVoicemailSettings reads these values back.
			Engine.getInstance().getFrontEnd().setVoicemailSettings(json.toString());
			ChatResult r = Engine.getInstance().getNotificationManager().getProfile();
			
			// Without a profile result, only the front-end copy is updated.
			if (r != null){
				UserBean u = (UserBean) r.data;
				u.setVoicemail(json.toString());
				boolean isAutoUpdate = false;
				// voicemail_auto is true only when GET_ACCOUNTS is granted and
				// AppUtils.hasAccountEmail accepts the address. Without the permission, the
				// missing permissions are logged and the flag stays false.
				if (PermissionUtils.hasPermissions(this, requiredPermissions)){
                	isAutoUpdate = AppUtils.hasAccountEmail(voiceMail.getEmail());
                }else{
                	AppUtils.logRequiredPermissions(requiredPermissions);
                }
				u.setVoicemail_auto(isAutoUpdate);
				Engine.getInstance().getNotificationManager().updateProfile(u,
						true);
			}
		} catch (JSONException e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("Exception while create voice mail json " + e.toString());
		}

	}

	/**
	 * A non-null second argument is used as the title. It also adds a Cancel button and renames
	 * the positive button to the activate label, which that button compares against to decide
	 * whether to open the phone list. Both buttons reattach the switch listeners.
	 */
	private void showMessageDialog(String msg, String positiveButtonLabel){
		AlertDialog.Builder builder = createDialogBuilder();
		String activateLabel = getString(R.string.dialog_ok_button);
		builder.setCancelable(true);
		
		if (positiveButtonLabel != null){
			builder.setTitle(positiveButtonLabel);
			activateLabel = getString(R.string.string_activate_small);
			builder.setNegativeButton(getString(R.string.cancel_small),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						voicemailSwitch.setOnCheckedChangeListener(checkChangeListener);
						missedCallSwitch.setOnCheckedChangeListener(checkChangeListener);
						dialog.cancel();
					}
				});
		}
		final String label = activateLabel;
		builder.setPositiveButton(activateLabel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {

						if (label.equals(getString(R.string.string_activate_small))) {
							Intent i = new Intent(getApplicationContext(),
									PhoneListActivity.class);
							i.putExtra("FromEmailNotif", true);
							startActivity(i);
						}
						voicemailSwitch.setOnCheckedChangeListener(checkChangeListener);
						missedCallSwitch.setOnCheckedChangeListener(checkChangeListener);
						dialog.cancel();
					}
				});

		builder.setMessage(msg);

		AlertDialog alert = builder.create();
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.show();
	}

	/**
	 * State 1 confirms an address in a label and has a change link. State 2 takes a typed address.
	 * disabledAction names the switch that Cancel turns back off. Offline, only a toast is shown.
	 */
	private void showEmailEntryDialog(final int state,
			final int disabledAction) {
		if (!AppUtils.isNetworkAvailable(getApplicationContext())){
			showToast(AppUtils.getNetworkStrengthMessage(getApplicationContext()), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, false, 0);
		} else {
			AlertDialog.Builder builder = createDialogBuilder();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.missedcall_email_notification, null);

			final TextView subLabel = (TextView) layout.findViewById(R.id.email_misd_call_subLabel);
			final TextView textsubLabel = (TextView) layout.findViewById(R.id.email_misd_call_text1);
			LinearLayout emailLayout = (LinearLayout) layout.findViewById(R.id.email_misd_call_emailLayout);
			final TextView secondaryLabel = (TextView) layout.findViewById(R.id.email_misd_call_text2);
			final TextView tertiaryLabel = (TextView) layout.findViewById(R.id.email_misd_call_text3);
			emailInput = (EditText) layout.findViewById(R.id.email_misd_call_email_enter);
			final TextView emailIdText = (TextView) layout.findViewById(R.id.email_misd_call_email_id);
			final TextView emailChangeText = (TextView) layout.findViewById(R.id.email_misd_call_email_change);
			final TextView mainLabel = (TextView) layout.findViewById(R.id.email_misd_call_mainLabel);

			// The change link goes through clickListener's email_misd_call_email_change case,
			// which dismisses this dialog and reopens state 2.
			emailChangeText.setOnClickListener(clickListener);

			String btnConfirm = getString(R.string.settings_missedcall_alert_confirm);
			if (state == 1) {
				subLabel.setVisibility(View.GONE);
				textsubLabel.setVisibility(View.GONE);
				emailLayout.setVisibility(View.VISIBLE);
				secondaryLabel.setVisibility(View.VISIBLE);
				tertiaryLabel.setVisibility(View.VISIBLE);
				emailInput.setVisibility(View.GONE);

				emailIdText.setVisibility(View.VISIBLE);
				emailChangeText.setVisibility(View.VISIBLE);
				mainLabel.setText(getString(R.string.missed_call_email_main_label_cnfm));
				// In clear mode a blank placeholder replaces the address and the explanatory
				// labels are hidden. Otherwise the working address is shown, falling back to the
				// stored one.
				if (emailCleared){
					emailIdText.setText(getString(R.string.missed_call_blank_email));
					emailIdText.setTypeface(null, Typeface.NORMAL);
					secondaryLabel.setVisibility(View.INVISIBLE);
					tertiaryLabel.setVisibility(View.GONE);
				} else if (emailAddress != null) {
					emailIdText.setText(emailAddress);
				} else {
					emailIdText.setText(voiceMail.getEmail());
				}
				btnConfirm = getString(R.string.settings_missedcall_alert_confirm);
			} else {
				subLabel.setVisibility(View.VISIBLE);
				emailLayout.setVisibility(View.GONE);
				secondaryLabel.setVisibility(View.GONE);
				tertiaryLabel.setVisibility(View.GONE);
				emailInput.setVisibility(View.VISIBLE);
				emailIdText.setVisibility(View.GONE);
				textsubLabel.setVisibility(View.VISIBLE);
				textsubLabel.setText(getString(R.string.missed_call_email_text1_enter));

				mainLabel.setText(getString(R.string.missed_call_email_main_label_enter));
				if (!TextUtils.isEmpty(emailAddress)){
					emailInput.setText(emailAddress);
					emailInput.setSelection(emailAddress.length());
				}else {
					// With nothing to pre-fill, the accounts permission is requested so the grant
					// callback can suggest a device address.
					requestEmailPermission();
				}
				btnConfirm = getString(R.string.enter_code_done_button);
			}

			// Not cancelable, so only the two buttons close the dialog and each one settles the
			// shared state.
			builder.setView(layout)
					.setCancelable(false)
					.setPositiveButton(btnConfirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog, int id) {
									// Do nothing here; the button's click
									// listener is replaced below so the
									// dialog stays open on invalid input.
								}
							})
					.setNegativeButton(
							R.string.settings_missedcall_alert_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// Cancel restores the working address from the stored one and
									// leaves clear mode. The pending switch is turned off while
									// its handler still sees an empty address and so only re-marks
									// it pending. pendingAction is then reset after that call, so
									// the reset holds.
									if (EmailNotificationActivity.this.dialog != null && EmailNotificationActivity.this.dialog.isShowing())
										EmailNotificationActivity.this.dialog.dismiss();
							        emailAddress = voiceMail.email;
							        emailCleared = false;
	
									if (disabledAction == VOICEMAIL_DISABLED){
										voiceMail.setVsms_enabled(false);
										voicemailSwitch.setChecked(false);
										voicemailEnableView.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.gray));
									} else if (disabledAction == MISSEDCALL_DISABLED){
										voiceMail.setMc_enabled(false);
										missedCallSwitch.setChecked(false);
										missedCallEnableView.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.gray));
									}
									pendingAction = ALL_DISABLED;
								}
							});
			dialog = builder.create();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
			// getButton returns the button only after show(). Replacing its listener lets an
			// invalid entry return without dismissing the dialog.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String email = "";
                        if (state == 1) {
                            email = emailIdText.getText().toString();
                        } else if (state == 2) {
                            email = emailInput.getText().toString();
                        }
                        // In clear mode the placeholder text in the label is ignored and the
                        // address is treated as empty.
                        if (emailCleared) {
                            email = "";
                            emailCleared = false;
                        }
                        // An empty address in state 2 with nothing stored keeps the dialog open.
                        // With an address stored, it enters clear mode and reopens state 1.
                        // Confirming an empty state 1 clears the address and both flags, marks the
                        // email unverified and saves.
                        if (TextUtils.isEmpty(email)) {
                            if (state == 2) {
                            	if (TextUtils.isEmpty(voiceMail.email)){
                            		showToast(getResources()
                            				.getString(R.string.plz_enter_email), 49, false, 0);
                            		return;
                            	}else{
                            		dialog.dismiss();
                            		emailAddress = "";
                            		emailCleared = true;
                            		showEmailEntryDialog(1, ALL_DISABLED);
                            	}

                            } else {
                                voiceMail.setMc_enabled(false);
                                voiceMail.setVsms_enabled(false);
                                voiceMail.setEmail("");
                                dialog.dismiss();
                                Engine.getInstance().getFrontEnd().setEmailVerified(false);
                                saveVoicemailSettings();
                            }
                        } else if (email.equals(voiceMail.email) == false
                                && AppUtils.isValidEmail(email)) {
                            dialog.dismiss();
                            if (state == 2) {
                                emailAddress = email;
								showEmailEntryDialog(1, disabledAction);
                            } else {
                                voiceMail.setEmail(email);
                                emailAddress = email;
                                if (disabledAction == VOICEMAIL_DISABLED)
                                    voiceMail.setVsms_enabled(true);
                                else if (disabledAction == MISSEDCALL_DISABLED)
                                    voiceMail.setMc_enabled(true);
                                Engine.getInstance().getFrontEnd().setEmailVerified(AppUtils.hasAccountEmail(email));
                                saveVoicemailSettings();

                                // Reloading rebuilds the bean from the JSON just saved, so the
                                // view matches what was stored.
                                loadVoicemailSettings();
                            }
                        } else if (!AppUtils.isValidEmail(email)) {
                            showToast(getResources()
                                    .getString(R.string.plz_enter_valid_email), 49, false, 0);
                            return;
                        } else {
                            dialog.dismiss();
                        }
                        // Runs for every path that did not return early, including the ones that
                        // opened another dialog.
                        updateEmailView();
                    }
                });		
		}
	}

    @Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.email_notifications);
		// findViews must come before initListeners, which attaches to the views it fetches.
		findViews();
		initListeners();
		// voiceMail is still null here, so this always shows the add-email layout with both
		// switches off. The real values appear once loadVoicemailSettings runs from refreshUi or
		// handleEvent.
		updateEmailView();
	}

	@Override
	public void handleEvent(Message msg) {
		switch (msg.what) {
		case 23:
		case 59:
		case 77:
			loadVoicemailSettings();
			break;
		}
	}

	@Override
	protected void refreshUi() {
		loadVoicemailSettings();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result saves the settings again, including the time zone currently held
        // by the front end.
        if(resultCode == RESULT_OK){   
            saveVoicemailSettings(); 
        }
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	public void findViews() {
		titleView = (TextView) findViewById(R.id.setting_tv_settings_title);
		titleView.setText(getResources().getString(
				R.string.settings_main_notification_title));
		
		infoIconLayout= (LinearLayout)findViewById(R.id.email_info_icon_lyt);
		timezoneLayout =  (RelativeLayout)findViewById(R.id.timezone_enable);

		voicemailSwitch = (SwitchCompat)findViewById(R.id.voicemail_notif_on_off);
		missedCallSwitch = (SwitchCompat)findViewById(R.id.miscal_notif_on_off);
		editEmailLayout = (LinearLayout) findViewById(R.id.btn_edit_email);
		emailIdView = (TextView) findViewById(R.id.email_id);
		emailStatusView = (TextView) findViewById(R.id.email_unverified);
		addEmailLayout = (LinearLayout) findViewById(R.id.wrapper_add_email_view);
		addEmailView = (TextView) findViewById(R.id.add_email_view);

		voicemailEnableView = (TextView) findViewById(R.id.voicemail_email_enable);
		missedCallEnableView = (TextView) findViewById(R.id.miscal_email_enable);
		timezoneEnableView = (TextView) findViewById(R.id.timezone_enable_tv);
		timezoneView = (TextView) findViewById(R.id.timezone_selection);
		
		emailLayout = (LinearLayout) findViewById(R.id.email_Layout);
		// The email section is made visible unconditionally. Its inner rows are switched by
		// updateEmailView.
		emailLayout.setVisibility(View.VISIBLE);
		
		leftBackLayout = (LinearLayout) findViewById(R.id.setting_ll_left_btn);
		missedCallEmailLayout = (LinearLayout) findViewById(R.id.mc_emailLayout);
	}
	/**
	 * Scans every available ID for an exact match with the front end's time zone and stores its
	 * display name in the default locale. With no match, the stored name is left as it was.
	 */
	public void updateTimeZoneName(){
		String[] ids = TimeZone.getAvailableIDs();
	    for (String id : ids) {
	        TimeZone timeZone = TimeZone.getTimeZone(id);
	        if (timeZone.getID().equals(Engine.getInstance().getFrontEnd().getTimeZone())){
				Engine.getInstance().getFrontEnd().setTimeZoneName(timeZone.getDisplayName());
	        	}
		}
				
	}

    /**
     * Only the first entry of the support flags decides whether the carrier supports voicemail.
     */
    public boolean isCarrierSupported() {
       return AppUtils.getVoicemailSupportFlags()[0];
    }
}
