/*
 * Shows one picture table as a three-column grid and lets the user toggle each picture in the
 * shared selection. The fragment keeps a snapshot array of the table's entries. The array is built
 * on the first view and replaced only by updateItems, so grid positions stay stable while the
 * table changes. Each toggle updates FileTaskManager, redraws that cell and asks CleanPicActivity
 * to refresh its buttons; refresh redraws every mark after bulk changes.
 */
package com.ixdazo.app.booster.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdazo.app.booster.model.FileItem;
import com.ixdazo.app.booster.settings.FileTaskManager;
import com.ixdazo.app.booster.util.ContactLookup;
import com.ixdazo.app.booster.util.DialogHelper;
import com.nxtools.app.cn3.booster.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

/**
 * One tab of CleanPicActivity: the pictures of its category (0 emoji, 1 other, 2 friend, from
 * WXActivity's tables) in a grid. The mark in a corner selects or unselects a picture in the
 * shared FileTaskManager; a tap on the picture shows it large.
 */
public class CleanPicFragment extends Fragment {
    private static final String ARG_TYPE = "type";

    /**
     * A shared singleton, so a selection made in one tab is seen by the other tabs and by the
     * activity.
     */
    private final FileTaskManager fileManager = FileTaskManager.getInstance();
    /**
     * The adapter's positions index this array; it is null until the first view is made.
     */
    private Map.Entry<String, FileItem>[] entries;
    private PicAdapter adapter;

    public static CleanPicFragment newInstance(int type) {
        CleanPicFragment fragment = new CleanPicFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    private Hashtable<String, FileItem> getFiles() {
        // Any type other than 0 or 1 falls through to the friend table.
        switch (getArguments().getInt(ARG_TYPE)) {
            case 0:
                return WXActivity.emojiFiles;
            case 1:
                return WXActivity.otherFiles;
            default:
                return WXActivity.friendFiles;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_clean_pic, container, false);
        list.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
        // Built only once per fragment, so a recreated view keeps the same order instead of
        // reading the table again.
        if (entries == null) {
            entries = ContactLookup.toEntryArray(getFiles());
        }
        adapter = new PicAdapter();
        list.setAdapter(adapter);
        return list;
    }

    /**
     * Redraws the marks after the selection changed elsewhere (select all).
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the table's pictures anew (after files were deleted).
     */
    public void updateItems(Hashtable<String, FileItem> files) {
        // The table passed in replaces the snapshot; refresh then redraws, and does nothing while
        // no view exists.
        entries = ContactLookup.toEntryArray(files);
        refresh();
    }

    class PicAdapter extends RecyclerView.Adapter<PicHolder> {

        @Override
        public PicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PicHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clean_pic, parent, false));
        }

        @Override
        public void onBindViewHolder(final PicHolder holder, int position) {
            final FileItem fileItem = entries[position].getValue();
            final File file = new File(fileItem.getPath());
            // The placeholder shows until the file loads; fit with centerCrop fills the cell and
            // crops the picture.
            Picasso.get().load(file).placeholder(R.mipmap.image_laoding).fit().centerCrop().into(holder.thumb);
            // The mark follows FileTaskManager, not the holder, so a recycled holder shows the
            // right state.
            holder.check.setImageResource(fileManager.contains(fileItem) ? R.mipmap.tip : R.mipmap.tip_null);
            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fileManager.contains(fileItem)) {
                        // Removal goes by the Uri of the file the item's path names.
                        fileManager.removeByUri(getActivity(), Uri.fromFile(file));
                    } else {
                        fileManager.addFile(getActivity(), fileItem, false);
                    }
                    // getAdapterPosition gives the holder's current position, which can differ
                    // from the bound position after other changes.
                    notifyItemChanged(holder.getAdapterPosition());
                    ((CleanPicActivity) getActivity()).refreshButtons();
                }
            });
            holder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the picture itself opens it large and does not change the
                    // selection.
                    DialogHelper.showImageDialog(getActivity(), Uri.fromFile(file));
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero until the first snapshot exists.
            return entries == null ? 0 : entries.length;
        }
    }

    static class PicHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final ImageView check;

        PicHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.pic_thumb);
            check = view.findViewById(R.id.pic_check);
        }
    }
}
