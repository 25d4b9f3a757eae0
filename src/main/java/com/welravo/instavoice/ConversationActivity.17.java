package com.welravo.instavoice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.SpeechResponse;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.service.SpeechApiClient;
import com.welravo.instavoice.service.SpeechApiConfig;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.utility.BitmapCache;
import com.welravo.instavoice.utility.AudioPlaybackHost;

@SuppressLint("NewApi")
public class ConversationActivity extends BaseActivity implements
        TabHost.OnTabChangeListener, StatusListener, AudioPlaybackHost {
    public static String defaultLimit = "25";
    public static int defaultDuration = 300;
    public static boolean defaultFlag = true;
    /**
     * The icon and label arrays are parallel and indexed by grid position. The three-entry arrays
     * must stay the same length as each other, and so must the four-entry ones.
     */
    static int[] shareIcons = {R.drawable.share_via_app, R.drawable.fb_share, R.drawable.tw_share};
    static String[] shareLabels = {"SHARE VIA APP", "FACEBOOK", "TWITTER"};
    static int[] shareIconsWithBlog = {R.drawable.share_via_app, R.drawable.fb_share, R.drawable.tw_share,
            R.drawable.blog};
    static String[] shareLabels2 = {"SHARE VIA", "FACEBOOK", "TWITTER", "BLOGS"};
    static int[] shareIconIds = {R.drawable.share_via_app, R.drawable.fb_share_disable,
            R.drawable.tw_share_disable, R.drawable.blog_disable};
    static int[] shareIconsDisabled = {R.drawable.share_via_app, R.drawable.fb_share_disable,
            R.drawable.tw_share_disable};
    ViewGroup keypadContainer;
    Dialog dialog;
    private int availableHeight;
    Long selectedId;
    View contentView;
    private boolean isDirty;
    private ImageView deleteIcon;
    private LinearLayout optionsLayout;
    private LinearLayout contentPanel;
    private LinearLayout actionLayout;
    private int lastRequestCode;
    private boolean isLoading;
    private int inputMode;
    private LinearLayout menuLayout;
    private ImageView smileyButton;
    private RelativeLayout contactLayout;
    private LinearLayout actionRowTwo;
    private Handler panelHandler;
    private Handler timerHandler;
    private ImageView recordButton;
    private RelativeLayout attachmentLayout;
    private Boolean hasUnsaved;
    private Boolean hasPending;
    private LinearLayout attachPanel;
    private ListView messageList;
    private RelativeLayout profileContactPanel;
    private int recordState;
    private boolean isConnectedFlag;
    private MessageBean selectedMessage;
    private LinearLayout bottomRow;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private boolean isWakeHeld;
    private TabHost tabHost;
    private RelativeLayout emojiPanel;
    private ImageView anchorView;
    private int primaryCount;
    private int secondaryCount;
    private float fadeAlpha;
    private Animation panelAnimation;
    private Runnable fadeRunnable;
    private Handler delayHandler;
    final Runnable updateRunnable;
    private Runnable recordPanelRunnable;

    /**
     * The switch is posted 30 ms later on panelHandler, so it reads lastRequestCode and the counts
     * as they are then, not as they are at the call.
     */
    protected void animatePanelSwitch() {
        panelHandler.postDelayed(new Runnable() {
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
                            anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                            // Pushes the record button 80 px past the right screen edge, so it
                            // stays out of view even before it is made invisible.
                            int l4 = getScreenWidth() + 80;
                            RelativeLayout.LayoutParams p4 = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
                            p4.leftMargin = l4;
                            recordButton.setLayoutParams(p4);
                            // Raw visibility values: 0 is VISIBLE, 4 is INVISIBLE, 8 is GONE.
                            recordButton.setVisibility(4);
                            actionLayout.setVisibility(8);
                            actionRowTwo.setVisibility(0);
                            break;
                        } else {
                            return;
                        }
                    case 1:
                        if (primaryCount > 0 && secondaryCount == 0) {
                            isLoading = false;
                            actionLayout.setVisibility(0);
                            actionRowTwo.setVisibility(8);
                            recordButton.setVisibility(0);
                            break;
                        } else {
                            return;
                        }
                    case 2:
                        isLoading = false;
                        actionLayout.setVisibility(0);
                        actionRowTwo.setVisibility(8);
                        recordButton.setVisibility(0);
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
                            anchorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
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
        this.timerHandler.postDelayed(this.recordPanelRunnable, 0L);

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
            if (Engine.getInstance().getFrontEnd().isBlogShareEnabled().booleanValue()) {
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
