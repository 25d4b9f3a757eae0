/*
 * Builds the settings menu screen. onCreateContent inflates the layout, binds the rows in
 * initViews, then initListeners routes every row tap through one shared click listener that
 * switches on the view id and starts the matching screen. Some rows appear or hide based on values
 * read from Engine's front end: the VoIP row when the screen is created, the carrier support row
 * after the storage permission request made in onStart returns, and the upgrade row when a
 * background update check finishes. Long presses on the version row toggle debug logging, and a
 * long press on the missed call row opens an emulation screen when verbose logging is on.
 * initViews must run before initListeners, because the listeners are attached to the views it
 * stores.
 */
package com.welravo.instavoice;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.reachme.activity.ReachMeCallSettingsActivity;

public class UserSettingsActivity extends BaseActivity
{
	private LinearLayout mainView = null;
	private RelativeLayout accountView = null;
	private RelativeLayout chatView = null;
	private RelativeLayout voiceToTextView = null;
	private RelativeLayout voipView = null;
	private RelativeLayout carrierSupportView = null;
	private RelativeLayout missedCallView = null;
	private RelativeLayout notificationView = null;
	private RelativeLayout voicemailGreetingsView = null;
	private LinearLayout profileView = null;
	private LinearLayout aboutAppView = null;
	private RelativeLayout shareView = null;
	private ImageView carrierSupportImage = null;
	private TextView carrierTitleView = null;
	private Button updateButton;
	private TextView appVersionTextView = null;
	private RelativeLayout appVersionView = null;
	private RelativeLayout upgradeView = null;
	private View.OnClickListener clickListener = null;
	private View.OnLongClickListener logLongClickListener;
	private View.OnLongClickListener emulateLongClickListener;
	/**
	 * Support address cached by updateCarrierSupport; the carrier support click parses this field
	 * instead of asking the front end again.
	 */
	private String carrierUrl = null;
	private TextView setupTextView;
	/**
	 * Only READ_EXTERNAL_STORAGE is involved: onStart requests it, and updateCarrierSupport checks
	 * it before loading the carrier logo.
	 */
	String[] storagePermissions = {
			Manifest.permission.READ_EXTERNAL_STORAGE
	};
	/**
	 * Receives the outcome of the request made in onStart with code 1002. Both the granted and
	 * denied paths end in updateCarrierSupport, so the carrier row is refreshed whatever the user
	 * chooses.
	 */
	private PermissionManager.PermissionCallback permissionCallback =
			new PermissionManager.PermissionCallback() {
				@Override
				public void onPermissionsGranted(int requestCode, String[] permissions) {
					// A grant loads the logo, then runs refreshUi, then
					// updateCarrierSupport. updateCarrierSupport loads the logo again when storage
					// is granted, so one grant can load it twice.
					loadCarrierImage();
					refreshUi();
					updateCarrierSupport();
				}

				@Override
				public void onPermissionsDenied(int requestCode, String[] permissions, int[] grantResults) {
					updateCarrierSupport();
					// After a denial, a dialog built from the starge_and_cntct_nvr_ask string is
					// shown for the denied permissions; its dismiss listener is empty, so closing
					// it changes nothing on this screen.
					AppUtils.showPermissionDialog(getResources().getString(R.string.starge_and_cntct_nvr_ask), permissions,UserSettingsActivity.this,false,new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {

						}
					});
				}

				@Override
				public void onRationaleNeeded(PermissionManager.PermissionRequester requester, Activity activity,
											  int requestCode, String[] permissions) {
					// No explanation is shown when a rationale is needed; the same permissions are
					// requested again directly with code 1002.
					requester.requestDirect(UserSettingsActivity.this, 1002, permissions);
				}

