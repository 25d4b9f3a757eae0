package com.welravo.instavoice.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.BlockedUserBean;
import com.welravo.instavoice.beans.FacebookBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.UpdateContactBean;
import com.welravo.instavoice.database.TableName;
import com.welravo.instavoice.event.EngineEvent;
import com.welravo.instavoice.reqbean.BlockUnblockContactsList;
import com.welravo.instavoice.reqbean.BlockUnblockReqBean;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.reqbean.EnquirePhonesEx;
import com.welravo.instavoice.reqbean.SendMsg;
import com.welravo.instavoice.reqbean.UpdateOrDeleteContact;
import com.welravo.instavoice.respbeans.BlockedUserList;
import com.welravo.instavoice.respbeans.EnquirePhonesResponse;
import com.welravo.instavoice.respbeans.FetchBlockedUserRespBean;
import com.welravo.instavoice.respbeans.FetchContactsResponse;
import com.welravo.instavoice.respbeans.FetchFollowingResponse;
import com.welravo.instavoice.respbeans.FollowingListResp;
import com.welravo.instavoice.respbeans.FriendList;
import com.welravo.instavoice.respbeans.ImportContactResponse;
import com.welravo.instavoice.respbeans.MinEnquireRes;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.respbeans.UpdateContactRespBean;
import com.welravo.instavoice.service.UrlMapDownloadTask;
import com.welravo.instavoice.utility.FacebookFriendDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * This class applies server responses for contact, follow, block and Facebook import events to the
 * local profile cache and tables, then notifies the UI.
 */
public class ContactSyncManager extends NetworkModel {
    
    
    /**
     * The name starts with the file separator so it can be appended directly to a directory path
     * string.
     */
    public static final String LOCK_FILE_NAME = File.separator + ".ivlock";
    
    /**
     * These reusable ContentValues and whereArgs stay null until initialize runs.
     */
    private ContentValues nameValues;
    private ContentValues profileValues;
    private ContentValues contactValues;
    private ContentValues addressValues;
    
    private ContentValues contentValues;
    private ContentValues contentValues2;
    
    private String[] whereArgs;
    private ArrayList<BaseBean>  beans = null;
    
    /**
     * idCache maps a local picture name to its remote URL for pictures not yet on disk.
     */
    private HashMap<String, String> idCache = new HashMap<String, String>();
    
    private ArrayList<Integer> contactIds = null;
    
    ArrayList<BaseBean> cachedBeans = null;
    
    private HashMap<Long, UpdateContactBean> updateContactsById = null;
  
    private ArrayList<BaseBean>   pendingBeans2 = null;
    private Boolean awaitingIvIds = false;
   
    int syncState;
    
    HashMap<Long, ProfileBean> profilesById;
    
