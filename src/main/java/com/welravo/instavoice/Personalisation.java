/*
 * Runs a profile personalisation screen where the user records a spoken name and a welcome
 * greeting, plays them back or deletes them, and sets or removes a profile picture. A record
 * button leads, through an audio permission request if needed, to a record dialog and then to a
 * preview dialog. The preview dialog either deletes the temporary take or renames it to the final
 * .wav file and passes that path to AppUtils.sendMessageRequest. One Handler runs 100 ms tick
 * runnables for the recording timer, the recording timeout and the preview progress, and all of
 * them share the elapsedTicks counter. A picture change chains activity results: a gallery pick or
 * camera capture feeds a shared crop temp file, and the crop result replaces the stored picture.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioPlaybackHost;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.BitmapCache;
import com.welravo.instavoice.utility.ExtAudioRecorder;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.utility.ProximityPlayer;
import com.welravo.instavoice.views.CircularRecorderView;
import com.welravo.instavoice.views.GreetingsVoiceBarComponent;
import com.welravo.opus.codec.OpusConverter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Also acts as the AudioPlaybackHost for the ProximityPlayer created in onWindowFocusChanged,
 * reporting the current playback through isPlaying, getCurrentFile and getCurrentPosition.
 */
public class Personalisation extends BaseActivity implements AudioPlaybackHost {
	
	private static final String logTag = Personalisation.class.getSimpleName();
	private AppCompatEditText nameInput;
    private AppCompatEditText emailInput;
    private AppCompatTextView errorText;
    
    private LinearLayout nameRecordLayout;
    private LinearLayout welcomeRecordLayout;
    /**
     * Replaced with a fresh ExtAudioRecorder instance in startRecording unless its state is still
     * INITIALIZING, and stopped, reset and released by stopRecording.
     */
    private ExtAudioRecorder recorder = null;
    private File nameAudioFile = null;
    private File welcomeAudioFile = null;
    private boolean isPlayingGreeting = false;
    private ImageView recordNameButton;
    private ImageView recordWelcomeButton;

    private GreetingsVoiceBarComponent welcomeVoiceBar;
    private GreetingsVoiceBarComponent nameVoiceBar;

    private View profilePicView;

    private ImageView deleteNameAudioButton;
    private ImageView deleteWelcomeAudioButton;
    private boolean isRecording = false;

    /**
     * Read once when the activity is constructed. When true, window focus changes stop audio and
     * onPause stops it only while recording; when false, onPause always stops all audio.
     */
    private boolean stopOnFocusLoss = AppUtils.isSamsungDevice();
    private Dialog recordDialog = null;
    private CircularRecorderView recordView;

    private PowerManager powerManager = null;
    /**
     * Non-reference-counted, so a single release frees it however many times acquire ran; released
     * by every stop, cancel, confirm and failure path.
     */
    private PowerManager.WakeLock screenWakeLock;

