/*
 * Renders each album item as a MediaItemView with a thumbnail, play marker, checkbox and flag, and
 * turns user taps into selection changes. Thumbnail taps and check changes go to an ItemListener
 * fetched from AlbumHelper. Every user-driven check change is also reported to the
 * CheckChangeListener given at construction. Config.multiSelect decides whether a check toggles
 * the item in place or is handed to the listener.
 */
package com.nordavik.album;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.nordavik.adapter.ItemDelegate;

import java.util.List;

class AlbumItemAdapter extends ItemDelegate<List<AlbumItem>> {

    private CheckChangeListener checkListener;
    private ItemListener<AlbumItem> listener;

    public AlbumItemAdapter(CheckChangeListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Fetched on every holder creation and kept in one field, so all holders use whatever
        // listener was current at the latest creation.
        listener = AlbumHelper.getInstance().adapter;
        return new SelectableItemHolder(new MediaItemView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(List<AlbumItem> dataSet, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {

        AlbumItem item = dataSet.get(position);

        SelectableItemHolder itemHolder = (SelectableItemHolder) holder;
        // The holder's click handlers read this item, so it must be set on each bind as recycled
        // holders move between rows.
        itemHolder.setItem(item);

        itemHolder.view.loadThumbnail(item.path);
        // 1 (shown) for video paths and 0 (hidden) otherwise.
        itemHolder.view.setPlayVisibility(FileUtils.isVideo(item.path) ? 1 : 0);
        itemHolder.view.setCheckVisibility(Config.multiSelect);
        itemHolder.view.setChecked(item.selected);

        // Paths containing the substring super show the flag view; all others hide it, which also
        // clears a flag left over from a recycled row.
        boolean isDuplicate = item.path.contains("super");
        itemHolder.view.flagView.setVisibility(isDuplicate ? View.VISIBLE : View.GONE);

    }

    public class SelectableItemHolder extends RecyclerView.ViewHolder {

        MediaItemView view;
        private AlbumItem item;

        public SelectableItemHolder(MediaItemView itemView) {
            super(itemView);
            this.view = itemView;

            this.view.thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item, v);
                    }
                }
            });

            this.view.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            this.view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // isPressed separates user taps from the setChecked calls made during binding,
                    // which must not change selection or notify anyone.
                    if (buttonView.isPressed()) {
                        if (Config.multiSelect) {
                            item.setSelected(!item.selected);
                            view.setChecked(item.selected);
                        } else if (listener != null) {
                            listener.onItemCheck(item, buttonView);
                        }
                    }

                    // Unlike the callbacks, the mask follows every check change, whether
                    // programmatic or not.
                    view.maskView.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                    if (buttonView.isPressed()) {
                        // In multi-select mode onItemCheck is sent here after the toggle; in
                        // single-select mode it was already sent above, so it goes out once either
                        // way.
                        if (listener != null && Config.multiSelect) {
                            listener.onItemCheck(item, buttonView);
                        }
                        checkListener.onCheckChanged(buttonView, isChecked);
                    }

                }
            });

        }

        public void setItem(AlbumItem item) {
            this.item = item;
        }
    }


}
