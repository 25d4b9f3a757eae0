package com.welravo.instavoice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import com.welravo.instavoice.adapter.ConversationListAdapter;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioFileUtils;
import com.welravo.instavoice.utility.AudioPlaybackHost;
import com.welravo.instavoice.utility.BitmapCache;
import com.welravo.instavoice.utility.EmoticonManager;
import com.welravo.instavoice.utility.MessageUtils;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.utility.UserBalanceChecker;
import com.welravo.instavoice.views.CircularRecorderView;
import com.welravo.instavoice.views.ConvVoiceBarComponent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for one conversation. It loads the message list, records, previews and sends voice
 * messages, captures photos, starts transcription, and restores text or voice messages left
 * pending by an interruption.
 */
@SuppressLint("NewApi")
public class ConversationActivity extends BaseActivity implements TabHost.OnTabChangeListener, StatusListener, AudioPlaybackHost {

	public static String DEFAULT_LIMIT = "25";
	public static int MAX_MESSAGE_LENGTH = 300;
	public static boolean autoScrollEnabled = true;
	public static int SOUND_STATE_TOTAL_QUOTA_EXCEEDED = 1;
	public static int SOUND_STATE_QUOTA_EXCEEDED = 2;
	public static boolean isFirstLoad = true;
	/**
	 * Icons and labels are read by the same index, so each pair must keep the same length and
	 * order. The blog set adds a fourth entry.
	 */
	static int[] SHARE_ICONS = { R.drawable.share_via_app, R.drawable.fb_share, R.drawable.tw_share };
	static String[] SHARE_LABELS = { "SHARE VIA APP", "FACEBOOK", "TWITTER" };
	static int[] SHARE_ICONS_WITH_BLOG = { R.drawable.share_via_app, R.drawable.fb_share, R.drawable.tw_share,
			R.drawable.blog };
	static String[] SHARE_LABELS_WITH_BLOG = { "SHARE VIA", "FACEBOOK", "TWITTER", "BLOGS" };
	/**
	 * 120000 ms is two minutes.
	 */
	private static int maxRecordingMillis = 120000;
	/**
	 * One MediaPlayer shared by all instances of this class.
	 */
	private static MediaPlayer mp = new MediaPlayer();
	public static boolean actionsEnabled = true;
	protected boolean sdCardMounted;
	EmoticonManager emoticonManager;
	float playbackProgress;
	int playbackSeconds;
	Dialog shareDialog;
	private boolean audioPlaying2;
	int tickCount;
	Long timestamp;
	int audioDurationMs;
	Dialog confirmDialog;
	TextView titleText;
	int recordedDuration;
	String mediaFilePath;
	private ImageView deleteIcon;
	private LinearLayout headerLayout;
	private int selectedPosition;
	private int inputMode;
	private AlertDialog confirmDialog2;
	private ImageView recordButton;
	private LinearLayout inputBar;
	private LinearLayout cancelContainer;
	private RelativeLayout recordingBar;
	private Dialog dialogChooser;
	private RelativeLayout bottomBar;
	private EditText messageInput;
	private ListView messageList;
	private CircularRecorderView mRecorderView;
	public Handler uiHandler;
	private int recordState;
	private ConversationListAdapter chatAdapter;
	private ConversationBean conversation;
	private ArrayList<BaseBean> messages;
	private boolean inRefresh;
	private TextView countText;
	private TextView labelView;
	private boolean showFavouritesOnly;
	private CircularRecorderView recorderOverlay;
	Runnable progressTask;
	private Button leftButton;
	private Button cancelButton;
	private TextView footerLabel;
	private LinearLayout transcriptionProgressLayout;
	private LinearLayout transcriptionLayout;
	private boolean downloadStarted;
	private SpeechTask taskRunner;
	private TextView transcriptionText;
	private int activeVoiceBarIndex;
	private boolean isPublic;
	private long playingMessageId;
	private boolean chatBlocked;

