/*
 * Lets the user pick contacts and then either forwards a message chosen inside the app or sends
 * content that another app shared in: plain text, one image or audio stream, or several streams.
 * onCreateContent reads the launching intent and sets up views and listeners. onStart checks
 * contacts and storage permissions, and once they are granted refreshUi loads contacts, either
 * directly or through engine event 36 handled in handleEvent. buildContactsFromAppList or
 * buildContactsFromInviteList fill friendList, filterContacts narrows it to visibleFriends, and
 * setupListAdapter binds the list. Row taps fill selectedFriends, the search box builds
 * searchResults, and the send button either forwards the selected message or calls
 * sendSelectedShares, which queues engine events or opens SendMediaActivity.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.adapter.InviteFriendAdapter;
import com.welravo.instavoice.adapter.InviteFriendsAdapter;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.reqbean.ImageJsonHelper;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.views.IndexableListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Overrides BaseActivity's hooks (onPreCreate, onCreateContent, handleEvent, handleResultCode,
 * refreshUi), so the base class decides when contacts are refreshed and how ordinary result codes
 * are handled.
 */
public class ShareMsgActivity extends BaseActivity {

	/**
	 * Scratch values that readImageSize writes and buildImageJson reads right after, once for each
	 * image entry.
	 */
	private int                img_height;
	private int                img_width;
	private Button             inviteButton        = null;
	private Button             cancelButton        = null;
	private Button             newChatButton       = null;
	private ImageView          leftArrow           =null;
	private LinearLayout       leftButtonLayout    =null;
	private String             tag                 = "ShareMsgActivity";
	private FileLogger         logger              = null;
	private View.OnClickListener    onClickListener     = null;
	private AdapterView.OnItemClickListener onItemClickListener = null;
	private LinearLayout       askPermissionLayout = null;
	private IndexableListView contactListView = null;
	/**
	 * Every candidate recipient built from contactResult; filterContacts reads it and
	 * updateListVisibility decides emptiness from it.
	 */
	private ArrayList<BaseBean> friendList = null;
	/**
	 * Latest contact load; the share paths also write each queued engine event's result code into
	 * it, so it must be loaded before sending.
	 */
	private ChatResult contactResult = null;
	private TextView emptyView= null;
	
	private InviteFriendAdapter friendListAdapter = null;
	
	private InviteFriendsAdapter friendGridAdapter  = null;
	/**
	 * Recipients in tap order; created in initViews and emptied in onPause.
	 */
	private ArrayList<BaseBean>  selectedFriends    = null;
	private int                  selectedCount      = 0;
	/**
	 * Group ids to hide, fetched again on every filterContacts call.
	 */
	private HashSet<String>      contactIds         = null;
	/**
	 * friendList minus the user's own entry and hidden groups; row positions index this list when
	 * no search results are showing.
	 */
	private ArrayList<BaseBean>  visibleFriends     = null;
	private ImageView searchButton=null,cancelSearchButton=null;
	private EditText searchEditText=null;
	private TextView titleText = null;
	private LinearLayout searchLayoutButton = null;
	private  LinearLayout searchWrapper = null;
	private int searchLength = 0;
	/**
	 * Matches from the last non-empty search; row positions index this list while isSearching is
	 * true and it is non-empty.
	 */
	private ArrayList<BaseBean>    searchResults = null;
	/**
	 * True while search results are bound; searchContacts sets it again from whether anything
	 * matched.
	 */
	boolean isSearching = false;
	private View toolbar = null; 
	private RelativeLayout headerLayout = null;
    /**
     * Single stream from ACTION_SEND; the send paths append it to sharedUris so one loop covers
     * both the single and the multiple case.
     */
    private Uri sharedImageUri=null;
    private ArrayList<Parcelable> sharedUris= new ArrayList<Parcelable>();
    private String sharedMimeType=null;
	/**
	 * Non-null only for a text/ share; when non-empty it takes priority over any streams in
	 * sendSelectedShares.
	 */
	private String sharedText = null;
	/**
	 * Chosen from the ScreenIndex extra; it picks the grid adapter and invite contacts instead of
	 * the list adapter and app contacts.
	 */
	private boolean isSelectContactMode = false;
	
	/**
	 * Builds the one listener shared by the send, cancel, back and search views; it must exist
	 * before initViews attaches it.
	 */
	private void initClickListener() {
		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				case R.id.invite_frnd_btn_invite:
					if (Engine.debugLog) logger
					.logDebug("handleClickListener() : send button clicked.");
					// With no text and no streams shared in, the screen works in forwarding mode
					// on the message held by the notification manager.
					if (sharedImageUri == null && sharedUris.size() <= 0 && sharedText == null) {
						// nothing was shared from outside, forward the selected message
						MessageBean messageBean = Engine.getInstance().getNotificationManager().getSelectedMessage();
						// The content type is checked before the selection, so a non-shareable
						// message gives the could-not-share toast even when nobody is selected.
						if (messageBean != null && !Engine.getInstance().getShareManager().isShareable(messageBean.messageContentType)) {
							showToast(getString(R.string.could_not_share), 49, false, 0);
							break;
						}
						// A non-null result code goes through handleResultCode, where 101
						// shows the sharing progress dialog.
						if (selectedFriends != null && selectedFriends.size() > 0 && messageBean != null) {
							ChatResult result = Engine.getInstance().getNotificationManager().forwardMessage(messageBean, selectedFriends);
							if (result != null) {
								handleResultCode(result.resultCode);
							}
							break;
						}
						// Reached when friends are selected but no message is held to forward.
						if (selectedFriends != null && selectedFriends.size() > 0) {
							showToast(getString(R.string.invalid_msg), 81, false, 0);
							break;
						}
						showToast(getString(R.string.plz_select_frnd_to_share_selected_msg), 81, false, 0);
						break;
					}
					Log.d(tag, "Reached send button " + String.valueOf(sharedImageUri));
					// Shared content needs at least one recipient; sendSelectedShares reads
					// selectedFriends without a null check.
					if (selectedFriends != null && selectedFriends.size() > 0) {
						sendSelectedShares();
						break;
					}
					showToast(getString(R.string.select_friend), 81, false, 0);
					break;

				case R.id.invite_frnd_btn_cancel:
					finish();
					break;
					
				case R.id.invite_frnd_ll_left_btn:
				case R.id.invite_frnd_iv_leftarrow:
					if(Engine.debugLog) logger
					.logDebug("onClick() : Header Left Button Clicked");
					finish();
					break;

				// Swaps the header title, left button and search button for the search box and
				// raises the keyboard; isSearching is set before any text is typed.
				case R.id.invite_frnd_ll_search_btn:
				case R.id.invite_frnd_search_btn:
					 searchLayoutButton.setVisibility(View.GONE);
				  	 titleText.setVisibility(View.GONE);
				  	 leftButtonLayout.setVisibility(View.GONE);
				  	 searchWrapper.setVisibility(View.VISIBLE);
				  	 searchEditText.setFocusable(true);
				  	 searchEditText.setFocusableInTouchMode(true);
				  	 searchEditText.requestFocus();
				  	 showSearchKeyboard();
				  	isSearching = true;

					break;	
					
				// Clearing the text fires the search listener with an empty query once it is
				// attached, which rebinds visibleFriends before the header is shown again.
				case R.id.invite_frnd_cancel_search:

					searchLayoutButton.setVisibility(View.VISIBLE);
				  	 titleText.setVisibility(View.VISIBLE);
				  	 leftButtonLayout.setVisibility(View.VISIBLE);
				  	 searchWrapper.setVisibility(View.GONE);
				  	searchEditText.setText("");
					isSearching = false;
					 searchEditText.setFocusable(false);
				  	searchEditText.setFocusableInTouchMode(false);
				  	hideSearchKeyboard();
					break;	

				default:
					break;
				}
			}
		};

	}
	
	
