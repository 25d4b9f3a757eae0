/*
 * Shows a settings screen with one switch that mirrors the demographic analytics flag held in the
 * engine's front-end AppConfig. Each refresh looks up the views, fetches that config, wires the
 * back button and the switch listener, and then sets the switch from the stored flag. Flipping the
 * switch writes the flag back to the config and turns advertising-ID collection on the
 * application's analytics Tracker on or off to match.
 */
package com.welravo.instavoice;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;

public class AnalyticsActivity extends BaseActivity{

    LinearLayout leftBtnLayout, demographicsLayout;
    TextView titleView;

    SwitchCompat locationSwitch;

    private View.OnClickListener backClickListener = null;

    /**
     * Fetched in initViews on each refresh; refreshUi and the switch listener both read it, so it
     * is null until the first refresh has run.
     */
    AppConfig analyticsSettings = null;



    @Override
    protected void onPreCreate(Bundle icicle) {

    }

    @Override
    protected void onCreateContent(Bundle icicle) {

        setContentView(R.layout.analytics_settings);
    }

    @Override
    protected void refreshUi() {

        initViews();
        setupListeners();

        // Runs after the listener is attached, so if the stored flag differs from the switch's
        // current state, the listener fires and re-applies the flag to the tracker.
        locationSwitch.setChecked(analyticsSettings.isAnalyticsDemographic());
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.setting_tv_settings_title);
        titleView.setText(getResources().getString(R.string.settings_analytics));
        leftBtnLayout = (LinearLayout) findViewById(R.id.setting_ll_left_btn);
        TextView locTrackingText = (TextView) findViewById(R.id.setting_tv_analytics_loc_settings);
        demographicsLayout = (LinearLayout) findViewById(R.id.setting_ll_analytics_demograph);
        locationSwitch = (SwitchCompat) findViewById(R.id.setting_ll_analytics_loc_on_off);

        analyticsSettings = Engine.getInstance().getFrontEnd();
    }

    private void setupListeners(){
        backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (view.getId()){

                    case R.id.setting_ll_left_btn:

                        finish();
                        break;
                }
            }
        };
        locationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                switch (compoundButton.getId()){
                    case R.id.setting_ll_analytics_loc_on_off:
                        Tracker mTracker = ((WelravoApp) getApplication()).getTracker();
                        analyticsSettings.setAnalyticsDemographic(isChecked);
                        mTracker.enableAdvertisingIdCollection(isChecked);
                        // Re-syncs the switch with what the config now reports; CompoundButton
                        // only calls its listener on a real state change, so this does not loop
                        // when the value already matches.
                        locationSwitch.setChecked(analyticsSettings.isAnalyticsDemographic());
                        break;
                }
            }
        });

        leftBtnLayout.setOnClickListener(backClickListener);
    }
}
