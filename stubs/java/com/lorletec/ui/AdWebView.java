/* Stand-in for the ad SDK (not served by Maven Central): the landing page's web view. */
package com.lorletec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** WebView with JavaScript on, plus URL checks for download, audio and video links. */
public class AdWebView extends WebView {

    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "ogg", "m4a", "aac");
    private static final List<String> VIDEO =
            Arrays.asList("mp4", "3gp", "avi", "mkv", "webm", "flv", "m3u8");

    public final boolean flagA;
    public final boolean flagB;

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context, boolean flagA, boolean flagB) {
        super(context);
        this.flagA = flagA;
        this.flagB = flagB;
        getSettings().setJavaScriptEnabled(true);
    }

    /** True for .apk, audio and video links. */
    public static boolean isDownloadUrl(String url) {
        return "apk".equals(extension(url)) || isAudioUrl(url) || isVideoUrl(url);
    }

    public static boolean isAudioUrl(String url) {
        return AUDIO.contains(extension(url));
    }

    public static boolean isVideoUrl(String url) {
        return VIDEO.contains(extension(url));
    }

    /** Lower-case extension of the URL's path (query and fragment ignored), or "". */
    private static String extension(String url) {
        String path = url == null ? null : Uri.parse(url).getPath();
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        return dot <= path.lastIndexOf('/') ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
    }
}
