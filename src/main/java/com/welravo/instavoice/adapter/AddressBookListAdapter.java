/*
 * Builds the rows of an address-book list and maps alphabet index letters to list positions.
 * getItemView reuses a CallHolder kept in each row's tag and applies weighted LayoutParams
 * prepared in the constructor. For contact type 5 it fills the row through bindProfile, then
 * adjusts status, background, number and phone-type views. Any other type leaves the row as it was
 * apart from layout. The contacts list and contact type are shared state that setContacts and
 * setContactType replace, and the section lookup reads that same list through getCount and
 * getItem.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.conversation.CallHolder;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.BitmapCache;
import com.welravo.instavoice.utility.PrefixMatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AddressBookListAdapter extends SafeBaseAdapter implements SectionIndexer {

	private Context context = null;
	private ArrayList<BaseBean> contacts = null;
	private LayoutInflater inflater = null;
	
	private FileLogger logger = null;
	/**
	 * Starts at -1 and is set by the constructor; only type 5 gets row binding and section lookup,
	 * and every other value falls to the default branches.
	 */
	private int contactType = -1;
	private String logTag = "ContactListAdapter";
	private android.view.View.OnClickListener clickListener = null;	
	private HashMap<String, Integer> sectionIndexMap = null;
	/**
	 * Resolved once in the constructor from colour resources; bindProfile gives spnameColor to
	 * every title.
	 */
	int spnameColor = 0;
	int spmainTextColor = 0;
	private int sdkVersion = Build.VERSION.SDK_INT;

	/**
	 * Width 0 with fill-parent height, so inside a horizontal LinearLayout the weight set in the
	 * constructor decides the width. The same instances are set on every row, so editing one
	 * changes all rows that use it.
	 */
	LayoutParams nameParams = new LayoutParams(0, LayoutParams.FILL_PARENT);
	LayoutParams phoneParams = new LayoutParams(0, LayoutParams.FILL_PARENT);
	LayoutParams emailParams = new LayoutParams(0, LayoutParams.FILL_PARENT);
	LayoutParams iconParams = new LayoutParams(0, LayoutParams.FILL_PARENT);
	LayoutParams joinedNameParams = new LayoutParams(0, LayoutParams.FILL_PARENT);
	LayoutParams joinedIconParams = new LayoutParams(0, LayoutParams.FILL_PARENT);
	LayoutParams phoneInfoParams = new LayoutParams(0, LayoutParams.FILL_PARENT);
	LayoutParams phoneTypeParams = new LayoutParams(0, LayoutParams.FILL_PARENT);

	/**
	 * Resolves colours, keeps the list and type, and sets the weights of the shared LayoutParams.
	 * A null listener is only logged when Engine.debugLog is on, and the field stays null.
	 */
	public AddressBookListAdapter(Context conetx, ArrayList<BaseBean> contacts, int contactType, android.view.View.OnClickListener clickListener) {
		
		this.context = conetx;
        spnameColor = ResourcesCompat.getColor(conetx.getResources(), R.color.contacts_name_color, null);
        spmainTextColor = ResourcesCompat.getColor(conetx.getResources(), R.color.list_main_text, null);


		this.contacts = contacts;
		this.contactType = contactType;		
		this.inflater = LayoutInflater.from(this.context);		
		this.logger = new FileLogger();
		this.logger.setTag(this.logTag);
		
		if(clickListener != null){
			this.clickListener = clickListener;			
		}
		else{
			if(Engine.debugLog) this.logger.logInfo("Listener is null");
		}
		
		DisplayMetrics displayMetrics = conetx.getResources().getDisplayMetrics();
        double screenWidth = displayMetrics.widthPixels;
            
        double viewWidth = 0.23 * screenWidth;
        // Square params with the side taken from friends_image_dimensions.
        imageParams = new LayoutParams((int)context.getResources().getDimension(R.dimen.friends_image_dimensions), (int)context.getResources().getDimension(R.dimen.friends_image_dimensions));
        nameParams.weight = (float) 0.85;
        phoneParams.weight = (float) 0.7;
        emailParams.weight = (float) 0.80;
        iconParams.weight = (float) 0.20;
        
        // Each pair sums to 1.0 (0.63 + 0.37, 0.62 + 0.38). If a pair shares a horizontal parent
        // with 1000 spare pixels, the first view gets 630 or 620 of them.
        joinedNameParams.weight = (float) 0.63;
        joinedIconParams.weight = (float) 0.37;        
        phoneInfoParams.weight = (float) 0.62;
        phoneTypeParams.weight = (float) 0.38;
	}
	
	/**
	 * For type 5, returns the first row whose display name starts with the requested section's
	 * label. Rows with empty names, or with a non-zero IV user id, are skipped. If no row matches,
	 * it steps back one section and rescans. A letter with no contacts therefore jumps to the
	 * nearest earlier letter that has some. Example: section 3 with no match tries 2, then 1, then
	 * 0; if none match, the loop ends at -1 and 0 is returned. Other types always return 0. Every
	 * item must be a ProfileBean for the cast to hold.
	 */
	private int findSectionPosition(int contactType, int sectionIndex){
		
		int sectionPosition = 0;
		switch (contactType) {

			case 5:
				int listTotal = this.getCount();
				while(sectionIndex >= 0){
					for(int i = 0; i < listTotal; i++){
						
						ProfileBean bean = (ProfileBean)this.getItem(i);
						
						if(bean == null || bean.dispName == null || bean.dispName.isEmpty()){
							continue;
						}

						if(bean.getIvUserId() != 0){
                            continue;
                        }
						
						// Empty names were skipped above, so taking the first character cannot go
						// out of range.
						String prefix = bean.dispName.substring(0, 1);
										
						if(sectionIndex == 0){
							// Section 0 is the digits bucket; a one-character prefix is contained
							// in this string only when it is a digit 0 to 9.
							if("0123456789".contains(prefix))
							return i;
						}
						else if(PrefixMatcher.isPrefixMatch(prefix, AppUtils.ALPHABET_LABELS[sectionIndex])){
							return i;
						}
					}

					sectionIndex -= 1;
				}
				break;				
			default:
				break;
		}
		
		return sectionPosition;
	}
    
    /**
     * Type 5 uses the joined pair (0.63 / 0.37) and every other type uses the phone-info pair
     * (0.62 / 0.38). The title always gets phoneParams (0.7). footerLayout takes the first weight
     * of the pair and rowLayout the second.
     */
    private void applyLayoutParams(int contactType, CallHolder holder) {
        
        LinearLayout.LayoutParams nameLayoutParams = null;
        LinearLayout.LayoutParams iconLayoutParams = null;
        LinearLayout.LayoutParams titleViewLayoutParams = null;
        
        switch(contactType) {
            case 5:
                nameLayoutParams = joinedNameParams;
                iconLayoutParams = joinedIconParams;
                titleViewLayoutParams = phoneParams;
                break;
            default:
                nameLayoutParams = phoneInfoParams;
                iconLayoutParams = phoneTypeParams;
                titleViewLayoutParams = phoneParams;
                break;
        }
        
        holder.footerLayout.setLayoutParams(nameLayoutParams);
        holder.rowLayout.setLayoutParams(iconLayoutParams);
        holder.titleView.setLayoutParams(titleViewLayoutParams);
    }

    /**
     * Writes the icon, title text and status icons for one ProfileBean. Visibilities are set on
     * every call because the holder may come from a recycled row. getItemView runs more status
     * logic after this call.
     */
    private void bindProfile(BaseBean bean, CallHolder holder) {
        ProfileBean pBean = (ProfileBean) bean;

        String picPath = pBean.picLocalPath;
        String userName = pBean.dispName; 
        
        // Reparses the number only when valid is set, then clears the flag, so the reparse runs
        // once per time the flag is raised.
        if(pBean.valid) {
            pBean.reparseNumber();
            pBean.valid = false;
        }

        
        // The local picture is used only when the path is non-empty and contactImageExists returns
        // true, and the file is looked up under the storage folder for that path. Otherwise a
        // default icon is shown: group for "g", single user for anything else.
        if(!TextUtils.isEmpty(picPath) && AppUtils.contactImageExists(picPath)) {
            String picLoacalPath = AppUtils.getStorageFolder(picPath)
                    + File.separator + picPath;
            holder.iconView.setImageDrawable(BitmapCache.loadDrawableFromPath(picLoacalPath, this.context));
        }   else{
            if("g".equals(pBean.contactType)) {
                holder.iconView.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.group_user, this.context));
            }
            else {
                holder.iconView.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.single_user, this.context));
            }

        } 
        
        // When the display name is itself a phone number, each contact-info entry overwrites the
        // title, so the last entry wins. That is its formatted number, or phoneNumber when it has
        // none. A null or empty list leaves the phoneNumber set just before the loop.
        if(AppUtils.isValidPhoneNumber(pBean.dispName))
        {
            ArrayList<ProfileContactInfo> contactInfo = pBean.getContactInfo();
            holder.titleView.setText(pBean.phoneNumber);
            
            for(ProfileContactInfo profileContact: contactInfo != null ? contactInfo : new ArrayList<ProfileContactInfo>() ){
                
                if(profileContact!= null && profileContact.formattedNumber != null){
                    holder.titleView.setText(profileContact.formattedNumber);
                }
                else{

                    holder.titleView.setText(pBean.phoneNumber);                
                }
            }            

            
        } else{
            
            holder.titleView.setText(pBean.phoneNumber);
        }

        // Clears any status background left from the row's previous use before the branches below
        // decide what to show.
        holder.statusIcon.setBackgroundResource(0);
		holder.actionButton.setVisibility(View.GONE);
		
		// A plain contact (no IV user id, not a group "g") hides its status and arrow icons.
		// Anyone else shows both, and only groups get the group icon.
		if(pBean.getIvUserId() == 0 && !"g".equals(pBean.contactType))
		{
			holder.badgeIcon.setVisibility(View.INVISIBLE);
			holder.statusIcon.setVisibility(View.GONE);
			holder.arrowIcon.setVisibility(View.GONE);
			holder.titleView.setTextColor(spnameColor);
		}
		else
		{
			holder.badgeIcon.setVisibility(View.INVISIBLE);
			
			holder.statusIcon.setVisibility(View.VISIBLE);			
			holder.statusIcon.setBackgroundDrawable(null);
            if("g".equals(pBean.contactType))
            {
            	holder.statusIcon.setBackgroundDrawable(BitmapCache.getIconDrawable(R.drawable.group_icon, this.context));
            }
			holder.titleView.setTextColor(spnameColor);			
			holder.arrowIcon.setVisibility(View.VISIBLE);
		}
        // vobolo equal to 1 hides the status icon but keeps its space.
        if(pBean.vobolo == 1){
            holder.statusIcon.setVisibility(View.INVISIBLE);
        }
        holder.rowLayout.setVisibility(View.VISIBLE);
    }

	/**
	 * Returns convertView untouched, which may be null, when the list is null or empty. Otherwise
	 * it reuses or inflates the row, applies layout params and binds it by contact type.
	 */
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		
		if(this.contacts != null && this.contacts.size() > 0){			
			BaseBean bean = this.contacts.get(position);
			CallHolder holder = null;
			
			// Inflates once and caches every lookup in a CallHolder on the row tag. contentLayout
			// and rowLayout look up the same id, so both refer to one view.
			if(convertView == null){
				
				holder = new CallHolder();			
				convertView = this.inflater.inflate(R.layout.friends_list, null);
								
				holder.titleView = (TextView) convertView.findViewById(R.id.friends_list_tv_friend_name);
				holder.subtitleView = (TextView) convertView.findViewById(R.id.friends_list_tv_phone_email);
				holder.iconView = (ImageView) convertView.findViewById(R.id.friends_list_iv_friend_image);
				holder.dateView = (TextView) convertView.findViewById(R.id.friends_list_iv_phone_number);
				holder.statusText = (TextView) convertView.findViewById(R.id.friends_list_iv_phone_number_type);	
				holder.statusIcon = (ImageView) convertView.findViewById(R.id.friends_list_iv_insta_frnd_not);
				holder.actionButton = (Button) convertView.findViewById(R.id.suggested_contact_to_invite);	
				holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.friends_list_ll_layout);
				holder.arrowIcon = (ImageView) convertView.findViewById(R.id.friends_list_iv_logo);
				holder.detailView = (TextView) convertView.findViewById(R.id.friends_list_tv_oninstavoice);
				holder.badgeIcon = (ImageView) convertView.findViewById(R.id.friends_list_iv_phone_email);	
				holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.friends_list_ll_layout);	
				holder.durationView = (TextView) convertView.findViewById(R.id.friends_list_tv_new_joined);
				holder.footerLayout = (LinearLayout) convertView.findViewById(R.id.friends_list_ll_friend_name);
				
				convertView.setTag(holder);
			}
			else{
				holder = (CallHolder)convertView.getTag();
			}

			// Clears any tag left on the icon from the row's previous use.
			holder.iconView.setTag(null);
			
			applyLayoutParams(contactType, holder);
			
			switch (this.contactType) {

			
				case 5:
								
					if(Engine.debugLog) this.logger.logDebug("getView() : contactType is Addressbook.  : " + ((ProfileBean)bean).getDispName());
					
					 
					bindProfile(bean, holder);
					ProfileBean addressProfileBean = ((ProfileBean)bean);
	                // This runs after bindProfile and replaces its status-icon choice: GONE for
	                // newly joined rows, VISIBLE for all others, whatever bindProfile decided.
	                if(((ProfileBean)bean).getIsNewJoined() == 1)
	                {
	                    
	                   convertView.setBackgroundResource(R.color.friends_block_blue);
	                   holder.statusIcon.setVisibility(View.GONE);
	                    
	                }
	                else
	                {
	                    
	                    convertView.setBackgroundResource(R.color.white);
	                    holder.statusIcon.setVisibility(View.VISIBLE);
	                }
	                
	                // Newly joined rows show the duration view and hide the number and type.
	                // Groups hide the number but keep its space. Everyone else shows the number
	                // and type.
	                if(((ProfileBean)bean).getIsNewJoined() == 1)
	                {
	                    holder.durationView.setVisibility(View.VISIBLE);
	                    convertView.setBackgroundResource(R.color.friends_block_blue);
	                    holder.statusText.setVisibility(View.GONE);
	                    holder.dateView.setVisibility(View.GONE);
	                }
	                else if("g".equals(addressProfileBean.contactType))
	                {
	                	holder.dateView.setVisibility(View.INVISIBLE);
	                	holder.durationView.setVisibility(View.GONE);
	                }
	                else
	                {
	                	holder.durationView.setVisibility(View.GONE);
	                    holder.dateView.setVisibility(View.VISIBLE);
	                    holder.statusText.setVisibility(View.VISIBLE);
	                }
	                
	                 
	                // Starts empty so the trim below has a string when the profile has no contact
	                // info.
	                String phoneNumber = "";
	                String phoneType = "";
	                
	                if(addressProfileBean != null){
	                    
	                    ArrayList<ProfileContactInfo> contactInfoList = addressProfileBean.getContactInfo();
	                    
	                    if(contactInfoList != null && contactInfoList.size() > 0 ){
	                        
	                        boolean found = false;	                        
	                        String contactId = "";
	                        
	                        // Copies values from each non-null entry until one with ivUserId > 0
	                        // is seen, so that entry's values stay. Without such an entry, the
	                        // last non-null entry wins. Example: A(0), B(7), C(0) gives B's number
	                        // and subtype, and A(0), C(0) gives C's.
	                        for(ProfileContactInfo contactInfo : contactInfoList ){

	                            if(contactInfo != null && !found ){
	                                
	                                if(contactInfo.ivUserId > 0){
	                                    
	                                    found = true;
	                                    
	                                    String pType = contactInfo.subType;
	                                    	                                    
	                                }

	                                contactId = contactInfo.contactId;
	                                phoneNumber = contactInfo.formattedNumber;
                                    phoneType = contactInfo.subType;
	                            }
	                        }	                
	                        
                            // If the chosen entry had no formatted number, its raw contact id is
                            // shown instead.
                            phoneNumber = phoneNumber == null ? contactId : phoneNumber;

	                    }
	                    
	                    // Trimming makes a whitespace-only number count as empty, which clears
	                    // both texts.
	                    if(!TextUtils.isEmpty(phoneNumber.trim())) {                      	                        
	                        holder.dateView.setText(AppUtils.isValidEmail(phoneNumber)? phoneNumber : phoneNumber);
	                        	                        
                            if(!TextUtils.isEmpty(phoneType)) {                              
                                holder.statusText.setText(AppUtils.getPhoneTypeLabel(phoneType));
                            }
                            else {                                
                                holder.statusText.setText("");
                            }

	                    }
	                    else {
	                        holder.statusText.setText("");
	                        holder.dateView.setText("");

	                    }

	                    
	                    // The title already shows the number when the display name is a phone
	                    // number, so the date view is hidden.
	                    if(AppUtils.isValidPhoneNumber(((ProfileBean)bean).dispName)){
	                        holder.dateView.setVisibility(View.GONE);
	                    }
	                    
	                    long profileToInviteId = addressProfileBean.getContactId();
	                    
	                    // For contact ids -1 and -2, both texts set above are cleared.
	                    if(profileToInviteId == -1 || profileToInviteId == -2){
	                        holder.statusText.setText("");
	                        holder.dateView.setText("");
	                    }                       
	                }
	                
					break;

				default:
					 break;
			}
		}		
		
		return convertView;
	}

	public void setContactType(int type){		
		this.contactType = type;
	}
	
	public void setContacts(ArrayList<BaseBean> conversation){
		this.contacts = conversation;
	}

	/**
	 * Reads the list directly, so it expects a non-null list.
	 */
	@Override
	public int getCount() {
		return this.contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return this.contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids change when the list is reordered.
		return position;
	}

	/**
	 * Uses the contact type current at call time, so a setContactType change affects later index
	 * taps.
	 */
	@Override
	public int getPositionForSection(int section) {
		int pos =  findSectionPosition(this.contactType, section);
		return pos;
	}

	/**
	 * Always reports section 0, whatever the position.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	/**
	 * Section i matches ALPHABET_LABELS[i] in findSectionPosition, where index 0 is handled as the
	 * digits bucket.
	 */
	@Override
	public Object[] getSections() {
		return AppUtils.ALPHABET_LABELS;					
	}

    /**
     * Square params built in the constructor from friends_image_dimensions.
     */
    private LinearLayout.LayoutParams imageParams; 
	
}
