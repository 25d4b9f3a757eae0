package com.welravo.instavoice.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.FacebookPicInfo;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.database.TableName;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.reqbean.CelebrityList;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.reqbean.EnquirePhonesEx;
import com.welravo.instavoice.reqbean.FetchBlockedUser;
import com.welravo.instavoice.reqbean.FetchContacts;
import com.welravo.instavoice.reqbean.FetchFollowing;
import com.welravo.instavoice.reqbean.FollowUnfollow;
import com.welravo.instavoice.reqbean.FromLocationReq;
import com.welravo.instavoice.reqbean.ImportContact;
import com.welravo.instavoice.reqbean.MinPhoneEnquireContacts;
import com.welravo.instavoice.reqbean.MinPhoneEnquireIVUserIds;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.reqbean.SendMsg;
import com.welravo.instavoice.reqbean.UpdateOrDeleteContact;
import com.welravo.instavoice.respbeans.ContactIVBean;
import com.welravo.instavoice.service.UrlMapDownloadTask;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.ContactTableHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class ContactSyncManager extends NetworkModel {


	/**
	 * Starts with the path separator so it can be appended straight to a directory path.
	 */
	public static final String LOCK_FILE_NAME = File.separator + ".ivlock";

	private ArrayList<BaseBean> beans = null;
	
	/**
	 * Despite the name, keys are local picture file names and values are remote picture paths; it
	 * holds only the current discovery batch.
	 */
	private HashMap<String, String> contactIdByNumber = new HashMap<String, String>();

	
	/**
	 * Returns null when the JSON is null, empty or cannot be parsed; failures are only logged.
	 */
	private FacebookPicInfo parseFbPicInfo(String fbPicInfoJson) {
        FileLogger logger = WelravoApp.getAppHelper();
        FacebookPicInfo fbPicInfo = null;
        if (TextUtils.isEmpty(fbPicInfoJson)){
            if (Engine.debugLog){
                logger.logError("getFbPicURLPath() : Facebook profile pic URL in empty or null");
            }
        }
        else {

            ObjectMapper mapper = new ObjectMapper();
            // Unknown fields in the JSON are ignored rather than failing the whole parse.
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            try {
                fbPicInfo = mapper.readValue(fbPicInfoJson, FacebookPicInfo.class);
            } catch ( JsonParseException jpe ) {
                if (Engine.debugLog){
                    logger.logError("getFbPicURLPath() : JsonParseException : "+jpe);
                }
            } catch ( JsonMappingException jme ) {
                if (Engine.debugLog){
                    logger.logError("getFbPicURLPath() : JsonMappingException : "+jme);
                }
            } catch ( IOException ioe ) {
                if (Engine.debugLog){
                    logger.logError("getFbPicURLPath() : IOException : "+ioe);
                }
                ioe.printStackTrace();
            }
            
        }
        
        return fbPicInfo;
        
    }


	private RequestBean buildRequestBean(int eventType, UiEvent event) {
		RequestBean reqBean = null;
		Engine engineObj = Engine.getInstance();
		FileLogger logger = WelravoApp.getAppHelper();

		// Valid event types are 0 to 168; anything outside returns null before the switch is
		// reached.
		if ((eventType < 0 || eventType >= 169)){
			if (engineObj.debugLog)
				logger.logError("getRequestBean() : incorrect input param");
			return reqBean;
		}

        if (engineObj.debugLog){
            logger.logInfo("getRequestBean() : creating request bean of event type : "+eventType);
        }
        
		switch(eventType){

		case 7:{
			if (event != null){
				EnquirePhonesEx enquirePhones = new EnquirePhonesEx();
				enquirePhones.setNew_contact(event.newContact);
				enquirePhones.setEventType(7);
				enquirePhones.setUser_secure_key(engineObj.getFrontEnd()
                        .getUserSecureKey());
				// Upload_only and clear_address_book are set only when contact sync flag 2 is on;
				// otherwise they keep the bean's defaults.
				if (engineObj.getContactSyncFlag2()){					
	            	enquirePhones.setUpload_only(false);
	            	enquirePhones.setClear_address_book(event.clearAddressBook);	
				}				
				ArrayList contacts = event.dataList;
				// A null or empty contact list yields no request at all, not a request with no
				// contacts.
				if (contacts != null  && contacts.size() > 0){
					enquirePhones.setContacts(contacts);
					reqBean = enquirePhones;
				}
				else {
					if (engineObj.debugLog)
						logger.logError("getRequestBean() : contact list is null for ENQUIREPHONE");
				}
			}
			else{
				if (engineObj.debugLog)
					logger.logError("getRequestBean() : event object is null for ENQUIREPHONE");
			}
		}
		break;
		// Cases 98, 116 and 163 read fields of event without a null check, so callers must pass a
		// non-null event for these types.
		case 98: 
			MinPhoneEnquireIVUserIds minPhoneEnquireIVUserIds= new MinPhoneEnquireIVUserIds();
			reqBean = minPhoneEnquireIVUserIds;
			minPhoneEnquireIVUserIds.setEventType(98);
		
			minPhoneEnquireIVUserIds.setContact_ids(event.ivContactIds);
			minPhoneEnquireIVUserIds.setClear_address_book(event.clearAddressBook);
			
			minPhoneEnquireIVUserIds.setUser_secure_key(engineObj.getFrontEnd()
	                .getUserSecureKey());
			
		
		break;
		case 116: 
			minPhoneEnquireIVUserIds= new MinPhoneEnquireIVUserIds();
			reqBean = minPhoneEnquireIVUserIds;
			minPhoneEnquireIVUserIds.setEventType(116);
		
			minPhoneEnquireIVUserIds.setContact_ids(event.ivContactIds);
			// Unlike case 98, this marks the ids as IV user ids and sends no clear_address_book
			// flag.
			minPhoneEnquireIVUserIds.setIs_iv_user_ids(true);
			
			minPhoneEnquireIVUserIds.setUser_secure_key(engineObj.getFrontEnd()
	                .getUserSecureKey());
			break;
		
		case 163: 
			MinPhoneEnquireContacts minPhoneEnquireContacts = new MinPhoneEnquireContacts();
			reqBean = minPhoneEnquireContacts;
			minPhoneEnquireContacts.setEventType(163);
			minPhoneEnquireContacts.setCmd_ver("v3");
		
			minPhoneEnquireContacts.setContact_ids(event.contactIds);
			minPhoneEnquireContacts.setClear_address_book(event.clearAddressBook);
			
			minPhoneEnquireContacts.setUser_secure_key(engineObj.getFrontEnd()
	                .getUserSecureKey());
			break;
		case 26: {
			if (engineObj.debugLog){
            	logger.logDebug("getRequestBean() : EventType.CELEBRITYLIST: ENTER");
            }
			CelebrityList celebrityList = new CelebrityList();
			reqBean = celebrityList;
			celebrityList.setEventType(26);
			celebrityList.setCountry_code("");
			
			celebrityList.setUser_secure_key(engineObj.getFrontEnd().getUserSecureKey());
			break;
		}
		case 27: {
			if (event != null ) {
				FollowUnfollow followUnfollow = new FollowUnfollow();
				reqBean = followUnfollow;
				followUnfollow.setEventType(27);
				followUnfollow.setUser_secure_key(engineObj.getFrontEnd()
		                .getUserSecureKey());
				ProfileBean profileBean = (ProfileBean) event.dataObject;
				// "G" marks a blogger that is already followed, so the request unfollows
				if("G".equalsIgnoreCase(profileBean.getFollow_status())) {
					followUnfollow.setFollow_unfollow_flag("U");
				} else {
					followUnfollow.setFollow_unfollow_flag("F");
				}
			
				followUnfollow.setFollowing_user_id(profileBean.getBlogger_id());
			} else {
				if (engineObj.debugLog)
					logger.logError("getRequestBean() : event object is null for FOLLOWUNFOLLOW ");
			}
			break;
		}
		case 81: {
			// Friends are fetched with the same request type as the following list
			FetchFollowing fetchFollowing = new FetchFollowing();
			reqBean = fetchFollowing;
			// Case 81 is tagged with event type 29, so the bean built here is the same as the one
			// built for case 29.
			fetchFollowing.setEventType(29);
			fetchFollowing.setUser_secure_key(engineObj.getFrontEnd()
	                .getUserSecureKey());
			break;
		}
		case 29: {
			FetchFollowing fetchFollowing = new FetchFollowing();
			reqBean = fetchFollowing;
			fetchFollowing.setEventType(29);
			fetchFollowing.setUser_secure_key(engineObj.getFrontEnd()
	                .getUserSecureKey());
			break;
		}
		case 52:
			
			if (event != null ){
				
				reqBean = buildSendInviteRequest(event); 
				
			}
			else{
				if (engineObj.debugLog)
					logger.logError("getRequestBean() : event object is null or isPhone is true for SEND_INVITATION");
			}
			

			break;

		case 56:
			if (event != null){
				reqBean = buildUpdateContactRequest(event);
			}
			else{
				if (engineObj.debugLog)
					logger.logError("getRequestBean() : event object is null.");
			}
			break;

		case 63:{	
			
			if (event != null){
				
				reqBean = buildBlockRequest(event);
   
			}
			else{
				if (engineObj.debugLog)
					logger.logError("getRequestBean() : event object is null for BLOCKUNBLOCKFRIEND");
			}
		}
		

		break;


		case 57:
			ImportContact importContact= new ImportContact();
			reqBean = importContact;
			importContact.setUser_secure_key(engineObj.getFrontEnd()
	                .getUserSecureKey());
			importContact.setEventType(57);
			break;
		case 95: {
			FetchBlockedUser fetchBlockedUser = new FetchBlockedUser();
			reqBean = fetchBlockedUser;
			fetchBlockedUser.setUser_secure_key(engineObj.getFrontEnd()
	                .getUserSecureKey());
			fetchBlockedUser.setEventType(95);
		}

		break;
		case 13:
			if (event != null){
				UpdateOrDeleteContact updateOrDeleteContact = new UpdateOrDeleteContact();
				reqBean = updateOrDeleteContact;
				updateOrDeleteContact.setEventType(13);
				ArrayList contacts = event.dataList;
				// The bean is built first but dropped again when the list is empty, so the method
				// returns null.
				if ((contacts != null) && (contacts.size() >0)){
					updateOrDeleteContact.setContacts(contacts);
					updateOrDeleteContact.setUser_secure_key(engineObj.getFrontEnd()
			                .getUserSecureKey());
				}
				else
					reqBean = null;
			}
			else{
				if (engineObj.debugLog){
					logger.logError("getRequestBean() : event object is null for UPDATECONTACTS");
				}
			}
			break;
		case 12:
		{
			FetchContacts fetchContacts = new FetchContacts();
			reqBean = fetchContacts;
			fetchContacts.setEventType(12);
			fetchContacts.setFetch_after_trno(engineObj.getFrontEnd().getContactsFetchAfterTrno());
			
			// Without a user secure key no fetch is sent, and the group trno is never read.
			if (engineObj.getFrontEnd().getUserSecureKey() != null){
				fetchContacts.setUser_secure_key(engineObj
						.getFrontEnd().getUserSecureKey());
				
				// Group updates are requested only for the "group_contacts" sync type; a null
				// event gives a plain contact fetch.
				if((event != null) && ("group_contacts".equals(event.syncType))){
					fetchContacts.setGroup_updates(true);
					fetchContacts.setFetch_after_group_trno(engineObj
							.getFrontEnd().getGroupFetchAfterTrno());
				}
			
			}
			else{
				reqBean = null;
			}
			break;
		}

		default:
			break;
		}
		// Unknown event types fall through the default case and also end here with a null bean.
		if (reqBean == null){
			if (engineObj.debugLog)
				logger.logError("getReqstBean() : reqBean is null for eventType : " + eventType);
		}
		
		return reqBean;
	}


	/**
	 * Builds an invite SendMsg from the ProfileBeans in event.dataList; returns null when the list
	 * is null or empty.
	 */
	private RequestBean buildSendInviteRequest(UiEvent event) {
		
		if (Engine.debugLog)
			WelravoApp.getAppHelper().logDebug("sendInviteRest() : Enter ");
		
		SendMsg sendMsg = null;
		
		Context context = WelravoApp.getAppContext();		
		ArrayList<?> contactList =  event.dataList;
		String textMsg = "";
		String fb_id = "";
		
		if (contactList != null && contactList.size() > 0){
		
			ArrayList<ContactIdList> contact_ids = new ArrayList<ContactIdList>();
			
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logDebug("sendInviteRest() : contact list is not null ");

			
			// Each fb contact is put in front of the earlier ones with a trailing comma, so ids 11
			// then 22 give "22,11,".
			for(int i=0; i<contactList.size(); i++){
				ProfileBean profileBean = (ProfileBean)contactList.get(i);
				
				if (profileBean != null){
					
					// Facebook contacts are collected as a comma separated id list
					fb_id = "fb".equals(profileBean.contactType)? profileBean.contactId+","+fb_id : fb_id;
					
					
					ArrayList<ProfileContactInfo> profileInfoList = profileBean.getContactInfo();
					
					if ((profileInfoList != null) && (profileInfoList.size() > 0)) {
						for (int j = 0; j < profileInfoList.size(); j++) {
							ContactIdList contactIdList = new ContactIdList();
							
							ProfileContactInfo profileContactInfo = profileInfoList
									.get(j);
							
							if(profileContactInfo != null && "tel".equalsIgnoreCase(profileContactInfo.getType())) {
							
							
								// The message text is overwritten on every tel or e entry, so the
								// last such entry across all profiles decides the text.
								textMsg = Engine.getInstance().getFrontEnd().getInviteSmsText();
								
								if (TextUtils.isEmpty(textMsg)){
									textMsg = context.getResources().getString(R.string.sms_message_phone);
									
								}
								
								contactIdList.setType("tel");
								
								contactIdList.setContact(profileContactInfo.getContactId());
								
								contact_ids.add(contactIdList);
								
							}
							else if(profileContactInfo != null && "e".equalsIgnoreCase(profileContactInfo.getType())) {
								
								textMsg = "invite";
								
								contactIdList.setType("e");
								
								contactIdList.setContact(profileContactInfo.getContactId());
								
								contact_ids.add(contactIdList);
							}
						
						}
					}
				}
			}
			
			FromLocationReq fromLocationReq = new FromLocationReq();
			sendMsg = new SendMsg();
			
			
			// The user's own IV id is added as an "iv" recipient and the fb ids are attached only
			// when fb contacts exist and no tel or e entry set a text.
			if(!TextUtils.isEmpty(fb_id)&& TextUtils.isEmpty(textMsg)){
				
				textMsg = "invite";
				
				ContactIdList contactIdList1 = new ContactIdList();
				contactIdList1.setContact(Engine.getInstance().getFrontEnd().getIvUserId());
				
				contactIdList1.setType("iv");
				contact_ids.add(contactIdList1);
				
				
				sendMsg.setFriend_fb_user_ids(fb_id);
				
			}
			sendMsg.setType("inv");
			sendMsg.setMsg_type("t");
			sendMsg.setMsg_subtype(event.msgSubtype);
			// WhatsApp and Viber invites always send "invite", overriding any SMS text chosen
			// above.
			if(event.msgSubtype != null && (event.msgSubtype.equals("whatsapp") || event.msgSubtype.equals("viber"))){
				textMsg = "invite";
			}
			sendMsg.setGuid(AppUtils.generateUuid());
	    	FromLocationReq fromLocationRequest = new FromLocationReq();
	    	
	    	// Latitude and longitude are set only when a location is known; locale and location
	    	// name are always copied.
	    	if(Engine.getInstance().getFrontEnd().getLocation() != null){
	    		fromLocationRequest.setLatitude(String.valueOf(Engine.getInstance().getFrontEnd().getLocation().getLatitude()));
	    		fromLocationRequest.setLongitude(String.valueOf(Engine.getInstance().getFrontEnd().getLocation().getLongitude()));
	    	}
	    	fromLocationRequest.setLocale(Engine.getInstance().getFrontEnd().getLocale());

	    	fromLocationRequest.setLocation_nm(Engine.getInstance().getFrontEnd().getLocationName());
	    
			
			sendMsg.setMsg_text(textMsg);
			
			sendMsg.setUser_secure_key(
					Engine.getInstance().getFrontEnd().getUserSecureKey());
			sendMsg.setContact_ids(contact_ids);
			sendMsg.setFetch_msgs(true);
			sendMsg.setFetch_after_msgs_id(Engine.getInstance().getFrontEnd().getLastMessageId());
			sendMsg.setFrom_location(fromLocationRequest);
			sendMsg.setContact_id(Engine.getInstance().getFrontEnd().getUserContactId());

			// The bean is tagged with event type 4, not the invite type 52.
			sendMsg.setEventType(4);
			
			
		
		}
		else{
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError("sendInviteRest() :contactlist is null");
		}
		
		return sendMsg;
	}


	/**
	 * Writes the given profile bean to the profile table.
	 * @param profileDataBean
	 * @return Successful completion - true, else false 
	 */
	private boolean updateProfileDataBeans(ProfileBean profileDataBean) {
		boolean success = false;
		if(profileDataBean == null){
			success = false;
			if (Engine.debugLog)
			    WelravoApp.getAppHelper().logInfo("updateProfileDataBeans : updated null bean to update :");
	         return success;
		}
		ArrayList<BaseBean> dataToSet = new ArrayList<BaseBean>();
     
        // The table update takes a list, so the single bean is wrapped in a one-element list.
        dataToSet.add(profileDataBean);
        Engine.getInstance().getNetworkState().updateBeans("ProfileTable",dataToSet);
		
	    success = true;
		
		return success;
	}
	
	private static ContactSyncManager instance = null;
	
	
	/**
	 * Created lazily on first call; release2 drops it so the next call builds a new instance.
	 */
	public static ContactSyncManager getInstance(){
		if (instance == null)
			instance = new ContactSyncManager();
		
		return instance;
	}

	/**
	 * Used for case 56 and produces a type-13 request; the list is passed on as is, with no null
	 * or empty check.
	 */
	private RequestBean buildUpdateContactRequest(UiEvent event) {
		ArrayList contacts = event.dataList;
		UpdateOrDeleteContact updateOrDeleteContact = new UpdateOrDeleteContact();
		updateOrDeleteContact.setEventType(13);
		updateOrDeleteContact.setContacts(contacts);
		updateOrDeleteContact.setUser_secure_key(Engine.getInstance().getFrontEnd().getUserSecureKey());
		return updateOrDeleteContact;
	}

	private String passThrough(String value) {
		return value;
	}

	private boolean updateProfileDataForNewlyJoined(ProfileBean profileDataBean) {
		boolean success;
		if(profileDataBean == null){
			if (Engine.debugLog)
			    WelravoApp.getAppHelper().logInfo("updateProfileDataForNewlyJoined : updated null bean to update :");
			success = false;
		}
		else {
			Engine.getInstance().getNetworkState().updateBean("ProfileTable", profileDataBean);
			success = true;
		}
		return success;
	}
	
	/**
	 * Inserts a ProfileTable row and a ContactTable row for each IV user reported by the server
	 * that is not yet stored locally.
	 */
	private void createRecordsForDiscoveredIvUsers2(ArrayList<ContactIVBean> contactsAvailableOnServer) {
		
		ContentValues[] profileTableValuesToInsert = new ContentValues[1];
		ContentValues[] values2= new ContentValues[1];
		String displayName = "";
		String contactDataNum="";
		String fileName;
		Engine engine = Engine.getInstance();
		ContentValues engagePropValues = new ContentValues();
		ContentValues contactValues = new ContentValues();
		String remotePicPath;
		Context context = WelravoApp.getAppContext();
		long ivUserId = 0L;
		FileLogger logger = WelravoApp.getAppHelper();
		
		if (Engine.debugLog)
			logger.logDebug("identifyIVUsers :: createRecordsForDiscoveredIvUser :: Entry");
		
		
		HashMap<String, String> ivbeans=null;
		
		ivbeans=engine.getFrontEnd().getIvUserContactMap();
		
		for(ContactIVBean contactIVBean: contactsAvailableOnServer){
			
			 ivUserId = contactIVBean.getIv_user_id();
			
			 // An IV user id of 0 means the number is not an IV user, so no rows are made for it.
			 if(ivUserId == 0L) {
        			continue;
    		 }
			
			 String iv = Long.toString(ivUserId);

			// Users already recorded in the preference set, or whose contact id the user prefs
			// hold, are not inserted again.
			if(ContactTableHelper.isInPreferenceSet(""+ivUserId) ||
				engine.getUserPrefs().containsContactId(contactIVBean.getContact_id()))
				continue;
			
			// Skip users already known under another contact id
			if(ivbeans!=null && ivbeans.containsKey(iv) && !ivbeans.get(iv).equals(contactIVBean.getContact_id())){
				continue;
			}
			
			
			// The same ContentValues objects and one-slot arrays are reused for every user, so
			// each bulkInsert writes exactly one row.
			engagePropValues.clear();
			 contactValues.clear();
			
			remotePicPath=contactIVBean.getPic_uri();
		 	fileName = AppUtils.toIvKey(remotePicPath);
	    	if (Engine.debugLog)
	    		logger.logDebug("createRecordsForDiscoveredIvUser(): file name " + fileName + " uri " + remotePicPath);
	    	
	  
			ivUserId=contactIVBean.getIv_user_id();
	    	displayName = contactIVBean.getDisplay_name();
	    	contactDataNum= contactIVBean.getContact_id();
	    	 
	    	 // An empty display name falls back to the contact id, so the name columns are never
	    	 // empty.
	    	 if(TextUtils.isEmpty(displayName)){
				displayName=contactIVBean.getContact_id();
			}
	    	 
	    	 
	         engagePropValues.put("IS_IV", 1);
	         
	         // Discovered users get a negative contact id derived from their IV user id
	         engagePropValues.put("CONTACT_ID",0L - ivUserId);
	         engagePropValues.put("IV_USER_ID", ivUserId);
	         engagePropValues.put("DISPLAY_NAME", displayName);
	         engagePropValues.put("REMOTE_NAME", displayName);
	         engagePropValues.put("PIC_REMOTE_PATH", remotePicPath);
	         engagePropValues.put("PIC_LOCAL_PATH", fileName);
	         
	         
	         profileTableValuesToInsert[0] = engagePropValues;
	        
			
	        	
	            // Both tables use the same negated id: IV user 1234 gets CONTACT_ID and
	            // CONTACT_DATA_ID -1234, matching its ProfileTable row.
	            contactValues.put("CONTACT_ID",0L-ivUserId);
	    		contactValues.put("CONTACT_DATA_ID", 0L-ivUserId);
                contactValues.put("CONTACT_DATA_VALUE", contactDataNum);
                contactValues.put("CONTACT_DATANUM_NORMALIZED", contactDataNum);
                contactValues.put("CONTACT_TYPE", 1);
            	contactValues.put("IV_USER_ID", ivUserId);
            	contactValues.put("SERVER_SYNC", true);
            	contactValues.put("LOCAL_SYNC", true);
            	contactValues.put("PIC_LOCAL_PATH", fileName);
            	contactValues.put("PIC_REMOTE_PATH", remotePicPath);
            	contactValues.put("FORMATTED_NUMBER",  AppUtils.formatNumber(context,contactDataNum, contactDataNum, false));

                // A value containing "@" is stored as an email ("e"); anything else is stored as a
                // phone number ("p").
                if (contactDataNum.contains("@")) {
                    contactValues.put("CONTACT_DATA_TYPE", "e");
                } else {
                    contactValues.put("CONTACT_DATA_TYPE", "p");
                }

                values2[0] = contactValues;
	    	
		         int rowcount1 =  engine.getDatabase().bulkInsert(TableName.ProfileTable, profileTableValuesToInsert);
		         int rowcount2 =  engine.getDatabase().bulkInsert(TableName.ContactTable, values2);
		         // Only a successful ProfileTable insert marks the user as known and queues its
		         // picture; the ContactTable count is only logged.
		         if(rowcount1>0){
		        	 ContactTableHelper.addToPreferenceSet(""+ivUserId);
		        	 if(remotePicPath!=null){
		        		 contactIdByNumber.put(fileName, remotePicPath);  
		        	 }

		         }
		         // Set after every insert attempt, even when no row was added.
		         engine.contactDataChanged = true;
                if (Engine.debugLog)
		             logger.logDebug("identifyIVUsers :: createRecordsForDiscoveredIvUser :: rowcount1 " + rowcount1 + " rowcount2 "+ rowcount2 + " displayName :: "+ displayName + " ivUserId :: " + ivUserId);
    	
	     	  
		}
		// Download the pictures of the newly inserted users
		if(contactIdByNumber != null && contactIdByNumber.size() > 0) {
			// The download task gets a copy because the map is cleared on the next line and reused
			// on later calls.
			new UrlMapDownloadTask(3, context).execute((HashMap<String,String>)contactIdByNumber.clone());
			contactIdByNumber.clear();
		}

	}
	

    int syncState;
	ArrayList<BaseBean> cachedBeans = null;
	/**
	 * Releases the current instance and clears the singleton even when it was never created.
	 */
	public static void release2() {
		   if (instance != null)
		       instance.release();

		   instance = null;
		  
   }


	private Cursor contactCursor;
	private int emailPosition;
	private int emailCount;
	private boolean emailLoaded;
	private HashSet<Long> existingContactIds;
	HashMap<Long, ProfileBean> profilesById;

    /**
     * Opens the photo contacts cursor only once; emailLoaded stays false on a null cursor, so the
     * next call tries again.
     */
    private void readPhotoContacts() {
        Engine engine = Engine.getInstance();
	     if (Engine.debugLog){
	    	 WelravoApp.getAppHelper().logDebug("readPhotoContactData() :  photoContactRead ");
	     }
	        if(!emailLoaded) {
	        	engine.getDatabase().ensureOpen();
	            contactCursor = engine.getUserPrefs().getPhotoContactsCursor(WelravoApp.getAppContext(),true);

	            if (contactCursor != null) {
	    		     if (Engine.debugLog){
	    		    	 WelravoApp.getAppHelper().logInfo("readPhotoContactData() :  photoContactRead DB Cursor Size : "+contactCursor.getCount());
	    		     }

                    emailPosition = 0;
                    emailCount = contactCursor.getCount();
	                emailLoaded = true;
	                // Raised only after the cursor, position and count are set, so event 105 can
	                // rely on them.
	                Engine.getInstance().addEngineEvent2(1, 105, null);
	            }
	            else
	            {
	            	if (Engine.debugLog){
	                	WelravoApp.getAppHelper().logInfo("readPhotoContactData() :  photoContactRead DB Cursor is null");
	                }
	            	 ChatResult chatResult = new ChatResult();
	            	 chatResult.resultCode = -10005;
                     // A null cursor is reported to the UI as result code -10005 on notification
                     // 36.
                     engine.sendNotificationToUi2(36,chatResult);
	            }

	            if (Engine.debugLog){
		        	WelravoApp.getAppHelper().logDebug("readPhotoContactData() :  exit ");
		        }
	        }

    }



	/**
	 * Refills existingContactIds with the ids of profiles that have a remote picture path;
	 * existingContactIds must be assigned before this is called.
	 */
	private void loadProfileContactIds() {
		Engine engine= Engine.getInstance();
    	// In SQL, a NULL PIC_REMOTE_PATH also fails the != test, so such profiles are left out as
    	// well.
    	Cursor c = engine.getDatabase().db.rawQuery("select CONTACT_ID from ProfileTable where PIC_REMOTE_PATH !=\"\" ", null);
    	// Cleared before the null check, so a failed query leaves the set empty rather than stale.
    	existingContactIds.clear();
        if (c == null) {
            return;
        }
        if( c.getCount() > 0) {
        	c.moveToFirst();
        	int contactIdIndex = c.getColumnIndex("CONTACT_ID");
        	while(!c.isAfterLast()){

        		long contactId = c.getLong(contactIdIndex);
        		existingContactIds.add(contactId);

                    c.moveToNext();
        	}
        }
        c.close();
	}
  
      
 }
