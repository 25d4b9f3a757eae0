package com.welravo.instavoice.contacts;

import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.TransBean;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.reqbean.DeleteMsg;
import com.welravo.instavoice.reqbean.FavouriteReqBean;
import com.welravo.instavoice.reqbean.FetchIvUserVobolos;
import com.welravo.instavoice.reqbean.FetchMsg;
import com.welravo.instavoice.reqbean.FetchMsgActivityReq;
import com.welravo.instavoice.reqbean.FollowUnfollow;
import com.welravo.instavoice.reqbean.ForwardMsg;
import com.welravo.instavoice.reqbean.FromLocationReq;
import com.welravo.instavoice.reqbean.PostOnWall;
import com.welravo.instavoice.reqbean.RateTransReqBean;
import com.welravo.instavoice.reqbean.ReadMsgs;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.reqbean.SendEmail;
import com.welravo.instavoice.reqbean.SendImage;
import com.welravo.instavoice.reqbean.SendMsg;
import com.welravo.instavoice.reqbean.TranscribeMsgReqBean;
import com.welravo.instavoice.reqbean.UploadPic;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.ContactTableHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class MessageHandler extends NetworkModel {

	private static MessageHandler instance = null;
	private ConversationBean conversation = null;
	private ArrayList<BaseBean> baseBeans = null;
	private ProfileBean profile;
	public int uiEventType = -1;

	/**
	 * This relies on the inherited receiverFlowWhere and orderByClause, which are set up before
	 * this initializer runs.
	 */
	String messageQuery = "select * from MessageTable where "
			+ receiverFlowWhere + orderByClause;
	private int msgListCount = 0;

	/**
	 * Null input is logged and returns null.
	 */
	private MessageBean convertToMessageBean(MsgsRes msgRes) {
		MessageBean messageBean = null;
		if (msgRes == null) {
			WelravoApp.getAppHelper()
					.logError("convertMessageRespBeanToMessageBean() : Message Response is null");
			return messageBean;
		}

		messageBean = new MessageBean(msgRes);

		return messageBean;
	}

	private RequestBean buildSendImageRequest(UiEvent event, MessageBean messageBean) {

		SendImage sendImage = new SendImage();
		AppConfig frontEnd = Engine.getInstance().getFrontEnd();
		FromLocationReq fromLocationReq = new FromLocationReq();

		// The location is filled in only when a name is present; otherwise an empty location
		// object is attached.
		if (null != messageBean
				&& null != messageBean.getLocationName()) {
			fromLocationReq.setLatitude(messageBean.getLatitude());
			fromLocationReq.setLongitude(messageBean.getLongitude());
			fromLocationReq.setLocale(messageBean.getLocaleStr());
			fromLocationReq.setLocation_nm(messageBean.getLocationName());
		}

		sendImage.setAnnotation(messageBean.getAnnotation());
		sendImage.setType(messageBean.getMessageType());
		sendImage.setMsg_type(messageBean.getMessageContentType());
		sendImage.setGuid(messageBean.getMessageGuid());
		sendImage.setRequestType(126);
		sendImage.setUser_secure_key(frontEnd.getUserSecureKey());
		sendImage.setMsg_format(messageBean.getMediaFormat());

		ArrayList<ContactIdList> contactIdList = AppUtils.getContactIdList(messageBean, false);
		if (messageBean.getFriendFBUserId() != null)
			sendImage.setFriend_fb_user_ids(messageBean.getFriendFBUserId());

		sendImage.setContact_ids(contactIdList);
		sendImage.setFetch_msgs(true);
		// The upload also asks for messages and activities newer than those already held.
		sendImage.setFetch_after_msgs_id(frontEnd.getMaxMsgId());
		sendImage.setFrom_location(fromLocationReq);
		sendImage.setSub_ser_id(0);
		sendImage.setDef_ser_id(0);
		sendImage.setFetch_msg_activities(true);
		sendImage.setFetch_after_msg_activity_id(Engine.getInstance()
				.getFrontEnd().getLastFetchedActivityId());
		sendImage.setContact_id(frontEnd.getLoginId());
		// This sets localPath on the caller's event as a side effect.
		event.localPath = messageBean.getMessageLocalPath();
		sendImage.setDuration(messageBean.getDuration());

		return sendImage;
	}

	private void updateMessageList(ArrayList<MessageBean> messageList) {
		// The clear and the refill both run between lock() and unlock(). Null input leaves an
		// empty, non-null list.
		lock();
		if (baseBeans == null) {
			baseBeans = new ArrayList<BaseBean>();
		} else {
			baseBeans.clear();
		}
		if (messageList != null) {
			// Processing runs before the copy, so baseBeans receives the processed beans.
			MessageListProcessor.getInstance().process(messageList);
			baseBeans.addAll(messageList);
		}
		unlock();
	}

	private RequestBean getRequestBean2(int eventType, UiEvent event) {

		RequestBean requestBean = null;

		Engine engine = Engine.getInstance();

		// Event types outside 0..168 return null before any request is built.
		if ((eventType < 0) || (eventType >= 169)) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logError(
						"getRequestBean() : invalid event type");
			return requestBean;
		}

		switch (eventType) {
		case 5:
			// Without a user secure key no fetch request is built, and null is returned.
			if (TextUtils.isEmpty(engine.getFrontEnd().getUserSecureKey())) {
				WelravoApp
						.getAppHelper()
						.logError("handleUIEvent() : getRequestBean() : User secure key is null");
				break;
			}
			requestBean = buildFetchMsg(event);
			break;

		case 9: {
			UploadPic uploadPic = new UploadPic();
			uploadPic.setRequestType(eventType);
			uploadPic.setUser_secure_key(Engine.getInstance().getFrontEnd()
					.getUserSecureKey());

			requestBean = uploadPic;
		}
			break;

		case 109: {
			SendEmail sendEmail = (SendEmail) event.request;
			sendEmail.setRequestType(eventType);
			sendEmail.setUser_secure_key(Engine.getInstance().getFrontEnd()
					.getUserSecureKey());
			sendEmail.setCmd("send_email");
			requestBean = sendEmail;
		}
			break;

		case 60: {
			FavouriteReqBean req = new FavouriteReqBean();
			req.setRequestType(eventType);
			MessageBean msgBean = (MessageBean) event.data;
			// With no bean attached, an empty FavouriteReqBean is still returned.
			if (msgBean != null) {
				// Like and unlike update the local flag and notify the UI before the request goes
				// out. Any other action type is sent without a local change.
				if (msgBean.getActionType().equalsIgnoreCase("like")) {
					engine.getAppState().updateMessageFlag(
							msgBean.getMessageId(), 1, "MSG_LIKED");
					refreshChatMessagesForUi(uiEventType);
					ChatResult result = new ChatResult();
					result.resultCode = 100;
					engine.sendNotificationToUi2(eventType, result);
				} else if (msgBean.getActionType().equalsIgnoreCase("unlike")) {
					engine.getAppState().updateMessageFlag(
							msgBean.getMessageId(), 0, "MSG_LIKED");
					refreshChatMessagesForUi(uiEventType);
					ChatResult result = new ChatResult();
					result.resultCode = 100;
					engine.sendNotificationToUi2(eventType, result);
				}
				req.setMsg_id(msgBean.getMessageId());
				req.setActivity(msgBean.getActionType());
				if (msgBean.messageType.equalsIgnoreCase("celebrity")) {
					req.setMsg_type("vb");
				} else {
					req.setMsg_type("iv");
				}
				req.setUser_secure_key(Engine.getInstance().getFrontEnd()
						.getUserSecureKey());
			}
			requestBean = req;
		}
			break;

		case 22: {
			PostOnWall publishPost = new PostOnWall();
			publishPost.setRequestType(eventType);
			publishPost.setUser_secure_key(Engine.getInstance().getFrontEnd()
					.getUserSecureKey());

			if (event != null) {
				MessageBean message = (MessageBean) event.data;
				if (message != null) {
					publishPost.setMsg_id(message.getMessageId());
					publishPost.setType(event.type);
					// msg_type is set only for celebrity messages and is left unset otherwise.
					if (message.messageType.equals("celebrity")) {
						publishPost.setMsg_type("vb");
					}
				}
			} else {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().logError(
							"getRequestBean() : null event object");
			}
			requestBean = publishPost;
		}
			break;

		case 43:
			if (Engine.debugLog)
				WelravoApp.getAppHelper().logInfo("Inside SENDPENDING_TEXTMEGS : ");
			if (event != null && event.data != null) {
				MessageBean message = (MessageBean) event.data;
				requestBean = buildSendTextRequest(message);

			}
			break;
        case 152:
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("Inside SENDPENDING_TEXTMEGS : ");
            if (event != null && event.data != null) {
                MessageBean message = (MessageBean) event.data;
                message.setMessageType("mc");
                requestBean = buildSendTextRequest(message);

            }
            break;

		case 42:
			if (event != null && event.data != null) {
				MessageBean message = (MessageBean) event.data;
				requestBean = buildSendRequest(event, message);
			}

			break;

		case 27: {
			FollowUnfollow followUnfollow = new FollowUnfollow();
			followUnfollow.setRequestType(eventType);
			followUnfollow.setUser_secure_key(Engine.getInstance()
					.getFrontEnd().getUserSecureKey());
			requestBean = followUnfollow;
		}
			break;
		case 30:
			if (event != null) {

				FetchIvUserVobolos fetchVobolosReq = new FetchIvUserVobolos();
				fetchVobolosReq.setUser_secure_key(Engine.getInstance()
						.getFrontEnd().getUserSecureKey());
				MessageBean message = (MessageBean) event.data;
				if (message != null) {
					// parseLong throws NumberFormatException if the receiver id is not numeric.
					fetchVobolosReq.setUser_id(Long.parseLong(message
							.getReceiverId()));
					MessageBean tmpBean = null;
					tmpBean = engine
							.getAppState()
							.getLatestMessage(message.getReceiverId(),
									"r",
									"blog");
					// With no stored blog from this receiver, the fetch starts from blog id 0.
					if (tmpBean == null) {
						fetchVobolosReq.setAfter_blog_id(0L);
					} else {
						fetchVobolosReq.setAfter_blog_id(tmpBean.getMessageId());
					}
				}
				fetchVobolosReq.setCount_limit(50);
				fetchVobolosReq.setRequestType(eventType);
				requestBean = fetchVobolosReq;
			}
			break;
		case 127: {
			if (null != event && null != event.data) {
				MessageBean message = (MessageBean) event.data;
				requestBean = buildSendImageRequest(event, message);
			}
		}
			break;

		case 24:
			DeleteMsg deleteMsg = new DeleteMsg();
			deleteMsg.setRequestType(eventType);
			deleteMsg.setUser_secure_key(engine.getFrontEnd()
					.getUserSecureKey());

			if (event != null) {
				MessageBean message = (MessageBean) event.data;
				if (message != null) {
					long msgId = message.getMessageId();
					if (Engine.debugLog)
						WelravoApp.getAppHelper().logDebug(
								"getRequestBean() : msgId :" + msgId);
					deleteMsg.setMsg_id(msgId);
					// is_revoke is sent only when the event carries a revoke value.
					if  (event.revoke!=null) deleteMsg.setIs_revoke(event.revoke);
				}
			} else {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().logError(
							"getRequestBean() : null event object");
			}
			requestBean = deleteMsg;
			break;

		case 115:
			// Nothing is requested until a conversation has been set.
			if (null != conversation) {
				FetchMsg fetchMsg = new FetchMsg();
				fetchMsg.setRequestType(eventType);
				fetchMsg.setUser_secure_key(engine.getFrontEnd()
						.getUserSecureKey());

				// The receiver timestamp is sent negated, so 1500 becomes -1500. A timestamp of
				// zero or less falls back to Long.MIN_VALUE instead.
				if (conversation.receiverTimestamp > 0)
					fetchMsg.setFetch_after_msgs_id(0L - conversation.receiverTimestamp);
				else
					fetchMsg.setFetch_after_msgs_id(Long.MIN_VALUE);

				// iv users are fetched by user id, everyone else by contact id
				if (conversation.receiverType.equalsIgnoreCase("iv")) {
					fetchMsg.setFor_iv_user_id(Long
							.parseLong(conversation.receiverId));
				} else {
					fetchMsg.setFor_contact_id(conversation.receiverId);
				}
				// In low memory the page size drops from 10 rows to 5.
				if (engine.lowMemory) {
					fetchMsg.setFetch_max_rows(5);
				} else {
					fetchMsg.setFetch_max_rows(10);
				}
				requestBean = fetchMsg;
			}
			break;

		case 69:
			FetchMsgActivityReq req = new FetchMsgActivityReq();
			req.setFetch_after_msg_activity_id(engine.getFrontEnd()
					.getLastFetchedActivityId());
			req.setRequestType(eventType);
			req.setUser_secure_key(engine.getFrontEnd().getUserSecureKey());
			if (event != null) {
				req.setSkip_activity_id(event.activityId);
			}

			requestBean = req;
			break;
		case 168: {
			if (event != null && event.data != null) {
				TransBean transMsg = (TransBean) event.data;
				RateTransReqBean rateTrans = new RateTransReqBean();
				rateTrans.setMsg_id(transMsg.getMessageId());
				rateTrans.setRating(transMsg.getTransRate());
				rateTrans.setRequestType(eventType);
				requestBean = rateTrans;
			}
		}
			break;
		case 166: {
			if (event != null && event.data != null) {
				TransBean transMsg = (TransBean) event.data;
				TranscribeMsgReqBean transcribeReqBean = new TranscribeMsgReqBean();
				transcribeReqBean.setMsg_id(transMsg.getMessageId());
				transcribeReqBean.setGuid(transMsg.getTransGuid());
				// A null check status counts as false, so chk_status is set only for Boolean.TRUE.
				if (transMsg.getCheckStatus() != null
						&& transMsg.getCheckStatus())
					transcribeReqBean.setChk_status(true);

				transcribeReqBean.setRequestType(eventType);
				requestBean = transcribeReqBean;
			}
		}
			break;
		case 58: {
			ForwardMsg forwardMsg = new ForwardMsg();
			MessageBean msgBean= (MessageBean) event.data;
			ArrayList<ContactIdList> contactIdList = event.contactList;
			FromLocationReq fromLocationReq = null;
			if(msgBean!= null){
				// Only celebrity messages are forwarded as "vb"; both "vb" and every other type
				// are sent as "iv".
				if (msgBean.messageType.equalsIgnoreCase("celebrity")) {
					forwardMsg.setMsg_type("vb");
				}else if(msgBean.getMessageType().equalsIgnoreCase("vb")){
					forwardMsg.setMsg_type("iv");
				}else{
					forwardMsg.setMsg_type("iv");
				}
				forwardMsg.setGuid(msgBean.getMessageGuid());
				forwardMsg.setMsg_id(msgBean.getMessageId());
				// Unlike the send paths, the location is copied here even when it has no name.
				fromLocationReq = new FromLocationReq();
				fromLocationReq.setLatitude(msgBean.getLatitude());
				fromLocationReq.setLocation_nm(msgBean.getLocationName());
				fromLocationReq.setLongitude(msgBean.getLongitude());
				fromLocationReq.setLocale(msgBean.getLocaleStr());

			}
			forwardMsg.setRequestType(eventType);
			forwardMsg.setUser_secure_key(Engine.getInstance()
					.getFrontEnd().getUserSecureKey());
			forwardMsg.setFetch_msgs(true);
			forwardMsg.setSub_ser_id(0);
			forwardMsg.setDef_ser_id(0);
			forwardMsg.setContact_ids(contactIdList);
			forwardMsg.setContact_id(engine.getFrontEnd().getLoginId());
			forwardMsg
					.setFetch_after_msgs_id((int) engine.getFrontEnd().getMaxMsgId().longValue());
			forwardMsg.setFrom_location(fromLocationReq);
			requestBean = forwardMsg;

		}
		break;
		default:
			break;
		}

		return requestBean;
	}

	private RequestBean buildSendTextRequest(MessageBean messageBean) {

		AppConfig frontEnd = Engine.getInstance().getFrontEnd();
		FromLocationReq fromLocationReq = new FromLocationReq();
		SendMsg msg = new SendMsg();

		if (null != messageBean
				&& null != messageBean.getLocationName()) {
			fromLocationReq.setLatitude(messageBean.getLatitude());
			fromLocationReq.setLongitude(messageBean.getLongitude());
			fromLocationReq.setLocale(messageBean.getLocaleStr());
			fromLocationReq.setLocation_nm(messageBean.getLocationName());
		}

		msg.setGuid(messageBean.getMessageGuid());

		msg.setMsg_text(messageBean.getMessageContent());
		msg.setType(messageBean.getMessageType());
		msg.setMsg_type("t");

		msg.setMsg_subtype(messageBean.getMessageSubType());

		if (messageBean.getFriendFBUserId() != null)
			msg.setFriend_fb_user_ids(messageBean.getFriendFBUserId());

		msg.setGuid(messageBean.getMessageGuid());

		msg.setUser_secure_key(frontEnd.getUserSecureKey());

		if (null == messageBean.getConatctIdsList()) {
			// The ring subtype asks getContactIdList for its alternate form. An explicit contact
			// list on the bean takes precedence over both forms.
			if(!TextUtils.isEmpty(messageBean.messageSubType) && messageBean.messageSubType.equals("ring")){
				msg.setContact_ids(AppUtils.getContactIdList(messageBean, true));
			}else{
				msg.setContact_ids(AppUtils.getContactIdList(messageBean, false));}
		} else {
			msg.setContact_ids(messageBean.getConatctIdsList());
		}

		// Each send also asks for messages newer than the current max id and for activities after
		// the last fetched one.
		msg.setFetch_msgs(true);
		msg.setFetch_after_msgs_id(frontEnd.getMaxMsgId());
		if (Engine.debugLog)
			WelravoApp.getAppHelper().logInfo(
					"SendTextPending : Max message Id is : " + frontEnd.getMaxMsgId());
		msg.setFrom_location(fromLocationReq);
		msg.setSub_ser_id(0);
		msg.setDef_ser_id(0);
		msg.setContact_id(frontEnd.getLoginId());
		// The message type picks the request: "mc" gives 153, "voip" gives 164 with the call
		// details attached, and anything else gives 4.
		if (!TextUtils.isEmpty(messageBean.messageType) &&
				messageBean.messageType.equals("mc")) {
			msg.setRequestType(153);
		} else if (!TextUtils.isEmpty(messageBean.messageType) &&
				messageBean.messageType.equals("voip")) {
			msg.setRequestType(164);
			msg.setCall_at( messageBean.getMessageDate());
			msg.setStatus(messageBean.getStatus());
			msg.setQuality(messageBean.getQuality());
			msg.setDuration(messageBean.getDuration());
			msg.setPn_delay(messageBean.getPn_delay());
			msg.setSip_delay(messageBean.getSip_delay());
			msg.setFrom_phone(messageBean.getFrom_phone());
		} else {
			msg.setRequestType(4);
		}
		msg.setFetch_msg_activities(true);
		msg.setFetch_after_msg_activity_id(Engine.getInstance()
				.getFrontEnd().getLastFetchedActivityId());
		msg.setMsg_header(messageBean.getMessageHeader());

		return msg;
	}

	/**
	 * This persists the caller's number, shows and tracks the self-call notification, and clears
	 * the self-call state. Only then does it mark this one message as read with request 16.
	 */
	private void sendReadReceipt(MsgsRes msg) {
		ChatResult cr = new ChatResult();
		cr.resultCode = 100;
		AppUtils.setAndPersist(msg.fromPhoneNum);
		Engine.getInstance().addEngineEvent2(1, 59, null);
		AppUtils.showSelfCallNotification(WelravoApp.getAppContext(),AppUtils.formatPhoneNumberAs(WelravoApp.getAppContext(), msg.fromPhoneNum, msg.fromPhoneNum));
		AppUtils.trackSelfMissedCall(WelravoApp.getAppContext(), msg.fromPhoneNum, AppConfig.getInstance().getSelfCallScreen());
		Engine.getInstance().getFrontEnd().setSelfCallInitiated(false, "");
		ArrayList<Long> list = new ArrayList<Long>();
		list.add(msg.msgId);
		ReadMsgs readMsgs = new ReadMsgs();
		readMsgs.setMsg_ids(list);
		readMsgs.setMsg_ids_type("iv");
		readMsgs.setRequestType(16);
		readMsgs.setUser_secure_key(Engine.getInstance().getFrontEnd()
				.getUserSecureKey());
		UiEvent uiEvent = new UiEvent();
		uiEvent.request = readMsgs;
		sendRequest(16, uiEvent);

	}

	private void processIncomingMessages(ArrayList<MsgsRes> tempMsgList) {

		if (tempMsgList == null || tempMsgList.isEmpty()) {
			return;
		}

		Engine engine = Engine.getInstance();
		HashSet<String> newIvUsers = new HashSet<String>();
		HashSet<String> groupIds = new HashSet<String>();
		HashMap<String, String> carrierMap = new HashMap<String, String>();
		String lastCotactId;
		String lastType;
		String lastContact;
		boolean flag = false;

		// The stored iv user list is loaded at most once per set flag, because the flag is cleared
		// straight away. Its whole content is added to the batch sent with event 116.
		if (engine.getFrontEnd().isLoadIvUserList()) {
			engine.getUserPrefs().loadIvUsers();
			engine.getFrontEnd().setLoadIvUserList(false);
			HashSet<String> set = engine.getUserPrefs().getIvUsers();

			if (set != null && !set.isEmpty())
				newIvUsers.addAll(set);
		}

		String msgType;
		for (MsgsRes msgRes : tempMsgList) {
			msgType = msgRes.getType();


			// Notes and fb messages take no part in contact discovery.
			if ("notes".equals(msgType)
					|| "fb".equals(msgType)) {
				continue;
			}

			ArrayList<ContactIdList> search_in = null;
			// Sent messages are matched against recipients and received ones against senders. Any
			// other flow leaves search_in null, which skips iv marking below.
			if (msgRes.getMsg_flow().equals("s"))
				search_in = msgRes.getRecipient_contact_ids();
			else if (msgRes.getMsg_flow().equals(
					"r"))
				search_in = msgRes.getSender_contact_ids();

			ArrayList<ContactIdList> contactIds = msgRes.getContact_ids();
			if (contactIds != null) {
				lastContact = null;
				lastType = null;
				lastCotactId = null;

				// keep the last contact that is not the current user
				for (ContactIdList contactIdList : contactIds) {
					String lastActivity = contactIdList.getContact();
					if (!TextUtils.isEmpty(lastActivity)
							&& !lastActivity.equalsIgnoreCase(Engine
							.getInstance().getFrontEnd().getIvUserIdStr())) {
						lastContact = contactIdList.getContact();
						lastType = contactIdList.getType();
						lastCotactId = contactIdList.getContact_id();
					}
				}
				if ("iv".equals(lastType)) {
					boolean isNewIvUser = false;
					if (!ContactTableHelper.isInPreferenceSet(lastContact)
							&& null != search_in && !search_in.isEmpty()) {
						isNewIvUser = markContactsAsIv(lastContact, search_in);
					}

					if (isNewIvUser) {
						flag = true;
						ContactTableHelper.addToPreferenceSet(lastContact);
					}
					// This is checked again after the add above, so a contact just marked as iv is
					// not queued here. Only contacts still absent from the preference set go into
					// newIvUsers.
					if (!ContactTableHelper.isInPreferenceSet(lastContact)) {
						newIvUsers.add(lastContact);
						if (lastCotactId != null) {
							carrierMap.put(lastContact, lastCotactId);
						}

					}
				}
				if ("g".equals(lastType)) {
					if (!ContactTableHelper
							.isInPreferenceList(lastContact)) {
						groupIds.add(lastContact);
					}

				}
			}
		}

		if (!newIvUsers.isEmpty()) {
			UiEvent e = new UiEvent();
			e.contactIds = new ArrayList<String>(newIvUsers);
			// When no carrier ids were collected, null is passed rather than the empty map.
			if (carrierMap.size() > 0) {
				engine.getFrontEnd().setCarrierMap(
						(HashMap<String, String>) carrierMap);
			} else {
				engine.getFrontEnd().setCarrierMap(
						(HashMap<String, String>) null);
			}

			engine.addEngineEvent2(1,
					116, e);
		} else {
			// sharedFlagD is set only when some contact was newly marked as iv but nothing is left
			// to queue.
			if (flag)
				engine.sharedFlagD = true;
		}

		// The group ids only decide whether event 131 fires; the event itself carries no data.
		if (!groupIds.isEmpty()) {
			engine.addEngineEvent2(1,
					131, null);
		}

	}

	private int getDuration2(String localPathOfImage) {
		int duration = 0;
		// duration estimated from the file size
		try {
			File file = new File(localPathOfImage);
			// Duration is estimated from file size at 16000 bytes per unit, using integer
			// division, so 48000 bytes gives 3 and 15999 bytes gives 0. A path with no file gives
			// length 0 and so a duration of 0.
			duration = (int) (file.length() / 16000);
		} catch (Exception e) {
			WelravoApp.getAppHelper().logError("getDuration() "+e.getMessage() );
			e.printStackTrace();
		}
		return duration;
	}

	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized MessageHandler getInstance() {
		if (instance == null) {
			instance = new MessageHandler();
		}
		return instance;
	}

}
