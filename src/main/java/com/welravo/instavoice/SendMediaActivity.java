/*
 * Lets the user review up to five images, add a typed note and an optional recorded voice note,
 * and then either return the result to the caller or pass it on to the conversation screen. Raw
 * image paths arrive in the intent extras or from the multi-pick screen. refreshUi hands them to
 * ImageLoadTask, which checks and compresses each image on a background thread and calls addImage
 * for each one that loads. addImage appends to galleryPaths, originalPaths, thumbNames and
 * sentNames, and removeImageAt removes from all of them by the same index. startRecording and
 * stopRecording run the voice note, with three handler callbacks driving the timer, the animation
 * and a 15 second stop. On send, buildResultJson turns the lists and the audio path into JSON;
 * cancel and back delete the temporary files.
 */
package com.welravo.instavoice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.instavoice.adapter.ConversationMultiImageAdapter;
import com.welravo.instavoice.adapter.HorizontalListViewAdapter;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.conversation.FrameLayoutPool;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.reqbean.ImageJsonHelper;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.ExtAudioRecorder;
import com.welravo.instavoice.utility.MemoryUtils;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.views.CircularRecorderView;
import com.welravo.reachme.service.VoipService;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity to send recorded voice annotation and images.
 */ 
@SuppressLint("Wakelock")
public class SendMediaActivity extends BaseActivity {

	/**
	 * Shows the compressed image that is currently selected. addImage looks it up again if it is
	 * null, and removeImageAt hides it once no images remain.
	 */
	private ImageView imagePreview=null;
	private ImageView recordingIcon = null;
	private Button cancelRecordingButton = null;
	private File tempFile=null;
	private Bitmap placeholderBitmap=null;
	/**
	 * audioAnnotLayout holds the play and discard controls. It is shown in place of recordingIcon
	 * after a recording is kept, and hidden again when the note is discarded.
	 */
	private LinearLayout sendLayout = null, audioAnnotLayout;
	/**
	 * The foreground alpha is 0 normally and 200 while the recording popup is up, which dims the
	 * screen behind the popup.
	 */
	private FrameLayout mediaLayout =null;
	private LinearLayout cancelLayout = null;

	private EditText annotationEditText = null;
	private View.OnClickListener clickListener;

	/**
	 * durationView is looked up only in stopRecording once a recording is kept, so it is null
	 * until then; stopPlayback and playbackProgressRunnable both check for null.
	 */
	private TextView titleView = null,durationView=null,imageCountView=null;
	/**
	 * Scratch output of readImageSize. buildResultJson sets both to -1 before each read, so an
	 * image whose bounds cannot be read is reported as -1 by -1.
	 */
	private int imageWidth,imageHeight;

	/**
	 * The view from R.id.send_media_image_list; refreshImageList replaces its adapter every time
	 * the images change.
	 */
	private HorizontalListViewAdapter imageListAdapter=null;
	/**
	 * Full thumbnail paths shown in the horizontal strip. Its size drives the count label, the
	 * position of the add button and the five-image check on the add button.
	 */
	private ArrayList<String> displayPaths = new ArrayList<String>();

	private LinearLayout addImageLayout=null;
	/**
	 * Width in pixels, filled in bindViews and used to keep the add button on screen.
	 */
	private int screenWidth=0;
	private PopupWindow popupWindow=null;
	private CircularRecorderView recorderView;
	
	// Timer and animation handlers and settings
	private Handler timerHandler = null;
	private Handler animHandler = null;
    /**
     * Passed to recorderView for its display. The automatic stop is posted separately in
     * startRecording, with a delay of 15 * 1000 ms.
     */
    private int maxRecordingSeconds = 15;
	private AudioPlayer audioSessionManager = null;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	
	private String fileBaseName = "";
	/**
	 * Absolute path of the current .wav recording; null means there is no voice note.
	 * buildResultJson adds "aud" only when this is set, and every discard path deletes the file
	 * before setting it back to null.
	 */
	private String audioPath = null;
	private ExtAudioRecorder recorder = null;
	/**
	 * Toggled by the popup's delayed start and by taps on the circular view, and cleared by
	 * dismissPopup and onPause. animRunnable keeps rescheduling itself only while this is true.
	 */
	private boolean isRecording = false;
	private boolean isPlaying = false;
	/**
	 * stopRecording compares against this and treats any recording shorter than 1000 ms as
	 * cancelled.
	 */
	private long recordStartTime = 0L;
	/**
	 * Increases on every animation tick; updateRecordingBackground takes it modulo 4 to choose one
	 * of four backgrounds.
	 */
	private int animFrame = 0;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Whole seconds from integer division of the player's milliseconds, so 14700 ms becomes 14.
	 */
	private int durationSeconds = 0;
	/**
	 * Source of the images: 2 is the gallery and 3 is the camera. It comes from the extras and
	 * becomes 2 after a picker result.
	 */
	private int imageFrom = -1;
	private ImageView playButton = null, cancelAudioButton = null;
	private Handler progressHandler = null;
	/**
	 * When this is 4, bindViews hides the multi-image grid in the same way as for camera images.
	 */
	private int convType;
	private String receiverId;
	/**
	 * Index into galleryPaths of the image in the preview, or -1 before any image has been added.
	 */
	private int currentIndex = -1;
	/**
	 * Raw incoming paths, from the extras or from the picker result, waiting to be loaded by
	 * ImageLoadTask.
	 */
	private ArrayList<String> recordedPaths = new ArrayList<String>();
	/**
	 * Paths of the compressed images. Entry i of galleryPaths, originalPaths, thumbNames and
	 * sentNames all describe the same image.
	 */
	private ArrayList<String> galleryPaths = new ArrayList<String>();
	/**
	 * Public because ImageLoadTask reads it to find duplicates, and its size is the starting count
	 * for the five-image limit.
	 */
	public ArrayList<String> originalPaths = new ArrayList<String>();
	private ArrayList<String> sentNames = new ArrayList<String>();
	/**
	 * Bare file names; getFullPath joins them to the temp directory whenever a file path is
	 * needed.
	 */
	private ArrayList<String> thumbNames = new ArrayList<String>();
	private JSONArray imageJson = null;
	/**
	 * Set only by whether the "is_sharing" key is present; its value is never read.
	 */
	private boolean isSharing = false;
	private String receiverType = null;
	/**
	 * Handler on the main looper, so that ImageLoadTask can schedule dismissProgress from its
	 * background thread.
	 */
	private Handler mainHandler=null;
	
	private boolean resumedFromPicker = false;
	
	

