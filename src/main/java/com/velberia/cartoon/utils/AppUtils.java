/*
 * Reads the app's version name from the package manager, and gives an empty string when the app's
 * own package cannot be found.
 */
package com.velberia.cartoon.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * The package's version name, e.g. "1.0.8".
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
