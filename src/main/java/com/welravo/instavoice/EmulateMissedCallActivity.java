/*
 * Collects an MCC/MNC value, a login number and a country, sends them to the engine as a
 * "ussd_only" request, and shows the USSD settings that come back as plain text. refreshUi reads
 * the engine's country list and matches the user's country to fill the country label. It also
 * prefills the SIM fields once phone permissions are held; the grant callback for request code 14
 * does the same prefill. The Set button posts event 139, and handleEvent takes the reply with that
 * same code and rebuilds responseLog from the SIM, phone and error parts in that order. The
 * country dialog's item listener rewrites the same country fields that the next Set press reads.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravo.instavoice.adapter.CountryListAdapter;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.respbeans.FetchUserSettingResponse;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.views.IndexableListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EmulateMissedCallActivity extends BaseActivity {
    private TextView titleText = null;
    private EditText mccMncEditText = null;
    private EditText simNumberEditText = null;
    private EditText loginNumberEditText = null;
    private Button setButton = null;
    private TextView jsonResponseText = null;
    private View.OnClickListener clickListener = null;
    private TelephonyManager telephonyManager = null;
    /**
     * Raw values from TelephonyManager, refreshed by every loadSimInfo call; either may be null or
     * empty when the SIM reports nothing.
     */
    private String simOperator = "";
    private String line1Number = "";
    private LinearLayout leftButtonLayout = null;
    /**
     * Country list from the engine; its elements are cast to CountryBean wherever they are read.
     */
    private ArrayList<BaseBean> countries = null;
    /**
     * Code of the selected country, taken from the front end's user country code or from a pick in
     * the country dialog.
     */
    private String countryCode = null;
    private String countryName = "";
    /**
     * Static, so it keeps its value across instances of this activity; if initCountries finds no
     * matching country, the label and the next request still use the ISO left by an earlier match
     * or pick.
     */
    private static String simIso = "";
    /**
     * Length bounds of the selected country, written by initCountries and by the item listener
     * together with countryCode.
     */
    private int maxPhoneLength = 0;
    private int minPhoneLength = 0;
    private TextView countryNameText = null;
    private TextView countryCodeText = null;
    private ImageView flagImage = null;
    /**
     * Set only when initCountries finds a non-empty list, so it stays null until then.
     */
    private CountryListAdapter countryAdapter = null;
    private Dialog countryDialog = null;
    private IndexableListView countryListView = null;
    private LinearLayout dropdownLayout = null;
    private AdapterView.OnItemClickListener itemClickListener = null;
    /**
     * Text shown in jsonResponseText, rebuilt by the three parse methods on each event 139.
     */
    private String responseLog = "";

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.emulatemissedcallactivation);
        WelravoApp.getAppHelper().setScreenName("EmulateMissedCallActivity");
        initViews();
        initClickListeners();
        // Request code 14 is the value every branch of permissionCallback switches on, so the two
        // must stay equal.
        PermissionManager.requestPermissions(14, this, permissionCallback, PermissionUtils.phonePermissions);
    }

    @Override
    protected void refreshUi() {
        initCountries();
        // SIM fields need phone permissions, so they are only loaded here when already granted;
        // otherwise onPermissionsGranted loads them later.
        if(PermissionUtils.hasPermissions((Context) this, PermissionUtils.phonePermissions)) {
            loadSimInfo();
        }
    }

    private void initCountries() {
        // List result 0 is read as the country list; a null result only logs and leaves countries,
        // labels and the adapter unchanged.
        ChatResult engineResponse = Engine.getInstance().getNotificationManager().getListResult(0);

        if (engineResponse != null) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug("initializeCountries() : ");

            if (engineResponse.items != null && engineResponse.items.size() > 0) {
                countries = engineResponse.items;

                // A non-empty user country code from the front end replaces any code picked
                // earlier in the dialog.
                if (!TextUtils.isEmpty(Engine.getInstance().getFrontEnd().getUserCountryCode()))
                    countryCode = Engine.getInstance().getFrontEnd().getUserCountryCode();

                if (!TextUtils.isEmpty(countryCode)) {
                    int size = countries.size();
                    // Linear search that stops at the first country whose code matches ignoring
                    // case, e.g. "in" matches "IN".
                    for (int i = 0; i < size; i++) {
                        CountryBean country = (CountryBean) countries.get(i);
                        if (country != null && countryCode.equalsIgnoreCase(country.getCountryCode())) {
                            countryName = country.getCountryName();
                            simIso = country.getCountrySimISO().toLowerCase();
                            maxPhoneLength = country.getCountryMaxPhoneNumLength();
                            minPhoneLength = country.getCountryMinPhoneNumLength();
                            break;
                        }
                    }
                }

                // simIso is static, so this can be non-empty even when the loop above matched
                // nothing on this pass.
                if (!TextUtils.isEmpty(simIso)) {
                    countryNameText.setText(countryName);
                    // The label is the sign-up plus symbol string followed by the lowercase ISO;
                    // an ISO of "IN" gives the symbol followed by "in".
                    countryCodeText.setText((getResources().getString(R.string.sign_up_plus_symbol) + simIso));
                    // The flag is looked up by the front end's code, not by the loop's
                    // countryCode.
                    AppUtils.setImageForName(Engine.getInstance().getFrontEnd().getUserCountryCode(), flagImage);
                }
                // Built on the same list object, so a row position in the dialog is also an index
                // into countries.
                countryAdapter = new CountryListAdapter(EmulateMissedCallActivity.this, countries, 0);
            }
        } else if (Engine.debugLog) {
            WelravoApp.getAppHelper().logError("onCreate() : engineResponse is null.");
        }
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.setting_tv_settings_title);
        titleText.setText(getResources().getString(R.string.emulate_missed_call_activation));
        mccMncEditText = (EditText) findViewById(R.id.emulatemissedcall_sim_mcc_mnc_number_et);
        simNumberEditText = (EditText) findViewById(R.id.emulatemissedcall_sim_mobile_number_et);
        loginNumberEditText = (EditText) findViewById(R.id.emulatemissedcall_login_mobile_number_et);
        setButton = (Button) findViewById(R.id.emulatemissedcall_set_button);
        jsonResponseText = (TextView) findViewById(R.id.emulatemissedcall_show_json_response_tv);
        leftButtonLayout = (LinearLayout) findViewById(R.id.setting_ll_left_btn);
        countryNameText = (TextView) findViewById(R.id.emulatemissedcall_et_country_name);
        countryCodeText = (TextView) findViewById(R.id.emulatemissedcall_tv_invite_countrycode);
        flagImage = (ImageView) findViewById(R.id.emulatemissedcall_iv_flag);
        dropdownLayout = (LinearLayout) findViewById(R.id.emulatemissedcall_phone_number_dropdown);
    }

    private void initClickListeners() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.setting_ll_left_btn:
                        EmulateMissedCallActivity.this.goBack();
                        break;
                    case R.id.emulatemissedcall_set_button:
                        // Holds the MCC/MNC field's text; simNumberEditText is not read on this
                        // path.
                        String simNumbertext = mccMncEditText.getText().toString();
                        String loginNumberText = loginNumberEditText.getText().toString();
                        String enteredCountryCode = countryCodeText.getText().toString();

                        // All three values must be non-empty before anything is sent;
                        // countryCodeText is written by initCountries and by the country picker.
                        if (!TextUtils.isEmpty(simNumbertext) && !TextUtils.isEmpty(loginNumberText)
                                && !TextUtils.isEmpty(enteredCountryCode)) {
                            UiEvent event = new UiEvent();
                            event.action = "ussd_only";
                            event.mccmnc = simNumbertext;
                            event.phoneNumber = loginNumberText;
                            // simIso comes from the static field, so it reflects the last match or
                            // pick, not anything typed here.
                            event.simCountryIso = simIso;
                            // Event code 139 is the case that handleEvent waits for to display the
                            // reply.
                            Engine.getInstance().addEngineEvent(1, 139, event);

                            EmulateMissedCallActivity.this.showProgressDialog(getResources().getString(R.string.emulate_missed_call_getting_data));
                        } else {
                            EmulateMissedCallActivity.this.
                                    showToast(getResources().getString(R.string.emulate_missed_call_fill_all_blanks)
                                            , Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, false, 0);
                        }
                        break;
                    case R.id.emulatemissedcall_phone_number_dropdown:
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logDebug("onClick() :country clicked");
                        // This Dialog is replaced by builder.create() below.
                        countryDialog = new Dialog(EmulateMissedCallActivity.this);
                        AlertDialog.Builder builder = createDialogBuilder();
                        countryListView = new IndexableListView(EmulateMissedCallActivity.this);
                        builder.setTitle(getResources().getString(R.string.login_select_country_tv));
                        countryListView.setFastScrollEnabled(true);
                        // countryAdapter is null when initCountries found no countries, and the
                        // list is then given a null adapter.
                        countryListView.setAdapter(countryAdapter);

                        builder.setView(countryListView);
                        countryDialog = builder.create();
                        if (null != countryDialog) {
                            countryDialog.show();
                        }
                        // Attached after show(); it binds to the countryListView just built, so
                        // each opening of the dialog gets a fresh listener.
                        initCountryItemListener();
                        break;
                    default:
                        break;
                }
            }
        };
        leftButtonLayout.setOnClickListener(clickListener);
        setButton.setOnClickListener(clickListener);
        dropdownLayout.setOnClickListener(clickListener);
    }

    public void goBack() {
        super.onBackPressed();
    }

    private void initCountryItemListener() {
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logInfo("onItemClick() : Inside ");
                // The position indexes countries directly, which holds because countryAdapter was
                // built from the same list.
                CountryBean country = (CountryBean) countries.get(position);
                // The dialog closes before the fields change, and it closes even when the row's
                // bean is null.
                countryDialog.dismiss();
                if (null != country) {
                    countryCode = country.getCountryCode();
                    simIso = country.getCountrySimISO().toLowerCase();
                    maxPhoneLength = country.getCountryMaxPhoneNumLength();
                    minPhoneLength = country.getCountryMinPhoneNumLength();
                    countryName = country.getCountryName();
                    // An empty ISO leaves the flag and both labels as they were, even though the
                    // other fields were already overwritten.
                    if (!TextUtils.isEmpty(simIso)) {
                        try {
                            AppUtils.setImageForName(countryCode, flagImage);
                            countryNameText.setText(countryName);
                            countryCodeText.setText(getResources().getString(R.string.sign_up_plus_symbol) + simIso);
                        } catch (NumberFormatException e) {
                            if (Engine.debugLog)
                                WelravoApp.getAppHelper().logError("onItemClick() : caught NumberFormatException");
                        }
                    }
                }
            }
        };
        if (null != countryListView) {
            countryListView.setOnItemClickListener(itemClickListener);
        }
    }

    @Override
    public void handleEvent(Message msg) {
        switch (msg.what) {
            case 139:
                // A false result from handleResultCode or a null payload leaves the previous log
                // on screen.
                if (handleResultCode(msg.arg1) && null != msg.obj) {
                    FetchUserSettingResponse userSettingsBean = (FetchUserSettingResponse) msg.obj;
                    // Both the view and the log are cleared so a reply with no usable parts shows
                    // an empty view.
                    jsonResponseText.setText("");
                    responseLog = "";
                    // The order matters: the SIM part assigns responseLog, the phone part appends
                    // to it, and the error part replaces everything written before it.
                    parseUssdSimResponse(userSettingsBean.getUssd_sim());
                    parseUssdPhoneResponse(userSettingsBean.getUssd_ph());
                    parseUssdErrorResponse(userSettingsBean.getUssd_err());

                    jsonResponseText.setText(responseLog);

                }
                break;
        }
    }

    /**
     * Appends a "USSD PHONE" block built from the JSON in ussd_ph; an empty or null string adds
     * nothing.
     */
    private void parseUssdPhoneResponse(String ussdPhJSONString) {
        boolean mIsUssdPhStringEmpty = TextUtils.isEmpty(ussdPhJSONString);
        if (!mIsUssdPhStringEmpty) {
            try {
                JSONObject masterJSONObject = new JSONObject(ussdPhJSONString);
                String network = masterJSONObject.getString("network");
                // make_call is optional: a missing or unreadable key only logs and leaves it as an
                // empty string.
                String make_call = "";
                try {
                    make_call = masterJSONObject.getString("make_call");

                } catch (Exception ex) {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logError("make_call : make_call is not come");
                }

                // Every other key is required; getString throws JSONException on the first missing
                // one, and the whole block is then skipped.
                String chk_ph = masterJSONObject.getString("chk_ph");
                String chk_all = masterJSONObject.getString("chk_all");
                String chk_busy = masterJSONObject.getString("chk_busy");
                String chk_noreply = masterJSONObject.getString("chk_noreply");
                String chk_off = masterJSONObject.getString("chk_off");

                String acti_all = masterJSONObject.getString("acti_all");
                String acti_busy = masterJSONObject.getString("acti_busy");
                String acti_noreply = masterJSONObject.getString("acti_noreply");
                String acti_off = masterJSONObject.getString("acti_off");

                String deacti_all = masterJSONObject.getString("deacti_all");
                String deacti_busy = masterJSONObject.getString("deacti_busy");
                String deacti_noreply = masterJSONObject.getString("deacti_noreply");
                String deacti_off = masterJSONObject.getString("deacti_off");

                responseLog += "\n USSD PHONE" +
                        "\nnetwork : " + network + "\nmake_call : " + make_call + "\nchk_ph : " + chk_ph
                        + "\nchk_all : " + chk_all + "\nchk_busy : " + chk_busy + "\nchk_noreply : "
                        + chk_noreply + "\nchk_off : " + chk_off + "\nacti_all : " + acti_all + "\nacti_busy : "
                        + acti_busy + "\nacti_noreply : " + acti_noreply + "\nacti_off : " + acti_off + "\ndeacti_all : "
                        + deacti_all + "\ndeacti_busy : " + deacti_busy + "\ndeacti_noreply : " + deacti_noreply
                        + "\ndeacti_off : " + deacti_off + "\n";

            } catch (JSONException e) {
                // On a parse failure nothing is appended, so the log keeps whatever the SIM part
                // wrote.
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the whole log with an error header when ussd_err is the exact, case-sensitive
     * string "network_notsupported"; any other value is ignored.
     */
    private void parseUssdErrorResponse(String ussdErrorString) {
        boolean mIsUssdErrorStringEmpty = TextUtils.isEmpty(ussdErrorString);
        if (!mIsUssdErrorStringEmpty && ussdErrorString.equals("network_notsupported")) {
            responseLog = "USSD ERROR" + "\n" + ussdErrorString;
        }
    }

    /**
     * Parses the JSON in ussd_sim with the same required keys as the phone part except make_call,
     * and writes a "USSD SIM" block.
     */
    private void parseUssdSimResponse(String ussdSimJSONString) {
        boolean mIsUssdSimStringEmpty = TextUtils.isEmpty(ussdSimJSONString);
        if (!mIsUssdSimStringEmpty) {
            try {
                JSONObject masterJSONObject = new JSONObject(ussdSimJSONString);
                String network = masterJSONObject.getString("network");
                String chk_ph = masterJSONObject.getString("chk_ph");
                String chk_all = masterJSONObject.getString("chk_all");
                String chk_busy = masterJSONObject.getString("chk_busy");
                String chk_noreply = masterJSONObject.getString("chk_noreply");
                String chk_off = masterJSONObject.getString("chk_off");

                String acti_all = masterJSONObject.getString("acti_all");
                String acti_busy = masterJSONObject.getString("acti_busy");
                String acti_noreply = masterJSONObject.getString("acti_noreply");
                String acti_off = masterJSONObject.getString("acti_off");

                String deacti_all = masterJSONObject.getString("deacti_all");
                String deacti_busy = masterJSONObject.getString("deacti_busy");
                String deacti_noreply = masterJSONObject.getString("deacti_noreply");
                String deacti_off = masterJSONObject.getString("deacti_off");

                // Assignment, not append: this block is always the start of a new log, so it must
                // run before the phone part.
                responseLog = "USSD SIM" + "\nnetwork : " + network
                        + "\nchk_ph : " + chk_ph
                        + "\nchk_all : " + chk_all + "\nchk_busy : " + chk_busy + "\nchk_noreply : "
                        + chk_noreply + "\nchk_off : " + chk_off + "\nacti_all : " + acti_all + "\nacti_busy : "
                        + acti_busy + "\nacti_noreply : " + acti_noreply + "\nacti_off : " + acti_off + "\ndeacti_all : "
                        + deacti_all + "\ndeacti_busy : " + deacti_busy + "\ndeacti_noreply : " + deacti_noreply
                        + "\ndeacti_off : " + deacti_off + "\n";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Prefills the form from the SIM. This can run both from refreshUi and from the grant
     * callback, and running it twice only rewrites the same fields.
     */
    private void loadSimInfo() {
        telephonyManager = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            // getSimOperator returns the SIM's MCC followed by its MNC as one string.
            simOperator = telephonyManager.getSimOperator();
            line1Number = telephonyManager.getLine1Number();

            if (!TextUtils.isEmpty(simOperator)) {
                mccMncEditText.setText(simOperator);
                // Moves the cursor to the end of the prefilled MCC/MNC text.
                mccMncEditText.setSelection(mccMncEditText.getText().length());
            }
            if (!TextUtils.isEmpty(line1Number)) {
                simNumberEditText.setText(line1Number);
            }

            // The login number is overwritten on every call, so edits the user made to it are lost
            // when this runs again.
            loginNumberEditText.setText(Engine.getInstance().getFrontEnd().getLoginNumber());
        }
    }
    /**
     * Field initializer, so it already exists when onCreateContent passes it to
     * requestPermissions.
     */
    PermissionManager.PermissionCallback permissionCallback = new PermissionManager.PermissionCallback() {
        @Override
        public void onPermissionsGranted(int requestCode, String[] perms) {
            switch (requestCode) {
                case 14:
                    loadSimInfo();
                    break;
            }
        }
        @Override
        public void onPermissionsDenied(int requestCode, String[] perms, int[] grantResults) {
            switch (requestCode) {
                case 14:
                    // On denial the user is shown the open-settings message for the denied
                    // permissions.
                    AppUtils.ensurePermissions(getResources().getString(R.string.multiple_permissions_open_setting_msg), perms, EmulateMissedCallActivity.this, false);
                    break;
            }
        }

        @Override
        public void onRationaleNeeded(PermissionManager.PermissionRequester requester, Activity activity, int requestCode, String[] perms) {
            switch (requestCode) {
                case 14:
                    // When a rationale is needed, the same permissions are requested again
                    // directly, without showing a rationale first.
                    requester.requestDirect(EmulateMissedCallActivity.this, requestCode, perms);
                    break;
            }
        }

        @Override
        public void onRequestResult(PermissionManager.PermissionRequester requester, Activity activity, int requestCode, String[] perms, int[] grantResults, PermissionManager.RequestOrigin origin) {
            switch (requestCode) {
                case 14:
                    // Every request result for code 14 issues a fresh direct request for the same
                    // permissions.
                    requester.requestDirect(EmulateMissedCallActivity.this, 14, perms);
                    break;
            }
        }
    };
}
