/*
 * Activity for the About settings screen. onCreateContent inflates the layout, binds the option
 * rows and gives them all one click listener that dispatches by view id. The web options open
 * external pages in a browser and show a toast when no browser exists. Help and feedback prepare a
 * support conversation before opening ConversationActivity, and analytics opens AnalyticsActivity.
 * Every onStart requests storage permissions, and only after they are granted does
 * loadUserSettings fill userSettings, which help and feedback pass on.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.PermissionUtils;

/**
 * Shows the "About" section of the settings: terms and conditions,
 * privacy policy, help, feedback, guided tour, FAQ and analytics.
 */
@SuppressWarnings("deprecation")
public class UserSettingsAboutApp extends BaseActivity {

	/**
	 * Request code used for the storage permission request.
	 */
	private static final int PERMISSION_REQUEST_CODE = 1002;

	/**
	 * Used for handling On Click action for various view and button.
	 */
	private View.OnClickListener clickListener = null;

	/**
	 * To keep User setting Bean information.
	 */
	private UserSettingsBean userSettings = null;

	/**
	 * Various options shown in the About section
	 */
	private LinearLayout termsLayout = null, privacyLayout = null,
			helpLayout = null, feedbackLayout = null,
			guidedTourLayout = null, faqLayout = null, analyticsLayout = null;
	/**
	 * Rebuilt on every requestPermissions call; it routes the PermissionManager results back into
	 * this activity.
	 */
	private PermissionManager.PermissionCallback permissionCallback;

	/**
	 * Asks PermissionManager for the storage permissions under PERMISSION_REQUEST_CODE, with a
	 * callback that loads user settings on grant.
	 */
	private void requestPermissions() {
		permissionCallback = new PermissionManager.PermissionCallback() {
			@Override
			public void onPermissionsGranted(int requestCode,
					String[] permissions) {
				if (Engine.debugLog) {
					Log.e(UserSettingsAboutApp.class.getSimpleName(),
							"-----------------> On Allowed");
				}
				// refreshUi has an empty body in this class, so loadUserSettings is the step that
				// changes state here.
				refreshUi();
				loadUserSettings();
			}

			@Override
			public void onPermissionsDenied(int requestCode,
					String[] permissions, int[] grantResults) {
				if (Engine.debugLog) {
					Log.e(UserSettingsAboutApp.class.getSimpleName(),
							"-----------------> On Never Ask Again");
				}
				// On denial, a dialog built from the permission text and the denied permissions is
				// shown; its dismiss listener takes no further action.
				AppUtils.showPermissionDialog(getResources().getString(R.string.starge_and_cntct_nvr_ask),permissions,
						UserSettingsAboutApp.this, false, new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
							}
						});
			}

			@Override
			public void onRationaleNeeded(PermissionManager.PermissionRequester requester,
										  Activity activity,
										  int requestCode,
										  String[] permissions) {
				if (Engine.debugLog) {
					Log.e(UserSettingsAboutApp.class.getSimpleName(), "-----------------> On Rationale");
				}
				// This handler and onRequestResult both request again straight away with the same
				// request code, without showing a rationale first.
				requester.requestDirect(UserSettingsAboutApp.this, PERMISSION_REQUEST_CODE, permissions);
			}

