/*
 * Stand-in for chuangyuan.ycj.videolibrary.b.g (obfuscated name), the video-info listener of the
 * yjPlay video library (not served). A plain stand-in with the methods the app implements.
 */
package chuangyuan.ycj.videolibrary.b;

import com.google.android.exoplayer2.ExoPlaybackException;

public interface g {
    /** Loading started. */
    void a();

    /** Playing reached the end. */
    void b();

    /** Playing started (true) or paused (false). */
    void a(boolean playWhenReady);

    /** How far the video is buffered, in ms. */
    void a(long bufferedPosition);

    /** The video cannot be played. */
    void a(ExoPlaybackException error);
}
