/* Stand-in for the ad SDK (not served by Maven Central): ad event callbacks. */
package com.lorletec;

/** Receives the events of one ad view. */
public interface LorletecAdListener {
    void onNoAd();
    void onAdPlay();
    void onAdClosed();
    void onAdClicked();
    void onAdOver();
    void onAdExposured();
    void onAdTimeout();
    void onLoadAdFailed();
}
