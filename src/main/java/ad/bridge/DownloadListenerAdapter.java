/*
 * Forwards the ad SDK's app-download callbacks to an NXADDownloadListener, one call per event,
 * with byte counts and names passed through unchanged. Each method checks the listener for null
 * first, so a null listener turns every event into a no-op.
 */
package ad.bridge;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.nx.sdk.coinad.listener.NXADDownloadListener;

/**
 * 网盟，下载监听器适配类
 */
public class DownloadListenerAdapter implements TTAppDownloadListener {
    /**
     * Set once in the constructor and may be null.
     */
    public final NXADDownloadListener listener;

    public DownloadListenerAdapter(NativeExpressAdHolder adHolder, NXADDownloadListener downloadListener) {
        listener = downloadListener;
    }

    /**
     * The SDK's active-download event, which carries progress, is forwarded as onDownloadStart.
     */
    @Override
    public void onDownloadActive(long totalBytes, long progress, String fileName, String appName) {
        if (null != listener)
            listener.onDownloadStart(totalBytes, progress, fileName, appName);
    }

    @Override
    public void onDownloadFailed(long totalBytes, long progress, String fileName, String appName) {
        if (null != listener)
            listener.onDownloadFailed(totalBytes, progress, fileName, appName);
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        if (null != listener)
            listener.onDownloadFinished(totalBytes, fileName, appName);
    }

    @Override
    public void onDownloadPaused(long totalBytes, long progress, String fileName, String appName) {
        if (null != listener)
            listener.onDownloadPaused(totalBytes, progress, fileName, appName);
    }

    /**
     * Idle carries no data and is forwarded as is.
     */
    @Override
    public void onIdle() {
        if (null != listener) listener.onIdle();
    }

    @Override
    public void onInstalled(String fileName, String appName) {
        if (null != listener)
            listener.onInstalled(fileName, appName);
    }
}
