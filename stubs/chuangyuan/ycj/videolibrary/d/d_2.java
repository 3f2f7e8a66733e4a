/*
 * Stand-in for chuangyuan.ycj.videolibrary.d.d_2 (obfuscated name), the player manager of the
 * yjPlay video library (not served). A plain stand-in: the play button of its VideoPlayerView
 * plays the video set with a(String) through the platform's VideoView and tells the listener.
 */
package chuangyuan.ycj.videolibrary.d;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import chuangyuan.ycj.videolibrary.b.g;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import com.google.android.exoplayer2.ExoPlaybackException;

public class d_2 {
    private final VideoPlayerView playerView;
    private String uri;
    private int position;
    private g listener;

    public d_2(Activity activity, final VideoPlayerView playerView) {
        this.playerView = playerView;
        final VideoView videoView = playerView.getVideoView();
        playerView.getPlayButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                playerView.getPreviewImage().setVisibility(View.GONE);
                if (listener != null) {
                    listener.a(true);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.b();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playerView.getPlayButton().setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.a(new ExoPlaybackException("what=" + what + ", extra=" + extra));
                }
                return true;
            }
        });
    }

    /** The row of the player in its list. */
    public void a(int position) {
        this.position = position;
    }

    /** The video to play: a path or a uri. */
    public void a(String uri) {
        this.uri = uri;
    }

    /** The listener (one; a new one replaces the last). */
    public void a(g listener) {
        this.listener = listener;
    }

    /** Seeks to the position in ms and plays on. */
    public void a(long positionMs) {
        VideoView videoView = playerView.getVideoView();
        videoView.seekTo((int) positionMs);
        videoView.start();
    }

    private void play() {
        if (uri == null) {
            return;
        }
        playerView.getPlayButton().setVisibility(View.GONE);
        if (listener != null) {
            listener.a();
        }
        VideoView videoView = playerView.getVideoView();
        videoView.setVideoPath(uri);
        videoView.start();
    }
}
