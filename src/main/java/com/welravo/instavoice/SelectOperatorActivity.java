/*
 * Lists the operators of one country so the user can pick one before choosing a carrier, then
 * hands that choice to SelectCarrierActivity. onCreateContent binds the views, reads the intent
 * extras and calls loadOperatorList. loadOperatorList reads operator names from the directory
 * manager. If there are none but the country has carriers, it opens the carrier screen directly
 * and closes itself; otherwise it waits on a progress bar until engine message 138 makes
 * handleEvent load again. Tapping an operator opens the carrier screen for that operator and
 * leaves this screen open until refreshUi sees needsRefresh.
 */
package com.welravo.instavoice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.instavoice.adapter.CarrierSectionAdapter;
import com.welravo.instavoice.beans.CarrierInfoBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.views.IndexableListView;

import java.util.ArrayList;

public class SelectOperatorActivity extends BaseActivity {

    private EditText searchEdit;
    private RelativeLayout searchLayout;
    private ImageView backButton,cancelButton,homeSearchButton;
    private TextWatcher textWatcher;
    private View.OnClickListener clickListener;
    private TextView noListFoundView;
    /**
     * Country code from the COUNTRYCODE extra, forwarded unchanged to the carrier screen.
     */
    String countryCode = null;
    /**
     * Section adapter fed with plain operator-name strings rather than carrier objects.
     */
    private CarrierSectionAdapter operatorAdapter=null;
    private String phoneNumber=null;
    private IndexableListView operatorListView=null;
    private CarrierResp selectedCarrier=null;
    /**
     * Operator names for the country; this is the source list for the filter.
     */
    private ArrayList<String> operators=null;
    private Button carrierNotListedButton=null;
    /**
     * Requests an engine download on load and is forwarded as ISCLICKED to the carrier screen.
     */
    private boolean isClicked;

    private CoordinatorLayout coordinatorLayout=null;


    @Override
    protected void onPreCreate(Bundle savedInstanceState) {

    }

