/*
 * Preview-pager delegate for image items: it claims positions whose path FileUtils reports as an
 * image, inflates the photo page layout, and loads each item's preview into its PhotoView through
 * AlbumHelper.
 */
package com.nordavik.album;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.PhotoView;
import com.nordavik.adapter.ViewTypeDelegate;
import com.nxtools.app.cn3.booster.R;

import java.util.List;

class PhotoDelegate extends ViewTypeDelegate<List<AlbumItem>> {

    @Override
    public boolean isForViewType(List<AlbumItem> datas, int pos) {
        return FileUtils.isImage(datas.get(pos).path);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(List<AlbumItem> datas, int pos, RecyclerView.ViewHolder holder, List<Object> payloads) {
        PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
        final AlbumItem item = datas.get(pos);
        // Does nothing when no ImageLoader is set, so a recycled page keeps whatever image it
        // showed before.
        AlbumHelper.getInstance().loadPreview(item.path, viewHolder.photoView);
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding does no repeated view searches.
         */
        private PhotoView photoView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.ptView);
        }
    }

    private String className = getClass().getSimpleName();
}
