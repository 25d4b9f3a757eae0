/*
 * Shows the user's numbers as a list of VoIP toggles, loads them off the main thread and saves
 * toggle changes back to the user settings. onPreCreate starts a loader whose background task
 * rebuilds the shared static number list from the saved VoIP contacts and copies in each number's
 * country code from the contacts JSON; onLoadFinished hands that list to the adapter and hides the
 * progress dialog. handleEvent reloads and refreshes the same way when messages 23, 61 or 77
 * arrive. Adapter callbacks either store a number's new status and push the carrier JSON to the
 * server, or offer a dialog that opens voicemail setup for that number.
 */
package com.welravo.reachme.activity;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.InstaVoiceSetupActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.adapter.LineDividerDecoration;
import com.welravo.instavoice.adapter.VoipNumbersAdapter;
import com.welravo.instavoice.beans.UserContactNumbersBean;
import com.welravo.instavoice.beans.UserContactsNumbersVoipBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.ProfileUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReachMeCallSettingsActivity extends BaseActivity implements View.OnClickListener, VoipNumbersAdapter.VoipToggleListener, LoaderManager.LoaderCallbacks {

    private static final String TAG = ReachMeCallSettingsActivity.class.getSimpleName();
    /**
     * Static so the static loader and the static helpers can fill it; loadVoipNumbers replaces the
     * list object rather than refilling it, so anything holding the old reference must be handed
     * the new one.
     */
    private static ArrayList<UserContactsNumbersVoipBean> voipNumberList = new ArrayList<>();
    private Toolbar toolbar;
    private ImageView helpIcon;
    private ImageView backIcon;
    private TextView titleText;
    private RecyclerView voipNumbersList;
    private VoipNumbersAdapter adapter;

    @Override
    protected void refreshUi() {

    }

    @Override
    protected void onCreateContent(Bundle bundle) {
        setContentView(R.layout.reachme_calls_setting_layout);
        initViews();

    }

    @Override
    protected void onPreCreate(Bundle bundle) {
        // forceLoad is needed because SettingsLoader.onStartLoading only calls the base method,
        // which starts no load by itself; loader id 0 is the only loader this screen uses.
        getLoaderManager().initLoader(0, null, this).forceLoad();
        // The dialog stays up until onLoadFinished calls hideProgress.
        showProgressDialog(getResources().getString(R.string.loading));
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        helpIcon = (ImageView) findViewById(R.id.helpicon);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpDialog();
            }
        });

        backIcon = (ImageView) findViewById(R.id.credit_details_back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls BaseActivity's back handling directly, which closes this screen.
                ReachMeCallSettingsActivity.super.onBackPressed();
            }
        });

        titleText = (TextView) findViewById(R.id.credits_title_tv);
        titleText.setText(getResources().getString(R.string.reachme_calls_txt));

        voipNumbersList = (RecyclerView) findViewById(R.id.voip_numbers_list);
        // The adapter starts with whatever list object the static field holds at this moment,
        // which may still be empty before the first load finishes.
        adapter = new VoipNumbersAdapter(voipNumberList, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        voipNumbersList.setLayoutManager(linearLayoutManager);
        LineDividerDecoration decoration = new LineDividerDecoration(getApplicationContext());
        voipNumbersList.addItemDecoration(decoration);
        voipNumbersList.setAdapter(adapter);
        voipNumbersList.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
    }

    private void refreshList() {


        // The adapter is still null if the load finishes before initViews has run; the new adapter
        // is then not yet attached to the RecyclerView.
        if (adapter == null) {

            adapter = new VoipNumbersAdapter(voipNumberList, this);
        } else {

            // Needed because loadVoipNumbers assigned a new list object, and the adapter would
            // otherwise keep showing the old one.
            adapter.setContactNumbers(voipNumberList);
        }
        adapter.notifyDataSetChanged();
    }

    private static void printList() {

        for (UserContactsNumbersVoipBean activatedBean : voipNumberList) {
            // Logs each number's flags and carrier, and only when Engine.debugLog is set.
            if(Engine.debugLog)Log.e(TAG, " printList voipEnableNumberList---------> " + activatedBean.getContactNumber() + "  " + activatedBean.is_voip_enabled() + "  " + activatedBean.isVoipStatus() + "  " + activatedBean.isCountryVMSport() + "    " + activatedBean.isPrimary() + "   " + activatedBean.isVmEnabled() + "  " + activatedBean.getCarrier() + "   " + activatedBean.getCountry_code());
        }
    }

    // Writes each listed number's voip flags into the carrier JSON and saves the user settings.
    private void sendUpdateToServer() {

        // The local copy is saved first, so it is updated even when no user settings exist or the
        // JSON fails to parse.
        AppUtils.saveVoipEnabledContacts(voipNumberList);
        UserSettingsBean settingsBean = getUserSettings();

        if (settingsBean != null) {

            String carrierJson = Engine.getInstance().getFrontEnd().getCarrierJson();
            if(Engine.debugLog)Log.e(TAG, "  sendUpdateToServer before modification : " + carrierJson);
            try {

                JSONObject jsonObject = new JSONObject(carrierJson);

                for (UserContactsNumbersVoipBean modifiedValuesBean : voipNumberList) {
                    String number = modifiedValuesBean.getContactNumber();
                    // Only numbers that are keys in the carrier JSON are updated; for example,
                    // with listed numbers A and B and a JSON holding only B, just B's entry
                    // changes and voip_setting is set true once.
                    if (jsonObject.has(number)) {
                        settingsBean.setVoip_setting(true);
                        JSONObject inner = jsonObject.getJSONObject(number);
                        inner.put("vp_enbld", modifiedValuesBean.is_voip_enabled());
                        inner.put("voip_status", modifiedValuesBean.isVoipStatus());
                    }
                }
                if(Engine.debugLog)Log.e(TAG, "Carrier Json After Modification : " + jsonObject);

                // The whole modified carrier JSON replaces the stored carrier string before the
                // settings are sent.
                settingsBean.setCarrier(jsonObject.toString());
                Engine.getInstance().getNotificationManager().updateUserSettings(settingsBean);

            } catch (JSONException e) {
                // A carrier string that is not valid JSON ends up here, and no settings update is
                // sent.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the left settings button id is handled; it finishes the screen.
        switch (view.getId()) {
            case R.id.setting_ll_left_btn:
                closeScreen();
                break;
        }
    }

    public void closeScreen() {
        finish();
    }

    public void showHelpDialog() {

        final Dialog help_dialog = new Dialog(this);
        help_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        help_dialog.setCancelable(true);
        help_dialog.setContentView(R.layout.reachme_setting_help_dialog);
        TextView got_it = (TextView) help_dialog.findViewById(R.id.got_it);
        got_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                help_dialog.dismiss();
            }
        });

        help_dialog.show();

    }

    @Override
    public void handleEvent(Message msg) {
        super.handleEvent(msg);
        switch (msg.what) {

            // Messages 23 and 61 fall through to 77, so all three reload the list and refresh the
            // adapter.
            case 23:

            case 61:


            case 77:
                if(Engine.debugLog)Log.e(TAG, "  Handle Event --------------->  " + msg.what);
                // Runs the load synchronously on the calling thread, unlike the loader path.
                loadVoipNumbers();
                refreshList();
                break;

        }
    }


    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The loader gets the application context, so it holds no reference to this activity.
        return new SettingsLoader(WelravoApp.getAppContext());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        // data is always null because loadInBackground returns null; the loaded numbers are in the
        // static list.
        if(Engine.debugLog)Log.e(TAG, "onLoadFinished " + data);
        refreshList();
        hideProgress();

    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Static nested loader that works only through the static list and helpers of the outer class.
     */
    public static class SettingsLoader extends AsyncTaskLoader {

        public SettingsLoader(Context context) {
            super(context);
        }

        @Override
        public Object loadInBackground() {
            loadVoipNumbers();
            // The result is the replaced static list, not the returned value.
            return null;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();

        }
    }

    private static void loadVoipNumbers() {
        voipNumberList = AppUtils.parseVoipContacts();
        String contactsGts = Engine.getInstance().getFrontEnd().getUserContactsJson();
        ArrayList<UserContactNumbersBean> userAllContacts = ProfileUtil.parseContactNumbers(WelravoApp.getAppContext(), contactsGts);
        // Fills in country codes from the full contacts JSON before the list is logged and shown.
        matchCountryCodes(userAllContacts);

        printList();
    }

    /**
     * Compares every VoIP number with every contact number, ignoring case; when several contacts
     * match, the last match's rawNumber wins. For example, VoIP number 15550100 matching a contact
     * whose rawNumber is 1 gets country code 1.
     */
    private static void matchCountryCodes(ArrayList<UserContactNumbersBean> userAllContacts) {
        for (UserContactsNumbersVoipBean activatedVoipBean : voipNumberList) {
            for (UserContactNumbersBean countryListBean : userAllContacts) {
                if (activatedVoipBean.getContactNumber().equalsIgnoreCase(countryListBean.getContactNumber()))
                    activatedVoipBean.setCountry_code(countryListBean.rawNumber);
            }
        }
    }

    @Override
    public void onVmActivationRequested(String contactNumber, int index) {
        showActivateDialog(contactNumber, index);
    }

    @Override
    public void onVoipStatusChanged(int index, String contactNumber, boolean isVoipEnabled) {
        // index comes from the adapter and must be valid for the current list; after a reload the
        // list object may differ from the one the adapter was built on.
        voipNumberList.get(index).setVoipStatus(isVoipEnabled);
        // Each toggle sends the flags of every listed number, not just the changed one.
        sendUpdateToServer();
        printList();
    }


    private void showActivateDialog(final String contactNumber, final int index) {
        final Dialog activateDialog = new Dialog(this);
        activateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activateDialog.setCancelable(true);
        activateDialog.setContentView(R.layout.reachme_settings_voicemail_activate_dialog_layout);
        TextView cancel = (TextView) activateDialog.findViewById(R.id.cancel_txt);
        TextView activate = (TextView) activateDialog.findViewById(R.id.activate_txt);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateDialog.dismiss();
            }
        });


        activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setup is started before the dialog is dismissed; Cancel only dismisses it.
                openVoicemailSetup(contactNumber, index);
                activateDialog.dismiss();
            }
        });
        activateDialog.show();
    }

    private void openVoicemailSetup(String contactNumber, int index) {

        Intent vm_setupIntent = new Intent(this, InstaVoiceSetupActivity.class);
        if(Engine.debugLog)Log.e(TAG, "Going to vm enable : " + AppUtils.getCountryCode(contactNumber) + "  " + contactNumber + "   " + voipNumberList.get(index).getCountry_code() + "    " + Engine.getInstance().getFrontEnd().getCountryCode() + "  " + voipNumberList.get(index).isPrimary());

        // A single primary number uses the account's country code; in every other case the code
        // copied in by matchCountryCodes is sent, which keeps its parsed value if no contact
        // matched.
        if (voipNumberList.size() == 1 && voipNumberList.get(index).isPrimary()) {
            vm_setupIntent.putExtra("country_code", Engine.getInstance().getFrontEnd().getCountryCode());
            vm_setupIntent.putExtra("ph_number", contactNumber);
        }

        else {
            vm_setupIntent.putExtra("country_code", voipNumberList.get(index).getCountry_code());
            vm_setupIntent.putExtra("ph_number", contactNumber);


        }
        startActivity(vm_setupIntent);
    }


}
