/*
 * Plain container of public view fields for a list row, with no constructor logic or behavior.
 * Whoever inflates the row assigns and reads these fields directly, and any left unassigned stay
 * null.
 */
package com.welravo.instavoice.conversation;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CallHolder {

    public LinearLayout contentLayout;
    public ImageView iconView;
    public TextView titleView;
    public TextView detailView;
    public TextView dateView;

    public LinearLayout footerLayout;
    public Button actionButton;

    public LinearLayout rowLayout;
    public ImageView badgeIcon;
    public ImageView statusIcon;
    public TextView statusText;
    public TextView durationView;
    public ImageView arrowIcon;
    public TextView subtitleView;

    // The same row views under the names ContactListAdapter binds and reads.
    public TextView nameText, phoneEmailText, phoneNumberText, phoneTypeText, onInstavoiceText, newJoinedText;
    public ImageView avatarImage, friendStatusIcon, logoImage, phoneEmailIcon;
    public Button inviteButton;
    public LinearLayout itemLayout, friendNameLayout;

}
