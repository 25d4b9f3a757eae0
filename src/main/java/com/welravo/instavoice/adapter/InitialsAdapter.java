/*
 * Builds rows that alternate by position between a coloured initial badge and a contact image,
 * whatever string sits at that position. The list only sets the row count; getView never reads the
 * strings. Row views are reused through a holder kept in the row's tag.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravo.instavoice.nbv2.R;

import java.util.ArrayList;

public class InitialsAdapter extends BaseAdapter {

    private class InitialsHolder
    {
        TextView initialText;
        ImageView contactImage;
    }

    ArrayList<String> items;
    Context context;
    
    public InitialsAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        // Expects a non-null list.
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }
    public long getItemId(int position) {
        // The id is the first index of an equal string, so duplicates share the id of their first
        // occurrence: "A", "B", "A" give ids 0, 1, 0.
        return items.indexOf(getItem(position));

    }
    public View getView(int position, View view, ViewGroup parent) {
        // The inflater is fetched from the context on every call.
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        InitialsHolder holder = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.home_chat_audiomsg, null);
            holder = new InitialsHolder();
            holder.initialText = (TextView) view.findViewById(R.id.contact_initial);
            holder.contactImage = (ImageView)view.findViewById(R.id.contact_image);
            view.setTag(holder);
        } else {
            holder = (InitialsHolder)view.getTag();
        }

        
        // Even positions show the badge, odd ones the image; both visibilities are set each time
        // so a recycled row never keeps the other state.
        if (position%2 == 0) {
            holder.initialText.setVisibility(View.VISIBLE);

            // mutate gives this view's background its own state, so setting its colour does not
            // change other views sharing the same drawable.
            GradientDrawable mDrawable =(GradientDrawable)holder.initialText.getBackground().mutate();
        	int color = 0;
    			color = Color.rgb(122,255,162);
               mDrawable.setColor(color);

               mDrawable.invalidateSelf();

            holder.contactImage.setVisibility(View.GONE);
        } else {
            holder.contactImage.setVisibility(View.VISIBLE);
            holder.initialText.setVisibility(View.GONE);
        }

        return view;
    }
}
