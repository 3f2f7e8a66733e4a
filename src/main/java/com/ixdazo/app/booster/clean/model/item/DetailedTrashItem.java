/*
 * Junk item whose delete depends on paths. When paths lists matched folders, it removes each of
 * them with its contents and leaves path itself alone. When paths is null or empty, it falls back
 * to ScanItem.delete, which removes everything at path.
 */
package com.ixdazo.app.booster.clean.model.item;

import com.ixdazo.app.booster.clean.util.FileSizeUtils;

import java.io.File;
import java.util.List;

/**
 * Junk found through a rule of the trash database: an app's junk files or an uninstalled app's
 * leftovers. count is the rule's type, 1 for junk that is safe to clean (enabled and visible).
 */
public class DetailedTrashItem extends ScanItem {
    public int rowId;
    public int count;
    public boolean enabled;
    public boolean visible;
    public String md5;
    public String summary;
    public int flags;
    public String tag;
    public boolean directory;
    /** The folders a pattern rule matched under path; only they are deleted. */
    public List<String> paths;

    @Override
    public void delete() {
        if (paths == null || paths.isEmpty()) {
            super.delete();
            return;
        }
        for (String matched : paths) {
            FileSizeUtils.deleteDirectory(new File(matched));
        }
    }
}
