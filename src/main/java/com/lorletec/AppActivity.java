/*
 * Shows an ad page in a web view under a title bar, or passes download, audio and video URLs to
 * another app and closes. onCreate reads the intent extras and works out a user agent and an
 * optional extra header from the slot's entries in ImageLoader's config. It then either launches
 * the external intent, or builds the views through initAllView and buildLayout and loads the URL.
 * A static flag is set in onCreate and cleared in onDestroy so other code can tell whether this
 * screen is showing.
 */
package com.lorletec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.lorletec.network.utils.ImageLoader;
import com.lorletec.ui.AdChromeClient;
import com.lorletec.ui.AdTitleBar;
import com.lorletec.ui.AdWebView;
import com.lorletec.ui.AdWebViewClient;
import com.lorletec.ui.LoadingView;
import com.lorletec.utils.DeviceUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shows an ad URL in an AdWebView under a title bar, or hands download, audio and video URLs to
 * another app and closes. Reads the extras LORLETEC_DATA_URL, LORLETEC_DATA_TITLE, LORLETEC_DATA_ORI,
 * LORLETEC_DATA_FULL, LORLETEC_DATA_SLOTID and autoplay.
 */
public class AppActivity extends Activity {

	/**
	 * Static so it is shared by every instance; it is true from onCreate until onDestroy of the
	 * most recent instance.
	 */
	private static AtomicBoolean activityOpen = new AtomicBoolean(false);
	public RelativeLayout rootLayout;

	private String title;
	private String userAgent = null;
	public boolean autoplay = false;
	public AdTitleBar titleBar = null;
	public DeviceUtils deviceUtils;
	private View loadingView = null;
	private AdWebView webView;

	public static boolean isAppActivityOpening() {
		return activityOpen.get();
	}
	
	/**
	 * Stacks the centered 40dp loading spinner, then the full-size web view, then a 2dp progress
	 * bar along the top. Later children draw above earlier ones, so the web view covers the
	 * spinner. It reads userAgent, so onCreate must set userAgent before initAllView calls this.
	 */
	@SuppressLint("NewApi")
	private RelativeLayout buildLayout() {
		ProgressView progressView = new ProgressView(this);
		webView = new AdWebView(this, true, true);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		if (!TextUtils.isEmpty(userAgent)) {
			webView.getSettings().setUserAgentString(userAgent);
		}
		// Called by reflection so a missing setDisplayZoomControls method is caught and ignored
		// instead of failing the layout.
		try {
			// 设置WebSettings隐藏ZoomControls(高版本)
			Method m = WebSettings.class.getMethod("setDisplayZoomControls",
					new Class[] { boolean.class });
			m.invoke(webView.getSettings(), false);
		} catch (Exception ex) {
		}

		webView.setWebChromeClient(new AdChromeClient(this, progressView));
		webView.setWebViewClient(new AdWebViewClient(this));
		final Activity activity = this;
		webView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimeType, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Opens the file's URL in another app and closes this screen only when some
				// activity can handle it; otherwise the download is dropped and the page stays.
				if (intent.resolveActivity(activity.getPackageManager()) != null) {
					activity.startActivity(intent);
					activity.finish();
				}
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout layout = new RelativeLayout(this);

		LoadingView loadingView = new LoadingView(this);

		int size = DeviceUtils.dpToPx(this, 40);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				size, size);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingView.setLayoutParams(params);
		this.loadingView = loadingView;
		layout.addView(this.loadingView);

		RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layout.addView(webView, webviewParams);

		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				deviceUtils.dpToPx(this, 2));
		layout.addView(progressView, progressParams);
		return layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything can fail, so the flag is true even when the catch below finishes the
		// activity.
		activityOpen.set(true);
		deviceUtils = new DeviceUtils();
		Intent i = getIntent();
		// Must come before setContentView, which happens only in the web view branch below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		title = i.getStringExtra("LORLETEC_DATA_TITLE");
		int orientation = i.getIntExtra("LORLETEC_DATA_ORI", 0);

		// Only the value 1 gives portrait; the default 0 and every other value give landscape.
		if (orientation == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		try {
			if (i.getBooleanExtra("LORLETEC_DATA_FULL", false)) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			String url = i.getStringExtra("LORLETEC_DATA_URL");
			String slotId = i.getStringExtra("LORLETEC_DATA_SLOTID");
			this.autoplay = i.getBooleanExtra("autoplay", false);
			Map<String, String> hearders = new HashMap<String, String>();
			// The config value under slotId + "c_ua" wins over slotId + "ua"; placeholders in it
			// are filled from DeviceUtils.buildTemplateVariables. An empty result leaves userAgent
			// null, so the web view keeps its default agent.
			if (!TextUtils.isEmpty(slotId)) {
				if (ImageLoader.getInstance().getConfig()
						.containsKey(slotId + "c_ua")) {
					String ua = DeviceUtils
							.replacePlaceholders(
									ImageLoader.getInstance().getConfig()
											.get(slotId + "c_ua"),
									DeviceUtils.buildTemplateVariables(this));
					if (!TextUtils.isEmpty(ua)) {
						userAgent = ua;
					}
				} else {
					String ua = DeviceUtils.replacePlaceholders(
							ImageLoader.getInstance().getConfig()
									.get(slotId + "ua"),
							DeviceUtils.buildTemplateVariables(this));
					if (!TextUtils.isEmpty(ua)) {
						userAgent = ua;
					}
				}
			}

			// When the slot's "z" value contains "c", one header is added: its name comes from the
			// "xk" entry and its value from the "xv" entry.
			if (!TextUtils.isEmpty(ImageLoader.getInstance().getConfig()
					.get(slotId + "z"))
					&& ImageLoader.getInstance().getConfig()
							.get(slotId + "z").contains("c")) {
				hearders.put(
						ImageLoader
								.getInstance()
								.getConfig()
								.get(slotId
										+ "xk"),
						ImageLoader
								.getInstance()
								.getConfig()
								.get(slotId
										+ "xv"));
			}
			
			// Download URLs never get a content view. Audio and video go to a player through a
			// typed ACTION_VIEW intent, other files go through DeviceUtils.openUrl, and the
			// activity then finishes.
			if (AdWebView.isDownloadUrl(url)) {
				if (AdWebView.isAudioUrl(url)) {
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setDataAndType(Uri.parse(url), "audio/*");
					startActivity(it);
				} else if (AdWebView.isVideoUrl(url)) {
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setDataAndType(Uri.parse(url), "video/*");
					startActivity(it);
				} else {
					DeviceUtils.openUrl(url, this);
				}
				finish();
			} else {
				// titleBar must exist before initAllView, which lays the web content out below id
				// 1001.
				titleBar = new AdTitleBar(this);
				titleBar.setId(1001);
				titleBar.setTitleText(title);
				initAllView();
				webView.loadUrl(url, hearders);
				rootLayout.setBackgroundColor(Color.WHITE);
				setContentView(rootLayout);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Puts the 46dp title bar at the top and the content layout under it through the BELOW rule on
	 * id 1001.
	 */
	public void initAllView() {
		rootLayout = new RelativeLayout(this);

		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				deviceUtils.dpToPx(this, 46));
		titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleBar.setId(1001);
		rootLayout.addView(titleBar, titleLayoutParams);

		RelativeLayout layout = buildLayout();

		RelativeLayout.LayoutParams rootlayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rootlayoutParams.addRule(RelativeLayout.BELOW, 1001);

		rootLayout.addView(layout, rootlayoutParams);
		if (isHoneycomb()) {
			final AppActivity activity = this;
			// The listener removes itself on the first pre-draw and returns true, so that frame
			// still draws and later frames are not affected.
			rootLayout.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public final boolean onPreDraw() {
							activity.rootLayout.getViewTreeObserver()
									.removeOnPreDrawListener(this);
							return true;
						}

					});
		}
	}

	/**
	 * True on API 12 and above.
	 */
	private static boolean isHoneycomb() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				return true;
			}
			return false;
		} catch (Exception ex) {
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// In the download branch webView was never created, so the calls here throw. The catch
		// then falls through to the default key handling.
		try {
			/** back key */
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back steps through the page history first and closes the activity only when
				// there is none left.
				if (webView.canGoBack()) {
					webView.goBack();
					return true;
				}
				finish();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_R) {
				webView.reload();
				return true;
			}
		} catch (Exception e) {
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activityOpen.set(false);
		// Hides the view, stops loading, then destroys it. The catch covers the case where no web
		// view was built.
		try {
			webView.setVisibility(View.GONE);
			webView.stopLoading();
			webView.destroy();
			webView.freeMemory();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		removeLoadingView();
	}
	

	/**
	 * Detaches the spinner from whatever parent holds it, then drops the reference so later calls
	 * do nothing.
	 */
	public void removeLoadingView() {
		if (this.loadingView != null) {
			if (this.loadingView != null) {
				try {
					if (this.loadingView.getParent() != null) {
						((ViewGroup) this.loadingView.getParent())
								.removeView(this.loadingView);
					}
				} catch (Exception ex) {
				}
			}
			this.loadingView = null;
		}
	}

	/**
	 * Thin bar whose filled width is the screen width scaled by a 0 to 100 progress value.
	 */
	public final class ProgressView extends View {
		private int progress = 0;
		private int width = 0;
		private Paint paint = new Paint();

		public ProgressView(Context c) {
			super(c);
			paint.setColor(Color.parseColor("#585858"));
			width = AppActivity.this.deviceUtils.getScreenWidth(AppActivity.this);
		}

		@Override
		public final void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// For example, a 1080 px screen at progress 40 fills 1080 * 40 / 100 = 432 px. The
			// integer multiply comes before the divide, so no precision is lost. The height is the
			// bar's layout height of 2dp.
			canvas.drawRect(0, 0, width * progress / 100, this.getLayoutParams().height,
					paint);
		}

		/**
		 * Redraws only when the value changes; postInvalidate allows calls from threads other than
		 * the UI thread.
		 */
		public final void setProgress(int n) {
			if (n != progress) {
				progress = n;
				this.postInvalidate();
			}
		}
	}
}
