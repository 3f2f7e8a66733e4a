/*
 * Keeps an EnumMap from ScanResult to one synchronized list per type, each created on first
 * request under the object's lock. add(ScanItem) files an item under its own type and skips items
 * the list already contains. add(type, item) and addItem add with no such check. getTotal sums
 * getSize over every list, holding each list's lock while it reads.
 */
package com.ixdazo.app.booster.clean.model;

import com.ixdazo.app.booster.clean.model.item.ScanItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * What a scan found, listed by result type. The scan tasks add to it from several threads.
 */
public class CleanSummary {
    private final Map<ScanResult, List<ScanItem>> items = new EnumMap<>(ScanResult.class);

    public void add(ScanResult type, ScanItem item) {
        getItems(type).add(item);
    }

    public void addItem(ScanResult type, ScanItem item) {
        add(type, item);
    }

    /**
     * Holds the item under its own type, unless it is held already.
     */
    public void add(ScanItem item) {
        List<ScanItem> list = getItems(item.type);
        // contains and add run under the list's own lock, so two tasks cannot both pass the check
        // and add the same item. contains compares items with equals.
        synchronized (list) {
            if (!list.contains(item)) {
                list.add(item);
            }
        }
    }

    /**
     * The live list of one type; sort it while holding its lock if tasks may still add to it.
     */
    public synchronized List<ScanItem> getItems(ScanResult type) {
        List<ScanItem> list = items.get(type);
        if (list == null) {
            list = Collections.synchronizedList(new ArrayList<ScanItem>());
            items.put(type, list);
        }
        return list;
    }

    /**
     * Every type's list, as the trash groups load them.
     */
    public synchronized Map<ScanResult, List<ScanItem>> getItems() {
        // A new map holding the same list objects, so the lists stay live while the map itself is
        // a copy.
        return new EnumMap<>(items);
    }

    /**
     * The bytes of everything found.
     */
    public synchronized long getTotal() {
        // For example, an item of 100 bytes under one type and one of 50 bytes under another give
        // 150.
        long total = 0;
        for (List<ScanItem> list : items.values()) {
            synchronized (list) {
                for (ScanItem item : list) {
                    total += item.getSize();
                }
            }
        }
        return total;
    }
}
