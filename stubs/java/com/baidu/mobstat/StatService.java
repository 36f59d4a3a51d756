/* Stand-in for the statistics SDK (not served by Maven Central): logs each call, sends nothing. */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/** Usage statistics; each call writes one log line with tag "StatService". */
public class StatService {

    private static final String TAG = "StatService";

    public static void start(Context context) {
        Log.i(TAG, "start");
    }

    public static void setOn(Context context, int flags) {
        Log.i(TAG, "setOn " + flags);
    }

    public static void onPageStart(Context context, String page) {
        Log.i(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(Context context, String page) {
        Log.i(TAG, "onPageEnd " + page);
    }
}
