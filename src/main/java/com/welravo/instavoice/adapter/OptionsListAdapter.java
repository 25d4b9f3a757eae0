/*
 * Shows a list of strings, one per row, in the tv_contact_details text of the
 * new_flow_invite_dialog_friends_list layout. Views are looked up once per new row and kept in a
 * FriendViewHolder tag; recycled rows take it back from the tag.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welravo.instavoice.nbv2.R;
import com.welravo.helper.FileLogger;

import java.util.ArrayList;

public class OptionsListAdapter extends SafeBaseAdapter {
	
	private Context context = null;
	private ArrayList<String> friendNames = null;
	private LayoutInflater inflater = null;
	private FileLogger logger = null;
	private String logTag = "FriendsListAdapter";
	
	public OptionsListAdapter(Context context, ArrayList<String> friendNames) {
		this.context = context;
		logger = new FileLogger();
		logger.setTag(logTag);
		this.friendNames = friendNames;
		inflater = (LayoutInflater.from(this.context));
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		
		FriendViewHolder holder = null;
		if (convertView == null) {

			holder = new FriendViewHolder();
			convertView = inflater.inflate(R.layout.new_flow_invite_dialog_friends_list, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_contact_details);
			holder.nameView.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (FriendViewHolder) convertView.getTag();
		}
		String mobile_number;
		mobile_number = friendNames.get(position);
			
			// A null or empty entry sets empty text, so a recycled row does not keep the previous
			// entry.
			if (!TextUtils.isEmpty(mobile_number)) {
			holder.nameView.setText(mobile_number);
			} else {
			holder.nameView.setText("");
			}
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, giving zero rows.
		if ( friendNames != null )
			return friendNames.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the string itself, so getItem and the row text agree.
		return friendNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
}