	private void loadChatList(final boolean loadAdditional) {

		if (Engine.debugLog) {
			WelravoApp.getAppHelper().info("loadChatList() : Enter");
			WelravoApp.getAppHelper().debug("loadChatList() : ENTER");
		}
		// Skips the load while a refresh is running or the chat is blocked, so overlapping loads
		// never start.
		if (inRefresh || chatBlocked)
			return;
		ChatResult result = selectChatList();
		// Cleared before the result is checked, so no voice bar stays marked active even when
		// loading fails.
		activeVoiceBarIndex = -1;
		if (!handleEngineResponse(result)) {

			// the user is blocked: hand the conversation to the engine
			if (result.errorCode == -10005)
			{
				UiEvent lce = new UiEvent();
				lce.baseBean = conversation;
				Engine.getInstance().addEngineEvent2(1, 113, lce);
			}

			return;
		}

		if (!showFavouritesOnly) {
			loadChatList3(messages, loadAdditional);
			isPublic = false;
		} else
			showLikedMessages();

	}

	private TextView findDurationView(int index, boolean isMine){
		TextView toinflate = null;
		int fv = messageList.getFirstVisiblePosition();
		// ListView children exist only for rows on screen and are numbered from the first visible
		// one. Index 12 with row 10 at the top is child 2. An off-screen row gives null, so
		// callers must check the result.
		View view = messageList.getChildAt(index - fv);
		if(view != null){
			if(isMine){
				toinflate = (TextView)(view.findViewById(R.id.conversation_SAtextDuration));
				
			}else{
				toinflate = (TextView)(view.findViewById(R.id.conversation_RAtextDuration));
				
			}
			if(toinflate != null){
				// Tags the duration view with the current auto-scroll flag as a Boolean.
				toinflate.setTag(autoScrollEnabled);
			}
		}

		return toinflate;
		
	}

	@SuppressLint("ResourceAsColor")
	private void startTranscription(MessageBean bean) {
		transcriptionLayout.setVisibility(View.GONE);
		transcriptionProgressLayout.setVisibility(View.VISIBLE);
		transcriptionText.setVisibility(View.GONE);
		String localPath = bean.getMessageLocalPath();
		String path = localPath;
		// without a local path, use the stored copy of the audio if it is on disk
		if (path == null) {
			// Falls back to the stored audio copy only when that file exists. Otherwise path stays
			// null and the download branch runs.
			String storedPath = MessageUtils.getLocalAudioPath(bean.messageId, bean.contentType, bean.contentFormat);
			if (storedPath != null && new File(storedPath).exists()) {
				path = storedPath;
			}
		}
		if (path != null) {
			String wavPath;
			if (AudioFileUtils.isIvFormat(path)) {
				wavPath = AudioFileUtils.getWavPath(path);
				// The decoded WAV is reused if it is already there, so decoding runs once per
				// file.
				if (!AppUtils.fileExists(wavPath)) {
					com.welravo.opus.decoder.OpusDecoder.decodeToWav(path, wavPath);
				}
				if (Engine.debugLog)
					WelravoApp.getAppHelper().info("_______Inside startTranscription_iv2wav fileName : " + wavPath);
			} else {
				wavPath = path;
			}
			taskRunner = new SpeechTask(wavPath, this);
			taskRunner.execute(new String[0]);
		} else {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().info("_______Inside startTranscription_if null fileName : " + path);
			if (!new File(bean.contentPath).exists()) {
				// Records that a download is running and which message it is for, because
				// transcription cannot start until the audio file is present.
				downloadStarted = true;
				playingMessageId = bean.messageId;
				MessageUtils.downloadAudio(bean.messageId, bean.contentPath, bean.contentType, getApplicationContext(), false,
						bean.contentFormat, false, bean.downloadOption);
				if (Engine.debugLog)
					WelravoApp.getAppHelper().info("_______Inside startTranscription_startdownload fileName : " + path);
			}
		}
	}
	
	private LinearLayout findAudioLayout(int index, boolean isMine){
		LinearLayout toinflate = null;
		int fv = messageList.getFirstVisiblePosition();
		View view = messageList.getChildAt(index - fv);
		if(view != null){
			if(isMine){
				toinflate = (LinearLayout)(view.findViewById(R.id.conversation_SAAudio));
				
			}else{
				toinflate = (LinearLayout)(view.findViewById(R.id.conversation_RAAudio));
				
			}
		}

		return toinflate;
		
	}
	
