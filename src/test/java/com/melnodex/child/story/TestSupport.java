/*
 * Static helpers that the Robolectric tests here lean on. They keep one StubServer per JVM as the
 * HTTP proxy, can make that proxy unreachable, bind PlayService by hand, pump the main looper
 * until a condition holds, and put the app's static state back by reflection. Tests call resetApp
 * and server from their setup before building any activity, so each test starts on fresh
 * singletons with the stub reachable.
 */
package com.melnodex.child.story;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.melnodex.child.story.media.PlayService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Shared test setup: the backend stand-in as the JVM's proxy, and waiting on the main looper. */
public final class TestSupport {

    /**
     * Created on the first server() call and kept for the rest of the JVM, across test classes.
     */
    private static StubServer server;

    private TestSupport() {
    }

    /** Starts the backend stand-in once per JVM and routes the app's HTTP through it. */
    public static StubServer server() {
        if (server == null) {
            server = StubServer.start();
        }
        // Runs on every call, not just the first, which is what lets a later server() undo
        // serverDown.
        server.useAsProxy();
        return server;
    }

    /** Points the app's HTTP and HTTPS at a closed port, so every request fails at once; server() undoes it. */
    public static void serverDown() throws Exception {
        int port;
        // Port 0 asks for any free port on loopback. The socket closes when the try ends, so
        // nothing listens there and connections are refused. Only the port properties change.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    /**
     * Creates PlayService and hands its binder to bindService, which Robolectric does not do by
     * itself, so MainPlayCtrl connects to it as on a device.
     */
    public static PlayService bindPlayService() {
        Application app = RuntimeEnvironment.getApplication();
        PlayService service = Robolectric.setupService(PlayService.class);
        Intent intent = new Intent(app, PlayService.class);
        // Registers the binder from onBind for this intent's component, so a later bindService
        // with a matching intent receives it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, PlayService.class), service.onBind(intent));
        return service;
    }

    /** Runs the main looper until the condition holds (background work posts its results there). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any idling, so one that already holds returns at once.
        // After ten seconds fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Gives background threads a moment to finish before the next idle.
            Thread.sleep(5);
        }
    }

    /**
     * The app's singletons and static play state outlive a test's application: put them back to
     * their start values so each test runs on its own application.
     */
    public static void resetApp() throws Exception {
        reset("com.melnodex.child.story.ui.controller.MainPlayCtrl", "instance");
        reset("com.melnodex.child.story.ui.controller.MainSleepController", "instance");
        reset("com.melnodex.child.story.store.mgr.DataMgr", "instance");
        reset("com.melnodex.child.story.data.mgr.FavDataMgr", "instance");
        reset("com.melnodex.child.story.lyric.LyricsMgrImpl", "instance");
        reset("com.melnodex.child.story.util.NotificationHelper", "noti");
        reset("com.melnodex.child.story.media.PlayService", "running");
        reset("com.melnodex.child.story.media.MediaPlayerHelper", "mPlaying", "mRid", "mBookId", "mRequestType", "mCurBook", "mChapterList",
                "mIndex", "mPlayMode");
        forgetClicks();
    }

    /** ClickThrottle drops a tap that follows another on the same key within its interval. */
    public static void forgetClicks() throws Exception {
        Field clicks = Class.forName("com.melnodex.child.story.ui.util.ClickThrottle").getDeclaredField("lastClickTimes");
        clicks.setAccessible(true);
        ((Map<?, ?>) clicks.get(null)).clear();
    }

    private static void reset(String type, String... fields) throws Exception {
        for (String name : fields) {
            Field f = Class.forName(type).getDeclaredField(name);
            f.setAccessible(true);
            Class<?> t = f.getType();
            // Fields must be static, because set is given no instance. A boolean gets false, an
            // int gets 0 and anything else gets null, so a field of another primitive type would
            // make Field.set throw.
            f.set(null, t == boolean.class ? Boolean.FALSE : t == int.class ? Integer.valueOf(0) : null);
        }
    }
}
