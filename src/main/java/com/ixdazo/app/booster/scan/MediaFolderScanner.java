/*
 * Reads the device image library through a content resolver, groups existing image files into
 * folders by bucket, and delivers the sorted folder list to a MediaScanListener. A scan first
 * reloads a map from image id to thumbnail path. It then walks the images newest first, building
 * FileInfo entries and size totals while reporting per-file progress. The scanner is one shared
 * instance whose folder and thumbnail maps are rebuilt on every scan, and whose content resolver
 * is replaced by each getInstance call. A query error, an empty library and an error while reading
 * are all reported through onStarted.
 */
package com.ixdazo.app.booster.scan;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.FileInfo;
import com.ixdazo.app.booster.clean.model.item.FolderInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaFolderScanner {
    boolean loaded;
    /**
     * This is static and overwritten by every getInstance call, so a scan uses whichever resolver
     * was passed last.
     */
    static ContentResolver resolver;
    private static MediaFolderScanner instance;
    /**
     * Orders folders by file count, largest first. Example: folders with 5 and 3 files compare as
     * -1, putting the 5-file folder first. When the left folder's list is null it sorts after;
     * when only the right one's is null, or either folder is null, they compare equal.
     */
    public static final Comparator<FolderInfo> fileCountComparator;
    HashMap<String, String> thumbPaths;
    List<HashMap<String, String>> rows;
    HashMap<String, FolderInfo> folders;

    static {
        instance = null;
        fileCountComparator = new Comparator<FolderInfo>() {
            @Override
            public int compare(FolderInfo lhs, FolderInfo rhs) {
                return compareFolders(lhs, rhs);
            }

            private int compareFolders(FolderInfo info1, FolderInfo info2) {
                if (info1 != null
                        && info2 != null) {
                    if (info1.files == null) {
                        return 1;
                    }

                    if (info2.files == null) {
                        return 0;
                    }

                    if (info1.files.size() == info2.files.size()) {
                        return 0;
                    }

                    if (info1.files.size() < info2.files.size()) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
                return 0;
            }
        };
    }

    private MediaFolderScanner() {
        this.thumbPaths = new HashMap<>();
        this.rows = new ArrayList<>();
        this.folders = new HashMap<String, FolderInfo>();
        this.loaded = false;
    }

    public static synchronized MediaFolderScanner getInstance(ContentResolver contentResolver) {
        if (instance == null) {
            instance = new MediaFolderScanner();
        }
        resolver = contentResolver;
        return instance;
    }

    /**
     * Any failure, including a null cursor, leaves thumbPaths with whatever was read so far, and
     * the scan goes on without those thumbnails. The cursor is closed in every case.
     */
    private void loadThumbnails() {
        Cursor imagecursor = null;
        try {
            String[] proj = {MediaStore.Images.Thumbnails._ID,
                    MediaStore.Images.Thumbnails.IMAGE_ID,
                    MediaStore.Images.Thumbnails.DATA};
            imagecursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    proj, null, null, null);
            readThumbnails(imagecursor);
        } catch (Exception e) {
        } finally {
            if (imagecursor != null) {
                imagecursor.close();
            }
        }
    }

    private void readThumbnails(Cursor cursor) {
        boolean move = cursor.moveToFirst();
        if (move) {
            int columnID = cursor
                    .getColumnIndex(MediaStore.Images.Thumbnails._ID);
            int columnImageID = cursor
                    .getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int columnData = cursor
                    .getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            do {
                int ID = cursor.getInt(columnID);
                int mImageID = cursor.getInt(columnImageID);
                String mPath = cursor.getString(columnData);
                // The image id is stored as a string key so it matches the string _ID read from
                // the image cursor in scanMedia.
                thumbPaths.put(mImageID + "", mPath);
            } while (cursor.moveToNext());
        }
    }

    /**
     * Both maps are cleared first so a repeated scan does not keep folders or thumbnails from the
     * previous one.
     */
    void scanMedia(final boolean stopped, MediaScanListener listener) {
        if (folders != null)
            folders.clear();

        if (thumbPaths != null)
            thumbPaths.clear();

        loadThumbnails();
        Cursor imagecursor;
        String images[] = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.PICASA_ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED};
        try {
            // Images are requested newest first. A query that throws is reported as onStarted,
            // while a null cursor returns with no listener call.
            imagecursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images, null,
                    null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        } catch (Exception ex2) {
            listener.onStarted();
            return;
        }

        if (imagecursor == null)
            return;

        try {
            int fileTotal = imagecursor.getCount();

            // An empty library is reported the same way as a failed query.
            if (fileTotal == 0) {
                listener.onStarted();
                return;
            }

            int col = 0;
            long totalValidDiskSpace = 0;

            if (imagecursor.moveToFirst()) {
                int idIndex = imagecursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int dataIndex = imagecursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int nameIndex = imagecursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                int titleIndex = imagecursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
                int sizeIndex = imagecursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                int bndisname = imagecursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int bndid = imagecursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                int pathid = imagecursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.PICASA_ID);

                int datmod = imagecursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);

                String bndidvalue = "";

                do {
                    // stopped is a by-value parameter, so it cannot change during the call. When
                    // it is true, the scan returns at the first row, and the finally block still
                    // closes the cursor.
                    if (stopped) {
                        return;
                    }
                    String id = imagecursor.getString(idIndex);
                    String name = imagecursor.getString(nameIndex);
                    String path = imagecursor.getString(dataIndex);
                    String title = imagecursor.getString(titleIndex);
                    long size = imagecursor.getLong(sizeIndex);
                    String bndiname = imagecursor.getString(bndisname);
                    bndidvalue = imagecursor.getString(bndid);
                    String pathidvalue = imagecursor.getString(pathid);
                    long datemod = imagecursor.getLong(datmod);

                    File file = new File(path);
                    // Rows whose file no longer exists are skipped. They add nothing to the size,
                    // the folder or the progress count, so col can end below fileTotal.
                    if (!file.exists()) {
                        continue;
                    }

                    totalValidDiskSpace += size;

                    // A missing bucket name becomes an empty string, so the folder name is never
                    // null.
                    if (TextUtils.isEmpty(bndiname)) {
                        bndiname = "";
                    }

                    // Folders are keyed by bucket id. The first existing file of a bucket creates
                    // its FolderInfo and fixes its name.
                    FolderInfo folder = folders.get(bndidvalue);
                    if (folder == null) {
                        folder = new FolderInfo();
                        folder.bucketId = bndidvalue;
                        folders.put(bndidvalue, folder);

                        folder.type = ScanResult.IMAGE_FILE;
                        folder.files = new ArrayList<>();
                        folder.name = bndiname;
                    }
                    folder.fileCount++;
                    folder.totalSize += size;
                    folder.selected = false;
                    folder.checked = false;

                    FileInfo fi = new FileInfo();
                    fi.size = size;
                    fi.id = id;
                    fi.path = path;
                    fi.selected = false;
                    fi.checked = false;
                    // This is null when no thumbnail row was loaded for this image id.
                    fi.thumbPath = thumbPaths.get(id);
                    fi.dateModified = datemod;

                    folder.files.add(fi);
                    // col is the 0-based index of this existing file, measured against the total
                    // row count, which includes missing files.
                    listener.onProgress(col++, fileTotal, path);
                } while (imagecursor.moveToNext());
            }

            loaded = true;
            if (stopped) {
                return;
            }
            // Folders are delivered before the total size of the existing files.
            sortAndDeliver(listener);
            listener.onSize(totalValidDiskSpace);
        } catch (Exception e) {
            listener.onStarted();
        } finally {
            imagecursor.close();
        }
    }

    public void startScan(boolean stopped, MediaScanListener listener) {
        scanMedia(stopped, listener);
    }

    private void sortAndDeliver(MediaScanListener listener) {
        // The folder list is a fresh copy of the map values, so HashMap order is the starting
        // order, and ties in the stable sort keep it.
        List<FolderInfo> newFolders = new ArrayList<>();
        for (Map.Entry<String, FolderInfo> f : folders.entrySet()) {
            newFolders.add(f.getValue());
        }

        FolderInfo focusFolder = null;

        if (newFolders.size() > 0) {
            for (FolderInfo info : newFolders) {
                if (info == null)
                    continue;

                if ("Camera".equals(info.name)) {
                    // If more than one folder is named Camera, the last one met in map order is
                    // moved to the front.
                    focusFolder = info;
                }
                // Each folder's files are put in FileInfo's own natural order.
                Collections.sort(info.files);
            }

            Collections.sort(newFolders, fileCountComparator);

            // The camera folder is always listed first
            if (focusFolder != null) {
                newFolders.remove(focusFolder);
                newFolders.add(0, focusFolder);
            }
        }

        listener.onFiles(newFolders);
    }
}
