/*
 * Accumulator for one TrashEntry during FileTrashUtils.collectGroups. segments is filled on first
 * use, paths grows with each matched folder, and addToGroup adds to count and size.
 */
package com.ixdazo.app.booster.clean.model.item;

import com.ixdazo.app.booster.trash.data.TrashEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * What one pattern rule matched under its base folder: the matched folders, their file count and
 * bytes.
 */
public class ScanGroup {
    public final TrashEntry entry;
    /** The rule's pattern split into one regex per folder level. */
    public String[] segments;
    public final List<String> paths = new ArrayList<>();
    public long size;
    public long count;

    public ScanGroup(TrashEntry entry) {
        this.entry = entry;
    }
}
