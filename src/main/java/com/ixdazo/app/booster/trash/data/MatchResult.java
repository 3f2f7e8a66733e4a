/*
 * Carries the leftover apps and cache folders that one EntryMatcher lookup found; the empty
 * constructor leaves both null.
 */
package com.ixdazo.app.booster.trash.data;

import java.util.List;

public class MatchResult {
    public List<TrashApp> items;
    public List<CacheFile> files;

    public MatchResult(List<TrashApp> items, List<CacheFile> files) {
        this.items = items;
        this.files = files;
    }

    public MatchResult() {
    }
}
