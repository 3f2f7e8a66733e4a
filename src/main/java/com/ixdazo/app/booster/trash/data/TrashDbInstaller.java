/*
 * Installs the trash database shipped as the "CTD" asset into the app's database directory by
 * copying it to a temporary file beside the target and renaming that file over the old one. A
 * stored preference value of 12 marks the install as done, so later calls return without touching
 * files, and only a full copy plus a successful rename stores that value.
 */
package com.ixdazo.app.booster.trash.data;

import android.content.Context;

import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.clean.AntivirusPrefs;
import com.ixdazo.app.booster.clean.util.FileSizeUtils;
import com.ixdazo.app.booster.util.AssetTextReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class TrashDbInstaller {
    // Copies the bundled "CTD" asset into the database directory unless version 12 is already installed
    public static void installDatabase() {
        Context context = BoostApplication.getInstance();
        if (AntivirusPrefs.getInt(BoostApplication.getInstance(), "oversea_trash_db", -1) != 12) {
            File databasePath = context.getDatabasePath("CTD");
            File parentFile = databasePath.getParentFile();
            // The temporary file is created in this directory, so it must exist first; keeping
            // both files in one directory keeps the rename on one file system.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            File file = null;
            InputStream input = null;
            FileOutputStream fileOutputStream = null;
            try {
                file = File.createTempFile("CTD", null, parentFile);
                input = context.getAssets().open("CTD");
                fileOutputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = input.read(buffer);
                    // Stops at end of stream, where read returns -1.
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                fileOutputStream.flush();
                // The new copy takes the old database's place in one rename, so a failed rename
                // keeps the old one; only a directory in its way is removed first.
                if (databasePath.isDirectory()) {
                    FileSizeUtils.deleteDirectory(databasePath);
                }
                if (!file.renameTo(databasePath)) {
                    throw new RuntimeException("renameTo failed");
                }
                AntivirusPrefs.putInt(context, "oversea_trash_db", 12);
            } catch (Exception e) {
                // a failed copy keeps the old database, and the next start tries again as version
                // 12 is not stored; the temporary file is removed below
            } finally {
                AssetTextReader.close(input);
                AssetTextReader.close(fileOutputStream);
                // After a successful rename the temporary path no longer exists, so this only
                // removes a partial or unrenamed copy.
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
    }
}
