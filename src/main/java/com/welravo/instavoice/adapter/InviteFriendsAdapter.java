/*
 * Renders an invite list of contact profiles, each with avatar, name, number or email, phone-type
 * label, a selection tick and an invited state, and maps alphabet sections to list positions.
 * getItemView reuses an InviteViewHolder from the row tag and rewrites the views from the
 * ProfileBean at that position. Selection and invited flags are read from the bean on every bind,
 * so a row shows changes to them on its next bind. updateData swaps the list, contact type and
 * checkbox flag together.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.BitmapCache;
import com.welravo.instavoice.utility.PrefixMatcher;

import java.io.File;
import java.util.ArrayList;

public class InviteFriendsAdapter extends SafeBaseAdapter implements SectionIndexer {

	private Context context = null;
	private ArrayList<BaseBean> contacts = null;
	private int contactType = 0;
	private FileLogger logger = null;
	private boolean showCheckboxes = false;
	private String logTag = "InviteFrndAdapter";	
	private Drawable defaultDrawable = null;
	/**
	 * Resolved once in the constructor and applied to the name view only when a row is inflated.
	 */
	int headercolor = 0;
 	
	public InviteFriendsAdapter(Context context, ArrayList<BaseBean> beans, boolean showCheckboxes) {
		this.context = context;
		this.contacts = beans;
		this.logger = new FileLogger();
		this.logger.setTag(this.logTag);
		this.showCheckboxes = showCheckboxes;
		headercolor = this.context.getResources().getColor(R.color.list_header_text_color);
	}
	
	/**
	 * Returns the first row whose display name starts with the section's label; section 0 matches
	 * a leading digit. If no row matches, it falls back one section at a time. Example: section 5
	 * with no match tries 4 down to 0, and returns 0 when none match. A null list returns 0 before
	 * any getItem call, so the ProfileBean cast never meets getItem's null-list result.
	 */
	private int findSectionPosition(int sectionIndex){
		
		int sectionPosition = 0;
		Log.d("getposition for selection","Adapter 278");
		if(this.contacts == null){
			return sectionPosition;
		}
		
		int listTotal = this.contacts.size();
		
		while(sectionIndex >= 0){
			for(int i = 0; i < listTotal; i++){
				Log.d("Contact Adapter","Adapter 283");
				ProfileBean bean = (ProfileBean)getItem(i);
				
				if(bean == null || TextUtils.isEmpty(bean.dispName)){
					continue;
				}
				Log.d("Contact Adapter","Adapter 287");
				String prefix = bean.dispName.substring(0, 1);
				
				if(sectionIndex == 0){
					if("0123456789".contains(prefix))
					return i;
				}
				else if(PrefixMatcher.isPrefixMatch(prefix, AppUtils.ALPHABET_LABELS[sectionIndex])){
					return i;
				}
			}

			sectionIndex -= 1;
		}
	
		return sectionPosition;
	}

	/**
	 * Views of one invite row, looked up once at inflation and kept on the row tag.
	 */
	private class InviteViewHolder
	{
		TextView nameView = null;
		TextView subtypeView = null;
		ImageView avatarView = null;
		ImageView fbImageView = null;
		TextView contactInfoView = null;
		ImageView checkIcon = null;
		LinearLayout phoneEmailLayout = null;
		LinearLayout instaLayout = null;
		TextView instaIdView = null;
		ImageView fbLogo = null;
	}
	
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {		
		if(Engine.debugLog) this.logger.logDebug("getView() : inside grid view");		
		// A null or empty list gives a null row view.
		if(contacts == null || contacts.size() <= 0){			
			if(Engine.debugLog) this.logger.logError("getView() : conversation is null or  size is zero");
			convertView = null;
		}   
		else
		{ 
			Engine engInstance = Engine.getInstance();
			engInstance.getNotificationManager();
		 
			ProfileBean bean	= (ProfileBean)this.contacts.get(position);
						
			InviteViewHolder viewHolder;
			
			// New rows start with the tick tagged "grey", the instavoice layout hidden and the
			// phone/email layout shown.
			if(convertView == null){
				
				LayoutInflater layoutInflater;
				layoutInflater =  (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.invitefrnd_list, null);

				viewHolder = new InviteViewHolder();
				
				viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.invitefrndlist_iv_friend_image);
				viewHolder.subtypeView = (TextView) convertView.findViewById(R.id.invitefrndlist_tv_subtype);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.invitefrndlist_tv_friend_name);
				viewHolder.nameView.setTextColor(headercolor);
				viewHolder.checkIcon =  (ImageView) convertView.findViewById(R.id.invitefrndlist_iv_insta_frnd_not);
				viewHolder.checkIcon.setTag("grey");
				viewHolder.instaLayout = (LinearLayout) convertView.findViewById(R.id.invitefrndlist_ll_instavoice);
				viewHolder.instaLayout.setVisibility(LinearLayout.GONE);
				viewHolder.phoneEmailLayout = (LinearLayout) convertView.findViewById(R.id.invitefrndlist_ll_phoneemail);
				viewHolder.phoneEmailLayout.setVisibility(LinearLayout.VISIBLE);
				viewHolder.contactInfoView = (TextView) convertView.findViewById(R.id.invitefrndlist_tv_contact_email_phone);
				viewHolder.instaIdView = (TextView) convertView.findViewById(R.id.invitefrndlist_tv_insta_id);
				viewHolder.fbLogo = (ImageView) convertView.findViewById(R.id.invitefrndlist_iv_fb_logo);
				viewHolder.fbImageView = (ImageView) convertView.findViewById(R.id.invitefrndlist_iv_fb_imageiv);
				
				convertView.setTag(viewHolder);
			}
			else{
				viewHolder = (InviteViewHolder)convertView.getTag();
			}

			String picPath = "";
			
			// A null path stays "", which selects the default single-user icon below.
			if(bean.picLocalPath != null){
				picPath = bean.getPicLoaclPath();
			}

			// The local picture is used only when the path is non-empty and contactImageExists
			// returns true. Otherwise the single-user icon is shown.
			if(!TextUtils.isEmpty(picPath) && AppUtils.contactImageExists(picPath)){
				String picLoacalPath = AppUtils.getStorageFolder(picPath) + File.separator + picPath;
			    viewHolder.avatarView.setImageDrawable(BitmapCache.loadDrawableFromPath(picLoacalPath, context));
			}
			else{
			    viewHolder.avatarView.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.single_user, this.context));
			}		    

			Log.d("setAll list","userpicpath setAllList call");
			Log.d("setAll list","userpicpath setAllList call");
			// When the display name is a phone number and contact info exists, each entry
			// overwrites the name, so the last entry wins. That is its formatted number, or the
			// normalized display name when it has none. The contact line is hidden whenever the
			// normalized name is non-null.
			if(AppUtils.isValidPhoneNumber(bean.getDispName()) && bean.getContactInfo() != null)
			{
			    ArrayList<ProfileContactInfo> contactInfo = bean.getContactInfo();
                
                for(ProfileContactInfo profileContact: contactInfo ){
                    
                    if(profileContact!= null && profileContact.formattedNumber != null){
                    	viewHolder.nameView.setText(profileContact.formattedNumber);                    
                    }
                    else{

                    	viewHolder.nameView.setText(AppUtils.normalizePhoneNumber(bean.getDispName()));                
                    }

                    if(AppUtils.normalizePhoneNumber(bean.getDispName()) != null)
                    {
                    	viewHolder.contactInfoView.setVisibility(TextView.GONE);
                    }
                }            
			}
			else
            {
				// Otherwise the name is the normalized display name and the contact line is shown.
				viewHolder.nameView.setText(AppUtils.normalizePhoneNumber(bean.getDispName()));
				viewHolder.contactInfoView.setVisibility(TextView.VISIBLE);
            }
		    String phoneType = bean.extraInfo;
		    // When extraInfo is null the label text is left as it was.
		    if(phoneType != null)
		    viewHolder.subtypeView.setText(AppUtils.getPhoneTypeLabel(phoneType));
		    
		    viewHolder.subtypeView.setVisibility(TextView.VISIBLE);
		    
			// Requires a non-null first entry with a contact id. Each entry then overwrites the
			// contact line, so the last one wins. An entry without a formatted number uses the
			// normalized contact id of the first entry. Email values make the line visible.
			if(bean.getContactInfo() != null && !bean.getContactInfo().isEmpty() && bean.getContactInfo().get(0) != null &&	bean.getContactInfo().get(0).getContactId() != null)
			{
                String contctId;
                for(ProfileContactInfo profileContact: bean.getContactInfo() )
                {
                    
                    if(profileContact!= null && profileContact.formattedNumber != null){
                        
                    	if(!profileContact.formattedNumber.startsWith("+"))
                    	{	
                    		contctId = profileContact.formattedNumber;
                    	}
                    	else
                    	{
                    		contctId = profileContact.formattedNumber;    
                    	}
                    }
                    else{

                    	contctId = AppUtils.normalizePhoneNumber(bean.getContactInfo().get(0).getContactId());                
                    }

                    if(AppUtils.isValidEmail(contctId))
                    {
                    	viewHolder.contactInfoView.setVisibility(TextView.VISIBLE);
                    }

                    viewHolder.contactInfoView.setText(contctId);
                  	 
                }            
			}
			
			else
			{
				// Without a usable first entry, the contact line is cleared and the Facebook image
				// view is shown.
				viewHolder.contactInfoView.setText("");
             	viewHolder.fbImageView.setVisibility(View.VISIBLE);
			}

			// The "grey"/"green" tag mirrors the tick state. In both states the instavoice layout
			// is hidden and the phone/email layout is shown, until the invited check below.
			if(bean.getSelected() == false)
			{
				Log.d("Contact Adapter","Adapter 1 ");
				viewHolder.checkIcon.setTag("grey");
				bean.setSelected(false);
				viewHolder.checkIcon.setBackgroundDrawable(null);
                viewHolder.instaLayout.setVisibility(LinearLayout.GONE);
                viewHolder.phoneEmailLayout.setVisibility(LinearLayout.VISIBLE);
			}
			else
			{
				Log.d("Contact Adapter","Adapter 2");
				viewHolder.checkIcon.setTag("green");
				bean.setSelected(true);
				viewHolder.checkIcon.setBackgroundResource(R.drawable.invite_green_tick);
				viewHolder.instaLayout.setVisibility(LinearLayout.GONE);
                viewHolder.phoneEmailLayout.setVisibility(LinearLayout.VISIBLE);
				
			}
			
			// Invited rows show the tick and swap to the instavoice layout, which overrides the
			// selection branch above.
			if(bean.invited == 1)
			{
				Log.d("Contact Adapter","Adapter isinvited true "+bean.contactId+ " "+bean.dispName);
				viewHolder.checkIcon.setVisibility(TextView.VISIBLE);
				viewHolder.instaLayout.setVisibility(LinearLayout.VISIBLE);
                viewHolder.phoneEmailLayout.setVisibility(LinearLayout.GONE);
			}
			else if(bean.invited == 1)
			{
				Log.d("Contact Adapter","Adapter isinvited false");
				viewHolder.checkIcon.setVisibility(ImageView.VISIBLE);
			}
		     
            // Facebook contacts always show the instavoice layout and the Facebook image with a
            // blank contact line. The logo and insta id are shown only when the contact is
            // invited.
            if("fb".equals(bean.contactType)){
            	viewHolder.instaLayout.setVisibility(LinearLayout.VISIBLE);
            	viewHolder.contactInfoView.setText("");
            	viewHolder.fbImageView.setVisibility(View.VISIBLE);
            	viewHolder.fbLogo.setVisibility(View.GONE);
            	viewHolder.instaIdView.setVisibility(View.GONE);
            	if(bean.invited ==1) {
            		viewHolder.fbLogo.setVisibility(View.VISIBLE);
                	viewHolder.instaIdView.setVisibility(View.VISIBLE);
            		
            	}
            }
            	
            	// Invited rows show the Facebook logo and insta id whatever their contact type.
            	if(bean.invited ==1) {
            		viewHolder.fbLogo.setVisibility(View.VISIBLE);
                	viewHolder.instaIdView.setVisibility(View.VISIBLE);
            		
            	}
	   }		
		return convertView;
	}

	/**
	 * Replaces the list and flags in one call.
	 */
	public void updateData(ArrayList<BaseBean> contacts, int contactType, boolean showCheckboxes){
		this.contacts = contacts;
		this.contactType = contactType;
		this.showCheckboxes = showCheckboxes;				
	}
	
	

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return this.contacts == null ? 0 : this.contacts.size();
	}

	@Override
	public Object getItem(int position) {
		// With a null list, the position itself is returned as a boxed Integer rather than a bean.
		return this.contacts == null ? position : this.contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		Log.d("getposition for selection","Adapter 268");
		return findSectionPosition(section);
	}

	/**
	 * Always reports section 0, whatever the position.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return 0;		
	}

	/**
	 * Section i matches ALPHABET_LABELS[i] in findSectionPosition, where index 0 is the digits
	 * bucket.
	 */
	@Override
	public Object[] getSections() {
		Log.d("getposition for selection","Adapter 313");
		return AppUtils.ALPHABET_LABELS;					
		
	}
}
