/*
 * Runs the settings screen: one click listener switches on view id for every row, a
 * UserSettingsBean holds the user's choices, and updateScreen() redraws the rows from that bean
 * and from front-end flags. handleEvent() and refreshUi() both reload the bean through
 * getUserSettings() and then call updateScreen(). The toggles change the views and the bean
 * together. The voicemail, record-time and posting toggles then push the bean through
 * saveSettingsIfChanged(), which sends it only while settingsChanged is set. Record time is chosen
 * from a ListView that takes the place of the scroll content, and in that mode the header's left
 * button closes the list instead of leaving the screen. Share location and vobolo state are kept
 * in the front end as well as, or instead of, the bean.
 */
package com.welravo.instavoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.adapter.SettingsListAdapter;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.PermissionUtils;

import java.util.ArrayList;

public class SettingsActivity extends BaseActivity {

	private Button instavoiceButton = null;
	private Button signOutButton = null;
	private LinearLayout leftButton = null;
	private ImageView leftArrow = null;

	private TextView appVersionText = null;

	private View.OnClickListener clickListener = null;
	private TextView changePassModeText = null;
	/**
	 * Installed as the app helper's log tag in onCreateContent() before any logging from this
	 * screen.
	 */
	private String logTag = "SettingsActivitye";

	private ImageView rightMarkImage = null;
	private LinearLayout rightMarkLayout = null;
	private LinearLayout contactUploadLayout = null;

	/**
	 * Set by each click that edits a saved setting and cleared only by saveSettingsIfChanged(). A
	 * click that sets it without saving, such as opening the record-time list or tapping the fb or
	 * tw connect row, leaves it set, so the next save path sends the bean.
	 */
	private boolean settingsChanged = false;

	/**
	 * Most toggles act only while this frame is GONE, and bindViews() hides it at start.
	 */
	private FrameLayout overlayFrame = null;

	private Button cancelButton = null;
	private Button saveButton = null;
	private LinearLayout changePassLayout = null;
	private LinearLayout postFbLayout = null;
	private LinearLayout postTwLayout = null;
	private TextView postFbOnText = null;
	private TextView postFbOffText = null;
	private TextView postTwOnText = null;
	private TextView postTwOffText = null;
	private LinearLayout voboloFbConnectLayout = null;
	private LinearLayout voboloTwConnectLayout = null;
	private LinearLayout fbFriendLayout = null;
	private LinearLayout twFriendLayout = null;
	private TextView shareLocOnText = null;
	private TextView voboloOnText = null;
	private TextView voboloOffText = null;
	private TextView shareLocOffText = null;

	private LinearLayout helpLayout = null;
	private LinearLayout feedbackLayout = null;
	private LinearLayout guidedTourLayout = null;
	private LinearLayout privacyLayout = null;
	private RelativeLayout headerLayout = null;
	private TextView fbConnectText = null;
	private TextView twConnectText = null;
	private ToggleButton toggleButton = null;
	/**
	 * Empty until the record-time row is tapped, then "RECORDTIME". onItemClick() stores a pick
	 * only in that mode, and nothing here sets it back.
	 */
	private String currentListMode = "";

	private ArrayList<String> deviceStorageOptions = null;
	/**
	 * Holds the choices offered in the record-time list. The item listener reads it by clicked
	 * position, so the adapter must be built on this same list for the positions to line up.
	 */
	private ArrayList<String> recordTimeOptions = null;

	private TextView voicemailOnText = null;
	private TextView voicemailOffText = null;
	private LinearLayout voicemailLayout = null;
	private TextView recordTimeText = null;


	private android.widget.AdapterView.OnItemClickListener itemClickListener = null;

	/**
	 * optionListView and scrollLayout share the body of the screen, and the show and hide list
	 * methods keep exactly one of them visible.
	 */
	private ListView optionListView = null;
	private LinearLayout scrollLayout = null;

	private LinearLayout recordTimeLayout = null;
	private LinearLayout termsLayout = null;

	/**
	 * Toggles write their new values here, and saveSettingsIfChanged() hands this whole object to
	 * updateUserSettings(). handleEvent() and refreshUi() replace the reference with the result of
	 * getUserSettings().
	 */
	private UserSettingsBean userSettings = null;

	private TextView titleText = null;
 
	private TextView termsText = null;
	private TextView privacyText = null;
	private SettingsListAdapter optionAdapter = null;
	private LinearLayout shareLocLayout = null;
	private LinearLayout voboloLayout = null;
	private LinearLayout faqLayout = null;


	private void bindTitleViews() {
		Engine.getInstance().getFrontEnd();
		titleText = (TextView) findViewById(R.id.settings_tv_settings_title);

		TextView ivHelp = (TextView) findViewById(R.id.settings_tv_iv_help);

		TextView ivFaq = (TextView) findViewById(R.id.settings_tv_iv_faq);

		TextView appVersion = (TextView) findViewById(R.id.settings_tv_appversion);

		TextView ivFeedback = (TextView) findViewById(R.id.settings_tv_iv_feedback);

		TextView ivGuidedTour = (TextView) findViewById(R.id.settings_tv_iv_guided_tour);

		TextView mobileOpSettings = (TextView) findViewById(R.id.settings_tv_mobile_op_settings);

		TextView enableVoicemail = (TextView) findViewById(R.id.settings_tv_enable_voicemail);

		TextView instavoiceAcc = (TextView) findViewById(R.id.settings_tv_instavoice_accnt);

		TextView changePass = (TextView) findViewById(R.id.settings_tv_change_pass);

		TextView recordingTime = (TextView) findViewById(R.id.settings_tv_recording_time);

		TextView voboloSettings = (TextView) findViewById(R.id.settings_tv_vobolo_settings);

		TextView facebookSettings = (TextView) findViewById(R.id.settings_fb_account_setting_tv);

		TextView postVoboloFb = (TextView) findViewById(R.id.settings_tv_post_vobolo_facebook);

		TextView tFriendSettings = (TextView) findViewById(R.id.settings_tv_twitter_friend_settings);

		TextView voiceSmsSettings = (TextView) findViewById(R.id.settings_tv_voice_sms_settings);

		TextView settingsChanged = (TextView) findViewById(R.id.settings_setting_changed);

		TextView askPermission = (TextView) findViewById(R.id.settings_ask_permission);

		Button negativeButton = (Button) findViewById(R.id.settings_cancel_btn);

		Button postivebutton = (Button) findViewById(R.id.settings_save_btn);


	}

