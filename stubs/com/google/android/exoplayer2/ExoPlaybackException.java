/*
 * Stand-in for com.google.android.exoplayer2.ExoPlaybackException, ExoPlayer's playback error
 * (not served). A plain stand-in: the stand-in video player reports the platform player's errors
 * with it.
 */
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }
}
