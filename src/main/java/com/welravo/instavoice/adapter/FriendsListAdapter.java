/*
 * Fills the invite dialog's list with one row per InviteFriendBean. Each row shows an email, a
 * stored number or a formatted phone string, plus an optional type label. The tick image
 * background is chosen once per inflated view from the tag set on it in the layout. Recycled rows
 * keep that choice through an InviteFriendViewHolder.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.InviteFriendBean;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;

import java.util.ArrayList;

public class FriendsListAdapter extends SafeBaseAdapter {

    private Context context = null;
    private ArrayList<InviteFriendBean> friends = null;
    private LayoutInflater inflater = null;
    private FileLogger logger = null;
    private String tag = "FriendsListAdapter";
    private int mode = -1;

    public FriendsListAdapter(Context context,
                              ArrayList<InviteFriendBean> friends) {

        this.context = context;
        logger = new FileLogger();
        logger.setTag(tag);
        this.friends = friends;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getItemView(final int index, View convertView,
                            final ViewGroup parent) {
        InviteFriendViewHolder viewHolder = null;

        if (convertView == null) {

            viewHolder = new InviteFriendViewHolder();
            convertView = inflater.inflate(
                    R.layout.invite_dialog_friends_list, null);
            viewHolder.detailsText = (TextView) convertView
                    .findViewById(R.id.tv_contact_details);
            viewHolder.detailsText.setVisibility(View.VISIBLE);
            viewHolder.tickImage = (ImageView) convertView
                    .findViewById(R.id.dialog_imageview);
            viewHolder.tickImage.setVisibility(View.VISIBLE);
            viewHolder.typeText = (TextView) convertView
                    .findViewById(R.id.tv_contact_details_type);
            // The tick image must have a non-null tag from the layout, or toString throws. The
            // background is chosen only at inflation, never on reuse.
            if ((viewHolder.tickImage.getTag()).toString().equalsIgnoreCase("grey")) {
                viewHolder.tickImage.setBackgroundResource(R.drawable.tick_grey_invite);
            } else {
                viewHolder.tickImage.setBackgroundResource(R.drawable.tick_green_invite);
            }
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (InviteFriendViewHolder) convertView.getTag();
        }
        InviteFriendBean friend = friends.get(index);
        // With an empty friendName, both text fields are cleared for this row.
        if(!TextUtils.isEmpty(friend.friendName)) {
            if (AppUtils.isValidEmail(friend.friendName)) {
                viewHolder.detailsText.setText(friend.friendName);
            } else {
                // A leading "+" and all spaces are removed only for the validity test, and spaces
                // are removed only when the name starts with "+". For example, "+1 555 0100"
                // becomes "15550100". If that is a valid number and friendNumber is set,
                // friendNumber is shown. Otherwise friendName is formatted with the application
                // context.
                String name = friend.friendName;
                if(name.startsWith("+")) {
                    name = name.substring(1);
                    name = name.replace(" ", "");
                }
                if(AppUtils.isValidPhoneNumber(name) && friend.friendNumber != null) {
                    viewHolder.detailsText.setText(friend.friendNumber);
                } else {
                    viewHolder.detailsText.setText(AppUtils.formatPhoneNumber(WelravoApp.getAppContext(), friend.friendName, friend.friendName, false));
                }

            }
            // friendId, not a separate type field, is passed to getPhoneTypeLabel.
            if (!TextUtils.isEmpty(friend.friendId)) {
                viewHolder.typeText.setText(AppUtils.getPhoneTypeLabel(friend.friendId));
                viewHolder.typeText.setVisibility(View.VISIBLE);
            } else {
                // The label is hidden here and made visible again when a friendId is present.
                viewHolder.typeText.setVisibility(View.GONE);
            }
        } else {
            // The texts are cleared, but typeText keeps whatever visibility the recycled view had.
            viewHolder.detailsText.setText("");
            viewHolder.typeText.setText("");
        }

        return convertView;
    }

    @Override
    public int getCount() {
        if (friends != null) {
            return friends.size();
        }
        return 0;
    }

    /**
     * Assumes friends is non-null and the index is within getCount.
     */
    @Override
    public Object getItem(int index) {
        return friends.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }
}
