/*
 * Lists contact numbers as checkable rows from which the user picks one. Each row's
 * CheckedTextView carries its position in its tag; the click listener toggles the tapped view,
 * records that position in selectedPosition (or -1 when unchecked) and unchecks the previously
 * tapped view if its tag differs. Callers read or preset the choice through getSelectedPosition
 * and setSelectedPosition.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.beans.UserContactNumbersBean;
import com.welravo.instavoice.nbv2.R;

import java.util.ArrayList;

public class GroupMembersAdapter extends SafeBaseAdapter {

	private Context context = null;    
    private ArrayList<UserContactNumbersBean> contacts = null;
    
    private LayoutInflater inflater = null;
    
    private FileLogger logger = null;
    private String logTag = "GroupMembersListAdapter";
    
    /**
     * Layout params for a zero-width, full-height child, weighted 1.0 and 0.7.
     */
    private LinearLayout.LayoutParams wideLayout = null;
    private LinearLayout.LayoutParams narrowLayout = null;
    int accentColor = 0;
	
    private View.OnClickListener itemClickListener = null;
    
    /**
     * Position of the checked row, or -1 when none; written by the click listener.
     */
    private int selectedPosition = -1;
    
    /**
     * Last view tapped; the listener unchecks it when a different position is selected.
     */
    private CheckedTextView selectedView = null;
    
    public GroupMembersAdapter(Context context, ArrayList<UserContactNumbersBean>contacts)
    {
        this.context = context;

        logger = new FileLogger();
        logger.setTag(logTag);
        
        wideLayout  = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        narrowLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.7f);

        this.contacts = contacts;
        inflater = LayoutInflater.from(this.context);
        accentColor = this.context.getResources().getColor(R.color.blue2);
        
    }
    
    public int getSelectedPosition() {
		return selectedPosition;
	}
    
    @Override
    protected View getItemView(int i, View view, ViewGroup vGroup) {

        if(contacts == null || contacts.size() == 0) {
                return view;
        }

        UserContactNumbersBean contact = null;
        
        CheckedHolder holder = null;
        // The listener is set only when a new row is inflated; the text and tag are set for every row.
        if (view == null) {
	        holder = new CheckedHolder();
	
	        view = inflater.inflate(R.layout.row, null);
	        
	        holder.checkedText = (CheckedTextView)view
	                        .findViewById(R.id.settings_account_checked_text_view);
	        
	        // The listener reads the position from the view's tag at click time, so the tag set
	        // for each bind decides which row it reports, even after the view is recycled.
	        holder.checkedText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					CheckedTextView v1 = (CheckedTextView) v;
					if(v1.isChecked()) {
						((CheckedTextView) v).setChecked(false);
						selectedPosition = -1;
					} else {
						((CheckedTextView) v).setChecked(true);
						selectedPosition = (Integer) v1.getTag();
					}
					
					// Example: tapping row 3 after row 1 sets selectedPosition to 3, and row 1's
					// tag of 1 differs, so it is unchecked. Tapping the checked row 3 again sets
					// -1, which also differs from 3, so that same view is set unchecked once more.
					if(selectedView!=null && ((Integer)selectedView.getTag()) != selectedPosition) {
						selectedView.setChecked(false);
					}
					selectedView = v1;
				}
			});
        }

        // Looked up on every bind, recycled or new, since the holder is not kept on the row.
        CheckedTextView checkedText = (CheckedTextView)view
                        .findViewById(R.id.settings_account_checked_text_view);
        contact = contacts.get(i);
        checkedText.setText(contact.getDisplayFormattedNumber());
        checkedText.setTag(i);

        return view;
    }

    public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
    
    @Override
    public int getCount() {
     
    	return contacts != null ? contacts.size(): 0;
        
    }
    @Override
    public Object getItem(int i) {
            // Does not check for a null list, unlike getCount.
            return contacts.get(i);
    }
    
    @Override
    public long getItemId(int i) {
            return i;
    }
    
}
