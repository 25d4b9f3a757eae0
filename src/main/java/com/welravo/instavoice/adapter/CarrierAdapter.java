/*
 * Feeds a ListView of carriers that shows each carrier's network name, a bold divider above the
 * first carrier whose display order is 999, and a letter index for fast scrolling. getView finds
 * the divider row by comparing each carrier with previousDisplayOrder, the order of the row it
 * bound last; both fields persist across calls until setCarriers resets them.
 * getPositionForSection searches only the 999 entries for a name starting with the section letter,
 * falling back to earlier letters.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.utility.PrefixMatcher;

import java.util.ArrayList;

public class CarrierAdapter extends BaseAdapter implements SectionIndexer {

    ArrayList<CarrierResp> carriers = null;
    private LayoutInflater inflater;

    /**
     * There are 26 letters; section index i corresponds to getSections()[i] and to charAt(i) here.
     */
    private String sectionLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    static private class CarrierViewHolder {
        TextView carrierName;
        View divider;
    }

    /**
     * Display order of the row bound by the previous getView call; -1 means no row has been bound
     * yet.
     */
    private int previousDisplayOrder = -1;
    /**
     * Position of the first 999 row seen; -1 means not found yet, and once set it stays until
     * setCarriers.
     */
    private int dividerPosition = -1;

    public CarrierAdapter(Context context, ArrayList<CarrierResp> carriers) {
        this.inflater = LayoutInflater.from(context);
        this.carriers = carriers;
    }

    /**
     * Clears the divider state so it is recomputed for the new list; it does not refresh the list
     * itself.
     */
    public void setCarriers(ArrayList<CarrierResp> carriers) {
        dividerPosition = -1;
        previousDisplayOrder = -1;
        this.carriers = carriers;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CarrierViewHolder holder;
        final CarrierResp carrier = carriers.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.carrier_selector, null);

            holder = new CarrierViewHolder();
            // Creates a ViewHolder and store references to the two children
            // views
            holder.carrierName = (TextView) convertView.findViewById(R.id.carrier_name);
            holder.divider = (View) convertView.findViewById(R.id.bold_divider);

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews
            holder = (CarrierViewHolder) convertView.getTag();
        }

        // Example: with orders [1, 2, 999, 999] bound top to bottom, position 2 is the first 999
        // following a non-999 row, so dividerPosition becomes 2.
        if (dividerPosition == -1 && previousDisplayOrder != 999 && carrier.getDisplay_order() == 999) {
            dividerPosition = position;
        }

        // Position 0 is excluded so a list that starts with 999 carriers gets no divider at the
        // very top.
        if (position == dividerPosition && position != 0) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }


        holder.carrierName.setText(carrier.getNetwork_name());
        // Recorded after binding so the next getView call compares against this row.
        previousDisplayOrder = carrier.getDisplay_order();

        return convertView;
    }

    @Override
    public int getCount() {

        int count = (carriers != null) ? carriers.size() : 0;
        return count;
    }

    @Override
    public Object getItem(int position) {

        return (carriers != null) ? carriers.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getPositionForSection(int section) {
        // If there is no item for current section, previous section will be
        // selected
        for (int i = section; i >= 0; i--) {
            // The outer loop walks from the requested letter back toward A; each pass scans every
            // item from the start.
            for (int j = 0; j < getCount(); j++) {
                CarrierResp item = (CarrierResp) getItem(j);

                // Only carriers with display order 999 take part in section lookup.
                if (item.getDisplay_order() == 999) {
                    if (item != null && item.getNetwork_name() != null) {
                        if (PrefixMatcher.isPrefixMatch(String.valueOf(item.getNetwork_name().charAt(0)), String
                                .valueOf(sectionLetters.charAt(i)))) {
                            // Matches at index 4 or below are ignored, and the search moves on.
                            // For example, a B match at index 7 returns 7, while a B match only at
                            // index 3 falls through to letter A.
                            if (j > 4)
                                return j;
                        }
                    }
                }
            }
        }
        // With no usable match for this letter or any earlier one, the list jumps to the top.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {

        return 0;
    }

    @Override
    public Object[] getSections() {
        // Builds one single-letter string per letter each time this is called.
        String[] sections = new String[sectionLetters.length()];
        for (int i = 0; i < sectionLetters.length(); i++)
            sections[i] = String.valueOf(sectionLetters.charAt(i));
        return sections;
    }
}
