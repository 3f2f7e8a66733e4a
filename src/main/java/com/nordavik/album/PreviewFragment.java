/*
 * Reads everything from its arguments, so it must be created with a Bundle; only the "data" list
 * may be missing, which gives an empty pager. PreviewAdapter gets the list and SnapPositionHelper
 * gets the pager, and the fragment keeps no state of its own.
 */
package com.nordavik.album;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages sideways through the album items of the "data" argument, one at a time, opened at "pos":
 * pictures through PhotoDelegate, videos through VideoDelegate.
 */
public class PreviewFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ArrayList<AlbumItem> items = getArguments().getParcelableArrayList("data");
        if (items == null) {
            items = new ArrayList<>();
        }
        int pos = getArguments().getInt("pos", 0);
        RecyclerView pager = new RecyclerView(getActivity());
        pager.setBackgroundColor(Color.BLACK);
        pager.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        pager.setAdapter(new PreviewAdapter(items));
        new SnapPositionHelper().attachToRecyclerView(pager);
        // A pos outside the list, such as -1 from indexOf, leaves the pager at its first page.
        if (pos >= 0 && pos < items.size()) {
            pager.scrollToPosition(pos);
        }
        return pager;
    }
}
