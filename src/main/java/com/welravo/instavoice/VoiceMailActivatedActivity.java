/*
 * Confirms that the voicemail and missed call service is active. onCreateContent inflates the
 * layout, renders the HTML service message and sets the voicemail screen status, and refreshUi
 * fills in the user's display number. The OK button opens the recording screen and closes this
 * one.
 */
package com.welravo.instavoice;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;

public class VoiceMailActivatedActivity extends BaseActivity
{
	private TextView phoneNumberView = null;
	private void initViews()
	{
		Button okButton = (Button) findViewById(R.id.ok_button);
		phoneNumberView = (TextView) findViewById(R.id.phone_number_tv);
		TextView changeIdTextView = (TextView) findViewById(R.id.iv_vm_mc_msg_tv);
		String text = getResources().getString(R.string.iv_voice_mail_missed_call_service_msg);
		// The string resource contains HTML markup, which fromHtml turns into styled text.
		changeIdTextView.setText(Html.fromHtml(text));
		okButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(VoiceMailActivatedActivity.this, VoicemailRecordingActivity.class);
				startActivity(intent);
				// finish removes this confirmation from the back stack, so pressing back on the
				// recording screen does not return here.
				finish();
			}
		});
	}
	
	@Override
	protected void onPreCreate(Bundle savedInstanceState) {
		screenId = 23;
	}

	@Override
	protected void onCreateContent(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_voice_mail_activated);                               
		this.initViews();
		// Sets voicemail screen status 10 each time the layout is created.
		Engine.getInstance().getFrontEnd().setVoicemailScreenStatus(10);
	}

	@Override
	protected void refreshUi()
	{
		phoneNumberView.setText(Engine.getInstance().getFrontEnd().getDisplayPhoneNumber());
	}
	
}