/**
 * Forces the soft keyboard open, because requestFocus alone may not show it.
 */
private void showSearchKeyboard(){
	InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
	
}
	
	/**
	 * Needs the search field's window token, so it must only run once searchEditText is bound.
	 */
	private void hideSearchKeyboard(){
		InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		
}



	@Override
	public void onPreCreate(Bundle extras) {
		 uiType = 14;

	}

	/**
	 * Selection state is read from a string tag on each row's icon: "grey" means unselected and
	 * "green" means selected. Each tap flips it, updates the bean's selected flag and
	 * selectedFriends, and rebinds whichever list is on screen.
	 */
	private void initItemClickListener() {
		onItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView img = (ImageView) view.findViewById(R.id.invitefrndlist_iv_insta_frnd_not);
			// if the contact is not selected, select it
					if (((String) img.getTag()).equalsIgnoreCase("grey")) {
						img.setTag("green");
						ProfileBean pItem=null;
						// Position must index the list the adapter was last given: searchResults
						// while a search has matches, otherwise visibleFriends.
						if (isSearching) {
							if (searchResults != null && searchResults.size() > 0) {
								pItem= ((ProfileBean) searchResults.get(position));
								pItem.setSelected(true);
								
							} else {
								pItem= ((ProfileBean) visibleFriends.get(position));
								pItem.setSelected(true);
							
							}
						} else {
							 pItem= ((ProfileBean) visibleFriends.get(position));
							 pItem.setSelected(true);
						}
						
							/*
							* add the selected contact to the selected list
							*/
	                    if (selectedFriends != null) {
							 selectedFriends.add(pItem);
							if ( Engine.debugLog)logger
									.logDebug("onItemClick() : item is added "
											+ selectedFriends.size());
						}
	                    
					// The rebind goes to the adapter of the current mode, grid for contact
					// selection and list otherwise, so the row images redraw from the updated
					// selected flags.
					if(isSelectContactMode){
						if (isSearching) {
							
							if (searchResults != null
									&& searchResults.size() > 0) {
								friendGridAdapter.updateData(searchResults,
										-1, false);
								friendGridAdapter.notifyDataSetChanged();
								
							} else {
								friendGridAdapter.updateData(visibleFriends,
										-1, false);
								friendGridAdapter.notifyDataSetChanged();
								
							}
						} else {
							friendGridAdapter.updateData(visibleFriends, -1,
									false);
							friendGridAdapter.notifyDataSetChanged();
						
							
						}
						
					}else{
						if (isSearching) {
							
							if (searchResults != null&& searchResults.size() > 0) {
								friendListAdapter.updateData(searchResults,null,-1,false);
								friendListAdapter.notifyDataSetChanged();
								
							} else {
								friendListAdapter.updateData(visibleFriends,null,-1,false);
								friendListAdapter.notifyDataSetChanged();
								
							}
						} else {
							friendListAdapter.updateData(visibleFriends, null,
									-1,false);
							friendListAdapter.notifyDataSetChanged();
						
						}
						
					}
					selectedCount++;
					
					// if the contact is selected, deselect it
				} else if (((String) img.getTag()).equalsIgnoreCase("green")) {
					img.setTag("grey");
					ProfileBean pItem = null;
					if (isSearching) {
						if (searchResults != null
								&& searchResults.size() > 0) {
							pItem = ((ProfileBean) searchResults
									.get(position));
							pItem.setSelected(false);
						} else {
							pItem = ((ProfileBean) visibleFriends
									.get(position));
							pItem.setSelected(false);
						}
					} else {
						 pItem = ((ProfileBean) visibleFriends
								.get(position));
						pItem.setSelected(false);
					}

					/*
					 * remove the contact from the selected list
					 */

					try {
						// Removal uses the bean's equality; a failure is only logged, and the
						// rebind and count update still run.
						selectedFriends.remove(pItem);
						if (Engine.debugLog)
							logger.logDebug("onItemClick() : item is removed "
									+ selectedFriends.size());
					} catch (Exception e) {
						if (Engine.debugLog)
							logger.logError("onItemClick() : exception in removing");

					}
					
					
					if (isSelectContactMode) {
						if (isSearching) {
							if (searchResults != null
									&& searchResults.size() > 0) {
								friendGridAdapter.updateData(searchResults,
										-1, false);
								friendGridAdapter.notifyDataSetChanged();
								
							} else {
								friendGridAdapter.updateData(visibleFriends,
										-1, false);
								friendGridAdapter.notifyDataSetChanged();
								
							}
						} else {
							friendGridAdapter.updateData(visibleFriends, -1,
									false);
							friendGridAdapter.notifyDataSetChanged();
							
							
						}
						
					}else{
						if (isSearching) {
							
							if (searchResults != null&& searchResults.size() > 0) {
								friendListAdapter.updateData(searchResults,null,-1,false);
								friendListAdapter.notifyDataSetChanged();
								
							} else {
								friendListAdapter.updateData(visibleFriends,null,-1,false);
								friendListAdapter.notifyDataSetChanged();
								
							}
						} else {
							friendListAdapter.updateData(visibleFriends, null,
									-1,false);
							friendListAdapter.notifyDataSetChanged();
						}
						
					}
				selectedCount--;
				
				} 
				// Only contact-selection mode shows a running count; for example, three picks read
				// as the selected-contacts label followed by " (3)".
				if(isSelectContactMode){
					if (selectedFriends != null && selectedFriends.size() > 0) {
						titleText.setText(getString(R.string.selected_contacts)
								+ " (" + selectedFriends.size() + ")");
					} else {
						titleText.setText(R.string.select_contact);
					}
				}
			}

		

		};

	}

	/**
	 * Rebuilds visibleFriends from friendList on every call, then refreshes visibility and the
	 * adapter.
	 */
	private void filterContacts() {
	   
		contactIds=Engine.getInstance().getCallEngine().getExcludedGroupIds();
	   
	    visibleFriends = new ArrayList<BaseBean>(); 
		if(friendList!=null&& friendList.size()>0){
			
			// When groups are excluded, entries with no contact info are also dropped; without
			// exclusions every entry except the user's own is kept.
			if(contactIds!=null && contactIds.size()>0){
				for (BaseBean friend : friendList) {
					ProfileBean item=(ProfileBean) friend;
					if(item.ivUserId!=Engine.getInstance().getFrontEnd().getUserId()){
						ArrayList<ProfileContactInfo> profileContactInfo=item.getContactInfo();
						if(profileContactInfo != null && profileContactInfo.size() > 0){
								
							// Only the first contact-info entry decides whether an entry is a
							// group; a group whose groupId is null is dropped.
							if("g".equals(profileContactInfo.get(0).type)){
						
									if(item.groupId != null){
										if(contactIds.contains(item.groupId)==false){
											visibleFriends.add(item);
										}
									}
									
							}else{
								visibleFriends.add(item);
							}
						}
					}
				}
			}else{
				for (BaseBean friend : friendList) {
					ProfileBean item=(ProfileBean) friend;
					if(item.ivUserId!=Engine.getInstance().getFrontEnd().getUserId()){
							visibleFriends.add(item);
						}
				}
			}
			
		 }
		// Emptiness is judged on friendList, so if filtering removes every entry the list stays
		// visible and binds an empty visibleFriends.
		updateListVisibility();
			
	}
	
	/**
	 * Keeps only unblocked profiles that have contact info, one entry per profile. If items is
	 * null, friendList keeps its previous value.
	 */
	private void buildContactsFromAppList(){
		if (contactResult.items != null) {
			friendList = new ArrayList<BaseBean>(); 
			int N=contactResult.items.size();
			for (int i = 0; i < N; i++) {
				ProfileBean item=(ProfileBean)contactResult.items.get(i);
				
		    	if(item!=null && item.getBlocked()==0){
		    	   ArrayList<ProfileContactInfo> contactnfo=item.getContactInfo();
		    		if(contactnfo!=null){
		    			
			    		for(ProfileContactInfo contactItem:contactnfo){
			    			if(contactItem!=null){
			    				 
			    				 // The info entry that belongs to the profile's own user id
			    				 // supplies its subtype, id and formatted number; if several
			    				 // match, the last one wins.
			    				 if(contactItem.ivUserId==item.ivUserId){
			    					 item.extraInfo= contactItem.subType;
			    					 item.extraLabel=contactItem.contactId;
			    					 item.displayFormattedNumber=contactItem.formattedNumber;
			    				 }
			    			}
			    		}
		    			    // The original bean is added, not a copy, so fields written here
		    			    // change the loaded object itself.
		    			    friendList.add(item);
		    			
		    			
		    		}
		    	}
		    		
				
			}
		}
	}
	/**
	 * Splits each unblocked profile into one copy per "tel" entry, so a contact with two phone
	 * numbers becomes two rows, each holding a one-entry contact-info list.
	 */
	private void buildContactsFromInviteList(){
		friendList = new ArrayList<BaseBean>(); 
		 
		int N=contactResult.items.size();
		
		for (int i = 0; i <N; i++) {
			ProfileBean item=(ProfileBean)contactResult.items.get(i);
			
	    	if(item!=null && item.getBlocked()==0){
	    	   ArrayList<ProfileContactInfo> contactnfo=item.getContactInfo();
	    		if(contactnfo!=null){
	    			
		    		for(ProfileContactInfo contactItem:contactnfo){
		    			if(contactItem!=null&& contactItem.getType().equalsIgnoreCase("tel")){
		    				 ProfileBean copyItem=new ProfileBean();
		    				 ArrayList<ProfileContactInfo> pbContactInfo=new ArrayList<ProfileContactInfo>();
		    				 pbContactInfo.add(contactItem);
		    				 // Written onto the source just before the copy is made, so at copy
		    				 // time they hold this entry's subtype and id.
		    				 item.extraInfo= contactItem.subType;
		    				 item.extraLabel=contactItem.contactId;
		    				 copyContactInfo(copyItem, item, pbContactInfo);
		    				 friendList.add(copyItem);
		    			 }
		    		}
		    		
	    		}
	    		
	    	}
    		
			
		}
			
	}
	/**
	 * Shows either the list with a fresh adapter binding or the no-contacts text, never both.
	 */
	private void updateListVisibility(){
		if(friendList!=null && friendList.size()>0){
			contactListView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			if(Engine.debugLog) logger.logDebug("handleEvent() : sharemsgActivity friendlist is not null");
			setupListAdapter();
			
		}else{
			contactListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText(getString(R.string.no_contacts));
		}
	}
	/**
	 * Output of buildImageJson's compression, kept in parallel (entry k of each list is the same
	 * image); the multi-recipient loop clears them for each recipient.
	 */
	private  ArrayList<String>imagePaths=new ArrayList<String>();
	private  ArrayList<String>originalPaths=new ArrayList<String>();
	private  ArrayList<String>compressedNames=new ArrayList<String>();
	private  ArrayList<String>thumbNames=new ArrayList<String>();
	private  String audioPath = null;
	
	/**
	 * Shared text becomes one text message per recipient. Streams go to SendMediaActivity when
	 * there is one recipient, or become one image message per recipient otherwise. Every path ends
	 * in finish().
	 */
	private void sendSelectedShares() {

		Log.d(tag, "Reached share Msg");

		// Each recipient gets its own message and engine event 64; the screen closes right after
		// queuing.
		if(!TextUtils.isEmpty(sharedText)){
			for(BaseBean items :selectedFriends){
				MessageBean messageBean = createMessage(sharedText,(ProfileBean)items);
				UiEvent uiEvent = new UiEvent();
				uiEvent.messageBean = messageBean;
				contactResult.resultCode = Engine.getInstance().addEngineEvent(1, 64, uiEvent);
			
				}
			finish();
		
		}else{
			
			// With one recipient the chosen images are handed to SendMediaActivity instead of
			// being compressed here.
			if (selectedFriends.size() == 1) {
				
					ProfileBean items = (ProfileBean) selectedFriends.get(0);
	                        ConversationBean convBean = new ConversationBean();

									if(!TextUtils.isEmpty(items.contactType)  && "g".equalsIgnoreCase(items.contactType)){
										convBean.setReceiverId(String.valueOf(items.getGroupId()));
										convBean.setReceiverType("g");
										
									}else {
										
										convBean.setReceiverId(String.valueOf(items.getIvUserId()));
										convBean.setReceiverType("iv");
										
									}
									convBean.profileBean=items;
									if(convBean!=null){
										// Added without a contains check; this branch runs once
										// per send, so the URI is added once each time.
										if (sharedImageUri != null) {
											sharedUris.add(sharedImageUri);
										}
										
										ArrayList<String> picturePaths=new ArrayList<String>();
										if(sharedUris.size()>0){

											String[] filePathColumn = {MediaStore.Images.Media.DATA};
											if(Engine.debugLog) logger.logDebug("OnActivityResult : filePathColumn "+ filePathColumn.length +" "+ sharedUris.size());
											for(Parcelable p : sharedUris){
												// The count is checked before adding, so at most
												// five paths are kept and the toast appears only
												// when a sixth URI is reached.
												if(picturePaths.size()==5){
													Toast.makeText(getApplicationContext(), getResources().getString(R.string.multiple_max_limit), Toast.LENGTH_LONG).show();
													break;
												}
												 Uri uri =(Uri)p;	
											 Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
											 String picturePath;
											 // The MediaStore DATA column gives a file path; when
											 // the query returns no row, the URI's own path is
											 // used.
											 if(cursor!=null && cursor.moveToFirst()){
												 int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
												 picturePath = cursor.getString(columnIndex);
											 }else{
												  picturePath = uri.getPath();
											 }
											 if(cursor!=null){
												 cursor.close();
											 }
											 // Paths inside the app's own data directory are never
											 // passed on.
											 if(isAppPrivatePath(picturePath)){
												 continue;
											 }
											 picturePaths.add(picturePath);

											}
										}
										// If every URI was skipped, no activity starts and the
										// screen just closes.
										if(picturePaths.size() > 0){
											
											Intent intent =new Intent(this, SendMediaActivity.class);
											intent.putStringArrayListExtra("recordedfilepath", picturePaths);
											intent.putExtra("is_sharing", true);
											intent.putExtra("image_from", 2);
											intent.putExtra("convType", 1);
											String receiverId="";
											String receiverType="";
											if("g".equals(items.getContactType())){
												receiverId=items.groupId;
												receiverType = "g";
											}else{
												
												// Non-app contacts fall back to extraLabel, which
												// the build methods fill from the contact id, and
												// are sent as "tel".
												if(items.ivUserId > 0){
												receiverId=String.valueOf(items.ivUserId);
												receiverType = "iv";
												}else{
													receiverId=items.extraLabel;
													receiverType = "tel";
												}
				   								}
											intent.putExtra("receiver_id", receiverId);
									        intent.putExtra("receiver_type", receiverType);
											startActivity(intent);
										}
									}
			}else{
				
			// One message per recipient, each with its own contact list whose first entry is the
			// sender.
			for (int ii = 0; ii < selectedFriends.size(); ii++) {
				// The compression lists collect per message, so they are reset before each
				// recipient; otherwise earlier recipients' images would be indexed too.
				imagePaths.clear();
				originalPaths.clear();
				thumbNames.clear();
				compressedNames.clear();
				// The contains check keeps the single shared URI from being appended again on
				// later recipients.
				if (sharedImageUri != null &&  (!sharedUris.contains(sharedImageUri)))   {
					sharedUris.add(sharedImageUri);
				}

				ArrayList<ContactIdList> list = new ArrayList<ContactIdList>();
				ProfileBean j = (ProfileBean) selectedFriends.get(ii);
				ContactIdList recipientContactId = new ContactIdList();
				ContactIdList ownerContactId = new ContactIdList();

				// the owner is always the first contact
				ownerContactId.setContact(Engine.getInstance().getFrontEnd().getUserIdString());
				ownerContactId.setType("iv");
				list.add(ownerContactId);

				// ivFlag 1 means the recipient is addressed by group or app user id; otherwise the
				// first contact-info entry supplies a phone number or email address.
				if(j.ivFlag==1){
					if(!TextUtils.isEmpty(j.contactType)&& "g".equalsIgnoreCase(j.contactType)){
						recipientContactId.setContact(String.valueOf(j.groupId));
						recipientContactId.setType("g");
						
					}else{
						recipientContactId.setContact(String.valueOf(j.getIvUserId()));
						recipientContactId.setType("iv");
					}

      						list.add(recipientContactId);
				}else{

					// If the first entry is neither "tel" nor "e", the recipient is still added
					// with no contact set.
					ArrayList<ProfileContactInfo> contactInfo=j.getContactInfo();
					if(contactInfo!=null){
					ProfileContactInfo ci=contactInfo.get(0);
					if(ci!=null){
						String contactDetail=ci.getContactId();
						if("tel".equalsIgnoreCase(ci.getType())){
							recipientContactId.setContact(contactDetail);
							recipientContactId.setType("tel");
						}else if("e".equalsIgnoreCase(ci.getType())){
							recipientContactId.setContact(contactDetail);
							recipientContactId.setType("e");
						}


					}
					}
										
											list.add(recipientContactId);
				}
				
				                MessageBean messageBean=new MessageBean();

				                ArrayList<String>imagepathList=new ArrayList<String>();

								// Each stream is resolved through MediaStore and kept only if it
								// names a .jpg, .jpeg or .png file outside the app's data
								// directory.
								for(int i=0;i<sharedUris.size();i++){
										String pictureUris=null;

										Uri uri = (Uri) sharedUris.get(i);
										 String[] filePathColumn = {MediaStore.Images.Media.DATA};
										 Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
										 // A URI the resolver cannot query ends the scan for this
										 // recipient, and the remaining URIs are skipped.
										 if(cursor==null){
											 break;
										 }
										 int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
										 if(cursor.moveToFirst() && columnIndex >= 0){
											pictureUris = cursor.getString(columnIndex);
										 }
										 cursor.close();
											if(pictureUris == null || isAppPrivatePath(pictureUris)){
												continue;
											}
											boolean isJpg = (pictureUris.toLowerCase().endsWith(".jpg") || pictureUris.toLowerCase().endsWith(".jpeg"));
										    boolean isPng = (pictureUris.toLowerCase().endsWith(".png"));
										    	// An unsupported extension shows a file-type toast
										    	// and is skipped, so the remaining URIs are still
										    	// checked.
										    	if(isJpg || isPng){
										    			imagepathList.add(pictureUris);
										    			// Checked after adding, so the fifth image ends the
										    			// scan and shows the limit toast even when exactly
										    			// five were shared.
										    			if(imagepathList.size()==5){
										    				Toast.makeText(getApplicationContext(),
												    				getResources().getString(R.string.multiple_max_limit),
												    				Toast.LENGTH_LONG).show();
										    				break;
										    			}

										    	}else{
										    		
										    		showToast(getString(R.string.file_type), 81, false,0);
										    	}
									}
								
								// buildImageJson compresses the images again for each recipient; a
								// null result skips only this recipient.
								if(imagepathList.size()>0){
                                        String message = buildImageJson(imagepathList);
                                        if(message == null){
                                            continue;
                                        }
                                      if(!TextUtils.isEmpty(j.getContactType())  && "g".equals(j.getContactType())){
                                          messageBean = AppUtils.createMessageBean(message, 0,
                                                  null,j.groupId, "g",1);
                                      }else{
                                          messageBean = AppUtils.createMessageBean(message, 0,
                                                  null,String.valueOf(j.ivUserId), "iv",1);
                                      }
                                      UiEvent uiEvent = new UiEvent();
	                                  uiEvent.messageBean = messageBean;
	                                  uiEvent.contactList = list;
		                              contactResult.resultCode = Engine.getInstance().addEngineEvent(1, 64, uiEvent);
											
			
		                        }
			}
		}
			// Reached after both image branches, so the screen closes whether or not any message
			// was queued.
			finish();

	}
	}

	/**
	 * Builds an outgoing text message with the content trimmed, state 1 and the current time; the
	 * recipient is the group, the app user (ivFlag 1) or the phone number held in extraLabel.
	 */
	private MessageBean createMessage(String messsage,ProfileBean profile) {
		
		Date now = new Date();
		 MessageBean messageBean = new MessageBean();
	     messageBean.setMessageFlow("s");
	     messageBean.setMessageContentType("t");
	     messageBean.setMessageType("iv");
	     messageBean.setMessageContent(messsage.trim());
	     messageBean.setMessageState(1);
	     messageBean.setMessageDate(now.getTime());
	    
	     if("g".equals(profile.contactType)){
	    	 messageBean.setReceiverId(profile.groupId);
	    	 messageBean.setReceiverType("g");
	     }else{
			
			if (profile.ivFlag == 1) {
				
				    messageBean.setReceiverId(String.valueOf(profile.ivUserId));
				    messageBean.setReceiverType("iv");
			}else {
				   messageBean.setReceiverId(profile.extraLabel);
				   messageBean.setReceiverType("tel");
		    }
	     }
		
		return messageBean;
	}

	/**
	 * Both paths are made canonical first, so ".." or symbolic links cannot hide a private path.
	 * For example, with data dir "/d/app", "/d/app/../app/f.jpg" becomes "/d/app/f.jpg" and
	 * returns true, while "/d/app2/x" does not match because a separator is appended before the
	 * prefix test.
	 */
	private boolean isAppPrivatePath(String path) {
		if (path == null) {
			return false;
		}
		try {
			String canonical = new File(path).getCanonicalPath();
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			// When the path cannot be resolved it counts as private, so callers skip it.
			return true;
		}
	}

	/**
	 * The copy takes the source's fields first and then its contact info is replaced, so only the
	 * given entries remain.
	 */
	private void copyContactInfo(ProfileBean copy,ProfileBean item,ArrayList<ProfileContactInfo> pbContactInfo){
		copy.copyFrom(item);
		copy.setContactInfo(pbContactInfo);
	}
	/**
	 * Resets the selected flag on every bean in the list, so rows redraw unselected.
	 */
	private void clearSelection(ArrayList<BaseBean> list) {
		if (list != null) {
			for (BaseBean pBean : list) {

				((ProfileBean) pBean).setSelected(false);
			}
		}
	}
	/**
	 * Compresses each path with a thumbnail and builds {"img":[...]} with one object per valid
	 * image (original path, sent and thumb names, height, width), plus an "aud" array when
	 * audioPath is set. An empty list gives null; if all images are invalid the result is
	 * "img":[].
	 */
	private String buildImageJson(ArrayList<String> recordList) {
		
		String message=null;
		try{
		int size = recordList.size();
		
		JSONArray  imgJsonArr = new JSONArray();
		JSONObject  imgjsonObj=null;
				if (size != 0) {
			       		for (int i = 0; i < size; i++) {
			       			
			       			ImageJsonHelper imageJsonHelper=AppUtils.createCompressedImageWithThumbnail(recordList.get(i),true);
			       			if(imageJsonHelper.isValidImage()){
			       				imagePaths.add(imageJsonHelper.getCmprsdImgPath());
			        			originalPaths.add(imageJsonHelper.getRecordedfilepath());
			        			thumbNames.add(imageJsonHelper.getThumbImageName());
			        			compressedNames.add(imageJsonHelper.getCompressedImageName());
			        			}else{
			        				continue;
			        			}
			       			
			       			
			       			imgjsonObj= new JSONObject();
			       			// Reset to -1 first, so an image whose bounds cannot be read is sent
			       			// with -1 dimensions instead of the previous image's values.
			       			img_height=-1;
		    				img_width=-1;
			       			// The parallel lists may hold entries from earlier images, so the
			       			// newest one is always at the last index.
			       			int last = imagePaths.size() - 1;
			       			readImageSize(imagePaths.get(last));
			        		imgjsonObj.put("orig_filepath", originalPaths.get(last) );
			        		imgjsonObj.put("sent_filename", compressedNames.get(last));
			        		imgjsonObj.put("thumb_filename", thumbNames.get(last));
			        		imgjsonObj.put("img_height", img_height);
			        		imgjsonObj.put("img_width", img_width);
			        		imgJsonArr.put(imgjsonObj);
			        		
		       		
		       			}
					JSONObject  j = new JSONObject();
					j.put("img", imgJsonArr);
					if(audioPath !=null){
						JSONObject  jsonAudio = new JSONObject();
						jsonAudio.put("audioPath", audioPath);
						JSONArray audJsonArr = new JSONArray();
						audJsonArr.put(jsonAudio);
						j.put("aud", audJsonArr);
					}
				    message=j.toString();
		       		
		     	}
					
		}
		catch(OutOfMemoryError e){
			// On out-of-memory the user is shown a dialog and null is returned, so the caller
			// skips this recipient.
			if(Engine.debugLog)logger.logError("exception caught " +e);
			AppUtils.showOutOfMemoryDialog(ShareMsgActivity.this, true);
			message=null;
	    }
		catch (Exception e) {
			if(Engine.debugLog)logger.logError("exception caught " +e);
			message=null;
	    }
		return message;
		
	}

	private final int permissionRequestCode = 1;
	/**
	 * Contacts and storage permissions are requested together; refreshUi loads nothing unless all
	 * of them are held.
	 */
	private final String[] permissions = AppUtils.concatArrays(new String[][]{PermissionUtils.contactsPermissions, PermissionUtils.storagePermissions});
	/**
	 * The only route from a grant to refreshUi; a denial opens the settings dialog instead.
	 */
	private PermissionManager.PermissionCallback permissionCallback = new PermissionManager.PermissionCallback() {
		@Override
		public void onPermissionsGranted(int requestCode, String[] grantedPermissions) {
			ShareMsgActivity.this.onPermissionGranted(requestCode);
		}

		@Override
		public void onPermissionsDenied(int requestCode, String[] deniedPermissions, int[] grantResults) {
			AppUtils.showPermissionSettingsDialog(ShareMsgActivity.this.getString(R.string.cntct_nvr_ask),
					deniedPermissions, ShareMsgActivity.this, false);
		}

		@Override
		public void onRationaleNeeded(PermissionManager.PermissionRequester request, Activity activity, int requestCode, String[] requestedPermissions) {
			// No explanation is shown first; the request goes straight to the system prompt.
			request.requestDirect(activity, requestCode, requestedPermissions);
		}

		@Override
		public void onRequestResult(PermissionManager.PermissionRequester request, Activity activity, int requestCode, String[] deniedPermissions, int[] grantResults, PermissionManager.RequestOrigin source) {
			// ask again only when the user denied the request
			if (source == PermissionManager.RequestOrigin.USER) {
				request.requestDirect(activity, requestCode, deniedPermissions);
			}
		}
	};
	 
	/**
	 * Mode, listeners and views are set up before the intent is read. Contact loading starts
	 * later, from the permission check in onStart.
	 */
	@Override
	public void onCreateContent(Bundle savedInstanceState) {
		
		setContentView(R.layout.invite_frnd);
		 logger = new FileLogger();
	    logger.setTag(tag);
	    String tagName = getIntent().getStringExtra("ScreenIndex");
	    // Contact-selection mode is on only when ScreenIndex equals the invite-friends string,
	    // compared ignoring case.
	    if(tagName != null && tagName.equalsIgnoreCase(getString(R.string.invite_friends))){
	    		isSelectContactMode = true;
	    } else {
	    		isSelectContactMode = false;
	    }
	    AppUtils.screenFlag = 1;
	    
	    // The listeners must exist before initViews, which attaches these fields to the views; in
	    // the other order the views would get null listeners.
	    initClickListener();
		initItemClickListener();
		initViews();
		 Intent intent = getIntent();
	    	String action = intent.getAction();
	    	sharedMimeType = intent.getType();
	    	// A single image share fills sharedImageUri and a text share fills sharedText.
	    	// ACTION_SEND_MULTIPLE with any MIME type fills sharedUris.
	    	if ((Intent.ACTION_SEND.equals(action)) && ((sharedMimeType != null))) {
	    		if (sharedMimeType.startsWith("image/")) {
	    			sharedImageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
	    		} else if(sharedMimeType.startsWith("audio/*")){
	    			sharedImageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
	    		} else if(sharedMimeType.startsWith("text/")){
	    			sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
	    		}
	    	} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && (sharedMimeType != null)) {
	    		setSharedStreams(intent);
	    	}
		  if(Engine.debugLog) logger.logDebug("ShareMsgActivity onCreate() : UIType= "+uiType);
		  Engine.getInstance().getCallEngine().loadGroups(Engine.getInstance().getFrontEnd().getUserIdString());
		 
		

	}
	
	
	/**
	 * Replaces sharedUris with the intent's stream list, and uses an empty list when the extra is
	 * missing so later size() calls do not fail.
	 */
	void setSharedStreams(Intent intent) {
		
		sharedUris = intent
				.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (sharedUris == null) {
			sharedUris = new ArrayList<Parcelable>();
		}
		
	}
	
	/**
	 * Binds the header, buttons, list and search views, hides the toolbar and search box, and
	 * attaches the shared listeners; it must run after initClickListener and
	 * initItemClickListener.
	 */
	private void initViews() {

		toolbar = findViewById(R.id.toolbar);
		toolbar.setVisibility(View.GONE);
		headerLayout=(RelativeLayout)findViewById(R.id.invite_frnd_ll_header);
		headerLayout.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.invite_frnd_tv_invite_frnd_title);
		if(isSelectContactMode){
			titleText.setText(R.string.select_contact);
		} else {
			titleText.setText(R.string.forword_msg_title);
		}
		leftButtonLayout =(LinearLayout)findViewById(R.id.invite_frnd_ll_left_btn);
		ImageView instavoice_btn = (ImageView) findViewById(R.id.invite_frnd_btn_instavoice_btn);
		instavoice_btn.setVisibility(View.VISIBLE);
		inviteButton = (Button) findViewById(R.id.invite_frnd_btn_invite);
		inviteButton.setText(getResources().getString(R.string.share_message_send));
		cancelButton = (Button) findViewById(R.id.invite_frnd_btn_cancel);
		askPermissionLayout = (LinearLayout)findViewById(R.id.invite_frnd_ll_ask_permission);
		askPermissionLayout.setVisibility(View.GONE);
		contactListView = (IndexableListView)findViewById(R.id.invite_frnd_listview);
		newChatButton = (Button) findViewById(R.id.invite_frnd_btn_newchat_btn);
		// The select-all button starts in the unselected "grey" state and is wired to the shared
		// listener, which has no case for its id.
		newChatButton.setTag("grey");
		selectedFriends = new ArrayList<BaseBean>();
		
		  newChatButton.setBackgroundResource(R.drawable.select_all_friends_grey_icon);
		  emptyView = (TextView) findViewById(R.id.invite_frnd_emptyview);
		  leftArrow=(ImageView)findViewById(R.id.invite_frnd_iv_leftarrow);  
		  
		inviteButton.setOnClickListener(onClickListener);
		cancelButton.setOnClickListener(onClickListener);
		newChatButton.setOnClickListener(onClickListener);
		leftArrow.setOnClickListener(onClickListener);
		leftButtonLayout.setOnClickListener(onClickListener);
		contactListView.setOnItemClickListener(onItemClickListener);
		
		searchButton=(ImageView) findViewById(R.id.invite_frnd_search_btn);
		searchButton.setOnClickListener(onClickListener);
		
		cancelSearchButton=(ImageView) findViewById(R.id.invite_frnd_cancel_search);
		cancelSearchButton.setOnClickListener(onClickListener);
		
		searchLayoutButton=(LinearLayout) findViewById(R.id.invite_frnd_ll_search_btn);
		searchLayoutButton.setOnClickListener(onClickListener);
		
		searchEditText=(EditText) findViewById(R.id.invite_frnd_edittext_search);
		searchWrapper=(LinearLayout) findViewById(R.id.invite_frnd_ll_search_wraper);
		searchWrapper.setVisibility(View.GONE);
		
		
	}
	
	
	
	
	/**
	 * Every text change runs a search on the whole current text; it is attached in refreshUi, so
	 * each refresh adds another watcher.
	 */
	private void initSearchListener(){
		   
		searchEditText.addTextChangedListener(new TextWatcher() {
	        
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before,
	                int count) {
	        	
	        	if(Engine.debugLog)logger.logInfo("onTextChanged() : Enter");
	        	String searchTxt = searchEditText.getText().toString();
	             searchLength = searchTxt.length();
	            searchContacts(searchTxt,searchLength);
	        }
	        
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) {
	            
	        }
	        
	        @Override
	        public void afterTextChanged(Editable s) {
	           
	        }
		});
     

}
	/**
	 * Clears leftover selection flags and binds visibleFriends to the adapter of the current mode,
	 * creating it on first use and updating it afterwards.
	 */
	private void setupListAdapter(){
		clearSelection(visibleFriends);
		if(isSelectContactMode){
		if (friendGridAdapter == null) {
			friendGridAdapter = new InviteFriendsAdapter(this, visibleFriends, false);
			contactListView.setAdapter(friendGridAdapter);
			contactListView.setFastScrollEnabled(true);
		} else {
			friendGridAdapter.updateData(visibleFriends, -1, false);
			friendGridAdapter.notifyDataSetChanged();
		}
		}else{
			if (friendListAdapter == null) {
				friendListAdapter = new InviteFriendAdapter(this, visibleFriends, null, false);
				contactListView.setAdapter(friendListAdapter);
				contactListView.setFastScrollEnabled(true);
			} else {
				friendListAdapter.updateData(visibleFriends, null, -1, false);
				friendListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	/**
	 * Handles contact-load completion (36), refilter requests (137) and send responses (58); every
	 * event, handled or not, is then passed to the base class.
	 */
	@Override
	public void handleEvent(Message msg) {

		if (Engine.debugLog) {

			logger.logDebug("handleEvent() : ENTER");

			logger.logInfo("handleEvent() : EventType= " + msg.what);
			
		}
		
		switch (msg.what) {

		case 36:
			if (Engine.debugLog) {
				logger.logDebug("ShareMsgActivity handleEvent() : EventType.GETLOCALCONTACT:");
			}
			// Contacts load only when the result code passes handleResultCode.
			if(handleResultCode(msg.arg1)){
			
				// Invite mode asks for invite contacts and the other mode for app contacts,
				// matching what refreshUi loads.
				if(isSelectContactMode){
					contactResult =Engine.getInstance().getNotificationManager().getInviteContacts(true);
				} else {
					contactResult=Engine.getInstance().getNotificationManager().getContacts(5,true,false);
				}
				
				if (contactResult != null) {
					if (progressDialog != null&& progressDialog.isShowing() )progressDialog.dismiss();
					if(isSelectContactMode){
						buildContactsFromInviteList();
					} else {
						buildContactsFromAppList();
					}
					filterContacts();
					
				}
			}
			break;
			// Filters friendList again without reloading it.
			case 137 :
			    filterContacts();
				break;
		// An "ok" status shows success and opens another screen; an "error" status only shows a
		// toast.
		case 58:
			if(handleResultCode(msg.arg1)){
				ResponseBean responseBean=(ResponseBean)msg.obj;
				 if (responseBean.getStatus().equalsIgnoreCase("ok")) {
					 showToast(getString(R.string.msg_sent_successfully), 81, true,2);
					showToast(getString(R.string.msg_sent_successfully), 81, true,2); 
					Engine.getInstance().getScreenManager().launchScreen(this, 7, true, 14);
			
				}else if("error".equalsIgnoreCase(responseBean.getStatus())){
				
					showToast(getString(R.string.msg_not_sent_successfully), 81, true,2);
				}
				
			}
			break;
		default:
			break;
		}
		
		
		super.handleEvent(msg);
	}
	
	// filters the contacts by the text typed in the search box
		protected void searchContacts(String name_string,int MAX_SIZE) {
		// Reset first so that isSearching ends true only when this query matched something, which
		// switches row taps back to visibleFriends after an empty search.
		isSearching = false;
			if(visibleFriends!=null){
				// A blank or whitespace-only query restores visibleFriends in the existing adapter
				// rather than searching.
				if (!TextUtils.isEmpty(name_string.trim())) {
					contactListView.setAdapter(null);
					searchResults=new ArrayList<BaseBean>();
					ArrayList<String> nameList = new ArrayList<String>();
					String search_text = name_string.toLowerCase();
					for (BaseBean pBean : visibleFriends) {
						
						ProfileBean pBeanItem = (ProfileBean) pBean;
						String dispName=pBeanItem.dispName;
						// Names already listed are skipped entirely. For example, "an" over Anna,
						// Dan and a second Anna yields the first Anna and Dan only, and the second
						// Anna's numbers are never checked.
						if(!nameList.contains(dispName)){
							
								if(!TextUtils.isEmpty(dispName) && dispName.toLowerCase().indexOf(search_text)>=0){
									
									searchResults.add(pBeanItem);
									nameList.add(dispName);
									isSearching = true;
								}
								// Contacts that missed on name are tried against phone numbers and
								// email addresses; the first match adds the contact and stops the
								// scan.
								if (!searchResults.contains(pBeanItem) && pBeanItem.contactInfo != null && pBeanItem.contactInfo.size()>0 ){
									
									
									for (ProfileContactInfo pcBean : pBeanItem.contactInfo) {
										String type;
										if (pcBean == null) {
											if ( Engine.debugLog) logger.logError("searchAction() :pcBean is null");
											continue;
										}
										 type = pcBean.getType();
										 if("tel".endsWith(type)){
											 String phoneNumber=pcBean.contactId;
											 if(phoneNumber!=null && searchLength<=phoneNumber.length()){
												 int first = (int) Integer.valueOf(search_text.charAt(0));
												 if((first - 48 >= 0  || first - 48 <= 0 ) && phoneNumber.toLowerCase().indexOf(search_text.toLowerCase()) >= 0 && !nameList.contains(dispName)){
													 searchResults.add(pBeanItem);
													 isSearching = true;
													 break;
												 }
										 }
										}if("e".equals(type)){
												String emailId=pcBean.contactId;
												// Email matching needs an "@" after the first
												// character of the query, so a query such as "john"
												// never matches an address.
												if(emailId!=null && searchLength<=emailId.length() && search_text.indexOf("@")>0 && emailId.toLowerCase().indexOf(search_text.toLowerCase()) >= 0 && !nameList.contains(dispName)){
													 searchResults.add(pBeanItem);
													 isSearching = true;
													 break;
												 }
										}
									}

								}
						}
					}
				
					// A new adapter replaces the field, so later updateData calls in the row-tap
					// handler go to this search adapter.
					if (searchResults != null) {
						if(isSelectContactMode){
							friendGridAdapter = new InviteFriendsAdapter(this, searchResults, false);
							contactListView.setAdapter(null);
							contactListView.setAdapter(friendGridAdapter);
						} else {
							friendListAdapter = new InviteFriendAdapter(this, searchResults, null, false);
							
							contactListView.setAdapter(null);
							contactListView.setAdapter(friendListAdapter);
						}
					}
				} else {
					
					// The adapter may not exist yet if the text changes before any contacts were
					// loaded.
					if ( isSelectContactMode ) {
						if (friendGridAdapter != null) {
							friendGridAdapter.updateData(visibleFriends, -1,
									false);
							friendGridAdapter.notifyDataSetChanged();
						}
					} else {
						if (friendListAdapter != null) {
							friendListAdapter.updateData(visibleFriends, null, -1,
									false);
							friendListAdapter.notifyDataSetChanged();
						}
					}
				}
			}
			
		}
		/**
		 * Reads an image's pixel size into img_height and img_width without decoding the pixels;
		 * on failure the fields keep their previous values.
		 */
		public void readImageSize(String Path) {
			try {
				
				BitmapFactory.Options bitmapOptions;
				bitmapOptions = new BitmapFactory.Options();
				FileInputStream fi = new FileInputStream(new File(Path));
				// Bounds-only decoding fills outHeight and outWidth without allocating a bitmap.
				bitmapOptions.inJustDecodeBounds = true;

				BitmapFactory.decodeStream(fi, null, bitmapOptions);
				fi.close();

				img_height = bitmapOptions.outHeight;
				img_width = bitmapOptions.outWidth;
				bitmapOptions.inJustDecodeBounds = false;

			} catch (Exception e) {
				if( Engine.debugLog)logger
						.logError("Exception in getImageSize " + e.toString());
			}
		}
		
		@Override
		public void onBackPressed() {
			
			if(Engine.debugLog)logger.logDebug("onBackPressed() :Back Button Clicked");
			finish();
		}
		 /**
		  * Leaving the screen ends the search, restores the header and drops the selection.
		  */
		 @Override
		 protected void onPause() {
		    super.onPause();
		    searchLength = 0;
		    isSearching = false;
			// With the search listener attached, this runs searchContacts with empty text, which
			// rebinds the full list.
			searchEditText.setText("");
			searchLayoutButton.setVisibility(View.VISIBLE);
		  	 titleText.setVisibility(View.VISIBLE);
		  	 leftButtonLayout.setVisibility(View.VISIBLE);
		  	 searchWrapper.setVisibility(View.GONE);
	    	if (selectedFriends != null)
			 selectedFriends.clear();
	    	
	    	hideSearchKeyboard();
		}
		 
		 @Override
		    protected void onStart() {
		        super.onStart();
		        // Checked on every start; once granted, permissionCallback leads to
		        // refreshUi.
		        if (!PermissionUtils.hasPermissions((Context) this, permissions)) {
		            requestPermission(permissionRequestCode);
		        }
		    }
		 
		 /**
		  * Only request code 1 is handled; other codes do nothing.
		  */
		 private void requestPermission(int requestCode) {
			    switch (requestCode) {
			        case 1:
			            PermissionManager.requestPermissions(requestCode, this, permissionCallback, permissions);
			            break;
			        default:
			            break;
			    }
			}
		 
		 /**
		  * A grant for request code 1 reloads the screen through refreshUi; other codes are
		  * ignored.
		  */
		 private void onPermissionGranted(int requestCode) {
		     switch (requestCode){
		     	case 1:
		            refreshUi();
		                break;
		     	default:
		     		break;
		     }

		 }
	

		 /**
		  * Code 101 shows the sharing progress dialog and returns false, so event handlers treat
		  * it as not ready; all other codes follow the base class.
		  */
		 @Override
		 protected boolean handleResultCode(int app_result) {
			boolean permissionResult;
			if ( app_result == 101 ){
				 showProgressDialog(getResources().getString(R.string.share_message_sharing_text));
				 permissionResult = false;
			}else {
				permissionResult = super.handleResultCode(app_result);
			}
			return permissionResult;
		} 
		 
		  
		 @Override
		 protected void refreshUi() {
		     // Nothing loads unless every permission in permissions is held.
		     if(!PermissionUtils.hasPermissions((Context) this, permissions) || isAppInstalled("com.welravo.instavoice")) {
		         return;
		     }
		     initSearchListener();
			 // A reload queues event 36 and shows progress; handleEvent builds the list when that
			 // event arrives. The flag is cleared so the next load reads contacts directly.
			 if(Engine.getInstance().reloadContacts){
			 	Engine.getInstance().addEngineEvent(1, 36, null);
				
				  Engine.getInstance().reloadContacts=false;
				  showProgressDialog("Loading..");
			 }else{
				 // The synchronous load uses the same mode split as event 36, but asks for invite
				 // contacts with false instead of true.
				 if(isSelectContactMode){
					 contactResult =Engine.getInstance().getNotificationManager().getInviteContacts(false);
				 } else {
					 contactResult=Engine.getInstance().getNotificationManager().getContacts(5,true,false);
				 }
					if (contactResult != null) {
						if (progressDialog != null&& progressDialog.isShowing() )progressDialog.dismiss();
						if(isSelectContactMode){
							buildContactsFromInviteList();
						} else {
							buildContactsFromAppList();
						}
						filterContacts();
					}
				}
		 }

}
