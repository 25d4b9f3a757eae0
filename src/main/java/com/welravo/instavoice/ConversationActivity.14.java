package com.welravo.instavoice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.adapter.ConversationListAdapter;
import com.welravo.instavoice.adapter.FriendsListAdapter;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.GroupUpdateDisplayBean;
import com.welravo.instavoice.beans.InviteFriendBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.receiver.VoipCallInfoReceiver;
import com.welravo.instavoice.respbeans.DeleteMsgResponse;
import com.welravo.instavoice.respbeans.DownloadVoiceResp;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.respbeans.PostOnWallResponse;
import com.welravo.instavoice.respbeans.SendMessageResponse;
import com.welravo.instavoice.respbeans.TranscribeMsgRespBean;
import com.welravo.instavoice.respbeans.UpdateGroupResponse;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioPlaybackHost;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.views.ConvVoiceBarComponent;
import java.util.ArrayList;

/**
 * Chat screen for one conversation. It reacts to engine events in handleEvent and acts as the
 * audio playback host for voice bubbles in the list.
 */
@SuppressLint("NewApi")
public class ConversationActivity extends BaseActivity implements
		TabHost.OnTabChangeListener, StatusListener, AudioPlaybackHost {

	/**
	 * Kept as a String so it can be passed straight on as a request parameter.
	 */
	public static String defaultLimit = "25";
	public static int maxLength = 300;
	public static boolean autoScrollEnabled = true;
	public static int defaultCount = 2;
	public static boolean isActive = true;
	/**
	 * Same order as shareIcons, with one extra blog entry at the end. Index-based lookups must
	 * match whichever array is used.
	 */
	static int[] shareIconsWithBlog = { R.drawable.share_via_app,
			R.drawable.fb_share_disable, R.drawable.tw_share_disable,
			R.drawable.blog_disable };
	static int[] shareIcons = { R.drawable.share_via_app,
			R.drawable.fb_share_disable, R.drawable.tw_share_disable };
	protected boolean sdCardMounted;
	Dialog confirmDialog;
	private ImageView currentPlayIcon;
	private final int bubbleMargin;
	private final int bubbleWidth;
	private final int animDuration;
	public View.OnTouchListener touchListener;
	public View.OnClickListener itemClickListener;
	public View.OnLongClickListener itemLongClickListener;
	public ArrayList<String> imagePaths;
	public Handler uiHandler;
	Long unreadCount;
	Dialog noNetDialog;
	private String currentTag;
	private boolean attachmentMenuShown;
	private TextView emptyTextView;
	private TextWatcher inputWatcher;
	private LinearLayout countLayout;
	private ImageView countIcon;
	private RelativeLayout bottomBar;
	private boolean isPaused;
	private Dialog callDialog;
	public Handler uiHandler2;
	private VoipCallInfoReceiver voipReceiver;
	private int messageCount;
	private ConversationListAdapter chatAdapter;
	private ConversationBean conversation;
	private ArrayList<BaseBean> messages;
	private boolean inRefresh;
	private int conversationType;
	private GroupInfoBean groupInfo;
	private GroupUpdateDisplayBean groupUpdate;
	private String caption2;
	private boolean audioPlaying;
	private boolean isFlagged;
	private boolean audioPendingPlay;
	private long lastActionTime;
	private FriendsListAdapter inviteAdapter;
	private ArrayList<String> inviteNumbers;
	private boolean downloadStarted;
	/**
	 * -1 means no voice bar is tracked, and pausePlayback then searches the list by
	 * playingMessageId.
	 */
	private int activeVoiceBarIndex;
	private boolean hasSharedFlag;
	private boolean isPublic;
	private boolean isDelayed;
	private long playingMessageId;
	private boolean chatBlocked;
	private PermissionManager.PermissionCallback listenerHandle;

	/**
	 * A voice message still downloading (audioPendingPlay) counts as playing, so callers can stop
	 * it before the audio starts.
	 */
	@Override
	public boolean isPlaying() {
		return audioPendingPlay || audioPlaying;
	}

	@Override
	public boolean pausePlayback() {
		// Audio is actually playing: reset the bubble icon and rewind the playback state to the
		// helper's current position.
		if (audioPlaying) {
			if (activeVoiceBarIndex != -1) {

				currentPlayIcon = findLikeImage(activeVoiceBarIndex, isDelayed);
				if (currentPlayIcon != null)
					currentPlayIcon.setImageResource(R.drawable.audio_play);
			}
			resetVoicePlayback(playbackHelper.getPosition());
		} else {
			// Nothing is audible yet. Clear the pending request so a download finishing later in
			// handleEvent case 6 does not start playback.
			audioPendingPlay = false;
			playbackHelper.stop();

			if (activeVoiceBarIndex == -1) {
				// Every entry in messages is cast to MessageBean, and messageCount must not exceed
				// messages.size().
				for (int index = 0; index < messageCount; index++) {
					MessageBean bean = (MessageBean) messages.get(index);
					if (bean != null
							&& playingMessageId == bean
									.getMessageId()) {
						ConvVoiceBarComponent voiceBar = findVoiceBar(index);
						// Set as soon as the message matches, even if its bar is off screen, so
						// the progress callbacks below are kept.
						activeVoiceBarIndex = index;
						if (voiceBar != null) {
							// stopPlayback returns the played duration, which is stored on the
							// bean so playback can resume from there.
							bean.voicePlayDuration = voiceBar
									.stopPlayback(uiHandler2, false);
						}
						break;
					}
				}

			} else {
				MessageBean bean = (MessageBean) messages.get(activeVoiceBarIndex);
				ConvVoiceBarComponent voiceBar = findVoiceBar(activeVoiceBarIndex);
				if (voiceBar != null) {
					bean.voicePlayDuration = voiceBar.stopPlayback(
							uiHandler2, false);
				}

			}

			// No bubble owns the progress updates, so drop them from the handler to stop stale UI
			// ticks.
			if (activeVoiceBarIndex == -1) {
				ConvVoiceBarComponent.removeProgressCallbacks(uiHandler2);
			}
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
		}
		// Always reports success, whichever branch ran.
		return true;

	}

	@Override
	public AudioPlayer getAudioController() {
		return getAudioPlayer();
	}

	/**
	 * This host does not expose a MediaPlayer, position or file. Playback goes through
	 * getAudioController.
	 */
	@Override
	public MediaPlayer getMediaPlayer() {
		return null;
	}

	@Override
	public int getCurrentPosition() {
		return 0;
	}

	@Override
	public String getCurrentFile() {
		return null;
	}

	/**
	 * Registered with the app-context LocalBroadcastManager, so only broadcasts sent inside this
	 * process arrive. Pair each call with unregisterVoipCallReceiver, because a second call
	 * replaces voipReceiver without unregistering the first.
	 */
	protected void registerVoipCallReceiver() {
		voipReceiver = new VoipCallInfoReceiver(
				ConversationActivity.this);
		IntentFilter broadcastIntFilter = new IntentFilter();
		broadcastIntFilter.addAction("ActionVoipCallInit");
		broadcastIntFilter.addAction("ActionVoipCallAccepted");
		broadcastIntFilter.addAction("ActionVoipCallCompleted");
		broadcastIntFilter.addAction("ActionVoipCallSpeakerMode");
		LocalBroadcastManager.getInstance(WelravoApp.getAppContext())
				.registerReceiver(voipReceiver, broadcastIntFilter);
	}

	protected void unregisterVoipCallReceiver() {
		if (voipReceiver != null) {
			LocalBroadcastManager.getInstance(WelravoApp.getAppContext())
					.unregisterReceiver(voipReceiver);
			// Cleared so a repeated unregister is a no-op.
			voipReceiver = null;
		}
	}

	public void showMessage(int type, String... extras) {
		// Type 1 also marks that a share was requested before the permission result returns.
		chatBlocked = false;
		if (type == 1) {
			hasSharedFlag = true;
		}
		PermissionManager.requestPermissions(type, this, listenerHandle, extras);
	}

	@Override
	protected void applyInitialState(Bundle savedInstanceState) {
		screenType = 5;
	}

	@Override
	public void handleEvent(Message msg) {
		if (msg == null) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().debug("hanleEvent : ENTER: null msg");
			return;
		}

		super.handleEvent(msg);

		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug("handleEvent() : ENTER");
			WelravoApp.getAppHelper().info("handleEvent() : EventType= " + msg.what);
			WelravoApp.getAppHelper().info("handleEvent() : respCode= " + msg.arg1);
			WelravoApp.getAppHelper().info("handleEvent() : respBean= " + msg.obj);
		}
		DownloadVoiceResp resp;
		PostOnWallResponse postOnWallResponse;
		DeleteMsgResponse deleteMsgResponse;
		UpdateGroupResponse updateGroupResp;
		SendMessageResponse sendTextResp;
		boolean reloadFresh;
		TranscribeMsgRespBean transMsgResp;

		switch (msg.what) {
		case 3:
		case 4:
		case 5:
		case 39:
		case 42:
		case 43:
		case 64:
		case 69:
		case 126:
		case 141:
		case 149:
		case 152:
		case 153:
			// These events reload the list from scratch. The group at case 48 reloads without a
			// fresh start.
			reloadFresh = true;
			break;
		case 6: {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().debug("handleEvent() : Enter");
			resp = (DownloadVoiceResp) msg.obj;
			if (resp != null) {
				long msgId = resp.getMsgId();
				if (messages != null) {
					// The download belongs to a message the user is no longer waiting on. Only
					// hide its progress; do not play it.
					if (playingMessageId != msgId) {
						hideDownloadProgress(msgId);
						return;
					}
					// When isFlagged, the bubble is looked up by lastActionTime rather than by the
					// downloaded id.
					long msgIdToSearch = isFlagged ? lastActionTime
							: msgId;

					messageCount = messages.size();
					// The pending request is cleared before searching, so it ends even when no
					// bubble matches.
					audioPendingPlay = false;
					for (int index = 0; index < messageCount; index++) {
						MessageBean bean = (MessageBean) messages
								.get(index);
						if (bean != null
								&& msgIdToSearch == bean
										.getMessageId()) {
							if (ensureShareable(msg.arg1)) {
								// Content type "i" goes through playMessage. Other types are
								// transcribed if downloadStarted is set, or played otherwise.
								if ("i".equals(bean.messageContentType)) {
									playMessage(index);
								} else {
									if (downloadStarted) {
										transcribeMessage(bean);
									} else {
										playDownloadedVoice2(bean,
												index);
									}
								}
							}
							return;
						}
					}
				}
				return;
			}
			// A null response means the download failed. A negative size means storage could not
			// be read, and under 2 MB is reported as low memory. Otherwise the file is taken to be
			// gone.
			long availableSize = AppUtils
					.getAvailableStorageMb();
			if (availableSize < 0) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().debug(
							"Error occurred while reading memory");
			} else if (availableSize < 2) {
				showToast(getString(R.string.low_memory),
						Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 2);

			} else {
				showToast(getString(R.string.message_deleted),
						Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 2);
			}
			// Any exception while hiding the progress is swallowed so the handler always returns
			// normally.
			try {
				hideDownloadProgress(playingMessageId);
			} catch (Exception e) {

			}
			return;
		}
		case 22:
			if (conversationType == 3)
				emptyTextView.setText(getString(R.string.my_notes) + " ("
						+ Engine.getInstance().getNotificationManager().getNotesCount() + ")");
			// 100 is the success code. A post-on-wall response can still carry status "error", and
			// its reason text selects a Facebook, Twitter or generic message.
			if (msg.arg1 == 100) {
				postOnWallResponse = (PostOnWallResponse) msg.obj;
				if (postOnWallResponse == null)
					return;
				if (postOnWallResponse.getStatus().equals("error")) {
					String errorReason = postOnWallResponse.getError_reason();
					String errorText;
					if (errorReason.contains("Facebook")) {
						errorText = getString(R.string.auth_error) + " "
								+ getString(R.string.fb_account);
					} else if (errorReason.contains("Twitter")) {
						errorText = getString(R.string.auth_error) + " "
								+ getString(R.string.twitter_friend);
					} else {
						errorText = getString(R.string.generic_error);
					}
					showToast(errorText, Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
				}
			}
			loadChatList2(false);
			loadImageList();
			return;
		case 24: {
			if (ensureShareable(msg.arg1)) {
				if (msg.obj != null) {
					deleteMsgResponse = (DeleteMsgResponse) msg.obj;
					if (deleteMsgResponse.getStatus().equalsIgnoreCase(
							"ok")) {
						// A null revoke flag is treated like false, so a plain delete shows the
						// toast and a revoke stays silent.
						if (deleteMsgResponse.getIsRevoke() == null
								|| !deleteMsgResponse.getIsRevoke())
							showToast(getString(R.string.msg_deleted),
									Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
						loadChatList2(false);
					} else {
						loadChatList2(false);
						// error 96 is not reported to the user
						if (deleteMsgResponse.getError_code() != 96) {
							showDeleteResult(msg.obj);
						}
					}
				} else {
					loadChatList2(false);
				}

			} else {
				loadChatList2(false);
				showDeleteResult(msg.obj);

			}

		}
			return;
		case 38:
			// Only after the screen was paused. inRefresh is held true for the duration of the
			// reload.
			if (isPaused) { // Fresh Launch after back press
				inRefresh = true;
				loadConversationFromIntent();
				isPaused = false;
				inRefresh = false;
			}
			return;
		case 48:
		case 49:
		case 85:
		case 91:
		case 92:
			reloadFresh = false;
			break;
		case 52:
			if (ensureShareable(msg.arg1))
				showToast(getString(R.string.invitation_sent),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
			return;
		case 60:
		case 66:
		case 67:
			if (conversationType == 3)
				emptyTextView.setText(getString(R.string.my_notes) + " ("
						+ Engine.getInstance().getNotificationManager().getNotesCount() + ")");
			// Only event 67 asks for a fresh reload.
			loadChatList2(msg.what == 67);
			loadImageList();
			return;
		case 113:
			resetInputPanel();
			if (msg.arg1 == 100) {

				hideAttachmentMenu();
				if (isPopupShowing()) {
					clearSelection();
				}

				loadChatList2(false);
				if (conversationType == 3)
					emptyTextView.setText(getString(R.string.my_notes) + " ("
							+ Engine.getInstance().getNotificationManager().getNotesCount() + ")");

			} else if (msg.arg1 == -10006) {
				showToast(getResources().getString(R.string.net_not_available),
						Gravity.TOP, false, 0);
			} else {
				showToast(getResources().getString(
						R.string.inside_loadind_older_messages_response),
						Gravity.TOP, false, 1);
			}
			return;
		case 120:
			showCallDialog();
			return;
		case 127:
			if (msg.arg1 == -10009) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().debug("handleEvent() : Image not found");
				showToast(getResources().getString(R.string.image_not_found),
						Gravity.BOTTOM, false, 1);
			}
			// falls through
		case 148:
			clearSelection();
			reloadFresh = true;
			break;
		case 128:
			if (chatAdapter != null) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().debug("handleEvent() : reached Refresh image UI");
				chatAdapter.notifyDataSetChanged();
			} else {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().debug("handleEvent() : reached Refresh image UI. listAdapter is null");
			}
			loadImageList();
			return;
		case 129:
			if (ensureShareable(msg.arg1)) {
				groupInfo = Engine.getInstance().getMessageEngine().getGroupInfo();

				if (groupInfo != null
						&& groupInfo.groupMembersList.size() > 0) {
					showGroupMembersDialog(groupInfo);

				}
			}
			return;
		case 132:
			// The screen is finished whether or not leaving the group succeeded. Only "ok" opens
			// HomeActivity on tab 2.
			updateGroupResp = (UpdateGroupResponse) msg.obj;
			if (!TextUtils.equals(updateGroupResp.getStatus(), "ok")) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().debug("handleEvent() :: EventType.LEAVE_GROUP:: updateGroupResp not ok");
			} else {
				Intent listConversationIntent = new Intent(this, HomeActivity.class);
				listConversationIntent.putExtra("selectedTab", 2);
				startActivity(listConversationIntent);
			}

			this.finishScreen();
			return;
		case 133:
			caption2 = Engine.getInstance().getSettingsManager().getUserStatus();
			// Any status other than empty or "a" hides the input bar and the count icon.
			if (!TextUtils.isEmpty(caption2) && !"a".equals(caption2)) {
				bottomBar.setVisibility(View.INVISIBLE);
				countIcon.setVisibility(View.INVISIBLE);
			}
			return;
		case 145:
			if (chatAdapter != null) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().debug("handleEvent() : SAVE_TRANSCRIPTION");
				chatAdapter.notifyDataSetChanged();
			}

			return;
		case 151:

			// Progress callbacks are removed before the audio state is reset, so no tick runs
			// against reset fields.
			ConvVoiceBarComponent.removeProgressCallbacks(uiHandler2);

			resetAudioState();
			return;
		case 166:
		{
			if (ensureShareable(msg.arg1)) {
				if (msg.obj != null) {
					transMsgResp = (TranscribeMsgRespBean) msg.obj;
					// Trans status "c" marks the transcription complete and selects that message
					// in the list.
					if (chatAdapter != null && "c"
							.equals(transMsgResp.getTrans_status()))
						chatAdapter.setSelectedMessageId(transMsgResp
								.getMsg_id());
					if ("error".equals(transMsgResp.getStatus())) {

						// Error code 111 means the user has no credits. Other errors are shown
						// only if a retry is allowed.
						if (transMsgResp.getErr_code() == 111) {

							// no credits
							showToast(getString(R.string.trans_insufficient_credits_msg),
									Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
						} else if (transMsgResp.isRetry_on_error()) {
							showToast(getString(R.string.unable_to_process_transcription_toast_msg),
									Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
						}
					}

					int creditCharge = transMsgResp
							.getCredit_charge();
					// The charge toast is shown only for a positive charge on a pending retry.
					if (creditCharge > 0 && transMsgResp.retry_pending) {

						showToast(getString(R.string.credits_charged_toast_msg,
								creditCharge), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
					}
				}
			} else {
				showToast(getString(R.string.unable_to_transcribe_toast_msg),
						Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
			}
			loadChatList2(false);
		}
			return;
		case 167:
			if (msg != null && msg.obj != null) {
				transMsgResp = (TranscribeMsgRespBean) msg.obj;
				if (transMsgResp != null) {
					if ("c".equals(transMsgResp.getTrans_status()) && chatAdapter != null)
						chatAdapter.setSelectedMessageId(transMsgResp.getMsg_id());
					else if ("e".equals(transMsgResp.getTrans_status()) && transMsgResp.isRetry_on_error()) {
						showToast(getString(R.string.unable_to_process_transcription_toast_msg),
								Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
					} else if ("error".equals(transMsgResp.getStatus())) {
						if (transMsgResp.isRetry_on_error()) {
							showToast(getString(R.string.unable_to_process_transcription_toast_msg),
									Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
						}
					}
				}
			}

			loadChatList2(false);
			return;
		default:
			return;
		}

		// Shared tail for the events that broke out of the switch above.
		if (conversationType == 3)
			emptyTextView.setText(getString(R.string.my_notes) + " ("
					+ Engine.getInstance().getNotificationManager().getNotesCount() + ")");

		// Both -10011 and -10010 mean the SMS quota was exceeded.
		if (msg.arg1 == -10011 || msg.arg1 == -10010)
			showToast(getString(R.string.sms_quota_exceeded), Gravity.TOP, false, 1);

		if (msg.obj instanceof SendMessageResponse) {
			sendTextResp = (SendMessageResponse) msg.obj;
			if (Engine.debugLog)
				WelravoApp.getAppHelper().debug("Error code : " + sendTextResp.getErr_code());
			{
				if (sendTextResp.getError_code() == 84) {
					showToast(getString(R.string.not_group_member),
							Gravity.BOTTOM, false, 1);
				} else if (sendTextResp.getError_code() == 10) {
					showToast(getString(R.string.ring_mc_cannot_be_sent_to_grp_msg),
							Gravity.BOTTOM, false, 1);

				} else if (sendTextResp.getError_code() == 71) {
					checkQuota();
				}

				if (sendTextResp != null && sendTextResp.getMsgs().size() > 0) {
					MsgsRes msgs = sendTextResp.getMsgs().get(0);
					if (msgs != null && msgs.isContact_ids_changed()
							&& "s".equals(msgs.getMsg_flow())) {
						// For "mc" and "vsms" messages this returns early, so isPublic is not set
						// and the list is not reloaded.
						if (msgs.type.equals("mc") || msgs.type.equals("vsms"))
							return; //do not conv to group for mc and group
						else applyContactReceivers(msgs.getContact_ids());
					}

					Boolean insufficientCredits = sendTextResp
							.getInsufficient_credits();
					// Any exception here is swallowed. A null conversation, for example, just
					// skips the credit toasts.
					try {

						// currentTag remembers the receiver already warned. The
						// insufficient-credit toast shows once per receiver until a different one
						// triggers it.
						if (insufficientCredits != null
								&& insufficientCredits
								&& !conversation.receiverId
										.equals(currentTag)) {
							currentTag = conversation.receiverId;
							showToast(getString(R.string.sms_non_iv_group_credit_limt),
									Gravity.TOP, false, 1);
						} else if (!TextUtils
								.isEmpty(sendTextResp.unused_text)) {
							showToast(getString(R.string.credit_remaining)
									+ sendTextResp.unused_text,
									Gravity.TOP, false, 1);
						}
					} catch (Exception e) {

					}

				} else {
					if (Engine.debugLog)
						WelravoApp.getAppHelper().warn("handleEvent() : sendTextResp.getMsgs() size is zero in SendMessageResponse");
				}

			}
		}

		if (msg.what == 39)
			isPublic = true;

		loadChatList2(reloadFresh);
	}

	@Override
	public void onTextReceived(String text) {
		super.onTextReceived(text);
	}

	protected void showInviteDialog(final String friendID,
			String contactName) {
		inviteNumbers = new ArrayList<String>();
		AlertDialog.Builder alert = createAlertBuilder();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View inviteView = inflater
				.inflate(R.layout.dialog_new, null);
		View title = inflater.inflate(R.layout.alert_tittle, null);

		TextView mainTitle = (TextView) title
				.findViewById(R.id.custom_alert_tittle_main);
		TextView subTitle = (TextView) title
				.findViewById(R.id.custom_alert_tittle_sub);
		subTitle.setText(R.string.charges_apply);

		ListView listView = (ListView) inviteView.findViewById(R.id.lv_invitefrnd);

		// The contact name is used in the title only for a valid phone number with a non-empty
		// name. Otherwise the raw id is shown.
		if (AppUtils.isValidPhoneNumber(friendID)
				&& !TextUtils.isEmpty(contactName)) {
			mainTitle.setText(getResources().getString(
					R.string.invite_heading_sms, contactName));
		} else {
			mainTitle.setText(getResources().getString(
					R.string.invite_heading_sms, friendID));
		}

		subTitle.setText(getResources()
				.getString(R.string.charges_apply_sms));

		inviteNumbers.add(friendID);

		InviteFriendBean friendBean = new InviteFriendBean();
		friendBean.friendName = friendID;
		friendBean.friendNumber = contactName;
		friendBean.friendId = "tel";
		ArrayList<InviteFriendBean> bean = new ArrayList<InviteFriendBean>();
		bean.add(friendBean);

		inviteAdapter = new FriendsListAdapter(getApplicationContext(), bean);
		listView.setAdapter(inviteAdapter);

		alert.setView(inviteView);
		alert.setCustomTitle(title);

		alert.setCancelable(true)
				.setPositiveButton(
						getResources().getString(R.string.send_and_continue),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								// Only the first number is sent. The list is cleared whether or
								// not a SIM was ready.
								if (inviteNumbers != null
										&& inviteNumbers.size() > 0) {
									if (AppUtils.isSimReady(ConversationActivity.this)) {
										showToast(getString(R.string.invitation_sent),
												Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);

										Engine.getInstance()
												.getTimeHelper()
												.sendInvitation(inviteNumbers.get(0));

									} else {
										showToast(getString(R.string.sim_not_available),
												Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
									}
									inviteNumbers.clear();
								}

								if (inviteAdapter != null) {
									inviteAdapter = null;
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.cancel_cross),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								if (inviteAdapter != null) {
									inviteAdapter = null;
								}
								dialog.dismiss();

								if (inviteNumbers != null) {
									inviteNumbers.clear();
								}
							}
						});

		// Kept in callDialog so the activity still holds the dialog after this method returns.
		callDialog = alert.create();
		callDialog.show();

	}

}
