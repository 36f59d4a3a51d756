/*
 * Covers the update flow against the loopback hosts. Each test loads AppVersion rows into the
 * cloud data and runs UpdateService, started for package com.velberia.cartoon, channel official
 * and version code 8. The service picks the row to offer, downloads its APK into the app's
 * download folder and opens UpdateActivity. idle() and await() drive the main looper, so
 * everything the service queues runs on the test thread.
 */
package com.brinotia.updatelibrary;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.velberia.cartoon.AppTestCase;
import com.velberia.cartoon.Launcher;
import com.velberia.cartoon.R;
import com.velberia.cartoon.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestCase {

    private static final String APK = "http://dl.cartoon.example/apk/cartoon-1.0.9-release.apk";
    /**
     * The file the hosts serve for APK, compared byte for byte with the download.
     */
    private final File served = new File("stubs/files/dl.cartoon.example/apk/cartoon-1.0.9-release.apk");
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        startHosts();
        // Default rows are official 7, other channel 99 and official 9, so only the last is newer
        // than 8 in the service's own channel.
        versions(9, false);
    }

    private void versions(int newest, boolean force) throws Exception {
        store("\"a1\": {\"key\": \"k1\", \"classes\": {\"AppVersion\": ["
                + "{\"packageName\": \"com.velberia.cartoon\", \"channel\": \"official\", \"version\": 7, \"fileUrl\": \"x\"},"
                + "{\"packageName\": \"com.velberia.cartoon\", \"channel\": \"other\", \"version\": 99, \"fileUrl\": \"x\"},"
                + "{\"packageName\": \"com.velberia.cartoon\", \"channel\": \"official\", \"version\": " + newest
                + ", \"title\": \"1.0.9\", \"message\": \"new pages\", \"isForce\": " + force + ", \"fileUrl\": \"" + APK + "\"}]}}");
        AVOSCloud.initialize(app, "a1", "k1");
    }

    private File downloaded() {
        return new File(ApkHelper.getDownloadDir(app), "on-109-releaseapk.apk");
    }

    private ServiceController<UpdateService> startService() {
        Intent intent = new Intent(app, UpdateService.class).putExtra("packageName", "com.velberia.cartoon")
                .putExtra("channel", "official").putExtra("versionCode", 8);
        return Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void mainScreenDownloadsTheNewerVersionAndOffersItsInstall() throws Exception {
        // With print off, the Launcher opens MainActivity and starts whatever it queues, step by
        // step, until UpdateActivity is on top.
        final Launcher host = new Launcher();
        host.print = false;
        host.open(MainActivity.class, new Intent(app, MainActivity.class));
        // Each check runs one 50 ms Launcher step, and await adds 10 ms more of looper time, for
        // up to 500 tries.
        await(() -> {
            host.run(50);
            return host.top() instanceof UpdateActivity;
        });
        UpdateActivity dialog = (UpdateActivity) host.top();
        assertEquals("1.0.9", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("new pages", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Cancel is shown because the row is not forced.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancel).getVisibility());
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(downloaded().toPath()));

        // Install hands the file on as a view intent with the APK type and closes the dialog.
        dialog.install(null);
        Intent install = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void onlyAHigherVersionOfThisChannelUpdates() throws Exception {
        // Equal to the service's code 8, so not higher: the service stops itself and starts no
        // screen, and version 99 of the other channel is ignored too.
        versions(8, false);
        ServiceController<UpdateService> service = startService();
        idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());

        // With a key that does not match the data, the service still ends by stopping itself.
        AVOSCloud.initialize(app, "a1", "wrong key");
        service = startService();
        idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aCutDownloadResumesWhenTheNetworkComesBack() throws Exception {
        downloaded().delete();
        // cut at half: the resumed part is as long as the part already written
        hosts.cutNextFileAfter(served.length() / 2);
        final ServiceController<UpdateService> service = startService();
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        // The service stops itself after the cut, leaving exactly the first half on disk.
        assertEquals(served.length() / 2, downloaded().length());

        // The connectivity broadcast resumes the download from the length already written: for a
        // 1000-byte file the last request asks for bytes=500-.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> downloaded().length() == served.length());
        assertEquals("GET " + APK + " bytes=" + served.length() / 2 + "-", hosts.requests.get(hosts.requests.size() - 1));
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(downloaded().toPath()));
    }

    @Test
    public void aWholeFileAlreadyThereCompletesAtOnce() throws Exception {
        Files.copy(served.toPath(), downloaded().toPath());
        // An unchanged modification time at the end shows the existing file was not written again.
        downloaded().setLastModified(1000000000000L);
        startService();
        // The dialog is started from the application context, so it is read from the application's
        // queue.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(UpdateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1000000000000L, downloaded().lastModified());
    }

    @Test
    public void aForcedUpdateCanNeitherBeCancelledNorLeftWithBack() throws Exception {
        VersionInfo info = new VersionInfo();
        info.force = true;
        // Built directly from a forced VersionInfo, without the service.
        UpdateActivity dialog = Robolectric.buildActivity(UpdateActivity.class,
                new Intent(app, UpdateActivity.class).putExtra("version", info)).setup().get();
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
        // Back on a forced dialog leaves it open.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isFinishing());
    }
}
