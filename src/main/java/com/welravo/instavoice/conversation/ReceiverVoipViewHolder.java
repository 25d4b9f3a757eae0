/*
 * Wraps the views of an incoming call-record row. The constructor passes the context to
 * StickerHolder and then looks up the root, duration, from and to numbers, date and call-back
 * button once in the given frame.
 */
package com.welravo.instavoice.conversation;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.instavoice.nbv2.R;

public class ReceiverVoipViewHolder extends StickerHolder {

    public RelativeLayout rootView;
    public TextView durationText, fromNumberText, callToNumText;
    public AppCompatImageButton callBackButton;

    public ReceiverVoipViewHolder(FrameLayout frame, Context context) {
        super(context);
        bindViews(frame);
    }

    private void bindViews(FrameLayout frame) {
        rootView = (RelativeLayout) frame.findViewById(R.id.conversation_receiver_voip);
        durationText = (TextView) frame.findViewById(R.id.voip_call_duration);
        fromNumberText = (TextView) frame.findViewById(R.id.conv_from_voip_phone_tv);
        callToNumText = (TextView) frame.findViewById(R.id.conv_to_voip_hone_tv);
        dateText = (TextView) frame.findViewById(R.id.conversation_RTtextDate);
        callBackButton = (AppCompatImageButton) frame.findViewById(R.id.call_icon_btn);
    }

    /**
     * The body is empty, so a reused row keeps every text and button state from the message it
     * last showed until binding overwrites them.
     */
    public void reset() {
    }

}
