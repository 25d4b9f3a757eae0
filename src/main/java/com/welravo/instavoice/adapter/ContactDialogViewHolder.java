/*
 * Caches the three views of one contact dialog row for reuse.
 */
package com.welravo.instavoice.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ContactDialogViewHolder {

    TextView typeView;
    TextView nameView;
    ImageView iconView;

}