    /**
     * Counts 100 ms ticks and is shared by recordTickRunnable and playTickRunnable; every stop
     * path resets it to 0. During preview, getCurrentPosition multiplies it by 100, so 12 ticks
     * report 1200 ms.
     */
    private int elapsedTicks = 0;
    /**
     * Set by the record buttons to "Name" or "welcome message" and passed into both dialog title
     * formats; the confirm handler checks the formatted title for "Name" to choose which bar to
     * update.
     */
    private String promptLabel;
    /**
     * Set by the record buttons to "name_audio_greetings" or "welcome_audio_greetings". With
     * "temp.wav" appended it names the take being recorded; with ".wav" it names the kept greeting
     * that loadGreetingState looks for.
     */
    private String recordFileBase = "";
    /**
     * Recording limit in seconds, set to 2 for the name and 15 for the welcome greeting; it sets
     * the recording timeout and appears in both dialog subtitles.
     */
    private int maxRecordSeconds;
    private TextView titleText;
    private TextView subTitleText;
    private TextView descriptionText;
    private Button sendButton;
    private Button cancelButton;
    private Dialog playDialog = null;
    private CircularRecorderView playbackView;
    /**
     * Built in startRecording from recordFileBase; stopRecording(true) deletes the file at this
     * path.
     */
    private String recordTempPath = "";
    /**
     * Rebuilt in showPlayDialog to the same temp path the recorder wrote; the preview loads from
     * it and cancel deletes it. The name delete handler also reuses this field for the .iv path.
     */
    private String tempAudioPath;
    private String finalAudioPath;
    private boolean isPlaying = false;
    private TextView playAudioText;
    /**
     * Length of the take in milliseconds, read from the preview MediaPlayer after prepare; divided
     * by 100 it gives the tick count at which playTickRunnable stops.
     */
    private int playDurationMs;
    private ProximityPlayer sensorHelper;
    private MediaPlayer mediaPlayer = null;
    private int playbackOffset = 0;
    /**
     * The shared AudioPlayer instance, stopped before each recording so greeting playback does not
     * overlap the microphone.
     */
    private AudioPlayer audioSession = null;
    /**
     * Null unless a greeting has been started; set back to null whenever it is stopped, so the
     * next play tap takes a new player from getAudioPlayer.
     */
    private AudioPlayer welcomePlayer = null;
    private AudioPlayer namePlayer = null;
    private AppCompatButton doneButton;
    /**
     * Created with the activity on the main thread, so every runnable posted here runs on the UI
     * thread and can touch views.
     */
    private Handler uiHandler = new Handler();
    /**
     * Set true before a permission request is sent and again when a rationale request is sent
     * directly; cleared when permissions are granted.
     */
    private boolean permissionRequested = false;
    private boolean permissionDenied = false;
    private int playSeconds;
    /**
     * Routes a grant by request code: code 1 opens the camera and writes into cropTempFile with
     * activity code 3, and any other code opens the record dialog. A new request code routed
     * through this callback would therefore open the recorder.
     */
    private PermissionManager.PermissionCallback permissionCallback = new PermissionManager.PermissionCallback() {
        @Override
        public void onPermissionsGranted(int requestCode, String[] perms) {
            permissionRequested = false;
            if (requestCode == 1)
                startActivityForResult(AppUtils.getImageCaptureIntent(cropTempFile), 3);
            else
                showRecordDialog();
        }

        @Override
        public void onPermissionsDenied(int requestCode, String[] perms, int[] grantResults) {
            // The record buttons were made unclickable before the request, so a denial must make
            // them clickable again or both stay disabled.
            permissionDenied = true;
            recordNameButton.setClickable(true);
            recordWelcomeButton.setClickable(true);
            permissionDialog = AppUtils.showPermissionDialog("Some String", perms, Personalisation.this, true, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    permissionDenied = true;
                }
            });
        }

        @Override
        public void onRationaleNeeded(PermissionManager.PermissionRequester permissionRequester, Activity activity, int requestCode, String[] perms) {
            // Skips any explanation step and sends the same request again straight away.
            permissionRequested = true;
            permissionRequester.requestDirect(activity, requestCode, perms);
        }

        @Override
        public void onRequestResult(PermissionManager.PermissionRequester permissionRequester, Activity activity, int requestCode, String[] perms, int[] grantResults, PermissionManager.RequestOrigin origin) {

        }
    };
    /**
     * Created in showProfilePicDialog and shared by the gallery copy, the camera output and the
     * crop input; it stays null until that dialog has been opened.
     */
    private File cropTempFile = null;
    private ViewGroup profileContainer;
    private String profilePicPath;
    private UserBean currentUser =null;
    private Dialog removePicDialog;
    private CircleImageView profileImage=null;
    private Dialog permissionDialog = null;

    /**
     * Built in initImageClick and attached to the profile image in initViews; it reacts only to
     * the user_img id.
     */
    private View.OnClickListener imageClickListener = null;

    /**
     * Shows or hides each greeting's bar and delete button from the files on disk. A .wav file
     * wins; when only the .iv file exists, it is decoded to the .wav path first so playback and
     * durations always read the .wav file.
     */
    private void loadGreetingState(){
        File nameFile = new File(Engine.getInstance().getSettings().getAudioDirectory().getAbsolutePath()
                + File.separator + "name_audio_greetings.iv");
        nameAudioFile = new File(Engine.getInstance().getSettings().getAudioDirectory().getAbsolutePath()
                + File.separator + "name_audio_greetings.wav");

        File welcomeFile = new File(Engine.getInstance().getSettings().getAudioDirectory().getAbsolutePath() + File.separator +
                "welcome_audio_greetings.iv");
        welcomeAudioFile = new File(Engine.getInstance().getSettings().getAudioDirectory().getAbsolutePath() + File.separator +
                "welcome_audio_greetings.wav");
        // The name and welcome checks follow the same pattern, so each greeting is shown when
        // either of its two files exists and hidden only when both are missing.
        if (nameAudioFile.exists()) {
            nameVoiceBar.setVisibility(View.VISIBLE);
            deleteNameAudioButton.setVisibility(View.VISIBLE);
            nameVoiceBar.setTotalPlayDuration(getAudioDuration(nameAudioFile.getPath()));
            this.hasGreetingAudio = true;
        } else if (nameFile.exists()) {
            // Decoding writes the .wav file, so on the next call the first branch matches and no
            // further decode happens.
            OpusConverter.decode(nameFile.getPath(), nameAudioFile.getPath());
            nameVoiceBar.setVisibility(View.VISIBLE);
            deleteNameAudioButton.setVisibility(View.VISIBLE);
            nameVoiceBar.setTotalPlayDuration(getAudioDuration(nameAudioFile.getPath()));
            this.hasGreetingAudio = true;
        } else {
            nameVoiceBar.setVisibility(View.GONE);
            deleteNameAudioButton.setVisibility(View.GONE);
        }

        if (welcomeAudioFile.exists()) {
            welcomeVoiceBar.setVisibility(View.VISIBLE);
            deleteWelcomeAudioButton.setVisibility(View.VISIBLE);
            welcomeVoiceBar.setTotalPlayDuration(getAudioDuration(welcomeAudioFile.getPath()));
            this.hasGreetingAudio = true;
        } else if (welcomeFile.exists()) {
            OpusConverter.decode(welcomeFile.getPath(), welcomeAudioFile.getPath());
            welcomeVoiceBar.setVisibility(View.VISIBLE);
            deleteWelcomeAudioButton.setVisibility(View.VISIBLE);
            welcomeVoiceBar.setTotalPlayDuration(getAudioDuration(welcomeAudioFile.getPath()));
            this.hasGreetingAudio = true;
        } else {
            welcomeVoiceBar.setVisibility(View.GONE);
            deleteWelcomeAudioButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Expects showRecordDialog to have run, because recordView and recordDialog are taken from
     * that dialog. It takes audio focus and a screen wake lock, starts the recorder on the temp
     * path, and schedules the tick and timeout runnables.
     */
    private void startRecording() {
        audioSession = AudioPlayer.getInstance();
        recorder = ExtAudioRecorder.getInstance();
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // In the platform's AudioManager, 3 is STREAM_MUSIC and 2 is AUDIOFOCUS_GAIN_TRANSIENT, a
        // short-term focus request.
        audio.requestAudioFocus((AudioManager.OnAudioFocusChangeListener)null, 3, 2);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A lock left from an earlier take is released before the field is overwritten, so no held
        // lock is lost.
        if (this.screenWakeLock != null && this.screenWakeLock.isHeld()) {
            this.screenWakeLock.release();
        }

        this.screenWakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                "DoNotDimScreen");
        this.screenWakeLock.setReferenceCounted(false);
        this.screenWakeLock.acquire();
        // Stops greeting playback on the shared player before the microphone opens.
        if (audioSession != null)
            audioSession.stop();
        try {
        	recordTempPath = Engine.getInstance().getSettings().getAudioDirectory().getAbsolutePath()
                    + File.separator + recordFileBase +"temp.wav";
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug("startRecording() : current recording file name : "
                        + recordFileBase);
            if (recorder == null) {
                recorder = ExtAudioRecorder.getInstance();
            } else if (recorder.getState() != ExtAudioRecorder.RecordState.INITIALIZING) {
                try {
                    recorder.release();
                } catch (Exception e) {
                }
                recorder = ExtAudioRecorder.getInstance();
            }
            recorder.setOutputPath(recordTempPath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // On any recorder failure, the code undoes what was set up: the recording flag, audio
            // focus, the wake lock and the disabled buttons. It then closes the dialog and returns
            // before any runnable is posted.
            Log.e(logTag, "startRecording() : recorder could not start", e);
            isRecording = false;
            audio.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener) null);
            if (this.screenWakeLock != null && this.screenWakeLock.isHeld()) {
                this.screenWakeLock.release();
            }
            recordNameButton.setClickable(true);
            recordWelcomeButton.setClickable(true);
            recordDialog.dismiss();
            return;
        }
        recordView.setStartRecordingTime(System.currentTimeMillis());
        recordView.setMaxRecordingTime(maxRecordSeconds);
        // The timeout fires 100 ms after the limit, so a 2 s name take ends at 2100 ms and a 15 s
        // welcome take at 15100 ms, letting the last tick land first.
        int curDuration = maxRecordSeconds * 1000;
        curDuration += 100;
        uiHandler.postDelayed(this.recordTickRunnable, 100);
        uiHandler.postDelayed(this.recordTimeoutRunnable, curDuration);
    }
    /**
     * Safe to call repeatedly; the field is nulled so onWindowFocusChanged creates a new helper
     * when focus returns.
     */
    private void releaseSensorHelper() {
        if (sensorHelper != null) {
            sensorHelper.release();
            sensorHelper = null;
        }
    }
    /**
     * Tears down every audio activity in a fixed order: preview player, greeting players, any open
     * recording, then focus, flags, pending runnables, the wake lock and the proximity helper.
     */
    private void stopAllAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Resets the preview state and, if the preview dialog is still open, sets its label back
        // to the play prompt so the next tap starts a new playback.
        if (isPlaying) {
            isPlaying = false;
            elapsedTicks = 0;
            if (playDialog != null && playDialog.isShowing())
                playAudioText.setText(R.string.missed_call_play_msg_play);
        }
        stopGreetingPlayers();
        // An interrupted recording keeps its temp file (stopRecording(false)) and, if it was still
        // recording, moves on to the preview dialog so the partial take can be kept or discarded.
        if (recordDialog != null && recordDialog.isShowing()) {
            if (recorder != null) {
                stopRecording(false);
                if (isRecording)
                    showPlayDialog();
            }
            recordDialog.dismiss();
        }
        // Focus is abandoned and the buttons re-enabled even when nothing was playing, so this
        // also works as a general reset.
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audio.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener) null);
        isRecording = false;
        recordWelcomeButton.setClickable(true);
        recordNameButton.setClickable(true);
        // All three runnables are removed, because a tick left pending would go on updating views
        // and re-posting itself.
        uiHandler.removeCallbacks(recordTickRunnable);
        uiHandler.removeCallbacks(recordTimeoutRunnable);
        uiHandler.removeCallbacks(playTickRunnable);
        isPlayingGreeting = false;
        if (screenWakeLock != null && screenWakeLock.isHeld()) {
            screenWakeLock.release();
        }
        releaseSensorHelper();
    }
    
    /** Stops whichever greeting is playing and resets its bar. */
    private void stopGreetingPlayers() {
        // A player that exists but is not playing is left as it is; only one that reports
        // isPlaying is stopped and cleared.
        if (namePlayer != null && namePlayer.isPlaying()) {
            namePlayer.stop();
            nameVoiceBar.resetProgressView(uiHandler, false);
            namePlayer = null;
        }
        if (welcomePlayer != null && welcomePlayer.isPlaying()) {
            welcomePlayer.stop();
            welcomeVoiceBar.resetProgressView(uiHandler, false);
            welcomePlayer = null;
        }
    }

    /**
     * Opens the non-cancellable record dialog: the first tap on the circular view starts
     * recording, and the second stops it and opens the preview. Cancel stops recording and deletes
     * the temp file.
     */
    private void showRecordDialog() {
        // A greeting that is playing is stopped first, so the recording does not pick it up.
        stopGreetingPlayers();
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audio.requestAudioFocus(null, 3, 2);
        String subTitle = this.getResources().getString(R.string.missed_call_record_msg_sub_title,String.valueOf(maxRecordSeconds)) ;
        String title=this.getResources().getString(R.string.missed_call_record_msg_title,promptLabel) ;
        // A new Dialog is built on each call, and the shared view fields are pointed at this
        // dialog's views.
        recordDialog = new Dialog(this);
        recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        recordDialog.setContentView(R.layout.vad_dialog_screen);

        recordView = (CircularRecorderView) recordDialog.findViewById(R.id.circular_play_progress_bar);
        sendButton = (Button) recordDialog.findViewById(R.id.send);
        cancelButton = (Button) recordDialog.findViewById(R.id.cancel);
        titleText = (TextView) recordDialog.findViewById(R.id.vad_title);
        subTitleText = (TextView) recordDialog.findViewById(R.id.vad_sub_title);
        descriptionText = (TextView) recordDialog.findViewById(R.id.vad_discription);
        cancelButton.setText(R.string.settings_missedcall_alert_cancel);
        // The record dialog uses only cancel; the confirm button belongs to the preview dialog.
        sendButton.setVisibility(View.GONE);
        titleText.setText(title);
        subTitleText.setText(subTitle);
        descriptionText.setVisibility(View.GONE);
        playAudioText = (TextView) recordDialog.findViewById(R.id.play_audio);
        recordView.setBackgroundResource(R.drawable.loader_greetings_rec);
        recordView.setText(getString(R.string.loc_start));
        recordView.setmicPosition(true);
        playAudioText.setText(R.string.missed_call_record_msg);
        // Any leftover preview player is released so an earlier take cannot keep playing while a
        // new one is recorded.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            isPlayingGreeting = false;
        }
        // Cancel makes both buttons clickable again and calls stopRecording(true), which deletes
        // the temp file; it also works when recording never started, since stopRecording checks
        // for a recorder.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                								recordNameButton.setClickable(true);
                								recordWelcomeButton.setClickable(true);
                                                isRecording = false;
                                                recordDialog.dismiss();
            								   stopRecording(true);
            }
        });
        recordView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playAudioText.setText(R.string.missed_call_record_finish_msg);
                // The same view toggles state: while isRecording is false a tap starts recording,
                // and otherwise the tap stops it, opens the preview and dismisses this dialog.
                if (!isRecording) {
                    isRecording = true;
                    startRecording();
                    recordView.setTextSize(20);
                    recordView.setmicPosition(true);
                    recordView.applyTheme();
                } else {
                    isRecording = false;
                    // The preview dialog is built before stopRecording runs; the preview player
                    // reads the temp file only on its own later tap, after the recorder has
                    // stopped.
                    showPlayDialog();
                    stopRecording(false);
                    recordDialog.dismiss();
                }
            }
        });
        recordDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Back does not close the dialog, so it ends only through cancel, the second tap, the
        // timeout runnable or stopAllAudio.
        recordDialog.setCancelable(false);
        recordDialog.show();
    }
    
    /**
     * Opens the preview dialog for the take at the temp path. Playing toggles a MediaPlayer on
     * that file, cancel deletes it, and confirm renames it to the final name and passes the final
     * path to AppUtils.sendMessageRequest.
     */
    private void showPlayDialog() {
        String subTitle = this.getResources().getString(R.string.missed_call_play_msg_sub_title,String.valueOf(maxRecordSeconds)) ;
        String title=this.getResources().getString(R.string.missed_call_play_msg_title,promptLabel) ;
        // Uses the same layout as the record dialog and repoints the shared view fields at this
        // dialog's views.
        playDialog = new Dialog(this);
        playDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playDialog.setContentView(R.layout.vad_dialog_screen);
        playbackView = (CircularRecorderView) playDialog.findViewById(R.id.circular_play_progress_bar);
        titleText = (TextView) playDialog.findViewById(R.id.vad_title);
        subTitleText = (TextView) playDialog.findViewById(R.id.vad_sub_title);
        descriptionText = (TextView) playDialog.findViewById(R.id.vad_discription);
        // In this dialog the view with id send is held in cancelButton and labelled cancel, and
        // the view with id cancel is held in sendButton and labelled confirm.
        cancelButton = (Button) playDialog.findViewById(R.id.send);
        sendButton = (Button) playDialog.findViewById(R.id.cancel);
        playAudioText = (TextView) playDialog.findViewById(R.id.play_audio);
        titleText.setText(title);
        subTitleText.setText(subTitle);
        descriptionText.setVisibility(View.GONE);
        cancelButton.setText(R.string.settings_missedcall_alert_cancel);
        sendButton.setText(R.string.settings_missedcall_alert_confirm);
        playAudioText.setText(R.string.missed_call_play_msg_play);
        // Same path startRecording wrote to. finalAudioPath is the name without "temp", which is
        // what loadGreetingState looks for.
        tempAudioPath = Engine.getInstance().getSettings().getAudioDirectory().getAbsolutePath()
                + File.separator + recordFileBase+"temp.wav";

        finalAudioPath = Engine.getInstance().getSettings().getAudioDirectory().getAbsolutePath()
                + File.separator + recordFileBase +".wav";
        // Discarding stops any preview, deletes the temp file through deleteAudioFile, and gives
        // up focus and the wake lock; the kept .wav file from an earlier take is left untouched.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audio.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener) null);
                								recordNameButton.setClickable(true);
                								recordWelcomeButton.setClickable(true);
                                                if (mediaPlayer != null) {
                                                    mediaPlayer.stop();
                                                    mediaPlayer.release();
                                                    mediaPlayer = null;
                                                }
                                                isPlaying = false;
                                                playDialog.dismiss();
                                                deleteAudioFile( tempAudioPath);
                                                uiHandler.removeCallbacks(playTickRunnable);
            										   if (screenWakeLock != null && screenWakeLock.isHeld()) {
            											        screenWakeLock.release();
            											   }
            }
        });
        // Confirming keeps the take: it shows the matching bar, renames temp.wav to the final .wav
        // file, gives up focus and marks that a greeting exists.
        sendButton.setOnClickListener(new View.OnClickListener(){
           public void onClick(View v) {
        	   									recordNameButton.setClickable(true);
        	   									recordWelcomeButton.setClickable(true);
        	   									if (mediaPlayer != null) {
        	   										mediaPlayer.stop();
        	   										mediaPlayer.release();
        	   										mediaPlayer = null;
        	   									}
        	   									isPlaying = false;
        	   									playDialog.dismiss();
        	   									uiHandler.removeCallbacks(playTickRunnable);
                								// The bar is chosen by whether the formatted title
                								// contains "Name"; the name record button sets
                								// promptLabel to "Name", and any other title updates
                								// the welcome bar.
                								if(title.contains("Name")){
                                                    nameVoiceBar.setVisibility(View.VISIBLE);
                                                    deleteNameAudioButton.setVisibility(View.VISIBLE);
                                                    // The duration is read from the temp path, before
                                                    // the rename below moves the file.
                                                    nameVoiceBar.setTotalPlayDuration(getAudioDuration(tempAudioPath));
                                                }else{
                                                    welcomeVoiceBar.setVisibility(View.VISIBLE);
                                                    deleteWelcomeAudioButton.setVisibility(View.VISIBLE);
                                                    welcomeVoiceBar.setTotalPlayDuration(getAudioDuration(tempAudioPath));
                                                }
                                                File audioPath = Engine.getInstance().getSettings().getAudioDirectory();
                                                if (audioPath.exists()) {
                                                    // renameTo replaces the earlier greeting with the
                                                    // new take; if the temp file is missing, nothing is
                                                    // renamed.
                                                    File file = new File(audioPath, recordFileBase + "temp.wav");
                                                    File finalFile = new File(audioPath,recordFileBase +".wav");
                                                    if (file.exists()) {
                                                        file.renameTo(finalFile);
                                                    }
                                                }
                                                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                                audio.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener)null);

            								    // Passes the final .wav path with both flags
            								    // FALSE_VALUE; the delete handlers call the same
            								    // method with one flag TRUE_VALUE and a null path.
            								    AppUtils.sendMessageRequest(AppUtils.FALSE_VALUE, AppUtils.FALSE_VALUE, finalAudioPath, getApplicationContext());
            										hasGreetingAudio = true;
            										if (screenWakeLock != null && screenWakeLock.isHeld()) {
            											        screenWakeLock.release();
            										}
        
            }
        });
        // Toggles the preview: a tap while idle loads and starts the temp file, and a tap while
        // playing stops and releases the player.
        playbackView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playAudioText.setText(R.string.missed_call_play_msg_stop);
                // The player is created lazily and released after every stop or completion, so
                // each playback starts from a new, unloaded instance.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setOnCompletionListener(playbackCompletionListener);
                }
                if (!isPlaying) {
                    AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audio.requestAudioFocus(null, 3, 2);
                    isPlaying = true;
                    try {
                        // On a failed load the player is released and the toggle returns to idle.
                        mediaPlayer.setDataSource(tempAudioPath);
                        mediaPlayer.prepare();
                    } catch (Exception e) {
                        Log.e(logTag, "Unable to load the take", e);
                        mediaPlayer.release();
                        mediaPlayer = null;
                        isPlaying = false;
                        audio.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener) null);
                        playAudioText.setText(R.string.missed_call_play_msg_play);
                        return;
                    }
                    // The circle's maximum is given in whole seconds, so a 3450 ms take shows a 3
                    // s range while the tick runnable stops after 34 ticks.
                    playDurationMs = mediaPlayer.getDuration();
                    int curDurationSeconds = playDurationMs / 1000;
                    playbackView.setBackgroundResource(R.drawable.loader_player_play);
                    playbackView.setMaxRecordingTime(curDurationSeconds);
                    playbackView.setTextSize(20);
                    playbackView.applyTheme();
                    playbackView.setupPaints(1);
                    playbackView.setStartRecordingTime(System.currentTimeMillis());
                    // The first progress tick is posted just before start(), so the circle begins
                    // moving with playback.
                    uiHandler.postDelayed(playTickRunnable, 100);
                    mediaPlayer.start();
                } else {
                    // The count is cleared unless it already reached the end; for a 3450 ms take a
                    // count of exactly 34 is left as it is.
                    if (elapsedTicks != playDurationMs / 100) {
                        elapsedTicks = 0;
                    }
                    isPlaying = false;
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audio.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener) null);
                    uiHandler.removeCallbacks(playTickRunnable);
                    playAudioText.setText(R.string.missed_call_play_msg_play);
                }
            }
        });
        playDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Not cancellable, so the take must be either confirmed or discarded before leaving.
        playDialog.setCancelable(false);
        playDialog.show();
    }

    /**
     * Asks for the audio permissions with request code 1002, and opens the record dialog once they
     * are granted. permissionCallback is also used by the camera permission request (code 1) in
     * showProfilePicDialog, whose grant opens the camera instead.
     */
    private void requestRecordPermission() {

        // The request result arrives through permissionCallback; until then both record buttons
        // stay unclickable.
        permissionRequested = true;
        permissionDenied = false;
        PermissionManager.requestPermissions(1002, this,
                permissionCallback, PermissionUtils.audioPermissions);
    }
    /**
     * Builds an error naming the empty fields and shows it in the primary colour. With both empty
     * the text is "Name and Email address " followed by persona_error; with only the email empty
     * it is "Email address " and then that string. When both are filled, nothing is changed here.
     */
    private void validateFields(){
    	String errormsg="";
		if (TextUtils.isEmpty(nameInput.getText())) 
            errormsg= "Name ";
    		// The joining "and" is added only when the name part is already there.
    		if (TextUtils.isEmpty(emailInput.getText())) {
                if(TextUtils.isEmpty(errormsg))
    			errormsg=errormsg+ "Email address ";
    		else
    			errormsg=errormsg+  "and Email address ";
    		}
          if (!TextUtils.isEmpty(errormsg)) {
        	  errormsg=errormsg+getResources().getString(R.string.persona_error);
        	  errorText.setText(errormsg);
            	errorText.setTextColor(ContextCompat.getColor(this,R.color.PrimaryColor));
        }
    }
    /**
     * Item 0 asks for camera and storage permissions with code 1 and, once they are granted, opens
     * the camera with activity request code 3. Item 1 opens the gallery with
     * activity request code 1, which onActivityResult treats as a gallery pick.
     */
    private void showProfilePicDialog() {
        String [] items={getString(R.string.profile_pic_take_from_camera),getString(R.string.profile_pic_select_from_gallery)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,items);
        AlertDialog.Builder builder =createDialogBuilder();
        // Fixes the shared crop temp file before either choice is made, because both the camera
        // and gallery paths later write into it.
        cropTempFile = new File(Engine.getInstance().getSettings().getImageDirectory(), "user_pic_cropping.jpg");
        builder.setTitle(getString(R.string.profile_pic_dialog_title));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(which==0){
                	String[] perStr = { android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
                    PermissionManager.requestPermissions(1, Personalisation.this, permissionCallback, perStr);
                	
				}
                else{
                	startActivityForResult(AppUtils.createImagePickIntent(), 1);
                }
            }
        });
        builder.show();
    }
    /**
     * Shows the user's stored picture, or the default profilepik image when the path is empty or
     * no bitmap loads from it. When currentUser is null, the image is left as it is.
     */
    private void refreshProfileImage() {

        boolean imageset = false;
        if (this.currentUser != null) {

            if (!TextUtils.isEmpty(this.currentUser.getFileLocalPath())) {

                Bitmap ivbit = AppUtils.loadBitmapFile(this.currentUser.getFileLocalPath());
                if (ivbit != null) {
                    profileImage.setVisibility(View.VISIBLE);
                    profileImage.setImageBitmap(ivbit);
                    imageset = true;
                }
            }
            if (!imageset) {
                profileImage.setImageResource(R.drawable.profilepik);
            }
        }
    }

    /**
     * Asks for confirmation, then clears the picture on the server through updateProfile, deletes
     * the local file, blanks the stored paths and saves the profile.
     */
    private void showRemovePicDialog()
    {
    	AlertDialog.Builder builder = createDialogBuilder();
				builder.setMessage(getString(R.string.editprofile_remove_pic))
						.setCancelable(false)
						.setNegativeButton(R.string.cancel_small,new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The dialog is dismissed only when it is showing, so a second
								// click does nothing.
								if (removePicDialog != null && removePicDialog.isShowing()) {
									removePicDialog.dismiss();
								}
								
							}
						})
						.setPositiveButton(R.string.settings_missedcall_alert_confirm,new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Marks the user for picture deletion before updateProfile is
								// called with it.
								if (currentUser != null) currentUser.setDelete_pic(true);
								profileContainer.removeView(profilePicView);
								// A null result skips handleResultCode, and the local cleanup
								// below still runs.
								ChatResult result = Engine.getInstance().getProfileManager().updateProfile(
										currentUser, true);
								if (result != null) {
									handleResultCode(result.resultCode);
								}
								if (currentUser != null) {
									String actualPath = currentUser.getFileLocalPath();
									if (!TextUtils.isEmpty(actualPath)) {
										File file = new File(actualPath);
										if (file.exists()) {
											file.delete();
										}
									}
									// The settings path and all three user fields are blanked, so
									// showProfilePicMenu and refreshProfileImage fall back to the
									// no-picture view.
									Engine.getInstance().getSettings().setProfilePicPath("");
									Log.e(logTag,"Setting Local Pathhhhhhhhhhhhhhhh " + profilePicPath);
									currentUser.setFileLocalPath("");
									currentUser.setFileName("");
									currentUser.setCropFileLocalPath("");
								}
								// Saved after the fields are cleared, so the stored profile no
								// longer points to the deleted file.
								Engine.getInstance().getNotificationManager().saveProfile(currentUser);
								refreshProfileImage();
								Engine.getInstance().sharedFlagE = true;
								if (removePicDialog != null && removePicDialog.isShowing()) {
									removePicDialog.dismiss();
								}
							}
						});
				removePicDialog = builder.create();
				removePicDialog.show();
    }
    
    
    /**
     * Hides the keyboard using the name field's window token.
     */
    private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(nameInput.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}
    /**
     * With no network it shows the network message at the top; otherwise it hides the keyboard and
     * opens the picture menu.
     */
    private void initImageClick() {

        imageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.user_img: {

                        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
                            showMessage(AppUtils.getNetworkStrengthMessage(getApplicationContext()),
                                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                        } else {
                            hideKeyboard();
                            showProfilePicMenu();
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Cancels the record tick and timeout, stops and releases the recorder, and gives up focus and
     * the wake lock. With delete true it also removes the temp take; with false the take is kept
     * for the preview.
     */
    private void stopRecording(boolean delete ) {
        uiHandler.removeCallbacks(recordTickRunnable);
        uiHandler.removeCallbacks(recordTimeoutRunnable);
        elapsedTicks = 0;
        // Calling stop, reset and release in that order gets the recorder ready for replacement in
        // startRecording.
        if (recorder != null) {
            recorder.stop();
            recorder.reset();
            recorder.release();
            recordView.setmicPosition(false);
            if (delete)
            {
                File temp = new File(recordTempPath);
                if (temp.exists()) {
                    temp.delete();
                }
            }
        }
        // Focus and the wake lock are released even when no recorder exists, so this also works as
        // a cleanup after a failed start.
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audio.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener) null);
        if (screenWakeLock != null && screenWakeLock.isHeld()) {
            screenWakeLock.release();
        }
    }
    
    /**
     * Returns true only when the file existed when checked; after each such deletion it calls
     * AppUtils.ensureFilesExist with both greeting .wav files.
     */
    private boolean deleteAudioFile(String path) {
        boolean result = false;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
            AppUtils.ensureFilesExist(nameAudioFile,welcomeAudioFile,getApplicationContext());
            result = true;
        } else {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("deleteFile() : file not found");
        }
        return result;
    }
    /**
     * Returns the file's length in whole seconds, truncated, so 2900 ms gives 2. A missing file or
     * any load error caught below gives 0.
     */
    private int getAudioDuration(String path) {
        int result = 0;
        try {
            File file = new File(path);
            if (file.exists()) {
                MediaPlayer mplayer = new MediaPlayer();
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    mplayer.setDataSource(fis.getFD());
                    mplayer.prepare();
                    result = mplayer.getDuration();
                    if (Engine.debugLog) WelravoApp.getAppHelper().logInfo("getDuration() : Duration is : " + result);
                    // Integer division drops the fraction, so a take shorter than one second
                    // reports 0.
                    result /= 1000;
                    if (Engine.debugLog) WelravoApp.getAppHelper().logInfo("getDuration() : Duration in Sec : " + result);
                    mplayer.reset();
                } finally {
                    // The player and stream are released in finally, so a failed prepare does not
                    // keep a decoder or file descriptor open.
                    mplayer.release();
                    if (fis != null) fis.close();
                }
            }
        } catch (FileNotFoundException e) {
            if (Engine.debugLog) WelravoApp.getAppHelper().logError(" FileNotFoundException " + e);
        } catch (IllegalArgumentException e) {
            if (Engine.debugLog) WelravoApp.getAppHelper().logError(" IllegalArgumentException "+ e);
        } catch (IllegalStateException e) {
            if (Engine.debugLog) WelravoApp.getAppHelper().logError(" IllegalStateException "+ e);
        } catch (IOException e) {
            if (Engine.debugLog) WelravoApp.getAppHelper().logError(" IOException " + e);
        }
        return result;
    }
    /**
     * Binds the views, sets greeting visibility from the files on disk, and wires the done,
     * record, delete and greeting play buttons.
     */
    private void initViews() {
        doneButton=(AppCompatButton)this.findViewById(R.id.persona_done);
        profileImage =(CircleImageView) findViewById(R.id.user_img);
		initImageClick();
		profileImage.setOnClickListener(imageClickListener);
    	nameInput = (AppCompatEditText) findViewById(R.id.name_txt);
        emailInput = (AppCompatEditText) findViewById(R.id.email_txt);
        errorText = (AppCompatTextView) findViewById(R.id.error_text);
        nameRecordLayout = (LinearLayout) findViewById(R.id.name_record_layout);
        welcomeRecordLayout = (LinearLayout) findViewById(R.id.wlcm_record_layout);
        // Gets a recorder early; startRecording still replaces it if its state is no longer
        // INITIALIZING.
        recorder = ExtAudioRecorder.getInstance();
        nameVoiceBar = (GreetingsVoiceBarComponent) this.findViewById(R.id.setting_name_audio_progress);
        nameVoiceBar.applyColorScheme(3);
        nameVoiceBar.setDownloadProgressBarVisibility(View.GONE);
        welcomeVoiceBar = (GreetingsVoiceBarComponent) this.findViewById(R.id.setting_welcome_audio_progress);
        welcomeVoiceBar.applyColorScheme(3);
        welcomeVoiceBar.setDownloadProgressBarVisibility(View.GONE);
        deleteNameAudioButton = (ImageView) this.findViewById(R.id.setting_del_audio_name);
        deleteWelcomeAudioButton = (ImageView) this.findViewById(R.id.setting_del_audio_welcome);
        recordNameButton = (ImageView) findViewById(R.id.setting_record_name_audio);
        recordWelcomeButton = (ImageView) findViewById(R.id.setting_record_welcome_audio);
        // Must run after both voice bars and delete buttons are bound, since it sets their
        // visibility and durations.
        loadGreetingState();

    	doneButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                   						validateFields();
            }
        });

        // Each record button needs the network. It disables both buttons so only one take runs at
        // a time, and sets the label, file base and limit that the dialogs and recorder read.
        recordWelcomeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    recordWelcomeButton.setClickable(false);
                    recordNameButton.setClickable(false);
                    promptLabel = "welcome message";
                    recordFileBase = "welcome_audio_greetings";
                    maxRecordSeconds = 15;

                    // With permissions already granted the dialog opens at once; otherwise it
                    // opens from permissionCallback after a grant.
                    if (PermissionUtils.hasPermissions((Context) Personalisation.this, PermissionUtils.audioPermissions)) {
                        showRecordDialog();
                    } else {
                        requestRecordPermission();
                    }
                } else {
                    showMessage(AppUtils.getNetworkStrengthMessage(getApplicationContext()),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                }
            }
        });

        recordNameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    recordWelcomeButton.setClickable(false);
                    recordNameButton.setClickable(false);
                    promptLabel = "Name";
                    recordFileBase = "name_audio_greetings";
                    maxRecordSeconds = 2;

                    if (PermissionUtils.hasPermissions((Context) Personalisation.this, PermissionUtils.audioPermissions)) {
                        showRecordDialog();
                    } else {
                        requestRecordPermission();
                    }
                } else {
                    showMessage(AppUtils.getNetworkStrengthMessage(getApplicationContext()),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                }
            }
        });

        // Deleting the name stops its playback, sends the flag call with TRUE_VALUE first, then
        // removes both the .wav and .iv files so loadGreetingState cannot restore it.
        deleteNameAudioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    nameVoiceBar.setVisibility(View.GONE);
                    deleteNameAudioButton.setVisibility(View.GONE);
                    if (namePlayer != null && namePlayer.isPlaying()) {
                        namePlayer.stop();
                        nameVoiceBar.resetProgressView(uiHandler, false);
                        namePlayer = null;
                    }
                    AppUtils.sendMessageRequest(AppUtils.TRUE_VALUE,AppUtils.FALSE_VALUE, null, getApplicationContext());
                    deleteAudioFile(nameAudioFile.getPath());
                    // The .iv path is derived by replacing ".wav" in the name file path and is
                    // stored in tempAudioPath, which showPlayDialog sets again for the next take.
                    tempAudioPath = nameAudioFile.getPath().replace(".wav", ".iv");
                    deleteAudioFile(tempAudioPath);
                } else {
                    showMessage(AppUtils.getNetworkStrengthMessage(getApplicationContext()),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                }
            }
        });

        deleteWelcomeAudioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    welcomeVoiceBar.setVisibility(View.GONE);
                    deleteWelcomeAudioButton.setVisibility(View.GONE);
                    if (welcomePlayer != null && welcomePlayer.isPlaying()) {
                        welcomePlayer.stop();
                        welcomeVoiceBar.resetProgressView(uiHandler, false);
                        welcomePlayer = null;
                    }
                    // Sends the flag pair in reversed order compared with the name delete, then
                    // removes both welcome files.
                    AppUtils.sendMessageRequest(AppUtils.FALSE_VALUE,AppUtils.TRUE_VALUE, null, getApplicationContext());
                    deleteAudioFile(welcomeAudioFile.getPath());
                    deleteAudioFile(welcomeAudioFile.getPath().replace(".wav",".iv"));
                } else {
                    showMessage(AppUtils.getNetworkStrengthMessage(getApplicationContext()),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                }
            }
        });

        // Toggles the name greeting. It stops the welcome greeting first, so at most one of the
        // two players is playing.
        nameVoiceBar.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (namePlayer == null) {
                    namePlayer = getAudioPlayer();
                }
                if (welcomePlayer != null && welcomePlayer.isPlaying()) {
                    welcomePlayer.stop();
                    welcomeVoiceBar.resetProgressView(uiHandler, false);
                    welcomePlayer = null;
                }

                // A stop clears the player so the next tap takes a new one; isPlayingGreeting is
                // cleared for the AudioPlaybackHost queries.
                if (namePlayer.isPlaying()) {
                    namePlayer.stop();
                    nameVoiceBar.resetProgressView(uiHandler, false);
                    namePlayer = null;
                    isPlayingGreeting = false;
                } else {
                    if (nameVoiceBar != null) {
                        nameVoiceBar.setDownloadProgressBarVisibility(View.GONE);
                        // When the engine is not ready, the tap returns after the other greeting
                        // was stopped but before anything plays, so isPlayingGreeting stays
                        // unchanged.
                        if (!Engine.sAppReady) return;
                        namePlayer.play(0, nameAudioFile.getPath(),
                                0, Personalisation.this);
                        nameVoiceBar.setAudioAndStart(nameAudioFile.getPath(), uiHandler
                                , getAudioDuration(nameAudioFile.getPath()));
                        nameVoiceBar.applyColorScheme(3);
                    }
                    isPlayingGreeting = true;
                }
            }
        });

        // Mirrors the name handler for the welcome greeting, stopping the name greeting before it
        // starts.
        welcomeVoiceBar.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (welcomePlayer == null) {
                    welcomePlayer = getAudioPlayer();
                }
                if (namePlayer != null && namePlayer.isPlaying()) {
                    namePlayer.stop();
                    nameVoiceBar.resetProgressView(uiHandler, false);
                    namePlayer = null;
                }
                if (welcomePlayer.isPlaying()) {
                    welcomePlayer.stop();
                    welcomeVoiceBar.resetProgressView(uiHandler, false);
                    welcomePlayer = null;
                    isPlayingGreeting = false;
                } else {
                    if (nameVoiceBar != null) {
                        welcomeVoiceBar.setDownloadProgressBarVisibility(View.GONE);
                        if (!Engine.sAppReady) return;
                        welcomePlayer.play(0, welcomeAudioFile.getPath(),
                                0, Personalisation.this);
                        welcomeVoiceBar.setAudioAndStart(welcomeAudioFile.getPath(), uiHandler
                                , getAudioDuration(welcomeAudioFile.getPath()));
                        welcomeVoiceBar.applyColorScheme(3);
                    }
                    isPlayingGreeting = true;
                }
            }
        });

    }
    
    /**
     * Reports playback to the host only when nothing is recording and either a greeting or the
     * preview is playing.
     */
    @Override
    public boolean isPlaying() {
        return !isRecording && (isPlayingGreeting || isPlaying);
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public AudioPlayer getAudioController() {
        return null;
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(playbackCompletionListener);
        }
        return mediaPlayer;
    }

    /**
     * While previewing, the position is ticks × 100 ms; for a greeting it is playSeconds × 1000;
     * otherwise it is 0.
     */
    @Override
    public int getCurrentPosition() {
        return isPlaying ? (elapsedTicks * 100) : isPlayingGreeting ? (playSeconds * 1000) : 0;
    }

    /**
     * While previewing, returns the temp take. For a greeting it returns the name file if the name
     * player is playing and the welcome file otherwise; when nothing plays it returns null.
     */
    @Override
    public String getCurrentFile() {
        return isPlaying ? tempAudioPath : isPlayingGreeting ? ((namePlayer != null && namePlayer.isPlaying()) ? nameAudioFile.getPath() : welcomeAudioFile.getPath()) : null;
    }
    /**
     * Releases the preview player when the take ends, so the next tap creates a fresh one.
     * isPlaying and the tick count are cleared here, since the tick runnable is removed.
     */
    MediaPlayer.OnCompletionListener playbackCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            isPlaying = false;
            elapsedTicks = 0;
            // Uses the mediaPlayer field rather than mp, so the field must still hold the player
            // that completed.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audio.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener)null);
            uiHandler.removeCallbacks(playTickRunnable);
            if (playDialog != null && playDialog.isShowing())
                playAudioText.setText(R.string.missed_call_play_msg_play);
        }
    };
    /**
     * Advances the recording circle every 100 ms by posting itself again; only stopRecording,
     * stopAllAudio or the timeout's stopRecording call remove it.
     */
    Runnable recordTickRunnable = new Runnable() {

        @Override
        public void run() {
            recordView.setupPaints(1);
            elapsedTicks++;
            uiHandler.postDelayed(recordTickRunnable, 100);
            recordView.updateProgress();
        }
    };
    /**
     * Runs when the time limit is reached and ends recording exactly as a second tap would: it
     * keeps the take, closes the record dialog and opens the preview.
     */
    Runnable recordTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedTicks = 0;
            if (isRecording) {
                isRecording = false;
            }
            stopRecording(false);
            recordDialog.dismiss();
            showPlayDialog();
        }
    };
    /**
     * Advances the preview circle every 100 ms until the count reaches the end tick or preview
     * stops. For a 3450 ms take that end tick is 3450 / 100 = 34.
     */
    Runnable playTickRunnable = new Runnable() {

        @Override
        public void run() {
            // On reaching the end tick it returns without posting again, so the loop stops even if
            // the completion listener has not run yet.
            if ((elapsedTicks == (playDurationMs / 100))
                    || !isPlaying) {
                elapsedTicks = 0;
                if (isPlaying)
                    isPlaying = false;
                return;
            }
            elapsedTicks++;
            uiHandler.postDelayed(playTickRunnable, 100);
            playbackView.updateProgress();
        }
    };
    /**
     * Set true when loadGreetingState finds a greeting or a take is confirmed; nothing in this
     * class sets it back to false.
     */
    private boolean hasGreetingAudio = false;
    @Override
    protected void onPreCreate(Bundle savedInstanceState) {
    }

    /**
     * initViews looks up views from this layout, so it must run after setContentView.
     */
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {

        setContentView(R.layout.personalisation);
        initViews();
    }

    @Override
    protected void refreshUi() {



    }
    /**
     * Handles request codes only for RESULT_OK. Any other result code, when it comes from the crop
     * step (code 2), deletes the leftover crop temp file.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	switch (resultCode) {
		case Activity.RESULT_OK:
			// 1: gallery pick, 2: crop, 3: camera capture
			switch (requestCode) {
			case 1:
				try {
					// The chosen image is copied into cropTempFile, because the crop step reads a
					// file path rather than the returned content URI. Any failure is logged, and
					// the crop is not started.
					InputStream inputStream = getContentResolver().openInputStream(data.getData());
					FileOutputStream fileOutputStream = null;
					try {
						fileOutputStream = new FileOutputStream(cropTempFile);
						AppUtils.copyStream(inputStream, fileOutputStream);
					} finally {
						// The nested finally closes the input stream even if closing the output
						// stream throws.
						try {
							if (fileOutputStream != null) fileOutputStream.close();
						} finally {
							inputStream.close();
						}
					}
					startActivityForResult(AppUtils.createCropIntent(this, cropTempFile.getPath()), 2);
				} catch (Exception e) {
					Log.e(logTag, "Error while creating temp file", e);
				}
				break;
			// The camera wrote into cropTempFile, so the crop goes straight to it; this branch
			// checks only that the path text is not empty.
			case 3:
				if (!TextUtils.isEmpty(cropTempFile.getPath())) {
					startActivityForResult(AppUtils.createCropIntent(this, cropTempFile.getPath()), 2);
				} else {
					showMessage(getResources().getString(R.string.camera_error), Gravity.CENTER, false, 1);
				}
				break;
			// Moves the cropped file onto the fixed picture name in the image directory, replacing
			// a non-empty earlier file, then records the new path in settings and on the user.
			case 2:
				File profilePic = new File(Engine.getInstance().getSettings().getImageDirectory(), AppUtils.tempPictureFileName);
				if (profilePic.exists() && profilePic.length() > 0) {
					profilePic.delete();
				}
				// The rename result is not checked, so profilePicPath is the target path whether
				// or not the move succeeded.
				cropTempFile.renameTo(profilePic);
				profilePicPath = profilePic.getPath();
				if (!TextUtils.isEmpty(profilePicPath)) {
					if (this.currentUser != null) {

						Engine.getInstance().getSettings().setProfilePicPath(profilePicPath);
						Log.e(logTag,"Setting Local Path "+ profilePicPath);
						this.currentUser.setFileLocalPath(profilePicPath);
						this.currentUser.setFileName(AppUtils.tempPictureFileName);
						this.currentUser.setCropFileLocalPath(profilePicPath);
					}
					if (currentUser != null) {
						Engine.getInstance().getProfileManager().updateProfilePic(currentUser);
						// The bitmap caches are cleared after the upload call, so the old picture
						// is not shown again from cache under the same file name.
						BitmapCache.releaseCaches();
						Engine.getInstance().getNotificationManager().saveProfile(currentUser);
					}

					// Closes the picture menu opened by showProfilePicMenu, then redraws the
					// profile image from the new path.
					profileContainer.removeView(profilePicView);
                    Engine.getInstance().sharedFlagE = true;
					refreshProfileImage();
				} else {
					showMessage(getResources().getString(R.string.memory), Gravity.TOP, false, 1);
				}
				break;
			}
			// The superclass receives the result only in the RESULT_OK branch.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		default:
            if ((requestCode == 2) && 
            		cropTempFile != null && (cropTempFile.exists())) {
               cropTempFile.delete();
            
        }
	}
     }
    
    /**
     * Releases the proximity helper before the activity is torn down, since stopAllAudio may not
     * have run.
     */
    @Override
    protected void onDestroy() {
        releaseSensorHelper();
        super.onDestroy();
    }

    /**
     * When stopOnFocusLoss is false every pause stops all audio; when it is true, a pause stops
     * audio only while recording or while the record dialog is open.
     */
    @Override
    public void onPause() {
        if(!stopOnFocusLoss) {
            stopAllAudio();
        } else if(stopOnFocusLoss && (isRecording || (recordDialog != null && recordDialog.isShowing()) ) ) {
            stopAllAudio();
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Acts only when stopOnFocusLoss is true. Losing or regaining focus stops any recording or
     * playback, and regaining focus also starts a proximity helper if none exists.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (stopOnFocusLoss && !hasFocus) {
            if (isRecording || isPlayingGreeting || isPlaying)
                stopAllAudio();
        } else if (stopOnFocusLoss && hasFocus) {
            if (isRecording || isPlayingGreeting || isPlaying)
                stopAllAudio();
            // The helper is created only when the field is null, and stopAllAudio or onDestroy
            // clears it, so at most one helper listens at a time.
            if (sensorHelper == null) {
                sensorHelper = new ProximityPlayer(this, this);
                sensorHelper.startListening();
            }
        }
    }

    /**
     * Inflates the picture menu into my_profile_ll at index 1. Each call replaces any earlier copy. It is
     * removed by cancel, by confirming removal, or after a crop. "Remove" is offered only when the
     * stored picture path loads as a bitmap.
     */
    public void showProfilePicMenu() {
        boolean imageset = false;
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("onClick() :drop down clicked");

        profileContainer = (ViewGroup) findViewById(R.id.my_profile_ll);
        // Removes any earlier copy before inflating, so repeated taps do not stack menus in the
        // container.
        if (profilePicView != null) profileContainer.removeView(profilePicView);
        profilePicView = getLayoutInflater().inflate(R.layout.edit_profile_pic_layout, profileContainer, false);
        profileContainer.addView(profilePicView, 1);
        ImageView iv_pic = (ImageView) profilePicView.findViewById(R.id.iv_pic);
        ImageView tv_pic = (ImageView) profilePicView.findViewById(R.id.tv_pic);
        TextView tv_change = (TextView) profilePicView.findViewById(R.id.tv_change);
        TextView tv_remove = (TextView) profilePicView.findViewById(R.id.tv_remove);
        TextView tv_remv_pic = (TextView) profilePicView.findViewById(R.id.tv_remv_pic);
        TextView tv_cancel = (TextView) profilePicView.findViewById(R.id.tv_cancel);
        // Reads the path from settings rather than from currentUser, so the menu follows the last
        // stored crop or removal.
        if (!TextUtils.isEmpty(Engine.getInstance().getSettings().getProfilePicPath())) {
            Bitmap ivbit = AppUtils.loadBitmapFile(Engine.getInstance().getSettings().getProfilePicPath());
            if (ivbit != null) {
                tv_pic.setVisibility(View.GONE);
                iv_pic.setVisibility(View.VISIBLE);
                iv_pic.setImageBitmap(ivbit);
                imageset = true;
                tv_remv_pic.setVisibility(View.GONE);
                tv_remove.setVisibility(View.VISIBLE);
            }
        }
        if (!imageset) {
            iv_pic.setVisibility(View.GONE);
            tv_pic.setVisibility(View.VISIBLE);
            tv_remv_pic.setVisibility(View.VISIBLE);
            tv_remove.setVisibility(View.GONE);
        }
        tv_change.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showProfilePicDialog();
            }
        });
        tv_remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	showRemovePicDialog();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                profileContainer.removeView(profilePicView);
            }
        });



    }

}
