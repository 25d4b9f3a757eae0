/*
 * Supplies one emoticon set to a grid, chosen by the type passed in, from the shared
 * EmoticonManager instance, which also gives the count. Each call builds a fresh cell and never
 * reuses convertView. When shouldSkipEmoticons is true the cell is a size-30 TextView holding that
 * position's code; otherwise it is an inflated row_customgrid image showing the drawable id for
 * that position.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.EmoticonManager;

public class CustomGridAdapter extends SafeBaseAdapter {
	private Context context;
	private int gridType = 0;
	EmoticonManager gridHelper;
	public CustomGridAdapter(Context context, int type) {
		this.context = context;
		gridType = type;
		gridHelper = EmoticonManager.getInstance();
	}
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		View rowView;
		if(gridHelper.shouldSkipEmoticons()) {
			TextView v = new TextView(context);
			rowView = v;
			v.setTextSize(30);
			v.append(gridHelper.getCode(gridType, position));
		} else {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = new View(context);

			rowView = inflater.inflate(R.layout.row_customgrid, null);
			ImageView imageView = (ImageView) rowView
					.findViewById(R.id.grid_item_image);
			imageView.setImageResource(gridHelper.getIdAt(gridType, position));
		}
		return rowView;
	}

	@Override
	public int getCount() {
		return gridHelper.getCount(gridType);
	}

	@Override
	public Object getItem(int position) {
		// The item and its id are both just the position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
