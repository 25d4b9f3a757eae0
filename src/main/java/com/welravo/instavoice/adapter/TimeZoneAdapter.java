/*
 * Shows time zones in a RecyclerView, one row per TimeZoneBean with its country name and GMT time.
 * It marks the row whose country name matches the one the Engine front end has stored.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welravo.instavoice.beans.TimeZoneBean;
import com.welravo.instavoice.conversation.TimeZoneViewHolder;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;

import java.util.List;

public class TimeZoneAdapter extends RecyclerView.Adapter<TimeZoneViewHolder> {

    Context context;
    private List<TimeZoneBean> timeZones;

    public TimeZoneAdapter(Context context, List<TimeZoneBean> timeZones) {
        this.context = context;
        this.timeZones = timeZones;
    }

    @Override
    public int getItemCount() {
        return timeZones.size();
    }

    @Override
    public TimeZoneViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Inflated against the parent without attaching it, so the row gets the parent's layout
        // params and RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.time_zone_list_item, parent, false);
        TimeZoneViewHolder viewHolder = new TimeZoneViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TimeZoneViewHolder holder, int position) {
        TimeZoneBean timeZoneBean = timeZones.get(position);
        holder.timeZoneName.setText(timeZoneBean.getCountryName());
        holder.gmtTime.setText(timeZoneBean.getGmtTime());
        // The icon is hidden first because holders are reused. It is then shown only when the
        // country name exactly equals the stored time-zone country name.
        holder.selectedIcon.setVisibility(View.GONE);
        if (timeZoneBean.getCountryName().equals(Engine.getInstance().getFrontEnd().getTimeZoneCountryName())) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        }
    }
}
