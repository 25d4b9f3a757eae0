/*
 * Lets the user record, preview, save and delete two voicemail greetings, a name clip and a
 * welcome clip, kept as wav files in the engine's sent directory. A record button fixes the label,
 * file base name and time limit, then opens a timed recording dialog driven by ExtAudioRecorder
 * and handler runnables. When recording ends, a preview dialog plays the temporary file through
 * the shared MediaPlayer. Confirming renames the temp file to its final name and reports it
 * through AppUtils.sendMessageRequest. The flags isRecording, isPlayingGreeting and
 * isPlayingPlayback, the tick counter and mediaPlayer are shared by the dialogs, lifecycle
 * callbacks and the AudioPlaybackHost methods a ProximityPlayer queries.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.conversation.FrameLayoutPool;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioPlaybackHost;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.ExtAudioRecorder;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.utility.ProximityPlayer;
import com.welravo.instavoice.views.CircularRecorderView;
import com.welravo.instavoice.views.GreetingsVoiceBarComponent;
import com.welravo.instavoice.views.SingleLineTextView;
import com.welravo.opus.codec.OpusConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Passed as both context and AudioPlaybackHost to ProximityPlayer, which can then call isPlaying,
 * isPaused, getMediaPlayer, getCurrentPosition and getCurrentFile on it.
 */
