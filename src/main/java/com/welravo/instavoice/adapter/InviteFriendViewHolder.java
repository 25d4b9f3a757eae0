/*
 * Caches the text and tick views of one invite-dialog row for FriendsListAdapter.
 */
package com.welravo.instavoice.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class InviteFriendViewHolder {
    TextView detailsText;
    ImageView tickImage;
    TextView typeText;
}
