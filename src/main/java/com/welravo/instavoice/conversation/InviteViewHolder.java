/*
 * Caches the title text and icon of an invite row for the adapter to fill; it registers no
 * listeners and holds no state.
 */
package com.welravo.instavoice.conversation;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravo.instavoice.nbv2.R;

public class InviteViewHolder extends BaseViewHolder {

    public TextView title;
    public ImageView icon;

    public InviteViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.invite_titleTV);
        icon = (ImageView) itemView.findViewById(R.id.iconIV);

    }
}