	private ImageView findLikeImage(int index, boolean isMine) {

		ImageView likeImage = null;
		int fv = messageList.getFirstVisiblePosition();
		View view = messageList.getChildAt(index - fv);
		if (view != null) {
			// Row layouts differ by message type, so the ids are tried in order and the first one
			// found wins. The result is null if none is present or the row is off screen.
			likeImage = ((ImageView) view.findViewById(R.id.conversation_RALikeImage));
			if(likeImage == null)
			{
				likeImage = ((ImageView) view.findViewById(R.id.conversation_RI_play_annotation));
			}
			if(likeImage == null)
			{
				likeImage = ((ImageView) view.findViewById(R.id.conversation_SI_play_annotation));
			}

		}

		return likeImage;
	}

	private ConvVoiceBarComponent findVoiceBar(int index) {
		ConvVoiceBarComponent audioBar = null;
		int i = messageList.getFirstVisiblePosition();
		View view = messageList.getChildAt(index - i);
		if (view != null) {
			audioBar = (ConvVoiceBarComponent) view.findViewById(R.id.audiobar);
		}
		return audioBar;
	}

	private AppCompatImageButton findTranscriptToggle(int index) {

		View messageView = findChildView(index);
		if (messageView != null)
			return (AppCompatImageButton) messageView.findViewById(R.id.trans_show_hide_btn);

		return null;
	}

	/**
	 * Prepares a temporary MediaPlayer on the file only to read its length.
	 */
	private int getAudioDuration(String strPath) {
		int duration = 0;
		try
		{
			File mMediaFilw = new File(strPath);
			if(mMediaFilw.exists()){
				MediaPlayer mMimp = new MediaPlayer();
				FileInputStream mMin = new FileInputStream(mMediaFilw);
				mMimp.setDataSource(mMin.getFD());
				mMimp.prepare();

			
				duration = mMimp.getDuration();
				if (Engine.debugLog)
					WelravoApp.getAppHelper().info("getDuration() : Duration is : "	+ duration);
				// Integer division truncates to whole seconds, so 2999 ms gives 2. A missing file
				// or any of the caught errors leaves the result at 0.
				duration = duration / 1000;
				if (Engine.debugLog)
					WelravoApp.getAppHelper().info("getDuration() : Duration in Sec : " + duration);
				mMimp.reset();
				mMimp.release();
				mMin.close();
			}

		} catch (FileNotFoundException e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error(" FileNotFoundException " +e);
		} catch (IllegalArgumentException e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error(" IllegalArgumentException "+e );
		} catch (IllegalStateException e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error(" IllegalStateException "+e);

		} catch (IOException e) {
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error(" IOException "+e);

		}
		return duration;
	}

	private View findChildView(int index) {
		int start = messageList.getFirstVisiblePosition();
		return messageList.getChildAt(index - start);
	}

	private void smoothScrollList(int scrollPos) {

		List<BaseBean> messages = chatAdapter.getMessageList();
		int listSize = -1;
		int lastItemIndex = messageList.getLastVisiblePosition();

		if (lastItemIndex < 0) {
			// no rows are laid out yet: scroll to the end of the data
			listSize = messages != null ? messages.size() : 0;
		} else {
			if (messages != null && messages.size() > scrollPos) {
				// The last visible row sits just before scrollPos, so the target is the end of the
				// data.
				if (lastItemIndex == scrollPos - 1) {
					listSize = messages.size();
				} else {
					// When the rows up to scrollPos are not all in view, the target keeps the same
					// distance from the end of the data. With 40 messages, scrollPos 25 and last
					// visible row 10, it scrolls to 40 - 25 + 10 = 25.
					listSize = messages.size() - scrollPos + lastItemIndex;
				}
			} else {
				// With no more than scrollPos messages, the list stays on its current last visible
				// row.
				listSize = lastItemIndex;
			}

		}
		// Keeps the target from being negative before it reaches smoothScrollToPosition.
		if (listSize < 0) {
			listSize = lastItemIndex;
		}
		messageList.smoothScrollToPosition(listSize);
	}

