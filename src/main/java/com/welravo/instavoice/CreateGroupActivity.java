/*
 * Screen that lets the user tick contacts and name a group, then either creates a new group or,
 * when launched with FROM_CONVERSATION_ACTIVITY, updates an existing one. onCreateContent reads
 * the launch extras, builds both listeners and then the views, and each refreshUi checks the
 * contacts permission, attaches the text watchers once, fills the update-mode name, photo and
 * existing members, and rebuilds friendList from the engine's local contacts. Row clicks flip a
 * row's check mark and record the change in selectedFriends and, in update mode, in
 * membersToUpdate and memberCount, which the action button validates before handing off to the
 * notification manager. Photo picking runs through a permission check, then camera or gallery,
 * then a crop whose output file becomes tempPicPath. handleEvent reacts to engine messages by
 * reloading contacts or closing the screen with a result toast.
 */
package com.welravo.instavoice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.adapter.InviteFriendAdapter;
import com.welravo.instavoice.adapter.SimpleAlertAdapter;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.GroupUpdateDisplayBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.reqbean.MemberUpdate;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.views.IndexableListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * One activity serves both create and update modes; fromConversation picks the mode once from the
 * launching intent and is read by the click, selection and refresh code.
 */
public class CreateGroupActivity extends BaseActivity {

    private Button actionButton = null;
    private Button cancelButton = null;
    private Button newChatButton = null;
    private ImageView leftArrow = null;
    private LinearLayout lefButtonLayout = null;
    private LinearLayout groupOptionsLayout = null;
    private LinearLayout inviteOptionsLayout = null;
    /**
     * Set by onActivityResult so the next refreshUi skips reloading the update-mode details;
     * without that, returning from the camera or crop would reset the name field and photo to the
     * stored ones. refreshUi clears it again after that check.
     */
    private boolean mbActivityResultReceived = false;
    private String logTag = "ShareMsgActivity";
    private FileLogger logger = null;
    private View.OnClickListener clickListener = null;
    private AdapterView.OnItemClickListener itemClickListener = null;
    private LinearLayout permissionLayout = null;
    private IndexableListView friendListView = null;
    /**
     * One ProfileBean per non-email contact entry, rebuilt on every loadFriends; list positions
     * index into it whenever no search is active.
     */
    private ArrayList<BaseBean> friendList = null;
    private ChatResult localContacts = null;
    private TextView emptyView = null;
    private InviteFriendAdapter friendAdapter = null;
    /**
     * Beans ticked in the list. In create mode this list is what createGroup receives, and
     * unticking removes the first entry with the same extraLabel.
     */
    private ArrayList<BaseBean> selectedFriends = null;
    private int selectedCount = 0;
    private LinearLayout groupPhotoNameLayout = null;
    private ImageView groupPhotoView = null;
    private EditText groupNameEdit = null;
    private boolean bIsCamera = false;
    Uri photoUri = null;
    /**
     * Path of the last cropped photo, null until a crop succeeds; passed as-is to createGroup and
     * updateGroup.
     */
    private String tempPicPath = null;
    /**
     * Regenerated each time the photo dialog opens as "iv" followed by the current time in
     * milliseconds and ".jpg", and passed to updateGroup.
     */
    private String tempPicName = "";
    private boolean fromConversation = false;
    private ArrayList<String> pendingNumbers = null;
    private TextView titleView = null;
    /**
     * Read from the GROUP_UPDATE_DETAILS extra; supplies the group name, photo path and group id
     * in update mode.
     */
    private GroupUpdateDisplayBean groupUpdateDetails = null;
    private String groupId = null;
    private MemberUpdate memberUpdate = null;
    /**
     * Pending membership changes in update mode. A bean is present only while its state differs
     * from existingMembers, and its selected flag tells an addition (true) from a removal (false).
     */
    private HashSet<ProfileBean> membersToUpdate = null;
    private String pendingGroupName = null;
    private GroupInfoBean groupInfo = null;
    private LinearLayout searchLayout = null;
    private RelativeLayout headerLayout = null;
    private ImageView searchIcon = null;
    private EditText searchEdit = null;
    private int searchLength = 0;
    private RelativeLayout groupPhotoEdit = null;
    /**
     * Rebuilt on every non-empty search; list positions index into it while searchActive is true.
     */
    private ArrayList<BaseBean> searchResults = null;
    /**
     * Filled only in update mode, keyed by GroupBean.memberId.
     */
    private HashMap<String, String> existingMembers = new HashMap<String, String>();
    /**
     * Tells the row click handler which list, searchResults or friendList, a clicked position
     * refers to.
     */
    private boolean searchActive = false;
    /**
     * Update-mode member count after pending changes; the update button accepts only 3 to 200
     * inclusive.
     */
    private int memberCount = 0;
    private boolean blnInviteEnabled = false;
    /**
     * Filled only from groupUpdateDetails in refreshUi; the update click compares the typed name
     * against it.
     */
    private String originalGroupName = null;
    private boolean fromContactPage = false;
    private boolean pendingFlag = false;
    File tempPhotoFile = null;
    /**
     * Once true it stays true, so a rename is still reported even if originalGroupName later
     * equals the field.
     */
    boolean groupNameChanged = false;
    /**
     * True while the permission-denied dialog is shown; it stops repeated denials from stacking
     * dialogs and stops refreshUi from asking for contacts again meanwhile.
     */
    private boolean permissionDialog = false;
    /**
     * refreshUi can run many times, and this flag keeps the search and name watchers from being
     * attached more than once, which would run each search twice per keystroke.
     */
    private boolean watchersAdded = false;