			@Override
			public void onRequestResult(PermissionManager.PermissionRequester requester,
										Activity activity,
										int requestCode,
										String[] permissions,
										int[] grantResults,
										PermissionManager.RequestOrigin requestOrigin) {
				if (Engine.debugLog) {
					Log.e(UserSettingsAboutApp.class.getSimpleName(), "-----------------> On Denied");
				}
				requester.requestDirect(UserSettingsAboutApp.this, PERMISSION_REQUEST_CODE, permissions);
			}
		};
		PermissionManager.requestPermissions(PERMISSION_REQUEST_CODE, this,
				permissionCallback, PermissionUtils.storagePermissions);
	}

	@Override
	public void onPreCreate(Bundle bundle) {

	}

	@Override
	public void onCreateContent(Bundle savedInstanceState) {
		// The layout has to be set before bindViews, because findViewById resolves ids against the
		// content view.
		setContentView(R.layout.about_settings);

		bindViews();
		setupClickListeners();
	}

	@Override
	public void refreshUi() {

	}
	
	/**
	 * Bind different views to variable so it can be manage easily.
	 * 
	 * PRECONDITIONS:- Activity-Layout Component should already loaded <br>
	 */
	private void bindViews(){
		termsLayout = (LinearLayout)findViewById(R.id.setting_ll_connect_terms_and_conditions);
		privacyLayout = (LinearLayout)findViewById(R.id.setting_ll_connect_privacy_and_policy);;
		helpLayout = (LinearLayout)findViewById(R.id.setting_ll_iv_help);
		feedbackLayout = (LinearLayout)findViewById(R.id.setting_ll_iv_feedback);
		guidedTourLayout = (LinearLayout)findViewById(R.id.setting_ll_iv_guided_tour);
		faqLayout = (LinearLayout)findViewById(R.id.setting_ll_iv_faq);
		analyticsLayout = (LinearLayout)findViewById(R.id.setting_ll_iv_analytics);
		
		setActionBarTitle(this,
				R.string.settings_main_about_title);
	}
	
	/**
	 * Set up the different Listener for each view. if required
	 * 
	 * PRECONDITIONS:- views should be binded before calling <br>
	 */
	private void setupClickListeners(){
		clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// One listener serves every row, so a new option needs both a case here and a
				// setOnClickListener call below.
				int id = v.getId();
				
                switch(id)
                {
                	case R.id.setting_ll_connect_terms_and_conditions:
                
                		try{
                            // ACTION_VIEW on an http Uri lets the system pick a browser. If none
                            // is installed, startActivity throws ActivityNotFoundException, which
                            // is caught so a toast is shown instead of the activity failing.
                            Uri uri = Uri
                                    .parse("http://www.example/terms.html");
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(i);
                		} catch (ActivityNotFoundException e) {
                			if (Engine.debugLog) {
                				WelravoApp.getAppHelper().logError("UserSettingsAboutApp Browser activity not found ");
                			}
                			Toast.makeText(getApplicationContext(), R.string.no_browser_found, Toast.LENGTH_LONG).show();
                		}
                        
                		break;
                	case R.id.setting_ll_connect_privacy_and_policy:
                		
                		try{
                            Uri uri = Uri.parse("http://www.example/privacy.html");
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(i);
                		} catch (ActivityNotFoundException e) {
                			if (Engine.debugLog) {
                				WelravoApp.getAppHelper().logError("UserSettingsAboutApp Browser activity not found ");
                			}
                			Toast.makeText(getApplicationContext(), R.string.no_browser_found, Toast.LENGTH_LONG).show();
                		}
                		
                		
                		break;
                	case R.id.setting_ll_iv_help:
                	{
     					// userSettings is still null here unless the permission grant has already
     					// run loadUserSettings, so prepareSupportConversation can receive null.
     					prepareSupportConversation("IVSupport", userSettings);
                		Intent intent = new Intent(getApplicationContext(),ConversationActivity.class);
                		intent.putExtra("FINISH_AND_CLOSE", true);
     					startActivity(intent);
                	}
                		break;
                	case R.id.setting_ll_iv_feedback:
                	{
                		
     					// Same flow as help, differing only in the conversation name passed to
     					// prepareSupportConversation.
     					prepareSupportConversation("IVFeedback", userSettings);
     					Intent intent = new Intent(getApplicationContext(),ConversationActivity.class);
                		intent.putExtra("FINISH_AND_CLOSE", true);
     					startActivity(intent);
                	}
                		break;
                	case R.id.setting_ll_iv_faq:                		
                		try{
                            Uri uri = Uri.parse("http://www.example/faqs.html");
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(i);
                		} catch (ActivityNotFoundException e) {
                			if (Engine.debugLog) {
                				WelravoApp.getAppHelper().logError("UserSettingsAboutApp Browser activity not found ");
                			}
                			Toast.makeText(getApplicationContext(), R.string.no_browser_found, Toast.LENGTH_LONG).show();
                		}
                		
                		break;
                	case R.id.setting_ll_iv_analytics:
                		Intent analyticsIntent = new Intent(UserSettingsAboutApp.this,
     					AnalyticsActivity.class);
                		startActivity(analyticsIntent);
                		break;
                	
                }
			}
		};
		
		
		// Relies on bindViews having run; a row id missing from the layout would leave its field
		// null and throw a NullPointerException here.
		termsLayout.setOnClickListener(clickListener); 
		privacyLayout.setOnClickListener(clickListener);
		helpLayout.setOnClickListener(clickListener);
		feedbackLayout.setOnClickListener(clickListener);
		guidedTourLayout.setOnClickListener(clickListener);
		faqLayout.setOnClickListener(clickListener);
		analyticsLayout.setOnClickListener(clickListener);
	}
	
	/**
	 * Get the User setting information and initialize the user setting bean.
	 */
	private void loadUserSettings() {
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().logDebug(
					"onCreate() : usersettingBean is not null");
		}
		// Replaces any previous bean, so each permission grant on a later onStart reloads fresh
		// settings.
		userSettings = getUserSettings();
	}

	@Override
	protected void onStart() {

		super.onStart();
		// Requesting on every start rechecks permission whenever the user returns, for example
		// after changing it in system settings.
		requestPermissions();
	}
}
