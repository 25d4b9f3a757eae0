/*
 * Lists string options in a single-choice list, marking the one that equals the user's record
 * time, ignoring case, with a highlight colour and a visible icon. getItemView reuses rows through
 * a holder kept in the view's tag, while getCount, getItem and getItemId read straight from the
 * options list.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.nbv2.R;

import java.util.ArrayList;

/**
 * The List Adapter will list all the options available for 
 * Recording the sound length. The option matching the user's
 * current record time is highlighted.
 * This list is for layout where single choice will be displayed.
 */
public class SettingsListAdapter extends SafeBaseAdapter{
	
	private ArrayList<String> options = null;
	private Context context = null;
	private UserSettingsBean settings = null;

	/**
	 * Constructor for the List adapter
	 * 
	 */
	public SettingsListAdapter(Context cxt, ArrayList<String> str,UserSettingsBean usrSttngBn) {
		this.context = cxt;
		this.options = str;
		this.settings = usrSttngBn;
	}

	@Override
	public View getItemView(int position, View v, ViewGroup parent) {
		SettingsViewHolder holder = null;
		LayoutInflater inflater = null;

		// Inflates only when there is no view to recycle; the holder goes into the tag so recycled
		// rows skip the findViewById lookups.
		if(v == null){
			holder = new SettingsViewHolder();
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.settings_list,null);

			holder.labelView = (TextView)v.findViewById(R.id.settings_list_listview);
			holder.selectedIcon = (ImageView)v.findViewById(R.id.settings_list_iv_selected);
			v.setTag(holder);
		} else {
			holder = (SettingsViewHolder)v.getTag();
		}

		
		holder.labelView.setText(options.get(position));
		// With no settings the colour and icon are left untouched, so a recycled row keeps the
		// look of the position it showed before.
		if(settings !=null)
		{
			// Both branches set colour and icon so a recycled row carries no stale mark, e.g.
			// options "30 sec" and "60 sec" with a record time of "60 SEC" mark only the second.
			if(options.get(position).equalsIgnoreCase(settings.getRecordTime()))
			{
				holder.labelView.setTextColor(context.getResources().getColor(R.color.receiverAudioMsg));
				holder.selectedIcon.setVisibility(View.VISIBLE);
			}
			else {				
				holder.labelView.setTextColor(context.getResources().getColor(R.color.gray));	
				holder.selectedIcon.setVisibility(View.GONE);
			}
		}
		
		return v;
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the list changes.
		return position;
	}
	
	private class SettingsViewHolder
	{
		TextView labelView ;
		ImageView selectedIcon ;
	}
}
