/*
 * Shows a user's phone numbers in a list, each row holding the formatted number and a second line
 * taken from one of two resource strings. Both strings are read once in the constructor, and
 * getView recycles rows through a RowHolder kept in the view's tag.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welravo.instavoice.beans.UserContactNumbersBean;
import com.welravo.instavoice.nbv2.R;

import java.util.ArrayList;

public class UserContactNumbersAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater inflater = null;
	private ArrayList<UserContactNumbersBean> contactNumbers = null ;
	private final String notSupportedText;
	private final String supportedText;

	public UserContactNumbersAdapter(Context c, ArrayList<UserContactNumbersBean> contactNumbers) {
		super();
		this.context = c;
		this.contactNumbers = contactNumbers;
		inflater = LayoutInflater.from(context);

		// Looked up once here so getView does not fetch them from resources for every row.
		notSupportedText = context.getResources().getString(R.string.country_not_support);
		supportedText = context.getResources().getString(R.string.country_support);
	}

	@Override
	public int getCount() {
		return contactNumbers.size();
	}

	@Override
	public Object getItem(int position) {
		return contactNumbers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0, so ids cannot tell them apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		UserContactNumbersBean usrContAdpter = contactNumbers.get(position);

		RowHolder holder = null;

		if(convertView == null){

			convertView = inflater.inflate(R.layout.phone_row, null);

			holder = new RowHolder();
			holder.phoneItemView = (TextView) convertView.findViewById(R.id.ph_item);
			holder.vmSupportView = (TextView) convertView.findViewById(R.id.vm_support_tv);
			convertView.setTag(holder);
		} else {
			holder = (RowHolder) convertView.getTag();
		}



		// The number is shown as stored; no formatting happens here.
		holder.phoneItemView.setText(usrContAdpter.displayFormattedNumber);

		// The second line is chosen by the entry's selected flag.
		if(!usrContAdpter.selected) {
			holder.vmSupportView.setText(notSupportedText);
		} else {
			holder.vmSupportView.setText(supportedText);
		}

		return convertView;
	}


	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static private class RowHolder   
	{   

		TextView phoneItemView ;
		TextView vmSupportView ;

	}   




}
