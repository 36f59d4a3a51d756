/* Stand-in for the ad SDK (not served by Maven Central): ad config map and request builder; no network, every request answers with a placeholder. */
package com.lorletec.network.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lorletec.network.utils.callback.JsonCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Holds the in-memory ad config and builds ad requests. */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();
    private final Map<String, String> config = new HashMap<String, String>();

    /** The singleton. */
    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** The mutable ad config, keyed by slot id plus a suffix. */
    public Map<String, String> getConfig() {
        return config;
    }

    /** Starts a new request. */
    public static Builder newRequest() {
        return new Builder();
    }

    /** Collects a request's URL and headers. */
    public static class Builder {
        private String url;
        private Map<String, String> headers;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Request build() {
            return new Request(url, headers);
        }
    }

    /** A built request. */
    public static class Request {
        public final String url;
        public final Map<String, String> headers;

        Request(String url, Map<String, String> headers) {
            this.url = url;
            this.headers = headers;
        }

        /** Answers later on the main looper with {"placeholder": true}; nothing is sent. */
        public void execute(final JsonCallback callback, Activity activity) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("placeholder", true);
                    } catch (JSONException ignored) {
                    }
                    callback.onResponse(json);
                }
            });
        }
    }
}
