/*
 * Displays and edits the user's own profile, held in one UserBean: screen name, gender, birth
 * date, location, email, street, zip code and photo. onCreateContent loads the bean, builds the
 * country and state pick dialogs and calls toggleEditMode, which enters edit mode because
 * findViews tagged the save button uneditable. A later save click runs toggleEditMode again to
 * validate, copy the fields into the bean and, when profileChanged is set, upload and store it.
 * handleEvent reacts to the engine's asynchronous profile, save and state-list events. Photo
 * changes pass from the picture panel through a permission request or gallery pick, a crop
 * activity and onActivityResult, all sharing tempPicFile.
 */
package com.welravo.instavoice;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.adapter.CountryListAdapter;
import com.welravo.instavoice.adapter.StatesIndexAdapter;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.GenderBean;
import com.welravo.instavoice.beans.StatesBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.MemoryUtils;
import com.welravo.instavoice.utility.MixpanelHelper;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.views.IndexableListView;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Relies on BaseActivity hooks rather than onCreate directly: onPreCreate and onCreateContent set
 * up the screen, refreshUi runs on resume tracking, and handleEvent receives the engine's
 * messages, whose what field picks the event and arg1 carries its result code.
 */
public class MyProfileActivity extends BaseActivity {
    private Button backButton = null;
    private LinearLayout leftBackLayout = null;
    private ScrollView scrollView = null;
    private ImageView editImageView = null;
    private ImageView saveImageView = null;
    private TextView titleText = null;
    private ImageView leftArrowView = null;
    private ImageView userPhotoView = null;
    /**
     * Result of the last validateInput run inside toggleEditMode; the save click handler only
     * calls onBackPressed while it is true, so an invalid form keeps the user on the screen.
     */
    private boolean inputValid = true;
    /**
     * Stays null until a save response finds a pending picture path; once a drawable is created,
     * later save responses skip reloading the photo from that path.
     */
    private Drawable userPhotoDrawable = null;
    private EditText cityEdit = null;
    private TextView stateText = null;
    private IndexableListView countryListView = null;
    private IndexableListView stateListView = null;
    private ArrayList<BaseBean> countryItems = null;
    private ArrayList<BaseBean> stateItems = null;
    private TextView countryText = null;
    private TextView genderText = null;
    private TextView birthdayText = null;
    private EditText screenNameEdit = null;
    /**
     * Rebuilt from scratch by buildProfileEntries; each map in the list holds exactly one key
     * (screenname, malefemale, dateofbirth or city).
     */
    private ArrayList<HashMap<String, String>> profileEntries = null;
    private CountryListAdapter countryAdapter = null;
    private StatesIndexAdapter stateAdapter = null;
    private View.OnClickListener clickListener = null;
    private ArrayList<String> pictureOptions = null;

    /**
     * The profile being shown and edited; onCreateContent replaces a missing profile with an empty
     * UserBean, and handleEvent swaps in a freshly loaded one after a profile event, so every
     * handler reads whichever bean is current.
     */
    private UserBean userBean = null;
    private Dialog countryDialog = null;
    private Dialog stateDialog = null;
    /**
     * Country name shown in the country view; filled from the bean on create and updated when a
     * country is picked, and fillProfileFields writes it back into the view.
     */
    private String countryName = null;
    /**
     * Picked birth date, null until the date picker reports a choice; isDobValid replaces it with
     * the stored date on a rejected pick, and readFieldsIntoBean copies it into the bean on save.
     */
    private Date birthDate = null;
    /**
     * Dirty flag for unsent edits; set by every text watcher and pick dialog, read by
     * toggleEditMode to decide whether to call updateProfile, and cleared there after the upload
     * attempt.
     */
    private boolean profileChanged = false;
    /**
     * Only set when the user picks a country in the dialog; until then every state lookup falls
     * back to the bean's stored country code.
     */
    private String countryCode = null;
    /**
     * True while a state list was requested but not yet shown; a synchronous lookup clears it when
     * its dialog opens, otherwise the state-list event in handleEvent shows the dialog or a
     * no-list toast and clears it.
     */
    private boolean awaitingStateList = false;
    private boolean dobValid = true;
    /**
     * Date parts are overwritten twice: onCreateDialog loads today's date for the picker, and the
     * date listener stores the picked date used to build the displayed text.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;
    /**
     * Path of the cropped picture after it is moved into the images directory; also written into
     * the bean and the front end's pending path.
     */
    private String localPicPath;
    private Dialog removePicDialog;

    Uri photoUri = null;
    private String logTag = "MyProfileActivity";
    String genderCode = "";
    /**
     * True while the picture edit panel is inserted in the layout; the left back control then
     * closes the panel instead of leaving the screen.
     */
    private boolean picEditVisible = false;
    View profilePicLayout;
    ViewGroup profilePicContainer;
    /**
     * Avatar prefix and colour computed by loadBeanIntoViews: "+" with a colour from the user id
     * for an empty or all-digit screen name, otherwise the name's initial and a colour from the
     * name.
     */
    String screenNamePrefix = null;
    int screenNameCode = 0;
    /**
     * Request codes are shared between permission requests and activity results:
     * GALLERY_PICTURE_CODE also tags the camera permission request, CAMERA_PICTURE_CODE also tags
     * the contacts permission request, and CAMERA_CROPPING_CODE also tags the storage request made
     * in onStart.
     */
    private final static int CAMERA_CROPPING_CODE = 2;
    private final static int GALLERY_PICTURE_CODE = 1;
    private final static int CAMERA_PICTURE_CODE = 3;
    TextView loginIdText;
    EditText streetAddressEdit;
    EditText zipCodeEdit;
    EditText emailEdit;
    private TextView.OnEditorActionListener editorActionListener = null;
    /**
     * Working file for the picture flow, created in showPhotoChooser before either path starts;
     * the camera writes into it, the gallery copy fills it, the crop activity reads it, and a
     * successful crop renames it into place.
     */
    File tempPicFile = null;
    /**
     * Filled only when the contacts permission is granted, to offer an account name as the email
     * address.
     */
    AccountManager accountManager;
    Account[] accounts;

