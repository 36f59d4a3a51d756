/*
 * Static logging helpers that write info, debug and error messages to Logcat under one fixed tag.
 */
package com.velberia.cartoon.utils;

import android.util.Log;

/**
 * A logging utility
 *
 */
public class Logger {

    /**
     * The tag for every message written by info, debug and error.
     */
    private static String TAG = "ComicApp";

    // Verbose messages are not written anywhere
    public static void verbose(String message) {
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }



    public static void error(String message) {
        Log.e(TAG, message);
    }
}
