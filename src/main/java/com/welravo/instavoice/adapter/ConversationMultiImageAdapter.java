/*
 * Binds image file paths to list rows and decodes each bitmap synchronously every time a row is
 * bound. Clicks on the image or clear button go to the caller's listener, which reads the row
 * index from the view tag. In mode 2 the image tag is replaced by the caller-supplied position, a
 * long-click listener is added, and each touch stores the row index in AppUtils.invalidIndex. That
 * lets the listeners know both the message position and which image was touched.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.BitmapCache;

import java.util.ArrayList;

/**
 * Shows images loaded from file paths. mode 1 uses the composer layout with a clear button; mode
 * 2 uses the display layout with long-click and touch tracking.
 */
public class ConversationMultiImageAdapter extends SafeBaseAdapter {

    private String tag = "ConversationMultiImageAdapter";
    private ArrayList<String> imagePaths = null;
    private Context context = null;
    private FileLogger logger = null;
    private LayoutInflater inflater = null;
    private View.OnClickListener clickListener = null;
    private View.OnLongClickListener longClickListener = null;
    private int mode = -1;
    /**
     * A single value from the caller, stored as the tag of every image in mode 2, unlike the
     * per-row index.
     */
    private int position = -1;

    /**
     * The logger tag is set only when Engine.debugLog is on. imagePaths may be null, in which case
     * getCount is 0.
     */
    public ConversationMultiImageAdapter(Context context, ArrayList<String> imagePaths, View.OnClickListener itemClick, View.OnLongClickListener longClickListener, int mode, int position) {
        logger = new FileLogger();
        if (Engine.debugLog)
            logger.setTag(tag);
        this.context = context;
        this.imagePaths = imagePaths;
        this.clickListener = itemClick;
        this.longClickListener = longClickListener;
        this.mode = mode;
        this.position = position;
        if (imagePaths != null && Engine.debugLog)
            logger.logDebug("ConversationMultiImageAdapter() : imageList size is " + imagePaths.size());

        inflater = LayoutInflater.from(context);

    }

    @Override
    public View getItemView(final int index, View convertView,
                            final ViewGroup parent) {

        ImageHolder imageHolder = null;
        View view = convertView;
        if (view == null) {
            imageHolder = new ImageHolder();
            // The layout is chosen only at inflate time, so a reused view keeps it. That holds
            // because mode is fixed for the adapter's lifetime.
            if (mode == 1) {
                view = inflater.inflate(R.layout.conv_multi_image_list, null);
            } else {
                view = inflater.inflate(R.layout.disp_multi_image_list, null);
            }
            imageHolder.image = (ImageView) view
                    .findViewById(R.id.conversation_multi_image_gallery_show_image);

            imageHolder.clearButton = (ImageView) view
                    .findViewById(R.id.conversation_multi_image_iv_gallery_clear_image);

            view.setTag(imageHolder);
        } else {
            imageHolder = (ImageHolder) view.getTag();
        }

        // If decoding runs out of memory, the image is cleared and the row is still set up with
        // listeners, tags and mode setup.
        try{
            // The bitmap is not cached here, so scrolling decodes the file again for each bind.
            imageHolder.image.setImageBitmap(AppUtils
                    .loadBitmapFile(imagePaths.get(index)));
        } catch(OutOfMemoryError e){
            imageHolder.image.setImageBitmap(null);
        }

        // Index tags are set only when a click listener exists. In mode 2 the image tag is then
        // overwritten with position, so a mode 2 image click reads position instead.
        if (clickListener != null) {
            imageHolder.image.setOnClickListener(clickListener);
            imageHolder.clearButton.setOnClickListener(clickListener);
            imageHolder.image.setTag(index);
            imageHolder.clearButton.setTag(index);
        }

        if (mode == 1) {
            imageHolder.clearButton.setVisibility(View.VISIBLE);
            imageHolder.clearButton.setImageDrawable(BitmapCache.getIconDrawable(
                    R.drawable.texm_msg_keypad_cancel, context
                            .getApplicationContext()));

        } else if (mode == 2) {
            imageHolder.clearButton.setVisibility(View.GONE);
            imageHolder.image.setOnLongClickListener(longClickListener);
            imageHolder.image.setTag(position);
            imageHolder.image.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // The index is recorded on every touch event. Returning false leaves the event
                    // unconsumed, so the view's click and long-click handling still run after it.
                    AppUtils.invalidIndex = index;
                    return false;
                }
            });
        }

        return view;
    }

    @Override
    public int getCount() {
        if (imagePaths != null)
            return imagePaths.size();
        return 0;
    }

    @Override
    public Object getItem(int index) {
        return imagePaths.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    /**
     * Holds the two image views of one row, cached when the row is inflated.
     */
    private class ImageHolder {

        ImageView image;
        ImageView clearButton;
    }

}
