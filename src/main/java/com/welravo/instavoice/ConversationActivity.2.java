package com.welravo.instavoice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AudioPlaybackHost;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.EmoticonManager;
import com.welravo.instavoice.utility.StatusListener;

@SuppressLint("NewApi")
public class ConversationActivity extends BaseActivity implements TabHost.OnTabChangeListener,
        StatusListener, AudioPlaybackHost {

    public static String defaultLimit = "25";
    public static int maxLength = 300;
    public static boolean autoScrollEnabled = true;

    private static String collapseTag = "collapse";
    private static String expandTag = "expand";

    /**
     * Static, so one player is shared by every instance of this activity.
     */
    private static MediaPlayer mp = new MediaPlayer();

    EmoticonManager attachmentHelper;

    float playbackProgress;

    ImageView avatarImage;

    int animTargetHeight;

    Dialog confirmDialog;

    private ImageView avatarView;

    private final int firstFixedValue;
    private final int secondFixedValue;
    private final int thirdFixedValue;
    private final int fourthFixedValue;

    public View.OnTouchListener touchListener;

    Long audioDuration;

    RelativeLayout rootLayout;

    View overlayView;

    int lastSelectedIndex;

    Dialog dialog;

    TextView statusText;

    String contactName;

    private String msgBody;

    private TextView emptyText;

    private TextView emptyTextView;

    private int lastRequestCode;

    private boolean isPaused;

    private TextWatcher textWatcher;

    private boolean hasPendingRequest;

    private LinearLayout inputBar;

    private EditText messageInput;

    private Boolean hasUnsaved;

    private LinearLayout attachPanel;

    private ListView messageList;

    private boolean isCancelled;

    private float textX, textY;

    private ConversationBean mConversation;
    private ProfileBean mContactList;

    private boolean inRefresh;

    private ImageView attachIcon;

    private Handler scrollHandler;

    private int conversationType;

    private String contactDisplayName;

    private String userId;

    private TextView dateView2;

    private boolean emoticonInserted;

    private int attachmentIndex;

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
        if (mConversation == null) {

            if (Engine.debugLog) {

                WelravoApp
                        .getLogger()
                        .error("Conversation OnCreate: Null Conversation Object");

            }

            finish();

        } else {

            mContactList = mConversation.profile;

            if (mContactList == null) {

                if (Engine.debugLog) {

                    WelravoApp
                            .getLogger()
                            .error("Conversation OnCreate: Null ContactList for conversation");

                }

                finish();

            } else {

                contactDisplayName = mContactList.getDispName();

                // UI init
                userId = mContactList.getPicLoaclPath();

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

                dateView2.setVisibility(View.GONE);
                emptyTextView.setGravity(Gravity.CENTER);

                if (conversationType == 3) {

                    if (Engine.debugLog) {

                        WelravoApp.getLogger().info("onCreate() : UIEventType= 3");

                    }

                    emptyTextView.setText(getString(R.string.my_notes) + " ("
                            + String.valueOf(engine.getNotificationManager().getNotesCount()) + ")");
                    attachIcon.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    emptyTextView.setGravity(Gravity.CENTER);

                    setupNotesView();

                } else if (conversationType == 4) {

                    if (Engine.debugLog) {

                        WelravoApp.getLogger().info("onCreate() : UIEventType= 4");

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
                    engine.getUserConfig().setConversationType(defaultType);

                }

                setupTouchListeners();

                adjustTitleLayout();

                initClickListener2();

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


}
