package com.welravo.instavoice.conversation;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.instavoice.adapter.HorizontalListViewAdapter;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.views.ProgressWheel;

/**
 * Holds the views of one sent image row, including its text and audio annotations and the
 * multi-image list.
 */
public class SenderImageViewHolder extends StickerHolder {

    public RelativeLayout imageWrapper;
    public ImageView imageView, marginView;
    public TextView annotationText, audioDurationText;
    public ProgressWheel downloadProgress;
    public HorizontalListViewAdapter multiImageList;
    public LinearLayout annotationsLayout, audioAnnotLayout,
            imageWeightLayout, imageShareWrapper;
    public ProgressBar audioDownloadProgress;
    public ImageView playAnnotationIcon;
    public ImageView imageDownloadIcon;
    public RelativeLayout senderImageLayout;

    public SenderImageViewHolder(FrameLayout frame, Context context) {
        super(context);
        bindViews(frame);
    }

    /**
     * Fields are cast directly from findViewById. A missing id leaves the field null, which
     * recycle tolerates.
     */
    private void bindViews(FrameLayout frame) {
        senderImageLayout = (RelativeLayout) frame
                .findViewById(R.id.conversation_senderImage);
        imageWrapper = (RelativeLayout) frame
                .findViewById(R.id.conversation_SIImage_wrapper);
        imageView = (ImageView) frame.findViewById(R.id.conversation_SIImage);
        annotationText = (TextView) frame
                .findViewById(R.id.conversation_SIImageAnnonation);
        annotationsLayout = (LinearLayout) frame.findViewById(R.id.conversation_SI_annotations);
        audioAnnotLayout = (LinearLayout) frame
                .findViewById(R.id.conversation_SI_audio_annot);
        audioDurationText = (TextView) frame
                .findViewById(R.id.conversation_SI_audio_duration);
        playAnnotationIcon = (ImageView) frame.findViewById(R.id.conversation_SI_play_annotation);
        audioDownloadProgress = (ProgressBar) frame.findViewById(R.id.conversation_SI_dwnld_audio_annot);
        multiImageList = (HorizontalListViewAdapter) frame.findViewById(R.id.conversation_SI_multi_image_list);
        primaryText = (TextView) frame
                .findViewById(R.id.conversation_SItextDate);
        marginView = (ImageView) frame.findViewById(R.id.conversation_SImargin);
        imageWeightLayout = (LinearLayout) frame
                .findViewById(R.id.conversation_senderImageWeight);
        imageShareWrapper = (LinearLayout) frame
                .findViewById(R.id.conversation_SImageShareWrapper);
        imageDownloadIcon = (ImageView) frame
                .findViewById(R.id.conversation_SIImagedownload);
        // The progress wheel uses a sender-specific id, not the one the received image layout
        // uses.
        downloadProgress = (ProgressWheel) frame
                .findViewById(R.id.conversation_sender_downloadimageprogress);
    }

    /**
     * Clears images, texts and tags so a reused row shows nothing from its previous message. This
     * holder also clears the date text, which the received image holder leaves alone. The download
     * icon is not cleared. Any Throwable is printed and swallowed.
     */
    public void recycle() {
        try {
            if (imageShareWrapper != null) {
                // The share wrapper loses all its children, so binding has to add them again for
                // every row.
                imageShareWrapper.removeAllViews();
            }
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }
            if (annotationText != null) {
                annotationText.setText(null);
                annotationText.setTag(null);
            }
            if (playAnnotationIcon != null) {
                playAnnotationIcon.setImageDrawable(null);
            }
            if (audioDurationText != null) {
                audioDurationText.setText(null);
                audioDurationText.setTag(null);
            }
            if (multiImageList != null) {
                // Detaching the adapter stops the list from showing the previous message's images.
                multiImageList.setAdapter(null);
            }
            if (primaryText != null) {
                primaryText.setText(null);
                primaryText.setTag(null);
            }
            if (marginView != null) {
                marginView.setImageDrawable(null);
            }
            if (imageWrapper != null) {
                imageWrapper.setBackgroundResource(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
