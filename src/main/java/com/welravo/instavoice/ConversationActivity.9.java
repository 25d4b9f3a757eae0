package com.welravo.instavoice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.GroupUpdateDisplayBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.statemachine.UIDataMgr;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioPlaybackHost;
import com.welravo.instavoice.utility.EmoticonManager;
import com.welravo.instavoice.utility.ExtAudioRecorder;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.views.ConvVoiceBarComponent;
import com.welravo.reachme.service.VoipService;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class ConversationActivity extends BaseActivity implements TabHost.OnTabChangeListener, StatusListener, AudioPlaybackHost {
    /**
     * Kept as a string, not a number, so it can go straight into a request as the page size.
     */
    public static String defaultLimit = "25";
    public static int maxLength = 300;
    public static boolean autoScrollEnabled = true;
    public static int bluetoothStateConnected = 2;
    /**
     * Index-aligned with shareLabels2, so entry i is the icon for label i. Both arrays must keep
     * the same length and order.
     */
    static int[] shareIconsWithBlog = new int[]{
            com.welravo.instavoice.nbv2.R.drawable.share_via_app,
            com.welravo.instavoice.nbv2.R.drawable.fb_share,
            com.welravo.instavoice.nbv2.R.drawable.tw_share,
            com.welravo.instavoice.nbv2.R.drawable.blog
    };
    /**
     * Labels for shareIconsWithBlog, matched by position.
     */
    static String[] shareLabels2 = new String[]{"SHARE VIA", "FACEBOOK", "TWITTER", "BLOGS"};
    public static boolean actionsEnabled = true;
    protected boolean sdCardMounted;
    ViewGroup keypadContainer;
    EmoticonManager attachmentHelper;
    float playbackProgress;
    Dialog dialog;
    private ImageView avatarView;
    private TextView attachButton;
    private ImageView avatarView2;
    private int availableHeight;
    private final int animDuration;
    private final int bubbleWidth;
    private final int cameraRequestCode;
    private final int animOffset;
    int unreadCount;
    Long selectedId;
    View overlayView;
    TextView statusText;
    String pendingText;
    String contactName;
    int playingPosition;
    private ProgressBar sendProgressBar;
    private LinearLayout attachmentContainer;
    private LinearLayout contentPanel;
    private int inputMode;
    private LinearLayout inputLayout;
    private ImageView smileyButton;
    private RelativeLayout bottomBar;
    private LinearLayout bottomPanel;
    private RelativeLayout attachmentMenuLayout;
    private LinearLayout attachLocationLayout;
    private LinearLayout bottomLayout;
    private Handler timerHandler;
    private ImageView recordButton;
    private RelativeLayout attachmentLayout;
    private Dialog chooserDialog;
    private RelativeLayout textMessageLayout;
    private EditText messageInput;
    private LinearLayout attachPanel;
    private ExtAudioRecorder audioRecorder;
    private ListView messageList;
    private TextView emptyChatView;
    private RelativeLayout profileContactPanel;
    private ProfileBean contactProfile;
    private Dialog callDialog;
    private int recordState;
    private int messageCount;
    private View.OnClickListener clickListener;
    private ConversationBean conversation;
    private ArrayList<BaseBean> messages;
    private MessageBean selectedMessage;
    private int conversationType;
    private boolean showFavouritesOnly;
    private ImageView tabIcon;
    private TabHost tabHost;
    private RelativeLayout emojiPanel;
    private GroupInfoBean groupInfo;
    private GroupUpdateDisplayBean groupUpdate;
    Runnable hideOptionsTask;
    private ArrayList<BaseBean> memberItems;
    private TextView transcriptionLabel;
    private int activeVoiceBarIndex;
    private Runnable cancelRunnable;

    /**
     * Builds one listener that is shared by every clickable view on this screen and dispatches on
     * the view id. It must run before any view gets clickListener assigned, or those views get
     * null.
     */
    private void initClickListener() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().d("onClick() : ENTER + msgCount = " + messageCount);
                }
                // Re-read on every click, so the gallery branch sees the current storage state and
                // not a value cached from an earlier click.
                sdCardMounted = Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED);

                switch (view.getId()) {
                    case R.id.inside_conversation_ll_left_btn:
                    case R.id.inside_conversation_btn_instavoice_btn:
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().d("onClick() : back button clicked");
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                        hideAttachmentMenu();
                        // resetViewState runs only while a popup is showing, so a back press with
                        // nothing open changes only the keyboard and the attachment menu.
                        if (isPopupShowing())
                            resetViewState();
                        break;
                    case R.id.inside_conversation_iv_userphoto_wrapper:
                    case R.id.speaker_status:
                        // The speaker toggle is ignored while a VoIP call is accepted. Otherwise
                        // the active voice bar resumes playback, but only if one exists and its
                        // index is not -1.
                        if (!VoipService.callAccepted) {
                            refreshAvatar(avatarView);
                            if (hasActiveVoiceBar() && activeVoiceBarIndex != -1) {
                                ConvVoiceBarComponent startVoiceBar = findVoiceBar(activeVoiceBarIndex);
                                if (startVoiceBar != null) {
                                    startVoiceBar.resumePlayback();
                                }
                            }
                            Engine.getInstance().contactSyncHelper.speakerToggleCount++;
                        }
                        break;

                    case R.id.inside_conversation_rl_location_share:
                        hideAttachmentMenu();
                        if (!AppUtils.isNetworkAvailable2(getApplicationContext())) {
                            showTimedMessage(AppUtils.getNetworkStrengthMessage(getApplicationContext()), 49, false, 0);
                            return;
                        }
                        if (!PermissionUtils.hasPermissions((Context) ConversationActivity.this, PermissionUtils.locationPermissions)) {
                            showMessage(5, PermissionUtils.locationPermissions);
                            return;
                        }
                        openLocationShare();
                        break;

                    case R.id.textmsg_ll_move_record:
                        messageInput.setText("");
                        break;

                    // Emoticon panel / keyboard toggle; the button's tag holds its current drawable id
                    case R.id.inside_conversation_ll_emoticon:
                        // The tag must hold an Integer drawable id. A null tag fails on unboxing,
                        // and ids other than ic_smiley and keyboard do nothing.
                        switch ((Integer) smileyButton.getTag()) {
                            case R.drawable.ic_smiley:
                                contentPanel.setAnimation(null);
                                attachmentLayout.setVisibility(View.GONE);
                                profileContactPanel.setVisibility(View.GONE);
                                setIconResource(smileyButton, R.drawable.keyboard);
                                // With ADJUST_NOTHING the window does not resize when the keyboard
                                // goes away, so the emoji panel can take the keyboard's space
                                // without the layout jumping.
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

                                // Uses the measured height when one is known (greater than 0),
                                // else the default keypad dimension. For example, availableHeight
                                // 0 falls back to default_keypad_ht.
                                int height = availableHeight > 0 ? availableHeight : (int) getResources().getDimension(R.dimen.default_keypad_ht);
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);

                                FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) keypadContainer.getLayoutParams();
                                // The container holds the emoji panel plus a fixed strip above it.
                                // For example, a height of 600 px with m114dpforrec resolving to
                                // 300 px gives 900 px.
                                containerParams.height = (int) getResources().getDimension(R.dimen.m114dpforrec) + height;

                                // The tab host is built lazily on the first emoji open. It has to
                                // exist before setLayoutParams on the next line.
                                if (tabHost == null)
                                    initEmoteTabs(null);
                                tabHost.setLayoutParams(params);
                                keypadContainer.setLayoutParams(containerParams);

                                hideKeyboard();
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
                                // Lifts the record button by the panel height plus its normal
                                // margin, so it stays above the emoji panel.
                                layoutParams.bottomMargin = height + (int) getResources().getDimension(R.dimen.record_btn_default_margin);
                                recordButton.setLayoutParams(layoutParams);

                                emojiPanel.setVisibility(View.VISIBLE);
                                // inputMode is set to 1 here, 0 when the keyboard is restored, and
                                // 2 when the gallery is opened.
                                inputMode = 1;
                                bottomBar.setVisibility(View.VISIBLE);
                                break;

                            case R.drawable.keyboard:
                                // The input field is made focusable again before the keyboard is
                                // requested, so that the focus request can take effect.
                                messageInput.setFocusable(true);
                                messageInput.setFocusableInTouchMode(true);
                                inputMode = 0;
                                setIconResource(smileyButton, R.drawable.ic_smiley);
                                // When emoticons are rendered, the keyboard is shown at once.
                                // Otherwise showKeyboardDelayed is used.
                                if (attachmentHelper.shouldRenderEmoticons()) {
                                    showKeyboard();
                                    messageInput.requestFocus();
                                } else {
                                    showKeyboardDelayed();
                                }
                                break;
                        }
                        break;

                    case R.id.inside_conversation_ll_right_of_text_cam:
                        hideAttachmentMenu();
                        openCamera();
                        break;

                    case R.id.inside_conversation_rlmedia_options_gallery:
                        hideAttachmentMenu();
                        if (sdCardMounted) {
                            Engine.getInstance().getFrontEnd().onUserAction();
                            inputMode = 2;
                            // Conversation type 4 allows picking one item. Every other type uses
                            // the multiple-pick action.
                            String action = conversationType == 4 ? "com.welravo.instavoice.nbv2.ACTION_PICK"
                                    : "com.welravo.instavoice.nbv2.ACTION_MULTIPLE_PICK";
                            Intent intent = new Intent(action);
                            intent.putExtra("convType", conversationType);
                            intent.putExtra("receiver_id", conversation.receiverId);
                            intent.putExtra("receiver_type", conversation.getReceiverType());
                            startActivity(intent);
                        } else {
                            showSdCardUnmounted();
                        }
                        break;

                    case R.id.inside_conversation_ll_left_of_text:
                        // As with the smiley button, the tag must hold an Integer drawable id.
                        // Only attachment and texm_msg_keypad_cancel are handled.
                        switch ((Integer) tabIcon.getTag()) {
                            case R.drawable.attachment:
                                if (attachmentMenuLayout.getVisibility() == View.GONE) {
                                    attachmentMenuLayout.setVisibility(View.VISIBLE);
                                    if (!"g".equals(conversation.receiverType) && conversationType != 3 && conversationType != 4 && "tel".equalsIgnoreCase(conversation.getReceiverType())) {
                                    }
                                    // In type 4 conversations the bottom layout is hidden while
                                    // the attachment menu is open.
                                    if (conversationType == 4)
                                        bottomLayout.setVisibility(View.GONE);
                                    setIconResource(tabIcon, R.drawable.attachment);
                                } else {
                                    attachmentMenuLayout.setVisibility(View.GONE);
                                    setIconResource(tabIcon, R.drawable.attachment);
                                }
                                break;

                            case R.drawable.texm_msg_keypad_cancel:
                                if (attachmentHelper.shouldRenderEmoticons()) {
                                    emojiPanel.setVisibility(View.VISIBLE);
                                    textMessageLayout.setVisibility(View.VISIBLE);
                                    showKeyboard();
                                } else {
                                    hideKeyboard();
                                    emojiPanel.setVisibility(View.GONE);
                                    attachmentLayout.setVisibility(View.GONE);
                                    textMessageLayout.setVisibility(View.GONE);
                                    messageInput.setText("");
                                }
                                break;
                        }
                        break;

                    case R.id.textmsg_iv_enter_btn:
                    case R.id.textmsg_iv_enter_btn_ll:
                        Engine.getInstance().getFrontEnd().onUserAction();
                        messageList.setVisibility(View.VISIBLE);
                        emptyChatView.setVisibility(View.GONE);
                        // A type 31 conversation cannot send text without a Facebook connection.
                        // In that case the input is left untouched.
                        if (!Engine.getInstance().getFrontEnd().isFacebookConnected()
                                && conversationType == 31) {
                            showTimedMessage(getString(R.string.fb_not_connected), 49, false, 0);
                        } else {
                            // The empty and length checks use the trimmed text, but the text sent
                            // is the untrimmed input passed through filterValue.
                            String msg = messageInput.getText().toString().trim();
                            if (!TextUtils.isEmpty(msg)) {
                                // Text over 8000 characters is not sent. The field is refilled
                                // with the trimmed text so the user can shorten it.
                                if (msg.length() > 8000) {
                                    showTimedMessage(getResources().getString(
                                            R.string.textMsgLimit, String.valueOf(8000)), 49, false, 0);
                                    messageInput.setText(msg);
                                } else {
                                    sendTextMsg2(
                                            filterValue(messageInput.getText().toString()), 1, 0, 0, null);
                                    messageInput.setText("");
                                    // Scrolls to the position after the current last item, so the
                                    // newest message comes into view.
                                    messageList.smoothScrollToPosition(messages.size());
                                }
                            } else {
                                showTimedMessage(getResources().getString(R.string.emptyString), 49, false, 0);
                            }
                        }
                        break;

                    case R.id.inside_conversation_emoteclear:
                        // Sends a DEL key-down to the field, which deletes at the cursor like a
                        // backspace. This also works for emoticon spans.
                        messageInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        break;

                    case R.id.inside_conversation_ll_text_msg:
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().d("onClick() : text masg clicked");
                        }
                        Engine.getInstance().getFrontEnd().onUserAction();
                        showTextInput();
                        break;

                    case R.id.inside_conversation_ll_cancel:
                        stopRecording2(true);
                        resetRecordingUi();
                        emojiPanel.setVisibility(View.GONE);
                        attachPanel.setVisibility(View.VISIBLE);
                        attachmentLayout.setVisibility(View.GONE);
                        break;

                    case R.id.inside_conversation_circular_progress_bar:
                        // Only state 1 stops here. The recording is stopped before its silence
                        // ratio is read, and the ratio is stored in playbackProgress before the
                        // VAD dialog is shown.
                        if (recordState == 1) {
                            stopRecording2(false);
                            playbackProgress = audioRecorder.getSilenceRatio();
                            showVadDialog();
                        } else if (Engine.debugLog) {
                            WelravoApp.getAppHelper().d("onClick() : invalid path");
                        }
                        break;

                    case R.id.contact_image:
                    case R.id.profile_user_name:
                    case R.id.custom_title_ll:
                    case R.id.inside_conversation_ll_profile:
                        handleProfileClick();
                        break;

                    case R.id.transcriptionStart:
                        transcriptionLabel.setVisibility(View.GONE);
                        startTranscription(selectedMessage);
                        break;

                    case R.id.inside_conversation_call_list_call_talk_call:
                    case R.id.inside_conversation_call_list_mobile_layout:
                        // The view tag holds the index into contactProfile.getContactInfo(). A
                        // contact id that passes the email check opens an email; anything else is
                        // normalised and dialed.
                        String mbNumber = ((ProfileContactInfo) contactProfile.getContactInfo().get((Integer) view.getTag())).contactId;
                        if (AppUtils.isValidEmail(mbNumber)) {
                            sendEmail(mbNumber);
                        } else {
                            mbNumber = AppUtils.normalizePhoneNumber(mbNumber);
                            final String num = mbNumber;
                            callNumber(num);
                        }
                        break;

                    case R.id.inside_conversation_call_list_call_talk_talk_outer:
                        ProfileContactInfo profileCI = (ProfileContactInfo) contactProfile.getContactInfo().get((Integer) view.getTag());
                        String instavoice_id = "";
                        instavoice_id = AppUtils.stripCountryCode(profileCI.getIvUserId(), profileCI.getContactId());

                        // The numeric user id is preferred when it is positive. Otherwise the
                        // contact id string is used. Nothing happens if the stripped id or the
                        // chosen id is empty.
                        long iv_userId = profileCI.ivUserId;
                        String contact_id = "";
                        if (!TextUtils.isEmpty(instavoice_id)) {
                            if (iv_userId > 0)
                                contact_id = iv_userId + "";
                            else
                                contact_id = profileCI.getContactId();
                            if (!TextUtils.isEmpty(contact_id)) {
                                UIDataMgr notificationMgr = Engine.getInstance()
                                        .getNotificationManager();
                                // This replaces the conversation shown by this activity. A new
                                // bean is made when the manager has none for this receiver.
                                conversation = notificationMgr
                                        .getConversationByReceiver(contact_id);
                                if (conversation == null) {
                                    conversation = new ConversationBean();
                                }
                                conversation.profileBean = contactProfile;
                                conversation.setReceiverType(instavoice_id);
                                conversation.setReceiverId(contact_id);
                                // The new conversation is registered with the manager before
                                // initConversation and reloadChatList run. The favourites-only
                                // filter is cleared so the full chat loads.
                                notificationMgr.setConversation(conversation);
                                notificationMgr.setUIEventType2(1);
                                showFavouritesOnly = false;
                                initConversation();
                                reloadChatList();
                                callDialog.dismiss();
                            }

                        }
                        break;

                    case R.id.inside_conversation_call_list_ll_invite_conversation:
                    case R.id.inside_conversation_call_list_invite_conv_btn: {
                        ProfileContactInfo cInfo = (ProfileContactInfo) contactProfile.getContactInfo().get(
                                (Integer) view.getTag());
                        String inviteContactId = cInfo.contactId;
                        // Row clicks are re-enabled only when the call dialog was actually showing
                        // and is dismissed here.
                        if (callDialog != null && callDialog.isShowing()) {
                            callDialog.dismiss();
                            bottomPanel.setClickable(true);
                            attachButton.setClickable(true);
                            avatarView2.setClickable(true);
                        }
                        if (!TextUtils.isEmpty(inviteContactId)) {

                            // An id without '@' is treated as a number and gets the invite dialog.
                            // An id with '@' is handled only when hasContactAccount accepts it.
                            if (!inviteContactId.contains("@")) {

                                showInviteDialog(inviteContactId, cInfo.formattedNumber);

                            } else if (hasContactAccount(inviteContactId)) {
                                ProfileBean p = createProfileBean(inviteContactId);
                                memberItems = new ArrayList<BaseBean>();
                                memberItems.add(p);
                                if (memberItems != null && memberItems.size() > 0) {
                                    ChatResult lRs = Engine.getInstance().getListByName(
                                            memberItems, null);
                                    if (lRs != null) {
                                        // Status code 101 is the only result that shows the
                                        // invitation alert. Other codes and a null result show
                                        // nothing.
                                        if (lRs.statusCode == 101)
                                            showStatus(getString(R.string.invitation_alert));
                                    }
                                }

                            }
                        }

                        break;
                    }

                    case R.id.inside_conversation_group_members_list_mobile_icon_ll:
                    case R.id.inside_conversation_group_members_list_mobile_icon_img:
                        if (groupInfo != null) {
                            if (chooserDialog != null && chooserDialog.isShowing()) {
                                chooserDialog.dismiss();
                            }
                            // The view tag holds the position in groupMembersList. The row does
                            // nothing when groupInfo is null.
                            int pos = (Integer) view.getTag();
                            String phone = groupInfo.groupMembersList.get(pos).phoneKey;
                            if (AppUtils.isValidEmail(phone)) {
                                sendEmail(phone);
                            } else {
                                final String num = AppUtils.normalizePhoneNumber(phone);
                                callNumber(num);
                            }
                        }
                        break;

                    case R.id.group_member_title_group_edit_img:
                    case R.id.group_member_title_group_edit_ll:
                        // Editing needs a network connection and a group marked editable. The
                        // chooser dialog is dismissed only after the edit screen is started.
                        if (AppUtils.isNetworkAvailable2(getApplicationContext())) {
                            {
                                if (groupInfo.editable == true) {

                                    Intent intent = new Intent(ConversationActivity.this, CreateGroupActivity.class);
                                    intent.putExtra("GROUP_UPDATE_DETAILS", groupUpdate);
                                    intent.putExtra("FROM_CONVERSATION_ACTIVITY", true);
                                    startActivity(intent);
                                    if (chooserDialog != null && chooserDialog.isShowing()) {
                                        chooserDialog.dismiss();
                                    }
                                }


                            }
                        } else {
                            showTimedMessage(AppUtils.getNetworkStrengthMessage(getApplicationContext()), 49, false, 0);
                        }
                        break;

                    case R.id.group_member_title_group_edit_leave:
                        showLeaveGroupDialog(true);
                        break;

                    case R.id.cancel:
                        deleteRecordedFile();
                        resetRecordingUi();
                        updateChatViewVisibility();
                        timerHandler.removeCallbacksAndMessages(cancelRunnable);
                        break;
                    case R.id.send:
                        sendAudioMessage();
                        resetRecordingUi();
                        updateChatViewVisibility();
                        break;

                    case R.id.call_ring_icon:
                        if (!AppUtils.isNetworkAvailable2(getApplicationContext())) {
                            showTimedMessage(AppUtils.getNetworkStrengthMessage(getApplicationContext()), 49, false, 0);
                            return;
                        }
                        // A ring request is ignored while a voice message is recording.
                        if (audioRecorder != null && audioRecorder.getState() == ExtAudioRecorder.RecordState.RECORDING)
                            return;
                        // Only one ring request per receiver id. A repeat request shows the
                        // already-requested dialog instead.
                        if (Engine.getInstance().getAppState().isRingRequested(conversation.receiverId)) {
                            showRingMcAlreadyRequestedDialog();
                            return;
                        }
                        showRingMcDialog();
                        break;
                }

            }
        };
    }

}
