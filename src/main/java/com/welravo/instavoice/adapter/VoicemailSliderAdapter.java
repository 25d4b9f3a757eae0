/*
 * Supplies the pages of a ViewPager slider, inflating one fixed layout per position and removing
 * it again when the pager destroys that page. The page count is fixed by the constructor.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welravo.instavoice.nbv2.R;

public class VoicemailSliderAdapter extends PagerAdapter {

    private Context context;
    private View currentView;
    private int pageCount;

    public VoicemailSliderAdapter(Context context, int pageCount) {
        this.context = context;
        this.pageCount = pageCount;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of each slider layout to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Positions 0 and 1 always get their own layouts; the third layout is inflated only at
        // position 2, and only when pageCount is 3.
        if (position == 0) {
            currentView = LayoutInflater.from(context).
                    inflate(R.layout.enable_voicemail_slider_one, container, false);
        }

        if (position == 1) {
            currentView = LayoutInflater.from(context).
                    inflate(R.layout.enable_voicemail_slider_two, container, false);
        }

        if (position == 2 && pageCount == 3) {
            currentView = LayoutInflater.from(context).
                    inflate(R.layout.enable_voicemail_slider_three, container, false);
        }

        // The page is added to the container and returned as its key, which isViewFromObject then
        // compares by identity.
        container.addView(currentView);
        return currentView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }
}
