package com.velberia.cartoon.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * Values of this install: channel, version code and a stable unique id.
 */
public final class AppConfig {

    private AppConfig() {
    }

    /**
     * The channel from the manifest's meta-data "CHANNEL".
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Made once and kept in preferences, so it stays the same for this install.
     */
    public static synchronized String getUniqueId(Context context) {
        String id = PreferenceManager.getDefaultSharedPreferences(context).getString("uniqueId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("uniqueId", id).commit();
        }
        return id;
    }
}
