/*
 * Caches the icon and label of an option row; unlike the other holders it is a plain object that
 * extends nothing and sets no listeners.
 */
package com.welravo.instavoice.conversation;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravo.instavoice.nbv2.R;

public class OptionViewHolder {
    public TextView optionText;
    public ImageView icon;

    public OptionViewHolder(View itemView) {

        icon = (ImageView) itemView.findViewById(R.id.lp_icon_IV);
        optionText = (TextView) itemView.findViewById(R.id.lp_option_TV);

    }
}
