package com.welravo.instavoice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.adapter.ContactNumbersAdapter;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupUpdateDisplayBean;
import com.welravo.instavoice.beans.ImageDetailBean;
import com.welravo.instavoice.beans.LocationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.TransBean;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioPlaybackHost;
import com.welravo.instavoice.utility.EmoticonManager;
import com.welravo.instavoice.utility.ExtAudioRecorder;
import com.welravo.instavoice.utility.MessageUtils;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.utility.StatusListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Conversation screen: message list, voice recording and playback, the emoticon panel, sharing,
 * and ring-call and rating dialogs.
 */
@SuppressLint("NewApi")
public class ConversationActivity extends
		BaseActivity implements TabHost.OnTabChangeListener,
		StatusListener, AudioPlaybackHost {

	public static String defaultLimit = "25";

	public static int maxLength = 300;

	public static boolean autoScrollEnabled = true;

	public static int defaultMode = 2;

	public static boolean isActive = true;

	/**
	 * Static, so a single player is shared by every instance of this activity and outlives any one
	 * of them.
	 */
	private static MediaPlayer mediaPlayer = new MediaPlayer();

	public static boolean actionsEnabled = true;

	EmoticonManager attachmentHelper;
	Dialog dialog;
	private boolean audioPlaying2;
	private final int bubbleMargin;
	private final int bubbleWidth;
	private final int bubblePadding;
	private final int bubbleHeight;
	public View.OnLongClickListener itemLongClickListener;
	public ArrayList<String> imagePaths;
	public Handler uiHandler;
	Long lastMessageId;
	RelativeLayout rootLayout;
	Dialog confirmDialog;
	int recordedDuration;
	String recordedFilePath;
	private TextView emptyTextView;
	private TextView callerNameView;
	private boolean bluetoothEnabled;
	private int inputMode;
	private LinearLayout bottomLayout;
	private ImageView smileyButton;
	private LinearLayout inputLayout;
	private RelativeLayout bottomPanel;
	private LinearLayout actionRowTwo;
	private LinearLayout galleryLayout;
	private Handler uiHandler2;
	private LinearLayout optionsLayout;
	private boolean hasPendingRequest;
	private ImageView recordButton;
	private ExtAudioRecorder extAudioRecorder;
	private ListView messageList;
	private ProfileBean profile;
	public Handler recordingHandler;
	private int recordState;
	Runnable recordingUpdateRunnable;
	private String recordingFileName;
	private ConversationBean conversation;
	private ProfileBean contactProfile;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	private boolean isOnline;
	private String contactDisplayName;
	private TabHost tabHost;
	private RelativeLayout emojiPanel;
	private ImageView anchorView2;
	private GroupUpdateDisplayBean groupUpdate;
	private boolean audioPlaying;
	private boolean audioPendingPlay;
	private boolean downloadStarted;
	private LinearLayout filterBar;
	private TextView filterLabel;
	private ImageView filterIcon;
	private SpeechTask taskRunner;
	private String displayNumber;
	Runnable recordingRunnable;
	private AlertDialog alertDialogOne;
	private AlertDialog alertDialogTwo;
	private int scrollPosition;

	/**
	 * The contact id comes from the first contact info entry, then localContactId, then a lookup
	 * by phone number.
	 */
	private void callContact() {
		String contactId;
		if (contactProfile.getContactInfo() != null && contactProfile.getContactInfo().size() > 0) {
			contactId = ((ProfileContactInfo) contactProfile.getContactInfo().get(0)).getContactId();
		} else {
			contactId = contactProfile.localContactId;
			if (contactId == null) {
				contactId = AppUtils.getContactIdByNumber(getApplicationContext(), contactProfile.phoneNumber);
			}
		}
		Engine.getInstance().getProfileManager().loadContactProfile(conversation.receiverId, contactId,
				String.valueOf(contactProfile.ivUserId));
		profile = Engine.getInstance().getProfileManager().getContactProfile();
		if (profile != null) {
			final ArrayList contactInfos = profile.getContactInfo();
			if (contactInfos != null && contactInfos.size() > 0) {
				// One number is called directly unless its type is "e", which gets a not-supported
				// notice. Several numbers open a picker. A null or empty list does nothing.
				if (contactInfos.size() == 1) {
					ProfileContactInfo info = (ProfileContactInfo) contactInfos.get(0);
					if (!TextUtils.isEmpty(info.contactType) && info.contactType.equals("e")) {
						showNotice(getString(R.string.not_supported_contact_type), 17, false, 1);
					} else {
						placeRingCall(getResources().getQuantityString(R.plurals.ring_call_placed, 1,
								Integer.valueOf(1)), 3, 0, 0, info.contactNumber);
					}
				} else {
					ContactNumbersAdapter adapter = new ContactNumbersAdapter(this, contactInfos);
					AlertDialog.Builder mBuilder = createDialogBuilder();
					View listLayout = getLayoutInflater().inflate(R.layout.list, null);
					mBuilder.setTitle(R.string.select_number);
					mBuilder.setView(listLayout);
					ListView numberList = (ListView) listLayout.findViewById(R.id.list);
					numberList.setAdapter(null);
					numberList.setAdapter(adapter);
					mBuilder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
					alertDialogTwo = mBuilder.create();
					alertDialogTwo.show();
					numberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The click position indexes contactInfos directly, which works
							// because the adapter was built from that same list.
							placeRingCall(getResources().getQuantityString(R.plurals.ring_call_placed, 1,
									Integer.valueOf(1)), 3, 0, 0,
									((ProfileContactInfo) contactInfos.get(position)).contactNumber);
							alertDialogTwo.dismiss();
						}
					});
				}
			}
		}
	}

	/**
	 * Confirms the ring call. Ok calls callContact, and the dialog cannot be cancelled by touching
	 * outside it.
	 */
	private void showRingMcDialog() {
		AlertDialog.Builder mBuilder = createDialogBuilder();
		String smple_str = "";
		// When the display name is itself a valid phone number, the formatted displayNumber is
		// shown in its place, if it is known.
		if (!TextUtils.isEmpty(contactDisplayName)
				&& AppUtils.isValidPhoneNumber(contactDisplayName)
				&& displayNumber != null)
			smple_str = displayNumber;
		else
			smple_str = contactDisplayName;

		mBuilder.setMessage(getString(R.string.ring_mc_dialog_msg, smple_str))
				.setCancelable(false);

		mBuilder.setNegativeButton(R.string.cancel_small,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							@SuppressWarnings("unused") int id) {
						dialog.dismiss();
					}
				});
		mBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							@SuppressWarnings("unused") int id) {
						callContact();
						dialog.dismiss();
					}
				});

		// Only one alertDialogOne is kept on screen, so any dialog already showing is dismissed
		// before it is replaced.
		if(alertDialogOne != null && alertDialogOne.isShowing()) {
			alertDialogOne.dismiss();
			alertDialogOne = null;
		}
		alertDialogOne = mBuilder.create();
		// Must be called before show(), because window features cannot be requested after the
		// content is set.
		alertDialogOne.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialogOne.show();
		// getButton returns null until the dialog has been shown, so these calls must stay after
		// show().
		Button positive = alertDialogOne.getButton(DialogInterface.BUTTON_POSITIVE);
		positive.setAllCaps(false);
		Button negative = alertDialogOne.getButton(DialogInterface.BUTTON_NEGATIVE);
		negative.setAllCaps(false);
	}

	private void showRingMcAlreadyRequestedDialog() {
		AlertDialog.Builder mBuilder = createDialogBuilder();

		mBuilder.setMessage(getString(R.string.ring_mc_already_req_msg))
				.setCancelable(false);

		mBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							@SuppressWarnings("unused") int id) {
						dialog.dismiss();
					}
				});

		if(alertDialogOne != null && alertDialogOne.isShowing()) {
			alertDialogOne.dismiss();
			alertDialogOne = null;
		}
		alertDialogOne = mBuilder.create();
		alertDialogOne.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialogOne.show();
		Button positive = alertDialogOne.getButton(DialogInterface.BUTTON_POSITIVE);
		positive.setAllCaps(false);
	}

	/**
	 * Every step runs inside one try block. A failure prints the stack trace and skips all later
	 * steps, so order matters.
	 */
	private void onPauseCleanup() {
		try {
			releaseAudioRecorder();
			// Playback is reset at the current position so that it can be found again later.
			if (audioPlaying == true && playbackHelper != null) {
				resetVoicePlayback(playbackHelper.getPlayingPosition());

			}
			// A preview playing in the confirm dialog uses the shared static player, so it is
			// stopped and reset here.
			if (confirmDialog != null && confirmDialog.isShowing()) {
				if(mediaPlayer!=null){
					  mediaPlayer.stop();  
					  mediaPlayer.reset();	
				  }
				audioPlaying2 = false;
			}
					audioPendingPlay=false;
					if(playbackHelper != null &&  playbackHelper.isPlaying() == true) playbackHelper.stop();
			if (Engine.debugLog)
				WelravoApp.getAppHelper().debug("onPause() : ENTER " + recordState);
			
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			am.abandonAudioFocus(null);
			isOnline = false;
			
			
			if (emojiPanel != null) {
				if (View.VISIBLE == emojiPanel.getVisibility()) {
					emojiPanel.setVisibility(View.GONE);
					setIconResource(smileyButton, R.drawable.ic_smiley);
					// Default margin for recorder button
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recordButton
							.getLayoutParams();
					params.bottomMargin = (int) getResources().getDimension(
							R.dimen.record_btn_default_margin);
					recordButton.setLayoutParams(params);
				}
			}

			// Detaches layoutListener so it does not fire while the activity is paused.
			anchorView2.getViewTreeObserver().removeGlobalOnLayoutListener(
					layoutListener);

			// The keyboard is forced hidden only in input mode 0.
			if (inputMode == 0) {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}

			
			
			hideKeyboard();
			releaseWakeLock();
			
			saveDraftOnPause();
			
			initAudioManager();


			resetRecordingState();
			if (extAudioRecorder != null) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().info(
							"onDestroy() : releasing extAudioRecorder ");
				extAudioRecorder.reset();
				extAudioRecorder.release();
				extAudioRecorder = null;
			}
			
			// Static flag, so it is cleared for all instances of this screen.
			isActive = false;
			// cancel(true) may interrupt a transcription that is still running.
			if( taskRunner != null)
				taskRunner.cancel(true);
			
			if (Engine.debugLog)
				WelravoApp.getAppHelper().info("Conversation Activity onPause : exit");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restores the record button margin, hides the emoticon panel and returns to input mode 0.
	 */
	private void resetRecordingLayout() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
		params.bottomMargin = (int) getResources().getDimension(
				R.dimen.record_btn_default_margin);
		recordButton.setLayoutParams(params);
		emojiPanel.setVisibility(View.GONE);
		setIconResource(smileyButton, R.drawable.ic_smiley);
		inputMode = 0;
	}

	private void showDrawnInfoDialog() {
		AlertDialog.Builder mBuilder = createDialogBuilder();

		mBuilder.setMessage(getString(R.string.msg_with_drawn_info_dia))
				.setCancelable(false);

		mBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

						// Clears the reference so later dialogs do not dismiss a dialog that is
						// already closed.
						alertDialogOne = null;
					}
				});

		if(alertDialogOne != null && alertDialogOne.isShowing()) {
			alertDialogOne.dismiss();
			alertDialogOne = null;
		}
		alertDialogOne = mBuilder.create();
		alertDialogOne.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialogOne.show();

	}

	/**
	 * The banner appears only when every listed permission is granted, the package is not
	 * installed, and the receiver type is "celebrity".
	 */
	private void showCelebrityPrompt() {
		boolean hasPermissions = PermissionUtils.hasPermissions((Context) this,
				AppUtils.concatArrays(new String[][]{PermissionUtils.storageContactsPhonePermissions, PermissionUtils.locationPermissions}));
		// Show this notice only if all permissions are granted
		if (!hasPermissions)
			return;
		// If already installed don't show the notice
		if (isAppInstalled("com.welravo.instavoice")) {
			return;
		}
		if (conversation != null &&
				"celebrity".equals(conversation.receiverType)) {
			AppUtils.showChannelsBanner(this, true, null);
		}
	}

	private ProgressBar findDownloadProgressBar(int msgItemIndex,
			boolean isSender) {
		int firstPosition = messageList.getFirstVisiblePosition();
		// getChildAt indexes only the rows on screen, so the adapter position is offset by the
		// first visible one. For example, item 12 with row 10 first on screen is child 2. An item
		// that is scrolled off gives null.
		View vParticularMsgVu = messageList.getChildAt(msgItemIndex - firstPosition);
		if (vParticularMsgVu == null) {
			return null;
		}
		if (isSender == true) {
			return (ProgressBar) vParticularMsgVu
					.findViewById(R.id.conversation_SI_dwnld_audio_annot);
		}
		return (ProgressBar) vParticularMsgVu
				.findViewById(R.id.conversation_RI_dwnld_audio_annot);
	}

	private void bindTranscriptCollapse(int position, MessageBean item) {

		// Only transcripts of 320 characters or more get the show-more toggle, and only for a real
		// adapter position.
		if (item.sharedTitle != null && item.sharedTitle.length() >= 320
				&& position > -1) {
			int firstPosition = messageList.getFirstVisiblePosition();
			int wantedChild = position - firstPosition;
			View vParticularMsgVu = messageList.getChildAt(wantedChild);
			if (vParticularMsgVu != null) {
				// Only received messages have this collapse layout. Sent rows are left untouched.
				if (!item.getMessageFlow().equals(
						Engine.getInstance().getFrontEnd().messageFlowSent)) {
					filterBar = (LinearLayout) vParticularMsgVu
							.findViewById(R.id.conversation_transcripttextCollapseLayout);
					filterLabel = (TextView) vParticularMsgVu
							.findViewById(R.id.conversation_transcripttextCollapseText);
					filterIcon = (ImageView) vParticularMsgVu
							.findViewById(R.id.conversation_transcripttextCollapseIcon);
					TextView receiverTranscriptText = (TextView) vParticularMsgVu
							.findViewById(R.id.receiver_transcripttext);
					// The bar's tag holds the text state that toggleShowMore switches from.
					String filterText = (String) filterBar.getTag();

					toggleShowMore(filterBar, filterLabel, filterIcon,
							receiverTranscriptText, filterText,
							item.sharedTitle, item);
				}
			}

		}
	}

	private void initEmoteTabs(Bundle savedInstanceState) {

		// The null check on uiHandler makes the tabs get built once. A second call adds no
		// duplicate tabs.
		if (uiHandler == null) {
			uiHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// arg1 of -1 closes the emoticon panel. Any other value is an emoticon
					// inserted from arg1 and arg2.
					if (msg.arg1 == -1) {
						resetRecordingLayout();
					} else {
						insertEmoticon(msg.arg1, msg.arg2);
					}

				}
			};

			attachmentHelper.handler = uiHandler;
			tabHost = (TabHost) findViewById(R.id.appchatmainctemicons);

			LocalActivityManager mLocalActivityManager = new LocalActivityManager(
					this, false);
			// Tabs whose content is an Intent need a LocalActivityManager, and it must be created
			// before setup().
			mLocalActivityManager.dispatchCreate(null);
			tabHost.setup(mLocalActivityManager);

			// To set up a listener to be invoked when the current tab is
			// changed.
			tabHost.setOnTabChangedListener(this);

			TabHost.TabSpec spec;
			Intent intent;

			intent = new Intent(this, EmoteIconTab1Activity.class);
			spec = tabHost.newTabSpec("tab1").setContent(intent)
					.setIndicator(createEmoticonTab("Names", R.drawable.emicontab1));
			tabHost.addTab(spec);

			intent = new Intent(this, EmoteIconTab2Activity.class);
			spec = tabHost.newTabSpec("tab2").setContent(intent)
					.setIndicator(createEmoticonTab("Names", R.drawable.emicontab2));
			tabHost.addTab(spec);

			intent = new Intent(this, EmoteIconTab3Activity.class);
			spec = tabHost.newTabSpec("tab3").setContent(intent)
					.setIndicator(createEmoticonTab("Names", R.drawable.emicontab3));
			tabHost.addTab(spec);

			intent = new Intent(this, EmoteIconTab4Activity.class);
			spec = tabHost.newTabSpec("tab4").setContent(intent)
					.setIndicator(createEmoticonTab("Names", R.drawable.emicontab4));
			tabHost.addTab(spec);

			intent = new Intent(this, EmoteIconTab5Activity.class);
			spec = tabHost.newTabSpec("tab5").setContent(intent)
					.setIndicator(createEmoticonTab("Names", R.drawable.emicontab5));
			tabHost.addTab(spec);

			tabHost.setCurrentTab(0);
			// Only the first tab gets the selected background here, to match setCurrentTab(0).
			tabHost.getTabWidget().getChildAt(0)
					.setBackgroundResource(R.drawable.tabbg);
		}
	}

	private void shareMessage(MessageBean message) {

		// Text, image and audio messages are shared. Other content types do nothing.
		if ("t".equals(message.messageContentType)) {

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, message.messageContent);
			sendIntent.setType("text/plain");
			startActivity(sendIntent);

		} else if ("i".equals(message.messageContentType)) {

			String eventId = message.getMessageContent();

			ArrayList<ImageDetailBean> imageBeans = Engine.getInstance().getAppState()
					.getImageEvent(eventId).getImageDetailBean();
			ArrayList<Uri> imageUris = new ArrayList<Uri>();

			if (imageBeans.size() > 0) {
				imageUris = getImageUris(imageBeans,
						"r".equals(message.messageFlow));
				if (imageUris != null && imageUris.size() > 0) {

					Intent shareIntent = new Intent(
							Intent.ACTION_SEND_MULTIPLE);
					shareIntent.setType("image/*");
					shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris);
					startActivity(Intent.createChooser(shareIntent,
							getResources().getString(R.string.share_via)));

				} else {
					showNotice(getString(R.string.images_not_present_locally), 48, false, 1);
				}
			} else {
				showNotice(getString(R.string.images_not_present_locally), 48, false, 1);
			}

		} else if ("a".equals(message.messageContentType)) {

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			String audioFilePath = message.getMessageLocalPath();
			if (TextUtils.isEmpty(audioFilePath)) {
				audioFilePath = MessageUtils.findAudioFilePath(message.messageId,
						message.messageFlow, message.mediaFormat);
			}
			if (!TextUtils.isEmpty(audioFilePath)) {
				// The shared file is the .wav next to the stored .iv path. For example, "/x/42.iv"
				// becomes "/x/42.wav". Every ".iv" in the path is replaced.
				String wavFileName = audioFilePath.replace(".iv", ".wav");
				shareIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(wavFileName)));
				shareIntent.setType("audio/wav");
				startActivity(Intent.createChooser(shareIntent,
						getResources().getString(R.string.share_via)));

			} else {
				showNotice(getString(R.string.file_not_present_locally), 48, false, 1);
			}

		}

	}

	/**
	 * On refusal this also shows a notice, hides the attachment menu and clears the selection
	 * before returning false.
	 */
	private boolean ensureShareable(long messageId) {
		boolean shareable = false;
		if (Engine.getInstance().getAppState().canShare(messageId)) {
			shareable = true;
		} else {
			showNotice(getString(R.string.could_not_share), 49, false, 0);
			hideAttachmentMenu();
			clearSelection();
		}
		return shareable;
	}

	/**
	 * Returns false and does nothing more than drop audio focus unless recordState is 1. Pass
	 * discard=true to delete the file whatever its length.
	 */
	private boolean stopRecording(boolean discard) {
		if (Engine.debugLog)
			WelravoApp.getAppHelper().info("stopRecording() : Enter");
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		am.abandonAudioFocus(null);
		boolean stopped;
		if (recordState != 1) {
			stopped = false;
		} else {
			// Remove the timer callbacks before stopping the recorder, so no tick runs against a
			// released recorder.
			recordingHandler.removeCallbacks(recordingRunnable);
			recordingHandler.removeCallbacks(recordingUpdateRunnable);
			recordedFilePath = Engine.getInstance().getFrontEnd().getRecordingDir().getAbsolutePath()
					+ File.separator + recordingFileName + ".wav";
			if (Engine.debugLog)
				WelravoApp.getAppHelper().debug(" recorded file " + recordedFilePath);
			if (extAudioRecorder != null) {
				extAudioRecorder.stop();
				extAudioRecorder.reset();
				extAudioRecorder.release();
			}
			// Duration is read from the finished .wav, so it must come after stop().
			recordedDuration = getAudioDuration(recordedFilePath);
			if (Engine.debugLog)
				WelravoApp.getAppHelper().info(
						"stopRecording() : Audio Record Duration Is : " + recordedDuration);
			// Keep recordings of at least a second unless discarding; otherwise delete the file
			if (recordedDuration >= 1 && !discard) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().debug(
							"stopRecording() : duration of file is : " + recordedDuration);
			} else if (deleteRecordedFile() && Engine.debugLog) {
				WelravoApp.getAppHelper().debug("stopRecording() : file deleted.");
			}
			if (extAudioRecorder != null) {
				extAudioRecorder.reset();
			}
			// Width MATCH_PARENT (-1), height 0 and weight 1, so the root layout takes all
			// remaining space again.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, 0, 1.0F);
			params.bottomMargin = 0;
			rootLayout.setLayoutParams(params);
			stopped = true;
		}
		return stopped;
	}

	/**
	 * Returns null when the row is not on screen. A found view is tagged with the current
	 * autoScrollEnabled value.
	 */
	private TextView findDurationView(int msgItemIndex, boolean isSender) {
		int firstPosition = messageList.getFirstVisiblePosition();
		View vParticularMsgVu = messageList.getChildAt(msgItemIndex - firstPosition);
		TextView durationView = null;
		if (vParticularMsgVu != null) {
			if (isSender == true) {
				durationView = (TextView) vParticularMsgVu
						.findViewById(R.id.conversation_SI_audio_duration);
			} else {
				durationView = (TextView) vParticularMsgVu
						.findViewById(R.id.conversation_RI_audio_duration);
			}
			if (durationView != null) {
				durationView.setTag(Boolean.valueOf(autoScrollEnabled));
			}
		}
		return durationView;
	}

	private void showRateTranscriptionDialog(final int position, final MessageBean item) {
		AlertDialog.Builder mBuilder = createDialogBuilder();
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewInflated = inflater.inflate(
				R.layout.rate_transciption_dialog_lyt, null);

		TextView descTxt = (TextView) viewInflated.findViewById(R.id.desc_txt);
		TextView ratingTxt = (TextView) viewInflated
				.findViewById(R.id.rating_txt);

		descTxt.setText(getString(R.string.rate_trans_dialog_desc));
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:

					// Nothing is submitted until a rating above 0 has been picked. Cancel uses
					// this same listener and falls through to default.
					if (scrollPosition > 0) {
						item.setTransRating(scrollPosition);
						findChildView(position)
								.findViewById(R.id.trans_rate_option_lyt)
								.setVisibility(View.GONE);

						UiEvent uiEvent = new UiEvent();
						TransBean tBean = new TransBean();
						tBean.setMessageId(item.messageId);
						tBean.setTransRate(scrollPosition);
						tBean.setTransGuid(item.transGuid);
						uiEvent.baseBean = tBean;

						Engine.getInstance().addEngineEvent2(1, 168, uiEvent);

						showNotice(
								getString(R.string.thank_you_for_rating_trans),
								81, false, 0
						);
					}

					break;

				default:
					break;
				}
			}
		};

		mBuilder.setPositiveButton(getString(R.string.submit_caps), listener);
		mBuilder.setNegativeButton(getString(R.string.cancel), listener);
		mBuilder.setView(viewInflated);
		Dialog dialog = mBuilder.create();
		dialog.show();
		Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);

		// The positive button starts disabled and scrollPosition starts at -1. bindRatingBar
		// enables it once a rating is chosen.
		b.setEnabled(false);
		scrollPosition = -1;
		b.setTextColor(ContextCompat.getColor(this, R.color.setting_second_row));
		RatingBar ratingBar = (RatingBar) viewInflated
				.findViewById(R.id.rate_bar);
		bindRatingBar(ratingBar, b, ratingTxt);

	}

	private void shareLocation(Bundle bundle) {
		if (bundle != null) {
			// Missing coordinates default to 0.
			double latitude = bundle.getDouble("latitude", 0);
			double longitude = bundle.getDouble("longitude", 0);
			// The bean stays null unless an address or a street extra is present.
			LocationBean bean = null;
			if (bundle.containsKey(LocateInGoogleMap.locBeanAddExtra)) {
				bean = new LocationBean();
				bean.setLocationName(bundle
						.getString(LocateInGoogleMap.locBeanAddExtra));
			}

			if (bundle.containsKey(LocateInGoogleMap.locBeanStreetExtra)) {
				if (bean == null)
					bean = new LocationBean();
				bean.setLocationStreet(bundle
						.getString(LocateInGoogleMap.locBeanStreetExtra));
			}
			Location loc = new Location("loc");
			loc.setLatitude(latitude);
			loc.setLongitude(longitude);
			MessageBean message = Engine.getInstance().getAppState().createLocationMessage(loc,
					conversation.receiverId, conversation.receiverType,
					"loc_share", bean);
			if (message != null) {
				message.isInIvContacts = true;
				message.isIvUser = true;
				sendImageMessage(message);
			}

		}
	}
	
	private void transcribeMessage(MessageBean message) {
		downloadStarted = false;
		String messageLocalPath = message.getMessageLocalPath();
		// With no stored local path, the "pcm" media file for this message is looked up instead.
		String filePath = TextUtils.isEmpty(messageLocalPath)
				? MessageUtils.findMediaFilePath(message.messageId, message.messageFlow, "pcm")
				: messageLocalPath;
		 taskRunner = new SpeechTask(filePath, this);
		 taskRunner.execute(new String[0]);
	}
}
