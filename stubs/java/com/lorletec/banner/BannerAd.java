/* Stand-in for the ad SDK (not served by Maven Central): one banner ad, shown as a placeholder. */
package com.lorletec.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletec.LorletecAdListener;
import com.lorletec.ViewLoader;

import org.json.JSONObject;

/** Builds a placeholder banner layout and hands it to its ViewLoader. */
public class BannerAd {

    private final Activity activity;
    private final LorletecAdListener listener;
    private ViewLoader viewLoader;
    private RelativeLayout layout;

    public BannerAd(Activity activity, RelativeLayout container, LorletecAdListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setViewLoader(ViewLoader viewLoader) {
        this.viewLoader = viewLoader;
    }

    /** Builds the placeholder filling the container and passes it to onLayoutReady. */
    public void loadAd(JSONObject json) {
        layout = buildPlaceholder(activity, ViewGroup.LayoutParams.MATCH_PARENT);
        if (viewLoader != null) {
            viewLoader.onLayoutReady(layout);
        }
    }

    /** Reports the exposure. */
    public void onShown() {
        if (listener != null) {
            listener.onAdExposured();
        }
    }

    /** Reports the exposure on a later main-thread turn. */
    public void scheduleExposureCheck() {
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onShown();
            }
        });
    }

    /** Removes the layout from its parent. */
    public void destroy() {
        if (layout != null && layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        layout = null;
    }

    /**
     * The placeholder ad: an amber full-width RelativeLayout of the given height (pixels or
     * MATCH_PARENT) with a centred dark "广告" label.
     */
    public static RelativeLayout buildPlaceholder(Context context, int height) {
        RelativeLayout ad = new RelativeLayout(context);
        ad.setBackgroundColor(Color.parseColor("#FFD54F"));
        ad.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        TextView label = new TextView(context);
        label.setText("广告");
        label.setTextColor(Color.parseColor("#212121"));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        ad.addView(label, lp);
        return ad;
    }
}
