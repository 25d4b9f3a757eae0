package com.welravo.instavoice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AudioPlaybackHost;
import com.welravo.instavoice.utility.ExtAudioRecorder;
import com.welravo.instavoice.utility.MemoryUtils;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.views.CircularRecorderView;
import com.welravo.reachme.service.VoipService;

@SuppressLint("NewApi")
public class ConversationActivity extends BaseActivity implements
		TabHost.OnTabChangeListener, StatusListener, AudioPlaybackHost {

	public static String defaultLimit = "25";
	/**
	 * Also used as the tap debounce window, in milliseconds.
	 */
	public static int maxLength = 300;
	public static boolean autoScrollEnabled = true;
	static int shareIcons[] = { R.drawable.share_via_app,
			R.drawable.fb_share, R.drawable.tw_share };

	static String shareLabels2[] = { "SHARE VIA", "FACEBOOK", "TWITTER",
			"BLOGS" };

	String pendingText;

	Dialog dialog;

	private int conversationType;

	private boolean isWakeHeld;

	private int anchorHeight;

	private int anchorWidth;

	private View anchorView;

	ViewGroup.LayoutParams keyboardLayoutParams;

	private TextView labelView;

	private TextView countText;

	private ImageView deleteIcon;

	private int recordState;

	private boolean isConnectedFlag;

	private ImageView recordButton;

	private LinearLayout cancelContainer;

	private LinearLayout inputBar;

	private RelativeLayout headerBar;

	private RelativeLayout attachmentLayout;

	private RelativeLayout emojiPanel;

	private LinearLayout attachPanel;

	private RelativeLayout contactLayout;

	private CircularRecorderView recorderView;

	ViewGroup keypadContainer;

	private RelativeLayout profileContactPanel;

	private ExtAudioRecorder audioRecorder;

	  int playingPosition;
	  
	     Long nextTapTime ;
	   
	     /**
	      * 120000 ms is two minutes.
	      */
	     private static int maxRecordingMillis = 120000;
	     
	     private boolean audioPlaying;
	     
	     TextView statusText;
	     
	     float playbackProgress;
	    
	private ConversationBean conversation;

	final Runnable scheduledTask;

	private void setupTouchListeners() {
		keypadContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
			
				boolean isTouched = false;
				if (Engine.debugLog) {
					WelravoApp.getLogger().debug("onTouch() :  ENTER " + event.getAction());
				}

				// isWakeHeld is set only by a record-button press made while the keyboard is
				// visible, so this listener acts only during such a press.
				if (isWakeHeld) {
					int width = getWindowManager().getDefaultDisplay().getWidth() / 2;
					switch (event.getActionMasked()) {

					case MotionEvent.ACTION_DOWN:
						// Taps arriving before the debounce window ends are ignored
						long current = System.currentTimeMillis();
						// A tap inside the window is dropped but also moves nextTapTime back to
						// its own time, so the window does not stretch. With a tap at 1000 ms and
						// a 300 ms window, the next accepted time is 1300; a tap at 1200 is
						// dropped and resets it to 1200, so a tap at 1250 goes through.
						if (current < nextTapTime) {
							nextTapTime = current;
							return isTouched;
						} else {
							nextTapTime = current + maxLength;
						}
						recorderView.setmicPosition(false);
						deleteIcon.setVisibility(View.VISIBLE);
						labelView.setText(R.string.swipe_record_btn);
						// For conversation type 31 without a Facebook connection the press is
						// consumed before any recording UI changes.
						if (!Engine.getInstance().getFrontEnd().isFacebookConnected()
								&& conversationType == 31) {
							showStatusMessage(
									getString(R.string.fb_not_connected),
									Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
							return true;
						}
						if (recordState == 0) {
							inputBar.setVisibility(View.GONE);
							cancelContainer.setVisibility(View.VISIBLE);
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources()
											.getDimension(
													R.dimen.record_keypad_ht)
											- (int) getResources().getDimension(
													R.dimen.m114dpforrec));
							applyTabHostLayout(params);
							profileContactPanel.setVisibility(View.VISIBLE);
							contactLayout.setVisibility(View.GONE);
							emojiPanel.setVisibility(View.VISIBLE);
							attachmentLayout.setVisibility(View.VISIBLE);
							attachPanel.setVisibility(View.GONE);
							// recordState becomes 1 only if recording really started, so a failed
							// start skips every stop and send path.
							if (startRecording()) {
								recordState = 1;
								
							}
							isConnectedFlag = false;
							if (Engine.debugLog) {
								WelravoApp.getLogger()
										.debug("ACTION_DOWN recording = 0:"
												+ recordState);
							}
						} else {
							// A new press while a hands-free recording is running sends it.
							if (recordState == 1 && isConnectedFlag) {
								stopRecording(false);
								sendAudioMessage();
								resetRecordingUi();
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// anchorWidth holds the press Y and anchorHeight the press X, both stored
						// on ACTION_DOWN of the record button. A positive result means the finger
						// moved up from where it was pressed.
						int moveDistance = profileContactPanel.getHeight()
								+ (int) getResources().getDimension(
										R.dimen.m114dpforrec)
								- ((int) event.getY() + anchorWidth);
						// The closed delete icon shows while the press point is in the right half
						// of the screen and the upward drag is still under the m57dpforrec
						// threshold.
						if (recordButton.getLeft() + anchorHeight >= width
								&& !(moveDistance > getResources().getDimension(
										R.dimen.m57dpforrec))) {
							deleteIcon.setImageDrawable(MemoryUtils.getDrawable(
									R.drawable.icon_chat_delete, getApplicationContext()));
						} else {
							deleteIcon.setImageDrawable(MemoryUtils.getDrawable(
									R.drawable.icon_delete_open, getApplicationContext()));
						}
						int x = (int) event.getX() - anchorHeight;
						adjustRecorderMargins(moveDistance, x);
						break;
					case MotionEvent.ACTION_UP:
						if (Engine.debugLog) {
							WelravoApp.getLogger().debug(
									"recordingBtnTouch() : ACTION_UP : ENTER");
						}
						int temp = keypadContainer.getHeight()
								- recordButton.getBottom();
						int x1 = recordButton.getLeft();
						int width2 = cancelContainer.getWidth();
						// Releasing with the button over the cancel area throws the recording away
						// instead of sending it.
						if (temp < cancelContainer.getHeight() && x1 < width2) {
							isWakeHeld = false;
							if (recordState == 1 ) {
								stopRecording(true);
								showDeleteOverlay();
							}

							// Puts back the layout params saved on ACTION_DOWN before the gesture
							// ends.
							anchorView.setLayoutParams(keyboardLayoutParams);
							anchorView = null;
							return isTouched;
						}
						int upDistance = profileContactPanel.getHeight()
								+ (int) getResources().getDimension(
										R.dimen.m114dpforrec)
								- ((int) event.getY() + anchorWidth);
						if(isPointInView(cancelContainer, (int) event.getRawX(), (int) event.getRawY())){
							isWakeHeld = false;
							if (recordState == 1 ) {
								stopRecording(true);
								showDeleteOverlay();
							}

							anchorView.setLayoutParams(keyboardLayoutParams);
							anchorView = null;
							return isTouched;
						}
						

						// Dragging up past m57dpforrec locks recording hands-free: isConnectedFlag
						// is set and recording keeps running, and the next press sends it.
						if (upDistance > getResources().getDimension(
								R.dimen.m57dpforrec)) {
							if (Engine.debugLog) {
								WelravoApp.getLogger().debug(
										"recordingBtnTouch() : swipe right ");
							}
							if (recordState == 1) {
								v.startAnimation(createSlideAnimation(anchorHeight,
										true, width, recordButton.getLeft(),
										recordButton.getTop()));
								if (Engine.debugLog) {
									WelravoApp.getLogger()
											.debug("recordingBtnTouch() : swipe right and recording = 1");
								}
								isConnectedFlag = true;
							
								showHandsFreeHint();
								anchorView.setLayoutParams(keyboardLayoutParams);
								isWakeHeld = false;
								return true;
							}
						} else if (upDistance < getResources().getDimension(
								R.dimen.m57dpforrec)) {
							isWakeHeld = false;
							recorderView.setmicPosition(false);
							if (recordState == 1) {
								// Read the timer before stopping, since stopping may reset it.
								boolean timerStatus = recorderView.getTimerCount() == 0 ? true : false;
								stopRecording(false);
								playbackProgress = audioRecorder.getProgress();
								showVadDialog();
								if(timerStatus) {
									showHandsFreeHint();
									showRecordPanel();
								}
							} else {
								if (Engine.debugLog) {
									WelravoApp.getLogger()
											.info("recordingBtnTouch() : ACTION_MOVE contains record cancel.");
								}

							}
							anchorView.setLayoutParams(keyboardLayoutParams);
							anchorView = null;
							return isTouched;
						}
						if (recordState == 1) {
							if (isConnectedFlag) {
								return isTouched;
							} else if (!isConnectedFlag) {
								stopRecording(false);
								sendAudioMessage();
								resetRecordingUi();
								if (Engine.debugLog) {
									WelravoApp.getLogger().debug(
											"ACTION_UP recording = 1, !parked:"
													+ recordState);

								}
							} else if (Engine.debugLog) {
								WelravoApp.getLogger().debug(
										"ACTION_UP recording = 1 else:"
												+ recordState);
							}
						} else if (Engine.debugLog) {
							WelravoApp.getLogger().debug(
									"ACTION_UP else:recording" + recordState);
						}
						anchorView.setLayoutParams(keyboardLayoutParams);
						break;
					default:
						break;
					}
					updateChatViewVisibility();
					isTouched = true;
				}
				return isTouched;
			}
		});

		recordButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Any touch on the record button first stops the voice message that is playing.
				if(audioPlaying && currentPlayback != null){
					resetVoicePlayback(currentPlayback.getPosition());
				}
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_UP:
					// The permission message is shown only on release. The press is consumed
					// silently, so one prompt appears per tap.
					if (!PermissionUtils.isPermissionGranted(
							ConversationActivity.this,
							PermissionUtils.audioPermissions)) {
						showMessage(4, PermissionUtils.audioPermissions);
						return true;
					}
					anchorView = null;
					isWakeHeld = false;
					break;
				case MotionEvent.ACTION_DOWN:
					if (!PermissionUtils.isPermissionGranted(
							ConversationActivity.this,
							PermissionUtils.audioPermissions)) {
						return true;
					}
					// Recording is refused while a VoIP call is in progress.
					if (VoipService.callAccepted) {
						if (Engine.debugLog) {
							WelravoApp.getLogger()
									.info("startRecording() : VOIP Call is On going return");

						}
						recordState = 0;
						showStatusMessage(
								getResources().getString(
										R.string.voip_call_ongoing_msg),
								Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 1);
						return true;
					}
					anchorHeight = (int) event.getX();
					anchorWidth = (int) event.getY();
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) keypadContainer
							.getLayoutParams();
					layoutParams.height = ((int) getResources().getDimension(
							R.dimen.record_keypad_ht));
					keypadContainer.setLayoutParams(layoutParams);

					// With the keyboard hidden, isWakeHeld stays false, so the keypad listener
					// ignores the rest of this gesture.
					if (!isKeyboardVisible()) {
						showHandsFreeHint();
						showRecordPanel();
						return false;
					} else {
						anchorView = view;
						isWakeHeld = true;
						keyboardLayoutParams = view.getLayoutParams();
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed.
				return false;
			}
		});
	}

	private boolean resetRecordingUi() {
		// For this user type nothing is reset, so recordState and isConnectedFlag keep their
		// values.
		if ("celebrity".equals(conversation.userType)) {
			return false;
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
		layoutParams.bottomMargin = (int) getResources().getDimension(
				R.dimen.record_btn_default_margin);
		recordButton.setLayoutParams(layoutParams);
		recordButton.setVisibility(View.VISIBLE);
		attachmentLayout.setVisibility(View.GONE);
		emojiPanel.setVisibility(View.GONE);
		attachPanel.setVisibility(View.VISIBLE);
		keypadContainer.setVisibility(View.VISIBLE);
		countText.setVisibility(View.GONE);
		countText.setText("");
		// Returning to state 0 lets the next press start a new recording.
		recordState = 0;
		isConnectedFlag = false;
		profileContactPanel.setVisibility(View.GONE);
		headerBar.setVisibility(View.GONE);
		countText.setVisibility(View.GONE);
		updateChatViewVisibility();
		return true;
	}

	private void clearPending() {

	}

}
