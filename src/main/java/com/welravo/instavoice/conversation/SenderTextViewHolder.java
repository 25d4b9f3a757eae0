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
 * Holds the views of one sent text or missed-call row, including the from/to phone lines.
 */
public class SenderTextViewHolder extends StickerHolder {

    public ImageView likeIcon, missCallExpandIcon, expandCollapseIcon;
    public TextView missCallListText, expandCollapseText,
            friendFromToText, ownFromToText;
    public LinearLayout shareImageWrapper;
    public LinearLayout headerLayout, footerLayout;
    public CustomTextview messageText;
    public TextView ownPhoneText, friendPhoneText;
    public LinearLayout textMsgWrapper;
    public RelativeLayout senderTextLayout;
    public AppCompatImageButton callButton;

    public SenderTextViewHolder(FrameLayout view, Context context) {
        super(context);
        bindViews(view);
    }

    /**
     * Fields are cast directly from findViewById. A missing id leaves the field null, which
     * recycle tolerates.
     */
    private void bindViews(FrameLayout view) {
        senderTextLayout = (RelativeLayout) view.findViewById(R.id.conv_sender_textMsgLayout);
        textMsgWrapper = (LinearLayout) view
                .findViewById(R.id.conv_sender_textMsgWrapper);
        likeIcon = (ImageView) view.findViewById(R.id.conv_sender_likeImage);
        missCallExpandIcon = (ImageView) view
                .findViewById(R.id.conv_sender_missCallExpand);
        // Both expand icons get this drawable only at bind time. recycle sets their drawables to
        // null, so a reused row shows no icon until binding sets one again.
        setIconResource(missCallExpandIcon, R.drawable.icon_expand);
        expandCollapseIcon = (ImageView) view
                .findViewById(R.id.conv_sender_expandCollapseIcon);
        setIconResource(expandCollapseIcon, R.drawable.icon_expand);
        messageText = (CustomTextview) view.findViewById(R.id.conv_sender_textMsg);
        missCallListText = (TextView) view.findViewById(R.id.conv_sender_missCallList);
        expandCollapseText = (TextView) view
                .findViewById(R.id.conv_sender_expandCollapseText);
        friendFromToText = (TextView) view
                .findViewById(R.id.conv_sender_friendFromTo);
        friendPhoneText = (TextView) view.findViewById(R.id.conv_sender_friendPhNum);
        ownFromToText = (TextView) view.findViewById(R.id.conv_sender_ownFromTo);
        ownPhoneText = (TextView) view.findViewById(R.id.conv_sender_ownPhNum);
        shareImageWrapper = (LinearLayout) view
                .findViewById(R.id.conv_sender_shareImageWrapper);
        headerLayout = (LinearLayout) view.findViewById(R.id.conv_sender_headerLayout);
        footerLayout = (LinearLayout) view.findViewById(R.id.conv_sender_footerLayout);
        callButton = (AppCompatImageButton) view.findViewById(R.id.call_icon_btn);
        primaryText = (TextView) view.findViewById(R.id.conv_sender_msgDate);
    }

    /**
     * Clears texts, tags and icons, and hides the own-number views and the header. A failure is
     * logged through Engine's logger only when Engine.debugLog is true; otherwise it is dropped
     * without any output.
     */
    public void recycle() {
        try {
            if (likeIcon != null) {
                likeIcon.setImageDrawable(null);
            }
            if (missCallExpandIcon != null) {
                missCallExpandIcon.setImageDrawable(null);
                missCallExpandIcon.setVisibility(View.GONE);
            }
            if (expandCollapseIcon != null) {
                expandCollapseIcon.setImageDrawable(null);
            }
            if (messageText != null) {
                messageText.setText(null);
                messageText.setTag(null);
            }
            if (missCallListText != null) {
                missCallListText.setText(null);
                missCallListText.setTag(null);
            }
            if (expandCollapseText != null) {
                expandCollapseText.setText(null);
                expandCollapseText.setTag(null);
            }
            if (primaryText != null) {
                primaryText.setText(null);
                primaryText.setTag(null);
            }
            if (friendPhoneText != null) {
                friendPhoneText.setText(null);
                // The friend's phone text is only emptied and stays visible. The own phone text
                // below is also hidden.
                friendPhoneText.setTag(null);
            }
            if (ownPhoneText != null) {
                ownPhoneText.setText(null);
                ownPhoneText.setTag(null);
                ownPhoneText.setVisibility(View.GONE);
            }
            if (headerLayout != null) {
                headerLayout.setVisibility(View.GONE);
            }

            if (ownFromToText != null) {
                ownFromToText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (Engine.debugLog)
                Engine.getInstance().getLogger().f("Exception in sender text view holder init " + e.toString());
        }
    }
}
