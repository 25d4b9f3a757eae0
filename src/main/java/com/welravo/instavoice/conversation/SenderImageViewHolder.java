/*
 * Wraps the views of an outgoing image message row: the image and its wrapper, text and audio
 * annotations, a multi-image list, share icons and download indicators. The constructor passes the
 * context to StickerHolder and then finds each view once in the given frame. reset empties the
 * share container first and then clears the images, the annotation and date texts with their tags,
 * the list's adapter and the bubble's background. Visibility and the download icon are left as
 * binding last set them.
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
 * Extends StickerHolder, which supplies the dateText field; this holder's reset clears that text
 * along with the annotation texts.
 */
public class SenderImageViewHolder extends StickerHolder {

    public RelativeLayout bubbleLayout;
    public ImageView imageView, marginView;
    public TextView annotationText, annotationDurationText;
    public ProgressWheel downloadProgress;
    public HorizontalListViewAdapter multiImageList;
    public LinearLayout annotationLayout, audioAnnotationLayout,
            imageWeightLayout, blogIconContainer;
    public ProgressBar annotationProgress;
    public ImageView playAnnotationIcon;
    public ImageView downloadIcon;
    public RelativeLayout rootView;

    public SenderImageViewHolder(FrameLayout frame, Context context) {
        super(context);
        bindViews(frame);
    }

    /**
     * Fields are cast directly from findViewById. A missing id leaves the field null, which
     * reset tolerates.
     */
    private void bindViews(FrameLayout frame) {
        rootView = (RelativeLayout) frame
                .findViewById(R.id.conversation_senderImage);
        bubbleLayout = (RelativeLayout) frame
                .findViewById(R.id.conversation_SIImage_wrapper);
        imageView = (ImageView) frame.findViewById(R.id.conversation_SIImage);
        annotationText = (TextView) frame
                .findViewById(R.id.conversation_SIImageAnnonation);
        annotationLayout = (LinearLayout) frame.findViewById(R.id.conversation_SI_annotations);
        audioAnnotationLayout = (LinearLayout) frame
                .findViewById(R.id.conversation_SI_audio_annot);
        annotationDurationText = (TextView) frame
                .findViewById(R.id.conversation_SI_audio_duration);
        playAnnotationIcon = (ImageView) frame.findViewById(R.id.conversation_SI_play_annotation);
        annotationProgress = (ProgressBar) frame.findViewById(R.id.conversation_SI_dwnld_audio_annot);
        // HorizontalListViewAdapter is found by id and cast like any other view; reset later calls
        // setAdapter(null) on it.
        multiImageList = (HorizontalListViewAdapter) frame.findViewById(R.id.conversation_SI_multi_image_list);
        dateText = (TextView) frame
                .findViewById(R.id.conversation_SItextDate);
        marginView = (ImageView) frame.findViewById(R.id.conversation_SImargin);
        imageWeightLayout = (LinearLayout) frame
                .findViewById(R.id.conversation_senderImageWeight);
        blogIconContainer = (LinearLayout) frame
                .findViewById(R.id.conversation_SImageShareWrapper);
        // The download icon and the progress wheel are bound last, and reset changes neither, so
        // their state is left to binding code.
        downloadIcon = (ImageView) frame
                .findViewById(R.id.conversation_SIImagedownload);
        downloadProgress = (ProgressWheel) frame
                .findViewById(R.id.conversation_sender_downloadimageprogress);
    }

    public void reset() {
        // A Throwable from any view call is printed and the remaining steps are skipped, so a
        // failure early on leaves most of the row uncleared.
        try {
            // Emptying the share container before anything else means its icons are gone even if a
            // later step throws.
            if (blogIconContainer != null) {
                blogIconContainer.removeAllViews();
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
            if (annotationDurationText != null) {
                annotationDurationText.setText(null);
                annotationDurationText.setTag(null);
            }
            if (multiImageList != null) {
                multiImageList.setAdapter(null);
            }
            if (dateText != null) {
                dateText.setText(null);
                dateText.setTag(null);
            }
            if (marginView != null) {
                marginView.setImageDrawable(null);
            }
            if (bubbleLayout != null) {
                // Resource id 0 removes the bubble background, so the row shows no bubble until
                // binding applies one again.
                bubbleLayout.setBackgroundResource(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
