package com.welravo.reachme.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import com.welravo.instavoice.calllog.VoipCallLog;
import com.welravo.instavoice.calllog.VoipCallLogMgr;
import com.welravo.instavoice.nbv2.R;
import com.welravo.reachme.service.LogUploadTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for a rating of the call that just ended (extra "log", a VoipCallLog) and then submits the
 * call log with it. Leaving the screen without rating submits the log unrated.
 */
public class RateDialogActivity extends Activity implements View.OnClickListener {

    private VoipCallLog callLog;
    private RatingBar ratingBar;
    private String rating;

    /**
     * Sends the call log to the server (voip_call_log) and uploads the SIP log with the call
     * details. rating becomes the quality; without one an unrated log is marked "NotSet" unless it
     * already carries a quality. resetLog "true" clears the SIP log once it is uploaded.
     */
    public static void submitRating(VoipCallLog callLog, String rating, String resetLog) {
        if (rating != null)
            callLog.setQuality(rating);
        else if (callLog.getQuality() == null)
            callLog.setQuality("NotSet");
        VoipCallLogMgr.sendVoipCallLog(callLog);

        JSONObject callJson = new JSONObject();
        try {
            callJson.put("call_id", callLog.getMessageGuid());
            callJson.put("from_phone", callLog.getFromPhone());
            callJson.put("to_phone", callLog.getContactId());
            callJson.put("status", callLog.getStatus());
            callJson.put("duration", callLog.getDuration());
            callJson.put("quality", callLog.getQuality());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new LogUploadTask().execute(callJson.toString(), resetLog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callLog = (VoipCallLog) getIntent().getSerializableExtra("log");
        if (callLog == null) {
            finish();
            return;
        }
        setContentView(R.layout.reachme_rate_dialog_layout);
        setFinishOnTouchOutside(false);
        ratingBar = (RatingBar) findViewById(R.id.call_rating_bar);
        findViewById(R.id.rate_submit_btn).setOnClickListener(this);
        findViewById(R.id.rate_cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rate_submit_btn && ratingBar.getRating() > 0)
            rating = String.valueOf((int) ratingBar.getRating());
        finish();
    }

    @Override
    protected void onDestroy() {
        if (callLog != null && isFinishing()) {
            submitRating(callLog, rating, "true");
            callLog = null;
        }
        super.onDestroy();
    }
}
