package com.welravo.instavoice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import com.welravo.helper.FileLogger;
import com.welravo.instavoice.adapter.ConversationCallListAdapter;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioPlaybackHost;
import com.welravo.instavoice.utility.EmoticonManager;
import com.welravo.instavoice.utility.ProximityPlayer;
import com.welravo.instavoice.utility.StatusListener;
import java.util.ArrayList;

/**
 * Screen for a single conversation: the message list, the text and recording bar, and the call
 * dialog. It also acts as the tab, status and audio playback host.
 */
@SuppressLint("NewApi")
public class ConversationActivity extends BaseActivity implements TabHost.OnTabChangeListener, StatusListener,
        AudioPlaybackHost {
    public static String defaultLimit = "25";
    public static int maxLength = 300;
    public static boolean autoScrollEnabled = true;
    public static int bluetoothStateConnected = 2;
    public static boolean isActive = true;
    /**
     * Recording limit in milliseconds: 120000 is 2 minutes. applyUserSettings may lower it to
     * 30000 or 60000.
     */
    private static int maxRecordingTime = 120000;
    private static int playbackPosition = 0;
    ProximityPlayer proximityPlayer;
    Dialog dialog;
    private TextView headerName;
    private ImageView avatarView;
    private EmoticonManager attachmentHelper;
    private final int swipeMinDistance;
    private final int swipeMaxOffPath;
    private final int swipeThresholdVelocity;
    private final int swipeDelay;
    private final float density;
    public View.OnLongClickListener itemLongClickListener;
    Long pendingMessageId;
    View contentView;
    Dialog confirmDialog;
    TextView dialogTitleText;
    TextView dialogMessageText;
    String contactDisplayName;
    ArrayList<String> pendingList;
    private ProgressBar loadingProgress;
    private ImageView contactImage;
    private boolean skipDraftSave;
    private LinearLayout contentPanel;
    private LinearLayout sendLayout;
    private LinearLayout actionLayout;
    private LinearLayout actionLayout2;
    private TextView headerStatusText;
    private TextView callerNameView;
    private boolean isTyping;
    private int micLayoutState;
    private boolean isMessageLoading;
    private int inputMode;
    private TextWatcher textWatcher;
    private LinearLayout recordLayer;
    private LinearLayout callLayout;
    private boolean inRefresh;
    private ImageView recordButton;
    private RelativeLayout attachmentLayout;
    private Dialog chooserDialog;
    private RelativeLayout bottomBar;
    private EditText messageInput;
    private Boolean hasUnsaved;
    private Boolean hasPending;
    private ListView messageList;
    private TextView emptyChatView;
    private int screenHeight;
    private RelativeLayout profileContactPanel;
    private ProfileBean profile;
    private Dialog callDialog;
    public Handler uiHandler;
    private int recordState;
    private int messageCount;
    private boolean isConnectedFlag;
    private View.OnClickListener callItemClickListener;
    private RelativeLayout.LayoutParams bannerLayoutParams;
    private ConversationBean conv;
    private ProfileBean contactProfile;
    private ArrayList<BaseBean> messages;
    private RelativeLayout headerBar;
    private boolean micLayoutLocked;
    private MessageBean selectedMessage;
    private LinearLayout bottomRow;
    private int conversationType;
    private TextView countText;
    private View chatContainer;
    private ViewTreeObserver.OnGlobalLayoutListener micLayoutListener;
    private boolean contactLoaded;
    private boolean blockedState;
    private AudioManager audioManager;
    private RelativeLayout loadingPanel;
    private String contactNumber;
    private boolean callDialogPending;
    private RelativeLayout recordPanel;
    private ImageView rightMicImage;
    private int heightOffset;
    private RelativeLayout.LayoutParams micLayoutParams;
    private boolean finishOnClose;
    private AlertDialog optionsDialog;
    private AlertDialog confirmAlertDialog;
    private boolean chatBlocked;

    /**
     * Applies text and flags handed over in the launching intent.
     */
    private void handlePrefillMessage() {
        Intent intent = getIntent();
        if (intent != null) {
            String interruptedText = intent.getStringExtra("PREFILL_MESSG");
            finishOnClose = intent.getBooleanExtra("FINISH_AND_CLOSE", false);
            if (!TextUtils.isEmpty(interruptedText)) {
                intent.getBooleanExtra("closeMenu", false);
                showInterruptedText(interruptedText);
                boolean playLastMessage = intent.getBooleanExtra("playLastMessage", false);
                // The extras are removed after use, so running this again on the same intent
                // neither refills the text nor replays the message.
                intent.removeExtra("PREFILL_MESSG");
                if (playLastMessage) {
                    intent.removeExtra("playLastMessage");
                    if (messages != null && messages.size() > 0) {
                        // Only the newest message is considered. The delay gives the list time to
                        // be drawn before the click is simulated.
                        final int index = messages.size() - 1;
                        MessageBean messageBean = (MessageBean) messages.get(index);
                        // Only a received audio message is played automatically
                        if (messageBean != null && "r".equals(messageBean.messageFlow)
                                && "a".equals(messageBean.messageContentType)) {
                            selectedMessage = messageBean;
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ConversationActivity.this.handleMessageClick(index);
                                }
                            }, 100L);
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the conversation named by the intent, or the engine's current one, and resets the
     * screen for it.
     */
    private void loadConversationFromIntent() {
        Intent intent = getIntent();
        // playbackPosition and audioMode both take the configured voice mode. Mode 1 turns the
        // speaker off below.
        playbackPosition = Engine.getInstance().getConfig().getVoiceMode();
        audioMode = playbackPosition;
        String receiverId;
        // The id extra is consumed, so a later reload falls back to the engine's current
        // conversation.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("IV_USER_ID"))) {
            receiverId = intent.getStringExtra("IV_USER_ID");
            intent.removeExtra("IV_USER_ID");
            // Messages from the previous conversation are cleared and a loading text is shown
            // before the new chat loads.
            if (messages != null && messages.size() > 0) {
                messages.clear();
                Engine.getInstance().getChatEngine().clearMessages();
                emptyChatView.setVisibility(View.VISIBLE);
                emptyChatView.setText(getApplicationContext().getString(R.string.loading));
            }
            conv = Engine.getInstance().getChatEngine().getConversation(receiverId);
            if (conv != null) {
                Engine.getInstance().getChatEngine().setCurrentConversation(conv);
                Engine.getInstance().getChatEngine().setLoadState(1);
            }
            Engine.getInstance().getChatEngine().loadCurrentChat();
        } else {
            conv = Engine.getInstance().getChatEngine().getCurrentConversation();
            receiverId = "";
        }
        // Without a conversation there is nothing to show, so the home screen opens on tab 2 and
        // this screen closes.
        if (conv == null) {
            Intent homeIntent = new Intent(this, HomeActivity.class);
            homeIntent.putExtra("selectedTab", 2);
            startActivity(homeIntent);
            finish();
        } else {
            skipDraftSave = false;
            initConversation();
            if (audioMode == 1) {
                speakerOn = false;
                ((AudioManager) getSystemService("audio")).setMode(0);
            }
            contactLoaded = false;
            // This is true only when the conversation came from the intent's id. With no id,
            // receiverId is "" and a non-empty receiver id never matches it.
            setupConversation(conv.getReceiverId().equalsIgnoreCase(receiverId));
            if (!TextUtils.isEmpty(conv.groupId) && conv.receiverType.equals("g")) {
                Engine.getInstance().getGroupEngine().loadGroupMembers(conv.groupId);
            }
            refreshHeader();
            // Notification 555 is cleared once this conversation is open.
            AppUtils.cancelNotification(getApplicationContext(), 555);
            isActive = true;
            updateTitleBar();
            // When the screen is opened from a notification, any dialog left open from before is
            // dismissed.
            if (intent.getBooleanExtra("IS_NOTIFY_CLICK", false)) {
                Engine.getInstance().getChatEngine().markNotificationRead();
                resetScreenState();
                intent.removeExtra("IS_NOTIFY_CLICK");
                if (optionsDialog != null && optionsDialog.isShowing()) {
                    optionsDialog.dismiss();
                    optionsDialog = null;
                }
                if (confirmAlertDialog != null && confirmAlertDialog.isShowing()) {
                    confirmAlertDialog.dismiss();
                    confirmAlertDialog = null;
                }
                if (callDialog != null) {
                    callDialog.dismiss();
                    callDialog = null;
                }
                if (chooserDialog != null && chooserDialog.isShowing()) {
                    chooserDialog.dismiss();
                    chooserDialog = null;
                }
            }
            setupInputBar();
            updateCallButtons();
            updateBlockedState(blockedState);
            // Input focus and cursor placement happen only when the bottom bar is already shown.
            if (bottomBar.getVisibility() == View.VISIBLE) {
                Selection.setSelection(messageInput.getText(), messageInput.getText().toString().length());
                attachmentLayout.setVisibility(View.GONE);
                // While the proximity player is active, the input does not take focus if the
                // record panel is showing.
                if (proximityPlayer.isActive()) {
                    if (recordPanel.getVisibility() != View.VISIBLE) {
                        messageInput.requestFocus();
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    hideAttachmentMenu();
                    messageInput.requestFocus();
                    bottomBar.setVisibility(View.VISIBLE);
                }
            }
            // The flag is reset here and then read again from the intent by handlePrefillMessage,
            // so it never carries over from an earlier intent.
            finishOnClose = false;
            handlePrefillMessage();
            refreshMessageList();
            updateRecordingControls();
        }
    }

    private void showKeyboardDelayed() {
        // The request is posted on the input's own queue 200 ms later rather than shown at once.
        messageInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) ConversationActivity.this.getSystemService("input_method"))
                        .showSoftInput(ConversationActivity.this.messageInput, 0);
            }
        }, 200L);
    }

    private void reloadChatList() {
        // The list is redrawn from the messages field only when the engine result is accepted.
        if (checkEngineResponse(fetchChatList())) {
            showChatList(messages, true);
        }
    }

    private ChatResult fetchChatList() {
        ChatResult result;
        // Type 3 is notes, 4 is vobolo and 31 is channel. Every other type loads the conversation
        // list.
        if (conversationType == 3) {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().logInfo("loadChatList() : notes");
            }
            result = Engine.getInstance().getChatEngine().getNotesChatList();
        } else if (conversationType == 4) {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().logInfo("loadChatList() : vobolo");
            }
            result = Engine.getInstance().getChatEngine().getVoboloChatList();
        } else if (conversationType == 31) {
            result = Engine.getInstance().getChatEngine().getChannelChatList();
        } else {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().logInfo("loadChatList() : conversation ");
            }
            result = Engine.getInstance().getChatEngine().getConversationChatList();
        }
        return result;
    }

    private void requestGroupInfo() {
        // Only group conversations with a group id send event 129. The progress dialog stays up
        // until the engine answers.
        if (!TextUtils.isEmpty(conv.groupId) && conv.receiverType.equals("g")) {
            UiEvent uiEvent = new UiEvent();
            uiEvent.groupId = conv.groupId;
            Engine.getInstance().addEngineEvent2(1, 129, uiEvent);
            showProgressDialog(getString(R.string.loading));
        }
    }

    private void saveDraftMessage() {
        // State 1 means a recording is in progress. It is always stopped, but saved only when
        // drafts are allowed and it has a positive duration.
        if (recordState == 1) {
            stopRecording(false);
            resetRecordingUi();
            if (!skipDraftSave) {
                MessageBean bean = buildAudioMessage();
                if (bean.getDuration() > 0) {
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().logDebug("onPause() : writing audio message " + recordState);
                    }
                    saveMessage(bean);
                }
            }
        } else if (!skipDraftSave) {
            String text;
            if (messageInput == null) {
                text = null;
            } else {
                // Whitespace-only input is trimmed to empty and not saved.
                text = messageInput.getText().toString().trim();
            }
            if (!TextUtils.isEmpty(text)) {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().logDebug("onPause() : writing text  message " + text);
                }
                saveMessage(buildOutgoingMessage(text, false, null));
            }
        }
    }

    private void releaseAttachmentHelper() {
        if (attachmentHelper != null) {
            attachmentHelper.release();
            attachmentHelper = null;
        }
    }

    private void initAudioManager() {
        audioManager = (AudioManager) getSystemService("audio");
    }

    private void showLikedMessages() {
        if (messages != null) {
            ArrayList<BaseBean> likedMessages = new ArrayList<>();
            for (int i = 0; i < messages.size(); i++) {
                // Every entry is cast to MessageBean. A like status of 1 marks a liked message.
                MessageBean bean = (MessageBean) messages.get(i);
                if (bean.getLikedStatus() == 1) {
                    likedMessages.add(bean);
                }
            }
            // With no liked messages, the empty view replaces the list.
            if (likedMessages.size() > 0) {
                showChatList(likedMessages, true);
            } else {
                emptyChatView.setVisibility(View.VISIBLE);
                messageList.setVisibility(View.GONE);
            }
        }
    }

    private void applyUserSettings() {
        UserSettingsBean bean = getUserSettings();
        if (bean != null) {
            // Values are matched ignoring case. Any other value leaves the limit as it was, and
            // because the field is static that value carries over to later instances.
            if (bean.getRecordTime().equalsIgnoreCase("30 sec")) {
                maxRecordingTime = 30000;
            } else if (bean.getRecordTime().equalsIgnoreCase("1 Min")) {
                maxRecordingTime = 60000;
            } else if (bean.getRecordTime().equalsIgnoreCase("2 Min")) {
                maxRecordingTime = 120000;
            }
            if (!TextUtils.isEmpty(bean.getDefaultVoiceMode())) {
                if (bean.getDefaultVoiceMode().equalsIgnoreCase("Speaker")) {
                    speakerOn = true;
                    applySpeakerMode();
                } else if (bean.getDefaultVoiceMode().equalsIgnoreCase("Speakeroff")) {
                    speakerOn = false;
                    applySpeakerMode();
                } else if (bean.getDefaultVoiceMode().equalsIgnoreCase("Bluetooth")) {}
            }
        }
    }

    private void setupRightMicView() {
        rightMicImage = (ImageView) findViewById(R.id.inside_conversation_right_mic_img);
        micLayoutParams = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams((int) getResources()
                .getDimension(R.dimen.record_mic_ht),
                (int) getResources().getDimension(R.dimen.record_mic_ht)));
        recordButton = (ImageView) findViewById(R.id.inside_conversation_iv_recording);
        // Places the recording indicator over the mic image once its position is known
        micLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // While the layout is locked, nothing is moved. The listener also stays
                // registered, because the removal below is skipped too.
                if (!ConversationActivity.this.micLayoutLocked) {
                    if (ConversationActivity.this.heightOffset <= 0) {
                        // The offset is measured only while it is still zero or negative, so the
                        // first real layout fixes it for the rest of the screen's life. For
                        // example, a screen height of 1920 and a content height of 1776 give 144.
                        ConversationActivity.this.heightOffset = ConversationActivity.this.screenHeight
                                - ConversationActivity.this.contentView.getHeight();
                    }
                    int[] location = new int[2];
                    ConversationActivity.this.rightMicImage.getLocationOnScreen(location);
                    ConversationActivity.this.micLayoutParams.leftMargin = location[0];
                    // location[1] is a screen coordinate, so the offset is added back to get the
                    // gap between the bottom of the mic and the bottom of the screen. With a
                    // content height of 1776, an offset of 144, a mic top of 1600 and a mic height
                    // of 120, the margin is 1776 - 1720 + 144 = 200.
                    int bottomMargin = ConversationActivity.this.contentView.getHeight() - (location[1]
                            + (int) ConversationActivity.this.getResources()
                            .getDimension(R.dimen.record_mic_ht))
                            + ConversationActivity.this.heightOffset;
                    ConversationActivity.this.micLayoutParams.bottomMargin = bottomMargin;
                    ConversationActivity.this.recordButton.setLayoutParams(ConversationActivity.this.micLayoutParams);
                    // The listener stays registered and re-places the indicator on every layout
                    // until the mic has a positive x position while the state is 3. Only then does
                    // it remove itself.
                    if (location[0] > 0 && ConversationActivity.this.micLayoutState == 3) {
                        ConversationActivity.this.rightMicImage.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(ConversationActivity.this.micLayoutListener);
                    }
                }
            }
        };
        // The state is set to 3 before the listener is added, so the first layout with a valid
        // position can already unregister it.
        micLayoutState = 3;
        rightMicImage.getViewTreeObserver().addOnGlobalLayoutListener(micLayoutListener);
    }

    private void displayCallDialog() {
        // The header targets that open this dialog are disabled while it is being built and shown.
        // Only the close button and cancelling turn them back on.
        callLayout.setClickable(false);
        avatarView.setClickable(false);
        headerName.setClickable(false);
        actionLayout2.setClickable(false);
        pendingList.clear();
        try {
            profile = Engine.getInstance().getMessageEngine().getSelectedProfile();
            if (profile == null) {
                return;
            }
            sortContactInfo(profile);
            if (profile.getContactInfo() == null || profile.getContactInfo().size() <= 0) {
                return;
            }
            AlertDialog.Builder builder = createDialogBuilder();
            View view = ((LayoutInflater) getSystemService("layout_inflater"))
                    .inflate(R.layout.inside_conversation_call, null);
            ImageView senderPhoto = (ImageView) view.findViewById(R.id.inside_conversation_call_iv_sender_photo);
            LinearLayout senderPhotoLayout = (LinearLayout) view.findViewById(R.id.inside_conversation_call_ll_sender_photo);
            Button closeButton = (Button) view.findViewById(R.id.inside_conversation_call_closeDialog);
            senderPhotoLayout.setVisibility(View.VISIBLE);
            loadProfilePicture(profile, senderPhoto);
            callerNameView = (TextView) view.findViewById(R.id.inside_conversation_call_iv_sender_text);
            // An empty string replaces null, so the emptiness check and the trim below never see
            // null.
            if (profile.phoneNumber == null) {
                profile.phoneNumber = "";
            }
            String displayNumber = null;
            if (!TextUtils.isEmpty(profile.phoneNumber) && AppUtils.isValidPhoneNumber(profile.phoneNumber)) {
                try {
                    displayNumber = contactProfile.getDisplayFormattedNumber();
                    if (displayNumber == null) {
                        displayNumber = ((ProfileContactInfo) contactProfile.getContactInfo().get(0)).getFormattedNumber();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    displayNumber = AppUtils.formatNumber(contactNumber);
                }
                String number = profile.phoneNumber.trim();
                // A leading "+" is stripped before localizing, so "+1234" is passed on as "1234".
                String withoutPlus = number.startsWith("+") ? number.substring(1, number.length()) : number;
                profile.phoneNumber = AppUtils.localizeNumber(getApplicationContext(), withoutPlus);
                profile.phoneNumber = AppUtils.formatNumber(profile.phoneNumber);
            }
            if (displayNumber != null) {
                callerNameView.setText(displayNumber);
            } else {
                callerNameView.setText(profile.phoneNumber);
            }
            callerNameView.setSelected(true);
            ConversationCallListAdapter adapter = new ConversationCallListAdapter(this, getApplicationContext(), profile,
                    getContentResolver(), callDialog, conv.getReceiverId(), callItemClickListener);
            LinearLayout listLayout = (LinearLayout) view.findViewById(R.id.inside_conversation_call_listview_ll);
            listLayout.setVisibility(View.VISIBLE);
            ListView callList = (ListView) view.findViewById(R.id.inside_conversation_call_list);
            callList.setVisibility(View.VISIBLE);
            callList.setAdapter(adapter);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ConversationActivity.this.callDialog != null && ConversationActivity.this.callDialog.isShowing()) {
                        ConversationActivity.this.callDialog.dismiss();
                        ConversationActivity.this.callLayout.setClickable(true);
                        ConversationActivity.this.avatarView.setClickable(true);
                        ConversationActivity.this.headerName.setClickable(true);
                        ConversationActivity.this.actionLayout2.setClickable(true);
                    }
                }
            });
            builder.setView(view);
            if (conversationType != 3 && conversationType != 4) {
                // A celebrity profile shows only the number, with no list of call options.
                if ("celebrity".equalsIgnoreCase(profile.userType)) {
                    listLayout.setVisibility(View.GONE);
                    callList.setVisibility(View.GONE);
                    callerNameView.setText(profile.phoneNumber);
                }
            } else {
                listLayout.setVisibility(View.GONE);
                callList.setVisibility(View.GONE);
                senderPhotoLayout.setVisibility(View.GONE);
                // Gravity value 1 is CENTER_HORIZONTAL. Notes and vobolo have no caller to call,
                // so only a centered title is shown.
                callerNameView.setGravity(1);
                if (conversationType == 3) {
                    callerNameView.setText(getResources().getString(R.string.my_notes));
                } else if (conversationType == 4) {
                    callerNameView.setText(getResources().getString(R.string.my_vobolos));
                }
            }
            callDialog = builder.create();
            // Feature 1 is Window.FEATURE_NO_TITLE. It has to be requested before show().
            callDialog.requestWindowFeature(1);
            callDialog.show();
            callDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface di) {
                    ConversationActivity.this.callLayout.setClickable(true);
                    ConversationActivity.this.avatarView.setClickable(true);
                    ConversationActivity.this.headerName.setClickable(true);
                    ConversationActivity.this.actionLayout2.setClickable(true);
                }
            });
            // This counter is only incremented once the dialog has actually been shown.
            Engine.getInstance().usageStats.callDialogCount++;
        } catch (Exception e) {
            e.printStackTrace();
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().logError("displayCallDialog::: Exception: " + e);
            }
            return;
        } finally {
            // This runs on every exit, including the early returns for a missing profile or empty
            // contact info and the exception path, so a new call dialog can always be requested
            // afterwards.
            callDialogPending = false;
        }
    }

    private void hideKeyboard() {
        if (messageInput != null) {
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        }
    }

    private void loadOlderMessages() {
        hasUnsaved = true;
        int contentHeight = getListContentHeight();
        UiEvent uiEvent = new UiEvent();
        uiEvent.baseBean = conv;
        // A result of -10006 is reported as no network, and no loading row is shown.
        if (Engine.getInstance().addEngineEvent2(1, 113, uiEvent) == -10006) {
            showStatus(getResources().getString(R.string.net_not_available), Gravity.TOP, false, 0);
        } else if (contentHeight <= chatContainer.getHeight()
                - (int) getResources().getDimension(R.dimen.loading_item_topmargin)) {
            loadingPanel.setPadding(0,
                    (int) getResources()
                    .getDimension(R.dimen.loading_item_topmargin_lessmessage), 0, 0);
            hasPending = true;
            bottomRow.setVisibility(View.VISIBLE);
        } else {
            int[] location = new int[2];
            View firstChild = messageList.getChildAt(0);
            firstChild.setPadding(0,
                    (int) getResources().getDimension(R.dimen.loading_itemtop_topmargin), 0,
                    0);
            firstChild.getLocationOnScreen(location);
            loadingPanel.setPadding(0,
                    (int) getResources()
                    .getDimension(R.dimen.loading_item_topmargin_lessmessage), 0, 0);
            bottomRow.setVisibility(View.VISIBLE);
        }
    }

    private int getListContentHeight() {
        int lastItem = messageList.getLastVisiblePosition();
        int height = 0;
        for (int i = 0; i <= lastItem; i++) {
            height += messageList.getChildAt(i).getHeight();
        }
        return height;
    }

    @SuppressLint("NewApi")
    private void updateChatViewVisibility() {
        // Nothing changes while the chat is blocked or before the panel and empty views exist.
        if (!chatBlocked && profileContactPanel != null && emptyChatView != null) {
            if (Engine.debugLog) {
                FileLogger logger = WelravoApp.getAppHelper();
                logger.logDebug("resizeChatView: recording:" + recordState);
                logger.logInfo("resizeChatView() : Recording= " + recordState);
            }
            // State 1 keeps the profile panel visible, and the header shows only when not
            // connected. Any other positive state hides the panel, the header and the count.
            if (recordState > 0) {
                bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                if (recordState == 1) {
                    profileContactPanel.setVisibility(View.VISIBLE);
                    if (isConnectedFlag) {
                        headerBar.setVisibility(View.GONE);
                    } else {
                        headerBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    profileContactPanel.setVisibility(View.GONE);
                    headerBar.setVisibility(View.GONE);
                    countText.setVisibility(View.GONE);
                }
            } else {
                bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                profileContactPanel.setVisibility(View.GONE);
                headerBar.setVisibility(View.GONE);
            }
            // With zero messages, the empty view is shown in place of the list.
            if (messageCount == 0) {
                emptyChatView.setLayoutParams(bannerLayoutParams);
                emptyChatView.setVisibility(View.VISIBLE);
                messageList.setVisibility(View.GONE);
            } else {
                emptyChatView.setVisibility(View.GONE);
                messageList.setVisibility(View.VISIBLE);
            }
        }
    }
}
