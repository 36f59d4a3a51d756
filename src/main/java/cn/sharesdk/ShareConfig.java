/*
 * Holds static share settings (an icon address, a share page address and two app ids) and starts
 * ShareSDK with a given context through init.
 */
package cn.sharesdk;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

public class ShareConfig {

    public static String sIconUrl = "http://cdn.example/share_icon.png";

    public static String shareUrl = "http://pic.share.example/static/html/share.html";
    public static String appIdPrimary = "1022542";
    public static String appIdSecondary = "1022543";

    public static void init(Context context) {
        ShareSDK.initSDK(context);
    }

}
