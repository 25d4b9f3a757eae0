/*
 * Shows the user's contacts for tab 5, with a suggested-friends strip, text search, a
 * friends/groups filter, and popups for inviting people or opening a chat. refreshUi reads the
 * selected tab from the engine's notification manager and checks permissions. updateContacts or
 * populateDataList then fetches a ChatResult and passes contactList to updateAdapter, which builds
 * or refreshes the list adapters. handleEvent reloads the same list when the engine reports
 * contact events. Row taps go through itemClickListener and onContactClicked to showContactDetails
 * and openContact, which fill a ConversationBean and ask the engine's navigator to open the chat.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.provider.Contacts;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welravo.instavoice.adapter.ContactDialogListAdapter;
import com.welravo.instavoice.adapter.ContactListAdapter;
import com.welravo.instavoice.adapter.AddressBookListAdapter;
import com.welravo.instavoice.adapter.FriendsListAdapter;
import com.welravo.instavoice.adapter.OptionsListAdapter;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.InviteFriendBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.TrackContactBean;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.BitmapCache;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.views.IndexableListView;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * Friends view is shown in this class
 * 
 */

public class ContactActivity extends BaseActivity {

    /**
     * Static so the sort order outlives this activity instance; refreshUi copies it to
     * AppUtils.contactSortMode.
     */
    private static int       sortOrder           = 0;
    private String           logTag              = "ContactAcitvity";
    private ImageView        backButton, cancelButton, homeSearchButton;
    private IndexableListView      contactListView            = null;
    private RelativeLayout   listContainer       = null;
    private ListView         suggestedFriendsList = null;
    private ImageView         leftArrow          = null;
    private ImageButton      selectFriendButton = null;
    private LinearLayout     selectFriendLayout = null;
    private TextView         emptyView          = null;
    private View.OnTouchListener  touchListener      = null;
    private View.OnClickListener  clickListener      = null;
    private AdapterView.OnItemClickListener itemClickListener  = null;
    /**
     * Starts at 5. refreshUi overwrites it with the tab stored in the notification manager and
     * maps -1 and 6 back to 5; onPause writes it back. Only the value 5 enables searching, chat
     * opening from row taps, and the options menu.
     */
    private int              currentTab         = 5;
    private ListView         inviteFriendList = null;
    private LinearLayout     searchLayout      = null;
    private LinearLayout     leftButtonLayout   = null;
    private ArrayList<String> inviteOptions     = null;
    private EditText         searchEditText = null;
    private ImageView        searchButton = null;
    private LinearLayout     leftButtonWrapper = null;

    private TextView         titleText = null;
    private ImageView        dropdownArrow = null;
    private LinearLayout     searchWrapper = null;
    /**
     * Becomes true only inside searchContacts, when at least one contact matches. It goes false
     * again when the search text empties, when refreshUi runs, or when the cross button closes
     * search. While true, row positions index searchResults instead of contactList, and
     * handleEvent stores a reloaded contactList without redrawing it.
     */
    private boolean          searchActive       = false;
    /**
     * Shared by text search, the groups filter and updateAdapter's group view, so it holds
     * whatever the last of these produced. onTextChanged clears it in place on every edit. The two
     * group filters replace it with a newly built list.
     */
    ArrayList<BaseBean>          searchResults      = null;
    private final String appName = "InstaVoice";

    private final String twitterName = "Twitter";
    private final String facebookName = "Facebook";
    private final String voboloName = "Vobolo";
    private final String phoneBookName = "PhoneBook";
    private boolean pendingSearch = false;
    private boolean pendingUpdate = false;
    /**
     * Compared, in pixels, with the gap between the root view height and coverLayout height. For
     * example, a root of 1920 and a cover of 1100 give a gap of 820, which is above 150, so the
     * layout listener in initViews hides the list indexer.
     */
    private final float keyboardThreshold = 150;

    float touchStartX = 0;
    float touchStartY = 0;

    private ArrayList<BaseBean>         contactList                  = null;
    private ArrayList<BaseBean>         suggestedFriends             = null;
    private ArrayList<BaseBean>         remoteList                   = null;
    private ArrayList<BaseBean>         pendingList                  = null;
    /**
     * contactAdapter is used by the full list, the search results and the group view alike.
     * Whichever path last called setContacts or replaced the adapter decides what contactListView
     * shows.
     */
    private AddressBookListAdapter      contactAdapter               = null;
    private ContactListAdapter        suggestedAdapter        = null;
    private FriendsListAdapter       inviteAdapter         = null;
    private OptionsListAdapter       optionsAdapter               = null;
    private ContactDialogListAdapter    detailsAdapter     = null;
    private LinearLayout     contentLayout = null;
    private final int         modeOne                            = 1;
    private final int         modeTwo                           = 2;
    private int[][]          gridPositions                       = null;
    /**
     * Both stay -1 when the intent carries no extras. When extras exist, a missing key reads as 0
     * instead. A fromChatActivity value of 2 makes every updateAdapter call show only group
     * entries.
     */
    private int              fromActivity                        = -1;
    private int              fromChatActivity                    = -1;
    private ImageView        headerImage                         = null;
    /**
     * Holds the most recently created dialog of any kind: option popup, filter popup, invite
     * dialog, details popup or share dialog. onPause, openContact and the share dialog's close
     * button dismiss whatever this field points to at that moment.
     */
    private Dialog            dialog                              = null;
    private FrameLayout      coverLayout = null;
    private AlertDialog.Builder dialogBuilder                    = null;
    private AlertDialog       alertDialog                             = null;

    /**
     * groupMode is true while the list shows only group entries from searchResults. A row tap in
     * that mode copies it into previousGroupMode and clears it, so onContactClicked still looks
     * the row up in searchResults before resetting previousGroupMode. If the tap opens the details
     * popup instead, previousGroupMode stays set until the next onContactClicked call.
     */
    private boolean groupMode = false;
    private boolean previousGroupMode = false;
    
    /**
     * Used with PackageManager to check that each share target is installed, and by shareViaApp to
     * address the ACTION_SEND intent and to choose the invitation name reported to the engine.
     */
    private final String whatsappPackage = "com.whatsapp";
    private final String viberPackage = "com.viber.voip";
    private Typeface typeface = null;
    /**
     * True while the toolbar search opened by the home search button is showing. onBackPressed
     * then closes that search instead of leaving the screen.
     */
    private boolean searchVisible = false;
    private final int contactRequestCode = 1;

