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
 * Holds the views of one sent voice message row, including the transcription views.
 */
public class SenderAudioViewHolder extends StickerHolder {

    public ConvVoiceBarComponent voiceBar;
    public TextView durationText, audioLocationText = null,
            senderDateText, fromSenderDateText, transConfidenceText,
            transRespStateText;
    public TextView transRateText = null;
    public CustomTextview transcribedText = null;
    public LinearLayout senderVsmsNumLayout, fromSenderVsmsDateLayout, fromSenderVsmsNumLayout,
            transRateOptionLayout;
    public RelativeLayout senderAudioLayout, transcriptionToggleLayout,
            transcriptContentLayout, playAudioLayout;
    public AppCompatImageButton transShowHideButton;
    public boolean transcriptionShown;
    public ImageButton playPauseButton = null;
    public AppCompatImageButton callButton = null;
    public View dummyView = null, dummyVertiView = null;

    public SenderAudioViewHolder(FrameLayout frame, Context context) {
        super(context);
        bindViews(frame);
    }

    /**
     * Fields are cast directly from findViewById. A missing id leaves the field null, which
     * recycle tolerates.
     */
    private void bindViews(FrameLayout frame) {
        senderAudioLayout = (RelativeLayout) frame
                .findViewById(R.id.conversation_senderAudio);
        voiceBar = (ConvVoiceBarComponent) frame.findViewById(R.id.audiobar);
        // The frame must contain R.id.audiobar, or this line throws a NullPointerException during
        // construction.
        durationText = voiceBar.durationText;
        primaryText = (TextView) frame
                .findViewById(R.id.conversation_SAtextDate);
        // secondaryText and audioLocationText look up the same id, so both refer to one view.
        // recycle hides it through audioLocationText.
        secondaryText = (TextView) frame.findViewById(R.id.conv_sender_audio_loc);
        senderVsmsNumLayout = (LinearLayout) frame.findViewById(R.id.conversation_senderVsmsNum);
        audioLocationText = (TextView) frame.findViewById(R.id.conv_sender_audio_loc);
        senderDateText = (TextView) frame.findViewById(R.id.conversation_SAVsmstextDate);
        fromSenderVsmsDateLayout = (LinearLayout) frame.findViewById(R.id.conversation_fromSenderVsmsDate);
        fromSenderDateText = (TextView) frame.findViewById(R.id.conversation_fromSTVsmstextDate);
        fromSenderVsmsNumLayout = (LinearLayout) frame.findViewById(R.id.conversation_fromSenderVsmsNum);

        transcribedText = (CustomTextview) frame.findViewById(R.id.transcribed_msg_tv);
        transcriptionToggleLayout = (RelativeLayout) frame.findViewById(R.id.show_hide_transcription_btn_lyt);
        transcriptContentLayout = (RelativeLayout) frame.findViewById(R.id.transcript_content_lyt);
        playAudioLayout = (RelativeLayout) frame.findViewById(R.id.rl_play_audio);
        transShowHideButton = (AppCompatImageButton) frame.findViewById(R.id.trans_show_hide_btn);
        transRateOptionLayout = (LinearLayout) frame.findViewById(R.id.trans_rate_option_lyt);
        transRateText = (TextView) frame.findViewById(R.id.trans_rate_tv);
        playPauseButton = (ImageButton) frame
                .findViewById(R.id.iv_play_pause_img_btn);
        callButton = (AppCompatImageButton) frame.findViewById(R.id.call_icon_btn);
        transConfidenceText = (TextView) frame.findViewById(R.id.trans_confidence_tv);
        transRespStateText = (TextView) frame.findViewById(R.id.trans_resp_state_tv);
        dummyView = frame.findViewById(R.id.dummy_view);
        dummyVertiView = frame.findViewById(R.id.dummy_verti_view);
    }

    /**
     * Returns a reused row to a hidden, empty state. Unlike the received audio holder, it leaves
     * the voice bar's download progress visibility untouched. Any Throwable is printed and
     * swallowed.
     */
    public void recycle() {
        try {
            if (voiceBar != null) {
                voiceBar.clearIcons();
                voiceBar.setTag(null);
            }
            if (primaryText != null) {
                primaryText.setText(null);
                primaryText.setTag(null);
            }
            if (transcriptionToggleLayout != null) {
                // This holder applies the toggle drawable only here, not in bindViews. A fresh row
                // keeps the layout's own background until its first recycle.
                transcriptionToggleLayout.setBackgroundResource(R.drawable.transcription_btn_lyt_bg);
                transcriptionToggleLayout.setVisibility(View.GONE);
            }
            if (transcriptContentLayout != null) {
                transcriptContentLayout.setVisibility(View.GONE);
            }
            if (transRateOptionLayout != null) {
                transRateOptionLayout.setVisibility(View.GONE);
            }
            if (playAudioLayout != null) {
                // Resource id 0 removes the background drawable.
                playAudioLayout.setBackgroundResource(0);
            }
            if (senderVsmsNumLayout != null) {
                senderVsmsNumLayout.setVisibility(View.GONE);
            }
            if (fromSenderVsmsDateLayout != null) {
                fromSenderVsmsDateLayout.setVisibility(View.GONE);
            }
            if (audioLocationText != null) {
                audioLocationText.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
