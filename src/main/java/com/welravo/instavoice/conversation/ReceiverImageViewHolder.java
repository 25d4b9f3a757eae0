/*
 * Wraps the views of an incoming image message row: the image and its wrapper, text and audio
 * annotations, a multi-image list, share icons and download indicators. The constructor passes the
 * context to StickerHolder and then runs bindViews, so every field is set, or left null, before
 * reset can be called. reset clears the images, the annotation texts and their tags, the list's
 * adapter, the bubble background and the share icons, so a reused row carries none of these from
 * its last message. Visibility is left as the last binding set it.
 */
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
 * Extends StickerHolder, which supplies the dateText field assigned in bindViews; this holder's
 * reset leaves that text as it is.
 */
public class ReceiverImageViewHolder extends StickerHolder {

    public ImageView downloadIcon;
    public RelativeLayout bubbleLayout;
    public ImageView imageView, marginView;
    public TextView annotationText, annotationDurationText;
    public ProgressWheel downloadProgress;
    public HorizontalListViewAdapter multiImageList;
    public LinearLayout annotationLayout,
            audioAnnotationLayout, rootView, blogIconContainer;
    public ImageView playAnnotationIcon;
    public ProgressBar annotationProgress;

    public ReceiverImageViewHolder(FrameLayout frame, Context context) {
        super(context);
        bindViews(frame);
    }

    /**
     * Each field is cast directly from findViewById. A missing id leaves the field null, which
     * reset tolerates.
     */
    private void bindViews(FrameLayout frame) {
        downloadIcon = (ImageView) frame
                .findViewById(R.id.conversation_RIImagedownload);
        bubbleLayout = (RelativeLayout) frame
                .findViewById(R.id.conversation_RIImage_wrapper);
        imageView = (ImageView) frame.findViewById(R.id.conversation_RIImage);
        downloadProgress = (ProgressWheel) frame
                .findViewById(R.id.conversation_downloadimageprogress);
        annotationText = (TextView) frame
                .findViewById(R.id.conversation_RIImageAnnonation);
        annotationLayout = (LinearLayout) frame.findViewById(R.id.conversation_RI_annotations);
        audioAnnotationLayout = (LinearLayout) frame
                .findViewById(R.id.conversation_RI_audio_annot);
        annotationDurationText = (TextView) frame
                .findViewById(R.id.conversation_RI_audio_duration);
        playAnnotationIcon = (ImageView) frame.findViewById(R.id.conversation_RI_play_annotation);
        annotationProgress = (ProgressBar) frame.findViewById(R.id.conversation_RI_dwnld_audio_annot);
        // HorizontalListViewAdapter is used as a view here: it is looked up by id, and reset
        // later detaches its adapter.
        multiImageList = (HorizontalListViewAdapter) frame.findViewById(R.id.conversation_RI_multi_image_list);
        dateText = (TextView) frame
                .findViewById(R.id.conversation_RItextDate);
        marginView = (ImageView) frame.findViewById(R.id.conversation_RImargin);
        rootView = (LinearLayout) frame.findViewById(R.id.conversation_receiverImageWeight);
        blogIconContainer = (LinearLayout) frame.findViewById(R.id.conversation_RImageShareWrapper);
    }

    public void reset() {
        // Only Exception is caught here, so an Error thrown by a view call passes up to the
        // caller, whereas the audio holders catch Throwable; either way the steps after the
        // failing one are skipped.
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
            if (annotationDurationText != null) {
                annotationDurationText.setText(null);
                annotationDurationText.setTag(null);
            }
            if (multiImageList != null) {
                // With the adapter set to null the list holds no items until binding attaches a
                // new adapter.
                multiImageList.setAdapter(null);
            }
            if (marginView != null) {
                marginView.setImageDrawable(null);
            }
            if (bubbleLayout != null) {
                bubbleLayout.setBackgroundResource(0);
            }
            if (blogIconContainer != null) {
                // Every child of the share container is removed, so icons added during the
                // previous binding are gone and the next binding starts from an empty container.
                blogIconContainer.removeAllViews();
            }

            // Only the download icon's drawable is cleared; whether the icon and the progress
            // wheel are shown is left to binding.
            if (downloadIcon != null) {
                downloadIcon.setImageDrawable(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
