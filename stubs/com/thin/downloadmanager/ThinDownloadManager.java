/*
 * Stand-in for the download manager library, which no reachable registry serves, written from the
 * app's calls alone: each added request is fetched with HttpURLConnection on a thread of its own
 * and written to its destination path; the listener hears of it on the main thread.
 */
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class ThinDownloadManager {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Transfers still running; a finished one leaves before its listener is told.
    private final Set<Transfer> running = new HashSet<>();

    // Starts the download.
    public void add(DownloadRequest request) {
        // The library's add returns the request's download id; this stub returns nothing.
        if (request == null) {
            throw new IllegalArgumentException("request is null");
        }
        Transfer transfer = new Transfer(request);
        synchronized (running) {
            running.add(transfer);
        }
        // Here, priority only sets the thread's priority; in the library, it orders requests
        // waiting in the download queue.
        transfer.setPriority(request.priority == DownloadRequest.Priority.HIGH ? Thread.MAX_PRIORITY : Thread.NORM_PRIORITY);
        // Every request gets a thread of its own here, while the library runs requests on a fixed
        // pool of dispatcher threads sized through its constructor.
        transfer.start();
    }

    // Stops the transfers still running; their partial files are deleted.
    public void cancelAll() {
        synchronized (running) {
            for (Transfer transfer : running) {
                transfer.cancelled = true;
            }
            running.clear();
        }
    }

    // Stops what is still running, as cancelAll does; the manager keeps no other threads.
    public void release() {
        cancelAll();
    }

    private class Transfer extends Thread {
        final DownloadRequest request;
        volatile boolean cancelled = false;

        Transfer(DownloadRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            File file = new File(request.destination.getPath());
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
                int status = connection.getResponseCode();
                if (status / 100 != 2) {
                    fail(status, "HTTP " + status + " " + connection.getResponseMessage());
                    return;
                }
                final long total = connection.getContentLengthLong();
                long downloaded = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while (!cancelled && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        downloaded += read;
                        final long done = downloaded;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                request.listener.onProgress(request, total, done, total > 0 ? (int) (done * 100 / total) : -1);
                            }
                        });
                    }
                }
                if (!leave()) {
                    file.delete();
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        request.listener.onDownloadComplete(request);
                    }
                });
            } catch (IOException e) {
                file.delete();
                fail(-1, e.toString());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void fail(final int code, final String message) {
            if (leave()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        request.listener.onDownloadFailed(request, code, message);
                    }
                });
            }
        }

        // Leaves the running set, so cancelAll no longer reaches it; false when already cancelled.
        private boolean leave() {
            synchronized (running) {
                return !cancelled && running.remove(this);
            }
        }

        private void post(Runnable runnable) {
            if (!cancelled) {
                mainHandler.post(runnable);
            }
        }
    }
}
