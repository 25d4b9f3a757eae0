/*
 * Wraps the views of an outgoing voice message row, with its voice bar, transcription controls,
 * rating area and number rows. The constructor passes the context to StickerHolder and then looks
 * up each view once in the given frame, taking the duration text straight from the voice bar.
 * reset prepares a reused row by clearing the voice bar's icons and tag and the date text. It also
 * puts the toggle drawable on the transcription control and hides that control, the transcript,
 * the rating, caption, date and location parts, and it drops the play area's background.
 */
package com.welravo.instavoice.conversation;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.views.ConvVoiceBarComponent;
import com.welravo.instavoice.views.CustomTextview;

/**
 * Extends StickerHolder, which receives the context and supplies the dateText and locationText
 * fields set in bindViews.
 */
public class SenderAudioViewHolder extends StickerHolder {

    public ConvVoiceBarComponent voiceBar;
    public TextView durationText, extraRow = null,
            toNumberText, callToNumText, confidenceText,
            transcriptionStatusText;
    public TextView ratingLabel = null;
    public CustomTextview transcriptionText = null;
    public LinearLayout captionRow, dateRow, touchRow,
            ratingRoot;
    public RelativeLayout senderAudioLayout, transcriptionStateRoot,
            transcriptionDisplayRoot, playAudioLayout;
    public AppCompatImageButton transcribeButton;
    /**
     * Neither bindViews nor reset sets this flag, so it keeps whatever value the binding code last
     * stored.
     */
    public boolean transcriptionShown;
    public ImageButton playPauseButton = null;
    public AppCompatImageButton contactsButton = null;
    public View transcriptionDivider = null, transcriptionRow = null;

    /**
     * Because bindViews runs here, a frame without the audiobar id makes construction fail at the
     * duration lookup.
     */
    public SenderAudioViewHolder(FrameLayout frame, Context context) {
        super(context);
        bindViews(frame);
    }

    /**
     * Fields are cast directly from findViewById. A missing id leaves the field null, which
     * reset tolerates.
     */
    private void bindViews(FrameLayout frame) {
        senderAudioLayout = (RelativeLayout) frame
                .findViewById(R.id.conversation_senderAudio);
        voiceBar = (ConvVoiceBarComponent) frame.findViewById(R.id.audiobar);
        // durationText comes from the voice bar's own field rather than from findViewById, so it
        // is only as valid as the voiceBar found on the line above.
        durationText = voiceBar.durationText;
        dateText = (TextView) frame
                .findViewById(R.id.conversation_SAtextDate);
        // locationText and extraRow look up the same id, so both refer to one view.
        // reset hides it through extraRow.
        locationText = (TextView) frame.findViewById(R.id.conv_sender_audio_loc);
        captionRow = (LinearLayout) frame.findViewById(R.id.conversation_senderVsmsNum);
        extraRow = (TextView) frame.findViewById(R.id.conv_sender_audio_loc);
        toNumberText = (TextView) frame.findViewById(R.id.conversation_SAVsmstextDate);
        dateRow = (LinearLayout) frame.findViewById(R.id.conversation_fromSenderVsmsDate);
        callToNumText = (TextView) frame.findViewById(R.id.conversation_fromSTVsmstextDate);
        touchRow = (LinearLayout) frame.findViewById(R.id.conversation_fromSenderVsmsNum);

        transcriptionText = (CustomTextview) frame.findViewById(R.id.transcribed_msg_tv);
        transcriptionStateRoot = (RelativeLayout) frame.findViewById(R.id.show_hide_transcription_btn_lyt);
        transcriptionDisplayRoot = (RelativeLayout) frame.findViewById(R.id.transcript_content_lyt);
        playAudioLayout = (RelativeLayout) frame.findViewById(R.id.rl_play_audio);
        transcribeButton = (AppCompatImageButton) frame.findViewById(R.id.trans_show_hide_btn);
        ratingRoot = (LinearLayout) frame.findViewById(R.id.trans_rate_option_lyt);
        ratingLabel = (TextView) frame.findViewById(R.id.trans_rate_tv);
        playPauseButton = (ImageButton) frame
                .findViewById(R.id.iv_play_pause_img_btn);
        // contactsButton is read from the call_icon_btn id; reset leaves this button untouched.
        contactsButton = (AppCompatImageButton) frame.findViewById(R.id.call_icon_btn);
        confidenceText = (TextView) frame.findViewById(R.id.trans_confidence_tv);
        transcriptionStatusText = (TextView) frame.findViewById(R.id.trans_resp_state_tv);
        transcriptionDivider = frame.findViewById(R.id.dummy_view);
        transcriptionRow = frame.findViewById(R.id.dummy_verti_view);
    }

    public void reset() {
        // All steps share one try, so a Throwable from any view call is printed and the steps
        // after it are skipped, leaving the rest of the row as the last binding set it.
        try {
            if (voiceBar != null) {
                voiceBar.clearIcons();
                // Clearing the bar's tag makes a later getTag return null until binding stores a
                // value for the new message.
                voiceBar.setTag(null);
            }
            if (dateText != null) {
                dateText.setText(null);
                dateText.setTag(null);
            }
            if (transcriptionStateRoot != null) {
                // This holder applies the toggle drawable only here, not in bindViews. A fresh row
                // keeps the layout's own background until its first reset.
                transcriptionStateRoot.setBackgroundResource(R.drawable.transcription_btn_lyt_bg);
                transcriptionStateRoot.setVisibility(View.GONE);
            }
            if (transcriptionDisplayRoot != null) {
                transcriptionDisplayRoot.setVisibility(View.GONE);
            }
            if (ratingRoot != null) {
                ratingRoot.setVisibility(View.GONE);
            }
            if (playAudioLayout != null) {
                // Resource id 0 removes the play area's background, so the row shows none until
                // binding applies one.
                playAudioLayout.setBackgroundResource(0);
            }
            if (captionRow != null) {
                captionRow.setVisibility(View.GONE);
            }
            if (dateRow != null) {
                dateRow.setVisibility(View.GONE);
            }
            if (extraRow != null) {
                extraRow.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
