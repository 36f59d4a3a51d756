/*
 * Declares static native methods that are implemented in the nativeUtils library.
 */
package com.velberia.cartoon.utils;

import android.content.Context;

public class NativeUtils {
    static {
        // Runs once when the class is first used; if the library cannot be loaded,
        // UnsatisfiedLinkError is thrown and no method here can be called.
        System.loadLibrary("nativeUtils");
    }

    public static native boolean checkSignature(Context context);

    public static native String getSignature(Context context);

    public static native String getPrivateKey(Context context);

    public static native String getLeanCloudAppId(Context context);

    public static native String getLeanCloudAppKey(Context context);

}