	/**
	 * Reads versionName for this package from the PackageManager. If the lookup throws
	 * NameNotFoundException, the empty string is returned instead, so the version row stays blank.
	 */
	private String getAppVersion() {
		String versionName = "";
		PackageInfo manager;
		try {
			manager = getPackageManager().getPackageInfo(getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			return versionName;
		}
		versionName = manager.versionName;
		return versionName;
	}

	@Override
	public void onPreCreate(Bundle bundle) {
		// The same 6 is passed as the last argument of most showUi() calls made from this screen.
		uiType = 6;
	}

	@Override
	public void handleEvent(Message message) {
		if (Engine.logEnabled)
			WelravoApp.getAppHelper().logInfo(
					"handleEvent() : EventType= " + message.what);
		// Event 17 dismisses the progress indicator and asks the UI controller for screen 15. The
		// grouped events reload and redraw, and any other event is ignored.
		switch (message.what) {
		case 17:
			hideProgress();
			Engine.getInstance().getUiController().showUi(this,
					15, true, 6);
			break;

		case 21:
		case 32:
		case 33:
		case 59:
		case 71:
		case 74:
		case 75:
		case 77:
		case 99:
		case 100:
		case 101:
		case 102:
			// These events refresh the screen only when handleResultCode() accepts arg1.
			// Otherwise the current display stays as it is.
			if (handleResultCode(message.arg1)) {
				if (Engine.logEnabled)
					WelravoApp.getAppHelper().logDebug(
							"handleEvent() : usersetting Bena is not null");
				// Reload before redrawing, because updateScreen() draws only from the userSettings
				// field and the front end, never from the views.
				userSettings = getUserSettings();
				updateScreen();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreateContent(Bundle savedInstanceState) {

		// The layout must be in place before bindViews() looks up views by id.
		setContentView(R.layout.settings);
		WelravoApp.getAppHelper().setLogTag(logTag);

		// The listeners are built first because bindViews() hands the clickListener and
		// itemClickListener fields to the views. In the other order each view would get a null
		// listener, and taps would do nothing.
		createClickListener();
		createItemClickListener();
		bindViews();

		bindTitleViews();
		// Builds recordTimeOptions, which the record-time click later passes to
		// SettingsListAdapter.
		initOptionLists();

		if (Engine.logEnabled)
			WelravoApp.getAppHelper().logInfo(
					"onCreate() : UItype= " + uiType);

	}

	@Override
	protected void refreshUi() {
		// Same reload and redraw as an accepted event in handleEvent(), but without any
		// result-code check.
		userSettings = getUserSettings();
		updateScreen();
	}

	private void bindViews() {
		headerLayout = (RelativeLayout) findViewById(R.id.settings_rl_header);
		voboloLayout = (LinearLayout) findViewById(R.id.settings_ll_vobolo_on_off);

		shareLocLayout = (LinearLayout) findViewById(R.id.settings_ll_share_loc_on_off);

		voboloOnText = (TextView) findViewById(R.id.settings_tv_vobolo_on);

		voboloOffText = (TextView) findViewById(R.id.settings_tv_vobolo_off);

		appVersionText = (TextView) findViewById(R.id.settings_tv_app_version);
		TextView appversion = (TextView) findViewById(R.id.settings_tv_appversion);

		voboloFbConnectLayout = (LinearLayout) findViewById(R.id.settings_ll_connect_vobolo_fb);
		voboloTwConnectLayout = (LinearLayout) findViewById(R.id.settings_ll_connect_vobolo_tw_vbpost);

		instavoiceButton = (Button) findViewById(R.id.settings_btn_instavoice_btn);
		// The "back" tag marks normal header mode. showRecordTimeList() swaps it for "cross", and
		// the left-button click reads the tag to choose between closing the list and leaving the
		// screen.
		instavoiceButton.setTag("back");
		instavoiceButton.setOnClickListener(clickListener);

		leftButton = (LinearLayout) findViewById(R.id.settings_ll_left_btn);
		leftButton.setOnClickListener(clickListener);
		leftButton.setTag("back");

		signOutButton = (Button) findViewById(R.id.settings_change_signout_btn);
		signOutButton.setOnClickListener(clickListener);

		leftArrow = (ImageView) findViewById(R.id.settings_iv_leftarrow);

		rightMarkImage = (ImageView) findViewById(R.id.settings_btn_right_mark);
		rightMarkImage.setOnClickListener(clickListener);
		rightMarkLayout = (LinearLayout) findViewById(R.id.settings_ll_right_mark);
		rightMarkLayout.setOnClickListener(clickListener);

		changePassModeText = (TextView) findViewById(R.id.settings_tv_change_pass_mode);
		// Filled once from the front end's password mode at bind time. updateScreen() does not
		// touch it.
		changePassModeText.setText(AppUtils
				.formatPasswordMode(Engine.getInstance().getFrontEnd().getPasswordMode()));

		overlayFrame = (FrameLayout) findViewById(R.id.settings_frame);
		overlayFrame.setVisibility(View.GONE);

		cancelButton = (Button) findViewById(R.id.settings_cancel_btn);
		cancelButton.setOnClickListener(clickListener);
		saveButton = (Button) findViewById(R.id.settings_save_btn);
		saveButton.setOnClickListener(clickListener);
		changePassLayout = (LinearLayout) findViewById(R.id.settings_ll_change_pass);
		changePassLayout.setOnClickListener(clickListener);

		fbFriendLayout = (LinearLayout) findViewById(R.id.settings_ll_fb_friend_on_off);
		postFbLayout = (LinearLayout) findViewById(R.id.settings_ll_post_vobolo_fb_on_off);
		postFbLayout.setOnClickListener(clickListener);
		postTwLayout = (LinearLayout) findViewById(R.id.settings_ll_post_vobolo_tw_on_off);
		postTwLayout.setOnClickListener(clickListener);

		postFbOnText = (TextView) findViewById(R.id.settings_tv_post_vobolo_fb_on);
		postFbOffText = (TextView) findViewById(R.id.settings_tv_post_vobolo_fb_off);
		postTwOnText = (TextView) findViewById(R.id.settings_tv_post_vobolo_tw_on);
		postTwOffText = (TextView) findViewById(R.id.settings_tv_post_vobolo_tw_off);

		shareLocOnText = (TextView) findViewById(R.id.settings_tv_share_loc_on);

		shareLocOffText = (TextView) findViewById(R.id.settings_tv_share_loc_off);
		shareLocLayout.setOnClickListener(clickListener);
		voboloLayout.setOnClickListener(clickListener);

		fbFriendLayout.setOnClickListener(clickListener);
		// The "connect" tag is set here and again by updateScreen() when not connected, but the
		// click handler decides by the bean's isFb_connected() and isTw_connected(), not by this
		// tag.
		fbFriendLayout.setTag("connect");

		twFriendLayout = (LinearLayout) findViewById(R.id.settings_ll_tw_friend_on_off);
		twFriendLayout.setOnClickListener(clickListener);
		twFriendLayout.setTag("connect");

		helpLayout = (LinearLayout) findViewById(R.id.settings_ll_iv_help);
		helpLayout.setOnClickListener(clickListener);

		feedbackLayout = (LinearLayout) findViewById(R.id.settings_ll_iv_feedback);

		guidedTourLayout = (LinearLayout) findViewById(R.id.settings_ll_iv_guided_tour);

		feedbackLayout.setOnClickListener(clickListener);
		guidedTourLayout.setOnClickListener(clickListener);

		termsLayout = (LinearLayout) findViewById(R.id.settings_ll_connect_terms_and_conditions);
		termsLayout.setOnClickListener(clickListener);
		privacyLayout = (LinearLayout) findViewById(R.id.settings_ll_connect_privacy_and_policy);
		privacyLayout.setOnClickListener(clickListener);

		fbConnectText = (TextView) findViewById(R.id.settings_tv_fb_connect);
		twConnectText = (TextView) findViewById(R.id.settings_tv_tw_friend_connect);

		optionListView = (ListView) findViewById(R.id.settings_listview);
		// Hidden until showRecordTimeList(). The listener is attached now so that the first pick
		// is handled.
		optionListView.setOnItemClickListener(itemClickListener);
		optionListView.setVisibility(View.GONE);

		scrollLayout = (LinearLayout) findViewById(R.id.settings_ll_scroll);

		// Placeholder bean so clicks before the first resume do not meet a null field.
		// refreshUi() replaces it with getUserSettings().
		userSettings = new UserSettingsBean();

		recordTimeLayout = (LinearLayout) findViewById(R.id.settings_ll_max_recrd_time_select);
		recordTimeLayout.setOnClickListener(clickListener);

		recordTimeText = (TextView) findViewById(R.id.settings_tv_recrd_time_select);
		// Shown until updateScreen() finds a non-empty record time in the settings.
		recordTimeText.setText("2 Min");

		voicemailOnText = (TextView) findViewById(R.id.settings_tv_enbl_voicemail_on);

		voicemailOffText = (TextView) findViewById(R.id.settings_tv_enbl_voicemail_off);

		voicemailLayout = (LinearLayout) findViewById(R.id.settings_ll_enbl_voicemail_on_off);
		voicemailLayout.setOnClickListener(clickListener);
		// Starts as "n", so a voicemail tap before any redraw turns voicemail on. updateScreen()
		// later sets it to match isVsms_allowed().
		voicemailLayout.setTag("n");

		titleText = (TextView) findViewById(R.id.settings_tv_settings_title);

		faqLayout = (LinearLayout) findViewById(R.id.settings_ll_iv_faq);
		faqLayout.setOnClickListener(clickListener);

		// An empty string here means getAppVersion() could not find this package.
		appVersionText.setText(getAppVersion());

		termsText = (TextView) findViewById(R.id.settings_tv_t_and_c);
		privacyText = (TextView) findViewById(R.id.settings_tv_privacy_policy);
		contactUploadLayout = (LinearLayout) findViewById(R.id.settings_ll_contact_upload_on_off);
		contactUploadLayout.setOnClickListener(clickListener);
	}

	private void createItemClickListener() {
		itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowid) {
				// Only record-time mode stores a pick. In any other mode the click just closes the
				// list.
				if (currentListMode
						.equalsIgnoreCase("RECORDTIME")) {

					// The shown text is the picked option when it equals one of the three labels,
					// ignoring case. The list built in initOptionLists() holds exactly these three
					// labels.
					if (recordTimeOptions.get(position)
							.equalsIgnoreCase("30 sec")
							|| recordTimeOptions.get(position).equalsIgnoreCase(
									"1 Min")
							|| recordTimeOptions.get(position).equalsIgnoreCase(
									"2 Min")) {
						recordTimeText.setText(recordTimeOptions.get(position));
					} else {
						recordTimeText
								.setText(
										getResources()
										.getString(
												R.string.two_min));
					}
					// The bean gets the raw option; for example, picking position 1 stores "1
					// Min". The save that follows goes through because the row click already
					// raised settingsChanged.
					userSettings.setRecordTime(recordTimeOptions.get(position));
					saveSettingsIfChanged();
				}

				// Runs in every mode, so the header and scroll content return to normal after any
				// pick.
				hideRecordTimeList();
			}
		};
	}

	private void createClickListener() {

		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One listener serves every row, keyed on the clicked view's id. A view whose id
				// has no case here does nothing.
				switch (v.getId()) {

				case R.id.settings_ll_left_btn:
					// While the list is open the button carries "cross" and closes it. With the
					// "back" tag it leaves the screen.
					if ("cross".equals(v.getTag())) {
						hideRecordTimeList();
					} else {
						onBackAction();
					}
					break;

				case R.id.settings_ll_enbl_voicemail_on_off:
					// settingsChanged is raised just before toggleVoicemail() so that the
					// following save is not skipped. The views and the bean flip first, then the
					// bean is sent.
					if (overlayFrame.getVisibility() == View.GONE) {
						settingsChanged = true;
						toggleVoicemail();
						saveSettingsIfChanged();
					}

					break;
				case R.id.settings_ll_contact_upload_on_off:
					// No overlay or network check here: the front-end flag is set and command 1/50
					// is sent with a null payload.
					Engine.getInstance().getFrontEnd().setContactUploadRequired(true);
					Engine.getInstance().sendCommand(1,
							50, null);
					break;
				case R.id.settings_ll_change_pass:
					if (overlayFrame.getVisibility() == View.GONE) {
						// Without a network the change-password screen is not opened, and a
						// network-strength message shows in a dialog instead.
						if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
							showMessageDialog(AppUtils.getNetworkStrengthMessage(getApplicationContext()),
									48, false, 0);
						} else {
							Engine.getInstance().getUiController().showUi(SettingsActivity.this,
									26, false, 6);
						}
					}

					break;
				case R.id.settings_ll_max_recrd_time_select:
					// The adapter is rebuilt on each open from recordTimeOptions and the current
					// bean. settingsChanged is raised here so that the pick handled in
					// onItemClick() gets saved.
					if (overlayFrame.getVisibility() == View.GONE) {
						settingsChanged = true;
						currentListMode = "RECORDTIME";
						optionAdapter = new SettingsListAdapter(
								getApplicationContext(), recordTimeOptions,
								userSettings);
						optionListView.setAdapter(optionAdapter);

						showRecordTimeList();

						titleText
								.setText((getString(R.string.recording_time)));
					}
					break;
				case R.id.settings_ll_fb_friend_on_off:
					if (overlayFrame.getVisibility() == View.GONE) {
						// Raised on every tap here, even when the tap ends in a dialog or does
						// nothing, so it stays set for whichever save path runs next.
						settingsChanged = true;
						if (userSettings != null) {
							if (!AppUtils
									.isNetworkAvailable(getApplicationContext())) {
								showMessageDialog(
												AppUtils
														.getNetworkStrengthMessage(getApplicationContext()),
												48,
												false, 0);

							} else {

								// A bean that is not connected gets a confirmation dialog. One
								// that is connected looks up the current "fb" chat result instead.
								if (!userSettings.isFb_connected()) {

									AlertDialog.Builder fbDialogBuilder = createDialogBuilder();
									fbDialogBuilder
											.setTitle(R.string.facebook_confirmation);

									// The button set through setNegativeButton, labeled
									// dialog_positive_button, is the one that starts authorization
									// and opens UI 21. The setPositiveButton button closes the
									// dialog with no action.
									fbDialogBuilder
											.setMessage(
													R.string.facebook_confirmation_des)
											.setCancelable(false)
											.setPositiveButton(
													R.string.dialog_negative_button,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {

														}
													})
											.setNegativeButton(
													R.string.dialog_positive_button,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {

															Engine.getInstance()
																	.getAccountController()
																	.startAuthorization(
																			21);
															Engine.getInstance()
																	.getUiController()
																	.showUi(
																			SettingsActivity.this,
																			21,
																			false, 6);
														}
													});

									AlertDialog theFbDialog = fbDialogBuilder
											.create();
									theFbDialog.show();

								} else {
									ChatResult chatResult = Engine
											.getInstance()
											.getAccountController()
											.getChatResult("fb");
									// When already connected, status 101 shows the disconnect
									// alert, any other status goes to handleResultCode(), and a
									// null result does nothing.
									if (chatResult != null) {
										if (chatResult.status == 101) {
											showAlert(getResources().getString(
													R.string.settings_disconnect_fb));
										} else {
											handleResultCode(chatResult.status);
										}
									}
								}

							}
						}

					}
					break;
				case R.id.settings_ll_tw_friend_on_off:
					if (overlayFrame.getVisibility() == View.GONE) {
						settingsChanged = true;
						if (userSettings != null) {
							if (!AppUtils
									.isNetworkAvailable(getApplicationContext())) {
								showMessageDialog(
												AppUtils
														.getNetworkStrengthMessage(getApplicationContext()),
												48,
												false, 0);
							} else {
								// Unlike the fb row, the tw row starts authorization at once, with
								// no confirmation dialog.
								if (!userSettings.isTw_connected()) {

									Engine.getInstance()
											.getAccountController()
											.startAuthorization(22);
									Engine.getInstance()
											.getUiController()
											.showUi(
													SettingsActivity.this,
													22,
													false, 6);

								}

								else {
									ChatResult chatResult = Engine
											.getInstance()
											.getAccountController()
											.getChatResult("tw");
									if (chatResult != null) {
										if (chatResult.status == 101) {
											showAlert(getResources().getString(
													R.string.settings_disconnect_tw));
										} else {
											handleResultCode(chatResult.status);
										}
									}
								}
							}
						}

					}
					break;
				case R.id.settings_ll_vobolo_on_off:

					// toggleVobolo() neither raises settingsChanged nor saves. Its bean change is
					// sent only with a later save that another row triggers.
					toggleVobolo();

					break;

				case R.id.settings_ll_post_vobolo_fb_on_off:
					// The checks run in order: network, then overlay, then connection. With fb not
					// connected the tap does nothing, and settingsChanged keeps its previous
					// value.
					if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
						showMessageDialog(AppUtils.getNetworkStrengthMessage(getApplicationContext()),
								48, false, 0);
					} else {
						if (overlayFrame.getVisibility() == View.GONE) {
							if (userSettings.isFb_connected()) {
								settingsChanged = true;
								
								togglePostToFacebook();
								saveSettingsIfChanged();
							}

						}
					}

