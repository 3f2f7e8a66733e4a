/*
 * Matches a TrashApp when any of its '+'-separated package names is in the set given at
 * construction, which makes TrashApp.fromCursor leave that app out; duplicate names collapse in
 * the HashSet.
 */
package com.ixdazo.app.booster.trash.data;

import java.util.HashSet;

public class ExcludeFilter implements Predicate<TrashApp> {
    private HashSet<String> packages;

    public ExcludeFilter(Iterable<String> packageNames) {
        HashSet<String> set = new HashSet<>();
        for (String packageName : packageNames) {
            set.add(packageName);
        }
        this.packages = set;
    }

    @Override
    public boolean test(TrashApp trashApp) {
        // One matching name is enough; an app none of whose names are in the set gives false.
        for (String part : trashApp.getPackages()) {
            if (this.packages.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
