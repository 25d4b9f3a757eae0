package com.welravo.instavoice.contacts;

import android.content.ContentValues;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.NotificationDisplayBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.database.DatabaseManager;
import com.welravo.instavoice.database.TableName;
import com.welravo.instavoice.mqtt.NotificationHandler;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.reqbean.ReadMsgs;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.respbeans.ReadMsgsResponse;
import com.welravo.instavoice.respbeans.SendMessageResponse;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.MessageIdStore;
import com.welravo.instavoice.utility.MessageUtils;
import com.welravo.instavoice.utility.PushHandler;
import com.welravo.instavoice.utility.TickerTextBuilder;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Handles server replies for sent messages, builds message notifications and applies read and
 * contact updates to local storage.
 */
public class MessageHandler extends NetworkModel {

	private ProfileBean profile;

	private ConversationBean conversation = null;

	private ArrayList<BaseBean> baseBeans2 = null;
	public int uiEventType = -1;

	private boolean isFetchingMore = false;

	String orderByClause = " ORDER by _id DESC ";
	private ContentValues isIvValues = new ContentValues();
	private ContentValues contactValues = new ContentValues();
	private String[] contactArgs = new String[1];
	private String contactDataWhere = "CONTACT_DATA_VALUE=?";

	/**
	 * Runs in three stages. A failure in the first stage ends the call. Failures in the later
	 * stages are only logged. A null response or a status other than "ok" is reported to the UI
	 * and ends the call before any message is stored.
	 */
	private void processMessageResponse(SendMessageResponse response, int uiEventType, String msgId,
                                        int errorCode, boolean resendRequired) {
		if (AppController.debugLog) {
			WelravoApp.getAppHelper().debug("processMessageResponse: Entry");
		}
		AppController appController;
		int oldLimit;
		int newLimit;
		ArrayList<MessageBean> addedMessageList;
		ArrayList<MsgsRes> msgsReses;
		try {
			isFetchingMore = false;

			appController = AppController.getInstance();

			if (response == null) {
				handleSendError(msgId, errorCode);
				if (!TextUtils.isEmpty(msgId)) {
					removeFromPendingMsgQueue2(msgId);
				}
				notifySendResult(errorCode, uiEventType, response);
				return;
			} else if (!"ok".equals(response.getStatus())) {
				if (response != null && "error".equals(response.getStatus())) {
					handleSendMessageError(response.getError_code(), msgId);
				} else {
					appController.getAppState().updateMessageState(msgId,
							3, false);
					resendPending(msgId);
				}
				notifySendResult(errorCode, uiEventType, response);
				return;
			}

			// Read before the new limits are stored so that the comparison further down sees the
			// previous value.
			oldLimit = MessageHandler.getLimitFromJson(appController.getFrontEnd()
					.getVsmsLimits());

			String limitsJson = response.getVsms_limits();
			if (!TextUtils.isEmpty(limitsJson)) {
				appController.getFrontEnd().setVsmsLimits(limitsJson);
			}

			newLimit = getLimitFromJson(appController.getFrontEnd().getVsmsLimits());

			addedMessageList = new ArrayList<MessageBean>();

			msgsReses = response.getMsgs();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// A failure while storing or reporting the messages is only logged; the steps after it still run.
		try {
			// Once either flag is set by one message, it stays set for the rest of the batch.
			// Later messages of any type then also get the self-chat check.
			boolean hasVsms = false, hidden = false;
			for (MsgsRes msgRes : msgsReses) {

				String msgType = msgRes.msgType;
				boolean isVSMS = "vsms".equals(msgType);
				if (isVSMS) {
					hasVsms = true;
				} else if ("mc".equals(msgType) || "voip".equals(msgType)) {
					hidden = true;
				}
				boolean msgSelf = false;
				if (hasVsms || hidden) {
					msgSelf = isSelfChatMessage(msgRes);
					if ((AppController.getInstance().getFrontEnd().isReadReceiptEnabled())
							&& msgSelf) {
						sendReadReceipt(msgRes);
					}
					if (!"ring".equals(msgRes.contentType))
						AppController.getInstance().getFrontEnd().setMessagesChanged(true);
				}
				// Self-chat messages get a read receipt and a change flag but are never inserted
				// locally.
				if (msgSelf) {
					continue;
				}

                addedMessageList.add(new MessageBean(msgRes));
			}
			// An empty list returns here. That also skips the resend, download, event and counting
			// steps below.
			if (addedMessageList.size() == 0) {
				return;
			}

			appController.getAppState().insertMessages(addedMessageList, WelravoApp.getAppContext());

			ChatTilesDataMgr.getInstance().needsHiddenReload = hasVsms;
			ChatTilesDataMgr.getInstance().needsOtherReload = hidden;
			clearCache();

			boolean sendUINotify = false;
			try {
				String initialContactId = null;
				if (conversation != null) {
					initialContactId = conversation.receiverId;
				}
				// When a resend is required, only the first message decides whether the caller's
				// event type is used. Type "vb" always qualifies. Other types qualify only if
				// contact ids changed or the receiver is the open conversation.
				if (resendRequired && addedMessageList.size() > 0) {

					MessageBean messageBean = addedMessageList.get(0);
					MsgsRes msgsRes = msgsReses.get(0);

					if ("vb".equals(messageBean.messageType)) {
						sendUINotify = true;
					} else if (msgsRes.isContact_ids_changed() || messageBean.getReceiverId().equals(initialContactId)) {
						sendUINotify = true;
					}
				} else {
					sendUINotify = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendUINotify = true;
			}

			// Set only when a known positive limit went down. For example, old 10 and new 9 give
			// "9". An unknown or rising limit leaves the field untouched.
			if (oldLimit > 0 && newLimit < oldLimit) {
				response.remainingLimit = String.valueOf(newLimit);
			}

			if (sendUINotify) {
				notifySendResult(errorCode, uiEventType, response);
			} else {
				// Event type 38 replaces the caller's type when the reply does not belong to the
				// conversation on screen.
				notifySendResult(errorCode, 38, response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Pending messages are resent after every ordinary send. After a resend, this happens
			// only if this device sent the message.
			if (resendRequired && response.isMsg_by_this_device()) {
				resendPending(msgId);
			} else if (!resendRequired) {
				resendPending(msgId);
			}

			AppUtils.autoDownloadIvMsgs2(msgsReses, WelravoApp.getAppContext());

			ArrayList<MsgsRes> receivedMsgs = new ArrayList<MsgsRes>();
			// Only incoming ("r") messages go to the received list, and voip calls are left out.
			for (MsgsRes msgRes : msgsReses) {
				if ("r".equals(msgRes.msgFlow) && !"voip".equals(msgRes.msgType)) {
					receivedMsgs.add(msgRes);
				}
			}
			if (receivedMsgs.size() > 0) {
				processReceivedList(receivedMsgs);
			}

			processIncomingMessages(msgsReses);

			PushHandler.dispatchAction(2,
					addedMessageList.get(0).getMessageId(), null, false);
			if (!TextUtils.isEmpty(response.getEvents())) {
				NotificationHandler.getInstance().handleEvents(
						response.getEvents(), "2", response.getMid());

			}

			AppUtils.countMessageTypes(msgsReses);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Maps a call state to a message state and text. "mc_ok" gives 0 and "mc_err" gives 8. Any
	 * other state leaves the values unchanged.
	 */
	private void putCallStateValues(Long messageId, String state,
			ContentValues values) {
		int messageStateDelivered = -1;
		String messageContent = "";
		if ("mc_ok".equals(state)) {
			messageStateDelivered = 0;
			messageContent = WelravoApp
					.getAppContext()
					.getResources()
					.getQuantityString(R.plurals.ring_call_success, 1,
							Integer.valueOf(1));
		} else if ("mc_err".equals(state)) {
			messageStateDelivered = 8;
			messageContent = WelravoApp
					.getAppContext()
					.getResources()
					.getQuantityString(R.plurals.ring_call_request_failed, 1,
							Integer.valueOf(1));
		}

		if (messageStateDelivered != -1) {
			int[] msgStateSeen = AppController.getInstance().getAppState()
					.getMessageStateInfo(messageId);
			// An error on a message already flagged as seen uses the call-failed text instead of
			// request-failed.
			if (msgStateSeen[1] == 1
					&& messageStateDelivered == 8) {
				messageContent = WelravoApp.getAppContext().getResources()
						.getQuantityString(R.plurals.ring_call_failed, 1,
								Integer.valueOf(1));
			}

			// Keeps the 1000 offset of the stored state. For example, 8 becomes 1008.
			if (msgStateSeen[0] >= 1000) {

				messageStateDelivered += 1000;
			}

			values.put("MSG_STATE", messageStateDelivered);
			if (!TextUtils.isEmpty(messageContent)) {
				values.put("MSG_CONTENT", messageContent);
			}
		}
	}

	/**
	 * Error -10009 removes the message from the queue and discards it. Every other code goes to
	 * the general failure path.
	 */
	private void handleSendError(String messageid, int errorCode) {
		if (errorCode == -10009) {
			removeFromPendingMsgQueue2(messageid);
			AppController.getInstance().getAppState()
					.discardMessage(messageid);
		} else {
			AppController.getInstance().getAppState().handleSendFailure();
		}
	}

	/**
	 * Reuses the same list instance under the lock. A null argument leaves the list empty.
	 */
	private void replaceBeans(ArrayList<BaseBean> baseBeans) {
		acquireLock();
		if (baseBeans2 == null) {
			baseBeans2 = new ArrayList<BaseBean>();
		} else {
			baseBeans2.clear();
		}
		if (baseBeans != null) {
			baseBeans2.addAll(baseBeans);
		}
		releaseLock();

	}

	/**
	 * Rebuilds the message notification from every pending notification message. It runs only when
	 * there are new messages or a removal is forced. A forced removal with no pending messages
	 * cancels notification 555.
	 */
	private void showNotification(ArrayList<MsgsRes> addedMessages,
                                  boolean forceRemove) {

		if (forceRemove || (addedMessages != null && !addedMessages.isEmpty())) {

			AppController appController = AppController.getInstance();

			ArrayList<MessageBean> mlist = appController
					.getAppState().getNotificationMessages(
							AppController.getInstance().getFrontEnd()
									.getUserId());
			if (mlist != null && mlist.size() != 0) {
				HashSet<String> msgTypesList = new HashSet<String>();
				HashSet<String> msgNoList = new HashSet<String>();

				for (MessageBean msgBean : mlist) {
					msgTypesList.add(MessageUtils.getTypeKey(msgBean.getMessageType(),
							msgBean.getMessageContentType()));
					msgNoList.add(msgBean.receiverId);
				}
				int noOfUsers = msgNoList.size();
				int noOfMessageTypes = msgTypesList.size();
				int noOfMsgs = mlist.size();

				String displayName = null;

				NotificationDisplayBean ndb;

				String name = null;
				String picLoaclPath = null;

				// The first message supplies the sender, profile and phone number for every branch
				// below.
				MessageBean firstMessageBean = mlist.get(0);

				String conversationType = firstMessageBean.getReceiverType();
				String senderId = firstMessageBean.getReceiverId();
				String phoneNumber = firstMessageBean.getFromPhoneNumberNew();
				String lastMessageType = firstMessageBean.getMessageType();
				String senderPhoneNumber = firstMessageBean.getMessageSenderId();


				ProfileBean userProfile = AppController
						.getInstance().getNetworkState()
						.getProfile(conversationType, senderId);
				if (userProfile != null) {
					name = userProfile.getDispName();
					picLoaclPath = userProfile.getPicLoaclPath();
				}

				displayName = AppUtils.resolveContactName(name, senderPhoneNumber,
						phoneNumber, firstMessageBean.senderIdList);

				String contentText = null;
				String summaryText = null;

                String profilePicPath = picLoaclPath;

				ArrayList<NotificationDisplayBean> notificationList = null;
				if (AppController.debugLog) {
					WelravoApp.getAppHelper().debug(
							"Conversation.Notification. noOfUsers "
									+ noOfUsers + " noOfMsgs " + noOfMsgs);
				}

				if (noOfUsers == 1) {
					if (AppController.debugLog) {
						WelravoApp.getAppHelper().debug(
								"Conversation.Notification. users 1");
					}
					if (noOfMsgs == 1) {
						if (AppController.debugLog) {
							WelravoApp.getAppHelper().debug(
									"Conversation.Notification. users 1 msgs 1");
						}

						ndb = appController.getAppState().buildNotification(
								mlist.get(0), displayName);
						// The group prefix is added after the notification is built, so only the
						// displayed name carries it.
						if ("g".equals(mlist.get(0).conversationType)) {

							displayName = MessageUtils.getGroupPrefix(mlist.get(0))
									+ displayName;

						}
						contentText = ndb.getContentText();

					}

					if (noOfMsgs > 1) {
						if (AppController.debugLog) {
							WelravoApp.getAppHelper().debug(
									"Conversation.Notification. users 1 msgs > 1");
						}
						if (noOfMessageTypes == 1) {

							if (AppController.debugLog) {
								WelravoApp.getAppHelper()
										.debug("Conversation.Notification. users 1 msgs > 1 msgtype 1");
							}

							String type = msgTypesList.iterator().next();

							ndb = appController.getAppState().buildTypeNotification(
									type, displayName, noOfMsgs);

							contentText = ndb.getContentText();

							summaryText = ndb.getSummaryText();


							// A per-message list is built only for the "t" type key.
							if ("t".equals(type)) {
								notificationList = appController
										.getAppState()
										.buildNotificationList(mlist, false);
							}


						} else if (noOfMessageTypes > 1) {
							if (AppController.debugLog) {
								WelravoApp.getAppHelper()
										.debug("Conversation.Notification. users 1 msgs > 1 msgtype > 1");
							}
							notificationList = appController
									.getAppState()
									.buildNotificationList(mlist, false);

							contentText = WelravoApp
									.getAppContext()
									.getResources()
									.getString(
											R.string.notification_single_user_multi_type_multi_msg_content,
											String.valueOf(noOfMsgs));
							summaryText = WelravoApp
									.getAppContext()
									.getResources()
									.getString(
											R.string.notification_single_user_multi_type_multi_msg_summary,
											String.valueOf(noOfMsgs));
						}

					}

				} else if (noOfUsers > 1) {
					if (AppController.debugLog) {
						WelravoApp.getAppHelper().debug(
								"Conversation.Notification. users > 1");
					}

					notificationList = appController
							.getAppState().buildNotificationList(mlist, true);
					MessageBean msgBean = mlist.get(0);

					if (noOfMessageTypes == 1) {
						if (AppController.debugLog) {
							WelravoApp.getAppHelper()
									.debug("Conversation.Notification. users > 1 msgs 1");
						}

						NotificationDisplayBean ndbBean = appController
								.getAppState().buildMultiUserNotification(noOfMsgs, noOfUsers,
										msgBean);

						contentText = ndbBean.getContentText();
						summaryText = ndbBean.getSummaryText();
						displayName = ndbBean.getDisplayName();

					} else if (noOfMessageTypes > 1) {
						if (AppController.debugLog) {
							WelravoApp.getAppHelper().debug(
									"Conversation.Notification. users > 1 msgs > 1");
						}

						// The content text uses the first sender's name, so it must be built
						// before displayName is replaced with the count text.
						contentText = WelravoApp
								.getAppContext()
								.getResources()
								.getString(
										R.string.notification_multi_user_multi_type_multi_msg_content,
										displayName);
						displayName = WelravoApp
								.getAppContext()
								.getResources()
								.getString(
										R.string.notification_multi_user_multi_type_multi_msg_display_name,
										String.valueOf(noOfMsgs));

					}

					// A notification for several users is not tied to one user id.
					senderId = null;

				}

				if (AppController.debugLog) {
					WelravoApp.getAppHelper().debug(
							"Conversation.Notification. completed");
				}

				String tickerContent = null;

				// A forced removal has no new messages, so no ticker text is built and the
				// notification is marked not visible.
				if (!forceRemove) {
					TickerTextBuilder tickerTextBuilder = new TickerTextBuilder(
							addedMessages, WelravoApp.getAppContext());
					tickerContent = tickerTextBuilder.getTickerText2();

				}

				String ivImage = null;

				if (AppController.debugLog) {
					WelravoApp.getAppHelper().debug(
							"Conversation.Notification. thumb file name "
									+ ivImage);
				}

				NotificationDisplayBean nDisplayBean = new NotificationDisplayBean();
				nDisplayBean.setIvUserId(senderId);
				nDisplayBean.setDisplayName(displayName);
				nDisplayBean.setProfilePicPath(profilePicPath);

				nDisplayBean.setNotificationList(notificationList);

				nDisplayBean.setContentText(contentText);
				nDisplayBean.setSummaryText(summaryText);

				nDisplayBean.setTickerContent(tickerContent);
				nDisplayBean.setNumberOfUsers(noOfUsers);
				nDisplayBean.setIvImage(ivImage);
				nDisplayBean.setPhoneNumber(phoneNumber);
				nDisplayBean.setLastMessageType(lastMessageType);

				nDisplayBean.setUserIdMCVSMS(firstMessageBean.getReceiverId());

				nDisplayBean.setArrMsg(mlist);

				if (forceRemove) {
					nDisplayBean.visible = false;
				}

				AppUtils.showMessageNotification(
						WelravoApp.getAppContext(), nDisplayBean);

			} else {
				if (forceRemove) {
					AppUtils.cancelNotification(WelravoApp.getAppContext(),
							555);
				}
			}
		}
	}

	/**
	 * Shows a full notification for messages that did not come from the database, or when
	 * alwaysNotify is set. Otherwise existing notifications are only refreshed.
	 */
	private void notifyMessages(boolean fromDB,
                                ArrayList<MsgsRes> addedMessages) {
		if (AppController.getInstance().alwaysNotify
				|| !fromDB) {
			showNotification(addedMessages, false);
		} else {
			MessageUtils.refreshNotifications();
		}
	}

	/**
	 * Only event 73 is handled. On an "ok" status, compared case-insensitively, the requested
	 * message ids are marked read. The result is always false.
	 */
	private boolean updateMessagesLocally2(ChatResult result, int uiEventType) {

		boolean updateNecessary = false;
		if (AppController.debugLog) {
			WelravoApp.getAppHelper().info(
					"updateMessagesL ocally() : Entry");
		}
		if (result == null) {
			if (AppController.debugLog) {
				WelravoApp
						.getAppHelper()
						.warn("updateMessageLocally() : engine response is null.");
			}
			return updateNecessary;
		}

		switch (uiEventType) {

			case 73: {
				ReadMsgsResponse readResponse = (ReadMsgsResponse) result.response;
				if (readResponse != null) {
					if (readResponse.getStatus() != null
							&& readResponse.getStatus().equalsIgnoreCase("ok")) {
						ReadMsgs readMsgs = (ReadMsgs) result.request;
						MessageIdStore.getInstance().markRead(readMsgs.getMsg_ids());
						break;
					}
					if (AppController.debugLog) {
						WelravoApp.getAppHelper()
								.info("updateMessagesLocally() : ReadMsg Resp not updated Messages successfully");
					}
				}
				break;
			}
			default:
				break;
		}

		return updateNecessary;
	}

	/**
	 * True only when screen 5 is current and its conversation has the same receiver id, ignoring
	 * case. Any exception, such as no open conversation, gives false.
	 */
	private boolean isMessageForOpenConversation(MsgsRes msgRes) {

		try {
			AppController ac = AppController.getInstance();

			String receiverId = ac.getAppState()
					.findConversation(msgRes.getContact_ids(),
							msgRes.getType()).getReceiverId();

			int state = ac.getScreenTracker()
					.current.screenId;

			if (state == 5
					&& receiverId.equalsIgnoreCase(
							conversation.getReceiverId())) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;

	}

	/**
	 * Links each listed phone number to the user id. The profile row is updated only when a
	 * contact row matched. Returns true if any contact row changed. Null entries are skipped, and
	 * nothing happens for an empty id or a null list.
	 */
	private boolean markContactsAsIv(String iv_user_id,
                                     ArrayList<ContactIdList> addedProfileMsisdns) {

		boolean contactUpdated = false;
		if (!TextUtils.isEmpty(iv_user_id) && addedProfileMsisdns != null) {

			DatabaseManager db = AppController.getInstance().getDatabase();


			for (ContactIdList contactIdList : addedProfileMsisdns) {
				if (contactIdList == null) {
					continue;
				}
				// The ContentValues and argument array are fields shared across calls, so they are
				// cleared for each entry, and calls must not overlap.
				contactValues.clear();
				isIvValues.clear();
				String phoneNumber = contactIdList.getContact();

				contactValues.put("IV_USER_ID", iv_user_id);
				contactArgs[0] = phoneNumber;

				int updatedCount = db.update(TableName.ContactTable,
						contactValues, contactDataWhere, contactArgs);


				if (updatedCount > 0) {
					isIvValues.put("IS_IV", "1");
					isIvValues.put("IV_USER_ID", iv_user_id);

					db.update(TableName.ProfileTable,
							isIvValues, ContactSyncManager.profileByContactWhere, contactArgs);

					contactUpdated = true;
				}
			}

		}

		return contactUpdated;
	}

}
