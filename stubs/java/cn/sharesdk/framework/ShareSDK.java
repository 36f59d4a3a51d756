/* Stand-in for the social share SDK (not served by Maven Central): keeps the app context and hands out platforms. */
package cn.sharesdk.framework;

import android.content.Context;

/** Entry point: call {@link #initSDK(Context)} before sharing. */
public class ShareSDK {

    private static Context context;

    /** Keeps the application context. */
    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** A platform for the given name. */
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    static Context getContext() {
        return context;
    }
}
