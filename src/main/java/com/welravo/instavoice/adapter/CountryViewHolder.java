/*
 * Caches the four views of one country row so CountryListAdapter looks them up only when it
 * inflates a row.
 */
package com.welravo.instavoice.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class CountryViewHolder {
    TextView codeText;
    TextView nameText;
    ImageView flag;
    LinearLayout separator;
}
