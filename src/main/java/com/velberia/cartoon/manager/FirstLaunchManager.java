/*
 * Tracks first launch per app version through a lazily created singleton. isFirstLaunch reads a
 * flag from the default shared preferences, defaulting to true, and stores false on the first true
 * read.
 */
package com.velberia.cartoon.manager;

import android.content.Context;
import android.preference.PreferenceManager;

import com.velberia.cartoon.utils.AppUtils;

/**
 * FirstLaunchManager
 * @note 每个版本只在首次调用时返回 true
 */
public class FirstLaunchManager {
    private static FirstLaunchManager instance;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized FirstLaunchManager getInstance() {
        if (instance == null) {
            instance = new FirstLaunchManager();
        }
        return instance;
    }

    public boolean isFirstLaunch(Context context) {
        // The key includes the version name; for version name 1.0.8 it is firstLaunch1.0.8, so a
        // new version name starts with no stored flag.
        String key = "firstLaunch" + AppUtils.getVersionName(context);
        boolean firstLaunch = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(key, true);
        if (firstLaunch) {
            // commit writes synchronously, so the flag is saved before returning; any later call
            // for this version returns false.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key,
                    false).commit();
        }
        return firstLaunch;
    }

}
