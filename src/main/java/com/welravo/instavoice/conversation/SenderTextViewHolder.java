/*
 * Wraps the views of an outgoing text message row: the message bubble, like icon, expand controls,
 * missed-call list, caller and receiver number texts and a share-icon container. The constructor
 * passes the context to StickerHolder and then finds each view once in the given frame, giving
 * both expand icons their drawable. reset clears drawables, texts and tags and hides the
 * missed-call expand icon, the receiver number, the caller info row and the caller row. Unlike the
 * other holders, a failure inside reset is reported through the Engine logger, and only when its
 * debug flag is on.
 */
package com.welravo.instavoice.conversation;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.views.CustomTextview;

/**
 * Extends StickerHolder, which supplies the dateText field and the setIconResource helper used in
 * bindViews.
 */
public class SenderTextViewHolder extends StickerHolder {

    public ImageView likeIcon, missCallExpandIcon, expandIcon;
    public TextView missCallListText, expandLabel,
            friendFromToText, callerRow;
    public LinearLayout blogIconContainer;
    public LinearLayout callerInfoRow, footerLayout;
    public CustomTextview messageBody;
    public TextView receiverNumberText, callerNumberText;
    public LinearLayout bubbleLayout;
    public RelativeLayout rootView;
    public AppCompatImageButton missedCallButton;

    public SenderTextViewHolder(FrameLayout view, Context context) {
        super(context);
        bindViews(view);
    }

    /**
     * Fields are cast directly from findViewById. A missing id leaves the field null, which
     * reset tolerates.
     */
    private void bindViews(FrameLayout view) {
        rootView = (RelativeLayout) view.findViewById(R.id.conv_sender_textMsgLayout);
        bubbleLayout = (LinearLayout) view
                .findViewById(R.id.conv_sender_textMsgWrapper);
        likeIcon = (ImageView) view.findViewById(R.id.conv_sender_likeImage);
        missCallExpandIcon = (ImageView) view
                .findViewById(R.id.conv_sender_missCallExpand);
        // Both expand icons get this drawable only at bind time. reset sets their drawables to
        // null, so a reused row shows no icon until binding sets one again.
        setIconResource(missCallExpandIcon, R.drawable.icon_expand);
        expandIcon = (ImageView) view
                .findViewById(R.id.conv_sender_expandCollapseIcon);
        setIconResource(expandIcon, R.drawable.icon_expand);
        messageBody = (CustomTextview) view.findViewById(R.id.conv_sender_textMsg);
        missCallListText = (TextView) view.findViewById(R.id.conv_sender_missCallList);
        expandLabel = (TextView) view
                .findViewById(R.id.conv_sender_expandCollapseText);
        friendFromToText = (TextView) view
                .findViewById(R.id.conv_sender_friendFromTo);
        callerNumberText = (TextView) view.findViewById(R.id.conv_sender_friendPhNum);
        callerRow = (TextView) view.findViewById(R.id.conv_sender_ownFromTo);
        receiverNumberText = (TextView) view.findViewById(R.id.conv_sender_ownPhNum);
        blogIconContainer = (LinearLayout) view
                .findViewById(R.id.conv_sender_shareImageWrapper);
        callerInfoRow = (LinearLayout) view.findViewById(R.id.conv_sender_headerLayout);
        footerLayout = (LinearLayout) view.findViewById(R.id.conv_sender_footerLayout);
        missedCallButton = (AppCompatImageButton) view.findViewById(R.id.call_icon_btn);
        dateText = (TextView) view.findViewById(R.id.conv_sender_msgDate);
    }

    public void reset() {
        // All steps share one try, so an exception stops the reset partway and leaves the later
        // views as the last binding set them.
        try {
            if (likeIcon != null) {
                likeIcon.setImageDrawable(null);
            }
            if (missCallExpandIcon != null) {
                // The missed-call expand icon loses both its drawable and its visibility, so
                // binding has to set both again before it can show.
                missCallExpandIcon.setImageDrawable(null);
                missCallExpandIcon.setVisibility(View.GONE);
            }
            if (expandIcon != null) {
                // This expand icon loses only its drawable and keeps its visibility, so a reused
                // row shows no image here until binding sets a drawable.
                expandIcon.setImageDrawable(null);
            }
            if (messageBody != null) {
                messageBody.setText(null);
                messageBody.setTag(null);
            }
            if (missCallListText != null) {
                missCallListText.setText(null);
                missCallListText.setTag(null);
            }
            if (expandLabel != null) {
                expandLabel.setText(null);
                expandLabel.setTag(null);
            }
            if (dateText != null) {
                dateText.setText(null);
                dateText.setTag(null);
            }
            if (callerNumberText != null) {
                callerNumberText.setText(null);
                callerNumberText.setTag(null);
            }
            if (receiverNumberText != null) {
                receiverNumberText.setText(null);
                receiverNumberText.setTag(null);
                // receiverNumberText is the only number text that is also hidden; callerNumberText
                // is emptied but keeps its visibility.
                receiverNumberText.setVisibility(View.GONE);
            }
            if (callerInfoRow != null) {
                callerInfoRow.setVisibility(View.GONE);
            }

            if (callerRow != null) {
                callerRow.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // The exception is logged through Engine only when Engine.debugLog is true; otherwise
            // it is dropped without any trace.
            if (Engine.debugLog)
                Engine.getInstance().getLogger().f("Exception in sender text view holder init " + e.toString());
        }
    }
}
