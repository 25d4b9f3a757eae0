/*
 * Shows the voicemail onboarding prompt with two choices. onCreateContent inflates the layout and
 * decides which sections appear: only the enable section and the later button are visible, while
 * the carrier, important, steps and carrier-not-supported sections and the back view are hidden.
 * Enable records voicemail screen status 1 and opens EnableVoicemailActivity with the country code
 * and phone number. Later marks setup as skipped, reports a skip event and moves on through the
 * screen navigator.
 */
package com.welravo.instavoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;

public class VoiceMailActivity extends BaseActivity {

	private LinearLayout mobileCarrierLayout = null;
	private LinearLayout enableLayout = null;
	private LinearLayout importantLayout = null;
	private LinearLayout stepsLayout = null;
	private Button laterButton = null;
	private LinearLayout carrierNotSupportedLayout = null;
	private Button enableButton = null;
	
	@Override
	protected void onPreCreate(Bundle savedInstanceState) {
	}

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		
		setContentView(R.layout.enable_voicemail);
		mobileCarrierLayout = (LinearLayout) this.findViewById(R.id.enable_voicemail_moible_carrier);
		enableLayout = (LinearLayout) this.findViewById(R.id.ll_for_enable);
		importantLayout = (LinearLayout) this.findViewById(R.id.ll_important);
		stepsLayout = (LinearLayout) findViewById(R.id.ll_steps_to_enable);
		enableButton = (Button) this.findViewById(R.id.voiceemail_enable);
		laterButton = (Button) this.findViewById(R.id.voiceemail_dolater);
		carrierNotSupportedLayout = (LinearLayout) findViewById(R.id.ll_carrier_not_supported);
		mobileCarrierLayout.setVisibility(View.GONE);
		enableLayout.setVisibility(View.VISIBLE);
		importantLayout.setVisibility(View.GONE);
		stepsLayout.setVisibility(View.GONE);
		laterButton.setVisibility(View.VISIBLE);
		carrierNotSupportedLayout.setVisibility(View.GONE);
		View backView = this.findViewById(R.id.enable_voicemail_back);
		backView.setVisibility(View.GONE);
		enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				Intent switch_page = new Intent(VoiceMailActivity.this, EnableVoicemailActivity.class);
				// Voicemail screen status 1 is set before the enable screen opens. Country code and number
				// travel as the "country_code" and "ph_number" extras.
				Engine.getInstance().getFrontEnd().setVoicemailScreenStatus(1);

				switch_page.putExtra("country_code", Engine.getInstance().getFrontEnd().getCountryCode());
				switch_page.putExtra("ph_number", Engine.getInstance().getFrontEnd().getPhoneNumber());
				// This prompt is not finished, so pressing back on the enable screen returns here.
				startActivity(switch_page);
            }
        });
		laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// The skip flag is stored first. A tracking event labelled OnBoarding and Skip is
				// then sent with the phone number, and the screen navigator opens the next screen;
				// this activity itself is not finished here.
				Engine.getInstance().getFrontEnd().setVoicemailSetupSkipped(true);
				AppUtils.trackVoicemailSetup("OnBoarding", "Skip", null, false, false,
						false, Engine.getInstance().getFrontEnd().getPhoneNumber(), false, false, getApplicationContext(), false);
				Engine.getInstance().getScreenNavigator().openScreen(VoiceMailActivity.this, 13, true, 0);
            }
        });
	}

	@Override
	protected void refreshUi() {		
	}
}
