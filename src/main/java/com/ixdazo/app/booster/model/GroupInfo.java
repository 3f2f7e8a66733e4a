/*
 * Two plain mutable values with no checks: a new instance starts not completed with size 0, and
 * nothing ties the two together.
 */
package com.ixdazo.app.booster.model;

/**
 * The scan state of one junk group: whether its scan has finished, and the size it found.
 */
public class GroupInfo {
    private boolean completed;
    private long size;

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
