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
 * Holds the views of one received text or missed-call row.
 */
public class ReceiverTextViewHolder extends StickerHolder {

    public TextView collapseText,
            missedCallDateText, missedCallList, fromMissedCallDateText;
    public ImageView collapseIcon, likeIcon, expandIcon;
    public LinearLayout collapseLayout, collapseShareLayout, textMsgWrapper,
            receiverMissedCallNumLayout, fromDateLayout, fromMissedCallNumLayout;
    public RelativeLayout receiverTextLayout;
    public CustomTextview messageText;
    public AppCompatImageButton callButton;
    public Button withdrawInfoButton;

    /**
     * The frame must already contain this layout's views. bindViews runs here, so a field is null
     * only when its id is absent from the frame.
     */
    public ReceiverTextViewHolder(FrameLayout frame, Context context) {
        super(context);
        bindViews(frame);
    }

    private void bindViews(FrameLayout frame) {
        collapseLayout = (LinearLayout) frame
                .findViewById(R.id.conversation_RTtextCollapseLayout);
        collapseShareLayout = (LinearLayout) frame.findViewById(R.id.conversation_RTtextCollapseShare);
        collapseText = (TextView) frame
                .findViewById(R.id.conversation_RTtextCollapseText);
        collapseIcon = (ImageView) frame.findViewById(R.id.conversation_RTtextCollapseIcon);
        likeIcon = (ImageView) frame
                .findViewById(R.id.conversation_RTLikeImageReceiver);
        textMsgWrapper = (LinearLayout) frame.findViewById(R.id.conversation_RTtextMsgWraper);
        messageText = (CustomTextview) frame.findViewById(R.id.conversation_RTtextMsg);
        primaryText = (TextView) frame
                .findViewById(R.id.conversation_RTtextDate);
        missedCallDateText = (TextView) frame
                .findViewById(R.id.conversation_RTmissedCalltextDate);
        receiverMissedCallNumLayout = (LinearLayout) frame
                .findViewById(R.id.conversation_receiverMissedCallNum);
        fromDateLayout = (LinearLayout)frame.findViewById(R.id.conversation_fromDate);
        fromMissedCallNumLayout = (LinearLayout)frame.findViewById(R.id.conversation_fromMissedCallNum);
        callButton = (AppCompatImageButton) frame.findViewById(R.id.call_icon_btn);
        fromMissedCallDateText = (TextView) frame.findViewById(R.id.conversation_fromRTmissedCalltextDate);
        expandIcon = (ImageView) frame.findViewById(R.id.conversation_RTMCExpand);
        // The expand drawable is set only once, here. recycle merely hides the icon, so the
        // drawable survives reuse.
        setIconResource(expandIcon, R.drawable.icon_expand);
        missedCallList = (TextView) frame
                .findViewById(R.id.conversation_RTmissedCallList);
        receiverTextLayout = (RelativeLayout)frame.findViewById(R.id.conversation_receiverText);
        withdrawInfoButton = (Button) frame.findViewById(R.id.withdraw_info_btn);
    }

    /**
     * Only hides the missed-call, from-date and withdraw views. Message text, tags and icons keep
     * whatever they were last bound to, so binding must overwrite them for every row. Any
     * Throwable is printed and swallowed.
     */
    public void recycle() {
        try {
            if (receiverMissedCallNumLayout != null) {
                receiverMissedCallNumLayout.setVisibility(View.GONE);
            }
            if (expandIcon != null) {
                expandIcon.setVisibility(View.GONE);
            }
            if (missedCallList != null) {
                missedCallList.setVisibility(View.GONE);
            }
            if (fromDateLayout != null) {
                fromDateLayout.setVisibility(View.GONE);
            }
            if (withdrawInfoButton != null) {
                withdrawInfoButton.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
