/*
 * start binds the server once per class loader, behind a synchronized static flag. await
 * alternates between checking a condition and running the main looper, so results posted from
 * background threads get delivered.
 */
package com.galnolia.runtogether;

import android.os.Looper;

import java.net.BindException;
import java.net.URI;
import java.util.concurrent.Callable;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The server stand-in on the port of the runtogether.server setting, started once per test JVM,
 * and a wait that lets the main looper run the app's Rx results.
 */
public final class TestServer {
    /**
     * Each Robolectric sandbox loads its own copy of this class, so the flag can be false while
     * another copy has already bound the port; that is why BindException is caught.
     */
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) return;
        try {
            // The port is taken from the URI in the runtogether.server system property.
            StubServer.start(URI.create(System.getProperty("runtogether.server")).getPort());
        } catch (BindException e) {
            // Another Robolectric sandbox of this JVM has it running already.
        }
        started = true;
    }

    /** Runs the main looper until condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the first idle, so a condition that already holds
        // returns at once.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives background threads time to post their results before the next
            // check.
            Thread.sleep(20);
        }
    }
}
