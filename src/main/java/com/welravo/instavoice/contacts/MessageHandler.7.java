package com.welravo.instavoice.contacts;

import android.content.ContentValues;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.TransBean;
import com.welravo.instavoice.mqtt.MqttMessageQueue;
import com.welravo.instavoice.mqtt.NotificationHandler;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.reqbean.NotificatonResp;
import com.welravo.instavoice.reqbean.ReadMsgs;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.respbeans.DeleteMsgResponse;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.respbeans.SendMessageResponse;
import com.welravo.instavoice.respbeans.TranscribeMsgRespBean;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.MessageIdStore;
import com.welravo.instavoice.utility.MessageUtils;
import com.welravo.instavoice.utility.PushHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageHandler extends NetworkModel {
	private static ObjectMapper mapper2 = new ObjectMapper();
	private ProfileBean profile;
	private ConversationBean conversation = null;
	private ArrayList<BaseBean> baseBeans = null;
	private ArrayList<BaseBean> baseBeans2 = null;
	private ConversationBean altConversation = null;
	public int uiEventType = -1;
	private boolean isFetchingMore = false;
	private boolean busy = false;
	private GroupInfoBean groupInfo = null;
	/**
	 * LinkedHashMap keeps pending messages in the order they were inserted.
	 */
	private LinkedHashMap<String, MessageBean> pendingMessages = new LinkedHashMap();
	private int fetchedCount = 0;
	private ArrayList<BaseBean> baseBeanBuffer = null;
	/**
	 * Newest rows first, since _id grows with insertion.
	 */
	String orderByClause = " ORDER by _id DESC ";
	String messageQuery = "select * from MessageTable where " + receiverFlowWhere + orderByClause;

	/**
	 * Routes one UI or engine event by type. Every path returns false, so callers cannot use the
	 * return value to tell whether the event was handled.
	 */
	@Override
	public boolean dispatchRequest(int eventType, UiEvent event) {
		// Zero and anything above 169 are rejected here. Negative values pass this check but reach
		// the default branch, which does nothing.
		if (eventType != 0 && eventType <= 169) {
			if (AppController.debugLog)
				WelravoApp.getAppHelper().logInfo("handleUIEvent() : Handling UI event Type : " + eventType);

			AppController app = AppController.getInstance();
			RequestBean request;
			switch (eventType) {
			case 5:
				request = getRequestBean2(eventType, event);
				if (request == null) {
					WelravoApp.getAppHelper().logError("handleUIEvent() : FETCHMSG : Request bean is found null");
					return false;
				}
				if (null == event) {
					event = new UiEvent();
				}

				event.request = request;
				sendRequest(eventType, event);
				return false;
			case 6:
				if (event != null) {
					MessageBean bean = (MessageBean) event.payload;
					if (bean != null) {
						String path = null;
						if (AppUtils.isNetworkAvailable2(WelravoApp.getAppContext())) {
							// The file name is derived from the current time, for example
							// record1700000000000.wav. A local path is set only for flow "r" or
							// "s".
							String filename = "record" + System.currentTimeMillis() + ".wav";
							event.fileName = filename;
							if (bean.getMessageFlow().equalsIgnoreCase("r")) {
								path = app.getFrontEnd().getReceivedDir() + File.separator + filename;
								bean.setMessageLocalPath(path);
							} else if (bean.getMessageFlow().equalsIgnoreCase("s")) {
								path = app.getFrontEnd().getSentDir() + File.separator + filename;
								bean.setMessageLocalPath(path);
							}
							event.payload = bean;
							sendRequest(eventType, event);

						} else {
							if (AppController.debugLog)
								WelravoApp.getAppHelper()
										.logInfo("Inside handleUIEvent : DOWNLOADVOICE : Network not available");
						}
					}
				}
				return false;
			case 16:
				// Event 16 has no case work of its own; the break hands it to the read/seen
				// handling after the switch.
				break;
			case 22:
			case 58:

				if ((event != null) && (((MessageBean) event.payload).getMessageId() != 0L)) {
					request = getRequestBean2(eventType, event);
					event.request = request;
					int retvalue = sendRequest(eventType, event);
					// Any send result other than 101 triggers a pending-status update.
					if (101 != retvalue) {
						app.getAppState().updatePendingStatus();
					}
				}
				return false;
			case 24:
				if (event != null) {
					MessageBean msgBean = (MessageBean) event.payload;
					ChatResult result = new ChatResult();

					// A message id of 0 means the server never assigned an id, so the message is
					// removed by guid locally and no request is sent. The revoke flag travels back
					// to the UI in hasMore.
					if (msgBean.getMessageId() == 0L) {
						app.getAppState().deleteMessageByGuid(msgBean.getMessageGuid());
						refreshChatMessagesForUi(uiEventType);
						DeleteMsgResponse response = new DeleteMsgResponse();
						response.setStatus("ok");
						result.resultCode = 100;
						result.payload = response;
						result.hasMore = event.revoke;
						app.sendNotificationToUi2(24, result);
						return false;
					}

					request = getRequestBean2(eventType, event);
					event.request = request;
					// On revoke the stored revoke flag is written only when revokeMessage reports
					// true; a plain delete removes the row first and always stores false.
					if ((event.revoke != null) && (event.revoke)) {
						boolean alreadyRevoked = app.getAppState().revokeMessage(Long.valueOf(msgBean.getMessageId()));

						if (alreadyRevoked) {
							AppUtils.storeMessageRevoke(msgBean.getMessageId(), true);
						}
					} else {

						app.getAppState().deleteMessage(msgBean.getMessageId(), WelravoApp.getAppContext());

						AppUtils.storeMessageRevoke(msgBean.getMessageId(), false);
					}

					// The UI is refreshed and notified before the server request is queued, so the
					// deletion shows even if the request later fails.
					refreshChatMessagesForUi(uiEventType);
					result.resultCode = 100;
					result.extra = null;
					result.hasMore = event.revoke;
					app.sendNotificationToUi2(24, result);
					sendRequest(eventType, event);
				}
				return false;
			case 30:
				request = getRequestBean2(eventType, event);
				if (null == event) {
					event = new UiEvent();
				}
				event.request = request;
				sendRequest(eventType, event);
				return false;
			case 38:
				clearCache();
				ChatResult result123 = new ChatResult();
				// Result code 100 is set when either the tiles or the buffer hold anything;
				// otherwise it is left unset.
				ArrayList<BaseBean> allbaseBeans = ChatTilesDataMgr.getInstance().getAllTiles(false);

				if (((allbaseBeans != null) && (allbaseBeans.size() > 0)) || ((baseBeanBuffer != null) && (baseBeanBuffer.size() > 0))) {
					result123.resultCode = 100;
				}

				app.sendNotificationToUi2(38, result123);
				return false;
			case 39:
				if (event != null) {
					conversation = (ConversationBean) event.payload;
				} else {
					return false;
				}
				updateConversation();

				ArrayList<MessageBean> messages = ChatDataManager.getInstance().getMessages();
				ChatResult result = new ChatResult();
				// 100 reports loaded messages and -10005 reports an empty conversation; cases 48,
				// 49 and 87 use the same pair.
				if (messages.size() > 0) {
					result.resultCode = 100;
				} else {
					result.resultCode = -10005;
				}

				app.sendNotificationToUi2(eventType, result);
				return false;
			case 42:
			case 43:
			case 127:
				request = getRequestBean2(eventType, event);
				if (null == event) {
					event = new UiEvent();
				}
				event.request = request;
				if (AppController.debugLog) {
					WelravoApp.getAppHelper().logInfo("SendVoiceMsg : Adding Sending Voice Msg To Network Queue  : "
							+ System.currentTimeMillis());
				}
				sendRequest(eventType, event);
				return false;
			case 48:
				if (event != null) {
					conversation = (ConversationBean) event.payload;
				} else {
					return false;
				}
				clearChatHistory();
				ChatResult result1 = new ChatResult();
				if (ChatDataManager.getInstance().getChatListSize() > 0) {
					result1.resultCode = 100;
				} else {
					result1.resultCode = -10005;
				}
				app.sendNotificationToUi2(eventType, result1);
				return false;
			case 49:
				if (event != null) {
					conversation = (ConversationBean) event.payload;
				} else {
					return false;
				}
				loadMyMessages();

				ChatResult result2 = new ChatResult();
				if ((baseBeans != null) && (baseBeans.size() > 0)) {
					result2.resultCode = 100;
				} else {
					result2.resultCode = -10005;
				}

				app.sendNotificationToUi2(eventType, result2);
				return false;
			case 60:
				if ((event == null) || (((MessageBean) event.payload).getMessageId() == 0L))
					return false;
				request = getRequestBean2(eventType, event);
				event.request = request;

				sendRequest(eventType, event);
				return false;
			case 62:
			case 69:
				request = getRequestBean2(eventType, event);
				if (null == event) {
					event = new UiEvent();
				}
				event.request = request;
				sendRequest(eventType, event);
				return false;
			case 64:
				if (AppController.debugLog) {
					WelravoApp.getAppHelper().logDebug("Inside SENDALLMESSAGE");
				}
				if (AppController.debugLog) {
					WelravoApp.getAppHelper().logInfo(
							"SendVoiceMsg : Inside Handle Event of Send Voice at : " + System.currentTimeMillis());
				}

				ConversationBean tmpConv = null;
				// When the UI is in event mode 28, the new message is saved against
				// altConversation instead of the current conversation.
				if (28 == uiEventType) {
					tmpConv = altConversation;
				} else {
					tmpConv = conversation;
				}

				if ((event != null) && (event.payload != null)) {
					saveNewMsg2(event.payload, tmpConv);
					if (!AppUtils.isNetworkAvailable2(WelravoApp.getAppContext())) {
						if (AppController.debugLog) {
							WelravoApp.getAppHelper().logDebug("Inside SENDALLMESSAGE : Net Not Available");
						}
						app.getAppState().updatePendingStatus();
					} else if (!isFetchingMore) {
						if (pendingMessages.size() == 0) {
							addPendingMsgToQueue2();
						}
						sendAllUnSentMessages2();
					}

					refreshChatMessagesForUi(uiEventType);
					clearCache();
					ChatResult cResult = new ChatResult();
					app.sendNotificationToUi2(64, cResult);
					return false;
				}
				// Without a payload this case only flushes unsent messages. It stops when offline,
				// while fetching more, or when the refill still leaves nothing pending.
				if (!AppUtils.isNetworkAvailable2(WelravoApp.getAppContext()))
					return false;
				if (isFetchingMore) {
					return false;
				}
				if (pendingMessages.size() == 0) {
					addPendingMsgToQueue2();
				}
				if (pendingMessages.size() == 0) {
					return false;
				}
				sendAllUnSentMessages2();

				return false;
			case 66:
				if (event != null) {
					if (AppController.debugLog)
						WelravoApp.getAppHelper().logDebug("EventType : DELETEMSGONNOTIFY");
					ChatResult result119 = new ChatResult();
					NotificatonResp resp = (NotificatonResp) event.payload;
					// msg_id arrives as a string and is parsed with Long.parseLong, so it must be
					// a decimal number.
					app.getAppState().deleteMessage(Long.parseLong(resp.getMsg_id()), WelravoApp.getAppContext());
					result119.resultCode = 100;

					refreshChatMessagesForUi(uiEventType);
					app.sendNotificationToUi2(eventType, result119);
				}
				return false;
			case 67:
				handleUiEvent(eventType, event);
				return false;
			case 73:
				if (event != null) {
					request = new RequestBean();
					MessageBean messageBean = (MessageBean) event.payload;

					if (messageBean != null) {
						if (messageBean.getMessageId() == 0L) {
							return false;
						}
						ArrayList<MessageBean> readList = new ArrayList();
						readList.add(messageBean);

						ReadMsgs req = new ReadMsgs();
						ArrayList<Long> msgIds = new ArrayList();

						String messageType = "iv";
						// A message counts as "vb" when it is a celebrity message, or when it is
						// not an IV message and has no type; every other message is "iv".
						if (("celebrity".equals(messageBean.msgType))
								|| ((!messageBean.isIvMessage) && (messageBean.msgType == null))) {
							messageType = "vb";
						}

						req.setMsg_ids_type(messageType);
						// Only the in-memory bean's read count is increased here; the database is
						// updated through markMessagesRead below.
						messageBean.setMessageReadCount(messageBean.getMessageReadCount() + 1);
						msgIds.add(Long.valueOf(messageBean.getMessageId()));
						String id = String.valueOf(messageBean.getMessageId());

						req.setMsg_ids(msgIds);
						req.populateCommonFields(eventType);
						req.setUser_secure_key(app.getFrontEnd().getUserSecureKey());
						app.getAppState().markMessagesRead(id);

						ChatTilesDataMgr.getInstance().setNewTilesState(true);
						ChatTilesDataMgr.getInstance().needsHiddenReload = true;
						clearCache();
						ChatResult cResult = new ChatResult();
						app.sendNotificationToUi2(16, cResult);

						// Group and "vb" messages stop after the local read marking: no read
						// receipt is sent, and the vsms counter below is not bumped for them.
						if (("g".equals(messageBean.convType))
								|| ("vb".equals(messageType)))
							return false;
						// The id goes into the offline store first, and the request then carries
						// every stored id, so earlier unsent reads are retried along with this
						// one.
						if (!TextUtils.isEmpty(id)) {
							MessageIdStore.getInstance().addStoredIds(id);
							ArrayList<Long> offlineReads = MessageIdStore.getInstance().getIds();
							if ((offlineReads != null) && (!offlineReads.isEmpty())) {
								req.setMsg_ids(offlineReads);
								event.request = req;
								event.payload = messageBean;
								sendRequest(eventType, event);
							}
						}
						if (("vsms".equals(messageBean.msgType))) {
							AppController.getInstance().contactSyncHelper.vsmsReadCount += 1;
						}
					} else {
						if (AppController.debugLog) {
							WelravoApp.getAppHelper().logError("handleUIEvent() : Message bean is null");
						}
					}
				}
				return false;
			case 86:
				if (event != null) {
					if ((((event.msgIds == null) || (event.msgIds.size() <= 0))))
						return false;
					// Each msgIds element is cast to MessageBean, so this list must hold beans,
					// not ids.
					ArrayList<MessageBean> beans = new ArrayList();
					int len = event.msgIds.size();
					for (int i = 0; i < len; i++) {
						beans.add((MessageBean) event.msgIds.get(i));
					}

					app.getAppState().updateMessages(beans);
				}
				return false;
			case 87:
				if (event != null) {
					conversation = (ConversationBean) event.payload;
				} else {
					return false;
				}
				loadFacebookChat();
				ChatResult result125 = new ChatResult();
				if ((baseBeans2 != null) && (baseBeans2.size() > 0)) {
					result125.resultCode = 100;
				} else {
					result125.resultCode = -10005;
				}
				app.sendNotificationToUi2(eventType, result125);

				return false;
			case 88:
				if ((event == null) || (event.payload == null)) {
					if (AppController.debugLog) {
						WelravoApp.getAppHelper().logError("handleUIEvent() : SENDFBPOSTMESSAGES Event object is null");
					}
				}
				return false;
			case 90:
				saveMessageLocally2(true, false, true);
				return false;
			case 109:
				request = getRequestBean2(eventType, event);
				if (event != null) {
					event.request = request;
					sendRequest(eventType, event);
				}
				return false;
			case 113:
				if (null != event) {
					ChatResult crRslt = new ChatResult();
					crRslt.resultCode = countChatMessages();
					// -10005 means no local chat messages, so a fetch (event 115) is queued. The
					// UI is told now only if queueing returns -10006; otherwise the UI gets no
					// notification from this case.
					if (-10005 == crRslt.resultCode) {
						int resCode = app.addEngineEvent2(1,
								115, null);
						if (resCode == -10006) {
							crRslt.resultCode = resCode;
							app.sendNotificationToUi2(eventType,
									crRslt);
						}
					} else {
						app.sendNotificationToUi2(eventType,
								crRslt);
					}
				}
				return false;
			case 115:
				UiEvent uEvent = new UiEvent();
				uEvent.request = getRequestBean2(eventType, null);
				// A send result of -10006 is reported under event 113, the event that asked for
				// the fetch.
				if (uEvent.request != null
						&& -10006 == sendRequest(eventType,
								uEvent)) {
					ChatResult crRslt = new ChatResult();
					crRslt.resultCode = -10006;
					app.sendNotificationToUi2(113,
							crRslt);
				}
				return false;
			case 120:
				if (event != null) {
					List lst = event.args;
					if (lst != null && lst.size() > 0) {
						String kindcnctid = (String) lst.get(0);
						loadProfileByContactId(kindcnctid);
					}
				}

				// Success is reported even when no contact id was given.
				ChatResult crRslt = new ChatResult();
				crRslt.resultCode = 100;
				app.sendNotificationToUi2(
						eventType, crRslt);
				return false;
			case 129:
				if (event != null) {
					groupInfo = app.getPhoneHelper().getGroupInfo(event.profileId);

					ChatResult cResult = new ChatResult();
					cResult.resultCode = 100;
					// The UI is told before the call engine refreshes the group.
					app.sendNotificationToUi2(129, cResult);

					app.getCallEngine().refreshGroup(event.profileId);
				}
				return false;
			case 136:
				ArrayList<Long> offlineReads = MessageIdStore.getInstance().getIds();
				if (AppController.debugLog)
					WelravoApp.getAppHelper().logDebug("handleUIEvent OFFLINE_READ_MSG :: offlineReads ");
				if ((offlineReads == null) || (offlineReads.isEmpty()))
					return false;
				ReadMsgs readMsgs = new ReadMsgs();
				readMsgs.setMsg_ids(offlineReads);
				readMsgs.setMsg_ids_type("iv");
				readMsgs.populateCommonFields(16);
				readMsgs.setUser_secure_key(app.getFrontEnd().getUserSecureKey());
				UiEvent eve = new UiEvent();
				eve.request = readMsgs;
				sendRequest(16, eve);
				// goes on with the read-message handling below
				break;
			case 145:
				if (event != null) {
					request = new RequestBean();
					MessageBean messageBean = (MessageBean) event.payload;

					if (messageBean != null) {
						if (messageBean.getMessageId() == 0L)
							return false;
						app.getAppState().updateTranslation(messageBean.getMessageId(), messageBean.translation);

						refreshChatMessagesForUi(uiEventType);
						ChatResult cResult = new ChatResult();
						app.sendNotificationToUi2(145, cResult);
					} else {

						if (AppController.debugLog)
							WelravoApp.getAppHelper().logError("handleUIEvent() : Message bean is null");
						return false;
					}
				}
				return false;
			case 166:
				if ((event == null) || (event.payload == null)) {
					ChatResult chatResult = new ChatResult();
					chatResult.resultCode = -10003;
					app.sendNotificationToUi2(eventType, chatResult);
				} else {
					TransBean transBean = (TransBean) event.payload;

					transBean.setTransReqStatus("q");

					// The guid is generated only when absent and is saved with the queued status
					// "q", so a re-request for the same bean reuses its guid.
					if (TextUtils.isEmpty(transBean.getTransGuid())) {
						transBean.setTransGuid(AppUtils.generateUuid());
					}

					int retCount = app.getAppState().updateTranscription(transBean.getMessageId(),
							transBean.getTransReqStatus(), transBean.getTransGuid(), null, -1, -1);

					if (AppController.debugLog)
						WelravoApp.getAppHelper().logInfo("TRANSCRIBE MSG : Row update count " + retCount);

					event.request = getRequestBean2(eventType, event);
					sendRequest(eventType, event);
				}
				return false;
			case 167:

				if(event != null && event.data !=null) {

					String responseString = event.data;

					try {
						TranscribeMsgRespBean transcribeMsgRespBean = mapper2.readValue(responseString,
								TranscribeMsgRespBean.class);

						if (transcribeMsgRespBean.isStatusOkay()) {

							int retCount = app.getAppState().updateTranscription(transcribeMsgRespBean.getMsg_id(),
									transcribeMsgRespBean.getTrans_status(),
									transcribeMsgRespBean.getGuid(),
									transcribeMsgRespBean.getTrans_text(), transcribeMsgRespBean.getScore(), -1);
							if (AppController.debugLog)
								WelravoApp.getAppHelper().logInfo("TRANSCRIBE MSG : Row update count " + retCount);

							// Status "c" counts as a delivered transcription only when a local row
							// was actually updated, so a response for a missing message changes no
							// counters.
							if ("c".equals(transcribeMsgRespBean.getTrans_status())) {
								if (retCount > 0) {
									app.getFrontEnd().setLastTranscribedMsgId(transcribeMsgRespBean.getMsg_id());
									AppController.getInstance().contactSyncHelper.transcriptionCount += 1;
									AppUtils.incrementMixpanelCount("Voice-to-text received");
								}
							}
						} else if ("error".equals(transcribeMsgRespBean.getStatus())) {
							int retCount = -1;

							// A retryable error sets the status back to "n"; any other error sets
							// it to "e".
							if (transcribeMsgRespBean.isRetry_on_error()) {
								retCount = app.getAppState().updateTranscription(transcribeMsgRespBean.getMsg_id(),
										"n",
										transcribeMsgRespBean.getGuid(), null, -1, -1);
							} else {
								retCount = app.getAppState().updateTranscription(transcribeMsgRespBean.getMsg_id(),
										"e",
										transcribeMsgRespBean.getGuid(), null, -1, -1);
							}

							if (AppController.debugLog) {
								WelravoApp.getAppHelper().logInfo("TRANSCRIBE MSG : Error " +
										"err_code " + transcribeMsgRespBean.getErr_code() + "Msg update count " + retCount);
							}
						}

						// Responses that are neither ok nor "error" still reach this point, so the
						// activity dispatch, the limits update and the UI notification run for
						// them too. A parse failure skips all of these.
						if (transcribeMsgRespBean.msg_activity_id > 0) {
							if (AppController.debugLog)
								WelravoApp.getAppHelper().logInfo("TRANSCRIBE MSG : msg_activity_id " + transcribeMsgRespBean.msg_activity_id);
							PushHandler.dispatchAction(5, null, Long.valueOf(transcribeMsgRespBean.msg_activity_id), false);
						}

						String vsms_limits = transcribeMsgRespBean.getVsms_limits();
						if (!TextUtils.isEmpty(vsms_limits)) {
							app.getFrontEnd().setVsmsLimits(vsms_limits);
						}

						ChatTilesDataMgr.getInstance().needsHiddenReload = true;
						clearCache();
						refreshChatMessagesForUi(uiEventType);
						ChatResult cResult = new ChatResult();
						cResult.payload = transcribeMsgRespBean;
						app.sendNotificationToUi2(eventType, cResult);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				return false;
			case 168:
				if ((event == null) || (event.payload == null)) {
					ChatResult chatResult = new ChatResult();
					chatResult.resultCode = -10003;
					app.sendNotificationToUi2(eventType, chatResult);
				} else {
					TransBean transBean = (TransBean) event.payload;
					int retCount = app.getAppState().updateTransRate(transBean.getMessageId(),
							transBean.getTransRate());

					if (AppController.debugLog)
						WelravoApp.getAppHelper().logInfo("RATE TRANSCRIBED MSG : Row update count " + retCount);

					// The rating goes to the server only when a local row was updated.
					if (retCount > 0) {
						event.request = getRequestBean2(eventType, event);
						sendRequest(eventType, event);
					}
				}
				return false;
			case 159:
				AppConfig appConfig = app.getFrontEnd();
				// The withdraw/delete list is read under the config lock. Each entry is requeued
				// as event 24 with its own revoke flag; a malformed entry ends the loop and skips
				// the entries after it.
				synchronized (appConfig.getLockObject()) {
					String msgs = appConfig.getWithdrawDeleteMsgs();

					if (!TextUtils.isEmpty(msgs)) {
						try {
							JSONObject jSonObj = new JSONObject(msgs);
							Iterator<String> iterator = jSonObj.keys();

							while (iterator.hasNext()) {
								String key = iterator.next();
								JSONObject clearBean = jSonObj.getJSONObject(key);
								MessageBean messageBean = new MessageBean();
								messageBean.setMessageId(clearBean.getLong("MESSAGE_ID"));
								UiEvent uiEvent = new UiEvent();
								uiEvent.payload = messageBean;
								uiEvent.revoke = clearBean.getBoolean("isRevoke");
								app.addEngineEvent2(1, 24, uiEvent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				return false;
			case 148:
				String publishData = event.data;
				try {
					if ("update_msgid".equals(event.action)) {
						SendMessageResponse sendMessageResponse = this.mapper2.readValue(publishData,
								SendMessageResponse.class);
						sendMessageResponse.setStatus("ok");
						// Only the first entry of msgs is used. Its guid is cancelled in the MQTT
						// retry queue before the response is processed, and the status is forced
						// to "ok" first.
						MsgsRes msgsRes = (MsgsRes) sendMessageResponse.getMsgs().get(0);
						MqttMessageQueue.getInstance().cancel(msgsRes.getGuid());

						processMessageResponse(sendMessageResponse, eventType, msgsRes.getGuid(), 100, true);
					} else if ("update_status".equals(event.action)) {
						String guid = publishData;
						app.getAppState().updateMqttRetryStatus(guid);
						if (AppController.debugLog)
							WelravoApp.getAppHelper().logDebug("publishData :: mqtt retry updated");
					} else if ("update_err_status".equals(event.action)) {
						String guid = publishData;
						// Message state 3 marks the message as failed before resendPending is
						// given the same guid.
						app.getAppState().updateMessageState(3, guid);
						System.out.println("MqttMonitorThread :: updating message to failed :: " + guid);
						resendPending(guid);

						refreshChatMessagesForUi(uiEventType);
						ChatResult errResult = new ChatResult();
						errResult.resultCode = 100;
						app.sendNotificationToUi2(eventType,
								errResult);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			case 149:
				String msgDelete = event.data;
				boolean isListChanged = false;

				try {
					JSONObject jsonObject = new JSONObject(msgDelete);
					String activity = jsonObject.getString("activity");
					String l_unq_id = null;
					Long lMsgId = null;

					if (jsonObject.has("msg_guid")) {
						l_unq_id = jsonObject.getString("msg_guid");
					}

					if (jsonObject.has("msg_id")) {
						lMsgId = Long.parseLong(jsonObject.getString("msg_id"));
					}

					if ("delete".equals(activity)) {
						isListChanged = true;
						String reason = jsonObject.getString("reason");
						if (reason != null && reason.toLowerCase().contains("revoke")) {
							app.getAppState().revokeMessage(lMsgId);
						} else {
							app.getAppState().deleteMessage(lMsgId.longValue(), WelravoApp.getAppContext());
						}
						clearStatusNotification();
						refreshChatMessagesForUi(uiEventType);
					} else {

						ArrayList<String> activityIds = new ArrayList();
						activityIds.add(activity);

						ContentValues contentValues = buildActivityValues(activityIds);
						putCallStateValues(lMsgId, activity, contentValues);

						int nRows = 0;

						// Updates match by msg_guid when the payload has one and fall back to
						// msg_id.
						if (l_unq_id != null) {
							nRows = AppController.getInstance().getAppState().updateByGuid(contentValues, l_unq_id);
						} else {
							nRows = AppController.getInstance().getAppState().updateById(contentValues, lMsgId.longValue());
						}

						if (nRows > 0) {
							isListChanged = true;
						}
					}

					if (isListChanged) {
						ChatTilesDataMgr.getInstance().markForReload();
						refreshChatMessagesForUi(uiEventType);
						ChatResult changeResult = new ChatResult();
						changeResult.resultCode = 100;
						app.sendNotificationToUi2(eventType, changeResult);
					}

					// This dispatch runs whether or not anything changed, and passes null when the
					// payload has no msg_activity_id. Any exception earlier in the block skips it
					// and the event delivery below.
					PushHandler.dispatchAction(5, null,
							jsonObject.has("msg_activity_id") ? Long.valueOf(jsonObject.getLong("msg_activity_id")) : null, false);

					Long timeStamp = null;

					if (jsonObject.has("mid")) {
						timeStamp = jsonObject.getLong("mid");
					}

					if (jsonObject.has("events")) {
						String eventsToBeDelivered = jsonObject.getString("events");
						NotificationHandler.getInstance().handleEvents(eventsToBeDelivered, "5", timeStamp);
					}

					if (AppController.debugLog)
						WelravoApp.getAppHelper().logDebug("handleUIevent EventType.UPD_MSG_MQTT : ");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			default:
				return false;
			}

			// Read/seen updates: event 16, and event 136 once the offline reads were sent
			if (event != null) {
				boolean updateFlag = false;

				// With isDelete set, msgIds are marked read and data is marked seen locally, with
				// no server request, and the UI is told under event 149 instead of 16.
				if (event.isDelete) {
					String str = MessageUtils.toCommaSeparated(event.msgIds);
					if (!TextUtils.isEmpty(str)) {

						app.getAppState().markMessagesRead(str);
						updateFlag = true;
					}

					if (!TextUtils.isEmpty(event.data)) {
						app.getAppState().markMessagesSeen(event.data);
						updateFlag = true;
					}

					if (updateFlag) {
						ChatResult cResult = new ChatResult();
						app.sendNotificationToUi2(149, cResult);
						clearCache();
					}
				} else {
					try {
						ArrayList seenlist = event.msgIds;

						if (AppController.debugLog)
							WelravoApp.getAppHelper().logInfo(
									"Read msg request bean  : msgIdList " + seenlist + " seenIdList : "
											+ event.data);
						if (!TextUtils.isEmpty(event.data)) {
							app.getAppState().markMessagesSeen(event.data);
							updateFlag = true;
						}

						String commaSeparatedList = MessageUtils.toCommaSeparated(seenlist);
						if (AppController.debugLog)
							WelravoApp.getAppHelper().logInfo(
									"Read msg request bean  : commaSeparatedList " + commaSeparatedList);

						if (!TextUtils.isEmpty(commaSeparatedList)) {
							// Celebrity reads are marked only in the local table and never reach
							// the server; the early return skips the shared tile refresh below, so
							// it is repeated here.
							if ("celebrity".equals(event.category)) {
								app.getAppState().markMessagesRead(commaSeparatedList);
								ChatResult cResult = new ChatResult();
								app.sendNotificationToUi2(16, cResult);
								ChatTilesDataMgr.getInstance().setNewTilesState(true);
								ChatTilesDataMgr.getInstance().needsOtherReload = true;
								ChatTilesDataMgr.getInstance().needsHiddenReload = true;
								clearCache();
								return false;
							}
							// Read ids are added to the persistent store before sending, and the
							// request carries every stored id, so reads kept from earlier offline
							// periods go out with this one. Messages are marked read locally only
							// when the store is non-empty after the add.
							MessageIdStore.getInstance().addStoredIds(commaSeparatedList);
							ArrayList<Long> storedReads = MessageIdStore.getInstance().getIds();
							if (storedReads != null && !storedReads.isEmpty()) {
								ReadMsgs readRequest = new ReadMsgs();
								readRequest.setMsg_ids_type("iv");
								readRequest.populateCommonFields(eventType);
								readRequest.setUser_secure_key(app.getFrontEnd().getUserSecureKey());
								readRequest.setMsg_ids(storedReads);
								event.request = readRequest;
								sendRequest(eventType, event);
								app.getAppState().markMessagesRead(commaSeparatedList);
								updateFlag = true;
							}
						}

						if (updateFlag) {
							ChatTilesDataMgr.getInstance().setNewTilesState(true);
							ChatTilesDataMgr.getInstance().needsOtherReload = true;
							ChatTilesDataMgr.getInstance().needsHiddenReload = true;
							clearCache();
							ChatResult cResult = new ChatResult();
							app.sendNotificationToUi2(16, cResult);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		} else {
			if (AppController.debugLog) {
				WelravoApp.getAppHelper().logError("handleUIEvent() : invalid event type");
			}
		}

		return false;
	}
}
