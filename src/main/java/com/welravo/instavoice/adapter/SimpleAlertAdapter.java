/*
 * Shows an array of strings as one text row each, for a list inside an alert. Rows are recycled
 * through a holder kept in the view's tag.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welravo.instavoice.nbv2.R;

/**
 * Just a normal adapter to display data on the list for the Alert
 * 
 */
public class SimpleAlertAdapter extends SafeBaseAdapter {

	private LayoutInflater inflater = null;
	private Context context = null;
	private String[] items = null;

	
	public SimpleAlertAdapter(Context c, String[] list) {
		this.items = list;
		this.context = c;
		// Made once here and reused for every row.
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		
		ItemHolder holder = null;
		if ( convertView == null ) {
			convertView = inflater.inflate(R.layout.simple_alert_list, null);
			holder = new ItemHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.simple_alert_tv_item_name);
			
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// Goes through getItem, so the row text matches what the adapter reports for that
		// position.
		String item = (String)getItem(position);
		holder.nameView.setText(item);
		
		return convertView;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// Every item has id 0, so ids cannot tell rows apart.
		return 0;
	}

	private class ItemHolder {
		TextView  nameView;
	}

}
