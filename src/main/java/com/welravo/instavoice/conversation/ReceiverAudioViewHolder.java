/*
 * Wraps the views of an incoming voice message row: the voice bar, the play button, the call
 * button, the number and date rows, and the transcription and rating controls. The constructor
 * passes the context to StickerHolder and then looks up each view once in the given frame, keeping
 * it in a public field for the binding code to fill. reset prepares a reused row by clearing the
 * voice bar's icons and tag and the date text. It also hides the transcription, rating, caption,
 * date and location parts and drops the play area's background.
 */
package com.welravo.instavoice.conversation;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.views.ConvVoiceBarComponent;
import com.welravo.instavoice.views.CustomTextview;

/**
 * Extends StickerHolder, which receives the context and supplies the dateText and locationText
 * fields assigned in bindViews.
 */
public class ReceiverAudioViewHolder extends StickerHolder {

    public ImageButton playPauseButton = null;
    public ConvVoiceBarComponent voiceBar;
    public CustomTextview transcriptionText = null;
    public TextView durationText, callToNumText, ratingLabel, confidenceText,
            transcriptionStatusText, fromNumberText;
    public LinearLayout captionRow, ratingRoot, dateRow, touchRow;
    public ImageView callIcon;
    public RelativeLayout receiverAudioLayout, transcriptionStateRoot,
            playAudioLayout, transcriptionDisplayRoot;
    public AppCompatImageButton callButton = null, transcribeButton = null;
    public boolean transcriptionShown;
    public View transcriptionDivider = null, transcriptionRow = null;

    /**
     * bindViews runs inside the constructor, so every field holds its view, or null for a missing
     * id, before any other method can be called; the fields keep those views for the life of the
     * holder.
     */
    public ReceiverAudioViewHolder(FrameLayout frame, Context context) {
        super(context);
        bindViews(frame);
    }

    private void bindViews(FrameLayout frame) {
        receiverAudioLayout = (RelativeLayout) frame
                .findViewById(R.id.conversation_receiverAudio);
        voiceBar = (ConvVoiceBarComponent) frame.findViewById(R.id.audiobar);
        // durationText is not looked up in the frame; it is read from the voice bar's own field,
        // so a frame without the audiobar id makes this line throw a NullPointerException and the
        // constructor fails.
        durationText = voiceBar.durationText;
        playPauseButton = (ImageButton) frame
                .findViewById(R.id.iv_play_pause_img_btn);
        callToNumText = (TextView) frame
                .findViewById(R.id.conversation_RAVsmstextDate);
        dateRow = (LinearLayout) frame.findViewById(R.id.conversation_fromVsmsDate);
        touchRow = (LinearLayout) frame.findViewById(R.id.conversation_fromVsmsNum);
        // The same id is read again into callIcon below, so callButton and callIcon are two
        // references to one button.
        callButton = (AppCompatImageButton) frame.findViewById(R.id.call_icon_btn);
        fromNumberText = (TextView) frame.findViewById(R.id.conversation_fromRTVsmstextDate);
        captionRow = (LinearLayout) frame.findViewById(R.id.conversation_receiverVsmsNum);
        dateText = (TextView) frame
                .findViewById(R.id.conversation_RAtextDate);
        locationText = (TextView) frame.findViewById(R.id.conv_receiver_audio_loc);
        callIcon = (ImageButton) frame.findViewById(R.id.call_icon_btn);

        transcriptionText = (CustomTextview) frame.findViewById(R.id.transcribed_msg_tv);
        transcriptionStateRoot = (RelativeLayout) frame.findViewById(R.id.show_hide_transcription_btn_lyt);
        // This drawable is applied at bind time and restored in reset, so a reused row starts
        // with the same toggle background as a new one.
        transcriptionStateRoot.setBackgroundResource(R.drawable.transcription_btn_lyt_bg);
        transcriptionDisplayRoot = (RelativeLayout) frame.findViewById(R.id.transcript_content_lyt);
        playAudioLayout = (RelativeLayout) frame.findViewById(R.id.rl_play_audio);
        ratingRoot = (LinearLayout) frame.findViewById(R.id.trans_rate_option_lyt);
        transcribeButton = (AppCompatImageButton) frame.findViewById(R.id.trans_show_hide_btn);
        ratingLabel = (TextView) frame.findViewById(R.id.trans_rate_tv);
        confidenceText = (TextView) frame.findViewById(R.id.trans_confidence_tv);
        transcriptionStatusText = (TextView) frame.findViewById(R.id.trans_resp_state_tv);
        transcriptionDivider = frame.findViewById(R.id.dummy_view);
        transcriptionRow = frame.findViewById(R.id.dummy_verti_view);
    }

    public void reset() {
        // All steps share one try, so a Throwable from any view call is printed and the steps
        // after it are skipped, leaving the later views as the last binding set them.
        try {
            if (voiceBar != null) {
                voiceBar.clearIcons();
                // With the tag set to null, any later getTag on the bar returns null until binding
                // stores a new value.
                voiceBar.setTag(null);
                // Hiding the download progress bar here means a reused row does not go on showing
                // a progress bar left visible for its previous message.
                voiceBar.setDownloadProgressBarVisibility(View.GONE);
            }
            if (dateText != null) {
                dateText.setText(null);
                dateText.setTag(null);
            }
            if (transcriptionStateRoot != null) {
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
                // Resource id 0 removes the play area's background completely rather than setting
                // a default one.
                playAudioLayout.setBackgroundResource(0);
            }
            if (captionRow != null) {
                captionRow.setVisibility(View.GONE);
            }
            if (dateRow != null) {
                dateRow.setVisibility(View.GONE);
            }
            if (locationText != null) {
                locationText.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
