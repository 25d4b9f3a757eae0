/*
 * Shows the carriers for one country, optionally limited to one operator, lets the user filter
 * them by name, and records the chosen carrier for the phone number passed in the launching
 * intent. onCreateContent reads the intent extras, binds the views and listeners, then calls
 * loadCarrierList. loadCarrierList reads carriers from the directory manager and, while none
 * exist, keeps a progress bar up until engine message 138 triggers handleEvent to load again.
 * Picking a row or pressing the not-listed button stores the carrier for the number, saves user
 * settings, updates directory carrier info for the primary number, sets
 * InstaVoiceSetupActivity.needsRefresh and closes the screen.
 */
package com.welravo.instavoice;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.instavoice.adapter.CarrierAdapter;
import com.welravo.instavoice.beans.CarrierInfoBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.views.IndexableListView;

import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

public class SelectCarrierActivity extends BaseActivity {

    private EditText searchEdit;
    private RelativeLayout searchLayout;
    private ImageView backButton,cancelButton,homeSearchButton;
    private TextWatcher textWatcher;
    private View.OnClickListener clickListener;
    private TextView noListFoundView;
    /**
     * Country code from the COUNTRYCODE extra; it goes both into the engine download request and
     * into the getCarriers lookup.
     */
    String countryCode = null;
    private CarrierAdapter carrierAdapter=null;
    /**
     * Number whose carrier is being set, from the PHONENUMBER extra; both selection paths call
     * equals on it, so they expect the extra to be present.
     */
    private String phoneNumber=null;
    private IndexableListView carrierListView=null;
    /**
     * Carrier read back from the contact engine after saving; it only decides whether directory
     * carrier info is updated.
     */
    private CarrierResp selectedCarrier=null;
    /**
     * Full list from the directory manager, replaced on each load and used as the filter's source.
     */
    private ArrayList<CarrierResp> carriers=null;
    private Button carrierNotListedButton=null;
    public String operatorName;
    /**
     * When true, loadCarrierList asks the engine for a fresh carrier download before reading the
     * stored list.
     */
    private boolean isClicked;

    @Override
    protected void onPreCreate(Bundle savedInstanceState) {

    }

