package cn.sharesdk;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

public class ShareConfig {

    public static String sIconUrl = "http://cdn.example/share_icon.png";

    /**
     * Initializes ShareSDK; call before ShareFragment looks up any platform.
     */
    public static void init(Context context) {
        ShareSDK.initSDK(context);
    }

}
