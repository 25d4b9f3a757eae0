/*
 * Draws a conversation voice-message bar with a play/pause/download button, a seek bar, a duration
 * label, a row of small icons and an optional favourite icon. The alignment attribute picks one of
 * two layouts. Playback progress comes from a Runnable that reposts itself to a Handler supplied
 * by the caller. It reads the AudioPlayer singleton and writes the played seconds back into the
 * bound MessageBean. The static playingMessage, lastPlayedMessage and sharedProgressTask are
 * shared by every bar, so a new updater can cancel the task of an earlier bar. Colours set by
 * changeBackgroundStyle are reapplied by updateIconTint after each icon swap, and prepareReset
 * defers restoring progress until the next changeBackgroundStyle call.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.MemoryUtils;

public class ConvVoiceBarComponent extends LinearLayout {

    private RelativeLayout playAudioLayout;
    /**
     * Seek bar values are milliseconds, while this field, totalPlayDuration and the MessageBean
     * durations are whole seconds; every conversion multiplies or divides by 1000.
     */
    int playedDurationSeconds = 0;
    public SeekBar seekBar;
    public ImageButton playPauseButton;
    public TextView durationText;
    private ProgressBar downloadProgressBar;
    private LinearLayout iconsLayout;

    private ImageView fbIcon;
    private ImageView twitterIcon;
    private ImageView forwardIcon;
    private ImageView ivIcon;
    private ImageView blogsIcon;
    /**
     * Replaced by setTotalPlayDuration and bindMessage; stopPlayback and resetProgress show it
     * when the bar returns to its start.
     */
    int totalPlayDuration = 60; // in seconds
    MessageBean messageBean = null;
    boolean rightAlign = false;
    View rootView;
    Context c;
    private ImageView favouriteIcon = null;
    private RelativeLayout emptyLayout;
    private ImageView voicemailIcon = null;
    private Handler progressHandler = null;
    /**
     * Static, so it holds the updater most recently built by any bar; startProgressUpdates,
     * pausePlayback and removeProgressCallbacks remove it from a handler so an older bar's loop
     * stops.
     */
    private static Runnable sharedProgressTask = null;
    private AudioBarStyles themeManager = null;
    /**
     * Stays 0 until changeBackgroundStyle copies the style's text colour; updateIconTint and the
     * download spinner both use it.
     */
    private int tintColor = 0;
    private Drawable backgroundDrawable = null;
    /**
     * Built by startProgressUpdates and kept while isSameId calls reuse it; stopPlayback,
     * bindMessage, resetForMessage and pausePlayback remove it from the handler.
     */
    Runnable progressUpdater = null;
    public static MessageBean playingMessage = null; // Message currently being played
    public static MessageBean lastPlayedMessage = null; // Stores last played if it was stopped
    /**
     * Seek bar maximum in milliseconds, recomputed on every updater tick.
     */
    int maxProgress = 0;
    private Drawable downloadIcon = null;
    private Drawable playIcon = null;
    private Drawable pauseIcon = null;
    /**
     * Set by prepareReset and cleared by the next changeBackgroundStyle, which then restores the
     * label and seek position from messageBean.
     */
    private boolean pendingReset;

    /**
     * Posted by the updater once the player stops; it shows the play icon, zeroes the seek bar and
     * shows the message's full duration. It dereferences messageBean and progressHandler, so both
     * must be set by then.
     */
    Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            playPauseButton.setImageDrawable(playIcon);
            updateIconTint();
            seekBar.setProgress(0);
            durationText.setText(AppUtils.formatDuration(messageBean.duration));
            // Drops any further queued copies of this Runnable, because a later updater tick may
            // post another one.
            progressHandler.removeCallbacks(resetRunnable);
        }
    };

    public ConvVoiceBarComponent(Context c, AttributeSet attrs) {
        super(c, attrs);
        this.c = c;
        // Read before initViews because the layout choice depends on it; the one-argument
        // constructor leaves rightAlign false and always uses the left layout.
        rightAlign = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "right_align", false);
        initViews(c);
    }

    public ConvVoiceBarComponent(Context c) {
        super(c);
        this.c = c;
        initViews(c);
    }

    private void initViews(Context c) {
        if (rightAlign) {
            // inflate attaches the layout to this view, so rootView is this component and the
            // lookups below search its children.
            rootView = inflate(c, R.layout.conv_voice_bar_right_layout, this);
        } else {
            rootView = inflate(c, R.layout.conv_voice_bar_layout, this);
        }
        playAudioLayout = (RelativeLayout) rootView.findViewById(R.id.rl_play_audio);
        seekBar = (SeekBar) rootView.findViewById(R.id.audio_seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekListener());
        playPauseButton = (ImageButton) rootView.findViewById(R.id.iv_play_pause_img_btn);
        durationText = (TextView) rootView.findViewById(R.id.tv_duration);
        downloadProgressBar = (ProgressBar) rootView.findViewById(R.id.downloadProgressBar);
        // Hidden until setDownloadProgressBarVisibility shows it.
        downloadProgressBar.setVisibility(GONE);
        iconsLayout = (LinearLayout) rootView.findViewById(R.id.ll_icons);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.after_ber_empty_lyt);
        // The three button drawables are loaded once and swapped in later, so updateIconTint must
        // run after each swap.
        playIcon = ContextCompat.getDrawable(c, R.drawable.play_audio_conv_gray_icon);
        pauseIcon = ContextCompat.getDrawable(c, R.drawable.pause_audio_conv_gray_icon);
        downloadIcon = ContextCompat.getDrawable(c, R.drawable.download_audio_conv_gray_icon);

        themeManager = AudioBarStyles.getInstance(c);
    }

    public int getPlayedDurationInSeconds() {
        return playedDurationSeconds;
    }

    /**
     * Returns the same value as getPlayedDurationInSeconds.
     */
    public int getProgressBarCount() {
        return playedDurationSeconds;
    }

    public int getTotalPlayDuration() {
        return totalPlayDuration;
    }

    /**
     * Showing the spinner also tints it and puts the download icon on the button; hiding it leaves
     * the button as is, and setTotalPlayDuration is what restores the play icon.
     */
    public void setDownloadProgressBarVisibility(int visibility) {
        if (visibility == VISIBLE) {
            downloadProgressBar.getIndeterminateDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            playPauseButton.setImageDrawable(downloadIcon);
            updateIconTint();
        }
        downloadProgressBar.setVisibility(visibility);
    }

    /**
     * Keeps at most one label tagged GRP_MEM_NAME in the icon row: an existing one is retitled, a
     * missing one is created and appended, and null removes it.
     */
    public void setGroupMemberNameInAudioBar(String memberName) {
        TextView memberNameText;
        if (memberName != null) {
            if (iconsLayout.findViewWithTag("GRP_MEM_NAME") != null) {
                ((TextView) iconsLayout.findViewWithTag("GRP_MEM_NAME")).setText(memberName);
            } else {
                memberNameText = new TextView(c);
                memberNameText.setTag("GRP_MEM_NAME");
                memberNameText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                memberNameText.setPadding(2, 0, 2, 0);
                memberNameText.setTextColor(Color.WHITE);
                memberNameText.setSingleLine(true);
                memberNameText.setText(memberName);
                memberNameText.setEllipsize(TextUtils.TruncateAt.END);
                iconsLayout.addView(memberNameText);
            }
        } else {
            if (iconsLayout.findViewWithTag("GRP_MEM_NAME") != null) {
                iconsLayout.removeView(iconsLayout.findViewWithTag("GRP_MEM_NAME"));
            }
        }
    }

    /**
     * Returns the bar to its idle state for a message of the given length, e.g. 45 shows the
     * formatted 45 seconds at zero progress with the play icon.
     */
    public void setTotalPlayDuration(int duration) {
        totalPlayDuration = duration;
        this.durationText.setText(AppUtils.formatDuration(totalPlayDuration));
        downloadProgressBar.setVisibility(GONE);
        playPauseButton.setImageDrawable(playIcon);
        updateIconTint();
        seekBar.setProgress(0);
        invalidate();
    }

    /**
     * A message whose played time is 0 reports false even when it is the static playingMessage.
     */
    public static boolean isPlayingMessage(long id) {
        return playingMessage != null && playingMessage.messageId == id && playingMessage.voicePlayDuration > 0;
    }

    /**
     * Creates the progress updater runnable if there is none yet or the message changed.
     */
    private void startProgressUpdates(Handler progressHandler, boolean isSameId) {

        // Without a handler nothing happens; with isSameId true and an existing updater, the old
        // one is kept. startPlayback passes true, and the seek listener passes false to force a
        // new updater.
        if (progressHandler != null && (progressUpdater == null || !isSameId)) {

            // Cancels whichever bar's updater ran last so two loops never repost on the same
            // handler.
            if (sharedProgressTask != null) {
                progressHandler.removeCallbacks(sharedProgressTask);
            }
            AudioPlayer audioPlayer = AudioPlayer.getInstance();

            progressUpdater = new Runnable() {
                // Mutable copy of the flag: only the first run of an updater built with isSameId
                // false seeds itself from the bean, and later runs read the player.
                private boolean isSameid = isSameId;

                @Override
                public void run() {
                    // Player duration in seconds becomes the max in ms; on a seeded first run the
                    // bean's duration is used instead, e.g. 45 becomes 45000.
                    maxProgress = audioPlayer.getDuration() * 1000;
                    if (!isSameid) {
                        maxProgress = messageBean.duration * 1000;
                    }
                    seekBar.setMax(maxProgress); // duration in ms
                    // Player position in ms, or on a seeded first run the bean's saved seconds,
                    // e.g. 12 becomes 12000, before the flag flips.
                    int sb_count = audioPlayer.getCurrentPosition();
                    if (!isSameid) {
                        sb_count = messageBean.getVoicePlayDuration() * 1000;
                        isSameid = true;
                    }
                    playedDurationSeconds = sb_count / 1000;

                    seekBar.setProgress(sb_count);
                    // While playing it posts itself again with no delay, so it runs on every pass
                    // of the handler's queue; once stopped it zeroes the played time and posts
                    // resetRunnable instead.
                    if (audioPlayer.isPlaying()) {
                        durationText.setText(AppUtils.formatDuration(playedDurationSeconds));
                        messageBean.setVoicePlayDuration(playedDurationSeconds);
                        playPauseButton.setImageDrawable(pauseIcon);
                        progressHandler.post(progressUpdater);
                    } else {
                        playedDurationSeconds = 0;
                        progressHandler.removeCallbacks(progressUpdater);
                        messageBean.setVoicePlayDuration(playedDurationSeconds);
                        progressHandler.post(resetRunnable);
                    }
                    updateIconTint();
                    // Keeps the static copy in step so isPlayingMessage sees the current position.
                    if (playingMessage != null) {
                        playingMessage.voicePlayDuration = playedDurationSeconds;
                    }
                }
            };

            // Publishes this updater for other bars to cancel and keeps the handler for pause,
            // resume and reset.
            sharedProgressTask = progressUpdater;
            this.progressHandler = progressHandler;
        }
    }

    /**
     * While the thumb is dragged, a bar whose own file is playing is paused; it restarts from the
     * dropped position when the drag ends.
     */
    private class SeekListener implements SeekBar.OnSeekBarChangeListener {

        private boolean wasPlaying = false;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            String localPath = messageBean != null ? messageBean.getMessageLocalPath() : null;
            wasPlaying = isPlayingLocalPath(localPath);

            if (wasPlaying) {
                pausePlayback();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Truncates to whole seconds, e.g. 12750 ms is stored as 12.
            int progress = seekBar.getProgress(); // in milliseconds
            if (messageBean != null) {
                messageBean.setVoicePlayDuration(progress / 1000);
                // The dragged message becomes the static playingMessage even when it was not
                // playing.
                playingMessage = messageBean;
            }

            if (wasPlaying && progressHandler != null) {
                int seekPos = messageBean != null ? messageBean.getVoicePlayDuration() : 0;
                // Restarts the shared player at the stored seconds; the first argument is the
                // logged-in user id from Engine.
                AudioPlayer.getInstance().play(Engine.getInstance().getFrontEnd().getLoggedInUserId(), seekPos, getContext());
                playPauseButton.setImageDrawable(pauseIcon);
                updateIconTint();
                // False forces a new updater whose first tick shows the bean's seek position
                // rather than a player position that may not have moved yet.
                startProgressUpdates(progressHandler, false);
                progressHandler.post(progressUpdater);
            }
            durationText.setText(AppUtils.formatDuration(progress / 1000));
        }
    }

    /**
     * Removes every child of the icon row, the group member label included; the favourite icon
     * lives in emptyLayout and stays.
     */
    public void clearIcons() {
        iconsLayout.removeAllViews();
    }

    /**
     * Each known id keeps one ImageView: the old one is removed and a new one appended at the end,
     * so re-adding an icon moves it last. Unknown ids are ignored.
     */
    public void addIcon(int iconResourceId, String iconId) {

        switch (iconId) {

            case "fbIcon":
                if (fbIcon != null) {
                    iconsLayout.removeView(fbIcon);
                }
                fbIcon = new ImageView(c);
                fbIcon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                fbIcon.setImageDrawable(MemoryUtils.getIconDrawable(iconResourceId, c.getApplicationContext()));
                fbIcon.setPadding(2, 0, 2, 0);
                iconsLayout.addView(fbIcon);
                break;


            case "twitterIcon":
                if (twitterIcon != null) {
                    iconsLayout.removeView(twitterIcon);
                }
                twitterIcon = new ImageView(c);
                twitterIcon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                twitterIcon.setImageDrawable(MemoryUtils.getIconDrawable(iconResourceId, c.getApplicationContext()));
                twitterIcon.setPadding(2, 0, 2, 0);
                iconsLayout.addView(twitterIcon);
                break;

            case "forwardIcon":
                if (forwardIcon != null) {
                    iconsLayout.removeView(forwardIcon);
                }
                forwardIcon = new ImageView(c);
                forwardIcon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                forwardIcon.setImageDrawable(MemoryUtils.getIconDrawable(iconResourceId, c.getApplicationContext()));
                forwardIcon.setPadding(2, 0, 2, 0);
                iconsLayout.addView(forwardIcon);
                break;

            case "ivIcon":
                if (ivIcon != null) {
                    iconsLayout.removeView(ivIcon);
                }
                ivIcon = new ImageView(c);
                ivIcon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ivIcon.setImageDrawable(MemoryUtils.getIconDrawable(iconResourceId, c.getApplicationContext()));
                ivIcon.setPadding(2, 0, 2, 0);
                iconsLayout.addView(ivIcon);
                break;

            case "ivBlogsIcon":
                if (blogsIcon != null) {
                    iconsLayout.removeView(blogsIcon);
                }
                blogsIcon = new ImageView(c);
                blogsIcon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                blogsIcon.setImageDrawable(MemoryUtils.getIconDrawable(iconResourceId, c.getApplicationContext()));
                blogsIcon.setPadding(2, 0, 2, 0);
                iconsLayout.addView(blogsIcon);
                break;
            case "VoicemailIcon":
                if (voicemailIcon != null) {
                    iconsLayout.removeView(voicemailIcon);
                }
                voicemailIcon = new ImageView(c);
                voicemailIcon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                voicemailIcon.setImageDrawable(MemoryUtils.getIconDrawable(iconResourceId, c.getApplicationContext()));
                voicemailIcon.setPadding(2, 0, 2, 0);
                iconsLayout.addView(voicemailIcon);
                break;

            // The favourite icon goes into emptyLayout, centred vertically on the aligned side,
            // with a 5 px margin on the left layout only.
            case "FavouriteIcon":
                if (favouriteIcon != null) {
                    emptyLayout.removeView(favouriteIcon);
                }
                favouriteIcon = new ImageView(c);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (rightAlign) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.leftMargin = 5;

                }
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                favouriteIcon.setLayoutParams(params);
                favouriteIcon.setImageDrawable(MemoryUtils.getIconDrawable(iconResourceId, c.getApplicationContext()));
                emptyLayout.addView(favouriteIcon);
                break;

            default:
                break;
        }
    }

    /**
     * mutate gives this button's drawable its own state so the colour filter does not spread to
     * other views sharing the resource; SRC_IN recolours the icon's opaque pixels.
     */
    private void updateIconTint() {
            playPauseButton.getDrawable().mutate().setColorFilter(
                tintColor,
                PorterDuff.Mode.SRC_IN
        );
    }

    /**
     * Three cases: a pending reset restores the play icon and saved progress, a matching message
     * id restores only the seek position and keeps the icon, and any other id shows the play icon.
     */
    public void changeBackgroundStyle(int styleType, boolean isDarkMode, long messageId) {
        // The second argument is always true here; the style supplies the text, progress and wave
        // colours and the background.
        AudioBarStyles.Style style = themeManager.getStyle(styleType, true);

        if (Engine.debugLog)
            WelravoApp.getAppHelper().log("ConvVoiceBarComponent : changeBackgroundStyle() " + styleType);

        tintColor = style.textColor;
        backgroundDrawable = style.convBg;

        if(pendingReset) {
            playPauseButton.setImageDrawable(playIcon);
            if (messageBean != null){
                durationText.setText(AppUtils.formatDuration(messageBean.voicePlayDuration));
                seekBar.setProgress(messageBean.voicePlayDuration * 1000);
            }
           pendingReset = false;
        }else if (messageBean != null && messageBean.messageId == messageId) {
            seekBar.setProgress(messageBean.voicePlayDuration * 1000);
        }else {
            playPauseButton.setImageDrawable(playIcon);
        }
        updateIconTint();
        durationText.setTextColor(style.textColor);

        // Older platforms use the deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            playAudioLayout.setBackground(style.convBg);
        } else {
            playAudioLayout.setBackgroundDrawable(style.convBg);
        }

        applySeekBarColors(seekBar, style);
    }

    /**
     * Order matters: the bean is bound before the updater runs, because the updater writes into
     * messageBean on its first tick.
     */
    public void startPlayback(Handler progressHandler, MessageBean messageBean) {
        this.messageBean = messageBean;
        this.playPauseButton.setImageDrawable(pauseIcon);
        updateIconTint();

        this.startProgressUpdates(progressHandler, true);
        progressHandler.post(this.progressUpdater);
        playingMessage = messageBean;

    }

    /**
     * Returns the seconds kept for resuming, or 0 on reset. Example: 20 of 60 played shows 20
     * seconds, sets the seek bar to 20000, records lastPlayedMessage and returns 20.
     */
    public int stopPlayback(Handler progressHandler, boolean isReset) {
        int result = 0;

        if (progressUpdater != null) {
            progressHandler.removeCallbacks(progressUpdater);
        }

        playingMessage = null;
        playPauseButton.setImageDrawable(playIcon);
        updateIconTint();
        if (isReset) {
            durationText.setText(AppUtils.formatDuration(totalPlayDuration));
            seekBar.setProgress(0);
            if (messageBean != null) {
                messageBean.setVoicePlayDuration(0);
            }
        } else {
            // A played time of 0, or one above the total, is treated as finished and the bar goes
            // back to its start.
            if (playedDurationSeconds != 0 && playedDurationSeconds <= totalPlayDuration) {
                durationText.setText(AppUtils.formatDuration(playedDurationSeconds));
                seekBar.setProgress(playedDurationSeconds * 1000);
                lastPlayedMessage = messageBean;
            } else {
                durationText.setText(AppUtils.formatDuration(totalPlayDuration));
                seekBar.setProgress(0);
                playedDurationSeconds = 0;
            }
            result = playedDurationSeconds;
        }
        return result;
    }

    /**
     * removeCallbacksAndMessages(null) clears everything queued on the handler, including
     * resetRunnable and any other bar's updater posted there.
     */
    public void resetProgress() {
        durationText.setText(AppUtils.formatDuration(totalPlayDuration));
        seekBar.setProgress(0);
        playedDurationSeconds = 0;
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        if (messageBean != null) {
            messageBean.setVoicePlayDuration(0);
        }

    }

    /**
     * For a layer list, the progress, secondary and background layers get separate colours; it
     * needs all three ids defined, because a missing layer is returned as null.
     */
    public void applySeekBarColors(SeekBar seekBar, AudioBarStyles.Style style) {
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
        if (seekBar.getProgressDrawable() instanceof LayerDrawable) {
            LayerDrawable layer = (LayerDrawable) seekBar.getProgressDrawable();

            Drawable progress = layer.findDrawableByLayerId(android.R.id.progress);
            Drawable secondary = layer.findDrawableByLayerId(android.R.id.secondaryProgress);
            Drawable background = layer.findDrawableByLayerId(android.R.id.background);

            progress.setColorFilter(style.progressColor, mode);
            secondary.setColorFilter(style.textColor, mode);
            background.setColorFilter(style.waveColor, mode);
            layer.setDrawableByLayerId(android.R.id.progress, progress);
            layer.setDrawableByLayerId(android.R.id.secondaryProgress, secondary);
            layer.setDrawableByLayerId(android.R.id.background, background);
        } else {
            this.seekBar.getProgressDrawable().setColorFilter(style.progressColor, mode);
        }

        // Thumb color; older versions get a plain round thumb instead
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            seekBar.getThumb().setColorFilter(style.progressColor, mode);
        } else {
            // Below Jelly Bean there is no getThumb, so a 12×12 oval in the progress colour
            // replaces the thumb with a 14 px offset.
            GradientDrawable thumb = new GradientDrawable();
            thumb.setShape(GradientDrawable.OVAL);
            thumb.setSize(12, 12);
            thumb.setColor(style.progressColor);

            seekBar.setThumb(thumb);
            seekBar.setThumbOffset(14);
        }
    }

    /**
     * Restores the bean's saved position and length before starting the updater, so playback
     * continues from where this message stopped.
     */
    public void bindMessage(MessageBean messageBean, Handler handler) {
        handler.removeCallbacks(this.progressUpdater);
        this.messageBean = messageBean;
        this.playedDurationSeconds = messageBean.getVoicePlayDuration();
        this.totalPlayDuration = messageBean.duration;
        durationText.setText(AppUtils.formatDuration(this.playedDurationSeconds));
        seekBar.setProgress(playedDurationSeconds * 1000);
        playPauseButton.setImageDrawable(pauseIcon);
        updateIconTint();

        invalidate();

        startPlayback(handler, messageBean);

    }

    /**
     * True only for a non-empty path equal to the player's static playingPath while the player is
     * playing.
     */
    public boolean isPlayingLocalPath(String mediaLocalPath) {
        return !TextUtils.isEmpty(mediaLocalPath) && mediaLocalPath.equals(AudioPlayer.playingPath)
                && AudioPlayer.getInstance().isPlaying();
    }

    /**
     * bean must be non-null; it zeroes the bean's played time and ends in setTotalPlayDuration,
     * which also hides the download spinner.
     */
    public void resetForMessage(Handler handler, MessageBean bean) {
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
        }
        this.playedDurationSeconds = 0;
        bean.setVoicePlayDuration(0);
        seekBar.setProgress(0);
        playPauseButton.setImageDrawable(playIcon);
        updateIconTint();
        setTotalPlayDuration(bean.duration);
    }

    /**
     * The icon changes now. Restoring the progress from messageBean waits for the next
     * changeBackgroundStyle.
     */
    public void prepareReset() {
        if (playPauseButton != null) {
            playPauseButton.setImageDrawable(playIcon);
            updateIconTint();
        }
        pendingReset = true;
    }

    /**
     * The player pauses first; stopPlayback with isReset false then keeps the position shown.
     * Without a handler, only the player pauses and the bar is left unchanged.
     */
    public void pausePlayback() {
        AudioPlayer.getInstance().pause();

        if (progressHandler != null) {
            stopPlayback(progressHandler, false);
            if (progressUpdater != null) progressHandler.removeCallbacks(progressUpdater);
            if (sharedProgressTask != null) {
                progressHandler.removeCallbacks(sharedProgressTask);
            }
        }
    }

    /**
     * Clears the whole handler queue, including a pending resetRunnable, then reposts the existing
     * updater; the AudioPlayer itself is not restarted here.
     */
    public void resumePlayback() {

        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            if (progressUpdater != null) {
                playPauseButton.setImageDrawable(pauseIcon);
                updateIconTint();
                progressHandler.post(progressUpdater);
            }
        }
    }

    /**
     * Static, so a caller can stop the last updater without a reference to the bar that created
     * it.
     */
    public static void removeProgressCallbacks(Handler progressHandler) {
        if (progressHandler != null) {
            if (sharedProgressTask != null) {
                progressHandler.removeCallbacks(sharedProgressTask);
            }
        }
    }
}
