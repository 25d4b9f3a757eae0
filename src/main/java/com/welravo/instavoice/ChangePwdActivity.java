/*
 * Lets the signed-in user change their password. onCreateContent builds the click listener before
 * initViews attaches it to the back arrow and the change button. Tapping change runs
 * changePassword, which checks the three fields locally against the stored password and the length
 * limits from WelravoActivity, and only then sends a UserBean holding the new password through
 * Engine.updateProfile. The reply arrives as event 79 in handleEvent, which saves the remembered
 * new password to the front end on an ok status, shows a toast either way and closes the screen.
 */
package com.welravo.instavoice;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.respbeans.UpdateProfileResponse;

public class ChangePwdActivity extends BaseActivity {

    /**
     * The upper left arrow layout.
     */
    private RelativeLayout leftArrowLayout = null;

    /**
     * The old password field.
     */
    private EditText oldPasswordField = null;

    /**
     * The new password field.
     */
    private EditText newPasswordField = null;

    /**
     * The new password confirmation field.
     */
    private EditText confirmPasswordField = null;

    /**
     * the button to change the password.
     */
    private Button changePasswordButton = null;

    /**
     * Android generic on click listener.
     */
    private View.OnClickListener clickListener = null;

    private String tag = "ChangePwdActivity";

    /**
     * text containing the new password.
     */
    private String newPassword = null;

    /**
     * Initializes all the views.
     */
    private void initViews() {
        leftArrowLayout = (RelativeLayout)findViewById(R.id.change_pass_ll_leftarrow);
        leftArrowLayout.setOnClickListener(clickListener);
        oldPasswordField = (EditText)findViewById(R.id.change_pass_et_old_pass);
        newPasswordField = (EditText)findViewById(R.id.change_pass_et_new_pass);
        confirmPasswordField = (EditText)findViewById(R.id.change_pass_et_new_pass_again);
        changePasswordButton = (Button)findViewById(R.id.change_pass_change_pass_btn);
        changePasswordButton.setOnClickListener(clickListener);
        TextView changepwdTitleView = (TextView)findViewById(R.id.change_pass_tv_changepss_title);
    }