	/**
	 * Updates the image count text and the position of the add image layout.
	 */
	private void updateImageCountLayout() {

		// Places the add button just to the right of the thumbnails, but never past the last slot
		// that still fits on screen.
		int size = displayPaths.size();
		if (size > 0) {
			imageCountView.setText(getResources().getQuantityString(
					R.plurals.image_count_message, size, size));

		} else {
			imageCountView.setText("");
		}

		// For example, with an add_more_image_width of 100 px and a 720 px screen, 3 images give
		// 300, which is under 620 and is used as is. 7 images give 700, which is clamped to 620.
		int width = size * (int) getResources().getDimension(R.dimen.add_more_image_width);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addImageLayout
				.getLayoutParams();



		if (width>screenWidth-(int) getResources().getDimension(R.dimen.add_more_image_width))
			params.leftMargin = screenWidth-(int) getResources().getDimension(R.dimen.add_more_image_width);
		else
			params.leftMargin = width;

		// getLayoutParams returns the same object both times, so the padding is added to the
		// margin that was just set.
		RelativeLayout.LayoutParams addImageLayoutparams = (RelativeLayout.LayoutParams) addImageLayout
				.getLayoutParams();

		addImageLayoutparams.leftMargin = params.leftMargin+(int) getResources().getDimension(R.dimen.add_image_padding);

		// The params were changed in place, and setting them again makes the view lay itself out
		// with the new margin.
		addImageLayout.setLayoutParams(addImageLayoutparams);



	}


	/**
	 * Refreshes the horizontal list of images.
	 */
	private void refreshImageList() {
		try{
			// A new adapter over displayPaths is built each time, and clickListener is passed in
			// so that thumbnail taps and clear taps reach the switch in setupListeners.
			ConversationMultiImageAdapter conversationMultiImageAdapter = new ConversationMultiImageAdapter(this, displayPaths, clickListener, null,1,-1);     
			imageListAdapter.setAdapter(conversationMultiImageAdapter);
		} catch (final OutOfMemoryError e) {
			System.gc();
			showMessage(getResources().getString(R.string.out_of_memory_msg), 49, false, 1);
			// After running out of memory, the add button is hidden so that no more images can be
			// added.
			addImageLayout.setVisibility(View.GONE);
		} catch (Throwable t) {
			//ignore
		}

	}

	@Override
	public void onPreCreate(Bundle savedInstanceState) {

	}
	
	
	/**
	 * Binds views from XML.
	 */
	private void bindViews(){
		// Must run before setupListeners, which attaches the click listener to several of these
		// views.
		titleView = (TextView) findViewById(R.id.send_media_title);
		annotationEditText = (EditText) findViewById(R.id.send_media_edittext);
		sendLayout = (LinearLayout) findViewById(R.id.send_media_send);
		((ImageView) findViewById(R.id.send_media_sendImage))
		.setImageDrawable(MemoryUtils.getIconDrawable(R.drawable.icon_send_msg, getApplicationContext()));

		cancelLayout = (LinearLayout) findViewById(R.id.send_media_cancel);
		((ImageView) findViewById(R.id.send_media_cancel_image)).setImageDrawable(MemoryUtils.getIconDrawable(R.drawable.texm_msg_keypad_cancel, this));
		imagePreview = (ImageView) findViewById(R.id.send_media_image);

		addImageLayout=(LinearLayout) findViewById(R.id.send_media_addimage);
		((ImageView) findViewById(R.id.send_media_add_image)).setImageDrawable(MemoryUtils.getIconDrawable(R.drawable.icon_expand, this));
		recordingIcon=(ImageView) findViewById(R.id.send_media_iv_recording);
		imageListAdapter=(HorizontalListViewAdapter) findViewById(R.id.send_media_image_list);
		imageCountView=(TextView) findViewById(R.id.send_media_image_count);
		mediaLayout=(FrameLayout) findViewById(R.id.mediaLayout);
		// Starts with the dim overlay hidden; showRecordingPopup raises it and dismissPopup clears
		// it again.
		mediaLayout.getForeground().setAlpha(0);

		audioAnnotLayout= (LinearLayout) findViewById(R.id.send_media_audio_annot);
		playButton = (ImageView) findViewById(R.id.send_media_play_annotation);
		cancelAudioButton=(ImageView) findViewById(R.id.send_media_cancel_audio_annotation);

		screenWidth=getScreenWidth();


		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.send_media_multi_image_grid);
		
