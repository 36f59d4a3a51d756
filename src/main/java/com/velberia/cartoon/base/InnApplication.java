/*
 * Application startup: turns on Baidu statistics in every process of the app. It sets up the
 * Picasso singleton with an OkHttp3 downloader only in the main process, whose name equals the
 * package name. getCurrentProcessName finds this process by its pid among the running processes.
 */
package com.velberia.cartoon.base;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;

import com.baidu.mobstat.StatService;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.velberia.cartoon.utils.Logger;

public class InnApplication extends Application {
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // init baidu statistics
        initStatistics();
        
        String name = getCurrentProcessName();
        // When the name can't be found it is null, equalsIgnoreCase returns false, and the image
        // loader stays unset.
        if (getPackageName().equalsIgnoreCase(name)) {
            initImageLoader();
            
            logApplicationFlags();
        }
    }
    
    private void initStatistics() {
        StatService.setOn(this, 1);
    }
    
    private void initImageLoader() {
        // Picasso accepts a singleton only once, and the main-process check keeps this to a single
        // call.
        Picasso.setSingletonInstance(
                new Picasso.Builder(getApplicationContext())
                        .downloader(
                                new OkHttp3Downloader(
                                        getApplicationContext()))
                        .build());
    }
    
    private void logApplicationFlags() {
        int flags = this.getApplicationContext().getApplicationInfo().flags;
        
    }
    
    private String getCurrentProcessName() {
        ActivityManager am = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        try {
            for (RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                if (process.pid == android.os.Process.myPid()) {
                    return process.processName;
                }
            }
        } catch (Exception e) {
            // Failures are only logged, and the method then returns null.
            Logger.error(e.getMessage());
        }
        return null;
    }
}
