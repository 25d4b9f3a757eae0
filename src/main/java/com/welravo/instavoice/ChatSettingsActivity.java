/*
 * Chat settings screen that lets the user pick a voice recording length of 30 sec, 1 Min or 2 Min
 * by dragging an icon along a three-section track, and turn location sharing on or off. Settings
 * come from getUserSettings into the settings field. loadSettings and updateUi copy them onto the
 * screen, and user changes are written back through saveSettings to the engine's notification
 * manager. Turning sharing on goes through PermissionManager with request code 12, and
 * permissionCallback applies the choice later. shareLocationChecked, permissionRequested and
 * updatingUi carry state between the switch listener, that callback and refreshUi.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.PermissionUtils;

/**
 * Chat settings: voice record duration slider and location sharing switch.
 */
public class ChatSettingsActivity extends BaseActivity {
    private LinearLayout leftButton = null;
    private RelativeLayout slideWrapper = null;
    private LinearLayout slideIcon = null;
    private LinearLayout slideInnerLeft = null;
    private LinearLayout slideInnerCenter = null;
    private LinearLayout slideInnerRight = null;
    /**
     * Layout params the icon had when a drag started, captured by the icon's own touch listener on
     * ACTION_DOWN.
     */
    ViewGroup.LayoutParams dragLayoutParams;
    private View innerLeftView = null;
    private View innerRightView = null;
    private View innerCenterView= null;

    private TextView slideDuration = null;

    private SwitchCompat shareLocSwitch = null;
	
	private TextView settingsTitle = null;

    /**
     * Left margin in pixels for the slide icon, recomputed by setSlideDuration for each duration.
     */
    private int slideMargin = 0;

    private View.OnClickListener leftButtonClickListener = null;
    private View.OnTouchListener slideTouchListener = null;


    /**
     * Set by the icon's ACTION_DOWN and cleared on the wrapper's ACTION_UP; the wrapper listener
     * moves the icon only while this is true.
     */
    private boolean dragging = false;
    /**
     * The icon view being moved; it is assigned on touch down and set back to null on release.
     */
    private View dragView = null;
    private int dragStartX = 0;

    /**
     * Stays null when getUserSettings returns nothing; dragging, switch-off saving and permission
     * saving all check for that.
     */
    private UserSettingsBean settings = null;

    private boolean shareLocationChecked = false; //last state chosen on the share location switch

    /**
     * Set whenever the permission flow takes the user away, so the next refreshUi skips one reload
     * of the settings.
     */
    private boolean permissionRequested = false;

    private boolean updatingUi = false; //true while updateUi sets the switch from stored settings

    private void initViews() {
        settingsTitle = (TextView) findViewById(R.id.setting_tv_settings_title);
        settingsTitle.setText(getResources().getString(R.string.settings_chat_heading));
        leftButton = (LinearLayout) findViewById(R.id.setting_ll_left_btn);
        slideWrapper = (RelativeLayout) findViewById(R.id.setting_chat_slide_wrapper);
        slideIcon = (LinearLayout) findViewById(R.id.setting_chat_slide_icon);
        slideInnerLeft = (LinearLayout) findViewById(R.id.setting_chat_slide_inner_left);
        slideInnerRight = (LinearLayout) findViewById(R.id.setting_chat_slide_inner_right);
        slideInnerCenter = (LinearLayout) findViewById(R.id.setting_chat_slide_inner_center);
        innerLeftView = (View) findViewById(R.id.setting_chat_slide_inner_left_view);
        innerCenterView = (View) findViewById(R.id.setting_chat_slide_inner_center_view);
        innerRightView = (View) findViewById(R.id.setting_chat_slide_inner_right_view);
        slideDuration = (TextView) findViewById(R.id.setting_chat_slide_duration);
        shareLocSwitch = (SwitchCompat) findViewById(R.id.setting_ll_share_loc_on_off);
    }

