/*
 * Lists every JVM time zone ID with a GMT offset label and display name, the device's current zone
 * first. A tap stores that zone's ID and name in the engine front end and finishes with RESULT_OK;
 * either back control finishes with RESULT_CANCELED. populateTimeZones fills the list before the
 * adapter receives it.
 */
package com.welravo.instavoice;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravo.instavoice.adapter.TimeZoneAdapter;
import com.welravo.instavoice.beans.TimeZoneBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.RecyclerTouchListener;
import com.welravo.instavoice.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class TimeZoneActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backArrow;
    private LinearLayout backButton;
    private RecyclerView timeZoneRecycler;
    /**
     * The adapter and the click handler read this same list, so a tapped position indexes the
     * shown entry.
     */
    private List<TimeZoneBean> timeZoneList = null;
    private long totalRawOffset;


    @Override
    protected void onPreCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.timezone_layout);
        titleView = (TextView) findViewById(R.id.setting_tv_settings_title);
        backArrow = (ImageView) findViewById(R.id.setting_iv_leftarrow);
        backButton = (LinearLayout) findViewById(R.id.setting_ll_left_btn);
        timeZoneRecycler = (RecyclerView) findViewById(R.id.time_zone_recycler_view);
        titleView.setText(getString(R.string.select_time_zone));
        timeZoneList = new ArrayList<>();

        populateTimeZones();
        TimeZoneAdapter adapter = new TimeZoneAdapter(getApplicationContext(), timeZoneList);
        timeZoneRecycler.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        timeZoneRecycler.setLayoutManager(llm);
        timeZoneRecycler.addItemDecoration(new DividerItemDecoration(this, 1));
        timeZoneRecycler.setItemAnimator(new DefaultItemAnimator());
        timeZoneRecycler.setAdapter(adapter);
        timeZoneRecycler.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Stores the zone ID, kept in the bean's country name, and its display name in the
                // front end.
                TimeZoneBean timeZoneBean = timeZoneList.get(position);
                Engine.getInstance().getFrontEnd().setSelectedTimeZoneCountry(timeZoneBean.getCountryName());
                Engine.getInstance().getFrontEnd().setSelectedTimeZoneName(timeZoneBean.getTimeZoneName());
                setResult(RESULT_OK);
                finish();
            }
        }));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void refreshUi() {

    }

    /**
     * Labels come from the raw offset, which ignores daylight saving. Offset 19800000 ms gives 330
     * minutes, hours 5, minutes 30, label GMT+5:30; offset 3600000 gives GMT+1:0, since minutes
     * are not padded.
     */
    public void populateTimeZones(){

        // populate all time zones
        for (String id : TimeZone.getAvailableIDs()) {

            TimeZone tzone = TimeZone.getTimeZone(id);

            int   minutes = (tzone.getRawOffset() / 60000); // to get the time in minutes
            int hours = minutes / 60; // to get hour out of the time retrieved from raw offset
            minutes = minutes % 60; // getting minutes out of the time if there is any left

            String gmtTime = "GMT+"+hours+":"+minutes;

            // For -12600000 ms, truncating division gives hours -3 and minutes -30, so the first
            // label reads GMT+-3:-30; this branch drops the plus and the minutes' minus, giving
            // GMT-3:30.
            if(String.valueOf(minutes).contains("-") || String.valueOf(hours).contains("-")){
                String localMinutes = String.valueOf(minutes);
                if(String.valueOf(minutes).contains("-"))
                    localMinutes = String.valueOf(minutes).split("\\-")[1];

                gmtTime = "GMT"+hours+":"+ localMinutes;
            }
            totalRawOffset += tzone.getRawOffset();
            String timeZoneName = tzone.getDisplayName(); // to get time zone name


            TimeZoneBean timeZoneBean = new TimeZoneBean();
            timeZoneBean.setCountryName(id);
            timeZoneBean.setGmtTime(gmtTime);
            timeZoneBean.setTimeZoneName(timeZoneName);

            // getAvailableIDs returns distinct IDs, so at most one entry, the default zone, is
            // moved to index 0.
            if(id.equals(getCurrentTimeZoneId())){
                timeZoneList.add(0,timeZoneBean);
            }else {
                timeZoneList.add(timeZoneBean);
            }
        }
    }

    /**
     * Returns the ID of the default time zone, the one Calendar.getInstance uses.
     */
    public String getCurrentTimeZoneId(){
        return Calendar.getInstance().getTimeZone().getID();
    }



}
