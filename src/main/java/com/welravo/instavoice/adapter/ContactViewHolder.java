/*
 * Plain holder of references to one contact row's views: icon, number, mobile, call, talk, invite
 * controls and separator; it has no behaviour of its own.
 */
package com.welravo.instavoice.adapter;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ContactViewHolder {
	ImageView ivIcon;
	TextView mobileIcon;
	TextView numberText;
	LinearLayout mobileLayout;
	LinearLayout callTalkLayout;
	LinearLayout talkOuter;
	ImageView inviteButton;
	View separator;
	LinearLayout inviteLayout;
	AppCompatImageView callButton;
	ImageView talkIcon;
	
	}
