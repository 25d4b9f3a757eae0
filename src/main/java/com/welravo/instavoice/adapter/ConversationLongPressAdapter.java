/*
 * Lists long-press option labels. Each row has an icon found in iconMap under the exact label
 * text. getView inflates or reuses an OptionViewHolder, sets the label, and loads the mapped
 * drawable id through BitmapCache.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welravo.instavoice.conversation.OptionViewHolder;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.BitmapCache;

import java.util.ArrayList;
import java.util.HashMap;

public class ConversationLongPressAdapter extends BaseAdapter {

    private Context context = null;
    private ArrayList<String> names = null;
    private HashMap<String, Integer> iconMap = null;

    public ConversationLongPressAdapter(Context context,
                                        ArrayList<String> nameList, HashMap<String, Integer> iconMap) {

        this.context = context;
        this.iconMap = iconMap;
        this.names = nameList;

    }

    /**
     * The drawable comes from BitmapCache for the given resource id and this adapter's context.
     */
    private void setIcon(ImageView icon, int imageId) {
        icon.setImageDrawable(BitmapCache.getIconDrawable(imageId, context));
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        OptionViewHolder viewHolder;
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.conv_longpress_list_item, null);
            viewHolder = new OptionViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (OptionViewHolder) view.getTag();
        }
        final String value = names.get(position);
        // The Integer map value is unboxed to an int, so a label with no entry in iconMap throws
        // NullPointerException here.
        int drawable = iconMap.get(value);
        setIcon(viewHolder.icon, drawable);
        viewHolder.optionText.setText(value);

        return view;
    }
}
