/*
 * Accepts every position, so once added to a DelegatesManager it takes every row, and no delegate
 * added after it is ever chosen.
 */
package com.nordavik.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * A delegate that draws every row, for adapters with a single kind of row. Binding does nothing
 * until a subclass says what.
 */
public abstract class ItemDelegate<T> extends ViewTypeDelegate<T> {

    @Override
    public boolean isForViewType(T items, int position) {
        return true;
    }

    @Override
    public void onBindViewHolder(T items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
    }
}
