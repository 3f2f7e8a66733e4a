/*
 * Runnable that, when run, calls removeHistoryViews on the holder's container as it stands at that
 * moment.
 */
package ad.bridge;

public class HistoryCleanupTask implements Runnable {
    public final NativeExpressAdHolder owner;

    public HistoryCleanupTask(NativeExpressAdHolder adHolder) {
        owner = adHolder;
    }

    @Override
    public void run() {
        owner.removeHistoryViews(owner.container);
    }
}
