/*
 * Applies chat-message responses from the network layer to the local store and reports each
 * outcome to the UI through the Engine singleton. onNetworkResponse copies a response into a
 * ChatResult and switches on its event type. Most of the data work is handed to the message engine
 * through thin private delegates. After a change, a handler usually calls
 * refreshChatMessagesForUi, which uses the uiEventType field to pick which list to reload. Fetched
 * message batches collect in fetchedMessages until saveFetchedMessages writes and clears them,
 * while openConversation and requestMessageDownload only queue engine events.
 */
package com.welravo.instavoice.engine;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.contacts.ChatDataManager;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.contacts.NetworkModel;
import com.welravo.instavoice.contacts.NetworkResponse;
import com.welravo.instavoice.reqbean.DeleteMsg;
import com.welravo.instavoice.reqbean.FavouriteReqBean;
import com.welravo.instavoice.reqbean.ForwardMsg;
import com.welravo.instavoice.reqbean.PostOnWall;
import com.welravo.instavoice.reqbean.RateTransReqBean;
import com.welravo.instavoice.reqbean.ReadMsgs;
import com.welravo.instavoice.reqbean.SendImage;
import com.welravo.instavoice.reqbean.SendMsg;
import com.welravo.instavoice.reqbean.SendVoice;
import com.welravo.instavoice.reqbean.TranscribeMsgReqBean;
import com.welravo.instavoice.respbeans.BlogListResp;
import com.welravo.instavoice.respbeans.DeleteMsgResponse;
import com.welravo.instavoice.respbeans.DownloadVoiceResp;
import com.welravo.instavoice.respbeans.FavouriteRespBean;
import com.welravo.instavoice.respbeans.FetchIvUserVobolosResponse;
import com.welravo.instavoice.respbeans.FetchMsgActivityResp;
import com.welravo.instavoice.respbeans.FetchMsgsResponse;
import com.welravo.instavoice.respbeans.ForwardMsgResponse;
import com.welravo.instavoice.respbeans.MsgActivtiesList;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.respbeans.RateTransRespBean;
import com.welravo.instavoice.respbeans.ReadMsgsResponse;
import com.welravo.instavoice.respbeans.SendMessageResponse;
import com.welravo.instavoice.respbeans.TranscribeMsgRespBean;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.MessageIdStore;
import java.util.ArrayList;

/**
 * Each handled response ends in a UI notification through Engine.sendNotificationToUi, sometimes
 * under a different event type than the one received, such as 113 for 115.
 */
public class ChatMessageManager extends NetworkModel   {

	/**
	 * Replaced by setProfile, or by the first row of a contact cursor read in
	 * loadProfileByContactId; an empty or missing row leaves it unchanged.
	 */
	private ProfileBean profile;

	/** The conversation last opened through openConversation. */
	private ConversationBean conversation = null;

	private ArrayList<BaseBean> chatItems = null;

	/**
	 * Chooses which list refreshChatMessagesForUi reloads after a response. The starting value -1
	 * matches no branch there, so refreshes only log until a caller sets it.
	 */
	public int uiEventType = -1;

	private boolean firstLoadDone = false;

	private boolean loadInProgress = false;

	/** The current group info. */
	private GroupInfoBean groupInfo = null;

	/**
	 * Set to the size of fetchedMessages right after each batch is appended, so it keeps the batch
	 * size after saveFetchedMessages clears the list.
	 */
	private int msgListCount = 0;

	/** The fetched messages coming from the network layer. */
	private ArrayList<MsgsRes> fetchedMessages = null;

	String groupByMessageId = " GROUP BY MESSAGE_ID";

	String orderByIdDesc = " ORDER by _id DESC ";

	private String contactDataWhere = "CONTACT_DATA_VALUE=?";

	/**
	 * Stores the conversation with ChatDataManager as its current chat; the conversation field of
	 * this class is set only in openConversation.
	 */
	public void setConversation(ConversationBean conversation) {
		ChatDataManager.getInstance().setCurrentChat(conversation);
	}

