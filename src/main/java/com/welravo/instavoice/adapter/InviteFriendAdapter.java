/*
 * Lists contacts for inviting, each a ProfileBean from the friends list, and lets a fast-scroll
 * index jump to the first name under a letter. getItemView inflates a row once, caches its views
 * in a ProfileViewHolder tag, then fills the photo, name, contact line, phone type, selection tick
 * and a small icon. getSections supplies the index characters, and getPositionForSection scans the
 * list for the first name starting with a section's character. updateData swaps in a new list and
 * options without making any refresh call itself.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.GroupBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.BitmapCache;
import com.welravo.instavoice.utility.PrefixMatcher;
import com.welravo.helper.FileLogger;

import java.io.File;
import java.util.ArrayList;

public class InviteFriendAdapter extends SafeBaseAdapter implements SectionIndexer {
	/**
	 * Index characters: position 0 is #, positions 1 to 26 are the letters, so a section number is
	 * an index into this string.
	 */
	private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private Context context = null;
	private ArrayList<BaseBean> friends = null;
	private int sectionOffset = 0;
	private FileLogger logger = null;
	private boolean showAll = false;
	private String logTag = "InviteFrndAdapter";
	private Drawable defaultIcon = null;
	int primaryColor = 0;
	
	private ArrayList<GroupBean>groups = null;

	public InviteFriendAdapter(Context context, ArrayList<BaseBean> list,
			ArrayList<GroupBean> groups, boolean showFavorites) {
		this.context = context;
		this.friends = list;
		logger = new FileLogger();
		logger.setTag(logTag);
		this.showAll = showFavorites;
		primaryColor = context.getResources().getColor(R.color.blue2);
		this.groups = groups;
	}

	// Section 0 ("#") matches names starting with a digit
	private int findSectionPosition(int section) {
		
		// Tries the requested section first and, when no name matches, each lower section down to
		// #, scanning the whole list each time and skipping missing or empty names. For # every
		// digit 0 to 9 is tried against the first character. Example: with no names under C,
		// section 3 falls back to B, then A, then the digits, and returns 0 if nothing matches.
		for (int i = section; i >= 0; i--) {

			for (int j = 0; j < getCount(); j++) {
				ProfileBean bean =  (ProfileBean) getItem(j);

				if (bean == null )
					continue;
				if(TextUtils.isEmpty(bean.getDispName()))
					continue;
				if ( i == 0 ) { 
					for(int n =0; n<=9;n++)
					{
						if (PrefixMatcher.isPrefixMatch(
							String.valueOf(bean.getDispName().charAt(0)), String
									.valueOf(n)))
						return j;
					}
					continue;
				}
				if (PrefixMatcher.isPrefixMatch(
							String.valueOf(bean.getDispName().charAt(0)), String
									.valueOf(alphabet.charAt(i))))
					return j;
			}
		}
		return 0;
	}

	@Override
	public View getItemView(int position, View view, ViewGroup parent) {
		if (Engine.debugLog) {
			logger.logDebug("getView() : inside grid view");
		}

		View row = null;

		// An empty or missing list leaves row null, which is returned after logging.
		if (!(this.friends == null) && this.friends.size() > 0) {

			ProfileBean invLogBean = (ProfileBean) friends.get(position);

			ProfileViewHolder profileViewHolder = null;

			// A new row gets its views looked up once, its tick tagged grey and its instavoice and
			// phone/email layouts hidden; a recycled row reuses its holder from the tag.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.invitefrnd_list, null);
				profileViewHolder = new ProfileViewHolder();

				profileViewHolder.friendImage = (ImageView) row
						.findViewById(R.id.invitefrndlist_iv_friend_image);

				profileViewHolder.nameView = (TextView) row
						.findViewById(R.id.invitefrndlist_tv_friend_name);

				profileViewHolder.phoneTypeLayout = (LinearLayout) row
						.findViewById(R.id.invitefrndlist_ll_share_ph_type);

				profileViewHolder.shareContactView = (TextView) row
						.findViewById(R.id.invitefrndlist_tv_share_contact);

				profileViewHolder.shareTypeView = (TextView) row
						.findViewById(R.id.invitefrndlist_tv_share_type);

				profileViewHolder.instaFriendIcon = (ImageView) row
						.findViewById(R.id.invitefrndlist_iv_insta_frnd_not);
				profileViewHolder.instaFriendIcon.setTag("grey");

				profileViewHolder.instavoiceLayout = (LinearLayout) row
						.findViewById(R.id.invitefrndlist_ll_instavoice);
				profileViewHolder.instavoiceLayout.setVisibility(View.GONE);

				profileViewHolder.phoneEmailLayout = (LinearLayout) row
						.findViewById(R.id.invitefrndlist_ll_phoneemail);
				profileViewHolder.phoneEmailLayout.setVisibility(View.GONE);

				profileViewHolder.contactInfoView = (TextView) row
						.findViewById(R.id.invitefrndlist_tv_contact_email_phone);

				// The contact info text size is set in pixels from the m24sp dimension, which
				// getDimension has already converted for the screen.
				profileViewHolder.contactInfoView.setTextSize(
						TypedValue.COMPLEX_UNIT_PX, 
							context.getResources().getDimension(
									R.dimen.m24sp));
				
				profileViewHolder.instaIdView = (TextView) row
						.findViewById(R.id.invitefrndlist_tv_insta_id);

				profileViewHolder.fbLogo = (ImageView) row
						.findViewById(R.id.invitefrndlist_iv_fb_logo);

				profileViewHolder.smallImage = (ImageView) row
						.findViewById(R.id.invitefrndlist_ivimage_small);

				row.setTag(profileViewHolder);

			} else {
				profileViewHolder = (ProfileViewHolder) view.getTag();
				row = view;

			}
			
			profileViewHolder.nameView.setTextColor(primaryColor);
			
			// set the photo picture view
			String picPath = "";
			// getPicLoaclPath is used only when the picLocalPath field is non-null; otherwise the
			// path stays empty and a default icon is chosen.
			if ( invLogBean.picLocalPath != null ) {
				picPath = invLogBean.getPicLoaclPath();
			}
			if (!TextUtils.isEmpty(picPath)) {
				// The stored picture is loaded only when contactImageExists returns true for its
				// path. A false result falls back to the same default icon as an empty path.
				boolean delFlag = AppUtils.contactImageExists(picPath);
				if (delFlag) {
					String file = picPath;
					String fileLocation = AppUtils.getStorageFolder(file) + File.separator + file;
					Drawable image = BitmapCache.loadDrawableFromPath(fileLocation, context);
					profileViewHolder.friendImage.setImageDrawable(image);
				} else {
					// Group contacts, whose contactType is g, get the group icon; every other
					// contact gets the single-user icon.
					if("g".equals(invLogBean.contactType)){
						profileViewHolder.friendImage.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.group_user, context));
					}
					else{
						profileViewHolder.friendImage.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.single_user, context));
					}
				}
			} else {
				// If Profile pic local path is empty
				if("g".equals(invLogBean.contactType)){
					profileViewHolder.friendImage.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.group_user, context));
				}
				else{
					profileViewHolder.friendImage.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.single_user, context));
				}
			}

			

			String dispFormatNo = invLogBean.displayFormattedNumber;
			profileViewHolder.phoneTypeLayout.setVisibility(View.VISIBLE);
			String displayName = invLogBean.getDispName();

			// The leading plus is dropped only for the phone-number test and the later visibility
			// check; normalizePhoneNumber still receives the original name.
			if (!TextUtils.isEmpty(displayName) && displayName.startsWith("+")) {
				displayName = displayName.substring(1);
			}
			// a display name that is a valid phone number is shown in its
			// formatted form when there is one
			String nameToShow;
			if (AppUtils.isValidPhoneNumber(displayName)) {
				if (dispFormatNo != null)
					nameToShow = dispFormatNo;
				else
					nameToShow = AppUtils.normalizePhoneNumber(invLogBean.getDispName());
			} else {
				nameToShow = AppUtils.normalizePhoneNumber(invLogBean.getDispName());
			}
			profileViewHolder.nameView.setText(nameToShow);

			String extraLabel = invLogBean.extraLabel;
			if (!TextUtils.isEmpty(extraLabel)) {

				if (extraLabel.startsWith("+")) {
					extraLabel = extraLabel.substring(1);
				}
				// An email label is shown as it is; otherwise the formatted number is preferred
				// over the normalized label.
				String rfc = (AppUtils.isValidEmail(extraLabel) == true ? extraLabel : (dispFormatNo != null ? dispFormatNo : AppUtils.normalizePhoneNumber(extraLabel)));
				profileViewHolder.shareContactView.setText(rfc);
			}
			// The contact line is hidden for groups and for contacts whose name is itself a valid
			// phone number.
			if ("g".equals(invLogBean.contactType)||(AppUtils.isValidPhoneNumber(displayName))) {
				profileViewHolder.shareContactView.setVisibility(View.GONE);

			} else {
				profileViewHolder.shareContactView.setVisibility(View.VISIBLE);
			}

			String extraInfo = invLogBean.extraInfo;
			// An empty extra info clears the type text, so a recycled row does not keep the
			// previous contact's label.
			if(!TextUtils.isEmpty(extraInfo)){
				profileViewHolder.shareTypeView.setText(AppUtils.getPhoneTypeLabel(extraInfo.trim()));
			}
			else{
				profileViewHolder.shareTypeView.setText("");
			}
			
			// The tick icon's tag records the state as green or grey, and the tick drawable
			// appears only when selected; the instavoice layout stays hidden either way.
			if (invLogBean.getSelected() == true) {
				profileViewHolder.instaFriendIcon.setTag("green");
				invLogBean.setSelected(true);
				profileViewHolder.instaFriendIcon.setBackgroundResource(R.drawable.invite_green_tick);
				profileViewHolder.instavoiceLayout
						.setVisibility(View.GONE);
			} else {
				profileViewHolder.instaFriendIcon.setTag("grey");
				invLogBean.setSelected(false);
				profileViewHolder.instaFriendIcon
						.setBackgroundDrawable(null);
				profileViewHolder.instavoiceLayout
						.setVisibility(View.GONE);

			}

			// The small image appears for contacts with a positive ivUserId and for groups.
			if (invLogBean.ivUserId > 0 || "g".equals(invLogBean.contactType)) {
				profileViewHolder.smallImage.setVisibility(View.VISIBLE);
			} else {
				profileViewHolder.smallImage.setVisibility(View.GONE);

			}
		} else {
			if (Engine.debugLog) {
				logger.logError("getView() : conversation is null or  size is zero");
			}
		}

		return row;
	}
	

	/**
	 * Replaces the list, the section offset, the showAll flag and the groups in one call.
	 */
	public void updateData(ArrayList<BaseBean> list, ArrayList<GroupBean> groups,
			int currentPos, boolean showAll) {
		this.friends = list;
		this.sectionOffset = currentPos;
		this.showAll = showAll;
		this.groups = groups;
	}
	
	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int section) {		
		return findSectionPosition(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position maps back to section 0.
		return 0;
	}

	@Override
	public Object[] getSections() {		
		// Builds one single-character string per index character, 27 in all.
		String sections[] = new String[alphabet.length()];
        for (int i = 0; i < alphabet.length(); i++)
        	sections[i] = String.valueOf(alphabet.charAt(i));
		return sections;
	}
	
	/**
	 * Cached views of one invite row, stored as the row's tag.
	 */
	private class ProfileViewHolder {
		ImageView friendImage;
		TextView nameView;
		ImageView instaFriendIcon;
		LinearLayout instavoiceLayout;
		LinearLayout phoneTypeLayout;
		LinearLayout phoneEmailLayout;
		TextView contactInfoView;
		TextView shareContactView;
		TextView shareTypeView;
		TextView instaIdView;
		ImageView fbLogo;
		ImageView smallImage;

	}
	
}
