/*
 * Checks DeviceUtils on a 360×640 dp xhdpi screen: filling templates, converting dp, opening
 * links, reading the device id, building the slot request URL, listing installed packages, and
 * counting days from times stored through PrefsStore.
 */
package com.lorletec.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.lorletec.network.okhttp3.PrefsStore;
import com.velberia.cartoon.AppTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * xhdpi means 2 pixels per dp, so 10 dp is 20 px and the 360 dp width is 720 px.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceUtilsTest extends AppTestCase {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void fillsTemplatesAndBuildsTheSlotRequest() throws Exception {
        assertEquals("a android b  c",
                DeviceUtils.replacePlaceholders("a {os} b {zz} c", Collections.singletonMap("{os}", "android")));
        // With an empty map the result is the empty string, not the template.
        assertEquals("", DeviceUtils.replacePlaceholders("a {os}", Collections.<String, String>emptyMap()));
        assertEquals(20, DeviceUtils.dpToPx(activity, 10));
        // With nothing registered to view the link, openUrl returns false and starts no activity.
        assertFalse(DeviceUtils.openUrl("http://x.example/", activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Phone state permission is granted so the id can be read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setDeviceId("IMEI1");
        assertEquals("IMEI1", DeviceUtils.getDeviceId(activity));
        phone.setDeviceId("IMEI2");
        // The first id read is kept, so a later change on the phone is not seen.
        assertEquals("IMEI1", DeviceUtils.getDeviceId(activity));

        // The URL is the slot endpoint with a URL-encoded JSON object as jdata, which is decoded
        // and parsed here.
        String url = DeviceUtils.buildRequestUrl("S9", activity, "N1");
        String prefix = "https://g.ads.example/ga?slotid=S9&jdata=";
        assertTrue(url.startsWith(prefix));
        JSONObject json = new JSONObject(URLDecoder.decode(url.substring(prefix.length()), "UTF-8"));
        assertEquals("3.0", json.getString("version"));
        assertEquals("N1", json.getString("aid"));
        assertEquals("com.velberia.cartoon", json.getJSONObject("app").getString("package_name"));
        // The version string combines the package's version name 1.0.8 and version code 8.
        assertEquals("vName:1.0.8;vCode:8", json.getJSONObject("app").getString("version"));
        JSONObject device = json.getJSONObject("device");
        assertEquals(720, device.getInt("physical_width"));
        assertEquals("IMEI1", device.getString("udid"));
        assertEquals(90, device.getInt("oreintation"));
        assertTrue(device.has("network") && device.has("operator") && device.has("os_version"));
    }

    @Test
    public void installedPackagesLeaveOutSystemAppsUnlessAsked() {
        PackageInfo system = new PackageInfo();
        system.packageName = "sys.app";
        system.versionName = "1";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = "sys.app";
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(activity.getPackageManager()).installPackage(system);
        // A package flagged as system is listed only when the second argument is true.
        assertTrue(DeviceUtils.getInstalledPackageNames(activity, true).contains("sys.app"));
        assertFalse(DeviceUtils.getInstalledPackageNames(activity, false).contains("sys.app"));
    }

    @Test
    public void elapsedDaysCountFromTheStoredTimes() {
        // With no times stored, both checks report the days as elapsed.
        assertTrue(DeviceUtils.isDaysElapsed(activity, 5));
        assertTrue(DeviceUtils.isNativeDaysElapsed(activity, 5));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long day = 24 * 3600 * 1000L;
        // Three days and one minute back counts as 3 elapsed days but not 4.
        PrefsStore.put("t_time", format.format(new Date(System.currentTimeMillis() - 3 * day - 60000)));
        // One minute short of a day back counts as 0 elapsed days but not 1.
        PrefsStore.put("t_time_native", format.format(new Date(System.currentTimeMillis() - day + 60000)));
        assertTrue(DeviceUtils.isDaysElapsed(activity, 3));
        assertFalse(DeviceUtils.isDaysElapsed(activity, 4));
        assertFalse(DeviceUtils.isNativeDaysElapsed(activity, 1));
        assertTrue(DeviceUtils.isNativeDaysElapsed(activity, 0));
    }
}
