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
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AudioPlayer;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.utility.MemoryUtils;
import java.io.File;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RatingBar;
import com.welravo.instavoice.adapter.ConversationLongPressAdapter;
import com.welravo.instavoice.utility.BitmapCache;
import com.welravo.instavoice.views.ConvVoiceBarComponent;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import android.graphics.Typeface;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
import com.welravo.instavoice.adapter.GroupInfoMembersAdapter;
import com.welravo.instavoice.beans.GroupBean;
import com.welravo.instavoice.beans.SpeechResponse;
import com.welravo.instavoice.beans.TransBean;
import com.welravo.instavoice.respbeans.DeleteMsgResponse;
import com.welravo.instavoice.utility.MessageUtils;
import com.welravo.instavoice.utility.ProfileUtil;
import java.util.List;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.text.Selection;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.helper.FileLogger;
import com.welravo.instavoice.adapter.ConversationCallListAdapter;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.utility.ProximityPlayer;
import android.widget.FrameLayout;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.reachme.service.VoipService;
import android.os.Environment;
import android.view.KeyEvent;
import com.welravo.instavoice.statemachine.UIDataMgr;
import android.util.DisplayMetrics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import android.graphics.Rect;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.widget.GridView;
import com.welravo.instavoice.beans.ImageDetailBean;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashSet;
import android.app.LocalActivityManager;
import android.location.Location;
import com.welravo.instavoice.adapter.ContactNumbersAdapter;
import com.welravo.instavoice.beans.LocationBean;
import android.provider.MediaStore;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import com.welravo.instavoice.utility.AudioFileUtils;
import com.welravo.instavoice.utility.UserBalanceChecker;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import android.support.v4.content.LocalBroadcastManager;
import com.welravo.instavoice.adapter.FriendsListAdapter;
import com.welravo.instavoice.beans.InviteFriendBean;
import com.welravo.instavoice.respbeans.DownloadVoiceResp;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.respbeans.PostOnWallResponse;
import com.welravo.instavoice.respbeans.SendMessageResponse;
import com.welravo.instavoice.respbeans.TranscribeMsgRespBean;
import com.welravo.instavoice.respbeans.UpdateGroupResponse;
import com.welravo.instavoice.views.ProgressWheel;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Toast;
import com.welravo.instavoice.beans.ImageJsonBean;
import android.os.AsyncTask;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import com.welravo.instavoice.service.SpeechApiClient;
import com.welravo.instavoice.service.SpeechApiConfig;

/**
 * Conversation screen. It wires the chat list, the text input, the emoticon and attachment panels
 * and the recording controls, and it sets the toolbar title, avatar and call icon from the
 * conversation and profile beans.
 *
 * Screen for a single conversation: the message list, the text and recording bar, and the call
 * dialog. It also acts as the tab, status and audio playback host.
 *
 * Lint's newer-API warnings are turned off for the whole class, so calls above the minimum SDK are
 * not flagged anywhere in it.
 *
 * Conversation screen: message list, voice recording and playback, the emoticon panel, sharing,
 * and ring-call and rating dialogs.
 *
 * Screen for one conversation. It loads the message list, records, previews and sends voice
 * messages, captures photos, starts transcription, and restores text or voice messages left
 * pending by an interruption.
 *
 * Chat screen for one conversation. It reacts to engine events in handleEvent and acts as the
 * audio playback host for voice bubbles in the list.
 */
