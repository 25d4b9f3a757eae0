/*
 * Feeds a list of carrier name strings into list rows and supplies a fast-scroll index of the 26
 * letters A to Z. getSections gives the letters, getPositionForSection maps a letter index to a
 * row, and getView reuses each row's inflated views through a holder stored in the row's tag.
 * setItems swaps the list and resets the two marker positions, one of which getView compares
 * against to decide whether to show the bold divider.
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
import com.welravo.instavoice.utility.PrefixMatcher;

import java.util.ArrayList;

/**
 * Custom adapter for the carrier list.
 */
public class CarrierSectionAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Backing list; it may be null, in which case getCount reports 0 and getItem returns null.
     */
    ArrayList<String> items = null;
    /**
     * Section letters; a section index is a position in this string, so index 2 is C.
     */
    private String alphabet= "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private LayoutInflater inflater;
    private int sectionPosition = -1;
    /**
     * getView shows the bold divider only on the row equal to this value, and never on row 0; -1
     * matches no row.
     */
    private int dividerPosition = -1;

    public CarrierSectionAdapter(Context context, ArrayList<String> data) {
        inflater = LayoutInflater.from(context);
        items = data;

    }

    /**
     * The given list is stored as is, and no change notification is sent here.
     */
    public void setItems(ArrayList<String> items) {
        this.dividerPosition = -1;
        this.sectionPosition= -1;
        this.items = items;
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }
    /**
     * Every row reports id 0.
     */
    public long getItemId(int position) {
        return 0;

    }

    /**
     * Caches the two child views of a row so a recycled row skips findViewById.
     */
    private static class CarrierHolder
    {
        TextView nameText;
        View divider;
    }

    /**
     * Searches from letter i back toward "A" and returns the first item whose first character
     * prefix-matches that letter at a position above 4. Null and empty names are skipped. It returns 0 when
     * nothing matches, for example for "C" with no C or B or A names beyond row 4.
     */
    public int getPositionForSection(int i) {
        for (int x = i; x >= 0; --x) {
            // For each letter the rows are scanned from the top, so the earliest matching row past
            // row 4 wins before the next lower letter is tried.
            for (int y = 0; y < getCount(); ++y) {
                String carrierName = (String)getItem(y);
                if (carrierName == null || carrierName.isEmpty()) {
                    continue;
                }

                String initial = String.valueOf(carrierName.charAt(0));
                String newSection = String.valueOf(alphabet.charAt(x));
                if (PrefixMatcher.isPrefixMatch(initial, newSection) && y > 4) {
                    return y;
                }
            }

        }
        return 0;
    }

    public int getSectionForPosition(int i) {
        return 0;
    }

    public Object[] getSections() {
        // Builds a new 26-entry array of one-letter strings on each call, in the same order as
        // alphabet.
        String[] sections = new String[alphabet.length()];
        for (int i = 0 ; i < alphabet.length(); i++)
            sections[i]= String.valueOf(alphabet.charAt(i));
        return sections;
    }


    public View getView(int position, View view, ViewGroup vGroup) {
        CarrierHolder holder = null;
        // Reads items directly, so unlike getItem this expects a non-null list and a valid
        // position.
        String carrierText = (String)items.get(position);
        if (view == null) {
            view = inflater.inflate(R.layout.carrier_selector, null);
            holder = new CarrierHolder();
            holder.nameText = (TextView)view.findViewById(R.id.carrier_name);
            holder.divider = view.findViewById(R.id.bold_divider);
            view.setTag(holder);

        } else {
            holder = (CarrierHolder)view.getTag();
        }

        if (position == dividerPosition && position != 0) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        holder.nameText.setText(carrierText);
        return view;
    }
}
