/*
 * Holds static constants describing the build: application id, build type, display name, debug
 * flag, version code and name, and WeChat app credentials.
 */
package com.velberia.cartoon;

/**
 * AppConfig
 * @desc app 配置
 */
public final class AppConfig {
    public static final String APPLICATION_ID = "com.velberia.cartoon.gaoneng";
    // debug 还是 release
    public static final String BUILD_TYPE = "release";
    public static final String APP_NAME = "高能漫画";
    public final static boolean DEBUG = false;
    /**
     * These are compile-time constants, so code that reads them gets the value copied in when it
     * is compiled.
     */
    public final static int VERSION_CODE = 8;
    public final static String VERSION_NAME = "1.0.8";
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
}