    /**
     * Permission request codes, also used to dispatch in handlePermissionGranted. The activity
     * result codes in handlePermissionGranted and onActivityResult are a separate numbering: 1
     * gallery, 2 crop, 3 camera.
     */
    private final int permContactsRequest = 1;
    private final int permCameraRequest = 2;
    private final int permGalleryRequest = 3;

    /**
     * Set in refreshUi when the stored group photo exists; onActivityResult compares its path with
     * the cropped file.
     */
    public File groupPhotoFile;

    private ProfileBean profileBean;

    /**
     * Routes PermissionManager outcomes: a grant goes to the same handler used when the
     * permissions were already held, a denial shows a single dialog.
     */
    private PermissionManager.PermissionCallback permissionCallback = new PermissionManager.PermissionCallback() {

        @Override
        public void onPermissionsGranted(int requestCode, String[] permissions) {
            handlePermissionGranted(requestCode);
        }

        @Override
        public void onPermissionsDenied(int requestCode, String[] permissions, int[] grantResults) {
            if (!permissionDialog) {
                permissionDialog = true;

                // The dismiss listener clears the flag so a later denial or refreshUi can ask
                // again.
                AppUtils.showPermissionDialog(getString(R.string.cntct_nvr_ask), permissions, CreateGroupActivity.this, true, new DialogInterface.OnDismissListener() {
                    @Override public void onDismiss(DialogInterface dialog) {
                        permissionDialog = false;
                    }
                });

            }
        }

        // No rationale is shown; the permissions are simply requested again.
        @Override public void onRationaleNeeded(PermissionManager.PermissionRequester requester, Activity activity, int requestCode, String[] permissions) {
            requester.requestDirect(activity, requestCode, permissions);
        }

        @Override public void onRequestResult(PermissionManager.PermissionRequester requester, Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionManager.RequestOrigin origin) {
            // Only the contacts request is re-issued when the result came from the user; camera
            // and gallery results need no action here because the granted callback already started
            // the picker.
            if (origin == PermissionManager.RequestOrigin.USER) {
                switch (requestCode) {

                    case permContactsRequest:
                        requester.requestDirect(activity, requestCode, permissions);
                        break;

                }
            }
        }

    };

    /**
     * The first call creates the adapter and turns on fast scroll; later calls push friendList
     * into the existing adapter. searchFriends replaces friendAdapter with one built on
     * searchResults, so after a search this refills that newer adapter.
     */
    private void updateFriendList() {
        if (friendAdapter == null) {
            friendAdapter = new InviteFriendAdapter(this, friendList, null, false);
            friendListView.setAdapter(friendAdapter);
            friendListView.setFastScrollEnabled(true);
        } else {
            friendAdapter.updateData(friendList, null, -1, false);
            friendAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Must run after createClickListener and createItemClickListener, because it attaches whatever
     * those fields hold at this point; onCreateContent keeps that order.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.invite_frnd_tv_invite_frnd_title);
        titleView.setText(R.string.create_group);
        groupPhotoEdit = (RelativeLayout) findViewById(R.id.invite_frnd_group_photo_edit);
        groupPhotoEdit.setVisibility(View.GONE);
        lefButtonLayout = (LinearLayout) findViewById(R.id.invite_frnd_ll_left_btn);

        groupOptionsLayout = (LinearLayout) findViewById(R.id.invite_frnd_group_options);
        groupOptionsLayout.setVisibility(View.VISIBLE);

        inviteOptionsLayout = (LinearLayout) findViewById(R.id.invite_frnd_invite_options);
        inviteOptionsLayout.setVisibility(View.GONE);

        final ImageView imageIcon = (ImageView) findViewById(R.id.invite_frnd_btn_instavoice_btn);
        imageIcon.setVisibility(View.VISIBLE);

        actionButton = (Button) findViewById(R.id.invite_frnd_btn_grp_invite);
        actionButton.setText(getResources().getString(R.string.create_group_create));
        // The tag, not the label, drives the click handler, so both must be changed together when
        // switching modes.
        actionButton.setTag(R.string.create_group_create);
        cancelButton = (Button) findViewById(R.id.invite_frnd_btn_grp_cancel);
        cancelButton.setTag(R.string.cancel);
        permissionLayout = (LinearLayout) findViewById(R.id.invite_frnd_ll_ask_permission);
        permissionLayout.setVisibility(View.GONE);
        friendListView = (IndexableListView) findViewById(R.id.invite_frnd_listview);
        newChatButton = (Button) this.findViewById(R.id.invite_frnd_btn_newchat_btn);
        newChatButton.setTag("grey");
        selectedFriends = new ArrayList<BaseBean>();
        newChatButton.setBackgroundResource(R.drawable.select_all_friends_grey_icon);
        emptyView = (TextView) this.findViewById(R.id.invite_frnd_emptyview);
        leftArrow = (ImageView) findViewById(R.id.invite_frnd_iv_leftarrow);
        groupPhotoNameLayout = (LinearLayout) findViewById(R.id.invite_frnd_group_photo_name_ll);
        groupPhotoNameLayout.setVisibility(View.VISIBLE);
        groupPhotoView = (ImageView) findViewById(R.id.invite_frnd_group_photo);
        groupNameEdit = (EditText) findViewById(R.id.invite_frnd_group_name);
        searchLayout = (LinearLayout) findViewById(R.id.invite_frnd_group_search_ll);
        searchIcon = (ImageView) findViewById(R.id.invite_frnd_group_search_icon);
        searchEdit = (EditText) findViewById(R.id.invite_frnd_group_search_et);
        searchLayout.setVisibility(View.VISIBLE);
        headerLayout = (RelativeLayout) findViewById(R.id.invite_frnd_ll_header);
        headerLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        // In update mode the photo starts blank until refreshUi loads the stored picture.
        if (fromConversation) {
            groupPhotoView.setImageBitmap(null);
        }
        groupPhotoEdit.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        newChatButton.setOnClickListener(clickListener);
        leftArrow.setOnClickListener(clickListener);
        lefButtonLayout.setOnClickListener(clickListener);
        friendListView.setOnItemClickListener(itemClickListener);
        groupPhotoView.setOnClickListener(clickListener);
        groupNameEdit.setOnClickListener(clickListener);
        searchEdit.setOnClickListener(clickListener);
        searchIcon.setOnClickListener(clickListener);
    }

