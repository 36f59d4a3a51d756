package com.velberia.cartoon.utils;

public class ShareConfig2 {
    /**
     * Static but not final, so any assignment changes these values for the whole app.
     */
    public static String shareUrl = "http://pic.share.example/static/html/share.html";
    public static String appIdPrimary = "1022542";
    public static String appIdSecondary = "1022543";
}
