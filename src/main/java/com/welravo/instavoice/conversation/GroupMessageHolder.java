/*
 * Holds a row's group message text view, found once in the constructor. reset blanks its text for
 * reuse and skips it when the layout lacked the view.
 */
package com.welravo.instavoice.conversation;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.welravo.instavoice.nbv2.R;

public class GroupMessageHolder {
    public TextView groupMessageText;

    public GroupMessageHolder(FrameLayout parent) {
        this.bindViews(parent);
    }

    private void bindViews(FrameLayout parent) {
        this.groupMessageText = (TextView) parent.findViewById(R.id.conv_group_grpMsg);
    }

    public void reset() {
        if (this.groupMessageText != null) {
            this.groupMessageText.setText(null);
        }
    }
}
