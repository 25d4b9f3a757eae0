/*
 * Keeps the client side of group chats: it turns create, update and leave actions into server
 * requests, applies the server's answers to the local group, contact and member tables, and posts
 * local group-event messages into the chat. Public methods such as createGroup, updateGroup and
 * leaveGroup queue engine events. The engine then calls dispatchRequest, which builds the request
 * beans and sends them. Replies come back through onNetworkResponse. State set before a request is
 * read when its reply arrives: pendingMembers and groupDesc for event 124, selectedMembers for
 * 125. Fetch replies (130, 131) go through processGroupData, which writes groups and members and
 * then downloads missing pictures in one batch.
 */
package com.welravo.instavoice.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.welravo.instavoice.CreateGroupActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.reqbean.CreateGroup;
import com.welravo.instavoice.reqbean.FetchGroupInfoReq;
import com.welravo.instavoice.reqbean.FetchGroupUpdatesReq;
import com.welravo.instavoice.reqbean.GroupContactBeanReq;
import com.welravo.instavoice.reqbean.MemberUpdate;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.reqbean.UpdateGroupReq;
import com.welravo.instavoice.respbeans.CreateGroupResponse;
import com.welravo.instavoice.respbeans.FetchContactsResponse;
import com.welravo.instavoice.respbeans.GroupContactBean;
import com.welravo.instavoice.respbeans.GroupDataResponse;
import com.welravo.instavoice.respbeans.UpdateGroupResponse;
import com.welravo.instavoice.service.UrlMapDownloadTask;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.ContactTableHelper;
import com.welravo.instavoice.utility.GroupDataStore;
import com.welravo.instavoice.utility.GroupEventPayload;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GroupsModel extends NetworkModel{

	private static GroupsModel instance = null;
	/**
	 * Set from the UI event when a create request is built, and read back as the new group's
	 * subject when the create reply arrives.
	 */
	private String groupDesc = null;
	/**
	 * Members sent in updateGroup calls, kept until the next event-125 reply uses them for events
	 * and member-table updates and then clears the set.
	 */
	private HashSet<ProfileBean> selectedMembers = new HashSet<ProfileBean>();

	/**
	 * Rebuilt empty on every updateGroup call and filled with one entry per member passed in; read
	 * through getMemberRequests and getGroupMembers.
	 */
	private ArrayList<GroupContactBeanReq> memberRequests = null;
	/**
	 * Replaced by createGroup with the selected members plus the current user, and read when the
	 * event-124 reply stores the members locally.
	 */
	private ArrayList<GroupContactBeanReq> pendingMembers = null;
	private GroupInfoBean groupInfo = null;
	/**
	 * Filled by event 133 in dispatchRequest with the value getLeaveGroupStatus returns for the
	 * asked group.
	 */
	private String groupSubject = "";
	private boolean initialized = false;
	/**
	 * Filled by event 137 with the ids getLeaveGroupIds returns; stays null until that event has
	 * run.
	 */
	private HashSet<String> groupMemberIds = null;

    /**
     * Prefix for every remote picture URL; a server path such as "g/p.png" is downloaded from this
     * base followed by "g/p.png".
     */
    private String channelsBaseUrl = null;


    /**
     * Called only by getInstance, so the base URL is read as soon as the model first exists.
     */
    private GroupsModel(){
		modelName = "Groups Model";
		initialize(WelravoApp.getAppContext());
	}

    /**
     * Builds a group-event payload whose actor is the logged-in user, with the login id used as
     * both actor name and phone. It sets the given target, turns it into JSON and adds a message
     * for it to groupId through the message engine, with no conversation passed.
     */
    private void postGroupEvent(String targetIvUserId, String targetDisplayName,
                               String targetPhoneNumber, String action,
                               String groupId, String extra) {
        Engine appCtrl = Engine.getInstance();
        String actorIvUserId = appCtrl.getFrontEnd().getIvUserIdStr();
        String actorDisplayName = appCtrl.getFrontEnd().getLoginId();
        String actorPhoneNumber = actorDisplayName;
        long timestamp = System.currentTimeMillis();

        GroupEventPayload payload = new GroupEventPayload(
                action, actorIvUserId, actorDisplayName, actorPhoneNumber, extra, timestamp);
        payload.setTarget(targetIvUserId, targetDisplayName, targetPhoneNumber);
        String json = payload.toJson();

        MessageBean mb = appCtrl.getGroupMessageBuilder().createGroupEventMessage(json, groupId, extra);
        appCtrl.getMessageEngine().addMessage((BaseBean)mb, (ConversationBean)null);
    }


    /**
     * Starts one download task for the whole map of local key to remote URL; an empty map starts
     * nothing.
     */
    private void downloadGroupPics(HashMap<String, String> groupMap) {
		if(!groupMap.isEmpty()) {

			if (Engine.debugLog) {
                WelravoApp.getAppHelper().logDebug("updateCommandFetchGroupInfo() : groupMap size : " + groupMap.size());
            }
            UrlMapDownloadTask urlMapDownloadTask = new UrlMapDownloadTask(1, WelravoApp.getAppContext());
			urlMapDownloadTask.execute(groupMap);
		}
	}

	/**
	 * Prepares and stores one group's member list. For each member with status "a" whose picture
	 * file is not yet on disk, it adds the picture to outGroupMap and keeps the local key in
	 * extraText for the insert. Returns false when the store reports fewer or more inserted rows
	 * than members, e.g. 3 of 4; a null or empty list returns true and inserts nothing.
	 */
	private boolean handleGroupMemberUpdate2(String groupId, long creationDate, List<GroupContactBean> groupContactBeanList,
											 Map<String, String> outGroupMap) {
		boolean b = true;
		 String picLocalPath = null;
		 String remotePicPath = null;

		if(groupContactBeanList != null && groupContactBeanList.size()>0) {
			for (GroupContactBean groupContactBean : groupContactBeanList) {
				 String profilePicPath = groupContactBean.getProfile_pic_path();
				 picLocalPath = null;
				 remotePicPath = null;

				// Members without a picture path leave both paths null, so nothing is queued for
				// them.
				if (!TextUtils.isEmpty(profilePicPath)) {
					picLocalPath = AppUtils.toIvKey(profilePicPath);
					remotePicPath = channelsBaseUrl + profilePicPath;
				}

				String status =groupContactBean.getStatus();
				// Only members with status "a" get a download entry and an extraText value; other
				// members are still passed to the insert below.
				if(TextUtils.equals(status, "a")){
                    if (!TextUtils.isEmpty(picLocalPath)
                            && !new File(AppUtils.getStorageFolder(picLocalPath), picLocalPath).exists()) {
                        outGroupMap.put(picLocalPath, remotePicPath);
                    }
                    groupContactBean.extraText = picLocalPath;
				}
			}
			// insertGroupMembers returns the number of rows it wrote, which is compared with the
			// list size below.
			int start = Engine.getInstance().getMediaHelper().insertGroupMembers(groupId,
					creationDate, groupContactBeanList);
			if(Engine.debugLog) {
                WelravoApp.getAppHelper().logDebug("handleGroupMemberUpdate()::total contact insert:: " + start + ",  groupContactBeanList size:: " +
                        groupContactBeanList.size());
            }
			if(start != groupContactBeanList.size()){
				b = false;
			}
		}

		if(Engine.debugLog) {
            WelravoApp.getAppHelper().logDebug("handleGroupMemberUpdate():: return " + b);
        }

		return b;
	}

	/**
	 * Applies a list of server group records to local storage and returns false if any group's
	 * member insert falls short. Each record with a group id is updated when the id is already in
	 * the preference list and inserted otherwise; then its members are stored. Pictures missing on
	 * disk for groups and members are gathered in one map and downloaded in a single task at the
	 * end.
	 */
	private boolean handleGroupDataResponse(List<GroupDataResponse> groupDataResponseList) {
		boolean b = true;
		String groupId;
		long creationDate;
		String groupName;
		String picLocalPath = null;
		String remotePicPath = null;

		HashMap<String, String> outGroupMap = new HashMap<String, String>();

		if(Engine.debugLog) {
            WelravoApp.getAppHelper().logDebug("handleGroupDataResponse() : groupDataResponseList size:: " + groupDataResponseList.size());
        }
		for(GroupDataResponse gResponse : groupDataResponseList) {
			creationDate = gResponse.getCreation_date_long();
			groupId = gResponse.getGroup_id_str();
			groupName = gResponse.getSubject();
			// A missing or empty subject is stored as "Group", so rows never get a blank name.
			if(TextUtils.isEmpty(groupName))
				groupName = "Group";
			
			if(Engine.debugLog) {
                WelravoApp.getAppHelper().logDebug("handleGroupDataResponse()::gResponse:: " + gResponse);
            }

            picLocalPath = null;
			remotePicPath = null;
			String path = gResponse.getProfile_pic_path();
			if (!TextUtils.isEmpty(path)) {
				picLocalPath = AppUtils.toGrKey(path);
				remotePicPath = channelsBaseUrl + path;
			}

            if(Engine.debugLog) {
                WelravoApp.getAppHelper().logDebug("updateCommandFetchGroupInfo() : groupId: " + groupId + " : groupProfilePicName : " + picLocalPath
                        + ", remotPicPath: " + remotePicPath);
            }

            // Records without a group id are skipped, with no row, member or picture handling.
            if (!TextUtils.isEmpty(groupId)) {
                GroupDataStore phoneHelper = Engine.getInstance().getMediaHelper();

                // The preference list marks groups already stored; new groups are added to it
                // below so the next fetch updates them instead of inserting them again.
                boolean isPresent = ContactTableHelper.isInPreferenceList(groupId);
                if(isPresent) {
                    if(Engine.debugLog) {
                        WelravoApp.getAppHelper().logDebug("handleGroupDataResponse()::update group info in profile and contact table");
                    }
                    phoneHelper.updateGroupProfile(groupId, groupName, picLocalPath);
                    phoneHelper.updateGroupContact(groupId, groupName, picLocalPath);

                } else {
                    if(Engine.debugLog) {
                        WelravoApp.getAppHelper().logDebug("handleGroupDataResponse()::insert group info profile and contact table");
                    }
                    // Setting the sign bit makes the id always negative, whatever random bits the
                    // UUID gives.
                    long dummyContactId = UUID.randomUUID().getMostSignificantBits() | Long.MIN_VALUE;
                    phoneHelper.insertGroupProfile(groupId, creationDate, groupName, dummyContactId, picLocalPath, picLocalPath);
                    phoneHelper.insertGroupContact(groupId, creationDate, groupName, dummyContactId, null, picLocalPath);
                    ContactTableHelper.appendToPreferenceList(groupId);
                }

                // One failed group turns the overall result false, but later groups are still
                // processed.
                boolean temp = handleGroupMemberUpdate2(groupId, creationDate, gResponse.getGroup_user_list(), outGroupMap);
                if(!temp)
                    b = false;


				// The group's own picture joins the shared map only when its local file does not
				// exist, so pictures already on disk are not fetched again.
				if (!TextUtils.isEmpty(picLocalPath)
						&& !new File(AppUtils.getStorageFolder(picLocalPath), picLocalPath).exists()) {
					outGroupMap.put(picLocalPath, remotePicPath);
				}
			}
		}

		// Called after the loop even when no picture was collected; downloadGroupPics ignores an
		// empty map.
		downloadGroupPics(outGroupMap);
		return b;
	}

	/**
	 * Lazily creates the single model on first call; later calls return the same object until
	 * releaseInstance.
	 */
	public static GroupsModel getInstance(){
		if(null == instance){
			instance = new GroupsModel();
		}
		return instance;
	}

	/**
	 * Releases the current model and drops it, so the next getInstance builds and initializes a
	 * new one.
	 */
	public static void releaseInstance(){
        if(null != instance)
            instance.release();
		instance = null;
	}

	/**
	 * Turns a UI event into a request bean for create (124) or update (125). Any other code inside
	 * 0 to 168 gives null, as does code 125 with a null event. Codes outside that range are logged
	 * and also give null.
	 */
	private RequestBean buildRequestBean(int eventType, UiEvent uiEvent) {
		RequestBean baseRequest = null;

		if (0 <= eventType && eventType < 169) {
			switch (eventType) {

				case 124: // create group
					CreateGroup createGroup = new CreateGroup();
					ArrayList<GroupContactBeanReq> membersList = uiEvent.members;
					createGroup.populateCommonFields(124);
					createGroup.setUser_secure_key(Engine.getInstance().getFrontEnd().getUserSecureKey());
					createGroup.setMember_contacts(membersList);
					createGroup.setGroup_type(1);
					createGroup.setFile_name(uiEvent.fileName);
					String filePath = uiEvent.filePath;
                    // Keeps only the file name; for example "/sdcard/pics/g.jpg" becomes "/g.jpg"
                    // after substring and "g.jpg" after replace.
                    if(!TextUtils.isEmpty(filePath)) {
                        filePath = filePath.substring(filePath.lastIndexOf("/", filePath.length()));
                        filePath = filePath.replace("/", "");
                    }
					createGroup.setFile_path(filePath);
					createGroup.setGroup_pic_file_type("jpg");
					// Saved on the model because the create reply reads it back as the subject.
					groupDesc = uiEvent.groupDesc;
					createGroup.setGroup_desc(groupDesc); 
					baseRequest = createGroup;
					break;

				case 125: // update group
					if (null != uiEvent) {
						UpdateGroupReq updateGroupReq = new UpdateGroupReq();
						baseRequest = updateGroupReq;
						ArrayList<MemberUpdate> memberUpdates = uiEvent.members;
						updateGroupReq.populateCommonFields(125);
						updateGroupReq.setGroup_operation("u");
						updateGroupReq.setGroup_id(uiEvent.groupId);
						updateGroupReq.setFilePath(uiEvent.filePath);
                        if (uiEvent.filePath != null) {
                            updateGroupReq.setFile_type("jpg");
                        }
						updateGroupReq.setMember_updates(memberUpdates);
						// The description goes out only when the caller set descUpdated; otherwise
						// the request carries none.
						if (uiEvent.descUpdated){
							updateGroupReq.setGroup_desc(uiEvent.groupDesc);
						}
						updateGroupReq.setUser_secure_key(Engine.getInstance().getFrontEnd().getUserSecureKey());
						// Operation "l" is set only by leaveGroup, and marks the request so its
						// reply is handled as a leave.
						if (TextUtils.equals(uiEvent.operation, "l")) {
							updateGroupReq.setLeave(true);
						}
					} else {
                        if(Engine.debugLog) {
                            WelravoApp.getAppHelper().logError("getRequestBean : null Event Type : EventType.UPDATE_GROUP");
                        }
					}
					break;


				default:
					break;
			}
		} else {
            if(Engine.debugLog) {
                WelravoApp.getAppHelper().logError("getRequestBean() : invalid event type");
            }
		}

		return baseRequest;
	}

	/**
	 * Appends the logged-in user as owner and admin to pendingMembers; createGroup must already
	 * have created the list. This entry is not part of the member list sent to the server.
	 */
	private void addSelfMember(){
		GroupContactBeanReq grpContactBean = new GroupContactBeanReq();
		grpContactBean.setType("iv");
		grpContactBean.setContact(Engine.getInstance().getFrontEnd().getIvUserIdStr());
		grpContactBean.setDisplayName(Engine.getInstance().getFrontEnd().getLoginId());
		grpContactBean.setPhoneEmailNumber(Engine.getInstance().getFrontEnd().getLoginId());
		grpContactBean.setPicLocalPath("");
		grpContactBean.setIsmember(true);
		grpContactBean.setIsowner(true);
		grpContactBean.setIsadmin(true);
		grpContactBean.setStatus("1");
		// adding group admin
		pendingMembers.add(grpContactBean);
	}

	/**
	 * Queues an update-group event when there is something to send. Each member becomes an add
	 * ("a") if selected and a delete ("d") otherwise. Selected or not, the member is also added to
	 * selectedMembers for the reply handling. Returns the code from addEngineEvent, or a fresh
	 * ChatResult when nothing was queued.
	 */
	public ChatResult updateGroup(CreateGroupActivity createGroupActivity, String filePath, String groupName, 
			String toGroupDesc, String groupId, HashSet<ProfileBean> members, boolean isWhoCanMessageUpdate) {

		ChatResult chatRes = new ChatResult();

		ArrayList<MemberUpdate> memberUpdates = new ArrayList<MemberUpdate>();
		// Cleared on every call, even one that sends nothing.
		memberRequests = new ArrayList<GroupContactBeanReq>();

		// Nothing is sent only when members is an empty set, filePath is null and
		// isWhoCanMessageUpdate is false. A null member set still sends a request with no member
		// updates.
		if (members == null || members.size() != 0 || filePath != null || isWhoCanMessageUpdate) {
			if (members != null && members.size() > 0) {
				// Members add to the set from earlier calls; it is emptied only when an event-125
				// reply is handled.
				selectedMembers.addAll(members);
				for (ProfileBean profileBean : members) {
					MemberUpdate memUpdateBean = new MemberUpdate();

					GroupContactBeanReq grpContactBean = new GroupContactBeanReq();
					// Members with ivFlag 1 go as "iv" by ivUserId. All other members go as "tel" by
					// phoneNumber.
					if (profileBean.ivFlag == 1) {
						memUpdateBean.setType("iv");
						memUpdateBean.setContactId(String.valueOf(profileBean.getIvUserId()));
						grpContactBean.setContact(String.valueOf(profileBean.ivUserId));
					} else {
						memUpdateBean.setType("tel");
						memUpdateBean.setContactId(profileBean.phoneNumber);
						grpContactBean.setContact(profileBean.phoneNumber);

					}
					// selected picks "a" (add); otherwise the member is sent as "d" (delete).
					if (profileBean.selected) {
						memUpdateBean.setOperation("a");
					} else {
						memUpdateBean.setOperation("d");
					}
					memberUpdates.add(memUpdateBean);

					grpContactBean.setIsmember(true);
					grpContactBean.setIsowner(false);
					grpContactBean.setIsadmin(false);
					grpContactBean.setProfilePicPath(profileBean.picLocalPath);
					grpContactBean.setDisplayName(profileBean.dispName);
					grpContactBean.setPhoneEmailNumber(profileBean.phoneNumber);
					memberRequests.add(grpContactBean);

				}
				
			} 
			UiEvent uiEvent = new UiEvent();
			uiEvent.filePath = filePath;
			uiEvent.groupId = groupId;
			uiEvent.groupDesc = toGroupDesc;
			// The same flag both marks the description as updated and makes buildRequestBean
			// include toGroupDesc.
			uiEvent.descUpdated = isWhoCanMessageUpdate;
			uiEvent.members = memberUpdates;
			// Queues event 125; dispatchRequest later builds and sends the request from this
			// event.
			chatRes.responseCode = Engine.getInstance().addEngineEvent(1, 125, uiEvent);
		}
		return chatRes;
				
	}

	/**
	 * Queues a create-group event for the selected members. Contacts with ivFlag 1 go by ivUserId
	 * as "iv", all others by phone number as "tel". groupName travels in the event's groupDesc
	 * field, which becomes the request's description and later the stored subject. The current
	 * user is added only to pendingMembers.
	 */
	public ChatResult createGroup(CreateGroupActivity createGroupActivity, ArrayList<BaseBean> selectedMemberList, String groupName, String filePath) {

		ChatResult chatRes = new ChatResult();
		// With no members it shows a toast and returns a fresh ChatResult, and queues nothing.
		if (null == selectedMemberList || selectedMemberList.size() <= 0) {
			Toast toast = Toast.makeText(createGroupActivity, R.string.group_name_already_exist, Toast.LENGTH_SHORT);
			toast.show();
			return chatRes;
		}

		ArrayList<GroupContactBeanReq> members = new ArrayList<GroupContactBeanReq>();
		// Replaced on every call, so a reply is matched with the members of the latest create.
		pendingMembers = new ArrayList<GroupContactBeanReq>();
		ProfileBean profileBean;
		for (int i = 0; i < selectedMemberList.size(); i++) {
			// Every entry is cast to ProfileBean; the list must hold only that type.
			profileBean = (ProfileBean) selectedMemberList.get(i);
			GroupContactBeanReq grpContactBean = new GroupContactBeanReq();

			if (profileBean.ivFlag == 1) {
				grpContactBean.setType("iv");
				grpContactBean.setContact(String.valueOf(profileBean.getIvUserId()));
			} else {
				grpContactBean.setType("tel");
				grpContactBean.setContact(profileBean.phoneNumber);
			}
			
			grpContactBean.setDisplayName(profileBean.getDispName());
			grpContactBean.setPhoneEmailNumber(profileBean.phoneNumber);
			grpContactBean.setPicLocalPath(profileBean.picLocalPath);
			grpContactBean.setIsmember(true);
			grpContactBean.setIsowner(false);
			grpContactBean.setIsadmin(false);
			grpContactBean.setStatus("1");
			members.add(grpContactBean);
			pendingMembers.add(grpContactBean);

		}
			// Must run after the loop so that pendingMembers already holds the selected members;
			// the self entry comes last.
			addSelfMember();
			UiEvent uiEvent = new UiEvent();
			uiEvent.members = members;
			uiEvent.groupDesc = groupName;
			uiEvent.filePath = filePath;
			chatRes.responseCode = Engine.getInstance().addEngineEvent(1, 124, uiEvent);

		return chatRes;

	}
	
	/**
	 * Sends a fetch-group-info request (130) for one group, asking for its members; the reply is
	 * handled in onNetworkResponse.
	 */
	public void fetchGroupInfo(String groID) {
		UiEvent uiEvent = new UiEvent();
		FetchGroupInfoReq fetchGroupInfo = new FetchGroupInfoReq();
		fetchGroupInfo.populateCommonFields(130);
		fetchGroupInfo.setGroup_id(groID);
		fetchGroupInfo.setFetch_members(true);
		fetchGroupInfo.setUser_secure_key(
                Engine.getInstance().getFrontEnd().getUserSecureKey());
		uiEvent.requestBean = fetchGroupInfo;
		sendRequest(130, uiEvent);
	}
    /**
     * Queues a membership change for one contact, marked as a leave. It first posts a local "left"
     * event with the current user as target and displayName as extra text. It then queues event 64
     * and afterwards event 125.
     */
    public void leaveGroup(String groID, String displayName, String ivUserID, String operation, String type) {

        UiEvent uiEvent = new UiEvent();
        Engine appCtrl = Engine.getInstance();
        uiEvent.groupId = groID;
        uiEvent.groupDesc = displayName;
        // Fixed to "l" whatever operation is passed, so the reply always takes the leave branch;
        // the passed operation only goes into the member update.
        uiEvent.operation = "l";
        MemberUpdate memUpdate = new MemberUpdate();
        memUpdate.setContactId(ivUserID);
        memUpdate.setOperation(operation);
        memUpdate.setType(type);
        ArrayList<MemberUpdate> memberUpdatesList = new ArrayList<MemberUpdate>();
        memberUpdatesList.add(memUpdate);
        uiEvent.members = memberUpdatesList;

        String actorIvUserId = appCtrl.getFrontEnd().getIvUserIdStr();
        String actorDisplayName = getDisplayName();
        String actorPhoneNumber = appCtrl.getFrontEnd().getLoginId();
        postGroupEvent(actorIvUserId, actorDisplayName, actorPhoneNumber,
                "left", groID, displayName);

        appCtrl.addEngineEvent(1, 64, null);

        appCtrl.addEngineEvent(1, 125, uiEvent);
    }

    /**
     * Posts one local event per changed member: "joined" for selected members and "deleted" for
     * all others, with groupName as extra text. It then queues event 64 once for all of them.
     */
    public void notifyMembersChanged(String groupID, String groupName,
                                     HashSet<ProfileBean> changedMembers) {
        Engine appCtrl = Engine.getInstance();

        for (ProfileBean profileBean : changedMembers) {
            String action;
            if (profileBean.selected) {
                action = "joined";
            } else {
                action = "deleted";
            }
            postGroupEvent(String.valueOf(profileBean.getIvUserId()),
                    profileBean.getDispName(),
                    profileBean.phoneNumber,
                    action, groupID, groupName);
        }

        appCtrl.addEngineEvent(1, 64, null);
    }

    /**
     * Handles replies for codes 0 to 169. A null response or an out-of-range code is sent to the
     * UI with code -10000 and returns false; every other case returns true. Create and update
     * replies write the local tables and notify the UI. Fetch replies go through processGroupData.
     */
    @Override
	public boolean onNetworkResponse(int eventId,  NetworkResponse response) {


        boolean b = true;

        ChatResult chatRes = new ChatResult();
        if((eventId >= 0 && eventId <= 169) && response != null) {
            chatRes.responseCode = response.responseCode;
            chatRes.response = response.response;
            chatRes.request = response.request;
            Engine appCtrl = Engine.getInstance();

            if (Engine.debugLog) {
                WelravoApp.getAppHelper().logDebug("networkCallback() : server response is for event type : " + eventId + " : and Response code is" + response.responseCode);
            }

            switch (eventId) {

                case 124: // create group

                    if (null != chatRes.response) {
                        CreateGroup createGrupReq = (CreateGroup) chatRes.request;
                        CreateGroupResponse createGroupResponse = (CreateGroupResponse) chatRes.response;

                        // Only an "ok" status with a non-empty group id stores anything locally;
                        // in every other case the UI still gets the unchanged code.
                        if ("ok".equalsIgnoreCase(createGroupResponse.getStatus())) {
                            ArrayList<GroupContactBeanReq> membersList = pendingMembers;
                            String groupId = createGroupResponse.getGroup_id();

                            long crDate = System.currentTimeMillis();
                            String subject = groupDesc;
                            // Sign bit set so the local id is always negative, the same form used
                            // for groups inserted from fetch replies.
                            long groupHashId = UUID.randomUUID().getMostSignificantBits() | Long.MIN_VALUE;
                            String picPath = createGrupReq.getFile_path();
                            GroupDataStore phoneHelper;

                            if (!TextUtils.isEmpty(groupId)) {

                                String actorIvUserId = appCtrl.getFrontEnd().getIvUserIdStr();
                                String actorDisplayName = null;
                                ChatResult actual = appCtrl.getNotificationManager().getUserResult();
                                if (actual != null) {
                                    UserBean userBean = (UserBean) actual.data;
                                    if (userBean != null) {
                                        actorDisplayName = userBean.getScreen_name();
                                    }
                                }
                                String actorPhoneNumber = appCtrl.getFrontEnd().getLoginId();
                                String extra = createGrupReq.getGroup_desc();

                                GroupEventPayload payload = new GroupEventPayload(
                                        "create", actorIvUserId, actorDisplayName,
                                        actorPhoneNumber, extra, crDate);
                                // The member count goes in the target's phone field and includes
                                // the self entry, e.g. 3 selected contacts give "4".
                                payload.setTarget(actorIvUserId, actorDisplayName,
                                        String.valueOf(membersList.size()));
                                String json = payload.toJson();

                                MessageBean mb = appCtrl.getGroupMessageBuilder().createGroupEventMessage(json, groupId, subject);
                                appCtrl.getMessageEngine().addMessage((BaseBean)mb, (ConversationBean)null);

                                phoneHelper = appCtrl.getMediaHelper();

                                phoneHelper.insertGroupProfile(groupId, crDate, subject, groupHashId, null, picPath);
                                phoneHelper.insertGroupContact(groupId, crDate, subject, groupHashId, null, picPath);
                                // pendingMembers comes from the latest createGroup call, so a
                                // reply arriving after a newer create would store that newer list.
                                phoneHelper.insertGroupMembersFromRequests(groupId, crDate, membersList);

                                appCtrl.getMessageEngine().addContacts(phoneHelper.getGroupMembersByGroupId(groupId));

                                appCtrl.addEngineEvent(1, 64, null);

                                // Added to the preference list so later fetches update this group
                                // instead of inserting it again.
                                ContactTableHelper.appendToPreferenceList(groupId);

                                // 100 is the code the UI receives for a stored new group.
                                chatRes.responseCode = 100;
                            }
                        }
                    }
                    // Runs for every create reply, even one with no response or a non-ok status.
                    appCtrl.contactsUpdated = true;
                    appCtrl.sendNotificationToUi(eventId, chatRes);
                    break;

                case 125: // update group
                    if (null != chatRes.response) {
                        UpdateGroupReq updateGrpReq = (UpdateGroupReq) chatRes.request;
                        UpdateGroupResponse updateGroupResponse = (UpdateGroupResponse) chatRes.response;

                        String groupId = updateGroupResponse.getGroup_id();
                        String groupDescriOrName = updateGrpReq.getGroup_desc();
                        appCtrl.getFrontEnd().setPendingLocationInfo(groupDescriOrName);
                        GroupDataStore phobeHelper = appCtrl.getMediaHelper();

                        // The leave branch runs whatever the status; only the status-"ok" part
                        // changes the database.
                        if (updateGrpReq.isLeave()) {

                            // Leave group response received and updating group status accordingly in db
                            if (TextUtils.equals("ok", updateGroupResponse.getStatus())) {
                                // Each contact in the request's member updates is marked with
                                // status "l" in the member table.
                                List<MemberUpdate> memList = updateGrpReq.getMember_updates();
                                for (MemberUpdate mem : memList) {
                                    // updating db
                                    phobeHelper.updateGroupMemberStatus(groupId,
                                            mem.getContactId(),
                                            "l");
                                }
                            }
                            // Leave replies are sent to the UI as code 132, not 125.
                            appCtrl.sendNotificationToUi(132, chatRes);
                        } else if (TextUtils.equals("ok", updateGroupResponse.getStatus())) {

                            String filePath = updateGrpReq.getFilePath();

                            // Same reduction to a bare file name as in buildRequestBean; a null
                            // path stays null.
                            if(filePath != null){
                                filePath = filePath.substring(filePath.lastIndexOf("/", filePath.length()));
                                filePath = filePath.replace("/", "");
                            }

                            if (!TextUtils.isEmpty(groupId)) {
                                // Events are posted before the tables change and cover every
                                // member collected by updateGroup since the last reply.
                                notifyMembersChanged(groupId, groupDescriOrName, selectedMembers);


                                phobeHelper.updateGroupProfile(groupId, groupDescriOrName, filePath);
                                phobeHelper.updateGroupContact(groupId, groupDescriOrName, filePath);
                                phobeHelper.updateGroupMembers(groupId, selectedMembers);
                            }


                            appCtrl.contactsUpdated = true;
                            appCtrl.groupsUpdated = true;

                            appCtrl.sendNotificationToUi(eventId, chatRes);
                        } else {
                            if (Engine.debugLog) {
                                WelravoApp.getAppHelper().logDebug("networkCallback() : UPDATE_GROUP  not ok");
                            }
                        }
                    }

                    // Cleared after every update reply, whether it succeeded, failed or was a
                    // leave, so the next update starts from an empty set.
                    if (selectedMembers != null) {
                        selectedMembers.clear();
                    }
                    break;

                case 130: // fetch group info

                    // Event 130 only writes to the tables; it sets no update flags and sends no UI
                    // notification.
                    if (null != chatRes.response && TextUtils.equals("ok", chatRes.response.getStatus())) {
                        FetchContactsResponse fetchContactsResponse = (FetchContactsResponse) chatRes.response;
                        boolean processed = processGroupData(fetchContactsResponse);
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().logDebug("networkCallback() : FETCH_GROUP_INFO  response procccess successfully " + processed);
                        }

                    } else {
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().logDebug("networkCallback() : FETCH_GROUP_INFO response  not ok");
                        }
                    }
                    break;
                case 131: // fetch group updates
                    if (chatRes != null && null != chatRes.response && TextUtils.equals("ok", chatRes.response.getStatus())) {
                        FetchContactsResponse contactsResponse = (FetchContactsResponse) chatRes.response;

                        boolean fetchGroupUpdate = processGroupData(contactsResponse);
                        // The stored group transaction number advances only when every group was
                        // written; otherwise the next fetch asks from the old number again and
                        // gets the same groups.
                        if (fetchGroupUpdate) {
                            appCtrl.contactsUpdated = true;
                            appCtrl.groupsUpdated = true;
                            appCtrl.getFrontEnd().setLastGrpTrNo(contactsResponse.getLast_group_trno());
                            if (Engine.debugLog) {
                                WelravoApp.getAppHelper().logDebug("networkCallback() : FETCH_GROUP_UPDATE  last_group_trno  reset");
                            }
                        } else {
                            if (Engine.debugLog) {
                                WelravoApp.getAppHelper().logDebug("networkCallback() : FETCH_GROUP_UPDATE  last_group_trno not reset");
                            }
                        }
                    } else {
                        if (Engine.debugLog) {
                            WelravoApp.getAppHelper().logDebug("networkCallback() : FETCH_GROUP_UPDATE  not ok");
                        }
                    }
                    break;
                default:
                    break;
            }

        }else {
            b = false;
            if(Engine.debugLog) {
                WelravoApp.getAppHelper().logError("callback() : incorret input param");
            }
            // -10000 is the code this model uses for a missing response or an out-of-range event
            // code.
            chatRes.responseCode = -10000;
            Engine.getInstance().sendNotificationToUi(eventId, chatRes);

        }

        return b;
	}
	
	/**
	 * Reads the picture base URL before the parent setup runs, so it is set before any response
	 * can build a URL.
	 */
	@Override
	public boolean initialize(Context pContext) {
		channelsBaseUrl = AppConfig.getHostUrl("channels.voiceapp");
        return super.initialize(pContext);
    }

	/**
	 * Applies both the groups list and the deleted-from-groups list from one reply through
	 * handleGroupDataResponse. Both lists are therefore inserted or updated the same way. Returns
	 * false if either list had a member-insert shortfall; null or empty lists are only logged.
	 */
	public boolean processGroupData(FetchContactsResponse contactsResponse) {
		boolean b = true;

		ArrayList<GroupDataResponse> groupDataResponseArrayList = contactsResponse.getGroups();

		if (groupDataResponseArrayList != null && groupDataResponseArrayList.size() > 0) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().logDebug("processGroupData() add new groups list ");
			}
			boolean temp = handleGroupDataResponse(groupDataResponseArrayList);

			if(!temp)
				b = false;

		} else {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().logDebug("processGroupData() groups list is " + groupDataResponseArrayList);
			}
		}
		
		ArrayList<GroupDataResponse>  groupDataResponses = contactsResponse.getDeleted_from_groups();

		if (groupDataResponses != null && groupDataResponses.size() > 0) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().logDebug("processGroupData() delete groups list ");
			}
			boolean temp = handleGroupDataResponse(contactsResponse.getDeleted_from_groups());

			if(!temp)
				b = false;
		} else {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().logDebug("processGroupData() deleted_from_groups list is " + groupDataResponses);
			}
		}

		return b;
	}



	/**
	 * Queues event 133; the answer is read in getGroupSubject or getUserStatus after the UI gets
	 * code 133.
	 */
	public void fetchGroupSubject(String groupId) {
		UiEvent uiEvent = new UiEvent();
		uiEvent.groupId = groupId;

		Engine.getInstance().addEngineEvent(1, 133, uiEvent);
	}

	public String getGroupSubject() {
		return groupSubject;
	}

	/**
	 * The user's membership status in the group last asked about with event 133.
	 */
	public String getUserStatus() {
		// Returns the same field as getGroupSubject, which event 133 fills from
		// getLeaveGroupStatus.
		return getGroupSubject();
	}



	/**
	 * Routes engine events to the matching action. Codes 124 and 125 build and send a request
	 * bean; 130 and 131 send fetch requests; 133 and 137 read local data and answer the UI at once
	 * with code 100. It returns false for every code, including those it handled.
	 */
	@Override
	public boolean dispatchRequest(int eventId, UiEvent uiEvent) {

		RequestBean requestBean = null;

		// Only 0 and codes above 169 are rejected here; other codes without a case fall through to
		// default.
		if (eventId == 0 || eventId > 169) {
			if(Engine.debugLog) {
				WelravoApp.getAppHelper().logError("handleUIEvent() : invalid event type");
			}
			return false;
		}

		if(Engine.debugLog) {
			WelravoApp.getAppHelper().logDebug("handleUIEvent() : Handling UI event Type : " + eventId);
		}


        Engine appCtrl = Engine.getInstance();


        switch (eventId) {

			case 124: // create group


				if(null != uiEvent) {

					requestBean = buildRequestBean(eventId, uiEvent);
					uiEvent.requestBean = requestBean;

					sendRequest(eventId, uiEvent);
				}
				break;

			case 125: // update group


				if(null != uiEvent) {

					requestBean = buildRequestBean(eventId, uiEvent);
					uiEvent.requestBean = requestBean;

					sendRequest(eventId, uiEvent);
				}
				break;

			case 130: // fetch group info


				if(null != uiEvent) {
					fetchGroupInfo(uiEvent.groupId);
				}
				break;

			case 131: // fetch group updates
				fetchGroupUpdates();
				break;

			case 133: // fetch group subject


				if(null != uiEvent) {
					// The local lookup runs only with an event, but the UI is told 100 either way,
					// so a null event leaves the previous value in place.
					groupSubject = appCtrl.getMediaHelper().getLeaveGroupStatus(uiEvent.groupId);
				}
				ChatResult chatResult = new ChatResult();
				chatResult.responseCode = 100;
				appCtrl.sendNotificationToUi(133, chatResult);
				break;

			case 137: // fetch group member ids


				if(null != uiEvent) {
					// Uses membersGroupId, which fetchGroupMembers sets, not groupId.
					groupMemberIds = appCtrl.getMediaHelper().getLeaveGroupIds(uiEvent.membersGroupId);
				}

				chatResult = new ChatResult();
				chatResult.responseCode = 100;
				appCtrl.sendNotificationToUi(137, chatResult);
				break;

			default:
				break;
		}

		return false;
	}
	
	/**
	 * Queues event 137; getGroupMemberIds holds the answer once the UI gets code 137.
	 */
	public void fetchGroupMembers(String groupId) {
		UiEvent uiEvent = new UiEvent();
		uiEvent.membersGroupId = groupId;
        Engine.getInstance().addEngineEvent(1, 137, uiEvent);
	}

    /**
     * Uses the user's screen name, falling back to the normalized login id when there is no screen
     * name or it is itself a valid phone number.
     */
    public String getDisplayName() {
        Engine appCtrl = Engine.getInstance();
        String mine = null;
        ChatResult actual = appCtrl.getNotificationManager().getUserResult();
        if (actual != null) {
            UserBean userBean = (UserBean) actual.data;
            if (userBean != null) {
                mine = userBean.getScreen_name();
            }
        }
        if (mine == null || AppUtils.isValidPhoneNumber(mine)) {
            mine = AppUtils.normalizePhoneNumber(appCtrl.getFrontEnd().getLoginId());
        }
        return mine;
    }

    public HashSet<String> getGroupMemberIds() {
		return groupMemberIds;
	}
	public boolean isInitialized() {
		return initialized;
	}



	public ArrayList<GroupContactBeanReq> getMemberRequests() {
		return memberRequests;
	}

	/**
	 * Asks for group changes after the last stored group transaction number; the event-131 reply
	 * advances that number only when all groups were stored.
	 */
	public void fetchGroupUpdates() {
		UiEvent uiEvent = new UiEvent();
		FetchGroupUpdatesReq fetchGroupUpdate = new  FetchGroupUpdatesReq();
		fetchGroupUpdate.populateCommonFields(131);
		fetchGroupUpdate.setUser_secure_key(Engine.getInstance().getFrontEnd().getUserSecureKey());
		fetchGroupUpdate.setFetch_after_group_trno(Engine.getInstance().getFrontEnd().getLastGrpTrNo());
		uiEvent.requestBean = fetchGroupUpdate;
		sendRequest(131, uiEvent);
	}


	/**
	 * A local message that shows a group event (member added, left, subject changed ...) in
	 * the group's chat. json describes the event; extra is shown with it.
	 */
	public MessageBean createGroupEventMessage(String json, String groupId, String extra) {
		// Each call gets a new random GUID. The message is addressed to the group (receiver type
		// "g") with flow "r", and extra is stored as its annotation.
		MessageBean message = new MessageBean();
		message.setMessageGuid(UUID.randomUUID().toString());
		message.setMessageType("iv");
		message.setMessageSubType("group_event");
		message.setMessageContentType("t");
		message.setMessageContent(json);
		message.setAnnotation(extra);
		message.setMessageFlow("r");
		message.setReceiverId(groupId);
		message.setReceiverType("g");
		return message;
	}

	/**
	 * Same as leaveGroup, so the request is always marked as a leave.
	 */
	public void updateGroupMembership(String groupId, String displayName, String ivUserId, String operation, String type) {
		leaveGroup(groupId, displayName, ivUserId, operation, type);
	}

	/**
	 * Also forwards to leaveGroup unchanged.
	 */
	public void sendGroupAction(String groupId, String displayName, String ivUserId, String operation, String type) {
		leaveGroup(groupId, displayName, ivUserId, operation, type);
	}

	/**
	 * Returns the ids from the last event 137; null before it has run.
	 */
	public HashSet<String> getExcludedGroupIds() {
		return getGroupMemberIds();
	}

	/**
	 * Returns the list from the last updateGroup call, or null before any call.
	 */
	public List<GroupContactBeanReq> getGroupMembers() {
		return getMemberRequests();
	}

	/**
	 * Brings the user's groups up to date with the server.
	 */
	public void loadGroups(String ivUserId) {
		// ivUserId is not used; the fetch is always for the logged-in user's groups.
		fetchGroupUpdates();
	}

	/**
	 * Reports the front end's feature flag directly.
	 */
	public boolean isInviteEnabled() {
		return Engine.getInstance().getFrontEnd().isFeatureEnabled();
	}
}
