/*
 * Caches the three views of a time-zone row, the zone name, its GMT time text and a selection
 * icon, for the adapter to fill; it sets no listeners and keeps no state.
 */
package com.welravo.instavoice.conversation;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravo.instavoice.nbv2.R;

public class TimeZoneViewHolder extends BaseViewHolder {
    public TextView timeZoneName;
    public TextView gmtTime;
    public ImageView selectedIcon;


    public TimeZoneViewHolder(View itemView) {
        super(itemView);
        timeZoneName = (TextView) itemView.findViewById(R.id.country_time_zone);
        gmtTime = (TextView) itemView.findViewById(R.id.country_gmt_time);
        selectedIcon = (ImageView) itemView.findViewById(R.id.selected_timezone_icon);
    }
}
