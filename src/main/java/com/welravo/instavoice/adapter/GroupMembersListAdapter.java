/*
 * Shows a list of the user's phone numbers, each row with the number, its carrier, a verified mark
 * or a verify button, and a delete button. getItemView builds or recycles a row through
 * SecondaryNumberHolder, then sets each control from the UserContactNumbersBean at that position.
 * The verify and delete buttons carry their position as a tag and share one click listener, which
 * can tell them apart by the view and its tag. The primary number reported by the Engine front end
 * gets no visible delete button.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.beans.UserContactNumbersBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.ResourceCache;

import java.util.ArrayList;

public class GroupMembersListAdapter extends SafeBaseAdapter {
    private Context context = null;
    private ArrayList<UserContactNumbersBean> contacts = null;
    private LayoutInflater inflater = null;
    private FileLogger logger = null;
    private String logTag = "GroupMembersListAdapter";



    private LinearLayout.LayoutParams wideParams = null;
    private LinearLayout.LayoutParams narrowParams = null;
    int accentColor = 0;
    private View.OnClickListener clickListener = null;

    public GroupMembersListAdapter(Context  ctx,
            ArrayList<UserContactNumbersBean> items,
                                   View.OnClickListener listener) {
        context = ctx;
        logger = new FileLogger();
        this.logger.setTag(logTag);

        wideParams =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        narrowParams =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.7f);

        contacts = items;
        inflater = LayoutInflater.from(context);
        accentColor = context.getResources().getColor(R.color.blue2);
        this.clickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return (contacts != null ? contacts.size() : 0);
    }

    @Override
    public Object getItem(int arg0) {
        return contacts.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        SecondaryNumberHolder holder = null;
        // Child views are looked up once for each inflated row and kept in the holder stored in
        // the row's tag.
        if (convertView == null) {
            holder = new SecondaryNumberHolder();
            convertView = inflater.inflate(R.layout.secondary_number_list, null);
            holder.phoneNumber = (TextView) convertView
                    .findViewById(R.id.secondary_phone_number);
            holder.verifiedIcon = (ImageView) convertView
                    .findViewById(R.id.secondary_number_verified);
            holder.verifyButton = (Button) convertView
                    .findViewById(R.id.verify_secondary_number);
            holder.deleteButton = (ImageView) convertView
                    .findViewById(R.id.delete_secondary_number);
            holder.carrier = (TextView)convertView.findViewById(R.id.secondary_number_selected_carrier);
            convertView.setTag(holder);
        } else {
            holder = (SecondaryNumberHolder) convertView.getTag();
        }
        UserContactNumbersBean numbersBean = contacts.get(position);
        holder.phoneNumber
                .setText(ResourceCache.getCachedString(context, numbersBean.contactNumber, numbersBean.contactNumber));
        // Reset to visible on every bind because a recycled row may still have it hidden from
        // showing the primary number.
        holder.deleteButton.setVisibility(View.VISIBLE);

        // Unverified numbers show the verify button. Verified ones show the verified icon and make
        // the button INVISIBLE, so it still takes up its space in the row.
        if (!numbersBean.verified) {
            holder.verifyButton.setVisibility(View.VISIBLE);
            holder.verifiedIcon.setVisibility(View.GONE);
        } else {
            holder.verifiedIcon.setVisibility(View.VISIBLE);
            holder.verifyButton.setVisibility(View.INVISIBLE);
        }

        // The primary number cannot be deleted
        if (Engine.getInstance().getFrontEnd().getPrimaryNumber().equals(numbersBean.contactNumber)) {
            holder.deleteButton.setVisibility(View.INVISIBLE);
        }
        // Tags are refreshed on every bind so a recycled row reports its current position to the
        // shared listener.
        holder.verifyButton.setTag(position);
        holder.verifyButton.setOnClickListener(clickListener);
        holder.deleteButton.setTag(position);
        holder.deleteButton.setOnClickListener(clickListener);

        holder.carrier.setText(AppUtils.getCarrierName(numbersBean.contactNumber));

        return convertView;
    }



}
