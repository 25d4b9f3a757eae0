/*
 * Holds one group member row's views, created once in GroupInfoMembersAdapter.getItemView and
 * stored as the row's tag for reuse.
 */
package com.welravo.instavoice.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class GroupMemberViewHolder {
		ImageView photoView;
		TextView nameView;
		TextView numberView;
		TextView ownerLabel;
		TextView numberTypeView;
		ImageView mobileIconView;
		ImageView instavoiceIconView;
		LinearLayout mobileIconLayout;
		LinearLayout groupWrapper;
	}
