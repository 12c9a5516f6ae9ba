/*
 * Keeps one MockWebServer per class loader on the loopback address with a free port. The first
 * start publishes the server's URL in the system properties named here, and later starts only swap
 * the dispatcher, so every test in a sandbox talks to the same address. await polls a condition
 * while idling the main looper.
 */
package com.renvitia.inticaremr;

import android.os.Looper;

import com.renvitia.inticaremr.server.AppServer;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One server on 127.0.0.1 for the tests of a sandbox: the app's base URLs point at it (they are
 * read once, when Constant loads), and each test sets the dispatcher that answers.
 */
public final class LocalServer {

    private static MockWebServer server;

    public static synchronized MockWebServer start(Dispatcher dispatcher) throws IOException {
        // The server is never replaced once started, since the URLs taken from it are read only
        // once.
        if (server == null) {
            server = new MockWebServer();
            // Port 0 lets the system choose any free port.
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            System.setProperty("inticaremr.base_url", server.url("/").toString());
            System.setProperty("inticaremr.base_url_doctor", server.url("/").toString());
        }
        server.setDispatcher(dispatcher);
        return server;
    }

    /** A fresh stand-in of the app's server (stubs/server), answering at the app's address. */
    public static AppServer appServer() throws IOException {
        AppServer appServer = new AppServer();
        // start registers the new AppServer as the dispatcher before its URL is set.
        appServer.setBaseUrl(start(appServer).url("/").toString());
        return appServer;
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The 30 s deadline uses the machine's clock, since idling does not move the looper's
        // clock on.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives network threads time to post their answers.
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The condition is checked once more after a last idle, so a condition met right at the
        // deadline still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private LocalServer() {
    }
}
