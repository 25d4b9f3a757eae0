package com.welravo.instavoice.adapter;

import android.widget.TextView;

/**
 * Holds a friend row's name view, stored as the row tag by FriendsListAdapter2.
 */
class FriendViewHolder {
	TextView nameView;
}
