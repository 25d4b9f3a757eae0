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
 * Holds the views of one received image row, including its text and audio annotations and the
 * multi-image list.
 */
public class ReceiverImageViewHolder extends StickerHolder {

    public ImageView imageDownloadIcon;
    public RelativeLayout imageWrapper;
    public ImageView imageView, marginView;
    public TextView annotationText, audioDurationText;
    public ProgressWheel downloadProgress;
    public HorizontalListViewAdapter multiImageList;
    public LinearLayout annotationsLayout,
            audioAnnotLayout, imageWeightLayout, imageShareWrapper;
    public ImageView playAnnotationIcon;
    public ProgressBar audioDownloadProgress;

    public ReceiverImageViewHolder(FrameLayout frame, Context context) {
        super(context);
        bindViews(frame);
    }

    /**
     * Each field is cast directly from findViewById. A missing id leaves the field null, which
     * recycle tolerates.
     */
    private void bindViews(FrameLayout frame) {
        imageDownloadIcon = (ImageView) frame
                .findViewById(R.id.conversation_RIImagedownload);
        imageWrapper = (RelativeLayout) frame
                .findViewById(R.id.conversation_RIImage_wrapper);
        imageView = (ImageView) frame.findViewById(R.id.conversation_RIImage);
        downloadProgress = (ProgressWheel) frame
                .findViewById(R.id.conversation_downloadimageprogress);
        annotationText = (TextView) frame
                .findViewById(R.id.conversation_RIImageAnnonation);
        annotationsLayout = (LinearLayout) frame.findViewById(R.id.conversation_RI_annotations);
        audioAnnotLayout = (LinearLayout) frame
                .findViewById(R.id.conversation_RI_audio_annot);
        audioDurationText = (TextView) frame
                .findViewById(R.id.conversation_RI_audio_duration);
        playAnnotationIcon = (ImageView) frame.findViewById(R.id.conversation_RI_play_annotation);
        audioDownloadProgress = (ProgressBar) frame.findViewById(R.id.conversation_RI_dwnld_audio_annot);
        // HorizontalListViewAdapter is used as a view here: it is looked up by id, and recycle
        // later detaches its adapter.
        multiImageList = (HorizontalListViewAdapter) frame.findViewById(R.id.conversation_RI_multi_image_list);
        primaryText = (TextView) frame
                .findViewById(R.id.conversation_RItextDate);
        marginView = (ImageView) frame.findViewById(R.id.conversation_RImargin);
        imageWeightLayout = (LinearLayout) frame.findViewById(R.id.conversation_receiverImageWeight);
        imageShareWrapper = (LinearLayout) frame.findViewById(R.id.conversation_RImageShareWrapper);
    }

    /**
     * Clears images, texts and tags so a reused row shows nothing from its previous message. Only
     * Exception is caught here, so an Error still reaches the caller.
     */
    public void recycle() {
        try {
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
            if (marginView != null) {
                marginView.setImageDrawable(null);
            }
            if (imageWrapper != null) {
                imageWrapper.setBackgroundResource(0);
            }
            if (imageShareWrapper != null) {
                // The share wrapper loses all its children on reuse, so binding has to add them
                // again for every row.
                imageShareWrapper.removeAllViews();
            }

            if (imageDownloadIcon != null) {
                imageDownloadIcon.setImageDrawable(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
