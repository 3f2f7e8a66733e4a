/*
 * Reads a file path from the "url" extra, titles the player view with the file's name, and hands
 * the view and the path to a d_2 instance.
 */
package com.ixdazo.app.booster.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import chuangyuan.ycj.videolibrary.d.d_2;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import com.nxtools.app.cn3.booster.R;

import java.io.File;

/**
 * Plays the video whose path comes in the "url" extra (other-files list).
 */
public class VideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_preview_video);
        String url = getIntent().getStringExtra("url");
        VideoPlayerView playerView = findViewById(R.id.exo_play_context_id);
        // getName keeps only the last path segment, so "/sdcard/DCIM/a.mp4" shows "a.mp4". The
        // extra must be present, because a null path makes new File throw.
        playerView.setTitle(new File(url).getName());
        d_2 player = new d_2(this, playerView);
        player.a(url);
    }
}
