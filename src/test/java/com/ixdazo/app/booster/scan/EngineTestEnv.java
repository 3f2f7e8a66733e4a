/*
 * Resets the app's process-wide singletons by nulling their static fields through reflection,
 * reinstalls the rule database, then fakes a mounted, writable external storage and returns its
 * root. Tests call setUp first, before anything rebuilds those singletons, and then call install
 * and write to lay out packages and files under the returned root. install puts a package into
 * Robolectric's package manager, so code that lists installed packages sees it. write makes
 * zero-filled files whose length is exactly the byte count asked for.
 */
package com.ixdazo.app.booster.scan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.cache.AppManager;
import com.ixdazo.app.booster.clean.AntivirusPrefs;
import com.ixdazo.app.booster.clean.apk.FileEntryCache;
import com.ixdazo.app.booster.common.AppLockList;
import com.ixdazo.app.booster.common.packages.PackageCache;
import com.ixdazo.app.booster.trash.data.EntryMatcher;
import com.ixdazo.app.booster.trash.data.TrashDbInstaller;
import com.ixdazo.app.booster.util.AppTaskUtils;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * A device for the engine tests: mounted external storage with write permission, the app's
 * singletons made afresh for this test's Application, and the rule database installed.
 */
public class EngineTestEnv {

    /**
     * Clears the singletons first, because the database install and every later getInstance must
     * build against this test's Application rather than one kept from an earlier test.
     */
    public static File setUp() {
        for (Class<?> c : new Class<?>[]{CleanManager.class, AppManager.class, PackageCache.class,
                AppTaskUtils.class, FileEntryCache.class, EntryMatcher.class, AppLockList.class,
                MediaFolderScanner.class}) {
            // Setting the static "instance" to null makes the next getInstance create a fresh
            // object, so no scan state or context carries over between tests.
            clearStatic(c, "instance");
        }
        // Two different TrashPrefs classes, in the clean and trash.data packages, each hold their
        // own cached prefs, so both are cleared.
        clearStatic(AntivirusPrefs.class, "prefs");
        clearStatic(com.ixdazo.app.booster.clean.TrashPrefs.class, "prefs");
        clearStatic(com.ixdazo.app.booster.trash.data.TrashPrefs.class, "prefs");
        // The prefs provider's values cached from an earlier test (the last clean time, ...).
        clearStatic(classNamed("com.ixdazo.app.booster.sphelper.SharedPrefsCache"), "cache");
        // The application installs it at start; again here in case stale prefs skipped that.
        TrashDbInstaller.installDatabase();
        // Storage state and the write permission are set before the root is handed back, so files
        // a test writes there are seen by code that checks both.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(BoostApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Environment.getExternalStorageDirectory();
    }

    /** Registers an installed user app. */
    public static void install(String packageName, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.name = packageName;
        shadowOf(BoostApplication.getInstance().getPackageManager()).installPackage(info);
    }

    /** Creates the file with its folders and the given number of bytes. */
    public static File write(File root, String path, int bytes) throws IOException {
        File file = new File(root, path);
        // The parent folders are made on every call; mkdirs leaves folders that already exist
        // untouched, so several files can share a folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is all zero bytes, so only the size matters; for example, write(root,
            // "kugou/song.mp3", 5000) gives a file whose length is 5000.
            out.write(new byte[bytes]);
        }
        return file;
    }

    private static Class<?> classNamed(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Fails the set-up loudly, naming the class, so a renamed class is reported instead of
            // being skipped.
            throw new IllegalStateException(name, e);
        }
    }

    /**
     * The receiver given to set is null because the field is static; a missing or renamed field
     * throws IllegalStateException naming Class.field, so state cannot silently leak into the next
     * test.
     */
    private static void clearStatic(Class<?> c, String name) {
        try {
            Field field = c.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(c + "." + name, e);
        }
    }
}
