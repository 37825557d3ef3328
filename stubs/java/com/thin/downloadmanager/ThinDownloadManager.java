// Stand-in for the com.thin.downloadmanager library (not served by any reachable registry):
// downloads each added request over HTTP (HttpURLConnection) to its destination file on a
// pool of worker threads and posts the listener callbacks to the main thread. cancelAll stops
// the running downloads; no callback arrives after it. A partial file is left to the caller.
package com.thin.downloadmanager;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThinDownloadManager {

    private static final int ERROR_FILE = 1001;
    private static final int ERROR_NETWORK = 1002;

    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<DownloadRequest> requests = new ArrayList<>();
    private final List<Future<?>> futures = new ArrayList<>();
    private int lastId = 0;

    public ThinDownloadManager(int threadPoolSize) {
        int n = Math.max(1, threadPoolSize);
        executor = new ThreadPoolExecutor(n, n, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "ThinDownloadManager");
                        t.setDaemon(true);
                        return t;
                    }
                });
        executor.allowCoreThreadTimeOut(true);
    }

    /** Starts the download; returns its id. */
    public synchronized int add(final DownloadRequest request) {
        lastId++;
        requests.add(request);
        futures.add(executor.submit(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        }));
        return lastId;
    }

    /** Stops every download of this manager; their listeners get no more calls. */
    public synchronized void cancelAll() {
        for (DownloadRequest r : requests) {
            r.cancel();
        }
        for (Future<?> f : futures) {
            f.cancel(true);
        }
        requests.clear();
        futures.clear();
    }

    private void download(DownloadRequest request) {
        OutputStream out = null;
        InputStream in = null;
        HttpURLConnection conn = null;
        try {
            Uri dest = request.getDestinationURI();
            String scheme = dest == null ? null : dest.getScheme();
            if (dest == null || dest.getPath() == null || (scheme != null && !"file".equals(scheme))) {
                postFailed(request, ERROR_FILE, "Can not open destination file: " + dest);
                return;
            }
            try {
                out = new FileOutputStream(new File(dest.getPath()));
            } catch (IOException e) {
                postFailed(request, ERROR_FILE, "Can not open destination file: " + e.getMessage());
                return;
            }

            int timeout = request.getRetryPolicy() == null ? 10000 : request.getRetryPolicy().getCurrentTimeout();
            long total;
            try {
                conn = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                conn.setInstanceFollowRedirects(true);
                int code = conn.getResponseCode();
                if (code < 200 || code >= 300) {
                    postFailed(request, code, "Unhandled HTTP response:" + code + " message:" + conn.getResponseMessage());
                    return;
                }
                total = conn.getContentLength();
                in = conn.getInputStream();
            } catch (IOException e) {
                postFailed(request, ERROR_NETWORK, "Trouble with low-level sockets: " + e);
                return;
            }

            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            while (true) {
                if (request.isCancelled() || Thread.currentThread().isInterrupted()) {
                    return;
                }
                int n;
                try {
                    n = in.read(buffer);
                } catch (IOException e) {
                    postFailed(request, ERROR_NETWORK, "Failed reading response: " + e);
                    return;
                }
                if (n < 0) {
                    break;
                }
                try {
                    out.write(buffer, 0, n);
                } catch (IOException e) {
                    postFailed(request, ERROR_FILE, "Can not write destination file: " + e.getMessage());
                    return;
                }
                done += n;
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    postProgress(request, total, done, percent);
                }
            }
            if (total > 0 && done < total) {
                postFailed(request, ERROR_NETWORK, "Failed reading response: " + done + " of " + total + " bytes");
                return;
            }
            try {
                out.close();
                out = null;
            } catch (IOException e) {
                postFailed(request, ERROR_FILE, "Can not write destination file: " + e.getMessage());
                return;
            }
            postComplete(request);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    private void postComplete(final DownloadRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadStatusListenerV1 l = request.getStatusListener();
                if (!request.isCancelled() && l != null) {
                    l.onDownloadComplete(request);
                }
            }
        });
    }

    private void postFailed(final DownloadRequest request, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadStatusListenerV1 l = request.getStatusListener();
                if (!request.isCancelled() && l != null) {
                    l.onDownloadFailed(request, code, message);
                }
            }
        });
    }

    private void postProgress(final DownloadRequest request, final long total, final long done, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadStatusListenerV1 l = request.getStatusListener();
                if (!request.isCancelled() && l != null) {
                    l.onProgress(request, total, done, percent);
                }
            }
        });
    }
}
