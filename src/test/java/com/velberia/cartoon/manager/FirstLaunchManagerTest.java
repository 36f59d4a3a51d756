package com.velberia.cartoon.manager;

import android.app.Application;

import com.velberia.cartoon.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FirstLaunchManagerTest extends AppTestCase {

    @Test
    public void trueOncePerVersionName() {
        Application app = RuntimeEnvironment.getApplication();
        FirstLaunchManager manager = FirstLaunchManager.getInstance();
        assertTrue(manager.isFirstLaunch(app));
        assertFalse(manager.isFirstLaunch(app));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.9";
        assertTrue(manager.isFirstLaunch(app));
        assertFalse(manager.isFirstLaunch(app));
    }
}