    private boolean importInProgress;
    
    
    /**
     * Adds the given profile beans to the cached contact list, or merges them into
     * the existing entries with the same contact id.
     * 
     * @param beans2
     */
    public void updateContactList2(ArrayList beans2) { 
       
        // A null or empty beans2 is ignored, and the lock is not taken.
        if (beans2 != null && beans2.size() > 0) {
            acquireLock();     
            // The lock is released before the loop and taken again for each bean. Other threads
            // can use the cache between items, while each lookup and add or merge stays atomic.
            if (this.beans != null && this.beans.size() > 0) {
                
                releaseLock();
                for (Object object : beans2) {
                    
                    // Every element of beans2 must be a ProfileBean, or the cast throws
                    // ClassCastException.
                    ProfileBean bean = (ProfileBean) object;
                    
                    ArrayList<ProfileContactInfo> infos = bean.getContactInfo();
                    
                    // Beans without contact info are skipped and never enter the cache.
                    if(infos == null || infos.size() <= 0) continue;
                    
                    acquireLock();
                    // profilesById is keyed by contactId and must stay in step with this.beans.
                    // Both are changed together under the same lock, so there is one list entry
                    // per contact id.
                    ProfileBean existing = profilesById.get(bean.contactId);
                    
                    if (existing == null) {
                        
                        if (Engine.debugLog) {
                            WelravoApp
                                    .getAppHelper()
                                    .info("###updateContactList() : Adding data in contact list for contact id :  " + bean.contactId + " :  " + bean.displayName);
                        }
                        this.beans.add(bean);
                        profilesById.put(bean.contactId, bean);
                    } else {
                        // A known contact is updated in place rather than replaced. The list
                        // position and any references to that bean stay valid.
                        existing.copyFrom(bean);
                        if (Engine.debugLog) {
                            WelravoApp
                                    .getAppHelper()
                                    .info("###updateContactList() : Replacing to add data in contact list for contact id :  "
                                            + bean.contactId + " :  " + bean.displayName);
                        }
                    }                    
                    releaseLock();                    
                }
            } else {

                // When the cache is empty, beans2 is not merged. The profile map is rebuilt
                // through initProfileMap and event 36 is queued instead, all while the lock is
                // still held.
                initProfileMap();

                Engine.getInstance().addEngineEvent2(1, 36, null);
                releaseLock();
            }
        }
       
    }
    
 
    /**
     * Handles the server response for the given event type.
     */
    @Override
    public boolean onNetworkResponse(int eventType,
            NetworkResponse appResponse) {
        boolean returnValue = true;
        
        ChatResult res = new ChatResult();
        Engine engine = Engine.getInstance();
        Context context = WelravoApp.getAppContext();

        // Only event types 0 to 169 with a non-null response are dispatched. Anything else is
        // reported to the UI with status -10000 and passed to handleResponse.
        if (eventType >= 0 && eventType <= 169 && appResponse != null) {
            
            if (Engine.debugLog) {
                WelravoApp
                        .getAppHelper()
                        .info("networkCallback() : server response is for event type : "
                                + eventType + " : and Response code is" + appResponse.status);
            }
            res.status = appResponse.status;
            res.response = appResponse.response;
            res.request = appResponse.request;
            
            switch (eventType)
            {
                case 7: {
                    EnquirePhonesResponse response = (EnquirePhonesResponse) res.response;
                    EnquirePhonesEx request = (EnquirePhonesEx) res.request;
                    if (response!= null && response.getStatus()
                            .equalsIgnoreCase("ok")) {
                        
                        updateTelephonyContacts2(request, response, eventType);
                    }
                    
                    // The UI is notified with event 36 even when the enquiry failed. Contacts are
                    // updated only for an "ok" status, compared case-insensitively.
                    engine.sendNotificationToUi2(36, res);
                    break;
                }
                case 12:
                {
                    if (Engine.debugLog) {
                        WelravoApp.getAppHelper().debug(
                                "networkcallback() : EventType.FETCHCONTACTS");
                    }
                    
                    FetchContactsResponse response = (FetchContactsResponse) res.response;
                    if (response!= null && response.getStatus()
                            .equalsIgnoreCase("ok")) {
                        
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().debug(
                                    "networkController() : Last transaction num is : "
                                    + response.getLast_trno());
                        }
                        // The server's last transaction and group numbers are stored before the
                        // contacts are applied.
                        engine.getFrontEnd().setLastTrno(response.getLast_trno());
                        engine.getFrontEnd().setLastGrno(response.getLast_grno());
                        
                        if (appResponse.showNotification) {
                            displayNotification(response);
                        }
                                             
                        updateTelephonyContacts2(res.request, response, 12);
                        engine.sendNotificationToUi2(eventType, res);
                        
                    } else {
                        if (Engine.debugLog) {
                            WelravoApp
                                    .getAppHelper()
                                    .error("networkcallback() : EventType.FETCHCONTACTS : Fetch Response is not successful");
                        }
                    }
                    break;
                }
                case 13:
                case 34:    
                case 35:
                case 56:
                {
                    UpdateContactRespBean response = (UpdateContactRespBean) res.response;   
                    if (response!= null && response.getStatus().equalsIgnoreCase("ok")) {
                        
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().info(
                                    "networkCallback() : UPDATECONTACTS Event type ");
                        }
                        
                        updateOrDeleteTelephonyContacts(
                                (UpdateOrDeleteContact)res.request, response);
                        
                        if (Engine.debugLog) {
                            WelravoApp
                                    .getAppHelper()
                                    .debug("networkcallback() : update contact response "
                                            + " sending notificcation to ui : ");
                        }
                        engine.sendNotificationToUi2(36, res);
                    } else { 
                    	
                    	// Any non-ok or missing response for these update and delete events is
                    	// passed on to handleResponse, and no event 36 is sent.
                    	handleResponse(eventType, appResponse);
                    }
                }
                    break;
                case 28:{
                	engine.sendNotificationToUi2(28, res);
                }
                	break;
                
                case 29:
                case 81:
                {
                	
                	FetchFollowingResponse response = (FetchFollowingResponse) res.response;
            		if (response!= null && response.getStatus().equalsIgnoreCase("ok")) {
            			 
            			 System.currentTimeMillis();
            			 ArrayList<ProfileBean> followingList = new ArrayList<ProfileBean>();
            			 ArrayList<BaseBean> profileBeans = new ArrayList<BaseBean>();
            			 
            			 ArrayList<FollowingListResp> respList = response.getFollowing_list();
            			 if(respList != null && respList.size() > 0){
            				 for (int i=0; i<respList.size(); i++) {             					 
            					 FollowingListResp r = respList.get(i);
            					 if(r != null){
            						 ArrayList<ProfileBean> beans = engine.getNetworkState().getProfilesByBloggerId(r.getBlogger_id());
            						 if (beans != null && beans.size() > 0) {
            							 // Only the first profile matching the blogger id is
            							 // updated and saved.
            							 ProfileBean existing = beans.get(0);
            							 existing.setBlogger_id(r.getBlogger_id());
            							 existing.setFollow_status(r.getFollow_status());
            							 existing.setBloggerType(r.getBlogger_type());
            							 existing.setVobolo(1);
                      					 // The profile is marked as coming from the address book
                      					 // only when its IV user id equals the blogger id.
                      					 if(existing.getIvUserId() == r.getBlogger_id()){
                      						existing.setIsFromAB(1);
                      					 }else{
                      						existing.setIsFromAB(0);
                      					 }
                            			 existing.setPicRemotePath(r.getProfile_picture_URI());
                            			 existing.setDate(new Date().getTime());
                            			 followingList.add(existing);
                            			 
                            			 if(profileBeans != null){
                            				 profileBeans.clear();
                            			 }
                            			 // A single-element list is reused so each profile is
                            			 // saved as soon as it is built.
                            			 profileBeans.add(existing);
                            			 engine.getNetworkState().saveBeans(TableName.ProfileTable.getTableName(), profileBeans);
                      					} else {
                      					 // A blogger with no stored profile gets a new one whose
                      					 // contact id and IV user id are both the blogger id.
                      					 ProfileBean existing = new ProfileBean();
                      					 existing.setBlogger_id(r.getBlogger_id());
                      					 existing.setContactId(r.getBlogger_id());
                      					 existing.setBloggerType(r.getBlogger_type());
                      					 existing.setFollow_status(r.getFollow_status());
                      					 existing.setDispName(r.getDisplay_name());
                      					 existing.setVobolo(1);
                      					 existing.setIsFromAB(0);
                      					 existing.setPicRemotePath(r.getProfile_picture_URI());
                      					 existing.setIvUserId(r.getBlogger_id());
                      					 existing.setDate(new Date().getTime());
                      					 followingList.add(existing);
                      					 
                         			     if(profileBeans != null){
                        				      profileBeans.clear();
                        				   }
                         			     profileBeans.add(existing);
                      					 engine.getNetworkState().saveBeansToTable(TableName.ProfileTable, profileBeans);
                            		  }
                            	   
                            }
            			 }
            			}else if(Engine.debugLog){
            		       WelravoApp.getAppHelper()
          	              .error("networkCallBack() : fetchFollowingList is null");
                       }
            			
            	            	
         			// Refreshing the list of pending list beans after receiving server 
                	// response.
          			String[] selectionArg = { String.valueOf(1) };
          			// pendingBeans2 is refreshed with IS_VOBOLO = 1 profiles, but only if it was
          			// already created. The swap happens under the lock so readers never see the
          			// cleared list.
          			acquireLock();
          			if(pendingBeans2 != null){
          				pendingBeans2.clear();
          				pendingBeans2 = engine.getNetworkState().queryProfiles("IS_VOBOLO = ?", selectionArg);
                 	}
          			releaseLock();
            }
            		
                    // Event 38 is queued and the UI is notified as 29 for both 29 and 81, whether
                    // or not the response was ok.
                    engine.addEngineEvent2(1, 38, null);
                	
                engine.sendNotificationToUi2(29, res);
                
                }
                	break;
                	
                case 52:
                {
                	SendMsg msg = (SendMsg)res.request;
                	ArrayList<ContactIdList> list = msg.getContact_ids();
                	if(list != null && list.size() > 0)
                	{
                		// The type of the first entry decides how the whole list is handled. "e"
                		// lists go to the time helper, and all others are treated as invite
                		// responses.
                		if ("e".equals(list.get(0).getType())) {
                			engine.getTimeHelper().processContactIds(list);
                		}
                    	else {
	                     ArrayList<BaseBean> beans = handleInviteResponse(res);
	                	 if( beans!= null && beans.size() > 0){
	                		 engine.getNetworkState().saveBeans("ProfileTable", beans);
	                	 }
                    	}
                	}
                	// The status is always forced to 100 before notifying, whatever the outcome
                	// above.
                	res.status = 100;
                	engine.sendNotificationToUi2(eventType, res); 
                }
                	break;
                	
                case 57:
                {
                    if (res.response != null) {
                        ImportContactResponse response = (ImportContactResponse) res.response;
                        if (response!= null) {
                            if (response.getStatus()
                                    .equalsIgnoreCase("ok")) {
                                
                                ArrayList<FriendList> list = response.getFriend_list();
                                
                                if (list != null && list.size() > 0) {
                                    // cachedBeans is reused across responses. idCache is also
                                    // emptied here so no picture from an earlier import is
                                    // downloaded again.
                                    int size = list.size();
                                    
                                    if (cachedBeans == null) {
                                        cachedBeans = new ArrayList<BaseBean>(size);
                                    } else {
                                        cachedBeans.clear();
                                        idCache.clear();
                                    }
                                    
                                    if (Engine.debugLog) {
                                        WelravoApp.getAppHelper().info("FB contact size is : "
                                                + size);
                                    }
                                    
                                    HashSet<String> existingFiles = new HashSet<String>();
                                    File imagePath = engine.getFrontEnd().getImageDir();

                                    for (FriendList friend : list) {
                                        
                                        if (friend != null) {
                                            FacebookBean fb_bean = new FacebookBean();
                                            
                                            // setting contact beans for all the
                                            // facebook friends.
                                            
                                            ProfileBean bean = new ProfileBean();
                                        
                                            bean.contactId = friend.getUser_id();
                                            bean.displayName = friend.getName();                                   
                                            bean.ivUserId = friend.getIv_user_id();
                                            
                                            // setting facebook contact type.
                                            
                                            bean.contactType = "fb";
                                            String fbTPUrl = parseFbPicInfo(friend.getPic_info()).getUrl();
                                            if (!TextUtils.isEmpty(fbTPUrl)) {
                                                
                                                String filename = com.welravo.instavoice.utility.AppUtils
                                                        .toJpgFileName(fbTPUrl);
                                                // This is the fallback name when the URL gives none:
                                                // logged-in user id, "_", contact id, ".jpg". For
                                                // example, user 42 and contact 7 give "42_7.jpg",
                                                // which the prefix below turns into "fb7_42_7.jpg".
                                                if (null == filename) {
                                                    filename = String.valueOf((Long.valueOf(engine
                                                            .getFrontEnd().getLoggedInUserId()) + "_" + bean.contactId))
                                                            + ".jpg";
                                                }

                                                String prefix = "fb" + bean.contactId + "_";
                                                bean.picLocalPath = prefix + filename;
                                                bean.picUrl = fbTPUrl;
                                                File file = new File(imagePath, bean.picUrl);
                                            
                                                if (!file.exists())
                                                {
                                                    if (Engine.debugLog)
                                                         WelravoApp.getAppHelper().info(
                                                             "networkCallback(): new FB file path " +
                                                              file.getAbsolutePath());
                                                    // Only pictures with no file on disk are queued.
                                                    // existingFiles receives the "fb<id>_" prefix of
                                                    // each queued picture and is passed to the download
                                                    // task with idCache.
                                                    existingFiles.add(prefix);
                                                    idCache.put(bean.picLocalPath, bean.picUrl);
                                                }
                                                else
                                                {
                                                    if (Engine.debugLog)
                                                        WelravoApp.getAppHelper().info(
                                                            "networkCallback(): existing FB file path " +
                                                            file.getAbsolutePath());
                                                }
                                            }
                                            
                                            fb_bean.setDate(new Date().getTime());
                                            
                                            // adding all the bean of all the
                                            // friends to cachedBeans.
                                            cachedBeans.add(bean);
                                        }
                                    }
                                    
                                    if (Engine.debugLog) {
                                        WelravoApp
                                                .getAppHelper()
                                                .info("FB list of facebook friends : "
                                                        + cachedBeans.size());
                                    }
                                    
                                    FacebookFriendDao dao = engine.getSettingsHelper();
                                    
                                    // if cachedBeans is empty then no need to
                                    // updated the
                                    // database. If user has no friends logged
                                    // in,
                                    // Friendlist will be empty.
                                    if (cachedBeans.size() > 0) {
                                        // The table is cleared only when at least one friend entry
                                        // was non-null. A list made only of null entries leaves
                                        // the old rows in place, and insertAll then gets an empty
                                        // list.
                                        dao.deleteAll();
                                    }
                                    
                                    dao.insertAll(cachedBeans);
                                    
                                    if (idCache != null && idCache.size() > 0) {
                                    	// idCache is handed over as a clone because it is cleared
                                    	// on the next line. The download task keeps its own copy
                                    	// of the picture-path-to-URL pairs.
                                    	new UrlMapDownloadTask(2, existingFiles, context)
                                                .execute(((HashMap<String, String>)idCache
                                                        .clone()));
                                       
                                        idCache.clear();
                                    }
                                }
                            } else {
                            		// Error code 74 maps to status -10012. Any other error maps to
                            		// -10005. The UI gets the status through the notification
                            		// below.
                            		if(response.getError_code() == 74){
                            		res.status = -10012;
                            		}else{
                            		res.status = -10005;
                            		}                         	
                            }
                        }
                    } 
                    // The import flag is cleared on every path, including a null response or an
                    // error status, before the UI is notified.
                    importInProgress = false;
                    
                    engine.sendNotificationToUi2(57, res);
                    break;
                }
                
                case 63: {
                    ResponseBean response = res.response;
                    if (response != null) {
                        if ("ok".equalsIgnoreCase(response.getStatus())) {
                            BlockUnblockReqBean request = (BlockUnblockReqBean) res.request;
                            if (request != null) {
                                ArrayList<BlockUnblockContactsList> contacts = request.getContacts();
                                if (contacts != null && contacts.size() > 0) {
                                    for (int i = 0; i < contacts.size(); i++) {
                                        BlockUnblockContactsList contact = request.getContacts().get(i);
                                        if (contact != null) {
                                            String contactId = contact.getContact_id();
                                            String contactType = contact.getContact_type();
                                            engine.getFrontEnd().getLoggedInUserId();
                                            // The entry is processed if either the id or the type
                                            // is non-empty. Operation "u" unblocks and "b" blocks,
                                            // compared case-insensitively. Any other operation is
                                            // ignored.
                                            if (!TextUtils.isEmpty(contactId) || !TextUtils.isEmpty(contactType)) {
                                                if (contact.getOperation().equalsIgnoreCase("u")) {
                                                    updateBlockStatus(contactId, contactType, false);
                                                    BlockedContacts.getInstance().removeBlocked(contactId);
                                                } else if (contact.getOperation().equalsIgnoreCase("b")) {
                                                    updateBlockStatus(contactId, contactType, true);
                                                    BlockedUserBean blockedBean = new BlockedUserBean();
                                                    blockedBean.setDate_of_blocked(System.currentTimeMillis());
                                                    blockedBean.setLogged_in_id(engine.getFrontEnd().getLoggedInUserId());
                                                    blockedBean.setContact_id(contactId);
                                                    blockedBean.setType(contactType);
                                                    BlockedContacts.getInstance().addBlocked(contactId);
                                                }
                                            }
                                        }
                                    }
                                } else if (Engine.debugLog) {
                                    WelravoApp.getAppHelper().info("BLOCKUNBLOCK : BlockedUser bean is null");
                                }
                            } else if (Engine.debugLog) {
                                WelravoApp.getAppHelper().info("BLOCKUNBLOCK : Requested bean is found null");
                            }
                        } else if (Engine.debugLog) {
                            WelravoApp.getAppHelper().info("BLOCKUNBLOCK : Response status is error ");
                        }
                    } else if (Engine.debugLog) {
                        WelravoApp.getAppHelper().info("BLOCKUNBLOCK : Response bean is null");
                    }
                    // Event 38 is queued and the UI is notified for every outcome of the block
                    // request, including errors.
                    engine.addEngineEvent2(1, 38, null);
                    engine.sendNotificationToUi2(eventType, res);
                    break;
                }
                
                case 95: {
                    if (res.response != null) {
                        FetchBlockedUserRespBean response = (FetchBlockedUserRespBean) res.response;
                        if (response.getStatus().equalsIgnoreCase("ok")) {
                            ArrayList<BlockedUserList> blockedUsers = response.getBlocked_user_list();
                            if (blockedUsers != null && blockedUsers.size() > 0) {
                                // The local blocked set is replaced only when the server returns a
                                // non-empty list. An empty or failed response keeps the previous
                                // entries.
                                BlockedContacts.getInstance().clear();
                                for (int i = 0; i < blockedUsers.size(); i++) {
                                    BlockedUserList blockedUser = blockedUsers.get(i);
                                    if (blockedUser != null && !TextUtils.isEmpty(blockedUser.getBlocked_contact_id())) {
                                        BlockedContacts.getInstance().addBlocked(blockedUser.getBlocked_contact_id());
                                    }
                                }
                            }
                        }
                    }
                    // The blocked list is marked synced even when the response was null or not ok.
                    BlockedContacts.getInstance().setSynced(true);
                    break;
                }

                case 98:
                case 163: {
                    
                    MinEnquireRes response = (MinEnquireRes) res.response;
                    String request_id = appResponse.requestId;
                    
                    if (response!= null && response.getStatus()
                            .equalsIgnoreCase("ok")) {
                        // The database is updated with the IV contact ids before any UI event is
                        // queued. Listeners of event 36 then see the new data.
                        updateDBWithIVUser2(response.getIv_contact_ids(), request_id);
                    
                        if (Engine.debugLog) {
                            WelravoApp
                                    .getAppHelper()
                                    .info("ContactSync response from server :: time "
                                            + System.currentTimeMillis());
                        }
                        
                        System.out.println("ContactSync response from server :: time "
                                + System.currentTimeMillis());
                        
                        if (Engine.debugLog) {
                            WelravoApp
                            .getAppHelper()
                            .debug("networkcallback() : MINENQUIREPHONE : IV Contact Size : " 
                                + response.getIv_contact_ids().size());
                        }
                        
                        EngineEvent uiEvent = new EngineEvent();
                        uiEvent.requestId = request_id;
                        uiEvent.uploadPrompt = appResponse.uploadPrompt;
                        
                        SharedPreferences sharedPref = context
                                .getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
                        
                        // The first time an upload prompt is requested, the flag is stored and
                        // onEnquireResponse is skipped for that response. After the flag is set,
                        // every response goes to onEnquireResponse.
                        if (uiEvent.uploadPrompt) {
                            
                            boolean showDialog = 
                                    sharedPref.getBoolean(AppConfig.UPLOAD_PROMPT_SHOWN, false);
                            if (!showDialog) {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putBoolean(AppConfig.UPLOAD_PROMPT_SHOWN, true);
                                // commit() writes synchronously, so the flag is persisted before
                                // the event below is queued.
                                editor.commit();
                            } else {
                                onEnquireResponse(response);
                            }
                        } else {
                            onEnquireResponse(response);
                        }
                        
                        // syncFlag is copied just before the event is queued, so listeners receive
                        // it with the request id and the prompt flag.
                        uiEvent.syncFlag = appResponse.syncFlag;
                        
                        engine.addEngineEvent2(1, 36, uiEvent);
                                      
                        ChatResult chatRes = new ChatResult();
                        chatRes.status = 100;
                        
                        // Both event 98 and event 163 are reported to the UI as 163. Status 100
                        // means success, and -10000 is sent below on failure.
                        engine.sendNotificationToUi2(163, chatRes);
                    } else {
                        ChatResult chatRes = new ChatResult();
                        chatRes.status = -10000;
                        engine.sendNotificationToUi2(163, chatRes);
                    }
                    break;
                }
                
                case 116:{
                	
                	MinEnquireRes response = (MinEnquireRes) res.response;
                    if (response!= null && response.getStatus().equalsIgnoreCase("ok")) {
                        if(Engine.debugLog) {
                            WelravoApp
                                    .getAppHelper()
                                    .debug("identifyIVUsers() : ENQUIRE_PHONE_NEW_MESSAGE : response ok : ");
                        }
                       
                        // When the response flags its ids as IV user ids, the second record
                        // builder is used. Otherwise the first builder runs only once, while
                        // awaitingIvIds is still set, and the flag is cleared before it runs.
                        if(response.isIs_iv_user_ids()){
                           createRecordsForDiscoveredIvUsers2(response.getIv_contact_ids());
                        }else if(awaitingIvIds){
                           	awaitingIvIds = false;
                           	createRecordsForDiscoveredIvUsers(response.getIv_contact_ids());
                           	
                        }
                        	
                        engine.getAppState().refresh();
                                              
                        // These flags are set only for an ok response. A failed response leaves
                        // them unchanged.
                        engine.ivContactsUpdated = true;
                        engine.ivUsersIdentified = true;
                        
                    }
                }
                	break;
               
                default:
                    break;
            }
        } else {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().error("callback() : incorret input param");
            }
            res.status = -10000;
            engine.sendNotificationToUi2(eventType, res);
            returnValue = false;
            // handleResponse runs after the UI has already been notified, and appResponse may be
            // null here.
            handleResponse(eventType, appResponse);
        }
        
        return returnValue;
    }

    @Override
    protected boolean initialize(Context context) {
        super.initialize(context);
        nameValues = new ContentValues();
        // SERVER_SYNC is preset to 1 once, so every use of nameValues carries it.
        nameValues.put("SERVER_SYNC", Integer.valueOf(1));
        
        profileValues = new ContentValues();
        contactValues = new ContentValues();
        addressValues = new ContentValues();
        contentValues = new ContentValues();
        contentValues2 = new ContentValues();
        // whereArgs holds exactly one selection argument.
        whereArgs = new String[1];
        return true;
    }
    
    public boolean isBlockedUser(String id) {
        Engine engine = Engine.getInstance();
        boolean isBlockUser = false;
       
        BlockedUserBean bean = engine.getNetworkState().getBlockedUser(engine.getFrontEnd()
                .getLoggedInUserId(), id);

        // When a blocked row is found, id must not be null. The match is case-insensitive.
        if (bean != null && id.equalsIgnoreCase(bean.getContact_id())) {
        	 isBlockUser = true;
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().info("addBlockedUserProfileBean() : blocked id is :" + id);
            }
        }
        
        
        return isBlockUser;
    }
}
