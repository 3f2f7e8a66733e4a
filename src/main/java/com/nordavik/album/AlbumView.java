/*
 * Vertical album section: a header row on top and a 4-column grid of items below, kept in sync
 * through the shared selection adapter from AlbumHelper. Checking the header checks or unchecks
 * every item shown, and each item check recomputes the header's state. setData swaps in a new
 * group and refreshes both.
 */
package com.nordavik.album;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

class AlbumView extends LinearLayout {
    private List<AlbumItem> items = new ArrayList<>();
    private AlbumAdapter gridAdapter;
    private AlbumHeader header;

    public AlbumView(Context context) {
        this(context, null);
    }

    public AlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        DensityUtils.dp2px(getContext(), 10);
        // 5 dp, used both as the grid's side padding and as the spacing between items.
        int pad = (int) DensityUtils.dp2px(getContext(), 5);
        if (header == null) {
            header = new AlbumHeader(getContext(), new CheckChangeListener() {
                @Override
                public void onCheckChanged(View view, Boolean check) {
                    AlbumHelper.getInstance().adapter.setChecked(items, check);
                }
            });
        }
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        if (header != null) {
            addView(header.getView(), params);
        }
        RecyclerView recyclerView = new RecyclerView(getContext());
        // Height 0 with weight 1 makes the grid fill whatever height the header leaves.
        LayoutParams params2 = new LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        params2.weight = 1;
        recyclerView.setPadding(pad, 0, pad, 0);
        recyclerView.setBackgroundColor(Color.WHITE);
        addView(recyclerView, params2);
        // The adapter holds this same items list object, so setData's in-place clear and addAll
        // are what it renders after notifyDataSetChanged.
        gridAdapter = new AlbumAdapter(items, new CheckChangeListener() {
            @Override
            public void onCheckChanged(View view, Boolean check) {
                header.setCheckState(AlbumHelper.getInstance().adapter.getCheckState(items));
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(gridAdapter);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, pad, true));
    }

    public void setData(MediaItem item) {
        header.setDate(item.dateTaken);
        int selectedNum = item.items.size();
        header.setCount(selectedNum);
        // Items are replaced before notifying and before the header state is computed, since both
        // read this list.
        items.clear();
        items.addAll(item.items);
        gridAdapter.notifyDataSetChanged();
        header.setCheckState(AlbumHelper.getInstance().adapter.getCheckState(items));
    }
}