		// the image grid is hidden for camera images (3) and conversation type 4
		if(imageFrom != 3 && convType != 4){
			mainLayout.setVisibility(View.VISIBLE);

		}else{
			// With the grid hidden, the preview is stretched to fill its parent, leaving a 1 px
			// margin on each side.
			mainLayout.setVisibility(View.GONE); 
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(1, 1, 1, 1);
			imagePreview.setLayoutParams(params);
		}
			
	}

	/**
	 * Gets the width of the device screen.
	 *
	 * @return The width of the screen.
	 */
	private int getScreenWidth(){

		DisplayMetrics displaymetrics = new DisplayMetrics();
		// Fills the metrics from the default display; only widthPixels is used.
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		return width;
	}

	@SuppressLint("NewApi")
	/**
	 * Shows pop-up for recording voice recording.
	 */
	private void showRecordingPopup(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View insertPopupView = inflater.inflate(R.layout.voice_annotation, (ViewGroup) findViewById(R.id.popup_window));

		// A focusable full-screen popup, so touches go to the recording controls rather than the
		// screen behind it.
		popupWindow = new PopupWindow(insertPopupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
		popupWindow.showAtLocation(insertPopupView, Gravity.CENTER, 0, 0);
		mediaLayout.getForeground().setAlpha(200);


		TextView mainLabel = (TextView) insertPopupView.findViewById(R.id.send_media_mainLabel);
		TextView subLabel = (TextView) insertPopupView.findViewById(R.id.send_media_subLabel);
		TextView finishLabel = (TextView) insertPopupView.findViewById(R.id.send_media_finishLabel);;
		cancelRecordingButton = (Button) insertPopupView.findViewById(R.id.send_media_cancelRecording);
		recorderView=(CircularRecorderView)insertPopupView.findViewById(R.id.send_media_circular_progress_bar);
		
		recorderView.setOnClickListener(clickListener);
		cancelRecordingButton.setOnClickListener(clickListener);
		// After 100 ms the popup starts recording by itself, using the same toggle as a tap on the
		// circular view; isRecording is normally false at this point.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(isRecording){
					isRecording=false;
					stopRecording(false);
				}
				else{
					isRecording = true;
					startRecording();
				}
			}
		}, 100);


	}


	/**
	 * Dismisses the pop-up.
	 */
	private void dismissPopup(){
		
		// isRecording is cleared before the popup goes, so that animRunnable stops rescheduling
		// itself.
		isRecording = false;
		popupWindow.dismiss();
		mediaLayout.getForeground().setAlpha(0);

	}

	/**
	 * Starts recording voice annotation.
	 */
	private void startRecording() {
		// Saved so that stopRecording can drop recordings shorter than one second.
		recordStartTime = System.currentTimeMillis();
		audioSessionManager = AudioPlayer.getInstance();
		recorder = ExtAudioRecorder.getInstance();
		AudioManager m_amAudioManager =  (AudioManager) getSystemService(AUDIO_SERVICE);
		// Asks for transient audio focus so that other playback pauses; stopRecording gives the
		// focus up again.
		m_amAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		// Start forcing screen always on whilst recording
		powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
		// Any earlier lock is released before a new one is made. The lock is not reference
		// counted, so one release in releaseWakeLock frees it.
		if(wakeLock!=null && wakeLock.isHeld()){
		wakeLock.release();
		}
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();

		if (audioSessionManager != null)
			audioSessionManager.pause();
		try {

			// The file name is taken from the current time, and the .wav file goes in
			// AppUtils.getRecordingDir.
			fileBaseName="aud_"+System.currentTimeMillis();
			audioPath=AppUtils.getRecordingDir().getAbsolutePath()+File.separator+fileBaseName+".wav";
			if(Engine.debugLog)
				WelravoApp.getAppHelper().debug("startRecording() : current recording file name : "+fileBaseName);
			// The recorder instance is reused only while it is in the INITIALIZING state; in any
			// other state it is released and fetched again before use.
			if (recorder == null)
				recorder = ExtAudioRecorder.getInstance();
			else if(recorder.getState()!= ExtAudioRecorder.RecordState.INITIALIZING){
				try{
					recorder.release();
				}catch(Exception e){

				}
				recorder = ExtAudioRecorder.getInstance();
			}
			recorder.setOutputPath(audioPath);
			recorder.prepare();
			recorder.start();
		} catch (final Exception e) {
		}

		// Resets the circular view and gives it the start time and maximum length, which it uses
		// to draw its progress.
		recorderView.setBackgroundResource(R.drawable.loader_black_counter_droped_nor);
		recorderView.setmicPosition(true);
		recorderView.resetTimer();
		recorderView.setMaxRecordingTime(maxRecordingSeconds);
		recorderView.setTextSize((int) getResources().getDimension(R.dimen.m14sp));
		recorderView.applyTheme();
		recorderView.setupPaints(1);
		recorderView.setStartRecordingTime(System.currentTimeMillis());
		
		// New handlers are made on each start. timerRunnable begins after 100 ms, and
		// stopRecordingRunnable ends the recording after 15000 ms.
		timerHandler = new Handler();
		animHandler = new Handler();
		timerHandler.postDelayed(timerRunnable, 100);
		timerHandler.postDelayed(stopRecordingRunnable,15 *1000);	
	}

	private int timerCount=0;
	/**
	 * Reschedules itself every 100 ms, posts an animation frame and advances the circular
	 * progress. Only stopRecording removes it.
	 */
	Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			timerCount++;

			if(Engine.debugLog)
				Engine.getInstance().getLogger().info("handler timerCount  :  "+timerCount);

			timerHandler.postDelayed(timerRunnable, 100);		
			animHandler.postDelayed(animRunnable, 0);
			recorderView.updateProgress();

		}
	};
	/**
	 * Draws the next background frame, then reschedules itself every 200 ms while isRecording
	 * holds.
	 */
	private Runnable animRunnable = new Runnable() {
		@Override
		public void run() {
			updateRecordingBackground();
			animFrame++;
			
			if (isRecording){
				animHandler.postDelayed(animRunnable, 200);
				}
		}
	};

	/**
	 * The automatic stop keeps the recording, but stopRecording still drops it if it lasted under
	 * 1000 ms.
	 */
	Runnable stopRecordingRunnable = new Runnable() {
		@Override
		public void run() {
			stopRecording(false);
		}
	};

	/**
	 * Releases the audio media player and frees resources.
	 */
	private void releasePlayer() {
		// The wake lock is released along with the player, so every call to releasePlayer also
		// frees any lock still held.
		if (mediaPlayer != null) {	
			mediaPlayer.release();
			mediaPlayer = null;
		}
		releaseWakeLock();
	}
	/**
	 * Builds the JSON with the image details and the recorded audio path.
	 * 
	 * @return The JSON string, or null when there are no images.
	 */ 
	
	private String buildResultJson(){
		// Builds {"img":[{orig_filepath, sent_filename, thumb_filename, img_height, img_width},
		// ...]}, adding "aud":[{"audioPath":...}] when there is a recording. With no images it
		// returns null, so a note made of audio alone cannot be sent.
		String json = null;
		try{
			int count=galleryPaths.size();
			imageJson=new JSONArray();		
			if(count!=0){

				for(int i=0;i<count;i++){
					JSONObject job = new JSONObject();
					
					imageHeight=-1;
					imageWidth=-1;
					// Sizes are read from the compressed file in galleryPaths, not from the
					// original image.
					readImageSize(galleryPaths.get(i));
					job.put("orig_filepath",originalPaths.get(i));
					job.put("sent_filename", sentNames.get(i));
					job.put("thumb_filename", thumbNames.get(i));
					job.put("img_height", imageHeight);
					job.put("img_width", imageWidth);
					imageJson.put(job);
				}

				JSONObject jobj = new JSONObject();
				jobj.put("img", imageJson);
				if(audioPath!=null){
					JSONObject obj= new JSONObject();
					obj.put("audioPath", audioPath);
					JSONArray jsonArray = new JSONArray();
					jsonArray.put(obj);
					jobj.put("aud",jsonArray);
				}

				json = jobj.toString();
			}
		} catch (Exception ex){
			if(Engine.debugLog)
				WelravoApp.getAppHelper().error("exception caught " + ex);

		}

		return json;	
	}

	/**
	 * Releases the wakelock that was acquired to keep the screen on whilst
	 * recording.
	 */ 

	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	* Deletes the temporary images and the recorded audio file.
	*/ 
	private void cleanupFiles(){


		// Always removes index 0 until the list is empty, because each removal shifts the rest
		// down. For the camera source this also deletes the original files.
		int count=galleryPaths.size();
		if(count>0){	
			while(count!=0){
				removeImageAt(0);
				count=galleryPaths.size();
			}


		}
		if(audioPath!=null){
			File tempAudioFile = new File(audioPath);

			if (tempAudioFile.exists()) {
				tempAudioFile.delete();
			}
			audioPath=null;
		}



	}
	
	/**
	 * Stops playing the recorded annotation.
	 */

	private void stopPlayback(){
		if (durationView!=null && mediaPlayer!=null){
			// The label is reset to the full length before releasePlayer, because the duration can
			// no longer be read once the player is released.
			int duration = (int) mediaPlayer.getDuration() / 1000;
			durationView.setText(AppUtils.formatSeconds(duration));
		}
		
		releasePlayer();
		AudioManager m_amAudioManager =  (AudioManager) getSystemService(AUDIO_SERVICE);
		m_amAudioManager.abandonAudioFocus(null);
		
		if(playButton!= null){
			playButton.setImageResource(R.drawable.play_annot);

		}

		isPlaying = false;
		
		// Stops the elapsed-time updates that were started by the play button.
		if(playbackProgressRunnable!= null && progressHandler!= null)
				
				progressHandler.removeCallbacks(playbackProgressRunnable);
		
		
	}

	/**
	 * Hides the keyboard
	 * 
	 */
	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Called before the permission request and before the recording popup, so the keyboard
		// does not cover them.
		imm.hideSoftInputFromWindow(annotationEditText .getWindowToken(), 0);
	}

	private void requestPermission(int requestCode, String[] permission) {
        // Every request shares permissionCallback, which decides what happens next from the
        // request code.
        PermissionManager.requestPermissions(requestCode, this, permissionCallback, permission);
    }
	/**
	 * Request code 1 is storage and 2 is audio. resumedFromPicker is set whenever a system dialog
	 * or request is shown, so refreshUi skips rebinding once when the activity comes back.
	 */
	private PermissionManager.PermissionCallback permissionCallback = new PermissionManager.PermissionCallback() {
        @Override
        public void onPermissionsGranted(int requestCode, String[] perms) {
        	resumedFromPicker = false;
            switch (requestCode) {
                case 2: // audio recording
                	// A granted audio request opens the recording popup straight away; a granted
                	// storage request needs no further step.
                	showRecordingPopup();

                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPermissionsDenied(int requestCode, String[] perms, int[] results) {
        	resumedFromPicker = true;
            switch (requestCode) {
                case 2: // audio recording
                	AppUtils.ensurePermissions("", perms, SendMediaActivity.this, true);
                    break;
                case 1: // storage
                	AppUtils.showPermissionDialog("", perms, SendMediaActivity.this, false,null);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRationaleNeeded(PermissionManager.PermissionRequester requester, Activity ctx, int requestCode, String[] perms) {
        	resumedFromPicker = true;
        	switch (requestCode) {
	            case 2:
	            	 requester.requestDirect(ctx, requestCode, perms);
	                break;
	            case 1:
		            requester.requestDirect(ctx, requestCode, perms);
	                break;
	            default:
	            	break;
        	}
        }

        @Override
        public void onRequestResult(PermissionManager.PermissionRequester requester, Activity ctx, int requestCode,
                                    String[] perms, int[] results, PermissionManager.RequestOrigin origin) {
        	resumedFromPicker = true;
            switch (requestCode) {
                // Only the storage request is made again from here; audio results fall through.
                case 1:
                    requester.requestDirect(ctx, requestCode, perms);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts image loading task if list has images
     * 
     */
    private void startImageLoad(ArrayList<String> imageList){
		// The number of images already added is passed in, so the five-image limit counts them
		// too.
		if (imageList.size() > 0) {
			new ImageLoadTask(imageList, SendMediaActivity.this, imageFrom, originalPaths.size()).execute();
		}
	
	}
	/**
	 * Shows a progress dialog, then checks and compresses each path in the background. It
	 * publishes four values for each image that loads, then a one-value status code for each kind
	 * of problem found. onProgressUpdate tells the two apart by their length.
	 */
	class ImageLoadTask extends AsyncTask<Void, String, Void> {

		private ArrayList<String> paths = null;
		private SendMediaActivity activity = null;
		private int imageFrom = -1;
		int totalCount=0, loadedCount=0;
		private int unsupportedCount = 0;
		private int largerCount = 0;
		private int duplicateCount = 0;
		private int notExistsCount=0;
		private boolean limitReached = false;
		private boolean outOfMemory = false;
		private int validCount = 0;
		
		

		/**
		 * Constructor for image loading task.
		 * 
		 * @param paths
		 *            The list of image paths to process.
		 * @param activity
		 *            The host activity to place the loaded images.
		 * @param imageFrom
		 *            Camera or gallery.
		 * @param validCount
		 *            The number of images already loaded.
		 */
		public ImageLoadTask(ArrayList<String> paths, SendMediaActivity activity, int imageFrom, int validCount) {

			this.paths = paths;
			this.activity = activity;
			this.imageFrom = imageFrom;
			this.validCount = validCount;

		}


		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The total includes paths that are later skipped, so the message can stop short, for
			// example at "Loaded 2/3".
			totalCount = paths.size();
			String message = "Loaded "+ loadedCount+"/"+totalCount;
			activity.showProgress(message);



		}

		/**
		 * These hold the most recently published values, between onProgressUpdate and the runnable
		 * that uses them.
		 */
		String compressedPath = null;
		String recordedPath = null;
		String thumbName = null;
		String compressedName = null;
		String lastStatus = null;

		@Override
		protected Void doInBackground(Void... params) {

			
			try {
				for (String path : paths) {
					/*
					 * Skip empty paths, stop at the limit of 5 images and
					 * skip images that are already added.
					 */
					if (path != null && !path.equals("")) {
						// The limit is checked before the duplicate check. For example, with 4
						// images already added and 3 new paths, the first valid one raises the
						// count to 5 and the next path sets limitReached.
						if (validCount == 5) {
							limitReached = true;
							break;
						}
					
						if (activity.originalPaths.contains(path)) {

							duplicateCount++;
							continue;
						}

						// Images from the gallery (source 2) are passed as cropped to the
						// compression step.
						boolean cropped = imageFrom == 2;
						File file = null;
						try {
							file = new File(path);
							if (file.exists()) {
								long length = file.length();
								// A file of 7340032 bytes or more counts as too large; a smaller
								// file must also have an image file name.
								if (length < 7340032L) {
	
									if(!AppUtils.isImageFileName(path)){
										path = null;
										unsupportedCount++;
									}

								} else {

									path = null;
									largerCount++;

								}
	
							} else {
	
								path = null;
								notExistsCount++;

							}
						} catch (Throwable t) {

							t.printStackTrace();

						}

						if (path != null) {

							// The four values are published in the order of addImage's parameters:
							// compressed path, original path, thumbnail name and compressed name.
							ImageJsonHelper imageJsonHelper = AppUtils.createCompressedImageWithThumbnail(
									path, cropped);

							if (imageJsonHelper.isValidImage()) {

								validCount++;
								publishProgress(imageJsonHelper.getCmprsdImgPath(),
										imageJsonHelper.getRecordedfilepath(),
										imageJsonHelper.getThumbImageName(),
										imageJsonHelper.getCompressedImageName());

							} else {
								unsupportedCount++;
							}

						}
					}
				}
				
	
				// Sent after the loop, one code for each problem type with a nonzero count, so
				// each type produces a single message.
				if (unsupportedCount > 0)
				publishProgress("Unsupport");

				if (largerCount > 0)
				publishProgress("Larger");

				if (duplicateCount > 0)
				publishProgress("Duplicate");

				
				if (limitReached)
				publishProgress("Limit");

				if (notExistsCount > 0)
				publishProgress("notExists");
			
									
			} catch (final OutOfMemoryError e) {
				
				if(Engine.debugLog)
					Engine.getInstance().getLogger().error("OutOfMemory caused " + e.toString());
				// Running out of memory ends the loop, and the remaining paths are not processed.
				outOfMemory = true;
				
				publishProgress("OutOfMemory");
				
			} catch (final Exception e) {

				if(Engine.debugLog)
					Engine.getInstance().getLogger().error("Exception " + e.toString());
			} finally {

				// The dismiss runs on the main thread after 200 ms. onPostExecute schedules it
				// too, and the second call finds nothing showing and does nothing.
				mainHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						dismissProgress();
						
					}
				}, 200);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Updates are dropped once the activity is finishing.
			if (activity != null && !activity.isFinishing()) {


				if(values.length==1){

					lastStatus = values[0];
					// onProgressUpdate already runs on the UI thread, so runOnUiThread runs this
					// block at once, while lastStatus still holds this value.
					activity.runOnUiThread(new Runnable() {



						@Override
						public void run() {

							if(lastStatus.equals("Unsupport")){
								activity.showImageError(1, unsupportedCount);}
							else if(lastStatus.equals("Larger")){
								activity.showImageError(2, largerCount);}
							else if(lastStatus.equals("Duplicate")){
								activity.showImageError(3, duplicateCount);}
							else if(lastStatus.equals("Limit")){
								// The count is passed only for form; case 4 of showImageError does
								// not use it.
								activity.showImageError(4, 1);}
							else if(lastStatus.equals("OutOfMemory"))
								activity.showOutOfMemory(false);
							else if(lastStatus.equals("notExists")){
								activity.showImageError(5, notExistsCount);}
						}

					});
				}else{
					// Counts only the images that were delivered, not the paths that were skipped.
					loadedCount++;
					String message ="Loaded "+ loadedCount+"/"+totalCount;
					activity.updateProgressMessage(message);

					compressedPath = values[0];
					recordedPath = values[1];
					thumbName = values[2];
					compressedName = values[3];

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							activity.addImage(compressedPath, recordedPath,
									thumbName, compressedName);

						}
					});


				}
			}

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mainHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					dismissProgress();
					
				}
			}, 200);
			// This clears the caller's list, which is recordedPaths itself, so a later refreshUi
			// finds nothing to load.
			paths.clear();
		


		}

	}

	/**
	 * Adds a loaded image and updates the preview, the image list and the
	 * image count.
	 * 
	 * @param newPath
	 *            The path to the compressed image.
	 * @param orlnImgPath
	 *            The path of the original image.
	 * @param thumbImageName
	 *            The file name of the thumbnail.
	 * @param compressedImageName
	 *            The file name of the compressed image.
	 */
	public void addImage(String newPath, String orlnImgPath,
			String thumbImageName, String compressedImageName) {

		// All four lists grow together, so an image's index stays the same in each of them.
		galleryPaths.add(newPath);
		originalPaths.add(orlnImgPath);
		thumbNames.add(thumbImageName);
		sentNames.add(compressedImageName);
		
		// Only displayPaths gets the full thumbnail path; thumbNames keeps the bare name.
		thumbImageName=getFullPath(thumbImageName);
		
		if(displayPaths==null)
			displayPaths=new ArrayList<String>();
		
		if (!displayPaths.contains(thumbImageName)) {
			displayPaths.add(thumbImageName);
		}
		
		if(imagePreview==null)
			imagePreview = (ImageView) findViewById(R.id.send_media_image);
			
		// Shows the preview again if removeImageAt hid it when the last image was removed.
		if(displayPaths.size()>0 && imagePreview.getVisibility()==View.GONE)
			imagePreview.setVisibility(View.VISIBLE);

		int count = galleryPaths.size();
		if (count > 0){
			try {

				// The newest image goes into the preview and becomes the current index.
				AppUtils.loadLocalImage(galleryPaths.get(count - 1),
						imagePreview, placeholderBitmap);
				currentIndex = count - 1;

			} catch (final OutOfMemoryError e) {
				showOutOfMemory(false);
			}

		}

		updateImageCountLayout();
		refreshImageList();

	}

	/**
	 * Shows the out of memory dialog.
	 * 
	 * @param finish
	 */
	public void showOutOfMemory(boolean finish) {

		// The finish flag is passed on to AppUtils.showOutOfMemoryDialog.
		AppUtils.showOutOfMemoryDialog(this,finish);

	}


	/**
	 * Shows a message with the image related errors like duplicate images,
	 * unsupported file formats, etc.
	 * 
	 * @param type
	 *            The kind of error.
	 * @param count
	 *            The number of images with that error.
	 */
	public void showImageError(int type, int count) {

		// Type 1 is unsupported, 2 too large (shown as two messages), 3 duplicate, 4 over the
		// limit and 5 missing files.
		switch (type) {
		case 1:
			showMessage(getResources().getQuantityString(
					R.plurals.image_unsupp, count, count),
					49, false, 1);
			break;
		case 2:
			showMessage(
					count + " " + getString(R.string.image_size_alert),
					49, false, 1);

			showMessage(getResources().getString(R.string.image_pic_upload_alert),
					49, false, 1);

			break;
		case 3:
			showMessage(getResources().getQuantityString(
					R.plurals.selected_same_image, count, count),
					49, false, 1);
			break;
		case 4:
			showMessage(getResources().getString(R.string.multiple_max_limit), 
                    48, false, 1);
			break;
		case 5:
			showMessage(count + " " + getResources().getString(R.string.img_donot_exist), 
	                    48, false, 1);
			break;
		default:
			break;
		}
	}



	@Override
	/**
	 * Reads the extras passed to this activity.
	 */
	public void onCreateContent(Bundle savedInstanceState) {

		setContentView(R.layout.send_media);
						
				
		// The extras are read without a null check. Bundle.getInt returns 0 for a missing key,
		// which matches neither title case.
		Bundle extras = getIntent().getExtras();

		recordedPaths = extras
				.getStringArrayList("recordedfilepath");

		receiverId = extras.getString("receiver_id");
		
		receiverType = extras.getString("receiver_type");
		if(extras.containsKey("is_sharing")){
			isSharing = true;
		}else{
			isSharing = false;
		}
		convType = extras.getInt("convType");
		
		// Created here so that ImageLoadTask can use it to schedule dismissProgress from its
		// background thread.
		mainHandler = new Handler(Looper.getMainLooper());
		
		imageFrom =extras.getInt("image_from");

	}

	@Override
	/**
	 * Setup send media activity and binds views 
	 */
	protected void refreshUi() {
		// When resumedFromPicker is set, the rebinding and loading below are skipped once.
		// Otherwise views are bound before listeners, which are set before the title, layout and
		// list are refreshed, and the load comes last.
		System.gc();
		
		if(resumedFromPicker) {
			resumedFromPicker = false;
			return;
		}

		bindViews();

		setupListeners();
		setTitleForSource(imageFrom);
		updateImageCountLayout();
		refreshImageList();
		startImageLoad(recordedPaths);
		

	}


	/**
	 * Gets the size of the image
	 *
	 * @param imagePath 
	 */


	public void readImageSize(String imagePath){
		try
		{
			// Decoding with inJustDecodeBounds reads only the size without allocating pixels.
			// BitmapFactory reports -1 when it cannot decode the image.
			BitmapFactory.Options options = new BitmapFactory.Options();
			FileInputStream iStream = new FileInputStream(new File(imagePath));
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(iStream, null, options);
			iStream.close();
			// get the actual image height and width from options
			int inImageHeight = options.outHeight;
			int inImageWidth = options.outWidth;
			imageHeight=inImageHeight;
			imageWidth=inImageWidth;


			options.inJustDecodeBounds = false;

		} catch (Exception e) {
			if(Engine.debugLog)
				WelravoApp.getAppHelper().error("Exception in getImageSize "+e.toString());

		}
	}

	private ProgressDialog progressDialog = null;
	/**
	 * Shows a progress dialog with a message
	 * 
	 * @param message
	 *            The message to be displayed in the progress dialog.
	 */
	public void showProgress(String message) {

		// A new dialog that cannot be cancelled is made on each call, replacing the one held in
		// progressDialog.
		progressDialog = new ProgressDialog(this);
		progressDialog.setIcon(R.drawable.instavoice_small);
				progressDialog.setTitle(R.string.app_name);
		updateProgressMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Updates the progress message only if the progress dialog is showing.
	 * 
	 * @param message
	 *            The message to be displayed in the progress message.
	 */
	public void updateProgressMessage(String message) {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.setMessage(message);
			}
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(Engine.debugLog)
			WelravoApp.getAppHelper().debug("onActivityResult() : requestCode: "+requestCode
					+",resultCode: "+resultCode+",data: "+ data);

		

		switch (requestCode) {
			
		// The new paths are not loaded here. They are loaded only when refreshUi runs again and
		// calls startImageLoad.
		case 2: // images picked from the gallery
			if (data != null) {
				// Switching the source to gallery means the next load passes cropped=true, and the
				// title shows the gallery title.
				imageFrom = 2; 
				recordedPaths = data.getExtras().getStringArrayList("recordedfilepath");
			}
			break;

		default:
			break;
		}

	}



	/**
	 * Creates the click listener and sets it on the send, cancel, add image
	 * and record views.
	 */
	private void setupListeners(){
		// One listener serves the screen's buttons, the popup's controls and the thumbnail tiles,
		// and picks its action by view id.
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				case R.id.send_media_send:
					stopPlayback();
					String tempStr = annotationEditText.getText().toString();
					// A note that is blank after trimming is sent as an empty string.
					if (TextUtils.isEmpty(tempStr.trim())) {
						tempStr = "";
					}

					String storeMessage = buildResultJson();
					if(storeMessage!=null){
						// For a camera image the JSON goes back as result code 5, and the first
						// original file is deleted.
						if(imageFrom == 3){
							Intent returnIntent=new Intent();
							returnIntent.putExtra("annotation", tempStr);
							returnIntent.putExtra("storeMessage",storeMessage );
							returnIntent.putExtra("duration", durationSeconds);
							returnIntent.putExtra("cancel", false);
							setResult(5,returnIntent);  
							if(originalPaths.size()>0){
								File outputFile = new File(originalPaths.get(0));
								if (outputFile.exists()) {
									outputFile.delete();
								}
							}
							
						}else{
							
							// When sharing, the message is built and sent here before opening the
							// conversation. Otherwise the JSON is passed to the conversation
							// screen in the intent.
							if(isSharing){
								MessageBean bean = AppUtils.createMessageBean(storeMessage, durationSeconds,tempStr, 
										receiverId, receiverType, convType);
								Engine.getInstance().sendMessage(bean);
								FrameLayoutPool.resetCount();
								Intent convIntent = new Intent(SendMediaActivity.this, ConversationActivity.class);
								convIntent.putExtra("IV_USER_ID", receiverId);
								convIntent.putExtra("is_sharing", true);
								startActivity(convIntent);
							} else{
								FrameLayoutPool.resetCount();
								Intent convIntent = new Intent(SendMediaActivity.this, ConversationActivity.class);

								convIntent.putExtra("annotation", tempStr);
								convIntent.putExtra("storeMessage", storeMessage);
								convIntent.putExtra("duration", durationSeconds);
								convIntent.putExtra("IV_USER_ID",receiverId);
								convIntent.putExtra("SKIP_LOADING",1);


								startActivity(convIntent);
							}
							
						}

						finish();

					} else{


						showMessage(getResources().getString(R.string.select_image), 48, false, 1);

					}




					break;
				case R.id.send_media_cancel:
					stopPlayback();
					cleanupFiles();
					Intent returnIntent=new Intent();
					returnIntent.putExtra("annotation","");
					returnIntent.putExtra("audio","");
					returnIntent.putExtra("duration","");
					returnIntent.putExtra("cancel", true);
					setResult(5,returnIntent);       
					finish();

					break;
				case R.id.conversation_multi_image_iv_gallery_clear_image:
					// The tile's tag holds its index in the lists.
					int position=(Integer) v.getTag();
					removeImageAt(position);
					int newCurrentPosition = currentIndex;
					if (displayPaths.size() > 0) {
						// If the current index is now past the end, the previous image is shown
						// instead. For example, with 3 images and index 2 selected, removing index
						// 2 leaves 2 images, so get(2) throws and index 1 is shown.
						try{
							AppUtils.loadLocalImage(galleryPaths
									.get(newCurrentPosition), imagePreview,placeholderBitmap);
						} catch(IndexOutOfBoundsException e){
							AppUtils.loadLocalImage(galleryPaths
									.get(--newCurrentPosition), imagePreview,placeholderBitmap);
						}
						
						currentIndex = newCurrentPosition;
					}
					refreshImageList();
					updateImageCountLayout();


					break;
				case R.id.conversation_multi_image_gallery_show_image:

					try{
						int positionImage=(Integer) v.getTag();
						AppUtils.loadLocalImage( galleryPaths.get(positionImage),imagePreview,placeholderBitmap);
						currentIndex = positionImage;
					} catch (final OutOfMemoryError e) {
						showOutOfMemory(false);
					}
					break;

				case R.id.send_media_addimage:

					// The five-image limit is checked by the size of displayPaths.
					if(displayPaths.size()==5)
						showMessage(getResources().getString(R.string.multiple_max_limit), 48, false, 1);

					else{

						Intent intent = new Intent("com.welravo.instavoice.nbv2.ACTION_MULTIPLE_PICK");
						intent.putExtra("convType", convType);
						intent.putExtra("fromPage", 1);
						// Request code 2 comes back in onActivityResult, which stores the picked
						// paths.
						startActivityForResult(intent, 2);
						
					}

					break;

				case R.id.send_media_iv_recording:
					// Recording is refused while a VoIP call has been accepted.
					if(VoipService.callAccepted){
						if(Engine.debugLog)
							WelravoApp.getAppHelper().info("StopRecording Annotation : VOIP Call is On going return" );
						showMessage(getResources().getString(R.string.voip_call_ongoing_msg), 49, false, 1);
						return;
					}
					// Without audio permission, permissionCallback opens the popup once the
					// permission is granted.
					if (!PermissionUtils.hasPermissions((Context) SendMediaActivity.this,PermissionUtils.audioPermissions)) {
						hideKeyboard();
						requestPermission(2, PermissionUtils.audioPermissions);
					} else {
						hideKeyboard();
						showRecordingPopup();
					}
					
					break;

				case R.id.send_media_circular_progress_bar:
					// A tap on the circular view starts recording, or stops and keeps it.
					if(isRecording){
						isRecording=false;
						stopRecording(false);
					}
					else{					
						isRecording=true;
						startRecording();
					}

					break;

				case R.id.send_media_cancelRecording:
					stopRecording(true);

					break;


				case R.id.send_media_play_annotation:

					if(isPlaying){
						stopPlayback();


					} else{

						// Releases the player that stopRecording prepared, or one left from an
						// earlier playback, before creating a new one.
						releasePlayer();
						mediaPlayer = new MediaPlayer();
						try{
							AudioManager m_amAudioManager =  (AudioManager) getSystemService(AUDIO_SERVICE);
							m_amAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
							mediaPlayer.setDataSource(audioPath);
							mediaPlayer.prepare();
							mediaPlayer.start();
							isPlaying = true;
							
							// Starts the elapsed-time display, which stopPlayback ends.
							progressHandler = new Handler();
							progressHandler.post(playbackProgressRunnable);
							progressHandler.postDelayed(playbackProgressRunnable, 100);
							playButton.setImageResource(R.drawable.stop_annot);
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
										// On completion, stopPlayback resets the label to the full
										// length and shows the play icon again.
										stopPlayback();
								}
							});
						}
						catch(Exception e){
							// If setup fails, isPlaying stays false and the icon does not change.
							if(Engine.debugLog)
							Engine.getInstance().getLogger().error("SendMediaActivity :: "
									+e.toString());
						}

					}

					break;

				case R.id.send_media_cancel_audio_annotation:
					// Deletes the voice note and restores the mic icon and the text field's margin
					// for the case without audio.
					if(isPlaying){
						stopPlayback();
					}
					
					if(audioPath!=null){
						File tempAudioFile = new File(audioPath);
						if (tempAudioFile.exists()) {
							tempAudioFile.delete();
						}
						audioPath=null;
					}
					releasePlayer();
					audioAnnotLayout.setVisibility(View.GONE);
					recordingIcon.setVisibility(View.VISIBLE);

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) annotationEditText
							.getLayoutParams();
					params.rightMargin=(int) getApplicationContext().getResources().getDimension(R.dimen.annotation_edit_text_right_margin_with_audio);

					annotationEditText.setLayoutParams(params);

					break;

				default:
					break;
				}
			}
		};
		sendLayout.setOnClickListener(clickListener);
		cancelLayout.setOnClickListener(clickListener);
		addImageLayout.setOnClickListener(clickListener);
		recordingIcon.setOnClickListener(clickListener);
	}

	/**
	 * Stops recording
	 * 
	 */ 
	private void stopRecording(boolean recordingCancelled){
		// Removes all three callbacks first, so no tick or automatic stop runs after this point,
		// then gives back the wake lock and audio focus before stopping the recorder.
		long recordStopTime = System.currentTimeMillis();
		timerHandler.removeCallbacks(stopRecordingRunnable);
		timerHandler.removeCallbacks(timerRunnable);
		animHandler.removeCallbacks(animRunnable);
		releaseWakeLock();

		AudioManager m_amAudioManager =  (AudioManager) getSystemService(AUDIO_SERVICE);
		m_amAudioManager.abandonAudioFocus(null);


		if (recorder != null) {

			recorder.stop();
			recorder.reset();
			recorder.release();
			recorderView.setmicPosition(false);

			// For example, a tap 600 ms after the start counts as cancelled, and the file is
			// deleted.
			if ((recordStopTime - recordStartTime) < 1000) {
				recordingCancelled = true;
			}

			if (recordingCancelled) {
				if(audioPath!=null){
					File tempAudioFile = new File(audioPath);
					if (tempAudioFile.exists()) {
						tempAudioFile.delete();
					}
					audioPath=null;
				}
			} else {
				audioAnnotLayout.setVisibility(View.VISIBLE);
				recordingIcon.setVisibility(View.GONE);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.rightMargin=(int) getApplicationContext().getResources().getDimension(R.dimen.annotation_edit_text_right_margin_without_audio);
				
				annotationEditText.setLayoutParams(params);
				durationView=(TextView) findViewById(R.id.send_media_audio_duration);
				// The prepared player stays in mediaPlayer so that its duration can be shown; the
				// play button releases it before playing.
				mediaPlayer= new MediaPlayer();
				try{
					
					mediaPlayer.setDataSource(audioPath);
					mediaPlayer.prepare();
					durationSeconds = mediaPlayer.getDuration() / 1000;
					durationView.setText(AppUtils.formatSeconds(durationSeconds));
					
				}
				catch(Exception e){
					e.printStackTrace();
					durationSeconds = 0;
					// If the file cannot be read, this falls back to the discard handler, which
					// deletes the file and restores the mic icon.
					clickListener.onClick(cancelAudioButton);
				}
				playButton.setOnClickListener(clickListener);
				cancelAudioButton.setOnClickListener(clickListener);
				playButton.setImageDrawable(MemoryUtils.getIconDrawable(R.drawable.play_annot, SendMediaActivity.this));
				cancelAudioButton.setImageDrawable(MemoryUtils.getIconDrawable(R.drawable.cross, getApplicationContext()));

			}
			// The popup closes whether the recording was kept or cancelled.
			dismissPopup();

		}


	}
	
	/**
	 * Shows the elapsed whole seconds every 100 ms until stopPlayback removes the callback.
	 */
	final Runnable playbackProgressRunnable = new Runnable(){
			
			@Override
			public void run() {
				
				int progress = mediaPlayer.getCurrentPosition() / 1000;
				
				if(durationView != null){
					durationView.setText(AppUtils.formatSeconds(progress));
				}
				
				progressHandler.postDelayed(this, 100);
			}
			
		};
		/**
		 * Set header title text depending on if images are from gallery or camera
		 * 
		 * @param imageFrom
		 */
		private void setTitleForSource(int imageFrom) {
			// Other sources leave the title from the layout unchanged.
			switch (imageFrom) {
			case 2:
				titleView.setText(getResources().getString(
						R.string.send_media_gallery_title));
				break;
			case 3:
				titleView.setText(getResources().getString(
						R.string.send_media_cam_title));
				break;
			default:
				break;
			}
		}
		/**
		 * Removes the image at the given index from the lists and deletes its
		 * files.
		 * 
		 * @param index
		 */
		private void removeImageAt(int index) {

			File tempFileFullScaled = null;

			// Deletes the compressed file and the thumbnail. The original file is deleted only
			// when the source is the camera (3).
			tempFileFullScaled = new File(galleryPaths.get(index));

			if (tempFileFullScaled.exists()) {
				tempFileFullScaled.delete();
			}

			tempFileFullScaled = new File(getFullPath(thumbNames.get(index)));

			if (tempFileFullScaled.exists()) {
				tempFileFullScaled.delete();
			}

			if (imageFrom == 3) {


				tempFileFullScaled = new File(originalPaths.get(index));
				if (tempFileFullScaled.exists()) {
					tempFileFullScaled.delete();
				}

			}



			if (displayPaths.size() >= index)
				displayPaths
				.remove(index);

			if (galleryPaths.size() >= index)
				galleryPaths
				.remove(index);
			if (originalPaths.size() >= index)
				originalPaths
				.remove(index);
			if (thumbNames.size() >= index)
				thumbNames.remove(index);
			if (sentNames.size() >= index)
				sentNames.remove(index);	
			
			// Hides the preview once the last image has been removed.
			if (displayPaths.size()==0)
				imagePreview.setVisibility(View.GONE);


		}
		
		private String getFullPath(String shortPath){
			
			// Joins a bare file name to AppUtils.getTempFileDir.
			return AppUtils.getTempFileDir() + "/" + shortPath;
		}

		@Override
		public void onBackPressed() {
			// Deletes the files as cancel does, but the result leaves out the audio and duration
			// extras.
			cleanupFiles();
			Intent returnIntent=new Intent();
			returnIntent.putExtra("annotation","");
			returnIntent.putExtra("cancel", true);
			setResult(5,returnIntent);       
			super.onBackPressed();
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			
			dismissProgress();
			progressDialog = null;
			if (Engine.debugLog)
				Engine.getInstance().getLogger().debug("Reached onDestroy");
			
			if (imagePreview != null) {
				imagePreview = null;
			}
			if (tempFile != null) {
				tempFile=null;
			}
			// Recycling frees the bitmap's pixel memory now rather than waiting for garbage
			// collection.
			if (placeholderBitmap != null) {
				
				placeholderBitmap.recycle();
				placeholderBitmap = null;
				
				
			}

		} catch (Throwable t) {
			if (Engine.debugLog)
				Engine.getInstance().getLogger().error("Throwable " + t.toString());
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops an active recording and keeps it, unless it lasted under one
		// second.
		if(isRecording){
			isRecording = false;
			stopRecording(false);
		}
		releaseWakeLock();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Storage permission is requested on every start, and a grant for code 1 needs no further
		// step.
		requestPermission(1, PermissionUtils.storagePermissions);
	}


	
	/**
	 * Helper to update recording screen background
	 */
	protected void updateRecordingBackground(){
		// For example, animFrame 6 gives 6 % 4 = 2, so background c is shown.
		if(animFrame%4 == 0){
			recorderView.setBackgroundResource(R.drawable.loader_black_counter_droped_a);
		} else if(animFrame%4 == 1){
			recorderView.setBackgroundResource(R.drawable.loader_black_counter_droped_b);
		} else if(animFrame%4 == 2){
			recorderView.setBackgroundResource(R.drawable.loader_black_counter_droped_c);
		} else if(animFrame%4 == 3){
			recorderView.setBackgroundResource(R.drawable.loader_black_counter_droped_d);
		}
	}

	/**
	 * Dismisses progress dialog if necessary.
	 */
	public void dismissProgress() {

		// Does nothing when there is no dialog or it is already hidden, so repeated calls are
		// harmless.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

	}


}
