package com.welravo.instavoice.utility;

import android.media.MediaPlayer;

/**
 * Lets callers query play state and reach the AudioPlayer, MediaPlayer, position and file of
 * whichever component hosts playback.
 */
public interface AudioPlaybackHost {

    /**
     * Check whether any track/audio is playing or not
     * @return boolean value according to current play status of track/audio
     */
    boolean isPlaying();

    /**
     * Check whether any track/audio is paused or not
     * @return boolean value according to current pause status of track/audio
     */
    boolean isPaused();

    /**
     * Get AudioPlayer object associated with given AudioPlayback host
     * @return AudioPlayer
     */
    AudioPlayer getAudioController();

    /**
     * Get the MediaPlayer instance associated with given AudioPlayback host
     * @return MediaPlayer
     */
    MediaPlayer getMediaPlayer();

    /**
     * Get the current playback position for associated with given AudioPlayback host
     * @return current playback playback position
     */
    int getCurrentPosition();

    /**
     * Get the application specific path for associated with given AudioPlayback host
     * @return application specific path
     */
    String getCurrentFile();

}
