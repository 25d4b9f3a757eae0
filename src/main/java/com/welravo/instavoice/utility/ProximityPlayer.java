/*
 * Switches voice message playback between speaker and earpiece using the proximity sensor. start()
 * registers this listener, and each reading updates the smallest distance seen; a reading at or
 * below that counts as near. When near and audio is playing, handleNear routes it to the earpiece,
 * restarts the current file at its position and turns the screen off. A farther reading, with no
 * headset attached, stops playback and restores the screen. stop() releases focus, the sensor and
 * the wake lock and clears each reference, so the instance cannot be started again afterwards.
 */
package com.welravo.instavoice.utility;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.contacts.Engine;

/**
 * Responsible for playing a voice message with proximity detection.
 *
 */
public class ProximityPlayer implements SensorEventListener {
	private BaseActivity activity;
	private SensorManager sensorManager = null;
	private Sensor proximitySensor;
	private PowerManager.WakeLock wakeLock = null;
	private PowerManager powerManager = null;
	/**
	 * -1 means no reading yet; afterwards this holds the smallest value seen, which is the
	 * threshold for near.
	 */
	private float minProximity = -1;
	private Window window = null;
	private WindowManager.LayoutParams windowParams = null;
	private AudioPlaybackHost playbackHost;

	public ProximityPlayer(BaseActivity activity,AudioPlaybackHost playbackHost) {
		this.activity = activity;
		sensorManager = (SensorManager) this.activity
				.getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		powerManager = (PowerManager) this.activity
				.getSystemService(Context.POWER_SERVICE);
		// This lock type turns the screen off while the sensor reports something close; it is
		// acquired only on API 21 and above.
		wakeLock = powerManager.newWakeLock(
				PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "SensorRead");
		this.playbackHost = playbackHost;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY
				&& activity != null) {
			// The first reading sets the minimum, so it is always treated as near. Example:
			// readings 5 then 0 lower the minimum to 0, and a later 5 counts as far.
			if (this.minProximity == -1) {
				this.minProximity = event.values[0];
			} else {
				if (event.values[0] < this.minProximity) {
					this.minProximity = event.values[0];
				}
			}

			// when near the phone
			if (event.values[0] <= minProximity) {

				if (playbackHost != null && playbackHost.isPlaying()) {
				 handleNear();
				 }
				 else{
                  // Near but nothing playing: the wake lock is dropped so the screen comes back
                  // on.
                  if(wakeLock != null && wakeLock.isHeld())
                      wakeLock.release();
				 }
			} else {

				// With a headset attached, moving away leaves playback and the screen as they are.
				if (AppUtils.isHeadsetConnected(activity)) {
					return;
				}

				if (playbackHost != null && playbackHost.isPlaying()) {
					
					// In playback mode 0 with a controller, the player is just stopped; otherwise
					// output is first set back to the speaker with routeAudio mode 0.
					if(playbackHost.getAudioController() != null && playbackHost.isPlaying()
							&& Engine.getInstance().getFrontEnd().getPlaybackMode() == 0) {
						stopPlayback();
					} else {
						routeAudio(playbackHost.getMediaPlayer(),0);
						stopPlayback();
					}
				}

				releaseScreenLock();
			}
		}
	}

	// when near the phone
	private void handleNear() {

		// Headset output needs no earpiece switch or screen lock.
		if (AppUtils.isHeadsetConnected(activity))
			return;

		AudioPlayer audioController = playbackHost.getAudioController();
		if (audioController != null && playbackHost.isPlaying()) {

			// Mode 0 hands the switch to the audio controller, but only once it reports ready.
			// Other modes reroute the media player and replay the file from the host's current
			// position.
			if (Engine.getInstance().getFrontEnd().getPlaybackMode() == 0) {

				if (audioController.isReady()) {
					audioController
					.setOutputMode(1, activity);
				}
			} else {
				// Routing comes before playVoiceMessage because MediaPlayer needs the stream type
				// set before prepare().
				routeAudio(playbackHost.getMediaPlayer(), 1);
				playVoiceMessage(playbackHost.getMediaPlayer(), playbackHost.getCurrentFile(), playbackHost.getCurrentPosition());
			}
		}

		else {// no audio controller in use
			routeAudio(playbackHost.getMediaPlayer(), 1);
			playVoiceMessage(playbackHost.getMediaPlayer(), playbackHost.getCurrentFile(), playbackHost.getCurrentPosition());
		}

		acquireScreenLock();

	}

	private void stopPlayback() {
		if (playbackHost.getAudioController() != null)
			playbackHost.getAudioController().stop();
		else if (playbackHost.getMediaPlayer() != null)
			playbackHost.getMediaPlayer().stop();
		((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
	}

	private void acquireScreenLock() {
		// Below API 21, the screen is blanked by dropping window brightness to 0 and blocking
		// touches, instead of using the wake lock.
		if (Build.VERSION.SDK_INT < 21) {
			if (window == null)
				window = activity.getWindow();

			windowParams = null;
			windowParams = window.getAttributes();
			windowParams.screenBrightness = 0;
			window.setAttributes(windowParams);
			window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

		}

		else {
			if (wakeLock != null && !wakeLock.isHeld()) {
				// The lock is not reference counted, so a single release frees it however often
				// acquire ran.
				wakeLock.setReferenceCounted(false);
				wakeLock.acquire();
			}
		}
	}

	private void releaseScreenLock() {
		if (Build.VERSION.SDK_INT < 21) {
			if (window == null)
				window = activity.getWindow();

			windowParams = null;
			windowParams = window.getAttributes();
			// BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting.
			windowParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			window.setAttributes(windowParams);
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

		}

		else {

			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}

	/**
	 * Requests transient focus on the music stream, then sets the player's output. Mode 0 is the
	 * speaker: music stream, speakerphone on, and leaving communication mode. Mode 1 is the
	 * earpiece: voice call stream, plus communication mode if the speakerphone was on. Mode 3 sets
	 * only the music stream; any other mode changes nothing further.
	 */
	protected void routeAudio(MediaPlayer mediaPlayer, int mode) {

		if (mediaPlayer == null)
			return;
				AudioManager am = (AudioManager) activity
						.getSystemService(Context.AUDIO_SERVICE);
				am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

				switch (mode) {
				case 0: // Loud speaker
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					if (!am.isSpeakerphoneOn())
						am.setSpeakerphoneOn(true);
					if (am.getMode() == AudioManager.MODE_IN_COMMUNICATION)
						am.setMode(AudioManager.MODE_NORMAL);
					break;

				case 1:
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
	
					if (am.isSpeakerphoneOn()) {
	
						am.setSpeakerphoneOn(false);
						am.setMode(AudioManager.MODE_IN_COMMUNICATION);
	
					}
					break;
					
				  case 3:
                      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                      break;

				  default:
					  break;
				}
	}

	

		/**
		 * Resets the player, loads the file and prepares it synchronously; start and seek happen
		 * in the prepared callback. A null player or path does nothing, and any exception is
		 * caught and logged, leaving playback not started.
		 */
		public void playVoiceMessage(MediaPlayer mediaPlayer,String filePath, int pos) {
			if (mediaPlayer == null || filePath == null)
				return;
			try {
					mediaPlayer.reset();
					mediaPlayer.setDataSource(filePath);
					mediaPlayer.prepare();
					startWhenPrepared(mediaPlayer, pos);
			} catch (Exception e) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().writeLog("mediaPlayer : playVoicMsg() :caught IllegalArgumentException");
				e.printStackTrace();
			}
		}
		
		public void release(){
			// The listener is unregistered before sensorManager is cleared, and a held wake lock
			// is released so the screen is not left off.
			active = false;
			if (activity != null)
				((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
			if(sensorManager!=null)
			    sensorManager.unregisterListener(this, proximitySensor);
			sensorManager = null;
			proximitySensor = null;
			
			if(wakeLock!=null && wakeLock.isHeld())
	               wakeLock.release();
			wakeLock = null;
			
			powerManager = null;
			activity = null;
			playbackHost = null;
		}
		
		/**
		 * Starts first and then seeks to position, in milliseconds.
		 */
		public void startWhenPrepared(final MediaPlayer mediaPlayer, final int position){
			if(mediaPlayer!=null)
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer preparedPlayer) {
					if(preparedPlayer!=null){
						// The if has no braces, so the 20 ms pause happens only when debug logging
						// is on.
						if(Engine.debugLog)
						try { Thread.sleep(20);
						} catch (InterruptedException e) { e.printStackTrace();}
						preparedPlayer.start();
						preparedPlayer.seekTo(position);
					}
				}
			});
		}
		
		/**
		 * Needs sensorManager, which release() sets to null.
		 */
		public void startListening(){
			sensorManager.registerListener(this, proximitySensor,
					SensorManager.SENSOR_DELAY_NORMAL);	
			active = true;
		}

		/** True while the proximity sensor is listened to. */
		private boolean active;

		public boolean isActive() {
			return active;
		}

		public void start() {
			startListening();
		}

		/**
		 * Same as release(); calling start() again will not work after this.
		 */
		public void stop() {
			release();
		}

}
