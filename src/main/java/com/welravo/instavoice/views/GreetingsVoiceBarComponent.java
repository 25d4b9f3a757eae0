/*
 * Shows one voice-message bar styled from AudioBarStyles: a play/pause button, a seek bar, an
 * elapsed or total time label, a download spinner and an optional group member name. Playback
 * itself goes through the AudioPlayer singleton. Once startPlayback or setAudioAndStart supplies a
 * Handler, progressUpdater polls the player, reposting itself while it plays and posting
 * completionResetter when it stops. Times are kept in seconds in playedDuration and totalDuration,
 * while the seek bar counts milliseconds. progressRunnable is static and so shared by every bar,
 * which lets a new bar cancel the previous bar's pending updates on the same handler.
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
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioPlayer;

public class GreetingsVoiceBarComponent extends LinearLayout {

    public TextView durationText;
    /**
     * Elapsed playback in whole seconds, written by progressUpdater and reset to 0 when playback
     * stops.
     */
    int playedDuration = 0;
    /**
     * Clip length in seconds; the seek bar works in milliseconds instead.
     */
    int totalDuration = 60;
    boolean rightAlign = false;

    private ProgressBar downloadProgress;
    public SeekBar seekBar;

    public ImageButton playPauseButton;

    private LinearLayout iconsLayout;

    private RelativeLayout playAudioLayout;
    private RelativeLayout afterBerEmptyLayout;
    Context context;
    View layoutView;

    /**
     * Set only when startProgressUpdates builds a new updater. completionResetter, stopPlayback
     * and the seek listener depend on it.
     */
    private Handler handler = null;

    private AudioBarStyles colorScheme = null;
    /**
     * Color from the current style, applied to every icon shown; it stays 0 until applyColorScheme
     * runs.
     */
    private int tintColor = 0;

    /**
     * When set, the next color scheme update shows the play icon and clears this flag.
     */
    private boolean iconResetPending;

    private Drawable downloadIcon = null;
    private Drawable playIcon = null;
    private Drawable pauseIcon = null;


    private String audioKey = null;
    /**
     * This bar's polling task, kept so it can be reused or removed from the handler.
     */
    Runnable progressUpdater = null;

    /**
     * Total length in milliseconds, refreshed by progressUpdater from the player.
     */
    int totalDurationMs = 0;

    public GreetingsVoiceBarComponent(Context context) {
        super(context);
        this.context = context;

        initViews(context);

    }

    public GreetingsVoiceBarComponent(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        rightAlign = attributeSet.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "right_align", false);

        initViews(context);
    }

    /**
     * Looks up the inflated children and loads the three icon drawables once; they are later
     * swapped into playPauseButton rather than reloaded.
     */
    private void initViews(Context context) {
        layoutView = inflate(context, R.layout.greetings_voice_bar_layout, this);
        playAudioLayout = (RelativeLayout) layoutView.findViewById(R.id.rl_play_audio);
        seekBar = (SeekBar) layoutView.findViewById(R.id.audio_seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekListener());
        playPauseButton = (ImageButton) layoutView.findViewById(R.id.iv_play_pause_img_btn);
        durationText = (TextView) layoutView.findViewById(R.id.tv_duration);

        downloadProgress = (ProgressBar) layoutView.findViewById(R.id.downloadProgressBar);

        iconsLayout = (LinearLayout) layoutView.findViewById(R.id.ll_icons);

        afterBerEmptyLayout = (RelativeLayout) layoutView.findViewById(R.id.after_ber_empty_lyt);


        playIcon = ContextCompat.getDrawable(context, R.drawable.play_audio_gray_icon);
        pauseIcon = ContextCompat.getDrawable(context, R.drawable.pause_audio_gray_icon);
        downloadIcon = ContextCompat.getDrawable(context, R.drawable.download_audio_gray_icon);

        colorScheme = AudioBarStyles.getInstance(context);
    }

    private void applyTint() {
        // mutate() makes the color filter apply to this drawable alone, not to other drawables
        // loaded from the same resource. It runs after each icon swap because the filter belongs
        // to the drawable being shown.
        playPauseButton.getDrawable().mutate().setColorFilter(tintColor, android.graphics.PorterDuff.Mode.SRC_IN);
    }

    /**
     * Prepare the Runnable for updating the progress bar.
     * An existing Runnable is reused when keepExisting is true.
     *
     * @param handler
     */
    private void startProgressUpdates(final Handler handler, final boolean keepExisting) {

        // A null handler leaves all state untouched, so no updater is created.
        if (handler == null) {
            return;
        }
        // progressRunnable is static, so this cancels whichever bar last registered its updater on
        // this handler.
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
        // Reuse path: the existing updater becomes the shared one, and this.handler is left as it
        // was.
        if (progressUpdater != null && keepExisting) {
            progressRunnable = progressUpdater;
            return;
        }
        final AudioPlayer audioPlayer = AudioPlayer.getInstance();

        progressUpdater = new Runnable() {
            private boolean keepExistingUpdater = keepExisting;

            @Override
            public void run() {

                // getTotalDuration is scaled by 1000 and getPosition is used directly, so both the
                // max and the progress are milliseconds. A position of 12500 gives playedDuration
                // 12 and progress 12500.
                totalDurationMs = audioPlayer.getTotalDuration() * 1000;
                seekBar.setMax(totalDurationMs);

                int mpPlayedDuration = audioPlayer.getPosition();
                playedDuration = (int) mpPlayedDuration / 1000;
                seekBar.setProgress(mpPlayedDuration);

                System.out.println("Runnable : TotalDuartion : " + totalDurationMs + " " + "PlayedDuration : " + mpPlayedDuration);
                System.out.println("Runnable : mpTotalDuration - " + totalDurationMs + " " + "mpPlayedDuration - " + mpPlayedDuration);

                if (audioPlayer.isPlaying()) {
                    durationText.setText(AppUtils.formatDuration(playedDuration));
                    playPauseButton.setImageDrawable(pauseIcon);
                    // post without a delay queues the next poll right after this one. The field is
                    // read at run time, so if the updater has been replaced, the replacement is
                    // what gets queued.
                    handler.post(progressUpdater);

                } else {
                    // Playback ended or was stopped: stop polling and let completionResetter
                    // restore the idle look.
                    playedDuration = 0;
                    handler.removeCallbacks(progressUpdater);
                    handler.post(completionResetter);
                }
                applyTint();
            }
        };
        progressRunnable = progressUpdater;
        this.handler = handler;
    }

    /**
     * Returns the bar to its idle state: play icon, empty seek bar and the total length as text.
     * Removing itself drops any duplicate posts still queued.
     */
    Runnable completionResetter = new Runnable() {
        @Override
        public void run() {
            playPauseButton.setImageDrawable(playIcon);
            applyTint();
            seekBar.setProgress(0);
            durationText.setText(AppUtils.formatDuration(totalDuration));
            handler.removeCallbacks(completionResetter);
        }
    };

    private static Runnable progressRunnable = null;

    /**
     * Stops this bar's polling and shows the play icon. With stopAudio the bar returns to the
     * start and 0 is returned. Otherwise a position up to totalDuration is kept and returned:
     * playedDuration 15 of 60 shows 15 seconds, sets progress 15000 and returns 15, while 0 or
     * anything past the end resets to the start.
     */
    public int resetProgressView(Handler handler, boolean stopAudio) {

        int progressBarCount = 0;

        if (progressUpdater != null) {
            handler.removeCallbacks(progressUpdater);
        }
        playPauseButton.setImageDrawable(playIcon);
        applyTint();
        if (stopAudio) {
            durationText.setText(AppUtils.formatDuration(totalDuration));
            seekBar.setProgress(0);

            return progressBarCount;

        } else {
            if (playedDuration == 0 || playedDuration > totalDuration) {
                durationText.setText(AppUtils.formatDuration(totalDuration));
                seekBar.setProgress(0);
                playedDuration = 0;
            } else {
                durationText.setText(AppUtils.formatDuration(playedDuration));
                seekBar.setProgress(playedDuration * 1000);
            }
            progressBarCount = playedDuration;
            return progressBarCount;

        }
    }

    /**
     * Stops whatever the shared player is playing. If this bar has ever been given a handler, it
     * then freezes the view at the current position and removes both this bar's updater and the
     * shared one; without a handler only the player stops.
     */
    public void stopPlayback() {

        AudioPlayer audioPlayer = AudioPlayer.getInstance();
        audioPlayer.stop();
        if (handler != null) {
            resetProgressView(handler, false);
            if (progressUpdater != null) {
                handler.removeCallbacks(progressUpdater);
            }
            if (progressRunnable != null) {
                handler.removeCallbacks(progressRunnable);
            }
        }
    }


    /**
     * Applies the specified color scheme.
     *
     * @param colorSchemeIndex
     */
    public void applyColorScheme(int colorSchemeIndex) {

        // The style supplies the icon tint, the duration text color, the bar background resource
        // and the seek bar colors.
        AudioBarStyles.Style colorScheme = this.colorScheme.getStyle(colorSchemeIndex, false);

        tintColor = colorScheme.textColor;

        if (iconResetPending) {
            playPauseButton.setImageDrawable(playIcon);
            iconResetPending = false;
        } else {
            // A position strictly inside the clip counts as mid-playback and keeps the pause icon;
            // 0 or the full length shows play.
            if (playedDuration > 0 && playedDuration < totalDuration) {
                playPauseButton.setImageDrawable(pauseIcon);
            } else {
                playPauseButton.setImageDrawable(playIcon);
            }
        }
        applyTint();

        durationText.setTextColor(colorScheme.textColor);
        playAudioLayout.setBackgroundResource(colorScheme.barBgRes);

        applySeekBarColors(seekBar, colorScheme);
    }


    /**
     * Shows the pause icon and starts progress updates for the given audio.
     */
    public void startPlayback(Handler handler, String audioKey) {

        this.audioKey = audioKey;
        playPauseButton.setImageDrawable(pauseIcon);
        applyTint();
        // keepExisting true reuses this bar's earlier updater if it has one, so only a first call
        // builds a new updater and sets this.handler.
        startProgressUpdates(handler, true);
        handler.post(progressUpdater);
    }

    /**
     * Apply the colors from the specified color scheme to the bar.
     *
     * @param bar
     * @param colorScheme
     */
    @SuppressWarnings("deprecation")
    public void applySeekBarColors(SeekBar bar, AudioBarStyles.Style colorScheme) {
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;

        // Layered progress drawables get a color per layer: the played part in progressColor, the
        // secondary layer in textColor and the track in waveColor. SRC_ATOP keeps each layer's
        // shape and replaces its color.
        if (bar.getProgressDrawable() instanceof LayerDrawable) {
            LayerDrawable colorProgressBackground = (LayerDrawable) bar
                    .getProgressDrawable();

            Drawable progress = colorProgressBackground
                    .findDrawableByLayerId(android.R.id.progress);

            Drawable secondary = colorProgressBackground
                    .findDrawableByLayerId(android.R.id.secondaryProgress);

            Drawable background = colorProgressBackground
                    .findDrawableByLayerId(android.R.id.background);

            progress.setColorFilter(colorScheme.progressColor, mode);
            secondary.setColorFilter(colorScheme.textColor, mode);
            background.setColorFilter(colorScheme.waveColor, mode);

            colorProgressBackground.setDrawableByLayerId(
                    android.R.id.progress, progress);

            colorProgressBackground.setDrawableByLayerId(
                    android.R.id.secondaryProgress, secondary);

            colorProgressBackground.setDrawableByLayerId(
                    android.R.id.background, background);
        } else {
            seekBar.getProgressDrawable().setColorFilter(colorScheme.progressColor,
                    mode);
        }

        // Set a nice thumb image, making it dynamic to the
        // current Android
        // Version.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            bar.getThumb().setColorFilter(colorScheme.progressColor,
                    mode);
        } else {
            int d = 12;
            GradientDrawable thumb = new GradientDrawable();
            thumb.setShape(GradientDrawable.OVAL);
            thumb.setSize(d, d);
            thumb.setColor(colorScheme.progressColor);

            bar.setThumb(thumb);
            bar.setThumbOffset(14);
        }
    }

    /**
     * Starts a fresh clip: cancels this bar's pending poll, shows the new total length with an
     * empty seek bar and the pause icon, then hands over to startPlayback.
     */
    public void setAudioAndStart(String audioKey, Handler handler, int playDurationInSecs) {
        handler.removeCallbacks(progressUpdater);
        this.audioKey = audioKey;

        totalDuration = playDurationInSecs;
        durationText.setText(AppUtils.formatDuration(totalDuration));

        seekBar.setProgress(0);

        playPauseButton.setImageDrawable(pauseIcon);

        applyTint();

        invalidate();

        startPlayback(handler, audioKey);
    }

    /**
     * True only when the key is non-empty, matches the player's current key and the player is
     * playing.
     */
    public boolean isCurrentlyPlaying(String audioKey) {
        return !TextUtils.isEmpty(audioKey) && audioKey
                .equals(AudioPlayer.CURRENT_KEY) && AudioPlayer.getInstance().isPlaying();
    }

    /**
     * @return the total played duration in seconds.
     */
    public int getPlayedDurationInSeconds() {
        return playedDuration;
    }

    /**
     * Returns the same seconds value as getPlayedDurationInSeconds.
     */
    public int getProgressBarCount() {
        return playedDuration;
    }

    /**
     * @return total duration in seconds
     */
    public int getTotalPlayDuration() {
        return totalDuration;
    }

    /**
     * Dragging pauses this bar's own audio and, on release, resumes it from the dragged second.
     */
    private class SeekListener implements SeekBar.OnSeekBarChangeListener {
        private boolean seeking = false;

        @Override
        public void onProgressChanged(SeekBar seekBar2, int progress,
                                      boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar2) {

            System.out.println("SeekBarChangeListener : onStartTrackingTouch");
            // seeking records whether this bar's audio was playing at touch start; only then is
            // playback stopped now and resumed on release.
            seeking = isCurrentlyPlaying(audioKey != null ? audioKey : null);
            if (seeking) {
                stopPlayback();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar2) {

            System.out.println("SeekBarChangeListener : onStopTrackingTouch");
            // Progress is in milliseconds, and integer division gives whole seconds, so 42750
            // becomes 42.
            int seekBarProgress = seekBar2.getProgress() / 1000;

            System.out.println("SeekBarChangeListener : onStopTrackingTouch : seekBarProgress : " + seekBarProgress);

            if (seeking && handler != null) {
                int totalDurtionInMillis = totalDurationMs;

                // Resume from the dragged second, then build a fresh updater (keepExisting false),
                // since stopPlayback removed the old one from the handler.
                AudioPlayer.getInstance().playFrom(0, seekBarProgress, getContext());

                playPauseButton.setImageDrawable(pauseIcon);
                applyTint();
                startProgressUpdates(handler, false);
                handler.post(progressUpdater);
            }
            // The label follows the drag even when nothing was playing.
            durationText.setText(AppUtils.formatDuration(seekBarProgress));
        }
    }

    public void setDownloadProgressBarVisibility(int visibility) {
        // Showing the spinner tints it with tintColor and swaps in the download icon. Hiding it
        // leaves the icon as it is; setTotalPlayDuration later restores the play icon.
        if (visibility == View.VISIBLE) {
            downloadProgress.getIndeterminateDrawable().setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
            playPauseButton.setImageDrawable(downloadIcon);
            applyTint();
        }

        downloadProgress.setVisibility(visibility);
    }

    public void setGroupMemberNameInAudioBar(String groupMemberName) {
        if (groupMemberName != null) {
            // The tag keeps at most one name label in iconsLayout: an existing label is updated,
            // otherwise a new one is created, and a null name removes it.
            if (iconsLayout.findViewWithTag("GRP_MEM_NAME") != null) {
                TextView tv = (TextView) iconsLayout.findViewWithTag("GRP_MEM_NAME");
                tv.setText(groupMemberName);
            } else {

                TextView valueTV = new TextView(context);
                valueTV.setTypeface(null, Typeface.ITALIC);
                valueTV.setTextSize(8);
                valueTV.setTag("GRP_MEM_NAME");
                valueTV.setGravity(Gravity.RIGHT | Gravity.TOP);

                valueTV.setTextColor(AudioBarStyles.trolleyGray);
                valueTV.setSingleLine(true);
                valueTV.setText(groupMemberName);

                valueTV.setEllipsize(TextUtils.TruncateAt.END);

                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                valueTV.setLayoutParams(layoutParams);

                iconsLayout.addView(valueTV);
            }
        } else {
            if (iconsLayout.findViewWithTag("GRP_MEM_NAME") != null) {
                iconsLayout.removeView(iconsLayout.findViewWithTag("GRP_MEM_NAME"));
            }
        }


    }

    /**
     * Marks the clip as ready: shows its length, hides the download spinner, and resets the button
     * and seek bar.
     */
    public void setTotalPlayDuration(int duration) {
        totalDuration = duration;
        durationText.setText(AppUtils.formatDuration(totalDuration));
        downloadProgress.setVisibility(View.GONE);

        playPauseButton.setImageDrawable(playIcon);
        applyTint();
        seekBar.setProgress(0);
        invalidate();
    }
}