    /**
     * Every watcher below sets profileChanged on any text change, including setText calls made by
     * fillProfileFields and loadBeanIntoViews, so filling the form at edit start also marks the
     * profile as changed.
     */
    private void setupTextWatchers() {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("TextChangeListener() : Enter");
        cityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

            }
        });
        streetAddressEdit
                .addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence sequence,
                                                  int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence sequence,
                                              int start, int before, int count) {
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logDebug(
                                    "TextChangeListener() :city  Enter");
                        profileChanged = true;


                        // The focus check keeps programmatic setText from raising the toast;
                        // comparing with == shows it whenever a change leaves the length exactly
                        // at AppConfig.maxFieldLength, for example typing the last allowed
                        // character.
                        if (streetAddressEdit.isFocused() && streetAddressEdit.getText().toString().length() == AppConfig.maxFieldLength) {
                            showToast(getResources().getString(R.string.street_address_max_limit_reached), 49, false, 0);

                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

        zipCodeEdit
                .addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence sequence,
                                                  int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence sequence,
                                              int start, int before, int count) {
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logDebug(
                                    "TextChangeListener() :city  Enter");
                        profileChanged = true;

                        // Same limit rule as the street field: a toast each time a focused change
                        // leaves the zip code exactly at the maximum field length.
                        if (zipCodeEdit.isFocused() && zipCodeEdit.getText().toString().length() == AppConfig.maxFieldLength) {
                            showToast(getResources().getString(R.string.zipcode_max_limit_reached), 49, false, 0);

                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
        cityEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence sequence, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start,
                                      int before, int count) {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logDebug(
                            "TextChangeListener() :city  Enter");
                profileChanged = true;


                // City uses the shared field limit too; the toast appears only while the city
                // field has focus.
                if (cityEdit.isFocused() && cityEdit.getText().toString().length() == AppConfig.maxFieldLength) {
                    showToast(getResources().getString(R.string.city_name_max_limit_reached), 49, false, 0);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // State text is only set from the state dialog or from the bean, so this watcher marks the
        // profile changed without a length check.
        stateText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence sequence, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start,
                                      int before, int count) {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logDebug(
                            "TextChangeListener() :stat  Enter");
                profileChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        screenNameEdit
                .addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence sequence,
                                                  int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence sequence,
                                              int start, int before, int count) {
                        profileChanged = true;

                        // Screen name has its own limit, AppConfig.maxScreenNameLength, otherwise
                        // the same focused, exact-length toast rule as the other fields.
                        if (screenNameEdit.isFocused() && screenNameEdit.getText().toString().length() == AppConfig.maxScreenNameLength) {
                            showToast(getResources().getString(R.string.screen_name_max_limit_reached), 49, false, 0);

                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
    }

    /**
     * Builds the country picker once from the engine's cached country list; when the result is
     * null or empty no dialog is built, countryDialog stays null and tapping the country field
     * does nothing.
     */
    private void setupCountryDialog() {
        ChatResult cr = Engine.getInstance().getNotificationManager()
                .getCountries(0);
        if (cr != null && cr.items != null && cr.items.size() > 0) {
            countryItems = cr.items;
            countryAdapter = new CountryListAdapter(this, countryItems, 15);
            countryDialog = new Dialog(this);


            AlertDialog.Builder builder = createDialogBuilder();

            countryListView = new IndexableListView(this);

            builder.setTitle(getResources().getString(
                    R.string.login_select_country_tv));
            countryListView.setFastScrollEnabled(true);

            countryListView.setAdapter(countryAdapter);
            builder.setView(countryListView);
            countryDialog = builder.create();

            countryListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            profileChanged = true;

                            // position indexes countryItems directly, so the adapter must present
                            // the items in list order.
                            CountryBean bean = (CountryBean) countryItems
                                    .get(position);

                            countryText.setText(bean.getCountryName());
                            userBean.setCountry_code(bean.getCountryCode());
                            if (Engine.debugLog)
                                WelravoApp.getAppHelper().logInfo(
                                        "Country Code : "
                                                + userBean.getCountry_code());
                            userBean.setCountry_name(bean.getCountryName());
                            countryName = userBean.getCountry_name();
                            countryCode = bean.getCountryCode();
                            countryDialog.dismiss();
                            // A new country invalidates the old state and city, so both are
                            // cleared in the views and in the bean before the new state list is
                            // fetched.
                            if (stateItems != null)
                                stateItems.clear();
                            stateText.setText("");
                            stateText.setHint(getResources().getString(
                                    R.string.state));

                            userBean.setState("");
                            cityEdit.setText("");
                            userBean.setCity("");
                            // Raised before the lookup so that, if getStates returns nothing
                            // usable now, the state-list event in handleEvent can still open the
                            // dialog when the list arrives.
                            awaitingStateList = true;
                            profileChanged = true;


                            ChatResult chatResult = null;

                            // countryCode was just set from the picked bean, so the lookup
                            // normally uses it; the fallback reads the bean's code, or the front
                            // end's code when there is no bean, and skips the lookup if that is
                            // empty too.
                            if (!TextUtils.isEmpty(countryCode))
                                chatResult = Engine.getInstance()
                                        .getNotificationManager()
                                        .getStates(countryCode);
                            else {
                                String savedCountryCode = null;
                                if (userBean != null) {

                                    savedCountryCode = userBean.getCountry_code();
                                } else {
                                    savedCountryCode = Engine.getInstance()
                                            .getFrontEnd()
                                            .getCountryCode();
                                }
                                if (!TextUtils.isEmpty(savedCountryCode))
                                    chatResult = Engine.getInstance()
                                            .getNotificationManager()
                                            .getStates(savedCountryCode);

                            }
                            if (chatResult != null) {
                                // handleResultCode returns true for a usable result; only then is
                                // the returned list turned into a dialog and shown, which also
                                // clears the waiting flag.
                                if (handleResultCode(chatResult.resultCode)) {

                                    stateItems = chatResult.items;
                                    setupStateDialog(stateItems);
                                    if (stateDialog != null) {
                                        stateDialog.show();
                                        awaitingStateList = false;
                                    }
                                }

                            }
                        }
                    });

        }

    }

    /**
     * Tags set here act as mode markers read later: the left back layout carries backbtn and the
     * save image carries uneditable, which is what makes the first toggleEditMode call switch into
     * edit mode.
     */
    private void findViews() {
        backButton = (Button) findViewById(R.id.my_profile_btn_instavoice_btn);
        backButton.setTag(getString(R.string.backbtn));
        leftBackLayout = (LinearLayout) findViewById(R.id.my_profile_ll_left_btn);
        leftBackLayout.setTag(getString(R.string.backbtn));
        loginIdText = ((TextView) findViewById(R.id.my_profile_et_loginid));
        emailEdit = ((EditText) findViewById(R.id.my_profile_et_emailid));
        streetAddressEdit = ((EditText) findViewById(R.id.my_profile_et_street_address));
        zipCodeEdit = ((EditText) findViewById(R.id.my_profile_et_zip_code));
        loginIdText.setText(Engine.getInstance().getFrontEnd()
                .getLoginIdFormatted());
        editImageView = (ImageView) findViewById(R.id.my_profile_iv_user_edit_image);

        // Enter or the Done action on the street field moves focus to the zip code; returning
        // false in both cases leaves the default editor handling in place.
        streetAddressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    zipCodeEdit.requestFocus();
                    return false;

                }
                return false;
            }
        });

        scrollView = (ScrollView) findViewById(R.id.my_profile_scrollView);
        saveImageView = (ImageView) findViewById(R.id.my_profile_iv_save_button);
        saveImageView.setTag(getString(R.string.uneditable));
        titleText = (TextView) findViewById(R.id.my_profile_tv_my_profile_title);
        leftArrowView = (ImageView) findViewById(R.id.my_profile_iv_leftarrow);
        userPhotoView = (ImageView) findViewById(R.id.my_profile_iv_user_photo_image);

        // clickListener must already exist when these setters run, which is why onCreateContent
        // calls initClickListener before findViews; a null listener here would leave these views
        // without click handling.
        userPhotoView.setOnClickListener(clickListener);
        editImageView.setOnClickListener(clickListener);

        genderText = (TextView) findViewById(R.id.my_profile_tv_male);
        birthdayText = (TextView) findViewById(R.id.my_profile_et_birthday);
        birthdayText.setTag(this.getString(R.string.edittext));
        cityEdit = (EditText) findViewById(R.id.my_profile_et_city1);

        stateText = (TextView) findViewById(R.id.my_profile_tv_states);
        countryText = (TextView) findViewById(R.id.my_profile_et_country1);
        screenNameEdit = (EditText) findViewById(R.id.my_profile_et_screenid);
        backButton.setOnClickListener(clickListener);
        leftBackLayout.setOnClickListener(clickListener);
        saveImageView.setOnClickListener(clickListener);
        genderText.setOnClickListener(clickListener);
        birthdayText.setOnClickListener(clickListener);

        countryText.setOnClickListener(clickListener);
        emailEdit.setOnClickListener(clickListener);
        streetAddressEdit.setOnClickListener(clickListener);
        zipCodeEdit.setOnClickListener(clickListener);

        stateText.setOnClickListener(clickListener);
        // The cancel icon and its surrounding layout both route to the same case in the click
        // listener, which clears the birthday text.
        findViewById(R.id.my_profile_iv_cancel_dob).setOnClickListener(
                clickListener);
        findViewById(R.id.my_profile_ll_cancel_dob).setOnClickListener(
                clickListener);
        setScreenTitle(this,
                R.string.my_profile_title);

    }

    private void initPictureOptions() {
        pictureOptions = new ArrayList<String>();
        pictureOptions.add(getString(R.string.select_picture_from_gallery));
    }

    /**
     * One listener serves every clickable view on the screen, dispatching on the view id; each
     * case is independent and ends with break.
     */
    private void initClickListener() {
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.my_profile_ll_left_btn:
                        // With the picture panel open, the back control closes the panel and
                        // restores the save button and scroll position instead of leaving.
                        if (picEditVisible) {
                            profilePicContainer.removeView(profilePicLayout);
                            picEditVisible = false;
                            saveImageView.setVisibility(View.VISIBLE);
                            scrollView.smoothScrollTo(0, 0);
                            hideKeyboardFromScreenName();
                        } else
                            onBackPressed();
                        break;
                    case R.id.my_profile_btn_instavoice_btn:
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logDebug("onClick() :back clicked");

                        finish();
                        break;
                    case R.id.my_profile_ll_phote_name:
                    case R.id.my_profile_iv_user_photo_image:
                    case R.id.my_profile_iv_user_edit_image:
                        // Opening the picture panel requires a network connection; without one
                        // only the network-strength toast is shown.
                        if (!AppUtils.isNetworkAvailable(getApplicationContext()))
                            showToast(AppUtils.getNetworkStrengthMessage(getApplicationContext()), 49, false, 0);
                        else {
                            hideKeyboardFromScreenName();
                            showPhotoEditLayout();
                        }
                        break;
                    case R.id.my_profile_iv_cancel_dob:
                    case R.id.my_profile_ll_cancel_dob:
                        // Only the displayed date is cleared; when birthDate is still null,
                        // readFieldsIntoBean sees the empty text and stores 0 as the date of
                        // birth.
                        birthdayText
                                .setHint(getResources()
                                        .getString(
                                                R.string.editprofile_enter_dob));
                        birthdayText.setText("");
                        break;
                    case R.id.my_profile_et_country1:
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logDebug(
                                    "onClick() :country clicked");

                        // countryDialog is null when setupCountryDialog found no countries, so the
                        // click is ignored in that case.
                        if (countryDialog != null)
                            countryDialog.show();
                        break;
                    case R.id.my_profile_tv_states:
                        // Opening the state picker clears the city, since a city typed for one
                        // state should not carry over to another.
                        profileChanged = true;
                        cityEdit.setText("");
                        userBean.setCity("");
                        // Set before the lookup and cleared only when the dialog opens. If
                        // getStates returns null or an error code, the flag stays set and the
                        // states event in handleEvent finishes the job.
                        awaitingStateList = true;
                        ChatResult chatResult = null;
                        if (!TextUtils.isEmpty(countryCode))
                            chatResult = Engine.getInstance()
                                    .getNotificationManager()
                                    .getStates(countryCode);
                        else {
                            String savedCountryCode = null;
                            if (userBean != null) {

                                savedCountryCode = userBean.getCountry_code();
                            } else {
                                savedCountryCode = Engine.getInstance()
                                        .getFrontEnd().getCountryCode();
                            }
                            if (!TextUtils.isEmpty(savedCountryCode))
                                chatResult = Engine.getInstance()
                                        .getNotificationManager()
                                        .getStates(savedCountryCode);

                        }
                        if (chatResult != null) {
                            if (handleResultCode(chatResult.resultCode)) {

                                stateItems = chatResult.items;
                                setupStateDialog(stateItems);
                                if (stateDialog != null) {
                                    stateDialog.show();
                                    awaitingStateList = false;
                                }
                            }

                        }

                        break;

                    // Tapping one of these fields copies its current text into the bean right
                    // away; readFieldsIntoBean copies the same fields again on save.
                    case R.id.my_profile_et_street_address:
                        profileChanged = true;
                        userBean.setStreet_address(streetAddressEdit
                                .getText().toString());
                        break;
                    case R.id.my_profile_et_zip_code:
                        profileChanged = true;
                        userBean.setZip_code(zipCodeEdit
                                .getText().toString());
                        break;
                    case R.id.my_profile_et_emailid:
                        profileChanged = true;
                        userBean.setEmail(emailEdit.getText()
                                .toString());
                        break;
                    case R.id.my_profile_tv_male:
                        // Maps the stored code to the preselected row: M to 0, F to 1, O to 2, any
                        // other code to -1 (no row checked); an empty code preselects male and
                        // also sets genderCode to M before the user chooses.
                        genderCode = userBean.getGender();
                        final CharSequence[] genderItems = {
                                getResources().getString(R.string.male),
                                getResources().getString(R.string.female),
                                getResources().getString(R.string.other)};
                        int genderAdapterPosition = 0;
                        AlertDialog.Builder builder = createDialogBuilder();
                        builder.setTitle(getResources().getString(
                                R.string.select_gender));
                        if (!TextUtils.isEmpty(genderCode)) {
                            if (genderCode.equals("M")) {
                                genderAdapterPosition = 0;
                            } else if (genderCode.equals("F")) {
                                genderAdapterPosition = 1;
                            } else if (genderCode.equals("O")) {
                                genderAdapterPosition = 2;
                            } else {
                                genderAdapterPosition = -1;
                            }
                        } else {
                            genderAdapterPosition = 0;
                            genderCode = "M";
                        }
                        builder.setSingleChoiceItems((CharSequence[]) genderItems,
                                genderAdapterPosition,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        if (which > -1) {
                                            // which indexes getGenderBeans, whose order M, F, O
                                            // matches genderItems, so row 1 yields F; the label,
                                            // bean and genderCode are updated together.
                                            genderCode = getGenderBeans()
                                                    .get(which).getGender();
                                            genderText
                                                    .setText(AppUtils
                                                            .getGenderLabel(
                                                                    genderCode,
                                                                    MyProfileActivity.this));
                                            userBean.setGender(genderCode);
                                            dialog.dismiss();
                                        }

                                    }
                                });
                        AlertDialog gendersList = builder.create();
                        gendersList.show();
                        break;
                    case R.id.my_profile_et_birthday:
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logDebug(
                                    "onClick() :birthday clicked");

                        // 999 is the id onCreateDialog answers with a DatePickerDialog; Android's
                        // managed dialogs create it on the first call for that id and reuse it
                        // afterwards.
                        showDialog(999);

                        break;
                    // Saving needs a network connection; toggleEditMode then does the actual mode
                    // switch and upload before tracking.
                    case R.id.my_profile_iv_save_button:
                        if (!AppUtils.isNetworkAvailable(getApplicationContext()))
                            showToast(AppUtils.getNetworkStrengthMessage(getApplicationContext()), 49, false, 0);
                        else {
                            toggleEditMode();
                            trackProfile(userBean);
                            if (Engine.debugLog)
                                WelravoApp.getAppHelper().logDebug(
                                        "onClick() :back clicked");
                            // Read after toggleEditMode: a successful switch to view mode has
                            // reset this tag to backbtn through showViewMode, while a failed
                            // validation leaves it at cross, so the else branch runs and, with
                            // inputValid false, stays on the screen.
                            String leftBackButtonTag = (String) leftBackLayout
                                    .getTag();
                            if (!TextUtils.isEmpty(leftBackButtonTag)) {
                                if (leftBackButtonTag
                                        .equalsIgnoreCase(getString(R.string.backbtn))) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (imm.isActive()) {
                                        imm.hideSoftInputFromWindow(
                                                cityEdit.getWindowToken(), 0);
                                    }
                                    // Set after the switch back to view mode, as the picture
                                    // removal and crop paths also do once the profile has been
                                    // saved.
                                    Engine.getInstance().sharedFlagE = true;

                                } else {
                                    profileChanged = false;
                                    if (inputValid)
                                        onBackPressed();
                                }

                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        };

    }

    /**
     * Checks run in order and only the first failure is reported. TextUtils.isDigitsOnly returns
     * true for an empty string, so an empty screen name is rejected like "12345", while "ab12"
     * passes; an all-digit city is rejected but an empty one is allowed; email is only checked
     * when something was typed.
     */
    private boolean validateInput() {

        boolean isValid = false;
        if (TextUtils.isDigitsOnly(screenNameEdit.getText().toString().trim())) {
            showToast(getString(R.string.screenid_not_numbers), 49, false, 1);

        } else if (!TextUtils.isEmpty(cityEdit.getText().toString()) && TextUtils.isDigitsOnly((cityEdit.getText().toString().trim()))) {
            showToast(getString(R.string.city_not_numbers), 49, false, 1);
        } else if ((emailEdit.getText() != null) && (emailEdit.getText().length() > 0) && !(AppUtils.isValidEmail(emailEdit.getText().toString()))) {

            showToast(getString(R.string.email_not_valid), 49, false, 1);

        } else {
            isValid = true;

        }

        return isValid;
    }

    /**
     * Called when entering edit mode; fills each view only from non-empty bean values, so an empty
     * bean value leaves whatever the view already shows.
     */
    private void fillProfileFields() {

        if (userBean != null) {

            if (!TextUtils.isEmpty(countryName))
                countryText.setText(countryName);
            if (!TextUtils.isEmpty(userBean.getCity()))
                cityEdit.setText(userBean.getCity());
            if (!TextUtils.isEmpty(userBean.getState()))
                stateText.setText(userBean.getState());

            if (!TextUtils.isEmpty(userBean.getScreen_name())) {

                // An all-digit screen name is shown formatted as a phone number through AppUtils;
                // any other name is shown as stored.
                if (android.text.TextUtils.isDigitsOnly(userBean.getScreen_name())) {

                    String s = AppUtils.formatPhoneNumberAs(MyProfileActivity.this, userBean.getScreen_name(), userBean.getScreen_name());
                    screenNameEdit.setText(s);

                } else {
                    screenNameEdit.setText(userBean.getScreen_name());
                }

            }
            if (!TextUtils.isEmpty(userBean.getGender())) {
                if (userBean.getGender().equalsIgnoreCase("M")) {

                    genderText.setText(R.string.male);

                } else if (userBean.getGender().equalsIgnoreCase("F"))
                    genderText.setText(R.string.female);
                else if (userBean.getGender().equalsIgnoreCase("O"))
                    genderText.setText(R.string.other);
            }

            // With no stored email, the contacts permission is requested under
            // CAMERA_PICTURE_CODE; the grant callback then fills the email field from the device
            // accounts.
            if (TextUtils.isEmpty(userBean.getEmail())) {

                Log.e("MyProfileActivity", "Calling Contacts permissions");
                PermissionManager.requestPermissions(CAMERA_PICTURE_CODE, this, permissionListener, PermissionUtils.contactsPermissions);
                
            } else {
               emailEdit.setText(userBean.getEmail());
            }
            if (!TextUtils.isEmpty(userBean.getStreet_address()))
                streetAddressEdit.setText(userBean.getStreet_address());

            if (!TextUtils.isEmpty(userBean.getZip_code()))
                zipCodeEdit.setText(userBean.getZip_code());

            // 0 means no date of birth is stored, so the date field is left with its hint.
            if (userBean.getDate_of_birth() != 0) {

                String dob = formatDate(userBean.getDate_of_birth());
                if (!TextUtils.isEmpty(dob))
                    birthdayText.setText(dob);
            }
        } else if (Engine.debugLog)
            WelravoApp.getAppHelper().logError(
                    "editProfileData() : myprofile bean is null");
    }

    /**
     * Copies the edit fields into userBean. An empty city is stored as "", while an empty state or
     * screen name leaves the bean's value. A null birthDate keeps the stored date unless the date
     * text was cleared, in which case 0 is stored.
     */
    private void readFieldsIntoBean() {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("getprofileInfo() :enter");
        if (userBean != null) {
            if (!TextUtils.isEmpty(cityEdit.getText().toString()))
                userBean.setCity(cityEdit.getText().toString());
            else
                userBean.setCity("");

            if (!TextUtils.isEmpty(stateText.getText().toString()))
                userBean.setState(stateText.getText().toString());
            if (!TextUtils.isEmpty(userBean.getCountry_code()))
                userBean.setCountry_code(userBean.getCountry_code());
            if (!TextUtils.isEmpty(screenNameEdit.getText().toString()))
                userBean.setScreen_name(screenNameEdit.getText().toString());

            if (birthDate != null) {
                userBean.setDate_of_birth(birthDate.getTime());
            } else if (TextUtils.isEmpty(birthdayText.getText().toString())) {
                userBean.setDate_of_birth(0);
            }
            if (TextUtils.isEmpty(genderCode)) {
                if (genderCode.equals("M")) {
                    userBean.setGender("M");
                } else if (genderCode.equals("F")) {
                    userBean.setGender("F");
                } else if (genderCode.equals("O")) {
                    userBean.setGender("O");
                }
            }
            // Email, street and zip are copied unconditionally, so a field emptied by the user
            // overwrites the bean with an empty string.
            userBean.setEmail(emailEdit.getText().toString());

            userBean.setStreet_address(streetAddressEdit.getText().toString());
            userBean.setZip_code(zipCodeEdit.getText().toString());


        }

    }

    /**
     * setting the view in disbled mode
     */
    private void showViewMode() {
        // Tags return to the view-mode markers: the next toggleEditMode call sees uneditable and
        // switches to edit mode, and the save click handler sees backbtn.
        saveImageView.setTag(getString(R.string.uneditable));
        leftBackLayout.setTag(getString(R.string.backbtn));
        titleText.setText(R.string.my_profile_title);
        leftArrowView.setImageDrawable(MemoryUtils.getIconDrawable(
                R.drawable.left_arrow, getApplicationContext()));
        leftBackLayout.setPadding(0, 0, 0, 0);
        backButton.setVisibility(View.INVISIBLE);
        hideKeyboard();

    }

    /**
     * Row 0 requests camera and storage permissions under GALLERY_PICTURE_CODE, whose grant
     * launches the camera into tempPicFile with CAMERA_PICTURE_CODE; row 1 opens the image picker
     * with GALLERY_PICTURE_CODE, whose result is copied into tempPicFile in onActivityResult.
     */
    private void showPhotoChooser() {
        String[] optionList = {
                getString(R.string.profile_pic_take_from_camera),
                getString(R.string.profile_pic_select_from_gallery)};
        ArrayAdapter adapter =
                new ArrayAdapter(
                        this,
                        android.R.layout.select_dialog_item,
                        optionList);
        AlertDialog.Builder builder = createDialogBuilder();
        // Created before the user chooses because both the permission callback and
        // onActivityResult read this file later.
        tempPicFile = new File(Engine.getInstance().getFrontEnd().getImagesDir(), "user_pic_cropping.jpg");
        builder.setTitle(getString(R.string.profile_pic_dialog_title));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    String[] permissions = {
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
                    PermissionManager.requestPermissions(GALLERY_PICTURE_CODE, MyProfileActivity.this, permissionListener, permissions);
                } else {
                    startActivityForResult(AppUtils.createImagePickIntent(),
                            GALLERY_PICTURE_CODE);
                }
            }
        });

        builder.show();


    }

