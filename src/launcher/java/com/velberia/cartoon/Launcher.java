/*
 * Drives the app through a cold start inside Robolectric with native graphics. start() launches
 * SplashActivity, then run() advances the main looper in 50 ms steps. After each step run() opens
 * or creates the activities and services that activities, services and the application have
 * queued. Opened activities go into one list that top() scans from the newest end, and running
 * services into another until they stop themselves. show() prints a screen's visible texts and
 * draws it into a numbered PNG, and visible() finds a shown view by id so it can be tapped. Tests
 * reuse open(), run() and top() with print off.
 */
package com.velberia.cartoon;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.velberia.cartoon.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.LoopbackHosts;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): does the host's part only. It starts the loopback hosts, gives the
 * LeanCloud stand-in its data (stubs/data/leancloud.json, or -Dlaunch.data=FILE), starts the
 * application and SplashActivity as a device would, lets time pass, starts what the app asks to
 * start, taps the guide's enter button as a user would, and prints and saves (target/launch/*.png)
 * each screen. Not a test: it asserts nothing, and the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /**
     * Project folder from the basedir system property, or the working folder; every path here is
     * resolved against it.
     */
    private static final File BASE = new File(System.getProperty("basedir", "."));
    /**
     * Static, so it counts saved screens across all instances in the JVM and each PNG gets the
     * next two-digit number.
     */
    private static int shots;
    /** Whether each started screen is printed and saved; tests that use the host part turn it off. */
    public boolean print = true;
    /**
     * Activities in the order they were opened; entries are never removed, so top() has to skip
     * those that are finishing.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Services built from queued starts; run() destroys and drops each one once it has stopped
     * itself.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // listFiles gives null when the folder does not exist yet, which the loop treats as
        // nothing to delete.
        File[] old = new File(BASE, "target/launch").listFiles();
        for (File png : old == null ? new File[0] : old) {
            png.delete();
        }
        // The hosts must be up before the app starts, and the finally block stops them even when a
        // step throws.
        LoopbackHosts hosts = LoopbackHosts.start(new File(BASE, "stubs/files"));
        String data = System.getProperty("launch.data", new File(BASE, "stubs/data/leancloud.json").getPath());
        // The data is loaded before any activity starts, so it is in place from the first screen
        // on.
        AVOSCloud.loadData(new String(Files.readAllBytes(new File(data).toPath()), StandardCharsets.UTF_8));
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.velberia.cartoon", SplashActivity.class.getName());
            open(SplashActivity.class, launch);
            // 2500 ms makes 50 looper steps, time for the splash screen to open whatever follows
            // it.
            run(2500);
            Activity top = top();
            if (top != null && top.getClass().getSimpleName().equals("GuideActivity")) {
                ViewPager pager = top.findViewById(R.id.viewPager);
                // Pages from index 1 to the last are selected in turn, 100 ms each, so the pager
                // ends on its last page before the button with id use is looked up.
                for (int i = 1; i < pager.getAdapter().getCount(); i++) {
                    pager.setCurrentItem(i, false);
                    run(100);
                }
                show(top);
                View enter = visible(pager, R.id.use);
                System.out.println("[launcher] tap: " + ((TextView) enter).getText());
                // A start queued by the click is opened by run(500), and top() then picks up the
                // newest screen that is not finishing.
                enter.performClick();
                run(500);
                top = top();
            }
            run(3000);
            if (top() != null) {
                show(top());
            }
        } finally {
            hosts.stop();
        }
    }

    /** Runs the main looper for that many ms of app time, starting what the app asks to start. */
    public void run(long millis) throws InterruptedException, IOException {
        // Steps of 50 ms: run(2500) makes 50 steps, run(100) two, and run(30) one, since t=0 is
        // below any positive millis.
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            // A short real sleep lets work on other threads, such as requests to the loopback
            // hosts, move on, since idling only advances the looper's clock.
            Thread.sleep(5);
            // Copies are iterated because startRequested adds to activities and services while the
            // loop runs.
            for (Activity activity : new ArrayList<>(activities)) {
                startRequested(activity);
            }
            for (ServiceController<?> service : new ArrayList<>(services)) {
                startRequested(service.get());
                if (shadowOf(service.get()).isStoppedBySelf()) {
                    log("[launcher] service stopped: " + service.get().getClass().getSimpleName());
                    services.remove(service);
                    service.destroy();
                }
            }
            // The application is drained last, for starts made from the application context.
            startRequested(org.robolectric.RuntimeEnvironment.getApplication());
        }
    }

    @SuppressWarnings("unchecked")
    private void startRequested(android.content.Context context) throws IOException {
        // Every caller passes an activity, a service or the application, all ContextWrapper
        // subclasses, so the cast holds.
        org.robolectric.shadows.ShadowContextWrapper shadow = shadowOf((android.content.ContextWrapper) context);
        Intent intent;
        // Services are drained before activities; each is built from the intent's class, created,
        // given one start command with flags 0 and start id 1, and then tracked.
        while ((intent = shadow.getNextStartedService()) != null) {
            log("[launcher] start service: " + intent.getComponent().getShortClassName());
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<?> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
                services.add(controller);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        while ((intent = shadow.getNextStartedActivity()) != null) {
            // Implicit intents and intents for other packages are only logged, since just this
            // app's classes can be built here.
            if (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(context.getPackageName())) {
                log("[launcher] handed to another app: " + intent);
                continue;
            }
            log("[launcher] start activity: " + intent.getComponent().getShortClassName());
            try {
                open((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Creates, starts and resumes the activity as the system would for that intent. */
    public <T extends Activity> T open(Class<T> type, Intent intent) throws IOException {
        // setup() creates, starts and resumes the activity and makes it visible, so it is laid out
        // when show() draws it.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        activities.add(activity);
        if (print) {
            show(activity);
        }
        return activity;
    }

    private void log(String line) {
        if (print) {
            System.out.println(line);
        }
    }

    /** The activities started so far, oldest first. */
    public List<Activity> activities() {
        return activities;
    }

    /** The newest activity that is not finishing. */
    public Activity top() {
        // Null when the list is empty or every activity is finishing.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** Prints the texts the screen shows and saves it as a PNG under target/launch. */
    public static void show(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("[screen] " + activity.getClass().getSimpleName()
                + (activity.getTitle() != null ? " (" + activity.getTitle() + ")" : "") + ":" + texts);
        File dir = new File(BASE, "target/launch");
        dir.mkdirs();
        // A view that was never laid out has size 0, and a bitmap needs at least 1×1 pixels, so
        // each side is raised to at least 1.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The pre-increment numbers files from 01, so the first screen saved is
        // 01-SplashActivity.png.
        File png = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screen] saved " + png.getPath());
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // a pager shows only its current page
                int left = child.getLeft() - view.getScrollX();
                // For a pager 720 px wide scrolled to its third page (scrollX 1440), the page at
                // left 1440 gives 0 and is collected, while the page at 720 gives −720 and is
                // skipped; other groups collect every child.
                if (!(view instanceof ViewPager) || (left >= 0 && left < view.getWidth())) {
                    collect(child, texts);
                }
            }
        }
    }

    /** The shown view with that id below root. */
    public static View visible(View root, int id) {
        // Depth-first, parent before children, returning the first match; views under a hidden
        // parent are not shown, so they never match. Null when nothing matches.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = visible(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
