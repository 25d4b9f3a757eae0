/*
 * Fills a list with a group's members, one row per GroupBean in the groupMembersList of a single
 * GroupInfoBean. getItemView looks a row's views up once, keeps them in a GroupMemberViewHolder
 * tag, then sets the name, number, owner label, photo and a small icon from the member. Phone-like
 * names and digit-only addresses are shown as the member's formatted number when there is one,
 * else through formatName. The mobile icon and its layout carry the row position as tag and share
 * the click listener passed in, so that listener can map a tap back through getItem.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravo.instavoice.beans.GroupBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.BitmapCache;
import com.welravo.helper.FileLogger;

import java.io.File;

public class GroupInfoMembersAdapter extends SafeBaseAdapter { 
	
	private Context context = null;
	private GroupInfoBean groupInfo = null;
	private LayoutInflater inflater = null;
	private FileLogger logger = null;
	private String logTag = "GroupMembersListAdapter";
	/**
	 * Scratch fields reused by every getItemView call; after a bind they hold only what was loaded
	 * for the most recent row that had a picture file.
	 */
	private Bitmap avatarBitmap;
	private Drawable avatarDrawable;
	/**
	 * Width 0 with a weight lets the row's parent divide space by weight: an ordinary member's
	 * wrapper gets weight 1, an owner's gets 0.7. One instance of each is shared by all rows.
	 */
	private LinearLayout.LayoutParams contactLayoutParams = null;
	private LinearLayout.LayoutParams ownerLayoutParams = null;
	int primaryColor = 0;
	private View.OnClickListener clickListener = null;

	public GroupInfoMembersAdapter(Context context, GroupInfoBean groupInfo,View.OnClickListener clickListener) {
		this.context = context;
		logger = new FileLogger();
		logger.setTag(logTag);
		contactLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		ownerLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.7f);
		this.groupInfo = groupInfo;
		inflater = (LayoutInflater.from(this.context));
		primaryColor = this.context.getResources().getColor(R.color.blue2);
		
		this.clickListener = clickListener;
	}
	
	// Looks up the cached string for the name, using the name itself as key and default
    private String formatName(String orginalName) {
    	if( orginalName == null)
    		return null;
    	String formatedName = com.welravo.instavoice.utility.ResourceCache.getCachedString(context, orginalName, orginalName);
    	return formatedName; 
    }

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		
		GroupMemberViewHolder conversationViewHolder = null;
		// A new row inflates the layout and caches its views in a holder tag; a recycled row takes
		// the holder back from its tag instead of searching the views again.
		if (convertView == null) {

			conversationViewHolder = new GroupMemberViewHolder();
			convertView = inflater.inflate(R.layout.inside_conversation_group_members_list, null);
			
			conversationViewHolder.photoView = (ImageView) convertView.findViewById(R.id.inside_conversation_group_members_list_group_member_photo);
			conversationViewHolder.nameView = (TextView) convertView.findViewById(R.id.inside_conversation_group_members_list_group_member_name);
			conversationViewHolder.numberView= (TextView) convertView.findViewById(R.id.inside_conversation_group_members_list_group_memeber_mobile_number);
			conversationViewHolder.numberTypeView = (TextView) convertView.findViewById(R.id.inside_conversation_group_members_list_mobile_number_type);
			conversationViewHolder.mobileIconLayout = (LinearLayout) convertView.findViewById(R.id.inside_conversation_group_members_list_mobile_icon_ll);
			conversationViewHolder.mobileIconView = (ImageView) convertView.findViewById(R.id.inside_conversation_group_members_list_mobile_icon_img);
			conversationViewHolder.ownerLabel = (TextView) convertView.findViewById(R.id.inside_conversation_group_members_list_group_owner);
			conversationViewHolder.groupWrapper = (LinearLayout) convertView.findViewById(R.id.inside_conversation_group_members_list_group_wrapper);
			conversationViewHolder.instavoiceIconView =	(ImageView) convertView.findViewById(R.id.inside_conversation_group_members_list_instavoice_small);
			
			convertView.setTag(conversationViewHolder);
		} else {
			conversationViewHolder = (GroupMemberViewHolder) convertView.getTag();
		}
		// Defaults for an ordinary member: owner label hidden and full weight. A member whose
		// owner field is 1 switches to the visible label and the 0.7-weight params in either
		// branch below.
		int ownerVisibity = View.GONE;
		LinearLayout.LayoutParams contactLayoutParamsLocal = contactLayoutParams;
		
		GroupBean groupBean = groupInfo.groupMembersList.get(position);
		int partType = groupBean.owner;
		String displayName = groupBean.displayName;
		String address = groupBean.displayAddress;
		String displayFormatedNumber = groupBean.getFormattedNumber();
			
		if (!TextUtils.isEmpty(displayName)) {
			String nameToShow = displayName.trim();
			
			// A display name that is itself a valid phone number is replaced by the formatted
			// number, or by formatName when there is none.
			if(AppUtils.isValidPhoneNumber(nameToShow)) {
				if (displayFormatedNumber != null ) {
					nameToShow = displayFormatedNumber; 
				} else {
					nameToShow = formatName(nameToShow);
				}
			}
			if (partType == 1) {
				ownerVisibity = View.VISIBLE;
				contactLayoutParamsLocal = ownerLayoutParams;
			}
			conversationViewHolder.nameView.setText(nameToShow);
			conversationViewHolder.groupWrapper.setLayoutParams(contactLayoutParamsLocal);
		} else if (!TextUtils.isEmpty(address)) {
			if (partType == 1) {
				ownerVisibity = View.VISIBLE;
				contactLayoutParamsLocal = ownerLayoutParams;
			}
			conversationViewHolder.groupWrapper.setLayoutParams(contactLayoutParamsLocal);
		}
		conversationViewHolder.ownerLabel.setVisibility(ownerVisibity);
		
		
		
		// Digit-only addresses get the same formatting as phone-like names; any other address,
		// such as one with letters or a plus sign, is shown as stored after trimming.
		if (!TextUtils.isEmpty(address)) {
			address = address.trim();
			String addressToDisplay = "";
			if(TextUtils.isDigitsOnly(address)){
				if ( displayFormatedNumber != null ) {
					addressToDisplay = displayFormatedNumber; 
				} else {
					addressToDisplay =  formatName(address);
				}
			}else{
				addressToDisplay =  address;		
			}
			conversationViewHolder.numberView.setText(addressToDisplay);
			// Without a display name, the row's name falls back to the address text.
			if(TextUtils.isEmpty(displayName)){
			conversationViewHolder.nameView.setText(addressToDisplay);
			}
			
			// The member whose trimmed address equals the logged-in user's id is named with the
			// group_display_name_you string, overriding both name choices above.
			if(Engine.getInstance().getFrontEnd().getLoginId().equals(address.trim())){
				conversationViewHolder.nameView.setText(context.getResources().getString(R.string.group_display_name_you));
			}
			
			
			// The picture path is resolved under its storage folder. The memory cache is tried
			// first with the bare path as key, and an OutOfMemoryError there counts as a miss.
			// Next a copy scaled to 100 by 100 is loaded from the file, and the profilepik icon is
			// the last fallback.
			if (!TextUtils.isEmpty(groupBean.picLocalPath)) {
				
				String file = groupBean.picLocalPath;
				String fileLocation = AppUtils.getStorageFolder(file) + File.separator + file;
				File requestFile = new File( fileLocation );
				
				if(requestFile != null && requestFile.exists()){
					
					// check the memory cache first, else load a scaled copy from the file
					try{
						avatarBitmap = BitmapCache.getFromMemoryCache(groupBean.picLocalPath);
					}
					catch (OutOfMemoryError e) {
						e.printStackTrace();
						avatarBitmap = null;
					}
					
					if ( avatarBitmap != null) 
						conversationViewHolder.photoView.setImageBitmap(avatarBitmap);
					else {
						avatarDrawable = BitmapCache.loadScaledDrawable( fileLocation, 100, 100 );
						if( avatarDrawable != null )
							conversationViewHolder.photoView.setImageDrawable(avatarDrawable);
						else
							conversationViewHolder.photoView.setImageDrawable(BitmapCache.getIconDrawable( R.drawable.profilepik, context));
					}
				}
				else{
					conversationViewHolder.photoView.setImageDrawable(BitmapCache.getIconDrawable( R.drawable.profilepik, context));
				}
			} else {
				conversationViewHolder.photoView.setImageDrawable(BitmapCache.getIconDrawable( R.drawable.profilepik, context));
			}
			
		}		
		else {
			// With no address the photo is always the default icon, and the name is cleared only
			// if there is also no display name.
			if(TextUtils.isEmpty(displayName)){
				conversationViewHolder.nameView.setText("");
			}
			conversationViewHolder.photoView.setImageDrawable(BitmapCache.getIconDrawable( R.drawable.profilepik, context));
		}
		conversationViewHolder.numberTypeView.setText(context.getResources().getString(R.string.mobile));
		
		// Every row shares the constructor's listener; the position stored as tag on both views
		// tells it which member was tapped.
		conversationViewHolder.mobileIconLayout.setOnClickListener(clickListener);
		conversationViewHolder.mobileIconView.setOnClickListener(clickListener);
		
		conversationViewHolder.mobileIconView.setTag(position);
		conversationViewHolder.mobileIconLayout.setTag(position);
		
		// The small icon shows only when the member's note is exactly iv.
		if( "iv".equals( groupBean.note ) )
			conversationViewHolder.instavoiceIconView.setVisibility( View.VISIBLE );
		else
			conversationViewHolder.instavoiceIconView.setVisibility( View.GONE );
		
		return convertView;
	}


	@Override
	public int getCount() {
		// Returns 0 when no group info or member list is set, so the list is simply empty.
		if ( groupInfo != null && groupInfo.groupMembersList != null )
			return groupInfo.groupMembersList.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return groupInfo.groupMembersList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
