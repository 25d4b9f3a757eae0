/*
 * Groups the number and type label views of a contact row.
 */
package com.welravo.instavoice.adapter;

import android.widget.TextView;

/**
 * Holder class 
 */
class ContactHolder
{
	TextView numberText;
	TextView typeText;
}
