package com.velberia.cartoon.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velberia.cartoon.AppTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class CloudAccountBinderTest extends AppTestCase {

    private static final String ACCOUNTS = "\"LCAcount\": [{\"objectId\": \"acc1\", \"appId\": \"a1\", \"appKey\": \"k1\", \"usage\": 5, \"test\": false},"
            + "{\"objectId\": \"acc2\", \"appId\": \"a2\", \"appKey\": \"k2\", \"usage\": 1, \"test\": false},"
            + "{\"objectId\": \"acct\", \"appId\": \"at\", \"appKey\": \"kt\", \"usage\": 0, \"test\": true}],";
    private static final String CONFIG = "\"Config\": [{\"packageName\": \"com.velberia.cartoon\", \"channel\": \"official\", \"version\": 8, \"passed\": false},"
            + "{\"packageName\": \"com.velberia.cartoon\", \"channel\": \"official\", \"version\": 7, \"passed\": true}],";
    private static final String BINDS = "\"UserBind\": [{\"userId\": \"u1\", \"lcAcount\": {\"__type\": \"Pointer\", \"className\": \"LCAcount\", \"objectId\": \"acc1\"}},"
            + "{\"userId\": \"u3\"}]";

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** What the binder hands its callback: "appId/appKey" or "error". */
    private String bind(String userId, int versionCode) {
        final String[] out = new String[1];
        CloudAccountBinder.getInstance().init(RuntimeEnvironment.getApplication(), userId, "official", versionCode,
                new CloudAccountBinder.BindCallback() {
                    @Override
                    public void onSuccess(String id, String key) {
                        out[0] = id + "/" + key;
                    }

                    @Override
                    public void onError(Exception e) {
                        out[0] = "error";
                    }
                });
        idle();
        return out[0];
    }

    private static JSONObject row(String className, String key, String value) throws Exception {
        JSONArray rows = rows("YOUR_LEANCLOUD_APP_ID", className);
        for (int i = 0; i < rows.length(); i++) {
            if (value.equals(rows.getJSONObject(i).optString(key))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void unpassedVersionUsesTheTestAccountUncachedElseTheCache() throws Exception {
        store(MASTER + "{" + CONFIG + ACCOUNTS + BINDS + "}}");
        assertEquals("at/kt", bind("u2", 8));
        assertFalse(prefs.contains("leanCloudId"));
        assertEquals(null, row("UserBind", "userId", "u2"));

        prefs.edit().putString("leanCloudId", "c1").putString("leanCloudKey", "ck").commit();
        assertEquals("at/kt", bind("u2", 8));
        assertEquals("c1/ck", bind("u2", 7));
        assertEquals("c1/ck", bind("u2", 6));
        assertEquals(null, row("UserBind", "userId", "u2"));
    }

    @Test
    public void existingBindingIsReusedElseTheLeastUsedAccountIsBound() throws Exception {
        store(MASTER + "{" + CONFIG + ACCOUNTS + BINDS + "}}");
        assertEquals("a1/k1", bind("u1", 7));
        assertEquals("a1", prefs.getString("leanCloudId", null));
        assertEquals(5, row("LCAcount", "objectId", "acc1").getInt("usage"));

        prefs.edit().clear().commit();
        assertEquals("a2/k2", bind("u2", 7));
        assertEquals("acc2", row("UserBind", "userId", "u2").getJSONObject("lcAcount").getString("objectId"));
        assertEquals(2, row("LCAcount", "objectId", "acc2").getInt("usage"));
        assertEquals(5, row("LCAcount", "objectId", "acc1").getInt("usage"));
        assertEquals("a2", prefs.getString("leanCloudId", null));
        assertEquals("k2", prefs.getString("leanCloudKey", null));
    }

    @Test
    public void noAccountOrAnEmptyBindingFails() throws Exception {
        store(MASTER + "{" + CONFIG + BINDS + "}}");
        assertEquals("error", bind("u2", 7));
        assertEquals("error", bind("u2", 8));
        assertEquals("error", bind("u3", 7));
        assertFalse(prefs.contains("leanCloudId"));
    }
}
