/*
 * Checks the app's start-up requests and its upgrade prompt against a local HTTP server that the
 * JVM uses as its HTTP proxy. The server starts once per class on a free port. The app sends its
 * two start requests when Robolectric creates the application before each test, so each test first
 * polls until both stored answers are non-empty. serve answers the config and ad paths with fixed
 * JSON bodies and any other path with 404, so the stored values can be compared with those strings
 * exactly.
 */
package com.ixtedor.bookrecommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixtedor.bookrecommend.activity.HomeActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The application's start keeps the server's config and ad; home offers an upgrade from that config. */
@RunWith(AppTestRunner.class)
public class ReadApplicationTest {

    /**
     * Version 2 must bring up the upgrade dialog while version 1 must not, and the positive button
     * must open the url given here.
     */
    static final String CONFIG = "{\"version\":2,\"url\":\"http://example.com/new.apk\",\"showenterbook\":true}";
    static final String AD = "{\"show\":true,\"coverurl\":\"http://203.0.113.10/ad.png\",\"hold\":3,\"canpass\":true}";
    static HttpServer server;

    // Robolectric creates the application (which sends its tasks) before each test method.
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the proxy setting.
        // Every plain http request then reaches this server, whatever host the URL names.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ReadApplicationTest::serve);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @AfterClass
    public static void stopServer() {
        // Points the proxy at port 1 rather than at the port the stopped server frees.
        System.setProperty("http.proxyPort", "1");
        server.stop(0);
    }

    static void serve(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        // Only the path is matched, because as a proxy the server is asked for full URLs whose
        // host can vary.
        String body = path.equals("/api/v1/configs/config") ? CONFIG
                : path.equals("/api/v1/configs/ad") ? AD : null;
        if (body == null) {
            // A length of -1 sends the 404 with no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** Waits for both answers of the start's two tasks. */
    static void awaitStartTasks() throws InterruptedException {
        // Polls at most 200 times with 50 ms sleeps, about 10 s, and returns quietly on timeout;
        // the test's equality checks then report the failure.
        for (int i = 0; i < 200 && (UserConfig.getConfig().isEmpty() || UserConfig.getAdv().isEmpty()); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void startKeepsServerConfigAndAd() throws Exception {
        awaitStartTasks();
        assertEquals(CONFIG, UserConfig.getConfig());
        assertEquals(AD, UserConfig.getAdv());
    }

    @Test
    public void homeOffersUpgradeOnlyForHigherVersion() throws Exception {
        awaitStartTasks();
        // A stored config with version 1 must produce no dialog, while the same screen built after
        // CONFIG is stored must produce one.
        UserConfig.setConfig("{\"version\":1,\"url\":\"http://example.com/new.apk\"}");
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        UserConfig.setConfig(CONFIG);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted, so the main looper runs before the started activity is read.
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(home.get()).getNextStartedActivity();
        assertEquals("http://example.com/new.apk", view.getDataString());
        home.pause();
        // Pausing home must set slide_in_right as the pending enter transition.
        assertEquals(R.anim.slide_in_right, shadowOf(home.get()).getPendingTransitionEnterAnimationResourceId());
    }
}
