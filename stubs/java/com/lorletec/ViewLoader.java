/* Stand-in for the ad SDK (not served by Maven Central): callbacks from an ad to the view that hosts it. */
package com.lorletec;

import android.widget.RelativeLayout;

import org.json.JSONObject;

/** Told when an ad's layout is ready, fails, asks for another slot, closes or carries data. */
public interface ViewLoader {
    void onLayoutReady(RelativeLayout layout);
    void onLoadFailed();
    void onRequestSlot(String slotId);
    void onClosed();
    void onAdData(JSONObject json);
}
