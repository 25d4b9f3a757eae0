package com.welravo.instavoice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import com.welravo.instavoice.adapter.ConversationListAdapter;
import com.welravo.instavoice.adapter.GroupMembersAdapter;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.GroupUpdateDisplayBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.receiver.VoipCallInfoReceiver;
import com.welravo.instavoice.sendqueue.MessageSendQueue;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioPlaybackHost;
import com.welravo.instavoice.utility.EmoticonManager;
import com.welravo.instavoice.utility.ExtAudioRecorder;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.views.CircularRecorderView;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class ConversationActivity extends BaseActivity implements TabHost.OnTabChangeListener, StatusListener,
        AudioPlaybackHost {
    /**
     * These statics are shared by every instance in the process, so a change made by one screen is
     * seen by the next. defaultLimit is kept as a String.
     */
    public static String defaultLimit = "25";
    public static int maxLength = 300;
    public static boolean firstLoad = true;
    public static int defaultPageCount = 2;
    /**
     * shareLabels and shareIcons are read by the same index. Both have three entries.
     */
    static String[] shareLabels = {"SHARE VIA APP", "FACEBOOK", "TWITTER"};
    static String[] shareLabelsWithBlogs = {"SHARE VIA", "FACEBOOK", "TWITTER", "BLOGS"};
    static int[] shareIcons = {com.welravo.instavoice.nbv2.R.drawable.share_via_app,
            com.welravo.instavoice.nbv2.R.drawable.fb_share_disable,
            com.welravo.instavoice.nbv2.R.drawable.tw_share_disable};
    /**
     * 120000 ms is 2 minutes. The same value appears in the auto-stop log.
     */
    private static int maxRecordingMillis = 120000;
    private static int routeMode = 0;
    public static boolean autoScrollEnabled = true;
    ViewGroup.LayoutParams keyboardLayoutParams;
    EmoticonManager emoticonManager;
    float recordedDuration;
    int playbackSeconds;
    Dialog dialog;
    private boolean isPlaybackProgressRunning;
    private final int audioChannels;
    private final int audioSourceDefault;
    private final int bufferMultiplier;
    private final int stateIdle;
    private final int stateRecording;
    private final int statePaused;
    private final int stateStopped;
    private final int sampleRate;
    private final int frameSize;
    private final float silenceThreshold;
    public View.OnTouchListener touchListener;
    public View.OnClickListener itemClickListener;
    public View.OnLongClickListener itemLongClickListener;
    public ArrayList<String> imagePaths;
    public Handler uiHandler;
    int waveUpdateCount;
    Long lastId;
    RelativeLayout overlayLayout;
    View keyboardView;
    int remainingTicks;
    Dialog alertDialog;
    TextView titleView;
    TextView subtitleView;
    int itemCount;
    String currentText;
    ArrayList<String> selectedIds;
    String typeCode;
    int playingPosition;
    int previousPosition;
    boolean currentIsSender;
    private boolean isInitialized;
    private String pendingText;
    private ImageView profileImage;
    private ProgressBar sendProgressBar;
    private TextView nameView;
    private TextView playbackDurationView;
    private ImageView statusIcon;
    private boolean isMuted;
    private LinearLayout topPanel;
    private LinearLayout bottomPanel;
    private LinearLayout optionsPanel;
    private LinearLayout actionsPanel;
    private TextView headerText;
    private TextView footerText;
    private boolean isEditing;
    private int inputMode;
    private boolean isLoading;
    private int keyboardState;
    private TextWatcher textWatcher;
    private LinearLayout inputLayout;
    private ImageView smileyButton;
    private RelativeLayout contactLayout;
    private LinearLayout optionsLayout;
    private LinearLayout attachLayout;
    private RelativeLayout recordLayout;
    private LinearLayout emoticonLayout;
    private LinearLayout emoticonTabs;
    private Handler delayHandler;
    private LinearLayout photoMenu;
    private boolean hasPendingRequest;
    private AlertDialog confirmDialog;
    private Handler scrollHandler;
    private ImageView recordButton;
    private LinearLayout sendLayout;
    private ImageView avatarImage;
    private LinearLayout shareLayout;
    private RelativeLayout panelLayout;
    private Dialog chooserDialog;
    private RelativeLayout searchLayout;
    private EditText messageInput;
    private Boolean isSearching;
    private Boolean isSelectionMode;
    private boolean isPaused;
    private LinearLayout emojiLayout;
    private ExtAudioRecorder audioRecorder;
    private ImageView forwardIcon;
    private ImageView backIcon;
    private ListView messageList;
    private TextView emptyChatView;
    private LinearLayout infoLayout;
    private TextView labelView;
    private ImageView bannerIcon;
    private LinearLayout bannerLayout;
    private TextView bannerText;
    private ImageView blockIcon;
    private boolean isCancelled;
    private float touchStartX;
    private float touchStartY;
    private int micLocationX;
    private RelativeLayout floatingRecorder;
    private CircularRecorderView recorderView;
    private int timerCount;
    private View rightMicArea;
    private int recorderWidth;
    private int recorderHeight;
    private ProfileBean senderProfile;
    private Dialog callDialog;
    public Handler uiHandler2;
    private int recordState;
    private VoipCallInfoReceiver callInfoReceiver;
    Runnable hideRunnable;
    private int attachmentCount;
    private boolean isGroup;
    private View.OnClickListener clickListener;
    private ConversationListAdapter chatAdapter;
    private RelativeLayout.LayoutParams bannerParams;
    private String chatTitle;
    private int conversationType;
    private ConversationBean conversation;
    private ProfileBean profile;
    private boolean isOnline;
    private ArrayList<BaseBean> messages;
    private TextView counterLabel;
    private RelativeLayout headerBar;
    private RelativeLayout footerBar;
    private RelativeLayout headerPanel;
    private ImageView closeIcon;
    private boolean isMessageEnabled;
    private ImageView deleteIcon;
    private ImageView copyIcon;
    private ImageView shareIcon;
    private ImageView callIcon;
    private MessageBean selectedMessage;
    private ImageView attachIcon;
    private LinearLayout bottomRow;
    private Handler scrollDownHandler;
    private int selectedPosition;
    private TextView dateView;
    private TextView durationLabel;
    private View chatContainer;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private boolean isConversationLoaded;
    private boolean isBluetoothConnected;
    private boolean isHeadsetConnected;
    private AudioManager audioManager;
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    private boolean isWakeHeld;
    private RelativeLayout rootLayout;
    private boolean isFlagged;
    private String subject;
    private String url;
    private TextView settingsText;
    private boolean isKeyboardVisible;
    private LinearLayout mediaDrawer;
    private ImageView panelImage;
    private TabHost tabHost;
    private RelativeLayout tabLayout;
    private ImageButton backButton;
    private boolean isFavesScreen;
    private int attachmentIndex;
    private ImageView anchorView;
    private int anchorHeight;
    private RelativeLayout.LayoutParams anchorParams;
    private String imagePath;
    private String messagePicPath;
    private GroupInfoBean groupInfo;
    private GroupMembersAdapter groupAdapter;
    private GroupUpdateDisplayBean groupUpdate;
    private ImageView groupIcon;
    private Button actionButton;
    private String caption;
    private String recordedReceiverId;
    private ProfileBean recordedReceiverProfile;
    private String recordedReceiverType;
    private boolean isDirty;
    private boolean isRefreshRequired;
    private boolean isStopped;

    /**
     * The Handlers created here with no Looper argument attach to the thread that builds the
     * activity.
     */
    public ConversationActivity() {
        audioChannels = 1;
        audioSourceDefault = 0;
        bufferMultiplier = 4;
        stateIdle = 0;
        stateRecording = 1;
        statePaused = 2;
        stateStopped = 3;
        sampleRate = 8000;
        frameSize = 320;
        silenceThreshold = 0.15F;
        touchListener = null;
        itemClickListener = null;
        itemLongClickListener = null;
        imagePaths = new ArrayList<>();
        uiHandler = null;
        waveUpdateCount = 0;
        lastId = 0L;
        overlayLayout = null;
        keyboardView = null;
        remainingTicks = 0;
        alertDialog = null;
        titleView = null;
        subtitleView = null;
        itemCount = 0;
        currentText = "";
        selectedIds = new ArrayList<>();
        typeCode = "s";
        // -1 means no item is playing. The same is true for the other -1 positions below.
        playingPosition = -1;
        previousPosition = -1;
        currentIsSender = false;
        isInitialized = false;
        pendingText = null;
        profileImage = null;
        sendProgressBar = null;
        nameView = null;
        playbackDurationView = null;
        statusIcon = null;
        isMuted = false;
        topPanel = null;
        bottomPanel = null;
        optionsPanel = null;
        actionsPanel = null;
        headerText = null;
        footerText = null;
        isEditing = false;
        inputMode = 0;
        isLoading = false;
        keyboardState = 0;
        textWatcher = null;
        inputLayout = null;
        smileyButton = null;
        contactLayout = null;
        optionsLayout = null;
        attachLayout = null;
        recordLayout = null;
        emoticonLayout = null;
        emoticonTabs = null;
        delayHandler = new Handler();
        photoMenu = null;
        hasPendingRequest = false;
        confirmDialog = null;
        scrollHandler = new Handler();
        recordButton = null;
        sendLayout = null;
        avatarImage = null;
        shareLayout = null;
        panelLayout = null;
        chooserDialog = null;
        searchLayout = null;
        messageInput = null;
        // Boxed flags start as false so they unbox without a NullPointerException.
        isSearching = false;
        isSelectionMode = false;
        isPaused = false;
        emojiLayout = null;
        audioRecorder = null;
        forwardIcon = null;
        backIcon = null;
        messageList = null;
        emptyChatView = null;
        infoLayout = null;
        labelView = null;
        bannerIcon = null;
        bannerLayout = null;
        bannerText = null;
        blockIcon = null;
        isCancelled = false;
        touchStartX = 0.0F;
        touchStartY = 0.0F;
        micLocationX = 0;
        floatingRecorder = null;
        recorderView = null;
        timerCount = 0;
        rightMicArea = null;
        recorderWidth = 0;
        recorderHeight = 0;
        senderProfile = null;
        callDialog = null;
        uiHandler2 = new Handler();
        recordState = 0;
        callInfoReceiver = null;
        // While recording (state 1), this counts 100 ms ticks in timerCount. It posts itself again
        // only while still recording. recorderView is updated after that check, so one last update
        // happens after recording stops. recorderView must be non-null whenever this runs.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                ConversationActivity.this.timerCount++;
                if (Engine.debugLog) {
                    Engine.getInstance().getLogger().c("handler timerCount  :  " + ConversationActivity.this.timerCount);
                }
                if (ConversationActivity.this.recordState == 1) {
                    ConversationActivity.this.uiHandler2.postDelayed(ConversationActivity.this.hideRunnable, 100L);
                }
                ConversationActivity.this.recorderView.updateProgress();
            }
        };
        attachmentCount = 0;
        isGroup = false;
        clickListener = null;
        chatAdapter = null;
        bannerParams = null;
        chatTitle = "";
        conversationType = 0;
        conversation = null;
        profile = null;
        isOnline = false;
        messages = null;
        counterLabel = null;
        headerBar = null;
        footerBar = null;
        headerPanel = null;
        closeIcon = null;
        isMessageEnabled = false;
        deleteIcon = null;
        copyIcon = null;
        shareIcon = null;
        callIcon = null;
        selectedMessage = null;
        attachIcon = null;
        bottomRow = null;
        scrollDownHandler = null;
        selectedPosition = -1;
        dateView = null;
        durationLabel = null;
        chatContainer = null;
        layoutListener = null;
        isConversationLoaded = false;
        isBluetoothConnected = false;
        isHeadsetConnected = false;
        audioManager = null;
        wakeLock = null;
        powerManager = null;
        isWakeHeld = false;
        rootLayout = null;
        isFlagged = false;
        subject = null;
        url = null;
        settingsText = null;
        isKeyboardVisible = false;
        mediaDrawer = null;
        panelImage = null;
        tabHost = null;
        tabLayout = null;
        backButton = null;
        isFavesScreen = false;
        attachmentIndex = -1;
        anchorView = null;
        anchorHeight = 0;
        anchorParams = null;
        imagePath = null;
        messagePicPath = null;
        groupInfo = null;
        groupAdapter = null;
        groupUpdate = null;
        groupIcon = null;
        actionButton = null;
        caption = "";
        recordedReceiverId = null;
        recordedReceiverProfile = null;
        recordedReceiverType = null;
        isDirty = false;
        isRefreshRequired = false;
        isStopped = false;
        pendingMessage = null;
        pendingAttachment = null;
        recorderOverlay = null;
        popupIndex = 0;
        lastRecordTime = 0L;
        // This task drives the playback progress overlay. It stops on reaching playbackSeconds *
        // 10 ticks, e.g. 5 s gives 50 ticks, or when isPlaybackProgressRunning is cleared.
        hideOptionsTask = new Runnable() {
            @Override
            public void run() {
                // One tick every 100 ms until the playback length is reached
                if (ConversationActivity.this.popupIndex != ConversationActivity.this.playbackSeconds * 10
                        && ConversationActivity.this.isPlaybackProgressRunning) {
                    ConversationActivity.this.popupIndex++;
                    ConversationActivity.this.uiHandler2.postDelayed(ConversationActivity.this.hideOptionsTask, 100L);
                    ConversationActivity.this.recorderOverlay.updateProgress();
                } else {
                    // The counter is reset so the next playback starts counting from zero.
                    ConversationActivity.this.popupIndex = 0;
                    if (ConversationActivity.this.isPlaybackProgressRunning) {
                        ConversationActivity.this.isPlaybackProgressRunning = false;
                    }
                }
                // remainingTicks goes down once per run and never below zero.
                if (ConversationActivity.this.remainingTicks != 0) {
                    ConversationActivity.this.remainingTicks--;
                }
            }
        };
        headerView = null;
        footerView = null;
        menuPopup = null;
        menuList = null;
        menuAdapter = null;
        shareView = null;
        shareList = null;
        shareAdapter = null;
        locationView = null;
        locationText = null;
        isMenuShown = false;
        transcriptView = null;
        transcriptText = null;
        feedbackView = null;
        feedbackText = null;
        bannerView = null;
        bannerTitle = null;
        selectedMessageIndex = -1;
        selectedMessageBean = null;
        // defaultMode is read once, when the activity is constructed.
        defaultMode = AppUtils.getDefaultMode();
        isScrolling = false;
        hasSharedFlag = false;
        // The tag is the runtime class name, so a subclass gets its own name.
        tag = getClass().getSimpleName();
        receiverRegistered = false;
        // Both the Bluetooth and the wired headset checks run for every intent, so one broadcast
        // cannot match both. Only a player that is playing right now is moved to the new route.
        // Otherwise only audioRoute and the connection flags change.
        audioRouteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Engine.debugLog) {
                    WelravoApp.getLogger().c("onReceive() : intent received for action " + intent.getAction());
                }
                if (Build.VERSION.SDK_INT >= 8 && intent.getAction()
                        .equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
                    try {
                        Thread.sleep(2000L, 0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // With a default of 0, a missing extra counts as disconnected. The
                    // intermediate Bluetooth states (connecting, disconnecting) change nothing.
                    int intExtra = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
                    // 2 = connected, 0 = disconnected
                    if (intExtra == 2) {
                        // Route code 2 is used for Bluetooth here and 3 for a wired headset.
                        ConversationActivity.this.audioRoute = 2;
                        ConversationActivity.this.isBluetoothConnected = true;
                        ConversationActivity.this.clearPending();
                        if (ConversationActivity.this.audioPlayer.isPlaying()) {
                            ConversationActivity.this.audioPlayer.setAudioRoute(2, ConversationActivity.this.getApplicationContext());
                        }
                    } else if (intExtra == 0) {
                        // With routeMode 1, losing the headset also turns the speaker off.
                        // routeMode is static and shared by every instance.
                        if (ConversationActivity.routeMode == 1) {
                            ConversationActivity.this.isSpeakerOn = false;
                        }
                        ConversationActivity.this.isBluetoothConnected = false;
                        // After Bluetooth drops, the speaker state follows whether a wired headset
                        // is still plugged in.
                        ConversationActivity.this.updateSpeakerState(ConversationActivity.this.isHeadsetConnected);
                        ConversationActivity.this.clearPending();
                        if (ConversationActivity.this.audioPlayer.isPlaying()) {
                            ConversationActivity.this.audioPlayer.setAudioRoute(ConversationActivity.this.audioRoute,
                                    ConversationActivity.this.getApplicationContext());
                        }
                    }
                }
                if (intent.getAction().equalsIgnoreCase("android.intent.action.HEADSET_PLUG")) {
                    // In HEADSET_PLUG, state 1 means plugged in and 0 means unplugged.
                    if (intent.getIntExtra("state", 0) == 1) {
                        ConversationActivity.this.audioRoute = 3;
                        // A wired headset takes over from Bluetooth: the Bluetooth flag is cleared
                        // even though the system still reports Bluetooth connected.
                        if (AppUtils.isBluetoothHeadsetConnected(ConversationActivity.this.getApplicationContext())
                                && ConversationActivity.this.isBluetoothConnected) {
                            ConversationActivity.this.isBluetoothConnected = false;
                        }
                        ConversationActivity.this.isHeadsetConnected = true;
                        ConversationActivity.this.clearPending();
                        if (ConversationActivity.this.audioPlayer.isPlaying()) {
                            ConversationActivity.this.audioPlayer.setAudioRoute(3, ConversationActivity.this.getApplicationContext());
                        }
                    } else {
                        if (ConversationActivity.routeMode == 1) {
                            ConversationActivity.this.isSpeakerOn = false;
                        }
                        ConversationActivity.this.isHeadsetConnected = false;
                        ConversationActivity.this.updateSpeakerState(false);
                        // Unplugging requests transient audio focus on the music stream (3 =
                        // STREAM_MUSIC, 2 = AUDIOFOCUS_GAIN_TRANSIENT) before rerouting. Unlike
                        // the other branches, this one does not call clearPending.
                        if (ConversationActivity.this.audioPlayer.isPlaying()) {
                            ((AudioManager) ConversationActivity.this.getSystemService("audio"))
                                    .requestAudioFocus(null, 3, 2);
                            ConversationActivity.this.audioPlayer.setAudioRoute(ConversationActivity.this.audioRoute,
                                    ConversationActivity.this.getApplicationContext());
                        }
                    }
                }
            }
        };
        lastScrollPosition = 0;
        lastScrollOffset = 0;
        swipeDistance = 0.0F;
        swipeView = null;
        // anchorView must be non-null when this runs. layoutListener is removed from that view's
        // observer.
        removeLayoutListenerTask = new Runnable() {
            @Override
            public void run() {
                ConversationActivity.this.anchorView.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(ConversationActivity.this.layoutListener);
            }
        };
        layoutHandler = new Handler();
        isLayoutPending = false;
        durationHandler = null;
        // This task posts itself again every 100 ms with no stop condition. It ends only when its
        // callbacks are removed from durationHandler. durationHandler is null after construction
        // and must be set before the first post.
        durationUpdateTask = new Runnable() {
            @Override
            public void run() {
                // The division truncates milliseconds, e.g. 2999 ms shows as 2 s.
                int seconds = ConversationActivity.this.audioPlayer.getCurrentPosition() / 1000;
                // The duration view is looked up again on every tick rather than kept, so it
                // always follows the row at playingPosition. It may be null, and then nothing is
                // shown.
                ConversationActivity.this.playbackDurationView = ConversationActivity.this.getAudioDurationView(
                        ConversationActivity.this.playingPosition, ConversationActivity.this.currentIsSender);
                if (ConversationActivity.this.playbackDurationView != null) {
                    ConversationActivity.this.playbackDurationView.setText(AppUtils.formatDuration(seconds));
                }
                ConversationActivity.this.durationHandler.postDelayed(this, 100L);
            }
        };
        playingMessage = null;
        isPlaying = false;
        playCount = 0;
        playStartTime = 0L;
        playbackView = null;
        // This refreshes the recorder background every 200 ms while recording and counts the
        // refreshes in waveUpdateCount.
        waveUpdateTask = new Runnable() {
            @Override
            public void run() {
                ConversationActivity.this.updateRecorderBackground();
                ConversationActivity.this.waveUpdateCount++;
                if (ConversationActivity.this.recordState == 1) {
                    ConversationActivity.this.uiHandler2.postDelayed(ConversationActivity.this.waveUpdateTask, 200L);
                }
            }
        };
        recordingMessage = null;
        // This runs when the maximum recording time (maxRecordingMillis) has passed. It does
        // anything only while still recording (1, the same as stateRecording). It stops the
        // recorder, reads the duration and asks whether to send.
        autoStopTask = new Runnable() {
            @Override
            public void run() {
                // Maximum recording time reached: stop and ask whether to send
                if (ConversationActivity.this.recordState == 1) {
                    com.b.a.a.a_2 logger = WelravoApp.getLogger();
                    ConversationActivity.this.stopRecording2(false);
                    ConversationActivity.this.recordedDuration = ConversationActivity.this.audioRecorder.getRecordedDuration();
                    AlertDialog.Builder builder = ConversationActivity.this.getDialogBuilder();
                    builder.setTitle(ConversationActivity.this.getResources()
                            .getString(com.welravo.instavoice.nbv2.R.string.share_message_maximum_rec_time_heading));
                    builder.setMessage(ConversationActivity.this.getString(com.welravo.instavoice.nbv2.R.string.send_confirmation_text))
                            .setCancelable(false)
                            .setNegativeButton(com.welravo.instavoice.nbv2.R.string.cancel_cross,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Cancel discards the recorded file and clears the saved receiver.
                            // Nothing is sent.
                            ConversationActivity.this.deleteRecordedFile();
                            ConversationActivity.this.resetRecordingUi();
                            ConversationActivity.this.updateChatViewVisibility();
                            ConversationActivity.this.recordedReceiverProfile = null;
                            ConversationActivity.this.recordedReceiverType = null;
                            ConversationActivity.this.recordedReceiverId = null;
                        }
                    }).setPositiveButton(com.welravo.instavoice.nbv2.R.string.send,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (ConversationActivity.this.recordedReceiverId == ConversationActivity.this.conversation.receiverId) {
                                if (Engine.debugLog) {
                                    logger.d("maxRecordingHandling : ivuserid recorded for and the conversation both are same");
                                }
                            } else {
                                if (Engine.debugLog) {
                                    logger.d("maxRecordingHandling : ivuserid recorded for and the conversation both are not same");
                                }
                                // Send to the receiver the recording was started for
                                ConversationActivity.this.conversation.receiverProfile = ConversationActivity.this.recordedReceiverProfile;
                                ConversationActivity.this.conversation.setReceiverType(ConversationActivity.this.recordedReceiverType);
                                ConversationActivity.this.conversation.setReceiverId(ConversationActivity.this.recordedReceiverId);
                                MessageSendQueue sendQueue = Engine.getInstance().getMessageSendQueue();
                                sendQueue.setConversation(ConversationActivity.this.conversation);
                                sendQueue.send(1);
                                try {
                                    Thread.sleep(1000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                ConversationActivity.this.isConversationLoaded = false;
                                ConversationActivity.this.initConversation();
                                ConversationActivity.this.reloadChatList();
                            }
                            // Both Send branches end in finishRecording. The saved receiver is
                            // then cleared, so it cannot carry over to a later recording.
                            ConversationActivity.this.finishRecording();
                            ConversationActivity.this.recordedReceiverProfile = null;
                            ConversationActivity.this.recordedReceiverType = null;
                            ConversationActivity.this.recordedReceiverId = null;
                        }
                    });
                    AlertDialog dialog = builder.create();
                    if (ConversationActivity.this.conversation != null) {
                        // The receiver is saved before the dialog appears so the Send button can
                        // tell whether the conversation switched to someone else while the dialog
                        // was open.
                        ConversationActivity.this.recordedReceiverId = ConversationActivity.this.conversation.receiverId;
                        ConversationActivity.this.recordedReceiverProfile = ConversationActivity.this.conversation.receiverProfile;
                        ConversationActivity.this.recordedReceiverType = ConversationActivity.this.conversation.receiverType;
                    }
                    dialog.show();
                    // After the dialog is shown, the wake lock is released and then taken again
                    // with a 15000 ms timeout. Because it is not reference counted, one release()
                    // frees it however many times it was acquired, and it lapses by itself after
                    // 15 s.
                    if (dialog != null && dialog.isShowing()) {
                        ConversationActivity.this.releaseWakeLock();
                        if (ConversationActivity.this.wakeLock != null) {
                            ConversationActivity.this.wakeLock.setReferenceCounted(false);
                            ConversationActivity.this.wakeLock.acquire(15000L);
                        }
                    }
                    // Setting the idle state here (0, the same as stateIdle) stops hideRunnable
                    // and waveUpdateTask from posting themselves again. Each of them still runs
                    // its final update once.
                    ConversationActivity.this.recordState = 0;
                    if (ConversationActivity.this.conversation != null) {
                        ConversationActivity.this.recordedReceiverId = ConversationActivity.this.conversation.receiverId;
                        ConversationActivity.this.recordedReceiverProfile = ConversationActivity.this.conversation.receiverProfile;
                        ConversationActivity.this.recordedReceiverType = ConversationActivity.this.conversation.receiverType;
                    }
                    if (Engine.debugLog) {
                        WelravoApp.getLogger().f("  max recording time over is " + ConversationActivity.maxRecordingMillis);
                    }
                }
            }
        };
        recordingTarget = null;
        recordingTargetType = null;
        recordingTargetName = null;
        chatBlocked = false;
        pendingPermissionRequest = -1;
        pendingCallNumber = null;
        // Request codes: 1 sets up the keyboard, recorder and prompt; 2 places a call; 3 opens the
        // camera; 5 shares the location; 4 does nothing when granted. chatBlocked becomes false
        // only on a grant and true on any other outcome.
        permissionCallback = new PermissionManager.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode, String[] permissions) {
                ConversationActivity.this.chatBlocked = false;
                switch (requestCode) {
                    case 1:
                        {
                            ConversationActivity.this.hasSharedFlag = false;
                            ConversationActivity.this.initKeyboardListener();
                            ConversationActivity.this.setupRightMicView();
                            ConversationActivity.this.showCelebrityPrompt();
                            break;
                        }
                    case 2:
                        // pendingCallNumber must be set before code 2 is requested, because the
                        // grant only reads it.
                        ConversationActivity.this.callNumber(ConversationActivity.this.pendingCallNumber);
                        break;
                    case 3:
                        ConversationActivity.this.launchCamera();
                        break;
                    case 5:
                        ConversationActivity.this.openLocationShare();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
                ConversationActivity.this.chatBlocked = true;
                switch (requestCode) {
                    case 1:
                        // Only code 1 passes false as the last argument. Every other code passes
                        // true.
                        AppUtils.showPermissionSettingsDialog("", permissions, ConversationActivity.this, false);
                        break;
                    case 2:
                        AppUtils.showPermissionSettingsDialog("", permissions, ConversationActivity.this, true);
                        break;
                    case 3:
                        AppUtils.showPermissionSettingsDialog("", permissions, ConversationActivity.this, true);
                        break;
                    case 4:
                        AppUtils.showPermissionSettingsDialog("", permissions, ConversationActivity.this, true);
                        break;
                    case 5:
                        AppUtils.showPermissionSettingsDialog("", permissions, ConversationActivity.this, true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onShowRationale(PermissionManager.PermissionRequester requester, Activity activity, int requestCode,
                    String[] permissions) {
                ConversationActivity.this.chatBlocked = true;
                switch (requestCode) {
                    case 1:
                        requester.requestPermissions(activity, requestCode, permissions);
                        break;
                    case 2:
                        requester.requestPermissions(activity, requestCode, permissions);
                        break;
                    case 3:
                        requester.requestPermissions(activity, requestCode, permissions);
                        break;
                    case 4:
                        requester.requestPermissions(activity, requestCode, permissions);
                        break;
                    case 5:
                        requester.requestPermissions(activity, requestCode, permissions);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPermissionBlocked(PermissionManager.PermissionRequester requester, Activity activity, int requestCode,
                    String[] permissions, int[] grantResults, PermissionManager.SettingsHandler settingsHandler) {
                // Only code 1 asks again when blocked. Other codes leave chatBlocked true with no
                // dialog shown.
                ConversationActivity.this.chatBlocked = true;
                switch (requestCode) {
                    case 1:
                        requester.requestPermissions(activity, requestCode, permissions);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * This measures the keyboard only when no height is stored yet (0). The listener stays
     * attached and runs on every layout pass.
     */
    private void initKeyboardListener() {
        keyboardView = findViewById(com.welravo.instavoice.nbv2.R.id.keyboard);
        availableHeight = Engine.getInstance().getConfig().getKeyboardHeight();
        if (availableHeight == 0) {
            // Measure the soft keyboard once it pushes the layout up
            keyboardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A gap of more than 300 px between the root view and this view is taken as
                    // the keyboard being open, e.g. root 1920 and view 1400 gives 520.
                    if (ConversationActivity.this.keyboardView.getRootView().getHeight()
                            - ConversationActivity.this.keyboardView.getHeight() > 300) {
                        // updateKeyboardHeight is called only while availableHeight is still not
                        // positive. keyboardState is reset on every open layout.
                        if (ConversationActivity.this.availableHeight <= 0) {
                            ConversationActivity.this.updateKeyboardHeight();
                        }
                        ConversationActivity.this.keyboardState = 0;
                    }
                }
            });
        }
    }
}
