/*
 * Implemented by a caller to follow a download's state. TtBridgeAd hands it to Pangle through
 * DownloadListenerAdapter when the ad's interaction is a download.
 */
package com.nx.sdk.coinad.listener;

/**
 * Download progress of an app promoted by an ad.
 */
public interface NXADDownloadListener {

    void onDownloadStart(long totalBytes, long progress, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long progress, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long progress, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onIdle();

    void onInstalled(String fileName, String appName);
}
