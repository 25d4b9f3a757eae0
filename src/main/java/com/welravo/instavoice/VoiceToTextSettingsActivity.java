package com.welravo.instavoice;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;

/**
 * Voice-to-text switch of the settings. It can be turned on only where the country offers
 * voice-to-text (country_manual_trans); a change is saved as usr_manual_trans and sent to the
 * server with update_settings (event 61).
 */
public class VoiceToTextSettingsActivity extends BaseActivity {

    private SwitchCompat voiceToTextSwitch = null;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.voice_to_text_settings);
        findViewById(R.id.setting_ll_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        voiceToTextSwitch = (SwitchCompat) findViewById(R.id.voice_to_text_switch);
        voiceToTextSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserSettingsBean settings = getUserSettings();
                // Only a change made by the user is saved, not the one refreshUi makes.
                if (settings == null || settings.isUsr_manual_trans() == isChecked) {
                    return;
                }
                settings.setUsr_manual_trans(isChecked);
                Engine.getInstance().getFrontEnd().setVoiceToTextEnabled(isChecked);
                Engine.getInstance().getNotificationManager().saveUserSettings(settings);
            }
        });
    }

    @Override
    protected void refreshUi() {
        UserSettingsBean settings = getUserSettings();
        voiceToTextSwitch.setEnabled(settings != null && settings.isCountry_manual_trans());
        voiceToTextSwitch.setChecked(settings != null && settings.isUsr_manual_trans());
    }

    @Override
    public void handleEvent(Message msg) {
        // 59 and 61: settings fetched or saved.
        if ((msg.what == 59 || msg.what == 61) && handleResultCode(msg.arg1)) {
            refreshUi();
        }
    }
}
