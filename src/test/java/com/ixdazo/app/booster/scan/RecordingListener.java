/*
 * Keeps every reported total in two parallel lists under the listener's lock, where sizeTypes[i]
 * goes with sizes[i], and opens a one-shot latch when onCancel signals the end. Tests wait on that
 * latch, then read the lists.
 */
package com.ixdazo.app.booster.scan;

import com.ixdazo.app.booster.clean.model.ScanResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Records what a scan reports. The handlers signal the end of a scan, once every total is in,
 * through onCancel.
 */
public class RecordingListener implements ScanListener {
    public final List<ScanResult> sizeTypes = new ArrayList<>();
    public final List<Long> sizes = new ArrayList<>();
    public final List<Integer> progress = new ArrayList<>();
    private final CountDownLatch done = new CountDownLatch(1);

    @Override
    public synchronized void reportSize(ScanResult type, long size) {
        sizeTypes.add(type);
        sizes.add(size);
    }

    /**
     * Returns the first total of that type. If none was reported, indexOf gives -1 and get throws
     * IndexOutOfBoundsException.
     */
    public synchronized long sizeOf(ScanResult type) {
        return sizes.get(sizeTypes.indexOf(type));
    }

    @Override
    public synchronized void reportFile(String name, int shownProgress, long total) {
        progress.add(shownProgress);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onCancel() {
        // Counting a latch of one down is done after the first call, so later ends change nothing.
        done.countDown();
    }

    public boolean awaitEnd() throws InterruptedException {
        // Returns false if the scan has not ended within 20 seconds, which fails the test's
        // assertTrue instead of hanging it.
        return done.await(20, TimeUnit.SECONDS);
    }
}