    /**
     * Method to setup all the click listeners in the current Activity.
     */
    private void setupClickListener() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()) {
                    case R.id.change_pass_change_pass_btn: {
                        if (Engine.debugLog) WelravoApp.getAppHelper().debug("onClick() : change password button clicked.");
                        changePassword();


                        break;
                    }

                    case R.id.change_pass_ll_leftarrow: {
                        if (Engine.debugLog) WelravoApp.getAppHelper().debug("onClick() : Header back button clicked.");
                        finish();
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }



    /**
     * Method to change the password
     */
    private void changePassword() {
        if (Engine.debugLog) WelravoApp.getAppHelper().debug("changePassword() : inside change password method");
        String oldPwd = this.oldPasswordField.getText().toString();
        // Kept in a field because the server reply is handled later in handleEvent, which writes
        // this value into the front end only after the update succeeds.
        this.newPassword = this.newPasswordField.getText().toString();
        String confPasswd = this.confirmPasswordField.getText().toString();

        // Checks run in a fixed order and only the first failure is reported: empty fields, old
        // password mismatch, too short, too long, confirmation mismatch, all spaces, then too
        // short after trimming.
        if (!TextUtils.isEmpty(oldPwd) && !TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confPasswd)) {

            String storedPwd = Engine.getInstance().getFrontEnd().getPassword();
            if (!oldPwd.equals(storedPwd)) {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().debug("changePassword() : old password does not match the logged in user's password");
                showToast(getString(R.string.old_pwd_not_matched), 81, false, 0);

            } else if (newPassword.length() < WelravoActivity.minPasswordLength) {
                String toast_message = this.getResources().getString(R.string.pwd_min_limit);
                showToast(toast_message, 49, false, 0);

            } else if (newPassword.length() > WelravoActivity.maxPasswordLength)  {
                String toast_message = this.getResources().getString(R.string.pwd_max_limit);
                showToast(toast_message, 49, false, 0);
            } else if (!newPassword.equals(confPasswd)) {
                String toast_message = getString(R.string.pwd_not_match);
                showToast(toast_message, 49, false, 0);
            } else if (newPassword.trim().length() == 0 || confPasswd.trim().length() == 0) {
                String toast_message = this.getResources().getString(R.string.pwd_cannot_be_all_spaces);
                showToast(toast_message, 49, false, 0);
            }  else if (newPassword.trim().length() < WelravoActivity.minPasswordLength || confPasswd.trim().length() < WelravoActivity.minPasswordLength) {
                String toast_message = this.getResources().getString(R.string.pwd_leading_spaces);
                showToast(toast_message, 49, false, 0);
            } else {
                UserBean ubean = new UserBean();
                ubean.setPwd(newPassword);
                Engine.getInstance().getFrontEnd().emptyText = Engine.getInstance().getFrontEnd().getLoginId();
                Engine.getInstance().getFrontEnd().fetchTime = Engine.getInstance().getFrontEnd().getIvUserId();
                // The request token of the returned ChatResult goes straight to handleResultCode;
                // if updateProfile returns null, nothing further happens here and no message is
                // shown.
                ChatResult r = Engine.getInstance().updateProfile(ubean);
                if (r != null) {
                    int token = r.requestToken;
                    handleResultCode(token);
                }
            }
        } else {
            String toast_message = getString(R.string.field_is_empty);
            showToast(toast_message, 81, false, 0);
        }
    }

    @Override
    public void onPreCreate(Bundle icicle) {
        uiType = 10;
    }

    @Override
    public void handleEvent(Message msg) {
        if (Engine.debugLog) WelravoApp.getAppHelper().debug("handleEvent() : ENTER");
        if (msg == null) {
            if (Engine.debugLog) WelravoApp.getAppHelper().error("handleEvent() : message is null.");
        } else {
            if (Engine.debugLog) WelravoApp.getAppHelper().info("handleEvent() : EventType= " + msg.what);
            super.handleEvent(msg);
            switch(msg.what) {
                case 79 : {
                    // The response is only read when handleResultCode accepts arg1; otherwise the
                    // event is dropped and the screen stays open.
                    boolean b = handleResultCode(msg.arg1);
                    if (b) {
                        // msg.obj is cast to UpdateProfileResponse, so event 79 must carry that
                        // type.
                        UpdateProfileResponse resp = (UpdateProfileResponse)msg.obj;
                        String status = resp.getStatus();
                        // The status is compared case-insensitively; any other value counts as an
                        // error, and the server's error reason is shown.
                        if ("ok".equalsIgnoreCase(status)) {
                            if (Engine.debugLog) WelravoApp.getAppHelper().debug("handleEvent() : response status os ok.");
                            Engine.getInstance().getFrontEnd().setPassword(this.newPassword);
                            showToast(getString(R.string.pwd_changed), 49, false,
                                    2);
                        } else {
                            if (Engine.debugLog) WelravoApp.getAppHelper().debug("handleEvent() : response status is error.");
                            showToast(resp.getError_reason(), 49, false,
                                    2);
                        }
                        // Runs for both ok and error replies, so a failed change also closes the
                        // screen and the user must reopen it to retry.
                        finish();
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

    @Override
    public void onCreateContent(Bundle icicle) {

        setContentView(R.layout.change_password);
        WelravoApp.getAppHelper().logTag(tag);
        uiType = 10;
        // setupClickListener must come before initViews, because initViews attaches clickListener
        // to the back arrow and the change button; swapped, both would get null and ignore taps.
        setupClickListener();
        initViews();
        if (Engine.debugLog) WelravoApp.getAppHelper().info("onCreate() : UIType= " + uiType);
    }

    @Override
    protected void refreshUi() {
        // Reports this screen to tracking on each UI refresh.
        Engine.getInstance().contactSyncHelper.trackScreen("Change Password");
    }
}
