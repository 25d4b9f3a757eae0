package com.welravo.instavoice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Toast;

import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.SupportContactBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.statemachine.UIStateMachine;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.MixpanelHelper;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.views.IndexableListView;

import java.util.ArrayList;

/**
 * Base of the app's screens. onCreate runs onPreCreate (intent and state set-up) and then
 * onCreateContent (layout and views); onResume makes this screen the one that receives the
 * engine's replies and then runs refreshUi. Replies arrive on the main thread in handleEvent,
 * with msg.what = event code, msg.arg1 = result code and msg.obj = the server response.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Result codes of the engine: 100 done, 101 sent and waiting for the reply. */
    private static final int RESULT_OK_CODE = 100;
    private static final int RESULT_PENDING = 101;
    private static final int RESULT_NO_NETWORK = -10006;

    public int uiType;
    public int screenId;
    public int screenType;
    public Toolbar toolbar;
    public int titleResId;
    public AudioPlayer audioPlayer = AudioPlayer.getInstance();

    protected ProgressDialog progressDialog;
    private DrawerLayout drawerLayout;

    /**
     * Posts an engine notification to the UI thread, where the current screen's handleEvent gets
     * it. Returns false when no UI handler exists yet or the message could not be queued.
     */
    public static boolean notifyUi(int eventType, ChatResult result) {
        Handler handler = Engine.getInstance().uiHandler;
        if (handler == null) {
            return false;
        }
        Message msg = handler.obtainMessage(eventType);
        if (result != null) {
            result.join();
            msg.arg1 = result.resultCode;
            msg.obj = result.response;
        }
        return handler.sendMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine's UI handler must be made on the main thread.
        if (Engine.getInstance().uiHandler == null) {
            Engine.getInstance().createUiHandler();
        }
        onPreCreate(savedInstanceState);
        onCreateContent(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The app's UI is in front again: clear what hiding it set (WelravoApp.onTrimMemory and
        // the screen-off receiver).
        Engine.sAppReady = true;
        Engine.getInstance().initFlagN = false;
        Engine.getInstance().getUiStateMachine().currentActivity = this;
        refreshUi();
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        UIStateMachine stateMachine = Engine.getInstance().getUiStateMachine();
        if (stateMachine.currentActivity == this) {
            stateMachine.currentActivity = null;
        }
        super.onDestroy();
    }

    /** The system's answer to a permission request goes to the screen's PermissionManager callback. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handleResult(this, requestCode, permissions, grantResults);
    }

    /** Reads the intent and saved state, before the layout is set. */
    protected void onPreCreate(Bundle savedInstanceState) {
    }

    /** Sets the layout and binds the views. */
    protected void onCreateContent(Bundle savedInstanceState) {
    }

    /** Runs on every resume, after the screen is set up. */
    protected void refreshUi() {
    }

    /** Entry point of the engine's UI handler. */
    public void handleMessage(Message msg) {
        handleEvent(msg);
    }

    /** An engine reply for this screen; msg.what is the event code. */
    public void handleEvent(Message msg) {
    }

    /**
     * Common handling of an engine result code. 101 (request sent) shows the progress dialog and
     * returns false. 100 closes it and returns true. Any other code closes it, shows the error
     * and returns false.
     */
    protected boolean handleResultCode(int resultCode) {
        switch (resultCode) {
            case RESULT_OK_CODE:
                dismissProgressDialog();
                return true;
            case RESULT_PENDING:
                showProgressDialog(getString(R.string.loading));
                return false;
            case RESULT_NO_NETWORK:
                dismissProgressDialog();
                showToast(getString(R.string.no_network_access), 49, false, 0);
                return false;
            default:
                dismissProgressDialog();
                showToast(getString(R.string.something_went_wrong), 49, false, 0);
                return false;
        }
    }

    public void onTextReceived(String text) {
    }

    /**
     * Makes the support contact of the category ("IVSupport" or "IVFeedback") the conversation
     * the conversation screen opens next. Nothing changes when the settings are not loaded (null)
     * or hold no such contact.
     */
    public void setupSupportConversation(String category, UserSettingsBean settings) {
        if (settings == null) {
            return;
        }
        ArrayList<SupportContactBean> contacts = settings.getSupportContact();
        if (contacts == null) {
            return;
        }
        for (SupportContactBean contact : contacts) {
            if (category.equalsIgnoreCase(contact.getSupportCatID())) {
                ProfileBean profile = new ProfileBean();
                profile.setIvUserId(Long.parseLong(contact.getContactId()));
                profile.setDispName(contact.getSupportCategory());
                ConversationBean conversation = new ConversationBean();
                conversation.setReceiverId(contact.getContactId());
                conversation.setReceiverType("iv");
                conversation.profileBean = profile;
                Engine.getInstance().getNotificationManager().setConversation(conversation);
                return;
            }
        }
    }

    public void setSupportContact(String category, UserSettingsBean settings) {
        setupSupportConversation(category, settings);
    }

    public void setChatContact(String category, UserSettingsBean settings) {
        setupSupportConversation(category, settings);
    }

    public void startConversation(String category, UserSettingsBean settings) {
        setupSupportConversation(category, settings);
    }

    public void prepareWebPage(String category, UserSettingsBean settings) {
        setupSupportConversation(category, settings);
    }

    public void prepareFeedbackChat(String category, UserSettingsBean settings) {
        setupSupportConversation(category, settings);
    }

    public void prepareSupportConversation(String category, UserSettingsBean settings) {
        setupSupportConversation(category, settings);
    }

    public void openConversation() {
    }

    public AudioPlayer getAudioPlayer() {
        return audioPlayer;
    }

    public UserSettingsBean getUserSettings() {
        return Engine.getInstance().getContactEngine().getUserSettings();
    }

    /**
     * Text for a server error code: the string error_code_&lt;code&gt; when there is one, else a
     * generic error text.
     */
    public String getErrorMessage(int errorCode) {
        int resId = getResources().getIdentifier("error_code_" + errorCode, "string", getPackageName());
        return getString(resId != 0 ? resId : R.string.something_went_wrong);
    }

    /**
     * Shows a toast at the given gravity. duration is Toast.LENGTH_SHORT or LENGTH_LONG. With
     * appContext set the toast is made on the application context, for screens that finish right
     * after.
     */
    public void showToast(CharSequence text, int gravity, boolean appContext, int duration) {
        Toast toast = Toast.makeText(appContext ? getApplicationContext() : this, text, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public void showToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(CharSequence text, int gravity, boolean appContext, int duration) {
        showToast(text, gravity, appContext, duration);
    }

    public void showMessage(String message) {
        showAlert(message);
    }

    public void showNotice(CharSequence text, int gravity, boolean appContext, int duration) {
        showToast(text, gravity, appContext, duration);
    }

    public void showTimedMessage(CharSequence text, int gravity, boolean appContext, int duration) {
        showToast(text, gravity, appContext, duration);
    }

    public void showQuotaMessage(CharSequence text, int gravity, boolean appContext, int duration) {
        showToast(text, gravity, appContext, duration);
    }

    public void showNetworkError(CharSequence text, int gravity, boolean appContext, int duration) {
        showToast(text, gravity, appContext, duration);
    }

    public void showMessageDialog(CharSequence text, int gravity, boolean appContext, int duration) {
        showToast(text, gravity, appContext, duration);
    }

    public void showStatus(CharSequence text, int gravity, boolean appContext, int duration) {
        showToast(text, gravity, appContext, duration);
    }

    public void showStatusMessage(CharSequence text, int gravity, boolean appContext, int duration) {
        showToast(text, gravity, appContext, duration);
    }

    public void setToastGravity(Toast toast, int gravity) {
        toast.setGravity(gravity, 0, 0);
    }

    public void showAlertDialog(String message) {
        showAlert(message);
    }

    public void showAlert(String message) {
        AlertDialog.Builder builder = getDialogBuilder();
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    public AlertDialog.Builder getDialogBuilder() {
        return new AlertDialog.Builder(this);
    }

    public AlertDialog.Builder createDialogBuilder() {
        return getDialogBuilder();
    }

    public AlertDialog.Builder getAlertDialogBuilder() {
        return getDialogBuilder();
    }

    public AlertDialog.Builder createAlertBuilder() {
        return getDialogBuilder();
    }

    public AlertDialog.Builder createAlertDialogBuilder() {
        return getDialogBuilder();
    }

    public void showProgressDialog(String message) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showProgressBar(String message) {
        showProgressDialog(message);
    }

    public void hideProgressBar() {
        dismissProgressDialog();
    }

    public void hideProgress() {
        dismissProgressDialog();
    }

    public void hideProgressDialog() {
        dismissProgressDialog();
    }

    /** Uses the toolbar as the action bar, with an up arrow. */
    public void setupToolbar(Toolbar bar) {
        toolbar = bar;
        if (bar != null) {
            setSupportActionBar(bar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /** Sets up the toolbar the screen has bound and gives it the title. */
    public void setupToolbar(String title, boolean rootScreen) {
        setupToolbar(toolbar);
        setToolbarTitle(title, rootScreen);
    }

    public void setToolbarTitle(String title) {
        setToolbarTitle(title, false);
    }

    /**
     * Shows the title in the action bar, taking the bound toolbar as action bar if there is none
     * yet. A root screen gets no up arrow.
     */
    public void setToolbarTitle(String title, boolean rootScreen) {
        if (getSupportActionBar() == null && toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(!rootScreen);
        } else {
            setTitle(title);
        }
    }

    public void setTitle(String title, boolean rootScreen) {
        setToolbarTitle(title, rootScreen);
    }

    public void setScreenTitle(String title) {
        setToolbarTitle(title);
    }

    /** Title from a string resource; the id is kept in titleResId. */
    public void setScreenTitle(Context context, int titleRes) {
        titleResId = titleRes;
        setToolbarTitle(context.getString(titleRes));
    }

    public void setupActionBar(Context context, int titleRes) {
        setScreenTitle(context, titleRes);
    }

    public void setupActionBarTitle(Context context, int titleRes) {
        setScreenTitle(context, titleRes);
    }

    public void setActionBarTitle(Context context, int titleRes) {
        setScreenTitle(context, titleRes);
    }

    public void setToolbarSubtitle(String subtitle, boolean rootScreen) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
            actionBar.setDisplayHomeAsUpEnabled(!rootScreen);
        }
    }

    /**
     * Side menu of screens whose layout has a drawer_layout with a navigation_view: settings,
     * profile and help.
     */
    public void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        if (drawerLayout == null || navigationView == null) {
            return;
        }
        Toolbar bar = toolbar != null ? toolbar : (Toolbar) findViewById(R.id.toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, bar,
                R.string.app_name, R.string.closeDrawer);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        Menu menu = navigationView.getMenu();
        menu.clear();
        menu.add(Menu.NONE, 6, Menu.NONE, R.string.menu_settings);
        menu.add(Menu.NONE, 15, Menu.NONE, R.string.my_profile_title);
        menu.add(Menu.NONE, 19, Menu.NONE, R.string.settings_help_caps);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                drawerLayout.closeDrawer(GravityCompat.START);
                switch (item.getItemId()) {
                    case 6:
                        startActivity(new Intent(BaseActivity.this, UserSettingsActivity.class));
                        return true;
                    case 15:
                        startActivity(new Intent(BaseActivity.this, MyProfileActivity.class));
                        return true;
                    case 19:
                        startActivity(new Intent(BaseActivity.this, NeedHelpActivity.class));
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    public void openSlideMenu() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /** Adds the screen to the session's visited screens for analytics. */
    public void setScreenName(String name) {
        Engine.getInstance().contactSyncHelper.trackScreen(name);
    }

    public void trackScreen(String name) {
        setScreenName(name);
    }

    public void setCurrentScreen(String name) {
        setScreenName(name);
    }

    /** Sends an analytics event. */
    public void logEvent(String eventName) {
        MixpanelHelper.getMixpanel().track(eventName);
    }

    /** The default Back of the screen, for subclasses that wrap onBackPressed. */
    public void handleBack() {
        super.onBackPressed();
    }

    public void handleBackPressed() {
        handleBack();
    }

    public void goBack() {
        handleBack();
    }

    /** The up arrow does what Back does on the screen. */
    public void navigateHome() {
        onBackPressed();
    }

    public void finishScreen() {
        finish();
    }

    public boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean isAppInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Moves the focus from one code digit field to the next as soon as a digit is typed.
     */
    public void linkCodeFields(int fromId, final int toId) {
        final EditText from = (EditText) findViewById(fromId);
        from.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                if (s.length() == 1) {
                    View next = findViewById(toId);
                    if (next != null) {
                        next.requestFocus();
                    }
                }
            }
        });
    }

    /** Hides the keyboard once the user starts scrolling the list. */
    public void setOnScrollListener(IndexableListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }
}