@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class ConversationActivity extends BaseActivity implements TabHost.OnTabChangeListener, StatusListener,
        AudioPlaybackHost {
    /**
     * These statics are shared by every instance in the process, so a change made by one screen is
     * seen by the next. messageLimit is kept as a String.
     *
     * Kept as a string, not a number, so it can go straight into a request as the page size.
     *
     * These statics are shared by every instance of this activity and keep their values across
     * activity recreation for the life of the process.
     *
	 * Kept as a String so it can be passed straight on as a request parameter.
     *
	 * Static fields are shared by every instance of this activity.
     */
    // Row limit for loading, kept as a string. onCreateContent sets it from the badge count on every
    // start.
    public static String messageLimit = "25";
	/**
	 * Also used as the tap debounce window, in milliseconds.
	 */
    public static int maxLength = 300;
    public static boolean firstLoad = true;
    public static int defaultPageCount = 2;
    /**
     * shareLabels and shareIcons are read by the same index. Both have three entries.
     */
    static String[] shareLabels = {"SHARE VIA APP", "FACEBOOK", "TWITTER"};
    static String[] shareLabelsWithBlogs = {"SHARE VIA", "FACEBOOK", "TWITTER", "BLOGS"};
    /**
     * The icon and label arrays are parallel and indexed by grid position. The three-entry arrays
     * must stay the same length as each other, and so must the four-entry ones.
     */
    static int[] shareIcons = {R.drawable.share_via_app, R.drawable.fb_share, R.drawable.tw_share};
    /**
     * 120000 ms is 2 minutes. The same value appears in the auto-stop log.
     *
	      * 120000 ms is two minutes.
     *
	 * Recording limit in milliseconds. 120000 is 120 seconds.
     */
    private static int maxRecordingMillis = 120000;
    private static int routeMode = 0;
    public static boolean autoScrollEnabled = true;
    ViewGroup.LayoutParams keyboardLayoutParams;
    EmoticonManager emoticonManager;
    int recordedDuration;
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
    public Handler emoticonHandler;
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
    private RelativeLayout bottomPanel;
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
    Dialog confirmDialog;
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
    public Handler uiHandler;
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
    private View anchorView;
    private int anchorHeight;
    private RelativeLayout.LayoutParams anchorParams;
    private String imagePath;
    private String messagePicPath;
    private GroupInfoBean groupInfo;
    private GroupInfoMembersAdapter groupAdapter;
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
    private MessageBean pendingMessage;
    private String pendingAttachment;
    private int popupIndex;
    private long lastRecordTime;
    private View headerView, footerView, shareView, locationView, transcriptView, feedbackView, bannerView, swipeView, playbackView;
    private ListView menuList;
    private ConversationLongPressAdapter menuAdapter;
    private GridView shareList;
    private BaseAdapter shareAdapter;
    private TextView locationText, transcriptText, feedbackText, bannerTitle;
    private boolean isMenuShown, isScrolling, receiverRegistered, isLayoutPending, isSpeakerOn;
    private int selectedMessageIndex, lastScrollPosition, lastScrollOffset, playCount, pendingPermissionRequest, audioRoute, audioMode;
    private MessageBean selectedMessageBean, playingMessage, recordingMessage;
    private String tag, recordingTarget, recordingTargetType, recordingTargetName;
    private float swipeDistance;
    private Handler layoutHandler;
    private long playStartTime;
    private Context activityContext = this;
    private android.support.v4.widget.SwipeRefreshLayout refreshTask;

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
        emoticonHandler = null;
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
        pendingList = new ArrayList<>();
        typeCode = "s";
        // -1 means no item is playing. The same is true for the other -1 positions below.
        playingPosition = -1;
        previousPosition = -1;
        currentIsSender = false;
        isInitialized = false;
        mediaFilePath = null;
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
        uiHandler = new Handler();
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
                    ConversationActivity.this.uiHandler.postDelayed(ConversationActivity.this.hideRunnable, 100L);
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
        progressTask = new Runnable() {
            @Override
            public void run() {
                // One tick every 100 ms until the playback length is reached
                if (ConversationActivity.this.popupIndex != ConversationActivity.this.playbackSeconds * 10
                        && ConversationActivity.this.isPlaybackProgressRunning) {
                    ConversationActivity.this.popupIndex++;
                    ConversationActivity.this.uiHandler.postDelayed(ConversationActivity.this.progressTask, 100L);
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
        callReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().c("onReceive() : intent received for action " + intent.getAction());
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
        // The mic's layout listener is removed from the mic image's observer.
        fadeRunnable = new Runnable() {
            @Override
            public void run() {
                ConversationActivity.this.micImage.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(ConversationActivity.this.micLayoutListener);
            }
        };
        layoutHandler = new Handler();
        isLayoutPending = false;
        animHandler = null;
        // This task posts itself again every 100 ms with no stop condition. It ends only when its
        // callbacks are removed from animHandler. animHandler is null after construction
        // and must be set before the first post.
        finalRunnable = new Runnable() {
            @Override
            public void run() {
                // The division truncates milliseconds, e.g. 2999 ms shows as 2 s.
                int seconds = ConversationActivity.this.audioPlayer.getCurrentPosition() / 1000;
                // The duration view is looked up again on every tick rather than kept, so it
                // always follows the row at playingPosition. It may be null, and then nothing is
                // shown.
                ConversationActivity.this.playbackDurationView = ConversationActivity.this.findDurationView(
                        ConversationActivity.this.playingPosition, ConversationActivity.this.currentIsSender);
                if (ConversationActivity.this.playbackDurationView != null) {
                    ConversationActivity.this.playbackDurationView.setText(AppUtils.formatDuration(seconds));
                }
                ConversationActivity.this.animHandler.postDelayed(this, 100L);
            }
        };
        playingMessage = null;
        isPlaying = false;
        playCount = 0;
        playStartTime = 0L;
        playbackView = null;
        // This refreshes the recorder background every 200 ms while recording and counts the
        // refreshes in waveUpdateCount.
        updateTask = new Runnable() {
            @Override
            public void run() {
                ConversationActivity.this.updateRecorderBackground();
                ConversationActivity.this.waveUpdateCount++;
                if (ConversationActivity.this.recordState == 1) {
                    ConversationActivity.this.uiHandler.postDelayed(ConversationActivity.this.updateTask, 200L);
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
                    FileLogger logger = WelravoApp.getAppHelper();
                    ConversationActivity.this.stopRecording(false);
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
                                    logger.logDebug("maxRecordingHandling : ivuserid recorded for and the conversation both are same");
                                }
                            } else {
                                if (Engine.debugLog) {
                                    logger.logDebug("maxRecordingHandling : ivuserid recorded for and the conversation both are not same");
                                }
                                // Send to the receiver the recording was started for
                                ConversationActivity.this.conversation.profileBean = ConversationActivity.this.recordedReceiverProfile;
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
                            // Both Send branches end in sendAudioMessage. The saved receiver is
                            // then cleared, so it cannot carry over to a later recording.
                            ConversationActivity.this.sendAudioMessage();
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
                        ConversationActivity.this.recordedReceiverProfile = ConversationActivity.this.conversation.profileBean;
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
                    // and updateTask from posting themselves again. Each of them still runs
                    // its final update once.
                    ConversationActivity.this.recordState = 0;
                    if (ConversationActivity.this.conversation != null) {
                        ConversationActivity.this.recordedReceiverId = ConversationActivity.this.conversation.receiverId;
                        ConversationActivity.this.recordedReceiverProfile = ConversationActivity.this.conversation.profileBean;
                        ConversationActivity.this.recordedReceiverType = ConversationActivity.this.conversation.receiverType;
                    }
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().f("  max recording time over is " + ConversationActivity.maxRecordingMillis);
                    }
                }
            }
        };
        recordingTarget = null;
        recordingTargetType = null;
        recordingTargetName = null;
        chatBlocked = false;
        pendingPermissionRequest = -1;
        pendingPhoneNumber = null;
        // Request codes: 1 sets up the keyboard, recorder and prompt; 2 places a call; 3 opens the
        // camera; 5 shares the location; 4 does nothing when granted. chatBlocked becomes false
        // only on a grant and true on any other outcome.
        listenerHandle = new PermissionManager.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode, String[] permissions) {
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
                        // pendingPhoneNumber must be set before code 2 is requested, because the
                        // grant only reads it.
                        ConversationActivity.this.callNumber(ConversationActivity.this.pendingPhoneNumber);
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
            public void onPermissionsDenied(int requestCode, String[] permissions, int[] grantResults) {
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
            public void onRationaleNeeded(PermissionManager.PermissionRequester requester, Activity activity, int requestCode,
                    String[] permissions) {
                ConversationActivity.this.chatBlocked = true;
                switch (requestCode) {
                    case 1:
                        requester.requestDirect(activity, requestCode, permissions);
                        break;
                    case 2:
                        requester.requestDirect(activity, requestCode, permissions);
                        break;
                    case 3:
                        requester.requestDirect(activity, requestCode, permissions);
                        break;
                    case 4:
                        requester.requestDirect(activity, requestCode, permissions);
                        break;
                    case 5:
                        requester.requestDirect(activity, requestCode, permissions);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onRequestResult(PermissionManager.PermissionRequester requester, Activity activity, int requestCode,
                    String[] permissions, int[] grantResults, PermissionManager.RequestOrigin settingsHandler) {
                // Only code 1 asks again when blocked. Other codes leave chatBlocked true with no
                // dialog shown.
                ConversationActivity.this.chatBlocked = true;
                switch (requestCode) {
                    case 1:
                        requester.requestDirect(activity, requestCode, permissions);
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

	/**
	 * Tag values stored on the expand/collapse views and compared in toggleExpansion.
	 */
    private static String collapseTag = "collapse";
    private static String expandTag = "expand";

    /**
     * Static, so one player is shared by every instance of this activity.
     *
	 * One MediaPlayer shared by all instances of this class.
     */
    private static MediaPlayer mp = new MediaPlayer();

    EmoticonManager attachmentHelper;

    float playbackProgress;

    int animTargetHeight;

    private ImageView avatarView;

    private final int firstFixedValue = 1;
    private final int secondFixedValue = 2;
    private final int thirdFixedValue = 3;
    private final int fourthFixedValue = 4;

    Long audioDuration;

    View overlayView;

    int lastSelectedIndex;

    TextView statusText;

    String contactName;

    private String msgBody;

    private TextView emptyText;

    private TextView emptyTextView;

    private int lastRequestCode;

    private LinearLayout inputBar;

    private Boolean hasUnsaved = false;

    private LinearLayout attachPanel;

    private float textX, textY;

    private ConversationBean mConversation;
    private ProfileBean mContactList;

    private boolean inRefresh;

    private String contactDisplayName;

    private String userId;

    private TextView numberView;

    private boolean emoticonInserted;

    private BroadcastReceiver callReceiver;

    private int countA, countB;

    private void initTouchListener() {

        touchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        hideAttachmentMenu();

                        // With a popup open, a press only resets the view state and does not start
                        // a drag.
                        if (isPopupShowing()) {

                            resetViewState();

                            break;

                        }

                        // Without an open popup a press is handled like a move.

                    case MotionEvent.ACTION_MOVE:

                        // Only the first move of a gesture records the start point, since
                        // hasPendingRequest stays set until ACTION_UP; type 4 conversations never
                        // start a pull-to-load.
                        if ((conversationType == 4) || hasPendingRequest) {

                            break;

                        }

                        // textX holds the Y where the drag starts and textY the Y where it ends.
                        textX = event.getY();

                        hasPendingRequest = true;

                        // Pull-to-load is armed only when nothing is unsaved and the first list
                        // row is visible at the start of the drag.
                        if (!hasUnsaved && messageList.getFirstVisiblePosition() == 0) {

                            isCancelled = true;

                        }

                        break;

                    case MotionEvent.ACTION_UP:

                        hasPendingRequest = false;

                        textY = event.getY();

                        // Start Y minus end Y, so a finger moving down gives a negative value;
                        // from 100 to 140 it is -40, which passes the -30 threshold.
                        float translation = textX - textY;

                        // A downward drag at the top of the list loads older messages.
                        if ((translation < -30.0F)
                                && (messageList.getFirstVisiblePosition() == 0) && isCancelled) {

                            loadOlderMessages();

                        }

                        break;

                    default:

                        break;

                }

                // Returning false leaves the event unconsumed, so the list still gets it and
                // scrolls as usual.
                return false;

            }

        };

    }

    private void initConversation() {

        conversationType = Engine.getInstance().getNotificationManager()
                .getEventType();

        // Without a conversation, or below without a profile, the activity finishes and none of
        // the views, listeners or the receiver are set up.
        if (conversation == null) {

            if (Engine.debugLog) {

                WelravoApp
                        .getAppHelper()
                        .error("Conversation OnCreate: Null Conversation Object");

            }

            finish();

        } else {

            contactProfile = conversation.profileBean;

            if (contactProfile == null) {

                if (Engine.debugLog) {

                    WelravoApp
                            .getAppHelper()
                            .error("Conversation OnCreate: Null ContactList for conversation");

                }

                finish();

            } else {

                contactDisplayName = contactProfile.getDispName();

                // UI init
                userId = contactProfile.getPicLoaclPath();

                initTouchListener();
                initClickListener();

                initViews();

                updateScreenHeight();

                limitInputLength();

                inputBar.setVisibility(View.GONE);
                attachPanel.setVisibility(View.VISIBLE);

                Engine engine = Engine.getInstance();

                if (TextUtils.isEmpty(engine.getUserConfig().getProfilePicPath())) {

                    ChatResult chatResult = engine.getNotificationManager()
                            .getLastResult();

                    // Status 100 marks a result whose payload is read as a UserBean; its local
                    // file path is stored as the profile picture path only when none is stored
                    // yet.
                    if (chatResult != null && chatResult.statusCode == 100) {
                        String name = ((UserBean) chatResult.payload).getFileLocalPath();

                        engine.getUserConfig().setProfilePicPath(name);

                    }

                }

                loadProfilePicture(engine.getUserConfig().getUserProfile(), avatarView);

                numberView.setVisibility(View.GONE);
                emptyTextView.setGravity(Gravity.CENTER);

                if (conversationType == 3) {

                    if (Engine.debugLog) {

                        WelravoApp.getAppHelper().info("onCreate() : UIEventType= 3");

                    }

                    emptyTextView.setText(getString(R.string.my_notes) + " ("
                            + String.valueOf(engine.getNotificationManager().getNotesCount()) + ")");
                    attachIcon.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    emptyTextView.setGravity(Gravity.CENTER);

                    setupNotesView();

                } else if (conversationType == 4) {

                    if (Engine.debugLog) {

                        WelravoApp.getAppHelper().info("onCreate() : UIEventType= 4");

                    }

                    emptyTextView.setText(getString(R.string.my_vobolos));
                    emptyTextView.setGravity(Gravity.CENTER);
                    attachIcon.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);

                } else if (conversationType == 31) {

                    attachIcon.setVisibility(View.GONE);

                } else {

                    emptyText.setVisibility(View.VISIBLE);
                    attachIcon.setVisibility(View.GONE);

                    // Any type other than 3, 4 or 31 stores defaultType in the user config.
                    engine.getUserConfig().setConversationType(defaultMode);

                }

                setupTouchListeners();

                adjustTitleLayout();

                initItemListeners();

                initLongClickListener();

                updateChatViewVisibility();

                audioPlayer = AudioPlayer.getInstance();

                applyUserSettings();

                setupTextWatcher();

                IntentFilter filter = new IntentFilter();

                filter.addAction(Intent.ACTION_HEADSET_PLUG);

                // The filter always covers wired headset plugs, and from API level 8 also
                // Bluetooth headset connection changes.
                if (android.os.Build.VERSION.SDK_INT >= 8) {

                    filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
                    if (audioPlayer.isPlaying() && audioPlayer != null) {
                        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
                        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                    }

                }

                registerReceiver(callReceiver, filter);

                scrollHandler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {

                    }

                };

                updateRecordButtons();

                inRefresh = false;

            }

        }

    }

    private boolean isReady() {

        return true;

    }

    private void adjustTitleLayout() {

        // A width of 0 with a weight lets the weight decide the width inside the LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT);

        params.weight = 0.98f;

        // Types 3 and 4 are the ones that show attachIcon, and for them the title is pulled left
        // by m035dp through a negative margin.
        if (conversationType == 3 || conversationType == 4) {

            params.leftMargin = -(int) getResources().getDimension(
                    R.dimen.m035dp);

        } else {

            params.leftMargin = 0;

        }

        emptyTextView.setLayoutParams(params);

    }

    private void setupTextWatcher() {

        // The watcher is built once and reused by later calls.
        if (textWatcher == null) {

            textWatcher = new TextWatcher() {

                @Override
                public void afterTextChanged(Editable editable) {

                    countB = editable.length();

                    // countA is the text length before the edit and countB the length after it;
                    // the panels switch only when the text goes from empty to non-empty, e.g. 0 to
                    // 1 on the first key.
                    if (countA == 0 && countB > 0) {

                        lastRequestCode = 0;

                        animatePanelSwitch();

                    } else if (countA > 0 && countB == 0 && lastRequestCode != 2) {

                        // Clearing the last character switches back unless lastRequestCode is 2;
                        // the next empty-to-text edit sets it to 0 again.
                        animatePanelSwitch();

                        lastRequestCode = 1;

                    }

                    if (attachmentHelper.isSmileyEnabled()) {  // Smiley check

                        // The emoticon pass runs once per insertion: the flag is cleared first and
                        // attachmentIndex goes back to -1 afterwards, so a later pass uses
                        // addSmileys on the whole text unless a new index is set.
                        if (!attachmentHelper.isBusy() && emoticonInserted) {

                            emoticonInserted = false;

                            if (attachmentIndex >= 0) {

                                insertEmojiSpans(editable);

                            } else {

                                attachmentHelper.addSmileys(editable,
                                        getApplicationContext());

                            }

                            attachmentIndex = -1;

                        }

                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                    countA = s.length();

                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                    String text = messageInput.getText().toString();

                    // The toast repeats on every change while the text is 8000 characters or
                    // longer; it only warns and leaves the text as it is.
                    if (text.length() >= 8000) {

                        ConversationActivity.this.showToast(getResources().getString(R.string.textMsgLimit,
                                String.valueOf(8000)),
                                49,
                                false, 0);

                    }

                }

            };

        }

        if (messageInput != null) {

            messageInput.addTextChangedListener(textWatcher);

        }

    }

    private void setupNotesView() {
    }
    public static int bluetoothStateConnected =2;
    public static boolean defaultEnabled = true;
    int lastIndex;
    int unreadCount = 0;

    private Runnable cancelRunnable;

    static int[] shareIconIds = new int[]{R.drawable.share_via_app,R.drawable.fb_share_disable, R.drawable.tw_share_disable,
            R.drawable.blog_disable};

    ViewGroup keypadContainer;

	 private ImageView tabIcon;
     private LinearLayout actionLayout;
    private ImageView avatarOne;
    private ImageView avatarTwo;
    private ImageView moreIcon;
    private LinearLayout bottomLayout;
	
    private RelativeLayout bottomBar;
	private RelativeLayout attachmentLayout;
    private LinearLayout profileLayout;
    private TextView attachButton;
	private ImageView callRingIcon;
	private String displayNumber;
    private RelativeLayout profileContactPanel;
    private TextView countText;
    Long pendingLongId;
    private LinearLayout galleryLayout; // bottom attachment options
    private LinearLayout cameraContainer;
    private LinearLayout contentPanel;
    private ImageView micImage;
    private LinearLayout cancelContainer;
    private LinearLayout attachmentContainer;
    private Handler timerHandler;
    private ImageView contactPhoto;
    private LinearLayout toolbarLayout;
    private RelativeLayout.LayoutParams micLayoutParams;
    private RelativeLayout emojiPanel;
    private Boolean hasPending = false;
	private LinearLayout actionRowTwo;
    private LinearLayout callLayout;
    private final int configValue = 0;

    /**
     * Binds every view and sets its listeners and icons. clickListener and touchListener must be
     * assigned before this runs. Each setOnClickListener call keeps the object the field held at
     * that moment, so replacing the field later does not reach these views.
     */
    private void initViews() {
        audioRecorder = ExtAudioRecorder.getInstance();

        avatarOne = (ImageView) findViewById(R.id.inside_conversation_right_cam_img);

        avatarOne.setImageDrawable(MemoryUtils.getIconDrawable(R.drawable.camera, getApplicationContext()));

        micImage = (ImageView) findViewById(R.id.inside_conversation_right_mic_img);

        keypadContainer = (ViewGroup) findViewById(R.id.rl_recbtn_tst);

			 galleryLayout = (LinearLayout) findViewById(R.id.inside_conversation_rlmedia_options_gallery);
			 bottomLayout = (LinearLayout) findViewById(R.id.inside_conversation_rl_location_share);
			 bottomPanel = (RelativeLayout) findViewById(R.id.inside_conversation_rl_media_more_option);
			 actionRowTwo = (LinearLayout) findViewById(R.id.textmsg_iv_enter_btn_ll);
			 actionLayout = (LinearLayout) findViewById(R.id.inside_conversation_ll_select_msg_type);
			 contentPanel = (LinearLayout) findViewById(R.id.textmsg_editText_wrapper);
			 cameraContainer = (LinearLayout) findViewById(R.id.inside_conversation_ll_right_of_text_cam);
			 deleteIcon = (ImageView) findViewById(R.id.inside_conversation_tv_cancel);
			 contactLayout = (RelativeLayout) findViewById(R.id.inside_conversation_rl_emote_main);
			 inputLayout = (LinearLayout) findViewById(R.id.inside_conversation_ll_emoticon);
			 smileyButton = (ImageView) findViewById(R.id.inside_conversation_iv_emoticon);
			 attachmentContainer = (LinearLayout) findViewById(R.id.inside_conversation_ll_left_of_text);
			 tabIcon = (ImageView) findViewById(R.id.inside_conversation_left_img);
			 emojiPanel = (RelativeLayout) findViewById(R.id.inside_conversation_rltabhost);
			 backButton = (ImageButton) findViewById(R.id.inside_conversation_emoteclear);
			 backButton.setOnClickListener(clickListener);

        backButton.setImageDrawable(MemoryUtils.getIconDrawable(R.drawable.backspace, getApplicationContext()));

        galleryLayout.setOnClickListener(clickListener);
			 bottomLayout.setOnClickListener(clickListener);

			 avatarView = (ImageView) findViewById(R.id.speaker_status);
			 avatarView.setVisibility(View.VISIBLE);
			 avatarView.setOnClickListener(clickListener);

			 toolbarLayout = (LinearLayout) findViewById(R.id.inside_conversation_iv_userphoto_wrapper);
			 toolbarLayout.setOnClickListener(clickListener);

			 rootLayout = (RelativeLayout) findViewById(R.id.inside_conversation_listview_conversation_ll);
			 emptyText = (TextView) findViewById(R.id.inside_conversation_iv_sender_photo);
			 emptyText.setGravity(Gravity.CENTER);
			 emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.m13sp));

			 recordButton = (ImageView) findViewById(R.id.inside_conversation_iv_recording);
			 inputBar = (LinearLayout) findViewById(R.id.inside_conversation_ll_text_msg);
			 inputBar.setOnClickListener(clickListener);

			 moreIcon = (ImageView) findViewById(R.id.inside_conversation_iv_speaking_mode_image);
			 chatContainer = findViewById(R.id.inside_conversation_vv_no_conversation);

			 profileLayout = (LinearLayout) findViewById(R.id.inside_conversation_ll_profile);
			 profileLayout.setOnClickListener(clickListener);

			 bottomRow = (LinearLayout) findViewById(R.id.inside_conversation_pb_loading_old_chats);

			 attachIcon = (ImageView) findViewById(R.id.inside_conversation_btn_instavoice_btn);
			 attachIcon.setOnClickListener(clickListener);
			 cancelContainer = (LinearLayout) findViewById(R.id.inside_conversation_ll_cancel);
			 cancelContainer.setOnClickListener(clickListener);
			 inputLayout.setOnClickListener(clickListener);
			 attachmentLayout = (RelativeLayout) findViewById(R.id.inside_conversation_rl_footer_menu);

			 headerPanel = (RelativeLayout) findViewById(R.id.inside_conversation_pb_loading_old_chats_wrapper);
			 bottomBar = (RelativeLayout) findViewById(R.id.inside_conversation_ll_textmsg);

			 messageInput = (EditText) findViewById(R.id.textmsg_editText);

			 // Starts each initialisation with an empty input field.
			 messageInput.setText("");

			 optionsLayout = (LinearLayout) findViewById(R.id.inside_conversation_ll_left_btn);
			 optionsLayout.setOnClickListener(clickListener);

			 attachPanel = (LinearLayout) findViewById(R.id.textmsg_ll_move_record);

			 avatarTwo = (ImageView) findViewById(R.id.textmsg_iv_enter_btn);
			 avatarTwo.setOnClickListener(clickListener);

			 actionRowTwo.setOnClickListener(clickListener);

			 numberView = (TextView) findViewById(R.id.inside_conversation_tv_number);
			 bottomRow.setBackgroundColor(getResources().getColor(R.color.mediumGray));

			 messageList = (ListView) findViewById(R.id.lv_recording_view);
			 messageList.setDividerHeight(0);
			 messageList.setCacheColorHint(0);
				 messageList.setOnTouchListener(touchListener);
			 messageList.setOnScrollListener(new AbsListView.OnScrollListener() {

				 public void onScrollStateChanged(AbsListView view, int scrollState) {
				 }

				 // Runs on every scroll callback, not only when scrolling stops.
				 public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					 isCancelled = false;
					 final int first = messageList.getFirstVisiblePosition();
					 if(!hasPending) {
						 if (hasUnsaved) {
							 final int[] loc = new int[2];
							 final View v = messageList.getChildAt(0);
							 // The list has no child views while it is empty or before its first
							 // layout, so there is nothing to position yet.
							 if (v == null)
								 return;
							 v.getLocationOnScreen(loc);
							 // With the top row visible, the loading row is shown and the header
							 // panel is pushed down to sit above the first row. For example, a
							 // first row at screen y 400 px with loading_viewtop_margin at 48 px
							 // gives a top padding of 352 px.
							 if (first == 0) {
								 v.setPadding(0, (int) getResources().getDimension(R.dimen.loading_itemtop_topmargin), 0, 0);
								 bottomRow.setVisibility(View.VISIBLE);
								 headerPanel.setPadding(0, loc[1] - (int) getResources().getDimension(R.dimen.loading_viewtop_margin), 0, 0);
							 } else {
								 v.setPadding(0, 0, 0, 0);
								 bottomRow.setVisibility(View.GONE);
							 }
						 } else {
							 headerPanel.setPadding(0, 0, 0, 0);
						 }
						 // Any scroll with no pending load closes the attachment menu.
						 hideAttachmentMenu();
					 }
				 }
			 });
			 emptyChatView = (TextView) findViewById(R.id.inside_conversation_tv_no_conversation);



			 // The picture branch runs only when userId is non-empty and the call returns true.
			 // userId is then rewritten to storage folder + separator + id, and the avatar check
			 // near the end of this method treats it as a file path.
			 if (!TextUtils.isEmpty(userId)  &&  AppUtils.contactImageExists(userId) == true) {
				 emptyText.setBackgroundDrawable(null);
				 emptyText.setText("");
				 userId = AppUtils.getStorageFolder(userId) + File.separator + userId;
				 // Decoded at 100 x 100. A null result falls back to the colour derived from the
				 // contact name.
				 Drawable drawable = MemoryUtils.loadScaledDrawable(userId, 100, 100);
				 if (drawable != null)
					 emptyText.setBackgroundDrawable(drawable);
				 else {
					 emptyText.setBackgroundResource(AppUtils.getAvatarColor(contactDisplayName));
				 }
			 } else {

				 // No cached picture: the first letter of the name is shown on a colour picked
				 // from the same name.
				 emptyText.setText(AppUtils.getInitialLetter(contactDisplayName));
				 emptyText.setBackgroundResource(AppUtils.getAvatarColor(contactDisplayName));

			 }

			 emptyTextView = (TextView) findViewById(R.id.inside_conversation_tv_user_title);
			 emptyTextView.setText(AppUtils.normalizePhoneNumber(contactDisplayName));
			 profileContactPanel = (RelativeLayout) findViewById(R.id.inside_conversation_progressll);

			 recorderView = (CircularRecorderView) findViewById(R.id.inside_conversation_circular_progress_bar);
			 recorderView.setOnClickListener(clickListener);

			 headerBar = (RelativeLayout) findViewById(R.id.rl_timer_layout);
			 recordPanel = headerBar;
			 counterLabel = (TextView) findViewById(R.id.tv_record_timer);
			 counterLabel.setTextSize(10f);
			 labelView = (TextView) findViewById(R.id.inside_conversation_Progressbar_tv_conversation);

			 countText = (TextView) findViewById(R.id.inside_conversation_tv_recording_time);
			 micLayoutParams = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams((int) getResources().getDimension(R.dimen.record_mic_ht), (int) getResources().getDimension(R.dimen.record_mic_ht)));
			 recordButton.setVisibility(View.VISIBLE);
			 setIconResource(smileyButton, R.drawable.ic_smiley);
			 // attachmentIndex is set to -1 only when emoticons are rendered.
			 if (attachmentHelper.shouldRenderEmoticons()) {
				 emoticonInserted = true;
				 attachmentIndex = -1;
				 setIconResource(tabIcon, R.drawable.attachment);
			 } else {
				 setIconResource(tabIcon, R.drawable.texm_msg_keypad_cancel);
			 }
			 // Returning false lets the EditText still handle the touch itself, such as placing
			 // the cursor. The touch also re-enables focus, resets inputMode to 0 and restores the
			 // smiley icon.
			 messageInput.setOnTouchListener(new View.OnTouchListener() {
				 @Override
				 public boolean onTouch(View v, MotionEvent event) {
					 messageInput.setFocusable(true);
					 messageInput.setFocusableInTouchMode(true);
					 inputMode = 0;
					 setIconResource(smileyButton,R.drawable.ic_smiley);
					 if (attachmentHelper.shouldRenderEmoticons())
						 showKeyboard();
					 else
						 showKeyboardDelayed();
					 return false;
				 }
			 });
			 refreshAttachmentViews();

        contactPhoto = (ImageView) findViewById(R.id.contact_image);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        // The action bar setup calls are kept as named.
        ab.setTitle("");
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(false);

        callLayout = (LinearLayout) findViewById(R.id.custom_title_ll);
        callLayout.setVisibility(View.VISIBLE);
        attachButton = (TextView) findViewById(R.id.profile_user_name);
        callRingIcon = (ImageView) findViewById(R.id.call_ring_icon);

        // Types 4 and 3 get a fixed title string, and the call icon logic below is not applied to
        // them.
        if(conversationType == 4){
            attachButton.setText(getString(R.string.vobolos));
        }else  if(conversationType == 3){
            attachButton.setText(getString(R.string.notes));
        }else {
        // The call icon needs a non-empty type that is neither "g" nor "celebrity". The profile
        // userId must also be neither -1 nor -2.
        if(conversation != null && !TextUtils.isEmpty(conversation.receiverType) && !"g".equals(conversation.receiverType) && !"celebrity".equals(conversation.receiverType)){
            if(contactProfile != null && contactProfile.ivUserId != -1L && contactProfile.ivUserId != -2L){
                callRingIcon.setVisibility(View.VISIBLE);
                callRingIcon.setOnClickListener(clickListener);
            }else{
                callRingIcon.setVisibility(View.GONE);
            }
            // These two numbers always hide the call icon, even when the profile check above
            // showed it.
            if(conversation != null && conversation.profileBean != null && ("911111111111".equals(conversation.profileBean.phoneNumber) || "912222222222".equals(conversation.profileBean.phoneNumber))){
                callRingIcon.setVisibility(View.GONE);
            }

        }else{
            callRingIcon.setVisibility(View.GONE);
        }

        // && binds tighter than ||, so this reads as empty || (non-empty && not a valid number),
        // which is simply empty || not a valid number. Both cases show the normalised name.
        if (TextUtils.isEmpty(contactDisplayName) || (TextUtils.isEmpty(contactDisplayName)==false)
                && (AppUtils.isValidPhoneNumber(contactDisplayName) == false)) {
            attachButton.setText(AppUtils.normalizePhoneNumber(contactDisplayName));
        } else {

            // Fallback order: the profile's display number, then the first contact info's
            // formatted number, then the normalised name. A null profile, an empty contact list or
            // any other exception drops straight to the normalised name.
            try {
                displayNumber = contactProfile.getDisplayFormattedNumber();

                if(displayNumber == null){
                    displayNumber = ((ProfileContactInfo)contactProfile.getContactInfo().get(0)).getFormattedNumber();
                }
                if(displayNumber == null){
                    displayNumber = AppUtils.normalizePhoneNumber(contactDisplayName);
                }

            } catch (Exception e) {
                displayNumber = AppUtils.normalizePhoneNumber(contactDisplayName);
            }
            attachButton.setText(displayNumber);
          }

        attachButton.setOnClickListener(clickListener);
		contactPhoto.setOnClickListener(clickListener);
		callLayout.setOnClickListener(clickListener);

        final int dimension = (int) getResources().getDimension(R.dimen.convers_profile_image);

        contactPhoto.setVisibility(View.VISIBLE);
        // The size is written straight into the existing layout params, so the avatar is a square
        // of convers_profile_image pixels.
        contactPhoto.getLayoutParams().width = dimension;
        contactPhoto.getLayoutParams().height = dimension;

        boolean flag = true;
        // userId holds a path only if the cached-picture branch above rewrote it. Otherwise the
        // raw value is tested as a path.
        if (userId != null) {
            File file = new File(userId);
            if (file != null && file.exists()) {
                contactPhoto.setImageDrawable(MemoryUtils.loadDrawableFromPath(userId, getApplicationContext()));
                flag = false;
            }
        }
        if (flag) {
            // An empty bean is created so the group check can read its fields. It also leaves
            // conversation non-null for the rest of the activity.
            if (conversation == null) {
                conversation = new ConversationBean();
            }
            // The group icon needs both a non-empty groupId and type "g". Anything else gets the
            // single-user icon.
            if (!TextUtils.isEmpty(conversation.receiverId)
                    && "g".equals(conversation.receiverType)) {
                contactPhoto.setImageDrawable(MemoryUtils.getIconDrawable(R.drawable.group_user, getApplicationContext()));
            } else {
                contactPhoto.setImageDrawable(MemoryUtils.getIconDrawable(R.drawable.single_user, getApplicationContext()));
            }
        }

    }
        // Types 4 and 3 carry no contact avatar.
        if((conversationType == 4) || (conversationType == 3)){
            contactPhoto.setVisibility(View.GONE);
        }
        View header = findViewById(R.id.inside_conversation_ll_header);

        setViewBackground(header, R.drawable.grey_bar);
        setViewBackground(findViewById(R.id.inside_conversation_iv_leftarrow), R.drawable.slide);
        setViewBackground(findViewById(R.id.inside_conversation_iv_user_photo_alt),
                R.drawable.new_speaker_on);
        setViewBackground(this.attachIcon, R.drawable.settings_iv_icon);

        setIconResource((ImageView) findViewById(R.id.gallery_image), R.drawable.gallery_blue);
        setIconResource((ImageView) findViewById(R.id.loc_share_icon), R.drawable.loc_share);
        setViewBackground(messageInput, R.drawable.texrbox_bg_);
        setViewBackground(this.avatarTwo, R.drawable.icon_send_msg);
        setViewBackground(this.profileContactPanel, R.drawable.grey_bar_rec);
        setViewBackground(this.recorderView, R.drawable.loader_black_counter);
        setViewBackground(this.attachmentLayout, R.drawable.bottom_bar_bg_record);
        setViewBackground(findViewById(R.id.inside_conversation_iv_text_msg), R.drawable.text_msg_icon);
        setViewBackground(findViewById(R.id.inside_conversation_iv_cross), R.drawable.cross);
        setIconResource((ImageView) findViewById(R.id.inside_conversation_tv_cancel_overlay), R.drawable.mic);
        setViewBackground(moreIcon, R.drawable.speaker_mode);
        setViewBackground(counterLabel, R.drawable.button_duration);
        setViewBackground(recordButton, R.drawable.mic);
    }

    /**
     * Inflated with no parent, so the layout params on the XML root are not applied. The title
     * argument is not used. Only the icon is set.
     */
    private View createEmoticonTab(String title, int iconResom) {
        View v = LayoutInflater.from(this).inflate(R.layout.chatemoteicontab, null);
        ImageView view = (ImageView) v.findViewById(R.id.TabImageView);
        setIconResource(view, iconResom);
        return v;
    }

    /**
     * TranslateAnimation with type 0 (ABSOLUTE) and 1 (RELATIVE_TO_SELF). x starts at -(panelwidth
     * - panelsmlHeight) px and ends at 0. For example, 300 and 60 start it at -240. y starts at
     * -(panel height - panelheight) and ends at -m175dp.
     */
    private Animation createSlideAnimation(int paramInt, boolean paramBoolean, int panelwidth, int panelsmlHeight, int panelheight) {
        TranslateAnimation localAnimationSet = new TranslateAnimation(0,
                -(panelwidth - panelsmlHeight), 1, 0.0F, 0, -(profileContactPanel.getHeight() - panelheight),
                0, -getResources().getDimension(R.dimen.m175dp));
        // 350 ms and speeding up, with no start delay.
        localAnimationSet.setDuration(350L);
        localAnimationSet.setInterpolator(new AccelerateInterpolator());
        localAnimationSet.setStartOffset(0L);
        localAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Acts only if the panel is still visible when the slide ends. A 0 ms post runs
                // cancelRunnable on a later pass of the handler's queue, after this callback
                // returns.
                if (profileContactPanel.getVisibility() == View.VISIBLE) {
                    unreadCount = 0;
                    delayHandler.postDelayed(cancelRunnable, 0L);
                    recordButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Reached only if a repeat count is set. It resets the recording UI when the panel
                // has been hidden.
                if(profileContactPanel.getVisibility() != View.VISIBLE) {
                    resetRecordingUi();
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
                if(profileContactPanel.getVisibility() == View.VISIBLE) {
                }

            }
        });
        return localAnimationSet;
    }
	private final int animDuration = 300;
	Long lastMessageId;
	private LinearLayout mainLayout;
	private boolean audioPlaying;
	private boolean audioPendingPlay;
	/**
	 * -1 means no voice bar is tracked, and isPaused then searches the list by
	 * playingMessageId.
	 */
	private int activeVoiceBarIndex;
	private TextView expandedTextView;
	private boolean expandedIsSender;
	private int expandedPosition;
	private int scrollPosition;

	/**
	 * List rows are recycled, so the child index is the adapter position minus the first visible
	 * position. Returns null when the row is scrolled off screen.
	 */
	private TextView findMissedCallView(int index, boolean isSender) {
		int first = messageList.getFirstVisiblePosition();
		View cView = messageList.getChildAt(index - first);
		return cView != null
				? isSender ? (TextView) cView.findViewById(R.id.conv_sender_missCallList)
				: (TextView) cView.findViewById(R.id.conversation_RTmissedCallList) : null;
	}

	/**
	 * Returns null when the app state gives no request header, and also for conversation types 4,
	 * 31, 28 and 3, which never get a location request.
	 */
	private MessageBean buildLocationRequest(int mode, String dispName, int senderConvType) {
		MessageBean messageBean = null;
		String locReqN = Engine.getInstance().getAppState().buildRequestHeader("loc_req", mode, senderConvType);
		if (locReqN != null) {
			Date dobj = new Date();
			messageBean = new MessageBean();
			messageBean.setDuration(0);
			messageBean.setMediaFormat("");
			messageBean.setMessageLocalPath("");
			messageBean.setMessageContent(getString(R.string.loc_request));
			messageBean.setAnnotation("");
			messageBean.setMessageSubType("loc_req");
			messageBean.setMessageContentType("t");
			messageBean.setMessageHeader(locReqN);
			messageBean.setMessageDate(dobj.getTime());
			messageBean.setMessageId(0L);
			messageBean.setMessageFlow("s");
			messageBean.setDownloadStatus(true);
			messageBean.setLocal(true);
			if (conversationType == 4
					|| conversationType == 31
					|| conversationType == 28
					|| conversationType == 3) {
				return null;
			} else {
				messageBean.setMessageType("iv");
				// A request addressed to the logged-in user becomes a "notes" message instead of
				// "iv".
				if (conversation.getReceiverId().equals(
						Engine.getInstance().getFrontEnd().getLoginId()))
					messageBean.setMessageType("notes");
				// State 1 marks the message as just created locally; showOptions opens no menu for
				// messages in this state.
				messageBean.setMessageState(1);
				messageBean.setReceiverId(conversation.getReceiverId());
				messageBean.setReceiverType(conversation.getReceiverType());

			}
		}
		return messageBean;
	}

	/**
	 * body must be non-null because it is trimmed. The message type depends on conversationType;
	 * for type 28 the receiver id itself is used as the type.
	 */
	private MessageBean buildOutgoingMessage(String body, boolean isPstnCall, String remoteParty) {
		Date dobj = new Date();
		MessageBean messageBean = new MessageBean();
		messageBean.setMessageFlow("s");
		messageBean.setMessageContentType("t");
		if (conversationType == 3) {
			messageBean.setMessageType("notes");
		} else if (conversationType == 4) {
			messageBean.setMessageType("vb");
		} else if (conversationType == 31) {
			messageBean.setFriendFBUserId(conversation.getFacebookId());
			// A Facebook conversation with no receiver id, or with id "0", has no IV account
			// behind it, so it is sent as "fb".
			if (TextUtils.isEmpty(conversation.getReceiverId())
					|| conversation.getReceiverId().equalsIgnoreCase("0")) {
				messageBean.setMessageType("fb");
			} else {
				messageBean.setMessageType("iv");
			}
		} else if (conversationType == 28) {
			messageBean.setMessageType(conversation.getReceiverId());
		} else {
			messageBean.setMessageType("iv");
			if (isPstnCall) {
				messageBean.setMessageSubType("ring");
				messageBean.setMessageType("mc");
			}
			// This runs after the PSTN branch, so a call to the user's own id still ends up as
			// "notes".
			if (conversation.getReceiverId().equals(
					Engine.getInstance().getFrontEnd().getLoginId()))
				messageBean.setMessageType("notes");
		}
		messageBean.setMessageContent(body.trim());
		messageBean.setMessageState(1);
		messageBean.setMessageDate(dobj.getTime());
		messageBean.setReceiverId(conversation.getReceiverId());
		messageBean.setReceiverType(conversation.getReceiverType());
		if (remoteParty != null) {
			messageBean.callToNum = remoteParty;
		}
		if (conversation.profileBean != null)
			messageBean.setMessageSenderId(conversation.profileBean.dispName);
		messageBean.setFromIVId(Engine.getInstance().getFrontEnd().getIvUserId());
		// Contact ids are only attached for PSTN calls, after the receiver fields above are set.
		if (isPstnCall) {
			messageBean.contactIds = AppUtils.getContactIdList(messageBean,true);
			messageBean.setConatcts(messageBean.getContactIdsJson());
		}
		return messageBean;
	}

	/**
	 * The storage path is only prefixed when fileName is non-empty and the AppUtils check passes.
	 * Otherwise the stored name comes back unchanged, which may be empty or null.
	 */
	private String loadProfilePicture(ProfileBean profileBean, ImageView profileImg) {
		String fileName = profileBean.getPicLoaclPath();
		String path = AppUtils.getStorageFolder(fileName);
		path = path + File.separator;
		if (!TextUtils.isEmpty(fileName) && AppUtils.contactImageExists(fileName)) {
			fileName = path + fileName;
			File imagePath = new File(fileName);
			if (imagePath.exists()) {
				try {
					Bitmap bitmap = AppUtils.loadBitmapFile(imagePath
							.getAbsolutePath());

					if (bitmap != null) {
						profileImg.setImageBitmap(bitmap);
						profileImg.setVisibility(View.VISIBLE);
					}
				} catch (OutOfMemoryError ex) {

				}
			}
		}
		return fileName;
	}

	private void updateTranscriptionIcon(int pos,MessageBean bean){
		AppCompatImageButton base = findTranscriptToggle(pos);
		// With no state and no shared title, the message has never been transcribed, so a request
		// is started.
		if (TextUtils.isEmpty(bean.transState)&& TextUtils.isEmpty(bean.sharedTitle)) {
			requestTranscription(bean,base);
		} else {
			// Transcription states: "n" requests one, "p" and "q" show the in-progress icon, "c"
			// just toggles. For "e" the icon depends on whether a shared title exists. Any unknown
			// state requests again.
			switch (bean.transState) {
				case "n":
					// start transcribing
					requestTranscription(bean,base);
					break;
				case "p":
				case "q":
					if (base != null) {
						base.setImageResource(R.drawable.ic_transcribing);
					}
					toggleTranscript(pos, bean);
					break;
				case "c":
					toggleTranscript(pos, bean);
					break;
				case "e":
					if (base != null) {
						if (!TextUtils.isEmpty(bean.sharedTitle)) {
							base.setImageResource(R.drawable.ic_transcribed);
						} else {
							base.setImageResource(R.drawable.ic_no_transcription);
						}
					}
					toggleTranscript(pos, bean);
					break;
				default:
					requestTranscription(bean,base);
					break;
			}
		}



	}

	/**
	 * Only one date list is expanded at a time. Opening a row collapses the one opened before it,
	 * tracked by the expanded* fields.
	 */
	private void toggleMessageDates(int index, boolean isIncoming, MessageBean msg) {
		TextView dateText;
		dateText = findMissedCallView(index, isIncoming);
		if (dateText != null) {
			if (expandedTextView != null
					&& expandedTextView != dateText) {
				expandedTextView.setText("");
				setExpandIcon(expandedPosition, expandedIsSender, false);
				expandedTextView.setVisibility(View.GONE);
				expandedTextView = null;
			}
			// The text is cleared before toggling because the dates are appended below; without
			// this, they would pile up on each expand.
			dateText.setText("");
			if (dateText.getVisibility() == View.VISIBLE) {
				dateText.setVisibility(View.GONE);
				setExpandIcon(index, isIncoming, false);
				// lastSyncTime holds the id of the expanded message, or 0 when none is open.
				AppUtils.lastSyncTime = 0L;
			} else {
				dateText.setVisibility(View.VISIBLE);
				setExpandIcon(index, isIncoming, true);
				AppUtils.lastSyncTime = msg.messageId;
				dateText.setTextColor(getResources().getColor(R.color.black));
				for (String compoundText : msg.getMessageDateList()) {
					dateText.append(compoundText);
				}
				expandedTextView = dateText;
				expandedIsSender = isIncoming;
				expandedPosition = index;
			}
		}
	}

	/**
	 * Does nothing when the row is not on screen; the same position arithmetic applies as in
	 * findMissedCallView.
	 */
	private void setExpandIcon(int index, boolean isSender, boolean expanded) {
		int first = messageList.getFirstVisiblePosition();
		View cView = messageList.getChildAt(index - first);
		ImageView expandIcon = null;
		if (cView != null) {
			if (isSender) {
				expandIcon = (ImageView) cView.findViewById(R.id.conv_sender_missCallExpand);
			} else {
				expandIcon = (ImageView) cView.findViewById(R.id.conversation_RTMCExpand);
			}
		}
		if (expandIcon != null) {
			if (expanded) {
				expandIcon.setImageResource(R.drawable.icon_collapse);
			} else {
				expandIcon.setImageResource(R.drawable.icon_expand);
			}
		}
	}

	private void hideDownloadProgress(long messageId) {
		int tSize = messages.size();
		// Every entry up to the match is cast to MessageBean. Only the first matching id is
		// handled.
		for (int temp = 0; temp < tSize; temp++) {
			if (((MessageBean) messages.get(temp)).getMessageId() == messageId) {
				ConvVoiceBarComponent voiceBar = findVoiceBar(temp);
				if (voiceBar != null) {
					voiceBar.setDownloadProgressBarVisibility(View.GONE);
				}
				break;
			}
		}
	}

	/**
	 * Only used before the modern SDK. Each call adds at most one span: the first emoticon found
	 * at or after attachmentIndex.
	 */
	private void insertEmojiSpans(Spannable emojiText) {
		if (!EmoticonManager.isModernSdk && emojiText.length() > 0) {
			String chatwithemoticons = emojiText.toString();

			if (chatwithemoticons != null && chatwithemoticons.length() > attachmentIndex) {
				Matcher matcher = EmoticonManager.emoticonPattern.matcher(chatwithemoticons.substring(attachmentIndex));
				if (matcher.find()) {
					String s = matcher.group();
					int i = chatwithemoticons.indexOf(s, attachmentIndex);
					int end = i + s.length();
					// Icons are looked up by the text form of the string's default-charset bytes;
					// for bytes {65, 66} the key is "[65, 66]". Emoticons with no mapped icon stay
					// as plain text.
					byte[] emojiBytes = s.getBytes();
					String emoji = Arrays.toString(emojiBytes);
					Integer resID = attachmentHelper.idByCode.get(emoji);

					if (resID != null) {
						Drawable emojiId = getResources().getDrawable(resID);
						emojiId.setBounds(0, 0, attachmentHelper.imageWidth, attachmentHelper.imageHeight);
						// EXCLUSIVE_EXCLUSIVE keeps text typed next to the emoticon out of the
						// image span.
						emojiText.setSpan(new ImageSpan(emojiId,
								ImageSpan.ALIGN_BOTTOM), i, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
	}

	private void setViewBackground(View view, int resourceId) {
		// setBackground is only available from API 16
		if (Build.VERSION.SDK_INT < 16) {
			view.setBackgroundDrawable(BitmapCache.getIconDrawable(resourceId, WelravoApp.getAppContext()));
		} else {
			view.setBackground(BitmapCache.getIconDrawable(resourceId, WelravoApp.getAppContext()));
		}
	}

	private void showOptions(final View v, final MessageBean selectedMessage, final int tag) {
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().d("showOptionsSwipeView() : ");
		}
		// Messages in state 1, just created locally, get no options at all.
		if (this.selectedMessage.getMessageState() != 1) {
			// The row is highlighted before anything else, and the highlight stays while the menu
			// is open.
			chatAdapter.setSelectedMessageId(this.selectedMessage.messageId);
			chatAdapter.setSelectedPosition(tag);
			chatAdapter.notifyDataSetChanged();
			// Pending scroll callbacks are dropped so the list does not jump away from the pressed
			// row.
			if(scrollHandler!=null) {
				scrollHandler.removeCallbacksAndMessages(null);
			}
			if(audioPlayer!=null && audioPlayer.isPlaying()) {
				audioPlayer.stop();
				if(audioPlaying) {
					resetVoicePlayback(selectedMessage.duration);
				}else {
						audioPendingPlay = false;
						ConvVoiceBarComponent voiceBar = findVoiceBar(activeVoiceBarIndex);
						if (voiceBar != null) {
							voiceBar.stopPlayback(uiHandler, true);
					}
				}
			}
			// Hiding the emoji panel also moves the record button back to its default margin and
			// resets inputMode to 0.
			if (emojiPanel.getVisibility() == View.VISIBLE) {
				emojiPanel.setVisibility(View.GONE);
				setIconResource(smileyButton, R.drawable.ic_smiley);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recordButton
						.getLayoutParams();
				layoutParams.bottomMargin = (int) getResources().getDimension(
						R.dimen.record_btn_default_margin);
				recordButton.setLayoutParams(layoutParams);
				inputMode = 0;
			}
			hideKeyboard();
			if (isPopupShowing()) {
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().d("showOptionsSwipeView() : ");
				}
			} else {
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().d("showOptionsSwipeView() : tagged position : " + tag);
				}

				// A negative tag means no row position, so no menu is built.
				if (tag > -1) {
					dialog = new Dialog(this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					final View view = getLayoutInflater().inflate(
							R.layout.conv_long_press_menu_item, null);
					dialog.setContentView(view);
					dialog.setCanceledOnTouchOutside(true);
					ListView menuData = (ListView) view.findViewById(R.id.longPress_LV);
					final HashMap<String, Integer> iconMapper = new HashMap<String, Integer>();
					final ArrayList<String> contentData = new ArrayList<String>();
					// Share entries are left out for IV-user messages, missed-call ("mc") and
					// "voip" messages, and messages in state 3.
					if(!selectedMessage.isIvUser&&(!"mc".equals(selectedMessage.getMessageType()))
                            &&(selectedMessage.getMessageState() != 3)&&!"voip".equals(selectedMessage.getMessageType())) {
						contentData.add(getResources().getString(
								R.string.share_via_instavioce));
						iconMapper.put(getResources().getString(
								R.string.share_via_instavioce),
								R.drawable.iv_share);
						contentData.add(getResources().getString(
								R.string.share_on_social_network));
						iconMapper.put(getResources().getString(
								R.string.share_on_social_network),
								R.drawable.share_via);
					}
					if (this.selectedMessage.messageContentType.equals("t")) {
						if(!this.selectedMessage.isIvUser){
							if ("mc".equals(selectedMessage.messageType)
									||"voip".equals(selectedMessage.messageType)) {
								contentData.add(getResources().getString(R.string.call_option));
								iconMapper.put(getResources().getString(R.string.call_option), R.drawable.call_icn);
							} else {
								contentData.add(getResources().getString(R.string.copy_option));
								iconMapper.put(getResources().getString(R.string.copy_option), R.drawable.copy_icn);
							}
						}
					}

					contentData.add(getResources().getString(selectedMessage.getLikedStatus() == 1 ? R.string.unlike_option : R.string.like_option));
					iconMapper.put(contentData.get(contentData.size() - 1), R.drawable.like_icn);
					// Own messages can always be deleted. Withdraw is offered unless the message
					// is a "ring", is in state 3, or the conversation is type 4 or 3. Received
					// messages can be deleted except in "celebrity" conversations.
					if (selectedMessage.getMessageFlow().equals("s")) {
						if (!"ring".equals(this.selectedMessage.getMessageSubType())
								&& 3 != this.selectedMessage
								.getMessageState() && conversationType != 4
								&& conversationType != 3) {
							contentData.add(getResources().getString(
									R.string.withdraw_option));
							iconMapper.put(getResources().getString(
									R.string.withdraw_option),
									R.drawable.undo_icn);
						}
						contentData.add(getResources().getString(
								R.string.delete_option));
						iconMapper.put(
								getResources().getString(R.string.delete_option),
								R.drawable.delete_icn);
					}
					else if(!"celebrity".equals(conversation.receiverType)){
						contentData.add(getResources().getString(
								R.string.delete_option));
						iconMapper.put(
								getResources().getString(R.string.delete_option),
								R.drawable.delete_icn);
					}

					final ConversationLongPressAdapter menuAdapter = new ConversationLongPressAdapter(
							getApplicationContext(), contentData, iconMapper);
					menuData.setAdapter(menuAdapter);
					menuData.setDividerHeight(0);
					menuData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(android.widget.AdapterView<?> parent,
												View view, int position, long id) {
							String selected = (String) menuAdapter.getItem(position);
							handleMenuOption(selected, selectedMessage);
						}
					});
					// Only cancelling (back key or touch outside) clears the row highlight here.
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							chatAdapter.setSelectedMessageId((Long) null);
							chatAdapter.setSelectedPosition(-1);
							chatAdapter.notifyDataSetChanged();
						}
					});
					dialog.show();
				}

			}
		}
	}

	private void setIconResource(ImageView recordButton, int resourceId) {
		Drawable drawable = BitmapCache.getIconDrawable(resourceId,
				getApplicationContext());
		recordButton.setImageDrawable(drawable);
		// The resource id is kept as the view tag so the current icon can be read back from the
		// view.
		recordButton.setTag(resourceId);
	}

	private void toggleShowMore(LinearLayout item, TextView holder, ImageView icon,
								TextView view, String resId, String actualText,
								MessageBean messageBean) {
		// The item tag holds the current mode. collapseTag switches to the truncated view, so
		// actualText must be at least 320 characters long here.
		if (resId.equals(collapseTag)) {
			item.setTag(expandTag);
			holder.setText(getResources().getString(R.string.inside_showmore));
			icon.setImageDrawable(BitmapCache.getIconDrawable(
					R.drawable.icon_expand, getApplicationContext()));
			attachmentHelper.setEmoticonText(view, actualText.substring(0, 320) + "...",
					getApplicationContext(), messageBean);
		} else {
			item.setTag(collapseTag);
			holder.setText(getResources()
					.getString(R.string.inside_showless));
			icon.setImageDrawable(BitmapCache.getIconDrawable(
					R.drawable.icon_collapse, getApplicationContext()));
			attachmentHelper.setEmoticonText(view, actualText, getApplicationContext(), null);
		}
	}

	private void bindRatingBar(final RatingBar ratingBar, final Button ok, final TextView quality) {
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// The rating is cut to an int, so 0.5 counts as 0 and keeps OK disabled.
				// scrollPosition stores the rating, or -1 when there is none.
				if ((int) rating > 0) {
					ok.setEnabled(true);
					ok.setTextColor(ContextCompat.getColor(ConversationActivity.this,
					R.color.rm_rating_dlg_btn_green));
					scrollPosition = (int) rating;
				} else {
					ok.setEnabled(false);
					ok.setTextColor(ContextCompat.getColor(ConversationActivity.this, R.color.setting_second_row));
					scrollPosition = -1;
				}
				quality.setText(getQualityLabel((int) rating));

			}
		});
	}

	private void applyTabHostLayout(RelativeLayout.LayoutParams params) {
		// The emoji tabs are created on first use, so the layout params are never applied to a
		// null tab host.
		if (tabHost == null) {
			initEmoteTabs((Bundle) null);
		}
		tabHost.setLayoutParams(params);
	}
    /**
     * These statics are shared by every instance of the activity.
     */
    public static String fetchCount = "25";
    public static int timeoutLimit = 300;
    public static boolean firstLaunch = true;
    /**
     * shareTitles and shareIconIds are parallel: title i goes with icon i, so both must keep the
     * same length and order.
     */
    static String[] shareTitles = {"SHARE VIA", "FACEBOOK", "TWITTER", "BLOGS"};
    public View.OnLongClickListener mBaloonLongClickListener;
    Long longId;
    private LinearLayout groupLayout;
    private boolean showFavouritesOnly;
    private ImageView editImage;
    private EditText searchField;
    private LinearLayout loadingLayout;
    private LinearLayout downloadLayout;
    private TextView errorView;
    private boolean isDelayed;
    final Runnable refreshRunnable = null;

    /**
     * Nothing is drawn unless all four arguments are non-null. A null argument only logs an error.
     * isDelayed selects the first set of drawable pairs. Otherwise the pair depends on message
     * type and on whether the read count is zero.
     */
    private void fixAudioColor(TextView duration, LinearLayout voiceLayoutParent, ImageView check, MessageBean messageBean) {
        if (duration != null && voiceLayoutParent != null && check != null && messageBean != null) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("fixAudioColor() : MessageType is : " + messageBean.getMessageType());
            // getting desired drawable based on the message type.
            duration.setTypeface(null, Typeface.NORMAL);

            if (isDelayed) {
                if (messageBean.getMessageType().equalsIgnoreCase("vb")) {
                    voiceLayoutParent.setBackgroundResource(R.drawable.vobolo_left_round_seen);
                    check.setBackgroundResource(R.drawable.vobolo_right_round_seen);
                } else if (messageBean.getMessageType().equalsIgnoreCase("vsms")) {
                    voiceLayoutParent.setBackgroundResource(R.drawable.voice_left_round_seen);
                    check.setBackgroundResource(R.drawable.voice_right_round_seen);
                } else if (messageBean.getReceiverType().equalsIgnoreCase("tel")) {
                    voiceLayoutParent.setBackgroundResource(R.drawable.noniv_sender_left_round);
                    check.setBackgroundResource(R.drawable.noniv_sender_right_round);
                } else if (messageBean.messageReadCount == 0) {
                    voiceLayoutParent.setBackgroundResource(R.drawable.sender_left_round);
                    check.setBackgroundResource(R.drawable.sender_right_round);
                } else {
                    voiceLayoutParent.setBackgroundResource(R.drawable.sender_left_round);
                    check.setBackgroundResource(R.drawable.sender_right_round);
                }
            } else {
                if (messageBean.getMessageType().equalsIgnoreCase("vb")) {
                    if (messageBean.messageReadCount == 0) {
                        voiceLayoutParent.setBackgroundResource(R.drawable.vobolo_right_round);
                        check.setBackgroundResource(R.drawable.vobolo_left_round);
                    } else {
                        voiceLayoutParent.setBackgroundResource(R.drawable.vobolo_right_round_seen);
                        check.setBackgroundResource(R.drawable.vobolo_left_round_seen);
                    }
                } else if (messageBean.getMessageType().equalsIgnoreCase("vsms")) {
                    if (messageBean.messageReadCount == 0) {
                        check.setBackgroundResource(R.drawable.voice_left_round);
                        voiceLayoutParent.setBackgroundResource(R.drawable.voice_right_round);
                    } else {
                        check.setBackgroundResource(R.drawable.voice_left_round_seen);
                        voiceLayoutParent.setBackgroundResource(R.drawable.voice_right_round_seen);
                    }
                } else {
                    // The celebrity check reads the conversation's receiver type, not the
                    // message's, so conversation must be non-null on this path.
                    if ("celebrity".equals(conversation.receiverType)) {
                        if (messageBean.messageReadCount == 0) {
                            voiceLayoutParent.setBackgroundResource(R.drawable.vobolo_right_round);
                            check.setBackgroundResource(R.drawable.vobolo_left_round);
                        } else {
                            voiceLayoutParent.setBackgroundResource(R.drawable.vobolo_right_round_seen);
                            check.setBackgroundResource(R.drawable.vobolo_left_round_seen);
                        }
                    } else if ("tel".equalsIgnoreCase(messageBean.getReceiverType())) {
                        if (messageBean.messageReadCount == 0) {
                            voiceLayoutParent.setBackgroundResource(R.drawable.voice_right_round);
                            check.setBackgroundResource(R.drawable.voice_left_round);
                        } else {
                            voiceLayoutParent.setBackgroundResource(R.drawable.voice_right_round_seen);
                            check.setBackgroundResource(R.drawable.voice_left_round_seen);
                        }
                    }
                }
            }
        } else {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError("fixAudioColor() : null view");
        }

    }

    /**
     * A null gpBean shows nothing. Otherwise the dialog is shown and the engine is flagged that
     * the members dialog is up.
     */
    private void showGroupMembersDialog(GroupInfoBean gpBean) {

        if (gpBean != null) {
            AlertDialog.Builder builder = createDialogBuilder();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.group_members_dialog_list, null);
            Engine.getInstance().groupMembersDialogShown = true;
            final TextView title = (TextView) dialogView.findViewById(R.id.group_member_title_group_name);
            TextView date = (TextView) dialogView.findViewById(R.id.group_member_title_group_created_time);
            final ImageView iv = (ImageView) dialogView.findViewById(R.id.group_member_title_group_photo_img);
            LinearLayout llEdit = (LinearLayout) dialogView.findViewById(R.id.group_member_title_group_edit_ll);
            editImage = (ImageView) dialogView.findViewById(R.id.group_member_title_group_edit_img);
            editImage.setOnClickListener(clickListener);
            actionButton = (Button) dialogView.findViewById(R.id.group_member_title_group_edit_leave);
            actionButton.setOnClickListener(clickListener);
            llEdit.setOnClickListener(clickListener);

            // conversation and its profileBean must be non-null. The title, date and picture all
            // come from the conversation, not from gpBean.
            final ProfileBean pBean = conversation.profileBean;

            fillGroupUpdate(pBean);
            title.setText(pBean.dispName);
            title.setSelected(true);
            date.setText(getResources().getString(R.string.group_created_on) + " " + formatDate(pBean.date));
            final String picUrl = pBean.picLocalPath;
            // Both edit controls start hidden. An editable group shows only the edit image. A
            // non-editable group shows the action button only to a member whose status is exactly
            // "a".
            editImage.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            if (!gpBean.editable) {
                List<GroupBean> list = gpBean.groupMembersList;
                boolean isAdmin = false;
                long userId = Engine.getInstance().getFrontEnd().getUserId();
                // only the first entry of the current user decides
                for (GroupBean groupBean : list) {
                    if (groupBean.getMemberIvUserId() == userId) {
                        // TextUtils.equals tolerates a null status, which then counts as not "a".
                        isAdmin = TextUtils.equals(groupBean.getStatus(), "a");
                        break;
                    }
                }
                if (isAdmin) {
                    actionButton.setVisibility(View.VISIBLE);
                }
            } else {
                editImage.setVisibility(View.VISIBLE);
            }
            if (picUrl != null) {
                String fileStorgae = AppUtils.getStorageFolder(picUrl) + File.separator;

                if (!TextUtils.isEmpty(picUrl)) {
                    File outputDirFile = null;
                    // The picture is loaded only when contactImageExists returns true and the file
                    // exists at the storage folder plus the path.
                    if (AppUtils.contactImageExists(picUrl)) {
                        outputDirFile = new File(fileStorgae + picUrl);
                    }
                    try {
                        if (outputDirFile != null && outputDirFile.exists()) {
                            Bitmap bitmap = AppUtils.loadBitmapFile(outputDirFile.getAbsolutePath());
                            if (bitmap != null) {
                                iv.setImageBitmap(bitmap);
                                iv.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (OutOfMemoryError e) {

                    }
                }
            }
            final ListView groupMemberList = (ListView) dialogView.findViewById(R.id.lv_group_member);
            if (gpBean != null && gpBean.groupMembersList.size() > 0) {
                ArrayList<GroupBean> namedMembers = new ArrayList<>();
                for (int i = 0; i < gpBean.groupMembersList.size(); i++) {
                    if (!TextUtils.isEmpty(gpBean.groupMembersList.get(i).displayName)) {
                        namedMembers.add(gpBean.groupMembersList.get(i));
                    }
                }
                // Members are kept only if they have a display name. When at least one is kept,
                // groupInfo is replaced by the filtered copy and keeps the old editable flag, so
                // groupInfo must be non-null here. When none has a name, the adapter shows the
                // unfiltered gpBean list.
                if (namedMembers.size() > 0) {
                    GroupInfoBean groupInfoBean = new GroupInfoBean();
                    groupInfoBean.setGroupMembersList(namedMembers);
                    groupInfoBean.editable = groupInfo.editable;
                    groupInfo = groupInfoBean;
                    groupAdapter = new GroupInfoMembersAdapter(getApplicationContext(), groupInfoBean, clickListener);
                } else {
                    groupAdapter = new GroupInfoMembersAdapter(getApplicationContext(), gpBean, clickListener);
                }

                groupMemberList.setAdapter(groupAdapter);
                groupMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // This is the fallback profile when no stored profile exists. The member
                    // address serves as name suffix, contact address and formatting input. Any
                    // member type other than "iv" is treated as "tel", with ivUser set to 0.
                    private ProfileBean buildProfileFromGroupMember(GroupBean member) {
                        ProfileBean profile = new ProfileBean();
                        profile.dispName = member.displayName;
                        profile.ivUserId = member.memberIvUserId;
                        profile.picLocalPath = member.picLocalPath;
                        ProfileContactInfo info = new ProfileContactInfo();
                        profile.nameSuffix = member.displayAddress;
                        String formattedNumber = profile.displayFormattedNumber = AppUtils.getFormattedNumber(
                                ConversationActivity.this.getApplicationContext(), member.displayAddress, member.displayAddress);
                        info.contactId = member.displayAddress;
                        info.formattedNumber = formattedNumber;
                        info.ivUserId = member.memberIvUserId;
                        if ("iv".equals(member.memberType)) {
                            profile.ivFlag = 1;
                            profile.setContactType("iv");
                            info.setType("iv");
                        } else {
                            profile.ivFlag = 0;
                            profile.setContactType("tel");
                            info.setType("tel");
                        }
                        ArrayList<ProfileContactInfo> infoList = new ArrayList<>();
                        infoList.add(info);
                        profile.contactInfo = infoList;
                        return profile;
                    }

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        dismissPopups();

                        // The click position is looked up in namedMembers, which holds only the members
                        // with a non-empty display name.
                        GroupBean data = (GroupBean) namedMembers.get(position);
                        // Tapping the entry whose address matches the user's own primary number
                        // does nothing beyond closing popups.
                        if (!Engine.getInstance().getFrontEnd().getPrimaryPhoneNumber().equals(data.displayAddress.trim())) {
                            // check if already have conversation
                            conversation = Engine.getInstance().getNotificationManager().getConversation(String.valueOf(data.memberIvUserId));
                            // An existing conversation is reused only when its name suffix equals
                            // the tapped member's trimmed address. Otherwise a profile is looked
                            // up and a conversation is built from it.
                            if (conversation != null && data.displayAddress.trim().equals(conversation.profileBean.nameSuffix)) {
                                // so we will open chat screen
                                if (Engine.getInstance().getFrontEnd().getHiddenUserIds().contains(conversation.receiverId)) {
                                    ChatTilesDataMgr.getInstance().removeFromHiddenUserIds(conversation.receiverId);
                                }

                                Engine.getInstance().getNotificationManager().setActiveConversation(conversation);
                                Engine.getInstance().getNotificationManager().setUIEventType(1);
                                showFavouritesOnly = false;
                                initConversation();
                                reloadChatList();
                                chooserDialog.dismiss();

                            } else {
                                ProfileBean profileBean = ProfileUtil.getInstance().getProfileWithContactInfo(String.valueOf(data.displayAddress), Long.valueOf(data.memberIvUserId));
                                if (profileBean == null) {
                                    profileBean = buildProfileFromGroupMember(data);
                                }
                                String receiverType = profileBean.contactType;
                                // so we will create a new conversation
                                long receiverId = profileBean.ivUserId;

                                if (!TextUtils.isEmpty(receiverType)) {
                                    String receiverIdText;
                                    // The receiver id is the IV user id when it is positive,
                                    // otherwise the profile's contact id.
                                    if (receiverId > 0) {
                                        receiverIdText = String.valueOf(receiverId);
                                    } else {
                                        receiverIdText = String.valueOf(profileBean.getContactId());
                                    }


                                    if (!TextUtils.isEmpty(receiverIdText)) {
                                        // check with notification table if already we have any such entry
                                        conversation = Engine.getInstance().getNotificationManager().getConversation(receiverIdText);
                                        // The conversation from the notification table is kept
                                        // only when its address matches. Otherwise a fresh bean is
                                        // filled from the profile.
                                        if (conversation == null || !data.displayAddress.trim().equals(conversation.profileBean.nameSuffix)) {
                                            conversation = new ConversationBean();
                                        }
                                        conversation.profileBean = profileBean;
                                        conversation.setReceiverType(receiverType);
                                        conversation.setReceiverId(receiverIdText);

                                        // A hidden receiver is removed from the hidden ids before
                                        // the conversation becomes active.
                                        if (Engine.getInstance().getFrontEnd().getHiddenUserIds().contains(conversation.receiverId)) {
                                            ChatTilesDataMgr.getInstance().removeFromHiddenUserIds(conversation.receiverId);
                                        }
                                        Engine.getInstance().getNotificationManager().setActiveConversation(conversation);
                                        Engine.getInstance().getNotificationManager().setUIEventType(1);
                                        showFavouritesOnly = false;
                                        initConversation();
                                        reloadChatList();
                                        chooserDialog.dismiss();
                                    }

                                }
                            }


                        }

                    }
                });
            }
            final Button dialogCloseButton = (Button) dialogView.findViewById(R.id.closeDialog);
            dialogCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((chooserDialog != null) && chooserDialog.isShowing()) {
                        chooserDialog.dismiss();
                    }
                    // dismiss() does not fire the OnCancelListener set below, so the close button
                    // has to re-enable these four controls itself. Both paths must restore the
                    // same set of views.
                    profileLayout.setClickable(true);
                    attachButton.setClickable(true);
                    contactPhoto.setClickable(true);
                    callLayout.setClickable(true);
                }
            });

            builder.setView(dialogView);
            chooserDialog = builder.create();
            // A window feature has to be requested before the dialog is shown, so this call must
            // stay between create() and show().
            chooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            chooserDialog.show();

            // Detect the dialog being canceled
            chooserDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    profileLayout.setClickable(true);
                    attachButton.setClickable(true);
                    contactPhoto.setClickable(true);
                    callLayout.setClickable(true);
                }
            });

        }
    }


    private void saveMessage(MessageBean mBean) {
        ObjectMapper mp = new ObjectMapper();
        // Null fields are left out of the JSON.
        mp.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);
        String jsonBean = null;
        try {
            // A serialization failure is printed and leaves jsonBean null, so nothing is saved.
            jsonBean = mp.writeValueAsString((mBean));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(jsonBean)) {
            // Content type "t" goes to the text store, and every other type goes to the media
            // store.
            if ("t".equals(mBean.getMessageContentType())) {
                Engine.getInstance().getFrontEnd().saveTextMessageJson(jsonBean);
            } else {
                Engine.getInstance().getFrontEnd().saveMediaMessageJson(jsonBean);
            }
        }

    }

    private void playDownloadedVoice(MessageBean messageBean, int resultCode) {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("playDownloadedVoice() : ENTER");
        if (messageBean != null) {

            // isDelayed is true when the message flow equals contactName. fixAudioColor reads it,
            // so it must be set before that call.
            isDelayed = messageBean.getMessageFlow().equalsIgnoreCase(contactName);

            ConvVoiceBarComponent voiceCoustomLayout = findVoiceBar(resultCode);
            TextView duration = null;

            if (voiceCoustomLayout != null) {
                duration = voiceCoustomLayout.durationText;
                voiceCoustomLayout.setDownloadProgressBarVisibility(View.GONE);
                // if app is not ready return
                if (!Engine.sAppReady) return;
            }
            audioPlayer = AudioPlayer.getInstance();
            // Any current playback is stopped even when no voice bar was found, although the check
            // below then starts nothing new.
            audioPlayer.stop();

            String mediaPath = messageBean.getMessageLocalPath();
            // With no stored local path, the media path is searched by message id and flow with
            // the "pcm" extension.
            if (TextUtils.isEmpty(mediaPath)) {
                mediaPath = MessageUtils.findMediaFilePath(messageBean.messageId, messageBean.messageFlow, "pcm");
            }
            int vdur = messageBean.getDuration();
            // Playback needs an existing recorder that is not recording, a voice bar, a non-empty
            // path and a positive duration.
            if (audioRecorder != null && (audioRecorder.getState() != ExtAudioRecorder.RecordState.RECORDING) && (voiceCoustomLayout != null) && !TextUtils.isEmpty(mediaPath) && vdur > 0) {
                fixAudioColor(duration, null, backIcon, messageBean);
                audioPendingPlay = true;
                // The play duration is scaled by 1000 before it is passed on, e.g. 12 becomes
                // 12000.
                audioPlayer.play(audioRoute, mediaPath, messageBean.getVoicePlayDuration() * 1000, this);
                // If audio is already playing, playback is reset to the player's current position.
                // Otherwise the bar is styled and started from this message.
                if (audioPlaying) {
                    resetVoicePlayback(audioPlayer.getCurrentPosition());
                } else {
                    applyVoiceBarStyle(messageBean, voiceCoustomLayout);
                    voiceCoustomLayout.startPlayback(uiHandler, messageBean);
                }

                clearPending();
            }
        }
    }

    private void requestTranscription(final MessageBean messageBean, final AppCompatImageButton toTextPlayButton) {

        // A call limit below 2 blocks the request before the network is checked. Only a request
        // that is actually queued bumps the request count and the analytics counter.
        if (AppUtils.getCallLimit() < 2) {
            showToast(getResources().getString(R.string.trans_insufficient_credits_msg), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
        } else if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
            // no connection
            showToast(AppUtils.getNetworkStrengthMessage(getApplicationContext()), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
        } else {
            com.welravo.instavoice.network.UiEvent uiEvent = new com.welravo.instavoice.network.UiEvent();
            TransBean transBean = new TransBean();
            transBean.setMessageId(messageBean.messageId);
            transBean.setTransGuid(messageBean.transGuid);
            transBean.setTransReqStatus("n");
            uiEvent.baseBean = transBean;
            Engine.getInstance().addEngineEvent(1, 166, uiEvent);
            Engine.getInstance().contactSyncHelper.transcriptionRequestCount++;
            AppUtils.incrementMixpanelCount("Voice-to-text requested");

            // The button is optional. A null button still sends the request.
            if (toTextPlayButton != null) {
                toTextPlayButton.setImageResource(R.drawable.ic_transcribing);
            }
        }
    }

    /**
     * Styling applies only to flow "r", unread messages and a non-null bar.
     */
    private void applyVoiceBarStyle(MessageBean messageBean, ConvVoiceBarComponent voiceCoustomLayout) {
        if ("r".equalsIgnoreCase(messageBean.getMessageFlow())) {
            if (messageBean.messageReadCount == 0) {
                if (voiceCoustomLayout != null) {
                    voiceCoustomLayout.durationText.setTypeface(null, Typeface.NORMAL);
                    // Later checks override earlier ones. For example, a "vsms" message to a "tel"
                    // receiver ends with 3, not 8.
                    int imgPlayPause = 2;
                    if ("tel".equals(messageBean.receiverType)) {
                        imgPlayPause = 8;
                    }
                    if ("celebrity".equals(messageBean.messageType)) {
                        if (messageBean.messageReadCount == 0) {
                            imgPlayPause = 5;
                        } else {
                            imgPlayPause = 6;
                        }
                    }
                    if ("vsms".equalsIgnoreCase(messageBean.messageType)) {
                        imgPlayPause = 3;
                    }
                    voiceCoustomLayout.changeBackgroundStyle(imgPlayPause, messageBean.isLocal(), messageBean.messageId);
                }
            }
        }
    }

    /**
     * One GroupUpdateDisplayBean is created lazily and then overwritten on each call. It takes the
     * group id from the current conversation.
     */
    private void fillGroupUpdate(ProfileBean pBean) {
        if (groupUpdate == null) {
            groupUpdate = new GroupUpdateDisplayBean();
        }
        groupUpdate.displayName = pBean.dispName;
        groupUpdate.groupId = conversation.receiverId;
        groupUpdate.picLocalPath = pBean.picLocalPath;
    }

    @SuppressLint("ResourceAsColor")
    private void showTranscriptionResult(SpeechResponse sbean) {
        // languageCode carries the result status here and must be non-null. A success with a null
        // transcript changes no view.
        if (sbean.languageCode.equals("conn_sucess")) {
            if (sbean.transcript != null) {
                loadingLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                searchField.setText(sbean.transcript);
            }
        } else {
            if (sbean.languageCode.equals("blank_data")) {
                loadingLayout.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(getResources().getString(R.string.transcription_error_blank));
            } else {
                loadingLayout.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(getResources().getString(R.string.transcription_error_connection));
            }
        }
    }

    private void handleLongId(Long longId) {}

    private void showDeleteResult(Object object) {

        // A null response shows nothing.
        if (object != null) {
            DeleteMsgResponse bean = (DeleteMsgResponse) object;
            // A null revoke flag counts as false and shows the delete error rather than the
            // withdraw error.
            if (bean.getIsRevoke() != null && bean.getIsRevoke()) {
                showToast(getString(R.string.msg_not_withdraw_error), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
            } else {
                showToast(getString(R.string.msg_not_deleted_error), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
            }

        }
    }
	protected boolean reloadChatList;
	private int messageCount;
	private PopupWindow attachPopup;

	private final int initialHeight = 0;

	private final int fadeDelay = 300;

	private final int sentVoiceMsgWidth = 200;

	private final int receivedVoiceMsgWidth = 200;

	private final int scrollThreshold = 1;

	private final int swipeMinDistance = 120;

	private final int swipeMaxOffPath = 250;

	private final float swipeVelocityThreshold = 200.0F;

	private boolean isPublic;

	private String currentTag;

	private ImageView previewImage;


	/**
	 * Type 1 sends text and needs a non-empty message, type 2 builds a location request, and type
	 * 3 sends text with subType. Any other type adds nothing, but handleLongId(2L) still runs at
	 * the end.
	 */
	private void sendTextMsg(String messageText,
			int messagePurposeTypeOrMessageType, int purpose0rIv_userId,
			int conf0rRefId, String subType) {
		
		if(Engine.debugLog){
		WelravoApp.getAppHelper().debug(
				"sendTextMsg() : ENTER + msgCount=" + messageCount); 
		}

		
		if ((messagePurposeTypeOrMessageType == 1 && !TextUtils
				.isEmpty(messageText))
				|| (messagePurposeTypeOrMessageType == 2)|| (messagePurposeTypeOrMessageType == 3)) {			
			showFavouritesOnly = false;
			MessageBean currentMsgBean = null;
			
			if (messagePurposeTypeOrMessageType == 1) {				
				currentMsgBean = buildOutgoingMessage(messageText, false, null);
			} else if (messagePurposeTypeOrMessageType == 2) {				
				currentMsgBean = buildLocationRequest(purpose0rIv_userId, messageText, conf0rRefId);
				// A null location request aborts before the list, the input box or handleLongId
				// are touched.
				if(currentMsgBean == null)
					return;
			} else if(messagePurposeTypeOrMessageType == 3) {
				currentMsgBean = buildOutgoingMessage(messageText, true, subType);
			}
           
			if(messages == null) {
				messageCount = 0;
				messages = new ArrayList<BaseBean>();
			}
			lastRequestCode = 2;
			
			animatePanelSwitch();
			// The bean is added to the list before Engine.sendMessage so it shows at once, and
			// messageCount is re-synced from the list size.
			messages.add(currentMsgBean);
            
			messageCount = messages.size();
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().debug(
						"sendTextMsg() : msgCount is : " + messageCount);

			}

			updateChatViewVisibility();
			
			if (chatAdapter == null) {
				if(Engine.debugLog){
				WelravoApp.getAppHelper().debug("sendTextMsg() : creating new list adapter for conversation view.");
				}
				 
				// The adapter is built on this same messages list, so later adds are visible to it
				// after notifyDataSetChanged.
				chatAdapter = new ConversationListAdapter(getApplicationContext(),
						messages, null, getScreenWidth(),
						ConversationActivity.this, itemClickListener,
						itemLongClickListener, conversationType);
				messageList.setAdapter(chatAdapter);
			} else {
				if(Engine.debugLog){
				WelravoApp.getAppHelper().debug(
						"sendTextMsg() : notifying dataset changed to the list adapter.");
				}
				chatAdapter.setMessageList(messages);
				chatAdapter.notifyDataSetChanged();
			}
			
			messageList.smoothScrollToPosition(messages.size());
			Engine.getInstance().sendMessage(currentMsgBean);
			messageInput.setText("");
			// Sending to a receiver takes it out of the hidden-users set, so its chat tile can
			// appear again.
			ChatTilesDataMgr.getInstance().removeFromHiddenUserIds(
					currentMsgBean.receiverId);
		}
		// Runs whether or not a message was sent.
		handleLongId(2L);

	}

	private void toggleExpansion(String textState, TextView tv,
			ImageView avatar_iv, TextView messagePartDisp, MessageBean favBean) {
		final String messageText = favBean.messageContent;
		// The tag holds the current state; it is flipped on both views before the text is redrawn
		// so the next tap takes the other branch.
		if (textState.equals(collapseTag)) {
			tv.setTag(expandTag);
			avatar_iv.setTag(expandTag);
			tv.setText(getResources().getString(R.string.inside_showmore));
			avatar_iv.setImageDrawable(BitmapCache.getIconDrawable(
					R.drawable.icon_expand, getApplicationContext()));
			// Precondition: messageContent must be at least 320 characters, or substring throws.
			// The collapsed form is the first 320 characters plus "...", 323 in all.
			String temp = messageText
					.substring(0, 320) + "...";
			attachmentHelper.setEmoticonText(messagePartDisp, temp,
					getApplicationContext(), favBean);
		} else {
			tv.setTag(collapseTag);
			avatar_iv.setTag(collapseTag);
			tv.setText(getResources().getString(R.string.inside_showless));
			avatar_iv.setImageDrawable(BitmapCache.getIconDrawable(
					R.drawable.icon_collapse, getApplicationContext()));
			attachmentHelper.setEmoticonText(messagePartDisp, messageText,
					getApplicationContext(), null);
		}
	}

	private void handleMenuOption(String tag, MessageBean chatMessageBean) {
		if (tag != null) {
			if (getResources().getString(R.string.like_option).equals(tag)
					|| (getResources().getString(R.string.unlike_option)
							.equals(tag))) {
				// Message state 3 is treated as unsent here and in the other options, and those
				// options are refused for it.
				if (3 == selectedMessage.getMessageState()) {
					showNotice(
							getString(R.string.unsent_msg_feature_not_available),
							49, false, 0);
					clearSelection();
				} else if (!AppUtils
						.isNetworkAvailable(getApplicationContext())) {
					showNotice(AppUtils
							.getNetworkStrengthMessage(getApplicationContext()),
							49, false, 0);
				} else {
					if (selectedMessage == null) {
						if (Engine.debugLog) {
							WelravoApp
									.getAppHelper()
									.error("onClick() : like clicked : favourite bean is null.");

						}
					}
					if ("mc".equals(selectedMessage.messageType)) {
						showNotice(
								getString(R.string.feature_not_available),
								49, false, 0);
					} else{
						toggleLike();
					}
				}
		
			} else if (getResources().getString(R.string.share_via_instavioce)
					.equals(tag)) {
				if(!TextUtils.isEmpty(selectedMessage.messageSubType) && selectedMessage.messageSubType.equals("avs") && "mc".equals(selectedMessage.messageType)){
					showNotice(getString(R.string.feature_not_available),
							49, false, 0);
				}else if (selectedMessage.isIvUser) 
					showNotice(
							getString(R.string.loc_feature_not_available),
							49, false, 0);
				else if (3 == selectedMessage.getMessageState()) {
					showNotice(
							getString(R.string.unsent_msg_feature_not_available),
							49, false, 0);
				} else if (!AppUtils
						.isNetworkAvailable(getApplicationContext())) {
					showNotice(AppUtils
							.getNetworkStrengthMessage(getApplicationContext()),
							49, false, 0);
				} else {
					// A message with ID 0 is not registered as shared. If ensureShareable returns
					// false, the share sheet is not opened.
					if (selectedMessage != null
							&& selectedMessage.getMessageId() != 0) {
						if (!ensureShareable(selectedMessage.messageId)) {
							return;
						}
						Engine.getInstance()
								.getNotificationManager()
								.setSharedMessage(
										selectedMessage);
					}
					Engine.getInstance()
					.getShareHelper().openShareOptions(this, 19, false,
							5);

					
				}
			} else if (getResources().getString(R.string.share_on_social_network)
					.equals(tag)) {
				if(!TextUtils.isEmpty(selectedMessage.messageSubType) && selectedMessage.messageSubType.equals("avs") && "mc".equals(selectedMessage.messageType)){
					showNotice(getString(R.string.feature_not_available),
							49, false, 0);
				}else if (selectedMessage.isIvUser) 
					showNotice(
							getString(R.string.loc_feature_not_available),
							49, false, 0);
				else if (3 == selectedMessage.getMessageState()) {
					showNotice(
							getString(R.string.unsent_msg_feature_not_available),
							49, false, 0);
				} else if (!AppUtils
						.isNetworkAvailable(getApplicationContext())) {
					showNotice(AppUtils
							.getNetworkStrengthMessage(getApplicationContext()),
							49, false, 0);
				} else {
					if (selectedMessage != null
							&& selectedMessage.getMessageId() != 0) {
						if (!ensureShareable(selectedMessage.getMessageId())) {
							return;
						}
					}
					showLongPressMenu();
					
				}
			} else if (getResources().getString(R.string.copy_option).equals(tag)) {
				if (3 == selectedMessage.getMessageState()) {
					clearSelection();
					showNotice(
							getString(R.string.unsent_msg_feature_not_available),
							49, false, 0);

				} else {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					if (selectedMessage.getMessageContent() != null) {
						clipboard.setText(selectedMessage.getMessageContent());
						showNotice(getResources().getString(
								R.string.inside_text_copied), 48,
								false, 0);
					}
					hideAttachmentMenu();
					clearSelection();
				}
			} else if (getResources().getString(R.string.call_option).equals(tag)) {
				// The call option needs fromPhoneNumberNew to be set even for flow "s", where
				// callToNum is the number dialled.
				if (!TextUtils.isEmpty(selectedMessage.fromPhoneNumberNew)) {
					if ("s".equals(selectedMessage.messageFlow)) {
						callNumber(selectedMessage.callToNum);
					} else {
						callNumber(selectedMessage.fromPhoneNumberNew);
					}
				}
				clearSelection();
			} else if (getResources().getString(R.string.withdraw_option).equals(tag)) {
				if (3 == selectedMessage.getMessageState()) {
					showNotice(
							getString(R.string.unsent_msg_feature_not_available),
							49, false, 0);
					clearSelection();
				} else if (conversationType == 4
						|| conversationType == 3) {
					showNotice(
							getString(R.string.withdraw_feature_not_available),
							49, false, 0);
					clearSelection();

				} else if (!AppUtils
						.isNetworkAvailable(getApplicationContext())) {
					showNotice(AppUtils
							.getNetworkStrengthMessage(getApplicationContext()),
							49, false, 0);
				} else {
					hideAttachmentMenu();
					clearSelection();
					Engine.getInstance()
							.getNotificationManager()
							.showConfirmDialog(
									getString(R.string.with_draw),
									ConversationActivity.this, selectedMessage,
									"Conversation");

				}
			} else if (getResources().getString(R.string.delete_option).equals(tag)) {
				// Celebrity conversations cannot delete messages.
				if("celebrity".equals(conversation.receiverType)){
					showNotice(
								getString(R.string.feature_not_supported),
								49, false, 0);
					clearSelection();
				}else if (selectedMessage.getMessageId() == 0
						|| AppUtils
								.isNetworkAvailable(getApplicationContext())) {
					hideAttachmentMenu();
					clearSelection();
					Engine.getInstance()
							.getNotificationManager()
							.showConfirmDialog(
									getString(R.string.group_button_delete),
									ConversationActivity.this, selectedMessage,
									"Conversation");

				} else {
					showNotice(AppUtils
							.getNetworkStrengthMessage(getApplicationContext()),
							49, false, 0);
				}
			}
		}
	}

	private void applyContactReceivers(
			ArrayList<com.welravo.instavoice.reqbean.ContactIdList> contactIDList) {
		String receiverType = null;
		String receiverId = null;
		ArrayList<String> contactIDs = new ArrayList<String>();
		// Entries with an empty contact or the user's own contact are skipped. When several
		// remain, the last one sets receiverId and receiverType.
		for (com.welravo.instavoice.reqbean.ContactIdList iv : contactIDList) {
			String contact = iv.getContact();
			if (!TextUtils.isEmpty(contact)
					&& !(contact.equalsIgnoreCase(Engine.getInstance()
							.getFrontEnd().getUserContact()))) {
				receiverId = iv.getContact();
				String contactID = iv.getContact_id();
				receiverType = iv.getType();
				contactIDs.add(contactID);
				// The growing ID list is pushed to the group engine on every match, not once after
				// the loop.
				Engine.getInstance().getGroupEngine()
						.updateContactIds(contactIDs);
			}
		}
		// No other participant: the conversation falls back to the user's own notes
		if (receiverId == null) {
			receiverId = Engine.getInstance().getFrontEnd().getUserContact();
			receiverType = "notes";
			conversationType = 3;
		}
		conversation.setReceiverType(receiverType);
		conversation.setReceiverId(receiverId);
		Engine.getInstance().getNotificationManager().setCurrentConversation(conversation);
		Engine.getInstance().getNotificationManager()
				.setUIEventType(1);
	}

	/**
	 * All of the work below runs only when chatList is non-empty; an empty or null list leaves the
	 * adapter, the scroll position and the engine untouched.
	 */
	private void showChatList(ArrayList<BaseBean> chatList,
			boolean totalRefresh) {
		if(chatList!=null && chatList.size()>0){
			if(chatAdapter ==null){
				if (Engine.debugLog)
				{
					WelravoApp.getAppHelper().debug("loadChatList() : creating list adapter");
				}
				if(showFavouritesOnly){
					ArrayList<BaseBean> favMsg = new ArrayList<BaseBean>();
					for (int i = 0; i < chatList.size(); i++) {
						MessageBean tmpBeab =  (MessageBean)chatList.get(i);
						if (tmpBeab.getLikedStatus() == 1)
							favMsg.add(tmpBeab);
					}
					chatAdapter = new ConversationListAdapter(ConversationActivity.this, favMsg, null, getScreenWidth(), ConversationActivity.this ,itemClickListener, itemLongClickListener, conversationType);
				}else{
					chatAdapter = new ConversationListAdapter(ConversationActivity.this, chatList, null, getScreenWidth(), ConversationActivity.this ,itemClickListener, itemLongClickListener, conversationType);
				}
				messageList.setAdapter(chatAdapter);
				chatAdapter.notifyDataSetChanged();
			}else{
				if (Engine.debugLog)
				{
					WelravoApp.getAppHelper().debug("loadChatList() : reusing list adapter");
				}
				
			
			
			chatAdapter.setMessageList(Engine.getInstance().getNotificationManager()
					.getCurrentMessages());

			ArrayList<BaseBean> likedMsg = new ArrayList<BaseBean>();

			for (int i = 0; i < chatList.size(); i++) {
				MessageBean tmpBeab =  (MessageBean)chatList.get(i);
				if (tmpBeab.getLikedStatus() == 1)
					likedMsg.add(tmpBeab);
			}

			if(showFavouritesOnly){
				List<BaseBean> msgList = null;
				msgList = chatAdapter.getMessageList();
				chatAdapter.setMessageList(likedMsg);
				chatAdapter.notifyDataSetChanged();
				if(refreshTask != null){
					// The scroll target is the size of the list the adapter held before the swap,
					// so the view moves to where the old content ended. It is skipped while a
					// pull-to-refresh is in progress or when totalRefresh is false.
					if(!refreshTask.isRefreshing() && totalRefresh)
						smoothScrollList(msgList !=null ?msgList.size():0);

				}else{
					if(totalRefresh)
						smoothScrollList(msgList !=null ?msgList.size():0);
				}

			}else{

				List<BaseBean> msgList = null;
				msgList = chatAdapter.getMessageList();
				chatAdapter.setMessageList(chatList);
				chatAdapter.notifyDataSetChanged();
				if(refreshTask != null){
					if (!refreshTask.isRefreshing() && totalRefresh)
						smoothScrollList(msgList != null ? msgList.size() : 0);
				}else{
					if(totalRefresh)
						smoothScrollList(msgList !=null ?msgList.size():0);
				}


			}
		}
		
		Engine.getInstance().getMessageEngine()
				.updateConversation(5);

		chatAdapter.notifyDataSetChanged();
		// Whatever list was set above, the adapter finishes holding the notification manager's
		// current messages.
		chatAdapter.setMessageList(Engine.getInstance().getNotificationManager()
				.getCurrentMessages());

		if (isPublic && (chatList.size() > 0)) {
			// One-shot delayed redraw 200 ms after the first non-empty load; isPublic is cleared
			// so later loads do not repeat it.
			uiHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					chatAdapter.notifyDataSetChanged();
					
				}
			}, 200);
			isPublic =false;
		}

		}
	}

	private void showLeaveGroupDialog(final boolean showProfileUponDismiss) {
		AlertDialog.Builder alertDialog = getDialogBuilder();
		// The dialog cannot be dismissed by back or an outside tap, so one of the two buttons
		// always runs.
		alertDialog.setCancelable(false);
		alertDialog.setTitle(getString(R.string.leave_group_title));
		alertDialog.setMessage(getString(R.string.leave_group_message));
		alertDialog.setPositiveButton(
						getString(R.string.leave_group_postive_btn),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The leave request is sent only with a network; otherwise only a
								// notice is shown.
								if (AppUtils
										.isNetworkAvailable(getApplicationContext())) {
									dialog.dismiss();

									showToast(getString(R.string.loading));
									Engine.getInstance()
											.getCallEngine()
											.updateGroupMembership(groupUpdate.groupId,
													groupUpdate.displayName,
													String.valueOf(Engine
															.getInstance()
															.getFrontEnd()
															.getUserId()),
													"l", "iv");
								}else{
									showNotice(
											AppUtils.getNetworkStrengthMessage(getApplicationContext()),
											49, false, 0);
								}


							}
						});

		alertDialog.setNegativeButton(
				getString(R.string.leave_group_negative_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// On cancel, either the profile is opened or the header views are made
						// clickable again.
						if (showProfileUponDismiss) {
							handleProfileClick();
						} else {
							profileLayout.setClickable(true);
							attachButton.setClickable(true);
							contactPhoto.setClickable(true);
							callLayout.setClickable(true);
						}
					}
				});
		// Only one chooser dialog is kept; a shown one is dismissed before the reference is
		// replaced.
		if (chooserDialog != null && chooserDialog.isShowing()) {
			chooserDialog.dismiss();
		}
		chooserDialog = alertDialog.create();
		chooserDialog.show();

	}

	/**
	 * x and y are screen coordinates, and both edges are inclusive. A view at (10,20) with width
	 * 100 accepts x from 10 to 110.
	 */
	private boolean isPointInView(View v, int x, int y) {
		int pos[] = new int[2];
		v.getLocationOnScreen(pos);
		int ax = pos[0];
		int ay = pos[1];
		int a_width = v.getWidth();
		int a_height = v.getHeight();
		if (x >= ax && x <= (ax + a_width) && y >= ay && y <= (ay + a_height)) {
			return true;
		}
		return false;
	}

	private boolean checkEngineResponse(ChatResult chatResult) {
		boolean flag = false;
		if (chatResult != null) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().info(
						"checkEngResp() : engine response code : "
								+ chatResult.responseCode);

			}
			// Only code 100 replaces messages and returns true. Codes -10005 and 101 only change
			// the empty-view text, and any other code just refreshes visibility.
			if (chatResult.responseCode == 100) {
				messages = chatResult.items;
				// The list may come back null; messageCount then keeps its old value.
				if(messages != null)
				messageCount = messages.size();
				loadImageList();
				flag = true;
			} else if (chatResult.responseCode == -10005) {
				emptyChatView.setText(getString(R.string.no_messages));
			} else if (chatResult.responseCode == 101) {
				emptyChatView.setText(getString(R.string.loading));
			}
			updateChatViewVisibility();
		} else {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().info(
						"checkEngResp() : engine response null  ");

			}

		}
		return flag;
	}

	/**
	 * The popup is checked first; the result is true if either the popup or the dialog is showing.
	 */
	private boolean isPopupShowing()
	{
		if ((attachPopup != null) && (attachPopup.isShowing()))
		{
			return attachPopup.isShowing();
		} else if ((dialog != null) && (dialog.isShowing()))
		{
			return dialog.isShowing();
		} else return false;
	}

	private void hideAttachmentMenu() {
		if (bottomPanel != null) {
			if (bottomPanel.getVisibility() == View.VISIBLE) {
				bottomPanel.setVisibility(View.GONE);
			}
			setIconResource(tabIcon, R.drawable.attachment);
		}

	}

	private void processInterruptMessages() {
		String interuptAudioMesg = Engine.getInstance().getFrontEnd()
				.getInterruptedAudioMessage();
		String interuptTextMesg = Engine.getInstance().getFrontEnd()
				.getInterruptedTextMessage();
		if(Engine.debugLog){
		WelravoApp.getAppHelper().debug(
				"processInteruptMessages() : interuptAudioMesg :: "
						+ interuptAudioMesg + " interuptTextMesg ::  "
						+ interuptTextMesg);
		}

		if (!TextUtils.isEmpty(interuptAudioMesg)) {
			sendInterruptedMessage(interuptAudioMesg);
		}
		if (!TextUtils.isEmpty(interuptTextMesg)) {
			setInterruptedTextMessage(interuptTextMesg);
		}
	}

	private void limitInputLength() {

		InputFilter[] FilterArray = new InputFilter[1];
		// Caps typed input at 8000 characters. The cursor is then put at the end of any existing
		// text.
		FilterArray[0] = new InputFilter.LengthFilter(
				8000);
		messageInput.setFilters(FilterArray);
		Selection.setSelection(messageInput.getText(), messageInput.getText()
				.length());
	}
	
	private void handleIncomingIntent() {
		Intent startIntent = getIntent();
		String countryCodeup = startIntent.getStringExtra("annotation");
		String filePath = startIntent.getStringExtra("storeMessage");
		int videoDuration = startIntent.getIntExtra("duration", 0);
		String ivUserId = startIntent.getStringExtra("IV_USER_ID");
		// The extra is removed after reading, so a later read of this intent finds no user ID.
		startIntent.removeExtra("IV_USER_ID");
		sendImageMessage(AppUtils.createMessageBean(filePath,
				videoDuration, countryCodeup, ivUserId,
				conversation.receiverType, conversationType));
	}

	private void resetSendFlags() {
		inRefresh = false;
		isGroup = false;
	}
	
	private void refreshAttachmentViews() {
		View.OnClickListener listener;
		// Until isReady() is true the camera and attachment rows get a null listener, so taps on
		// them do nothing.
		if (isReady()) {
			listener = clickListener;
		} else {
			listener = null;
		}
		cameraContainer.setOnClickListener(listener);
		attachmentContainer.setOnClickListener(listener);

		avatarOne.setImageDrawable(BitmapCache.getIconDrawable(
				R.drawable.camera, this));

		tabIcon.setImageDrawable(BitmapCache.getIconDrawable(
				R.drawable.attachment, getApplicationContext()));

	}
	
	private void updateRecordButtons(){
		
		try {
			// Celebrity conversations hide the input bar and record button. INVISIBLE keeps their
			// layout space.
			if("celebrity".equals(conversation.receiverType)){
				bottomBar.setVisibility(View.INVISIBLE);
				recordButton.setVisibility(View.INVISIBLE);
			}else{
				bottomBar.setVisibility(View.VISIBLE);
				recordButton.setVisibility(View.VISIBLE);
			}
			// 0 is View.VISIBLE.
			keypadContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			
		}
	
	}
	
	private void hideRecordPanel() {
		// Runs 150 ms later. The record button margin is reset only if the emoji panel was still
		// visible, and then the panel is hidden and the window goes back to resize mode for the
		// keyboard.
		messageInput.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(emojiPanel.getVisibility() == View.VISIBLE){
					
					RelativeLayout.LayoutParams recordLayout = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
					recordLayout.bottomMargin = (int) getResources().getDimension(R.dimen.record_btn_default_margin);
					recordButton.setLayoutParams(recordLayout);
				
				}
				emojiPanel.setVisibility(View.GONE);
				 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		}, 150);
		
	}
	
	private void showKeyboard() {
		// Runs 200 ms later, and hideRecordPanel adds 150 ms more, so the emoji panel closes about
		// 350 ms after the call.
		messageInput.postDelayed(new Runnable() {
			
			@Override
			public void run() {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(messageInput, 0);
				bottomBar.setVisibility(View.VISIBLE);
				attachmentLayout.setVisibility(View.GONE);
				hideRecordPanel();
			}
		},200);
		
	}
	

	private void hideRecordPanelNow() {
		// A delay of 0 still runs on a later pass of the message loop, not inside this call.
		messageInput.postDelayed(new Runnable() {

			@Override
			public void run() {

				emojiPanel.setVisibility(View.GONE);
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		}, 0);

	}

	private void showKeyboardNow() {
		// Same steps as showKeyboard without the delays; the panel is hidden through the
		// zero-delay variant.
		messageInput.postDelayed(new Runnable() {

			@Override
			public void run() {

				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(messageInput, 0);
				bottomBar.setVisibility(View.VISIBLE);
				attachmentLayout.setVisibility(View.GONE);
				hideRecordPanelNow();
			}
		}, 0);

	}
    public static boolean isActive = true;
    /**
     * Recording limit in milliseconds: 120000 is 2 minutes. applyUserSettings may lower it to
     * 30000 or 60000.
     */
    private static int maxRecordingTime = 120000;
    private static int playbackPosition = 0;
    ProximityPlayer proximityPlayer;
    private TextView headerName;
    private final int swipeThresholdVelocity = 200;
    private final int swipeDelay = 300;
    private final float density = 1.0F;
    Long pendingMessageId;
    View contentView;
    TextView dialogTitleText;
    TextView dialogMessageText;
    ArrayList<String> pendingList;
    private ProgressBar loadingProgress;
    private ImageView contactImage;
    private boolean skipDraftSave;
    private TextView headerStatusText;
    private TextView callerNameView;
    private boolean isTyping;
    private int micLayoutState;
    private boolean isMessageLoading;
    private LinearLayout recordLayer;
    private int screenHeight;
    private boolean isConnectedFlag;
    private View.OnClickListener callItemClickListener;
    private RelativeLayout.LayoutParams bannerLayoutParams;
    private ConversationBean conv;
    private ProfileBean contactProfile;
    private boolean micLayoutLocked;
    private ViewTreeObserver.OnGlobalLayoutListener micLayoutListener;
    private boolean contactLoaded;
    private boolean blockedState;
    private RelativeLayout loadingPanel;
    private String contactNumber;
    private boolean callDialogPending;
    private RelativeLayout recordPanel;
    private ImageView rightMicImage;
    private int heightOffset;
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
            conversation = Engine.getInstance().getChatEngine().getConversation(receiverId);
            if (conversation != null) {
                Engine.getInstance().getChatEngine().setCurrentConversation(conversation);
                Engine.getInstance().getChatEngine().setLoadState(1);
                Engine.getInstance().getNotificationManager().setUIEventType(1);
            }
            Engine.getInstance().getChatEngine().loadCurrentChat();
        } else {
            conversation = Engine.getInstance().getChatEngine().getCurrentConversation();
            receiverId = "";
        }
        // Without a conversation there is nothing to show, so the home screen opens on tab 2 and
        // this screen closes.
        if (conversation == null) {
            Intent homeIntent = new Intent(this, HomeActivity.class);
            homeIntent.putExtra("selectedTab", 2);
            startActivity(homeIntent);
            finish();
        } else {
            skipDraftSave = false;
            initConversation();
            if (audioMode == 1) {
                isSpeakerOn = false;
                ((AudioManager) getSystemService("audio")).setMode(0);
            }
            contactLoaded = false;
            // This is true only when the conversation came from the intent's id. With no id,
            // receiverId is "" and a non-empty receiver id never matches it.
            setupConversation(conversation.getReceiverId().equalsIgnoreCase(receiverId));
            if (!TextUtils.isEmpty(conversation.receiverId) && conversation.receiverType.equals("g")) {
                Engine.getInstance().getGroupEngine().loadGroupMembers(conversation.receiverId);
            }
            refreshHeader();
            // Notification 555 is cleared once this conversation is open.
            AppUtils.cancelNotification(getApplicationContext(), 555);
            isActive = true;
            adjustTitleLayout();
            // When the screen is opened from a notification, any dialog left open from before is
            // dismissed.
            if (intent.getBooleanExtra("IS_NOTIFY_CLICK", false)) {
                Engine.getInstance().getChatEngine().markNotificationRead();
                resetViewState();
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
            updateRecordButtons();
            updateCallButtons();
            updateBlockedState(blockedState);
            // Input focus and cursor placement happen only when the bottom bar is already shown.
            if (bottomBar.getVisibility() == View.VISIBLE) {
                Selection.setSelection(messageInput.getText(), messageInput.getText().toString().length());
                attachmentLayout.setVisibility(View.GONE);
                // While the proximity player is active, the input does not take focus if the
                // record panel is showing.
                if (proximityListener.isActive()) {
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
            reloadChatList();
            refreshAttachmentViews();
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
        if (!TextUtils.isEmpty(conversation.receiverId) && conversation.receiverType.equals("g")) {
            UiEvent uiEvent = new UiEvent();
            uiEvent.profileId = conversation.receiverId;
            Engine.getInstance().addEngineEvent(1, 129, uiEvent);
            showProgressDialog(getString(R.string.loading));
        }
    }

    private void saveDraftOnPause() {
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
                    isSpeakerOn = true;
                    applySpeakerMode();
                } else if (bean.getDefaultVoiceMode().equalsIgnoreCase("Speakeroff")) {
                    isSpeakerOn = false;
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
                                - ConversationActivity.this.keyboardView.getHeight();
                    }
                    int[] location = new int[2];
                    ConversationActivity.this.rightMicImage.getLocationOnScreen(location);
                    ConversationActivity.this.micLayoutParams.leftMargin = location[0];
                    // location[1] is a screen coordinate, so the offset is added back to get the
                    // gap between the bottom of the mic and the bottom of the screen. With a
                    // content height of 1776, an offset of 144, a mic top of 1600 and a mic height
                    // of 120, the margin is 1776 - 1720 + 144 = 200.
                    int bottomMargin = ConversationActivity.this.keyboardView.getHeight() - (location[1]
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
        attachButton.setClickable(false);
        profileLayout.setClickable(false);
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
                    getContentResolver(), callDialog, conversation.getReceiverId(), clickListener);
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
                        ConversationActivity.this.attachButton.setClickable(true);
                        ConversationActivity.this.profileLayout.setClickable(true);
                    }
                }
            });
            builder.setView(view);
            if (conversationType != 3 && conversationType != 4) {
                // A celebrity profile shows only the number, with no list of call options.
                if ("celebrity".equalsIgnoreCase(profile.contactType)) {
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
                    ConversationActivity.this.attachButton.setClickable(true);
                    ConversationActivity.this.profileLayout.setClickable(true);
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
        uiEvent.baseBean = conversation;
        // A result of -10006 is reported as no network, and no loading row is shown.
        if (Engine.getInstance().addEngineEvent(1, 113, uiEvent) == -10006) {
            showStatus(getResources().getString(R.string.net_not_available), Gravity.TOP, false, 0);
        } else if (contentHeight <= chatContainer.getHeight()
                - (int) getResources().getDimension(R.dimen.loading_item_topmargin)) {
            headerPanel.setPadding(0,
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
            headerPanel.setPadding(0,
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

    /**
     * Labels for shareIconsWithBlog, matched by position.
     */
	static String shareLabels2[] = { "SHARE VIA", "FACEBOOK", "TWITTER",
			"BLOGS" };

	private int anchorWidth;
	  
	     Long nextTapTime ;

	final Runnable scheduledTask = null;

	private void setupTouchListeners() {
		keypadContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
			
				boolean isTouched = false;
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().debug("onTouch() :  ENTER " + event.getAction());
				}

				// isWakeHeld is set only by a record-button press made while the keyboard is
				// visible, so this listener acts only during such a press.
				if (isWakeHeld) {
					int width = getWindowManager().getDefaultDisplay().getWidth() / 2;
					switch (event.getActionMasked()) {

					case MotionEvent.ACTION_DOWN:
						// Taps arriving before the debounce window ends are ignored
						long current = System.currentTimeMillis();
						// A tap inside the window is dropped but also moves nextTapTime back to
						// its own time, so the window does not stretch. With a tap at 1000 ms and
						// a 300 ms window, the next accepted time is 1300; a tap at 1200 is
						// dropped and resets it to 1200, so a tap at 1250 goes through.
						if (current < nextTapTime) {
							nextTapTime = current;
							return isTouched;
						} else {
							nextTapTime = current + maxLength;
						}
						recorderView.setmicPosition(false);
						deleteIcon.setVisibility(View.VISIBLE);
						labelView.setText(R.string.swipe_record_btn);
						// For conversation type 31 without a Facebook connection the press is
						// consumed before any recording UI changes.
						if (!Engine.getInstance().getFrontEnd().isFacebookConnected()
								&& conversationType == 31) {
							showStatusMessage(
									getString(R.string.fb_not_connected),
									Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
							return true;
						}
						if (recordState == 0) {
							inputBar.setVisibility(View.GONE);
							cancelContainer.setVisibility(View.VISIBLE);
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources()
											.getDimension(
													R.dimen.record_keypad_ht)
											- (int) getResources().getDimension(
													R.dimen.m114dpforrec));
							applyTabHostLayout(params);
							profileContactPanel.setVisibility(View.VISIBLE);
							contactLayout.setVisibility(View.GONE);
							emojiPanel.setVisibility(View.VISIBLE);
							attachmentLayout.setVisibility(View.VISIBLE);
							attachPanel.setVisibility(View.GONE);
							// recordState becomes 1 only if recording really started, so a failed
							// start skips every stop and send path.
							if (startRecording()) {
								recordState = 1;
								
							}
							isConnectedFlag = false;
							if (Engine.debugLog) {
								WelravoApp.getAppHelper()
										.debug("ACTION_DOWN recording = 0:"
												+ recordState);
							}
						} else {
							// A new press while a hands-free recording is running sends it.
							if (recordState == 1 && isConnectedFlag) {
								stopRecording(false);
								sendAudioMessage();
								resetRecordingUi();
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// anchorWidth holds the press Y and anchorHeight the press X, both stored
						// on ACTION_DOWN of the record button. A positive result means the finger
						// moved up from where it was pressed.
						int moveDistance = profileContactPanel.getHeight()
								+ (int) getResources().getDimension(
										R.dimen.m114dpforrec)
								- ((int) event.getY() + anchorWidth);
						// The closed delete icon shows while the press point is in the right half
						// of the screen and the upward drag is still under the m57dpforrec
						// threshold.
						if (recordButton.getLeft() + anchorHeight >= width
								&& !(moveDistance > getResources().getDimension(
										R.dimen.m57dpforrec))) {
							deleteIcon.setImageDrawable(MemoryUtils.getDrawable(
									R.drawable.icon_chat_delete, getApplicationContext()));
						} else {
							deleteIcon.setImageDrawable(MemoryUtils.getDrawable(
									R.drawable.icon_delete_open, getApplicationContext()));
						}
						int x = (int) event.getX() - anchorHeight;
						adjustRecorderMargins(moveDistance, x);
						break;
					case MotionEvent.ACTION_UP:
						if (Engine.debugLog) {
							WelravoApp.getAppHelper().debug(
									"recordingBtnTouch() : ACTION_UP : ENTER");
						}
						int temp = keypadContainer.getHeight()
								- recordButton.getBottom();
						int buttonLeft = recordButton.getLeft();
						int cancelWidth = cancelContainer.getWidth();
						// Releasing with the button over the cancel area throws the recording away
						// instead of sending it.
						if (temp < cancelContainer.getHeight() && buttonLeft < cancelWidth) {
							isWakeHeld = false;
							if (recordState == 1 ) {
								stopRecording(true);
								showDeleteOverlay();
							}

							// Puts back the layout params saved on ACTION_DOWN before the gesture
							// ends.
							anchorView.setLayoutParams(keyboardLayoutParams);
							anchorView = null;
							return isTouched;
						}
						int upDistance = profileContactPanel.getHeight()
								+ (int) getResources().getDimension(
										R.dimen.m114dpforrec)
								- ((int) event.getY() + anchorWidth);
						if(isPointInView(cancelContainer, (int) event.getRawX(), (int) event.getRawY())){
							isWakeHeld = false;
							if (recordState == 1 ) {
								stopRecording(true);
								showDeleteOverlay();
							}

							anchorView.setLayoutParams(keyboardLayoutParams);
							anchorView = null;
							return isTouched;
						}
						

						// Dragging up past m57dpforrec locks recording hands-free: isConnectedFlag
						// is set and recording keeps running, and the next press sends it.
						if (upDistance > getResources().getDimension(
								R.dimen.m57dpforrec)) {
							if (Engine.debugLog) {
								WelravoApp.getAppHelper().debug(
										"recordingBtnTouch() : swipe right ");
							}
							if (recordState == 1) {
								v.startAnimation(createSlideAnimation(anchorHeight,
										true, width, recordButton.getLeft(),
										recordButton.getTop()));
								if (Engine.debugLog) {
									WelravoApp.getAppHelper()
											.debug("recordingBtnTouch() : swipe right and recording = 1");
								}
								isConnectedFlag = true;
							
								showHandsFreeHint();
								anchorView.setLayoutParams(keyboardLayoutParams);
								isWakeHeld = false;
								return true;
							}
						} else if (upDistance < getResources().getDimension(
								R.dimen.m57dpforrec)) {
							isWakeHeld = false;
							recorderView.setmicPosition(false);
							if (recordState == 1) {
								// Read the timer before stopping, since stopping may reset it.
								boolean timerStatus = recorderView.getTimerCount() == 0 ? true : false;
								stopRecording(false);
								playbackProgress = audioRecorder.getProgress();
								showVadDialog();
								if(timerStatus) {
									showHandsFreeHint();
									showRecordPanel();
								}
							} else {
								if (Engine.debugLog) {
									WelravoApp.getAppHelper()
											.info("recordingBtnTouch() : ACTION_MOVE contains record cancel.");
								}

							}
							anchorView.setLayoutParams(keyboardLayoutParams);
							anchorView = null;
							return isTouched;
						}
						if (recordState == 1) {
							if (isConnectedFlag) {
								return isTouched;
							} else if (!isConnectedFlag) {
								stopRecording(false);
								sendAudioMessage();
								resetRecordingUi();
								if (Engine.debugLog) {
									WelravoApp.getAppHelper().debug(
											"ACTION_UP recording = 1, !parked:"
													+ recordState);

								}
							} else if (Engine.debugLog) {
								WelravoApp.getAppHelper().debug(
										"ACTION_UP recording = 1 else:"
												+ recordState);
							}
						} else if (Engine.debugLog) {
							WelravoApp.getAppHelper().debug(
									"ACTION_UP else:recording" + recordState);
						}
						anchorView.setLayoutParams(keyboardLayoutParams);
						break;
					default:
						break;
					}
					updateChatViewVisibility();
					isTouched = true;
				}
				return isTouched;
			}
		});

		recordButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Any touch on the record button first stops the voice message that is playing.
				if(audioPlaying && audioPlayer != null){
					resetVoicePlayback(audioPlayer.getPosition());
				}
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_UP:
					// The permission message is shown only on release. The press is consumed
					// silently, so one prompt appears per tap.
					if (!PermissionUtils.hasPermissions(
							ConversationActivity.this,
							PermissionUtils.audioPermissions)) {
						showMessage(4, PermissionUtils.audioPermissions);
						return true;
					}
					anchorView = null;
					isWakeHeld = false;
					break;
				case MotionEvent.ACTION_DOWN:
					if (!PermissionUtils.hasPermissions(
							ConversationActivity.this,
							PermissionUtils.audioPermissions)) {
						return true;
					}
					// Recording is refused while a VoIP call is in progress.
					if (VoipService.callAccepted) {
						if (Engine.debugLog) {
							WelravoApp.getAppHelper()
									.info("startRecording() : VOIP Call is On going return");

						}
						recordState = 0;
						showStatusMessage(
								getResources().getString(
										R.string.voip_call_ongoing_msg),
								Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 1);
						return true;
					}
					anchorHeight = (int) event.getX();
					anchorWidth = (int) event.getY();
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) keypadContainer
							.getLayoutParams();
					layoutParams.height = ((int) getResources().getDimension(
							R.dimen.record_keypad_ht));
					keypadContainer.setLayoutParams(layoutParams);

					// With the keyboard hidden, isWakeHeld stays false, so the keypad listener
					// ignores the rest of this gesture.
					if (!isKeyboardVisible()) {
						showHandsFreeHint();
						showRecordPanel();
						return false;
					} else {
						anchorView = view;
						isWakeHeld = true;
						keyboardLayoutParams = view.getLayoutParams();
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed.
				return false;
			}
		});
	}

	private boolean resetRecordingUi() {
		// For this user type nothing is reset, so recordState and isConnectedFlag keep their
		// values.
		if ("celebrity".equals(conversation.receiverType)) {
			return false;
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
		layoutParams.bottomMargin = (int) getResources().getDimension(
				R.dimen.record_btn_default_margin);
		recordButton.setLayoutParams(layoutParams);
		recordButton.setVisibility(View.VISIBLE);
		attachmentLayout.setVisibility(View.GONE);
		emojiPanel.setVisibility(View.GONE);
		attachPanel.setVisibility(View.VISIBLE);
		keypadContainer.setVisibility(View.VISIBLE);
		countText.setVisibility(View.GONE);
		countText.setText("");
		// Returning to state 0 lets the next press start a new recording.
		recordState = 0;
		isConnectedFlag = false;
		profileContactPanel.setVisibility(View.GONE);
		headerBar.setVisibility(View.GONE);
		countText.setVisibility(View.GONE);
		updateChatViewVisibility();
		return true;
	}

	private void clearPending() {

	}
    /**
     * Index-aligned with shareLabels2, so entry i is the icon for label i. Both arrays must keep
     * the same length and order.
     *
	 * Same order as shareIcons, with one extra blog entry at the end. Index-based lookups must
	 * match whichever array is used.
     */
    static int[] shareIconsWithBlog = new int[]{
            com.welravo.instavoice.nbv2.R.drawable.share_via_app,
            com.welravo.instavoice.nbv2.R.drawable.fb_share,
            com.welravo.instavoice.nbv2.R.drawable.tw_share,
            com.welravo.instavoice.nbv2.R.drawable.blog
    };
    public static boolean actionsEnabled = true;
    protected boolean sdCardMounted;
    private int availableHeight;
    private final int bubbleWidth = 200;
    private final int cameraRequestCode = 3;
    private final int animOffset = 0;
    Long selectedId;
    private RelativeLayout attachmentMenuLayout;
    private LinearLayout attachLocationLayout;
    private RelativeLayout textMessageLayout;
    Runnable hideOptionsTask;
    private ArrayList<BaseBean> memberItems;
    private TextView transcriptionLabel;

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
                        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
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
                        launchCamera();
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
                                if (bottomPanel.getVisibility() == View.GONE) {
                                    bottomPanel.setVisibility(View.VISIBLE);
                                    if (!"g".equals(conversation.receiverType) && conversationType != 3 && conversationType != 4 && "tel".equalsIgnoreCase(conversation.getReceiverType())) {
                                    }
                                    // In type 4 conversations the bottom layout is hidden while
                                    // the attachment menu is open.
                                    if (conversationType == 4)
                                        bottomLayout.setVisibility(View.GONE);
                                    setIconResource(tabIcon, R.drawable.attachment);
                                } else {
                                    bottomPanel.setVisibility(View.GONE);
                                    setIconResource(tabIcon, R.drawable.attachment);
                                }
                                break;

                            case R.drawable.texm_msg_keypad_cancel:
                                if (attachmentHelper.shouldRenderEmoticons()) {
                                    emojiPanel.setVisibility(View.VISIBLE);
                                    contactLayout.setVisibility(View.VISIBLE);
                                    showKeyboard();
                                } else {
                                    hideKeyboard();
                                    emojiPanel.setVisibility(View.GONE);
                                    attachmentLayout.setVisibility(View.GONE);
                                    contactLayout.setVisibility(View.GONE);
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
                                    sendTextMsg(
                                            filterText(messageInput.getText().toString()), 1, 0, 0, null);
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
                        stopRecording(true);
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
                            stopRecording(false);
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
                        // The view tag holds the index into profile.getContactInfo(). A
                        // contact id that passes the email check opens an email; anything else is
                        // normalised and dialed.
                        String mbNumber = ((ProfileContactInfo) profile.getContactInfo().get((Integer) view.getTag())).contactId;
                        if (AppUtils.isValidEmail(mbNumber)) {
                            sendEmail(mbNumber);
                        } else {
                            mbNumber = AppUtils.normalizePhoneNumber(mbNumber);
                            final String num = mbNumber;
                            callNumber(num);
                        }
                        break;

                    case R.id.inside_conversation_call_list_call_talk_talk_outer:
                        ProfileContactInfo profileCI = (ProfileContactInfo) profile.getContactInfo().get((Integer) view.getTag());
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
                                notificationMgr.setUIEventType(1);
                                showFavouritesOnly = false;
                                initConversation();
                                reloadChatList();
                                callDialog.dismiss();
                            }

                        }
                        break;

                    case R.id.inside_conversation_call_list_ll_invite_conversation:
                    case R.id.inside_conversation_call_list_invite_conv_btn: {
                        ProfileContactInfo cInfo = (ProfileContactInfo) profile.getContactInfo().get(
                                (Integer) view.getTag());
                        String inviteContactId = cInfo.contactId;
                        // Row clicks are re-enabled only when the call dialog was actually showing
                        // and is dismissed here.
                        if (callDialog != null && callDialog.isShowing()) {
                            callDialog.dismiss();
                            bottomPanel.setClickable(true);
                            attachButton.setClickable(true);
                            contactPhoto.setClickable(true);
                        }
                        if (!TextUtils.isEmpty(inviteContactId)) {

                            // An id without '@' is treated as a number and gets the invite dialog.
                            // An id with '@' is handled only when it is a valid e-mail address.
                            if (!inviteContactId.contains("@")) {

                                showInviteDialog(inviteContactId, cInfo.formattedNumber);

                            } else if (AppUtils.isValidEmail(inviteContactId)) {
                                ProfileBean p = createProfileBean(inviteContactId);
                                memberItems = new ArrayList<BaseBean>();
                                memberItems.add(p);
                                if (memberItems != null && memberItems.size() > 0) {
                                    ChatResult lRs = Engine.getInstance().sendInvitation(
                                            memberItems, null);
                                    if (lRs != null) {
                                        // Status code 101 is the only result that shows the
                                        // invitation alert. Other codes and a null result show
                                        // nothing.
                                        if (lRs.statusCode == 101)
                                            showToast(getString(R.string.invitation_alert));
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
                        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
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
                        delayHandler.removeCallbacksAndMessages(cancelRunnable);
                        break;
                    case R.id.send:
                        sendAudioMessage();
                        resetRecordingUi();
                        updateChatViewVisibility();
                        break;

                    case R.id.call_ring_icon:
                        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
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
	/**
	 * Static, so a single player is shared by every instance of this activity.
	 *
	 * Static, so a single player is shared by every instance of this activity and outlives any one
	 * of them.
	 */
    // Static, so one player is shared by every instance of this activity.
	private static MediaPlayer mediaPlayer = new MediaPlayer();

	private final int menuSpacing = 10;
	private final int bubbleMargin = 10;
	Dialog activeDialog;

	TextView headerTitle;
	private AlertDialog promptDialog;
	private int recordTicks;
	private int chatIndex;
	private boolean isDateVisible;
	private int fillColor;
	Runnable delayedTask;
	final Runnable updateTask;
	private long playingMessageId;
	Runnable autoStopTask;

	private void openLocationShare() {
		if (!Engine.getInstance().getAppState().isLocationEnabled()) {
			showToast(getString(R.string.device_location_disabled),
					Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
		} else {

			// With Play Services available, the map screen opens for a result with request code 7.
			// Otherwise the location is shared straight away through the app state.
			if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getBaseContext()) == ConnectionResult.SUCCESS) {
				Intent intent = new Intent(this,
						LocateInGoogleMap.class);
				intent.putExtra(LocateInGoogleMap.modeExtra, 1);
				intent.putExtra("rec_id", conversation.receiverId);
				intent.putExtra("rec_type", conversation.receiverType);
				startActivityForResult(intent, 7);
			} else {
				Engine.getInstance().getAppState().shareLocation(conversation.receiverId,
						conversation.receiverType, getApplicationContext(), "loc_share", null);

			}


			// The call dialog is dismissed in both branches.
			if (callDialog != null && callDialog.isShowing()) {
				callDialog.dismiss();
			}
		}
	}

	private void handleProfileClick() {
		callLayout.setClickable(false);
		profileLayout.setClickable(false);
		attachButton.setClickable(false);
		contactPhoto.setClickable(false);

		// isDateVisible is set before the contact request. While it stays true, later taps return
		// here after the header controls have been disabled.
		if (isDateVisible) {
			return;
		}
		if (Engine.debugLog)
			WelravoApp.getAppHelper().debug(
					"onClick() : ll_profile clicked");
		// Group receivers ("g") request group info. Other receivers request contact details only
		// when contactId is neither -1 nor -2.
		if (!TextUtils.isEmpty(conversation.receiverId) && conversation.receiverType.equals("g")) {
			requestGroupInfo();
		} else if (contactProfile.contactId != -1 && contactProfile.contactId != -2
				&& !isDateVisible) {
			isDateVisible = true;
			// The static key is set before the request is issued.
			ProfileContactInfo.ownIdKey = "" + conversation.receiverId;
			Engine.getInstance().getMessageEngine()
					.requestContactDetails(String.valueOf(contactProfile.contactId));
		}
	}

	private void toggleLike() {
		if (selectedMessage != null) {
			int like = selectedMessage.getLikedStatus();
			// A liked status of 1 turns the action into unlike; any other value means like.
			if (like == 1) {
				selectedMessage.setActionType(getString(R.string.unlike));
			} else {
				selectedMessage.setActionType(getString(R.string.like));
			}
		}
		hideAttachmentMenu();
		// clearSelection resets the adapter selection, but the selectedMessage field is kept for
		// the action call below.
		clearSelection();
		Engine.getInstance().getNotificationManager()
				.performMessageAction((BaseBean) selectedMessage);
	}

	private MessageBean buildAudioMessage() {
		Date date = new Date();
		MessageBean messageBean = new MessageBean();
		messageBean.setDuration(recordedDuration);
		messageBean.setMediaFormat("");
		messageBean.setMessageLocalPath(recordedFilePath);
		if (conversation.profileBean != null) {
			messageBean.setMessageSenderId(conversation.profileBean.dispName);
		}
		messageBean.setMessageContentType("a");
		messageBean.setMessageDate(date.getTime());
		// Id 0 and the local flag mark a message created on this device and not yet known to the
		// server.
		messageBean.setMessageId(0L);
		messageBean.setMessageFlow("s");
		messageBean.setDownloadStatus(true);
		messageBean.setLocal(true);

		// The message type follows conversationType: 3 gives notes and 4 gives vb. For 31 it is iv
		// when the receiver id is non-empty and not "0", else fb. For 28 the receiver id itself is
		// the type. Anything else gives iv, or notes when the receiver is the current user.
		if (conversationType == 3) {
			messageBean.setMessageType("notes");
		} else if (conversationType == 4) {
			messageBean.setMessageType("vb");
		} else if (conversationType == 31) {
			messageBean.setFriendFBUserId(conversation.getFacebookId());
			if (!TextUtils.isEmpty(conversation.getReceiverId())
					&& !conversation.getReceiverId().equalsIgnoreCase("0")) {
				messageBean.setMessageType("iv");
			} else {
				messageBean.setMessageType("fb");
			}
		} else if (conversationType == 28) {
			messageBean.setMessageType(conversation.getReceiverId());
		} else {
			messageBean.setMessageType("iv");
			if (conversation.getReceiverId().equals(
					Engine.getInstance().getFrontEnd().getUserId())) {
				messageBean.setMessageType("notes");
			}
		}
		messageBean.setMessageState(1);
		messageBean.setLocal(true);

		messageBean.setReceiverId(conversation.getReceiverId());
		messageBean.setReceiverType(conversation.getReceiverType());

		return messageBean;
	}

	private void sendAudioMessage() {
		if (Engine.debugLog) WelravoApp.getAppHelper().info("sendAudioMsg() : ENTER ");
		showFavouritesOnly = false;
		releaseWakeLock();
		MessageBean audioMessage = buildAudioMessage();
		// A recording of zero duration is neither shown nor sent, but handleLongId still runs.
		if (audioMessage.getDuration() > 0) {
			// The list is created lazily on the first send to an empty conversation.
			if (messages == null) {
				messages = new ArrayList<BaseBean>();
				messageCount = 0;
			}
			messages.add(audioMessage);
			messageCount = messages.size();

			updateChatViewVisibility();
			// The adapter is created on first use. Later sends reuse it and only refresh the data.
			if (chatAdapter == null) {
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().debug(
							"sendAudioMsg() : creating list adapter.");
				}
				chatAdapter = new ConversationListAdapter(
						getApplicationContext(), messages, null,
						getScreenWidth(), this, itemClickListener,
						itemLongClickListener, conversationType);
				messageList.setAdapter(chatAdapter);
			} else {
				chatAdapter.setMessageList(messages);
				chatAdapter.notifyDataSetChanged();
			}
			// Scrolling to size(), one past the last index, brings the list to its end.
			messageList.smoothScrollToPosition(messages.size());

			Engine.getInstance().sendMessage(audioMessage);
			// Sending removes the receiver from the hidden user ids.
			ChatTilesDataMgr.getInstance().removeFromHiddenUserIds(
					audioMessage.receiverId);
		}
		handleLongId(Long.valueOf(1L));
	}
	
	private void showTextInput() {
		if (attachmentHelper.shouldRenderEmoticons()) {
			setIconResource(tabIcon, R.drawable.attach_clip_blue);
			emojiPanel.setVisibility(View.GONE);
		} else {
			setIconResource(tabIcon, R.drawable.texm_msg_keypad_cancel);
		}
		bottomBar.setVisibility(View.VISIBLE);
		attachmentLayout.setVisibility(View.GONE);
		showKeyboardNow();
		messageInput.requestFocus();
	}

	private boolean startRecording() {
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().info("startRecording() : ENTER");
		}
		Engine.getInstance().getFrontEnd().prepareForRecording();
		hideAttachmentMenu();
		resetViewState();
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Transient focus is requested with no listener for the duration of the recording.
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// Any lock left from an earlier recording is released before a new one replaces the field,
		// so the old lock is not left held.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		wakeLock = powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK,
				"DoNotDimScreen");
		// With reference counting off, the single release in releaseWakeLock frees the lock
		// however many times it was acquired.
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();

		// Any playing message is stopped and its progress callbacks removed before the microphone
		// is taken.
		if (AudioPlayer.getInstance().isPlaying()) {
			AudioPlayer.getInstance().stop();
			ConvVoiceBarComponent.removeProgressCallbacks(uiHandler);
		}
		try {
			// The file name is "record" followed by the current epoch milliseconds, with ".wav"
			// added below, so each recording gets its own file.
			chatTitle = "record" + String.valueOf(System.currentTimeMillis());
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().debug(
						"startRecording() : current recording file name : "
								+ chatTitle);
			}
			if (audioRecorder == null) {
				audioRecorder = ExtAudioRecorder.getInstance();
			} else if (audioRecorder.getState() != ExtAudioRecorder.RecordState.INITIALIZING) {
				try {
					audioRecorder.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				audioRecorder = ExtAudioRecorder.getInstance();
			}

			String audioPath = Engine.getInstance().getFrontEnd().getRecordingDir()
					.getAbsolutePath()
					+ File.separator + chatTitle + ".wav";

			audioRecorder.setOutputPath(audioPath);
			audioRecorder.prepare();
			audioRecorder.start();
			recordTicks = 0;
			recorderView.resetTimer();
			if (maxRecordingMillis != 0) {
				// Converts the limit to whole seconds for the recorder view: the default 120000 ms
				// gives 120. When the limit is 0 the view keeps its own maximum.
				chatIndex = (int) (maxRecordingMillis / 1000);
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().info(
							"Max record time in seconds : " + chatIndex);
				}
				recorderView.setMaxRecordingTime(chatIndex);
			}
			recorderView.setTextSize((int) getResources().getDimension(
					R.dimen.m14sp));
			recorderView.applyTheme();
			recorderView.setStartRecordingTime(System.currentTimeMillis());
			uiHandler.postDelayed(hideRunnable, 100);

			// autoStopTask runs once the full limit has passed after start, 120000 ms with the
			// default.
			uiHandler.postDelayed(autoStopTask, maxRecordingMillis);

			counterLabel.setVisibility(View.GONE);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootLayout
					.getLayoutParams();

			rootLayout.setLayoutParams(layoutParams);

			return true;
		} catch (Exception e) {
			showToast(getString(R.string.error_in_rec),
					Gravity.TOP, false, 1);
			stopRecording(false);
			e.printStackTrace();
			return false;
		}
	}

	private void releaseWakeLock() {
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().info("#@releaseLock : Enter");
		}
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	 * Returns true when the file existed. The result of delete itself is not checked. recordedFilePath
	 * must not be null.
	 */
	private boolean deleteRecordedFile() {
		releaseWakeLock();
		File file = new File(recordedFilePath);
		boolean exists = false;
		if (file.exists()) {
			file.delete();
			exists = true;
		} else {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().info("deleteFile() : file not found");
			}
		}
		return exists;
	}

	private int getScreenWidth() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	private boolean isKeyboardVisible() {
		// Remaining height is the screen height minus fillColor minus the overlay height. For
		// example, 1920 - 200 - 1600 = 120, which is at most 150, so the keyboard counts as shown.
		// An open emoji panel always gives false.
		int remaining = screenHeight - fillColor - keyboardView.getHeight();
		return emojiPanel.getVisibility() != View.VISIBLE && remaining <= 150;
	}

	private void updateScreenHeight() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenHeight = displayMetrics.heightPixels;
	}

	private void initItemListeners() {
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug("setTouchListener() : ");
		}
		itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideAttachmentMenu();
				if (view.getId() != R.id.inside_conversation_ll_header) {
					// Every row view sharing this listener must carry its position as an Integer
					// tag. A missing tag fails on unboxing.
					int position = (Integer) view.getTag();
					if (Engine.debugLog) {
						WelravoApp.getAppHelper().debug(
								"onTouch() : position is :" + position);
					}
					// In favourites mode the row position indexes the liked-only list. That list
					// is rebuilt here in the same order as messages. messageCount ends up as the
					// favourites count.
					if (showFavouritesOnly) {
						// If you are viewing favourites messages only then get
						// the selected message from Favourites list not from
						// the actual message list.
						messageCount = messages.size();
						ArrayList<MessageBean> array = new ArrayList<MessageBean>();
						for (int i = 0; i < messageCount; i++) {
							MessageBean msg = (MessageBean) messages.get(i);
							int likeStatus = msg.getLikedStatus();
							if (likeStatus == 1) {
								array.add(msg);
							}
						}
						messageCount = array.size();
						// A position outside the list leaves selectedMessage as it was, so the
						// previous selection is used below.
						if (position < array.size() && position >= 0) {
							selectedMessage = array.get(position);
						}
					} else if (messages != null) {

						messageCount = messages.size();
						if (position < messages.size() && position >= 0) {
							selectedMessage = (MessageBean) messages.get(position);
						}
					}
					// While a popup is showing, a tap on a row only closes it and resets the
					// views. No message action runs.
					if (!isPopupShowing()) {
						if (Engine.debugLog) {
							WelravoApp.getAppHelper().info(
									"onTouch() : option view is not vosible");
						}

						switch (view.getId()) {
						case R.id.call_icon_btn:
						case R.id.conversation_fromVsmsNum:
						case R.id.conversation_fromMissedCallNum:
							// For messages with flow "s" the callToNum is dialled, otherwise
							// fromPhoneNumberNew.
							if ("s".equals(selectedMessage.messageFlow)) {
								callNumber(selectedMessage.callToNum);
							} else {
								callNumber(selectedMessage.fromPhoneNumberNew);
							}
							break;

						case R.id.conversation_RI_audio_annot:
						case R.id.conversation_SI_audio_annot:
							if (selectedMessage != null)
								playingMessageId = selectedMessage.getMessageId();
							playMessage(position);
							break;

						case R.id.withdraw_info_btn:
							showDrawnInfoDialog();
							break;

						case R.id.conversation_RTMCExpand:
							toggleMessageDates(position, false, selectedMessage);
							break;
						case R.id.conv_sender_missCallExpand:
							toggleMessageDates(position, true, selectedMessage);
							break;
						case R.id.conv_sender_friendPhNum:
						case R.id.conversation_fromSenderVsmsNum:
							callNumber(selectedMessage.callToNum);
							break;
						case R.id.show_hide_transcription_btn_lyt:
						case R.id.trans_show_hide_btn:
							updateTranscriptionIcon(position, selectedMessage);
							break;

						case R.id.trans_rate_option_lyt:
							showRateTranscriptionDialog(position,
									selectedMessage);
							break;
						case R.id.conversation_transcripttextCollapseview:
							bindTranscriptCollapse(position, selectedMessage);
							break;
						default:
							handleMessageClick(position);
							break;

						}
					} else {
						if (Engine.debugLog) {
							WelravoApp
									.getAppHelper()
									.info("ViewId is : " + view.getId());
						}
						view.getId();
						if (Engine.debugLog) {
							WelravoApp.getAppHelper().debug(
									"onTouch() : default case");
						}
						if (isOnline) {
							isOnline = false;
						}
						hideAttachmentMenu();
						resetViewState();
					}
				} else {
					// A tap on the header only dismisses an open popup.
					if (isPopupShowing()) {
						resetViewState();
					}
				}
			}

		};
	}

	private void initLongClickListener() {
		itemLongClickListener = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				return false;
			}
		};
		if (messageList == null) {
			messageList = (ListView) findViewById(R.id.lv_recording_view);
		}
		messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows of view type 10, and messages whose state is 1000 or more, get no options
				// popup.
				if (10 == chatAdapter
						.getItemViewType(position)) {
					return false;
				}
				if (((MessageBean) messages.get(position)).messageState >= 1000) {
					return false;
				}
				try {
					if (Engine.debugLog) {
						WelravoApp.getAppHelper().debug(
								"onTouch() : position is :" + position);
					}
					if (showFavouritesOnly) {
						// If you are viewing favourites messages only then get
						// the selected message from Favourites list not from
						// the actual message list.
						messageCount = messages.size();
						ArrayList<MessageBean> array = new ArrayList<MessageBean>();
						for (int i = 0; i < messageCount; i++) {
							MessageBean msg = (MessageBean) messages.get(i);
							int likeStatus = msg.getLikedStatus();
							if (likeStatus == 1) {
								array.add(msg);
							}
						}
						messageCount = array.size();
						if (position < array.size() && position >= 0) {
							selectedMessage = array.get(position);
						}
					} else if (messages != null) {
						messageCount = messages.size();
						if (position < messages.size() && position >= 0) {
							selectedMessage = (MessageBean) messages.get(position);
						}
					}
					if (selectedMessage.messageContentType
							.equals("t")
							&& !selectedMessage.isInIvContacts) {

						if (selectedMessage.messageFlow
								.equals("s")) {
							headerTitle = (TextView) view
									.findViewById(R.id.conv_sender_textMsg);
							// Clearing the movement method removes link and scroll handling from
							// the text bubble before the popup opens.
							headerTitle.setMovementMethod(null);
						} else {
							statusText = (TextView) view
									.findViewById(R.id.conversation_RTtextMsg);
							if (statusText != null)
								statusText.setMovementMethod(null);
						}
					}
					showOptions(view, selectedMessage, position);
					// Returning true consumes the long press, so no click follows it.
					return true;
				} catch (Throwable e) {
					if (Engine.debugLog) {
						WelravoApp.getAppHelper().error(
								"onLongClick() : " + e.getMessage());
					}
					return false;
				}
			}
		});
	}

	private void showLocationDialog() {
		AlertDialog.Builder builder = createAlertBuilder();
		builder.setMessage(getString(R.string.location_popup_msg))
				.setCancelable(false)
				.setNeutralButton(R.string.dialog_ok_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (promptDialog != null
										&& promptDialog.isShowing()) {
									promptDialog.dismiss();
								}
							}
						});
		promptDialog = builder.create();
		promptDialog.show();
	}

	private void resetRecordingState() {
		audioPendingPlay = false;

		if (audioPlayer != null && audioPlayer.isPlaying()) {
			audioPlayer.stop();
		}
		ConvVoiceBarComponent.removeProgressCallbacks(uiHandler);

		// -1 means no voice bar is active, so there is nothing to reset.
		if (activeVoiceBarIndex != -1) {
			ConvVoiceBarComponent convVoiceBar = findVoiceBar(activeVoiceBarIndex);

			if (convVoiceBar != null) {
				convVoiceBar.prepareReset();
			}
		}
	}

	private void clearSelection() {
		resetViewState();
		if (chatAdapter != null) {
			// A null id and position -1 clear the highlighted row before the list is redrawn.
			chatAdapter.setSelectedMessageId(null);
			chatAdapter.setSelectedPosition(-1);
			chatAdapter.notifyDataSetChanged();
		}
	}
    public View.OnClickListener mItemClickListener = null;
    public View.OnLongClickListener mItemLongClickListener = null;
    Long pendingId;

    private boolean isRecording;
    private LinearLayout headerRow;
    private boolean isBluetoothAudio;
    private boolean isEarpiece;
    private String fileName;
    private String filePath;
    private View longPressMenuView;

    /**
     * Opens a full-screen popup with only the share grid shown. A touch anywhere or the back key
     * clears the selection.
     */
    private void showLongPressMenu() {
        // Dismisses any popup still showing before attachPopup is overwritten, so no earlier
        // window stays on screen without a reference.
        resetViewState();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        longPressMenuView = inflater.inflate(
                com.welravo.instavoice.nbv2.R.layout.conv_long_press_menu,
                (ViewGroup) findViewById(com.welravo.instavoice.nbv2.R.id.conv_long_press_menu_inflater));
        // The focusable flag lets the popup receive key events, which the back-key listener below
        // depends on.
        attachPopup = new PopupWindow(longPressMenuView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        attachPopup
                .setAnimationStyle(com.welravo.instavoice.nbv2.R.style.animation);
        attachPopup.showAtLocation(longPressMenuView, Gravity.CENTER, 0, 0);
        attachPopup.getContentView().setFocusableInTouchMode(true);
        attachPopup.setOutsideTouchable(true);
        // The content view fills the window, so every touch-down lands here. Only ACTION_DOWN is
        // consumed; other actions return false.
        attachPopup.getContentView().setOnTouchListener(
                new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean isValid = false;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                clearSelection();
                                isValid = true;
                                break;
                            }
                        }
                        return isValid;
                    }
                });
        // onKey fires for both key down and key up, so a back press can call clearSelection twice.
        // Other keys return false and pass on.
        attachPopup.getContentView().setOnKeyListener(
                new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        boolean isValid = false;
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            clearSelection();
                            isValid = true;
                        }
                        return isValid;
                    }
                });

        RelativeLayout shareLayout = (RelativeLayout) longPressMenuView
                .findViewById(com.welravo.instavoice.nbv2.R.id.share_via);
        LinearLayout menuLayout = (LinearLayout) longPressMenuView
                .findViewById(com.welravo.instavoice.nbv2.R.id.ll_conv_long_press_menu);

        // The same layout holds both the action menu and the share grid; only the grid is shown
        // here.
        menuLayout.setVisibility(View.GONE);
        shareLayout.setVisibility(View.VISIBLE);
        GridView gridView = (GridView) longPressMenuView
                .findViewById(com.welravo.instavoice.nbv2.R.id.share_gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View v, int position,
                                    long id) {
                // Grid positions map to targets: 0 is a generic share, 1 is "fb", 2 is "tw" and 3
                // is "vb". The order must match the items ShareGridAdapter supplies.
                switch (position) {

                    case 0:
                        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
                            showToast(
                                    AppUtils.getNetworkStrengthMessage(getApplicationContext()),
                                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0
                            );
                        }
                        // A message id of 0 is never shared.
                        if (selectedMessage != null
                                && selectedMessage.getMessageId() != 0) {
                            // If ensureShareable returns false, the popup stays open and the
                            // selection is kept.
                            if (ensureShareable(selectedMessage.getMessageId())) {
                                Engine.getInstance().getNotificationManager().share(selectedMessage);
                                shareMessage(selectedMessage);
                                clearSelection();
                            }

                        }

                        break;
                    case 1:

                        // The social targets do nothing at all while isDirty is true.
                        if (!isDirty) {
                            if (Engine.getInstance().getFrontEnd()
                                    .isFacebookConnected()) {
                                if (!AppUtils
                                        .isNetworkAvailable(getApplicationContext())) {
                                    showToast(
                                            AppUtils.getNetworkStrengthMessage(getApplicationContext()),
                                            Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                                    hideAttachmentMenu();
                                    clearSelection();
                                }
                                if (selectedMessage.getMessageId() != 0) {
                                    if (ensureShareable(selectedMessage.getMessageId())) {
                                        Engine.getInstance()
                                                .getNotificationManager().postMessage(selectedMessage, "fb");
                                        showToast(getString(com.welravo.instavoice.nbv2.R.string.msg_posted_to_fb), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);

                                        hideAttachmentMenu();
                                        clearSelection();
                                    }
                                }
                            } else {
                                // When the account is not connected, an engine event with isDirty
                                // set is queued, and the popup closes after the toast.
                                UiEvent uiEvent = new UiEvent();
                                uiEvent.isDirty = true;
                                Engine.getInstance().addEngineEvent(
                                        1,
                                        59, uiEvent);
                                showToast(
                                        getString(com.welravo.instavoice.nbv2.R.string.fb_not_connected),
                                        Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                                hideAttachmentMenu();
                                clearSelection();
                            }
                        }
                        break;
                    case 2:
                        if (!isDirty) {

                            if (Engine.getInstance().getFrontEnd()
                                    .isTwitterConnected()) {
                                if (!AppUtils
                                        .isNetworkAvailable(getApplicationContext())) {
                                    showToast(
                                            AppUtils.getNetworkStrengthMessage(getApplicationContext()),
                                            Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                                    hideAttachmentMenu();
                                    clearSelection();
                                }
                                // An id of 0 still closes the popup. A failed ensureShareable
                                // breaks out before the close, which leaves the popup open.
                                if (selectedMessage.getMessageId() != 0) {
                                    if (!ensureShareable(selectedMessage.getMessageId())) {
                                        break;
                                    }
                                    Engine.getInstance()
                                            .getNotificationManager().postMessage(selectedMessage, "tw");
                                    showToast(getString(com.welravo.instavoice.nbv2.R.string.msg_posted_to_tw), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);

                                }
                                hideAttachmentMenu();
                                clearSelection();
                            } else {
                                UiEvent uiEvent = new UiEvent();
                                uiEvent.isDirty = true;
                                Engine.getInstance().addEngineEvent(
                                        1,
                                        59, uiEvent);
                                showToast(
                                        getString(com.welravo.instavoice.nbv2.R.string.tw_not_connected),
                                        Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);

                                hideAttachmentMenu();
                                clearSelection();
                            }
                        }
                        break;
                    case 3:
                        if (!isDirty) {

                            if (!AppUtils
                                    .isNetworkAvailable(getApplicationContext())) {
                                showToast(
                                        AppUtils.getNetworkStrengthMessage(getApplicationContext()),
                                        Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                                hideAttachmentMenu();
                                clearSelection();
                            }
                            if (selectedMessage.getMessageId() != 0) {
                                if (!ensureShareable(selectedMessage.getMessageId())) {
                                    break;
                                }
                                Engine.getInstance()
                                        .getNotificationManager().postMessage(selectedMessage, "vb");
                                // The toast wording follows the content type: "t" is text, "i" is
                                // image, and any other value is treated as audio.
                                if (selectedMessage.getMessageContentType().equalsIgnoreCase("t"))
                                    showToast(getString(com.welravo.instavoice.nbv2.R.string.textmsg_posted_to_vobolo), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                                else if (selectedMessage.getMessageContentType().equalsIgnoreCase("i"))
                                    showToast(getString(com.welravo.instavoice.nbv2.R.string.image_posted_to_vobolo), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                                else
                                    showToast(getString(com.welravo.instavoice.nbv2.R.string.audio_posted_to_vobolo), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);

                            }
                            hideAttachmentMenu();
                            clearSelection();
                        }
                        break;

                }
            }

        });
        ShareGridAdapter adapter = new ShareGridAdapter(getApplicationContext());
        gridView.setAdapter(adapter);
    }

    /**
     * Dismisses the attach popup and dialog only while isPopupShowing() is true. It always
     * re-enables link clicks on the header texts.
     */
    private void resetViewState() {
        if (isPopupShowing()) {
            if (attachPopup != null && attachPopup.isShowing())
                attachPopup.dismiss();
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            if (headerRow != null)
                headerRow.setVisibility(View.GONE);
        }
        if (headerTitle != null) {
            // LinkMovementMethod makes links inside the text clickable.
            headerTitle.setMovementMethod(LinkMovementMethod.getInstance());
            headerTitle.setFocusable(true);
        }

        if (statusText != null) {
            statusText.setMovementMethod(LinkMovementMethod.getInstance());
            statusText.setFocusable(true);
        }
    }

    /**
     * ListView keeps child views only for visible rows, so the adapter position is turned into a
     * child index. With position 12 and first visible 10, child 2 is used. Returns null when the
     * row is off screen.
     */
    private ImageView getPlayAnnotationIcon(int position, boolean isSentMessage) {
        int firstListItemPostion = messageList.getFirstVisiblePosition();
        View v = messageList.getChildAt(position - firstListItemPostion);
        if (v != null) {
            return isSentMessage ? (ImageView) v
                    .findViewById(com.welravo.instavoice.nbv2.R.id.conversation_SI_play_annotation)
                    : (ImageView) v
                    .findViewById(com.welravo.instavoice.nbv2.R.id.conversation_RI_play_annotation);
        }
        return null;
    }

    /**
     * Formats epoch milliseconds as day-month-year, for example "05-03-2021", in the device's
     * default time zone.
     */
    private String formatDate(long last_modified) {
        Date date = new Date(last_modified);
        DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        String dateFormatted = formatter.format(date);
        return dateFormatted;
    }

    /**
     * Builds file URIs for the images that exist on disk. Null beans, empty names and missing
     * files are skipped, so the result can be shorter than the input or empty.
     */
    private ArrayList<Uri> getImageUris(ArrayList<ImageDetailBean> imagedetailbeans, boolean isSentFile) {
        ArrayList<Uri> fileUris = new ArrayList<Uri>();
        File imgFile = null;
        for (ImageDetailBean ibeam : imagedetailbeans) {
            if (ibeam != null) {

                if (!TextUtils.isEmpty(ibeam.imageName)) {
                    // Sent images are looked for only in the external image folder.
                    if (isSentFile)
                        imgFile = new File(AppUtils.getExternalImageFile(), ibeam.imageName);
                    else {
                        // Received images are looked for in the photo folder first, then in the
                        // external image folder.
                        imgFile = new File(AppUtils.getPhotoDir(), ibeam.imageName);
                        if (!imgFile.exists()) {
                            imgFile = new File(AppUtils.getExternalImageFile(), ibeam.imageName);
                        }
                    }
                    if (imgFile.exists()) {
                        fileUris.add(Uri.fromFile(imgFile));
                    }
                }

            }
        }
        return fileUris;
    }

    /**
     * Shows or hides the transcript of the row at position. Nothing happens if that row is not
     * currently laid out.
     */
    private void toggleTranscript(final int position, final MessageBean bean) {
        final View view = findChildView(position);
        if (view != null) {
            RelativeLayout transcriptBody = (RelativeLayout) view
                    .findViewById(com.welravo.instavoice.nbv2.R.id.transcript_content_lyt);

            if (transcriptBody.getVisibility() == View.VISIBLE) {
                transcriptBody.setVisibility(View.GONE);
            } else {
                transcriptBody.setVisibility(View.VISIBLE);
                // The 10 ms delay lets the expanded transcript be laid out before ensureVisible
                // measures the row.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        ensureVisible(position);

                        // Only a received ("r") message with a read count of 0 is updated. Setting
                        // the count to 1 keeps this from running again on the next expand.
                        if (bean.messageFlow.equalsIgnoreCase("r") && bean.messageReadCount == 0) {
                            bean.messageReadCount = 1;
                            Engine.getInstance().getNotificationManager().markAsRead(bean);
                        }
                    }
                }, 10);

            }
        }

    }

    /**
     * Appends the image message locally, refreshes the list and then hands the bean to the engine
     * to send.
     */
    private void sendImageMessage(MessageBean bean) {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logInfo("sendImageMsg() : ENTER ");
        showFavouritesOnly = false;
        isRecording = false;
        // The message list is created on first use, and the count restarts from 0.
        if (messages == null) {
            messages = new ArrayList<BaseBean>();
            messageCount = 0;
        }
        messages.add(bean);
        messageCount = messages.size();

        // update visibility
        updateChatViewVisibility();

        // update adapter

        if (chatAdapter == null) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug("sendImageMsg() : creating list adapter.");
            // The adapter is built once, on the first message. Later calls give it the current
            // list and notify it of the change.
            chatAdapter = new ConversationListAdapter(
                    getApplicationContext(), messages, null, getScreenWidth(),
                    ConversationActivity.this, mItemClickListener, mItemLongClickListener, conversationType);
            messageList.setAdapter(chatAdapter);
        } else {
            chatAdapter.setMessageList(messages);
            chatAdapter.notifyDataSetChanged();
        }
        // messages.size() is one past the last index, so the list scrolls to the newest row.
        messageList.smoothScrollToPosition(messages.size());


        Engine.getInstance().sendMessage(bean);
        mediaFilePath = "";
        ChatTilesDataMgr.getInstance().removeFromHiddenUserIds(bean.receiverId);
        handleLongId(1l);


    }

    private void sortContactInfo(ProfileBean profileBean) {
        ArrayList<ProfileContactInfo> sortContactInfos = new ArrayList<ProfileContactInfo>();
        HashSet<String> phoneBookList = new HashSet<String>();
        String contact = "";
        if (profileBean.getContactInfo() != null) {
            for (ProfileContactInfo info : profileBean.getContactInfo()) {
                if (info != null && !TextUtils.isEmpty(info.contactId)) {
                    contact = info.getFormattedNumber();
                    if (contact == null) {
                        String phNumber = info.getContactId();
                        if (TextUtils.isEmpty(phNumber)) {
                            continue;
                        } else {
                            // Removing + and spaces.
                            if (phNumber.startsWith("+"))
                                phNumber = phNumber.substring(
                                        1,
                                        phNumber.length()).replaceAll(
                                        " ", "");
                        }
                        // A leading "+" is stripped together with all spaces, so "+91 98765"
                        // becomes "9198765". A number without "+" keeps its spaces and fails the
                        // digits-only check, so it is dropped.
                        if (!TextUtils.isEmpty(phNumber)
                                && TextUtils.isDigitsOnly(phNumber)) {
                            contact = AppUtils.toE164Number(getApplicationContext(), phNumber);
                            // The E.164 form is written back into contactId, so the matching loop
                            // below can find this entry through getContactId().
                            info.contactId = contact;
                            phoneBookList.add(info.getContactId());
                        }
                    } else {
                        phoneBookList.add(contact);
                    }

                } else {
                    if (AppUtils.isValidEmail(info.contactId))
                        phoneBookList.add(info.getContactId());
                }
            }
            // The HashSet removes duplicate numbers. Each key keeps only the first contact that
            // matches it, so contacts sharing a number collapse into one, and entries that
            // produced no key are dropped.
            for (String nbv : phoneBookList) {
                for (ProfileContactInfo sortContact : profileBean
                        .getContactInfo()) {
                    if (sortContact.getContactId().equals(nbv) || nbv.equals(sortContact.getFormattedNumber())) {
                        sortContactInfos.add(sortContact);
                        break;
                    }

                }
            }
            // The sort makes the order independent of HashSet iteration order.
            Collections.sort(sortContactInfos);
            profileBean.contactInfo = sortContactInfos;

        }
    }

    /**
     * audioRoute is 3 for earpiece with a wired headset, 2 for Bluetooth, 0 for speaker on and 1
     * for speaker off. The checks are made in that order of precedence.
     */
    private void updateSpeakerState(boolean isEarpiece) {
        if (Engine.debugLog) WelravoApp.getAppHelper().logDebug("setSpekerStateIamge");
        // The parameter shadows the field, so the field is reached only through this.
        this.isEarpiece = false;
        if (isEarpiece && AppUtils.isHeadsetConnected(getApplicationContext())) {
            this.isEarpiece = true;
            audioRoute = 3;
        } else {
            this.isEarpiece = false;
            if (AppUtils.isBluetoothHeadsetConnected(getApplicationContext())) {
                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                isBluetoothAudio = true;
                audioRoute = 2;
            } else {
                isBluetoothAudio = false;
                if (isSpeakerOn) {
                    audioRoute = 0;
                } else {
                    audioRoute = 1;
                }
            }
        }

    }

    /**
     * Re-reads the route for the current speaker setting and moves a playing message to it.
     */
    private void applySpeakerMode() {
        updateSpeakerState(isHeadsetConnected);
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.setAudioRoute(audioRoute, getApplicationContext());
        }
    }

    /**
     * Speaker toggle: flips the speaker, applies the new route and shows it on the toggle icon.
     */
    private void refreshAvatar(ImageView speakerView) {
        isSpeakerOn = !isSpeakerOn;
        applySpeakerMode();
        setIconResource(speakerView, isSpeakerOn ? R.drawable.new_speaker_on : R.drawable.speaker_mode);
    }

    private boolean hasActiveVoiceBar() {
        return audioPlaying || audioPendingPlay;
    }

    /**
     * Stops listening to the proximity sensor. onResume creates a new listener when this one is
     * gone.
     */
    private void releaseAudioRecorder() {
        if (proximityListener != null) {
            proximityListener.release();
            proximityListener = null;
        }
    }

    /**
     * Closes the group members dialog and the popups, and makes the header clickable again.
     */
    private void dismissPopups() {
        if ((chooserDialog != null) && chooserDialog.isShowing()) {
            chooserDialog.dismiss();
        }
        profileLayout.setClickable(true);
        attachButton.setClickable(true);
        contactPhoto.setClickable(true);
        callLayout.setClickable(true);
        resetViewState();
    }

    /**
     * A conversation opened by id from the intent also asks for its group info.
     */
    private void setupConversation(boolean fromIntent) {
        isConversationLoaded = true;
        if (fromIntent) {
            requestGroupInfo();
        }
    }

    private void refreshHeader() {
        loadProfilePicture(contactProfile, contactPhoto);
    }

    private void updateCallButtons() {
        callRingIcon.setEnabled(!blockedState);
    }

    /**
     * A blocked chat has no input bar.
     */
    private void updateBlockedState(boolean blocked) {
        bottomBar.setVisibility(blocked ? View.GONE : View.VISIBLE);
    }


    /**
     * Applies a history result. Status 100 loads the list, -10005 empties it and 101 empties it
     * with a loading text. Returns true only when loadImageList ran.
     */
    private boolean handleEngineResponse(ChatResult hisRes) {
        boolean isLoadImages = false;
        if (hisRes != null) {
            if (hisRes.resultCode == 100) {
                messages = hisRes.items;
                if (messages != null) {
                    messageCount = messages.size(); // number of messages
                    if (messageCount == 0) {
                        if (emptyChatView != null)
                            emptyChatView.setText(getString(com.welravo.instavoice.nbv2.R.string.no_messages));
                        return isLoadImages;
                    }
                }
                isLoadImages = true;
                loadImageList();
            } else if (hisRes.resultCode == -10005) {
                messageCount = 0;
                // The list is cleared in place rather than replaced, so anything holding the same
                // list also sees it empty.
                if (messages != null) {
                    messages.clear();
                }

                if (emptyChatView != null)
                    emptyChatView.setText(getString(com.welravo.instavoice.nbv2.R.string.no_messages));
            } else if (hisRes.resultCode == 101) {
                messageCount = 0;
                if (messages != null) {
                    messages.clear();
                }

                if (emptyChatView != null)
                    emptyChatView.setText(getString(com.welravo.instavoice.nbv2.R.string.loading));
            }
            updateChatViewVisibility();
        } else {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("checkEngNotifyResp() : engine response null  ");
        }
        return isLoadImages;
    }

    /**
     * r.bottom is the top of the keypad in screen pixels. With a root height of 1920 and r.bottom
     * at 1200, the stored height is 720. With the keypad hidden it is near 0.
     */
    private void updateKeyboardHeight() {
        Rect r = new Rect();
        keyboardView.getWindowVisibleDisplayFrame(r);
        int screenHeight = keyboardView.getRootView().getHeight();

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        availableHeight = screenHeight - r.bottom;
        Engine.getInstance().getFrontEnd().setKeyboardHeight(availableHeight);
    }

    /**
     * Deletes the files of an unsent item and resets the pending fields. Nothing happens unless
     * mediaFilePath, fileName and filePath are all non-empty.
     */
    private void cleanupTempFiles() {
        if (!TextUtils.isEmpty(mediaFilePath) && !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(filePath)) {
            // Only mode 3 stores a file path in mediaFilePath itself.
            if (isRecording && inputMode == 3) {
                File f = new File(mediaFilePath);
                if (!f.exists())
                    return;
                try {
                    f.delete();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            // Modes 2 and 3 also leave a copy in the photo folder and one in the temp folder.
            if (isRecording && (inputMode == 3 || inputMode == 2)) {
                File f = new File(AppUtils.getPhotoDir(), fileName);
                if (f.exists()) {
                    try {
                        f.delete();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                f = new File(AppUtils.getTempFileDir(), filePath);
                if (f.exists()) {
                    try {
                        f.delete();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }

            isRecording = false;
            mediaFilePath = "";
            fileName = "";
            filePath = "";
        }
    }

    /**
     * Rebuilds imagePaths from the image messages, using only files present on disk. Paths are
     * deduplicated with contains().
     */
    private void loadImageList() {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("Image reached loadImageList ");
        imagePaths.clear();
        if (messages != null) {
            int size = messages.size();

            for (int i = 0; i < size; i++) {
                // Every item must be a MessageBean, otherwise this cast throws.
                MessageBean msg = (MessageBean) messages.get(i);
                if (msg.getMessageContentType().equals("i")) {

                    boolean imgFound = false;

                    String messageFlow = msg.getMessageFlow();
                    String messageContentId = msg.getMessageContent();

                    ArrayList<ImageDetailBean> imageDetailBeans;
                    imageDetailBeans = Engine.getInstance().getAppState().getConversation(messageContentId).getImageDetailBean();


                    if (imageDetailBeans == null || imageDetailBeans.size() < 1) {
                        return;
                    }

                    for (ImageDetailBean detailBean : imageDetailBeans) {
                        long imageSize = 0;

                        // fileSize must be a decimal number, otherwise parseLong throws. A null
                        // size stays 0, which turns the size check off.
                        if (detailBean.fileSize != null)
                            imageSize = Long.parseLong(detailBean.fileSize);

                        // Only sent messages are looked up in the sent-file path and the photo
                        // folder; received ones go straight to the external folder below.
                        if (messageFlow.equals(Engine.getInstance().getFrontEnd().messageFlowSent)) {
                            if (detailBean.isSentFile) {
                                if (Engine.debugLog)
                                    WelravoApp.getAppHelper().logDebug("Image found as sentFile ");

                                if (!imagePaths.contains(detailBean.sentFilePath))
                                    imagePaths.add(detailBean.sentFilePath);
                                imgFound = true;
                            } else if (detailBean.imageName != null) {
                                File imgFile = new File(AppUtils.getPhotoDir(), detailBean.imageName);
                                if (imgFile.exists()) {
                                    if (Engine.debugLog)
                                        WelravoApp.getAppHelper().logDebug("Image found in sentFolder ");
                                    // When a size is known, a file whose length differs is not
                                    // added. It is still counted as found, which skips the
                                    // external-folder lookup.
                                    if (imageSize != 0) {
                                        if (imageSize == imgFile.length())
                                            if (!msg.messageType.equals("celebrity"))
                                                if (!imagePaths.contains(imgFile.toString()))
                                                    imagePaths.add(imgFile.toString());
                                    } else if (!imagePaths.contains(imgFile.toString()))
                                        imagePaths.add(imgFile.toString());
                                    imgFound = true;
                                }
                            }
                        }
                        // The external folder is tried only when nothing was found yet. imgFound
                        // is not reset between detail beans, so one hit covers the rest of that
                        // message.
                        if (!imgFound && detailBean.imageName != null && AppUtils.getExternalImageFile() != null) {
                            File imgFile = new File(AppUtils.getExternalImageFile(), detailBean.imageName);
                            if (imgFile.exists()) {
                                if (Engine.debugLog)
                                    WelravoApp.getAppHelper().logDebug("Image found in IVFolder ");
                                if (imageSize != 0) {
                                    // Here a celebrity image is added even when its length does
                                    // not match the size.
                                    if (imageSize == imgFile.length() || msg.messageType.equals("celebrity"))
                                        if (!imagePaths.contains(imgFile.toString()))
                                            imagePaths.add(imgFile.toString());
                                } else if (!imagePaths.contains(imgFile.toString()))
                                    imagePaths.add(imgFile.toString());

                            } else {
                                if (Engine.debugLog)
                                    WelravoApp.getAppHelper().logDebug("Image not found");
                            }
                        }

                    }
                }


            }
        }
    }

	public static int defaultMode = 2;
	private boolean previewPlaying;
	private final int bubblePadding = 10;
	private final int bubbleHeight = 50;
	String recordedFilePath;
	private boolean bluetoothEnabled;
	private ExtAudioRecorder extAudioRecorder;
	public Handler recordingHandler;
	Runnable recordingUpdateRunnable;
	private String recordingFileName;
	private boolean downloadStarted;
	private LinearLayout filterBar;
	private TextView filterLabel;
	private ImageView filterIcon;
	private SpeechTask taskRunner;
	Runnable recordingRunnable;
	private AlertDialog alertDialogOne;
	private AlertDialog alertDialogTwo;

	/**
	 * The contact id comes from the first contact info entry, then localContactId, then a lookup
	 * by phone number.
	 */
	private void callContact() {
		String contactId;
		if (contactProfile.getContactInfo() != null && contactProfile.getContactInfo().size() > 0) {
			contactId = ((ProfileContactInfo) contactProfile.getContactInfo().get(0)).getContactId();
		} else {
			contactId = contactProfile.contactId > 0 ? String.valueOf(contactProfile.contactId) : null;
			if (contactId == null) {
				contactId = AppUtils.getContactIdByNumber(getApplicationContext(), contactProfile.phoneNumber);
			}
		}
		Engine.getInstance().getProfileManager().loadContactProfile(conversation.receiverId, contactId,
				String.valueOf(contactProfile.ivUserId));
		profile = Engine.getInstance().getProfileManager().getContactProfile();
		if (profile != null) {
			final ArrayList contactInfos = profile.getContactInfo();
			if (contactInfos != null && contactInfos.size() > 0) {
				// One number is called directly unless its type is "e", which gets a not-supported
				// notice. Several numbers open a picker. A null or empty list does nothing.
				if (contactInfos.size() == 1) {
					ProfileContactInfo info = (ProfileContactInfo) contactInfos.get(0);
					if (!TextUtils.isEmpty(info.type) && info.type.equals("e")) {
						showNotice(getString(R.string.not_supported_contact_type), 17, false, 1);
					} else {
						sendTextMsg(getResources().getQuantityString(R.plurals.ring_call_placed, 1,
								Integer.valueOf(1)), 3, 0, 0, info.contactId);
					}
				} else {
					ContactNumbersAdapter adapter = new ContactNumbersAdapter(this, contactInfos);
					AlertDialog.Builder mBuilder = createDialogBuilder();
					View listLayout = getLayoutInflater().inflate(R.layout.list, null);
					mBuilder.setTitle(R.string.select_number);
					mBuilder.setView(listLayout);
					ListView numberList = (ListView) listLayout.findViewById(R.id.list);
					numberList.setAdapter(null);
					numberList.setAdapter(adapter);
					mBuilder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
					alertDialogTwo = mBuilder.create();
					alertDialogTwo.show();
					numberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The click position indexes contactInfos directly, which works
							// because the adapter was built from that same list.
							sendTextMsg(getResources().getQuantityString(R.plurals.ring_call_placed, 1,
									Integer.valueOf(1)), 3, 0, 0,
									((ProfileContactInfo) contactInfos.get(position)).contactId);
							alertDialogTwo.dismiss();
						}
					});
				}
			}
		}
	}

	/**
	 * Confirms the ring call. Ok calls callContact, and the dialog cannot be cancelled by touching
	 * outside it.
	 */
	private void showRingMcDialog() {
		AlertDialog.Builder mBuilder = createDialogBuilder();
		String smple_str = "";
		// When the display name is itself a valid phone number, the formatted displayNumber is
		// shown in its place, if it is known.
		if (!TextUtils.isEmpty(contactDisplayName)
				&& AppUtils.isValidPhoneNumber(contactDisplayName)
				&& displayNumber != null)
			smple_str = displayNumber;
		else
			smple_str = contactDisplayName;

		mBuilder.setMessage(getString(R.string.ring_mc_dialog_msg, smple_str))
				.setCancelable(false);

		mBuilder.setNegativeButton(R.string.cancel_small,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							@SuppressWarnings("unused") int id) {
						dialog.dismiss();
					}
				});
		mBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							@SuppressWarnings("unused") int id) {
						callContact();
						dialog.dismiss();
					}
				});

		// Only one alertDialogOne is kept on screen, so any dialog already showing is dismissed
		// before it is replaced.
		if(alertDialogOne != null && alertDialogOne.isShowing()) {
			alertDialogOne.dismiss();
			alertDialogOne = null;
		}
		alertDialogOne = mBuilder.create();
		// Must be called before show(), because window features cannot be requested after the
		// content is set.
		alertDialogOne.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialogOne.show();
		// getButton returns null until the dialog has been shown, so these calls must stay after
		// show().
		Button positive = alertDialogOne.getButton(DialogInterface.BUTTON_POSITIVE);
		positive.setAllCaps(false);
		Button negative = alertDialogOne.getButton(DialogInterface.BUTTON_NEGATIVE);
		negative.setAllCaps(false);
	}

	private void showRingMcAlreadyRequestedDialog() {
		AlertDialog.Builder mBuilder = createDialogBuilder();

		mBuilder.setMessage(getString(R.string.ring_mc_already_req_msg))
				.setCancelable(false);

		mBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							@SuppressWarnings("unused") int id) {
						dialog.dismiss();
					}
				});

		if(alertDialogOne != null && alertDialogOne.isShowing()) {
			alertDialogOne.dismiss();
			alertDialogOne = null;
		}
		alertDialogOne = mBuilder.create();
		alertDialogOne.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialogOne.show();
		Button positive = alertDialogOne.getButton(DialogInterface.BUTTON_POSITIVE);
		positive.setAllCaps(false);
	}

	/**
	 * Every step runs inside one try block. A failure prints the stack trace and skips all later
	 * steps, so order matters.
	 */
	private void onPauseCleanup() {
		try {
			releaseAudioRecorder();
			// Playback is reset at the current position so that it can be found again later.
			if (audioPlaying == true && audioPlayer != null) {
				resetVoicePlayback(audioPlayer.getPosition());

			}
			// A preview playing in the confirm dialog uses the shared static player, so it is
			// stopped and reset here.
			if (confirmDialog != null && confirmDialog.isShowing()) {
				if(mediaPlayer!=null){
					  mediaPlayer.stop();  
					  mediaPlayer.reset();	
				  }
				previewPlaying = false;
			}
					audioPendingPlay=false;
					if(audioPlayer != null &&  audioPlayer.isPlaying() == true) audioPlayer.stop();
			if (Engine.debugLog)
				WelravoApp.getAppHelper().debug("onPause() : ENTER " + recordState);
			
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			am.abandonAudioFocus(null);
			isOnline = false;
			
			
			if (emojiPanel != null) {
				if (View.VISIBLE == emojiPanel.getVisibility()) {
					emojiPanel.setVisibility(View.GONE);
					setIconResource(smileyButton, R.drawable.ic_smiley);
					// Default margin for recorder button
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recordButton
							.getLayoutParams();
					params.bottomMargin = (int) getResources().getDimension(
							R.dimen.record_btn_default_margin);
					recordButton.setLayoutParams(params);
				}
			}

			// Detaches layoutListener so it does not fire while the activity is paused.
			micImage.getViewTreeObserver().removeGlobalOnLayoutListener(
					micLayoutListener);

			// The keyboard is forced hidden only in input mode 0.
			if (inputMode == 0) {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}

			
			
			hideKeyboard();
			releaseWakeLock();
			
			saveDraftOnPause();
			
			initAudioManager();


			resetRecordingState();
			if (audioRecorder != null) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().info(
							"onDestroy() : releasing audioRecorder ");
				audioRecorder.reset();
				audioRecorder.release();
				audioRecorder = null;
			}
			
			// Static flag, so it is cleared for all instances of this screen.
			isActive = false;
			// cancel(true) may interrupt a transcription that is still running.
			if( taskRunner != null)
				taskRunner.cancel(true);
			
			if (Engine.debugLog)
				WelravoApp.getAppHelper().info("Conversation Activity onPause : exit");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restores the record button margin, hides the emoticon panel and returns to input mode 0.
	 */
	private void resetRecordingLayout() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
		params.bottomMargin = (int) getResources().getDimension(
				R.dimen.record_btn_default_margin);
		recordButton.setLayoutParams(params);
		emojiPanel.setVisibility(View.GONE);
		setIconResource(smileyButton, R.drawable.ic_smiley);
		inputMode = 0;
	}

	private void showDrawnInfoDialog() {
		AlertDialog.Builder mBuilder = createDialogBuilder();

		mBuilder.setMessage(getString(R.string.msg_with_drawn_info_dia))
				.setCancelable(false);

		mBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

						// Clears the reference so later dialogs do not dismiss a dialog that is
						// already closed.
						alertDialogOne = null;
					}
				});

		if(alertDialogOne != null && alertDialogOne.isShowing()) {
			alertDialogOne.dismiss();
			alertDialogOne = null;
		}
		alertDialogOne = mBuilder.create();
		alertDialogOne.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialogOne.show();

	}

	/**
	 * The banner appears only when every listed permission is granted, the package is not
	 * installed, and the receiver type is "celebrity".
	 */
	private void showCelebrityPrompt() {
		boolean hasPermissions = PermissionUtils.hasPermissions((Context) this,
				AppUtils.concatArrays(new String[][]{PermissionUtils.storageContactsPhonePermissions, PermissionUtils.locationPermissions}));
		// Show this notice only if all permissions are granted
		if (!hasPermissions)
			return;
		// If already installed don't show the notice
		if (isAppInstalled("com.welravo.instavoice")) {
			return;
		}
		if (conversation != null &&
				"celebrity".equals(conversation.receiverType)) {
			AppUtils.showChannelsBanner(this, true, null);
		}
	}

	private ProgressBar findDownloadProgressBar(int msgItemIndex,
			boolean isSender) {
		int firstPosition = messageList.getFirstVisiblePosition();
		// getChildAt indexes only the rows on screen, so the adapter position is offset by the
		// first visible one. For example, item 12 with row 10 first on screen is child 2. An item
		// that is scrolled off gives null.
		View vParticularMsgVu = messageList.getChildAt(msgItemIndex - firstPosition);
		if (vParticularMsgVu == null) {
			return null;
		}
		if (isSender == true) {
			return (ProgressBar) vParticularMsgVu
					.findViewById(R.id.conversation_SI_dwnld_audio_annot);
		}
		return (ProgressBar) vParticularMsgVu
				.findViewById(R.id.conversation_RI_dwnld_audio_annot);
	}

	private void bindTranscriptCollapse(int position, MessageBean item) {

		// Only transcripts of 320 characters or more get the show-more toggle, and only for a real
		// adapter position.
		if (item.sharedTitle != null && item.sharedTitle.length() >= 320
				&& position > -1) {
			int firstPosition = messageList.getFirstVisiblePosition();
			int wantedChild = position - firstPosition;
			View vParticularMsgVu = messageList.getChildAt(wantedChild);
			if (vParticularMsgVu != null) {
				// Only received messages have this collapse layout. Sent rows are left untouched.
				if (!item.getMessageFlow().equals(
						Engine.getInstance().getFrontEnd().messageFlowSent)) {
					filterBar = (LinearLayout) vParticularMsgVu
							.findViewById(R.id.conversation_transcripttextCollapseLayout);
					filterLabel = (TextView) vParticularMsgVu
							.findViewById(R.id.conversation_transcripttextCollapseText);
					filterIcon = (ImageView) vParticularMsgVu
							.findViewById(R.id.conversation_transcripttextCollapseIcon);
					TextView receiverTranscriptText = (TextView) vParticularMsgVu
							.findViewById(R.id.receiver_transcripttext);
					// The bar's tag holds the text state that toggleShowMore switches from.
					String filterText = (String) filterBar.getTag();

					toggleShowMore(filterBar, filterLabel, filterIcon,
							receiverTranscriptText, filterText,
							item.sharedTitle, item);
				}
			}

		}
	}

	private void initEmoteTabs(Bundle savedInstanceState) {

		// The null check on emoticonHandler makes the tabs get built once. A second call adds no
		// duplicate tabs.
		if (emoticonHandler == null) {
			emoticonHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// arg1 of -1 closes the emoticon panel. Any other value is an emoticon
					// inserted from arg1 and arg2.
					if (msg.arg1 == -1) {
						resetRecordingLayout();
					} else {
						insertEmoticon(msg.arg1, msg.arg2);
					}

				}
			};

			attachmentHelper.handler = emoticonHandler;
			tabHost = (TabHost) findViewById(R.id.appchatmainctemicons);

			LocalActivityManager mLocalActivityManager = new LocalActivityManager(
					this, false);
			// Tabs whose content is an Intent need a LocalActivityManager, and it must be created
			// before setup().
			mLocalActivityManager.dispatchCreate(null);
			tabHost.setup(mLocalActivityManager);

			// To set up a listener to be invoked when the current tab is
			// changed.
			tabHost.setOnTabChangedListener(this);

			TabHost.TabSpec spec;
			Intent intent;

			intent = new Intent(this, EmoteIconTab1Activity.class);
			spec = tabHost.newTabSpec("tab1").setContent(intent)
					.setIndicator(createEmoticonTab("Names", R.drawable.emicontab1));
			tabHost.addTab(spec);

			intent = new Intent(this, EmoteIconTab2Activity.class);
			spec = tabHost.newTabSpec("tab2").setContent(intent)
					.setIndicator(createEmoticonTab("Names", R.drawable.emicontab2));
			tabHost.addTab(spec);

			intent = new Intent(this, EmoteIconTab3Activity.class);
			spec = tabHost.newTabSpec("tab3").setContent(intent)
					.setIndicator(createEmoticonTab("Names", R.drawable.emicontab3));
			tabHost.addTab(spec);

			intent = new Intent(this, EmoteIconTab4Activity.class);
			spec = tabHost.newTabSpec("tab4").setContent(intent)
					.setIndicator(createEmoticonTab("Names", R.drawable.emicontab4));
			tabHost.addTab(spec);

			intent = new Intent(this, EmoteIconTab5Activity.class);
			spec = tabHost.newTabSpec("tab5").setContent(intent)
					.setIndicator(createEmoticonTab("Names", R.drawable.emicontab5));
			tabHost.addTab(spec);

			tabHost.setCurrentTab(0);
			// Only the first tab gets the selected background here, to match setCurrentTab(0).
			tabHost.getTabWidget().getChildAt(0)
					.setBackgroundResource(R.drawable.tabbg);
		}
	}

	private void shareMessage(MessageBean message) {

		// Text, image and audio messages are shared. Other content types do nothing.
		if ("t".equals(message.messageContentType)) {

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, message.messageContent);
			sendIntent.setType("text/plain");
			startActivity(sendIntent);

		} else if ("i".equals(message.messageContentType)) {

			String eventId = message.getMessageContent();

			ArrayList<ImageDetailBean> imageBeans = Engine.getInstance().getAppState()
					.getImageEvent(eventId).getImageDetailBean();
			ArrayList<Uri> imageUris = new ArrayList<Uri>();

			if (imageBeans.size() > 0) {
				imageUris = getImageUris(imageBeans,
						"r".equals(message.messageFlow));
				if (imageUris != null && imageUris.size() > 0) {

					Intent shareIntent = new Intent(
							Intent.ACTION_SEND_MULTIPLE);
					shareIntent.setType("image/*");
					shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris);
					startActivity(Intent.createChooser(shareIntent,
							getResources().getString(R.string.share_via)));

				} else {
					showNotice(getString(R.string.images_not_present_locally), 48, false, 1);
				}
			} else {
				showNotice(getString(R.string.images_not_present_locally), 48, false, 1);
			}

		} else if ("a".equals(message.messageContentType)) {

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			String audioFilePath = message.getMessageLocalPath();
			if (TextUtils.isEmpty(audioFilePath)) {
				audioFilePath = MessageUtils.findAudioFilePath(message.messageId,
						message.messageFlow, message.mediaFormat);
			}
			if (!TextUtils.isEmpty(audioFilePath)) {
				// The shared file is the .wav next to the stored .iv path. For example, "/x/42.iv"
				// becomes "/x/42.wav". Every ".iv" in the path is replaced.
				String wavFileName = audioFilePath.replace(".iv", ".wav");
				shareIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(wavFileName)));
				shareIntent.setType("audio/wav");
				startActivity(Intent.createChooser(shareIntent,
						getResources().getString(R.string.share_via)));

			} else {
				showNotice(getString(R.string.file_not_present_locally), 48, false, 1);
			}

		}

	}

	/**
	 * On refusal this also shows a notice, hides the attachment menu and clears the selection
	 * before returning false.
	 */
	private boolean ensureShareable(long messageId) {
		boolean shareable = false;
		if (Engine.getInstance().getAppState().canShare(messageId)) {
			shareable = true;
		} else {
			showNotice(getString(R.string.could_not_share), 49, false, 0);
			hideAttachmentMenu();
			clearSelection();
		}
		return shareable;
	}

	/**
	 * Returns false and does nothing more than drop audio focus unless recordState is 1. Pass
	 * discard=true to delete the file whatever its length.
	 */
	private boolean stopRecording(boolean discard) {
		if (Engine.debugLog)
			WelravoApp.getAppHelper().info("stopRecording() : Enter");
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		am.abandonAudioFocus(null);
		boolean stopped;
		if (recordState != 1) {
			stopped = false;
		} else {
			// Remove the timer callbacks before stopping the recorder, so no tick runs against a
			// released recorder.
			uiHandler.removeCallbacks(hideRunnable);
			uiHandler.removeCallbacks(autoStopTask);
			recordedFilePath = Engine.getInstance().getFrontEnd().getRecordingDir().getAbsolutePath()
					+ File.separator + chatTitle + ".wav";
			if (Engine.debugLog)
				WelravoApp.getAppHelper().debug(" recorded file " + recordedFilePath);
			if (audioRecorder != null) {
				audioRecorder.stop();
				audioRecorder.reset();
				audioRecorder.release();
			}
			// Duration is read from the finished .wav, so it must come after stop().
			recordedDuration = getAudioDuration(recordedFilePath);
			if (Engine.debugLog)
				WelravoApp.getAppHelper().info(
						"stopRecording() : Audio Record Duration Is : " + recordedDuration);
			// Keep recordings of at least a second unless discarding; otherwise delete the file
			if (recordedDuration >= 1 && !discard) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().debug(
							"stopRecording() : duration of file is : " + recordedDuration);
			} else if (deleteRecordedFile() && Engine.debugLog) {
				WelravoApp.getAppHelper().debug("stopRecording() : file deleted.");
			}
			if (audioRecorder != null) {
				audioRecorder.reset();
			}
			// Width MATCH_PARENT (-1), height 0 and weight 1, so the root layout takes all
			// remaining space again.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, 0, 1.0F);
			params.bottomMargin = 0;
			rootLayout.setLayoutParams(params);
			stopped = true;
		}
		return stopped;
	}

	/**
	 * Returns null when the row is not on screen. A found view is tagged with the current
	 * autoScrollEnabled value.
	 */
	private TextView findDurationView(int index, boolean isMine){
		TextView toinflate = null;
		int fv = messageList.getFirstVisiblePosition();
		// ListView children exist only for rows on screen and are numbered from the first visible
		// one. Index 12 with row 10 at the top is child 2. An off-screen row gives null, so
		// callers must check the result.
		View view = messageList.getChildAt(index - fv);
		if(view != null){
			if(isMine){
				toinflate = (TextView)(view.findViewById(R.id.conversation_SAtextDuration));
				
			}else{
				toinflate = (TextView)(view.findViewById(R.id.conversation_RAtextDuration));
				
			}
			if(toinflate != null){
				// Tags the duration view with the current auto-scroll flag as a Boolean.
				toinflate.setTag(autoScrollEnabled);
			}
		}

		return toinflate;
		
	}

	private void showRateTranscriptionDialog(final int position, final MessageBean item) {
		AlertDialog.Builder mBuilder = createDialogBuilder();
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewInflated = inflater.inflate(
				R.layout.rate_transciption_dialog_lyt, null);

		TextView descTxt = (TextView) viewInflated.findViewById(R.id.desc_txt);
		TextView ratingTxt = (TextView) viewInflated
				.findViewById(R.id.rating_txt);

		descTxt.setText(getString(R.string.rate_trans_dialog_desc));
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:

					// Nothing is submitted until a rating above 0 has been picked. Cancel uses
					// this same listener and falls through to default.
					if (scrollPosition > 0) {
						item.setTransRating(scrollPosition);
						findChildView(position)
								.findViewById(R.id.trans_rate_option_lyt)
								.setVisibility(View.GONE);

						UiEvent uiEvent = new UiEvent();
						TransBean tBean = new TransBean();
						tBean.setMessageId(item.messageId);
						tBean.setTransRate(scrollPosition);
						tBean.setTransGuid(item.transGuid);
						uiEvent.baseBean = tBean;

						Engine.getInstance().addEngineEvent(1, 168, uiEvent);

						showNotice(
								getString(R.string.thank_you_for_rating_trans),
								81, false, 0
						);
					}

					break;

				default:
					break;
				}
			}
		};

		mBuilder.setPositiveButton(getString(R.string.submit_caps), listener);
		mBuilder.setNegativeButton(getString(R.string.cancel), listener);
		mBuilder.setView(viewInflated);
		Dialog dialog = mBuilder.create();
		dialog.show();
		Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);

		// The positive button starts disabled and scrollPosition starts at -1. bindRatingBar
		// enables it once a rating is chosen.
		b.setEnabled(false);
		scrollPosition = -1;
		b.setTextColor(ContextCompat.getColor(this, R.color.setting_second_row));
		RatingBar ratingBar = (RatingBar) viewInflated
				.findViewById(R.id.rate_bar);
		bindRatingBar(ratingBar, b, ratingTxt);

	}

	private void shareLocation(Bundle bundle) {
		if (bundle != null) {
			// Missing coordinates default to 0.
			double latitude = bundle.getDouble("latitude", 0);
			double longitude = bundle.getDouble("longitude", 0);
			// The bean stays null unless an address or a street extra is present.
			LocationBean bean = null;
			if (bundle.containsKey(LocateInGoogleMap.locBeanAddExtra)) {
				bean = new LocationBean();
				bean.setLocationName(bundle
						.getString(LocateInGoogleMap.locBeanAddExtra));
			}

			if (bundle.containsKey(LocateInGoogleMap.locBeanStreetExtra)) {
				if (bean == null)
					bean = new LocationBean();
				bean.setLocationStreet(bundle
						.getString(LocateInGoogleMap.locBeanStreetExtra));
			}
			Location loc = new Location("loc");
			loc.setLatitude(latitude);
			loc.setLongitude(longitude);
			MessageBean message = Engine.getInstance().getAppState().createLocationMessage(loc,
					conversation.receiverId, conversation.receiverType,
					"loc_share", bean);
			if (message != null) {
				message.isInIvContacts = true;
				message.isIvUser = true;
				sendImageMessage(message);
			}

		}
	}
	
	private void transcribeMessage(MessageBean message) {
		downloadStarted = false;
		String messageLocalPath = message.getMessageLocalPath();
		// With no stored local path, the "pcm" media file for this message is looked up instead.
		String filePath = TextUtils.isEmpty(messageLocalPath)
				? MessageUtils.findMediaFilePath(message.messageId, message.messageFlow, "pcm")
				: messageLocalPath;
		 taskRunner = new SpeechTask(filePath, this);
		 taskRunner.execute(new String[0]);
	}

	public static String DEFAULT_LIMIT = "25";
	public static int MAX_MESSAGE_LENGTH = 300;
	public static int SOUND_STATE_TOTAL_QUOTA_EXCEEDED = 1;
	public static int SOUND_STATE_QUOTA_EXCEEDED = 2;
	public static boolean isFirstLoad = true;
	/**
	 * Icons and labels are read by the same index, so each pair must keep the same length and
	 * order. The blog set adds a fourth entry.
	 */
	static int[] SHARE_ICONS = { R.drawable.share_via_app, R.drawable.fb_share, R.drawable.tw_share };
	static String[] SHARE_LABELS = { "SHARE VIA APP", "FACEBOOK", "TWITTER" };
	static int[] SHARE_ICONS_WITH_BLOG = { R.drawable.share_via_app, R.drawable.fb_share, R.drawable.tw_share,
			R.drawable.blog };
	static String[] SHARE_LABELS_WITH_BLOG = { "SHARE VIA", "FACEBOOK", "TWITTER", "BLOGS" };
	Dialog shareDialog;
	int tickCount;
	Long timestamp;
	int audioDurationMs;
	TextView titleText;
	String mediaFilePath;
	private LinearLayout headerLayout;
	private RelativeLayout recordingBar;
	private Dialog dialogChooser;
	private CircularRecorderView mRecorderView;
	private CircularRecorderView recorderOverlay;
	Runnable progressTask;
	private Button leftButton;
	private Button cancelButton;
	private TextView footerLabel;
	private LinearLayout transcriptionProgressLayout;
	private LinearLayout transcriptionLayout;
	private TextView transcriptionText;

	private void loadChatList(final boolean loadAdditional) {

		if (Engine.debugLog) {
			WelravoApp.getAppHelper().info("loadChatList() : Enter");
			WelravoApp.getAppHelper().debug("loadChatList() : ENTER");
		}
		// Skips the load while a refresh is running or the chat is blocked, so overlapping loads
		// never start.
		if (inRefresh || chatBlocked)
			return;
		ChatResult result = fetchChatList();
		// Cleared before the result is checked, so no voice bar stays marked active even when
		// loading fails.
		activeVoiceBarIndex = -1;
		if (!handleEngineResponse(result)) {

			// the user is blocked: hand the conversation to the engine
			if (result.resultCode == -10005)
			{
				UiEvent lce = new UiEvent();
				lce.baseBean = conversation;
				Engine.getInstance().addEngineEvent(1, 113, lce);
			}

			return;
		}

		if (!showFavouritesOnly) {
			showChatList(messages, loadAdditional);
			isPublic = false;
		} else
			showLikedMessages();

	}

	@SuppressLint("ResourceAsColor")
	private void startTranscription(MessageBean bean) {
		transcriptionLayout.setVisibility(View.GONE);
		transcriptionProgressLayout.setVisibility(View.VISIBLE);
		transcriptionText.setVisibility(View.GONE);
		String localPath = bean.getMessageLocalPath();
		String path = localPath;
		// without a local path, use the stored copy of the audio if it is on disk
		if (path == null) {
			// Falls back to the stored audio copy only when that file exists. Otherwise path stays
			// null and the download branch runs.
			String storedPath = MessageUtils.findAudioFilePath(bean.messageId, bean.messageFlow, bean.mediaFormat);
			if (storedPath != null && new File(storedPath).exists()) {
				path = storedPath;
			}
		}
		if (path != null) {
			String wavPath;
			if (AudioFileUtils.isIvFormat(path)) {
				wavPath = AudioFileUtils.getWavPath(path);
				// The decoded WAV is reused if it is already there, so decoding runs once per
				// file.
				if (!AppUtils.fileExists(wavPath)) {
					com.welravo.opus.codec.OpusConverter.decodeToWav(path, wavPath);
				}
				if (Engine.debugLog)
					WelravoApp.getAppHelper().info("_______Inside startTranscription_iv2wav fileName : " + wavPath);
			} else {
				wavPath = path;
			}
			taskRunner = new SpeechTask(wavPath, this);
			taskRunner.execute(new String[0]);
		} else {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().info("_______Inside startTranscription_if null fileName : " + path);
			if (!new File(bean.messageContent).exists()) {
				// Records that a download is running and which message it is for, because
				// transcription cannot start until the audio file is present.
				downloadStarted = true;
				playingMessageId = bean.messageId;
				MessageUtils.startAudioDownload(bean.messageId, bean.messageContent, bean.messageFlow, getApplicationContext(), false,
						bean.mediaFormat, false, bean.messageType);
				if (Engine.debugLog)
					WelravoApp.getAppHelper().info("_______Inside startTranscription_startdownload fileName : " + path);
			}
		}
	}
	
	private LinearLayout findAudioLayout(int index, boolean isMine){
		LinearLayout toinflate = null;
		int fv = messageList.getFirstVisiblePosition();
		View view = messageList.getChildAt(index - fv);
		if(view != null){
			if(isMine){
				toinflate = (LinearLayout)(view.findViewById(R.id.conversation_SAAudio));
				
			}else{
				toinflate = (LinearLayout)(view.findViewById(R.id.conversation_RAAudio));
				
			}
		}

		return toinflate;
		
	}
	
	private ImageView findLikeImage(int index, boolean isMine) {

		ImageView likeImage = null;
		int fv = messageList.getFirstVisiblePosition();
		View view = messageList.getChildAt(index - fv);
		if (view != null) {
			// Row layouts differ by message type, so the ids are tried in order and the first one
			// found wins. The result is null if none is present or the row is off screen.
			likeImage = ((ImageView) view.findViewById(R.id.conversation_RALikeImage));
			if(likeImage == null)
			{
				likeImage = ((ImageView) view.findViewById(R.id.conversation_RI_play_annotation));
			}
			if(likeImage == null)
			{
				likeImage = ((ImageView) view.findViewById(R.id.conversation_SI_play_annotation));
			}

		}

		return likeImage;
	}

	private ConvVoiceBarComponent findVoiceBar(int index) {
		ConvVoiceBarComponent audioBar = null;
		int i = messageList.getFirstVisiblePosition();
		View view = messageList.getChildAt(index - i);
		if (view != null) {
			audioBar = (ConvVoiceBarComponent) view.findViewById(R.id.audiobar);
		}
		return audioBar;
	}

	private AppCompatImageButton findTranscriptToggle(int index) {

		View messageView = findChildView(index);
		if (messageView != null)
			return (AppCompatImageButton) messageView.findViewById(R.id.trans_show_hide_btn);

		return null;
	}

	/**
	 * Prepares a temporary MediaPlayer on the file only to read its length.
	 */
	private int getAudioDuration(String strPath) {
		int duration = 0;
		try
		{
			File mMediaFilw = new File(strPath);
			if(mMediaFilw.exists()){
				MediaPlayer mMimp = new MediaPlayer();
				FileInputStream mMin = new FileInputStream(mMediaFilw);
				mMimp.setDataSource(mMin.getFD());
				mMimp.prepare();

			
				duration = mMimp.getDuration();
				if (Engine.debugLog)
					WelravoApp.getAppHelper().info("getDuration() : Duration is : "	+ duration);
				// Integer division truncates to whole seconds, so 2999 ms gives 2. A missing file
				// or any of the caught errors leaves the result at 0.
				duration = duration / 1000;
				if (Engine.debugLog)
					WelravoApp.getAppHelper().info("getDuration() : Duration in Sec : " + duration);
				mMimp.reset();
				mMimp.release();
				mMin.close();
			}

		} catch (FileNotFoundException e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error(" FileNotFoundException " +e);
		} catch (IllegalArgumentException e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error(" IllegalArgumentException "+e );
		} catch (IllegalStateException e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error(" IllegalStateException "+e);

		} catch (IOException e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error(" IOException "+e);

		}
		return duration;
	}

	private View findChildView(int index) {
		int start = messageList.getFirstVisiblePosition();
		return messageList.getChildAt(index - start);
	}

	private void smoothScrollList(int scrollPos) {

		List<BaseBean> messages = chatAdapter.getMessageList();
		int listSize = -1;
		int lastItemIndex = messageList.getLastVisiblePosition();

		if (lastItemIndex < 0) {
			// no rows are laid out yet: scroll to the end of the data
			listSize = messages != null ? messages.size() : 0;
		} else {
			if (messages != null && messages.size() > scrollPos) {
				// The last visible row sits just before scrollPos, so the target is the end of the
				// data.
				if (lastItemIndex == scrollPos - 1) {
					listSize = messages.size();
				} else {
					// When the rows up to scrollPos are not all in view, the target keeps the same
					// distance from the end of the data. With 40 messages, scrollPos 25 and last
					// visible row 10, it scrolls to 40 - 25 + 10 = 25.
					listSize = messages.size() - scrollPos + lastItemIndex;
				}
			} else {
				// With no more than scrollPos messages, the list stays on its current last visible
				// row.
				listSize = lastItemIndex;
			}

		}
		// Keeps the target from being negative before it reaches smoothScrollToPosition.
		if (listSize < 0) {
			listSize = lastItemIndex;
		}
		messageList.smoothScrollToPosition(listSize);
	}

	/**
	 * sib holds a message as JSON. Empty or unparseable input does nothing.
	 */
	private void sendInterruptedMessage(final String sib) {

		if (TextUtils.isEmpty(sib))
			return;

		final MessageBean msg = MessageUtils.parseMessageJson(sib);

		if (msg == null)
			return;

		// A pending voice message for another contact is not offered here, and any confirmation
		// still open is closed.
		if (!msg.receiverId.equals(conversation.receiverId)) {
			if (promptDialog != null && promptDialog.isShowing())
				promptDialog.dismiss();
			return;
		}

		if (Engine.debugLog)
			WelravoApp.getAppHelper().info("sendInterruptedMessage() msg path  is : " + msg.getMessageLocalPath());

		// Only one confirmation dialog is shown at a time.
		if (promptDialog != null && promptDialog.isShowing()) {
			return;
		}
		AlertDialog.Builder builder = createDialogBuilder();
		builder.setTitle(getString(R.string.rec_interupt_title));
		// Not cancelable, so the user must choose send or cancel.
		builder.setMessage(getString(R.string.send_confirmation_text))
				.setCancelable(false)
				.setNegativeButton(R.string.cancel_cross, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						// Both buttons clear the pending voice message, so it is offered only
						// once, whether it is sent or dropped.
						Engine.getInstance().getFrontEnd().setPendingVoiceMessage(null);
					}
				})
				.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						Engine.getInstance().sendMessage(msg);
						Engine.getInstance().getFrontEnd().setPendingVoiceMessage(null);
					}
				});
		promptDialog = builder.create();
		promptDialog.show();

	}

	/**
	 * Maps quality levels 1 to 5 to labels. Any other value gives an empty string.
	 */
	private String getQualityLabel(int qualityIndex) {
		String quality = "";
		switch (qualityIndex) {
		case 1:
			quality = getString(R.string.poor_quality);
			break;
		case 2:
			quality = getString(R.string.fair_quality);
			break;
		case 3:
			quality = getString(R.string.good_quality);
			break;
		case 4:
			quality = getString(R.string.very_good_quality);
			break;
		case 5:
			quality = getString(R.string.excellent_quality);
			break;
		}
		return quality;
	}

	private void setInterruptedTextMessage(final String sib) {

		// Unparseable input or a missing receiver id does nothing.
		final MessageBean msgBean = MessageUtils.parseMessageJson(sib);
		if (msgBean == null)
			return;
		final String msgReceiverId = msgBean.getReceiverId();
		if (TextUtils.isEmpty(msgReceiverId))
			return;

		if (Engine.debugLog)
			WelravoApp.getAppHelper().debug("setInterruptedTextMessage() : receiverId :: " + msgReceiverId + " converseInfo.getReceiverId( ::  " + conversation.getReceiverId());

		if (messageInput != null && bottomBar != null) {

			// The draft is restored only into the conversation it was written for, and only then
			// cleared from the front end. Any other conversation gets an empty input, and the
			// pending draft stays.
			if (msgReceiverId.equals(conversation.getReceiverId())) {
				bottomBar.setVisibility(View.VISIBLE);
				String text = msgBean.getMessageContent();
				messageInput.setText(text);
				Engine.getInstance().getFrontEnd().setPendingTextMessage(null);
			} else {
				messageInput.setText("");
			}

		}

	}

	private void ensureVisible(int index) {

		if (messageList == null)
			return;

		// Indexes out of range, including -1, are ignored, so setSelection never sees them.
		if (index < 0 || index >= messageList.getCount())
			return;

		int visibleIndex = messageList.getFirstVisiblePosition();
		int lastVisibleIndex = messageList.getLastVisiblePosition();

		if (index < visibleIndex)
			messageList.setSelection(index);

		else if (index >= lastVisibleIndex) {
			index++;
			// Selecting index + 1 minus the visible span places the row near the bottom. With rows
			// 10 to 17 visible and index 20, the selection goes to 21 - 7 = 14. The >= test also
			// catches a last row that is only partly shown.
			messageList.setSelection(index - (lastVisibleIndex - visibleIndex));

		}
	}

	private void showInterruptedText(String text) {
		// Empty or null text leaves the bars and the input untouched.
		if (!TextUtils.isEmpty(text)) {
			bottomBar.setVisibility(View.VISIBLE);
			recordingBar.setVisibility(View.GONE);
			messageInput.setText(text);
		}
	}

	private String filterText(String text) {
		if (emoticonManager.isEnabled()) {
		}
		return text;
	}
	
	protected void showHandsFreeHint() {
		labelView.setText(R.string.rec_slide_handsfree_);
		recorderView.setmicPosition(true);
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				labelView.setText(R.string.rec_slide_handsfree_);
			}
		}, 2000);
		countText.setVisibility(View.VISIBLE);

	}

	protected void launchCamera() {

		// The capture needs both storage and camera permissions. If any is missing, the request
		// goes through showMessage and no capture starts.
		final String[] permissionsNeeded = AppUtils.concatArrays(new String[][] { PermissionUtils.storagePermissions, PermissionUtils.cameraPermissions });
		if (!PermissionUtils.hasPermissions(this, permissionsNeeded)) {
			showMessage(3, permissionsNeeded);
		} else {
			sdCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (sdCardMounted) {
				Engine.getInstance().getFrontEnd().prepareImageCapture();
				String imageFileName = Engine.getInstance().getFrontEnd().getFileNamePrefix() + "_" + System.currentTimeMillis() + ".jpg";
				mediaFilePath = AppUtils.getExternalImageFile() + "/" + imageFileName;
				Uri imageUri = AppUtils.getFileUri(new File(mediaFilePath));

				File file = new File(mediaFilePath);
				try {
					// The output file is created before the camera starts. A failure here is only
					// logged, and the capture still launches.
					file.createNewFile();
				} catch (IOException e) {
					if (Engine.debugLog)
						WelravoApp.getAppHelper().error("onClick() : Exception " + e.toString());
				}

				// inputMode and request code 3 mark this as a camera capture. mediaFilePath keeps
				// the output path for when the result returns.
				inputMode = 3;
				Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(cameraIntent, 3);

			} else {

				// SDCARD is Not Mounted..

				showSdCardUnmounted();
			}
		}
	}

	protected boolean checkQuota() {
		boolean result = false;
		// Returns true only when the receiver is under both quota limits. Either exceeded state
		// shows its own message and returns false.
		int userBalanceCheck = UserBalanceChecker.checkUserLimit(conversation.getReceiverId());
		if (userBalanceCheck == SOUND_STATE_TOTAL_QUOTA_EXCEEDED) {
			String quotaMessage2 = getString(R.string.sms_total_quota_exceeded);
			showQuotaMessage(quotaMessage2, 48, false, 1);
		} else if (userBalanceCheck == SOUND_STATE_QUOTA_EXCEEDED) {
			String quotaMessage2 = getString(R.string.sms_quota_exceeded);
			showQuotaMessage(quotaMessage2, 48, false, 1);
		} else {
			result = true;
		}
		return result;
	}

	protected void showDeleteOverlay() {
		inputBar.setVisibility(View.GONE);
		deleteIcon.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.icon_chat_delete, getApplicationContext()));
		recordButton.setVisibility(View.GONE);
		cancelContainer.setVisibility(View.VISIBLE);
		final LinearLayout cancelLayout = (LinearLayout) findViewById(R.id.inside_conversation_ll_cancel_overlay);
		final ImageView tvCancel = (ImageView) findViewById(R.id.inside_conversation_tv_cancel_overlay);
		cancelLayout.setVisibility(View.VISIBLE);
		tvCancel.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.mic, ConversationActivity.this));
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(1000);
		AnimationSet s = new AnimationSet(true);
		s.addAnimation(anim);
		tvCancel.setAnimation(anim);

		// Runs after the 1000 ms fade ends, so the overlay is hidden and the recording UI reset
		// only once the animation is done.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				deleteIcon.setVisibility(View.GONE);
				cancelLayout.setVisibility(View.GONE);
				resetRecordingUi();
			}
		}, 1000);

	}
	
	protected void updateRecorderBackground() {
		// Cycles four background frames by tickCount, so tickCount 6 gives frame c. A negative
		// tickCount matches no branch and leaves the background as it is.
		if(tickCount%4 == 0){
			recorderView.setBackgroundResource(R.drawable.loader_black_counter_droped_a);
		}else if(tickCount%4 == 1){
			recorderView.setBackgroundResource(R.drawable.loader_black_counter_droped_b);
		}else if(tickCount%4 == 2){
			recorderView.setBackgroundResource(R.drawable.loader_black_counter_droped_c);
		}else if(tickCount%4 == 3){
			recorderView.setBackgroundResource(R.drawable.loader_black_counter_droped_d);
		}
	}
	
	public void showSdCardUnmounted() {
		AlertDialog.Builder builder = createDialogBuilder();
		builder.setMessage(getString(R.string.inside_con_sdcard_unmount))
				.setCancelable(false)
				.setNegativeButton(R.string.settings_missedcall_alert_close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {

					}
				});
		dialogChooser = builder.create();
		dialogChooser.show();
	}
	
	@SuppressWarnings("unused")
	public void showVadDialog() {
		
		// Recordings shorter than one second are deleted instead of sent.
		if( recordedDuration < 1 ){
			deleteRecordedFile();
			resetRecordingUi();
			updateChatViewVisibility();
		}else {
				
		// voice activity score of the recording
		playbackProgress = 0.5f;
		// A score at or below 0.8 sends at once. A higher score first shows a dialog where the
		// recording can be played back before sending or deleting.
		if(playbackProgress <= 0.8){
		sendAudioMessage();
		resetRecordingUi();
		updateChatViewVisibility();
		}else{
			confirmDialog = new Dialog(ConversationActivity.this);
			confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			confirmDialog.setContentView(R.layout.vad_dialog_screen);
			recorderOverlay = (CircularRecorderView) confirmDialog.findViewById(R.id.circular_play_progress_bar);
			leftButton = (Button) confirmDialog.findViewById(R.id.send);
			cancelButton = (Button) confirmDialog.findViewById(R.id.cancel);
			footerLabel = (TextView) confirmDialog.findViewById(R.id.play_audio);
			TextView vadTitle = (TextView) confirmDialog.findViewById(R.id.vad_title);
			TextView vadSubtitle = (TextView) confirmDialog.findViewById(R.id.vad_sub_title);
			TextView vadDiscription = (TextView) confirmDialog.findViewById(R.id.vad_discription);
			
			leftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// mp is shared by every instance. Stopping and resetting it ends any preview
					// before the message is sent or the file is deleted.
					mp.stop();
					mp.reset();
					sendAudioMessage();
					resetRecordingUi();
					updateChatViewVisibility();
					confirmDialog.dismiss();
					previewPlaying = false;
					
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mp.stop();
					mp.reset();
					deleteRecordedFile();
					resetRecordingUi();
					updateChatViewVisibility();
					confirmDialog.dismiss();
					previewPlaying = false;
				}
			});
			recorderOverlay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					footerLabel.setText(R.string.share_message_voice_detection_audio_stop);
					
					if (previewPlaying == false) {
						previewPlaying = true;
						// The shared player must be reset before it can take a new data source.
						mp.stop();
						mp.reset();
						
						try {
							mp.setDataSource(mediaFilePath);
							mp.prepare();
							audioDurationMs = mp.getDuration();
							mp.start();
							recorderOverlay.setBackgroundResource(R.drawable.loader_player_play);
							
						} catch (Exception e) {
						}
						
						// Whole seconds for the progress ring, so a 4500 ms clip gives 4.
						playbackSeconds = audioDurationMs / 1000;
						recorderOverlay.setMaxRecordingTime(playbackSeconds);
						recorderOverlay.setTextSize(20);
						recorderOverlay.resetTimer();
						recorderOverlay.setupPaints(1);
						recorderOverlay.setStartRecordingTime(System.currentTimeMillis());
						// Starts progressTask after 100 ms to drive the progress ring.
						uiHandler.postDelayed(progressTask, 100);
					} else {
						if (tickCount != audioDurationMs * 10) {
							tickCount = 0;
						}
						previewPlaying = false;
						mp.stop();
						mp.reset();
						
						footerLabel.setText(R.string.share_message_voice_detection_audio_play);
						
					}
					
				}
			});
			
			confirmDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Not cancelable, so the dialog closes only through send or cancel.
			confirmDialog.setCancelable(false);
			confirmDialog.show();
			recordState = 0;
			
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error("  max recording time over is " + maxRecordingMillis);}
		}
		
	}
	public static int defaultCount = 2;
	private ImageView currentPlayIcon;
	Dialog noNetDialog;
	private boolean attachmentMenuShown;
	private TextWatcher inputWatcher;
	private LinearLayout countLayout;
	private ImageView countIcon;
	private VoipCallInfoReceiver voipReceiver;
	private String userStatus;
	private long lastActionTime;
	private FriendsListAdapter inviteAdapter;
	private ArrayList<String> inviteNumbers;
	private boolean hasSharedFlag;
	private PermissionManager.PermissionCallback listenerHandle;

	/**
	 * A voice message still downloading (audioPendingPlay) counts as playing, so callers can stop
	 * it before the audio starts.
	 */
	@Override
	public boolean isPlaying() {
		return audioPendingPlay || audioPlaying;
	}

	@Override
	public boolean isPaused() {
		// Audio is actually playing: reset the bubble icon and rewind the playback state to the
		// helper's current position.
		if (audioPlaying) {
			if (activeVoiceBarIndex != -1) {

				currentPlayIcon = findLikeImage(activeVoiceBarIndex, isDelayed);
				if (currentPlayIcon != null)
					currentPlayIcon.setImageResource(R.drawable.audio_play);
			}
			resetVoicePlayback(audioPlayer.getPosition());
		} else {
			// Nothing is audible yet. Clear the pending request so a download finishing later in
			// handleEvent case 6 does not start playback.
			audioPendingPlay = false;
			audioPlayer.stop();

			if (activeVoiceBarIndex == -1) {
				// Every entry in messages is cast to MessageBean, and messageCount must not exceed
				// messages.size().
				for (int index = 0; index < messageCount; index++) {
					MessageBean bean = (MessageBean) messages.get(index);
					if (bean != null
							&& playingMessageId == bean
									.getMessageId()) {
						ConvVoiceBarComponent voiceBar = findVoiceBar(index);
						// Set as soon as the message matches, even if its bar is off screen, so
						// the progress callbacks below are kept.
						activeVoiceBarIndex = index;
						if (voiceBar != null) {
							// stopPlayback returns the played duration, which is stored on the
							// bean so playback can resume from there.
							bean.voicePlayDuration = voiceBar
									.stopPlayback(uiHandler, false);
						}
						break;
					}
				}

			} else {
				MessageBean bean = (MessageBean) messages.get(activeVoiceBarIndex);
				ConvVoiceBarComponent voiceBar = findVoiceBar(activeVoiceBarIndex);
				if (voiceBar != null) {
					bean.voicePlayDuration = voiceBar.stopPlayback(
							uiHandler, false);
				}

			}

			// No bubble owns the progress updates, so drop them from the handler to stop stale UI
			// ticks.
			if (activeVoiceBarIndex == -1) {
				ConvVoiceBarComponent.removeProgressCallbacks(uiHandler);
			}
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
		}
		// Always reports success, whichever branch ran.
		return true;

	}

	@Override
	public AudioPlayer getAudioController() {
		return getAudioPlayer();
	}

	/**
	 * This host does not expose a MediaPlayer, position or file. Playback goes through
	 * getAudioController.
	 */
	@Override
	public MediaPlayer getMediaPlayer() {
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

	/**
	 * Registered with the app-context LocalBroadcastManager, so only broadcasts sent inside this
	 * process arrive. Pair each call with unregisterVoipCallReceiver, because a second call
	 * replaces voipReceiver without unregistering the first.
	 */
	protected void registerVoipCallReceiver() {
		voipReceiver = new VoipCallInfoReceiver(
				ConversationActivity.this);
		IntentFilter broadcastIntFilter = new IntentFilter();
		broadcastIntFilter.addAction("ActionVoipCallInit");
		broadcastIntFilter.addAction("ActionVoipCallAccepted");
		broadcastIntFilter.addAction("ActionVoipCallCompleted");
		broadcastIntFilter.addAction("ActionVoipCallSpeakerMode");
		LocalBroadcastManager.getInstance(WelravoApp.getAppContext())
				.registerReceiver(voipReceiver, broadcastIntFilter);
	}

	protected void unregisterVoipCallReceiver() {
		if (voipReceiver != null) {
			LocalBroadcastManager.getInstance(WelravoApp.getAppContext())
					.unregisterReceiver(voipReceiver);
			// Cleared so a repeated unregister is a no-op.
			voipReceiver = null;
		}
	}

	public void showMessage(int type, String... extras) {
		// Type 1 also marks that a share was requested before the permission result returns.
		chatBlocked = false;
		if (type == 1) {
			hasSharedFlag = true;
		}
		PermissionManager.requestPermissions(type, this, listenerHandle, extras);
	}

	@Override
	protected void onPreCreate(Bundle savedInstanceState) {
		screenType = 5;
	}

	@Override
	public void handleEvent(Message msg) {
		if (msg == null) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().debug("hanleEvent : ENTER: null msg");
			return;
		}

		super.handleEvent(msg);

		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug("handleEvent() : ENTER");
			WelravoApp.getAppHelper().info("handleEvent() : EventType= " + msg.what);
			WelravoApp.getAppHelper().info("handleEvent() : respCode= " + msg.arg1);
			WelravoApp.getAppHelper().info("handleEvent() : respBean= " + msg.obj);
		}
		DownloadVoiceResp resp;
		PostOnWallResponse postOnWallResponse;
		DeleteMsgResponse deleteMsgResponse;
		UpdateGroupResponse updateGroupResp;
		SendMessageResponse sendTextResp;
		boolean reloadFresh;
		TranscribeMsgRespBean transMsgResp;

		switch (msg.what) {
		case 3:
		case 4:
		case 5:
		case 39:
		case 42:
		case 43:
		case 64:
		case 69:
		case 126:
		case 141:
		case 149:
		case 152:
		case 153:
			// These events reload the list from scratch. The group at case 48 reloads without a
			// fresh start.
			reloadFresh = true;
			break;
		case 6: {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().debug("handleEvent() : Enter");
			resp = (DownloadVoiceResp) msg.obj;
			if (resp != null) {
				long msgId = resp.getMsgId();
				if (messages != null) {
					// The download belongs to a message the user is no longer waiting on. Only
					// hide its progress; do not play it.
					if (playingMessageId != msgId) {
						hideDownloadProgress(msgId);
						return;
					}
					// When isFlagged, the bubble is looked up by lastActionTime rather than by the
					// downloaded id.
					long msgIdToSearch = isFlagged ? lastActionTime
							: msgId;

					messageCount = messages.size();
					// The pending request is cleared before searching, so it ends even when no
					// bubble matches.
					audioPendingPlay = false;
					for (int index = 0; index < messageCount; index++) {
						MessageBean bean = (MessageBean) messages
								.get(index);
						if (bean != null
								&& msgIdToSearch == bean
										.getMessageId()) {
							if (handleResultCode(msg.arg1)) {
								// Content type "i" goes through playMessage. Other types are
								// transcribed if downloadStarted is set, or played otherwise.
								if ("i".equals(bean.messageContentType)) {
									playMessage(index);
								} else {
									if (downloadStarted) {
										transcribeMessage(bean);
									} else {
										playDownloadedVoice(bean,
												index);
									}
								}
							}
							return;
						}
					}
				}
				return;
			}
			// A null response means the download failed. A negative size means storage could not
			// be read, and under 2 MB is reported as low memory. Otherwise the file is taken to be
			// gone.
			long availableSize = AppUtils
					.getAvailableStorageMb();
			if (availableSize < 0) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().debug(
							"Error occurred while reading memory");
			} else if (availableSize < 2) {
				showToast(getString(R.string.low_memory),
						Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 2);

			} else {
				showToast(getString(R.string.message_deleted),
						Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 2);
			}
			// Any exception while hiding the progress is swallowed so the handler always returns
			// normally.
			try {
				hideDownloadProgress(playingMessageId);
			} catch (Exception e) {

			}
			return;
		}
		case 22:
			if (conversationType == 3)
				emptyTextView.setText(getString(R.string.my_notes) + " ("
						+ Engine.getInstance().getNotificationManager().getNotesCount() + ")");
			// 100 is the success code. A post-on-wall response can still carry status "error", and
			// its reason text selects a Facebook, Twitter or generic message.
			if (msg.arg1 == 100) {
				postOnWallResponse = (PostOnWallResponse) msg.obj;
				if (postOnWallResponse == null)
					return;
				if (postOnWallResponse.getStatus().equals("error")) {
					String errorReason = postOnWallResponse.getError_reason();
					String errorText;
					if (errorReason.contains("Facebook")) {
						errorText = getString(R.string.auth_error) + " "
								+ getString(R.string.fb_account);
					} else if (errorReason.contains("Twitter")) {
						errorText = getString(R.string.auth_error) + " "
								+ getString(R.string.twitter_friend);
					} else {
						errorText = getString(R.string.generic_error);
					}
					showToast(errorText, Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
				}
			}
			loadChatList(false);
			loadImageList();
			return;
		case 24: {
			if (handleResultCode(msg.arg1)) {
				if (msg.obj != null) {
					deleteMsgResponse = (DeleteMsgResponse) msg.obj;
					if (deleteMsgResponse.getStatus().equalsIgnoreCase(
							"ok")) {
						// A null revoke flag is treated like false, so a plain delete shows the
						// toast and a revoke stays silent.
						if (deleteMsgResponse.getIsRevoke() == null
								|| !deleteMsgResponse.getIsRevoke())
							showToast(getString(R.string.msg_deleted),
									Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
						loadChatList(false);
					} else {
						loadChatList(false);
						// error 96 is not reported to the user
						if (deleteMsgResponse.getError_code() != 96) {
							showDeleteResult(msg.obj);
						}
					}
				} else {
					loadChatList(false);
				}

			} else {
				loadChatList(false);
				showDeleteResult(msg.obj);

			}

		}
			return;
		case 38:
			// Only after the screen was paused. inRefresh is held true for the duration of the
			// reload.
			if (isPaused) { // Fresh Launch after back press
				inRefresh = true;
				loadConversationFromIntent();
				isPaused = false;
				inRefresh = false;
			}
			return;
		case 48:
		case 49:
		case 85:
		case 91:
		case 92:
			reloadFresh = false;
			break;
		case 52:
			if (handleResultCode(msg.arg1))
				showToast(getString(R.string.invitation_sent),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
			return;
		case 60:
		case 66:
		case 67:
			if (conversationType == 3)
				emptyTextView.setText(getString(R.string.my_notes) + " ("
						+ Engine.getInstance().getNotificationManager().getNotesCount() + ")");
			// Only event 67 asks for a fresh reload.
			loadChatList(msg.what == 67);
			loadImageList();
			return;
		case 113:
			resetInputPanel();
			if (msg.arg1 == 100) {

				hideAttachmentMenu();
				if (isPopupShowing()) {
					clearSelection();
				}

				loadChatList(false);
				if (conversationType == 3)
					emptyTextView.setText(getString(R.string.my_notes) + " ("
							+ Engine.getInstance().getNotificationManager().getNotesCount() + ")");

			} else if (msg.arg1 == -10006) {
				showToast(getResources().getString(R.string.net_not_available),
						Gravity.TOP, false, 0);
			} else {
				showToast(getResources().getString(
						R.string.inside_loadind_older_messages_response),
						Gravity.TOP, false, 1);
			}
			return;
		case 120:
			displayCallDialog();
			return;
		case 127:
			if (msg.arg1 == -10009) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().debug("handleEvent() : Image not found");
				showToast(getResources().getString(R.string.image_not_found),
						Gravity.BOTTOM, false, 1);
			}
			// falls through
		case 148:
			clearSelection();
			reloadFresh = true;
			break;
		case 128:
			if (chatAdapter != null) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().debug("handleEvent() : reached Refresh image UI");
				chatAdapter.notifyDataSetChanged();
			} else {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().debug("handleEvent() : reached Refresh image UI. listAdapter is null");
			}
			loadImageList();
			return;
		case 129:
			if (handleResultCode(msg.arg1)) {
				groupInfo = Engine.getInstance().getMessageEngine().getGroupInfo();

				if (groupInfo != null
						&& groupInfo.groupMembersList.size() > 0) {
					showGroupMembersDialog(groupInfo);

				}
			}
			return;
		case 132:
			// The screen is finished whether or not leaving the group succeeded. Only "ok" opens
			// HomeActivity on tab 2.
			updateGroupResp = (UpdateGroupResponse) msg.obj;
			if (!TextUtils.equals(updateGroupResp.getStatus(), "ok")) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().debug("handleEvent() :: EventType.LEAVE_GROUP:: updateGroupResp not ok");
			} else {
				Intent listConversationIntent = new Intent(this, HomeActivity.class);
				listConversationIntent.putExtra("selectedTab", 2);
				startActivity(listConversationIntent);
			}

			this.finishScreen();
			return;
		case 133:
			userStatus = Engine.getInstance().getSettingsManager().getUserStatus();
			// Any status other than empty or "a" hides the input bar and the count icon.
			if (!TextUtils.isEmpty(userStatus) && !"a".equals(userStatus)) {
				bottomBar.setVisibility(View.INVISIBLE);
				countIcon.setVisibility(View.INVISIBLE);
			}
			return;
		case 145:
			if (chatAdapter != null) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().debug("handleEvent() : SAVE_TRANSCRIPTION");
				chatAdapter.notifyDataSetChanged();
			}

			return;
		case 151:

			// Progress callbacks are removed before the audio state is reset, so no tick runs
			// against reset fields.
			ConvVoiceBarComponent.removeProgressCallbacks(uiHandler);

			resetRecordingState();
			return;
		case 166:
		{
			if (handleResultCode(msg.arg1)) {
				if (msg.obj != null) {
					transMsgResp = (TranscribeMsgRespBean) msg.obj;
					// Trans status "c" marks the transcription complete and selects that message
					// in the list.
					if (chatAdapter != null && "c"
							.equals(transMsgResp.getTrans_status()))
						chatAdapter.setSelectedMessageId(transMsgResp
								.getMsg_id());
					if ("error".equals(transMsgResp.getStatus())) {

						// Error code 111 means the user has no credits. Other errors are shown
						// only if a retry is allowed.
						if (transMsgResp.getErr_code() == 111) {

							// no credits
							showToast(getString(R.string.trans_insufficient_credits_msg),
									Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
						} else if (transMsgResp.isRetry_on_error()) {
							showToast(getString(R.string.unable_to_process_transcription_toast_msg),
									Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
						}
					}

					int creditCharge = transMsgResp
							.getCredit_charge();
					// The charge toast is shown only for a positive charge on a pending retry.
					if (creditCharge > 0 && transMsgResp.retry_pending) {

						showToast(getString(R.string.credits_charged_toast_msg,
								creditCharge), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
					}
				}
			} else {
				showToast(getString(R.string.unable_to_transcribe_toast_msg),
						Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
			}
			loadChatList(false);
		}
			return;
		case 167:
			if (msg != null && msg.obj != null) {
				transMsgResp = (TranscribeMsgRespBean) msg.obj;
				if (transMsgResp != null) {
					if ("c".equals(transMsgResp.getTrans_status()) && chatAdapter != null)
						chatAdapter.setSelectedMessageId(transMsgResp.getMsg_id());
					else if ("e".equals(transMsgResp.getTrans_status()) && transMsgResp.isRetry_on_error()) {
						showToast(getString(R.string.unable_to_process_transcription_toast_msg),
								Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
					} else if ("error".equals(transMsgResp.getStatus())) {
						if (transMsgResp.isRetry_on_error()) {
							showToast(getString(R.string.unable_to_process_transcription_toast_msg),
									Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
						}
					}
				}
			}

			loadChatList(false);
			return;
		default:
			return;
		}

		// Shared tail for the events that broke out of the switch above.
		if (conversationType == 3)
			emptyTextView.setText(getString(R.string.my_notes) + " ("
					+ Engine.getInstance().getNotificationManager().getNotesCount() + ")");

		// Both -10011 and -10010 mean the SMS quota was exceeded.
		if (msg.arg1 == -10011 || msg.arg1 == -10010)
			showToast(getString(R.string.sms_quota_exceeded), Gravity.TOP, false, 1);

		if (msg.obj instanceof SendMessageResponse) {
			sendTextResp = (SendMessageResponse) msg.obj;
			if (Engine.debugLog)
				WelravoApp.getAppHelper().debug("Error code : " + sendTextResp.getErr_code());
			{
				if (sendTextResp.getError_code() == 84) {
					showToast(getString(R.string.not_group_member),
							Gravity.BOTTOM, false, 1);
				} else if (sendTextResp.getError_code() == 10) {
					showToast(getString(R.string.ring_mc_cannot_be_sent_to_grp_msg),
							Gravity.BOTTOM, false, 1);

				} else if (sendTextResp.getError_code() == 71) {
					checkQuota();
				}

				if (sendTextResp != null && sendTextResp.getMsgs().size() > 0) {
					MsgsRes msgs = sendTextResp.getMsgs().get(0);
					if (msgs != null && msgs.isContact_ids_changed()
							&& "s".equals(msgs.getMsg_flow())) {
						// For "mc" and "vsms" messages this returns early, so isPublic is not set
						// and the list is not reloaded.
						if (msgs.type.equals("mc") || msgs.type.equals("vsms"))
							return; //do not conv to group for mc and group
						else applyContactReceivers(msgs.getContact_ids());
					}

					Boolean insufficientCredits = sendTextResp
							.getInsufficient_credits();
					// Any exception here is swallowed. A null conversation, for example, just
					// skips the credit toasts.
					try {

						// currentTag remembers the receiver already warned. The
						// insufficient-credit toast shows once per receiver until a different one
						// triggers it.
						if (insufficientCredits != null
								&& insufficientCredits
								&& !conversation.receiverId
										.equals(currentTag)) {
							currentTag = conversation.receiverId;
							showToast(getString(R.string.sms_non_iv_group_credit_limt),
									Gravity.TOP, false, 1);
						} else if (!TextUtils
								.isEmpty(sendTextResp.unused_text)) {
							showToast(getString(R.string.credit_remaining)
									+ sendTextResp.unused_text,
									Gravity.TOP, false, 1);
						}
					} catch (Exception e) {

					}

				} else {
					if (Engine.debugLog)
						WelravoApp.getAppHelper().warn("handleEvent() : sendTextResp.getMsgs() size is zero in SendMessageResponse");
				}

			}
		}

		if (msg.what == 39)
			isPublic = true;

		loadChatList(reloadFresh);
	}

	@Override
	public void onTextReceived(String text) {
		super.onTextReceived(text);
	}

	protected void showInviteDialog(final String friendID,
			String contactName) {
		inviteNumbers = new ArrayList<String>();
		AlertDialog.Builder alert = createAlertBuilder();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View inviteView = inflater
				.inflate(R.layout.dialog_new, null);
		View title = inflater.inflate(R.layout.alert_tittle, null);

		TextView mainTitle = (TextView) title
				.findViewById(R.id.custom_alert_tittle_main);
		TextView subTitle = (TextView) title
				.findViewById(R.id.custom_alert_tittle_sub);
		subTitle.setText(R.string.charges_apply);

		ListView listView = (ListView) inviteView.findViewById(R.id.lv_invitefrnd);

		// The contact name is used in the title only for a valid phone number with a non-empty
		// name. Otherwise the raw id is shown.
		if (AppUtils.isValidPhoneNumber(friendID)
				&& !TextUtils.isEmpty(contactName)) {
			mainTitle.setText(getResources().getString(
					R.string.invite_heading_sms, contactName));
		} else {
			mainTitle.setText(getResources().getString(
					R.string.invite_heading_sms, friendID));
		}

		subTitle.setText(getResources()
				.getString(R.string.charges_apply_sms));

		inviteNumbers.add(friendID);

		InviteFriendBean friendBean = new InviteFriendBean();
		friendBean.friendName = friendID;
		friendBean.friendNumber = contactName;
		friendBean.friendId = "tel";
		ArrayList<InviteFriendBean> bean = new ArrayList<InviteFriendBean>();
		bean.add(friendBean);

		inviteAdapter = new FriendsListAdapter(getApplicationContext(), bean);
		listView.setAdapter(inviteAdapter);

		alert.setView(inviteView);
		alert.setCustomTitle(title);

		alert.setCancelable(true)
				.setPositiveButton(
						getResources().getString(R.string.send_and_continue),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								// Only the first number is sent. The list is cleared whether or
								// not a SIM was ready.
								if (inviteNumbers != null
										&& inviteNumbers.size() > 0) {
									if (AppUtils.isSimReady(ConversationActivity.this)) {
										showToast(getString(R.string.invitation_sent),
												Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);

										Engine.getInstance()
												.getTimeHelper()
												.sendInvitation(inviteNumbers.get(0));

									} else {
										showToast(getString(R.string.sim_not_available),
												Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
									}
									inviteNumbers.clear();
								}

								if (inviteAdapter != null) {
									inviteAdapter = null;
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.cancel_cross),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								if (inviteAdapter != null) {
									inviteAdapter = null;
								}
								dialog.dismiss();

								if (inviteNumbers != null) {
									inviteNumbers.clear();
								}
							}
						});

		// Kept in callDialog so the activity still holds the dialog after this method returns.
		callDialog = alert.create();
		callDialog.show();

	}

    private static int mediaPlayerState = 0;

    private ImageView expandIcon;

    private TextView expandText;

    private ProximityPlayer proximityListener;

    private final float densityScale = 1.0F;

    private ImageView micIcon;

    private boolean isPlaying;

    private Handler progressHandler;

    final Runnable finalRunnable;

    Runnable pendingRunnable;

	// Moves the recorder anchor with the swipe, keeping its margins within the allowed range.
	protected void adjustRecorderMargins(int slide, int leftPosition) {

		// Fresh params on every call, so any earlier margins or rules on the anchor are dropped
		// and only the left and bottom margins are set.
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

		// Past the m57dpforrec distance the recorder shows its dropped background. Below it, the
		// normal background and the swipe hint come back.
		if (slide > getResources().getDimension(
				R.dimen.m57dpforrec)) {
			recorderView
					.setBackgroundResource(R.drawable.loader_black_counter_droped_nor);
		} else {
			recorderView
					.setBackgroundResource(R.drawable.loader_black_counter);
			labelView.setText(R.string.swipe_record_btn);
		}

		float maxBottomMargin = getResources().getDimension(
				R.dimen.m195dp);
		float minMargin = getResources().getDimension(R.dimen.m2dp);

		// The bottom margin is clamped between m2dp and m195dp, and the left margin is held at
		// m2dp or more. The lower bound is applied second, so it wins if the bounds ever cross.
		int bottomFinal = slide > maxBottomMargin ? (int) maxBottomMargin : slide;
		bottomFinal = slide < minMargin ? (int) minMargin : bottomFinal;
		int leftFinal = leftPosition < minMargin ? (int) minMargin
				: leftPosition;

		imageParams.setMargins(leftFinal, 0, 0, bottomFinal);
		anchorView.setLayoutParams(imageParams);

	}
    @Override
    public void onCreateContent(Bundle instanceState) {

        setContentView(R.layout.inside_conversation);


        // The caller's first visible position is stored in AppUtils.firstVisiblePosition, or -1 when the extra
        // is absent.
        AppUtils.firstVisiblePosition = getIntent().getIntExtra(
                AppUtils.FIRST_VISIBLE_POSITION_KEY, -1);

        int count = getIntent().getIntExtra("BADGE_COUNT", 0);

        // A badge above 25 raises the static load limit to "500", and 25 or fewer resets it to
        // "25". For example, a badge of 30 gives "500" and a badge of 25 gives "25".
        if (count > 25) {
            ConversationActivity.messageLimit = "500";
        } else {
            messageLimit = "25";
        }

        WelravoApp.getAppHelper().logVerbose("ConversationActivity");
        setScreenName("Conversation Screen");

        attachmentHelper = EmoticonManager.getInstance();
        emoticonManager = attachmentHelper;
        initKeyboardListener();

        setupRightMicView();	

    }

    @Override
    public void onStatusChanged(String statusStrCode, boolean is_new) {
        switch (statusStrCode) {
            case "ActionVoipCallInit":
            case "ActionVoipCallAccepted":
            case "ActionVoipCallCompleted":
            default:
                return;
        }

    }

    // Replaces the current selection in the input with the emoticon code.
    public void insertEmoticon(int tabNumber, int emoticonPosition) {
        try {

            // When shouldSkipEmoticons is true, the code is inserted without the 8000 check and
            // emoticonInserted is left unchanged.
            if (attachmentHelper.shouldSkipEmoticons()) {
                attachmentIndex = messageInput.getSelectionStart();
                int end = messageInput.getSelectionEnd();
                String newText = attachmentHelper.getCode(tabNumber,
                        emoticonPosition);

                // Selection start can come after its end when text is selected backwards, so min
                // and max give a valid range. With no selection both equal the cursor, and the
                // code is inserted there.
                messageInput.getText().replace(
                        Math.min(attachmentIndex, end),
                        Math.max(attachmentIndex, end), newText,
                        0, newText.length());
            } else {
                emoticonInserted = true;
                attachmentIndex = messageInput.getSelectionStart();
                int end = messageInput.getSelectionEnd();
                String newText = attachmentHelper.getCode(tabNumber,
                        emoticonPosition);
                // The check adds the whole current text to the code length without subtracting the
                // replaced selection. So 7995 characters plus a 6-character code is refused even
                // when text is selected.
                if (messageInput.getText().toString().length()
                        + newText.length() <= 8000) {
                    messageInput.getText().replace(
                            Math.min(attachmentIndex, end),
                            Math.max(attachmentIndex, end), newText,
                            0, newText.length());
                } else {
                    String noticeString = getResources().getString(
                            R.string.textMsgLimit,
                            String.valueOf(8000));
                    showNotice(noticeString, Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                }
            }

        } catch (Exception e) {
            // Any failure is swallowed here and is logged only when debug logging is on.
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError("Exception::setEmoticons " + e);
        }
    }

    // The menu key release is consumed here.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();

        // Only the release of the menu key is consumed. Its press still goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU
                && action == KeyEvent.ACTION_UP) {

            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    // Stops playback and returns the row at playingPosition to idle with the given duration. The
    // row is found through playingPosition and currentIsSender, so both must still name the row
    // that was playing.
    public void resetVoicePlayback(int duration) {

        if (audioPlayer != null) {
            audioPlayer.stop();
        }

        durationLabel = findDurationView(playingPosition,
                currentIsSender);

        if (durationLabel != null) {
            durationLabel.setText(AppUtils.formatDuration(duration));
        }
        audioPlaying = false;
        // Removes the pending progress updates for the playback that just stopped.
        animHandler.removeCallbacks(finalRunnable);

        // -1 marks that no message is playing.
        AppUtils.lastMsgId = -1L;

        micIcon = getPlayAnnotationIcon(playingPosition,
                currentIsSender);
        if (micIcon != null) {
            setIconResource(micIcon, R.drawable.play_annot);
        }
        releaseWakeLock();

    }

    @Override
    protected void refreshUi() {
        // chatBlocked skips exactly one resume load and is then cleared, so the next resume loads
        // normally.
        if (chatBlocked) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug(
                        caption + " : onResumePost() skipping onResume() load");
            chatBlocked = false;
            return;
        }
        // The listener and the receiver are created once per activity; later resumes reuse them.
        if (proximityListener == null) {
            proximityListener = new ProximityPlayer(this, this);
            proximityListener.startListening();
        }

        if (voipReceiver == null) {
            registerVoipCallReceiver();
        }

        screenId = 5;
        inRefresh = true;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // State code -10005 shows a loading notice with the input hidden instead of the chat. If
        // actionsEnabled was cleared, the notice is hidden instead and the flag is set again for
        // the next time.
        if (Engine.getInstance().getNotificationManager().getState(this).code == -10005) {
            initViews();
            isPaused = true;
            bottomBar.setVisibility(View.INVISIBLE);
            recordButton.setVisibility(View.INVISIBLE);
            emptyChatView = (TextView) findViewById(R.id.inside_conversation_tv_no_conversation);
            emptyChatView.setVisibility(View.VISIBLE);
            if (actionsEnabled) {
                emptyChatView.setText(getApplicationContext().getString(
                        R.string.loading));
            } else {
                emptyChatView.setVisibility(View.GONE);
                actionsEnabled = true;
            }

        } else {
            // Group conversations skip the intent-driven load.
            if (!isGroup) {
                int skipLoading = 0;
                Intent intent = getIntent();
                if (intent != null) {
                    skipLoading = intent.getIntExtra("SKIP_LOADING", 0);
                    // The extra is removed after reading, so it affects only the first resume. A
                    // value of 0 loads from the intent, 1 handles it as an incoming intent, and
                    // any other value does neither.
                    intent.removeExtra("SKIP_LOADING");

                }
                if (skipLoading == 0) {
                    loadConversationFromIntent();
                } else if (skipLoading == 1) {
                    handleIncomingIntent();
                }
            }
            initLongClickListener();
			// Opening a conversation with a hidden user makes that user visible again.
			if(conversation != null && Engine.getInstance().getFrontEnd().getHiddenUserIds().contains(conversation.receiverId)) {
				ChatTilesDataMgr.getInstance().removeFromHiddenUserIds(conversation.receiverId);
			}
			// Group info is looked up once and then kept.
			if(groupInfo == null && conversation != null) {
				groupInfo = Engine.getInstance().getMediaHelper().getGroupInfo(conversation.receiverId);
			}
            resetSendFlags();
            Engine.getInstance().contactSyncHelper.onScreenChanged("Conversation");
        }

    }

    // Handles a tap on a conversation row: retries a failed send, opens or downloads images,
    // plays or stops voice messages, and opens locations or expands long texts.
    public void handleMessageClick(int position) {

        if (Engine.debugLog)
            WelravoApp.getAppHelper().logInfo(
                    "onListItemClick() : ENTER + msgCount=" + messages.size());
        // While recording (recordState 1), taps on rows are ignored.
        if (recordState == 1) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug("");
            return;
        }
        if (Engine.debugLog)
            WelravoApp.getAppHelper()
                    .logInfo("onListItemClick() : position:" + position);
        if (position > -1) {
            if (messages == null || messages.size() <= 0) {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logError(
                            "onListItemClick() : message bean list is null.");
                return;
            }

            messageCount = messages.size();
            ArrayList<MessageBean> favourites = null;
            // In favourites mode only liked messages are counted, so position indexes the filtered
            // list and the bound becomes its size. For example, 10 messages with 3 liked accept
            // positions 0 to 2 only.
            if (showFavouritesOnly) {
                favourites = new ArrayList<MessageBean>();
                for (int i = 0; i < messageCount; i++) {
                    // Every entry is cast to MessageBean, so any other BaseBean in the list would
                    // throw here.
                    MessageBean messageBean = (MessageBean) messages
                            .get(i);

                    if (messageBean.getLikedStatus() == 1) {
                        favourites.add(messageBean);
                    }
                }
                messageCount = favourites.size();
            }

            if (position >= messageCount) {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper()
                            .logError("onListItemClick() : invalid position :" + position
                                    + "messageCount : " + messageCount
                                    + "List size " + messages.size());
                }
                return;
            }
            if (position >= 0 && position < messages.size()) {
                MessageBean messageBean;
                if (showFavouritesOnly) {
                    if (favourites != null && favourites.size() > 0) {
                        messageBean = favourites.get(position);
                    } else {
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logError(
                                    "onListItemClick() : invalid position :" + position
                                            + "messageCount : " + messageCount
                                            + "  favourite List size " + favourites.size());
                        messageBean = null;
                    }
                } else {
                    messageBean = (MessageBean) messages.get(position);
                }

                if (messageBean == null) {

                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logError(
                                "onListItemClick(): Could not find the message for position"
                                        + position);
                    return;
                }
                if (AppUtils.isNetworkAvailable(getApplicationContext())
                        && messageBean.getMessageState() == 3
                        && "s".equalsIgnoreCase(messageBean.getMessageFlow())) {
                    View view = null;
                    int firstVisibleIndex = messageList.getFirstVisiblePosition();
                    // getChildAt takes an index among the visible rows, so the adapter position is
                    // offset by the first visible one. For example, position 12 with row 10 first
                    // visible is child 2. Rows scrolled off screen give null.
                    view = messageList.getChildAt(position - firstVisibleIndex);
                    if (view != null) {
                        if ("t".equalsIgnoreCase(messageBean
                                .getMessageContentType())) {

                            dateView = (TextView) view
                                    .findViewById(R.id.conv_sender_msgDate);
                        } else if ("i".equalsIgnoreCase(messageBean
                                .getMessageContentType())) {
                            dateView = (TextView) view
                                    .findViewById(R.id.conversation_SItextDate);
                        } else {
                            dateView = (TextView) view
                                    .findViewById(R.id.conversation_SAtextDate);
                        }
                        // An on-screen row without the date view for its type ends the tap with no
                        // retry. An off-screen row still posts the retry event below.
                        if (dateView == null) {
                            return;
                        }
                    }

                    Engine.getInstance().addEngineEvent(1, 64, null);
                } else if (messageBean.getMessageContentType().equalsIgnoreCase(
                        "i")) {

                    // isFlagged swallows one tap on an image row and is then cleared, so the next
                    // tap opens the image.
                    if (isFlagged) {
                        isFlagged = false;
                        return;
                    }

                    String reqMessageContent = messageBean.getMessageContent();
                    String fileName = null;
                    ArrayList<ImageDetailBean> imgBeans = Engine.getInstance()
                            .getAppState().parseImageContent(reqMessageContent)
                            .getImageDetailBean();

                    int imageCount = imgBeans.size();
                    ArrayList<String> messageIdList = new ArrayList<String>();
                    boolean imageAvailable = true;
                    String selectedPath = null;
                    String imagePath = null;
                    long imageSize = 0;
                    for (int i = 0; i < imageCount; i++) {
                        ImageDetailBean iBean = imgBeans.get(i);
                        boolean exists = false;

                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logInfo(
                                    "json msg content " + reqMessageContent);
                        File file;
                        if (iBean.isLocal) {
                            imagePath = iBean.localPath;
                            exists = true;
                            file = new File(imagePath);
                        } else {
                            fileName = iBean.fileName;
                            // A remote image with no file name, or one already queued in
                            // imagesToDownload, ends the whole click. A second tap during a
                            // download therefore does nothing.
                            if (iBean.fileName == null
                                    || AppUtils.imagesToDownload.contains(fileName)) {
                                return;
                            }
                            imagePath = AppUtils.getExternalImageFile() + "/"
                                    + fileName;
                            file = new File(imagePath);
                            if (file.exists()) {
                                exists = true;
                            } else {

                                imagePath = AppUtils.getPhotoDir() + "/"
                                        + fileName;
                                file = new File(imagePath);
                                if (file.exists()) {
                                    exists = true;
                                }
                            }
                            if (iBean.fileSize != null) {
                                imageSize = Long.parseLong(iBean.fileSize);
                            }
                        }

                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().logInfo(
                                    "Image details onListItemClick messageid "
                                            + imagePath);
                        if (exists == false
                                && !AppUtils.imagesToDownload.contains(fileName)) {
                            // The message content string is queued once per missing image, so a
                            // message with two missing images adds it twice.
                            messageIdList.add(reqMessageContent);
                        }
                        // A file shorter than the size stated in the message counts as a partial
                        // download and is not opened, except for celebrity messages.
                        // imageAvailable is overwritten on every pass, so only the last image
                        // decides whether the viewer opens.
                        if (imageSize != 0
                                && file != null
                                && file.length() < imageSize
                                && !messageBean.messageType
                                .equals("celebrity")) {
                            if (Engine.debugLog)
                                WelravoApp.getAppHelper().logInfo(
                                        "Image size found " + imageSize
                                                + ", downloaded size "
                                                + file.length());

                            imageAvailable = false;

                        } else {
                            imageAvailable = true;
                        }
                        // When invalidIndex is set, the image at that index is the one opened
                        // rather than the last one examined.
                        if (AppUtils.invalidIndex != -1) {
                            if (i == AppUtils.invalidIndex) {
                                selectedPath = imagePath;
                            }
                        }
                    }
                    if (messageIdList.size() > 0) {
                        if (AppUtils
                                .isNetworkAvailable(getApplicationContext())) {
                            int firstVisibleIndex = messageList
                                    .getFirstVisiblePosition();
                            View rowview = messageList
                                    .getChildAt(position - firstVisibleIndex);
                            ProgressWheel pBar = null;
                            ImageView downloadIcon = null;
                            if (rowview != null) {
                                if (messageBean.getMessageFlow().equals("r")) {
                                    pBar = (ProgressWheel) rowview
                                            .findViewById(R.id.conversation_downloadimageprogress);
                                    downloadIcon = (ImageView) rowview
                                            .findViewById(R.id.conversation_RIImagedownload);
                                } else if (messageBean.getMessageFlow().equals(
                                        "s")) {
                                    pBar = (ProgressWheel) rowview
                                            .findViewById(R.id.conversation_sender_downloadimageprogress);
                                    downloadIcon = (ImageView) rowview
                                            .findViewById(R.id.conversation_SIImagedownload);
                                }

                                downloadIcon.setVisibility(View.GONE);

                            }
                            long availableSize = AppUtils.getAvailableStorageMb();
                            // A download starts only with more than 2 MB of free storage.
                            // Otherwise the download icon is shown again and the low-storage
                            // notice appears.
                            if (availableSize > 2L) {
                                AppUtils.setProgressVisible(pBar,
                                        true);
                                AppUtils.startImageDownload(messageIdList,
                                        getApplicationContext(), true, pBar);
                                return;
                            }
                            downloadIcon.setVisibility(View.VISIBLE);
                            showNotice(
                                    getString(R.string.low_memory),
                                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 2);
                            return;
                        }
                        showNotice(
                                AppUtils.getNetworkStrengthMessage(getApplicationContext()),
                                Gravity.BOTTOM, false, 0);
                        return;
                    }
                    if (selectedPath != null) {
                        imagePath = selectedPath;
                    }
                    if (imageAvailable == true) {
                        Intent intent = new Intent(this,
                                PopUpImage.class);
                        intent.putExtra("imageName", imagePath);
                        // Each path is added once and kept across taps, so the viewer gets every
                        // distinct image opened on this screen.
                        if (!imagePaths.contains(imagePath)) {
                            imagePaths.add(imagePath);
                        }
                        if (imagePaths.size() > 0) {
                            intent.putStringArrayListExtra("imageList",
                                    imagePaths);
                        }
                        startActivity(intent);
                    }
                } else if (messageBean.getMessageContentType().equalsIgnoreCase(
                        "a")) {
                    isFlagged = false;
                    // A voice message still in state 1 cannot be played. The notice says "saving"
                    // for conversation type 3 and "sending" otherwise.
                    if (messageBean.messageState == 1) {
                        String message;
                        if (conversationType != 3) {
                            message = getResources().getString(R.string.sending);
                        } else {
                            message = getResources().getString(R.string.saving);
                        }
                        showNotice(message, Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 2);
                        return;
                    }
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().logInfo(
                                "onListItemClick() : message type is audio.");

                    isDelayed = messageBean.getMessageFlow().equalsIgnoreCase(
                            contactName);
                    ConvVoiceBarComponent voiceBarComponent = findVoiceBar(position);
                    TextView durationText = findDurationView(position,
                            isDelayed);
                    LinearLayout audioLayout = findAudioLayout(position,
                            isDelayed);
                    if (audioPlayer == null) {
                        audioPlayer = AudioPlayer
                                .getInstance();
                    }
                    if (audioPlayer.isPlaying()) {
                        // With audioPlaying set, the current playback is reset to its current
                        // duration. Otherwise the active bar is stopped below: true is passed for
                        // a different bar and false for the tapped one.
                        if (audioPlaying) {
                            if (activeVoiceBarIndex != -1) {
                                currentPlayIcon = findLikeImage(
                                        activeVoiceBarIndex, isDelayed);
                                if (currentPlayIcon != null) {
                                    currentPlayIcon
                                            .setImageResource(R.drawable.audio_play);
                                }
                            }
                            resetVoicePlayback(audioPlayer
                                    .getCurrentDuration());
                        } else {
                            audioPendingPlay = false;
                            audioPlayer
                                    .stop();
                            if (activeVoiceBarIndex == -1) {
                                ConvVoiceBarComponent
                                        .removeProgressCallbacks(uiHandler);
                            } else if (activeVoiceBarIndex != position) {
                                ConvVoiceBarComponent
                                        currentVariableBar = findVoiceBar(activeVoiceBarIndex);
                                if (currentVariableBar != null) {
                                    messageBean.voicePlayDuration = currentVariableBar
                                            .stopPlayback(uiHandler, true);
                                }
                            } else {
                                ConvVoiceBarComponent
                                        currentVariableBar = findVoiceBar(position);
                                if (currentVariableBar != null) {
                                    messageBean.voicePlayDuration = currentVariableBar
                                            .stopPlayback(uiHandler, false);
                                }
                            }
                            // Tapping the message that is already playing acts as stop: audio
                            // focus is released and nothing new starts. Tapping a different
                            // message falls through and starts it.
                            if (playingMessageId == messageBean.getMessageId()) {
                                AudioManager aManager = (AudioManager) this
                                        .getSystemService(Context.AUDIO_SERVICE);
                                aManager.abandonAudioFocus(null);
                                return;
                            }
                        }

                    } else {
                        // Nothing is audible here, but the player is still stopped, and a bar left
                        // over from another message has its progress cleared.
                        audioPlayer
                                .stop();
                        if (activeVoiceBarIndex != -1
                                && activeVoiceBarIndex != position) {
                            ConvVoiceBarComponent
                                    currentVariableBar = findVoiceBar(activeVoiceBarIndex);
                            if (currentVariableBar != null) {
                                currentVariableBar.resetProgress();
                            }
                        }
                    }
                    if (messageBean.isLocal()) {
                        String localPath = messageBean.getMessageLocalPath();
                        // With an empty local path nothing plays, but playingMessageId and
                        // activeVoiceBarIndex below are still updated.
                        if (!TextUtils.isEmpty(localPath)) {

                            fixAudioColor(durationText, audioLayout,
                                    backIcon, messageBean);

                            audioPendingPlay = true;
                            // The stored duration is in seconds and the player takes milliseconds,
                            // so 12 s becomes 12000.
                            audioPlayer
                                    .play(audioRoute,
                                            localPath,
                                            messageBean.getVoicePlayDuration() * 1000,
                                            getApplicationContext());

                            activeVoiceBarIndex = position;
                            voiceBarComponent.startPlayback(uiHandler,
                                    messageBean);
                            applyVoiceBarStyle(messageBean, voiceBarComponent);
                            clearPending();
                            // Only received messages are marked as listened.
                            if (messageBean.getMessageFlow()
                                    .equalsIgnoreCase("r")) {
                                Engine.getInstance().getNotificationManager()
                                        .markAsListened(messageBean);
                            }
                        }

                    } else {
                        // A remote voice message is downloaded first; this tap does not start
                        // playback.
                        if (!AppUtils
                                .isNetworkAvailable(getApplicationContext())) {
                            showNotice(
                                    AppUtils.getNetworkStrengthMessage(getApplicationContext()),
                                    Gravity.TOP, false, 0);
                            return;
                        }
                        MessageUtils.startAudioDownload(messageBean.messageId,
                                messageBean.messageContent, messageBean.messageFlow,
                                getApplicationContext(), false, messageBean.mediaFormat,
                                false, messageBean.messageType);

                        if (voiceBarComponent != null) {
                            voiceBarComponent.setDownloadProgressBarVisibility(View.VISIBLE);
                        }
                    }
                    // Set on both the play and the download paths. The stop check above compares
                    // the next tap against this id.
                    playingMessageId = messageBean.getMessageId();
                    activeVoiceBarIndex = position;
                } else {
                    String messageSubtype = messageBean.messageSubType;

                    if (messageBean.isInIvContacts) {
                        // Messages from contacts inside the app are treated as locations. Content
                        // with "mapContent" opens the map, and anything else gets an
                        // invalid-location notice.
                        if (messageBean.getMessageContent().contains("mapContent")) {
                            Intent intent = new Intent(this,
                                    LocateInGoogleMap.class);
                            intent.putExtra(LocateInGoogleMap.modeExtra, 0);
                            intent.putExtra(LocateInGoogleMap.locJsonExtra,
                                    messageBean.messageContent);
                            startActivity(intent);
                        } else {
                            showNotice(getResources()
                                    .getString(R.string.invalid_loc), Gravity.BOTTOM,
                                    false, 1);
                        }
                    } else if ((messageSubtype != null)
                            && messageSubtype
                            .equals("loc_share_disabled")
                            && messageBean.messageFlow.equals("s")) {
                        showLocationDialog();
                    } else {
                        // Text under 320 characters is never collapsed, so the tap does nothing.
                        if (messageBean.getMessageContent() == null
                                || messageBean.getMessageContent().length() < 320)
                            return;
                        if (position > -1) {

                            int firstVisibleIndex = messageList
                                    .getFirstVisiblePosition();
                            View rowView = messageList
                                    .getChildAt(position - firstVisibleIndex);

                            if (rowView != null) {
                                // Sent rows keep their expand state in the icon's tag, and
                                // received rows keep it in the collapse layout's tag.
                                if (messageBean.getMessageFlow().equals(
                                        Engine.getInstance().
                                                getFrontEnd().senderFlow)) {
                                    expandIcon = (ImageView) rowView
                                            .findViewById(R.id.conv_sender_expandCollapseIcon);
                                    expandText = (TextView) rowView
                                            .findViewById(R.id.conv_sender_expandCollapseText);
                                    TextView messageText = (TextView) rowView
                                            .findViewById(R.id.conv_sender_textMsg);
                                    toggleExpansion((String) expandIcon.getTag(),
                                            expandText, expandIcon, messageText,
                                            messageBean);
                                } else {
                                    bannerLayout = (LinearLayout) rowView
                                            .findViewById(R.id.conversation_RTtextCollapseLayout);
                                    bannerText = (TextView) rowView
                                            .findViewById(R.id.conversation_RTtextCollapseText);
                                    bannerIcon = (ImageView) rowView
                                            .findViewById(R.id.conversation_RTtextCollapseIcon);
                                    TextView messageText = (TextView) rowView
                                            .findViewById(R.id.conversation_RTtextMsg);

                                    String tag = (String) bannerLayout.getTag();

                                    toggleShowMore(bannerLayout, bannerText,
                                            bannerIcon, messageText, tag,
                                            messageBean.getMessageContent(), messageBean);
                                }
                            }
                        }
                    }
                }
            } else {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logError(
                            "onListItemClick() : position : " + position
                                    + "message list size :" + messages.size());
            }
        }
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logInfo(
                    "onListItemClick() : EXIT + msgCount=" + messages.size());
    }
	public static int scrollDelay = 300;
	protected boolean refreshRequired;
	private final int requestCodeGallery = 2;
	private final int requestCodeVideo = 4;
	private final int requestCodeAudio = 6;
	private final int requestCodeContact = 8;
	private final int requestCodeLocation = 7;
	int playingDuration;
	private TextView subtitleText;
	private boolean draftChanged;
	private LinearLayout recordingLayout;
	private boolean isRetrying;
	private Handler animHandler;
	private PopupWindow menuPopup;
	private String pendingPhoneNumber;

	protected ProfileBean createProfileBean(String contactId) {

		ProfileBean profile = new ProfileBean();
		profile.setContactId(0L);
		ArrayList<ProfileContactInfo> aList = new ArrayList<ProfileContactInfo>();
		ProfileContactInfo infoo = new ProfileContactInfo();
		infoo.setContactId(contactId);
		// A contact id containing "@" is marked with type "e". Any other id leaves the type unset.
		if (contactId.contains("@")) {
			infoo.setType("e");
		}
		aList.add(infoo);
		profile.setContactInfo(aList);
		profile.extraLabel = contactId;
		profile.setIsInvited(0);
		profile.setIvUserId(0L);
		return profile;
	}

	public void playMessage(int i) {
		isFlagged = true;

		MessageBean bean = (MessageBean) messages.get(i);
		boolean isSender = bean.getMessageFlow().equalsIgnoreCase(
				contactName) ? true : false;

		int duration = bean.getDuration();

		// Tapping a different message while one is playing resets the old message's views using
		// its own stored duration. playingPosition of -1 means nothing has played yet.
		if (playingPosition != -1 && durationLabel != null) {
			if (playingPosition != i && audioPlaying)
				resetVoicePlayback(playingDuration);
		}

		AppUtils.lastMsgId = bean.getMessageId();
		// These views are looked up before the branch, so the reset path below also acts on the
		// tapped message's views.
		micIcon = getPlayAnnotationIcon(i, isSender);
		durationLabel = findDurationView(i, isSender);
		sendProgressBar = findDownloadProgressBar(i, isSender);

		// While audioPlaying is true, this call only resets playback and starts nothing, whichever
		// message was tapped.
		if (audioPlaying)
			resetVoicePlayback(duration);
		else {

			playingPosition = i;
			playingDuration = duration;
			currentIsSender = isSender;
			currentPlayIcon = findLikeImage(playingPosition, isSender);

			if (currentPlayIcon != null) {
				currentPlayIcon.setImageResource(R.drawable.pause_icon);
			}

			hideKeyboard();
			ImageJsonBean jsonObject = Engine.getInstance().getAppState().parseImageJson(bean.getMessageContent());
			String caption = jsonObject.getAudioPath();
			File audioFile = new File(caption);
			// A local copy is played directly. Otherwise the audio is downloaded, but only when
			// the network is available.
			if (audioFile.exists()) {
				if (audioPlayer != null) {
					if (audioPlayer.isPlaying()) {
						resetRecordingState();
					} else {
						audioPlayer.stop();
					}
				}
				if (micIcon != null)
					micIcon.setVisibility(View.VISIBLE);
				if (sendProgressBar != null) {
					sendProgressBar.setVisibility(View.GONE);
				}
				setIconResource(micIcon, R.drawable.stop_annot);
				audioPendingPlay = false;
				audioPlayer.startPlayback(activityContext, caption,
						duration, this);
				audioPlaying = true;
				clearPending();

				// A fresh Handler runs finalRunnable at once and again after 1000 ms.
				animHandler = new Handler();
				animHandler.post(finalRunnable);
				animHandler.postDelayed(finalRunnable, 1000);
				audioPlayer.setPlaybackListener(this);
			} else {

				if (AppUtils.isNetworkAvailable(getApplicationContext())) {
					// a linked message shares the audio of the message it links to
					long contactId = bean.getLinkedMsgId() != 0 ? bean
							.getLinkedMsgId() : bean.getMessageId();
					// playingMessageId keeps the id the download was started with, which may be
					// the linked id. lastActionTime keeps the tapped message's own id.
					playingMessageId = contactId;
					lastActionTime = bean.getMessageId();
					// The download id is recorded in AppUtils.contactIdList before the download
					// starts.
					AppUtils.contactIdList.add(contactId);
					if (micIcon != null)
						micIcon.setVisibility(View.GONE);
					if (sendProgressBar != null) {
						sendProgressBar.setVisibility(View.VISIBLE);
					}
					MessageUtils.startAudioDownload(contactId,
							jsonObject.getAudioUrl(), null,
							getApplicationContext(), false, bean.mediaFormat, true,
							bean.messageType);
				} else {
					showNetworkError(AppUtils.getNetworkStrengthMessage(getApplicationContext()), 49, false, 0);
				}

			}
		}
	}

	protected void sendEmail(String recipientAddresses) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/html");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { recipientAddresses });
		startActivity(Intent.createChooser(intent, "Select Email:"));
	}

	protected void callNumber(String number) {
		if (PermissionUtils.hasPermissions(WelravoApp.getAppContext(), PermissionUtils.phonePermissions)) {
			String contactId = AppUtils.normalizePhoneNumber(number);
			Intent intentCall = new Intent();
			intentCall.setAction(Intent.ACTION_CALL);
			// Uri.encode keeps characters such as '#' and '*' from being read as URI syntax.
			intentCall.setData(Uri.parse("tel:" + Uri.encode(contactId)));
			startActivity(intentCall);
			if (callDialog != null && callDialog.isShowing()) {
				callDialog.dismiss();
			}
		} else {
			// Without phone permission, the number is kept in pendingPhoneNumber, and the
			// permission prompt is shown with code 2.
			pendingPhoneNumber = number;
			showMessage(2, PermissionUtils.phonePermissions);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {

			if (Engine.debugLog) {
				WelravoApp.getAppHelper().logDebug(
						"onActivityResult() : requestCode: " + requestCode
								+ ",resultCode: " + resultCode + ",data: "
								+ data);
			}

			switch (requestCode) {
			case 7:

				shareLocation(data.getExtras());
				return;

			case 5:

				if (data != null) {
					if (data.getExtras().getBoolean("cancel")) {
						cleanupTempFiles();
						return;
					}

					this.isGroup = true;
					sendImageMessage(AppUtils.createMessageBean(
							data.getStringExtra("storeMessage"),
							data.getIntExtra("duration", 0),
							data.getStringExtra("annotation"),
							conversation.receiverId, conversation.receiverType,
							conversationType));
					// When inputMode is 3, the file at mediaFilePath is handed to the media scanner,
					// but only if it exists and is non-empty.
					if (this.inputMode == 3) {

						File myFile = new File(mediaFilePath);
						if (myFile.exists() && myFile.length() > 0) {
							sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
											.fromFile(myFile)));
						}
					}
					return;

				}
				return;

			case 3: // Camera
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().logDebug(
							"onActivityResult() : Camera path : " + mediaFilePath);
				}

				pendingList.clear();
				pendingList.add(mediaFilePath);

				File myFile = new File(mediaFilePath);
				if (myFile != null && myFile.exists()) {
					// the camera may still be writing the file; wait up to 9 seconds
					if (myFile.length() == 0) {
						long currentTimeLong = System.currentTimeMillis();
						// The camera can hand back a path whose file is still being written. This
						// polls every 200 ms for at most 9000 ms, about 45 checks, and blocks the
						// thread that delivered the result for that time.
						while (myFile.length() == 0 && (System.currentTimeMillis() - currentTimeLong) <= 9000) {
							Thread.sleep(200);
						}
					}
					// A file that is still empty after the wait is deleted and mediaFilePath is
					// cleared, so nothing is forwarded to SendMediaActivity.
					if (myFile.length() == 0) {
						try {
							myFile.delete();
							mediaFilePath = null;
						} catch (Throwable e) {
							e.printStackTrace();
						}
						return;
					}
				} else {
					return;
				}

				break;
			}

			// Only the camera case breaks out of the switch to reach this point, because cases 5
			// and 7 always return. Any other request code also lands here and forwards whatever
			// pendingList already holds.
			if (pendingList.size() > 0) {
				Intent intent = new Intent(this, SendMediaActivity.class);
				intent.putStringArrayListExtra("recordedfilepath", pendingList);
				intent.putExtra("image_from", requestCode);
				intent.putExtra("convType", conversationType);
				intent.putExtra("receiver_id", conversation.receiverId);
				intent.putExtra("receiver_type", conversation.getReceiverType());
				// The result comes back under request code 5, which builds and sends the message.
				// A camera capture therefore passes through this method twice.
				startActivityForResult(intent, 5);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {

		// The last message id is reset to 0 on every back press, before any branch runs.
		Engine.getInstance().getFrontEnd().setLastMessageId(0L);

		// Back during an active recording discards the recorder and saves the draft instead of
		// leaving the screen.
		if (audioRecorder != null
				&& audioRecorder.getState() == ExtAudioRecorder.RecordState.RECORDING) {
			audioRecorder.reset();
			audioRecorder.release();
			audioRecorder = null;
			saveDraftOnPause();
			processInterruptMessages();

		} else if (emojiPanel != null && emojiPanel.getVisibility() == View.VISIBLE && 1 != recordState) {
			resetRecordingLayout();

		} else {
			super.onBackPressed();
			Engine.getInstance().getFrontEnd().onConversationClosed(activityContext);
			if (inRefresh) {
				if (finishOnClose) {
					finish();
				} else {
					releaseAudioRecorder();
					startActivity(new Intent(this, HomeActivity.class));
					finish();
				}
			} else {
				setIconResource(tabIcon,
						R.drawable.attachment);
				if (attachPopup != null && attachPopup.isShowing()) {
					resetViewState();
				} else if (bottomPanel.getVisibility() == View.VISIBLE) {
					bottomPanel.setVisibility(View.GONE);
				} else {
					if (Engine.debugLog)
						WelravoApp.getAppHelper().logDebug("onBackPressed() : back button clicked");
					hideAttachmentMenu();
					if (isPopupShowing()) {
						resetViewState();
					} else {
						isPlaying = true;
						releaseAudioRecorder();
						if (finishOnClose) {
							finish();
						} else {
							startActivity(new Intent(this, HomeActivity.class));
							finish();
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (Engine.debugLog)
			WelravoApp.getAppHelper().logInfo("onDestroy() : enter");

		try {
			// super.onDestroy() runs first, and the remaining teardown follows inside the same
			// try.
			super.onDestroy();
			releaseAudioRecorder();
			initAudioManager();

			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}

			if (messages != null) {
				// Event 1/38 is raised only when the list was empty, so the size check has to come
				// before clear().
				if (messages.size() == 0)
					Engine.getInstance().addEngineEvent(1, 38,
							null);
				messages.clear();
			}

			if (audioRecorder != null) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().logInfo("onDestroy() : releasing audioRecorder ");
				audioRecorder.reset();
				audioRecorder.release();
				audioRecorder = null;
			}
			audioPendingPlay = false;

			if (audioPlayer != null) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().logInfo("Conversation Activity onDestroy : stop playing");
				audioPlayer.stop();
			}
			// -1 marks that no conversation is open.
			Engine.getInstance().getFrontEnd().setCurrentConversationId(-1);
			Engine.getInstance().getFrontEnd().clearCurrentConversation();
			Engine.getInstance().getMessageEngine().setCurrentProfile((ProfileBean) null);

			if(callReceiver != null) {
				try {
					unregisterReceiver(callReceiver);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					// If unregistering fails, this returns early and the tab and popup teardown
					// below is skipped.
					return;
				}
			}
			AppUtils.releaseView(emptyText);
			if (tabHost != null) {
				tabHost.clearAllTabs();
				tabHost.setOnTabChangedListener(null);
				tabHost.setup(null);
			}

			if (menuPopup != null) {
				if (menuPopup.isShowing()) {
					menuPopup.dismiss();
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The volume keys adjust STREAM_MUSIC only while playback is running. Otherwise they get
		// the default handling.
		if ((audioPlayer != null) && (audioPlayer.isPlaying())) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				return true;
			case KeyEvent.KEYCODE_VOLUME_UP:
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				return true;
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, a later getIntent() would still return the intent that first started
		// this activity.
		setIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.block_contact:
			if (!TextUtils.isEmpty(conversation.receiverId)
					&& conversation.receiverType.equals("g")) {

				if (AppUtils
						.isNetworkAvailable(getApplicationContext())) {

					fillGroupUpdate(conversation.profileBean);

					if (groupInfo.editable) {

						Intent intent = new Intent(this,
								CreateGroupActivity.class);
						intent.putExtra(
								"GROUP_UPDATE_DETAILS",
								groupUpdate);
						intent.putExtra(
								"FROM_CONVERSATION_ACTIVITY",
								true);
						startActivity(intent);
						if (chooserDialog != null && chooserDialog.isShowing()) {
							chooserDialog.dismiss();
						}
					}

					else {

						showLeaveGroupDialog(false);
					}
				} else {
					showNetworkError(AppUtils.getNetworkStrengthMessage(getApplicationContext()), 49, false, 0);
				}
			}

			else {

				if (AppUtils.isNetworkAvailable(getApplicationContext())) {
					Engine.getInstance().blockOrUnblockContact(conversation);
					ChatTilesDataMgr.getInstance().reloadAllTiles();

					// The toast is chosen by checking the blocked list after blockOrUnblockContact
					// returns.
					if (!(Engine.getInstance().getFrontEnd()
							.getBlockedIds().contains(conversation.receiverId))) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.block_toast),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.unblock_toast),
								Toast.LENGTH_LONG).show();
					}
				} else {
					showNetworkError(AppUtils.getNetworkStrengthMessage(getApplicationContext()), 81, false, 0);
				}

				// This check runs even when there is no network. The activity stays open only if
				// the receiver is in the blocked list.
				if (!(Engine.getInstance().getFrontEnd()
						.getBlockedIds().contains(conversation.receiverId))) {
					finish();
				}
			}
			break;
		case R.id.prof_det:

			handleProfileClick();
			break;

		case R.id.close_contact:
			ChatTilesDataMgr.getInstance().addToHiddenUserIds(
					conversation.receiverId);
			finish();
			break;

		case R.id.show_all_msg:

			// Playback is stopped before the list is reloaded, so no playback stays tied to the
			// old list.
			if (audioPlayer != null) {
				if (audioPlayer.isPlaying()) {
					audioPendingPlay = false;
					audioPlayer.stop();
				}
			}
			showFavouritesOnly = false;
			loadChatList(true);
			break;

		case R.id.show_favourite_msg:
			showFavouritesOnly = true;
			if (audioPlayer != null) {
				if (audioPlayer.isPlaying()) {
					audioPendingPlay = false;
					audioPlayer.stop();
				}
			}
			showLikedMessages();
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {

		if (inRefresh) {
			releaseAudioRecorder();
			super.onPause();
		}
		if (!isRetrying)
			this.onPauseCleanup();

		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Conversation types 3 and 4, and profiles with contactId -1 or -2, get the default menu
		// unchanged.
		if (conversationType != 4 && conversationType != 3) {
			if (profile != null && this.profile.contactId != -1 && this.profile.contactId != -2) {
				try {
					menu.clear();

					int menuToInflate;

					menuToInflate = R.menu.conv_menu;

					getMenuInflater().inflate( menuToInflate, menu);

					final MenuItem block = menu.findItem( R.id.block_contact);
					final MenuItem prof = menu.findItem( R.id.prof_det);

					if (!TextUtils.isEmpty(conversation.receiverId)
						&& conversation.receiverType.equals("g")) {
						// Group info is fetched only once and then reused on later menu
						// preparations.
						if (groupInfo == null) {
							groupInfo = Engine.getInstance().getGroupManager()
								.getGroupInfo(conversation.receiverId);
						}
						if (!groupInfo.editable) {
							// A non-editable group offers "leave" only when userStatus is empty or
							// "a". Otherwise the item is hidden.
							if (TextUtils.isEmpty(userStatus)
								|| "a".equals(userStatus)) {
								block.setTitle(getString(R.string.leave_group));
							} else {
								block.setVisible(false);
							}
						} else {
							block.setTitle(getString(R.string.edit_group));
						}
						if (prof != null) {
							prof.setTitle(getString(R.string.group_info));
						}
					} else {
						if (Engine.getInstance().getFrontEnd().getBlockedIds()
							.contains(conversation.receiverId)) {
							block.setTitle(getString(R.string.unblock_contact));
						} else {
							block.setTitle(getString(R.string.block_contact));
						}
						if (prof != null)
							prof.setTitle(getString(R.string.view_contact));

					}
				} catch (Exception ex) {

				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onStart() {

		super.onStart();

		inRefresh = true;
		String[] m = PermissionUtils.storageContactsAudioPermissions;
		if(Engine.getInstance().getFrontEnd().isLocationSharingEnabled()){
			// Location permissions are requested only when location sharing is enabled.
			m = AppUtils.concatArrays(new String[][]{m, PermissionUtils.locationPermissions});
		}
		boolean hasPermission = PermissionUtils.hasPermissions((Context) this, m);
		if (!hasPermission) {
			// Code 1 asks for the whole combined set whenever any one of the permissions is
			// missing.
			showMessage(1, m);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Images are released on every stop, so they must be set again before the screen is shown.
		AppUtils.releaseImage(avatarOne);
		AppUtils.releaseImage(avatarTwo);
		AppUtils.releaseImage(blockIcon);
		AppUtils.releaseImage(bannerIcon);
		AppUtils.releaseImage(copyIcon);
		AppUtils.releaseImage(forwardIcon);
		AppUtils.releaseImage(callIcon);
		AppUtils.releaseImage(attachIcon);
		AppUtils.releaseImage(avatarView);
		AppUtils.releaseImage(tabIcon);
		AppUtils.releaseImage(micImage);
		AppUtils.releaseImage(editImage);
		AppUtils.releaseImage(avatarImage);
		AppUtils.releaseImage(filterIcon);
		AppUtils.clearBackground(avatarView);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Every tab background is cleared first, so only the current tab keeps the highlight.
		if (attachmentHelper.shouldRenderEmoticons()) {
			for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
				tabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(null);
			}
			tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab())
					.setBackgroundResource(R.drawable.tabbg);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// While isRetrying is true, losing focus runs the pause cleanup. Gaining focus creates the
		// ProximityPlayer only if none exists yet.
		if (isRetrying && !hasFocus) {
			this.onPauseCleanup();
		} else if (isRetrying && hasFocus && proximityListener == null) {
			proximityListener = new ProximityPlayer(this, this);
			proximityListener.startListening();
		}
		// This runs on every focus change, whether focus is gained or lost.
		unregisterVoipCallReceiver();

	}

	public void turn(View view) {

		RotateAnimation anim = new RotateAnimation(0.0f, 0.0f + 90.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		// (0 + 90) % 360 = 90, so the second rotation runs from 90 back to 0.
		float newStart = (0.0f + 90.0f) % 360.0f;

		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(200);
		// A repeat count of 2 plays the rotation 3 times, 200 ms each, for 600 ms in total.
		anim.setRepeatCount(2);
		anim.setFillEnabled(true);
		anim.setFillAfter(true);

		view.startAnimation(anim);

		RotateAnimation rotateBack = new RotateAnimation(newStart, newStart - 90.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		float newStart2 = (newStart + 90.0f) % 360.0f;

		rotateBack.setInterpolator(new LinearInterpolator());
		rotateBack.setDuration(200);
		rotateBack.setRepeatCount(2);
		rotateBack.setFillEnabled(true);
		rotateBack.setFillAfter(true);

		view.startAnimation(rotateBack);
	}
    public static int defaultDuration = 300;
    public static boolean flag = true;
    static int[] shareIconsDisabled = {R.drawable.share_via_app, R.drawable.fb_share_disable,
            R.drawable.tw_share_disable};
    private LinearLayout menuLayout;
    private Handler panelHandler;
    private int primaryCount;
    private int secondaryCount;
    private float fadeAlpha;
    private Animation panelAnimation;
    private Runnable fadeRunnable;
    final Runnable updateRunnable = null;
    private Runnable recordPanelRunnable;

    /**
     * The switch is posted 30 ms later on delayHandler, so it reads lastRequestCode and the counts
     * as they are then, not as they are at the call.
     */
    protected void animatePanelSwitch() {
        delayHandler.postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                switch (lastRequestCode) {
                    case 0:
                        // Because && binds tighter than ||, this reads as (not loading and
                        // secondaryCount > 0) or (primaryCount == 0 and secondaryCount > 0).
                        // Otherwise the run returns before any animation is built.
                        if (!isLoading && secondaryCount > 0 || primaryCount == 0 && secondaryCount > 0) {
                            isLoading = true;
                            // Cancels a pending fade and detaches the layout listener that codes 1
                            // and 2 attach when their animation starts.
                            delayHandler.removeCallbacks(fadeRunnable);
                            micImage.getViewTreeObserver().removeGlobalOnLayoutListener(micLayoutListener);
                            // Pushes the record button 80 px past the right screen edge, so it
                            // stays out of view even before it is made invisible.
                            int hiddenLeftMargin = getScreenWidth() + 80;
                            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
                            buttonParams.leftMargin = hiddenLeftMargin;
                            recordButton.setLayoutParams(buttonParams);
                            recordButton.setVisibility(View.INVISIBLE);
                            actionLayout.setVisibility(View.GONE);
                            actionRowTwo.setVisibility(View.VISIBLE);
                            break;
                        } else {
                            return;
                        }
                    case 1:
                        if (primaryCount > 0 && secondaryCount == 0) {
                            isLoading = false;
                            actionLayout.setVisibility(View.VISIBLE);
                            actionRowTwo.setVisibility(View.GONE);
                            recordButton.setVisibility(View.VISIBLE);
                            break;
                        } else {
                            return;
                        }
                    case 2:
                        isLoading = false;
                        actionLayout.setVisibility(View.VISIBLE);
                        actionRowTwo.setVisibility(View.GONE);
                        recordButton.setVisibility(View.VISIBLE);
                        break;
                }
                panelAnimation = new Animation() {
                    @Override // android.view.animation.Animation
                    protected void applyTransformation(float interpolatedTime, Transformation tf) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentPanel.getLayoutParams();
                        if (lastRequestCode == 0) {
                            // Code 0 grows the panel weight from 0.45 to 0.75. Other codes shrink
                            // it from 0.75 back to 0.45 over the same 300 ms.
                            fadeAlpha = (0.3f * interpolatedTime) + 0.45f;
                        } else {
                            fadeAlpha = 0.75f - (0.3f * interpolatedTime);
                        }
                        params.weight = fadeAlpha;
                        contentPanel.requestLayout();
                    }
                };
                panelAnimation.setDuration(300L);
                panelAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override // android.view.animation.Animation.AnimationListener
                    public void onAnimationEnd(Animation arg0) {
                        // The fade is queued only after a shrink finishes, 300 ms after the end.
                        if (1 == lastRequestCode || 2 == lastRequestCode) {
                            delayHandler.postDelayed(fadeRunnable, 300L);
                        }
                    }

                    @Override // android.view.animation.Animation.AnimationListener
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override // android.view.animation.Animation.AnimationListener
                    public void onAnimationStart(Animation arg0) {
                        if (1 == lastRequestCode || 2 == lastRequestCode) {
                            micImage.getViewTreeObserver().addOnGlobalLayoutListener(micLayoutListener);
                        }
                    }
                });
                contentPanel.setAnimation(panelAnimation);
            }
        }, 30L);
    }

    protected void resetInputPanel() {
        bottomRow.setVisibility(View.GONE);
        hasUnsaved = false;
        hasPending = false;

        // Only the first list child has its padding cleared, and only while it is visible. An
        // empty list is skipped.
        View childAt = messageList.getChildAt(0);
        if (childAt != null && childAt.getVisibility() == View.VISIBLE) {
            childAt.setPadding(0, 0, 0, 0);
        }
    }

    protected void showRecordPanel() {
        startRecording();
        Engine.getInstance().contactSyncHelper.usageCount++;
        recordState = 1;
        attachmentLayout.setVisibility(View.VISIBLE);
        attachPanel.setVisibility(View.GONE);
        inputMode = 4;
        setIconResource(smileyButton, R.drawable.ic_smiley);
        // 48 is SOFT_INPUT_ADJUST_NOTHING, so the window is not resized when the keyboard hides.
        getWindow().setSoftInputMode(48);
        // The height is measured only when it has not been measured yet. The panel height below
        // depends on it.
        if (this.availableHeight <= 0) {
            updateKeyboardHeight();
        }
        hideKeyboard();
        // If availableHeight is smaller than the dimension, this height comes out negative.
        int absHeight = this.availableHeight - ((int) getResources().getDimension(R.dimen.m114dpforrec));
        // -1 is MATCH_PARENT for the width.
        final RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(-1, absHeight);
        // With a zero delay the runnable still runs on a later loop pass, after this method has
        // returned.
        this.delayHandler.postDelayed(this.recordPanelRunnable, 0L);

        // The tabs are built on first use, so tabHost is not null when its params are set.
        if (tabHost == null) {
            initEmoteTabs((Bundle) null);
        }
        tabHost.setLayoutParams(lparams);

        profileContactPanel.setVisibility(View.VISIBLE);
        contactLayout.setVisibility(View.GONE);
        emojiPanel.setVisibility(View.VISIBLE);
        keypadContainer.setVisibility(View.GONE);
        deleteIcon.setVisibility(View.VISIBLE);
        deleteIcon.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.icon_delete_open, getApplicationContext()));

        isConnectedFlag = true;
        isWakeHeld = false;
    }

    class SpeechTask extends AsyncTask {
        private String messageText = null;

        public SpeechTask(String text, ConversationActivity activity) {
            this.messageText = text;
        }

        /**
         * Returns null when the task is cancelled before or after the token request. A null token
         * yields a response whose languageCode is "conn_failure".
         */
        private SpeechResponse requestSpeech(String text) {
            SpeechResponse response = null;
            if (!isCancelled()) {
                String tkn = SpeechApiClient.requestAccessToken(SpeechApiConfig.getTokenUrl(), SpeechApiConfig.getServiceName(), SpeechApiConfig.getClientKey(), SpeechApiConfig.getClientSecret());
                if (!isCancelled()) {
                    if (tkn != null) {
                        response = SpeechApiClient.transcribe(SpeechApiConfig.getSpeechUrl(), text, tkn);
                    } else {
                        response = new SpeechResponse();
                        response.languageCode = "conn_failure";
                    }
                }
            }
            return response;
        }

        /**
         * Any exception is logged and turned into a null result, so callers must accept null.
         */
        protected SpeechResponse loadSpeech(String... sArr) {
            SpeechResponse speechResponse = null;
            try {
                speechResponse = requestSpeech(messageText);
            } catch (Exception e) {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().logError("Exception in SuggestedContactsAsapter : : " + e.getMessage());
                }
                e.printStackTrace();
            }
            return speechResponse;
        }

        /**
         * A cancelled task never reaches the UI, so a late result is dropped.
         */
        protected void deliverResponse(SpeechResponse suggestedContacts) {
            if (!isCancelled()) {
                showTranscriptionResult(suggestedContacts);
            } else if (Engine.debugLog) {
                WelravoApp.getAppHelper().logDebug("_______Inside async task post execute: Task Cancelled");
            }
        }

        @Override // android.os.AsyncTask
        protected Object doInBackground(Object[] objArr) {
            return loadSpeech((String[]) objArr);
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(Object obj) {
            deliverResponse((SpeechResponse) obj);
        }
    }

    class ShareGridAdapter extends BaseAdapter {
        Context context;

        public ShareGridAdapter(Context c) {
            this.context = c;
        }

        @Override // android.widget.Adapter
        public int getCount() {
            // Four cells appear only when blog sharing is on and the message type is not "vb".
            // Every other case shows three.
            if (Engine.getInstance().getFrontEnd().isBlogShareEnabled()) {
                if (selectedMessage.messageType.equals("vb")) {
                    return shareIcons.length;
                }
                return shareIconsWithBlog.length;
            }
            return shareIcons.length;
        }

        @Override // android.widget.Adapter
        public Object getItem(int i) {
            return null;
        }

        @Override // android.widget.Adapter
        public long getItemId(int i) {
            return 0L;
        }

        @Override // android.widget.Adapter
        public View getView(int position, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
            // Label and icon are set only when a new cell is inflated. A recycled view is returned
            // as it is.
            if (view == null) {
                new View(this.context);
                view = inflater.inflate(R.layout.conversation_share_grideview, (ViewGroup) null);
                TextView textview = (TextView) view.findViewById(R.id.gridtextview);
                ImageView imageview = (ImageView) view.findViewById(R.id.gridimageview);
                // isDirty is recomputed only for image content, which is true when it holds more
                // than one image. For any other content it keeps its last value.
                if (selectedMessage.getMessageContentType().equals("i")) {
                    if (Engine.getInstance().getAppState().getImageBusinessObject(selectedMessage.getMessageContent()).getImageDetailBean().size() > 1) {
                        isDirty = true;
                    } else {
                        isDirty = false;
                    }
                }
                // A multi-image selection shows the disabled icon set in place of the normal one.
                if (isDirty) {
                    if (Engine.getInstance().getFrontEnd().isBlogShareEnabled()) {
                        textview.setText(shareLabels2[position]);
                        setIconResource(imageview, shareIconIds[position]);
                    } else {
                        textview.setText(shareLabels[position]);
                        setIconResource(imageview, shareIconsDisabled[position]);
                    }
                } else {
                    if (Engine.getInstance().getFrontEnd().isBlogShareEnabled()) {
                        if (selectedMessage.messageType.equals("vb")) {
                            textview.setText(shareLabels[position]);
                            setIconResource(imageview, shareIcons[position]);
                        } else {
                            textview.setText(shareLabels2[position]);
                            setIconResource(imageview, shareIconsWithBlog[position]);
                        }
                    } else {
                        textview.setText(shareLabels[position]);
                        setIconResource(imageview, shareIcons[position]);
                    }
                }
            }
            return view;
        }
    }
}
