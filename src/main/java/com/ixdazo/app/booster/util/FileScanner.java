/*
 * Collects, into a set of lowercase paths, the directories found directly under each storage root
 * that StoragePaths reports. Each root becomes a ScanEntry of depth 2, the entries are sorted by
 * path, and scanDirectory walks each one, cutting the root prefix off every directory it finds.
 * The set lives in the instance and is never cleared, so repeated getPaths calls on one scanner
 * return the union of every scan.
 */
package com.ixdazo.app.booster.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 对文件系统进行遍历，生成遍历结果集
 */
public class FileScanner {

    private Set<String> paths = new HashSet<String>();

    public List<String> getPaths(Context context){
    	scanStorage(context);
    	return new ArrayList<String>(paths);
    }


    private void scanStorage(Context context) {
        StoragePaths storagePaths = new StoragePaths(context);
        List<String> paths = storagePaths.getStoragePaths();
        // A null or empty root list yields null from buildEntries, and nothing is scanned.
        List<ScanEntry> allEntries = buildEntries(paths, 2);
        if (allEntries == null) {
            return;
        }

        Collections.sort(allEntries, new Comparator<ScanEntry>() {

            @Override
            public int compare(ScanEntry lh, ScanEntry rh) {
                return lh.path.compareTo(rh.path);
            }

        });

        for (int i = 0; i < allEntries.size(); i++) {
            ScanEntry e = allEntries.get(i);
            if (e.enabled) {
                File f = new File(e.path);
                int parentPathLength = f.getAbsolutePath().length();
                // Roots under /Android/data are cut at the external storage directory instead, so
                // their entries keep the /android/data/... part; other roots are cut at their own
                // path.
                if (e.path.contains("/Android/data")) {
                    parentPathLength = Environment.getExternalStorageDirectory().getPath().length();
                }
                scanDirectory(f, 0, e.depth, parentPathLength);
            }
        }
    }

    /*
     * collects the relative paths of sub directories below maxDepth
     */
    public void scanDirectory(File dir, int curDepth, int maxDepth, int parentPathLength) {
    	if(dir.isFile()){
    		return;
    	}

    	// curDepth is raised before the check. From the call at depth 0 with maxDepth 2, the
    	// root's children are listed and added, and recursion into them stops at 2, so only one
    	// level is collected: under root /storage/emulated/0, the folder DCIM is stored as
    	// "/dcim".
    	curDepth++;
    	if (curDepth >= maxDepth) {
    		return;
    	}

    	File[] children = null;
    	// listFiles returns null for unreadable directories; that case and any thrown error end
    	// this branch quietly.
    	try {
    		children = dir.listFiles();
    	} catch (Throwable e) {
    	}

    	if (children == null || children.length <= 0) {
    		return;
    	}

    	final int len = children.length;
    	for (int i = 0; i < len; i++) {
    		File child = children[i];

    		if (!child.isFile()) {
    			addPath(child.getAbsolutePath().substring(parentPathLength));
    			scanDirectory(child, curDepth, maxDepth, parentPathLength);
    		}
    	}

    }

    private void addPath(String path) {
        paths.add(path.toLowerCase());
    }

    private class ScanEntry {
        public String path = null;

        public int depth = 0;

        public boolean enabled = false;
    }

    protected List<ScanEntry> buildEntries(List<String> pathList, int depth) {
        if (pathList == null || pathList.isEmpty()) {
            return null;
        }
        List<ScanEntry> entries = new ArrayList<ScanEntry>();
        for (String path : pathList) {
            ScanEntry e = new ScanEntry();
            e.path = path;
            e.depth = depth;
            e.enabled = true;
            entries.add(e);
        }
        return entries;
    }

}
