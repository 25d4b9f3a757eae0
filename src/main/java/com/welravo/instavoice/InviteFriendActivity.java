package com.welravo.instavoice;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.instavoice.adapter.CountryListAdapter;
import com.welravo.instavoice.adapter.InviteFriendsAdapter;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.views.IndexableListView;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * toolbar, uiType, showToast, showAlertDialog, setToolbarTitle, setToolbarSubtitle,
 * handleResultCode and createAlertDialogBuilder are not declared in this class, so they come from
 * BaseActivity.
 */
public class InviteFriendActivity extends BaseActivity {

    private RelativeLayout outerCover = null;
    private String tag = "InviteFriendActivity";

    /**
     * The send handler compares inviteButton's label with YES_TEXT. On a match it sends at once
     * and puts INVITE_TEXT back as the label; any other label goes through the permission-checked
     * path.
     */
    private static String INVITE_TEXT = "INVITE";
    private static String YES_TEXT = "YES";

    private TextView emptyView = null;
    private Button cancelButton = null, inviteButton = null;
    private ProgressDialog progressDialog;
    private IndexableListView listView = null;
    private ImageView sendButton;
    /**
     * Set to true when a send starts and never cleared in this class, so every later adapter
     * constructor and updateData call gets true after the first send.
     */
    private boolean inviteInProgress = false;

    private InviteFriendsAdapter adapter = null;
    /**
     * contactList holds the engine's profiles, each of which may carry several contact infos.
     * selectedList holds the beans tapped green plus any typed entries, and is cleared in onStart
     * and after events 52 and 108.
     */
    private ArrayList<BaseBean> contactList = null, selectedList = null;

    /**
     * Counts taps up and down in the row click handler, but the toolbar subtitle and send icon are
     * driven by selectedList.size(), not by this counter.
     */
    private int selectedCount = 0;

    private View.OnClickListener clickListener = null;
    private AdapterView.OnItemClickListener itemClickListener = null;

    /**
     * Stays empty until onCreateContent reads it. While it is neither "tel" nor "e", most mode
     * branches, such as refreshList and filterContacts, do nothing.
     */
    private String inviteType = "";
    /**
     * Row sources for the two modes. When search is off, a list position from the list view
     * indexes straight into the list for the current mode.
     */
    ArrayList<BaseBean> phoneContacts = null, emailContacts = null;

    private LinearLayout phoneDropdown = null;
    private EditText editTextPhone = null, editTextEmail = null;
    private LinearLayout llmobileno = null, llmobilenumber = null, llfbemail = null;

    private TextView predefinedCountry = null;

    private TextView countryCodeTextView = null;
    private ImageView ivflag = null;

    private Dialog dialog_singleChoice = null;
    private IndexableListView listView_country = null;
    private CountryListAdapter adapter_country = null;

    private AdapterView.OnItemClickListener itemClickListener_country = null;
    private ArrayList<BaseBean> countries = null;
    private String countryName = "";
    /**
     * Length bounds of the chosen country, passed to AppUtils.verifyNumberLength when a typed
     * number is sent; both stay 0 until initCountries or the country picker sets them.
     */
    private int maxPhoneNoLength = 0, minPhoneNoLength = 0;
    private String predefinedCountryCode = null;

    private EditText searchET = null;
    private LinearLayout ll_srchWrapper = null;
    /**
     * Static, so the value outlives this activity instance. initCountries only overwrites it when
     * a country code matches, so a code chosen in an earlier instance can still fill the labels.
     */
    private static String countryIsdCode = "";
    /**
     * Search results rebuilt by filterContacts and set to null in onPause. The row click handler
     * indexes it only while search is active and the list is non-empty.
     */
    private ArrayList<BaseBean> filteredList = null;
    private boolean isSearchActionActivated = false, isInviteClicked = false;
    /**
     * String resource used as the toolbar subtitle. It switches between the "select" and
     * "selected" variants depending on whether selectedList is empty.
     */
    private int dialogHeader = R.string.select_contact;

