/* Stand-in for the ad SDK (not served by Maven Central): the landing page's chrome client. */
package com.lorletec.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lorletec.AppActivity;

/** Drives the activity's progress bar and hides it when loading completes. */
public class AdChromeClient extends WebChromeClient {

    private final AppActivity.ProgressView progressView;

    public AdChromeClient(AppActivity activity, AppActivity.ProgressView progressView) {
        this.progressView = progressView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        progressView.setProgress(newProgress);
        progressView.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }
}
