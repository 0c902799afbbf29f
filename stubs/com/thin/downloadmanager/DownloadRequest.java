/*
 * Stand-in for the download manager library, which no reachable registry serves: one download,
 * from a URL to a file path, written from the app's calls alone.
 */
package com.thin.downloadmanager;

import android.net.Uri;

/**
 * Priority has only HIGH in this stub; the library's enum also offers LOW and NORMAL.
 */
public class DownloadRequest {
    // HIGH runs the transfer at the highest thread priority.
    public enum Priority { HIGH }

    final Uri uri;
    Uri destination;
    Priority priority;
    DownloadStatusListenerV1 listener;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destination) {
        this.destination = destination;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 listener) {
        this.listener = listener;
        return this;
    }
}
