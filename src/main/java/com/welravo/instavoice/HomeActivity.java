/*
 * Runs the home screen: three tabs (voicemail, missed calls or calls, chats) in a ViewPager, a
 * search header, a floating action menu, a speaker toggle and a banner for a VoIP call in
 * progress. onCreateContent finds the views, and refreshUi runs on each resume: it registers the
 * call receiver, marks tile data for reload, rebuilds the tabs through setupContent and then wires
 * the click listeners. pauseUi undoes playback, menu and tab state, either from onPause or from
 * focus loss, depending on useLegacyLifecycle. Engine events arrive in handleEvent keyed by
 * message.what and go to the fragment of the selected tab, found by comparing tabTitles against
 * the title constants, which depend on isReachMeMode. The VoipService is bound in onStart only
 * while a call is shown or accepted, and unbound in onStop or when the service calls dismiss.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.welravo.instavoice.adapter.TabPagerAdapter;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.chat.ChatsFragment;
import com.welravo.instavoice.chat.MissedCallFragment;
import com.welravo.instavoice.chat.VoiceMailFragment;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.receiver.VoipCallInfoReceiver;
import com.welravo.instavoice.respbeans.DeleteMsgResponse;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.respbeans.SendMessageResponse;
import com.welravo.instavoice.respbeans.UpdateGroupResponse;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioPlaybackHost;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.utility.ProximityPlayer;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.views.VoiceBarComponent;
import com.welravo.reachme.activity.InComingCallActivity;
import com.welravo.reachme.core.PushCallHandler;
import com.welravo.reachme.service.VoipService;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity implements StatusListener, AudioPlaybackHost, VoipService.CallUiListener {

    /**
     * Read once, when the class is first initialised, so the title constants below keep the
     * strings resolved at that moment.
     */
    private static Resources appResources = WelravoApp.getAppContext().getResources();

    /**
     * These titles act as keys: getTabTitle, getTabBadgeCount, getTabFragment and the routing in
     * handleEvent, performSearch and isPaused all compare the selected tab's title to them with
     * equals.
     */
    public static final String CALLS_TAB_TITLE = appResources.getString(R.string.calls_tab_title);
    public static final String MISSED_CALL_TITLE = appResources.getString(R.string.missedcall_text);
    public static final String VOICE_MAIL_TITLE = appResources.getString(R.string.voice_mail_text);
    public static final String CHATS_TITLE = appResources.getString(R.string.chats_text);

    /**
     * Static, so it outlives this instance: the delayed runnable in refreshUi sets it after
     * starting the intro, and the next refreshUi consumes it and returns before rebuilding
     * anything.
     */
    private static boolean introShown = false;
    /**
     * When false, pauseUi runs from onPause; when true, it runs from onWindowFocusChanged instead,
     * and focus gain also recreates the ProximityPlayer.
     */
    private boolean useLegacyLifecycle = AppUtils.isSamsungDevice();
    /**
     * Public and static, set from getScreenWidth in onCreateContent; it stays 0 until then.
     */
    public static int screenWidth = 0;
    ImageView homeSearchView;
    ImageView speakerStatusView;
    FloatingActionButton fab1;
    FloatingActionButton fab2;
    FloatingActionButton fab3;
    TextView callTimeView;
    RelativeLayout callInfoLayout;
    private VoipCallInfoReceiver callInfoReceiver = null;
    private boolean isReachMeMode = false;
    private Toolbar toolbar;

    private NavigationView navigationView;

    private ImageView backButton;

    private ImageView cancelButton;
    private RelativeLayout searchHeader;
    private EditText searchEditText;
    /**
     * One entry per tab position, built from getTabTitle in setupContent, so index 0 and 1 swap
     * titles when isReachMeMode is set; null until the first setupContent.
     */
    private String[] tabTitles = null;
    /**
     * Holds the VoiceMailFragment; getTabFragment hands it out for VOICE_MAIL_TITLE, which is tab
     * 0 normally and tab 1 when isReachMeMode is set.
     */
    private VoiceMailFragment callsFragment = null;
    private MissedCallFragment missedCallsFragment = null;
    private ChatsFragment chatsFragment = null;
    private Handler handler = null;
    private String tag = getClass().getSimpleName();
    View.OnClickListener fabClickListener = null;
    /**
     * The application context set in onCreateContent; the fab and menu listeners start activities
     * with it.
     */
    Context context = null;
    Menu menu = null;
    UserBean currentUser = null;
    FloatingActionMenu floatingMenu = null;
    /**
     * Refreshed from the front end on each refreshUi; while false a sync toast shows on
     * setupContent and on every tab change, and refreshUi calls startContactUpload.
     */
    boolean contactsSynced = false;

    TabPagerAdapter pagerAdapter = null;
    ViewPager viewPager = null;
    TabLayout tabLayout = null;
    VoipService voipService;
    /**
     * A ProximityPlayer, created and started in refreshUi or on focus gain under the legacy
     * lifecycle, and released and nulled by dismissDialog.
     */
    private ProximityPlayer progressDialog;
    private android.app.AlertDialog rateDialog;
    /**
     * True from the home_search click until closeSearch; while set, handleEvent reruns
     * performSearch after each refresh and a back press closes the search first.
     */
    private boolean searchOpen = false;
    /**
     * While true, the tab listener built in setupContent skips moving the pager, badge and fab;
     * onCreateContent and refreshUi set it, and setupContent and pauseUi clear it.
     */
    private boolean firstResume = false;
    /**
     * isPlaying reports this flag; setSearchActive sets it, while tab changes, pauseUi, isPaused
     * and several handleEvent cases clear it.
     */
    private boolean tabSearchActive = false;
    /**
     * Tiles read in refreshUi only to decide whether ChatTilesDataMgr must reload.
     */
    private ArrayList<BaseBean> cachedMessages = null;
    /**
     * Set when request code 1 is issued or needs a rationale; cleared when it is granted and in
     * resetCallState.
     */
    private boolean awaitingPermission = false;
    // Set while a permission dialog is showing so that onResume skips reloading
    private boolean permissionInFlight = false;
    /**
     * Read and cleared inside synchronized (voipConnection) in dismiss and onStop, so the two
     * unbind paths run unbindService at most once per binding.
     */
    boolean serviceBound = false;
    /**
     * Binds to the {@link VoipService} to receive call UI updates.
     */
    private ServiceConnection voipConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            serviceBound = true;
            Log.e("HomeActivity", "----------------------------------------------------onServiceConnected called");
            // The cast assumes the binder is VoipService's in-process LocalBinder.
            VoipService.LocalBinder binder = (VoipService.LocalBinder) service;
            voipService = binder.getService();
            // Registers this activity with the service as its CallUiListener.
            voipService.setActiveUiClient(HomeActivity.this);

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

            // Only the flag is cleared; voipService keeps its last reference.
            serviceBound = false;
            Log.e("HomeActivity", "----------------------------------------------------onServiceDisconnected");

        }
    };

    /**
     * Current display width in pixels.
     */
    private int getScreenWidth(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        HomeActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // widthPixels reflects the current orientation, so a rotated display reports its landscape
        // width.
        int screenWidth = displaymetrics.widthPixels;
        return screenWidth;
    }

    /**
     * Finds the home views and sets up the search field.
     */
    private void initViews() {

        // Runs first so callTimeView and callInfoLayout exist before resetCallInfo, setStatusText
        // or updateCallInfoVisibility dereference them.
        initCallInfo();

        searchEditText = (EditText) findViewById(R.id.search_view);
        backButton = (ImageView) findViewById(R.id.backBT);
        cancelButton = (ImageView) findViewById(R.id.cancelBT);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        searchHeader = (RelativeLayout) findViewById(R.id.header_ll);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // Must precede any getSupportActionBar call, such as the one in setActionBarAvatar, which
        // would otherwise get null.
        setSupportActionBar(toolbar);
        viewPager = (ViewPager) findViewById(R.id.pager);
        homeSearchView = (ImageView) findViewById(R.id.home_search);
        homeSearchView.setVisibility(View.VISIBLE);
        speakerStatusView = (ImageView) findViewById(R.id.speaker_status);
        speakerStatusView.setVisibility(View.VISIBLE);
        // Both calls rely on searchEditText found above: hideKeyboard reads its window token and
        // addSearchWatcher attaches to it.
        hideKeyboard();
        addSearchWatcher();

    }

    /**
     * Shows the profile picture in the action bar.
     */
    private void setActionBarAvatar(){

        ActionBar actionBar = getSupportActionBar();
        try {
            String url = Engine.getInstance().getFrontEnd().getProfilePicPath();
            int actionBarHeight = (int) getResources()
                    .getDimension(R.dimen.abc_action_bar_default_height_material);
            // The icon is sized to the action bar height divided by 1.75 and truncated; for
            // example a 168 px bar gives a 96 px square bitmap.
            int targetSize = (int) (actionBarHeight/1.75);
            // An empty path skips loading, and a null bitmap leaves the current icon unchanged.
            if(!TextUtils.isEmpty(url)){
                Bitmap loadedBitmap = AppUtils.loadBitmapWithRetry(url, targetSize, targetSize, true);
                if(loadedBitmap != null){actionBar.setIcon(new BitmapDrawable(getResources(), loadedBitmap));}
            }
        }catch(Exception e){}
    }



    /**
     * Finds the floating action buttons and wires the menu listeners.
     */
    private void initFloatingMenu() {
        floatingMenu = (FloatingActionMenu) findViewById(R.id.menu1);
        fab1 = (FloatingActionButton) floatingMenu.findViewById(R.id.fab1);
        fab2 = (FloatingActionButton) floatingMenu.findViewById(R.id.fab2);
        fab3 = (FloatingActionButton) floatingMenu.findViewById(R.id.fab3);

        // On the first pass fabClickListener is still null because setupContent runs before
        // setupClickListeners; setupClickListeners then attaches the listener once floatingMenu
        // exists.
        if (fabClickListener != null) {
            fab1.setOnClickListener(fabClickListener);
            fab2.setOnClickListener(fabClickListener);
            fab3.setOnClickListener(fabClickListener);
        }
        floatingMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A press while already open starts ContactActivity with FROM_ACTIVITY set to 1
                // and finishes this activity; the toggle below still runs in either case.
                if (floatingMenu.isOpened()) {
                    Intent intent1 = new Intent(context, ContactActivity.class);
                    intent1.putExtra("FROM_ACTIVITY", 1);
                    startActivity(intent1);
                    finish();
                }

                floatingMenu.toggle(true);
            }
        });
        floatingMenu.setClosedOnTouchOutside(true);
        floatingMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {

                if (floatingMenu != null) {
                    try {
                        // The overlay background appears only while the menu is open; closing
                        // returns it to transparent so the list underneath shows again, and
                        // resource errors are printed rather than thrown.
                        if (opened) {
                            floatingMenu.setBackgroundResource(R.drawable.floating_action_menu);
                            floatingMenu.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.fab_background_color, null));
                        } else {
                            floatingMenu.setBackgroundColor(Color.TRANSPARENT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Stops playback and resets the tab state when the screen goes away.
     */
    private void pauseUi() {
        dismissDialog();
        if (tabLayout != null) {
            // Saving the selected position here lets the next setupContent reopen the same tab
            // through setupViewPager.
            AppUtils.selectedHomeTab = tabLayout.getSelectedTabPosition();
        }
        // resetTabs stops fragment playback and stopPlayback stops the shared player, so nothing
        // keeps playing after the screen is left.
        resetTabs();
        stopPlayback();
        if (floatingMenu != null) {
            floatingMenu.close(true);
        }
        // Cleared so the tab listener acts on user taps until the next refreshUi sets it again.
        firstResume = false;
        tabSearchActive = false;
    }

    private void dismissDialog() {
        if (progressDialog != null) {
            // Releasing and nulling it lets refreshUi or a focus gain create a fresh one.
            progressDialog.release();
            progressDialog = null;
        }
    }

    /**
     * Starts the contact upload and resets the upload flags.
     */
    private void startContactUpload() {
        // A false result is only logged; the upload flags below are set regardless.
        if (!Engine.getInstance().syncContact()) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError("startContactUpload() : contact could not be synched.");
        }
        // These flags and the zero count are set even when syncContact reports failure.
        Engine.getInstance().getFrontEnd().setUploadContactsPending(true);
        Engine.getInstance().getFrontEnd().setSyncContactsPending(true);
        Engine.getInstance().getFrontEnd().setContactUploadCount(0);
    }

    /**
     * Builds the tabs and fragments and handles deep links.
     */
    private void setupContent() {
        // Built first because updateFabVisibility and setupViewPager both index this array.
        tabTitles = new String[]{getTabTitle(0), getTabTitle(1), getTabTitle(2)};
        boolean playLastMessage = false;
        long messageId = 0;
        // Extras are read and then removed, so a later refreshUi on the same intent does not
        // replay them; selectedTab defaults to 2, the chats tab, when extras exist without it, and
        // MSG_id defaults to 0.
        if (getIntent().getExtras() != null) {
            playLastMessage = getIntent().getExtras().getBoolean("playLastMessage", false);
            messageId = getIntent().getExtras().getLong("MSG_id");
            AppUtils.selectedHomeTab = getIntent().getExtras().getInt("selectedTab", 2);
            getIntent().removeExtra("playLastMessage");
            getIntent().removeExtra("MSG_id");
            getIntent().removeExtra("selectedTab");
        }

        // Known segments select a tab. "Chats" always uses index 2; the other two go through
        // mapSetting for the current mode. Only these three clear the data here.
        Uri uriData = getIntent().getData();
        if (uriData != null && uriData.getLastPathSegment() != null) {
            if (uriData.getLastPathSegment().equals("Chats")) {
                AppUtils.selectedHomeTab = 2;
                getIntent().setData(null);
            } else if (uriData.getLastPathSegment().equals("MissedCalls")) {
                AppUtils.selectedHomeTab = AppUtils.mapSetting(1, isReachMeMode);
                getIntent().setData(null);
            } else if (uriData.getLastPathSegment().equals("Voicemails")) {
                AppUtils.selectedHomeTab = AppUtils.mapSetting(0, isReachMeMode);
                getIntent().setData(null);
            }
        }
        // The sync toast appears on every rebuild until the front end reports contacts synced.
        if(!contactsSynced)
        {
            showToast(getResources().getString(R.string.sync_going_on), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
        }

        // Runs before the tabs exist, using the tab index chosen by extras or the deep link above.
        updateFabVisibility();
        // Each call makes a new adapter and new fragment instances, replacing those from the
        // previous resume.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        callsFragment = new VoiceMailFragment();
        // Only the voicemail fragment receives the play request and message id.
        Bundle args = new Bundle();

        args.putBoolean("playLastMessage", playLastMessage);
        args.putLong("MSG_id", messageId);

        callsFragment.setArguments(args);
        missedCallsFragment = new MissedCallFragment();
        chatsFragment = new ChatsFragment();

        // Needs the three fragment fields set above, because getTabFragment returns them as they
        // are.
        setupViewPager();

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Any tab change stops playback and closes an open search before switching.
                tabSearchActive = false;
                stopPlayback();

                if(!contactsSynced)
                {
                    showToast(getResources().getString(R.string.sync_going_on), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                }

                if (searchOpen) {
                    closeSearch();
                }
                // Skipped while firstResume is set, so selections made during the rebuild do not
                // move the pager, badge or fab.
                if (!firstResume) {
                    AppUtils.selectedHomeTab = tab.getPosition();
                    viewPager.setCurrentItem(AppUtils.selectedHomeTab);
                    updateTabBadge(AppUtils.selectedHomeTab, tabLayout.getTabAt(AppUtils.selectedHomeTab));
                    updateFabVisibility();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Reads back the tab the layout now shows; for example setCurrentItem(2) in setupViewPager
        // makes this 2.
        AppUtils.selectedHomeTab = tabLayout.getSelectedTabPosition();
        firstResume = false;

        if (uriData != null && uriData.getLastPathSegment() != null) {
            if (uriData.getLastPathSegment().equals("rate")) {
                // When offline the deep-link data is left on the intent, so the next refreshUi
                // tries the rate prompt again, and the drawer is not set up on this path.
                if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(AppUtils.getNetworkStrengthMessage(getApplicationContext()), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 1);
                    setupActionBar(this, titleResId);
                    return;
                }
                // Prevents a second rate dialog while one is already showing.
                if (rateDialog == null || (rateDialog != null && !rateDialog.isShowing())) {
                    showRateDialog();
                }
                getIntent().setData(null);
            } else if (uriData.getLastPathSegment().equals("SlideMenu")) {
                // A titleResId of 0 falls back to the app name before the drawer is opened.
                if (titleResId == 0) {
                    titleResId = R.string.app_name;
                }
                setupActionBar(this, titleResId);
                setupDrawer();
                openSlideMenu();
                getIntent().setData(null);
                return;
            } else if (uriData.getLastPathSegment().equals("CreditsScreen")) {
                // The toast always shows, but the credits screen starts only when the front end
                // enables credits.
                showToast("CreditsScreen", Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 1);
                if (Engine.getInstance().getFrontEnd().isCreditsEnabled()) {
                    startActivity(new Intent(this, CreditDetailsActivity.class));
                }
                getIntent().setData(null);
                return;
            } else {
                // Any other segment, including the tab segments already cleared above, is dropped
                // without further action.
                getIntent().setData(null);
            }
        }

        // Normal path: a fresh action bar with the app name and the drawer.
        setupActionBar(this, R.string.app_name);
        setupDrawer();

    }

    /**
     * Shows or hides the action button based on the active tab.
     */
    private void updateFabVisibility() {
        // Tabs 0 and 1 hide the menu, tab 2 creates it on first use and shows it, and any other
        // index changes nothing.
        switch (AppUtils.selectedHomeTab) {
            case 0:
                if (floatingMenu != null) {
                    floatingMenu.setVisibility(View.GONE);
                }

                setCurrentScreen(tabTitles[0]);
                break;
            case 1:
                if (floatingMenu != null) {
                    floatingMenu.setVisibility(View.GONE);
                }

                setCurrentScreen(tabTitles[1]);
                break;
            case 2:
                if (floatingMenu == null) {
                    initFloatingMenu();
                }
                floatingMenu.setVisibility(View.VISIBLE);
                setCurrentScreen(tabTitles[2]);
                break;
        }
    }

    /**
     * Loads tab fragments into the ViewPager and applies labels/badges.
     */
    private void setupViewPager() {

        // Adding in title order makes each page index equal its title index in tabTitles.
        pagerAdapter.addFragment(getTabFragment(tabTitles[0]), tabTitles[0]);
        pagerAdapter.addFragment(getTabFragment(tabTitles[1]), tabTitles[1]);
        pagerAdapter.addFragment(getTabFragment(tabTitles[2]), tabTitles[2]);
        viewPager.setAdapter(pagerAdapter);
        // With autoRefresh false the TabLayout does not repopulate its tabs when the adapter
        // changes, so the custom views set below survive notifyDataSetChanged.
        tabLayout.setupWithViewPager(viewPager, false);
        tabLayout.getTabAt(0).setCustomView(createTabView(HomeActivity.this, tabTitles[0], getTabBadgeCount(tabTitles[0]), 0));
        tabLayout.getTabAt(1).setCustomView(createTabView(HomeActivity.this, tabTitles[1], getTabBadgeCount(tabTitles[1]), 1));
        tabLayout.getTabAt(2).setCustomView(createTabView(HomeActivity.this, tabTitles[2], getTabBadgeCount(tabTitles[2]), 2));
        // Selects the stored tab, which may come from pauseUi, intent extras or a deep link.
        viewPager.setCurrentItem(AppUtils.selectedHomeTab);
    }

    /**
     * Binds search, speaker and fab click handlers for the home screen.
     */
    private void setupClickListeners() {
        // One listener serves all buttons and dispatches on the clicked view's id.
        fabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.fab1:
                        if (floatingMenu != null) {
                            floatingMenu.close(true);
                        }
                        Intent intent = new Intent(context, InviteFriendsActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.fab2:
                        if (floatingMenu != null) {
                            floatingMenu.close(true);
                        }
                        Intent intent1 = new Intent(context, Chatwithmobilenumber.class);
                        startActivity(intent1);
                        break;
                    case R.id.fab3:
                        if (floatingMenu != null) {
                            floatingMenu.close(true);
                        }
                        Intent intent2 = new Intent(context, CreateGroupActivity.class);
                        startActivity(intent2);
                        break;
                    case R.id.home_search:
                        //Load search layout
                        searchHeader.setVisibility(View.VISIBLE);
                        toolbar.setVisibility(View.GONE);
                        searchEditText.requestFocus();
                        showKeyboard();
                        searchOpen = true;
                        Engine.getInstance().contactSyncHelper.searchClickCount++;
                        break;
                    case R.id.backBT:
                        closeSearch();
                        break;
                    case R.id.cancelBT:
                        // Clearing the text fires the watcher, so performSearch runs with an empty
                        // string and the full list returns.
                        searchEditText.setText("");
                        break;
                    case R.id.speaker_status:
                        // The speaker cannot be toggled while VoipService.callAccepted is set;
                        // focus is cleared first.
                        if (!VoipService.callAccepted) {
                            View focusedView = getCurrentFocus();
                            if (focusedView != null) {
                                focusedView.clearFocus();
                            }
                            toggleSpeaker(speakerStatusView);
                            sendSpeakerStatus();
                            Engine.getInstance().contactSyncHelper.speakerClickCount++;
                        }
                        break;
                }
            }
        };

        homeSearchView.setOnClickListener(fabClickListener);
        speakerStatusView.setOnClickListener(fabClickListener);
        // Fab listeners are attached only once the menu exists; otherwise initFloatingMenu
        // attaches fabClickListener when it creates the menu.
        if (floatingMenu != null) {
            fab1.setOnClickListener(fabClickListener);
            fab3.setOnClickListener(fabClickListener);
            fab2.setOnClickListener(fabClickListener);
        }
        backButton.setOnClickListener(fabClickListener);
        cancelButton.setOnClickListener(fabClickListener);
    }

    private void sendSpeakerStatus() {
        // Passes the stored speaker mode only to the voicemail or chats fragment; the missed-calls
        // tab gets nothing.
        String tabTitle = tabTitles[tabLayout.getSelectedTabPosition()];

        if (tabTitle.equals(VOICE_MAIL_TITLE) && callsFragment != null) {
            callsFragment.setSpeakerMode(Engine.getInstance().getFrontEnd().getSpeakerMode());
        } else if (tabTitle.equals(CHATS_TITLE) && chatsFragment != null) {
            chatsFragment.setSpeakerMode(Engine.getInstance().getFrontEnd().getSpeakerMode());
        }
    }

    /**
     * Exits search UI and restores toolbar controls.
     */
    public void closeSearch() {
        hideKeyboard();
        // Clearing the text fires the watcher, so the active list resets to unfiltered before the
        // header is hidden.
        searchEditText.setText("");
        searchHeader.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        searchOpen = false;
    }


    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, as hideKeyboard does.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    private void setBadgeCount(TextView badge, int count) {
        // Zero or negative counts hide the badge, 1 to 99 show the number, and more show 99+; for
        // example 150 becomes 99+.
        if (count > 0) {
            badge.setVisibility(View.VISIBLE);
            if (count <= 99) {
                badge.setText(Integer.toString(count));
            } else {
                badge.setText("99+");
            }
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * Shows revoke or generic delete failure based on response payload.
     */
    private void showDeleteError(Object result) {
        // A null result shows nothing; a non-null one is cast to DeleteMsgResponse, and a revoke
        // flag picks the withdraw error over the delete error.
        if (result != null) {
            DeleteMsgResponse deleteMsgResponse = (DeleteMsgResponse) result;
            if (deleteMsgResponse.getIsRevoke() != null && deleteMsgResponse.getIsRevoke()) {
                showToast(getString(R.string.msg_not_withdraw_error), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
            } else {
                showToast(getString(R.string.msg_not_deleted_error), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
            }
        }
    }

    /**
     * Fires a search refresh after each search keystroke.
     */
    private void addSearchWatcher() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Fires on every change, including the empty setText calls made by closeSearch and
                // the cancel button.
                if (Engine.debugLog) WelravoApp.getAppHelper().logDebug("onTextChanged() : Enter");
                performSearch();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void refreshCurrentList() {
        // Badges update first; then the voicemail list refreshes its conversations, the
        // missed-calls list reloads, and any other tab only notifies the adapter.
        updateTabBadges();
        String tabTitle = tabTitles[tabLayout.getSelectedTabPosition()];
        if (tabTitle.equals(VOICE_MAIL_TITLE)) {
            callsFragment.refreshConversations();
        } else if (tabTitle.equals(MISSED_CALL_TITLE) || tabTitle.equals(CALLS_TAB_TITLE)) {
            missedCallsFragment.reload();
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private void performSearch() {
        String searchText = searchEditText.getText().toString();
        String tabTitle = null;
        // Falls back to getTabTitle when tabTitles has not been built yet, so a keystroke before
        // setupContent still reaches a tab.
        if (tabTitles != null) {
            tabTitle = tabTitles[tabLayout.getSelectedTabPosition()];
        } else {
            tabTitle = getTabTitle(tabLayout.getSelectedTabPosition());
        }
        if (tabTitle.equals(VOICE_MAIL_TITLE)) {
            callsFragment.search(searchText);
        } else if (tabTitle.equals(MISSED_CALL_TITLE) || tabTitle.equals(CALLS_TAB_TITLE)) {
            missedCallsFragment.search(searchText);
        } else if (tabTitle.equals(CHATS_TITLE)) {
            chatsFragment.searchChats(searchText);
        }
    }


    private void initCallInfo() {

        callTimeView = (TextView) findViewById(R.id.calltime);
        callInfoLayout = (RelativeLayout) findViewById(R.id.call_info);
        // Every touch event on the banner starts InComingCallActivity and is consumed.
        callInfoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startActivity(new Intent(HomeActivity.this, InComingCallActivity.class));
                return true;
            }
        });
    }

    /**
     * Refreshes the profile views once storage and contact permissions are granted.
     */
    private void resetCallState() {
        // Runs once request code 1 is granted, so the avatar and contact pictures read from
        // storage appear.
        setActionBarAvatar();
        updateProfileViews();
        awaitingPermission = false;
    }

    private String getTabTitle(int position) {
        String title = "";
        // For example, with isReachMeMode false positions 0, 1, 2 give voicemail, missed calls,
        // chats; with it set they give calls, voicemail, chats; any other position gives an empty
        // string.
        if (position == 0) {
            title = isReachMeMode ? CALLS_TAB_TITLE : VOICE_MAIL_TITLE;
        } else if (position == 1) {
            title = isReachMeMode ? VOICE_MAIL_TITLE : MISSED_CALL_TITLE;
        } else if (position == 2) {
            title = CHATS_TITLE;
        }

        return title;
    }

    private int getTabBadgeCount(String tabTitle) {
        int badgeCount = 0;
        // Calls and missed calls both show unreadCount, voicemail shows totalCount, chats shows
        // chatCount, and an unknown title gives 0.
        if (tabTitle.equals(CALLS_TAB_TITLE)) {
            badgeCount = ChatTilesDataMgr.getInstance().unreadCount;
        } else if (tabTitle.equals(VOICE_MAIL_TITLE)) {
            badgeCount = ChatTilesDataMgr.getInstance().totalCount;
        } else if (tabTitle.equals(MISSED_CALL_TITLE)) {
            badgeCount = ChatTilesDataMgr.getInstance().unreadCount;
        } else if (tabTitle.equals(CHATS_TITLE)) {
            badgeCount = ChatTilesDataMgr.getInstance().chatCount;
        }

        return badgeCount;
    }

    private Fragment getTabFragment(String tabTitle) {
        Fragment fragment = null;
        // Both the calls and missed-calls titles map to missedCallsFragment; an unknown title
        // returns null.
        if (tabTitle.equals(CALLS_TAB_TITLE)) {
            fragment = missedCallsFragment;
        } else if (tabTitle.equals(VOICE_MAIL_TITLE)) {
            fragment = callsFragment;
        } else if (tabTitle.equals(MISSED_CALL_TITLE)) {
            fragment = missedCallsFragment;
        } else if (tabTitle.equals(CHATS_TITLE)) {
            fragment = chatsFragment;
        }
        return fragment;
    }

    public void updateCallInfoVisibility() {
        // This method only ever shows the banner; resetCallInfo is what hides it, so onStart calls
        // that first.
        if (VoipService.incomingShown) {
            callInfoLayout.setVisibility(View.VISIBLE);
        }
        if (VoipService.callAccepted) {
            callInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        // Unbinds under the same lock as onStop so a concurrent stop cannot unbind twice.
        synchronized (voipConnection) {
            if (serviceBound) {
                unbindService(voipConnection);
                serviceBound = false;
            }
        }
        // Posted to the UI thread because the caller's thread is not fixed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetCallInfo();
            }
        });
    }

    /**
     * Registers for the VoIP call broadcasts.
     */
    protected void registerCallReceiver() {
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process
        // arrive; refreshUi calls this only when no receiver is registered, and onDestroy
        // unregisters it.
        callInfoReceiver = new VoipCallInfoReceiver(this);
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("ActionVoipCallInit");
        mIntentFilter.addAction("ActionVoipCallAccepted");
        mIntentFilter.addAction("ActionVoipCallCompleted");
        mIntentFilter.addAction("ActionVoipCallSpeakerMode");
        LocalBroadcastManager.getInstance(WelravoApp.getAppContext()).registerReceiver(callInfoReceiver, mIntentFilter);
    }

    protected void unregisterCallReceiver() {
        if (callInfoReceiver != null) {
            LocalBroadcastManager.getInstance(WelravoApp.getAppContext()).unregisterReceiver(callInfoReceiver);
            callInfoReceiver = null;
        }
    }

    @Override
    public boolean isPlaying() {

        // Reports only the tabSearchActive flag, not the player's real state.
        if (tabSearchActive) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isPaused() {
        // On the voicemail or chats tab this stops that fragment's playback, clears the flag and
        // returns true; on the missed-calls tab it does nothing and returns false.
        String tabTitle = tabTitles[tabLayout.getSelectedTabPosition()];
        if (tabTitle.equals(VOICE_MAIL_TITLE)) {
            tabSearchActive = false;
            if (callsFragment != null) {
                callsFragment.playbackDuration(false);
            }
            return true;
        } else if (tabTitle.equals(CHATS_TITLE)) {
            tabSearchActive = false;
            if (chatsFragment != null) {
                chatsFragment.stopPlayback(false);
            }
            return true;
        } else return false;
    }

    @Override
    public AudioPlayer getAudioController() {
        AudioPlayer audioController = null;
        // Delegates to the inherited getAudioPlayer, which may return null.
        audioController = getAudioPlayer();
        return audioController;
    }

    @Override
    public MediaPlayer getMediaPlayer() {

        // This host returns fixed values: no MediaPlayer, position 0 and no file.
        return null;
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public String getCurrentFile() {
        return null;
    }

    public View createTabView(Context context, String title, int badgeCount, int pos) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout params are set explicitly to fill the tab.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.tab_title_layout, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tabText = (TextView) view.findViewById(R.id.tab_text);
        tabText.setText(title);
        // Both badges start hidden; one is then filled by setBadgeCount, with tab_badge_99 used
        // above 99, where it shows 99+.
        view.findViewById(R.id.tab_badge).setVisibility(View.GONE);
        view.findViewById(R.id.tab_badge_99).setVisibility(View.GONE);
        if (badgeCount <= 99) {

            TextView tabBadgeText = (TextView) view.findViewById(R.id.tab_badge);
            setBadgeCount(tabBadgeText, badgeCount);
        } else {
            TextView tabBadgeText_99 = (TextView) view.findViewById(R.id.tab_badge_99);
            setBadgeCount(tabBadgeText_99, badgeCount);
        }
        return view;
    }

    public void updateTabBadge(int pos, TabLayout.Tab tab) {
        int badgeCount = 0;
        switch (pos) {
            case 0:
                badgeCount = getTabBadgeCount(tabTitles[0]);
                break;
            case 1:
                badgeCount = getTabBadgeCount(tabTitles[1]);
                break;
            case 2:
                badgeCount = getTabBadgeCount(tabTitles[2]);
                break;
        }
        // Only counts above zero are applied here; updateTabBadges is the path that hides badges
        // whose count has dropped to zero.
        if (tab != null && badgeCount > 0) {
            setTabBadge(tab, badgeCount);
        }
    }

    /**
     * Requests the given permissions; the result comes back through the permission callback.
     */
    public void requestPermissions(int requestCode, String... permissions) {
        // Clears the in-flight flag before asking; the outcome comes back through
        // permissionCallback. onStart issues code 1 on every start.
        permissionInFlight = false;
        if (requestCode == 1) {
            awaitingPermission = true;
        }
        PermissionManager.requestPermissions(requestCode, this, permissionCallback, permissions);
    }

    @Override
    protected void onPreCreate(Bundle savedInstanceState) {
        // Sets the inherited screenId before any content is created.
        screenId = 25;
    }

    @Override
    public void handleEvent(Message message) {
        // The base class handles the message first; currentTabTitle stays null until setupContent
        // has built the titles.
        super.handleEvent(message);
        String currentTabTitle = null;
        if (tabTitles != null) {
            currentTabTitle = tabTitles[tabLayout.getSelectedTabPosition()];
        }
        // Cases that return skip the shared tail at the end; 38, 43 and 148 break and fall into
        // it, and any unlisted code returns at once.
        switch (message.what) {
            case 6:
                // Ignored until the tabs and adapter exist; otherwise only the visible voicemail
                // or chats fragment gets the download result.
                if (tabLayout == null || pagerAdapter == null) {
                    return;
                }
                if (VOICE_MAIL_TITLE.equals(currentTabTitle) && callsFragment != null) {
                    callsFragment.handleDownloadResult(message);
                } else if (CHATS_TITLE.equals(currentTabTitle) && chatsFragment != null) {
                    chatsFragment.onVoiceDownloaded(message);
                }
                return;
            case 16:
                // Badges first, then the visible tab updates; the missed-calls tab is flagged for
                // refresh through the adapter.
                updateTabBadges();
                if (VOICE_MAIL_TITLE.equals(currentTabTitle)) {
                    callsFragment.handleDownloadMessage(message);
                } else if (CHATS_TITLE.equals(currentTabTitle)) {
                    chatsFragment.updateUnreadBadge(message);
                } else if (MISSED_CALL_TITLE.equals(currentTabTitle) || CALLS_TAB_TITLE.equals(currentTabTitle)) {
                    pagerAdapter.setNeedsRefresh(true);
                    pagerAdapter.notifyDataSetChanged();
                }
                if (searchOpen) {
                    performSearch();
                }
                return;
            case 24:
                // Playback is stopped and fragments reset before the result is examined, so a
                // deleted message cannot keep playing.
                tabSearchActive = false;
                stopPlayback();
                resetTabs();
                // handleResultCode is inherited; both its branches refresh the current list, and
                // only the failure paths show an error.
                if (handleResultCode(message.arg1)) {
                    if (message.obj != null) {
                        DeleteMsgResponse deleteRes = (DeleteMsgResponse) message.obj;
                        // A successful delete toasts only when it was not a revoke; error code 96
                        // gets its own message, and other failures go to showDeleteError.
                        if (deleteRes.getStatus().equalsIgnoreCase("ok")) {
                            if (deleteRes.getIsRevoke() == null || !deleteRes.getIsRevoke()) {
                                showToast(getString(R.string.msg_deleted), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                            }
                            refreshCurrentList();
                        } else {
                            refreshCurrentList();
                            if (deleteRes.getError_code() == 96) {
                                showToast(getString(R.string.msg_not_withdraw), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                            } else {
                                showDeleteError(message.obj);
                            }
                        }
                    } else {
                        refreshCurrentList();
                    }
                } else {
                    refreshCurrentList();
                    showDeleteError(message.obj);
                }

                if (searchOpen) {
                    performSearch();
                }
                return;
            case 38:
            case 43:
                break;
            case 132:
                // The cast assumes the message carries an UpdateGroupResponse, and the adapter is
                // assumed to hold ChatsFragment at position 2, which getTabTitle guarantees.
                UpdateGroupResponse updateGroupResponse = (UpdateGroupResponse) message.obj;
                if (updateGroupResponse.getGroup_id().equals(((ChatsFragment) pagerAdapter.getItem(2)).getLeaveContactId())) {
                    showToast(getString(R.string.sucessfully_user_left, ((ChatsFragment) pagerAdapter.getItem(2)).getLeaveGroupId()), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                }
                // falls through to refresh the chats list
            case 63:
                // Case 132 reaches here after its toast; the chats list refreshes directly when
                // visible, otherwise the adapter is notified.
                updateTabBadges();
                if (CHATS_TITLE.equals(currentTabTitle)) {
                    ((ChatsFragment) pagerAdapter.getItem(2)).refreshChats();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
                if (searchOpen) {
                    performSearch();
                }
                return;

            case 69:
            case 149:
                // Refreshes all badges and the adapter regardless of the selected tab.
                updateTabBadges();
                pagerAdapter.notifyDataSetChanged();
                if (searchOpen) {
                    performSearch();
                }
                return;
            case 166:
            case 167: {
                // Both lists reload whether or not their tab is visible.
                if (chatsFragment != null) {
                    chatsFragment.refreshChatList();
                }
                if (callsFragment != null) {
                    callsFragment.reloadList();
                }
                if (searchOpen) {
                    performSearch();
                }
                return;
            }
            case 148:
                // Only the first returned message is checked; if its conversation's receiver is
                // the path being played, playback stops and the tabs reset before the shared tail.
                SendMessageResponse sendMessageResponse = (SendMessageResponse) message.obj;
                if (sendMessageResponse != null && !sendMessageResponse.getMsgs().isEmpty()) {
                    MsgsRes msgsRes = sendMessageResponse.getMsgs().get(0);
                    if(VoiceBarComponent.isPlayingPath(Engine.getInstance().getAppState().getConversation(msgsRes.getContact_ids(), msgsRes.getType()).getReceiverId()))
                    {
                        tabSearchActive = false;
                        stopPlayback();
                        resetTabs();
                    }
                }
                break;
            case 151:
                // Fragments stop playing before the current list refreshes.
                resetTabs();
                refreshCurrentList();
                return;
            default:
                return;
        }
        // Shared tail for the cases that break: badges, adapter and, if search is open, the search
        // results.
        updateTabBadges();
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        if (searchOpen) {
            performSearch();
        }
    }

    public void setTabBadge(TabLayout.Tab tab, int badgeCount) {
        // A tab without a custom view is left unchanged; otherwise both badges are hidden and the
        // one matching the count is filled.
        if (tab.getCustomView() != null) {
            tab.getCustomView().findViewById(R.id.tab_badge).setVisibility(View.GONE);
            tab.getCustomView().findViewById(R.id.tab_badge_99).setVisibility(View.GONE);
            if (badgeCount <= 99) {
                setBadgeCount((TextView) tab.getCustomView().findViewById(R.id.tab_badge), badgeCount);
            } else {
                setBadgeCount((TextView) tab.getCustomView().findViewById(R.id.tab_badge_99), badgeCount);
            }
        }
    }

    public void setSearchActive(boolean tabSearchActive) {
        // Sets the flag that isPlaying reports to the audio host.
        this.tabSearchActive = tabSearchActive;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.home_activity_layout);
        // The application context, not this activity, is stored for the listeners.
        context = this.getApplicationContext();
        handler = new Handler();
        // Starts true so the first rebuild in refreshUi does not run the tab listener body.
        firstResume = true;
        // The mode is read once here; it decides tab titles, the deep-link mapping and the intro
        // prompt.
        isReachMeMode = Engine.getInstance().getFrontEnd().getAppMode() == 1;
        initViews();
        screenWidth = getScreenWidth();
        // The VoIP service starts here, while binding waits for onStart and only happens during a
        // call.
        PushCallHandler.startVoipService();

        FacebookSdk.sdkInitialize(getApplicationContext());

        com.facebook.appevents.AppEventsLogger.activateApp(getApplication());
    }

    @Override
    public void onStatusChanged(String key, boolean flag) {
        // Only logs; the three call actions need no handling here.
        if (Engine.debugLog)
            Log.e("HomeActivity", "Action ----- " + key + "  " + flag);
        switch (key) {
            case "ActionVoipCallInit":
                break;
            case "ActionVoipCallAccepted":
                break;
            case "ActionVoipCallCompleted":
                break;
        }
    }

    /**
     * Registers receivers, rebuilds the tabs and starts the contact upload if needed.
     */
    @Override
    protected void refreshUi() {
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logDebug(tag + " : onResumePost()");
        }

        // Skip heavy reloads when resuming purely due to permission dialogs
        if (permissionInFlight) {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().logDebug(tag + " : onResumePost() skipping onResume() load");
            }
            permissionInFlight = false;
            return;
        }

        if (introShown) {
            // Reset the intro flag once this activity resumes after the intro transition
            introShown = false;
            return;
        }

        // Recreated here after pauseUi released it.
        if (progressDialog == null) {
            progressDialog = new ProximityPlayer(HomeActivity.this, HomeActivity.this);
            progressDialog.startListening();
        }

        if (callInfoReceiver == null) {
            registerCallReceiver();
        }

        contactsSynced = Engine.getInstance().getFrontEnd().isContactsSynced();
        cachedMessages = ChatTilesDataMgr.getInstance().getAllTiles(true);
        // A null list, an empty list, a dirty flag or changed contacts or groups (a group's name
        // comes in after its messages) all mark the tiles for reload. The flags are cleared at
        // once, so the same state does not trigger another reload.
        Engine engine = Engine.getInstance();
        // A null list, an empty list, a dirty flag or changed contacts or groups all mark the
        // tiles for reload.
        if (cachedMessages == null || (cachedMessages != null && cachedMessages.size() == 0) || ChatTilesDataMgr.getInstance().isDirty()
                || engine.contactsUpdated || engine.groupsUpdated) {
            ChatTilesDataMgr.getInstance().markForReload();
            ChatTilesDataMgr.getInstance().setDirty(false);
            engine.contactsUpdated = false;
            engine.groupsUpdated = false;
        }
        if (!firstResume) {
            // Set before setupContent so its programmatic selection does not run the tab listener;
            // setupContent clears it at the end.
            firstResume = true;
        }
        // Order matters: setupContent may create the floating menu, and setupClickListeners then
        // attaches the fab listener to it.
        setupContent();
        setupClickListeners();
        // Restores the icon from the stored mode, since toggles persist through the front end.
        updateSpeakerIcon(Engine.getInstance().getFrontEnd().getSpeakerMode(), speakerStatusView);
        AppUtils.cancelNotification(getApplicationContext(), 555);
        if(!contactsSynced)
        {
            // Runs on every resume until the front end reports contacts synced.
            startContactUpload();
        }


        hideKeyboard();
        // The intro opens 600 ms later, and introShown is set after it starts so the following
        // refreshUi returns early.
        if (isReachMeMode && !Engine.getInstance().getFrontEnd().isReachMeIntroShown()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(HomeActivity.this, ReachMeIntroActivity.class);
                    startActivity(intent);
                    introShown = true;
                }
            }, 600);

        }
        // The uninstall prompt check runs on every resume.
        setActivePackage("com.welravo.instavoice");
    }

    @Override
    public void setStatusText(final String msg) {
        // Posted to the UI thread because the caller's thread is not fixed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callTimeView.setText(msg);
            }
        });
    }

    /**
     * Closes the search or the floating menu before leaving the screen.
     */
    @Override
    public void onBackPressed() {

        // Back closes the search first, then an open menu, and only then leaves the screen.
        if (searchOpen) {
            closeSearch();
        } else if ((floatingMenu != null) && floatingMenu.isOpened()) {
            floatingMenu.close(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the ProximityPlayer and the menu buttons before the base class runs; the call
        // receiver is unregistered after it.
        dismissDialog();
        if (floatingMenu != null) {
            floatingMenu.removeAllMenuButtons();
            floatingMenu = null;
        }
        super.onDestroy();
        unregisterCallReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent is what lets the next refreshUi read the new extras and
        // deep-link data in setupContent. Without it, getIntent() keeps returning the launch
        // intent, whose extras and data were already cleared.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logDebug(tag + " : onPause()");
        }
        // Under the legacy lifecycle, onWindowFocusChanged handles this instead.
        if (!useLegacyLifecycle) {
            pauseUi();
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logDebug(tag + " : onStart()");
        }
        // Permissions are requested on every start, and the result arrives through
        // permissionCallback.
        requestPermissions(1, PermissionUtils.storageContactsAudioPermissions);
        // Binds only while a call is shown or accepted and no binding exists yet.
        if (VoipService.incomingShown || VoipService.callAccepted) {

            if (!serviceBound) {
                Intent intent = new Intent(this, VoipService.class);
                bindService(intent, voipConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // Hides the banner and clears its text, then shows it again only if a call is shown or
        // accepted.
        resetCallInfo();
        updateCallInfoVisibility();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().logDebug(tag + " : onStop()");
        }
        // Same lock as dismiss, so the two unbind paths cannot both run unbindService.
        synchronized (voipConnection) {
            if (serviceBound) {
                unbindService(voipConnection);
                serviceBound = false;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus pauses the UI; regaining it pauses again if audio is still playing, then
        // recreates the ProximityPlayer.
        if (useLegacyLifecycle && !hasFocus) {
            pauseUi();
        } else if (useLegacyLifecycle && hasFocus) {
            if (getAudioController().isPlaying()) {
                pauseUi();
            }
            if (progressDialog == null) {
                progressDialog = new ProximityPlayer(HomeActivity.this, HomeActivity.this);
                progressDialog.startListening();
            }
        }
    }

    public void resetTabs() {
        try {
            // Only after setupContent has built the adapter; exceptions from the fragments are
            // printed, not thrown.
            if (pagerAdapter != null) {
                if (callsFragment != null) callsFragment.stopPlayback();
                if (chatsFragment != null) chatsFragment.pausePlayback();
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void updateTabBadges() {
        // Returns early when the layout or its tabs are missing; otherwise tabTitles must already
        // be built.
        if (tabLayout == null || (tabLayout != null && tabLayout.getTabCount() == 0)) {
            return;
        }
        setTabBadge(tabLayout.getTabAt(0), getTabBadgeCount(tabTitles[0]));
        setTabBadge(tabLayout.getTabAt(1), getTabBadgeCount(tabTitles[1]));
        setTabBadge(tabLayout.getTabAt(2), getTabBadgeCount(tabTitles[2]));
    }

    public void resetCallInfo() {
        // Clears the call time and hides the banner; updateCallInfoVisibility is what shows it
        // again.
        callTimeView.setText("");
        callInfoLayout.setVisibility(View.GONE);
    }

    /**
     * Stops the message being played, if any.
     */
    public void stopPlayback() {
        // Stops only when a player exists and is playing.
        if (getAudioPlayer() != null && getAudioPlayer().isPlaying()) {
            getAudioPlayer().stop();
        }
    }

    /**
     * Switches playback between speaker (mode 0) and earpiece (mode 1) and keeps the choice.
     */
    private void toggleSpeaker(ImageView speakerView) {
        // Mode 0 becomes 1, and any other value becomes 0; for example 1 becomes 0 and 2 also
        // becomes 0.
        int mode = Engine.getInstance().getFrontEnd().getSpeakerMode() == 0 ? 1 : 0;
        Engine.getInstance().getFrontEnd().setSpeakerMode(mode);
        updateSpeakerIcon(mode, speakerView);
    }

    /**
     * The speaker icon shows full for speaker (mode 0) and dimmed for earpiece.
     */
    private void updateSpeakerIcon(int mode, ImageView speakerView) {
        // The same drawable is used in both modes; only its alpha changes, 1 for mode 0 and 0.4
        // otherwise.
        speakerView.setImageResource(R.drawable.new_speaker_on);
        speakerView.setAlpha(mode == 0 ? 1f : 0.4f);
    }

    /**
     * Redraws the current tab so that contact pictures read from storage show.
     */
    private void updateProfileViews() {
        // Without an adapter there is nothing to redraw, so this does nothing before the first
        // setupContent.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the user to rate the app; the positive button opens its store page.
     */
    private void showRateDialog() {
        // The negative button has no listener, so it only closes the dialog.
        rateDialog = createDialogBuilder()
                .setTitle(R.string.app_name)
                .setMessage(R.string.lbl_rating_txt)
                .setPositiveButton(R.string.lbl_rate_submit_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openPlayStore(HomeActivity.this, getPackageName());
                    }
                })
                .setNegativeButton(R.string.not_now, null)
                .create();
        rateDialog.show();
    }

    /**
     * Offers to uninstall the given older package while it is installed next to this app.
     */
    private void setActivePackage(final String packageName) {
        // Only the positive button acts, uninstalling the package; every other dialog callback is
        // empty.
        AppUtils.showUninstallDialog(this, packageName, getString(android.R.string.ok), getString(R.string.cancel), false, new AppUtils.DialogCallback() {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                AppUtils.uninstallPackage(HomeActivity.this, packageName);
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
            }

            @Override
            public void onDismissed(DialogInterface dialog) {
            }

            @Override
            public void onShown(DialogInterface dialog) {
            }

            @Override
            public void onDismiss2(DialogInterface dialog) {
            }

            @Override
            public void onButtonClick(DialogInterface dialog, int which) {
            }

            @Override
            public void onCancel(DialogInterface dialog) {
            }

            @Override
            public void onItemSelect(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Handles request code 1, issued from onStart, and request code 2; any other code is ignored
     * in every callback.
     */
    private PermissionManager.PermissionCallback permissionCallback = new PermissionManager.PermissionCallback() {
        @Override
        public void onPermissionsGranted(int requestCode, String[] permissions) {
            // On code 1 the avatar and profile views refresh; on code 2 the visible voicemail or
            // missed-calls fragment dials, and the chats tab does nothing.
            permissionInFlight = false;
            switch (requestCode) {
                case 1:
                    awaitingPermission = false;
                    resetCallState();
                    break;
                case 2:
                    String tabTitle = tabTitles[tabLayout.getSelectedTabPosition()];
                    if (VOICE_MAIL_TITLE.equals(tabTitle)) {
                        callsFragment.dialCaller();
                    } else if (MISSED_CALL_TITLE.equals(tabTitle) || CALLS_TAB_TITLE.equals(tabTitle)) {
                        missedCallsFragment.dialCaller();
                    }
                    break;
            }
        }

        @Override
        public void onPermissionsDenied(int requestCode, String[] permissions, int[] grantResult) {
            // Setting the flag makes the next refreshUi skip its reload, since the dialog shown
            // here pauses the activity.
            permissionInFlight = true;
            switch (requestCode) {
                case 1:
                    AppUtils.showPermissionDialog(appResources.getString(R.string.starge_and_cntct_nvr_ask), permissions, HomeActivity.this, false, null);
                    break;
                case 2:
                    AppUtils.showPermissionDialog("", permissions, HomeActivity.this, true, null);
                    break;
            }
        }

        @Override
        public void onRationaleNeeded(PermissionManager.PermissionRequester requester, Activity activity, int requestCode, String[] permissions) {
            // The request is repeated directly without showing an explanation; the flag again
            // makes the next refreshUi skip its reload.
            permissionInFlight = true;
            switch (requestCode) {
                case 1:
                    awaitingPermission = true;
                    requester.requestDirect(activity, requestCode, permissions);
                    break;
                case 2:
                    requester.requestDirect(activity, requestCode, permissions);
                    break;
            }
        }

        @Override
        public void onRequestResult(PermissionManager.PermissionRequester requester, Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionManager.RequestOrigin origin) {
            // Only code 1 is requested again directly after a result.
            permissionInFlight = true;
            switch (requestCode) {
                case 1:
                    requester.requestDirect(activity, requestCode, permissions);
                    break;
            }
        }
    };
}