/**
 * Runs when the storage permission requested in onStart is granted; it replaces the photo only
 * when the bean's local path decodes to a bitmap, otherwise the current image stays.
 */
private void showLocalPhoto()
{
    Log.e(logTag, "onStart onStart last 2 " + TextUtils.isEmpty(userBean.getFileLocalPath()));
    if (!TextUtils.isEmpty(userBean.getFileLocalPath())) {
        Log.e(logTag, "onStart onStart last 3");
        Bitmap bmp = AppUtils.loadBitmapFile(userBean
                .getFileLocalPath());
        Log.e(logTag, "onStart onStart last 3 "+bmp);
        if (bmp != null) {
            userPhotoView.setVisibility(View.VISIBLE);
            userPhotoView.setImageBitmap(bmp);

        }
        Log.e(logTag, "onStart onStart last 4 "+bmp);
    }
    Log.e(logTag, "onStart onStart last 5 ");

}

    /**
     * Routes permission outcomes by request code. Grants: GALLERY_PICTURE_CODE launches the
     * camera, CAMERA_CROPPING_CODE shows the stored local photo, CAMERA_PICTURE_CODE fills the
     * email from accounts. Denials show a permission dialog for the first two codes only.
     */
    PermissionManager.PermissionCallback permissionListener = new PermissionManager.PermissionCallback() {
        @Override
        public void onPermissionsGranted(int requestCode, String[] permissions) {
            Log.e(logTag, "in permissionListener onAllowed method : : : " + requestCode);
            switch (requestCode) {

                case GALLERY_PICTURE_CODE:
                    startActivityForResult(AppUtils.getImageCaptureIntent(tempPicFile),
                            CAMERA_PICTURE_CODE);
                    break;
                case CAMERA_CROPPING_CODE:
                    showLocalPhoto();
                    break;
                case CAMERA_PICTURE_CODE:
                    // Takes the first account whose name contains the tested text and stops; if
                    // none matches, the email field is left unchanged.
                    accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
                    accounts = accountManager.getAccounts();
                    if (accounts != null) {
                        for (int i = 0; i < accounts.length; i++) {
                            Account account = accounts[i];
                            if (account.name.contains("gmail")) {

                                emailEdit.setText(account.name);

                                break;

                            }

                        }
                    }
                    break;
                default:
            }
        }

        @Override
        public void onPermissionsDenied(int requestCode, String[] permissions, int[] denied) {
            Log.e(logTag, "in permissionListener onNeverAsk method : : : " + requestCode);
            switch (requestCode) {

                case GALLERY_PICTURE_CODE:
                    AppUtils.showPermissionDialog(getResources().getString(R.string.starge_and_cntct_nvr_ask), permissions, MyProfileActivity.this, true, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    break;
                case CAMERA_CROPPING_CODE:
                    AppUtils.showPermissionDialog(getResources().getString(R.string.starge_and_cntct_nvr_ask), permissions, MyProfileActivity.this, false, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    break;
                default:
            }
        }

        // For all three known codes the rationale step simply asks again directly with the same
        // permissions; other codes are ignored.
        @Override
        public void onRationaleNeeded(PermissionManager.PermissionRequester requester, Activity activity, int requestCode, String[] permissions) {

            Log.e(logTag, "in permissionListener onRationale method : : : " + requestCode);
            switch (requestCode) {

                case CAMERA_CROPPING_CODE:
                    requester.requestDirect(MyProfileActivity.this, CAMERA_CROPPING_CODE, permissions);
                    break;
                case GALLERY_PICTURE_CODE:
                    requester.requestDirect(MyProfileActivity.this, GALLERY_PICTURE_CODE, permissions);
                    break;
                case CAMERA_PICTURE_CODE:
                    requester.requestDirect(MyProfileActivity.this, CAMERA_PICTURE_CODE, permissions);
                    break;

                default:
            }
        }

        // Only the storage request from onStart is re-issued here; results for the other codes are
        // left to the granted and denied callbacks.
        @Override
        public void onRequestResult(PermissionManager.PermissionRequester requester, Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionManager.RequestOrigin requestOrigin) {
            Log.e(logTag, "in permissionListener onDenied method : : : " + requestCode);
            switch (requestCode) {

                case CAMERA_CROPPING_CODE:
                    requester.requestDirect(MyProfileActivity.this, CAMERA_CROPPING_CODE, permissions);
                    break;
                default:
            }
        }
    };

    /**
     * Refreshes the text views from the bean first, then the photo; when the local path is empty
     * or does not decode, the default profile drawable is shown instead.
     */
    private void refreshUserPhoto() {
        boolean isPhoto = false;
        if (userBean != null) {
            loadBeanIntoViews();
            if (!TextUtils.isEmpty(userBean.getFileLocalPath())) {
                Bitmap bmp = AppUtils.loadBitmapFile(userBean
                        .getFileLocalPath());
                if (bmp != null) {
                    isPhoto = true;
                    userPhotoView.setVisibility(View.VISIBLE);
                    userPhotoView.setImageBitmap(bmp);
                }
            }

            if (!isPhoto)
                userPhotoView.setImageResource(R.drawable.profilepik);
        }
    }

    /**
     * Any view in this window would do; the screen name field's window token is used to close the
     * soft keyboard for the whole window.
     */
    private void hideKeyboardFromScreenName() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(screenNameEdit.getWindowToken(), 0);
    }

    /**
     * Writes only non-empty bean values, so an empty value leaves the view's current text; the
     * date comes from the bean's preformatted string rather than formatDate.
     */
    private void loadBeanIntoViews() {
        screenNamePrefix = "+";
        screenNameCode = AppUtils.getAvatarColor(Engine.getInstance()
                .getNotificationManager().getUserId());
        String screenName = null;
        screenName = userBean.getScreen_name();

        if (!TextUtils.isEmpty(screenName)
                && !TextUtils.isDigitsOnly(screenName)) {
            screenNamePrefix = AppUtils.getInitialLetter(screenName);
            screenNameCode = AppUtils.getAvatarColor(screenName);
        }
        String countryName = userBean.getCountry_name();
        if (!TextUtils.isEmpty(countryName)) {
            countryText.setText(countryName);
        }
        String gender = userBean.getGender();
        // Writes the localized label for the stored code, as fillProfileFields and the gender
        // dialog do.
        if (!TextUtils.isEmpty(gender)) {
            genderText.setText(AppUtils.getGenderLabel(gender, MyProfileActivity.this));
        }
        String city = userBean.getCity();
        if (!TextUtils.isEmpty(city)) {
            cityEdit.setText(city);
        }
        String dobFormatted = userBean.getDob_format();
        if (!TextUtils.isEmpty(dobFormatted)) {
            birthdayText.setText(dobFormatted);
        }
        String state = userBean.getState();
        if (!TextUtils.isEmpty(state)) {
            stateText.setText(state);
        }
        String sname = userBean.getScreen_name();
        if (!TextUtils.isEmpty(sname)) {
            screenNameEdit.setText(sname);
        }
    }

    /**
     * Done toggles the soft keyboard; pressed while the keyboard is showing, this hides it, and
     * returning true marks the action handled. Other actions fall through to default handling.
     */
    private void initEditorActionListener() {
        editorActionListener = new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        InputMethodManager mgr = (InputMethodManager) MyProfileActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        handled = true;
                        break;
                    default:
                        break;
                }
                return handled;
            }
        };


    }

    /**
     * Built with setCancelable(false), so only the two buttons close it; cancel just dismisses,
     * while confirm removes the picture both on the server and locally.
     */
    private void showRemovePicDialog() {
        AlertDialog.Builder builder = createDialogBuilder();
        builder.setMessage(getString(R.string.editprofile_remove_pic))
                .setCancelable(false)
                .setNegativeButton(R.string.cancel_small,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                if (removePicDialog != null
                                        && removePicDialog.isShowing()) {
                                    removePicDialog.dismiss();
                                }
                            }
                        })
                .setPositiveButton(R.string.settings_missedcall_alert_confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {

                                // The delete flag is set before updateProfile. It also keeps
                                // handleEvent from leaving the screen on the save response.
                                userBean.setDelete_pic(true);
                                // Confirm first closes the picture panel, then sends the profile
                                // with the delete flag, then deletes the local file and clears the
                                // bean's picture paths before saving the profile locally.
                                profilePicContainer.removeView(profilePicLayout);
                                saveImageView.setVisibility(View.VISIBLE);
                                scrollView.smoothScrollTo(0, 0);
                                ChatResult chatResult = Engine.getInstance()
                                        .getNotificationManager()
                                        .updateProfile(userBean, true);
                                if (chatResult != null) {
                                    handleResultCode(chatResult.resultCode);
                                }
                                if (userBean != null) {
                                    final String fileLocalPathfinal = userBean.getFileLocalPath();
                                    if (!TextUtils.isEmpty(fileLocalPathfinal)) {
                                        File file = new File(fileLocalPathfinal);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    }
                                    Engine.getInstance().getFrontEnd().setCiField("");
                                    Log.e(logTag, "Setting Local Pathhhhhhhhhhhhhhhh " + localPicPath);
                                    userBean.setFileLocalPath("");
                                    userBean
                                            .setFileName("");
                                    userBean
                                            .setCropFileLocalPath("");
                                }

                                Engine.getInstance()
                                        .getNotificationManager()
                                        .saveProfile(userBean);

                                // With the path cleared, refreshUserPhoto finds no bitmap and
                                // falls back to the default profile drawable.
                                refreshUserPhoto();
                                Engine.getInstance().sharedFlagE = true;
                                if (removePicDialog != null
                                        && removePicDialog.isShowing()) {
                                    removePicDialog.dismiss();
                                }
                            }
                        });
        removePicDialog = builder.create();
        removePicDialog.show();
    }

    /**
     * Uses the local time zone through the Date getters; month index 0 to 11 becomes an English
     * name, the year offset 1900 is added back, and the result keeps a trailing space, e.g. the
     * fifth of March of year Y gives "March 5 Y ".
     */
    private String formatDate(long time) {
        Date dob = new Date(time);
        int day = dob.getDate();
        int m = dob.getMonth();
        int y = dob.getYear();
        y = 1900 + y;
        String month = getMonthName(m);
        return (month + " " + day + " " + y + " ");
    }


    /**
     * Age is the difference of calendar years only, so someone born late in year Y and checked
     * early in year Y+20 is reported as 20; with no stored date of birth the age stays 0.
     */
    private void trackProfile(UserBean userBean) {
        if (userBean != null) {
            int age = 0;

            if (userBean.getDate_of_birth() != 0) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(userBean.getDate_of_birth());
                int year = cal.get(Calendar.YEAR);
                age = Calendar.getInstance().get(Calendar.YEAR) - year;
            }

            com.mixpanel.android.mpmetrics.MixpanelAPI.People people = MixpanelHelper.getPeople();

            people.set("$name", userBean.getScreen_name());
            people.set("$email", userBean.getEmail());
            people.set("Age", age);
            people.set("Gender", userBean.getGender());
            AppUtils.enableFlagIfRelease();
        }

    }

    /**
     * A null list sets stateDialog to null, which every caller checks before showing; otherwise a
     * fresh adapter, list and dialog are built each call.
     */
    private void setupStateDialog(ArrayList<BaseBean> stateItems) {
        if (stateItems != null) {
            stateAdapter = new StatesIndexAdapter(getApplicationContext(),
                    stateItems);

            stateDialog = new Dialog(this);


            AlertDialog.Builder builder = createDialogBuilder();
            builder.setTitle(getResources().getString(
                    R.string.editprofile_select_state));

            stateListView = new IndexableListView(this);

            stateListView.setFastScrollEnabled(true);
            stateListView.setAdapter(stateAdapter);
            builder.setView(stateListView);
            stateDialog = builder.create();

            stateListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            profileChanged = true;
                            // reads the current state list, which may have been replaced since the dialog was built
                            if (MyProfileActivity.this.stateItems != null && MyProfileActivity.this.stateItems.size() > 0) {
                                StatesBean bean = (StatesBean) MyProfileActivity.this.stateItems
                                        .get(position);

                                stateText.setText(bean.getStateName());
                                userBean.setState(bean.getStateName());
                                // A state id is stored only when present, parsed from its string
                                // form to the bean's integer field; an empty id leaves the
                                // previous id in the bean.
                                if (!TextUtils.isEmpty(bean.getStateId()))
                                    userBean
                                            .setStateID(Integer.parseInt(bean.getStateId()));

                                stateDialog.dismiss();
                            }
                        }
                    });

        } else
            stateDialog = null;
    }

    /**
     * Expects a 0-based month as returned by Date.getMonth and Calendar.MONTH; a value outside 0
     * to 11 yields an empty string.
     */
    private String getMonthName(int m) {
        String month = "";
        switch (m) {
            case 0:
                month = "January";
                break;
            case 1:
                month = "February";
                break;
            case 2:
                month = "March";
                break;
            case 3:
                month = "April";
                break;
            case 4:
                month = "May";
                break;
            case 5:
                month = "June";
                break;
            case 6:
                month = "July";
                break;
            case 7:
                month = "August";
                break;
            case 8:
                month = "September";
                break;
            case 9:
                month = "October";
                break;
            case 10:
                month = "November";
                break;
            case 11:
                month = "December";
        }

        return month;

    }

    /**
     * The Calendar comes from getInstance, so only year, month and day are replaced and the
     * current time of day is kept for both the picked date and the cut-off, which isDobValid
     * relies on when comparing them.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            birthYear = selectedYear;
            birthMonth = selectedMonth;
            String month = getMonthName(birthMonth);

            birthDay = selectedDay;
            profileChanged = true;
            Calendar cal = Calendar.getInstance();
            cal.set(selectedYear, selectedMonth, selectedDay);
            birthDate = cal.getTime();
            long date13YearCheck = 0;

            // the same day thirteen years ago
            Date currentDate = new Date();

            // Year Y-13 on today's month and day: with today in year Y, a birth date in Y-14
            // passes and one in Y-12 fails.
            cal.set(currentDate.getYear() + 1900 - 13, currentDate.getMonth(),
                    currentDate.getDate());

            Date thirteenYear = cal.getTime();

            if (thirteenYear != null) {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().logInfo(
                            "Thirteen year check  : " + thirteenYear.toString());
                    WelravoApp.getAppHelper().logInfo(
                            "Thirteen year check  : " + thirteenYear.getTime());
                }
                date13YearCheck = thirteenYear.getTime();
            }

            long dateSelected = 0;
            // birthDate was assigned just above, so the picked date is what gets checked; the
            // stored date is only a fallback if it were null.
            if (birthDate != null) {
                dateSelected = birthDate.getTime();
            } else {
                dateSelected = userBean.getDate_of_birth();
            }
            if (isDobValid(dateSelected, date13YearCheck)) {

                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().logInfo(

                            "Date selected is : " + birthDate.toString());
                    WelravoApp.getAppHelper().logInfo(

                            "Date selected is : " + birthDate.getTime());
                }

                // The displayed text changes only when the date is accepted; on rejection the old
                // text stays and isDobValid has restored birthDate to the stored value.
                birthdayText.setText(month + " " + birthDay + " " + birthYear
                        + " ");
            }
        }
    };

    /**
     * Each present field adds one single-key map; location joins city, state and country with
     * newlines, skipping empty parts, e.g. city A and country C give "A\nC". The city entry is
     * always added, even when all three parts are empty.
     */
    public void buildProfileEntries() {
        profileEntries = new ArrayList<HashMap<String, String>>();
        if (!TextUtils.isEmpty(userBean.getScreen_name())) {
            HashMap<String, String> profileInfo = new HashMap<String, String>();
            if (!TextUtils.isEmpty(userBean.getScreen_name())) {
                profileInfo.put("screenname", userBean.getScreen_name());
                profileEntries.add(profileInfo);
            } else {
                profileInfo.put("screenname", userBean.getScreen_name());
                profileEntries.add(profileInfo);
            }
        }
        if (!TextUtils.isEmpty(userBean.getGender())) {
            HashMap<String, String> profileInfo = new HashMap<String, String>();
            profileInfo.put("malefemale", userBean.getGender());
            profileEntries.add(profileInfo);
        }
        if (userBean.getDate_of_birth() != 0) {
            HashMap<String, String> profileInfo = new HashMap<String, String>();
            String dob = formatDate(userBean.getDate_of_birth());
            if (!TextUtils.isEmpty(dob)) {
                profileInfo.put("dateofbirth", dob);
                profileEntries.add(profileInfo);
            }
        }
        StringBuffer location = new StringBuffer();

        if (!TextUtils.isEmpty(userBean.getCity())) {
            location.append(userBean.getCity());
        }
        if (!TextUtils.isEmpty(userBean.getState())) {
            if (location.length() > 0) {
                location.append("\n" + userBean.getState());
            } else {
                location.append(userBean.getState());
            }
        }

        if (!TextUtils.isEmpty(userBean.getCountry_name())) {
            if (location.length() > 0) {
                location.append("\n" + userBean.getCountry_name());
            } else {
                location.append(userBean.getCountry_name());
            }
        }
        HashMap<String, String> profileInfo = new HashMap<String, String>();
        profileInfo.put("city", location.toString());
        profileEntries.add(profileInfo);
    }

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        // uiType is a BaseActivity field; onStart only logs it.
        uiType = 15;
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {

        // Order matters: the click listener must exist before findViews attaches it, the editor
        // listener before it is set on the zip field, and the views must be found before the text
        // watchers are added.
        setContentView(R.layout.my_profile);
        WelravoApp.getAppHelper().setCurrentScreen(
                "MyProfileActivity");
        initClickListener();
        findViews();
        initEditorActionListener();
        zipCodeEdit.setOnEditorActionListener(editorActionListener);

        initPictureOptions();
        setupTextWatchers();
        ChatResult cr = Engine.getInstance().getNotificationManager()
                .getMyProfile();
        Log.e(logTag, "Helloo OnCreate "+cr);
        if (cr != null) {
            userBean = (UserBean) cr.data;
            if (userBean != null) {
                buildProfileEntries();

            } else {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logError(
                            "onCreate() : userbean is null");
            }
        } else {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError(
                        "onCreate() : engineResponse is null");
        }

        // Guarantees a non-null bean for every later handler; an empty bean simply leaves the form
        // blank.
        if (userBean == null)
            userBean = new UserBean();
        else {
            countryName = userBean.getCountry_name();
            if (!TextUtils.isEmpty(countryName))
                countryText.setText(countryName);
        }

        setupCountryDialog();
        refreshUserPhoto();

        getIntent().getExtras();
        // The save button still carries the uneditable tag from findViews here, so this call
        // enters edit mode and fills the fields.
        toggleEditMode();
        ChatResult chatResult = null;

        // countryCode is never set this early, so the lookup uses the bean's stored country code;
        // unlike the click paths, the result code is not checked and the dialog is only prepared,
        // not shown.
        if (!TextUtils.isEmpty(countryCode))
            chatResult = Engine.getInstance()
                    .getNotificationManager()
                    .getStates(countryCode);
        else {
            String savedCountryCode = null;
            if (userBean != null) {

                savedCountryCode = userBean.getCountry_code();
            } else {
                savedCountryCode = Engine.getInstance().getFrontEnd()
                        .getCountryCode();
            }
            if (!TextUtils.isEmpty(savedCountryCode))
                chatResult = Engine.getInstance()
                        .getNotificationManager()
                        .getStates(savedCountryCode);

        }
        if (chatResult != null) {

            stateItems = chatResult.items;
            setupStateDialog(stateItems);

        }
    }

    @Override
    protected void refreshUi() {
        // Called by BaseActivity on resume; only records the screen view with the contact sync
        // helper's tracker.
        Log.e(logTag, "onResumePost onResumePost");
        Engine.getInstance().contactSyncHelper
                .trackScreen("User Profile");

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed crop deletes the working file; other cancelled requests leave it
        // in place.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == CAMERA_CROPPING_CODE && tempPicFile != null && tempPicFile.exists()) {
                tempPicFile.delete();
            }

        } else {
            switch (requestCode) {

                case GALLERY_PICTURE_CODE:

                    InputStream in = null;
                    FileOutputStream fouts = null;
                    try {
                        // If the picker returns no intent or URI, the resulting exception is
                        // caught below and shown as a camera error toast, and the crop step is
                        // skipped.
                        Uri mImageCaptureUri = data.getData();
                        in = getContentResolver().openInputStream(
                                mImageCaptureUri);
                        fouts = new FileOutputStream(
                                tempPicFile);
                        AppUtils.copyStream(in, fouts);
                        // Closing here flushes the copy before the crop activity reads the file;
                        // the finally block then calls closeQuietly, where closing an already
                        // closed stream has no further effect.
                        fouts.close();
                        in.close();
                        startActivityForResult(AppUtils.createCropIntent(
                                MyProfileActivity.this, tempPicFile.getPath()),
                                CAMERA_CROPPING_CODE);
                    } catch (Exception e) {
                        Log.e(logTag, "Error while creating temp file",
                                e);
                        showToast(getResources().getString(R.string.camera_error), 17, false, 1);
                    } finally {
                        closeQuietly(fouts);
                        closeQuietly(in);
                    }

                    break;
                case CAMERA_CROPPING_CODE:
                    // The cropped result replaces the fixed-name picture in the images directory:
                    // an existing non-empty file is deleted, then the working file is renamed onto
                    // that path.
                    File f = new File(Engine .getInstance().getFrontEnd().getImagesDir(), AppUtils.tempPictureFileName);
                    if (f.exists()&&f.length()>0) {
                        f.delete();
                    }
                    tempPicFile.renameTo(f);
                    localPicPath = f.getPath();


                    if (!TextUtils.isEmpty(localPicPath)) {
                        if (userBean != null) {
                            Engine.getInstance().getFrontEnd().setCiField(localPicPath);
                            Log.e(logTag, "Setting Local Path " + localPicPath);
                            userBean.setFileLocalPath(localPicPath);
                            userBean
                                    .setFileName(AppUtils.tempPictureFileName);
                            userBean
                                    .setCropFileLocalPath(localPicPath);
                        }

                        // The bean with the new paths is saved through saveBean and saveProfile,
                        // and cached images are released in between so the next load reads the new
                        // file.
                        if (userBean != null) {
                            Engine
                                    .getInstance()
                                    .getNotificationManager()
                                    .saveBean((BaseBean) userBean);
                            MemoryUtils.releaseCaches();
                            Engine
                                    .getInstance()
                                    .getNotificationManager()
                                    .saveProfile(userBean);

                        }
                        profilePicContainer.removeView(profilePicLayout);
                        saveImageView.setVisibility(View.VISIBLE);
                        scrollView.smoothScrollTo(0, 0);
                        Engine.getInstance().sharedFlagE = true;
                        refreshUserPhoto();
                    } else {
                        showToast(getResources().getString(R.string.memory), 48, false, 1);
                    }

                    break;

                case CAMERA_PICTURE_CODE:
                    // The camera wrote directly into tempPicFile, whose path was fixed in
                    // showPhotoChooser, so it goes straight to cropping.
                    if (!TextUtils.isEmpty(tempPicFile.getPath()))
                        startActivityForResult(AppUtils.createCropIntent(
                                MyProfileActivity.this, tempPicFile.getPath()),
                                CAMERA_CROPPING_CODE);
                    else {
                        showToast(getResources().getString(R.string.camera_error), 17, false, 1);
                    }
                    break;

                default:
                    break;
            }

            // The superclass only sees successful results; cancelled requests return before
            // reaching it.
            super.onActivityResult(requestCode, resultCode, data);

        }
    }


    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    /**
     * Accepts null and swallows IOException, so the finally block in onActivityResult can close
     * both streams whatever state the copy stopped in.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The picker fields are reset to today before the switch, so a newly created date picker opens
     * on the current date; any id other than 999 gets no dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("onCreateDialog() :Dialog clicked");

        final Calendar cal = Calendar.getInstance();
        birthYear = cal.get(Calendar.YEAR);
        birthMonth = cal.get(Calendar.MONTH);
        birthDay = cal.get(Calendar.DAY_OF_MONTH);
        switch (id) {
            case 999:
                return new DatePickerDialog(this, dateSetListener,
                        birthYear, birthMonth, birthDay);
            default:
                break;

        }
        return null;

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(logTag, "onStart onStart");
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logInfo("onCreate() : UIType= " + uiType);
        // Asked on every start; when the storage permission is granted the callback shows the
        // local photo through showLocalPhoto.
        PermissionManager.requestPermissions(CAMERA_CROPPING_CODE, this, permissionListener, PermissionUtils.storagePermissions);
    }

    /**
     * Order M, F, O must match the gender dialog's item order, since the dialog's chosen index
     * selects from this list.
     */
    protected ArrayList<GenderBean> getGenderBeans() {
        ArrayList<GenderBean> genderSet = new ArrayList<GenderBean>();
        GenderBean male = new GenderBean();
        male.setGender("M");
        genderSet.add(male);
        GenderBean female = new GenderBean();
        female.setGender("F");
        genderSet.add(female);
        GenderBean other = new GenderBean();
        other.setGender("O");
        genderSet.add(other);
        return genderSet;

    }

    /**
     * The save image tag drives the switch: uneditable enters edit mode (tags editable and cross)
     * and fills the fields; editable validates, and only on success leaves edit mode, reads the
     * fields and uploads. A failed validation keeps the editable tag, so the next save click
     * validates again.
     */
    protected void toggleEditMode() {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("onClick() :edit clicked");
        String saveButtonTag = (String) saveImageView.getTag();
        if (!TextUtils.isEmpty(saveButtonTag)) {
            if (saveButtonTag.equalsIgnoreCase(getString(R.string.uneditable))) {
                // The following transactions are done while switching from
                // view mode to edit mode
                saveImageView.setTag(getString(R.string.editable));
                backButton.setTag(getString(R.string.cross));
                leftBackLayout.setTag(getString(R.string.cross));
                backButton.setVisibility(View.INVISIBLE);
                fillProfileFields();
            } else {
                inputValid = validateInput();
                // The following transactions are done while switching from
                // edit mode to view mode
                if (inputValid) {

                    if (TextUtils.isEmpty(emailEdit.getText().toString())) {
                        userBean.setEmail("");
                    }
                    hideKeyboard();
                    showViewMode();
                    readFieldsIntoBean();
                    buildProfileEntries();
                    // Nothing is sent when profileChanged is false; after an attempt it is cleared
                    // whatever the result code, and the profile is also stored locally through
                    // saveProfile.
                    if (profileChanged) {

                        if (userBean != null) {

                            if (Engine.debugLog)
                                WelravoApp.getAppHelper().logInfo("Conuntry Code: " + userBean.getCountry_code());
                            ChatResult chatResult = Engine.getInstance()
                                    .getNotificationManager()
                                    .updateProfile(userBean, true);
                            if (chatResult != null) {
                                // For response code 101 a saving progress dialog is shown.
                                // handleEvent dismisses it when event 8 succeeds and no picture
                                // delete is pending. Other codes go through handleResultCode.
                                if (chatResult.resultCode == 101) {
                                    showProgressDialog(getResources().getString(R.string.saving));
                                } else {
                                    handleResultCode(chatResult.resultCode);
                                }


                            }

                            Engine.getInstance().getNotificationManager().saveProfile(userBean);

                        }
                        profileChanged = false;
                    }
                }
            }
        }
    }

    /**
     * Same window-token approach as hideKeyboardFromScreenName; called when leaving edit mode.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(screenNameEdit.getWindowToken(), 0);
    }

    @Override
    public void handleEvent(Message msg) {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logInfo("handleEvent() : EventType()= " + msg.what);

        // Cases 23, 65 and 76 reload the profile, 8 and 9 report a save, and 68 delivers a state
        // list; any other event is ignored.
        switch (msg.what) {
            case 23:
            case 65:
            case 76:
                // On success the bean is replaced with the engine's current profile and both the
                // entries and the views, including the photo, are refreshed from it.
                if (handleResultCode(msg.arg1)) {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logDebug("handleEvent() : success response recieved");

                    ChatResult cr = Engine.getInstance()
                            .getNotificationManager()
                            .getMyProfile();
                    if (cr != null) {
                        if (cr.data != null) {
                            userBean = (UserBean) cr.data;
                            if (userBean != null) {
                                if (Engine.debugLog)
                                    WelravoApp.getAppHelper().logDebug("handleEvent() : myprofilebean is recieved");
                                buildProfileEntries();

                                refreshUserPhoto();

                            } else {
                                if (Engine.debugLog)
                                    WelravoApp.getAppHelper().logError("handleEvent() : myprofilebean not received ");
                            }

                        } else {

                            if (Engine.debugLog)
                                WelravoApp.getAppHelper().logError("handleEvent() : EngineResponse is null");
                        }

                    } else {
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logError("handleEvent() : EngineResponse is null");
                    }

                }
                break;
            case 8:
            case 9: {

                // An arg1 of -10000 only shows the not-saved toast; every other code goes through
                // handleResultCode.
                if (msg.arg1 == -10000) {
                    showToast(getResources().getString(R.string.not_saved), 49, false, 0);
                } else {
                    if (handleResultCode(msg.arg1)) {


                        // Loads the pending picture path only while no drawable was created yet;
                        // the bitmap, not the drawable, is what the photo view shows.
                        if (userPhotoDrawable == null) {
                            if (!TextUtils.isEmpty(Engine.getInstance().getFrontEnd().getPendingLocationInfo())) {
                                userPhotoDrawable = BitmapDrawable
                                        .createFromPath(Engine.getInstance()
                                                .getFrontEnd()
                                                .getPendingLocationInfo());
                                Bitmap bmp = AppUtils.loadBitmapFile(Engine.getInstance()
                                        .getFrontEnd()
                                        .getPendingLocationInfo());
                                if (bmp != null) {
                                    userPhotoView.setVisibility(View.VISIBLE);
                                    userPhotoView.setImageBitmap(bmp);
                                }
                            }
                        }
                        showToast(getResources().getString(R.string.saved), 49, false, 0);
                        // Only event 8 leaves the screen, and only when no picture delete is
                        // pending; the delete flag is then cleared on any successful save event.
                        if ((msg.what == 8)) {


                            if (!userBean.isDelete_pic()) {
                                dismissProgressDialog();
                                onBackPressed();
                            }

                        }
                        userBean.setDelete_pic(false);
                    }
                }

            }

            break;
            case 68:
                if (handleResultCode(msg.arg1)) {

                    ChatResult cr = Engine.getInstance()
                            .getNotificationManager().getStatesResponse();
                    if (cr != null) {
                        // The list replaces stateItems and a new dialog is built; it is shown, or
                        // a no-list toast raised, only when a state lookup is still waiting, and
                        // the waiting flag is then cleared.
                        stateItems = cr.items;
                        setupStateDialog(stateItems);
                        if (stateDialog != null) {
                            if (awaitingStateList) {
                                stateDialog.show();
                                awaitingStateList = false;
                            }
                        } else {
                            if (awaitingStateList) {
                                showToast(getResources().getString(
                                        R.string.editprofile_toat_no_list),
                                        1, false, 0);
                                awaitingStateList = false;
                            }
                        }
                    } else {
                        if (awaitingStateList) {
                            showToast(getResources().getString(
                                    R.string.editprofile_toat_no_list),
                                    1, false, 0);
                            awaitingStateList = false;
                        }
                    }
                }

                break;
            default:
                break;

        }
    }

    /**
     * Accepts a date only if it is strictly older than the thirteen-years-ago cut-off. cutoffAge is the
     * span from the cut-off to now and chosenDateAge the span from the chosen date to now. Both timestamps
     * come from one Calendar with the same time of day, so picking today's day and month thirteen
     * years back gives chosenDateAge == cutoffAge and is rejected. A future date gets its own message. On rejection
     * birthDate falls back to the stored date of birth. With none stored that is new Date(0),
     * whose getTime() is 0, so readFieldsIntoBean still stores 0.
     */
    protected boolean isDobValid(long date, long date13years) {
        Date currentDate = new Date();
        long cutoffAge = currentDate.getTime() - date13years;
        long chosenDateAge = currentDate.getTime() - date;
        // A future date is checked first with its own message; otherwise a date exactly at the
        // cut-off yields equal ages and is rejected, while one day earlier passes.
        if (currentDate.getTime() < date) {
            showToast(getString(R.string.dob_future_date),
                    49, false, 0);
            dobValid = false;
            birthDate = new Date(userBean.getDate_of_birth());
        } else if (chosenDateAge > cutoffAge) {
            dobValid = true;
        } else {
            showToast(getString(R.string.dob_not_valid),
                    49, false, 0);
            dobValid = false;
            birthDate = new Date(userBean.getDate_of_birth());
        }
        return dobValid;
    }

    /**
     * Inserts a freshly inflated picture panel as the second child of the profile layout and hides
     * the save button; the cancel button, the back control and a finished crop or removal all
     * remove it again.
     */
    public void showPhotoEditLayout() {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("onClick() :drop down clicked");

        LayoutInflater inflater = getLayoutInflater();
        profilePicContainer = (ViewGroup) findViewById(R.id.my_profile_ll);
        profilePicLayout = inflater.inflate(
                R.layout.edit_profile_pic_layout, profilePicContainer,
                false);
        profilePicContainer.addView(profilePicLayout, 1);
        saveImageView.setVisibility(View.GONE);
        picEditVisible = true;
        final ImageView iv_pic = (ImageView) profilePicLayout.findViewById(R.id.iv_pic);
        final ImageView tv_pic = (ImageView) profilePicLayout.findViewById(R.id.tv_pic);
        final TextView editChangeButton = (TextView) profilePicLayout.findViewById(R.id.tv_change);
        final TextView editRemoveButton = (TextView) profilePicLayout.findViewById(R.id.tv_remove);
        final TextView editRemovePICButton = (TextView) profilePicLayout.findViewById(R.id.tv_remv_pic);
        final TextView editCancelButton = (TextView) profilePicLayout.findViewById(R.id.tv_cancel);

        boolean pendingPictureShown = false;

        // A pending picture path that decodes to a bitmap shows the image and the remove button
        // wired to the confirmation dialog; otherwise the placeholder and the other remove button
        // are shown and the bean's values are reloaded into the views.
        if (!TextUtils.isEmpty(Engine.getInstance()
                .getFrontEnd()
                .getPendingLocationInfo())) {
            Bitmap bmp = AppUtils
                    .loadBitmapFile(Engine.getInstance()
                            .getFrontEnd()
                            .getPendingLocationInfo());
            if (bmp != null) {
                pendingPictureShown = true;

                tv_pic.setVisibility(View.GONE);
                iv_pic.setVisibility(View.VISIBLE);
                iv_pic.setImageBitmap(bmp);
                editRemovePICButton.setVisibility(View.GONE);
                editRemoveButton.setVisibility(View.VISIBLE);
            }
        }

        if (!pendingPictureShown) {


            iv_pic.setVisibility(View.GONE);
            tv_pic.setVisibility(View.VISIBLE);
            loadBeanIntoViews();


            editRemovePICButton.setVisibility(View.VISIBLE);
            editRemoveButton.setVisibility(View.GONE);
        }

        // Change opens the camera-or-gallery chooser, remove opens the confirmation dialog, and
        // cancel removes the panel and restores the save button without touching the picture.
        editChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoChooser();
            }
        });

        editRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showRemovePicDialog();

            }
        });

        editCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profilePicContainer
                        .removeView(profilePicLayout);
                picEditVisible = false;
                saveImageView.setVisibility(View.VISIBLE);
                scrollView.smoothScrollTo(0, 0);
            }
        });

    }


}
