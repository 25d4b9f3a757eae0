/*
 * Shows and edits the social sharing settings: connecting or disconnecting two social accounts, a
 * main sharing switch, and an auto-post switch for each account. Settings live in a
 * UserSettingsBean loaded through getUserSettings. refreshConnectionState paints every view from
 * that bean, and the switch listener writes each change back into the bean and sends the whole
 * bean out through persistSettings. Clicks on the account rows start connect or disconnect calls
 * on the Engine singleton, and results that come back later as messages in handleEvent reload the
 * bean and repaint the screen. bindViews must run before setupListeners, because the listeners are
 * attached to the views it looks up.
 */
package com.welravo.instavoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;

public class ShareSettingsActivity extends BaseActivity {

    /**
     * Looks up the same view id as fbFriendBackground, so both fields refer to one row: this
     * reference gets the click listener and the other one gets its background changed.
     */
    private LinearLayout fbFriendLayout = null;

    /**
     * Looks up the same view id as twFriendBackground, in the same way as the Facebook row.
     */
    private LinearLayout twFriendLayout = null;

    /**
     * Main sharing switch. Its checked state follows the front end's enabled flag, and it is reset
     * from that flag when a change is made offline.
     */
    private SwitchCompat voboloSwitch = null;

    /**
     * Its tag is set to "y" or "n" to mirror the Twitter post-enabled value, both on repaint and
     * when a change is applied.
     */
    private SwitchCompat autoTwSwitch = null;

    /**
     * Its tag is set to "y" or "n" only by applyFbAutoPost, not by the repaint.
     */
    private SwitchCompat autoFbSwitch = null;

    private View.OnClickListener clickListener = null;

    /**
     * Shared by all three switches. refreshConnectionState detaches it and then reattaches it, so
     * setupListeners must assign it before any repaint, or the switches end up with no listener at
     * all.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = null;

    /**
     * Null until refreshUi or a handled event fills it from getUserSettings. Each reload replaces
     * the object, so edits made through the apply methods live only in the current object until
     * persistSettings sends it.
     */
    private UserSettingsBean userSettings = null;

    private TextView fbConnectText = null;

    private LinearLayout fbFriendBackground = null;

    private LinearLayout twFriendBackground = null;

    private TextView twConnectText = null;

    /**
     * Its visibility, and that of the Twitter wrapper, is decided by the front end's enabled flag
     * at the end of refreshConnectionState.
     */
    private LinearLayout autoFbVoboloWrapper = null;

    private LinearLayout autoTwVoboloWrapper = null;

    private LinearLayout leftButton = null;

