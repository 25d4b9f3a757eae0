/*
 * Lists state names and supports letter-by-letter fast scrolling through SectionIndexer. Rows
 * reuse the country row layout and CountryRowHolder, with the code and flag views hidden so only
 * the name shows. The sections are the letters A to Z; getPositionForSection scans the list for a
 * name starting with the requested letter, and getSectionForPosition answers 0 for every position.
 * The list is typed as BaseBean, but each entry is cast to StatesBean when read.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TableRow;
import android.widget.TextView;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.StatesBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.PrefixMatcher;

import java.util.ArrayList;

public class StatesIndexAdapter extends SafeBaseAdapter implements SectionIndexer  {
	private Context context = null;
	private ArrayList<BaseBean> states = null;
	private LayoutInflater inflater = null;
	private FileLogger logger = null;
	/**
	 * Section i is the letter at index i, so section 0 is A and section 25 is Z.
	 */
	private String alphabet =  "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private String TAG = "StateListAdapter";


	public StatesIndexAdapter(Context c, ArrayList<BaseBean> states) {
		this.context = c;
		this.states = states;
		logger = new FileLogger();
		logger.setTag(TAG);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {

		CountryRowHolder holder = null ;

		if ( states == null || states.size() <= 0 ) {
			if ( Engine.debugLog ) 
				logger.logError("getView() : state list is null");

			// A null or empty list builds no row; the error is logged only when debug logging is
			// on.
			return null;
		}

		if ( convertView == null ) {
			holder = new CountryRowHolder();
			convertView = inflater.inflate(R.layout.country_list, null);
			holder.codeView = (TextView)convertView.findViewById(R.id.tv_countrycode);
			holder.codeView.setVisibility(View.GONE);
			holder.nameView = (TextView)convertView.findViewById(R.id.tv_countryname);
			holder.flagView = (ImageView)convertView.findViewById(R.id.iv_flag);
			// Weight 1 with MATCH_PARENT width lets the name fill the space left by the hidden
			// code and flag.
			TableRow.LayoutParams parms = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, (float) 1.0);
			holder.nameView.setLayoutParams(parms);
			holder.flagView.setVisibility(View.GONE);
			holder.nameView.setVisibility(View.VISIBLE);
			holder.codeView.setVisibility(View.GONE);
			holder.codeView.setGravity(Gravity.LEFT);

			convertView.setTag(holder);
		} else {			
			holder = (CountryRowHolder) convertView.getTag();
		}

		StatesBean state = (StatesBean) states.get(position);
		holder.nameView.setText(state.getStateName());

		return convertView;
	}

	@Override
	public int getCount() {
		return states.size();
	}

	@Override
	public Object getItem(int position) {
		return states.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Section must be 0 to 25, or alphabet.charAt throws. For each letter from the requested one
	 * back to A, it scans the whole list and returns the first matching index above 4, so matches
	 * among the first five entries are passed over; if no letter yields one, it returns 0.
	 * Example: asking for C when no name starts with C but a name starting with B sits at index 7
	 * returns 7. Each letter costs a full pass, so up to 26 passes in all.
	 */
	@Override
	public int getPositionForSection(int section) {
		// Falls back to earlier letters when no state starts with the requested one
		for (int i = section; i >= 0; i--) {			
			for (int j = 0; j < getCount(); j++) {
				StatesBean sb = (StatesBean) getItem(j);
				// Entries without a name never match.
				if (sb==null || sb.getStateName() == null)
					continue;
				// Only the name's first character is compared with the section letter.
				if (PrefixMatcher.isPrefixMatch(String.valueOf(
						sb.getStateName().charAt(0)),
						String.valueOf(alphabet.charAt(i)))) {
					if(j > 4)
						return j;
					else
						continue;					
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position maps to section 0, the letter A.
		return 0;
	}

	@Override
	public Object[] getSections() {
		// Built anew on each call, one single-letter string per section.
		String[] sections = new String[alphabet.length()];
		for (int i = 0; i < alphabet.length(); i++) {
			sections[i] = String.valueOf(alphabet.charAt(i));
		}
		return sections;
	}

}
