/*
 * The adapter never looks into the list beyond its size; each delegate gets the whole list and a
 * position. The index DelegatesManager returns is the view type, and onCreateViewHolder and
 * onBindViewHolder use it to find the same delegate again, so each index must keep pointing at the
 * same delegate.
 */
package com.nordavik.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list, whose rows are drawn by the delegates added to
 * delegatesManager: a row goes to the first delegate, in the order added, that is for its
 * position; the view type is that delegate's index.
 */
public class ListAdapter<T extends List<?>> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected DelegatesManager<T> delegatesManager = new DelegatesManager<>();
    /**
     * Stored as given; setItems does not notify, so a caller who changes the data after the
     * adapter is attached must call notifyDataSetChanged.
     */
    private T items;

    public void setItems(T items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setItems.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return delegatesManager.getItemViewType(items, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the index of the delegate, as returned by getItemViewType.
        return delegatesManager.delegates.get(viewType).onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The two-argument bind forwards an empty payload list, which means a full bind.
        onBindViewHolder(holder, position, new ArrayList<Object>());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // The holder's own view type picks the delegate, so a holder is always bound by the
        // delegate that made it.
        delegatesManager.delegates.get(holder.getItemViewType()).onBindViewHolder(items, position, holder, payloads);
    }

    public static class DelegatesManager<T> {
        private final List<ViewTypeDelegate<T>> delegates = new ArrayList<>();

        /**
         * Returns the manager so that adds can be chained; the order of adding sets which delegate
         * is asked first.
         */
        public DelegatesManager<T> addDelegate(ViewTypeDelegate<T> delegate) {
            delegates.add(delegate);
            return this;
        }

        /**
         * A position no delegate is for is an error in the adapter's set-up.
         */
        int getItemViewType(T items, int position) {
            // With delegates [A, B], a position that only B accepts gets view type 1.
            for (int i = 0; i < delegates.size(); i++) {
                if (delegates.get(i).isForViewType(items, position)) {
                    return i;
                }
            }
            throw new IllegalStateException("No delegate for position " + position);
        }
    }
}
