/*
 * Lists the user's contact numbers and opens a setup screen for the one chosen. onCreateContent
 * parses the numbers from the engine front end. With no numbers it goes straight to setup with the
 * login number and finishes; otherwise it binds the list views that refreshUi fills. pageMode,
 * read from the "page_mode" extra, picks the target on every path: 1 opens
 * EnableVoicemailActivity, and any other value opens the setup activity.
 */
package com.welravo.instavoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welravo.instavoice.adapter.UserContactNumbersAdapter;
import com.welravo.instavoice.beans.UserContactNumbersBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.ProfileUtil;

import java.util.ArrayList;

public class PhoneListActivity extends BaseActivity {
    private TextView primaryNumberText = null;
    private ListView phoneList = null;
    private LinearLayout leftBtnLayout = null;
    private int pageMode = 0;
    private String primaryNumber = null;
    /**
     * Parsed from the contacts string. Item positions in the list view index straight into this
     * list.
     */
    private ArrayList<UserContactNumbersBean> contactNumbers = null;
    private TextView voicemailSupportText = null;

    /**
     * Both targets receive the login country code and number as "country_code" and "ph_number".
     * When hasPrimaryNumber is false this activity finishes, so going back from setup does not
     * return to an empty list; primaryPhClick passes true and keeps this screen on the stack.
     */
    private void openSetupActivity(int pageMode, boolean hasPrimaryNumber) {

        Intent intent = null;

        if (pageMode == 1) {
            intent = new Intent(this, EnableVoicemailActivity.class);
        } else {
            intent = new Intent(this, InstaVoiceSetupActivity.class);
        }
        intent.putExtra("country_code", Engine.getInstance().getFrontEnd()
                .getCountryCode());
        intent.putExtra("ph_number", Engine.getInstance().getFrontEnd()
                .getLoginId());
        startActivity(intent);
        if (!hasPrimaryNumber) {
            finish();
        }
    }

    private void bindTitleViews() {
        TextView title = (TextView) findViewById(R.id.titleText);
        TextView subTitle = (TextView) findViewById(R.id.titleSubText);
        TextView primaryNoText = (TextView) findViewById(R.id.primaryText);
    }

    @Override
    protected void onPreCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {

        setContentView(R.layout.phonelist);
        primaryNumber = Engine.getInstance().getFrontEnd().getUserContacts();
        contactNumbers = ProfileUtil.parseContactNumbers(this, primaryNumber);
        // Defaults to 0 when the extra is missing, which selects the setup activity.
        pageMode = (int) getIntent().getIntExtra("page_mode", 0);

        // The views are bound only in the non-empty branch; the empty branch finishes the activity
        // instead.
        if (contactNumbers == null || contactNumbers.isEmpty()) {
            openSetupActivity(pageMode, false);
        } else {
            primaryNumberText = (TextView) findViewById(R.id.primaryNumberText);
            voicemailSupportText = (TextView) findViewById(R.id.vm_support_tv);
            phoneList = (ListView) findViewById(R.id.phoneList);
            leftBtnLayout = (LinearLayout) findViewById(R.id.ll_left_btn);
            leftBtnLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void refreshUi() {

        primaryNumberText.setText(Engine.getInstance().getFrontEnd().getLoginIdFormatted());
        // Index 1 of the flags returned for the login number decides voicemail support. When it is
        // false the support text is replaced with the not-supported message; otherwise the
        // layout's text stays.
        boolean[] vmSupportFlags = AppUtils.getCountrySupportFlags(Engine.getInstance().getFrontEnd().getLoginId());
        boolean vmSupport = vmSupportFlags[1];
        if(!vmSupport){
            voicemailSupportText.setText(getResources().getString(R.string.country_not_support));
        }

        bindTitleViews();
        UserContactNumbersAdapter adapter = new UserContactNumbersAdapter(this, contactNumbers);

        phoneList.setAdapter(adapter);
        phoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                UserContactNumbersBean numberBean = contactNumbers.get(position);
                Intent intent = null;

                if (pageMode == 1) {
                    intent = new Intent(getApplicationContext(),
                            EnableVoicemailActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(),
                            InstaVoiceSetupActivity.class);
                }
                // Before starting the target, posts engine event 138 carrying the selected
                // number's country code. The intent then carries the selected number, not the
                // login number that openSetupActivity uses.
                UiEvent vmEvent = new UiEvent();
                vmEvent.countryCode = numberBean.countryCode;
                Engine.getInstance().addEngineEvent(1,
                        138, vmEvent);
                intent.putExtra("country_code", numberBean.countryCode);
                intent.putExtra("ph_number", numberBean.contactNumber);
                startActivity(intent);
            }
        });
    }

    /**
     * Opens setup for the login number and passes true, so this screen stays open behind it.
     */
    public void primaryPhClick(View v) {
        openSetupActivity(pageMode, true);
    }
}