public class VoiceMailGreetingsActivity  extends BaseActivity implements AudioPlaybackHost{
    private static final String TAG = VoiceMailGreetingsActivity.class.getSimpleName();
    private SingleLineTextView helpText = null;
    private LinearLayout backLayout;
    private TextView titleText;
    private CircularRecorderView recorderView,playDialogRecorderView;
    /**
     * maxRecordSeconds is set by the record buttons (15 for welcome, 2 for name) and read by both
     * dialogs and startRecording; playDurationMs is the preview length in milliseconds from
     * MediaPlayer.getDuration.
     */
    private int maxRecordSeconds,playDurationMs,durationSeconds;
    private AudioPlayer playerHelper = null;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock;
    /**
     * fileBaseName, chosen by the record button, feeds recordPath in startRecording and the temp
     * and final paths in showPlayDialog, so it must be set before either dialog opens.
     */
    private String recordPath = "", recordingLabel,fileBaseName = "", tempFilePath,finalFilePath;
    private TextView vadTitle, vadSubTitle, vadDescription, playAudioText;
    private Button recordDialogSendButton, recordDialogCancelButton;
    private MediaPlayer mediaPlayer = null;
    int selectedOption = 0;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so every
     * runnable posted here runs on the main thread and may touch views.
     */
    private Handler handler = new Handler();
    private boolean hasGreetings = false;
    /**
     * Fetched lazily by the play buttons and set back to null after each stop, so the next play
     * click fetches a fresh player.
     */
    private AudioPlayer welcomePlayer = null, namePlayer = null;
    private ProximityPlayer audioFocusController;
    private ImageView deleteNameButton, deleteWelcomeButton, recordNameButton, recordWelcomeButton;
    GreetingsVoiceBarComponent welcomeVoiceBar;
    GreetingsVoiceBarComponent nameVoiceBar;
    ExtAudioRecorder recorder = null;
    private File nameFile = null;
    private File welcomeFile = null;
    private boolean isPlayingGreeting = false;
    /**
     * Read once when the activity is constructed; it decides whether onPause stops everything or
     * only recording, and whether window focus changes stop audio.
     */
    private boolean stopOnFocusLoss = AppUtils.shouldStopOnFocusLoss();
    /**
     * Counts 100 ms ticks and is shared: recordTickRunnable increments it while recording and
     * playTickRunnable while previewing, so each stop path resets it to 0.
     */
    private int playProgressTicks = 0;
    private boolean isPlayingPlayback = false;
    private boolean isRecording = false;
    Dialog recordDialog = null;
    Dialog playDialog = null;

    
	@Override
	protected void onPreCreate(Bundle savedInstanceState) {
		
	}

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		 	// The layout must be set before bindViews, because bindViews looks up every view with
		 	// findViewById.
		 	setContentView(R.layout.voicemail_greetings);
	        bindViews();
	}

	@Override
	protected void refreshUi() {
        // Start listening for proximity events.
        if (audioFocusController == null) {
            // Created only when the field is null, because stopAllPlayback and
            // releaseFocusController release the listener and null it; this call re-creates it on
            // the next UI refresh.
            audioFocusController = new ProximityPlayer(this, this);
            audioFocusController.startListening();
        }

        // Make sure that the media player instance is valid and its listeners
        // are set up correctly.
        if( mediaPlayer == null ) {
            mediaPlayer = new MediaPlayer();
        }
        // The listener is set on every refresh, whether the player was just created or kept, so
        // completion always releases the player and resets the preview state.
        mediaPlayer.setOnCompletionListener( playbackCompletionListener );		
	}
	
    @Override
    public void openConversation() {
    	// Nothing happens when no user settings are available; otherwise the support conversation
    	// is set up before the conversation screen starts.
    	UserSettingsBean userSettingsBean = getUserSettings();
        if (userSettingsBean != null) {
            setupSupportConversation("IVSupport", userSettingsBean);
            // Cancels the notification posted with id 1 before leaving this screen.
            Engine.getInstance().getNotificationManager().cancel(1);
            FrameLayoutPool.resetCount();
            Intent startMainConversationActivity = new Intent(
                    this, ConversationActivity.class);
            // The boolean extra is read by ConversationActivity under the key FINISH_AND_CLOSE.
            startMainConversationActivity.putExtra(
                    "FINISH_AND_CLOSE", true);
            startActivity(startMainConversationActivity);
        }
    }
    
    

    @Override
    public void onBackPressed() {
        // Stops the players, clears posted callbacks and drops the proximity listener before the
        // default back handling runs.
        cleanUpAndFinish();
        super.onBackPressed();
    }

    
    @Override
    protected void onDestroy() {
        // Releases the listener and player, then clears every posted callback so no tick runnable
        // runs against views of a destroyed activity.
        releaseFocusController();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
    
    @Override
    public void onPause() {
        // With stopOnFocusLoss off, every pause stops all audio; with it on, pausing stops audio
        // only while recording or while the record dialog is showing, and other playback is left
        // to onWindowFocusChanged.
        if (!stopOnFocusLoss) {

            stopAllPlayback();
        } else {
            if (stopOnFocusLoss
                    && (isRecording
                    || (recordDialog != null && recordDialog
                    .isShowing()))) {
                stopAllPlayback();
            }
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The permission dialog shown after a denial is kept in rationaleDialog so that it can be
        // dismissed here when the activity stops.
        if (rationaleDialog != null
                && rationaleDialog
               .isShowing()) {
            rationaleDialog
                   .dismiss();
        }


    }
    
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // With stopOnFocusLoss on, losing focus stops any recording or playback, keeping the
        // recording if the record dialog was open, since stopAllPlayback then opens the preview.
        if (stopOnFocusLoss && !hasFocus) {
            if (isRecording || isPlayingGreeting || isPlayingPlayback) {
                stopAllPlayback();
            }
        } else {
            if (stopOnFocusLoss && hasFocus) {
                // Regaining focus also stops whatever is still running, then re-creates the
                // proximity listener that stopAllPlayback released.
                if (isRecording || isPlayingGreeting || isPlayingPlayback) {
                    stopAllPlayback();
                }
                // Start listening again if the controller was released earlier.
                if (audioFocusController == null) {
                    audioFocusController = new ProximityPlayer(this, this);
                    audioFocusController.startListening();
                }
            }
        }
    }

    public void bindViews() {

        titleText = ((TextView) findViewById(R.id.setting_tv_settings_title));
        titleText.setText(getResources().getString(
                R.string.settings_main_voicemail_greetings_title));

        helpText = ((SingleLineTextView) findViewById(R.id.setting_help_btn));
        helpText.setVisibility(View.VISIBLE);
            helpText.setTextSize(13);

        backLayout = ((LinearLayout) findViewById(R.id.setting_ll_left_btn));

        // The recorder is taken from ExtAudioRecorder.getInstance; startRecording fetches it again
        // before each take.
        recorder = ExtAudioRecorder.getInstance();
        //showing progress
        nameVoiceBar =(GreetingsVoiceBarComponent) findViewById(R.id.setting_name_audio_progress);
        // The same scheme, 3, is reapplied after each setAudioAndStart in the play handlers.
        nameVoiceBar.applyColorScheme(3);
        nameVoiceBar.setDownloadProgressBarVisibility(View.GONE);
        welcomeVoiceBar = (GreetingsVoiceBarComponent) findViewById(R.id.setting_welcome_audio_progress);
        welcomeVoiceBar.applyColorScheme(3);
        welcomeVoiceBar.setDownloadProgressBarVisibility(View.GONE);
        //progress views end;
        // Greetings name and welcome delete and record
        deleteNameButton = (ImageView) findViewById(R.id.setting_del_audio_name);
        deleteWelcomeButton = (ImageView) findViewById(R.id.setting_del_audio_welcome);
        recordNameButton = (ImageView) findViewById(R.id.setting_record_name_audio);
        recordWelcomeButton = (ImageView) findViewById(R.id.setting_record_welcome_audio);
        //Greetings name and welcome delete and record ends
        loadGreetingFiles();
        helpText.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
               openConversation();
            }
        });
        
        backLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                cleanUpAndFinish();
            }
        });



        recordWelcomeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Recording needs a network connection. Both record buttons are disabled so that
                // only one take runs at a time; they are re-enabled by record or preview cancel,
                // send, permission denial, a failed recorder start and stopAllPlayback.
                if(AppUtils.isNetworkAvailable(getApplicationContext())) {
                    recordWelcomeButton.setClickable(false);
                    recordNameButton.setClickable(false);
                    // The label is formatted into both dialog titles; the send handler searches
                    // the preview title for "Name", and this label does not contain that exact
                    // text, so a welcome take updates the welcome bar.
                    recordingLabel = "welcome message";
                    fileBaseName = "welcome_audio_greetings";
                    maxRecordSeconds = 15;

                    // With permission already granted the dialog opens at once; otherwise
                    // requestRecordPermission opens it from its grant callback, using the label,
                    // base name and limit set above.
                    if(PermissionUtils.hasPermissions((Context) VoiceMailGreetingsActivity.this, PermissionUtils.audioPermissions)) {
                        showRecordDialog();
                    } else {
                        requestRecordPermission();
                    }
                } else {
                    showToast(AppUtils.getNetworkStrengthMessage(getApplicationContext()), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                }

            }
        });
        recordNameButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                if(AppUtils.isNetworkAvailable(getApplicationContext())) {
                    recordWelcomeButton.setClickable(false);
                    recordNameButton.setClickable(false);
                    recordingLabel = "Name";
                    fileBaseName = "name_audio_greetings";
                    // The name clip is limited to 2 seconds, so recordStopRunnable ends it after 2
                    // * 1000 + 100 = 2100 ms.
                    maxRecordSeconds = 2;

                    if(PermissionUtils.hasPermissions((Context) VoiceMailGreetingsActivity.this, PermissionUtils.audioPermissions)) {
                        showRecordDialog();
                    } else {
                        requestRecordPermission();
                    }
                } else {
                    showToast(AppUtils.getNetworkStrengthMessage(getApplicationContext()), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                }

            }
        });
        //delete listeners
        deleteNameButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Deleting needs a network connection. The bar and delete button are hidden first
                // and a playing name clip is stopped before its file goes away.
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    nameVoiceBar.setVisibility(View.INVISIBLE);
                    deleteNameButton.setVisibility(View.GONE);
                    if ((namePlayer != null) && (namePlayer.isPlaying())) {
                        namePlayer.stop();
                        nameVoiceBar
                                .resetProgressView(handler, false);
                        namePlayer = null;
                    }
                    // The name delete passes TRUE, FALSE and no path; the welcome delete passes
                    // FALSE, TRUE, and saving passes FALSE, FALSE and the final file path.
                    AppUtils.sendMessageRequest(AppUtils.TRUE_VALUE,AppUtils.FALSE_VALUE,null,getApplicationContext());
                    // Both the wav file and its .iv form are removed; deleteRecording calls
                    // AppUtils.updateGreetingFiles once for each file that actually existed.
                    deleteRecording(nameFile.getPath());
                    // tempFilePath is reused to hold the .iv path, for example
                    // .../name_audio_greetings.wav becomes .../name_audio_greetings.iv;
                    // showPlayDialog overwrites it before the next preview.
                    tempFilePath = nameFile.getPath().replace(
                            ".wav", ".iv");
                    deleteRecording(tempFilePath);
                }else {
                    showToast(AppUtils.getNetworkStrengthMessage(getApplicationContext()), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                }

            }
        });
        deleteWelcomeButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    welcomeVoiceBar.setVisibility(View.INVISIBLE);
                    deleteWelcomeButton.setVisibility(View.GONE);
                    if ((welcomePlayer != null)
                            && (welcomePlayer.isPlaying())) {
                        welcomePlayer.stop();
                        welcomeVoiceBar
                                .resetProgressView(handler, false);
                        welcomePlayer = null;
                    }

                    AppUtils.sendMessageRequest(AppUtils.FALSE_VALUE,AppUtils.TRUE_VALUE,null,getApplicationContext());
                    deleteRecording(welcomeFile.getPath());
                    deleteRecording(welcomeFile.getPath().replace(
                            ".wav", ".iv"));
                } else {
                    showToast(AppUtils.getNetworkStrengthMessage(getApplicationContext()), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                }

            }
        });
        //play and pause events
        nameVoiceBar.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is fetched lazily, and a playing welcome clip is stopped first so
                // only one greeting sounds at a time.
                if (namePlayer == null) {
                    namePlayer = getAudioPlayer();
                }
                if (welcomePlayer != null && welcomePlayer.isPlaying()) {
                    welcomePlayer.stop();
                    welcomeVoiceBar
                            .resetProgressView(handler, false);
                    welcomePlayer = null;
                }
                // A second tap while playing acts as stop: it resets the bar's progress, drops the
                // player and clears isPlayingGreeting.
                if (namePlayer.isPlaying()) {
                    namePlayer.stop();
                    nameVoiceBar.resetProgressView(handler, false);
                    namePlayer = null;
                    isPlayingGreeting = false;
                } else {
                    if (nameVoiceBar != null) {
                        nameVoiceBar
                                .setDownloadProgressBarVisibility(View.GONE);
                        // If the engine is not ready, the click returns before playback starts and
                        // isPlayingGreeting stays unchanged.
                        if(!Engine.sAppReady){
                            return;
                        }
                        namePlayer.play(
                                0,
                                nameFile
                                        .getPath(), 0,
                                VoiceMailGreetingsActivity.this);
                        // The bar animates over the whole-second length that getDurationSeconds
                        // reads from the same file being played.
                        nameVoiceBar.setAudioAndStart(nameFile.getPath(),
                                handler,
                                getDurationSeconds(nameFile.getPath()));
                        nameVoiceBar.applyColorScheme(3);
                    }
                    isPlayingGreeting = true;
                }

            }
        });

        // Mirrors the name handler: it stops a playing name clip, then toggles welcome playback on
        // the welcome file.
        welcomeVoiceBar.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (welcomePlayer == null) {
                    welcomePlayer = getAudioPlayer();
                }
                if (namePlayer != null && namePlayer.isPlaying()) {
                    namePlayer.stop();
                    nameVoiceBar
                            .resetProgressView(handler, false);
                    namePlayer = null;
                }
                if (welcomePlayer.isPlaying()) {
                    welcomePlayer.stop();
                    welcomeVoiceBar
                            .resetProgressView(handler, false);
                    welcomePlayer = null;
                    isPlayingGreeting = false;
                } else {
                    if (nameVoiceBar != null) {
                        welcomeVoiceBar
                                .setDownloadProgressBarVisibility(View.GONE);
                        if(!Engine.sAppReady){
                            return;
                        }
                        welcomePlayer.play(
                                0,
                                welcomeFile
                                        .getPath(), 0,
                                VoiceMailGreetingsActivity.this);
                        welcomeVoiceBar.setAudioAndStart(welcomeFile.getPath(),
                                handler,
                                getDurationSeconds(welcomeFile.getPath()));
                        welcomeVoiceBar.applyColorScheme(3);
                    }
                    isPlayingGreeting = true;
                }

            }
        });

    }
    /**
     * Reposts itself every 100 ms while recording and redraws the circular recorder; only
     * stopRecording or stopAllPlayback removes it.
     */
    Runnable recordTickRunnable = new Runnable() {
        @Override
        public void run() {

            recorderView.setupPaints(1);

            playProgressTicks++;
            handler.postDelayed(recordTickRunnable, 100);
            recorderView.updateProgress();
        }
    };

    /**
     * Posted by startRecording to fire once the limit has passed; it stops the recorder but keeps
     * the file, closes the record dialog and opens the preview.
     */
    Runnable recordStopRunnable = new Runnable() {
        @Override
        public void run() {
            playProgressTicks = 0;

            if (isRecording) {
                isRecording = false;

            }
            // stopRecording also removes recordTickRunnable and this runnable's own pending posts,
            // so the counter stops before the dialog closes.
            stopRecording(false);
            recordDialog.dismiss();
           showPlayDialog();
            }

    };
    /**
     * Advances the preview ring every 100 ms until the tick count equals playDurationMs / 100
     * (integer division), or until isPlayingPlayback is cleared; it does not repost when it ends.
     */
    Runnable playTickRunnable = new Runnable() {
        @Override
        public void run() {

            // For a 2350 ms take the limit is 23 ticks, about 2.3 seconds of ring progress before
            // the runnable stops itself.
            if(playProgressTicks == playDurationMs/100 || !isPlayingPlayback) {
                playProgressTicks = 0;
                if (isPlayingPlayback) {
                    isPlayingPlayback = false;
                }
            }
            else {

                playProgressTicks++;
                handler.postDelayed(playTickRunnable, 100);
                playDialogRecorderView.updateProgress();

            }
        }
    };
    /**
     * Runs when the shared player reaches the end of its source: it releases the player and nulls
     * the field so the next play creates a new one, returns audio focus, and stops the ticks.
     */
    MediaPlayer.OnCompletionListener playbackCompletionListener
            = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

            ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
            handler.removeCallbacks( playTickRunnable );
            isPlayingPlayback = false;
            playProgressTicks = 0;
            // The play prompt is restored only when the preview dialog is on screen, since
            // playAudioText belongs to the most recently built dialog.
            if (playDialog != null && playDialog.isShowing()) {
                playAudioText
                        .setText(R.string.missed_call_play_msg_play);
            }
        }
    };

    /**
     * Kept so onStop can dismiss the dialog shown after a permission denial.
     */
    private Dialog rationaleDialog = null;
    private PermissionManager.PermissionCallback permissionCallback = null;
    /**
     * Stops any playing greeting and takes transient audio focus before building a fresh dialog;
     * each call rebinds recorderView, the buttons and the texts to the new dialog's views.
     */
    private void showRecordDialog() {
        if ((namePlayer != null) && (namePlayer.isPlaying())) {
            namePlayer.stop();
            nameVoiceBar.resetProgressView(handler, false);
            namePlayer = null;
        }
        if ((welcomePlayer != null) && (welcomePlayer.isPlaying())) {
            welcomePlayer.stop();
            welcomeVoiceBar.resetProgressView(handler, false);
            welcomePlayer = null;
        }
        ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null , AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        // The limit is passed as text, so the subtitle shows "15" for welcome and "2" for name.
        String sub_title = getResources().getString(
                R.string.missed_call_record_msg_sub_title, String.valueOf(maxRecordSeconds));
        String title = getResources().getString(R.string.missed_call_record_msg_title, recordingLabel);
        recordDialog = new Dialog(this);
        recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        recordDialog.setContentView(R.layout.vad_dialog_screen);

        recorderView = (CircularRecorderView) recordDialog.findViewById(R.id.circular_play_progress_bar);
        recordDialogSendButton = (Button) recordDialog.findViewById(R.id.send);
        recordDialogCancelButton = (Button) recordDialog.findViewById(R.id.cancel);
        vadTitle = (TextView) recordDialog.findViewById(R.id.vad_title);
        vadSubTitle = (TextView) recordDialog.findViewById(R.id.vad_sub_title);
        vadDescription = (TextView) recordDialog.findViewById(R.id.vad_discription);
        recordDialogCancelButton.setText(R.string.settings_missedcall_alert_cancel);
        // The record dialog acts only through Cancel and taps on the circular view, so Send is
        // hidden.
        recordDialogSendButton.setVisibility(View.GONE);
        vadTitle.setText(title);
        vadSubTitle.setText(sub_title);
        vadDescription.setVisibility(View.GONE);
        playAudioText = (TextView) recordDialog.findViewById(R.id.play_audio);
        recorderView.setBackgroundResource(R.drawable.loader_greetings_rec);
        recorderView.setText(getString(R.string.loc_start));
        recorderView.setmicPosition(true);
        playAudioText.setText(R.string.missed_call_record_msg);
        // Releases any preview or greeting player so it cannot overlap the recording;
        // getMediaPlayer or refreshUi creates a new one later.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            isPlayingGreeting = false;
        }
        // Cancelling re-enables both record buttons and calls stopRecording(true), which deletes
        // the partial temp file at recordPath.
        recordDialogCancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recordNameButton.setClickable(true);
                        recordWelcomeButton.setClickable(true);
                        isRecording = false;
                        recordDialog.dismiss();
                        stopRecording(true);
                    }
                }
        );
        // The first tap starts recording and styles the ring; a second tap ends the take early and
        // moves to the preview.
        recorderView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playAudioText.setText(R.string.missed_call_record_finish_msg);
                        if (!isRecording) {
                            isRecording = true;
                            startRecording();
                            recorderView.setTextSize(20);
                            recorderView.setmicPosition(true);
                            recorderView.applyTheme();

                        } else {
                            isRecording = false;
                            // showPlayDialog only builds the dialog and does not read the file
                            // until play is tapped, so opening it before stopRecording finishes
                            // the file is harmless.
                            showPlayDialog();
                            stopRecording(false);
                            recordDialog.dismiss();
                        }
                    }
                }
        );
        recordDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A non-cancelable Dialog also ignores the back key, so only the dialog's own controls
        // close it.
        recordDialog.setCancelable(false); // will prevent dialog from disappearing on touch outside.
        recordDialog.show();
    }

    /**
     * Builds the preview dialog from the same layout; its play ring toggles playback of the temp
     * file while the two buttons either discard or keep the take.
     */
    private void showPlayDialog() {

        String sub_title = getResources().getString(
                R.string.missed_call_play_msg_sub_title, String.valueOf(maxRecordSeconds));
        String title = getResources().getString(R.string.missed_call_play_msg_title,recordingLabel);

        playDialog = new Dialog(this);
        playDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playDialog.setContentView(R.layout.vad_dialog_screen);

        playDialogRecorderView = (CircularRecorderView) playDialog.findViewById(R.id.circular_play_progress_bar);
        vadTitle = (TextView) playDialog.findViewById(R.id.vad_title);
        vadSubTitle = (TextView) playDialog.findViewById(R.id.vad_sub_title);
        vadDescription = (TextView) playDialog.findViewById(R.id.vad_discription);
        // In this dialog recordDialogCancelButton is bound to the view with id send and
        // recordDialogSendButton to the view with id cancel; the texts set below label each view
        // to match the handler attached to its field.
        recordDialogCancelButton = (Button) playDialog.findViewById(R.id.send);
        recordDialogSendButton = (Button) playDialog.findViewById(R.id.cancel);
        playAudioText = (TextView) playDialog.findViewById(R.id.play_audio);
        vadTitle.setText(title);
        vadSubTitle.setText(sub_title);
        vadDescription.setVisibility(View.GONE);
        recordDialogCancelButton.setText(R.string.settings_missedcall_alert_cancel);
        recordDialogSendButton.setText(R.string.settings_missedcall_alert_confirm);
        playAudioText.setText(R.string.missed_call_play_msg_play);

        // For base name name_audio_greetings these become .../name_audio_greetingstemp.wav and
        // .../name_audio_greetings.wav, the same temp path startRecording writes and the final
        // name loadGreetingFiles looks for.
        tempFilePath = Engine.getInstance().getFrontEnd().getSentDir().getAbsolutePath() + File.separator + fileBaseName + "temp.wav";
        finalFilePath = Engine.getInstance().getFrontEnd().getSentDir().getAbsolutePath() + File.separator + fileBaseName + ".wav";

        // Discarding returns audio focus, stops any preview, deletes the temp file and releases
        // the wake lock; the saved greeting, if any, is left in place.
        recordDialogCancelButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Cancel clicked
                ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
                recordNameButton.setClickable(true);
                recordWelcomeButton.setClickable(true);
                if ( mediaPlayer != null )
                {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                isPlayingPlayback = false;
                playDialog.dismiss();
                deleteRecording(tempFilePath);
                handler.removeCallbacks( playTickRunnable );
                if(wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        });

        // title is a local captured by this listener, so the bar is chosen from the title of the
        // take being saved.
        recordDialogSendButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Send Clicked
                recordNameButton.setClickable(true);
                recordWelcomeButton.setClickable(true);
                if ( mediaPlayer != null )
                {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                isPlayingPlayback = false;
                playDialog.dismiss();
                handler.removeCallbacks( playTickRunnable );
                if (title.contains("Name")) {
                    nameVoiceBar.setVisibility(View.VISIBLE);
                    deleteNameButton.setVisibility(View.VISIBLE);
                    // The duration is read from the temp path before the rename below; after the
                    // rename that path no longer exists and getDurationSeconds would return 0.
                    nameVoiceBar.setTotalPlayDuration(getDurationSeconds(tempFilePath));

                } else {
                    welcomeVoiceBar.setVisibility(View.VISIBLE);
                    deleteWelcomeButton.setVisibility(View.VISIBLE);
                    welcomeVoiceBar.setTotalPlayDuration(getDurationSeconds(tempFilePath));
                }
                // save the recording files
                File sentFolder  = Engine.getInstance().getFrontEnd().getSentDir() ;
                // The temp file is renamed over the final name only when the sent folder and the
                // temp file both exist, which replaces an earlier greeting of the same kind.
                if(sentFolder.exists())
                {
                    File existingFile = new File(sentFolder, fileBaseName + "temp.wav");
                    File savedFile = new File(sentFolder, fileBaseName + ".wav");

                    if(existingFile.exists())
                        existingFile.renameTo( savedFile );
                }
                ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
                // The final path is sent whether or not the rename above took place.
                AppUtils.sendMessageRequest(AppUtils.FALSE_VALUE,AppUtils.FALSE_VALUE,finalFilePath,getApplicationContext());
                hasGreetings = true;
                if(wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        });

        // Toggles preview playback of the temp file. The stop paths release and null mediaPlayer,
        // so a new player with the completion listener is created here when needed.
        playDialogRecorderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                playAudioText.setText(R.string.missed_call_play_msg_stop);
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer
                            .setOnCompletionListener(playbackCompletionListener);
                }

                // Audio focus is taken and the flag set before preparing, so a failed
                // setDataSource or prepare must undo both, as the catch block does.
                if (!isPlayingPlayback) {
                    ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null , AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    isPlayingPlayback = true;
                    try {
                        mediaPlayer.setDataSource(tempFilePath);
                        mediaPlayer.prepare();

                    } catch (Exception e) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                        isPlayingPlayback = false;
                        ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
                        playAudioText.setText(R.string.missed_call_play_msg_play);
                        return;
                    }
                    playDurationMs = mediaPlayer.getDuration();
                    // The ring receives whole seconds while the tick limit uses hundreds of
                    // milliseconds; 2350 ms gives a 2 s maximum and a 23-tick limit.
                    int duration = playDurationMs / 1000;
                    playDialogRecorderView.setBackgroundResource(R.drawable.loader_player_play);
                    playDialogRecorderView.setMaxRecordingTime(duration);
                    playDialogRecorderView.setTextSize(20);
                    playDialogRecorderView.applyTheme();
                    playDialogRecorderView.setupPaints(1);


                    playDialogRecorderView.setStartRecordingTime(System.currentTimeMillis());

                    // The first tick is posted just before start, so ring progress and audio begin
                    // together.
                    handler.postDelayed( playTickRunnable, 100 );

                    mediaPlayer.start();
                }
                else{
                    // The count is kept when playback had already reached its last tick and reset
                    // to 0 otherwise.
                    if (playProgressTicks != playDurationMs / 100) {
                        playProgressTicks = 0;
                    }
                    isPlayingPlayback = false;
                    if(mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
                    handler.removeCallbacks( playTickRunnable );
                    playAudioText
                            .setText(R.string.missed_call_play_msg_play);
                }
            }
        });
        playDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        playDialog.setCancelable(false); // will prevent dialog from disappearing on touch outside.
        playDialog.show();
    }

    /**
     * Stops whatever the shared player is playing and reports true only if it was playing. Preview
     * playback also resets the tick count, focus and the play prompt; any other use is treated as
     * a greeting and clears isPlayingGreeting.
     */
    public boolean stopPlaybackIfPlaying()
    {
        boolean retVal = false;

        // we have an instance of a media player, and its playing
        if( mediaPlayer != null && mediaPlayer.isPlaying() )
        {
            if (isPlayingPlayback) {
                if (playProgressTicks != playDurationMs / 100) {
                    playProgressTicks = 0;
                }
                isPlayingPlayback = false;
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
                handler.removeCallbacks(playTickRunnable);
                playAudioText
                        .setText(R.string.missed_call_play_msg_play);
                retVal = true;
            } else {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                isPlayingGreeting = false;
                retVal = true;
            }
        }

        return retVal;
    }

    /**
     * Idempotent: it releases the proximity listener only once and nulls the field so refreshUi
     * and onWindowFocusChanged can create a new one.
     */
    private void releaseFocusController() {
        if (audioFocusController != null) {
            audioFocusController.release();
            audioFocusController = null;
        }
    }
    /**
     * Used by the back arrow and onBackPressed: it stops the shared player and any playing
     * greeting, clears all posted callbacks and drops the proximity listener before finishing.
     */
    public void cleanUpAndFinish()
    {
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            isPlayingGreeting = false;
        }
        if( (namePlayer != null) && namePlayer.isPlaying() )
        {
            namePlayer.stop();
            namePlayer = null;
        }
        if((welcomePlayer != null) && welcomePlayer.isPlaying() )
        {
            welcomePlayer.stop();
            welcomePlayer = null;
        }
        handler.removeCallbacksAndMessages(null);
        releaseFocusController();
        finish();
    }
    /**
     * Takes transient audio focus and a screen wake lock, stops the shared AudioPlayer, then
     * writes the take to the temp path; the ticking and auto-stop timers are posted only after
     * start succeeds.
     */
    private void startRecording() {
        playerHelper = AudioPlayer
                .getInstance();
        recorder = ExtAudioRecorder.getInstance();
        ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null , AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A lock still held from an earlier take is released before the field is replaced, so it
        // is not left held.
        if(wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
          wakeLock = powerManager.newWakeLock( PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
        // Non-reference-counted, so one release frees the lock however many times acquire ran.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();

        if (playerHelper != null)
            playerHelper.stop();

        try {

            // Set output file path
            recordPath = Engine.getInstance().getFrontEnd().getSentDir().getAbsolutePath() + File.separator + fileBaseName + "temp.wav";
            if ( Engine.debugLog )WelravoApp.getAppHelper().logDebug("startRecording() : current recording file name : " + fileBaseName);
            // A recorder still in the INITIALIZING state is reused; in any other state it is
            // released, with any error ignored, and fetched again before setting the output path.
            if (recorder==null)
                recorder = ExtAudioRecorder.getInstance();
            else if (recorder.getState() != ExtAudioRecorder.RecordState.INITIALIZING)

            {
                try{
                recorder.release();
                }
                catch(Exception ex){

                }
                recorder = ExtAudioRecorder.getInstance();
            }


            recorder.setOutputPath(recordPath);

            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recordNameButton.setClickable(true);
            recordWelcomeButton.setClickable(true);
            isRecording = false;
            recordDialog.dismiss();
            stopRecording(true);
            return;



        }

        // These timers start only when recorder setup succeeded above, so the dialog counts down
        // and closes on its own.
        recorderView.setStartRecordingTime(System.currentTimeMillis());
        recorderView.setMaxRecordingTime(maxRecordSeconds);

        // 15 s gives 15100 ms and 2 s gives 2100 ms, 100 ms beyond the limit given to the recorder
        // view.
        int recordingTimeInMilliSeconds = maxRecordSeconds * 1000 + 100;

        handler.postDelayed(recordTickRunnable, 100);
        handler.postDelayed(recordStopRunnable,
                recordingTimeInMilliSeconds);

    }

    /**
     * Stops the shared player and any recording, returns audio focus, re-enables recording,
     * removes all three runnables, releases the wake lock and drops the proximity listener.
     */
    private void stopAllPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // A take in progress is stopped but kept: isRecording is still true here because it is
        // cleared only below, so the preview opens for the captured file.
        if (recordDialog != null && recordDialog.isShowing()) {
            if (recorder != null) {

                stopRecording(false);
                if (isRecording) {
                    showPlayDialog();
                }
            }
            recordDialog.dismiss();
        }
        ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        isRecording = false;

        recordWelcomeButton.setClickable(true);
        recordNameButton.setClickable(true);
        handler.removeCallbacks(recordTickRunnable);
        handler.removeCallbacks(recordStopRunnable);
        handler.removeCallbacks(playTickRunnable);
        isPlayingGreeting = false;
        if(wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Drops the proximity listener. onWindowFocusChanged creates a new one when focus returns
        // with stopOnFocusLoss set, and refreshUi creates one when the field is null.
        releaseFocusController();

    }

    /**
     * For each greeting it prefers the .wav file; if only the .iv file exists it calls
     * OpusConverter.a with the .iv path and the .wav path, then reads the duration from the .wav
     * path. INVISIBLE keeps the missing greeting's row space in the layout.
     */
    private void loadGreetingFiles()
    {
        File file_iv = new File(Engine.getInstance().getFrontEnd().getSentDir().getAbsolutePath() + File.separator + "name_audio_greetings.iv");
        nameFile = new File(Engine.getInstance().getFrontEnd().getSentDir().getAbsolutePath() + File.separator + "name_audio_greetings.wav");
        File welcomeFile_iv = new File(Engine.getInstance().getFrontEnd().getSentDir().getAbsolutePath() + File.separator + "welcome_audio_greetings.iv");
        welcomeFile = new File(Engine.getInstance().getFrontEnd().getSentDir().getAbsolutePath() + File.separator + "welcome_audio_greetings.wav");
        if(nameFile.exists()) {
            nameVoiceBar.setVisibility(View.VISIBLE);
            deleteNameButton.setVisibility(View.VISIBLE);
            nameVoiceBar.setTotalPlayDuration(getDurationSeconds(nameFile.getPath()));
            hasGreetings = true;
        } else if(file_iv.exists()) {
            OpusConverter.a(file_iv.getPath(),nameFile.getPath());
            nameVoiceBar.setVisibility(View.VISIBLE);
            deleteNameButton.setVisibility(View.VISIBLE);
            nameVoiceBar.setTotalPlayDuration(getDurationSeconds(nameFile.getPath()));
            hasGreetings = true;
        } else {
            nameVoiceBar.setVisibility(View.INVISIBLE);
            deleteNameButton.setVisibility(View.INVISIBLE);
        }
        if(welcomeFile.exists()) {
            welcomeVoiceBar.setVisibility(View.VISIBLE);
            deleteWelcomeButton.setVisibility(View.VISIBLE);
            welcomeVoiceBar.setTotalPlayDuration(getDurationSeconds(welcomeFile.getPath()));
            hasGreetings = true;
        } else if(welcomeFile_iv.exists()) {
            OpusConverter.a(welcomeFile_iv.getPath(),welcomeFile.getPath());
            welcomeVoiceBar.setVisibility(View.VISIBLE);
            deleteWelcomeButton.setVisibility(View.VISIBLE);
            welcomeVoiceBar.setTotalPlayDuration(getDurationSeconds(welcomeFile.getPath()));
            hasGreetings = true;
        } else {
            welcomeVoiceBar.setVisibility(View.INVISIBLE);
            deleteWelcomeButton.setVisibility(View.INVISIBLE);
        }
    }

    private boolean requestingPermission = false;
    private boolean showRationale = false;
    private void requestRecordPermission() {

        // Granting opens the record dialog with the label and limits already set by the click;
        // denial re-enables the record buttons and keeps the shown dialog in rationaleDialog for
        // onStop.
        permissionCallback = new PermissionManager.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode, String[] perms) {
                requestingPermission = false;
                showRecordDialog();
            }

            @Override
            public void onPermissionsDenied(int requestCode, String[] perms, int[] grantResults) {
                showRationale = true;
                recordNameButton.setClickable(true);
                recordWelcomeButton.setClickable(true);
                rationaleDialog = AppUtils.showPermissionDialog("Some String", perms, VoiceMailGreetingsActivity.this, true, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showRationale = true;
                    }
                });
            }

            @Override
            public void onRationaleNeeded(PermissionManager.PermissionRequester permissionRequester, Activity activity, int requestCode, String[] perms) {
                requestingPermission = true;
                // When a rationale is needed, the request is made again directly with the same
                // code and permissions.
                permissionRequester.requestDirect(activity, requestCode, perms);
            }

            @Override
            public void onRequestResult(PermissionManager.PermissionRequester permissionRequester, Activity activity, int requestCode, String[] perms, int[] grantResults, PermissionManager.RequestOrigin requestOrigin) {

            }
        };

        requestingPermission = true;
        this.showRationale = false;
        // Request code 1002 identifies this audio request to PermissionManager.
        PermissionManager.requestPermissions(1002, this, permissionCallback, PermissionUtils.audioPermissions);
    }


    /**
     * Removes both record runnables first so the auto-stop cannot fire after a manual stop, then
     * stops, resets and releases the recorder. A true argument deletes the file at recordPath.
     * Focus and the wake lock are released even when recorder is null.
     */
    private void stopRecording( boolean shouldDeleteFile){
        handler.removeCallbacks(recordTickRunnable);
        handler.removeCallbacks(recordStopRunnable);
        playProgressTicks = 0;
        if (recorder != null) {

            recorder.stop();
            recorder.reset();
            recorder.release();
            recorderView.setmicPosition( false );

                if ( shouldDeleteFile )
                {
                    File recordedFile = new File( recordPath );

                    if ( recordedFile.exists() )
                    {
                        recordedFile.delete();
                    }
                }
        }
        ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        if(wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
    //Method to delete the file and update the stored greetings
    private boolean deleteRecording(String filePath) {

        File f = new File(filePath);
        if (f.exists()) {
            f.delete();

             AppUtils.updateGreetingFiles(nameFile,welcomeFile,getApplicationContext());

            return true;
        } else {
            if (Engine.debugLog) WelravoApp.getAppHelper().logInfo(
                    "deleteFile() : file not found");
            return false;
        }

    }
    /**
     * Returns the file's length in whole seconds, truncated (1999 ms gives 1), by preparing a
     * short-lived MediaPlayer on the file's descriptor. A missing file or any caught exception
     * yields 0.
     */
    private int getDurationSeconds(String filePath) {
        int duration = 0;
        try {
            File f = new File(filePath);
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                MediaPlayer m = new MediaPlayer();
                try {
                m.setDataSource(fis.getFD());
                m.prepare();
                duration = m.getDuration();
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logInfo(
                            "getDuration() : Duration is : " + duration);
                // MediaPlayer.getDuration returns -1 when no duration is available, and -1 / 1000
                // is 0 in integer division.
                duration /= 1000;
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logInfo(
                            "getDuration() : Duration in Sec : "
                                    + duration);
                } finally {
                // The finally block frees the temporary player and closes the stream whether or
                // not prepare succeeds.
                m.reset();
                m.release();
                fis.close();
                }
            }

        } catch (FileNotFoundException fe) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError(" FileNotFoundException " + fe);
        } catch (IllegalArgumentException ae) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError(" IllegalArgumentException " + ae);
        } catch (IllegalStateException ae) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError(" IllegalStateException " + ae);
        } catch (IOException ae) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError(" IOException " + ae);
        }


        return duration;


    }

    @Override
    public boolean isPlaying() {
        // Recording makes this report false whatever the playback flags say; otherwise a greeting
        // or preview playing gives true.
        if (isRecording ) return false;
        if (!(isPlayingGreeting || isPlayingPlayback))
            return false;
        return true;
    }

    @Override
    public boolean isPaused() {
       // Calling this stops any playing shared player and reports whether one was playing.
       return stopPlaybackIfPlaying();

    }

    @Override
    public AudioPlayer getAudioController() {
        return null;
    }





    @Override
    public MediaPlayer getMediaPlayer() {
        // Created lazily with the completion listener, so a player handed to a caller still
        // releases itself and resets the preview state when it finishes.
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener( playbackCompletionListener );
        }
        return mediaPlayer;
    }

    @Override
    public int getCurrentPosition() {
        // During preview the position is ticks × 100 ms, for example 12 ticks gives 1200 ms;
        // during a greeting it is durationSeconds × 1000, and 0 otherwise.
        return isPlayingPlayback ? playProgressTicks*100 : isPlayingGreeting ? durationSeconds*1000 : 0;
    }

    @Override
    public String getCurrentFile() {
        // Gives the temp path during preview, the final path during greeting playback and null
        // otherwise; finalFilePath is set only once showPlayDialog has run.
        return isPlayingPlayback ? tempFilePath : isPlayingGreeting ? finalFilePath : null;   }
}
