package com.melnodex.child.story;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Shared test setup: the backend stand-in as the JVM's proxy, and waiting on the main looper. */
public final class TestSupport {

    private static StubServer server;

    private TestSupport() {
    }

    /** Starts the backend stand-in once per JVM and routes the app's HTTP through it. */
    public static StubServer server() {
        if (server == null) {
            server = StubServer.start();
        }
        server.useAsProxy();
        return server;
    }

    /** Runs the main looper until the condition holds (background work posts its results there). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** App singletons keep the first test's context: drop them so each test starts with its own. */
    public static void resetSingleton(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
