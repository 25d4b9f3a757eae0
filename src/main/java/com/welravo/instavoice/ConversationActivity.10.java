package com.welravo.instavoice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.adapter.ConversationListAdapter;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.AudioPlaybackHost;
import com.welravo.instavoice.utility.EmoticonManager;
import com.welravo.instavoice.utility.ExtAudioRecorder;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.views.CircularRecorderView;
import com.welravo.instavoice.views.ConvVoiceBarComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("NewApi")
public class ConversationActivity extends BaseActivity implements TabHost.OnTabChangeListener, StatusListener,
		AudioPlaybackHost {

	public static String defaultLimit = "25";
	public static boolean autoScrollEnabled = true;
	/**
	 * Recording limit in milliseconds. 120000 is 120 seconds.
	 */
	private static int maxRecordingMillis = 120000;
	private static String collapseTag = "collapse";
	private static String expandTag = "expand";
	/**
	 * Static, so a single player is shared by every instance of this activity.
	 */
	private static MediaPlayer mediaPlayer = new MediaPlayer();
	private static int playbackPosition = 0;

	public static boolean actionsEnabled = true;

	private final int menuSpacing;
	private final int bubbleMargin;
	private final int cameraRequestCode;
	private final int animDuration;
	private final int bubbleWidth;
	public View.OnClickListener itemClickListener;
	public View.OnLongClickListener itemLongClickListener;
	Long selectedId;
	RelativeLayout rootLayout;
	View overlayView;
	EmoticonManager attachmentHelper;
	Dialog activeDialog;

	TextView headerTitle;
	TextView statusText;
	int recordedDuration;
	String pendingText;
	int playingPosition;
	boolean currentIsSender;

	protected boolean sdCardMounted;
	private TextView attachButton;
	private ImageView avatarView2;
	private TextView durationLabel;
	private LinearLayout callLayout;
	private LinearLayout actionLayout2;
	private LinearLayout optionsLayout;
	private AlertDialog confirmDialog2;
	private RelativeLayout attachmentLayout;
	private RelativeLayout bottomBar;
	private EditText messageInput;
	private ExtAudioRecorder audioRecorder;
	private ListView messageList;
	private int screenHeight;
	private CircularRecorderView recorderView;
	private int recordTicks;
	private Dialog callDialog;
	public Handler uiHandler2;
	Runnable hideRunnable;
	private int messageCount;
	private ConversationListAdapter chatAdapter;
	private String chatTitle;
	private int chatIndex;
	private ConversationBean conversation;
	private ProfileBean profile;
	private ArrayList<BaseBean> messages;
	private TextView counterLabel;
	private MessageBean selectedMessage;
	private int conversationType;
	private boolean showFavouritesOnly;
	private PowerManager.WakeLock wakeLock;
	private PowerManager powerManager;
	private boolean isOnline;
	private boolean isDateVisible;
	private ImageView tabIcon;
	private RelativeLayout emojiPanel;
	private int fillColor;
	private boolean audioPendingPlay;
	Runnable delayedTask;
	private int activeVoiceBarIndex;
	final Runnable updateTask;
	private long playingMessageId;
	Runnable autoStopTask;

	private void openLocationShare() {
		if (!Engine.getInstance().getAppState().isLocationEnabled()) {
			showToast(getString(R.string.device_location_disabled),
					Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
		} else {

			// With Play Services available, the map screen opens for a result with request code 7.
			// Otherwise the location is shared straight away through the app state.
			if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getBaseContext()) == ConnectionResult.SUCCESS) {
				Intent intent = new Intent(this,
						LocateInGoogleMap.class);
				intent.putExtra(LocateInGoogleMap.modeExtra, 1);
				intent.putExtra("rec_id", conversation.receiverId);
				intent.putExtra("rec_type", conversation.receiverType);
				startActivityForResult(intent, 7);
			} else {
				Engine.getInstance().getAppState().shareLocation(conversation.receiverId,
						conversation.receiverType, getApplicationContext(), "loc_share", null);

			}


			// The call dialog is dismissed in both branches.
			if (callDialog != null && callDialog.isShowing()) {
				callDialog.dismiss();
			}
		}
	}

	private void handleProfileClick() {
		callLayout.setClickable(false);
		actionLayout2.setClickable(false);
		attachButton.setClickable(false);
		avatarView2.setClickable(false);

		// isDateVisible is set before the contact request. While it stays true, later taps return
		// here after the header controls have been disabled.
		if (isDateVisible) {
			return;
		}
		if (Engine.debugLog)
			WelravoApp.getAppHelper().debug(
					"onClick() : ll_profile clicked");
		// Group receivers ("g") request group info. Other receivers request contact details only
		// when contactId is neither -1 nor -2.
		if (!TextUtils.isEmpty(conversation.receiverId) && conversation.receiverType.equals("g")) {
			requestGroupInfo();
		} else if (profile.contactId != -1 && profile.contactId != -2
				&& !isDateVisible) {
			isDateVisible = true;
			// The static key is set before the request is issued.
			ProfileContactInfo.ownIdKey = "" + conversation.receiverId;
			Engine.getInstance().getMessageEngine()
					.requestContactDetails(String.valueOf(profile.contactId));
		}
	}

	private void toggleLike() {
		if (selectedMessage != null) {
			int like = selectedMessage.getLikedStatus();
			// A liked status of 1 turns the action into unlike; any other value means like.
			if (like == 1) {
				selectedMessage.setActionType(getString(R.string.unlike));
			} else {
				selectedMessage.setActionType(getString(R.string.like));
			}
		}
		hideAttachmentMenu();
		// clearSelection resets the adapter selection, but the selectedMessage field is kept for
		// the action call below.
		clearSelection();
		Engine.getInstance().getNotificationManager()
				.performMessageAction((BaseBean) selectedMessage);
	}

	private MessageBean buildAudioMessage() {
		Date date = new Date();
		MessageBean messageBean = new MessageBean();
		messageBean.setDuration(recordedDuration);
		messageBean.setMediaFormat("");
		messageBean.setMessageLocalPath(pendingText);
		if (conversation.profileBean != null) {
			messageBean.setMessageSenderId(conversation.profileBean.dispName);
		}
		messageBean.setMessageContentType("a");
		messageBean.setMessageDate(date.getTime());
		// Id 0 and the local flag mark a message created on this device and not yet known to the
		// server.
		messageBean.setMessageId(0L);
		messageBean.setMessageFlow("s");
		messageBean.setDownloadStatus(true);
		messageBean.setLocal(true);

		// The message type follows conversationType: 3 gives notes and 4 gives vb. For 31 it is iv
		// when the receiver id is non-empty and not "0", else fb. For 28 the receiver id itself is
		// the type. Anything else gives iv, or notes when the receiver is the current user.
		if (conversationType == 3) {
			messageBean.setMessageType("notes");
		} else if (conversationType == 4) {
			messageBean.setMessageType("vb");
		} else if (conversationType == 31) {
			messageBean.setFriendFBUserId(conversation.getFacebookId());
			if (!TextUtils.isEmpty(conversation.getReceiverId())
					&& !conversation.getReceiverId().equalsIgnoreCase("0")) {
				messageBean.setMessageType("iv");
			} else {
				messageBean.setMessageType("fb");
			}
		} else if (conversationType == 28) {
			messageBean.setMessageType(conversation.getReceiverId());
		} else {
			messageBean.setMessageType("iv");
			if (conversation.getReceiverId().equals(
					Engine.getInstance().getFrontEnd().getUserId())) {
				messageBean.setMessageType("notes");
			}
		}
		messageBean.setMessageState(1);
		messageBean.setLocal(true);

		messageBean.setReceiverId(conversation.getReceiverId());
		messageBean.setReceiverType(conversation.getReceiverType());

		return messageBean;
	}

	private void sendAudioMessage() {
		if (Engine.debugLog) WelravoApp.getAppHelper().info("sendAudioMsg() : ENTER ");
		showFavouritesOnly = false;
		releaseWakeLock();
		MessageBean messageBean2 = buildAudioMessage();
		// A recording of zero duration is neither shown nor sent, but handleLongId still runs.
		if (messageBean2.getDuration() > 0) {
			// The list is created lazily on the first send to an empty conversation.
			if (messages == null) {
				messages = new ArrayList<BaseBean>();
				messageCount = 0;
			}
			messages.add(messageBean2);
			messageCount = messages.size();

			updateChatViewVisibility();
			// The adapter is created on first use. Later sends reuse it and only refresh the data.
			if (chatAdapter == null) {
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().debug(
							"sendAudioMsg() : creating list adapter.");
				}
				chatAdapter = new ConversationListAdapter(
						getApplicationContext(), messages, null,
						getScreenWidth(), this, itemClickListener,
						itemLongClickListener, conversationType);
				messageList.setAdapter(chatAdapter);
			} else {
				chatAdapter.setMessageList(messages);
				chatAdapter.notifyDataSetChanged();
			}
			// Scrolling to size(), one past the last index, brings the list to its end.
			messageList.smoothScrollToPosition(messages.size());

			Engine.getInstance().sendMessage(messageBean2);
			// Sending removes the receiver from the hidden user ids.
			ChatTilesDataMgr.getInstance().removeFromHiddenUserIds(
					messageBean2.receiverId);
		}
		handleLongId(Long.valueOf(1L));
	}
	
	private void showTextInput() {
		if (attachmentHelper.shouldRenderEmoticons()) {
			setIconResource(tabIcon, R.drawable.attach_clip_blue);
			emojiPanel.setVisibility(View.GONE);
		} else {
			setIconResource(tabIcon, R.drawable.texm_msg_keypad_cancel);
		}
		bottomBar.setVisibility(View.VISIBLE);
		attachmentLayout.setVisibility(View.GONE);
		showKeyboardNow();
		messageInput.requestFocus();
	}

	private boolean startRecording() {
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().info("startRecording() : ENTER");
		}
		Engine.getInstance().getFrontEnd().prepareForRecording();
		hideAttachmentMenu();
		resetViewState();
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Transient focus is requested with no listener for the duration of the recording.
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// Any lock left from an earlier recording is released before a new one replaces the field,
		// so the old lock is not left held.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		wakeLock = powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK,
				"DoNotDimScreen");
		// With reference counting off, the single release in releaseWakeLock frees the lock
		// however many times it was acquired.
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();

		// Any playing message is stopped and its progress callbacks removed before the microphone
		// is taken.
		if (AudioPlayer.getInstance().isPlaying()) {
			AudioPlayer.getInstance().stop();
			ConvVoiceBarComponent.removeProgressCallbacks(uiHandler2);
		}
		try {
			// The file name is "record" followed by the current epoch milliseconds, with ".wav"
			// added below, so each recording gets its own file.
			chatTitle = "record" + String.valueOf(System.currentTimeMillis());
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().debug(
						"startRecording() : current recording file name : "
								+ chatTitle);
			}
			if (audioRecorder == null) {
				audioRecorder = ExtAudioRecorder.getInstance();
			} else if (audioRecorder.getState() != ExtAudioRecorder.RecordState.INITIALIZING) {
				try {
					audioRecorder.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				audioRecorder = ExtAudioRecorder.getInstance();
			}

			String audioPath = Engine.getInstance().getFrontEnd().getRecordingDir()
					.getAbsolutePath()
					+ File.separator + chatTitle + ".wav";

			audioRecorder.setOutputPath(audioPath);
			audioRecorder.prepare();
			audioRecorder.start();
			recordTicks = 0;
			recorderView.resetTimer();
			if (maxRecordingMillis != 0) {
				// Converts the limit to whole seconds for the recorder view: the default 120000 ms
				// gives 120. When the limit is 0 the view keeps its own maximum.
				chatIndex = (int) (maxRecordingMillis / 1000);
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().info(
							"Max record time in seconds : " + chatIndex);
				}
				recorderView.setMaxRecordingTime(chatIndex);
			}
			recorderView.setTextSize((int) getResources().getDimension(
					R.dimen.m14sp));
			recorderView.applyTheme();
			recorderView.setStartRecordingTime(System.currentTimeMillis());
			uiHandler2.postDelayed(hideRunnable, 100);

			// autoStopTask runs once the full limit has passed after start, 120000 ms with the
			// default.
			uiHandler2.postDelayed(autoStopTask, maxRecordingMillis);

			counterLabel.setVisibility(View.GONE);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootLayout
					.getLayoutParams();

			rootLayout.setLayoutParams(layoutParams);

			return true;
		} catch (Exception e) {
			showToast(getString(R.string.error_in_rec),
					Gravity.TOP, false, 1);
			stopRecording2(false);
			e.printStackTrace();
			return false;
		}
	}

	private void releaseWakeLock() {
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().info("#@releaseLock : Enter");
		}
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	 * Returns true when the file existed. The result of delete itself is not checked. pendingText
	 * must not be null.
	 */
	private boolean deleteRecordedFile() {
		releaseWakeLock();
		File file = new File(pendingText);
		boolean exists = false;
		if (file.exists()) {
			file.delete();
			exists = true;
		} else {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().info("deleteFile() : file not found");
			}
		}
		return exists;
	}

	private int getScreenWidth() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	private boolean isKeyboardVisible() {
		// Remaining height is the screen height minus fillColor minus the overlay height. For
		// example, 1920 - 200 - 1600 = 120, which is at most 150, so the keyboard counts as shown.
		// An open emoji panel always gives false.
		int remaining = screenHeight - fillColor - overlayView.getHeight();
		return emojiPanel.getVisibility() != View.VISIBLE && remaining <= 150;
	}

	private void updateScreenHeight() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenHeight = displayMetrics.heightPixels;
	}

	private void initClickListener2() {
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug("setTouchListener() : ");
		}
		itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideAttachmentMenu();
				if (view.getId() != R.id.inside_conversation_ll_header) {
					// Every row view sharing this listener must carry its position as an Integer
					// tag. A missing tag fails on unboxing.
					int position = (Integer) view.getTag();
					if (Engine.debugLog) {
						WelravoApp.getAppHelper().debug(
								"onTouch() : position is :" + position);
					}
					// In favourites mode the row position indexes the liked-only list. That list
					// is rebuilt here in the same order as messages. messageCount ends up as the
					// favourites count.
					if (showFavouritesOnly) {
						// If you are viewing favourites messages only then get
						// the selected message from Favourites list not from
						// the actual message list.
						messageCount = messages.size();
						ArrayList<MessageBean> array = new ArrayList<MessageBean>();
						for (int i = 0; i < messageCount; i++) {
							MessageBean msg = (MessageBean) messages.get(i);
							int likeStatus = msg.getLikedStatus();
							if (likeStatus == 1) {
								array.add(msg);
							}
						}
						messageCount = array.size();
						// A position outside the list leaves selectedMessage as it was, so the
						// previous selection is used below.
						if (position < array.size() && position >= 0) {
							selectedMessage = array.get(position);
						}
					} else if (messages != null) {

						messageCount = messages.size();
						if (position < messages.size() && position >= 0) {
							selectedMessage = (MessageBean) messages.get(position);
						}
					}
					// While a popup is showing, a tap on a row only closes it and resets the
					// views. No message action runs.
					if (!isPopupShowing()) {
						if (Engine.debugLog) {
							WelravoApp.getAppHelper().info(
									"onTouch() : option view is not vosible");
						}

						switch (view.getId()) {
						case R.id.call_icon_btn:
						case R.id.conversation_fromVsmsNum:
						case R.id.conversation_fromMissedCallNum:
							// For messages with flow "s" the callToNum is dialled, otherwise
							// fromPhoneNumberNew.
							if ("s".equals(selectedMessage.messageFlow)) {
								callNumber(selectedMessage.callToNum);
							} else {
								callNumber(selectedMessage.fromPhoneNumberNew);
							}
							break;

						case R.id.conversation_RI_audio_annot:
						case R.id.conversation_SI_audio_annot:
							if (selectedMessage != null)
								playingMessageId = selectedMessage.getMessageId();
							playMessage(position);
							break;

						case R.id.withdraw_info_btn:
							showDrawnInfoDialog();
							break;

						case R.id.conversation_RTMCExpand:
							toggleMessageDates(position, false, selectedMessage);
							break;
						case R.id.conv_sender_missCallExpand:
							toggleMessageDates(position, true, selectedMessage);
							break;
						case R.id.conv_sender_friendPhNum:
						case R.id.conversation_fromSenderVsmsNum:
							callNumber(selectedMessage.callToNum);
							break;
						case R.id.show_hide_transcription_btn_lyt:
						case R.id.trans_show_hide_btn:
							updateTranscriptionIcon(position, selectedMessage);
							break;

						case R.id.trans_rate_option_lyt:
							showRateTranscriptionDialog(position,
									selectedMessage);
							break;
						case R.id.conversation_transcripttextCollapseview:
							bindTranscriptCollapse(position, selectedMessage);
							break;
						default:
							handleMessageClick(position);
							break;

						}
					} else {
						if (Engine.debugLog) {
							WelravoApp
									.getAppHelper()
									.info("ViewId is : " + view.getId());
						}
						view.getId();
						if (Engine.debugLog) {
							WelravoApp.getAppHelper().debug(
									"onTouch() : default case");
						}
						if (isOnline) {
							isOnline = false;
						}
						hideAttachmentMenu();
						resetViewState();
					}
				} else {
					// A tap on the header only dismisses an open popup.
					if (isPopupShowing()) {
						resetViewState();
					}
				}
			}

		};
	}

	private void initLongClickListener() {
		itemLongClickListener = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				return false;
			}
		};
		if (messageList == null) {
			messageList = (ListView) findViewById(R.id.lv_recording_view);
		}
		messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows of view type 10, and messages whose state is 1000 or more, get no options
				// popup.
				if (10 == chatAdapter
						.getItemViewType(position)) {
					return false;
				}
				if (((MessageBean) messages.get(position)).messageState >= 1000) {
					return false;
				}
				try {
					if (Engine.debugLog) {
						WelravoApp.getAppHelper().debug(
								"onTouch() : position is :" + position);
					}
					if (showFavouritesOnly) {
						// If you are viewing favourites messages only then get
						// the selected message from Favourites list not from
						// the actual message list.
						messageCount = messages.size();
						ArrayList<MessageBean> array = new ArrayList<MessageBean>();
						for (int i = 0; i < messageCount; i++) {
							MessageBean msg = (MessageBean) messages.get(i);
							int likeStatus = msg.getLikedStatus();
							if (likeStatus == 1) {
								array.add(msg);
							}
						}
						messageCount = array.size();
						if (position < array.size() && position >= 0) {
							selectedMessage = array.get(position);
						}
					} else if (messages != null) {
						messageCount = messages.size();
						if (position < messages.size() && position >= 0) {
							selectedMessage = (MessageBean) messages.get(position);
						}
					}
					if (selectedMessage.messageContentType
							.equals("t")
							&& !selectedMessage.isInIvContacts) {

						if (selectedMessage.messageFlow
								.equals("s")) {
							headerTitle = (TextView) view
									.findViewById(R.id.conv_sender_textMsg);
							// Clearing the movement method removes link and scroll handling from
							// the text bubble before the popup opens.
							headerTitle.setMovementMethod(null);
						} else {
							statusText = (TextView) view
									.findViewById(R.id.conversation_RTtextMsg);
							if (statusText != null)
								statusText.setMovementMethod(null);
						}
					}
					showOptions(view, selectedMessage, position);
					// Returning true consumes the long press, so no click follows it.
					return true;
				} catch (Throwable e) {
					if (Engine.debugLog) {
						WelravoApp.getAppHelper().error(
								"onLongClick() : " + e.getMessage());
					}
					return false;
				}
			}
		});
	}

	private void showLocationDialog() {
		AlertDialog.Builder builder = createAlertBuilder();
		builder.setMessage(getString(R.string.location_popup_msg))
				.setCancelable(false)
				.setNeutralButton(R.string.dialog_ok_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (confirmDialog2 != null
										&& confirmDialog2.isShowing()) {
									confirmDialog2.dismiss();
								}
							}
						});
		confirmDialog2 = builder.create();
		confirmDialog2.show();
	}

	private void resetRecordingState() {
		audioPendingPlay = false;

		if (audioPlayer != null && audioPlayer.isPlaying()) {
			audioPlayer.stop();
		}
		ConvVoiceBarComponent.removeProgressCallbacks(uiHandler2);

		// -1 means no voice bar is active, so there is nothing to reset.
		if (activeVoiceBarIndex != -1) {
			ConvVoiceBarComponent convVoiceBar = findVoiceBar(activeVoiceBarIndex);

			if (convVoiceBar != null) {
				convVoiceBar.prepareReset();
			}
		}
	}

	private void clearSelection() {
		resetViewState();
		if (chatAdapter != null) {
			// A null id and position -1 clear the highlighted row before the list is redrawn.
			chatAdapter.setSelectedMessageId(null);
			chatAdapter.setSelectedPosition(-1);
			chatAdapter.notifyDataSetChanged();
		}
	}

}
