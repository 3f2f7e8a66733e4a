package com.ixdazo.app.booster.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdazo.app.booster.TestBoostApplication;
import com.ixdazo.app.booster.clean.model.CleanSummary;
import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.FileItem;
import com.ixdazo.app.booster.clean.model.item.FolderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestBoostApplication.class)
public class MediaScanTest {

    /**
     * The media scan lists images by folder, videos, and large files that are neither, from what
     * the media store indexes.
     */
    @Test
    public void mediaScanFindsImagesVideosAndLargeFiles() throws Exception {
        File root = EngineTestEnv.setUp();
        MediaIndexProvider index = MediaIndexProvider.register();
        index.index(EngineTestEnv.write(root, "DCIM/Camera/a.jpg", 300), MediaIndexProvider.IMAGE);
        index.index(EngineTestEnv.write(root, "DCIM/Camera/b.jpg", 200), MediaIndexProvider.IMAGE);
        index.index(EngineTestEnv.write(root, "Movies/clip.mp4", 12 * 1024 * 1024), MediaIndexProvider.VIDEO);
        File zip = EngineTestEnv.write(root, "Download/backup.zip", 11 * 1024 * 1024);
        index.index(zip, MediaIndexProvider.NONE);
        index.index(EngineTestEnv.write(root, "Download/small.zip", 1024), MediaIndexProvider.NONE);

        RecordingListener listener = new RecordingListener();
        CleanHandler handler = CleanManager.getInstance().createHandler(listener, true, false);
        assertTrue(listener.awaitEnd());

        CleanSummary summary = handler.getSummary();
        FolderInfo camera = (FolderInfo) summary.getItems(ScanResult.IMAGE_FILE).get(0);
        assertEquals("Camera", camera.name);
        assertEquals(2, camera.files.size());
        assertEquals(500, listener.sizeOf(ScanResult.IMAGE_FILE));

        FileItem video = (FileItem) summary.getItems(ScanResult.VIDEO_FILE).get(0);
        assertEquals("clip.mp4", video.name);
        assertEquals(12 * 1024 * 1024, listener.sizeOf(ScanResult.VIDEO_FILE));

        assertEquals(1, summary.getItems(ScanResult.LARGE_FILE).size());
        assertEquals(zip.getAbsolutePath(), summary.getItems(ScanResult.LARGE_FILE).get(0).path);
        assertEquals(zip.length(), listener.sizeOf(ScanResult.LARGE_FILE));
        assertEquals(500 + 12 * 1024 * 1024 + zip.length(), summary.getTotal());
    }
}