	public void setGroupInfo(GroupInfoBean groupInfo) {
		this.groupInfo = groupInfo;
	}

	public void setProfile(ProfileBean bean) {
		profile = bean;
	}

	/**
	 * Called with the network layer's response for the given event type. Updates the local data and forwards the
	 * result to the UI.
	 * 
	 * @param iEventType
	 *            the event type of the response.
	 * @param obj
	 *            the response of the network layer
	 * @return false, if the input parameters were invalid
	 */
	@Override
	public boolean onNetworkResponse(int iEventType, NetworkResponse obj) {
		// Turns true for every event type in range with a non-null response, including ones the
		// switch ignores; it stays false only on the input check below.
		boolean bSuccess = false;
		final ChatResult engObj = new ChatResult();
		Engine engineRef = Engine.getInstance();
		// Input outside 0..169, or a null response object, skips the switch and is reported back
		// under the same event type with code -10000.
		if (iEventType >= 0 && iEventType <= 169 && obj != null) {
			// Handlers read and sometimes overwrite these copies, so what the UI gets can differ
			// from what the network layer returned.
			engObj.responseCode = obj.responseCode;
			engObj.response = obj.response;
			engObj.request = obj.request;

			if (Engine.debugLog)
				WelravoApp.getAppHelper().info("networkCallback() : server response is for event type : "
							+ iEventType + " : and Response code is"
							+ obj.responseCode);

			switch (iEventType) {

			// Passes the original request's type, not the event type, so handleFetchMsgsResponse
			// picks its path by what was requested.
			case 5:
				handleFetchMsgsResponse(engObj, obj.requestType);
				break;

			case 6: {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().debug("networkCallback() : DOWNLOADVOICE: ENTER");
				// The bean is the message the voice download was for; the cast below expects a
				// MessageBean.
				BaseBean baseBeanres = obj.bean;

				if(baseBeanres != null){
				MessageBean msgBean = (MessageBean)baseBeanres;
				if (msgBean != null){

				// The UI gets a DownloadVoiceResp that carries only the message id, in place of
				// the network response.
				DownloadVoiceResp res = new DownloadVoiceResp();
				res.setMsgId(msgBean.getMessageId());
				engObj.response = res;

				// A pinned message is reported with the network code and leaves the switch at
				// once, skipping the state changes and the list refresh.
				if(msgBean.isPinned ){
					engObj.responseCode = obj.responseCode;
					engineRef.sendNotificationToUi(6,
							engObj);
					break;
				}

				// Response code 100 counts as success: the message is marked downloaded and local,
				// moved to state 5, and its download count grows by one.
				if (obj.responseCode == 100) {

					if (Engine.debugLog)
						WelravoApp.getAppHelper().debug("networkCallback() : response success");

					msgBean.setDownloadStatus(true);
					msgBean.setLocal(true);
					msgBean.setMessageState(5);

					msgBean.setMessageDownloadCount(msgBean.getMessageDownloadCount() + 1);

					// incoming messages count as read once downloaded
					if ( msgBean.getMessageFlow()
							.equalsIgnoreCase("r")) {
						// Example: a voice read count of 2 becomes 3, and both the voice and
						// message read counts are set to 3 before event 73 is queued and the row
						// is stored.
						int newCount = msgBean.getVoiceReadCount() + 1;
						msgBean.setVoiceReadCount(newCount);
						msgBean.setMessageReadCount(newCount);
						UiEvent ev = new UiEvent();
						ev.data = msgBean;
						engineRef.addEngineEvent(1,
								73, ev);
						engineRef.getAppState().updateMessage(msgBean);
					}
				}
				else
				{
					// On any other code the message falls back to not downloaded, count 0 and
					// state 6, and the code sent to the UI is forced to -10000.
					msgBean.setDownloadStatus(false);
					msgBean.setMessageDownloadCount(0);
					msgBean.setLocal(false);
					msgBean.setMessageState(6);
					engObj.responseCode = -10000;
				}
				refreshChatMessagesForUi(uiEventType);
				}
				}
				// Also reached when the response has no bean; the UI then gets the untouched
				// response and code.
				engineRef.sendNotificationToUi(6,
						engObj);
				break;
			}

			case 16: {
				// Only an "ok" status removes the acknowledged ids from MessageIdStore; this case
				// neither refreshes the list nor notifies the UI.
				ReadMsgsResponse readMsgResp = (ReadMsgsResponse) engObj.response;
				if (readMsgResp != null) {
					if( readMsgResp.getStatus() !=null &&  readMsgResp.getStatus().equalsIgnoreCase("ok") ){
					ReadMsgs readkReqBean = (ReadMsgs)engObj.request;

					if(readkReqBean !=null && readkReqBean.getMsg_ids() != null)
						MessageIdStore.getInstance().removeIds(readkReqBean.getMsg_ids());

					if (Engine.debugLog)
						WelravoApp.getAppHelper().debug("networkCallback() : EventType.POSTONWALL: Message table updated.");
					}
				}
				break;
			}
			case 58:
				if (engObj.response != null) {
					// On "ok" the returned messages are inserted and MSG_FORWARD is set to 1 on
					// the source message. Clearing the cache, refreshing and notifying run for
					// every response, including errors and a null response.
					ForwardMsgResponse forwardMsgResponse = (ForwardMsgResponse) engObj.response;
					if ("ok".equalsIgnoreCase(forwardMsgResponse.getStatus())) {
						ArrayList<MessageBean> msgs = convertToMessageBeans(forwardMsgResponse
								.getMsgs());
						if (msgs != null) {
							engineRef.getAppState().insertMessages(
									msgs, WelravoApp.getAppContext());
						}
						ForwardMsg forwardMsg = (ForwardMsg) engObj.request;
						Long msgId = forwardMsg.getMsg_id();
						int updateCount = engineRef.getAppState().updateMessageColumn(msgId, 1,
								"MSG_FORWARD");
						engineRef.sharedFlagC = true;
						if (updateCount < 1) {
							if (Engine.debugLog)
								WelravoApp.getAppHelper().error("networkCallback() : EventType.FORWARDMESSAGE: Message could not be updated.");
						}
					} else {

						if (Engine.debugLog)
							WelravoApp.getAppHelper().error("networkCallback() : EventType.FORWARDMESSAGE: error response status");
					}
				}
				clearCache();
				refreshChatMessagesForUi(uiEventType);
				engineRef.sendNotificationToUi(iEventType, engObj);
				break;
			// Saves the blog list only on "ok", but the conversation update and both UI
			// notifications, under 39 and 38 with the same result, run for any status.
			case 30:
				if (engObj != null) {
					FetchIvUserVobolosResponse fetchIvUserVobolosResponse = (FetchIvUserVobolosResponse) engObj.response;
					if (fetchIvUserVobolosResponse != null) {
						if ("ok".equalsIgnoreCase(fetchIvUserVobolosResponse.getStatus())) {

							saveVoboloBlogs(fetchIvUserVobolosResponse.getBlog_list());
						}
					}

					updateConversation();
					engineRef.sendNotificationToUi(39,
							engObj);
					engineRef.sendNotificationToUi(38, engObj);
				}
				break;
			case 60:
				if (engObj.response != null) {
					// "like" sets MSG_LIKED to 1 and "unlike" sets it to 0; any other activity
					// changes no row. A failed status is only logged, and the refresh and
					// notification still run.
					FavouriteRespBean favouriteRespBean = (FavouriteRespBean) engObj.response;
					if (favouriteRespBean != null && "ok".equalsIgnoreCase(favouriteRespBean.getStatus())) {
						FavouriteReqBean favouriteReqBean = (FavouriteReqBean) engObj.request;
						Long msgId = favouriteReqBean.getMsg_id();
						if (favouriteReqBean.getActivity().equalsIgnoreCase("like")) {
							int updateCount = engineRef.getAppState().updateMessageColumn(msgId, 1,
									"MSG_LIKED");
							if (updateCount < 1) {
								if (Engine.debugLog)
									WelravoApp.getAppHelper().error("networkCallback() : EventType.FORWARDMESSAGE: Message could not be updated.");
							}
						} else if (favouriteReqBean.getActivity().equalsIgnoreCase("unlike")) {
							int updateCount = engineRef.getAppState().updateMessageColumn(msgId, 0,
									"MSG_LIKED");
							if (updateCount < 1) {
								if (Engine.debugLog)
									WelravoApp.getAppHelper().error("networkCallback() : EventType.FORWARDMESSAGE: Message could not be updated.");
							}
						}
					} else {

						if (Engine.debugLog)
							WelravoApp.getAppHelper().error("networkCallback() : EventType.FORWARDMESSAGE: error response status");
					}
				}
				refreshChatMessagesForUi(uiEventType);
				engineRef.sendNotificationToUi(iEventType, engObj);
				break;

			// The text, voice and image send replies share one path; only the request class that
			// supplies the guid differs, and each passes resendRequired as false.
			case 43:
			case 152:
			{

				if (Engine.debugLog)
					WelravoApp.getAppHelper().debug("callback() : SENDPENDING_TEXTMEGS");
				SendMsg bean = (SendMsg) engObj.request;

				processMessageResponse((SendMessageResponse) engObj.response,
						iEventType, bean.getGuid(), engObj.responseCode, false);
			}
			break;
			case 42: {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().debug("callback() : SENDPENDING_VOICEMEGS");
				SendVoice bean = (SendVoice) engObj.request;

				processMessageResponse((SendMessageResponse) engObj.response,
						iEventType, bean.getGuid(), engObj.responseCode, false);
			}
				break;
			case 127: {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().debug("callback() : SENDPENDING_VOICEMEGS");
				SendImage bean = (SendImage) engObj.request;

				processMessageResponse((SendMessageResponse) engObj.response,
						iEventType, bean.getGuid(), engObj.responseCode, false);
			}
			break;
			// The post type picks the column: "vb", "fb" and "tw" set MSG_VB_POST, MSG_FB_POST or
			// MSG_TW_POST to 1, and any other type updates nothing.
			case 22:
				if (engObj.response != null) {
					if ("ok".equalsIgnoreCase(engObj.response
							.getStatus())) {
						PostOnWall postReqBean = (PostOnWall) engObj.request;
						if (postReqBean != null) {
							Long msgId = postReqBean.getMsg_id();
							if (postReqBean.getType().equalsIgnoreCase("vb")) {
								engineRef.getAppState().updateMessageColumn(msgId,
										1, "MSG_VB_POST");
							} else if (postReqBean.getType().equalsIgnoreCase("fb")) {
								engineRef.getAppState().updateMessageColumn(msgId,
										1, "MSG_FB_POST");
							} else if (postReqBean.getType().equalsIgnoreCase("tw")) {
								engineRef.getAppState().updateMessageColumn(msgId,
										1, "MSG_TW_POST");
							}
							if (Engine.debugLog)
								WelravoApp.getAppHelper().debug("networkCallback() : EventType.POSTONWALL: Message table updated.");
						}
					} else if ("error"
							.equalsIgnoreCase(engObj.response
									.getStatus())) {
						// An "error" status queues engine event 59 flagged with an error; any
						// status other than "ok" or "error" does neither.
						UiEvent uiEvent = new UiEvent();
						uiEvent.hasError = true;
						engineRef.addEngineEvent(
								1, 59,
								uiEvent);

						if (Engine.debugLog)
							WelravoApp.getAppHelper().info("handleNotification() : POSTONWALL Unable to post due to :  " + engObj.response.getStatus());
					}
				}
				refreshChatMessagesForUi(uiEventType);
				engineRef.sendNotificationToUi(iEventType, engObj);
				break;
				// The last activity id is stored only when it is positive. The list refresh and
				// the UI notification happen only when at least one activity came back, so an
				// empty result sends nothing to the UI.
				case 69: {
				FetchMsgActivityResp fetchMsgActivityResp = (FetchMsgActivityResp) engObj.response;
				if(fetchMsgActivityResp !=null) {
					if (fetchMsgActivityResp.getStatus().equalsIgnoreCase("ok")) {
						ArrayList<MsgActivtiesList> msg_activities = fetchMsgActivityResp.getMsg_activities();
						if (fetchMsgActivityResp.getLast_fetched_msg_activity_id() > 0) {
							Engine.getInstance().getFrontEnd().setLastMsgActivityId(fetchMsgActivityResp.getLast_fetched_msg_activity_id());
						}
						if(msg_activities != null && msg_activities.size() > 0){
							applyActivities(msg_activities);
							ChatTilesDataMgr.getInstance().markForReload();
							refreshChatMessagesForUi(uiEventType);
							engineRef.sendNotificationToUi(69, engObj);
						}
					}
				}
				break;
				}
				// On an ok status the transcript status, guid, text and score are written. Only
				// status "c" with at least one updated row triggers the front-end callback and the
				// voice-to-text counters.
				case 166:
					if (engObj.response != null) {
						TranscribeMsgRespBean transcribeMsgRespBean = (TranscribeMsgRespBean)engObj.response;
						if (transcribeMsgRespBean.isStatusOkay()) {
							int upd = Engine.getInstance().getAppState().updateTranscript(transcribeMsgRespBean.getMsg_id(),
									transcribeMsgRespBean.getTrans_status(),transcribeMsgRespBean.getGuid(),
									transcribeMsgRespBean.getTrans_text(),
									transcribeMsgRespBean.getScore(), -1);
							if (engObj.request != null) {
								TranscribeMsgReqBean requestBean = (TranscribeMsgReqBean) engObj.request;
								// A request whose chk_status is null or false marks the response
								// with retry_pending before the UI sees it.
								if (requestBean.getChk_status() == null || !requestBean.getChk_status()) {
									transcribeMsgRespBean.retry_pending = true;
								}
							}
							if ("c".equals(transcribeMsgRespBean.getTrans_status())
									&& upd > 0) {
								Engine.getInstance().getFrontEnd().onTranscriptReceived(transcribeMsgRespBean.getMsg_id());
								Engine.getInstance().contactSyncHelper.voiceToTextCount++;
								AppUtils.incrementMixpanelCount("Voice-to-text received");
							}
						} else if ("error".equals(transcribeMsgRespBean.getStatus())) {
							// An error reply sets the transcript status to "n" when the server
							// allows a retry and to "e" otherwise, with no text.
							if (transcribeMsgRespBean.isRetry_on_error()) {
								Engine.getInstance().getAppState().updateTranscript(transcribeMsgRespBean.getMsg_id(),
										"n", transcribeMsgRespBean.getGuid(), null, -1, -1);
							} else {
								Engine.getInstance().getAppState().updateTranscript(transcribeMsgRespBean.getMsg_id(),
										"e", transcribeMsgRespBean.getGuid(), null, -1, -1);
							}
						}
						// Read for every non-null response, including error replies; an empty
						// value leaves the stored limits unchanged.
						String vsms_limits = transcribeMsgRespBean.getVsms_limits();
						if (!TextUtils.isEmpty(vsms_limits)) {
							engineRef.getFrontEnd().setVsmsLimits(vsms_limits);
						}
					} else if (engObj.request != null) {
						TranscribeMsgReqBean transcribeMsgReqBean = (TranscribeMsgReqBean) engObj.request;
						Engine.getInstance().getAppState().updateTranscript(transcribeMsgReqBean.getMsg_id(),
								"n", transcribeMsgReqBean.getGuid(), null, -1, -1);
					}
					// Hidden reload, cache clear, refresh and notification run for every outcome
					// of this case.
					ChatTilesDataMgr.getInstance().needsHiddenReload = true;
					clearCache();
					refreshChatMessagesForUi(uiEventType);
					engineRef.sendNotificationToUi(iEventType, engObj);
					break;
				case 168:
					// The local rating is written only when the server status is "ok". The
					// refresh and notification happen only when a row actually changed.
					if( engObj.response != null &&
						"ok".equals( ((RateTransRespBean)engObj.response).getStatus() ) &&
						engObj.request != null ) {
						RateTransReqBean bean = (RateTransReqBean)engObj.request;
						if( Engine.getInstance().getAppState().updateTranscriptRating(bean.getMsg_id(),
								bean.getRating()) > 0) {
							clearCache();
							refreshChatMessagesForUi(uiEventType);
							engineRef.sendNotificationToUi(iEventType, engObj);
						}
					}
					break;
				case 24:
					if( engObj.response != null ) {
						// The revoke flag is copied onto the response so the UI receives it with
						// the result.
						DeleteMsgResponse deleteMsgResp = (DeleteMsgResponse)engObj.response;
						DeleteMsg deleteMsg = (DeleteMsg)engObj.request;
						deleteMsgResp.setIsRevoke(deleteMsg.getIs_revoke());
						// On "ok" the local row is deleted only when the request was not a revoke,
						// the JSON entry is removed either way, and the code is forced to 100.
						if( deleteMsgResp.getStatus().equalsIgnoreCase("ok") ) {
							Long msg_id = deleteMsg.getMsg_id();
							if(deleteMsg.getIs_revoke() == null || !deleteMsg.getIs_revoke()) {
								engineRef.getAppState().deleteMessage(msg_id, WelravoApp.getAppContext());
							}
							AppUtils.removeJsonEntry(msg_id);
							engObj.responseCode = 100;
						} else {
							// with error code 96 the entry is removed as well
							Long msg_id = deleteMsg.getMsg_id();
							if(deleteMsgResp != null && deleteMsgResp.getErr_code()==96){
								AppUtils.removeJsonEntry(msg_id);
							}
							// On failure the list is refreshed and the network code is passed on
							// unchanged.
							refreshChatMessagesForUi(uiEventType);
							engObj.responseCode = obj.responseCode;
						}
					} else {
						// With a null response only an error is logged, and the UI still receives
						// the notification below.
						if (Engine.debugLog)
							WelravoApp.getAppHelper().error("networkCallBack() : delete response bean is null.");
					}
					engineRef.sendNotificationToUi(iEventType, engObj);
				break;
				case 62:
					engineRef.sendNotificationToUi(iEventType, engObj);
					break;
				// Goes through handleFetchMsgsResponse with type 73, which takes the
				// updateMessagesLocally path.
				case 73:
					if (engObj.response != null) {
						handleFetchMsgsResponse(engObj, iEventType);
					}
					break;
				case 109:
					engineRef.sendNotificationToUi(iEventType, engObj);
					break;
				// Every outcome here is reported under event 113, not 115. A null response, a
				// status other than "ok", or an empty message list each send code -10005.
				case 115: {
					if (engObj.response == null) {
						engObj.responseCode = -10005;
						engineRef.sendNotificationToUi(113, engObj);
						break;
					}
					FetchMsgsResponse fetchMsgsResponse = (FetchMsgsResponse) engObj.response;
					if (fetchMsgsResponse != null && fetchMsgsResponse.getStatus().equalsIgnoreCase("ok")) {
						// Example: a reply with 3 messages and an empty buffer leaves
						// fetchedMessages at 3 and msgListCount at 3; after saving, the code is
						// 100 and the buffer is empty again.
						ArrayList msgs = fetchMsgsResponse.getMsgs();
						if (msgs == null || msgs.size() == 0) {
							if (Engine.debugLog)
								WelravoApp.getAppHelper().info("Ivmsg Array" + msgs);
							engObj.responseCode = -10005;
							engineRef.sendNotificationToUi(113, engObj);
							break;
						}
						// The buffer is created on first use and appended to, so it keeps any
						// messages a failed earlier save left behind.
						if (fetchedMessages == null) {
							fetchedMessages = new ArrayList<>();
						}
						fetchedMessages.addAll(msgs);
						this.msgListCount = fetchedMessages.size();
						// The message list is refreshed after the activities are applied and
						// after the batch is saved. The save result becomes the response code.
						ArrayList<MsgActivtiesList> msg_activities = fetchMsgsResponse.getMsg_activities();
						if (msg_activities != null && msg_activities.size() > 0) {
							applyActivities(msg_activities);
						}
						engObj.responseCode = saveFetchedMessages();
						refreshMessages(true, true, false);
					} else {
						engObj.responseCode = -10005;
					}
					engineRef.sendNotificationToUi(113, engObj);
					break;
				}
				default:
					break;
			}
			bSuccess = true;
		} else {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error("callback() : incorret input param");
			engObj.responseCode = -10000;
			engineRef.sendNotificationToUi(iEventType, engObj);
		}
		return bSuccess;
	}

