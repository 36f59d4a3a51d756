/*
 * WebView with a thin horizontal progress bar over its top edge. The bar is a child view placed
 * with AbsoluteLayout params and moved to the scroll offset on each scroll, so it stays in view.
 * An inner WebChromeClient drives it, showing it while a page loads and hiding it at 100.
 */
package com.velberia.cartoon.base;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView {

    private ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Full width, 3 pixels high, at x 0 and y 0.
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 3, 0, 0);
        progressBar.setLayoutParams(layoutParams);
        addView(progressBar);
        
        ProgressChromeClient client = new ProgressChromeClient();
        // Calling setWebChromeClient again would replace this client, and the bar would stop
        // updating.
        setWebChromeClient(client);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // keep the progress bar pinned to the top of the visible area
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        
        super.onScrollChanged(l, t, oldl, oldt);
    }
    
    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100) {
                // The bar is hidden only at 100; the next lower value shows it again.
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
