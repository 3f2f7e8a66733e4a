/*
 * Builds a list adapter over album items whose rows are all rendered by one AlbumItemAdapter
 * delegate.
 */
package com.nordavik.album;

import com.nordavik.adapter.ListAdapter;

import java.util.List;

class AlbumAdapter extends ListAdapter<List<AlbumItem>> {

    public AlbumAdapter(List<AlbumItem> result, CheckChangeListener listener) {
        delegatesManager.addDelegate(new AlbumItemAdapter(listener));
        setItems(result);
    }

}
