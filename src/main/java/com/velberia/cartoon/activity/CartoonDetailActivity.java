/*
 * Shows a full-screen, swipeable pager of content items taken from the static params. Above the
 * pager sit the title, a collect toggle, a share button and a banner ad. onCreate builds the pager
 * at the index of params.current, then runs the two steps that onPageSelected repeats for each new
 * page. refreshDetail updates the title, asks the server whether the item is collected and bumps
 * its hot count. loadMoreCartoons appends the next page from the list's source once the user is
 * within three items of the end. The collect icon stays hidden until the server answers, and each
 * tap disables it until the add or remove call returns.
 */
package com.velberia.cartoon.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.ShareConfig;
import cn.sharesdk.ShareFragment;
import cn.sharesdk.ShareModel;

import com.lorletec.LorletecAdListener;
import com.lorletec.banner.LorletecBannerView;
import com.velberia.cartoon.R;
import com.velberia.cartoon.adapter.PhotoPagerAdapter;
import com.velberia.cartoon.api.ContentApi;
import com.velberia.cartoon.api.callback.MutableCallback;
import com.velberia.cartoon.api.callback.ResponseCallback;
import com.velberia.cartoon.base.BaseActivity;
import com.velberia.cartoon.model.ContentItem;
import com.velberia.cartoon.model.PlaceholderItem;
import com.velberia.cartoon.utils.Logger;
import com.velberia.cartoon.utils.ToastUtils;

import java.util.List;

/**
 * Pages through params.cartoons. The launching fragment must set the static params before starting
 * this activity, and onDestroy clears it again unless the activity is recreated for a configuration
 * change.
 */
