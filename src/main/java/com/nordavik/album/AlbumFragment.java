/*
 * Builds its view in code. AlbumHelper's files are read into day groups and shown by an
 * AlbumGroupAdapter over this fragment's groups list, with an AlbumBottomMenu underneath. An
 * anonymous SelectionAdapter, installed as AlbumHelper.adapter, receives the rows' taps and routes
 * them back here: a picture tap opens the preview, and a check or a header change recounts the
 * selection. The groups list is the only source for the list, the count, deleting and sharing, and
 * each of them walks it again every time.
 */
package com.nordavik.album;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The album: AlbumHelper's files grouped by the day they were last changed (newest day first),
 * each day under a header that selects the whole day, with the delete/share bar below. A tap on
 * a picture opens the preview at it. The selection lives in the items (AlbumItem.selected).
 */
public class AlbumFragment extends Fragment {

    /**
     * Newest day first; the adapter holds this same list, so changes made here appear after
     * notifyDataSetChanged.
     */
    private final List<MediaItem> groups = new ArrayList<>();
    private AlbumGroupAdapter adapter;
    private AlbumBottomMenu bottomMenu;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = getActivity();
        // Gives the share helper the same authority that shareSelected passes to FileProvider, and
        // does so before anything can be shared.
        ShareHelper.getInstance().setFileProviderName(getFileProviderName());
        // Set before any row is made: the rows read it when they are created and bound.
        AlbumHelper.getInstance().adapter = new SelectionAdapter<AlbumItem>() {
            @Override
            public void onItemClick(AlbumItem item, View view) {
                ArrayList<AlbumItem> all = getAllItems();
                // The index is the item's place in the flat list, which follows the same day order
                // as the screen, so the preview opens at the picture that was tapped.
                AlbumPreviewActivity.launch(getActivity(), all, all.indexOf(item));
            }

            @Override
            public void onItemCheck(AlbumItem item, View view) {
                updateMenu();
            }

            @Override
            protected void onSelectionChanged() {
                // Here adapter is the fragment's AlbumGroupAdapter, assigned further down; header
                // taps can only arrive after the list exists.
                adapter.notifyDataSetChanged();
                updateMenu();
            }
        };
        loadGroups();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new AlbumGroupAdapter(groups);
        list.setAdapter(adapter);
        // Height 0 with weight 1 lets the list take all the space the menu leaves.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        bottomMenu = new AlbumBottomMenu(context);
        bottomMenu.setListener(new AlbumBottomMenu.ActionListener() {
            @Override
            public void onDeleteClick() {
                deleteSelected();
            }

            @Override
            public void onShareClick() {
                shareSelected();
            }
        });
        root.addView(bottomMenu, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Shows the count for the items just loaded.
        updateMenu();
        return root;
    }

    private String getFileProviderName() {
        // FileProvider.getUriForFile needs the authority of a provider declared in the manifest;
        // this builds it from the package name.
        return getActivity().getPackageName() + ".fileprovider";
    }

    /**
     * One MediaItem per day (MediaItem equals by its date), newest first inside and out.
     */
    private void loadGroups() {
        groups.clear();
        // Sorting a copy leaves AlbumHelper's own list in its original order.
        List<File> files = new ArrayList<>(AlbumHelper.getInstance().getSrcFiles());
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Comparing rhs before lhs gives descending times, so days are added newest first
                // and each day's items stay newest first.
                return Long.compare(rhs.lastModified(), lhs.lastModified());
            }
        });
        Calendar calendar = Calendar.getInstance();
        for (File file : files) {
            AlbumItem item = new AlbumItem();
            item.path = file.getAbsolutePath();
            item.dateModified = file.lastModified();
            // Cuts the time to midnight in the default time zone, so files changed at 09:05 and
            // 14:30 on the same day give the same key and indexOf finds the existing group.
            calendar.setTimeInMillis(item.dateModified);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            MediaItem day = new MediaItem(calendar.getTimeInMillis());
            int index = groups.indexOf(day);
            if (index < 0) {
                groups.add(day);
            } else {
                day = groups.get(index);
            }
            day.items.add(item);
        }
    }

    private ArrayList<AlbumItem> getAllItems() {
        ArrayList<AlbumItem> all = new ArrayList<>();
        for (MediaItem group : groups) {
            all.addAll(group.items);
        }
        return all;
    }

    private ArrayList<AlbumItem> getSelectedItems() {
        ArrayList<AlbumItem> selected = new ArrayList<>();
        for (AlbumItem item : getAllItems()) {
            if (item.selected) {
                selected.add(item);
            }
        }
        return selected;
    }

    private void updateMenu() {
        bottomMenu.updateSelectionCount(getSelectedItems().size());
    }

    /**
     * Deletes the selected files; those gone from the disk leave the album, and so do days left
     * empty.
     */
    private void deleteSelected() {
        // Walking both lists backwards keeps the indexes still to be visited valid after a
        // removal.
        for (int i = groups.size() - 1; i >= 0; i--) {
            MediaItem group = groups.get(i);
            for (int j = group.items.size() - 1; j >= 0; j--) {
                AlbumItem item = group.items.get(j);
                File file = new File(item.path);
                // An unselected item never reaches delete, because of the short-circuit. A
                // selected item leaves if its file was deleted or was already missing; a file that
                // could not be deleted and still exists stays, still selected.
                if (item.selected && (file.delete() || !file.exists())) {
                    group.items.remove(j);
                }
            }
            if (group.items.isEmpty()) {
                groups.remove(i);
            }
        }
        adapter.notifyDataSetChanged();
        updateMenu();
    }

    /**
     * Hands the selected files to the system's share chooser; nothing when none is selected.
     */
    private void shareSelected() {
        ArrayList<AlbumItem> selected = getSelectedItems();
        if (selected.isEmpty()) {
            return;
        }
        // A single file is shared by its path; several files are turned into content URIs here.
        if (selected.size() == 1) {
            ShareHelper.getInstance().shareFile(getActivity(), selected.get(0).path);
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (AlbumItem item : selected) {
            uris.add(FileProvider.getUriForFile(getActivity(), getFileProviderName(), new File(item.path)));
        }
        ShareHelper.getInstance().shareFiles(getActivity(), uris);
    }
}