    private TextView titleText = null;

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
    }

    /**
     * Reacts only to the event codes listed in the switch; msg.arg1 carries a result code, and all
     * other codes are ignored.
     */
    @Override
    public void handleEvent(Message msg) {

        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logInfo("handleEvent() : EventType= " + msg.what);
        }
        switch (msg.what) {
            case 21:
            case 23:
            case 32:
            case 33:
            case 59:
            case 71:
            case 74:
            case 75:
            case 77:
            case 99:
            case 100:
            case 101:
            case 102:
                // The result code is checked first; if handleResultCode returns false, the old
                // bean and the current views are kept as they are.
                if (handleResultCode(msg.arg1)) {
                    userSettings = getUserSettings();
                    refreshConnectionState();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Paints the switches, labels and backgrounds from userSettings, and does nothing while it is
     * null. A connected account shows the disconnect label on a grey border along with its saved
     * auto-post value. An account that is not connected shows its connect background and has its
     * auto-post switch forced off.
     */
    private void refreshConnectionState() {
        if (userSettings != null) {
            // All three listeners are put back together near the end, after the last setChecked
            // call, so none of the repainting here reaches persistSettings.
            voboloSwitch.setOnCheckedChangeListener(null);
            autoFbSwitch.setOnCheckedChangeListener(null);
            autoTwSwitch.setOnCheckedChangeListener(null);
            if (userSettings.isFb_connected()) {
                fbConnectText.setVisibility(View.VISIBLE);
                fbConnectText.setText(R.string.fb_tw_disconnect);
                fbFriendBackground
                        .setBackgroundResource(R.drawable.roundborder_grey);
                // setChecked calls checkedListener whenever the state actually changes, so the
                // listener is detached while the refresh sets the switches.
                autoFbSwitch.setChecked(userSettings.isFb_post_enabled());
                ((TextView) findViewById(R.id.setting_tv_auto_fb_settings))
                        .setTextColor(getResources().getColor(R.color.gray));
            } else {
                ((TextView) findViewById(R.id.setting_tv_auto_fb_settings))
                        .setTextColor(getResources().getColor(R.color.lightgray));
                fbConnectText.setText("");
                fbFriendBackground
                        .setBackgroundResource(R.drawable.facebook_connect_settings);
                // Turning the switch off here only changes the view; the post flag in the bean
                // keeps its saved value.
                autoFbSwitch.setChecked(false);
            }

            if (userSettings.isTw_connected()) {
                twConnectText.setVisibility(View.VISIBLE);
                twConnectText
                        .setText(getString(R.string.fb_tw_disconnect));
                twFriendBackground
                        .setBackgroundResource(R.drawable.roundborder_grey);
                ((TextView) findViewById(R.id.setting_tv_auto_tw_settings))
                        .setTextColor(getResources().getColor(R.color.gray));

                autoTwSwitch.setChecked(userSettings.isTw_post_enabled());
                if (userSettings.isTw_post_enabled()) {
                    twConnectText.setVisibility(View.VISIBLE);
                    autoTwSwitch.setTag("y");
                } else {
                    autoTwSwitch.setTag("n");
                }
            } else {
                ((TextView) findViewById(R.id.setting_tv_auto_tw_settings))
                        .setTextColor(getResources().getColor(R.color.lightgray));
                autoTwSwitch.setChecked(false);
                // Twitter's label is hidden when not connected, while Facebook's label is only
                // emptied.
                twConnectText.setVisibility(View.GONE);
                twFriendBackground
                        .setBackgroundResource(R.drawable.twitter_connect_settings);
            }

            // The front end flag is copied from the bean before the visibility check below, so the
            // wrappers follow the value that was just loaded.
            Engine.getInstance().getFrontEnd().setVbEnabled(userSettings.isVb_enable());
            voboloSwitch.setChecked(userSettings.isVb_enable());
            voboloSwitch.setOnCheckedChangeListener(checkedListener);
            autoFbSwitch.setOnCheckedChangeListener(checkedListener);
            autoTwSwitch.setOnCheckedChangeListener(checkedListener);
            // Wrapper visibility is set here from the front end flag, so this call decides the
            // final visibility every time it runs, including the run at the end of
            // setVoboloEnabled.
            if (Engine.getInstance().getFrontEnd().isVbEnabled()) {
                autoFbVoboloWrapper.setVisibility(View.VISIBLE);
                autoTwVoboloWrapper.setVisibility(View.VISIBLE);
            } else {
                autoFbVoboloWrapper.setVisibility(View.GONE);
                autoTwVoboloWrapper.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the channels banner through AppUtils for this activity; refreshUi calls it on every
     * refresh.
     */
    private void openSocialHelp() {
        AppUtils.showChannelsBanner(ShareSettingsActivity.this, true, null);
    }

    /**
     * Stores the Facebook auto-post value in the bean and on the switch and tags the switch "y" or
     * "n"; nothing happens if no settings are loaded. The listener calls it with the value the
     * switch already holds, so setChecked changes nothing and fires no second event. It does not
     * save anything; the caller follows it with persistSettings.
     */
    private void applyFbAutoPost(boolean checked) {
        if (userSettings != null) {
            userSettings.setFb_post_enabled(checked);
            autoFbSwitch.setChecked(checked);
            if (checked) {
                autoFbSwitch.setTag("y");
            } else {
                autoFbSwitch.setTag("n");
            }
        }

    }

    /**
     * Does the same for Twitter as applyFbAutoPost does for Facebook, logging on entry when debug
     * logging is on. Saving is again left to the caller.
     */
    private void applyTwAutoPost(boolean checked) {

        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logDebug(
                    "postVobolotoTW() : Enter  ");
        }
        if (userSettings != null) {
            userSettings.setTw_post_enabled(checked);
            autoTwSwitch.setChecked(checked);
            if (checked) {
                autoTwSwitch.setTag("y");
            } else {
                autoTwSwitch.setTag("n");
            }
        }

    }

    /**
     * Builds one click listener for the two account rows and the back button, and one checked
     * listener for the three switches, then attaches them. The view fields must already be bound.
     */
    private void setupListeners() {

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.setting_ll_left_btn:
                        goBack();
                        break;

                    // Facebook row: with no network, only a message is shown. Otherwise a
                    // confirmation dialog comes first, with connect or disconnect wording chosen
                    // from the current bean.
                    case R.id.setting_ll_fb_friend_on_off:
                        if (userSettings != null) {
                            if (!AppUtils
                                    .isNetworkAvailable(getApplicationContext())) {
                                showMessage(
                                        AppUtils.getNetworkStrengthMessage(ShareSettingsActivity.this
                                                .getApplicationContext()), Gravity.TOP,
                                        false, 0);
                                // Leaving the switch here means no dialog is built while offline.
                                break;
                            }
                            AlertDialog.Builder builder = createDialogBuilder();

                            if (!userSettings.isFb_connected()) {
                                builder.setTitle(R.string.facebook_confirmation);
                                builder.setMessage(R.string.facebook_confirmation_des);
                            } else {
                                builder.setTitle(R.string.facebook_disconnect_confirmation);
                                builder.setMessage(R.string.facebook_disconnect_conf_des);
                            }
                            builder.setCancelable(false)
                                    .setNegativeButton(R.string.dialog_negative_button, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                                            /* Not required */
                                        }
                                    })
                                    .setPositiveButton(R.string.dialog_positive_button,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {
                                                    // The bean is checked again when the button is
                                                    // pressed, not when the dialog was built, so the
                                                    // action matches the connection state at that
                                                    // moment.
                                                    if (!userSettings
                                                            .isFb_connected()) {
                                                        // The pending channel is recorded first, with the
                                                        // same code that the connect call below then uses.
                                                        Engine.getInstance()
                                                                .getNotificationManager()
                                                                .setPendingChannel(
                                                                        21);
                                                        Engine.getInstance()
                                                                .getSocialConnector()
                                                                .connect(
                                                                        ShareSettingsActivity.this,
                                                                        21,
                                                                        false, 6);
                                                    } else {

                                                        ChatResult fb_disconnect_gcm_sent = Engine
                                                                .getInstance()
                                                                .getNotificationManager()
                                                                .disconnectChannel(
                                                                        "fb");
                                                        // A null result shows nothing. Status 101 counts as
                                                        // success and shows a toast; any other status goes
                                                        // to handleResultCode.
                                                        if (fb_disconnect_gcm_sent != null) {
                                                            if (fb_disconnect_gcm_sent.status == 101) {
                                                                showToast(getResources().getString(
                                                                        R.string.settings_disconnect_fb));
                                                            } else {
                                                                handleResultCode(fb_disconnect_gcm_sent.status);
                                                            }
                                                        }
                                                    }

                                                }
                                            });
                            AlertDialog dialog = builder.create();
                            if (!dialog.isShowing()) {
                                dialog.show();
                            }
                        }
                        break;

                    // Twitter row: unlike Facebook, connecting starts at once with no dialog; only
                    // disconnecting asks for confirmation.
                    case R.id.setting_ll_tw_friend_on_off:
                        if (userSettings != null) {
                            if (!AppUtils
                                    .isNetworkAvailable(getApplicationContext())) {
                                showMessage(
                                        AppUtils.getNetworkStrengthMessage(
                                                ShareSettingsActivity.this
                                                        .getApplicationContext()),
                                        Gravity.TOP, false, 0);
                                break;
                            }
                            if (!userSettings.isTw_connected()) {
                                // The order is the same as for Facebook: the pending channel is
                                // set first, then connect is called with the same code.
                                Engine.getInstance()
                                        .getNotificationManager()
                                        .setPendingChannel(22);
                                Engine.getInstance()
                                        .getSocialConnector()
                                        .connect(
                                                ShareSettingsActivity.this,
                                                22,
                                                false, 6);
                            } else {

                                AlertDialog.Builder builder = createDialogBuilder();

                                builder.setTitle(R.string.tw_disconnect_confirmation);
                                builder.setMessage(R.string.tw_disconnect_conf_des);
                                builder.setCancelable(false)
                                        .setNegativeButton(R.string.dialog_negative_button, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                        /* Not required */
                                            }
                                        }).setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {

                                        ChatResult tw_disconnect_gcm_sent = Engine
                                                .getInstance()
                                                .getNotificationManager()
                                                .disconnectChannel(
                                                        "tw");
                                        // A null result shows nothing. Status 101 counts as
                                        // success and shows a toast; any other status goes to
                                        // handleResultCode.
                                        if (tw_disconnect_gcm_sent != null) {
                                            if (tw_disconnect_gcm_sent.status == 101) {
                                                showToast(getResources().getString(
                                                        R.string.settings_disconnect_tw));
                                            } else {
                                                handleResultCode(tw_disconnect_gcm_sent.status);
                                            }
                                        }
                                    }
                                });

                                AlertDialog dialog = builder
                                        .create();
                                if (!dialog.isShowing()) {
                                    dialog.show();
                                }

                            }
                        }
                        break;

                    default:
                        break;
                }

            }
        };

        checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // When offline, the switch is put back to its previous state
                switch (buttonView.getId()) {
                    // For the main switch, the offline reset reads the front end flag, which still
                    // holds the last applied value, instead of flipping the new value.
                    case R.id.setting_ll_vobolo_on_off:

                        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
                            showMessage(AppUtils.getNetworkStrengthMessage(ShareSettingsActivity.this.getApplicationContext()),
                                    Gravity.TOP,
                                    false, 0);
                            voboloSwitch.setChecked(Engine.getInstance()
                                    .getFrontEnd().isVbEnabled());
                        } else {
                            // When online, the new value goes to the front end and the bean, and
                            // then the whole bean is sent.
                            setVoboloEnabled(isChecked);
                            persistSettings();
                        }
                        break;
                    case R.id.setting_ll_auto_fb_on_off:

                        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
                            showMessage(AppUtils.getNetworkStrengthMessage(ShareSettingsActivity.this.getApplicationContext()),
                                    Gravity.TOP,
                                    false, 0);
                            autoFbSwitch.setChecked(autoFbSwitch
                                    .isChecked() ? false : true);
                        } else {
                            // Auto-post can change only while settings are loaded and the account
                            // is connected; otherwise the switch is flipped back and nothing is
                            // saved.
                            if (userSettings != null
                                    && userSettings.isFb_connected()) {
                                applyFbAutoPost(isChecked);
                                persistSettings();
                            } else {
                                autoFbSwitch.setChecked(autoFbSwitch
                                        .isChecked() ? false : true);
                            }
                        }
                        break;
                    case R.id.setting_ll_auto_tw_on_off:

                        if (!AppUtils
                                .isNetworkAvailable(getApplicationContext())) {
                            showMessage(
                                    AppUtils.getNetworkStrengthMessage(ShareSettingsActivity.this
                                            .getApplicationContext()),
                                    Gravity.TOP, false, 0);
                            autoTwSwitch.setChecked(autoTwSwitch.isChecked() ? false
                                    : true);
                        } else {
                            // Applies the same rule as the Facebook case, checked against the
                            // Twitter connection.
                            if (userSettings != null
                                    && userSettings.isTw_connected()) {
                                applyTwAutoPost(isChecked);
                                persistSettings();
                            } else {
                                autoTwSwitch.setChecked(autoTwSwitch.isChecked() ? false
                                        : true);
                            }
                        }
                        break;
                    default:
                        break;
                }

            }
        };

        // Both rows and the back button share clickListener, which dispatches on the view id.
        fbFriendLayout.setOnClickListener(clickListener);
        twFriendLayout.setOnClickListener(clickListener);
        voboloSwitch.setOnCheckedChangeListener(checkedListener);
        autoTwSwitch.setOnCheckedChangeListener(checkedListener);
        autoFbSwitch.setOnCheckedChangeListener(checkedListener);
        leftButton.setOnClickListener(clickListener);

    }

    /**
     * Sets the main sharing value in the front end and in the bean, raises the engine's
     * sharedFlagE, and repaints. It reads userSettings without a null check, so settings must
     * already be loaded.
     */
    protected void setVoboloEnabled(boolean checked) {

        Engine.getInstance().getFrontEnd().setVbEnabled(checked);
        userSettings.setVb_enable(checked);
        if (!Engine.getInstance().getFrontEnd().isVbEnabled()) {
            autoFbVoboloWrapper.setVisibility(View.VISIBLE);
            autoTwVoboloWrapper.setVisibility(View.VISIBLE);
        } else {
            autoFbVoboloWrapper.setVisibility(View.GONE);
            autoTwVoboloWrapper.setVisibility(View.GONE);
        }
        // The flag is raised on each change, before the repaint.
        Engine.getInstance().sharedFlagE = true;
        // The repaint sets the wrapper visibility again from the front end flag, after the lines
        // above have set it.
        refreshConnectionState();

    }

    /**
     * Order matters: the layout is inflated, then the views are bound, then the listeners are
     * attached. Settings are not loaded here; refreshUi does that.
     */
    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.share_settings);
        bindViews();
        setupListeners();
    }

    /**
     * On every call it reloads the bean, repaints, logs the screen as "Social Share" and shows the
     * channels banner.
     */
    @Override
    public void refreshUi() {

        userSettings = getUserSettings();
        refreshConnectionState();
        // The screen is logged on every refresh, not only on the first display.
        Engine.getInstance().contactSyncHelper.logScreen("Social Share");
        openSocialHelp();
    }

    /**
     * Looks up every view field from the share_settings layout; the friend-row and background
     * fields share ids, so each pair refers to one view.
     */
    private void bindViews() {
        fbFriendLayout = (LinearLayout) findViewById(R.id.setting_ll_fb_friend_on_off);
        twFriendLayout = (LinearLayout) findViewById(R.id.setting_ll_tw_friend_on_off);
        voboloSwitch = (SwitchCompat) findViewById(R.id.setting_ll_vobolo_on_off);
        autoTwSwitch = (SwitchCompat) findViewById(R.id.setting_ll_auto_tw_on_off);
        autoFbSwitch = (SwitchCompat) findViewById(R.id.setting_ll_auto_fb_on_off);
        fbConnectText = (TextView) findViewById(R.id.setting_tv_fb_connect);
        fbFriendBackground = (LinearLayout) findViewById(R.id.setting_ll_fb_friend_on_off);
        twConnectText = (TextView) findViewById(R.id.setting_tv_tw_friend_connect);
        twFriendBackground = (LinearLayout) findViewById(R.id.setting_ll_tw_friend_on_off);
        autoFbVoboloWrapper = (LinearLayout) findViewById(R.id.setting_ll_auto_fb_vobolo_wrapper);
        autoTwVoboloWrapper = (LinearLayout) findViewById(R.id.setting_ll_auto_tw_vobolo_wrapper);
        leftButton = (LinearLayout) findViewById(R.id.setting_ll_left_btn);
        titleText = (TextView) findViewById(R.id.setting_tv_settings_title);

        // The title comes from a string resource and is set once, when the views are bound.
        titleText.setText(getResources().getString(R.string.settings_sharing_heading));

    }

    /**
     * Calls the superclass's back handling directly; the back button in the layout uses this.
     */
    public void goBack() {

        super.onBackPressed();

    }

    /**
     * Sends the full bean through the notification manager's updateSettings, and sends nothing
     * when the bean is null. Callers apply their change to the bean before calling this.
     */
    protected void persistSettings() {
        if (userSettings != null) {
            Engine.getInstance().getNotificationManager().updateSettings(userSettings);

        }
    }

}
