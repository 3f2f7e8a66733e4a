/*
 * Preview list adapter that registers the photo and video delegates, then takes the given items.
 */
package com.nordavik.album;

import com.nordavik.adapter.ListAdapter;

import java.util.List;

class PreviewAdapter extends ListAdapter<List<AlbumItem>> {
    public PreviewAdapter(List<AlbumItem> data) {
        delegatesManager.addDelegate(new PhotoDelegate());
        delegatesManager.addDelegate(new VideoDelegate());
        setItems(data);
    }
}
