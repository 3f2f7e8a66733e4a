/*
 * A ListAdapter over the day groups in which every row goes to its only delegate, one
 * PhotoListAdapter, at view type 0.
 */
package com.nordavik.album;

import com.nordavik.adapter.ListAdapter;

import java.util.List;

class AlbumGroupAdapter extends ListAdapter<List<MediaItem>> {
    private PhotoListAdapter mediaAdapter;

    public AlbumGroupAdapter(List<MediaItem> data) {
        initAdapter();
        setItems(data);
    }

    private void initAdapter() {
        // The only delegate, added before setItems so the data has a delegate to bind with.
        mediaAdapter = new PhotoListAdapter();
        delegatesManager.addDelegate(mediaAdapter);
    }
}