    /**
     * Any stored record time other than the three accepted strings (compared ignoring case),
     * including null or empty, is treated as "2 Min". For example "45 sec" shows "2 Min" on the
     * slider.
     */
    private void loadSettings() {
        settings = getUserSettings();
        if (settings != null) {
            updateUi();
            String rTime = "";
            if (!TextUtils.isEmpty(settings.getRecordTime())) {
                rTime = settings.getRecordTime();
            }
            if (!rTime.equalsIgnoreCase("30 sec") && !rTime.equalsIgnoreCase("1 Min") && !rTime.equalsIgnoreCase("2 Min")) {
                rTime = "2 Min";
                setSlideDuration(rTime);
            } else {
                setSlideDuration(rTime);
            }
        } else {
            setSlideDuration("2 Min");
        }
    }

    /**
     * The switch shows the engine front end's share location flag, not the bean's share_location
     * field.
     */
    private void updateUi() {
        setSlideDuration(settings.getRecordTime() == null ? "" : settings.getRecordTime());
        System.out.println("Update UI Share Location value While display : : " + Engine.getInstance().getFrontEnd().isShareLocation() );
        // Guards the programmatic setChecked; without it, restoring a stored "on" state would
        // start a permission request as if the user had tapped the switch.
        updatingUi = true;
        shareLocSwitch.setChecked(Engine.getInstance().getFrontEnd().isShareLocation());
        updatingUi = false;
    }

    /**
     * Tests only the icon's left edge against v's horizontal span on screen, with strict bounds.
     * With v at x=100 and width 200, an icon at 150 is over it, but icons at 100 or 300 are not.
     */
    private boolean isSlideIconOver(View v) {
        int locV[] = new int[2];
        int loc[] = new int[2];
        v.getLocationOnScreen(locV);
        slideIcon.getLocationOnScreen(loc);
        int xV = locV[0];
        int w = v.getWidth();
        int x = loc[0];
        if (x > xV && x < (xV + w))
            return true;
        else
            return false;
    }

    /**
     * Positions are fractions of 70% of the display width. On a 1080 px wide display that is 756,
     * so "2 Min" gets 756 minus 50dp, "1 Min" gets 378 minus 27dp, and "30 sec" gets 0. Unknown or
     * empty strings show as "2 Min". Only the view changes; the bean is left untouched.
     */
    private void setSlideDuration(String str) {
        String slideText = "2 Min";
        int w = getWindowManager().getDefaultDisplay().getWidth();
        slideMargin = (int) ((w * 0.7)) - (int) getResources().getDimension(R.dimen.chat_settings_50dp);
        if (str.equalsIgnoreCase("1 Min")) {
            slideMargin = (int) ((w * 0.7) / 2) - (int) getResources().getDimension(R.dimen.chat_settings_27dp);
            slideText = "1 Min";
        }
        if (str.equalsIgnoreCase("30 sec")) {
            slideMargin = 0;
            slideText = "30 sec";
        }
        slideDuration.setText(slideText);
        // Fresh params each call place the icon purely by its left margin inside the wrapper.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lp.setMargins(slideMargin, 0, 0, 0);
        slideIcon.setLayoutParams(lp);
    }

    private void findOptionalViews() {
        TextView autoDeleteTv = (TextView) findViewById(R.id.setting_tv_share_loc_settings);
        TextView autoDeleteTitleTv = (TextView) findViewById(R.id.setting_chat_view_record_title);
    }

