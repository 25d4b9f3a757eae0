/*
 * Base for list adapters whose subclasses build rows in getItemView. getView wraps that call so an
 * error while building a row is logged, when debug logging is on, instead of propagating; an
 * OutOfMemoryError also resets the bitmap caches. In either failure case the view passed in is
 * returned, which may be null.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.utility.BitmapCache;

/**
 * Adapter for safe use of the listview objects.
 */
public abstract class SafeBaseAdapter extends BaseAdapter {
    protected Context context = null;
    protected int mode = 0;

    /**
     * These defaults report an empty list; subclasses override them.
     */
    public int getCount(){return 0;};
    public Object getItem(int i){return null;};
    public long getItemId(int i){return 0;};

    protected abstract View getItemView(int i, View view, ViewGroup vGroup);

    public View getView(int i, View view, ViewGroup vGroup)
    {
        try{
            view = getItemView(i,view, vGroup);
        }
        catch (OutOfMemoryError e)
        {
            if (Engine.debugLog)
            {
                Engine.getInstance().getLogger().logError("getView(): OutOfMemoryError " + e.getMessage());
            }
            BitmapCache.resetCaches();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            if (Engine.debugLog)
            {
                Engine.getInstance().getLogger().logError("getView(): " + e.getMessage());
            }
        }
        return view;
    }
}
