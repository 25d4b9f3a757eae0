/*
 * Runs a password recovery flow across three panels shown one at a time: phone entry (mainView), a
 * four-digit code entry (codeLayout) and a new password entry (newPasswordLayout). A phone submit
 * passes a permission request and a network check, then becomes a full number built from isdCode
 * and the typed digits, and is sent through Engine.forgetPassword either after a confirmation
 * dialog or, on resend, straight away with the OBD flag set. Replies arrive in handleEvent keyed
 * by msg.what, and each case moves the panels on. The update-profile case signs in with the stored
 * new password, and the sign-in case picks the next activity. Fields such as phoneNumber, isdCode,
 * newPassword, codeSource and smsDelay carry state between the click handlers, the SMS receiver
 * and these events.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welravo.instavoice.adapter.CountryListAdapter;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.SmsBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.constants.StateFlags;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.respbeans.GeneratePwdResponse;
import com.welravo.instavoice.respbeans.GenerateVeriCodeResponse;
import com.welravo.instavoice.respbeans.SignInResponse;
import com.welravo.instavoice.respbeans.UpdateProfileResponse;
import com.welravo.instavoice.respbeans.VerifyPwdResponse;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.utility.PhoneNumberWatcher;
import com.welravo.instavoice.utility.ResourceCache;
import com.welravo.instavoice.views.IndexableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener {

    private static int resendIntervalMs = 60000;

    private EditText phoneNumberInput = null;

    private Chronometer resendTimer = null;

    /**
     * Countdown for the resend link; startResendTimer cancels any previous one before making a new
     * one, and onBackPressed and onDestroy cancel it so ticks stop writing to the views.
     */
    private CountDownTimer resendCountDown = null;

    private Dialog countryDialog = null;

    /**
     * Set only by a resend tap once the timeout has passed; while true, submitPhoneNumber skips
     * the confirmation dialog and calls forgetPassword with the OBD flag set on pendingUser.
     */
    private boolean obdRequested = false;

    /**
     * Taken from the chosen or stored CountryBean whenever the country changes.
     */
    private int maxPhoneLength = 0;

    private TextView enterCodePhoneText = null;

    private TextView countryNameText = null;

    private RelativeLayout countryDropLayout = null;

    private TextView countryCodeText = null;

    private TextView forgotPasswordText = null;

    private EditText newPasswordInput = null;

    private EditText newPasswordAgainInput = null;

    private TextView phoneErrorText;

    private TextView passwordErrorText;

    private TextView codeErrorText;

    private EditText codeDigit1 = null;

    private EditText codeDigit2 = null;

    private EditText codeDigit3 = null;

    private EditText codeDigit4 = null;

    private ImageView flagImage = null;

    private Button changePasswordButton = null;

    private Button enterCodeButton = null;

    private Button enterNewPasswordButton = null;

    private String logTag = "ForgetPwdActivity";

    /**
     * Shared by the submit, display and sign-in steps: after submitPhoneNumber it holds either the
     * E.164 form or isdCode plus local digits, and handleEvent later shows it, strips its prefix
     * and signs in with it.
     */
    private String phoneNumber = null;

    TextView cancelNewPasswordText = null;

    private LinearLayout mainView = null;

    private LinearLayout codeLayout = null;

    private LinearLayout newPasswordLayout = null;

    private View serviceAlertView = null;

    private AlertDialog alertDialog = null;

    private TextView enterCodeTitleText = null;

    private TextView enterCodePhoneLabel = null;

    private TextView resetPasswordPhoneText = null;

    // Default resend timeout is 30 seconds
    private long resendTimeoutMs = 30 * 1000;

    /**
     * Compared with getErr_code() of a failed generate-password reply; on a match the text inside
     * square brackets of the error reason is added to the shown message.
     */
    private static int specialErrorCode = 86;

    /**
     * Built fresh on each submitPhoneNumber call and read later by the dialog's confirm button, so
     * the dialog always sends the most recently submitted number.
     */
    private UserBean pendingUser = null;

    private TextView receivedPinText = null;

    private ArrayList<BaseBean> countryList = null;

    private String[] verificationOptions = null;

    private IndexableListView countryListView = null;

    private AdapterView.OnItemClickListener countryItemClickListener = null;

    private TextView.OnEditorActionListener editorActionListener = null;

    /**
     * Restored from the saved login state; 0 is the only value that makes applyUiType prefill the
     * number and makes checkNetworkAndProceed demand a country list.
     */
    private int uiType = 0;

    private LinearLayout resendWrapper = null;

    private TextView resendCodeText = null;

    private TextView resendSmsText = null;

    private View.OnTouchListener touchListener = null;

    private String simContactId = null;

    private int simIndex = 0;

    private CountryListAdapter countryAdapter = null;

    private String countryName = "";

    /**
     * Numeric form of the stored ISD code, parsed only after the code has been checked as
     * non-empty.
     */
    private int isdCodeValue = -1;

    private String countryIso = "";

    private boolean pendingEnabled = false;

    private boolean flagEnabled = true;

    /**
     * ISD digits without a plus sign; prefixed to the typed number in every conversion and sent as
     * the country code at sign-in.
     */
    private String isdCode = "";

    private String rawPhoneInput = "";

    /**
     * Number read from the saved login state and written into the phone field on start.
     */
    private String savedPhone = null;

    private Handler handler = new Handler();

    /**
     * Keeps registerReceiver from running twice and lets onPause unregister only a receiver that
     * is actually registered.
     */
    private boolean smsReceiverRegistered = false;

    private TextWatcher textWatcher = null;

    /**
     * Stored by the reset click so the sign-in fired by the update-profile reply can use it;
     * trimmed before it is saved to the front end.
     */
    private String newPassword = null;

    /**
     * Passed to the sign-up event at sign-in: 1 after a button submit or an SMS autofill, 3 after
     * a successful call request.
     */
    private int codeSource = 0;

    private boolean codeAutoFilled = false;

    /**
     * Milliseconds from codeRequestTime to SMS arrival; stays -1 unless an SMS code arrives.
     */
    private long smsDelay = -1;

    /**
     * Set when the user confirms the code request dialog; smsDelay is measured from it.
     */
    private long codeRequestTime = 0;

    private TextView headerText = null;

    private TextView resetTitleText = null;

    /**
     * Read from the "SETPWD" intent extra; picks the header and title strings in
     * initializeWidgets.
     */
    private boolean setPasswordMode = false;

    private PhoneNumberWatcher serviceAlertHelper = null;

    /**
     * Set when the permission dialog is dismissed; refreshUi then requests permissions again, and
     * requestPermissions clears it.
     */
    private boolean needsPermissionRetry = false;
    private boolean permissionPending = false;

    /**
     * Registered in submitPhoneNumber only when the SIM is ready, and unregistered in onPause, so
     * autofill works only while the screen is in front after a submit.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SmsBean smsBean = AppUtils.parseSmsBundle(intent.getExtras());
            if (smsBean != null) {
                String rawBody = smsBean.body;
                String filteredBody = AppUtils.extractDigits(rawBody);
                // The digits come from the parsed bean's message body, and only a result of
                // exactly four digits is accepted. For example, "1234" fills the boxes with "1",
                // "2", "3" and "4" and is then submitted without a button press. codeSource gets
                // the same value as a manual submit; codeAutoFilled is what tells the two apart.
                if (!TextUtils.isEmpty(filteredBody) && filteredBody.length() == 4) {
                    // A 4 digit code was received, fill it in and verify it.
                    codeSource = 1;
                    codeAutoFilled = true;
                    smsDelay = System.currentTimeMillis() - codeRequestTime;
                    codeDigit1.setText(filteredBody.substring(0, 1));
                    codeDigit2.setText(filteredBody.substring(1, 2));
                    codeDigit3.setText(filteredBody.substring(2, 3));
                    codeDigit4.setText(filteredBody.substring(3, 4));
                    // The boxes are filled first because submitVerificationCode reads the code
                    // back from them through getEnteredCode rather than taking it as an argument.
                    submitVerificationCode();
                }
            }

        }
    };

    /**
     * SMS and phone permissions are requested together, but getDeniedPermissions looks only at the
     * phone ones, so a denied SMS permission alone does not stop the flow.
     */
    String[] permissions = AppUtils.concatArrays(new String[][]{PermissionUtils.smsPermissions, PermissionUtils.phonePermissions});
    PermissionManager.PermissionCallback permissionCallback;




    /**
     * The stored country is looked up only when countryIso is non-empty and countryList is set.
     * Matching is by ISO code, and every match updates the name, flag and maximum length.
     */
    private void setupCountryList() {

        // The loop has no break, so if two entries share the ISO code the last one decides the
        // name, flag and maximum length; the code text uses the isdCode field, not the bean's own
        // ISD code.
        if (!TextUtils.isEmpty(countryIso) && countryList != null) {
            int listCount = countryList.size();

            for (int i = 0; i < listCount; i++) {

                CountryBean tmpBean = (CountryBean) countryList.get(i);

                if (tmpBean != null && countryIso.equalsIgnoreCase(tmpBean.getCountryCode())) {
                    countryName = tmpBean.getCountryName();
                    countryIso = tmpBean.getCountryCode();
                    maxPhoneLength = tmpBean.getCountryMaxPhoneNumLength();
                    countryNameText.setText(countryName);
                    countryCodeText.setText(getResources().getString(R.string.sign_up_plus_symbol) + isdCode);
                    AppUtils.setImageForName(countryIso, flagImage);
                }

            }
        }

        // The adapter and list view are built over whatever countryList holds now; the
        // country-list event later swaps in a new list and adapter together so click indexes still
        // match.
        countryAdapter = new CountryListAdapter(this, countryList, 9);

        countryDialog = new Dialog(this);

        AlertDialog.Builder contryBuilder = createDialogBuilder();
        countryListView = new IndexableListView(this);
        countryListView.setFastScrollEnabled(true);
        countryListView.setAdapter(countryAdapter);

        countryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.country_list_dialog, null);

        TextView titleView = (TextView) dialogLayout.findViewById(R.id.titleTV);

        titleView.setText(getResources().getString(R.string.login_select_country_tv));

        LinearLayout mainLayout = (LinearLayout) dialogLayout.findViewById(R.id.contry_alert_dialog);

        mainLayout.addView(countryListView);

        contryBuilder.setView(dialogLayout);
        countryDialog = contryBuilder.create();
        // countryItemClickListener must already exist here; onCreateContent calls
        // setupCountryClickListener before setupCountryList for that reason, since a null listener
        // would leave taps unhandled.
        countryListView.setOnItemClickListener(countryItemClickListener);

    }

    /**
     * Builds a touch listener that, on a touch-down while the country list is visible, hides the
     * list, forces the keyboard and refocuses the phone field; returning false lets the touch
     * carry on to normal handling.
     */
    private void setupTouchListener() {
        touchListener = new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && countryListView.getVisibility() == View.VISIBLE) {
                    countryListView.setVisibility(View.GONE);
                    InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    // Make the phone number input field the object of focus.
                    phoneNumberInput.requestFocus();
                }
                return false;
            }
        };
    }

    /**
     * Needs setContentView to have run, since every lookup is by id in the current layout; the
     * titles depend on setPasswordMode, so that flag must be read first.
     */
    private void initializeWidgets() {

        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logInfo("initializeWidgets() : enter");
        }

        headerText = (TextView) findViewById(R.id.forgot_passforgot_pass_tv_header_text);
        resetTitleText = (TextView) findViewById(R.id.forgot_pass_reset_password_title);


        if (setPasswordMode) {
            headerText.setText(getString(R.string.set_pswd_tittle));
            resetTitleText.setText(getString(R.string.set_pswd_tittle));
        } else {
            headerText.setText(getString(R.string.forgot_pass_title));
            resetTitleText.setText(getString(R.string.reset_password_header_text));
        }
        passwordErrorText = (TextView) findViewById(R.id.forgot_pass_er_np_toast);
        phoneErrorText = (TextView) findViewById(R.id.forgot_pass_er_fp_1);
        codeErrorText = (TextView) findViewById(R.id.forgot_pass_er_ec_1);

        enterNewPasswordButton = (Button) findViewById(R.id.forgot_pass_btn_enter_new_password);
        enterCodeButton = (Button) findViewById(R.id.forgot_pass_btn_entercode);
        receivedPinText = (TextView) findViewById(R.id.forgot_pass_rl_received_validation_pin);
        cancelNewPasswordText = (TextView) findViewById(R.id.forgot_pass_tv_new_password_cancel);
        newPasswordInput = (EditText) findViewById(R.id.forgot_pass_et_newpass);
        newPasswordAgainInput = (EditText) findViewById(R.id.forgot_pass_et_newpass_again);
        forgotPasswordText = (TextView) findViewById(R.id.forgot_pass_tv_forgot_password_text);
        enterCodePhoneLabel = (TextView) findViewById(R.id.forgot_pass_enter_code_phone);
        countryCodeText = (TextView) findViewById(R.id.forgot_pass_country_code_tv);
        countryDropLayout = (RelativeLayout) findViewById(R.id.forgot_pass_ll_forgot_drop);
        countryNameText = (TextView) findViewById(R.id.forgot_pass_et_country_name);
        changePasswordButton = (Button) findViewById(R.id.forgot_pass_change_pass_btn);
        flagImage = (ImageView) findViewById(R.id.forgot_pass_iv_flag);
        phoneNumberInput = (EditText) findViewById(R.id.forgot_pass_et_phone_number);
        mainView = (LinearLayout) findViewById(R.id.forgot_pass_main_view);
        codeLayout = (LinearLayout) findViewById(R.id.forgot_pass_ll_code);
        newPasswordLayout = (LinearLayout) findViewById(R.id.forgot_pass_ll_newpass);
        enterCodeTitleText = (TextView) findViewById(R.id.forgot_pass_enter_code_title);
        codeDigit1 = (EditText) findViewById(R.id.forgot_pass_enter_code1);
        codeDigit2 = (EditText) findViewById(R.id.forgot_pass_enter_code2);
        codeDigit3 = (EditText) findViewById(R.id.forgot_pass_enter_code3);
        codeDigit4 = (EditText) findViewById(R.id.forgot_pass_enter_code4);
        // Inflated once and reused by every showSignUpAlert call, so the dialog's number and
        // message views are the same objects each time.
        serviceAlertView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.service_enable_confirmation, null);

        enterCodePhoneText = (TextView) findViewById(R.id.forgot_pass_enter_code_phone);

        resetPasswordPhoneText = (TextView) findViewById(R.id.forgot_pass_reset_password_phone);

        resendTimer = (Chronometer) findViewById(R.id.forgot_pass_resend_code_timer);

        resendWrapper = (LinearLayout) findViewById(R.id.forgot_pass_resend_code_wraper);

        resendCodeText = (TextView) findViewById(R.id.forgot_pass_resend_code_text);

        resendSmsText = (TextView) findViewById(R.id.forgot_pass_resend_text_sms);

        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logInfo("initializeWidgets() : exit");
        }

    }


    /**
     * Registers this activity as click handler for the buttons and links that onClick switches on;
     * the code boxes are chained in order, with the last box passed as its own successor.
     */
    private void setupClickListeners() {
        changePasswordButton.setOnClickListener(this);

        receivedPinText.setOnClickListener(this);

        enterCodeButton.setOnClickListener(this);

        cancelNewPasswordText.setOnClickListener(this);

        enterNewPasswordButton.setOnClickListener(this);

        resendWrapper.setOnClickListener(this);

        phoneNumberInput.setOnClickListener(this);

        linkCodeFields(R.id.forgot_pass_enter_code1, R.id.forgot_pass_enter_code2);
        linkCodeFields(R.id.forgot_pass_enter_code2, R.id.forgot_pass_enter_code3);
        linkCodeFields(R.id.forgot_pass_enter_code3, R.id.forgot_pass_enter_code4);
        linkCodeFields(R.id.forgot_pass_enter_code4, R.id.forgot_pass_enter_code4);
    }

    /**
     * Creates the handler for taps in the country dialog; it closes the dialog, stores the new
     * country in both the fields and the engine front end, and resets the typed number.
     */
    private void setupCountryClickListener() {
        if (Engine.debugLog) WelravoApp.getAppHelper().logInfo("handleItemClickListener() : Enter");
        countryItemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                // The index comes from the list view and is used directly on countryList, so the
                // list must be the one the adapter is showing.
                CountryBean tmpBean = (CountryBean) countryList.get(index);
                countryDialog.dismiss();

                if (tmpBean != null) {
                    phoneErrorText.setVisibility(View.GONE);
                    countryIso = tmpBean.getCountryCode();
                    isdCode = tmpBean.getCountryISDCode();
                    countryName = tmpBean.getCountryName();
                    maxPhoneLength = tmpBean.getCountryMaxPhoneNumLength();
                    // The front end gets the ISD code, ISO code and length limits, has its local
                    // number cleared and is flagged as updated, so the old number is not kept with
                    // a new country.
                    Engine.getInstance().getFrontEnd().setIsdCode(isdCode);
                    Engine.getInstance().getFrontEnd().setCountryIso(countryIso);
                    Engine.getInstance().getFrontEnd().setMinPhoneNumLength(Integer.toString(tmpBean.getCountryMinPhoneNumLength()));
                    Engine.getInstance().getFrontEnd().setPhoneNumLength(Integer.toString(tmpBean.getCountryPhoneNumLength()));
                    Engine.getInstance().getFrontEnd().setLocalPhoneNumber("");
                    Engine.getInstance().getFrontEnd().setPhoneUpdated(Boolean.valueOf(true));
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().logInfo(
                                "OnItem Click Country Phone Num Length : "
                                        + Engine.getInstance().getFrontEnd().getPhoneNumLength());
                    }
                    // Clears the typed number since it belonged to the previous country.
                    phoneNumberInput.setText("");
                    AppUtils.setImageForName(countryIso, flagImage);
                    countryCodeText.setText(getResources().getString(R.string.sign_up_plus_symbol)
                            + tmpBean.getCountryISDCode());
                    countryNameText.setText(tmpBean.getCountryName());

                    showKeyboard();
                }

            }
        };
    }

    /**
     * Drops any pending handler callbacks before sending, then verifies the joined four-digit
     * code; a null code from getEnteredCode, meaning some box is empty, shows the blank-field
     * error instead.
     */
    private void submitVerificationCode() {
        if (Engine.debugLog) WelravoApp.getAppHelper().logDebug("onClick() : enter code layout view.");

        handler.removeCallbacksAndMessages(null);
        String codeValue = getEnteredCode();
        if (!TextUtils.isEmpty(codeValue)) {
            // Only the returned result code is checked here; the verify-password case of
            // handleEvent is where a reply status moves the screen on.
            ChatResult tmpResponse = Engine.getInstance().verifyPassword(codeValue);
            if (tmpResponse != null) {
                handleResultCode(tmpResponse.resultCode);
            }

            if (Engine.debugLog) WelravoApp.getAppHelper().logDebug("onClick() : verify_pwd rquest sent.");
        } else {
            showError(codeErrorText, ("*" + getString(R.string.field_can_not_be_blank)));
        }
    }

    /**
     * Checks the typed number for the received-code link without asking for a new code. It needs a
     * chosen ISD code and a number that normalizes, then converts isdCode plus the local digits,
     * with no plus sign, and stores the result in the front end; returns true only on that
     * success.
     */
    private boolean validatePhoneForCode() {
        boolean proceed = false;
        // normalizePhone returns null for empty input or a failed conversion, so the blank-number
        // check below covers both.
        phoneNumber = normalizePhone(phoneNumberInput.getText().toString());
        Engine.getInstance().getNotificationManager().saveLoginState(phoneNumber, 0);

        new UserBean();
        if (TextUtils.isEmpty(isdCode)) {
            showError(phoneErrorText, (getString(R.string.login_select_country)));
        } else if (TextUtils.isEmpty(phoneNumber)) {
            showError(phoneErrorText, (getString(R.string.blank_phone_hint)));
        } else {

            int countryCodelength = isdCode.length();
            phoneNumber = AppUtils.toE164Number(getApplicationContext(), isdCode + phoneNumber);

            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("onClick() : IsdCode Length is : " + countryCodelength);

            if (phoneNumber != null) {
                Engine.getInstance().getFrontEnd().phoneNumber = phoneNumber;
                proceed = true;
            } else {
                showError(phoneErrorText, getString(R.string.enter_correct_number));

                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logError("onClick() : invalid phone number.");
            }

        }
        return proceed;
    }

    /**
     * Validates the typed number, registers the SMS receiver if possible, and then either asks for
     * a call (resend path) or shows the confirmation dialog. The login state is saved with the
     * current uiType before any check, so even a rejected number is kept.
     */
    private void submitPhoneNumber() {

        boolean usedE164Number = false;

        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug(
                    "onClick() : forget password layout view. " + (uiType == 0) + "   " + uiType);


        phoneNumber = normalizePhone(phoneNumberInput.getText().toString());
        Engine.getInstance().getNotificationManager().saveLoginState(phoneNumber, uiType);

        pendingUser = new UserBean();
        if (TextUtils.isEmpty(isdCode)) {
            showError(phoneErrorText, (getString(R.string.login_select_country)));
        } else if (TextUtils.isEmpty(phoneNumber)) {
            showError(phoneErrorText, (getString(R.string.blank_phone_hint)));
        } else {

            // From here phoneNumber is the ISD digits followed by the local digits, for example
            // "91" and "9876543210" give "919876543210".
            phoneNumber=isdCode + phoneNumber;
            int countryCodelength = isdCode.length();

            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("onClick() : IsdCode Length is : " + countryCodelength);

            // Input is fine, let's try to convert it to E164 format.
            String tmpNumber = AppUtils.toE164Number(getApplicationContext(), "+" + phoneNumber);
            // When the E.164 conversion fails, a number that is still possible is kept without the
            // plus sign and usedE164Number stays false, which selects the other message text in
            // the dialog; an impossible number stops here with an error.
            if (tmpNumber == null) {

                // Still might be ok to go.
                if (!AppUtils.isPossiblePhoneNumber(getApplicationContext(), "+" + phoneNumber)) {
                    showError(phoneErrorText, getString(R.string.phn_num_numeric));
                    return;
                } else {
                    pendingUser.setPhoneNumber(phoneNumber);
                    Engine.getInstance().getFrontEnd().phoneNumber = phoneNumber;
                }
            } else {
                phoneNumber = tmpNumber;
                pendingUser.setPhoneNumber(phoneNumber);
                Engine.getInstance().getFrontEnd().phoneNumber = phoneNumber;
                usedE164Number = true;
            }

            // Registers the SMS receiver only when the SIM is ready and it is not already
            // registered.
            if (AppUtils.isSimReady(this) && !smsReceiverRegistered) {
                IntentFilter smsFilter = new IntentFilter();
                smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
                registerReceiver(smsReceiver, smsFilter);
                smsReceiverRegistered = true;
            }

            // obdRequested is set only by a resend tap, so only that path requests a call without
            // showing the dialog.
            if (obdRequested) {
                pendingUser.setOBD(true);
                ChatResult tmpRes = Engine.getInstance().forgetPassword(pendingUser, true);
                if (tmpRes != null) {
                    handleResultCode(tmpRes.resultCode);
                }
            } else {
                showSignUpAlert(phoneNumber, usedE164Number);
            }

        }
    }

    /**
     * Shows the code panel with the number's display text, hides the other two panels, greys the
     * resend text and restarts the resend countdown.
     */
    private void showCodeEntryScreen() {

        enterCodePhoneText.setText(getResources().getString(
                R.string.settings_aler_phone_number,
                ResourceCache.getCachedString(getApplicationContext(), phoneNumber, phoneNumber)));

        codeLayout.setVisibility(View.VISIBLE);

        mainView.setVisibility(View.GONE);

        newPasswordLayout.setVisibility(View.GONE);

        resendCodeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.timerGray));

        Engine.getInstance().getFrontEnd().getCodeRequestTime();

        startResendTimer();
    }

    /**
     * Replaces any running countdown with a new one of resendTimeoutMs that ticks once a second.
     */
    private void startResendTimer() {
        if (resendCountDown != null) {
            resendCountDown.cancel();
        }
        // Default resend timeout is 30 seconds
        resendCountDown = new CountDownTimer(resendTimeoutMs, 1000) {
            public void onTick(long millisUntilFinished) {

                // Splits the remaining time into minutes and seconds, for example 61000 ms gives
                // second 61 % 60 = 1 and minute 1, shown as "01:01".
                long second = (millisUntilFinished / 1000) % 60;
                long minute = (millisUntilFinished / (1000 * 60)) % 60;
                String timerString = String.format("%02d:%02d", minute, second);
                resendCodeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.timerGray));

                resendTimer.setText(timerString);

            }

            // At the end the resend text turns blue and the wrapper becomes clickable; the resend
            // click still checks the elapsed time on its own.
            public void onFinish() {

                resendTimer.setText("0:00");
                resendCodeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.blue2));
                resendSmsText.setVisibility(View.VISIBLE);
                resendWrapper.setClickable(true);

            }
        }.start();
    }

    /**
     * Toggles the soft keyboard with a forced show flag.
     */
    private void showKeyboard() {

        InputMethodManager tmpInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        tmpInputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

    }

    /**
     * AppUtils.isLoading chooses ContactActivity; otherwise HomeActivity opens on tab 2; both
     * start a new task and clear the old one.
     */
    private void openHomeOrContact(){
        if (AppUtils.isLoading){
            Intent openContactIntent = new Intent(this, ContactActivity.class);
            openContactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(openContactIntent);
        }else {
            AppUtils.selectedHomeTab = 2;
            Intent openContactIntent = new Intent(this, HomeActivity.class);
            openContactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(openContactIntent);
        }
    }

    /**
     * Hides the keyboard using the phone field's window token, which belongs to the same window as
     * the other inputs.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(phoneNumberInput.getWindowToken(), 0);
        }
    }

    /**
     * Builds the permission callback, marks a request as pending and asks for all permissions with
     * request code 1002. Every path that ends with no phone permission denied clears
     * permissionPending and goes on to checkNetworkAndProceed; denied phone permissions are asked
     * again or lead to the dialog.
     */
    private void requestPermissions() {
            permissionCallback = new PermissionManager.PermissionCallback() {
                // All requested permissions were granted, so the phone submit can go on.
                @Override
                public void onPermissionsGranted(int requestCode, String[] permissions) {
                    permissionPending = false;
                    checkNetworkAndProceed();
                }

                @Override
                public void onPermissionsDenied(int requestCode, String[] permissions, int[] grantResults) {
                    // Denied phone permissions show a dialog. Dismissing it sets
                    // needsPermissionRetry, and refreshUi then asks again.
                    String[] persmissions = getDeniedPermissions(ForgetPwdActivity.this, permissions, grantResults).toArray(new String[0]);
                    if (persmissions.length > 0) {
                        AppUtils.showPermissionDialog("Some String",persmissions,ForgetPwdActivity.this,false, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ForgetPwdActivity.this.needsPermissionRetry = true;
                            }
                        });
                    } else {
                        Log.e(logTag,"onNeverAsk onNeverAsk");
                        permissionPending = false;
                        checkNetworkAndProceed();
                    }
                }

                // When a rationale is needed, the request is repeated directly with no explanation
                // shown, and the request stays pending.
                @Override
                public void onRationaleNeeded(PermissionManager.PermissionRequester requster, Activity activity, int requestCode, String[] permissions) {
                    permissionPending = true;
                    requster.requestDirect(activity,requestCode,permissions);
                }

                // Requests again only the phone permissions that were denied; once none are denied
                // it clears the pending flag and continues.
                @Override
                public void onRequestResult(PermissionManager.PermissionRequester requster, Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionManager.RequestOrigin origin) {
                    ArrayList<String> denied = getDeniedPermissions(activity, permissions, grantResults);

                        if (denied.size() > 0) {
                            permissionPending = true;
                            requster.requestDirect(activity,requestCode,denied.toArray(new String[0]));
                        } else {
                            permissionPending = false;
                            checkNetworkAndProceed();
                        }

                }

            };
            // needsPermissionRetry is cleared here so refreshUi does not request again until the
            // dialog is dismissed once more.
            permissionPending = true;
            needsPermissionRetry = false;
        PermissionManager.requestPermissions(1002,ForgetPwdActivity.this,permissionCallback,permissions);

    }

    /**
     * Last gate before submitPhoneNumber: it needs a network, a loaded country list when uiType is
     * 0, and the phone panel on screen; otherwise it only shows a toast or logs.
     */
    private void checkNetworkAndProceed(){
        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(AppUtils.getNetworkStrengthMessage(getApplicationContext()), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
        } else {
            if (uiType == 0 &&
                    (countryList == null || countryList.size() == 0)) {
                showToast(getString(R.string.country_list_not_available), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
            } else {
                if (mainView.getVisibility() == View.VISIBLE) {
                    phoneErrorText.setText("");
                    phoneErrorText.setVisibility(View.GONE);
                    submitPhoneNumber();
                } else {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logError("onClick() : invalid path");
                }
            }
        }
    }

    /**
     * Collects the phone permissions whose result is PERMISSION_DENIED; permissions absent from
     * the result map are skipped, and no other permission group is looked at.
     */
    private ArrayList<String> getDeniedPermissions(Activity activity, String[] permissions, int[] grantResults) {
        ArrayList<String> denied = new ArrayList<>();
        HashMap<String, Integer> results = PermissionManager.grantResults(activity, permissions, grantResults);
        for (int i = 0; i < PermissionUtils.phonePermissions.length; i++) {
            String s = PermissionUtils.phonePermissions[i];
            // The null check runs first because the map holds Integer values and comparing a
            // missing entry with an int would unbox null.
            if (results.get(s) != null  && results.get(s) == PackageManager.PERMISSION_DENIED) {
                denied.add(s);
            }
        }
        return denied;
    }

    /**
     * Removes as many leading characters as the front end's ISD code has and stores the rest as
     * the local number, for example ISD "91" and "919876543210" give "9876543210"; empty input
     * leaves the front end unchanged.
     */
    private void stripCountryPrefix(int theUIType, String fullNumber) {
        String localNumber = null;

        if (!TextUtils.isEmpty(fullNumber)) {
            localNumber = fullNumber.substring(Engine.getInstance().getFrontEnd().getIsdCode().toString().length(),
                    fullNumber.length());

            // This is the local number (without the country code).
            Engine.getInstance().getFrontEnd().setLocalPhoneNumber(localNumber);

            Engine.getInstance().getFrontEnd().setPhoneUpdated(Boolean.valueOf(true));

        }

    }

    /**
     * Shows the confirm dialog for a code request. Because alertDialog is created only once and
     * serviceAlertView is shared, later calls update the same dialog's number and message text,
     * and its buttons stay the ones from the first build; it is not shown twice if already on
     * screen.
     */
    private void showSignUpAlert(String phoneNumber, boolean isValidPhoneNumber) {

        AlertDialog.Builder builder = createDialogBuilder();

        TextView phoneTV = (TextView) serviceAlertView.findViewById(R.id.service_alert_phone_number);

        phoneTV.setText(getResources().getString(
                R.string.settings_aler_phone_number,
                ResourceCache.getCachedString(getApplicationContext(), phoneNumber, phoneNumber)));

        TextView contentTV = (TextView) serviceAlertView.findViewById(R.id.service_alert_content);
        if (isValidPhoneNumber) {
            contentTV.setText(getResources().getString(R.string.signup_newuser_signup_text));
        } else {
            contentTV.setText(getResources().getString(R.string.signup_newuser_signup_text_possible_number));
        }

        builder.setTitle(getResources().getString(R.string.signup_new_user_alert_title));

        builder.setView(serviceAlertView)

                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.settings_missedcall_alert_confirm),
                        new DialogInterface.OnClickListener() {
                            // Sends the request without the OBD flag and records the request time
                            // that smsDelay is later measured from.
                            public void onClick(DialogInterface dialog, int id) {

                                pendingUser.setOBD(false);
                                codeRequestTime = System.currentTimeMillis();
                                ChatResult tmpRes = Engine.getInstance()
                                        .forgetPassword(pendingUser, false);
                                if (tmpRes != null) {
                                    handleResultCode(tmpRes.resultCode);
                                }

                            }
                        })
                .setNegativeButton(R.string.settings_account_password_save,
                        new DialogInterface.OnClickListener() {
                            // Declining leaves this screen for WelravoActivity with a mode extra
                            // and an error of 0, and finishes this activity.
                            public void onClick(DialogInterface dialog, int id) {
                                Intent openWelravoIntent = new Intent(ForgetPwdActivity.this, WelravoActivity.class);
                                openWelravoIntent.putExtra("MODE_OF_USE", StateFlags.STATE_SECOND);
                                openWelravoIntent.putExtra("error", 0);
                                startActivity(openWelravoIntent);
                                ForgetPwdActivity.this.finish();
                            }
                        });

        if (alertDialog == null) {
            alertDialog = builder.create();
        }
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }

    }

    /**
     * Puts savedPhone into the phone field; applyUiType may replace it right after when uiType is
     * 0.
     */
    private void restoreSavedPhone(int theUIType) {

        DisplayMetrics metrics = new DisplayMetrics();

        Display display = getWindowManager().getDefaultDisplay();

        display.getMetrics(metrics);

        phoneNumberInput.setText(savedPhone);

    }

    /**
     * A missing view, null text or an empty string count as empty; a box holding only spaces does
     * not.
     */
    private boolean isFieldEmpty(int fieldId) {
        EditText tmpText = (EditText) findViewById(fieldId);
        if (tmpText == null || tmpText.getText() == null || tmpText.getText().toString().equals("")) {

            return true;
        }

        return false;

    }

    /**
     * Returns null only when the view or its text is missing, so callers that call methods on the
     * result rely on the fields being present.
     */
    private String getFieldText(int fieldId) {
        EditText tmpText = (EditText) findViewById(fieldId);

        if (tmpText != null && tmpText.getText() != null) {
            return tmpText.getText().toString();
        }
        return null;
    }

    /**
     * Stores uiType and, for 0 only, prefills the phone field. The source is, in order, the saved
     * number, the front end's user number, or the device number with the ISD code removed when the
     * user number is empty.
     */
    private void applyUiType(int uiType) {
        this.uiType = uiType;
        if (this.uiType == 0) {
            String storedNumber = "";
            if (!TextUtils.isEmpty(Engine.getInstance().getNotificationManager().getSavedPhoneNumber())) {
                storedNumber = Engine.getInstance().getNotificationManager().getSavedPhoneNumber();
            } else if (Engine.getInstance().getFrontEnd().isUserPhoneNumberSet()) {
                storedNumber = Engine.getInstance().getFrontEnd().getUserPhoneNumber();
            } else if (TextUtils.isEmpty(Engine.getInstance().getFrontEnd().getUserPhoneNumber())) {
                storedNumber = AppUtils.removeIsdCode(AppUtils.getDevicePhoneNumber(getApplicationContext()), isdCode);
            }

            if (!TextUtils.isEmpty(storedNumber)) {
                simContactId = storedNumber;
                // The display form is looked up by the full number with the full number as
                // default; for example with isdCode "91" and stored "9876543210", a returned
                // "919876543210" has no plus to drop and losing two characters leaves
                // "9876543210".
                String displayNumber = ResourceCache.getCachedString(getApplicationContext(),
                        isdCode + simContactId, isdCode + simContactId);
                if (!TextUtils.isEmpty(displayNumber)) {
                    if (displayNumber.startsWith("+")) {
                        displayNumber = displayNumber.substring(1);
                    }
                    displayNumber = displayNumber.substring(isdCode.length()).trim();
                }
                phoneNumberInput.setText(displayNumber);
            }

            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("initializeSpinner() : SIM contact ID is : " + simContactId);
        }
    }

    /**
     * On the Done action the keyboard is toggled and the phone is submitted directly, without the
     * permission and network checks the button path runs; returning false lets the editor's
     * default handling continue.
     */
    private void setupEditorActionListener() {
        editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    submitPhoneNumber();
                }
                return false;
            }
        };
    }

    /**
     * Restores the saved number and uiType before applyUiType, so a uiType of 0 can replace the
     * restored text with a number from another source.
     */
    private void initializeSpinner() {
        boolean simAvailable = AppUtils.isSimReady(getApplicationContext());

        if (Engine.debugLog)
            WelravoApp.getAppHelper().logInfo("initializeSpinner() : Is SIM available : " + simAvailable);

        phoneNumberInput.requestFocus();
        savedPhone = Engine.getInstance().getNotificationManager().getSavedPhoneNumber();
        uiType = Engine.getInstance().getNotificationManager().getSavedUiType();
        restoreSavedPhone(uiType);
        phoneNumberInput.setInputType(InputType.TYPE_CLASS_PHONE);
        countryDropLayout.setVisibility(View.VISIBLE);
        countryCodeText.setVisibility(View.VISIBLE);
        applyUiType(uiType);
    }

    /**
     * Marks the screen type before content creation; onCreateContent sets the same value again.
     */
    @Override
    public void onPreCreate(Bundle savedInstanceState) {

        screenType = 9;
    }

    /**
     * Converts isdCode plus the typed digits and drops the first isdCode.length() characters of
     * the result, returning null for empty input or a failed conversion.
     */
    private String normalizePhone(String phone) {
        String tmpNumber = null;

        if (!TextUtils.isEmpty(phone)) {
            // Convert to E164 and keep only the part after the ISD code.
            tmpNumber = AppUtils.toE164Number(getApplicationContext(), isdCode+phone);
            if (tmpNumber != null) {
                tmpNumber = tmpNumber.substring(isdCode.length());
            }
        }

        return tmpNumber;
    }


    /**
     * Handles engine replies: a null message is logged and ignored, every other message goes first
     * to the base class, then each case continues only when handleResultCode accepts msg.arg1.
     * contactSyncFlag is read at the start and used only by the sign-in case.
     */
    @Override
    public void handleEvent(Message msg) {

        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("handleEvent() : ENTER");
        boolean contactSyncFlag = Engine.getInstance().getContactSyncFlag();

        if (msg == null) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError("handleEvent() : message is null.");
            return;
        } else {
            super.handleEvent(msg);
        }

        if (Engine.debugLog)
            WelravoApp.getAppHelper().logInfo("handleEvent() : EventType= " + msg.what);

        switch (msg.what) {
            case 14: // generate password

                if (handleResultCode(msg.arg1)) {
                    GeneratePwdResponse tmpResponse = (GeneratePwdResponse) msg.obj;
                    String respErrMessage = null;
                    // A good generate-password reply saves the local number, focuses the first box
                    // and shows the code panel, with the new-code toast and cleared boxes.
                    if (tmpResponse.getStatus().equalsIgnoreCase("ok")) {

                        // maybe we sent OBD and SMS to get code, so show
                        // the code layout
                        stripCountryPrefix(uiType, phoneNumber);
                        codeDigit1.requestFocus();
                        onCodeResent(false);
                    } else {
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logError(
                                    "handleEvent() : generate_pwd response error : "
                                            + tmpResponse.getError_reason());
                        // Error code 28 gets a fixed "Unregistered number" message; any other code
                        // is mapped through getErrorMessage.
                        if (tmpResponse.getError_code() == 28) {
                            respErrMessage = "Unregistered number";
                        } else {
                            respErrMessage = getErrorMessage(tmpResponse.getError_code());
                        }
                        if (specialErrorCode == tmpResponse.getErr_code()) {
                            // The error reason must contain "[" before "]" or substring throws;
                            // for a reason ending in "[5]" the message gets " 5" appended.
                            String errReason = tmpResponse.getError_reason();

                            // Append the value given in brackets in the error reason.
                            respErrMessage += " " + errReason.substring(errReason.indexOf("[") + 1, errReason.indexOf("]"));
                        }
                        showError(phoneErrorText, ("*" + respErrMessage));

                    }

                }

                break;

            case 11: // country list

                if (handleResultCode(msg.arg1)) {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logDebug("handleEvent() : LISTCOUNTRIES : country iso : " +
                                Engine.getInstance().getFrontEnd().getSimCountryIso());
                    ChatResult engineResponse = null;
                    engineResponse = Engine.getInstance().getNotificationManager().getCountryList(0);
                    if (engineResponse != null) {

                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logDebug("initializeCountries() : ");
                        if (engineResponse.items != null && engineResponse.items.size() > 0) {
                            countryList = engineResponse.items;
                            countryListView.setCacheColorHint(0);
                            countryListView.setAdapter(new CountryListAdapter(getApplicationContext(),
                                    countryList, 9));
                            if (Engine.debugLog)
                                WelravoApp.getAppHelper().logDebug("onItemSelected() : ENTER " + uiType);
                            if (uiType == 0) {
                                uiType = 0;
                                phoneNumberInput.setInputType(InputType.TYPE_CLASS_PHONE);

                                // parseInt runs only after the emptiness check below.
                                if (!TextUtils.isEmpty(Engine.getInstance().getFrontEnd()
                                        .getIsdCode())) {
                                    // A non-empty ISD code that is not all digits would still make
                                    // parseInt throw.
                                    isdCodeValue = Integer.parseInt(Engine.getInstance().getFrontEnd().getIsdCode());

                                    for (int i = 0; i < countryList.size(); i++) {

                                        CountryBean tmpBean = (CountryBean) countryList.get(i);

                                        if (tmpBean != null) {
                                            String tmpIso = Engine.getInstance().getFrontEnd()
                                                    .getIsdCode();
                                            // Compares the front end's ISD code with each bean's
                                            // ISD code and stops at the first match, taking that
                                            // country's name and flag.
                                            if (tmpIso.equalsIgnoreCase(tmpBean.getCountryISDCode())) {
                                                countryName = tmpBean.getCountryName();
                                                AppUtils.setImageForName(tmpBean.getCountryCode(), flagImage);
                                                break;
                                            }
                                        }
                                    }
                                }

                            } else {
                                uiType = 0;
                            }

                        }
                    }
                }
                break;

            case 20: // verify password

                if (handleResultCode(msg.arg1)) {
                    VerifyPwdResponse tmpResponse = (VerifyPwdResponse) msg.obj;

                    String respErrMessage = "";

                    // A good verify reply swaps the code panel for the new password panel, shows
                    // the number and clears any old password error.
                    if ("ok".equalsIgnoreCase(tmpResponse.getStatus())) {
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper()
                                    .logDebug(
                                            "handleEvent() : verify_pwd response status is ok."
                                                    + tmpResponse.getError_reason());
                        codeLayout.setVisibility(View.GONE);

                        newPasswordLayout.setVisibility(View.VISIBLE);

                        newPasswordInput.requestFocus();

                        resetPasswordPhoneText.setText(getResources().getString(
                                R.string.settings_aler_phone_number,
                                ResourceCache.getCachedString(getApplicationContext(), phoneNumber, phoneNumber)));

                        passwordErrorText.setText("");
                        passwordErrorText.setVisibility(View.GONE);

                    } else {
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logError(
                                    "handleEvent() : verify_pwd response error : "
                                            + tmpResponse.getError_reason());
                        if (tmpResponse.getError_code() == 28) {
                            respErrMessage = "Unregistered number";
                        } else {
                            respErrMessage = getErrorMessage(tmpResponse.getError_code());
                        }

                        showError(codeErrorText, ("*" + respErrMessage));

                        // Error 94 is checked on getErr_code(), after the generic message was set;
                        // it then hides that message, shows a long toast and leaves the screen
                        // through onBackPressed.
                        if (tmpResponse.getErr_code() == 94) {
                            codeErrorText.setText("");
                            codeErrorText.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), getString(R.string.error_code_94), Toast.LENGTH_LONG).show();
                            onBackPressed();
                        }
                    }
                }

                break;

            case 79: // update user profile
                // The sign-in below runs whatever the update status was, using phoneNumber,
                // newPassword and isdCode from earlier steps, and a progress dialog covers the
                // wait.
                if (handleResultCode(msg.arg1)) {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logDebug("handleEvent() : update profile response is success.");

                    String respErrMessage = "";

                    UpdateProfileResponse tmpRes = (UpdateProfileResponse) msg.obj;
                    if (tmpRes.getStatus().equalsIgnoreCase("ok")) {
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper()
                                    .logDebug("handleEvent() : update profile response status is ok.");

                        showToast(getString(R.string.pwd_changed_successfully), 56, false, 0);
                    } else {
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logError(
                                    "handleEvent() : update profile response error : "
                                            + tmpRes.getError_reason());

                        respErrMessage = getErrorMessage(tmpRes.getError_code());

                        showError(passwordErrorText, ("*" + respErrMessage));

                    }
                    UserBean tmpUser = new UserBean();
                    tmpUser.setPhoneNumber(phoneNumber);
                    tmpUser.setPwd(newPassword);
                    tmpUser.setCountry_code(isdCode);
                    Engine.getInstance().signInUser(tmpUser, 0);
                    showProgressDialog(getString(R.string.forgot_pwd_sign_in_string));
                }
                break;

            case 2: // sign in

                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logDebug("handleEvent() : case signIn");

                if (handleResultCode(msg.arg1)) {

                    SignInResponse tmpRes = (SignInResponse) msg.obj;

                    String respErrMsg = "";

                    if (tmpRes.getStatus().equals("ok")) {

                        // The two country flags choose the route after sign-in: the first is also
                        // sent with the sign-up event, and together they pick home or contacts,
                        // the voicemail screen, or the activation and home screens.
                        boolean[] smsVoiceFlags = AppUtils.getCountrySupportFlags(Engine.getInstance().getFrontEnd().getUserCountryCode());

                        AppUtils.sendSignUpEvent(
                                codeSource,
                                codeAutoFilled,
                                ForgetPwdActivity.this,
                                isdCode,
                                smsDelay,
                                "Sign in",
                                Engine.getInstance().getFrontEnd().getUserCountryCode(),
                                smsVoiceFlags[0]);
                        // Relies on newPassword having been set by the reset click; the stored
                        // password is trimmed and the saved login state is cleared with uiType -1.
                        Engine.getInstance().getFrontEnd().setPassword(newPassword.trim());
                        Engine.getInstance().getNotificationManager()
                                .saveLoginState("", -1);
                        stripCountryPrefix(uiType, phoneNumber);
                        AppUtils.selectedHomeTab = 2;

                        // With neither flag set the user is marked logged in and this path returns
                        // at once; with only the second flag set the voicemail intent starts with
                        // sign-up step 0.
                        if (!smsVoiceFlags[0]) {
                            if (!smsVoiceFlags[1]) {

                                openHomeOrContact();
                                Engine.getInstance().getFrontEnd().setLoggedIn(true);
                                finish();
                                return;
                            } else {

                                Intent tmpIntent = AppUtils.createVoicemailActivityIntent(this);

                                Engine.getInstance().getFrontEnd().setSignUpStep(0);
                                tmpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(tmpIntent);
                                finish();

                            }
                        } else {


                            // Goes home only when not loading and voicemail activation was already
                            // shown; the contact sync flag decides between passing tab 2 and
                            // clearing the task. Otherwise the activation screen opens in a new
                            // cleared task.
                            if(!AppUtils.isLoading && Engine.getInstance().getFrontEnd().isVoiceMailActivationShown()) {

                                if (contactSyncFlag) {
                                    if (Engine.debugLog)
                                        WelravoApp.getAppHelper().logDebug("handleEvent() : SignIn : contact sync flag is true.");
                                    Intent intent = new Intent(this, HomeActivity.class);
                                    intent.putExtra("selectedTab", 2);
                                    startActivity(intent);
                                } else {
                                    if (Engine.debugLog)
                                        WelravoApp.getAppHelper().logDebug("handleEvent() : SignIn : contact sync flag is false.");
                                    Intent intent = new Intent(this, HomeActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);

                                }

                                finish();
                            }
                            else {

                                Intent activationIntent = new Intent(this, VoiceMailActivatedActivity.class);
                                activationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(activationIntent);

                                finish();
                            }
                        }

                    } else if (tmpRes.getStatus().equals("error")) {

                        // show appropriate message here
                        int errCode = tmpRes.getError_code();

                        // Only the "error" status shows a message; any other non-ok status does
                        // nothing here.
                        respErrMsg = getErrorMessage(errCode);
                        showToast(respErrMsg, 56,
                                false, 0);

                    }
                }
                break;

            case 15: // generate verification code

                // A generate-verification-code reply is only logged; the screen does not change.
                if (handleResultCode(msg.arg1)) {
                    GenerateVeriCodeResponse tmpRes = (GenerateVeriCodeResponse) msg.obj;

                    if (tmpRes.getStatus().equalsIgnoreCase("ok")) {
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logDebug("handleEvent() : Response is ok");
                    }
                }
                break;

            case 146: // code requested by call

                // A good call request shows its own toast and then the code panel; onCodeResent
                // adds a second toast with different gravity and last argument.
                if (handleResultCode(msg.arg1)) {
                    GeneratePwdResponse tmpRes = (GeneratePwdResponse) msg.obj;

                    if (tmpRes.getStatus().equalsIgnoreCase("ok")) {

                        showToast(getString(R.string.call_success), Gravity.BOTTOM, false, 2);

                        codeDigit1.requestFocus();

                        onCodeResent(true);
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Sets the text before making the view visible so an old message never shows.
     */
    protected void showError(TextView tmpText, String message) {

        tmpText.setText(message);
        tmpText.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the code entry screen after a new code has been requested.
     */
    protected void onCodeResent(boolean obdSuccess) {
        // The resend click compares this time plus resendTimeoutMs with the clock, so it must be
        // set on each new request.
        Engine.getInstance().getFrontEnd().setCodeRequestTime(System.currentTimeMillis());
        showCodeEntryScreen();
        showKeyboard();

        codeErrorText.setText("");
        codeErrorText.setVisibility(View.GONE);

        // Only the call path sets codeSource to 3; the SMS path leaves the earlier value in place.
        if (obdSuccess) {
            codeSource = 3;
            showToast(getString(R.string.call_success), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 1);
        } else {
            showToast(getString(R.string.request_new_code_done), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 1);
        }

        // The boxes are cleared last, after the panel is shown, so a code typed for an older
        // request cannot be submitted again.
        codeDigit1.setText("");
        codeDigit2.setText("");
        codeDigit3.setText("");
        codeDigit4.setText("");

    }

    /**
     * Builds the screen in a fixed order: layout, engine values, widgets, country click handler,
     * country list and dialog, listeners, then the phone prefill. isdCode and countryIso must be
     * read before setupCountryList uses them.
     */
    @Override
    public void onCreateContent(Bundle savedInstanceState) {

        setContentView(R.layout.forgot_password);

        isdCode = Engine.getInstance().getFrontEnd().getIsdCode();
        countryIso = Engine.getInstance().getFrontEnd().getCountryIso();
        // The engine's resend timeout plus one second, for example 30000 becomes 31000 ms; the
        // countdown and the resend click gate both use it.
        resendTimeoutMs = Engine.getInstance().getFrontEnd().getResendTimeout() + 1000;
        // Determine if we're coming to change password or set password
        setPasswordMode = getIntent().getBooleanExtra("SETPWD", false);

        setScreenName(logTag);

        screenType = 9;

        if (Engine.debugLog)
            WelravoApp.getAppHelper().logInfo("onCreate() : UIType= " + screenType);

        setupTouchListener();
        initializeWidgets();

        if (Engine.debugLog)
            WelravoApp.getAppHelper().logInfo("onCreate() : UIType= " + screenType);

        setupCountryClickListener();

        if (Engine.debugLog)
            WelravoApp.getAppHelper().logInfo("onCreate() : UIType= " + screenType);

        verificationOptions = new String[]{"Email", "Mobile"};

        // First read of the country list; if it is missing, countryList stays null and
        // checkNetworkAndProceed blocks the phone submit while uiType is 0.
        ChatResult engineResponse = Engine.getInstance().getNotificationManager().getCountryList(0);


        if (engineResponse != null) {
            if (engineResponse.items != null && engineResponse.items.size() > 0) {
                countryList = engineResponse.items;

                if (!TextUtils.isEmpty(Engine.getInstance().getFrontEnd().getIsdCode())) {
                    for (int i = 0; i < countryList.size(); i++) {

                        CountryBean tmpBean = (CountryBean) countryList.get(i);
                        if (tmpBean != null) {

                            // No break here, so if several entries share the ISD code the last one
                            // sets countryName; parseInt runs only on a match.
                            if (tmpBean.getCountryISDCode().equalsIgnoreCase(
                                    Engine.getInstance().getFrontEnd().getIsdCode())) {
                                isdCodeValue = Integer.parseInt(Engine.getInstance().getFrontEnd().getIsdCode());
                                countryName = tmpBean.getCountryName();
                            }
                        }
                    }
                }

            }
        } else {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError("onCreate() : engineResponse is null.");
        }

        setupCountryList();

        setupClickListeners();

        setupEditorActionListener();

        initializeSpinner();


        // The code boxes send key events to onKey so delete can move focus backwards.
        codeDigit1.setOnKeyListener(this);
        codeDigit2.setOnKeyListener(this);
        codeDigit3.setOnKeyListener(this);
        codeDigit4.setOnKeyListener(this);

    }

    /**
     * Requests permissions again only after the permission dialog was dismissed, then records the
     * screen view.
     */
    @Override
    protected void refreshUi() {
        if (Engine.debugLog)
            Log.e(SplashScreenActivity.class.getSimpleName(), "onResume " + permissionPending + " " + needsPermissionRetry);
        if (needsPermissionRetry) {
            requestPermissions();
        }
        Engine.getInstance().contactSyncHelper.trackScreen("Forgot Password");
    }

    /**
     * Stops the countdown, lets the base class go back, then saves the normalized number, which
     * can be null, with uiType 0 and navigates to target 7.
     */
    @Override
    public void onBackPressed() {
        if (resendCountDown != null) {
            resendCountDown.cancel();
        }
        super.onBackPressed();

        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("onBackPressed() : ");
        Engine.getInstance().getNotificationManager().saveLoginState(normalizePhone(phoneNumberInput.getText().toString()), 0);
        Engine.getInstance().getNavigator().navigate(this, 7,
                true, 9);

    }

    /**
     * The country entries open the picker dialog if it exists. The received-code link opens the
     * code panel without a new request once the number checks out, and the change-password button
     * starts the permission, network and submit chain.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgot_pass_ll_forgot_drop:
            case R.id.forgot_pass_et_country_name:
            case R.id.forgot_pass_iv_flag:
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logDebug("onClick() :country clicked");
                if (countryDialog != null) {
                    countryDialog.show();
                }
                break;
            case R.id.forgot_pass_rl_received_validation_pin:

                if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(AppUtils
                                    .getNetworkStrengthMessage(getApplicationContext()),
                            Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                    return;
                }

                if (validatePhoneForCode()) {
                    showCodeEntryScreen();
                    showKeyboard();
                    codeDigit1.requestFocus();
                } else {
                    return;
                }
                break;

            case R.id.forgot_pass_change_pass_btn:
                requestPermissions();
                break;

            case R.id.forgot_pass_btn_entercode:
                // A button submit marks the code as typed by hand, even if an earlier SMS autofill
                // set codeAutoFilled.
                codeSource = 1;
                submitVerificationCode();
                break;

            case R.id.forgot_pass_resend_code_wraper:
                // Allows a resend only after the timeout has passed, for example a request at time
                // T with 31000 ms accepts taps after T plus 31000.
                if (Engine.getInstance().getFrontEnd().getCodeRequestTime() + resendTimeoutMs < System
                        .currentTimeMillis()) {
                    // Marks the call path, restarts the current countdown and disables the wrapper
                    // until the next onFinish; a good call reply then replaces this countdown
                    // through showCodeEntryScreen.
                    obdRequested = true;

                    if (resendCountDown != null) {
                        resendCountDown.start();
                    }

                    resendWrapper.setClickable(false);
                    submitPhoneNumber();

                }
                break;

            case R.id.forgot_pass_btn_enter_new_password:
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logDebug("onClick() : new password layout view.");

                passwordErrorText.setText("");
                passwordErrorText.setVisibility(View.GONE);

                // The checks run in order and the first failure wins: empty, too short, too long,
                // all spaces, mismatch, too short after trimming, then a leading or trailing
                // space. For example "abc123 " typed twice, within the length limits, fails only
                // the last check.
                if (TextUtils.isEmpty(getFieldText(R.id.forgot_pass_et_newpass))) {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logError("onClick() : password field is empty.");

                    showError(passwordErrorText, "*" + getString(R.string.password_can_not_be_blank));
                } else if (getFieldText(R.id.forgot_pass_et_newpass).length() < WelravoActivity.minPasswordLength) {

                    showError(passwordErrorText, getResources().getString(R.string.pwd_min_limit));

                } else if (getFieldText(R.id.forgot_pass_et_newpass).length() > WelravoActivity.maxPasswordLength) {
                    showError(passwordErrorText, ("*" + getResources().getString(R.string.pwd_max_limit)));

                } else if (getFieldText(R.id.forgot_pass_et_newpass).trim().length() == 0
                        || getFieldText(R.id.forgot_pass_et_newpass_again).trim().length() == 0) {

                    showError(passwordErrorText, "*" + getResources().getString(R.string.pwd_cannot_be_all_spaces));

                } else if (!getFieldText(R.id.forgot_pass_et_newpass).equals(
                        getFieldText(R.id.forgot_pass_et_newpass_again))) {
                    showError(passwordErrorText, "*" + getResources().getString(R.string.pwd_not_match));
                } else if (getFieldText(R.id.forgot_pass_et_newpass).trim().length() < WelravoActivity.minPasswordLength
                        || getFieldText(R.id.forgot_pass_et_newpass_again).trim().length() < WelravoActivity.minPasswordLength) {
                    showError(passwordErrorText, "*" + getResources().getString(R.string.pwd_leading_spaces));
                } else if (" ".equals(getFieldText(R.id.forgot_pass_et_newpass).substring(0, 1))
                        || " ".equals(getFieldText(R.id.forgot_pass_et_newpass).substring(
                                getFieldText(R.id.forgot_pass_et_newpass).length() - 1,
                                getFieldText(R.id.forgot_pass_et_newpass).length()))) {
                    showError(passwordErrorText, "*" + getResources().getString(R.string.pwd_leading_spaces));
                } else if (getFieldText(R.id.forgot_pass_et_newpass).equals(
                        getFieldText(R.id.forgot_pass_et_newpass_again))) {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logDebug("onClick() : fields are matched.");

                    UserBean tmpUserBean = new UserBean();
                    // The reset request carries only the new password, and the same text is kept
                    // in newPassword for the sign-in after the update-profile reply.
                    tmpUserBean.setPwd(getFieldText(R.id.forgot_pass_et_newpass));
                    newPassword = getFieldText(R.id.forgot_pass_et_newpass).toString();

                    ChatResult tmpResponse = Engine.getInstance().resetPassword(tmpUserBean);

                    hideKeyboard();

                    if (tmpResponse != null) {
                        handleResultCode(tmpResponse.resultCode);
                    }

                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logDebug("onClick() : resetPwd rquest sent.");

                } else {

                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logError("onClick() : password fields are not matched.");

                    showError(passwordErrorText, ("*" + getString(R.string.fields_are_not_matched)));
                }

                break;

            case R.id.forgot_pass_tv_new_password_cancel:

                // Cancelling hides the keyboard and navigates to target 7, the same target
                // onBackPressed uses.
                hideKeyboard();

                Engine.getInstance().getNavigator().navigate(this,
                        7, true, 9);
                break;

            default:
                break;
        }
    }

    /**
     * Cancels the countdown before destruction so its callbacks do not update views afterwards.
     */
    @Override
    protected void onDestroy() {
        if (resendCountDown != null) {
            resendCountDown.cancel();

        }
        super.onDestroy();
    }

    /**
     * On delete, focus moves to the box before the first empty one among boxes two to four,
     * whichever box sent the key; for example "1", "2", "", "" focuses box two. Returning false
     * lets the delete still reach the focused box.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (TextUtils.isEmpty(codeDigit2.getText().toString())) {
                codeDigit1.requestFocus();

            } else if (TextUtils.isEmpty(codeDigit3.getText().toString())) {
                codeDigit2.requestFocus();
            } else if (TextUtils.isEmpty(codeDigit4.getText().toString())) {
                codeDigit3.requestFocus();
            }
        }
        return false;
    }

    /**
     * Unregisters the SMS receiver and closes the country dialog, so autofill stops until the next
     * phone submit registers it again.
     */
    @Override
    protected void onPause() {
        if (smsReceiver != null && smsReceiverRegistered) {
            unregisterReceiver(smsReceiver);
            smsReceiverRegistered = false;
        }
        if (countryDialog != null && countryDialog.isShowing()){
            countryDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Joins the four boxes only when none is empty, for example "1", "2", "3", "4" gives "1234";
     * otherwise returns null, which submitVerificationCode reports as a blank field.
     */
    public String getEnteredCode() {
        StringBuffer tmpBuffer = new StringBuffer();

        if (!isFieldEmpty(R.id.forgot_pass_enter_code1) && !isFieldEmpty(R.id.forgot_pass_enter_code2)
                && !isFieldEmpty(R.id.forgot_pass_enter_code3) && !isFieldEmpty(R.id.forgot_pass_enter_code4)) {

            return tmpBuffer.append(getFieldText(R.id.forgot_pass_enter_code1))
                    .append(getFieldText(R.id.forgot_pass_enter_code2))
                    .append(getFieldText(R.id.forgot_pass_enter_code3))
                    .append(getFieldText(R.id.forgot_pass_enter_code4)).toString();
        }

        return null;

    }
}
