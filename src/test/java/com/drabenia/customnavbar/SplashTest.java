/*
 * Tests the splash flow against three config sources: a server run in a child process for the
 * whole class, a closed port, and an in-process server that returns no records. Before each test
 * the static config list and AdConfig fields are reset and adconfig.server points at the shared
 * server. Tests then drive the main looper with waitFor and read started activities with
 * nextStarted. Other tests cover the storage-permission result, the application's own fetch, and
 * the two start screens.
 */
package com.drabenia.customnavbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.drabenia.customnavbar.activities.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Started once for the class and stopped after the last test; a test that needs another
     * address changes the property instead.
     */
    private static ConfigServerProcess server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ConfigServerProcess();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void clearConfig() {
        // The size checks, such as exactly one record, assume these start empty in every test.
        CON_MyApplication.xnsvideo_data.clear();
        AdConfig.MOREAPPS = "";
        AdConfig.ADMOB_FETCH_IDS = false;
        // Resets the address for each test, undoing any other address a previous test set.
        System.setProperty("adconfig.server", server.url);
    }

    static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Checks the condition before each 100 ms step, for at most seconds times 10 steps, and
        // fails with "timed out" if it still does not hold.
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private Activity launchSplashWithStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(CON_SplashScreen.class).setup().get();
    }

    private static String nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void splashStoresServerRecordAndOpensStartScreenThroughSplashAd() throws Exception {
        Activity splash = launchSplashWithStorage();
        waitFor(splash::isFinishing, 6);

        // The server record must be the single list entry, with its moreapps value copied into
        // AdConfig.MOREAPPS and ID fetching switched on.
        assertEquals(CON_Start_Activity.class.getName(), nextStarted());
        assertEquals(1, CON_MyApplication.xnsvideo_data.size());
        assertTrue(CON_MyApplication.xnsvideo_data.get(0).splashflag);
        assertEquals("admob", CON_MyApplication.xnsvideo_data.get(0).splashmode);
        assertEquals(CON_MyApplication.xnsvideo_data.get(0).moreapps, AdConfig.MOREAPPS);
        assertTrue(AdConfig.ADMOB_FETCH_IDS);
    }

    @Test
    public void splashWithServerDownStoresFallbackAndOpensStartScreenOnce() throws Exception {
        // A port just found free has no listener, so the fetch fails and the splash must store its
        // fallback record.
        System.setProperty("adconfig.server", "http://127.0.0.1:" + ConfigServerProcess.freePort());
        long launched = System.currentTimeMillis();
        launchSplashWithStorage();
        // Waits up to 20 seconds for the fallback record rather than for the splash to finish.
        waitFor(() -> !CON_MyApplication.xnsvideo_data.isEmpty(), 20);

        AdConfig2 fallback = CON_MyApplication.xnsvideo_data.get(0);
        assertTrue(fallback.check_localad);
        assertTrue(fallback.splashflag);
        // The fallback keeps local ads on and leaves the splash mode empty.
        assertEquals("", fallback.splashmode);
        assertEquals(CON_Start_Activity.class.getName(), nextStarted());
        // The 7000 ms fallback timer must not open it again.
        Thread.sleep(Math.max(0, launched + 7500 - System.currentTimeMillis()));
        assertNull(nextStarted());
    }

    @Test
    public void splashClosesWhenStorageIsDenied() {
        CON_SplashScreen splash = Robolectric.buildActivity(CON_SplashScreen.class).setup().get();
        // Request code 1 with both storage permissions denied must close the splash before
        // anything is stored.
        splash.onRequestPermissionsResult(1,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertTrue(splash.isFinishing());
        assertTrue(CON_MyApplication.xnsvideo_data.isEmpty());

        // Either one, as the check before asking, is enough to go on.
        ActivityController<CON_SplashScreen> readOnly = Robolectric.buildActivity(CON_SplashScreen.class).setup();
        readOnly.get().onRequestPermissionsResult(1,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertFalse(readOnly.get().isFinishing());
        readOnly.destroy();
    }

    @Test
    public void splashWithEmptyServerRecordOpensStartScreen() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below with getAddress.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            // A success response with an empty data array: the splash must still reach the start
            // screen while storing no record.
            byte[] body = "{\"success\":1,\"data\":[]}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        try {
            System.setProperty("adconfig.server", "http://127.0.0.1:" + empty.getAddress().getPort());
            Activity splash = launchSplashWithStorage();
            waitFor(splash::isFinishing, 10);
        } finally {
            empty.stop(0);
        }
        assertEquals(CON_Start_Activity.class.getName(), nextStarted());
        assertTrue(CON_MyApplication.xnsvideo_data.isEmpty());
    }

    @Test
    public void appFetchAppendsOneEntryPerRecordAndCallsListenerOnce() throws Exception {
        CON_MyApplication app = (CON_MyApplication) RuntimeEnvironment.getApplication();
        // A one-element array, because the lambda can change a captured local only through a
        // reference.
        int[] calls = {0};
        app.setStartAdListener(() -> calls[0]++);
        // No activity is built here: the application's own fetch must call the listener within 6
        // seconds.
        waitFor(() -> calls[0] > 0, 6);

        assertEquals(1, calls[0]);
        assertEquals(1, CON_MyApplication.xnsvideo_data.size());
        // The record's privacy policy must be copied into AdConfig, and the more-apps value must
        // not be empty.
        assertEquals(CON_MyApplication.xnsvideo_data.get(0).privacypolicy, AdConfig.PRIVACY_POLICY);
        assertFalse(AdConfig.MOREAPPS.isEmpty());
    }

    @Test
    public void startScreensLeadToTheBaseScreen() {
        // Each start screen's button opens the next screen: the first leads to the second, and the
        // second leads to SplashActivity.
        Activity one = Robolectric.buildActivity(CON_Start_Activity.class).setup().get();
        one.findViewById(R.id.start_button).performClick();
        assertEquals(CON_Start_ActivityTWO.class.getName(), nextStarted());

        Activity two = Robolectric.buildActivity(CON_Start_ActivityTWO.class).setup().get();
        two.findViewById(R.id.start_button).performClick();
        assertEquals(SplashActivity.class.getName(), nextStarted());
    }
}
