/*
 * Drives an onboarding screen where the user picks a carrier for a phone number and turns on
 * voicemail, either by one request to the engine or by dialing the carrier's activation code.
 * Engine events arrive in handleEvent and, like refreshUi and most button handlers, end in
 * updateScreenState. That method reads the carrier for the number and the front end's screen and
 * voicemail status codes to decide which panels are visible. Phone and SMS actions pass through
 * requestPermissionAndRun, whose callback routes each request code to dialing, the self-call test
 * or SMS. The screen status code is shared state: transitions here write it and onBackPressed
 * steps it back, so the order of those writes decides what the next refresh shows.
 */
package com.welravo.instavoice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.instavoice.adapter.CarrierAdapter;
import com.welravo.instavoice.adapter.VoicemailSliderAdapter;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.contacts.CarrierHelper;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.conversation.FrameLayoutPool;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.receiver.CallEndListener;
import com.welravo.instavoice.receiver.OutgoingCallReceiver;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.respbeans.ListCarrierResp;
import com.welravo.instavoice.respbeans.VoiceMailSettingResp;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.BitmapCache;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.views.IndexableListView;
import com.welravo.instavoice.views.ProgressWheel;
import com.welravo.instavoice.views.SingleLineTextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Onboarding screen that lets the user select a carrier and activate
 * voicemail for the number.
 */