    /**
     * Must run after initViews, because it dereferences leftButton and shareLocSwitch.
     */
    private void setupListeners() {
        leftButtonClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.setting_ll_left_btn:
                        goBack();
                        break;
                    default:
                        break;
                }
            }
        };
        leftButton.setOnClickListener(leftButtonClickListener);

        shareLocSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (updatingUi) {
                    return;
                }
                // Without a network the switch is put back to the engine's current value, so it
                // does not show a state that was never saved.
                if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
                        showMessage(AppUtils.getNetworkStrengthMessage(getApplicationContext()), Gravity.BOTTOM, false, 0);
                    shareLocSwitch.setChecked(Engine.getInstance().getFrontEnd().isShareLocation());
                } else {
                    // Kept in a field because the permission callback, which runs later, decides
                    // what to save from it.
                    shareLocationChecked = isChecked;
                    if (shareLocationChecked) {
                        // enabling needs the location permission first; the callback saves the setting
                        PermissionManager.requestPermissions(12,
                                ChatSettingsActivity.this, permissionCallback, PermissionUtils.locationPermissions);
                    } else {
                        // Switching off needs no permission and is saved at once; with no settings
                        // loaded, the switch is reverted instead.
                        if (settings == null) {
                            shareLocSwitch.setChecked(Engine.getInstance().getFrontEnd().isShareLocation());
                        } else {
                            Engine.getInstance().getFrontEnd().setShareLocation(shareLocationChecked);
                            // The bean takes the value read back from the front end, so both agree
                            // after saving.
                            settings.setShare_location(Engine.getInstance().getFrontEnd().isShareLocation());
                            saveSettings(settings);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        uiType = 6;
    }

    @Override
    public void handleEvent(Message msgFromEngine){

        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logDebug("handleEvent() : EventType= " + msgFromEngine.what);
        }
        // For these four event codes, arg1 carries a result code. Only when handleResultCode
        // accepts it are the settings re-read. A null re-read leaves the screen as it was but
        // makes settings null, which disables dragging and saving.
        switch (msgFromEngine.what) {
            case 23:
            case 59:
            case 61:
            case 77:
                int rc = msgFromEngine.arg1;
                if (handleResultCode(rc)) {
                    settings = getUserSettings();
                    if (settings != null) {
                        updateUi();
                    }
                }
                break;
        }
    }

    /**
     * Snaps the icon to the target view's screen x minus 37dp, clamped at 0. For example, a target
     * at x=400 with 37dp equal to 111 px gives a margin of 289.
     */
    protected void positionSlideIcon(View v) {
        int loc[] = new int[2];
        v.getLocationOnScreen(loc);
        int x = loc[0] - (int) getResources().getDimension(R.dimen.chat_settings_37dp);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lp.setMargins((x <= 0) ? 0 : x, 0, 0, 0);
        slideIcon.setLayoutParams(lp);
    }

    /**
     * A null bean only shows the "not saved" message; nothing reaches the notification manager.
     */
    protected void saveSettings(UserSettingsBean user_bean) {
        if (null == user_bean) {
            showMessage(getString(R.string.settings_not_saved), Gravity.BOTTOM, false, 0);
        } else {
            Engine.getInstance().getNotificationManager().saveUserSettings(
                    user_bean);
        }
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views, and initViews must come before
        // setupListeners uses them.
        setContentView(R.layout.chats_settings);
        initViews();
        setupListeners();
        findOptionalViews();

        // Only arms the drag and returns false, so the down event is not consumed here and can
        // reach the wrapper's listener, which then tracks the move and the release.
        slideIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        dragStartX = (int) event.getX();
                        dragView = v;
                        dragLayoutParams = v.getLayoutParams();
                        dragging = true;
                        break;
                }
                return false;
            }
        });

        slideTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                int action = event.getActionMasked();
                int w = slideIcon.getWidth();
                int pw = slideWrapper.getWidth();
                // Touches are handled only after the icon armed a drag and settings are loaded.
                // Otherwise false is returned and the wrapper ignores touches that started
                // elsewhere.
                if (dragging && settings != null) {
                    switch (action) {
                        case MotionEvent.ACTION_MOVE: {
                            int x = (int) event.getX();
                            // The finger x, in wrapper coordinates, minus the icon width and 15dp
                            // becomes the left margin, clamped to between 0 and the wrapper width
                            // minus 50dp. With a 756 px wrapper, 50dp equal to 150 px, a finger at
                            // 500, an icon 120 wide and 15dp equal to 45, the margin is 335, and
                            // the maximum is 606.
                            x = x - w - (int) getResources().getDimension(R.dimen.chat_settings_15dp);
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            x = (x <= 0) ? 0 : x;
                            x = (x >= (pw - getResources().getDimension(R.dimen.chat_settings_50dp))) ? (pw - (int) getResources().getDimension(R.dimen.chat_settings_50dp)) : x;
                            lp.setMargins(x, 0, 0, 0);
                            dragView.setLayoutParams(lp);
                            ret = true;
                            break;
                        }
                        case MotionEvent.ACTION_DOWN:
                            ret = true;
                            break;
                        // The center section is tested first, then the right one. A release over
                        // neither, including one outside the track, falls to "30 sec" on the left.
                        case MotionEvent.ACTION_UP: {
                            dragView = null;
                            String duration = "2 Min";
                            dragging = false;
                            // snap the icon to the section it was released over
                            if (isSlideIconOver(slideInnerCenter)) {
                                duration = "1 Min";
                                positionSlideIcon(innerCenterView);
                            } else {
                                if (isSlideIconOver(slideInnerRight)) {
                                    duration = "2 Min";
                                    positionSlideIcon(innerRightView);
                                } else {
                                    duration = "30 sec";
                                    positionSlideIcon(innerLeftView);
                                }
                            }

                            ret = true;
                            // Only the bean's record time is changed and saved; nothing on the
                            // engine front end is updated for the duration.
                            settings.setRecordTime(duration);
                            slideDuration.setText(duration);
                            saveSettings(settings);
                            break;
                        }
                        default:
                            ret = true;
                    }
                }
                return ret;
            }
        };

        slideWrapper.setOnTouchListener(slideTouchListener);
    }

    @Override
    public void refreshUi() {
        // returning from the permission dialog or settings screen must not reload the settings
        if (permissionRequested) {
            // Consumes the flag once, so returning from the permission dialog or app settings does
            // not overwrite the switch with stored values.
            permissionRequested = false;
        } else {
            loadSettings();
            // The screen is tracked each time the settings are actually reloaded.
            Engine.getInstance().contactSyncHelper
                    .trackScreen("Chat Settings");
        }
    }

    /**
     * Every callback acts only on request code 12, the code used by the share location switch;
     * other codes are ignored.
     */
    PermissionManager.PermissionCallback permissionCallback = new PermissionManager.PermissionCallback() {
        @Override
        public void onRationaleNeeded(PermissionManager.PermissionRequester requester, Activity activity, int requestCode, String[] permissions) {
            switch (requestCode) {
                case 12:
                    // When a rationale would be needed, the permission is requested again
                    // directly, without an explanation step.
                    requester.requestDirect(ChatSettingsActivity.this, requestCode, permissions);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPermissionsGranted( int requestCode, String[] permissions) {
            switch (requestCode) {
                case 12:
                    // Settings may never have loaded, so one more fetch is tried before giving up.
                    if (settings == null) {
                        settings = getUserSettings();
                    }
                    if (settings == null) {
                        showMessage(getString(R.string.settings_not_saved), Gravity.BOTTOM, false, 0);
                        shareLocSwitch.setChecked(Engine.getInstance().getFrontEnd().isShareLocation());
                    } else {
                        System.out.println("isChecked : : : "+shareLocationChecked);
                        Engine.getInstance().getFrontEnd().setShareLocation(shareLocationChecked);
                        if (shareLocationChecked) {
                            // Only when sharing is being enabled is an engine event queued, before
                            // the setting is saved.
                            Engine.getInstance().addEngineEvent(1, 111, null);
                        }
                        settings.setShare_location(Engine.getInstance().getFrontEnd().isShareLocation());
                        saveSettings(settings);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPermissionsDenied(int requestCode, String[] permissions,int[] grantResults) {
            switch (requestCode) {
                case 12:
                {
                    // Marks the pending return so refreshUi skips the reload, and then hands the
                    // denied permissions to ensurePermissions with a message pointing the user to
                    // settings.
                    permissionRequested = true;
                    AppUtils.ensurePermissions(getResources().getString(R.string.multiple_permissions_open_setting_msg),
                            permissions, ChatSettingsActivity.this, false);
                }
                break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestResult(PermissionManager.PermissionRequester requester, Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionManager.RequestOrigin origin) {
            switch (requestCode) {
                case 12:{
                    // Marks the pending return and asks for the permissions again directly.
                    permissionRequested = true;
                    requester.requestDirect(ChatSettingsActivity.this, requestCode, permissions);
                }
                break;
                default:
                    break;
            }
        }
    };
    /**
     * Runs the inherited back handling; the left header button calls this.
     */
    public void goBack() {
        super.onBackPressed();
    }
}
