/*
 * Shows privacy details and reports the user's choice. The next button stores acceptance in
 * AppConfig and finishes, while back stores refusal. Both paths return result code 1 with an
 * "ACCEPTED" boolean extra, so a caller must read the extra, not the code, to tell them apart.
 */
package com.welravo.instavoice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.CarrierThemePrefs;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;

public class PrivacyDetailsActivity extends AppCompatActivity {
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent data = new Intent();
            data.putExtra("ACCEPTED", true);
            AppConfig.getInstance().setUserAcceptedPrivacy(Boolean.valueOf(true));
            PrivacyDetailsActivity.this.setResult(1, data);
            PrivacyDetailsActivity.this.finish();
        }
    };

    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("ACCEPTED", false);
        AppConfig.getInstance().setUserAcceptedPrivacy(Boolean.valueOf(false));
        setResult(1, data);
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.applyThemeColor(this, CarrierThemePrefs.getThemeColor(this));
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of it.
        requestWindowFeature(1);
        setContentView(R.layout.activity_privacy_details);
        findViewById(R.id.next_btn).setOnClickListener(this.nextClickListener);
    }

    protected void onResume() {
        super.onResume();
    }
}
