/*
 * Shows whether missed-call forwarding is active for one phone number and guides the user through
 * turning it on, verifying it with a call to that number, or turning it off. onCreateContent reads
 * the number and country code from the launching intent, binds views and the shared click
 * listener, then calls refreshState. refreshState reloads carrier data, reads from the carrier's
 * USSD JSON whether activation is a server request (engine event 165) or a dialed USSD code, and
 * sets which layouts and buttons are visible, passing the final decision to
 * updateActivationStatus. Buttons that need phone or SMS access request permission first, and
 * permissionCallback resumes the matching dialog once it is granted. The dialed path depends on a
 * chain of flags: dialCode sets awaitingSelfCall, the enable dialog's dismiss listener turns it
 * into resumeDialogPending, and refreshUi then opens the verify-call dialog; engine messages in
 * handleEvent trigger refreshes or carrier selection.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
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
import android.widget.Toast;

import com.welravo.instavoice.adapter.CarrierAdapter;
import com.welravo.instavoice.contacts.CarrierHelper;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.conversation.FrameLayoutPool;
import com.welravo.instavoice.beans.MissedCallSettingsBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.beans.VoiceMailInfoBean;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.receiver.CallEndListener;
import com.welravo.instavoice.receiver.OutgoingCallReceiver;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.BitmapCache;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.views.IndexableListView;
import com.welravo.instavoice.views.ProgressWheel;
import com.welravo.instavoice.views.SingleLineTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class InstaVoiceSetupActivity extends BaseActivity {

    private TextView phoneNumberText, activationStatusMsg, selectCarrierText, noteActivation, deactivationText, copyDialCodeText,
            sendSmsText, additionalInfoTv, simNotPresentTv, statusDescriptionTv, reactivationNoteTv, settingsTitle;
    private Button activateBtn, reactivateBtn, activationVerifyBtn, verifyWorkingBtn, afterReactivateBtn;
    private LinearLayout deactivationLyt, additionalInfoLyt, notSupportedLyt, simNotPresentLyt, leftButtonLyt;
    private ImageView statusIcon;
    private RelativeLayout hlrRequestingLayout, hlrRequestedLyt;

    private OutgoingCallReceiver outgoingCallReceiver;
    /**
     * Both come from intent extras in onCreateContent. phoneNumber has equals called on it and
     * countryCode is used in openCarrierSelection, so the launching intent must supply both
     * extras; a missing extra leaves the field null and those calls throw NullPointerException.
     */
    private String countryCode = null;
    private String phoneNumber = null;
    /**
     * Reloaded on every refreshState call and may be null when the engine has no carrier for this
     * number. The help button fetches its own copy instead of reading this field.
     */
    private CarrierResp carrierResp = null;
    /**
     * Set on every activate or reactivate click to whether this number equals the primary number,
     * then read by permission callback 21 when it opens the enable dialog.
     */
    boolean isOwnNumber = false;

    private View.OnClickListener clickListener = null;

    private boolean isCallPending = false;
    private AlertDialog confirmDialog = null;
    private CarrierAdapter carrierAdapter = null;
    private IndexableListView contactList = null;
    private SingleLineTextView helpBtn = null;
    /**
     * Checked and cleared in refreshUi. Setting it forces a status reload the next time the
     * screen resumes.
     */
    public static boolean needsRefresh = false;
    int retryCount = 0;
    /**
     * Copied from VoiceMailInfoBean in refreshState. When the bean is null they keep their earlier
     * values, which start at 0. updateActivationStatus uses them to pick the status text for an
     * active number.
     */
    private int missedCallCount = 0, voicemailCount = 0;
    /**
     * Chooses between the two activation paths. When true, enable and disable go to the engine as
     * event 165 and the HLR request status is tracked; when false, the user dials a USSD code or
     * follows the shown instructions. Recomputed in refreshState from the carrier's USSD JSON.
     */
    private boolean isHlrCallFwdEnabled = false;
    /**
     * Set only by refreshState's status 2 or 4 branch. The copy button and the SMS send for
     * permission 29 both read it, so it stays null until that branch has run.
     */
    private String ussdDialCode = null;
    private TextView ussdDialCodeBeforeCopy = null;
    /**
     * Builds activation, deactivation and help USSD strings and carrier names from the carrier
     * response and phone number.
     */
    private CarrierHelper activationCodeBuilder = new CarrierHelper();
    /**
     * Derived from the clicked button id and passed as the enable argument of
     * showEnableConfirmDialog, which only forwards it to tracking calls.
     */
    private boolean isReactivating = false;
    /**
     * Runs hideRequestedRunnable and the delayed verify dialog. closeSetup removes every pending
     * callback so neither can run after finish.
     */
    private Handler uiHandler = new Handler();
    private ProgressWheel progressWheel = null;
    /**
     * Passed unchanged to the tracking calls. trackingStatus is reset on each refreshState: null
     * for status -1, false for 0, 7 or 9, true otherwise. trackingIsActive is set only to true, in
     * refreshState's last branch.
     */
    private boolean trackingIsEnabled = false,
            trackingIsPrimary = false;
    private Boolean trackingStatus = null;
    private boolean trackingIsActive = false;
    /**
     * Shared by the verify, enable and SIM-not-found dialogs. Each of those methods nulls it
     * first, so the null check before create() always builds a new dialog with the current message
     * and listeners. closeSetup and message 138 dismiss it.
     */
    private AlertDialog activeDialog = null;
    private View enableConfirmView = null;
    /**
     * awaitingSelfCall is set by dialCode. The enable dialog's dismiss listener moves it into
     * resumeDialogPending, which refreshUi consumes once.
     */
    private boolean awaitingSelfCall = false;
    private boolean resumeDialogPending = false;
    private boolean hasSim = false;
    private TelephonyManager telephonyManager = null;
    /**
     * Built once and reused. Because of the null check, later calls to showSendSmsDialog show the
     * first dialog again, with the message it was built with.
     */
    private AlertDialog smsDialog = null;
    /**
     * Title of the verify-call dialog. The verify-working button sets it before requesting
     * permission 20, and either button of the verify dialog resets it to the test-service text for
     * later openings.
     */
    private String pendingMessage = null;

    @Override
    protected void onPreCreate(Bundle savedInstanceState) {
        uiType = 26;
    }

    /**
     * Handles the four request codes used here: 19 (send-SMS link, then SIM check), 20 (verify
     * call), 21 (enable confirmation) and 29 (sending the SMS). A grant resumes the step that was
     * waiting for the permission.
     */
    private PermissionManager.PermissionCallback permissionCallback = new PermissionManager.PermissionCallback() {
        @Override
        public void onRequestResult(PermissionManager.PermissionRequester requester, Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionManager.RequestOrigin requestOrigin) {
            switch (requestCode) {
            }
        }

        @Override
        public void onRationaleNeeded(PermissionManager.PermissionRequester requester, Activity activity, int requestCode, String[] permissions) {
            // When a rationale is needed, each code is requested again directly with the same
            // code, so no rationale screen is shown before the system prompt.
            switch (requestCode) {
                case 19:
                    requester.requestDirect(InstaVoiceSetupActivity.this, 19, permissions);
                    break;
                case 20:
                    requester.requestDirect(InstaVoiceSetupActivity.this, 20, permissions);
                    break;
                case 21:
                    requester.requestDirect(InstaVoiceSetupActivity.this, 21, permissions);
                    break;
                case 29:
                    requester.requestDirect(InstaVoiceSetupActivity.this, 29, permissions);
                    break;
            }
        }

        @Override
        public void onPermissionsGranted(int requestCode, String[] permissions) {
            switch (requestCode) {
                case 19:
                    // SIM check first: a present SIM leads to the SMS dialog, which then requests
                    // code 29.
                    checkSimState();
                    break;
                case 20:
                    // enable is false here, so the verify dialog records no "Enable" tracking
                    // event.
                    showVerifyCallDialog(false, pendingMessage);
                    break;
                case 21:
                    showEnableConfirmDialog(isReactivating, isOwnNumber);
                    break;
                case 29:
                    // Texts the USSD activation code to this same number; both PendingIntent
                    // arguments are null, so no sent or delivery callbacks are received.
                    SmsManager.getDefault()
                            .sendTextMessage(AppUtils.formatPhoneNumber(InstaVoiceSetupActivity.this, phoneNumber, phoneNumber, false),
                                    null, ussdDialCode, null, null);
                    break;
            }
        }

        @Override
        public void onPermissionsDenied(int requestCode, String[] permissions, int[] grantResults) {
            // Every code ends in the same prompt that sends the user to settings with the denied
            // permissions.
            switch (requestCode) {
                case 19:
                case 20:
                case 21:
                    AppUtils.ensurePermissions(getResources().getString(R.string.multiple_permissions_open_setting_msg), permissions,
                            InstaVoiceSetupActivity.this, false);
                    break;
                case 29:
                    AppUtils.ensurePermissions(getResources().getString(R.string.multiple_permissions_open_setting_msg), permissions,
                            InstaVoiceSetupActivity.this, false);
                    break;
            }
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The extras must be read before getCarrier and initViews, which format and look up
        // phoneNumber. Listeners are attached after the views exist, and refreshState runs last
        // because it changes those views.
        setContentView(R.layout.instavoice_setup);
        countryCode = getIntent().getStringExtra("country_code");
        phoneNumber = getIntent().getStringExtra("ph_number");
        carrierResp = Engine.getInstance().getContactEngine().getCarrier(phoneNumber);
        initViews();
        setupClickListeners();
        String label = "Missed Call Setting";
        setScreenName(label);
        int status = AppUtils.getContactStatus(InstaVoiceSetupActivity.this, phoneNumber);
        refreshState(status);
    }

    private void initViews() {
        settingsTitle = (TextView) findViewById(R.id.setting_tv_settings_title);
        phoneNumberText = (TextView) findViewById(R.id.iv_setup_phone_number);
        activationStatusMsg = (TextView) findViewById(R.id.iv_setup_activation_status_msg);
        statusDescriptionTv = (TextView) findViewById(R.id.iv_setup_activation_status_description);
        selectCarrierText = (TextView) findViewById(R.id.iv_setup_selectcarrier);
        noteActivation = (TextView) findViewById(R.id.note_activation);
        deactivationText = (TextView) findViewById(R.id.iv_setup_deactivation);
        copyDialCodeText = (TextView) findViewById(R.id.iv_setup_copy_dial_code);
        sendSmsText = (TextView) findViewById(R.id.iv_setup_send_sms);
        activateBtn = (Button) findViewById(R.id.activate_btn);
        reactivateBtn = (Button) findViewById(R.id.iv_setup_reactivate);
        afterReactivateBtn = (Button) findViewById(R.id.iv_setup_after_reactivate);
        reactivationNoteTv = (TextView) findViewById(R.id.iv_setup_reactivation_note);
        activationVerifyBtn = (Button) findViewById(R.id.iv_setup_activation_verify);
        verifyWorkingBtn = (Button) findViewById(R.id.verify_instavoice_setup_working);
        deactivationLyt = (LinearLayout) findViewById(R.id.iv_setup_deactivation_lyt);
        notSupportedLyt = (LinearLayout) findViewById(R.id.iv_setup_not_supported);
        simNotPresentLyt = (LinearLayout) findViewById(R.id.iv_setup_sim_not_present_lyt);
        hlrRequestingLayout = (RelativeLayout) findViewById(R.id.iv_setup_hlr_requesting_layout);
        hlrRequestedLyt = (RelativeLayout) findViewById(R.id.iv_setup_hlr_requested_lyt);
        additionalInfoLyt = (LinearLayout) findViewById(R.id.additional_carrier_info_lyt);
        additionalInfoTv = (TextView) findViewById(R.id.additional_carrier_info_tv);
        ussdDialCodeBeforeCopy = (TextView) findViewById(R.id.ussd_dial_code);
        simNotPresentTv = (TextView) findViewById(R.id.iv_setup_sim_not_present);
        helpBtn = (SingleLineTextView) findViewById(R.id.setting_help_btn);
        progressWheel = (ProgressWheel) findViewById(R.id.iv_setup_hlr_request_inprogress);
        leftButtonLyt = (LinearLayout) findViewById(R.id.setting_ll_left_btn);
        statusIcon = (ImageView) findViewById(R.id.iv_setup_activation_icon);

        // The phone number is shown formatted, passing the raw number as both number arguments.
        settingsTitle.setText(getString(R.string.settings_missedcall_heading));
        phoneNumberText.setText(AppUtils.formatPhoneNumber(this, phoneNumber, phoneNumber, false));
        helpBtn.setVisibility(View.VISIBLE);
        // A long press on the title turns on the test carrier in the engine. Returning false
        // leaves the long press unconsumed.
        settingsTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Engine.getInstance().getFrontEnd().setTestCarrierEnabled(true);
                showToast(getString(R.string.test_carier_added_toast), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false,
                        Toast.LENGTH_LONG);
                return false;
            }
        });
    }

    private void setupClickListeners() {
        // One listener serves every clickable view and dispatches on the view id.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_setup_selectcarrier:
                        Log.e("IVSA", "IVSA : : : : : " + Engine.getInstance()
                                .getDirectoryManager().getCarrierList(countryCode));
                        openCarrierSelection();
                        break;
                    // Falls through on purpose: the verify-working button first sets the dialog
                    // title, then both buttons request permission 20, whose grant opens
                    // showVerifyCallDialog.
                    case R.id.verify_instavoice_setup_working:
                        pendingMessage = getString(R.string.verify_instavoice_setup_working);
                    case R.id.iv_setup_activation_verify:
                        PermissionManager.requestPermissions(20, InstaVoiceSetupActivity.this, permissionCallback, PermissionUtils.phonePermissions);
                        break;
                    // The two reactivate buttons fall through into the activate case. The id check
                    // gives the final value, for example reactivate gives true and activate gives
                    // false.
                    case R.id.iv_setup_after_reactivate:
                    case R.id.iv_setup_reactivate:
                        isReactivating = true;
                    case R.id.activate_btn:
                        isReactivating = v.getId() != R.id.activate_btn;
                        isOwnNumber = false;
                        if (phoneNumber.equals(Engine.getInstance().getFrontEnd().getPrimaryNumber())) {
                            isOwnNumber = true;
                        }
                        // HLR path: the spinner is shown and the request status is stored as 1
                        // before the event is queued, so any refresh in between shows the
                        // requested state. The engine's answer returns as message 165 in
                        // handleEvent.
                        if (isHlrCallFwdEnabled) {
                            showHlrRequesting();
                            UiEvent event = new UiEvent();
                            event.action = "enable";
                            event.phoneNumber = phoneNumber;
                            Engine.getInstance().getFrontEnd().setHlrRequestStatus(phoneNumber, 1);
                            Engine.getInstance().addEngineEvent(1, 165, event);
                            AppUtils.trackVoicemailActivation(getApplicationContext(), isOwnNumber, true, "Settings", false, phoneNumber, isHlrCallFwdEnabled);
                        } else {
                            // Dial path: the enable confirmation dialog opens only after phone
                            // permissions are granted.
                            PermissionManager.requestPermissions(21, InstaVoiceSetupActivity.this, permissionCallback, PermissionUtils.phonePermissions);
                        }
                        break;
                    case R.id.iv_setup_copy_dial_code:
                        // Copies the USSD code prepared by refreshState for status 2 or 4; it is
                        // null if that branch never ran.
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("text", ussdDialCode);
                        clipboard.setPrimaryClip(clip);
                        showToast(getString(R.string.dialing_code), Gravity.TOP, false,
                                Toast.LENGTH_SHORT);
                        break;
                    case R.id.iv_setup_send_sms:
                        PermissionManager.requestPermissions(19, InstaVoiceSetupActivity.this, permissionCallback, PermissionUtils.phonePermissions);
                        break;
                    case R.id.iv_setup_deactivation:
                        showDeactivateDialog();
                        break;
                    case R.id.setting_ll_left_btn:
                        closeSetup();
                        break;
                    case R.id.setting_help_btn:
                        // This local lookup shadows the field, so help always uses freshly loaded
                        // carrier data.
                        CarrierResp carrierResp = Engine.getInstance().getContactEngine().getCarrier(phoneNumber);
                        String ussdStr = activationCodeBuilder.getActivationUssd(carrierResp);
                        boolean supportsHelp = AppUtils.getCountrySupportFlags(phoneNumber)[1];
                        // No activation USSD for the carrier, or a false second support flag for
                        // the number, opens a support conversation. The carrier's network name
                        // goes into the message only when the carrier is known and the flag is
                        // true; otherwise an empty string is used.
                        if (TextUtils.isEmpty(ussdStr) || !supportsHelp) {
                            AppUtils.trackVoicemailSetup("Settings", "Get in Touch", trackingStatus,
                                    trackingIsActive, trackingIsPrimary, trackingIsEnabled, phoneNumber, null, null, getApplicationContext(), false);
                            if (carrierResp != null && supportsHelp) {
                                openConversation(
                                        getResources().getString((R.string.settings_missedcall_help_messg), carrierResp.getNetwork_name()));
                            } else {
                                openConversation(getResources().getString((R.string.settings_missedcall_help_messg), ""));
                            }
                        } else {
                            // Otherwise the help message names the carrier and includes the
                            // activation USSD code, rebuilt with the conversation flag set to
                            // true.
                            String carrierName = activationCodeBuilder.getNetworkName(getApplicationContext(), phoneNumber);
                            AppUtils.trackVoicemailSetup("Settings", "Help", trackingStatus,
                                    trackingIsActive, trackingIsPrimary, trackingIsEnabled, phoneNumber, null, null, getApplicationContext(), false);
                            ussdStr = activationCodeBuilder.getUssdForCode(carrierResp, "acti_all", InstaVoiceSetupActivity.this, true, phoneNumber);
                            openConversation(getResources().getString(R.string.missed_call_gethelp_text, carrierName, ussdStr));
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        activateBtn.setOnClickListener(clickListener);
        reactivateBtn.setOnClickListener(clickListener);
        afterReactivateBtn.setOnClickListener(clickListener);
        activationVerifyBtn.setOnClickListener(clickListener);
        verifyWorkingBtn.setOnClickListener(clickListener);
        deactivationText.setOnClickListener(clickListener);
        copyDialCodeText.setOnClickListener(clickListener);
        selectCarrierText.setOnClickListener(clickListener);
        sendSmsText.setOnClickListener(clickListener);
        leftButtonLyt.setOnClickListener(clickListener);
        helpBtn.setOnClickListener(clickListener);
    }

    /**
     * Country code "091" opens SelectOperatorActivity and every other code opens
     * SelectCarrierActivity. Both receive the same three extras.
     */
    private void openCarrierSelection() {
        Intent intent = null;
        if (countryCode.equals("091")) {
            intent = new Intent(this, SelectOperatorActivity.class);
        } else {
            intent = new Intent(this, SelectCarrierActivity.class);
        }
        intent.putExtra("ISCLICKED", true);
        intent.putExtra("PHONENUMBER", phoneNumber);
        intent.putExtra("COUNTRYCODE", countryCode);
        startActivity(intent);
    }

    /**
     * The dialog is dismissed and handler callbacks removed before finishing, so the 3000 ms and
     * 2500 ms runnables cannot touch views afterwards. An HLR request status of 3 is reset to 0 so
     * it does not remain stored after the screen closes.
     */
    private void closeSetup() {
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        }
        activeDialog = null;
        uiHandler.removeCallbacksAndMessages(null);
        finish();
        if (Engine.getInstance().getFrontEnd().getHlrRequestStatus(phoneNumber) == 3) {
            Engine.getInstance().getFrontEnd().setHlrRequestStatus(phoneNumber,
                    0);
        }
    }

    /**
     * Replaces the activate button with the in-progress layout and starts the progress wheel.
     */
    private void showHlrRequesting() {
        activateBtn.setVisibility(View.GONE);
        hlrRequestingLayout.setVisibility(View.VISIBLE);
        hlrRequestedLyt.setVisibility(View.GONE);
        // After 3000 ms the spinner gives way to the "requested" layout. If message 165 arrives
        // first, handleEvent removes this runnable and refreshes the state instead.
        uiHandler.postDelayed(hideRequestedRunnable, 3000);
        AppUtils.setProgressVisible(progressWheel, true, false);
    }

    /**
     * Switches to the requested state on screen only. The stored HLR status is left unchanged, and
     * its text matches what updateActivationStatus shows for status 1.
     */
    Runnable hideRequestedRunnable = new Runnable() {
        @Override
        public void run() {
            activateBtn.setVisibility(View.GONE);
            activationVerifyBtn.setVisibility(View.GONE);
            hlrRequestingLayout.setVisibility(View.GONE);
            hlrRequestedLyt.setVisibility(View.VISIBLE);
            statusDescriptionTv.setText(getString(R.string.missedcallsettings_status_requested));

        }
    };

    /**
     * The null check and reset make this callable any number of times. It runs from onDestroy,
     * before a new receiver is registered, after a call ends and on the verify dialog's cancel.
     */
    private void unregisterCallReceiver() {
        if (outgoingCallReceiver != null) {
            unregisterReceiver(outgoingCallReceiver);
            outgoingCallReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        unregisterCallReceiver();
        super.onDestroy();
    }

    /**
     * Shows confirmation dialog for deactivation
     */
    private void showDeactivateDialog() {
        AlertDialog.Builder builder = createDialogBuilder();
        String title = (getResources()
                .getString(R.string.missed_call_deactivate_dialog_title));
        builder.setTitle(title);
        String deActivationUssd = activationCodeBuilder.getUssdForCode(carrierResp, "deacti_all", this, true, phoneNumber);
        builder.setMessage(getResources().getString(R.string.missed_call_deactivate_popup_text, phoneNumberText.getText().toString(), deActivationUssd));
        if (isHlrCallFwdEnabled) {
            builder.setMessage(new SpannableString(Html.fromHtml(getString(R.string.missed_call_deactivate_dialog_msg,
                    AppUtils.formatPhoneNumber(this, phoneNumber, phoneNumber, false)))));
            builder.setPositiveButton(getString(R.string.string_deactivate), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    UiEvent event = new UiEvent();
                    event.action = "disable";
                    event.phoneNumber = phoneNumber;
                    Engine.getInstance().addEngineEvent(1, 165, event);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel_small), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setNegativeButton(getString(R.string.dialog_ok_button), null);
        }
        builder.create().show();
    }

    /**
     * Update activation status on UI.
     */
    private void updateActivationStatus(MissedCallSettingsBean missedCallSettingsBean) {
        if (missedCallSettingsBean != null) {
            statusDescriptionTv.setVisibility(View.VISIBLE);
            if (!missedCallSettingsBean.isEnabled()
                    && !AppUtils.getCountrySupportFlags(phoneNumber)[0]) {
                statusDescriptionTv.setVisibility(View.VISIBLE);
                if (isHlrCallFwdEnabled && Engine.getInstance().getFrontEnd().getHlrRequestStatus(phoneNumber) == 1) {
                    statusDescriptionTv.setText(R.string.missedcallsettings_status_requested);
                } else {
                    statusDescriptionTv
                            .setText(R.string.verify_activation_info);
                }

                activationStatusMsg.setText(getString(R.string.not_activated));
                statusIcon.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.ic_error_circle_status, this));
                // A number in the dialed-activation list was already dialed through dialCode
                // (onActivityResult adds it). In that case verify and reactivate are offered
                // instead of activate.
                if (Engine.getInstance().getFrontEnd().getDialedActivationNumbers() != null
                        && Engine.getInstance().getFrontEnd().getDialedActivationNumbers().contains(phoneNumber)) {
                    activationVerifyBtn.setVisibility(View.VISIBLE);
                    activateBtn.setVisibility(View.GONE);
                    reactivateBtn.setVisibility(View.VISIBLE);
                    noteActivation.setVisibility(View.VISIBLE);
                    afterReactivateBtn.setVisibility(View.GONE);
                    reactivationNoteTv.setVisibility(View.GONE);
                    verifyWorkingBtn.setVisibility(View.GONE);
                } else {
                    // An HLR request with status 1 is still pending, so every action button is
                    // hidden and the requested layout is shown.
                    if (isHlrCallFwdEnabled && Engine.getInstance().getFrontEnd().getHlrRequestStatus(phoneNumber) == 1) {
                        activationVerifyBtn.setVisibility(View.GONE);
                        activateBtn.setVisibility(View.GONE);
                        hlrRequestedLyt.setVisibility(View.VISIBLE);
                        reactivateBtn.setVisibility(View.GONE);
                        noteActivation.setVisibility(View.GONE);
                        verifyWorkingBtn.setVisibility(View.GONE);
                        reactivationNoteTv.setVisibility(View.GONE);
                        afterReactivateBtn.setVisibility(View.GONE);
                        statusDescriptionTv.setText(R.string.missedcallsettings_status_requested);
                    } else {
                        // HLR status 3 shows the activation-failed text; any other status shows
                        // the not-active text.
                        if (isHlrCallFwdEnabled && Engine.getInstance().getFrontEnd().getHlrRequestStatus(phoneNumber) == 3) {
                            statusDescriptionTv.setText(R.string.activation_failed_sub_msg);
                        } else {
                            statusDescriptionTv.setText(R.string.missedcallsettings_status_not_active);
                        }
                        activationVerifyBtn.setVisibility(View.GONE);
                        // refreshState makes the SIM-not-present layout visible for status 2 or 4
                        // before calling this method, so that layout hides the activate button
                        // here.
                        if (simNotPresentLyt.getVisibility() == View.VISIBLE) {
                            activateBtn.setVisibility(View.GONE);
                        } else {
                            activateBtn.setVisibility(View.VISIBLE);
                        }
                        hlrRequestedLyt.setVisibility(View.GONE);
                        reactivateBtn.setVisibility(View.GONE);
                        noteActivation.setVisibility(View.GONE);
                        afterReactivateBtn.setVisibility(View.GONE);
                        reactivationNoteTv.setVisibility(View.GONE);
                        verifyWorkingBtn.setVisibility(View.GONE);
                    }
                }
            } else {
                statusDescriptionTv.setVisibility(View.VISIBLE);
                activationStatusMsg.setText(getString(R.string.successfully_activated));
                statusIcon.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.ic_check_circle_status, this));
                // The counts choose one of four texts. For example, missedCallCount 3 and
                // voicemailCount 0 gives the missed-call text with "3", and both nonzero gives the
                // combined text with the voicemail count first.
                if (missedCallCount == 0 && voicemailCount == 0) {
                    statusDescriptionTv.setText(getString(R.string.settings_no_vm_mc_for_30days));
                } else if (missedCallCount != 0 && voicemailCount == 0) {
                    statusDescriptionTv.setText(new SpannableString(Html.fromHtml(
                            getString(R.string.mc_count_missedcallsettings, String.valueOf(missedCallCount)))
                    ));
                } else if (voicemailCount != 0 && missedCallCount == 0) {
                    statusDescriptionTv.setText(new SpannableString(Html.fromHtml(
                            getString(R.string.vm_count_missedcallsettings,
                                    String.valueOf(voicemailCount)))
                    ));
                } else {
                    statusDescriptionTv.setText(new SpannableString(Html.fromHtml(getString(R.string.vm_mc_count_missedcallsettings,
                            String.valueOf(voicemailCount),
                            String.valueOf(missedCallCount)))));
                }
                activationVerifyBtn.setVisibility(View.GONE);
                activateBtn.setVisibility(View.GONE);
                reactivateBtn.setVisibility(View.GONE);
                noteActivation.setVisibility(View.GONE);
                verifyWorkingBtn.setVisibility(View.VISIBLE);
                afterReactivateBtn.setVisibility(View.VISIBLE);
                reactivationNoteTv.setVisibility(View.VISIBLE);
                additionalInfoLyt.setVisibility(View.GONE);
                deactivationLyt.setVisibility(View.VISIBLE);
                // In HLR mode the link opens a real deactivation dialog; otherwise it opens
                // instructions.
                if (isHlrCallFwdEnabled) {
                    deactivationText.setText(R.string.deactivate_instavoice);
                } else {
                    deactivationText.setText(R.string.how_to_deactivate);
                }
            }
        }
    }


    /**
     * Expects a non-null carrierResp. The layout is only ever made visible here, with the
     * add_acti_info text when that key holds a non-empty value, so callers hide it first. A JSON
     * parse error is only printed and the layout stays as it was.
     */
    private void showCarrierAdditionalInfo(CarrierResp carrierResp) {
        if (carrierResp.getUssd_string() != null) {
            try {
                JSONObject jsonObject = new JSONObject(carrierResp.getUssd_string());
                if (jsonObject.has("add_acti_info")) {
                    String offerMsg = jsonObject.getString("add_acti_info");
                    if (!TextUtils.isEmpty(offerMsg)) {
                        additionalInfoLyt.setVisibility(View.VISIBLE);
                        additionalInfoTv.setText(offerMsg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * enable only changes tracking. Continue checks SIM readiness, then airplane mode, and only
     * then registers the receiver and places the call, in that order so the receiver sees the
     * outgoing-call broadcast. Both buttons reset pendingMessage to the test-service text.
     */
    private void showVerifyCallDialog(final boolean enable, String message) {
        activeDialog = null;
        AlertDialog.Builder builder = createDialogBuilder();
        builder.setTitle(message)
                .setCancelable(false)
                .setPositiveButton(R.string.voicemail_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        pendingMessage = getString(R.string.test_mc_service);
                        boolean isAirplaneMode = AppUtils.isAirplaneModeOn(getApplicationContext());
                        if (!AppUtils.isSimReady(getApplicationContext())) {
                            showToast(getResources().getString(R.string.net_not_available), Gravity.CENTER, false,
                                    Toast.LENGTH_LONG);
                        } else if (isAirplaneMode) {
                            showToast(getResources().getString(R.string.turn_off_airplane_mode_msg), Gravity.CENTER, false,
                                    Toast.LENGTH_LONG);
                        } else {
                            // Any earlier receiver is removed first, so at most one is registered
                            // at a time.
                            unregisterCallReceiver();
                            outgoingCallReceiver = new OutgoingCallReceiver(
                                    getApplicationContext(), AppUtils.formatPhoneNumber(InstaVoiceSetupActivity.this, phoneNumber, phoneNumber, false),
                                    new SelfCallResultHandler());
                            IntentFilter intentFilter = new IntentFilter(
                                    "android.intent.action.NEW_OUTGOING_CALL");
                            registerReceiver(outgoingCallReceiver, intentFilter);
                            final Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:"
                                    + Uri.encode(AppUtils.formatPhoneNumber(InstaVoiceSetupActivity.this,
                                    phoneNumber, phoneNumber, false))));
                            // Request code 2 is not handled in onActivityResult; the outcome of
                            // the call is reported by the receiver through SelfCallResultHandler.
                            startActivityForResult(intent, 2);
                            activeDialog.cancel();
                            Engine.getInstance().getFrontEnd()
                                    .setSelfCallStarted(true, "Settings");
                            // The tracked party is "Primary" when this number equals the engine's
                            // primary number and "Secondary" otherwise.
                            String Party = "Secondary";
                            if (phoneNumber.equals(Engine.getInstance().getFrontEnd().getPrimaryNumber())) {
                                Party = "Primary";
                            }
                            if (enable) {
                                AppUtils.trackVoicemailSetup("Settings", "Enable", trackingStatus,
                                        trackingIsActive, trackingIsPrimary, trackingIsEnabled, phoneNumber, null, null, getApplicationContext(), true);
                            }
                            AppUtils.trackTestServiceEvent("Settings", enable, "YES",
                                    Party, InstaVoiceSetupActivity.this, phoneNumber);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_small, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pendingMessage = getString(R.string.test_mc_service);
                        activeDialog.cancel();
                        String Party = "Secondary";
                        if (phoneNumber.equals(Engine.getInstance().getFrontEnd().getPrimaryNumber())) {
                            Party = "Primary";
                        }
                        if (enable) {
                            AppUtils.trackVoicemailSetup("Settings", "Enable", trackingStatus,
                                    trackingIsActive, trackingIsPrimary, trackingIsEnabled, phoneNumber, null, null, getApplicationContext(), true);
                        }
                        AppUtils.trackTestServiceEvent("Settings", enable, "NO",
                                Party, InstaVoiceSetupActivity.this, phoneNumber);
                        unregisterCallReceiver();
                    }
                });
        LayoutInflater inflater = this.getLayoutInflater();
        View call_confirmation_view = inflater.inflate(R.layout.test_service_call_confirm_lyt, null);
        TextView msgTextView = (TextView) call_confirmation_view.findViewById(R.id.test_service_msg);
        TextView subMsgTextView = (TextView) call_confirmation_view.findViewById(R.id.test_service_sub_msg);
        // The message and sub-message are HTML resources, rendered through Html.fromHtml, and the
        // message includes the formatted number.
        msgTextView.setText(new SpannableString(Html.fromHtml(getResources().getString(R.string.verify_activation_dialog_msg,
                AppUtils.formatPhoneNumber(this, phoneNumber, phoneNumber, false)))));
        subMsgTextView.setText(new SpannableString(Html.fromHtml(getResources().getString(R.string.verify_activation_dialog_sub_msg))));
        builder.setView(call_confirmation_view);
        if (activeDialog == null) {
            activeDialog = builder.create();
        }
        if (activeDialog != null && !activeDialog.isShowing()) {
            activeDialog.show();
        }
    }

    /**
     * The radio choice decides the path. "SIM present" needs a ready SIM, then dials the
     * activation USSD; the other choice calls refreshState(2) to show the copy-code and SMS
     * instructions. Only the dial path sets awaitingSelfCall, so only it leads to the verify
     * dialog on return.
     */
    private void showEnableConfirmDialog(boolean enable, boolean isOwnNumber) {
        activeDialog = null;
        enableConfirmView = null;
        enableConfirmView = getLayoutInflater().inflate(R.layout.call_enable_confirmation, null);
        String msg = getResources().getString(R.string.settings_missedcall_enable_dialog);
        TextView title = (TextView) enableConfirmView.findViewById(R.id.call_alert_title);
        title.setGravity(Gravity.LEFT);
        title.setText(getResources().getString(R.string.settings_missedcall_enable_dialog_title));
        TextView text = (TextView) enableConfirmView.findViewById(R.id.call_alert_content);
        text.setText(msg);
        RadioGroup radioGroup = (RadioGroup) enableConfirmView.findViewById(R.id.radio_group);
        radioGroup.setVisibility(View.VISIBLE);

        AlertDialog.Builder builder = createDialogBuilder();
        builder.setView(enableConfirmView)
                .setCancelable(false)
                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (radioGroup.getCheckedRadioButtonId() == R.id.sim_present) {
                            if (!AppUtils.isSimReady(getApplicationContext())) {
                                showToast(getResources().getString(R.string.net_not_available), Gravity.CENTER, false,
                                        Toast.LENGTH_LONG);
                            } else {
                                simNotPresentLyt.setVisibility(View.GONE);
                                activeDialog.cancel();
                                String activationUssd = activationCodeBuilder.
                                        getUssdForCode(carrierResp, "acti_all", getApplicationContext(), true, phoneNumber);
                                dialCode(activationUssd);
                                AppUtils.trackVoicemailActivation(getApplicationContext(), isOwnNumber, true,
                                        "Settings", enable, phoneNumber, isHlrCallFwdEnabled);
                            }
                        } else {
                            // refreshState(2) may set its own description through
                            // updateActivationStatus, and the next line then overrides that text,
                            // so the two lines must stay in this order.
                            refreshState(2);
                            statusDescriptionTv.setText(getResources().getString(R.string.verify_activation_info));
                            activeDialog.dismiss();
                            AppUtils.trackVoicemailActivation(getApplicationContext(), isOwnNumber, false,
                                    "Settings", enable, phoneNumber, isHlrCallFwdEnabled);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_small, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activeDialog.dismiss();
                    }
                });
        if (activeDialog == null) {
            activeDialog = builder.create();
        }
        // The dismiss listener turns the flag set by dialCode into resumeDialogPending.
        // refreshUi reads that flag to open the verify-call dialog once the user comes back
        // from the dialer.
        activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (awaitingSelfCall) {
                    resumeDialogPending = true;
                    awaitingSelfCall = false;
                }
            }
        });
        if (!activeDialog.isShowing()) {
            activeDialog.show();
        }
    }

    /**
     * Receives the result of a verify call from OutgoingCallReceiver. Success posts its toast
     * through uiHandler; failure shows a retry toast directly. In both cases the receiver is
     * unregistered afterwards, so each verify attempt uses its own receiver.
     */
    private class SelfCallResultHandler implements CallEndListener {

        @Override
        public void onCallEnded(boolean selfCallMade) {
            if (selfCallMade) {
                uiHandler.post(new Runnable() {
                    @SuppressWarnings("deprecation")
                    public void run() {
                        Toast self_made = Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(
                                        R.string.self_call_made_toast_msg),
                                Toast.LENGTH_LONG);
                        setToastGravity(self_made, Gravity.TOP);
                        new ToastCountdownTimer(self_made).start();
                    }
                });
            } else {
                Toast try_again = Toast.makeText(
                        getApplicationContext(),
                        getResources()
                                .getString(
                                        R.string.try_self_call_agian_toast_msg),
                        Toast.LENGTH_LONG);
                setToastGravity(try_again, Gravity.TOP);
                new ToastCountdownTimer(try_again).start();
            }
            unregisterCallReceiver();
        }

    }

    /**
     * Keeps a toast on screen longer than Toast.LENGTH_LONG. With 5000 ms total and 1000 ms ticks
     * it re-shows the toast about once a second and cancels it when the timer ends.
     */
    private class ToastCountdownTimer extends CountDownTimer {
        private Toast toast;

        public ToastCountdownTimer(Toast toast) {
            super(5000, 1000);
            this.toast = toast;
        }

        @Override
        public void onFinish() {
            toast.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            toast.show(); // onTick is called immediately, so display it!
        }
    }


    /**
     * Reloads carrier data and counts, derives isHlrCallFwdEnabled, then chooses a layout by
     * contact status. -1 hides everything; 0, 7 and 9 show the not-supported layout; 2 and 4 show
     * the SIM-not-present instructions; any other value offers activation. Only the last two
     * groups then fetch missed-call settings and call updateActivationStatus.
     */
    private void refreshState(int status) {
        carrierResp = Engine.getInstance().getContactEngine().getCarrier(phoneNumber);
        VoiceMailInfoBean voiceMailInfoBean = AppUtils.getVoiceMailInfo(phoneNumber);
        if (voiceMailInfoBean != null) {
            missedCallCount = voiceMailInfoBean.getReal_mca_cnt();
            voicemailCount = voiceMailInfoBean.getAvs_cnt();
        }
        if (carrierResp != null && !TextUtils.isEmpty(carrierResp.getNetwork_name())) {
            selectCarrierText.setText(carrierResp.getNetwork_name());
        }
        // If the USSD JSON fails to parse, isHlrCallFwdEnabled keeps its previous value. It is
        // reset to false when the JSON is missing or parses but lacks the key.
        if (carrierResp != null && !TextUtils.isEmpty(carrierResp.getUssd_string())) {
            try {
                JSONObject jsonObject = new JSONObject(carrierResp.getUssd_string());
                if (jsonObject != null && jsonObject.has("is_hlr_callfwd_enabled")) {
                    isHlrCallFwdEnabled = jsonObject.getBoolean("is_hlr_callfwd_enabled");
                } else {
                    isHlrCallFwdEnabled = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            isHlrCallFwdEnabled = false;
        }
        helpBtn.setVisibility(View.VISIBLE);
        // Default for every status; the -1 and 0/7/9 branches below overwrite it.
        trackingStatus = true;
        helpBtn.setTextSize(13.0f);
        helpBtn.setText(R.string.settings_help_caps);
        // Status -1: every action layout is hidden and the screen shows only the not-activated
        // status.
        if (status == -1) {
            additionalInfoLyt.setVisibility(View.GONE);
            activateBtn.setVisibility(View.GONE);
            activationVerifyBtn.setVisibility(View.GONE);
            verifyWorkingBtn.setVisibility(View.GONE);
            afterReactivateBtn.setVisibility(View.GONE);
            reactivationNoteTv.setVisibility(View.GONE);
            reactivateBtn.setVisibility(View.GONE);
            noteActivation.setVisibility(View.GONE);
            hlrRequestedLyt.setVisibility(View.GONE);
            hlrRequestingLayout.setVisibility(View.GONE);
            simNotPresentLyt.setVisibility(View.GONE);
            notSupportedLyt.setVisibility(View.GONE);
            deactivationLyt.setVisibility(View.GONE);
            activationStatusMsg.setText(getString(R.string.not_activated));
            statusDescriptionTv.setText(getString(R.string.missedcallsettings_status_not_active));
            statusIcon.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.ic_error_circle_status, this));
            trackingStatus = null;
        } else if (status == 0 ||
                status == 7 || status == 9) {
            trackingStatus = false;
            helpBtn.setText(R.string.settings_missedcall_getsupport_caps);
            additionalInfoLyt.setVisibility(View.GONE);
            activateBtn.setVisibility(View.GONE);
            reactivateBtn.setVisibility(View.GONE);
            activationVerifyBtn.setVisibility(View.GONE);
            verifyWorkingBtn.setVisibility(View.GONE);
            afterReactivateBtn.setVisibility(View.GONE);
            reactivationNoteTv.setVisibility(View.GONE);
            noteActivation.setVisibility(View.GONE);
            simNotPresentLyt.setVisibility(View.GONE);
            notSupportedLyt.setVisibility(View.VISIBLE);
            hlrRequestedLyt.setVisibility(View.GONE);
            hlrRequestingLayout.setVisibility(View.GONE);
            statusDescriptionTv.setVisibility(View.GONE);
            deactivationLyt.setVisibility(View.GONE);
            activationStatusMsg.setText(getString(R.string.not_activated));
            statusIcon.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.ic_error_circle_status, this));
            // Status 9 also hides the carrier selector and its divider lines and sets the
            // country-not-supported text.
            if (status == 9) {
                View view = findViewById(R.id.carrier_select_lyt);
                View belowSelectCarrierLine = findViewById(R.id.below_select_carrier_line);
                view.setVisibility(View.GONE);
                findViewById(R.id.above_select_carrier_line).setVisibility(View.GONE);
                belowSelectCarrierLine.setVisibility(View.GONE);
                statusDescriptionTv.setText(getResources().
                        getString(R.string.country_not_support));
            }
        } else {
            notSupportedLyt.setVisibility(View.GONE);
            // Status 2 or 4: the activation USSD is computed here and stored for the copy button
            // and the SMS. The deactivation label is prepared for when updateActivationStatus
            // shows its layout.
            if (status == 2 || status == 4) {
                additionalInfoLyt.setVisibility(View.GONE);
                activateBtn.setVisibility(View.GONE);
                reactivateBtn.setVisibility(View.GONE);
                noteActivation.setVisibility(View.GONE);
                activationVerifyBtn.setVisibility(View.GONE);
                verifyWorkingBtn.setVisibility(View.GONE);
                afterReactivateBtn.setVisibility(View.GONE);
                reactivationNoteTv.setVisibility(View.GONE);
                hlrRequestedLyt.setVisibility(View.GONE);
                hlrRequestingLayout.setVisibility(View.GONE);
                simNotPresentLyt.setVisibility(View.VISIBLE);
                String formatNumber = AppUtils.formatPhoneNumber(this, phoneNumber, phoneNumber, false);
                statusDescriptionTv.setText(getString(R.string.missedcallsettings_status_not_active));
                ussdDialCode = activationCodeBuilder.getUssdForCode(carrierResp, "acti_all", getApplicationContext(), true, phoneNumber);
                simNotPresentTv.setText(
                        new SpannableString(Html.fromHtml(getResources().getString(R.string.settings_missedcall_diff_sim_text, formatNumber))));
                ussdDialCodeBeforeCopy.setText(ussdDialCode);
                if (isHlrCallFwdEnabled) {
                    deactivationText.setText(R.string.deactivate_instavoice);
                } else {
                    deactivationText.setText(R.string.how_to_deactivate);
                }
                deactivationLyt.setVisibility(View.GONE);
                showCarrierAdditionalInfo(carrierResp);
            } else {
                additionalInfoLyt.setVisibility(View.GONE);
                activateBtn.setVisibility(View.GONE);
                activationVerifyBtn.setVisibility(View.VISIBLE);
                reactivateBtn.setVisibility(View.VISIBLE);
                noteActivation.setVisibility(View.GONE);
                hlrRequestedLyt.setVisibility(View.GONE);
                hlrRequestingLayout.setVisibility(View.GONE);
                simNotPresentLyt.setVisibility(View.GONE);
                if (isHlrCallFwdEnabled && Engine.getInstance().getFrontEnd().getHlrRequestStatus(phoneNumber) == 1) {
                    activateBtn.setVisibility(View.GONE);
                    hlrRequestedLyt.setVisibility(View.VISIBLE);
                } else {
                    activateBtn.setVisibility(View.VISIBLE);
                    hlrRequestedLyt.setVisibility(View.GONE);
                }
                hlrRequestingLayout.setVisibility(View.GONE);
                trackingIsActive = true;
                getResources().getString(R.string.settings_missedcall_enable);
                activationVerifyBtn.setVisibility(View.GONE);
                deactivationLyt.setVisibility(View.GONE);
                showCarrierAdditionalInfo(carrierResp);
            }
            // Request 121 with this number loads its settings into the contact engine before
            // getMissedCallSettings reads them, so the two calls must stay in this order.
            UiEvent event = new UiEvent();
            event.contactNumber = phoneNumber;
            Engine.getInstance().getContactEngine().processRequest(121, event, false);
            MissedCallSettingsBean missedCallSettingsBean = Engine.getInstance().getContactEngine().getMissedCallSettings();
            updateActivationStatus(missedCallSettingsBean);
        }
    }

    /**
     * Messages 23, 59 and 77 refresh the state only when the carrier label already has text.
     * Message 138 closes any open dialog and opens carrier selection. Message 165 cancels the
     * pending 3000 ms runnable, stops the spinner and reloads the real status.
     */
    @Override
    public void handleEvent(Message msg) {
        switch (msg.what) {
            case 23:
            case 59:
            case 77:
                if (selectCarrierText.getText() != null && selectCarrierText.getText().length() != 0) {
                    int contactStatus = AppUtils.getContactStatus(InstaVoiceSetupActivity.this, phoneNumber);
                    refreshState(contactStatus);
                }
                break;

            case 138:
                if (activeDialog != null && activeDialog.isShowing()) {
                    activeDialog.dismiss();
                }
                activeDialog = null;
                openCarrierSelection();
                break;
            case 165:
                uiHandler.removeCallbacks(hideRequestedRunnable);
                AppUtils.setProgressVisible(progressWheel, false);
                refreshState(AppUtils.getContactStatus(this, phoneNumber));
                break;

            default:
                break;
        }
    }

    /**
     * Only SIM_STATE_UNKNOWN and SIM_STATE_ABSENT count as missing. Any other state, such as PIN
     * required, opens the SMS dialog.
     */
    private void checkSimState() {
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        int state = telephonyManager.getSimState();
        hasSim = !(state == TelephonyManager.SIM_STATE_UNKNOWN || state == TelephonyManager.SIM_STATE_ABSENT);
        if (hasSim)
            showSendSmsDialog();
        else
            showSimNotFoundDialog();

    }


    /**
     * Uri.encode turns '#' into %23, which keeps a USSD code such as one ending in '#' intact
     * inside the tel: URI. Request code 1 makes onActivityResult record the number as dialed.
     */
    private void dialCode(String ussdCode) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + Uri.encode(ussdCode)));
        startActivityForResult(intent, 1);
        awaitingSelfCall = true;
    }

    /**
     * A pending verify dialog opens 2500 ms after this runs, with enable true. The static refresh
     * flag reloads the status once and is then cleared.
     */
    @Override
    protected void refreshUi() {
        if (resumeDialogPending) {
            resumeDialogPending = false;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showVerifyCallDialog(true, pendingMessage);
                }
            }, 2500);
        }
        if (InstaVoiceSetupActivity.needsRefresh) {
            int contactStatus = AppUtils.getContactStatus(InstaVoiceSetupActivity.this, phoneNumber);
            refreshState(contactStatus);
            InstaVoiceSetupActivity.needsRefresh = false;
        }
    }

    /**
     * Reloads the missed-call settings so that the prefilled text is added only when the service
     * is known to be disabled. Nothing opens when getUserSettings returns null.
     */
    public void openConversation(String text) {
        UserSettingsBean userSettingBean = getUserSettings();
        UiEvent event = new UiEvent();
        event.contactNumber = phoneNumber;
        Engine.getInstance().getContactEngine().processRequest(121, event, false);
        MissedCallSettingsBean misMCBean = Engine.getInstance().getContactEngine().getMissedCallSettings();
        if (userSettingBean != null) {
            setSupportContact("IVSupport", userSettingBean);
            Engine.getInstance().getNotificationManager().clearNotifications(1);
            FrameLayoutPool.resetCount();
            Intent intent = new Intent(InstaVoiceSetupActivity.this, ConversationActivity.class);
            if (misMCBean != null && !misMCBean.isEnabled()) {
                intent.putExtra("PREFILL_MESSG", text);
            }
            intent.putExtra("FINISH_AND_CLOSE", true);
            startActivity(intent);
        }
    }

    /**
     * Only request 1 (a dialed USSD code) is handled. The number is recorded as dialed, so the
     * next updateActivationStatus shows verify and reactivate instead of activate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            Engine.getInstance().getFrontEnd().addDialedActivationNumber(phoneNumber);
            int status = AppUtils.getContactStatus(this, phoneNumber);
            refreshState(status);
        }
    }

    /**
     * Back goes through closeSetup so that the same cleanup runs as for the toolbar button.
     */
    @Override
    public void onBackPressed() {
        closeSetup();
    }

    /**
     * OK requests SMS permissions with code 29, whose grant sends ussdDialCode to this number. The
     * dialog text includes the formatted number from the first time it was built.
     */
    protected void showSendSmsDialog() {
        AlertDialog.Builder builder = createDialogBuilder();
        String formattedNumber = AppUtils.formatPhoneNumber(this, phoneNumber, phoneNumber, false);
        builder.setMessage(String.format(getResources().getString(R.string.send_sms_to_user), formattedNumber));
        builder.setCancelable(false)
                .setPositiveButton(getString(R.string.dialog_ok_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        PermissionManager.requestPermissions(29, InstaVoiceSetupActivity.this, permissionCallback, PermissionUtils.smsPermissions);
                        smsDialog.cancel();
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel_small), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                smsDialog.cancel();
            }
        });
        if (smsDialog == null) {
            smsDialog = builder.create();
        }
        if (!smsDialog.isShowing()) {
            smsDialog.show();
        }
    }

    /**
     * Shown when checkSimState finds no SIM; OK only closes it, and nothing is sent.
     */
    protected void showSimNotFoundDialog() {
        activeDialog = null;
        AlertDialog.Builder builder = createDialogBuilder();
        builder.setTitle(R.string.voicemail_sim_not_found_title)
                .setMessage(R.string.voicemail_sim_not_found_message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activeDialog.cancel();
                    }
                });
        if (activeDialog == null) {
            activeDialog = builder.create();
        }
        if (!activeDialog.isShowing()) {
            activeDialog.show();
        }
    }
}
