package com.velberia.cartoon.base;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;

import com.velberia.cartoon.AppTestCase;
import com.velberia.cartoon.activity.GuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProgressWebViewTest extends AppTestCase {

    @Test
    public void progressBarFollowsTheProgressAndStaysOnTop() {
        Activity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ProgressWebView web = new ProgressWebView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(web);
        ProgressBar bar = (ProgressBar) web.getChildAt(0);
        WebChromeClient client = shadowOf(web).getWebChromeClient();

        client.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        client.onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        client.onProgressChanged(web, 10);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(10, bar.getProgress());

        web.scrollTo(0, 300);
        idle();
        assertEquals(300, bar.getTop());
    }
}