    /**
     * The request codes 1 and 2 must match the literal case labels in requestPermission,
     * onPermissionGranted and onRequestResult, which switch on numbers rather than on these
     * fields.
     */
    public InviteFriendActivity() {

       contactsRequestCode = 1;
        smsRequestCode = 2;

        // One combined array of contacts, phone and storage permissions, so onStart checks and
        // requests all three groups as a unit.
        contactPermissions = AppUtils.concatArrays(new String[][] {
                PermissionUtils.contactsPermissions,
                PermissionUtils.phonePermissions,
                PermissionUtils.storagePermissions});
    }
    /**
     * Runs on LoadContactsTask's background thread. It first gathers the first column of every
     * INVITE_DATA row into a set, then turns each valid email row from the Contacts provider into
     * a ProfileBean with one contact info of type "e". The result is also stored in emailContacts
     * as a side effect, and null is returned when the provider cursor is null.
     */
    private ArrayList<BaseBean> loadEmailContacts() {
        ArrayList<BaseBean> emaillist = null;
        Cursor inviteCursor;
        final HashSet<String> inviteDataList = new HashSet<String>();
        String emailAdd = null;
        // All null arguments return every row and column. Column 0 is later compared against raw
        // email addresses to mark earlier invites.
        inviteCursor = Engine.getInstance().getDatabase().db.query("INVITE_DATA", null, null, null, null, null, null);
        if (inviteCursor != null) {
            while (inviteCursor.moveToNext()) {
                System.out.println("createEmailListFromNativeContacts :: " + inviteCursor.getString(0));
                inviteDataList.add(inviteCursor.getString(0));
            }
            inviteCursor.close();
        }

        Cursor cursorEmail = null;
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA
        };
        // IN_VISIBLE_GROUP=1 keeps only contacts in visible groups, and the MIMETYPE placeholder
        // is bound to Email.CONTENT_ITEM_TYPE, so only email data rows come back; projection index
        // 0 is the display name and index 1 the address.
        String selection = ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1 AND ("
                + ContactsContract.CommonDataKinds.Email.MIMETYPE + "=? )";
        String[] selectionArgs = new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};
        String sortOrder = ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
        cursorEmail = getApplicationContext().getContentResolver()
                .query(uri, projection, selection, selectionArgs, sortOrder);
        // The caller stores this null in emailContacts and reports result 1, so the empty view is
        // shown.
        if (cursorEmail == null) {
            return emaillist;
        }
        emailContacts = new ArrayList<BaseBean>();
        while (cursorEmail.moveToNext()) {
            emailAdd = cursorEmail.getString(1);
            // Rows failing AppUtils.isValidEmail are skipped. A contact with two valid addresses
            // yields two rows with the same display name.
            if (AppUtils.isValidEmail(emailAdd)) {
                ProfileContactInfo pcInfo = new ProfileContactInfo();
                ArrayList<ProfileContactInfo> piList = new ArrayList<ProfileContactInfo>();
                pcInfo.contactId = emailAdd;
                pcInfo.type = "e";
                piList.add(pcInfo);

                ProfileBean pb = new ProfileBean();
                pb.dispName = cursorEmail.getString(0);
                if (inviteDataList.contains(pcInfo.contactId)) {
                    pb.invited = 1;
                }

                pb.setContactInfo(piList);
                emailContacts.add(pb);
            }

        }
        if (cursorEmail != null) {
            cursorEmail.close();
        }
        emaillist = emailContacts;
        return emailContacts;
    }
    /**
     * Rebuilds phoneContacts from scratch, making one new bean per "tel" entry (case-insensitive)
     * of each profile; for example, a profile with two numbers and one email gives two rows. Every
     * element of contactList must be a ProfileBean, and contactList must be non-null because
     * size() is called first.
     */
    private void buildPhoneContacts() {
        ArrayList<ProfileContactInfo> tmpCntctList;
        ProfileBean pb, phoneEntry;
        phoneContacts = new ArrayList<BaseBean>();
        int startIdx = 0, endIdx = contactList.size();
        for (int idx = startIdx; idx < endIdx; ++idx) {
            pb = (ProfileBean) contactList.get(idx);

            tmpCntctList = pb.getContactInfo();
            if (tmpCntctList == null) {
                continue;
            }

            for (ProfileContactInfo pContactInfo : tmpCntctList) {
                if (pContactInfo != null) {
                    if (pContactInfo.getType().equalsIgnoreCase("tel")) {
                        phoneEntry = new ProfileBean();
                        ArrayList<ProfileContactInfo> phnCntctList = new ArrayList<ProfileContactInfo>();
                        phnCntctList.add(pContactInfo);
                        // The source profile's extraInfo is overwritten for each of its phone
                        // entries, so when the loop ends it holds the subtype of its last phone
                        // entry.
                        pb.extraInfo = pContactInfo.subType;
                        assignContact(phoneEntry, pb, phnCntctList);
                        phoneContacts.add(phoneEntry);
                    }

                }
            }
        }
    }

    /**
     * Registers clickListener and itemClickListener by reference, so initClickListeners and
     * initItemClickListener must run first, as onCreateContent does; otherwise the views would get
     * null listeners.
     */
    private void initViews() {
        listView = (IndexableListView) findViewById(R.id.invite_frnd_listview);
        listView.setOnItemClickListener(itemClickListener);
        selectedList = new ArrayList<BaseBean>();
        cancelButton = (Button) findViewById(R.id.invite_frnd_btn_cancel);
        // The cancel button, invite button and invite options are hidden, which leaves the send
        // image as the only visible send control.
        cancelButton.setVisibility(View.GONE);
        inviteButton = (Button) findViewById(R.id.invite_frnd_btn_invite);
        inviteButton.setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.invite_frnd_invite_options)).setVisibility(View.GONE);
        LinearLayout ll = (LinearLayout) findViewById(R.id.invite_frnd_ll);
        RelativeLayout.LayoutParams llParams = (RelativeLayout.LayoutParams) ll.getLayoutParams();
        llParams.setMargins(0, 0, 0, 0);
        ll.setLayoutParams(llParams);
        sendButton = (ImageView) findViewById(R.id.invite_send_bt);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(clickListener);
        emptyView = (TextView) findViewById(R.id.invite_frnd_emptyview);
        llmobilenumber = (LinearLayout) findViewById(R.id.invite_frnd_llmobileno);
        llmobilenumber.setVisibility(View.GONE);
        phoneDropdown = (LinearLayout) findViewById(R.id.invite_frnd_phone_number_dropdown);

        llfbemail = (LinearLayout) findViewById(R.id.invite_frnd_fbemail);
        editTextPhone = (EditText) findViewById(R.id.invite_frnd_invite_et);
        editTextEmail = (EditText) findViewById(R.id.invite_frnd_invite_fbemil);
        llmobileno = (LinearLayout) findViewById(R.id.invite_frnd_llmobileno);
        ll_srchWrapper = (LinearLayout) findViewById(R.id.friends_ll_search_wraper);
        ll_srchWrapper.setVisibility(View.GONE);
        searchET = (EditText) findViewById(R.id.invite_search_frnd_ET);
        searchET.setVisibility(View.VISIBLE);
        predefinedCountry = (TextView) findViewById(R.id.invite_frnd_et_country_name);
        countryCodeTextView = (TextView) findViewById(R.id.invite_frnd_tv_invite_countrycode);
        editTextPhone.setOnClickListener(clickListener);
        editTextEmail.setOnClickListener(clickListener);
        phoneDropdown.setOnClickListener(clickListener);
        ivflag = (ImageView) findViewById(R.id.invite_frnd_iv_flag);

        outerCover = (RelativeLayout) findViewById(R.id.invite_frnd_outer_cover);

        // Runs on every layout pass. For example, a root height of 1920 and a cover height of 1100
        // give a difference of 820, which is above 150, so the index bar is hidden.
        outerCover.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {
                int heightDiff = outerCover.getRootView().getHeight() - outerCover.getHeight();
                if (heightDiff > 150) { // a large height difference means the soft keyboard is open
                    listView.hideIndexer();
                } else {
                    listView.showIndexer();
                }
            }
        });

    }

    /**
     * One listener shared by several views that branches on the view id. It is built here and
     * attached to the views later by initViews.
     */
    private void initClickListeners() {

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.invite_frnd_et_country_name:
                case R.id.invite_frnd_phone_number_dropdown:
                    if (Engine.debugLog) {
                            WelravoApp.getAppHelper().debug("onClick() :country clicked");
                    }

                    // A fresh picker is built on each tap over adapter_country, which stays null,
                    // giving an empty list, if initCountries found no countries.
                    // initCountryClickListener runs after show() so that it attaches to this new
                    // listView_country.
                    dialog_singleChoice = new Dialog(InviteFriendActivity.this);
                    AlertDialog.Builder builder = createAlertDialogBuilder();
                    listView_country = new IndexableListView(InviteFriendActivity.this);

                    builder.setTitle(getResources().getString(R.string.login_select_country_tv));
                    listView_country.setFastScrollEnabled(true);
                    listView_country.setAdapter(adapter_country);

                    builder.setView(listView_country);
                    dialog_singleChoice = builder.create();
                    if (dialog_singleChoice != null) {
                        dialog_singleChoice.show();
                    }
                    initCountryClickListener();
                    break;
                    // Opens the search bar in place of the toolbar, focuses it, forces the
                    // keyboard open and counts the tap in contactSyncHelper.searchClickCount.
                    case R.id.home_search:
                            ll_srchWrapper.setVisibility(View.VISIBLE);
                            toolbar.setVisibility(View.GONE);
                            searchET.requestFocus();
                            showKeyboard();
                            isInviteClicked = true;
                            isSearchActionActivated = true;
                            ++Engine.getInstance().contactSyncHelper.searchClickCount;
                            break;
			case R.id.cancelBT:
                            searchET.setText("");
                            break;

                    // Any valid text typed into the phone or email field is first added to
                    // selectedList as a bean of its own. If the list is then non-empty, it is
                    // sent. Every path that reaches the end of this case clears both fields and
                    // calls sendInviteEvent.
                    case R.id.invite_send_bt:
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().debug("onClick() : Invite  Button Clicked");
                        }
                        ProfileBean data;

                        if (inviteType.equals("tel")) {
                            String mobileNumber = editTextPhone.getText().toString();
                            String countryCodeTextViewString = countryCodeTextView.getText().toString();
                            String combineNumebr = countryCodeTextViewString + mobileNumber;
                            // Drops the first character of the combined text, which is the symbol
                            // prefixed to the ISD code when it is shown. For example, a view text
                            // of "+44" and a typed "7700900123" give "447700900123".
                            String substring = combineNumebr.substring(1);
                            if (mobileNumber != null && mobileNumber.length() > 0) {

                                boolean isnumbervalidate = AppUtils.verifyNumberLength(editTextPhone,
                                        minPhoneNoLength, maxPhoneNoLength, editTextPhone.getText().toString(), v.getContext(), countryIsdCode);
                                // An invalid length breaks out of the switch, which skips the
                                // send, the clearing of the fields and sendInviteEvent, so the
                                // typed number stays for correction.
                                if (isnumbervalidate) {
                                    data = createProfileBean(substring);
                                    if (data != null) {
                                        selectedList.add(data);
                                    }
                                } else {
                                    break;
                                }
                            }
                        } else if (inviteType.equals("e")) {
                            String emailId = editTextEmail.getText().toString();
                            if (Engine.debugLog) {
                                WelravoApp.getAppHelper().debug("onClick() : Invite  Button Clicked");
                            }
                            Log.d("New InviteFriendlist", "new invite friend list" + selectedList);
                            if (emailId != null && emailId.length() > 0) {
                                boolean isValid = isEmailValid(emailId);
                                // An invalid address only stops the send when nothing else is
                                // selected. With rows already selected, the address is dropped and
                                // the selected rows are still sent.
                                if (isValid) {
                                    data = createProfileBean(emailId);
                                    if (data != null) {
                                        selectedList.add(data);
                                    }
                                } else {
                                    if (selectedList != null && selectedList.size() == 0) {
                                        break;
                                    }
                                }
                            }
                        }

                        if (selectedList != null && selectedList.size() > 0) {

                            // Sends at once without a permission check. The email branch reports
                            // through result code 101 or handleResultCode, and the phone branch
                            // repeats inviteSelectedFriends inline after a SIM check.
                            if (((String) inviteButton.getText()).equalsIgnoreCase(YES_TEXT)) {
                                inviteInProgress = true;
                                inviteButton.setText(INVITE_TEXT);
                                if (inviteType.equalsIgnoreCase("e")) {
                                    ChatResult cr = Engine.getInstance().sendInvitation(selectedList, null);
                                    invokeAnalytics(2);
                                    if (cr != null) {
                                        // Result code 101 from sendInvitation shows the invitation
                                        // alert; any other code goes to handleResultCode.
                                        if (cr.resultCode == 101) {
                                        showAlertDialog(getString(R.string.invitation_alert));
                                        } else {
                                            handleResultCode(cr.resultCode);
                                        }
                                    }
                                } else if (AppUtils.isSimReady(v.getContext())) {
                                    Engine.getInstance().sendInvitation(selectedList, null);
                                    // Collects the first contact id of each selected bean; beans
                                    // without contact info are marked invited but add no id.
                                    ArrayList<String> contactList = new ArrayList<String>();
                                    for (int si = 0; si < selectedList.size(); si++) {
                                        ProfileBean pb = (ProfileBean) selectedList.get(si);
                                        pb.setIsInvited(1);
                                        ArrayList<ProfileContactInfo> pbInfo = pb.getContactInfo();
                                        if (pbInfo != null && pbInfo.size() > 0) {
                                            contactList.add(pbInfo.get(0).getContactId());
                                        }
                                    }
                                    if (contactList.size() > 0) {
                                        UiEvent event = new UiEvent();
                                        // The event gets a shallow copy, so emptying selectedList
                                        // later in handleEvent does not empty the list carried
                                        // by the event.
                                        event.profiles = (ArrayList<BaseBean>) selectedList.clone();
                                        Engine.getInstance().addEngineEvent(1, 108,
                                                event);
                                        showToast(getString(R.string.invitation_sent), Gravity.TOP, false,
                                                0);
                                        invokeAnalytics(1);
                                        for (int i = 0; i < contactList.size(); i++) {
                                            Engine.getInstance().getTimeHelper().saveInvitedContact(contactList.get(i));
                                        }
                                    }
                                } else {
                                    showToast(getString(R.string.sim_not_available),
                                            Gravity.TOP, false, 0);
                                }
                            } else {
                                // Email invites are sent immediately. Phone invites need a ready
                                // SIM and SEND_SMS, and inviteSelectedFriends runs either now or
                                // later from permissionCallback; selectedList is left intact here,
                                // so a delayed grant still finds the selection.
                                ArrayList<BaseBean> cList = null;
                                if (inviteType.equalsIgnoreCase("tel")) {
                                    cList = phoneContacts;
                                } else if (inviteType.equalsIgnoreCase("e")) {
                                    cList = emailContacts;
                                }
                                inviteInProgress = true;
                                if (inviteType.equalsIgnoreCase("e")) {
                                    ChatResult cresult = Engine.getInstance().sendInvitation(selectedList, null);
                                    invokeAnalytics(2);
                                  if (cresult != null && cresult != null) {
                                        if (cresult.resultCode == 101) {
                                        showAlertDialog(getString(R.string.invitation_alert));

                                        } else {
                                            handleResultCode(cresult.resultCode);
                                        }
                                    }
                                } else if (AppUtils.isSimReady(v.getContext())) {
                                    if (PermissionUtils.hasPermissions((Context) InviteFriendActivity.this, new String[] { Manifest.permission.SEND_SMS })) {
                                        onPermissionGranted(smsRequestCode);
                                    }
                                    else {
                                        requestPermission(smsRequestCode);
                                    }
                                }  else {
                                    showToast(getString(R.string.sim_not_available),
                                            Gravity.TOP, false, 0);
                                }
                            }

                        } else {
                            // Reached when neither a typed entry nor a row selection is available.
                            showToast(getString(R.string.select_friend), Gravity.TOP, false, 0);
                        }
                        // The fields are reset on success and on failure alike once this point is
                        // reached; only the early breaks above keep the typed text.
                        String text = editTextPhone.getText().toString();
                        if (text != null) {
                            text = "";
                            editTextPhone.setText(text);
                        }
                        text = getString(R.string.enter_mobileno_to_Invite);
                        editTextPhone.setHint(text);

                        text = editTextEmail.getText().toString();
                        if (text != null) {
                            text = "";
                            editTextEmail.setText(text);
                        }
                        text = getString(R.string.enter_emailId_to_Invite);
                        editTextEmail.setHint(text);
                        // Reads selectedList.size() while the sent beans are still in the list,
                        // because the list is only cleared when event 52 or 108 reaches
                        // handleEvent.
                        sendInviteEvent();
                        break;
                    // Tapping a field switches its keyboard to a phone pad or an email keyboard.
                    case R.id.invite_frnd_invite_et:
                        editTextPhone.setInputType(InputType.TYPE_CLASS_PHONE);

                        break;
                    case R.id.invite_frnd_invite_fbemil:
                        editTextEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        break;

                    case R.id.backBT:
                        closeSearch();
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Phone-mode send, run from onPermissionGranted with code 2. The result of sendInvitation is
     * ignored. Each bean is marked invited and the first contact id of each is collected; if no
     * bean has contact info, no event is posted, no toast is shown and nothing is saved.
     */
    private void inviteSelectedFriends() {
        Engine.getInstance().sendInvitation(selectedList, null);
        ArrayList<String> contactList = new ArrayList<String>();
        for (int si = 0; si < selectedList.size(); si++) {
            ProfileBean pb = (ProfileBean) selectedList.get(si);
            pb.setIsInvited(1);
            ArrayList<ProfileContactInfo> pbInfo = pb.getContactInfo();
            if (pbInfo != null && pbInfo.size() > 0) {
                contactList.add(pbInfo.get(0).getContactId());
            }
        }

        if (contactList.size() > 0) {
            UiEvent event = new UiEvent();
            // Shallow copy, for the same reason as in the click handler: handleEvent clears
            // selectedList after event 108.
            event.profiles = (ArrayList<BaseBean>) selectedList.clone();
            Engine.getInstance().addEngineEvent(1, 108, event);
            showToast(getString(R.string.invitation_sent),
                    Gravity.TOP, false, 0);
            invokeAnalytics(1);

            // Each sent id is saved through the time helper, one call per collected id.
            for (int i = 0; i < contactList.size(); i++) {
                Engine.getInstance().getTimeHelper().saveInvitedContact(contactList.get(i));
            }
        }
    }

    /**
     * Clearing searchET fires the search watcher, and filterContacts with empty text brings back
     * the full list for the current mode before the flags are reset.
     */
    private void closeSearch() {

        hideKeyboard();

        searchET.setText("");
        ll_srchWrapper.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        isInviteClicked = false;
        isSearchActionActivated = false;

    }

    /**
     * Forces the keyboard open, because a focus request alone may not show it.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
    }

    /**
     * Uses editTextPhone's window token, so initViews must have run first; onPause calls this, so
     * the view must exist by then.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextPhone.getWindowToken(), 0);
    }

    /**
     * Toggles a row only when its invitefrndlist_iv_insta_frnd_not icon is visible: a "grey" tag
     * selects the bean and a "green" tag deselects it. The tapped position maps to filteredList
     * while search is active and non-empty, and to the full list for the mode otherwise, so the
     * adapter must be showing that same list. The subtitle and send icon are then updated from
     * selectedList.size().
     */
    private void initItemClickListener() {
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                ImageView iv = (ImageView) arg1.findViewById(R.id.invitefrndlist_iv_insta_frnd_not);
                if (iv.getVisibility() == View.VISIBLE) {
                    ArrayList<BaseBean> cList = null;
                    if (inviteType.equalsIgnoreCase("tel")) {
                        cList = phoneContacts;
                    } else if (inviteType.equalsIgnoreCase("e")) {
                        cList = emailContacts;
                    }
                    ProfileBean pb = null;
                    if (cList != null) {
                        if (((String) iv.getTag()).equalsIgnoreCase("grey")) {
                            iv.setTag("green");
                            // The same condition decides both which bean is taken and which list
                            // the adapter is refreshed with, so the rows shown still line up with
                            // the positions used here.
                            if (isSearchActionActivated && filteredList != null && filteredList.size() > 0) {
                                pb = (ProfileBean) filteredList.get(index);
                                pb.setSelected(true);
                            } else {
                                pb = (ProfileBean) cList.get(index);
                                pb.setSelected(true);
                            }
                            if (selectedList != null) {
                                selectedList.add(pb);
                                if (Engine.debugLog) {
                                    WelravoApp.getAppHelper().debug("onItemClick() : item is added ");
                                }
                            }
                            if (isSearchActionActivated && filteredList != null && filteredList.size() > 0) {
                                adapter.updateData(filteredList, -1, inviteInProgress);
                            } else {
                                adapter.updateData(cList, -1, inviteInProgress);
                            }
                            adapter.notifyDataSetChanged();
                            selectedCount++;
                        } else if (((String) iv.getTag()).equalsIgnoreCase("green")) {
                            iv.setTag("grey");
                            if (isSearchActionActivated && filteredList != null && filteredList.size() > 0) {
                                pb = (ProfileBean) filteredList.get(index);
                                pb.setSelected(false);
                            } else {
                                pb = (ProfileBean) cList.get(index);
                                pb.setSelected(false);
                            }
                            try {
                                // ArrayList.remove(Object) removes the first element equal to pb
                                // and leaves the list unchanged if there is none.
                                selectedList.remove(pb);
                                if (Engine.debugLog) {
                                    WelravoApp.getAppHelper().debug("onItemClick() : item is removed ");
                                }
                            } catch (Exception e) {
                                if (Engine.debugLog) {
                                    WelravoApp.getAppHelper().error("onItemClick() : exception in removing");
                                }
                            }
                            if (isSearchActionActivated && filteredList != null && filteredList.size() > 0) {
                                adapter.updateData(filteredList, -1, inviteInProgress);
                            } else {
                                adapter.updateData(cList, -1, inviteInProgress);
                            }
                            adapter.notifyDataSetChanged();
                            selectedCount--;
                        }
                    }
                }
                // Runs after every tap, even when the icon was hidden. For example, three selected
                // phone rows give the selected_contacts text followed by " (3)".
                if (selectedList.size() > 0) {
                    sendButton.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.invite_enable));
                    if (inviteType.equalsIgnoreCase("tel")) {
                        dialogHeader = R.string.selected_contacts;
                    } else if (inviteType.equalsIgnoreCase("e")) {
                        dialogHeader = R.string.selected_emails;
                    }
                    setToolbarSubtitle(getString(dialogHeader) + " (" + selectedList.size()
                                    + ")",
                            false);
                } else {
                    sendButton.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.invite_disable));
                    if (inviteType.equalsIgnoreCase("tel")) {
                        dialogHeader = R.string.select_contact;
                    } else if (inviteType.equalsIgnoreCase("e")) {
                        dialogHeader = R.string.select_email;
                    }
                    setToolbarSubtitle(getString(dialogHeader),
                            false);
                }
            }
        };
    }

    /**
     * Clears the selected flags on the list for the current mode. It creates the adapter on the
     * first call and refreshes it with updateData(list, 0, ...) after that, then reapplies a
     * non-blank search. selectedList itself is not touched, so callers clear it first where
     * needed.
     */
    private void refreshList() {
        if (inviteType.equalsIgnoreCase("tel")) {
            clearSelections(phoneContacts);
            if (adapter == null) {
                adapter = new InviteFriendsAdapter(this, phoneContacts, inviteInProgress);
                listView.setAdapter(adapter);
                listView.setFastScrollEnabled(true);
            } else {
                adapter.updateData(phoneContacts, 0, inviteInProgress);
                adapter.notifyDataSetChanged();
            }
        } else if (inviteType.equalsIgnoreCase("e")) {
            clearSelections(emailContacts);
            if (adapter == null) {
                adapter = new InviteFriendsAdapter(this, emailContacts, inviteInProgress);
                listView.setAdapter(adapter);
                listView.setFastScrollEnabled(true);
            } else {
                adapter.updateData(emailContacts, 0, inviteInProgress);
                adapter.notifyDataSetChanged();
            }
        }

        // Reapplying the filter replaces the adapter with one built over the new filteredList, so
        // the search view survives a reload.
        if (isSearchActionActivated && searchET.getText() != null
                && searchET.getText().toString().trim().length() != 0) {
            String srchText = searchET.getText().toString();
            filterContacts(srchText);
        }

    }

    /**
     * Creates the picker's item listener. It is attached only if a picker list exists: the call
     * from initCountries finds none the first time, and the call after each dialog is shown
     * attaches to that dialog's list.
     */
    private void initCountryClickListener() {
        itemClickListener_country = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().info("onItemClick() : Inside ");
                }
                // The position indexes countries directly, which lines up because adapter_country
                // is built over that same list.
                CountryBean cb = (CountryBean) countries.get(index);
                dialog_singleChoice.dismiss();
                if (cb != null) {

                    predefinedCountryCode = cb.getCountryCode();
                    countryIsdCode = cb.getCountryISDCode();
                    maxPhoneNoLength = cb.getCountryMaxPhoneNumLength();
                    minPhoneNoLength = cb.getCountryMinPhoneNumLength();
                    countryName = cb.getCountryName();
                    // The code, name and length bounds are always taken from the picked country,
                    // but the flag and labels change only when it has a non-empty ISD code.
                    if (!TextUtils.isEmpty(countryIsdCode)) {
                        try {
                            AppUtils.setImageForName(predefinedCountryCode, ivflag);
                            predefinedCountry.setText(countryName);
                            countryCodeTextView.setText(getResources().getString(R.string.sign_up_plus_symbol) + countryIsdCode);
                        } catch (NumberFormatException e) {
                            if (Engine.debugLog) {
                                WelravoApp.getAppHelper().error("onItemClick() : caught NumberFormatException");
                            }
                        }
                    }
                }
            }
        };
        if (listView_country != null) {
            listView_country.setOnItemClickListener(itemClickListener_country);
        }
    }

    /**
     * Called from refreshUi. A non-empty country code from the front end replaces
     * predefinedCountryCode. A case-insensitive linear search then copies the matching country's
     * name, ISD code and length bounds, and adapter_country is created only when the list is
     * non-empty.
     */
    private void initCountries() {

        ChatResult cr = Engine.getInstance().getNotificationManager().getCountries(0);
        if (cr != null) {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().debug("initializeCountries() : ");
            }
            if (cr.items != null && cr.items.size() > 0) {
                countries = cr.items;
                if (!TextUtils.isEmpty(Engine.getInstance().getFrontEnd().getCountryCode())) {
                    predefinedCountryCode = Engine.getInstance().getFrontEnd().getCountryCode();
                }
                if (!TextUtils.isEmpty(predefinedCountryCode)) {
                    CountryBean cb = null;
                    int i = 0, size = countries.size();
                    for (i = 0; i < size; i++) {
                        cb = (CountryBean) countries.get(i);
                        if (cb != null && predefinedCountryCode.equalsIgnoreCase(cb.getCountryCode())) {
                            countryName = cb.getCountryName();
                            countryIsdCode = cb.getCountryISDCode();
                            maxPhoneNoLength = cb.getCountryMaxPhoneNumLength();
                            minPhoneNoLength = cb.getCountryMinPhoneNumLength();
                            break;
                        }
                    }
                }

                // The labels and flag are filled only when some ISD code is known, which may be
                // one left from an earlier pick because the field is static.
                if (!TextUtils.isEmpty(countryIsdCode)) {
                    predefinedCountry.setText(countryName);
                    countryCodeTextView.setText(getResources().getString(R.string.sign_up_plus_symbol) + countryIsdCode);
                    AppUtils.setImageForName(Engine.getInstance().getFrontEnd().getCountryCode(), ivflag);
                }
                adapter_country = new CountryListAdapter(InviteFriendActivity.this, countries, 0);
            }
            initCountryClickListener();
        } else {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().error("onCreate() : engineResponse is null.");
            }
        }
    }

    /**
     * Every text change, including programmatic setText("") calls from closeSearch, onPause and
     * refreshUi, reruns filterContacts on the full current text.
     */
    private void addSearchWatcher() {
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().info("onTextChanged() : Enter");
                }
                String srchText = InviteFriendActivity.this.searchET.getText().toString();
                filterContacts(srchText);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The target takes the source's data through copyFrom and then gets its own contact-info list,
     * so the target holds only the entries passed in.
     */
    private void assignContact(ProfileBean target, ProfileBean source, ArrayList<ProfileContactInfo> contactInfoList) {
        target.copyFrom(source);
        target.setContactInfo(contactInfoList);
    }

    /**
     * Casts every element to ProfileBean, so the lists passed in must contain only ProfileBean
     * instances.
     */
    private void clearSelections(ArrayList<BaseBean> list) {
        if (list != null) {
            for (BaseBean bean : list) {
                ((ProfileBean) bean).setSelected(false);
            }
        }
    }

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        // onCreateContent also assigns 13; the two values must agree.
        uiType = 13;
    }

    /**
     * Result codes: 0 means rows are ready, 1 means nothing was found, 2 means a reload event was
     * posted, and -1 means an exception, which onPostExecute handles in its default case.
     */
    private class LoadContactsTask extends AsyncTask<Void, Void, Integer> {
        private ArrayList<BaseBean> loadedContacts = null;

        protected Integer doInBackground(Void... params) {
            int retVal = 1;/* failure */
            try {
                // In email mode loadEmailContacts writes emailContacts from this background
                // thread, and loadedContacts stays null.
                if (inviteType.equals("e")) {
                    emailContacts = loadEmailContacts();
                    if (emailContacts != null && emailContacts.size() > 0) {
                        retVal = 0;
                    }
                } else {
                    // When a reload is pending, the task posts event 36 and clears the flag so
                    // that the next run reads contacts directly. handleEvent case 36 then
                    // fetches the refreshed list and builds the rows.
                    if (Engine.getInstance().contactsReloadPending) {
                        Engine.getInstance().addEngineEvent(1, 36, null);
                        Engine.getInstance().contactsReloadPending = false;
                        return 2;
                    } else {
                        ChatResult cr = Engine.getInstance().getNotificationManager()
                                .getContacts(false);
                        if (cr != null) {
                            // handleResultCode runs here on the background thread, and the items
                            // are used only when it returns true.
                            if (handleResultCode(cr.resultCode)) {
                                if (cr.items != null && cr.items.size() > 0) {
                                    // The rows are built on the UI thread in onPostExecute.
                                    loadedContacts = cr.items;


                                    retVal = 0;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().error("Exception in SuggestedContactsAsapter : : " + ex.getMessage());
                }
                ex.printStackTrace();
                retVal = -1;
            }
            return retVal;
        }

        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            switch (result) {
                case 0:
                    if (loadedContacts != null) {
                        // Only phone mode fills loadedContacts, so contactList and phoneContacts
                        // are rebuilt only for phone mode, while email mode relies on the
                        // emailContacts already set.
                        contactList = loadedContacts;
                        buildPhoneContacts();
                    }
                    progressDialog.dismiss();
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    refreshList();
                    break;

                case 1:
                    progressDialog.dismiss();
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    break;
                // Code 2 leaves the progress dialog showing on purpose. handleEvent case 36
                // dismisses it when the reloaded contacts arrive.
                case 2:
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    break;
                default:
                    progressDialog.dismiss();
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * A new task instance is made for each call, since an AsyncTask can be executed only once.
     */
    private void loadContactsInBackground() {
        new LoadContactsTask().execute();

    }

    /**
     * Event 36 fetches contacts with getContacts(true), dismisses the progress dialog left up by
     * result code 2, and rebuilds the rows, or shows the empty view when the list is empty; if the
     * result is null, the dialog goes away and the list stays as it was. Events 52 and 108 close
     * out a send.
     */
    @Override
    public void handleEvent(android.os.Message m) {
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().debug("hadleEvent() : Enter");
            WelravoApp.getAppHelper().info("handleEvent() : EventType= " + m.what);
        }
        switch (m.what) {
            case 36:
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().debug("hadleEvent() : Enter in switch ");
                }
                if (handleResultCode((int) m.arg1)) {

                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().debug("hadleEvent() : Enter in checkResponse");
                    }
                    ChatResult cr = Engine.getInstance().getNotificationManager()
                            .getContacts(true);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (cr != null) {

                        contactList = cr.items;
                        if (contactList != null && contactList.size() > 0) {
                            if (Engine.debugLog) {
                                WelravoApp.getAppHelper().debug("handleEvent() : contact list recieved");
                            }
                            buildPhoneContacts();
                            refreshList();
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            if (Engine.debugLog) {
                                WelravoApp.getAppHelper().error("handleEvent() : contact list not received ");
                            }
                        }
                    }
                }
                break;

            case 52:
            case 108:
                // For example, with two selected beans both get invite status 2, invited 1 and
                // selected false, the list is emptied and the subtitle goes back to the "select"
                // text before refreshList redraws the rows.
                if (handleResultCode((int) m.arg1)) {
                    if (selectedList != null && selectedList.size() > 0) {
                        ArrayList<BaseBean> bakupList = new ArrayList<BaseBean>();

                        try {
                            for (BaseBean bean : selectedList) {
                                ProfileBean pb = (ProfileBean) bean;
                                pb.setInviteStatus(2);
                                pb.setIsInvited(1);
                                pb.setSelected(false);
                                bakupList.add(pb);
                            }
                        } catch (Exception e) {
                            if (Engine.debugLog) {
                                WelravoApp.getAppHelper().debug(" handleEvent() :concurrentModification exceptioin " + e);
                            }
                        }
                        selectedList.clear();
                        if (inviteType.equals("e")) {
                            dialogHeader = R.string.select_email;
                        } else if (inviteType.equals("tel")) {
                            dialogHeader = R.string.select_contact;
                        }
                        setToolbarSubtitle(
                                getString(dialogHeader),
                                false);
                    }
                    refreshList();
                }
                break;

            default:
                break;
        }
    }

    /**
     * inviteType is read before anything that depends on it. progressDialog is created here
     * because LoadContactsTask.onPreExecute uses it, so it must exist before onStart can start a
     * load.
     */
    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.invite_friend);
        WelravoApp.getAppHelper().setTag(tag);
        uiType = 13;
        selectedCount = 0;
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().info("onCreate() : UIType= " + uiType);
        }
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().debug("onCreate() : Entry");
        }
        // The header, search hint and toolbar title below all branch on this value, and none of
        // them is set for a type other than "tel" or "e".
        inviteType = Engine.getInstance().getNotificationManager().getInviteType();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (inviteType.equals("e")) {
            dialogHeader = R.string.select_email;
        } else if (inviteType.equals("tel")) {
            dialogHeader = R.string.select_contact;
        }
        initClickListeners();
        initItemClickListener();
        initViews();
        addSearchWatcher();
        if (inviteType.equals("e")) {
            searchET.setHint(getString(R.string.search_name_or_email));
        } else if (inviteType.equals("tel")) {
            searchET.setHint(getString(R.string.search_name_or_number));
        }
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        if (inviteType.equals("e")) {
            setToolbarTitle(getResources().getString(R.string.invite_via_email));
        } else if (inviteType.equals("tel")) {
            setToolbarTitle(getResources().getString(R.string.invite_via_sms));
        }
    }

    /**
     * Loads the country data first, then clears and closes the search. Each call registers one
     * more text watcher on editTextPhone, whose methods have no effect.
     */
    @Override
    protected void refreshUi() {
        initCountries();
        searchET.setText("");
        closeSearch();
        editTextPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if (s.length() == 0) {
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        });

    }

    /**
     * Works only when the list for the current mode is non-empty. Non-blank text keeps each bean
     * whose display name contains it (case-insensitive), or failing that, whose contact id
     * contains it, so one bean is added at most once. For example, "ann" matches "Joanna", and
     * "447" matches the id "447700900123". Blank text clears filteredList and puts the full list
     * back in the current adapter.
     */
    protected void filterContacts(String srchText) {
        if (inviteType.equalsIgnoreCase("tel")) {
            if (phoneContacts != null && phoneContacts.size() != 0) {
                String dispName_ = null;
                if (!TextUtils.isEmpty(srchText.trim())) {
                    listView.setAdapter(null);
                    filteredList = new ArrayList<BaseBean>();
                    srchText = srchText.toLowerCase();
                    for (BaseBean bb : phoneContacts) {
                        ProfileBean pb = (ProfileBean) bb;
                        dispName_ = pb.dispName;
                        if (!TextUtils.isEmpty(dispName_)) {
                            if (dispName_.toLowerCase().indexOf(srchText) >= 0) {
                                filteredList.add(pb);
                                isSearchActionActivated = true;
                            }
                        }
                        // contains() relies on equals, so only beans not already kept by the name
                        // check go on to the contact-id check.
                        if (!filteredList.contains(pb)) {
                            ArrayList<ProfileContactInfo> pcList = pb.getContactInfo();
                            if (pcList != null && pcList.size() > 0) {
                                for (ProfileContactInfo pcInfo : pcList) {
                                    if (pcInfo == null) {
                                        if (Engine.debugLog) {
                                            WelravoApp.getAppHelper().error("searchAction() :pcBean is null");
                                        }
                                        continue;
                                    }
                                    String pcContactId = pcInfo.contactId;
                                    // The length check skips ids shorter than the search text,
                                    // since those cannot contain it.
                                    if (pcContactId != null && srchText.length() <= pcContactId.length() &&
                                            (srchText.charAt(0) - '0' >= 0 || srchText.charAt(0) - '0' <= 0)) {
                                        if (pcContactId.toLowerCase().indexOf(srchText.toLowerCase()) >= 0) {
                                            filteredList.add(pb);
                                            isSearchActionActivated = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (filteredList != null) {
                        // Each search builds a new adapter and stores it in adapter, so later
                        // updateData calls from refreshList and row taps go to this adapter until
                        // a blank search restores the full list in it.
                        adapter = new InviteFriendsAdapter(InviteFriendActivity.this, filteredList,
                                inviteInProgress);
                        listView.setAdapter(null);
                        listView.setAdapter(adapter);
                    }
                } else {
                    if (filteredList != null) {
                        filteredList.clear();
                    }
                    if (adapter != null) {
                        adapter.updateData(phoneContacts, 0, inviteInProgress);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (inviteType.equalsIgnoreCase("e")) {
            if (emailContacts != null && emailContacts.size() != 0) {
                String dispName_ = null;
                if (!TextUtils.isEmpty(srchText.trim())) {
                    listView.setAdapter(null);
                    filteredList = new ArrayList<BaseBean>();
                    srchText = srchText.toLowerCase();
                    for (BaseBean bb : emailContacts) {
                        ProfileBean pb = (ProfileBean) bb;
                        dispName_ = pb.dispName;
                        if (!TextUtils.isEmpty(dispName_)) {
                            if (dispName_.toLowerCase().indexOf(srchText) >= 0) {
                                filteredList.add(pb);
                                isSearchActionActivated = true;
                            }
                        }
                        if (!filteredList.contains(pb)) {
                            ArrayList<ProfileContactInfo> pcList = pb.getContactInfo();
                            if (pcList != null && pcList.size() > 0) {
                                for (ProfileContactInfo pcInfo : pcList) {
                                    if (pcInfo == null) {
                                        if (Engine.debugLog) {
                                            WelravoApp.getAppHelper().error("searchAction() :pcBean is null");
                                        }
                                        continue;
                                    }
                                    String pcContactId = pcInfo.contactId;
                                    if (pcContactId != null && srchText.length() <= pcContactId.length()) {
                                        if (pcContactId.toLowerCase().indexOf(srchText.toLowerCase()) >= 0) {
                                            filteredList.add(pb);
                                            isSearchActionActivated = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (filteredList != null) {
                        adapter = new InviteFriendsAdapter(InviteFriendActivity.this, filteredList,
                                inviteInProgress);
                        listView.setAdapter(null);
                        listView.setAdapter(adapter);
                    }
                } else {
                    if (filteredList != null) {
                        filteredList.clear();
                    }
                    if (adapter != null) {
                        adapter.updateData(emailContacts, 0, inviteInProgress);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Builds a bean for a typed entry: contact id 0, one contact info holding the text as its id,
     * type "e" if the text contains "@" and "tel" otherwise, the text as extraLabel, not invited
     * and user id 0. For example, "447700900123" becomes a "tel" entry.
     */
    public ProfileBean createProfileBean(String pcTyoe) {
        ProfileBean pBean = new ProfileBean();
        long contactId = 0;
        pBean.setContactId(contactId);
        ProfileContactInfo pcinfo = new ProfileContactInfo();
        ArrayList<ProfileContactInfo> pcInfoList = new ArrayList<ProfileContactInfo>();
        pcinfo.setContactId(pcTyoe);
        if (pcTyoe.contains("@")) {
            pcinfo.setType("e");
        } else {
            pcinfo.setType("tel");
        }
        pcInfoList.add(pcinfo);
        pBean.setContactInfo(pcInfoList);
        pBean.extraLabel = pcTyoe;
        pBean.setIsInvited(0);
        pBean.setIvUserId(0L);

        return pBean;
    }

    @Override
    public void onBackPressed() {
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().debug("onBackPressed() :Back Button Clicked");
        }

        // Finishes directly without calling super.onBackPressed().
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes the activity, and the item is still passed on to super.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets the search state and hides the search bar. Setting filteredList to null makes later
     * row taps index the full lists until the next search.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isSearchActionActivated = false;
        if (searchET != null) {
            searchET.setText("");
        }
        ll_srchWrapper.setVisibility(View.GONE);
        filteredList = null;
        hideKeyboard();
    }

    /**
     * Clears any earlier selection and resets the subtitle and send icon. While
     * permissionDialogShown is true and permissions are missing, nothing is requested. When
     * permissions are granted, every onStart reloads the contacts, and the old beans' selected
     * flags are cleared when refreshList runs.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (selectedList != null) {
            selectedList.clear();
        }
        setToolbarSubtitle(getString(dialogHeader), false);

        if (sendButton != null) {
            sendButton.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.invite_disable));
        }

        if (!permissionDialogShown && !PermissionUtils.hasPermissions((Context) this, contactPermissions)) {
            requestPermission(contactsRequestCode);
        }
        else if (PermissionUtils.hasPermissions((Context) this, contactPermissions)) {
            onPermissionGranted(contactsRequestCode);
        }
    }

    /**
     * Builds two JSON objects, one with the method ("Email" for "e", "SMS" for any other type) and
     * one with selectedList.size(), then calls AppUtils.enableFlagIfRelease; any exception, such
     * as a JSONException from put, is printed.
     */
    protected void sendInviteEvent() {
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().debug("sendMethodSelectedEvent() : On click Invite button  ");
        }
        try {
            String eventMethod = "e".equals(inviteType) ? "Email" : "SMS";
            JSONObject inviteFrindMethodJObject = new JSONObject();
            JSONObject friendslistCountJObject = new JSONObject();

            inviteFrindMethodJObject.put("Method selected", eventMethod);
            friendslistCountJObject.put("Total friends invited", selectedList.size());
            AppUtils.enableFlagIfRelease();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers pass 1 after phone sends and 2 after email sends. The method computes the selection
     * count and writes a debug line when Engine.debugLog is on.
     */
    private void invokeAnalytics(final int param) {

        long count = 0;
        boolean isListConsist = selectedList != null & selectedList.size() > 0;
        if (isListConsist) {
            count = selectedList.size();
        }
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().debug("invokeAnalytics:: createEvent :: Invite_friend");
        }
    }

    /**
     * These final fields are assigned in the constructor, which Java allows even though they are
     * declared after it.
     */
    private final int contactsRequestCode;
    private final int smsRequestCode;
    private final String[] contactPermissions;
    /**
     * True while the "never ask" dialog is up. It stops onStart from requesting again and stops
     * onPermissionsDenied from stacking dialogs, and the dismiss listener resets it.
     */
    private boolean permissionDialogShown = false;

    /**
     * Code 1 asks for contactPermissions and code 2 for PermissionUtils.smsPermissions; any other
     * code does nothing.
     */
    private void requestPermission(int requestCode) {
        switch (requestCode) {
            case 1:
                PermissionManager.requestPermissions(requestCode, this, permissionCallback, contactPermissions);
                break;
            case 2:
                PermissionManager.requestPermissions(requestCode, this, permissionCallback,
                        PermissionUtils.smsPermissions);
                break;
        }
    }

    /**
     * Code 1 loads contacts and code 2 sends the current selection by SMS, so selectedList must
     * still hold the beans when a delayed grant arrives.
     */
    private void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case 1:
                loadContactsInBackground();
                break;
            case 2:
                inviteSelectedFriends();
                break;
        }
    }

    /**
     * On denial it shows the "never ask" dialog at most once at a time. A needed rationale is
     * skipped by requesting directly again, and a user-originated result for code 1 requests the
     * contact permissions directly once more.
     */
    private PermissionManager.PermissionCallback permissionCallback = new PermissionManager.PermissionCallback() {
        @Override
        public void onPermissionsGranted(int requestCode, String[] permissions) {
            onPermissionGranted(requestCode);
        }

        @Override
        public void onPermissionsDenied(int requestCode, String[] permissions, int[] grantResults) {
            if (!permissionDialogShown) {
                permissionDialogShown = true;
                AppUtils.showPermissionDialog(getString(R.string.cntct_nvr_ask), permissions, InviteFriendActivity.this, false, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        permissionDialogShown = false;
                    }
                });
            }
        }

        @Override
        public void onRationaleNeeded(PermissionManager.PermissionRequester permissionRequester, Activity activity, int requestCode, String[] permissions) {
            permissionRequester.requestDirect(activity, requestCode, permissions);

        }

        @Override
        public void onRequestResult(PermissionManager.PermissionRequester permissionRequester, Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionManager.RequestOrigin origin) {
            if (origin == PermissionManager.RequestOrigin.USER) {
                switch (requestCode) {
                    case 1: {
                        permissionRequester.requestDirect(activity, requestCode, permissions);
                    }
                    break;
                }
            }
        }

    };

}
