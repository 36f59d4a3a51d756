package com.velberia.cartoon;

import android.os.Looper;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.squareup.picasso.Picasso;
import com.velberia.cartoon.activity.CartoonDetailActivity;
import com.velberia.cartoon.utils.CloudAccountBinder;
import com.velberia.cartoon.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.LoopbackHosts;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: one Robolectric configuration for all (the native library loads once per
 * JVM), the app's static state cleared after each test, and small helpers for the stand-in store,
 * the loopback hosts and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** The master app, as the native library gives it. */
    protected static final String MASTER = "\"YOUR_LEANCLOUD_APP_ID\": {\"key\": \"YOUR_LEANCLOUD_APP_KEY\", \"classes\": ";

    protected LoopbackHosts hosts;

    @After
    public void clearStatics() throws Exception {
        if (hosts != null) {
            hosts.stop();
        }
        AVUser.logOut();
        CartoonDetailActivity.params = null;
        setStatic(Picasso.class, "singleton", null);
        setStatic(CloudAccountBinder.class, "instance", null);
        setStatic(ToastUtils.class, "toast", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the loopback hosts with the files of stubs/files. */
    protected LoopbackHosts startHosts() throws Exception {
        hosts = LoopbackHosts.start(new File("stubs/files"));
        return hosts;
    }

    /** Replaces the stand-in store; apps is the inside of {"apps": {...}}. */
    protected static void store(String apps) {
        AVOSCloud.loadData("{\"apps\": {" + apps + "}}");
    }

    /** The rows of a class in an app of the stand-in store. */
    protected static JSONArray rows(String app, String className) throws Exception {
        JSONObject classes = new JSONObject(AVOSCloud.exportData()).getJSONObject("apps")
                .getJSONObject(app).getJSONObject("classes");
        return classes.has(className) ? classes.getJSONArray(className) : new JSONArray();
    }

    /** n ContentObject rows c01..cn, newer with higher numbers, hot = 100 - number. */
    protected static String contentRows(int n) {
        StringBuilder rows = new StringBuilder("\"ContentObject\": [");
        for (int i = 1; i <= n; i++) {
            rows.append(i > 1 ? "," : "").append(String.format(
                    "{\"objectId\": \"c%02d\", \"title\": \"t%02d\", \"pub_time\": \"2026-11-%02d 10:00:00\", \"hot\": %d,"
                            + " \"list_image\": \"http://img.cartoon.example/list/1.png\","
                            + " \"content_image\": \"http://img.cartoon.example/content/1.png\"}",
                    i, i, i, 100 - i));
        }
        return rows.append("]").toString();
    }

    /** Delivers what is due on the main looper (the stand-in store answers there). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, 10 ms of app time a step, until the condition holds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in 5 s");
    }
}
