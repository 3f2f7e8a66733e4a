/*
 * Preview-pager delegate for video items: it claims positions FileUtils reports as video. On bind
 * it titles the player with the file name, loads a fit-centered preview image through AlbumHelper,
 * and hands the position, path and a listener to the holder's player helper.
 */
package com.nordavik.album;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import chuangyuan.ycj.videolibrary.b.g;
import chuangyuan.ycj.videolibrary.d.d_2;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.nordavik.adapter.ViewTypeDelegate;
import com.nxtools.app.cn3.booster.R;

import java.util.List;

class VideoDelegate extends ViewTypeDelegate<List<AlbumItem>> {

    @Override
    public boolean isForViewType(List<AlbumItem> datas, int pos) {
        // Any video extension, in any case.
        return FileUtils.isVideo(datas.get(pos).path);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(List<AlbumItem> datas, int pos, RecyclerView.ViewHolder holder, List<Object> payloads) {
        final VideoViewHolder viewHolder = (VideoViewHolder) holder;
        final AlbumItem item = datas.get(pos);
        viewHolder.playerView.setTitle(FileUtils.getFileName(item.path));
        // Set before loadPreview so the loaded image is shown fit-centered within the player.
        viewHolder.playerView.getPreviewImage().setScaleType(ImageView.ScaleType.FIT_CENTER);
        AlbumHelper.getInstance().loadPreview(item.path, viewHolder.playerView.getPreviewImage());
        viewHolder.playerHelper.a(pos);
        viewHolder.playerHelper.a(item.path);
        // A new listener object is created on every bind; only its b() callback acts, and the
        // others are empty.
        viewHolder.playerHelper.a(new g() {
            @Override
            public void a() {
            }

            @Override
            public void b() {
                //重新循环播放
                viewHolder.playerHelper.a(0L);
            }

            @Override
            public void a(boolean playWhenReady) {
            }

            @Override
            public void a(long bufferedPosition) {

            }

            @Override
            public void a(ExoPlaybackException error) {

            }

        });
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        public VideoPlayerView playerView;
        /**
         * Built once per holder from its item view, so it lives as long as the recycled holder.
         */
        public d_2 playerHelper;

        public VideoViewHolder(final View itemView) {
            super(itemView);
            playerView = itemView.findViewById(R.id.exo_play_context_id);
            // Casts the item view's context to Activity, so the list must be inflated from an
            // Activity context or this throws ClassCastException.
            playerHelper = new d_2((Activity) itemView.getContext(), playerView);
        }
    }
}
