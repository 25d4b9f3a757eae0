/*
 * A prompt screen for the logged-in mobile number. It shows the number with a "+" prefix and
 * offers two buttons: enable opens InstaVoiceSetupActivity with the country code and number, and
 * "not now" just closes. Both buttons share one click listener that dispatches on view id, and
 * either choice finishes this activity.
 */
package com.welravo.instavoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;

public class MobileNumberValidationActivity extends BaseActivity
{
	private Button enableButton = null;
	private Button notNowButton = null;

	private View.OnClickListener clickListener = null;
	private TextView loggedInNumberText = null;

	private TextView settingsTitle = null;
	
	private LinearLayout enableIvMcLayout = null;
	private LinearLayout missedCallVoicemailButtonsLayout = null;
	private LinearLayout enableIvMcTextLayout = null;
	private LinearLayout enableDisableButtonsLayout = null;

	/**
	 * Must run after setContentView in onCreateContent, because it looks up views in that layout.
	 */
	private void initViews()
	{
		enableButton = (Button) findViewById(R.id.mobile_validation_enable_btn);
		notNowButton = (Button) findViewById(R.id.mobile_validation_not_now_btn);
		loggedInNumberText = (TextView) findViewById(R.id.mobile_validation_logged_in_mobile_number_tv);

		settingsTitle = (TextView) findViewById(R.id.setting_tv_settings_title);
		settingsTitle.setText(getResources().getString(R.string.app_name)
				.toUpperCase());

		enableIvMcLayout = (LinearLayout) findViewById(R.id.mobile_validation_enable_iv_mc_ll);
		missedCallVoicemailButtonsLayout = (LinearLayout) findViewById(R.id.mobile_validation_missedcall_voicemail_buttons_ll);
		enableIvMcTextLayout = (LinearLayout) findViewById(R.id.mobile_validation_enable_iv_mc_text_ll);
		enableDisableButtonsLayout = (LinearLayout) findViewById(R.id.mobile_validation_enable_disable_buttons_ll);


		// The four sections are made visible only when Engine.sendUiEvents is false; otherwise
		// they keep whatever visibility the layout gives them.
		if(!Engine.sendUiEvents) {
			enableIvMcLayout.setVisibility(View.VISIBLE);
			missedCallVoicemailButtonsLayout.setVisibility(View.VISIBLE);
			enableIvMcTextLayout.setVisibility(View.VISIBLE);
			enableDisableButtonsLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void refreshUi()
	{
		// The front end's number is shown with a leading "+", so "15551234567" is displayed as
		// "+15551234567".
		loggedInNumberText.setText("+" + Engine.getInstance().getFrontEnd().getLoggedInNumber());
	}

	private void initClickListeners() {
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.mobile_validation_enable_btn:
					Intent intent = new Intent(
							MobileNumberValidationActivity.this,
							InstaVoiceSetupActivity.class);
					// The flag value 1 tells the setup screen it was opened from here; it also
					// receives the country code and number it needs.
					intent.putExtra("FROM_MOBILE_NUMBER_VALIDATION", 1);
					intent.putExtra("country_code", Engine.getInstance().getFrontEnd().getCountryCode());
					intent.putExtra("ph_number", Engine.getInstance().getFrontEnd().getLoggedInNumber());
					startActivity(intent);
					// Finishing here means Back from the setup screen does not return to this
					// prompt.
					finish();
					break;
				case R.id.mobile_validation_not_now_btn:
					finish();
					break;
				default:
					break;
				}
			}
		};

		enableButton.setOnClickListener(clickListener);
		notNowButton.setOnClickListener(clickListener);
	}

	@Override
	public void onCreateContent(Bundle savedInstanceState)
	{
		setContentView(R.layout.mobilenumbervalidation);
		WelravoApp.getAppHelper().setTag("MobileNumberValidationActivity");
		initViews();
		initClickListeners();
	}
	

	@Override
	public void onPreCreate(Bundle bundleFromSS) 
	{
		
	}
}
