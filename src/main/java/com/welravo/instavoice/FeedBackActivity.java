/*
 * Shows a feedback screen whose layout depends on the notification manager's UI type, and routes
 * its two active taps to other screens through the engine's navigator. initListeners must run
 * before initViews, because initViews attaches clickListener to the buttons and would attach null
 * otherwise. The engine replies through handleEvent: event 59 refreshes userSettings and event 62
 * reports by toast whether a comment was sent. The overridden handleResultCode shows a progress
 * dialog for code 101 and returns false, so both event cases skip their bodies for that code.
 */
package com.welravo.instavoice;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.respbeans.ResponseBean;

public class FeedBackActivity extends BaseActivity {

    private String tag = "FeedBackActivity";
    private EditText feedbackEditText = null;
    private Button instavoiceButton = null;
    private LinearLayout leftButtonLayout = null;
    private Button sendButton = null;
    private Button cancelButton = null;
    private int uiType = -1;
    private LinearLayout outsideLayout = null;
    private LinearLayout sendIvLayout = null;

    private View.OnClickListener clickListener = null;
    private MessageBean messageBean = null;
    private UserSettingsBean userSettings = null;

    private View.OnTouchListener touchListener = null;

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        // Screen type 17 is also the last argument of both openScreen calls below.
        screenType = 17;
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.feedback);
        WelravoApp.getAppHelper().setScreenName(tag);

        initListeners();

        initViews();

        if (Engine.debugLog)
            WelravoApp.getAppHelper().logInfo("onCreate() : UIType= "
                    + screenType);

        // Replaces the empty UserSettingsBean that initViews created with the stored settings.
        userSettings = getUserSettings();
    }

    @Override
    protected void refreshUi() {

    }

    private void initViews() {
        uiType = Engine.getInstance().getNotificationManager().getUiType();

        outsideLayout = (LinearLayout) findViewById(R.id.feedback_from_outside);
        feedbackEditText = (EditText) findViewById(R.id.feedback_edittext);
        sendButton = (Button) findViewById(R.id.feedback_send_btn);
        cancelButton = (Button) findViewById(R.id.feedback_cancel_btn);
        sendIvLayout = (LinearLayout) findViewById(R.id.feedback_ll_send_iv_msg);
        // sendIvLayout gets the same listener twice; the second assignment simply replaces the
        // first.
        sendIvLayout.setOnClickListener(clickListener);

        sendButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        sendIvLayout.setOnClickListener(clickListener);

        messageBean = new MessageBean();
        userSettings = new UserSettingsBean();

        instavoiceButton = (Button) findViewById(
                R.id.feedback_btn_instavoice_btn
        );

        leftButtonLayout = (LinearLayout) findViewById(
                R.id.feedback_ll_left_btn
        );
        leftButtonLayout.setOnClickListener(clickListener);

        // UI type 36 shows the outside layout and hides the send row; 27 does the reverse; any
        // other value leaves both as the layout file sets them.
        if (uiType == 36) {
            sendIvLayout.setVisibility(View.GONE);
            outsideLayout.setVisibility(View.VISIBLE);
        } else if (uiType == 27) {
            sendIvLayout.setVisibility(View.VISIBLE);
            outsideLayout.setVisibility(View.GONE);
        }
    }

    private void initListeners() {

        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the back layout and the send row have cases; taps on the send and cancel
                // buttons fall through with no action.
                switch (v.getId()) {
                    case R.id.feedback_ll_left_btn:


                        Engine.getInstance()
                                .getNavigator()
                                .openScreen(
                                        FeedBackActivity.this,
                                        7,
                                        true,
                                        17
                                );
                        break;

                    case R.id.feedback_ll_send_iv_msg:

                        sendIvLayout.setBackgroundResource(R.drawable.feedback_ivtext_bg);

                        // The feedback chat is prepared with the current userSettings before
                        // screen 28 opens.
                        prepareFeedbackChat(
                                "IVFeedback",
                                userSettings
                        );
                        Engine.getInstance()
                                .getNavigator()
                                .openScreen(
                                        FeedBackActivity.this,
                                        28,
                                        true,
                                        17
                                );
                        break;
                }
            }
        };

    }

    @Override
    protected boolean handleResultCode(int resultCode) {
        boolean errorHandled = false;
        switch (resultCode) {
            case 101:
                // Returns false for 101, so callers such as handleEvent skip their result handling
                // after the dialog appears.
                String msg = "sending  message to Welravo Team....";
                showProgressDialog(msg);
                break;
            default:
                errorHandled = super.handleResultCode(resultCode);
                break;
        }
        return errorHandled;
    }

    @Override
    public void handleEvent(Message msg) {

        if (Engine.debugLog)
            WelravoApp.getAppHelper().logInfo("handleEvent() : EventType= "
                    + msg.what);
        switch (msg.what) {

            case 59:
                if (handleResultCode(msg.arg1)) {
                    userSettings = getUserSettings();
                    if (userSettings == null) {
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logError("handleEvent() : usersetting is null");
                    } else {
                        // Only a ChatResult payload replaces the settings just loaded; any other
                        // object keeps them.
                        if (msg.obj instanceof ChatResult)
                            userSettings = (UserSettingsBean) ((ChatResult) msg.obj).payload;

                    }
                }
                break;

            case 62:
                if (handleResultCode(msg.arg1)) {
                    ResponseBean responseBean = (ResponseBean) msg.obj;
                    // Status "ok" or "error", compared ignoring case, picks the toast; any other
                    // status shows nothing.
                    if (responseBean.getStatus().equalsIgnoreCase("ok")) {
                        showToast(getString(R.string.comment_sent_successfully), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, true, 0);

                    } else if ("error".equalsIgnoreCase(responseBean.getStatus())) {
                        showToast(getString(R.string.comment_not_sent_successfully), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, true, 0);
                    }
                }
                break;

        }
    }

}