	/**
	 * sib holds a message as JSON. Empty or unparseable input does nothing.
	 */
	private void sendInterruptedMessage(final String sib) {

		if (TextUtils.isEmpty(sib))
			return;

		final MessageBean msg = MessageUtils.parseMessageJson(sib);

		if (msg == null)
			return;

		// A pending voice message for another contact is not offered here, and any confirmation
		// still open is closed.
		if (!msg.contactId.equals(conversation.contactId)) {
			if (confirmDialog2 != null && confirmDialog2.isShowing())
				confirmDialog2.dismiss();
			return;
		}

		if (Engine.debugLog)
			WelravoApp.getAppHelper().info("sendInterruptedMessage() msg path  is : " + msg.getMessageLocalPath());

		// Only one confirmation dialog is shown at a time.
		if (confirmDialog2 != null && confirmDialog2.isShowing()) {
			return;
		}
		AlertDialog.Builder builder = createDialogBuilder();
		builder.setTitle(getString(R.string.rec_interupt_title));
		// Not cancelable, so the user must choose send or cancel.
		builder.setMessage(getString(R.string.send_confirmation_text))
				.setCancelable(false)
				.setNegativeButton(R.string.cancel_cross, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						// Both buttons clear the pending voice message, so it is offered only
						// once, whether it is sent or dropped.
						Engine.getInstance().getFrontEnd().setPendingVoiceMessage(null);
					}
				})
				.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						Engine.getInstance().sendMessage(msg);
						Engine.getInstance().getFrontEnd().setPendingVoiceMessage(null);
					}
				});
		confirmDialog2 = builder.create();
		confirmDialog2.show();

	}

	/**
	 * Maps quality levels 1 to 5 to labels. Any other value gives an empty string.
	 */
	private String getQualityLabel(int qualityIndex) {
		String quality = "";
		switch (qualityIndex) {
		case 1:
			quality = getString(R.string.poor_quality);
			break;
		case 2:
			quality = getString(R.string.fair_quality);
			break;
		case 3:
			quality = getString(R.string.good_quality);
			break;
		case 4:
			quality = getString(R.string.very_good_quality);
			break;
		case 5:
			quality = getString(R.string.excellent_quality);
			break;
		}
		return quality;
	}

	private void setInterruptedTextMessage(final String sib) {

		// Unparseable input or a missing receiver id does nothing.
		final MessageBean msgBean = MessageUtils.parseMessageJson(sib);
		if (msgBean == null)
			return;
		final String msgReceiverId = msgBean.getReceiverId();
		if (TextUtils.isEmpty(msgReceiverId))
			return;

		if (Engine.debugLog)
			WelravoApp.getAppHelper().debug("setInterruptedTextMessage() : receiverId :: " + msgReceiverId + " converseInfo.getReceiverId( ::  " + conversation.getReceiverId());

		if (messageInput != null && bottomBar != null) {

			// The draft is restored only into the conversation it was written for, and only then
			// cleared from the front end. Any other conversation gets an empty input, and the
			// pending draft stays.
			if (msgReceiverId.equals(conversation.getReceiverId())) {
				bottomBar.setVisibility(View.VISIBLE);
				String text = msgBean.getMessageContent();
				messageInput.setText(text);
				Engine.getInstance().getFrontEnd().setPendingTextMessage(null);
			} else {
				messageInput.setText("");
			}

		}

	}

	private void ensureVisible(int index) {

		if (messageList == null)
			return;

		// Indexes out of range, including -1, are ignored, so setSelection never sees them.
		if (index < 0 || index >= messageList.getCount())
			return;

		int visibleIndex = messageList.getFirstVisiblePosition();
		int lastVisibleIndex = messageList.getLastVisiblePosition();

		if (index < visibleIndex)
			messageList.setSelection(index);

		else if (index >= lastVisibleIndex) {
			index++;
			// Selecting index + 1 minus the visible span places the row near the bottom. With rows
			// 10 to 17 visible and index 20, the selection goes to 21 - 7 = 14. The >= test also
			// catches a last row that is only partly shown.
			messageList.setSelection(index - (lastVisibleIndex - visibleIndex));

		}
	}

	private void showInterruptedText(String text) {
		// Empty or null text leaves the bars and the input untouched.
		if (!TextUtils.isEmpty(text)) {
			bottomBar.setVisibility(View.VISIBLE);
			recordingBar.setVisibility(View.GONE);
			messageInput.setText(text);
		}
	}

	private String filterText(String text) {
		if (emoticonManager.isEnabled()) {
		}
		return text;
	}
	
	protected void showHandsFreeHint() {
		labelView.setText(R.string.rec_slide_handsfree_);
		mRecorderView.setmicPosition(true);
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				labelView.setText(R.string.rec_slide_handsfree_);
			}
		}, 2000);
		countText.setVisibility(View.VISIBLE);

	}

	protected void launchCamera() {

		// The capture needs both storage and camera permissions. If any is missing, the request
		// goes through showMessage and no capture starts.
		final String[] permissionsNeeded = AppUtils.concatArrays(new String[][] { PermissionUtils.storagePermissions, PermissionUtils.cameraPermissions });
		if (!PermissionUtils.hasPermissions(this, permissionsNeeded)) {
			showMessage(3, permissionsNeeded);
		} else {
			sdCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (sdCardMounted) {
				Engine.getInstance().getFrontEnd().prepareImageCapture();
				String imageFileName = Engine.getInstance().getFrontEnd().getFileNamePrefix() + "_" + System.currentTimeMillis() + ".jpg";
				mediaFilePath = AppUtils.getExternalImageFile() + "/" + imageFileName;
				Uri imageUri = AppUtils.getFileUri(new File(mediaFilePath));

				File file = new File(mediaFilePath);
				try {
					// The output file is created before the camera starts. A failure here is only
					// logged, and the capture still launches.
					file.createNewFile();
				} catch (IOException e) {
					if (Engine.debugLog)
						WelravoApp.getAppHelper().error("onClick() : Exception " + e.toString());
				}

				// inputMode and request code 3 mark this as a camera capture. mediaFilePath keeps
				// the output path for when the result returns.
				inputMode = 3;
				Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(cameraIntent, 3);

			} else {

				// SDCARD is Not Mounted..

				showSdCardUnmounted();
			}
		}
	}

	protected boolean checkQuota() {
		boolean result = false;
		// Returns true only when the receiver is under both quota limits. Either exceeded state
		// shows its own message and returns false.
		int userBalanceCheck = UserBalanceChecker.checkUserLimit(conversation.getReceiverId());
		if (userBalanceCheck == SOUND_STATE_TOTAL_QUOTA_EXCEEDED) {
			String quotaMessage2 = getString(R.string.sms_total_quota_exceeded);
			showQuotaMessage(quotaMessage2, 48, false, 1);
		} else if (userBalanceCheck == SOUND_STATE_QUOTA_EXCEEDED) {
			String quotaMessage2 = getString(R.string.sms_quota_exceeded);
			showQuotaMessage(quotaMessage2, 48, false, 1);
		} else {
			result = true;
		}
		return result;
	}

	protected void showDeleteOverlay() {
		inputBar.setVisibility(View.GONE);
		deleteIcon.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.icon_chat_delete, getApplicationContext()));
		recordButton.setVisibility(View.GONE);
		cancelContainer.setVisibility(View.VISIBLE);
		final LinearLayout cancelLayout = (LinearLayout) findViewById(R.id.inside_conversation_ll_cancel_overlay);
		final ImageView tvCancel = (ImageView) findViewById(R.id.inside_conversation_tv_cancel_overlay);
		cancelLayout.setVisibility(View.VISIBLE);
		tvCancel.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.mic, ConversationActivity.this));
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(1000);
		AnimationSet s = new AnimationSet(true);
		s.addAnimation(anim);
		tvCancel.setAnimation(anim);

		// Runs after the 1000 ms fade ends, so the overlay is hidden and the recording UI reset
		// only once the animation is done.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				deleteIcon.setVisibility(View.GONE);
				cancelLayout.setVisibility(View.GONE);
				resetRecordingUi();
			}
		}, 1000);

	}
	
	protected void updateRecorderBackground() {
		// Cycles four background frames by tickCount, so tickCount 6 gives frame c. A negative
		// tickCount matches no branch and leaves the background as it is.
		if(tickCount%4 == 0){
			mRecorderView.setBackgroundResource(R.drawable.loader_black_counter_droped_a);
		}else if(tickCount%4 == 1){
			mRecorderView.setBackgroundResource(R.drawable.loader_black_counter_droped_b);
		}else if(tickCount%4 == 2){
			mRecorderView.setBackgroundResource(R.drawable.loader_black_counter_droped_c);
		}else if(tickCount%4 == 3){
			mRecorderView.setBackgroundResource(R.drawable.loader_black_counter_droped_d);
		}
	}
	
	public void showSdCardUnmounted() {
		AlertDialog.Builder builder2 = createDialogBuilder();
		builder2.setMessage(getString(R.string.inside_con_sdcard_unmount))
				.setCancelable(false)
				.setNegativeButton(R.string.settings_missedcall_alert_close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {

					}
				});
		dialogChooser = builder2.create();
		dialogChooser.show();
	}
	
	@SuppressWarnings("unused")
	public void showVadDialog() {
		
		// Recordings shorter than one second are deleted instead of sent.
		if( recordedDuration < 1 ){
			deleteRecordedFile();
			resetRecordingUi();
			updateChatViewVisibility();
		}else {
				
		// voice activity score of the recording
		playbackProgress = 0.5f;
		// A score at or below 0.8 sends at once. A higher score first shows a dialog where the
		// recording can be played back before sending or deleting.
		if(playbackProgress <= 0.8){
		sendAudioMessage();
		resetRecordingUi();
		updateChatViewVisibility();
		}else{
			confirmDialog = new Dialog(ConversationActivity.this);
			confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			confirmDialog.setContentView(R.layout.vad_dialog_screen);
			recorderOverlay = (CircularRecorderView) confirmDialog.findViewById(R.id.circular_play_progress_bar);
			leftButton = (Button) confirmDialog.findViewById(R.id.send);
			cancelButton = (Button) confirmDialog.findViewById(R.id.cancel);
			footerLabel = (TextView) confirmDialog.findViewById(R.id.play_audio);
			TextView vadTitle = (TextView) confirmDialog.findViewById(R.id.vad_title);
			TextView vadSubtitle = (TextView) confirmDialog.findViewById(R.id.vad_sub_title);
			TextView vadDiscription = (TextView) confirmDialog.findViewById(R.id.vad_discription);
			
			leftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// mp is shared by every instance. Stopping and resetting it ends any preview
					// before the message is sent or the file is deleted.
					mp.stop();
					mp.reset();
					sendAudioMessage();
					resetRecordingUi();
					updateChatViewVisibility();
					confirmDialog.dismiss();
					audioPlaying2 = false;
					
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mp.stop();
					mp.reset();
					deleteRecordedFile();
					resetRecordingUi();
					updateChatViewVisibility();
					confirmDialog.dismiss();
					audioPlaying2 = false;
				}
			});
			recorderOverlay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					footerLabel.setText(R.string.share_message_voice_detection_audio_stop);
					
					if (audioPlaying2 == false) {
						audioPlaying2 = true;
						// The shared player must be reset before it can take a new data source.
						mp.stop();
						mp.reset();
						
						try {
							mp.setDataSource(mediaFilePath);
							mp.prepare();
							audioDurationMs = mp.getDuration();
							mp.start();
							recorderOverlay.setBackgroundResource(R.drawable.loader_player_play);
							
						} catch (Exception e) {
						}
						
						// Whole seconds for the progress ring, so a 4500 ms clip gives 4.
						playbackSeconds = audioDurationMs / 1000;
						recorderOverlay.setMaxRecordingTime(playbackSeconds);
						recorderOverlay.setTextSize(20);
						recorderOverlay.resetProgress();
						recorderOverlay.setupPaints(1);
						recorderOverlay.setStartRecordingTime(System.currentTimeMillis());
						// Starts progressTask after 100 ms to drive the progress ring.
						uiHandler.postDelayed(progressTask, 100);
					} else {
						if (tickCount != audioDurationMs * 10) {
							tickCount = 0;
						}
						audioPlaying2 = false;
						mp.stop();
						mp.reset();
						
						footerLabel.setText(R.string.share_message_voice_detection_audio_play);
						
					}
					
				}
			});
			
			confirmDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Not cancelable, so the dialog closes only through send or cancel.
			confirmDialog.setCancelable(false);
			confirmDialog.show();
			recordState = 0;
			
			if (Engine.debugLog)
				WelravoApp.getAppHelper().error("  max recording time over is " + maxRecordingMillis);}
		}
		
	}

}
