package com.velberia.cartoon.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.velberia.cartoon.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestCase {

    private static final String ACCOUNT = MASTER + "{\"LCAcount\": [{\"appId\": \"a1\", \"appKey\": \"k1\", \"usage\": 0, \"test\": false}]}},"
            + "\"a1\": {\"key\": \"k1\", \"classes\": {}}";

    private static String opened(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    private static void pass(long ms) {
        idle();
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void failedBindingShowsADialogOnlyExitOrRetryCloses() {
        store(MASTER + "{}}");
        SplashActivity exit = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(exit.isFinishing());

        SplashActivity retry = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        store(ACCOUNT);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(2000);
        assertEquals(".activity.GuideActivity", opened(retry));
        assertTrue(retry.isFinishing());
    }

    @Test
    public void opensTheGuideOnceThenMainAndNothingWhenGoneEarly() {
        store(ACCOUNT);
        ActivityController<SplashActivity> gone = Robolectric.buildActivity(SplashActivity.class).setup();
        pass(1900);
        assertNull(opened(gone.get()));
        gone.pause().stop().destroy();
        pass(1000);
        assertNull(opened(gone.get()));

        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pass(2000);
        assertEquals(".activity.GuideActivity", opened(first));
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pass(2000);
        assertEquals(".activity.MainActivity", opened(second));
    }
}
