/*
 * Binds the credit screen once in onCreateContent; on every resume BaseActivity then calls
 * refreshUi, which re-reads the quota string held by the front end. The shown count therefore
 * follows the latest quota without reopening the screen.
 */
package com.welravo.instavoice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Credits of the user: the "limit" of the quota JSON the server sent, and the way to the
 * purchase history.
 */
public class CreditDetailsActivity extends BaseActivity {

    private TextView creditsText = null;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.credit_details);
        // creditsText must be bound here because refreshUi runs after onCreateContent and writes
        // to it.
        creditsText = (TextView) findViewById(R.id.credits_title_tv);
        findViewById(R.id.credit_details_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.credits_history_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CreditDetailsActivity.this, PurchaseHistoryActivity.class));
            }
        });
    }

    @Override
    protected void refreshUi() {
        // Stays 0 when the quota string is null or empty, is not JSON, or has no integer "limit";
        // {"limit":25} shows 25.
        int credits = 0;
        String quotaStr = Engine.getInstance().getFrontEnd().getJsonQuotaStr();
        if (!TextUtils.isEmpty(quotaStr)) {
            try {
                credits = new JSONObject(quotaStr).getInt("limit");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        creditsText.setText(getString(R.string.settings_account_usercredits, String.valueOf(credits)));
    }
}
