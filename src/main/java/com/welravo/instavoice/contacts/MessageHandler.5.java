package com.welravo.instavoice.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.TransBean;
import com.welravo.instavoice.database.DatabaseManager;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.reqbean.NotificatonResp;
import com.welravo.instavoice.respbeans.BlogListResp;
import com.welravo.instavoice.respbeans.DeleteMsgResponse;
import com.welravo.instavoice.respbeans.MsgActivtiesList;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioFileUtils;
import com.welravo.instavoice.utility.MessageUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Handles UI events, incoming message lists, the pending message queue and the chat lists
 * read from the message store.
 */
public class MessageHandler extends NetworkModel {

	// Variables
	public int uiEventType = -1;
	private boolean isFetchingMore = false, busy = false;
	private GroupInfoBean groupInfo = null;
	private ConversationBean conversation = null;
	/**
	 * Keyed by message GUID. Insertion order decides which message sendAllUnSentMessages2 sends
	 * next.
	 */
	private LinkedHashMap<String, MessageBean> pendingMessages = new LinkedHashMap<String, MessageBean>();
	private ProfileBean profile;
	private int fetchedCount = 0;
	private int msgListCount = 0;
	String facebookChatQuery = "select * from MessageTable WHERE "+fbFriendWhere+groupByClause;
	String fbReceiverQuery = "select * from MessageTable WHERE "+fbReceiverWhere+groupByClause;
	/**
	 * Shared argument arrays, overwritten on every query that uses them.
	 */
	String args2[] = new String[1];

	private String args1[] = new String[2];
	private String myvoboChatQuery = "SELECT * from MessageTable WHERE "+sentVoiceWhere+orderByMessageIdAsc;
	private String orderByPendingMessage = "SELECT * from MessageTable WHERE "+pendingVoiceWhere+orderByDateAsc;

	private static MessageHandler instance = null;

	/**
	 * The reference is cleared even when no instance existed.
	 */
	public static void releaseInstance() {
		if (MessageHandler.instance != null)
			MessageHandler.instance.release();
		MessageHandler.instance = null;
	}

	/**
	 * Updates the message table for a UI event and notifies the UI.
	 * @param uiEventType event type reported back to the UI
	 * @param uiEvent event carrying the notification payload
	 */
	private void handleUiEvent(int uiEventType,
			UiEvent uiEvent) {
		MessageUtils msgUtils = Engine.getInstance().getAppState();
		// With a null event nothing is updated, refreshed or sent to the UI.
		if (uiEvent != null) {
			ChatResult result = new ChatResult();
			NotificatonResp payload = (NotificatonResp)uiEvent.payload;
			Long messageId = Long.valueOf(payload.getMsg_id());
			if ("like".equalsIgnoreCase(uiEvent.action)) {
				int count = msgUtils.updateMessageColumn(messageId,1,"MSG_LIKED");
				if (count < 1) {
					if (Engine.debugLog) {
						WelravoApp.getAppHelper()
								.error("handleUIEvent() : Message Table could not be updated.");
					}
				}
			} else if ("unlike".equalsIgnoreCase(uiEvent.action)) {
				int count = msgUtils.updateMessageColumn(messageId,0,"MSG_LIKED");
				if (count < 1) {
					if (Engine.debugLog) {
						WelravoApp.getAppHelper()
								.error("handleUIEvent() : Message Table could not be updated.");
					}
				}
			}
			else if ("download".equalsIgnoreCase(uiEvent.action)) {

				// A download only tags the payload type. No column is updated.
				payload.setType("download");

			}
			else if ("listen".equalsIgnoreCase(uiEvent.action)) {
				// Unlike the other actions, the update count here is not checked.
				msgUtils.updateMessageColumn(messageId, 1, "MSG_READ_CNT");
				payload.setType("listen");
			}
			else if ("forward".equalsIgnoreCase(uiEvent.action)) {
				int count = msgUtils.updateMessageColumn(messageId, 1, "MSG_FORWARD");

				if (count < 1) {
					if (Engine.debugLog) {
						WelravoApp.getAppHelper()
								.error("handleUIEvent() : Message Table could not be updated.");
					}
				}
			}
			else if ("fbp".equalsIgnoreCase(uiEvent.action)) {
				int count = msgUtils.updateMessageColumn(messageId, 1, "MSG_FB_POST");
				if (count < 1) {
					if (Engine.debugLog) {
						WelravoApp.getAppHelper()
								.error("handleUIEvent() : Message Table could not be updated.");
					}
				}

			}
			else if ("twp".equalsIgnoreCase(uiEvent.action)) {
				int count = msgUtils.updateMessageColumn(messageId, 1, "MSG_TW_POST");
				if (count < 1) {
					if (Engine.debugLog) {
						WelravoApp.getAppHelper()
								.error("handleUIEvent() : Message Table could not be updated.");
					}
				}

			}

			// The chat list is refreshed with the uiEventType field, while the UI is notified with
			// the parameter of the same name.
			refreshChatMessagesForUi(this.uiEventType);
			// Status 100 is reported whatever the update counts were.
			result.status = 100;

			Engine.getInstance().sendNotificationToUi2(uiEventType, result);
		}
	}
	