				@Override
				public void onRequestResult(PermissionManager.PermissionRequester requester, Activity activity,
											int requestCode, String[] permissions, int[] grantResults,
											PermissionManager.RequestOrigin origin) {
					// Only results that PermissionManager marks as user-originated trigger another
					// direct request; any other origin ends without one.
					if (origin == PermissionManager.RequestOrigin.USER) {
						requester.requestDirect(UserSettingsActivity.this, 1002, permissions);
					}
				}
			};

	/**
	 * Tries the market: scheme first, and if no activity handles it, opens the same package id as
	 * a web store address.
	 */
	private void openPlayStore() {
		final String appName = this.getPackageName();
		try {
			this.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + appName)));
		} catch (android.content.ActivityNotFoundException anfe) {
			this.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://play.google.com/store/apps/details?id="
							+ appName)));
		}
	}

	/**
	 * Returns the installed versionName, or an empty string if the package manager cannot find
	 * this package; for example, versionName 3.2 is shown as "3.2 (d)" while debug logging is on.
	 */
	private String getAppVersion() {
		String appVersion = "";
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return appVersion;
		}
		appVersion = pInfo.versionName;
		return appVersion;
	}

	/**
	 * Shows the carrier row only when the support URL is non-empty, titles it with the carrier
	 * name when one exists, and loads the logo only if storage access is granted. Whatever the
	 * URL, it then shows the voice-to-text row, posts an engine event flagged as coming from
	 * settings, sets the sync helper's current screen and sets the title.
	 */
	private void updateCarrierSupport() {

		this.carrierUrl = Engine.getInstance().getFrontEnd().getCarrierSupportUrl();
		if (TextUtils.isEmpty(this.carrierUrl))
			this.carrierSupportView.setVisibility(View.GONE);
		else {
			this.carrierSupportView.setVisibility(View.VISIBLE);
			String carrier_name = Engine.getInstance().getFrontEnd().getCarrierName();
			if(!TextUtils.isEmpty(carrier_name)){
				// getString with an argument formats the support_carrier resource, so the carrier
				// name is substituted into its placeholder.
				carrierTitleView.setText(getResources().getString(R.string.support_carrier , carrier_name));
			}else {
				carrierTitleView.setText(getResources().getString(R.string.settings_carrier_support));
			}
			if(PermissionUtils.hasPermissions((Context) this,storagePermissions))
				loadCarrierImage();
		}

		voiceToTextView.setVisibility(View.VISIBLE);
		UiEvent uiEvt = new UiEvent();
		uiEvt.isFromSettings = true;
		// The engine event is posted with arguments 1 and 59 and the isFromSettings flag set;
		// onCreateContent posts a separate one with 23 and isSettingsOpened.
		Engine.getInstance().addEngineEvent(1, 59, uiEvt);

		Engine.getInstance().contactSyncHelper.setCurrentScreen("Settings");
		setScreenTitle(this, R.string.menu_settings);
	}

	/**
	 * Looks the VoIP row up again on each call and attaches clickListener to it, so this must run
	 * after initListeners has created that listener. A status of exactly 1 shows the row; any
	 * other value hides it and switches the setup caption to fixed English text.
	 */
	private void updateVoipVisibility() {
		int voipVisibility = Engine.getInstance().getFrontEnd().getVoipStatus();
		voipView = (RelativeLayout) findViewById(R.id.setting_main_view_voip);
		voipView.setOnClickListener(this.clickListener);
		if (voipVisibility == 1) {
			voipView.setVisibility(View.VISIBLE);
			setupTextView.setText(getResources().getString(R.string.setting_main_view_missedcall_sub_title));
		} else {
			voipView.setVisibility(View.GONE);
			setupTextView.setText("Activate Voicemails & Missed Call Alerts");
		}
	}

	/**
	 * Asks the front end in the background whether an app update is available, then shows or hides
	 * the upgrade row on the UI thread.
	 */
	class SuggestedContactsTask extends AsyncTask<Void, Void, Boolean>
	{
		protected Boolean doInBackground(Void... url)
		{
			// Starts as false, so any exception in the check leaves the upgrade row hidden.
			Boolean suggestedContactResponse = false;
			try {
				suggestedContactResponse = Engine.getInstance().getFrontEnd().isAppUpdateAvailable(WelravoApp.getAppContext());
			}
			catch (Exception e) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().logError(
							"Exception in SuggestedContactsAsapter : : "
									+ e.getMessage());
				e.printStackTrace();
			}
			return suggestedContactResponse;
		}

		protected void updateUpgradeVisibility(Boolean isVisible){
			if(isVisible)
				upgradeView.setVisibility(View.VISIBLE);
			else
				upgradeView.setVisibility(View.GONE);
		}

		/**
		 * onPostExecute runs on the UI thread, which is why the visibility change is made here and
		 * not in doInBackground.
		 */
		protected void onPostExecute(Boolean suggestedContactResponse)
		{
			updateUpgradeVisibility(suggestedContactResponse);
		}
	}

	/**
	 * Binds layout views to fields and must follow setContentView. It also fills in the version
	 * text and makes the version and missed call views long-clickable for the listeners set in
	 * initListeners. voipView is not bound here; updateVoipVisibility binds it.
	 */
	private void initViews()
	{
		this.mainView = (LinearLayout) findViewById(R.id.setting_main_view);
		this.accountView = (RelativeLayout) findViewById(R.id.setting_main_view_account);
		this.chatView = (RelativeLayout) findViewById(R.id.setting_main_view_chat);
		this.voiceToTextView = (RelativeLayout) findViewById(R.id.setting_main_view_voice_to_text);
		this.carrierSupportView = (RelativeLayout) findViewById(R.id.setting_main_view_carrier_support);
		this.carrierSupportImage = (ImageView) findViewById(R.id.carrier_support_image);
		this.carrierTitleView = (TextView) findViewById(R.id.setting_main_view_carrier_title);
		this.updateButton = (Button) findViewById(R.id.setting_main_update_button);
		this.upgradeView = (RelativeLayout) findViewById(R.id.setting_main_view_upgrade);
		this.appVersionTextView = (TextView) findViewById(R.id.setting_main_appversion_tv);
		this.appVersionTextView.setLongClickable(true);
		this.appVersionTextView.setText(getAppVersion() + (Engine.debugLog?" (d)":""));
		this.appVersionView = (RelativeLayout) findViewById(R.id.setting_main_appversion);
		this.profileView = (LinearLayout) findViewById (R.id.setting_main_view_profile);
		this.aboutAppView = (LinearLayout) findViewById (R.id.setting_main_view_about_app);
		this.shareView = (RelativeLayout) findViewById (R.id.setting_main_view_share);
		this.missedCallView = (RelativeLayout) findViewById (R.id.setting_main_view_missedcall);
		this.notificationView = (RelativeLayout) findViewById (R.id.setting_main_view_notification);
		this.voicemailGreetingsView = (RelativeLayout) findViewById (R.id.setting_main_view_voicemail_greetings);
		this.missedCallView.setLongClickable(true);
		this.setupTextView = (TextView) findViewById(R.id.setup_txt);



	}



	/**
	 * Builds one click listener that dispatches on the clicked view's id and attaches it to each
	 * row and to the update button; the VoIP row receives it later in updateVoipVisibility.
	 */
	private void initListeners()
	{
		clickListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				switch (v.getId())
				{
				case (R.id.setting_main_update_button):
					openPlayStore();
					break;
				case (R.id.setting_main_view_chat):{
					startActivity(new Intent(UserSettingsActivity.this,ChatSettingsActivity.class));
				}
					break;

				case (R.id.setting_main_view_voice_to_text):{
					startActivity(new Intent(UserSettingsActivity.this,VoiceToTextSettingsActivity.class));
				}
					break;

				case (R.id.setting_main_view_carrier_support):
					try
					{
						// Without a network, a network-strength message is shown and the browser
						// is not opened.
						if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
							showMessage(AppUtils.getNetworkStrengthMessage(getApplicationContext()), 49, false, Toast.LENGTH_LONG);
							break;
						} else {
							// carrierUrl is the value cached by updateCarrierSupport, which makes
							// this row visible only when that URL is non-empty.
							Uri carrierSupportUrl = Uri.parse(carrierUrl);
							Intent carrierSupportIntent = new Intent(
									Intent.ACTION_VIEW);
							carrierSupportIntent.setData(carrierSupportUrl);
							startActivity(carrierSupportIntent);
							break;
						}
					} catch (ActivityNotFoundException e)
					{
						// Reached when no installed app can view the URL; the user sees a
						// no-browser toast instead.
						if (Engine.debugLog)
							WelravoApp.getAppHelper().logDebug(
									"UserSettingsAboutApp Browser activity not found ");
						Toast.makeText(getApplicationContext(),
								R.string.no_browser_found, Toast.LENGTH_LONG).show();
					}

					break;


				case (R.id.setting_main_view_account):
					// The account screen is opened through the screen navigator by id rather than
					// by an explicit Intent like the other rows.
					Engine.getInstance().getScreenNavigator()
					.openScreen(UserSettingsActivity.this, 38, true, 6);
					break;
				case (R.id.setting_main_view_voip):
					startActivity(new Intent(UserSettingsActivity.this,ReachMeCallSettingsActivity.class));
					break;
				case (R.id.setting_main_view_missedcall):
					startActivity(new Intent(UserSettingsActivity.this,PhoneListActivity.class));
					break;
				case (R.id.setting_main_view_notification):
					startActivity(new Intent(UserSettingsActivity.this,EmailNotificationActivity.class));
					break;

				case (R.id.setting_main_view_voicemail_greetings):
					startActivity(new Intent(UserSettingsActivity.this,VoiceMailGreetingsActivity.class));
					break;

				case (R.id.setting_main_view_profile):{
					Intent profileActivityIntent = new Intent (UserSettingsActivity.this, MyProfileActivity.class);
					profileActivityIntent.putExtra ("edit", true);
					startActivity(profileActivityIntent);
				}
					break;
				case (R.id.setting_main_view_about_app):
					startActivity(new Intent(UserSettingsActivity.this,
							UserSettingsAboutApp.class));
					break;
				case (R.id.setting_main_view_share):
					// This case has no break and falls into default, which only breaks, so the
					// outcome is the same.
					startActivity(new Intent(UserSettingsActivity.this,ShareSettingsActivity.class));
				default:
					break;
				}
			}
		};
		updateButton.setOnClickListener(this.clickListener);
		chatView.setOnClickListener(clickListener);
		voiceToTextView.setOnClickListener(clickListener);
		carrierSupportView.setOnClickListener(clickListener);
		accountView.setOnClickListener(clickListener);
		missedCallView.setOnClickListener(clickListener);
		notificationView.setOnClickListener(clickListener);
		voicemailGreetingsView.setOnClickListener(clickListener);
		profileView.setOnClickListener(clickListener);
		aboutAppView.setOnClickListener(clickListener);
		shareView.setOnClickListener(clickListener);

		// Long press on the version toggles debug logging
		logLongClickListener = new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				try {
					// The static flag is flipped first and then passed to the front end. The
					// version text is redrawn so the " (d)" suffix matches the new state.
					Engine.debugLog = !Engine.debugLog;
					Engine.getInstance().getFrontEnd().setDebugLogEnabled(Engine.debugLog);
					showMessage(Engine.debugLog?"Log enabled":"Log disabled",
							48, false, Toast.LENGTH_LONG);
					appVersionTextView.setText(getAppVersion()
							+ (Engine.debugLog?" (d)":""));
				}
				catch (Throwable e) {
					if (Engine.debugLog)
						WelravoApp.getAppHelper().logError(
								"onLongClick() : " + e.getMessage());
					// Returning false reports the long press as not handled.
					return false;
				}
				return true;
			}
		};

		emulateLongClickListener = new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				boolean returnValue = true;
				try {
				   // Without verbose logging the long press does nothing, yet it still returns
				   // true. That consumes the event, so no click fires when the finger lifts.
				   if(Engine.verboseLog){
					   Intent missedCallIntent = new Intent(UserSettingsActivity.this,EmulateMissedCallActivity.class);
					   startActivity(missedCallIntent);
				   }
				}
				catch (Throwable t) {
					returnValue = false;
					if (Engine.debugLog)
						WelravoApp.getAppHelper().logError(
								"onLongClick() : " + t.getMessage());
				}
				return returnValue;
			}
		};
		// The missed call row carries both listeners: a tap opens the phone list, and a long press
		// opens the emulator.
		missedCallView.setOnLongClickListener(emulateLongClickListener);
		appVersionTextView.setOnLongClickListener(logLongClickListener);
		appVersionView.setOnLongClickListener(logLongClickListener);
	}


	/*****************************************************************************
	 * Section which overrides base activities
	 * 
	 *****************************************************************************/


	@Override
	public void onPreCreate(Bundle savedInstanceState) {
	}

	/**
	 * Order matters here. Views are bound before listeners are built, the update check starts, and
	 * an engine event marks settings as opened. updateVoipVisibility runs last because it attaches
	 * the clickListener created in initListeners.
	 */
	@Override
	public void onCreateContent(Bundle savedInstanceState)
	{
		setContentView(R.layout.user_settings);
		this.initViews();
		this.initListeners();
		new SuggestedContactsTask().execute();

		UiEvent uiEvent = new UiEvent();
		uiEvent.isSettingsOpened = true;
		Engine.getInstance().addEngineEvent(1, 23, uiEvent);
		updateVoipVisibility();
	}

	/**
	 * Empty, so the refreshUi call in the grant callback changes nothing on this screen.
	 */
	@Override
	protected void refreshUi() {
	}

	@Override
	public void onBackPressed()
	{
		// Back is delegated to handleBack instead of the default super.onBackPressed.
		handleBack();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so each return to this screen asks PermissionManager again with
		// code 1002, and updateCarrierSupport then runs from the callback.
		PermissionManager.requestPermissions(1002, UserSettingsActivity.this, permissionCallback, storagePermissions);
	}

	/**
	 * Decodes the bundled settings_iv_icon only to read its size, then loads the carrier logo at
	 * that width and height. For example, a 48x48 icon makes the logo load at 48x48 and resizes
	 * the image view to 48x48. If the URL is empty or loading returns null, the stock carrier
	 * support drawable is shown and the view keeps its current size.
	 */
	public void loadCarrierImage() {

		Bitmap carrierImageBitmap = null;

		String carrierImageUrl = Engine.getInstance().getFrontEnd().getCarrierLogoUrl();

		Bitmap canvasBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
				R.drawable.settings_iv_icon);

		final int canvasWidth = canvasBitmap.getWidth();
		final int canvasHeight = canvasBitmap.getHeight();

		if(!TextUtils.isEmpty(carrierImageUrl))
			carrierImageBitmap = AppUtils.loadBitmapWithRetry(carrierImageUrl, canvasWidth, canvasHeight, true);

		boolean shouldUseDefaultImage;
		shouldUseDefaultImage = carrierImageBitmap == null;


		if(shouldUseDefaultImage)
			carrierSupportImage.setImageResource(R.drawable.settings_carrier_support);
		else {
			// The cast depends on the image view sitting inside a LinearLayout. Sizing the view to
			// the icon makes a downloaded logo take the same space as the icon.
			final LinearLayout.LayoutParams params  = (LinearLayout.LayoutParams) carrierSupportImage.getLayoutParams();
			params.height = canvasHeight;
			params.width = canvasWidth;
			carrierSupportImage.setLayoutParams(params);

			carrierSupportImage.setImageBitmap(carrierImageBitmap);
		}

	}
}
