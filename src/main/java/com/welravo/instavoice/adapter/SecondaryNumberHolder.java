/*
 * Holds the views of one phone-number row so that a recycled row skips repeated view lookups.
 */
package com.welravo.instavoice.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class SecondaryNumberHolder {
    TextView phoneNumber;
    Button verifyButton;
    ImageView verifiedIcon;
    ImageView deleteButton;

    TextView carrier;
}
