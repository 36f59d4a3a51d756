/*
 * Opens AppActivity for slot S1 and checks how it applies per-slot settings from the ImageLoader
 * config map, whose keys are the slot id plus a suffix. It also checks how the activity handles
 * the back and reload keys and links to APKs and media. The map is shared between tests, so it is
 * cleared after each one.
 */
package com.lorletec;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lorletec.network.utils.ImageLoader;
import com.lorletec.utils.DeviceUtils;
import com.velberia.cartoon.AppTestCase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppActivityTest extends AppTestCase {

    private final Map<String, String> config = ImageLoader.getInstance().getConfig();

    @After
    public void clearConfig() {
        config.clear();
    }

    /**
     * Orientation 1 gives portrait and 2 landscape in the tests below; the activity is fully set
     * up before it is returned.
     */
    private static AppActivity open(String url, int orientation) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .putExtra("LORLETEC_DATA_URL", url).putExtra("LORLETEC_DATA_TITLE", "广告标题")
                .putExtra("LORLETEC_DATA_ORI", orientation).putExtra("LORLETEC_DATA_FULL", true)
                .putExtra("LORLETEC_DATA_SLOTID", "S1");
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search that returns the first WebView below the given view, or null.
     */
    private static WebView web(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = web(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void showsTheWebPageUnderTheTitleBar() {
        config.put("S1z", "abc");
        config.put("S1xk", "X-Ad");
        config.put("S1xv", "v1");
        // z is abc, the header X-Ad has value v1, and the user-agent template gets {os} replaced
        // by android while the unknown {nope} is dropped.
        config.put("S1ua", "UA {os}{nope}");
        AppActivity page = open("http://ad.example/page.html", 1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertTrue(DeviceUtils.isFullscreen(page));
        ArrayList<View> title = new ArrayList<>();
        // The title bar has id 1001 and holds the title text exactly once.
        page.findViewById(1001).findViewsWithText(title, "广告标题", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
        WebView web = web(page.rootLayout);
        RelativeLayout.LayoutParams below = (RelativeLayout.LayoutParams) ((View) web.getParent()).getLayoutParams();
        // The page's container is laid out below that title bar.
        assertEquals(1001, below.getRule(RelativeLayout.BELOW));
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://ad.example/page.html", shadow.getLastLoadedUrl());
        assertEquals(Collections.singletonMap("X-Ad", "v1"), shadow.getLastAdditionalHttpHeaders());
        assertEquals("UA android", web.getSettings().getUserAgentString());

        shadow.pushEntryToHistory("http://ad.example/page.html");
        shadow.pushEntryToHistory("http://ad.example/next.html");
        // With two history entries, back goes back in the page and keeps the activity; R reloads;
        // the next back finishes the activity.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onKeyDown(KeyEvent.KEYCODE_R, null);
        assertEquals(1, shadow.getReloadInvocations());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(page.isFinishing());
    }

    @Test
    public void routesMediaAndDownloadsToOtherAppsAndSendsTheHeaderOnlyForZWithC() {
        // Here z is ab and no header value is set, and no extra headers are sent with the page.
        config.put("S1z", "ab");
        config.put("S1xk", "X-Ad");
        config.put("S1c_ua", "CUA {os}");
        AppActivity page = open("http://ad.example/page.html", 2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        // the slot's own c_ua template wins over its ua template
        assertEquals("CUA android", web(page.rootLayout).getSettings().getUserAgentString());
        assertEquals(Collections.emptyMap(), shadowOf(web(page.rootLayout)).getLastAdditionalHttpHeaders());

        // An APK link with no app to view it finishes the activity and starts nothing.
        AppActivity apk = open("http://dl.example/app.apk", 1);
        assertTrue(apk.isFinishing());
        assertNull(shadowOf(apk).getNextStartedActivity());
        ComponentName browser = new ComponentName("b", "b.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Once a browser activity accepts http view intents, the same link is handed to it and the
        // activity still finishes.
        apps.addActivityIfNotPresent(browser);
        apps.addIntentFilterForActivity(browser, filter);
        apk = open("http://dl.example/app.apk", 1);
        assertTrue(apk.isFinishing());
        assertEquals("http://dl.example/app.apk", shadowOf(apk).getNextStartedActivity().getDataString());

        String[][] media = {{"http://m.example/song.mp3", "audio/*"}, {"http://m.example/clip.mp4", "video/*"}};
        for (String[] link : media) {
            AppActivity player = open(link[0], 1);
            Intent view = shadowOf(player).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[1], view.getType());
            assertEquals(link[0], view.getDataString());
            assertTrue(player.isFinishing());
        }
    }
}
