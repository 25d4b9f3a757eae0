/*
 * Shows a help screen with several contact rows and an inline support email form, switching
 * between the two layouts inside one activity. onCreateContent binds the views, wires one shared
 * click listener and prefills the sender address. The listener then sends each row either to the
 * engine's feedback helper or to the email form. The emailMode flag records which layout is
 * showing and is read by the left button and by back, so every path that swaps the layouts also
 * updates it. A validated send builds a SendEmail request and hands it to Engine.sendEmail.
 */
package com.welravo.instavoice;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.reqbean.SendEmail;
import com.welravo.instavoice.utility.AppUtils;

import java.util.ArrayList;

public class NeedHelpActivity extends BaseActivity {

    private LinearLayout sendIvLayout = null;
    private LinearLayout sendFbLayout = null;
    private LinearLayout sendTwLayout = null;
    private LinearLayout sendEmLayout = null;
    private LinearLayout emailLayout = null;
    private LinearLayout mainLayout = null;
    private LinearLayout leftBtnLayout = null;
    private Button cancelButton = null;
    private Button sendButton = null;
    /**
     * Read from the notification manager in bindViews. A value of 35 hides the sendIvLayout row,
     * 24 shows it, and any other value leaves the layout's own visibility.
     */
    private int sourceMode = -1;
    private EditText emailContent = null;
    private EditText emailSubject = null;
    private View.OnClickListener clickListener = null;
    private ImageView leftArrowView = null;
    /**
     * True only while the email form is visible. The email row sets it, and send, cancel, the left
     * button and back clear it.
     */
    private boolean emailMode = false;
    /**
     * Loaded at the end of onCreateContent and passed to startConversation when the sendIvLayout
     * row is tapped.
     */
    private UserSettingsBean userSettings = null;
    private TextView subHeadText = null;