    /**
     * Runs once contact permissions are granted. On the first run, while the front end's contact
     * sync flag is false, it only starts the upload and returns without reading anything. Later
     * runs read the list. A failing response code keeps an already loaded contactList on screen
     * and fills emptyView only when nothing has loaded yet.
     */
    private void updateContacts() {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("updateContacts() : ENTER");

        // startContactUpload sets the flag to true, so the next call comes back through the else
        // branch and reads the list.
        if (Engine.getInstance().getFrontEnd().getContactSyncFlag() == false) {
            startContactUpload();
        } else {
            if (Engine.debugLog)
                WelravoApp.getAppHelper()
                        .logDebug("updateContacts() : contactSyncFlag is true.");

            ChatResult result = Engine.getInstance().getNotificationManager()
                    .getContactList(currentTab,
                            Engine.getInstance().getFrontEnd().isSyncComplete(), false);

            if (result != null) {
                // Code 100 replaces both contactList and suggestedFriends even when items is null.
                // An empty result switches to emptyView, whose text depends on whether the front
                // end reports the sync as complete: a loading message before, a no-contacts
                // message after.
                if (result.responseCode == 100) {
                    contactList = result.items;
                    suggestedFriends = result.pendingItems;
                    if (contactList != null && contactList.size() > 0) {
                        // Both routes into this method start in refreshUi's tab-5 branch, one
                        // directly and one through the permission callback, so 5 is passed as the
                        // type.
                        updateAdapter(5);
                        emptyView.setVisibility(View.GONE);
                        contactListView.setVisibility(View.VISIBLE);
                        listContainer.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        if (!Engine.getInstance().getFrontEnd()
                                .isSyncComplete()) {
                            emptyView.setText(getApplicationContext()
                                    .getString(R.string.loading_contacts_please_wait));
                        } else {
                            emptyView.setText(getApplicationContext()
                                    .getString(R.string.no_contacts));
                        }
                        contactListView.setVisibility(View.GONE);
                        listContainer.setVisibility(View.GONE);
                    }
                }

                // This chain is separate from the code-100 block above, so a 100 response never
                // reaches any of these branches.
                if (result.responseCode == 101) {
                    // A non-null contactList means an earlier load succeeded. That list then stays
                    // visible instead of being replaced by the status text.
                    if (contactList == null) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(getApplicationContext().getString(
                                R.string.loading));
                        contactListView.setVisibility(View.GONE);
                        listContainer.setVisibility(View.GONE);
                    }
                } else if (result.responseCode == -10005) {
                    if (contactList == null) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(getApplicationContext().getString(
                                R.string.no_contacts));
                        contactListView.setVisibility(View.GONE);
                        listContainer.setVisibility(View.GONE);
                    }
                } else if (result.responseCode == -10007 || result.responseCode == -10001) {
                    if (contactList == null) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(getApplicationContext().getString(
                                R.string.server_not_rechable));
                        contactListView.setVisibility(View.GONE);
                        listContainer.setVisibility(View.GONE);
                    }
                } else if (result.responseCode == -10006) {
                    if (contactList == null) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(getApplicationContext().getString(
                                R.string.net_not_available));
                        contactListView.setVisibility(View.GONE);
                        listContainer.setVisibility(View.GONE);
                    }
                }
            } else {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logInfo("updateContacts() : null engine response  ");

            }
        }
    }

    /**
     * Builds the single clickListener shared by the header controls and by the row buttons inside
     * every list adapter, then attaches it to the header views. It must run after initViews
     * because it dereferences those views. It must also run before updateAdapter creates adapters,
     * since each adapter is constructed with the value clickListener has at that moment.
     */
    private void setClickListeners() {
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dispatches on the tapped view's id, so a new control needs both a case here and
                // a setOnClickListener call at the end of this method.
                switch (v.getId()) {

                case R.id.backBT:
                    resetSearch();
                    break;
                    
                case R.id.cancelBT:
                	searchEditText.setText("");
                	break;

                // These ids belong to buttons inside list rows. The row is the button's parent
                // view, so the row position is looked up from that parent rather than from the
                // button.
                case R.id.suggested_contact_to_invite:
                case R.id.friends_list_iv_insta_frnd_not:
                case R.id.friends_list_ll_layout:
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logInfo(
                                "onItemClickListener() : iv_friend_image click");

                    invokeAnalytics(1);
                    // getPositionForView returns -1 when the parent is not a row of
                    // contactListView. That is how a tap from the suggested-friends strip is told
                    // apart: it is resolved against suggestedFriendsList and opens the invite
                    // dialog for that suggestion instead of a chat.
                    int position = contactListView
                            .getPositionForView((View) v.getParent());

                    if (position == -1) {
                    	position = suggestedFriendsList.getPositionForView((View) v.getParent());                    	
                    	ProfileBean bean = (ProfileBean)suggestedFriends.get(position);
                    	showInviteDialog(bean);
                    	return;
                    }
                    
                    onContactClicked(position);
                    break;

                case R.id.friends_tv_friends_title:
                case R.id.friends_btn_dropdown_arrow:
                {
                    // The arrow turns blue while the filter popup is open. The popup's cancel and
                    // dismiss listeners set it back to grey however the popup closes.
                    dropdownArrow.setImageResource(R.drawable.context_arrow_blue);
                    showFilterDialog();
                    break;
                }
                
                case R.id.friends_ll_search:
                case R.id.friends_btn_search: {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logDebug(
                                "onClick() : search button clicked.");

                    // Search always starts from the full friends list, so the groups filter is
                    // dropped before the search view opens.
                    groupMode = false;

                    showSearchView();
                    break;
                }

                case R.id.home_search:
                {
                    // Shows searchWrapper in place of the toolbar and forces the keyboard open.
                    // resetSearch undoes this; it is called from the back button, from
                    // onBackPressed while searchVisible is true, and from refreshUi.
                    searchWrapper.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.GONE);
                    searchEditText.requestFocus();
                    showKeyboard();
                    searchVisible = true;
                    Engine.getInstance().contactSyncHelper.searchClickCount++;
                    break;
                }
                case R.id.friends_ll_select_frnd:
                case R.id.friends_btn_select_frnd: {

                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logDebug(
                                "onClick() : drop down arrow clicked.");
                    // The tag switches between "selectFrnd", set by initViews and showNormalView,
                    // and "cross", set by showSearchView. The first opens the options popup and
                    // the second closes search. Because getTag is cast to String, a tag must be
                    // set before any click.
                    if (((String) selectFriendButton.getTag())
                            .equalsIgnoreCase("selectFrnd")) {
                        // The popup's item positions 0 to 4 follow the order of these five
                        // strings. Reordering them changes which action each item runs in the
                        // handler below.
                        ArrayList<String> selectFrndOption = new ArrayList<String>();
                        selectFrndOption.add(getResources().getString(
                                R.string.chat_with_mobile));
                        selectFrndOption.add(getResources().getString(
                                R.string.friends_invite_start_groupchat));
                        selectFrndOption.add(getResources().getString(
                                R.string.friends_invite_friendsviasms));
                        selectFrndOption.add(getResources().getString(
                                R.string.friends_invite_friendsviaemail));
                        selectFrndOption.add(getResources().getString(
                                R.string.friends_invite_friendsviaapp));

                        dialog = new Dialog(ContactActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCanceledOnTouchOutside(true);
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(
                                R.layout.invite_new_flow, null);
                        final ListView inviteList = (ListView) layout
                                .findViewById(R.id.lv_invitefrnd);

                        optionsAdapter = new OptionsListAdapter(
                                getApplicationContext(), selectFrndOption);

                        inviteList.setAdapter(optionsAdapter);
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialog.setContentView(layout, lp);
                        final Window window = dialog.getWindow();
                        WindowManager.LayoutParams wlp = window
                                .getAttributes();

                        // The popup is anchored to the top of the window and offset by x = 100 and
                        // by y from the group_chat_popup dimension. Clearing FLAG_DIM_BEHIND
                        // leaves the screen behind undimmed; showFilterDialog places its popup the
                        // same way.
                        wlp.gravity = Gravity.TOP;
                        wlp.x = 100;
                        int y = (int) getResources().getDimension(
                                R.dimen.group_chat_popup_mid_rightt_margin);
                        wlp.y = y;

                        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                        window.setAttributes(wlp);

                        dialog.show();

                        // The item listener is attached after show. This still works because no
                        // tap can be delivered before this code returns on the UI thread.
                        inviteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                    View view, int selectedPosition, long id) {

                                try {
                                    // Position 0 opens the chat-with-number screen directly.
                                    // Position 1 opens group creation only when the network is
                                    // available; otherwise the tap just closes the popup and
                                    // resets the title.
                                    if (selectedPosition == 0) {

                                        dialog.dismiss();

                                        window.closeAllPanels();

                                        titleText
                                        .setText(getResources()
                                                .getString(
                                                        R.string.contacts_filter_friends));
                                        
                                        Intent intent = new Intent(
                                                ContactActivity.this,
                                                Chatwithmobilenumber.class);

                                        startActivity(intent);


                                    } else if (selectedPosition == 1) {
                                        dialog.dismiss();
                                        
                                        window.closeAllPanels();
                                        titleText.setText(getResources()
                                                        .getString(
                                                                R.string.contacts_filter_friends));

                                        if (AppUtils
                                                .isNetworkAvailable(getApplicationContext())) {

                                            Intent intent = new Intent(
                                                    ContactActivity.this,
                                                    CreateGroupActivity.class);
                                            intent.putExtra("fromContactPage",
                                                    true);
                                            startActivity(intent);
                                        }
                                    }

                                    else if (selectedPosition == 2) {

                                        dialog.dismiss();
                                        titleText.setText(getResources()
                                                .getString(
                                                        R.string.contacts_filter_friends));
                                        window.closeAllPanels();

                                        // Positions 2 and 3 both open navigator screen 18. They
                                        // differ only in the invite type set on the notification
                                        // manager beforehand: "tel" for position 2 and "e" for
                                        // position 3.
                                        Engine.getInstance()
                                        .getNotificationManager()
                                        .setInviteType("tel");
                                        Engine.getInstance()
                                                .getNavigator()
                                                .openActivity(ContactActivity.this,
                                                        18, false, 2);
                                    }

                                    else if (selectedPosition == 3) {

                                        titleText.setText(getResources()
                                                .getString(
                                                        R.string.contacts_filter_friends));
                                        dialog.dismiss();
                                        window.closeAllPanels();

                                        Engine.getInstance()
                                        .getNotificationManager()
                                        .setInviteType("e");
                                        Engine.getInstance()
                                                .getNavigator()
                                                .openActivity(ContactActivity.this,
                                                        18, false, 2);

                                    }

                                    else if (selectedPosition == 4) {
                                        dialog.dismiss();

                                        // Picks the share-dialog mode from the installed packages.
                                        // Both installed gives mode 0 with two grid items; only
                                        // viberPackage gives mode 1; only whatsappPackage gives
                                        // mode 2. With neither installed, a toast is shown and no
                                        // dialog opens.
                                        if (AppUtils
                                                .isNetworkAvailable(getApplicationContext())) {
                                            boolean whatsApp = isPackageInstalled(whatsappPackage);
                                            boolean viber = isPackageInstalled(viberPackage);

                                            if (whatsApp && viber) {
                                                showShareAppDialog(0);
                                            } else if (!whatsApp && viber) {
                                                showShareAppDialog(1);
                                            } else if (whatsApp && !viber) {
                                                showShareAppDialog(2);
                                            } else {
                                                showToast(getString(R.string.app_unavailable),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,false,0);

                                            }
                                        } else {
                                            showToast(AppUtils.getNetworkStrengthMessage(getApplicationContext()),Gravity.TOP | Gravity.CENTER_HORIZONTAL,false,0);
                                        }
                                    }

                                } catch (Exception excp) {
                                    if (Engine.debugLog)
                                        WelravoApp
                                        .getAppHelper()
                                        .logInfo("WelravoActivity IllegalArgumentException ");
                                    excp.printStackTrace();
                                }

                            }

                        });

                    } else if (((String) selectFriendButton.getTag())
                            .equalsIgnoreCase("cross")) {

                        // searchActive is cleared before redrawing, so updateAdapter and later row
                        // taps index contactList again instead of the last search results.
                        searchActive = false;
                        showNormalView();
                        updateAdapter(currentTab);
                    }
                    break;
                }
                default:
                    break;
                }

            }
        };

        selectFriendButton.setOnClickListener(clickListener);
        selectFriendLayout.setOnClickListener(clickListener);
        leftArrow.setOnClickListener(clickListener);
        leftButtonLayout.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        searchLayout.setOnClickListener(clickListener);
        leftButtonWrapper.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        homeSearchButton.setOnClickListener(clickListener);
        titleText.setOnClickListener(clickListener);
        dropdownArrow.setOnClickListener(clickListener);
    }

    /**
     * Leaves searchActive untouched. Clearing non-empty text runs the watcher, which redraws the
     * full list and clears searchActive in afterTextChanged.
     */
    private void resetSearch() {
        hideKeyboard();
        searchEditText.setText("");
        searchWrapper.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        searchVisible = false;
    }

    /**
     * toggleSoftInput flips the keyboard's current state, so calling it while the keyboard is
     * already up can close it. hideKeyboard hides it explicitly instead.
     */
    private void showKeyboard() {
        InputMethodManager mgr = (InputMethodManager) this
                .getSystemService(INPUT_METHOD_SERVICE);

        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);

    }

    private void hideKeyboard() {
        InputMethodManager mgr = (InputMethodManager) this
                .getSystemService(INPUT_METHOD_SERVICE);

        mgr.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

    }

    /**
     * Shows a two-item popup, friends at position 0 and groups at position 1. Choosing groups
     * copies the contacts whose contactType is "g" into a new searchResults list and shows them
     * through a new adapter. If there are none, it shows a toast and returns to the full list and
     * the friends title.
     */
    private void showFilterDialog() {

        ArrayList<String> filterOptions = new ArrayList<String>();
        filterOptions.add(getResources().getString(R.string.contacts_filter_friends));
        filterOptions.add(getResources().getString(R.string.contacts_filter_groups));

        dialog = new Dialog(ContactActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.invite_new_flow, null);
        final ListView inviteList = (ListView) layout
                .findViewById(R.id.lv_invitefrnd);

        optionsAdapter = new OptionsListAdapter(
                getApplicationContext(), filterOptions);

        inviteList.setAdapter(optionsAdapter);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(layout, lp);
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window
                .getAttributes();

        wlp.gravity = Gravity.TOP;
        wlp.x = 100;
        int y = (int) getResources().getDimension(
                R.dimen.group_chat_popup_mid_rightt_margin);
        wlp.y = y;

        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(wlp);

        dialog.show();

        // Cancel covers taps outside the popup and dismiss covers selections. Both reset the
        // arrow, so it turns grey whichever way the popup closes.
        dialog.setOnCancelListener
        (new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(
                    DialogInterface dialog) {
                dropdownArrow.setImageResource(R.drawable.context_arrow_grey);
            }
        });

        dialog.setOnDismissListener
        (new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dropdownArrow.setImageResource(R.drawable.context_arrow_grey);

            }
        });


        inviteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                    View view, int selectedPosition, long id) {

                try {
                    
                    if (selectedPosition == 0) {
                        
                        titleText
                        .setText(getResources()
                                .getString(
                                        R.string.contacts_filter_friends));
                        groupMode = false;
                        if(contactList != null && contactList.size() > 0) {
                            
                            refreshAdapter();
                        }
                        
                        dialog.dismiss();
                        
                    } else if (selectedPosition == 1) {
                        
                        titleText
                        .setText(getResources()
                                .getString(
                                        R.string.contacts_filter_groups));
                        
                        groupMode = true;
                        // The popup is dismissed inside this check. With no contacts loaded,
                        // choosing groups leaves the popup open and changes only the title and
                        // groupMode.
                        if(contactList != null && contactList.size() > 0) {
                            // Builds a fresh filtered list. For example, three loaded contacts of
                            // which the second and third have contactType "g" give a two-row list.
                            // Row positions 0 and 1 then map to those two entries through
                            // searchResults.
                            searchResults = new ArrayList<BaseBean> ();
                            for(BaseBean aBean : contactList) {                            
                                ProfileBean bean = (ProfileBean)aBean;
                                if(bean != null && bean.contactType != null && bean.contactType.equals("g")) {
                                    searchResults.add(bean);
                                }                                
                            }
                            if(searchResults != null && searchResults.size() > 0) {
                                contactAdapter = new AddressBookListAdapter(
                                    getApplicationContext(), searchResults, 5,
                                    clickListener);

                                contactListView.setAdapter(null);
                                contactListView.setFastScrollEnabled(true);
                                contactListView.setAdapter(contactAdapter);
                            }        
                            else {
                                showToast(getString(R.string.chats_no_group_chats),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,false,0);
                                refreshAdapter();
                                titleText
                                .setText(getResources()
                                        .getString(
                                                R.string.contacts_filter_friends));
                                
                            }
                            dialog.dismiss();
                        }
                    }
                    
                } catch (Exception excp) {
                    if (Engine.debugLog)
                        WelravoApp
                        .getAppHelper()
                        .logInfo("ContactActivity Exception ");
                    excp.printStackTrace();
                }

            }
        });


    }

    /**
     * One listener serves the contact list, the suggested list and the invite list, dispatching on
     * the parent view's id. Any exception in a branch, such as an index past the end of a list, is
     * caught and only logged.
     */
    private void setItemClickListeners() {
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int selectedPosition, long id) {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logDebug("onItemClick() : Enter");

                try {

                    switch (parent.getId()) {
                    case R.id.friends_lv_friends_list:
                        
                        titleText.setText(getResources().getString(R.string.contacts_filter_friends));
                        
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                searchEditText.getWindowToken(), 0);

                        // getTouchPosition supplies the raw touch for this tap. When it returns
                        // null, the tap does nothing beyond setting the title and hiding the
                        // keyboard.
                        MotionEvent evt = contactListView.getTouchPosition();

                        ProfileBean bean = null;

                        if (evt != null) {
                            Display display = getWindowManager().getDefaultDisplay();
                            int width = display.getWidth();
                            // taps in the right-hand part of the row open the contact directly
                            int x = width - (int) (width * 0.3);
                            // Because ev must exceed both bounds, only the second one matters. On
                            // a 1080-pixel-wide display x is 756 and y is 918. A tap at raw x 1000
                            // goes to onContactClicked, while one at 800 opens the details popup.
                            int y = width - (int) (width * 0.15);
                            int ev = (int) evt.getRawX();

                            // The bean found here is used only for the details popup.
                            // onContactClicked repeats the lookup itself from the position.
                            if (searchActive && currentTab == 5) {
                                if (searchResults != null
                                        && searchResults.size() > 0) {
                                    bean = (ProfileBean) searchResults
                                            .get(selectedPosition);
                                }
                            } else {
                                if (currentTab == 5) {
                                    
                                    if(groupMode) {
                                        previousGroupMode = groupMode;
                                        groupMode = false;
                                        
                                        if (searchResults != null
                                                && searchResults.size() > 0) {
                                            bean = (ProfileBean) searchResults
                                                    .get(selectedPosition);
                                        }
                                    }else {
                                        
                                        if (contactList != null
                                                && contactList.size() > 0) {
                                            bean = (ProfileBean) contactList
                                                    .get(selectedPosition);
                                        }
                                    }
                                }

                            }

                            if (ev > x && ev > y) {

                                onContactClicked(selectedPosition);
                            }

                            else {

                                // Outside tab 5 the details branch does nothing.
                                if (currentTab == 5) {
                                    if (searchActive) {
                                        showContactDetails(bean);

                                    } else {

                                        showContactDetails(bean);
                                    }
                                }

                            }
                        }

                        break;
                    case R.id.friends_lv_invite_friend:

                        // Positions 0 and 1 both hide the invite list and open navigator screen
                        // 18. Position 2 opens the system contacts app through the Contacts.People
                        // URI; if that fails, the exception message is shown as a toast.
                        if (selectedPosition == 0) {

                            inviteFriendList.setVisibility(View.GONE);

                            Engine.getInstance()
                                    .getNavigator()
                                    .openActivity(ContactActivity.this, 18,
                                            false, 2);
                        }

                        if (selectedPosition == 1) {

                            inviteFriendList.setVisibility(View.GONE);
                            Engine.getInstance()
                                    .getNavigator()
                                    .openActivity(ContactActivity.this, 18,
                                            false, 2);
                        }
                        if (selectedPosition == 2) {

                            inviteFriendList.setVisibility(View.GONE);
                            try {
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW,
                                        Contacts.People.CONTENT_URI);
                                startActivity(intent);

                            } catch (Exception e) {
                                e.printStackTrace();
                                (Toast.makeText(getApplicationContext(),
                                        e.getMessage(), Toast.LENGTH_LONG))
                                        .show();
                            }
                        }

                        break;
                    case R.id.friends_suggested_friend_list:
                        bean = (ProfileBean)suggestedFriends.get(selectedPosition);
                        break;
                        
                    default:
                        break;
                    }
                } catch (Exception excp) {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logInfo(
                                "ContactActivity Exception ");
                    excp.printStackTrace();
                }

            }
        };

        contactListView.setOnItemClickListener(itemClickListener);
        suggestedFriendsList.setOnItemClickListener(itemClickListener);
        inviteFriendList.setOnItemClickListener(itemClickListener);

    }

    /**
     * The sync flag, started flag and zero count are set even when syncContact fails. The next
     * updateContacts then reads the list rather than starting the upload again.
     */
    private void startContactUpload() {

        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug(
                    "startContactUpload : sync contact req time : "
                            + System.currentTimeMillis());

        if (!Engine.getInstance().syncContact() && Engine.debugLog) {
            WelravoApp.getAppHelper().logError(
                    "startContactUpload() : contact could not be synched.");
        }
        Engine.getInstance().getFrontEnd()
                .setContactSyncFlag(true);
        Engine.getInstance().getFrontEnd()
                .setContactUploadStarted(true);
        Engine.getInstance().getFrontEnd().setContactUploadCount(0);

    }

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        uiType = 2;
    }

    /**
     * Opens the in-layout search view when the notification manager's current event is 37,
     * otherwise the normal header. refreshUi calls resetSearch right after this, which hides
     * searchWrapper again.
     */
    private void updateSearchMode() {
        if(Engine.getInstance().getNotificationManager().getCurrentEvent() == 37) {
            showSearchView(); 
        } else {
            showNormalView();
        }
    }
    
    /**
     * Hides the header controls and shows searchWrapper. It switches the select button to the
     * inactive icon and the "cross" tag, clears the text, forces the keyboard open and focuses the
     * field. The "cross" tag is what makes the next select-button tap close search.
     */
    private void showSearchView() {
                leftArrow.setVisibility(View.GONE);
                titleText.setText(getResources().getString(
                        R.string.contacts_filter_friends));
                leftButtonWrapper.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                searchWrapper.setVisibility(View.VISIBLE);
                dropdownArrow.setVisibility(View.GONE);                
    
                selectFriendButton.setImageResource(R.drawable.inactive_icon);
                // Replaces the image set on the previous line with the drawable from BitmapCache.
                // showNormalView does the same for the plus icon.
                selectFriendButton.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.inactive_icon,getApplicationContext()));
                selectFriendButton.setTag("cross");
                titleText.setVisibility(View.GONE);
                // Clearing the text runs the watcher, which redraws the full list for the current
                // tab before the user types.
                searchEditText.setText("");
                inviteFriendList.setVisibility(View.GONE);
                InputMethodManager mgr = (InputMethodManager) this
                        .getSystemService(INPUT_METHOD_SERVICE);
                mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                searchEditText.requestFocus();
            
    }
    

    private void initInviteOptions() {
        inviteOptions = new ArrayList<String>();
        inviteOptions.add("Invite Friends via SMS");
        inviteOptions.add("Invite Friends via E-mail");
        inviteOptions.add("Add new Phone book contact");
    }

    /**
     * Reverses showSearchView: it restores the header, the plus icon and the "selectFrnd" tag, and
     * hides the keyboard. It does not clear the text or searchActive. onPause calls it so the
     * screen always returns with the normal header.
     */
    private void showNormalView() {
                leftArrow.setVisibility(View.VISIBLE);
                leftButtonWrapper.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.VISIBLE);
                searchWrapper.setVisibility(View.GONE);
                dropdownArrow.setVisibility(View.VISIBLE);                
    
                titleText.setVisibility(View.VISIBLE);
                selectFriendButton.setImageResource(R.drawable.chat_plus);
                selectFriendButton.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.chat_plus,getApplicationContext()));
                selectFriendButton.setTag("selectFrnd");
                InputMethodManager mgr = (InputMethodManager) this
                        .getSystemService(INPUT_METHOD_SERVICE);

                mgr.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
           
    }

    /**
     * initViews must run first because the listener and watcher setup dereference its views. The
     * extras are read before that, so fromChatActivity is set before any list can be drawn.
     */
    @Override
    public void onCreateContent(Bundle savedInstanceState) {

        setContentView(R.layout.friends);
        WelravoApp.getAppHelper().setLogTag(logTag);

        if (Engine.debugLog)
            WelravoApp.getAppHelper().logInfo("onCreate() : UItype= " + uiType);

        dialogBuilder = createDialogBuilder();
        trackScreen("FriendsList Screen");
        // With extras present, absent keys read as 0 and replace the -1 defaults.
        Bundle data = getIntent().getExtras();

        if (data != null) {
            fromActivity = data.getInt("FROM_ACTIVITY", 0);
            fromChatActivity = data.getInt("FROM_CHAT_ACTIVITY", 0);
        }
        
        initViews();        
        initInviteOptions();
        setClickListeners();
        setItemClickListeners();
        setSearchTextWatcher();
        
    }
    
    /**
     * For each edit, onTextChanged runs before afterTextChanged. When the field is cleared, the
     * full list is therefore redrawn first, and searchActive is reset and the suggested strip
     * restored afterwards.
     */
    private void setSearchTextWatcher() {
        searchEditText.addTextChangedListener(
        new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    int length = s.length();
                    if (length == 0) {
                        // The suggested strip comes back only when a search had matched something,
                        // because onTextChanged hides it on every edit after the first.
                        if (searchActive && suggestedFriends != null && suggestedFriends.size() > 0) {
                            suggestedFriendsList.setVisibility(View.VISIBLE);
                        }
                        searchActive = false;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logInfo(
                            "onTextChanged() : Enter");
                // The first edit allocates searchResults. Later edits clear it in place and hide
                // the suggested strip, even when the groups filter was the last thing to fill it.
                if(searchResults == null) {
                    searchResults = new ArrayList<BaseBean>();
                } else {
                    searchResults.clear();
                    suggestedFriendsList.setVisibility(View.GONE);                    
                }

                String search = searchEditText.getText().toString();
                // Empty text, including the text reset in refreshUi and resetSearch, restores the
                // full list through updateAdapter.
                if (TextUtils.isEmpty(search)) {
                    updateAdapter(currentTab);
                } else {

                    int length = search.length();

                    // Only tab 5 is searched. On any other tab searchResults stays empty and the
                    // list is redrawn empty.
                    switch (currentTab) {
                    case 5:
                        searchContacts(search, length);
                        break;
                    default:
                        break;
                    }
                    
                    // A null adapter here means no list had been drawn yet, so one is built
                    // directly over searchResults with fast scroll enabled.
                    if (contactAdapter == null) {
                        contactAdapter = new AddressBookListAdapter(
                                getApplicationContext(), searchResults, currentTab,
                                clickListener);

                        contactListView.setAdapter(contactAdapter);
                        contactListView.setFastScrollEnabled(true);
                        attachListView((ListView)contactListView);

                    } else {
                        // Set the new search result list
                        contactAdapter.setContacts(searchResults);
                        contactAdapter.setContactType(currentTab);
                        contactAdapter.notifyDataSetChanged();
                    }
                }
            }

        });
    }
    
    /**
     * Looks up every view the screen uses and sets the starting state: emptyView visible and
     * blank, the contact list and its container hidden, and both select views tagged "selectFrnd".
     * leftButtonLayout and leftButtonWrapper are bound to the same view id.
     */
    private void initViews() {
        coverLayout = (FrameLayout)findViewById(R.id.friends_friends_cover);
        // Runs on every layout pass, so the indexer is hidden and shown again as the keyboard
        // opens and closes.
        coverLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    
                    @Override
                    public void onGlobalLayout() {
                        
                        // a large height difference means the soft keyboard is shown
                        int heightDiff = coverLayout.getRootView().getHeight() - coverLayout.getHeight();
                        if (heightDiff > keyboardThreshold) { 
                            contactListView.hideIndexer();
                        } else {
                            contactListView.showIndexer();
                        }
                    }
                });
        
        suggestedFriendsList = (ListView) findViewById(R.id.friends_suggested_friend_list);         
        contactListView = (IndexableListView) findViewById(R.id.friends_lv_friends_list);
        
        searchWrapper = (LinearLayout)findViewById(R.id.friends_ll_search_wraper);
        // toolbar is inherited. resetSearch and the home-search case toggle its visibility against
        // searchWrapper.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backButton = (ImageView)findViewById(R.id.backBT);
        cancelButton = (ImageView)findViewById(R.id.cancelBT);
        homeSearchButton = (ImageView)findViewById(R.id.home_search);
        homeSearchButton.setVisibility(View.VISIBLE);
        listContainer = (RelativeLayout) findViewById(R.id.friends_listview_rel_layout);
        leftButtonLayout = (LinearLayout) findViewById(R.id.friends_ll_left_btn);
        leftArrow = (ImageView) findViewById(R.id.friends_iv_leftarrow);
        selectFriendButton = (ImageButton) findViewById(R.id.friends_btn_select_frnd);
        selectFriendButton.setTag("selectFrnd");
        selectFriendLayout = (LinearLayout) findViewById(R.id.friends_ll_select_frnd);                
        
        selectFriendLayout.setTag("selectFrnd");
        emptyView = (TextView) findViewById(R.id.emptyView);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText("");

        titleText = (TextView) findViewById(R.id.friends_tv_friends_title);
        dropdownArrow = (ImageView) findViewById(R.id.friends_btn_dropdown_arrow);
        contactListView.setVisibility(View.GONE);
        listContainer.setVisibility(View.GONE);
        listContainer.setVisibility(View.GONE);
        inviteFriendList = (ListView) findViewById(R.id.friends_lv_invite_friend);
        searchEditText = (EditText) findViewById(R.id.friends_edittext_search);
        searchButton = (ImageView) findViewById(R.id.friends_btn_search);
        searchLayout = (LinearLayout) findViewById(R.id.friends_ll_search);


        leftButtonWrapper = (LinearLayout) findViewById(R.id.friends_ll_left_btn);
        
        setupActionBarTitle(this, R.string.friends);

    }

    /**
     * Calls the base handler first, then reacts by msg.what, with msg.arg1 carrying the result
     * code. For the listed contact events, an arg1 of 100 reloads the list on tab 5. Any other
     * arg1 only fills emptyView, and only when nothing has been loaded.
     */
    @Override
    public void handleEvent(Message msg) {
        
        ChatResult result = null;

        if (Engine.debugLog)
            WelravoApp.getAppHelper().logInfo("handleEvent() : EventType= " + msg.what);
        super.handleEvent(msg);

        switch (msg.what) {
        case 12:
        case 13:
        case 34:
        case 35:
        case 36:
        case 52:
        case 63:
            
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo(
                        "handleEvent :: EventType is : " + msg.what);

            if (msg.arg1 == 100) {
                handleResultCode(msg.arg1);

                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logInfo(
                            "handleEvent :: currentSelectedTab "
                                    + currentTab);
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logDebug(
                            "handleEvent() : success response for address book iv or Pb : ");

                if (currentTab == 5) {

                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logInfo(
                                "handleEvent :: Going to fetch contact list ");

                    // Passes true for both flags, where updateContacts passes the front end's sync
                    // state and false.
                    result = Engine.getInstance().getNotificationManager()
                            .getContactList(currentTab, true, true);
                    
                }
                // On tabs other than 5, result stays null and only the error log runs.
                if (result != null) {
                    contactList = result.items;
                    suggestedFriends = result.pendingItems;

                    if (currentTab == 5) {
                        // During a search the reloaded list is stored but not drawn. The visible
                        // matches stay until the search text changes or is cleared.
                        if (contactList != null && contactList.size() > 0 && !searchActive) {
                            updateAdapter(currentTab);
                            emptyView.setVisibility(View.GONE);
                            contactListView.setVisibility(View.VISIBLE);
                            listContainer.setVisibility(View.VISIBLE);
                        } else {
                            if (Engine.debugLog)
                                WelravoApp.getAppHelper().logDebug(
                                        "handleEvent() :  contactList null : ");
                            if (!searchActive) {

                                emptyView.setVisibility(View.VISIBLE);
                                emptyView.setText(getApplicationContext()
                                        .getString(
                                                R.string.no_contacts));
                                contactListView.setVisibility(View.GONE);
                                listContainer.setVisibility(View.GONE);

                            }
                        }
                    } 

                } else {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper()
                                .logError("handleEvent() : engine response null : Contact list is found empty");
                }

            } else {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logError(
                            "handleEvent() : response is not success : response code is : "
                                    + msg.arg1);
                if (currentTab == 5) {
                    if (msg.arg1 == -10005) {
                        if (contactList == null) {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(getApplicationContext()
                                    .getString(R.string.no_contacts));
                            contactListView.setVisibility(View.GONE);
                            listContainer.setVisibility(View.GONE);
                        }
                    } else if (msg.arg1 == -10007 || msg.arg1 == -10001) {
                        if (contactList == null) {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(getApplicationContext()
                                    .getString(
                                            R.string.server_not_rechable));
                            contactListView.setVisibility(View.GONE);
                            listContainer.setVisibility(View.GONE);
                        }
                    } else { // failed case
                        // Any other failure code also maps to the server-not-reachable text, so
                        // -10006 shows that text here, unlike in updateContacts.
                        if (contactList == null) {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(getApplicationContext()
                                    .getString(
                                            R.string.server_not_rechable));
                            contactListView.setVisibility(View.GONE);
                            listContainer.setVisibility(View.GONE);
                        }
                    }
                }
            }
            break;

        case 74:
            if (!Engine.getInstance().getFrontEnd().isPresenceSet()) {
            }
            break;

        // After a 100 result, the friend suggestions fetched from the notification manager are
        // kept in remoteList. A null result is only logged.
        case 57:
            if (msg.arg1 == 100) {
                result = Engine.getInstance()
                        .getNotificationManager().getFriendSuggestions();
                        
                if (result != null) {

                	remoteList = result.items;

                } else {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper()
                                .logError("handleEvent() : response is not success : response code is : "
                                        + msg.arg1);
                }
            }
            break;

        	case 98:
            case 163:
                // Both events show the no-network toast when arg1 is -10000; other codes are
                // ignored.
                if(msg.arg1 == -10000) {
                    showToast(getString(R.string.net_not_available), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                } 
            break;

        default:
            break;
        }

    }

    /**
     * Builds the invite dialog for one suggested profile. The title names the contact and the list
     * shows each distinct contact id. Send uploads the profile for an in-app invite and, when a
     * SIM is ready, texts each id that is not an e-mail address. Every listed id starts out
     * selected.
     */
    void showInviteDialog(final ProfileBean bean) {
        String number = null;
        final ArrayList<String> selectedNumbers = new ArrayList<String>();
        AlertDialog.Builder alertBuilder = createDialogBuilder();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
       
        View layout = inflater.inflate(R.layout.dialog_new, null);
        View v = inflater.inflate(R.layout.alert_tittle, null);
        final TextView heading = (TextView) v
                .findViewById(R.id.custom_alert_tittle_main);
        TextView subtitle = (TextView) v
                .findViewById(R.id.custom_alert_tittle_sub);
        subtitle.setText(R.string.charges_apply);

        final ListView inviteList = (ListView) layout
                .findViewById(R.id.lv_invitefrnd);

        // Spaces are removed from the display name, so "Ann Lee" becomes "AnnLee" in the header. A
        // name that is empty or passes isValidPhoneNumber is replaced by displayFormattedNumber,
        // or by nameSuffix formatted through AppUtils when that is empty.
        if(!TextUtils.isEmpty(bean.dispName)) {
            number = bean.dispName.trim().replaceAll(" ", "");            
        }
        
        if(TextUtils.isEmpty(number) || (!TextUtils.isEmpty(number) && AppUtils.isValidPhoneNumber(number))) {
            if(!TextUtils.isEmpty(bean.displayFormattedNumber)) {
                number = bean.displayFormattedNumber;
            }else {
                number = AppUtils.formatPhoneNumber(getApplicationContext(), bean.nameSuffix, bean.nameSuffix, false);
            }
        }
        
        String headerText = getResources().getString(R.string.invite_heading_sms,number); 
        heading.setText(headerText);
        // Overwrites the charges_apply subtitle set earlier, so the SMS charges text is the one
        // shown.
        subtitle.setText(getResources().getString(R.string.charges_apply_sms));
        
        inviteAdapter = new FriendsListAdapter(
                getApplicationContext(), getInviteFriends(bean));

        inviteList.setAdapter(inviteAdapter);

        alertBuilder.setView(layout);
        alertBuilder.setCustomTitle(v);
        alertBuilder
                .setPositiveButton(
                        getResources().getString(
                                R.string.send_and_continue),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {

                                // Send does nothing when no number is selected.
                                if (selectedNumbers.size() != 0) {

                                    ProfileBean profileBean = buildContactBean(
                                            bean, selectedNumbers, AppUtils
                                            .isSimReady(ContactActivity.this));

                                    // buildContactBean drops plain numbers when no SIM is ready. A
                                    // contact with only phone numbers and no SIM therefore yields
                                    // an empty entry list, and the upload is skipped.
                                    if (profileBean.getContactInfo().size() > 0) {

                                        // app invite
                                        ChatResult result = Engine.getInstance()
                                                .getTimeHelper()
                                                .uploadProfile(profileBean);

                                        invokeAnalytics(2);

                                        if (result != null) {
                                            // A 101 response shows the invitation alert; other
                                            // codes go to handleResultCode; a null result shows
                                            // nothing.
                                            if (result.responseCode == 101) {
                                                showAlert(getString(R.string.invitation_alert));
                                            } else {
                                                handleResultCode(result.responseCode);
                                            }
                                        }
                                    }

                                    if (AppUtils.isSimReady(ContactActivity.this)) {
                                        // sms invite
                                        showToast(getString(R.string.invitation_sent),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,false,0);

                                        for (int i = 0; i < selectedNumbers
                                                .size(); i++) {

                                            // save the friends to whom the user
                                            // sent an sms to the shared preferences
                                            if (!selectedNumbers.get(i)
                                                    .contains("@")) {

                                                // Only ids without "@" reach here, so e-mail ids are
                                                // neither texted nor recorded.
                                                Engine.getInstance()
                                                .getTimeHelper()
                                                .sendInviteSms(selectedNumbers.get(i));

                                                try {

                                                    // contacts_invited holds a JSON array string of
                                                    // every number texted from here. Each send parses
                                                    // it, appends the number and commits, so a number
                                                    // invited twice is appended twice. A stored string
                                                    // that fails to parse throws JSONException, which
                                                    // skips recording that number after its SMS was
                                                    // already sent.
                                                    SharedPreferences preferences = Engine.getInstance().getFrontEnd().getPreferences();

                                                    SharedPreferences.Editor editor = preferences.edit();
                                                    JSONArray inviteddata = null;
                                                    if (preferences
                                                            .contains("contacts_invited")) {
                                                        String string = preferences
                                                                .getString(
                                                                        "contacts_invited",
                                                                        null);
                                                        
                                                        inviteddata = new JSONArray(string);
                                                    } else {

                                                        inviteddata = new JSONArray();
                                                    }

                                                    inviteddata.put(selectedNumbers
                                                            .get(i));
                                                    editor.putString(
                                                            "contacts_invited",
                                                            inviteddata.toString());
                                                    editor.commit();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                    } else {
                                        showToast(getString(R.string.sim_not_available),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,false,0);
                                    }

                                    if (inviteAdapter != null)
                                        inviteAdapter = null;

                                    dialog.dismiss();
                                }
                            }
                        });
        alertBuilder.setNegativeButton(
                getResources().getString(R.string.cancel_cross),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (inviteAdapter != null)
                            inviteAdapter = null;
                        dialog.dismiss();
                    }
                });
        dialog = alertBuilder.create();
        dialog.show();

        // all numbers are selected by default
        ArrayList<InviteFriendBean>mbeanlist = getInviteFriends(bean);
        
        // getInviteFriends is called again here and gives the same distinct ids in the same order
        // as the adapter's list.
        for(InviteFriendBean fr : mbeanlist) {
            selectedNumbers.add(fr.friendName);
        }
       
        inviteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                ImageView iv = (ImageView) view
                        .findViewById(R.id.dialog_imageview);

                TextView friendId = (TextView) view
                        .findViewById(R.id.tv_contact_details);

            }
        });

    }

    /**
     * Restores the sort mode and resolves the tab, turning -1 and 6 into 5. On tab 5 it loads
     * contacts through the permission path: with the permissions held it calls updateContacts, and
     * otherwise it requests them unless the denial dialog is already up. Other tabs load through
     * populateDataList. It ends by clearing the search state.
     */
    @Override
    protected void refreshUi() {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("onResume() : Enter");

        AppUtils.contactSortMode = sortOrder;
        AppUtils.cancelNotification(getApplicationContext(), 666);
        
        currentTab = Engine.getInstance().getNotificationManager().getSelectedTab();
        
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logInfo("onResume() : currentSelectedTab : " + currentTab);

        if (currentTab == -1 || currentTab == 6) {
            currentTab = 5;
        }
        if (!Engine.getInstance().getFrontEnd().isSyncComplete()) {
            showToast(getResources().getString(R.string.sync_going_on),Gravity.TOP | Gravity.CENTER_HORIZONTAL,false,0);
        }
        if (currentTab == 5){
            
        	// Stores the resolved tab back, so a -1 or 6 read above also becomes 5 in the
        	// notification manager.
        	Engine.getInstance().getNotificationManager().setSelectedTab(currentTab);
        	
        	if(permissionRequested || PermissionUtils.hasPermissions(this, permissions)) {
                if(PermissionUtils.hasPermissions(this, permissions)) {
                    handlePermissionGranted(1);
                } 
            } else {
                requestPermissions(1);
            }
            
        } else {
            populateDataList(currentTab);
        }
        
        searchEditText.setText("");
        searchActive = false;
        updateSearchMode();
        resetSearch();
        Engine.getInstance().contactSyncHelper.recordScreen("Friends");
    }

    /**
     * A fromChatActivity value of 2 overrides contactType, rebuilding the group-only view from
     * contactList on every call. Otherwise, type 5 shows the suggested strip when suggestions
     * exist and draws contactList, reusing contactAdapter when it exists.
     */
    private void updateAdapter(int contactType) {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logInfo("updateAdapter() :ContactType= " + contactType);

        if (fromChatActivity == 2) {
            titleText.setText(getResources().getString(R.string.contacts_filter_groups));
            groupMode = true;
            if (contactList != null && contactList.size() > 0) {
                searchResults = new ArrayList<BaseBean>();
                for (BaseBean aBean : contactList) {
                    ProfileBean bean = (ProfileBean) aBean;
                    if (bean != null && bean.contactType != null && bean.contactType.equals("g")) {
                        searchResults.add(bean);
                    }
                }
                if (searchResults != null && searchResults.size() > 0) {
                    contactAdapter = new AddressBookListAdapter(
                            getApplicationContext(), searchResults, 5, clickListener);
                    contactListView.setAdapter(null);
                    contactListView.setFastScrollEnabled(true);
                    contactListView.setAdapter(contactAdapter);
                }
            }
        } else if (contactType == 5) {
            titleText.setText(getResources().getString(R.string.contacts_filter_friends));
            if (suggestedFriends != null && suggestedFriends.size() > 0) {
                suggestedFriendsList.setVisibility(View.VISIBLE);
                // The suggested adapter is created only on the first call that has suggestions.
                // Later calls keep it as it is and only toggle the strip's visibility.
                if (suggestedAdapter == null) {
                    suggestedAdapter = new ContactListAdapter(
                            getApplicationContext(), suggestedFriends, 0, clickListener);
                    suggestedFriendsList.setAdapter(suggestedAdapter);
                }
            } else {
                suggestedFriendsList.setVisibility(View.GONE);
            }
            if (contactList != null && contactList.size() > 0) {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logDebug(
                            "handleEvent() :  contactList size : " + contactList.size());

                if (contactAdapter == null) {
                    contactAdapter = new AddressBookListAdapter(
                            getApplicationContext(), contactList, contactType, clickListener);
                    contactListView.setAdapter(null);
                    contactListView.setFastScrollEnabled(true);
                    contactListView.setAdapter(contactAdapter);
                } else {
                    contactAdapter.setContacts(contactList);
                    contactAdapter.setContactType(currentTab);
                    contactAdapter.notifyDataSetChanged();
                }
            }
        }
    }

	/**
	 * Loads the list for a tab other than 5. Unlike updateContacts, a 101 response always shows
	 * "loading", even over a list already loaded.
	 */
	private void populateDataList(int contentType) {

		// Passes false for both flags, where handleEvent passes true for both.
		if (Engine.debugLog)
			WelravoApp.getAppHelper().logInfo("populateDataList() : ContactType"
                    + contentType);

		ChatResult result = Engine.getInstance().getNotificationManager()
				.getContactList(contentType, false, false);

		if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug(
                    "tab index : populateDataList() : content type  :"
                            + contentType);

		if (result != null) {

			if (result.responseCode == 100) { // success

				contactList = result.items;

				if (contactList != null && contactList.size() > 0) {
					if (Engine.debugLog)
						WelravoApp.getAppHelper().logDebug(
								"tab index : populateDataList() : list size for content type : "
										+ contentType + ": "
										+ contactList.size());
					updateAdapter(currentTab);
                    emptyView.setVisibility(View.GONE);                                         
                    contactListView.setVisibility(View.VISIBLE);
                    listContainer.setVisibility(View.VISIBLE);
                    
				} else {
				    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logDebug(
                                "tab index : populateDataList() : list null for content type : "
                                        + contentType);

				    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(getApplicationContext()
                            .getString(R.string.no_contacts));
                    contactListView.setVisibility(View.GONE);
                    listContainer.setVisibility(View.GONE);
				}

			} else {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().logInfo(
							"populateDataList() : engine response code is  : "
									+ result.responseCode);
				if (result.responseCode == 101) { // wait case

					emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(getApplicationContext().getString(R.string.loading));
                    contactListView.setVisibility(View.GONE);
                    listContainer.setVisibility(View.GONE);
				} else if (result.responseCode == -10005) {

					if (contactList == null){
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(getApplicationContext().getString(R.string.no_contacts));
                        contactListView.setVisibility(View.GONE);
                        listContainer.setVisibility(View.GONE);
					}
				} else if (result.responseCode == -10007|| result.responseCode == -10001) {
					if (contactList == null){
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(getApplicationContext().getString(R.string.server_not_rechable));
                        contactListView.setVisibility(View.GONE);
                        listContainer.setVisibility(View.GONE);
					}
				} else if (result.responseCode == -10006) {
					if (contactList == null){
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(getApplicationContext().getString(R.string.net_not_available));
                        contactListView.setVisibility(View.GONE);
                        listContainer.setVisibility(View.GONE);
					}
				} 
			}

		} else {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError(
						"populateListWithAnim() : engine response null : ");
		}

	}
    
    /**
     * Back first closes the toolbar search, then a visible invite list, and only then leaves the
     * screen through handleBack.
     */
    @Override
    public void onBackPressed() {
        if (searchVisible) {
            resetSearch();
        } else if(inviteFriendList != null && inviteFriendList.getVisibility() == View.VISIBLE) {
            inviteFriendList.setVisibility(View.GONE);
        } else {
            handleBack();
        }
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * After any item, including the two that start another screen, contactList is reloaded and
     * redrawn unless a search is active. A null result leaves the list as it was. Returning true
     * marks the selection as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.alphabetical:
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo(
                        "onOptionsItemSelected() : selected order is alphabetic.");
            // Sort choices only set sortOrder and AppUtils.contactSortMode. The reload below picks up the
            // new order.
            sortOrder = 0;
            AppUtils.contactSortMode = sortOrder;
            titleText.setText(getResources().getString(R.string.contacts_filter_friends));
            break;
        case R.id.ivOnTop:
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo(
                        "onOptionsItemSelected() : selected order is frequently.");
            sortOrder = 1;
            AppUtils.contactSortMode = sortOrder;
            titleText.setText(getResources().getString(R.string.contacts_filter_friends));
            break;
        case R.id.chat_with_mob:
            startActivity(new Intent(this, Chatwithmobilenumber.class));
            break;
        case R.id.startgroup: {
            Intent intent = new Intent(this, CreateGroupActivity.class);
            intent.putExtra("fromContactPage", true);
            startActivity(intent);
            break;
        }
        default:
            break;
        }

        if (!searchActive) {
            ChatResult result = Engine.getInstance().getNotificationManager()
                    .getContactList(currentTab, true, false);
            if (result != null) {
                contactList = result.items;
                updateAdapter(currentTab);
            }
        }
        return true;
    }

    /**
     * Drops group mode, closes any dialog held in the dialog field and restores the normal header
     * before pausing. The screen therefore resumes in the friends view.
     */
    @Override
    protected void onPause() {
        if (groupMode) {
            groupMode = false;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        showNormalView();
        // The tab is saved so refreshUi can read it back.
        Engine.getInstance().getNotificationManager().setSelectedTab(currentTab);
        super.onPause();
    }

    /**
     * Checks the network, then confirms the package exists; getPackageInfo throws
     * NameNotFoundException for a missing app, which leads to the unavailable toast. On success it
     * opens a chooser for a plain-text ACTION_SEND with the sms_message_phone text. It then
     * reports an invitation to the engine, using a profile built from the user's own phone number.
     */
    private void shareViaApp(String appPackage) {
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {

            PackageManager pm = getPackageManager();
            try {

                Intent toWhatsApp = new Intent(Intent.ACTION_SEND);
                toWhatsApp.setType("text/plain");
                String text = getString(R.string.sms_message_phone);

                pm.getPackageInfo(appPackage,
                        PackageManager.GET_ACTIVITIES);
                toWhatsApp.setPackage(appPackage);

                toWhatsApp.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(toWhatsApp, "Share with"));
                   
                ProfileBean bean = new ProfileBean();
                bean.contactId = Long.parseLong((Engine.getInstance().getFrontEnd().getPhoneNumber()));
                bean.contactType = "tel";
                ArrayList<BaseBean> listBeans = new ArrayList<BaseBean>();
                listBeans.add(bean);
                
                String name = null;
                // Only the two known packages get a name, so any other package opens the chooser
                // but reports no invitation.
                if(appPackage.equals(whatsappPackage)) {
                    name="whatsapp";
                }else if(appPackage.equals(viberPackage)){
                    name="viber";
                }
                if(name != null) {
                    Engine.getInstance().sendInvitation(listBeans, name);
                }

            } catch (PackageManager.NameNotFoundException e) {
                showToast(getString(R.string.chats_app_unavailable),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,false,0);
            }
        } else {
            showToast(AppUtils.getNetworkStrengthMessage(getApplicationContext()),Gravity.TOP | Gravity.CENTER_HORIZONTAL,false,0);
        }

    }

    /**
     * Resolves the tapped row to a ProfileBean. It reads searchResults during a search or right
     * after a group-mode tap, and contactList otherwise. It removes entries with empty ids from
     * that bean in place and reports the contact through trackContact. A single entry opens a chat
     * directly; several open the details popup.
     */
    private void onContactClicked(int position) {

        titleText.setText(getResources().getString(R.string.contacts_filter_friends));
        
        ProfileBean bean = null;

        if (searchActive && currentTab == 5) {
            if (searchResults != null && searchResults.size() > 0) {
                bean = (ProfileBean) searchResults.get(position);

                if (bean != null) {
                    ArrayList<ProfileContactInfo> contactInfo = bean
                            .getContactInfo();
                    if (contactInfo != null) {

                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logDebug(
                                    "setItemClickListener : bean data : nom of mail id : "
                                            + bean.getContactInfo());

                        ArrayList<ProfileContactInfo> list = new ArrayList<ProfileContactInfo>();
                        // Each kept entry overwrites displayFormattedNumber, so the formatted
                        // number of the last entry with a non-empty id is the one kept.
                        for (int i = 0, N = contactInfo.size(); i < N; i++) {

                            ProfileContactInfo b = bean.getContactInfo()
                                    .get(i);
                            if (!TextUtils.isEmpty(b.getContactId())) {
                                list.add(b);

                                bean.setDisplayFormattedNumber(b.getFormattedNumber());
                            }

                        }
                        bean.setContactInfo(list);
                        TrackContactBean trackBean = new TrackContactBean();
                        trackBean.setContactId(bean.getContactId());
                        Engine.getInstance().getNotificationManager().trackContact(trackBean);
                        if (contactInfo != null && contactInfo.size() == 1) {
                            if (bean.getBlocked() == 1) {
                                showToast(getString(R.string.user_is_blocked),Gravity.TOP,false,0);                                
                            } else {                                

                                ConversationBean conversationBean = new ConversationBean();
                                if (Engine.debugLog) {
                                    WelravoApp.getAppHelper().logDebug(
                                            "contact id : "
                                                    + bean.getContactId());
                                    WelravoApp.getAppHelper().logDebug(
                                            "contact type : "
                                                    + bean.getContactType());
                                }

                                conversationBean.profileBean = bean;
                                // getProfileType chooses the receiver type and getProfileContactId
                                // the id for that type. An empty type or id stops here without
                                // opening anything.
                                if (!TextUtils.isEmpty(AppUtils
                                        .getProfileType(bean))) {
                                    conversationBean.setReceiverType(AppUtils
                                            .getProfileType(bean));

                                    final String receiverId = AppUtils
                                            .getProfileContactId(
                                                    bean,
                                                    conversationBean
                                                            .getReceiverType());

                                    if (!TextUtils.isEmpty(receiverId)) {
                                        conversationBean
                                                .setReceiverId(receiverId);

                                        // A tap on the user's own profile sets it as the self
                                        // chat, with UI event 3, and opens navigator screen 3. Any
                                        // other contact becomes the current chat, with UI event 1,
                                        // and opens screen 10.
                                        if (bean.getIvUserId() == Engine
                                                .getInstance().getFrontEnd()
                                                .getUserId()) {

                                            Engine.getInstance()
                                                    .getNotificationManager()
                                                    .setSelfChat(conversationBean);
                                            Engine.getInstance()
                                                    .getNotificationManager()
                                                    .setUIEventType(3);
                                            Engine.getInstance()
                                                    .getNavigator()
                                                    .openActivity(ContactActivity.this,
                                                            3, false, 2);
                                        } else {

                                            
                                            Engine.getInstance()
                                                    .getNotificationManager()
                                                    .setUIEventType(1);
                                            Engine.getInstance()
                                                    .getNotificationManager()
                                                    .setCurrentChat(conversationBean);

                                            Engine.getInstance()
                                                    .getNavigator()
                                                    .openActivity(ContactActivity.this,
                                                            10, true,3);

                                        }
                                    }

                                } else {
                                    if (Engine.debugLog)
                                        WelravoApp
                                                .getAppHelper()
                                                .logInfo("onClick() : send instavoice receiverId is null");
                                }

                            }

                        } else {

                            // Before the popup opens, the profile and the tab are stored on the
                            // notification manager. The non-search branch below stores only the
                            // profile.
                            Engine.getInstance().getNotificationManager()
                                    .setSelectedProfile(bean);
                            Engine.getInstance().getNotificationManager()
                                    .setSelectedTab(currentTab);

                            showContactDetails(bean);

                        }
                        

                    }

                    else {
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logError(
                                    "onItemClick(): contact list is zero");
                        showToast(getString(R.string.not_valid_number),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,false,0);
                    }

                }
            }
        } else {

            if (currentTab == 5) {
                
                // previousGroupMode was set by the row-tap handler. It is consumed here, so only
                // the first lookup after a group-mode tap reads searchResults.
                if(previousGroupMode){
                    previousGroupMode = false;
                    
                    if (searchResults != null && searchResults.size() > 0) {
                        bean = (ProfileBean) searchResults.get(position);
                    }    
                }
                else {
                    
                    if (contactList != null && contactList.size() > 0) {
                        bean = (ProfileBean) contactList.get(position);
                    }
                }
                
                if (bean != null) {

                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logDebug(
                                "setItemClickListener : bean data : disname : "
                                        + bean.getDispName());

                    ArrayList<ProfileContactInfo> contactInfo = bean
                            .getContactInfo();
                    if (contactInfo != null) {

                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logDebug(
                                    "setItemClickListener : bean data : nom of mail id : "
                                            + bean.getContactInfo());

                        ArrayList<ProfileContactInfo> list = new ArrayList<ProfileContactInfo>();
                        for (int i = 0, n = contactInfo.size(); i < n; i++) {

                            ProfileContactInfo b = bean.getContactInfo()
                                    .get(i);

                            if (!TextUtils.isEmpty(b.getContactId())) {
                                list.add(b);

                            }

                        }
                        bean.setContactInfo(list);
                        TrackContactBean trackBean = new TrackContactBean();
                        trackBean.setContactId(bean.getContactId());
                        Engine.getInstance().getNotificationManager().trackContact(trackBean);
                        if (contactInfo != null && contactInfo.size() == 1) {
                            if (bean.getBlocked() == 1) {
                                
                                showToast(getString(R.string.user_is_blocked),Gravity.TOP,false,0);                               
                            } else {
                                ConversationBean conversationBean = new ConversationBean();
                                if (Engine.debugLog) {
                                    WelravoApp.getAppHelper().logDebug(
                                            "contact id : "
                                                    + bean.getContactId());
                                    WelravoApp.getAppHelper().logDebug(
                                            "contact type : "
                                                    + bean.getContactType());
                                }

                                conversationBean.profileBean = bean;
                                if (!TextUtils.isEmpty(AppUtils
                                        .getProfileType(bean))) {
                                    conversationBean.setReceiverType(AppUtils
                                            .getProfileType(bean));

                                    final String receiverId = AppUtils
                                            .getProfileContactId(
                                                    bean,
                                                    conversationBean
                                                            .getReceiverType());

                                    if (!TextUtils.isEmpty(receiverId)) {
                                        conversationBean
                                                .setReceiverId(receiverId);

                                        if (bean.getIvUserId() == Engine
                                                .getInstance().getFrontEnd()
                                                .getUserId()) {

                                            Engine.getInstance()
                                                    .getNotificationManager()
                                                    .setSelfChat(conversationBean);
                                            Engine.getInstance()
                                                    .getNotificationManager()
                                                    .setUIEventType(3);
                                            Engine.getInstance()
                                                    .getNavigator()
                                                    .openActivity(ContactActivity.this,
                                                            3, false, 2);
                                        } else {

                                            Engine.getInstance()
                                                    .getNotificationManager()
                                                    .setUIEventType(1);
                                            Engine.getInstance()
                                                    .getNotificationManager()
                                                    .setCurrentChat(conversationBean);

                                            Engine.getInstance()
                                                    .getNavigator()
                                                    .openActivity(ContactActivity.this,
                                                            10, true,3);

                                        }
                                    }

                                } else {
                                    if (Engine.debugLog)
                                        WelravoApp
                                                .getAppHelper()
                                                .logInfo("onClick() : send instavoice receiverId is null");
                                }

                            }

                        }

                        else {

                            Engine.getInstance().getNotificationManager()
                                    .setSelectedProfile(bean);

                            showContactDetails(bean);

                        } 
                    }

                    else {
                        showToast(getString(R.string.not_valid_number),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,false,0);
                    }

                } else {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logError(
                                "onItemClick(): contact list is zero");
                }
            }
        }

    }

    

    /**
     * Returns true when PackageManager knows the package and false when getPackageInfo throws
     * NameNotFoundException.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename,
                    PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Every action value falls to the default branch, which only logs when debugLog is on.
     */
    private void invokeAnalytics(final int action) {
        switch (action) {
        default:
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug(
                        "invokeAnalytics:: createEvent :: Friend_invitation");
        }

    }
    
    /**
     * Contact and storage permissions are checked and requested together under request code 1, so
     * refreshUi's check covers this whole array.
     */
    private final String[] permissions = AppUtils.concatArrays(new String[][]{PermissionUtils.contactsPermissions, PermissionUtils.storagePermissions});
    
    /**
     * Set while the denial dialog is showing and cleared when it closes. This keeps refreshUi from
     * requesting again behind that dialog.
     */
    private boolean permissionRequested = false;
    
    /**
     * Handles outcomes for request code 1 only. A grant loads contacts through
     * handlePermissionGranted. A denial shows the never-ask dialog, but not while one is already
     * open. A rationale request, or a result whose origin is USER, asks again directly through the
     * requester.
     */
    private PermissionManager.PermissionCallback permissionCallback = new PermissionManager.PermissionCallback(){

        @Override
        public void onPermissionsGranted(int requestCode, String[] permissions) {
            switch(requestCode){
                case 1:
                    handlePermissionGranted(requestCode);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPermissionsDenied(int requestCode, String[] permissions, int[] results) {
            
            switch(requestCode){
                case 1:
                	if(!permissionRequested) {
                		permissionRequested = true;
	                    String message = getString(R.string.cntct_nvr_ask);
	                    AppUtils.showPermissionDialog(message, permissions, ContactActivity.this ,false , new DialogInterface.OnDismissListener() {	                        
	                        @Override
	                        public void onDismiss(DialogInterface dialog) {
	                            permissionRequested = false;
	                        }
	                    });
                	}
                    break;
                default:
                    break;
            }           
        }

        @Override
        public void onRationaleNeeded(PermissionManager.PermissionRequester requester, Activity activity,
                int requestCode, String[] permissions) {
            
            switch(requestCode){
            case 1:
                requester.requestDirect(activity, requestCode, permissions);
                break;
            default:
                break;
            }
        }

        @Override
        public void onRequestResult(PermissionManager.PermissionRequester requester, Activity activity, int requestCode,
                String[] permissions, int[] results, PermissionManager.RequestOrigin requestOrigin) {
            
            if(requestOrigin == PermissionManager.RequestOrigin.USER) {
                switch(requestCode){
                case 1:
                    requester.requestDirect(activity, requestCode, permissions);
                    break;
                default:
                    break;
                }
            }
        }
    };
     
    /**
     * Only type 1 is requested; permissionCallback carries the outcome back.
     */
    private void requestPermissions(int requestType){
        
        switch(requestType){
            case 1:
            PermissionManager.requestPermissions(requestType,this, permissionCallback, permissions);
            break;
            default:
            break;
        }
    }
    
    /**
     * Type 1 loads contacts through updateContacts, the same call refreshUi makes when the
     * permissions are already held.
     */
    private void handlePermissionGranted(int requestType) {        
        
        switch(requestType) {
            case 1:
                updateContacts();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the friends menu on each call on tab 5. Returning false on any other tab keeps the
     * options menu from showing.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
                if (currentTab == 5) {
                    menu.clear();
                    MenuInflater inflater = getMenuInflater();
                    inflater.inflate(R.menu.friends, menu);
                    return super.onPrepareOptionsMenu(menu);
                } else {
                    return false;
                }
    }

    /**
     * Redraws contactList with the current tab, creating contactAdapter only if none exists. The
     * filter popup uses it to return from group view to the full list.
     */
    protected void refreshAdapter() {
        if(contactAdapter == null) {
            contactAdapter = new AddressBookListAdapter(
                getApplicationContext(), contactList, currentTab,
                clickListener);
            contactListView.setAdapter(contactAdapter);
        } else {
            contactAdapter.setContacts(contactList);
        }
           
        contactAdapter.setContactType(currentTab);
        contactAdapter.notifyDataSetChanged();
    }
    
    private void attachListView(ListView listView) {
    }
    
    /**
     * Copies identity, flags, user id, invite and join state, picture paths and date from src into
     * dst, and gives dst the passed list as its entries. openContact can then narrow dst's entries
     * without touching the profile object that src is.
     */
    private void copyProfile(ProfileBean  dst, ProfileBean src, ArrayList<ProfileContactInfo> contactList) {
        dst.setContactInfo(contactList);
        dst.contactId = src.getContactId();
        dst.contactType = src.getContactType();
        dst.dispName = src.getDispName();
        dst.setIV(src.ivFlag);
        dst.setVobolo(src.vobolo);
        dst.setFB(src.fbFlag);
        dst.setTW(src.twFlag);
        dst.setIvUserId(src.getIvUserId());
        dst.setIsInvited(src.invited);
        dst.setPicLoaclPath(src.getPicLoaclPath());
        dst.setPicRemotePath(src.getPicRemotePath());
        dst.setIsNewJoined(src.getIsNewJoined());
        dst.setDate(src.date);
    }

    /**
     * Appends to searchResults each contact whose display name, phone-type id or e-mail id
     * contains the query, ignoring case, and sets searchActive when anything matches. l is the
     * query length: names or ids shorter than the query are skipped without a substring test.
     */
    private void searchContacts(String search, int l) {

        if (contactList != null) {

            int size = contactList.size();
            
            ArrayList<String> pushedNameList = new ArrayList<String> ();

            for (int i = 0; i < size; i++) {

                ProfileBean bean = (ProfileBean) contactList.get(i);
                
                ArrayList<ProfileContactInfo> contactInfo = bean.getContactInfo();
                // A name already in pushedNameList skips the whole contact. For example, two
                // contacts both shown as "Ann" give one result for the query "an".
                String dispName = bean.dispName;
                
                // push disp name
                if(!pushedNameList.contains(dispName)) {
                    if(!TextUtils.isEmpty(dispName) && l <= dispName.length()) {
                        
                        // Remove + sign for phone numbers starting with +
                        if(dispName.startsWith("+")) {
                            // A leading "+" is dropped before matching, and the stripped name is
                            // what goes into pushedNameList.
                            dispName = dispName.substring(1);
                        }
                        
                        if(dispName.toLowerCase().indexOf(search.toLowerCase()) >= 0) {
                            searchResults.add(bean);
                            pushedNameList.add(dispName);
                            searchActive = true;
                        }
                    }

                    // Entries are still checked after a name match. The phone branch adds the bean
                    // only when its name was not pushed, and the first matching entry ends the
                    // loop.
                    if (contactInfo != null && contactInfo.size() > 0) {
                        
                        for(ProfileContactInfo pcBean : contactInfo) {                            
                            if(pcBean == null) {
                                if(Engine.debugLog) {
                                    WelravoApp.getAppHelper().logError("searchAction() :pcBean is null");
                                }
                                continue;
                            }
                            
                            String type = pcBean.getType();
                            
                            // Phone entries match on a plain substring of the stored id, so the
                            // query "0100" finds an id ending in 0100.
                            if (type != null && "tel".endsWith(type)) {
    
                                String cntctid = pcBean.contactId;
    
                                if (cntctid != null && l <= cntctid.length()
                                        && ((search.charAt(0) - '0') >= 0 || (search.charAt(0) - '0') <= 0)) {
                                    if (cntctid.toLowerCase().indexOf(search.toLowerCase()) >= 0) {
                                        
                                        // check if the name already pushed or not
                                        if(!pushedNameList.contains(dispName)) {
                                            searchResults.add(bean);
                                            searchActive = true;
                                            break;
                                        }    
                                    }
                                }
                            } else if (type != null && "e".equals(type)) {
                                String cntctid = pcBean.contactId;
                                
                                // E-mail ids are searched only when the query has "@" after its
                                // first character. "ann@" searches them, but "ann" and "@ex" do
                                // not.
                                if (cntctid != null && l <= cntctid.length()
                                        && (search.indexOf("@") > 0)) {
                                    if (cntctid.toLowerCase().indexOf(
                                            search.toLowerCase()) >= 0) {
                                        searchResults.add(bean);
                                        searchActive = true;
                                        break;
                                    }
                                }
                            }
                        }                       
                    }
                }                
            }
        }
        else {
            if(Engine.debugLog) {
                WelravoApp.getAppHelper().logError("searchAction() :contact list is null");
            }
            
        }
    }

    /**
     * Builds one InviteFriendBean per distinct non-empty contact id, in first-seen order; ids a,
     * b, a give two rows, a then b. friendName holds the id and friendId the entry's subType. The
     * invite dialog reads the ids back from friendName.
     */
    private ArrayList<InviteFriendBean> getInviteFriends(ProfileBean profilebean) {
        
        HashSet<String> hassed = new HashSet<String>();
        ArrayList<InviteFriendBean> list = new ArrayList<InviteFriendBean>();
        if(profilebean.getContactInfo() != null) {
            
        for (ProfileContactInfo cinfo : profilebean.contactInfo) {

            if (cinfo != null &&   !TextUtils.isEmpty(cinfo.contactId) && hassed.add(cinfo.contactId)) {
                InviteFriendBean b = new InviteFriendBean();
                b.friendName = cinfo.contactId;
                b.friendId = cinfo.subType;
                list.add(b);
                }

            }
        }
        return list;
    }
    
    
    /**
     * Keeps the first entry for each distinct non-empty contact id. The output follows HashSet
     * iteration order rather than the profile's order, so the details popup can list entries in a
     * different order from the source.
     */
    private ArrayList<ProfileContactInfo> getUniqueContacts(ProfileBean profilebean) {
        
        ArrayList<ProfileContactInfo> list = new ArrayList<ProfileContactInfo>();
        HashSet<String> hassed = new HashSet<String>();
        if(profilebean.getContactInfo() != null) {
            for (ProfileContactInfo cinfo : profilebean.getContactInfo()) {

                if (cinfo != null && !TextUtils.isEmpty(cinfo.getContactId())) {
                    hassed.add(cinfo.getContactId());
                }

            }
            
            for(String contactId : hassed) {
                for (ProfileContactInfo cinfo : profilebean.getContactInfo()) {
                    if(cinfo != null && contactId.equals(cinfo.getContactId())) {
                        list.add(cinfo);
                        break;
                    }
                }
            }
        }
        
        return list;
    }

    
    /**
     * Builds the details popup from the profile's distinct entries and a copy of the profile. If
     * those entries carry exactly one distinct user id, or there is only one entry, it skips the
     * popup and opens that contact. Otherwise it shows the list, and each tap opens the chosen
     * entry.
     */
    private void showContactDetails(final ProfileBean profileBean) {
        AlertDialog.Builder alertBuilder = createDialogBuilder();
        Display d = getWindowManager().getDefaultDisplay();
        int width = d.getWidth();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.contacts_details_dialog, null);
        View v = inflater.inflate(R.layout.alert_tittle, null);
        TextView maintitle = (TextView) v
                .findViewById(R.id.custom_alert_tittle_main);
        TextView subtitle = (TextView) v
                .findViewById(R.id.custom_alert_tittle_sub);

        // This local list is the popup's own ListView and shadows the screen's contactListView
        // field.
        final ListView contactListView = (ListView) layout
                .findViewById(R.id.lv_contactfrnd);

        if (profileBean != null && profileBean.getContactInfo() != null) {
            
            ArrayList<ProfileContactInfo> list = getUniqueContacts(profileBean);
            
            detailsAdapter = new ContactDialogListAdapter(
                getApplicationContext(), list);

            contactListView.setAdapter(detailsAdapter);

            alertBuilder.setView(layout);

            alertBuilder.setCustomTitle(v);

            dialog = alertBuilder.create();

            final ProfileBean bean = new ProfileBean();
            copyProfile(bean, profileBean, list);
            
            HashSet<Long> uniqueUserIds = new HashSet<Long>();
            
            ArrayList<ProfileContactInfo> cBeanList =  bean.getContactInfo();
            
            if(cBeanList != null && cBeanList.size() != 0) {
            
                // pos ends at the last entry with a nonzero user id, or stays 0 when none has one.
                // For example, user ids 0, 42, 42 give one distinct id and pos 2, so the third
                // entry opens.
                int pos = 0;
                int IVCount = 0;
                
                for (int i=0; i<cBeanList.size();i++) {
                    if(cBeanList.get(i).getIvUserId() != 0) {
                        IVCount++;
                        uniqueUserIds.add(cBeanList.get(i).getIvUserId());
                        pos = i;
                    }
                }            

                // a single InstaVoice user or a single number opens the chat directly
                if(uniqueUserIds.size() == 1 || list.size() == 1) {
                    
                    openContact(pos, bean);
                    
                }else if(!dialog.isShowing() ){
                    dialog.show();
                }
                    
                    
                
                contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {                        
                                          
                        openContact(position, bean);
                    }

                });
                
            }

        } else {
            showToast(getString(R.string.not_valid_number),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,false,0);
        }
    }

    /**
     * Opens a chat for the entry at position in bean's entries. An entry with a user id is
     * addressed as type "iv" by that id; one without uses its own contact id and type. The bean is
     * narrowed to that single entry before it becomes the conversation's profile.
     */
    private void openContact(int position, ProfileBean bean) {
       try {
           
           ArrayList<ProfileContactInfo> cBeanList;
           
           // Blocked contacts get a toast and the popup closes. dialog is always set by
           // showContactDetails before this method runs.
           if(bean.getBlocked() == 1) {
               showToast(getString(R.string.user_is_blocked), Gravity.TOP, false, 0);
               if(dialog.isShowing()) {
                   dialog.dismiss();
               }
               
           } else {
               
                cBeanList =  bean.getContactInfo();
               
               if(cBeanList != null && cBeanList.size() != 0) {
               
                   ProfileContactInfo cBean = cBeanList.get(position);
                   
                  if(cBean != null) {
                      
                      String cntctId;
                      String type;
                      
                      if(cBean.getIvUserId() == 0) {
                          
                          cntctId = cBean.getContactId();
                          type = cBean.getType();                          
                      } else {
                          cntctId = String.valueOf(cBean.getIvUserId());
                          type = "iv";
                      }
                   
                  
                      ArrayList<ProfileContactInfo> list = new ArrayList<ProfileContactInfo>();
                      
                      list.add(cBean);
                      
                      bean.displayFormattedNumber = cBean.getFormattedNumber();
                      bean.setContactInfo(list);                
                      
                      ConversationBean conversationBean = new ConversationBean();
                      if (Engine.debugLog) {
                          WelravoApp.getAppHelper().logDebug(
                                  "contact id : "
                                          + bean.getContactId());
                          WelravoApp.getAppHelper().logDebug(
                                  "contact type : "
                                          + bean.getContactType());
                      }
                      
                      // A newly joined contact has its flag and joined time cleared. The updated
                      // bean is then queued to the engine as event 117, both as baseBean and as
                      // the single item.
                      if(bean.getIsNewJoined() == 1) {
                          UiEvent evt =  new UiEvent();
                          bean.setIsNewJoined(0);
                          bean.setJoinedTime(0L);
                          ArrayList<BaseBean> trackForServer  = new ArrayList<BaseBean>();
                          trackForServer.add(bean);
                          evt.baseBean = bean;
                          evt.items = trackForServer;
                          Engine.getInstance().addEngineEvent(1, 117, evt);
                      }
                      
                      conversationBean.profileBean = bean;
                      if (!TextUtils.isEmpty(type)) {
                      
                          conversationBean.setReceiverType(type);
                          
                          final String receiverId = cntctId;
                          if (!TextUtils.isEmpty(receiverId)) {
                              conversationBean.setReceiverId(receiverId);

                              // The self-chat test compares the chosen entry's user id, whereas
                              // onContactClicked compares the bean's.
                              if (cBean.getIvUserId() == Engine.getInstance().getFrontEnd().getUserId()) {

                                  Engine.getInstance().getNotificationManager()
                                          .setSelfChat(conversationBean);
                                  Engine.getInstance().getNotificationManager().setUIEventType(3);
                                  Engine.getInstance().getNavigator().openActivity(
                                          ContactActivity.this, 3, false,2);
                              } else {

                                   Engine.getInstance()
                                          .getNotificationManager().setUIEventType(1);
                                  Engine.getInstance().getNotificationManager()
                                          .setCurrentChat(conversationBean);

                                  Engine.getInstance().getNavigator().openActivity(ContactActivity.this, 10, true,3);

                              }
                          }

                      } else {
                          if (Engine.debugLog)
                              WelravoApp.getAppHelper().logInfo(
                                      "onClick() : send instavoice receiverId is null");
                      }
                      
                      // The popup closes after navigation. On the direct path from
                      // showContactDetails it was never shown, so this check skips it.
                      if(dialog  != null && dialog.isShowing()) {
                          dialog.dismiss();
                      }
                  }
                  
               }
           }
           
       }catch (Exception excp) {
           if (Engine.debugLog)
               WelravoApp
               .getAppHelper()
               .logInfo("ContactActivity Exception ");
           excp.printStackTrace();
       }
      
    }
    
    private ProfileBean buildContactBean(ProfileBean profileBean, 
            ArrayList<String> selectedNumbers, boolean isSimReady) {

        // add all selected numbers to a new profile bean
        if (profileBean.getContactInfo() != null) {
            profileBean = new ProfileBean();

            ArrayList<ProfileContactInfo> contactList = new ArrayList<ProfileContactInfo>();
            for (int j = 0; j < selectedNumbers.size(); j++) {
                ProfileContactInfo contactInfo = new ProfileContactInfo();
                if ((!selectedNumbers.get(j).contains("@")) && isSimReady) {
                    contactInfo.setContactId(selectedNumbers.get(j));
                    contactInfo.setType("tel");
                    contactList.add(contactInfo);

                } else if (selectedNumbers.get(j).contains("@")) {
                    contactInfo.setContactId(selectedNumbers.get(j));
                    contactInfo.setType("e");
                    contactList.add(contactInfo);
                }
            }

            profileBean.setContactInfo(contactList);

        }
        return profileBean;
    }

    /**
     * Popup for sharing invite string with possible list of whatsapp and Viber
     * app.
     */
    private void showShareAppDialog(final int type) {
        try {
            AlertDialog.Builder alertBuilder = createDialogBuilder();
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater
                    .inflate(R.layout.shareviaapplayout, null);
            TextView captionText = (TextView) layout
                    .findViewById(R.id.camp_layout_txtCaption);
            GridView gridView = (GridView) layout
                    .findViewById(R.id.camp_layout_shareGridView);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {

                    // Grid position 0 is whichever app the mode lists first: viberPackage in mode
                    // 1, and whatsappPackage in modes 0 and 2. Position 1 exists only in mode 0
                    // and shares through viberPackage.
                    switch (position) {
                    case 0:
                        
                        if(type == 1) {
                            shareViaApp(viberPackage);
                        }else {
                            shareViaApp(whatsappPackage);
                        }
                        break;
                    case 1:
                        shareViaApp(viberPackage);
                        break;
                    default:
                        break;
                    }
                }
            });

            ShareAppAdapter adapter = new ShareAppAdapter(
                    getApplicationContext(), type);

            gridView.setAdapter(adapter);
            captionText.setText(getString(R.string.invite_caption));
            captionText.setTypeface(typeface);

            alertBuilder.setView(layout).setNeutralButton(
                    R.string.invite_close,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            // Dismisses the dialog field, which is this share dialog unless
                            // another dialog has replaced it since.
                            if (ContactActivity.this.dialog != null
                                    && ContactActivity.this.dialog.isShowing()) {
                                ContactActivity.this.dialog
                                .dismiss();
                            }

                        }
                    });
            dialog = alertBuilder.create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError(
                        "displayCallDialog::: Exception: " + e);
        }

    }

    /**
     * Feeds the share grid. Mode 0 lists both apps, mode 1 only the viber entry, and mode 2 only
     * the whatsapp entry.
     */
    class ShareAppAdapter extends BaseAdapter {
        int[] appIcons = { R.drawable.a_whatsapp, R.drawable.a_viber };
        String[] appNames = { "WhatsApp", "Viber" };

        int[] viberIcon = { R.drawable.a_viber };
        String[] viberNames = { "Viber" };

        int[] whatsappIcon = { R.drawable.a_whatsapp };
        String[] whatsappNames = { "WhatsApp" };

        Context context;
        int mode;

        public ShareAppAdapter(Context context, int mode) {
            this.context = context;
            this.mode = mode;
        }

        @Override
        public int getCount() {
            // Every mode except 0 has exactly one item: mode 0 gives 2 and mode 1 or 2 gives 1.
            int count = 0;

            if (mode == 0) {
                count = appIcons.length;
            } else {
                count = whatsappIcon.length;
            }

            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The label and icon are filled only when this method inflates the view; a passed-in
            // convertView is returned as it is.
            if (convertView == null) {
                View view = new View(context);
                convertView = inflater.inflate(
                        R.layout.conversation_share_grideview, null);
                TextView textView = (TextView) convertView
                        .findViewById(R.id.gridtextview);
                ImageView imageView = (ImageView) convertView
                        .findViewById(R.id.gridimageview);

                // The label keeps the layout's own font unless typeface has been set.
                if(typeface != null) {
                    textView.setTypeface(typeface);
                }
                
                if (mode == 0) {
                    textView.setText(appNames[position]);
                    imageView.setImageResource(appIcons[position]);
                } else if (mode == 1) {
                    textView.setText(viberNames[position]);
                    imageView.setImageResource(viberIcon[position]);
                } else if (mode == 2) {
                    textView.setText(whatsappNames[position]);
                    imageView.setImageResource(whatsappIcon[position]);
                }
            } 

            return convertView;
        }

    }

}
