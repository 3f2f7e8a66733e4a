/*
 * Scans the system video index once per progress call. The running flag keeps a second onProgress
 * from starting a query while one is in flight. Each indexed row whose path is blank or whose file
 * is gone is skipped. Every kept row is stored under VIDEO_FILE, and its size is added to a total
 * that is reported when the scan ends.
 */
package com.ixdazo.app.booster.scan;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.FileItem;
import com.ixdazo.app.booster.util.MimeTypeUtils;

import java.io.File;

/**
 * Lists the videos MediaStore knows whose files still exist, as VIDEO_FILE items.
 */
public class VideoCleanTask extends ProgressTask {

    public VideoCleanTask(Context context, CleanHandler handler) {
        super(context, handler);
    }

    @Override
    public void onProgress(int progress) {
        if (!running) {
            running = true;
            queryVideos(progress);
            running = false;
        }
    }

    private void queryVideos(int progress) {
        Cursor cursor = null;
        long total = 0;
        try {
            // Rows come newest-modified first; the column indexes read below follow this
            // projection: 0 is the path, 1 the size and 2 the id.
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media._ID},
                    null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                // Checked before each row, so a stop request ends the loop between rows and keeps
                // the items already stored.
                if (stopped) {
                    return;
                }
                String path = cursor.getString(0);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }

                FileItem item = new FileItem();
                item.id = cursor.getLong(2);
                item.type = ScanResult.VIDEO_FILE;
                item.name = file.getName();
                item.lastModified = file.lastModified();
                item.category = MimeTypeUtils.getFileCategory(item.name);
                item.path = path;
                item.count = 1;
                // The size is the index's recorded value, not the file's length read from disk,
                // and the total sums these values.
                item.size = cursor.getLong(1);
                total += item.size;
                store.addItem(ScanResult.VIDEO_FILE, item);
            }
        } catch (Exception e) {
            // a failed query ends the scan with what was found so far
        } finally {
            // The share and the total are reported on every exit, so the handler can complete.
            handler.reportProgress(progress, null);
            handler.reportSize(ScanResult.VIDEO_FILE, total);
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
