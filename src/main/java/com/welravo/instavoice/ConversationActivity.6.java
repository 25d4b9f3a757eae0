package com.welravo.instavoice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.adapter.ConversationListAdapter;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupUpdateDisplayBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioPlaybackHost;
import com.welravo.instavoice.utility.BitmapCache;
import com.welravo.instavoice.utility.EmoticonManager;
import com.welravo.instavoice.utility.StatusListener;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class ConversationActivity extends BaseActivity implements
		TabHost.OnTabChangeListener, StatusListener, AudioPlaybackHost {
	private ProgressBar sendProgressBar;
	protected boolean reloadChatList;
	private ListView messageList;
	private ArrayList<BaseBean> messages;
	private boolean isDirty;
	private int messageCount;
	private ConversationListAdapter chatAdapter;
	private GroupUpdateDisplayBean groupUpdate;
	private ConversationBean conversation;
	private boolean isGroup;
	private boolean inRefresh;

	private RelativeLayout bottomBar;
	private RelativeLayout bottomPanel;
	private EditText messageInput;
	private ImageView recordButton;
	private ImageView tabIcon;
	EmoticonManager attachmentHelper;
	private RelativeLayout emojiPanel;
	private RelativeLayout attachmentLayout;
	public static int maxLength = 300;

	public static String defaultLimit = "25";

	private TextView emptyChatView;
	private PopupWindow attachPopup;

	Dialog dialog;

	private LinearLayout cameraContainer;
	private LinearLayout attachmentContainer;

	private LinearLayout actionLayout2;

	private TextView attachButton;

	private ImageView avatarOne;
	private ImageView avatarView2;
	private LinearLayout callLayout;

	private Dialog chooserDialog;

	private final int initialHeight;

	private final int fadeDelay;

	private final int sentVoiceMsgWidth;

	private final int receivedVoiceMsgWidth;

	private final int scrollThreshold;

	private final int swipeMinDistance;

	private final int swipeMaxOffPath;

	private final float swipeVelocityThreshold;

	private TextView emptyText;

	public Handler uiHandler;

	private MessageBean selectedMessage;


	Long lastMessageId;

	private int lastRequestCode;

	private View.OnClickListener clickListener;

	private boolean showFavouritesOnly;

	public static boolean autoScrollEnabled = true;

	/**
	 * Tag values stored on the expand/collapse views and compared in toggleExpansion.
	 */
	private static String collapseTag = "collapse";

	private static String expandTag = "expand";

	private boolean isPublic;

	private int conversationType;

	boolean currentIsSender;

	private String currentTag;

	int unreadCount;

	private TextView durationLabel;

	View overlayView;

	TextView statusText;

	ViewGroup keypadContainer;

	RelativeLayout rootLayout;

	private ImageView previewImage;

	public View.OnClickListener itemClickListener;

	public View.OnLongClickListener itemLongClickListener;


	/**
	 * Type 1 sends text and needs a non-empty message, type 2 builds a location request, and type
	 * 3 sends text with subType. Any other type adds nothing, but handleLongId(2L) still runs at
	 * the end.
	 */
	private void sendTextMsg2(String messageText,
			int messagePurposeTypeOrMessageType, int purpose0rIv_userId,
			int conf0rRefId, String subType) {
		
		if(Engine.debugLog){
		WelravoApp.getAppHelper().debug(
				"sendTextMsg() : ENTER + msgCount=" + messageCount); 
		}

		
		if ((messagePurposeTypeOrMessageType == 1 && !TextUtils
				.isEmpty(messageText))
				|| (messagePurposeTypeOrMessageType == 2)|| (messagePurposeTypeOrMessageType == 3)) {			
			showFavouritesOnly = false;
			MessageBean currentMsgBean = null;
			
			if (messagePurposeTypeOrMessageType == 1) {				
				currentMsgBean = buildOutgoingMessage(messageText, false, null);
			} else if (messagePurposeTypeOrMessageType == 2) {				
				currentMsgBean = buildLocationRequest(purpose0rIv_userId, messageText, conf0rRefId);
				// A null location request aborts before the list, the input box or handleLongId
				// are touched.
				if(currentMsgBean == null)
					return;
			} else if(messagePurposeTypeOrMessageType == 3) {
				currentMsgBean = buildOutgoingMessage(messageText, true, subType);
			}
           
			if(messages == null) {
				messageCount = 0;
				messages = new ArrayList<BaseBean>();
			}
			lastRequestCode = 2;
			
			animatePanelSwitch();
			// The bean is added to the list before Engine.sendMessage so it shows at once, and
			// messageCount is re-synced from the list size.
			messages.add(currentMsgBean);
            
			messageCount = messages.size();
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().debug(
						"sendTextMsg() : msgCount is : " + messageCount);

			}

			updateChatViewVisibility();
			
			if (chatAdapter == null) {
				if(Engine.debugLog){
				WelravoApp.getAppHelper().debug("sendTextMsg() : creating new list adapter for conversation view.");
				}
				 
				// The adapter is built on this same messages list, so later adds are visible to it
				// after notifyDataSetChanged.
				chatAdapter = new ConversationListAdapter(getApplicationContext(),
						messages, null, getScreenWidth(),
						ConversationActivity.this, itemClickListener,
						itemLongClickListener, conversationType);
				messageList.setAdapter(chatAdapter);
			} else {
				if(Engine.debugLog){
				WelravoApp.getAppHelper().debug(
						"sendTextMsg() : notifying dataset changed to the list adapter.");
				}
				chatAdapter.setMessageList(messages);
				chatAdapter.notifyDataSetChanged();
			}
			
			messageList.smoothScrollToPosition(messages.size());
			Engine.getInstance().sendMessage(currentMsgBean);
			messageInput.setText("");
			// Sending to a receiver takes it out of the hidden-users set, so its chat tile can
			// appear again.
			ChatTilesDataMgr.getInstance().removeFromHiddenUserIds(
					currentMsgBean.receiverId);
		}
		// Runs whether or not a message was sent.
		handleLongId(2L);

	}

	private void toggleExpansion(String textState, TextView tv,
			ImageView avatar_iv, TextView messagePartDisp, MessageBean favBean) {
		final String messageText = favBean.messageContent;
		// The tag holds the current state; it is flipped on both views before the text is redrawn
		// so the next tap takes the other branch.
		if (textState.equals(collapseTag)) {
			tv.setTag(expandTag);
			avatar_iv.setTag(expandTag);
			tv.setText(getResources().getString(R.string.inside_showmore));
			avatar_iv.setImageDrawable(BitmapCache.getIconDrawable(
					R.drawable.icon_expand, getApplicationContext()));
			// Precondition: messageContent must be at least 320 characters, or substring throws.
			// The collapsed form is the first 320 characters plus "...", 323 in all.
			String temp = messageText
					.substring(0, 320) + "...";
			attachmentHelper.setEmoticonText(messagePartDisp, temp,
					getApplicationContext(), favBean);
		} else {
			tv.setTag(collapseTag);
			avatar_iv.setTag(collapseTag);
			tv.setText(getResources().getString(R.string.inside_showless));
			avatar_iv.setImageDrawable(BitmapCache.getIconDrawable(
					R.drawable.icon_collapse, getApplicationContext()));
			attachmentHelper.setEmoticonText(messagePartDisp, messageText,
					getApplicationContext(), null);
		}
	}

	private void handleMenuOption(String tag, MessageBean chatMessageBean) {
		if (tag != null) {
			if (getResources().getString(R.string.like_option).equals(tag)
					|| (getResources().getString(R.string.unlike_option)
							.equals(tag))) {
				// Message state 3 is treated as unsent here and in the other options, and those
				// options are refused for it.
				if (3 == selectedMessage.getMessageState()) {
					showNotice(
							getString(R.string.unsent_msg_feature_not_available),
							49, false, 0);
					clearSelection();
				} else if (!AppUtils
						.isNetworkAvailable2(getApplicationContext())) {
					showNotice(AppUtils
							.getNetworkStrengthMessage(getApplicationContext()),
							49, false, 0);
				} else {
					if (selectedMessage == null) {
						if (Engine.debugLog) {
							WelravoApp
									.getAppHelper()
									.error("onClick() : like clicked : favourite bean is null.");

						}
					}
					if ("mc".equals(selectedMessage.messageType)) {
						showNotice(
								getString(R.string.feature_not_available),
								49, false, 0);
					} else{
						toggleLike();
					}
				}
		
			} else if (getResources().getString(R.string.share_via_instavioce)
					.equals(tag)) {
				if(!TextUtils.isEmpty(selectedMessage.messageSubType) && selectedMessage.messageSubType.equals("avs") && "mc".equals(selectedMessage.messageType)){
					showNotice(getString(R.string.feature_not_available),
							49, false, 0);
				}else if (selectedMessage.isIvUser) 
					showNotice(
							getString(R.string.loc_feature_not_available),
							49, false, 0);
				else if (3 == selectedMessage.getMessageState()) {
					showNotice(
							getString(R.string.unsent_msg_feature_not_available),
							49, false, 0);
				} else if (!AppUtils
						.isNetworkAvailable2(getApplicationContext())) {
					showNotice(AppUtils
							.getNetworkStrengthMessage(getApplicationContext()),
							49, false, 0);
				} else {
					// A message with ID 0 is not registered as shared. If ensureShareable returns
					// false, the share sheet is not opened.
					if (selectedMessage != null
							&& selectedMessage.getMessageId() != 0) {
						if (!ensureShareable(selectedMessage.messageId)) {
							return;
						}
						Engine.getInstance()
								.getNotificationManager()
								.setSharedMessage(
										selectedMessage);
					}
					Engine.getInstance()
					.getShareHelper().openShareOptions(this, 19, false,
							5);

					
				}
			} else if (getResources().getString(R.string.share_on_social_network)
					.equals(tag)) {
				if(!TextUtils.isEmpty(selectedMessage.messageSubType) && selectedMessage.messageSubType.equals("avs") && "mc".equals(selectedMessage.messageType)){
					showNotice(getString(R.string.feature_not_available),
							49, false, 0);
				}else if (selectedMessage.isIvUser) 
					showNotice(
							getString(R.string.loc_feature_not_available),
							49, false, 0);
				else if (3 == selectedMessage.getMessageState()) {
					showNotice(
							getString(R.string.unsent_msg_feature_not_available),
							49, false, 0);
				} else if (!AppUtils
						.isNetworkAvailable2(getApplicationContext())) {
					showNotice(AppUtils
							.getNetworkStrengthMessage(getApplicationContext()),
							49, false, 0);
				} else {
					if (selectedMessage != null
							&& selectedMessage.getMessageId() != 0) {
						if (!ensureShareable(selectedMessage.getMessageId())) {
							return;
						}
					}
					showLongPressMenu();
					
				}
			} else if (getResources().getString(R.string.copy_option).equals(tag)) {
				if (3 == selectedMessage.getMessageState()) {
					clearSelection();
					showNotice(
							getString(R.string.unsent_msg_feature_not_available),
							49, false, 0);

				} else {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					if (selectedMessage.getMessageContent() != null) {
						clipboard.setText(selectedMessage.getMessageContent());
						showNotice(getResources().getString(
								R.string.inside_text_copied), 48,
								false, 0);
					}
					hideAttachmentMenu();
					clearSelection();
				}
			} else if (getResources().getString(R.string.call_option).equals(tag)) {
				// The call option needs fromPhoneNumberNew to be set even for flow "s", where
				// callToNum is the number dialled.
				if (!TextUtils.isEmpty(selectedMessage.fromPhoneNumberNew)) {
					if ("s".equals(selectedMessage.messageFlow)) {
						callNumber(selectedMessage.callToNum);
					} else {
						callNumber(selectedMessage.fromPhoneNumberNew);
					}
				}
				clearSelection();
			} else if (getResources().getString(R.string.withdraw_option).equals(tag)) {
				if (3 == selectedMessage.getMessageState()) {
					showNotice(
							getString(R.string.unsent_msg_feature_not_available),
							49, false, 0);
					clearSelection();
				} else if (conversationType == 4
						|| conversationType == 3) {
					showNotice(
							getString(R.string.withdraw_feature_not_available),
							49, false, 0);
					clearSelection();

				} else if (!AppUtils
						.isNetworkAvailable2(getApplicationContext())) {
					showNotice(AppUtils
							.getNetworkStrengthMessage(getApplicationContext()),
							49, false, 0);
				} else {
					hideAttachmentMenu();
					clearSelection();
					Engine.getInstance()
							.getNotificationManager()
							.showConfirmDialog(
									getString(R.string.with_draw),
									ConversationActivity.this, selectedMessage,
									"Conversation");

				}
			} else if (getResources().getString(R.string.delete_option).equals(tag)) {
				// Celebrity conversations cannot delete messages.
				if("celebrity".equals(conversation.receiverType)){
					showNotice(
								getString(R.string.feature_not_supported),
								49, false, 0);
					clearSelection();
				}else if (selectedMessage.getMessageId() == 0
						|| AppUtils
								.isNetworkAvailable2(getApplicationContext())) {
					hideAttachmentMenu();
					clearSelection();
					Engine.getInstance()
							.getNotificationManager()
							.showConfirmDialog(
									getString(R.string.group_button_delete),
									ConversationActivity.this, selectedMessage,
									"Conversation");

				} else {
					showNotice(AppUtils
							.getNetworkStrengthMessage(getApplicationContext()),
							49, false, 0);
				}
			}
		}
	}

	private void applyContactReceivers(
			ArrayList<com.welravo.instavoice.reqbean.ContactIdList> contactIDList) {
		String receiverType = null;
		String receiverId = null;
		ArrayList<String> contactIDs = new ArrayList<String>();
		// Entries with an empty contact or the user's own contact are skipped. When several
		// remain, the last one sets receiverId and receiverType.
		for (com.welravo.instavoice.reqbean.ContactIdList iv : contactIDList) {
			String contact = iv.getContact();
			if (!TextUtils.isEmpty(contact)
					&& !(contact.equalsIgnoreCase(Engine.getInstance()
							.getFrontEnd().getUserContact()))) {
				receiverId = iv.getContact();
				String contactID = iv.getContact_id();
				receiverType = iv.getType();
				contactIDs.add(contactID);
				// The growing ID list is pushed to the group engine on every match, not once after
				// the loop.
				Engine.getInstance().getGroupEngine()
						.updateContactIds(contactIDs);
			}
		}
		// No other participant: the conversation falls back to the user's own notes
		if (receiverId == null) {
			receiverId = Engine.getInstance().getFrontEnd().getUserContact();
			receiverType = "notes";
			conversationType = 3;
		}
		conversation.setReceiverType(receiverType);
		conversation.setReceiverId(receiverId);
		Engine.getInstance().getNotificationManager().setCurrentConversation(conversation);
		Engine.getInstance().getNotificationManager()
				.setLaunchSource(1);
	}

	/**
	 * All of the work below runs only when chatList is non-empty; an empty or null list leaves the
	 * adapter, the scroll position and the engine untouched.
	 */
	private void loadChatList3(ArrayList<BaseBean> chatList,
			boolean totalRefresh) {
		if(chatList!=null && chatList.size()>0){
			if(chatAdapter ==null){
				if (Engine.debugLog)
				{
					WelravoApp.getAppHelper().debug("loadChatList() : creating list adapter");
				}
				if(showFavouritesOnly){
					ArrayList<BaseBean> favMsg = new ArrayList<BaseBean>();
					for (int i = 0; i < chatList.size(); i++) {
						MessageBean tmpBeab =  (MessageBean)chatList.get(i);
						if (tmpBeab.getLikedStatus() == 1)
							favMsg.add(tmpBeab);
					}
					chatAdapter = new ConversationListAdapter(ConversationActivity.this, favMsg, null, getScreenWidth(), ConversationActivity.this ,itemClickListener, itemLongClickListener, conversationType);
				}else{
					chatAdapter = new ConversationListAdapter(ConversationActivity.this, chatList, null, getScreenWidth(), ConversationActivity.this ,itemClickListener, itemLongClickListener, conversationType);
				}
				messageList.setAdapter(chatAdapter);
				chatAdapter.notifyDataSetChanged();
			}else{
				if (Engine.debugLog)
				{
					WelravoApp.getAppHelper().debug("loadChatList() : reusing list adapter");
				}
				
			
			
			chatAdapter.setMessageList(Engine.getInstance().getNotificationManager()
					.getCurrentMessages());

			ArrayList<BaseBean> likedMsg = new ArrayList<BaseBean>();

			for (int i = 0; i < chatList.size(); i++) {
				MessageBean tmpBeab =  (MessageBean)chatList.get(i);
				if (tmpBeab.getLikedStatus() == 1)
					likedMsg.add(tmpBeab);
			}

			if(showFavouritesOnly){
				List<BaseBean> msgList = null;
				msgList = chatAdapter.getMessageList();
				chatAdapter.setMessageList(likedMsg);
				chatAdapter.notifyDataSetChanged();
				if(refreshTask != null){
					// The scroll target is the size of the list the adapter held before the swap,
					// so the view moves to where the old content ended. It is skipped while a
					// pull-to-refresh is in progress or when totalRefresh is false.
					if(!refreshTask.isRefreshing() && totalRefresh)
						smoothScrollList(msgList !=null ?msgList.size():0);

				}else{
					if(totalRefresh)
						smoothScrollList(msgList !=null ?msgList.size():0);
				}

			}else{

				List<BaseBean> msgList = null;
				msgList = chatAdapter.getMessageList();
				chatAdapter.setMessageList(chatList);
				chatAdapter.notifyDataSetChanged();
				if(refreshTask != null){
					if (!refreshTask.isRefreshing() && totalRefresh)
						smoothScrollList(msgList != null ? msgList.size() : 0);
				}else{
					if(totalRefresh)
						smoothScrollList(msgList !=null ?msgList.size():0);
				}


			}
		}
		
		Engine.getInstance().getMessageEngine()
				.requestUpdate(5);

		chatAdapter.notifyDataSetChanged();
		// Whatever list was set above, the adapter finishes holding the notification manager's
		// current messages.
		chatAdapter.setMessageList(Engine.getInstance().getNotificationManager()
				.getCurrentMessages());

		if (isPublic && (chatList.size() > 0)) {
			// One-shot delayed redraw 200 ms after the first non-empty load; isPublic is cleared
			// so later loads do not repeat it.
			uiHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					chatAdapter.notifyDataSetChanged();
					
				}
			}, 200);
			isPublic =false;
		}

		}
	}

	private void showLeaveGroupDialog(final boolean showProfileUponDismiss) {
		AlertDialog.Builder alertDialog = u();
		// The dialog cannot be dismissed by back or an outside tap, so one of the two buttons
		// always runs.
		alertDialog.setCancelable(false);
		alertDialog.setTitle(getString(R.string.leave_group_title));
		alertDialog.setMessage(getString(R.string.leave_group_message));
		alertDialog.setPositiveButton(
						getString(R.string.leave_group_postive_btn),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The leave request is sent only with a network; otherwise only a
								// notice is shown.
								if (AppUtils
										.isNetworkAvailable2(getApplicationContext())) {
									dialog.dismiss();

									showStatus(getString(R.string.loading));
									Engine.getInstance()
											.getCallEngine()
											.updateGroupMembership(groupUpdate.groupId,
													groupUpdate.displayName,
													String.valueOf(Engine
															.getInstance()
															.getFrontEnd()
															.getUserId()),
													"l", "iv");
								}else{
									showNotice(
											AppUtils.getNetworkStrengthMessage(getApplicationContext()),
											49, false, 0);
								}


							}
						});

		alertDialog.setNegativeButton(
				getString(R.string.leave_group_negative_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// On cancel, either the profile is opened or the header views are made
						// clickable again.
						if (showProfileUponDismiss) {
							handleProfileClick();
						} else {
							actionLayout2.setClickable(true);
							attachButton.setClickable(true);
							avatarView2.setClickable(true);
							callLayout.setClickable(true);
						}
					}
				});
		// Only one chooser dialog is kept; a shown one is dismissed before the reference is
		// replaced.
		if (chooserDialog != null && chooserDialog.isShowing()) {
			chooserDialog.dismiss();
		}
		chooserDialog = alertDialog.create();
		chooserDialog.show();

	}

	/**
	 * x and y are screen coordinates, and both edges are inclusive. A view at (10,20) with width
	 * 100 accepts x from 10 to 110.
	 */
	private boolean isPointInView(View v, int x, int y) {
		int pos[] = new int[2];
		v.getLocationOnScreen(pos);
		int ax = pos[0];
		int ay = pos[1];
		int a_width = v.getWidth();
		int a_height = v.getHeight();
		if (x >= ax && x <= (ax + a_width) && y >= ay && y <= (ay + a_height)) {
			return true;
		}
		return false;
	}

	private boolean checkEngineResponse(ChatResult chatResult) {
		boolean flag = false;
		if (chatResult != null) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().info(
						"checkEngResp() : engine response code : "
								+ chatResult.responseCode);

			}
			// Only code 100 replaces messages and returns true. Codes -10005 and 101 only change
			// the empty-view text, and any other code just refreshes visibility.
			if (chatResult.responseCode == 100) {
				messages = chatResult.items;
				// The list may come back null; messageCount then keeps its old value.
				if(messages != null)
				messageCount = messages.size();
				loadImageList();
				flag = true;
			} else if (chatResult.responseCode == -10005) {
				emptyChatView.setText(getString(R.string.no_messages));
			} else if (chatResult.responseCode == 101) {
				emptyChatView.setText(getString(R.string.loading));
			}
			updateChatViewVisibility();
		} else {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().info(
						"checkEngResp() : engine response null  ");

			}

		}
		return flag;
	}

	/**
	 * The popup is checked first; the result is true if either the popup or the dialog is showing.
	 */
	private boolean isPopupShowing()
	{
		if ((attachPopup != null) && (attachPopup.isShowing()))
		{
			return attachPopup.isShowing();
		} else if ((dialog != null) && (dialog.isShowing()))
		{
			return dialog.isShowing();
		} else return false;
	}

	private void hideAttachmentMenu() {
		if (bottomPanel != null) {
			if (bottomPanel.getVisibility() == View.VISIBLE) {
				bottomPanel.setVisibility(View.GONE);
			}
			setIconResource(tabIcon, R.drawable.attachment);
		}

	}

	private void processInterruptMessages() {
		String interuptAudioMesg = Engine.getInstance().getFrontEnd()
				.getInterruptedAudioMessage();
		String interuptTextMesg = Engine.getInstance().getFrontEnd()
				.getInterruptedTextMessage();
		if(Engine.debugLog){
		WelravoApp.getAppHelper().debug(
				"processInteruptMessages() : interuptAudioMesg :: "
						+ interuptAudioMesg + " interuptTextMesg ::  "
						+ interuptTextMesg);
		}

		if (!TextUtils.isEmpty(interuptAudioMesg)) {
			sendInterruptedMessage2(interuptAudioMesg);
		}
		if (!TextUtils.isEmpty(interuptTextMesg)) {
			setInterruptedTextMessage2(interuptTextMesg);
		}
	}

	private void limitInputLength() {

		InputFilter[] FilterArray = new InputFilter[1];
		// Caps typed input at 8000 characters. The cursor is then put at the end of any existing
		// text.
		FilterArray[0] = new InputFilter.LengthFilter(
				8000);
		messageInput.setFilters(FilterArray);
		Selection.setSelection(messageInput.getText(), messageInput.getText()
				.length());
	}
	
	private void handleIncomingIntent() {
		Intent startIntent = getIntent();
		String countryCodeup = startIntent.getStringExtra("annotation");
		String filePath = startIntent.getStringExtra("storeMessage");
		int videoDuration = startIntent.getIntExtra("duration", 0);
		String ivUserId = startIntent.getStringExtra("IV_USER_ID");
		// The extra is removed after reading, so a later read of this intent finds no user ID.
		startIntent.removeExtra("IV_USER_ID");
		sendImageMessage(AppUtils.createMessageBean(filePath,
				videoDuration, countryCodeup, ivUserId,
				conversation.receiverType, conversationType));
	}

	private void resetSendFlags() {
		inRefresh = false;
		isGroup = false;
	}
	
	private void refreshAttachmentViews() {
		View.OnClickListener listener;
		// Until isReady() is true the camera and attachment rows get a null listener, so taps on
		// them do nothing.
		if (isReady()) {
			listener = clickListener;
		} else {
			listener = null;
		}
		cameraContainer.setOnClickListener(listener);
		attachmentContainer.setOnClickListener(listener);

		avatarOne.setImageDrawable(BitmapCache.getIconDrawable(
				R.drawable.camera, this));

		tabIcon.setImageDrawable(BitmapCache.getIconDrawable(
				R.drawable.attachment, getApplicationContext()));

	}
	
	private void updateRecordButtons(){
		
		try {
			// Celebrity conversations hide the input bar and record button. INVISIBLE keeps their
			// layout space.
			if("celebrity".equals(conversation.receiverType)){
				bottomBar.setVisibility(View.INVISIBLE);
				recordButton.setVisibility(View.INVISIBLE);
			}else{
				bottomBar.setVisibility(View.VISIBLE);
				recordButton.setVisibility(View.VISIBLE);
			}
			// 0 is View.VISIBLE.
			keypadContainer.setVisibility(0);
		} catch (Exception e) {
			
		}
	
	}
	
	private void hideRecordPanel() {
		// Runs 150 ms later. The record button margin is reset only if the emoji panel was still
		// visible, and then the panel is hidden and the window goes back to resize mode for the
		// keyboard.
		messageInput.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(emojiPanel.getVisibility() == View.VISIBLE){
					
					RelativeLayout.LayoutParams recordLayout = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
					recordLayout.bottomMargin = (int) getResources().getDimension(R.dimen.record_btn_default_margin);
					recordButton.setLayoutParams(recordLayout);
				
				}
				emojiPanel.setVisibility(View.GONE);
				 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		}, 150);
		
	}
	
	private void showKeyboard() {
		// Runs 200 ms later, and hideRecordPanel adds 150 ms more, so the emoji panel closes about
		// 350 ms after the call.
		messageInput.postDelayed(new Runnable() {
			
			@Override
			public void run() {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(messageInput, 0);
				bottomBar.setVisibility(View.VISIBLE);
				attachmentLayout.setVisibility(View.GONE);
				hideRecordPanel();
			}
		},200);
		
	}
	

	private void hideRecordPanelNow() {
		// A delay of 0 still runs on a later pass of the message loop, not inside this call.
		messageInput.postDelayed(new Runnable() {

			@Override
			public void run() {

				emojiPanel.setVisibility(View.GONE);
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		}, 0);

	}

	private void showKeyboardNow() {
		// Same steps as showKeyboard without the delays; the panel is hidden through the
		// zero-delay variant.
		messageInput.postDelayed(new Runnable() {

			@Override
			public void run() {

				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(messageInput, 0);
				bottomBar.setVisibility(View.VISIBLE);
				attachmentLayout.setVisibility(View.GONE);
				hideRecordPanelNow();
			}
		}, 0);

	}
}
