/* Stand-in for the ad SDK (not served by Maven Central): callback of an ad request. */
package com.lorletec.network.utils.callback;

import com.lorletec.LorletecAdListener;

/** Receives the parsed JSON answer of an ad request. */
public abstract class JsonCallback {

    protected final LorletecAdListener listener;

    public JsonCallback(LorletecAdListener listener) {
        this.listener = listener;
    }

    /** Called on the main thread with the answer, a JSONObject. */
    public abstract void onResponse(Object jsonResult);
}
