/*
 * Shows a profile's contact numbers, one row per entry, each with its formatted number and a
 * phone-type label. Rows are built through SafeBaseAdapter's getView, which calls getItemView and
 * catches errors thrown from it.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;

import java.util.ArrayList;

public class ContactNumbersAdapter extends SafeBaseAdapter {
    private Context context = null;        
    private LayoutInflater inflater = null;
    
    int accentColor = 0;
	
    private ArrayList<ProfileContactInfo> contacts = null;
    
    public ContactNumbersAdapter(Context context, ArrayList<ProfileContactInfo>contacts)
    {
        this.context = context;
        
        inflater = LayoutInflater.from(this.context);
        accentColor = this.context.getResources().getColor(R.color.blue2);
        this.contacts = contacts;
    }
    
    @Override
    protected View getItemView(int i, View view, ViewGroup vGroup) {
        
        // With no contacts, the passed-in view, which may be null, is returned unchanged.
        if(contacts == null || contacts.size() == 0) {
                return view;
        }
        
        ProfileContactInfo contact = null;
        
        ContactHolder holder = null;
        // A new row is inflated only when none is passed in; the number, label and tag are set
        // on every row, recycled or new.
        if (view == null) {
            view = inflater.inflate(R.layout.list_contact_for_ring, null);
        }
        {
            // A new holder is built on every bind and its views are looked up each time; it is not
            // stored on the row.
            holder = new ContactHolder();
            
            holder.numberText = (TextView)view
                            .findViewById(R.id.mob_number_ring);
            holder.typeText = (TextView)view.findViewById(R.id.mob_type_ring);
            
            contact = contacts.get(i);
            holder.numberText.setText(contact.formattedNumber);
            holder.typeText.setText(AppUtils.getPhoneTypeLabel(contact.getSubType()));
            // The row index is kept on the number view's tag.
            holder.numberText.setTag(i);
        }
        
        return view;
    }
        
    @Override
    public int getCount() {
     
        return contacts != null ? contacts.size() : 0;
        
    }
    @Override
    public Object getItem(int i) {
            // Unlike getCount, this does not check for a null list.
            return contacts.get(i);
    }
    @Override
    public long getItemId(int i) {
            // The position serves as the id.
            return i;
    }
    
}
