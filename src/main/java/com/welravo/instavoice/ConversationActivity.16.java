package com.welravo.instavoice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.GroupUpdateDisplayBean;
import com.welravo.instavoice.beans.ImageJsonBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioPlaybackHost;
import com.welravo.instavoice.utility.EmoticonManager;
import com.welravo.instavoice.utility.ExtAudioRecorder;
import com.welravo.instavoice.utility.MessageUtils;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.utility.ProximityPlayer;
import com.welravo.instavoice.utility.StatusListener;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class ConversationActivity extends BaseActivity implements
		TabHost.OnTabChangeListener, StatusListener, AudioPlaybackHost {
	/**
	 * Static fields are shared by every instance of this activity.
	 */
	public static String defaultLimit = "25";
	public static int scrollDelay = 300;
	public static boolean firstLoad = true;
	protected boolean refreshRequired;
	EmoticonManager attachmentHelper;
	ImageView avatarImage;
	Dialog alertDialog;
	private ImageView avatarView;
	private ImageView currentPlayIcon;
	private ProximityPlayer audioRecorder2;
	private final int requestCodeGallery;
	private final int requestCodeVideo;
	private final int requestCodeAudio;
	private final int requestCodeContact;
	private final int requestCodeLocation;
	String pendingText;
	ArrayList<String> pendingList;
	String contactName;
	int playingPosition;
	int playingDuration;
	boolean currentIsSender;
	private ImageView micIcon;
	private ProgressBar sendProgressBar;
	private TextView emptyText;
	private TextView durationLabel;
	private boolean isPlaying;
	private TextView titleText;
	private TextView subtitleText;
	private boolean draftChanged;
	private int selectedPosition;
	private int inputMode;
	private LinearLayout inputLayout;
	private RelativeLayout headerLayout;
	private RelativeLayout bottomPanel;
	private LinearLayout recordingLayout;
	private Handler uiHandler;
	private Dialog chooserDialog;
	private ExtAudioRecorder audioRecorder;
	private ImageView avatarOne;
	private ImageView avatarTwo;
	private ImageView blockIcon;
	private ImageView bannerIcon;
	private Dialog callDialog;
	private int recordState;
	private ConversationBean conversation;
	private ProfileBean profile;
	private boolean isGroup;
	private ArrayList<BaseBean> messages;
	private ImageView copyIcon;
	private boolean inRefresh;
	private ImageView forwardIcon;
	private ImageView callIcon;
	private ImageView attachIcon;
	private int conversationType;
	private boolean showFavouritesOnly;
	private AudioManager audioManager;
	private PowerManager.WakeLock wakeLock;
	private ImageView tabIcon;
	private TabHost tabHost;
	private RelativeLayout emojiPanel;
	private ImageView anchorView2;
	private GroupInfoBean groupInfo;
	private GroupUpdateDisplayBean groupUpdate;
	private ImageView editImage;
	private String caption2;
	private boolean audioPlaying;
	private boolean isFlagged;
	private boolean audioPendingPlay;
	private PopupWindow attachPopup;
	private long lastActionTime;
	private ImageView filterIcon;
	private boolean isRetrying;
	private boolean finishOnClose;
	private BroadcastReceiver callReceiver;
	private Handler animHandler;
	final Runnable finalRunnable;
	private long playingMessageId;
	private PopupWindow menuPopup;
	private String pendingPhoneNumber;

	protected ProfileBean createProfileBean(String contactId) {

		ProfileBean profile = new ProfileBean();
		profile.setContactId(0L);
		ArrayList<ProfileContactInfo> aList = new ArrayList<ProfileContactInfo>();
		ProfileContactInfo infoo = new ProfileContactInfo();
		infoo.setContactId(contactId);
		// A contact id containing "@" is marked with type "e". Any other id leaves the type unset.
		if (contactId.contains("@")) {
			infoo.setType("e");
		}
		aList.add(infoo);
		profile.setContactInfo(aList);
		profile.extraLabel = contactId;
		profile.setIsInvited(0);
		profile.setIvUserId(0L);
		return profile;
	}

	public void playMessage(int i) {
		isFlagged = true;

		MessageBean bean = (MessageBean) messages.get(i);
		boolean isSender = bean.getMessageFlow().equalsIgnoreCase(
				contactName) ? true : false;

		int duration = bean.getDuration();

		// Tapping a different message while one is playing resets the old message's views using
		// its own stored duration. playingPosition of -1 means nothing has played yet.
		if (playingPosition != -1 && durationLabel != null) {
			if (playingPosition != i && audioPlaying)
				resetVoicePlayback(playingDuration);
		}

		AppUtils.lastMsgId = bean.getMessageId();
		// These views are looked up before the branch, so the reset path below also acts on the
		// tapped message's views.
		micIcon = getPlayAnnotationIcon(i, isSender);
		durationLabel = getAudioDurationView(i, isSender);
		sendProgressBar = getProgressBar(i, isSender);

		// While audioPlaying is true, this call only resets playback and starts nothing, whichever
		// message was tapped.
		if (audioPlaying)
			resetVoicePlayback(duration);
		else {

			playingPosition = i;
			playingDuration = duration;
			currentIsSender = isSender;
			currentPlayIcon = findLikeImage(playingPosition, isSender);

			if (currentPlayIcon != null) {
				currentPlayIcon.setImageResource(R.drawable.pause_icon);
			}

			hideKeyboard();
			ImageJsonBean jsonObject = Engine.getInstance().getAppState().parseImageJson(bean.getMessageContent());
			String caption = jsonObject.getAudioPath();
			File audioFile = new File(caption);
			// A local copy is played directly. Otherwise the audio is downloaded, but only when
			// the network is available.
			if (audioFile.exists()) {
				if (audioPlayer != null) {
					if (audioPlayer.isPlaying()) {
						resetRecordingState();
					} else {
						audioPlayer.stop();
					}
				}
				if (micIcon != null)
					micIcon.setVisibility(View.VISIBLE);
				if (sendProgressBar != null) {
					sendProgressBar.setVisibility(View.GONE);
				}
				setIconResource(micIcon, R.drawable.stop_annot);
				audioPendingPlay = false;
				audioPlayer.startPlayback(activityContext, caption,
						duration, this);
				audioPlaying = true;
				clearPending();

				// A fresh Handler runs finalRunnable at once and again after 1000 ms.
				animHandler = new Handler();
				animHandler.post(finalRunnable);
				animHandler.postDelayed(finalRunnable, 1000);
				audioPlayer.setPlaybackListener(this);
			} else {

				if (AppUtils.isNetworkAvailable2(getApplicationContext())) {
					// a linked message shares the audio of the message it links to
					long contactId = bean.getLinkedMsgId() != 0 ? bean
							.getLinkedMsgId() : bean.getMessageId();
					// playingMessageId keeps the id the download was started with, which may be
					// the linked id. lastActionTime keeps the tapped message's own id.
					playingMessageId = contactId;
					lastActionTime = bean.getMessageId();
					// The download id is recorded in AppUtils.contactIdList before the download
					// starts.
					AppUtils.contactIdList.add(contactId);
					if (micIcon != null)
						micIcon.setVisibility(View.GONE);
					if (sendProgressBar != null) {
						sendProgressBar.setVisibility(View.VISIBLE);
					}
					MessageUtils.startAudioDownload(contactId,
							jsonObject.getAudioUrl(), null,
							getApplicationContext(), false, bean.mediaFormat, true,
							bean.messageType);
				} else {
					showNetworkError(AppUtils.getNetworkStrengthMessage(getApplicationContext()), 49, false, 0);
				}

			}
		}
	}

	protected void sendEmail(String recipientAddresses) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/html");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { recipientAddresses });
		startActivity(Intent.createChooser(intent, "Select Email:"));
	}

	protected void callNumber(String number) {
		if (PermissionUtils.hasPermissions(WelravoApp.getAppContext(), PermissionUtils.phonePermissions)) {
			String contactId = AppUtils.normalizePhoneNumber(number);
			Intent intentCall = new Intent();
			intentCall.setAction(Intent.ACTION_CALL);
			// Uri.encode keeps characters such as '#' and '*' from being read as URI syntax.
			intentCall.setData(Uri.parse("tel:" + Uri.encode(contactId)));
			startActivity(intentCall);
			if (callDialog != null && callDialog.isShowing()) {
				callDialog.dismiss();
			}
		} else {
			// Without phone permission, the number is kept in pendingPhoneNumber, and the
			// permission prompt is shown with code 2.
			pendingPhoneNumber = number;
			showMessage(2, PermissionUtils.phonePermissions);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {

			if (Engine.debugLog) {
				WelravoApp.getAppHelper().logDebug(
						"onActivityResult() : requestCode: " + requestCode
								+ ",resultCode: " + resultCode + ",data: "
								+ data);
			}

			switch (requestCode) {
			case 7:

				shareLocation(data.getExtras());
				return;

			case 5:

				if (data != null) {
					if (data.getExtras().getBoolean("cancel")) {
						cleanupTempFiles();
						return;
					}

					this.isGroup = true;
					sendImageMessage(AppUtils.createMessageBean(
							data.getStringExtra("storeMessage"),
							data.getIntExtra("duration", 0),
							data.getStringExtra("annotation"),
							conversation.receiverId, conversation.receiverType,
							conversationType));
					// When inputMode is 3, the file at pendingText is handed to the media scanner,
					// but only if it exists and is non-empty.
					if (this.inputMode == 3) {

						File myFile = new File(pendingText);
						if (myFile.exists() && myFile.length() > 0) {
							sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
											.fromFile(myFile)));
						}
					}
					return;

				}
				return;

			case 3: // Camera
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().logDebug(
							"onActivityResult() : Camera path : " + pendingText);
				}

				pendingList.clear();
				pendingList.add(pendingText);

				File myFile = new File(pendingText);
				if (myFile != null && myFile.exists()) {
					// the camera may still be writing the file; wait up to 9 seconds
					if (myFile.length() == 0) {
						long currentTimeLong = System.currentTimeMillis();
						// The camera can hand back a path whose file is still being written. This
						// polls every 200 ms for at most 9000 ms, about 45 checks, and blocks the
						// thread that delivered the result for that time.
						while (myFile.length() == 0 && (System.currentTimeMillis() - currentTimeLong) <= 9000) {
							Thread.sleep(200);
						}
					}
					// A file that is still empty after the wait is deleted and pendingText is
					// cleared, so nothing is forwarded to SendMediaActivity.
					if (myFile.length() == 0) {
						try {
							myFile.delete();
							pendingText = null;
						} catch (Throwable e) {
							e.printStackTrace();
						}
						return;
					}
				} else {
					return;
				}

				break;
			}

			// Only the camera case breaks out of the switch to reach this point, because cases 5
			// and 7 always return. Any other request code also lands here and forwards whatever
			// pendingList already holds.
			if (pendingList.size() > 0) {
				Intent intent = new Intent(this, SendMediaActivity.class);
				intent.putStringArrayListExtra("recordedfilepath", pendingList);
				intent.putExtra("image_from", requestCode);
				intent.putExtra("convType", conversationType);
				intent.putExtra("receiver_id", conversation.receiverId);
				intent.putExtra("receiver_type", conversation.getReceiverType());
				// The result comes back under request code 5, which builds and sends the message.
				// A camera capture therefore passes through this method twice.
				startActivityForResult(intent, 5);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {

		// The last message id is reset to 0 on every back press, before any branch runs.
		Engine.getInstance().getFrontEnd().setLastMessageId(0L);

		// Back during an active recording discards the recorder and saves the draft instead of
		// leaving the screen.
		if (audioRecorder != null
				&& audioRecorder.getState() == ExtAudioRecorder.RecordState.RECORDING) {
			audioRecorder.reset();
			audioRecorder.release();
			audioRecorder = null;
			saveDraftOnPause();
			processInterruptMessages();

		} else if (emojiPanel != null && emojiPanel.getVisibility() == View.VISIBLE && 1 != recordState) {
			resetRecordingLayout();

		} else {
			super.onBackPressed();
			Engine.getInstance().getFrontEnd().onConversationClosed(activityContext);
			if (inRefresh) {
				if (finishOnClose) {
					finish();
				} else {
					releaseAudioRecorder();
					startActivity(new Intent(this, HomeActivity.class));
					finish();
				}
			} else {
				setIconResource(tabIcon,
						R.drawable.attachment);
				if (attachPopup != null && attachPopup.isShowing()) {
					resetViewState();
				} else if (bottomPanel.getVisibility() == View.VISIBLE) {
					bottomPanel.setVisibility(View.GONE);
				} else {
					if (Engine.debugLog)
						WelravoApp.getAppHelper().logDebug("onBackPressed() : back button clicked");
					hideAttachmentMenu();
					if (isPopupShowing()) {
						resetViewState();
					} else {
						isPlaying = true;
						releaseAudioRecorder();
						if (finishOnClose) {
							finish();
						} else {
							startActivity(new Intent(this, HomeActivity.class));
							finish();
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (Engine.debugLog)
			WelravoApp.getAppHelper().logInfo("onDestroy() : enter");

		try {
			// super.onDestroy() runs first, and the remaining teardown follows inside the same
			// try.
			super.onDestroy();
			releaseAudioRecorder();
			initAudioManager();

			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}

			if (messages != null) {
				// Event 1/38 is raised only when the list was empty, so the size check has to come
				// before clear().
				if (messages.size() == 0)
					Engine.getInstance().addEngineEvent2(1, 38,
							null);
				messages.clear();
			}

			if (audioRecorder != null) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().logInfo("onDestroy() : releasing extAudioRecorder ");
				audioRecorder.reset();
				audioRecorder.release();
				audioRecorder = null;
			}
			audioPendingPlay = false;

			if (audioPlayer != null) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().logInfo("Conversation Activity onDestroy : stop playing");
				audioPlayer.stop();
			}
			// -1 marks that no conversation is open.
			Engine.getInstance().getFrontEnd().setCurrentConversationId(-1);
			Engine.getInstance().getFrontEnd().clearCurrentConversation();
			Engine.getInstance().getMessageEngine().setCurrentProfile((ProfileBean) null);

			if(callReceiver != null) {
				try {
					unregisterReceiver(callReceiver);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					// If unregistering fails, this returns early and the tab and popup teardown
					// below is skipped.
					return;
				}
			}
			AppUtils.releaseView(emptyText);
			if (tabHost != null) {
				tabHost.clearAllTabs();
				tabHost.setOnTabChangedListener(null);
				tabHost.setup(null);
			}

			if (menuPopup != null) {
				if (menuPopup.isShowing()) {
					menuPopup.dismiss();
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The volume keys adjust STREAM_MUSIC only while playback is running. Otherwise they get
		// the default handling.
		if ((audioPlayer != null) && (audioPlayer.isPlaying())) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				return true;
			case KeyEvent.KEYCODE_VOLUME_UP:
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				return true;
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, a later getIntent() would still return the intent that first started
		// this activity.
		setIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.block_contact:
			if (!TextUtils.isEmpty(conversation.receiverId)
					&& conversation.receiverType.equals("g")) {

				if (AppUtils
						.isNetworkAvailable2(getApplicationContext())) {

					fillGroupUpdate(conversation.profileBean);

					if (groupInfo.editable) {

						Intent intent = new Intent(this,
								CreateGroupActivity.class);
						intent.putExtra(
								"GROUP_UPDATE_DETAILS",
								groupUpdate);
						intent.putExtra(
								"FROM_CONVERSATION_ACTIVITY",
								true);
						startActivity(intent);
						if (chooserDialog != null && chooserDialog.isShowing()) {
							chooserDialog.dismiss();
						}
					}

					else {

						showLeaveGroupDialog(false);
					}
				} else {
					showNetworkError(AppUtils.getNetworkStrengthMessage(getApplicationContext()), 49, false, 0);
				}
			}

			else {

				if (AppUtils.isNetworkAvailable2(getApplicationContext())) {
					Engine.getInstance().deleteConversation(conversation);
					ChatTilesDataMgr.getInstance().reloadAllTiles();

					// The toast is chosen by checking the blocked list after deleteConversation
					// returns.
					if (!(Engine.getInstance().getFrontEnd()
							.getBlockedIds().contains(conversation.receiverId))) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.block_toast),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.unblock_toast),
								Toast.LENGTH_LONG).show();
					}
				} else {
					showNetworkError(AppUtils.getNetworkStrengthMessage(getApplicationContext()), 81, false, 0);
				}

				// This check runs even when there is no network. The activity stays open only if
				// the receiver is in the blocked list.
				if (!(Engine.getInstance().getFrontEnd()
						.getBlockedIds().contains(conversation.receiverId))) {
					finish();
				}
			}
			break;
		case R.id.prof_det:

			handleProfileClick();
			break;

		case R.id.close_contact:
			ChatTilesDataMgr.getInstance().addToHiddenUserIds(
					conversation.receiverId);
			finish();
			break;

		case R.id.show_all_msg:

			// Playback is stopped before the list is reloaded, so no playback stays tied to the
			// old list.
			if (audioPlayer != null) {
				if (audioPlayer.isPlaying()) {
					audioPendingPlay = false;
					audioPlayer.stop();
				}
			}
			showFavouritesOnly = false;
			loadChatList2(true);
			break;

		case R.id.show_favourite_msg:
			showFavouritesOnly = true;
			if (audioPlayer != null) {
				if (audioPlayer.isPlaying()) {
					audioPendingPlay = false;
					audioPlayer.stop();
				}
			}
			showLikedMessages();
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {

		if (inRefresh) {
			releaseAudioRecorder();
			super.onPause();
		}
		if (!isRetrying)
			this.onPauseCleanup();

		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Conversation types 3 and 4, and profiles with contactId -1 or -2, get the default menu
		// unchanged.
		if (conversationType != 4 && conversationType != 3) {
			if (profile != null && this.profile.contactId != -1 && this.profile.contactId != -2) {
				try {
					menu.clear();

					int menuToInflate;

					menuToInflate = R.menu.conv_menu;

					getMenuInflater().inflate( menuToInflate, menu);

					final MenuItem block = menu.findItem( R.id.block_contact);
					final MenuItem prof = menu.findItem( R.id.prof_det);

					if (!TextUtils.isEmpty(conversation.receiverId)
						&& conversation.receiverType.equals("g")) {
						// Group info is fetched only once and then reused on later menu
						// preparations.
						if (groupInfo == null) {
							groupInfo = Engine.getInstance().getGroupManager()
								.getGroupInfo(conversation.receiverId);
						}
						if (!groupInfo.editable) {
							// A non-editable group offers "leave" only when caption2 is empty or
							// "a". Otherwise the item is hidden.
							if (TextUtils.isEmpty(caption2)
								|| "a".equals(caption2)) {
								block.setTitle(getString(R.string.leave_group));
							} else {
								block.setVisible(false);
							}
						} else {
							block.setTitle(getString(R.string.edit_group));
						}
						if (prof != null) {
							prof.setTitle(getString(R.string.group_info));
						}
					} else {
						if (Engine.getInstance().getFrontEnd().getBlockedIds()
							.contains(conversation.receiverId)) {
							block.setTitle(getString(R.string.unblock_contact));
						} else {
							block.setTitle(getString(R.string.block_contact));
						}
						if (prof != null)
							prof.setTitle(getString(R.string.view_contact));

					}
				} catch (Exception ex) {

				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onStart() {

		super.onStart();

		inRefresh = true;
		String[] m = PermissionUtils.storageContactsAudioPermissions;
		if(Engine.getInstance().getFrontEnd().isLocationSharingEnabled()){
			// Location permissions are requested only when location sharing is enabled.
			m = AppUtils.concatArrays(new String[][]{m, PermissionUtils.locationPermissions});
		}
		boolean hasPermission = PermissionUtils.hasPermissions((Context) this, m);
		if (!hasPermission) {
			// Code 1 asks for the whole combined set whenever any one of the permissions is
			// missing.
			showMessage(1, m);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Images are released on every stop, so they must be set again before the screen is shown.
		AppUtils.releaseImage(avatarOne);
		AppUtils.releaseImage(avatarTwo);
		AppUtils.releaseImage(blockIcon);
		AppUtils.releaseImage(bannerIcon);
		AppUtils.releaseImage(copyIcon);
		AppUtils.releaseImage(forwardIcon);
		AppUtils.releaseImage(callIcon);
		AppUtils.releaseImage(attachIcon);
		AppUtils.releaseImage(avatarView);
		AppUtils.releaseImage(tabIcon);
		AppUtils.releaseImage(anchorView2);
		AppUtils.releaseImage(editImage);
		AppUtils.releaseImage(avatarImage);
		AppUtils.releaseImage(filterIcon);
		AppUtils.clearBackground(avatarView);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Every tab background is cleared first, so only the current tab keeps the highlight.
		if (attachmentHelper.shouldRenderEmoticons()) {
			for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
				tabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(null);
			}
			tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab())
					.setBackgroundResource(R.drawable.tabbg);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// While isRetrying is true, losing focus runs the pause cleanup. Gaining focus creates the
		// ProximityPlayer only if none exists yet.
		if (isRetrying && !hasFocus) {
			this.onPauseCleanup();
		} else if (isRetrying && hasFocus && audioRecorder2 == null) {
			audioRecorder2 = new ProximityPlayer(this, this);
			audioRecorder2.startListening();
		}
		// This runs on every focus change, whether focus is gained or lost.
		unregisterVoipCallReceiver();

	}

	public void turn(View view) {

		RotateAnimation anim = new RotateAnimation(0.0f, 0.0f + 90.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		// (0 + 90) % 360 = 90, so the second rotation runs from 90 back to 0.
		float newStart = (0.0f + 90.0f) % 360.0f;

		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(200);
		// A repeat count of 2 plays the rotation 3 times, 200 ms each, for 600 ms in total.
		anim.setRepeatCount(2);
		anim.setFillEnabled(true);
		anim.setFillAfter(true);

		view.startAnimation(anim);

		RotateAnimation anim2 = new RotateAnimation(newStart, newStart - 90.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		float newStart2 = (newStart + 90.0f) % 360.0f;

		anim2.setInterpolator(new LinearInterpolator());
		anim2.setDuration(200);
		anim2.setRepeatCount(2);
		anim2.setFillEnabled(true);
		anim2.setFillAfter(true);

		view.startAnimation(anim2);
	}

}
