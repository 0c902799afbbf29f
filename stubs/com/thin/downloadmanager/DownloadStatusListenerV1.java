/*
 * Stand-in for the download manager library, which no reachable registry serves: the listener
 * that ThinDownloadManager calls on the main thread, written from the app's calls alone.
 */
package com.thin.downloadmanager;

public interface DownloadStatusListenerV1 {
    void onDownloadComplete(DownloadRequest downloadRequest);

    void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage);

    // progress is the percentage of totalBytes written, or -1 when the size is unknown.
    void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress);
}