    @Override
    public void handleEvent(Message message) {
        super.handleEvent(message);
        switch (message.what) {
            // isClicked is cleared first, so neither this reload nor a carrier screen it launches
            // asks for another download.
            case 138:{
                isClicked = false;
                hideProgressBar();
                loadOperatorList();
            }
            break;
        }
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.select_carrier);
        bindViews();
        bindClickListeners();
        // Extras are read after bindViews, which here does not depend on them.
        isClicked=getIntent().getBooleanExtra("ISCLICKED",false);
        phoneNumber=getIntent().getStringExtra("PHONENUMBER");
        countryCode=getIntent().getStringExtra("COUNTRYCODE");
        loadOperatorList();

    }

    @Override
    protected void refreshUi() {
        // Close once a carrier has been chosen on the next screen
        if(InstaVoiceSetupActivity.needsRefresh){
            finish();
        }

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

				// The search controls behave exactly as on the carrier screen.
				case R.id.backBtn:
					resetSearch();
					break;
				case R.id.cancelBtn:
					searchEdit.setText("");
					break;
                    case R.id.carrier_not_listed:
                        // Stores a placeholder carrier from here, so the number can be marked not
                        // listed without choosing an operator; the save order matches the carrier
                        // screen's.
                        CarrierResp resp = AppUtils.createUnlistedCarrier(SelectOperatorActivity.this);
                        Engine.getInstance().getFrontEnd().setCarrierForNumber(resp, phoneNumber);
                        Engine.getInstance().getFrontEnd().setCarrierNumber(phoneNumber);
                        saveCarrierSettings();
                        selectedCarrier = Engine.getInstance().getContactEngine().getCarrier(phoneNumber);
                        // Directory carrier info is updated only when the number is the primary
                        // one.
                        if(selectedCarrier != null && phoneNumber.equals(Engine.getInstance().getFrontEnd().getPrimaryNumber()))
                        {
                            CarrierInfoBean carrierInfoBean = Engine.getInstance().getDirectoryManager().getCarrierInfo(
                                    Engine.getInstance().getDirectoryManager().getCountryCode(phoneNumber));
                            Engine.getInstance().getDirectoryManager().updateCarrierInfo(selectedCarrier, carrierInfoBean, phoneNumber);
                        }
                        Engine.getInstance().getFrontEnd().setCarrierNotListed(true);
                        // Closes this screen directly, so refreshUi's check is not needed
                        // on this path.
                        InstaVoiceSetupActivity.needsRefresh = true;
                        SelectOperatorActivity.this.finish();
                        break;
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
     * The title is always the select-carrier string, and the index scroller stays on, because this
     * list has no operator-specific mode.
     */
    public void bindViews() {

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout_main);
        searchEdit = (EditText) findViewById(R.id.search_view);
        backButton = (ImageView) findViewById(R.id.backBtn);
        cancelButton = (ImageView) findViewById(R.id.cancelBtn);
        searchLayout = (RelativeLayout) findViewById(R.id.search_view_rl);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        noListFoundView = (TextView) findViewById(R.id.no_list_found);
        operatorListView = (IndexableListView) findViewById(R.id.carrier_list);
        setTitle(getString(R.string.select_carrier),false);
        setupToolbar(toolbar);

        homeSearchButton = (ImageView) findViewById(R.id.home_search);
        homeSearchButton.setVisibility(View.VISIBLE);
        carrierNotListedButton = (Button) findViewById(R.id.carrier_not_listed);
        hideKeyboard();
        setupSearchWatcher();
        setOnScrollListener(operatorListView);
    }

    private void resetSearch() {
        hideKeyboard();
        searchEdit.setText("");
        searchLayout.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
    }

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
     * Called from onCreateContent and after each message 138. The first call with data builds the
     * adapter and click listener; later calls replace its items.
     */
    public void loadOperatorList()
    {
        if(isClicked) {
            UiEvent uiEvent = new UiEvent();
            uiEvent.countryCode = countryCode;
            // The result arrives as message 138, which reloads the list
            Engine.getInstance().addEngineEvent(1, 138, uiEvent);
        }
        operators = Engine.getInstance().getDirectoryManager().getOperators(countryCode);
        if(operators == null || operators.size() == 0)
        {
            // No operators: go straight to the carrier list if the country has carriers
            if(Engine.getInstance().getDirectoryManager().getCarrierCount(countryCode) > 0){
                // The carrier screen gets the same extras but no OPERATORNAME, so it lists every
                // carrier of the country with the indexer shown.
                Intent mainActivity = new Intent(this, SelectCarrierActivity.class);
                mainActivity.putExtra("ISCLICKED",isClicked);
                mainActivity.putExtra("PHONENUMBER",phoneNumber);
                mainActivity.putExtra("COUNTRYCODE",countryCode);
                this.startActivity(mainActivity);
                // finish follows startActivity, so going back from the carrier screen skips this
                // empty list.
                finish();
            }
            else{
                // With neither operators nor carriers stored, it waits on the progress bar and
                // detaches the watcher, because operatorAdapter may not exist yet.
                showProgressBar("Loading carrier list");
                searchEdit.removeTextChangedListener(textWatcher);
            }

            return ;
        }
        searchEdit.addTextChangedListener(textWatcher);
        if(operatorAdapter != null )
        {
            operatorAdapter.setItems(operators);
            operatorAdapter.notifyDataSetChanged();
        }
        else
        {
            operatorAdapter = new CarrierSectionAdapter(SelectOperatorActivity.this, operators);
            operatorListView.setFastScrollEnabled(true);
            operatorListView.setAdapter(operatorAdapter);
            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int position, long l) {
                    // The tapped item is the operator-name string. Passing it as OPERATORNAME
                    // switches the carrier screen to that operator's entries, and this screen is
                    // not finished here.
                    try {
                        Intent mainActivity = new Intent(SelectOperatorActivity.this, SelectCarrierActivity.class);
                        mainActivity.putExtra("ISCLICKED",isClicked);
                        mainActivity.putExtra("PHONENUMBER",phoneNumber);
                        mainActivity.putExtra("COUNTRYCODE",countryCode);
                        mainActivity.putExtra("OPERATORNAME",(String) adapterView.getItemAtPosition(position));
                        SelectOperatorActivity.this.startActivity(mainActivity);
                    } catch (Exception ex) {

                    }
                }
            };
            operatorListView.setOnItemClickListener(itemClickListener);


        }

    }

    /**
     * Same settings save as the carrier screen: carrier JSON always, carrier_changed only for the
     * primary number, and nothing when the settings are null.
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
                filterOperators();

            }

            private void filterOperators() {

                String filterQuery = null;
                if (!TextUtils.isEmpty(searchEdit.getText())) {
                    // Matching ignores case and spaces. For example, the query "North E" becomes
                    // "northe" and the name "North East" becomes "northeast", which contains it.
                    filterQuery = searchEdit.getText().toString().toLowerCase().replaceAll(" ", "");
                }
                filteredOperators.clear();
                if (!TextUtils.isEmpty(filterQuery)) {
                    if (operators != null) {
                        if (operators.size() > 0) {
                            for (int i = 0; i < operators.size(); i++) {
                                // Empty operator names never match.
                                if (!TextUtils.isEmpty(operators.get(i))
                                        && operators.get(i).toLowerCase().replaceAll(" ", "").indexOf(filterQuery) >= 0) {
                                    filteredOperators.add(operators.get(i));

                                }
                            }

                            // With no match the empty-list message is shown, and the adapter still
                            // receives the empty list.
                            if (filteredOperators.size() > 0) {
                                noListFoundView.setVisibility(View.GONE);
                            } else {
                                noListFoundView.setVisibility(View.VISIBLE);
                            }

                            operatorAdapter.setItems(filteredOperators);
                            operatorAdapter.notifyDataSetChanged();
                        }
                    }

                } else {
                    // An empty query hides the message and restores the full operator list.
                    noListFoundView.setVisibility(View.GONE);
                    operatorAdapter.setItems(operators);
                    operatorAdapter.notifyDataSetChanged();

                }
            }
        };
    }

    /**
     * One list reused by every filter run; the adapter holds this instance while a query is
     * active.
     */
    final ArrayList<String> filteredOperators = new ArrayList<String>();
}
