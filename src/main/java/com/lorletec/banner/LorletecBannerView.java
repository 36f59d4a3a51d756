/*
 * Loads a banner ad for a slot into a caller's RelativeLayout and keeps it there. requestAd
 * fetches the slot's ad JSON, reads the rendering slot and next slot ids from ext.rule, and feeds
 * the JSON to one reused BannerAd. If that ad fails to load, a second request for the rendering
 * slot fills a backup BannerAd, which is swapped in over the current child. The usingBackup flag
 * records which of the two ads is live; destroy and performExposured act on that ad, and the
 * callbacks use the flag to decide whether the primary ad may still add its layout.
 */
package com.lorletec.banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.lorletec.LorletecAdListener;
import com.lorletec.ViewLoader;
import com.lorletec.network.okhttp3.PrefsStore;
import com.lorletec.network.utils.ImageLoader;
import com.lorletec.network.utils.callback.JsonCallback;
import com.lorletec.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class LorletecBannerView{


    /**
     * ad container
     */
    RelativeLayout container = null;
    /**
     * Its message handler does nothing; it is used only to run the delayed removal of the old
     * banner after a backup banner is added.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };
    BannerAd adView;
    BannerAd nextAdView;
    RelativeLayout nextLayout;
    /** 是否处于使用后备广告的状态 */
    boolean usingBackup = false;
    /**
     * Both ids come from ext.rule in the last response. optString makes them empty strings when
     * the keys are absent.
     */
    String nextSlotId = null;
    String renderingSlotId ;
    Activity activity;
    private String slotId;
    private boolean loaded = false;
    LorletecAdListener adListener;

    /**
     * construct function
     * @param container ad container
     * @param slotId ad slot id
     */
    public LorletecBannerView(RelativeLayout container, String slotId){

        this.container = container;
        // The container's context must be an Activity, or this cast throws.
        activity = (Activity) container.getContext();
        this.slotId = slotId;
    }

    /**
     * set ad load event listener
     * @param adListener load event listener
     */
    public void setAdListener(LorletecAdListener adListener){
        this.adListener = adListener;
    }


    public void loadAds() {
        // 判断container是否是RelativeLayout
        if (container instanceof RelativeLayout ) {

            // Only the first call sends a request; later calls do nothing, even if that request
            // produced no ad.
            if (!loaded) {
                requestAd(activity, slotId, nextSlotId);
                loaded = true;
            }
        } else {
            Log.e("lorletec-bannerview", " need relativeLayout but find "
                    + container.getClass().getName());
        }

    }

    /**
     * 请求广告素材
     *
     * @param slotId
     * @param nslotid
     */
    final void requestAd(Activity activity, String slotId, String nslotid) {
        // The guard checks the field, while the request itself uses the slotId parameter.
        // Callbacks pass slot ids from the server through that parameter.
        if (this.slotId == null) {
            Log.w("lorletec-bannerview", "need slotid but find null");
            return;
        }
        // PrefsStore is initialised before reading; a header is sent only when both the name entry
        // (lorletec_uk) and the value entry (lorletec_r_ua) are non-empty for the slot.
        PrefsStore.init(activity);
        Map<String, String> header = new HashMap<String, String>();
        if (!TextUtils.isEmpty(PrefsStore.get(slotId + "lorletec_uk"))
                && !TextUtils.isEmpty(PrefsStore.get(slotId + "lorletec_r_ua"))) {
            header.put(PrefsStore.get(slotId + "lorletec_uk"), PrefsStore.get(slotId + "lorletec_r_ua"));
        }

        ImageLoader.newRequest()
                .url(DeviceUtils.buildRequestUrl(slotId, activity, nslotid))
                .headers(header)
                .build().execute(new JsonCallback(adListener) {
            @Override
            public void onResponse(Object jsonResult) {
                JSONObject json =(JSONObject) jsonResult;
                // A response carrying err_msg means the slot does not exist and is reported as no
                // ad.
                if (!json.has("err_msg")) {// slotid exists
                    try {
                        if (json.has("ext")) {
                            JSONObject ex = json.optJSONObject("ext");
                            if (ex.has("rule")) {
                                JSONObject ruleObj = ex.optJSONObject("rule");
                                renderingSlotId = ruleObj.optString("rendering_slotid");
                                nextSlotId = ruleObj.optString("next_aid");
                            }
                        }
                    } catch (Exception ex) {

                    }
                    // The primary BannerAd and its callbacks are built only on the first
                    // successful response. Later responses, for example after onRequestSlot, reuse
                    // it through loadAd.
                    if (adView == null) {
                        adView = new BannerAd(activity,container,adListener);
                        adView.setViewLoader(new ViewLoader() {
                            @Override
                            public void onLayoutReady(RelativeLayout bannerLayout) {
                                // While the backup is showing, the primary's layout is not added.
                                // Otherwise it is added only to an empty container, so a refresh
                                // never stacks a second banner.
                                if (!usingBackup) {
                                    if (container.getChildCount() <= 0) {
                                        container.addView(bannerLayout);
                                    }
                                    adView.onShown();
                                }
                            }

                            @Override
                            public void onLoadFailed() {
                                // The switch to backup happens before the rendering slot request,
                                // so a primary layout arriving meanwhile is kept out. With no
                                // rendering slot the listener gets onNoAd.
                                usingBackup = true;
                                if (!TextUtils.isEmpty(renderingSlotId)) {
                                    ImageLoader.newRequest().url(DeviceUtils.buildRequestUrl(renderingSlotId, activity, nextSlotId))

                                            .build().execute(new JsonCallback(adListener) {
                                        @Override
                                        public void onResponse(Object jsonResult) {
                                            JSONObject json = (JSONObject)jsonResult;
                                            nextAdView = new BannerAd(activity, container, adListener);
                                            nextAdView.setViewLoader(new ViewLoader() {
                                                @Override
                                                public void onLoadFailed() {
                                                    if (adListener != null) {
                                                        adListener.onNoAd();
                                                    }
                                                }

                                                @Override
                                                public void onRequestSlot(String slotId) {
                                                    requestAd(activity, slotId, nextSlotId);
                                                }

                                                @Override
                                                public void onLayoutReady(
                                                        RelativeLayout bannerLayout) {
                                                    // With an old banner at index 0, the new one is
                                                    // added at index 1 on top of it. One second later
                                                    // index 0 is removed, leaving the new banner as the
                                                    // only child.
                                                    nextLayout = bannerLayout;
                                                    if (container.getChildCount()> 0) {
                                                        container.addView(
                                                                nextLayout);
                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                container.removeViewAt(0);
                                                            }
                                                        }, 1000);

                                                    } else {
                                                        container.addView(nextLayout);
                                                    }
                                                    nextAdView.onShown();
                                                }

                                                @Override
                                                public void onClosed() {
                                                    if (adListener != null) {
                                                        adListener
                                                                .onAdClosed();
                                                    }
                                                }

                                                @Override
                                                public void onAdData(JSONObject json) {

                                                }
                                            });
                                            nextAdView.loadAd(json);
                                        }
                                    }, activity);
                                } else {
                                    if (adListener != null) {
                                        adListener.onNoAd();
                                    }
                                }
                            }

                            @Override
                            public void onRequestSlot(String slotId) {
                                // A slot change from the primary ad returns control to it before
                                // the new request goes out.
                                usingBackup = false;
                                requestAd(activity, slotId, nextSlotId);
                            }

                            @Override
                            public void onClosed() {
                                if (adListener != null) {
                                    adListener.onAdClosed();
                                }
                            }

							@Override
							public void onAdData(JSONObject json) {
								
							}
                        });
                    }
                    adView.loadAd(json);
                } else {
                    Log.e("lorletec-bannerview", "slotid not exists");
                    if (adListener != null) {
                        adListener.onNoAd();
                    }
                }
            }
        }, activity);
    }

	/**
	 * 释放banneradview
	 */
	public void destroy() {
    	// Only the ad that is currently live is destroyed; the other one, if any, is left as it
    	// is.
    	if(!usingBackup) {
			if (adView != null) {
				adView.destroy();
			}
		} else {
    		if (nextAdView != null) {
    			nextAdView.destroy();
			}
		}
	}

	/**
	 * 由外部调用，让banner发出展示监测。
	 */
	public void performExposured() {
    	// In backup mode the exposure check goes to the backup ad, and the primary ad is destroyed
    	// and dropped. Later calls then have only the backup left.
    	if (!usingBackup) {
			if (adView != null) {
				adView.scheduleExposureCheck();
			}
		} else {
			if (nextAdView != null) {
				nextAdView.scheduleExposureCheck();
				if (adView != null) {
					adView.destroy();
					adView = null;
				}

			}
		}
	}

}
