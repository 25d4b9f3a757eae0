/*
 * Pages through a list of image file paths, one full-screen zoomable view per page. For each page
 * the pager asks for, instantiateItem inflates the layout, hands its image view and the page's
 * path to an ImageCompressTask running in the background, and adds the view to the container;
 * destroyItem removes it again. The inflated root view is the page key, and both isViewFromObject
 * and destroyItem cast it to RelativeLayout, so the layout's root must be one.
 */
package com.welravo.instavoice.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welravo.instavoice.TouchImageView;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    ArrayList<String> imagePaths=new ArrayList<String>();
    Activity activity;
    private LayoutInflater inflater = null;
    /**
     * Holds only the view made by the latest instantiateItem call, so it does not track the page
     * on screen.
     */
    private TouchImageView imageView = null;

    public ImagePagerAdapter(Activity _activity, ArrayList<String> _imagePaths){
        activity = _activity;
        imagePaths = _imagePaths;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @SuppressLint("NewApi")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the view is added to the container by hand below, after
        // the task has started.
        View view = inflater.inflate(R.layout.popup_fullscreen, container, false);
        imageView = (TouchImageView) view.findViewById(R.id.popup_fullscreen_imgDisplay);
        try {
		    ImageCompressTask ic = new ImageCompressTask(imageView, imagePaths.get(position), activity);
			  // From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor
			  // lets several pages load at once; older versions keep plain execute().
			  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			    ic.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			  } else {
			    ic.execute();
			  }
            } catch (OutOfMemoryError oom) {
                // The page is still added below, just without an image.
                AppUtils.showOutOfMemoryDialog(activity,false);
            } catch (Exception e) {
                if (Engine.debugLog) Engine.getInstance().getLogger().logError("Exception in PopUpImageAdapter " + e.toString());
            }
        ((ViewPager) container).addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }
}
