/*
 * Drives the phone-number sign-in and sign-up screen. The user picks a country from a list dialog
 * and enters a number and password, and the activity then either signs in directly or moves to a
 * four-field verification code step with an optional gender, birth date and picture wizard beside
 * it. Engine calls made from click handlers and dialogs return request ids that go to
 * handleResultCode, and the engine's replies come back through handleEvent keyed on message.what,
 * which switch layouts, store credentials or open the next screen. The fields mode,
 * countryIsdCode, fullPhoneNumber, passwordText and smsMode are shared by many paths and are
 * rewritten as the user moves between steps. refreshUi uses the views found in onCreateContent, so
 * it must run after it. Codes can also arrive through a runtime SMS receiver, either as a
 * four-digit message or as a self-sent validation SMS, and either one triggers automatic
 * verification.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welravo.instavoice.adapter.CountryListAdapter;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.SmsBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.constants.StateFlags;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.respbeans.NewSignInResponse;
import com.welravo.instavoice.respbeans.RegisterUserResponse;
import com.welravo.instavoice.respbeans.SignInResponse;
import com.welravo.instavoice.respbeans.VerifyUserResponse;
import com.welravo.instavoice.respbeans.VoiceMailInfo;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.PhoneNumberWatcher;
import com.welravo.instavoice.utility.ResourceCache;
import com.welravo.instavoice.views.IndexableListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements View.OnKeyListener so the four code fields can share onKey for moving focus back on
 * delete.
 */
public class WelravoActivity extends BaseActivity implements View.OnKeyListener {
    /**
     * Runtime permissions requested together in requestContactPermissions with request code 1003.
     * getDeniedPermissions reads only the first seven entries, so their order matters: moving an
     * SMS permission into the first seven would make its denial count, and moving one of the first
     * seven down would hide its denial.
     */
    public final String[] permissions = new String[]{
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_CONTACTS,
            android.Manifest.permission.WRITE_CONTACTS,
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.READ_CALL_LOG,
            android.Manifest.permission.PROCESS_OUTGOING_CALLS,
            android.Manifest.permission.SEND_SMS,
            android.Manifest.permission.READ_SMS,
            android.Manifest.permission.RECEIVE_SMS
    };
    /**
     * Bounds that validatePassword checks against the untrimmed length: 5 characters fails the
     * minimum, 6 through 25 pass, and 26 fails the maximum. The password watcher in refreshUi uses
     * the literal values 6, 25 and 26, so changing these bounds means changing that watcher too.
     */
    public static int minPasswordLength = 6, maxPasswordLength = 25;
    /**
     * The four code fields each hold one digit of the verification code. getEnteredCode joins them
     * in order, and the SMS receiver fills them one character each.
     */
    private EditText phoneInput = null, passwordInput = null, codeInput1 = null, codeInput2 = null, codeInput3 = null, codeInput4 = null;
    private Date birthDate = null;
    private TextView dobText = null;
    private TextView photoText = null;
    private String gender;
    /**
     * Chosen birth date in epoch milliseconds, or 0 when none. It is set only when
     * isValidBirthDate accepts the pick, cleared by the cancel icon and by resetSignupForm, and
     * copied to the front end by saveUserProfile.
     */
    private long birthDateMillis;
    private Bitmap profilePicBitmap;
    /**
     * Path of the cropped profile picture, or empty when none. It is set after a finished crop and
     * cleared again when the file cannot be decoded into a bitmap.
     */
    private String profilePicPath;
    private File defaultProfilePicFile;
    /**
     * Working file for camera capture, gallery copy and crop. It is assigned in
     * showProfilePicDialog, so onActivityResult relies on that dialog having run first.
     */
    private File tempPicFile;
    private File profilePicFile;
    private LinearLayout dobLayout = null;
    /**
     * Wall-clock time of the latest code request, set when the join reply has action otp_sent. The
     * SMS receiver subtracts it to get smsReceivedDelay, and it stays 0 if a code arrives by
     * another path.
     */
    private long codeRequestTime = 0;

    /**
     * Milliseconds between the code request and the arrival of a four-digit code SMS, or -1 until
     * one arrives. It is passed to the sign-up analytics event. Example: a request at 1,000,000
     * and an SMS at 1,004,500 give 4,500.
     */
    private long smsReceivedDelay = -1;

    private TextView passwordErrorText;
    private TextView codeErrorText;

    private TextView toastErrorText;
    private RelativeLayout passwordLayout;
    private View belowPasswordView;
    private TextView maleTitle = null;
    private TextView femaleTitle = null;
    private TextView otherTitle = null;
    private TextView maleGender = null;
    private TextView femaleGender = null;
    private TextView otherGender = null;
    private ToggleButton maleButton = null;
    private ToggleButton femaleButton = null;
    private ToggleButton otherButton = null;
    private ImageButton imageButton = null;
    private ImageButton imageMaskButton = null;
    private LinearLayout genderLayout = null;
    private LinearLayout profilePicLayount = null;
    private AppCompatImageView headingImage = null;
    private LinearLayout mainViewWrapper = null;
    private Button skipButton = null;
    private ImageView removeIcon = null;
    public String errorExtraKey = "error";
    private String passwordText = null;
    RelativeLayout dobView = null;
    private int year;
    private int month;
    private int day;
    private Dialog countryDialog = null;
    private TextView resendCodeText = null;
    private TextView resendSmsTextView = null;
    private TextView countryCodeText = null;
    private TextView countryNameText = null;
    private Button signInButton = null;
    private Button signUpButton = null;

    private TextView forgotPasswordText = null;
    private TextView termsText = null;
    /**
     * Last dialog built by the alert helpers. Button handlers cancel and dismiss through this
     * field, so they act on whichever dialog was created most recently.
     */
    private AlertDialog alertDialog = null;
    private String logTag = "WelravoActivity";


    private View.OnClickListener clickListener = null;
    private TextView.OnEditorActionListener editorActionListener = null;
    /**
     * Source tag saved with the temporary phone number. setupPhoneField sets it to 0, refreshUi
     * passes it to loadPhoneForMode, and prepareSignUp skips setLoginId only when it is 1.
     */
    private int loginSource = -1;

    /**
     * Country list from the engine, null until initializeCountries or handleEvent case 11 fills
     * it. Positions from the country dialog click index straight into it.
     */
    private ArrayList<BaseBean> countries = null;
    private String[] contactTypes = null;
    private TextView phoneErrorTextView = null;
    private IndexableListView countryListView = null;
    private AdapterView.OnItemClickListener countryItemClickListener = null;
    private CountryListAdapter countryAdapter = null;
    private View.OnTouchListener touchListener = null;
    /**
     * Dialing code of the chosen country without the plus sign; the plus is added whenever it is
     * shown or sent. Empty means no country is chosen, which blocks sign-in and sign-up and makes
     * a tap on the number field ask for a country.
     */
    private String countryIsdCode = "";
    private String countryName = "";
    /**
     * Number length limits of the chosen country. Both stay 0 until a country is matched or
     * picked, and CountryPhoneWatcher treats a maximum of 0 as no country selected.
     */
    private int maxPhoneLength = 0, minPhoneLength = 0;
    private String countryCode = null;
    private String tempPhoneNumber = null;
    /**
     * Screen mode from the MODE_OF_USE extra, compared with StateFlags.STATE_SECOND, STATE_FIRST
     * and STATE_SIGN_UP. applyModeLayout lays out the first two and treats any other value as
     * sign-up, so changing mode without calling it leaves the layout out of step.
     */
    private int mode = 0;
    /**
     * Value of the error extra read in refreshUi; 1 makes initializeWidgets show error 41 on the
     * toast line.
     */
    private int uiType = 0;
    /**
     * Number being submitted. Each click recomputes it, and validatePhoneNumber may replace it
     * with the E.164 form or with ISD code plus typed digits, so its format depends on the last
     * path that set it.
     */
    private String fullPhoneNumber = null;
    private Chronometer resendTimer = null;
    private CountDownTimer countDownTimer = null;
    private LinearLayout resendLayout = null;
    private LinearLayout mainView = null;
    private TextView enterCodePhoneText = null;
    private RelativeLayout mainPhoneLayout = null;
    private LinearLayout signupLayout = null;
    private LinearLayout signinLayout = null;
    private TextView headerText = null;
    private TextView signinLinkText = null;
    private TextView signupLinkText = null;
    private ImageView modifyPhoneImage = null;
    private LinearLayout enterCodeView = null;
    private String loggedInPassword = null;
    private ImageView countryFlagImageView = null;
    /**
     * Validation route for analytics: set to 1 when a four-digit code SMS is handled, 2 when the
     * receiver is registered or a self SMS is matched, 3 after a new code request, and 4 or 5 on
     * success without a code. onStop unregisters the receiver only while it is above 0, then
     * resets it to 0.
     */
    private int smsMode = 0;
    private LinearLayout profileWrapper = null;
    private LinearLayout selfSmsValidateLayout = null;
    private TextView selfSmsValidateHeaderText = null;
    private Chronometer selfSmsValidateTimer = null;
    /**
     * True once verification was triggered by the self-sent SMS, whether found in the inbox or
     * caught by the receiver. sendSelfValidationSms resets it before each send.
     */
    private boolean selfValidationSent = false;
    Uri profilePicUri = null;
    private boolean fromCamera = false;
    private boolean unusedFlag = false;
    /**
     * Code put in the self-validation SMS. nextInt(8999) returns 0 to 8998, so the code is always
     * four digits, 1000 to 9998. The receiver compares incoming text with
     * AppUtils.getValidationSmsText of this value, so it must stay the same between sending and
     * receiving.
     */
    private int smsValidationCode = 0;
    private Button enterCodeButton = null;
    private String selfValidationLabel = "Self validation";
    private String serverValidationLabel = "Server validation";
    /**
     * Set once a four-digit code SMS triggered automatic verification; passed to the sign-up
     * analytics event.
     */
    private boolean smsSent = false;
    /**
     * True when the server asked for a primary password. It makes the STATE_FIRST layout label the
     * link as set-password and is passed to ForgetPwdActivity as SETPWD; the other two layouts
     * clear it.
     */
    private boolean setPasswordMode = false;
    private static int dialogRequestCode = 998;

