/*
 * Downloads a file over HTTP on a background thread into a directory, resuming from the byte count
 * already written, and reports start, progress, error and completion to a listener through a
 * Handler. start() registers a connectivity receiver and launches the thread, and the downloading
 * flag stops a second thread from starting while one runs. When the thread fails it clears the
 * flag and leaves the receiver registered. A later connectivity broadcast with an active network
 * then calls start() again, and the new request asks only for the remaining byte range.
 */
package com.brinotia.updatelibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader {

    private final NetworkReceiver networkReceiver = new NetworkReceiver();
    /**
     * Bound to the Looper of the thread that constructs the downloader, so every listener callback
     * runs on that thread rather than on the download thread; constructing it on a thread without
     * a Looper throws.
     */
    private final Handler handler = new Handler();

    private Context context;
    private String url;
    private String directory;
    private DownloadListener listener;

    /**
     * Set by start() and cleared in the download thread's finally block; NetworkReceiver reads it
     * to decide whether to restart.
     */
    private boolean downloading;
    /**
     * Bytes written so far; it survives a failed attempt and becomes both the Range start and the
     * file seek position on the next run.
     */
    private long downloadedBytes;

    public ApkDownloader(Context context, String url, String directory, DownloadListener listener) {
        this.context = context;
        this.url = url;
        this.directory = directory;
        this.listener = listener;
    }

    public void start() {
        if (!downloading) {
            downloading = true;
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on the application context, the same context postComplete uses to
            // unregister it.
            context.getApplicationContext().registerReceiver(networkReceiver, intentFilter);
            new DownloadThread().start();
        }
    }

    /**
     * The total includes bytes from earlier attempts, not just this response's length.
     */
    private void postTotal(final long total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(total);
            }
        });
    }

    private void postProgress(final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(progress);
            }
        });
    }

    private void postComplete(final File file) {
        // only a complete download stops listening: after a failure the network's return resumes it
        context.getApplicationContext().unregisterReceiver(networkReceiver);
        // Delivered 100 ms after posting, whereas the other callbacks are posted immediately.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(file);
            }
        }, 100L);
    }

    private void postError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError();
            }
        });
    }

    /**
     * Closes in argument order and skips nulls; the first IOException ends the loop and is only
     * printed.
     */
    private void closeAll(Closeable... closeables) {
        try {
            for (Closeable item : closeables) {
                if (item != null) {
                    item.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * On a run that finishes normally, onStart and onProgress come before onComplete, except when
     * an already complete file is found, where only onComplete fires; onError follows any
     * exception in the thread.
     */
    public interface DownloadListener {
        void onStart(long total);
        void onProgress(int progress);
        void onError();
        void onComplete(File file);
    }

    private class DownloadThread extends Thread {

        @Override
        public void run() {
            InputStream input = null;
            RandomAccessFile output = null;
            try {
                URL netUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) netUrl.openConnection();
                connection.setRequestProperty("User-Agent", "NetFox");
                // resume from the bytes already written
                connection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
                connection.connect();
                input = connection.getInputStream();

                // file name is the last 20 characters of the URL without dots
                String fileName = url.substring(url.length() - 20, url.length());
                fileName = fileName.replace(".", "");
                File file = new File(directory, fileName + ".apk");

                // A file whose length equals the bytes so far plus this response's length counts
                // as finished: a fresh downloader (0 bytes) that finds a 2000-byte file while the
                // server reports 2000 completes without reading the stream.
                if (file.exists() && downloadedBytes + connection.getContentLength() == file.length()) {
                    postComplete(file);
                } else {
                    file.createNewFile();
                    output = new RandomAccessFile(file, "rw");
                    // Seeking to downloadedBytes lines the file up with the Range request, so
                    // resumed data is appended after the bytes already written.
                    output.seek(downloadedBytes);

                    // Example: 500 bytes from an earlier attempt plus a reported 1500 remaining
                    // gives a count of 2000.
                    long count = downloadedBytes + connection.getContentLength();
                    postTotal(count);

                    byte buffer[] = new byte[1024 * 5];
                    while (true) {
                        int len = input.read(buffer);
                        // read returns -1 at end of stream, and max keeps that from lowering the
                        // count.
                        downloadedBytes += Math.max(len, 0);
                        // Float percentage of count: after 1000 of 2000 bytes, 1000/2000*100 gives
                        // 50; it is also posted for the final end-of-stream read.
                        int progress = (int) (downloadedBytes * 1f / count * 100f);
                        postProgress(progress);
                        if (len > 0) {
                            output.write(buffer, 0, len);
                        } else {
                            postComplete(file);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                postError();
            } finally {
                // Clearing the flag on every exit lets NetworkReceiver or a caller begin another
                // attempt.
                downloading = false;
                closeAll(output, input);
            }
        }

    }

    public class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Restarts only when some network is active and no thread is running; after completion
            // the receiver is already unregistered.
            if (info != null && !downloading) {
                start();
            }
        }

    }

}
