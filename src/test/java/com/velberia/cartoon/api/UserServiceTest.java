package com.velberia.cartoon.api;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.velberia.cartoon.AppTestCase;
import com.velberia.cartoon.utils.AppConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UserServiceTest extends AppTestCase {

    @Test
    public void networkBroadcastSignsTheInstallUpThenLogsItIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        store("\"a1\": {\"key\": \"k1\", \"classes\": {}}");
        AVOSCloud.initialize(app, "a1", "k1");
        String id = AppConfig.getUniqueId(app);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        app.sendBroadcast(change);
        idle();
        assertEquals(id, AVUser.getCurrentUser().getString("username"));
        assertEquals(1, rows("a1", "_User").length());

        AVUser.logOut();
        app.sendBroadcast(change);
        idle();
        assertEquals(id, AVUser.getCurrentUser().getString("username"));
        assertEquals(rows("a1", "_User").getJSONObject(0).getString("objectId"), AVUser.getCurrentUser().getObjectId());
        assertEquals(1, rows("a1", "_User").length());

        AVUser.logOut();
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(change);
        idle();
        assertNull(AVUser.getCurrentUser());
    }
}