    /**
     * Number formatter attached to phoneInput. Each replacement removes the old one first so that
     * only one formats the field at a time.
     */
    private CountryPhoneWatcher countryTextWatcher = null;
    /**
     * Resend lock in milliseconds: 30 seconds until showCodeEntry replaces it with the server
     * resend interval plus one second. It sets both the countdown length and the earliest time a
     * resend click is accepted.
     */
    private long resendIntervalMillis = 30000;
    /**
     * Receives the date picker result, stores its fields, builds birthDate and accepts it only
     * when it falls before the date exactly 13 years ago.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            long maxBirthDate = 0; // date 13 years before today
            year = selectedYear;
            month = selectedMonth;
            String monthString = AppUtils.getMonthName(month);
            day = selectedDay;
            Calendar calendar = Calendar.getInstance();
            // Calendar.set leaves the time of day untouched, so the birth date and the cutoff
            // built from the same calendar carry the same time and differ only by date.
            calendar.set(selectedYear, selectedMonth, selectedDay);
            birthDate = calendar.getTime();
            Date currentDate = new Date();
            // Date.getYear counts from 1900, so adding 1900 gives the calendar year and
            // subtracting 13 moves back thirteen years with the same month and day. For a current
            // year Y the cutoff is in year Y minus 13.
            calendar.set(currentDate.getYear() + 1900 - 13, currentDate.getMonth(), currentDate.getDate());
            currentDate = calendar.getTime();
            if (currentDate != null) {
                maxBirthDate = currentDate.getTime(); //13 years ago date
            }

            long dateValue = 0;
            if (birthDate != null) {
                dateValue = birthDate.getTime();
            }
            // Only an accepted date is stored and shown. A rejected one leaves birthDateMillis and
            // the label unchanged, although year, month, day and birthDate already hold the new
            // pick.
            if (isValidBirthDate(dateValue, maxBirthDate)) {
                birthDateMillis = dateValue;
                // The skip button reads save once any profile value exists.
                skipButton.setText(getResources().getString(R.string.signup_save));
                dobText.setText(monthString + " " + day + " " + year + " ");
            }
        }
    };

    /**
     * Shows one of three layouts chosen by mode. STATE_SECOND is the editable number entry with a
     * sign-in button and terms; STATE_FIRST locks the number and asks for the password; any other
     * value shows the sign-up layout. The first two call AppUtils.removeInstaVoiceAccount, while
     * the sign-up layout resets the account engine instead.
     */
    private void applyModeLayout() {
        if (mode == StateFlags.STATE_SECOND) {
            setPasswordMode = false;
            AppUtils.removeInstaVoiceAccount(
                    "InstaVoice", getApplicationContext());
            // The number can be changed again in this mode, so the country row and its drop-down
            // icon are re-enabled.
            phoneInput.setEnabled(true);
            mainPhoneLayout.setClickable(true);
            countryNameText.setEnabled(true);
            modifyPhoneImage.setVisibility(View.VISIBLE);
            signupLayout.setVisibility(View.GONE);
            signinLayout.setVisibility(View.VISIBLE);
            headerText.setVisibility(View.INVISIBLE);
            passwordLayout.setVisibility(View.GONE);
            belowPasswordView.setVisibility(View.GONE);
            signinLinkText.setVisibility(View.GONE);
            forgotPasswordText.setVisibility(View.GONE);
            termsText.setVisibility(View.VISIBLE);
            signInButton.setText(R.string.signin_button);
        } else if (mode == StateFlags.STATE_FIRST) {
            AppUtils.removeInstaVoiceAccount(
                    "InstaVoice", getApplicationContext());
            forgotPasswordText.setVisibility(View.VISIBLE);
            // The same link serves forgot-password and set-password. setPasswordMode picks the
            // label, and the click handler passes the same flag to the next screen.
            if (setPasswordMode) {
                forgotPasswordText.setText(getText(R.string.set_password));
            } else {
                forgotPasswordText.setText(getText(R.string.forgot_password));
            }
            signupLayout.setVisibility(View.GONE);
            signinLayout.setVisibility(View.VISIBLE);
            // The number is locked while the password is asked for; onBackPressed returns to
            // STATE_SECOND, which unlocks it.
            phoneInput.setEnabled(false);
            mainPhoneLayout.setClickable(false);
            modifyPhoneImage.setVisibility(View.GONE);
            countryNameText.setEnabled(false);
            headerText.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.VISIBLE);
            belowPasswordView.setVisibility(View.VISIBLE);
            signinLinkText.setVisibility(View.GONE);
            termsText.setVisibility(View.GONE);
            headerText.setText(getResources().getString(R.string.signup_header_login_text));
            passwordInput.setHint(R.string.password);
            passwordInput.setHintTextColor(Color.WHITE);
            // Focus goes straight to the password, which submitSignIn reads in this mode.
            passwordInput.requestFocus();
        } else {
            setPasswordMode = false;
            // Sign-up starts from a reset account engine and a cleared set-password flag.
            Engine.getInstance().getAccountEngine().resetAccount();
            forgotPasswordText.setVisibility(View.GONE);
            signupLayout.setVisibility(View.VISIBLE);
            signinLayout.setVisibility(View.GONE);
            headerText.setText(getResources().getString(R.string.signup_header_signup_text));
            passwordInput.setHint(R.string.signup_choose_password);
            passwordInput.setHintTextColor(Color.WHITE);
        }
    }

    /**
     * Prepares the number field for typing. The SIM check only feeds the debug log. loginSource is
     * set to 0 here and later handed to loadPhoneForMode by refreshUi.
     */
    private void setupPhoneField() {
        boolean isSimAvailable = AppUtils.isSimReady(getApplicationContext());
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().info(
                    "initializeSpinner() : Is SIM available : " + isSimAvailable);
        }
        phoneInput.requestFocus();
        loginSource = 0;
        phoneInput.setHint(R.string.phone_number);
        phoneInput.setPadding(8, 0, 0, 0);
        mainPhoneLayout.setVisibility(View.VISIBLE);
        countryCodeText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the soft keyboard
     */
    private void showSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Loads the cached country list, matches the stored country code to fill the ISD code, name,
     * length limits and front-end settings, and builds the searchable country dialog. When
     * getCountries returns null nothing is built and countryDialog stays null, which the country
     * row click checks before showing it.
     */
    private void initializeCountries() {
        ChatResult notificationResponse = Engine.getInstance().getNotificationManager().getCountries(0);
        if (notificationResponse != null) {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().debug(
                        "initializeCountries() : ");
            }
            if (null != notificationResponse.items
                    && notificationResponse.items.size() > 0) {
                countries = notificationResponse.items;
                // A country code kept by the front end overrides the one held in this field.
                if (!TextUtils.isEmpty(Engine.getInstance().getFrontEnd().getCountryCode())) {
                    countryCode = Engine.getInstance().getFrontEnd().getCountryCode();
                }
                if (!TextUtils.isEmpty(countryCode)) {
                    int len = countries.size();
                    // Stops at the first country whose code matches, ignoring case. With no match
                    // the ISD code keeps its previous value and the password field stays disabled.
                    for (int cnt = 0; cnt < len; cnt++) {
                        CountryBean bean = (CountryBean) countries.get(cnt);
                        if (null != bean) {
                            if (countryCode.equalsIgnoreCase(bean.getCountryCode())) {
                                countryName = ((CountryBean) bean)
                                        .getCountryName();
                                countryIsdCode = ((CountryBean) bean)
                                        .getCountryISDCode();
                                maxPhoneLength = bean.getCountryMaxPhoneNumLength();
                                minPhoneLength = bean.getCountryMinPhoneNumLength();
                                Engine.getInstance().getFrontEnd().setCountryIsdCode(countryIsdCode);
                                Engine.getInstance().getFrontEnd().setPhoneNumLength(Integer.toString(bean.getCountryPhoneNumLength()));
                                Engine.getInstance().getFrontEnd().setMinPhoneNumLength(Integer.toString(bean.getCountryMinPhoneNumLength()));
                                Engine.getInstance().getFrontEnd().setCountrySimIso(bean.getCountrySimISO());
                                // Unlocks the password field, which initializeWidgets disables
                                // until a country is known, and brings up the keyboard.
                                passwordInput.setEnabled(true);
                                getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                showSoftKeyboard();
                                break;
                            }
                        }
                    }
                }

                // Labels and flag are filled only when an ISD code is known, either from the match
                // above or from earlier.
                if (!TextUtils.isEmpty(countryIsdCode)) {
                    countryNameText.setText(countryName);
                    countryCodeText.setText(getResources().getString(R.string.sign_up_plus_symbol) + countryIsdCode);
                    AppUtils.setImageForName(Engine.getInstance().getFrontEnd().getCountryCode(), countryFlagImageView);
                }
                countryAdapter = new CountryListAdapter(this, countries,
                        0);
                countryDialog = new Dialog(this);

                AlertDialog.Builder builder = createDialogBuilder();
                // The indexed list with fast scroll is placed inside the container of the dialog's
                // own layout.
                countryListView = new IndexableListView(this);
                countryListView.setFastScrollEnabled(true);
                countryListView.setAdapter(countryAdapter);
                countryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View convertView = (View) inflater.inflate(
                        R.layout.country_list_dialog, null);

                TextView txtTitle = (TextView) convertView
                        .findViewById(R.id.titleTV);
                txtTitle.setText(getResources().getString(R.string.login_select_country_tv));
                LinearLayout listView = (LinearLayout) convertView
                        .findViewById(R.id.contry_alert_dialog);

                listView.addView(countryListView);
                builder.setView(convertView);
                // countryDialog ends up holding this builder-made dialog, the one the country row
                // shows and onPause dismisses.
                countryDialog = builder.create();
            }
            contactTypes = new String[]{"Email",
                    "Mobile"};
            setCountryItemListener();
        } else {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().error(
                        "onCreate() : engineResponse is null.");
            }
        }
    }


    /**
     * Finds every view the activity uses and sets up fixed behaviour: error labels, the
     * keyboard-driven heading, linked terms, the phone input filter and the code-field key
     * handling. It must run before any method that touches these fields, so onCreateContent calls
     * it before attaching listeners.
     */
    private void initializeWidgets() {
        codeErrorText = (TextView)findViewById(R.id.signup_entrcode_err);
        phoneErrorTextView = (TextView)findViewById(R.id.signup_er_1);
        passwordErrorText = (TextView)findViewById(R.id.signup_er_2);
        toastErrorText = (TextView)findViewById(R.id.signup_er_toast);
        // uiType 1 comes from a restart after error 41 and shows that error at once.
        if (uiType == 1) {
            showError(toastErrorText, "*"+getErrorMessage(41));
        } else {
            toastErrorText.setVisibility(View.GONE);
        }

        maleTitle = (TextView)findViewById(R.id.signup_gender_male_title);
        femaleTitle = (TextView)findViewById(R.id.signup_gender_female_title);
        otherTitle = (TextView)findViewById(R.id.signup_gender_other_title);
        maleGender = (TextView)findViewById(R.id.signup_gender_male_selection_text);
        femaleGender = (TextView)findViewById(R.id.signup_gender_female_selection_text);
        otherGender = (TextView)findViewById(R.id.signup_gender_other_selection_text);
        maleButton = (ToggleButton)findViewById(R.id.signup_gender_male_button);
        femaleButton = (ToggleButton)findViewById(R.id.signup_gender_female_button);
        otherButton = (ToggleButton)findViewById(R.id.signup_gender_other_button);
        genderLayout = (LinearLayout)findViewById(R.id.signup_gender_layout);
        dobLayout = (LinearLayout)findViewById(R.id.signup_date_of_birth_layout);
        profilePicLayount = (LinearLayout)findViewById(R.id.signup_profile_pic_layout);
        headingImage = (AppCompatImageView)findViewById(R.id.signup_main_view_heading);
        dobView = (RelativeLayout)findViewById(R.id.signup_date_of_birth_outer);
        dobText = (TextView)findViewById(R.id.signup_date_of_birth_text);
        removeIcon = (ImageView)findViewById(R.id.signup_date_of_birth_ancel);
        imageButton = (ImageButton)findViewById(R.id.signup_profile_pic_image);
        imageMaskButton = (ImageButton)findViewById(R.id.signup_profile_pic_image_mask);
        profileWrapper = (LinearLayout)findViewById(R.id.signup_profile_wrapper);
        skipButton = (Button)findViewById(R.id.signup_profile_gender_skip);
        mainViewWrapper = (LinearLayout)findViewById(R.id.signup_main_view_wrapper);
        mainViewWrapper.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Space taken by the keyboard, measured as root view height minus wrapper
                        // height. For a 1920-pixel root and a 1500-pixel wrapper the difference is
                        // 420, above 300, so the heading is hidden.
                        int heightDiff = mainViewWrapper.getRootView()
                                .getHeight() - mainViewWrapper.getHeight();
                        // hide the heading while the keyboard is shown
                        if (heightDiff > 300) {
                            headingImage.setVisibility(View.GONE);
                        } else {
                            headingImage.setVisibility(View.VISIBLE);
                        }

                    }
                });
        resendCodeText = (TextView)findViewById(R.id.signup_resend_code_text);
        resendSmsTextView = (TextView)findViewById(R.id.signup_resend_text_sms);
        resendLayout = (LinearLayout)findViewById(R.id.signup_resend_code_wraper);
        resendTimer = (Chronometer)findViewById(R.id.signup_resend_code_timer);
        enterCodePhoneText = (TextView)findViewById(R.id.signup_enter_code_phone);
        TextView title = (TextView)findViewById(R.id.signup_enter_code_title);
        countryCodeText = (TextView)findViewById(R.id.signup_tv_country_code);
        mainPhoneLayout = (RelativeLayout)findViewById(R.id.signup_ll_phone_number_drop);
        countryNameText = (TextView)findViewById(R.id.signup_et_country_name);
        signupLayout = (LinearLayout)findViewById(R.id.signup_reg_ll_signup);
        signinLayout = (LinearLayout)findViewById(R.id.signup_reg_ll_signin);
        headerText = (TextView)findViewById(R.id.signup_tv_header_text);
        signupLinkText = (TextView)findViewById(R.id.signup_reg_link_text);
        signinLinkText = (TextView)findViewById(R.id.signup_signin_link_text);
        mainView = (LinearLayout)findViewById(R.id.signup_main_view);
        photoText = (TextView)findViewById(R.id.signup_profile_pic_image_text);
        enterCodeView = (LinearLayout)findViewById(R.id.signup_enter_Code_view);
        phoneInput = (EditText)findViewById(R.id.signup_et_phone_number);
        termsText = (TextView)findViewById(R.id.signup_tv_terms_and_conditions);
        // Linkify turns links found in the terms text into spans, and LinkMovementMethod makes
        // them respond to taps.
        Linkify.addLinks(termsText, Linkify.ALL);
        termsText.setLinkTextColor(Color.WHITE);
        termsText.setMovementMethod(LinkMovementMethod
                .getInstance());
        AppUtils.applyPhoneInputFilter(phoneInput);
        passwordInput = (EditText) findViewById(R.id.signup_et_password);
        // Disabled until a country is known; initializeCountries or a country list click enables
        // it.
        passwordInput.setEnabled(false);
        signInButton = (Button) findViewById(R.id.signup_btn_signin);
        signUpButton = (Button)findViewById(R.id.signup_btn_signup);
        modifyPhoneImage = (ImageView)findViewById(R.id.drop_down_img);
        forgotPasswordText = (TextView)findViewById(R.id.signup_tv_forgot_password);
        passwordLayout = (RelativeLayout)findViewById(R.id.password_layout);
        belowPasswordView = findViewById(R.id.below_pswd_view);
        countryFlagImageView = (ImageView)findViewById(R.id.signup_iv_flag);
        // The screen width is read only for the debug log at the end of this method.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        codeInput1 = (EditText)findViewById(R.id.signup_enter_code1);
        codeInput2 = (EditText)findViewById(R.id.signup_enter_code2);
        codeInput3 = (EditText)findViewById(R.id.signup_enter_code3);
        codeInput4 = (EditText)findViewById(R.id.signup_enter_code4);
        // All four fields share onKey, which moves focus back to the last filled field on delete.
        codeInput1.setOnKeyListener(this);
        codeInput2.setOnKeyListener(this);
        codeInput3.setOnKeyListener(this);
        codeInput4.setOnKeyListener(this);

        linkCodeFields(R.id.signup_enter_code1,R.id.signup_enter_code2);

        linkCodeFields(R.id.signup_enter_code2,R.id.signup_enter_code3);

        linkCodeFields(R.id.signup_enter_code3,R.id.signup_enter_code4);

        linkCodeFields(R.id.signup_enter_code4,R.id.signup_enter_code4);

        selfSmsValidateLayout = (LinearLayout)findViewById(R.id.signup_selfsms_validate_wraper);
        selfSmsValidateHeaderText = (TextView)findViewById(R.id.signup_selfsms_validate_text);
        selfSmsValidateTimer = (Chronometer)findViewById(R.id.signup_selfsms_validate_timer);
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().info(
                    "initializeWidgets() : width :" + width);
        }
    }

    /**
     * Setting Item listner for Country dailog listview
     */
    private void setCountryItemListener() {
        // Applies the picked country: updates ISD code, limits and name, writes them to the front
        // end, clears the typed number and password, and attaches a new formatter for the
        // country's SIM ISO.
        countryItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos,
                                    long arg3) {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().info(
                            "onItemClick() : Inside ");
                }
                // The position indexes countries directly, so the adapter must list countries in
                // the same order.
                CountryBean mItem = (CountryBean) countries.get(pos);
                countryDialog.dismiss();
                if (null != mItem) {
                    // The old formatter is detached first so clearing the field below does not run
                    // it with the previous country's rules; the new one is attached after the
                    // field is emptied.
                    phoneInput
                            .removeTextChangedListener(countryTextWatcher);
                    countryCode = mItem.getCountryCode();
                    countryIsdCode = mItem
                            .getCountryISDCode();
                    maxPhoneLength = mItem.getCountryMaxPhoneNumLength();
                    minPhoneLength = mItem.getCountryMinPhoneNumLength();
                    countryName = mItem.getCountryName();
                    Engine.getInstance().getFrontEnd().setCountryIsdCode(countryIsdCode);
                    Engine.getInstance().getFrontEnd().setCountryCode(countryCode);
                    Engine.getInstance().getFrontEnd().setCountrySimIso(mItem.getCountrySimISO());
                    Engine.getInstance().getFrontEnd().setPhoneNumLength(Integer.toString(mItem.getCountryPhoneNumLength()));
                    Engine.getInstance().getFrontEnd().setMinPhoneNumLength(Integer.toString(mItem.getCountryMinPhoneNumLength()));
                    // The stored number is cleared and marked edited, since it belonged to the
                    // previous country.
                    Engine.getInstance().getFrontEnd().setPhoneNumber("");
                    Engine.getInstance().getFrontEnd().setPhoneNumberEdited(true);
                    passwordInput.setEnabled(true);
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                    // Without an ISD code the labels, field and formatter are left as they were.
                    if (!TextUtils.isEmpty(countryIsdCode)) {
                        try {
                            toastErrorText.setVisibility(View.GONE);
                            AppUtils.setImageForName(countryCode, countryFlagImageView);
                            countryNameText.setText(countryName);
                            phoneInput.setText("");
                            passwordInput.setText("");
                            countryCodeText.setText(getResources().getString(R.string.sign_up_plus_symbol)
                                    + countryIsdCode);
                            countryTextWatcher = new CountryPhoneWatcher(mItem.getCountrySimISO(), countryIsdCode);
                            phoneInput.addTextChangedListener(countryTextWatcher);
                            showSoftKeyboard();
                        } catch (NumberFormatException npe) {
                            if (Engine.debugLog) {
                                WelravoApp.getAppHelper().error(
                                        "onItemClick() : caught NumberFormatException");
                            }
                        }
                    }
                }
            }
        };
        countryListView.setOnItemClickListener(countryItemClickListener);
    }


    private void setEditorActionListener() {
        // Handles Done on the password field by toggling the soft keyboard and, in STATE_FIRST,
        // submitting the sign-in. Returning true for Done stops the IME from acting on it too;
        // every other action returns false.
        editorActionListener = new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(
                                InputMethodManager.SHOW_FORCED, 0);
                        if (mode == StateFlags.STATE_FIRST) {
                            submitSignIn();
                        }
                        handled = true;
                        break;
                }
                return handled;

            }

        };
    }

    private void setClickListeners() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every click recomputes the number from the field. formatPhoneNumber returns null
                // for empty or unconvertible input, so fullPhoneNumber may be null in the branches
                // below.
                fullPhoneNumber = formatPhoneNumber(phoneInput.getText().toString());
                tempPhoneNumber = fullPhoneNumber;
                String pwd = passwordInput.getText().toString().trim();
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().debug(
                            "onClick() : pwd length" + pwd.length());
                }
                switch (view.getId()) {
                    case R.id.signup_btn_entercode:
                        codeErrorText.setVisibility(View.GONE);
                        // getEnteredCode returns null unless all four fields have text, so a
                        // partial code shows the enter-pin error.
                        String pinCode = getEnteredCode();
                        if (TextUtils.isEmpty(pinCode)) {
                            if (Engine.debugLog) {
                                WelravoApp.getAppHelper().error(
                                        "onClick() : pincode is null or empty");
                            }
                            codeErrorText.setText(getString(R.string.enter_pin));
                            codeErrorText.setVisibility(View.VISIBLE);
                        } else {
                            // Profile values are copied to the front end before verification is
                            // requested.
                            saveUserProfile();
                            logEvent("KA_Mobile_validation");
                            // The request id from verifyUser goes to handleResultCode; the
                            // verification reply itself is handled in handleEvent case 1.
                            ChatResult engineResponse = Engine.getInstance().verifyUser(pinCode);
                            if (null == engineResponse) {
                                if (Engine.debugLog) {
                                    WelravoApp.getAppHelper().error(
                                            "onClick() : null engine response for verifyUser");
                                }
                            } else {
                                handleResultCode(engineResponse.requestId);
                            }
                            // The password field is cleared after each code attempt.
                            passwordInput.setText("");
                        }
                        break;
                    case R.id.signup_ll_phone_number_drop:
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().debug(
                                    "onClick() :country clicked");
                        }
                        // countryDialog is null when no country list was loaded.
                        if (countryDialog != null) {
                            countryDialog.show();
                        }
                        break;
                    case R.id.signup_et_phone_number:
                        // With no ISD code yet, tapping the number hides the keyboard and asks for
                        // a country first.
                        if (TextUtils.isEmpty(Engine.getInstance().getFrontEnd()
                                .getCountryIsdCode())) {

                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);

                            showError(toastErrorText, getString(R.string.login_select_country_toast));
                        }
                        break;
                    case R.id.signup_btn_signin:
                        fullPhoneNumber = formatPhoneNumber(phoneInput.getText().toString());
                        // A number other than the logged-in one clears the session token and
                        // account before signing in. The comparison uses ISD code plus number, so
                        // ISD 44 with 7700900123 is compared as 447700900123.
                        if (!Engine.getInstance().getFrontEnd().getLoggedInNumber().equals(countryIsdCode + fullPhoneNumber)) {
                            Engine.getInstance().getFrontEnd().setSessionToken("");
                            Engine.getInstance().getAccountEngine().resetAccount();
                        }
                        submitSignIn();
                        break;
                    case R.id.signup_btn_signup:
                        submitSignUp();
                        break;
                    case R.id.signup_tv_forgot_password:
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().debug(
                                    "onClick() : forget password text clicked.");
                        }

                        // Forgot or set password needs the network. The temporary number is saved
                        // first with the current loginSource, and SETPWD tells the next screen
                        // which of the two flows to run.
                        if (AppUtils
                                .isNetworkAvailable(getApplicationContext())) {
                            Engine.getInstance().getNotificationManager().saveTempPhone(fullPhoneNumber, loginSource);
                            Intent intent = new Intent(getApplicationContext(), ForgetPwdActivity.class);
                            intent.putExtra("SETPWD", setPasswordMode);
                            startActivity(intent);
                        } else {
                            showToast(AppUtils.getNetworkStrengthMessage(getApplicationContext()), Gravity.TOP, false, 0);
                        }
                        passwordInput.setText("");
                        break;
                    case R.id.signup_resend_code_wraper:
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().debug(
                                    "onClick() : resend code text clicked.");
                        }
                        // Resend is accepted only after the lock expires. With a request at
                        // elapsed time 100,000 ms and an interval of 31,000 ms, clicks before
                        // 131,000 do nothing; the comparison is strict, so a click at exactly
                        // 131,000 is still ignored.
                        if ((Engine.getInstance().getFrontEnd().getCodeRequestTime() + resendIntervalMillis) < SystemClock
                                .elapsedRealtime()) {
                            codeInput1.setText("");
                            codeInput2.setText("");
                            codeInput3.setText("");
                            codeInput4.setText("");
                            codeInput1.requestFocus();
                            // Restarts the countdown created by startResendTimer, so showCodeEntry
                            // must have run before this click.
                            countDownTimer.start();
                            // Registers the SMS receiver again so a resent code can be read.
                            setupSmsReceiver(1);
                            // If the self-validation SMS is already in the inbox, verification
                            // runs automatically instead of requesting a new code.
                            boolean hasSms = hasValidationSms();
                            if (hasSms) {
                                smsMode = 2;
                                selfValidationSent = true;
                                saveUserProfile();
                                int code = Engine
                                        .getInstance()
                                        .autoVerifyUser(
                                                1,
                                                1, null);
                                handleResultCode(code);
                            } else {
                                if (AppUtils
                                        .isNetworkAvailable(getApplicationContext())) {
                                    ChatResult engineResponse = Engine.getInstance().getNotificationManager()
                                            .requestNewCode();
                                    if (null != engineResponse) {
                                        handleResultCode(engineResponse.requestId);
                                    }
                                } else {
                                    showToast(AppUtils
                                            .getNetworkStrengthMessage(getApplicationContext()), Gravity.TOP, false, 0);
                                }
                            }
                            passwordInput.setText("");
                        }
                        break;
                    case R.id.signup_signin_link_text:
                        // Both links restart this activity in another mode: the sign-in link
                        // passes STATE_SIGN_UP and the register link STATE_FIRST, each with error
                        // extra 0. The typed number is saved as the temporary phone, which
                        // loadPhoneForMode reads first when the new instance fills the field.
                        Intent signinIntent = new Intent(getApplicationContext(), WelravoActivity.class);
                        signinIntent
                                .putExtra("MODE_OF_USE", StateFlags.STATE_SIGN_UP);
                        signinIntent.putExtra(errorExtraKey, 0);
                        Engine.getInstance().getNotificationManager().saveTempPhone(fullPhoneNumber, loginSource);
                        finish();
                        startActivity(signinIntent);
                        break;
                    case R.id.signup_reg_link_text:
                        Intent signupIntent = new Intent(getApplicationContext(), WelravoActivity.class);
                        signupIntent
                                .putExtra("MODE_OF_USE", StateFlags.STATE_FIRST);
                        signupIntent.putExtra(errorExtraKey, 0);
                        Engine.getInstance().getNotificationManager().saveTempPhone(fullPhoneNumber, loginSource);
                        finish();
                        startActivity(signupIntent);
                        break;
                    case R.id.signup_selfsms_validate_wraper:
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper()
                                    .debug("onClick() :sendsms_fromphone_wraper clicked");
                        }
                        showSelfSmsConfirm();
                        break;
                    case R.id.signup_date_of_birth_outer:
                        // Dialog id 999 is the one onCreateDialog turns into the date picker.
                        showDialog(999);
                        break;
                    case R.id.signup_date_of_birth_ancel:
                        // Clearing the birth date also resets the button label to skip.
                        dobText.setText(getResources().getString(R.string.birthday_select));
                        birthDateMillis = 0;
                        skipButton.setText(getResources().getString(R.string.guided_skip));
                        break;
                    case R.id.signup_gender_male_button:
                        updateGenderSelection(R.id.signup_gender_male_button);
                        break;
                    case R.id.signup_gender_female_button:
                        updateGenderSelection(R.id.signup_gender_female_button);
                        break;
                    case R.id.signup_gender_other_button:
                        updateGenderSelection(R.id.signup_gender_other_button);
                        break;
                    case R.id.signup_profile_gender_skip:
                        // Steps the profile wizard forward by checking which panel is visible:
                        // gender leads to birth date, birth date to picture, and after the picture
                        // the whole profile block is hidden.
                        if (genderLayout.getVisibility() == View.VISIBLE) {

                            // The default picture file lives on external storage when it is
                            // mounted, otherwise in the app's private files directory.
                            if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                defaultProfilePicFile =
                                        new File(Environment.getExternalStorageDirectory(), "profile_pic_default.png");
                            } else {
                                defaultProfilePicFile = new File(getFilesDir(), "profile_pic_default.png");
                            }
                            // The label is set for the panel about to show, so it reads next only
                            // when that panel's value is already filled.
                            updateSkipButtonText(R.id.signup_date_of_birth_layout);
                            profilePicLayount.setVisibility(View.GONE);
                            genderLayout.setVisibility(View.GONE);
                            dobLayout.setVisibility(View.VISIBLE);
                        } else if (dobLayout.getVisibility() == View.VISIBLE)  {
                            updateSkipButtonText(R.id.signup_profile_pic_layout);
                            profilePicLayount.setVisibility(View.VISIBLE);
                            genderLayout.setVisibility(View.GONE);
                            dobLayout.setVisibility(View.GONE);
                        } else if (dobLayout.getVisibility() == View.VISIBLE) {
                            profilePicLayount.setVisibility(View.VISIBLE);
                        } else if (profilePicLayount.getVisibility() == View.VISIBLE) {
                            hideProfileWrapper();
                        }
                        break;
                    case R.id.signup_profile_pic_image:
                    case R.id.signup_profile_pic_image_mask:
                        showProfilePicDialog();
                        break;
                    default:
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().info(
                                    "onClick() : Default selection");
                        }
                        break;
                }
            }
        };

        skipButton.setOnClickListener(clickListener);
        imageButton.setOnClickListener(clickListener);
        imageMaskButton.setOnClickListener(clickListener);
        removeIcon.setOnClickListener(clickListener);
        dobView.setOnClickListener(clickListener);
        maleButton.setOnClickListener(clickListener);
        femaleButton.setOnClickListener(clickListener);
        otherButton.setOnClickListener(clickListener);
        resendLayout.setOnClickListener(clickListener);
        selfSmsValidateLayout.setOnClickListener(clickListener);
        forgotPasswordText.setOnClickListener(clickListener);
        signInButton.setOnClickListener(clickListener);
        signUpButton.setOnClickListener(clickListener);
        signupLinkText.setOnClickListener(clickListener);
        signinLinkText.setOnClickListener(clickListener);
        mainPhoneLayout.setOnClickListener(clickListener);
        phoneInput.setOnClickListener(clickListener);
        // Enter or Done on the number moves focus to the password. Returning false still lets the
        // IME run its own default action.
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    passwordInput.requestFocus();
                }
                return false;
            }
        });

    }

    /**
     * Hides the profile block and shows the saved notice only when at least one of gender, birth
     * date or picture was set.
     */
    private void hideProfileWrapper() {
        profileWrapper.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(gender) || birthDateMillis != 0 || !TextUtils.isEmpty(profilePicPath)) {
            showToast(getString(R.string.profile_informations_saved), Gravity.TOP, false, 0);
        }
    }

    /**
     * Wipes profile values from the front end and clears all chat tiles; runs before each sign-in
     * and sign-up request.
     */
    private void clearUserData() {
        Engine.getInstance().getFrontEnd().setGender(null);
        Engine.getInstance().getFrontEnd().setDateOfBirth(0L);
        Engine.getInstance().getFrontEnd().setProfilePicPath(null);
        Engine.getInstance().getFrontEnd().setProfileUpdated(false);
        ChatTilesDataMgr.getInstance().clearAllTiles();
    }

    /**
     * Copies profile values to the front end. The updated flag is false only when all three are
     * empty: gender "", birth date 0 and no picture give false, while gender "F" alone gives true.
     * A negative birth date counts as empty here.
     */
    private void saveUserProfile() {
        Engine.getInstance().getFrontEnd().setGender(gender);
        Engine.getInstance().getFrontEnd().setDateOfBirth(birthDateMillis);
        Engine.getInstance().getFrontEnd().setProfilePicPath(profilePicPath);
        boolean userProfileUpdated = true;
        if (TextUtils.isEmpty(gender) && birthDateMillis <= 0 && TextUtils.isEmpty(profilePicPath)) {
            userProfileUpdated = false;
        }
        Engine.getInstance().getFrontEnd().setProfileUpdated(userProfileUpdated);
    }

    /**
     * Resets the profile step and switches to code entry. It also sends the self-validation SMS
     * through sendSelfValidationSms each time it runs.
     */
    private void resetSignupForm() {
        // Profile values are cleared first, so each code step starts the wizard empty on the
        // gender panel.
        gender = "";
        birthDateMillis = 0;
        profilePicBitmap = null;
        profilePicPath = "";
        dobText.setText(getResources().getString(R.string.birthday_select));
        updateSkipButtonText(R.id.signup_gender_layout);
        resetGenderViews();
        Engine.getInstance().getFrontEnd().getCodeRequestTime();
        sendSelfValidationSms();
        // Builds a new countdown for the current resendIntervalMillis, which showCodeEntry sets
        // just before calling this method.
        startResendTimer();
        profileWrapper.setVisibility(View.GONE);
        enterCodeView.setVisibility(View.VISIBLE);
        photoText.setText(getResources().getString(R.string.set_pic_holder));
        enterCodePhoneText.setText(ResourceCache.getCachedString(getApplicationContext(), fullPhoneNumber, fullPhoneNumber));
        profilePicLayount.setVisibility(View.GONE);
        genderLayout.setVisibility(View.VISIBLE);
        dobLayout.setVisibility(View.GONE);
        mainView.setVisibility(View.GONE);
        resendCodeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.timerGray));
        // The code button gets its listener only here, so code submission works only after this
        // method has run.
        enterCodeButton = (Button)findViewById(R.id.signup_btn_entercode);
        showToast(getResources().getString(R.string.request_new_code_done), 56, false, 2);
        linkCodeFields(R.id.signup_enter_code1,R.id.signup_enter_code2);

        linkCodeFields(R.id.signup_enter_code2,R.id.signup_enter_code3);

        linkCodeFields(R.id.signup_enter_code3,R.id.signup_enter_code4);

        enterCodeButton.setOnClickListener(clickListener);
    }

    /**
     * Counts down resendIntervalMillis in one-second ticks, shown as minutes and seconds. With
     * 31,000 ms left a tick shows 00:31; at the end it shows 0:00, turns the resend text white and
     * reveals the SMS resend label.
     */
    private void startResendTimer() {
        countDownTimer = new CountDownTimer(resendIntervalMillis, 1000) {

            @Override
            public void onFinish() {
                resendTimer.setText("0:00");
                resendCodeText
                        .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                resendSmsTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds within the minute; minutes are also taken modulo 60, so an interval of
                // an hour or more would show wrapped minutes.
                long seconds = millisUntilFinished / 1000 % 60;
                String mTime = String.format("%02d:%02d", (millisUntilFinished / (1000 * 60) % 60), seconds);
                resendCodeText
                        .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.timerGray));
                resendTimer.setText(mTime);
            }

        }.start();
    }

    /**
     * Hides the keyboard using the password field's window token, which belongs to the same window
     * as the other fields.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
    }

    /**
     * Clears all three gender choices and their title colours, and also restores the default
     * profile picture image.
     */
    private void resetGenderViews() {
        maleGender.setVisibility(View.INVISIBLE);
        femaleGender.setVisibility(View.INVISIBLE);
        otherGender.setVisibility(View.INVISIBLE);
        maleButton.setChecked(false);
        femaleButton.setChecked(false);
        otherButton.setChecked(false);
        imageButton.setImageResource(R.drawable.profile_pic_default);
        maleTitle.setTextColor(getResources().getColor(android.R.color.black));
        femaleTitle.setTextColor(getResources().getColor(android.R.color.black));
        otherTitle.setTextColor(getResources().getColor(android.R.color.black));
    }

    /**
     * Joins the four fields in order: "3", "0", "9", "1" give "3091". Any empty field returns
     * null. Field length is not checked, so a field holding two characters adds both.
     */
    private String getEnteredCode() {
        StringBuffer pinCodeBuffer = null;
        if (!(isCodeFieldEmpty(R.id.signup_enter_code1) || isCodeFieldEmpty(R.id.signup_enter_code2) ||
                isCodeFieldEmpty(R.id.signup_enter_code3) || isCodeFieldEmpty(R.id.signup_enter_code4))) {
            pinCodeBuffer = new StringBuffer();
            pinCodeBuffer.append(getCodeFieldText(R.id.signup_enter_code1)).append(getCodeFieldText(R.id.signup_enter_code2)).append(getCodeFieldText(R.id.signup_enter_code3)).append(getCodeFieldText(R.id.signup_enter_code4));
            return pinCodeBuffer.toString();
        }
        return null;
    }

    /**
     * Opens screen 13 through the engine's dialog helper; the sign-up dialog opens the same screen
     * after an accepted join.
     */
    private void openVoicemailSetup() {
        Engine.getInstance().getDialogHelper().openScreen(
                this, 13, true, 0);
    }

    /**
     * Empties and hides all four error labels.
     */
    private void clearErrorTexts() {
        phoneErrorTextView.setText("");
        passwordErrorText.setText("");
        codeErrorText.setText("");
        toastErrorText.setText("");
        phoneErrorTextView.setVisibility(View.GONE);
        passwordErrorText.setVisibility(View.GONE);
        codeErrorText.setVisibility(View.GONE);
        toastErrorText.setVisibility(View.GONE);
    }

    /**
     * Validates in the order network, country, number and password and stops at the first failure;
     * the validators show their own errors, which is why two branches are empty. STATE_SECOND has
     * no password step and goes through the permission request, which ends in the number
     * confirmation dialog; other modes sign in at once.
     */
    private void submitSignIn() {
        clearErrorTexts();
        fullPhoneNumber = formatPhoneNumber(phoneInput.getText().toString());
        tempPhoneNumber = fullPhoneNumber;

        // In STATE_SECOND the password field is hidden, so passwordText keeps whatever value it
        // had.
        if (mode != StateFlags.STATE_SECOND) {
            passwordText = passwordInput.getText().toString();
        }
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().debug(
                    "onClick() : signIn button clicked.");
        }
        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(AppUtils.getNetworkStrengthMessage(getApplicationContext()), Gravity.TOP, false, 0);
        } else if (TextUtils.isEmpty(countryIsdCode)) {
            showError(toastErrorText, getString(R.string.login_select_country));
        } else if (!validatePhoneNumber(fullPhoneNumber)) {
        } else if (mode != StateFlags.STATE_SECOND && !validatePassword(passwordText)) {
        } else {
            if (mode == StateFlags.STATE_SECOND) {
                requestContactPermissions();
            } else {
                signInUser();
            }
        }
    }

    /**
     * Sends the join request for the current number and password with the current mode. When
     * handleResultCode accepts the request id, ContactActivity starts with FROM_ACTIVITY 0 and
     * this activity finishes.
     */
    private void signInUser() {
        // The password is kept so handleEvent can store it once the server confirms.
        loggedInPassword = passwordText;
        UserBean userBean = buildUserBean(fullPhoneNumber, passwordText, false);
        if (null == userBean) {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().error(
                        "onClick() : userBean is null.");
            }
        } else {
            // Previous profile data and chat tiles are cleared before joining.
            clearUserData();
            ChatResult response = Engine
                    .getInstance().joinUser(userBean, mode);
            if (null == response) {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().error(
                            "onClick() : null engine response for signInUser.");
                }
            } else if (handleResultCode(response.requestId)) {
                Intent intent = new Intent(WelravoActivity.this,
                        ContactActivity.class);
                intent.putExtra("FROM_ACTIVITY", 0);
                startActivity(intent);
                finish();
            }
        }
    }

    // SignUp Button Click
    private void submitSignUp() {
        // Sign-up checks network, country list, country choice, then number and password. An empty
        // country list shows country_list_not_available and requests the list again.
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().debug(
                    "onClick() : signUp button clicked.");
        }
        clearErrorTexts();
        fullPhoneNumber = formatPhoneNumber(phoneInput.getText().toString());
        tempPhoneNumber = fullPhoneNumber;
        passwordText = passwordInput.getText().toString();

        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(AppUtils.getNetworkStrengthMessage(getApplicationContext()), Gravity.TOP, false, 0);
        } else if (countries == null || countries.size() == 0) {
            showToast(getString(R.string.country_list_not_available), Gravity.TOP, false, 0);
            Engine.getInstance().getNotificationManager().getCountries(0);
        } else if (TextUtils.isEmpty(countryIsdCode)) {
            showError(toastErrorText, getString(R.string.login_select_country));
        } else if (!validatePhoneNumber(fullPhoneNumber) || !validatePassword(passwordText)) {
        } else {
            // Number and login id are stored before the confirmation dialog, whose confirm button
            // calls prepareSignUp again before joining.
            prepareSignUp();
            showSignupAlert(mode, fullPhoneNumber, true);
        }

    }

    /**
     * Stores the number for the new account: clears the temporary phone, saves the formatted and
     * full numbers, keeps the password for later, and sets the login id unless loginSource is 1.
     * It ends by clearing profile data from the front end.
     */
    private void prepareSignUp() {
        Engine.getInstance().getNotificationManager().saveTempPhone("", -1);
        Engine.getInstance().getFrontEnd().setPhoneNumber(formatPhoneNumber(phoneInput.getText().toString()));
        Engine.getInstance().getFrontEnd().setPhoneNumberEdited(true);
        Engine.getInstance().getFrontEnd().setRegisteredNumber(fullPhoneNumber);
        loggedInPassword = passwordText;
        if (loginSource != 1) {
            Engine.getInstance().getFrontEnd().setLoginId(fullPhoneNumber);
        }
        clearUserData();
    }

    private void showSelfSmsConfirm() {
        // A plus is added when the stored number lacks one; a null number is passed on unchanged.
        String userNumber = Engine.getInstance().getFrontEnd().getLoggedInNumber();
        if (userNumber != null && !userNumber.contains("+")) {
            userNumber = "+" + userNumber;
        }

        AlertDialog.Builder builder = createDialogBuilder();
        builder.setTitle(getResources().getString(R.string.selfsms_validate_alert_title));
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View convertView = inflater.inflate(R.layout.service_enable_confirmation, null);

        TextView phoneNumberText = (TextView) convertView
                .findViewById(R.id.service_alert_phone_number);
        phoneNumberText.setText(getResources().getString(R.string.settings_aler_phone_number, userNumber));

        TextView content = (TextView) convertView
                .findViewById(R.id.service_alert_content);
        content.setText(getResources().getString(R.string.selfsms_to_validate_alert_text));

        builder.setView(convertView).setCancelable(false)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel keeps the self-SMS option visible, with its header text
                                // turned black.
                                selfSmsValidateHeaderText.setTextColor(getResources().getColor(R.color.black));
                                selfSmsValidateLayout.setVisibility(View.VISIBLE);
                            }
                        })
                .setPositiveButton(getResources().getString(R.string.selfsms_alert_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Confirming sends the self-validation SMS through sendSelfValidationSms.
                                selfSmsValidateLayout.setVisibility(View.VISIBLE);
                                sendSelfValidationSms();
                            }
                        });
        // alertDialog is overwritten by each dialog built in this class; handlers that cancel it
        // act on whichever dialog was created last.
        alertDialog = builder.create();
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    private void sendSelfValidationSms() {
        // The flag is reset before sending so only a later inbox or receiver match sets it again.
        // setupSmsReceiver(2) sends the SMS only when a SIM is ready and does not register the
        // receiver.
        selfValidationSent = false;
        if (setupSmsReceiver(2)) {
        }
    }

    private PermissionManager.PermissionCallback permissionCallback;

    /**
     * Requests the whole permission array with request code 1003. Each route that ends with
     * nothing denied shows the number confirmation dialog; a request result with denials asks
     * again for just those, and a denial callback with denials shows AppUtils' permission dialog
     * instead.
     */
    private void requestContactPermissions() {
        permissionCallback = new PermissionManager.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode, String[] permissions) {
                showConfirmDialog(0);
            }

            @Override
            public void onPermissionsDenied(int requestCode, String[] permissions, int[] grantResult) {
                String[] deniedPermissions = getDeniedPermissions(WelravoActivity.this, permissions, grantResult).toArray(new String[]{});
                if (deniedPermissions.length > 0) {
                    AppUtils.showPermissionDialog("Some Strings", deniedPermissions, WelravoActivity.this, false, dialog -> {
                    });
                } else {
                    showConfirmDialog(0);
                }
            }

            @Override
            public void onRationaleNeeded(PermissionManager.PermissionRequester permissionRequester, Activity activity, int requestCode, String[] permissions) {
                // The rationale step is skipped and the request goes out directly.
                permissionRequester.requestDirect(activity, requestCode, permissions);
            }

            @Override
            public void onRequestResult(PermissionManager.PermissionRequester permissionRequester, Activity activity, int requestCode, String[] permissions, int[] grantResult, PermissionManager.RequestOrigin requestOrigin) {
                ArrayList<String> deniedPermissions = getDeniedPermissions(activity, permissions, grantResult);
                if (deniedPermissions.size() > 0) {
                    permissionRequester.requestDirect(activity, requestCode, deniedPermissions.toArray(new String[]{}));
                } else {
                    showConfirmDialog(0);
                }
            }
        };
        PermissionManager.requestPermissions(1003, this, permissionCallback, permissions);
    }

    /**
     * Builds the join payload. If no country code is known it takes the first country whose ISD
     * code matches, so two countries sharing an ISD code resolve to the earlier one. The password
     * is left out in STATE_SECOND.
     */
    private UserBean buildUserBean(String phoneNumber, String password, boolean isNewUser) {
        UserBean userBean = new UserBean();
        if (((countries != null) && TextUtils.isEmpty(countryCode))) {
            int len = countries.size();
            for (int cnt = 0; cnt < len; cnt++) {
                CountryBean item = (CountryBean) countries.get(cnt);
                if (countryIsdCode.equalsIgnoreCase(item.getCountryISDCode())) {
                    countryCode = item.getCountryCode();
                    break;
                }
            }
        }
        userBean.setPhoneNumber(phoneNumber);
        if (mode != StateFlags.STATE_SECOND) {
            userBean.setPwd(password);
        }
        userBean.setCountry_code(countryCode);
        return userBean;
    }

    /**
     * Checks only the first seven entries of the permissions array, which cover storage, contacts,
     * phone state, call log and outgoing calls. grantResult entries past its length are skipped.
     */
    private ArrayList<String> getDeniedPermissions(Activity activity, String[] permissions, int[] grantResult) {
        // Example: if READ_CONTACTS and SEND_SMS are both denied, only READ_CONTACTS is returned,
        // because SEND_SMS is eighth in the array. The map from PermissionManager.grantResults
        // decides denial, so a permission missing from that map is not reported.
        ArrayList<String> deniedPermissions = new ArrayList<>();
        String[] permissionsSent = new String[7];
        int[] resultSent = new int[7];
        for (int i = 0; i < 7; i++) {
            permissionsSent[i] = this.permissions[i];
            if (i < grantResult.length) {
                if (Engine.debugLog) {
                    Log.e(logTag, "Permissions Denied -----> " + this.permissions[i] + "   " + grantResult[i]);
                }
                resultSent[i] = grantResult[i];
            }
        }
        HashMap<String, Integer> deniedpermmap = PermissionManager.grantResults(activity, permissions, grantResult);
        for (int i = 0; i < permissionsSent.length; i++) {
            String permission = permissionsSent[i];
            if (deniedpermmap.get(permission) != null && deniedpermmap.get(permission) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    /**
     * Stores the number without its country prefix by removing as many leading characters as the
     * front end's ISD code has: ISD 44 turns 447700900123 into 7700900123. An empty number leaves
     * the stored value untouched.
     */
    private void trimCountryPrefix(int countryCodeLen, String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            String stripPhoneNumber =
                    phoneNumber.substring(
                            Engine.getInstance().getFrontEnd().getCountryIsdCode()
                                    .toString().length(), phoneNumber.length());
            Engine.getInstance().getFrontEnd().setPhoneNumber(stripPhoneNumber);
            Engine.getInstance().getFrontEnd().setPhoneNumberEdited(true);
        }
    }

    // Signup
    private void showSignupAlert(final int mode, final String phone_number, boolean isNewUser) {
        // Confirms the number before joining. The text depends on mode and on isNewUser, which is
        // false when validatePhoneNumber found the number possible but not valid. Cancel returns
        // to the number field; confirm joins, or in STATE_FIRST signs in.
        AlertDialog.Builder builder = createDialogBuilder();
        builder.setTitle(getResources().getString(R.string.signup_new_user_alert_title));
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View convertView = inflater.inflate(R.layout.service_enable_confirmation, null);

        TextView phoneNumberText = (TextView) convertView
                .findViewById(R.id.service_alert_phone_number);
        TextView content = (TextView) convertView
                .findViewById(R.id.service_alert_content);
        if (mode == StateFlags.STATE_SECOND) {
            content.setText(getResources().getString(R.string.new_signup_text));
            phoneNumberText.setText(getResources().getString(R.string.settings_aler_phone_number, "+" + fullPhoneNumber));
        } else if (mode == StateFlags.STATE_FIRST) {
            content.setText(getResources().getString(
                    R.string.signin_error_with_libphonenumer));
            phoneNumberText.setText(getResources().getString(R.string.settings_aler_phone_number, phone_number));
        } else {
            if (isNewUser) {
                content.setText(getResources().getString(R.string.signup_newuser_signup_text));
                phoneNumberText.setText(getResources().getString(R.string.settings_aler_phone_number, "+" + fullPhoneNumber));
            } else {
                content.setText(getResources().getString(R.string.signup_newuser_signup_text_possible_number));
                phoneNumberText.setText(getResources().getString(R.string.settings_aler_phone_number, "+" + fullPhoneNumber));
            }
        }

        builder.setView(convertView).setCancelable(false)
                .setNegativeButton(
                        getResources()
                                .getString(
                                        R.string.settings_account_password_save),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel clears the password and puts the cursor at the end of the
                                // number for editing.
                                passwordInput.setText("");
                                // Acts on the shared alertDialog field, which was set to this
                                // dialog when it was built.
                                alertDialog.cancel();
                                alertDialog.dismiss();
                                phoneInput.requestFocus();
                                Selection.setSelection(phoneInput.getText(), phoneInput.getText().toString().length());
                            }
                        })
                .setPositiveButton(
                        R.string.settings_missedcall_alert_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // STATE_SECOND has no password to check; other modes validate it
                                // again and do nothing further when it fails.
                                if (mode == StateFlags.STATE_SECOND
                                        || validatePassword(passwordText)) {
                                    if (mode != StateFlags.STATE_FIRST) {
                                        prepareSignUp();
                                        UserBean userBean = buildUserBean(fullPhoneNumber, passwordText, true);
                                        if (userBean == null) {
                                            if (Engine.debugLog) {
                                                WelravoApp
                                                        .getAppHelper()
                                                        .error("onClick() : error in password length");
                                            }
                                            return;
                                        } else {
                                            // The SMS receiver is registered before joining so a
                                            // code sent in reply is caught.
                                            setupSmsReceiver(1);
                                            ChatResult engineResponse = Engine.getInstance().joinUser(
                                                    userBean, mode);
                                            logEvent("KA_Signup_screen");
                                            if (null == engineResponse) {
                                                if (Engine.debugLog) {
                                                    WelravoApp
                                                            .getAppHelper()
                                                            .error("onClick() : null engine response registerUser.");
                                                }
                                            } else {
                                                if (handleResultCode(engineResponse
                                                        .requestId)) {
                                                    // An accepted join request opens screen 13.
                                                    Engine.getInstance().getDialogHelper().openScreen(
                                                            WelravoActivity.this,
                                                            13,
                                                            true, 0);
                                                }
                                            }
                                        }
                                    } else {
                                        signInUser();
                                    }
                                    alertDialog.cancel();
                                    alertDialog.dismiss();
                                }
                            }
                        });
        alertDialog = builder.create();
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Routes after a successful join, verification or sign-in using
     * AppUtils.getCountrySupportFlags for the logged-in number. With the first flag set, a pending
     * setup while AppUtils.isLoading is false opens screen 13, otherwise
     * VoiceMailActivatedActivity starts. Without it, the second flag chooses between the activity
     * from createVoicemailActivityIntent and screen 13. Only the activity routes finish this one.
     */
    private void handleVoicemailInfo(VoiceMailInfo voicemailInfo) {
        AppUtils.navigationState = 2;
        boolean[] result = AppUtils.getCountrySupportFlags(Engine
                .getInstance().getFrontEnd().getLoggedInNumber());
        boolean isVoicemailEnabled = result[0];
        (WelravoActivity.this).trackAnalytics(isVoicemailEnabled);
        if (isVoicemailEnabled) {
            if (!AppUtils.isLoading
                    && Engine.getInstance().getFrontEnd()
                    .isVoicemailSetupPending()) {
                openVoicemailSetup();
                Engine.getInstance().getFrontEnd().setVoicemailPromptShown(true);
            } else {

                Intent intent = new Intent(this, VoiceMailActivatedActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            if (!result[1]) {
                openVoicemailSetup();
                Engine.getInstance().getFrontEnd().setVoicemailPromptShown(true);
            } else {
                Intent intent = AppUtils.createVoicemailActivityIntent(WelravoActivity.this);
                Engine.getInstance().getFrontEnd().setFromActivity(0);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Sends analytics user properties with country code, number and a sign-up flag taken from
     * AppUtils.isLoading. Any exception, including a JSON error, is dropped, so this call cannot
     * interrupt the flow.
     */
    private void trackValidationEvent(String eventLabel, String countryCode, String phoneNumber) {
        try {
            JSONObject props = new JSONObject();
            props.put("Country code", countryCode);
            props.put("Phone number", phoneNumber);
            if (AppUtils.isLoading) {
                props.put("Sign Up", "YES");
            } else {
                props.put("Sign Up", "NO");
            }
            AppUtils.sendMixpanelUserProperties(eventLabel, props, this);
            AppUtils.enableFlagIfRelease();
        } catch (Exception exObj) {
        }

    }

    /**
     * The screen name follows AppUtils.isLoading, which handleEvent case 150 sets from the
     * server's new-user flag.
     */
    private void trackAnalytics(boolean isSelfValidation) {
        String screeName = AppUtils.isLoading ? "Sign up" : "Sign in";
        AppUtils.sendSignUpEvent(smsMode, smsSent, WelravoActivity.this,
                countryIsdCode, smsReceivedDelay, screeName, Engine.getInstance().getFrontEnd()
                        .getLoggedInNumber(), isSelfValidation);
    }

    private void invokeAnalytics(boolean isSelfValidation, TelephonyManager tmanager) {
        String event = "";
        if (isSelfValidation) {
            event = selfValidationLabel;
        } else {
            event = serverValidationLabel;

        }
        if (Engine.debugLog) {
            WelravoApp.getAppHelper()
                    .debug("invokeAnalytics:: createEvent :: sms validation");
        }
    }

    /**
     * Prefills the number from the first source that has one: the saved temporary phone, then the
     * logged-in number without its country code, then the SIM line number when no number was saved
     * before. The country code is removed by length, so a result of 44 from
     * AppUtils.extractCountryCode drops two characters.
     */
    private void loadPhoneForMode(int currentMode) {
        loginSource = currentMode;
        // Cleared first so the field stays empty when no source has a number.
        phoneInput.setText("");
        String simPhoneNumber = null;
        if (!TextUtils.isEmpty(Engine.getInstance().getNotificationManager().getTempPhone())) {
            simPhoneNumber = Engine.getInstance().getNotificationManager().getTempPhone();
        } else if (Engine.getInstance().getFrontEnd().hasLoggedInNumber()) {
            simPhoneNumber = Engine.getInstance().getFrontEnd().getLoggedInNumber();
            simPhoneNumber = simPhoneNumber.substring(String.valueOf(AppUtils.extractCountryCode(simPhoneNumber)).length()).trim();
        } else if (TextUtils.isEmpty(Engine.getInstance().getFrontEnd().getSavedPhoneNumber())) {
                // The SIM number is used only when no number was saved before; its country prefix
                // is removed using the current ISD code.
                simPhoneNumber = AppUtils.stripCountryCode(AppUtils.getLine1Number(getApplicationContext()), countryIsdCode);
        }
        if (!TextUtils.isEmpty(simPhoneNumber)) {
            tempPhoneNumber = simPhoneNumber;
            phoneInput.setText(tempPhoneNumber);
        }
        if (!TextUtils.isEmpty(countryIsdCode)) {
            showSoftKeyboard();
        }
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().info(
                    "getTempUserId() : SIM contact ID is : " + tempPhoneNumber);
        }
    }

    /**
     * A missing view, null text and empty text all count as empty.
     */
    private boolean isCodeFieldEmpty(int editTextId) {
        EditText editText = (EditText) findViewById(editTextId);
        if ((editText == null) || (editText.getText() == null)) {
            return true;
        }
        String enteredCode = editText.getText().toString();
        if (enteredCode.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Shows the first problem found and returns false. Empty or whitespace-only input also clears
     * the field. Length is checked on the untrimmed text, so " abcde" with a leading space counts
     * as 6 characters and passes.
     */
    private boolean validatePassword(String password) {
        boolean validPassword = false;
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password.trim())) {
            passwordInput.setText("");
            showError(passwordErrorText, getString(R.string.hint_pwd_alert));
        } else if (password.length() < minPasswordLength) {
            showError(passwordErrorText, getString(R.string.pwd_min_limit));
        } else if (password.length() > maxPasswordLength) {
            showError(passwordErrorText, "*"+getString(R.string.pwd_max_limit));
        } else {
            validPassword = true;
        }
        return validPassword;
    }

    /**
     * Returns null for a missing view or null text, otherwise the field's full text.
     */
    private String getCodeFieldText(int editTextId) {
        EditText editTxt = (EditText) findViewById(editTextId);
        if ((editTxt == null) || (editTxt.getText() == null)) {
            return null;
        }
        return editTxt.getText().toString();
    }

    // Shows the confirmation dialog for the number (0) or for setting the primary password
    private void showConfirmDialog(final int dialogType) {
        // Type 0 confirms the number with cancel and confirm buttons and signs in on confirm. Any
        // other type only offers OK, which switches to the password layout in set-password mode.
        AlertDialog.Builder builder = createDialogBuilder();
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View convertView = inflater.inflate(R.layout.service_enable_confirmation, null);

        TextView phoneNumberText = (TextView) convertView
                .findViewById(R.id.service_alert_phone_number);
        TextView content = (TextView) convertView
                .findViewById(R.id.service_alert_content);
        int positiveTextId;
        if (dialogType == 0) {
            builder.setTitle(getResources().getString(R.string.signup_new_user_alert_title));
            content.setText(getResources().getString(R.string.confirm_number));
            phoneNumberText.setText(getResources().getString(R.string.settings_aler_phone_number,
                    ResourceCache.getCachedString(getApplicationContext(), fullPhoneNumber, fullPhoneNumber)));
            positiveTextId = R.string.settings_missedcall_alert_confirm;
        } else {
            builder.setTitle(getResources().getString(R.string.set_primary_pswd_header));
            content.setText(getResources().getString(R.string.set_primary_pswd_msg));
            phoneNumberText.setVisibility(View.GONE);
            positiveTextId = R.string.dialog_ok_button;
        }
        builder.setView(convertView).setCancelable(false);
        if (dialogType == 0) {
            builder.setNegativeButton(
                    getResources()
                            .getString(
                                    R.string.settings_account_password_save),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            passwordInput.setText("");
                            alertDialog.cancel();
                            alertDialog.dismiss();
                            phoneInput.requestFocus();
                            Selection.setSelection(phoneInput.getText(), phoneInput.getText().toString().length());
                        }
                    });
        }
        builder.setPositiveButton(positiveTextId,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (dialogType == 0) {
                            signInUser();
                        } else {
                            // Entering STATE_FIRST with setPasswordMode true makes applyModeLayout
                            // label the link as set-password.
                            mode = StateFlags.STATE_FIRST;
                            setPasswordMode = true;
                            applyModeLayout();
                        }
                        alertDialog.cancel();
                        alertDialog.dismiss();
                    }
                });
        alertDialog = builder.create();
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    // Registers the SMS receiver (mode 1) or sends the self-validation SMS (mode 2)
    private boolean setupSmsReceiver(int smsRequestMode) {
        // Needs a ready SIM for either mode; otherwise it shows sim_not_available and returns
        // false. Mode 2 sends the validation SMS with a new random code to the logged-in number,
        // formatted through formatLocalNumber when the ISD code is 233, and returns true. Mode 1
        // registers smsReceiver and sets smsMode to 2 so onStop will unregister it.
        boolean validationSmsSent = false;
        if (AppUtils.isSimReady(this)) {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().debug(
                        "smsBroadCastReciever : smsMode " + smsRequestMode);
            }
            if (smsRequestMode == 2) {
                String loggedInNumber = Engine.getInstance().getFrontEnd().getLoggedInNumber();
                smsValidationCode = new SecureRandom().nextInt(8999) + 1000;
                AppUtils.sendValidationSms(!TextUtils.isEmpty(loggedInNumber) && countryIsdCode.equals("233")
                        ? AppUtils.formatLocalNumber(this, loggedInNumber) : loggedInNumber, smsValidationCode);
                validationSmsSent = true;
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            if (smsRequestMode == 1) {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().debug(
                            "smsBroadCastReciever : registering broadcastreceiver");
                }
                smsMode = 2;
                // The BROADCAST_SMS permission limits this receiver to broadcasts from senders
                // holding that permission.
                registerReceiver(smsReceiver, filter,
                        android.Manifest.permission.BROADCAST_SMS, null);
            }
        } else {
            showToast(getString(R.string.sim_not_available), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
        }
        return validationSmsSent;
    }

    /**
     * Sets the base class's uiType before content is created; this is separate from this class's
     * own uiType field read from the error extra.
     */
    @Override
    public void onPreCreate(Bundle savedInstance) {
        super.uiType = 0;
    }

    /**
     * Handles engine replies by message.what: 0 carries a RegisterUserResponse, 1 a
     * VerifyUserResponse, 2 a SignInResponse, 11 follows a country lookup, 15 a code request, and
     * 150 carries a NewSignInResponse. message.arg1 is the result code for handleResultCode. The
     * progress indicator is dismissed first for every event, unknown ones included.
     */
    @Override
    public void handleEvent(Message message) {
        Engine.getInstance().dismissProgress();
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().debug("handleEvent() : WelravoActivity");
            WelravoApp.getAppHelper().info("handleEvent() : EventType= " + message.what);
        }
        switch (message.what) {
            case 0: {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().debug("handleEvent() : case signUp");
                }
                boolean success = handleResultCode(message.arg1);
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().info("handleEvent() : case signUp Response Result :" + success);
                }
                // A false result from handleResultCode means no usable reply, so a network toast
                // is shown instead.
                if (success) {
                    RegisterUserResponse response = (RegisterUserResponse) message.obj;
                    if (response.getStatus().equals("ok")) {
                        // A number marked edited by the server opens the code step; otherwise
                        // registration finished without a code and routing moves on.
                        if (response.isPhone_num_edited()) {
                            hideKeyboard();
                            showCodeEntry();
                            break;
                        }
                        smsMode = 4;
                        handleVoicemailInfo(response.getVoicemail_info());
                        break;
                    }
                    // Error 33 asks yes or no; yes runs submitSignIn with the same number and
                    // password, no clears the password.
                    if (33 == response.getError_code()) {
                        AlertDialog.Builder builder = createDialogBuilder();
                        builder.setTitle(getResources().getString(R.string.signup_existing_user_alert_title));
                        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        View convertView = inflater.inflate(R.layout.service_enable_confirmation, null);

                        TextView phoneNumberText = (TextView) convertView
                                .findViewById(R.id.service_alert_phone_number);
                        phoneNumberText.setText(getResources().getString(R.string.settings_aler_phone_number, "+" + fullPhoneNumber));

                        TextView content = (TextView) convertView
                                .findViewById(R.id.service_alert_content);
                        content.setText(getResources().getString(R.string.signup_already_signup_text));

                        builder.setView(convertView).setCancelable(false)
                                .setNegativeButton(getResources().getString(R.string.no_small),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                passwordInput.setText("");
                                                alertDialog.cancel();
                                                alertDialog.dismiss();
                                            }
                                        })
                                .setPositiveButton(R.string.yes_small,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                submitSignIn();
                                                alertDialog.cancel();
                                                alertDialog.dismiss();
                                            }
                                        });
                        alertDialog = builder.create();
                        if (!alertDialog.isShowing()) {
                            alertDialog.show();
                        }
                        break;
                    }
                    // Any other error shows its message on the toast line.
                    if (response.getStatus().equals("error")) {
                        String errorMessage = getErrorMessage(response.getError_code());
                        showError(toastErrorText, "*" + errorMessage);
                    }
                    break;
                }
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().info("handleEvent() : case signUp Response Result :");
                }
                showToast(getResources().getString(R.string.net_not_available), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                break;
            }
            case 1: {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().debug("handleEvent() : case verifyUser");
                }
                if (handleResultCode(message.arg1)) {
                    VerifyUserResponse response = (VerifyUserResponse) message.obj;
                    // On success the kept password becomes the stored password and
                    // AppUtils.onUserLoggedIn runs before routing.
                    if (response.getStatus().equals("ok")) {
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().info("handleEvent() : VERIFYUSER : loggedInUserPwd :");
                        }
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        invokeAnalytics(selfValidationSent, telephonyManager);
                        showToast(getResources().getString(R.string.validation_success), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                        Engine.getInstance().getFrontEnd().setPassword(loggedInPassword);
                        AppUtils.onUserLoggedIn(getApplicationContext());
                        handleVoicemailInfo(response.getVoicemail_info());
                        break;
                    }
                    if ("error".equalsIgnoreCase(response.getStatus())) {
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().error("handleEvent() : verifyUser : status is error : " + response.getError_reason());
                        }
                        // Any error shows on the code line and drops the kept password so it
                        // cannot be stored later.
                        String errorMessage = getErrorMessage(response.getError_code());
                        codeErrorText.setText("*" + errorMessage);
                        codeErrorText.setVisibility(View.VISIBLE);
                        loggedInPassword = "";
                        // err_code 94 replaces the inline error with a toast and leaves the code
                        // step through onBackPressed.
                        if (response.getErr_code() == 94) {
                            codeErrorText.setText("");
                            codeErrorText.setVisibility(View.GONE);
                            showToast(getResources().getString(R.string.error_code_94), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 1);
                            onBackPressed();
                        }
                    }
                }
                break;
            }
            case 2: {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().debug("handleEvent() : case signIn");
                }
                if (handleResultCode(message.arg1)) {
                    SignInResponse response = (SignInResponse) message.obj;
                    if (response.getStatus().equals("ok")) {
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().info("handleEvent() : VERIFYUSER : loggedInUserPwd :");
                        }
                        // A successful sign-in stores the password, clears the temporary phone and
                        // saves the number without its country prefix.
                        Engine.getInstance().getFrontEnd().setPassword(loggedInPassword);
                        Engine.getInstance().getNotificationManager().saveTempPhone("", -1);
                        trimCountryPrefix(loginSource, fullPhoneNumber);
                        AppUtils.onUserLoggedIn(getApplicationContext());
                        smsMode = 5;
                        handleVoicemailInfo(response.getVoicemail_info());
                        break;
                    }
                    if (response.getStatus().equals("error")) {
                        String errorMessage = getErrorMessage(response.getError_code());
                        // For err_code 86 the text between the first "[" and the first "]" of the
                        // reason is appended, so a reason of "locked [xx12]" adds "xx12".
                        if (86 == response.getErr_code()) {
                            String errorReason = response.getError_reason();
                            errorMessage = errorMessage + " "
                                    + errorReason.substring(errorReason.indexOf("[") + 1, errorReason.indexOf("]"));
                        }
                        phoneErrorTextView.setText(errorMessage);
                        phoneErrorTextView.setVisibility(View.VISIBLE);
                        // Error 41 during sign-up restarts this activity in sign-in mode with
                        // error extra 1. initializeWidgets reads that value through uiType and
                        // shows error 41 on the toast line.
                        if (41 == response.getError_code() && mode == StateFlags.STATE_SIGN_UP) {
                            Intent intent = new Intent(getApplicationContext(), WelravoActivity.class);
                            intent.putExtra("MODE_OF_USE", StateFlags.STATE_FIRST);
                            intent.putExtra(errorExtraKey, 1);
                            Engine.getInstance().getNotificationManager().saveTempPhone(fullPhoneNumber, loginSource);
                            finish();
                            startActivity(intent);
                        }
                        loggedInPassword = "";
                        passwordInput.setText("");
                        Selection.setSelection(phoneInput.getText(), phoneInput.getText().toString().length());
                    }
                    break;
                }
                // A rejected result puts back the number typed before submission, with the cursor
                // at the end.
                phoneInput.setText(tempPhoneNumber);
                Selection.setSelection(phoneInput.getText(), phoneInput.getText().toString().length());
                break;
            }
            case 11: {
                if (handleResultCode(message.arg1)) {
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().debug("handleEvent() : LISTCOUNTRIES : country iso : "
                                + Engine.getInstance().getFrontEnd().getCountryIso());
                    }
                    // Refreshes the ISD code from the front end and updates name and flag for
                    // matching countries. The loop does not stop at a match, so with a shared ISD
                    // code the last match's name stays.
                    countryIsdCode = Engine.getInstance().getFrontEnd().getCountryIsdCode();
                    if (!TextUtils.isEmpty(countryIsdCode)) {
                        countryCodeText.setText(getResources().getString(R.string.sign_up_plus_symbol) + countryIsdCode);
                    }
                    ChatResult countriesResponse = Engine.getInstance().getNotificationManager().getCountries(0);
                    if (countriesResponse != null) {
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().debug("handleEvent() : ");
                        }
                        if (countriesResponse.items != null && countriesResponse.items.size() > 0) {
                            countries = countriesResponse.items;
                            int len = countries.size();
                            for (int cnt = 0; cnt < len; cnt++) {
                                CountryBean bean = (CountryBean) countries.get(cnt);
                                if (bean != null && countryIsdCode.equalsIgnoreCase(bean.getCountryISDCode())) {
                                    countryName = bean.getCountryName();
                                    try {
                                        AppUtils.setImageForName(bean.getCountryCode(), countryFlagImageView);
                                        countryCodeText.setText(getResources().getString(R.string.sign_up_plus_symbol)
                                                + countryIsdCode);
                                    } catch (NumberFormatException npe) {
                                        if (Engine.debugLog) {
                                            WelravoApp.getAppHelper().error("handleEvent() : caught NumberFormatException");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 15: {
                if (handleResultCode(message.arg1)) {
                    // A new code request restarts the resend lock from now and clears the code
                    // fields.
                    Engine.getInstance().getFrontEnd().setCodeRequestTime(SystemClock.elapsedRealtime());
                    smsMode = 3;
                    Engine.getInstance().getFrontEnd().getCodeRequestTime();
                    showToast(getString(R.string.call_success), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 1);
                    codeInput1.setText("");
                    codeInput2.setText("");
                    codeInput3.setText("");
                    codeInput4.setText("");
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().debug("handleEvent() : GenerateCodeResponse= " + message.arg1);
                    }
                }
                break;
            }
            case 150: {
                if (handleResultCode(message.arg1)) {
                    // Branches on the server's action: pwd_set switches to the password layout,
                    // set_primary_pwd asks for a primary password, otp_sent starts the code step,
                    // and an empty action routes on as a finished login. Any other action string
                    // does nothing.
                    NewSignInResponse response = (NewSignInResponse) message.obj;
                    if (response.getStatus().equalsIgnoreCase("ok")) {
                        AppUtils.isLoading = response.isNew_user();
                        String action = response.getAction();
                        if ("pwd_set".equals(action)) {
                            mode = StateFlags.STATE_FIRST;
                            applyModeLayout();
                            break;
                        }
                        if ("set_primary_pwd".equals(action)) {
                            showConfirmDialog(1);
                            break;
                        }
                        if ("otp_sent".equals(action)) {
                            prepareSignUp();
                            if (buildUserBean(fullPhoneNumber, passwordText, true) == null) {
                                if (Engine.debugLog) {
                                    WelravoApp.getAppHelper().error("onClick() : error in password length");
                                }
                                break;
                            }
                            // Wall-clock start for smsReceivedDelay. The receiver is registered
                            // before the code step appears, so an early SMS is still read.
                            codeRequestTime = System.currentTimeMillis();
                            setupSmsReceiver(1);
                            showCodeEntry();
                            trackValidationEvent("Validation Code Requested", countryIsdCode, fullPhoneNumber);
                            break;
                        }
                        // An empty action means no further step: routing follows and the voicemail
                        // info bean is saved.
                        if (TextUtils.isEmpty(action)) {
                            smsMode = 4;
                            handleVoicemailInfo(response.getVoicemail_info());
                            AppUtils.saveVoicemailInfo(response.getVoicemail_info_bean());
                        }
                        break;
                    }
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().debug("handleEvent() : JOIN USER status error " + response.getStatus());
                    }
                    // err_code 86 appends the masked primary number to the message.
                    if (86 == response.getErr_code()) {
                        String primaryPhoneMask = response.getPrimary_phone_mask();
                        String errorMessage = getResources().getString(R.string.error_code_86) + " "
                                + primaryPhoneMask;
                        phoneErrorTextView.setText(errorMessage);
                        phoneErrorTextView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sets and reveals an error label; clearErrorTexts hides all of them again.
     */
    protected void showError(TextView errorText, String errorMsg) {
        errorText.setText(errorMsg);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Formats input for the chosen country: ISD code plus input goes to AppUtils.toE164Number
     * without a plus, and as many leading characters as the ISD code has are cut from the result.
     * Empty input or a null conversion gives null, which callers pass on as fullPhoneNumber.
     */
    private String formatPhoneNumber(String fone) {
        if (TextUtils.isEmpty(fone)) {
            return null;
        } else {
            String formattedPhone = AppUtils.toE164Number(
                    getApplicationContext(), countryIsdCode + fone);
            if (null == formattedPhone) {
                return null;
            } else {
                formattedPhone = formattedPhone.substring(countryIsdCode
                        .length());
            }
            return formattedPhone;
        }
    }

    /**
     * Returns true only for a number valid for the country, leaving fullPhoneNumber in its
     * converted form. A merely possible number sets fullPhoneNumber to ISD code plus digits, opens
     * the sign-up alert with isNewUser false and returns false, so the caller stops while the
     * alert carries the flow on. Anything else shows enter_a_valid_number.
     */
    protected boolean validatePhoneNumber(String phone_number) {
        boolean flag = false;
        if (TextUtils.isEmpty(phone_number)) {
            showError(toastErrorText, getString(R.string.blank_phone_hint));
        } else {
            fullPhoneNumber = AppUtils.toE164Number(
                    getApplicationContext(), "+" + countryIsdCode + phone_number);
            if (!AppUtils.isValidNumberForCountry(fullPhoneNumber)) {

                boolean possibleNumber = AppUtils.isPossiblePhoneNumber(
                        getApplicationContext(), "+" + countryIsdCode + phone_number);

                if (possibleNumber) {
                    fullPhoneNumber = countryIsdCode + phone_number;
                    tempPhoneNumber = phone_number;
                    showSignupAlert(mode, "+" + countryIsdCode + phone_number, false);
                } else {
                    showError(toastErrorText, getString(R.string.enter_a_valid_number));
                }
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Resets year, month and day to today each time, so the picker opens on the current date. Only
     * id 999 yields a dialog; other ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int i) {
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().debug(
                    "onCreateDialog() :Dialog clicked");
        }
        Calendar calculateDate = Calendar.getInstance();
        year = calculateDate.get(Calendar.YEAR);
        month = calculateDate.get(Calendar.MONTH);
        day = calculateDate.get(Calendar.DAY_OF_MONTH);

        switch (i) {
            case 999:
                return new DatePickerDialog(this, dateSetListener, year, month, day);
        }
        return null;
    }

    /**
     * Starts from skip and upgrades the label when the panel's value is already filled: a birth
     * date above 0 or a gender gives next, a picture path gives save.
     */
    protected void updateSkipButtonText(int parentId) {
        skipButton.setText(getResources().getString(R.string.guided_skip));
        if (R.id.signup_date_of_birth_layout == parentId) {
            if (birthDateMillis > 0) {
                skipButton.setText(getResources().getString(R.string.guided_text_next));
            }
        } else if (R.id.signup_gender_layout == parentId) {
            if (!TextUtils.isEmpty(gender)) {
                skipButton.setText(getResources().getString(R.string.guided_text_next));
            }
        } else if (R.id.signup_profile_pic_layout == parentId) {
            if (!TextUtils.isEmpty(profilePicPath)) {
                skipButton.setText(getResources().getString(R.string.signup_save));
            }
        }
    }

    /**
     * Compares ages measured from now: diff is the age of the cutoff and diffOfDate the age of the
     * birth date, and only an older birth date passes. A date exactly 13 years ago gives equal
     * ages and is rejected; a future date gets its own toast.
     */
    protected boolean isValidBirthDate(long dateValue, long maxBirthDate) {
        boolean flag = false;
        Date nowTime = new Date();
        long diff = nowTime.getTime() - maxBirthDate;  //maxBirthDate 13years ago
        long diffOfDate = nowTime.getTime() - dateValue;
        if (nowTime.getTime() < dateValue) {
            showToast(getString(R.string.dob_future_date), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
        } else if (diffOfDate > diff) {
            flag = true;
        } else {
            showToast(getString(R.string.dob_not_valid), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
        }
        return flag;
    }

    /**
     * Sets the layout, finds the widgets and then attaches listeners in that order, since the
     * listener setup uses the found views. A splash screen is started first when the engine asks
     * for one.
     */
    @Override
    public void onCreateContent(Bundle saveInstance) {
        setContentView(R.layout.main);
        if (selfSmsValidateLayout != null) {
            selfSmsValidateLayout.setVisibility(View.GONE);
        }
        WelravoApp.getAppHelper().setLogTag(
                logTag);
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().info(
                    "onCreate() : UIType= " + super.uiType);
        }
        if (Engine.getInstance().needsSplashScreen()) {
            Intent welravoSplashIntent = new Intent(this,
                    SplashScreenActivity.class);
            startActivity(welravoSplashIntent);
            finish();
        }
        initializeWidgets();
        setClickListeners();
        setEditorActionListener();
        passwordInput.setOnEditorActionListener(editorActionListener);
        setupPhoneField();
        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(AppUtils.getNetworkStrengthMessage(getApplicationContext()), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
        }
    }

    /**
     * Rebuilds state from the intent: reads the mode and error extras, lays out the mode, loads
     * countries, reattaches the formatter and prefills the number. It also adds the password
     * length watcher and puts focus on the first empty code field when the code step is showing.
     */
    @Override
    protected void refreshUi() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mode = extras.getInt("MODE_OF_USE", 0);
            uiType = extras.getInt(errorExtraKey, 0);

        }
        applyModeLayout();
        initializeCountries();
        // Must follow initializeCountries, which sets countryIsdCode and the SIM ISO this watcher
        // formats with.
        phoneInput.removeTextChangedListener(countryTextWatcher);
        countryTextWatcher = new CountryPhoneWatcher(Engine.getInstance().getFrontEnd().getCountrySimIso(), countryIsdCode);
        phoneInput.addTextChangedListener(countryTextWatcher);
        loadPhoneForMode(loginSource);
        clearErrorTexts();
        // beforeTextChanged sees the old text, so the error clears when an edit starts from 6 or
        // 26 characters, the lengths at the edges of the accepted range. onTextChanged shows the
        // maximum error once the new text passes 25.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (6 == s.length() || 26 == s.length()) {
                    passwordErrorText.setVisibility(View.GONE);
                    passwordErrorText.setText("");
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                if (length > 25) {
                    showError(passwordErrorText, "*"+getString(R.string.pwd_max_limit));
                }
            }
        });
        // Resumes the code step at the first empty field, or at the last field when the first
        // three are filled.
        if (enterCodeView.getVisibility() == View.VISIBLE) {
            if (codeInput1.getText().length() == 0) {
                codeInput1.requestFocus();
            } else if (codeInput2.getText().length() == 0) {
                codeInput2.requestFocus();
            } else if (codeInput3.getText().length() == 0) {
                codeInput3.requestFocus();
            } else {
                codeInput4.requestFocus();
            }
        }
        Engine.getInstance().contactSyncHelper.trackScreen("Login/SignUp");
    }

    /**
     * Stores the choice as "M", "F" or "O", highlights only that one after resetGenderViews clears
     * all three, and sets the button to next. An unknown id leaves gender as it was.
     */
    protected void updateGenderSelection(int buttonid) {
        skipButton.setText(getResources().getString(R.string.guided_text_next));
        resetGenderViews();
        if (buttonid == R.id.signup_gender_male_button) {
            maleButton.setChecked(true);
            maleTitle.setTextColor(getResources().getColor(R.color.genderMaleColor));
            maleGender.setVisibility(View.VISIBLE);
            gender = "M";
        } else if (buttonid == R.id.signup_gender_female_button) {
            femaleButton.setChecked(true);
            femaleTitle.setTextColor(getResources().getColor(R.color.genderFemaleColor));
            femaleGender.setVisibility(View.VISIBLE);
            gender = "F";
        } else if (buttonid == R.id.signup_gender_other_button) {
            otherButton.setChecked(true);
            otherTitle.setTextColor(getResources().getColor(R.color.genderOtherColor));
            otherGender.setVisibility(View.VISIBLE);
            gender = "O";
        }

    }

    /**
     * Request codes: 1 is a gallery pick, 3 a camera capture and 2 a crop. Both 1 and 3 end in a
     * crop of tempPicFile, and only a finished crop sets the picture. A cancelled crop deletes the
     * working file; other cancels leave it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            if (requestCode == 2) {
                if (tempPicFile.exists()) {
                    tempPicFile.delete();
                }
            }
            return;
        }

        switch (requestCode) {
            case 1:
                try {
                    // Copies the picked image into the working file so the crop runs on a local
                    // copy. Both streams close through try-with-resources, and any failure is
                    // logged and no crop starts.
                    try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                         FileOutputStream fileOutputStream = new FileOutputStream(tempPicFile)) {
                        AppUtils.copyStream(inputStream, fileOutputStream);
                    }
                    startActivityForResult(AppUtils.createCropIntent(this, tempPicFile.getPath()), 2);
                } catch (Exception e) {
                    Log.e(logTag, "Error while creating temp file", e);
                }
                break;
            case 3:
                startActivityForResult(AppUtils.createCropIntent(this, tempPicFile.getPath()), 2);
                break;
            case 2:

                // The crop result replaces any earlier picture file of the same name.
                // profilePicPath is set before decoding and cleared again if decoding fails.
                profilePicFile = new File(Engine.getInstance().getFrontEnd().getProfilePicDir(), AppUtils.tempPictureFileName);
                if (profilePicFile.exists()) {
                    profilePicFile.delete();
                }
                tempPicFile.renameTo(profilePicFile);

                profilePicPath = profilePicFile.getPath();
                Bitmap bitmap = BitmapFactory.decodeFile(profilePicPath);
                if (bitmap != null) {
                    imageButton.setImageBitmap(bitmap);
                    skipButton.setText(getResources().getString(R.string.signup_save));
                    photoText.setText("");
                } else {
                    profilePicPath = "";
                    showToast(getResources().getString(R.string.memory), Gravity.TOP, false, 1);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Steps back one stage. Outside STATE_SECOND it returns to number entry; in the wizard it
     * moves from birth date to gender or from picture to birth date; from the code step it returns
     * to the number form. From the number form it opens screen 7 and, unless a splash is needed,
     * clears the temporary phone and finishes.
     */
    @Override
    public void onBackPressed() {
        // The resend countdown stops whichever step follows.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (selfSmsValidateLayout != null) {
            selfSmsValidateLayout.setVisibility(View.GONE);
        }
        if (mode != StateFlags.STATE_SECOND) {
            mode = StateFlags.STATE_SECOND;
            passwordInput.setText("");
            clearErrorTexts();
            applyModeLayout();
        } else if (profileWrapper.getVisibility() == View.VISIBLE && dobLayout.getVisibility() == View.VISIBLE) {
            genderLayout.setVisibility(View.VISIBLE);
            dobLayout.setVisibility(View.GONE);
            profilePicLayount.setVisibility(View.GONE);
            updateSkipButtonText(R.id.signup_gender_layout);
        } else if (profilePicLayount.getVisibility() == View.VISIBLE) {
            dobLayout.setVisibility(View.VISIBLE);
            genderLayout.setVisibility(View.GONE);
            profilePicLayount.setVisibility(View.GONE);
            updateSkipButtonText(R.id.signup_date_of_birth_layout);
        } else {
            if (mainView.getVisibility() == View.VISIBLE) {
                Engine.getInstance().getDialogHelper().openScreen(
                        this, 7, true, 0);
            } else if (enterCodeView.getVisibility() == View.VISIBLE) {
                passwordInput.setText("");
                enterCodeView.setVisibility(View.GONE);
                mainView.setVisibility(View.VISIBLE);
                phoneInput.requestFocus();
                showSoftKeyboard();
                return;
            }
            if(!Engine.getInstance().needsSplashScreen()){
                Engine.getInstance().getNotificationManager().saveTempPhone("", -1);
                finish();
            }
        }
    }

    /**
     * Cancels the countdown and clears the temporary phone before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (Engine.getInstance().getNotificationManager() != null) {
            Engine.getInstance().getNotificationManager().saveTempPhone("", -1);
        }
        super.onDestroy();
    }

    /**
     * On delete, moves focus to the last filled field: with "1", "2" and two empty fields, field
     * three is found empty and field two gets focus. Returns false so the delete still reaches the
     * field.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_DEL) ) {
            if (TextUtils.isEmpty(codeInput2.getText().toString())) {
                codeInput1.requestFocus();
            } else if (TextUtils.isEmpty(codeInput3.getText().toString())) {
                codeInput2.requestFocus();
            } else if (TextUtils.isEmpty(codeInput4.getText().toString())) {
                codeInput3.requestFocus();
            }
        }
        return false;
    }

    /**
     * Hides the keyboard, clears the password, stores the formatted number as the temporary phone
     * with source 0 and closes the country dialog. Any exception is printed and the pause
     * continues.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if(imm !=null && passwordInput != null) {
                imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                passwordInput.setText("");
            }
            if(Engine.getInstance().getNotificationManager() != null && phoneInput !=null) {
                Engine.getInstance().getNotificationManager().saveTempPhone(
                        formatPhoneNumber(phoneInput.getText().toString()), 0);
            }
            if (countryDialog.isShowing()) {
                countryDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unregisters the receiver only while smsMode is above 0. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so that case is caught.
     * smsMode drops to 0 afterwards.
     */
    @Override
    protected void onStop() {
        if (smsReceiver != null && smsMode > 0) {
            if (Engine.debugLog) {
                WelravoApp
                        .getAppHelper()
                        .info("WelravoActivity onDestroy() : unregisterreceiver : calling");
            }
            try {
                unregisterReceiver(smsReceiver);
            } catch (IllegalArgumentException e) {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().info(
                            "WelravoActivity IllegalArgumentException ");
                }
            }

            smsMode = 0;
        }
        super.onStop();
    }

    /**
     * Handles incoming SMS. A message from the logged-in number is compared with the expected
     * self-validation text, and any other message is read for a four-digit code. Either match
     * saves the profile and starts automatic verification.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SmsBean smsMessage = AppUtils.parseSmsBundle(intent.getExtras());
            String smsBody = null, smsAddress = null;
            // A bundle that cannot be parsed leaves body and address null, so the message takes
            // the code-SMS path.
            if (smsMessage != null) {
                smsBody = smsMessage.body;
                smsAddress = smsMessage.address;
            }

            boolean isMobilePush = true;
            // A sender that converts to the logged-in number marks the message as self-sent; an
            // empty or unconvertible sender is treated as a code SMS.
            if (!TextUtils.isEmpty(smsAddress)) {
                String e164Number = AppUtils.toE164Number(WelravoActivity.this, smsAddress);
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper()
                            .debug("onReceive : originatorAddress "
                                    + smsAddress
                                    + " loggedin number +"
                                    + Engine.getInstance().getFrontEnd().getLoggedInNumber()
                                    + " E164formatNumber " + e164Number);
                }
                if (e164Number != null&& e164Number.equals(Engine.getInstance().getFrontEnd().getLoggedInNumber())) {
                    isMobilePush = false;
                }
            }
            if (isMobilePush) {
                // The code is used only when extractDigits gives exactly four characters; "4821"
                // puts 4, 8, 2 and 1 into the four fields.
                String code = AppUtils.extractDigits(smsBody);
                if ((!TextUtils.isEmpty(code))
                        && code.length() == 4) {
                    smsMode = 1;
                    smsReceivedDelay = System.currentTimeMillis() - codeRequestTime;
                    codeInput1.setText(code.substring(0, 1));
                    codeInput2.setText(code.substring(1, 2));
                    codeInput3.setText(code.substring(2, 3));
                    codeInput4.setText(code.substring(3, 4));
                    saveUserProfile();
                    logEvent("KA_Mobile_validation");
                    int response = Engine.getInstance()
                            .autoVerifyUser(
                                    1,
                                    1, null);
                    handleResultCode(response);
                    smsSent = true;
                }
            } else {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().debug(
                            "onReceive : originatorAddress if block");
                }
                // The self SMS must match the text for the current smsValidationCode exactly; text
                // built from any other code does not count.
                String smsValidationText = AppUtils
                        .getValidationSmsText(smsValidationCode);
                if (smsBody.equals(smsValidationText)) {
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().debug(
                                "onReceive : invoke verify user");
                    }
                    selfValidationSent = true;
                    smsMode = 2;
                    saveUserProfile();
                    int response = Engine
                            .getInstance()
                            .autoVerifyUser(
                                    1,
                                    1, null);
                    handleResultCode(response);
                }
            }
        }
    };

    // Looks for the self-validation SMS sent from this number within the last day
    protected boolean hasValidationSms() {
        // Scans the 50 newest inbox messages for one from a plus sign followed by the logged-in
        // number, dated within the last 86,400,000 ms (24 hours), with the exact self-validation
        // text. The loop reads every row, so any single match returns true. A null cursor returns
        // false.
        boolean sentFromMobile = false;
        ContentResolver cr = getContentResolver();
        Cursor c = cr.query(Uri.parse("content://sms/inbox"),
                new String[]{"body",
                        "address",
                        "date"},
                null, null, "date desc limit 50");
        if (c != null) {
            Date date = new Date();
            long dateVal = date.getTime();
            int addrColnum = c.getColumnIndex("address");
            int timeColnum = c.getColumnIndex("date");
            int bodyColnum = c.getColumnIndex("body");
            while (c.moveToNext()) {
                if (c.getString(addrColnum).equals("+" + Engine.getInstance().getFrontEnd().getLoggedInNumber())
                        && ((dateVal - Long.parseLong((c.getString(timeColnum)))) < 24
                        * 60 * 60 * 1000)
                        && "This is InstaVoice quick validation SMS. 4 digit code will be sent in a different SMS which can be used if required."
                        .equals(c.getString(bodyColnum))) {
                    sentFromMobile = true;
                }
            }
            c.close();
        }
        return sentFromMobile;
    }

    public void showProfilePicDialog() {
        // Offers camera or gallery. The working file is set first because both result paths write
        // to it. Item 0 starts the capture with request 3, the other item starts the gallery pick
        // with request 1.
        String[] myStringArray = new String[]{getString(R.string.profile_pic_take_from_camera),
                getString(R.string.profile_pic_select_from_gallery)};

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.select_dialog_item, myStringArray);

        AlertDialog.Builder builder = createDialogBuilder();
        tempPicFile = new File(Engine.getInstance().getFrontEnd().getProfilePicDir(), "user_pic_temp.jpg");
        builder.setTitle(getString(R.string.profile_pic_dialog_title));
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                if (index == 0) {
                    fromCamera = true;
                    startActivityForResult(AppUtils.getImageCaptureIntent(tempPicFile), 3);
                } else {
                    fromCamera = false;
                    startActivityForResult(AppUtils.createImagePickIntent(), 1);
                }
            }
        });
        builder.show();
    }

    protected void showCodeEntry() {
        // Starts the code step: records the request time, sets the resend lock to the server
        // interval plus one second (30,000 becomes 31,000), resets the form through
        // resetSignupForm, which also sends the self SMS and starts the countdown, then clears the
        // code fields and focuses the first.
        Engine.getInstance().getFrontEnd().setCodeRequestTime(SystemClock.elapsedRealtime());
        resendIntervalMillis = Engine.getInstance().getFrontEnd().getResendInterval() + 1000;
        resetSignupForm();
        codeErrorText.setText("");
        codeErrorText.setVisibility(View.GONE);
        codeInput1.setText("");
        codeInput2.setText("");
        codeInput3.setText("");
        codeInput4.setText("");
        codeInput1.requestFocus();

        showSoftKeyboard();
    }

    /**
     * Phone formatter for the chosen country that also manages the error labels. The first
     * character clears all three, and while no country is chosen (maxPhoneLength 0) typing shows
     * select_country_code and skips the formatting.
     */
    public class CountryPhoneWatcher extends PhoneNumberWatcher {
        public CountryPhoneWatcher(String defaultCountryCode, String countryPrefix) {
            super(defaultCountryCode, countryPrefix);
        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            super.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // At exactly one character, errors from the previous attempt are hidden.
            if (s.length() == 1) {
                toastErrorText.setText("");
                phoneErrorTextView.setText("");
                passwordErrorText.setText("");
                toastErrorText.setVisibility(View.GONE);
                phoneErrorTextView.setVisibility(View.GONE);
                passwordErrorText.setVisibility(View.GONE);
            }
            // Over a real maximum the text still goes to normal formatting; only a limit of 0
            // stops here. At or under the limit the toast error is hidden.
            if (s.length() > maxPhoneLength) {
                if (maxPhoneLength == 0) {
                    showError(toastErrorText, getResources().getString(R.string.select_country_code));
                    return;
                }
            } else if (s.length() <= maxPhoneLength) {
                toastErrorText.setText("");
                toastErrorText.setVisibility(View.GONE);
            }
            super.onTextChanged(s, start, before, count);
        }
    }

}