@SuppressLint("NewApi")
public class EnableVoicemailActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	private static final String TAG = EnableVoicemailActivity.class.getSimpleName();
	private SingleLineTextView mobileNoText = null;
	private TextView carrierText = null;
	private SingleLineTextView mobileNumberText = null;
	private SingleLineTextView selectCarrierText = null;
	private Button enableButton = null;
	private Button gotItButton = null;
	private SingleLineTextView informationText = null;
	private TextView stepsDescText = null;
	private TextView stepsNumberText = null;
	private View.OnClickListener clickListener = null;
	private TextView dialLabel = null;
	private TextView sendSmsText = null;
	private TextView dialStepsText = null;
	private TextView dialNumberText = null;
	private LinearLayout importantLayout = null;
	private Button importantContinueButton = null;
	private Button doLaterButton = null;
	private Button hlrContinueButton = null;
	private LinearLayout enableLayout = null;
	private LinearLayout stepsLayout = null;
	private LinearLayout hlrLayout = null;
	private LinearLayout carrierNotSupportedLayout = null;
	private LinearLayout activationLayout = null;
	private RelativeLayout activatingLayout = null;
	/**
	 * Set when the after-call screen is shown, or when a result for request code 10001 arrives.
	 */
	private boolean afterEnableShown = false;
	private Button carrierNotSupportedButton = null;
	private LinearLayout mobileCarrierLayout = null;

	/**
	 * Set once dialCarrierNumber starts the activation dial; reported in the setup tracking event.
	 */
	private boolean carrierCallStarted = false;
	private boolean pendingFlag = false;
	private TelephonyManager telephonyManager = null;
	Dialog dialog = null;
	private Button hlrInfoButton = null;
	private Button helpButton = null;
	private TextView helpText = null;
	private TextView helpNumberText = null;
	private TextView statusText = null;
	private TextView verifyNoteText = null;
	private TextView copyDialCodeText = null;
	private LinearLayout copyDialCodeLayout = null;
	private LinearLayout redialCodeLayout = null;
	private Button sendSmsButton = null;
	private LinearLayout sendSmsLayout = null;
	/**
	 * Activation code for the current carrier. updateScreenState sets it whenever a carrier is
	 * known, and the copy-code controls put it on the clipboard; it is null before that.
	 */
	private String dialCode = null;
	private String formattedNumber;
	/**
	 * Recomputed from the SIM state on every refreshUi: false for an absent or unknown SIM. The
	 * confirm dialog also clears it when the user says the SIM is not in this phone.
	 */
	private boolean simPresent = false;
	private IndexableListView carrierList = null;
	private CarrierResp carrierResp = null;
	private String simOperatorName = null;
	private String smsDestination = null;
	private String smsBody = null;

	/**
	 * Set by confirmCallActivation and passed to the recording screen as the "Service Tested"
	 * extra.
	 */
	boolean serviceTested = false;
	/**
	 * Label of the exit path sent with the setup tracking event; the exit buttons and the
	 * carrier-not-supported state overwrite it.
	 */
	private String lastAction = "";

	/**
	 * Null until updateScreenState classifies a carrier: FALSE when the carrier has no activation
	 * code, TRUE when it has one.
	 */
	private Boolean carrierStatus = null;
	private String countryCode = null;
	private String phoneNumber = null;
	private boolean unusedFlag = false; // <- This is never getting used.
	private ImageView backImage = null;
	private LinearLayout backLayout = null;
	private boolean firstLaunch = false;
	private View dialogView = null;
	private AlertDialog alertDialog = null;
	/**
	 * Set by dialNumber before the dialer opens and consumed by the next refreshUi, which then
	 * schedules the self-call test dialog.
	 */
	private boolean awaitingCallResult = false;
	/**
	 * While true, back press returns to the activate panel instead of leaving. It is set after the
	 * activation dial returns or when the user reports the SIM is absent.
	 */
	private boolean activationRequested = false;
	/**
	 * Non-null only while registered; unregisterCallReceiver clears it, so repeated unregister
	 * calls do nothing.
	 */
	private OutgoingCallReceiver outgoingCallReceiver = null;
	/**
	 * Used to post the delayed test dialog and the self-call listener's toasts.
	 */
	Handler mainHandler = new Handler();
	int counter = 0;
	private Button testServiceButton = null;
	private boolean testServiceShown = false;
	private CarrierAdapter carrierAdapter = null;
	/**
	 * Together with carrierFetchPending, decides whether event 138 opens the carrier selection
	 * screen; event 138 clears both.
	 */
	private boolean listCarriersRequested = false;
	/**
	 * Set when onCreateContent asks for the carrier list. While it is set, refreshUi does not open
	 * the selection screen itself and leaves that to event 138.
	 */
	private boolean carrierFetchPending = false;
	private LinearLayout additionalInfoLayout = null;
	private TextView additionalInfoText = null;
	private ImageView statusIcon = null;
	private TextView activationDescText = null;
	private TextView activationText = null;
	/**
	 * Reported with setup tracking; it becomes TRUE once the enable button is pressed, on either
	 * path.
	 */
	Boolean carrierVerified = AppUtils.FALSE_VALUE;
	/**
	 * Read from the carrier's USSD JSON in updateScreenState. When true, enabling is a single
	 * engine request shown through status panels; when false, the user dials a code.
	 */
	private boolean hlrCallFwdEnabled = false;
	private ProgressWheel progressWheel = null;
	private boolean testServiceDone = false;
	/**
	 * Makes event 59 refresh the screen only the first time it arrives for this activity.
	 */
	private boolean settingsFetched = false;
	private boolean settingsPending = false;

	private boolean smsPermissionDismissed = false;
	private boolean permissionPending = false;
	/**
	 * These request codes are final fields with constant initializers, so Java treats them as
	 * constants and allows them as case labels in the permission callback's switch.
	 */
	private final int smsRequestCode = 998;
	private final int carrierCallRequestCode = 999;
	private final int activateCallRequestCode = 1000;
	private ViewPager viewPager;
	private LinearLayout dotsContainer;
	private int pageCount;
	/**
	 * One indicator per carousel page, in page order; built by createPageDots and repainted by
	 * onPageSelected.
	 */
	private ImageView[] dots;
	private VoicemailSliderAdapter pagerAdapter;
    /**
     * Rebuilt on every requestPermissionAndRun call, so it always routes the latest request.
     */
    private PermissionManager.PermissionCallback permissionCallback;

	/**
	 * Fallback for when no reply to the enable request arrives within 3 s. It hides the spinner,
	 * sets voicemail status 1 for the number and redraws. Case 165 in handleEvent removes it
	 * when a reply does arrive.
	 */
	Runnable timeoutRunnable = new Runnable() {

		@Override
		public void run() {
			AppUtils.setProgressVisible(progressWheel, false);
			Engine.getInstance().getFrontEnd()
					.updateVoicemailStatus(phoneNumber, 1);
			updateScreenState(true);

		}
	};
	/**
	 * Holds only the enable timeout: showLoadingState posts it and event 165 removes it.
	 */
	Handler timeoutHandler = new Handler();
	CarrierHelper carrierHelper = new CarrierHelper();
	/**
	 * Started by startPagerTimer and cancelled in onDestroy.
	 */
	Timer slideTimer;
    /**
     * Next page the carousel timer selects; it wraps to 0 once it reaches pageCount.
     */
    int pageIndex=0;

	/**
	 * Enters the waiting state of the hlr enable path. It arms the 3 s timeout before any reply
	 * can arrive, then hides every other panel so only the spinner and the activating layout
	 * remain.
	 */
	private void showLoadingState() {

		AppUtils.setProgressVisible(progressWheel, true, false);
		timeoutHandler.postDelayed(timeoutRunnable, 3000);
		enableLayout.setVisibility(View.GONE);
		gotItButton.setVisibility(View.GONE);
		activationLayout.setVisibility(View.GONE);
		hlrLayout.setVisibility(View.GONE);
		carrierNotSupportedLayout.setVisibility(View.GONE);
		doLaterButton.setVisibility(View.INVISIBLE);
		importantLayout.setVisibility(View.GONE);
		activatingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Copies the front end's current carrier into the user settings and flags the carrier as
	 * changed before saving them through the notification manager. Nothing is saved when no user
	 * settings exist.
	 */
	private void saveCarrierSettings() {
		UserSettingsBean userBean = getUserSettings();
		if (userBean != null) {
			userBean.setCarrier(Engine.getInstance().getFrontEnd()
					.getCarrier());
			userBean.setCarrier_changed(AppUtils.TRUE_VALUE);
			Engine.getInstance().getNotificationManager()
					.updateUserSettings(userBean);
		}
	}

	/**
	 * Asks whether the SIM for this number is in the phone before the code-dialing path goes on.
	 * It inflates a fresh confirmation layout each time.
	 */
	private void showEnableConfirmDialog() {
		// Cleared so the null check below always builds a new dialog. The button listeners cancel
		// through this field, which holds that dialog once it is created.
		alertDialog = null;
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(R.layout.call_enable_confirmation,
				null);
		String confirmMsg = getResources().getString(
				R.string.settings_missedcall_enable_dialog);
		TextView titleTv = (TextView) dialogView
				.findViewById(R.id.call_alert_title);
		final RadioGroup radioGroup = (RadioGroup) dialogView
				.findViewById(R.id.radio_group);
		titleTv.setText(getResources().getString(
				R.string.settings_missedcall_enable_dialog_title));
		TextView msgTv = (TextView) dialogView
				.findViewById(R.id.call_alert_content);
		msgTv.setText(confirmMsg);
		radioGroup.setVisibility(View.VISIBLE);
		AlertDialog.Builder builder = getAlertDialogBuilder();
		builder.setView(dialogView)
				.setCancelable(false)
				.setNegativeButton(R.string.cancel_small,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								alertDialog.cancel();

							}

						})
				.setPositiveButton(R.string.okay,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								alertDialog.cancel();
								// SIM elsewhere: updateScreenState(false) skips the activate and
								// after-call panels and shows the manual steps screen with screen
								// status 5, and activationRequested lets back return to the
								// activate panel. Otherwise the phone permission request leads,
								// once granted, to dialCarrierNumber.
								if(radioGroup.getCheckedRadioButtonId() == R.id.sim_not_present){
									updateScreenState(false);
									activationRequested = true;
									AppUtils.trackVoicemailActivation(
											getApplicationContext(),
											true,
											false,
											"OnBoarding",
											false,
											phoneNumber,
                                            hlrCallFwdEnabled);
									simPresent = false;
								}else 
									requestPermissionAndRun(carrierCallRequestCode, PermissionUtils.phonePermissions);
							}
						});
		if (alertDialog == null)
			alertDialog = builder.create();
		if (!alertDialog.isShowing())
			alertDialog.show();
	}

	/**
	 * Offers the self-call test after an activation dial. Continue needs airplane mode off and the
	 * phone permission; cancel records a "NO" test event and drops any call receiver.
	 */
	private void showTestServiceDialog() {

		alertDialog = null;
		AlertDialog.Builder builder = getAlertDialogBuilder();
		builder.setTitle(R.string.test_mc_service)
				.setCancelable(false)
				.setPositiveButton(R.string.voicemail_continue,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								// Leaves the dialog open and only shows a toast while airplane
								// mode is on, so the user can switch it off and press again.
								if (AppUtils
										.isAirplaneModeOn(getApplicationContext())) {

									showToast(
											getResources()
													.getString(
															R.string.turn_off_airplane_mode_msg),

											Gravity.CENTER, false, 1);
								} else {
									alertDialog.cancel();
                                    // Granting the permission leads to confirmCallActivation
                                    // through the activateCallRequestCode case.
                                    requestPermissionAndRun(activateCallRequestCode, PermissionUtils.phonePermissions);



								}

							}
						})
				.setNegativeButton(R.string.cancel_small,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								alertDialog.cancel();
								AppUtils.trackTestServiceEvent("OnBoarding",
										true, "NO", "Primary",
										EnableVoicemailActivity.this, phoneNumber);
								// Cleared so a later after-call screen still shows the verify
								// note.
								testServiceDone = false;
								unregisterCallReceiver();
							}

						});
		LayoutInflater inflater = getLayoutInflater();
		View mainView = inflater.inflate(R.layout.test_service_call_confirm_lyt,
				null);
		TextView msgTv = (TextView) mainView
				.findViewById(R.id.test_service_msg);
		TextView subMsgTv = (TextView) mainView
				.findViewById(R.id.test_service_sub_msg);

		// Html.fromHtml renders the markup in the string resource, with the formatted number
		// filled into its placeholder.
		SpannableString msg = new SpannableString(Html.fromHtml(getResources()
				.getString(R.string.verify_activation_dialog_msg,
						formattedNumber)));

		SpannableString subMsg = new SpannableString(Html.fromHtml(getResources()
				.getString(R.string.verify_activation_dialog_sub_msg)));
		
		msgTv.setText(msg);
		subMsgTv.setText(subMsg);
		builder.setView(mainView);
		if (alertDialog == null)
			alertDialog = builder.create();
		if (!alertDialog.isShowing())
			alertDialog.show();
	}

	/**
	 * Shows the panel used after the activation code has been dialed: a confirm button, the redial
	 * control and, until a self-call test is done, the verify note. It also writes screen status
	 * 4, which updateScreenState maps back to this panel on later refreshes.
	 */
	private void showAfterCallScreen() {
		System.out.println("EnableVoiceMail :: afterCallEnableScreen");
		afterEnableShown = true;

		// Skips all changes, the status writes included, until the views are bound; bindViews runs
		// in refreshUi.
		if (enableLayout != null && stepsLayout != null
				&& doLaterButton != null && importantLayout != null) {
			enableLayout.setVisibility(View.GONE);
			stepsLayout.setVisibility(View.GONE);
			doLaterButton.setVisibility(View.VISIBLE);
			doLaterButton
					.setText(R.string.enable_voicemail_button_confirm);
			activationLayout.setVisibility(View.GONE);
			carrierNotSupportedButton.setVisibility(View.GONE);

			gotItButton.setVisibility(View.GONE);
			doLaterButton.setEnabled(true);
			Engine.getInstance().getFrontEnd().setVoicemailScreenStatus(4);
			importantLayout.setVisibility(View.VISIBLE);
			redialCodeLayout.setVisibility(View.VISIBLE);

			if (!testServiceDone) {
				verifyNoteText.setVisibility(View.VISIBLE);
			} else {
				verifyNoteText.setVisibility(View.GONE);
			}
			importantContinueButton.setVisibility(View.GONE);

			Engine.getInstance().getFrontEnd().setVoicemailScreenShown(true);

		}

	}

	/**
	 * Unregisters the outgoing-call receiver and clears the field; it is called from the listener,
	 * the test dialog's cancel and onStop.
	 */
	private void unregisterCallReceiver() {
		if (outgoingCallReceiver != null) {
			this.unregisterReceiver(outgoingCallReceiver);
			outgoingCallReceiver = null;
		}
	}

	/**
	 * Takes AppUtils.getPrimaryCarrier(); when it returns a carrier, stores it for this number and
	 * saves it to the user settings. A null result changes nothing.
	 */
	private void fetchCarrierFromServer() {
		carrierResp = AppUtils.getPrimaryCarrier();
		if (carrierResp != null) {
			Engine.getInstance().getFrontEnd()
					.setCarrier(carrierResp, phoneNumber);
			saveCarrierSettings();
		}
	}


	
	/**
	 * Builds the carousel: it picks the page count, attaches this activity as the page listener so
	 * the dots follow swipes, then creates the dots and starts auto-sliding. createPageDots must
	 * run after the adapter is set, because it reads the adapter's count.
	 */
	private void setupPager(){
		// Page count for the slider adapter: 3 when the front end reports SMS feature info 1,
		// otherwise 2.
		boolean smsFeatureInfoEnable = Engine.getInstance().getFrontEnd()
				.getSmsFeatureInfo() == 1 ? true : false;
		viewPager=(ViewPager) findViewById(R.id.vm_pager);
		dotsContainer=(LinearLayout) findViewById(R.id.viewPagerCountDots);
		if (smsFeatureInfoEnable) {
			pagerAdapter = new VoicemailSliderAdapter(EnableVoicemailActivity.this, 3);
		}else{
			pagerAdapter = new VoicemailSliderAdapter(EnableVoicemailActivity.this, 2);
		}

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(this);
        createPageDots();
		startPagerTimer();
	} 
	/**
	 * Advances the carousel every 3 s, starting 3 s after the call. With 3 pages the ticks select
	 * pages 0, 1 and 2; on the fourth tick pageIndex is 3, which is at least pageCount, so it
	 * resets and page 0 is selected again.
	 */
	private void startPagerTimer() {
		final Handler pageHandler = new Handler();
		final Runnable pageTick = new Runnable() {
			@Override
			public void run() {


				// Wraps the index at the page count, so pages cycle through every page and back to 0.
				if(pageIndex>=pageCount){
					pageIndex=0;
				}
				viewPager.setCurrentItem(pageIndex++,true);

			}
		};

		// The Timer runs its task on its own thread, so each tick is posted to pageHandler, which
		// is tied to the thread that called startPagerTimer, before it touches the ViewPager.
		slideTimer = new Timer();
		slideTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				pageHandler.post(pageTick);
			}
		},3000,3000);
	}

	/**
	 * Creates one unselected dot per adapter page, with 8 px side margins, and adds each to the
	 * container in page order.
	 */
	private void createPageDots() {
		pageCount=pagerAdapter.getCount();
		dots=new ImageView[pageCount];
		for (int i = 0; i < pageCount; i++) {

			dots[i] = new ImageView(this);
			dots[i].setImageDrawable(getResources().getDrawable(
					R.drawable.nonselecteditem_dot));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(8, 0, 8, 0);

			dotsContainer.addView(dots[i], params);

		}

		// Marks the first page, matching setCurrentItem(0) in setupPager; after that
		// onPageSelected keeps the dots in step.
		dots[0].setImageDrawable(getResources().getDrawable(
				R.drawable.selecteditem_dot));
	}
	@Override
	protected void onPreCreate(Bundle savedInstanceState) {
		screenId = 24;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void handleEvent(Message msg) {

		Log.e("settingsFetched", "settingsFetched : : : msg.what : : : "
				+ msg.what);
		switch (msg.what) {
		case 59: {

			Log.e("settingsFetched", "settingsFetched : : : : : : "
					+ settingsFetched);
			// The guard makes this refresh happen once per activity, since settingsFetched stays
			// true afterwards.
			if (!settingsFetched && !settingsPending) {
				Log.e("settingsFetched",
						"settingsFetched : : : inside If : : : "
								+ settingsFetched);
				settingsFetched = true;
				updateScreenState(true);
				hideProgressDialog();
			}

		}
			break;

		case 165: {

			VoiceMailSettingResp resp = null;
			if (msg.obj != null) {
				resp = (VoiceMailSettingResp) msg.obj;
			}
			// A result code other than 100, or a reply whose status is "error", sets voicemail
			// status 3. Code 100 with a VoiceMailSettingResp sets status 2. Code 100 with no
			// object leaves the status unchanged. In every case the screen is redrawn and the
			// pending timeout is removed.
			if (msg.arg1 != 100
					|| (resp != null && resp.getStatus().equals("error"))) {
				Engine.getInstance().getFrontEnd()
						.setVoicemailStatus(3);
			} else {
				if (msg.obj instanceof VoiceMailSettingResp)
					Engine.getInstance()
							.getFrontEnd()
							.setVoicemailStatus(2);
			}
			updateScreenState(true);
			// Removing the timeout here keeps it from setting status 1 after a reply has already
			// set 2 or 3.
			timeoutHandler.removeCallbacks(timeoutRunnable);

		}
			break;

		case 122:
			hideProgressDialog();
			break;

		// Moves to the activated screen and finishes this one, so back does not return here.
		case 158:
			startActivity(new Intent(getApplicationContext(),
					VoiceMailActivatedActivity.class));
			finish();
			break;

		case 138: {

			Log.e("settingsFetched", "settingsFetched : : : LIST_CARRIERS : : : "
					+ settingsFetched);

			// Only a result code of 100 with a reply whose status is okay updates the carrier. A
			// known carrier for the number is reused; otherwise the primary carrier is tried.
			if (msg.arg1 == 100 && msg.obj != null) {
				ListCarrierResp resp = (ListCarrierResp) msg.obj;
				if (resp != null && resp.isStatusOkay()) {
					CarrierResp cResp = Engine.getInstance()
							.getContactEngine()
							.getCarrierForNumber(phoneNumber);
					
					Log.e("settingsFetched", "settingsFetched : : LIST_CARRIERS : : cResp : : "
							+ settingsFetched);

					if (cResp == null) {

						fetchCarrierFromServer();
					} else {
						carrierResp = cResp;
						Engine.getInstance()
								.getFrontEnd()
								.setCarrier(cResp, phoneNumber);
					}

				}
			}
			hideProgressDialog();
			// The progress dialog is hidden and the flags cleared whether or not the list request
			// succeeded, and the selection screen opens only if this activity asked for the list.
			if (listCarriersRequested || carrierFetchPending)
				openCarrierSelection(false);
			listCarriersRequested = false;
			carrierFetchPending = false;

		}
			break;

		}

	}

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.enable_voicemail);
		setupPager();

		countryCode = getIntent().getStringExtra("country_code");
		phoneNumber = getIntent().getStringExtra("ph_number");
		carrierResp = Engine.getInstance().getContactEngine().getCarrierForNumber(phoneNumber);
		ArrayList<CarrierResp> carriers = Engine.getInstance()
				.getDirectoryManager().getCarrierList(countryCode);

		// Requests the carrier list only when there is neither a carrier for the number nor a
		// cached list for the country; the reply arrives as event 138.
		if (carrierResp == null && (carriers == null || carriers.size() == 0)) {
			showProgressDialog(getString(R.string.carrier_list_loding));
			UiEvent uiEvent = new UiEvent();
			uiEvent.countryCode = countryCode;
			carrierFetchPending = true;
			Engine.getInstance().addEngineEvent(
					1, 138,
					uiEvent);
		}
		System.out.println("EnableVoicemailActivity : onCreatePost() "
				+ carrierResp);
				
		// When no carrier is known and the second country support flag for the number is set, the
		// front end's carrier is cleared before the primary carrier is tried, so a failed lookup
		// leaves it empty.
		if (carrierResp == null
				&& AppUtils.getCountrySupportFlags(phoneNumber)[1])
		{
			Engine.getInstance().getFrontEnd()
					.setCarrier((CarrierResp) null, (String) null);
	
			fetchCarrierFromServer();
		}

		// Lets refreshUi tell the first resume apart from later ones.
		firstLaunch = true;

		// Engine event 23 with refresh set is sent only when a network is available; offline, the
		// screen relies on data already cached.
		if (AppUtils.isNetworkAvailable(getApplicationContext())) {
			
			UiEvent uiEvent = new UiEvent();
			uiEvent.refresh = true;
			Engine.getInstance().addEngineEvent(
					1,
					23, uiEvent);
		}

	}

	@Override
	protected void refreshUi() {

		carrierHelper = new CarrierHelper();

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		simOperatorName = telephonyManager.getSimOperatorName();
		// An absent or unknown SIM state counts as no SIM; any other state, including locked ones,
		// counts as present.
		int simState = telephonyManager.getSimState();
		if (simState == TelephonyManager.SIM_STATE_ABSENT
				|| simState == TelephonyManager.SIM_STATE_UNKNOWN) {
			simPresent = false;

		} else {
			simPresent = true;
		}

		bindViews();
		setupClickListeners();

		// The flag is cleared before the 2.5 s delay, so a second refresh within that time does
		// not queue a second test dialog.
		if (awaitingCallResult) {
			awaitingCallResult = false;
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showTestServiceDialog();
				}
			}, 2500);
		}
		// Re-read on every refresh so that a carrier chosen on the selection screen is picked up
		// when the user returns.
		carrierResp = Engine.getInstance().getContactEngine()
				.getCarrierForNumber(phoneNumber);
		if (firstLaunch) {
			firstLaunch = false;
			if (carrierResp == null) {
				Engine.getInstance().getFrontEnd()
						.setVoicemailScreenStatus(1);
				// A pending list fetch opens the selection screen from event 138.
				if (!carrierFetchPending)
					openCarrierSelection(true);
			}

			else {
				updateScreenState(true);
			}
		} else {

			// Clears the setup screen's shared needsRefresh flag after redrawing, so the redraw
			// happens once per raise.
			if (InstaVoiceSetupActivity.needsRefresh) {

				updateScreenState(true);
				InstaVoiceSetupActivity.needsRefresh = false;
			}

		}
	}

	/**
	 * Looks up every view and fills in the formatted number. The carrier name is written only when
	 * carrierResp is non-null; otherwise the label keeps its current text until updateScreenState
	 * sets the select prompt.
	 */
	private void bindViews() {

		progressWheel = (ProgressWheel) findViewById(R.id.requestprogress);

		mobileNoText = (SingleLineTextView) findViewById(R.id.voiceemail_mobilenotext);
		carrierText = (TextView) findViewById(R.id.voiceemail_carrier);
		mobileNumberText = (SingleLineTextView) findViewById(R.id.voiceemail_mobilenumber);
		enableLayout = (LinearLayout) findViewById(R.id.ll_for_enable);
		selectCarrierText = (SingleLineTextView) findViewById(R.id.voiceemail_selectcarrier);
		enableButton = (Button) findViewById(R.id.voiceemail_enable);
		informationText = (SingleLineTextView) findViewById(R.id.voiceemail_information);

		testServiceButton = (Button) findViewById(R.id.iv_test_service);
		importantLayout = (LinearLayout) findViewById(R.id.ll_important);
		importantContinueButton = (Button) findViewById(R.id.ll_important_continue);
		doLaterButton = (Button) findViewById(R.id.voiceemail_dolater);
		hlrContinueButton = (Button) findViewById(R.id.btn_hlr_continue);
		stepsLayout = (LinearLayout) findViewById(R.id.ll_steps_to_enable);
		hlrLayout = (LinearLayout) findViewById(R.id.ll_continue_hlr);
		stepsDescText = (TextView) findViewById(R.id.enable_steps_desc);
		stepsNumberText = (TextView) findViewById(R.id.enable_steps_desc_number);
		carrierNotSupportedLayout = (LinearLayout) findViewById(R.id.ll_carrier_not_supported);
		activationLayout = (LinearLayout) findViewById(R.id.activation_layout);
		activatingLayout = (RelativeLayout) findViewById(R.id.iv_activating_service_layout);
		carrierNotSupportedButton = (Button) findViewById(R.id.carrier_not_supported_continue);
		gotItButton = (Button) findViewById(R.id.voicemail_igotit);
		sendSmsText = (TextView) findViewById(R.id.send_sms);
		dialStepsText = (TextView) findViewById(R.id.enable_steps_dail);
		dialNumberText = (TextView) findViewById(R.id.enable_steps_dial_number);
		mobileCarrierLayout = (LinearLayout) findViewById(R.id.enable_voicemail_moible_carrier);
		copyDialCodeText = (TextView) findViewById(R.id.enable_voicemail_copy_dail_code);
		copyDialCodeLayout = (LinearLayout) findViewById(R.id.ll_copy_dail_code);
		sendSmsLayout = (LinearLayout) findViewById(R.id.ll_send_sms);
		additionalInfoLayout = (LinearLayout) findViewById(R.id.additional_carrier_info_lyt);
		additionalInfoText = (TextView) findViewById(R.id.additional_carrier_info_tv);
		statusIcon = (ImageView) findViewById(R.id.voicemail_activated_icon);
		activationDescText = (TextView) findViewById(R.id.voicemail_activation_desc);
		activationText = (TextView) findViewById(R.id.voicemail_activation_text);
		redialCodeLayout = (LinearLayout) findViewById(R.id.ll_afterenable_redial_code);
		verifyNoteText = (TextView) findViewById(R.id.verify_activation_note);
		backImage = (ImageView) findViewById(R.id.enable_voicemail_back);
		backLayout = (LinearLayout) findViewById(R.id.ll_enable_voicemail_back);
		// The formatted number is also the destination for the self-call and the SMS, and it
		// appears in the dialog messages.
		formattedNumber = AppUtils.formatPhoneNumberAs(this, phoneNumber,
				phoneNumber);
		mobileNumberText.setText(formattedNumber);
		selectCarrierText.setTextSize(17);
		selectCarrierText.invalidate();
		if (carrierResp != null) {
			selectCarrierText.setText(carrierResp.getNetwork_name());
		}
	}

	private void setupClickListeners() {
		// One listener serves every control and dispatches on the view id, so a new control needs
		// both a case here and a setOnClickListener call below.
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				case R.id.iv_test_service: {
					showTestServiceDialog();
				}
					break;

				case R.id.voiceemail_information: {

					CarrierResp cResp = Engine.getInstance()
							.getContactEngine().getCarrierForNumber(phoneNumber);

					// Builds the support chat text in three cases. With an activation code and the
					// second country support flag set, it includes the network name and the code
					// text. With a carrier and the flag but no code, it names the carrier. In any
					// other case the carrier name is empty.
					String activationCode = carrierHelper.getActivationUssd(cResp);
					boolean[] opSupports = AppUtils
							.getCountrySupportFlags(phoneNumber);
					if (TextUtils.isEmpty(activationCode) == false
							&& opSupports[1] == true) {

						String mName = carrierHelper.getNetworkName(
								getApplicationContext(), phoneNumber);
						String supportMsg = carrierHelper.getUssdForCode(
								cResp, "acti_all",
								EnableVoicemailActivity.this, true, phoneNumber);

						String message = getResources().getString(
								R.string.missed_call_gethelp_text, mName,
								supportMsg);
						openSupportChat(message);
					} else if (cResp != null && opSupports[1] == true) {
						String helpText = getResources()
								.getString(
										R.string.settings_missedcall_help_messg,
										carrierResp.getNetwork_name());
						openSupportChat(helpText);

					} else {
						String helpText = getResources()
								.getString(
										R.string.settings_missedcall_help_messg,
										"");
						openSupportChat(helpText);
					}

				}
					break;

				case R.id.voiceemail_selectcarrier:

					openCarrierSelection(true);

					break;

				case R.id.ll_copy_dail_code:
				case R.id.enable_voicemail_copy_dail_code:

					// Copies dialCode, the activation code last set by updateScreenState.
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(dialCode);
					showToast(getString(R.string.dialing_code),
							Gravity.TOP, false, 0);
					break;

				case R.id.ll_send_sms:
				case R.id.send_sms: {
                    // The SMS flow is gated by the SMS permissions; granting leads to
                    // checkSimAndSendSms.
                    requestPermissionAndRun(smsRequestCode,PermissionUtils.smsPermissions);

				}
					break;

				case R.id.ll_important_continue:
				case R.id.btn_hlr_continue:
				// Each continue control goes to the recording screen with screen status 6 and the
				// carrier label and test flag as extras, then finishes this activity.
				case R.id.ll_continue_hlr: {
					Intent intent = new Intent(getApplicationContext(),
							VoicemailRecordingActivity.class);
					Engine.getInstance().getFrontEnd()
							.setVoicemailScreenStatus(6);
					intent.putExtra("IV Identified Carrier",
							selectCarrierText.getText().toString());
					intent.putExtra("Service Tested", serviceTested);
					startActivity(intent);
					finish();
				}
					break;

				case R.id.voiceemail_enable: {

					// With hlr forwarding, enabling is a direct request: voicemail status 1, the
					// loading state with its timeout, carrier changes blocked, then engine event
					// 165 with action "enable". Without it, the confirm dialog starts the
					// code-dialing path.
					if (hlrCallFwdEnabled) {
						showLoadingState();
						selectCarrierText.setOnClickListener(null);
						Engine.getInstance().getFrontEnd()
								.setVoicemailStatus(1);
						UiEvent uiEvent = new UiEvent();
						uiEvent.action = "enable";
						uiEvent.phoneNumber = phoneNumber;
						Engine.getInstance().addEngineEvent(
								1, 165,
								uiEvent);
						AppUtils.trackVoicemailActivation(
								getApplicationContext(), true, true,
								"OnBoarding", false, phoneNumber,
								hlrCallFwdEnabled);
					} else {
                        backLayout.setVisibility(View.VISIBLE);
						showEnableConfirmDialog();
					}
					// Set on both paths, so the setup tracking reports the carrier as verified
					// from this point.
					carrierVerified = AppUtils.TRUE_VALUE;

				}

					break;

				case R.id.ll_afterenable_redial_code: {
					// Redials the current carrier's activation code through dialNumber, so the
					// result returns to onActivityResult and the test dialog is offered again;
					// without a ready SIM it only shows a toast.
					if (AppUtils.isSimReady(getApplicationContext())) {
						CarrierResp cResp = Engine.getInstance()
								.getContactEngine().getCarrierForNumber(phoneNumber);
						String dCode = carrierHelper.getActivationUssd(cResp);
						dialNumber(dCode);
						AppUtils.trackVoicemailActivation(
								getApplicationContext(),
								true,
								true,
								"OnBoarding",
								true,
								phoneNumber,
                                hlrCallFwdEnabled);
					} else {
						showToast(
								getString(R.string.voicemail_sim_not_found_title),
								Gravity.BOTTOM, false, 0);
					}
				}
					break;

				case R.id.enable_voicemail_back:
				case R.id.ll_enable_voicemail_back:

					onBackPressed();
					break;

				case R.id.voicemail_igotit:
				case R.id.voiceemail_dolater:
				case R.id.carrier_not_supported_continue: {

					// Maps the pressed exit control to the tracking label: dolater gives "Skip",
					// carrier_not_supported_continue gives "Carrier not supported", igotit gives
					// "Dialing code".
					if (v.getId() == R.id.voiceemail_dolater) {
						lastAction = "Skip";
					} else if (v.getId() == R.id.carrier_not_supported_continue) {
						lastAction = "Carrier not supported";
					} else if (v.getId() == R.id.voicemail_igotit) {
						lastAction = "Dialing code";
					}

					Engine.getInstance().getFrontEnd().setVoicemailScreenShown(true);
						if (lastAction != null) {
						AppUtils.trackVoicemailSetup("OnBoarding", lastAction,
								carrierStatus, simPresent, carrierCallStarted,
								false,
                                phoneNumber,
								true, carrierVerified,
								getApplicationContext(), false);

					}

					// Both branches set home tab 2 and open screen 13 the same way; only the debug
					// log message differs.
					if (Engine.getInstance().getContactSyncFlag()) {
						if (Engine.debugLog)
							WelravoApp
									.getAppHelper()
									.logDebug("handleEvent() : SignIn : contact sync flag is true.");
						AppUtils.selectedHomeTab = 2;
                        Engine.getInstance()
                                .getScreenNavigator().openScreen(EnableVoicemailActivity.this,
                                        13,
                                        true,
                                        0);
					} else {
						if (Engine.debugLog)
							WelravoApp
									.getAppHelper()
									.logDebug("handleEvent() : SignIn : contact sync flag is false.");
						AppUtils.selectedHomeTab = 2;
                        Engine.getInstance()
                                .getScreenNavigator().openScreen(EnableVoicemailActivity.this,
                                        13,
                                        true,
                                        0);

					}
					Engine.getInstance().getFrontEnd().setVoicemailScreenShown(true);
				}
					break;

				} // switch end

			}

		};

		enableButton.setOnClickListener(clickListener);
		// Carrier selection stays clickable except on the hlr path when activation has succeeded
		// (status 2) or is in progress (activating layout visible). updateScreenState also sets or
		// clears this listener per state.
		boolean carrierLocked = hlrCallFwdEnabled
				&& (Engine.getInstance().getFrontEnd().getVoicemailStatus() == 2
				|| activatingLayout.getVisibility() == View.VISIBLE);
		if (!carrierLocked)
			selectCarrierText.setOnClickListener(clickListener);

		informationText.setOnClickListener(clickListener);
		sendSmsText.setOnClickListener(clickListener);
		doLaterButton.setOnClickListener(clickListener);
		hlrContinueButton.setOnClickListener(clickListener);
		hlrLayout.setOnClickListener(clickListener);
		importantContinueButton.setOnClickListener(clickListener);
		gotItButton.setOnClickListener(clickListener);
		carrierNotSupportedButton.setOnClickListener(clickListener);
		copyDialCodeText.setOnClickListener(clickListener);
		backImage.setOnClickListener(clickListener);
		backLayout.setOnClickListener(clickListener);
		sendSmsLayout.setOnClickListener(clickListener);
		copyDialCodeLayout.setOnClickListener(clickListener);
		testServiceButton.setOnClickListener(clickListener);
		redialCodeLayout.setOnClickListener(clickListener);
	}

	/**
	 * Redraws the screen from the carrier for the number and the front end's status codes. No
	 * carrier shows the select prompt; a carrier without an activation code shows the
	 * not-supported panel; with a code, the hlr flag picks between the voicemail status panels and
	 * the dial-code screens. It also updates dialCode, carrierStatus and, on some paths, the
	 * screen status.
	 */
	private void updateScreenState(boolean setupScreen) {
		int screen = Engine.getInstance().getFrontEnd().getVoicemailScreenStatus();
		int state = Engine.getInstance().getFrontEnd().getVoicemailStatus();
		System.out.println("Screen status : " + screen);
		carrierResp = Engine.getInstance().getContactEngine()
				.getCarrierForNumber(phoneNumber);
		// An empty USSD string or invalid JSON leaves hlrCallFwdEnabled at its previous value;
		// valid JSON without the key resets it to false.
		if (carrierResp != null) {
			if (!TextUtils.isEmpty(carrierResp.getUssd_string())) {
				try {
					JSONObject json = new JSONObject(
							carrierResp.getUssd_string());
					if (json != null && json.has("is_hlr_callfwd_enabled")) {
						hlrCallFwdEnabled = json
								.getBoolean("is_hlr_callfwd_enabled");
					} else {
						hlrCallFwdEnabled = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		selectCarrierText.setTextSize(17);
		selectCarrierText.invalidate();
		if (carrierResp != null) {
			selectCarrierText.setText(carrierResp.getNetwork_name());
			String supportCode = carrierHelper.getActivationUssd(carrierResp);
			dialCode = supportCode;
			additionalInfoLayout.setVisibility(View.GONE);
			// The not-supported panel is skipped while the carrier label still reads the
			// select-carrier prompt; the carrier name was written just above, so the check
			// compares that name with the prompt.
			if (TextUtils.isEmpty(supportCode)) {
				if (!(selectCarrierText.getText().toString()
						.equals(getString(R.string.select_carrier)))) {
					carrierStatus = AppUtils.FALSE_VALUE;
					lastAction = "Carrier not supported";
					informationText
							.setText(R.string.settings_missedcall_getsupport_caps);
					enableLayout.setVisibility(View.GONE);
					stepsLayout.setVisibility(View.GONE);
					redialCodeLayout.setVisibility(View.GONE);
					verifyNoteText.setVisibility(View.GONE);
					doLaterButton.setVisibility(View.GONE);
					doLaterButton.setEnabled(false);
					importantContinueButton.setVisibility(View.GONE);
					backLayout.setVisibility(View.VISIBLE);
					importantLayout.setVisibility(View.GONE);
					Engine.getInstance().getFrontEnd()
							.setVoicemailScreenStatus(2);
					carrierNotSupportedLayout.setVisibility(View.VISIBLE);
					activationLayout.setVisibility(View.GONE);
					hlrLayout.setVisibility(View.GONE);
					carrierNotSupportedButton.setVisibility(View.VISIBLE);
					gotItButton.setVisibility(View.GONE);
				}
			} else {
				carrierStatus = AppUtils.TRUE_VALUE;
				informationText.setTextSize(13);
				informationText.setText(R.string.settings_help_caps);
				if (hlrCallFwdEnabled) {

					backLayout.setVisibility(View.GONE);

					// Voicemail status picks the panel: 0 shows the activate button, 1 the
					// requested panel, 2 the success panel with the continue controls and carrier
					// selection locked, 3 the failed panel with the activate button offered again.
					// Any other value leaves the views as they were.
					switch (state) {
					case 0:
						importantLayout.setVisibility(View.GONE);
						hlrLayout.setVisibility(View.GONE);
						stepsLayout.setVisibility(View.GONE);
						doLaterButton.setVisibility(View.VISIBLE);
						doLaterButton.setText(R.string.activate_later);
						doLaterButton.setEnabled(true);
						gotItButton.setVisibility(View.GONE);
						redialCodeLayout.setVisibility(View.GONE);
						verifyNoteText.setVisibility(View.GONE);
						importantContinueButton.setVisibility(View.GONE);
						carrierNotSupportedLayout.setVisibility(View.GONE);
						activationLayout.setVisibility(View.GONE);
						activatingLayout.setVisibility(View.GONE);
						carrierNotSupportedButton.setVisibility(View.GONE);

						enableLayout.setVisibility(View.VISIBLE);
						carrierNotSupportedLayout.setVisibility(View.GONE);
						break;

					case 1:
						activatingLayout.setVisibility(View.GONE);
						enableLayout.setVisibility(View.GONE);
						stepsLayout.setVisibility(View.GONE);
						importantContinueButton.setVisibility(View.GONE);
						redialCodeLayout.setVisibility(View.GONE);
						verifyNoteText.setVisibility(View.GONE);
						doLaterButton.setVisibility(View.GONE);
						doLaterButton.setEnabled(false);
						gotItButton.setVisibility(View.GONE);
						importantContinueButton.setVisibility(View.GONE);
						activationLayout.setVisibility(View.VISIBLE);
						hlrLayout.setVisibility(View.VISIBLE);
						carrierNotSupportedButton.setVisibility(View.GONE);
						statusIcon
								.setImageDrawable(BitmapCache
										.getIconDrawable(
												R.drawable.ic_schedule_black,
												getApplicationContext()));
						activationText
								.setText(getString(R.string.activation_requested));
						activationDescText
								.setText(getString(R.string.activation_requested_desc));
						carrierNotSupportedLayout.setVisibility(View.GONE);
						selectCarrierText.setOnClickListener(clickListener);
						break;

					case 2:
						importantContinueButton.setVisibility(View.GONE);
						stepsLayout.setVisibility(View.GONE);
						hlrLayout.setVisibility(View.VISIBLE);
						importantLayout.setVisibility(View.VISIBLE);
						enableLayout.setVisibility(View.GONE);
						redialCodeLayout.setVisibility(View.GONE);
						verifyNoteText.setVisibility(View.GONE);
						carrierNotSupportedButton.setVisibility(View.GONE);
						gotItButton.setVisibility(View.GONE);
						doLaterButton.setVisibility(View.INVISIBLE);
						doLaterButton.setEnabled(false);
						activationLayout.setVisibility(View.VISIBLE);
						activatingLayout.setVisibility(View.GONE);
						statusIcon
								.setImageDrawable(BitmapCache
										.getIconDrawable(
												R.drawable.ic_check_circle,
												getApplicationContext()));
						activationText
								.setText(getString(R.string.activation_success));
						carrierNotSupportedLayout.setVisibility(View.GONE);
						activationDescText
								.setText(getString(R.string.activation_success_desc));
						selectCarrierText.setOnClickListener(null);
						break;

					case 3:
						enableLayout.setVisibility(View.VISIBLE);
						doLaterButton.setEnabled(true);
						doLaterButton.setVisibility(View.VISIBLE);
						hlrLayout.setVisibility(View.GONE);
						importantContinueButton.setVisibility(View.GONE);
						activationLayout.setVisibility(View.VISIBLE);
						stepsLayout.setVisibility(View.GONE);
						redialCodeLayout.setVisibility(View.GONE);
						verifyNoteText.setVisibility(View.GONE);
						carrierNotSupportedButton.setVisibility(View.GONE);
						activatingLayout.setVisibility(View.GONE);
						carrierNotSupportedLayout.setVisibility(View.GONE);
						gotItButton.setVisibility(View.GONE);
						statusIcon
								.setImageDrawable(BitmapCache
										.getIconDrawable(
												R.drawable.ic_error_circle,
												getApplicationContext()));
						activationText
								.setText(getString(R.string.activation_failed));
						activationDescText
								.setText(getString(R.string.activation_failed_desc));
						selectCarrierText.setOnClickListener(clickListener);
						break;
				
					}
			} else {
				// Screen status 5 is sticky. Once the steps screen has been shown, later calls
				// keep showing it, and so does any call with setupScreen false. Otherwise status 4
				// reopens the after-call panel and any other value shows the activate panel and
				// writes status 3. For example, status 1 from refreshUi becomes 3.
				if(Engine.getInstance().getFrontEnd().getVoicemailScreenStatus() != 5 && setupScreen){
					switch (screen) {
					case 4:
						showAfterCallScreen();
						break;
						
						default:
							Engine.getInstance().getFrontEnd()
							.setVoicemailScreenStatus(3);

							enableLayout.setVisibility(View.VISIBLE);
								enableButton
										.setText(R.string.string_activate);
							activationLayout.setVisibility(View.GONE);
							stepsLayout.setVisibility(View.GONE);
							showAdditionalCarrierInfo(carrierResp);
					
							importantLayout.setVisibility(View.GONE);
							stepsLayout.setVisibility(View.GONE);
							carrierNotSupportedLayout.setVisibility(View.GONE);
							importantContinueButton.setVisibility(View.GONE);
							hlrLayout.setVisibility(View.GONE);
							backLayout.setVisibility(View.VISIBLE);
							carrierNotSupportedButton.setVisibility(View.GONE);

							carrierNotSupportedLayout.setVisibility(View.GONE);
							gotItButton.setVisibility(View.GONE);

							doLaterButton.setVisibility(View.VISIBLE);
							doLaterButton.setText(R.string.activate_later);
							doLaterButton.setEnabled(true);
							break;
					}
				}else{
					// The steps screen shows the activation code in dialNumberText, which
					// showSendSmsDialog later uses as the SMS body.
					Engine.getInstance().getFrontEnd().setVoicemailScreenStatus(5);
					stepsLayout.setVisibility(View.VISIBLE);
					SpannableString message = new SpannableString(Html.fromHtml(getResources()
							.getString(R.string.steps_to_enable_message,
									formattedNumber)));

					stepsDescText.setText(message);
					stepsNumberText.setVisibility(View.GONE);
					dialStepsText.setVisibility(View.GONE);
					activationLayout.setVisibility(View.GONE);
					carrierNotSupportedButton.setVisibility(View.GONE);
					carrierNotSupportedLayout.setVisibility(View.GONE);
					dialNumberText.setText(supportCode);
					gotItButton.setVisibility(View.VISIBLE);
					doLaterButton.setVisibility(View.GONE);
					doLaterButton.setEnabled(false);
					enableLayout.setVisibility(View.GONE);
					importantLayout.setVisibility(View.GONE);
					importantContinueButton.setVisibility(View.GONE);
					hlrLayout.setVisibility(View.GONE);
					backLayout.setVisibility(View.VISIBLE);

					redialCodeLayout.setVisibility(View.GONE);
					verifyNoteText.setVisibility(View.GONE);
				}
			}

			}
		} else {
			// No carrier for the number: only the label changes, and the other panels keep their
			// current visibility.
			selectCarrierText.setText(R.string.carrier_select);
		}
	}

	/**
	 * Opens the carrier picker: country code "091" uses SelectOperatorActivity and any other code
	 * uses SelectCarrierActivity. ISCLICKED carries the argument, which is true when the user
	 * tapped and false when event 138 opened it. countryCode must be non-null.
	 */
	private void openCarrierSelection(boolean visibility) {
		Intent i;
		if (countryCode.equals("091")) {
			i = new Intent(EnableVoicemailActivity.this,
					SelectOperatorActivity.class);
		} else {
			i = new Intent(EnableVoicemailActivity.this,
					SelectCarrierActivity.class);
		}
		i.putExtra("ISCLICKED", visibility);
		i.putExtra("PHONENUMBER", phoneNumber);
		i.putExtra("COUNTRYCODE", countryCode);
		startActivity(i);
	}

	/**
	 * Places the activation code as a call with request code 10000, whose result onActivityResult
	 * turns into the after-call screen. Uri.encode turns a '#' in the code into %23, so it is not
	 * read as a URI fragment.
	 */
	private void dialNumber(String supportCode) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + Uri.encode(supportCode)));
		// Set before the dialer opens so that refreshUi, on return, offers the self-call test
		// dialog.
		awaitingCallResult = true;
		startActivityForResult(intent, 10000);
	}

	/**
	 * Registers an OutgoingCallReceiver for the user's own number and then calls that formatted
	 * number with request code 2. SelfCallListener reports the outcome through a toast and
	 * unregisters the receiver. The receiver is registered before the call starts, so the
	 * outgoing-call broadcast is not missed.
	 */
	private void startOutgoingCallDetection(String number) {
        outgoingCallReceiver = new OutgoingCallReceiver(
                getApplicationContext(), number, new SelfCallListener());
        final IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        registerReceiver(outgoingCallReceiver,filter);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + Uri.encode(formattedNumber)));
        startActivityForResult(intent, 2);
        Engine.getInstance().getFrontEnd().setSelfCallMade(true,"OnBoarding");
    }

	/**
	 * Callback from the outgoing-call receiver: it toasts success or asks the user to try again,
	 * then unregisters the receiver. The toasts are posted through mainHandler.
	 */
	private class SelfCallListener implements CallEndListener {

		@Override
		public void onCallEnded(boolean callReceived) {

			if (callReceived) {
				mainHandler.post(new Runnable() {

					@Override
					public void run() {

						showToast(
								getResources().getString(
										R.string.self_call_made_toast_msg),
								Gravity.TOP, false, 1);
					}
				});

			} else {
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						showToast(
								getResources().getString(
										R.string.try_self_call_agian_toast_msg),
								Gravity.TOP, false, 1);

					}
				});

			}
			unregisterCallReceiver();

		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("EnableVoiceMail :: onActivityResult");
		if (requestCode == 10000) {
			Engine.getInstance().getFrontEnd().setActivationDialed(phoneNumber);
			showAfterCallScreen();
			activationRequested = true;

		}

		else if (requestCode == 10001) {
			afterEnableShown = true;
		}
	}

	/**
	 * Opens a support conversation with the message prefilled. It sets the chat contact to
	 * "IVSupport", cancels notification 1 and resets the frame pool first. Without user settings
	 * it does nothing.
	 */
	public void openSupportChat(String message) {

		UserSettingsBean userBean = getUserSettings();
		if (userBean != null) {

			setChatContact("IVSupport", userBean);
			Engine.getInstance().getNotificationManager()
					.cancelNotification(1);
			FrameLayoutPool.resetCount();

			Intent i = new Intent(EnableVoicemailActivity.this,
					ConversationActivity.class);
			i.putExtra("PREFILL_MESSG", message);
			i.putExtra("FINISH_AND_CLOSE", true);
			startActivity(i);

		}

	}

	@Override
	public void onBackPressed() {
		
		if(Engine.getInstance().getFrontEnd().getVoicemailScreenStatus() <= 4)
			Engine.getInstance().getFrontEnd().setVoicemailScreenStatus(Engine.getInstance().getFrontEnd().getVoicemailScreenStatus() - 1);

			if (activationRequested) {
				activationRequested = false;
				Engine.getInstance().getFrontEnd()
						.setVoicemailScreenStatus(3);

				enableLayout.setVisibility(View.VISIBLE);
				enableButton.setText(R.string.string_activate);
				importantLayout.setVisibility(View.GONE);
				stepsLayout.setVisibility(View.GONE);
				carrierNotSupportedLayout.setVisibility(View.GONE);
				importantContinueButton.setVisibility(View.GONE);

				gotItButton.setVisibility(View.GONE);

				carrierNotSupportedButton.setVisibility(View.GONE);
				doLaterButton.setVisibility(View.VISIBLE);
				doLaterButton.setText(R.string.activate_later);
				doLaterButton.setEnabled(true);

				showAdditionalCarrierInfo(Engine.getInstance()
						.getContactEngine()
						.getCarrierForNumber(phoneNumber));

			} else
				super.onBackPressed();


	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(slideTimer!=null)
            slideTimer.cancel();
    }

    @Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int selectedItem) {
		 for (int i = 0; i < pageCount; i++) {
	            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
	        }
	        dots[selectedItem].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	/**
	 * Confirms, then sends the shown activation code as a text to the user's own formatted number
	 * through the default SmsManager. No sent or delivery intents are passed, so the result is not
	 * tracked.
	 */
	protected void showSendSmsDialog() {
		alertDialog = null;
		AlertDialog.Builder builder = getAlertDialogBuilder();
		builder.setMessage(String.format(
				getResources().getString(R.string.send_sms_to_user),
				formattedNumber));
		builder.setCancelable(false)
				.setPositiveButton(getString(R.string.okay),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								smsDestination = formattedNumber;
								smsBody = dialNumberText.getText().toString();
								SmsManager.getDefault().sendTextMessage(
										smsDestination, null, smsBody, null,
										null);
								alertDialog.cancel();

							}

						});
		builder.setNegativeButton(getString(R.string.cancel_small),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.cancel();
					}

				});
		if (alertDialog == null)
			alertDialog = builder.create();
		if (!alertDialog.isShowing())
			alertDialog.show();
	}

	/**
	 * Shows the SMS dialog only when the SIM is ready; otherwise it shows the SIM-not-found toast.
	 */
	private void checkSimAndSendSms() {

		if (AppUtils.isSimReady(getApplicationContext()))
			showSendSmsDialog();
		else
			showToast(
					getString(R.string.voicemail_sim_not_found_title),
					Gravity.BOTTOM, false, 0);

	}

	/**
	 * Dials the current carrier's activation code and records that the carrier call started.
	 * Without a ready SIM it only shows a toast.
	 */
	private void dialCarrierNumber() {

		if (!AppUtils.isSimReady(getApplicationContext()))
			showToast(
					getResources().getString(R.string.net_not_available),
					Gravity.CENTER, false, 1);
		else{
            CarrierResp cResp = Engine.getInstance()
                    .getContactEngine().getCarrierForNumber(phoneNumber);

            String dCode = carrierHelper.getActivationUssd(cResp);
            dialNumber(dCode);
            carrierCallStarted = true;

            AppUtils.trackVoicemailActivation(
                    getApplicationContext(),
                    true,
                    true,
                    "OnBoarding",
                    false,
                    phoneNumber,
                    hlrCallFwdEnabled);
        }
	}

	/**
	 * Records a "YES" test event, then starts the self-call through startOutgoingCallDetection.
	 * serviceTested is set before and testServiceDone after that call.
	 */
	private void confirmCallActivation() {
		serviceTested = true;
		AppUtils.trackTestServiceEvent("OnBoarding",
				true, "YES", "Primary",
				EnableVoicemailActivity.this, phoneNumber);
        startOutgoingCallDetection(phoneNumber);
		testServiceDone = true;
	}

	
	/**
	 * Shows the additional-information panel only when the carrier's USSD JSON has a non-empty
	 * "add_acti_info". It never hides the panel; updateScreenState hides it beforehand. Invalid
	 * JSON leaves the panel as it was.
	 */
	private void showAdditionalCarrierInfo(CarrierResp cResp) {
		if (cResp.getUssd_string() != null) {
			try {
				JSONObject json = new JSONObject(cResp.getUssd_string());
				String addText = json.has("add_acti_info") ? json
						.getString("add_acti_info") : null;
				if (!TextUtils.isEmpty(addText)) {
					additionalInfoLayout.setVisibility(View.VISIBLE);
					additionalInfoText.setText(addText);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		unregisterCallReceiver();
	}
	
	
	/**
	 * Requests the given permissions and, once they are granted, runs the action for reqCode: SMS,
	 * carrier dial or self-call test. When a rationale is needed the permissions are requested
	 * directly again; a denial shows the permission dialog and records when it is dismissed.
	 */
	private void requestPermissionAndRun(final int reqCode, String[] permissions) {
        permissionCallback = new PermissionManager.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode, String[] perms) {
                permissionPending = false;
                switch (requestCode) {
                    case smsRequestCode:
                        checkSimAndSendSms();
                        break;
                    case carrierCallRequestCode:
                        dialCarrierNumber();
                        break;
                    case activateCallRequestCode:
                        confirmCallActivation();
                        break;
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode, String[] perms, int[] grantResults) {
                AppUtils.showPermissionDialog("Need SMS permission to send SMS.", perms,
                        EnableVoicemailActivity.this, true, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                smsPermissionDismissed = true;
                            }
                        });
            }

            @Override
            public void onRationaleNeeded(PermissionManager.PermissionRequester requester, Activity context, int reqCode, String[] permissions) {
                // Requests again without showing a rationale first and marks the request as
                // pending until a grant arrives.
                permissionPending = true;
                requester.requestDirect(context, reqCode, permissions);
            }

            @Override
            public void onRequestResult(PermissionManager.PermissionRequester requester, Activity context, int requestCode, String[] permissions, int[] grantResults, PermissionManager.RequestOrigin origin) {

            }
        };
        // The pending and dismissed flags are reset before each new request, so they describe only
        // the latest one.
        permissionPending = true;
        smsPermissionDismissed = false;
        PermissionManager.requestPermissions(reqCode, this, permissionCallback, permissions);
	}
}
