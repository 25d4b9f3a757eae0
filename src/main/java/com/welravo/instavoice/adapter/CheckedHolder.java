/*
 * Groups the checked text view of a list row.
 */
package com.welravo.instavoice.adapter;

import android.widget.CheckedTextView;

/**
 * Holder class 
 */
class CheckedHolder
{
	CheckedTextView checkedText;	
}
