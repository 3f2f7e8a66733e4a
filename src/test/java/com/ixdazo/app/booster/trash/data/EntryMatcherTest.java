/*
 * Reads the bundled rule database through EntryMatcher after EngineTestEnv.setUp has reset the
 * singleton and installed the database. The first test passes hashes of top folder names and of
 * installed package names, and checks how the result splits into leftover apps and cache files.
 * The second passes hashes of whole relative paths with a map from hash back to path, and checks
 * which paths come back keyed. The last pins the excluded paths and folders and the protected
 * folders.
 */
package com.ixdazo.app.booster.trash.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixdazo.app.booster.scan.EngineTestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The bundled rule database, read through the keys the scanners hash.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryMatcherTest {

    @Before
    public void setUp() {
        EngineTestEnv.setUp();
    }

    /** Top folders by name hash: leftovers only of apps not installed, caches only of installed ones. */
    @Test
    public void matchSplitsLeftoversAndCachesByInstalledPackages() {
        // Keys are hashes of lowercase folder names, the form the database stores.
        List<String> dirs = Arrays.asList(PathHasher.hash("tencent"), PathHasher.hash("kugou"));
        List<String> installed = Arrays.asList(PathHasher.hash("com.tencent.mm"));

        MatchResult result = EntryMatcher.getInstance().match(dirs, installed, 1);

        Set<String> leftovers = new HashSet<>();
        for (TrashApp app : result.items) {
            leftovers.add(app.name);
        }
        // Only com.tencent.mm is installed, so the mobileqq rule under /tencent and /kugou count
        // as leftovers.
        assertEquals(new HashSet<>(Arrays.asList("/tencent/mobileqq", "/kugou")), leftovers);
        assertFalse(result.files.isEmpty());
        for (CacheFile cache : result.files) {
            // Each cache entry names the installed package by the hash it was passed, and every
            // path lies under /tencent/micromsg/.
            assertEquals(installed.get(0), cache.title);
            assertTrue(cache.path.startsWith("/tencent/micromsg/"));
        }
    }

    /** The deep scan's lookup: whole relative paths by hash, keyed back to the path. */
    @Test
    public void deepMatchFindsRulesOfExactlyTheListedFolders() {
        HashMap<String, String> paths = new HashMap<>();
        // Paths are lowercase and start with a slash; the map lets the result be keyed by path
        // rather than by hash.
        for (String path : new String[]{"/kugou", "/tencent", "/android/data/com.tencent.mm"}) {
            paths.put(PathHasher.hash(path), path);
        }

        Map<String, MatchResult> result = EntryMatcher.getInstance().match(new ArrayList<>(paths.keySet()), 1, paths);

        // /tencent is listed but has no rule of its own as a whole path, so only two keys come
        // back.
        assertEquals(new HashSet<>(Arrays.asList("/kugou", "/android/data/com.tencent.mm")), result.keySet());
        assertEquals("酷狗音乐", result.get("/kugou").items.get(0).path);
    }

    @Test
    public void exclusionsAreSplitByType() {
        EntryMatcher matcher = EntryMatcher.getInstance();
        // Two excluded paths, with /dcim first; /dcim/camera is kept in the separate list of
        // excluded folders.
        assertEquals("/dcim", matcher.getExcludedPaths().get(0).path);
        assertEquals(2, matcher.getExcludedPaths().size());
        assertEquals("/dcim/camera", matcher.getExcludedDirs().get(0).path);
        assertEquals(Arrays.asList("/download"), Arrays.asList(EntryMatcher.getProtectedDirs()));
    }
}
