package com.welravo.instavoice.adapter;

import android.widget.TextView;

/**
 * Holds a friend row's name view, stored as the row tag by OptionsListAdapter.
 */
class FriendViewHolder {
	TextView nameView;
}
