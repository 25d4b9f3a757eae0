package com.welravo.instavoice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.ImageDetailBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.receiver.VoipCallInfoReceiver;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioPlaybackHost;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.EmoticonManager;
import com.welravo.instavoice.utility.MessageUtils;
import com.welravo.instavoice.utility.ProximityPlayer;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.views.CircularRecorderView;
import com.welravo.instavoice.views.ConvVoiceBarComponent;
import com.welravo.instavoice.views.ProgressWheel;

import java.io.File;
import java.util.ArrayList;

@SuppressLint({ "NewApi" })
public class ConversationActivity extends BaseActivity implements
        TabHost.OnTabChangeListener, StatusListener, AudioPlaybackHost {

    // Row limit for loading, kept as a string. initialize sets it from the badge count on every
    // start.
    public static String defaultLimit = "25";

    public static int maxLength = 300;

    public static boolean autoScrollEnabled = true;

    // Static, so one player is shared by every instance of this activity.
    private static MediaPlayer mediaPlayer = new MediaPlayer();

    private static int mediaPlayerState = 0;

    public static boolean actionsEnabled = true;

    ViewGroup.LayoutParams keyboardLayoutParams;

    EmoticonManager attachmentHelper;

    int lastIndex;

    Dialog dialog;

    private ImageView expandIcon;

    private TextView expandText;

    private ImageView currentPlayIcon;

    private ProximityPlayer audioRecorder2;

    private final int initialHeight;

    private final float densityScale;

    public ArrayList<String> imagePaths;

    public Handler uiHandler;

    String contactName;

    int playingPosition;

    boolean currentIsSender;

    private ImageView micIcon;

    private TextView durationLabel;

    private boolean isPlaying;

    private int inputMode;

    private ImageView recordButton;

    private RelativeLayout bottomBar;

    private EditText messageInput;

    private boolean isPaused;

    private ListView messageList;

    private TextView emptyChatView;

    private TextView dateView;

    private LinearLayout bannerLayout;

    private TextView bannerText;

    private ImageView bannerIcon;

    private CircularRecorderView recorderView;

    private View anchorView;

    public Handler uiHandler2;

    private int recordState;

    private VoipCallInfoReceiver voipReceiver;

    private int messageCount;

    private ConversationBean conversation;

    private boolean isGroup;

    private ArrayList<BaseBean> messages;

    private boolean inRefresh;

    private ImageView backIcon;

    private int conversationType;

    private TextView labelView;

    private boolean showFavouritesOnly;

    private AudioManager audioManager;

    private boolean emoticonInserted;

    private int attachmentIndex;

    private GroupInfoBean groupInfo;

    private boolean audioPlaying;

    private boolean isFlagged;

    private boolean audioPendingPlay;

    private int activeVoiceBarIndex;

    private String caption;

    private boolean isDelayed;

    private Handler progressHandler;

    final Runnable finalRunnable;

    private long playingMessageId;

    Runnable pendingRunnable;

    private boolean chatBlocked;

	// Moves the recorder anchor with the swipe, keeping its margins within the allowed range.
	protected void adjustRecorderMargins(int slide, int ecg20) {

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

		float ecg14 = getResources().getDimension(
				R.dimen.m195dp);
		float ecg7 = getResources().getDimension(R.dimen.m2dp);

		// The bottom margin is clamped between m2dp and m195dp, and the left margin is held at
		// m2dp or more. The lower bound is applied second, so it wins if the bounds ever cross.
		int bottomFinal = slide > ecg14 ? (int) ecg14 : slide;
		bottomFinal = slide < ecg7 ? (int) ecg7 : bottomFinal;
		int leftFinal = ecg20 < ecg7 ? (int) ecg7
				: ecg20;

		imageParams.setMargins(leftFinal, 0, 0, bottomFinal);
		anchorView.setLayoutParams(imageParams);

	}
    @Override
    public void initialize(Bundle instanceState) {

        setContentView(R.layout.inside_conversation);


        // The caller's first visible position is stored in AppUtils.NO_VALUE, or -1 when the extra
        // is absent.
        AppUtils.NO_VALUE = getIntent().getIntExtra(
                AppUtils.FIRST_VISIBLE_POSITION_KEY, -1);

        int count = getIntent().getIntExtra("BADGE_COUNT", 0);

        // A badge above 25 raises the static load limit to "500", and 25 or fewer resets it to
        // "25". For example, a badge of 30 gives "500" and a badge of 25 gives "25".
        if (count > 25) {
            ConversationActivity.defaultLimit = "500";
        } else {
            defaultLimit = "25";
        }

        WelravoApp.getAppHelper().logVerbose("ConversationActivity");
        setScreenName("Conversation Screen");

        attachmentHelper = EmoticonManager.getInstance();
        setupKeyboardListener();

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

        durationLabel = getAudioDurationView(playingPosition,
                currentIsSender);

        if (durationLabel != null) {
            durationLabel.setText(AppUtils.formatDuration(duration));
        }
        audioPlaying = false;
        // Removes the pending progress updates for the playback that just stopped.
        progressHandler.removeCallbacks(finalRunnable);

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
    protected void onResumeLoad() {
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
        if (audioRecorder2 == null) {
            audioRecorder2 = new ProximityPlayer(this, this);
            audioRecorder2.startListening();
        }

        if (voipReceiver == null) {
            registerVoipCallReceiver();
        }

        currentScreen = 5;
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
				groupInfo = Engine.getInstance().getPhoneHelper().getGroupInfo(conversation.receiverId);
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
                if (AppUtils.isNetworkAvailable2(getApplicationContext())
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

                    Engine.getInstance().addEngineEvent2(1, 64, null);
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
                                .isNetworkAvailable2(getApplicationContext())) {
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
                                AppUtils.startImageDownload2(messageIdList,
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
                                        .removeProgressCallbacks(uiHandler2);
                            } else if (activeVoiceBarIndex != position) {
                                ConvVoiceBarComponent
                                        currentVariableBar = findVoiceBar(activeVoiceBarIndex);
                                if (currentVariableBar != null) {
                                    messageBean.voicePlayDuration = currentVariableBar
                                            .stopPlayback(uiHandler2, true);
                                }
                            } else {
                                ConvVoiceBarComponent
                                        currentVariableBar = findVoiceBar(position);
                                if (currentVariableBar != null) {
                                    messageBean.voicePlayDuration = currentVariableBar
                                            .stopPlayback(uiHandler2, false);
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

                            fixAudioColor2(durationText, audioLayout,
                                    backIcon, messageBean);

                            audioPendingPlay = true;
                            // The stored duration is in seconds and the player takes milliseconds,
                            // so 12 s becomes 12000.
                            audioPlayer
                                    .play(voicePlayer,
                                            localPath,
                                            messageBean.getVoicePlayDuration() * 1000,
                                            getApplicationContext());

                            activeVoiceBarIndex = position;
                            voiceBarComponent.startPlayback(uiHandler2,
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
                                .isNetworkAvailable2(getApplicationContext())) {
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

}