    private void createClickListener() {
        // One listener serves every clickable view and switches on the view id; ids with no case,
        // such as the search field, do nothing here.
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.invite_frnd_btn_grp_invite:
                        // The button's tag, not its label, picks the mode. refreshUi
                        // switches the tag to group_button_update when the screen was opened from
                        // a conversation.
                        if (actionButton.getTag() != null && actionButton.getTag().equals(R.string.create_group_create)) {
                            AppConfig.setForceFlag(false);
                            onSendClicked();
                        } else if (actionButton.getTag() != null && actionButton.getTag().equals(R.string.group_button_update)) {

                            if (!validateGroupName()) {
                                return;
                            }

                            // Limits in update mode: over 200 members shows the maximum toast, and
                            // fewer than 3 shows the at-least-two toast.
                            if (memberCount > 200) {
                                showToast(getString(R.string.group_members_max_limit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                            } else if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(groupNameEdit.getText().toString())) {
                                if (memberCount > 2) {
                                    String groupName = groupNameEdit.getText().toString().trim();
                                    // Once groupNameChanged is set it stays set. It is also set in
                                    // showPhotoPickerDialog when the field differs from the stored
                                    // display name. originalGroupName is only filled in
                                    // refreshUi from the group details.
                                    if (!originalGroupName.equals(groupName) || groupNameChanged) {
                                        System.out.println("___ " + originalGroupName + " " + groupName);
                                        System.out.println("___ " + groupNameChanged);
                                        groupNameChanged = true;
                                        // The open conversation's profile gets the new name right
                                        // away, so it shows before the server replies.
                                        ConversationBean cb = Engine.getInstance().getNotificationManager().getCurrentConversation();
                                        if (cb != null && cb.profileBean != null) {
                                            cb.profileBean.dispName = groupName;
                                        }
                                    }
                                    Engine.getInstance().getNotificationManager().updateGroup(CreateGroupActivity.this, tempPicPath,
                                        tempPicName, groupName, groupId, membersToUpdate, groupNameChanged);
                                    // The pending set and selection are emptied right after
                                    // updateGroup returns, and the screen closes without waiting
                                    // for the result.
                                    membersToUpdate.clear();
                                    selectedFriends.clear();
                                    CreateGroupActivity.this.finish();
                                } else {
                                    showToast(getString(R.string.group_members_atleast_two), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                                }
                            }
                        }
                        break;
                    case R.id.invite_frnd_btn_grp_cancel:
                        // Cancel throws away pending membership changes before leaving.
                        membersToUpdate.clear();
                        AppConfig.setForceFlag(false);
                        onBackPressed();
                        break;
                    case R.id.invite_frnd_ll_left_btn:
                    case R.id.invite_frnd_iv_leftarrow:
                        if (Engine.debugLog)
                            logger.logDebug("onClick() : Header Left Button Clicked");
                        CreateGroupActivity.this.finish();
                        break;
                    // Both the edit badge and the photo itself open the camera or gallery chooser.
                    case R.id.invite_frnd_group_photo_edit:
                    case R.id.invite_frnd_group_photo:
                        showPhotoPickerDialog();
                        break;

                }
            }

        };

    }

    /**
     * Create-mode submit: the name must pass validateGroupName and 2 to 199 members must be ticked
     * before createGroup is called with the selection, trimmed name and cropped photo path.
     */
    private void onSendClicked() {
        if (Engine.debugLog)
            logger.logDebug("handleClickListener() : send button clicked.");
        // The name is read here for the call and read again inside validateGroupName; both use the
        // trimmed field text.
        String groupName = "";
        if (groupNameEdit != null) {
            groupName = groupNameEdit.getText().toString().trim();
        }
        if (!validateGroupName()) {
            return;
        }
        if (!hasValidMembers()) {
            return;
        }
        // The returned task id goes through handleResultCode. For task 101 that shows the
        // creating-group progress dialog.
        ChatResult result = Engine.getInstance().getNotificationManager()
            .createGroup(CreateGroupActivity.this, selectedFriends, groupName, tempPicPath);
        if (result != null) {
            handleResultCode(result.taskId);
        }
    }

    /**
     * Accepts 2 to 199 selected contacts. For example, 1 ticked shows the at-least-two toast, 200
     * shows the maximum toast, and 0 shows the select-friends toast. initViews always creates
     * selectedFriends before any click can arrive.
     */
    private boolean hasValidMembers() {
        boolean valid = false;
        if (selectedFriends != null && selectedFriends.size() == 0) {
            showToast(getString(R.string.plz_select_frnd_to_create_group), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
        } else if (selectedFriends != null && selectedFriends.size() >= 200) {
            showToast(getString(R.string.group_members_max_limit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
        } else if (selectedFriends != null && selectedFriends.size() < 2) {
            showToast(getString(R.string.group_members_atleast_two), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Each call points tempPhotoFile at the same fixed file in the profile picture folder, so
     * every pick overwrites the previous temporary image.
     */
    private void showPhotoPickerDialog() {
        String[] items = {getString(R.string.profile_pic_take_from_camera), getString(R.string.profile_pic_select_from_gallery)};
        SimpleAlertAdapter adapter = new SimpleAlertAdapter(CreateGroupActivity.this, items);

        final AlertDialog.Builder builder = createDialogBuilder();
        tempPicName = "iv" + System.currentTimeMillis() + ".jpg";
        tempPhotoFile = new File(Engine.getInstance().getFrontEnd().getFolderPath(AppConfig.profilePicFolder), "user_pic_temp.jpg");

        // Typed name changes are saved into groupUpdateDetails before leaving for the camera or
        // gallery, so a later refreshUi restores the typed name, and groupNameChanged makes sure
        // the rename is still sent.
        if (groupUpdateDetails != null && groupUpdateDetails.displayName != null) {

            String newDisplayName = groupNameEdit.getText().toString();

            if (!groupUpdateDetails.displayName.equals(newDisplayName)) {
                groupUpdateDetails.displayName = newDisplayName;
                groupNameChanged = true;
            }
        }

        builder.setTitle(getString(R.string.profile_pic_dialog_title));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Item 0 is the first entry, the camera, which needs camera and storage
                // permissions; any other item is the gallery, which needs storage only.
                if (item == 0) {
                    if (PermissionUtils.hasPermissions(CreateGroupActivity.this,
                        AppUtils.concatArrays(new String[][]{PermissionUtils.cameraPermissions, PermissionUtils.storagePermissions}))) {
                        handlePermissionGranted(permCameraRequest);
                    } else {
                        requestPermission(permCameraRequest);
                    }
                } else {
                    if (PermissionUtils.hasPermissions(CreateGroupActivity.this, PermissionUtils.storagePermissions)) {
                        handlePermissionGranted(permGalleryRequest);
                    } else {
                        requestPermission(permGalleryRequest);
                    }
                }
                dialog.dismiss();

            }
        });
        builder.show();
    }

    /**
     * Uses the name field's window token; the keyboard is hidden whichever field has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(groupNameEdit.getWindowToken(), 0);
    }

    /**
     * The direction of the toggle comes from the check mark's "grey" or "green" tag, not from the
     * bean's selected flag, so the two must stay in step.
     */
    private void createItemClickListener() {
        itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                ImageView checkMark = (ImageView) itemView.findViewById(R.id.invitefrndlist_iv_insta_frnd_not);
                if (((String) checkMark.getTag()).equalsIgnoreCase("grey")) {
                    checkMark.setTag("green");
                    ProfileBean pBean = null;
                    if (searchActive) {
                        // The position refers to whichever list is on screen, so searchActive must
                        // match the adapter currently bound.
                        pBean = (ProfileBean) searchResults.get(position);
                    } else {
                        pBean = (ProfileBean) friendList.get(position);
                    }
                    pBean.setSelected(true);
                    // The key is the user id for app users and the number otherwise, the same form
                    // as existingMembers' keys.
                    String key = getMemberKey(pBean);
                    if (selectedFriends != null) {
                        selectedFriends.add(pBean);
                        if (fromConversation) {
                            // Example: ticking a contact that is not a member adds it as a pending
                            // addition and raises memberCount by one; unticking it again removes
                            // it from the set and brings the count back.
                            if (!existingMembers.containsKey(key)) {
                                membersToUpdate.add(pBean);
                            } else {
                                membersToUpdate.remove(pBean);
                            }
                            memberCount++;
                        }
                    }
                    // The adapter is refilled so the row redraws with its new selection state.
                    if (searchActive) {
                        friendAdapter.updateData(searchResults, null, -1, false);
                        friendAdapter.notifyDataSetChanged();
                    } else {
                        friendAdapter.updateData(friendList, null, -1, false);
                        friendAdapter.notifyDataSetChanged();
                    }
                    selectedCount++;

                } else if (((String) checkMark.getTag()).equalsIgnoreCase("green")) {
                    checkMark.setTag("grey");
                    ProfileBean pBean = null;
                    if (searchActive) {
                        pBean = (ProfileBean) searchResults.get(position);
                    } else {
                        pBean = (ProfileBean) friendList.get(position);
                    }
                    pBean.setSelected(false);
                    String key = getMemberKey(pBean);
                    try {
                        // In create mode the matching entry is found by number (extraLabel), and
                        // only the first match is removed.
                        if (!fromConversation) {
                            int len = selectedFriends.size();
                            for (int i = 0; i < len; i++) {
                                String contactId = ((ProfileBean) selectedFriends.get(i)).extraLabel;
                                if (TextUtils.equals(contactId, pBean.extraLabel)) {
                                    selectedFriends.remove(i);
                                    break;
                                }
                            }
                        }
                        if (fromConversation) {
                            // Unticking an existing member queues a removal; unticking a pending
                            // addition simply cancels it.
                            if (existingMembers.containsKey(key)) {
                                membersToUpdate.add(pBean);
                            } else {
                                membersToUpdate.remove(pBean);
                            }
                            memberCount--;
                        }
                    } catch (Exception ex) {
                        if (Engine.debugLog)
                            logger.logError("onItemClick() : exception in removing");
                    }
                    if (searchActive) {
                        friendAdapter.updateData(searchResults, null, -1, false);
                        friendAdapter.notifyDataSetChanged();
                    } else {
                        friendAdapter.updateData(friendList, null, -1, false);
                        friendAdapter.notifyDataSetChanged();
                    }
                    selectedCount--;
                }
            }
        };
    }

    /**
     * Runs on every layout pass of the outer view and hides the alphabet indexer while the
     * keyboard covers the list.
     */
    private void setupKeyboardListener() {
        final RelativeLayout rlLayout = (RelativeLayout) findViewById(R.id.invite_frnd_outer_cover);
        rlLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // A large height difference means the soft keyboard is shown
                int heightDiff = rlLayout.getRootView().getHeight() - rlLayout.getHeight();

                // 150 is a pixel threshold between the root view's height and the layout's height.
                if (heightDiff > 150) {
                    friendListView.hideIndexer();

                } else {
                    friendListView.showIndexer();

                }
            }
        });
    }


    /**
     * Matches the query against display names, phone numbers and, when the query has an "@" after
     * its first character, email addresses. A contact is added at most once per matching rule, and
     * the names list stops a second bean with an already added name from being considered.
     */
    private void searchFriends(String searchText, int searchLength) {
        if (friendList != null) {
            // A query of only spaces counts as empty and restores the full list.
            if (!TextUtils.isEmpty(searchText.trim())) {
                searchActive = true;
                friendListView.setAdapter(null);
                searchResults = new ArrayList<BaseBean>();
                ArrayList<String> names = new ArrayList<String>();
                for (BaseBean bBean : friendList) {
                    ProfileBean pBean = (ProfileBean) bBean;
                    String displayName = ((ProfileBean) pBean).dispName;
                    ArrayList<ProfileContactInfo> pcbList = pBean.getContactInfo();
                    if (!names.contains(displayName)) {
                        // Names shorter than the query are skipped. A leading "+" is stripped
                        // before matching, so "+44..." is searched as "44...". Example: the query
                        // "ann" matches "Joanna" because the lowercase text contains it.
                        if (!TextUtils.isEmpty(displayName) && searchLength <= displayName.length()) {
                            if (displayName.startsWith("+")) displayName = displayName.substring(1);
                            if (displayName.toLowerCase().indexOf(searchText.toLowerCase()) >= 0) {
                                searchResults.add(pBean);
                                names.add(displayName);

                            }


                        }
                        if (pcbList != null && pcbList.size() > 0) {
                            for (ProfileContactInfo pcBean : pcbList) {
                                if (pcBean == null) {
                                    if (Engine.debugLog)
                                        logger.logError("searchAction() :pcBean is null");
                                    continue;
                                }
                                String contactType = pcBean.getType();

                                // Phone entries match when the number contains the query; the bean
                                // is added only if its name was not already added by the name
                                // match above.
                                if ("tel".endsWith(contactType)) {
                                    String contactId = pcBean.contactId;
                                    if (contactId != null && searchLength <= contactId.length()) {
                                        if (searchText.toLowerCase().charAt(0) - 48 >= 0 || searchText.toLowerCase().charAt(0) - 48 <= 0) {
                                            if (contactId.toLowerCase().indexOf(searchText.toLowerCase()) >= 0) {
                                                if (!names.contains(displayName)) {
                                                    searchResults.add(pBean);
                                                    break;
                                                }

                                            }
                                        }
                                    }

                                } else if ("e".equals(contactType)) {
                                    String email = pcBean.contactId;
                                    if (email != null && searchLength <= email.length()) {
                                        // Email entries are searched only when the query contains
                                        // "@" after its first character, so typing "a" never
                                        // matches on email.
                                        if (searchText.toLowerCase().indexOf("@") > 0) {
                                            if (email.toLowerCase().indexOf(searchText.toLowerCase()) >= 0) {
                                                searchResults.add(pBean);
                                                break;
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }

                }

                if (searchResults != null) {
                    final int screenWidth = AppUtils.getScreenWidth(this);
                    final int iHalfScreenWidth = screenWidth * 50 / 100;
                    final int secondLabelWidth = screenWidth * 33 / 100;
                    // A fresh adapter is bound to the results and replaces friendAdapter, which
                    // then stays bound to searchResults until an empty query pushes friendList
                    // back into it.
                    friendAdapter = new InviteFriendAdapter(this, searchResults, null, false);
                    friendListView.setAdapter(null);
                    friendListView.setAdapter(friendAdapter);

                }
            } else {
                searchActive = false;
                if (friendAdapter != null) {
                    friendAdapter.updateData(friendList, null, -1, false);
                    friendAdapter.notifyDataSetChanged();
                }
            }
            // Reattached after every search so taps keep working after the adapter has been
            // swapped.
            friendListView.setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * Builds the list from localContacts.items, not from the argument. It skips null beans, groups
     * ("g"), the current user, contact ids -1 and -2, and contacts without contact info, and emits
     * one row per non-email entry, so a contact with two numbers gives two rows.
     */
    private void loadFriends(ArrayList<BaseBean> friendList2) {

        friendList = new ArrayList<BaseBean>();
        ProfileBean tempPBean = null;
        int len = localContacts.items.size();
        ProfileBean pbBean = null;
        for (int j = 0; j < len; j++) {
            tempPBean = (ProfileBean) localContacts.items.get(j);
            if (tempPBean == null) continue;
            if ("g".equals(tempPBean.contactType)) continue;
            if (tempPBean.ivUserId == Engine.getInstance().getFrontEnd().getUserId()) continue;
            if (tempPBean.contactId == -1 || tempPBean.contactId == -2) continue;
            final ArrayList<ProfileContactInfo> pcbList = tempPBean.getContactInfo();
            if (pcbList == null || pcbList.isEmpty()) continue;

            for (final ProfileContactInfo pcb : pcbList) {
                if (pcb.contactId.contains("@")) continue;
                // Each row gets a fresh bean holding only the name and picture plus this entry's
                // number, type and user id, so selecting one number does not select the contact's
                // other numbers.
                pbBean = copyProfileBasic(tempPBean);
                pbBean.extraInfo = pcb.subType;
                pbBean.extraLabel = pcb.contactId;
                pbBean.ivUserId = pcb.ivUserId;
                pbBean.displayFormattedNumber = pcb.getFormattedNumber();
                // A positive user id marks an app user, which switches getMemberKey to the user
                // id.
                if (pbBean.ivUserId > 0) pbBean.ivFlag = 1;
                // Selection is restored from the pending or selected lists, so ticks survive the
                // reload that happens on each refreshUi.
                pbBean.setSelected(isMemberSelected(pbBean));

                ArrayList<ProfileContactInfo> infoList = new ArrayList<ProfileContactInfo>();
                infoList.add(pcb);
                pbBean.contactInfo = infoList;
                friendList.add(pbBean);
            }
        }

        // An empty result shows the loading text in place of the list, which is what appears
        // before contacts arrive.
        if (friendList != null && friendList.size() > 0) {
            if (Engine.debugLog)
                logger.logDebug("onCreate() :friendlist is not null");
            emptyView.setVisibility(View.GONE);
            friendListView.setVisibility(View.VISIBLE);
            updateFriendList();
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getApplicationContext().getString(R.string.loading));
            friendListView.setVisibility(View.GONE);
            if (Engine.debugLog)
                logger.logError("onCreate() : friendlist is null.");
        }


    }


    /**
     * Copies only the picture path and display name; loadFriends sets every other field for each
     * contact entry.
     */
    private ProfileBean copyProfileBasic(ProfileBean hsBean) {
        ProfileBean pBean = new ProfileBean();
        pBean.picLocalPath = hsBean.picLocalPath;
        pBean.dispName = hsBean.dispName;
        return pBean;
    }

    /**
     * In update mode a pending change wins over existing membership. For example, an existing
     * member whose removal is pending returns false even though existingMembers holds its key. In
     * create mode it returns the selected flag of the first entry in selectedFriends with the same
     * number.
     */
    private boolean isMemberSelected(ProfileBean pBean) {
        boolean isSelected = false;
        if (fromConversation) {
            if (membersToUpdate != null) {
                for (ProfileBean profileBean : membersToUpdate) {
                    if (profileBean.extraLabel.equals(pBean.extraLabel)) {
                        isSelected = profileBean.selected;
                        return isSelected;
                    }
                }
            }
            String key = getMemberKey(pBean);
            if (existingMembers != null && existingMembers.containsKey(key)) {
                isSelected = true;
            }
        } else {
            if (selectedFriends != null) {
                for (BaseBean bBean : selectedFriends) {
                    ProfileBean profileBean = (ProfileBean) bBean;
                    if (profileBean.extraLabel.equals(pBean.extraLabel)) {
                        isSelected = profileBean.selected;
                        return isSelected;
                    }
                }
            }
        }
        return isSelected;
    }

    /**
     * Asks PermissionManager for the permission set that goes with each request code; the result
     * comes back through permissionCallback.
     */
    private void requestPermission(int requestCode) {
        switch (requestCode) {
            case permContactsRequest:
                PermissionManager.requestPermissions(requestCode, this, permissionCallback,
                    PermissionUtils.contactsPermissions);
                break;
            case permCameraRequest:
                PermissionManager.requestPermissions(requestCode, this, permissionCallback,
                    AppUtils.concatArrays(new String[][]{PermissionUtils.cameraPermissions, PermissionUtils.storagePermissions}));
                break;
            case permGalleryRequest:
                PermissionManager.requestPermissions(requestCode, this, permissionCallback,
                    PermissionUtils.storagePermissions);
                break;

        }
    }

    /**
     * Contacts access rebuilds the whole screen. The camera writes straight into tempPhotoFile
     * under result code 3, and the gallery returns a content URI under result code 1.
     */
    private void handlePermissionGranted(int requestCode) {
        switch (requestCode) {
            case permContactsRequest:
                refreshUi();
                break;
            case permCameraRequest:
                bIsCamera = true;
                Intent takePictureIntent = AppUtils.getImageCaptureIntent(tempPhotoFile);
                startActivityForResult(takePictureIntent, 3);
                break;
            case permGalleryRequest:
                bIsCamera = false;
                Intent imagePickIntent = AppUtils.createImagePickIntent();
                startActivityForResult(imagePickIntent, 1);
                break;
        }

    }

    /**
     * Warns when the name reaches exactly 30 characters; validateGroupName rejects anything longer
     * at submit time.
     */
    private void addNameWatcher() {
        groupNameEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence c, int start, int before, int count) {
                if (c.length() == 30) {
                    showToast(getResources().getString(
                        R.string.group_name_characters_length),
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL, false,
                        0);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * Every keystroke reruns the full search over friendList.
     */
    private void addSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence c, int start, int before, int count) {
                if (Engine.debugLog)
                    logger.logInfo("onTextChanged() : Enter");
                String searchText = searchEdit.getText().toString();
                searchLength = searchText.length();
                searchFriends(searchText, searchLength);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * Contacts with ivFlag 1 are keyed by their user id and all others by their number, the same
     * forms as the member ids existingMembers is filled from.
     */
    public String getMemberKey(ProfileBean pBean) {
        // Example: an app user with user id 42 is keyed "42", while a non-user with number
        // "+15550100" is keyed by that number.
        String key = null;
        if (pBean.ivFlag == 1) {
            key = String.valueOf(pBean.ivUserId);
        } else {
            key = pBean.extraLabel;
        }
        return key;
    }

    @Override
    public void onPreCreate(Bundle savedInstanceOfstate) {
        // uiType is set before content is created; onCreateContent logs it.
        uiType = 14;
    }

    @Override
    public void handleEvent(Message msg) {
        // Each result case first passes msg.arg1 through handleResultCode and acts only when it
        // returns true. super.handleEvent runs for every message, handled or not.
        if (Engine.debugLog) {
            logger.logDebug("handleEvent() CreateGroupActivity: ENTER");
            logger.logInfo("handleEvent() CreateGroupActivity: EventType= " + msg.what);
        }
        switch (msg.what) {
            case 36:
                if (Engine.debugLog)
                    logger.logDebug("CreateGroupActivity handleEvent() : EventType.GETLOCALCONTACT:");
                // Contacts are reloaded only when handleResultCode accepts the message's task
                // id.
                if (handleResultCode(msg.arg1)) {
                    // Contacts are reloaded with the same arguments refreshUi uses.
                    localContacts = Engine.getInstance().getNotificationManager().getLocalContacts(5, true, false);
                    if (localContacts != null && localContacts.items != null)
                        loadFriends(localContacts.items);
                }
                break;
            case 124:

                if (handleResultCode(msg.arg1)) {
                    ResponseBean rb_ = (ResponseBean) msg.obj;
                    // Only "ok" and "error" close the screen; any other status leaves it open with
                    // no message.
                    if(rb_.getStatus().equalsIgnoreCase("ok")){
                        showToast(getString(R.string.group_created_successfully), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, true, 2);
                        groupNameEdit.setText("");
                        // When launched from the contacts page, the same contact-load event
                        // handled above is queued and the loaded flag is cleared, so that page
                        // picks up the new group.
                        if (fromContactPage) {
                            Engine.getInstance().addEngineEvent(1, 36, null);
                            Engine.getInstance().localContactsLoaded = false;
                        }
                        finish();
                    }else if("error".equalsIgnoreCase(rb_.getStatus())){
                        showToast(getString(R.string.group_not_created), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, true, 2);
                        finish();
                    }
                }
                break;

            case 125:
                if (handleResultCode(msg.arg1)) {
                    ResponseBean rb_ = (ResponseBean) msg.obj;
                    // Same status handling as for creation, with the update messages.
                    if(rb_.getStatus().equalsIgnoreCase("ok")){
                        showToast(getString(R.string.group_updated_successfully), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, true, 2);
                        finish();
                    }else if("error".equalsIgnoreCase(rb_.getStatus())){
                        showToast(getString(R.string.group_not_updated), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, true, 2);
                        finish();
                    }
                }

                break;
            case 135:
                // Refreshes the cached invite setting from the call engine.
                blnInviteEnabled = Engine.getInstance().getCallEngine().isInviteEnabled();
                break;
            default:
                break;
        }
        super.handleEvent(msg);

    }

    @Override
    public void onCreateContent(Bundle savedInstanceOfstate) {
        setContentView(R.layout.invite_frnd);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromConversation = bundle.getBoolean("FROM_CONVERSATION_ACTIVITY", false);
            groupUpdateDetails = (GroupUpdateDisplayBean) bundle.getSerializable("GROUP_UPDATE_DETAILS");
            fromContactPage = bundle.getBoolean("fromContactPage");
        }

        if (!fromConversation) {
            setToolbarTitle(getString(R.string.start_new_group), false);
        } else {
            setToolbarTitle(getString(R.string.group_title_update_group), false);
        }

        logger = new FileLogger();
        logger.setTag(logTag);
        createClickListener();
        createItemClickListener();
        initViews();
        setupKeyboardListener();

        // The pending set is reused if present, otherwise created; either way it starts empty.
        if (membersToUpdate != null) {
            membersToUpdate.clear();
        } else {
            membersToUpdate = new HashSet<>();
        }
        if (Engine.debugLog)
            logger.logDebug("CreateGroupActivity onCreate() : UIType= " + uiType);
        setScreenName(getResources().getString(R.string.create_group));
    }

    @Override
    protected boolean handleResultCode(int task) {
        // Task 101 shows the creating-group progress dialog and returns false, so callers treat it
        // as not finished; every other task goes to the base class.
        if (task == 101) {
            showProgressDialog(getResources().getString(R.string.creating_group));
            return false;
        } else {
            return super.handleResultCode(task);
        }

    }

    @Override
    @SuppressLint("NewApi")
    protected void refreshUi() {
        if (!permissionDialog && !PermissionUtils.hasPermissions(this, PermissionUtils.contactsPermissions)) {
            requestPermission(permContactsRequest);
        } else if (PermissionUtils.hasPermissions(this, PermissionUtils.contactsPermissions)) {
            if (!watchersAdded) {
                watchersAdded = true;
                addSearchWatcher();
                addNameWatcher();
            }

            // Update-mode details load only on a normal refresh, not right after an activity
            // result, so a newly picked photo or typed name is kept.
            if (fromConversation && !mbActivityResultReceived) {
                if (groupUpdateDetails != null) {
                    originalGroupName = groupUpdateDetails.displayName;
                    groupNameEdit.setText(originalGroupName);
                    // Puts the cursor at the end of the prefilled name.
                    Selection.setSelection(groupNameEdit.getText(), originalGroupName.length());
                    String picLocalPath = groupUpdateDetails.picLocalPath;
                    groupId = groupUpdateDetails.groupId;
                    groupPhotoEdit.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(picLocalPath)) {
                        String path = AppUtils.getStorageFolder(picLocalPath) + File.separator;
                        // The stored name is resolved against its storage folder and loaded only
                        // if the file exists; an out-of-memory error leaves the photo blank.
                        if (!TextUtils.isEmpty(picLocalPath) && AppUtils.contactImageExists(picLocalPath)) {
                            picLocalPath = path + picLocalPath;
                            groupPhotoFile = new File(picLocalPath);
                            if (groupPhotoFile.exists()) {
                                Bitmap bMap;
                                try {
                                    bMap = AppUtils.loadBitmapFile(groupPhotoFile.getAbsolutePath());
                                    if (bMap != null) {
                                        groupPhotoView.setImageBitmap(bMap);
                                    }
                                } catch (OutOfMemoryError e) {
                                }

                            }

                        }
                    }
                }
                groupInfo = Engine.getInstance().getMessageEngine().getGroupInfo();
                if (groupInfo != null && groupInfo.groupMembersList != null &&
                    groupInfo.groupMembersList.size() > 0) {
                    // existingMembers maps each member's id to its display address, and
                    // memberCount starts at the number of distinct ids, adjusted by any pending
                    // changes.
                    for (GroupBean gB : groupInfo.groupMembersList) {
                        existingMembers.put(gB.memberId, gB.displayAddress);
                    }
                    memberCount = existingMembers.size();
                    // Example: 5 distinct members plus one pending addition and one pending
                    // removal gives 5 + 1 - 1 = 5.
                    for (ProfileBean pending : membersToUpdate) {
                        memberCount += pending.selected ? 1 : -1;
                    }
                }
                titleView.setText(R.string.group_title_update_group);
                actionButton.setText(R.string.group_button_update);
                actionButton.setTag(R.string.group_button_update);
            }
            if (mbActivityResultReceived) {
                mbActivityResultReceived = false;
            }
            // Contacts reload on every refresh, including after returning from the camera, and
            // loadFriends restores the ticks.
            localContacts = Engine.getInstance().getNotificationManager().getLocalContacts(5, true, false);
            if (localContacts != null && localContacts.items != null)
                loadFriends(localContacts.items);
            // A creating-group progress dialog still showing is swapped for a dialog from the
            // dialog manager, and the reference is dropped either way.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    Engine.getInstance().getDialogManager().showDialog(this, 7, true, 14);
                }
                progressDialog = null;
            }
            hideKeyboard();
            if (fromConversation)
                memberUpdate = new MemberUpdate();
            Engine.getInstance().contactSyncHelper.trackScreen(getResources().getString(R.string.create_group));
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent imageReturnedIntent) {
        mbActivityResultReceived = true;
        if (resultCode != RESULT_OK) {
            if (requestCode == 2) {
                if (tempPhotoFile != null && tempPhotoFile.exists()) {
                    tempPhotoFile.delete();
                }
            }

            return;
        }

        switch (requestCode) {
            case 1:

                try {
                    // The picked URI is read through the content resolver and copied to a file,
                    // because the crop works on tempPhotoFile's path. Both streams are closed in
                    // finally blocks, the output first.
                    InputStream in = getContentResolver().openInputStream(imageReturnedIntent.getData());
                    try {
                        FileOutputStream out = new FileOutputStream(tempPhotoFile);
                        try {
                            AppUtils.copyStream(in, out);
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                    Intent cropIntent = AppUtils.createCropIntent(this, tempPhotoFile.getPath());
                    startActivityForResult(cropIntent, 2);
                } catch (Exception e) {
                    if (Engine.debugLog) {
                        logger.logError("Error while creating temp file" + e.toString());
                    }
                }

                break;
            case 2:
                // Set before decoding, so createGroup or updateGroup receive this path even if the
                // bitmap fails to decode.
                tempPicPath = tempPhotoFile.getPath();
                Bitmap bmp = BitmapFactory.decodeFile(tempPhotoFile.getPath());
                String oldPath = null;
                if (groupPhotoFile != null) {
                    oldPath = groupPhotoFile.getAbsolutePath();
                }
                // In both branches the front end's picture path becomes the temporary file's path.
                if (oldPath != null && !oldPath.equals(tempPhotoFile.getPath())) {
                    Engine.getInstance().getFrontEnd().setPicPath(tempPhotoFile.getPath());

                } else {
                    if (tempPhotoFile.getPath() != null) {
                        Engine.getInstance().getFrontEnd().setPicPath(tempPhotoFile.getPath());
                    }
                }
                if (!TextUtils.isEmpty(tempPhotoFile.getPath())) {
                    if (groupUpdateDetails != null) {
                        groupUpdateDetails.setPicLocalPath(tempPhotoFile.getPath());
                    }
                    // Keeps only the file name, e.g. ".../user_pic_temp.jpg" becomes
                    // "user_pic_temp.jpg": substring keeps the last "/" and replace removes it.
                    String picLoaclName = tempPhotoFile.getPath().substring(tempPhotoFile.getPath().lastIndexOf("/", tempPhotoFile.getPath().length())).replace("/", "");
                    if (profileBean != null) {
                        profileBean.setPicLoaclPath(picLoaclName);
                    }
                    groupPhotoView.setImageBitmap(bmp);

                } else {
                    showToast(getResources().getString(R.string.memory), Gravity.TOP, false, 1);
                }


                break;

            case 3:
                Intent cropIntent = AppUtils.createCropIntent(this, tempPhotoFile.getPath());
                startActivityForResult(cropIntent, 2);
                break;

        }
        // Reached for every successful result; a cancelled result returns early above without
        // calling the base class.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    @Override
    public void onBackPressed() {
        if (Engine.debugLog)
            logger.logDebug("onBackPressed() :Back Button Clicked");
        CreateGroupActivity.this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen the same way the back button does.
            case android.R.id.home:
                CreateGroupActivity.this.finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the trimmed name. For example, "   " shows the enter-name toast, 31 characters shows
     * the length toast, "12345" shows the digits-only toast, and "Team 1" passes.
     */
    protected boolean validateGroupName() {

        String groupName = groupNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(groupName) || groupName.length() == 0) {
            showToast(getString(R.string.plz_enter_group_name), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
        } else if (groupName.length() > 30) {
            showToast(getResources().getString(R.string.group_name_characters_length), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
        } else if (TextUtils.isDigitsOnly(groupName)) {
            showToast(getResources().getString(R.string.group_name_digits_only), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
        } else {
            return true;
        }
        return false;
    }


}
