/* Stand-in for the ad SDK (not served by Maven Central): the SDK's small key-value store on SharedPreferences. */
package com.lorletec.network.okhttp3;

import android.content.Context;
import android.content.SharedPreferences;

/** Key-value store in the prefs file "lorletec"; open it with {@link #init(Context)} first. */
public class PrefsStore {

    private static SharedPreferences prefs;

    /** Opens the prefs file of the application context. */
    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("lorletec", Context.MODE_PRIVATE);
    }

    /** Returns the value stored under key, or "" when missing (or the store is not open). */
    public static String get(String key) {
        return prefs == null ? "" : prefs.getString(key, "");
    }

    /** Stores value under key. */
    public static void put(String key, String value) {
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    /** Returns the stored time string under "t_time", or "" when none. */
    public static String getTime() {
        return get("t_time");
    }
}
