/*
 * Adds the day label, found by id inside the given parent, to the icon helper from StickerHolder.
 */
package com.welravo.instavoice.conversation;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welravo.instavoice.nbv2.R;

public class DayStickerHolder extends StickerHolder {

    public TextView dayStickerText = null;

    public DayStickerHolder(FrameLayout parent, Context context) {
        super(context);
        dayStickerText = (TextView) parent.findViewById(R.id.day_sticker_tv);
    }
}
