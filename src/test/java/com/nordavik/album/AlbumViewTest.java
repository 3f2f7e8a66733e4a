package com.nordavik.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.CheckBox;

import com.nxtools.app.cn3.booster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AlbumViewTest {

    private static AlbumItem item(String path) {
        AlbumItem item = new AlbumItem();
        item.path = path;
        return item;
    }

    /** Checking a date's header selects all of that date's pictures, and unchecking clears them. */
    @Test
    public void theHeaderSelectsTheWholeDate() {
        Application app = RuntimeEnvironment.getApplication();
        final int[] changes = {0};
        AlbumHelper.getInstance().adapter = new SelectionAdapter<AlbumItem>() {
            @Override
            public void onItemClick(AlbumItem item, View view) {
            }

            @Override
            public void onItemCheck(AlbumItem item, View view) {
            }

            @Override
            protected void onSelectionChanged() {
                changes[0]++;
            }
        };
        MediaItem day = new MediaItem(1700000000000L);
        day.items = new ArrayList<>();
        day.items.add(item("/sdcard/DCIM/a.jpg"));
        day.items.add(item("/sdcard/DCIM/b.mp4"));
        AlbumView view = new AlbumView(app);
        view.setData(day);
        CheckBox all = (CheckBox) view.findViewById(R.id.cb_all);
        assertFalse(all.isChecked());

        all.performClick();
        assertTrue(day.items.get(0).selected);
        assertTrue(day.items.get(1).selected);
        assertEquals(1, changes[0]);

        all.performClick();
        assertFalse(day.items.get(0).selected);
        assertFalse(day.items.get(1).selected);
    }

    /** The preview draws pictures with the photo page and mp4 videos with the player page. */
    @Test
    public void previewPicksThePageByFileType() {
        ArrayList<AlbumItem> items = new ArrayList<>();
        items.add(item("/sdcard/DCIM/a.JPG"));
        items.add(item("/sdcard/DCIM/b.mp4"));
        PreviewAdapter adapter = new PreviewAdapter(items);
        assertEquals(2, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
    }
}