	/**
	 * Process Received List of Each message
	 * @param list: List of Received Message from server
	 */
	private void processReceivedList(ArrayList<MsgsRes> list) {
		Engine engine = Engine.getInstance();
		boolean showNotification = false;
		try {
			// Notify while logged in, unless a received message belongs to a chat other than the open one.
			if (engine.getSessionState().current.stateCode == 5) {
				// Stays true when no chat is open, so every received message then notifies.
				boolean isContain = true;
				if (conversation != null) {
					Iterator<MsgsRes> listIterator = list.iterator();
					while (listIterator.hasNext()) {
						MsgsRes msgRes = listIterator.next();
						// Only received messages ("r") are compared. One received message from
						// another chat turns the notification off for the whole list.
						if (msgRes.getMsg_flow().equalsIgnoreCase("r")) {
							ConversationBean currentBean = engine.getAppState()
									.findContactConversation(msgRes.getContact_ids(), msgRes.getType());
							String contactID= currentBean.getReceiverId();
							String conversationID = conversation.getReceiverId();
							if (!contactID.equals(conversationID)) {
								isContain = false;
								break;
							}
						}

					}
				}
				if (isContain) {
					showNotification = true;
				} else {
					showNotification = false;
				}
			}
			// notifyMessages runs for every stateCode, with the flag false whenever stateCode is
			// not 5. Any exception, including one from notifyMessages, is only printed.
			notifyMessages(showNotification,list);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	private boolean isSelfChatMessage(MsgsRes msgRes) {
		if(Engine.getInstance().getFrontEnd().getIvUserId() == msgRes.fromIvUserId) {
			if(msgRes.contactIds != null){
				// Needs at least two contact ids. Returns true only when the logged-in user sent
				// the message and its first two contact ids match.
				if(msgRes.contactIds.get(0).contact_id.equals(msgRes.contactIds.get(1).contact_id)){
					return true;
				}
			}
		}
		return false;
	}
	private void resendPending(String msgId) {
		// The given message is dropped first so it is not sent again. The queue is refilled from
		// the store only when empty, and then a single message is sent.
		removeFromPendingMsgQueue2(msgId);
		boolean networkStatus = AppUtils.isNetworkAvailable2(WelravoApp.getAppContext());
		if (networkStatus) {
			if (pendingMessages.size() == 0) {
				this.addPendingMsgToQueue2();
			}
			if (pendingMessages.size() != 0) {
				this.sendAllUnSentMessages2();
			}
		}
	}
	
	private void saveVoboloBlogs(ArrayList<BlogListResp> blogList) {

		// A null or empty list inserts nothing.
		if (blogList != null && blogList.size() != 0) {

			int blogListSize = blogList.size();
			if (Engine.debugLog) {
				WelravoApp
						.getAppHelper()
						.info("saveVoboloBlog() : vobolo blog list size from server : "
								+ blogListSize);
			}
			ArrayList<MessageBean> blogBeanList = new ArrayList<MessageBean>();
			AppConfig config = Engine.getInstance().getFrontEnd();
			for (int i = 0; i < blogListSize; i++) {

				BlogListResp blogListResp = blogList.get(i);

				// Null entries are skipped, so the inserted count can be below the server list
				// size.
				if (blogListResp != null) {

					MessageBean blogBean = new MessageBean();
					blogBean.setFromIVId(config.getIvUserId());
					blogBean.setReceiverId(Long.toString(blogListResp.getBlogger_id()));
					blogBean.setMessageId(blogListResp.getBlog_id());

					final String blogType = String
							.valueOf(blogListResp.getBlog_type());
					blogBean.setMessageContentType(blogType);
					blogBean.setDuration(blogListResp.getBlog_duration());
					blogBean.setMessageDate(blogListResp
							.getBlog_date_long());
					blogBean.setMessageReadCount(blogListResp
							.getIv_blog_heard_cnt());
					blogBean.setAnnotation(blogListResp.getAnnotation());
					blogBean.setReceiverType("iv");
					blogBean.setMessageType("vb");
					blogBean.setMessageFlow("r");
					// Each call gives a blog a new GUID, even when the same blog id was saved
					// before.
					blogBean.setMessageGuid(AppUtils.generateUuid());
					blogBean.setLoggedInUserId(Long.toString(config
							.getIvUserId()));
					// Text blogs ("t", any case) store the blog text. All other types store the
					// web URI together with the current codec name.
					if (blogType.equalsIgnoreCase("t")) {
						blogBean.setMessageContent(blogListResp
								.getBlog_data());
					} else {
						blogBean.setMessageContent(blogListResp
								.getBlog_web_data_URI());
						blogBean.setMediaFormat(AudioFileUtils.getCodecName());
					}

					blogBean.setConversationType("blog");

					blogBeanList.add(blogBean);
				}
			}

			if (blogBeanList != null && blogBeanList.size() > 0) {
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().debug(
							"saveVoboloBlog() : blogBeanList size is :"
									+ blogBeanList.size());
				}
				int result = Engine.getInstance().getAppState()
						.insertMessages(blogBeanList);
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().debug(
							"saveVoboloBlog() : insert result is :" + result);
				}
			} else {
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().debug(
							"saveVoboloBlog() : blogBeanList is null:");
				}
			}
		} else {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().info(
						"networkCallback() : FETCHIVUSERVOBOLO BlogList is null");
			}
		}

	}

	private void applyActivities(ArrayList<MsgActivtiesList> activities) {
		if (activities == null) {
			;
		} else {
			// Activities are grouped per message id so each message row gets one update built from
			// all of its activities. For example, "like" and "listen" on message 7 become a single
			// update setting MSG_LIKED, MSG_READ_CNT and MSG_SEEN_CNT.
			HashMap<Long, ArrayList<String>> msgTypeMap =
					new HashMap<Long, ArrayList<String>>();

			Engine engine = Engine.getInstance();
			Long ivUserId = engine.getFrontEnd().getIvUserId();
			MessageUtils msgUtils = engine.getAppState();

			for (MsgActivtiesList activity : activities) {
				long msgId = activity.getMsg_id();
				ArrayList<String> activityList;

				String activityType = activity.getActivity_type();
				if (activityType.equalsIgnoreCase("delete")) {
					String reason = activity.getReason();
					// A delete whose reason contains "revoke", in any case, goes through
					// deleteById. Every other delete goes through deleteMessage with the app
					// context.
					if (reason != null
							&& reason.toLowerCase().contains("revoke")) {
						msgUtils.deleteById(msgId);
					} else {
						msgUtils.deleteMessage(msgId, WelravoApp.getAppContext());
					}
				} else if (activityType.equals("fbp")
						|| activityType.equals("vbp")
						|| activityType.equals("twp")
						|| activityType.equals("forward")) {
					// Sharing activities are only recorded when done by the logged-in user.
					if(ivUserId.equals(activity.getBy_iv_user_id())) {
						activityList = msgTypeMap.get(msgId);
						if (activityList == null) {
							activityList = new ArrayList<String>();
							msgTypeMap.put(msgId, activityList);
						}
						activityList.add(activity.getActivity_type());
					}
				} else {
					if (activityType.equals("trans")) {
						// Queue a transcription status fetch for this message.
						String[] transGuidArray = 
								MessageUtils.getTransGuidsForMsg(activity.getMsg_id());
						if (transGuidArray != null) {
							final UiEvent transEvent = new UiEvent();

							TransBean transBean = new TransBean();
							transBean.setMessageId(activity.getMsg_id());

							transBean.setTransGuid(transGuidArray[0]);
							transBean.setCheckStatus(true);
							transBean.setTransReqStatus("q");
							transEvent.payload = transBean;
							Engine.getInstance().addEngineEvent2(
									1,
									166,
									transEvent);
							// A transcription activity with GUIDs is covered by the queued fetch
							// and is not put in the map. Without GUIDs it falls through, and
							// "trans" is stored like any other activity.
							continue;
						}
					}
					activityList = msgTypeMap.get(msgId);
					if (activityList == null) {
						activityList = new ArrayList<String>();
						msgTypeMap.put(msgId, activityList);
					}
					activityList.add(activity.getActivity_type());
				}
			}

			DatabaseManager db = engine.getDatabase();
			try {
				db.database.beginTransaction();
				for (Long msgId : msgTypeMap.keySet()) {
					ArrayList<String> activityList = msgTypeMap.get(msgId);
					if (activityList == null) {
						return;
					}

					ContentValues values = buildActivityValues(activityList);
					// Call state columns are written only when mc_ok or mc_err is present, and
					// then every activity of that message is passed to putCallStateValues.
					if (activityList.contains("mc_ok")
							|| activityList.contains("mc_err")) {
						for (int i = 0; i < activityList.size(); i++) {
							final String state = activityList.get(i);
							putCallStateValues(msgId, state, values);
						}
					}

					msgUtils.updateMessageRow(values, msgId);
				}
			} finally {
				// The transaction is marked successful in every case, so each row update made
				// before leaving the loop, whether by return or by exception, is committed.
				db.database.setTransactionSuccessful();
				db.database.endTransaction();
			}
		}
	}

	
	private boolean isPendingMsg(String messageGuid) {
		boolean pendingFlag = true;
		// An empty queue reports false without a key lookup.
		if (pendingMessages.size() == 0) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().info(
						"checkMsgExist() : Pending message queue is found null");
			}
			pendingFlag = false;
		} else {
			pendingFlag = pendingMessages.containsKey(messageGuid);
			if (Engine.debugLog) {
				WelravoApp
						.getAppHelper()
						.info("checkMsgExist() : Message flag exist in pendingMsgQueue : "
								+ pendingFlag);
			}
		}
		return pendingFlag;

	}
	
	/**
	 * Builds the message table column values for the given activities.
	 */
	private ContentValues buildActivityValues(ArrayList<String> activityList) {
		ContentValues values = new ContentValues();

		if (activityList.contains("like")) {
			values.put("MSG_LIKED", "1");
		}

		// "unlike" is checked after "like", so when both arrive for one message the stored value
		// is "0". For ["like", "unlike", "download"] the result is MSG_LIKED=0 and
		// MSG_DOWNLOAD_CNT=1.
		if (activityList.contains("unlike")) {
			values.put("MSG_LIKED", "0");
		}

		// A "listen" activity marks the message both read and seen.
		if (activityList.contains("listen")) {
			values.put("MSG_READ_CNT", "1");
			values.put("MSG_SEEN_CNT", "1");
		}

		if (activityList.contains("fbp")) {
			values.put("MSG_FB_POST", "1");
		}
		if (activityList.contains("twp")) {
			values.put("MSG_TW_POST", "1");
		}

		if (activityList.contains("forward")) {
			values.put("MSG_FORWARD", "1");
		}

		if (activityList.contains("vbp")) {
			values.put("MSG_VB_POST", "1");
		}
		if (activityList.contains("download")) {
			values.put("MSG_DOWNLOAD_CNT", "1");
		}

		return values;
	}

	private boolean removeFromPendingMsgQueue2(String key) {
		// Returns true only when a non-null bean was removed.
		boolean stat = false;
		MessageBean messageBean = null;
		// An empty key or an empty queue returns false and leaves the queue as it is.
		if (TextUtils.isEmpty(key) || pendingMessages.size() == 0) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().debug("removeFromPendingMsgQueue() : Message bean is found null ");
			}
		} else {
			if (pendingMessages.containsKey(key)) {
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().debug(
							"removeFromPendingMsgQueue() : Size before removing : "
									+ pendingMessages.size());
				}
				messageBean = pendingMessages.remove(key);
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().debug("removeFromPendingMsgQueue() : Size After removing : "+ pendingMessages.size());
				}
				if (messageBean != null) {
					stat = true;
				}
			}
		}
		return stat;
	}

	private ArrayList<MessageBean> convertToMessageBeans(ArrayList<MsgsRes> list) {
		ArrayList<MessageBean> messageList = null;
		// Null or empty input returns null rather than an empty list, so callers must check for
		// null.
		if (list != null) {
			if (list.size() != 0) {
				messageList = new ArrayList<MessageBean>();
				Iterator<MsgsRes> listIterator = list.iterator();
				while (listIterator.hasNext()) {
					MsgsRes msgRes = (MsgsRes) listIterator.next();
					MessageBean bean = convertToMessageBean(msgRes);
					messageList.add(bean);

				}
			}
		}
		return messageList;
	}

	private void loadFacebookChat() {
		MessageUtils msgUtils = null;
		ArrayList<MessageBean> fbChatList = null, chatlist = new ArrayList<MessageBean>();
		if(conversation != null) {
			String receiverId = conversation.getReceiverId();
			msgUtils = Engine.getInstance().getAppState();

			// The receiver id is used unless it is empty or "0", and the Facebook id is the
			// fallback. With neither, or with no open conversation, an empty list is passed to
			// replaceBeans.
			if (!TextUtils.isEmpty(receiverId) && !receiverId.equalsIgnoreCase("0")) {
				args2[0] = conversation.getReceiverId();
				fbChatList = msgUtils.queryMessages(fbReceiverQuery, args2);

			} else {
				if (!TextUtils.isEmpty(conversation.getFacebookId())) {
					args2[0] = conversation.getFacebookId();
					fbChatList = msgUtils.queryMessages(facebookChatQuery, args2);
				}
			}

			if (fbChatList != null && fbChatList.size() > 0) {
				chatlist.addAll(fbChatList);
			}
		} else {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().info("setMyFacebookChatList : Message list is 0");
			}
		}
		if (Engine.debugLog) {
			WelravoApp.getAppHelper()
					.info("setMyFacebookChatList : Message list is : " + chatlist.size());
		}
		this.replaceBeans(chatlist);
	}

	private int countChatMessages() {
		Context context = WelravoApp.getAppContext();
		int msgCount = ChatDataManager.getInstance().loadConversationPage(conversation, context);
		return msgCount;
	}

	private void loadMyMessages() {
		ArrayList<MessageBean> myMessages = null, pendingMessageList = null, chatMessageList = new ArrayList<MessageBean>();
		Engine engine = Engine.getInstance();
		String ivUserId = engine.getFrontEnd().getIvUserIdStr();

		// Both query arguments are the logged-in user's id. The pending query reuses the same
		// pair.
		args1[0] = ivUserId;
		args1[1] = ivUserId;

		myMessages = engine.getAppState().queryMessages(myvoboChatQuery, args1);

		if (myMessages != null && myMessages.size() > 0) {
			chatMessageList.addAll(myMessages);
		}

		pendingMessageList = engine.getAppState().queryMessages(orderByPendingMessage, args1);

		if (pendingMessageList != null && pendingMessageList.size() > 0) {
			// Pending messages are appended after the sent ones, so they always follow them in the
			// list.
			for (MessageBean pendingMessageBean : pendingMessageList) {
				chatMessageList.add(pendingMessageBean);
			}
		}

		this.replaceMessages(chatMessageList);
	}

	/**
	 * Clear the chat history
	 */
	private void clearChatHistory() {
		Context context = WelravoApp.getAppContext();
		ChatDataManager.getInstance().refreshChatList(conversation, context);
	}
	
	/**
	 * Adding message to pending message queue which are all need to send server
	 */
	private void addPendingMsgToQueue2() {
		// While busy is set, the in-memory queue is not refilled.
		if(busy) {
			return;
		}
		// add stored pending messages to the in-memory pending message queue
		MessageUtils notifQueryManager = Engine.getInstance().getAppState();
		ArrayList<MessageBean> list = notifQueryManager.getPendingMessages();
		boolean existInList = false;
		int listSize = 0;
		if (list != null) {
			listSize = list.size();
			if (listSize != 0) {
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().info(
							"addPendingMsgToQueue() : list size  : " + listSize);
				}

				Iterator<MessageBean> listIterator = list.iterator();
				while (listIterator.hasNext()) {
					MessageBean messageBean2 = (MessageBean) listIterator.next();
					// Messages are keyed by GUID, so one already queued is not added twice and
					// keeps its place in the order.
					existInList = this.isPendingMsg(messageBean2.getMessageGuid());
					if (existInList != true) {
						if (Engine.debugLog) {
							WelravoApp
									.getAppHelper()
									.info("addPendingMsgToQueue() : Message Guid is added in pendingMsgQueue : "
											+ messageBean2.getMessageGuid());
						}
						pendingMessages.put(messageBean2.getMessageGuid(), messageBean2);
					}
				}
			}
		}
	}

	private void sendAllUnSentMessages2() {
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().info("Inside sendAllUnSentMessages ");
		}
		MessageBean messageBean = null;
		if (pendingMessages.size() == 0) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().error(
						"sendAllUnSentMessages() : Pending Message Queue is null");
			}
		} else {
			// Only one message is sent per call. Because pendingMessages keeps insertion order, it
			// is the earliest queued entry still present.
			Set<Map.Entry<String, MessageBean>> setHM = pendingMessages.entrySet();
			Iterator<Map.Entry<String, MessageBean>> it  = null;
          if (setHM != null)
              it = setHM.iterator();
            // Take the first entry of the queue.
            if (it != null) {
                Map.Entry<String, MessageBean> Pair = it.next();
                String messageGuId = Pair.getKey();
                messageBean = pendingMessages.get(messageGuId);
            }
			if (messageBean == null) {
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().error(
							"sendAllUnSentMessages() : Pending Message Queue is null");
				}
			} else {
				final UiEvent event = new UiEvent();
				event.payload = messageBean;
				String messageContentType = messageBean.getMessageContentType();
				// Text goes out as request 43, or 152 when its sub type is "ring". Audio goes out
				// as 42 and images as 127. Any other content type is not sent.
				if (messageContentType.equals("t")) {
					int requestType = 43;
					if(!TextUtils.isEmpty(messageBean.messageSubType)){
						if(messageBean.messageSubType.equals("ring"))
							requestType = 152;
					}
					event.request = this.getRequestBean2(requestType, event);
					event.unread = messageBean.unreadCount;
					if (Engine.debugLog) {
						WelravoApp
								.getAppHelper()
								.info("SendTextMsg : Adding Event for Sending text To Network  : "
										+ System.currentTimeMillis());
					}
					this.sendRequest(requestType, event);
				} else if (messageContentType.equals("a")) {
					event.localPath = messageBean.getMessageLocalPath();
					if (Engine.debugLog) {
						WelravoApp
								.getAppHelper()
								.info("SendVoiceMsg : Adding Event for Sending Voice Msg To Network  : "
										+ System.currentTimeMillis());
					}
					int requestType = 42;
					event.request = this.getRequestBean2(requestType, event);

					if (Engine.debugLog) {
						WelravoApp
								.getAppHelper()
								.info("SendVoiceMsg : Adding Sending Voice Msg To Network Queue  : "
										+ System.currentTimeMillis());
					}
					this.sendRequest(requestType, event);
				}
				else if (messageContentType.equals("i")) {
					event.localPath = messageBean.getMessageLocalPath();
					if (Engine.debugLog) {
						WelravoApp
								.getAppHelper()
								.info("SendImageMsg : Adding Event for Sending Image Msg To Network  : "
										+ System.currentTimeMillis());
					}
					int requestType = 127;
					event.request = this.getRequestBean2(requestType, event);

					if (Engine.debugLog) {
						WelravoApp
								.getAppHelper()
								.info("SendImageMsg : Adding Sending Image Msg To Network Queue  : "
										+ System.currentTimeMillis());
					}
					this.sendRequest(requestType, event);
				}
				// The entry leaves the queue right after sendRequest returns, whatever the content
				// type and whatever sendRequest reports. addPendingMsgToQueue2 puts it back only
				// if getPendingMessages still returns it.
				if (!TextUtils.isEmpty(messageBean.getMessageGuid())) {
					removeFromPendingMsgQueue2(messageBean.getMessageGuid());
				}
			}

		}
	}

	@Override
	public int sendRequest(int req, UiEvent payload) {
		return super.sendRequest(req, payload);
	}

	public ChatResult queueBean(BaseBean bean) {
		ChatResult result = new ChatResult();
		UiEvent event = new UiEvent();
		event.payload = bean;
		// The status is whatever addEngineEvent2 returns for event 60.
		result.status = Engine.getInstance().addEngineEvent2(1, 60, event);
		return result;
	}

	public ChatResult deleteMessage2(BaseBean bean,Boolean forcefulDelete) {
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug("deleteMessage() : ENTER");
		}
		ChatResult result = null;
		Engine engine = Engine.getInstance();
		MessageBean messageBean = (MessageBean)bean;

		// Missed calls other than "ring" are deleted through their contained message ids, one
		// engine event 24 each, and only the last result is returned. A null or empty list falls
		// through to the normal delete.
		if("mc".equalsIgnoreCase(messageBean.getMessageType()) && !("ring".equalsIgnoreCase(((MessageBean) bean).messageSubType))) {
			ArrayList<Long> missedCallList = messageBean.getContMsgIdForMissedCall();
			if(missedCallList != null && missedCallList.size() > 0) {
				for(int l = 0; l < missedCallList.size(); l++) {
					result = new ChatResult();
					MessageBean msgBean = new MessageBean();
					msgBean.setMessageId(missedCallList.get(l));
					UiEvent event = new UiEvent();
					event.payload = msgBean;
					if (forcefulDelete != null) {
						event.forceDelete = forcefulDelete;
					}
					result.status = engine.addEngineEvent2(1, 24, event);
				}
				return result;
			}
		}
		if (messageBean.getMessageId() == 0){
			// A message without a server id exists only locally, so it is deleted by its GUID.
			engine.getAppState().deleteByGuid( messageBean.getMessageGuid());
			// A local delete reports success at once, with status 100 and an "ok" response, and
			// queues no engine event.
			refreshChatMessagesForUi(uiEventType);
			DeleteMsgResponse deleteMsgResponse = new DeleteMsgResponse();
			deleteMsgResponse.setStatus("ok");
			result = new ChatResult();
			result.status = 100;
			result.response = deleteMsgResponse;
			engine.sendNotificationToUi2(24, result);

		}else {
			result = new ChatResult();
			UiEvent event = new UiEvent();
			event.payload = bean;
			// When forcefulDelete is null the event keeps its default forceDelete.
			if (forcefulDelete != null) {
				event.forceDelete = forcefulDelete;
			}
			result.status = engine.addEngineEvent2(1, 24, event);
		}
		return result;
	}
}
