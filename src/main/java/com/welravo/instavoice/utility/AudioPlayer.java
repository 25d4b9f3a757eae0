package com.welravo.instavoice.utility;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * The one voice player of the app. A file is played on the loudspeaker (mode 0) or the earpiece
 * (mode 1). Durations are whole seconds and positions milliseconds. The file now loaded is
 * published under the names the bars compare with.
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener {

	public static String CURRENT_KEY;
	public static String currentFilePath;
	public static String currentPath;
	public static String playingPath;

	private static AudioPlayer instance;

	private MediaPlayer mediaPlayer;
	private String path;
	private int outputMode;
	private boolean prepared;
	private StatusListener listener;

	public static synchronized AudioPlayer getInstance() {
		if (instance == null)
			instance = new AudioPlayer();
		return instance;
	}

	/**
	 * Plays the file from startMillis, replacing whatever was playing.
	 */
	public void play(int mode, String filePath, int startMillis, Context context) {
		stop();
		path = filePath;
		outputMode = mode;
		CURRENT_KEY = currentFilePath = currentPath = playingPath = filePath;
		start(startMillis);
	}

	/**
	 * Plays the current file again from the given second.
	 */
	public void playFrom(int mode, int seconds, Context context) {
		if (path != null)
			play(mode, path, seconds * 1000, context);
	}

	public void play(Object key, int seconds, Context context) {
		playFrom(outputMode, seconds, context);
	}

	private void start(int startMillis) {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(outputMode == 1 ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(this);
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			prepared = true;
			if (startMillis > 0 && startMillis < mediaPlayer.getDuration())
				mediaPlayer.seekTo(startMillis);
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			release();
		}
	}

	/**
	 * Moves the playing file to the other output, keeping its position.
	 */
	public void setOutputMode(int mode, Activity activity) {
		if (mode == outputMode || mediaPlayer == null)
			return;
		int position = getCurrentPosition();
		boolean playing = isPlaying();
		release();
		outputMode = mode;
		start(position);
		if (!playing)
			pause();
	}

	public void seekTo(int millis, Activity activity) {
		if (prepared)
			mediaPlayer.seekTo(millis);
	}

	public void pause() {
		if (isPlaying())
			mediaPlayer.pause();
	}

	public void stop() {
		if (mediaPlayer != null && prepared && mediaPlayer.isPlaying())
			mediaPlayer.stop();
		release();
	}

	private void release() {
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = null;
		prepared = false;
	}

	public boolean isPlaying() {
		return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
	}

	public boolean isReady() {
		return prepared;
	}

	public int getCurrentPosition() {
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	public int getPosition() {
		return getCurrentPosition();
	}

	public int getDuration() {
		return prepared ? mediaPlayer.getDuration() / 1000 : 0;
	}

	public int getTotalDuration() {
		return getDuration();
	}

	/**
	 * Plays the file from its start; the listener hears of the end of playback.
	 */
	public void startPlayback(Context context, String filePath, int duration, StatusListener listener) {
		setPlaybackListener(listener);
		play(outputMode, filePath, 0, context);
	}

	public void setPlaybackListener(StatusListener listener) {
		this.listener = listener;
	}

	/**
	 * Route 1 is the earpiece; the loudspeaker stream goes to a connected headset (3) or
	 * Bluetooth set (2) by itself.
	 */
	public void setAudioRoute(int route, Context context) {
		setOutputMode(route == 1 ? 1 : 0, null);
	}

	/** Seconds played so far. */
	public int getCurrentDuration() {
		return getCurrentPosition() / 1000;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
		if (listener != null)
			listener.onStatusChanged(path, false);
	}
}