public class CartoonDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	@BindView(R.id.viewPage)
	ViewPager viewPager;
	@BindView(R.id.title)
	TextView mTitle;
	@BindView(R.id.collect)
	ImageView mCollect;

	/**
	 * Wraps the callback of the latest collected-state check. refreshDetail replaces it on every
	 * call and mutes the old one, so a late reply for a previous page cannot set the icon or the
	 * collect id of the item now shown. onDestroy relies on onCreate having set it.
	 */
	private MutableCallback<String> collectRequest;

	/**
	 * Static handoff from the list fragments. onCreate throws if it is null; a configuration
	 * change keeps it for the recreated activity.
	 */
	public static CartoonDetailParams params;

	//广告
	private boolean bannerReady;
	/**
	 * bannerView is null until initBanner first builds it. bannerReady turns true right after
	 * loadAds. The listener sets it false on no ad, a timeout, a failed load or a played ad, and
	 * the next page change then rebuilds the banner.
	 */
	private LorletecBannerView bannerView;
	@BindView(R.id.adLayout)
	RelativeLayout mibanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartoon_detail);
        setPageName(getClass().getSimpleName());

	    ButterKnife.bind(this);

		// Checked before the pager or any request reads params.
		if (params == null) {
			throw new RuntimeException("CartoonDetailParams 不能为空");
		}
	    
	    PhotoPagerAdapter pager = new PhotoPagerAdapter(this, params.cartoons);
	    viewPager.setAdapter(pager);
		// indexOf matches with equals and gives -1 if current is not in the list, for example a
		// PlaceholderItem that create removed.
		viewPager.setCurrentItem(params.cartoons.indexOf(params.current));

	    // Registered after setCurrentItem, so the initial jump does not reach onPageSelected. The
	    // refreshDetail and loadMoreCartoons calls at the end of onCreate cover the first page
	    // instead.
	    viewPager.addOnPageChangeListener(this);

		//广告
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mibanner.getLayoutParams();
		// Keeps a 320:50 ratio to the screen width: 1080 px wide gives 1080 * 50 / 320 = 168.75,
		// cast to 168 px. The cast above requires the ad layout's parent to be a LinearLayout.
		linearParams.height = (int) (getResources().getDisplayMetrics().widthPixels * 50f / 320f);
		mibanner.setLayoutParams(linearParams);
		initBanner();

	    // Must follow setCurrentItem, because it measures the distance to the end from the pager's
	    // current item.
	    loadMoreCartoons();
	    refreshDetail();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Keeps a pending collected-state reply from touching the views of this destroyed screen.
        collectRequest.setMuted(true);
		// A recreated activity reads params again in onCreate and would throw if it were cleared
		// here.
		if (!isChangingConfigurations()) {
			params = null;
		}
		//广告
		try {
			// Exceptions from the ad view are swallowed so teardown carries on.
			if (bannerView != null) {
				bannerView.destroy();
			}
		} catch (Exception e) {
		}
	}

	//广告
	private void initBanner() {
		try {
			// Clears the previous banner's views, since onPageSelected calls this again after
			// destroying the old banner.
			mibanner.removeAllViews();
			bannerView = new LorletecBannerView(mibanner, ShareConfig.appIdSecondary);
			bannerView.loadAds();
			bannerReady = true;
			// Only onNoAd, onAdPlay, onAdTimeout and onLoadAdFailed change bannerReady; the other
			// events just log.
			bannerView.setAdListener(new LorletecAdListener() {
				@Override
				public void onNoAd() {
					bannerReady = false;
					Logger.verbose("onNoAd");
				}

				//广告播放
				@Override
				public void onAdPlay() {
					bannerReady = false;
					Logger.verbose("onAdPlay");
				}

				@Override
				public void onAdClosed() {
					Logger.verbose("onAdClosed");
				}

				@Override
				public void onAdClicked() {
					Logger.verbose("onAdClicked");
				}

				@Override
				public void onAdOver() {
					Logger.verbose("onAdOver");
				}


				//广告展现
				@Override
				public void onAdExposured() {
					Logger.verbose("onAdExposured");
				}

				//加载广告超时
				@Override
				public void onAdTimeout() {
					bannerReady = false;
					Logger.verbose("onAdTimeout");
				}

				//下载广告错误，获取广告失败
				@Override
				public void onLoadAdFailed() {
					bannerReady = false;
					Logger.verbose("onLoadAdFailed");
				}
			});
		} catch (Exception e) {
			// Any ad error is only logged; the pager keeps working without a banner.
			Logger.verbose("广告加载报错 " + e);
		}
	}

	/**
	 * Called from onCreate and from every onPageSelected, so incrementHot runs each time an item
	 * is shown, including when the user swipes back to one already seen.
	 */
	private void refreshDetail() {
		updateTitle();
		checkCollectState();

		ContentApi.incrementHot(params.current);
	}

	private void updateTitle() {
		mTitle.setText(params.current.getTitle());
	}

	private void checkCollectState() {
		// Hidden until the server answers. collect() ignores taps while the icon is not visible,
		// so the toggle never starts from an unknown state.
		mCollect.setVisibility(View.INVISIBLE);

		if (collectRequest != null) {
			collectRequest.setMuted(true);
		}
		collectRequest = new MutableCallback<>(new ResponseCallback<String>() {
			@Override
			public void onSuccess(String s) {
				mCollect.setClickable(true);
				mCollect.setVisibility(View.VISIBLE);
				// A non-empty reply means the item is collected, and that string is stored on the
				// item as its collect id. An empty or null reply is stored as it is.
				mCollect.setSelected(!TextUtils.isEmpty(s));
				params.current.setCollectId(s);

			}

			@Override
			public void onFailure(Exception e) {
				// The icon stays invisible after a failed check, so taps still do nothing until a
				// later check succeeds.
				mCollect.setClickable(true);
			}
		});
		ContentApi.checkCollected(params.current, collectRequest);
	}


	/**
	 * Bound to the view with id share. It opens the share dialog for the current item.
	 */
	@OnClick(R.id.share)
	public void share() {
		//进行分享
		ContentItem item = params.current;
		// Builds the share payload from the current item: its title, its list image as the icon
		// and its share URL, with empty body text. The payload goes to ShareFragment under the key
		// shareModel.
		ShareModel model = new ShareModel();
		model.setTitle(item.getTitle());
		model.setContent("");
		model.setIconUrl(item.getListImage());
		model.setTargetUrl(item.getShareUrl());
		Bundle bundle = new Bundle();
		bundle.putSerializable("shareModel", model);
		ShareFragment fragment = new ShareFragment();
		fragment.setArguments(bundle);
		fragment.show(getSupportFragmentManager(), null);
	}

	@OnClick({ R.id.collect })
	public void collect() {
		// Disabled first so repeated taps cannot send a second request. The add or remove
		// callback, or a pending check's callback, enables it again.
		mCollect.setClickable(false);
		if (mCollect.getVisibility() == View.VISIBLE) {
			// The selected state decides the action: not selected adds the item, selected removes
			// it.
			if (!mCollect.isSelected()) {
				addCollect();
			} else {
				removeCollect();
			}
		}
	}

	private void addCollect() {
		ContentApi.addCollect(params.current, new ResponseCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean aBoolean) {
				mCollect.setSelected(true);
				mCollect.setClickable(true);
				// Sends CartoonCollectFragment's refresh broadcast after the change succeeds.
				CartoonCollectFragment.sendRefreshBroadcast(CartoonDetailActivity.this);
			}

			@Override
			public void onFailure(Exception e) {
				mCollect.setClickable(true);
				ToastUtils.showToast(CartoonDetailActivity.this,
                        getResources().getString(R.string.failed));
			}
		});
	}

	private void removeCollect() {
		ContentApi.removeCollect(params.current, new ResponseCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean aBoolean) {
				mCollect.setSelected(false);
				mCollect.setClickable(true);
				CartoonCollectFragment.sendRefreshBroadcast(CartoonDetailActivity.this);
			}

			@Override
			public void onFailure(Exception e) {
				mCollect.setClickable(true);
				ToastUtils.showToast(CartoonDetailActivity.this,
                        getResources().getString(R.string.failed));
			}
		});
	}

	private void loadMoreCartoons() {
		// left counts items from the current one to the end. With 20 items, index 17 gives 3 and
		// loads more, while index 16 gives 4 and returns.
		int left = params.cartoons.size() - viewPager.getCurrentItem();
		if (left > 3) {
			return;
		}
		ResponseCallback<List<ContentItem>> callback = new ResponseCallback<List<ContentItem>>() {
			@Override
			public void onSuccess(List<ContentItem> contents) {
				// A destroyed screen no longer shows params, which may be cleared or handed on.
				if (isDestroyed()) {
					return;
				}
				// Appends to params.cartoons and tells the pager's adapter that the data changed,
				// so the new pages can be swiped to.
				params.cartoons.addAll(contents);
				viewPager.getAdapter().notifyDataSetChanged();
			}

			@Override
			public void onFailure(Exception e) {
				if (!isDestroyed()) {
					params.page--;
				}
			}
		};
		// page is post-incremented, so the request uses the stored value and the next call asks
		// for the following page; the failure path decrements it so that page is retried.
		if (params.source == CartoonDetailParams.ORIGIN_NEWEST) {
			ContentApi.loadLatest(params.page++, false, callback);
		} else if (params.source == CartoonDetailParams.ORIGIN_HOTEST) {
			ContentApi.loadHottest(params.page++, false, callback);
		} else if (params.source == CartoonDetailParams.ORIGIN_COLLECT) {
			ContentApi.loadCollected(params.page++, false, callback);
		}
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {

	}

	@Override
	public void onPageSelected(int position) {
		// Makes the newly selected item current before refreshDetail and loadMoreCartoons read it.
		params.current = params.cartoons.get(position);
		refreshDetail();
		loadMoreCartoons();

		//更新
		if (!bannerReady && bannerView != null) {
			bannerView.destroy();
			initBanner();
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	/**
	 * Carries the list, the chosen item, the list's source and the next page number from a list
	 * fragment to the detail screen. The private constructor leaves create as the only way to
	 * build one.
	 */
	public static class CartoonDetailParams {

		public static int ORIGIN_NEWEST = 0;
		public static int ORIGIN_HOTEST = 1;
		public static int ORIGIN_COLLECT = 2;

		public List<ContentItem> cartoons;
		public ContentItem current;
		/**
		 * One of the ORIGIN constants; when it matches none, loadMoreCartoons requests nothing.
		 */
		private int source;
		/**
		 * Next page to request; loadMoreCartoons advances it, and a failed load rewinds it.
		 */
		public int page;

		private CartoonDetailParams() {
		}

		public static CartoonDetailParams create(List<ContentItem> cartoons, ContentItem current, int source,
				int page) {
			CartoonDetailParams params = new CartoonDetailParams();

			// Removes PlaceholderItem entries in place, stepping i back so the element shifted
			// into the freed slot is checked too: [A, P, P, B] becomes [A, B]. This changes the
			// caller's list itself.
			for (int i = 0; i < cartoons.size(); i++) {
				ContentItem cartoon = cartoons.get(i);
				if (cartoon instanceof PlaceholderItem) {
					cartoons.remove(i);
					i--;
				}
			}

			params.cartoons = cartoons;
			params.current = current;
			params.source = source;
			params.page = page;

			return params;
		}
	}
}
