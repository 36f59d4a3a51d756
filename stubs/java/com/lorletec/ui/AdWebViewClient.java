/* Stand-in for the ad SDK (not served by Maven Central): the landing page's web view client. */
package com.lorletec.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorletec.AppActivity;

/** Removes the activity's loading view once a page has finished. */
public class AdWebViewClient extends WebViewClient {

    private final AppActivity activity;

    public AdWebViewClient(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.removeLoadingView();
    }
}
