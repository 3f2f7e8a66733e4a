/*
 * Drives PicCleanActivity against four real files that setUp writes, dates through their
 * modification times and indexes with MediaIndexProvider. The screen groups the items by day,
 * newest first, with a header checkbox, date and count per day and, per item, a thumbnail, a check
 * box and a play mark. Tests find views by id through viewsIn, which visits RecyclerView rows in
 * adapter order, so index n is the n-th item on screen: with newest first that is d, c, b, a.
 * Loading, deleting and selecting run through the main looper, so each click is followed by
 * idle().
 */
package com.ixdazo.app.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixdazo.app.booster.scan.EngineTestEnv;
import com.ixdazo.app.booster.scan.MediaIndexProvider;
import com.nordavik.album.AlbumPreviewActivity;
import com.nxtools.app.cn3.booster.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The picture clean screen with two pictures taken on one day and a picture (a HEIF one) and a
 * video on a later day, indexed in the device's media store.
 */
@RunWith(RobolectricTestRunner.class)
public class PicCleanActivityTest {
    /**
     * The two days are several days apart, so a and b, an hour apart, form one group and c and d
     * another; the times are parsed in the default time zone.
     */
    private static final long DAY_A = date("2024-03-01 10:00");
    private static final long DAY_B = date("2024-03-05 09:00");
    /**
     * a and b are pictures on DAY_A; c is the HEIF picture and d the video, with an upper-case
     * extension, on DAY_B.
     */
    private File a, b, c, d;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        File root = EngineTestEnv.setUp();
        // Android creates the manifest's providers with the process; Robolectric leaves this one.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Registers the index the screen queries; each media() call adds one file to it.
        MediaIndexProvider index = MediaIndexProvider.register();
        a = media(index, root, "DCIM/Camera/a.jpg", DAY_A, MediaIndexProvider.IMAGE);
        b = media(index, root, "DCIM/Camera/b.png", DAY_A + 3600000, MediaIndexProvider.IMAGE);
        c = media(index, root, "DCIM/Camera/IMG_C1.heif", DAY_B, MediaIndexProvider.IMAGE);
        d = media(index, root, "Movies/d.MP4", DAY_B + 3600000, MediaIndexProvider.VIDEO);
        screen = Robolectric.buildActivity(PicCleanActivity.class,
                new Intent().setClassName("com.nxtools.app.cn3.booster", PicCleanActivity.class.getName())).setup().get();
        // Lets the screen's load finish before any test reads its views.
        idle();
    }

    /** Newest day first, each under its date and count; the play mark is on the video alone. */
    @Test
    public void showsPicturesAndVideosGroupedByDate() {
        assertEquals("2024-03-05", text(R.id.tv_date, 0));
        assertEquals("2024-03-01", text(R.id.tv_date, 1));
        assertEquals(screen.getString(R.string.album_header_count, 2), text(R.id.tv_count, 0));
        assertEquals(screen.getString(R.string.album_header_count, 2), text(R.id.tv_count, 1));
        // One play view per item; only index 0 shows, and that is d, the video, which is an hour
        // newer than c and so comes first.
        List<View> play = views(R.id.iv_play);
        assertEquals(4, play.size());
        assertTrue(play.get(0).isShown());
        assertFalse(play.get(1).isShown() || play.get(2).isShown() || play.get(3).isShown());
    }

    /** A date's box checks that date's items only and enables delete; again clears them. */
    @Test
    public void selectingADateSelectsItsItems() {
        // Header 0 belongs to the newest day, so its box checks d and c, the first two items.
        View header = views(R.id.cb_all).get(0);
        header.performClick();
        idle();
        assertEquals("[true, true, false, false]", checks());
        assertTrue(views(R.id.iv_delete).get(0).isEnabled());
        header.performClick();
        idle();
        assertEquals("[false, false, false, false]", checks());
        assertFalse(views(R.id.iv_delete).get(0).isEnabled());
    }

    /** Deleting the older day's selection removes its files, and the day leaves the screen. */
    @Test
    public void deleteRemovesTheSelectedFiles() {
        // Header 1 is the older day, so a and b are selected and deleted, leaving a single date
        // header.
        views(R.id.cb_all).get(1).performClick();
        idle();
        views(R.id.iv_delete).get(0).performClick();
        idle();
        assertFalse(a.exists() || b.exists());
        assertTrue(c.exists() && d.exists());
        assertEquals(1, views(R.id.tv_date).size());
        assertEquals("2024-03-05", text(R.id.tv_date, 0));
    }

    /** With nothing selected delete is disabled, and pressing it anyway deletes nothing. */
    @Test
    public void deleteWithNothingSelectedDoesNothing() {
        // Nothing is selected, so delete starts disabled and a click on it must change nothing.
        View delete = views(R.id.iv_delete).get(0);
        assertFalse(delete.isEnabled());
        delete.performClick();
        idle();
        assertTrue(a.exists() && b.exists() && c.exists() && d.exists());
        assertEquals(2, views(R.id.tv_date).size());
    }

    /** One tapped item goes out as one stream, a whole day as several, through the chooser. */
    @Test
    public void shareHandsTheSelectionToTheChooser() {
        // Box 1 is c, the HEIF picture, since d is item 0; a single item is shared as one content
        // stream.
        tap((CheckBox) views(R.id.cb_check).get(1));
        views(R.id.iv_share).get(0).performClick();
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertTrue(uri.getPath().endsWith("/DCIM/Camera/IMG_C1.heif"));

        // Selecting the older day adds a and b to c, which stays selected, so three streams go out
        // with SEND_MULTIPLE.
        views(R.id.cb_all).get(1).performClick();
        idle();
        views(R.id.iv_share).get(0).performClick();
        send = chosen();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, uris.size());
    }

    /** A tap opens the preview at that item (the HEIF picture), paging through all four, the video on the player. */
    @Test
    public void previewPagesThroughTheAlbum() {
        // Thumbnail 1 is c, so the preview starts at position 1.
        views(R.id.iv_thumb).get(1).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlbumPreviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("pos", -1));
        Activity preview = Robolectric.buildActivity(AlbumPreviewActivity.class, open).setup().get();
        idle();
        // The pager is the first child of clParent; it holds all four items, the whole album.
        RecyclerView pager = (RecyclerView) ((ViewGroup) preview.findViewById(R.id.clParent)).getChildAt(0);
        assertEquals(4, pager.getAdapter().getItemCount());
        assertEquals(1, pager.getChildAdapterPosition(pager.getChildAt(0)));
        assertTrue(pager.getChildAt(0).findViewById(R.id.ptView).isShown());

        // Position 0 is the video, which shows the player's view instead of the picture view.
        pager.scrollToPosition(0);
        idle();
        assertTrue(pager.getChildAt(0).findViewById(R.id.exo_play_context_id).isShown());
        pager.scrollToPosition(3);
        idle();
        assertEquals(3, pager.getChildAdapterPosition(pager.getChildAt(0)));
    }

    /** Without any picture the screen opens empty instead of failing. */
    @Test
    public void noMediaOpensAnEmptyScreen() {
        // Registers a new, empty index in place of the one from setUp, and the screen opens
        // without an intent.
        MediaIndexProvider.register();
        Activity empty = Robolectric.buildActivity(PicCleanActivity.class).setup().get();
        idle();
        assertTrue(viewsIn(empty.getWindow().getDecorView(), R.id.tv_date).isEmpty());
    }

    /**
     * Expects the latest start to be a chooser and returns the intent it wraps, the actual send.
     */
    private Intent chosen() {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** A finger's tap: the box is pressed while it toggles. */
    private static void tap(CheckBox box) {
        // The box is held pressed while it toggles, then the looper runs the screen's response.
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
        idle();
    }

    /**
     * The check states of all items in screen order, as a string such as "[true, true, false,
     * false]" for a compact comparison.
     */
    private String checks() {
        List<Boolean> checked = new ArrayList<>();
        for (View box : views(R.id.cb_check)) {
            checked.add(((CheckBox) box).isChecked());
        }
        return checked.toString();
    }

    private String text(int id, int n) {
        return ((TextView) views(id).get(n)).getText().toString();
    }

    private List<View> views(int id) {
        return viewsIn(screen.getWindow().getDecorView(), id);
    }

    /** The views with this id in the order drawn, top to bottom. */
    private static List<View> viewsIn(View view, int id) {
        List<View> found = new ArrayList<>();
        if (view.getId() == id) {
            found.add(view);
        }
        // RecyclerView children are not walked as a plain ViewGroup: the laid-out order can differ
        // from the adapter order.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            // Each laid-out row goes into the slot of its adapter position; a null adapter gives
            // no slots, and positions not laid out stay null and are skipped.
            View[] rows = new View[list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()];
            for (int i = 0; i < list.getChildCount(); i++) {
                rows[list.getChildAdapterPosition(list.getChildAt(i))] = list.getChildAt(i);
            }
            for (View row : rows) {
                if (row != null) {
                    found.addAll(viewsIn(row, id));
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(viewsIn(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }

    /**
     * Writes a 64-byte file, dates it by its modification time, which decides its group, and adds
     * it to the index as the given type.
     */
    private static File media(MediaIndexProvider index, File root, String path, long time, int type) throws Exception {
        File file = EngineTestEnv.write(root, path, 64);
        file.setLastModified(time);
        index.index(file, type);
        return file;
    }

    /**
     * The ParseException is rethrown unchecked so that date() can initialise the static constants.
     */
    private static long date(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(text).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
