/*
 * Wraps the views of an incoming text message row, including its collapse controls, missed-call
 * details and a withdraw button. The constructor passes the context to StickerHolder and then
 * looks up each view once in the given frame; the only drawable set at bind time is the
 * missed-call expand icon's. reset works only through visibility: it hides five views and leaves
 * texts, tags and every other view as binding last set them.
 */
package com.welravo.instavoice.conversation;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.views.CustomTextview;

/**
 * Extends StickerHolder, which supplies the dateText field and the setIconResource helper used in
 * bindViews.
 */
public class ReceiverTextViewHolder extends StickerHolder {

    public TextView expandLabel,
            callToNumText, missCallListText, fromNumberText;
    public ImageView expandIcon, footerView, missCallExpandIcon;
    public LinearLayout expandRow, contentLayout, bubbleLayout,
            captionRow, dateRow, touchRow;
    public RelativeLayout rootView;
    public CustomTextview messageBody;
    public AppCompatImageButton missedCallButton;
    public Button withdrawIcon;

    public ReceiverTextViewHolder(FrameLayout frame, Context context) {
        super(context);
        bindViews(frame);
    }

    /**
     * Each view is cast directly from findViewById, so a missing id leaves its field null; reset
     * checks for null before each view it touches.
     */
    private void bindViews(FrameLayout frame) {
        expandRow = (LinearLayout) frame
                .findViewById(R.id.conversation_RTtextCollapseLayout);
        contentLayout = (LinearLayout) frame.findViewById(R.id.conversation_RTtextCollapseShare);
        expandLabel = (TextView) frame
                .findViewById(R.id.conversation_RTtextCollapseText);
        expandIcon = (ImageView) frame.findViewById(R.id.conversation_RTtextCollapseIcon);
        footerView = (ImageView) frame
                .findViewById(R.id.conversation_RTLikeImageReceiver);
        bubbleLayout = (LinearLayout) frame.findViewById(R.id.conversation_RTtextMsgWraper);
        messageBody = (CustomTextview) frame.findViewById(R.id.conversation_RTtextMsg);
        dateText = (TextView) frame
                .findViewById(R.id.conversation_RTtextDate);
        callToNumText = (TextView) frame
                .findViewById(R.id.conversation_RTmissedCalltextDate);
        captionRow = (LinearLayout) frame
                .findViewById(R.id.conversation_receiverMissedCallNum);
        dateRow = (LinearLayout)frame.findViewById(R.id.conversation_fromDate);
        touchRow = (LinearLayout)frame.findViewById(R.id.conversation_fromMissedCallNum);
        // missedCallButton is found by the call_icon_btn id, the same id the audio and call-record
        // holders read from their own frames.
        missedCallButton = (AppCompatImageButton) frame.findViewById(R.id.call_icon_btn);
        fromNumberText = (TextView) frame.findViewById(R.id.conversation_fromRTmissedCalltextDate);
        missCallExpandIcon = (ImageView) frame.findViewById(R.id.conversation_RTMCExpand);
        // The expand drawable is set only once, here. reset merely hides the icon, so the
        // drawable survives reuse.
        setIconResource(missCallExpandIcon, R.drawable.icon_expand);
        missCallListText = (TextView) frame
                .findViewById(R.id.conversation_RTmissedCallList);
        rootView = (RelativeLayout)frame.findViewById(R.id.conversation_receiverText);
        withdrawIcon = (Button) frame.findViewById(R.id.withdraw_info_btn);
    }

    /**
     * Nothing is cleared here, so the message body, date and number texts keep the previous
     * message's values until binding overwrites them; the five hidden views must be made visible
     * again by binding where a message needs them.
     */
    public void reset() {
        // A Throwable from any step is printed and the steps after it are skipped.
        try {
            if (captionRow != null) {
                captionRow.setVisibility(View.GONE);
            }
            if (missCallExpandIcon != null) {
                missCallExpandIcon.setVisibility(View.GONE);
            }
            if (missCallListText != null) {
                missCallListText.setVisibility(View.GONE);
            }
            if (dateRow != null) {
                dateRow.setVisibility(View.GONE);
            }
            if (withdrawIcon != null) {
                withdrawIcon.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
