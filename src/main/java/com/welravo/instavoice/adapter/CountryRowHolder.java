/*
 * Holds the name, code and flag views of one list row so adapters can reuse them.
 */
package com.welravo.instavoice.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class CountryRowHolder {	
	TextView nameView, codeView;
	ImageView flagView;

}
