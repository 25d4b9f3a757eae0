/*
 * Base for row holders outside RecyclerView that keeps a Context for icon lookups. setIconResource
 * loads a drawable through BitmapCache and also stores its resource id as the view's tag.
 */
package com.welravo.instavoice.conversation;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravo.instavoice.utility.BitmapCache;

public class StickerHolder {
    private Context context;
    public TextView dateText;
    public TextView locationText;

    StickerHolder(Context context) {
        this.context = context;
    }

    protected void setIconResource(ImageView imageView, int resid) {
        imageView.setImageDrawable(BitmapCache.getIconDrawable(resid, this.context));
        imageView.setTag(resid);
    }

}
