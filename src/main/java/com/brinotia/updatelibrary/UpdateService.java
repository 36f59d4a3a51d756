/*
 * Background service that queries the cloud store for the newest AppVersion record matching the
 * app's package name and channel. When that version beats the installed code, it downloads the APK
 * and then opens UpdateActivity. Callers use start() and cancel(), and start passes package,
 * channel and version code as intent extras that onStartCommand reads. The running flag lets only
 * one check proceed per service instance, and each outcome (query error, no newer version, empty
 * folder, failed or finished download) ends in stopSelf.
 */
package com.brinotia.updatelibrary;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class UpdateService extends Service {

    private int versionCode;
    private String channel;
    private String packageName;
    /**
     * Set when a check begins and cleared in onDestroy; onComplete checks it so that a service
     * stopped before the download finishes shows no update screen.
     */
    private boolean running;

    public static void start(Context context, String packageName, String channel, int versionCode) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("packageName", packageName);
        intent.putExtra("channel", channel);
        intent.putExtra("versionCode", versionCode);
        context.startService(intent);
    }

    public static void cancel(Context context) {
        context.stopService(new Intent(context, UpdateService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            packageName = intent.getStringExtra("packageName");
            channel = intent.getStringExtra("channel");
            // A missing extra defaults to version code 1.
            versionCode = intent.getIntExtra("versionCode", 1);
            checkVersion(getApplicationContext());
        }
        // If the process is killed, the system does not restart the service to repeat the check.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }

    private void checkVersion(final Context context) {
        if (!running) {
            running = true;
            AVQuery<AVObject> query1 = new AVQuery<>("AppVersion");
            // Matches records whose packageName ends with the given name and whose channel equals
            // the given one; descending version order with limit 1 returns only the newest.
            query1.whereEndsWith("packageName", packageName);
            AVQuery<AVObject> query2 = new AVQuery<>("AppVersion");
            query2.whereEqualTo("channel", channel);
            AVQuery<AVObject> query = AVQuery.and(Arrays.asList(query1, query2));
            query.orderByDescending("version").limit(1);
            query.findInBackground(new FindCallback<AVObject>() {

                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (e != null) {
                        stopSelf();
                        e.printStackTrace();
                    } else {
                        if (list != null && list.size() > 0) {
                            AVObject version = list.get(0);
                            // Updates only when strictly newer: server version 12 against
                            // installed 11 downloads, while 11 against 11 stops.
                            if (version.getInt("version") > versionCode) {
                                VersionInfo info = new VersionInfo();
                                info.fileUrl = version.getString("fileUrl");
                                info.title = version.getString("title");
                                info.message = version.getString("message");
                                info.force = version.getBoolean("isForce");
                                downloadUpdate(context, info);
                            } else {
                                stopSelf();
                            }
                        } else {
                            stopSelf();
                        }
                    }
                }

            });
        }
    }

    private void showUpdateActivity(Context context, VersionInfo version) {
        Intent intent = new Intent(context, UpdateActivity.class);
        intent.putExtra("version", version);
        // Required because the context passed in is the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void downloadUpdate(final Context context, final VersionInfo versionInfo) {
        // An empty folder means there is no download location, so the service stops.
        String folder = ApkHelper.getDownloadDir(this);
        if (!TextUtils.isEmpty(folder)) {
            ApkDownloader downloader = new ApkDownloader(this, versionInfo.fileUrl, folder, new ApkDownloader.DownloadListener() {

                @Override
                public void onStart(long total) {

                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onError() {
                    // Stopping runs onDestroy, which clears running; if the downloader later
                    // resumes on a network change and completes, no update screen is shown.
                    stopSelf();
                }

                @Override
                public void onComplete(File file) {
                    // The file is attached before the VersionInfo is serialized into the activity
                    // intent.
                    versionInfo.file = file;
                    if (running) {
                        showUpdateActivity(context, versionInfo);
                    }
                    stopSelf();
                }
            });
            downloader.start();
        } else {
            stopSelf();
        }
    }

}
