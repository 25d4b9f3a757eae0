/*
 * A LinearLayout that shows one voice message as a play/pause button, a seek bar and a duration
 * label, and keeps that display in step with the shared AudioPlayer. setMessage or startPlayback
 * binds a message and posts a Runnable on the caller's Handler. That Runnable reads the player
 * position, updates the millisecond seek bar and the label, writes the position back into the
 * message, and posts a reset once playback stops. Static fields hold the updater and message last
 * started, so starting one bar removes the previous bar's updater from the handler. stopPlayback,
 * pausePlayback, resumePlayback and the seek listener stop, keep or restart that updater, and
 * bindView applies per-chat-type colors from AudioBarStyles.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioPlayer;

public class VoiceBarComponent extends LinearLayout {

    /**
     * Shared by every bar, so a new updater can cancel whichever bar's updater was posted last.
     */
    private static Runnable activeProgressUpdater = null;
    /**
     * The message of the bar that last started playback or a seek; stopPlayback clears it.
     */
    public static MessageBean playingMessage = null;
    /**
     * Set by stopPlayback when a bar stops part-way, holding the message whose position was kept.
     */
    public static MessageBean pendingMessage = null;
    public ImageButton playPauseButton;
    public SeekBar seekBar;
    public TextView durationText;
    public RelativeLayout showHideLayout;
    public AppCompatImageButton transcriptionButton;
    /**
     * Seek bar progress is this value times 1000, because the bar runs in milliseconds.
     */
    int playedDuration = 0; //In seconds
    int totalDuration = 60; //In seconds

    Context context;
    View rootView;
    MessageBean message = null;
    boolean rightAligned = false;

    private ProgressBar downloadProgress;
    private LinearLayout iconsLayout;
    private RelativeLayout playAudioLayout;
    private RelativeLayout afterBerEmptyLayout;
    private ImageView leftIconView = null;
    private ImageView rightIconView = null;
    private Handler handler = null;
    private AudioBarStyles themeManager = null;
    private int tintColor = 0;
    private Drawable downloadIcon = null;
    private Drawable playIcon = null;
    private Drawable pauseIcon = null;
    private boolean needsReset;
    private boolean transcriptionEnabled = false;

    public VoiceBarComponent(Context context) {
        super(context);
        this.context = context;

        inflateViews(context);
    }

    public VoiceBarComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Read before inflateViews because it picks the layout; the one-argument constructor
        // always uses the non-right layout.
        rightAligned = attrs.getAttributeBooleanValue(
                "http://schemas.android.com/apk/res-auto", "right_align",
                false);

        inflateViews(context);
    }

    // Layout weight of the bar grows with the duration (up to 120 seconds), capped at 0.85
    private float weightForDuration(int duration) {
        // Example: 30 s gives 0.55 + 0.1 = 0.65 and 0 s gives 0.55; the cap is reached at 90 s
        // (0.55 + 0.3), so every longer message gets 0.85.
        double value = 0.55 + (0.4 * duration / 120.0);
        return (float) (value > 0.85 ? 0.85 : value);
    }

    private void inflateViews(Context context) {
        if (rightAligned)
            rootView = inflate(context, R.layout.voice_bar_right_layout, this);
        else
            rootView = inflate(context, R.layout.voice_bar_layout, this);

        playAudioLayout = (RelativeLayout) rootView.findViewById(R.id.rl_play_audio);
        seekBar = (SeekBar) rootView.findViewById(R.id.audio_seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekChangeListener());
        playPauseButton = (ImageButton) rootView.findViewById(R.id.iv_play_pause_img_btn);
        durationText = (TextView) rootView.findViewById(R.id.tv_duration);
        downloadProgress = (ProgressBar) rootView.findViewById(R.id.downloadProgressBar);
        iconsLayout = (LinearLayout) rootView.findViewById(R.id.ll_icons);
        afterBerEmptyLayout = (RelativeLayout) rootView.findViewById(R.id.after_ber_empty_lyt);
        playIcon = ContextCompat.getDrawable(this.context, R.drawable.play_audio_gray_icon);
        pauseIcon = ContextCompat.getDrawable(this.context, R.drawable.pause_audio_gray_icon);
        downloadIcon = ContextCompat.getDrawable(this.context, R.drawable.download_audio_gray_icon);
        showHideLayout = (RelativeLayout) rootView.findViewById(R.id.show_hide_home_trans_btn_lyt);
        // bindView takes its per-chat-type style from this instance.
        themeManager = AudioBarStyles.getInstance(context);
        transcriptionEnabled = AppConfig.getInstance().isVoiceToTextEnabled();
        transcriptionButton = (AppCompatImageButton) rootView.findViewById(R.id.trans_show_hide_btn);

    }

    /**
     * Removes the last-started updater from the given handler, whichever bar started it.
     */
    public static void cancelProgressUpdates(Handler handler) {
        if (handler != null && activeProgressUpdater != null)
            handler.removeCallbacks(activeProgressUpdater);
    }

    public static boolean isPlayingMessage(long messageId) {
        // A message counts as playing only while its stored position is above zero, so one that
        // has just started at second 0 is not reported.
        return playingMessage != null && playingMessage.messageId == messageId && playingMessage.voicePlayDuration > 0;
    }

    public static boolean isPlayingPath(String filePath) {
        // Compares against the playing message's local path; a null on either side gives false.
        return playingMessage != null && filePath != null && filePath.equals(playingMessage.getMessageLocalPath());
    }

    /**
     * The latest total length in milliseconds, written by the updater and used as the seek bar
     * maximum.
     */
    int totalMillis = 0;
    Runnable progressUpdater = null;

    private void startProgressUpdates(final Handler handler, final boolean playerInitialized) {
        // A new updater is built when this bar has none yet or when playerInitialized is false, as
        // after a seek; otherwise the existing one is reused.
        if (handler != null && (progressUpdater == null || !playerInitialized)) {
            if (activeProgressUpdater != null)
                handler.removeCallbacks(activeProgressUpdater);
            final AudioPlayer player = AudioPlayer.getInstance();


            progressUpdater = new Runnable() {
                // When false, the first run takes length and position from the message, because
                // the player may not report the new position yet; later runs read the player.
                private boolean initialized = playerInitialized;

                @Override
                public void run() {
                    // The player duration is multiplied by 1000, while getCurrentPosition below is
                    // used as it is; both feed the millisecond seek bar.
                    totalMillis = player.getDuration() * 1000;
                    if (!initialized)
                        totalMillis = message.duration * 1000;
                    seekBar.setMax(totalMillis);

                    int mpPlayedDuration = player.getCurrentPosition();
                    if (!initialized) {
                        mpPlayedDuration = message.getVoicePlayDuration() * 1000;
                        initialized = true;
                    }
                    // Integer division drops the fraction, e.g. 12750 ms becomes 12 s.
                    playedDuration = mpPlayedDuration / 1000;

                    seekBar.setProgress(mpPlayedDuration);
                    System.out.println("Runnable : TotalDuartion : " + totalMillis + " PlayedDuration : " + mpPlayedDuration);
                    System.out.println("Runnable : mpTotalDuration - " + totalMillis + " mpPlayedDuration - " + mpPlayedDuration);

                    // While the player plays, the updater posts itself again, so it keeps running
                    // until playback stops or its callbacks are removed.
                    if (player.isPlaying()) {
                        durationText.setText(AppUtils.formatDuration(playedDuration));
                        message.setVoicePlayDuration(playedDuration);
                        playPauseButton.setImageDrawable(pauseIcon);
                        handler.post(progressUpdater);

                    } else {
                        // Once the player stops, the stored position returns to 0 and
                        // resetRunnable restores the idle look on a later turn of the handler.
                        playedDuration = 0;
                        handler.removeCallbacks(progressUpdater);
                        message.setVoicePlayDuration(playedDuration);
                        handler.post(resetRunnable);
                    }

                    updateTint();

                    if (playingMessage != null)
                        playingMessage.voicePlayDuration = playedDuration;
                }
            };

            // Recorded as active, and the handler is kept so that pause, resume and reset can
            // reach it later.
            activeProgressUpdater = progressUpdater;
            this.handler = handler;
        } else if (handler != null) {
            // Reuses this bar's updater, removing the previous bar's updater so only one runs.
            if (activeProgressUpdater != null)
                handler.removeCallbacks(activeProgressUpdater);
            activeProgressUpdater = progressUpdater;
        }
    }

    /**
     * Restores the idle state: play icon, zero progress and the message's full length. It relies
     * on message and handler having been set before it is posted.
     */
    Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            playPauseButton.setImageDrawable(playIcon);
            updateTint();
            seekBar.setProgress(0);
            durationText.setText(AppUtils.formatDuration(message.duration));
            handler.removeCallbacks(resetRunnable);
        }
    };

    private void updateTint() {
        // mutate gives this drawable its own state, so the color filter does not spread to other
        // views sharing the icon. The filter is reapplied after every icon swap so the shown icon
        // uses the current tintColor, which stays 0 until bindView sets it.
        Drawable mutableDrawable = playPauseButton.getDrawable().mutate();

        mutableDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }

    private void setTranscriptionDetails(MessageBean message) {
        if (message != null) {
            // A shared title takes precedence and shows the transcribed icon whatever the
            // transcription setting or state.
            if (!TextUtils.isEmpty(message.sharedTitle)) {
                showHideLayout.setVisibility(View.VISIBLE);
                transcriptionButton.setImageResource(R.drawable.ic_home_transcribed);
            } else if (transcriptionEnabled) {
                showHideLayout.setVisibility(View.VISIBLE);
                // With no state yet, the icon offers to transcribe.
                if (TextUtils.isEmpty(message.transState)) {
                    transcriptionButton.setImageResource(R.drawable.ic_home_transcribe);
                } else {

                    // 0 = not available, 1 = queued, 2 = processing, 3 = completed, 4 = failed, -1 = unknown
                    int transState = 0;

                    switch (message.transState) {
                        case "q":
                            transState = 1;
                            break;
                        case "p":
                            transState = 2;
                            break;
                        case "c":
                            transState = 3;
                            break;
                        case "e":
                            transState = 4;
                            break;
                        case "n":
                            transState = 0;
                            break;
                        default:
                            transState = -1;
                            break;
                    }
                    // Queued and processing share one icon, and unknown codes fall back to the
                    // transcribe icon.
                    switch (transState) {
                        case 0:
                            transcriptionButton.setImageResource(R.drawable.ic_home_transcribe);
                            break;
                        case 1:
                            transcriptionButton.setImageResource(R.drawable.ic_home_transcribing);
                            break;
                        case 2:
                            transcriptionButton.setImageResource(R.drawable.ic_home_transcribing);
                            break;
                        case 3:
                            transcriptionButton.setImageResource(R.drawable.ic_home_transcribed);
                            break;
                        case 4:
                            transcriptionButton.setImageResource(R.drawable.ic_home_no_transcription);
                            break;
                        default:
                            transcriptionButton.setImageResource(R.drawable.ic_home_transcribe);
                    }

                }
            }
        }

    }

    /**
     * Stops this bar's updater and clears playingMessage; the handler must not be null once an
     * updater exists. With isReset it rewinds both the bar and the message and returns 0.
     * Otherwise, e.g. at 15 s of a 60 s message, progress stays at 15000, this message becomes
     * pendingMessage and 15 is returned; a position of 0 or past the total rewinds the display and
     * returns 0.
     */
    public int stopPlayback(Handler handler, boolean isReset) {
        int result = 0;
        if (progressUpdater != null) {
            handler.removeCallbacks(progressUpdater);
        }
        playingMessage = null;
        playPauseButton.setImageDrawable(playIcon);
        updateTint();
        if (isReset) {
            durationText.setText(AppUtils.formatDuration(totalDuration));
            seekBar.setProgress(0);
            if (message != null)
                message.setVoicePlayDuration(0);
        } else {
            if (playedDuration != 0 && playedDuration <= totalDuration) {
                durationText.setText(AppUtils.formatDuration(playedDuration));
                seekBar.setProgress(playedDuration * 1000);
                pendingMessage = message;
            } else {
                durationText.setText(AppUtils.formatDuration(totalDuration));
                seekBar.setProgress(0);
                playedDuration = 0;
            }
            result = playedDuration;
        }
        return result;
    }

    public void resetProgress() {
        durationText.setText(AppUtils.formatDuration(totalDuration));
        seekBar.setProgress(0);
        playedDuration = 0;
        if (handler != null) {
            // Clears every pending callback and message on that handler, not only this bar's
            // updater.
            handler.removeCallbacksAndMessages(null);
        }
        if (message != null)
            message.setVoicePlayDuration(0);
    }

    /**
     * Applies the chat-type style and picks the button icon, and for chat types 3 and 4 only it
     * also sets the transcription icon. The pause icon is shown only when the position lies
     * strictly between 0 and the total and the message matches the one this bar last held.
     */
    public void bindView(int chatType, MessageBean message) {
        long messageId = message.getMessageId();
        AudioBarStyles.Style style = themeManager.getStyle(chatType, false);
        tintColor = style.textColor;

        if (needsReset) {
            playPauseButton.setImageDrawable(playIcon);
            if (this.message != null) {
                durationText.setText(String.valueOf(this.message.voicePlayDuration));
                seekBar.setProgress(this.message.voicePlayDuration * 1000);
            }
            needsReset = false;
        } else if (playedDuration > 0 && playedDuration < totalDuration) {
            if (this.message != null && messageId == this.message.getMessageId())
                playPauseButton.setImageDrawable(pauseIcon);
        } else {
            playPauseButton.setImageDrawable(playIcon);
        }
        updateTint();

        durationText.setTextColor(style.textColor);
        playAudioLayout.setBackgroundResource(style.barBgRes);
        applyBarColors(seekBar, style);
        if (chatType == 3 || chatType == 4) {
            setTranscriptionDetails(message);
        }
    }

    public void startPlayback(Handler handler, MessageBean message) {
        this.message = message;
        playPauseButton.setImageDrawable(pauseIcon);
        updateTint();
        startProgressUpdates(handler, true);
        handler.post(progressUpdater);
        playingMessage = message;
    }

    public void applyBarColors(SeekBar bar, AudioBarStyles.Style style) {
        // SRC_ATOP colors only each drawable's opaque pixels, so every layer keeps its shape.
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;

        // A layered drawable gets three colors: the progress color for progress, the text color
        // for secondary progress and the wave color for the background.
        if (bar.getProgressDrawable() instanceof LayerDrawable) {
            LayerDrawable progressDrawable = (LayerDrawable) bar.getProgressDrawable();
            Drawable processLayer = progressDrawable.findDrawableByLayerId(android.R.id.progress);
            Drawable secLayer = progressDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
            Drawable bgLayer = progressDrawable.findDrawableByLayerId(android.R.id.background);
            processLayer.setColorFilter(style.progressColor, mode);
            secLayer.setColorFilter(style.textColor, mode);
            bgLayer.setColorFilter(style.waveColor, mode);

            progressDrawable.setDrawableByLayerId(android.R.id.progress, processLayer);
            progressDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, secLayer);
            progressDrawable.setDrawableByLayerId(android.R.id.background, bgLayer);
        } else {
            seekBar.getProgressDrawable().setColorFilter(style.progressColor, mode);
        }
        // getThumb exists only from API 16 onward; older devices get a new 12 px oval thumb in the
        // progress color instead.
        if (Build.VERSION.SDK_INT >= 16) {
            bar.getThumb().setColorFilter(style.progressColor, mode);
        } else {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setSize(12, 12);
            circle.setColor(style.progressColor);
            bar.setThumb(circle);
            bar.setThumbOffset(14);
        }
    }

    /**
     * Binds a message and starts the playback display in one step: it restores the stored
     * position, sizes the bar by length, then calls startPlayback, which reuses this bar's updater
     * if one already exists.
     */
    public void setMessage(MessageBean message, Handler handler) {
        // The handler must not be null; removing the updater first keeps it from running against
        // the new message.
        handler.removeCallbacks(progressUpdater);
        this.message = message;
        playedDuration = message.getVoicePlayDuration();
        totalDuration = message.duration;
        durationText.setText(AppUtils.formatDuration(playedDuration));
        float weight = weightForDuration(totalDuration);
        playAudioLayout.setLayoutParams(new LinearLayout.LayoutParams(0, playAudioLayout.getLayoutParams().height, weight));
        // The empty spacer takes the remainder, so the two weights always sum to 1, e.g. 0.65 and
        // 0.35.
        afterBerEmptyLayout.setLayoutParams(new LinearLayout.LayoutParams(0, playAudioLayout.getLayoutParams().height, 1 - weight));
        seekBar.setProgress(playedDuration * 1000);
        playPauseButton.setImageDrawable(pauseIcon);
        updateTint();

        invalidate();
        startPlayback(handler, message);
    }

    public void pausePlayback() {
        // The shared player is paused even without a handler, but the bar is updated only once a
        // handler exists; stopPlayback with isReset false keeps the current position on screen.
        AudioPlayer.getInstance().pause();
        if (handler != null) {
            //Lets stop the playing audio bar...
            stopPlayback(handler, false);
            if (progressUpdater != null) {
                handler.removeCallbacks(progressUpdater);
            }
            if (activeProgressUpdater != null) {
                handler.removeCallbacks(activeProgressUpdater);
            }
        }
    }

    /**
     * Rewinds both the bar and the message to 0 and shows the full length through
     * setTotalPlayDuration, which also hides the download spinner.
     */
    public void resetForMessage(Handler threadHandler, MessageBean message) {
        if (threadHandler != null)
            threadHandler.removeCallbacks(progressUpdater);
        playedDuration = 0;
        message.setVoicePlayDuration(0);
        seekBar.setProgress(0);
        playPauseButton.setImageDrawable(playIcon);
        updateTint();
        setTotalPlayDuration(message.duration);
    }

    public boolean isPlayingFile(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return false;
        // True only for the player's current file while it is actually playing; a paused file
        // gives false.
        return (filePath.equals(AudioPlayer.currentFilePath) && AudioPlayer.getInstance().isPlaying());
    }

    public void resumePlayback() {
        if (handler != null) {
            // Clears everything queued on the handler, then posts this bar's existing updater
            // again; without a handler or an updater nothing resumes.
            handler.removeCallbacksAndMessages(null);

            if (progressUpdater != null) {
                playPauseButton.setImageDrawable(pauseIcon);
                updateTint();
                handler.post(progressUpdater);
            }
        }
    }

    public int getPlayedDurationInSeconds() {
        return playedDuration;
    }

    public int getProgressBarCount() {
        return playedDuration;
    }

    public int getTotalPlayDuration() {
        return totalDuration;
    }

    public void setDownloadProgressBarVisibility(int visibility) {
        // Only the visible case swaps the icon and tints the spinner; other values change the
        // visibility and leave the current icon.
        if (visibility == ProgressBar.VISIBLE) {
            downloadProgress.getIndeterminateDrawable().setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
            playPauseButton.setImageDrawable(downloadIcon);
            updateTint();
        }

        downloadProgress.setVisibility(visibility);
    }

    public void setGroupMemberNameInAudioBar(String groupMemberName) {
        if (groupMemberName != null) {
            // The tag marks the single name label, so repeated calls update it instead of adding
            // another, and null removes it.
            if (iconsLayout.findViewWithTag("GRP_MEM_NAME") == null) {
                TextView currentUserName = new TextView(context);
                currentUserName.setTypeface(null, Typeface.ITALIC);
                currentUserName.setTextSize(8);
                currentUserName.setTag("GRP_MEM_NAME");
                currentUserName.setGravity(Gravity.TOP | Gravity.RIGHT);
                currentUserName.setTextColor(AudioBarStyles.trolleyGray);
                currentUserName.setSingleLine(true);
                currentUserName.setText(groupMemberName);
                currentUserName.setEllipsize(TextUtils.TruncateAt.END);
                currentUserName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                iconsLayout.addView(currentUserName);
            } else {
                ((TextView) iconsLayout.findViewWithTag("GRP_MEM_NAME")).setText(groupMemberName);
            }
        } else {
            if (iconsLayout.findViewWithTag("GRP_MEM_NAME") != null)
                iconsLayout.removeView(iconsLayout.findViewWithTag("GRP_MEM_NAME"));
        }
    }

    /**
     * Sets the shown length and the bar width, and returns the bar to its idle state at position
     * 0.
     */
    public void setTotalPlayDuration(int duration) {
        totalDuration = duration;
        durationText.setText(AppUtils.formatDuration(totalDuration));
        float weight = weightForDuration(duration);
        playAudioLayout.setLayoutParams(new LinearLayout.LayoutParams(0, playAudioLayout.getLayoutParams().height, weight));
        afterBerEmptyLayout.setLayoutParams(new LinearLayout.LayoutParams(0, playAudioLayout.getLayoutParams().height, 1 - weight));
        downloadProgress.setVisibility(ProgressBar.GONE);
        playPauseButton.setImageDrawable(playIcon);
        updateTint();
        seekBar.setProgress(0);
        invalidate();
    }

    private class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Remembered from touch start to touch stop, so that only a seek which interrupted
         * playback restarts it.
         */
        private boolean wasPlaying = false;

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            System.out.println("SeekBarChangeListener : onStartTrackingTouch");
            // Pauses only when this bar's file is the one actually playing, which also stops its
            // updater.
            wasPlaying = isPlayingFile((message != null) ? message.getMessageLocalPath() : null);
            if (wasPlaying) {
                pausePlayback();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            System.out.println("SeekBarChangeListener : onStopTrackingTouch");
            // Progress is in milliseconds, so e.g. 42750 is stored in the message as 42 s.
            int progress = bar.getProgress();
            if (message != null) {
                message.setVoicePlayDuration(progress / 1000);
                playingMessage = message;
            }
            if (wasPlaying && handler != null) {
                // Resumes from the whole second just stored; passing false to startProgressUpdates
                // forces a fresh updater whose first tick shows the message position instead of
                // the player's.
                int lastPlayedSecond = message != null ? message.getVoicePlayDuration() : 0;

                AudioPlayer.getInstance().playFrom(Engine.getInstance().getFrontEnd().getSpeakerMode(), lastPlayedSecond, getContext());
                playPauseButton.setImageDrawable(pauseIcon);
                updateTint();
                startProgressUpdates(handler, false);
                handler.post(progressUpdater);
            }
            // The label follows the drop point whether or not playback resumed.
            durationText.setText(AppUtils.formatDuration(progress / 1000));
        }
    }

}
