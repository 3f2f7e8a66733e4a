/*
 * Row delegate that shows each MediaItem in its own AlbumView; binding hands the item at the given
 * position to that view's setData.
 */
package com.nordavik.album;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.nordavik.adapter.ItemDelegate;

import java.util.List;

class PhotoListAdapter extends ItemDelegate<List<MediaItem>> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new PreviewItemHolder(new AlbumView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(List<MediaItem> dataSet, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        super.onBindViewHolder(dataSet, position, holder, payloads);

        PreviewItemHolder previewItemHolder = (PreviewItemHolder) holder;
        MediaItem item = dataSet.get(position);
        previewItemHolder.view.setData(item);
    }

    /**
     * Holds the AlbumView so that binding needs no view lookup.
     */
    static class PreviewItemHolder extends RecyclerView.ViewHolder {

        AlbumView view;

        public PreviewItemHolder(AlbumView view) {
            super(view);
            this.view = view;
        }
    }
}
