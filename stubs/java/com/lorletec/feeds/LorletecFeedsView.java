/* Stand-in for the ad SDK (not served by Maven Central): an in-feed ad, shown as a placeholder. */
package com.lorletec.feeds;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorletec.LorletecAdListener;
import com.lorletec.banner.BannerAd;

/** Puts a 100dp placeholder ad into a RelativeLayout row. */
public class LorletecFeedsView {

    private final RelativeLayout container;
    private LorletecAdListener listener;
    private RelativeLayout adView;

    public LorletecFeedsView(RelativeLayout container, String slotId) {
        this.container = container;
    }

    public void setAdListener(LorletecAdListener listener) {
        this.listener = listener;
    }

    /** Adds the placeholder ad, full width and 100dp high, into the container. */
    public void loadAds() {
        int height = (int) (100 * container.getResources().getDisplayMetrics().density + 0.5f);
        adView = BannerAd.buildPlaceholder(container.getContext(), height);
        container.addView(adView);
    }

    /** Reports the exposure. */
    public void performExposured() {
        if (listener != null) {
            listener.onAdExposured();
        }
    }

    /** Removes the ad view from its parent. */
    public void destroy() {
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