    /**
     * SHOW_FORCED keeps the keyboard up until it is explicitly hidden. The left button, cancel and
     * a validated send hide it again.
     */
    private void showKeyboard() {

        ((android.view.inputmethod.InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(android.view.inputmethod.InputMethodManager.SHOW_FORCED,android.view.inputmethod.InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Puts the first name from AppUtils.getGoogleAccountNames into the emailSubject field, which
     * this screen validates and sends as the sender address, then focuses the message body. A null
     * or empty list leaves the field untouched. The email row calls this each time it opens the
     * form, so an address typed earlier is overwritten whenever a name exists.
     */
    private void fillDefaultEmail() {

        ArrayList<String> accountNames = AppUtils.getGoogleAccountNames(getApplicationContext());
        if(accountNames == null || accountNames.size() == 0) {
            return;
        }
        emailSubject.setText(accountNames.get(0));
        emailContent.requestFocus();
    }

    private void setupClickListeners() {

        // One listener serves all seven clickable views and dispatches on the view id, so a new
        // clickable view needs both a case here and a setOnClickListener call below.
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                switch (arg0.getId()){
                    case R.id.needhelp_ll_send_iv:
                        startConversation("IVSupport", userSettings);
                        Engine.getInstance().getFeedbackHelper().openFeedback(NeedHelpActivity.this, 28, true, 19);
                        break;
                    case R.id.needhelp_ll_send_tw:
                        // Cancels notification 34 before opening feedback with the same value; the
                        // next case does the same with 33.
                        Engine.getInstance().getNotificationManager().cancel(34);
                        Engine.getInstance().getFeedbackHelper().openFeedback(NeedHelpActivity.this,
                                34, false, 19);

                        break;
                    case R.id.needhelp_ll_send_fb:
                        Engine.getInstance().getNotificationManager().cancel(33);
                        Engine.getInstance().getFeedbackHelper().openFeedback(NeedHelpActivity.this,
                                33, false, 19);
                        break;
                    case R.id.needhelp_ll_send_em:
                        // The flag is set before the layouts swap, so the left button and back
                        // treat the screen as the email form.
                        emailMode = true;
                        fillDefaultEmail();
                        mainLayout.setVisibility(View.GONE);
                        emailLayout.setVisibility(View.VISIBLE);
                        emailContent.requestFocus();
                        showKeyboard();
                        break;
                    case R.id.needhelp_btn_send:
                        if (!isValidEmail(emailSubject.getText().toString().trim())) {
                             showToast(getString(R.string.sent_email_address),
                                     81, false, 0);
                        } else if (emailContent.getText().toString().trim().length() == 0) {
                             showToast(getString(R.string.sent_email_content),
                                     81, false, 0);
                        } else {
                            // The form closes and the keyboard hides only after both checks pass.
                            // The body and address are sent as typed, without the trimming used
                            // for validation.
                            emailMode = false;
                            mainLayout.setVisibility(View.VISIBLE);
                            emailLayout.setVisibility(View.GONE);
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(emailSubject.getWindowToken(), 0);
                            SendEmail sendEmail = new SendEmail();
                            sendEmail.setBody(emailContent.getText().toString());
                            sendEmail.setCmd("send_email");
                            sendEmail.setRecipient_type("support");
                            if(!TextUtils.isEmpty(emailSubject.getText().toString())){
                              sendEmail.setFrom_email(emailSubject.getText().toString());
                            }
                            // The request goes out before the network check, which only decides
                            // which toast appears. The body is cleared only when the network is up
                            // and the result code is 101; in every other case the text stays for
                            // another try.
                            ChatResult result = Engine.getInstance().sendEmail(sendEmail);
                            if (AppUtils
                                    .isNetworkAvailable(getApplicationContext())) {
                                if (result != null
                                        && result.resultCode == 101) {
                                     showToast(getString(R.string.sent_email),
                                             81, false, 0);
                                     emailContent.setText("");
                                }
                            } else
                                 showToast(AppUtils
                                                 .getNetworkStrengthMessage(getApplicationContext()),
                                         81, false, 0);
                        }
                        break;
                    case R.id.needhelp_btn_cancel:
                        // Unlike the left button and back, cancel also empties both fields.
                        emailMode = false;
                        mainLayout.setVisibility(View.VISIBLE);
                        emailLayout.setVisibility(View.GONE);
                        emailContent.setText("");
                        emailSubject.setText("");
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(emailSubject.getWindowToken(), 0);
                        break;
                    case R.id.needhelp_ll_left_btn:
                        // In email mode the left button acts as a back step to the main layout and
                        // keeps the typed text; otherwise it opens feedback with 7.
                        if (emailMode) {
                            emailLayout.setVisibility(View.GONE);
                            mainLayout.setVisibility(View.VISIBLE);
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(
                                    emailSubject.getWindowToken(), 0);
                            emailMode = false;
                        } else {
                            Engine.getInstance().getFeedbackHelper().openFeedback(NeedHelpActivity.this,
                                    7, true, 19);

                        }
                        break;
                }

            }
        };
        sendIvLayout.setOnClickListener(clickListener);
        sendTwLayout.setOnClickListener(clickListener);
        sendFbLayout.setOnClickListener(clickListener);
        sendEmLayout.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        leftBtnLayout.setOnClickListener(clickListener);
    }

    /**
     * Must run before setupClickListeners and fillDefaultEmail, which both use the views found
     * here.
     */
    private void bindViews() {
        sourceMode = Engine.getInstance().getNotificationManager()
                .getSourceMode();

        subHeadText = (TextView) findViewById(R.id.needhelp_tv_sub_head);
        leftBtnLayout = (LinearLayout) findViewById(R.id.needhelp_ll_left_btn);
        TextView sendIvText = (TextView) findViewById(R.id.needhelp_tv_send_iv);
        TextView sendFbText = (TextView) findViewById(R.id.needhelp_tv_send_fb);
        TextView sendTwText = (TextView) findViewById(R.id.needhelp_tv_send_tw);
        TextView sendEmText = (TextView) findViewById(R.id.needhelp_tv_send_em);
        sendIvLayout = (LinearLayout) findViewById(R.id.needhelp_ll_send_iv);
        sendTwLayout = (LinearLayout) findViewById(R.id.needhelp_ll_send_tw);
        sendFbLayout = (LinearLayout) findViewById(R.id.needhelp_ll_send_fb);
        sendEmLayout = (LinearLayout) findViewById(R.id.needhelp_ll_send_em);
        emailLayout = (LinearLayout) findViewById(R.id.needhelp_ll_email);
        mainLayout = (LinearLayout) findViewById(R.id.needhelp_ll_main);
        cancelButton = (Button) findViewById(R.id.needhelp_btn_cancel);
        sendButton = (Button) findViewById(R.id.needhelp_btn_send);
        emailContent = (EditText) findViewById(R.id.needhelp_email_content);
        emailSubject = (EditText) findViewById(R.id.needhelp_email_subject);
        TextView emailHeading = (TextView) findViewById(R.id.needhelp_head_top_email_heading);
        leftArrowView = (ImageView) findViewById(R.id.needhelp_iv_leftarrow);
        if (sourceMode == 35) {
            sendIvLayout.setVisibility(View.GONE);
        } else if (sourceMode == 24) {
            sendIvLayout.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onPreCreate(Bundle savedInstanceState) {
    }

    @Override
    public void handleEvent(Message msg) {
        super.handleEvent(msg);
    }

    /**
     * Returns true only when the whole sequence matches Patterns.EMAIL_ADDRESS. Surrounding spaces
     * make it fail, which is why the caller trims first.
     */
    boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    /**
     * In email mode, back returns to the main layout instead of leaving, and the fields are not
     * cleared.
     */
    @Override
    public void onBackPressed() {
        if (emailMode) {
            emailLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            emailMode = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.need_help);
        emailMode = false;
        // Views are bound before listeners are attached and before the address is prefilled, since
        // both steps use those views.
        bindViews();
        setupClickListeners();
        fillDefaultEmail();
        // Fetched after the listeners exist. It is read only when the sendIvLayout row is tapped,
        // and by then it is set.
        userSettings = getUserSettings();
    }

    @Override
    protected void refreshUi() {

    }
}