	@Override
	protected boolean initialize(Context context) {
		return super.initialize(context);
	}

	/**
	 * Types 1 and 16 reload the conversation, 3 clears the chat history, 4 loads the user's own
	 * messages and 31 loads the Facebook list; other types only log.
	 */
	public void refreshChatMessagesForUi(int currentUiEventType) {
		try {

			if (Engine.debugLog)
				WelravoApp.getAppHelper().info("setChatMessagesForUI() : currentUiEventType : "
						+ currentUiEventType);

			if (1 == currentUiEventType
					|| 16 == currentUiEventType) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().info("setChatMessagesForUI() : Current chat list");
				updateConversation();

			} else if (3 == currentUiEventType) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().info("setChatMessagesForUI() : MyNotes list");
				clearChatHistory();

			} else if (4 == currentUiEventType) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().info("setChatMessagesForUI() : MyVobolo list");
				loadMyMessages();

			} else if (31 == currentUiEventType) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().info("setChatMessagesForUI() : Facebook Post list");
				loadFacebookChat();
			} else {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().info("setChatMessagesForUI() : Message type is not valid :"
							+ currentUiEventType);
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error("setChatMessagesForUI() : exception caught " + e);
		}

	}

	/**
	 * Clears the chat list before the new conversation is stored and event 48 is queued with it as
	 * data.
	 */
	public void openConversation(ConversationBean conv) {
		ChatDataManager.getInstance().clearChatList();
		UiEvent ev = new UiEvent();
		ev.data = conv;
		this.conversation = conv;
		Engine.getInstance().addEngineEvent(1,
				48, ev);
	}

	/**
	 * Schedules event 73 with the engine for the given message.
	 */
	public void requestMessageDownload(MessageBean msg) {

		// The message bean travels to the engine as the event's data.
		UiEvent ev = new UiEvent();
		ev.data = msg;
		Engine.getInstance().addEngineEvent(1,
				73, ev);
	}


	/**
	 * Load profile by contact id.
	 * 
	 * Reads the contact data of the given contact id from the DB and hands the cursor on, also when it stays null.
	 */
	public void loadProfileByContactId(String contactId) {
		Cursor dbcurById = null;
		if (Engine.debugLog)
			WelravoApp.getAppHelper().debug("findDbProfileByContactId() :  readContactById::contactIds::  "
					+ contactId);
		try {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().debug("findDbProfileByContactId() :  1 try  "
						+ !(TextUtils.isEmpty(contactId)));
				WelravoApp.getAppHelper().debug("findDbProfileByContactId() :  2 try  "
						+ !(contactId.equalsIgnoreCase("0")));
			}
			// An empty id or "0" skips the DB read, so fillProfileFromCursor receives a null
			// cursor.
			if (!TextUtils.isEmpty(contactId)
					&& !contactId.equalsIgnoreCase("0")) {

				if (Engine.debugLog)
					WelravoApp.getAppHelper().debug("findDbProfileByContactId() :   try  " + contactId);

				// The cursor is closed in the finally block whatever happens after it is opened.
				dbcurById = Engine.getInstance().getNetworkState().getContactCursor(contactId);

				if (Engine.debugLog)
					WelravoApp.getAppHelper().debug("findDbProfileByContactId() :   dbcurById size  "
							+ dbcurById.getCount());
			}
			if (Engine.debugLog)
				WelravoApp.getAppHelper().info("findDbProfileByContactId() :  findDbProfileByContactId DB Cursor  : "
						+ dbcurById);

			// A null cursor, or one with no rows, leaves the profile field unchanged.
			fillProfileFromCursor(dbcurById);

		} catch (Exception e) {
			// Any exception, including one from the database read, is logged and swallowed, and
			// the profile keeps its old value.
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error("findDbProfileByContactId() : Exception:   " + e);
		} finally {
			if (dbcurById != null)
				dbcurById.close();
		}

		if (Engine.debugLog)
			WelravoApp.getAppHelper().info("findDbProfileByContactId() :  exit ");
	}


	// The message store work is shared with the message model.

	private ArrayList<MessageBean> convertToMessageBeans(ArrayList<MsgsRes> msgs) {
		// Null input gives null, which callers test for before inserting. Otherwise it makes one
		// bean per response entry, in the same order.
		if (msgs == null)
			return null;
		ArrayList<MessageBean> beans = new ArrayList<MessageBean>(msgs.size());
		for (MsgsRes msg : msgs)
			beans.add(new MessageBean(msg));
		return beans;
	}

	/**
	 * Any other request type goes to the message engine's fetch handler with the result of join()
	 * and a true flag.
	 */
	private void handleFetchMsgsResponse(ChatResult result, int requestType) {
		if (requestType == 73) // the read receipts' reply
			Engine.getInstance().getMessageEngine().updateMessagesLocally(result, requestType);
		else
			Engine.getInstance().getMessageEngine().handleFetchMsgsResponse((ChatResult) result.join(), true);
	}

	/**
	 * Forwards its arguments unchanged to the message engine, like the other private helpers in
	 * this block.
	 */
	private void processMessageResponse(SendMessageResponse response, int uiEventType, String msgId, int errorCode, boolean resendRequired) {
		Engine.getInstance().getMessageEngine().processMessageResponse(response, uiEventType, msgId, errorCode, resendRequired);
	}

	private void applyActivities(ArrayList<MsgActivtiesList> activities) {
		Engine.getInstance().getMessageEngine().applyActivities(activities);
	}

	private void saveVoboloBlogs(ArrayList<BlogListResp> blogList) {
		Engine.getInstance().getMessageEngine().saveVoboloBlogs(blogList);
	}

	private void clearCache() {
		Engine.getInstance().getMessageEngine().clearCache();
	}

	private void updateConversation() {
		Engine.getInstance().getMessageEngine().updateConversation();
	}

	private void clearChatHistory() {
		Engine.getInstance().getMessageEngine().clearChatHistory();
	}

	private void loadMyMessages() {
		Engine.getInstance().getMessageEngine().loadMyMessages();
	}

	private void loadFacebookChat() {
		Engine.getInstance().getMessageEngine().loadFacebookChat();
	}

	/**
	 * Only the current uiEventType decides what is refreshed.
	 */
	private void refreshMessages(boolean notifyUi, boolean isGroup, boolean fromSync) {
		refreshChatMessagesForUi(uiEventType);
	}

	/**
	 * Stores the fetched messages; returns 100, or -10005 when there were none.
	 */
	private int saveFetchedMessages() {
		// Nothing is written when the buffer is missing or empty. After a write the buffer is
		// cleared so the next batch starts fresh.
		if (fetchedMessages == null || fetchedMessages.size() == 0)
			return -10005;
		Engine.getInstance().getAppState().insertMessages(convertToMessageBeans(fetchedMessages), WelravoApp.getAppContext());
		fetchedMessages.clear();
		return 100;
	}

	/**
	 * The first row of the cursor becomes the profile.
	 */
	private void fillProfileFromCursor(Cursor cursor) {
		// Only the first row is used; any further rows are ignored.
		if (cursor != null && cursor.moveToFirst())
			profile = new ProfileBean(cursor);
	}
}