					break;

				case R.id.settings_ll_post_vobolo_tw_on_off:
					if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
						showMessageDialog(AppUtils.getNetworkStrengthMessage(getApplicationContext()),
								48, false, 0);
					} else {
						if (overlayFrame.getVisibility() == View.GONE) {

							if (userSettings.isTw_connected()) {
								settingsChanged = true;
								togglePostToTwitter();
								saveSettingsIfChanged();
							}

						}
					}
					break;

				case R.id.settings_ll_share_loc_on_off:

					// Share location lives in the front end rather than the bean, so this toggle
					// never goes through saveSettingsIfChanged().
					toggleShareLocation();

					break;

				case R.id.settings_btn_right_mark:
				case R.id.settings_ll_right_mark:
					// The image and its surrounding layout share one action, so a tap on either
					// opens UI 7.
					Engine.getInstance().getUiController()
							.showUi(SettingsActivity.this,
									7, true, 6);

					break;

				case R.id.settings_ll_connect_terms_and_conditions:
					// url and artIntent are declared in this case and reused by the privacy and
					// FAQ cases, because one switch shares one scope. Moving these declarations
					// into a block would leave those later cases without the variables.
					Uri url = Uri.parse("http://app.example/terms.html");
					Intent artIntent = new Intent(Intent.ACTION_VIEW, url);
					startActivity(artIntent);

					break;

				case R.id.settings_ll_connect_privacy_and_policy:
					url = Uri.parse("http://app.example/privacy.html");
					artIntent = new Intent(Intent.ACTION_VIEW, url);
					startActivity(artIntent);
					break;
				case R.id.settings_ll_iv_help:
					// Both help and feedback make a support contact the current chat and then
					// open the conversation (UI id 28). They differ in the contact and the last argument.
					prepareWebPage(
							"IVSupport",
							userSettings);

					Engine.getInstance().getUiController().showUi(SettingsActivity.this,
							28, true, 19);
					break;
				case R.id.settings_ll_iv_feedback:

					prepareWebPage(
							"IVFeedback",
							userSettings);

					Engine.getInstance().getUiController().showUi(SettingsActivity.this,
							28, true, 17);
					break;
				case R.id.settings_ll_iv_faq:
					url = Uri.parse("http://app.example/faqs.html");
					artIntent = new Intent(Intent.ACTION_VIEW, url);
					startActivity(artIntent);
					break;

				case R.id.settings_change_signout_btn:
					AlertDialog.Builder alertDialogBuilder = createDialogBuilder();
					alertDialogBuilder
							.setTitle(R.string.sign_out_confirmation);

					// As in the fb dialog, the setNegativeButton button runs the action: logout,
					// network type set to -1, session reset, then an alert. The setPositiveButton
					// button only closes the dialog.
					alertDialogBuilder
							.setMessage(R.string.settings_signout_des)
							.setCancelable(false)
							.setPositiveButton(
									R.string.dialog_negative_button,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

										}
									})
							.setNegativeButton(
									R.string.dialog_positive_button,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											Engine.getInstance().getAccountController()
													.logout();
											Engine.getInstance().getAccountController()
													.setNetworkType(
															-1);
											Engine.getInstance().resetSession();
											showAlert(getResources().getString(
													R.string.settings_dialog_signout));

										}
									});

					AlertDialog theAlert = alertDialogBuilder.create();
					theAlert.show();
					break;

				}

			}
		};

	}

	/**
	 * Both the hardware back key and the header's "back" tag reach goBack() through here.
	 */
	private void onBackAction(){
		goBack();
	}

	@Override
	public void onBackPressed() {
		// Back always leaves through goBack(), even while the record-time list is open. Only the
		// header's left button closes the list.
		onBackAction();
	}

	/**
	 * Redraws every toggle from userSettings and the front end without reading the views' current
	 * state, so repeated calls give the same screen. With a null bean only an error is logged for
	 * the bean's rows, while share location and vobolo are still drawn.
	 */
	@SuppressWarnings("deprecation")
	private void updateScreen() {

		if (userSettings != null) {
			// The voicemail tag is updated along with the background because toggleVoicemail()
			// reads the tag, not the bean, to choose its next flip.
			if (userSettings.isVsms_allowed()) {
				voicemailLayout
						.setBackgroundResource(R.drawable.on_button);
				voicemailOffText.setVisibility(View.GONE);
				voicemailOnText.setVisibility(View.VISIBLE);
				voicemailLayout.setTag("y");
			} else {
				voicemailLayout
						.setBackgroundResource(R.drawable.off_button);
				voicemailOffText.setVisibility(View.VISIBLE);
				voicemailOnText.setVisibility(View.GONE);
				voicemailLayout.setTag("n");
			}
			// The fb post toggle follows the bean only while fb is connected. Otherwise it is
			// forced to the off look, and the row is tagged "connect" again.
			if (userSettings.isFb_connected()) {
				fbConnectText.setVisibility(View.VISIBLE);
				fbConnectText.setText(R.string.fb_tw_disconnect);
				fbFriendLayout.setBackgroundResource(R.drawable.roundborder_grey);

				TextView postVoboloText = (TextView) findViewById(R.id.settings_tv_post_vobolo_facebook);
				postVoboloText.setTextColor(getResources().getColor(
						R.color.gray));

				if (userSettings.isFb_post_enabled()) {
					postFbLayout
							.setBackgroundResource(R.drawable.on_button);
					postFbOffText.setVisibility(View.GONE);
					postFbOnText.setVisibility(View.VISIBLE);
				} else {
					postFbLayout
							.setBackgroundResource(R.drawable.off_button);
					postFbOffText.setVisibility(View.VISIBLE);
					postFbOnText.setVisibility(View.GONE);
				}

				// Copies the bean's vobolo flag into the front end. The same copy runs again after
				// the bean blocks, so the flag is set whether or not fb is connected.
				Engine.getInstance().getFrontEnd().setVoboloEnabled(userSettings.isVb_enable());

			} else {
				TextView postVoboloText = (TextView) findViewById(R.id.settings_tv_post_vobolo_facebook);
				postVoboloText.setTextColor(getResources().getColor(
						R.color.lightgray));

				fbConnectText.setText("");
				fbFriendLayout
						.setBackgroundResource(R.drawable.facebook_connect_settings);
				postFbLayout
						.setBackgroundResource(R.drawable.off_button);
				fbFriendLayout.setTag("connect");
				postFbOnText.setVisibility(View.GONE);
				postFbOffText.setVisibility(View.VISIBLE);

			}

			if (userSettings.isTw_connected()) {
				twConnectText.setVisibility(View.VISIBLE);
				twConnectText.setText(getString(R.string.fb_tw_disconnect));

				twFriendLayout.setBackgroundResource(R.drawable.roundborder_grey);

				TextView postVoboloText = (TextView) findViewById(R.id.settings_tv_post_vobolo_tw);
				postVoboloText.setTextColor(getResources()
						.getColor(R.color.gray));

				if (userSettings.isTw_post_enabled()) {
					postTwLayout.setBackgroundResource(R.drawable.on_button);
					postTwOffText.setVisibility(View.GONE);
					postTwOnText.setVisibility(View.VISIBLE);
					twConnectText.setVisibility(View.VISIBLE);

					postTwLayout.setTag("y");
				} else {
					postTwLayout
							.setBackgroundResource(R.drawable.off_button);
					postTwOffText.setVisibility(View.VISIBLE);
					postTwOnText.setVisibility(View.GONE);
					postTwLayout.setTag("y");
				}

			} else {
				TextView postVoboloText = (TextView) findViewById(R.id.settings_tv_post_vobolo_tw);
				postVoboloText.setTextColor(getResources()
						.getColor(R.color.lightgray));

				postTwLayout
						.setBackgroundResource(R.drawable.off_button);
				postTwOffText.setVisibility(View.VISIBLE);
				postTwOnText.setVisibility(View.GONE);
				twConnectText.setVisibility(View.GONE);
				twFriendLayout.setBackgroundResource(R.drawable.twitter_connect_settings);

			}
			// A null or empty record time leaves the text as it was, for example "2 Min" from
			// bindViews(). A stored "1 min" matches ignoring case and is shown as stored, while
			// "90 sec" shows record_time_select.
			if (!TextUtils.isEmpty(userSettings.getRecordTime())) {
				String recordTimeConfigured = userSettings.getRecordTime();

				if (recordTimeConfigured.equalsIgnoreCase("30 sec")
						|| recordTimeConfigured.equalsIgnoreCase("1 Min")
						|| recordTimeConfigured.equalsIgnoreCase("2 Min")) {
					recordTimeText.setText(recordTimeConfigured);
				} else {
					recordTimeText
							.setText(getResources()
									.getString(R.string.record_time_select));
				}
			}
		} else {
			if (Engine.logEnabled)
				WelravoApp.getAppHelper().logError(
						"updateScreen() : userSettingBean is null");
		}

		// Drawn outside the null check because the share-location flag lives in the front end, not
		// in the bean.
		if (Engine.getInstance().getFrontEnd().isShareLocationEnabled()) {
			shareLocLayout.setBackgroundResource(R.drawable.on_button);
			shareLocOnText.setVisibility(View.VISIBLE);

			shareLocOffText.setVisibility(View.GONE);

		} else {
			shareLocLayout.setBackgroundResource(R.drawable.off_button);
			shareLocOnText.setVisibility(View.GONE);
			shareLocOffText.setVisibility(View.VISIBLE);
		}
		
		// Copy the bean's flag first so that the vobolo row below shows the bean's value. With a
		// null bean, the front end's existing flag is drawn.
		if (userSettings != null) {
			Engine.getInstance().getFrontEnd().setVoboloEnabled(userSettings.isVb_enable());
		}

		// When vobolo is on, the fb and tw connect sections are both shown; when it is off, both
		// are hidden.
		if (Engine.getInstance().getFrontEnd().isVoboloEnabled()) {
			voboloLayout.setBackgroundResource(
							R.drawable.on_button);
			voboloOnText.setVisibility(View.VISIBLE);
			voboloOffText.setVisibility(View.GONE);
			voboloFbConnectLayout.setVisibility(View.VISIBLE);
			voboloTwConnectLayout.setVisibility(View.VISIBLE);
		} else {
			voboloLayout.setBackgroundResource(
							R.drawable.off_button);
			voboloOnText.setVisibility(View.GONE);
			voboloOffText.setVisibility(View.VISIBLE);
			voboloFbConnectLayout.setVisibility(View.GONE);
			voboloTwConnectLayout.setVisibility(View.GONE);

		}
	}

	private void initOptionLists() {
		deviceStorageOptions = new ArrayList<String>();
		Engine.getInstance().getFrontEnd();

		// deviceStorageOptions gets "SD Card" only when AppConfig.isDebugEnabled() returns true.
		// Otherwise it holds "Device Cache" alone.
		if (com.welravo.instavoice.contacts.AppConfig.isDebugEnabled()) {
			deviceStorageOptions.add("Device Cache");
			deviceStorageOptions.add("SD Card");
		} else {
			deviceStorageOptions.add("Device Cache");
		}
		// The order here fixes the list rows: position 0 is "30 sec", 1 is "1 Min" and 2 is "2
		// Min", which onItemClick() reads back by position.
		recordTimeOptions = new ArrayList<String>();

		recordTimeOptions.add("30 sec");
		recordTimeOptions.add("1 Min");
		recordTimeOptions.add("2 Min");

	}

	/**
	 * Flips both the front-end flag and the bean, then redraws through updateScreen(). The views
	 * end up as updateScreen() draws them from the bean. This toggle does not call
	 * saveSettingsIfChanged().
	 */
	protected void toggleVobolo() {
		// The direction of the flip comes from the front-end flag, not from the bean.
		if (Engine.getInstance().getFrontEnd().isVoboloEnabled()) {
			Engine.getInstance().getFrontEnd()
					.setVoboloEnabled(false);

			userSettings.setVb_enable(false);
			voboloLayout
					.setBackgroundResource(R.drawable.off_button);
			voboloOnText.setVisibility(View.GONE);
			voboloOffText.setVisibility(View.VISIBLE);
			voboloFbConnectLayout.setVisibility(View.VISIBLE);
			voboloTwConnectLayout.setVisibility(View.VISIBLE);
		} else {
			Engine.getInstance().getFrontEnd()
					.setVoboloEnabled(true);
			// The bean and the front-end flag must agree before updateScreen() runs.
			userSettings.setVb_enable(true);

			voboloLayout.setBackgroundResource(
							R.drawable.on_button);
			voboloOnText.setVisibility(View.VISIBLE);
			voboloOffText.setVisibility(View.GONE);
			voboloFbConnectLayout.setVisibility(View.GONE);
			voboloTwConnectLayout.setVisibility(View.GONE);

		}
		updateScreen();

	}

	/**
	 * Switches the header to list mode: the left button's tag becomes "cross", and the option list
	 * replaces the scroll content. hideRecordTimeList() reverses each step.
	 */
	private void showRecordTimeList() {
		instavoiceButton.setTag("cross");
		leftButton.setTag("cross");
		instavoiceButton.setVisibility(View.INVISIBLE);

		headerLayout
				.setBackgroundResource(R.drawable.black_bar);
		titleText.setTextColor(getResources().getColor(
				R.color.white));
		leftArrow.setBackgroundResource(R.drawable.inactive_icon);
		// List mode adds left padding from R.dimen.m010dp, and hideRecordTimeList() sets it back
		// to zero.
		leftButton.setPadding(
				(int) this.getResources().getDimension(
						R.dimen.m010dp), 0, 0, 0);
		optionListView.setVisibility(View.VISIBLE);
		scrollLayout.setVisibility(View.GONE);
		rightMarkImage.setVisibility(View.GONE);
	}

	private void hideRecordTimeList() {
		// Runs both after a pick and from the "cross" left button. It also restores the settings
		// title that the record-time click replaced with recording_time.
		optionListView.setVisibility(View.GONE);
		scrollLayout.setVisibility(View.VISIBLE);
		leftButton.setTag("back");
		headerLayout
				.setBackgroundResource(R.drawable.grey_bar);
		titleText.setTextColor(getResources().getColor(
				R.color.title_name));
		leftArrow.setBackgroundResource(R.drawable.left_arrow);
		leftButton.setPadding(0, 0, 0, 0);
		instavoiceButton.setVisibility(View.INVISIBLE);
		rightMarkImage.setVisibility(View.VISIBLE);
		titleText.setText((getString(R.string.settings_title)));
	}

	/**
	 * The tag, not the bean, decides which way this flips. updateScreen() keeps the tag in step
	 * with isVsms_allowed().
	 */
	private void toggleVoicemail() {
		// A tag that is neither "n" nor "y" matches no branch and leaves the views and the bean
		// untouched.
		if (((String) voicemailLayout.getTag())
				.equalsIgnoreCase("n") ) {
			voicemailLayout
					.setBackgroundResource(R.drawable.on_button);
			voicemailOffText.setVisibility(View.GONE);
			voicemailOnText.setVisibility(View.VISIBLE);
			voicemailLayout.setTag("y");
			userSettings.setVsms_allowed(true);

		} else if (((String) voicemailLayout.getTag())
				.equalsIgnoreCase("y") ) {
			voicemailLayout
					.setBackgroundResource(R.drawable.off_button);
			voicemailOffText.setVisibility(View.VISIBLE);
			voicemailOnText.setVisibility(View.GONE);
			voicemailLayout.setTag("n");
			userSettings.setVsms_allowed(false);
		}
	}

	private void saveSettingsIfChanged() {
		// The flag is cleared before sending, so two calls in a row send at most once. With a null
		// bean the flag is still cleared and nothing is sent.
		if (settingsChanged) {
			settingsChanged = false;
			if (userSettings != null) {
				Engine.getInstance().getAccountController()
						.updateUserSettings(userSettings);
			}
		}
	}

	private void toggleShareLocation() {
		// When sharing is on, it is turned off and the front end's location data is cleared. When
		// it is off and the location permissions are missing, only a permission request is made
		// and the row stays off. A later tap with the permissions held turns sharing on, sends
		// command 1/111 and draws the row as on.
		if (Engine.getInstance().getFrontEnd().isShareLocationEnabled()) {
			Engine.getInstance().getFrontEnd()
					.setShareLocationEnabled(false);
			Engine.getInstance().getFrontEnd()
                    .clearLocationData();

			shareLocLayout
					.setBackgroundResource(R.drawable.off_button);
			shareLocOnText.setVisibility(View.GONE);
			shareLocOffText.setVisibility(View.VISIBLE);

		} else if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(),
				PermissionUtils.locationPermissions)) {
			AppUtils.requestPermissions(PermissionUtils.locationPermissions);
		} else {
			Engine.getInstance().getFrontEnd()
					.setShareLocationEnabled(true);
			Engine.getInstance().sendCommand(
					1,
					111,
					null);

			shareLocLayout
					.setBackgroundResource(R.drawable.on_button);
			shareLocOnText.setVisibility(View.VISIBLE);
			shareLocOffText.setVisibility(View.GONE);
		}
	}

	private void togglePostToFacebook() {
		if (Engine.logEnabled)
			WelravoApp.getAppHelper().logDebug(
					"postVobolotoFB() : Enter  "
							+ ((String) postFbLayout.getTag()));
		// The direction comes from the bean's isFb_post_enabled(), and the tag is rewritten to
		// match for the debug logs. The click handler calls this only while fb is connected and
		// the network is available.
		if (!userSettings.isFb_post_enabled()) {
			if (Engine.logEnabled)
				WelravoApp.getAppHelper().logDebug(
						"postVobolotoFB() : Enter  "
								+ ((String) postFbLayout.getTag()));
			postFbLayout
					.setBackgroundResource(R.drawable.on_button);

			postFbOffText.setVisibility(View.GONE);
			postFbOnText.setVisibility(View.VISIBLE);

			postFbLayout.setTag("y");

			userSettings.setFb_post_enabled(true);

		}

		else {

			if (Engine.logEnabled)
				WelravoApp.getAppHelper().logDebug(
						"postVobolotoFB() : Enter  "
								+ ((String) postFbLayout.getTag()));

			postFbLayout
					.setBackgroundResource(R.drawable.off_button);
			postFbOffText.setVisibility(View.VISIBLE);
			postFbOnText.setVisibility(View.GONE);
			postFbLayout.setTag("n");

			userSettings.setFb_post_enabled(false);

		}
	}

	private void togglePostToTwitter() {
		if (Engine.logEnabled)
			WelravoApp.getAppHelper().logDebug("postVobolotoTW() : Enter  ");
		// Mirrors togglePostToFacebook() for tw: the bean flag decides the direction, and the "y"
		// or "n" tag follows it.
		if (!userSettings.isTw_post_enabled()) {
			if (Engine.logEnabled)
				WelravoApp.getAppHelper().logDebug(
						"postVobolotoTW() : Enter  "
								+ ((String) postTwLayout.getTag()));
			postTwLayout.setBackgroundResource(R.drawable.on_button);

			postTwOffText.setVisibility(View.GONE);
			postTwOnText.setVisibility(View.VISIBLE);

			postTwLayout.setTag("y");

			userSettings.setTw_post_enabled(true);

		}

		else {

			if (Engine.logEnabled)
				WelravoApp.getAppHelper().logDebug(
						"postVobolotoTW() : Enter  "
								+ ((String) postTwLayout.getTag()));

			postTwLayout
					.setBackgroundResource(R.drawable.off_button);
			postTwOffText.setVisibility(View.VISIBLE);
			postTwOnText.setVisibility(View.GONE);
			postTwLayout.setTag("n");

			userSettings.setTw_post_enabled(false);

		}
	}
}