    @Override
    public void handleEvent(Message message) {
        super.handleEvent(message);
        switch (message.what) {
            // isClicked is cleared before reloading so the reload reads the stored list without
            // queuing another download; otherwise each reply would request a new one.
            case 138:{
                isClicked = false;
                hideProgressBar();
                loadCarrierList();
            }
            break;
        }
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.select_carrier);
        // Extras are read before bindViews because bindViews branches on operatorName to pick the
        // title and the indexer.
        isClicked=getIntent().getBooleanExtra("ISCLICKED",false);
        phoneNumber=getIntent().getStringExtra("PHONENUMBER");
        countryCode=getIntent().getStringExtra("COUNTRYCODE");
        operatorName=getIntent().getStringExtra("OPERATORNAME");
        bindViews();
        bindClickListeners();
        // Loading runs last because it needs the list view and textWatcher that bindViews sets up.
        loadCarrierList();

    }

    @Override
    protected void refreshUi() {

    }

    @Override
    public void onBackPressed() {
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().d("onBackPressed() :Back Button Clicked");
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindClickListeners()
    {
        clickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				switch (v.getId()) {

				// The back arrow closes the search bar; cancel only clears the text, which
				// restores the full list when the watcher is attached.
				case R.id.backBtn:
					resetSearch();
					break;
				case R.id.cancelBtn:
					searchEdit.setText("");
					break;
                    case R.id.carrier_not_listed:
                        // A placeholder carrier from AppUtils goes through the same save steps as
                        // a list pick, and this path also sets the not-listed flag before closing.
                        CarrierResp resp = AppUtils.createUnlistedCarrier(SelectCarrierActivity.this);
                        Engine.getInstance().getFrontEnd().setCarrierForNumber(resp, phoneNumber);
                        Engine.getInstance().getFrontEnd().setCarrierNumber(phoneNumber);
                        // saveCarrierSettings copies getCarrierJson into the settings, so in both
                        // selection paths it is called after setCarrierForNumber.
                        saveCarrierSettings();
                        selectedCarrier = Engine.getInstance().getContactEngine().getCarrier(phoneNumber);
                        // Directory carrier info is refreshed only for the account's primary
                        // number, using the country code derived from that number; other numbers
                        // only get their carrier stored.
                        if(selectedCarrier != null && phoneNumber.equals(Engine.getInstance().getFrontEnd().getPrimaryNumber()))
                        {
                            CarrierInfoBean carrierInfoBean = Engine.getInstance().getDirectoryManager().getCarrierInfo(
                                    Engine.getInstance().getDirectoryManager().getCountryCode(phoneNumber));
                            Engine.getInstance().getDirectoryManager().updateCarrierInfo(selectedCarrier, carrierInfoBean, phoneNumber);
                        }
                        Engine.getInstance().getFrontEnd().setCarrierNotListed(true);
                        InstaVoiceSetupActivity.needsRefresh = true;
                        SelectCarrierActivity.this.finish();
                        break;
                    // The search icon swaps the toolbar for the search bar and forces the keyboard
                    // open; resetSearch reverses both.
                    case R.id.home_search:
                        searchLayout.setVisibility(View.VISIBLE);
                        toolbar.setVisibility(View.GONE);
                        searchEdit.requestFocus();
                        showKeyboard();
                        break;
				}
			}

		};
        backButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        homeSearchButton.setOnClickListener(clickListener);
        carrierNotListedButton.setOnClickListener(clickListener);
    }

    /**
     * Finds the views in select_carrier and installs the toolbar. It builds the search watcher
     * without attaching it; loadCarrierList attaches it once a list exists.
     */
    public void bindViews() {

        searchEdit = (EditText) findViewById(R.id.search_view);
        backButton = (ImageView) findViewById(R.id.backBtn);
        cancelButton = (ImageView) findViewById(R.id.cancelBtn);
        searchLayout = (RelativeLayout) findViewById(R.id.search_view_rl);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        noListFoundView = (TextView) findViewById(R.id.no_list_found);
        carrierListView = (IndexableListView) findViewById(R.id.carrier_list);
        homeSearchButton = (ImageView) findViewById(R.id.home_search);
        homeSearchButton.setVisibility(View.VISIBLE);
        carrierNotListedButton = (Button) findViewById(R.id.carrier_not_listed);
        setupToolbar(toolbar);
        hideKeyboard();
        setupSearchWatcher();
        // An empty operatorName means the full country list, which keeps the index scroller. A
        // named operator shows that operator's entries under the circle title with the indexer
        // hidden.
        if(TextUtils.isEmpty(operatorName)) {
            setTitle(getString(R.string.select_carrier),false);
            setOnScrollListener(carrierListView);
        }
        else{
            setTitle(getString(R.string.select_circle),false);
            carrierListView.hideIndexer();
        }

    }

    /**
     * The text is cleared before the bar is hidden, so an attached watcher restores the full list
     * and the list is not left filtered after search closes.
     */
    private void resetSearch() {
        hideKeyboard();
        searchEdit.setText("");
        searchLayout.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * SHOW_FORCED keeps the keyboard up until hidden explicitly, which hideKeyboard does through
     * the search field's window token.
     */
    private void showKeyboard() {
        InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        input.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void hideKeyboard() {
        InputMethodManager imgr = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        imgr.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * Called at creation and again on each message 138. The first call with data creates the
     * adapter and item listener; later calls only swap in the new list.
     */
    public void loadCarrierList()
    {
        if(isClicked) {
            UiEvent uiEvent = new UiEvent();
            uiEvent.countryCode = countryCode;
            // The result arrives as message 138, which reloads the list
            Engine.getInstance().addEngineEvent(1, 138, uiEvent);
        }
        carriers = Engine.getInstance().getDirectoryManager().getCarriers(countryCode,operatorName);
        // A missing or empty list means data has not arrived. The progress bar stays up, and the
        // watcher is removed so typing does not reach filterCarriers, which uses carrierAdapter.
        if(carriers == null || carriers.size() == 0)
        {
            showProgressBar("Loading carrier list");
            searchEdit.removeTextChangedListener(textWatcher);
            return;
        }
        searchEdit.addTextChangedListener(textWatcher);
        if(carrierAdapter != null )
        {
            carrierAdapter.setCarriers(carriers);
            carrierAdapter.notifyDataSetChanged();
        }
        else
        {
            carrierAdapter = new CarrierAdapter(SelectCarrierActivity.this, carriers);
            carrierListView.setFastScrollEnabled(true);
            carrierListView.setAdapter(carrierAdapter);
            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
                   // This local shadows the carriers field and holds only the tapped entry.
                   final CarrierResp carriers = (CarrierResp) parent.getItemAtPosition(position);

                    if (carriers != null) {
                        // Without a network the pick is refused with a message at the top, and the
                        // screen stays open.
                        if (!AppUtils.isNetworkAvailable(SelectCarrierActivity.this.getApplicationContext())) {
                            SelectCarrierActivity.this.showMessage(
                                    AppUtils.getNetworkStrengthMessage(SelectCarrierActivity.this.getApplicationContext()),
                                    Gravity.TOP, false, 0);
                        } else
                        {
                            Engine.getInstance().getFrontEnd().setCarrierNumber(phoneNumber);
                            // The stored key formed from hlr_ plus the number is removed before
                            // the new carrier is written.
                            Engine.getInstance().getFrontEnd().removeKey("hlr_"+phoneNumber);


                            ObjectMapper mapper = new ObjectMapper();
                            mapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);
                            // If any step below throws, finish is not reached and the screen stays
                            // open.
                            try
                            {
                                Engine.getInstance().getFrontEnd().setCarrierForNumber(carriers,phoneNumber);
                                System.out.println("--Misscall--Json---->"+Engine.getInstance().getFrontEnd().getCarrierJson());
                                saveCarrierSettings();
                                selectedCarrier = Engine.getInstance().getContactEngine().getCarrier(phoneNumber);
                                if(selectedCarrier != null && phoneNumber.equals(Engine.getInstance().getFrontEnd().getPrimaryNumber()))
                                {
                                    CarrierInfoBean carrierInfoBean = Engine.getInstance().getDirectoryManager().getCarrierInfo(
                                            Engine.getInstance().getDirectoryManager().getCountryCode(phoneNumber));
                                    Engine.getInstance().getDirectoryManager().updateCarrierInfo(selectedCarrier, carrierInfoBean, phoneNumber);
                                }
                                // SelectOperatorActivity.refreshUi checks this flag and closes
                                // itself, so an operator screen underneath also goes away.
                                InstaVoiceSetupActivity.needsRefresh = true;
                                SelectCarrierActivity.this.finish();
                            }
                            catch(Exception e)
                            {

                            }

                        }

                    }
                }
            };
            carrierListView.setOnItemClickListener(itemClickListener);
        }

    }

    /**
     * Copies the current carrier JSON into the user settings and saves them. carrier_changed is
     * set only for the primary number, and nothing is saved when getUserSettings returns null.
     */
    private void saveCarrierSettings(){
        UserSettingsBean userSetting = getUserSettings();
        if (userSetting != null) {
            userSetting.setCarrier(Engine.getInstance().getFrontEnd().getCarrierJson());
            if (Engine.getInstance().getFrontEnd().getPrimaryNumber()
                    .equals(phoneNumber)) {
                userSetting.setCarrier_changed(AppUtils.TRUE_VALUE);
            }
            Engine.getInstance().getNotificationManager().saveUserSettings(userSetting);
        }
    }

    /**
     * Only onTextChanged acts; it runs the filter on every edit.
     */
    private void setupSearchWatcher() {
        textWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                filterCarriers();

            }

            private void filterCarriers() {

                String filterQuery = null;
                if (!TextUtils.isEmpty(searchEdit.getText())) {
                    // Query and names are both lowercased and stripped of spaces, so matching
                    // ignores case and spacing. For example, the query "Ab C" becomes "abc", the
                    // name "XAbc Net" becomes "xabcnet", indexOf returns 1, and the carrier
                    // matches.
                    filterQuery = searchEdit.getText().toString().toLowerCase().replaceAll(" ", "");
                }
                // The one shared filteredCarriers list is cleared and refilled on every run, and
                // the adapter is given that same instance while a query is active.
                filteredCarriers.clear();
                if (!TextUtils.isEmpty(filterQuery)) {
                    if (carriers != null) {
                        if (carriers.size() > 0) {
                            for (int i = 0; i < carriers.size(); i++) {
                                // Entries with an empty network name never match.
                                if (!TextUtils.isEmpty(carriers.get(i).getNetwork_name())
                                        && carriers.get(i).getNetwork_name().toLowerCase().replaceAll(" ", "").indexOf(filterQuery) >= 0) {
                                    filteredCarriers.add(carriers.get(i));

                                }
                            }

                            // With no match the empty-list message is shown, and the adapter still
                            // receives the empty filtered list.
                            if (filteredCarriers.size() > 0) {
                                noListFoundView.setVisibility(View.GONE);
                            } else {
                                noListFoundView.setVisibility(View.VISIBLE);
                            }

                            carrierAdapter.setCarriers(filteredCarriers);
                            carrierAdapter.notifyDataSetChanged();
                        }
                    }

                } else {
                    // An empty query hides the message and gives the adapter the full list again.
                    noListFoundView.setVisibility(View.GONE);
                    carrierAdapter.setCarriers(carriers);
                    carrierAdapter.notifyDataSetChanged();

                }
            }
        };
    }

    /**
     * A single list reused by every filter run rather than allocated per keystroke.
     */
    final ArrayList<CarrierResp> filteredCarriers = new ArrayList<CarrierResp>();
}
