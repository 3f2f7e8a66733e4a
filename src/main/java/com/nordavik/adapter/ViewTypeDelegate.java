package com.nordavik.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * One kind of row of a ListAdapter: it says which positions of the data it draws, makes their
 * holders and binds them.
 */
public abstract class ViewTypeDelegate<T> {

    /**
     * ListAdapter calls this to choose a delegate, then onCreateViewHolder with the parent, then
     * onBindViewHolder with the whole data and the position, not with a single element.
     */
    public abstract boolean isForViewType(T items, int position);

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(T items, int position, RecyclerView.ViewHolder holder, List<Object> payloads);
}
